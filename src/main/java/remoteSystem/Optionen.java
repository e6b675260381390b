/*
 * Edits the connection settings (host, port, password and refresh interval) in a modal dialog
 * whose single instance getOpt creates on first use. The fields are static, so getHost, getPort,
 * getPass and getAkt read the text fields even while the dialog is hidden. getKeys fills them from
 * Preferences. OK validates the input, hides the dialog and calls setKeys, which stores the values
 * and passes them through initMule to EselNet, reconnecting through Gui if a connection was open.
 */
package remoteSystem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//$$$$$$$$$$$$$$$$$$$$$$
//$ Verbindungs-Optionen $
//$$$$$$$$$$$$$$$$$$$$$$


public class Optionen extends JDialog {

	
	private static final long	serialVersionUID	= 1L;
	private static Optionen  opt;
	private static JLabel	 lblHost   = new JLabel("eMule-WebServer:");
	private static JLabel	 lblPort   = new JLabel("WebServer-Port:");
	private static JLabel	 lblPass   = new JLabel("Passwort:");
	private static JLabel	 lblAkt    = new JLabel("Aktuallisierungs-Intervall in s (0 = ohne):");
	private static JTextField txHost   = new JTextField();
	private static JTextField txPort   = new JTextField();
	private static JPasswordField txPass   = new JPasswordField();
	private static JTextField txAkt    = new JTextField();
	private static JButton	 ok 	   = new JButton("OK");
	private static JButton	 cancel    = new JButton("Abbrechen");
	private static Preferences prefs = Preferences.userRoot().node("/EselRemote/Connection");
	
	
	/**
	 * Assigns opt first, since the listeners and getOpt use it. The final setVisible on this modal
	 * dialog blocks until OK or cancel hides it, so construction ends only then.
	 */
	private Optionen() {
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++
		//+   ***   NIE direkt erzeugen ***                  +
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++
		opt = this;
		
		Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// Offsets of half the 500×157 size center the dialog.
		setLocation((int) center.getX()-250, (int) center.getY()-79);
		opt.setTitle("Verbindungs-Einstellungen");
		opt.setSize(new Dimension(500, 157));
		opt.setModal(true);
		opt.setAlwaysOnTop(true);
		opt.setResizable(false);
		
		// Five rows of two cells, filled in add order: each label beside its field, OK beside
		// cancel.
		GridLayout grid = new GridLayout(5, 2);
		opt.setLayout(grid);
		
		ok.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					int port = Integer.parseInt(txPort.getText());
					int aktInt = Integer.parseInt(txAkt.getText());
					// Accepts a port of at least 1 and an interval of 0 (no refresh) or 11 to 89,
					// so 60 passes while 10 and 90 are refused. Text that is not a whole number
					// throws and also opens the error dialog.
					if (port < 1 || (aktInt != 0 && (aktInt <= 10 || aktInt >= 90)))
						wrongInputDiolog();
					else {
						// The dialog is hidden first; setKeys then stores the values and may
						// reconnect.
						opt.setVisible(false);
						setKeys();
					}
				} catch (NumberFormatException nfe) {
					wrongInputDiolog();
				}
			}
		});
		
		cancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				opt.setVisible(false);
			}
		});
		
		opt.add(lblHost);
		opt.add(txHost);
		opt.add(lblPort);
		opt.add(txPort);
		opt.add(lblPass);
		opt.add(txPass);
		opt.add(lblAkt);
		opt.add(txAkt);
		opt.add(ok);
		opt.add(cancel);
		getKeys();
		opt.setVisible(true);
	}
	


	public void wrongInputDiolog() {
		// An anonymous dialog built in its instance initializer; being modal, it returns only
		// after OK or closing disposes it.
		new JDialog() {
			private static final long serialVersionUID=1L; {
			setModal(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setAlwaysOnTop(true);
			setSize(270, 140);
			setResizable(false);
			Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			setLocation((int) center.getX()-135, (int) center.getY()-70);
			setTitle("Falsche Eingabe");
			setLayout(new BorderLayout());
			JLabel msg = new JLabel("<html><div align=\"center\">Der Port und das Aktuallisierungs-Intervall<br>" +
			    			"müssen positive ganze Zahlen (Integer) sein!<br>(10 &lt; Aktuallisierungs-Intervall &lt; 90)</div></html>");
			msg.setHorizontalAlignment(SwingConstants.CENTER);
			JButton btOK = new JButton("OK");
			btOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					dispose();
				}
			});
			add(msg, BorderLayout.CENTER);
			add(btOK, BorderLayout.SOUTH);
			setVisible(true);
		}
		};
	}


	/**
	 * The first call builds and shows the dialog. Later calls reload the stored values, dropping
	 * unsaved edits, and show it again. Either way the call returns once the modal dialog is
	 * hidden.
	 */
	public static synchronized Optionen getOpt() {
		
		if (opt == null)
			new Optionen();
		else {
			getKeys();
			opt.setVisible(true);
		}
		return opt;
	}
	
	
		//+++++++++++++++++++++++++++++++
		//+ Auslesen der Registry-Keys +
		//++++++++++++++++++++++++++++++
	private static synchronized void getKeys() {

		System.out.println("Auslesen der Registry-Schlüssel...");
		txHost.setText(prefs.get("host", ""));
		// Defaults are port 4711 and interval 60. The interval is stored with putInt but read with
		// get, which works because Preferences keeps values as strings.
		txPort.setText(String.valueOf(prefs.getInt("port", 4711)));
		txPass.setText(prefs.get("pass", ""));
		txAkt.setText(prefs.get("aktint", "60"));
	}
	
	
		//++++++++++++++++++++++++++++++++
		//+ Schreiben der Registry-Keys +
		//+++++++++++++++++++++++++++++++
	private static synchronized void setKeys() {
		
		System.out.println("Speichern der Werte in die Registry...");
		prefs.put("host", txHost.getText());
		prefs.putInt("port", Integer.parseInt(txPort.getText()));
		prefs.put("pass", new String(txPass.getPassword()));
		prefs.putInt("aktint", Integer.parseInt(txAkt.getText()));
		initMule();
	}
	
	
		//++++++++++++++++++++++++++++++++++++++++++++++++++
		//+    Uebertraegt Daten an EselNet              +
		//++++++++++++++++++++++++++++++++++++++++++++++++++
	public static synchronized void initMule() {
		
		// Reloads the fields first, so the stored values are passed on even if the dialog was
		// never opened.
		getKeys();
		// Read before disconnecting, so only a connection that was open is restored afterwards.
		boolean connected = EselNet.connected;
		if (connected)
			Gui.manDisconnect();
		EselNet.setMule(getHost(), getPort(), getPass());
		if (connected)
			Gui.manConnect(true);
	}

	
	public static String getHost() {
		return txHost.getText();
	}
	
	/**
	 * Throws NumberFormatException if the field does not hold a whole number, as when getKeys has
	 * not yet filled it.
	 */
	public static int getPort() {
		return Integer.parseInt(txPort.getText());
	}
	
	public static String getPass() {
		return new String(txPass.getPassword());
	}
	
	public static int getAkt() {
		return Integer.parseInt(txAkt.getText());
	}
	
}
