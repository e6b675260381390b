/*
 * Stand-in for a tray icon of the JDIC library, which no package registry serves. While it is
 * added to the SystemTray stand-in, it shows the icon in a small undecorated always-on-top window
 * in the top-right corner of the screen, with the caption as its tool tip. A right click opens the
 * popup menu there, a left click fires an ActionEvent with the command "PressAction", and
 * displayMessage prints its caption and text on standard output.
 */
package org.jdesktop.jdic.tray;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class TrayIcon {

	private final JLabel label;
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private JWindow window;
	private JPopupMenu popupMenu;

	public TrayIcon(Icon icon, String caption) {
		label = new JLabel(icon);
		label.setToolTipText(caption);
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				if (SwingUtilities.isRightMouseButton(event)) {
					if (popupMenu != null) {
						popupMenu.show(label, event.getX(), event.getY());
					}
				} else if (SwingUtilities.isLeftMouseButton(event)) {
					ActionEvent action = new ActionEvent(TrayIcon.this, ActionEvent.ACTION_PERFORMED, "PressAction");
					for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
						listener.actionPerformed(action);
					}
				}
			}
		});
	}

	synchronized void show(boolean visible) {
		if (visible && window == null) {
			window = new JWindow();
			window.setAlwaysOnTop(true);
			window.add(label);
			window.setSize(24, 24);
			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			window.setLocation(screen.x + screen.width - 24, screen.y);
			window.setVisible(true);
		} else if (!visible && window != null) {
			window.dispose();
			window = null;
		}
	}

	public void setIcon(Icon icon) {
		label.setIcon(icon);
	}

	public void setCaption(String caption) {
		label.setToolTipText(caption);
	}

	public void setPopupMenu(JPopupMenu menu) {
		popupMenu = menu;
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public void displayMessage(String caption, String text, int type) {
		System.out.println(caption + ": " + text);
	}
}
