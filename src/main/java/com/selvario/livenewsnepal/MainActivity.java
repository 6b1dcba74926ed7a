/*
 * Main screen of the app: it sets up an action bar with six tabs and ties them to a non-swipeable
 * pager through TabsAdapter, which builds each tab's fragment from a class and an argument bundle.
 * On creation it stores the package name and display width in AppEssentials and starts
 * notification registration. It then shows a first-use guide until that guide has been clicked
 * through, and may prompt the user to rate or like the app. Menu actions and category clicks are
 * sent to the current tab's fragment by index, so the casts depend on the tab order set in
 * onCreate. Guide progress, prompt flags and dates all live in the "bnn_request" shared
 * preferences file.
 */
package com.selvario.livenewsnepal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity implements NewsItemFragment.OnItemSelectedListener {

	private static final String TAG = "===GCMIntentService===";
	/**
	 * Sender ID handed to GCMHelper, which registers in the background when no registration ID is
	 * stored yet.
	 */
	private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	Menu menu;
	private NonSwipeableViewPager mViewPager;
	private TabsAdapter mTabsAdapter;	
	SharedPreferences prefs;
	/**
	 * Holds the "show" preference read in onCreate; it becomes true only once the first-use guide
	 * has run to its end.
	 */
	boolean shouldIShowAgain = false;
	/**
	 * Application context assigned in registerForNotification and read later by the first-use
	 * dialog's click handler.
	 */
	Context context;
	/**
	 * Registration ID returned by GCMHelper; an empty value triggers background registration.
	 */
	String regid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// These values are stored in static fields of AppEssentials, and the width comes from
		// getDisplayDimensions.
		AppEssentials.PACKAGE_NAME = getPackageName();
		AppEssentials.DISPLAY_WIDTH = getDisplayDimensions().x;
		
		// Must run before howToUseTheApp, because it assigns the context field that the guide's
		// click handler reads.
		registerForNotification();

		//creating actionBar and tabs for viewpager
		final ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_bars)));
		bar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.background_bar));
		bar.setTitle("Breaking News Nepal");
		
		//check if the user has already seen the how to show image 
				SharedPreferences sp  = getSharedPreferences("bnn_request", MODE_PRIVATE);
				// A missing key reads as false, so a fresh install shows the guide.
				shouldIShowAgain =  sp.getBoolean("show", false);
				if(!shouldIShowAgain) //logic reversed
					howToUseTheApp();	
		
		// Shows at most one of the rating or like dialogs, depending on the stored dates and
		// flags.
		requestUserForLike();

		mViewPager = (NonSwipeableViewPager)findViewById(R.id.main_activity_pager);
		mViewPager.setTag("mainActivity");
		// The adapter attaches itself to the pager, and tabs get indexes 0 to 5 in the order added
		// below; onOptionsItemSelected and updateCategory cast fragments by those indexes.
		mTabsAdapter = new TabsAdapter(this, bar, mViewPager);
		mTabsAdapter.addTab(bar.newTab().setText("Latest News"),
				NewsOverviewFragment.class, null);
		Bundle caElectionNews = new Bundle();
		// The three TopNewsFragment tabs differ only in the "ratedOrShared" argument.
		caElectionNews.putString("ratedOrShared", "election");
		mTabsAdapter.addTab(bar.newTab().setText("CA News"),
				   TopNewsFragment.class, caElectionNews);
		Bundle topRated = new Bundle();
		topRated.putString("ratedOrShared", "Top Rated");
		mTabsAdapter.addTab(bar.newTab().setText("Top Rated"),
				   TopNewsFragment.class, topRated);
		Bundle mostShared = new Bundle();
		mostShared.putString("ratedOrShared", "Most Shared");
		mTabsAdapter.addTab(bar.newTab().setText("Most Shared"),
				     TopNewsFragment.class, mostShared);
		mTabsAdapter.addTab(bar.newTab().setText("Saved News"),
				SavedNewsFragment.class, null);
		mTabsAdapter.addTab(bar.newTab().setText("Tags"),
				TagCloudFragment.class, null);
		setTitle(R.string.app_name);
		
		// Restores the tab index stored under "tab"; selecting the tab moves the pager through
		// TabsAdapter.onTabSelected.
		if (savedInstanceState != null) {
			bar.setSelectedNavigationItem(savedInstanceState.getInt("tab"));
		}
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		DatabaseHelper.closeDatabase();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_bar_menu, menu);
		// Kept so the activity can reach the inflated menu later.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);

	}
	
	private void registerForNotification(){
		//*********************GCM**********************//
		context = getApplicationContext();
		GCMHelper helper = new GCMHelper(context, SENDER_ID);
		regid = helper.getRegistrationId(context);
		Log.d("NEWS bnn", "Regtistration Id" + regid);
		// A stored ID is reused, and registration starts only when getRegistrationId returns an
		// empty string.
		if (regid.length() == 0) {
		helper.registerBackground();
		}
		//*********************GCM**********************//
	}

	/**
	 * Nothing happens without a connection. Tab 0 holds NewsOverviewFragment, tabs 1 to 3 hold
	 * TopNewsFragment, tab 4 holds SavedNewsFragment and tab 5 TagCloudFragment, so the casts
	 * depend on the order of addTab calls in onCreate.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		AppEssentials app = new AppEssentials();
		if(app.checkConnection(this)){
			// An index into the tab order from onCreate that decides which fragment type is cast
			// to.
			int currentTabIndex = mTabsAdapter.getCurrentItem();
			switch(currentTabIndex){
			case 0:
				switch(item.getItemId()){
					case R.id.refresh_all:
						NewsOverviewFragment news = (NewsOverviewFragment)mTabsAdapter.getFragment(currentTabIndex);
						news.updateNews(this, item);
						return false;
					case R.id.about_us:
						startActivity(new Intent(MainActivity.this, ContactUs.class));
						return false;
				}
			case 1:
				switch(item.getItemId()){
				case R.id.refresh_all:
					TopNewsFragment tNews = (TopNewsFragment)mTabsAdapter.getFragment(currentTabIndex);
					tNews.updateNews(this);
					return false;
				case R.id.about_us:
					startActivity(new Intent(MainActivity.this, ContactUs.class));
					return false;
				}
			case 2:
				switch(item.getItemId()){
				case R.id.refresh_all:
					TopNewsFragment tNews = (TopNewsFragment)mTabsAdapter.getFragment(currentTabIndex);
					tNews.updateNews(this);
					return false;
				case R.id.about_us:
					startActivity(new Intent(MainActivity.this, ContactUs.class));
					return false;
				}
			case 3:
				switch(item.getItemId()){
				case R.id.refresh_all:
					TopNewsFragment tNews = (TopNewsFragment)mTabsAdapter.getFragment(currentTabIndex);
					tNews.updateNews(this);
					return false;
				case R.id.about_us:
					startActivity(new Intent(MainActivity.this, ContactUs.class));
					return false;
					
				}
			case 4:
				switch(item.getItemId()){
				case R.id.refresh_all:
					SavedNewsFragment saved = (SavedNewsFragment)mTabsAdapter.getFragment(currentTabIndex);
					saved.updateNews(this);
					return false;
				case R.id.about_us:
					startActivity(new Intent(MainActivity.this, ContactUs.class));
					return false;
				}
			case 5:
				switch(item.getItemId()){
				case R.id.about_us:
					startActivity(new Intent(MainActivity.this, ContactUs.class));
					return false;
				}
			
			}
			
		}
		// Every path reports the item as not handled, including the case with no connection.
		return false;

	}



	//sends the view of the category to be visible or invisible
	public void updateCategory(View v){
		int currentTabIndex = mTabsAdapter.getCurrentItem();
		// Cast without a check, so this is only valid while tab 0, the NewsOverviewFragment tab,
		// is showing.
		NewsOverviewFragment news = (NewsOverviewFragment)mTabsAdapter.getFragment(currentTabIndex);
		// The view passed in must be an ImageButton, or the cast throws ClassCastException.
		ImageButton cat = (ImageButton)v;
		news.getUpdatesForCategory(cat, this);
	}

	public void notifyDatasetChanged(){
		// Forwards to the tab adapter so the pager refreshes its pages.
		mTabsAdapter.notifyDataSetChanged();
	}

	//lets the activity know at which index tab it is
	public int getCurrentTabIndex(){
		return mTabsAdapter.getCurrentItem();
	}

	/**
	 * Keeps the action bar tabs and the pager in step. Selecting a tab moves the pager to the
	 * matching page, and a page change selects the matching tab. Each tab carries its TabInfo as
	 * its tag, and the fragment is built from that info when the pager asks for it.
	 */
	public static class TabsAdapter extends FragmentStatePagerAdapter
	implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
		private final Context mContext;
		private final ActionBar mBar;
		private final NonSwipeableViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();


		/**
		 * Class and argument bundle from which one tab's fragment is instantiated.
		 */
		static final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(Class<?> _clss, Bundle _args) {
				clss = _clss;
				args = _args;
			}
		}

		public TabsAdapter(FragmentActivity activity, ActionBar bar, NonSwipeableViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mBar = bar;
			mViewPager = pager;
			// Registers as both adapter and page listener, so the pager needs no further wiring.
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}


		public void addTab(ActionBar.Tab tab, Class<? extends Fragment> clss, Bundle args) {
			TabInfo info = new TabInfo(clss, args);
			tab.setTag(info);
			tab.setTabListener(this);
			mTabs.add(info);
			mBar.addTab(tab);
			// Tells the pager that the count grew, so the new page can be reached.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		/**
		 * The fragment the pager holds at a position.
		 */
		public Fragment getFragment(int position){
			// FragmentStatePagerAdapter.instantiateItem returns the fragment already held for the
			// position, or creates one through getItem. Repeated calls therefore reach the same
			// live fragment while it exists.
			return (Fragment) instantiateItem(mViewPager, position);
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// Builds a fresh fragment from the class name with the tab's bundle, which may be
			// null.
			Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			return fragment;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Keeps the highlighted tab in line with the visible page.
			mBar.setSelectedNavigationItem(position);
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Object tag = tab.getTag();
			for (int i=0; i<mTabs.size(); i++) {
				// Compares by identity against the TabInfo set as the tab's tag in addTab.
				if (mTabs.get(i) == tag) {
					mViewPager.setCurrentItem(i);
				}
			}
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public int getCurrentItem(){
			return mViewPager.getCurrentItem();
		}

	}


	@SuppressLint("NewApi")
	public Point getDisplayDimensions(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// API 13 and later use getSize; older versions read width and height separately.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			display.getSize(size);	
		} else{
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	//interface
	@Override
	public void onNewsItemSelected(String category, Integer position) {
		Intent i = new Intent(this, DetailNewsActivity.class);
		// Category and position let DetailNewsActivity find the chosen item.
		i.putExtra("category", category);
		i.putExtra("position", position);
		startActivity(i);

	}

	private void howToUseTheApp(){
		final Dialog dialog_first_use = new Dialog(this);
		dialog_first_use.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		dialog_first_use.setContentView(R.layout.dialog_first_use);
		final ImageView img_to_show = (ImageView)dialog_first_use.findViewById(R.id.img_background);
		ImageView img_got_it = (ImageView)dialog_first_use.findViewById(R.id.img_got_it);
		img_got_it.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SharedPreferences myprefs = context.getSharedPreferences("bnn_request", Context.MODE_WORLD_READABLE);
				// The step count under "number_to_show" (default 1) is saved incremented before
				// display, so progress survives restarts. Clicks show screen1 at 1 and screen2 at
				// 2, and at 3 the guide closes.
				int which_number = myprefs.getInt("number_to_show", 1);
				Editor editor = myprefs.edit();
				editor.putBoolean("dont_show", true);
				editor.putInt("number_to_show", which_number + 1);
				editor.commit();
				
				checkWhatImageToShow(which_number);	

			}
			
			private void checkWhatImageToShow(int which){
				switch(which){
				case 1:
					Log.d("TEACH ME MASTER", "now i am in 1");
					img_to_show.setImageResource(R.drawable.screen1);
					break;
				case 2:
					Log.d("TEACH ME MASTER", "now i am in 2");
					img_to_show.setImageResource(R.drawable.screen2);
					break;
				// Reached at a count of 3 or more: it stores "show" as true so onCreate skips the
				// guide from then on, and it closes the dialog.
				default:
					Log.d("TEACH ME MASTER", "now i am out of here");
					SharedPreferences myprefs = context.getSharedPreferences("bnn_request", Context.MODE_WORLD_READABLE);
					Editor editor = myprefs.edit();
					editor.putBoolean("show", true);
					editor.commit();
					dialog_first_use.dismiss();
				}
			}
		});
		dialog_first_use.show();
	}
	
	private void requestUserForLike(){
		
		SharedPreferences myPrefs = getSharedPreferences("bnn_request", MODE_PRIVATE);
		// Whole days since the epoch, so the comparison below counts day boundaries in UTC.
		long today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
		// A missing date defaults to today, so a first launch takes the else branch and only
		// records the date.
		long lastDate = myPrefs.getLong("last_shown_date", today);
		// Example: stored day 100 and today 103 give 3, so a prompt is shown. Today 102 gives 2,
		// and the else branch stores 102. A prompt therefore needs a gap of more than two days
		// since the last stored launch or prompt.
		if((today - lastDate) > 2)	{
			// An empty result means both requests were accepted, so nothing is shown.
			String whatToRequest = getWhatToLike();
			if(whatToRequest.equalsIgnoreCase("facebook")) {
				SharedPreferences prefs = getSharedPreferences("bnn_request", MODE_PRIVATE);
				Editor editor = prefs.edit();
				// Recorded before the dialog opens, so getWhatToLike picks the other request next
				// time.
				editor.putString("last_shown", "facebook");
				editor.putLong("last_shown_date", (System.currentTimeMillis()/DateUtils.DAY_IN_MILLIS));
				editor.commit();
				requestForLikeOnFacebook();
			}else if(whatToRequest.equalsIgnoreCase("rate")) {
				SharedPreferences prefs = getSharedPreferences("bnn_request", MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putString("last_shown", "rate");
				editor.putLong("last_shown_date", (System.currentTimeMillis()/DateUtils.DAY_IN_MILLIS));
				editor.commit();
				Log.d("NEWS: REQUEST", "asking for a rate now");
				requestTheUserForARating();
			} else {
				Log.d("NEWS: REQUEST", "user has already liked");
			}
		} else {
			// Each launch inside the window moves the stored date forward to today.
			SharedPreferences prefs = getSharedPreferences("bnn_request", MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putLong("last_shown_date", (System.currentTimeMillis()/DateUtils.DAY_IN_MILLIS));
			editor.commit();
		}
		
	}
	
	private String getWhatToLike(){
		SharedPreferences myPrefs = getSharedPreferences("bnn_request", MODE_PRIVATE);
		boolean userAlreadyLiked = myPrefs.getBoolean("facebook", false);
		boolean userAlreadyRated = myPrefs.getBoolean("rate", false);
		// Alternates between the two requests using "last_shown" and skips any the user already
		// accepted. Example: with "facebook" last and no rating yet, the result is "rate"; if
		// rated but not liked, it is "facebook"; if both were accepted, it is "". A missing
		// "last_shown" counts as "facebook", so the first prompt asks for a rating.
		String whatWasShownLast = myPrefs.getString("last_shown", "facebook");
		if(whatWasShownLast.equalsIgnoreCase("facebook")) {
			if(!userAlreadyRated) return "rate";
			else if(!userAlreadyLiked) return "facebook";
			else return "";
		} else if(whatWasShownLast.equalsIgnoreCase("rate")) {
			if(!userAlreadyLiked) return "facebook";
			else if(!userAlreadyRated) return "rate";
			else return "";
		} else
			return "";

	}
	
	private void requestForLikeOnFacebook(){
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_like_on_fb);
        //button
        Button yes = (Button)dialog.findViewById(R.id.btn_yes);
        Button no = (Button)dialog.findViewById(R.id.btn_no);
        yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Accepting stores the "facebook" flag so this request is never chosen again.
				SharedPreferences prefs = getSharedPreferences("bnn_request", MODE_PRIVATE);
                Editor editor = prefs.edit();
                editor.putBoolean("facebook", true);
                editor.commit();
				fireLikeUs();
			}
		});
        no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining stores nothing, so the request can return in a later cycle.
				dialog.dismiss();
			}
		});
        
        dialog.show();
	}
	
	private void requestTheUserForARating(){
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_us);
        //button
        Button yes = (Button)dialog.findViewById(R.id.btn_yes);
        Button no = (Button)dialog.findViewById(R.id.btn_no);
        yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Accepting stores the "rate" flag so getWhatToLike stops choosing this request.
				SharedPreferences prefs = getSharedPreferences("bnn_request", MODE_PRIVATE);
                Editor editor = prefs.edit();
                editor.putBoolean("rate", true);
                editor.commit();
				fireRateUs();
			}
		});
        no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        dialog.show();
	}
	
	public void fireLikeUs(){
        final String bnnFbLink = "https://www.facebook.com/example-news-page";
        Uri uri = Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID");
        Intent like = new Intent(Intent.ACTION_VIEW,uri);
        PackageManager pMgr = getPackageManager();
        // Checks whether any installed activity handles the fb: page URI; when none does, the
        // intent is pointed at the web page instead.
        List<ResolveInfo> list = pMgr.queryIntentActivities(like,PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size() == 0)
        {
                 like.setData(Uri.parse(bnnFbLink));
        } else {
                 Log.d("BNN: no facebook app","load on browser");
        }
        startActivity(like);
}

public void fireRateUs(){
     try 
     {  
       // Tries the store app's URI first and falls back to the web listing when no activity can
       // handle it.
       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selvario.livenewsnepal")));
     } 
     catch (ActivityNotFoundException anfe)
    {
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.selvario.livenewsnepal")));
    }
}
	
/* Back button code */
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Before ECLAIR the framework does not route the back key to onBackPressed, so there the
		// first, non-repeated back press is sent to it by hand. Other keys, and all presses on
		// newer versions, get the default handling.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
				   && keyCode == KeyEvent.KEYCODE_BACK
				   && event.getRepeatCount() == 0) {
				  Log.d("CDA", "onKeyDown Called");
				  onBackPressed();
				  consume = true;
				 } else {
				  consume = super.onKeyDown(keyCode, event);
				 }
				 return consume;
	}
	
	@Override
	public void onBackPressed() {
		 Log.d("CDA", "onBackPressed Called");
		 // Opens the home screen in a new task instead of finishing, so the back key leaves this
		 // activity in its task rather than closing it.
		 Intent setIntent = new Intent(Intent.ACTION_MAIN);
		 setIntent.addCategory(Intent.CATEGORY_HOME);
		 setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(setIntent);
    }
}
