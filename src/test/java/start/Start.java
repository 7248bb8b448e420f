/*
 * Follows the app's start-up under Robolectric. Host.servers runs once first. The test then
 * follows the screens from the manifest's launcher, through the current tab's Intent and each
 * activity started after it, then draws the last screen into a PNG and prints its texts.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jobs.Host;

/**
 * The start (not a test; run it with mvn -B -q test -Dtest=Start): launches the app the way
 * Android does, with Robolectric as the host and the stand-ins running, saves what the screen shows
 * to target/start.png, prints its visible texts, and ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@BeforeClass
	public static void standIns() {
		Host.servers();
	}

	@Test
	public void start() throws Exception {
		Application app = Host.device();
		Host.console();

		// The launcher the manifest names; then the current tab's content, which the host's
		// TabHost keeps as an Intent; then whatever those screens start in turn.
		Activity top = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		StringBuilder screens = new StringBuilder(top.getLocalClassName());
		// The launcher must be a TabActivity or this cast throws; a tab whose content is not an
		// Intent gives null, and the loop is skipped.
		Intent next = shadowOf(shadowOf(((TabActivity) top).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		while (next != null) {
			Activity started = launch(next);
			screens.append(" > ").append(started.getLocalClassName());
			// The next Intent this activity started, or null when there is none, which ends the
			// chain; top is left at the deepest screen.
			next = shadowOf(started).getNextStartedActivity();
			top = started;
		}
		// The condition never holds, so the call always runs to its full limit of 1000 instead of
		// returning early.
		Host.waitFor(() -> false, 1000);

		View screen = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screens: " + screens);
		System.out.println("Visible texts:");
		printTexts(screen);
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// An Intent with no component gives null here, and a class that is not an Activity fails
		// in asSubclass.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(View view) {
		// False when this view or any ancestor is not visible, so hidden subtrees are skipped
		// whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks become spaces so each text prints on one line.
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
