/*
 * Drives MainActivity's session list under Robolectric. The first test adds a session and checks
 * it lands before the final row, and that the final session id becomes 6. It then opens that row
 * and inspects SessionActivity's theme, title, three tabs and first fragment. The second test
 * splits session 2 from its options menu and checks the result in a newly started MainActivity.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.view.Menu;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/** The Sessions tab, adding a final session, and splitting session 2. */
public class SessionsTest extends AppTest {

	@Test
	public void addedSessionBecomesFinalAndOpensInItsTheme() {
		MainActivity main = start(MainActivity.class, null);
		String fin = main.getString(R.string.finalsession);
		// A fresh start shows five rows: four numbered sessions, then the final one, which always
		// stays last.
		assertEquals(Arrays.asList("Session 1", "Session 2", "Session 3", "Session 4", fin), rows(main));

		main.findViewById(R.id.llAdd).performClick();
		yes();
		// After one add, the new row takes number 5 and the final session moves to index 5 with id
		// 6.
		assertEquals(Arrays.asList("Session 1", "Session 2", "Session 3", "Session 4", "Session 5", fin),
				rows(main));
		assertEquals(6, PreferenceHelper.getFinalSessionId());

		// Index 5 is now the final row, so the opened session must carry id 6 and that id's theme.
		shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(5);
		SessionActivity session = next(main, SessionActivity.class);
		assertEquals(6, session.session);
		assertEquals(Global.getTheme(6), session.getThemeResId());
		assertEquals("PE Coach - Final Session", session.getActionBar().getTitle());
		ActionBar bar = session.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals(main.getString(R.string.ab_activities), bar.getTabAt(0).getText());
		assertEquals(main.getString(R.string.ab_homework), bar.getTabAt(1).getText());
		assertEquals(main.getString(R.string.ab_tools), bar.getTabAt(2).getText());
		assertEquals(ActivitiesFragment.class, session.getSupportFragmentManager()
				.findFragmentById(R.id.container).getClass());
	}

	@Test
	public void splittingSessionTwoAddsTwoB() {
		MainActivity main = start(MainActivity.class, null);
		shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(1);
		SessionActivity session = next(main, SessionActivity.class);
		// The item comes from a freshly built menu, since no options menu has been inflated in
		// this test.
		session.onOptionsItemSelected(menu(session).findItem(R.id.splitSession));
		yes();
		// Rebuilding the menu after the split shows the split item is no longer offered for a
		// session already split.
		assertNull(menu(session).findItem(R.id.splitSession));

		// A new MainActivity is started so the rows are read again, not taken from the screen that
		// was open during the split.
		assertEquals(Arrays.asList("Session 1", "Session 2A", "Session 2B", "Session 3", "Session 4",
				main.getString(R.string.finalsession)), rows(start(MainActivity.class, null)));
	}

	/**
	 * Each call builds a new RoboMenu and lets the activity fill it, so the items reflect the
	 * activity's state at that moment.
	 */
	private static Menu menu(SessionActivity session) {
		Menu menu = new RoboMenu(session);
		session.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Fails at once if no dialog was shown, then presses its positive button and runs whatever the
	 * click posted.
	 */
	private static void yes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
