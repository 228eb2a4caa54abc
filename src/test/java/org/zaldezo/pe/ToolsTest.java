/*
 * Checks the tools tab of MainActivity. First the tab is left while its list is still being built,
 * then reselected, and it must show nine rows. Eight rows are tapped in order, and each must open
 * its mapped activity. The three text/video screens must show the expected resource titles.
 * Finally the clinician's guide row must start a PDF view intent whose file equals the bundled
 * asset.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.zaldezo.pe.InvivoTest.list;
import static org.zaldezo.pe.InvivoTest.tap;
import static org.zaldezo.pe.InvivoTest.text;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.zaldezo.pe.classes.ContentResources;

/**
 * The tools tab: each row opens its screen.
 */
public class ToolsTest extends AppTest {

	@Test
	public void eachToolOpensItsScreen() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// the user leaves the tab before its list is built
		List<Runnable> waiting = hold();
		tab(main, 1);
		tab(main, 0);
		release(waiting);

		main.getActionBar().setSelectedNavigationItem(1);
		idle();
		ListView tools = list(main);
		// Nine rows: the eight mapped below, plus the clinician's guide, which starts a viewing
		// intent instead of an app screen.
		assertEquals(9, tools.getCount());

		// rows and screens are parallel: entry i of each must match, so a new tool needs an entry
		// in both at the same index.
		int[] rows = {R.string.invivo_title, R.string.pcl_title, R.string.suds_title, R.string.homework_petherapy_title,
				R.string.homework_trauma_title, R.string.homework_breathe_title, R.string.therapist_contact, R.string.about_title};
		List<Class<? extends Activity>> screens = Arrays.asList(InvivoListActivity.class, PCLAssessmentActivity.class,
				SUDSAnchorsActivity.class, TextVideoSelectorActivity.class, TextVideoSelectorActivity.class,
				TextVideoSelectorActivity.class, ContactsActivity.class, WebviewActivity.class);
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < rows.length; i++) {
			tap(tools, main.getString(rows[i]));
			Activity screen = next(main, screens.get(i));
			// Only the three text/video screens are read, and their titles must arrive in the
			// order their rows were tapped.
			if (screen instanceof TextVideoSelectorActivity)
				contents.add(text(screen, R.id.resourceTitle));
		}
		assertEquals(Arrays.asList(ContentResources.explanation_of_pe_therapy.titleText,
				ContentResources.common_reactions_to_trauma.titleText, ContentResources.breathing_retrainer.titleText),
				contents);

		tap(tools, main.getString(R.string.clinicians_guide));
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, guide.getAction());
		assertEquals("application/pdf", guide.getType());
		byte[] asset = main.getAssets().open("PE-Coach_Clinician-Guide_Android_508v7.pdf").readAllBytes();
		// The bytes at the intent's data path must equal the asset's, so the viewer receives
		// exactly the bundled guide.
		assertArrayEquals(asset, Files.readAllBytes(new File(guide.getData().getPath()).toPath()));
	}
}
