/*
 * Fetches the comments for one file from the server and shows them in a modal table dialog. The
 * constructor starts the object's own thread at lowest priority. run waits until it can take the
 * shared running flag, then requests the comment list for the hash. parseComments reads the rows
 * into the comments list while it holds the thread's buffer, and run clears the flag before it
 * opens the dialog. A lost session disconnects the module and shows nothing.
 */
package remoteSystem;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
//$ Kommentare zu einer Datei       $
//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$

public class Kommentare extends EselNet {

	private static final long serialVersionUID = 1L;
	private String name;
	private String hash;
	// je Kommentar: Benutzer, Dateiname, Bewertung, Kommentar
	private LinkedList comments = new LinkedList();

	public Kommentare(String name, String hash) {
		// The dialog title uses the name with its html tags removed. A null name throws here,
		// before the thread is started.
		this.name = name.replace("<html>", "").replace("</html>", "");
		this.hash = hash;

		// Wie bei Admin startet der Konstruktor den Thread selbst, damit das Menü sofort zurückkehrt.
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	protected synchronized void disconnectModule(int disType) {
		if (disType == 0) System.out.println("(manuelle Trennung)");
		else System.out.println("(Trennung durch " + getClass().getSimpleName() + ")");

		disconnect(disType);
	}

	protected synchronized void reset() {}

	public void run() {
		while (!takeRunning()) {
			try {Thread.sleep(100);} catch (InterruptedException ex) {ex.printStackTrace();}
		}

		if (!connected) {
			System.out.println("___keine_Verbindung___");
			running = false;
			return;
		}

		// The file hash picks whose comments the server lists. The session id must still be valid,
		// or the reply fails the check in parseComments.
		setAction("?ses=" + sesID + "&w=commentlist&filehash=" + hash);
		transAction(false, Thread.currentThread().getId());
		boolean read = parseComments();
		running = false;

		// Der modale Dialog wird erst nach dem Freigeben gezeigt, damit er keine andere Aktion aufhält.
		if (read) {
			showComments();
		}
	}

	/**
	 * Reads one comment per line, its four cells separated by "</td><td>". Returns false when the
	 * session is lost.
	 */
	private synchronized boolean parseComments() {
		try {
			StringBuffer tmpSb = getMySB(Thread.currentThread().getId());
			// parseHeader returns the offset where the body starts, so only text after the header
			// is searched for comment rows.
			int i = EselMainVis.parseHeader(tmpSb);

			// Prüfe auf gültige SesionID
			if (tmpSb.indexOf(String.valueOf(sesID)) == -1 || sesID == 0) {
				disconnectModule(1);
				releaseSb(Thread.currentThread().getId());
				return false;
			}

			System.out.println("..... parse Kommentare .....");
			String[] lines = tmpSb.substring(i).split("\n");
			for (int j = 0; j < lines.length; j++) {
				// Only lines that begin with exactly this row opening count. A row split over
				// several lines, or carrying other attributes, is skipped.
				if (lines[j].startsWith("<tr class=\"comment\"><td>")) {
					// The cells run from after the first <td> to before the last </td>. For
					// example, <tr class="comment"><td>a</td><td>b</td><td>c</td><td>d</td></tr>
					// gives a</td><td>b</td><td>c</td><td>d.
					String cells = lines[j].substring(lines[j].indexOf("<td>") + 4, lines[j].lastIndexOf("</td>"));
					// The limit of 4 keeps any further separator inside the comment text. A row
					// with fewer separators gives fewer than four cells.
					comments.add(cells.split("</td><td>", 4));
				}
			}
			releaseSb(Thread.currentThread().getId());
			return true;
		} catch (StringBufferNotFoundExeption e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showComments() {
		// Copies the list into the row array that JTable takes.
		final String[][] rows = (String[][]) comments.toArray(new String[comments.size()][]);
		new JDialog() {
			private static final long serialVersionUID = 1L;
			{
				// The dialog is modal, so setVisible(true) at the end of this initializer blocks
				// this module thread until OK hides the dialog.
				setModal(true);
				setAlwaysOnTop(true);
				setSize(600, 250);
				Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
				// Half of the 600 by 250 size is subtracted from the screen centre, which centres
				// the dialog.
				setLocation((int) center.getX()-300, (int) center.getY()-125);
				setTitle("Kommentare: " + name);
				setLayout(new BorderLayout());

				String[] header = {"Benutzer", "Dateiname", "Bewertung", "Kommentar"};
				JTable table = new JTable(rows, header);
				// Disabled, so the cells can't be selected or edited.
				table.setEnabled(false);
				add(new JScrollPane(table), BorderLayout.CENTER);

				JButton btOK = new JButton("OK");
				btOK.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Hiding the dialog ends the modal wait. It is hidden, not disposed.
						setVisible(false);
					}
				});
				add(btOK, BorderLayout.SOUTH);
				setVisible(true);
			}
		};
	}
}
