/*
 * Exercises the right-click menu of the download list against a local server whose transfers are
 * known by name. It covers stop, pause and resume, cancel, rename, priority, category, details,
 * the link copied to the clipboard, the comments dialog and hiding completed files. Several tests
 * re-sort the list while a menu or dialog is open, so the action must still hit the file it was
 * opened for, not the row that now sits there. Server log lines, keyed by file hash, confirm what
 * was sent.
 */
package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class DownloadMenuTest {

	/**
	 * The transfer module's table model, taken once after login and shared by all tests.
	 */
	private static DlTableModel model;

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
		model = Program.transfer().getDlTM();
	}

	/** The menu of a right click on the download with this name. */
	private static JPopupMenu menu(String name) {
		// Rows are looked up by name each time, because sorting and status changes move them.
		return model.getPopUp(Program.row(name));
	}

	/** Sorts the download list by this column, as a click on its header does. */
	private static void sortBy(int column) throws Exception {
		Program.onEventThread(() -> {
			// Setting the sort column and firing a data change re-sorts the list as a header click
			// would, done on the event thread.
			model.setSortCol(column);
			model.fireTableDataChanged();
		});
	}

	private static String status(String name) {
		int row = Program.row(name);
		// Column 2 holds the status text. null means the file is no longer listed.
		return row < 0 ? null : (String) model.getValueAt(row, 2);
	}

	private static void waitStatus(String name, String status) throws Exception {
		Program.waitFor(name + " " + status, () -> status.equals(status(name)));
	}

	private static String menuTexts(JPopupMenu menu) {
		StringBuilder sb = new StringBuilder();
		for (javax.swing.MenuElement e : menu.getSubElements()) {
			sb.append(((javax.swing.JMenuItem) e).getText()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void stopPauseAndResume() throws Exception {
		Program.click(Program.item(menu("Urlaubsfilm 2006.avi"), "Stop"));
		waitStatus("Urlaubsfilm 2006.avi", "Gestoppt");
		Program.click(Program.item(menu("Urlaubsfilm 2006.avi"), "Fortsetzen"));
		waitStatus("Urlaubsfilm 2006.avi", "Herunterladend (von 5 Quellen)");
		Program.click(Program.item(menu("Konzertmitschnitt.mp3"), "Pause"));
		waitStatus("Konzertmitschnitt.mp3", "Angehalten");
		// A paused file offers Stop and Fortsetzen first.
		assertTrue(menuTexts(menu("Konzertmitschnitt.mp3")).startsWith("Stop|Fortsetzen|"));
		Program.click(Program.item(menu("Konzertmitschnitt.mp3"), "Fortsetzen"));
		// Resuming the paused file reports Warte, not the downloading status the stopped file
		// showed after resuming.
		waitStatus("Konzertmitschnitt.mp3", "Warte");
		String log = Program.serverLog();
		assertTrue(log.contains("transfer: stop A1B2C3D4E5F60718293A4B5C6D7E8F90"));
		assertTrue(log.contains("transfer: pause 0F1E2D3C4B5A69788796A5B4C3D2E1F0"));
	}

	@Test
	public void cancelAsksFirst() throws Exception {
		Program.click(Program.item(menu("Linux Live DVD.iso"), "Abbruch"));
		Dialog ask = Program.dialog("Abbruch");
		// No closes the question without sending anything, and the check at the end allows exactly
		// one cancel in the log.
		Program.click(Program.button(ask, "Nein"));
		Program.closed(ask);
		JPopupMenu open = menu("Linux Live DVD.iso");
		// the rows move while the menu is open, and again while the dialog is open
		sortBy(1);
		Program.click(Program.item(open, "Abbruch"));
		ask = Program.dialog("Abbruch");
		// Sorting again under the open question checks that Ja still cancels the file picked from
		// the menu.
		sortBy(8);
		Program.click(Program.button(ask, "Ja"));
		Program.waitFor("cancelled", () -> Program.row("Linux Live DVD.iso") < 0);
		assertEquals(1, Program.count(Program.serverLog(), "transfer: cancel FFEEDDCCBBAA00998877665544332211"));
	}

	@Test
	public void renamePriorityAndCategory() throws Exception {
		JPopupMenu open = menu("Hoerspiel Folge 12.ogg");
		sortBy(1);
		Program.click(Program.item(open, "Umbenennen"));
		Dialog rename = Program.dialog("Umbenennen");
		TextField field = Program.all(rename, TextField.class).get(0);
		String shown = field.getText();
		// The new name contains an ampersand, to check that it is sent and shown unchanged.
		Program.onEventThread(() -> field.setText("Hoerspiel & Folge 13.ogg"));
		sortBy(8);
		Program.click(Program.button(rename, "OK"));
		Program.closed(rename);
		assertEquals("Hoerspiel Folge 12.ogg", shown);
		Program.waitFor("renamed", () -> Program.row("Hoerspiel & Folge 13.ogg") >= 0);
		String name = "Hoerspiel & Folge 13.ogg";
		// Priorität and Kategorie are submenus, so the entry is looked up inside the returned
		// item.
		Program.click(Program.item(Program.item(menu(name), "Priorität"), "Hoch"));
		Program.waitFor("priority", () -> "Hoch".equals(model.getValueAt(Program.row(name), 3)));
		// A freshly built menu shows Hoch ticked once the new priority has been read back.
		assertTrue(((javax.swing.JCheckBoxMenuItem) Program.item(Program.item(menu(name), "Priorität"), "Hoch")).isSelected());
		Program.click(Program.item(Program.item(menu(name), "Kategorie"), "Filme"));
		Program.waitFor("category", () -> "Filme".equals(model.getValueAt(Program.row(name), 8)));
		assertTrue(Program.serverLog().contains("transfer: setcat 11223344556677889900AABBCCDDEEFF"));
	}

	@Test
	public void detailsLinkAndComments() throws Exception {
		Program.click(Program.item(menu("Urlaubsfilm 2006.avi"), "Datei Details"));
		Dialog details = Program.dialog("Datei Details");
		String text = Program.labels(details);
		assertTrue(text, text.contains("Hash: A1B2C3D4E5F60718293A4B5C6D7E8F90"));
		// 75% is 15 available parts out of 20.
		assertTrue(text, text.contains("Dateiteile: 20, verfügbar: 15 (75%)"));
		assertTrue(text, text.contains("Quellen: 12 (nützlich: 5, NNP: 7, A4AF: 1)"));
		Program.click(Program.button(details, "OK"));
		Program.closed(details);

		JPopupMenu open = menu("Urlaubsfilm 2006.avi");
		// chosen and pasted after re-sorts, the link is still the file's own
		sortBy(1);
		Program.click(Program.item(open, "ed2k-Link(s)"));
		sortBy(8);
		// Reading the clipboard can throw while another program owns it, so a failed read counts
		// as not yet done.
		Program.waitFor("link in clipboard", () -> {
			try {
				// The expected link is the name, the size in bytes and the hash, separated by | as
				// in ed2k links.
				return ("ed2k://|file|Urlaubsfilm 2006.avi|734003200|A1B2C3D4E5F60718293A4B5C6D7E8F90|/").equals(
						Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			} catch (Exception e) {
				return false;
			}
		});

		// A completed file's menu has no comments entry.
		assertFalse(menuTexts(menu("Stadtplan.pdf")).contains("Kommentare"));
		Program.click(Program.item(menu("Urlaubsfilm 2006.avi"), "Zeige alle Kommentare..."));
		Dialog comments = Program.dialog("Kommentare: Urlaubsfilm 2006.avi");
		JTable table = Program.all(comments, JTable.class).get(0);
		// Two comment rows, in the dialog's column order: user, file name, rating, comment.
		assertEquals(2, table.getRowCount());
		assertEquals("kinofan", table.getValueAt(0, 0));
		assertEquals("Ausgezeichnet", table.getValueAt(0, 2));
		assertEquals("Ton etwas leise", table.getValueAt(1, 3));
		Program.click(Program.button(comments, "OK"));
		Program.closed(comments);
	}

	@Test
	public void completedFilesAreHidden() throws Exception {
		// The whole menu of a completed file: hide it, details, link, and hide all completed
		// files.
		assertEquals("Fertige Datei ausblenden|Datei Details|ed2k-Link(s)|Fertige Dateien ausblenden|",
				menuTexts(menu("Stadtplan.pdf")));
		Program.click(Program.item(menu("Stadtplan.pdf"), "Fertige Datei ausblenden"));
		Program.waitFor("one hidden", () -> Program.row("Stadtplan.pdf") < 0);
		assertTrue(Program.row("Kurzgeschichte.txt") >= 0);
		// Hiding all completed files is chosen from another completed file's menu and sent as one
		// clearcompleted all request.
		Program.click(Program.item(menu("Kurzgeschichte.txt"), "Fertige Dateien ausblenden"));
		Program.waitFor("all hidden", () -> Program.row("Kurzgeschichte.txt") < 0);
		assertTrue(Program.serverLog().contains("transfer: clearcompleted all"));
	}
}
