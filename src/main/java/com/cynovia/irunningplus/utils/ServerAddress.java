/*
 * Rewrites service addresses onto a base read from a system property. The property is read on
 * every call, so setting or clearing it takes effect with the next address.
 */
package com.cynovia.irunningplus.utils;

/**
 * The one setting for server addresses. Every server address the code names goes through of():
 * unset (the default), the address stays as written. With the system property
 * "irunningplus.server" set to a base such as http://127.0.0.1:8080, each address goes there
 * instead, its original host kept as the first path segment, e.g.
 * https://workout-sync.example/svc/svs -> http://127.0.0.1:8080/workout-sync.example/svc/svs
 */
public final class ServerAddress {
	public static final String SETTING = "irunningplus.server";

	private ServerAddress() {
	}

	public static String of(String url) {
		String base = System.getProperty(SETTING);
		int scheme = url.indexOf("://");
		// An address without "://" is returned unchanged, even when a base is set.
		if (base == null || base.length() == 0 || scheme < 0) {
			return url;
		}
		// Drops the scheme and "://" (its index + 3) and keeps host, path and query after the
		// base.
		return base + "/" + url.substring(scheme + 3);
	}
}
