/*
 * Builds the pages for one category's detail pager: one detail fragment per news entry plus one ad
 * page. The constructor grows the caller's list by one in place and publishes the ad index through
 * NewsUILStarts. getItem reads that shared index back to choose the ad page, and registers each
 * fragment with the JazzyViewPager.
 */
package com.selvario.livenewsnepal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

public class DetailNewsAdapter extends FragmentStatePagerAdapter {
	private ArrayList<News> newsArray;
	private String category;
	private JazzyViewPager jazzyViewPager;
	private int randomInteger = 999;
	
    public DetailNewsAdapter(FragmentManager fm,String category, ArrayList<News> newsArray, JazzyViewPager jazzyViewPager, int position) {
        super(fm);
        this.category = category;
        this.newsArray = newsArray;
        Log.d("Position you are on ", category + "  category, and position " + position);
        // Example: with 5 entries at position 1, entry 2 is copied into index 2, which becomes the
        // ad. At the last position 4, adPosition stays 4, so the ad takes index 4 and the former
        // last entry moves to index 5.
        int adPosition = position + 1;
        if( position == newsArray.size() - 1){
        	adPosition = newsArray.size() - 1;	
        }
        // duplicate an entry so the ad gets its own page right after the current one
        this.newsArray.add( adPosition, newsArray.get(adPosition) );
        NewsUILStarts.setAdIndex(adPosition);
         
        this.jazzyViewPager = jazzyViewPager;
    }
 
    @Override
    public int getCount() {
        return newsArray.size();
    }
 
    @Override
    public Fragment getItem(int position) {
    	int ad_position = NewsUILStarts.getAdIndex();
        Fragment fragment;
        if(position == ad_position){
        	fragment = DetailNewsFragment.newInstance("Ad", position, category);
        	jazzyViewPager.setObjectForPosition(fragment, position);
        }else{
        	fragment = DetailNewsFragment.newInstance(newsArray.get(position), position, category);
        	jazzyViewPager.setObjectForPosition(fragment, position);
        }
        return fragment;
    }
}
