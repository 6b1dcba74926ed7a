/*
 * Pairs an already loaded image with the link it opens; both values are set at construction and
 * only read after that.
 */
package com.selvario.livenewsnepal;

import android.graphics.drawable.Drawable;

/**
 * A downloaded ad image with the link it opens.
 */
public class AdImageDrawable {
	private Drawable drawable;
	private String link;

	public AdImageDrawable(Drawable drawable, String link) {
		this.drawable = drawable;
		this.link = link;
	}

	public Drawable getDrawable() { return drawable; }
	public String getLink() { return link; }
}
