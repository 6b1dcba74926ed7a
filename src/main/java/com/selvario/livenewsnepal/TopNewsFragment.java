/*
 * Shows a list of top news for the section named by the "ratedOrShared" argument: first from the
 * local database, then refreshed from the network. onCreateView fills the list from DatabaseHelper
 * and starts TopNewsReaderTask. The task fetches JSON, stores it with batchAddTopRated, re-reads
 * the same section from the database and puts a new adapter on the list. Tapping a row opens
 * DetailNewsActivity, and updateNews starts the same refresh.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopNewsFragment extends Fragment implements AdapterView.OnItemClickListener{
	private ArrayList<News> mNewsArray;
	private NewsListAdapter mAdapter;
	private ListView mListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 String ratedOrShared = getArguments().getString("ratedOrShared");
		 final View view = inflater.inflate(R.layout.top_news, container, false);
	     mListView = (ListView)view.findViewById(R.id.top_news_list);
	     mListView.setOnItemClickListener(this);
	     // The fetch starts before the cached read, and the cached rows stay on screen until
	     // onPostExecute replaces the adapter.
	     new TopNewsReaderTask(this.getActivity()).execute(getArguments().getString("ratedOrShared"));
	     DatabaseHelper db=DatabaseHelper.getInstance(this.getActivity());
	     mNewsArray=db.getTopNews(ratedOrShared);
	     mAdapter=new NewsListAdapter(this.getActivity(), R.layout.fragment_news_overview,mNewsArray,this.getResources());
	     mListView.setAdapter(mAdapter);
	     return view;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this.getActivity(),DetailNewsActivity.class);
		// Only the section name and the row index go into the intent.
		i.putExtra("category",getArguments().getString("ratedOrShared"));
		i.putExtra("position", position);
		startActivity(i);
	}
	public void updateNews(Context context) {
		new TopNewsReaderTask(this.getActivity()).execute(getArguments().getString("ratedOrShared"));
		
	}
	private class TopNewsReaderTask extends AsyncTask<String, Void, String> {
		/**
		 * Used only for the log line in onPostExecute.
		 */
		String whichSection;
		String ratedOrShared;
		
		/**
		 * The activity given at creation, used for the database and the new adapter once the fetch
		 * ends.
		 */
		private Context context;
        public TopNewsReaderTask(Context context){
            this.context = context;            
        }
        @Override
        protected String doInBackground(String... type) {
        	ratedOrShared=type[0];
            String readURL = null;
            // Only "Top Rated", "Most Shared" and "election" are matched; any other value leaves
            // readURL and whichSection null.
            if(ratedOrShared.equals("Top Rated")){
            	whichSection="Top_rated";
            	readURL = AppEssentials.rootPath+"/top_rated";
            }
            else if(ratedOrShared.equals("Most Shared")){
            	readURL = AppEssentials.rootPath+"/top_shared";
            	whichSection="Top shared";
            }
            else if(ratedOrShared.equals("election")){
            	readURL = AppEssentials.rootPath+"/news_for_tag/Election";
            	whichSection="Election";
            }
            String jsonFeed = JSONParser.readJSONFeed(readURL);
            return jsonFeed;
        }
 
        @Override
        protected void onPostExecute(String result) {
        	Log.d("SECTION AT", whichSection);
			// An empty body or "{}" changes nothing, so the cached list stays.
			if(result.length() == 0 || result.equals("{}")){
       	 
        	}
			else{
				Log.d("Result which came is ",result);
			DatabaseHelper db=DatabaseHelper.getInstance(context);
			// A failure in parsing or storing is only printed, and the list keeps its earlier
			// adapter.
			try{
				JSONArray jsonNewsArray = new JSONArray(result);
	        	 ArrayList<JSONObject> newsArray=new ArrayList<JSONObject>();
	        	 for(int i=0; i<jsonNewsArray.length();i++){
	        		 newsArray.add(jsonNewsArray.getJSONObject(i));
	        	 }
				db.batchAddTopRated(newsArray,ratedOrShared);
				// The list is re-read from the database, so it shows the stored rows rather than
				// the raw JSON.
				mNewsArray=db.getTopNews(ratedOrShared);
				
				Log.d("Number of elements in "+ratedOrShared,mNewsArray.size()+" elements");
				mAdapter = new NewsListAdapter(context, 
			    		R.layout.fragment_news_overview,
			    		mNewsArray,getResources());
			    mListView.setAdapter(mAdapter);
			    
			   
			}catch (Exception e) {
				e.printStackTrace();
			}
        	}
        }

		 
	    
	}
}
