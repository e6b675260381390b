/*
 * Shows a borderless always-on-top strip in the bottom-right screen corner with a slider for the
 * upload limit. The slider runs from 0 to EselOpt's maximum capacity and starts at the current
 * limit, and the label follows it. When the strip loses focus it hides and, if the slider was
 * moved, starts a low-priority thread running EselOpt with the new value. Construction ends by
 * showing it.
 */
package remoteSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
//$ Slider für uploadlimit Taskleiste $
//$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$

public class TrayUploadThrottle extends JDialog{
	
	private static final long	serialVersionUID	= 1L;
	private JLabel ulLabel;
	private JSlider ulSlide;
	private Container cp;
	/**
	 * Set only by the slider's listener; windowLostFocus reads it to decide whether to send.
	 */
	private boolean changed;
	
	public TrayUploadThrottle() {
		
		setAlwaysOnTop(true);
		setUndecorated(true);
		setSize(210, 20);
		setResizable(false);
		Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getMaximumWindowBounds();
		// For example, maximum bounds of 1920×1040 place the 210×20 strip at (1710, 1020).
		setLocation(max.width-210, max.height-20);
		
		addWindowFocusListener(new WindowFocusListener() {
			
			@Override
			public void windowLostFocus(WindowEvent arg0) {
				
				setVisible(false);
				if (changed) {
					Thread t = new Thread(new EselOpt(ulSlide.getValue()));
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
				}
			}
			
			@Override
			public void windowGainedFocus(WindowEvent arg0) {
				// wird nicht benötigt
			}
		});
		
		cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.setBackground(new Color(0xfffff5dc));
		JPanel cp2 = new JPanel();
		cp2.setLayout(new BorderLayout());
		cp2.setBackground(new Color(0xffffc8c8));
		cp2.setPreferredSize(new Dimension(210, 20));
		cp2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		cp.add(cp2, BorderLayout.CENTER);
		int maxcapup = EselOpt.getMaxcapup();
		int maxup = EselOpt.getMaxup();
		// The start value is clamped to the range, since JSlider rejects a value above its maximum
		// with IllegalArgumentException. For example, a limit of 120 with a capacity of 100 starts
		// at 100.
		if (maxup > maxcapup)
			maxup = maxcapup; 
		ulSlide = new JSlider(JSlider.HORIZONTAL, 0, maxcapup, maxup);
		ulSlide.setMinorTickSpacing(1);
		ulSlide.setSnapToTicks(true);
		ulSlide.setBackground(new Color(0xfffff5eb));
		ulSlide.setPreferredSize(new Dimension(167, 20));
		ulSlide.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent arg0) {
				// ulLabel is created only below, but the slider is not moved during construction,
				// so no change fires before it exists.
				ulLabel.setText(String.valueOf(ulSlide.getValue()));
				changed = true;
			}
		});
		cp2.add(ulSlide, BorderLayout.EAST);
		ulLabel = new JLabel(String.valueOf(ulSlide.getValue()));
		ulLabel.setFont(new Font("Verdana", Font.PLAIN, 11));
		// Loads arrow_up.gif from the classpath, relative to this class's package.
		ulLabel.setIcon(new ImageIcon((getClass().getResource("arrow_up.gif"))));
		ulLabel.setOpaque(true);
		ulLabel.setBackground(new Color(0xfffff5eb));
		ulLabel.setPreferredSize(new Dimension(37,20));
		cp2.add(ulLabel, BorderLayout.WEST);
		
		
		changed = false;
		setVisible(true);
	}
}
