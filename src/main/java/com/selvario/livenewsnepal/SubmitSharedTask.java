/*
 * Tells the server a news item was shared by calling inc_shares with its URL-encoded category and
 * id. The reply is only checked and logged.
 */
package com.selvario.livenewsnepal;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public class SubmitSharedTask extends AsyncTask<String, Void, String> {

	private String newsId, category;

	@Override
	protected String doInBackground(String... args) {
		// Expects the news id first, then the category.
		newsId = args[0];
		category = args[1];
		String fullURL = AppEssentials.rootPath + "/inc_shares?category=" + Uri.encode(category)
				+ "&news_id=" + Uri.encode(newsId);
		String response = JSONParser.readJSONFeed(fullURL);
		return response;
	}

	protected void onPostExecute(String result) {
		if (result.length() != 0 && result.equals("{}") == false) {
			Log.d("NEWS: Sharing sent to ", "successfully");
		} else {
			Log.d("NEWS: Sharing sent to ", "failed");
		}
	}
}
