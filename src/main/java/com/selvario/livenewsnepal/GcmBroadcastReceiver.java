/*
 * Turns a push message into an update of one category: the message's category, title and news id
 * go to a NewsReaderTask, which starts from the category's latest stored news id. sendNotification
 * builds the notification that opens the detail screen on the "breaking" category at position 0.
 */
package com.selvario.livenewsnepal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Receives push messages. A message names a news item by "title", "category" and "news_id"; its
 * category's updates are fetched, and new news shows a notification that opens the breaking news.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	/**
	 * There is one fixed id, so each new notification replaces the one before it instead of adding
	 * another.
	 */
	static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// A message with no extras or no category is dropped without any update.
		if (extras == null || extras.getString("category") == null)
			return;
		String category = extras.getString("category");
		NewsReaderTask task = new NewsReaderTask(context, null, category);
		task.setNotificationData(extras.getString("title"), category, extras.getString("news_id"),
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		task.execute(DatabaseHelper.getInstance(context).getLatestNewsId(category));
	}

	public static void sendNotification(String title, Context context) {
		Intent breaking = new Intent(context, DetailNewsActivity.class);
		breaking.putExtra("category", "breaking");
		breaking.putExtra("position", 0);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent each time and
		// replaces its extras with these.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, breaking,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText("Breaking News")
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
