package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for a treadmill console (a device, not part of the app): it speaks ADFunction's
 * protocol on a pair of streams, reading the frames the app writes and writing the console's
 * replies, and runs a workout as a console does: idle, countdown after start, running (warm-up
 * first in heart-rate mode), slow-down and stop. Every value on the wire is value+1, in base-100
 * digits; each frame ends with the low byte of the sum of the bytes before it.
 */
public final class Console implements Runnable {
	private static final int STATUS_STOP = 1, STATUS_START = 2, STATUS_PAUSE = 3;
	private static final int ACTION_COUNTDOWN = 1, ACTION_WARMUP = 2, ACTION_GENERAL = 3;
	private static final int REST_NOW = 1, REST_NOT_READY = 2;
	private static final int MODE_PROGRAM = 1, MODE_HRC = 2;
	private static final int WARMUP_SECONDS = 120;
	private static final long SLOW_DOWN_MILLIS = 2000;
	private static final double CRUISE_SPEED = 8.0;

	private final InputStream fromApp;
	private final OutputStream toApp;
	private final Thread thread = new Thread(this, "console");
	private volatile boolean running;
	private final LinkedList<byte[]> pending = new LinkedList<byte[]>();
	private final Map<Integer, byte[]> lastFrames = new HashMap<Integer, byte[]>();

	private int clientId = 1, meterId = 0, machineType = 0;
	private boolean supported = true;
	private int minSpeed = 1, maxSpeed = 16, inclineMode = 1, minIncline = 0, maxIncline = 12;
	private int pace = 1;
	private boolean pulseContact = true;

	// what the app loaded
	private int mode, weight = 60;
	private int targetMinutes, targetPulse, targetIncline;
	private double targetDistance, targetCalories;
	private final double[] programSpeeds = new double[20];
	private final int[] programInclines = new int[20];
	private final int[] programSeconds = new int[20];

	// the workout
	private int status = STATUS_STOP, action, rest;
	private double elapsed, warmup, distance, calories, speed;
	private int incline;
	private long lastTick, slowDownSince;

	public Console(InputStream fromApp, OutputStream toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
	}

	public void start() {
		running = true;
		thread.start();
	}

	/** Switches the console off: the app's side of the link reaches its end. */
	public void stop() throws InterruptedException {
		running = false;
		thread.join(2000);
	}

	/** The client id the console reports (the app shows that brand's logo). */
	public synchronized void setClientId(int id) {
		clientId = id;
	}

	/** An unsupported console answers the crypt test wrongly. */
	public synchronized void setSupported(boolean b) {
		supported = b;
	}

	/** Console seconds per real second, so that long workouts pass quickly. */
	public synchronized void setPace(int secondsPerSecond) {
		pace = secondsPerSecond;
	}

	/** Without hand contact the pulse reads 0. */
	public synchronized void setPulseContact(boolean b) {
		pulseContact = b;
	}

	/** The console's START key. */
	public synchronized void pressStart() {
		advance();
		key(1);
	}

	/** The console's STOP key. */
	public synchronized void pressStop() {
		advance();
		key(2);
	}

	/** Sends error code (1..10) as the console's error frame (0xbe). */
	public synchronized void raiseError(int code) {
		pending.add(frame(0xbe, lo(code)));
	}

	/** The safety key comes off (frame 0xbd, code 7). */
	public synchronized void pullSafetyKey() {
		pending.add(frame(0xbd, lo(7)));
	}

	/** The last frame of this type the app sent (e.g. 0xa4 with the targets), or null. */
	public synchronized byte[] lastFrame(int type) {
		return lastFrames.get(type);
	}

	@Override
	public void run() {
		byte[] buffer = new byte[32];
		int length = 0;
		try {
			while (running) {
				flushPending();
				// available() rather than a blocking read: a pipe's read fails once the thread that
				// wrote last has ended, and the app writes from short-lived timer threads.
				if (fromApp.available() == 0) {
					Thread.sleep(5);
					continue;
				}
				int b = fromApp.read();
				if (length == 0 && b != 0xf0) {
					continue;
				}
				buffer[length++] = (byte) b;
				if (length >= 2 && length == requestLength(buffer[1] & 0xff)) {
					byte[] request = Arrays.copyOf(buffer, length);
					length = 0;
					byte[] reply = answer(request);
					if (reply != null) {
						toApp.write(reply);
						toApp.flush();
					}
				}
			}
		} catch (IOException e) {
			// the app's side is gone
		} catch (InterruptedException e) {
			// switched off
		} finally {
			try {
				toApp.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void flushPending() throws IOException {
		byte[] f;
		while (true) {
			synchronized (this) {
				f = pending.poll();
			}
			if (f == null) {
				return;
			}
			toApp.write(f);
			toApp.flush();
		}
	}

	private static int requestLength(int type) {
		switch (type) {
		case 0xa3:
			return 12;
		case 0xa4:
			return 16;
		case 0xa5:
		case 0xaf:
			return 6;
		case 0xa6:
		case 0xa7:
		case 0xa8:
		case 0xa9:
		case 0xaa:
			return 25;
		case 0xac:
		case 0xe0:
			return 8;
		default:
			return 5;
		}
	}

	private synchronized byte[] answer(byte[] f) {
		int sum = 0;
		for (int i = 0; i < f.length - 1; i++) {
			sum += f[i];
		}
		if ((byte) sum != f[f.length - 1]) {
			return null;
		}
		int type = f[1] & 0xff;
		lastFrames.put(type, f);
		advance();
		switch (type) {
		case 0xa0:
			return frame(0xb0);
		case 0xab:
			return frame(0xbb, lo(machineType));
		case 0xe0: {
			int a = dec(f[3]) * 100 + dec(f[5]);
			int b = dec(f[4]) * 100 + dec(f[2]);
			int m = (a * b) % dec(f[6]);
			return frame(0xe0, lo(supported ? m : m + 1));
		}
		case 0xa1:
			return frame(0xb1, lo(minSpeed), lo(maxSpeed), lo(inclineMode), lo(minIncline), lo(maxIncline));
		case 0xa2:
			return sportData();
		case 0xa3:
			mode = dec(f[4]);
			weight = dec(f[9]) * 100 + dec(f[10]);
			return frame(0xb3);
		case 0xa4:
			targetMinutes = dec(f[4]);
			targetDistance = (dec(f[5]) * 100 + dec(f[6])) / 100.0;
			targetCalories = dec(f[7]) * 100 + dec(f[8]);
			targetPulse = dec(f[9]) * 100 + dec(f[10]);
			targetIncline = dec(f[13]);
			return frame(0xb4);
		case 0xa5:
			key(dec(f[4]));
			return frame(0xb5, f[4]);
		case 0xa6:
		case 0xa7:
			for (int i = 0; i < 10; i++) {
				programSpeeds[(type - 0xa6) * 10 + i] = (dec(f[4 + 2 * i]) * 100 + dec(f[5 + 2 * i])) / 10.0;
			}
			return frame(type + 0x10);
		case 0xa8:
			for (int i = 0; i < 20; i++) {
				programInclines[i] = dec(f[4 + i]);
			}
			return frame(0xb8);
		case 0xa9:
		case 0xaa:
			for (int i = 0; i < 10; i++) {
				programSeconds[(type - 0xa9) * 10 + i] = dec(f[4 + 2 * i]) * 60 + dec(f[5 + 2 * i]);
			}
			return frame(type + 0x10);
		case 0xac:
			targetIncline = dec(f[4]);
			return frame(0xbc, f[4], f[5], f[6]);
		case 0xaf:
			// 2: the app is done with the workout
			if (dec(f[4]) == 2 && (status != STATUS_STOP || rest == REST_NOT_READY)) {
				status = STATUS_STOP;
				rest = REST_NOW;
			}
			return frame(0xbf, f[4]);
		default:
			return null;
		}
	}

	/** Key commands, from the app (0xa5) or the console's own keys: 1 start, 2 stop, 3 reset, 4 pause. */
	private void key(int cmd) {
		if (cmd == 1) {
			if (status == STATUS_STOP && rest != REST_NOT_READY) {
				elapsed = warmup = distance = calories = speed = 0;
				status = STATUS_START;
				action = ACTION_COUNTDOWN;
				rest = 0;
			} else if (status == STATUS_START && action == ACTION_COUNTDOWN || status == STATUS_PAUSE) {
				if (status == STATUS_START) {
					action = mode == MODE_HRC ? ACTION_WARMUP : ACTION_GENERAL;
				}
				status = STATUS_START;
				incline = targetIncline;
				lastTick = System.currentTimeMillis();
			}
		} else if (cmd == 2) {
			if (status != STATUS_STOP) {
				slowDown();
			}
		} else if (cmd == 3) {
			status = STATUS_STOP;
			action = rest = 0;
			elapsed = warmup = distance = calories = speed = 0;
		} else if (cmd == 4) {
			if (status == STATUS_START && action != ACTION_COUNTDOWN) {
				status = STATUS_PAUSE;
			}
		}
	}

	private void slowDown() {
		status = STATUS_STOP;
		rest = REST_NOT_READY;
		slowDownSince = System.currentTimeMillis();
	}

	/** Moves the running workout on by the time passed since the last call. */
	private void advance() {
		long now = System.currentTimeMillis();
		if (status == STATUS_STOP && rest == REST_NOT_READY && now - slowDownSince >= SLOW_DOWN_MILLIS) {
			rest = REST_NOW;
		}
		if (status != STATUS_START || action == ACTION_COUNTDOWN) {
			return;
		}
		double dt = (now - lastTick) / 1000.0 * pace;
		lastTick = now;
		// the warm-up's time is not part of the target time
		double counted = dt;
		if (action == ACTION_WARMUP) {
			warmup += dt;
			counted = Math.max(0, warmup - WARMUP_SECONDS);
			if (warmup >= WARMUP_SECONDS) {
				warmup = WARMUP_SECONDS;
				action = ACTION_GENERAL;
			}
		}
		elapsed += counted;
		speed = Math.min(CRUISE_SPEED, Math.max(minSpeed, speed + dt * 0.5));
		if (mode == MODE_PROGRAM) {
			int slot = 0;
			int end = programSeconds[0];
			while (slot < 19 && elapsed >= end) {
				end += programSeconds[++slot];
			}
			speed = Math.max(minSpeed, programSpeeds[slot]);
			incline = programInclines[slot];
		} else if (mode == MODE_HRC) {
			// the console's heart-rate control: the speed at which the pulse meets the target
			speed = Math.min(maxSpeed, Math.max(minSpeed, (targetPulse - 60 - 2 * incline) / 8.0));
		}
		double km = speed * dt / 3600;
		distance += km;
		calories += weight * km;
		// A target ends the workout; time stops at its last second, as the app expects.
		if (targetMinutes > 0 && elapsed >= targetMinutes * 60 - 1) {
			elapsed = targetMinutes * 60 - 1;
			slowDown();
		} else if (targetDistance > 0 && distance >= targetDistance || targetCalories > 0 && calories >= targetCalories) {
			slowDown();
		}
	}

	private byte[] sportData() {
		int seconds;
		if (action == ACTION_WARMUP) {
			seconds = (int) Math.ceil(WARMUP_SECONDS - warmup);
		} else if (targetMinutes > 0) {
			seconds = (int) Math.ceil(targetMinutes * 60 - elapsed);
		} else {
			seconds = Math.min(99 * 60 + 59, (int) elapsed);
		}
		int dist = (int) Math.round(100 * (targetDistance > 0 ? Math.max(0, targetDistance - distance) : distance));
		int cal = (int) (targetCalories > 0 ? Math.max(0, targetCalories - calories) : calories);
		boolean moving = status == STATUS_START && action != ACTION_COUNTDOWN || status == STATUS_PAUSE;
		int pulse = moving && pulseContact ? (int) (60 + 8 * speed + 2 * incline) : 0;
		int spd = moving ? (int) Math.round(10 * speed) : 0;
		return frame(0xb2, lo(seconds % 60), lo(seconds / 60), hi(dist), lo(dist), hi(cal), lo(cal), hi(pulse), lo(pulse),
				hi(spd), lo(spd), lo(incline), lo(status), lo(action), lo(rest));
	}

	/** F0, type, client, meter, payload, checksum. */
	private byte[] frame(int type, int... payload) {
		byte[] f = new byte[5 + payload.length];
		f[0] = (byte) 0xf0;
		f[1] = (byte) type;
		f[2] = lo(clientId);
		f[3] = lo(meterId);
		for (int i = 0; i < payload.length; i++) {
			f[4 + i] = (byte) payload[i];
		}
		int sum = 0;
		for (int i = 0; i < f.length - 1; i++) {
			sum += f[i];
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	private static byte lo(int v) {
		return (byte) (v % 100 + 1);
	}

	private static byte hi(int v) {
		return (byte) (v / 100 + 1);
	}

	private static int dec(byte b) {
		return (b & 0xff) - 1;
	}
}
