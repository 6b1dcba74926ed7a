package com.selvario.livenewsnepal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager that, once it claims a swipe, keeps enclosing scrollable views from taking the rest of
 * that gesture.
 */
public class UninterceptableViewPager extends ViewPager {
	public UninterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = super.onInterceptTouchEvent(event);
		// once the pager claims the gesture, keep parent views from taking it over
		if (intercept) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return intercept;
	}
}
