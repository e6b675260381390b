/*
 * Shows the shared Graphs panel in a small borderless dialog in the bottom-right screen corner.
 * The dialog can be dragged by the graph, switched between borderless and framed by double-click,
 * and controlled from a right-click menu. Visibility and the always-on-top choice are kept in
 * Preferences and restored on construction. Each show through setVisible starts a low-priority
 * graph thread, and each visibility change is stored and mirrored to Gui's check boxes.
 */
package remoteSystem;

import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
//$ Mini-Graphen/Geschwindigkeit $
//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$

public class MiniGraphs extends JDialog {
	
	private static final long	serialVersionUID	= 1L;
	/**
	 * Grab point inside the graph, taken on each plain move; a drag places the dialog at the
	 * pointer minus this offset. For example, a grab at (20, 30) with the pointer at (500, 400)
	 * gives (480, 370).
	 */
	private int 			mouseX, mouseY;
	/**
	 * Static, so every instance and the static aktualize use this one graph component.
	 */
	private static Graphs 	g	= new Graphs(true);
	private static Preferences prefs = Preferences.userRoot().node("/EselRemote/Options");
	
	
	public MiniGraphs() {
		
		setTitle("Mini-Graphen");
		setUndecorated(true);
		setSize(115, 115);
		// The maximum bounds leave out areas such as the taskbar; for example, 1920×1040 puts the
		// 115×115 dialog at (1805, 925).
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment()
                                            .getMaximumWindowBounds();    
		setLocation(r.width-getWidth(), r.height-getHeight());
		
		add(g);
		g.setComponentPopupMenu(createPopupMenu());
		
		// The graph fills the dialog and takes its mouse events, so the listeners sit on it.
		g.addMouseMotionListener(new MouseMotionListener() {
			
			@Override
			public void mouseDragged(MouseEvent arg0) {
				
				// Uses screen coordinates, since event coordinates are relative to the graph and
				// shift as the dialog moves.
				Point mouseLocation = MouseInfo.getPointerInfo().getLocation();
				setLocation(mouseLocation.x - mouseX, mouseLocation.y - mouseY);
			}
			
			@Override
			public void mouseMoved(MouseEvent arg0) {
				
				// The grab offset is relative to the graph, which fills the dialog, and recorded
				// on every plain move, so it is ready when a drag starts.
				mouseX = arg0.getX();
				mouseY = arg0.getY();
			}
		});
		
		g.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}
			
			@Override
			public void mouseClicked(MouseEvent arg0) {
				
				if (arg0.getClickCount() == 2 && !(arg0.isPopupTrigger())) {
					
					// Decoration may only change while the dialog is not displayable, hence
					// dispose first and show again last. The sizes assume a 4-pixel frame per side
					// and a 30-pixel title bar. A 115×115 graph gets a 123×149 window moved 4 left
					// and 30 up, so the graph stays in place on screen.
					dispose();
					setUndecorated(!isUndecorated());
					if (isUndecorated()) {
						setSize(g.getSize());
						setLocation(getLocation().x + 4, getLocation().y + 30);
					} else {
						setSize(g.getSize().width + 8, g.getSize().height + 34);
						setLocation(getLocation().x - 4, getLocation().y - 30);
					}
					setVisible(true);
				} else if (arg0.getClickCount() == 1 && arg0.getButton() == MouseEvent.BUTTON3) {
					
					// A single right click opens the same menu at the pointer.
					g.getComponentPopupMenu().show(g, arg0.getX(), arg0.getY());
				}
			}
		});
		
		addWindowListener(new WindowListener() {
			
			@Override
			public void windowOpened(WindowEvent arg0) {
				
				
			}
			
			@Override
			public void windowIconified(WindowEvent arg0) {
				
				
			}
			
			@Override
			public void windowDeiconified(WindowEvent arg0) {
				
				
			}
			
			@Override
			public void windowDeactivated(WindowEvent arg0) {
				
				
			}
			
			@Override
			public void windowClosing(WindowEvent arg0) {
				
				// Closing through the window system also unticks Gui's check boxes.
				Gui.setMGChekBoxes(false);
			}
			
			@Override
			public void windowClosed(WindowEvent arg0) {
				
				
			}
			
			@Override
			public void windowActivated(WindowEvent arg0) {
				
				
			}
		});
		// Goes through the override, so the value is stored again, Gui is updated and a visible
		// start also starts the graph thread.
		setVisible(prefs.getBoolean("mgVisible", false));
	}
	
	
	/**
	 * Each call starts a new minimum-priority thread running the shared graph.
	 */
	public static void aktualize() {
		Thread t = new Thread(g);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	@Override
	public void setVisible(boolean vis) {
		
		super.setVisible(vis);
		if (vis)
			aktualize();
		prefs.putBoolean("mgVisible", vis);
		Gui.setMGChekBoxes(vis);
	}
	
	
		//++++++++++++++++++++++++++++++++++++++++++++++++++
		//+ erzeugt das Contextmenu beim Rechtsklick       +
		//++++++++++++++++++++++++++++++++++++++++++++++++++
	private JPopupMenu createPopupMenu() {
		
		JPopupMenu pop = new JPopupMenu();
		JCheckBoxMenuItem miAlwaysOnTop = new JCheckBoxMenuItem("immer im Vordergrund");
		miAlwaysOnTop.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				
				setAlwaysOnTop(miAlwaysOnTop.isSelected());
				prefs.putBoolean("mgAOT", miAlwaysOnTop.isSelected());
			}
		});
		// Set after the listener is attached, so the stored choice is applied to the dialog as
		// well as ticked.
		miAlwaysOnTop.setSelected(prefs.getBoolean("mgAOT", false));
		JMenuItem close = new JMenuItem("Mini-Graphen schließen");
		close.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Goes through the override, so the hidden state is stored and Gui is updated.
				setVisible(false);
			}
		});
		
		pop.add(miAlwaysOnTop);
		pop.add(close);
		
		return pop;
	}
	
	public void reset() {
		g.reset();
	}
	
}
