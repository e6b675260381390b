/*
 * Stand-in for the desktop's system tray of the JDIC library, which no package registry serves.
 * It keeps no native tray: each added icon shows itself in a small window of its own (TrayIcon).
 */
package org.jdesktop.jdic.tray;

public class SystemTray {

	private static final SystemTray defaultTray = new SystemTray();

	public static SystemTray getDefaultSystemTray() {
		return defaultTray;
	}

	public void addTrayIcon(TrayIcon trayIcon) {
		trayIcon.show(true);
	}

	public void removeTrayIcon(TrayIcon trayIcon) {
		trayIcon.show(false);
	}
}
