/*
 * Checks the launcher's tabs: which screen each tag starts, that the Gym tab appears only outside
 * the US locale, and that Back on the Information screen switches the host back to Training. The
 * default locale is changed per test and restored after each, since it is JVM-wide.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.cynovia.irunningplus.ADGymCenterActivity;
import com.cynovia.irunningplus.ADInformationActivity;
import com.cynovia.irunningplus.ADMainActivity;
import com.cynovia.irunningplus.ADSettingActivity;
import com.cynovia.irunningplus.ADTrainingActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Locale;

/** The launcher's tabs, and Back on a tab returning to Training. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	/**
	 * Captured once when the class loads, before any test changes it.
	 */
	private static final Locale DEFAULT = Locale.getDefault();

	@BeforeClass
	public static void standIns() {
		Host.servers();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(DEFAULT);
	}

	@Test
	public void tabsInTheUsAndBackOnATabReturnsToTraining() throws Exception {
		Host.device();
		// Set before the launcher is built, since the tabs are made when it is created.
		Locale.setDefault(Locale.US);
		ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
		TabHost tabHost = main.getTabHost();
		ShadowTabHost tabs = shadowOf(tabHost);
		assertEquals(ADTrainingActivity.class.getName(), content(tabs, "tabTraining"));
		// getSpecByTag returns null for a tag that was never added.
		assertNull("no Gym tab in the US", tabs.getSpecByTag("tabGym"));
		assertEquals(ADSettingActivity.class.getName(), content(tabs, "tabSetting"));
		assertEquals(ADInformationActivity.class.getName(), content(tabs, "tabInformation"));

		tabHost.setCurrentTab(2);
		// The Information screen is built with the current tab's content intent, as the host would
		// start it.
		Activity information = Robolectric.buildActivity(ADInformationActivity.class,
				shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent()).setup().get();
		information.onBackPressed();
		// The wait's result is not checked; the tag assertion below fails if the switch never
		// came.
		Host.waitFor(() -> tabHost.getCurrentTab() == 0, 5000);
		assertEquals("tabTraining", tabHost.getCurrentTabTag());
	}

	@Test
	public void gymTabElsewhere() {
		Host.device();
		Locale.setDefault(Locale.UK);
		ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
		assertEquals(ADGymCenterActivity.class.getName(), content(shadowOf(main.getTabHost()), "tabGym"));
	}

	private static String content(ShadowTabHost tabs, String tag) {
		// The tag's content intent names the screen class the tab starts.
		Intent intent = shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
		return intent.getComponent().getClassName();
	}
}
