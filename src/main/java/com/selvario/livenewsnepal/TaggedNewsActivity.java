/*
 * Lists the news for one tag. The tag comes from the intent extra "tag", is trimmed and
 * URL-encoded into rootPath + "/news_for_tag/", and the returned JSON array becomes News objects
 * for the list. The same JSON objects are saved to the database under the category "tagged". A tap
 * opens DetailNewsActivity with that category and the tapped position.
 */
package com.selvario.livenewsnepal;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaggedNewsActivity extends SherlockFragmentActivity implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private NewsListAdapter mAdapter;
	private ArrayList<News> mNewsArray;

	String tag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_news);
		// A missing "tag" extra makes getStringExtra return null and trim throw, so callers must
		// always supply it.
		tag = getIntent().getStringExtra("tag").trim();
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_red)));
		bar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.background_bar));
		bar.setTitle("News for Tag: " + tag);
		mListView = (ListView) findViewById(R.id.top_news_list);
		mListView.setOnItemClickListener(this);
		mNewsArray = new ArrayList<News>();
		
		String url = AppEssentials.rootPath + "/news_for_tag/" + Uri.encode(tag);
		
		new TaggedNewsReaderTask().execute(url);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent intent = new Intent(this, DetailNewsActivity.class);
		intent.putExtra("category", "tagged");
		// The position indexes both mNewsArray and the stored "tagged" list, which are filled in
		// the same order.
		intent.putExtra("position", position);
		startActivity(intent);
	}

	private class TaggedNewsReaderTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... urls) {
			String allNewsString = JSONParser.readJSONFeed(urls[0]);
			return allNewsString;

		}

		protected void onPostExecute(String result) {
			// An empty body or "{}" shows nothing. A parse failure midway keeps the items already
			// added to mNewsArray but sets no adapter.
			if (result.length() != 0 && result.equals("{}") == false) {
				try {
					JSONArray jsonNewsArray = new JSONArray(result);
					ArrayList<JSONObject> taggedNews = new ArrayList<JSONObject>();
					for (int index = 0; index < jsonNewsArray.length(); index++) {
						JSONObject newsJSON = jsonNewsArray.getJSONObject(index);
						News news = AppEssentials.convertJSONObjectToNewsObject(newsJSON);
						mNewsArray.add(news);
						taggedNews.add(newsJSON);
					}
					// The detail screen pages through this same list.
					DatabaseHelper.getInstance(TaggedNewsActivity.this).batchAddTopRated(taggedNews, "tagged");
					mAdapter = new NewsListAdapter(TaggedNewsActivity.this,
							R.layout.fragment_news_overview, mNewsArray,
							getResources());
					mListView.setAdapter(mAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				return;
		}
	}
}
