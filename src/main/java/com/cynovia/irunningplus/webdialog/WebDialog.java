/*
 * Hosts a WebView in a dialog and turns the end of a web flow into a single callback. The
 * constructor takes the redirect prefix from the starting URL. onCreate installs the cancel hook
 * and a WebViewClient that watches each navigation. Every exit, whether a redirect, a load error
 * or a cancel, goes through complete, which reports once and dismisses.
 */
package com.cynovia.irunningplus.webdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (an OAuth authorize page) in a dialog. When the page leads to the redirect_uri
 * named in the page's own URL, the dialog closes and hands the redirect's query values (e.g.
 * "code", or "error" when refused) to the listener. A page that fails to load, or a cancelled
 * dialog, gives null values and an exception.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		public void onComplete(Bundle values, WebDialogException error);
	}

	private String mUrl;
	private String mRedirectUri;
	private OnCompleteListener mListener;
	private boolean mCompleted = false;

	public WebDialog(Context context, String url, int theme, OnCompleteListener listener) {
		super(context, theme);
		mUrl = url;
		// Null when the URL has no redirect_uri, and then no navigation is ever intercepted.
		mRedirectUri = Uri.parse(url).getQueryParameter("redirect_uri");
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Routes a cancel through complete, the same as the other exits.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new WebDialogException("cancelled"));
			}
		});

		WebView webView = new WebView(getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A prefix match: any URL that begins with the redirect counts, whatever follows
				// it. Returning false lets other pages load normally.
				if (mRedirectUri == null || !url.startsWith(mRedirectUri)) {
					return false;
				}
				Uri redirect = Uri.parse(url);
				Bundle values = new Bundle();
				// Each query key becomes a string; for a repeated key, getQueryParameter gives its
				// first value.
				for (String key : redirect.getQueryParameterNames()) {
					values.putString(key, redirect.getQueryParameter(key));
				}
				complete(values, null);
				// true keeps the WebView from loading the redirect target itself.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error ends the flow with the WebView's description.
				complete(null, new WebDialogException(description));
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(mUrl);
	}

	// The listener hears once, whichever comes first.
	private void complete(Bundle values, WebDialogException error) {
		if (!mCompleted) {
			mCompleted = true;
			if (mListener != null) {
				mListener.onComplete(values, error);
			}
		}
		// Dismisses on every call, so a late error or cancel after completion only closes the
		// dialog again. Dismissing does not fire the cancel listener.
		dismiss();
	}
}
