/*
 * Text view for titles that applies the bold font from AppEssentials.getNepaliFont in each of its
 * three constructors. Layouts that inflate it need no further font setup.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NepaliTitleTextView extends TextView{

	public NepaliTitleTextView(Context context) {
        super(context);
        setTypeface(context);
	}

	public NepaliTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context);
	}

	public NepaliTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(context);
	}

	/**
	 * Takes a Context, unlike the framework's setTypeface, which it calls with the loaded font and
	 * the BOLD style.
	 */
	private void setTypeface(Context context) {
		Typeface nepali = AppEssentials.getNepaliFont(context);
		setTypeface(nepali, Typeface.BOLD);

	}

}
