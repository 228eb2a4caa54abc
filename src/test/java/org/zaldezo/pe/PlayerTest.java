/*
 * Tests the player reached from a session's homework tab. Before any recording exists, it shows a
 * "none" message and hides Play. Once a recording exists, the homework row gets a badge. Playing
 * clears the badge. Everything written to any AudioTrack is collected in heard, so the played
 * bytes can be compared with the recorded PCM from RecordingTest's fake microphone. Imaginal
 * listenings also ask for pre, post and peak SUDS. The stored ratings are checked, and so is the
 * next session's review text.
 */
package org.zaldezo.pe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.zaldezo.pe.RecordingTest.chunk;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.zaldezo.pe.classes.ContentResources;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.HomeworkAssignment;
import org.zaldezo.pe.classes.PreferenceHelper;

public class PlayerTest extends AppTest {

	/**
	 * Holds the bytes of every AudioTrack write made during one test.
	 */
	private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
	/**
	 * Registered on ShadowAudioTrack, which is static, so unplug must remove it or later tests
	 * would keep writing here.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> heard.write(data, 0, data.length);

	@Before
	public void plug() {
		// plugMic clears the fake microphone's queue and permits before the speaker is attached.
		RecordingTest.plugMic();
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void unplug() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
		RecordingTest.unplugMic();
	}

	/** The session's homework tab. */
	private static ActivityController<SessionActivity> homework(int session) {
		// Sets the session before building the activity, then selects tab index 1 and idles so the
		// homework list is loaded.
		PreferenceHelper.setLastSessionId(session);
		ActivityController<SessionActivity> c = Robolectric.buildActivity(SessionActivity.class).setup();
		c.get().getActionBar().setSelectedNavigationItem(1);
		idle();
		return c;
	}

	private static int row(ListView list, int title) {
		// Each adapter item is a String[] whose first entry is the row title. The title is
		// compared with the resource string.
		for (int i = 0; ; i++)
			if (((String[]) list.getAdapter().getItem(i))[0].equals(list.getContext().getString(title)))
				return i;
	}

	private static boolean badged(SessionActivity s, int title) {
		ListView list = (ListView) s.findViewById(R.id.list);
		// A null convertView makes the adapter inflate a fresh row, so the icon reflects the
		// current state.
		ImageView icon = (ImageView) list.getAdapter().getView(row(list, title), null, list).findViewById(R.id.next);
		// BadgeTool draws the badge on a copy of the icon.
		return ((BitmapDrawable) icon.getDrawable()).getBitmap() != ((BitmapDrawable) s.getResources().getDrawable(R.drawable.ab_next)).getBitmap();
	}

	private static PlayerActivity listen(SessionActivity s, int title) {
		ListView list = (ListView) s.findViewById(R.id.list);
		int row = row(list, title);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(s, PlayerActivity.class);
	}

	/** Types into the SUDS dialog's fields (id, text pairs) and presses Done. */
	private static void suds(PlayerActivity p, Object... fields) {
		// The dialog is found by the fragment tag that PlayerActivity uses for the SUDS prompt.
		Dialog d = ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag(SUDSDialogFragment.DIALOG_TAG)).getDialog();
		// Fields alternate id and text, so i steps by two. Each id is cast from Integer and each
		// text from String.
		for (int i = 0; i < fields.length; i += 2)
			((EditText) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		d.findViewById(R.id.btnDone).performClick();
		idle();
	}

	@Test
	public void playsTheRecordingAndLogsTheListening() throws Exception {
		ActivityController<SessionActivity> c = homework(1);
		// Session 1 has no recording yet, so the player explains that there is none and hides
		// Play.
		PlayerActivity none = listen(c.get(), R.string.homework_listen_title);
		assertEquals(none.getString(R.string.player_none), ((TextView) none.findViewById(R.id.desc)).getText().toString());
		assertEquals(View.GONE, none.findViewById(R.id.btnPlay).getVisibility());

		RecordingTest.recordSpan(RecordingTest.openRecorder(), chunk(0), chunk(1), chunk(2));
		// Pausing and resuming makes the session screen reload its list, which picks up the new
		// recording.
		c.pause().resume();
		idle();
		assertTrue(badged(c.get(), R.string.homework_listen_title));

		PlayerActivity player = listen(c.get(), R.string.homework_listen_title);
		player.findViewById(R.id.btnPlay).performClick();
		idle();
		// Playback writes all three recorded chunks, in order, as little-endian 16-bit PCM.
		assertArrayEquals(RecordingTest.pcm(chunk(0), chunk(1), chunk(2)), heard.toByteArray());
		assertTrue(player.isFinishing());
		c.pause().resume();
		idle();
		assertFalse(badged(c.get(), R.string.homework_listen_title));
	}

	@Test
	public void imaginalSudsShowInTheNextReview() throws Exception {
		ActivityController<SessionActivity> c = homework(3);
		RecordingTest.recordSpan(RecordingTest.openRecorder(), chunk(0), chunk(1), chunk(2));
		// Two listenings. The first gives a pre rating of 60; the second leaves pre blank. Both
		// give post " 40 " and peak 80.
		for (String pre : new String[] { "60", "" }) {
			PlayerActivity player = listen(c.get(), R.string.homework_listenimaginal_title);
			player.findViewById(R.id.btnPlay).performClick();
			idle();
			// After Play, the first dialog asks for the pre rating, and the second dialog asks for
			// post and peak.
			suds(player, R.id.preValue, pre);
			suds(player, R.id.postValue, " 40 ", R.id.peakValue, "80");
			assertTrue(player.isFinishing());
		}
		// The imaginal listening plays only the imaginal file, which holds chunk(1), once per
		// listening.
		assertArrayEquals(RecordingTest.pcm(chunk(1), chunk(1)), heard.toByteArray());
		for (HomeworkAssignment a : Global.databaseHelper.getHomeworkReport(3, 0))
			if (a.getAssignmentType().equals("" + Global.AssignmentType.LISTENIMAGINAL.hashCode()))
				assertEquals(60 + -1, a.completions.get(0).prevalue + a.completions.get(1).prevalue);

		// Session 4's review shows session 3's homework.
		PreferenceHelper.setLastSessionId(4);
		ReviewHomeworkActivity review = start(ReviewHomeworkActivity.class, null);
		ListView list = (ListView) review.findViewById(R.id.list);
		String text = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.title)).getText().toString().equals(ContentResources.listen_to_imaginal_recording.titleText))
				text = ((TextView) v.findViewById(R.id.duration)).getText().toString();
		}
		// The padded " 40 " shows as "Post: 40", so the entry is trimmed.
		assertTrue(text.contains("Pre: 60\nPost: 40\nPeak: 80"));
		// the listening with a blank SUDS shows no ratings
		assertEquals(text.indexOf("Pre:"), text.lastIndexOf("Pre:"));
	}
}
