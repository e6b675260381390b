/*
 * Shows the status of a remote client's web interface in a two-row panel, and turns the text of
 * its status page into label texts and a category list. All widgets are static, so parseHeader,
 * disconnect, setCat and the setters work without an instance. Because a Swing component has only
 * one parent, the widgets show in the panel built last. parseHeader scans the page line by line
 * and feeds values to the setters. At the first option list it hands the categories to setCat and
 * returns where it stopped. setCat rebuilds the combo box under the creating flag, so the item
 * listener stays quiet until the saved choice is restored.
 */
package remoteSystem;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class EselMainVis extends JPanel{
	private static final long serialVersionUID = 1L;
	/**
	 * The button's text is the state the listener switches on: "Connect" and "Disconnect" leave it
	 * enabled, and the two connecting texts disable it.
	 */
	private static JButton btConn = new JButton("");
	/**
	 * The four top-row labels read as one phrase, server "    (" users "(max)" files " )", so each
	 * setter adds its own share of the brackets.
	 */
	private static JLabel server=new JLabel("Nicht verbunden    ("),
	user=new JLabel("0"), maxUser=new JLabel("(0)"), files=new JLabel("0 )"), kadConn=new JLabel("Nicht verbunden");
	private static JLabel dlSpeed=new JLabel("Download: 0.0"), dlSL=new JLabel("(0)"),ulSpeed=new JLabel("Upload: 0.0"),
	ulSL=new JLabel("(0)"), conns=new JLabel("0"), maxConns=new JLabel("(0)");
	private static JComboBox cat = new JComboBox();
	/**
	 * creating is true from class load until the first setCat finishes, and again during each
	 * rebuild; while it is set, the item listener neither saves the choice nor updates modules.
	 */
	private static boolean creating=true;
	/**
	 * Counts only the categories taken from the page, not the "Alle" fallback or the fixed filter
	 * entries that setCat appends after them.
	 */
	private static int catCount=0;
	/**
	 * Set by parseHeader when the page shows the admin menu, and reported to Gui only when the
	 * option list is reached.
	 */
	private static boolean admin=false;
	public EselMainVis(){
		btConn.setText("Connect");
		setPreferredSize(new Dimension(1274,70));
		btConn.setIcon(new ImageIcon(getClass().getResource("l_connect.gif")));
		btConn.addActionListener(new ActionListener()
		{ 
			public void actionPerformed(ActionEvent arg0) {
				// This compares references. It matches because every text this class puts on the
				// button is a string literal, and literals are interned. While a connecting text
				// shows, neither branch runs.
				if(btConn.getText()=="Disconnect")
				{
					Gui.manDisconnect();
				}
				else if(btConn.getText()=="Connect")
				{
					Gui.manConnect(false);
				}
			}});
		// The top row hangs from the panel's north edge, from server through Kad left to right,
		// with the button pinned to the east. The second row sits 3 px below the button, so its
		// position follows the button's height.
		SpringLayout lay1 = new SpringLayout();
		setLayout(lay1);

		server.setIcon(new ImageIcon(getClass().getResource("high.gif")));
		user.setIcon(new ImageIcon(getClass().getResource("l_users.gif")));
		files.setIcon(new ImageIcon(getClass().getResource("filetype_other.gif")));
		kadConn.setIcon(new ImageIcon(getClass().getResource("h_kad.gif")));
		dlSpeed.setIcon(new ImageIcon(getClass().getResource("arrow_down.gif")));
		ulSpeed.setIcon(new ImageIcon(getClass().getResource("arrow_up.gif")));
		conns.setIcon(new ImageIcon(getClass().getResource("l_con.gif")));
		add(server);
		add(user);
		add(maxUser);
		add(files);
		add(kadConn);
		add(dlSpeed);
		add(dlSL);
		add(ulSpeed);
		add(ulSL);
		add(conns);
		add(maxConns);
		add(cat);
		add(btConn);

		lay1.putConstraint(SpringLayout.WEST, server, 3,
                SpringLayout.WEST, this);
		lay1.putConstraint(SpringLayout.NORTH, server, 5,
                SpringLayout.NORTH, this);
		lay1.putConstraint(SpringLayout.WEST, user, 2,
                SpringLayout.EAST, server);
		lay1.putConstraint(SpringLayout.NORTH, user, 5,
                SpringLayout.NORTH, this);
		lay1.putConstraint(SpringLayout.WEST, maxUser, 5,
                SpringLayout.EAST, user);
		lay1.putConstraint(SpringLayout.NORTH, maxUser, 5,
                SpringLayout.NORTH, this);
		lay1.putConstraint(SpringLayout.WEST, files, 10,
                SpringLayout.EAST, maxUser);
		lay1.putConstraint(SpringLayout.NORTH, files, 5,
                SpringLayout.NORTH, this);
		lay1.putConstraint(SpringLayout.WEST, kadConn, 50,
                SpringLayout.EAST, files);
		lay1.putConstraint(SpringLayout.NORTH, kadConn, 5,
                SpringLayout.NORTH, this);
		lay1.putConstraint(SpringLayout.EAST, btConn, -3,
                SpringLayout.EAST, this);
		lay1.putConstraint(SpringLayout.NORTH, btConn, 5,
                SpringLayout.NORTH, this);
		lay1.putConstraint(SpringLayout.WEST, dlSpeed, 3,
				SpringLayout.WEST, this);
		lay1.putConstraint(SpringLayout.NORTH, dlSpeed, 3,
                SpringLayout.SOUTH, btConn);
		lay1.putConstraint(SpringLayout.WEST, dlSL, 5,
				SpringLayout.EAST, dlSpeed);
		lay1.putConstraint(SpringLayout.NORTH, dlSL, 3,
                SpringLayout.SOUTH, btConn);
		lay1.putConstraint(SpringLayout.WEST, ulSpeed, 30,
				SpringLayout.EAST, dlSL);
		lay1.putConstraint(SpringLayout.NORTH, ulSpeed, 3,
                SpringLayout.SOUTH, btConn);
		lay1.putConstraint(SpringLayout.WEST, ulSL, 5,
				SpringLayout.EAST, ulSpeed);
		lay1.putConstraint(SpringLayout.NORTH, ulSL, 3,
                SpringLayout.SOUTH, btConn);
		lay1.putConstraint(SpringLayout.WEST, conns, 50,
				SpringLayout.EAST, ulSL);
		lay1.putConstraint(SpringLayout.NORTH, conns, 3,
                SpringLayout.SOUTH, btConn);
		lay1.putConstraint(SpringLayout.WEST, maxConns, 5,
				SpringLayout.EAST, conns);
		lay1.putConstraint(SpringLayout.NORTH, maxConns, 3,
                SpringLayout.SOUTH, btConn);
		lay1.putConstraint(SpringLayout.EAST, cat, -3,
                SpringLayout.EAST, this);
		lay1.putConstraint(SpringLayout.NORTH, cat, 3,
                SpringLayout.SOUTH, btConn);
		cat.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				// Adding items to the combo box or clearing it also fires item events; the
				// creating flag and the item-count check keep those from overwriting the saved
				// "lastcat" or starting an update.
				if(cat.getItemCount()>0&&!creating)
				{
					Preferences options = Preferences.userRoot().node("/EselRemote/Options");
					options.put("lastcat",(String)cat.getSelectedItem());
					Gui.updateModules();
				}
			}
		});
	}

	public static void setConnButton(boolean connecting, boolean auto){
		if(connecting){
			if(auto){
				btConn.setText("Auto-Connecting...");
			}else{
				btConn.setText("Connecting...");
			}
			btConn.setEnabled(false);
		}else{
			if(EselNet.connected){
				btConn.setText("Disconnect");
				btConn.setEnabled(true);
			}else{
				btConn.setText("Connect");
				btConn.setEnabled(true);
			}
		}
	}

	/**
	 * Parses only when the text contains the current session id and that id is nonzero; otherwise
	 * it returns 0. Otherwise it returns the offset just past the line that ended the option list,
	 * or the text length if no option line appeared.
	 */
	protected static synchronized int parseHeader(StringBuffer sb){
		int i=0;
		int end=0;
		String tmpStr;
		// Cleared on every call, so the flag reflects only the page being parsed.
		admin=false;
		if(sb.indexOf(String.valueOf(EselNet.sesID))!=-1 && EselNet.sesID!=0){
			System.out.println("..... parse Header .....");
			for(i=0;i<sb.length()&&i!=-1;)
			{
				// Each slice runs from the previous newline (included) to the next one, so every
				// line is visited once and i ends at the text length.
				if(sb.indexOf("\n", i+1)==-1) end=sb.length();
				else end=sb.indexOf("\n", i+1);
				tmpStr=sb.substring(i, end);
				i=end;
				if(tmpStr.contains("&w=server&c=disconnect"))
				{
					// The offsets skip the marker plus one more character and stop one before the
					// first "(". For the server that is the 13-character align="left"> tag plus a
					// space, leaving just the name.
					setServer(tmpStr.substring(tmpStr.indexOf("align=\"left\">")+14, tmpStr.indexOf("(")-1));
					setFiles((tmpStr.substring(tmpStr.indexOf("<img src=\"filetype_other.gif\" align=\"middle\">")+46, tmpStr.indexOf(")</td>"))));
				}
				if(tmpStr.contains("<img src=\"h_kad.gif\" width=\"16\" height=\"16\" align=\"left\">"))
				{
					// Kad counts as connected only when the text equals "Verbunden" exactly.
					setKadConn((tmpStr.substring(tmpStr.indexOf("<img src=\"h_kad.gif\" width=\"16\" height=\"16\" align=\"left\">")+58,tmpStr.indexOf("(")-1).equals("Verbunden")));
				}
				if(tmpStr.contains("<img src=\"arrow_down.gif\" align=\"left\" hspace=\"3\" vspace=\"4\"> Download:"))
				{
					// For "Download: 12.5 (Unbegrenzt)" the speed is "12.5", which lies 10
					// characters after the label start and ends one before "(". The limit
					// "Unbegrenzt" becomes 0.0, which setDlSL shows as "Unbegrenzt" while
					// connected.
					setDlSpeed(Double.parseDouble(tmpStr.substring(tmpStr.indexOf("Download:")+10, tmpStr.indexOf("(")-1)));
					String tmpDlSL=tmpStr.substring(tmpStr.indexOf("(")+1, tmpStr.indexOf(")"));
					if(!tmpDlSL.equals("Unbegrenzt"))
					{
						setDlSL(Double.parseDouble(tmpDlSL));
					}else
					{
						setDlSL(0.0);
					}
				}
				if(tmpStr.contains("<img src=\"arrow_up.gif\" align=\"left\" hspace=\"3\" vspace=\"4\"> Upload:"))
				{
					// Same layout as the download line: "Upload: 3.2 (40)" gives speed 3.2 and
					// limit 40.
					setUlSpeed(Double.parseDouble(tmpStr.substring(tmpStr.indexOf("Upload:")+8, tmpStr.indexOf("(")-1)));
					String tmpUlSL=tmpStr.substring(tmpStr.indexOf("(")+1, tmpStr.indexOf(")"));
					if(!tmpUlSL.equals("Unbegrenzt"))
					{
						setUlSL(Double.parseDouble(tmpUlSL));
					}else
					{
						setUlSL(0.0);
					}
				}
				if(tmpStr.contains("<img src=\"l_con.gif\" align=\"left\" hspace=\"3\" vspace=\"4\"> Aktive Verbindungen:"))
				{
					// From "Aktive Verbindungen: 17 (500)" this takes 17 as active and 500 as
					// maximum; a non-numeric value throws NumberFormatException out of the method.
					setConns(
						Integer.parseInt(
							tmpStr.substring(
								tmpStr.indexOf("Verbindungen:")+14,
								tmpStr.indexOf("(")-1
							)
						)
					);
					setMaxConns(
						Integer.parseInt(
							tmpStr.substring(
								tmpStr.indexOf("(") +1,
								tmpStr.indexOf(")")
							)
						)
					);
				}
				if(tmpStr.contains("<img src=\"l_users.gif\" align=\"left\" hspace=\"3\" vspace=\"4\"> Benutzer:")){
					// User counts stay text, so whatever format the page uses passes through
					// unparsed.
					setUser(
						tmpStr.substring(
							tmpStr.indexOf("Benutzer:")+10,
							tmpStr.indexOf("(")-1
						)
					);
					setMaxUser(tmpStr.substring(
							tmpStr.indexOf("(") +1,tmpStr.indexOf(")")
						)
					);
					
				}
				if(tmpStr.contains("adminmenu(event,'admin')")){
					admin=true;
				}
				if(tmpStr.contains("<option "))
				{
					LinkedList tmpCatList=new LinkedList();
					int optStart;
					int textStart;
					int textEnd;
					// Keeps reading lines while they contain an option tag, and takes only the
					// first option of each line. The line that ends the loop is consumed as well,
					// which is why i is returned right after it.
					while(tmpStr.contains("<option ")&&i<sb.length()&&i!=-1)
					{
						optStart=tmpStr.indexOf("<option ");
						// The option text is what lies between the tag's closing ">" and the next
						// "<"; for example, <option value="1">Filme</option> gives "Filme".
						textStart=tmpStr.indexOf(">", optStart)+1;
						textEnd=tmpStr.indexOf("<", textStart);
						tmpCatList.add(tmpStr.substring(textStart, textEnd));
						if(sb.indexOf("\n", i+1)==-1) end=sb.length();
						else end=sb.indexOf("\n", i+1);
						tmpStr=sb.substring(i, end);
						i=end;
					}
					setCat(tmpCatList);
					Gui.setAdmin(admin);
					return i;
				}
			}
		}
		return i;
	}

	public static synchronized void disconnect(){
		setServer("Nicht verbunden");
		setFiles("0");
		setKadConn(false);
		setDlSpeed(0);
		setDlSL(0);
		setUlSpeed(0);
		setUlSL(0);
		setConns(0);
		setMaxConns(0);
		setUser("0");
		setMaxUser("0");
		cat.removeAllItems();
		catCount=0;
		admin=false;
		btConn.setText("Connect");
		btConn.setEnabled(true);
	}

	/**
	 * Rebuilds the combo box only when the category names or their count changed, or when the box
	 * is empty. For example, [A,B] after [A,B] keeps the box as is, while [A,C] or [A] rebuilds
	 * it.
	 */
	public static synchronized void setCat(LinkedList catList)
	{
		boolean newCat=false;
		for(int i=0;i<catCount&&i<catList.size();i++)
		{
			if(!cat.getItemAt(i).equals(catList.get(i)))
			{
				newCat=true;
				break;
			}
		}
		if(catCount!=catList.size())
		{
			newCat=true;
		}
		if(newCat||cat.getItemCount()==0)
		{
			// Set before clearing, because removeAllItems and addItem fire item events that would
			// otherwise overwrite the saved choice.
			creating=true;
			cat.removeAllItems();
			int i=0;
			while(i<catList.size())
			{
				cat.addItem((String)catList.get(i));
				i++;
			}
			// An empty list still leaves "Alle" first, so the saved default has an entry to match.
			if(catList.size()==0) cat.addItem("Alle");
			if(catList.size()>0)
			{
				((String)cat.getItemAt(0)).replace(
						((String)cat.getItemAt(0)),
						"Alle"
					);
			}
			// The separator and the fixed status filters follow the page's categories, so their
			// indexes shift with the list size; getCatItemIndex finds them by name.
			cat.addItem("-------------------------------------");
			cat.addItem("Unkatalogisiert");
			cat.addItem("Unvollst\u00e4ndig");
			cat.addItem("Fertiggestellt");
			cat.addItem("Warte");
			cat.addItem("Ladend");
			cat.addItem("Angehalten");
			cat.addItem("Jemals komplett gesehen");
			cat.addItem("Nie komplett gesehen");
			Preferences options = Preferences.userRoot().node("/EselRemote/Options");
			// Restores the choice saved by the item listener, defaulting to "Alle". If that name
			// is gone, the selection stays on the first entry, which addItem selected when the box
			// was empty.
			String tmpCat = options.get("lastcat", "Alle");
			for(i=0;i<cat.getItemCount();i++){
				if(cat.getItemAt(i).equals(tmpCat)){
					cat.setSelectedIndex(i);
					break;
				}
			}
			catCount=catList.size();
			creating=false;
		}
	}
	public static String getSelCat(){
		return (String)cat.getSelectedItem();
	}
	
	public static JComboBox getCombCat(){
		return cat;
	}
	
	public static int getCatCount(){
		return catCount;
	}
	public static String getCatAt(int i){
		return (String)cat.getItemAt(i);
	}
	/**
	 * Linear search by name that returns -1 when no entry matches.
	 */
	public static int getCatItemIndex(String catName){
		int i=0;
		while(i<cat.getItemCount()&&!cat.getItemAt(i).equals(catName)){
			i++;
		}
		if(i>=cat.getItemCount()){
			return -1;
		}else{
			return i;
		}
	}
	
	public static int getSelCatIndex(){
		return cat.getSelectedIndex();
	}

	public static void setConns(int connCount) {
		conns.setText(String.valueOf(connCount));
	}

	public static void setDlSL(double dlLimit) {
		// The int cast truncates, so 12.7 shows as "(12)".
		String dlSlString=String.valueOf((int) dlLimit);
		// Zero means unlimited only while connected; when not connected, zero shows as "(0)".
		if(dlLimit==0&&EselNet.connected){
			dlSlString="Unbegrenzt";
		}
		dlSL.setText("("+dlSlString+")");
	}

	public static void setDlSpeed(double speed) {
		dlSpeed.setText("Download: "+speed);
	}

	public static void setFiles(String fileText) {
		files.setText(fileText+" )");
	}

	public static void setKadConn(boolean kadConnected) {
		kadConn.setText(kadConnected?"Verbunden":"Nicht verbunden");
	}

	public static void setMaxConns(int maxConnCount) {
		maxConns.setText("("+maxConnCount+")");
	}

	public static void setMaxUser(String maxUserText) {
		maxUser.setText("("+maxUserText+")");
	}


	public static void setServer(String serverName) {
		server.setText(serverName+"    (");
	}

	public static void setUlSL(double ulLimit) {
		String ulSlString=String.valueOf((int) ulLimit);
		if(ulLimit==0&&EselNet.connected){
			ulSlString="Unbegrenzt";
		}
		ulSL.setText("("+ulSlString+")");
	}
	public static void setUlSpeed(double speed) {
		ulSpeed.setText("Upload: "+speed);
	}
	public static void setUser(String userText) {
		user.setText(userText);
	}
}
