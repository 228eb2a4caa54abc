/*
 * Fills in user data through the UI: a sixth session, one in-vivo item and a SUDS anchor. It then
 * resets that data from the third tab. Declining must keep the data. Confirming clears it while
 * the user switches back to tab 0, and afterwards the toast, the empty in-vivo list and anchor,
 * and a five-row session list are checked.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zaldezo.pe.InvivoTest.addItem;
import static org.zaldezo.pe.InvivoTest.list;
import static org.zaldezo.pe.InvivoTest.row;
import static org.zaldezo.pe.InvivoTest.tap;
import static org.zaldezo.pe.InvivoTest.text;
import static org.zaldezo.pe.InvivoTest.type;

import android.content.DialogInterface;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Settings: resetting the user's data.
 */
public class SettingsTest extends AppTest {

	/**
	 * Presses the given button on the latest dialog. Unlike SessionsTest's yes(), it does not
	 * first assert that a dialog exists.
	 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void resetEmptiesTheUsersData() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.llAdd).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		main.getActionBar().setSelectedNavigationItem(1);
		idle();
		tap(list(main), main.getString(R.string.invivo_title));
		addItem(next(main, InvivoListActivity.class), "Mall", "60");
		tap(list(main), main.getString(R.string.suds_title));
		SUDSAnchorsActivity anchors = next(main, SUDSAnchorsActivity.class);
		type(anchors, R.id.anchor0, "Reading at home");
		anchors.findViewById(R.id.llAdd).performClick();
		assertEquals("Reading at home", PreferenceHelper.Anchors.Get0());
		// The add above raised the final session id to 6, so the reset has a sixth session to
		// remove.
		assertEquals(6, PreferenceHelper.getFinalSessionId());

		main.getActionBar().setSelectedNavigationItem(2);
		idle();
		main.findViewById(R.id.resetData).performClick();
		// Declining the reset must leave the one in-vivo item in place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Global.databaseHelper.getInvivoList().size());
		main.findViewById(R.id.resetData).performClick();
		// the user leaves the tab before the clear has finished
		List<Runnable> waiting = hold();
		answer(DialogInterface.BUTTON_POSITIVE);
		tab(main, 0);
		release(waiting);
		idle();
		assertEquals(main.getString(R.string.data_cleared_message), ShadowToast.getTextOfLatestToast());
		assertTrue(Global.databaseHelper.getInvivoList().isEmpty());
		assertEquals("", PreferenceHelper.Anchors.Get0());

		ListView sessions = list(main);
		// Five rows with the final session at index 4 match the list a fresh start shows.
		assertEquals(5, sessions.getCount());
		assertEquals(main.getString(R.string.finalsession), text(row(sessions, 4), R.id.title));
		assertEquals(5, Global.databaseHelper.getSessionList().size());
	}
}
