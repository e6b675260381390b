/*
 * Reads and writes a set of remote options (gzip, bandwidth caps, transfer limits, source and
 * connection limits) through the session-based request calls inherited from EselNet, and shows
 * them in a modal Swing dialog. The option values are static, so the reading thread, the dialog
 * and the writing thread all share one copy. run waits until it can claim the running flag, then,
 * depending on read and vis, either sends the stored values (setOpt) or fetches and parses them
 * (readOpt, parseOpt) and may open the dialog. Confirming the dialog stores the entries, clears
 * read and vis and starts a new thread on optInstance, which then writes them.
 */
package remoteSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EselOpt extends EselNet
{
    private static final long serialVersionUID = 1L;
    /**
     * Instance most recently built with the two-argument constructor; the OK button starts the
     * writing thread on it.
     */
    private static EselNet optInstance;
    private static boolean read = false;
    private boolean vis = false;
    /**
     * Holds "ON" or "OFF" once read or entered and null before that; setOpt sends the gzip
     * parameter only for "ON".
     */
    private static String gzip;
    private static int maxcapdown;
    private static int maxcapup;
    private static int maxdown;
    private static int maxup;
    private static int maxsources;
    private static int maxconnections;
    private static int maxconnectionsperfive;
    /**
     * Created once and reused by every dialog, while the text fields below are replaced each time
     * paintMe builds a dialog.
     */
    private static JCheckBox gzipCheck = new JCheckBox("GZIP-Komprimierung");
    private static JTextField dlBWText;
    private static JTextField ulBWText;
    private static JTextField dlLimText;
    private static JTextField ulLimText;
    private static JTextField maxSrcText;
    private static JTextField maxConnText;
    private static JTextField maxConnPer5Text;

    /**
     * Type 0 is reported as a manual disconnect; any other value names this class as the cause
     * before delegating to disconnect.
     */
    @Override
    protected synchronized void disconnectModule(int type)
    {
	if (type == 0)
	    System.out.println("(manuelle Trennung)");
	else
	    System.out.println("(Trennung durch "
		    + this.getClass().getSimpleName() + ")");

	disconnect(type);
    }

    /**
     * Konstruktor setzt nur maxup
     */
    public EselOpt(int maxup)
    {
	EselOpt.maxup = maxup;
    }

    /**
     * 
     * Konstruktor merkt sich die Instanz statisch
     * Setzt static-read entsprechend
     * 
     * @param readOpt
     *            giebt an ob optionen gelesen oder geschrieben werden sollen
     *            true: lesen, false: schreiben
     * @param vis
     *            gibt an ob nach dem Lesen die Gui angezeigt werden soll
     */
    public EselOpt(boolean readOpt, boolean vis)
    {
	optInstance = this;
	read = readOpt;
	this.vis = vis;
    }

    /**
     * Waits for the shared running flag, performs one read or write, and always clears running
     * before returning so the next waiting thread can proceed.
     */
    @Override
    public void run()
    {
	// 100 ms warten bis run frei ist, und es im selben Schritt belegen
	while (!takeRunning())
	{
	    try
	    {
		Thread.sleep(100);
	    }
	    catch (InterruptedException e1)
	    {
		e1.printStackTrace();
	    }
	}

	// Without a connection nothing is sent, but running must still be released or other threads
	// would poll forever.
	if (!connected)
	{
	    System.out.println("___keine_Verbindung___");

	    running = false;
	    return;
	}

	// read false with vis false writes; read true reads and may show the dialog; read false with
	// vis true does nothing but release running.
	if (read == false && vis == false)
	    setOpt();
	else if (read)
	{
	    readOpt();

	    if (vis)
	    {
		// The dialog is modal, so this thread blocks here and keeps running claimed; a writing
		// thread started by OK polls in the loop above until this run finishes.
		paintMe();
		vis = false;
	    }

	    // Cleared so the next run of this instance writes instead of reading again.
	    read = false;
	}

	running = false;
    }

    private synchronized void readOpt()
    {
	System.out.println("..... Optionen werden gelesen .....");
	setAction("?ses=" + sesID + "&w=options");
	// The reply is left in this thread's buffer; parseOpt reads it and releases it.
	transAction(false, Thread.currentThread().getId());
	parseOpt();
    }

    private synchronized void setOpt()
    {
	System.out.println("..... Optionen werden gesetzt .....");

	// With gzip "ON" and maxcapdown 100 the query reads
	// "?ses=<id>&w=options&saveprefs=true&gzip=ON&maxcapdown=100&..."; with "OFF" the gzip part is
	// left out.
	setAction("?ses=" + sesID + "&w=options" + "&saveprefs=true"
		+ ("ON".equals(gzip) ? "&gzip=" + gzip : "") + "&maxcapdown="
		+ maxcapdown + "&maxcapup=" + maxcapup + "&maxdown=" + maxdown
		+ "&maxup=" + maxup + "&maxsources=" + maxsources
		+ "&maxconnections=" + maxconnections
		+ "&maxconnectionsperfive=" + maxconnectionsperfive);

	transAction(true, Thread.currentThread().getId());

	// The buffer is released right after sending because the write reply is not parsed.
	releaseSb(Thread.currentThread().getId());
    }

    /**
     * parsed die Optionen aus dem Body des sb
     */
    private synchronized void parseOpt()
    {
	try
	{

	    StringBuffer tmpSb = getMySB(Thread.currentThread().getId());

	    // ipos is the index where the body starts, past the header.
	    int ipos = EselMainVis.parseHeader(tmpSb);

	    // Prüfe auf gültige SesionID
	    if (tmpSb.indexOf(String.valueOf(sesID)) == -1 || sesID == 0)
	    {
		disconnectModule(1);

		releaseSb(Thread.currentThread().getId());
		return;
	    }

	    System.out.println("..... parse Optionen .....");

	    int pos_end;

	    // Each pass takes the text from ipos up to the next newline and then continues at that
	    // newline, so the next substring starts with '\n'; the last line runs to the end of the
	    // buffer.
	    for (pos_end = 0; ipos < tmpSb.length() && ipos != -1; ipos = pos_end)
	    {
		// Zeilenweise durchgehen, jede Zeile endet am naechsten '\n'
		pos_end = tmpSb.indexOf("\n", ipos + 1) == -1 ? tmpSb.length()
			: tmpSb.indexOf("\n", ipos + 1);

		// Den gefundenen String behandeln
		String tmpStr = tmpSb.substring(ipos, pos_end);

		if (tmpStr.contains("Gzip Komprimierung"))
		{
		    gzip = (tmpStr.contains("checked") ? "ON" : "OFF");
		}

		if (tmpStr.contains("maxcapdown"))
		{
		    // The +7 skips the seven characters of value=" so that, for example, ...value="100">
		    // KB/s: yields "100".
		    maxcapdown = Integer.parseInt(tmpStr.substring(tmpStr
			    .indexOf("value") + 7, tmpStr.indexOf("\"> KB/s:")));
		}

		if (tmpStr.contains("maxcapup"))
		{
		    maxcapup = Integer.parseInt(tmpStr.substring(tmpStr
			    .indexOf("value") + 7, tmpStr.indexOf("\"> KB/s:")));
		}

		if (tmpStr.contains("maxdown"))
		{
		    maxdown = Integer.parseInt(tmpStr.substring(tmpStr
			    .indexOf("value") + 7, tmpStr.indexOf("\"> KB/s:")));
		}

		if (tmpStr.contains("maxup"))
		{
		    maxup = Integer.parseInt(tmpStr.substring(tmpStr
			    .indexOf("value") + 7, tmpStr.indexOf("\"> KB/s:")));
						
		}

		if (tmpStr.contains("maxsources"))
		{
		    maxsources = Integer.parseInt(tmpStr.substring(tmpStr
			    .indexOf("value") + 7, tmpStr.indexOf("\"></td>")));
		}

		// The trailing " size" keeps this test from also matching the maxconnectionsperfive line.
		if (tmpStr.contains("maxconnections size"))
		{
		    maxconnections = Integer.parseInt(tmpStr.substring(tmpStr
			    .indexOf("value") + 7, tmpStr.indexOf("\"></td>")));
		}

		if (tmpStr.contains("maxconnectionsperfive"))
		{
		    maxconnectionsperfive = Integer.parseInt(tmpStr
			    .substring(tmpStr.indexOf("value") + 7, tmpStr
				    .indexOf("\"></td>")));
		}
	    }

	    // Release happens only after the whole body was parsed.
	    releaseSb(Thread.currentThread().getId());
	}
	catch (StringBufferNotFoundExeption e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * fuellt GUI-Felder
     */
    private synchronized void fillForm()
    {
	// Must run after paintMe has created the text fields; it is called just before the dialog is
	// shown.
	gzipCheck.setSelected("ON".equals(gzip));
	dlBWText.setText(String.valueOf(maxcapdown));
	ulBWText.setText(String.valueOf(maxcapup));
	dlLimText.setText(String.valueOf(maxdown));
	ulLimText.setText(String.valueOf(maxup));
	maxSrcText.setText(String.valueOf(maxsources));
	maxConnText.setText(String.valueOf(maxconnections));
	maxConnPer5Text.setText(String.valueOf(maxconnectionsperfive));
    }

    /**
     * paintet das gui
     */
    public void paintMe()
    {
	// The whole dialog is built and shown inside the instance initializer of an anonymous JDialog,
	// so the call returns only after the modal dialog is hidden.
	new JDialog()
	{
	    private static final long serialVersionUID = 1L;

	    {
		// Fenstereigenschaften
		setTitle("eMule-Optionen");
		setModal(true);
		setAlwaysOnTop(true);

		int width = 420;
		int height = 370;

		setSize(width, height);
		setResizable(false);

		Point pt = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getCenterPoint();

		// Centers the window: with a screen center of (960, 540) the top left corner is (750,
		// 355).
		setLocation((int) pt.getX() - (width / 2),
			(int) pt.getY() - (height / 2));

		setLayout(new BorderLayout());

		// Block für Webserver
		JPanel webServer = new JPanel();
		webServer.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createLineBorder(
				new Color(150, 150, 150)), "Webserver"));
		webServer.setPreferredSize(new Dimension(width - 4, 70));
		webServer.setLayout(new BorderLayout());
		add(webServer, BorderLayout.NORTH);

		JLabel gzipLab = new JLabel(
			"Spart Bandbreite bei der Datenübertragung");

		webServer.add(gzipCheck, BorderLayout.NORTH);
		webServer.add(gzipLab, BorderLayout.WEST);

		// Block für eMule-Optionen
		JPanel eselOpt = new JPanel();
		eselOpt.setBorder(BorderFactory.createTitledBorder(BorderFactory
			.createLineBorder(new Color(150, 150, 150)),
			"eMule-Optionen"));
		eselOpt.setPreferredSize(new Dimension(width - 4, 240));
		eselOpt.setLayout(new FlowLayout(FlowLayout.LEFT));
		add(eselOpt, BorderLayout.CENTER);

		// Subblock Bandbreiten
		JPanel optBW = new JPanel();
		optBW.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createLineBorder(new Color(150, 150,
				150)), "Bandbreiten"));
		optBW.setPreferredSize(new Dimension(400, 55));
		// The same layout object is shared by the bandwidth and limits panels and ends up
		// left-aligned.
		FlowLayout fl = new FlowLayout(FlowLayout.CENTER);
		fl.setAlignment(FlowLayout.LEFT);
		optBW.setLayout(fl);
		eselOpt.add(optBW);

		JLabel dlBWLab1 = new JLabel("Download:");
		JLabel dlBWLab2 = new JLabel("kB/s");
		dlBWText = new JTextField();
		dlBWText.setPreferredSize(new Dimension(35, 20));
		JLabel sep1 = new JLabel("   ");
		JLabel ulBWLab1 = new JLabel("Upload:");
		JLabel ulBWLab2 = new JLabel("kB/s");
		ulBWText = new JTextField();
		ulBWText.setPreferredSize(new Dimension(35, 20));

		optBW.add(dlBWLab1);
		optBW.add(dlBWText);
		optBW.add(dlBWLab2);
		optBW.add(sep1);
		optBW.add(ulBWLab1);
		optBW.add(ulBWText);
		optBW.add(ulBWLab2);

		// Subblock Limits
		JPanel optLim = new JPanel();
		optLim.setBorder(BorderFactory.createTitledBorder(BorderFactory
			.createLineBorder(new Color(150, 150, 150)), "Limits"));
		optLim.setPreferredSize(new Dimension(400, 55));
		optLim.setLayout(fl);
		eselOpt.add(optLim);

		JLabel dlLimLab1 = new JLabel("Download:");
		JLabel dlLimLab2 = new JLabel("kB/s");
		dlLimText = new JTextField();
		dlLimText.setPreferredSize(new Dimension(35, 20));
		JLabel sep2 = new JLabel("   ");
		JLabel ulLimLab1 = new JLabel("Upload:");
		JLabel ulLimLab2 = new JLabel("kB/s");
		ulLimText = new JTextField();
		ulLimText.setPreferredSize(new Dimension(35, 20));

		optLim.add(dlLimLab1);
		optLim.add(dlLimText);
		optLim.add(dlLimLab2);
		optLim.add(sep2);
		optLim.add(ulLimLab1);
		optLim.add(ulLimText);
		optLim.add(ulLimLab2);

		// Subblock Verbindungslimits
		JPanel optConn = new JPanel();
		optConn.setBorder(BorderFactory.createTitledBorder(BorderFactory
			.createLineBorder(new Color(150, 150, 150)),
			"Verbindungs-Limits"));
		optConn.setPreferredSize(new Dimension(400, 90));
		// Three rows of label and field pairs.
		optConn.setLayout(new GridLayout(3, 2));
		eselOpt.add(optConn);

		JLabel maxSrcLab = new JLabel("Max. Quellen je Datei:");
		JLabel maxConnLab = new JLabel("Max. Verbindungen:");
		JLabel maxConnPer5Lab = new JLabel(
			"Max. neue Verbindungen pro 5s:");
		maxSrcText = new JTextField();
		maxSrcText.setPreferredSize(new Dimension(35, 20));
		maxConnText = new JTextField();
		maxConnText.setPreferredSize(new Dimension(35, 20));
		maxConnPer5Text = new JTextField();
		maxConnPer5Text.setPreferredSize(new Dimension(35, 20));

		optConn.add(maxSrcLab);
		optConn.add(maxSrcText);
		optConn.add(maxConnLab);
		optConn.add(maxConnText);
		optConn.add(maxConnPer5Lab);
		optConn.add(maxConnPer5Text);

		// Buttons
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BorderLayout());

		JButton btJa = new JButton("OK");
		// Each button takes about half the dialog width, 420 / 2 - 3 = 207 pixels.
		btJa.setPreferredSize(new Dimension(width / 2 - 3, 25));
		btJa.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			try
			{
			    // Any field that is not an integer throws NumberFormatException and shows the hint
			    // dialog; negative values show it as well, and the options dialog stays open in
			    // both cases.
			    gzip = (gzipCheck.isSelected()) ? "ON" : "OFF";
			    maxcapdown = Integer.parseInt(dlBWText.getText());
			    maxcapup = Integer.parseInt(ulBWText.getText());
			    maxdown = Integer.parseInt(dlLimText.getText());
			    maxup = Integer.parseInt(ulLimText.getText());
			    maxsources = Integer.parseInt(maxSrcText.getText());
			    maxconnections = Integer
				    .parseInt(maxConnText.getText());
			    maxconnectionsperfive = Integer
				    .parseInt(maxConnPer5Text.getText());

			    if (maxcapdown >= 0 && maxcapup >= 0
				    && maxdown >= 0 && maxup >= 0
				    && maxsources >= 0 && maxconnections >= 0
				    && maxconnectionsperfive >= 0)
			    {
				setVisible(false);

				// Und die Werte setzen
				read = false;
				vis = false;

				// The new thread waits in run until the thread that opened this dialog leaves run,
				// then sends the values with read and vis both false.
				Thread t = new Thread(optInstance);
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
			    }
			    else
				wrongInputDiolog();
			}
			catch (NumberFormatException ex)
			{
			    wrongInputDiolog();
			}
		    }
		});

		JButton btNein = new JButton("Abbrechen");
		btNein.setPreferredSize(new Dimension(width / 2 - 3, 25));
		btNein.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			// Cancel only hides the dialog; the entered values are not stored and no request is
			// sent.
			setVisible(false);
		    }
		});

		btnPanel.add(btJa, BorderLayout.WEST);
		btnPanel.add(btNein, BorderLayout.EAST);

		add(btnPanel, BorderLayout.SOUTH);

		fillForm();

		setVisible(true);
	    }
	};
    }

    /**
     * 
     * Hinweis-Dialog zur falschen Eingabe
     * 
     */
    public void wrongInputDiolog()
    {
	// Modal hint dialog of 270 by 140 pixels, centered by subtracting half of each size; the OK
	// handler that opened it blocks until it is closed.
	new JDialog()
	{
	    private static final long serialVersionUID = 1L;

	    {
		setModal(true);
		setAlwaysOnTop(true);
		setSize(270, 140);
		setResizable(false);

		Point p = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getCenterPoint();

		setLocation((int) p.getX() - 135, (int) p.getY() - 70);

		setTitle("Falsche Eingabe");
		setLayout(new BorderLayout());

		JLabel msg = new JLabel(
			"<html><div align=\"center\">"
				+ "Alle eingegebenen Zahlen<br>"
				+ "müssen positive ganze Zahlen (Integer) sein!"
				+ "</div></html>");
		msg.setHorizontalAlignment(SwingConstants.CENTER);
		add(msg, BorderLayout.CENTER);

		JButton btOK = new JButton("OK");
		btOK.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			setVisible(false);
		    }
		});

		add(btOK, BorderLayout.SOUTH);

		setVisible(true);
	    }
	};
    }

    /**
     * Return the values last parsed, entered or passed to the constructor, shared across all
     * instances.
     */
    public static int getMaxcapup()
    {
	return maxcapup;
    }

    public static int getMaxup()
    {
	return maxup;
    }

    public static int getMaxdown()
    {
	return maxdown;
    }

    /**
     * Nothing is reset for this class.
     */
    @Override
    protected void reset()
    {
    }
}
