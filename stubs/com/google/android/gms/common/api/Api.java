package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (served by no registry): names an API a client is built with.
 */
public final class Api<O> {
	public Api() {
	}
}
