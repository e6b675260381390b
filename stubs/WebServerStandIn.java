/*
 * Stand-in for the eMule web server, which these machines lack. It serves, on 127.0.0.1 only,
 * the pages that the program reads (login, header, transfer list, options, graphs, comments),
 * rendered from its state, and applies the commands that the program sends. The start state comes
 * from a plain data file (stubs/webserver-state.txt); changes are kept in memory only.
 *
 *   java stubs/WebServerStandIn.java <port> <password> <state file> [<second password>]
 *
 * The first password opens an admin session, the second one a session without admin rights.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

public class WebServerStandIn {

	static final String[] RATINGS = {"", "Fake", "Schlecht", "Ordentlich", "Gut", "Ausgezeichnet"};

	static class Download {
		String name, hash, status, priority, lastSeen;
		long size, done;
		int category, usable, nnp, a4af, parts, partsAvailable;
		double speed;
		List<String[]> comments = new ArrayList<>();
	}

	static class Upload {
		String user, software, file, time;
		long ulTotal, ulSession, dlTotal, dlSession;
		double speed;
	}

	static String password, guestPassword;
	static String serverName, kad;
	static long users, maxUsers, files;
	static final List<String> categories = new ArrayList<>();
	static final List<Download> downloads = new ArrayList<>();
	static final List<Upload> uploads = new ArrayList<>();
	static final Map<String, String> options = new LinkedHashMap<>();
	/** session id to admin right */
	static final Map<Integer, Boolean> sessions = new HashMap<>();
	static final Random random = new Random();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		password = args[1];
		guestPassword = args.length > 3 ? args[3] : null;
		load(args[2]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", WebServerStandIn::handle);
		server.start();
		System.out.println("Web-Server stand-in on 127.0.0.1:" + port);
	}

	static void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			switch (f[0]) {
			case "server":
				serverName = f[1];
				users = Long.parseLong(f[2]);
				maxUsers = Long.parseLong(f[3]);
				files = Long.parseLong(f[4]);
				kad = f[5];
				break;
			case "category":
				categories.add(f[1]);
				break;
			case "download":
				Download d = new Download();
				d.name = f[1];
				d.hash = f[2];
				d.size = Long.parseLong(f[3]);
				d.done = Long.parseLong(f[4]);
				d.status = f[5];
				d.priority = f[6];
				d.category = Integer.parseInt(f[7]);
				d.speed = Double.parseDouble(f[8]);
				String[] src = f[9].split("/");
				d.usable = Integer.parseInt(src[0]);
				d.nnp = Integer.parseInt(src[1]);
				d.a4af = Integer.parseInt(src[2]);
				String[] parts = f[10].split("/");
				d.parts = Integer.parseInt(parts[0]);
				d.partsAvailable = Integer.parseInt(parts[1]);
				d.lastSeen = f[11];
				downloads.add(d);
				break;
			case "comment":
				find(f[1]).comments.add(new String[] {f[2], f[3], f[4]});
				break;
			case "upload":
				Upload u = new Upload();
				u.user = f[1];
				u.software = f[2];
				u.file = f[3];
				u.ulTotal = Long.parseLong(f[4]);
				u.ulSession = Long.parseLong(f[5]);
				u.dlTotal = Long.parseLong(f[6]);
				u.dlSession = Long.parseLong(f[7]);
				u.speed = Double.parseDouble(f[8]);
				u.time = f[9];
				uploads.add(u);
				break;
			case "options":
				String[] names = {"gzip", "maxcapdown", "maxcapup", "maxdown", "maxup", "maxsources",
						"maxconnections", "maxconnectionsperfive"};
				for (int i = 0; i < names.length; i++) {
					options.put(names[i], f[i + 1]);
				}
				break;
			default:
				throw new IOException("unknown record: " + line);
			}
		}
	}

	static Download find(String hash) {
		for (Download d : downloads) {
			if (d.hash.equalsIgnoreCase(hash)) {
				return d;
			}
		}
		return null;
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		System.out.println("request: " + q);
		String page;
		boolean sessionPage = false;
		Integer ses = null;
		try {
			ses = q.containsKey("ses") ? Integer.valueOf(q.get("ses")) : null;
		} catch (NumberFormatException e) {
			ses = null;
		}
		String w = q.getOrDefault("w", "");
		if (w.equals("password") && q.containsKey("p")) {
			page = login(q.get("p"));
		} else if (ses == null || !sessions.containsKey(ses)) {
			page = loginPage();
		} else {
			sessionPage = true;
			boolean admin = sessions.get(ses);
			switch (w) {
			case "transfer":
				transferCommands(q);
				page = header(ses, admin) + transferBody() + footer();
				break;
			case "options":
				if ("true".equals(q.get("saveprefs"))) {
					saveOptions(q);
				}
				page = header(ses, admin) + optionsBody() + footer();
				break;
			case "commentlist":
				page = header(ses, admin) + commentBody(q.get("filehash")) + footer();
				break;
			case "close":
			case "reboot":
			case "shutdown":
				// In eMule the close, shutdown and reboot commands exit the program or shut down
				// or restart the computer. Here an admin request only prints the command, ends
				// that session and answers with the login page, so nothing else stops and any
				// later request with the same ses gets the login page.
				if (admin) {
					System.out.println("admin action: " + w);
					sessions.remove(ses);
					sessionPage = false;
					page = loginPage();
					break;
				}
				// without admin rights it is only a page
			default:
				page = header(ses, admin) + footer();
			}
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		if (sessionPage && "ON".equals(options.get("gzip"))) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		try (OutputStream out = exchange.getResponseBody()) {
			exchange.sendResponseHeaders(200, body.length);
			out.write(body);
		} catch (IOException e) {
			// the program may close the connection without reading the answer
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static String login(String p) {
		if (!p.equals(password) && !p.equals(guestPassword)) {
			System.out.println("login refused");
			return loginPage();
		}
		int ses = 100000 + random.nextInt(900000);
		sessions.put(ses, p.equals(password));
		System.out.println("login: session " + ses + (p.equals(password) ? " (admin)" : ""));
		return "<html><head><script>\nlocation.href = \"/?ses=" + ses + "&w=transfer\";\n</script></head></html>\n";
	}

	static String loginPage() {
		return "<html><head><title>Web-Steuerung</title></head><body>\n"
				+ "<form action=\"/\">Passwort: <input type=\"password\" name=\"p\">"
				+ "<input type=\"hidden\" name=\"w\" value=\"password\"></form>\n</body></html>\n";
	}

	static String header(int ses, boolean admin) {
		double dl = 0, ul = 0;
		int conns = uploads.size();
		for (Download d : downloads) {
			if (d.status.equals("Herunterladend")) {
				dl += d.speed;
				conns += d.usable;
			}
		}
		for (Upload u : uploads) {
			ul += u.speed;
		}
		int maxdown = Integer.parseInt(options.get("maxdown"));
		int maxup = Integer.parseInt(options.get("maxup"));
		if (maxdown > 0) {
			dl = Math.min(dl, maxdown);
		}
		if (maxup > 0) {
			ul = Math.min(ul, maxup);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><title>Web-Steuerung</title></head><body>\n<table>\n");
		sb.append("<tr><td><a href=\"/?ses=" + ses + "&w=server&c=disconnect\"><img src=\"h_server.gif\" align=\"left\"> "
				+ serverName + " (<img src=\"filetype_other.gif\" align=\"middle\"> " + files + ")</td></tr>\n");
		sb.append("<tr><td><img src=\"h_kad.gif\" width=\"16\" height=\"16\" align=\"left\"> " + kad
				+ (kad.equals("Verbunden") ? " (offen)" : " (-)") + "</td></tr>\n");
		sb.append("<tr><td><img src=\"arrow_down.gif\" align=\"left\" hspace=\"3\" vspace=\"4\"> Download: "
				+ number(dl) + " (" + limit(maxdown) + ")</td></tr>\n");
		sb.append("<tr><td><img src=\"arrow_up.gif\" align=\"left\" hspace=\"3\" vspace=\"4\"> Upload: "
				+ number(ul) + " (" + limit(maxup) + ")</td></tr>\n");
		sb.append("<tr><td><img src=\"l_con.gif\" align=\"left\" hspace=\"3\" vspace=\"4\"> Aktive Verbindungen: "
				+ conns + " (" + options.get("maxconnections") + ")</td></tr>\n");
		sb.append("<tr><td><img src=\"l_users.gif\" align=\"left\" hspace=\"3\" vspace=\"4\"> Benutzer: "
				+ users + " (" + maxUsers + ")</td></tr>\n");
		if (admin) {
			sb.append("<tr><td><a href=\"#\" onMouseover=\"adminmenu(event,'admin')\">Admin</a></td></tr>\n");
		}
		sb.append("<tr><td><select name=\"cat\">\n");
		for (int i = 0; i < categories.size(); i++) {
			sb.append("<option value=\"" + i + "\">" + categories.get(i) + "</option>\n");
		}
		sb.append("</select></td></tr>\n</table>\n");
		return sb.toString();
	}

	static String footer() {
		return "</body></html>\n";
	}

	static String limit(int value) {
		return value == 0 ? "Unbegrenzt" : String.valueOf(value);
	}

	static String number(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	static String amount(long bytes) {
		if (bytes >= 1L << 30) {
			return String.format(Locale.ROOT, "%.2f GB", bytes / (double) (1L << 30));
		} else if (bytes >= 1L << 20) {
			return String.format(Locale.ROOT, "%.2f MB", bytes / (double) (1L << 20));
		} else if (bytes >= 1L << 10) {
			return String.format(Locale.ROOT, "%.2f KB", bytes / (double) (1L << 10));
		}
		return bytes + " Bytes";
	}

	static void transferCommands(Map<String, String> q) {
		Download d = q.containsKey("file") ? find(q.get("file")) : null;
		String op = q.getOrDefault("op", "");
		if (d != null && !d.status.equals("complete")) {
			System.out.println("transfer: " + op + " " + d.hash);
			switch (op) {
			case "stop":
				d.status = "Gestoppt";
				break;
			case "pause":
				d.status = "Angehalten";
				break;
			case "resume":
				d.status = d.usable > 0 && d.speed > 0 ? "Herunterladend" : "Warte";
				break;
			case "cancel":
				downloads.remove(d);
				break;
			case "priolow":
				d.priority = "Niedrig";
				break;
			case "prionormal":
				d.priority = "Normal";
				break;
			case "priohigh":
				d.priority = "Hoch";
				break;
			case "prioauto":
				d.priority = "Auto";
				break;
			case "rename":
				d.name = q.get("name");
				break;
			case "setcat":
				int cat = Integer.parseInt(q.get("filecat"));
				if (cat >= 0 && cat < categories.size()) {
					d.category = cat;
				}
				break;
			default:
			}
		}
		String clear = q.get("clearcompleted");
		if (clear != null) {
			System.out.println("transfer: clearcompleted " + clear);
			downloads.removeIf(x -> x.status.equals("complete") && (clear.equals("all") || x.hash.equalsIgnoreCase(clear)));
		}
		String link = q.get("ed2k");
		if (link != null) {
			System.out.println("transfer: ed2k " + link + " cat " + q.get("cat"));
			String[] f = link.split("\\|");
			if (f.length >= 5 && f[1].equals("file") && find(f[4]) == null) {
				Download n = new Download();
				n.name = URLDecoder.decode(f[2], StandardCharsets.UTF_8);
				n.size = Long.parseLong(f[3]);
				n.hash = f[4].toUpperCase(Locale.ROOT);
				n.status = "Warte";
				n.priority = "Normal";
				int cat = Integer.parseInt(q.getOrDefault("cat", "0"));
				n.category = cat >= 0 && cat < categories.size() ? cat : 0;
				n.parts = (int) (n.size / 9728000) + 1;
				n.lastSeen = "Nie";
				downloads.add(n);
			}
		}
	}

	static String transferBody() {
		StringBuilder sb = new StringBuilder("<table>\n");
		String now = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
		for (Download d : downloads) {
			boolean complete = d.status.equals("complete");
			boolean loading = d.status.equals("Herunterladend");
			String link = "ed2k://|file|" + d.name + "|" + d.size + "|" + d.hash + "|/";
			sb.append("<tr><td><a href=\"#\" onMouseover=\"downmenu(event,'admin','" + d.name + "\\nHash: " + d.hash
					+ "\\nDateigröße: " + amount(d.size));
			if (complete) {
				sb.append("\\n&lt;br_head&gt;\\nTyp: complete");
			} else {
				sb.append(" (Größe auf Disk: " + amount(d.done) + ")\\n&lt;br_head&gt;\\nmet-Datei: "
						+ String.format("%03d", downloads.indexOf(d) + 1) + ".part.met\\nStatus: "
						+ (loading ? "Herunterladend (von " + d.usable + " Quellen)" : d.status)
						+ "\\nFertiggestellt: " + amount(d.done) + "/" + amount(d.size)
						+ "\\nQuellen: " + (d.usable + d.nnp) + "\\n(nützlich: " + d.usable + ", NNP: " + d.nnp
						+ ", A4AF: " + d.a4af + ")\\nDateiteile: " + d.parts + " , verfügbar: " + d.partsAvailable
						+ " (" + (d.partsAvailable * 100 / Math.max(1, d.parts)) + "%)");
			}
			sb.append("\\nKomplett entdeckt: " + d.lastSeen + "\\nLetzter Empfang: " + (loading ? now : "-")
					+ "','" + link + "','" + d.hash + "')\" onMouseout=\"delayhidemenu()\">" + d.name + "</a></td>\n");
			// the 12 lines that belong to the entry
			sb.append("<td class=\"down-line-left\"><img src=\"" + commentIcon(d) + "\"></td>\n");
			sb.append("<td valign=top class=\"down-line-right\">" + amount(d.size) + "</td>\n");
			sb.append("<td valign=top class=\"down-line-right\">" + amount(complete ? d.size : d.done) + "</td>\n");
			if (loading) {
				sb.append("<td valign=top class=\"down-line-downloading-right\" nowrap>" + d.speed + "</td>\n");
			} else {
				sb.append("<td valign=top class=\"down-line-waiting-right\" nowrap>-</td>\n");
			}
			sb.append("<td valign=top class=\"down-line-right\">" + d.parts + "</td>\n");
			sb.append("<td valign=top class=\"down-line-right\">" + d.usable + " / " + (d.usable + d.nnp) + "</td>\n");
			sb.append("<td valign=top class=\"down-line-right\"><a href=\"#\" onMouseover=\"downpriomenu(event,'" + d.hash
					+ "')\" onMouseout=\"delayhidemenu()\">" + d.priority + "</a></td>\n");
			sb.append("<td valign=top class=\"down-line-right\">" + (complete ? "Vollständig" : d.status) + "</td>\n");
			sb.append("<td valign=top class=\"down-line-right\"><a href=\"#\" onMouseover=\"showmenu(event,'" + d.hash
					+ "')\" onMouseout=\"delayhidemenu()\">" + categories.get(d.category) + "</a></td>\n");
			sb.append("<td valign=top class=\"down-line-right\">" + d.lastSeen + "</td>\n");
			sb.append("<td valign=top class=\"down-line-right\">" + d.a4af + "</td>\n");
			sb.append("</tr>\n");
		}
		for (Upload u : uploads) {
			String cls = u.speed > 0 ? "up-line-uploading" : "up-line-connecting";
			sb.append("<tr><td><a href=\"#\" onMouseover=\"upmenu(event,'Name: " + u.user + "<br />Software: " + u.software
					+ "<br />Angefordert: " + u.file + "<br />Upload: " + u.file + "<br /><br />Upload Zeit: " + u.time
					+ "<br />Übertragen:<br />Ges.Upload: " + amount(u.ulTotal) + " (" + amount(u.ulSession)
					+ ")<br />Ges.Download: " + amount(u.dlTotal) + " (" + amount(u.dlSession)
					+ ")')\" onMouseout=\"delayhidemenu()\">" + u.file + "</a></td>\n");
			// the 4 lines that belong to the entry
			sb.append("<td valign=top class=\"up-line-left\">" + u.user + "</td>\n");
			sb.append("<td valign=top class=\"" + cls + "\" style=\"font-size: 7.5pt\">" + amount(u.ulSession) + " / "
					+ amount(u.ulTotal) + "</td>\n");
			sb.append("<td valign=top class=\"" + cls + "\" style=\"font-size: 7.5pt\">" + (u.speed > 0 ? u.speed : "-")
					+ "</td>\n");
			sb.append("</tr>\n");
		}
		return sb.append("</table>\n").toString();
	}

	static String commentIcon(Download d) {
		if (d.comments.isEmpty()) {
			return "is_halfnone.gif";
		}
		int sum = 0;
		for (String[] c : d.comments) {
			sum += Integer.parseInt(c[1]);
		}
		return sum >= 3 * d.comments.size() ? "is_halfcmtgood.gif" : "is_halfcmtbad.gif";
	}

	static String commentBody(String hash) {
		StringBuilder sb = new StringBuilder("<table>\n");
		Download d = hash == null ? null : find(hash);
		if (d != null) {
			for (String[] c : d.comments) {
				sb.append("<tr class=\"comment\"><td>" + c[0] + "</td><td>" + d.name + "</td><td>"
						+ RATINGS[Integer.parseInt(c[1])] + "</td><td>" + c[2] + "</td></tr>\n");
			}
		}
		return sb.append("</table>\n").toString();
	}

	static void saveOptions(Map<String, String> q) {
		options.put("gzip", "ON".equals(q.get("gzip")) ? "ON" : "OFF");
		for (String name : options.keySet()) {
			if (!name.equals("gzip") && q.containsKey(name)) {
				options.put(name, String.valueOf(Integer.parseInt(q.get(name))));
			}
		}
		System.out.println("options saved: " + options);
	}

	static String optionsBody() {
		StringBuilder sb = new StringBuilder("<form><table>\n");
		sb.append("<tr><td><input type=\"checkbox\" name=\"gzip\" value=\"ON\""
				+ ("ON".equals(options.get("gzip")) ? " checked" : "") + "> Gzip Komprimierung</td></tr>\n");
		String[][] kbs = {{"maxcapdown", "Download-Kapazität"}, {"maxcapup", "Upload-Kapazität"},
				{"maxdown", "Download-Limit"}, {"maxup", "Upload-Limit"}};
		for (String[] f : kbs) {
			sb.append("<tr><td>" + f[1] + "</td><td><input type=\"text\" name=\"" + f[0] + "\" value=\""
					+ options.get(f[0]) + "\"> KB/s:</td></tr>\n");
		}
		sb.append("<tr><td>Max. Quellen je Datei</td><td><input type=\"text\" name=\"maxsources\" value=\""
				+ options.get("maxsources") + "\"></td></tr>\n");
		sb.append("<tr><td>Max. Verbindungen</td><td><input type=\"text\" name=maxconnections size=6 value=\""
				+ options.get("maxconnections") + "\"></td></tr>\n");
		sb.append("<tr><td>Max. neue Verbindungen pro 5s</td><td><input type=\"text\" name=maxconnectionsperfive size=6 value=\""
				+ options.get("maxconnectionsperfive") + "\"></td></tr>\n");
		return sb.append("</table></form>\n").toString();
	}
}
