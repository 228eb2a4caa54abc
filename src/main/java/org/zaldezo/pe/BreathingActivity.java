/*
 * Drives a once-a-second loop on the main thread's handler while the screen is in front. The tick
 * runnable redraws the cue and the clock, then posts itself again. onResume starts the timer and
 * posts the first tick, and onPause stops both, so the loop and the timer run together. Done
 * records creation time as the start, and that time plus the timer's elapsed milliseconds as the
 * end.
 */
package org.zaldezo.pe;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.zaldezo.pe.classes.ElapsedTimer;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Paced breathing practice: a cue that alternates a breath in and a slow breath out, with the time
 * practised. Done logs one BREATHE completion for the session.
 */
public class BreathingActivity extends PECoachActivity {

	private ElapsedTimer timer = new ElapsedTimer();
	private Handler handler = new Handler();
	private TextView cue;
	private TextView time;
	/**
	 * Wall-clock milliseconds when the screen was created. This is the homework start, and the end
	 * is derived from it.
	 */
	private long startDate = 0;
	private int ticks = 0;
	private int session = 0;
	private int section = 0;

	/** Each second: 4 s breathing in, then 6 s breathing out slowly, and the time practised. */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// ticks drives a 10-step cycle: values 0 to 3 show breathing in, 4 to 9 show breathing
			// out, and 10 wraps back to in, giving 4 s in and 6 s out.
			cue.setText(ticks % 10 < 4 ? R.string.breathing_in : R.string.breathing_out);
			ticks++;
			long secs = timer.getElapsedTime() / 1000;
			time.setText(String.format("%02d:%02d", secs / 60, secs % 60));
			// Re-posting keeps the loop alive, so the removeCallbacks in onPause is what ends it.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breathing);
		setTitle(R.string.homework_breathe_title);

		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();
		startDate = DateTime.now().getMillis();

		cue = (TextView) findViewById(R.id.breathingCue);
		time = (TextView) findViewById(R.id.breathingTime);

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setBackgroundColor(Global.getThemeColor(session));
		llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type travels as its hashCode, and getAssignmentID matches it back to the
				// enum, adding the assignment row if this session and section lack one.
				int thisId = Global.databaseHelper.getAssignmentID(session, section, Global.AssignmentType.BREATHE.hashCode());
				// The -1 values and null photo store no ratings and no photo. The end is computed
				// from the timer, not read from the clock.
				Global.databaseHelper.insertHomework(thisId, -1, -1, -1, null, startDate, startDate + timer.getElapsedTime());
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		timer.start();
		handler.post(tick);
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.stop();
		handler.removeCallbacks(tick);
	}
}
