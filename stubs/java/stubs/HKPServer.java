/*
 * STAND-IN for an OpenPGP keyserver (HKP), for the GnuPG library's keyserver calls.
 * It serves HKP on a loopback port and keeps the keys sent to it in a gpg1 home of its own, letting
 * gpg import, list and export them:
 *   POST /pks/add (keytext=...)          stores the posted keys
 *   GET  /pks/lookup?op=get&search=...   the armored keys matching the search
 *   GET  /pks/lookup?op=index&options=mr&search=...   the machine-readable listing
 *
 * java -cp "target/classes:target/lib/*" stubs.HKPServer <port> <keyserver home>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HKPServer implements HttpHandler {
	private final File home;
	private final HttpServer server;

	public static void main (String[] args) throws Exception {
		new HKPServer (Integer.parseInt (args[0]), new File (args[1]));
		System.out.println ("HKP keyserver on hkp://127.0.0.1:" + args[0]);
	}

	/**
	 * Starts serving on 127.0.0.1:port (0: a free port, see getPort).
	 */
	public HKPServer (int port, File home) throws IOException {
		this.home = home.getAbsoluteFile();
		this.home.mkdirs();
		this.home.setReadable (false, false);
		this.home.setReadable (true, true);
		this.home.setExecutable (false, false);
		this.home.setExecutable (true, true);
		server = HttpServer.create (new InetSocketAddress ("127.0.0.1", port), 0);
		server.createContext ("/pks/", this);
		server.start();
	}

	public int getPort () {
		return server.getAddress().getPort();
	}

	public void stop () {
		server.stop (0);
	}

	private byte[] gpg (byte[] input, String... args) throws IOException, InterruptedException {
		List<String> cmd = new LinkedList<String> (Arrays.asList ("gpg1", "--homedir", home.getPath(), "--batch"));
		cmd.addAll (Arrays.asList (args));
		Process p = new ProcessBuilder (cmd).redirectError (ProcessBuilder.Redirect.DISCARD).start();
		OutputStream in = p.getOutputStream();
		if (input != null) {
			in.write (input);
		}
		in.close();
		byte[] out = p.getInputStream().readAllBytes();
		p.waitFor();
		return out;
	}

	private static Map<String, String> form (String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null) {
			for (String pair : s.split ("&")) {
				int i = pair.indexOf ('=');
				if (i > 0) {
					m.put (URLDecoder.decode (pair.substring (0, i), "UTF-8"), URLDecoder.decode (pair.substring (i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	public void handle (HttpExchange ex) throws IOException {
		byte[] body = new byte[0];
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals ("/pks/add") && ex.getRequestMethod().equals ("POST")) {
				String keytext = form (new String (ex.getRequestBody().readAllBytes(), "UTF-8")).get ("keytext");
				if (keytext == null) {
					status = 400;
				}
				else {
					gpg (keytext.getBytes ("UTF-8"), "--import");
				}
			}
			else if (path.equals ("/pks/lookup")) {
				Map<String, String> q = form (ex.getRequestURI().getRawQuery());
				String search = q.get ("search") == null ? "" : q.get ("search");
				if (search.startsWith ("0x")) {
					search = search.substring (2);
				}
				if ("get".equals (q.get ("op"))) {
					body = gpg (null, "--armor", "--export", "--", search);
				}
				else if ("index".equals (q.get ("op"))) {
					body = index (new String (gpg (null, "--with-colons", "--fixed-list-mode", "--list-keys", "--", search), "UTF-8")).getBytes ("UTF-8");
				}
				else {
					status = 501;
				}
				if (status == 200 && body.length == 0) {
					status = 404;
				}
			}
			else {
				status = 404;
			}
		}
		catch (InterruptedException e) {
			status = 500;
		}
		ex.getResponseHeaders().set ("Content-Type", "text/plain");
		ex.sendResponseHeaders (status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write (body);
		}
		ex.close();
	}

	/**
	 * gpg's colon listing as the HKP machine-readable index.
	 */
	private static String index (String colons) throws IOException {
		StringBuilder sb = new StringBuilder();
		int keys = 0;
		for (String line : colons.split ("\n")) {
			String[] f = line.split (":", -1);
			if (f[0].equals ("pub")) {
				keys++;
				sb.append ("pub:").append (f[4]).append (':').append (f[3]).append (':').append (f[2]).append (':').append (f[5]).append (':').append (f[6]).append (":\n");
			}
			else if (f[0].equals ("uid") && f.length > 9) {
				sb.append ("uid:").append (URLEncoder.encode (f[9], "UTF-8").replace ("+", "%20")).append (':').append (f[5]).append (':').append (f[6]).append (":\n");
			}
		}
		return keys == 0 ? "" : "info:1:" + keys + "\n" + sb;
	}
}
