/*
 * Runs the login, sign-up, settings and information screens under Robolectric and checks what each
 * refuses: the refusal shows as an alert dialog message or a toast, and the test checks that
 * nothing was stored or started. Account data lives in VendorCloud, which setUp empties before
 * each test so accounts from one test never reach another.
 */
package com.cynovia.irunningplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jobs.Host;
import standin.VendorCloud;

/** What the account jobs refuse: empty fields, mismatched passwords, a used e-mail, web pages without login. */
@RunWith(RobolectricTestRunner.class)
public class AccountErrorPathsTest {
	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	@Before
	public void setUp() {
		Host.device();
		VendorCloud.clear();
	}

	@Test
	public void loginWithAnEmptyFieldIsRefused() {
		ADProfileLoginActivity login = Robolectric.setupActivity(ADProfileLoginActivity.class);
		// Only the account is filled; the empty password alone must stop the login.
		type(login, R.id.login_account_edittext, "ann@example.com");
		login.findViewById(R.id.acc_sign_in_button).performClick();
		assertEquals(login.getString(R.string.account_and_password_should_not_be_empty_), message());
		// An empty stored e-mail shows the refused login saved nothing.
		assertEquals("", new com.cynovia.irunningplus.adapi.Preference(login).getEmail());
	}

	@Test
	public void signUpRefusesEmptyFieldsMismatchedPasswordsAndAUsedEmail() throws Exception {
		VendorCloud.addAccount("used@example.com", "first");
		ADProfileCreateAccountActivity create = Robolectric.setupActivity(ADProfileCreateAccountActivity.class);
		type(create, R.id.signup_account_edittext, "new@example.com");
		// type() replaces a field's whole text and fields keep their text across clicks, so each
		// later step changes only the field it names.
		type(create, R.id.signup_password_edittext, "pass1");
		create.findViewById(R.id.acc_sign_up_button).performClick();
		assertEquals(create.getString(R.string.account_and_password_should_not_be_empty_), message());

		// With all three fields now filled, the differing confirmation is the next refusal.
		type(create, R.id.signup_confirm_password_edittext, "pass2");
		create.findViewById(R.id.acc_sign_up_button).performClick();
		assertEquals(create.getString(R.string.passwords_are_not_match_), message());
		assertNull(VendorCloud.account("new@example.com"));

		type(create, R.id.signup_account_edittext, "used@example.com");
		// Passwords now match, so only the used e-mail can stop this sign-up; that refusal arrives
		// later, hence the 30 s wait.
		type(create, R.id.signup_confirm_password_edittext, "pass1");
		create.findViewById(R.id.acc_sign_up_button).performClick();
		String used = create.getString(R.string.this_e_mail_has_been_used_);
		assertTrue(Host.waitFor(() -> used.equals(message()), 30000));
		// The first password is still stored, so the refused sign-up did not overwrite the
		// account.
		assertEquals("first", VendorCloud.account("used@example.com").getString("pswd"));
	}

	@Test
	public void webPagesNeedALogin() {
		String placc = RuntimeEnvironment.getApplication().getString(R.string.placc);
		ADSettingActivity setting = Robolectric.setupActivity(ADSettingActivity.class);
		setting.findViewById(R.id.buttonMotionPlanning).performClick();
		assertEquals(placc, ShadowToast.getTextOfLatestToast());
		ADInformationActivity information = Robolectric.setupActivity(ADInformationActivity.class);
		information.findViewById(R.id.buttonndb1).performClick();
		information.findViewById(R.id.buttonndb2).performClick();
		// The toast count spans both screens: one from settings and two from information.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(placc, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
