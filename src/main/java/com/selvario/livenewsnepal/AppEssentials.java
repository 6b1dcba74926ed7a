/*
 * Gathers the static settings and small helpers the screens share: server URLs built from one
 * base, category lists whose indexes carry meaning, a cached font, bitmap conversion and the
 * JSON-to-News mapping. The static ad queue and its index are mutable state for the whole process,
 * so every caller sees the same values. The connection and storage checks are instance methods, so
 * they need an AppEssentials object.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values and helpers shared by every screen: the news server's addresses, the news and ad
 * categories, the Nepali font and the connection check.
 */
public class AppEssentials {

	public static String PACKAGE_NAME;
	public static int DISPLAY_WIDTH;
	public static final int MAX_NEWS_ITEMS = 50;
	// Folder on external storage for cached images.
	public static final String appDir = "/breaking_news_nepal";

	// Index 0 is the headlines, fetched from topTen instead of get_updates.
	public static final List<String> CATEGORIES = Arrays.asList("Headlines", "National",
			"Politics", "Business", "Sports", "Entertainment", "International", "Variety");
	// Index 8 is the splash screen's ad.
	public static final List<String> AD_CATEGORIES = Arrays.asList("TopTen", "National",
			"Politics", "Business", "Sports", "International", "UnusualStories", "Entertainment",
			"Splash Ad", "Most Shared", "election");

	/**
	 * These are built once when the class loads, so a "news.server" property set later changes
	 * getImageURL but not rootPath or topTen.
	 */
	public static final String rootPath = serverAddress() + "/news_app";
	public static final String topTen = rootPath + "/top_ten";

	// Ads still to download, and the index of the one being downloaded.
	public static List<AdImageStuffs> list = new ArrayList<AdImageStuffs>();
	/**
	 * The tests clear list and set this back to 0 before each run, because both outlive any one
	 * screen.
	 */
	public static int adUpdating = 0;

	private static Typeface nepaliFont;

	/**
	 * The news server, from the system property "news.server" when it is set.
	 */
	public static String serverAddress() {
		return System.getProperty("news.server", "http://203.0.113.10:3001");
	}

	public static String getImageURL(String imageName) {
		return serverAddress() + "/get_image/" + imageName;
	}

	public boolean checkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When there is no active network this is null, which counts as not connected.
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public boolean checkAccessibilityOfSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static Typeface getNepaliFont(Context context) {
		// The font is made from the assets of the first context passed in, then reused for every
		// later call.
		if (nepaliFont == null)
			nepaliFont = Typeface.createFromAsset(context.getAssets(), "fonts/nepali.ttf");
		return nepaliFont;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size. A
		// drawable with no intrinsic size reports -1, so Math.max raises that to 1 pixel, which
		// createBitmap accepts.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static News convertJSONObjectToNewsObject(JSONObject newsJSON) throws JSONException {
		// Any missing key throws JSONException. avg_rating is read as a string and then parsed, so
		// a non-numeric value throws NumberFormatException. "thumb" becomes the thumbnail,
		// "detail" becomes the image, and address is always the literal "address".
		return new News(newsJSON.getString("_id"), newsJSON.getString("title"),
				newsJSON.getString("newsDate"), newsJSON.getString("news"), "address",
				newsJSON.getString("category"), newsJSON.getString("thumb"),
				newsJSON.getString("detail"), newsJSON.getInt("total_shares"),
				newsJSON.getJSONObject("rating").getInt("total_ratings"),
				Double.parseDouble(newsJSON.getJSONObject("rating").getString("avg_rating")));
	}
}
