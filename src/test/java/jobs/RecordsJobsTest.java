/*
 * Drives the app's record screens end to end under Robolectric. Workouts are seeded either
 * straight into the local sportdata table through ADDatabaseAdapter or into VendorCloud accounts
 * that a login pulls down. Screens are then started by hand from the intents the previous screen
 * recorded (tab, open, start) and checked through their views. rows() reads the table on its own
 * connection, so each test can compare the local store with VendorCloud's workouts after a pull,
 * push or delete. Static singletons and ADSportData are reset around every test, and tearDown
 * first waits for a running pull to end so it cannot write into the next test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADMainActivity;
import com.cynovia.irunningplus.ADiRunningPlusRecordActivity;
import com.cynovia.irunningplus.ADWorkoutSummaryActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.adapi.ADDeleteWorkout;
import com.cynovia.irunningplus.adapi.PullWorkoutFromIConsole;
import com.cynovia.irunningplus.adapi.PushWorkoutToIConsole;
import com.cynovia.irunningplus.adapi.Session;
import com.cynovia.irunningplus.adapi.SessionState;
import ui.ADDatabaseAdapter;
import ui.ADPageInfo02;
import ui.LineChartView;
import com.cynovia.irunningplus.runkeeper.RunKeeper;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.utils.ServerAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.RunKeeperServer;
import standin.VendorCloud;

/** Local records, cloud sync, delete, charts, and RunKeeper. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
	private static final String EMAIL = "ann@example.com";
	private Application mApp;

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	/**
	 * Statics are reset before Host.device() builds the application, so no Session or database
	 * helper from an earlier test carries over; VendorCloud.clear() then drops the accounts and
	 * workouts earlier tests added.
	 */
	@Before
	public void setUp() throws Exception {
		resetStatics();
		mApp = Host.device();
		VendorCloud.clear();
	}

	@After
	public void tearDown() throws Exception {
		// A pull still running would keep writing to the table and the singletons; resetting them
		// under it could leak rows into the next test, so the reset waits until the pull flag is
		// null.
		Host.waitFor(() -> PullWorkoutFromIConsole.mImAlreadWorking == null, 20000);
		resetStatics();
	}

	@Test
	public void localListInChosenUnits() throws Exception {
		// With imperial units, 10.0 km shows as 6.2 mi (10 × 0.621 ≈ 6.21) and an average of 12.0
		// as 7.5 (12 × 0.621 ≈ 7.46), as the assertions below expect.
		PreferenceHelper.getInstance().setIsMetric(false);
		ADDatabaseAdapter db = new ADDatabaseAdapter(mApp).open();
		db.createSportData("Treadmill", "2024/03/05", "07:30", "08:00", "30", "5", 10.0f, 412, 12.0f);
		db.close();

		Activity info = tab(2);
		clickText(info, mApp.getString(R.string.irunning_activities));
		ListView list = (ListView) open(info).findViewById(R.id.listView1);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Treadmill 2024/03/05 07:30-08:00", text(row, R.id.title_textView));
		// The time cell joins the stored minute and second strings with a colon, so "30" and "5"
		// become "30:5", not a padded clock time.
		assertEquals("30:5", text(row, R.id.time_textView));
		assertEquals("6.2", text(row, R.id.distance_textView));
		assertEquals(mApp.getString(R.string.mi), text(row, R.id.distance_unit_textView));
		assertEquals("7.5", text(row, R.id.avgspeed_textView));
		assertEquals("412", text(row, R.id.calories_textView));
	}

	@Test
	public void listsLoadOnceAfterAQuickPauseAndResume() throws Exception {
		ADDatabaseAdapter db = new ADDatabaseAdapter(mApp).open();
		db.createSportData("Treadmill", "2024/03/05", "07:30", "08:00", "30", "5", 10.0f, 412, 12.0f);
		db.close();
		// Each class gets the same week range and dateSi of 2; exactly one row must appear, so a
		// doubled load would show as a count of 2.
		for (Class<? extends Activity> c : Arrays.asList(ADiRunningPlusRecordActivity.class, ADPageInfo02.class)) {
			Intent intent = new Intent(mApp, c).putExtra("datearraystatr", "2024/03/03").putExtra("datearrayend", "2024/03/09")
					.putExtra("dateSi", 2);
			// Paused and resumed within the 500 ms before the first load starts; both delayed
			// starts then come due before the screen's thread runs again.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent).setup().pause().resume();
			// Gives both delayed loads time to come due before the list is read.
			Thread.sleep(1000);
			ListView list = (ListView) screen.get().findViewById(R.id.listView1);
			assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
		}
	}

	@Test
	public void pullAfterLoginAndOnTrainingPushNewRows() throws Exception {
		VendorCloud.addAccount(EMAIL, "secret");
		VendorCloud.addWorkout(EMAIL, "2024-03-05 07:30:00", 1805, 5.0f, 300, 10.0f);
		login();
		// The pulled workout lasts 1805 seconds, 30 × 60 + 5, so the row shows 30:5 and ends at
		// 08:00, thirty minutes after its 07:30 start.
		assertTrue(Host.waitFor(() -> rows().equals("[2024/03/05 07:30-08:00 30:5 5.0km 300kcal 1]"), 20000));

		// A workout finished on the treadmill is stored and pushed by the summary screen.
		ADSportData.StartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-06 18:00");
		ADSportData.TimeMinute = 20;
		ADSportData.Distance = 3.0;
		ADSportData.Calories = 150;
		Robolectric.buildActivity(ADWorkoutSummaryActivity.class).setup();
		assertTrue(Host.waitFor(() -> VendorCloud.account(EMAIL).optJSONArray("workouts").length() == 2
				&& rows().endsWith("3.0km 150kcal 1]"), 20000));
		JSONObject pushed = VendorCloud.account(EMAIL).getJSONArray("workouts").getJSONObject(1);
		// The summary turns the 20 minutes in ADSportData into 1200 seconds and writes the start
		// with seconds appended.
		assertEquals("2024-03-06 18:00:00 1200 150", pushed.getString("startTime") + " " + pushed.getString("durationSecond") + " " + pushed.getString("calories"));

		// Half an hour later another device has uploaded one more; back on the Training tab only that one comes down.
		JSONArray stored = VendorCloud.account(EMAIL).getJSONArray("workouts");
		for (int i = 0; i < stored.length(); i++) {
			// Every workout already in the account gets a createTime an hour back, older than the
			// pull date set next, so a new pull should fetch only the workout added after it.
			stored.getJSONObject(i).put("createTime", ago(60));
		}
		Session.sharedSession(mApp).getPreference().setPullDate(ago(30));
		VendorCloud.addWorkout(EMAIL, "2024-03-07 06:00:00", 600, 2.0f, 100, 12.0f);
		tab(0);
		// Three rows, not four or five, shows the two older workouts were not pulled again; the
		// new one lasts 600 seconds, so it reads 10:0 and ends at 06:10.
		assertTrue(Host.waitFor(() -> rows().split(", ").length == 3, 20000));
		assertTrue(rows(), rows().endsWith("2024/03/07 06:00-06:10 10:0 2.0km 100kcal 1]"));
	}

	@Test
	public void deleteSelectedInCloudAndLocallyThenRepull() throws Exception {
		VendorCloud.addAccount(EMAIL, "secret");
		VendorCloud.addWorkout(EMAIL, "2024-03-05 07:30:00", 1805, 5.0f, 300, 10.0f);
		VendorCloud.addWorkout(EMAIL, "2024-03-06 18:00:00", 1200, 3.0f, 150, 9.0f);
		login();
		assertTrue(Host.waitFor(() -> rows().split(", ").length == 2, 20000));

		Activity info = tab(2);
		clickText(info, mApp.getString(R.string.irunning_activities));
		Activity records = open(info);
		ListView list = (ListView) records.findViewById(R.id.listView1);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
		// The delete button switches the list into selection mode, so the toggle in the row is
		// only clicked after it.
		records.findViewById(R.id.activities_btn_delete).performClick();
		// Newest first: the second row is the workout of March 5th.
		list.getAdapter().getView(1, null, list).findViewById(R.id.toggleButtonSelect).performClick();
		records.findViewById(R.id.activities_btn_delete_confirm).performClick();

		// Waiting for the delete button to be visible again shows that selection mode has ended,
		// not only that the row went from the adapter.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1
				&& records.findViewById(R.id.activities_btn_delete).getVisibility() == View.VISIBLE, 20000));
		assertEquals("[2024/03/06 18:00-18:20 20:0 3.0km 150kcal 1]", rows());
		JSONArray cloud = VendorCloud.account(EMAIL).getJSONArray("workouts");
		assertEquals(1, cloud.length());
		assertEquals("2024-03-06 18:00:00", cloud.getJSONObject(0).getString("startTime"));
	}

	@Test
	public void chartsByMonthWeekDayOpenTheRangeList() throws Exception {
		Calendar today = Calendar.getInstance();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
		VendorCloud.addAccount(EMAIL, "secret");
		VendorCloud.addWorkout(EMAIL, day + " 06:00:00", 1800, 5.0f, 300, 10.0f);
		VendorCloud.addWorkout(EMAIL, day + " 07:00:00", 1800, 4.0f, 200, 8.0f);
		login();
		assertTrue(Host.waitFor(() -> rows().split(", ").length == 2, 20000));

		Activity info = tab(2);
		clickText(info, mApp.getString(R.string.irunning_activities));
		Activity records = open(info);
		records.findViewById(R.id.ImageButton01).performClick();
		Activity chart = open(records);
		// 60 minutes, 9 km and 500 kcal in this month's, this day's and this week's column.
		int month = today.get(Calendar.MONTH) % 6;
		assertEquals("1.0\n9.0\n500.0", column(chart, "TextViewtitlenc0", month));
		chart.findViewById(R.id.buttondatechamge).performClick();
		// Each click on buttondatechamge moves to the next view, here from months to weekdays;
		// DAY_OF_WEEK - 1 puts Sunday in column 0.
		assertEquals("1.0\n9.0\n500.0", column(chart, "TextViewtitlenc0", today.get(Calendar.DAY_OF_WEEK) - 1));
		chart.findViewById(R.id.buttondatechamge).performClick();
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Weeks start on Sunday: if the month begins on a Wednesday (DAY_OF_WEEK 4), day 5 gives
		// (5 + 4 - 2) / 7 = 1, the second week, since days 1 to 4 fill the first.
		int week = (today.get(Calendar.DAY_OF_MONTH) + first.get(Calendar.DAY_OF_WEEK) - 2) / 7;
		assertEquals("1.0\n9.0\n500.0", column(chart, "TextViewtitlenc0", week));

		// The week's list, with the same delete: both go, in the cloud and here.
		chart.findViewById(mApp.getResources().getIdentifier("Buttonbbbd0" + (week + 1), "id", mApp.getPackageName())).performClick();
		Activity range = open(chart);
		ListView list = (ListView) range.findViewById(R.id.listView1);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
		range.findViewById(R.id.activities_btn_delete).performClick();
		range.findViewById(R.id.activities_btn_select_all).performClick();
		range.findViewById(R.id.activities_btn_delete_confirm).performClick();
		// Select all marks both rows of the week, so the list, the local table and the cloud
		// account must all end empty.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 0, 20000));
		assertEquals("[]", rows());
		assertEquals(0, VendorCloud.account(EMAIL).getJSONArray("workouts").length());
	}

	/** A series button keeps the line chart's scale, also when every month of the half-year has workouts. */
	@Test
	public void seriesButtonKeepsTheLineChartScale() throws Exception {
		Calendar today = Calendar.getInstance();
		ADDatabaseAdapter db = new ADDatabaseAdapter(mApp).open();
		for (int m = 0; m < 6; m++) {
			// month / 6 * 6 is 0 in the first half-year and 6 in the second, so the loop writes
			// the 15th of each of the current half-year's six months, with average speeds 6 to 11.
			String date = String.format("%d/%02d/15", today.get(Calendar.YEAR), today.get(Calendar.MONTH) / 6 * 6 + m + 1);
			db.createSportData("Treadmill", date, "07:00", "07:30", "30", "0", 5.0f, 300, 6.0f + m);
		}
		db.close();

		Activity info = tab(2);
		clickText(info, mApp.getString(R.string.irunning_activities));
		Activity records = open(info);
		records.findViewById(R.id.ImageButton01).performClick();
		Activity chart = open(records);
		LineChartView line = (LineChartView) chart.findViewById(R.id.chart);
		// The scale holds the largest average speed, 6 + 5 = 11, and must not change when
		// buttonboo01 switches series.
		assertEquals(11, line.maxvalues);
		chart.findViewById(R.id.buttonboo01).performClick();
		assertEquals(11, line.maxvalues);
	}

	@Test
	public void connectAndDisconnectRunKeeperFromProfile() throws Exception {
		VendorCloud.addAccount(EMAIL, "secret");
		login();
		Activity setting = tab(1);
		clickText(setting, mApp.getString(R.string.acc_profile));
		Activity profile = open(setting);
		ImageView icon = (ImageView) profile.findViewById(R.id.runkeeper_activity);
		// The icon only gets its listener once the screen has loaded the connection state, so the
		// click waits for it.
		assertTrue(Host.waitFor(icon::hasOnClickListeners, 20000));

		icon.performClick();
		allowInWebDialog();
		// Connecting stores the token and finishes the profile screen; the stored token must then
		// be accepted by RunKeeper's feed.
		assertTrue(Host.waitFor(() -> new RunKeeper(mApp).isActivitied() && profile.isFinishing(), 20000));
		String token = mApp.getSharedPreferences("com.cynovia.runkeeper_preference", 0).getString("runkeeper_token", "");
		assertEquals(200, feedStatus(token));

		// open reads the intent the finishing profile started, a fresh profile that now shows the
		// connected icon.
		Activity connected = open(profile);
		ImageView icon2 = (ImageView) connected.findViewById(R.id.runkeeper_activity);
		assertTrue(Host.waitFor(icon2::hasOnClickListeners, 20000));
		assertEquals(R.drawable.profile_runkeeper_activitied, shadowOf(icon2.getDrawable()).getCreatedFromResId());
		icon2.performClick();
		assertTrue(connected.isFinishing());
		assertTrue(!new RunKeeper(mApp).isActivitied());
		// Disconnecting clears the local state at once, while the server may revoke the token
		// later, so only the 401 is waited for.
		assertTrue(Host.waitFor(() -> feedStatus(token) == 401, 20000));
	}

	@Test
	public void runKeeperActivityList() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		RunKeeperServer.addActivity(EMAIL, "Treadmill", sdf.parse("2024-03-05 07:30"), 5000, 1805, 300, 12);
		RunKeeperServer.addActivity(EMAIL, "None", sdf.parse("2024-03-06 18:00"), 3000, 1200, 150.4, 0);
		// auth(null) is started from the records tab, so the WebDialog it opens is the latest
		// dialog allowInWebDialog reads.
		new RunKeeper(tab(2)).auth(null);
		allowInWebDialog();
		assertTrue(Host.waitFor(() -> new RunKeeper(mApp).isActivitied(), 20000));

		Activity info = tab(2);
		assertTrue(info.findViewById(R.id.imageButton2).performClick());
		ListView list = (ListView) open(info).findViewById(R.id.listView1);
		// The list is read only once the progress dialog shown during the fetch has been
		// dismissed, so the rows are final.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2 && ShadowProgressDialog.getLatestDialog() != null
				&& !ShadowProgressDialog.getLatestDialog().isShowing(), 20000));
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("None 2024/03/06 18:00-18:20", text(newest, R.id.title_textView));
		assertEquals("20:0", text(newest, R.id.time_textView));
		assertEquals("3.0", text(newest, R.id.distance_textView));
		assertEquals("150", text(newest, R.id.calories_textView));
		// The activity was added with 0 as its last value, so 9.0 is derived: 3 km in 1200 seconds
		// is 3 / (20 / 60) = 9.0; 150.4 kcal shows as 150.
		assertEquals("9.0", text(newest, R.id.avgspeed_textView));
		assertEquals("Treadmill 2024/03/05 07:30-08:00", text(list.getAdapter().getView(1, null, list), R.id.title_textView));
	}

	/** The user allows the app on RunKeeper's page in the open WebDialog, which then sees the redirect. */
	private static void allowInWebDialog() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The WebView is the first child of the dialog's content view, and its last loaded URL is
		// the authorization page with its query.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		// The form goes to the page's URL without its query; redirects are not followed so the 302
		// and its Location header can be checked by hand.
		HttpURLConnection post = (HttpURLConnection) new URL(page.buildUpon().clearQuery().build().toString()).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(("client_id=" + page.getQueryParameter("client_id") + "&redirect_uri="
				+ Uri.encode(page.getQueryParameter("redirect_uri")) + "&username=" + Uri.encode(EMAIL) + "&decision=allow").getBytes("UTF-8"));
		assertEquals(302, post.getResponseCode());
		// Handing the redirect to the dialog's WebViewClient is what completes the authorization;
		// true means the client took over the URL instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location")));
	}

	/** The HTTP status of RunKeeper's feed for a bearer token. */
	private static int feedStatus(String token) {
		try {
			HttpURLConnection get = (HttpURLConnection) new URL(ServerAddress.of("https://api.runkeeper.com/fitnessActivities")).openConnection();
			get.setRequestProperty("Authorization", "Bearer " + token);
			return get.getResponseCode();
		} catch (IOException e) {
			// Wrapping the IOException lets the method be called inside the conditions given to
			// Host.waitFor.
			throw new IllegalStateException(e);
		}
	}

	private String column(Activity chart, String prefix, int index) {
		// The columns are views whose ids are the prefix plus a one-based number, looked up by
		// name in the app's resources.
		return text(chart.getWindow().getDecorView(), mApp.getResources().getIdentifier(prefix + (index + 1), "id", mApp.getPackageName()));
	}

	private void login() throws Exception {
		Session session = Session.sharedSession(mApp);
		// The credentials are set first so that the silent login has an account to use; the test
		// waits for the session to reach OPENED.
		session.isReadyForlogin(EMAIL, "secret");
		session.trySilenceLogin(null);
		assertTrue(Host.waitFor(() -> session.getSessionState() == SessionState.OPENED, 20000));
	}

	/** The local records table, oldest first (read on a connection of its own: the app's threads close theirs). */
	private String rows() {
		if (!mApp.getDatabasePath("database").exists()) {
			return "[]";
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("database").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c;
		try {
			// Sorting by date and start time gives a fixed order whatever order pulls and pushes
			// inserted the rows.
			c = db.rawQuery("select * from sportdata order by date, start_time", null);
		} catch (SQLiteException e) { // the app is making the table
			db.close();
			return "[]";
		}
		ArrayList<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			// Each row reads columns 2 to 8 and 10 by position; ArrayList.toString joins them as
			// "[a, b]", so callers count rows with split(", "), and an empty table gives "[]",
			// which split counts as one.
			rows.add(c.getString(2) + " " + c.getString(3) + "-" + c.getString(4) + " " + c.getString(5) + ":" + c.getString(6) + " "
					+ c.getFloat(7) + "km " + c.getInt(8) + "kcal " + c.getInt(10));
		}
		c.close();
		db.close();
		return rows.toString();
	}

	private static String ago(int minutes) {
		// The long literal keeps minutes × 60000 from overflowing int for large minute counts.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	/** The tab of the launcher at index, started as the tab host would. */
	private Activity tab(int index) throws Exception {
		// A new launcher is built on each call; the selected tab's content intent is then started
		// as a separate activity, since the tab host does not run it here.
		TabHost host = Robolectric.buildActivity(ADMainActivity.class).setup().get().getTabHost();
		host.setCurrentTab(index);
		return start(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
	}

	/** The screen that from asked for last. */
	private Activity open(Activity from) throws Exception {
		// getNextStartedActivity takes the recorded intent off the queue, so each started screen
		// can be opened once; with none recorded, start fails on the null intent.
		return start(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so its views and delayed loads
		// are in place when it is returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first view carrying the text is clicked; with none found get(0) throws. Idling
		// the main looper runs the work the click posted, such as starting the next screen.
		assertTrue(text, found.get(0).performClick());
		ShadowLooper.idleMainLooper();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Each field is set to null through reflection so the next call builds a fresh Session, delete
	 * and push handler and database helper; the pull flag and the ADSportData values the summary
	 * reads are cleared too.
	 */
	private static void resetStatics() throws Exception {
		for (Object[] s : new Object[][] { { Session.class, "SHARED_SESSION_INSTANCE" }, { ADDeleteWorkout.class, "SHARED_INSTANCE" },
				{ PushWorkoutToIConsole.class, "SHARED_INSTANCE" }, { Class.forName("ui.ADDatabaseAdapter$DatabaseHelper"), "helper" } }) {
			Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		PullWorkoutFromIConsole.mImAlreadWorking = null;
		ADSportData.clear();
		ADSportData.TimeMinute = 0;
		ADSportData.Distance = ADSportData.Calories = 0;
	}
}
