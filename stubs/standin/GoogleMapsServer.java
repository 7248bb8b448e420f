package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Google map web services (maps.googleapis.com) the iRoute screen calls: walking
 * directions as straight legs through origin, waypoints and destination (encoded polylines),
 * elevation sampled along a path over a smooth made-up terrain, and street view images of the
 * asked size.
 */
public final class GoogleMapsServer implements HttpHandler {
	private static final String INVALID = "{\"status\":\"INVALID_REQUEST\",\"results\":[],\"routes\":[]}";

	private GoogleMapsServer() {
	}

	public static void start() {
		Servers.host("maps.googleapis.com", new GoogleMapsServer());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// No key parameter is checked, while Google's web services refuse requests without a key
		// with REQUEST_DENIED.
		Map<String, String> params = Servers.params(exchange);
		String path = Servers.path(exchange);
		if (path.equals("/maps/api/directions/json")) {
			Servers.json(exchange, 200, directions(params));
		} else if (path.equals("/maps/api/elevation/json")) {
			Servers.json(exchange, 200, elevation(params));
		} else if (path.equals("/maps/api/streetview")) {
			streetView(exchange, params.get("size"), point(params.get("location")));
		} else {
			Servers.reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The terrain: metres above sea level, a few tens of metres up and down every couple of km. */
	public static double height(double lat, double lng) {
		return 120 + 40 * Math.sin(lat * 300) + 25 * Math.cos(lng * 250);
	}

	private static String directions(Map<String, String> params) {
		List<double[]> stops = new ArrayList<double[]>();
		stops.add(point(params.get("origin")));
		String waypoints = params.get("waypoints");
		if (waypoints != null) {
			for (String w : waypoints.split("\\|")) {
				// The optimize flag is dropped and the waypoints keep their given order with no
				// waypoint_order in the reply, whereas Google reorders them when it is true.
				if (!w.startsWith("optimize:")) stops.add(point(w));
			}
		}
		stops.add(point(params.get("destination")));
		// Only "lat,lng" text parses, so an address, place or via: waypoint that Google would
		// accept gives INVALID_REQUEST here.
		if (stops.contains(null)) return INVALID;

		StringBuilder legs = new StringBuilder();
		for (int i = 0; i + 1 < stops.size(); i++) {
			double[] a = stops.get(i), b = stops.get(i + 1);
			// one step a leg: the straight line, a vertex about every 50 m
			int n = Math.max(1, (int) (metres(a, b) / 50));
			List<double[]> line = new ArrayList<double[]>();
			for (int k = 0; k <= n; k++) {
				line.add(new double[] { a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n });
			}
			legs.append(i == 0 ? "" : ",").append("{\"steps\":[{\"polyline\":{\"points\":\"")
					.append(encode(line).replace("\\", "\\\\")).append("\"}}]}");
		}
		// Each leg carries just one polyline step; the real Directions API also gives distances,
		// durations, start and end locations, an overview_polyline and bounds, none of which
		// appear here.
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "]}]}";
	}

	private static String elevation(Map<String, String> params) {
		List<double[]> path = new ArrayList<double[]>();
		for (String p : String.valueOf(params.get("path")).split("\\|")) {
			path.add(point(p));
		}
		int samples;
		try {
			samples = Integer.parseInt(params.get("samples"));
		} catch (NumberFormatException e) {
			return INVALID;
		}
		// An encoded "enc:" path or a locations-only request, both accepted by Google, ends here
		// as INVALID_REQUEST.
		if (path.contains(null) || path.size() < 2 || samples < 1) return INVALID;

		double[] along = new double[path.size()];
		for (int i = 1; i < path.size(); i++) {
			along[i] = along[i - 1] + metres(path.get(i - 1), path.get(i));
		}
		StringBuilder results = new StringBuilder();
		int segment = 1;
		for (int k = 0; k < samples; k++) {
			// evenly spaced by distance along the path, both ends included
			double d = samples == 1 ? 0 : along[along.length - 1] * k / (samples - 1);
			while (segment < along.length - 1 && along[segment] < d) segment++;
			double[] a = path.get(segment - 1), b = path.get(segment);
			double span = along[segment] - along[segment - 1];
			double f = span == 0 ? 0 : Math.min(1, (d - along[segment - 1]) / span);
			double lat = a[0] + (b[0] - a[0]) * f, lng = a[1] + (b[1] - a[1]) * f;
			results.append(k == 0 ? "" : ",").append(String.format(Locale.ROOT,
					"{\"elevation\":%.6f,\"location\":{\"lat\":%.6f,\"lng\":%.6f},\"resolution\":9.5}",
					height(lat, lng), lat, lng));
		}
		return "{\"status\":\"OK\",\"results\":[" + results + "]}";
	}

	private static void streetView(HttpExchange exchange, String size, double[] location) throws IOException {
		String[] wh = size == null ? new String[0] : size.split("x");
		int w, h;
		try {
			w = Integer.parseInt(wh[0]);
			h = Integer.parseInt(wh[1]);
		} catch (RuntimeException e) {
			w = h = 0;
		}
		if (w <= 0 || h <= 0 || location == null) {
			Servers.reply(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		// sky over ground, the ground's shade from the terrain height there
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(140, 185, 235));
		g.fillRect(0, 0, w, h / 2);
		g.setColor(new Color(60, (int) Math.max(0, Math.min(255, height(location[0], location[1]))), 60));
		g.fillRect(0, h / 2, w, h - h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The reply is PNG at any asked size, while the Street View Static API sends JPEG and caps
		// the size at 640x640.
		ImageIO.write(image, "png", out);
		Servers.reply(exchange, 200, "image/png", out.toByteArray());
	}

	/** "lat,lng" to {lat, lng}; null when it isn't one. */
	private static double[] point(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double metres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double s = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371009 * 2 * Math.asin(Math.sqrt(s));
	}

	/** The encoded polyline format: 1e5 degrees, deltas, zigzag, 5-bit chunks plus 63. */
	private static String encode(List<double[]> line) {
		StringBuilder out = new StringBuilder();
		long prevLat = 0, prevLng = 0;
		for (double[] p : line) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(lat - prevLat, out);
			encodeValue(lng - prevLng, out);
			prevLat = lat;
			prevLng = lng;
		}
		return out.toString();
	}

	private static void encodeValue(long v, StringBuilder out) {
		long z = v < 0 ? ~(v << 1) : v << 1;
		while (z >= 0x20) {
			out.append((char) ((0x20 | (z & 0x1f)) + 63));
			z >>= 5;
		}
		out.append((char) (z + 63));
	}
}
