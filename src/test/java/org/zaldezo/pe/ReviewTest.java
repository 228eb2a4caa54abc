/*
 * Tests the review of the previous session's homework. Completions are written straight to the
 * database for session 2, and one for session 3. The review is then opened from session 3. It
 * shows session 2's breathing practice with its duration, plus a row leading to the in vivo
 * completions. That list shows each completion's SUDS and duration, and its arrow opens the photo
 * viewer. NATIVE graphics mode makes the PNG decode to a real 8 x 8 bitmap.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.zaldezo.pe.InvivoTest.list;
import static org.zaldezo.pe.InvivoTest.row;
import static org.zaldezo.pe.InvivoTest.session;
import static org.zaldezo.pe.InvivoTest.tap;
import static org.zaldezo.pe.InvivoTest.text;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.zaldezo.pe.classes.DatabaseHelper;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.Global.AssignmentType;

/**
 * Reviewing the previous session's homework.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTest extends AppTest {

	@Test
	public void showsThePreviousSessionsCompletions() {
		SessionActivity three = session(3);
		DatabaseHelper db = Global.databaseHelper;
		long start = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0).getTimeInMillis();
		// SUDS of -1 add no rating lines. A span of 125000 ms shows as "02m 05s", since 125 s is 2
		// minutes and 5 seconds.
		db.insertHomework(db.getAssignmentID(2, 0, AssignmentType.BREATHE.hashCode()), -1, -1, -1, null, start, start + 125000);
		db.insertInvivo("Mall", "60", "2");
		// Each in vivo list entry is a String[] whose first column holds the id as text.
		int mall = Integer.parseInt(db.getInvivoList().get(0)[0]);
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 has no effect.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, photo);
		// insertAssignment returns a long id, cast for insertHomework. This completion lasts 60000
		// ms, shown as "01m 00s", with pre 30, post 20, peak 70 and the photo.
		db.insertHomework((int) db.insertAssignment(2, 0, mall), 30, 20, 70, photo.toByteArray(), start, start + 60000);
		db.insertInvivo("Bus", "40", "2");
		db.insertHomework((int) db.insertAssignment(2, 0, Integer.parseInt(db.getInvivoList().get(1)[0])), 30, 20, 70, null, start, start + 60000);
		// Belongs to session 3, so it must stay out of a review of session 2. The count of 2 below
		// relies on that.
		db.insertHomework(db.getAssignmentID(3, 0, AssignmentType.BREATHE.hashCode()), -1, -1, -1, null, start, start);

		tap(list(three), three.getString(R.string.activity_review));
		ReviewHomeworkActivity review = next(three, ReviewHomeworkActivity.class);
		assertEquals("Session 2", text(review, R.id.desc));
		ListView rows = list(review);
		assertEquals(2, rows.getCount());
		assertEquals("Breathing Retrainer", text(row(rows, 0), R.id.title));
		assertEquals("03/05/2024 (02m 05s)\n\n", text(row(rows, 0), R.id.duration));
		// The second row stands for all in vivo completions, so it shows a prompt instead of a
		// duration.
		assertEquals(review.getString(R.string.invivo_clicktoview), text(row(rows, 1), R.id.duration));

		tap(rows, review.getString(R.string.invivo_assignments));
		ReviewHomeworkActivity invivo = next(review, ReviewHomeworkActivity.class);
		View done = row(list(invivo), 0);
		assertEquals("Mall", text(done, R.id.title));
		assertEquals("03/05/2024 (01m 00s)\nPre: 30\nPost: 20\nPeak: 70\n\n", text(done, R.id.duration));
		done.findViewById(R.id.arrow).performClick();
		ImageViewActivity shown = next(invivo, ImageViewActivity.class);
		assertEquals(8, width(shown));
		// The viewer is rebuilt from the same intent and recreated, so the photo must come back
		// from the intent, still 8 px wide.
		assertEquals(8, width(Robolectric.buildActivity(ImageViewActivity.class, shown.getIntent()).setup().recreate().get()));

		// the photo row's view, reused for a completion without a photo, shows none
		assertEquals(View.GONE, list(invivo).getAdapter().getView(1, done, list(invivo)).findViewById(R.id.arrow).getVisibility());
	}

	private static int width(ImageViewActivity shown) {
		return ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth();
	}
}
