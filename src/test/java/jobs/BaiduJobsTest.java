/*
 * Drives the Baidu map screens under Robolectric, from the entry screen to a finished run. Each
 * test first calls connect(), which pairs a console through the training screen's device list and
 * waits until it is linked. openMap() then opens the map screen the way the entry screen's
 * plan-route button does. The tests long-press the map to place markers and poll with Host.waitFor
 * until the route line, the elevation chart and the start button appear. tearDown() resets the
 * static Bluetooth service and sport data that every test writes to.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADDeviceListActivity;
import com.cynovia.irunningplus.ADLoadingActivity;
import com.cynovia.irunningplus.ADTrainingActivity;
import com.cynovia.irunningplus.ADWorkoutSummaryActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.baidu.ADAltitudeView;
import com.cynovia.irunningplus.baidu.ADGymCenterBaiduActivity;
import com.cynovia.irunningplus.baidu.ADGymiBaiduActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

import standin.BaiduMapServers;
import standin.Console;

/** Baidu map jobs, from the Baidu entry screen (behind the store's purchase check). */
@RunWith(RobolectricTestRunner.class)
public class BaiduJobsTest {
	/**
	 * The console paired by connect(); tearDown() stops it, so a test that never connects leaves
	 * it null.
	 */
	private Console mConsole;

	@BeforeClass
	public static void servers() {
		// Starts the local servers once for the whole class, before any test builds a screen.
		Host.servers();
	}

	@After
	public void tearDown() throws Exception {
		// The Bluetooth service is static on the training screen, so it outlives each test; it is
		// stopped and nulled so the next connect() builds a fresh one.
		if (ADTrainingActivity.mBluetoothService != null) {
			// Stops the periodic sport-data check before stopping the service it runs on.
			ADTrainingActivity.mBluetoothService.getFunctionHandler().stopCheckSportData();
			ADTrainingActivity.mBluetoothService.stop();
			ADTrainingActivity.mBluetoothService = null;
		}
		if (mConsole != null) {
			mConsole.stop();
		}
		// ADSportData is static state read by every screen; clearing it, Distance included, keeps
		// one test's run from finishing or skewing the next.
		ADSportData.clear();
		ADSportData.Distance = 0;
		ADSportData.clearForReconnect();
	}

	/** The entry refuses without a connected console, and with one plans a route on the Baidu map. */
	@Test
	public void entryNeedsConsoleThenPlansRoute() throws Exception {
		// Only the device is set up here, with no console, so the entry screen has nothing to link
		// to.
		Host.device();
		Activity refused = Robolectric.buildActivity(ADGymiBaiduActivity.class).setup().get();
		assertFalse(refused.findViewById(R.id.button_plan_route).isEnabled());
		// The refusal comes as a dialog; its neutral button is what closes the entry screen.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(Host.waitFor(refused::isFinishing, 5000));

		// With a linked console the same entry screen enables planning.
		connect();
		Activity entry = Robolectric.buildActivity(ADGymiBaiduActivity.class).setup().get();
		View plan = entry.findViewById(R.id.button_plan_route);
		assertTrue(plan.isEnabled());
		plan.performClick();
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(ADGymCenterBaiduActivity.class.getName(), next.getComponent().getClassName());
		// Pressing plan route also switches the training type to the route mode the map screen
		// runs in.
		assertEquals(ADSportData.TrainingTypeIRoute, ADSportData.TrainingType);
		assertTrue(entry.isFinishing());
	}

	/** Area menu, place search, long-pressed start, end and pass-by -> driving route -> elevation service -> chart. */
	@Test
	public void planOnBaiduMap() throws Exception {
		ADGymCenterBaiduActivity map = openMap().get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.map)).getMap();

		Button area = (Button) map.findViewById(R.id.area);
		area.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Picks the second area in the menu by calling the menu's listener directly; that area is
		// 上海 and it recentres the map at latitude 31.2304.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
		assertEquals("上海", area.getText().toString());
		assertEquals(31.2304, baidu.getMapStatus().target.latitude, 1e-9);

		((EditText) map.findViewById(R.id.iroute_search_box_edittext)).setText("外滩");
		// Typing a place fills this list from the place search once results arrive, so the test
		// polls until the list is shown and has rows.
		final ListView places = (ListView) map.findViewById(R.id.listviewPlace);
		assertTrue(Host.waitFor(() -> places.getVisibility() == View.VISIBLE && places.getCount() > 0, 5000));
		// Tapping the first place centres the map on it at zoom 18; that centre becomes the
		// route's start.
		shadowOf(places).performItemClick(0);
		LatLng start = baidu.getMapStatus().target;
		assertEquals(18f, baidu.getMapStatus().zoom, 0f);

		final View startButton = map.findViewById(R.id.iroute_start_plan_btn);
		// The first long-press sets the start, the second sets the end about 0.01 degrees (about
		// 1.11 km) north; two points are enough for a route and the start button.
		baidu.performLongClick(start);
		baidu.performLongClick(new LatLng(start.latitude + 0.01, start.longitude));
		assertTrue(Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE, 10000));
		ADAltitudeView chart = (ADAltitudeView) map.findViewById(R.id.altitudeView01);
		// The chart counts as loaded once its altitude at the start matches the terrain service's
		// value within 1 m.
		assertTrue(Host.waitFor(() -> charted(map, start), 10000));
		int straight = chart.getListSize();
		// With only start and end, the chart has one elevation sample per point of the drawn route
		// line.
		assertEquals(straight, routeLine(baidu).getPoints().size());

		// A third long-press between and to the east of the two ends becomes a pass-by point, and
		// the route is planned again through it.
		LatLng pass = new LatLng(start.latitude + 0.005, start.longitude + 0.01);
		baidu.performLongClick(pass);
		// Waits until some point of the new route line lies on the pass-by point (sum of
		// coordinate differences under 1e-9).
		assertTrue(Host.waitFor(() -> routeLine(baidu) != null && routeLine(baidu).getPoints().stream()
				.anyMatch(p -> Math.abs(p.latitude - pass.latitude) + Math.abs(p.longitude - pass.longitude) < 1e-9), 10000));
		// The detour adds points, so the chart must end up longer than the straight route's.
		assertTrue(Host.waitFor(() -> chart.getListSize() > straight, 10000));
		// The area button is hidden once a route is being planned.
		assertEquals(View.INVISIBLE, area.getVisibility());
	}

	/** Run the route: loading, the console follows the elevation, the runner moves, street panorama, summary at the target distance. */
	@Test
	public void runBaiduRoute() throws Exception {
		ActivityController<ADGymCenterBaiduActivity> controller = openMap();
		final ADGymCenterBaiduActivity map = controller.get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.map)).getMap();
		// Start at the 上海 centre and end 0.01 degrees north, so the planned length is about 1.11
		// km.
		LatLng start = new LatLng(31.2304, 121.4737);
		baidu.performLongClick(start);
		baidu.performLongClick(new LatLng(start.latitude + 0.01, start.longitude));
		final View startButton = map.findViewById(R.id.iroute_start_plan_btn);
		assertTrue(Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE && charted(map, start), 10000));

		startButton.performClick();
		// Pressing start stores the route length as the run's target, about 1.11 km for these two
		// points.
		double target = ADSportData.TotalDistance;
		assertEquals(1.11, target, 0.01);
		Intent loadingIntent = shadowOf(map).getNextStartedActivity();
		assertEquals(ADLoadingActivity.class.getName(), loadingIntent.getComponent().getClassName());
		// The map screen is paused while the loading screen is in front, as it would be on a
		// device, and resumed once loading finishes.
		controller.pause();
		final ADLoadingActivity loading = Robolectric.buildActivity(ADLoadingActivity.class, loadingIntent).setup().get();
		final TextView percentage = (TextView) loading.findViewById(R.id.loading_percentage);
		// The loading screen counts up to 100% before the console's start press is accepted.
		assertTrue(Host.waitFor(() -> "100%".equals(percentage.getText().toString()), 20000));
		mConsole.pressStart();
		// the 3-2-1 countdown is an animation: let its clock run
		assertTrue(Host.waitFor(() -> {
			// Advances the main looper's clock 100 ms per poll so the countdown animation reaches
			// its end.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return loading.isFinishing();
		}, 20000));
		controller.resume();

		// Street mode makes the map screen load the street panorama checked below.
		map.findViewById(R.id.iroute_street_mode_btn).performClick();
		// A pace of 60 keeps the console's distance rising until it reaches the target and the map
		// screen ends the run.
		mConsole.setPace(60);
		assertTrue(Host.waitFor(map::isFinishing, 60000));
		Intent summary = shadowOf(map).getNextStartedActivity();
		assertEquals(ADWorkoutSummaryActivity.class.getName(), summary.getComponent().getClassName());

		// the load the app last sent follows the elevation (the loading screen sent load 0)
		byte[] ac = mConsole.lastFrame(0xac);
		// Byte 4 less one is the load; above zero means the last load followed the elevation, not
		// the zero the loading screen sent.
		assertTrue(ac[4] - 1 > 0);
		// Bytes 5 and 6, each less one, carry the target in hundredths: 1.11 km rounds to 111,
		// sent as 1 and 11.
		assertEquals(Math.round(target * 100), (ac[5] - 1) * 100 + ac[6] - 1);
		// Finds the marker titled "Runner"; if several carry that title, the last one wins.
		Marker runner = null;
		for (Overlay o : baidu.getOverlays()) {
			if (o instanceof Marker && "Runner".equals(((Marker) o).getTitle())) {
				runner = (Marker) o;
			}
		}
		// The runner has moved almost to the end point, which lies 0.01 degrees north of the
		// start.
		assertTrue(runner.getPosition().latitude > start.latitude + 0.009);
		assertNotNull(((ImageView) map.findViewById(R.id.imageViewStreet)).getDrawable());

		Activity done = Robolectric.buildActivity(ADWorkoutSummaryActivity.class, summary).setup().get();
		String run = ((TextView) done.findViewById(R.id.summary_distance)).getText().toString().split(" ")[0];
		// The summary's distance is its first word; it must reach the target but not pass it by
		// 0.5 or more.
		assertTrue(run, Double.parseDouble(run) >= target && Double.parseDouble(run) < target + 0.5);
		controller.pause().stop().destroy();
	}

	/**
	 * A started run keeps its route: no marker can be dragged. Its screen gone (as after the link-lost
	 * dialog), it refreshes no more: no summary comes later.
	 */
	@Test
	public void aStartedRunKeepsItsMarkersAndStopsWithItsScreen() throws Exception {
		ActivityController<ADGymCenterBaiduActivity> controller = openMap();
		ADGymCenterBaiduActivity map = controller.get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.map)).getMap();
		// Start, end and a pass-by point, as in planOnBaiduMap.
		baidu.performLongClick(new LatLng(31.2304, 121.4737));
		baidu.performLongClick(new LatLng(31.2404, 121.4737));
		baidu.performLongClick(new LatLng(31.2354, 121.4787));
		final View startButton = map.findViewById(R.id.iroute_start_plan_btn);
		assertTrue(Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE, 10000));
		startButton.performClick();
		// Once the run starts, every marker on the map must be fixed in place.
		assertFalse(baidu.getOverlays().stream().anyMatch(o -> o instanceof Marker && ((Marker) o).isDraggable()));
		// The condition is never true, so this only lets 100 ms pass; its result is not checked.
		Host.waitFor(() -> false, 100);
		// Destroying the screen stands for what the link-lost dialog does to it.
		controller.pause().stop().destroy();
		shadowOf(map).clearNextStartedActivities();
		// Puts the distance at the target; a screen still refreshing would now start the summary.
		ADSportData.Distance = ADSportData.TotalDistance;
		// Gives a live screen 2.5 s to react before checking that nothing was started.
		Host.waitFor(() -> false, 2500);
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	/** Whether the chart holds the elevation service's profile, from the route's start. */
	private static boolean charted(ADGymCenterBaiduActivity map, LatLng start) {
		ADAltitudeView chart = (ADAltitudeView) map.findViewById(R.id.altitudeView01);
		// BaiduMapServers.terrain is the elevation the terrain service returns for a point; 1 m of
		// slack allows for the chart's rounding.
		return Math.abs(chart.getAltitude() - BaiduMapServers.terrain(start.latitude, start.longitude)) <= 1.0;
	}

	/** The driving route drawn on the map (DrivingRouteOverlay's line), or null. */
	private static Polyline routeLine(BaiduMap baidu) {
		for (Overlay o : baidu.getOverlays()) {
			// The route line is told apart from other polylines only by this colour; with no match
			// the route has not been drawn yet.
			if (o instanceof Polyline && ((Polyline) o).getColor() == 0xAA00A000) {
				return (Polyline) o;
			}
		}
		return null;
	}

	/** The Baidu map screen as the entry screen's plan-route button opens it, with a connected console. */
	private ActivityController<ADGymCenterBaiduActivity> openMap() throws Exception {
		connect();
		Activity entry = Robolectric.buildActivity(ADGymiBaiduActivity.class).setup().get();
		entry.findViewById(R.id.button_plan_route).performClick();
		// Builds the map screen from the very intent the entry screen started, so its extras are
		// the same as in the app.
		ActivityController<ADGymCenterBaiduActivity> map = Robolectric.buildActivity(ADGymCenterBaiduActivity.class,
				shadowOf(entry).getNextStartedActivity()).setup();
		// Gives the screen window focus after setup, as a shown window receives it.
		map.windowFocusChanged(true);
		return map;
	}

	/** A console paired and linked through the training screen's device list. */
	private void connect() throws Exception {
		Host.device();
		// The console must exist before the training screen starts, so that it can be found at
		// Host.CONSOLE_ADDRESS.
		mConsole = Host.console();
		final ADTrainingActivity training = Robolectric.buildActivity(ADTrainingActivity.class).setup().get();
		// The training screen asks for a device through the device list; this answers for that
		// list with the console's address.
		Intent list = shadowOf(training).getNextStartedActivityForResult().intent;
		assertEquals(ADDeviceListActivity.class.getName(), list.getComponent().getClassName());
		shadowOf(training).receiveResult(list, Activity.RESULT_OK,
				new Intent().putExtra(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS, Host.CONSOLE_ADDRESS));
		// Linked means the service reports state 3 and the app has broadcast that it is ready for
		// training; both must hold.
		assertTrue(Host.waitFor(() -> ADTrainingActivity.mBluetoothService.getState() == 3
				&& shadowOf(training.getApplication()).getBroadcastIntents().stream()
						.anyMatch(i -> "CYReadyForTrainingNotification".equals(i.getAction())), 20000));
	}
}
