/*
 * Keeps the app's news in one SQLite database, reached through a single lazily created helper
 * instance. Feed JSON comes in through batchAddNews, which adds new stories per category and
 * breaking news, and through batchAddTopRated, which replaces the whole contents of one list
 * table. Both turn each object into a News before writing it. getNewsById and getTopNews choose a
 * table from a label string, and the readers rebuild News objects from an eleven-column projection
 * in a fixed order. A separate table records the newest id per category, and trimDatabase keeps
 * each category in newsTable within AppEssentials.MAX_NEWS_ITEMS.
 */
package com.selvario.livenewsnepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	private static final String DB_NAME= "liveNewsNepal";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
	 * database.
	 */
	private static final int DB_VERSION=4;
	private static final String LATEST_ID_TABLE_NAME = "latestIdTable";
	private static final String LATEST_ID_TABLE_CREATE = "create table if not exists latestIdTable(_id integer primary key autoincrement, category text, latest_id text);";
	private static final String BREAKING_NEWS_TABLE_NAME = "breakingNews";
	private static final String NEWS_TABLE_NAME="newsTable";
	private static final String SAVED_NEWS_TABLE_NAME="savedNewsTable";
	private static final String TOP_RATED_TABLE_NAME="topRated";
	private static final String TAGGED_NEWS_TABLE_NAME="taggedNewsTable";
	private static final String ELECTION_EXPRESS_TABLE_NAME="election";
	private static final String TOP_SHARED_TABLE_NAME="topShared";
	private static final String TOP_NEWS_TODAY="topTen";
	private static final String COLUMN_NEWS_ID="news_id";
	private static final String COLUMN_PRIMARY_KEY="_id";
	private static final String COLUMN_NEWS_TITLE="title";
	private static final String COLUMN_NEWS_DATE="date";
	private static final String COLUMN_NEWS_BODY="body";
	private static final String COLUMN_NEWS_ADDRESS="address";
	private static final String COLUMN_NEWS_CATEGORY="category";
	private static final String COLUMN_THUMBNAIL="thumbnail";
	private static final String COLUMN_IMAGE = "image";
	private static final String COLUMN_NUM_SHARES="num_shares";
	private static final String COLUMN_NUM_RATES="num_ratings";
	private static final String COLUMN_AVG_RATING="avg_rating";
	private static final String COLUMN_LATEST_ID="latest_id";
	/**
	 * One helper shared by the whole process; getInstance creates it on first use.
	 */
	private static DatabaseHelper helperInstance=null;
	
	/**
	 * Stores the application context rather than the caller's, so the cached helper does not keep
	 * the calling activity alive.
	 */
	public static DatabaseHelper getInstance(Context context){
		if (helperInstance==null)
				helperInstance = new DatabaseHelper(context.getApplicationContext());
		return helperInstance;
	}
	
	/**
	 * Private, so every caller has to go through getInstance.
	 */
	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	public static void closeDatabase() {
		helperInstance.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("News", "creating database");
		
		db.execSQL(getTableCreationScript(NEWS_TABLE_NAME));
		db.execSQL(getTableCreationScript(TOP_RATED_TABLE_NAME));
		db.execSQL(getTableCreationScript(ELECTION_EXPRESS_TABLE_NAME));
		db.execSQL(getTableCreationScript(TOP_NEWS_TODAY));
		db.execSQL(getTableCreationScript(TOP_SHARED_TABLE_NAME));
		db.execSQL(LATEST_ID_TABLE_CREATE);
		db.execSQL(getTableCreationScript(SAVED_NEWS_TABLE_NAME));
		db.execSQL(getTableCreationScript(BREAKING_NEWS_TABLE_NAME));
		db.execSQL(getTableCreationScript(TAGGED_NEWS_TABLE_NAME));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    db.execSQL("DROP TABLE IF EXISTS "+NEWS_TABLE_NAME);
		    db.execSQL("DROP TABLE IF EXISTS "+TOP_RATED_TABLE_NAME);
		    db.execSQL("DROP TABLE IF EXISTS "+ELECTION_EXPRESS_TABLE_NAME);
		    db.execSQL("DROP TABLE IF EXISTS "+TOP_NEWS_TODAY);
		    db.execSQL("DROP TABLE IF EXISTS " + TOP_SHARED_TABLE_NAME);
		    db.execSQL("DROP TABLE IF EXISTS "+LATEST_ID_TABLE_NAME);
		    db.execSQL("DROP TABLE IF EXISTS "+BREAKING_NEWS_TABLE_NAME);
		    onCreate(db);
	}

	
	/**
	 * Builds a row for the list tables and the saved table. Share and rating counts are left out,
	 * so rows written from it have no num_shares or num_ratings value, unlike rows written by
	 * addNews.
	 */
	private ContentValues getContentValues(News news) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NEWS_ID, news.getNewsId());
		values.put(COLUMN_NEWS_TITLE,news.getTitle());
		values.put(COLUMN_NEWS_ADDRESS,news.getAddress());
		values.put(COLUMN_NEWS_DATE,news.getDate());
		values.put(COLUMN_NEWS_BODY,news.getNewsBody());
		values.put(COLUMN_NEWS_CATEGORY,news.getCategory());
		values.put(COLUMN_THUMBNAIL,news.getThumbnail());
		values.put(COLUMN_IMAGE,news.getImage());
		values.put(COLUMN_AVG_RATING, news.getAvgRating());
		return values;
	}
	
	// Replaces the contents of the top rated / most shared / election / top ten table
	public void batchAddTopRated(ArrayList<JSONObject> newsArray, String topRatedOrShared) {
    	// A label matching none of the five names leaves tableName null.
    	String tableName = null;
    	if (topRatedOrShared.equals("Top Rated"))
    		tableName = TOP_RATED_TABLE_NAME;
    	else if (topRatedOrShared.equals("Most Shared"))
    		tableName = TOP_SHARED_TABLE_NAME;
    	else if(topRatedOrShared.equals("election"))
    		tableName = ELECTION_EXPRESS_TABLE_NAME;
    	else if (topRatedOrShared.equals("topTen"))
    		tableName = TOP_NEWS_TODAY;
    	else if (topRatedOrShared.equals("tagged"))
    		tableName = TAGGED_NEWS_TABLE_NAME;
    	// All rows are deleted first, so the table ends up holding exactly the objects of this
    	// batch that parse, in list order. An item that throws JSONException is skipped and the
    	// rest are still inserted.
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.delete(tableName, null, null);
    	for (int index = 0; index < newsArray.size(); index++) {
    		try {
				JSONObject newsJSON = new JSONObject(newsArray.get(index).toString());
    			News news = AppEssentials.convertJSONObjectToNewsObject(newsJSON);
    			ContentValues values = getContentValues(news);
    			db.insert(tableName, null, values);
			} catch (JSONException e) {
				e.printStackTrace();
			}  			
    	}
	}
	
	
	/**
	 * Adds each feed object to newsTable unless its id is already stored, and also to the breaking
	 * table when its "tags" string contains "BreakingNews". Returns true if at least one new row
	 * went into newsTable. Only the category of the last object that parsed is trimmed, so other
	 * categories in the same batch are not trimmed by this call.
	 */
	public boolean batchAddNews(ArrayList<JSONObject> newsArray) {
    	News news;
    	JSONObject newsJSON;
    	boolean status = false;
    	String category = null;
    	try {
    		for (int newsIndex = 0; newsIndex < newsArray.size(); newsIndex++) {
    			try {   				 
	    			newsJSON = new JSONObject(newsArray.get(newsIndex).toString());
	    			news = AppEssentials.convertJSONObjectToNewsObject(newsJSON);
	    			// getString throws JSONException when "category" is missing, which skips the
	    			// item before anything is inserted.
	    			category = newsJSON.getString("category");
		    		if (addNews(news, false) == true)
		    			status = true;
		    		if (newsJSON.has("tags")) {
		    			String newsTags = newsJSON.getString("tags");
		    			if(newsTags.contains("BreakingNews"))
		    				addNews(news, true);
		    		}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		} 
    	} catch (SQLiteException e) {
    		e.printStackTrace();
    	}
    	
    	// category is still null when the list is empty or no object parsed, and then no trimming
    	// happens.
    	if (category!=null)
    		trimDatabase(category);
    	return status;
    }

	/**
	 * Inserts one story into newsTable, or into the breaking table when isBreaking is true, unless
	 * its news_id is already there. Returns whether a row was written. Unlike getContentValues,
	 * this row includes the share and rating counts.
	 */
	public boolean addNews(News news, boolean isBreaking) {
    	
		SQLiteDatabase db = this.getWritableDatabase();
    	boolean status = false;
    	String tableName=NEWS_TABLE_NAME;
    	if (isBreaking == true)
    		tableName=BREAKING_NEWS_TABLE_NAME;
    	// inserting row only if the news id is not stored yet
    	if (idExists(tableName, news.getNewsId()) == false) {
    		ContentValues values = new ContentValues();
    		values.put(COLUMN_NEWS_ID, news.getNewsId());
    		values.put(COLUMN_NEWS_TITLE,news.getTitle());
    		values.put(COLUMN_NEWS_ADDRESS,news.getAddress());
    		values.put(COLUMN_NEWS_DATE,news.getDate());
    		values.put(COLUMN_NEWS_BODY,news.getNewsBody());
    		values.put(COLUMN_NEWS_CATEGORY,news.getCategory());
    		values.put(COLUMN_THUMBNAIL,news.getThumbnail());
    		values.put(COLUMN_IMAGE,news.getImage());
    		values.put(COLUMN_NUM_SHARES, news.getNumShares());
    		values.put(COLUMN_NUM_RATES, news.getNumRates());
    		values.put(COLUMN_AVG_RATING, news.getAvgRating());
    		db.insert(tableName, null, values);
    		status = true;
    	}
        db.close();
        return status;
    }
	
	/**
	 * Flips the saved state: a story not yet in the saved table is inserted, and one already there
	 * is deleted by news_id. Calling it twice therefore restores the original state.
	 */
	public void toggleSaveNews(News news) {
		if (news == null) {
			Log.d("News database", "news was null");
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();

		if (idExists(SAVED_NEWS_TABLE_NAME,news.getNewsId())==false) {
    		ContentValues values = getContentValues(news);
    		db.insert(SAVED_NEWS_TABLE_NAME, null, values);
		}
		else {
			db.delete(SAVED_NEWS_TABLE_NAME, COLUMN_NEWS_ID+"=?", new String[] {news.getNewsId()});
		}		
		
	}
    
    // Getting a single news
	
    public News getNewsById (String category, String newsId) {
    	Log.i("NEWS", "getNewsById "+category);
    	String tableName = NEWS_TABLE_NAME;
    	if (category.equals("Saved")) {
    		tableName = SAVED_NEWS_TABLE_NAME;
    	} else if (category.equals("Top Rated")) {
    		tableName = TOP_RATED_TABLE_NAME;
    	} else if (category.equals("Most Shared")) {
    		tableName = TOP_SHARED_TABLE_NAME;
    	} else if (category.equals("election")) {
    		tableName = ELECTION_EXPRESS_TABLE_NAME;
    	} else if (category.equals("topTen")) {
    		tableName = TOP_NEWS_TODAY;
    	} else if (category.equals("tagged")) {
    		tableName = TAGGED_NEWS_TABLE_NAME;
    	}
    	
    	
    	Log.i("NEWS table", "getNewsById "+tableName);
    	SQLiteDatabase db= this.getReadableDatabase();
 
    	// select from the table the news whose news id is newsId and return the first match
    	
    	String[] projection = new String [] {COLUMN_NEWS_ID,COLUMN_NEWS_TITLE,COLUMN_NEWS_ADDRESS,
    			COLUMN_NEWS_DATE,COLUMN_NEWS_BODY,COLUMN_NEWS_CATEGORY,COLUMN_THUMBNAIL,COLUMN_IMAGE,
    			COLUMN_NUM_SHARES,COLUMN_NUM_RATES,COLUMN_AVG_RATING};
    	Cursor newsCursor = db.query(tableName,
    								 projection,
    								 COLUMN_NEWS_ID+"=?",
    								 new String[] {newsId}, null, null, null, null);
    	News news = null;
    	if (newsCursor.getCount() > 0) {
    		newsCursor.moveToFirst();
    		// The News constructor takes the columns in the order id, title, date, body, address,
    		// category, thumbnail, image, shares, ratings, average. That is why indices 3 and 4
    		// come before 2 here and in the other readers.
    		news = new News(newsCursor.getString(0),newsCursor.getString(1),newsCursor.getString(3),
    				newsCursor.getString(4),newsCursor.getString(2),newsCursor.getString(5),newsCursor.getString(6),
    				newsCursor.getString(7),newsCursor.getInt(8),newsCursor.getInt(9),newsCursor.getDouble(10));
    	}
    	newsCursor.close();
    	return news;	
    }
    
    /**
     * Returns every newsTable row of one category, reversed from the order the query returns them.
     * The query has no ORDER BY.
     */
    public ArrayList<News> getAllNewsByCategory(String category) {
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	
    	String[] projection = new String [] {COLUMN_NEWS_ID,COLUMN_NEWS_TITLE,COLUMN_NEWS_ADDRESS,COLUMN_NEWS_DATE,COLUMN_NEWS_BODY,
    			COLUMN_NEWS_CATEGORY,COLUMN_THUMBNAIL,COLUMN_IMAGE,COLUMN_NUM_SHARES,COLUMN_NUM_RATES,COLUMN_AVG_RATING};
    	Cursor newsCursor = db.query(NEWS_TABLE_NAME,
    								 projection,
    								 COLUMN_NEWS_CATEGORY+"=?",
    								 new String[] {category}, null, null, null, null);
    	ArrayList<News> newsArray = new ArrayList<News>();
    	if (newsCursor.getCount()>0) {
    		newsCursor.moveToFirst();
    		do {
    			News news = new News(newsCursor.getString(0),newsCursor.getString(1),newsCursor.getString(3),
    							newsCursor.getString(4),newsCursor.getString(2),newsCursor.getString(5),newsCursor.getString(6),
    							newsCursor.getString(7),newsCursor.getInt(8),newsCursor.getInt(9),newsCursor.getDouble(10));
    			newsArray.add(news);
    		} while (newsCursor.moveToNext());
    	}
    	Collections.reverse(newsArray);
    	newsCursor.close();
    	return newsArray;
    	
    	
    }
    
    /**
     * Walks the category's ids in query order, counting the rows before the match, and returns the
     * total minus that count. With ten rows and a match at the fourth row (count 3) it returns 7.
     * A match at the first row returns 10, and an id that is never found leaves count equal to the
     * total, so 0 is returned.
     */
    public int getIndexofNewsInCategory(String category, String newsIdOfTappedOn) {
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	int count = 0;
    	Cursor idCursor = db.query(NEWS_TABLE_NAME,
    			new String[] {COLUMN_NEWS_ID},
    			COLUMN_NEWS_CATEGORY+"=?",
    			new String[] {category}, null, null, null, null);
    	if (idCursor.getCount()>0) {
    		idCursor.moveToFirst();
    		do {
    			if (TextUtils.equals(idCursor.getString(0), newsIdOfTappedOn)) 
    				break;
    			count+=1;
    		} while (idCursor.moveToNext());
    	}
    	int total = idCursor.getCount();
    	idCursor.close();
    	return total - count;
    }
    
    /**
     * Reads every row of the list table for the label. "breaking" is recognised here but not in
     * batchAddTopRated or getNewsById. A label matching none of the six leaves tableName null.
     */
    public ArrayList<News> getTopNews(String ratedOrShared) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	String tableName=null;
    	if (ratedOrShared.equals("Top Rated"))
    		tableName = TOP_RATED_TABLE_NAME;
    	else if (ratedOrShared.equals("Most Shared"))
    		tableName = TOP_SHARED_TABLE_NAME;
    	else if(ratedOrShared.equals("election"))
    		tableName = ELECTION_EXPRESS_TABLE_NAME;
    	else if (ratedOrShared.equals("topTen"))
    		tableName = TOP_NEWS_TODAY;
    	else if (ratedOrShared.equals("breaking"))
    		tableName = BREAKING_NEWS_TABLE_NAME;
    	else if (ratedOrShared.equals("tagged"))
    		tableName = TAGGED_NEWS_TABLE_NAME;
    	String[] projection = new String [] {COLUMN_NEWS_ID,COLUMN_NEWS_TITLE,COLUMN_NEWS_ADDRESS,COLUMN_NEWS_DATE,COLUMN_NEWS_BODY,
    			COLUMN_NEWS_CATEGORY,COLUMN_THUMBNAIL,COLUMN_IMAGE,COLUMN_NUM_SHARES,COLUMN_NUM_RATES,COLUMN_AVG_RATING};
    	Cursor newsCursor = db.query(tableName,
    								 projection,
    								 null,
    								 null, null, null, null, null);
    	ArrayList<News> newsArray = new ArrayList<News>();
    	if (newsCursor != null) {
    		if (newsCursor.getCount()>0) {
    			newsCursor.moveToFirst();
    			do {
    				News news = new News(newsCursor.getString(0),newsCursor.getString(1),newsCursor.getString(3),
    					newsCursor.getString(4),newsCursor.getString(2),newsCursor.getString(5),newsCursor.getString(6),
    					newsCursor.getString(7),newsCursor.getInt(8),newsCursor.getInt(9),newsCursor.getDouble(10));
    				Log.d("NEWS: gettingArray-cursor",newsCursor.getDouble(10)+" avg rating");
    				newsArray.add(news);
    			} while (newsCursor.moveToNext());
    		
    		}
    	} 
    	
    	newsCursor.close();
    	// Only these three lists are reversed. Top Rated, Most Shared and tagged keep the order the rows
    	// were inserted in.
    	if (ratedOrShared.equals("topTen") || ratedOrShared.equals("breaking") || ratedOrShared.equals("election"))
	    	if (newsArray!=null)
	    		Collections.reverse(newsArray);
    	
    	
    	return newsArray;
    }
    
/**
 * Returns the saved stories in reverse query order, built through getNewsArrayFromCursor.
 */
public ArrayList<News> getSavedNews() {
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	
    	String[] projection = new String [] {COLUMN_NEWS_ID,COLUMN_NEWS_TITLE,COLUMN_NEWS_ADDRESS,COLUMN_NEWS_DATE,COLUMN_NEWS_BODY,
    			COLUMN_NEWS_CATEGORY,COLUMN_THUMBNAIL,COLUMN_IMAGE,COLUMN_NUM_SHARES,COLUMN_NUM_RATES,COLUMN_AVG_RATING};
    	Cursor newsCursor = db.query(SAVED_NEWS_TABLE_NAME,
    								 projection,
    								 null,
    								 null, null, null, null, null);
    	ArrayList<News> newsArray = getNewsArrayFromCursor(newsCursor);
    	newsCursor.close();
    	return newsArray;
    	
    	
    }
	
/**
 * Converts rows to News objects and is used only by getSavedNews. It leaves the cursor open for
 * the caller to close and reverses the list before returning it.
 */
private ArrayList<News> getNewsArrayFromCursor(Cursor cursor) {
		ArrayList<News> newsArray = new ArrayList<News>();
		if (cursor.getCount() >0 ) {
			cursor.moveToFirst();
			do {
				News news = new News(cursor.getString(0),cursor.getString(1),cursor.getString(3),
						cursor.getString(4),cursor.getString(2),cursor.getString(5),cursor.getString(6),
						cursor.getString(7),cursor.getInt(8),cursor.getInt(9),cursor.getDouble(10));
				newsArray.add(news);
			} while (cursor.moveToNext());
			
		}
		Collections.reverse(newsArray);
		return newsArray;
	}
    /**
     * Updates the category's existing row. Only when no row matched does it add the category
     * column and insert, so a category has at most one row as long as every write comes through
     * here.
     */
    public void setLatestNewsId(String category, String newsId) {
    	SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new  ContentValues();
		values.put(COLUMN_LATEST_ID, newsId);
		int rowsAffected = db.update(LATEST_ID_TABLE_NAME, values, COLUMN_NEWS_CATEGORY+"=?", new String[] {category});
		if (rowsAffected ==0) {
			values.put(COLUMN_NEWS_CATEGORY, category);
			db.insert(LATEST_ID_TABLE_NAME, null, values);
		}
    }
    
    /**
     * Writes the new rating figures to every newsTable row with this news_id. avgRating is stored
     * as text, which matches the text column.
     */
    public void updateRating(String category, String newsId, Integer numRatings, String avgRating) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put(COLUMN_NUM_RATES, numRatings);
    	values.put(COLUMN_AVG_RATING, avgRating);
    	db.update(NEWS_TABLE_NAME, values, COLUMN_NEWS_ID+"=?", new String[] {newsId});
    	
    }

    /**
     * Returns the stored id, or the string "none" when the category has no row.
     */
    public String getLatestNewsId(String category) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	String id = "none";
    	Cursor idCursor = db.query(LATEST_ID_TABLE_NAME, new String[] {COLUMN_LATEST_ID}, COLUMN_NEWS_CATEGORY+"=?", 
    			new String[] {category}, null, null, null, null);
    	if (idCursor.getCount()>0) {
    		idCursor.moveToFirst();
    		id = idCursor.getString(idCursor.getColumnIndex(COLUMN_LATEST_ID));
    	}
    	idCursor.close();
    	return id;
    }
    
    /**
     * True when at least one row in the given table has this news_id.
     */
    private boolean idExists(String tableName, String newsId) {
    	// Simple select query to check for newsId in the given table and return true if exists
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor idCursor = db.query(tableName, new String[] {COLUMN_NEWS_ID},
    			COLUMN_NEWS_ID+"=?",new String[] {newsId}, null, null, null,null);
    	int found = idCursor.getCount();
    	idCursor.close();
    	if (found>0)
    		return true;
    	else
    		return false;
    }

    /**
     * Reads the category's rows ordered by _id, so the oldest inserts come first, and deletes the
     * surplus from the front. With a cap of 100 and 105 rows, five ids are deleted: the cursor
     * moves to position 4 and walks back to 0, collecting them. Deletion goes by news_id, so every
     * newsTable row with one of those ids is removed.
     */
    private void trimDatabase(String category) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor newsCursor = db.query(NEWS_TABLE_NAME, new String[] {COLUMN_PRIMARY_KEY,COLUMN_NEWS_ID,COLUMN_NEWS_TITLE}, 
    			COLUMN_NEWS_CATEGORY+"=?", new String[] {category}, null, null, COLUMN_PRIMARY_KEY, null);
    	Log.d("Number of elements: before trimming in "+category+" is ",newsCursor.getCount()+" elements");
    	if (newsCursor.getCount() > AppEssentials.MAX_NEWS_ITEMS) {
    		
    		int numElementsToDelete = newsCursor.getCount() - AppEssentials.MAX_NEWS_ITEMS;
    		if (numElementsToDelete > 0) {
				ArrayList<String> newsIdsToDelete = new ArrayList<String>(numElementsToDelete);
				newsCursor.moveToPosition(numElementsToDelete-1);
				do {
					newsIdsToDelete.add(newsCursor.getString(newsCursor.getColumnIndex(COLUMN_NEWS_ID)));
				} while (newsCursor.moveToPrevious());
				Log.d("Number of elements: after trimming",newsCursor.getCount()+" elements");
				for (String news_id:newsIdsToDelete) {
    		
					db.delete(NEWS_TABLE_NAME, COLUMN_NEWS_ID+"=?", new String[] {news_id});
				}
    		}
    	}
    	newsCursor.close();
    }
    
    /**
     * Builds the layout shared by every list table. avg_rating is a text column, which the readers
     * read back with getDouble.
     */
    private static String getTableCreationScript(String tableName) {
    	String script = "create table if not exists "+tableName+"(_id integer primary key, "
     			+ "news_id text, "
     			+ "title text, "
     			+ "address text, "
     			+ "date text, "
     			+ "body text, "
     			+ "category text, "
     			+ "thumbnail text, "
     			+ "image text, "
     			+ "num_shares integer, "
     			+ "num_ratings integer, "
     			+ "avg_rating text );";
    	return script;
    }
    
}
