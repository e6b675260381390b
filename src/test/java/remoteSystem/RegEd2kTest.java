/*
 * Drives the ed2k link association from the Optionen menu and answers Ja in its confirm dialog.
 * The first test checks, with the template rgtmpl.erm in place, that the registry file written
 * holds the working directory as absolute paths and that the temporary .reg file is removed. The
 * second test moves the template aside and expects an error dialog instead.
 */
package remoteSystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class RegEd2kTest {

	private static final File registry = new File("target/registry.reg");

	/**
	 * Opens the confirm dialog from the menu, waits for it by its title and clicks Ja.
	 */
	private static void associate() throws Exception {
		Program.start();
		Program.click(Program.menu("Optionen", "ed2k-Links verknüpfen..."));
		Program.click(Program.button(Program.dialog("ed2k-Links verknüpfen"), "Ja"));
	}

	@Test
	public void jaImportsTemplateWithAbsolutePaths() throws Exception {
		// Deleted first, so that the exists() check below proves a write by this run.
		registry.delete();
		associate();
		// Also waits for the console line about deleting the temporary file, so that the check
		// that ed2kLinkCatcher.reg is gone comes after that step.
		Program.waitFor("registry written", () -> registry.exists() && Program.output().contains("Lösche temporäre Datei"));
		String keys = new String(Files.readAllBytes(registry.toPath()), "UTF-8");
		// The absolute path of the working directory. The expected keys contain it with
		// "/ed2k.ico" and "/ed2kLinkCatcher.jar" appended.
		String dir = new File("").getAbsolutePath();
		assertTrue(keys, keys.contains("[HKEY_CLASSES_ROOT\\ed2k\\DefaultIcon] @=\"" + dir + "/ed2k.ico\""));
		assertTrue(keys, keys.contains("[HKEY_CLASSES_ROOT\\ed2k\\shell\\open\\command] @=\"javaw.exe -jar \\\"" + dir
				+ "/ed2kLinkCatcher.jar\\\" \\\"%1\\\"\""));
		assertFalse(new File("ed2kLinkCatcher.reg").exists());
	}

	@Test
	public void missingTemplateGivesErrorDialog() throws Exception {
		File template = new File("rgtmpl.erm");
		File aside = new File("target/rgtmpl.erm");
		// Moves the template into target, replacing any earlier copy there, so the program cannot
		// find it under its usual name.
		Files.move(template.toPath(), aside.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			associate();
			Dialog error = Program.dialog("Fehler");
			assertTrue(Program.labels(error).contains("In die Registry konnte nicht geschrieben werden!"));
			Program.click(Program.button(error, "OK"));
			Program.closed(error);
		} finally {
			// Put back in finally, so that a failed assertion does not leave later runs without
			// the template.
			Files.move(aside.toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
