package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import org.junit.BeforeClass;
import org.junit.Test;

public class MiniGraphsTest {

	/**
	 * The node where the program keeps its options; Program.start clears it at the first start of
	 * a test run.
	 */
	private static final Preferences prefs = Preferences.userRoot().node("/EselRemote/Options");

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
	}

	/**
	 * Returns the first MiniGraphs among all windows the JVM knows, visible or not, or null when
	 * there is none.
	 */
	private static MiniGraphs window() {
		for (Window w : Window.getWindows()) {
			if (w instanceof MiniGraphs) {
				return (MiniGraphs) w;
			}
		}
		return null;
	}

	@Test
	public void openMoveToggleAndClose() throws Exception {
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) Program.menu("Optionen", "Mini-Graphen");
		// Counted before the click, so the wait below sees a request caused by opening the window
		// and not an earlier one.
		int before = Program.count(Program.serverLog(), "w=graphs");
		Program.click(item);
		MiniGraphs mini = window();
		Program.waitFor("mini graphs shown", () -> mini.isShowing());
		Program.waitFor("mini graphs refreshed", () -> Program.count(Program.serverLog(), "w=graphs") > before);
		assertTrue(prefs.getBoolean("mgVisible", false));
		assertEquals(115, mini.getWidth());
		// Its popup menu serves both the always-on-top toggle and the close below.
		Graphs graph = Program.all(mini, Graphs.class).get(0);
		JPopupMenu popup = graph.getComponentPopupMenu();

		Program.click(Program.item(popup, "immer im Vordergrund"));
		Program.waitFor("always on top", () -> mini.isAlwaysOnTop());
		assertTrue(prefs.getBoolean("mgAOT", false));

		// a user drags it by 40 pixels to the left and up, then double-clicks it
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		Point start = mini.getLocationOnScreen();
		// The mouse first rests at (61, 61) inside the window, then is pressed. The release comes
		// at (21, 21), so the drag is 40 pixels left and 40 pixels up.
		robot.mouseMove(start.x + 60, start.y + 60);
		robot.mouseMove(start.x + 61, start.y + 61);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(start.x + 41, start.y + 41);
		robot.mouseMove(start.x + 21, start.y + 21);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The window is expected at start − 40 on both axes, the same offset as the drag from 61
		// to 21.
		Program.waitFor("moved", () -> mini.getLocation().x == start.x - 40 && mini.getLocation().y == start.y - 40);
		// Pauses after the drag before the two quick press/release pairs that form the
		// double-click.
		robot.delay(600);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// After the double-click the window must be decorated and still showing.
		Program.waitFor("frame shown", () -> !mini.isUndecorated() && mini.isShowing());

		Program.click(Program.item(popup, "Mini-Graphen schließen"));
		Program.waitFor("closed", () -> !mini.isVisible());
		// Closing from the popup must also clear the menu checkbox and store mgVisible as false.
		// The default true in the lookup makes a missing key fail the check.
		assertFalse(item.isSelected());
		assertFalse(prefs.getBoolean("mgVisible", true));
	}
}
