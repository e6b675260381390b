/*
 * Checks the admin submenu against a local server. For each of the three actions, No keeps the
 * connection. Yes sends the action, which the server logs, drops the connection and disables the
 * menu. A guest login gets a disabled admin menu. Settings are restored after the class.
 */
package remoteSystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AdminTest {

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
	}

	@AfterClass
	public static void adminAgain() throws Exception {
		Program.settingsBack();
	}

	@Test
	public void eachAdminActionIsConfirmedThenDisconnects() throws Exception {
		String[][] actions = {{"eMule beenden", "close"}, {"Server neustarten", "reboot"},
				{"Server herunterfahren", "shutdown"}};
		for (String[] action : actions) {
			// Each confirmed action ends with the connection gone, so every later round logs in
			// again first.
			if (!EselNet.connected) {
				Program.connect();
			}
			assertTrue(Program.menu("Optionen", "Admin").isEnabled());
			Program.click(Program.menu("Optionen", "Admin", action[0]));
			Dialog ask = Program.dialog(action[0]);
			Program.click(Program.button(ask, "Nein"));
			Program.closed(ask);
			assertTrue(EselNet.connected);
			Program.click(Program.menu("Optionen", "Admin", action[0]));
			Program.click(Program.button(Program.dialog(action[0]), "Ja"));
			Program.waitFor(action[1], () -> Program.serverLog().contains("admin action: " + action[1])
					&& !EselNet.connected);
			assertFalse(Program.menu("Optionen", "Admin").isEnabled());
		}
	}

	@Test
	public void noAdminMenuWithoutAdminRights() throws Exception {
		Program.disconnect();
		Program.useSettings(Program.GUEST);
		Program.connect();
		assertFalse(Program.menu("Optionen", "Admin").isEnabled());
	}
}
