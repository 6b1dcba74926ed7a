/*
 * Shows one news item as a card with its title, a shortened body and a thumbnail, all built from
 * the arguments that newInstance stores. onCreateView reads those arguments back, fills the views
 * and starts the thumbnail load through the shared ImageLoader. A tap on the card reports its
 * category and position to the host activity through the listener saved in onAttach, so onAttach
 * must run before any click. A global-layout listener trims the body to the lines the title leaves
 * free, and onDestroyView removes that listener.
 */
package com.selvario.livenewsnepal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

@SuppressLint("NewApi")
public class NewsItemFragment extends Fragment {
	private String title;
	private Integer position;
	private String detail;
	private String thumbnail;
	private String category;
	private Integer fontSize = 15;
	/**
	 * Total lines shared by the title and the body on one card.
	 */
	private static Integer MAX_LINES = 3;

	NepaliTitleTextView titleText;
	NepaliTextView detailText;
	ImageView thumbnailImage;
	Integer textViewWidth;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * Static, so it is shared by every instance: the download callback in setImage stores its
	 * bitmap here, and the next ImageDownloader is given this value.
	 */
	private static Bitmap bmp;

	private OnItemSelectedListener listener;

	// Container Activity must implement this interface
	public interface OnItemSelectedListener {
		public void onNewsItemSelected(String category, Integer position);
	}

	/**
	 * The bundle keys must match the ones onCreateView reads. putInt unboxes position, so a null
	 * position throws here.
	 */
	public static NewsItemFragment newInstance(News news, Integer position) {
		NewsItemFragment newsItemFragment = new NewsItemFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", news.getTitle());
		bundle.putInt("position", position);
		bundle.putString("category", news.getCategory());
		bundle.putString("detail", news.getNewsBody());
		bundle.putString("thumbnail", news.getThumbnail());
		newsItemFragment.setArguments(bundle);
		return newsItemFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Values are read from the arguments rather than kept in fields alone, so a recreated view
		// gets the same data.
		title = getArguments().getString("title");
		position = getArguments().getInt("position");
		category = getArguments().getString("category");
		detail = getArguments().getString("detail");
		thumbnail = getArguments().getString("thumbnail");

		View newsItemView = inflater.inflate(R.layout.fragment_news_overview,
				container, false);
		newsItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card's parent is the pager that holds it. The headlines pager is tagged
				// "TopTen" by NewsOverviewFragment, so cards there report "topTen" instead of
				// their own category.
				ViewGroup fragParent = (ViewGroup) getView().getParent();
				if (fragParent.getTag().toString().equals("TopTen")) {
					// This overwrites the field, so later clicks on this card also report
					// "topTen".
					category = "topTen";
				}
				showDetailNews(category, position);
			}
		});

		titleText = (NepaliTitleTextView) newsItemView
				.findViewById(R.id.overview_title);
		titleText.setText(title);

		detailText = (NepaliTextView) newsItemView
				.findViewById(R.id.overview_detail);
		detailText.setText(detail);

		ViewTreeObserver vto = detailText.getViewTreeObserver();
		// Line counts are only known after layout, and this runs on every layout pass of the
		// window, not just once.
		vto.addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Integer titleLines = titleText.getLineCount();
				// With MAX_LINES 3, a one-line title leaves 2 body lines and a two-line title
				// leaves 1.
				detailText.setMaxLines(MAX_LINES - titleLines);
				detailText.setEllipsize(TextUtils.TruncateAt.END);
			}
		});

		thumbnailImage = (ImageView) newsItemView
				.findViewById(R.id.overview_image);
		// Keeps only the last path segment: "a/b/c.jpg" becomes "c.jpg".
		thumbnail = getTheImageThumb(thumbnail);

		String imageUrl = AppEssentials.serverAddress() + "/get_image/"+thumbnail;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, thumbnailImage);

		return newsItemView;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener sits on the window's observer, which outlives this view.
		detailText.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	}

	/**
	 * Looks for a cached file named by the thumbnail up to its first dot, so "c.jpg" becomes "c"
	 * under the app directory on external storage. If that file exists it is decoded; otherwise
	 * the image is downloaded by imageFullName. The lookup uses the thumbnail field, not the
	 * argument.
	 */
	public void setImage(ImageView imageView, String imageFullName) {
		String imageName = thumbnail.split("\\.")[0];
		File sdCard = new File(Environment.getExternalStorageDirectory()
				+ AppEssentials.appDir);

		File thumbnailFile = new File(sdCard, imageName);

		if (thumbnailFile.exists()) {
			Bitmap b = BitmapFactory.decodeFile(thumbnailFile
					.getAbsolutePath());
			imageView.setImageBitmap(b);

		} else {
			String imageUrl = AppEssentials.serverAddress() + "/get_image/"+imageFullName;
			ImageDownloader downloader = new ImageDownloader(imageUrl,
					imageView, bmp, new ImageDownloader.ImageLoaderListener() {
						@Override
						public void onImageDownloaded(Bitmap b) {
							NewsItemFragment.bmp = b;
						}
					});
			downloader.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement NewsItemFragment.OnItemSelectedListener");
		}

	}

	public void showDetailNews(String category, Integer position) {
		// Send the event to the host activity
		listener.onNewsItemSelected(category, position);
	}

	/**
	 * The split reads the field rather than the parameter; in onCreateView both hold the same
	 * string.
	 */
	private String getTheImageThumb(String thumbnailPath) {
		if (thumbnailPath.contains("/")) {
			String pathParts[] = this.thumbnail.split("/");
			thumbnailPath = pathParts[pathParts.length-1];
		}
		return thumbnailPath;
	}
}
