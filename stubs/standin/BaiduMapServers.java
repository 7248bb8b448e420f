package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.GradientPaint;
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
 * Stand-in for the map servers of the Baidu route screen (not part of the app): the elevation
 * service at the code's fixed IP 203.0.113.10 (map/e.php, map/elevation.php: Google-style
 * elevations of a made-up terrain, sampled along the given path) and the Baidu panorama image
 * (a JPEG of sky and ground for the heading and place). Reached through Servers.
 */
public final class BaiduMapServers {

	private BaiduMapServers() {
	}

	public static void start() {
		Servers.host("203.0.113.10", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = Servers.path(exchange);
				if (!path.equals("/map/e.php") && !path.equals("/map/elevation.php")) {
					Servers.json(exchange, 404, "{}");
					return;
				}
				Map<String, String> params = Servers.params(exchange);
				Servers.json(exchange, 200, elevations(points(params.get("path")),
						Integer.parseInt(params.get("samples").trim())));
			}
		});
		Servers.host("api.map.baidu.com", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (!Servers.path(exchange).equals("/panorama")) {
					Servers.json(exchange, 404, "{}");
					return;
				}
				Map<String, String> params = Servers.params(exchange);
				String[] location = params.get("location").split(",");
				// Only width, height, heading and location are read; Baidu's panorama API also
				// takes an ak key, plus fov and pitch, which frame the view, and this stub ignores
				// them.
				Servers.reply(exchange, 200, "image/jpeg", panorama(Integer.parseInt(params.get("width")),
						Integer.parseInt(params.get("height")), Double.parseDouble(params.get("heading")),
						Double.parseDouble(location[1]), Double.parseDouble(location[0])));
			}
		});
	}

	/** Height in metres of the made-up terrain: hills a few km apart. */
	public static double terrain(double lat, double lng) {
		return 60 + 40 * Math.sin(lat * 200) * Math.cos(lng * 170) + 10 * Math.sin((lat + lng) * 900);
	}

	/**
	 * The "lat,lng" points of a path. They are separated by "|", or by nothing at all (then a
	 * longitude runs into the next latitude, which is split off where it lies closest to the
	 * first latitude).
	 */
	static List<double[]> points(String path) {
		List<Double> values = new ArrayList<Double>();
		for (String token : path.split("[|,]")) {
			int minus = token.indexOf('-', 1);
			int dot = token.indexOf('.');
			int second = token.indexOf('.', dot + 1);
			if (minus > 0) {
				values.add(Double.parseDouble(token.substring(0, minus)));
				values.add(Double.parseDouble(token.substring(minus)));
			} else if (second > 0) {
				double first = values.get(0);
				int split = second - 1;
				if (second - 2 > dot + 1 && Math.abs(Double.parseDouble(token.substring(second - 2)) - first)
						< Math.abs(Double.parseDouble(token.substring(split)) - first)) {
					split = second - 2;
				}
				values.add(Double.parseDouble(token.substring(0, split)));
				values.add(Double.parseDouble(token.substring(split)));
			} else {
				values.add(Double.parseDouble(token));
			}
		}
		List<double[]> points = new ArrayList<double[]>();
		for (int i = 0; i + 1 < values.size(); i += 2) {
			points.add(new double[] { values.get(i), values.get(i + 1) });
		}
		return points;
	}

	/** The elevation reply for samples points spread evenly along the path. */
	static String elevations(List<double[]> path, int samples) {
		double[] along = new double[path.size()];
		for (int i = 1; i < path.size(); i++) {
			along[i] = along[i - 1] + metres(path.get(i - 1), path.get(i));
		}
		samples = Math.max(samples, 2);
		StringBuilder json = new StringBuilder("{\"results\":[");
		int segment = 0;
		for (int s = 0; s < samples; s++) {
			double at = along[along.length - 1] * s / (samples - 1);
			while (segment < along.length - 2 && along[segment + 1] < at) {
				segment++;
			}
			double[] a = path.get(segment);
			double[] b = path.get(Math.min(segment + 1, path.size() - 1));
			double length = along[Math.min(segment + 1, along.length - 1)] - along[segment];
			double f = length > 0 ? (at - along[segment]) / length : 0;
			double lat = a[0] + (b[0] - a[0]) * f;
			double lng = a[1] + (b[1] - a[1]) * f;
			json.append(s == 0 ? "" : ",").append(String.format(Locale.ENGLISH,
					"{\"elevation\":%.2f,\"location\":{\"lat\":%.6f,\"lng\":%.6f},\"resolution\":10}",
					terrain(lat, lng), lat, lng));
		}
		return json.append("],\"status\":\"OK\"}").toString();
	}

	private static double metres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
				* Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** A JPEG view: sky tinted by the heading, ground by the height of the place. */
	static byte[] panorama(int width, int height, double heading, double lat, double lng) throws IOException {
		BufferedImage image = new BufferedImage(Math.min(width, 1024), Math.min(height, 1024),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int horizon = image.getHeight() / 2;
		Color sky = Color.getHSBColor((float) (0.5 + heading / 3600), 0.45f, 0.95f);
		g.setPaint(new GradientPaint(0, 0, sky.darker(), 0, horizon, sky));
		g.fillRect(0, 0, image.getWidth(), horizon);
		float green = (float) Math.max(0, Math.min(1, terrain(lat, lng) / 120));
		g.setColor(new Color(0.25f + 0.3f * green, 0.45f + 0.2f * green, 0.2f));
		g.fillRect(0, horizon, image.getWidth(), image.getHeight() - horizon);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
