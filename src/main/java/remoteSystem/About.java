/*
 * Shows a modal, always-on-top information dialog with the program title and license text, and a
 * single button that hides it. The constructor ends by making the modal dialog visible, so
 * creating it blocks the calling thread until the dialog is hidden again.
 */
package remoteSystem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class About extends JDialog {
	
	private static final long serialVersionUID = 1L;

	public About () {
		this.setModal(true);
		this.setAlwaysOnTop(true);
		this.setSize(new Dimension(480, 400));
		this.setResizable(false);
		
		Point p = (GraphicsEnvironment.getLocalGraphicsEnvironment()).getCenterPoint();
		// The dialog is placed 125 pixels left of and 50 pixels above the screen centre point;
		// with a centre at (960, 540), its top-left corner lands at (835, 490).
		this.setLocation(((int) p.getX() - 125), ((int) p.getY() - 50));
		
		this.setTitle("Über");
		this.setLayout(new BorderLayout());
		
		// Gui.getGui() must already return the main window because its title is read here; the
		// HTML wrapping makes the label break lines at each br tag.
		JLabel msg = new JLabel("<html><div align=\"left\">" + Gui.getGui().getTitle() + "<br><br>" +
				  				"Copyright (C) 2006  Beispielautor<br>http://www.beispielseite.example<br><br>" +
				  				"This program is free software; you can redistribute it and/or<br>"+
				  				"modify it under the terms of the GNU General Public License<br>"+
				  				"as published by the Free Software Foundation; either version 2<br>"+
				  				"of the License, or (at your option) any later version.<br><br>"+
				  				"This program is distributed in the hope that it will be useful,<br>"+
				  				"but WITHOUT ANY WARRANTY; without even the implied warranty of<br>"+
				  				"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the<br>"+
				  				"GNU General Public License for more details.<br><br>"+
				  				"You should have received a copy of the GNU General Public License<br>"+
				  				"along with this program; if not, write to the Free Software<br>"+
				  				"Foundation, Inc., 51 Franklin Street, Fifth Floor, Boston, MA  02110-1301, USA</div></html>");
		msg.setHorizontalAlignment(JLabel.CENTER);
		this.add(msg, BorderLayout.CENTER);
		
		
		JButton btJa = new JButton("Schließen");
		btJa.setPreferredSize(new Dimension(480, 25));
		
		btJa.addActionListener(	new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Hiding the modal dialog ends the blocking setVisible call at the end of the
					// constructor, which lets the code that created the dialog continue.
					About.this.setVisible(false);
				}
			});
		this.add(btJa, BorderLayout.SOUTH);
		
		this.addWindowListener(
				new WindowListener(){
					public void windowOpened(WindowEvent e) {}
					public void windowClosing(WindowEvent e) {}
					public void windowClosed(WindowEvent e) {About.this.setVisible(false);}
					public void windowIconified(WindowEvent e) {}
					public void windowDeiconified(WindowEvent e) {}
					public void windowActivated(WindowEvent e) {}
					public void windowDeactivated(WindowEvent e) {}
				});
		
		// This call must stay last: on a modal dialog it blocks until the dialog is hidden, so
		// every component and listener has to be added before it.
		this.setVisible(true);
	}
}
