// The README's start command: starts the news server replacement, then the app as a device would,
// the manifest's launcher activity under Robolectric, follows it to MainActivity after its 2.5 s,
// and prints what each screen shows. Run: mvn -q test -Dtest=AppStart
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvario.livenewsnepal.AppTest;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppStart extends AppTest {

	// The app's logs (Robolectric prints them) go nowhere; the screens go to the console. A
	// failure still shows in the test report.
	private static final PrintStream screen = System.out;
	static {
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		System.setErr(System.out);
	}

	@Test
	public void start() {
		show(launch());
		show(toMain());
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
