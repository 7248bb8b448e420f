/*
 * Rebuilds a workout summary from a locally recorded session. retrieveData reads the stored save
 * info and every time-series row for one save id, then merges the rows into a single time-series
 * object. It feeds the start time, distance, duration, averages and the derived speed and pace
 * into a workout builder, taken from the factory for the same flags. Each optional value is
 * applied only when present, and a null id yields null.
 */
package com.velvadex.mmdk.record;

import android.content.Context;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkFactory;
import com.velvadex.mmdk.utils.Convert;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutBuilder;

import java.util.Date;
import java.util.List;

class Mmdk31_RecordRequestGetWorkout extends MmdkRecordManager.MmdkRecordRequestGetWorkout {
	private int mFlags;
	private Context mAppContext;

	public Mmdk31_RecordRequestGetWorkout(Context appContext, int flags) {
		super(flags);
		mAppContext = appContext;
		mFlags = flags;
	}

	@Override
	protected MmdkWorkout retrieveData(Long id) {
		MmdkWorkout workout = null;

		if (id != null) {

			// Retrieve SaveInfo and TimeSeries Information from Database.
			Mmdk31_SaveInfoDao saveInfoDao = new Mmdk31_SaveInfoDao(mAppContext);
			Mmdk31_TimeSeriesDao timeSeriesDao = new Mmdk31_TimeSeriesDao(mAppContext);

			Mmdk31_SaveInfo saveInfo = saveInfoDao.getSaveInfo(id);
			List<Mmdk31_TimeSeries> timeSeries = timeSeriesDao.getListFromSaveId(id);

			// Merge all of the TimeSeries entries into one TimeSeries object.
			Mmdk31_TimeSeries timeSeriesObject = new Mmdk31_TimeSeries(timeSeries);

			// Use the builder to create a MmdkWorkout from the saveInfo data and the merged timeSeries data.
			MmdkFactory factory = Mmdk.getFactory(mFlags);
			MmdkWorkoutBuilder builder = factory.getWorkoutManager().getWorkoutBuilder();

			Long startTime = saveInfo.getStartTime();
			// Treated as milliseconds, as the divisions by 1000 below show.
			Long totalTime = timeSeriesObject.getTimeOffset();

			Double totalDistance = timeSeriesObject.getTotalDistance();

			// Cadence arrives as an Integer, but the builder takes it as a double, hence the
			// doubleValue call below.
			Integer cadence = timeSeriesObject.getCadence();
			Integer heartrate = timeSeriesObject.getHeartRate();
			Double power = timeSeriesObject.getPower();

			if (startTime != null) {
				builder.setStartTime(new Date(startTime));
			}
			if (totalDistance != null) {
				builder.setDistance(totalDistance);
			}
			
			if (totalTime != null) {
				builder.setTimeTaken(totalTime / 1000);
			}

			// Both values must be positive so that neither division can hit zero. Example: 5000 m
			// over 1,500,000 ms gives 1500 s, a speed of 3.33 m/s and a pace of 0.3 s/m, before
			// Convert rescales each of them.
			if (totalDistance != null && totalDistance > 0 && totalTime != null && totalTime > 0) {
				double totalSeconds = totalTime / 1000.0;
				double avgSpeed = totalDistance / totalSeconds;
				builder.setAvgSpeed(Convert.meterPerSecToMeterPerHour(avgSpeed));

				double avgPace = totalSeconds / totalDistance;
				builder.setAvgPace(Convert.secPerMeterToMinPerMeter(avgPace));
			}

			if (cadence != null) {
				builder.setAvgCadence(cadence.doubleValue());
			}
			if (heartrate != null) {
				builder.setAvgHr(heartrate);
			}
			if (power != null) {
				builder.setAvgPower(power);
			}
			builder.setTimeTaken(saveInfo.getTotalTime() / 1000);

			workout = builder.build();
		}

		return workout;
	}
}
