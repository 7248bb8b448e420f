/*
 * Drives two RunKeeper failure paths under Robolectric and checks what the app is left with
 * afterwards. The first test opens the authorization dialog and posts a deny decision straight to
 * the authorization page's own server. It then hands the redirect that server returns to the
 * dialog's WebViewClient, as the WebView would. The second test stores a token and opens the
 * records screen so that its feed request fails. Both tests use the servers that Host.servers()
 * starts once for the class.
 */
package com.cynovia.irunningplus.runkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cynovia.irunningplus.ADRunkeeperRecordActivity;
import com.cynovia.irunningplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jobs.Host;

/** RunKeeper's error paths: a denied authorization, a feed that fails. */
@RunWith(RobolectricTestRunner.class)
public class RunKeeperTest {

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	@Test
	public void deniedAuthorizationStoresNothingAndSaysSo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Boolean> answers = new ArrayList<Boolean>();
		new RunKeeper(activity).auth(new RunKeeper.OnRunkeeperAuthFinishedListener() {
			@Override
			public void onAuthFinished(boolean success) {
				answers.add(success);
			}
		});

		// The user presses Deny on RunKeeper's page; the page redirects with an error.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's content view holds the WebView as its first child. The URL it last loaded
		// carries the client_id and redirect_uri that the deny form must send back.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		// The form goes to the page's own address with the query removed. Redirects are not
		// followed, so the Location header (the redirect that carries the error) can be handed to
		// the client by hand.
		HttpURLConnection post = (HttpURLConnection) new URL(page.buildUpon().clearQuery().build().toString()).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(("client_id=" + page.getQueryParameter("client_id") + "&redirect_uri="
				+ Uri.encode(page.getQueryParameter("redirect_uri")) + "&decision=deny").getBytes("UTF-8"));
		// Only this call runs the app's redirect handling; without it the listener would never be
		// called.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location"));

		// Exactly one callback, and it reports failure.
		assertEquals("[false]", answers.toString());
		assertFalse(dialog.isShowing());
		// The question goes to a fresh instance, so the answer cannot come from the object that
		// ran the flow.
		assertFalse(new RunKeeper(activity).isActivitied());
	}

	@Test
	public void failedFeedLeavesAnEmptyListAndNoSpinner() throws Exception {
		Activity any = Robolectric.buildActivity(Activity.class).get();
		// The token is written before the records screen is built so that the screen finds it and
		// asks for the feed. commit() writes synchronously, so the value is in place before the
		// build.
		any.getSharedPreferences("com.cynovia.runkeeper_preference", 0).edit().putString("runkeeper_token", "revoked")
				.putString("runkeeper_token_type", "Bearer").commit();
		Activity records = Robolectric.buildActivity(ADRunkeeperRecordActivity.class).setup().get();

		// The spinner closing marks the end of the failed request. The next line asserts the same
		// condition, so a wait that runs out still fails the test.
		Host.waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing(), 20000);
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		// The screen stays open, and its list has no rows.
		assertFalse(records.isFinishing());
		assertEquals(0, ((ListView) records.findViewById(R.id.listView1)).getAdapter().getCount());
	}
}
