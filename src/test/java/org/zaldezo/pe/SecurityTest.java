/*
 * Tests the PIN and security questions. They are enabled and saved from the settings tab; after
 * that, opening a screen leads to the login. A wrong PIN shows a toast and keeps the login open.
 * The right PIN opens the main screen, where the settings form shows the saved values. Logout
 * finishes the main screen, and the next start asks again. Answering both questions through the
 * forgot path logs in and sets Global.isLoggedIn.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.zaldezo.pe.classes.Global;

/** PIN and questions set in Settings, then the login they guard. */
public class SecurityTest extends AppTest {

	@Test
	public void pinAndQuestionsGuardEveryScreen() {
		SetPasswordActivity form = openSetPassword(start(MainActivity.class, null));
		((CheckBox) form.findViewById(R.id.pwEnabledChk)).setChecked(true);
		// Typed with surrounding spaces. The form later shows "1234", so the PIN is stored
		// trimmed.
		type(form, R.id.pin, " 1234 ");
		type(form, R.id.question1, "First pet?");
		type(form, R.id.answer1, "Rex");
		type(form, R.id.question2, "Home town?");
		type(form, R.id.answer2, "Springfield");
		form.findViewById(R.id.llAdd).performClick();
		assertTrue(form.isFinishing());

		// Once protection is on, starting another screen sends the user to the login first.
		LoginActivity login = next(start(SetPasswordActivity.class, null), LoginActivity.class);
		type(login, R.id.pin, "4321");
		login.findViewById(R.id.loginpin).performClick();
		// A wrong PIN only shows the incorrect-PIN toast; the login stays open.
		assertEquals(login.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		type(login, R.id.pin, "1234");
		login.findViewById(R.id.loginpin).performClick();
		MainActivity main = next(login, MainActivity.class);
		assertFalse(main.isFinishing());

		form = openSetPassword(main);
		assertTrue(((CheckBox) form.findViewById(R.id.pwEnabledChk)).isChecked());
		assertEquals("1234", text(form, R.id.pin));
		assertEquals("First pet?", text(form, R.id.question1));
		assertEquals("Rex", text(form, R.id.answer1));
		assertEquals("Home town?", text(form, R.id.question2));
		assertEquals("Springfield", text(form, R.id.answer2));

		// A RoboMenu filled by onCreateOptionsMenu provides a real logout item to select.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.logout));
		assertTrue(main.isFinishing());
		login = next(start(MainActivity.class, null), LoginActivity.class);
		// The login shows the saved first question.
		assertEquals("First pet?", text(login, R.id.question1));
		login.findViewById(R.id.forgot_header).performClick();
		// Tapping the header reveals the answer fields of the forgot path.
		assertEquals(View.VISIBLE, login.findViewById(R.id.forgot_wrapper).getVisibility());
		type(login, R.id.answer1, "Rex");
		type(login, R.id.answer2, "Springfield");
		login.findViewById(R.id.loginquestion).performClick();
		next(login, MainActivity.class);
		assertTrue(Global.isLoggedIn);
	}

	private static SetPasswordActivity openSetPassword(MainActivity main) {
		// Tab index 2 is the settings tab, holding the password button.
		main.getActionBar().setSelectedNavigationItem(2);
		idle();
		main.findViewById(R.id.setPassword).performClick();
		return next(main, SetPasswordActivity.class);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
