/*
 * Opens articles from the main screen's pagers and lists, then checks DetailNewsActivity's pager:
 * where the tapped item and the ad page land, state kept across recreation, the font size cycle,
 * rating, sharing and the ad link. The helpers reach page views through the pager adapter, whose
 * instantiateItem returns the fragment for a position.
 */
package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailNewsTest extends AppTest {

	/** Taps the item at a position of a Latest News pager. */
	static DetailNewsActivity tapLatest(MainActivity main, int pagerId, int position) {
		// Only one NewsOverviewFragment is expected, so no ratedOrShared filter is applied.
		View overview = fragment(main, NewsOverviewFragment.class, null).getView();
		ViewPager pager = (ViewPager) overview.findViewById(pagerId);
		pager.setCurrentItem(position);
		// support-v4 wraps a fragment's view; the tap lands on the item's own view
		View item = ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position)).getView();
		((ViewGroup) item).getChildAt(0).performClick();
		return follow(DetailNewsActivity.class);
	}

	static View page(DetailNewsActivity detail, int index) {
		// The detail pages wrap their views the same way, so the first child is the page's own
		// layout.
		return ((ViewGroup) ((Fragment) detail.detailNewsPagerAdapter.instantiateItem(detail.detailNewsPager, index)).getView()).getChildAt(0);
	}

	static View currentPage(DetailNewsActivity detail) {
		return page(detail, detail.detailNewsPager.getCurrentItem());
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void aTappedItemOpensAtItselfWithTheAdPageNextToIt() {
		MainActivity main = startApp();
		// The item is read from the database before the tap so the shown title can be compared
		// with what is stored at that position.
		News tapped = DatabaseHelper.getInstance(main).getAllNewsByCategory("National").get(1);
		DetailNewsActivity detail = tapLatest(main, R.id.nationalPager, 1);
		// National has three stored items in the shipped data, and one ad page makes four pages.
		assertEquals(4, detail.detailNewsPagerAdapter.getCount());
		assertEquals(1, detail.detailNewsPager.getCurrentItem());
		assertEquals(tapped.getTitle(), text(currentPage(detail), R.id.detailTitle));
		// The ad page follows the tapped item at index 2; it shows the ad layout and hides the
		// article scroll view.
		assertEquals(View.VISIBLE, page(detail, 2).findViewById(R.id.ll_ad).getVisibility());
		assertEquals(View.GONE, page(detail, 2).findViewById(R.id.scrollview_detail).getVisibility());
		// the two-argument factory makes an article page too
		assertEquals("no", DetailNewsFragment.newInstance(tapped, 1).getArguments().getString("Ad"));
	}

	@Test
	public void aRecreatedDetailScreenShowsItsArticleAndStillSaves() {
		Intent opened = tapLatest(startApp(), R.id.sportsPager, 0).getIntent();
		// A second activity is built from the intent the tap sent, so the test owns its controller
		// and can save its state.
		ActivityController<DetailNewsActivity> first = Robolectric.buildActivity(DetailNewsActivity.class, opened).setup();
		settle();
		String title = text(currentPage(first.get()), R.id.detailTitle);
		// as after a rotation: the state is saved, and a new activity is made from it
		Bundle state = new Bundle();
		// This follows a rotation: the old activity saves its state into the bundle and is
		// destroyed before a new one is built from it.
		first.pause().saveInstanceState(state).stop().destroy();
		DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, opened).setup(state).get();
		settle();
		assertEquals(title, text(currentPage(detail), R.id.detailTitle));
		// The save button on the rebuilt page must still work, not just show the old title.
		currentPage(detail).findViewById(R.id.save_button).performClick();
		assertEquals(title, DatabaseHelper.getInstance(detail).getSavedNews().get(0).getTitle());
	}

	@Test
	public void theLastItemOpensAfterTheAdPage() {
		MainActivity main = startApp();
		// Navigation item 2 is the tab with the Top Rated list.
		main.getSupportActionBar().setSelectedNavigationItem(2);
		settle();
		ListView topRated = (ListView) fragment(main, TopNewsFragment.class, "Top Rated").getView().findViewById(R.id.top_news_list);
		String last = ((News) topRated.getAdapter().getItem(9)).getTitle();
		// Position 9 is the last of the ten listed items.
		topRated.performItemClick(null, 9, 9);
		DetailNewsActivity detail = follow(DetailNewsActivity.class);
		// There are ten articles plus one ad page. No page can follow the last item, so the ad
		// index is 9 and the tapped item moves to 10.
		assertEquals(11, detail.detailNewsPagerAdapter.getCount());
		assertEquals(9, NewsUILStarts.getAdIndex());
		assertEquals(10, detail.detailNewsPager.getCurrentItem());
		assertEquals(last, text(currentPage(detail), R.id.detailTitle));
	}

	@Test
	public void theFontSizeCyclesAndThePagesRedraw() {
		DetailNewsActivity detail = tapLatest(startApp(), R.id.sportsPager, 0);
		// Each menu press moves to the next size, and after 23 the size wraps to 12, so six
		// presses end back on 15.
		for (int size : new int[] { 15, 18, 20, 23, 12, 15 }) {
			menu(detail, R.id.adjust_fontsize);
			assertEquals(size, ((TextView) currentPage(detail).findViewById(R.id.detailBody)).getTextSize(), 0.01);
		}
	}

	private static void rate(DetailNewsActivity detail, float stars) {
		// The dialog is the latest one ShadowAlertDialog recorded, and its positive button sends
		// the rating.
		currentPage(detail).findViewById(R.id.rate_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) dialog.findViewById(R.id.rating_bar_news)).setRating(stars);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void aRatingGoesToTheServerAndTheNewAverageIsStoredAndShown() throws Exception {
		DetailNewsActivity detail = tapLatest(startApp(), R.id.nationalPager, 0);
		// item 103: four ratings averaging 2.5, in the shipped data
		rate(detail, 1f);
		// Four ratings averaging 2.5 sum to 10. Adding 1 gives 11 over 5 ratings, an average of
		// 2.2, which the server count, the stored item and the page's rating bar must all show.
		assertEquals(5, server.item("103").getJSONObject("rating").getInt("total_ratings"));
		News stored = DatabaseHelper.getInstance(detail).getNewsById("National", "103");
		assertEquals(5, stored.getNumRates());
		assertEquals(2.2, stored.getAvgRating(), 0.001);
		assertEquals(2.2f, ((RatingBar) currentPage(detail).findViewById(R.id.ratingBar)).getRating(), 0.01);
	}

	@Test
	public void aFailedRatingChangesNothing() {
		DetailNewsActivity detail = tapLatest(startApp(), R.id.nationalPager, 0);
		// With the server down the rating request fails, so neither the stored count of 4 nor the
		// shown 2.5 may change.
		NewsServer.stop();
		rate(detail, 1f);
		News stored = DatabaseHelper.getInstance(detail).getNewsById("National", "103");
		assertEquals(4, stored.getNumRates());
		assertEquals(2.5f, ((RatingBar) currentPage(detail).findViewById(R.id.ratingBar)).getRating(), 0.01);
	}

	/**
	 * A fixed screen 360 dp wide at xhdpi, which is 720 pixels, gives the on-screen checks in
	 * shareVia a real width to test against.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theSharePanelReportsTheShareAndEachChannelStartsItsIntent() throws Exception {
		DetailNewsActivity detail = tapLatest(startApp(), R.id.nationalPager, 0);
		View page = currentPage(detail);
		page.findViewById(R.id.sharing_button).performClick();
		settle();
		View panel = page.findViewById(R.id.share_news_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The item's share count on the server is 9 once the panel opens, so opening the panel
		// reports the share.
		assertEquals(9, server.item("103").getInt("total_shares"));
		assertEquals(Intent.ACTION_SEND, shareVia(panel, "Email").getAction());
		assertEquals("vnd.android-dir/mms-sms", shareVia(panel, "SMS").getType());
		// none of these apps is installed, so their web pages open
		assertEquals("https://plus.google.com", shareVia(panel, "GooglePlus").getDataString());
		assertEquals("https://mobile.twitter.com", shareVia(panel, "Twitter").getDataString());
		assertEquals("https://m.facebook.com", shareVia(panel, "Facebook").getDataString());
		// with Twitter installed, its tweet screen gets the article's title
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Installing the package and its two send handlers makes the app use that app's send
		// screen instead of the web page.
		shadowOf(pm).installPackage(twitter);
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), handler("com.twitter.android.PostActivity"));
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("application/twitter"), handler("com.twitter.android.composer.SendTweet"));
		assertTrue(shareVia(panel, "Twitter").getStringExtra(Intent.EXTRA_TEXT).startsWith(text(page, R.id.detailTitle)));
	}

	private static ResolveInfo handler(String activity) {
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "com.twitter.android";
		handler.activityInfo.name = activity;
		return handler;
	}

	private static Intent shareVia(View panel, String channel) {
		// Channel buttons are found by their tag, which is the channel's name.
		View button = panel.findViewWithTag(channel);
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		// The button must have a width and lie fully within the screen's width in pixels.
		assertTrue(channel + " lies on the screen", button.getWidth() > 0 && at[0] >= 0
				&& at[0] + button.getWidth() <= button.getResources().getDisplayMetrics().widthPixels);
		ImageView image = (ImageView) button;
		RectF drawn = new RectF(image.getDrawable().getBounds());
		// The drawable's bounds, mapped through the view's image matrix, give where the picture is
		// drawn, and that must lie inside the view.
		image.getImageMatrix().mapRect(drawn);
		assertTrue(channel + "'s image lies whole in its button",
				new RectF(0, 0, image.getWidth(), image.getHeight()).contains(drawn));
		button.performClick();
		// The next started activity is taken as the intent this click sent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theAdPageOpensTheAdsStoredLink() {
		MainActivity main = startApp();
		DetailNewsActivity detail = tapLatest(main, R.id.nationalPager, 0);
		// Tapping item 0 puts the ad page at index 1.
		page(detail, 1).findViewById(R.id.iv_show_ad).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://ads.example/National", opened.getDataString());
		// The tap starts exactly one activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Variety's ad link is kept as UnusualStories'; before it is stored the default site opens
		RuntimeEnvironment.getApplication().getSharedPreferences("newsPrefs", 0).edit().remove("UnusualStorieslink").commit();
		backToMain();
		page(tapLatest(main, R.id.unusualPager, 0), 1).findViewById(R.id.iv_show_ad).performClick();
		assertEquals("http://www.newsportal.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
