/*
 * Builds and runs the single main window of the remote client. It is a maximized frame with a
 * status panel on top, one tab per network module, a menu bar whose options persist in user
 * Preferences, and a system tray icon with its own popup menu. The one instance is created while
 * the class initializes, and its constructor starts auto-connect and update checks according to
 * the saved options. Other classes then drive the window through the static synchronized methods:
 * globalConnect starts the refresh timer and enables server-only items, and globalDisconnect stops
 * the timer and resets the modules. Each module refresh runs the selected tab's module on a new
 * low-priority thread.
 */
package remoteSystem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

/**
 * All state is static and shared through the synchronized static methods. The constructor runs
 * from the initializer of singleton, so static fields initialized above that declaration are
 * already set when it runs, and fields with no initializer keep whatever the constructor assigns.
 */
public class Gui extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Slot i holds the module shown in tab i. The constructor puts Transfer in slot 0 and Graphs
	 * in slot 1, and updateModules casts slot 0 to Transfer on that basis.
	 */
	private static EselNet[] eselModules = new EselNet[2];
	private static JTabbedPane tabs = new JTabbedPane();
	private static EselMainVis emv;
	private static Ed2k ed2k;
	// ONLY ONE INSTANCE!
	private static final Gui singleton = new Gui();
	private Container cp;
	private static Timer timer;
	/**
	 * Holds the last extended state that was not minimized, so restoring from the tray returns to
	 * normal or maximized. It is written only in the non-minimized branch of the window listener,
	 * so it never holds a minimized state.
	 */
	private static int lastState = Frame.MAXIMIZED_BOTH;
	private static TrayIcon ti;
	/**
	 * The grey icon is shown while disconnected and the colored one while connected; globalConnect
	 * and globalDisconnect swap them.
	 */
	private static ImageIcon ia_grey, ia_colored;
	private static SystemTray st;
	/**
	 * tray_on, tray_off and tray_whenmin act as one three-way choice, kept exclusive by their
	 * listeners in createMenuBar.
	 */
	private static JCheckBoxMenuItem tray_on, tray_off, tray_whenmin,
	tray_disposewit, opt_Sound, opt_AutoConn, opt_UpdateOnStart, opt_miniGraphs;
	private static JMenuItem help_Update, stUpload, opt_Opt;
	private static JMenu opt_Admin;
	private static JCheckBoxMenuItem stMiniGraphs;
	/**
	 * Declared after singleton, so this initializer runs only after the constructor has returned.
	 * Code executed during construction must not use miniGraphs directly.
	 */
	private static MiniGraphs miniGraphs = new MiniGraphs();

	// CONSTRUCTOR
	private Gui() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocation(0, 0);
		// Starts at the usable screen area, which excludes taskbar insets. pack and the later
		// maximize replace this size.
		Rectangle screenSize = 
			GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		setSize(screenSize.width, screenSize.height);
		setTitle("EselRemote " + Update.getVersion());
		setIconImage((new ImageIcon(getClass().getResource("h_server.gif"))).getImage());
		// if window gets minimized
		addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent event) {
				int tmpState = getExtendedState();
				if (ti != null) {
					// Minimized either from the normal state or from the maximized state.
					if (tmpState == Frame.ICONIFIED || tmpState == (Frame.ICONIFIED | Frame.MAXIMIZED_BOTH)) {
						// In "when minimized" mode the icon appears only while minimized. In "on"
						// mode the icon is already in the tray, so only hiding the frame is
						// decided here.
						if (tray_whenmin.getState()) {
							st.addTrayIcon(ti);
							if (tray_disposewit.getState()) {
								setVisible(false);
							}
						} else if (tray_on.getState() && tray_disposewit.getState()) {
							setVisible(false);
						}
					} else {
						if (tray_whenmin.getState()) {
							// Skips removal for a plain switch between normal and maximized, which
							// never came from the tray. Example: lastState NORMAL to
							// MAXIMIZED_BOTH makes the first clause false, so the icon stays.
							// MAXIMIZED_BOTH to MAXIMIZED_BOTH (restored after minimizing) makes
							// both clauses true, so the icon is removed.
							if ((lastState != Frame.NORMAL || tmpState != Frame.MAXIMIZED_BOTH) &&
									(lastState != Frame.MAXIMIZED_BOTH || tmpState != Frame.NORMAL)) {
								st.removeTrayIcon(ti);
							}
						}
						// remember the last non-minimized state for restoring
						lastState = tmpState;
					}
				}
			}
		});
		cp = getContentPane();
		cp.setLayout(new BorderLayout());
		// Preferred size that pack uses; the resize listener below overrides it once the content
		// pane has a real size.
		tabs.setPreferredSize(new Dimension(1274, 845));
		// Must run before anything below. It creates tray_on, opt_AutoConn, opt_UpdateOnStart and
		// the other items that the rest of the constructor and the window listener read.
		setJMenuBar(createMenuBar());
		emv = new EselMainVis();
		cp.add(emv, BorderLayout.NORTH);
		cp.add(tabs, BorderLayout.CENTER);
		// TABS:
		// TRANSFER
		eselModules[0] = new Transfer();
		tabs.addTab("Transfer", new ImageIcon(getClass().getResource("h_transfer.gif")), eselModules[0]);
		// GRAPHS
		eselModules[1] = new Graphs(false);
		tabs.addTab("Graphen", new ImageIcon(getClass().getResource("h_graph.gif")), eselModules[1]);
		// if currently used tab is switched
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				// Each tab switch starts a fresh thread that runs the newly selected module once.
				// Earlier runs are not stopped.
				Thread t = new Thread(eselModules[tabs.getSelectedIndex()]);
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
			}
		});
		// create TRAYICON
		st = SystemTray.getDefaultSystemTray();
		ia_grey = new ImageIcon(getClass().getResource("h_server_grey.gif"));
		ia_colored = new ImageIcon(getClass().getResource("h_server.gif"));
		// Starts grey with the window title as caption; globalConnect later colors it and adds the
		// host to the caption.
		ti = new TrayIcon(ia_grey, this.getTitle());
		JPopupMenu sysMenu = new JPopupMenu();
		JMenuItem stRe = new JMenuItem("Wiederherstellen");
		stRe.setIcon(new ImageIcon(getClass().getResource("h_server.gif")));
		stRe.setFont(new Font("Verdana",Font.BOLD,10));
		stRe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Shows the frame again and restores the state saved before minimizing.
				setVisible(true);
				setExtendedState(lastState);
			}
		});
		sysMenu.add(stRe);
		// Stays disabled until globalConnect. Each click constructs a new TrayUploadThrottle.
		stUpload = new JMenuItem("Upload-Limit");
		stUpload.setEnabled(false);
		stUpload.setIcon(new ImageIcon(getClass().getResource("arrow_up.gif")));
		stUpload.setFont(new Font("Verdana",Font.PLAIN,10));
		stUpload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new TrayUploadThrottle();
			}
		});
		sysMenu.add(stUpload);
		stMiniGraphs = new JCheckBoxMenuItem("Mini-Graphen");
		stMiniGraphs.setIcon(new ImageIcon(getClass().getResource("h_graph.gif")));
		stMiniGraphs.setFont(new Font("Verdana",Font.PLAIN,10));
		stMiniGraphs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Mirrors opt_miniGraphs in the Options menu; setMGChekBoxes keeps both checkboxes
				// in step.
				miniGraphs.setVisible(stMiniGraphs.isSelected());
			}
		});
		sysMenu.add(stMiniGraphs);
		JMenuItem stClose = new JMenuItem("Beenden");
		stClose.setIcon(new ImageIcon(getClass().getResource("l_close.gif")));
		stClose.setFont(new Font("Verdana",Font.PLAIN,10));
		stClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.exit(0);
			}
		});
		sysMenu.add(stClose);
		ti.setPopupMenu(sysMenu);
		ti.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only the "PressAction" command restores and raises the window; other tray
				// actions are ignored.
				if (ae.getActionCommand().equals("PressAction")) {
					setVisible(true);
					setExtendedState(lastState);
					toFront();
				}
			}
		});
		// add TRAYICON if set
		if (tray_on.getState()) {
			st.addTrayIcon(ti);
		}
		pack();
		// Maximizing after pack leaves lastState's initial MAXIMIZED_BOTH consistent with what the
		// user first sees.
		setExtendedState(Frame.MAXIMIZED_BOTH);
		setVisible(true);
		ed2k = new Ed2k();
		ed2k.getSize();
		Optionen.initMule();
		// The saved auto-connect option starts a Connect on its own low-priority thread, so the
		// window is already visible while connecting.
		if (opt_AutoConn.getState()) {
			Thread t1 = new Thread(new Connect(true));
			t1.setPriority(Thread.MIN_PRIORITY);
			t1.start();
		}
		if (opt_UpdateOnStart.getState()) {
			// Marks the update check as automatic before starting it on a separate thread.
			Update.setAuto(true);
			new Thread(new Update()).start();
		}
		cp.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent event) {}
			public void componentMoved(ComponentEvent event) {}
			public void componentShown(ComponentEvent event) {}
			// Reserves the top 70 pixels for the status panel and gives the rest to the tabs.
			// Example: a 1280x900 content pane places the tabs at y=70 with a size of 1280x830.
			public void componentResized(ComponentEvent event) {
				int w = cp.getWidth();
				int h = cp.getHeight()-70;
				tabs.setPreferredSize(new Dimension(w, h));
				tabs.setLocation(0, 70);
				tabs.setSize(w, h);
			}
		});
	}

	public static void main(String[] args) {
		// Calling getGui forces class initialization, which builds and shows the window; nothing
		// else is needed here.
		getGui();
	}

	public static synchronized TrayIcon getTrayIcon() {
		return ti;
	}

	public static synchronized Gui getGui() {
		return singleton;
	}

	public static synchronized void manConnect(boolean auto) {
		// Same low-priority Connect thread as the auto-connect at startup, but the caller chooses
		// the flag.
		Thread t1 = new Thread(new Connect(auto));
		t1.setPriority(Thread.MIN_PRIORITY);
		t1.start();
	}

	public static synchronized void globalConnect() {
		// The refresh interval is given in seconds, and zero means no timer. Example: a value of 5
		// gives a 5000 ms delay and logs "5s". Each tick refreshes the selected tab's module and,
		// if visible, the mini graphs.
		if (Optionen.getAkt() != 0) {
			timer = new Timer(Optionen.getAkt() * 1000, new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					Thread t = new Thread(eselModules[tabs.getSelectedIndex()]);
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
					if (miniGraphs.isVisible()) {
						MiniGraphs.aktualize();
					}
				}
			});
			timer.start();
			System.out.println("Starte Timer mit Intervall: " +	timer.getDelay() / 1000 + "s");
		}
		// Server-only items become usable here; opt_Admin is left for setAdmin to enable.
		ti.setIcon(ia_colored);
		stUpload.setEnabled(true);
		opt_Opt.setEnabled(true);
		// refresh at once:
		Thread t2 = new Thread(eselModules[tabs.getSelectedIndex()]);
		t2.setPriority(Thread.MIN_PRIORITY);
		t2.start();
		if (miniGraphs.isVisible()) {
			MiniGraphs.aktualize();
		}
		// Adds the connected host to both the window title and the tray caption; globalDisconnect
		// removes it again.
		singleton.setTitle("EselRemote " + Update.getVersion() + " @ " + EselNet.getHost());
		ti.setCaption(singleton.getTitle());
		// Starts an EselOpt run with flags (true,false) on a low-priority thread. The menu item
		// for eMule options uses (true,true).
		Thread t = new Thread(new EselOpt(true,false));
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public static synchronized void globalDisconnect() {
		if (timer != null) {
			timer.stop();
		}
		// Reverses globalConnect: grey icon, server-only items disabled, and the plain title
		// restored.
		ti.setIcon(ia_grey);
		stUpload.setEnabled(false);
		opt_Opt.setEnabled(false);
		opt_Admin.setEnabled(false);
		singleton.setTitle("EselRemote " + Update.getVersion());
		ti.setCaption(singleton.getTitle());
		// reset all
		for (int i = 0; i < eselModules.length; i++) {
			// reset() runs on every module in slot order, then on miniGraphs.
			System.out.println("   Setze " + eselModules[i].getClass().getSimpleName() + " zurück");
			eselModules[i].reset();
		}
		System.out.println("   Setze " + miniGraphs.getClass().getSimpleName() + " zurück");
		miniGraphs.reset();
	}
	
	/**
	 * Disconnects the current ESM EselNet (Transfer, Graphs) 
	 */
	public static synchronized void manDisconnect() {
		// Only the selected tab's module is told to disconnect, with argument 0.
		eselModules[tabs.getSelectedIndex()].disconnectModule(0);
	}

	/**
	 * runs the current connected ESM Module
	 */
	public static synchronized void runCurrentModule() {
		// Runs the selected module once on a new low-priority thread, as a timer tick would.
		Thread t = new Thread(eselModules[tabs.getSelectedIndex()]);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * wrapper for updating methods of Table-Models, like in the TableModels,
	 * but because of sync() can be only called from Gui
	 */
	public static synchronized void updateModules() {
		// Transfer
		((Transfer)eselModules[0]).getDlTM().fireTableDataChanged();
		((Transfer)eselModules[0]).setTPSize();
	}	

	/**
	 * wrapper for getState() of the sound checkbox
	 * @return whether sound is enabled
	 */
	public static synchronized boolean isSoundOn() {
		return opt_Sound.getState();
	}	

	/**
	 * wrapper for getState() of the auto-connect checkbox
	 * @return whether auto-connect is enabled
	 */
	public static synchronized boolean isAutoConnOn() {
		return opt_AutoConn.getState();
	}	

	/**
	 * wrapper for getSelectedIndex() of the tabs
	 * @return the module of the selected tab
	 */
	public static synchronized EselNet getSelectedModule() {
		// getSelectedIndex returns -1 only when no tab is selected. With the two tabs added in the
		// constructor, the first tab is selected by default.
		return eselModules[tabs.getSelectedIndex()];
	}	

	/**
	 * Wrapper for synchronized setting of checkboxes for miniGraphs
	 * @param vis aktuale Sichtbarkeit
	 */
	public static synchronized void setMGChekBoxes(boolean vis) {
		// Sets both the tray item and the Options item, so the two views of the same setting never
		// disagree.
		stMiniGraphs.setSelected(vis);
		opt_miniGraphs.setSelected(vis);
	}

	public static synchronized void setAdmin(boolean state) {
		// This is the only place opt_Admin is enabled; globalDisconnect disables it again.
		opt_Admin.setEnabled(state);
	}

	private JMenuBar createMenuBar() {
		// Every option listener below writes its value to this node right away, and the stored
		// values are read back on the next start.
		final Preferences prefs = Preferences.userRoot().node("/EselRemote/Options");
		// DATEI
		JMenu datei = new JMenu("Datei");
		JMenuItem datei_Exit = new JMenuItem("Beenden", new ImageIcon(getClass().getResource("l_close.gif")));
		datei_Exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.exit(0);
			}
		});
		datei.add(datei_Exit);
		// OPTIONEN
		JMenu opt = new JMenu("Optionen");
		JMenu opt_Tray = new JMenu("TrayIcon");
		tray_on = new JCheckBoxMenuItem("An");
		tray_off = new JCheckBoxMenuItem("Aus");
		tray_whenmin = new JCheckBoxMenuItem("... wenn minimiert");
		tray_disposewit = new JCheckBoxMenuItem("Ausblenden, wenn in Tray minimiert");
		opt_Sound = new JCheckBoxMenuItem("Sound");
		opt_AutoConn = new JCheckBoxMenuItem("beim Start automatisch Verbinden");
		opt_UpdateOnStart = new JCheckBoxMenuItem("beim Start nach Update suchen");
		// check loaded prefs for what's enabled
		String trayKey = prefs.get("tray", "whenmin");
		if (trayKey.equals("on")) {
			tray_on.setSelected(true);
		} else if (trayKey.equals("off")) {
			tray_off.setSelected(true);
		} else if (trayKey.equals("whenmin")) {
			tray_whenmin.setSelected(true);
		}
		// Each boolean option defaults to true when nothing is stored.
		tray_disposewit.setSelected(prefs.getBoolean("disposewit", true));
		opt_Sound.setSelected(prefs.getBoolean("sound", true));
		opt_AutoConn.setSelected(prefs.getBoolean("autoconn", true));
		opt_UpdateOnStart.setSelected(prefs.getBoolean("updateonstart", true));
		// prefs are now loaded,...
		JMenuItem opt_Conn = new JMenuItem("Verbindungs-Einstellungen...", new ImageIcon(getClass().getResource("l_con.gif")));
		opt_Conn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Optionen.getOpt();
			}
		});
		opt_Opt = new JMenuItem("eMule-Optionen...", new ImageIcon(getClass().getResource("h_preferences.gif")));
		// Disabled until globalConnect enables it.
		opt_Opt.setEnabled(false);
		// OPT_FRAME
		opt_Opt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Each click starts a new EselOpt run with flags (true,true) on a low-priority
				// thread.
				Thread t = new Thread(new EselOpt(true,true));
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
			}
		});
		opt_Admin = new JMenu("Admin");
		opt_Admin.setIcon(new ImageIcon(getClass().getResource("l_options.gif")));
		// The admin submenu stays disabled until setAdmin(true) is called.
		opt_Admin.setEnabled(false);
		JMenuItem admin_close = new JMenuItem("eMule beenden", new ImageIcon(getClass().getResource("l_close.gif")));
		admin_close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The string passed here picks the confirmation text in askAdmin and is handed to
				// Admin on confirmation.
				askAdmin("close");
			}
		});
		JMenuItem admin_restart = new JMenuItem("Server neustarten", new ImageIcon(getClass().getResource("l_reboot.gif")));
		admin_restart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				askAdmin("reboot");
			}
		});
		JMenuItem admin_shutdown = new JMenuItem("Server herunterfahren", new ImageIcon(getClass().getResource("l_shutdown.gif")));
		admin_shutdown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				askAdmin("shutdown");
			}
		});
		opt_Admin.add(admin_close);
		opt_Admin.add(admin_restart);
		opt_Admin.add(admin_shutdown);
		// TRAYICON
		tray_on.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Clicking a check item toggles it, so the listener clears the other two and
				// reselects this one. Otherwise a second click on the current choice would leave
				// nothing selected.
				tray_off.setSelected(false);
				tray_whenmin.setSelected(false);
				st.addTrayIcon(ti);
				tray_on.setSelected(true);
				prefs.put("tray", "on");
			}
		});
		tray_off.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// tray_on is read before it is cleared, because the icon is present only when "on"
				// was the previous choice.
				if (tray_on.getState()) {
					st.removeTrayIcon(ti);
				}
				tray_on.setSelected(false);
				tray_whenmin.setSelected(false);
				tray_off.setSelected(true);
				prefs.put("tray", "off");
			}
		});
		tray_whenmin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (tray_on.getState()) {
					st.removeTrayIcon(ti);
				}
				tray_on.setSelected(false);
				tray_off.setSelected(false);
				tray_whenmin.setSelected(true);
				prefs.put("tray", "whenmin");
			}
		});
		tray_disposewit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Stores the new checkbox state immediately; the window listener reads the item
				// itself, not the preference.
				prefs.putBoolean("disposewit", tray_disposewit.getState());
			}
		});
		opt_Tray.add(tray_on);
		opt_Tray.add(tray_off);
		opt_Tray.add(tray_whenmin);
		opt_Tray.addSeparator();
		opt_Tray.add(tray_disposewit);
		opt_Sound.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				prefs.putBoolean("sound", opt_Sound.getState());
			}
		});
		opt_AutoConn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				prefs.putBoolean("autoconn", opt_AutoConn.getState());
			}
		});
		opt_UpdateOnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				prefs.putBoolean("updateonstart", opt_UpdateOnStart.getState());
			}
		});
		JMenuItem opt_ed2k = new JMenuItem("ed2k-Links verknüpfen...",new ImageIcon(getClass().getResource("l_ed2klink.gif")));
		opt_ed2k.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ed2kSC();
			}
		});
		opt_miniGraphs = new JCheckBoxMenuItem("Mini-Graphen");
		opt_miniGraphs.setIcon(new ImageIcon(getClass().getResource("h_graph.gif")));
		opt_miniGraphs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Counterpart of the tray's Mini-Graphen item; both set the visibility of the same
				// MiniGraphs window.
				miniGraphs.setVisible(opt_miniGraphs.isSelected());
			}
		});
		opt.add(opt_Conn);
		opt.addSeparator();
		opt.add(opt_Opt);
		opt.add(opt_Admin);
		opt.addSeparator();
		opt.add(opt_Tray);
		opt.add(opt_Sound);
		opt.add(opt_AutoConn);
		opt.add(opt_UpdateOnStart);
		opt.add(opt_miniGraphs);
		opt.addSeparator();
		opt.add(opt_ed2k);
		// ?
		JMenu help = new JMenu("?");
		help_Update = new JMenuItem("Nach Update suchen...",new ImageIcon(getClass().getResource("l_version.gif")));
		help_Update.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Same Update runnable as the startup check, but without setting the automatic
				// flag first.
				Thread t = new Thread(new  Update());
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
			}
		});
		JMenuItem help_About = new JMenuItem("Über...",new ImageIcon(getClass().getResource("l_info.gif")));
		help_About.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new About();
			}
		});
		help.add(help_Update);
		help.add(help_About);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(datei);
		menuBar.add(opt);
		menuBar.add(help);
		return menuBar;
	}

	private void ed2kSC() {
		// The dialog is modal and becomes visible inside its own initializer, so ed2kSC blocks
		// until Ja or Nein hides it.
		new JDialog() {
			private static final long serialVersionUID = 1L;
			{
				setModal(true);
				setAlwaysOnTop(true);
				setSize(new Dimension(400, 120));
				setResizable(false);
				// Centers the 400x120 dialog by subtracting half its size. Example: a screen
				// center of (640,400) puts it at (440,340).
				Point center = 
					GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
				setLocation(
						(int) center.getX() - 200,
						(int) center.getY() - 60
				);
				setTitle("ed2k-Links verknüpfen");
				setLayout(new BorderLayout());
				JLabel msg = new JLabel("<html><div align=\"center\">" +
				"Sollen ed2k-Links mit dem ed2kLinkCatcher verknüpft werden?" +
				"</div></html>");
				msg.setHorizontalAlignment(SwingConstants.CENTER);
				add(msg, BorderLayout.CENTER);
				JPanel btnPanel = new JPanel();
				btnPanel.setLayout(new BorderLayout());
				JButton btJa = new JButton("Ja");
				btJa.setPreferredSize(new Dimension(197, 25));
				btJa.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Registration runs before the dialog hides, so any error dialog appears
						// while this one is still open.
						regEd2k();
						setVisible(false);
					}
				});
				JButton btNein = new JButton("Nein");
				btNein.setPreferredSize(new Dimension(197, 25));
				btNein.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						setVisible(false);
					}
				});
				btnPanel.add(btJa, BorderLayout.WEST);
				btnPanel.add(btNein, BorderLayout.EAST);
				add(btnPanel, BorderLayout.SOUTH);
				setVisible(true);
			}
		};
	}

	private synchronized void regEd2k() {
		try {
			System.out.println("Registriere ed2k-Links");
			// copy the template, filling in the local paths
			File f = new File("rgtmpl.erm");
			File tmpRegFile = new File("ed2kLinkCatcher.reg");
			FileReader fr = new FileReader(f);
			FileWriter fw = new FileWriter(tmpRegFile);
			BufferedReader br = new BufferedReader(fr);
			BufferedWriter bw = new BufferedWriter(fw);
			String tmpLine = br.readLine();
			// Backslashes are doubled because .reg string values escape them. Example:
			// C:\x\ed2k.ico becomes C:\\x\\ed2k.ico.
			String tmpIconLoc = new File("ed2k.ico").getAbsolutePath().replace("\\", "\\\\");
			String tmpLCLoc = new File("ed2kLinkCatcher.jar").getAbsolutePath().replace("\\", "\\\\");
			while (tmpLine != null) {
				// A matching line is replaced entirely, not edited. The command line becomes
				// @="javaw.exe -jar \"<jar path>\" \"%1\"", with the jar path and the link
				// argument each quoted.
				if (tmpLine.contains("@=\"") && tmpLine.contains("ed2k.ico")) {
					tmpLine = "@=\"" + tmpIconLoc + "\"";
				} else if (tmpLine.contains("@=\"javaw.exe -jar") && tmpLine.contains("ed2kLinkCatcher.jar")) {
					// the last two \\\" \\\" are to let cmd.exe handle the \s as " since the jar is expected to be in " 
					tmpLine = "@=\"javaw.exe -jar \\\"" + tmpLCLoc + "\\\" \\\"%1\\\"\"";
				}
				// Every line, changed or not, is written with the platform line separator, so the
				// rest of the template is copied unchanged.
				bw.write(tmpLine);
				bw.newLine();
				tmpLine = br.readLine();
			}
			// Closing the writer flushes the buffer, so regedit reads the complete file.
			bw.close();
			br.close();
			synchronized (tmpRegFile) {
				System.out.println("   Schreibe Registry");
				// file is valid, cause no error occured
				String[] command = {"regedit", "/s", tmpRegFile.getAbsolutePath()};
				ProcessBuilder pb = new ProcessBuilder(command);
				synchronized (pb){
					// the import reads the file, so it is deleted only once regedit has ended
					pb.start().waitFor();
				}
			}
			System.out.println("   Lösche temporäre Datei");
			// The file is deleted only on the success path; an exception skips this step.
			tmpRegFile.delete();
		} catch (FileNotFoundException e) { 
			// A missing template, an I/O error or an interrupted wait all end in the same error
			// dialog.
			regNotWritten();
		} catch (IOException e) { 
			regNotWritten();
		} catch (InterruptedException e) {
			regNotWritten();
		}
	}

	private void regNotWritten() {
		// The log line is printed first; then a modal dialog blocks until OK is pressed.
		System.out.println("In die Registry konnte nicht geschrieben werden!");
		new JDialog() {
			private static final long serialVersionUID = 1L;
			{
				setModal(true);
				setAlwaysOnTop(true);
				setSize(new Dimension(320, 120));
				setResizable(false);
				Point center = 
					GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
				// Same centering as ed2kSC, using half of the 320x120 size. Example: a center of
				// (640,400) gives (480,340).
				setLocation(
						(int) center.getX() - 160,
						(int) center.getY() - 60
				);
				setTitle("Fehler");
				setLayout(new BorderLayout());
				JLabel msg = new JLabel("<html><div align=\"center\">" +
				"In die Registry konnte nicht geschrieben werden!" +
				"</div></html>");
				msg.setHorizontalAlignment(SwingConstants.CENTER);
				add(msg, BorderLayout.CENTER);
				JButton btOK = new JButton("OK");
				btOK.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						setVisible(false);
					}
				});
				add(btOK, BorderLayout.SOUTH);
				setVisible(true);
			}
		};
	}

	/**
	 * Asks the user to confirm one of the three admin actions in a modal dialog, and hands the
	 * same string to Admin only if Ja is pressed.
	 */
	private synchronized void askAdmin(final String state) {
		new JDialog() {
			private static final long serialVersionUID = 1L;
			{
				setModal(true);
				setAlwaysOnTop(true);
				setSize(new Dimension(400, 120));
				setResizable(false);
				Point center = 
					GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
				setLocation(
						(int) center.getX() - 200,
						(int) center.getY() - 60
				);
				setLayout(new BorderLayout());
				JLabel msg = new JLabel();
				// Any string other than "close", "reboot" or "shutdown" leaves both the title and
				// the message empty.
				if (state.equals("close")) {
					setTitle("eMule beenden");
					msg.setText("<html><div align=\"center\">" +
							"Soll eMule wirklich beendet werden?" +
					"</div></html>");
				} else if (state.equals("reboot")) {
					setTitle("Server neustarten");
					msg.setText("<html><div align=\"center\">" +
					"Soll der Server wirklich neugestartet werden?" +
					"</div></html>");
				} else if (state.equals("shutdown")) {
					setTitle("Server herunterfahren");
					msg.setText("<html><div align=\"center\">" +
					"Soll der Server wirklich heruntergefahren werden?" +
					"</div></html>");
				}
				msg.setHorizontalAlignment(SwingConstants.CENTER);
				add(msg, BorderLayout.CENTER);
				JPanel btnPanel = new JPanel();
				btnPanel.setLayout(new BorderLayout());
				JButton btJa = new JButton("Ja");
				btJa.setPreferredSize(new Dimension(197, 25));
				btJa.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Admin is constructed before the dialog hides, with the same action
						// string used to pick the text.
						new Admin(state);
						setVisible(false);
					}
				});
				JButton btNein = new JButton("Nein");
				btNein.setPreferredSize(new Dimension(197, 25));
				btNein.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						setVisible(false);
					}
				});
				btnPanel.add(btJa, BorderLayout.WEST);
				btnPanel.add(btNein, BorderLayout.EAST);
				add(btnPanel, BorderLayout.SOUTH);
				setVisible(true);
			}
		};
	}

}
