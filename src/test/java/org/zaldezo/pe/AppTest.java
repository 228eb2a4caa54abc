package org.zaldezo.pe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.zaldezo.pe.classes.Global;

/**
 * Base of the app's tests: a new user each test, AsyncTasks run on the main looper's idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void newUser() {
		// These statics outlive a test. Clearing them gives each test a new user instead of the
		// last one's database and login.
		Global.databaseHelper = null;
		Global.isLoggedIn = false;
		// Background work runs where the task is started. Its results still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void closeDatabase() {
		// Null when the test never opened the database.
		if (Global.databaseHelper != null)
			Global.databaseHelper.close();
		// Puts the default executor back, so an override from hold() does not leak into the next
		// test.
		ShadowPausedAsyncTask.reset();
	}

	/** Runs what the main looper holds, background tasks included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts an activity as Android would and lets its tasks finish. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the whole launch: create, start, resume and make visible.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Selects the tab and shows its fragment at once, before the tasks that it starts end. */
	static void tab(FragmentActivity screen, int index) {
		screen.getActionBar().setSelectedNavigationItem(index);
		// Without this the fragment would only attach on the next idle, after the tasks it starts.
		screen.getSupportFragmentManager().executePendingTransactions();
	}

	/** Holds the background tasks started from now on, as a busy device would. */
	static List<Runnable> hold() {
		List<Runnable> waiting = new ArrayList<Runnable>();
		// Tasks are queued, not run, until release.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		return waiting;
	}

	/** Runs the held tasks; later ones run at once again. */
	static void release(List<Runnable> waiting) {
		// The executor is restored first, so tasks started by the held ones run at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable task : waiting)
			task.run();
	}

	/** The titles of the screen's list rows. */
	static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		// A null convertView makes the adapter build a fresh row for each index.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title))
					.getText().toString());
		return rows;
	}

	/** The next screen that the activity started, itself started as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when a different screen was started. It throws when none was started, since the
		// intent is then null.
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}
}
