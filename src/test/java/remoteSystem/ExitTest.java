package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JPopupMenu;

import org.junit.Test;

/**
 * Beenden ends the whole program, so it runs in a program of its own: ExitTest.main starts it with
 * the mini graphs open last time and the tray on, and clicks Beenden in the menu that the argument
 * names.
 */
public class ExitTest {

	public static void main(String[] args) throws Exception {
		Preferences opt = Preferences.userRoot().node("/EselRemote/Options");
		opt.clear();
		opt.putBoolean("autoconn", false);
		opt.putBoolean("updateonstart", false);
		opt.put("tray", "on");
		opt.putBoolean("mgVisible", true);
		opt.flush();
		Gui.main(new String[0]);
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof MiniGraphs && !w.isVisible()) {
				System.exit(3);
			}
		}
		if (args[0].equals("Datei")) {
			Program.click(Program.menu("Datei", "Beenden"));
		} else {
			JPopupMenu tray = Program.trayMenu();
			Program.click(Program.item(tray, "Beenden"));
		}
		Thread.sleep(10000);
		System.exit(2);
	}

	private static int run(String menu) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		Process p = new ProcessBuilder(java, "-Dfile.encoding=UTF-8",
				"-Djava.util.prefs.userRoot=" + new File("target/prefs-exit").getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), ExitTest.class.getName(), menu)
				.redirectErrorStream(true).redirectOutput(new File("target/exit-" + menu + ".log")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	public void beendenInFileMenuAndTrayMenuEndsProgram() throws Exception {
		assertEquals(0, run("Datei"));
		assertEquals(0, run("Tray"));
	}
}
