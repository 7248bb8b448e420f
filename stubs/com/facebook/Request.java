package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK Graph requests (served by no registry; a sign-in service): /me
 * answers the open session's user (its id), on the main thread; a closed session gets null.
 */
public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * Unlike the Graph API call, no request is sent and only the id is given.
	 */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		Map<String, Object> me = new HashMap<String, Object>();
		me.put("id", session.getUserId());
		final GraphUser user = session.isOpened() ? new GraphUser(me) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(user, new Response());
			}
		});
	}
}
