package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the news server replacement with its shipped data before each test, and runs the app
 * the way a device does: frames as the clock moves, background tasks on their own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected NewsServer server;

	@Before
	public void startServer() throws Exception {
		server = NewsServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowChoreographer.setPaused(true);
	}

	/** Lets the main looper and the background tasks run for about a second. */
	protected static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity the app started last, created and shown. */
	protected static <T extends Activity> T follow(Class<T> expected) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		settle();
		return activity;
	}

	/** The app from its launcher activity to MainActivity, with its first updates done. */
	protected static MainActivity startApp() {
		Robolectric.buildActivity(SplashNews.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		return follow(MainActivity.class);
	}
}
