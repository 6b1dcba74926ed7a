/*
 * Builds a tag cloud from the server's /tags object, which maps each tag name to a count.
 * onCreateView starts the fetch and returns a waiting view at once. When the JSON arrives, each
 * tag becomes a clickable TextView sized into one of five bands between the lowest and highest
 * count. The views go into a PredicateLayout inside the inflated cloud layout, which then replaces
 * the waiting view, and tapping a tag opens TaggedNewsActivity with its text.
 */
package com.selvario.livenewsnepal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TagCloudFragment extends Fragment {

	View view;
	ArrayList<JSONObject> itemsOfTags;
	/**
	 * Text sizes for the five bands, highest counts first. setTextSize reads them as scaled
	 * pixels.
	 */
	int font_size_very_big = 25;
	int font_size_big = 21;
	int font_size_medium = 17;
	int font_size_small = 13;
	int font_size_very_small = 9;

	int color_very_big;
	int color_big;
	int color_medium;
	int color_small;
	int color_very_small;

	/**
	 * Band limits taken from the counts: font_very_big is the highest count, font_very_small the
	 * lowest, and the others are spaced between them.
	 */
	double font_very_big;
	double font_big;
	double font_medium;
	double font_small;
	double font_very_small;

	View waitingView;
	Context baseContext;
	PredicateLayout predicateLayout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseContext = getActivity();
		predicateLayout = new PredicateLayout(baseContext);
		new TagCloudManagerAsyncTask()
				.execute(AppEssentials.rootPath + "/tags");
		view = inflater.inflate(R.layout.news_tag_cloud_fragment, container,
				false);
		waitingView = inflater.inflate(R.layout.waiting_ball_of_death, container,
				false);

		// The waiting view stays on screen until onPostExecute swaps in the cloud layout.
		return waitingView;
	}

	private class TagCloudManagerAsyncTask extends AsyncTask<String, Void, String> {
		Dialog dialog = null;
		@Override
		protected String doInBackground(String... urls) {
			String allTagsJson = JSONParser.readJSONFeed(urls[0]);
			return allTagsJson;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			try {

				// The view is gone when the user left before the tags came.
				if (result != null && getView() != null) {

					JSONObject jsonAllTags = new JSONObject(result);
					// The tag names, in the object's order; each one's count is read from the object
					String[] tagNamesInOrder = new String[jsonAllTags.length()];
					Iterator<String> tagNames = jsonAllTags.keys();
					for (int k = 0; tagNames.hasNext(); k++)
						tagNamesInOrder[k] = tagNames.next();
					
					int highestRating = 0;
					int lowestRating = 999999999;
					int i;
					for (i = 0; i < tagNamesInOrder.length; i++) {
						int tagCount = jsonAllTags.getInt(tagNamesInOrder[i]);
						if (tagCount < lowestRating)
							lowestRating = tagCount;
						if (tagCount > highestRating)
							highestRating = tagCount;

						font_very_big = highestRating;
						font_very_small = lowestRating;
					}
					// Splits the count range into fifths. For counts 2 to 52 the step is 10,
					// giving limits 42, 32 and 22, so the small band (2, 22] spans two steps.
					double difference = (font_very_big - font_very_small) / 5;
					font_big = font_very_big - difference;
					font_medium = font_very_big - 2 * difference;
					font_small = font_very_big - 3 * difference;
					int size_to_use = 10;
					for (i = 0; i < tagNamesInOrder.length; i++) {
						
						int tagCount = jsonAllTags.getInt(tagNamesInOrder[i]);

						// Each count falls into one band, with each band including its upper
						// limit. With one tag, or all counts equal, the step is 0 and every tag
						// gets the very-small size.
						if (tagCount <= font_very_big
								&& tagCount > font_big) {
							size_to_use = font_size_very_big;
						} else if (tagCount <= font_big
								&& tagCount > font_medium) {
							size_to_use = font_size_big;
						} else if (tagCount <= font_medium
								&& tagCount > font_small) {
							size_to_use = font_size_medium;
						} else if (tagCount <= font_small
								&& tagCount > font_very_small) {
							size_to_use = font_size_small;
						} else if (tagCount <= font_very_small) {
							size_to_use = font_size_very_small;
						}
						
						TextView t = new TextView(baseContext);

						t.setTextSize(size_to_use);
						
						String tagToShow = tagNamesInOrder[i];
						
						// Two trailing spaces separate neighbouring tags. The click handler passes
						// this padded text on, and TaggedNewsActivity trims it.
						t.setText(tagToShow + "  ");
						t.setClickable(true);
						t.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String tag = (String) ((TextView) v).getText();
								Intent taggedNewsActivity = new Intent(baseContext, TaggedNewsActivity.class);
								taggedNewsActivity.putExtra("tag", ((TextView) v).getText());
								startActivity(taggedNewsActivity);
								Toast.makeText(baseContext, tag, Toast.LENGTH_SHORT).show();
							}
						});
						t.setSingleLine(true);
						predicateLayout.addView(t, new ViewGroup.LayoutParams(
								2, 0));

					}
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 5, 0, 5);

					predicateLayout.setLayoutParams(params);

					LinearLayout tagCloudParentLayout = (LinearLayout) view
							.findViewById(R.id.tag_cloud_parent_layout);

					tagCloudParentLayout.setGravity(Gravity.CENTER_VERTICAL);

					tagCloudParentLayout.addView(predicateLayout);

					// getView() is the waiting view returned from onCreateView, which must be a
					// ViewGroup. All of its children are replaced by the cloud layout.
					ViewGroup parentView = (ViewGroup) getView();
					parentView.removeAllViews();
					parentView.addView(view);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
