/*
 * Tests several screens through their lists and the database. Two breathing practices in session 1
 * leave a badge count of 1 and show as two timed entries in session 2's review. A saved therapist
 * contact is shown again. Session 5's re-rate, compare SUDS and compare PCL screens are checked,
 * as is the e-mail sent for a PCL assessment. Session 3 lists only the in vivo items added with
 * that session. Each test gets a new DatabaseHelper installed as Global.databaseHelper, which both
 * the screens and the test write through.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.zaldezo.pe.classes.BadgeTool;
import org.zaldezo.pe.classes.DatabaseHelper;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/** Breathing, therapist contact, the final session's re-rate and compare screens, e-mail PCL, added in vivo items. */
public class ScreensTest extends AppTest {

	private DatabaseHelper db;

	@Before
	public void open() {
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		Global.databaseHelper = db;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void twoBreathingPracticesLeaveOneAndShowInNextReview() {
		// Both practices and the later badge check use session 1.
		PreferenceHelper.setLastSessionId(1);
		for (int i = 0; i < 2; i++) {
			SessionActivity session = homework();
			click(session, R.string.homework_breathe_title);
			TextVideoSelectorActivity text = next(session, TextVideoSelectorActivity.class);
			text.findViewById(R.id.llpractice).performClick();
			BreathingActivity breathing = next(text, BreathingActivity.class);
			assertEquals(breathing.getString(R.string.breathing_in), text(breathing, R.id.breathingCue));
			// Five seconds on the main looper's clock move the cue from breathing in to breathing
			// out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(breathing.getString(R.string.breathing_out), text(breathing, R.id.breathingCue));
			// The timer shows two-digit minutes and seconds.
			assertTrue(text(breathing, R.id.breathingTime).matches("\\d\\d:\\d\\d"));
			breathing.findViewById(R.id.llDone).performClick();
			assertTrue(breathing.isFinishing());
		}
		SessionActivity session = homework();
		Bitmap shown = ((BitmapDrawable) ((ImageView) row(session, R.string.homework_breathe_title)
				.findViewById(R.id.next)).getDrawable()).getBitmap();
		// NATIVE graphics lets sameAs compare real pixels. The icon matches the badge for 1 and
		// not for 2, so two practices leave one to do.
		assertTrue(badge(session, 1).sameAs(shown));
		assertFalse(badge(session, 2).sameAs(shown));

		PreferenceHelper.setLastSessionId(2);
		SessionActivity second = start(SessionActivity.class, null);
		click(second, R.string.activity_review);
		ReviewHomeworkActivity review = next(second, ReviewHomeworkActivity.class);
		String done = text(((ListView) review.findViewById(R.id.list)).getChildAt(0), R.id.duration);
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of "(NNm NNs)" durations, here one per practice.
		assertEquals(2, done.split("\\(\\d\\dm \\d\\ds\\)", -1).length - 1);
	}

	@Test
	public void therapistContactIsShownAgain() {
		MainActivity main = start(MainActivity.class, null);
		// Tab index 1 holds the tools list with the contact row.
		main.getActionBar().setSelectedNavigationItem(1);
		idle();
		click(main, R.string.therapist_contact);
		ContactsActivity contacts = next(main, ContactsActivity.class);
		((EditText) contacts.findViewById(R.id.contactName)).setText("Dr. Ana Ruiz");
		((EditText) contacts.findViewById(R.id.contactPhone)).setText("555 0101");
		((EditText) contacts.findViewById(R.id.contactEmail)).setText("ana@example.org");
		contacts.findViewById(R.id.llDone).performClick();
		assertTrue(contacts.isFinishing());

		click(main, R.string.therapist_contact);
		ContactsActivity again = next(main, ContactsActivity.class);
		assertEquals("Dr. Ana Ruiz", text(again, R.id.contactName));
		assertEquals("555 0101", text(again, R.id.contactPhone));
		assertEquals("ana@example.org", text(again, R.id.contactEmail));
	}

	@Test
	public void finalSessionReratesAndCompares() {
		db.insertInvivo("Grocery store", "40", "2");
		db.insertInvivo("Crowded bus", "70", "2");
		// older is 30 days earlier: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms.
		long newer = 1700000000000L, older = newer - 30L * 24 * 3600 * 1000;
		// All-zero answers, with only the stored totals differing.
		db.insertPCLAssessment(newer, 34, new int[17]);
		db.insertPCLAssessment(older, 61, new int[17]);
		PreferenceHelper.setLastSessionId(5);
		SessionActivity session = start(SessionActivity.class, null);

		click(session, R.string.activity_rerate);
		ReRateInvivoActivity rerate = next(session, ReRateInvivoActivity.class);
		ViewGroup rows = (ViewGroup) rerate.findViewById(R.id.rerateRows);
		assertEquals(2, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.rerating)).setText("20");
		rerate.findViewById(R.id.llDone).performClick();
		assertTrue(rerate.isFinishing());

		click(session, R.string.activity_comparesuds);
		ListView suds = (ListView) next(session, CompareSudsActivity.class).findViewById(R.id.list);
		assertEquals("Grocery store 40 20", texts(suds.getChildAt(0)));
		assertEquals("Crowded bus 70 ", texts(suds.getChildAt(1)));

		click(session, R.string.activity_comparepcl);
		ListView pcl = (ListView) next(session, ComparePCLActivity.class).findViewById(R.id.list);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		assertEquals(2, pcl.getCount());
		// The newer assessment was inserted first, yet the older one is listed first, so the list
		// is ordered by date.
		assertEquals(format.format(new Date(older)) + " 61", texts(pcl.getChildAt(0)));
		assertEquals(format.format(new Date(newer)) + " 34", texts(pcl.getChildAt(1)));
	}

	@Test
	public void emailPCLSendsTotalAndAnswers() {
		int[] answers = new int[17];
		Arrays.fill(answers, 2);
		// One answer of 5 and sixteen of 2 give 5 + 32 = 37, matching the stored total.
		answers[0] = 5;
		long id = db.insertPCLAssessment(System.currentTimeMillis(), 37, answers);
		PCLViewActivity view = start(PCLViewActivity.class,
				new Intent().putExtra(PCLViewActivity.PCLKEY, "" + id));
		view.findViewById(R.id.emailPCL).performClick();

		// The e-mail goes through a chooser wrapping a plain-text ACTION_SEND whose subject is the
		// view's title.
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(text(view, R.id.pclTitle), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		String[] questions = view.getResources().getStringArray(R.array.pcl_questions);
		assertTrue(body.contains(view.getString(R.string.pcl_totalscore) + ": 37"));
		assertTrue(body.contains("1. " + questions[0] + "\nScore: 5 (Extremely)"));
		assertTrue(body.contains("17. " + questions[16] + "\nScore: 2 (A little bit)"));
		// No "<" in the body means the text carries no HTML tags.
		assertFalse(body.contains("<"));
	}

	@Test
	public void sessionThreeListsOnlyItsAddedInvivos() {
		db.insertInvivo("Grocery store", "40", "2");
		// The third argument differs, and only the item inserted with "3" may appear in session
		// 3's list.
		db.insertInvivo("Crowded bus", "70", "3");
		PreferenceHelper.setLastSessionId(3);
		SessionActivity session = start(SessionActivity.class, null);
		click(session, R.string.activity_addedinvivo);
		ListView list = (ListView) next(session, InvivosAddedActivity.class).findViewById(R.id.list);
		assertEquals(1, list.getCount());
		assertEquals("Crowded bus 70", texts(list.getChildAt(0)));
	}

	private static SessionActivity homework() {
		SessionActivity session = start(SessionActivity.class, null);
		// Selects tab index 1, the homework tab, and idles so its list is built.
		session.getActionBar().setSelectedNavigationItem(1);
		idle();
		return session;
	}

	/** The row of the tab's list whose label is that string, scrolled into view. */
	private static View row(Activity a, int label) {
		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (((String[]) list.getItemAtPosition(i))[0].equals(a.getString(label))) {
				// setSelection scrolls the row into view. Idling lays it out, and the child index
				// is the position minus the first visible position. A missing label fails the
				// test.
				list.setSelection(i);
				idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		fail("no row " + a.getString(label));
		return null;
	}

	private static void click(Activity a, int label) {
		View row = row(a, label);
		ListView list = (ListView) a.findViewById(R.id.list);
		// Passes the row's adapter position, with id 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private static Bitmap badge(Activity a, int count) {
		// Renders a badge with the given count on the next-arrow icon, for pixel comparison with a
		// row's icon.
		return BadgeTool.getBitmapWithBadge(a.getResources(), R.drawable.ab_next, 16, count,
				BadgeTool.Position.TOPRIGHT, "#b80000", "#FFFFFF");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row's texts, joined by spaces. */
	private static String texts(View row) {
		// Expects every child to be a TextView. A single space goes before every child but the
		// first, so an empty last text leaves a trailing space.
		ViewGroup group = (ViewGroup) row;
		String texts = "";
		for (int i = 0; i < group.getChildCount(); i++)
			texts += (i > 0 ? " " : "") + ((TextView) group.getChildAt(i)).getText();
		return texts;
	}
}
