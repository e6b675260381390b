package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransferTest {

	/**
	 * Filled once before the tests. The downloads and uploads tables are the first and second
	 * JTable found in the Transfer panel, in component order.
	 */
	private static Transfer transfer;
	private static JTable downloads;
	private static JTable uploads;

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
		transfer = Program.transfer();
		List<JTable> tables = Program.all(transfer, JTable.class);
		downloads = tables.get(0);
		uploads = tables.get(1);
	}

	@AfterClass
	public static void allCategories() throws Exception {
		select("Alle");
	}

	/**
	 * Sets the category combo on the event thread and blocks until that call has returned.
	 */
	private static void select(String category) throws Exception {
		Program.onEventThread(() -> EselMainVis.getCombCat().setSelectedItem(category));
	}

	/**
	 * Download names from model column 1, in model row order, without the html tags and joined
	 * with ", ". Sorting reorders the model, so this reflects the shown order.
	 */
	private static String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < downloads.getRowCount(); i++) {
			sb.append(((String) downloads.getModel().getValueAt(i, 1)).replace("<html>", "").replace("</html>", ""))
					.append(i + 1 < downloads.getRowCount() ? ", " : "");
		}
		return sb.toString();
	}

	/**
	 * Sends a synthetic left click to the centre of the header cell of the named column, on the
	 * event thread. The mouse pointer is not moved. getColumnIndex looks up the column identifier.
	 */
	private static void clickHeader(JTable table, String column) throws Exception {
		JTableHeader header = table.getTableHeader();
		Rectangle r = header.getHeaderRect(table.getColumnModel().getColumnIndex(column));
		Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
		Program.onEventThread(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Asks the name column's renderer for an unselected, unfocused cell of this row, so the colour
	 * read is the row's own and not a selection colour.
	 */
	private static Color background(int row) {
		Component c = downloads.getCellRenderer(row, 1).getTableCellRendererComponent(downloads,
				downloads.getValueAt(row, 1), false, false, row, 1);
		return c.getBackground();
	}

	@Test
	public void listsShowCountsColoursAndCommentIcons() throws Exception {
		String labels = Program.labels(transfer);
		assertTrue(labels, labels.contains("Downloads:   6"));
		assertTrue(labels, labels.contains("Uploads:   2"));
		assertEquals(2, uploads.getRowCount());
		assertEquals("<html>sauger42</html>", findUpload("sauger42"));
		// Each of these files gets its own background colour; the row is found by its name.
		assertEquals(new Color(150, 200, 150), background(Program.row("Stadtplan.pdf")));
		assertEquals(new Color(200, 150, 150), background(Program.row("Linux Live DVD.iso")));
		assertEquals(new Color(150, 150, 150), background(Program.row("Hoerspiel Folge 12.ogg")));
		// Model column 10 holds the file name of the comment icon.
		assertEquals("is_halfcmtgood.gif", downloads.getModel().getValueAt(Program.row("Urlaubsfilm 2006.avi"), 10));
		assertEquals("is_halfcmtbad.gif", downloads.getModel().getValueAt(Program.row("Hoerspiel Folge 12.ogg"), 10));
		assertEquals("is_halfnone.gif", downloads.getModel().getValueAt(Program.row("Stadtplan.pdf"), 10));
		// The name renderer of the first row must carry an icon.
		JLabel name = (JLabel) downloads.getCellRenderer(0, 1).getTableCellRendererComponent(downloads,
				downloads.getValueAt(0, 1), false, false, 0, 1);
		assertNotNull(name.getIcon());
		// every column has its header
		assertEquals(downloads.getWidth(), downloads.getTableHeader().getWidth());
		assertEquals(uploads.getWidth(), uploads.getTableHeader().getWidth());
	}

	/**
	 * Returns the model value in column 1 for this user, html tags included, or null when no
	 * upload row has that name.
	 */
	private static String findUpload(String user) {
		for (int i = 0; i < uploads.getRowCount(); i++) {
			if (("<html>" + user + "</html>").equals(uploads.getModel().getValueAt(i, 1))) {
				return (String) uploads.getModel().getValueAt(i, 1);
			}
		}
		return null;
	}

	@Test
	public void categoryFilters() throws Exception {
		// Each row pairs a category with the downloads it must show. The order within the list
		// does not matter, because both sides are sorted before the compare.
		String[][] expected = {
				{"Filme", "Urlaubsfilm 2006.avi, Stadtplan.pdf"},
				{"Musik", "Hoerspiel Folge 12.ogg"},
				{"Unkatalogisiert", "Konzertmitschnitt.mp3, Linux Live DVD.iso, Kurzgeschichte.txt"},
				{"Unvollständig", "Urlaubsfilm 2006.avi, Konzertmitschnitt.mp3, Hoerspiel Folge 12.ogg, Linux Live DVD.iso"},
				{"Fertiggestellt", "Stadtplan.pdf, Kurzgeschichte.txt"},
				{"Warte", "Konzertmitschnitt.mp3"},
				{"Ladend", "Urlaubsfilm 2006.avi"},
				{"Angehalten", "Hoerspiel Folge 12.ogg, Linux Live DVD.iso, Stadtplan.pdf, Kurzgeschichte.txt"},
				{"Jemals komplett gesehen", "Urlaubsfilm 2006.avi, Hoerspiel Folge 12.ogg, Stadtplan.pdf, Kurzgeschichte.txt"},
				{"Nie komplett gesehen", "Konzertmitschnitt.mp3, Linux Live DVD.iso"}};
		for (String[] e : expected) {
			select(e[0]);
			// the rows are sorted by category first, then kept in the list's order
			assertEquals(e[0], sorted(e[1]), sorted(names()));
			// The Downloads label must count the filtered rows; for Filme that is 2.
			assertTrue(Program.labels(transfer).contains("Downloads:   " + e[1].split(", ").length));
		}
		// The last category chosen in the loop is stored as lastcat.
		assertEquals("Nie komplett gesehen", java.util.prefs.Preferences.userRoot().node("/EselRemote/Options").get("lastcat", ""));
		select("Alle");
		assertEquals(6, downloads.getRowCount());
	}

	/**
	 * Sorts the comma-separated names alphabetically, which makes the comparison independent of
	 * row order.
	 */
	private static String sorted(String list) {
		String[] parts = list.split(", ");
		java.util.Arrays.sort(parts);
		return String.join(", ", parts);
	}

	@Test
	public void headerClickSortsAndSecondClickTurns() throws Exception {
		select("Alle");
		// The first click on Größe puts Linux Live DVD.iso first; the second click gives exactly
		// the reversed list.
		clickHeader(downloads, "Größe");
		assertEquals("Linux Live DVD.iso, Urlaubsfilm 2006.avi, Hoerspiel Folge 12.ogg, Konzertmitschnitt.mp3, "
				+ "Stadtplan.pdf, Kurzgeschichte.txt", names());
		clickHeader(downloads, "Größe");
		assertEquals("Kurzgeschichte.txt, Stadtplan.pdf, Konzertmitschnitt.mp3, Hoerspiel Folge 12.ogg, "
				+ "Urlaubsfilm 2006.avi, Linux Live DVD.iso", names());
		// a new column keeps the turned order
		clickHeader(downloads, "Name");
		assertEquals("Urlaubsfilm 2006.avi, Stadtplan.pdf, Linux Live DVD.iso, Kurzgeschichte.txt, "
				+ "Konzertmitschnitt.mp3, Hoerspiel Folge 12.ogg", names());
		// The second Name click turns the direction back, so Quellen sorts in the same direction
		// as the first Größe click.
		clickHeader(downloads, "Name");
		clickHeader(downloads, "Quellen");
		// by the total of sources, empty cells last
		assertTrue(names(), names().startsWith("Linux Live DVD.iso, Urlaubsfilm 2006.avi, "));
		// The two downloads without sources may end in either order.
		assertTrue(names(), names().endsWith("Stadtplan.pdf, Kurzgeschichte.txt")
				|| names().endsWith("Kurzgeschichte.txt, Stadtplan.pdf"));
		// Sorting the uploads by session upload puts sauger42 first; the second click turns the
		// order, and nachbar comes first.
		clickHeader(uploads, "Upload (Session)");
		assertEquals("<html>sauger42</html>", uploads.getModel().getValueAt(0, 1));
		clickHeader(uploads, "Upload (Session)");
		assertEquals("<html>nachbar</html>", uploads.getModel().getValueAt(0, 1));
	}
}
