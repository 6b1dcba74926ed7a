// The README's start command: starts the news server replacement, then the app as a device would,
// the manifest's launcher activity under Robolectric, follows it to the next screen after its
// 2.5 s, and prints what each screen shows. Run: mvn -q test -Dtest=AppStart
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	// The app's logs (Robolectric prints them) go nowhere; the screens go to the console.
	private static final PrintStream screen = System.out;

	@Test
	public void start() throws Exception {
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		NewsServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Frames come as the clock moves, as on a device, not all at once.
		ShadowChoreographer.setPaused(true);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		show(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		show(main);
	}

	private static void show(Activity activity) {
		screen.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		if (ShadowToast.shownToastCount() > 0)
			screen.println("  toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void print(View view, String indent) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			screen.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
