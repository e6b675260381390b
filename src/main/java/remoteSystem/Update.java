/*
 * Checks for a newer release by reading a version file over HTTP, gzip-compressed or plain, and
 * comparing its first line with the built-in version string. If that line is greater, it offers to
 * open the address on the second line through Windows' URL handler. The auto flag, set through
 * setAuto, suppresses the no-update and failure dialogs for one run, and both the success and
 * failure paths reset it. All dialogs are modal and built inline.
 */
package remoteSystem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

//$$$$$$$$$$$$
//$  Update  $
//$$$$$$$$$$$$


public class Update implements Runnable{
	
	private static String version = "v0.2c";
	private static boolean auto = false;
	
	public void run() {
		
		System.out.println("Update-Suche...");
		boolean isgzip = true;
		InputStream gzip = null;
		// Tries gzip first; if that throws, the same answer is read again as plain text. The
		// connection is closed however the search ends, and a failure goes to the catch below.
		try (InputStream answer = new BufferedInputStream(
				new URL("http://www.update-host.example/extern/eselremote/eselremote.ver").openStream())) {
			// Marks the start so reset can rewind after the GZIP header check has consumed bytes.
			// An empty answer also takes the plain path and then fails below as an empty version
			// file.
			answer.mark(16);
			try {
				gzip = new GZIPInputStream(answer);
			} catch (IOException e) {
				isgzip = false;
				answer.reset();
			}
			BufferedReader in;
			if (isgzip) {
				Reader gzipReader = new InputStreamReader(gzip);
				in = new BufferedReader(gzipReader);
			}
			else {
				Reader is = new InputStreamReader(answer);
				in = new BufferedReader(is);
			}
			String newVer = in.readLine();
			if (newVer == null)
				throw new IOException("leere Versionsdatei");
			// A character-by-character string comparison: against "v0.3", '2' is smaller than '3',
			// so the result is negative and an update is offered.
			if (version.compareTo(newVer) < 0) {
				// May be null if the file has only one line; isWebUrl then refuses it.
				String dlUrl = in.readLine();
				askUpdate(dlUrl);
			} else {
				System.out.println("   kein Update vorhanden");
				if (!auto)
					noUpdate(false);
			}
			in.close();
			// Cleared after every run, so setAuto(true) silences only the next search.
			auto = false;
		} catch (IOException e) {
			System.out.println("Fehler beim Verbinden: " + e);
			if (!auto)
				noUpdate(true);
			auto = false;
		}
	}
	
	
	public static synchronized void setAuto(boolean enabled) {
		auto = enabled;
	}
	
	public static String getVersion() {
		return version;
	}
	
	
	private void askUpdate(final String dlUrl) {
		new JDialog() {
			private static final long serialVersionUID=1L; {
			setModal(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setAlwaysOnTop(true);
			setSize(360, 120);
			setResizable(false);
			Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			setLocation((int) center.getX()-180, (int) center.getY()-60);
			setTitle("Update");
			setLayout(new BorderLayout());
			JLabel msg = new JLabel("<html><div align=\"center\">Es ist ein Update verfügbar!<br>Wollen " +
										"sie zur Download-Seite von EselRemote gelangen?</div></html>");
			
			msg.setHorizontalAlignment(SwingConstants.CENTER);
			
			JPanel btnPanel = new JPanel();
			btnPanel.setLayout(new BorderLayout());
			
			JButton btJa = new JButton("Ja");
			btJa.setPreferredSize(new Dimension(176, 25));
			btJa.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent arg0) {
					// Only http or https addresses with a host are handed on; anything else is
					// printed and the dialog closes.
					if (isWebUrl(dlUrl)) {
						try {
							// Asks Windows' url.dll to open the address with its registered
							// handler. ProcessBuilder passes the address as one argument, without
							// a shell.
							String[] command = {"rundll32", "url.dll,FileProtocolHandler", dlUrl};
							new ProcessBuilder(command).start();
						} catch (IOException e) {
							System.out.println("Fehler beim starten des Prozesses: " + e);
						}
					} else {
						System.out.println("Ungültige Download-Adresse: " + dlUrl);
					}
					dispose();
				}
			});
			
			JButton btNein = new JButton("Nein");
			btNein.setPreferredSize(new Dimension(176, 25));
			btNein.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent arg0) {
					dispose();
				}
			});
			
			btnPanel.add(btJa, BorderLayout.WEST);
			btnPanel.add(btNein, BorderLayout.EAST);
			
			add(msg, BorderLayout.CENTER);
			add(btnPanel, BorderLayout.SOUTH);
			setVisible(true);
		}
		};
		
	}
	
	
	/**
	 * An https or http address with a host gives true. An address with another scheme, one without
	 * a host, null, or text that is not a URI gives false.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null)
			return false;
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			return uri.getHost() != null
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
		} catch (URISyntaxException e) {
			return false;
		}
	}
	
	
	/**
	 * The error flag selects the failure text instead of the no-update text.
	 */
	private void noUpdate(final boolean error) {
		new JDialog() {
			private static final long serialVersionUID=1L; {
			setModal(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setAlwaysOnTop(true);
			setSize(360, 120);
			setResizable(false);
			Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			setLocation((int) center.getX()-180, (int) center.getY()-60);
			setTitle("Update");
			setLayout(new BorderLayout());
			JLabel msg = new JLabel("<html><div align=\"center\">Es ist kein Update verfügbar.</div></html>");
			if (error)
				msg.setText("<html><div align=\"center\">Die Update-Suche ist fehlgeschlagen!<br>Versuchen Sie es später...</div></html>");
			msg.setHorizontalAlignment(SwingConstants.CENTER);
			JButton btJa = new JButton("OK");
			btJa.setPreferredSize(new Dimension(360, 25));
			btJa.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent arg0) {
					dispose();
				}
			});
			
			add(msg, BorderLayout.CENTER);
			add(btJa, BorderLayout.SOUTH);
			setVisible(true);
		}
		};
	}
}
