package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+ sign-in of Play services (served by no registry): a signed-in person.
 */
public class Person {
	private final String mId;
	private final String mDisplayName;

	public Person(String id, String displayName) {
		mId = id;
		mDisplayName = displayName;
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
