/*
 * Lets the user set a workout time target by dragging a rotary knob. An inner touch listener turns
 * the finger's angle around the knob's centre into changes of a value limited to 1–99. While
 * dragging, it plays a click for each 60° sector crossed, updates the number and the arc, and
 * rotates the knob image. The done button copies the chosen value into ADSportData.TargetTime and
 * opens ADLoadingActivity.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.utils.ImageUtil;
import com.cynovia.irunningplus.views.ADArcImageView;

public class ADTimeTargetSettingActivity extends Activity {

	/**
	 * Starts at 30, matching both the "30" shown in onCreate and the listener's starting
	 * currentValue for the "time" tag.
	 */
	private int mTargerTime = 30;
	Activity mContext = null;
	private SoundPool mSoundPool = null;
	private int mNockSoundId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adtime_target_setting);
		mContext = this; 
	
		// 不要螢幕自動暗掉
		mContext.getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		View control = mContext.findViewById(R.id.control_time);
		ImageView iv = ((ImageView) control.findViewById(R.id.typeicon));
		ImageUtil.setImageViewResource(iv, getResources(), R.drawable.ge_icon_time);
		ImageView rotater = (ImageView) control.findViewById(R.id.rotater);
		rotater.setTag("time");
		rotater.setOnTouchListener(new RotaterOnTouchListener());

		TextView number = (TextView) control.findViewById(R.id.numbercanvas);
		number.setText("0");
		ADArcImageView iv_arc = ((ADArcImageView) control.findViewById(R.id.circle_imageview));
		// A full 360° arc fits the starting value, because 30 equals one full turn (perCycle) for
		// time.
		iv_arc.setDraw(360);

		number.setText("30");
		
		// The click sound loads asynchronously, and its id is played by the listener on every
		// sector change.
		mSoundPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
		mNockSoundId = mSoundPool.load(this, R.raw.click_sound, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_adprogram_target_setting,
				menu);
		return true;
	}

	public void doneBtnPressed(View view) {
			// 記錄目標 時間
			ADSportData.TargetTime = mTargerTime;

			Intent intent = new Intent(this, ADLoadingActivity.class);
			startActivity(intent);
			finish();

	}

	private class RotaterOnTouchListener implements View.OnTouchListener {
		/**
		 * Indexed by quadrant number 1–4, so slot 0 is never used. All slots are cleared on
		 * touch-down, and the current quadrant is marked on every event.
		 */
		boolean[] quadrantTouched = new boolean[5];
		Matrix matrix = new Matrix();
		private double startAngle;
		int value = 0;
		int value2 = 1;
		double currentValue = -1;
		/**
		 * For the "time" tag these defaults are replaced on every event with 1–99 and 30 units per
		 * turn.
		 */
		int max = 999;
		int min = 0;
		int perCycle = 120;		// 轉一圈的數值，配合 360 度

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getTag().equals("time")) {
				max = 99;
				min = 1;
				perCycle = 30;
				if (currentValue == -1)
					currentValue = 30;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < quadrantTouched.length; i++)
					quadrantTouched[i] = false;
				startAngle = getAngle(event.getX(), event.getY(), (ImageView) v);
				break;
			case MotionEvent.ACTION_MOVE:
				double currentAngle = getAngle(event.getX(), event.getY(),
						(ImageView) v);

				// Whole 60° sectors of the current angle: 0–359° gives 0 to 5. Each change plays a
				// click and pauses the UI thread for 10 ms.
				int nicks = (int) (Math.signum(currentAngle) * Math
						.floor(Math.abs(currentAngle) / (360 / 6)));
				if (value != nicks) {
					mSoundPool.play(mNockSoundId, 1, 1, 0, 0, 1);
					SystemClock.sleep(10);
					value = nicks;
				}
				double diff = (startAngle - currentAngle);
				// Undoes the jump when the finger crosses the 0°/360° line. For example, from 5°
				// to 355° gives diff −350, which becomes +10.
				if (diff > 300) {
					diff = diff - 360;
				}

				if (diff < -300) {
					diff = diff + 360;
				}

				// For time, 360/30 = 12° per unit. Angles grow counterclockwise, so a positive
				// diff means the finger turned clockwise, which raises the value; 24° clockwise
				// adds 2.
				currentValue += diff / ((360 / perCycle));

				if (currentValue < min)
					currentValue = min;
				if (currentValue > max)
					currentValue = max;

				if (v.getTag().equals("time")) {
					View control = mContext.findViewById(R.id.control_time);
					ADArcImageView iv_arc = ((ADArcImageView) control
							.findViewById(R.id.circle_imageview));
					TextView number = (TextView) control
							.findViewById(R.id.numbercanvas);
					mTargerTime = (int) currentValue;
					number.setText(mTargerTime + "");

					// Below one full turn the arc is drawn in proportion: 15 units × 12° = 180°.
					// Values of 30 or more draw the full circle.
					if (mTargerTime < perCycle)
						iv_arc.setDraw(mTargerTime * (360 / perCycle));
					else {
						iv_arc.setDraw(360);
					}
				}

				ImageView iv = (ImageView) v;
				// The matrix keeps building up these rotations, so the knob image follows the
				// finger's total turn.
				rotateIt((float) (startAngle - currentAngle), iv);

				// Storing the current angle makes each MOVE event apply only its own small change.
				startAngle = currentAngle;
				System.out.println("startAngle: " + startAngle);
				break;
			case MotionEvent.ACTION_UP:
			}
			quadrantTouched[getQuadrant(event.getX() - (v.getWidth() / 2),
					v.getHeight() - event.getY() - (v.getHeight() / 2))] = true;

			return true;
		}

		/**
		 * Measures from the view's centre with y flipped so that up is positive, then returns
		 * 0–360° counterclockwise from the right-hand side. For example, a point straight above
		 * the centre gives 90 and a point below it gives 270.
		 */
		private double getAngle(double xTouch, double yTouch, View view) {
			double x = xTouch - (view.getWidth() / 2d);
			double y = view.getHeight() - yTouch - (view.getHeight() / 2d);

			switch (getQuadrant(x, y)) {
			case 1:
				return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
			case 2:
				return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
			case 3:
				return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
			case 4:
				return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
			default:
				return 0;
			}
		}

		/**
		 * Points on an axis go to quadrant 1 or 4 when x is 0, and to 1 or 2 when y is 0.
		 */
		private int getQuadrant(double x, double y) {

			if (x >= 0) {
				return y >= 0 ? 1 : 4;
			} else {
				return y >= 0 ? 2 : 3;
			}
		}

		private void rotateIt(float degrees, ImageView view) {
			int width = view.getWidth();
			int height = view.getHeight();

			matrix.postRotate(degrees, width / 2, height / 2);

			view.setImageMatrix(matrix);
			Log.d("*******", degrees+"");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		System.gc();
	}
}
