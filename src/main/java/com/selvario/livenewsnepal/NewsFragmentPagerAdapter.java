/*
 * Pager adapter that loads a list of News from DatabaseHelper, either for one category or the
 * "topTen" list, and creates one NewsItemFragment per entry. updateNews and updateNewsOfTopTen
 * reload the list. Because getItemPosition always returns POSITION_NONE, calling
 * notifyDataSetChanged afterwards makes the pager rebuild every page from the new data.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<News> newsArray;
	private String category;
	DatabaseHelper db;

	public NewsFragmentPagerAdapter(FragmentManager fm, String category, Context context) {
		super(fm);
		this.category = category;
		db = DatabaseHelper.getInstance(context);
		newsArray = db.getAllNewsByCategory(category);	
	}
	
	public NewsFragmentPagerAdapter(FragmentManager fm, Context context){
		super(fm);
		db = DatabaseHelper.getInstance(context);
		// This constructor leaves category null, so updateNewsOfTopTen is the matching reload
		// method here.
		newsArray = db.getTopNews("topTen");
	}

	@Override
	public int getCount() {
		return newsArray.size();
	}

	@Override
	public Fragment getItem(int position) {
		News news = newsArray.get(position);

		// The position goes with the item so the fragment can report which entry was chosen.
		return NewsItemFragment.newInstance(news, position);
	}
	
		public void updateNews() {
			// Reloads by the category given to the first constructor.
			newsArray = db.getAllNewsByCategory(category);	
		}
	
		@Override
		public int getItemPosition(Object object) {
			// Marks every existing page as changed, so a reload followed by notifyDataSetChanged
			// replaces all of them.
			return POSITION_NONE;
		}
		
	public void updateNewsOfTopTen(){
		newsArray = db.getTopNews("topTen");
	}

}
