package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JSlider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrayUploadThrottleTest {

	@BeforeClass
	public static void connectedWithTray() throws Exception {
		Program.freshConnection();
		Program.click(Program.menu("Optionen", "TrayIcon", "An"));
		Program.waitFor("tray icon", () -> Program.trayWindow() != null);
	}

	@AfterClass
	public static void trayOff() throws Exception {
		Program.click(Program.menu("Optionen", "TrayIcon", "Aus"));
		Program.waitFor("no tray icon", () -> Program.trayWindow() == null);
	}

	@Test
	public void sliderSendsUploadLimitWhenItLosesFocus() throws Exception {
		Program.click(Program.item(Program.trayMenu(), "Upload-Limit"));
		// A one-element array lets the polling lambda hand out the window it finds.
		TrayUploadThrottle[] dialog = new TrayUploadThrottle[1];
		Program.waitFor("slider", () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof TrayUploadThrottle && w.isVisible()) {
					dialog[0] = (TrayUploadThrottle) w;
				}
			}
			return dialog[0] != null;
		});
		JSlider slider = Program.all(dialog[0], JSlider.class).get(0);
		assertEquals(100, slider.getMaximum());
		assertEquals(40, slider.getValue());
		// Run through invokeAndWait, and setValue notifies its change listeners before returning,
		// so the label check on the next line sees the new value.
		Program.onEventThread(() -> slider.setValue(25));
		assertTrue(Program.labels(dialog[0]).contains("25"));
		// The window must hold the focus first. The loss is then delivered as a dispatched
		// WINDOW_LOST_FOCUS event, not by moving the focus elsewhere.
		Program.waitFor("focused", () -> dialog[0].isFocused());
		Program.onEventThread(() -> dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_LOST_FOCUS)));
		Program.waitFor("limit sent", () -> Program.serverLog().contains("maxup=25"));
		Program.waitFor("hidden", () -> !dialog[0].isVisible());
	}
}
