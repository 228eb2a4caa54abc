/*
 * Decrypts this session's stored recording into a cache file on a background thread. The play
 * button appears only if that produced bytes, and playback then streams the file to an AudioTrack
 * on a pool thread. The volatile playing flag is shared by the button, onDestroy and the playback
 * loop, and clearing it ends the loop after the current buffer. For the imaginal recording the
 * order is: pre dialog, play, post dialog, then log. The pre value waits in a field between the
 * two dialogs. A playback that ends while the screen is not finishing leads to one homework row
 * and finish().
 */
package org.zaldezo.pe;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.t2.fcads.FipsWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.joda.time.DateTime;
import org.zaldezo.pe.classes.DatabaseHelper;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Plays this session's whole recording (IMAGINALKEY 0) or its imaginal exposure (1) and logs the
 * listening as homework; the imaginal one is rated with SUDS before and after.
 */
public class PlayerActivity extends PECoachActivity implements SUDSDialogFragment.SUDSDialogListener {

	/**
	 * The same key carries the mode in the launching intent and in the saved instance state.
	 */
	public static String IMAGINALKEY = "imaginal_key";

	private int imaginal = 0;
	private int session = 0;
	private int section = 0;
	/**
	 * Holds the rating from the first dialog until the second one returns. -1 is also what is
	 * logged when no rating applies.
	 */
	private int pre = -1;

	/** The decrypted copy that is played. */
	private File pcm;
	/**
	 * Written on the main thread and read by the playback thread, hence volatile.
	 */
	private volatile boolean playing = false;

	private Button btnPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is preferred, so a recreated screen keeps its mode. A missing key reads as
		// 0, the whole recording.
		Bundle extras = savedInstanceState;
		if (extras == null)
			extras = getIntent().getExtras();
		imaginal = extras.getInt(IMAGINALKEY);

		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();
		pcm = new File(getCacheDir(), "play.pcm");

		setContentView(R.layout.activity_player);
		((TextView) findViewById(R.id.title)).setText(getString(
				imaginal == 1 ? R.string.player_imaginal : R.string.player_entire, session));

		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While playing, a tap only clears the flag. For imaginal, a start tap opens the
				// pre-rating dialog, whose callback starts playback.
				if (playing)
					playing = false;
				else if (imaginal == 1)
					SUDSDialogFragment.newInstance(true).show(getSupportFragmentManager(), SUDSDialogFragment.DIALOG_TAG);
				else
					play();
			}
		});

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setBackgroundColor(Global.getThemeColor(session));
		llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Uses the same naming as RecordingActivity, so this finds the file recorded for
				// the current session and section.
				File file = RecordingActivity.getRecordingFile(PlayerActivity.this, session, section, imaginal == 1);
				try {
					// The password is the one DatabaseHelper's constructor keeps. Any exception
					// leaves the button hidden and shows the no-recording text.
					FipsWrapper.getInstance(PlayerActivity.this).processBinaryFile(file.getAbsolutePath(),
							pcm.getAbsolutePath(), -1, DatabaseHelper.dbPassword);
				} catch (Exception e) {
					// no recording yet
					return false;
				}
				// An empty output counts as no recording, just like a failed decryption.
				return pcm.length() > 0;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result)
					btnPlay.setVisibility(View.VISIBLE);
				else
					((TextView) findViewById(R.id.desc)).setText(R.string.player_none);
			}
		}.execute();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(IMAGINALKEY, imaginal);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		playing = false;
		// Clearing the flag ends a running playback loop. Deleting the copy keeps the decrypted
		// audio out of the cache once the screen is gone.
		pcm.delete();
	}

	/**
	 * Plays the PCM in the format RecordingService stored; when it ends or is stopped the listening
	 * is done.
	 */
	private void play() {
		playing = true;
		btnPlay.setText(R.string.recording_stop);
		// The thread-pool executor lets playback run while other AsyncTasks proceed, instead of
		// queueing it behind them on the serial executor.
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The defaults are 8000 Hz, mono input, 16-bit PCM and 4096 bytes. The stored
				// input channel setting maps to mono output, and any other stored value maps to
				// stereo.
				int rate = PreferenceHelper.getIntForKey("samplingRate", 8000);
				int channel = PreferenceHelper.getIntForKey("channelConfig", AudioFormat.CHANNEL_IN_MONO) == AudioFormat.CHANNEL_IN_MONO
						? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
				int format = PreferenceHelper.getIntForKey("audioFormat", AudioFormat.ENCODING_PCM_16BIT);
				int size = PreferenceHelper.getIntForKey("bufferSize", 4096);

				// The same size serves as the track buffer and the read chunk, so each write fits
				// the track's buffer.
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channel, format, size, AudioTrack.MODE_STREAM);
				track.play();
				try {
					InputStream in = new FileInputStream(pcm);
					byte[] buffer = new byte[size];
					int read;
					// The flag is tested before every read, so a stop takes effect after at most
					// one more buffer write.
					while (playing && (read = in.read(buffer)) != -1)
						track.write(buffer, 0, read);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached after an IOException too, so the track is always stopped and released.
				track.stop();
				track.release();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Also reset when the file simply ran out, so the button label matches.
				playing = false;
				btnPlay.setText(R.string.player_play);
				// When the screen is already finishing, for example after Done, nothing is rated
				// or logged.
				if (isFinishing())
					return;
				if (imaginal == 1)
					SUDSDialogFragment.newInstance(false).show(getSupportFragmentManager(), SUDSDialogFragment.DIALOG_TAG);
				else
					logListening(-1, -1, -1);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onFinishSUDSDialog(boolean start, int pre, int post, int peak) {
		if (start) {
			this.pre = pre;
			play();
		} else {
			logListening(this.pre, post, peak);
		}
	}

	private void logListening(int pre, int post, int peak) {
		Global.AssignmentType type = imaginal == 1 ? Global.AssignmentType.LISTENIMAGINAL : Global.AssignmentType.LISTENENTIRE;
		// Adds the assignment for this session and section if it does not exist yet.
		int id = Global.databaseHelper.getAssignmentID(session, section, type.hashCode());
		// The empty array is stored as NULL by insertHomework. The start comes from the base
		// activity's getStartTime().
		Global.databaseHelper.insertHomework(id, pre, post, peak, new byte[0], getStartTime(), DateTime.now().getMillis());
		Toast.makeText(this, getString(R.string.homework_saved), Toast.LENGTH_LONG).show();
		finish();
	}
}
