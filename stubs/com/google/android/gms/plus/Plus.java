package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google+ sign-in of Play services (served by no registry; a sign-in service): the
 * signed-in person and account of a connected client.
 */
public final class Plus {
	public static final Api<PlusOptions> API = new Api<PlusOptions>();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class People {
		/** The signed-in person (named after the account), or null when the client is not connected. */
		public Person getCurrentPerson(GoogleApiClient client) {
			String account = client.isConnected() ? GoogleApiClient.signedInAccount : null;
			// The id is the account name and the display name is its part before "@", whereas
			// Google+ returns the profile's own id and name.
			return account == null ? null : new Person(account, account.split("@")[0]);
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? GoogleApiClient.signedInAccount : null;
		}

		/** Signs the account out, so the next connect() asks for a sign-in again. */
		public void clearDefaultAccount(GoogleApiClient client) {
			GoogleApiClient.signedInAccount = null;
		}
	}

	public static final class PlusOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public Builder addActivityTypes(String... activityTypes) {
				return this;
			}

			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}
}
