/*
 * Drives the options dialog. Its fields are filled from the server, and edits are sent and logged
 * as one saved set. A negative or non-numeric value brings an error dialog and keeps the dialog
 * open without saving.
 */
package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class EselOptTest {

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
	}

	private static Dialog open() throws Exception {
		Program.click(Program.menu("Optionen", "eMule-Optionen..."));
		return Program.dialog("eMule-Optionen");
	}

	@Test
	public void optionsAreReadEditedAndSaved() throws Exception {
		Dialog d = open();
		List<JTextField> fields = Program.all(d, JTextField.class);
		// The field order matches the saved set below: capacity down and up, download and upload
		// limit, max sources, max connections, and connections per five.
		String[] read = {"1000", "100", "0", "40", "400", "500", "20"};
		for (int i = 0; i < read.length; i++) {
			assertEquals(read[i], fields.get(i).getText());
		}
		JCheckBox gzip = Program.all(d, JCheckBox.class).get(0);
		assertFalse(gzip.isSelected());
		Program.onEventThread(() -> {
			gzip.setSelected(true);
			// Field 2 is the download limit. It changes from 0 to 30, which the status panel later
			// shows as the cap.
			fields.get(2).setText("30");
		});
		Program.click(Program.button(d, "OK"));
		Program.closed(d);
		Program.waitFor("saved", () -> Program.serverLog().contains("options saved: {gzip=ON, maxcapdown=1000, "
				+ "maxcapup=100, maxdown=30, maxup=40, maxsources=400, maxconnections=500, maxconnectionsperfive=20}"));
		// the pages now come gzip-compressed, and the download speed is capped at the new limit
		Gui.runCurrentModule();
		Program.waitFor("new limit and the list read", () -> Program.labels(Gui.getGui())
				.contains("Download: 30.0\n(30)") && Transfer.getDlFile().size() == 6);

		d = open();
		// Reopening reads the options from the server again, so the saved values have to come back
		// from there.
		assertTrue(Program.all(d, JCheckBox.class).get(0).isSelected());
		assertEquals("30", Program.all(d, JTextField.class).get(2).getText());
		Program.click(Program.button(d, "Abbrechen"));
		Program.closed(d);
	}

	@Test
	public void negativeNumberOrTextIsRefused() throws Exception {
		Dialog d = open();
		List<JTextField> fields = Program.all(d, JTextField.class);
		for (String wrong : new String[] {"-1", "viel"}) {
			// Field 5 is max connections. The final check makes sure that -1 never reached the
			// server's log.
			Program.onEventThread(() -> fields.get(5).setText(wrong));
			Program.click(Program.button(d, "OK"));
			Dialog error = Program.dialog("Falsche Eingabe");
			Program.click(Program.button(error, "OK"));
			Program.closed(error);
			assertTrue(d.isVisible());
		}
		Program.click(Program.button(d, "Abbrechen"));
		Program.closed(d);
		assertFalse(Program.serverLog().contains("maxconnections=-1"));
	}
}
