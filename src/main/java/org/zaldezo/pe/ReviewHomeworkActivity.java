/*
 * Shows the homework from the session before the current one, or only in-vivo assignments when
 * started with the inVivoView extra, with each completion's date, duration, optional pre, post and
 * peak ratings and a photo. Each onResume starts a background task that maps the saved session and
 * section to lastSession and lastSection, then loads rows into the static HOMEWORKROWS list. Back
 * on the UI thread, a new HomeworkListAdapter wraps that list and formats each row. Tapping the
 * in-vivo assignments row opens another instance of this activity in in-vivo mode.
 */
package org.zaldezo.pe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.HomeworkAssignment;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Receives list taps itself, so onItemClick below handles every row of lstOverview.
 */
public class ReviewHomeworkActivity extends PECoachActivity implements
		AdapterView.OnItemClickListener {
	private ListView lstOverview;
	private HomeworkListAdapter mHomeworkListAdapter;
	/**
	 * Static and reassigned on every refresh; the adapter captures whichever list object is here
	 * when it is constructed.
	 */
	private static List<HomeworkAssignment> HOMEWORKROWS = new ArrayList<HomeworkAssignment>();
	public static int lastSession = 0;
	public static int lastSection = 0;
	public int session = 0;
	public int section = 0;
	private boolean inVivoView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle extras;
		// Saved state wins over the launch intent; with neither, extras is null and the getBoolean
		// call throws into the catch, leaving inVivoView false.
		if (savedInstanceState != null) {
			extras = savedInstanceState;
		} else {
			extras = getIntent().getExtras();
		}
		try {
			inVivoView = extras.getBoolean("inVivoView");
		} catch (Exception e) {
			// do nothing
		}

		setContentView(R.layout.activity_reviewhomework);
		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();
		lstOverview = (ListView) findViewById(R.id.list);
		lstOverview.setOnItemClickListener(this);

		registerForContextMenu(lstOverview);
		TextView tv = (TextView) findViewById(R.id.desc);
		// Shows the previous session number at first, e.g. saved session 4 gives "Session 3"; the
		// background task may replace this text for split sessions.
		tv.setText("Session " + (session - 1));

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setBackgroundColor(Global.getThemeColor(session));
		llDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * Reads the static lastSession and lastSection, e.g. 2 and 1 give "Session 2B", 2 and 0 give
	 * "Session 2A".
	 */
	private Runnable updateSessionNumberDisplay = new Runnable() {
		@Override
		public void run() {
			if (lastSection == 1)
				((TextView) findViewById(R.id.desc)).setText("Session " + lastSession + "B");
			else
				((TextView) findViewById(R.id.desc)).setText("Session " + lastSession + "A");
		}
	};
	// Allows the background thread to update the ui
	private void refreshData() {
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected void onPostExecute(final Boolean result) {
				// Built here rather than earlier because HOMEWORKROWS was reassigned in
				// doInBackground, and the adapter keeps the list it is given.
				mHomeworkListAdapter = new HomeworkListAdapter(
						ReviewHomeworkActivity.this);
				lstOverview.setAdapter(mHomeworkListAdapter);
			}

			@Override
			protected Boolean doInBackground(final Void... params) {
				// Sessions up to 3 map by split state: split with session 3 reviews 2B, unsplit
				// session 3 reviews 2 with section 0, split session 2 in section B reviews 2A, and
				// everything else reviews session 1; above 3 the previous session is used, e.g. 5
				// reviews 4.
				if (session <= 3) {
					// setup these global variables for sharing w/other selected
					// activities
					if (Global.databaseHelper.checkSplitSession() && session == 3 ) {
						lastSession = 2;
						lastSection = 1;
						// doInBackground runs off the main thread, so the header text is changed
						// through runOnUiThread.
						runOnUiThread(updateSessionNumberDisplay);
					} else if (!Global.databaseHelper.checkSplitSession() && session == 3) {
						lastSession = 2;
						lastSection = 0;
					} else if (Global.databaseHelper.checkSplitSession() && session == 2) {
							// section 1 means B, 0 means A.
							if (section == 1) {
								lastSession = 2;
								lastSection = 0;
								runOnUiThread(updateSessionNumberDisplay);
							} else {
								lastSession = 1;
								lastSection = 0;
							}
					} else {
						lastSession = 1;
						lastSection = 0;
					}
				} else {
					lastSession = session - 1;
					lastSection = 0;
				}

				// The same lastSession and lastSection pair drives either query; only the in-vivo
				// flag picks which one.
				if (inVivoView)
					HOMEWORKROWS = Global.databaseHelper
							.getInvivoHomeworkReview(lastSession, lastSection);
				else
					HOMEWORKROWS = Global.databaseHelper
							.getOtherHomeworkReview(lastSession, lastSection);

				return null;
			}

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the row whose title matches the in-vivo string resource opens anything; other taps
		// do nothing.
		if (((HomeworkAssignment) parent.getItemAtPosition(position)).getTitleText()
				.equals(getString(R.string.invivo_assignments))) {
			Intent hwintent = new Intent(ReviewHomeworkActivity.this,
					ReviewHomeworkActivity.class);
			hwintent.putExtra("inVivoView", true);
			startActivity(hwintent);
		}
	}

	final static class HomeworkListAdapter extends
			ArrayAdapter<HomeworkAssignment> {

		public HomeworkListAdapter(final Context ctx) {
			// Reads the static HOMEWORKROWS at construction time, so the adapter shows the rows
			// loaded just before it was created.
			super(ctx, R.layout.include_homeworkreviewrow, HOMEWORKROWS);
		}

		@Override
		public View getView(final int position, View v, final ViewGroup parent) {
			ListViewHolder viewHolder = null;

			// A new row gets its child views looked up once and cached in the tag; recycled rows
			// reuse that holder.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.include_homeworkreviewrow, null);

				viewHolder = new ListViewHolder();

				viewHolder.title = (TextView) v.findViewById(R.id.title);
				viewHolder.content = (TextView) v.findViewById(R.id.duration);
				viewHolder.photo = (ImageView) v.findViewById(R.id.arrow);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) v.getTag();
			}

			// A recycled row may still show another assignment's photo, so the arrow is reset first.
			viewHolder.photo.setVisibility(View.GONE);
			viewHolder.photo.setImageResource(R.drawable.ab_next);
			viewHolder.photo.setOnClickListener(null);
			viewHolder.photo.setClickable(false);

			// Strings and screens go through the context of the activity that built this adapter.
			final Context ctx = getContext();
			// Stays as the not-completed text when the assignment has no completions.
			String durDisplay = ctx.getString(R.string.not_completed);
			HomeworkAssignment assignment = getItem(position);

			if (!assignment.getTitleText().equals(
					ctx.getString(R.string.invivo_assignments))) {
				if (assignment.completions.size() > 0) {
					durDisplay = "";

					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

					// Each completion adds a block of text; every one that gets through the photo
					// code replaces the image and click target, so the last such completion's
					// photo is shown.
					for (int i = 0; i < assignment.completions.size(); i++) {
						// dur is in milliseconds, for formatting compute in
						// m and s
						long dur = assignment.completions.get(i).enddate
								- assignment.completions.get(i).startdate;
						cal.setTimeInMillis(assignment.completions.get(i).startdate);
						// Minutes and seconds are taken within the hour, e.g. 125000 ms gives 2
						// minutes and 125 - 120 = 5 seconds, shown as "02m 05s"; a full hour adds
						// nothing to the text.
						durDisplay += sdf.format(cal.getTime())
								+ " ("
								+ String.format(
										"%02dm %02ds",
										TimeUnit.MILLISECONDS.toMinutes(dur)
												- TimeUnit.HOURS
														.toMinutes(TimeUnit.MILLISECONDS
																.toHours(dur)),
										TimeUnit.MILLISECONDS.toSeconds(dur)
												- TimeUnit.MINUTES
														.toSeconds(TimeUnit.MILLISECONDS
																.toMinutes(dur)))
								+ ")\n";

						// The three ratings appear only together, and only when none is negative.
						if (assignment.completions.get(i).prevalue >= 0
								&& assignment.completions.get(i).postvalue >= 0
								&& assignment.completions.get(i).peakvalue >= 0) {
							durDisplay += "Pre: "
									+ assignment.completions.get(i).prevalue;
							durDisplay += "\nPost: "
									+ assignment.completions.get(i).postvalue;
							durDisplay += "\nPeak: "
									+ assignment.completions.get(i).peakvalue
									+ "\n";
						}
						durDisplay += "\n";
						try {
							// A null photo array throws on photodata.length, so the catch skips
							// the photo for that completion and the arrow stays hidden.
							final byte[] photodata = assignment.completions
									.get(i).photo;
							Bitmap bmpPhoto = BitmapFactory.decodeByteArray(
									photodata, 0, photodata.length, null);
							viewHolder.photo.setImageBitmap(bmpPhoto);
							viewHolder.photo.setVisibility(View.VISIBLE);
							viewHolder.photo
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											try {
												// The raw bytes are passed in the intent so the
												// full-size screen can decode the same image.
												Intent intent = new Intent(ctx, ImageViewActivity.class);
												intent.putExtra(ImageViewActivity.resourceKey,
														photodata);
												ctx.startActivity(intent);
											} catch (Exception e) {
												// do nothing
											}
										}
									});
						} catch (Exception e) {
							// do nothing
						}
					}
				}

			} else {
				// The in-vivo row shows the arrow image set above as its cue to open the in-vivo
				// list.
				durDisplay = ctx.getString(R.string.invivo_clicktoview);
				viewHolder.photo.setVisibility(View.VISIBLE);
			}

			viewHolder.title.setText(assignment.getTitleText());
			viewHolder.content.setText(durDisplay);

			return v;
		}
	}

	/**
	 * Caches one row's child views; photo is the arrow ImageView, reused for the completion photo.
	 */
	static class ListViewHolder {
		TextView title;
		TextView content;
		ImageView photo;
	}

}
