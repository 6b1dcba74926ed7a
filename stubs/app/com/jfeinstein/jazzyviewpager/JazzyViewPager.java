// Replacement for JazzyViewPager, which no registry serves: a ViewPager that turns its pages
// like the faces of a cube as they scroll. Only the members this app calls.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, CubeIn
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	/**
	 * Remembers the page object (a Fragment or a View) at a position, so scrolling can find its
	 * view.
	 */
	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	private View viewAt(int position) {
		Object object = objects.get(position);
		if (object instanceof Fragment)
			return ((Fragment) object).getView();
		return object instanceof View ? (View) object : null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (effect != TransitionEffect.CubeIn)
			return;
		View left = viewAt(position);
		View right = viewAt(position + 1);
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth());
			left.setPivotY(left.getMeasuredHeight() * 0.5f);
			left.setRotationY(-90f * offset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(right.getMeasuredHeight() * 0.5f);
			right.setRotationY(90f * (1 - offset));
		}
	}
}
