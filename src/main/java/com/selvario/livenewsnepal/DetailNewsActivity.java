/*
 * Shows the stories of one list in a swipeable pager, opening at the tapped position passed in the
 * intent under "category" and "position". The category label chooses which DatabaseHelper query
 * supplies the stories, and the same label sets the title, the back-key behaviour and the website
 * link. The menu cycles the detail font size through stored preferences and then redraws the
 * pages. Share buttons pass their request to the fragment on the current page.
 */
package com.selvario.livenewsnepal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class DetailNewsActivity extends SherlockFragmentActivity
{
	JazzyViewPager detailNewsPager;
	Integer position;
	DetailNewsAdapter detailNewsPagerAdapter;
	String category;
	/**
	 * Set only for the breaking list; it makes the back key open MainActivity instead of using the
	 * default handling.
	 */
	boolean breaking=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_fragment_pager);
		
		//Reading the intent extras
		Intent intent = this.getIntent();
		category = intent.getStringExtra("category");
		position = intent.getIntExtra("position", 0);
		
		//Action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_bars)));
		if(category.equals("topTen"))
	    	actionBar.setTitle("Top Stories");
	    else if(category.equals("breaking"))
	    	actionBar.setTitle("Breaking News");
	    else
	    	actionBar.setTitle(category);
		
		//Getting Instance of DB
		DatabaseHelper db = DatabaseHelper.getInstance(this);
		
		detailNewsPager = (JazzyViewPager) findViewById(R.id.detailPager);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		detailNewsPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeIn);
		
		detailNewsPager.setPageMargin(30);
		
		ArrayList <News> newsArray;
		
		// These six labels map to list tables and "Saved" maps to the saved table. Any other label
		// is treated as a category in newsTable.
		if(category.equals("Most Shared") || category.equals("Top Rated") || category.equals("election") || category.equals("topTen") || category.equals("breaking") || category.equals("tagged"))
		{
			newsArray= db.getTopNews(category);
		}
		else if (category.equals("Saved"))
		{
			newsArray= db.getSavedNews();
		}
		else
		{
			newsArray= db.getAllNewsByCategory(category);
		}
		detailNewsPagerAdapter = new DetailNewsAdapter(this.getSupportFragmentManager(), category, newsArray, detailNewsPager, position);
		detailNewsPager.setAdapter(detailNewsPagerAdapter);
	    
		int ad_position = NewsUILStarts.getAdIndex();
		// The pager holds one extra page at the ad index, so positions at or after that index
		// shift by one. With an ad index of 3, position 3 becomes 4 while position 2 stays as it
		// is.
		if(position>ad_position-1)position=position+1;
		detailNewsPager.setCurrentItem(position);
		
	    // The breaking list gets no page indicator; this branch only sets the flag that onKeyDown
	    // checks.
	    if(category.equals("breaking")){
	    	ArrayList <News> notification_news =new ArrayList<News>(newsArray.subList(0, 1));
	    	breaking=true;
	    }else{
	    CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.titles);
	    pageIndicator.setViewPager(detailNewsPager);
	    pageIndicator.setCurrentItem(position);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.detail_action_bar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{		
		switch (item.getItemId()) 
		{
			case R.id.adjust_fontsize:
				adjustFontSize();
				break;
		}
		// Returns true for every menu item, whether it was handled or not.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(!breaking) 
			return super.onKeyDown(keyCode, event);
		boolean res=false;
	
	    int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
	    // Only a first back press on versions after Eclair is replaced, not a repeat from a held
	    // key. It opens MainActivity with the new-task flag and consumes the event.
	    if (sdkVersion > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	Intent intent = new Intent(this,MainActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        this.startActivity(intent);
	        res=true;
	    }else
	        res = super.onKeyDown(keyCode, event);
		return res;
	}
	
	public void adjustFontSize()
	{
		final int[] fontSizes = {12, 15, 18, 20, 23};
		
		// The click counter saved in newsAppPrefs starts at 1, so successive calls give 15, 18, 20
		// and 23, then 12 with the counter reset to 1. Index 0 of the table is not reached in this
		// cycle.
		int numClicks = this.getNumClicks();
		int fontSize = 12;
		
		if(numClicks < fontSizes.length)
			fontSize = fontSizes[numClicks++];
		else
			numClicks = 1; //starting numClicks is 1, so the cycle restarts at the smallest size
		
		
		SharedPreferences newsPrefs = this.getApplicationContext().getSharedPreferences("newsAppPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = newsPrefs.edit();	
		editor.putInt("num_clicks", numClicks);
		editor.putInt("detail_font_size", fontSize);
		editor.commit();
		
		//Resetting the adapter redraws the pages with the new font size
		int currentPosition = detailNewsPager.getCurrentItem();
		// Setting the same adapter again rebuilds the pages. setCurrentItem without smooth
		// scrolling then returns to the page the reader was on.
		detailNewsPager.setAdapter(detailNewsPagerAdapter);
		detailNewsPager.setCurrentItem(currentPosition, false);
	}
	
	private int getNumClicks()
	{
		return this.getApplicationContext().getSharedPreferences("newsAppPrefs", MODE_PRIVATE).getInt("num_clicks", 1);
	}
	
	public void share(View v) 
	{
		ImageButton whichButton = (ImageButton) v;
		String buttonType = (String) whichButton.getTag();
		
		int currentItem = detailNewsPager.getCurrentItem();
		// Asks the adapter for the fragment at the current page, whose share methods do the actual
		// work. A tag that matches none of the five names does nothing.
		DetailNewsFragment currentFragment = (DetailNewsFragment) detailNewsPagerAdapter.instantiateItem(detailNewsPager, currentItem);
		
		if(buttonType.equals("Email"))
		{
			currentFragment.shareViaEmail();
		}
		else if(buttonType.equals("SMS"))
		{
			currentFragment.shareViaSMS();
		}
		else if(buttonType.equals("GooglePlus"))
		{
			currentFragment.shareViaGooglePlus();
		}
		else if(buttonType.equals("Twitter"))
		{
			currentFragment.shareViaTwitter();
		}
		else if(buttonType.equals("Facebook"))
		{
			currentFragment.shareViaFacebook();
		}
	}
	
public void navigateToWebsite(View v){
		
		// Links are read from the newsPrefs file using the category plus "link" as the key. topTen
		// and Variety use their own keys, and a missing key falls back to a default address.
		SharedPreferences newsPrefs = this.getSharedPreferences("newsPrefs", MODE_PRIVATE);
		String urlToNavigate = newsPrefs.getString(category+"link","http://www.newsportal.example");
		
		if(category.equalsIgnoreCase("topTen")){
			urlToNavigate = newsPrefs.getString("TopTenlink","http://www.newsportal.example");
		}
		if(category.equalsIgnoreCase("Variety")){
			urlToNavigate = newsPrefs.getString("UnusualStorieslink","http://www.newsportal.example");
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlToNavigate));
		startActivity(intent);
	}
}
