/*
 * Turns the download entries in the list from Transfer.getDlFile() into rows of display strings
 * for a table, and builds the right-click menu and dialogs for a row. Each fireTableDataChanged
 * call rebuilds data in getData, which filters by the category selected in EselMainVis and formats
 * the cells. sortData then reorders the rows in place using sortCol and inv. Each row holds 11
 * strings: the nine visible columns, then the hash at index 9 and the comment value at index 10.
 * The popup, the dialogs and translateRowToDlFile use the hash to find the file again in the
 * unfiltered list. Menu and dialog actions send a query fragment such as "&op=pause&file=<hash>"
 * through EselNet.setAction, then call Gui.runCurrentModule.
 */
package remoteSystem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.table.AbstractTableModel;

/**
 * Until the first fireTableDataChanged call, data holds one all-null row per list entry, so
 * getValueAt returns null for every cell.
 */
public class DlTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The list reference is taken once, when the model is built; later refreshes read the current
	 * size and contents of this same list object.
	 */
	private LinkedList dlFile = Transfer.getDlFile();
	/**
	 * Rows are 11 wide: the nine header columns plus hash and comment, the same width that getData
	 * builds as header.length+2.
	 */
	private String data[][] = new String[dlFile.size()][11];
	// letzte Spalte in data[][] für Kommentare
	private String header[]	= { "Fortschritt", "Name", "Status", "Priorität", "Größe", "Fertiggestellt", "Geschwindigkeit", "Quellen", "Kategorie" };

	/**
	 * Column used by sortData, starting at 8 (Kategorie). Columns 0, 4, 5 and 6 sort as decimals,
	 * 7 sorts by total source count, and any other column sorts as case-insensitive text.
	 */
	private int sortCol = 8;
	// invertieren
	private boolean inv = false;

	// Popup 
	public synchronized JPopupMenu getPopUp(final int row)
	{
		// row indexes the current, already filtered and sorted data array, so it must be below
		// getRowCount(); the values are captured as finals for the listeners below.
		final String name	  = data[row][1];
		final String hash 	  = data[row][9];
		final String status   = data[row][2];
		final String priority = data[row][3];
		final String comments = data[row][10];
		final String cat 	  = data[row][8];
		// The row's own array: a refresh builds new arrays, so this one keeps the row as it is now.
		final String[] rowData = data[row];
	
		final JPopupMenu pop = new JPopupMenu();
	
		// Any status other than exactly "Vollständig" gets the transfer controls; complete files
		// only get the hide entry in the else branch.
		if(!status.equals("Vollständig"))
		{
			JMenuItem item1;
		
			// The first item toggles: only status "Gestoppt" offers resume here, and every other
			// status offers stop.
			if(status.equals("Gestoppt"))
			{
				item1 = new JMenuItem("Fortsetzen", new ImageIcon(getClass().getResource("l_resume.gif")));
				item1.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						EselNet.setAction("&op=resume&file="+hash);
						System.out.println("Fortsetzen der Datei: "+name+" | Hash: "+hash);
						Gui.runCurrentModule();
					}
				});
			}
			else
			{
				item1 = new JMenuItem("Stop", new ImageIcon(getClass().getResource("l_stop.gif")));
				item1.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						EselNet.setAction("&op=stop&file="+hash);
						System.out.println("Stoppen der Datei: "+name+" | Hash: "+hash);
						Gui.runCurrentModule();
					}
				});
			}
			
			JMenuItem item2;
			
			// The second item works the same way for pause; status "Angehalten" offers resume and
			// sends the same resume op as the first item.
			if(status.equals("Angehalten"))
			{
				item2 = new JMenuItem("Fortsetzen", new ImageIcon(getClass().getResource("l_resume.gif")));
				item2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						EselNet.setAction("&op=resume&file="+hash);
						System.out.println("Fortsetzen der Datei: "+name+" | Hash: "+hash);
						Gui.runCurrentModule();
					}
				});
			}
			else
			{
				item2 = new JMenuItem("Pause", new ImageIcon(getClass().getResource("l_pause.gif")));
				item2.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						EselNet.setAction("&op=pause&file="+hash);
						System.out.println("Pausieren der Datei: "+name+" | Hash: "+hash);
						Gui.runCurrentModule();
					}
				});
			}
		
			
				// Cancel sends nothing at once; askCancel asks for confirmation first.
				JMenuItem item3 = new JMenuItem("Abbruch", new ImageIcon(getClass().getResource("l_cancel.gif")));
				item3.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						// The confirmation dialog takes the name and hash from the row as it was
						// when the menu opened.
						askCancel(rowData);
					}
				});
			
			// Rename opens renameFile, which sends the new name only after OK is pressed.
			JMenuItem item4 = new JMenuItem("Umbenennen", new ImageIcon(getClass().getResource("l_rename.gif")));
						item4.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								renameFile(rowData);
							}
						});
	
			pop.add(item1);
			pop.add(item2);
			pop.add(item3);
			pop.add(item4);
			
			// Kommentare nur anzeigen, wenn welche vorhanden sind
			if(!comments.equals("is_halfnone.gif")){
				// Opens a Kommentare window for the file's name and hash; the item is left out
				// when the comment value is "is_halfnone.gif".
				JMenuItem item5 = new JMenuItem("Zeige alle Kommentare...", new ImageIcon(getClass().getResource("l_comments.gif")));
				item5.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						System.out.println("zeige Kommentare der Datei: "+name+" | Hash: "+hash);
						new Kommentare(name, hash);
					}
				});
				pop.add(item5);
			}
			
			// Prioritäten Popup
			JMenu item9 = new JMenu("Priorität");
			// Each priority entry sends its own op (priolow, prionormal, priohigh or prioauto) for
			// this hash; the check marks only show the state read from the row.
			item9.setIcon(new ImageIcon(getClass().getResource("m_catprio.gif")));
			
	        /* fügt die einzelnen Prioritäten ein */
	        JCheckBoxMenuItem miLow    = new JCheckBoxMenuItem("Niedrig");
	        miLow.addActionListener (new ActionListener() {
	            public void actionPerformed(ActionEvent ae) {
	          EselNet.setAction("&op=priolow&file="+hash);
	                System.out.println("ändere Priorität von: "+name+"\n   auf: "+ae.getActionCommand());
	                Gui.runCurrentModule();
	            }
	        });
	        JCheckBoxMenuItem miNormal 	 = new JCheckBoxMenuItem("Normal");
	        miNormal.addActionListener (new ActionListener() {
	            public void actionPerformed(ActionEvent ae) {
	            	EselNet.setAction("&op=prionormal&file="+hash);
	                System.out.println("ändere Priorität von: "+name+"\n   auf: "+ae.getActionCommand());
	                Gui.runCurrentModule();
	            }
	        });
	        JCheckBoxMenuItem miHigh 	 = new JCheckBoxMenuItem("Hoch");
	        miHigh.addActionListener (new ActionListener() {
	            public void actionPerformed(ActionEvent ae) {
	          EselNet.setAction("&op=priohigh&file="+hash);
	                System.out.println("ändere Priorität von: "+name+"\n   auf: "+ae.getActionCommand());
	                Gui.runCurrentModule();
	            }
	        });
	        JCheckBoxMenuItem miAuto 	 = new JCheckBoxMenuItem("Auto");
	        miAuto.addActionListener (new ActionListener() {
	            public void actionPerformed(ActionEvent ae) {
	          EselNet.setAction("&op=prioauto&file="+hash);
	                System.out.println("ändere Priorität von: "+name+"\n   auf: "+ae.getActionCommand());
	                Gui.runCurrentModule();
	            }
	        });
	        
	        // priorität "auto" wird anders abgehandelt...
	        if(priority.equals("Niedrig"))		miLow.setSelected(true);
	        else if(priority.equals("Normal"))	miNormal.setSelected(true);
	        else if(priority.equals("Hoch"))	miHigh.setSelected(true);
	        else if(priority.contains("Auto"))	miAuto.setSelected(true);
	
	        // The tick was chosen just above: an exact "Niedrig", "Normal" or "Hoch" ticks that
	        // entry, any priority text containing "Auto" ticks Auto, and any other text ticks
	        // none.
	        item9.add(miLow);
	        item9.add(miNormal);
	        item9.add(miHigh);
	        item9.add(miAuto);
	
	        pop.add(item9);
	        
	        // Kategorien Popup
			JMenu item10 = new JMenu("Kategorie");
			item10.setIcon(new ImageIcon(getClass().getResource("m_category.gif")));
	        // Adds one check entry per category known to EselMainVis. The listener maps the
	        // clicked text back to an index with getCatItemIndex and sends setcat only when that
	        // index is not negative. For example, a returned 2 sends
	        // "&op=setcat&file=<hash>&filecat=2".
	        for (int i = 0; i < EselMainVis.getCatCount(); i++) {
				JCheckBoxMenuItem tmpMI = new JCheckBoxMenuItem(EselMainVis.getCatAt(i));
				tmpMI.addActionListener (new ActionListener() {
		            public void actionPerformed(ActionEvent ae) {
		                  final int catToMove = EselMainVis.getCatItemIndex(ae.getActionCommand());
		                  if (catToMove > -1) {
		                    EselNet.setAction("&op=setcat&file="+hash+"&filecat="+catToMove);
		                    System.out.println("verschiebe: "+name+"\n   in Kategorie: ("+catToMove+") "+ae.getActionCommand());
		                    Gui.runCurrentModule();
		                  }
		            }
		        });
		
	            // The entry whose text equals the row's category is ticked. A row in "(Keine
	            // Kategorie)" also ticks the entry at index 0, and a category matching no entry
	            // ticks nothing.
	            if (tmpMI.getText().equals(cat))
				{
	            	tmpMI.setSelected(true);
				}
	            else
				{
				    // ohne Kategorie: erste Kategorie markieren
				    if (i == 0 && cat.equals("(Keine Kategorie)")) {
	            	    tmpMI.setSelected(true);
				    }
				}
					
				
	            item10.add(tmpMI);
	        }
	
	        pop.add(item10);
		}
		else
		{
			// Complete files only offer hiding, sent as "&clearcompleted=<hash>" with no op
			// parameter.
			JMenuItem item1 = new JMenuItem("Fertige Datei ausblenden",  new ImageIcon(getClass().getResource("l_clear.gif")));
				item1.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						EselNet.setAction("&clearcompleted="+hash);
						System.out.println("entferne fertige Datei: "+name+" | Hash: "+hash);
						Gui.runCurrentModule();
					}
				});
			pop.add(item1);
		}
		
		// Details and the ed2k link are offered for every status, complete or not.
		JMenuItem item6 = new JMenuItem("Datei Details", new ImageIcon(getClass().getResource("l_info.gif")));
				item6.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						showDetails(rowData);
					}
				});
		
		JMenuItem item7 = new JMenuItem("ed2k-Link(s)", new ImageIcon(getClass().getResource("l_ed2klink.gif")));
			item7.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Looks the hash up in the unfiltered list, because the table row index does
					// not match dlFile once filtering and sorting have run.
					int i = translateRowToDlFile(rowData);
					// A file that has left the list since the menu opened has no link to copy.
					if (i >= dlFile.size())
						return;
					final String ed2k = ((Transfer.DlFile)dlFile.get(i)).getEd2k();
					// The system clipboard receives the link string captured in ed2k.
					Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		        	
		        	// Transferable erstellen, mit dem die Daten in die Zwischenablage gesetzt werden koennen
		        	Transferable t = new Transferable(){
						public DataFlavor[] getTransferDataFlavors() {
							DataFlavor[] df = new DataFlavor[1];
							df[0] = DataFlavor.stringFlavor;
							return df;
						}

						public boolean isDataFlavorSupported(DataFlavor flavor) {
							// The flavor is compared by reference against the single stringFlavor
							// constant.
							if (flavor == DataFlavor.stringFlavor){
								return true;
							}
							return false;
						}

						public Object getTransferData(DataFlavor flavor)
								throws UnsupportedFlavorException, IOException {
							// The link was taken when the item was clicked; the flavor argument is
							// not checked.
							return ed2k;
						}
		        	};
		    
		        	// The owner callback is empty, so nothing happens here when another program
		        	// replaces the clipboard contents.
		        	cb.setContents(t, new ClipboardOwner(){
						public void lostOwnership(Clipboard clipboard, Transferable contents) {
							// empty...
						}
		        	});
				}
			});
		
		
		
		pop.add(item6);
		pop.add(item7);
	
		
		// The loop index is not used. If the clicked row is complete, the bulk
		// "&clearcompleted=all" item is added once and the loop breaks; otherwise no item is
		// added.
		for(int i = 0; i < data.length; i++)
		{
			if(status.equals("Vollständig"))
			{
					JMenuItem item8 = new JMenuItem("Fertige Dateien ausblenden", new ImageIcon(getClass().getResource("m_clearcompleted.gif")));
							item8.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent event)
								{
									EselNet.setAction("&clearcompleted=all");
									System.out.println("entferne fertige Dateien");
									Gui.runCurrentModule();
								}
							});
					pop.add(item8);
					break;
			}
		}
		
		return pop;
	}
	
	public int getSortCol()
	{
		return sortCol;
	}
	
	/**
	 * Only stores the column; the rows follow it the next time sortData runs, as it does at the
	 * end of getData.
	 */
	public void setSortCol(int col)
	{
		sortCol = col;
	}
	
	/**
	 * Counts the rows kept by the last getData, after filtering; before the first refresh it
	 * equals the list size.
	 */
	public int getRowCount()
	{
		return data.length;
	}
	
	public int getColumnCount()
	{
		return header.length;
	}
	
	/**
	 * Cells 9 and 10 exist in each row but are not counted by getColumnCount.
	 */
	public Object getValueAt(int row, int col)
	{
		return data[row][col];
	}
	  
	public String getColumnName(int col)
	{
		return header[col];
	}
	
	/**
	 * Rebuilds data before listeners are notified, so a table repainting on the event reads the
	 * new filtered and sorted rows. It is synchronized like getPopUp, so a popup is never built in
	 * the middle of a rebuild.
	 */
	public synchronized void fireTableDataChanged()
	{
		getData();
		super.fireTableDataChanged(); 
	}
	
	private synchronized void getData()
	{
		// At most every list entry passes the filter, so the buffer gets dlFile.size() rows;
		// unused rows stay null and are trimmed below.
		String tmpData[][] = new String [dlFile.size()][header.length+2]; // header.length+2 (Hash, Kommentare)
	
		// j walks the unfiltered list and i counts filled output rows. j only moves forward, so
		// each entry is visited once and kept entries stay in list order until sorting.
		int j = 0;
		for (int i = 0; i < dlFile.size() ; i++)
		{
			// A filter applies only when the selected category is non-null, not empty and not
			// "Alle"; otherwise j keeps pace with i and every entry is copied.
			if (EselMainVis.getSelCat() != null && !EselMainVis.getSelCat().equals("") && !EselMainVis.getSelCat().equals("Alle"))
			{
				// Eigene Kategorien
				if (EselMainVis.getSelCatIndex() < EselMainVis.getCatCount())
				{
					// A selection index below getCatCount is a user category: an entry matches
					// when its category, with backslashes removed, equals the selected name.
					while (j<dlFile.size() && !((Transfer.DlFile) dlFile.get(j)).getCategory().replace("\\", "").equals(EselMainVis.getSelCat())){
						j++;
					}
				}
				// statische Kategorien
				else if(EselMainVis.getSelCat().equals("Unkatalogisiert"))
				{
					// Static "Unkatalogisiert" keeps entries whose category, with backslashes
					// removed, is the literal text "Alle".
					while (j<dlFile.size() && !((Transfer.DlFile) dlFile.get(j)).getCategory().replace("\\", "").equals("Alle")){
						j++;
					}
				}
				else if(EselMainVis.getSelCat().equals("Unvollständig"))
				{
					// Skips complete entries, so every status other than "Vollständig" is kept.
					while (j<dlFile.size() && ((Transfer.DlFile) dlFile.get(j)).getStatus().equals("Vollständig")){
						j++;
					}
				}
				else if(EselMainVis.getSelCat().equals("Fertiggestellt"))
				{
					while (j<dlFile.size() && !((Transfer.DlFile) dlFile.get(j)).getStatus().equals("Vollständig")){
						j++;
					}
				}
				else if(EselMainVis.getSelCat().equals("Warte"))
				{
					while (j<dlFile.size() && !((Transfer.DlFile) dlFile.get(j)).getStatus().equals("Warte")){
						j++;
					}
				}
				else if(EselMainVis.getSelCat().equals("Ladend"))
				{
					while (j<dlFile.size() && !((Transfer.DlFile) dlFile.get(j)).getStatus().contains("Herunterladend")){
						j++;
					}
				}
				else if(EselMainVis.getSelCat().equals("Angehalten"))
				{
					// Keeps entries whose status is "Vollständig", "Gestoppt" or "Angehalten".
					while (j<dlFile.size() && !(((Transfer.DlFile) dlFile.get(j)).getStatus().equals("Vollständig") || ((Transfer.DlFile) dlFile.get(j)).getStatus().equals("Gestoppt") || ((Transfer.DlFile) dlFile.get(j)).getStatus().equals("Angehalten"))){
						j++;
					}
				}
				
				else if(EselMainVis.getSelCat().equals("Jemals komplett gesehen"))
				{
					// Any last-full-seen text other than "Nie" counts as seen complete; the next
					// branch keeps exactly the "Nie" entries.
					while (j<dlFile.size() && ((Transfer.DlFile) dlFile.get(j)).getLastFullSeen().equals("Nie")){
						j++;
					}
				}
				else if(EselMainVis.getSelCat().equals("Nie komplett gesehen"))
				{
					while (j<dlFile.size() && !((Transfer.DlFile) dlFile.get(j)).getLastFullSeen().equals("Nie")){
						j++;
					}
				}
			}
			
			// j runs off the end once no further entry matches; breaking here leaves the remaining
			// buffer rows null. A static selection that matches none of the names above skips
			// nothing, so every entry is kept. For example, with filter "Fertiggestellt" and
			// statuses [Herunterladend, Vollständig, Warte, Vollständig], i=0 skips to j=1, i=1
			// skips to j=3, and i=2 finds j=4 and stops, leaving two rows.
			if (j >= dlFile.size())
				break;
		
			tmpData[i][1] = ((Transfer.DlFile) dlFile.get(j)).getName();
			tmpData[i][2] = ((Transfer.DlFile) dlFile.get(j)).getStatus();
			tmpData[i][3] = ((Transfer.DlFile) dlFile.get(j)).getPriority();
			// The " MB" suffix is stripped again by sortData before parsing.
			tmpData[i][4] = ((Transfer.DlFile) dlFile.get(j)).getSize() + " MB";
			tmpData[i][5] = ((Transfer.DlFile) dlFile.get(j)).getDownloaded() + " MB";
			// A speed of exactly 0.0 becomes an empty cell, which the default sort order places
			// after every real speed.
			if (((Transfer.DlFile) dlFile.get(j)).getSpeed() != 0.0)
				tmpData[i][6] = ((Transfer.DlFile) dlFile.get(j)).getSpeed() + " kB/s";
			else
				tmpData[i][6] = ""; 
			// Formatted as "usable / total + A4AF", for example "3 / 17 + 2"; sortData later reads
			// the 17. A negative total leaves the cell empty.
			if (((Transfer.DlFile) dlFile.get(j)).getSources() >= 0)
				tmpData[i][7] = ((Transfer.DlFile) dlFile.get(j)).getSourcesUsable() + " / " +((Transfer.DlFile) dlFile.get(j)).getSources() + " + " + ((Transfer.DlFile) dlFile.get(j)).getSourcesA4AF();
			else
				tmpData[i][7] = "";
			// Backslashes are removed so the text compares equal to the category names used by the
			// filter and the popup.
			tmpData[i][8] = ((Transfer.DlFile) dlFile.get(j)).getCategory().replace("\\", "");
			tmpData[i][9] = ((Transfer.DlFile) dlFile.get(j)).getHash();
			tmpData[i][10] = ((Transfer.DlFile) dlFile.get(j)).getComment();
			
			//Prozente
			tmpData[i][0] = EselNet.cutDouble(
					((Transfer.DlFile) dlFile.get(j)).getDownloaded() / ((Transfer.DlFile) dlFile.get(j)).getSize() * 100.0
					) + "%";
				
			// Moves past the entry just copied, so the next filter scan starts after it.
			j++;
		}
	
		// Rows are filled from index 0 without gaps, so the first row with a null name marks how
		// many were filled; a null name returned from the list would also end the count there.
		int i;
		for(i = 0; i < tmpData.length; i++)
		{
			if(tmpData[i][1] != null)
			{
			}
			else
			{
				break;
			}
		}
	
		// The trimmed array takes over the filled row arrays by reference rather than copying
		// their cells.
		String tmpData2[][] = new String [i][header.length+2]; // header.length+2 (Hash, Kommentare)
	
		for(i = 0; i < tmpData2.length; i++)
		{
			tmpData2[i] = tmpData[i];
		}
	
		// data is replaced only after the new rows are complete, then sorted in place. A refresh
		// that keeps no rows leaves an empty array, and getRowCount returns 0.
		data = tmpData2;
		sortData();
	}
	
	// invertieren der Sorttabelle
	public synchronized void toggleInv(){
		// Only flips the direction; the rows are reordered the next time sortData runs.
		inv = !inv;
	}
	
	// Funktion zum sortieren der Daten
	public synchronized void sortData()
	{
		// Nothing is sorted for an empty table or when the first progress cell is null, which is
		// the state of the initial all-null data.
		if(data.length >= 1)
		{
			String tmpRow[] = new String [header.length+2]; // header.length+2 (Hash, Kommentare)
			if((data[0][0] != null))
			{

				// For numeric columns the unit text is stripped and the rest is parsed as a
				// double; the space left over from " MB" is accepted because parseDouble trims
				// whitespace. Every case is a bubble sort that swaps whole row references, so the
				// hash and comment cells move with their row.
				if (sortCol == 0 || sortCol == 4 || sortCol == 5 || sortCol == 6 /*(Fortschritt, Größe, Fertig, Speed)*/)
				{
					for(int i = data.length; i > 0; i--)
					{
						for(int j = 0; j < i-1; j++)
						{
							// The default order is descending with empty cells last. A pair swaps
							// when the left cell is empty and the right is not, or when both hold
							// numbers and the left is smaller. For example, speeds [5.0, empty,
							// 12.0] become [12.0, 5.0, empty].
							if(inv == false){
								if((data[j][sortCol].equals("") && !data[j+1][sortCol].equals("")) || (!data[j+1][sortCol].equals("") && Double.parseDouble(data[j][sortCol].replace("MB", "").replace("kB/s", "").replace("%", "")) < Double.parseDouble(data[j+1][sortCol].replace("MB", "").replace("kB/s", "").replace("%", ""))))
								{
									tmpRow = data[j+1];
									data[j+1] = data[j];
									data[j] = tmpRow;
								}
								else
								{
									continue;
								}
							}
							else {
								// The inverted order is ascending with empty cells first: a pair
								// swaps whenever the right cell is empty, or when both hold
								// numbers and the left is larger.
								if(data[j+1][sortCol].equals("") || (!data[j][sortCol].equals("") && Double.parseDouble(data[j][sortCol].replace("MB", "").replace("kB/s", "").replace("%", "")) > Double.parseDouble(data[j+1][sortCol].replace("MB", "").replace("kB/s", "").replace("%", ""))))
								{
									tmpRow = data[j+1];
									data[j+1] = data[j];
									data[j] = tmpRow;
								}
								else
								{
									continue;
								}
							}
						}
					}
					return;
				}
				else if (sortCol == 7 /*(Quellen)*/)
				{
					// Sources sort by the total between "/ " and " +". In "3 / 17 + 2",
					// indexOf("/") is 2, so the substring runs from 4 to indexOf(" +") at 6 and
					// yields 17. Empty cells follow the same rules as the numeric columns.
					for(int i = data.length; i > 0; i--)
					{
						for(int j = 0; j < i-1; j++)
						{
							if(inv == false){
								if((data[j][sortCol].equals("") && !data[j+1][sortCol].equals("")) || (!data[j+1][sortCol].equals("") && Integer.parseInt(data[j][sortCol].substring(data[j][sortCol].indexOf("/")+2, data[j][sortCol].indexOf(" +"))) < Integer.parseInt(data[j+1][sortCol].substring(data[j+1][sortCol].indexOf("/")+2, data[j+1][sortCol].indexOf(" +")))))
								{
									tmpRow = data[j+1];
									data[j+1] = data[j];
									data[j] = tmpRow;
								}
								else
								{
									continue;
								}
							}
							else
							{
								if(data[j+1][sortCol].equals("") || (!data[j][sortCol].equals("") && Integer.parseInt(data[j][sortCol].substring(data[j][sortCol].indexOf("/")+2, data[j][sortCol].indexOf(" +"))) > Integer.parseInt(data[j+1][sortCol].substring(data[j+1][sortCol].indexOf("/")+2, data[j+1][sortCol].indexOf(" +")))))
								{
									tmpRow = data[j+1];
									data[j+1] = data[j];
									data[j] = tmpRow;
								}
								else
								{
									continue;
								}
							}
						}
					}
					return;
				}
				else
				{
					// All other columns compare as text, ignoring case: ascending by default,
					// descending when inverted.
					for(int i = data.length; i > 0; i--)
					{
						for(int j = 0; j < i-1; j++)
						{
							if(inv == false){
								if(data[j][sortCol].compareToIgnoreCase(data[j+1][sortCol]) > 0)
								{
									tmpRow = data[j+1];
									data[j+1] = data[j];
									data[j] = tmpRow;
								}
								else
								{
									continue;
								}
							}
							else {
								if(data[j][sortCol].compareToIgnoreCase(data[j+1][sortCol]) < 0)
								{
									tmpRow = data[j+1];
									data[j+1] = data[j];
									data[j] = tmpRow;
								}
								else
								{
									continue;
								}
							}
						}
					}
					return;
				}
			}
		}
	}
	
	
	/**
	 * Shows a modal yes/no dialog. Only "Ja" sends the cancel op for the row's hash; closing the
	 * dialog or pressing "Nein" sends nothing.
	 */
	public void askCancel(String[] row){
		final String name = row[1];
		final String hash = row[9];
		// The dialog is built and shown in the anonymous subclass's initializer; because it is
		// modal, setVisible(true) at its end does not return until the dialog is disposed.
		new JDialog(){
			private static final long serialVersionUID = 1L;
			
			{
				setModal(true);
				setAlwaysOnTop(true);
				setSize(500, 120);
				setResizable(false);
				
				Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
				// Subtracting half of the 500x120 size from the screen's center point centers the
				// dialog.
				setLocation((int) center.getX()-250, (int) center.getY()-60);
				
				setTitle("Abbruch");
				setLayout(new BorderLayout());
				
				// Obere Ansicht
				JLabel msg = new JLabel("<html><div align=\"center\">Soll die Datei wirklich abgebrochen und gelöscht werden?<br>"
						+ name);
				msg.setHorizontalAlignment(JLabel.CENTER);
				add(msg, BorderLayout.CENTER);
				
				// Buttons
				JPanel btnPanel = new JPanel();
				btnPanel.setLayout(new BorderLayout());
				JButton btOK = new JButton("Ja");
				btOK.setPreferredSize(new Dimension(247, 25));
				btOK.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// Hier dann Cancel ausführen
						EselNet.setAction("&op=cancel&file="+hash);
						System.out.println("Abbrechen der Datei: "+name+" | Hash: "+hash);

						dispose();
						
						Gui.runCurrentModule();
					}
				});
				btnPanel.add(btOK, BorderLayout.WEST);

				JButton btCancel = new JButton("Nein");
				btCancel.setPreferredSize(new Dimension(247, 25));
				btCancel.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent event){
						dispose();
					}
				});
				btnPanel.add(btCancel, BorderLayout.EAST);
				
				add(btnPanel, BorderLayout.SOUTH);
			
				addWindowListener(new WindowListener(){
					public void windowOpened(WindowEvent event){
					}
					public void windowClosing(WindowEvent event){
						dispose();
					}
					public void windowClosed(WindowEvent event){
						setVisible(false);
					}
					public void windowIconified(WindowEvent event){
					}
					public void windowDeiconified(WindowEvent event){
					}
					public void windowActivated(WindowEvent event){
					}
					public void windowDeactivated(WindowEvent event){
					}
				});
				
				setVisible(true);
			}
		};
	}
	/**
	 * Uses the same modal pattern as askCancel, with the field prefilled with the row's name minus
	 * its "<html>" and "</html>" tags. A HeadlessException from creating a dialog without a
	 * display is caught and printed.
	 */
	public synchronized void renameFile(final String[] row)
	{
		final String name = row[1];
		final String hash = row[9];
		try {
				new JDialog(){
					private static final long serialVersionUID = 1L;
					{
						setModal(true);
						setAlwaysOnTop(true);
						setSize(500, 100);
						setResizable(false);
						
						Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
						setLocation((int) center.getX()-250, (int) center.getY()-50);
						
						setTitle("Umbenennen");
						setLayout(new BorderLayout());

						// Obere Ansicht
						JLabel lbName = new JLabel("Neuer Name:");
						add(lbName, BorderLayout.NORTH);
						
						
						final TextField tfName = new TextField(name.replace("<html>", "").replace("</html>", ""));
						tfName.setPreferredSize(new Dimension(494, 25));
						add(tfName, BorderLayout.CENTER);
						
						// Buttons
						JPanel btnPanel = new JPanel();
						btnPanel.setLayout(new BorderLayout());
						JButton btOK = new JButton("OK");
						btOK.setPreferredSize(new Dimension(247, 25));
						btOK .addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent event){
								
								try {
									// The typed name is URL-encoded as UTF-8 so spaces and
									// reserved characters survive inside the query fragment; for
									// example, "a b&c" becomes "a+b%26c". The hash is appended
									// unencoded.
									EselNet.setAction("&op=rename&name="+URLEncoder.encode(tfName.getText(), "UTF-8")+"&file="+hash);
								
									System.out.println("Umbenennen der Datei: "+name+" | Hash: "+hash+"\n     in: "+tfName.getText());
								} catch (UnsupportedEncodingException e) {
									System.out.println("Umbenennen fehlgeschlagen: "+e);
								}	
								dispose();
								
								Gui.runCurrentModule();
							}
						});
						btnPanel.add(btOK, BorderLayout.WEST);
						JButton btCancel = new JButton("Abbrechen");
						btCancel .setPreferredSize(new Dimension(247, 25));
						btCancel .addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent event){
								dispose();
							}
						});
						btnPanel.add(btCancel, BorderLayout.EAST);
						
						add(btnPanel, BorderLayout.SOUTH);
					
						addWindowListener(new WindowListener(){
							public void windowOpened(WindowEvent event){
							}
							public void windowClosing(WindowEvent event){
								dispose();
							}
							public void windowClosed(WindowEvent event){
								setVisible(false);
							}
							public void windowIconified(WindowEvent event){
							}
							public void windowDeiconified(WindowEvent event){
							}
							public void windowActivated(WindowEvent event){
							}
							public void windowDeactivated(WindowEvent event){
							}
						});
	
						
						setVisible(true);
					}
				};
		}
		catch (HeadlessException e) { e.printStackTrace(); }
	}
	
	/**
	 * Modal details dialog. Values taken from the row are already formatted; the rest come from the
	 * matching dlFile entry.
	 */
	public void showDetails(final String[] rowData)
	{
		// dlFile ist nicht gefiltert, also übersetzen...
		final int row = translateRowToDlFile(rowData);
		// A file that has left the list since the menu opened has no details to show.
		if (row >= dlFile.size())
			return;
		// Combines the row's already formatted strings (size, status and progress) with values
		// read fresh from the list entry at index row; both describe the same file because row was
		// found by its hash.
		new JDialog(){
			private static final long serialVersionUID = 1L;
			
			{
				setModal(true);
				setAlwaysOnTop(true);
				setSize(500, 320);
				
				Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
				setLocation((int) center.getX()-250, (int) center.getY()-160);				
				
				setTitle("Datei Details");
				// Eleven grid rows hold the ten labels and the OK button.
				setLayout(new GridLayout(11,1));

				// A leading "<html>" makes the label render as HTML, after any "<html>" already in
				// the name is removed.
				JLabel lbName = new JLabel("<html>Dateiname: " + ((Transfer.DlFile)dlFile.get(row)).getName().replace("<html>", "")); 
				add(lbName);
				JLabel lbHash = new JLabel("Hash: " + ((Transfer.DlFile)dlFile.get(row)).getHash());
				add(lbHash);
				JLabel lbSize = new JLabel("Dateigröße: " + rowData[4] + " (Größe auf Disk: " + ((Transfer.DlFile)dlFile.get(row)).getSizeOnDisk() + ")");
				add(lbSize);
				JLabel lbMet = new JLabel("met-Datei: " + ((Transfer.DlFile)dlFile.get(row)).getMet());
				add(lbMet);
				JLabel lbStatus = new JLabel("Status: " + rowData[2]);
				add(lbStatus);
				JLabel lbFertig = new JLabel("Fertiggestellt: " + rowData[5] + "/" + rowData[4] + " (" + rowData[0] + ")");
				add(lbFertig);
				// The total shown is usable plus NNP sources; A4AF sources are listed but not
				// added in.
				JLabel lbQuellen = new JLabel("Quellen: " + (((Transfer.DlFile)dlFile.get(row)).getSourcesUsable()+((Transfer.DlFile)dlFile.get(row)).getSourcesNNP()) + " (nützlich: " + ((Transfer.DlFile)dlFile.get(row)).getSourcesUsable() + ", NNP: " +((Transfer.DlFile)dlFile.get(row)).getSourcesNNP()+ ", A4AF: " + ((Transfer.DlFile)dlFile.get(row)).getSourcesA4AF() + ")");
				add(lbQuellen);
				// For example, 37 available of 120 parts gives 37*100/120 = 3700/120 = 30 when
				// both values are integers, shown as "30%".
				JLabel lbParts = new JLabel("Dateiteile: " + ((Transfer.DlFile)dlFile.get(row)).getFileParts() + ", verfügbar: " + 
						((Transfer.DlFile)dlFile.get(row)).getAvailableFileParts() + " (" + 
						// zuerst multiplizieren, damit die Ganzzahldivision nicht auf 0 abrundet
						(((Transfer.DlFile)dlFile.get(row)).getAvailableFileParts()*100/((Transfer.DlFile)dlFile.get(row)).getFileParts()) + "%)");
				add(lbParts);
				JLabel lbKompl = new JLabel("Zuletzt Komplett entdeckt: " + ((Transfer.DlFile)dlFile.get(row)).getLastFullSeen());
				add(lbKompl);
				JLabel lbLastRec = new JLabel("Letzter Empfang: " + ((Transfer.DlFile)dlFile.get(row)).getLastDl());
				add(lbLastRec);

				
				JButton btClose = new JButton("OK");
				btClose.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent event){
						dispose();
					}
				});
				add(btClose);
			
				addWindowListener(new WindowListener(){
					public void windowOpened(WindowEvent event){
					}
					public void windowClosing(WindowEvent event){
						dispose();
					}
					public void windowClosed(WindowEvent event){
						setVisible(false);
					}
					public void windowIconified(WindowEvent event){
					}
					public void windowDeiconified(WindowEvent event){
					}
					public void windowActivated(WindowEvent event){
					}
					public void windowDeactivated(WindowEvent event){
					}
				});
				
				setVisible(true);
			}
		};
		
	}
	
	// Funktion zur Übersetzung der Zeile in die entsprechende Zeile in LinkedList dlFile
	private int translateRowToDlFile(String[] row)
	{
		// Linear search by the hash in cell 9. When no entry matches, the loop runs out and
		// dlFile.size() is returned, which callers treat as not found; with duplicate hashes the
		// first entry wins.
		int i = 0;
		for (i = 0; i <dlFile.size(); i++)
		{
			
			if (((Transfer.DlFile) dlFile.get(i)).getHash().equals(row[9])) // i gibt die Zeile in LL dlFile
			{
				break;
			}
		}
		return i;
	}
	
}
