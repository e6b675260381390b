/*
 * Starts the program through Program.start and checks three things: the main window is visible,
 * the first tabbed pane in its content holds the Transfer and Graphen tabs in that order, and the
 * first three menus of the menu bar are Datei, Optionen and ?.
 */
package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class GuiStartTest {

	@Test
	public void startShowsTabsAndMenus() throws Exception {
		Gui gui = Program.start();
		assertTrue(gui.isVisible());
		JTabbedPane tabs = find(gui.getContentPane(), JTabbedPane.class);
		assertEquals("Transfer", tabs.getTitleAt(0));
		assertEquals("Graphen", tabs.getTitleAt(1));
		JMenuBar bar = gui.getJMenuBar();
		assertEquals("Datei", bar.getMenu(0).getText());
		assertEquals("Optionen", bar.getMenu(1).getText());
		assertEquals("?", bar.getMenu(2).getText());
	}

	/**
	 * Searches depth-first in component order and returns the first match. A child that matches is
	 * returned before its own children are searched. Returns null when no component in the tree
	 * has the type.
	 */
	static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
