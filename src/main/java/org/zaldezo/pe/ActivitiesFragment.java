/*
 * Shows the session's activity list and turns a tapped row into a screen launch or a calendar
 * entry. Each time the fragment resumes, refreshData builds the rows on a background thread from
 * the session number, then binds a new adapter on the UI thread. The same pass counts outstanding
 * homework from the database and draws that count as a badge on the activity's homework tab. Rows
 * are stored as {title, action code} pairs in static lists, so every instance shares them;
 * onItemClick reads the code back to pick the screen.
 */
package org.zaldezo.pe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.zaldezo.pe.classes.BadgeTool;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.HomeworkAssignment;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Displays a list of a session's non-homework activities with an icon and a
 * description of the activity.
 * 
 */
public class ActivitiesFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Each entry is {title, action code}; refreshData swaps in a new list rather than clearing
	 * this one, so an adapter already bound keeps the old list.
	 */
	private static ArrayList<String[]> ACTIVITIES = new ArrayList<String[]>();
	/**
	 * Filled by checkInvioHierarchy's background load and read only in its onPostExecute.
	 */
	private static ArrayList<String[]> INVIVOS = new ArrayList<String[]>();
	/**
	 * Holds the homework report for the current session and section; its size decides whether the
	 * tab badge is drawn.
	 */
	private static ArrayList<HomeworkAssignment> HOMEWORK = new ArrayList<HomeworkAssignment>();

	/**
	 * Static, set in onCreateView and used by the background tasks and the static adapter to
	 * resolve strings and resources.
	 */
	private static Context mContext;

	/**
	 * Both ids are read from PreferenceHelper in onActivityCreated, which runs before onResume
	 * triggers refreshData, so the rows are built from these values.
	 */
	private int session = 0;
	private int section = 0;
	/**
	 * Outstanding homework items, rebuilt on each refresh and drawn as the number on the tab
	 * badge.
	 */
	private int homeworkCount = 0;

	private ListView lstOverview;
	private LinearLayout llDone;
	private ActivitiesAdapter mActivitiesAdapter;

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity().findViewById(R.id.container).setBackgroundResource(
				R.drawable.background);

		this.session = PreferenceHelper.getLastSessionId();
		this.section = PreferenceHelper.getLastSectionId();

		// llDone is assigned in onCreateView, which runs before this callback, so it is never null
		// here.
		llDone.setBackgroundColor(Global.getThemeColor(this.session));
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activities, null);

		// Stored before any background task starts, because doInBackground and the adapter read
		// strings through it.
		mContext = getActivity();

		this.lstOverview = (ListView) view.findViewById(R.id.list);
		this.lstOverview.setOnItemClickListener(this);
		// The context menu is registered here, but no context-menu callback appears in this class.
		registerForContextMenu(this.lstOverview);

		llDone = (LinearLayout) view.findViewById(R.id.llDone);
		llDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		return view;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * The list rows and the badge count are built off the UI thread; the views are touched only in
	 * onPostExecute.
	 */
	private void refreshData() {
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					// The adapter captures the ACTIVITIES reference at this moment, i.e. the list
					// doInBackground just built.
					mActivitiesAdapter = new ActivitiesAdapter(mContext);
					lstOverview.setAdapter(mActivitiesAdapter);

					// The badge is drawn whenever the report has any entry, even when
					// homeworkCount is 0; an empty report restores the plain icon.
					if (HOMEWORK.size() > 0) {
						// Add badge to tab icon
						Drawable d = new BitmapDrawable(mContext
								.getResources(),
								BadgeTool.getBitmapWithBadge(mContext
										.getResources(), R.drawable.ab_edit,
										16, homeworkCount,
										BadgeTool.Position.TOPLEFT, "#b80000",
										"#FFFFFF"));
						((SessionActivity) getActivity()).tabHomework
								.setIcon(d);
					} else {
						// Remove badge
						((SessionActivity) getActivity()).tabHomework
								.setIcon(R.drawable.ab_edit);
					}
				} catch (Exception e) {
					// Results are discarded if the screen is no longer
					// available.
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Rows are added in display order, and each flag below depends only on the session
				// number and whether it is the final session. For example, session 1 that is not
				// final gives record, PCL, schedule and reminder. Non-final session 2 gives
				// record, review, SUDS, create in vivo, choose in vivo, schedule and reminder. The
				// final session gives record, then PCL if its number is odd, review if it is above
				// 1, then re-rate and the two comparisons.
				ACTIVITIES = new ArrayList<String[]>();

				ACTIVITIES.add(new String[] { mContext
						.getString(R.string.activity_record), "1" });

				if (ActivitiesFragment.this.session % 2 != 0) {
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_pcl), "2" });
				}

				if (ActivitiesFragment.this.session > 1) {
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_review), "3" });
				}

				if (PreferenceHelper.getFinalSessionId() != ActivitiesFragment.this.session
						&& ActivitiesFragment.this.session == 2) {
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_suds), "4" });
				}

				if (PreferenceHelper.getFinalSessionId() != ActivitiesFragment.this.session
						&& ActivitiesFragment.this.session == 2) {
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_createinvivo), "5" });
				}

				// Code "5" serves both the create row and this edit row, so both open
				// InvivoListActivity; only the titles differ.
				if (PreferenceHelper.getFinalSessionId() != ActivitiesFragment.this.session
						&& ActivitiesFragment.this.session > 2) {
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_editinvivo), "5" });
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_addedinvivo), "13" });
				}

				if (PreferenceHelper.getFinalSessionId() != ActivitiesFragment.this.session
						&& ActivitiesFragment.this.session > 1) {
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_chooseinvivo), "6" });
				}

				if (PreferenceHelper.getFinalSessionId() != ActivitiesFragment.this.session) {
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_schedule), "7" });
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_reminder), "12" });
				}

				if (PreferenceHelper.getFinalSessionId() == ActivitiesFragment.this.session) {
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_rerate), "9" });
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_comparesuds), "10" });
					ACTIVITIES.add(new String[] { mContext
							.getString(R.string.activity_comparepcl), "11" });
				}

				// This call reads the database, which is why it runs in doInBackground.
				HOMEWORK = Global.databaseHelper
						.getHomeworkReport(ActivitiesFragment.this.session,
								ActivitiesFragment.this.section);

				ActivitiesFragment.this.homeworkCount = 0;
				for (int i = 0; i < HOMEWORK.size(); i++) {
					// Each assignment type string is parsed as an integer and compared with the
					// hashCode of a Global.AssignmentType constant. Every in vivo item counts 1.
					// Video and the two listening types count 1 only while they have no
					// completions.
					if (Integer.parseInt(HOMEWORK.get(i).getAssignmentType()) == Global.AssignmentType.INVIVO
							.hashCode()) {
						ActivitiesFragment.this.homeworkCount++;
					} else if (Integer
							.parseInt(HOMEWORK.get(i).getAssignmentType()) == Global.AssignmentType.BREATHE
							.hashCode()) {
						// Breathing counts the completions still short of three, floored at zero:
						// 1 completion adds 2, and 5 completions add 0.
						int breatheFlag = 3 - HOMEWORK.get(i).completions.size();
						if (breatheFlag < 0) {
							breatheFlag = 0;
						}
						ActivitiesFragment.this.homeworkCount += breatheFlag;
					} else if (Integer
							.parseInt(HOMEWORK.get(i).getAssignmentType()) == Global.AssignmentType.VIDEO
							.hashCode()) {
						if (HOMEWORK.get(i).completions.size() <= 0) {
							ActivitiesFragment.this.homeworkCount++;
						}
					} else if (Integer
							.parseInt(HOMEWORK.get(i).getAssignmentType()) == Global.AssignmentType.LISTENENTIRE
							.hashCode()) {
						if (HOMEWORK.get(i).completions.size() <= 0) {
							ActivitiesFragment.this.homeworkCount++;
						}
					} else if (Integer
							.parseInt(HOMEWORK.get(i).getAssignmentType()) == Global.AssignmentType.LISTENIMAGINAL
							.hashCode()) {
						if (HOMEWORK.get(i).completions.size() <= 0) {
							ActivitiesFragment.this.homeworkCount++;
						}
					}
				}
				return null;
			}
		}.execute();
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();

		refreshData();
	}

	/**
	 * Loads the in vivo list in the background. If it is empty, a dialog offers the list screen;
	 * otherwise SelectInvivoActivity opens directly.
	 */
	public void checkInvioHierarchy() {
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {

				// Unlike refreshData, this has no try/catch; a result that arrives after the
				// fragment left its activity is dropped.
				if (getActivity() == null)
					return;
				if (INVIVOS.size() <= 0) {
					AlertDialog.Builder hierLAlert = new AlertDialog.Builder(
							mContext);
					hierLAlert
							.setMessage(
									mContext.getString(R.string.no_hierarchy))
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent invintent = new Intent(
													getActivity(),
													InvivoListActivity.class);
											// Yes opens InvivoListActivity, the same screen as
											// action code 5. No has an empty handler, so tapping
											// it only closes the dialog.
											startActivity(invintent);
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});

					AlertDialog hierAlert = hierLAlert.create();
					hierAlert.show();

				} else {
					Intent siintent = new Intent(getActivity(),
							SelectInvivoActivity.class);
					startActivity(siintent);
				}

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				INVIVOS = Global.databaseHelper
						.getInvivoList();
				return null;
			}
		}.execute();
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position maps into the list object that the shown adapter wraps, which a refresh
		// replaces only when it binds a new adapter.
		int action = Integer.parseInt(((String[]) parent.getItemAtPosition(position))[1]);

		// The codes match the strings given in doInBackground. A code without a case, such as 8,
		// falls to default and does nothing.
		switch (action) {
		case 1:
			// Activity Items
			// Record

			Intent recintent = new Intent(getActivity(), RecordingActivity.class);
			startActivity(recintent);
			break;

		case 2:
			// PCL was clicked - go to the screen
			Intent pclintent = new Intent(getActivity(), PCLAssessmentActivity.class);
			startActivity(pclintent);
			break;

		case 3:
			// Homework review was clicked - go to the screen
			Intent hwintent = new Intent(getActivity(), ReviewHomeworkActivity.class);
			startActivity(hwintent);
			break;

		case 4:
			// SUDS anchors flows
			Intent sudsintent = new Intent(getActivity(), SUDSAnchorsActivity.class);
			startActivity(sudsintent);

			break;

		case 5:
			// Create, Edit InVivos
			Intent invintent = new Intent(getActivity(),
					InvivoListActivity.class);
			startActivity(invintent);
			break;

		case 6:
			// Used for reviewing InVivo Hierarchy
			checkInvioHierarchy();

			break;

		// The title names the next session: for session 3 it reads "<appointment title> - Session
		// 4".
		case 7:
			// Schedule Session
			addToSystemCalendar(mContext
					.getString(R.string.appointment_title)
					+ " - Session "
					+ (ActivitiesFragment.this.session + 1));

			break;

		case 9:
			Intent rerateintent = new Intent(getActivity(),
					ReRateInvivoActivity.class);
			startActivity(rerateintent);

			break;

		case 10:
			Intent csintent = new Intent(getActivity(),
					CompareSudsActivity.class);
			startActivity(csintent);

			break;

		case 11:
			Intent cpintent = new Intent(getActivity(),
					ComparePCLActivity.class);
			startActivity(cpintent);

			break;

		case 12:

			// For reminders

			addToSystemCalendar(mContext
					.getString(R.string.homework_reminder_title));

			break;

		case 13:
			// InVivos Added button
			Intent addedintent = new Intent(getActivity(),
					InvivosAddedActivity.class);
			startActivity(addedintent);

			break;

		default:
			break;
		}
	}

	/**
	 * Opens a calendar editor prefilled with a 90-minute event one week ahead, with the start set
	 * on the hour's minute mark.
	 */
	private void addToSystemCalendar(String title) {
		try {

			Calendar cal = Calendar.getInstance();
			// The event starts one week from now. 604800000 ms is 7 × 24 × 60 × 60 × 1000, and
			// 1800000 ms is 30 minutes, so the event lasts 5400000 ms. Only minutes and
			// milliseconds are zeroed; seconds are kept. For example, 14:37:12.345 becomes
			// 14:00:12.000 a week later and ends at 15:30:12.000.
			long now = cal.getTimeInMillis();
			long oneWeek = 604800000;
			long thirtyMinutes = 1800000;
			long nintyMinutes = 3 * thirtyMinutes;
			cal.setTimeInMillis(now + oneWeek);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.MILLISECOND, 0);

			// ACTION_EDIT with the event item MIME type asks a calendar app to open a prefilled
			// editor; the user still saves the event there.
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("allDay", false);
			intent.putExtra("beginTime", cal.getTimeInMillis());
			intent.putExtra("endTime", cal.getTimeInMillis() + nintyMinutes);
			intent.putExtra("title", title);
			startActivity(intent);

		} catch (Exception e) {
			// Any exception from building or starting the intent, such as no app handling it,
			// shows a toast instead of crashing.
			Toast.makeText(mContext, mContext.getString(R.string.calendar_error), Toast.LENGTH_LONG).show();			
		}
	}

	/**
	 * Custom ArrayAdapter that uses ViewHolder to minimize lookups.
	 * <p>
	 * For maximum performance, the views contained within each row are
	 * stored within a View Holder. This way, we don't have to call
	 * findViewById() while the list is scrolling; we can keep reusing those
	 * views as the individual view items are recycled.
	 */
	private static final class ActivitiesAdapter extends
			ArrayAdapter<String[]> {

		/**
		 * The adapter wraps the static list as it is at construction, so it has to be rebuilt
		 * after each refresh to show new rows.
		 */
		public ActivitiesAdapter(Context ctx) {
			super(ctx, R.layout.include_activitiesrow, ACTIVITIES);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ListViewHolder viewHolder;

			// A null view means no recycled row exists, so one is inflated and its child views are
			// cached in the tag. Recycled rows reuse that holder.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.include_activitiesrow, null);
				viewHolder = new ListViewHolder();

				viewHolder.title = (TextView) v.findViewById(R.id.title);
				viewHolder.icon = (ImageView) v.findViewById(R.id.icon);

				// Cache ViewHolder object inside the Tag
				v.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) v.getTag();
			}

			// Icons are chosen by matching the row title against string resources through the
			// static context. A title with no match, such as re-rate or the two comparisons,
			// leaves the image already in the view unchanged, which for a recycled row is the
			// previous row's icon.
			viewHolder.title.setText(getItem(position)[0]);

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_record))) {
				viewHolder.icon.setImageResource(R.drawable.ab_record);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_pcl))) {
				viewHolder.icon.setImageResource(R.drawable.ab_assessment);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_review))) {
				viewHolder.icon.setImageResource(R.drawable.ab_reviewhomework);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_addedinvivo))) {
				// Added in vivo rows share the review-homework icon. The schedule and reminder
				// rows below share the appointment icon, so these pairs look alike.
				viewHolder.icon.setImageResource(R.drawable.ab_reviewhomework);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_suds))) {
				viewHolder.icon.setImageResource(R.drawable.ab_anchors);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_schedule))) {
				viewHolder.icon.setImageResource(R.drawable.ab_appointment);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_reminder))) {
				viewHolder.icon.setImageResource(R.drawable.ab_appointment);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_createinvivo))) {
				viewHolder.icon.setImageResource(R.drawable.ab_invivo);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_chooseinvivo))) {
				viewHolder.icon.setImageResource(R.drawable.ab_assignhomework);
			}

			if (getItem(position)[0].equals(mContext
					.getString(R.string.activity_editinvivo))) {
				viewHolder.icon.setImageResource(R.drawable.ab_edit);
			}

			return v;
		}

		/**
		 * ViewHolder allows us to avoid re-looking up view references Since
		 * views are recycled, these references will never change.
		 */
		static class ListViewHolder {
			/**
			 * The icon and title fields are set once when a row is inflated and reused for every
			 * later bind of that row.
			 */
			ImageView icon;
			TextView title;
		}
	}
}
