package remoteSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.LinkedList;

/**
 * Modul Graphs.
 * <br><br>Das Modul Graphs zeichnet die Download- und Upload-Geschwindigkeit über die Zeit, als
 * Reiter "Graphen" und als Mini-Graphen (115 x 115, nur die Linien).
 *
 */
public class Graphs extends EselNet {
	private static final long serialVersionUID = 1L;

	// Höchstzahl der gemerkten Werte je Linie.
	private static final int MAX_SAMPLES = 600;

	private boolean mini;
	// Verlauf der Download- und Upload-Geschwindigkeit in kB/s.
	private LinkedList dlHistory = new LinkedList();
	private LinkedList ulHistory = new LinkedList();

	public Graphs(boolean mini) {
		this.mini = mini;
		setBackground(Color.BLACK);
		if (mini) {
			setPreferredSize(new Dimension(115, 115));
		}
	}

	/**
	 * Der Thread des Moduls Graphs: wie Transfer.run lädt er einmal die Seite, nimmt die aktuellen
	 * Geschwindigkeiten aus dem Kopf und fügt sie dem Verlauf an.
	 */
	public void run() {
		while (!takeRunning()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		if (!connected) {
			System.out.println("___keine_Verbindung___");
			reset();
			running = false;
			return;
		}
		setAction("?ses=" + sesID + "&w=graphs");
		transAction(false, Thread.currentThread().getId());
		parseGraphs();
		running = false;
	}

	private synchronized void parseGraphs() {
		try {
			StringBuffer tmpSb = getMySB(Thread.currentThread().getId());
			EselMainVis.parseHeader(tmpSb);
			// Prüfe auf gültige SesionID
			if (tmpSb.indexOf(String.valueOf(sesID)) == -1 || sesID == 0) {
				disconnectModule(1);
				releaseSb(Thread.currentThread().getId());
				return;
			}
			addSample(dlHistory, speedOf(tmpSb, "> Download:"));
			addSample(ulHistory, speedOf(tmpSb, "> Upload:"));
			releaseSb(Thread.currentThread().getId());
			repaint();
		} catch (StringBufferNotFoundExeption e) {
			reset();
			e.printStackTrace();
		}
	}

	// Die Zahl zwischen der Marke und der Klammer des Limits, z.B. "> Download: 12.5 (100)".
	private static double speedOf(StringBuffer sb, String marker) {
		int start = sb.indexOf(marker);
		if (start == -1) {
			return 0.0d;
		}
		start += marker.length();
		return Double.parseDouble(sb.substring(start, sb.indexOf("(", start)).trim());
	}

	private synchronized void addSample(LinkedList history, double speed) {
		history.addLast(new Double(speed));
		if (history.size() > MAX_SAMPLES) {
			history.removeFirst();
		}
	}

	/**
	 * Ohne Verbindung wird der Verlauf gelöscht.
	 */
	public synchronized void reset() {
		dlHistory.clear();
		ulHistory.clear();
		repaint();
	}

	protected synchronized void disconnectModule(int type) {
		if (type == 0) {
			System.out.println("(manuelle Trennung)");
		} else {
			System.out.println("(Trennung durch " + this.getClass().getSimpleName() + ")");
		}
		disconnect(type);
	}

	protected synchronized void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth();
		int h = getHeight();
		// Beide Linien teilen sich den Maßstab des größten Wertes.
		double max = 1.0d;
		for (int i = 0; i < dlHistory.size(); i++) {
			max = Math.max(max, ((Double) dlHistory.get(i)).doubleValue());
			max = Math.max(max, ((Double) ulHistory.get(i)).doubleValue());
		}
		g.setColor(new Color(60, 60, 60));
		for (int y = h / 4; h >= 4 && y < h; y += h / 4) {
			g.drawLine(0, y, w, y);
		}
		drawLine(g, dlHistory, max, new Color(0, 220, 0));
		drawLine(g, ulHistory, max, new Color(220, 60, 60));
		if (!mini) {
			double dl = dlHistory.isEmpty() ? 0.0d : ((Double) dlHistory.getLast()).doubleValue();
			double ul = ulHistory.isEmpty() ? 0.0d : ((Double) ulHistory.getLast()).doubleValue();
			g.setFont(new Font("Verdana", Font.PLAIN, 12));
			g.setColor(new Color(0, 220, 0));
			g.drawString("Download: " + dl + " kB/s", 10, 20);
			g.setColor(new Color(220, 60, 60));
			g.drawString("Upload: " + ul + " kB/s", 10, 38);
			g.setColor(Color.LIGHT_GRAY);
			g.drawString("max. " + cutDouble(max) + " kB/s", w - 140, 20);
		}
	}

	// Der neueste Wert steht rechts, jeder ältere einen Schritt weiter links.
	private void drawLine(Graphics g, LinkedList history, double max, Color color) {
		int w = getWidth();
		int h = getHeight() - 1;
		int n = history.size();
		if (n < 1) {
			return;
		}
		double step = (double) w / Math.max(MAX_SAMPLES / (mini ? 10 : 1), n);
		g.setColor(color);
		int lastX = w - 1;
		int lastY = h - (int) (((Double) history.get(n - 1)).doubleValue() / max * h);
		for (int i = n - 2; i >= 0; i--) {
			int x = w - 1 - (int) ((n - 1 - i) * step);
			int y = h - (int) (((Double) history.get(i)).doubleValue() / max * h);
			g.drawLine(x, y, lastX, lastY);
			lastX = x;
			lastY = y;
		}
	}
}
