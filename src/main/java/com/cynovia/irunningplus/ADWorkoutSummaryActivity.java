/*
 * Fills the summary text views from ADSportData's final values. Only on first creation, it also
 * writes one sportdata row through ADDatabaseAdapter and asks PushWorkoutToIConsole to upload. The
 * displayed values use the user's units from PreferenceHelper, while the stored row is converted
 * to metric.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.adapi.PushWorkoutToIConsole;
import com.cynovia.irunningplus.iroute.ADDatabaseAdapter;
import com.cynovia.irunningplus.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the finished workout, stores it in the records table and hands it on to the cloud.
 */
public class ADWorkoutSummaryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adworkout_summary);

		PreferenceHelper ph = new PreferenceHelper(this);
		((TextView) findViewById(R.id.summary_time)).setText(ADSportData.getFinalTime());
		((TextView) findViewById(R.id.summary_distance)).setText(ADSportData.getFinalDistance() + " " + ph.getDistanceUnit());
		((TextView) findViewById(R.id.summary_calories)).setText(ADSportData.getFinalCalories());
		((TextView) findViewById(R.id.summary_avg_speed)).setText(ADSportData.getAvgSpeed() + " " + ph.getSpeedUnit());

		// The saved state is null only on first creation, so a recreated screen, after rotation
		// for example, neither stores nor pushes the workout a second time.
		if (savedInstanceState == null) {
			saveWorkout(ph);
			// Runs after the row is written and uses the application context, which outlives this
			// screen.
			PushWorkoutToIConsole.sharedSession(getApplicationContext()).push();
		}
	}

	/**
	 * Stored as PullWorkoutFromIConsole stores the cloud's workouts: date yyyy/MM/dd, times HH:mm,
	 * minutes and seconds unpadded, km, kcal and km/h (the console counts in the user's unit).
	 */
	private void saveWorkout(PreferenceHelper ph) {
		int seconds = ADSportData.getFinalSeconds();
		Date end = new Date();
		// Without a recorded StartTime, the start is derived from the duration: 1500 s ending at
		// 10:30 gives a start of 10:05.
		Date start = ADSportData.StartTime != null ? ADSportData.StartTime : new Date(end.getTime() - seconds * 1000L);
		SimpleDateFormat date_sdf = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm");

		ADDatabaseAdapter adapter = new ADDatabaseAdapter(this);
		adapter.open();
		// Minutes and seconds are split from one total: 1505 s stores "25" and "5". Calories are
		// truncated to whole kcal.
		adapter.createSportData("Treadmill", date_sdf.format(start), time_sdf.format(start), time_sdf.format(end),
				String.valueOf(seconds / 60), String.valueOf(seconds % 60),
				(float) ph.getMetricDistance(ADSportData.getFloatDistance()), (int) ADSportData.getFloatCalories(),
				(float) ph.getMetricDistance(ADSportData.getFloatAvgSpeed()));
		adapter.close();
	}

	public void okBtnPressed(View v) {
		finish();
	}
}
