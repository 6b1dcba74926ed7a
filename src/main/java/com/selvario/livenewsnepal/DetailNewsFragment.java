/*
 * Shows one pager page: either an ad image or a news item with rating, save and share controls.
 * The static factories pack every value into the argument bundle, with "Ad" set to "yes" or "no".
 * onCreateView and the button handlers read the values back from there, so they survive the
 * fragment being recreated. A rating goes through a dialog, then a background request; its reply
 * is stored through DatabaseHelper and shown on the rating bar. The type value decides whether the
 * save button saves or removes.
 */
package com.selvario.livenewsnepal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class DetailNewsFragment extends Fragment implements View.OnTouchListener{
	private Typeface nepaliFont;
	/**
	 * Holds "none" from the two-argument factory or the caller's value from the three-argument
	 * one, and ad pages never set it. saveNews replaces "none" with the news category on first
	 * use.
	 */
	private String type;
	
	/**
	 * Assigned only when a news page is built; updateTheRating writes to it after a rating reply.
	 */
	RatingBar rb;
	
	/**
	 * Fixes the type to "none", so saving falls back to the news item's own category.
	 */
	public static DetailNewsFragment newInstance( News news, int position){
		
		DetailNewsFragment detailNewsFragment = new DetailNewsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Ad", "no");
		bundle.putString("news_id", news.getNewsId());
		bundle.putString("title", news.getTitle());
		bundle.putInt("position", position);
		bundle.putString("category", news.getCategory());
		bundle.putString("date", news.getDate());
		bundle.putString("body", news.getNewsBody());
		bundle.putDouble("avg_rating", news.getAvgRating());
		bundle.putString("image", news.getImage());
		detailNewsFragment.setArguments(bundle);
		
		detailNewsFragment.setType("none");
		return detailNewsFragment;
	}

	/**
	 * DetailNewsAdapter passes its pager category as the type; the value "Saved" switches the save
	 * button to Remove.
	 */
	public static  DetailNewsFragment newInstance( News news, int position, String type){
			
			DetailNewsFragment detailNewsFragment = new DetailNewsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("Ad", "no");
			bundle.putString("news_id", news.getNewsId());
			bundle.putString("title", news.getTitle());
			bundle.putInt("position", position);
			bundle.putString("category", news.getCategory());
			bundle.putString("date", news.getDate());
			bundle.putString("body", news.getNewsBody());
			bundle.putDouble("avg_rating", news.getAvgRating());
			bundle.putString("image", news.getImage());
			detailNewsFragment.setArguments(bundle);
			detailNewsFragment.setType(type);
			return detailNewsFragment;
		}

	/**
	 * adValue and position are not stored. The bundle holds only the ad flag and the category,
	 * which picks the ad image. No type is set, and the ad branch of onCreateView never reads one.
	 */
	public static Fragment newInstance(String adValue, int position, String category) {
		DetailNewsFragment detailNewsFragment = new DetailNewsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("Ad", "yes");
		bundle.putString("category", category);
		detailNewsFragment.setArguments(bundle);
		return detailNewsFragment;
	}
	
	/**
	 * getArguments must already be non-null, so both factories call setArguments before this.
	 */
	private void setType(String type){
		this.type = type;
		// Kept in the arguments too, so a fragment the system recreates gets it back.
		getArguments().putString("type", type);
	}
	

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		
		final View view;
		view = inflater.inflate(R.layout.fragment_news_detail,
				container, false);
		
		FrameLayout fl = (FrameLayout) view.findViewById(R.id.mainlayout);
		ScrollView sv = (ScrollView) view.findViewById(R.id.scrollview_detail);
		LinearLayout llAd = (LinearLayout) view.findViewById(R.id.ll_ad);
		ImageView ivAd = (ImageView) view.findViewById(R.id.iv_show_ad);
		// Start from the news layout; the ad branch below hides it again and shows only the ad
		// container.
		fl.setVisibility(View.VISIBLE);
		sv.setVisibility(View.VISIBLE);
		llAd.setVisibility(View.GONE);
		
		String ad = getArguments().getString("Ad");
		// Every factory writes "Ad", so the flag is present for fragments made through them.
		if(ad.equalsIgnoreCase("yes")){
			fl.setVisibility(View.GONE);
			sv.setVisibility(View.GONE);
			llAd.setVisibility(View.VISIBLE);
			
			String category = getArguments().getString("category");
			// The ad is a local file: the category's image name plus ".jpg", in the app folder on
			// external storage. When that file is absent, the image view keeps whatever the layout
			// gives it.
			File pathToGallery = new File(Environment.getExternalStorageDirectory() + AppEssentials.appDir);
			String image = getImageOfCategory(category);
			File imageFile = new File(pathToGallery, image+".jpg");
			if(imageFile.exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.toString());
				ivAd.setImageBitmap(bitmap);
			}
 		}else{
		// Read back from the arguments because the field is empty on a recreated fragment.
		type = getArguments().getString("type");
		String title = getArguments().getString("title");
		String date = getArguments().getString("date");
		String body = getArguments().getString("body");
		// Stored as a double in the bundle, while RatingBar takes a float.
		float avgRating = (float) getArguments().getDouble("avg_rating");
		nepaliFont = AppEssentials.getNepaliFont(getActivity().getApplicationContext());
		// The same size, from user preferences, applies to title, date and body; one-argument
		// TextView.setTextSize reads it in sp.
		int fontSize = getFontSize();
		
		rb = (RatingBar) view.findViewById(R.id.ratingBar);
		// Returning true consumes every touch, so this bar only displays the average; users rate
		// through the dialog opened by the rate button.
		rb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		rb.setRating(avgRating);
	
		TextView titleText = (TextView) view.findViewById(R.id.detailTitle);
		titleText.setText(title);
		titleText.setTypeface(nepaliFont, Typeface.BOLD);
		titleText.setTextSize(fontSize);
		
		TextView dateText = (TextView) view.findViewById(R.id.detailDate);
		dateText.setText(date);
		dateText.setTypeface(nepaliFont);
		dateText.setTextSize(fontSize);
		
		TextView bodyText = (TextView) view.findViewById(R.id.detailBody);
		bodyText.setText(body);
		bodyText.setTypeface(nepaliFont);
		bodyText.setTextSize(fontSize);
		
		ImageView iv = (ImageView) view.findViewById(R.id.rate_button);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealWithRatings();
			}
		});
		
		ImageView ivSave = (ImageView) view.findViewById(R.id.save_button);
		ivSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveNews();
			}
		});
		
		// For saved items the same button removes them; saveNews picks its toast text from the
		// same type check.
		if(type.equals("Saved")){
			TextView tvSave = (TextView) view.findViewById(R.id.tvSaveNews);
			tvSave.setText("Remove");
			ivSave.setImageResource(R.drawable.delete);
		}
		
		final LinearLayout llShare = (LinearLayout) view.findViewById(R.id.share_news_layout);
		final View outerView = view;
		ImageView ivShare = (ImageView) view.findViewById(R.id.sharing_button);
		ivShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the share panel: GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes
				// GONE.
				int visibility = View.GONE;
				if(llShare.getVisibility() == View.GONE){
					visibility = View.VISIBLE;
				}
				llShare.setVisibility(visibility);
				String[] params = {getArguments().getString("news_id"),
						getArguments().getString("category")};
				// The share report with news id and category is sent on every tap, whether the
				// panel opens or closes.
				new SubmitSharedTask().execute(params);
				final ScrollView scrollview = (ScrollView) outerView.findViewById(R.id.scrollview_detail);
				// Posting defers the scroll until after the next layout pass, so the newly shown
				// panel's height is counted and the panel ends up in view.
				scrollview.post(new Runnable() {

					@Override
					public void run() {
						scrollview.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});
		
		
		ImageView newsImage = (ImageView) view.findViewById(R.id.detailnewsimg);
		String imageName = getArguments().getString("image");
		// The remote image is at serverAddress + "/get_image/" + name; the shared Universal Image
		// Loader instance loads it asynchronously into the view.
		String imageUrl  = AppEssentials.serverAddress() + "/get_image/" + imageName;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, newsImage);
 		}
 		return view;
		
	}
 
	private String getImageOfCategory(String category) {
		// Case-insensitive lookup of the ad image name by category; for example, "sports" gives
		// entry 4 of AppEssentials.AD_CATEGORIES. UnusualStories and Variety share entry 6,
		// Entertainment uses 7 and International uses 5. Any other category yields null.
		return (category.equalsIgnoreCase("topTen") ? AppEssentials.AD_CATEGORIES.get(0) :
			(category.equalsIgnoreCase("National") ? AppEssentials.AD_CATEGORIES.get(1) :
				(category.equalsIgnoreCase("Politics") ? AppEssentials.AD_CATEGORIES.get(2) :
					(category.equalsIgnoreCase("Business") ? AppEssentials.AD_CATEGORIES.get(3) :
						(category.equalsIgnoreCase("Sports") ? AppEssentials.AD_CATEGORIES.get(4) :
							(category.equalsIgnoreCase("Entertainment") ? AppEssentials.AD_CATEGORIES.get(7) :
								(category.equalsIgnoreCase("International") ?
										AppEssentials.AD_CATEGORIES.get(5) :
										(category.equalsIgnoreCase("UnusualStories") ? 
									AppEssentials.AD_CATEGORIES.get(6) : 
										(category.equalsIgnoreCase("Top Rated") ? AppEssentials.AD_CATEGORIES.get(8) : 
											( category.equalsIgnoreCase("Most Shared") ? AppEssentials.AD_CATEGORIES.get(9) :
												(category.equalsIgnoreCase("election") ? AppEssentials.AD_CATEGORIES.get(10) : 
														(category.equalsIgnoreCase("Variety") ? AppEssentials.AD_CATEGORIES.get(6) : null))))))))))));
	}

	private int getFontSize(){
		Context context = getActivity();
		// Reads "detail_font_size" from the "newsAppPrefs" preferences, defaulting to 12 when it
		// was never set.
		int fontSize = context.getApplicationContext().getSharedPreferences("newsAppPrefs", Context.MODE_PRIVATE).getInt("detail_font_size", 12);
		return fontSize;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Claims the gesture only on ACTION_DOWN; later events of the same gesture return false.
		return event.getAction() == MotionEvent.ACTION_DOWN;
	}
	
	public void shareViaEmail(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		// An empty recipient list leaves the address for the user to fill in. The subject is the
		// title, and the text is the body plus a fixed promotional line.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getArguments().getString("title"));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
					getArguments().getString("body") + "\n I'm using LiveNewsNepal to stay in touch with all the latest happening in Nepal");
		startActivity(emailIntent);
	}

	public void shareViaSMS() {
		// ACTION_VIEW with the SMS MIME type opens a messaging app with only the title prefilled.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	    sendIntent.putExtra("sms_body", getArguments().getString("title")); 
	    sendIntent.setType("vnd.android-dir/mms-sms");
	    startActivity(sendIntent);
	}

	public void shareViaGooglePlus() {
		Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
			    .setType("text/plain")
			    .setText(getArguments().getString("title") + "\n I'm using LiveNewsNepal to stay in touch with all the latest happening in Nepal")
			    .getIntent()
			    .setPackage("com.google.android.apps.plus");
		 // Checked by package name; without the app, the share text is dropped and the web site
		 // opens in a browser instead.
		 boolean doesUserHaveGooglePlus = appInstalledOrNot("com.google.android.apps.plus");
		 if(doesUserHaveGooglePlus){
			 startActivity(shareIntent);
		 }else{
			 String url = "https://plus.google.com";
			 Intent i = new Intent(Intent.ACTION_VIEW);
			 i.setData(Uri.parse(url));
			 startActivity(i);
		 }
	}

	public void shareViaTwitter() {
		  Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		  shareIntent.setType("text/plain");
		  shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
		  getArguments().getString("title") + "I'm using LiveNewsNepal to stay in touch with all the latest happening in Nepal");


		  PackageManager pm = getActivity().getPackageManager();
		  // Lists every activity that accepts the plain-text share. A tweet is started only for an
		  // entry named com.twitter.android.PostActivity, so if none matches, nothing starts.
		  List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		  boolean doesUserHaveTwitter = appInstalledOrNot("com.twitter.android");
		  if(doesUserHaveTwitter){
		                  for (ResolveInfo app : activityList) {
		                      if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
		                      Intent i = new Intent(android.content.Intent.ACTION_SEND);
		                      i.putExtra(android.content.Intent.EXTRA_TEXT, shareIntent.getStringExtra(android.content.Intent.EXTRA_TEXT));
		                      i.setType("application/twitter");

		                      // Searches activities for the twitter MIME type and targets the
		                      // first whose name ends in ".SendTweet"; otherwise a chooser titled
		                      // "Choose one" is shown.
		                      List<ResolveInfo> tweetActivities = pm.queryIntentActivities(i,PackageManager.MATCH_DEFAULT_ONLY);
		                      boolean resolved = false;
		                      for(ResolveInfo ri:tweetActivities){
		                          if(ri.activityInfo.name.endsWith(".SendTweet")){
		                              i.setClassName(ri.activityInfo.packageName,ri.activityInfo.name);
		                              resolved=true;
		                              break;
		                          }
		                      }
		                      if(!resolved) i = Intent.createChooser(i, "Choose one");
		                      startActivity(i);

		                      }
		                  }
		              }else{
		            	  String url = "https://mobile.twitter.com";
		    			 Intent i = new Intent(Intent.ACTION_VIEW);
		    			 i.setData(Uri.parse(url));
		    			 startActivity(i);
		              }
	}

	public void shareViaFacebook(){
		// Shares title and body, separated by a newline.
		String textToShare  = getArguments().getString("title") + "\n" + getArguments().getString("body");
		Intent fbIntent = new Intent(Intent.ACTION_SEND);
    	    fbIntent.setType("text/plain");
    	    fbIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
    	    List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(fbIntent, 0);
    	    boolean doesUserHaveFacebook = appInstalledOrNot("com.facebook.katana");
    	    if(doesUserHaveFacebook){
		    	    for (final ResolveInfo app : activityList) 
		    	    { 
		    	        // Starts the first share target whose activity name contains the Facebook
		    	        // package, as a new task, then stops looking. If the app is installed but
		    	        // nothing matches, nothing starts.
		    	        if ((app.activityInfo.name).contains("com.facebook.katana") ) {
		    	           final ActivityInfo activity=app.activityInfo;
		    	           final ComponentName name=new 
		    	           ComponentName(activity.applicationInfo.packageName,activity.name);
		    	           fbIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    	           fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    	           fbIntent.setComponent(name);
		    	           getActivity().startActivity(fbIntent);
		    	           break;
		    	       }
		    	    }
    	    }else{
    	    	String url = "https://m.facebook.com";
       		 Intent i = new Intent(Intent.ACTION_VIEW);
       		 i.setData(Uri.parse(url));
       		 startActivity(i);
    	    }
	}

	public void saveNews() {
		String newsId = getArguments().getString("news_id");
		// The type doubles as the first key for getNewsById. "none" is swapped for the category,
		// and the swap stays in the field for later taps.
		if(type.equals("none")){
			type = getArguments().getString("category");
		}
		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		db.toggleSaveNews(db.getNewsById(type, newsId));
		// The toast depends only on the type, not on what toggleSaveNews did.
		if(type.equals("Saved")){
			Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed.
	 */
	private boolean appInstalledOrNot(String packageName) {
	    // Any lookup that raises NameNotFoundException counts as not installed; the GET_ACTIVITIES
	    // flag only widens the returned info, which is discarded.
	    PackageManager packageManager = getActivity().getPackageManager();
	    boolean app_installed = false;
	    try {
	           packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	           app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	           app_installed = false;
	    }
	    return app_installed ;
	}
	
	private void dealWithRatings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Rate News");
		// Inflated with no parent because the dialog supplies its own container.
		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate_news, null, false);
		
		builder.setView(dialogView);
		
		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.rating_bar_news);
				// The rating is sent as text, e.g. 3.5f becomes "3.5". With a connection, the
				// thank-you toast appears before the server answers.
				String[] params = { getArguments().getString("news_id"),
						getArguments().getString("category"), ratingBar.getRating() + ""};
				// Without a connection the dialog just closes and the rating is not sent, with no
				// message.
				if(new AppEssentials().checkConnection(getActivity())){
					new SubmitNewsRatingAsyncTask().execute(params);
					Toast.makeText(getActivity(), "Thank you for rating!", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Runs the rating request off the main thread. Then, on the main thread, it updates the
	 * database copy and the rating bar of the enclosing fragment.
	 */
	public class SubmitNewsRatingAsyncTask extends AsyncTask<String, Void, String> {
		private String newsId, category;
		private Context context;

		@Override
		protected String doInBackground(String... params) {
			// Kept in fields so that onPostExecute, which only receives the reply text, knows
			// which news item to update.
			newsId = params[0];
			category = params[1];
			String rating = params[2];
			// Category and id are URI-encoded, so "Top Rated" becomes "Top%20Rated"; the rating is
			// already numeric text such as "3.5".
			String fullURL = AppEssentials.rootPath + "/add_rating?"
					+ "category=" + Uri.encode(category)
					+ "&news_id=" + Uri.encode(newsId) 
					+ "&rating=" + rating;
			String jsonNote = JSONParser.readJSONFeed(fullURL);
			return jsonNote;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("Result of ratings", result + "haha");
			// An empty reply or an empty JSON object means there is nothing to update.
			if (result.length() == 0 || result.equals("{}")) {

			} else {
				DatabaseHelper db = DatabaseHelper.getInstance(context);
				try {
					// Expects avg_rating as text and total_ratings as an integer. Any parse or
					// database error is only printed, leaving the bar unchanged.
					JSONObject jsonNewsObject = new JSONObject(result);
					String avgRating = jsonNewsObject.getString("avg_rating");
					Integer totalRatings = jsonNewsObject.getInt("total_ratings");
					db.updateRating( category, newsId, totalRatings, avgRating );
					updateTheRating( Float.parseFloat(avgRating) );
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Works only on a news page, since rb is assigned in the news branch of onCreateView.
	 */
	public void updateTheRating( float avgRating ){
		rb.setRating(avgRating);
	}
	

}
