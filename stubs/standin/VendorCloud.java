/*
 * Serves an in-memory account store over HTTP on several hosts registered by start(), with
 * accounts keyed by e-mail, photos keyed by account id and device registrations all held in static
 * fields under the class lock. handle() reads query, form or multipart values, then sends .asp
 * paths to HTML pages built from stored workouts, /photo/ paths to stored image bytes, and all
 * others to a JSON answer chosen by action/method or the fblogin/gologin path. Calls other than
 * login, sign-up and password reset need a matching id and loginKey. Exceptions become a
 * success-false JSON reply.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor cloud (not part of the app). One store of accounts (password, login key,
 * profile, photo, workouts) answers the action/method protocol of adapi.Session on every host the
 * app names for it (.../svs, .../login/fblogin, .../login/gologin, the photo URLs it hands out),
 * records the device registrations of check_memberPh.asp, and builds the vendor web pages
 * (mp.asp, mpt.asp, history.asp, ChartView.asp) from that store, for the member in Email.
 * A test calls start() (before the app's classes load), then seeds with addAccount/addWorkout.
 */
public final class VendorCloud implements HttpHandler {
	private static final Map<String, JSONObject> ACCOUNTS = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, byte[]> PHOTOS = new HashMap<String, byte[]>();
	private static final JSONArray DEVICES = new JSONArray();
	private static int sNextId = 1000;

	private VendorCloud() {
	}

	public static void start() {
		for (String host : new String[] { "workout-cloud.example", "workout-sync.example", "sportsync.example",
				"app.vendor.example", "app.fitness-vendor.example" }) {
			Servers.host(host, new VendorCloud());
		}
	}

	/** Empties the store. */
	public static synchronized void clear() {
		ACCOUNTS.clear();
		PHOTOS.clear();
		for (int i = DEVICES.length() - 1; i >= 0; i--) {
			DEVICES.remove(i);
		}
	}

	/** Makes an account (password null: only a Facebook or Google login) and returns its id. */
	public static synchronized String addAccount(String email, String password) {
		JSONObject account = new JSONObject();
		try {
			account.put("id", String.valueOf(sNextId++)).put("email", email).put("pswd", password)
					.put("profile", new JSONObject()).put("workouts", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		ACCOUNTS.put(email, account);
		return account.optString("id");
	}

	/** Stores a workout of the account as an upload would (startTime "yyyy-MM-dd HH:mm:ss"). */
	public static synchronized void addWorkout(String email, String startTime, int durationSecond, float distance,
			int calories, float avgSpeed) throws JSONException {
		insert(ACCOUNTS.get(email), new JSONObject().put("app", "iRunning+").put("mType", "Treadmill")
				.put("startTime", startTime).put("durationSecond", String.valueOf(durationSecond))
				.put("distance", String.valueOf(distance)).put("calories", String.valueOf(calories))
				.put("avgSpeed", String.valueOf(avgSpeed)));
	}

	/** The stored account (id, email, pswd, loginKey, profile, workouts, resetToken), or null. */
	public static synchronized JSONObject account(String email) {
		return ACCOUNTS.get(email);
	}

	/** The account's stored photo, or null. */
	public static synchronized byte[] photo(String email) {
		return PHOTOS.get(ACCOUNTS.get(email).optString("id"));
	}

	/** The device registrations received (mpDeviceID, mpIMEI, Email, ...). */
	public static synchronized JSONArray devices() {
		return DEVICES;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = Servers.path(exchange);
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> params = params(exchange, files);
		synchronized (VendorCloud.class) {
			try {
				if (path.endsWith(".asp")) {
					page(exchange, path.substring(path.lastIndexOf('/') + 1), params);
				} else if (path.contains("/photo/")) {
					byte[] photo = PHOTOS.get(path.substring(path.lastIndexOf('/') + 1));
					if (photo == null) {
						Servers.reply(exchange, 404, "text/plain", new byte[0]);
					} else {
						Servers.reply(exchange, 200, photo[0] == (byte) 0x89 ? "image/png" : "image/jpeg", photo);
					}
				} else {
					String hostPath = exchange.getRequestURI().getPath();
					String photoBase = "http://" + exchange.getRequestHeaders().getFirst("Host")
							+ hostPath.substring(0, hostPath.length() - path.length()) + "/photo/";
					Servers.json(exchange, 200, answer(path, params, files, photoBase).toString());
				}
			} catch (JSONException | RuntimeException e) {
				Servers.json(exchange, 200, "{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
			}
		}
	}

	private static JSONObject answer(String path, Map<String, String> p, Map<String, byte[]> files, String photoBase)
			throws JSONException {
		if (path.endsWith("/login/fblogin") || path.endsWith("/login/gologin")) {
			// The token of the sign-in stand-ins carries the user: base64 JSON {"id"?, "email"}.
			JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(p.get("token")),
					java.nio.charset.StandardCharsets.UTF_8));
			if (path.endsWith("/fblogin") && !claims.optString("id").equals(p.get("uid"))) {
				return reply(false, "The Facebook login was refused.");
			}
			String email = claims.getString("email");
			if (!ACCOUNTS.containsKey(email)) {
				addAccount(email, null);
			}
			return login(ACCOUNTS.get(email));
		}
		String call = p.get("action") + "/" + p.get("method");
		if (call.equals("login/login")) {
			JSONObject account = ACCOUNTS.get(p.get("email"));
			if (account == null || account.isNull("pswd") || !account.getString("pswd").equals(p.get("pswd"))) {
				return reply(false, "Wrong e-mail or password.");
			}
			return login(account);
		} else if (call.equals("login/singup")) {
			JSONObject wanted = new JSONObject(p.get("params"));
			String email = wanted.optString("email"), pswd = wanted.optString("pswd");
			if (email.length() == 0 || pswd.length() == 0) {
				return reply(false, "E-mail and password are needed.");
			} else if (ACCOUNTS.containsKey(email)) {
				return reply(false, "This e-mail has been used.");
			}
			addAccount(email, pswd);
			if (files.containsKey("photo")) {
				PHOTOS.put(ACCOUNTS.get(email).getString("id"), files.get("photo"));
			}
			return reply(true, "Signed up.");
		} else if (call.equals("login/reSetPassword")) {
			JSONObject account = ACCOUNTS.get(p.get("email"));
			if (account == null) {
				return reply(false, "Unknown e-mail.");
			}
			// The link that would be mailed carries this token.
			account.put("resetToken", UUID.randomUUID().toString());
			return reply(true, "A reset link has been sent.");
		}

		JSONObject account = null;
		for (JSONObject a : ACCOUNTS.values()) {
			if (a.getString("id").equals(p.get("id")) && a.has("loginKey") && a.getString("loginKey").equals(p.get("loginKey"))) {
				account = a;
			}
		}
		if (account == null) {
			return reply(false, "Please log in.");
		}
		String id = account.getString("id");
		JSONArray workouts = account.getJSONArray("workouts");
		if (call.equals("user/select")) {
			JSONObject element = new JSONObject(account.getJSONObject("profile").toString()).put("email", account.get("email"));
			if (PHOTOS.containsKey(id)) {
				element.put("photo", photoBase + id);
			}
			return reply(true, "ok").put("result", new JSONObject().put("elements", new JSONArray().put(element)));
		} else if (call.equals("user/update")) {
			JSONObject changes = new JSONObject(p.containsKey("params") ? p.get("params") : "{}");
			for (String key : new String[] { "name", "birth", "gender", "weight", "height" }) {
				if (changes.has(key)) {
					account.getJSONObject("profile").put(key, changes.get(key));
				}
			}
			if (files.containsKey("photo")) {
				PHOTOS.put(id, files.get("photo"));
			}
			return reply(true, "Updated.");
		} else if (call.equals("user/logout")) {
			account.remove("loginKey");
			return reply(true, "Logged out.");
		} else if (call.equals("rundata/insert")) {
			JSONArray rows = new JSONArray(p.get("params"));
			for (int i = 0; i < rows.length(); i++) {
				insert(account, rows.getJSONObject(i));
			}
			return reply(true, "Inserted.");
		} else if (call.equals("rundata/delete")) {
			JSONArray keys = new JSONArray(p.get("params"));
			int deleted = 0;
			for (int k = 0; k < keys.length(); k++) {
				for (int i = workouts.length() - 1; i >= 0; i--) {
					if (sameMinute(workouts.getJSONObject(i), keys.getJSONObject(k).getString("startTime"))) {
						workouts.remove(i);
						deleted++;
					}
				}
			}
			return reply(true, "Deleted " + deleted + ".");
		} else if (call.equals("rundata/select")) {
			if (workouts.length() == 0) {
				return reply(false, "db no data");
			}
			JSONObject condition = new JSONObject(p.get("params"));
			String since = condition.optString("createTime_s", "");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < workouts.length(); i++) {
				JSONObject row = workouts.getJSONObject(i);
				if (row.getString("createTime").compareTo(since) >= 0
						&& row.optString("app").equals(condition.optString("app", row.optString("app")))) {
					rows.add(row);
				}
			}
			int size = condition.optInt("pageSize", 200), from = condition.optInt("nowPage", 0) * size;
			JSONArray elements = new JSONArray();
			for (JSONObject row : sortedByStart(rows).subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
				elements.put(row);
			}
			return reply(true, "ok").put("result", new JSONObject().put("elements", elements));
		}
		return reply(false, "Unknown call " + call + ".");
	}

	private static JSONObject login(JSONObject account) throws JSONException {
		if (!account.has("loginKey")) {
			account.put("loginKey", UUID.randomUUID().toString().replace("-", ""));
		}
		return reply(true, "Logged in.").put("result", new JSONObject().put("id", account.get("id"))
				.put("loginKey", account.get("loginKey")).put("email", account.get("email")));
	}

	private static JSONObject reply(boolean success, String message) throws JSONException {
		return new JSONObject().put("success", success).put("message", message);
	}

	/** Stores a row (calories as a whole number, with the time it arrived); a start already stored is kept once. */
	private static void insert(JSONObject account, JSONObject row) throws JSONException {
		JSONArray workouts = account.getJSONArray("workouts");
		for (int i = 0; i < workouts.length(); i++) {
			if (sameMinute(workouts.getJSONObject(i), row.getString("startTime"))) {
				return;
			}
		}
		row.put("calories", String.valueOf(Math.round(Float.parseFloat(row.optString("calories", "0")))));
		row.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		workouts.put(row);
	}

	private static boolean sameMinute(JSONObject row, String startTime) throws JSONException {
		String stored = row.getString("startTime");
		return stored.length() >= 16 && startTime.length() >= 16 && stored.substring(0, 16).equals(startTime.substring(0, 16));
	}

	private static List<JSONObject> sortedByStart(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("startTime").compareTo(b.optString("startTime"));
			}
		});
		return rows;
	}

	/** The vendor web pages: the member's workouts from the store, in the unit asked (mpUnit "1": imperial). */
	private static void page(HttpExchange exchange, String name, Map<String, String> p) throws IOException, JSONException {
		if (name.equals("check_memberPh.asp")) {
			DEVICES.put(new JSONObject(p));
			Servers.reply(exchange, 200, "text/plain", (ACCOUNTS.containsKey(p.get("Email")) ? "member" : "guest").getBytes("UTF-8"));
			return;
		}
		JSONObject account = ACCOUNTS.get(p.get("Email"));
		if (account == null) {
			Servers.reply(exchange, 403, "text/html; charset=UTF-8", "<html><body><p>Please log in.</p></body></html>".getBytes("UTF-8"));
			return;
		}
		boolean imperial = "1".equals(p.get("mpUnit"));
		float unit = imperial ? 0.6213712f : 1f;
		String km = imperial ? "mi" : "km";
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray workouts = account.getJSONArray("workouts");
		for (int i = 0; i < workouts.length(); i++) {
			rows.add(workouts.getJSONObject(i));
		}
		sortedByStart(rows);
		StringBuilder html = new StringBuilder("<html><body><h3>" + escape(account.getJSONObject("profile").optString("name", account.getString("email"))) + "</h3>");
		if (name.equals("history.asp")) {
			html.append("<table><tr><th>Start</th><th>Time</th><th>Distance (" + km + ")</th><th>kcal</th><th>Speed (" + km + "/h)</th></tr>");
			for (int i = rows.size() - 1; i >= 0; i--) {
				JSONObject row = rows.get(i);
				int seconds = Integer.parseInt(row.getString("durationSecond"));
				html.append(String.format(Locale.US, "<tr><td>%s</td><td>%d:%02d</td><td>%.2f</td><td>%s</td><td>%.1f</td></tr>",
						row.getString("startTime"), seconds / 60, seconds % 60, Float.parseFloat(row.getString("distance")) * unit,
						row.getString("calories"), Float.parseFloat(row.getString("avgSpeed")) * unit));
			}
			html.append("</table>");
		} else if (name.equals("ChartView.asp")) {
			Map<String, Float> months = new LinkedHashMap<String, Float>();
			for (JSONObject row : rows) {
				String month = row.getString("startTime").substring(0, 7);
				Float sum = months.get(month);
				months.put(month, (sum == null ? 0f : sum) + Float.parseFloat(row.getString("distance")) * unit);
			}
			for (Map.Entry<String, Float> month : months.entrySet()) {
				html.append(String.format(Locale.US, "<div>%s <span style=\"display:inline-block;background:#2c3e50;width:%dpx\">&nbsp;</span> %.2f %s</div>",
						month.getKey(), Math.round(month.getValue() * 10), month.getValue(), km));
			}
		} else if (name.equals("mp.asp") || name.equals("mpt.asp")) {
			float distance = 0;
			int seconds = 0, calories = 0;
			for (JSONObject row : rows) {
				distance += Float.parseFloat(row.getString("distance")) * unit;
				seconds += Integer.parseInt(row.getString("durationSecond"));
				calories += Integer.parseInt(row.getString("calories"));
			}
			html.append(String.format(Locale.US, "<p>Workouts: %d</p><p>Distance: %.2f %s</p><p>Time: %d:%02d h</p><p>Calories: %d kcal</p>",
					rows.size(), distance, km, seconds / 3600, seconds / 60 % 60, calories));
		} else {
			Servers.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Servers.reply(exchange, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes("UTF-8"));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The query and form values of a request, also of a multipart body (whose file parts go to files). */
	private static Map<String, String> params(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			return Servers.params(exchange);
		}
		Map<String, String> values = Servers.form(exchange.getRequestURI().getRawQuery());
		String body = new String(Servers.body(exchange), "ISO-8859-1");
		for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
				continue;
			}
			byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes("ISO-8859-1");
			if (part.substring(0, headerEnd).contains("filename=")) {
				files.put(name.group(1), content);
			} else {
				values.put(name.group(1), new String(content, "UTF-8"));
			}
		}
		return values;
	}
}
