/*
 * Keeps users, tokens, routes and workouts in in-memory maps and answers each request while
 * holding the instance lock, so requests are handled one at a time; a RuntimeException becomes a
 * 500 reply that carries its text. dispatch serves the credential steps, activity types, sign-up
 * and geocode without a token, and passes any other path to signed only when the Authorization
 * header names an access token, whose user then decides the ownership and privacy checks. Linking
 * an account runs in order: a temporary credential is issued, the authorize form binds it to a
 * user and a verifier, and token_credential then trades that pair once for an access token; xAuth
 * skips straight to the last step with a user name and password. Users, routes and workouts draw
 * their ids from one counter that starts at 1000. Most replies go through ok or fail, which wrap
 * the output in a result object with status 1 or -1 and send both with HTTP 200.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the fitness platform's servers (not part of the app) that the bundled SDK
 * com.velvadex.mmdk calls: OAuth 1.0a with its authorize page and xAuth, routes, geocode,
 * workouts, activity types, time series and users, answered the way the SDK reads them, with
 * state per user in memory. A request's user is the access token in its OAuth Authorization
 * header (signatures are not checked). It has no map data: geocode knows a few cities, and
 * elevation comes from a smooth made-up terrain.
 */
public final class Platform implements HttpHandler {
	private static final String[] HOSTS = { "www.velvadex.com", "api.velvadex.com", "api.trackerapp.example",
			"www.trackerapi.example", "api.workouts.example", "www.trackerhost.example" };
	private static final double METERS_PER_MILE = 1609.344;
	private static final Pattern ROUTE = Pattern.compile("/route/0\\.1/user/me/routes/(\\d+)");
	private static final Pattern PICTURE = Pattern.compile("/user/0\\.1/users/(\\d+)/profile_picture/");
	/** Activity types: id, parent id, name, for routes, METs, METs by speed ("mph:mets,..."). */
	private static final Object[][] ACTIVITY_TYPES = {
			{ 9L, 0L, "Walk", 1, 3.3, "2.0:2.5,3.0:3.3,3.5:3.8,4.0:5.0,4.5:6.3" },
			{ 16L, 0L, "Run", 1, 9.8, "5.0:8.3,6.0:9.8,7.0:11.0,8.0:11.8,9.0:12.8,10.0:14.5" },
			{ 11L, 0L, "Bike Ride", 1, 8.0, "10.0:6.8,12.0:8.0,14.0:10.0,16.0:12.0,20.0:15.8" },
			{ 208L, 16L, "Treadmill Run", 0, 9.8, "5.0:8.3,6.0:9.8,7.0:11.0,8.0:11.8,10.0:14.5" },
			{ 210L, 9L, "Treadmill Walk", 0, 3.3, "2.0:2.5,3.0:3.3,4.0:5.0" },
			{ 36L, 0L, "Elliptical", 0, 5.0, null } };
	/** Places geocode knows: city, state, country code, latitude, longitude. */
	private static final Object[][] PLACES = {
			{ "Denver", "CO", "US", 39.7392, -104.9903 }, { "Austin", "TX", "US", 30.2672, -97.7431 },
			{ "New York", "NY", "US", 40.7128, -74.0060 }, { "San Francisco", "CA", "US", 37.7749, -122.4194 },
			{ "Chicago", "IL", "US", 41.8781, -87.6298 }, { "London", "", "GB", 51.5074, -0.1278 },
			{ "Taipei", "", "TW", 25.0330, 121.5654 }, { "Shanghai", "", "CN", 31.2304, 121.4737 },
			{ "Beijing", "", "CN", 39.9042, 116.4074 } };

	private static Platform sPlatform;

	private final Gson mGson = new GsonBuilder().serializeNulls().create();
	private final Map<String, Token> mTokens = new HashMap<String, Token>();
	private final Map<Long, User> mUsers = new LinkedHashMap<Long, User>();
	private final Map<Long, Route> mRoutes = new LinkedHashMap<Long, Route>();
	private final Map<Long, Workout> mWorkouts = new LinkedHashMap<Long, Workout>();
	private long mNextId = 1000;

	private static final class Token {
		String secret = UUID.randomUUID().toString();
		String verifier;
		User user;
		boolean access;
	}

	private static final class User {
		long id;
		String password;
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		Set<Long> bookmarks = new HashSet<Long>();
		byte[] picture;
	}

	private static final class Route {
		long id;
		User owner;
		String key, name, city, state, country;
		int privacy = 3;
		double meters;
		List<double[]> points = new ArrayList<double[]>();
		List<Long> activityIds = new ArrayList<Long>();
	}

	private static final class Workout {
		long id;
		User owner;
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		List<String> timeSeries = new ArrayList<String>();
	}

	private Platform() {
	}

	/** Serves every platform host (once) and returns the server's state. */
	public static synchronized Platform start() {
		if (sPlatform == null) {
			sPlatform = new Platform();
			for (String host : HOSTS) {
				Servers.host(host, sPlatform);
			}
		}
		return sPlatform;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			synchronized (this) {
				dispatch(exchange, Servers.path(exchange), Servers.params(exchange));
			}
		} catch (RuntimeException e) {
			Servers.json(exchange, 500, mGson.toJson(Collections.singletonMap("error", String.valueOf(e))));
		}
	}

	private void dispatch(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		Map<String, String> oauth = oauthHeader(ex);
		if (path.equals("/api/0.2/oauth/temporary_credential/")) {
			Token token = new Token();
			String id = UUID.randomUUID().toString();
			mTokens.put(id, token);
			Servers.json(ex, 200, mGson.toJson(map("oauth_token", id, "oauth_token_secret", token.secret,
					"oauth_callback_confirmed", true)));
		} else if (path.equals("/oauth/authorize/")) {
			authorize(ex, p);
		} else if (path.equals("/api/0.2/oauth/token_credential/")) {
			accessToken(ex, p, oauth);
		} else if (path.equals("/3.1/workouts/get_activity_types")) {
			List<Object> types = new ArrayList<Object>();
			for (Object[] t : ACTIVITY_TYPES) {
				types.add(map("activity_type_id", t[0], "parent_activity_type_id", t[1], "activity_type_name", t[2],
						"for_routes", t[3], "mets", t[4], "mets_speed", t[5]));
			}
			ok(ex, map("activity_types", types));
		} else if (path.equals("/3.1/users/create_user")) {
			createUser(ex, p);
		} else if (path.equals("/3.1/geocode/get_location")) {
			ok(ex, map("geocoded_address", geocode(num(p.get("lat")), num(p.get("lng")))));
		} else {
			Token token = mTokens.get(oauth.get("oauth_token"));
			if (token == null || !token.access) {
				Servers.json(ex, 401, "{\"error\":\"not authorized\"}");
			} else {
				signed(ex, path, p, token.user);
			}
		}
	}

	private void signed(HttpExchange ex, String path, Map<String, String> p, User me) throws IOException {
		Matcher route = ROUTE.matcher(path);
		Matcher picture = PICTURE.matcher(path);
		if (path.equals("/route/0.1/user/me/routes")) {
			listRoutes(ex, p, me);
		} else if (route.matches()) {
			Route r = mRoutes.get(Long.valueOf(route.group(1)));
			if (r == null || (r.owner != me && r.privacy == 0)) {
				fail(ex, "route_id: no such route");
			} else if ("elevation_summary".equals(p.get("view"))) {
				List<Object> points = new ArrayList<Object>();
				int step = Math.max(1, r.points.size() / 100);
				for (int i = 0; i < r.points.size(); i += step) {
					points.add(point(r.points.get(i)));
				}
				ok(ex, points);
			} else {
				ok(ex, routeData(r, me));
			}
		} else if (path.equals("/3.1/routes/create_route")) {
			saveRoute(ex, p, me);
		} else if (path.equals("/3.1/routes/delete_route")) {
			Route r = mRoutes.get(lng(p.get("route_id")));
			if (r == null || r.owner != me) {
				fail(ex, "route_id: no such route");
			} else {
				mRoutes.remove(r.id);
				ok(ex, new ArrayList<Object>());
			}
		} else if (path.equals("/mobile/routes/bookmark")) {
			Long id = lng(p.get("object_id"));
			boolean known = mRoutes.containsKey(id);
			if (known && "1".equals(p.get("unset"))) {
				me.bookmarks.remove(id);
			} else if (known) {
				me.bookmarks.add(id);
			}
			Servers.json(ex, 200, mGson.toJson(map("status", known ? 1 : 0)));
		} else if (path.startsWith("/3.1/workouts/")) {
			workouts(ex, path.substring("/3.1/workouts/".length()), p, me);
		} else if (path.equals("/3.1/users/get_user")) {
			User u = p.containsKey("user_id") ? mUsers.get(lng(p.get("user_id"))) : me;
			if (u == null) {
				fail(ex, "user_id: no such user");
			} else {
				ok(ex, map("user", userData(u)));
			}
		} else if (path.equals("/3.1/users/user_summary")) {
			Map<String, Object> summary = userData(me);
			double miles = 0;
			long seconds = 0;
			for (Workout w : mWorkouts.values()) {
				if (w.owner == me) {
					miles += w.fields.get("distance") != null ? (Double) w.fields.get("distance") : 0;
					seconds += w.fields.get("time_taken") != null ? (Long) w.fields.get("time_taken") : 0;
				}
			}
			summary.put("workouts_total_distance", miles);
			summary.put("workouts_total_time", seconds);
			ok(ex, summary);
		} else if (path.equals("/3.1/users/update_user")) {
			User other = byName(p.get("username"));
			if (other != null && other != me) {
				fail(ex, "username: already taken");
			} else {
				setUserFields(me, p);
				ok(ex, new ArrayList<Object>());
			}
		} else if (picture.matches()) {
			picture(ex, mUsers.get(Long.valueOf(picture.group(1))), me);
		} else {
			Servers.json(ex, 404, "{\"error\":\"not found\"}");
		}
	}

	// ---- OAuth

	private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
		Token token = mTokens.get(p.get("oauth_token"));
		if (token == null || token.access) {
			page(ex, 400, null, "Unknown or used request token.");
		} else if (!"POST".equals(ex.getRequestMethod())) {
			page(ex, 200, p.get("oauth_token"), "Sign in to link your account.");
		} else if (empty(p.get("username")) || empty(p.get("password"))) {
			page(ex, 200, p.get("oauth_token"), "Enter your user name and password.");
		} else {
			User user = byName(p.get("username"));
			if (user == null) {
				// a new name signs up
				user = newUser(p.get("username"), p.get("password"));
			}
			if (!user.password.equals(p.get("password"))) {
				page(ex, 401, p.get("oauth_token"), "Wrong password.");
				return;
			}
			token.user = user;
			token.verifier = UUID.randomUUID().toString();
			ex.getResponseHeaders().set("Location",
					"mmdk://oauth?oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + token.verifier);
			Servers.reply(ex, 302, "text/html", new byte[0]);
		}
	}

	private void page(HttpExchange ex, int code, String token, String message) throws IOException {
		StringBuilder html = new StringBuilder("<html><body style=\"background:#fff;color:#000\"><p>")
				.append(message).append("</p>");
		if (token != null) {
			html.append("<form method=\"post\" action=\"./\">")
					.append("<input type=\"hidden\" name=\"oauth_token\" value=\"").append(token).append("\"/>")
					.append("<p>User name <input type=\"text\" name=\"username\"/></p>")
					.append("<p>Password <input type=\"password\" name=\"password\"/></p>")
					.append("<p><input type=\"submit\" value=\"Allow\"/></p></form>");
		}
		Servers.reply(ex, code, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes("UTF-8"));
	}

	private void accessToken(HttpExchange ex, Map<String, String> p, Map<String, String> oauth) throws IOException {
		User user = null;
		if ("client_auth".equals(p.get("x_auth_mode"))) {
			User named = byName(p.get("x_auth_username"));
			if (named != null && named.password.equals(p.get("x_auth_password"))) {
				user = named;
			}
		} else {
			Token request = mTokens.get(oauth.get("oauth_token"));
			if (request != null && !request.access && request.verifier != null
					&& request.verifier.equals(oauth.get("oauth_verifier"))) {
				mTokens.remove(oauth.get("oauth_token"));
				user = request.user;
			}
		}
		if (user == null) {
			Servers.json(ex, 401, "{\"error\":\"not authorized\"}");
			return;
		}
		Token token = new Token();
		token.user = user;
		token.access = true;
		String id = UUID.randomUUID().toString();
		mTokens.put(id, token);
		Servers.json(ex, 200, mGson.toJson(map("oauth_token", id, "oauth_token_secret", token.secret)));
	}

	private static Map<String, String> oauthHeader(HttpExchange ex) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring(6).split(",")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					values.put(part.substring(0, eq).trim(),
							URLDecoder.decode(part.substring(eq + 1).trim().replace("\"", ""), "UTF-8"));
				}
			}
		}
		return values;
	}

	// ---- users

	private User newUser(String username, String password) {
		User user = new User();
		user.id = mNextId++;
		user.password = password;
		user.fields.put("username", username);
		mUsers.put(user.id, user);
		return user;
	}

	private User byName(String username) {
		for (User user : mUsers.values()) {
			if (username != null && username.equals(user.fields.get("username"))) {
				return user;
			}
		}
		return null;
	}

	private void createUser(HttpExchange ex, Map<String, String> p) throws IOException {
		for (String key : new String[] { "password", "username", "email", "birthdate" }) {
			if (empty(p.get(key))) {
				fail(ex, key + ": required");
				return;
			}
		}
		if (byName(p.get("username")) != null) {
			fail(ex, "username: already taken");
			return;
		}
		User user = newUser(p.get("username"), p.get("password"));
		setUserFields(user, p);
		ok(ex, map("user_id", user.id));
	}

	private static void setUserFields(User user, Map<String, String> p) {
		for (String key : new String[] { "username", "email", "birthdate", "first_name", "last_name", "sex" }) {
			if (p.containsKey(key)) {
				user.fields.put(key, p.get(key));
			}
		}
		if (p.containsKey("height")) {
			user.fields.put("height", Math.round(num(p.get("height"))));
		}
		if (p.containsKey("weight")) {
			user.fields.put("weight", num(p.get("weight")));
		}
	}

	private static Map<String, Object> userData(User user) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user_id", user.id);
		data.putAll(user.fields);
		return data;
	}

	private void picture(HttpExchange ex, User user, User me) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			if (user == null || user.picture == null) {
				Servers.json(ex, 404, "{\"error\":\"no picture\"}");
			} else {
				Servers.reply(ex, 200, "image/jpeg", user.picture);
			}
			return;
		}
		if (user != me) {
			Servers.json(ex, 403, mGson.toJson(map("status", 0, "error", map("user", Arrays.asList("not your picture")))));
			return;
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(Servers.body(ex), "ISO-8859-1");
		int boundary = type == null ? -1 : type.indexOf("boundary=");
		int start = body.indexOf("\r\n\r\n");
		int end = boundary < 0 ? -1 : body.indexOf("\r\n--" + type.substring(boundary + 9), start + 4);
		if (start < 0 || end < 0 || end == start + 4) {
			Servers.json(ex, 200, mGson.toJson(map("status", 0, "error", map("profile_picture", Arrays.asList("no image")))));
			return;
		}
		me.picture = body.substring(start + 4, end).getBytes("ISO-8859-1");
		Servers.json(ex, 200, mGson.toJson(map("status", 1, "profile_picture",
				map("url", "https://api.trackerapp.example/user/0.1/users/" + me.id + "/profile_picture/"))));
	}

	// ---- routes

	private void listRoutes(HttpExchange ex, Map<String, String> p, User me) throws IOException {
		String category = p.get("category");
		final Double lat = num(p.get("lat"));
		final Double lng = num(p.get("long"));
		List<Route> found = new ArrayList<Route>();
		for (Route r : mRoutes.values()) {
			boolean visible = r.owner == me || r.privacy != 0;
			if ("by_route_ids".equals(category)) {
				visible &= Arrays.asList(String.valueOf(p.get("route_ids")).split(",")).contains(String.valueOf(r.id));
			} else if ("bookmarked".equals(category)) {
				visible &= me.bookmarks.contains(r.id);
			} else if ("nearby".equals(category)) {
				visible &= !r.points.isEmpty() && lat != null && lng != null
						&& (p.get("radius") == null || away(r, lat, lng) <= num(p.get("radius")))
						&& (p.get("min_distance") == null || r.meters >= num(p.get("min_distance")))
						&& (p.get("max_distance") == null || r.meters <= num(p.get("max_distance")));
			} else {
				visible = r.owner == me;
			}
			if (visible) {
				found.add(r);
			}
		}
		if (lat != null && lng != null) {
			Collections.sort(found, new Comparator<Route>() {
				@Override
				public int compare(Route a, Route b) {
					return Double.compare(away(a, lat, lng), away(b, lat, lng));
				}
			});
		}
		int offset = p.get("offset") != null ? Integer.parseInt(p.get("offset")) : 0;
		int limit = p.get("limit") != null ? Integer.parseInt(p.get("limit")) : 50;
		List<Object> routes = new ArrayList<Object>();
		for (Route r : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
			Map<String, Object> item = map("id", r.id, "name", r.name, "distance", r.meters, "route_key", r.key,
					"city", r.city, "state", r.state, "country", r.country, "bookmarked", me.bookmarks.contains(r.id),
					"climb_stats", climb(r), "activity_types", ids("id", r.activityIds), "user", map("id", r.owner.id));
			if (!r.points.isEmpty()) {
				item.put("start_point_latitude", r.points.get(0)[0]);
				item.put("start_point_longitude", r.points.get(0)[1]);
				if (lat != null && lng != null) {
					item.put("distance_away", away(r, lat, lng));
				}
			}
			routes.add(item);
		}
		ok(ex, map("routes", routes, "count", found.size(), "start_record", offset));
	}

	private Map<String, Object> routeData(Route r, User me) {
		List<Object> points = new ArrayList<Object>();
		for (double[] point : r.points) {
			points.add(point(point));
		}
		return map("route_id", r.id, "route_key", r.key, "route_name", r.name, "distance", r.meters,
				"privacy_setting", r.privacy, "bookmarked", me.bookmarks.contains(r.id), "city", r.city, "state", r.state,
				"country", r.country, "climb_stats", climb(r), "activity_type_ids", ids("id", r.activityIds),
				"points", points, "user", map("user_id", r.owner.id));
	}

	private void saveRoute(HttpExchange ex, Map<String, String> p, User me) throws IOException {
		Route r;
		if (p.containsKey("route_id")) {
			r = mRoutes.get(lng(p.get("route_id")));
			if (r == null || r.owner != me) {
				fail(ex, "route_id: no such route");
				return;
			}
		} else {
			r = new Route();
			r.id = mNextId++;
			r.owner = me;
			r.key = p.get("route_key");
		}
		if (p.containsKey("route_name")) {
			r.name = p.get("route_name");
		}
		if (p.containsKey("privacy_setting")) {
			r.privacy = Integer.parseInt(p.get("privacy_setting"));
		}
		for (String key : new String[] { "city", "state", "country" }) {
			if (p.containsKey(key)) {
				String value = p.get(key);
				if (key.equals("city")) {
					r.city = value;
				} else if (key.equals("state")) {
					r.state = value;
				} else {
					r.country = value;
				}
			}
		}
		if (p.containsKey("activity_type_ids")) {
			r.activityIds.clear();
			for (String id : p.get("activity_type_ids").split(",")) {
				r.activityIds.add(Long.valueOf(id.trim()));
			}
		}
		if (p.containsKey("route_data")) {
			// "lng,lat,type,seconds|..."
			r.points.clear();
			for (String point : p.get("route_data").split("\\|")) {
				String[] parts = point.split(",");
				if (parts.length >= 2) {
					r.points.add(new double[] { Double.parseDouble(parts[1]), Double.parseDouble(parts[0]) });
				}
			}
		}
		if (p.containsKey("total_distance")) {
			r.meters = num(p.get("total_distance")) * METERS_PER_MILE;
		} else {
			r.meters = 0;
			for (int i = 1; i < r.points.size(); i++) {
				r.meters += meters(r.points.get(i - 1)[0], r.points.get(i - 1)[1], r.points.get(i)[0], r.points.get(i)[1]);
			}
		}
		mRoutes.put(r.id, r);
		ok(ex, map("route_id", r.id, "route_key", r.key));
	}

	private static Map<String, Object> point(double[] point) {
		return map("lat", point[0], "lng", point[1], "elevation", elevation(point[0], point[1]));
	}

	/** The made-up terrain: gentle hills a few kilometres across. */
	private static double elevation(double lat, double lng) {
		return 200 + 40 * Math.sin(lat * 300) + 25 * Math.cos(lng * 250);
	}

	private static Map<String, Object> climb(Route r) {
		double ascent = 0, descent = 0, min = 0, max = 0;
		for (int i = 0; i < r.points.size(); i++) {
			double e = elevation(r.points.get(i)[0], r.points.get(i)[1]);
			if (i == 0) {
				min = e;
				max = e;
			} else {
				double step = e - elevation(r.points.get(i - 1)[0], r.points.get(i - 1)[1]);
				ascent += Math.max(step, 0);
				descent -= Math.min(step, 0);
			}
			min = Math.min(min, e);
			max = Math.max(max, e);
		}
		return map("ascent", ascent, "descent", descent, "min", min, "max", max);
	}

	private static double away(Route r, double lat, double lng) {
		return meters(lat, lng, r.points.get(0)[0], r.points.get(0)[1]);
	}

	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Map<String, Object> geocode(Double lat, Double lng) {
		Map<String, Object> address = new LinkedHashMap<String, Object>();
		double best = 50000;
		for (Object[] place : PLACES) {
			double d = lat == null || lng == null ? best : meters(lat, lng, (Double) place[3], (Double) place[4]);
			if (d < best) {
				best = d;
				address = map("city", place[0], "state", place[1], "country_code", place[2]);
			}
		}
		return address;
	}

	// ---- workouts

	private void workouts(HttpExchange ex, String call, Map<String, String> p, User me) throws IOException {
		Workout w = mWorkouts.get(lng(p.get("workout_id")));
		boolean mine = w != null && w.owner == me;
		if (call.equals("get_workouts")) {
			List<Workout> own = new ArrayList<Workout>();
			for (Workout each : mWorkouts.values()) {
				if (each.owner == me) {
					own.add(each);
				}
			}
			Collections.sort(own, new Comparator<Workout>() {
				@Override
				public int compare(Workout a, Workout b) {
					return start(b).compareTo(start(a));
				}
			});
			int first = p.get("start_record") != null ? Integer.parseInt(p.get("start_record")) : 0;
			int limit = p.get("limit") != null ? Integer.parseInt(p.get("limit")) : 50;
			List<Object> list = new ArrayList<Object>();
			for (Workout each : own.subList(Math.min(first, own.size()), Math.min(first + limit, own.size()))) {
				Map<String, Object> item = workoutData(each);
				item.put("created_date", each.fields.get("create_date_raw"));
				item.put("workout_date", each.fields.get("raw_workout_date"));
				item.put("workout_start_time", each.fields.get("workout_start_time_cst"));
				item.put("workout_end_time", each.fields.get("workout_end_time_cst"));
				list.add(item);
			}
			ok(ex, map("workouts", list, "count", own.size()));
		} else if (call.equals("create_workout")) {
			w = new Workout();
			w.id = mNextId++;
			w.owner = me;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("US/Central"));
			w.fields.put("create_date_raw", format.format(new Date()));
			setWorkoutFields(w, p);
			mWorkouts.put(w.id, w);
			ok(ex, map("workout_id", w.id));
		} else if (!mine && !(call.equals("get_workout") && w != null && !Long.valueOf(0).equals(w.fields.get("workout_privacy_setting")))) {
			fail(ex, "workout_id: no such workout");
		} else if (call.equals("get_workout")) {
			ok(ex, map("workout", workoutData(w)));
		} else if (call.equals("edit_workout")) {
			setWorkoutFields(w, p);
			ok(ex, map("workout_id", w.id));
		} else if (call.equals("delete_workout")) {
			mWorkouts.remove(w.id);
			ok(ex, new ArrayList<Object>());
		} else if (call.equals("add_time_series")) {
			w.timeSeries.add(JsonParser.parseString(p.get("data")).toString());
			ok(ex, map("ignored", 0));
		} else {
			Servers.json(ex, 404, "{\"error\":\"not found\"}");
		}
	}

	private static void setWorkoutFields(Workout w, Map<String, String> p) {
		String[][] keys = { { "workout_key", "workout_key", "s" }, { "workout_description", "workout_description", "s" },
				{ "activity_type_id", "activity_type_id", "l" }, { "privacy_settings", "workout_privacy_setting", "l" },
				{ "workout_date", "raw_workout_date", "s" }, { "workout_start_time", "workout_start_time_cst", "s" },
				{ "workout_end_time", "workout_end_time_cst", "s" }, { "avg_pace", "avg_pace", "d" },
				{ "avg_speed", "avg_speed", "d" }, { "calories_burned", "calories_burned", "l" },
				{ "number_of_repetitions", "number_of_repetitions", "l" }, { "avg_hr", "avg_hr", "l" },
				{ "min_hr", "min_hr", "l" }, { "max_hr", "max_hr", "l" }, { "distance", "distance", "d" },
				{ "time_taken", "time_taken", "l" }, { "route_id", "route_id", "l" } };
		for (String[] key : keys) {
			String value = p.get(key[0]);
			if (value != null) {
				w.fields.put(key[1], key[2].equals("s") ? value
						: key[2].equals("d") ? (Object) num(value) : (Object) Math.round(num(value)));
			}
		}
		if (p.containsKey("is_manual")) {
			// 1 for a manual workout
			w.fields.put("is_manual", "1".equals(p.get("is_manual")));
		}
	}

	private Map<String, Object> workoutData(Workout w) {
		Map<String, Object> data = map("workout_id", w.id, "user_id", w.owner.id);
		data.putAll(w.fields);
		Route route = mRoutes.get(w.fields.get("route_id"));
		if (route != null) {
			data.put("route_name", route.name);
		}
		return data;
	}

	private static String start(Workout w) {
		return w.fields.get("raw_workout_date") + " " + w.fields.get("workout_start_time_cst");
	}

	// ---- replies and values

	private void ok(HttpExchange ex, Object output) throws IOException {
		Servers.json(ex, 200, mGson.toJson(map("result", map("status", 1, "errors", new ArrayList<Object>(), "output", output))));
	}

	private void fail(HttpExchange ex, String error) throws IOException {
		Servers.json(ex, 200, mGson.toJson(map("result", map("status", -1, "errors", Arrays.asList(error), "output", null))));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static List<Object> ids(String key, List<Long> ids) {
		List<Object> list = new ArrayList<Object>();
		for (Long id : ids) {
			list.add(map(key, id));
		}
		return list;
	}

	private static Double num(String value) {
		return value == null || value.length() == 0 ? null : Double.valueOf(value);
	}

	private static Long lng(String value) {
		return value == null || value.length() == 0 ? null : Long.valueOf(value);
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}
}
