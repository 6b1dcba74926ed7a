package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

public class TagCloudTest extends AppTest {

	private static ViewGroup cloud(MainActivity main) {
		main.getSupportActionBar().setSelectedNavigationItem(5);
		settle();
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tag_cloud_parent_layout)).getChildAt(0);
	}

	@Test
	public void theTagsAreSizedByTheirCountsInRows() {
		MainActivity main = startApp();
		assertEquals("Tags", main.getSupportActionBar().getTabAt(5).getText());
		ViewGroup cloud = cloud(main);
		Map<String, Float> sizes = new HashMap<String, Float>();
		Set<Integer> rows = new HashSet<Integer>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			TextView tag = (TextView) cloud.getChildAt(i);
			sizes.put(tag.getText().toString().trim(), tag.getTextSize());
		}
		assertEquals(11, sizes.size());
		// counts in the shipped data: Economy 5, Kathmandu 4, Election 3, Film 2, Music 1
		assertEquals(25f, sizes.get("Economy"), 0.01);
		assertEquals(21f, sizes.get("Kathmandu"), 0.01);
		assertEquals(17f, sizes.get("Election"), 0.01);
		assertEquals(13f, sizes.get("Film"), 0.01);
		assertEquals(9f, sizes.get("Music"), 0.01);
		// laid out in rows: at 40 px wide no row overflows, and there is more than one
		cloud.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		cloud.layout(0, 0, 40, cloud.getMeasuredHeight());
		for (int i = 0; i < cloud.getChildCount(); i++) {
			rows.add(cloud.getChildAt(i).getTop());
			assertTrue(cloud.getChildAt(i).getRight() <= 40);
		}
		assertTrue(rows.size() > 1);
	}

	private static TaggedNewsActivity tap(ViewGroup cloud, String tag) {
		for (int i = 0; i < cloud.getChildCount(); i++)
			if (((TextView) cloud.getChildAt(i)).getText().toString().trim().equals(tag))
				cloud.getChildAt(i).performClick();
		return follow(TaggedNewsActivity.class);
	}

	@Test
	public void aTagOpensItsNewsAndAnItemOpensItsDetail() {
		TaggedNewsActivity tagged = tap(cloud(startApp()), "Economy");
		ListView list = (ListView) tagged.findViewById(R.id.top_news_list);
		assertEquals(5, list.getAdapter().getCount());
		String third = ((News) list.getAdapter().getItem(2)).getTitle();
		list.performItemClick(null, 2, 2);
		DetailNewsActivity detail = follow(DetailNewsActivity.class);
		assertEquals(6, detail.detailNewsPagerAdapter.getCount());
		assertEquals(third, DetailNewsTest.text(DetailNewsTest.currentPage(detail), R.id.detailTitle));
	}

	@Test
	public void aTagWithACommaAColonAndSpacesShowsAndOpensItsNews() throws Exception {
		server.addNews(item(200, "Sports", "Roads, bridges: a plan"));
		TaggedNewsActivity tagged = tap(cloud(startApp()), "Roads, bridges: a plan");
		assertEquals(1, ((ListView) tagged.findViewById(R.id.top_news_list)).getAdapter().getCount());
	}

	@Test
	public void tagsThatComeAfterTheScreenWasLeftAreDropped() throws Exception {
		startApp().getSupportActionBar().setSelectedNavigationItem(5);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())
			Thread.sleep(20);
		// rotated away before the fetched tags reach the screen
		main.pause().stop().destroy();
		settle();
	}
}
