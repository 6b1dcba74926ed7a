// Stand-in for Google's push-messaging client (play-services-gcm), which no registry serves and
// which needs Google's servers. register() hands out a new registration id for this device; push
// messages reach the app as the service delivers them, a broadcast to its GcmBroadcastReceiver.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("no sender id");
		return context.getPackageName() + ":" + UUID.randomUUID();
	}
}
