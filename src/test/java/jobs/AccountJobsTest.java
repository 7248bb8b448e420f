/*
 * Tests the app's cloud features under Robolectric against the local vendor cloud: device
 * registration at start, the login paths (password, Facebook, Google), sign-up, password reset,
 * logout, profile sync with photos, units, the hidden debug mode, the web pages and partner app
 * links. Each test starts with the cloud cleared and the static shared session dropped. Screens
 * are reached the way a user reaches them. tab() builds the launcher and starts the tab's activity
 * from its intent. next() then picks up the activity a click started and keeps its controller, so
 * later calls can destroy it once it finishes. Cloud results arrive off the main thread, so
 * assertions poll with Host.waitFor and the 30 s WAIT.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADInformationActivity;
import com.cynovia.irunningplus.ADMainActivity;
import com.cynovia.irunningplus.ADProfileCreateAccountActivity;
import com.cynovia.irunningplus.ADProfileLoginActivity;
import com.cynovia.irunningplus.ADSettingActivity;
import com.cynovia.irunningplus.ADSettingProfileActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.adapi.Preference;
import com.cynovia.irunningplus.adapi.PullWorkoutFromIConsole;
import com.cynovia.irunningplus.adapi.Session;
import com.cynovia.irunningplus.iroute.ADDatabaseAdapter;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.google.android.gms.plus.Plus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;
import standin.VendorCloud;
import ui.ADCPage03;
import ui.MotionPlanningActivity;

/** The cloud part of the start, and accounts, profile and settings against the vendor cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The time limit in milliseconds for every wait on the cloud.
	 */
	private static final long WAIT = 30000;
	/**
	 * The controllers built by next(). They are static, so tearDown clears them for the next test.
	 */
	private static final List<ActivityController<?>> sScreens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	/**
	 * The cloud is emptied before each test, so accounts and devices never carry over between
	 * tests.
	 */
	@Before
	public void setUp() throws Exception {
		Host.device();
		VendorCloud.clear();
		// The session is dropped by reflection and is not logged out, so no request is sent to the
		// cloud.
		dropSession();
	}

	@After
	public void tearDown() throws Exception {
		// A workout pull may still be running after a login. The static mImAlreadWorking goes back
		// to null when the pull ends, and the line below forces it to null anyway.
		Host.waitFor(() -> PullWorkoutFromIConsole.mImAlreadWorking == null, WAIT); // a pull after login ends here
		PullWorkoutFromIConsole.mImAlreadWorking = null;
		dropSession();
		sScreens.clear();
		ADSportData.bShowDebugWindow = false;
		// The Google Plus default account is cleared, so a Google login in one test cannot leak
		// into the next.
		Plus.AccountApi.clearDefaultAccount(null);
	}

	@Test
	public void startRegistersTheDeviceAndChecksTheMember() throws Exception {
		// Only setting up the launcher must register the device, with no login involved.
		Robolectric.buildActivity(ADMainActivity.class).setup();
		// Exactly one device record is expected, and its mpDeviceID below must be the app's regid.
		assertTrue(Host.waitFor(() -> VendorCloud.devices().length() == 1, WAIT));
		assertEquals(ADMainActivity.regid, VendorCloud.devices().getJSONObject(0).getString("mpDeviceID"));
	}

	@Test
	public void logInByEmailAndPassword() throws Exception {
		// The account is created in the cloud directly, and the test then logs in through the UI.
		VendorCloud.addAccount("ann@example.com", "secret");
		ADProfileLoginActivity login = loginScreen();
		type(login, R.id.login_account_edittext, "ann@example.com");
		// A wrong password must produce the cloud's error toast and leave the screen open.
		type(login, R.id.login_password_edittext, "wrong");
		login.findViewById(R.id.acc_sign_in_button).performClick();
		// The toast text is checked literally, so it must match the text the cloud sends.
		assertTrue(Host.waitFor(() -> "Wrong e-mail or password.".equals(ShadowToast.getTextOfLatestToast()), WAIT));

		type(login, R.id.login_password_edittext, "secret");
		login.findViewById(R.id.acc_sign_in_button).performClick();
		assertTrue(Host.waitFor(login::isFinishing, WAIT));
		next(ADSettingProfileActivity.class);
		// The login key stored on the phone must be the one the cloud issued for this account.
		assertEquals(VendorCloud.account("ann@example.com").getString("loginKey"), new Preference(login).getLoginKey());
		assertTrue(new PreferenceHelper(login).getlogin());
	}

	@Test
	public void logInWithFacebook() throws Exception {
		// The Facebook login uses the account registered with the Android AccountManager.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("bob@example.com", "com.facebook.auth.login"));
		ADProfileLoginActivity login = loginScreen();
		login.findViewById(R.id.acc_facebook_button).performClick();
		assertTrue(Host.waitFor(login::isFinishing, WAIT));
		next(ADSettingProfileActivity.class);
		assertEquals(VendorCloud.account("bob@example.com").getString("loginKey"), new Preference(login).getLoginKey());
	}

	@Test
	public void logInWithGoogle() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("cid@example.com", "com.google"));
		ADProfileLoginActivity login = loginScreen();
		// A 1 s wait that ends false shows that opening the screen alone does not sign in.
		assertFalse("opening the screen signs nobody in", Host.waitFor(login::isFinishing, 1000));

		login.findViewById(R.id.acc_google_button).performClick();
		// The Google login first opens an account chooser for a result, which the test then
		// answers.
		assertTrue(Host.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null, WAIT));
		ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
		// The chooser's result names the Google account to use.
		shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "cid@example.com"));
		assertTrue(Host.waitFor(login::isFinishing, WAIT));
		next(ADSettingProfileActivity.class);
		assertEquals(VendorCloud.account("cid@example.com").getString("loginKey"), new Preference(login).getLoginKey());
	}

	@Test
	public void createAccount() throws Exception {
		// Sign-up is reached from the login screen's create button.
		loginScreen().findViewById(R.id.acc_create_button).performClick();
		ADProfileCreateAccountActivity create = next(ADProfileCreateAccountActivity.class);
		type(create, R.id.signup_account_edittext, "dan@example.com");
		type(create, R.id.signup_password_edittext, "pass1");
		type(create, R.id.signup_confirm_password_edittext, "pass1");
		create.findViewById(R.id.acc_sign_up_button).performClick();
		// Success is shown in an alert dialog, not a toast. The dialog text is compared against
		// the resource string.
		assertTrue(Host.waitFor(() -> message(R.string.success_to_sign_up_), WAIT));
		// Pressing the neutral button leads back to the login screen.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		next(ADProfileLoginActivity.class);
		// The cloud holds the password exactly as it was typed.
		assertEquals("pass1", VendorCloud.account("dan@example.com").getString("pswd"));
	}

	@Test
	public void resetPassword() throws Exception {
		VendorCloud.addAccount("eve@example.com", "old");
		loginScreen().findViewById(R.id.acc_forgot_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("eve@example.com");
		// The positive button sends the e-mail typed into the dialog's edit field.
		press(ask, AlertDialog.BUTTON_POSITIVE);
		String sent = RuntimeEnvironment.getApplication().getString(R.string.reset_link_has_been_sent_to_your_e_mail_address_);
		assertTrue(Host.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// The cloud records a reset token on the account.
		assertTrue(VendorCloud.account("eve@example.com").has("resetToken"));
	}

	@Test
	public void logOutClearsLocalData() throws Exception {
		VendorCloud.addAccount("fay@example.com", "secret");
		// This adds one workout to the cloud, which the login should pull down to the local
		// database.
		VendorCloud.addWorkout("fay@example.com", "2024-03-05 07:30:00", 1800, 5.0f, 300, 10.0f);
		ADSettingProfileActivity profile = loggedIn("fay@example.com");
		assertTrue(Host.waitFor(() -> localWorkouts() == 1, WAIT));

		profile.findViewById(R.id.profile_log_button).performClick();
		// Logging out empties the local workout table.
		assertEquals(0, localWorkouts());
		// The login key is reset to an empty string, not removed.
		assertEquals("", new Preference(profile).getLoginKey());
		// The profile name falls back to the app's default after logout.
		assertEquals("Demo-Runner", profile.getSharedPreferences("ProfileData", 0).getString("Name", ""));
		// The cloud drops the account's login key asynchronously.
		assertTrue(Host.waitFor(() -> !VendorCloud.account("fay@example.com").has("loginKey"), WAIT));
		next(ADSettingProfileActivity.class);
	}

	@Test
	public void profileComesDownAndEditsGoUp() throws Exception {
		VendorCloud.addAccount("gus@example.com", "secret");
		// These values are written into the cloud's profile before the login, so the login can
		// bring them down.
		VendorCloud.account("gus@example.com").getJSONObject("profile").put("name", "Gus").put("birth", "1980-6-15")
				.put("gender", "1").put("weight", 80.0).put("height", 182.0);
		ADSettingProfileActivity profile = loggedIn("gus@example.com");
		assertEquals("Gus", text(profile, R.id.name_textView));
		// The cloud's "1980-6-15" is shown with slashes.
		assertEquals("1980/6/15", text(profile, R.id.birthday_textView));

		profile.findViewById(R.id.profile_edit_button).performClick();
		profile.findViewById(R.id.name_textView).performClick();
		type(profile, R.id.name_editText, "Gustav");
		profile.findViewById(R.id.birthday_textView).performClick();
		// The wheels are indexed from a base value, so each value is set as an offset. Year 1981
		// is index 81, because the year wheel starts at 1900, and months and days start at index
		// 0.
		wheel(R.id.year).setCurrentItem(1981 - 1900);
		wheel(R.id.month).setCurrentItem(2 - 1);
		wheel(R.id.day).setCurrentItem(3 - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.birthday_ok_button).performClick();
		profile.findViewById(R.id.weight_textView).performClick();
		// The weight wheel starts at 20, so index 55 selects 75.
		wheel(R.id.weight).setCurrentItem(75 - 20);
		ShadowDialog.getLatestDialog().findViewById(R.id.weight_ok_button).performClick();
		profile.findViewById(R.id.height_textView).performClick();
		// The height wheel starts at 100, so index 78 selects 178.
		wheel(R.id.height).setCurrentItem(178 - 100);
		ShadowDialog.getLatestDialog().findViewById(R.id.height_ok_button).performClick();
		// The gender image toggles the value, so the cloud's "1" should become "0".
		profile.findViewById(R.id.ImageView02).performClick(); // male -> female
		profile.findViewById(R.id.profile_done_button).performClick();

		// These preferences are saved when Done is pressed. The cloud copy is updated
		// asynchronously and checked below.
		assertEquals("1981", profileData("BirthdayYear"));
		assertEquals("75.0", profileData("Weight"));
		assertEquals(75.0f, new PreferenceHelper(profile).getWeight(), 0.01f);
		JSONObject cloud = VendorCloud.account("gus@example.com").getJSONObject("profile");
		assertTrue(Host.waitFor(() -> "Gustav".equals(cloud.optString("name")), WAIT));
		assertEquals("1981-2-3", cloud.getString("birth"));
		// "0" confirms the toggle from the cloud's original "1".
		assertEquals("0", cloud.getString("gender"));
		assertEquals(75.0, cloud.getDouble("weight"), 0.01);
		assertEquals(178.0, cloud.getDouble("height"), 0.01);
	}

	@Test
	public void profilePhotoFromCameraAndGalleryIsUploadedAndComesBack() throws Exception {
		VendorCloud.addAccount("hal@example.com", "secret");
		ADSettingProfileActivity profile = loggedIn("hal@example.com");
		profile.findViewById(R.id.profile_edit_button).performClick();

		// The photo choice dialog offers the camera on the positive button and the gallery on the
		// negative one.
		profile.findViewById(R.id.camera_textView).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The 8 by 8 bitmap returned by the camera is uploaded to the cloud.
		assertTrue(Host.waitFor(() -> VendorCloud.photo("hal@example.com") != null, WAIT));

		// A real JPEG file in the cache is used as the gallery pick, because the screen reads it
		// from its URI.
		File picture = new File(profile.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		profile.findViewById(R.id.camera_textView).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The camera's photo path is kept so that the gallery pick can be shown to store a
		// different file.
		String cameraPhoto = profileData("PhotoPath");
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		String galleryPhoto = profileData("PhotoPath");
		// The gallery photo is stored under a new path and is not empty.
		assertTrue(!galleryPhoto.equals(cameraPhoto) && new File(galleryPhoto).length() > 0);
		// The upload is complete once the cloud's copy has the same byte length as the local file.
		assertTrue(Host.waitFor(() -> VendorCloud.photo("hal@example.com").length == new File(galleryPhoto).length(), WAIT));

		// logged out and in again, the photo comes down from the cloud
		profile.findViewById(R.id.profile_log_button).performClick();
		// A fresh login must fetch the photo back from the cloud.
		loggedIn("hal@example.com");
		// The downloaded photo is saved under Session.PHOTO_FILENAME with a .jpg suffix.
		assertTrue(Host.waitFor(() -> profileData("PhotoPath").endsWith(Session.PHOTO_FILENAME + ".jpg"), WAIT));
		assertEquals(new File(galleryPhoto).length(), new File(profileData("PhotoPath")).length());
	}

	@Test
	public void unitsMetricOrImperial() throws Exception {
		ADSettingActivity setting = tab(R.string.setting, ADSettingActivity.class);
		// The switch changes the unit to imperial.
		setting.findViewById(R.id.acc_unit_switch).performClick();
		assertFalse(new PreferenceHelper(setting).isMetric());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.metric_cover).getVisibility());
		// Imperial is stored as "1" in mpUnit, and metric is stored as a single space, as checked
		// at the end.
		assertEquals("1", setting.getSharedPreferences("mpUnit", 0).getString("mpUnit", " "));

		setting.findViewById(R.id.acc_profile_button).performClick();
		ADSettingProfileActivity profile = next(ADSettingProfileActivity.class);
		// The default weight of 60 kg is 60 × 2.2046 = 132.3 lb, shown as 132.
		assertEquals("132" + setting.getString(R.string.lbs), text(profile, R.id.weight_textView)); // 60 kg
		// The default 170 cm is 66.9 inches, which is 5 feet 6.9 inches. The inches are shown cut
		// down to 6.
		String height = "5 " + setting.getString(R.string.feet) + " 6 " + setting.getString(R.string.inch); // 170 cm
		assertEquals(height, text(profile, R.id.height_textView));
		profile.findViewById(R.id.profile_edit_button).performClick();
		profile.findViewById(R.id.height_textView).performClick();
		// Confirming the wheel without moving it keeps 5 feet 6 inches.
		ShadowDialog.getLatestDialog().findViewById(R.id.height_ok_button).performClick(); // the wheel opened at 5'6"
		assertEquals(height, text(profile, R.id.height_textView));
		// 5 feet 6 inches is 66 inches, and 66 × 2.54 = 167.64 cm is what gets saved. The 0.9 inch
		// cut off on display is lost here.
		assertEquals(167.64f, Float.parseFloat(profileData("Height")), 0.01f);

		setting.findViewById(R.id.acc_unit_switch).performClick();
		assertTrue(new PreferenceHelper(setting).isMetric());
		// Metric is stored as a single space, which is why the default value passed to getString
		// differs from it.
		assertEquals(" ", setting.getSharedPreferences("mpUnit", 0).getString("mpUnit", ""));
	}

	@Test
	public void hiddenDebugMode() throws Exception {
		ADSettingActivity setting = tab(R.string.setting, ADSettingActivity.class);
		View debug = setting.findViewById(R.id.debug_enable_btn);
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent and no up event, so the button counts as held.
		debug.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The dialog shows up only after the hold. WAIT gives room for the 5 s this takes.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, WAIT)); // held 5 s
		assertTrue(ADSportData.bShowDebugWindow);
		assertEquals("Active debug mode!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void vendorWebPages() throws Exception {
		VendorCloud.addAccount("ivy@example.com", "secret");
		VendorCloud.addWorkout("ivy@example.com", "2024-04-01 18:00:00", 1500, 4.25f, 250, 10.2f);
		loggedIn("ivy@example.com");

		tab(R.string.setting, ADSettingActivity.class).findViewById(R.id.buttonMotionPlanning).performClick();
		assertTrue(shownPage(next(MotionPlanningActivity.class), R.id.webview, "mp.asp").contains("Distance: 4.25 km"));

		ADInformationActivity information = tab(R.string.information, ADInformationActivity.class);
		information.findViewById(R.id.buttonndb1).performClick();
		assertTrue(shownPage(next(MotionPlanningActivity.class), R.id.webview, "mpt.asp").contains("Workouts: 1"));
		information.findViewById(R.id.buttonndb2).performClick();
		ADCPage03 history = next(ADCPage03.class);
		assertTrue(shownPage(history, R.id.webViewadcp3, "history.asp").contains("2024-04-01 18:00:00"));
		history.findViewById(R.id.activities_btn_select_all).performClick();
		assertTrue(shownPage(history, R.id.webViewadcp3, "ChartView.asp").contains("2024-04 "));
	}

	@Test
	public void anAddressWithAPlusAndAModelWithASpaceReachTheCloudWhole() throws Exception {
		// A phone model that contains a space must arrive at the cloud whole.
		ShadowBuild.setModel("Pixel 7");
		VendorCloud.addAccount("joy+run@example.com", "secret");
		loggedIn("joy+run@example.com");
		// The '+' in this address is a case that form encoding would turn into a space if it were
		// left unescaped.
		String member = "<h3>joy+run@example.com</h3>"; // the page of that member, no login page

		tab(R.string.setting, ADSettingActivity.class).findViewById(R.id.buttonMotionPlanning).performClick();
		assertTrue(shownPage(next(MotionPlanningActivity.class), R.id.webview, "mp.asp").contains(member));
		ADInformationActivity information = tab(R.string.information, ADInformationActivity.class);
		information.findViewById(R.id.buttonndb1).performClick();
		assertTrue(shownPage(next(MotionPlanningActivity.class), R.id.webview, "mpt.asp").contains(member));
		information.findViewById(R.id.buttonndb2).performClick();
		assertTrue(shownPage(next(ADCPage03.class), R.id.webViewadcp3, "history.asp").contains(member));
		// the launcher, started while logged in, registers the device for the member
		assertTrue(Host.waitFor(() -> registered("joy+run@example.com", "Pixel 7"), WAIT));
		// the addresses that carry the member's e-mail and the phone's id are not written to the log
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> "url".equals(l.tag) && l.msg.contains("Email=")));
	}

	@Test
	public void googleLoginPressedAgainAfterTheCloudRefusedItGoesOn() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("cid@example.com", "com.google"));
		ADProfileLoginActivity login = loginScreen();
		// For the duration of the try block, the cloud host answers every request with a failure
		// carrying a message.
		Servers.host("workout-cloud.example", exchange -> Servers.json(exchange, 200, "{\"success\":false,\"message\":\"Try later.\"}"));
		try {
			login.findViewById(R.id.acc_google_button).performClick();
			assertTrue(Host.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null, WAIT));
			ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
			shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK,
					new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "cid@example.com"));
			assertTrue(Host.waitFor(() -> "Try later.".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		} finally {
			// Restarts the cloud so the second attempt reaches it again, even when an assertion
			// above failed.
			VendorCloud.start();
		}
		// The second press goes to the cloud again without showing the account chooser.
		login.findViewById(R.id.acc_google_button).performClick(); // the client is still connected
		assertTrue(Host.waitFor(login::isFinishing, WAIT));
		assertEquals(VendorCloud.account("cid@example.com").getString("loginKey"), new Preference(login).getLoginKey());
	}

	@Test
	public void partnerAppLinks() throws Exception {
		// The first package is registered below as installed. The second is not.
		String kinomap = "com.kinomap.fitness", fitHiWay = "changyow.giant.com.fit_hi_way";
		ComponentName app = new ComponentName(kinomap, kinomap + ".Main");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The first package is given a launcher activity, so the link can start it directly.
		packages.addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(app, launcher);

		tab(R.string.setting, ADSettingActivity.class).findViewById(R.id.acc_profile_button).performClick();
		ADSettingProfileActivity profile = next(ADSettingProfileActivity.class);
		// An installed partner app is launched through its launcher component.
		profile.findViewById(R.id.RelativeLayoutkmpw10).performClick();
		assertEquals(app, shadowOf(profile).getNextStartedActivity().getComponent());
		// A partner app that is not installed opens its store page by package id.
		profile.findViewById(R.id.fithiwaybg).performClick();
		assertEquals("market://details?id=" + fitHiWay, shadowOf(profile).getNextStartedActivity().getDataString());
	}

	// helpers

	/** The shared session outlives a test (a static): each test starts logged out. */
	private static void dropSession() throws Exception {
		// SHARED_SESSION_INSTANCE is private, so it is set to null by reflection.
		Field shared = Session.class.getDeclaredField("SHARED_SESSION_INSTANCE");
		shared.setAccessible(true);
		shared.set(null, null);
	}

	/** Setting tab, Profile, the log-in button of a logged-out profile: the login screen. */
	private static ADProfileLoginActivity loginScreen() {
		// Each call builds a new launcher and a new setting screen.
		tab(R.string.setting, ADSettingActivity.class).findViewById(R.id.acc_profile_button).performClick();
		next(ADSettingProfileActivity.class).findViewById(R.id.profile_log_button).performClick();
		return next(ADProfileLoginActivity.class);
	}

	/** Logs in through the login screen (password "secret"); returns the profile screen once the cloud profile is down. */
	private static ADSettingProfileActivity loggedIn(String email) throws InterruptedException {
		// The flag is an array so that the anonymous receiver can set it.
		final boolean[] profileDown = { false };
		// The receiver listens for Session.PROFILE_UPDATE_COMPLETED, which marks the cloud profile
		// as saved on the phone.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				profileDown[0] = true;
			}
		}, new IntentFilter(Session.PROFILE_UPDATE_COMPLETED));
		ADProfileLoginActivity login = loginScreen();
		type(login, R.id.login_account_edittext, email);
		type(login, R.id.login_password_edittext, "secret");
		login.findViewById(R.id.acc_sign_in_button).performClick();
		// Both must hold: the login screen has closed and the profile has come down.
		assertTrue(Host.waitFor(() -> login.isFinishing() && profileDown[0], WAIT));
		return next(ADSettingProfileActivity.class);
	}

	/** The launcher's tab of that label, started from the tab's intent (Robolectric hosts no tab content). */
	private static <T extends Activity> T tab(int label, Class<T> type) {
		// A new launcher is built on every call, and its tabs are looked up by the tag "tab" plus
		// the label's text.
		ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
		// For example, a label that reads "Setting" gives the tag "tabSetting".
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag("tab" + main.getString(label));
		// The tab content is started as an activity of its own from the spec's intent.
		return Robolectric.buildActivity(type, shadowOf(spec).getContentAsIntent()).setup().get();
	}

	/** The screen of that type started last, after the finished ones are gone (as the system destroys them). */
	private static <T extends Activity> T next(Class<T> type) {
		for (ActivityController<?> screen : sScreens) {
			// Only screens that are finishing and not yet destroyed are taken through pause, stop
			// and destroy, so each is destroyed once.
			if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		Intent intent = null;
		// Every started intent is taken off the queue. Intents for other types are dropped, and
		// the last match wins.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
				intent = started;
			}
		}
		// Fails the test when no screen of that type was started since the last call.
		assertNotNull(type.getName() + " not started", intent);
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		// The controller is kept so that a later call can destroy the screen once it finishes.
		sScreens.add(screen);
		return screen.get();
	}

	/** A dialog button: its click comes through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs the click handler before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page the screen's web view loads (named page, for the logged-in member), as the vendor cloud serves it. */
	private static String shownPage(Activity screen, int webView, String name) throws Exception {
		String url = shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
		assertTrue(url, url.contains("/" + name + "?") && url.contains("&Email=" + Uri.encode(new Preference(screen).getEmail(), "@") + "&"));
		// Spaces, as in a phone model, are turned into %20 so that the URL can be opened to fetch
		// the page.
		try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Whether the vendor cloud holds a device registration for that member and phone model. */
	private static boolean registered(String email, String model) {
		JSONArray devices = VendorCloud.devices();
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.optJSONObject(i);
			// A device counts only when both the e-mail and the phone type match.
			if (email.equals(device.optString("Email")) && model.equals(device.optString("mpPhoneType"))) {
				return true;
			}
		}
		return false;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static WheelView wheel(int id) {
		return (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static boolean message(int id) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && RuntimeEnvironment.getApplication().getString(id).equals(shadowOf(dialog).getMessage().toString());
	}

	private static int localWorkouts() {
		// The database is opened for the count and closed in finally, even if the query fails.
		ADDatabaseAdapter db = new ADDatabaseAdapter(RuntimeEnvironment.getApplication());
		db.open();
		try (Cursor rows = db.getAllSportData()) {
			return rows.getCount();
		} finally {
			db.close();
		}
	}

	private static String profileData(String key) {
		// ProfileData is read in mode 0, and a missing key gives an empty string.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ProfileData", 0).getString(key, "");
	}
}
