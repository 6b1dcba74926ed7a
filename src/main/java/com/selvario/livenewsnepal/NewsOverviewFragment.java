/*
 * Holds eight category pagers, each with its own refresh button, and starts NewsReaderTask
 * downloads that fill their adapters. onCreate builds one NewsFragmentPagerAdapter per entry in
 * AppEssentials.CATEGORIES. onCreateView attaches those adapters to the pagers, collects the
 * buttons in the same order, then starts a full update. Every update method relies on index i
 * meaning the same category in CATEGORIES, pagerAdapters and refreshButtons. They also need
 * onCreateView to have run, because that is where refreshButtons is created.
 */
package com.selvario.livenewsnepal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class NewsOverviewFragment extends Fragment implements
		NewsItemFragment.OnItemSelectedListener {
	/**
	 * Created once in onCreate, so the adapters outlive any single view hierarchy.
	 */
	private ArrayList<NewsFragmentPagerAdapter> pagerAdapters;

	private UninterceptableViewPager headlinesPager;
	private UninterceptableViewPager nationalPager;
	private UninterceptableViewPager politicsPager;
	private UninterceptableViewPager businessPager;
	private UninterceptableViewPager sportsPager;
	private UninterceptableViewPager entertainmentPager;
	private UninterceptableViewPager internationalPager;
	private UninterceptableViewPager unusualPager;

	private ArrayList<ImageButton> refreshButtons;

	public static NewsOverviewFragment newInstance() {
		return new NewsOverviewFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Index 0 uses the constructor without a category name (the headlines pager); the loop
		// starts at 1 for the named categories.
		pagerAdapters = new ArrayList<NewsFragmentPagerAdapter>();
		NewsFragmentPagerAdapter pagerAdapter;
		pagerAdapter = new NewsFragmentPagerAdapter(getChildFragmentManager(),
				getActivity());

		pagerAdapters.add(pagerAdapter);
		// CATEGORIES must hold at least eight entries, because onCreateView reads pagerAdapters up
		// to index 7.
		for (int i = 1; i < AppEssentials.CATEGORIES.size(); i++) {
			String category = AppEssentials.CATEGORIES.get(i);
			pagerAdapter = new NewsFragmentPagerAdapter(getChildFragmentManager(), category, getActivity());
			pagerAdapters.add(pagerAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newsRootLayout = inflater.inflate(R.layout.fragment_pager,
				container, false);

		// This button order must follow the CATEGORIES order, since updateNews pairs each button
		// with a task by index.
		refreshButtons = new ArrayList<ImageButton>();

		ImageButton b = (ImageButton) newsRootLayout
				.findViewById(R.id.headlinesButton);
		refreshButtons.add(b);
		b = (ImageButton) newsRootLayout.findViewById(R.id.nationalButton);
		refreshButtons.add(b);
		b = (ImageButton) newsRootLayout.findViewById(R.id.politicsButton);
		refreshButtons.add(b);
		b = (ImageButton) newsRootLayout.findViewById(R.id.businessButton);
		refreshButtons.add(b);
		b = (ImageButton) newsRootLayout.findViewById(R.id.sportsButton);
		refreshButtons.add(b);
		b = (ImageButton) newsRootLayout.findViewById(R.id.entertainmentButton);
		refreshButtons.add(b);
		b = (ImageButton) newsRootLayout
				.findViewById(R.id.internationalButton);
		refreshButtons.add(b);
		b = (ImageButton) newsRootLayout.findViewById(R.id.unusualButton);
		refreshButtons.add(b);

		headlinesPager = (UninterceptableViewPager) newsRootLayout
				.findViewById(R.id.headlinesPager);
		// NewsItemFragment checks for this exact tag to report its items as "topTen".
		headlinesPager.setTag("TopTen");
		headlinesPager.setAdapter(pagerAdapters.get(0));

		nationalPager = (UninterceptableViewPager) newsRootLayout
				.findViewById(R.id.nationalPager);
		nationalPager.setAdapter(pagerAdapters.get(1));
		// The other pagers are tagged with their category names.
		nationalPager.setTag("national");

		politicsPager = (UninterceptableViewPager) newsRootLayout
				.findViewById(R.id.politicsPager);
		politicsPager.setAdapter(pagerAdapters.get(2));
		politicsPager.setTag("politics");

		businessPager = (UninterceptableViewPager) newsRootLayout
				.findViewById(R.id.businessPager);
		businessPager.setAdapter(pagerAdapters.get(3));
		businessPager.setTag("business");

		sportsPager = (UninterceptableViewPager) newsRootLayout
				.findViewById(R.id.sportsPager);
		sportsPager.setAdapter(pagerAdapters.get(4));
		sportsPager.setTag("sports");

		entertainmentPager = (UninterceptableViewPager) newsRootLayout
				.findViewById(R.id.entertainmentPager);
		entertainmentPager.setAdapter(pagerAdapters.get(5));
		entertainmentPager.setTag("entertainment");

		internationalPager = (UninterceptableViewPager) newsRootLayout
				.findViewById(R.id.internationalPager);
		internationalPager.setAdapter(pagerAdapters.get(6));
		internationalPager.setTag("international");

		unusualPager = (UninterceptableViewPager) newsRootLayout
				.findViewById(R.id.unusualPager);
		unusualPager.setAdapter(pagerAdapters.get(7));
		unusualPager.setTag("unusal");

		// A fetch starts every time the view is created.
		updateNews(getActivity().getApplicationContext());

		return newsRootLayout;
	}

	/**
	 * Selections go to the host activity through NewsItemFragment's listener; this implementation
	 * does nothing.
	 */
	@Override
	public void onNewsItemSelected(String category, Integer position) {
	}

	// Fetches updates for every category
	public void updateNews(Context context) {
		// Connectivity is checked once before the loop and again for each task. Without a
		// connection only a toast is shown.
		if ((new AppEssentials()).checkConnection(context)) {
			DatabaseHelper db = DatabaseHelper.getInstance(context);

			// Each category is asked only for news newer than its latest stored id.
			for (int i = 0; i < AppEssentials.CATEGORIES.size(); i++) {
				String latestId = db.getLatestNewsId(AppEssentials.CATEGORIES
						.get(i));

				NewsReaderTask task = new NewsReaderTask(context,
						pagerAdapters.get(i), AppEssentials.CATEGORIES.get(i));
				// The button shows a spinner while its task runs.
				task.setButton(refreshButtons.get(i));
				if ((new AppEssentials()).checkConnection(getActivity())) {
					task.execute(latestId);
				}
			}
		} else {
			Toast.makeText(context,
					"No internet connection available, please try again later",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as updateNews(Context), but it shows "Updating..." first whatever the connection,
	 * and it passes the menu item to each task.
	 */
	public void updateNews(Context context, MenuItem item) {
		Toast.makeText(context, "Updating...", Toast.LENGTH_SHORT).show();

		if ((new AppEssentials()).checkConnection(context)) {
			DatabaseHelper db = DatabaseHelper.getInstance(context);
			for (int i = 0; i < AppEssentials.CATEGORIES.size(); i++) {
				String latestId = db.getLatestNewsId(AppEssentials.CATEGORIES
						.get(i));
				NewsReaderTask task = new NewsReaderTask(context,
						pagerAdapters.get(i), AppEssentials.CATEGORIES.get(i),
						item);
				task.setButton(refreshButtons.get(i));
				if ((new AppEssentials()).checkConnection(context)) {
					task.execute(latestId);
				}
			}
		} else {
			Toast.makeText(context,
					"No internet connection available, please try again later",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Refreshes one category. The button's tag must be a String equal to a CATEGORIES entry; with
	 * no match nothing starts, and each matching entry starts its own task.
	 */
	public void getUpdatesForCategory(ImageButton refreshButton,
			MainActivity context) {
		String category = (String) refreshButton.getTag();
		if ((new AppEssentials()).checkConnection(context)) {
			DatabaseHelper db = DatabaseHelper.getInstance(context);

			for (int i = 0; i < AppEssentials.CATEGORIES.size(); i++) {
				if (AppEssentials.CATEGORIES.get(i).equals(category)) {

					String latestId = db
							.getLatestNewsId(AppEssentials.CATEGORIES.get(i));

					NewsReaderTask task = new NewsReaderTask(context,
							pagerAdapters.get(i), AppEssentials.CATEGORIES
									.get(i));
					task.setButton(refreshButton);
					if ((new AppEssentials()).checkConnection(getActivity())) {
						task.execute(latestId);
					}
				}
			}
		} else {
			Toast.makeText(context,
					"No internet connection available, please try again later",
					Toast.LENGTH_SHORT).show();
		}
	}
}
