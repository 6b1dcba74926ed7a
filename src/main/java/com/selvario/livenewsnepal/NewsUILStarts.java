/*
 * Sets up Universal Image Loader with its default settings when the process starts, before any
 * activity runs, and keeps one static ad index that lasts as long as the process.
 */
package com.selvario.livenewsnepal;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: starts Universal Image Loader and keeps the detail pager's ad index.
 */
public class NewsUILStarts extends Application {
	private static int adIndex;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static int getAdIndex() {
		return adIndex;
	}

	public static void setAdIndex(int index) {
		adIndex = index;
	}
}
