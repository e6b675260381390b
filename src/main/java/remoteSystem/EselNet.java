/*
 * Keeps the connection to the remote web interface as static state shared by all modules: host,
 * port and password from setMule, the session id from connect, and the URL of the next request
 * from setAction. A request is a setAction call followed by transAction. transAction fetches the
 * reply, unpacks it when it is gzip, and stores its text in a pooled StringBuffer tagged with the
 * caller's owner id. getMySB looks that buffer up and releaseSb frees it. I/O and URL errors in
 * connect, setAction and transAction end in disconnect, which clears the session and resets the
 * status panel and Gui.
 */
package remoteSystem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract class EselNet extends JPanel implements Runnable{
	private static final long serialVersionUID = 1L;
	protected static String host;
	protected static String password;
	protected static URL eselURL;
	protected static boolean running=false;
	protected static boolean connected=false;
	protected static int port;
	/**
	 * 0 means no session: parseHeader and transAction do nothing while it is 0, and disconnect
	 * sets it back to 0.
	 */
	protected static int sesID=0;
	protected static StringBuffer connSb=new StringBuffer();
	/**
	 * sbList and inUse are parallel lists: inUse at index i holds the owner id of buffer i, and 0
	 * marks a free buffer.
	 */
	protected static LinkedList sbList=new LinkedList();
	protected static LinkedList urlList=new LinkedList();
	protected static LinkedList inUse = new LinkedList();
	
	public static synchronized void setMule(String newHost,int newPort, String newPassword)
	{
		host=newHost;
		port=newPort;
		password=newPassword;
	}
	public static synchronized void connect(){
		System.out.println("Verbinde mit   http://"+host+":"+port);
		// The password is URL-encoded so that characters such as & or = cannot split the query.
		setAction("?p="+URLEncoder.encode(password, StandardCharsets.UTF_8)+"&w=password");
		try (Reader is = new InputStreamReader(eselURL.openStream())) {
			BufferedReader in = new BufferedReader(is);
			connSb.delete(0, connSb.length());
			String s;
			while (( s = in.readLine()) != null)
			{
				connSb.append(s);
				connSb.append("\n");
				// A successful login is recognised by a redirect line. From location.href =
				// "/?ses=12345&w=..." the id is 12345, the text between "ses=" and the first "&".
				if(s.contains("location.href = \"/?ses=")||
						s.contains("location.href = \"?ses="))
				{
					sesID=Integer.parseInt(s.substring(s.indexOf("ses=")+4, s.indexOf("&")));
					System.out.println("   - SessionID: "+sesID);
					break;
				}
			}
			in.close();
			// If no redirect line appeared and sesID is still 0, connected is not set and Gui is
			// not told.
			if(sesID!=0)
			{
				connected=true;
				Gui.globalConnect();
			}
		}catch(IOException e)
		{
			System.out.println("Verbindungsfehler: "+e);
			disconnect(2);
		}
	}

	public static synchronized void setAction(String urlFile){
		try{
			
			// Only builds the URL; nothing is sent until connect or transAction opens it.
			eselURL=new URL("http",
					host,port,"/"+urlFile);
		}catch(MalformedURLException e)
		{
			System.out.println("URL-Fehler: "+e);
			disconnect(1);
		}
	}
	public static synchronized void transAction(boolean justSend,long owner){
		boolean isgzip=true;
		if(sesID!=0){
			// Requests whose URL contains "ed2k=ed2k" leave the tray icon unchanged.
			if(!eselURL.toString().contains("ed2k=ed2k"))
			{
				try
				{
					Gui.getTrayIcon().setIcon(new ImageIcon(Class.forName("remoteSystem.Gui").getResource("h_server_busy.gif")));
				} catch(ClassNotFoundException e){
					System.out.println("Klasse nicht gefunden");
				}
			}
			System.out.println("..... Daten\u00fcbertragung .....");
			InputStream gzip=null;
			// one connection for each request: a reply that is not gzip is read again from its start
			try (InputStream answer=new BufferedInputStream(eselURL.openStream())) {
				BufferedReader in;
				// 16 bytes is more than the gzip check reads before it fails on a plain reply, so
				// reset can still rewind.
				answer.mark(16);
				try
				{
					gzip=new GZIPInputStream(answer);
				} catch(IOException e)
				{
					isgzip=false;
					answer.reset();
				}
				if(isgzip)
				{
					Reader gzipReader=new InputStreamReader(gzip);
					in=new BufferedReader(gzipReader);
				}else
				{
					Reader is=new InputStreamReader(answer);
					in=new BufferedReader(is);
				}
				// With justSend the request is made, but the reply is closed unread.
				if(!justSend){
					int i;
					StringBuffer tmpSb=null;
					// Reuses the first free buffer. Otherwise it appends a new buffer and its
					// owner entry together, so both lists keep the same length.
					for(i=0;i<sbList.size();i++){
						if(((Long)inUse.get(i)).equals(new Long(0))){
							tmpSb=(StringBuffer)sbList.get(i);
							break;
						}
					}
					if(tmpSb==null){
						tmpSb=new StringBuffer();
						sbList.add(tmpSb);
						inUse.add(new Long(owner));
					}else{
						inUse.set(i, new Long(owner));
					}
					tmpSb.delete(0, tmpSb.length());
					String s;
					while (( s = in.readLine()) != null)
					{
						tmpSb.append(s);
						tmpSb.append("\n");
					}
				}
				in.close();
			}catch(IOException e)
			{
				System.out.println("Fehler bei Daten\u00fcbertragung: "+e);
				disconnect(1);
			}
			// The icon returns to idle only while still connected; after a failure, disconnect has
			// already run.
			if(connected&&!eselURL.toString().contains("ed2k=ed2k")){
				try
				{
					Gui.getTrayIcon().setIcon(new ImageIcon(Class.forName("remoteSystem.Gui").getResource("h_server.gif")));
				} catch(ClassNotFoundException e){
					System.out.println("Klasse nicht gefunden");
				}
			}
		}
		System.gc();
	}
	protected abstract void disconnectModule(int type);
	public class StringBufferNotFoundExeption extends Throwable{
		private static final long serialVersionUID = 1L;
		
		public StringBufferNotFoundExeption(String message){
			super(message);
		}
	}
	protected abstract void reset();
	
	/**
	 * Sets running when no other action runs, in one step, so that of several waiting actions only
	 * one goes on. False while another action runs.
	 */
	protected static synchronized boolean takeRunning(){
		if(running) return false;
		running=true;
		return true;
	}

	/**
	 * Clears sesID before resetting the UI. Type 1 reports a lost connection and type 2 a failed
	 * one; any other value shows no message.
	 */
	protected static synchronized void disconnect(int type){
		sesID=0;
		EselMainVis.disconnect();
		System.out.println("Verbindung zu eMule verloren!");
		if(type==1){
			Gui.getTrayIcon().displayMessage("Verbindung unterbrochen", "Die Verbindung zu "+host+" wurde unterbrochen.", 2);
		}
		if(type==2)
		{
			Gui.getTrayIcon().displayMessage("Verbindungsfehler", "Die Verbindung zu "+host+" konnte nicht hergestellt werden.", 2);
		}
		connected=false;
		Gui.globalDisconnect();
	}
	
	/**
	 * For example, 3.14159 has third decimal 1 and is cut to 3.14. 1.237 has third decimal 7, so
	 * 0.01 is added first, giving about 1.247, which is cut to 1.24.
	 */
	protected static double cutDouble(double d){
		// Below 0.001 String.valueOf gives e.g. "8.58E-4", and two decimals of it are 0.
		if(Math.abs(d)<0.001) return 0.0;
		// From 10^7 up it gives e.g. "1.0E7", and "Infinity" has no decimal point.
		if(Math.abs(d)>=1e7) return Math.floor(d*100+0.5)/100;
		String ds=String.valueOf(d);
		if(!ds.equals("NaN")&&ds.substring(ds.indexOf("."), ds.length()).length()>3)
		{
			// third decimal digit decides rounding
			int rndVal=ds.charAt(ds.indexOf(".")+3)-'0';
			if(rndVal>=5)
			{
				ds=String.valueOf(d+0.01);
			}
			d=Double.parseDouble(ds.substring(0, ds.indexOf(".")+3));
		}
		return d;
	}

	public static synchronized String getHost() {
		// Reads the host from the last URL built by setAction, not from the host field.
		return eselURL.getHost();
	}
	
	/**
	 * Frees every buffer held by this owner; after that, getMySB throws for the owner until
	 * transAction assigns it a buffer again.
	 */
	protected static synchronized void releaseSb(long owner){
		for(int i=0;i<inUse.size();i++){
			if(((Long)inUse.get(i)).equals(new Long(owner))){
				inUse.set(i, new Long(0));
			}
		}
		
	}
	
	protected static synchronized StringBuffer getMySB(long owner) throws StringBufferNotFoundExeption{
		for(int i=0;i<inUse.size();i++){
			if(((Long)inUse.get(i)).equals(new Long(owner))){
				return (StringBuffer)sbList.get(i);
			}
		}
		// The exception is an inner class of EselNet, so it needs an enclosing instance, which the
		// selected module supplies.
		throw Gui.getSelectedModule().new StringBufferNotFoundExeption("Kein StringBuffer f\u00fcr "+owner+" vorhanden.");
	}
}
