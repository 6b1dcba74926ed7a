package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashNewsTest extends AppTest {

	private static File adFile(String category) {
		return new File(Environment.getExternalStorageDirectory(), "breaking_news_nepal/" + category + ".jpg");
	}

	@Test
	public void splashOpensMainActivityWithItsTabs() {
		ActionBar bar = startApp().getSupportActionBar();
		String[] tabs = { "Latest News", "CA News", "Top Rated", "Most Shared", "Saved News", "Tags" };
		assertEquals(tabs.length, bar.getTabCount());
		for (int i = 0; i < tabs.length; i++)
			assertEquals(tabs[i], bar.getTabAt(i).getText());
	}

	@Test
	public void adsAreStoredAndTheSplashAdShowsOnTheNextStart() throws Exception {
		SplashNews first = Robolectric.buildActivity(SplashNews.class).setup().get();
		assertNull(((ImageView) first.findViewById(R.id.iv_for_ad)).getDrawable());
		settle();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("newsPrefs", 0);
		for (String category : AppEssentials.AD_CATEGORIES) {
			assertEquals(category, true, adFile(category).exists());
			assertEquals(1, prefs.getInt(category, 0));
			assertEquals("http://ads.example/" + category.replace(" ", ""), prefs.getString(category + "link", null));
		}
		SplashNews next = Robolectric.buildActivity(SplashNews.class).setup().get();
		assertNotNull(((ImageView) next.findViewById(R.id.iv_for_ad)).getDrawable());
	}

	@Test
	public void onlyAnAdWhoseVersionChangedIsFetchedAgain() throws Exception {
		Robolectric.buildActivity(SplashNews.class).setup();
		settle();
		Files.write(adFile("National").toPath(), "kept".getBytes());
		Files.write(adFile("Politics").toPath(), "old".getBytes());
		JSONArray ads = server.ads();
		for (int i = 0; i < ads.length(); i++)
			if (ads.getJSONObject(i).getString("category").equals("Politics"))
				ads.getJSONObject(i).put("version", 2).put("link", "http://ads.example/new");
		Robolectric.buildActivity(SplashNews.class).setup();
		settle();
		assertEquals("kept", new String(Files.readAllBytes(adFile("National").toPath())));
		assertEquals(false, "old".equals(new String(Files.readAllBytes(adFile("Politics").toPath()))));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("newsPrefs", 0);
		assertEquals(2, prefs.getInt("Politics", 0));
		assertEquals("http://ads.example/new", prefs.getString("Politicslink", null));
	}
}
