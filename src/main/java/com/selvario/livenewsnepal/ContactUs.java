/*
 * Shows a screen titled "About us" whose only content is a text view with the app name string.
 */
package com.selvario.livenewsnepal;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The "About us" screen.
 */
public class ContactUs extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("About us");
		TextView about = new TextView(this);
		about.setText(R.string.app_name);
		setContentView(about);
	}
}
