/*
 * Measuring and layout walk the same children in the same order with the same wrap test. onLayout
 * reuses the rowHeight field that onMeasure last set, so measuring must happen before layout. GONE
 * children take no space.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit. A child's LayoutParams give the spacing after it: width across, height below.
 */
public class PredicateLayout extends ViewGroup {
	/**
	 * Holds the tallest child height plus its spacing below from the last measure; onLayout moves
	 * each new row down by this one value.
	 */
	private int rowHeight;

	public PredicateLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// Each child may be at most the content width, and its height is unlimited.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int x = getPaddingLeft();
		int y = getPaddingTop();
		rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams spacing = child.getLayoutParams();
			child.measure(childWidthSpec, childHeightSpec);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + spacing.height);
			// Example with no padding and a width of 300: children 120 wide with spacing 10 sit at
			// x 0 and x 130. The third would end at 380, so it wraps to x 0 on the next row.
			if (x + child.getMeasuredWidth() > width + getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight;
			}
			x += child.getMeasuredWidth() + spacing.width;
		}
		int height = y + rowHeight + getPaddingBottom();
		// An exact height from the parent replaces the computed height; the width is always the
		// parent's size.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams spacing = child.getLayoutParams();
			if (x + child.getMeasuredWidth() > width) {
				x = getPaddingLeft();
				y += rowHeight;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing.width;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p != null;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params get 1 pixel of spacing across and 1 pixel below.
		return new LayoutParams(1, 1);
	}
}
