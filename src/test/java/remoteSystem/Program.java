package remoteSystem;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test run, the way a user does, against the web-server stand-in,
 * and drives it through its own menus, buttons and dialogs.
 */
final class Program {

	static final String PASSWORD = "geheim";
	static final String GUEST = "gast & co#1";
	static int port;

	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private static final File serverLog = new File("target/stand-in.log");
	private static Process server;
	private static boolean started;

	private Program() {
	}

	/** The program's start, with settings of its own: no auto-connect, no update search, no tray. */
	static synchronized Gui start() throws Exception {
		if (!started) {
			final PrintStream console = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					synchronized (output) {
						console.write(b);
						output.write(b);
					}
				}
			}, true, "UTF-8"));
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			Preferences opt = Preferences.userRoot().node("/EselRemote/Options");
			opt.clear();
			opt.putBoolean("autoconn", false);
			opt.putBoolean("updateonstart", false);
			opt.putBoolean("sound", false);
			opt.put("tray", "off");
			connectionPrefs(PASSWORD);
			startServer();
			Gui.main(new String[0]);
			started = true;
		}
		return Gui.getGui();
	}

	static void connectionPrefs(String password) throws Exception {
		Preferences conn = Preferences.userRoot().node("/EselRemote/Connection");
		conn.put("host", "127.0.0.1");
		conn.putInt("port", port);
		conn.put("pass", password);
		conn.put("aktint", "0");
	}

	/** Stores the settings with this password, and the program takes them as at its start. */
	static void useSettings(String password) throws Exception {
		connectionPrefs(password);
		Optionen.initMule();
	}

	/** Disconnected, with the settings of the test run. */
	static void settingsBack() throws Exception {
		disconnect();
		useSettings(PASSWORD);
	}

	/** A stand-in with its start state, and the program connected to it with the admin password. */
	static void freshConnection() throws Exception {
		start();
		disconnect();
		restartServer();
		useSettings(PASSWORD);
		connect();
	}

	/** A new stand-in with the start state; it knows none of the old sessions. */
	static void restartServer() throws Exception {
		server.destroy();
		server.waitFor();
		startServer();
	}

	private static void startServer() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		server = new ProcessBuilder(java, "stubs/WebServerStandIn.java", String.valueOf(port), PASSWORD,
				"stubs/webserver-state.txt", GUEST).redirectErrorStream(true).redirectOutput(serverLog).start();
		waitFor("stand-in started", () -> serverLog().contains("Web-Server stand-in on"));
	}

	static String serverLog() {
		try {
			return new String(Files.readAllBytes(serverLog.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** What the program printed so far. */
	static String output() {
		synchronized (output) {
			return new String(output.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** The Connect button, then the first refresh of the transfer list and of the options. */
	static void connect() throws Exception {
		int transfers = count(serverLog(), "w=transfer");
		click(button(Gui.getGui(), "Connect"));
		waitFor("connected", () -> EselNet.connected && count(serverLog(), "w=transfer") > transfers);
		idle();
	}

	static void disconnect() throws Exception {
		idle();
		if (EselNet.connected) {
			click(button(Gui.getGui(), "Disconnect"));
			waitFor("disconnected", () -> !EselNet.connected);
		}
	}

	/** Waits until no action of the program runs. */
	static void idle() throws Exception {
		for (int quiet = 0; quiet < 5; quiet++) {
			Thread.sleep(100);
			if (EselNet.running) {
				quiet = 0;
			}
		}
	}

	static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Clicks as the event thread does, so that a modal dialog that opens does not block the test. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	static void onEventThread(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** A menu item of the main window, e.g. menu("Optionen", "TrayIcon", "An"). */
	static JMenuItem menu(String... path) {
		MenuElement element = Gui.getGui().getJMenuBar();
		for (String text : path) {
			element = child(element, text);
		}
		return (JMenuItem) element;
	}

	static JMenuItem item(MenuElement menu, String text) {
		return (JMenuItem) child(menu, text);
	}

	private static MenuElement child(MenuElement parent, String text) {
		MenuElement[] children = parent instanceof JMenu ? ((JMenu) parent).getPopupMenu().getSubElements()
				: parent.getSubElements();
		for (MenuElement e : children) {
			if (e instanceof JMenuItem && ((JMenuItem) e).getText().equals(text)) {
				return e;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** The visible dialog with this title. */
	static Dialog dialog(String title) throws Exception {
		Dialog[] found = new Dialog[1];
		waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isVisible() && title.equals(((Dialog) w).getTitle())) {
					found[0] = (Dialog) w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static void closed(Dialog d) throws Exception {
		waitFor("dialog closed " + d.getTitle(), () -> !d.isVisible());
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	static String labels(Container root) {
		StringBuilder sb = new StringBuilder();
		for (JLabel l : all(root, JLabel.class)) {
			sb.append(l.getText()).append('\n');
		}
		return sb.toString();
	}

	static Transfer transfer() {
		return all(Gui.getGui(), Transfer.class).get(0);
	}

	/** The row of the download list that shows this name, or -1. */
	static int row(String name) {
		DlTableModel model = transfer().getDlTM();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (("<html>" + name + "</html>").equals(model.getValueAt(i, 1))) {
				return i;
			}
		}
		return -1;
	}

	/** The window of the tray stand-in, while the tray icon is shown. */
	static JWindow trayWindow() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JWindow && w.isVisible() && !all((JWindow) w, JLabel.class).isEmpty()
					&& all((JWindow) w, JPopupMenu.class).isEmpty()) {
				return (JWindow) w;
			}
		}
		return null;
	}

	/** A click on the tray icon, with the left (1) or right (3) button. */
	static void clickTray(int button) throws Exception {
		JLabel icon = all(trayWindow(), JLabel.class).get(0);
		onEventThread(() -> icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, button)));
	}

	/** Opens the tray icon's menu with a right click. */
	static JPopupMenu trayMenu() throws Exception {
		clickTray(MouseEvent.BUTTON3);
		JPopupMenu[] menu = new JPopupMenu[1];
		waitFor("tray menu", () -> {
			for (Window w : Window.getWindows()) {
				for (JPopupMenu p : all(w, JPopupMenu.class)) {
					if (p.isVisible()) {
						menu[0] = p;
						return true;
					}
				}
			}
			return false;
		});
		return menu[0];
	}
}
