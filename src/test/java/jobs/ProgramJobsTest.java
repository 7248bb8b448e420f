/*
 * Runs the training flows against a Console attached to a bonded Bluetooth device: connect opens
 * the Training tab, answers its device-list request with the console's address and waits for the
 * program button to enable. Each test taps through the selection, time-target and loading screens
 * with next and train, then checks the frames the app last sent to the console, decoded by values,
 * against program tables or the chosen target. Every screen built goes into sScreens so disconnect
 * can destroy it, stop the static Bluetooth service and clear ADSportData before the next test.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADDeviceListActivity;
import com.cynovia.irunningplus.ADHrTargetSettingActivity;
import com.cynovia.irunningplus.ADHrcTrainingActivity;
import com.cynovia.irunningplus.ADLoadingActivity;
import com.cynovia.irunningplus.ADProgramSelectionActivity;
import com.cynovia.irunningplus.ADProgramTrainingActivity;
import com.cynovia.irunningplus.ADTimeTargetSettingActivity;
import com.cynovia.irunningplus.ADTrainingActivity;
import com.cynovia.irunningplus.ADUserProgramEditActivity;
import com.cynovia.irunningplus.ADUserProgramSelectionActivity;
import com.cynovia.irunningplus.ADWorkoutSummaryActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.ProgramUtil;
import com.cynovia.irunningplus.views.ADProgramLoadSeekBar;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Console;

/** Program, user-program and heart-rate training from the Training tab's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {
	/**
	 * Static because the static helpers add to it; disconnect destroys every screen in it and
	 * empties it after each test.
	 */
	private static final List<ActivityController<? extends Activity>> sScreens = new ArrayList<>();
	private Console mConsole;
	private ADTrainingActivity mHome;

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	@Before
	public void connect() throws Exception {
		// frames come with the clock (until), so the training screens' endless animations end an idle
		ShadowChoreographer.setPaused(true);
		Host.device();
		mConsole = Host.console();
		mHome = (ADTrainingActivity) add(Robolectric.buildActivity(ADTrainingActivity.class).setup()).get();
		// ADTrainingActivity asks for a device on its own; the test answers that request with the
		// console's address, as the picker would.
		Intent list = shadowOf(mHome).getNextStartedActivity();
		assertEquals(ADDeviceListActivity.class.getName(), list.getComponent().getClassName());
		shadowOf(mHome).receiveResult(list, Activity.RESULT_OK,
				new Intent().putExtra(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS, Host.CONSOLE_ADDRESS));
		// The button enables only once the connection is up, which needs the looper clock to run,
		// hence until rather than a single check.
		assertTrue(until(() -> mHome.findViewById(R.id.home_program_btn).isEnabled(), 30000));
	}

	@After
	public void disconnect() throws Exception {
		// screens left open would go on refreshing (timers) into the next test
		for (ActivityController<? extends Activity> c : sScreens) {
			// Pause, stop, destroy in that order, as the lifecycle requires, so timers the screens
			// started are stopped.
			c.pause().stop().destroy();
		}
		sScreens.clear();
		// The service sits in a static field, so it outlives the activity and must be stopped and
		// nulled here or the next test would find it running.
		if (ADTrainingActivity.mBluetoothService != null) {
			ADTrainingActivity.mBluetoothService.getFunctionHandler().stopCheckSportData();
			ADTrainingActivity.mBluetoothService.stop();
			ADTrainingActivity.mBluetoothService = null;
		}
		mConsole.stop();
		// ADSportData keeps workout values in static fields; clearing both sets lets the next test
		// start from empty values.
		ADSportData.clear();
		ADSportData.clearForReconnect();
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void programTraining() throws Exception {
		mHome.findViewById(R.id.home_program_btn).performClick();
		Activity selection = next(mHome, ADProgramSelectionActivity.class);
		TextView title = selection.findViewById(R.id.program_profile_title_textview);
		assertEquals("p10", title.getText().toString());
		// a drag to the left brings a later program to the front, a tap on it chooses it
		View flow = selection.findViewById(R.id.Gallery01);
		// The drag starts at the gallery's centre and moves left by x/20 every 20 ms, ending at
		// half the centre x: with a width of 800, from 400 down to 200.
		float x = flow.getWidth() / 2f, y = flow.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			// Event 0 is the press, 1 to 9 are moves and 10 is the release, all with the same down
			// time t.
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x - i * x / 20, y, 0));
		}
		assertTrue(until(() -> !"p10".equals(title.getText().toString()), 5000));
		// Titles read pN, so the index is N - 1: p12 gives 11, and an index above 9 means the drag
		// moved past p10.
		int chosen = Integer.parseInt(title.getText().toString().substring(1)) - 1;
		assertTrue(chosen > 9);
		tap(flow, x, y);
		Activity training = train(next(selection, ADTimeTargetSettingActivity.class), ADProgramTrainingActivity.class);

		// its tables for a console of top speed 16 and top incline 12 (inclines x 0.8), 30 min in 20 slots of 1:30
		NSDictionary program = ProgramUtil.getProgramAtIndex(chosen, selection.getAssets());
		int[] speeds = levels(program, "speed"), inclines = levels(program, "incline");
		int[] sent = new int[20], scaled = new int[20];
		for (int i = 0; i < 20; i++) {
			// Speeds go out as ten times the table level and inclines as level × 0.8 rounded: a
			// level 7 incline is sent as round(5.6) = 6.
			sent[i] = speeds[i] * 10;
			scaled[i] = Math.round(inclines[i] * 0.8f);
		}
		// The twenty speeds, two base-100 digits each, are split across frames 0xa6 and 0xa7 in
		// that order; the scaled inclines fit in frame 0xa8 as single digits.
		assertArrayEquals(sent, concat(values(mConsole.lastFrame(0xa6), 2), values(mConsole.lastFrame(0xa7), 2)));
		assertArrayEquals(scaled, values(mConsole.lastFrame(0xa8), 1));
		// The slot times span frames 0xa9 and 0xaa, 40 single-digit values: each of the 20 slots
		// as 1 then 30, matching 1:30.
		int[] times = concat(values(mConsole.lastFrame(0xa9), 1), values(mConsole.lastFrame(0xaa), 1));
		for (int i = 0; i < 40; i++) {
			assertEquals(i % 2 == 0 ? 1 : 30, times[i]);
		}

		// The training screen's seek bars must show the same last slot: the raw speed level and
		// the scaled incline.
		assertEquals(speeds[19], ((ADProgramLoadSeekBar) training.findViewById(R.id.speed_seekbar)).getTarget()[19]);
		assertEquals(scaled[19], ((ADProgramLoadSeekBar) training.findViewById(R.id.incline_seekbar)).getTarget()[19]);
		// With the console reporting a pace the workout runs to its end; the next screen the
		// training screen starts must be the summary.
		mConsole.setPace(600);
		assertTrue(until(() -> shadowOf(training).peekNextStartedActivity() != null, 30000));
		next(training, ADWorkoutSummaryActivity.class);
	}

	@Test
	public void userProgramTraining() throws Exception {
		mHome.findViewById(R.id.home_userprogram_btn).performClick();
		Activity selection = next(mHome, ADUserProgramSelectionActivity.class);
		selection.findViewById(R.id.user_program_new_button).performClick();
		Activity edit = next(selection, ADUserProgramEditActivity.class);
		edit.findViewById(R.id.user_program_name_textview).performClick();
		((EditText) edit.findViewById(R.id.user_program_name_edittext)).setText("Hill");
		// incline level 10 in slot 3 and level 15 in slot 19 (a tap at the top), on the dots as drawn (slot i at w/21*i + w/42)
		View incline = edit.findViewById(R.id.incline_seekbar);
		int w = edit.findViewById(R.id.imageViewincline).getWidth(), h = edit.findViewById(R.id.imageViewincline).getHeight();
		// With w = 840 the x is 40 × 3 + 20 + 10 = 150, a quarter slot right of slot 3's dot; with
		// h = 320 the y is 320 - 220 - 10 = 90; y = 0 on the second tap is the bar's top.
		tap(incline, w / 21 * 3 + w / 42 + w / 84, h - h / 16 * 11 - h / 32);
		tap(incline, w / 21 * 19 + w / 42 + w / 84, 0);
		edit.findViewById(R.id.user_program_save_button).performClick();

		selection = next(edit, ADUserProgramSelectionActivity.class);
		ListView list = selection.findViewById(R.id.user_program_listview);
		assertEquals(1, list.getAdapter().getCount());
		// The saved program is read from the stored user-program profiles, and its image file must
		// have been written with some content.
		NSDictionary saved = (NSDictionary) ProgramUtil.getUserProgramProfiles().objectAtIndex(0);
		assertEquals("Hill", saved.objectForKey("name").toString());
		assertTrue(new File(PathUtil.getUserProgramImagePath(), saved.objectForKey("image").toString()).length() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity training = train(next(selection, ADTimeTargetSettingActivity.class), ADProgramTrainingActivity.class);

		int[] inclines = values(mConsole.lastFrame(0xa8), 1);
		// Slot 0 was never tapped and reads 1; level 10 × 0.8 = 8 and 15 × 0.8 = 12 are the scaled
		// inclines of slots 3 and 19.
		assertEquals(1, inclines[0]);
		assertEquals(8, inclines[3]);
		assertEquals(12, inclines[19]);
		assertEquals(training.getString(R.string.User_Program), ((TextView) training.findViewById(R.id.training_title)).getText().toString());
	}

	@Test
	public void heartRateTraining() throws Exception {
		mHome.findViewById(R.id.home_hrc_btn).performClick();
		Activity target = next(mHome, ADHrTargetSettingActivity.class);
		// a tap selects 55 %, a second one confirms it: 55 % of 220 - 20
		target.findViewById(R.id.hrc_55imageView).performClick();
		target.findViewById(R.id.hrc_55imageView).performClick();
		assertEquals(110, ADSportData.TargetHr);
		Activity hrc = train(next(target, ADTimeTargetSettingActivity.class), ADHrcTrainingActivity.class);
		assertEquals(2, values(mConsole.lastFrame(0xa3), 1)[0]);
		// The target goes out as two base-100 digits in values 5 and 6: 1 × 100 + 10 = 110.
		assertEquals(110, values(mConsole.lastFrame(0xa4), 1)[5] * 100 + values(mConsole.lastFrame(0xa4), 1)[6]);

		// the warm-up dialog (the warning may be up too: no pulse while the console waited for its start key)
		assertTrue(until(() -> shown(false) == 1, 30000));
		// no pulse: the warning, then after ~30 s the forced stop ends the workout
		mConsole.setPulseContact(false);
		assertTrue(until(() -> shown(true) == 1, 30000));
		// until moves the looper clock 100 ms per pass, so the roughly 30 s forced stop fits well
		// inside the 60 s allowed; the workout's end shows as the next started screen.
		assertTrue(until(() -> shadowOf(hrc).peekNextStartedActivity() != null, 60000));
		// stopped in the warm-up: the summary counts its 2 minutes
		assertEquals(2, ADSportData.TargetTime);
		next(hrc, ADWorkoutSummaryActivity.class);
	}

	/** Done on the time target (30 min), loading, the console's start key, and the countdown to the training screen. */
	private Activity train(Activity time, Class<? extends Activity> screen) throws Exception {
		time.findViewById(R.id.time_target_done_button).performClick();
		Activity loading = next(time, ADLoadingActivity.class);
		TextView percent = loading.findViewById(R.id.loading_percentage);
		assertTrue(until(() -> "100%".equals(percent.getText().toString()), 30000));
		// The start key lets the loading screen go on to its countdown, whose end hides the web
		// view.
		mConsole.pressStart();
		assertTrue(until(() -> loading.findViewById(R.id.webView1).getVisibility() == View.GONE, 30000));
		// the console answers once the training screen is up (as on a device, whose screen comes
		// up faster than the next poll), so that screen sees the console start
		synchronized (mConsole) {
			assertTrue(until(() -> shadowOf(loading).peekNextStartedActivity() != null, 30000));
			return next(loading, screen);
		}
	}

	private static Activity next(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity also removes the intent, so each call consumes one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// laid out before onResume, as a device's first frame comes before the training screens' first refresh
		ActivityController<? extends Activity> c = Robolectric.buildActivity(expected, intent).create().start().postCreate(null).visible();
		// 100 ms of looper time lets the first layout and draw run before onResume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return add(c.resume()).get();
	}

	/** Dialogs shown so far: zero-pulse warnings (they have textView1), or the others. */
	private static int shown(boolean warnings) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Each shown dialog counts toward one side: those with textView1 are the warnings.
			n += (d.findViewById(R.id.textView1) != null) == warnings ? 1 : 0;
		}
		return n;
	}

	private static ActivityController<? extends Activity> add(ActivityController<? extends Activity> c) {
		sScreens.add(c);
		return c;
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A frame's payload (between client/meter and checksum), `digits` base-100 digits a value, each +1. */
	private static int[] values(byte[] frame, int digits) {
		// A frame of length L holds (L - 5) / digits values starting at byte 4: 25 bytes at two
		// digits give ten values.
		int[] v = new int[(frame.length - 5) / digits];
		for (int i = 0; i < v.length; i++) {
			for (int d = 0; d < digits; d++) {
				// Bytes are read unsigned and each is one above its digit: bytes 2 and 11 give (2
				// - 1) × 100 + (11 - 1) = 110.
				v[i] = v[i] * 100 + (frame[4 + i * digits + d] & 0xff) - 1;
			}
		}
		return v;
	}

	private static int[] concat(int[] a, int[] b) {
		int[] c = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static int[] levels(NSDictionary profile, String key) {
		// Reads one plist array of numbers from a program profile, one level per slot, as the
		// speed and incline tables are stored.
		NSArray a = (NSArray) profile.objectForKey(key);
		int[] v = new int[a.count()];
		for (int i = 0; i < v.length; i++) {
			v[i] = ((com.dd.plist.NSNumber) a.objectAtIndex(i)).intValue();
		}
		return v;
	}

	/** Like Host.waitFor, with the main looper's clock moving on (countdowns, animations). */
	private static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		return Host.waitFor(() -> {
			// Each pass first moves the paused looper's clock 100 ms, so timers and countdowns
			// advance with the passes: a 30 s countdown needs about 300 of them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		}, millis);
	}
}
