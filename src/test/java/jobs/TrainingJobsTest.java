package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADDeviceListActivity;
import com.cynovia.irunningplus.ADLoadingActivity;
import com.cynovia.irunningplus.ADProgramTrainingActivity;
import com.cynovia.irunningplus.ADWorkoutSummaryActivity;
import com.cynovia.irunningplus.ADTrainingActivity;
import com.cynovia.irunningplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Console;

@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest {
	private Console console;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	@Before
	public void setUp() {
		// Frames (layout, animations) only as the clock moves on: the running man's two sweeps
		// restart each other for ever, which an unpaused choreographer runs within one idle.
		ShadowChoreographer.setPaused(true);
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	/**
	 * Host.waitFor with the main looper's clock moving on in step with real time, so that frames
	 * (layout, animations) and delayed posts run as on a device.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		ShadowChoreographer.setPaused(false);
		if (ADTrainingActivity.mBluetoothService != null) {
			ADTrainingActivity.mBluetoothService.getFunctionHandler().stopCheckSportData();
			ADTrainingActivity.mBluetoothService.stop();
			ADTrainingActivity.mBluetoothService = null;
		}
		if (console != null) {
			console.stop();
		}
		ADSportData.clearForReconnect();
	}

	/** The Training tab with a console picked from the device list; waits for the handshake. */
	private ADTrainingActivity connect() throws Exception {
		Host.device();
		console = Host.console();
		console.setClientId(1);
		ADTrainingActivity training = show(Robolectric.buildActivity(ADTrainingActivity.class));
		ShadowActivity.IntentForResult pick = shadowOf(training).getNextStartedActivityForResult();
		ADDeviceListActivity list = show(Robolectric.buildActivity(ADDeviceListActivity.class, pick.intent));
		ListView devices = list.findViewById(R.id.device_list);
		shadowOf(devices).performItemClick(0);
		shadowOf(training).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		await(() -> training.findViewById(R.id.home_bt_online).getVisibility() == View.VISIBLE);
		return training;
	}

	/** The screen the last one started, created and shown. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return show(Robolectric.buildActivity(type, intent));
	}

	private <T extends Activity> T show(ActivityController<T> screen) {
		screens.add(screen);
		return screen.setup().get();
	}

	private static String text(Activity screen, int block, int id) {
		return ((TextView) screen.findViewById(block).findViewById(id)).getText().toString();
	}

	/** Seconds of a shown "mm:ss", -1 before the first reading. */
	private static int seconds(String time) {
		return time.matches("\\d\\d:\\d\\d") ? Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3)) : -1;
	}

	/** Loading until the console waits for START, then START and the 3-2-1 countdown: the training screen. */
	private <T extends Activity> T loadAndStart(Activity from, Class<T> training) throws Exception {
		ADLoadingActivity loading = next(from, ADLoadingActivity.class);
		TextView percentage = loading.findViewById(R.id.loading_percentage);
		await(() -> loading.findViewById(R.id.webView1).getVisibility() == View.VISIBLE);
		assertEquals("100%", percentage.getText().toString());
		console.pressStart();
		await(loading::isFinishing);
		return next(loading, training);
	}

	@Test
	public void t1ClassicConnect() throws Exception {
		ADTrainingActivity training = connect();
		assertEquals(View.GONE, training.findViewById(R.id.home_bt_scanning).getVisibility());
		assertTrue(training.findViewById(R.id.home_quickstart_btn).isEnabled());
		assertTrue(training.findViewById(R.id.home_hrc_btn).isEnabled());
		ImageView logo = training.findViewById(R.id.logo_imageview);
		assertEquals(R.drawable.logo_client01, shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromResId());
	}

	@Test
	public void t4QuickStart() throws Exception {
		ADTrainingActivity training = connect();
		console.setPace(30);
		training.findViewById(R.id.home_quickstart_btn).performClick();
		ADProgramTrainingActivity screen = loadAndStart(training, ADProgramTrainingActivity.class);
		await(() -> seconds(text(screen, R.id.processing_time, R.id.typenumber)) >= 30);
		assertEquals("Quick Start", ((TextView) screen.findViewById(R.id.training_title)).getText().toString());
		console.pressStop();
		await(screen::isFinishing);
		ADWorkoutSummaryActivity summary = next(screen, ADWorkoutSummaryActivity.class);
		assertTrue(seconds(((TextView) summary.findViewById(R.id.summary_time)).getText().toString()) >= 30);
	}
}
