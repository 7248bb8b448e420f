/*
 * Shows live workout values read from the static ADSportData fields, redrawn every 500 ms by a
 * Timer that posts refreshUI to the UI thread. Alongside it, a BroadcastReceiver handles Bluetooth
 * and workout-status actions by opening dialogs, looping a warning sound or stopping the session
 * through the ADFunction handler taken from ADTrainingActivity's shared Bluetooth service.
 * onCreate registers the receiver, loads the sound, resets the zero-pulse counter, stamps the
 * start time and builds the views; onResume starts the refresh timer and onStop cancels it. Dialog
 * references and boolean flags are shared by the receiver, timer callbacks and the summary step,
 * which uses the warm-up flags to adjust TargetTime before opening the summary screen.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.utils.ADTranslateAnim;
import com.cynovia.irunningplus.utils.ImageUtil;
import com.cynovia.irunningplus.utils.PreferenceHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the screen on and ignores the back key, so the session ends only through broadcasts,
 * dialog buttons or the summary screen.
 */
public class ADHrcTrainingActivity extends Activity {

	// Context.
	Activity mContext = null;

	// Function handler
	ADFunction mFuctionHandler = null;

	// Bluetooth
	BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Copied from ADTrainingActivity in onCreate; when it is non-null the function handler is
	 * taken from it, and every stop, disconnect and key command goes through that handler.
	 */
	ADBluetoothService mBluetoothService = null;

	// For playing sound.
	private SoundPool mSoundPool = null;
	/**
	 * Sample id returned by SoundPool.load in onCreate; -1 until then.
	 */
	private int mWarningSoundId = -1;
	/**
	 * Stream id returned by play() for the looping warning. It is kept so that each stop path
	 * (dialog tap, return to normal, force stop, Stop status, onStop) halts the same stream.
	 */
	private int mPlayedSoundId = -1;

	// UI elements.
	ImageView mIV_Title = null;
	TextView mTV_ProgramName = null;

	/**
	 * Time row views, looked up inside the processing_time container in prepareUI; the SeekBar
	 * shows elapsed time as a share of the target, mapped to 3..97.
	 */
	ImageView mIV_TimeIcon = null;
	TextView mTV_TimeNumber = null;
	SeekBar mSB_TimeProgress = null;

	ImageView mIV_DistanceIcon = null;
	TextView mTV_DistanceNumber = null;
	SeekBar mSB_DistanceProgress = null;
	TextView mTV_DistanceUnit = null;

	ImageView mIV_CaloriesIcon = null;
	TextView mTV_CaloriesNumber = null;
	SeekBar mSB_CaloriesProgress = null;
	TextView mTV_CaloriesUnit = null;

	// Speed Pin
	ImageView mIV_SpeedPin = null;
	/**
	 * Ends up showing a speed level from 0 to 16, not the raw speed. refreshUI writes the
	 * formatted speed first and then overwrites it with the level in the same tick.
	 */
	TextView mTV_SpeedNumber = null;

	/**
	 * Heart-rate readouts: target, current pulse, and pulse plus or minus 20, bounded below by 0
	 * and above by the max-HR preference.
	 */
	TextView mTV_TargetHrNumber = null;
	TextView mTV_CurrentHrNumber = null;
	TextView mTV_NextHrNumber = null;
	TextView mTV_PrevHrNumber = null;

	ImageView mIV_InclineIcon = null;
	TextView mTV_InclineTitle = null;
	TextView mTV_InclineNumber = null;
	TextView mTV_InclineUnit = null;

	/**
	 * mRunningManAnimation points at whichever of the two 15-second moves is active. Each move's
	 * end listener swaps to the other, so the figure walks 715 px left and back indefinitely.
	 */
	ImageView mIV_RunningMan = null;
	ADTranslateAnim mRunningManAnimation = null;
	ADTranslateAnim mRunningManAnimation1 = null;
	ADTranslateAnim mRunningManAnimation2 = null;

	// For rotating pin icon.
	double mPrevSpeed = 0.0;

	// For updating UI controls.
	private Timer mRefreshUITimer = null;

	/**
	 * Set when the unnumbered safe-key dialog appears and never cleared. refreshUI then shows the
	 * paused look, except while Status is 2, which is tested first.
	 */
	boolean bExceptions = false;
	/**
	 * Makes the zero-pulse force-stop branch run its stop command and cleanup only once.
	 */
	boolean bForceStop = false;

	/**
	 * Shared by all ten numbered safe-key error actions. The first one shown clears it, so later
	 * numbered errors show no dialog for the rest of the activity's life.
	 */
	boolean safeKeyDialogAllowed = true;

	// Receiver
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Called on the main thread for each action registered in onCreate. The action string
		// alone selects the branch, except the ACL disconnect branch, which also checks the
		// device.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {

			} else if ("CYSpecialMessageSafeKeyError1".equals(action)) {
				// Every numbered safe-key error uses this one-shot pattern. An AlertDialog with
				// its own message string appears, and its OK button stops the sport-data check,
				// calls checkSportDataLoadStatus with 2 and disconnects, without finishing the
				// activity.
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error001).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError2".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					Log.e("a99", "sb");
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error002).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError3".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error003).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}

			} else if ("CYSpecialMessageSafeKeyError4".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error004).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError5".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error005).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError6".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error006).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError7".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error007).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError8".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error008).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
													mFuctionHandler.checkSportDataLoadStatus((byte)2);
													mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError9".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error009).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyErrorA".equals(action)) {
				if (safeKeyDialogAllowed) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADHrcTrainingActivity.this)
							.setMessage(R.string.error00A).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mFuctionHandler.stopCheckSportData();
											mFuctionHandler.checkSportDataLoadStatus((byte)2);
											mFuctionHandler.disconnect();

										}
									}).show();
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
					&& mBluetoothService.getDevice().equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				// Only a disconnect of the session's own device opens the alert; ACL events for
				// any other device match no branch.
				showMsgDialog();
			} else if ("CYSpecialMessageSafeKeyError".equals(action)) {
				// The unnumbered safe-key error is handled differently: an animated dialog that a
				// timer closes, rather than an OK button.
				showSafeKeyErrorDialog();
			} else if ("CYReadyToStopNotification".equals(action)) {
				// End-of-workout broadcast; showWorkoutSummary guards itself against running
				// twice.
				showWorkoutSummary();
			} else if ("CYBluetoothDidSendDataNotification".equals(action)) {
				// Prepends the newest line to the debug EditText, then keeps only the first 200
				// characters, so the oldest text is cut off.
				if (ADSportData.bShowDebugWindow) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EditText dw = (EditText) mContext
									.findViewById(R.id.debug_window);
							String data = intent.getStringExtra("data");
							String orig = dw.getText().toString();
							String info = "S => " + data + "\n";
							String str = info + orig;

							// Example: 190 existing characters plus a 20-character new line gives
							// 210, which is cut to 200 and loses the tail of the oldest entry.
							if (str.length() > 200) {
								str = str.substring(0, 200);
							}

							dw.setText(str);
						}
					});
				}
			} else if ("CYBluetoothDidReceiveDataNotification".equals(action)) {
				// Received data goes through the same prepend-and-trim handling as sent data.
				if (ADSportData.bShowDebugWindow) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EditText dw = (EditText) mContext
									.findViewById(R.id.debug_window);
							String data = intent.getStringExtra("data");
							String orig = dw.getText().toString();
							String info = "S => " + data + "\n";
							String str = info + orig;

							if (str.length() > 200) {
								str = str.substring(0, 200);
							}

							dw.setText(str);
						}
					});
				}
			} else if ("CYSportStatusChangedNotification".equals(action)) {
				// Status 2 with StatusAction 2 is the warm-up case that refreshUI times against 2
				// minutes. The dialog is built only if none exists, and the flag records that
				// warm-up is in progress.
				if (ADSportData.Status == 2
						&& ADSportData.StatusAction == 2) {
					showWarmUpDialog();

					bStoppedWhenWarmingUp = true;
				}

				// When warm-up ends (StatusAction 3) while its dialog is open, the dialog is
				// closed, the summary is told to add 2 minutes to TargetTime, and the in-warm-up
				// flag is cleared. If the dialog is already gone, neither flag changes.
				if (ADSportData.Status == 2
						&& ADSportData.StatusAction == 3) {
					if (mHrWarmUpDialog != null) {
						mHrWarmUpDialog.dismiss();
						mHrWarmUpDialog = null;

						bNeedsAddWarmUpTims = true;

						bStoppedWhenWarmingUp = false;
					}
				}

				if (ADSportData.Status == 1
						&& ADSportData.StatusRest == 2) {
					// A new slow-down dialog is built on every such broadcast, and the field is
					// overwritten with it.
					showSlowDownDialog();

					if (mSlowDownDialog != null) {
						ImageView anime_view = (ImageView) mSlowDownDialog
								.findViewById(R.id.imageViewincline);

						// Animation
						AnimationDrawable frameAnimation = (AnimationDrawable) anime_view
								.getBackground();
						// Steps the frames by hand. The pending frame is cancelled, the drawable
						// flips between frame 0 and frame 1, and the next step is scheduled
						// 1000/Speed ms later, so the flicker speeds up as speed rises. Example:
						// Speed 4.0 gives 250 ms; at Speed 0 the division gives Infinity, which
						// the int cast turns into Integer.MAX_VALUE.
						frameAnimation.unscheduleSelf(frameAnimation);
						if (frameAnimation.getCurrent() != frameAnimation
								.getFrame(0)) {
							frameAnimation.selectDrawable(1);
						} else {
							frameAnimation.selectDrawable(0);
						}

						if (ADSportData.Speed < 0.5)
							;

						int duration = (int) (1000 / ADSportData.Speed);

						frameAnimation.scheduleSelf(frameAnimation,
								SystemClock.uptimeMillis() + duration);
					}
				}

				// In rest with StatusRest 1, polling stops here, and refreshUI also sends
				// checkSportDataLoadStatus(2) on each later tick while this state holds.
				if (ADSportData.Status == 1
						&& ADSportData.StatusRest == 1) {
					mFuctionHandler.stopCheckSportData();
				}
			} else if ("CYZeroPulseWarining".equals(action)) {
				// Only the first warning starts the sound, at full volume with loop -1 (endless)
				// and rate 1. Further broadcasts while the dialog reference is set do nothing.
				if (mHrZeroWarningDialog == null) {
					showHeartRateWarningDialog();

					// Sound
					mPlayedSoundId = mSoundPool.play(mWarningSoundId, 1, 1, 0,
							-1, 1);
				}
			} else if ("CYZeroPulseForceStop".equals(action)) {
				// Stops polling, sends the Stop key, silences the warning and closes both dialogs
				// before checkSportDataLoadStatus(2). The dialog references are left set, so the
				// null checks elsewhere still see them.
				if (!bForceStop) {
					// Stop workout
					mFuctionHandler.stopCheckSportData();
					mFuctionHandler
							.sendKeyCommand(ADFunction.CmdKeyCommandStop);

					// Stop sound
					mSoundPool.stop(mPlayedSoundId);

					// Remove warning dialog
					if (mHrZeroWarningDialog != null) {
						mHrZeroWarningDialog.dismiss();
					}

					if (mHrWarmUpDialog != null) {
						mHrWarmUpDialog.dismiss();
					}
					
					mFuctionHandler.checkSportDataLoadStatus((byte)2);

					bForceStop = true;
				}
			} else if ("CYZeroPulseReturnToNormal".equals(action)) {
				// Clearing the reference lets a later zero-pulse warning build a fresh dialog and
				// start the sound again.
				if (mHrZeroWarningDialog != null) {
					mHrZeroWarningDialog.dismiss();
					mHrZeroWarningDialog = null;

					// Stop sound
					mSoundPool.stop(mPlayedSoundId);
				}
			}
		}

	};

	/**
	 * Non-null while the zero-pulse warning counts as open; its null check gates both building the
	 * dialog and starting the sound.
	 */
	Dialog mHrZeroWarningDialog = null;
	/**
	 * Built once per warm-up and cleared only when warm-up ends normally, so repeated warm-up
	 * broadcasts reuse it.
	 */
	Dialog mHrWarmUpDialog = null;
	Dialog mSlowDownDialog = null;
	/**
	 * Makes showWorkoutSummary one-shot.
	 */
	boolean bFinished = false;

	/**
	 * Set when warm-up ended normally; the summary then adds 2 to TargetTime.
	 */
	boolean bNeedsAddWarmUpTims = false;
	/**
	 * True while warm-up is in progress. If it is still true at the summary, TargetTime is set to
	 * 2 after any addition, so it wins.
	 */
	boolean bStoppedWhenWarmingUp = false;

	/**
	 * Non-null while the timed safe-key animation is showing; the timer task clears it.
	 */
	Dialog mSafeKeyDialog = null;
	/**
	 * Replaced on each unnumbered safe-key broadcast after the old one is cancelled, so the
	 * 3-second dismissal restarts with each repeat.
	 */
	Timer mSafeKeyTimer = new Timer();

	/**
	 * Takes the function handler from the service that ADTrainingActivity created and registers
	 * for every action that mReceiver handles. It then loads the warning sound, resets the
	 * handler's zero-pulse counter and records the start time before building the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adhrc_training);

		// Initialize
		mContext = this;

		// Stops the display from sleeping while this workout screen is in front.
		mContext.getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothService = ADTrainingActivity.mBluetoothService;

		if (mBluetoothService != null) {
			mFuctionHandler = mBluetoothService.getFunctionHandler();
		}

		// Each action tested in onReceive must be listed here; an action left out would never
		// reach the receiver.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction("CYSportStatusChangedNotification");
		intent.addAction("CYZeroPulseWarining");
		intent.addAction("CYZeroPulseForceStop");
		intent.addAction("CYZeroPulseReturnToNormal");
		intent.addAction("CYSpecialMessageSafeKeyError");
		intent.addAction("CYReadyToStopNotification");

		intent.addAction("CYBluetoothDidReceiveDataNotification");
		intent.addAction("CYBluetoothDidSendDataNotification");

		intent.addAction("CYSpecialMessageSafeKeyError1");
		intent.addAction("CYSpecialMessageSafeKeyError2");
		intent.addAction("CYSpecialMessageSafeKeyError3");
		intent.addAction("CYSpecialMessageSafeKeyError4");
		intent.addAction("CYSpecialMessageSafeKeyError5");
		intent.addAction("CYSpecialMessageSafeKeyError6");
		intent.addAction("CYSpecialMessageSafeKeyError7");
		intent.addAction("CYSpecialMessageSafeKeyError8");
		intent.addAction("CYSpecialMessageSafeKeyError9");
		intent.addAction("CYSpecialMessageSafeKeyErrorA");
		
		// From API 33 the receiver is registered as not exported, so other apps sending these
		// custom action strings do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intent);
		}

		// Initialize sound.
		mSoundPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
		mWarningSoundId = mSoundPool.load(mContext, R.raw.warning, 1);

		// Zero-pulse counting starts fresh for this session.
		mFuctionHandler.iZeroPulseCounter = 0;

		// Stamps the session start time into the shared sport data.
		ADSportData.StartTime = new Date(System.currentTimeMillis());

		// Prepare UI
		prepareUI();
	}

	/**
	 * A new Timer is built on each resume because a cancelled Timer cannot be scheduled again. It
	 * posts refreshUI immediately and then every 500 ms.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();

		System.gc();

		mRefreshUITimer = new Timer();
		mRefreshUITimer.schedule(new RefreshUITask(), 0, 500);
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	/**
	 * Stops the refresh ticks while the screen is hidden and silences any warning still looping.
	 */
	@Override
	public synchronized void onStop() {
		mRefreshUITimer.cancel();
		mRefreshUITimer = null;

		mSoundPool.stop(mPlayedSoundId);
		super.onStop();
	}

	/**
	 * Unregisters the receiver registered in onCreate and drops the Bluetooth references.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mReceiver);

		mBluetoothAdapter = null;
		mBluetoothService = null;

		System.gc();
	}

	/**
	 * Prepare UI controls.
	 */
	private void prepareUI() {
		// The time, distance, calories and incline rows reuse one item layout, so each typeicon,
		// typenumber and seekbar lookup is scoped to its own container view.
		View view = mContext.findViewById(R.id.processing_time);
		mIV_TimeIcon = (ImageView) view.findViewById(R.id.typeicon);
		mTV_TimeNumber = (TextView) view.findViewById(R.id.typenumber);
		mSB_TimeProgress = (SeekBar) view.findViewById(R.id.seekbar);

		view = mContext.findViewById(R.id.processing_distance);
		mIV_DistanceIcon = (ImageView) view.findViewById(R.id.typeicon);
		mTV_DistanceNumber = (TextView) view.findViewById(R.id.typenumber);
		mSB_DistanceProgress = (SeekBar) view.findViewById(R.id.seekbar);
		mTV_DistanceUnit = (TextView) view.findViewById(R.id.typeunit);

		view = mContext.findViewById(R.id.processing_calories);
		mIV_CaloriesIcon = (ImageView) view.findViewById(R.id.typeicon);
		mTV_CaloriesNumber = (TextView) view.findViewById(R.id.typenumber);
		mSB_CaloriesProgress = (SeekBar) view.findViewById(R.id.seekbar);
		mTV_CaloriesUnit = (TextView) view.findViewById(R.id.typeunit);

		view = mContext.findViewById(R.id.info_incline);
		mIV_InclineIcon = (ImageView) view.findViewById(R.id.typeicon);
		mTV_InclineTitle = (TextView) view.findViewById(R.id.typetitle);
		mTV_InclineNumber = (TextView) view.findViewById(R.id.typenumber);
		mTV_InclineUnit = (TextView) view.findViewById(R.id.typeunit);

		// Speed Pin and HR level.
		mIV_SpeedPin = (ImageView) findViewById(R.id.speed_pin);
		mTV_SpeedNumber = (TextView) findViewById(R.id.speed_number);
		mTV_TargetHrNumber = (TextView) findViewById(R.id.max_hr);
		mTV_CurrentHrNumber = (TextView) findViewById(R.id.current_hr);
		mTV_NextHrNumber = (TextView) findViewById(R.id.next_hr);
		mTV_PrevHrNumber = (TextView) findViewById(R.id.prev_hr);

		// Initialize UI.
		PreferenceHelper ph = new PreferenceHelper(mContext);

		ImageUtil.setImageViewResource(mIV_TimeIcon, getResources(),
				R.drawable.ge_icon_time);
		mTV_TimeNumber.setText("0:0");
		// Progress starts at 3, the floor of the 3..97 range that refreshUI uses for the time bar.
		mSB_TimeProgress.setProgress(3);

		ImageUtil.setImageViewResource(mIV_DistanceIcon, getResources(),
				R.drawable.ge_icon_distance);
		mTV_DistanceNumber.setText("0");
		mSB_DistanceProgress.setProgress(3);
		// The distance unit comes from preferences and is shown after a slash.
		mTV_DistanceUnit.setText("/" + ph.getDistanceUnit());

		ImageUtil.setImageViewResource(mIV_CaloriesIcon, getResources(),
				R.drawable.ge_icon_calories);
		mTV_CaloriesNumber.setText("0");
		mSB_CaloriesProgress.setProgress(3);
		mTV_CaloriesUnit.setText(R.string.slash_cal);

		ImageUtil.setImageViewResource(mIV_InclineIcon, getResources(),
				R.drawable.ge_icon_incline);
		mTV_InclineTitle.setText(R.string.incline);
		mTV_InclineNumber.setText("0");
		mTV_InclineUnit.setText("");

		// Speed Pin
		double d = 180.0 / ADSportData.MaxSpeed;
		// Sets the needle's start pose with an instant rotation to -90 degrees about the point
		// (bitmap width, bitmap height), kept in place after the animation ends.
		Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.hrc_level_needle2)).getBitmap();
		Animation mAnimation = new RotateAnimation((float) 0, -90,
				bmp.getWidth(), bmp.getHeight());
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mAnimation.setRepeatCount(0);
		mIV_SpeedPin.startAnimation(mAnimation);
		// Speed level is Speed/MaxSpeed*16, truncated. Example: Speed 5.0 with MaxSpeed 20.0 gives
		// 4.
		mTV_SpeedNumber
				.setText("" + (int) (ADSportData.Speed / ADSportData.MaxSpeed * 16.0));

		// HR Level
		int pulse_max = ph.getMaxHr();
		int pulse = ADSportData.Pulse;
		int prev_pulse = pulse - 20 > 0 ? pulse - 20 : 0;
		int i = pulse + 20 <= pulse_max ? pulse + 20 : pulse_max;
		mTV_TargetHrNumber.setText("" + ADSportData.TargetHr);
		mTV_CurrentHrNumber.setText("" + pulse);
		mTV_NextHrNumber.setText("" + i);
		mTV_PrevHrNumber.setText("" + prev_pulse);

		// Running man
		mIV_RunningMan = (ImageView) findViewById(R.id.running_man);
		mIV_RunningMan.setBackgroundResource(R.anim.running_man);
		// First leg moves from x 0 to x -715 over 15 s; the second leg moves back.
		mRunningManAnimation1 = new ADTranslateAnim(0, -715, 0, 0);
		mRunningManAnimation1.setDuration(15000);
		mRunningManAnimation1.setFillAfter(true);
		mRunningManAnimation1.setFillEnabled(true);
		mRunningManAnimation1.setRepeatCount(0);

		mRunningManAnimation2 = new ADTranslateAnim(-715, 0, 0, 0);
		mRunningManAnimation2.setDuration(15000);
		mRunningManAnimation2.setFillAfter(true);
		mRunningManAnimation2.setFillEnabled(true);
		mRunningManAnimation2.setRepeatCount(0);

		mRunningManAnimation = mRunningManAnimation1;
		mRunningManAnimation1
				.setAnimationListener(new Animation.AnimationListener() {
					// Swaps to the other leg and restarts it with a linear pace. The frame
					// drawable is also switched between running_man and running_man2, so each
					// direction has its own walking frames.
					public void onAnimationEnd(Animation animation) {
						runOnUiThread(new Runnable() {
							public void run() {
								mRunningManAnimation = mRunningManAnimation2;
								mRunningManAnimation
										.setInterpolator(new LinearInterpolator());
								mIV_RunningMan.setDrawingCacheEnabled(true);
								mIV_RunningMan
										.startAnimation(mRunningManAnimation);

								mIV_RunningMan
										.setBackgroundResource(R.anim.running_man2);
								AnimationDrawable drawable = (AnimationDrawable) mIV_RunningMan
										.getBackground();
								drawable.start();

							}
						});
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});

		mRunningManAnimation2
				.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						runOnUiThread(new Runnable() {
							public void run() {
								mRunningManAnimation = mRunningManAnimation1;
								mRunningManAnimation
										.setInterpolator(new LinearInterpolator());
								mIV_RunningMan.setDrawingCacheEnabled(true);
								mIV_RunningMan
										.startAnimation(mRunningManAnimation);

								mIV_RunningMan
										.setBackgroundResource(R.anim.running_man);
								AnimationDrawable drawable = (AnimationDrawable) mIV_RunningMan
										.getBackground();
								drawable.start();

							}
						});
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});

		// Starts the first leg; from here on the two end listeners keep the figure moving.
		mRunningManAnimation.setInterpolator(new LinearInterpolator());
		mIV_RunningMan.setDrawingCacheEnabled(true);
		mIV_RunningMan.startAnimation(mRunningManAnimation);

		mSB_TimeProgress.setProgress(3);
		mSB_DistanceProgress.setProgress(3);
		mSB_CaloriesProgress.setProgress(3);
	}

	/**
	 * Refresh UI controls with the current sport data.
	 */
	private void refreshUI() {
		// Runs on the UI thread each 500 ms tick. Status picks the animation state and icon set: 2
		// gives highlighted icons, 3 or a safe-key exception gives plain icons and pauses, 1 gives
		// plain icons plus sound and dialog cleanup. The numeric readouts are rewritten on every
		// tick regardless of status.
		PreferenceHelper ph = new PreferenceHelper(mContext);

		// Running / Pause
		if (ADSportData.Status == 2) {

			// Set Animation
			AnimationDrawable drawable = (AnimationDrawable) mIV_RunningMan
					.getBackground();
			// Starts only when not already running, so a tick does not restart the frame sequence
			// from its first frame.
			if (!drawable.isRunning()) {
				drawable.start();
				mRunningManAnimation.resume();
			}

			ImageUtil.setImageViewResource(mIV_TimeIcon, getResources(),
					R.drawable.ge_icon_time2);
			ImageUtil.setImageViewResource(mIV_DistanceIcon, getResources(),
					R.drawable.ge_icon_distance2);
			ImageUtil.setImageViewResource(mIV_CaloriesIcon, getResources(),
					R.drawable.ge_icon_calories2);
			ImageUtil.setImageViewResource(mIV_InclineIcon, getResources(),
					R.drawable.ge_icon_incline2);

		} else if (ADSportData.Status == 3
				|| bExceptions) {

			// Set Animation
			AnimationDrawable drawable = (AnimationDrawable) mIV_RunningMan
					.getBackground();
			// Pauses only when running, so repeated ticks in this state do nothing.
			if (drawable.isRunning()) {
				drawable.stop();
				mRunningManAnimation.pause();
			}

			ImageUtil.setImageViewResource(mIV_TimeIcon, getResources(),
					R.drawable.ge_icon_time);
			ImageUtil.setImageViewResource(mIV_DistanceIcon, getResources(),
					R.drawable.ge_icon_distance);
			ImageUtil.setImageViewResource(mIV_CaloriesIcon, getResources(),
					R.drawable.ge_icon_calories);
			ImageUtil.setImageViewResource(mIV_InclineIcon, getResources(),
					R.drawable.ge_icon_incline);
		}
		// Stopped or in Rest moment
		else if (ADSportData.Status == 1) {

			// Set Animation
			AnimationDrawable drawable = (AnimationDrawable) mIV_RunningMan
					.getBackground();
			if (drawable.isRunning()) {
				drawable.stop();
				mRunningManAnimation.pause();
			}

			ImageUtil.setImageViewResource(mIV_TimeIcon, getResources(),
					R.drawable.ge_icon_time);
			ImageUtil.setImageViewResource(mIV_DistanceIcon, getResources(),
					R.drawable.ge_icon_distance);
			ImageUtil.setImageViewResource(mIV_CaloriesIcon, getResources(),
					R.drawable.ge_icon_calories);
			ImageUtil.setImageViewResource(mIV_InclineIcon, getResources(),
					R.drawable.ge_icon_incline);

			// Stop sound when in Stop status
			mSoundPool.stop(mPlayedSoundId);

			// Dismissed dialogs keep their references here, so later null checks still treat them
			// as present.
			if (mHrZeroWarningDialog != null) {
				mHrZeroWarningDialog.dismiss();
			}

			if (mHrWarmUpDialog != null) {
				mHrWarmUpDialog.dismiss();
			}

			// While Status stays 1 and StatusRest is 1, this runs again on every tick.
			if ((ADSportData.StatusRest == 1)
					&& (mFuctionHandler != null)) {
				// Stop check sport data task.
				mFuctionHandler.stopCheckSportData();
				mFuctionHandler.checkSportDataLoadStatus((byte)2);
			}
		}

		// Update UI
		mTV_TimeNumber.setText(String.format("%02d:%02d",
				ADSportData.TimeMinute, ADSportData.TimeSecond));
		// Example: 5 min 7 s is shown as 05:07; distance has two decimals and calories are
		// truncated to an integer.
		mTV_DistanceNumber.setText(String.format("%.2f",
				ADSportData.Distance));
		mTV_CaloriesNumber.setText(String.format("%d", (int)ADSportData.Calories));
		// This raw speed is replaced by the 0..16 level later in the same tick.
		mTV_SpeedNumber.setText(String.format("%.2f", ADSportData.Speed));
		mTV_InclineNumber.setText("" + ADSportData.Incline);

		// Pin Speed
		if (ADSportData.Speed > 0.0 && mPrevSpeed != ADSportData.Speed) {
			// Maps speed linearly onto 180 degrees and rotates about the bitmap centre from the
			// previous speed's angle, taking 200 ms per unit of change. Example: MaxSpeed 20 and
			// speed 5 to 8 rotates from 45 to 72 degrees over 600 ms. At speed 0 the needle is not
			// moved.
			double angle = 180.0 / ADSportData.MaxSpeed;
			Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.hrc_level_needle2)).getBitmap();
			Animation mAnimation = new RotateAnimation((float) (mPrevSpeed
					* angle), (float) (ADSportData.Speed * angle),
					bmp.getWidth() / 2, bmp.getHeight() / 2);

			mAnimation.setFillAfter(true);
			mAnimation.setDuration((int) (Math.abs(ADSportData.Speed
					- mPrevSpeed) * 200));
			mAnimation.setRepeatCount(0);
			mIV_SpeedPin.startAnimation(mAnimation);

			// Remembered so the next rotation starts where this one ended, and an unchanged speed
			// skips the animation.
			mPrevSpeed = ADSportData.Speed;
		}

		// Capped at 16 when speed exceeds MaxSpeed. Example: 22/20*16 = 17.6, truncated to 17,
		// then capped to 16.
		int speed_level = (int) (ADSportData.Speed / ADSportData.MaxSpeed * 16.0);
		speed_level = speed_level > 16 ? 16 : speed_level;

		mTV_SpeedNumber.setText("" + speed_level);

		// HR Level
		int pulse_max = ph.getMaxHr();
		// Same plus or minus 20 bounds as in prepareUI, recomputed from the latest pulse.
		int pulse = ADSportData.Pulse;
		int prev_pulse = pulse - 20 > 0 ? pulse - 20 : 0;
		int i = pulse + 20 <= pulse_max ? pulse + 20 : pulse_max;
		mTV_TargetHrNumber.setText("" + ADSportData.TargetHr);
		mTV_CurrentHrNumber.setText("" + pulse);
		mTV_NextHrNumber.setText("" + i);
		mTV_PrevHrNumber.setText("" + prev_pulse);

		// Slider 1
		if (ADSportData.TargetTime > 0) {
			// TargetTime is in minutes; elapsed seconds map onto 3..97, and the bar is left alone
			// when TargetTime is 0. During warm-up the total is fixed at 120 s. Example: target 30
			// min at 15:00 gives 900/1800*94 = 47, so progress is 50.
			float total = ADSportData.TargetTime * 60;

			// For recording the warmup time, we set it as 2 minutes.
			if ((ADSportData.Status == 2)
					&& (ADSportData.StatusAction == 2)) {
				total = 2 * 60; // 2 minutes.
			}

			float cur = ADSportData.TimeMinute * 60 + ADSportData.TimeSecond;

			mSB_TimeProgress.setProgress(3 + (int) (cur / total * (97 - 3)));
		}
	}

	/**
	 * Empty override so the back key does not leave the running workout.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * UI refresh task.
	 */
	public class RefreshUITask extends TimerTask {
		/**
		 * Runs on the Timer's background thread, so the view updates are posted to the UI thread.
		 */
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUI();
				}
			});
		}
	}

	/**
	 * Show heart rate warning dialog.
	 */
	private void showHeartRateWarningDialog() {
		// Builds a full-screen warning dialog and starts its frame animation after show(). Tapping
		// textView1 closes it, clears the reference, stops the sound and stops the animation, so
		// the next warning broadcast can build a new dialog.
		System.gc();

		// Initialize
		mHrZeroWarningDialog = new Dialog(mContext, R.style.TANCStyle2);
		mHrZeroWarningDialog.setContentView(R.layout.layout_hr_warning_dialog);
		ImageView anime_view = (ImageView) mHrZeroWarningDialog
				.findViewById(R.id.imageViewincline);
		TextView click2dismiss = (TextView) mHrZeroWarningDialog
				.findViewById(R.id.textView1);

		mHrZeroWarningDialog.getWindow().setGravity(
				Gravity.FILL);

		mHrZeroWarningDialog.show();

		anime_view.setBackgroundResource(R.anim.heart_rate_warning);
		final AnimationDrawable frameAnimation = (AnimationDrawable) anime_view
				.getBackground();
		frameAnimation.start();

		// Dismiss dialog when user clicked the OK button.
		click2dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mHrZeroWarningDialog != null) {
					mHrZeroWarningDialog.dismiss();
					mHrZeroWarningDialog = null;

					// Stop sound
					mSoundPool.stop(mPlayedSoundId);

					frameAnimation.stop();
				}
			}
		});
	}

	/**
	 * Show warm up dialog.
	 */
	private void showWarmUpDialog() {
		System.gc();

		// Built only when absent and not cancelable by the user. It closes only on the
		// warm-up-ended broadcast, a force stop or the Stop status in refreshUI.
		if (mHrWarmUpDialog == null) {
			mHrWarmUpDialog = new Dialog(mContext, R.style.TANCStyleNoBg);
			mHrWarmUpDialog
					.setContentView(R.layout.layout_hr_warm_up_dialog);
			mHrWarmUpDialog.getWindow().setGravity(Gravity.RIGHT);
			mHrWarmUpDialog.setCancelable(false);

			ImageView anime_view = (ImageView) mHrWarmUpDialog
					.findViewById(R.id.imageViewincline);
			mHrWarmUpDialog.show();

			anime_view.setBackgroundResource(R.anim.hrc_warmup_anime);
			AnimationDrawable frameAnimation = (AnimationDrawable) anime_view
					.getBackground();
			frameAnimation.start();
		}
	}

	/**
	 * Show slow down dialog.
	 */
	private void showSlowDownDialog() {
		System.gc();

		// Reuses the warning layout with a transparent window anchored left and the slow-down
		// animation; onReceive then takes over stepping its frames.
		mSlowDownDialog = new Dialog(mContext, R.style.TANCStyleNoBg);
		mSlowDownDialog.setContentView(R.layout.layout_hr_warning_dialog);
		ImageView anime_view = (ImageView) mSlowDownDialog
				.findViewById(R.id.imageViewincline);

		mSlowDownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mSlowDownDialog.getWindow().setGravity(Gravity.LEFT);

		mSlowDownDialog.show();

		anime_view.setBackgroundResource(R.anim.speed_slow_down_anime);
		AnimationDrawable frameAnimation = (AnimationDrawable) anime_view
				.getBackground();
		frameAnimation.start();
	}

	/**
	 * Show workout summary.
	 */
	private void showWorkoutSummary() {
		// Closes any slow-down dialog, sends TotalReset, adjusts TargetTime for warm-up, then
		// opens the summary.
		if (!bFinished) {
			if (mSlowDownDialog != null) {
				mSlowDownDialog.dismiss();
			}
			
			bFinished = true;

			// Send end by user command here
			mFuctionHandler
					.sendKeyCommand(ADFunction.CmdKeyCommandTotalReset);

			// For expected target time seconds.
			if (bNeedsAddWarmUpTims) {
				// Example: TargetTime 30 with warm-up ended normally becomes 32; if warm-up was
				// still running, the next step sets it to 2 instead.
				ADSportData.TargetTime += 2;
			}

			if (bStoppedWhenWarmingUp) {
				ADSportData.TargetTime = 2;
			}

			// Display workout summary.
			Intent ws = new Intent(mContext, ADWorkoutSummaryActivity.class);
			System.gc();
			// Finishing this activity removes the workout screen from the back stack behind the
			// summary.
			mContext.startActivity(ws);
			mContext.finish();
		}
	}

	/**
	 * Bluetooth-lost alert whose OK button stops polling, disconnects and closes this screen
	 * without a summary.
	 */
	private void showMsgDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.warning);
		alert.setMessage(R.string.bluetooth_disconnected_);

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mFuctionHandler.stopCheckSportData();
				mFuctionHandler.disconnect();

				finish();
			}
		};
		alert.setNeutralButton(R.string.ok, OkClick);

		alert.show();
	}

	/**
	 * Show safe key error dialog.
	 */
	private void showSafeKeyErrorDialog() {
		// Builds the dialog only when none is showing. It also sets bExceptions so refreshUI shows
		// the paused state, and stops polling.
		if (mSafeKeyDialog == null) {
			bExceptions = true;

			mFuctionHandler.stopCheckSportData();

			System.gc();

			mSafeKeyDialog = new Dialog(mContext, R.style.TANCStyleNoBg);
			mSafeKeyDialog
					.setContentView(R.layout.layout_hr_warning_dialog);
			ImageView anime_view = (ImageView) mSafeKeyDialog
					.findViewById(R.id.imageViewincline);

			mSafeKeyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mSafeKeyDialog.getWindow().setGravity(Gravity.CENTER);

			mSafeKeyDialog.show();

			anime_view.setBackgroundResource(R.anim.safekey_warning_anime);
			AnimationDrawable frameAnimation = (AnimationDrawable) anime_view
					.getBackground();
			frameAnimation.start();
		}

		// Each broadcast cancels the pending countdown and starts a new one, so the dialog stays
		// up while errors keep arriving.
		if (mSafeKeyTimer != null) {
			mSafeKeyTimer.cancel();
		}

		mSafeKeyTimer = new Timer();
		mSafeKeyTimer.schedule(new TimerTask() {
			// After 3 s with no new broadcast, the dialog is closed and cleared so the next error
			// builds a fresh one, then checkSportDataLoadStatus(2) is sent; bExceptions stays set.
			@Override
			public void run() {
				if (mSafeKeyDialog != null) {
					mSafeKeyDialog.dismiss();
					mSafeKeyDialog = null;
				}

				mFuctionHandler
						.checkSportDataLoadStatus((byte) 2);
			}
		}, 3000);
	}

}
