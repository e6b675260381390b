/*
 * Turns the upload list from Transfer into a sorted grid of seven text columns for a table. Each
 * fireTableDataChanged rebuilds the grid from the list and sorts it before notifying listeners.
 * getValueAt reads only the grid, so the table shows list changes only after such a call. Text
 * columns sort case-insensitively from A to Z, and columns 4 to 6 sort by the number before "MB",
 * largest first. toggleInv reverses either order and setSortCol returns to the default.
 */
package remoteSystem;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

import remoteSystem.Transfer.UlFile;

//$$$$$$$$$$$$$$$$$$
//$ Upload-Tabelle $
//$$$$$$$$$$$$$$$$$$
public class UlTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	private LinkedList ulFile = Transfer.getUlFile();
	/**
	 * Rows stay null until the first rebuild; sortData returns early on such a grid.
	 */
	private String[][] data = new String[ulFile.size()][7];
	private String[] header = {"Name", "User", "Software", "Upload-Zeit", "Upload (Session)", "Download (Session)", "Geschwindigkeit"};
	private int sortCol = 0;
	private boolean inv = false;

	
	public int getSortCol() {
		return sortCol;
	}
	
		
	public void setSortCol(int col) {
	
		inv = false;
		sortCol = col;
	}
	@Override
	public int getRowCount() {
		
		return data.length;
	}

	@Override
	public int getColumnCount() {
		
		return header.length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		
		return data[row][col];
	}
	
	
	public String getColumnName(int col) {
		
		return header[col];
	}
	
	/**
	 * Rebuilds before notifying, so listeners read the new rows.
	 */
	public synchronized void fireTableDataChanged() {
		
		getData();
		super.fireTableDataChanged();
	}
	
	
		//++++++++++++++++++++++++++++++++++++++++++++++++++
		//+     Tablle mit Daten fuellen                  +
		//++++++++++++++++++++++++++++++++++++++++++++++++++
	private synchronized void getData() {
		
		data = new String[ulFile.size()][header.length];
		for (int i=0; i<ulFile.size(); i++) {
				
			data[i][0] = ((UlFile)ulFile.get(i)).getName();
			data[i][1] = ((UlFile)ulFile.get(i)).getUser();
			data[i][2] = ((UlFile)ulFile.get(i)).getSoftware();
			data[i][3] = ((UlFile)ulFile.get(i)).getUlTime();
			// Formatted as total and session, e.g. "12.5 MB (3.1 MB)". Numeric sorting reads only
			// the part before the first "MB", here 12.5.
			data[i][4] = ((UlFile)ulFile.get(i)).getUl() + " MB" + 
								" (" + ((UlFile)ulFile.get(i)).getUlSes() + " MB)";
			data[i][5] = ((UlFile)ulFile.get(i)).getDl() + " MB" +
								" (" + ((UlFile)ulFile.get(i)).getDlSes() + " MB)";
			data[i][6] = ((UlFile)ulFile.get(i)).getSpeed() + " MB/s";
				
		}
		sortData();
	}
	
	public synchronized void toggleInv() {
		inv = !inv;
	}
	
		//++++++++++++++++++++++++++++++++++++++++++++++++++
		//+           sortiert die Daten                   +
		//++++++++++++++++++++++++++++++++++++++++++++++++++
	public synchronized void sortData() {
		
		if (data.length < 1 || data[0][0] == null) {
			return;
		}
		String[] tmpRow = new String[8];
		// Bubble sort: pass i carries the row that sorts last to index i-1. Whole row arrays are
		// swapped, so each row's cells stay together.
		if (sortCol != 4 && sortCol != 5 && sortCol != 6) { //wenn nach Namen/User/Zeit/Software sortiert wird...
			for (int i=data.length; i > 0; i--) {
				for (int j=0; j < i-1; j++) {
					if (!inv) {
					if (data[j][sortCol].compareToIgnoreCase(data[j+1][sortCol]) > 0) {
						tmpRow = data[j+1];
						data[j+1] = data[j];
						data[j] = tmpRow;
					}
					} else if (data[j][sortCol].compareToIgnoreCase(data[j+1][sortCol]) < 0) {
						tmpRow = data[j+1];
						data[j+1] = data[j];
						data[j] = tmpRow;
					}
				}
			}
		} else { //...nach Ul/Dl/Geschwindigkeit
			for (int i=data.length; i > 0; i--) {
				for (int j=0; j < i-1; j++) {
					if (!inv) {
						// Double.parseDouble ignores the space left before "MB". Swapping when the
						// left value is smaller puts larger values first, so 3.0 followed by 7.5
						// becomes 7.5, 3.0.
						if (Double.parseDouble(data[j][sortCol].substring(0, data[j][sortCol].indexOf("MB"))) <
								Double.parseDouble(data[j+1][sortCol].substring(0, data[j+1][sortCol].indexOf("MB")))) {
							tmpRow = data[j+1];
							data[j+1] = data[j];
							data[j] = tmpRow;
						}
					} else if (Double.parseDouble(data[j][sortCol].substring(0, data[j][sortCol].indexOf("MB"))) >
								Double.parseDouble(data[j+1][sortCol].substring(0, data[j+1][sortCol].indexOf("MB")))) {
						tmpRow = data[j+1];
						data[j+1] = data[j];
						data[j] = tmpRow;
					}
				}
			}
		}
	}
	
}
