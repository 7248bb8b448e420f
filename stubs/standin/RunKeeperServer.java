/*
 * Serves two loopback hosts through Servers.host: runkeeper.com handles the authorization form,
 * the one-time code exchange and token removal, while api.runkeeper.com answers only requests that
 * carry a known bearer token, returning that user's activities. All state lives in static maps
 * shared by both handlers. The handlers and addActivity are synchronized, so tests adding
 * activities and requests on pool threads see one consistent view. A code is removed on its first
 * exchange, and each user's activities are kept newest first.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for RunKeeper (not part of the app): runkeeper.com serves the OAuth pages
 * (apps/authorize: a form where a user allows or denies the app, then a redirect with a code or
 * an error; apps/token: code for bearer token; apps/de-authorize: drops the token) and
 * api.runkeeper.com the token holder's activities (fitnessActivities feed, newest first, and each
 * activity's summary). Tests add activities with addActivity().
 */
public final class RunKeeperServer {
	private static final Map<String, String[]> sCodes = new HashMap<String, String[]>(); // code -> user, client_id, redirect_uri
	private static final Map<String, String> sTokens = new HashMap<String, String>(); // token -> user
	private static final Map<String, List<Map<String, Object>>> sActivities = new HashMap<String, List<Map<String, Object>>>();
	private static int sNextId = 1;

	private RunKeeperServer() {
	}

	public static void start() {
		Servers.host("runkeeper.com", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveOAuth(exchange, Servers.path(exchange), Servers.params(exchange));
			}
		});
		Servers.host("api.runkeeper.com", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveApi(exchange, Servers.path(exchange), Servers.params(exchange));
			}
		});
	}

	/** Adds a finished activity of user (start in local time, metres, seconds) and returns its uri. */
	public static synchronized String addActivity(String user, String equipment, Date start, double metres,
			double seconds, double calories, double climb) {
		Map<String, Object> activity = new LinkedHashMap<String, Object>();
		activity.put("uri", "/fitnessActivities/" + sNextId++);
		activity.put("type", "Running");
		activity.put("equipment", equipment);
		activity.put("start_time", new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US).format(start));
		activity.put("total_distance", metres);
		activity.put("duration", seconds);
		activity.put("total_calories", calories);
		activity.put("climb", climb);
		activity.put("start", start);
		List<Map<String, Object>> list = sActivities.get(user);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			sActivities.put(user, list);
		}
		int at = 0;
		while (at < list.size() && ((Date) list.get(at).get("start")).after(start)) {
			at++;
		}
		list.add(at, activity);
		return (String) activity.get("uri");
	}

	private static synchronized void serveOAuth(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
		String redirect = p.get("redirect_uri");
		if (path.equals("/apps/authorize") && exchange.getRequestMethod().equals("GET")) {
			if (!"code".equals(p.get("response_type")) || p.get("client_id") == null || redirect == null) {
				Servers.reply(exchange, 400, "text/html", "<html><body>Bad request</body></html>".getBytes("UTF-8"));
				return;
			}
			String page = "<html><body><h3>Allow this app to use your RunKeeper activities?</h3>"
					+ "<form method=\"post\" action=\"authorize\">"
					+ "<input type=\"hidden\" name=\"client_id\" value=\"" + html(p.get("client_id")) + "\"/>"
					+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(redirect) + "\"/>"
					+ "E-mail <input type=\"text\" name=\"username\"/>"
					+ "<button type=\"submit\" name=\"decision\" value=\"allow\">Allow</button>"
					+ "<button type=\"submit\" name=\"decision\" value=\"deny\">Deny</button>"
					+ "</form></body></html>";
			Servers.reply(exchange, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
		} else if (path.equals("/apps/authorize") && redirect != null) {
			String user = p.get("username");
			String query;
			// Any non-empty name is accepted without a password, unlike RunKeeper's authorize
			// page, which has the user sign in.
			if ("allow".equals(p.get("decision")) && user != null && user.length() > 0) {
				String code = UUID.randomUUID().toString();
				sCodes.put(code, new String[] { user, p.get("client_id"), redirect });
				query = "code=" + URLEncoder.encode(code, "UTF-8");
			} else {
				query = "error=access_denied";
			}
			exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + query);
			Servers.reply(exchange, 302, "text/html", new byte[0]);
		} else if (path.equals("/apps/token")) {
			// The token request is accepted without any client_secret, whereas RunKeeper's token
			// endpoint requires the client secret along with the code, client_id and redirect_uri.
			String[] grant = sCodes.remove(String.valueOf(p.get("code")));
			if (!"authorization_code".equals(p.get("grant_type")) || grant == null
					|| !grant[1].equals(p.get("client_id")) || !grant[2].equals(redirect)) {
				Servers.json(exchange, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			sTokens.put(token, grant[0]);
			Servers.json(exchange, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + token + "\"}");
		} else if (path.equals("/apps/de-authorize")) {
			sTokens.remove(p.get("access_token"));
			Servers.json(exchange, 200, "{}");
		} else {
			Servers.json(exchange, 404, "{\"error\":\"not found\"}");
		}
	}

	private static synchronized void serveApi(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String user = auth != null && auth.startsWith("Bearer ") ? sTokens.get(auth.substring(7)) : null;
		if (user == null) {
			Servers.json(exchange, 401, "{\"error\":\"unauthorized\"}");
			return;
		}
		List<Map<String, Object>> list = sActivities.get(user);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		if (path.equals("/fitnessActivities")) {
			int pageSize = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 25;
			int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 0;
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int i = page * pageSize; i < list.size() && i < (page + 1) * pageSize; i++) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "type", "start_time", "total_distance", "duration", "uri" }) {
					item.put(key, list.get(i).get(key));
				}
				items.add(item);
			}
			Map<String, Object> feed = new LinkedHashMap<String, Object>();
			feed.put("size", list.size());
			feed.put("items", items);
			if ((page + 1) * pageSize < list.size()) {
				feed.put("next", "/fitnessActivities?page=" + (page + 1) + "&pageSize=" + pageSize);
			}
			Servers.json(exchange, 200, new Gson().toJson(feed));
			return;
		}
		for (Map<String, Object> activity : list) {
			if (path.equals(activity.get("uri"))) {
				Map<String, Object> summary = new LinkedHashMap<String, Object>(activity);
				summary.remove("start");
				Servers.json(exchange, 200, new Gson().toJson(summary));
				return;
			}
		}
		Servers.json(exchange, 404, "{\"error\":\"not found\"}");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
