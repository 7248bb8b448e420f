/*
 * Checks refusals on the heart-rate target, program edit and program storage screens; a refusal
 * shows an alert dialog, starts no screen and leaves ADSportData.TargetHr at 0. ADSportData is
 * static and shared, so clear() runs after every test to keep one test's target from reaching
 * another.
 */
package com.cynovia.irunningplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.ProgramUtil;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import jobs.Host;

/** The rules of the program and heart-rate screens: the custom target's 30..230 bpm, a program needs a name, an unreadable programs file is kept. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRulesTest {

	@BeforeClass
	public static void servers() {
		Host.servers();
	}

	@After
	public void clear() {
		ADSportData.clear();
	}

	@Test
	public void customHeartRateMustBe30To230() {
		// age 20: max 200 bpm, so 14 % is 28, 116 % is 232 and 15 % is 30
		ADHrTargetSettingActivity a = Robolectric.buildActivity(ADHrTargetSettingActivity.class).setup().get();
		a.optionCustomPressed(null);
		// OK with no digits entered is refused with the minimum message.
		a.btnOkPressed(null);
		assertRefused(a, R.string.min_bpm_must_exceed_30_);
		a.btnNum1Pressed(null);
		a.btnNum4Pressed(null);
		a.btnOkPressed(null);
		assertRefused(a, R.string.min_bpm_must_exceed_30_);
		a.btnNum1Pressed(null);
		a.btnNum1Pressed(null);
		a.btnNum6Pressed(null);
		a.btnOkPressed(null);
		assertRefused(a, R.string.min_bpm_must_not_exceed_230_);
		a.btnNum1Pressed(null);
		a.btnNum5Pressed(null);
		// 15 % of 200 is exactly 30, so the lower bound itself is accepted.
		a.btnOkPressed(null);
		assertEquals(30, ADSportData.TargetHr);
		assertEquals(ADTimeTargetSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void namelessProgramIsRefused() {
		ADUserProgramEditActivity a = Robolectric.buildActivity(ADUserProgramEditActivity.class).setup().get();
		a.findViewById(R.id.user_program_save_button).performClick();
		assertRefused(a, R.string.you_have_to_name_this_profle_);
		// Neither a profile nor its image is written for the refused save.
		assertEquals(0, ProgramUtil.getUserProgramProfiles().count());
		assertEquals(0, PathUtil.getUserProgramImagePath().list().length);
	}

	@Test
	public void anUnreadableProgramsFileIsNotOverwritten() throws Exception {
		// the user programs file cut short by an interrupted save
		File file = new File(PathUtil.getExternalPath(), ProgramUtil.USER_PROGRAMS_FILENAME);
		// The XML breaks off inside a string element, so the file cannot be parsed.
		String cut = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n<dict>\n<key>name</key>\n<string>Hi";
		FileUtils.writeStringToFile(file, cut, "UTF-8");
		ProgramUtil.appendUserProggramProfile(ProgramUtil.createUserProgramProfile("Flat", "flat.png", new int[20], new int[20]));
		// Appending to a file that does not parse must leave it byte for byte as it was, so the
		// programs already in it are not lost.
		assertEquals(cut, FileUtils.readFileToString(file, "UTF-8"));
	}

	private static void assertRefused(android.app.Activity a, int message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(message), shadowOf(d).getMessage().toString());
		// Dismissing and resetting the shadow makes the next getLatestAlertDialog see only a
		// dialog shown after this point.
		d.dismiss();
		ShadowAlertDialog.reset();
		assertNull(shadowOf(a).getNextStartedActivity());
		// TargetHr stays 0 because a refused entry does not set it.
		assertEquals(0, ADSportData.TargetHr);
	}
}
