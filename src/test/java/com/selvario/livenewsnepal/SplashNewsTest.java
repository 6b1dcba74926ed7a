package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;

public class SplashNewsTest extends AppTest {

	@Test
	public void splashOpensMainActivityWithItsTabs() {
		ActionBar bar = startApp().getSupportActionBar();
		String[] tabs = { "Latest News", "CA News", "Top Rated", "Most Shared", "Saved News" };
		assertEquals(tabs.length, bar.getTabCount());
		for (int i = 0; i < tabs.length; i++)
			assertEquals(tabs[i], bar.getTabAt(i).getText());
	}
}
