/*
 * Opens the About dialog from the help menu, checks its version label and closes it with its
 * button.
 */
package remoteSystem;

import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import org.junit.Test;

public class AboutTest {

	@Test
	public void aboutShowsTitleAndCloses() throws Exception {
		Program.start();
		Program.click(Program.menu("?", "Über..."));
		Dialog about = Program.dialog("Über");
		assertTrue(Program.labels(about).contains("EselRemote v0.2c"));
		Program.click(Program.button(about, "Schließen"));
		Program.closed(about);
	}
}
