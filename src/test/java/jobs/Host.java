/*
 * Sets up the Android side the app meets under Robolectric: the network servers the app talks to,
 * granted permissions with Bluetooth switched on, a bindable LeService, and a bonded console
 * device whose RFCOMM socket streams are wired to a Console. Tests call servers once per class
 * before anything else, then device, then console, and poll for results with waitFor, which keeps
 * draining the main looper while other threads do their work.
 */
package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.os.Looper;

import com.issc.impl.LeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.BaiduMapServers;
import standin.Console;
import standin.GoogleMapsServer;
import standin.Platform;
import standin.RunKeeperServer;
import standin.Servers;
import standin.VendorCloud;

/** What the host (Android) gives the app in tests and in the start: servers, a console, permissions. */
public final class Host {
	/**
	 * The address the device list must report back for the console; console() registers the bonded
	 * device under it, so tests that pass it as the chosen device reach that same device.
	 */
	public static final String CONSOLE_ADDRESS = "00:11:22:33:44:55";

	private Host() {
	}

	/** Every stand-in server, once per JVM; the app's server setting points at it. Call before the app's classes load. */
	public static synchronized void servers() {
		Servers.start();
		VendorCloud.start();
		RunKeeperServer.start();
		Platform.start();
		GoogleMapsServer.start();
		BaiduMapServers.start();
	}

	/** Permissions a user grants, Bluetooth on, and LeService bindable (Robolectric binds null by default). */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LeService.class),
				Robolectric.setupService(LeService.class).onBind(null));
		return app;
	}

	/** A paired console that the device list shows, with the console stand-in on its RFCOMM socket. */
	public static Console console() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(CONSOLE_ADDRESS);
		shadowOf(device).setName("Treadmill");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// The Console reads what the app writes through the socket's output sink and answers
		// through its input feeder, so start must run before the app connects.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		Console console = new Console(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		console.start();
		return console;
	}

	/** Runs the main looper until condition holds (background threads and timers go on meanwhile). */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling before each check runs whatever was posted to the main looper since the last
			// pass, and means the condition is read at least once even when millis is zero.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The deadline is tested only after a failed check, so a condition that turns true on
			// the last pass still returns true.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
