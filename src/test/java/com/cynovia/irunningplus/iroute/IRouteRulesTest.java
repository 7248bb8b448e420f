/*
 * Tests the rules behind the iRoute screens under Robolectric: the entry screen without a console,
 * filtering favourites and undoing a deletion, the console load on a flat route, the 99 km route
 * limit, the keyboard's Next action, short routes refused by the elevation service, and redrawing
 * the altitude view. Host.servers() runs once for the class. Before each test Host.device() runs
 * and the static PathUtil.StaticRouteBriefs list is emptied. After each test the console is
 * disconnected, so a connection never carries over. GymRouteJobsTest supplies the helpers that
 * connect the console, open the map screen and reach its GoogleMap.
 */
package com.cynovia.irunningplus.iroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.RouteBrief;
import com.cynovia.irunningplus.utils.RouteFavorite;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import de.timroes.android.listview.EnhancedListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jobs.GymRouteJobsTest;
import jobs.Host;
import standin.Console;

/** The rules the iRoute jobs rest on: the console gate, favourite filter and undo, load from elevation, the 99 limit. */
@RunWith(RobolectricTestRunner.class)
public class IRouteRulesTest {

	/**
	 * The local servers are shared by all the tests in the class.
	 */
	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	/**
	 * StaticRouteBriefs is a static list. Clearing it keeps favourites stored by one test out of
	 * the next.
	 */
	@Before
	public void setUp() {
		Host.device();
		PathUtil.StaticRouteBriefs.clear();
	}

	/**
	 * Disconnecting here, not inside a test, also drops the console when an assertion fails
	 * midway.
	 */
	@After
	public void tearDown() throws Exception {
		GymRouteJobsTest.disconnectConsole();
		PathUtil.StaticRouteBriefs.clear();
	}

	@Test
	public void entryWithoutConsoleOffersNothingAndCloses() {
		// No console is connected in this test, so the entry screen must lock its three route
		// buttons.
		ADGymiRouteActivity entry = Robolectric.setupActivity(ADGymiRouteActivity.class);
		assertFalse(entry.findViewById(R.id.button_plan_route).isEnabled());
		assertFalse(entry.findViewById(R.id.button_favorite).isEnabled());
		assertFalse(entry.findViewById(R.id.button_mmf).isEnabled());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message comes from the string resource, so the check holds in any locale.
		assertEquals(entry.getString(R.string.please_connect_a_device_), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The button's click is handled on the main looper, and the activity only finishes once
		// that looper is idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void favouritesFilterByNameAndUndoPutsTheRouteBackInPlace() {
		// The stored order is River Path then Hill Climb, which the undo check below relies on.
		PathUtil.storeRouteFavorite(favorite("River Path"));
		PathUtil.storeRouteFavorite(favorite("Hill Climb"));
		ADSportData.TrainingType = ADSportData.TrainingTypeIRouteFavorite;
		ADGymCenterMapActivity map = GymRouteJobsTest.openMap(mapIntent()).get();
		EnhancedListView list = (EnhancedListView) map.findViewById(R.id.iroute_favorite_listview);
		EditText search = (EditText) map.findViewById(R.id.iroute_search_box_edittext);

		// Mixed case still matches, so the filter ignores case.
		search.setText("rIVER");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("River Path", ((RouteBrief) list.getAdapter().getItem(0)).getRouteName());

		// Deleting from the filtered list also removes the route from storage, as the load below
		// shows.
		list.delete(0);
		assertEquals(0, list.getAdapter().getCount());
		List<RouteBrief> saved = PathUtil.loadRouteBriefs();
		assertEquals(1, saved.size());
		assertEquals("Hill Climb", saved.get(0).getRouteName());

		// Undo restores the route both in the list and in storage.
		list.undo();
		assertEquals(1, list.getAdapter().getCount());
		saved = PathUtil.loadRouteBriefs();
		assertEquals(2, saved.size());
		// River Path is back at index 0, its old place, and was not appended after Hill Climb.
		assertEquals("River Path", saved.get(0).getRouteName());
		// An empty filter shows every stored route again.
		search.setText("");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aRouteFlatterThanTheLoadStepsKeepsTheLowestLoad() throws Exception {
		// The test waits for the two route briefs to be present before it opens the map.
		Console console = GymRouteJobsTest.connectConsole();
		assertTrue(Host.waitFor(() -> PathUtil.getRouteBriefs().size() == 2, 20000));
		ADSportData.TrainingType = ADSportData.TrainingTypeIRouteFavorite;
		ActivityController<ADGymCenterMapActivity> controller = GymRouteJobsTest.openMap(mapIntent());
		ADGymCenterMapActivity map = controller.get();
		// River Path: 408 m to 412 m, less than the console's 9 load steps (3/4 of its maximum incline 12)
		((ListView) map.findViewById(R.id.iroute_favorite_listview)).performItemClick(null, 0, 0);
		// The first favourite was picked by the item click above, and this click starts it.
		map.findViewById(R.id.iroute_start_plan_btn).performClick();
		// The screen is paused and resumed once before the console starts reporting the run.
		controller.pause().resume();

		// the console reports the run: running, past the 410 m point, then past the 409 m point
		ADSportData.Status = 2;
		// The test sets the console's sport data directly, first at 0.5, then at 1.19.
		ADSportData.Distance = 0.5;
		// Polls until the console has received a frame of type 0xac.
		assertTrue(Host.waitFor(() -> console.lastFrame(0xac) != null, 20000));
		byte[] first = console.lastFrame(0xac);
		ADSportData.Distance = 1.19;
		// The frames are compared by identity, so the wait ends when a new 0xac frame arrives, not
		// an equal one.
		assertTrue(Host.waitFor(() -> console.lastFrame(0xac) != first, 20000));
		// Byte 4 minus one must be 1 in both frames, which the test name calls the lowest load.
		assertEquals(1, first[4] - 1);
		assertEquals(1, console.lastFrame(0xac)[4] - 1);
		controller.pause();
	}

	@Test
	public void routesOf99KmOrMoreAreRefused() throws Exception {
		ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
		ADGymCenterMapActivity map = GymRouteJobsTest.openMap(mapIntent()).get();
		GoogleMap google = GymRouteJobsTest.map(map);
		String limit = map.getString(R.string.the_distance_limit_is_99_with_unit, map.getString(R.string.kilometres));

		// 111 km apart as the crow flies: no request at all
		google.longClick(new LatLng(51.0, 0.0));
		// 51.0 to 52.0 degrees of latitude is about 111 km, so the route is refused before any
		// request.
		google.longClick(new LatLng(52.0, 0.0));
		assertEquals(limit, ShadowToast.getTextOfLatestToast());
		// No polyline was drawn, and the bottom bar below stays invisible.
		assertEquals(0, google.getPolylines().size());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.iroute_bottom_bar).getVisibility());

		// 1.1 km apart, then a waypoint 51 km away: the route found is 101 km
		ShadowToast.reset();
		// The end marker moves to 51.01, about 1.1 km from the start, which is within the limit.
		google.dragMarker(google.getMarkers().get(2), new LatLng(51.01, 0.0));
		// A planned route is drawn as a single polyline.
		assertTrue(Host.waitFor(() -> google.getPolylines().size() == 1, 20000));
		// The waypoint is 0.46 degrees north of the start, about 51 km.
		google.longClick(new LatLng(51.46, 0.0));
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 1, 20000));
		assertEquals(limit, ShadowToast.getTextOfLatestToast());
		// The over-limit route is discarded after it was found, so no polyline is left on the map.
		assertEquals(0, google.getPolylines().size());
	}

	/** The keyboard's Next action, which comes without a key event, does not search. */
	@Test
	public void theNextActionDoesNotSearch() {
		ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
		ADGymCenterMapActivity map = GymRouteJobsTest.openMap(mapIntent()).get();
		EditText search = (EditText) map.findViewById(R.id.iroute_search_box_edittext);
		// The text is left in the box so that a search, if one ran, would change the screen.
		search.setText("London");
		// This calls onEditorAction with only the action id, so no key event arrives.
		search.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// The text is unchanged, which is taken here as proof that no search ran.
		assertEquals("London", search.getText().toString());
	}

	/** A route too short for the elevation service gets a fresh 10-point stand-in profile, followed from its start. */
	@Test
	public void aRefusedElevationGivesAFreshProfile() throws Exception {
		ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
		ADGymCenterMapActivity map = GymRouteJobsTest.openMap(mapIntent()).get();
		GoogleMap google = GymRouteJobsTest.map(map);
		ADAltitudeView altitude = (ADAltitudeView) map.findViewById(R.id.altitudeView01);
		// 51.50 to 51.51 is 0.01 degrees, about 1.1 km.
		google.longClick(new LatLng(51.50, -0.12));
		// The test waits for the profile of this route, which has 11 points.
		google.longClick(new LatLng(51.51, -0.12));
		assertTrue(Host.waitFor(() -> altitude.getListSize() == 11, 20000));
		// the runner's dot at the end of the 1.1 km route
		altitude.setCurrentDistance(2000);

		// 56 m: less than a tenth of a km gives 0 samples, which the service refuses
		google.dragMarker(google.getMarkers().get(2), new LatLng(51.5005, -0.12));
		// A profile of 10 points replaces the refused one.
		assertTrue(Host.waitFor(() -> altitude.getListSize() == 10, 20000));
		// the console's load follows the new profile from its first point (stand-in heights are under 100 m)
		assertTrue(altitude.getAltitude() < 100);
	}

	/** A flat profile is drawn as a line at its height; drawing again, live or frozen, builds no longer paths. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFlatProfileDrawsAndRedrawingKeepsItsPaths() {
		// This test matches the flat-profile test of the Baidu screen, built here without a helper
		// method.
		ADAltitudeView view = new ADAltitudeView(RuntimeEnvironment.getApplication());
		List<ADElevationPoint> flat = new ArrayList<ADElevationPoint>();
		for (int i = 0; i < 5; i++) {
			ADElevationPoint point = new ADElevationPoint();
			point.setDistance(100 * i);
			// Every point has the same height, so the profile is a flat line.
			point.setElevation(100.4);
			flat.add(point);
		}
		view.setAltitudeList(flat);
		view.layout(0, 0, 300, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		RectF line = new RectF();
		view.mPath2.computeBounds(line, true);
		// The same flat-line bounds are checked: at least 200 of the 300 px wide, zero height,
		// below the top edge.
		assertTrue(line.toString(), line.width() > 200 && line.top == line.bottom && line.top > 0);
		// The point count is the baseline for the redraws below.
		int points = view.mPath.approximate(1f).length;
		view.draw(canvas);
		assertEquals(points, view.mPath.approximate(1f).length);
		// With drawProfile false the frozen drawing is exercised, and its path must not grow
		// either.
		view.drawProfile = false;
		view.draw(canvas);
		view.draw(canvas);
		assertEquals(points, view.mPath.approximate(1f).length);
	}

	/**
	 * This is an explicit intent for the map screen. The map's behaviour is chosen by the static
	 * ADSportData.TrainingType set before each use.
	 */
	private static Intent mapIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), ADGymCenterMapActivity.class);
	}

	/**
	 * Only the name and a total distance of 1000 are set, which is enough for the list and the
	 * filter.
	 */
	private static RouteFavorite favorite(String name) {
		RouteFavorite favorite = new RouteFavorite();
		favorite.setRouteName(name);
		favorite.setTotalDistance(1000);
		return favorite;
	}
}
