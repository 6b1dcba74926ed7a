/*
 * Gets a push registration id off the UI thread and stores it in the private "gcm" preferences,
 * where getRegistrationId reads it back. A failed registration stores nothing, so the stored id
 * stays "" and a later registerBackground call can try again.
 */
package com.selvario.livenewsnepal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers this device for push messages once and keeps the registration id.
 */
public class GCMHelper {
	private static final String PREFS = "gcm";
	private static final String PROPERTY_REG_ID = "registration_id";
	private Context context;
	private String senderId;

	public GCMHelper(Context context, String senderId) {
		this.context = context;
		this.senderId = senderId;
	}

	/**
	 * The stored registration id, or "" when this device is not registered yet.
	 */
	public String getRegistrationId(Context context) {
		// This reads from the context passed in, not from the one the helper holds.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public void registerBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// This runs on a background thread, and any failure returns "", which
					// onPostExecute treats as no id.
					return GoogleCloudMessaging.getInstance(context).register(senderId);
				} catch (Exception e) {
					Log.d("NEWS: GCM registration failed", e.toString());
					return "";
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				if (regId.length() == 0)
					return;
				SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
				editor.putString(PROPERTY_REG_ID, regId);
				editor.commit();
			}
		}.execute();
	}
}
