package standin;

import com.cynovia.irunningplus.utils.ServerAddress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app names (not part of the app): one HTTP server on 127.0.0.1.
 * Each stand-in registers the hosts it replaces with host(); the app reaches them through the
 * irunningplus.server setting (utils.ServerAddress), which puts the original host first in the
 * path: http://127.0.0.1:port/host/path.
 */
public final class Servers {
	private static HttpServer server;

	private Servers() {
	}

	/** Starts the server once (port from system property standin.port, else any) and points the setting at it. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
						Integer.getInteger("standin.port", 0)), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.setProperty(ServerAddress.SETTING, base());
		return base();
	}

	public static synchronized String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Serves every request for host (as the app names it) with handler, replacing an earlier one. */
	public static synchronized void host(String host, HttpHandler handler) {
		start();
		try {
			server.removeContext("/" + host + "/");
		} catch (IllegalArgumentException e) {
			// none yet
		}
		server.createContext("/" + host + "/", handler);
	}

	/** The request path without the leading "/host". */
	public static String path(HttpExchange exchange) {
		String p = exchange.getRequestURI().getPath();
		int slash = p.indexOf('/', 1);
		return slash < 0 ? "/" : p.substring(slash);
	}

	/** Decodes "a=1&b=2" (a query or a form body). */
	public static Map<String, String> form(String encoded) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.length() == 0) {
			return values;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return values;
	}

	/** The query values and, for a url-encoded body, the form values of a request. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> values = form(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			values.putAll(form(new String(body(exchange), "UTF-8")));
		}
		return values;
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void json(HttpExchange exchange, int code, String json) throws IOException {
		reply(exchange, code, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
	}
}
