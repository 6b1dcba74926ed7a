/*
 * Construction sets the placeholder on the view, so it must run on the UI thread. doInBackground
 * fetches and decodes the image, and onPostExecute applies the result only when decoding produced
 * a bitmap.
 */
package com.selvario.livenewsnepal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the UI thread into an ImageView, then hands it to the listener. The
 * given bitmap shows until the download ends.
 */
public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {

	public interface ImageLoaderListener {
		void onImageDownloaded(Bitmap b);
	}

	private String url;
	private ImageView imageView;
	private ImageLoaderListener listener;

	public ImageDownloader(String url, ImageView imageView, Bitmap bitmap, ImageLoaderListener listener) {
		this.url = url;
		this.imageView = imageView;
		this.listener = listener;
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any network or stream error ends as null, the same as data that BitmapFactory cannot
			// decode.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap b) {
		// On null the view keeps its placeholder and the listener is never called, so the listener
		// only hears of successes.
		if (b == null)
			return;
		imageView.setImageBitmap(b);
		listener.onImageDownloaded(b);
	}
}
