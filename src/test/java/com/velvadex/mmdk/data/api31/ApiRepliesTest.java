/*
 * Checks how the SDK turns a 3.1 API reply into the error its caller receives, by pointing the API
 * host at a handler that answers a fixed status and body. It also checks that server times are
 * parsed in the server's zone. getUser swaps that handler in, calls getUserInfo and waits for the
 * callback. tearDown puts the default handler back and logs the user out, so no test sees
 * another's session or replies.
 */
package com.velvadex.mmdk.data.api31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.user.MmdkUserInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import jobs.Host;
import standin.Platform;
import standin.Servers;

/** How a 3.1 reply reaches the SDK's caller: the {"result":{status,errors,output}} envelope and the HTTP status. */
@RunWith(RobolectricTestRunner.class)
public class ApiRepliesTest {
	private static final String HOST = "api.trackerapp.example";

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
	public void errorsAreMappedFromTheStatusAndTheEnvelope() throws Exception {
		// This check runs before any token is set, so the request must fail locally whatever the
		// server would answer.
		assertEquals("a signed call without a user is not sent", MmdkErrorType.USER_NOT_LOGGED_IN,
				getUser(200, "{}").getErrorType());
		Mmdk.setUserToken("token", "secret");
		assertEquals(MmdkErrorType.USER_NOT_AUTHORIZED, getUser(401, "{}").getErrorType());
		assertEquals(MmdkErrorType.REQUEST_ERROR, getUser(404, "{}").getErrorType());
		assertEquals(MmdkErrorType.SERVER_ERROR, getUser(503, "{}").getErrorType());
		// A 200 whose envelope has status -1 is still a request error, and the server's error
		// strings reach the exception message.
		MmdkError refused = getUser(200, "{\"result\":{\"status\":-1,\"errors\":[\"user_id: no such user\"],\"output\":null}}");
		assertEquals(MmdkErrorType.REQUEST_ERROR, refused.getErrorType());
		assertTrue(refused.getException().getMessage().contains("user_id: no such user"));
		assertEquals("an empty body", MmdkErrorType.SERVER_ERROR, getUser(200, "").getErrorType());
		// This checks only that some error comes back, not which type.
		assertNotNull("a body that is no JSON at all", getUser(200, "<html>busy</html>"));
	}

	@Test
	public void aServerTimeIsReadInTheServerZoneWhateverTheDeviceZone() {
		TimeZone device = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			// 07:30 US/Central standard time is 13:30 UTC
			assertEquals(1705325400000L, new FormatDay().fromString("2024-01-15 07:30:00").getTime());
		} finally {
			// The default zone is global JVM state, so it is restored even when the assertion
			// fails.
			TimeZone.setDefault(device);
		}
	}

	/** Asks for the current user while the server answers code and body; returns the error the caller gets. */
	private static MmdkError getUser(final int code, final String body) throws Exception {
		Servers.host(HOST, exchange -> Servers.json(exchange, code, body));
		// Slot 2 is a separate done flag, set last. A null in slot 0 or slot 1 can't tell a
		// finished call from a pending one.
		final Object[] reply = new Object[3];
		Mmdk.getFactory().getUserManager().getUserInfo((MmdkUserInfo user, MmdkError error) -> {
			reply[0] = user;
			reply[1] = error;
			reply[2] = Boolean.TRUE;
		});
		// The test polls the flag before reading the slots. If no callback comes in time, the
		// assertion fails instead of returning a null error.
		assertTrue(Host.waitFor(() -> reply[2] != null, 20000));
		return (MmdkError) reply[1];
	}
}
