/*
 * Runs route planning on the Baidu map and ADAltitudeView's drawing under Robolectric: long clicks
 * set a route's start and end, a too-long route is refused with a toast, and the altitude view is
 * checked after its list is replaced.
 */
package com.cynovia.irunningplus.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.cynovia.irunningplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jobs.Host;

/** Rules of route planning on the Baidu map. */
@RunWith(RobolectricTestRunner.class)
public class ADGymCenterBaiduActivityTest {

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	/** A route of 100 km or more is refused with the limit's toast; dragging its end to 99 km plans it. */
	@Test
	public void routeLimitIs99() throws Exception {
		ADGymCenterBaiduActivity map = Robolectric.buildActivity(ADGymCenterBaiduActivity.class).setup()
				.windowFocusChanged(true).get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.map)).getMap();
		final View startButton = map.findViewById(R.id.iroute_start_plan_btn);
		baidu.performLongClick(new LatLng(31.0, 121.0));
		// 0.91 degrees of latitude is about 101 km, over the limit.
		baidu.performLongClick(new LatLng(31.91, 121.0));
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(String.format(map.getString(R.string.the_distance_limit_is_99_with_unit), map.getString(R.string.km)),
				ShadowToast.getTextOfLatestToast());
		assertTrue(startButton.getVisibility() != View.VISIBLE);

		Marker end = null;
		for (Overlay o : baidu.getOverlays()) {
			// The end marker is found by its icon; if several match, the last one wins.
			if (o instanceof Marker && ((Marker) o).getIconResource() == R.drawable.gym_center_plan_route_icon_end) {
				end = (Marker) o;
			}
		}
		// 0.894 degrees of latitude is about 99.4 km, under the limit.
		baidu.performMarkerDrag(end, new LatLng(31.894, 121.0));
		assertTrue(Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE, 10000));
		// Still one toast, the refusal's; planning the dragged route shows none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** A shorter profile loaded after the dot moved near the end of a longer one is drawn from its start. */
	@Test
	public void shorterProfileAfterALongerOneDraws() {
		ADAltitudeView view = new ADAltitudeView(RuntimeEnvironment.getApplication());
		view.setAltitudeList(profile(10));
		// The dot is placed for the ten-point profile before the list is swapped for a shorter
		// one.
		view.setCurrentDistance(0.85);
		view.setAltitudeList(profile(3));
		view.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
		// The first point's elevation, 100, shows the view reads the new profile from its
		// beginning and not from the old dot.
		assertEquals(100, view.getAltitude());
	}

	/** Points 100 m apart, 10 m higher each. */
	private static List<ADElevationPoint> profile(int size) {
		List<ADElevationPoint> points = new ArrayList<ADElevationPoint>();
		for (int i = 0; i < size; i++) {
			ADElevationPoint point = new ADElevationPoint();
			// Point i lies 100 × i along and 100 + 10 × i high, so the first point is always at
			// 100.
			point.setDistance(100 * i);
			point.setElevation(100 + 10 * i);
			points.add(point);
		}
		return points;
	}
}
