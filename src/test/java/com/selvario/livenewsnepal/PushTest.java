package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

	/** A push message as the push service delivers it. */
	private static void push(String title, String category, String newsId) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("title", title).putExtra("category", category).putExtra("news_id", newsId));
		settle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void mainActivityRegistersOnceAndKeepsTheId() {
		startApp();
		GCMHelper helper = new GCMHelper(RuntimeEnvironment.getApplication(), "sender");
		String id = helper.getRegistrationId(RuntimeEnvironment.getApplication());
		assertTrue(id.length() > 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertEquals(id, helper.getRegistrationId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aPushWithNewNewsNotifiesAndOpensTheBreakingNews() throws Exception {
		startApp();
		server.addNews(item(600, "National", "BreakingNews"));
		push("Breaking: story 600", "National", "600");
		assertEquals(1, shadowOf(notifications()).size());
		Notification notification = shadowOf(notifications()).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		assertEquals("Breaking: story 600", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, open).setup().get();
		settle();
		assertEquals("Story 600", DetailNewsTest.text(DetailNewsTest.currentPage(detail), R.id.detailTitle));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void aPushWithNothingNewShowsNoNotification() {
		startApp();
		push("Old news", "Sports", "110");
		assertEquals(0, shadowOf(notifications()).size());
	}
}
