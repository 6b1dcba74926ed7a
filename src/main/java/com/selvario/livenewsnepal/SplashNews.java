/*
 * Shows a splash screen for 2.5 seconds before opening MainActivity, while bringing cached ad
 * images on external storage up to date with the server. Each ad category has a JPEG named after
 * it in the app directory, and its saved version lives in the "newsPrefs" preferences under the
 * category name. FetchAllAds queues every category whose server version differs into the shared
 * AppEssentials.list. FetchAdsTask then downloads that queue one item per task, advancing
 * AppEssentials.adUpdating and starting the next task from its onPostExecute.
 */
package com.selvario.livenewsnepal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashNews extends Activity {

	/**
	 * Entry i lines up with AppEssentials.AD_CATEGORIES entry i: it is that category's name plus
	 * ".jpg" in the app directory.
	 */
	ArrayList<File> filesArray;
	ImageView iv;
	List<AdImageStuffs> list;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen_new);
		iv = (ImageView) findViewById(R.id.iv_for_ad);
		filesArray = new ArrayList<File>();
		File pathToGallery = new File(Environment.getExternalStorageDirectory()
				+ AppEssentials.appDir);
		if (!pathToGallery.exists())
			pathToGallery.mkdir();
		SharedPreferences specificFilePreferences = getSharedPreferences(
				"newsPrefs", Context.MODE_PRIVATE);
		int index;
		for (index = 0; index < AppEssentials.AD_CATEGORIES.size(); index++) {
			filesArray.add(new File(pathToGallery, AppEssentials.AD_CATEGORIES
					.get(index) + ".jpg"));
		}
		// Reset the stored version of every ad whose image is missing on the card
		for (index = 0; index < filesArray.size(); index++) {
			if (!filesArray.get(index).exists()) {
				Log.d("NEWS: that not in sdcard", filesArray.get(index)
						.toString());
				SharedPreferences.Editor editor = specificFilePreferences
						.edit();
				editor.putInt(AppEssentials.AD_CATEGORIES.get(index), 0);
				editor.commit();
			}
		}
		// Shows the cached image of the ninth category right away if it is on the card. The
		// category list must hold at least nine entries, or get(8) throws.
		if(filesArray.get(8).exists()){
			Bitmap bitmap = BitmapFactory
					.decodeFile(filesArray.get(8).toString());
			iv.setImageBitmap(bitmap);
		}
		// Ad syncing starts only when the connection check passes. The timer below runs either
		// way, so the app moves on whether or not the fetch runs.
		if (new AppEssentials().checkConnection(getApplicationContext())) {
			new FetchAllAds().execute();
		}
		// After 2500 ms MainActivity is started and this activity finished, so Back does not
		// return here. The ad tasks are not waited on.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(mainIntent);
				finish();
			}
		}, 2500);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named name + ".jpg", replacing any file of that
	 * name. The image is compressed into memory first, then written in one call. An IOException is
	 * only printed.
	 */
	public void saveTheBitmapToSdCard(Bitmap bitmap, String name) {
		File pathToGallery = new File(Environment.getExternalStorageDirectory()
				+ AppEssentials.appDir);
		pathToGallery.mkdirs();
		Log.d("Photo - card : path", pathToGallery.toString());
		File imageFile = new File(pathToGallery, name + ".jpg");
		try {
			String galleryPath = pathToGallery.getCanonicalPath() + File.separator;
			// Rejects names that resolve outside the directory: "../x" canonicalises to a path
			// that does not start with the gallery path, so nothing is written. The trailing
			// separator stops a sibling such as "<dir>Extra" from passing.
			if (!imageFile.getCanonicalPath().startsWith(galleryPath)) {
				Log.d("Photo - card : path", "outside of gallery: " + name);
				return;
			}
			ByteArrayOutputStream bytesOfImage = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytesOfImage);
			FileOutputStream fileOutputStream = new FileOutputStream(
					imageFile);
			fileOutputStream.write(bytesOfImage.toByteArray());
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class FetchAdTask extends AsyncTask<String, Void, Drawable> {

		Drawable dw;
		Bitmap bitmap;

		@Override
		protected Drawable doInBackground(String... params) {

			try {
				dw = Drawable.createFromStream((InputStream) new URL(AppEssentials.getImageURL("splash_ad"))
						.getContent(), null);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return dw;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			if (drawable != null) {
				if (new AppEssentials().checkAccessibilityOfSdCard()) {
					bitmap = AppEssentials.drawableToBitmap(drawable);
				}
				saveTheBitmapToSdCard(bitmap, "SplashAd");
			}
		}
	}
	
	/**
	 * Downloads the single queued ad at index AppEssentials.adUpdating. Its category, version and
	 * click target are copied into fields so onPostExecute can store them after the download.
	 */
	private class FetchAdsTask extends AsyncTask<String, Void, AdImageDrawable> {

		Drawable dw;
		Bitmap bitmap;
		String link = "";
		String category = "";
		String whereToNavigateOnClick = "bijay";
		int version = 0;

		@Override
		protected AdImageDrawable doInBackground(String... params) {
			AdImageDrawable adImageDrawable = null;
			// An index equal to the size means the queue is done, and null is returned. With 3
			// queued ads, tasks run with indexes 0, 1 and 2, and the task at 3 ends the chain.
			if (AppEssentials.list.size() == AppEssentials.adUpdating) {
				Log.d("NEWS: Finished pulling images", "yes");
			} else {
				AdImageStuffs updater = AppEssentials.list
						.get(AppEssentials.adUpdating);
				Log.d("NEWS: int",
						AppEssentials.adUpdating + "");
				Log.d("NEWS: Category", AppEssentials.list
						.size()
						+ "");
				category = updater.getAdCategory();
				link = updater.getAdLink();
				version = updater.getAdVersion();
				whereToNavigateOnClick = updater.getLinkToNavigate();
				try {
					dw = Drawable.createFromStream((InputStream) new URL(AppEssentials.getImageURL(link))
							.getContent(), null);
					adImageDrawable = new AdImageDrawable(dw,
							whereToNavigateOnClick);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return adImageDrawable;
		}

		@Override
		protected void onPostExecute(AdImageDrawable adImage) {
			if (adImage != null) {

				if (new AppEssentials().checkAccessibilityOfSdCard()) {

					bitmap = AppEssentials.drawableToBitmap(adImage
							.getDrawable());
					saveTheBitmapToSdCard(bitmap, category);

					SharedPreferences prefs = getSharedPreferences(
							"newsPrefs", Context.MODE_PRIVATE);

					int previousVersion = prefs.getInt(category, 12);
					Log.d("NEWS: Preferences value before updating",
							previousVersion + " this version of ad");

					SharedPreferences.Editor editor = prefs.edit();

					// Storing the server version makes FetchAllAds skip this category next time.
					// The click target is kept under category + "link".
					editor.putInt(category, version);

					editor.putString(category + "link", adImage.getLink());

					editor.commit();

					int updatedVersion = prefs.getInt(category, 12);

					Log.d("NEWS: Preferences value updated?", updatedVersion
							+ " this version of ad");

					// Move on to the next ad in the queue
					AppEssentials.adUpdating++;
					// The next task starts only after this image and its preferences are saved, so
					// downloads stay strictly one at a time.
					new FetchAdsTask().execute();
				}
			} else {
				// Reached when the queue is exhausted or a download failed. Clearing the queue and
				// index lets a later sync start from 0.
				AppEssentials.list.clear();
				AppEssentials.adUpdating = 0;
				Log.d("NEWS: Finished pulling images", "post executed");
			}

		}

	}

	private class FetchAllAds extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... params) {
			String newsText = JSONParser
					.readJSONFeed(AppEssentials.rootPath + "/get_ads");
			return newsText;

		}

		protected void onPostExecute(String result) {

			if (result != null) {
				List<AdImageStuffs> list = new ArrayList<AdImageStuffs>();
				try {
					JSONArray jArray = new JSONArray(result);
					SharedPreferences prefs = getSharedPreferences("newsPrefs", Context.MODE_PRIVATE);
					for (int index = 0; index < jArray.length(); index++) {
						JSONObject jObject = jArray.getJSONObject(index);
						String category = jObject.getString("category");
						String image = jObject.getString("image");
						int version = jObject.getInt("version");
						String linkToNavigate = jObject.getString("link");

						// A category never stored reads as 2, and one whose image was missing at
						// startup reads as 0. So a server version 3 against a stored 0 queues a
						// download, while equal values are skipped.
						int saved_version = prefs
								.getInt(category, 2);
						
						if (version != saved_version) {
							AdImageStuffs updater = new AdImageStuffs(image,
									category, version, linkToNavigate);
							list.add(updater);
							Log.d("NEWS: image asynctask", updater
									.getAdCategory()
									+ " New Version: "
									+ updater.getAdVersion()
									+ ", Old Version: "
									+ saved_version
									+ " Double Check:-" + category);
						}
					}
					// Assignment comes after the loop, so a JSONException leaves the previous
					// queue in place. The chain starts only if something differs.
					AppEssentials.list = list;
					if (AppEssentials.list.size() > 0) {
						AppEssentials.adUpdating = 0;
						new FetchAdsTask().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else
				return;

		}
	}

}
