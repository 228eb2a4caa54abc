/*
 * Checks the text and video content screens reached from a session's homework tab, and the VIDEO
 * homework completions that returning from them records. content opens a session through
 * InvivoTest.session, selects tab 1, taps the row with the given title and starts the
 * TextVideoSelectorActivity that the tap launched. videosDone reads the homework report and counts
 * the completions of VIDEO assignments. The test feeds results back with receiveResult and
 * compares the counts of sessions 1 and 2.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zaldezo.pe.InvivoTest.list;
import static org.zaldezo.pe.InvivoTest.session;
import static org.zaldezo.pe.InvivoTest.tap;
import static org.zaldezo.pe.InvivoTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.HomeworkAssignment;

/**
 * Text and video content, and the VIDEO homework that coming back from it logs.
 */
public class ContentTest extends AppTest {

	static TextVideoSelectorActivity content(int session, int row) {
		SessionActivity screen = session(session);
		screen.getActionBar().setSelectedNavigationItem(1);
		idle();
		tap(list(screen), screen.getString(row));
		return next(screen, TextVideoSelectorActivity.class);
	}

	static int videosDone(int session) {
		int done = 0;
		// Assignment types are compared as the decimal text of the VIDEO constant's hashCode, and
		// every completion of each matching assignment is counted.
		for (HomeworkAssignment a : Global.databaseHelper.getHomeworkReport(session, 0))
			if (a.getAssignmentType().equals("" + Global.AssignmentType.VIDEO.hashCode()))
				done += a.completions.size();
		return done;
	}

	@Test
	public void videosAndTextLogTheSessionsVideoHomework() {
		TextVideoSelectorActivity pe = content(1, R.string.homework_petherapy_title);
		pe.findViewById(R.id.llvideo).performClick();
		// Session 1 offers a single video, so the video bar opens it directly with no chooser
		// dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent video = shadowOf(pe).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertTrue(video.getDataString().endsWith("ef3zz9G6-k4"));
		shadowOf(pe).receiveResult(video, Activity.RESULT_OK, null);
		assertEquals(1, videosDone(1));

		TextVideoSelectorActivity trauma = content(2, R.string.homework_trauma_title);
		assertEquals("Common Reactions to Trauma", text(trauma, R.id.resourceTitle));
		trauma.findViewById(R.id.llvideo).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Session 2 offers nine videos in a chooser, and item 2 is picked.
		assertEquals(9, shadowOf(chooser).getItems().length);
		shadowOf(chooser).clickOnItem(2);
		video = shadowOf(trauma).getNextStartedActivity();
		assertTrue(video.getDataString().endsWith("3DZCaKW3ozA"));
		shadowOf(trauma).receiveResult(video, Activity.RESULT_OK, null);

		trauma.findViewById(R.id.lltext).performClick();
		Intent read = shadowOf(trauma).getNextStartedActivity();
		WebviewActivity text = start(WebviewActivity.class, read);
		assertEquals("Common Reactions to Trauma", text(text, R.id.activityTitle));
		assertEquals(Html.fromHtml(text.getString(R.string.common_reactions_content)).toString(),
				text(text, R.id.wvContent));
		text.findViewById(R.id.llDone).performClick();
		// Coming back from the text counts as a completion even with RESULT_CANCELED, so session 2
		// reaches 2 while session 1 keeps its 1.
		shadowOf(trauma).receiveResult(read, Activity.RESULT_CANCELED, null);
		assertEquals(2, videosDone(2));
		assertEquals(1, videosDone(1));
	}
}
