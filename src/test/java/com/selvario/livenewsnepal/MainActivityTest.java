package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	private static final long TODAY = System.currentTimeMillis() / (24 * 60 * 60 * 1000);

	private static SharedPreferences requests() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("bnn_request", 0);
	}

	/** Starts MainActivity with the guide seen, the last prompt days ago, and returns the dialog it shows. */
	private static Dialog promptAfter(int days) {
		requests().edit().putBoolean("show", true).putLong("last_shown_date", TODAY - days).commit();
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		return ShadowDialog.getShownDialogs().size() == shown ? null : ShadowDialog.getLatestDialog();
	}

	private static String question(Dialog dialog) {
		return ((TextView) ((android.view.ViewGroup) dialog.findViewById(R.id.btn_yes).getParent().getParent()).getChildAt(0)).getText().toString();
	}

	@Test
	public void theFirstUseGuideShowsTwoScreensThenClosesForGood() {
		startApp();
		Dialog guide = ShadowDialog.getLatestDialog();
		ImageView screen = (ImageView) guide.findViewById(R.id.img_background);
		guide.findViewById(R.id.img_got_it).performClick();
		assertEquals(R.drawable.screen1, shadowOf(screen.getDrawable()).getCreatedFromResId());
		guide.findViewById(R.id.img_got_it).performClick();
		assertEquals(R.drawable.screen2, shadowOf(screen.getDrawable()).getCreatedFromResId());
		guide.findViewById(R.id.img_got_it).performClick();
		assertFalse(guide.isShowing());
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void thePromptWaitsThreeDaysAndEachLaunchRestartsTheWait() {
		assertNull(promptAfter(2));
		assertEquals(TODAY, requests().getLong("last_shown_date", 0));
		assertTrue(question(promptAfter(3)).contains("Rate us"));
	}

	@Test
	public void yesOnRateOpensTheStoreAndIsRememberedThenLikeFollows() {
		Dialog rate = promptAfter(3);
		rate.findViewById(R.id.btn_yes).performClick();
		assertTrue(requests().getBoolean("rate", false));
		assertEquals("market://details?id=com.selvario.livenewsnepal",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		Dialog like = promptAfter(3);
		assertTrue(question(like).contains("Facebook"));
		like.findViewById(R.id.btn_no).performClick();
		assertFalse(requests().getBoolean("facebook", false));
		// rate is done, so the like prompt comes again, and with both done nothing does
		assertTrue(question(promptAfter(3)).contains("Facebook"));
		requests().edit().putBoolean("facebook", true).commit();
		assertNull(promptAfter(3));
	}

	@Test
	public void withoutAStoreAppTheStoresWebPageOpens() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.selvario.livenewsnepal"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
		promptAfter(3).findViewById(R.id.btn_yes).performClick();
		assertEquals(web.getDataString(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutUsOpensContactUs() {
		menu(startApp(), R.id.about_us);
		assertEquals("About us", follow(ContactUs.class).getSupportActionBar().getTitle());
	}

	@Test
	public void backGoesToTheHomeScreen() {
		startApp().onBackPressed();
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
