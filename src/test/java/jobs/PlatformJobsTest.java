/*
 * Tests the external fitness platform both through the app's screens and through the bundled SDK's
 * public calls, against local servers that Host.servers() starts. setUp() restarts the SDK
 * singleton on each test's application and tearDown() logs out, so each test begins signed out and
 * most create a new account with signUp(). The SDK answers through callbacks; Reply collects one
 * callback and await() polls until it arrives, fails on any error and returns the result.
 * Recording is observed through Track, which subscribes to the recorder's events, while walk()
 * feeds it GPS fixes on a simulated clock. The login screen's WebView is driven by hand:
 * loginCallback() and signIn() build the redirect URLs the web page would otherwise produce.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.irunningplus.ADApplication;
import com.cynovia.irunningplus.ADMMFRecordActivity;
import com.cynovia.irunningplus.ADSettingProfileActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.adapi.Preference;
import com.cynovia.irunningplus.adapi.Session;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.activity.OAuthLogin;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Sex;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.record.MmdkRecordResultSave;
import com.velvadex.mmdk.record.RecordState;
import com.velvadex.mmdk.record.RecordWorkout;
import com.velvadex.mmdk.record.event.DistanceEvent;
import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.record.event.TimeEvent;
import com.velvadex.mmdk.request.RequestStatus;
import com.velvadex.mmdk.request.RetrieverRetryRecord;
import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteFilter.MmdkRouteType;
import com.velvadex.mmdk.route.MmdkRouteList;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.user.MmdkUserInfo;
import com.velvadex.mmdk.user.MmdkUserInfoBuilder;
import com.velvadex.mmdk.user.MmdkUserInfoManager;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutList;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.Platform;
import standin.Servers;
import standin.VendorCloud;

/** The platform link, its workout list and the bundled SDK's public calls. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

	/**
	 * The hosts whose handlers the recording test swaps for a 503 reply while saving and then
	 * restores to the platform handler.
	 */
	private static final String[] PLATFORM_HOSTS = { "www.velvadex.com", "api.velvadex.com",
			"api.trackerapp.example", "www.trackerapi.example", "api.workouts.example" };

	private Application mApp;

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	@Before
	public void setUp() {
		// Robolectric gives each test a new application, so the SDK must be bound to it again.
		mApp = RuntimeEnvironment.getApplication();
		// the SDK is a per-process singleton: start it on this test's application as ADApplication does
		Mmdk.uninitialize();
		// Uninitializing first drops the previous test's binding; initializing uses the same
		// consumer key and secret as the app.
		Mmdk.initialize(mApp, ADApplication.APP_CONSUMER, ADApplication.APP_SECRET);
	}

	@After
	public void tearDown() {
		// Logs out whatever account the test signed into, so isUserLoggedIn() starts false in the
		// next test.
		Mmdk.logoutUser();
	}

	@Test
	public void linkAndUnlinkPlatformAccountFromProfile() throws Exception {
		// Registers the app's own account with the vendor cloud and stores it in the session, so
		// the profile screen can sign in with it.
		VendorCloud.addAccount("m1@example.com", "pw1");
		Preference pref = Session.sharedSession(mApp).getPreference();
		pref.setEmali("m1@example.com");
		pref.setPassword("pw1");
		ADSettingProfileActivity profile = Robolectric.buildActivity(ADSettingProfileActivity.class).setup().get();
		final ImageView icon = (ImageView) profile.findViewById(R.id.mmf_activity);
		// The icon gets its click listener only once the profile has loaded, so the wait marks the
		// screen as ready.
		assertTrue(Host.waitFor(() -> icon.hasOnClickListeners(), 20000));

		icon.performClick();
		ShadowActivity.IntentForResult login = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(OAuthLogin.class.getName(), login.intent.getComponent().getClassName());
		OAuthLogin oauth = Robolectric.buildActivity(OAuthLogin.class, login.intent).setup().get();
		// The login screen has no id for its WebView, so it is found by walking the view tree.
		final WebView web = webView(oauth.getWindow().getDecorView());
		assertTrue(Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 20000));
		// Submits the authorize form as a user would; the server answers with the callback URL
		// holding the verifier.
		String redirect = signIn(shadowOf(web).getLastLoadedUrl(), "m1runner", "secret");
		// Hands the redirect to the page's WebViewClient; true means the login screen took it over
		// instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertTrue(Host.waitFor(oauth::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		assertTrue(Mmdk.isUserLoggedIn());

		// Delivers the login screen's OK result back to the profile, which swaps the icon to its
		// linked image.
		shadowOf(profile).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(R.drawable.profile_mmf_authed, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// A second tap on a linked account unlinks it and logs the SDK user out.
		icon.performClick();
		assertFalse(Mmdk.isUserLoggedIn());
		assertEquals(R.drawable.profile_mmf, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loginDeniedOrRefusedEndsTheLoginScreenWithAResult() throws Exception {
		// the user denies access: the callback has no verifier
		OAuthLogin denied = loginCallback(null);
		// No verifier means access was denied; the screen ends as cancelled rather than failed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
		// the server refuses the verifier
		OAuthLogin refused = loginCallback("wrong");
		// The server rejects the verifier "wrong"; the screen ends with RESULT_FAILED and the
		// server's status code, 500, in ERROR_CODE.
		assertEquals(OAuthLogin.RESULT_FAILED, shadowOf(refused).getResultCode());
		assertEquals(500, shadowOf(refused).getResultIntent().getIntExtra(OAuthLogin.ERROR_CODE, 0));
		assertFalse(Mmdk.isUserLoggedIn());
	}

	@Test
	public void platformWorkoutListShownInMiles() throws Exception {
		// A new account, so the list holds only the workout created below.
		signUp("m2");
		MmdkWorkoutManager workouts = Mmdk.getFactory().getWorkoutManager();
		Reply<MmdkWorkout> created = new Reply<>();
		// 8046.72 m in 1800 s is exactly 5 miles in 30 minutes, which gives the round figures
		// asserted below.
		workouts.createWorkout(workouts.getWorkoutBuilder().setName("Morning").setActivityTypeId(16L)
				.setStartTime(at(2024, 5, 1, 7, 30)).setTimeTaken(1800L).setDistance(8046.72).setCaloriesBurned(420)
				.build(), created::set);
		created.await();
		// The list follows this setting, so switching to imperial makes it show miles.
		PreferenceHelper.getInstance().setIsMetric(false);

		ADMMFRecordActivity screen = Robolectric.buildActivity(ADMMFRecordActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 20000));
		View row = list.getAdapter().getView(0, null, list);
		// The title is the activity name, then the start time and the end (start plus 1800 s, so
		// 07:30 to 08:00).
		assertEquals("Run 2024-05-01 07:30-08:00", text(row, R.id.title_textView));
		// 1800 s shown as minutes and seconds, with seconds unpadded: 30 and 0.
		assertEquals("30:0", text(row, R.id.time_textView));
		assertEquals("5.0", text(row, R.id.distance_textView));
		// 5 miles in half an hour is 10 mph, and 30 minutes over 5 miles is a 6-minute pace.
		assertEquals("10.0", text(row, R.id.avgspeed_textView));
		assertEquals("6.0", text(row, R.id.avgpace_textView));
		assertEquals("420", text(row, R.id.calories_textView));
	}

	@Test
	public void routes() throws Exception {
		signUp("m3");
		MmdkRouteManager routes = Mmdk.getFactory().getRouteManager();
		List<Location> track = new ArrayList<>();
		// Twenty-one points, 0.001 degrees of latitude apart, going north: 20 steps of about 111.2
		// m, the 2224 m given as the route distance.
		for (int i = 0; i <= 20; i++) {
			track.add(location(39.7392 + i * 0.001, -104.9903));
		}
		Reply<MmdkRouteData> created = new Reply<>();
		routes.createRoute(routes.getRouteBuilder().setRouteName("River").setRoutePrivacy(Privacy.PUBLIC)
				.setLocationPoints(track).setRouteDistance(2224.0).addActivityId(16L).build(), created::set);
		long id = created.await().getRouteId();
		// The city is filled in from the route's points; the test points are in Denver.
		assertEquals("Denver", created.result.getCity());

		// the list the map screen shows for a searched place
		Location place = location(39.7400, -104.9910);
		// The searched place lies within the 5 km radius nearby() uses, and the route's 2224 m is
		// between its 1 km and 99 km limits.
		assertTrue(nearby(routes, place).contains(id));

		Reply<MmdkRouteData> got = new Reply<>();
		routes.getRoute(id, got::set);
		MmdkRouteData route = got.await();
		assertEquals(21, route.getLocationPoints().size());
		assertEquals("metres, sent as miles", 2224.0, route.getRouteDistance(), 0.01);
		assertEquals(39.7392, route.getLocationPoints().get(0).getLatitude(), 1e-6);
		// Altitudes are added to the points from the elevation data; every point sent had none, so
		// any value over 100 came from that lookup.
		assertTrue(route.getLocationPoints().get(0).getAltitude() > 100);

		route.setRouteName("River run");
		route.setBookmarked(true);
		Reply<MmdkRouteData> updated = new Reply<>();
		routes.updateRoute(route, updated::set);
		updated.await();
		Reply<MmdkRouteData> again = new Reply<>();
		routes.getRoute(id, again::set);
		assertEquals("River run", again.await().getRouteName());
		assertTrue(again.result.getBookmarked());

		Reply<MmdkRoute> deleted = new Reply<>();
		routes.deleteRoute(again.result, deleted::set);
		deleted.await();
		// After deletion the same nearby search no longer finds the route.
		assertFalse(nearby(routes, place).contains(id));
	}

	@Test
	public void workoutsActivityTypesAndCalories() throws Exception {
		signUp("m4");
		MmdkWorkoutManager workouts = Mmdk.getFactory().getWorkoutManager();
		Reply<Boolean> types = new Reply<>();
		// Fetches the activity types; getActivity(16L) below reads from what this call stored.
		workouts.updatActivities(types::set);
		assertTrue(types.await());
		MmdkActivity run = workouts.getActivity(16L);
		assertEquals("Run", run.getName());
		// Same time, age, sex, height and weight; only the distance differs, 5 miles against 4, so
		// the faster run must burn more.
		long fast = run.calculateCalories(1800L, 8046.72, 40, Sex.MALE, 1.8, 80.0);
		long slow = run.calculateCalories(1800L, 6437.376, 40, Sex.MALE, 1.8, 80.0);
		assertTrue(fast + " > " + slow, fast > slow && slow > 400 && fast < 800);

		Reply<MmdkWorkout> created = new Reply<>();
		// setManual(true) marks a workout entered by hand; the check below shows the flag is kept.
		workouts.createWorkout(workouts.getWorkoutBuilder().setName("Tempo").setActivityTypeId(16L).setManual(true)
				.setStartTime(at(2024, 5, 2, 18, 0)).setTimeTaken(2400L).setDistance(10000.0).build(), created::set);
		MmdkWorkout workout = created.await();
		// The end time is the start plus the time taken: 18:00 plus 2400 s is 18:40.
		assertEquals(at(2024, 5, 2, 18, 40), workout.getEndTime());
		assertTrue(workout.getManual());

		Reply<MmdkWorkoutList> listed = new Reply<>();
		workouts.getWorkoutList(workouts.getWorkoutSearch(), listed::set);
		// The account is new, so the list holds just this workout.
		assertEquals(1, listed.await().getWorkoutsList().size());
		assertEquals(workout.getWorkoutId(), listed.result.getWorkoutsList().get(0).getWorkoutId());

		workout.setName("Tempo 10k");
		Reply<MmdkWorkout> updated = new Reply<>();
		workouts.updateWorkout(workout, updated::set);
		updated.await();
		Reply<MmdkWorkout> got = new Reply<>();
		workouts.getWorkout(workout.getWorkoutId(), got::set);
		assertEquals("Tempo 10k", got.await().getWorkoutName());
		// Renaming and updating leaves the distance and manual flag as they were created.
		assertEquals(10000.0, got.result.getDistance(), 1e-6);
		assertTrue(got.result.getManual());

		Reply<MmdkWorkout> deleted = new Reply<>();
		workouts.deleteWorkout(got.result, deleted::set);
		deleted.await();
		Reply<MmdkWorkoutList> after = new Reply<>();
		workouts.getWorkoutList(workouts.getWorkoutSearch(), after::set);
		assertTrue(after.await().getWorkoutsList().isEmpty());
	}

	@Test
	public void usersAndDirectLogin() throws Exception {
		// signUp() sets height 1.80 m and weight 80 kg.
		String name = signUp("m5");
		MmdkUserInfoManager users = Mmdk.getFactory().getUserManager();
		Reply<MmdkUserInfo> got = new Reply<>();
		users.getUserInfo(got::set);
		MmdkUserInfo me = got.await();
		assertEquals(name, me.getUserName());
		// 1.8034 m is 71 inches, the 1.80 m sent rounded to a whole inch.
		assertEquals(1.8034, me.getHeight(), 1e-9);
		assertEquals(80.0, me.getWeight(), 0.01);

		me.setUserFirstName("Ann");
		me.setWeight(75.0);
		Reply<Boolean> updated = new Reply<>();
		users.updateUserInfo(me, updated::set);
		assertTrue(updated.await());
		Reply<MmdkUserInfo> again = new Reply<>();
		users.getUserInfo(again::set);
		assertEquals("Ann", again.await().getUserFirstName());
		assertEquals(75.0, again.result.getWeight(), 0.01);

		Reply<Boolean> pictureSet = new Reply<>();
		// A 40 by 30 picture; only the width is checked once it is read back.
		users.updateProfilePicture(me.getUserId(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), pictureSet::set);
		assertTrue(pictureSet.await());
		Reply<Bitmap> picture = new Reply<>();
		users.getProfilePicture(me.getUserId(), picture::set);
		assertEquals(40, picture.await().getWidth());

		// Logging out and back in with the signUp() password checks the direct login path.
		Mmdk.logoutUser();
		Reply<Boolean> login = new Reply<>();
		// loginUser returns true when the request is sent; the callback then reports whether the
		// login worked.
		assertTrue(Mmdk.loginUser(name, "pw", login::set));
		assertTrue(login.await());
		assertTrue(Mmdk.isUserLoggedIn());
	}

	@Test
	@Config(shadows = GpsStatusLocationManager.class)
	public void recordPauseResumeStopAndSaveRetriedAfterAFailure() throws Exception {
		signUp("m6");
		// The recorder needs fine location permission to take GPS fixes.
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MmdkWorkoutManager workouts = Mmdk.getFactory().getWorkoutManager();
		Reply<Boolean> types = new Reply<>();
		// Loads the activity types so getActivity(16L) can label the saved recording.
		workouts.updatActivities(types::set);
		types.await();
		final MmdkRecordManager recorder = Mmdk.getFactory().getRecordManager();
		// Robolectric does not run started services, so the recording service is built from the
		// intent the manager started and given its start command by hand.
		recorder.startRecordingService();
		ServiceController<RecordWorkout> service = Robolectric
				.buildService(RecordWorkout.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);

		Track track = new Track();
		// Track hears the recorder's time, location and distance events from here on.
		recorder.registerForRecordingData(track);

		recorder.startRecordingWorkout();
		assertTrue(Host.waitFor(() -> track.state == RecordState.RECORDING, 20000));
		// The save id names this recording; saveRecordedData needs it after the service is gone.
		long saveId = recorder.getSaveId();
		// Two fixes at step 0, then five steps north: five steps count while recording.
		walk(track, 0, 0, 1, 2, 3, 4, 5);
		recorder.pauseRecordingWorkout();
		assertTrue(Host.waitFor(() -> track.state == RecordState.PAUSED, 20000));
		assertEquals(RecordState.PAUSED, recorder.getRecordState());
		// Fixes taken while paused must add no distance.
		walk(track, 5, 6, 7);
		recorder.resumeRecordingWorkout();
		assertTrue(Host.waitFor(() -> track.state == RecordState.RECORDING, 20000));
		// Resumes at step 5, where the recording paused, so steps 5 to 10 add five more steps.
		walk(track, 5, 6, 7, 8, 9, 10);
		assertTrue(Host.waitFor(() -> track.meters > 550, 20000));
		// Ten steps of 0.0005 degrees at about 55.515 m each give 555.15 m.
		assertEquals("ten steps, none while paused", 555.15, track.meters, 0.1);
		recorder.stopRecordingWorkout();
		assertTrue(Host.waitFor(() -> track.state == RecordState.STOPPED, 20000));
		service.destroy();

		// the platform is down while saving: the save is kept and retried
		for (String host : PLATFORM_HOSTS) {
			// Every platform host now answers 503, so the save cannot reach the server.
			Servers.host(host, exchange -> Servers.json(exchange, 503, "{}"));
		}
		final Reply<MmdkRecordResultSave> save = new Reply<>();
		try {
			recorder.saveRecordedData(saveId, "Lunch run", workouts.getActivity(16L), save::set);
			assertTrue(Host.waitFor(() -> save.done, 20000));
			// A failed save is reported as pending, not lost.
			assertEquals(RequestStatus.PENDING, save.result.getRequestState());
		} finally {
			for (String host : PLATFORM_HOSTS) {
				// Restored in finally so the retry below, and later tests, reach the platform
				// again.
				Servers.host(host, Platform.start());
			}
		}
		// The failed save is queued as a single retry record.
		assertEquals(1, RetrieverRetryRecord.getList(mApp).size());
		// the retry is due (its 30 s back-off is on the real clock), and the alarm goes off
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("mmdk_request.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Setting the next retry time to 0 for every row makes the retry due now instead of after
		// its back-off.
		ContentValues due = new ContentValues();
		due.put(RetrieverRetryRecord.COLUMN_NEXT_RETRY, 0L);
		db.update(RetrieverRetryRecord.TABLE_NAME, due, null, null);
		db.close();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		// Fires the retry alarm the SDK scheduled; the queue empties once the retry is sent.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		assertTrue(Host.waitFor(() -> RetrieverRetryRecord.getList(mApp).isEmpty(), 20000));

		Reply<MmdkWorkoutList> listed = new Reply<>();
		workouts.getWorkoutList(workouts.getWorkoutSearch(), listed::set);
		MmdkWorkout saved = listed.await().getWorkoutsList().get(0);
		assertEquals("Lunch run", saved.getWorkoutName());
		// The saved workout's distance is the distance the recorder reported while recording.
		assertEquals(track.meters, saved.getDistance(), 0.1);

		// a second recording standing still: no distance, so no pace (not an endless one)
		recorder.startRecordingService();
		service = Robolectric.buildService(RecordWorkout.class, shadowOf(mApp).getNextStartedService()).create()
				.startCommand(0, 1);
		recorder.startRecordingWorkout();
		assertTrue(Host.waitFor(() -> track.state == RecordState.RECORDING, 20000));
		saveId = recorder.getSaveId();
		// Three fixes at the same point: the recording has time but no distance.
		walk(track, 0, 0, 0);
		recorder.stopRecordingWorkout();
		assertTrue(Host.waitFor(() -> track.state == RecordState.STOPPED, 20000));
		service.destroy();
		final Reply<MmdkRecordResultSave> still = new Reply<>();
		recorder.saveRecordedData(saveId, "Stretching", workouts.getActivity(16L), still::set);
		assertTrue(Host.waitFor(() -> still.done, 20000));
		// With the platform up again, this save succeeds at once.
		assertEquals(RequestStatus.SUCCESS, still.result.getRequestState());
		Reply<MmdkWorkoutList> both = new Reply<>();
		workouts.getWorkoutList(workouts.getWorkoutSearch(), both::set);
		assertEquals(2, both.await().getWorkoutsList().size());
		for (MmdkWorkout each : both.result.getWorkoutsList()) {
			if ("Stretching".equals(each.getWorkoutName())) {
				// With no distance the pace is left empty rather than set to a pace that never
				// ends.
				assertNull(each.getAvgPace());
			}
		}
	}

	/** GPS fixes two seconds apart, going north from Denver in steps of 0.0005 degrees (55.5 m). */
	private void walk(Track track, int... steps) throws InterruptedException {
		LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		for (int step : steps) {
			// The fix count before this step; the loop waits until it grows before sending the
			// next fix.
			int fixes = track.fixes;
			// Advancing the simulated clock first gives each fix its own time, two seconds after
			// the last.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
			Location fix = location(39.7392 + step * 0.0005, -104.9903);
			// Stamps the fix with the simulated clock's elapsed time, so the recorder sees it as
			// new.
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			// Waits until Track has seen the fix, so fixes are handled one at a time and in order.
			assertTrue(Host.waitFor(() -> track.fixes > fixes, 20000));
		}
	}

	/** What a caller of the recording sees: its state, the fixes and the distance so far. */
	private static class Track {
		/**
		 * Written by the event callbacks and read by Host.waitFor polls; volatile makes each write
		 * visible to the polling loop.
		 */
		volatile RecordState state;
		volatile int fixes;
		volatile double meters;

		@Subscribe
		public void time(TimeEvent event) {
			// Every time event carries the recorder's state, so this field tracks the latest
			// state.
			state = event.getRecordState();
		}

		@Subscribe
		public void location(LocationEvent event) {
			fixes++;
		}

		@Subscribe
		public void distance(DistanceEvent event) {
			// The event gives the running total, so this is replaced each time, not added to.
			meters = event.getMetersTotal();
		}
	}

	/** A LocationManager of a target-30 device, where GPS status listeners are still accepted (public: Robolectric makes it). */
	@Implements(LocationManager.class)
	public static class GpsStatusLocationManager extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Accepts the listener without registering it, so no GPS status ever reaches it.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	/** Makes a platform account through the SDK (which logs it in) and returns its user name. */
	private static String signUp(String prefix) throws Exception {
		MmdkUserInfoManager users = Mmdk.getFactory().getUserManager();
		MmdkUserInfoBuilder builder = users.getUserInfoBuilder();
		// The nanosecond time makes each name unique, since all tests share one platform server.
		String name = prefix + System.nanoTime();
		builder.setUserName(name);
		builder.setEmail(name + "@example.com");
		builder.setBirthdate(at(1984, 3, 9, 0, 0));
		builder.setHeight(1.80);
		builder.setWeight(80.0);
		builder.setSex(Sex.MALE);
		Reply<MmdkUserInfo> created = new Reply<>();
		users.createUser("pw", builder.build(), created::set);
		// createUser also logs the new user in, which the next line checks.
		created.await();
		assertTrue(Mmdk.isUserLoggedIn());
		return name;
	}

	/** The ids of the routes near place, asked for as the map screen asks (1-99 km long, within 5 km). */
	private static List<Long> nearby(MmdkRouteManager routes, Location place) throws Exception {
		Reply<MmdkRouteList> list = new Reply<>();
		// Excludes unsaved routes and starts at the first record, so only stored routes near place
		// are returned.
		routes.getRouteList(routes.getRouteFilter().setIncludeUnsaved(false).setRouteType(MmdkRouteType.NEARBY)
				.setMaxDistance(99000.0).setMinDistance(1000.0).setSearchRadius(5000.0).setStartRecordIndex(0)
				.setLocation(place), list::set);
		List<Long> ids = new ArrayList<>();
		for (MmdkRoute route : list.await().getRoutesList()) {
			ids.add(route.getRouteId());
		}
		return ids;
	}

	private static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		// The fix's wall-clock time is now; walk() also sets its elapsed time to the simulated
		// clock.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Clearing first zeroes the seconds and milliseconds, so two calls with the same arguments
		// give equal dates.
		calendar.clear();
		// month is 1-based here; Calendar counts from 0, so 5 becomes 4, which is May.
		calendar.set(year, month - 1, day, hour, minute);
		return calendar.getTime();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** One SDK callback: its result and error, awaited on the main looper. */
	private static final class Reply<T> {
		T result;
		MmdkError error;
		boolean done;

		/**
		 * Matches the SDK's (result, error) callback, so a method reference to it can be passed as
		 * one.
		 */
		void set(T result, MmdkError error) {
			this.result = result;
			this.error = error;
			done = true;
		}

		T await() throws InterruptedException {
			// Polls up to 20 s for the callback.
			assertTrue("no reply", Host.waitFor(() -> done, 20000));
			// The message names the error type and exception; the assertion fails whenever any
			// error came back.
			assertNull(error == null ? null : error.getErrorType() + " " + error.getException(), error);
			return result;
		}
	}

	/** Opens the login screen and lets its page redirect to the callback with the given verifier; returns the finished screen. */
	private static OAuthLogin loginCallback(String verifier) throws Exception {
		OAuthLogin oauth = Robolectric.buildActivity(OAuthLogin.class).setup().get();
		final WebView web = webView(oauth.getWindow().getDecorView());
		assertTrue(Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 20000));
		String url = shadowOf(web).getLastLoadedUrl();
		// Takes everything after "oauth_token=" (12 characters) as the token, so the token must be
		// the URL's last parameter.
		String callback = "mmdk://oauth?oauth_token=" + url.substring(url.indexOf("oauth_token=") + 12)
				+ (verifier != null ? "&oauth_verifier=" + verifier : "");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(Host.waitFor(oauth::isFinishing, 20000));
		return oauth;
	}

	/** Submits the authorize page's form as the user would and returns where the server redirects. */
	private static String signIn(String authorizeUrl, String user, String password) throws Exception {
		// Same token extraction as in loginCallback: the rest of the URL after "oauth_token=".
		String token = authorizeUrl.substring(authorizeUrl.indexOf("oauth_token=") + 12);
		// The form posts to the authorize URL without its query.
		HttpURLConnection post = (HttpURLConnection) new URL(authorizeUrl.substring(0, authorizeUrl.indexOf('?')))
				.openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(("oauth_token=" + token + "&username=" + URLEncoder.encode(user, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}

	private static WebView webView(View view) {
		// Depth-first: the view itself, then each child in order; the first WebView found is
		// returned.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		// Neither a WebView nor a group containing one.
		return null;
	}
}
