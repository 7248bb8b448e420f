/*
 * Drives ADBluetoothService over a Robolectric-shadowed RFCOMM socket: bytes written to the feeder
 * arrive as console frames, and what the app writes is read back from the sink as hex. setUp
 * connects, waits for state 3 and answers the connect check, so every test starts with the AB
 * handshake in flight. Tests feed frames with receive(), poll with await(), and count frames sent
 * and intents broadcast; ADSportData's statics are process-wide, so tearDown resets them.
 */
package com.cynovia.cyapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The console protocol as the link and ADFunction keep it: framing, reply matching, status changes, error codes. */
@RunWith(RobolectricTestRunner.class)
public class ADFunctionRulesTest {
	private Application app;
	private ADBluetoothService link;
	private OutputStream console;
	private InputStream written;
	/**
	 * Keeps everything drained from the sink, so count() sees the whole history of the test and
	 * not only the latest writes.
	 */
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		console = shadowOf(socket).getInputStreamFeeder();
		written = shadowOf(socket).getOutputStreamSink();
		link = new ADBluetoothService();
		link.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter(), null);
		link.connect(device, app);
		await(() -> link.getState() == 3);
		// the console answers the connect check: the link is open, the handshake queued
		receive(0xb0);
		await(() -> count("F0AB") >= 1);
	}

	@After
	public void tearDown() {
		link.getFunctionHandler().stopCheckSportData();
		link.stop();
		ShadowBluetoothDevice.reset();
		// ADSportData holds its values in static fields that outlive a test, so they are put back
		// to zero here.
		ADSportData.Status = ADSportData.StatusAction = ADSportData.StatusRest = 0;
		ADSportData.clearForReconnect();
	}

	/**
	 * Polls every 10 ms and fails the test once 10 s pass without the condition turning true.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** How often the app wrote frames that start so (hex). */
	private int count(String start) {
		String hex = sent();
		int n = 0;
		for (int i = hex.indexOf(start); i >= 0; i = hex.indexOf(start, i + 1)) {
			// Only a match at an even offset starts a byte; in 0F0AB1 the text F0AB starts at
			// offset 1 and is no frame.
			n += i % 2 == 0 ? 1 : 0;
		}
		return n;
	}

	/** Everything the app wrote so far, in hex. */
	private String sent() {
		try {
			while (written.available() > 0) {
				sent.write(written.read());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return ADFunction.BytesToHexString(sent.toByteArray());
	}

	/** A console frame: F0, type, client, meter, payload (each value +1), checksum. */
	private static byte[] frame(int type, int... values) {
		byte[] f = new byte[5 + values.length];
		f[0] = (byte) 0xf0;
		f[1] = (byte) type;
		f[2] = 4;
		f[3] = 1;
		for (int i = 0; i < values.length; i++) {
			// Values go on the wire one higher than given, so receive(0xbb, 0) sends 1.
			f[4 + i] = (byte) (values[i] + 1);
		}
		int sum = 0;
		// The checksum is the low byte of the sum of every byte before it; adding signed bytes
		// gives the same low byte as adding unsigned ones.
		for (int i = 0; i < f.length - 1; i++) {
			sum += f[i];
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	private void receive(int type, int... values) throws Exception {
		console.write(frame(type, values));
		console.flush();
	}

	/** B2: seconds, minutes, distance (2 digits), calories (2), pulse (2), speed (2), incline, status, action, rest. */
	private void sportData(int min, int sec, int status, int action, int rest) throws Exception {
		// The pairs read as in the first test: 0,50 gives distance 0.5, 1,20 pulse 120 and 0,80
		// speed 8.0.
		receive(0xb2, sec, min, 0, 50, 0, 12, 1, 20, 0, 80, 2, status, action, rest);
	}

	private int broadcasts(String action) {
		int n = 0;
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (action.equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void framesAreCutFromTheByteStreamByTheirType() throws Exception {
		// From this B1 frame the test expects maximum speed 16, maximum incline 12 and one
		// ready-for-training broadcast.
		byte[] limits = frame(0xb1, 1, 16, 1, 0, 12);
		byte[] data = frame(0xb2, 5, 1, 0, 50, 0, 12, 1, 20, 0, 80, 2, 2, 3, 0);
		// noise before a frame, a frame split over two reads, two frames in one read
		console.write(new byte[] { 0x00, 0x11 });
		console.write(limits, 0, 3);
		console.flush();
		// The pause lets the link read the first three bytes on their own, so the frame really
		// arrives over two reads.
		Thread.sleep(50);
		byte[] rest = new byte[limits.length - 3 + data.length];
		System.arraycopy(limits, 3, rest, 0, limits.length - 3);
		System.arraycopy(data, 0, rest, limits.length - 3, data.length);
		console.write(rest);
		console.flush();
		await(() -> ADSportData.Status == 2);
		assertEquals(1, broadcasts("CYReadyForTrainingNotification"));
		assertEquals(16.0, ADSportData.MaxSpeed, 0);
		assertEquals(12, ADSportData.MaxIncline);
		assertEquals(1, ADSportData.TimeMinute);
		assertEquals(5, ADSportData.TimeSecond);
		assertEquals(0.5, ADSportData.Distance, 1e-9);
		assertEquals(120, ADSportData.Pulse);
		assertEquals(8.0, ADSportData.Speed, 1e-9);
	}

	@Test
	public void theQueueSendsOneFrameAtATime() throws Exception {
		// AB is in flight, the crypt test waits behind it
		receive(0xb3);
		Thread.sleep(300);
		// A B3 frame is no reply to AB, so 300 ms later nothing queued behind AB has gone out.
		assertEquals(0, count("F0E0"));
		// BB answers AB (type + 0x10) and sets the console's ids
		receive(0xbb, 0);
		await(() -> count("F0E0") >= 1);
		assertEquals(3, ADFunction.getClientIdType());
		// no reply matches the crypt test: it times out and the queue goes on
		link.getFunctionHandler().getSportData();
		link.getFunctionHandler().sendKeyCommand((byte) 1);
		await(() -> count("F0A2") >= 1);
		// the poll in flight holds the key command back; any reply frees it
		Thread.sleep(300);
		assertEquals(0, count("F0A5"));
		receive(0xb3);
		long replied = System.currentTimeMillis();
		// Type A5, client 4, meter 1, key 1 sent as 2, then 9C: F0+A5+04+01+02 is 0x19C, whose low
		// byte is 9C.
		await(() -> count("F0A50401029C") >= 1);
		// The key frame must follow the freeing reply within a second rather than wait for a
		// timeout.
		assertTrue(System.currentTimeMillis() - replied < 1000);
	}

	@Test
	public void statusChangesAreBroadcastOnceAndStopKeepsTheCounters() throws Exception {
		sportData(0, 0, 2, 1, 0);
		await(() -> broadcasts("CYSportStatusChangedNotification") == 1);
		// Only the action changes, 1 to 3, and that alone gives a second broadcast; the next frame
		// changes only the clock and gives none.
		sportData(3, 20, 2, 3, 0);
		await(() -> broadcasts("CYSportStatusChangedNotification") == 2);
		sportData(3, 21, 2, 3, 0);
		await(() -> ADSportData.TimeSecond == 21);
		assertEquals(2, broadcasts("CYSportStatusChangedNotification"));
		// into Stop: the frame's counters are not taken
		sportData(0, 0, 1, 3, 2);
		await(() -> ADSportData.Status == 1);
		assertEquals(3, broadcasts("CYSportStatusChangedNotification"));
		// Minute and second stay at 3:21 from the last running frame instead of the stop frame's
		// 0:00.
		assertEquals(3, ADSportData.TimeMinute);
		assertEquals(21, ADSportData.TimeSecond);
	}

	@Test
	public void theLoadStatusReplyMustEchoTheState() throws Exception {
		// BB first, as the reply to AB, so the handshake is answered before the load status
		// request is queued.
		receive(0xbb, 0);
		ADFunction function = link.getFunctionHandler();
		function.checkSportDataLoadStatus((byte) 1);
		// State 1 goes out as 2; A6 is the low byte of F0+AF+04+01+02, and state 2 below gives one
		// more, A7.
		await(() -> count("F0AF040102A6") >= 1);
		receive(0xbf, 1);
		await(() -> broadcasts("CYWaitingForStartBtnNotification") == 1);
		// a reply with another state than asked: the request goes out again, nothing is broadcast
		function.checkSportDataLoadStatus((byte) 2);
		await(() -> count("F0AF040103A7") >= 1);
		int asked = count("F0AF040103A7");
		receive(0xbf, 1);
		await(() -> count("F0AF040103A7") > asked);
		assertEquals(1, broadcasts("CYWaitingForStartBtnNotification"));
		assertEquals(0, broadcasts("CYReadyToStopNotification"));
		receive(0xbf, 2);
		await(() -> broadcasts("CYReadyToStopNotification") == 1);
	}

	@Test
	public void errorCodesMapToTheirNoticesAndAreAcknowledged() throws Exception {
		String[] notices = { "CYSpecialMessageSafeKeyError1", "CYSpecialMessageSafeKeyError2", "CYSpecialMessageSafeKeyError3",
				"CYSpecialMessageSafeKeyError4", "CYSpecialMessageSafeKeyError5", "CYSpecialMessageSafeKeyError6",
				"CYSpecialMessageSafeKeyError", "CYSpecialMessageSafeKeyError7", "CYSpecialMessageSafeKeyError8",
				"CYSpecialMessageSafeKeyError9" };
		// Code 7 maps to the notice without a number, so codes 8 to 10 use the numbers 7 to 9.
		for (int code = 1; code <= 10; code++) {
			receive(0xbe, code);
			String notice = notices[code - 1];
			// One AE frame per error: after code n exactly n acknowledgements have gone out.
			int acks = code;
			await(() -> broadcasts(notice) == 1 && count("F0AE") == acks);
		}
		assertEquals(0, broadcasts("CYSpecialMessageSafeKeyErrorA"));
		// the safety key (0xbd, code 7)
		receive(0xbd, 7);
		// BD code 7 gives the same notice as BE code 7, hence a count of 2.
		await(() -> broadcasts("CYSpecialMessageSafeKeyError") == 2);
	}
}
