/*
 * Checks that an ed2k link put on the system clipboard with the trigger prefix becomes a new
 * download in the category selected in the main window. Without a connection the link is refused,
 * and two links that arrive while another action holds the running flag are both sent. The
 * category box is set back to all categories at the end.
 */
package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Ed2kTest {

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
	}

	@AfterClass
	public static void allCategories() throws Exception {
		Program.onEventThread(() -> EselMainVis.getCombCat().setSelectedItem("Alle"));
	}

	/** Another program (xclip) copies the text and keeps it until the clipboard is taken over. */
	private static void copy(String text, String... type) throws Exception {
		// An external program owns the clipboard selection. Any extra arguments set the data type
		// it offers.
		java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("xclip", "-selection", "clipboard"));
		command.addAll(java.util.Arrays.asList(type));
		Process p = new ProcessBuilder(command).start();
		p.getOutputStream().write(text.getBytes("UTF-8"));
		p.getOutputStream().close();
		p.waitFor();
		// The pause gives the client time to notice the clipboard change before the next copy
		// replaces it.
		Thread.sleep(1000);
	}

	@Test
	public void triggeredLinkGoesIntoSelectedCategory() throws Exception {
		Program.onEventThread(() -> EselMainVis.getCombCat().setSelectedItem("Musik"));
		copy("*EselRemoteTrigger*ed2k://|file|Neue%20Serie%2001.mkv|367001600|ABCDEF0123456789ABCDEF0123456789|/");
		Program.waitFor("new download", () -> Program.row("Neue Serie 01.mkv") >= 0);
		DlTableModel model = Program.transfer().getDlTM();
		assertEquals("Musik", model.getValueAt(Program.row("Neue Serie 01.mkv"), 8));
		// 367001600 bytes is 350 × 1024 × 1024, which is shown as 350.0 MB.
		assertEquals("350.0 MB", model.getValueAt(Program.row("Neue Serie 01.mkv"), 4));

		Program.disconnect();
		copy("*EselRemoteTrigger*ed2k://|file|Offline.avi|2000|12121212121212121212121212121212|/");
		Program.waitFor("refused without connection", () -> Program.output().contains("___keine_Verbindung___"));
		Program.idle();
		// The link copied while disconnected must never reach the server, so its hash is absent
		// from the log.
		assertFalse(Program.serverLog().contains("12121212121212121212121212121212"));
	}

	@Test
	public void twoLinksCopiedWhileAnActionRunsAreBothSent() throws Exception {
		if (!EselNet.connected) {
			Program.connect();
		}
		// a slow refresh holds the flag while the links come, from two programs with other formats
		EselNet.running = true;
		copy("*EselRemoteTrigger*ed2k://|file|Erster.avi|1000|34343434343434343434343434343434|/", "-t", "text/plain");
		copy("*EselRemoteTrigger*ed2k://|file|Zweiter.avi|2000|56565656565656565656565656565656|/");
		EselNet.running = false;
		Program.waitFor("both sent", () -> Program.row("Erster.avi") >= 0 && Program.row("Zweiter.avi") >= 0);
	}
}
