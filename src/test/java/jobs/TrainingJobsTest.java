/*
 * Drives the app's training screens end to end under Robolectric against a Console at the other
 * end of the link: the device pick and handshake, loading, the workout, the summary, storage and
 * cloud push, alarms, reconnecting, leaving the app and route seeding. Most tests begin with
 * connect(), which builds the Training tab, feeds it the device list's result and polls until the
 * online widgets show; later steps move from screen to screen through next() and loadAndStart().
 * Every controller made by show(), again() or loadAndStart() is kept in screens so tearDown can
 * destroy it. tearDown also stops the static Bluetooth link and the console and resets static
 * sport flags that would otherwise carry into the next test. All waiting goes through await(),
 * which moves the paused main looper on in 20 ms steps alongside real time so both background
 * threads and UI frames make progress.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADDeviceListActivity;
import com.cynovia.irunningplus.ADLoadingActivity;
import com.cynovia.irunningplus.ADMainActivity;
import com.cynovia.irunningplus.ADManualTargetSettingActivity;
import com.cynovia.irunningplus.ADProgramTrainingActivity;
import com.cynovia.irunningplus.ADWorkoutSummaryActivity;
import com.cynovia.irunningplus.ADTrainingActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.adapi.Preference;
import com.cynovia.irunningplus.adapi.PushWorkoutToIConsole;
import com.cynovia.irunningplus.adapi.Session;
import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.RouteBrief;
import ui.ADDatabaseAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.Console;
import standin.VendorCloud;

@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest {
	/**
	 * The Console of the current test; it stays null in tests that never make one, so tearDown
	 * checks it before stopping it.
	 */
	private Console console;
	/**
	 * Controllers in creation order; tearDown pauses, stops and destroys each.
	 * dropSeenAfterTheTabIsMadeAgain relies on index 0 being the Training tab that connect() shows
	 * first.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@BeforeClass
	public static void servers() {
		// Runs once for the whole class, before any test.
		Host.servers();
	}

	@Before
	public void setUp() throws Exception {
		// The shared session and pusher keep the context of the test that made them.
		for (Field shared : new Field[] { Session.class.getDeclaredField("SHARED_SESSION_INSTANCE"),
				PushWorkoutToIConsole.class.getDeclaredField("SHARED_INSTANCE") }) {
			// The fields are private statics, so reflection must open them first.
			shared.setAccessible(true);
			// A null target object is accepted only because the fields are static; this drops the
			// previous test's instances.
			shared.set(null, null);
		}
		// Frames (layout, animations) only as the clock moves on: the running man's two sweeps
		// restart each other for ever, which an unpaused choreographer runs within one idle.
		ShadowChoreographer.setPaused(true);
		// route favourites are kept in a static list once read
		PathUtil.getRouteBriefs().clear();
	}

	/**
	 * Host.waitFor with the main looper's clock moving on in step with real time, so that frames
	 * (layout, animations) and delayed posts run as on a device.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// A 30 second wall-clock deadline; the assertion below fails the test instead of letting a
		// condition that never comes true hang it.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			// With the choreographer paused, frames and delayed posts run only when the clock
			// moves, so each pass advances 20 ms and runs whatever became due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Real sleep gives background threads (socket readers, AsyncTask work) time to produce
			// the state being polled.
			Thread.sleep(20);
		}
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> screen : screens) {
			// Every kept controller goes through the end of its lifecycle so its receivers and
			// handlers do not outlive the test.
			screen.pause().stop().destroy();
		}
		// Undoes the pause set in setUp.
		ShadowChoreographer.setPaused(false);
		// mBluetoothService is static and outlives the activities, so the link is stopped and
		// cleared here; otherwise the next test's connect would meet the old link.
		if (ADTrainingActivity.mBluetoothService != null) {
			ADTrainingActivity.mBluetoothService.getFunctionHandler().stopCheckSportData();
			ADTrainingActivity.mBluetoothService.stop();
			ADTrainingActivity.mBluetoothService = null;
		}
		if (console != null) {
			console.stop();
		}
		// Static sport state and the BLE flag that bleConnect sets are reset for the next test.
		ADSportData.clearForReconnect();
		ADFunction.openBLEflag = false;
	}

	/** The Training tab with a console picked from the device list; waits for the handshake. */
	private ADTrainingActivity connect() throws Exception {
		Host.device();
		console = Host.console();
		// Client id 1 is what classicConnect checks against the logo_client01 drawable.
		console.setClientId(1);
		ADTrainingActivity training = show(Robolectric.buildActivity(ADTrainingActivity.class));
		pickConsole(training);
		// Returns only once the handshake has switched the tab to its online state.
		await(() -> online(training));
		return training;
	}

	/** The device list the Training tab opened: the user picks the one console. */
	private void pickConsole(ADTrainingActivity training) {
		// The Training tab started the device list for a result; that request's intent builds the
		// list.
		ShadowActivity.IntentForResult pick = shadowOf(training).getNextStartedActivityForResult();
		ADDeviceListActivity list = show(Robolectric.buildActivity(ADDeviceListActivity.class, pick.intent));
		// Item 0 is the only console in the list.
		shadowOf((ListView) list.findViewById(R.id.device_list)).performItemClick(0);
		// Hands the list's result code and intent back to the tab as if the list had finished.
		shadowOf(training).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Spinner off, training buttons on. */
	private static boolean online(ADTrainingActivity training) {
		// All three must hold: online sign shown, scanning spinner gone and quick start enabled.
		return training.findViewById(R.id.home_bt_online).getVisibility() == View.VISIBLE
				&& training.findViewById(R.id.home_bt_scanning).getVisibility() == View.GONE
				&& training.findViewById(R.id.home_quickstart_btn).isEnabled();
	}

	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when there is no dialog or it has been dismissed, so polls comparing against
		// a fixed string stay false instead of throwing.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** The screen the last one started, created and shown. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so a second call yields the activity started
		// after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return show(Robolectric.buildActivity(type, intent));
	}

	private <T extends Activity> T show(ActivityController<T> screen) {
		screens.add(screen);
		// setup() runs create, start, postCreate, resume and visible.
		return screen.setup().get();
	}

	/** The screen made again from its saved state, as after a turn of the device. */
	private <T extends Activity> T again(ActivityController<T> screen, Class<T> type) {
		Bundle state = new Bundle();
		// The old controller is destroyed here, so it leaves the list to keep tearDown from
		// destroying it twice.
		screens.remove(screen);
		// State is saved between stop and destroy, in the order the system uses when it remakes a
		// screen.
		Intent intent = screen.pause().stop().saveInstanceState(state).destroy().get().getIntent();
		ActivityController<T> made = Robolectric.buildActivity(type, intent);
		screens.add(made);
		// The new instance gets the same intent and is restored from the saved bundle.
		return made.setup(state).get();
	}

	private static String text(Activity screen, int block, int id) {
		return ((TextView) screen.findViewById(block).findViewById(id)).getText().toString();
	}

	/** Seconds of a shown "mm:ss", -1 before the first reading. */
	private static int seconds(String time) {
		// Only exactly two digits on each side match: "01:30" gives 1 * 60 + 30 = 90, while
		// "--:--" or "100:00" gives -1.
		return time.matches("\\d\\d:\\d\\d") ? Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3)) : -1;
	}

	/** Loading until the console waits for START, then START and the 3-2-1 countdown: the training screen. */
	private <T extends Activity> T loadAndStart(Activity from, Class<T> training) throws Exception {
		// Built by hand rather than through show() so the listener can be attached after create
		// and before the rest of the lifecycle runs.
		ActivityController<ADLoadingActivity> controller = Robolectric.buildActivity(ADLoadingActivity.class,
				shadowOf(from).getNextStartedActivity());
		screens.add(controller);
		ADLoadingActivity loading = controller.create().get();
		List<String> shown = new ArrayList<>();
		((TextView) loading.findViewById(R.id.loading_percentage)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Records every percentage text the screen shows, in order.
				shown.add(s.toString());
			}
		});
		// The remaining lifecycle steps that show() would have run in one call.
		controller.start().postCreate(null).resume().visible();
		await(() -> loading.findViewById(R.id.webView1).getVisibility() == View.VISIBLE);
		// a tick for the mode and one for the target, then the console waits for START
		assertTrue(shown.containsAll(Arrays.asList("33%", "66%")));
		// The final value shown must be 100%.
		assertEquals("100%", shown.get(shown.size() - 1));
		console.pressStart();
		// The loading screen finishes only after START and the countdown.
		await(loading::isFinishing);
		return next(loading, training);
	}

	@Test
	public void classicConnect() throws Exception {
		ADTrainingActivity training = connect();
		assertTrue(training.findViewById(R.id.home_hrc_btn).isEnabled());
		ImageView logo = training.findViewById(R.id.logo_imageview);
		// getCreatedFromResId tells which drawable resource the logo bitmap came from.
		assertEquals(R.drawable.logo_client01, shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromResId());
	}

	@Test
	public void quickStart() throws Exception {
		ADTrainingActivity training = connect();
		console.setPace(30);
		training.findViewById(R.id.home_quickstart_btn).performClick();
		ADProgramTrainingActivity screen = loadAndStart(training, ADProgramTrainingActivity.class);
		// a headset going off is not the console: the workout goes on
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB")));
		// Waits until the shown time reaches 30 s, for example "00:30".
		await(() -> seconds(text(screen, R.id.processing_time, R.id.typenumber)) >= 30);
		assertEquals("Quick Start", ((TextView) screen.findViewById(R.id.training_title)).getText().toString());
		console.pressStop();
		await(screen::isFinishing);
		ADWorkoutSummaryActivity summary = next(screen, ADWorkoutSummaryActivity.class);
		// STOP came after at least 30 s had been shown, so the summary must be at least as long.
		assertTrue(seconds(((TextView) summary.findViewById(R.id.summary_time)).getText().toString()) >= 30);
	}

	/** A quarter turn clockwise on a dial, from 12 to 3 o'clock. */
	private static void turn(Activity screen, int dial) {
		// The dial must already be laid out, or the sizes below are zero.
		View rotater = screen.findViewById(dial).findViewById(R.id.rotater);
		float w = rotater.getWidth(), h = rotater.getHeight();
		long t = SystemClock.uptimeMillis();
		// Down at the top centre (w / 2, 0), moved to the right middle (w, h / 2), then lifted: a
		// quarter turn from 12 to 3 o'clock. All three events share one timestamp.
		rotater.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, 0, 0));
		rotater.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w, h / 2, 0));
		rotater.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, h / 2, 0));
	}

	@Test
	public void manualTarget() throws Exception {
		ADTrainingActivity training = connect();
		console.setPace(30);
		training.findViewById(R.id.home_manual_btn).performClick();
		ADManualTargetSettingActivity dials = next(training, ADManualTargetSettingActivity.class);
		// Layout runs only as await() moves the clock, so this waits for a non-zero width before
		// touching the dials.
		await(() -> dials.findViewById(R.id.control_time).getWidth() > 0);
		turn(dials, R.id.control_time);
		turn(dials, R.id.control_distance);
		assertEquals("7", text(dials, R.id.control_time, R.id.numbercanvas));
		assertEquals("3", text(dials, R.id.control_distance, R.id.numbercanvas));
		dials.findViewById(R.id.done_button).performClick();
		ADProgramTrainingActivity screen = loadAndStart(dials, ADProgramTrainingActivity.class);
		// the console got 7 min and 3.00 km (each wire digit +1)
		byte[] target = console.lastFrame(0xa4);
		// Index 4 carries the time and index 5 the distance: 7 goes out as 8 and 3 as 4.
		assertEquals(8, target[4]);
		assertEquals(4, target[5]);
		SeekBar time = screen.findViewById(R.id.processing_time).findViewById(R.id.seekbar);
		SeekBar distance = screen.findViewById(R.id.processing_distance).findViewById(R.id.seekbar);
		// Progress on both bars shows the readings are reaching the training screen.
		await(() -> seconds(text(screen, R.id.processing_time, R.id.typenumber)) > 0 && time.getProgress() > 3 && distance.getProgress() > 3);
		assertEquals("Manual", ((TextView) screen.findViewById(R.id.training_title)).getText().toString());
		// the console ends the workout at the target time
		await(screen::isFinishing);
		ADWorkoutSummaryActivity summary = next(screen, ADWorkoutSummaryActivity.class);
		int shown = seconds(((TextView) summary.findViewById(R.id.summary_time)).getText().toString());
		// The summary must fall between 6:01 and 7:00, that is 361 to 420 seconds.
		assertTrue(shown > 6 * 60 && shown <= 7 * 60);
	}

	/** The newest row of the records table; null while the summary or the upload holds the database. */
	private static ContentValues lastRecord() {
		try {
			// Each call opens its own adapter; an IllegalStateException while another user holds
			// the database turns into null below.
			Cursor cursor = new ADDatabaseAdapter(RuntimeEnvironment.getApplication()).open().getLastRecord();
			ContentValues row = new ContentValues();
			if (cursor.moveToFirst()) {
				DatabaseUtils.cursorRowToContentValues(cursor, row);
			}
			cursor.close();
			// An empty table also yields null, so polls keep going until a row exists.
			return row.size() > 0 ? row : null;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	@Test
	public void summaryStoredAndPushed() throws Exception {
		String email = "summary@training.example";
		Preference account = new Preference(Host.device());
		// The cloud account and the app's stored user id, login key and email are made to match.
		account.setUserId(VendorCloud.addAccount(email, "secret"));
		VendorCloud.account(email).put("loginKey", "key6");
		account.setLoginKey("key6");
		account.setEmali(email);
		// An empty table makes the last record this test's workout.
		new ADDatabaseAdapter(RuntimeEnvironment.getApplication()).open().dropAllDatas();
		ADTrainingActivity training = connect();
		console.setPace(30);
		training.findViewById(R.id.home_quickstart_btn).performClick();
		ADProgramTrainingActivity screen = loadAndStart(training, ADProgramTrainingActivity.class);
		// Waits for at least one minute of shown time, for example "01:00".
		await(() -> seconds(text(screen, R.id.processing_time, R.id.typenumber)) >= 60);
		console.pressStop();
		await(screen::isFinishing);
		ADWorkoutSummaryActivity summary = next(screen, ADWorkoutSummaryActivity.class);
		String time = ((TextView) summary.findViewById(R.id.summary_time)).getText().toString();
		String distance = ((TextView) summary.findViewById(R.id.summary_distance)).getText().toString();
		String calories = ((TextView) summary.findViewById(R.id.summary_calories)).getText().toString();
		String speed = ((TextView) summary.findViewById(R.id.summary_avg_speed)).getText().toString();
		int duration = seconds(time);
		// "1.23 KM" becomes 1.23.
		float km = Float.parseFloat(distance.replace(" KM", ""));
		assertTrue(duration >= 60 && km > 0 && Integer.parseInt(calories) > 0);
		// the shown distance is rounded to 10 m
		assertEquals(km * 3600 / duration, Float.parseFloat(speed.replace(" KM/H", "")), 0.3);

		await(() -> VendorCloud.account(email).optJSONArray("workouts").length() == 1);
		JSONObject pushed = VendorCloud.account(email).getJSONArray("workouts").getJSONObject(0);
		// The cloud stores the duration as a string, so the shown seconds are compared in that
		// form.
		assertEquals(String.valueOf(duration), pushed.getString("durationSecond"));
		assertEquals(calories, pushed.getString("calories"));
		// the stored row, marked uploaded once the cloud took it
		ContentValues[] row = new ContentValues[1];
		// The one-element array lets the lambda hand the row out; the wait ends only once that row
		// is marked uploaded.
		await(() -> (row[0] = lastRecord()) != null && Integer.valueOf(1).equals(row[0].getAsInteger("uploaded")));
		// The row keeps minutes and seconds apart: 75 s is stored as 1 and 15.
		assertEquals(duration, row[0].getAsInteger("time_minute") * 60 + row[0].getAsInteger("time_second"));
		assertEquals(km, row[0].getAsFloat("distance"), 0.001);
	}

	/** Rows in the records table; -1 while the upload holds the database. */
	private static int records() {
		try {
			// Opening fails with IllegalStateException while the upload holds the database, which
			// gives -1 below.
			Cursor cursor = new ADDatabaseAdapter(RuntimeEnvironment.getApplication()).open().getAllSportData();
			int n = cursor.getCount();
			cursor.close();
			return n;
		} catch (IllegalStateException e) {
			return -1;
		}
	}

	@Test
	public void summaryMadeAgainStoresOnce() throws Exception {
		Host.device();
		new ADDatabaseAdapter(RuntimeEnvironment.getApplication()).open().dropAllDatas();
		// Built with no intent extras.
		ActivityController<ADWorkoutSummaryActivity> summary = Robolectric.buildActivity(ADWorkoutSummaryActivity.class);
		screens.add(summary);
		summary.setup();
		// The summary is created a second time from its saved state; exactly one row must be
		// stored after both creations.
		again(summary, ADWorkoutSummaryActivity.class);
		int[] n = new int[1];
		// Retries until the database can be read.
		await(() -> (n[0] = records()) >= 0);
		assertEquals(1, n[0]);
	}

	@Test
	public void bleConnect() throws Exception {
		Host.device();
		// The main screen is shown before the Training tab.
		show(Robolectric.buildActivity(ADMainActivity.class));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(Host.CONSOLE_ADDRESS);
		shadowOf(device).setName("Treadmill BLE");
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		// One bonded device at the console address, marked as LE, so picking it takes the BLE
		// path.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		ADTrainingActivity training = show(Robolectric.buildActivity(ADTrainingActivity.class));
		pickConsole(training);
		assertTrue(ADFunction.openBLEflag);
		// Waits for the app to open a GATT connection to the device.
		await(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		// the console's serial service: the app writes one characteristic, the console notifies the other
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// Fresh random UUIDs; the service carries one writable and one notifying characteristic.
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		service.addCharacteristic(rx);
		service.addCharacteristic(tx);
		shadowOf(gatt).addDiscoverableService(service);
		// The app's own callback is kept and wrapped so writes can be intercepted.
		BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
		PipedOutputStream written = new PipedOutputStream();
		// A 1024-byte pipe; writes block once it is full until the Console reads.
		PipedInputStream fromApp = new PipedInputStream(written, 1024);
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				try {
					// Each value the app writes becomes bytes the Console reads from the pipe.
					written.write(c.getValue());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		console = new Console(fromApp, new OutputStream() {
			@Override
			public void write(int b) {
				// A single byte goes through the array write, so it too becomes one notification.
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				tx.setValue(Arrays.copyOfRange(b, off, off + len));
				// Each Console write is delivered as a change on tx straight to the app's
				// callback.
				app.onCharacteristicChanged(gatt, tx);
			}
		});
		console.start();
		// Reports the connection, which lets the app go on to discover the service above.
		shadowOf(gatt).notifyConnection(Host.CONSOLE_ADDRESS);
		// Needs both the frame from the Console and the online widgets.
		await(() -> console.lastFrame(0xe0) != null && online(training));
		assertEquals(3, ADTrainingActivity.mBluetoothService.getState());
	}

	@Test
	public void notSupported() throws Exception {
		Host.device();
		console = Host.console();
		// The Console is told to report an unsupported machine.
		console.setSupported(false);
		ADTrainingActivity training = show(Robolectric.buildActivity(ADTrainingActivity.class));
		pickConsole(training);
		await(() -> "Your machine isn't supported.".equals(latestDialogMessage()));
		// The tab must not show the online state after the refusal.
		assertFalse(online(training));
	}

	@Test
	public void alarms() throws Exception {
		ADTrainingActivity training = connect();
		// an error code on the Training tab
		console.raiseError(3);
		await(() -> "Error 3: check the console.".equals(latestDialogMessage()));
		// Clicking the positive button closes the error dialog before the workout begins.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the safety key pulled during a workout: its warning, then the workout ends
		training.findViewById(R.id.home_quickstart_btn).performClick();
		ADProgramTrainingActivity screen = loadAndStart(training, ADProgramTrainingActivity.class);
		// Waits for the sport-data status pair the test needs before the key is pulled.
		await(() -> ADSportData.Status == 2 && ADSportData.StatusAction == 3);
		console.pullSafetyKey();
		// The warning is recognised by its layout, the one with imageViewincline.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.imageViewincline) != null);
		Dialog warning = ShadowDialog.getLatestDialog();
		await(screen::isFinishing);
		// The warning must be closed once the workout screen finishes.
		assertFalse(warning.isShowing());
		next(screen, ADWorkoutSummaryActivity.class);
	}

	@Test
	public void reconnectAndLeave() throws Exception {
		ADTrainingActivity training = connect();
		// Kept so the link made after reconnecting can be told apart from it.
		ADBluetoothService first = ADTrainingActivity.mBluetoothService;
		// the console goes off: the link is lost and the system reports the ACL drop
		console.stop();
		// Waits for the link to report state 1 after the console stops.
		await(() -> first.getState() == 1);
		Intent drop = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		drop.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Host.CONSOLE_ADDRESS));
		training.sendBroadcast(drop);
		await(() -> training.findViewById(R.id.home_bt_scanning).getVisibility() == View.VISIBLE);
		assertFalse(training.findViewById(R.id.home_quickstart_btn).isEnabled());
		// on again: the user taps the Bluetooth sign and picks the console
		ShadowBluetoothDevice.reset();
		console = Host.console();
		training.findViewById(R.id.home_bt_break).performClick();
		pickConsole(training);
		// a handshake of its own on the new link (the old link's last frames may still come first)
		await(() -> console.lastFrame(0xe0) != null && online(training));
		// The reconnect must make a new service object.
		assertNotSame(first, ADTrainingActivity.mBluetoothService);

		// Back twice leaves the app: the link is closed and the process ends
		ADBluetoothService link = ADTrainingActivity.mBluetoothService;
		SecurityManager system = System.getSecurityManager();
		// Every permission is allowed except exit, which throws with its status, so System.exit
		// can be seen without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			training.onBackPressed();
			// The first Back leaves the tab open.
			assertFalse(training.isFinishing());
			training.onBackPressed();
			// Reached only if the second Back returns without exiting.
			fail("the app goes on");
		} catch (SecurityException e) {
			// The process must end with status 1.
			assertEquals("exit 1", e.getMessage());
		} finally {
			// The previous security manager is restored even when an assertion fails.
			System.setSecurityManager(system);
		}
		// After the exit attempt the tab is finishing, the static link is cleared and the old link
		// is in state 0.
		assertTrue(training.isFinishing());
		assertNull(ADTrainingActivity.mBluetoothService);
		assertEquals(0, link.getState());
	}

	@Test
	public void dropSeenAfterTheTabIsMadeAgain() throws Exception {
		connect();
		// the Training tab made again, then the console goes off
		@SuppressWarnings("unchecked")
		ADTrainingActivity training = again((ActivityController<ADTrainingActivity>) screens.get(0), ADTrainingActivity.class);
		console.stop();
		await(() -> ADTrainingActivity.mBluetoothService.getState() == 1);
		// This broadcast carries no device extra.
		training.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		await(() -> !training.findViewById(R.id.home_quickstart_btn).isEnabled());
	}

	@Test
	public void preloadRoutesOverACutFile() throws Exception {
		Host.device();
		PathUtil.StaticRouteBriefs.clear(); // the list outlives a test in this JVM
		// the route briefs file cut short by an interrupted save
		OutputStream cut = RuntimeEnvironment.getApplication().openFileOutput(PathUtil.ROUTE_BRIEFS_FILENAME, 0);
		// The JSON is cut off inside a string.
		cut.write("[{\"uuid\":\"r1\",\"routeName\":\"Ri".getBytes("UTF-8"));
		cut.close();
		show(Robolectric.buildActivity(ADTrainingActivity.class));
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The wait ends once every task handed to the AsyncTask pool has completed.
		await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		// Two briefs are expected even though the saved file is broken.
		assertEquals(2, PathUtil.getRouteBriefs().size());
	}

	@Test
	public void preloadRoutes() throws Exception {
		Host.device();
		PathUtil.StaticRouteBriefs.clear(); // the list outlives a test in this JVM
		show(Robolectric.buildActivity(ADTrainingActivity.class));
		// the seeding task has ended once the background pool has run all it was given
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		// Two briefs are held in the static list after seeding.
		assertEquals(2, PathUtil.getRouteBriefs().size());
		// stored: read again from the file
		List<RouteBrief> stored = PathUtil.loadRouteBriefs();
		assertEquals("River Path", stored.get(0).getRouteName());
		assertEquals("Hill Climb", stored.get(1).getRouteName());
	}
}
