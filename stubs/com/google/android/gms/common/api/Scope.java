package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (served by no registry): an OAuth scope a client asks for.
 */
public final class Scope {
	private final String mScopeUri;

	public Scope(String scopeUri) {
		mScopeUri = scopeUri;
	}

	@Override
	public String toString() {
		return mScopeUri;
	}
}
