/*
 * Sends a user's rating for one news item to the add_rating endpoint and, when the reply carries
 * new totals, stores them in the local database.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class SubmitNewsRatingTask extends AsyncTask<String, Void, String> {

	private Context context;
	private String newsId, category;

	public SubmitNewsRatingTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... args) {
		// Arguments are positional: news id, category, then rating. Fewer than three throws.
		newsId = args[0];
		category = args[1];
		String rating = args[2];
		String fullURL = AppEssentials.rootPath + "/add_rating?category=" + Uri.encode(category)
				+ "&news_id=" + Uri.encode(newsId) + "&rating=" + rating;
		String response = JSONParser.readJSONFeed(fullURL);
		return response;
	}

	protected void onPostExecute(String result) {
		// An empty body or "{}" counts as failure. A parse error or a missing field is only
		// printed, and the stored rating is left unchanged.
		if (result.length() != 0 && result.equals("{}") == false) {
			DatabaseHelper db = DatabaseHelper.getInstance(context);
			try {
				JSONObject jsonNewsObject = new JSONObject(result);
				String avgRating = jsonNewsObject.getString("avg_rating");
				Integer totalRatings = jsonNewsObject.getInt("total_ratings");
				db.updateRating(category, newsId, totalRatings, avgRating);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d("NEWS: Rating sent to ", "failed");
		}
	}
}
