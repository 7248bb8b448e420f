/*
 * Tests the Baidu-map route screen, its altitude profile view and the map utility under
 * Robolectric. Host.servers() starts the local servers once for the class, before any test runs.
 * The screen is driven with long clicks and marker drags on the map, and the tests then use
 * Host.waitFor to poll, within a time limit, for toasts, views or dialogs that change off the main
 * thread. The altitude view tests draw onto an offscreen bitmap canvas and inspect the view's
 * paths. The street view test compares one pixel of two fetched images.
 */
package com.cynovia.irunningplus.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.cynovia.irunningplus.R;
import com.velvadex.mmdk.route.MmdkRoute;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jobs.Host;

/** Rules of route planning on the Baidu map. */
@RunWith(RobolectricTestRunner.class)
public class ADGymCenterBaiduActivityTest {

	@BeforeClass
	public static void servers() {
		// Runs once for the class, so every test here shares the same servers.
		Host.servers();
	}

	/** A route of 100 km or more is refused with the limit's toast; dragging its end to 99 km plans it. */
	@Test
	public void routeLimitIs99() throws Exception {
		// The window must report focus so that the screen treats the map as ready for input.
		ADGymCenterBaiduActivity map = Robolectric.buildActivity(ADGymCenterBaiduActivity.class).setup()
				.windowFocusChanged(true).get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.map)).getMap();
		final View startButton = map.findViewById(R.id.iroute_start_plan_btn);
		// The first long click places the start and the second places the end.
		baidu.performLongClick(new LatLng(31.0, 121.0));
		// 0.91 degrees of latitude north of the start is about 101 km, which is over the limit.
		baidu.performLongClick(new LatLng(31.91, 121.0));
		// The refusal toast is shown asynchronously, so the test polls for up to 10 s instead of
		// reading it straight away.
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(String.format(map.getString(R.string.the_distance_limit_is_99_with_unit), map.getString(R.string.km)),
				ShadowToast.getTextOfLatestToast());
		// A refused route leaves the start button hidden.
		assertTrue(startButton.getVisibility() != View.VISIBLE);

		// The end marker is found by its icon resource. If several markers carried that icon, the
		// last one would be kept.
		Marker end = null;
		for (Overlay o : baidu.getOverlays()) {
			if (o instanceof Marker && ((Marker) o).getIconResource() == R.drawable.gym_center_plan_route_icon_end) {
				end = (Marker) o;
			}
		}
		// 0.894 degrees is about 99.4 km, under 100, so the route should now be planned.
		baidu.performMarkerDrag(end, new LatLng(31.894, 121.0));
		assertTrue(Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE, 10000));
		// Only the first refusal toast has been shown, so the accepted drag raised no second
		// toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** A shorter profile loaded after the dot moved near the end of a longer one is drawn from its start. */
	@Test
	public void shorterProfileAfterALongerOneDraws() {
		ADAltitudeView view = new ADAltitudeView(RuntimeEnvironment.getApplication());
		// Ten points span 0 to 900 m, with elevations from 100 to 190.
		view.setAltitudeList(profile(10));
		// This puts the runner's dot near the end of the longer profile.
		view.setCurrentDistance(0.85);
		// The new profile ends at 200 m, short of where the dot was left.
		view.setAltitudeList(profile(3));
		view.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
		// The first point of profile(3) is at 100 m of elevation, so a value of 100 shows the view
		// restarted from the first point.
		assertEquals(100, view.getAltitude());
	}

	/** A flat profile is drawn as a line at its height; drawing again, live or frozen, builds no longer paths. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFlatProfileDrawsAndRedrawingKeepsItsPaths() {
		ADAltitudeView view = new ADAltitudeView(RuntimeEnvironment.getApplication());
		// Every point gets the same height, so the profile has a zero range of elevation.
		List<ADElevationPoint> flat = profile(5);
		for (ADElevationPoint point : flat) {
			point.setElevation(100.4);
		}
		view.setAltitudeList(flat);
		// The view needs a size before the paths can be built. Without layout its width and height
		// would be 0.
		view.layout(0, 0, 300, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		RectF line = new RectF();
		view.mPath2.computeBounds(line, true);
		// A flat line has equal top and bottom bounds. Its width must cover most of the 300 px,
		// and it must sit below the top edge.
		assertTrue(line.toString(), line.width() > 200 && line.top == line.bottom && line.top > 0);
		// The point count of the approximated path is the baseline that shows a redraw did not
		// append segments again.
		int points = view.mPath.approximate(1f).length;
		view.draw(canvas);
		assertEquals(points, view.mPath.approximate(1f).length);
		// With drawProfile off the view draws its frozen state. Two draws check that this path
		// also does not grow.
		view.drawProfile = false;
		view.draw(canvas);
		view.draw(canvas);
		assertEquals(points, view.mPath.approximate(1f).length);
	}

	/** The street view of a runner heading west (bearing -90) looks the way a heading of 270 does. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void streetViewHeadingWestIsNotMirroredEast() throws Exception {
		ADGymCenterBaiduActivity map = Robolectric.buildActivity(ADGymCenterBaiduActivity.class).setup().get();
		ImageView street = (ImageView) map.findViewById(R.id.imageViewStreet);
		ADMapUtility utility = new ADMapUtility(map, 300, 500, ADSettings.DistanceUnitKM);
		utility.setStreetViewEnable(true);
		// -90 and 270 are the same compass direction, so the two fetched images should match.
		double[] headings = { -90, 270 };
		int[] sky = new int[2];
		for (int i = 0; i < 2; i++) {
			// Clearing the drawable first lets the wait below detect the arrival of the new image.
			street.setImageDrawable(null);
			utility.getStreetViewRequset(new LatLng(31.23, 121.47), headings[i]);
			assertTrue(Host.waitFor(() -> street.getDrawable() != null, 10000));
			// A pixel near the top centre of the 300 by 500 image, in the sky area, is used to
			// compare the two pictures.
			sky[i] = ((BitmapDrawable) street.getDrawable()).getBitmap().getPixel(150, 5);
		}
		assertEquals(sky[1], sky[0]);
	}

	/** A platform route that can't be had ends its loading dialog. */
	@Test
	public void aPlatformRouteThatFailsEndsItsLoadingDialog() throws Exception {
		ADGymCenterBaiduActivity map = Robolectric.buildActivity(ADGymCenterBaiduActivity.class).setup().get();
		ADMapUtility utility = new ADMapUtility(map, 300, 500, ADSettings.DistanceUnitKM);
		// The dynamic proxy answers getRouteId with 404 and returns null for every other method.
		MmdkRoute missing = (MmdkRoute) Proxy.newProxyInstance(MmdkRoute.class.getClassLoader(),
				new Class<?>[] { MmdkRoute.class }, (proxy, method, args) -> "getRouteId".equals(method.getName()) ? 404L : null);
		// The call opens a loading dialog straight away and then fails to load the route.
		utility.applyMmfRoute(map, missing, (ADAltitudeView) map.findViewById(R.id.altitudeView01));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Up to 20 s is allowed for the failed request to close the dialog.
		assertTrue(Host.waitFor(() -> !loading.isShowing(), 20000));
	}

	/** Points 100 m apart, 10 m higher each. */
	private static List<ADElevationPoint> profile(int size) {
		// Distances are 0, 100, 200 and so on, and elevations are 100, 110, 120 and so on. For
		// example, profile(3) gives (0, 100), (100, 110) and (200, 120).
		List<ADElevationPoint> points = new ArrayList<ADElevationPoint>();
		for (int i = 0; i < size; i++) {
			ADElevationPoint point = new ADElevationPoint();
			point.setDistance(100 * i);
			point.setElevation(100 + 10 * i);
			points.add(point);
		}
		return points;
	}
}
