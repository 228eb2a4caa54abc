/*
 * Checks the homework tab's rows and the red number badges drawn on the row arrows and on the tab
 * icon. badge finds a badge's number by redrawing the plain icon with BadgeTool for each count
 * from 0 to 9 and comparing pixels. That needs native graphics mode, so the bitmaps hold real
 * pixels. assertRows walks each row's title, description and arrow badge. The test covers session
 * 2 and then session 1 after one breathing practice.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertEquals;
import static org.zaldezo.pe.InvivoTest.back;
import static org.zaldezo.pe.InvivoTest.list;
import static org.zaldezo.pe.InvivoTest.row;
import static org.zaldezo.pe.InvivoTest.session;
import static org.zaldezo.pe.InvivoTest.tap;
import static org.zaldezo.pe.InvivoTest.text;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.zaldezo.pe.classes.BadgeTool;

/**
 * The homework tab: its rows and the badges counting the work not yet done.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkTest extends AppTest {

	/** The number on the badge that the picture shows, -1 when it shows none. */
	static int badge(Drawable shown, int plain, BadgeTool.Position at) {
		Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
		// A match needs the same size 16 and colours as the app uses; counts of 10 or more, or any
		// other drawing, give -1, the same as no badge.
		for (int n = 0; n < 10; n++)
			if (bitmap.sameAs(BadgeTool.getBitmapWithBadge(RuntimeEnvironment.getApplication().getResources(), plain, 16, n, at, "#b80000", "#FFFFFF")))
				return n;
		return -1;
	}

	/** Checks each row's title, description and the badge on its arrow. */
	static void assertRows(SessionActivity screen, int[][] rows) {
		ListView list = list(screen);
		// Each rows[i] holds a title resource, a description resource and the expected badge
		// count, with -1 for none.
		assertEquals(rows.length, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = row(list, i);
			assertEquals(screen.getString(rows[i][0]), text(row, R.id.title));
			assertEquals(screen.getString(rows[i][1]), text(row, R.id.desc));
			Drawable arrow = ((ImageView) row.findViewById(R.id.next)).getDrawable();
			assertEquals(rows[i][2], badge(arrow, R.drawable.ab_next, BadgeTool.Position.TOPRIGHT));
		}
	}

	static int tabBadge(SessionActivity screen) {
		// The tab icon carries its badge at top left, while the row arrows carry theirs at top
		// right.
		return badge(screen.tabHomework.getIcon(), R.drawable.ab_edit, BadgeTool.Position.TOPLEFT);
	}

	@Test
	public void rowsAndBadgesCountWorkNotDone() {
		SessionActivity two = session(2);
		// the user leaves the tab before its list is built
		tab(two, 1);
		// tab runs the fragment transactions at once, so the homework fragment is shown and
		// replaced before idle lets the tasks it started run.
		tab(two, 0);
		idle();
		two.getActionBar().setSelectedNavigationItem(1);
		idle();
		assertRows(two, new int[][] {
				{R.string.homework_trauma_title, R.string.homework_trauma_desc, 1},
				{R.string.homework_hierarchy_title, R.string.homework_hierarchy_desc, -1},
				{R.string.homework_assignment_title, R.string.homework_assignment_desc, -1},
				{R.string.homework_breathe_title, R.string.homework_breathe_desc, 3},
				{R.string.homework_listen_title, R.string.homework_listen_desc, 1}});
		// The tab badge is the sum of the row badges, 1 + 3 + 1 = 5, with the -1 rows adding
		// nothing.
		assertEquals(5, tabBadge(two));

		SessionActivity one = session(1);
		one.getActionBar().setSelectedNavigationItem(1);
		idle();
		tap(list(one), one.getString(R.string.homework_breathe_title));
		TextVideoSelectorActivity breathing = next(one, TextVideoSelectorActivity.class);
		breathing.findViewById(R.id.llpractice).performClick();
		next(breathing, BreathingActivity.class).findViewById(R.id.llDone).performClick();
		// Pausing and resuming session 1 after the breathing practice refreshes the rows; the tab
		// total of 4 is 1 + 2 + 1.
		back(one);
		assertRows(one, new int[][] {
				{R.string.homework_petherapy_title, R.string.homework_petherapy_desc, 1},
				{R.string.homework_breathe_title, R.string.homework_breathe_desc, 2},
				{R.string.homework_listen_title, R.string.homework_listen_desc, 1}});
		assertEquals(4, tabBadge(one));
	}
}
