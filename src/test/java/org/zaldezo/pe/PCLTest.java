/*
 * Answers all 17 PCL questions, cycling through the five choices, and submits them. It then checks
 * that the stored assessment's view shows today's date, the total and each answer's score line. On
 * each step, Next stays disabled until a choice is made, and its label turns to Submit on the last
 * question.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 17 PCL questions, their submission and the stored assessment's view. */
public class PCLTest extends AppTest {

	/**
	 * CHOICES and SCORES share one order, so question i picks CHOICES[i % 5] and must show
	 * SCORES[i % 5].
	 */
	private static final int[] CHOICES = { R.id.notatall, R.id.txtalittlebit, R.id.moderately,
			R.id.txtquiteabit, R.id.extremely };
	private static final String[] SCORES = { "Score: 1 (Not at all)", "Score: 2 (A little bit)",
			"Score: 3 (Moderately)", "Score: 4 (Quite a bit)", "Score: 5 (Extremely)" };

	@Test
	public void seventeenAnswersAreStoredAndShown() {
		PCLAssessmentActivity pcl = start(PCLAssessmentActivity.class, null);
		// Presses the positive button of the dialog shown on opening, so the questions can be
		// answered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView next = (TextView) pcl.findViewById(R.id.nextquestion);
		for (int i = 0; i < 17; i++) {
			assertEquals(pcl.getString(R.string.question) + " " + (i + 1) + " " + pcl.getString(R.string.of)
					+ " 17", ((TextView) pcl.findViewById(R.id.stepheader)).getText().toString());
			assertFalse(next.isEnabled());
			pcl.findViewById(CHOICES[i % 5]).performClick();
			assertTrue(next.isEnabled());
			// Index 16 is the seventeenth and last question, so only that step labels the button
			// as the submit action.
			assertEquals(pcl.getString(i == 16 ? R.string.pcl_submit : R.string.pcl_next), next.getText());
			next.performClick();
		}
		assertTrue(pcl.isFinishing());

		PCLViewActivity view = next(pcl, PCLViewActivity.class);
		assertEquals(view.getString(R.string.pcl_title) + " - " + new SimpleDateFormat("MM/dd/yyyy").format(new Date()),
				((TextView) view.findViewById(R.id.pclTitle)).getText().toString());
		String shown = ((TextView) view.findViewById(R.id.wvContent)).getText().toString();
		// Scores cycle 1 to 5. Questions 1 to 15 make three full cycles for 45, and questions 16
		// and 17 add 1 and 2, so the total is 48.
		assertTrue(shown, shown.contains(view.getString(R.string.pcl_totalscore) + ": 48"));
		String[] questions = view.getResources().getStringArray(R.array.pcl_questions);
		for (int i = 0; i < 17; i++)
			assertTrue(shown, shown.contains((i + 1) + ". " + questions[i] + "\n" + SCORES[i % 5]));
	}
}
