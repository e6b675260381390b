/*
 * Drives the connection settings dialog. Valid input is stored in the preferences and leads to a
 * new login with the new host and refresh interval. Invalid port or interval input raises an error
 * dialog, keeps the settings dialog open and leaves the stored values unchanged. Settings are
 * restored after each test.
 */
package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionSettingsTest {

	/**
	 * The same preferences node the dialog writes, read back to check what OK stored.
	 */
	private static final Preferences prefs = Preferences.userRoot().node("/EselRemote/Connection");

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
	}

	@After
	public void settingsBack() throws Exception {
		Program.settingsBack();
	}

	private static Dialog open() throws Exception {
		Program.click(Program.menu("Optionen", "Verbindungs-Einstellungen..."));
		return Program.dialog("Verbindungs-Einstellungen");
	}

	/**
	 * The text fields are in dialog order: host, port, password, interval. They are set on the
	 * event thread, like any other Swing change.
	 */
	private static void fill(Dialog d, String host, String port, String pass, String interval) throws Exception {
		List<JTextField> fields = Program.all(d, JTextField.class);
		Program.onEventThread(() -> {
			fields.get(0).setText(host);
			fields.get(1).setText(port);
			fields.get(2).setText(pass);
			fields.get(3).setText(interval);
		});
	}

	@Test
	public void okStoresSettingsAndReconnects() throws Exception {
		if (!EselNet.connected) {
			Program.connect();
		}
		Dialog d = open();
		List<JTextField> fields = Program.all(d, JTextField.class);
		assertEquals("127.0.0.1", fields.get(0).getText());
		assertEquals(String.valueOf(Program.port), fields.get(1).getText());
		// Logins are counted first, so the wait below needs one more than this.
		int logins = Program.count(Program.serverLog(), "login: session");
		fill(d, "localhost", String.valueOf(Program.port), Program.PASSWORD, "11");
		Program.click(Program.button(d, "OK"));
		Program.closed(d);
		assertEquals("localhost", prefs.get("host", ""));
		assertEquals(11, prefs.getInt("aktint", 0));
		Program.waitFor("new login", () -> Program.count(Program.serverLog(), "login: session") > logins
				&& EselNet.connected);
		Program.waitFor("timer", () -> Program.output().contains("Starte Timer mit Intervall: 11s"));
		assertEquals("EselRemote v0.2c @ localhost", Gui.getGui().getTitle());
	}

	@Test
	public void wrongInputGivesDialogAndKeepsSettings() throws Exception {
		Dialog d = open();
		// Each pair is port, then interval: a non-number port, port 0, a non-number interval, and
		// the intervals 1, 10 and 90, which are all refused. The values 11 and 89 used elsewhere
		// are accepted.
		String[][] wrong = {{"abc", "60"}, {"0", "60"}, {"4711", "x"}, {"4711", "1"}, {"4711", "10"}, {"4711", "90"}};
		for (String[] input : wrong) {
			fill(d, "127.0.0.1", input[0], Program.PASSWORD, input[1]);
			Program.click(Program.button(d, "OK"));
			Dialog error = Program.dialog("Falsche Eingabe");
			Program.click(Program.button(error, "OK"));
			Program.closed(error);
			assertTrue(d.isVisible());
		}
		// None of the refused rounds overwrote the stored port.
		assertEquals(Program.port, prefs.getInt("port", 0));
		fill(d, "127.0.0.1", String.valueOf(Program.port), Program.PASSWORD, "89");
		Program.click(Program.button(d, "OK"));
		Program.closed(d);
		assertEquals(89, prefs.getInt("aktint", 0));
	}
}
