/*
 * Checks the main screen's news pagers against the news server replacement: the first fill,
 * paging, refresh of one category and of all categories, no connection, the per-category cap and a
 * failed reply. Items the test adds to the server appear only after a refresh.
 */
package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Arrays;

import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LatestNewsTest extends AppTest {

	/**
	 * Returns the pager adapter's count, which is one page per stored item of that category.
	 */
	private static int pages(View overview, int pagerId) {
		return ((ViewPager) overview.findViewById(pagerId)).getAdapter().getCount();
	}

	@Test
	public void theEightPagersFillFromTheServerOnOpen() {
		View overview = fragment(startApp(), NewsOverviewFragment.class, null).getView();
		// The headlines pager takes the top ten, and each other pager takes the three items its
		// category has in the shipped data.
		assertEquals(10, pages(overview, R.id.headlinesPager));
		int[] categories = { R.id.nationalPager, R.id.politicsPager, R.id.businessPager, R.id.sportsPager,
				R.id.entertainmentPager, R.id.internationalPager, R.id.unusualPager };
		for (int pager : categories)
			assertEquals(3, pages(overview, pager));
		// Variety's items fill the unusual pager, and its newest stored id is 121.
		assertEquals("121", DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getLatestNewsId("Variety"));
	}

	@Test
	public void pagingThroughHeadlinesLeavesNoListenersOfGoneItems() {
		View overview = fragment(startApp(), NewsOverviewFragment.class, null).getView();
		ViewPager headlines = (ViewPager) overview.findViewById(R.id.headlinesPager);
		// The count is taken before paging, so every page that the jump to 9 creates and the jump
		// back destroys must remove its global layout listener.
		int before = layoutListeners(overview.getViewTreeObserver());
		for (int page : new int[] { 9, 0 }) {
			headlines.setCurrentItem(page, false);
			settle();
		}
		assertEquals(before, layoutListeners(overview.getViewTreeObserver()));
	}

	private static int layoutListeners(ViewTreeObserver observer) {
		// The observer keeps its listeners in a private list, which is read here by reflection.
		return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners"), "size");
	}

	@Test
	public void aCategorysRefreshButtonSpinsAndUpdatesThatCategoryAlone() throws Exception {
		View overview = fragment(startApp(), NewsOverviewFragment.class, null).getView();
		server.addNews(item(200, "Sports"));
		server.addNews(item(201, "National"));
		ImageButton sports = (ImageButton) overview.findViewById(R.id.sportsButton);
		sports.performClick();
		// The spinner animation starts as soon as the button is pressed, before the reply arrives.
		assertTrue(sports.getDrawable() instanceof AnimationDrawable);
		settle();
		// After the reply the button shows the still spinner frame again.
		assertEquals(R.drawable.spinner_1, shadowOf(sports.getDrawable()).getCreatedFromResId());
		assertEquals(4, pages(overview, R.id.sportsPager));
		// The National item added at the same time stays unfetched, so only Sports grew.
		assertEquals(3, pages(overview, R.id.nationalPager));
	}

	@Test
	public void menuRefreshUpdatesAllCategories() throws Exception {
		MainActivity main = startApp();
		server.addNews(item(200, "Sports"));
		server.addNews(item(201, "National"));
		menu(main, R.id.refresh_all);
		View overview = fragment(main, NewsOverviewFragment.class, null).getView();
		assertEquals("Updating...", ShadowToast.getTextOfLatestToast());
		// Both categories grow by the one item each that was added.
		assertEquals(4, pages(overview, R.id.sportsPager));
		assertEquals(4, pages(overview, R.id.nationalPager));
	}

	@Test
	public void withoutAConnectionAToastSaysSo() {
		View overview = fragment(startApp(), NewsOverviewFragment.class, null).getView();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, checkConnection returns false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		overview.findViewById(R.id.sportsButton).performClick();
		assertEquals("No internet connection available, please try again later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCategoryKeepsAtMostMaxNewsItemsAndOnlyNewerNewsIsAdded() throws Exception {
		View overview = fragment(startApp(), NewsOverviewFragment.class, null).getView();
		// These are sixty new items, ids 300 to 359, more than the 50 a category keeps.
		for (int id = 300; id < 360; id++)
			server.addNews(item(id, "Business"));
		overview.findViewById(R.id.businessButton).performClick();
		settle();
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(AppEssentials.MAX_NEWS_ITEMS, db.getAllNewsByCategory("Business").size());
		// The newest item comes first, and its id becomes the category's latest id.
		assertEquals("Story 359", db.getAllNewsByCategory("Business").get(0).getTitle());
		assertEquals("359", db.getLatestNewsId("Business"));
		// a repeated item is not stored twice
		assertEquals(false, db.batchAddNews(new ArrayList<JSONObject>(Arrays.asList(item(359, "Business")))));
	}

	@Test
	public void aFailedReplyLeavesTheStoredNewsAndStopsTheSpinner() throws Exception {
		View overview = fragment(startApp(), NewsOverviewFragment.class, null).getView();
		// Stopping the server makes the refresh fail while the stored news stays.
		NewsServer.stop();
		ImageButton sports = (ImageButton) overview.findViewById(R.id.sportsButton);
		sports.performClick();
		settle();
		// The spinner stops on failure as well as on success.
		assertEquals(R.drawable.spinner_1, shadowOf(sports.getDrawable()).getCreatedFromResId());
		assertEquals(3, pages(overview, R.id.sportsPager));
	}
}
