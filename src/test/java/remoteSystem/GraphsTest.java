/*
 * Opens the graphs tab, lets it take two samples from the local server, and checks the lines by
 * painting the panel into an image and reading near its right edge. Disconnecting clears the
 * history, so the upload line disappears. The transfer tab is selected again after each test.
 */
package remoteSystem;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GraphsTest {

	@BeforeClass
	public static void connected() throws Exception {
		Program.freshConnection();
	}

	@After
	public void transferTab() throws Exception {
		JTabbedPane tabs = Program.all(Gui.getGui(), JTabbedPane.class).get(0);
		Program.onEventThread(() -> tabs.setSelectedIndex(0));
		Program.idle();
	}

	/** The rows of the graph's right edge that are drawn in this colour. */
	static String rowsIn(Graphs g, Color color) throws Exception {
		// Paints off screen at the panel's current size, on the event thread as Swing painting
		// expects.
		BufferedImage image = new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_RGB);
		Program.onEventThread(() -> g.paint(image.getGraphics()));
		StringBuilder rows = new StringBuilder();
		for (int y = 0; y < image.getHeight(); y++) {
			// Two pixels in from the right edge the newest segment is drawn. An exact colour match
			// leaves out the grey grid lines.
			if (image.getRGB(image.getWidth() - 3, y) == color.getRGB()) {
				rows.append(y).append(' ');
			}
		}
		return rows.toString();
	}

	@Test
	public void tabDrawsDownloadAndUploadSpeed() throws Exception {
		JTabbedPane tabs = Program.all(Gui.getGui(), JTabbedPane.class).get(0);
		Graphs graphs = Program.all(Gui.getGui(), Graphs.class).get(0);
		int before = Program.count(Program.serverLog(), "w=graphs");
		Program.onEventThread(() -> tabs.setSelectedIndex(1));
		Program.waitFor("graphs page", () -> Program.count(Program.serverLog(), "w=graphs") > before);
		Program.idle();
		// A second run gives two samples per line. With only one sample, drawLine draws no
		// segment.
		Gui.runCurrentModule();
		Program.waitFor("second sample", () -> Program.count(Program.serverLog(), "w=graphs") > before + 1);
		Program.idle();
		// download 42.5 is the largest value and runs along the top, upload 15.5 at 15.5 / 42.5 of the height
		int h = graphs.getHeight() - 1;
		// For a height of 200, h is 199 and 15.5 / 42.5 × 199 = 72.57, truncated to 72, so the
		// upload line sits at row 127.
		int upload = h - (int) (15.5 / 42.5 * h);
		assertTrue(rowsIn(graphs, new Color(0, 220, 0)).startsWith("0 "));
		assertTrue(rowsIn(graphs, new Color(220, 60, 60)), rowsIn(graphs, new Color(220, 60, 60)).startsWith(upload + " "));
		Program.disconnect();
		assertTrue(rowsIn(graphs, new Color(220, 60, 60)).isEmpty());
	}
}
