/*
 * Fetches news for one category on a background thread and stores the result on the main thread.
 * doInBackground builds a get_updates URL from the category and the last known id, or switches to
 * the top-ten address for headlines, and returns the raw JSON text. It returns an empty string
 * when offline. onPostExecute writes the items through DatabaseHelper, refreshes the pager adapter
 * and resets the refresh button. setButton and setNotificationData must be called before execute,
 * because the callbacks read those fields.
 */
package com.selvario.livenewsnepal;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsReaderTask extends AsyncTask<String, Void, String> {
	private Context context;
	private NewsFragmentPagerAdapter pagerAdapter;
	private String newsCategory;
	private ImageButton button;
	MenuItem item;

	/**
	 * The second constructor also takes a menu item, which only starting() reads, to log whether
	 * one was given.
	 */
	public NewsReaderTask(Context context,
			NewsFragmentPagerAdapter pagerAdapter, String newsCategory) {
		this.context = context;
		this.pagerAdapter = pagerAdapter;
		this.newsCategory = newsCategory;
	}

	public NewsReaderTask(Context context,
			NewsFragmentPagerAdapter pagerAdapter, String newsCategory,
			MenuItem item) {
		this.context = context;
		this.pagerAdapter = pagerAdapter;
		this.newsCategory = newsCategory;
		this.item = item;
	}

	/**
	 * Notification fields, read only when pagerAdapter is null.
	 */
	NotificationManager notificationManager;
	String title, category, newsId;

	public void setNotificationData(String title, String category,
			String newsId, NotificationManager notificationManager) {
		this.title = title;
		this.category = category;
		this.newsId = newsId;
		this.notificationManager = notificationManager;
	}

	public void setButton(ImageButton button) {
		this.button = button;
	}

	@Override
	protected String doInBackground(String... latestIds) {
		// Only the first id is used; callers pass exactly one.
		String latestNewsId = latestIds[0];
		// For category "national" and id "42" this gives rootPath +
		// "/get_updates?category=national&id=42".
		String fullURL = AppEssentials.rootPath + "/get_updates?"
				+ "category=" + this.newsCategory + "&id=" + latestNewsId;
		
		Log.d("URL: category",fullURL);

		// The check matches "Headlines" anywhere in the built URL and replaces the whole address.
		if (fullURL.contains("Headlines")) {
			fullURL = AppEssentials.topTen;
			Log.d("NEWS headlines url", fullURL);
		}

		Log.d("-----NEWS full url", fullURL);

		// An empty result tells onPostExecute there is nothing to store.
		return (new AppEssentials().checkConnection(context)) ? JSONParser
				.readJSONFeed(fullURL) : "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.button != null) {
			this.button.setImageResource(R.drawable.indeterminate_progress_bar);
			((AnimationDrawable) this.button.getDrawable()).start();
		}
		starting(0);
	}

	// Logs whether a menu item was given
	private void starting(int id) {
		if (this.item == null) {
			Log.d("News menu null", "yes");
		} else {
			Log.d("News menu null", "no");
		}
	}

	@Override
	protected void onPostExecute(String result) {

		Log.d("URL: of postexecution"+newsCategory, "Successful");

		// Empty text, "{}" and "[]" all count as no new data, so the button is just reset.
		if (result.length() != 0 && !(result.equals("{}") || result.equals("[]"))) {
			DatabaseHelper db;
			JSONArray jsonNewsArray = null;
			JSONObject jsonNewsObject = null;
			Boolean isItObject = null;
			db = DatabaseHelper.getInstance(this.context);
			try {
				// The first character picks the format: an object with a "news" array is a
				// category update, and a bare array is the top-ten list.
				if (result.charAt(0) == '{') {
					Log.d("NEWS that was an object", "YES");
					jsonNewsObject = new JSONObject(result);
					jsonNewsArray = jsonNewsObject.getJSONArray("news");
					isItObject = true;
				} else if (result.charAt(0) == '[') {
					Log.d("NEWS that was an array", "YES");
					jsonNewsArray = new JSONArray(result);
					isItObject = false;
				}

				ArrayList<JSONObject> newsArray = new ArrayList<JSONObject>();

				for (int i = 0; i < jsonNewsArray.length(); i++) {
					newsArray.add(jsonNewsArray.getJSONObject(i));
				}

				String latestId;
				
				if (isItObject == true) {
					if (db.batchAddNews(newsArray)) {
						// "none" is stored when the server sends no latest_id, and it becomes the
						// id sent with the next request.
						latestId = "none";
						if (jsonNewsObject.has("latest_id")) {
							latestId = jsonNewsObject.getString("latest_id");
						}

						db.setLatestNewsId(newsCategory, latestId);

						// A null adapter means the notification flow, which uses the fields from
						// setNotificationData.
						if (pagerAdapter != null) {
							this.pagerAdapter.updateNews();
						} else {
							db.getIndexofNewsInCategory(this.category,
									this.newsId);
							GcmBroadcastReceiver.sendNotification(title,
									this.context);
						}
					}
					
				} else {
					// If it's a toptenArray
					db.batchAddTopRated(newsArray, "topTen");
					this.pagerAdapter.updateNewsOfTopTen();
				}
				
				// This runs for both formats once the data is stored.
				if (this.pagerAdapter != null) {
					this.pagerAdapter.notifyDataSetChanged();
				}
				if (this.button != null) {
					this.button.setImageResource(R.drawable.spinner_1);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				if (this.button != null) {
					this.button.setImageResource(R.drawable.spinner_1);
				}
			}
		} else if (this.button != null) {
			this.button.setImageResource(R.drawable.spinner_1);
		}
	}

	private void ending(int id) {
		
	}
}
