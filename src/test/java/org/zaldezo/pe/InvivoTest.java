/*
 * Checks in vivo items being added, edited and deleted, and in vivo homework being picked, listed
 * and rated, all driven through the screens. Its static helpers read list rows, type into fields,
 * tap rows by title, open a session from MainActivity and replay a return to a screen by pausing
 * and resuming it. ContentTest and HomeworkTest import these helpers. Each step that saves
 * something is checked in the database through Global.databaseHelper, which AppTest resets for
 * every test.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.HomeworkAssignment;

/**
 * In vivo items and their homework; also the screen helpers of the other tests.
 */
public class InvivoTest extends AppTest {

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	static View row(ListView list, int i) {
		// Asks the adapter for a fresh view with no recycled one, so the row reflects the current
		// data even if the list was never laid out.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// Searches from the window's decor view, so any view in the activity's window is found by
		// id.
		return text(screen.getWindow().getDecorView(), id);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Taps the row titled so. */
	static void tap(ListView list, String title) {
		// Rows are matched by the text of their title view; the first match is clicked, and idle
		// runs the tasks the click starts.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(row(list, i), R.id.title).equals(title)) {
				list.performItemClick(row(list, i), i, i);
				idle();
				return;
			}
		// Reached only when no row has that title, and the failure message names it.
		fail("no row " + title);
	}

	/** Taps the session's row in the sessions tab. */
	static SessionActivity session(int n) {
		MainActivity main = start(MainActivity.class, null);
		// The row title is the R.string.session text, a space, and then n.
		tap(list(main), main.getString(R.string.session) + " " + n);
		return next(main, SessionActivity.class);
	}

	/** The user comes back to the screen from the one it opened. */
	static void back(Activity screen) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pause and then resume on the same instance replays coming back from another screen, so
		// its resume work runs, and idle lets any tasks it starts finish.
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
		idle();
	}

	/** Adds an item through the add bar of the in vivo list; returns the add screen. */
	static InvivoAddEditActivity addItem(InvivoListActivity items, String title, String rating) {
		// The add screen is returned so callers can check whether it finished, since a rejected
		// entry leaves it open.
		items.findViewById(R.id.llAdd).performClick();
		InvivoAddEditActivity add = next(items, InvivoAddEditActivity.class);
		type(add, R.id.invivoTitleValue, title);
		type(add, R.id.invivoRatingValue, rating);
		add.findViewById(R.id.llAdd).performClick();
		back(items);
		return add;
	}

	@Test
	public void itemsAreAddedEditedAndDeleted() {
		MainActivity main = start(MainActivity.class, null);
		main.getActionBar().setSelectedNavigationItem(1);
		idle();
		tap(list(main), main.getString(R.string.invivo_title));
		InvivoListActivity items = next(main, InvivoListActivity.class);
		View empty = items.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());

		// A blank title with a rating is rejected: the missing values toast shows and the add
		// screen stays open.
		assertFalse(addItem(items, " ", "50").isFinishing());
		assertEquals(main.getString(R.string.missing_values), ShadowToast.getTextOfLatestToast());
		// An empty rating also stores nothing, as the empty list after it shows.
		addItem(items, "Crowded store", "");
		assertTrue(Global.databaseHelper.getInvivoList().isEmpty());
		addItem(items, "Crowded store", "60");
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("60", text(row(list(items), 0), R.id.rating));

		tap(list(items), "Crowded store");
		InvivoAddEditActivity edit = next(items, InvivoAddEditActivity.class);
		assertEquals("60", text(edit, R.id.invivoRatingValue));
		type(edit, R.id.invivoTitleValue, "Crowded mall");
		edit.findViewById(R.id.llAdd).performClick();
		back(items);
		assertEquals("Crowded mall", text(row(list(items), 0), R.id.title));
		assertEquals(1, Global.databaseHelper.getInvivoList().size());

		// Deletion is driven by calling onContextItemSelected with a menu item whose info points
		// at position 0, with no context menu ever shown.
		final AdapterContextMenuInfo first = new AdapterContextMenuInfo(null, 0, 0);
		items.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return first;
			}
		});
		idle();
		assertEquals(main.getString(R.string.deleted_invivo), ShadowToast.getTextOfLatestToast());
		assertTrue(Global.databaseHelper.getInvivoList().isEmpty());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void picksAndRatesInvivoHomework() {
		SessionActivity three = session(3);
		tap(list(three), three.getString(R.string.activity_editinvivo));
		InvivoListActivity items = next(three, InvivoListActivity.class);
		addItem(items, "Mall", "60");
		addItem(items, "Bus", "40");

		// Pass 0 checks Mall and Bus. Pass 1 reopens the picker, expects Bus still checked from
		// the saved pick, and unchecks it, so only Mall stays assigned.
		for (int pass = 0; pass < 2; pass++) {
			tap(list(three), three.getString(R.string.activity_chooseinvivo));
			SelectInvivoActivity pick = next(three, SelectInvivoActivity.class);
			CheckBox bus = (CheckBox) row(list(pick), 1).findViewById(R.id.title);
			assertEquals(pass == 1, bus.isChecked());
			if (pass == 0) {
				View mall = row(list(pick), 0);
				mall.findViewById(R.id.title).performClick();
				// the checked row's view, reused for a row not picked, shows it unchecked
				assertFalse(((CheckBox) list(pick).getAdapter().getView(1, mall, list(pick)).findViewById(R.id.title)).isChecked());
			}
			bus.performClick();
			pick.findViewById(R.id.llDone).performClick();
		}
		List<HomeworkAssignment> assigned = Global.databaseHelper.getInvivoHomeworkAssignments(3, 0);
		assertEquals(1, assigned.size());
		assertEquals("Mall", assigned.get(0).getTitleText());

		three.getActionBar().setSelectedNavigationItem(1);
		idle();
		tap(list(three), three.getString(R.string.homework_assignment_title));
		InvivoHomeworkListActivity homework = next(three, InvivoHomeworkListActivity.class);
		assertEquals(1, list(homework).getCount());
		// Show all lists every item, and its label then offers to show only the assigned ones.
		homework.findViewById(R.id.showAll).performClick();
		idle();
		assertEquals(homework.getString(R.string.invivo_showassigned), text(homework, R.id.showalltitle));
		// Tapping Bus in the full list assigns it too, making two assignments, and starts the
		// rating screen whose intent is reused below.
		tap(list(homework), "Bus");
		assertEquals(2, Global.databaseHelper.getInvivoHomeworkAssignments(3, 0).size());

		Intent entry = shadowOf(homework).getNextStartedActivity();
		InvivoHomeworkActivity rate = start(InvivoHomeworkActivity.class, entry);
		type(rate, R.id.preValue, "30");
		type(rate, R.id.peakValue, "70");
		// Pre and peak without a post rating only bring the exposure message and store no review,
		// yet reopening from the same intent shows 30 and 70 again.
		rate.findViewById(R.id.llAdd).performClick();
		assertEquals(rate.getString(R.string.exposuremessage), ShadowToast.getTextOfLatestToast());
		assertTrue(Global.databaseHelper.getInvivoHomeworkReview(3, 0).isEmpty());

		rate = start(InvivoHomeworkActivity.class, entry);
		assertEquals("30", text(rate, R.id.preValue));
		assertEquals("70", text(rate, R.id.peakValue));
		rate.findViewById(R.id.ivScene).performClick();
		Intent camera = shadowOf(rate).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries an 8 by 8 bitmap under "data", and the saved photo must end up
		// with a non-empty byte array.
		shadowOf(rate).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// A post value that is not a number is refused with homework_not_saved, and the screen
		// stays open.
		type(rate, R.id.postValue, "twenty");
		rate.findViewById(R.id.llAdd).performClick();
		idle();
		assertEquals(rate.getString(R.string.homework_not_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(rate.isFinishing());
		type(rate, R.id.postValue, "20");
		rate.findViewById(R.id.llAdd).performClick();
		idle();
		assertEquals(rate.getString(R.string.homework_saved), ShadowToast.getTextOfLatestToast());

		// The stored review for Bus holds one completion with the typed pre 30, post 20 and peak
		// 70.
		HomeworkAssignment done = Global.databaseHelper.getInvivoHomeworkReview(3, 0).get(0);
		assertEquals("Bus", done.getTitleText());
		HomeworkAssignment.AssignmentCompletion ratings = done.completions.get(0);
		assertEquals(30, ratings.prevalue);
		assertEquals(20, ratings.postvalue);
		assertEquals(70, ratings.peakvalue);
		assertTrue(ratings.photo.length > 0);
	}
}
