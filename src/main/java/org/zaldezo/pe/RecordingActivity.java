/*
 * Controls RecordingService from this screen. It makes sure the service runs, points it at this
 * session's two files, and starts or stops recording. While recording, a toggle flags whether
 * audio also goes to the imaginal file. showState redraws the buttons on resume and whenever the
 * service reports a start or stop through the listener that record taps set. onPause clears that
 * listener and the clock tick. onDestroy stops the service only when no recording is running.
 */
package org.zaldezo.pe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;
import org.zaldezo.pe.classes.RecordingService;

/**
 * Records the session through RecordingService, with the imaginal exposure marked apart. The
 * recording goes on in the service when the screen is left; its notification leads back here.
 */
public class RecordingActivity extends PECoachActivity implements RecordingService.OnActionListener {

	/**
	 * Read once in onCreate from preferences; they choose the file names passed to the service.
	 */
	private int session = 0;
	private int section = 0;

	private Button btnRecord;
	private Button btnImaginal;
	private TextView duration;
	private Handler handler = new Handler();

	/**
	 * The one naming of the recordings: the whole session, or with imaginal its imaginal exposure.
	 */
	public static File getRecordingFile(Context c, int session, int section, boolean imaginal) {
		// For example, session 3 section 1 imaginal gives "Session3B_imaginal.pcm", and session 3
		// section 0 whole gives "Session3A.pcm". Any section other than 1 maps to A.
		return new File(Global.getExternalStorageDir(c), "Session" + session + (section == 1 ? "B" : "A")
				+ (imaginal ? "_imaginal" : "") + ".pcm");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();

		setContentView(R.layout.activity_recording);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.recording_title, session));
		duration = (TextView) findViewById(R.id.duration);

		// Ignored while the service runs, so a return from the notification keeps the recording.
		RecordingService.startService(getApplicationContext(), new Intent(this, RecordingActivity.class),
				getString(R.string.recording_notify_title), getString(R.string.recording_notify_text));

		btnRecord = (Button) findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordingService service = RecordingService.getService();
				// The button changes when the service reports the start or the stop.
				service.setOnActionListener(RecordingActivity.this);
				if (service.isRecording()) {
					// The mark is cleared on stop, so the next recording starts unmarked.
					service.markImaginal = false;
					service.stopRecording();
				} else {
					// The files are set before starting, so the service writes under this
					// session's names.
					service.fullFile = getRecordingFile(RecordingActivity.this, session, section, false);
					service.imaginalFile = getRecordingFile(RecordingActivity.this, session, section, true);
					service.startRecording();
				}
			}
		});

		btnImaginal = (Button) findViewById(R.id.btnImaginal);
		btnImaginal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordingService service = RecordingService.getService();
				// The button is enabled only while recording (see showState), so the mark is
				// toggled during a recording. The redraw is done here because this change brings
				// no service callback.
				service.markImaginal = !service.markImaginal;
				showState();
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		showState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tick);
		// The service may already be gone, so it is checked before the listener is cleared.
		if (RecordingService.getService() != null)
			RecordingService.getService().setOnActionListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recording keeps its service; otherwise the service ends with the screen.
		if (!isRecording())
			RecordingService.stopService(getApplicationContext());
	}

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The running time is in milliseconds; for example, 125000 ms gives 125 s, shown as
			// "02:05".
			long seconds = RecordingService.getRunningTime() / 1000;
			duration.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			handler.postDelayed(this, 1000);
		}
	};

	private boolean isRecording() {
		RecordingService service = RecordingService.getService();
		return service != null && service.isRecording();
	}

	private void showState() {
		boolean recording = isRecording();
		btnRecord.setText(recording ? R.string.recording_stop : R.string.recording_record);
		btnImaginal.setEnabled(recording);
		btnImaginal.setText(recording && RecordingService.getService().markImaginal
				? R.string.recording_imaginal_stop : R.string.recording_imaginal_start);
		// Removing first keeps a single tick loop running however often showState is called. run()
		// draws at once, then repeats every second.
		handler.removeCallbacks(tick);
		// When not recording, the loop stays off and the clock keeps its last text.
		if (recording)
			tick.run();
	}

	@Override
	public void onStopped() {
		showState();
	}

	@Override
	public void onRecordStarted() {
		showState();
	}
}
