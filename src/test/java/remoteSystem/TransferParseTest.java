/*
 * Builds entries of the kind found on the transfer page and hands them to the DlFile and UlFile
 * constructors of the running program's Transfer. It then checks the parsed fields, with every
 * amount converted to megabytes and rounded to two decimals. The download cases cover each unit
 * and a completed file.
 */
package remoteSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The entries of the transfer page as parseTransfer hands them to DlFile and UlFile. */
public class TransferParseTest {

	/**
	 * DlFile and UlFile are inner classes, so each one needs this Transfer as its enclosing
	 * instance (transfer.new ...).
	 */
	private static Transfer transfer;

	@BeforeClass
	public static void program() throws Exception {
		Program.start();
		transfer = Program.transfer();
	}

	/**
	 * Builds a downmenu entry whose lines are separated by a literal backslash-n, as in the page's
	 * script text. Only size, size on disk, status and the completed amount vary; hash, met file,
	 * sources, parts and ed2k link are fixed.
	 */
	private static String download(String size, String disk, String status, String done) {
		return "\n<tr><td><a href=\"#\" onMouseover=\"downmenu(event,'admin','Film.avi\\nHash: 0123ABCD"
				+ "\\nDateigröße: " + size + " (Größe auf Disk: " + disk + ")\\n&lt;br_head&gt;\\nmet-Datei: 007.part.met"
				+ "\\nStatus: " + status + "\\nFertiggestellt: " + done + "/" + size
				+ "\\nQuellen: 12\\n(nützlich: 5, NNP: 7, A4AF: 1)\\nDateiteile: 20 , verfügbar: 15 (75%)"
				+ "\\nKomplett entdeckt: Nie\\nLetzter Empfang: -','ed2k://|file|Film.avi|1|0123ABCD|/','0123ABCD')\">";
	}

	@Test
	public void downloadSizesInEachUnitBecomeMegabytes() {
		// Expected values: 1.5 GB × 1024 = 1536 MB; 512 KB / 1024 = 0.5 MB; 700 Bytes / 1048576 ≈
		// 0.00067, which rounds to 0.0. "(von 3 Quellen)" in the status gives 3 sources in use.
		Transfer.DlFile gb = transfer.new DlFile(download("1.5 GB", "512 KB", "Herunterladend (von 3 Quellen)", "700 Bytes"));
		assertEquals("<html>Film.avi</html>", gb.getName());
		assertEquals("0123ABCD", gb.getHash());
		assertEquals(1536.0, gb.getSize(), 0);
		assertEquals(0.5, gb.getSizeOnDisk(), 0);
		assertEquals(0.0, gb.getDownloaded(), 0);
		assertEquals(3, gb.getDownloadingFromXSources());
		assertEquals("007.part.met", gb.getMet());
		assertEquals(12, gb.getSources());
		assertEquals(5, gb.getSourcesUsable());
		assertEquals(7, gb.getSourcesNNP());
		assertEquals(1, gb.getSourcesA4AF());
		assertEquals(20, gb.getFileParts());
		assertEquals(15, gb.getAvailableFileParts());
		assertEquals("Nie", gb.getLastFullSeen());
		assertEquals("ed2k://|file|Film.avi|1|0123ABCD|/", gb.getEd2k());

		// Expected values: 700.256 MB rounds to 700.26; 3000000 Bytes / 1048576 ≈ 2.861, which
		// gives 2.86; 1.25 GB × 1024 = 1280. A status without "(von n Quellen)" gives 0.
		Transfer.DlFile mb = transfer.new DlFile(download("700.256 MB", "3000000 Bytes", "Warte", "1.25 GB"));
		assertEquals(700.26, mb.getSize(), 0);
		assertEquals(2.86, mb.getSizeOnDisk(), 0);
		assertEquals(1280.0, mb.getDownloaded(), 0);
		assertEquals("Warte", mb.getStatus());
		assertEquals(0, mb.getDownloadingFromXSources());
		// below a kilobyte the two decimals of a megabyte are 0
		assertEquals(0.0, transfer.new DlFile(download("900 Bytes", "1 KB", "Warte", "0 Bytes")).getSize(), 0);
		// from ten million megabytes up the value is written with an exponent
		assertEquals(10240000.0, transfer.new DlFile(download("10000 GB", "1 KB", "Warte", "0 Bytes")).getSize(), 0);
	}

	@Test
	public void completedDownloadHasFullSizeAndNoSources() {
		// A complete entry has Typ: complete and no status, met, sources or part lines. It parses
		// as Vollständig, with the downloaded amount equal to the 2 MB size and with -1 for
		// sources and parts. The met file is null.
		Transfer.DlFile done = transfer.new DlFile("\n<tr><td><a href=\"#\" onMouseover=\"downmenu(event,'admin','Buch.pdf"
				+ "\\nHash: 77AA\\nDateigröße: 2 MB\\n&lt;br_head&gt;\\nTyp: complete\\nKomplett entdeckt: 01.01.2026 10:00"
				+ "\\nLetzter Empfang: -','ed2k://|file|Buch.pdf|2097152|77AA|/','77AA')\">");
		assertEquals("Vollständig", done.getStatus());
		assertEquals(2.0, done.getSize(), 0);
		assertEquals(2.0, done.getDownloaded(), 0);
		assertEquals(-1, done.getSources());
		assertEquals(-1, done.getFileParts());
		assertNull(done.getMet());
		assertEquals("01.01.2026 10:00", done.getLastFullSeen());
	}

	@Test
	public void uploadAmountsInEachUnitBecomeMegabytes() {
		// In an upload entry the amount before the parentheses is the total and the one inside is
		// the session. 2 GB → 2048 and 1536 KB → 1.5 on the upload side; 10485760 Bytes → 10.0 and
		// 3.5 MB on the download side. User and file name come back wrapped in html tags.
		Transfer.UlFile up = transfer.new UlFile("\n<tr><td><a href=\"#\" onMouseover=\"upmenu(event,'Name: sauger<br>"
				+ "Software: eMule v0.47c<br />Angefordert: Film.avi<br />Upload: Film.avi<br /><br />Upload Zeit: 0:12:30"
				+ "<br />Übertragen:<br />Ges.Upload: 2 GB (1536 KB)<br />Ges.Download: 10485760 Bytes (3.5 MB)')\">");
		assertEquals("<html>sauger</html>", up.getUser());
		assertEquals("<html>Film.avi</html>", up.getName());
		assertEquals("eMule v0.47c", up.getSoftware());
		assertEquals("0:12:30", up.getUlTime());
		assertEquals(2048.0, up.getUl(), 0);
		assertEquals(1.5, up.getUlSes(), 0);
		assertEquals(10.0, up.getDl(), 0);
		assertEquals(3.5, up.getDlSes(), 0);
	}
}
