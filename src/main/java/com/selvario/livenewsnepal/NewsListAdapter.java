/*
 * Binds News rows into reused RelativeLayout views that hold the overview layout, setting the
 * title, the body in the Nepali font, and a thumbnail fetched by URL through the shared
 * ImageLoader. The body height is set twice: a fixed two lines at bind time, then a value based on
 * the title's line count once the title has been laid out.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewsListAdapter extends ArrayAdapter<News> {
	private int layoutResourceId;
	private Resources res;
	private Typeface nepaliFont;
	/**
	 * Lines shared by the title, the body and one spare line.
	 */
	private static final int MAX_LINES = 4;

	public NewsListAdapter(Context context, int layoutResourceId,
			ArrayList<News> data, Resources res) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.res = res;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		News news = getItem(position);
		RelativeLayout newsView;

		// New rows wrap the inflated layout in a RelativeLayout, so a recycled convertView can be
		// cast back to that type.
		if (convertView == null) {
			newsView = new RelativeLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(layoutResourceId, newsView, true);

		} else {
			newsView = (RelativeLayout) convertView;
		}

		// The font is looked up again on every bind.
		nepaliFont = AppEssentials.getNepaliFont(getContext()
				.getApplicationContext());

		final TextView detailText = (TextView) newsView
				.findViewById(R.id.overview_detail);
		final TextView titleText = (TextView) newsView
				.findViewById(R.id.overview_title);

		titleText.setText(news.getTitle());
		// The title's line count is known only after layout, so this runs later. With MAX_LINES 4
		// and a one-line title, the detail gets 4 - 1 - 1 = 2 lines, and never fewer than one.
		titleText.post(new Runnable() {
			@Override
			public void run() {
				Integer titleLines = titleText.getLineCount();
				detailText.setMaxLines(Math.max(1, MAX_LINES - titleLines - 1));
			}
		});

		detailText.setText(news.getNewsBody());
		
		detailText.setTypeface(nepaliFont);
		// This two-line limit holds only until the posted runnable replaces it.
		detailText.setMaxLines(2);
		detailText.setEllipsize(TextUtils.TruncateAt.END);

		ImageView thumbnailImage = (ImageView) newsView
				.findViewById(R.id.overview_image);

		ImageLoader imageLoader = ImageLoader.getInstance();
		String thumbnail = news.getThumbnail();
		// A stored name "x.jpg" becomes server address + "/get_image/x.jpg".
		thumbnail = AppEssentials.serverAddress() + "/get_image/"+thumbnail;
		imageLoader.displayImage(thumbnail, thumbnailImage);

		return newsView;
	}
}
