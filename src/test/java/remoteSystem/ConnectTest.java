/*
 * Covers logging in and out against a local server. It checks the window title and status panel
 * filled from the server's page, a refused password, a password with reserved characters, an
 * unreachable port and a session the server no longer knows. Each test disconnects or connects as
 * it needs, and the settings are restored after each one.
 */
package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectTest {

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
	}

	@After
	public void settingsBack() throws Exception {
		Program.settingsBack();
	}

	@Test
	public void connectFillsTitleAndStatusPanel() throws Exception {
		Program.disconnect();
		assertEquals("EselRemote v0.2c", Gui.getGui().getTitle());
		Program.connect();
		assertEquals("EselRemote v0.2c @ 127.0.0.1", Gui.getGui().getTitle());
		String panel = Program.labels(Gui.getGui());
		assertTrue(panel, panel.contains("Lokaler Testserver    ("));
		assertTrue(panel, panel.contains("214500\n(300000)\n5120 )"));
		assertTrue(panel, panel.contains("Download: 42.5\n(Unbegrenzt)\nUpload: 15.5\n(40)\n7\n(500)"));
		assertTrue(panel, panel.contains("\nVerbunden\n"));
		JComboBox cat = EselMainVis.getCombCat();
		assertEquals("Alle", cat.getItemAt(0));
		assertEquals("Musik", cat.getItemAt(2));
		assertEquals(3, EselMainVis.getCatCount());
		assertEquals("Disconnect", Program.button(Gui.getGui(), "Disconnect").getText());
		Program.disconnect();
		assertTrue(Program.labels(Gui.getGui()).contains("Nicht verbunden    ("));
	}

	@Test
	public void wrongPasswordStaysDisconnected() throws Exception {
		Program.disconnect();
		Program.useSettings("falsch");
		// Refusals are counted before the click, so the wait needs a new one rather than one left
		// from an earlier test.
		int refused = Program.count(Program.serverLog(), "login refused");
		Program.click(Program.button(Gui.getGui(), "Connect"));
		Program.waitFor("login refused", () -> Program.count(Program.serverLog(), "login refused") > refused);
		// The attempt has ended once the button reads Connect again and is enabled.
		Program.waitFor("Connect button back", () -> Program.all(Gui.getGui(), javax.swing.JButton.class)
				.stream().anyMatch(b -> "Connect".equals(b.getText()) && b.isEnabled()));
		assertFalse(EselNet.connected);
	}

	@Test
	public void passwordWithReservedCharactersLogsIn() throws Exception {
		Program.disconnect();
		Program.useSettings(Program.GUEST);
		Program.connect();
		assertTrue(Program.serverLog().contains("login: session"));
		assertEquals("EselRemote v0.2c @ 127.0.0.1", Gui.getGui().getTitle());
	}

	@Test
	public void unreachableHostGivesTrayMessage() throws Exception {
		Program.disconnect();
		// Port 1 is written straight into the preferences, and initMule is called before
		// connecting, so the attempt goes to a port where the local server isn't listening.
		java.util.prefs.Preferences.userRoot().node("/EselRemote/Connection").putInt("port", 1);
		Optionen.initMule();
		Program.click(Program.button(Gui.getGui(), "Connect"));
		Program.waitFor("tray message", () -> Program.output()
				.contains("Verbindungsfehler: Die Verbindung zu 127.0.0.1 konnte nicht hergestellt werden."));
		assertFalse(EselNet.connected);
	}

	@Test
	public void lostSessionDisconnects() throws Exception {
		if (!EselNet.connected) {
			Program.connect();
		}
		// a new stand-in knows no session: the page that comes back is the login page
		Program.restartServer();
		// Running the current module sends a request with the old session id. The reply fails the
		// session check, so the client disconnects and empties the download list.
		Gui.runCurrentModule();
		Program.waitFor("lost session", () -> !EselNet.connected && Program.output()
				.contains("Verbindung unterbrochen: Die Verbindung zu 127.0.0.1 wurde unterbrochen."));
		assertEquals("EselRemote v0.2c", Gui.getGui().getTitle());
		assertEquals(0, Transfer.getDlFile().size());
	}
}
