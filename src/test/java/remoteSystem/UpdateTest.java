/*
 * Serves a version file from target/update with Python's http.server on port 80 and drives the
 * update search from the ? menu. A file with v0.3 and a URL leads to the question dialog, and Ja
 * opens that URL, as recorded in target/rundll32.log. v0.2c gives the no-update notice. A search
 * started with the auto flag shows nothing unless the version is newer. The failure test stops the
 * server first, so the search reports failure.
 */
package remoteSystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The update host is this machine (stubs/hosts), served by a static web server on port 80. */
public class UpdateTest {

	/**
	 * The file the server offers at /extern/eselremote/eselremote.ver. Its first line is the
	 * version, the optional second line the download page.
	 */
	private static final File version = new File("target/update/extern/eselremote/eselremote.ver");
	private static final File opened = new File("target/rundll32.log");
	/**
	 * Started before each test and stopped after it; the failure test stops it early itself.
	 */
	private Process server;

	@Before
	public void updateServer() throws Exception {
		Program.start();
		version.getParentFile().mkdirs();
		server = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1", "--directory",
				"target/update").redirectErrorStream(true).redirectOutput(new File("target/update.log")).start();
		// Polls by opening a connection to port 80. While the server is not yet listening the
		// connect throws and the check returns false, until Program.waitFor gives up after 20
		// seconds.
		Program.waitFor("update server", () -> {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@After
	public void stop() throws Exception {
		// The isAlive check lets this run after failedSearchSaysSo has already stopped the server.
		if (server.isAlive()) {
			server.destroy();
			server.waitFor();
		}
	}

	/**
	 * Writes the version file, starts the search from the ? menu and waits for the visible dialog
	 * titled Update.
	 */
	private static Dialog search(String versionFile) throws Exception {
		Files.write(version.toPath(), versionFile.getBytes("UTF-8"));
		Program.click(Program.menu("?", "Nach Update suchen..."));
		return Program.dialog("Update");
	}

	private static boolean updateDialogShown() {
		for (Window w : Window.getWindows()) {
			if (w instanceof Dialog && w.isVisible() && "Update".equals(((Dialog) w).getTitle())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void newerVersionAsksSameVersionSaysNoUpdate() throws Exception {
		// Deleted so that its appearance proves Ja opened the page in this run.
		opened.delete();
		Dialog ask = search("v0.3\nhttp://www.update-host.example/extern/eselremote/neu.html\n");
		assertTrue(Program.labels(ask).contains("Es ist ein Update verfügbar!"));
		Program.click(Program.button(ask, "Ja"));
		Program.waitFor("download page opened", () -> opened.exists());
		assertTrue(new String(Files.readAllBytes(opened.toPath()), "UTF-8")
				.contains("open: http://www.update-host.example/extern/eselremote/neu.html"));

		Dialog none = search("v0.2c\n");
		assertTrue(Program.labels(none).contains("Es ist kein Update verfügbar."));
		Program.click(Program.button(none, "OK"));
		Program.closed(none);

		// the search at start stays silent unless there is a newer version
		Update.setAuto(true);
		Thread start = new Thread(new Update());
		start.start();
		start.join(20000);
		assertFalse(updateDialogShown());
		// With v0.3 the auto search does ask; the dialog is answered Nein and must close.
		Files.write(version.toPath(), "v0.3\nhttp://www.update-host.example/\n".getBytes("UTF-8"));
		Update.setAuto(true);
		new Thread(new Update()).start();
		Program.click(Program.button(Program.dialog("Update"), "Nein"));
		Program.waitFor("closed", () -> !updateDialogShown());
	}

	@Test
	public void failedSearchSaysSo() throws Exception {
		// With the server stopped, the search cannot fetch the version file and reports failure.
		stop();
		Files.write(version.toPath(), "v0.3\n".getBytes("UTF-8"));
		Program.click(Program.menu("?", "Nach Update suchen..."));
		Dialog failed = Program.dialog("Update");
		assertTrue(Program.labels(failed).contains("Die Update-Suche ist fehlgeschlagen!"));
		Program.click(Program.button(failed, "OK"));
		Program.closed(failed);
	}
}
