/*
 * Tests the launch flow. Each launch first shows the splash fragment. After the splash delay, a
 * first launch swaps in the EULA fragment and starts nothing. Accepting the EULA finishes the
 * launch screen and opens the main screen, which has the sessions, tools and settings tabs with
 * the first tab selected. A later launch finishes straight from the splash into the main screen. A
 * recreated splash still leads to the EULA.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Splash, EULA on first use, then the main screen with its three tabs. */
public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchShowsEulaThenMainLaterLaunchSkipsIt() {
		LaunchActivity launch = start(LaunchActivity.class, null);
		assertTrue(shown(launch) instanceof SplashFragment);
		// Runs the splash timer, so the container swaps to the EULA on a first launch.
		splash();
		assertTrue(shown(launch) instanceof EulaFragment);
		assertNull(shadowOf(launch).peekNextStartedActivity());

		ArrayList<View> accept = new ArrayList<View>();
		shown(launch).getView().findViewsWithText(accept, launch.getString(R.string.eula_accept),
				View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches any view whose text contains the label, ignoring case. The
		// last match in traversal order is taken as the button.
		accept.get(accept.size() - 1).performClick();
		assertTrue(launch.isFinishing());
		ActionBar bar = next(launch, MainActivity.class).getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals(launch.getString(R.string.ab_sessions), bar.getTabAt(0).getText());
		assertEquals(launch.getString(R.string.ab_tools), bar.getTabAt(1).getText());
		assertEquals(launch.getString(R.string.ab_settings), bar.getTabAt(2).getText());
		assertEquals(0, bar.getSelectedNavigationIndex());

		// Acceptance from the first launch persists, so this launch skips the EULA.
		LaunchActivity again = start(LaunchActivity.class, null);
		splash();
		// The container still holds the splash because this launch finishes instead of swapping
		// fragments.
		assertTrue(shown(again) instanceof SplashFragment);
		assertTrue(again.isFinishing());
		next(again, MainActivity.class);
	}

	@Test
	public void turningTheSplashStillLeadsToTheEula() {
		// recreate destroys and rebuilds the activity, as a rotation does. The checks then run on
		// the new instance.
		LaunchActivity turned = Robolectric.buildActivity(LaunchActivity.class).setup().recreate().get();
		splash();
		assertTrue(shown(turned) instanceof EulaFragment);
		assertTrue(turned.getActionBar().isShowing());
		// Reads from the application's shadow, so an activity started from either instance would
		// show up here.
		assertNull(shadowOf(turned.getApplication()).getNextStartedActivity());
	}

	private static void splash() {
		// Advances the main looper's clock by 3.5 s and runs every message due within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
	}

	private static Fragment shown(LaunchActivity launch) {
		return launch.getSupportFragmentManager().findFragmentById(R.id.launch_fragments);
	}
}
