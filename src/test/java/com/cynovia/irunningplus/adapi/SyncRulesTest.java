/*
 * Logs in against VendorCloud and checks what the pull and delete jobs leave in the local
 * database, the cloud account and the pull date preference. The session, delete and database
 * helper singletons are static, so resetStatics waits for any pull to finish and nulls them by
 * reflection before and after each test. Local rows are read through starts() only when no pull is
 * running.
 */
package com.cynovia.irunningplus.adapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jobs.Host;
import standin.VendorCloud;
import ui.ADDatabaseAdapter;

/** Rules of the cloud sync: "db no data" empties the local records; delete keys are start times to the minute. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
	private static final String EMAIL = "bob@example.com";
	private Application mApp;

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	@Before
	public void setUp() throws Exception {
		resetStatics();
		mApp = RuntimeEnvironment.getApplication();
		VendorCloud.clear();
		VendorCloud.addAccount(EMAIL, "secret");
	}

	@After
	public void resetStatics() throws Exception {
		// A pull still running would use the singletons about to be cleared, so it is waited for
		// first; the result of this wait is not checked.
		Host.waitFor(() -> PullWorkoutFromIConsole.mImAlreadWorking == null, 20000);
		for (Object[] s : new Object[][] { { Session.class, "SHARED_SESSION_INSTANCE" }, { ADDeleteWorkout.class, "SHARED_INSTANCE" },
				{ Class.forName("ui.ADDatabaseAdapter$DatabaseHelper"), "helper" } }) {
			Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
			f.setAccessible(true);
			// Nulling the static fields keeps later tests from reaching instances built in an
			// earlier one.
			f.set(null, null);
		}
	}

	@Test
	public void dbNoDataEmptiesTheLocalRecordsAndKeepsThePullDate() throws Exception {
		ADDatabaseAdapter db = new ADDatabaseAdapter(mApp).open();
		// A local row exists before login, so an empty list afterwards shows the pull removed it.
		db.createSportData("Treadmill", "2024/03/05", "07:30", "08:00", "30", "0", 5.0f, 300, 10.0f);
		db.close();
		login();
		// starts() is empty while a pull runs, so the condition also asks that no pull is working.
		assertTrue(Host.waitFor(() -> PullWorkoutFromIConsole.mImAlreadWorking == null && starts().isEmpty(), 20000));
		assertEquals("2013-01-01 00:00:00", new Preference(mApp).getPullDate());
	}

	@Test
	public void aRowThatFailsToImportKeepsThePullDate() throws Exception {
		VendorCloud.addWorkout(EMAIL, "2024-03-05 07:30:00", 1800, 5.0f, 300, 10.0f);
		// A row stored without an average speed cannot be read.
		VendorCloud.account(EMAIL).getJSONArray("workouts").getJSONObject(0).remove("avgSpeed");
		login();
		assertTrue(Host.waitFor(() -> PullWorkoutFromIConsole.mImAlreadWorking == null, 20000));
		assertEquals("2013-01-01 00:00:00", new Preference(mApp).getPullDate());
	}

	@Test
	public void deleteKeysMatchCloudStartsToTheMinute() throws Exception {
		VendorCloud.addWorkout(EMAIL, "2024-03-05 07:30:45", 1800, 5.0f, 300, 10.0f);
		VendorCloud.addWorkout(EMAIL, "2024-03-05 07:31:00", 1800, 5.0f, 300, 10.0f);
		VendorCloud.addWorkout(EMAIL, "2024-03-06 07:30:00", 1800, 5.0f, 300, 10.0f);
		login();
		assertTrue(Host.waitFor(() -> starts().size() == 3, 20000));

		final List<JSONObject> answers = new ArrayList<JSONObject>();
		// The keys name 07:30 on both days; matched to the minute, they take the 07:30:45 workout
		// and the next day's, and leave 07:31:00.
		ADDeleteWorkout.sharedSession(mApp).delete(Arrays.asList("2024/03/05 07:30:00", "2024/03/06 07:30:00"), new Session.ResponseCallback() {
			@Override
			public void call(Session session, JSONObject response) {
				answers.add(response);
			}
		});
		// The callback, the end of any pull and the single remaining local row are all awaited, as
		// they arrive on other threads.
		assertTrue(Host.waitFor(() -> answers.size() == 1 && PullWorkoutFromIConsole.mImAlreadWorking == null && starts().size() == 1, 20000));
		assertTrue(answers.get(0).getBoolean("success"));
		// Local starts are kept to the minute, so the remaining row reads 07:31.
		assertEquals("[2024/03/05 07:31]", starts().toString());
		JSONArray cloud = VendorCloud.account(EMAIL).getJSONArray("workouts");
		assertEquals("2024-03-05 07:31:00", cloud.getJSONObject(0).getString("startTime"));
		assertEquals(1, cloud.length());
	}

	private void login() throws Exception {
		Session session = Session.sharedSession(mApp);
		session.isReadyForlogin(EMAIL, "secret");
		// The tests expect the pull to start once the session opens here.
		session.trySilenceLogin(null);
		assertTrue(Host.waitFor(() -> session.getSessionState() == SessionState.OPENED, 20000));
	}

	private List<String> starts() {
		List<String> starts = new ArrayList<String>();
		if (PullWorkoutFromIConsole.mImAlreadWorking == null) { // the pull's thread closes the shared database
			ADDatabaseAdapter db = new ADDatabaseAdapter(mApp).open();
			Cursor c = db.getAllSportData();
			while (c.moveToNext()) {
				// Columns 2 and 3 are joined with a space into date and start time.
				starts.add(c.getString(2) + " " + c.getString(3));
			}
			c.close();
			db.close();
		}
		return starts;
	}
}
