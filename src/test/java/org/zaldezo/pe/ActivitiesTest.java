/*
 * Checks which rows the Activities tab of a session lists and that its schedule and reminder rows
 * open a calendar event editor. open stores the session with section 0 and then starts
 * SessionActivity. The row titles from AppTest.rows are compared in order with string resources.
 * calendar clicks one row and inspects the next started intent: its action, MIME type, title,
 * start time and length.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.zaldezo.pe.classes.PreferenceHelper;

/** The Activities tab's rows, and the calendar intents of schedule and reminder. */
public class ActivitiesTest extends AppTest {

	@Test
	public void rowsFollowTheSessionAndCalendarRowsBookAWeekAhead() {
		// Session 5 lists compare rows in place of the in vivo and scheduling rows that session 2
		// shows.
		SessionActivity last = open(5);
		assertEquals(labels(last, R.string.activity_record, R.string.activity_pcl, R.string.activity_review,
				R.string.activity_rerate, R.string.activity_comparesuds, R.string.activity_comparepcl), rows(last));

		SessionActivity two = open(2);
		assertEquals(labels(two, R.string.activity_record, R.string.activity_review, R.string.activity_suds,
				R.string.activity_createinvivo, R.string.activity_chooseinvivo, R.string.activity_schedule,
				R.string.activity_reminder), rows(two));

		// Rows 5 and 6 of session 2 are the schedule and reminder rows, and the appointment title
		// names the following session, 3.
		calendar(two, 5, two.getString(R.string.appointment_title) + " - Session 3");
		calendar(two, 6, two.getString(R.string.homework_reminder_title));
	}

	private static SessionActivity open(int session) {
		// Both values are stored before start, so the activity reads them during its setup.
		PreferenceHelper.setLastSessionId(session);
		PreferenceHelper.setLastSectionId(0);
		return start(SessionActivity.class, null);
	}

	private static void calendar(SessionActivity session, int row, String title) {
		Calendar week = Calendar.getInstance();
		// The expected start is now plus 7 days, 604,800,000 ms; the L keeps the product in long
		// arithmetic.
		week.setTimeInMillis(week.getTimeInMillis() + 7 * 24 * 3600 * 1000L);
		shadowOf((ListView) session.findViewById(R.id.list)).performItemClick(row);
		Intent intent = shadowOf(session).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		assertEquals(title, intent.getStringExtra("title"));
		long begin = intent.getLongExtra("beginTime", 0);
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(begin);
		// Only day of year and hour are compared, and minutes must be 0, so the seconds between
		// computing the expected time and the click do not matter.
		assertEquals(week.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
		assertEquals(week.get(Calendar.HOUR_OF_DAY), start.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, start.get(Calendar.MINUTE));
		// The event must last 90 minutes, 5,400,000 ms from beginTime to endTime.
		assertEquals(90 * 60 * 1000L, intent.getLongExtra("endTime", 0) - begin);
	}

	private static List<String> labels(SessionActivity session, int... ids) {
		List<String> labels = new ArrayList<String>();
		for (int id : ids)
			labels.add(session.getString(id));
		return labels;
	}
}
