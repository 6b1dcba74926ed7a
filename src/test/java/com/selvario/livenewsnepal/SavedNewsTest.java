package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SavedNewsTest extends AppTest {

	private static ListView savedList(MainActivity main) {
		return (ListView) fragment(main, SavedNewsFragment.class, null).getView().findViewById(R.id.top_news_list);
	}

	@Test
	public void savedArticlesAreListedNewestFirst() {
		MainActivity main = startApp();
		DatabaseHelper db = DatabaseHelper.getInstance(main);
		String first = db.getAllNewsByCategory("Sports").get(0).getTitle();
		String second = db.getAllNewsByCategory("Sports").get(1).getTitle();
		DetailNewsActivity detail = DetailNewsTest.tapLatest(main, R.id.sportsPager, 0);
		DetailNewsTest.page(detail, 0).findViewById(R.id.save_button).performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		detail.detailNewsPager.setCurrentItem(2);
		DetailNewsTest.page(detail, 2).findViewById(R.id.save_button).performClick();
		backToMain();
		main.getSupportActionBar().setSelectedNavigationItem(4);
		ListView saved = savedList(main);
		assertEquals(2, saved.getAdapter().getCount());
		assertEquals(second, ((News) saved.getAdapter().getItem(0)).getTitle());
		assertEquals(first, ((News) saved.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void openedFromSavedNewsTheButtonRemovesTheArticle() {
		MainActivity main = startApp();
		DatabaseHelper db = DatabaseHelper.getInstance(main);
		db.toggleSaveNews(db.getNewsById("Sports", "110"));
		main.getSupportActionBar().setSelectedNavigationItem(4);
		savedList(main).performItemClick(null, 0, 0);
		DetailNewsActivity detail = follow(DetailNewsActivity.class);
		assertEquals("Remove", DetailNewsTest.text(DetailNewsTest.currentPage(detail), R.id.tvSaveNews));
		DetailNewsTest.currentPage(detail).findViewById(R.id.save_button).performClick();
		assertEquals("Removed", ShadowToast.getTextOfLatestToast());
		backToMain();
		assertEquals(0, savedList(main).getAdapter().getCount());
	}

	@Test
	public void menuRefreshReloadsTheSavedList() {
		MainActivity main = startApp();
		main.getSupportActionBar().setSelectedNavigationItem(4);
		assertEquals(0, savedList(main).getAdapter().getCount());
		DatabaseHelper db = DatabaseHelper.getInstance(main);
		db.toggleSaveNews(db.getNewsById("Sports", "110"));
		menu(main, R.id.refresh_all);
		assertEquals(1, savedList(main).getAdapter().getCount());
	}
}
