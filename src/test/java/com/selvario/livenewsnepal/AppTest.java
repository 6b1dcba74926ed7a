/*
 * Base class for the app's Robolectric tests. startServer gives each test a fresh process state,
 * the helpers drive the app through its launcher, main screen and menus, and settle pumps the main
 * looper while background tasks finish. The MainActivity controller is static and set by toMain,
 * so backToMain only works after startApp or toMain in the same test.
 */
package com.selvario.livenewsnepal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import newsserver.NewsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the news server replacement with its shipped data before each test, and runs the app
 * the way a device does: frames as the clock moves, background tasks on their own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected NewsServer server;
	/** MainActivity as startApp() made it, to move it through its lifecycle. */
	protected static ActivityController<MainActivity> main;

	@Before
	public void startServer() throws Exception {
		server = NewsServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Frames stop running on their own; they advance only as settle and toMain move the looper
		// clock.
		ShadowChoreographer.setPaused(true);
		// A fresh process: no database or ad queue left from an earlier test.
		Field helper = DatabaseHelper.class.getDeclaredField("helperInstance");
		helper.setAccessible(true);
		helper.set(null, null);
		AppEssentials.list.clear();
		AppEssentials.adUpdating = 0;
	}

	/** Lets the test's own background tasks end within it, not in the next test. */
	@After
	public void drain() {
		settle();
	}

	protected static JSONObject item(int id, String category, String... tags) throws JSONException {
		// The keys match those convertJSONObjectToNewsObject reads, and avg_rating is a string
		// because that method parses it from one.
		return new JSONObject().put("_id", String.valueOf(id)).put("title", "Story " + id)
				.put("newsDate", "2026-12-16").put("news", "Body of story " + id).put("category", category)
				.put("thumb", "news_a.png").put("detail", "news_b.png").put("total_shares", 0)
				.put("rating", new JSONObject().put("total_ratings", 0).put("avg_rating", "0"))
				.put("tags", new JSONArray(Arrays.asList(tags)));
	}

	/** Picks an options menu item, as a tap on it does. */
	protected static void menu(Activity activity, int id) {
		// The panel menu is created first so the activity builds its options before the item with
		// this id is picked.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
		settle();
	}

	/** The shown fragment of a type whose "ratedOrShared" argument (if any) is the given one. */
	protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type, String ratedOrShared) {
		// A null ratedOrShared matches any fragment of the type; otherwise the fragment's
		// arguments must carry that value.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && (ratedOrShared == null || ratedOrShared.equals(f.getArguments().getString("ratedOrShared"))))
				return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName() + " " + ratedOrShared);
	}

	/**
	 * Lets the main looper run for at least half a second of its clock, and on until the
	 * background tasks are done (at most 20 s).
	 */
	protected static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Each pass moves the looper clock 50 ms and sleeps 20 ms of real time so that pool
		// threads can run. The loop stops after at least 10 passes once three passes in a row
		// found everything idle, or after 400 passes. If work is busy until pass 15, passes 16, 17
		// and 18 are idle and the loop stops there; if work ends by pass 4, the loop still runs to
		// pass 10.
		for (int i = 0, quiet = 0; i < 400 && (i < 10 || quiet < 3); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
		}
	}

	/** The activity the app started last, created and shown. */
	protected static <T extends Activity> T follow(Class<T> expected) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup creates, starts and resumes the activity from the very intent the app sent, so its
		// extras reach the activity unchanged.
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		settle();
		return activity;
	}

	/** The manifest's launcher activity, started as a device starts it. */
	protected static Activity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// This takes the first activity the package manager lists for the launcher intent, as
		// declared in the manifest.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		try {
			return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** MainActivity, which the launcher activity opens after its 2.5 s, with its first updates done. */
	protected static MainActivity toMain() {
		// Moving the clock past the launcher activity's delay makes it start MainActivity, so that
		// start is recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		settle();
		return main.get();
	}

	/** The app from its launcher activity to MainActivity. */
	protected static MainActivity startApp() {
		launch();
		return toMain();
	}

	/** Back on MainActivity from a screen it opened. */
	protected static void backToMain() {
		// These are the lifecycle steps an activity goes through when the screen on top of it
		// closes.
		main.pause().stop().restart().start().resume();
		settle();
	}
}
