/*
 * Exercises the gym store and the Google map iRoute screens under Robolectric, with Geocoder
 * shadowed so only "London" resolves. Most tests first call connectConsole, which links the
 * console from the training screen and, per its comment, seeds the favourite routes that PathUtil
 * reports. The static sConsole it stores is what load() and the run test read console frames from.
 * Tests then open the map through openMap, act on the GoogleMap that map() returns, and poll with
 * Host.waitFor for routes, elevation lists and console loads. setUp and tearDown save and restore
 * the locale, clear the route briefs, disconnect the console and log out the platform user, so no
 * static state carries over between tests.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADDeviceListActivity;
import com.cynovia.irunningplus.ADGymCenterActivity;
import com.cynovia.irunningplus.ADLoadingActivity;
import com.cynovia.irunningplus.ADMainActivity;
import com.cynovia.irunningplus.ADTrainingActivity;
import com.cynovia.irunningplus.ADWorkoutSummaryActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.iroute.ADAltitudeView;
import com.cynovia.irunningplus.iroute.ADGymCenterMapActivity;
import com.cynovia.irunningplus.iroute.ADGymiRouteActivity;
import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.utils.StoreItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkFactory;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.user.MmdkUserInfoBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Console;

/** The gym store and iRoute on the Google map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GymRouteJobsTest.ShadowPlaces.class)
public class GymRouteJobsTest {
	/**
	 * Static because the public static helpers connectConsole, disconnectConsole and load all
	 * share it; it is null between tests.
	 */
	private static Console sConsole;
	/**
	 * Saved before each test because gymStore changes the JVM-wide default locale.
	 */
	private Locale mLocale;

	@BeforeClass
	public static void servers() {
		// Runs once for the class, before any test builds an activity.
		Host.servers();
	}

	@Before
	public void setUp() {
		mLocale = Locale.getDefault();
		Host.device();
		// Cleared before each test so favoritesIntent's wait for exactly 2 briefs counts only what
		// this test's connection seeded.
		PathUtil.StaticRouteBriefs.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Runs even for tests that never connected; disconnectConsole skips what is already null.
		disconnectConsole();
		Locale.setDefault(mLocale);
		PathUtil.StaticRouteBriefs.clear();
		// Logs out any account platformRoute created, so the platform button starts disabled again
		// in the next test.
		Mmdk.logoutUser();
	}

	/** The gym tab lists the store, asks to log in, and opens an item only once purchased. */
	@Test
	public void gymStore() {
		// Set before the main activity is built, so its texts load in that locale.
		Locale.setDefault(Locale.UK);
		ADMainActivity main = Robolectric.setupActivity(ADMainActivity.class);
		// The gym tab's tag is "tab" followed by the localized gym label, so it must be built from
		// the same string resource.
		TabHost.TabSpec tab = shadowOf(main.getTabHost()).getSpecByTag("tab" + main.getString(R.string.gym));
		ADGymCenterActivity gym = Robolectric.buildActivity(ADGymCenterActivity.class,
				shadowOf(tab).getContentAsIntent()).setup().get();
		ListView list = (ListView) gym.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_name);
		assertEquals("iRoute", name.getText().toString());
		// On opening, the store shows its login prompt and keeps the list disabled.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(list.isEnabled());

		list.performItemClick(null, 0, 0);
		// Nothing has been bought yet, so the click starts no activity.
		assertNull(shadowOf(gym).getNextStartedActivity());
		// Marks the first default store item purchased; the same click now opens the iRoute entry.
		PreferenceHelper.getInstance().setPurchased(StoreItem.defaultItems().get(0).getKey());
		list.performItemClick(null, 0, 0);
		assertEquals(ADGymiRouteActivity.class.getName(),
				shadowOf(gym).getNextStartedActivity().getComponent().getClassName());
	}

	/** With the console connected, the entry offers planning and favourites and opens the map. */
	@Test
	public void irouteEntry() throws Exception {
		connectConsole();
		ADGymiRouteActivity entry = Robolectric.setupActivity(ADGymiRouteActivity.class);
		assertTrue(entry.findViewById(R.id.button_plan_route).isEnabled());
		// With a linked console, planning and favourites are both enabled.
		assertTrue(entry.findViewById(R.id.button_favorite).isEnabled());
		// platform routes need a linked platform account
		assertFalse(entry.findViewById(R.id.button_mmf).isEnabled());
		entry.findViewById(R.id.button_favorite).performClick();
		// The favourites button sets the training type before starting the map screen, which reads
		// it to show the favourites list.
		assertEquals(ADSportData.TrainingTypeIRouteFavorite, ADSportData.TrainingType);
		assertEquals(ADGymCenterMapActivity.class.getName(),
				shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(entry.isFinishing());
	}

	/** Search a place, long-press start and end, add, tap and drag markers: each gives a route. */
	@Test
	public void planRoute() throws Exception {
		connectConsole();
		ADGymiRouteActivity entry = Robolectric.setupActivity(ADGymiRouteActivity.class);
		entry.findViewById(R.id.button_plan_route).performClick();
		// The map is opened from the intent the plan button started, so it runs in route planning
		// mode.
		ADGymCenterMapActivity map = openMap(shadowOf(entry).getNextStartedActivity()).get();
		GoogleMap google = map(map);
		search(map, "London");
		// Compares the latitude exactly: the shadowed geocoder returns exactly 51.5074 for
		// "London", and the camera centres on that result.
		assertTrue(Host.waitFor(() -> google.getCameraPosition().target.latitude == 51.5074, 20000));
		// A search result is shown at zoom 15.
		assertEquals(15, google.getCameraPosition().zoom, 0);

		// First long press sets the start, second the end; 0.01 degrees of latitude is about 1.1
		// km, shown as "1.1KM".
		google.longClick(new LatLng(51.50, -0.12));
		google.longClick(new LatLng(51.51, -0.12));
		String direct = awaitRoute(map);
		assertEquals("1.1KM", direct);
		ADAltitudeView altitude = (ADAltitudeView) map.findViewById(R.id.altitudeView01);
		// The elevation list fills asynchronously after the route; the wait expects 11 samples for
		// this route.
		assertTrue(Host.waitFor(() -> altitude.getListSize() == 11, 20000));
		assertTrue(altitude.getMaxElevation() > altitude.getMinElevation());
		assertEquals(View.VISIBLE, map.findViewById(R.id.iroute_start_plan_btn).getVisibility());

		// A third long press adds a waypoint west of the line, and the longer route reads "3.0KM".
		google.longClick(new LatLng(51.505, -0.14));
		assertEquals("3.0KM", awaitRoute(map));
		// Markers run runner, start, end, then waypoint, so index 3 is the point just added.
		Marker waypoint = google.getMarkers().get(3);
		// Tapping the waypoint removes it, so the route goes back to the direct one.
		assertTrue(google.clickMarker(waypoint));
		assertEquals(direct, awaitRoute(map));
		// Dragging the end (index 2) to 51.52 makes the leg 0.02 degrees of latitude, about 2.2
		// km.
		google.dragMarker(google.getMarkers().get(2), new LatLng(51.52, -0.12));
		assertEquals("2.2KM", awaitRoute(map));
	}

	/** The seeded favourites are listed; picking one draws its route and elevation. */
	@Test
	public void favoriteRoutes() throws Exception {
		// openFavorites connects the console and waits for the two seeded favourites before
		// opening the map.
		ADGymCenterMapActivity map = openFavorites();
		ListView list = (ListView) map.findViewById(R.id.iroute_favorite_listview);
		assertEquals(View.VISIBLE, map.findViewById(R.id.iroute_favorite_block).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second favourite, which the next line checks is "Hill Climb".
		list.performItemClick(null, 1, 1);
		assertEquals("Hill Climb", ADTrainingActivity.routeFavorite.getRouteName());
		// the runner, start and end
		assertEquals(3, map(map).getMarkers().size());
		// A favourite is drawn as a single line.
		assertEquals(1, map(map).getPolylines().size());
		assertEquals("0.9KM", ((TextView) map.findViewById(R.id.iroute_path_distance_textview)).getText().toString());
		ADAltitudeView altitude = (ADAltitudeView) map.findViewById(R.id.altitudeView01);
		// The elevation list holds one sample per stored point of Hill Climb, 4 in all, with 488 m
		// the highest.
		assertEquals(4, altitude.getListSize());
		assertEquals(488, altitude.getMaxElevation(), 0);
		// Draws the chart onto a bitmap of its own size, so any error in the draw code surfaces as
		// an exception here.
		altitude.draw(new Canvas(Bitmap.createBitmap(altitude.getWidth(), altitude.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Platform routes near a searched place are listed; picking one draws it with its elevation. */
	@Test
	public void platformRoutes() throws Exception {
		connectConsole();
		// The three points give two legs of about 1.30 km and 1.37 km, totalling about 2.67 km,
		// which is shown as "2.7KM".
		platformRoute("Thames Walk", 51.505, -0.13, 51.512, -0.115, 51.52, -0.10);
		ADGymiRouteActivity entry = Robolectric.setupActivity(ADGymiRouteActivity.class);
		// Once a platform account is linked, the platform route button becomes enabled.
		assertTrue(entry.findViewById(R.id.button_mmf).isEnabled());
		entry.findViewById(R.id.button_mmf).performClick();
		ADGymCenterMapActivity map = openMap(shadowOf(entry).getNextStartedActivity()).get();
		// The platform list is loaded for the area around the searched place, so the search must
		// come first.
		search(map, "London");
		ListView list = (ListView) map.findViewById(R.id.iroute_favorite_listview);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 0, 20000));
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.route_row_name);
		assertEquals("Thames Walk", name.getText().toString());

		list.performItemClick(null, 0, 0);
		ADAltitudeView altitude = (ADAltitudeView) map.findViewById(R.id.altitudeView01);
		// The elevation list is built asynchronously, one sample per stored point of the route.
		assertTrue(Host.waitFor(() -> altitude.getListSize() == 3, 20000));
		assertEquals(3, map(map).getMarkers().size());
		assertEquals(1, map(map).getPolylines().size());
		assertEquals("2.7KM", ((TextView) map.findViewById(R.id.iroute_path_distance_textview)).getText().toString());
	}

	/** A run: the console's load follows the elevation, the runner moves, live data, street view, summary. */
	@Test
	public void runRoute() throws Exception {
		// favoritesIntent has already connected the console and waited for the seeded favourites.
		ActivityController<ADGymCenterMapActivity> controller = openMap(favoritesIntent());
		ADGymCenterMapActivity map = controller.get();
		((ListView) map.findViewById(R.id.iroute_favorite_listview)).performItemClick(null, 1, 1);
		map.findViewById(R.id.iroute_start_plan_btn).performClick();
		Intent loadingIntent = shadowOf(map).getNextStartedActivity();
		// Pausing the map mirrors the loading screen covering it.
		controller.pause();
		ADLoadingActivity loading = Robolectric.buildActivity(ADLoadingActivity.class, loadingIntent).setup().get();
		// the route's total distance went to the console with load 0
		assertTrue(Host.waitFor(() -> load() == 0, 20000));
		// Byte 6 minus its offset of 1 is the hundredths part of the distance, in the layout
		// runBaiduRoute checks: 86 for Hill Climb, shown as "0.9KM".
		assertEquals(86, sConsole.lastFrame(0xac)[6] - 1);
		// The pace is set before start so the run moves from the first second.
		sConsole.setPace(30);
		sConsole.pressStart();
		// the countdown's animation
		for (int i = 0; i < 40 && !loading.isFinishing(); i++) {
			// The wait never succeeds, so it serves as a 100 ms real-time pause for background
			// work before the looper is advanced.
			Host.waitFor(() -> false, 100);
			// Advances the main looper's clock 500 ms per pass, up to 40 passes, so the countdown
			// animation can finish.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertTrue(loading.isFinishing());
		// Resuming the map only after the loading screen finished mirrors the system bringing it
		// back.
		controller.resume();
		assertEquals(View.VISIBLE, map.findViewById(R.id.iroute_sport_data_pane).getVisibility());
		map.findViewById(R.id.iroute_street_mode_btn).performClick();

		// Hill Climb rises from 430 m to 452 m at 291 m and to 471 m at 583 m
		assertTrue(Host.waitFor(() -> load() == 4, 30000));
		// Index 0 is the runner marker, as in the marker order the planning test relies on.
		Marker runner = map(map).getMarkers().get(0);
		// The position is captured at load 4, so the later check proves the runner moved before
		// load 7 arrived.
		LatLng passed = runner.getPosition();
		assertTrue(runner.isVisible());
		assertTrue(Host.waitFor(() -> load() == 7, 30000));
		assertNotEquals(passed.latitude, runner.getPosition().latitude, 1e-6);
		// The time counter must have left its initial "0:0".
		assertNotEquals("0:0", ((TextView) map.findViewById(R.id.iroute_sport_data_time_number)).getText().toString());
		ImageView street = (ImageView) map.findViewById(R.id.imageViewStreet);
		// Street mode shows a panorama once one has been fetched, so the wait is for a bitmap
		// drawable.
		assertTrue(Host.waitFor(() -> street.getDrawable() instanceof BitmapDrawable, 20000));

		// Stopping at the console ends the run early, and the map screen opens the summary.
		sConsole.pressStop();
		assertTrue(Host.waitFor(map::isFinishing, 30000));
		assertEquals(ADWorkoutSummaryActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// Pausing leaves the map activity in the background before tearDown disconnects the
		// console.
		controller.pause();
	}

	/** The favourites screen from the entry, once the training tab has seeded the favourites. */
	private ADGymCenterMapActivity openFavorites() throws Exception {
		return openMap(favoritesIntent()).get();
	}

	private Intent favoritesIntent() throws Exception {
		connectConsole();
		// The training screen seeds the favourites asynchronously; the entry must not open before
		// both briefs exist.
		assertTrue(Host.waitFor(() -> PathUtil.getRouteBriefs().size() == 2, 20000));
		ADGymiRouteActivity entry = Robolectric.setupActivity(ADGymiRouteActivity.class);
		entry.findViewById(R.id.button_favorite).performClick();
		return shadowOf(entry).getNextStartedActivity();
	}

	/** The map screen as the system shows it: created, resumed, then focused (the map utility comes with focus). */
	public static ActivityController<ADGymCenterMapActivity> openMap(Intent intent) {
		// setup() takes the activity through create, start and resume, so focus comes after resume
		// as on a real device.
		ActivityController<ADGymCenterMapActivity> controller = Robolectric.buildActivity(ADGymCenterMapActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		return controller;
	}

	public static GoogleMap map(ADGymCenterMapActivity activity) {
		// The map lives in a SupportMapFragment under R.id.map; getMap returns its GoogleMap.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static void search(ADGymCenterMapActivity map, String place) {
		EditText box = (EditText) map.findViewById(R.id.iroute_search_box_edittext);
		box.setText(place);
		// Sends the search action itself, since setting the text alone does not start a search on
		// this screen.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Waits for the planned route's line (a re-plan clears the map first) and returns its distance. */
	private static String awaitRoute(ADGymCenterMapActivity map) throws InterruptedException {
		// Waits until exactly one line is drawn: a re-plan clears the old line first, so the count
		// returns to 1 only when the new route is in place.
		assertTrue(Host.waitFor(() -> map(map).getPolylines().size() == 1, 20000));
		return ((TextView) map.findViewById(R.id.iroute_path_distance_textview)).getText().toString();
	}

	/** The load of the last iRoute frame the console got (wire values are value+1), or -1. */
	private static int load() {
		// Null when no frame of this type has reached the console yet.
		byte[] frame = sConsole.lastFrame(0xac);
		// Example: a byte of 5 means load 4; -1 means no frame has arrived.
		return frame == null ? -1 : frame[4] - 1;
	}

	/** A linked platform account with one route of its own through the given points. */
	private static void platformRoute(String name, double... latLngs) throws Exception {
		// The platform factory gives access to its user and route managers.
		MmdkFactory factory = Mmdk.getFactory();
		MmdkUserInfoBuilder user = factory.getUserManager().getUserInfoBuilder();
		user.setEmail("runner@example.com");
		user.setBirthdate(new Date(0));
		// The creation callback ignores its result; login is detected by polling isUserLoggedIn
		// below.
		factory.getUserManager().createUser("secret", user.build(), (info, error) -> { });
		assertTrue(Host.waitFor(Mmdk::isUserLoggedIn, 20000));
		List<Location> points = new ArrayList<Location>();
		// Reads the arguments as latitude and longitude pairs; an odd count throws on the last
		// latitude.
		for (int i = 0; i < latLngs.length; i += 2) {
			Location point = new Location("gps");
			point.setLatitude(latLngs[i]);
			point.setLongitude(latLngs[i + 1]);
			points.add(point);
		}
		MmdkRouteData route = factory.getRouteManager().getRouteBuilder().setRouteName(name).setLocationPoints(points)
				.addActivityId(16L).build();
		// A one-element array, because a lambda can only capture effectively final locals but must
		// record the result.
		boolean[] saved = new boolean[1];
		// Only a non-null route counts as saved; an error leaves the flag false, and the wait
		// below fails.
		factory.getRouteManager().createRoute(route, (data, error) -> saved[0] = data != null);
		assertTrue(Host.waitFor(() -> saved[0], 20000));
	}

	/**
	 * The console paired and linked from the training tab, as a user does first (which also seeds
	 * the favourite routes). Call disconnectConsole after the test.
	 */
	public static Console connectConsole() throws Exception {
		// Stored statically so tearDown and load() reach the same console.
		sConsole = Host.console();
		boolean[] ready = new boolean[1];
		// Registered before the training screen is built so the ready broadcast cannot be missed;
		// the receiver is never unregistered.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ready[0] = true;
			}
		}, new IntentFilter("CYReadyForTrainingNotification"));
		ADTrainingActivity training = Robolectric.setupActivity(ADTrainingActivity.class);
		// The training screen asks for a device through the device list on creation; the test
		// replies with the console's address.
		Intent request = shadowOf(training).getNextStartedActivityForResult().intent;
		shadowOf(training).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS, Host.CONSOLE_ADDRESS));
		// Ready means both the broadcast arrived and the service reports state 3.
		assertTrue(Host.waitFor(() -> ready[0] && ADTrainingActivity.mBluetoothService.getState() == 3, 20000));
		// Pops every queued started intent of the training screen until none is left.
		while (shadowOf(training).getNextStartedActivity() != null) {
			// the device list, answered above
		}
		return sConsole;
	}

	public static void disconnectConsole() throws Exception {
		// The service is static, so it must be stopped and cleared or it would stay linked in the
		// next test.
		if (ADTrainingActivity.mBluetoothService != null) {
			ADTrainingActivity.mBluetoothService.getFunctionHandler().stopCheckSportData();
			// Disconnects before stopping the service, after stopping the sport data checks.
			ADTrainingActivity.mBluetoothService.getFunctionHandler().disconnect();
			ADTrainingActivity.mBluetoothService.stop();
			ADTrainingActivity.mBluetoothService = null;
		}
		if (sConsole != null) {
			sConsole.stop();
			// Nulling it makes a repeated call a no-op and lets load() see no console.
			sConsole = null;
		}
		ADSportData.clear();
		ADSportData.clearForReconnect();
		// Clears the favourite picked in a test, so the next test starts with none.
		ADTrainingActivity.routeFavorite = null;
	}

	/** The platform's geocoder, knowing one place. */
	@Implements(Geocoder.class)
	public static class ShadowPlaces {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			Address london = new Address(Locale.UK);
			london.setLatitude(51.5074);
			london.setLongitude(-0.1278);
			return "London".equals(name) ? Collections.singletonList(london) : new ArrayList<Address>();
		}
	}
}
