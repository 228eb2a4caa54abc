/*
 * Checks the SUDS anchors screen end to end. Five texts are typed and saved while the stored
 * session is 2. Reopening the screen shows the same texts. With a negative session id the screen
 * shows them disabled and hides the save bar. ANCHORS fixes the order of the five fields, and
 * index i gets the label built from i * 25.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.zaldezo.pe.classes.PreferenceHelper;

/** The SUDS anchors, saved and shown again, read-only for a negative session. */
public class AnchorsTest extends AppTest {

	private static final int[] ANCHORS = { R.id.anchor0, R.id.anchor25, R.id.anchor50, R.id.anchor75,
			R.id.anchor100 };

	@Test
	public void anchorsAreSavedAndReadOnlyForNegativeSession() {
		PreferenceHelper.setLastSessionId(2);
		SUDSAnchorsActivity suds = start(SUDSAnchorsActivity.class, null);
		for (int i = 0; i < 5; i++)
			((TextView) suds.findViewById(ANCHORS[i])).setText("anchor " + i * 25);
		suds.findViewById(R.id.llAdd).performClick();
		assertEquals(suds.getString(R.string.anchors_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(suds.isFinishing());

		suds = start(SUDSAnchorsActivity.class, null);
		for (int i = 0; i < 5; i++)
			assertEquals("anchor " + i * 25, text(suds, ANCHORS[i]));
		assertEquals(View.VISIBLE, suds.findViewById(R.id.llAdd).getVisibility());

		// Session -1 makes the same saved texts read-only, and the add bar becomes INVISIBLE
		// rather than GONE.
		PreferenceHelper.setLastSessionId(-1);
		suds = start(SUDSAnchorsActivity.class, null);
		for (int i = 0; i < 5; i++) {
			assertEquals("anchor " + i * 25, text(suds, ANCHORS[i]));
			assertFalse(suds.findViewById(ANCHORS[i]).isEnabled());
		}
		assertEquals(View.INVISIBLE, suds.findViewById(R.id.llAdd).getVisibility());
	}

	private static String text(SUDSAnchorsActivity suds, int id) {
		return ((TextView) suds.findViewById(id)).getText().toString();
	}
}
