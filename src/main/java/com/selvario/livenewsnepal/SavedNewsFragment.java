/*
 * Lists the news saved in the database through NewsListAdapter and opens DetailNewsActivity for a
 * tapped row. The list is loaded in onCreateView and again in onStart through updateNews.
 * updateNews installs a new adapter, so items saved elsewhere appear when the fragment returns.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class SavedNewsFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private NewsListAdapter mAdapter;
	private ArrayList<News> mNewsArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.top_news, container, false);

		mListView = (ListView) view.findViewById(R.id.top_news_list);
		mListView.setOnItemClickListener(this);

		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		mNewsArray = db.getSavedNews();

		mAdapter = new NewsListAdapter(getActivity(),
				R.layout.fragment_news_overview, mNewsArray, getResources());
		mListView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		updateNews(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), DetailNewsActivity.class);

		intent.putExtra("category", "Saved");
		// The detail screen gets only "Saved" and the row position, so it must read saved news in
		// the same order getSavedNews returns.
		intent.putExtra("position", position);

		startActivity(intent);

	}

	/**
	 * Builds a fresh adapter instead of changing the old one. It needs mListView, so it must run
	 * after onCreateView.
	 */
	public void updateNews(Context context) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		mNewsArray = db.getSavedNews();

		mAdapter = new NewsListAdapter(getActivity(),
				R.layout.fragment_news_overview, mNewsArray, getResources());
		mListView.setAdapter(mAdapter);
	}
}
