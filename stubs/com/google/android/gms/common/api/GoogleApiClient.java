package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client (served by no registry; a sign-in service). It
 * connects only once a Google account of the device is signed in: until then connect() reports
 * SIGN_IN_REQUIRED with a resolution (the device's account chooser); a reconnect() after that
 * resolution signs in the device's Google account. Callbacks come on the main thread.
 */
public class GoogleApiClient {
	/** The signed-in account, kept across clients as Play services keep it; null when none. */
	public static String signedInAccount = null;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		/**
		 * addApi and addScope ignore their arguments, whereas Play services records them for the
		 * connection.
		 */
		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		/**
		 * Nothing is checked here, unlike Play services, whose build() throws when no API was
		 * added.
		 */
		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private boolean mConnecting, mConnected, mResolving;

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				if (signedInAccount != null) {
					mConnected = true;
					mCallbacks.onConnected(null);
				} else {
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false,
									null, null, null, null), new Runnable() {
								@Override
								public void run() {
									mResolving = true;
								}
							}));
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public void reconnect() {
		disconnect();
		if (mResolving) {
			mResolving = false;
			Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
			if (accounts.length > 0) {
				signedInAccount = accounts[0].name;
			}
		}
		connect();
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
