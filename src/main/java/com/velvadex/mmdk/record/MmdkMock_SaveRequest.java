/*
 * Mock save retriever that makes a route and a workout with the builders of factory 6. It returns
 * them in a successful save result whose id is the local id given at construction. createRoute
 * fills the route with points from createLocations, and createWorkout names the workout after the
 * route and copies its id and distance.
 */
package com.velvadex.mmdk.record;

import android.location.Location;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.route.MmdkRouteBuilder;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MmdkMock_SaveRequest extends Retriever<Long, MmdkRecordResultSave, MmdkRecordManager.MmdkSaveInfoCallback> {
	private long mId;

	public MmdkMock_SaveRequest(final long localId, int flags) {
		super(flags);
		mId = localId;
	}

	@Override
	public MmdkRecordResultSave retrieveData(final Long key) {
		MmdkRouteData route = createRoute(54321);
		MmdkWorkout workout = createWorkout(mId, route);
		// The result is marked successful, with the time series complete.
		return new MmdkMock_SaveResult(mId, route, workout, true);
	}

	private MmdkWorkout createWorkout(long localRunId, MmdkRouteData route) {
		// Factory 6 is fixed here and does not come from the flags passed to the constructor.
		final MmdkWorkoutBuilder builder = Mmdk.getFactory(6).getWorkoutManager().getWorkoutBuilder();
		builder.setName("Run on " + route.getRouteName());
		builder.setStartTime(new Date());
		builder.setTimeTaken(60L);
		builder.setActivityTypeId(9L);
		builder.setRoute(route.getRouteId());
		builder.setDistance(route.getRouteDistance());
		final MmdkWorkout workout = builder.build();
		return workout;
	}

	private MmdkRouteData createRoute(long savedRouteId) {
		final MmdkRouteBuilder builder = Mmdk.getFactory(6).getRouteManager().getRouteBuilder();
		builder.setRouteName("Mock Route");
		builder.setRouteDistance(10.0);
		// The route gets 25 generated points.
		builder.setLocationPoints(createLocations(25));
		MmdkRouteData route = builder.build();

		return route;
	}

	private List<Location> createLocations(int n) {
		Double lng = -104.9969987;
		Double lngChng = .0001;

		Double lat = 39.75632465;
		Double latChng = .0001;

		Long ts = 1360350469642L;
		long tsChng = 1000;

		List<Location> locations = new ArrayList<Location>(n);
		// Each step adds 0.0001 to latitude and to longitude and 1000 ms to the time, so the 25
		// points span 24 seconds.
		for (int i = 0; i < n; i++) {
			final Location l = new Location("Mock");
			l.setLatitude(lat + (latChng * i));
			l.setLongitude(lng + (lngChng * i));
			l.setTime(ts + (i * tsChng));

			locations.add(l);
		}

		return locations;
	}
}
