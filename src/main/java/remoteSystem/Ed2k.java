/*
 * Watches the system clipboard for text made of a trigger prefix followed by an ed2k link. It
 * queues each link without the prefix and starts a low-priority thread per link. Each thread waits
 * for the shared running flag and takes the oldest queued link. It then either plays the second
 * sound when there is no connection or session, or sends a transfer request with the URL-encoded
 * link and a category, restores the tray icon and plays the first sound.
 */
package remoteSystem;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.ImageIcon;

public class Ed2k extends EselNet {

	private static final long serialVersionUID = 1L;
	private static Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
	/**
	 * The caught links not sent yet, oldest first; each trigger thread takes one.
	 */
	private static ConcurrentLinkedQueue<String> links = new ConcurrentLinkedQueue<String>();
	/**
	 * Set by the most recently constructed object; every trigger thread runs this instance.
	 */
	private static Ed2k instance;
	
	private static File file1 = new File("snd1.wav");
	private static File file2 = new File("snd2.wav");
    private static StrippedSound sound1 = new StrippedSound(file1);
    private static StrippedSound sound2 = new StrippedSound(file2);
	
	public Ed2k () {
		instance = this;
		clearCB();
		
	    cb.addFlavorListener(new FlavorListener(){
	    	public void flavorsChanged(FlavorEvent fe) {
	    		try {
	    			if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) { 
	    				String link = cb.getData(DataFlavor.stringFlavor).toString();
	    				
	    				// Feststellen, ob es sich um einen Ed2k-Link handelt
	    				if (link.startsWith("*EselRemoteTrigger*ed2k://")) {
	    					links.add(link.replace("*EselRemoteTrigger*", ""));

	    					// One thread per caught link, but each thread polls whatever link is
	    					// oldest, so the link a thread sends is not tied to the event that
	    					// started it.
	    					Thread t = new Thread(instance);		 
							t.setPriority(Thread.MIN_PRIORITY);
							t.start();
	    				}
	    			}
	    		} catch (UnsupportedFlavorException ex) {
	    			System.out.println("kein String: "+ex);
	    		} catch (IOException ex) {
	    			System.out.println("Zugriff auf Zwischenablage nicht möglich: "+ex);
	    		} catch (IllegalStateException ex) {
	    			System.out.println("Zugriff auf Zwischenablage nicht möglich: "+ex);
	    		}
	    	}
	    });
	}
	
	private synchronized void clearCB () {
		// Installs a placeholder that claims only the image flavor and returns null, so the
		// clipboard no longer offers a string and a link copied later changes the flavors again.
		cb.setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				DataFlavor[] df = new DataFlavor[1];
				df[0] = DataFlavor.imageFlavor;
				return df;
			}			 
		
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				if (flavor == DataFlavor.imageFlavor) {
					return true;
				} else {
					return false;
				}
			}
		
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
				return null;
			}	
		},
			new ClipboardOwner() {
	  			public void lostOwnership(Clipboard clipboard, Transferable contents) {}
		});    
	}
	
	public void run() {
		while (!takeRunning()) {
			try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
		}
		// Without a connection or session the link is dropped as well.
		String link = links.poll();
		
		if (!connected) {
			System.out.println("___keine_Verbindung___");
			if (Gui.isSoundOn()) {
				sound2.play();
			}
			running = false;
			return;
		}
		
		if (sesID != 0) {
			try {
				Gui.getTrayIcon().setIcon(new ImageIcon(getClass().getResource("h_server_a3.gif")));
				// The selected category index is sent only while it is below the category count,
				// otherwise 0; with 3 categories, index 3 sends cat=0.
				setAction("?ses=" + sesID + "&w=transfer&ed2k=" + 
						   URLEncoder.encode(link, "UTF-8") + "&cat=" + ((EselMainVis.getSelCatIndex() < EselMainVis.getCatCount()) ? EselMainVis.getSelCatIndex() + "" : "0"));
				System.out.println("übermittle: "+link+"\nzur Kategorie: ("+ EselMainVis.getSelCatIndex() + ") " + EselMainVis.getSelCat());
				
				// The clipboard is reset before the slow transfer.
				clearCB();
				
				// The same thread id is later passed to releaseSb, on both the success path and
				// the encoding-error path.
				transAction(true, Thread.currentThread().getId());
				Gui.getTrayIcon().setIcon(new ImageIcon(getClass().getResource("h_server.gif")));
				if (Gui.isSoundOn())
					sound1.play();
				
				Gui.runCurrentModule();
				
				releaseSb(Thread.currentThread().getId());									
			} catch (UnsupportedEncodingException ex) {
				System.out.println("Codierungsfehler: "+ex);
				releaseSb(Thread.currentThread().getId());
				Gui.getTrayIcon().setIcon(new ImageIcon(getClass().getResource("h_server.gif")));
				if (Gui.isSoundOn())
					sound2.play();
			}		
		} else {
			if (Gui.isSoundOn()) {
				sound2.play();
			}
		}		
		
		running = false;
	}
	
	/**
	 * Type 0 is logged as a manual disconnect and any other value as one caused by this class;
	 * both are passed on to EselNet.disconnect.
	 */
	protected synchronized void disconnectModule(int disType) {
		if (disType == 0) System.out.println("(manuelle Trennung)");
		else System.out.println("(Trennung durch " + getClass().getSimpleName() + ")");
		
		EselNet.disconnect(disType);
	}
	
	protected void reset() {}
}
