package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging of Play services (served by no registry; a messaging
 * service): registering gives this app install one registration id.
 */
public class GoogleCloudMessaging {
	private static String sRegistrationId;

	public static GoogleCloudMessaging getInstance(Context context) {
		// Each call returns a new object, unlike Play services, which hands out one shared
		// instance.
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0].length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		synchronized (GoogleCloudMessaging.class) {
			if (sRegistrationId == null) {
				sRegistrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			}
			return sRegistrationId;
		}
	}
}
