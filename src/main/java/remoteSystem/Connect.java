/*
 * Connects to the server on its own thread. It waits until it owns the shared running flag, shows
 * the connecting button state and tray icon, calls connect, then picks the tray icon by whether
 * connected is now set.
 */
package remoteSystem;

import javax.swing.ImageIcon;

public class Connect extends EselNet implements Runnable {

	private static final long serialVersionUID = 1L;
	private boolean auto = false;

	public Connect (boolean aut) {
		auto = aut;		
	}
	
	protected void disconnectModule(int disType) {}

	public void run() {
		// warten, bis eine laufende Aktion beendet ist; das Flag wird im selben Schritt gesetzt
		while (!takeRunning()) {
			try {Thread.sleep(100);} catch (InterruptedException ex) {ex.printStackTrace();}
		}
		
		EselMainVis.setConnButton(true, auto);
		Gui.getTrayIcon().setIcon(new ImageIcon(getClass().getResource("h_server_conn.gif")));
		connect();				 
				
		EselMainVis.setConnButton(false, auto);
		if (connected) {
			Gui.getTrayIcon().setIcon(new ImageIcon(getClass().getResource("h_server.gif")));
		} else {
			Gui.getTrayIcon().setIcon(new ImageIcon(getClass().getResource("h_server_grey.gif")));
		}
		// Clearing the flag lets a waiting action's takeRunning succeed.
		running = false;
	}
	
	protected void reset() {}
}
