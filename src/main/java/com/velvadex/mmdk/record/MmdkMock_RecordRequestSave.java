/*
 * Mock save retriever that builds a route and a workout with the builders of the default factory.
 * It returns them in a successful save result whose id is the local id given at construction.
 * createRoute fills the route with points from createLocations, and createWorkout takes the
 * route's name, id and distance.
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

public class MmdkMock_RecordRequestSave extends Retriever<Long, MmdkRecordResultSave, MmdkRecordManager.MmdkSaveInfoCallback>
{
	private long mId;
	
	public MmdkMock_RecordRequestSave(long localId, int flags)
	{
		super(flags);
		mId = localId;
	}

	@Override
	protected MmdkRecordResultSave retrieveData(Long key) 
	{
		MmdkRouteData route = createRoute(54321);
		MmdkWorkout workout = createWorkout(mId, route);
		// The final true marks the time series as complete in the result.
		return new MmdkMock_SaveResult(mId, route, workout, true);
	}
	
	private MmdkWorkout createWorkout(long localRunId, MmdkRouteData route)
	{
		// Uses the no-argument factory lookup, unlike MmdkMock_SaveRequest, which asks for factory
		// 6.
		MmdkWorkoutBuilder builder = Mmdk.getFactory().getWorkoutManager().getWorkoutBuilder();
		// With the mock route this gives the name "Run on Mock Route".
		builder.setName("Run on " + route.getRouteName());
		builder.setStartTime(new Date());
		builder.setTimeTaken(60L);
		builder.setActivityTypeId(9L);
		// The workout links to the built route through its id and copies its distance.
		builder.setRoute(route.getRouteId());
		builder.setDistance(route.getRouteDistance());
		MmdkWorkout workout = builder.build();
		return workout;
	}
	
	private MmdkRouteData createRoute(long savedRouteId)
	{
		MmdkRouteBuilder builder = Mmdk.getFactory().getRouteManager().getRouteBuilder();
		builder.setRouteName("Mock Route");
		builder.setRouteDistance(10.0);
		builder.setLocationPoints(createLocations(25));
		MmdkRouteData route = builder.build();

		return route;
	}
	
	private List<Location> createLocations(int n)
	{
		Double lng = -104.9969987;
		Double lngChng = .0001;
		
		Double lat = 39.75632465;
		Double latChng = .0001;
		
		Long ts = 1360350469642L;
		long tsChng = 1000;
		
		List<Location> locations = new ArrayList<Location>(n);
		// Point i moves latitude and longitude by 0.0001 times i and time by 1000 ms times i; with
		// n = 25 the last point, i = 24, is 0.0024 away and 24000 ms later.
		for (int i = 0; i < n; i++)
		{
            Location l = new Location("Mock");
            l.setLatitude(lat + (latChng * i));
            l.setLongitude(lng + (lngChng * i));
            l.setTime(ts + (i * tsChng));
            locations.add(l);
		}
		
		return locations;
	}
}
