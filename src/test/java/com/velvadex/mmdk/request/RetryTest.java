/*
 * Checks the SDK's retry store against a live API handler that the tests swap out to simulate
 * outages. The first test creates a user and a workout, makes the delete fail with 503, then calls
 * Retry.onReceive by hand twice. The first call comes while the server is still down, the second
 * after the normal handler is back. Before each call makeDue pulls the retry time into the past.
 * The second test makes the local route store unwritable just as the server accepts a route, then
 * checks that no retry is queued. call() and Done turn each callback-based SDK call into a
 * blocking one, and tearDown restores the handler and logs out.
 */
package com.velvadex.mmdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.cynovia.irunningplus.ADApplication;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.sun.net.httpserver.HttpHandler;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.user.MmdkUserInfoBuilder;
import com.velvadex.mmdk.user.MmdkUserInfoManager;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jobs.Host;
import standin.Platform;
import standin.Servers;

/** A call that failed on the server is kept in retriever_retry and sent again, with a growing back-off. */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {
	private static final String HOST = "api.velvadex.com";

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	@After
	public void tearDown() {
		Servers.host(HOST, Platform.start());
		Mmdk.logoutUser();
	}

	@Test
	public void aFailedWorkoutDeleteIsRetriedUntilTheServerTakesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MmdkUserInfoManager users = Mmdk.getFactory().getUserManager();
		MmdkUserInfoBuilder user = users.getUserInfoBuilder();
		// The nanoTime suffix keeps the e-mail unique, so this create never collides with a user
		// from an earlier run on the same server.
		user.setEmail("retry" + System.nanoTime() + "@example.com");
		user.setBirthdate(new Date(0));
		// Index 1 of the reply is the error; null means the create succeeded.
		assertNull(call(done -> users.createUser("pw", user.build(), done::set))[1]);
		MmdkWorkoutManager workouts = Mmdk.getFactory().getWorkoutManager();
		// Index 0 holds the created workout, whose id is needed at the end to ask for it again.
		MmdkWorkout workout = (MmdkWorkout) call(done -> workouts.createWorkout(workouts.getWorkoutBuilder()
				.setName("Gone").setStartTime(new Date()).setTimeTaken(600L).setDistance(1000.0).build(), done::set))[0];

		// From here on, every request to the API host gets a 503 with an empty JSON object as its
		// body.
		Servers.host(HOST, exchange -> Servers.json(exchange, 503, "{}"));
		// The outcome passed to the callback is not checked; what counts is that the failed delete
		// was queued.
		call(done -> workouts.deleteWorkout(workout, done::set));
		List<RetrieverRetryRecord> pending = RetrieverRetryRecord.getList(app);
		assertEquals(1, pending.size());
		// The first retry is scheduled about MIN_RETRY_PERIOD after now. The 5000 ms tolerance
		// absorbs the time the request itself took.
		assertEquals(RetrieverRetryRecord.MIN_RETRY_PERIOD, pending.get(0).getRetryTime().getTime()
				- System.currentTimeMillis(), 5000);

		// still down when it is due: kept, and the next try waits twice as long
		makeDue(app);
		// The receiver is called directly, so the test does not wait for any scheduled delivery.
		new Retry().onReceive(app, new Intent(app, Retry.class));
		// The condition only asks that the retry time be more than MIN_RETRY_PERIOD + 10 s ahead.
		// Any growth beyond that margin passes, a doubled wait included once MIN_RETRY_PERIOD
		// exceeds 10 s.
		assertTrue(Host.waitFor(() -> RetrieverRetryRecord.getList(app).get(0).getRetryTime().getTime()
				> System.currentTimeMillis() + RetrieverRetryRecord.MIN_RETRY_PERIOD + 10000, 20000));

		Servers.host(HOST, Platform.start());
		makeDue(app);
		// With the normal handler back, the due retry is sent again and, once accepted, removed
		// from the store.
		new Retry().onReceive(app, new Intent(app, Retry.class));
		assertTrue(Host.waitFor(() -> RetrieverRetryRecord.getList(app).isEmpty(), 20000));
		MmdkError gone = (MmdkError) call(done -> workouts.getWorkout(workout.getWorkoutId(), done::set))[1];
		// Asking for the deleted workout now fails as a request error, which shows that the
		// retried delete reached the server.
		assertEquals(MmdkErrorType.REQUEST_ERROR, gone.getErrorType());
	}

	@Test
	public void aRouteTheServerCreatedIsNotCreatedAgainWhenItsLocalUpdateFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the SDK stores routes under its application's files: start it on this test's application
		Mmdk.uninitialize();
		Mmdk.initialize(app, ADApplication.APP_CONSUMER, ADApplication.APP_SECRET);
		MmdkUserInfoManager users = Mmdk.getFactory().getUserManager();
		MmdkUserInfoBuilder user = users.getUserInfoBuilder();
		user.setEmail("route" + System.nanoTime() + "@example.com");
		user.setBirthdate(new Date(0));
		assertNull(call(done -> users.createUser("pw", user.build(), done::set))[1]);
		List<Location> track = new ArrayList<>();
		// The track is eleven points, each 0.001 degrees of latitude (about 111 m) from the last.
		// Ten steps make about 1112 m, the distance given to setRouteDistance below.
		for (int i = 0; i <= 10; i++) {
			Location point = new Location(LocationManager.GPS_PROVIDER);
			point.setLatitude(39.7392 + i * 0.001);
			point.setLongitude(-104.9903);
			track.add(point);
		}
		// the server takes the route, then the local copy can no longer be written (as on a full disk)
		HttpHandler platform = Platform.start();
		Servers.host(HOST, exchange -> {
			if (Servers.path(exchange).equals("/3.1/routes/create_route")) {
				// Each entry under the routes folder is replaced by an empty directory of the same
				// name, so a later write of a file to that path fails. This runs before
				// create_route reaches the server, so the route is accepted remotely and only the
				// local copy can't be written.
				for (File file : new File(app.getFilesDir(), "routes").listFiles()) {
					file.delete();
					file.mkdir();
				}
			}
			platform.handle(exchange);
		});
		MmdkRouteManager routes = Mmdk.getFactory().getRouteManager();
		MmdkRouteData route = (MmdkRouteData) call(done -> routes.createRoute(routes.getRouteBuilder()
				.setRouteName("River").setRoutePrivacy(Privacy.PUBLIC).setLocationPoints(track)
				.setRouteDistance(1112.0).addActivityId(16L).build(), done::set))[0];
		assertNotNull("the route id the server gave is kept", route.getRouteId());
		assertTrue("no retry that would create the route a second time", RetrieverRetryRecord.getList(app).isEmpty());
	}

	/** Moves every pending retry's time into the past (the back-off runs on the real clock). */
	private static void makeDue(Application app) throws Exception {
		// The update has no where clause, so every pending retry gets the epoch as its next retry
		// time and becomes due.
		Dao<RetrieverRetryRecord, Long> dao = RequestDatabase.getInstance(app).getDao(RetrieverRetryRecord.class);
		UpdateBuilder<RetrieverRetryRecord, Long> update = dao.updateBuilder();
		update.updateColumnValue(RetrieverRetryRecord.COLUMN_NEXT_RETRY, new Date(0));
		update.update();
	}

	/**
	 * Lets a lambda start an SDK call and pass Done's set method (done::set) as its callback.
	 */
	private interface Call {
		void start(Done done);
	}

	private static final class Done {
		/**
		 * The slots hold the result, the error and a done flag set last. The flag is needed
		 * because the result and the error may both be null.
		 */
		final Object[] reply = new Object[3];

		void set(Object result, MmdkError error) {
			reply[0] = result;
			reply[1] = error;
			reply[2] = Boolean.TRUE;
		}
	}

	/** Starts an SDK call and waits for its callback: {result, error}. */
	private static Object[] call(Call call) throws Exception {
		Done done = new Done();
		// The array itself is returned, so callers read [0] for the result and [1] for the error.
		// If the callback never comes, the assertion fails.
		call.start(done);
		assertTrue(Host.waitFor(() -> done.reply[2] != null, 20000));
		return done.reply;
	}
}
