package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TopNewsTest extends AppTest {

	private static ListView list(MainActivity main, String section) {
		return (ListView) fragment(main, TopNewsFragment.class, section).getView().findViewById(R.id.top_news_list);
	}

	private static News row(ListView list, int row) {
		return (News) list.getAdapter().getItem(row);
	}

	private static void store(String section, int id) throws Exception {
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
				.batchAddTopRated(new ArrayList<JSONObject>(Arrays.asList(item(id, "Sports"))), section);
	}

	@Test
	public void theStoredListShowsAtOnceAndTheServersListReplacesItWhole() throws Exception {
		store("Top Rated", 900);
		MainActivity main = startApp();
		main.getSupportActionBar().setSelectedNavigationItem(2);
		assertEquals("Story 900", row(list(main, "Top Rated"), 0).getTitle());
		settle();
		ListView topRated = list(main, "Top Rated");
		assertEquals(10, topRated.getAdapter().getCount());
		for (int i = 1; i < 10; i++)
			assertTrue(row(topRated, i - 1).getAvgRating() >= row(topRated, i).getAvgRating());
	}

	@Test
	public void menuRefreshFetchesTheListAgain() throws Exception {
		MainActivity main = startApp();
		assertEquals(3, list(main, "election").getAdapter().getCount());
		main.getSupportActionBar().setSelectedNavigationItem(1);
		server.addNews(item(500, "Politics", "Election"));
		menu(main, R.id.refresh_all);
		ListView election = list(main, "election");
		assertEquals(4, election.getAdapter().getCount());
		assertEquals("Story 500", row(election, 0).getTitle());
	}

	@Test
	public void aFailedReplyLeavesTheStoredList() throws Exception {
		store("Most Shared", 900);
		MainActivity main = startApp();
		NewsServer.stop();
		main.getSupportActionBar().setSelectedNavigationItem(3);
		settle();
		ListView mostShared = list(main, "Most Shared");
		assertEquals(1, mostShared.getAdapter().getCount());
		assertEquals("Story 900", row(mostShared, 0).getTitle());
	}
}
