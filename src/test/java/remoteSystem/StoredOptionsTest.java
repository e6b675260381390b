/*
 * Changes options through the Optionen menu and checks the stored preference each choice writes.
 * The tray test switches the icon on, hides the main window, and restores it once from the tray
 * menu and once with a left click. It then checks that "... wenn minimiert" removes the icon while
 * the window shows, and that Aus removes it and selects only that radio item. The checkbox test
 * flips each checkbox twice and waits for the stored value to change and then return.
 */
package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;

import org.junit.Test;

public class StoredOptionsTest {

	private static final Preferences prefs = Preferences.userRoot().node("/EselRemote/Options");

	@Test
	public void trayModesAndRestoreFromTray() throws Exception {
		Gui gui = Program.start();
		Program.click(Program.menu("Optionen", "TrayIcon", "An"));
		Program.waitFor("tray icon", () -> Program.trayWindow() != null);
		assertEquals("on", prefs.get("tray", ""));

		// Hidden on the event thread and waited for there, so the tray actions below start with
		// the window already invisible.
		Program.onEventThread(() -> gui.setVisible(false));
		Program.click(Program.item(Program.trayMenu(), "Wiederherstellen"));
		Program.waitFor("restored by the menu", () -> gui.isVisible());
		Program.onEventThread(() -> gui.setVisible(false));
		Program.clickTray(MouseEvent.BUTTON1);
		Program.waitFor("restored by a click", () -> gui.isVisible());

		// With "... wenn minimiert" the icon is gone while the main window is shown, and the
		// stored value becomes whenmin.
		Program.click(Program.menu("Optionen", "TrayIcon", "... wenn minimiert"));
		Program.waitFor("no tray icon", () -> Program.trayWindow() == null);
		assertEquals("whenmin", prefs.get("tray", ""));
		Program.click(Program.menu("Optionen", "TrayIcon", "Aus"));
		Program.waitFor("off", () -> "off".equals(prefs.get("tray", "")));
		assertNull(Program.trayWindow());
		assertTrue(Program.menu("Optionen", "TrayIcon", "Aus").isSelected());
		assertFalse(Program.menu("Optionen", "TrayIcon", "An").isSelected());
	}

	@Test
	public void checkboxesAreStored() throws Exception {
		Program.start();
		// Each row gives the menu path below Optionen and, as its last element, the preference key
		// the item writes.
		String[][] options = {{"Sound", "sound"}, {"beim Start automatisch Verbinden", "autoconn"},
				{"beim Start nach Update suchen", "updateonstart"},
				{"TrayIcon", "Ausblenden, wenn in Tray minimiert", "disposewit"}};
		for (String[] option : options) {
			// For {"TrayIcon", "Ausblenden, wenn in Tray minimiert", "disposewit"} the key is
			// disposewit. The path becomes {"Optionen", "TrayIcon", "Ausblenden, wenn in Tray
			// minimiert"}, with the key dropped and Optionen put in front.
			String key = option[option.length - 1];
			String[] path = new String[option.length];
			path[0] = "Optionen";
			System.arraycopy(option, 0, path, 1, option.length - 1);
			boolean before = Program.menu(path).isSelected();
			Program.click(Program.menu(path));
			// The default is before, so an absent key counts as unchanged. The wait ends only once
			// the stored value is the opposite of the checkbox's old state.
			Program.waitFor(key, () -> prefs.getBoolean(key, before) != before);
			Program.click(Program.menu(path));
			// Here the default is !before, so an absent key counts as not yet restored.
			Program.waitFor(key + " back", () -> prefs.getBoolean(key, !before) == before);
		}
	}
}
