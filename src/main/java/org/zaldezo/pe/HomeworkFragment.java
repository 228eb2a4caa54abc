/*
 * Shows the homework items for the current session, each with a short description and a badge
 * counting the work still open, and opens the matching screen when an item is tapped. onCreateView
 * wires up the list and the Done bar, and onActivityCreated reads the last session and section
 * from PreferenceHelper. Each onResume calls refreshData, which resets the counters and then
 * rebuilds the static lists and tallies the homework report on a background thread. onPostExecute
 * wraps the new list in a HomeworkAdapter and badges the host activity's homework tab. The adapter
 * reads the static counters and flags to decide which rows get a badge, so they must be filled
 * before it draws.
 */
package org.zaldezo.pe;

import android.content.Context;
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

import java.util.ArrayList;

import org.zaldezo.pe.classes.BadgeTool;
import org.zaldezo.pe.classes.ContentResources;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.HomeworkAssignment;
import org.zaldezo.pe.classes.PreferenceHelper;

public class HomeworkFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Static so the background task and the static nested adapter can reach it; it is set in
	 * onCreateView, before onResume starts any refresh.
	 */
	private static Context mContext;

	/**
	 * Each entry is {title, action code}; onItemClick parses the code to pick a screen, and each
	 * refresh replaces this list with a new object.
	 */
	private static ArrayList<String[]> HOMEWORK = new ArrayList<String[]>();

	/**
	 * Parallel to HOMEWORK: index i describes entry i, and getView reads both lists with the same
	 * position.
	 */
	private static ArrayList<String> HOMEWORKDESC = new ArrayList<String>();

	/**
	 * Report rows for the current session and section; a non-empty report makes the tab icon carry
	 * a badge.
	 */
	private static ArrayList<HomeworkAssignment> REPORT = new ArrayList<HomeworkAssignment>();

	/**
	 * Number of INVIVO report rows, shown as a badge on the assignment row.
	 */
	private static int invivoCount = 0;

	/**
	 * A count, not a flag: three minus the completions of the last BREATHE row seen, never below
	 * zero.
	 */
	private static int breatheFlag = 0;

	/**
	 * Set when a VIDEO report row has no completions; both information rows show its badge.
	 */
	private static boolean videoFlag = false;

	private static boolean listenFlag = false;

	private static boolean imaginalFlag = false;

	private ListView lstOverview;


	private HomeworkAdapter mHomeworkAdapter;

	/**
	 * Chooses which items are listed; read in onActivityCreated, which runs before onResume.
	 */
	private int session = 0;

	private int section = 0;

	/**
	 * Total shown on the tab badge: one per INVIVO row, the breathing shortfall, and one per
	 * unfinished video, listen or imaginal row.
	 */
	private int homeworkCount = 0;

	private LinearLayout llDone;



	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);


		getActivity().findViewById(R.id.container).setBackgroundResource(
				R.drawable.background);

		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();

		// llDone is found in onCreateView, which runs before this, so it is set here.
		llDone.setBackgroundColor(Global.getThemeColor(session));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activities, null);

		// Stored before any refresh runs, since doInBackground reads strings through it.
		mContext = getActivity();

		lstOverview = (ListView) view.findViewById(R.id.list);
		lstOverview.setOnItemClickListener(this);

		registerForContextMenu(lstOverview);


		llDone = (LinearLayout)view.findViewById(R.id.llDone);
		llDone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The Done bar closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}


	/*
	 * Refresh the list view
	 */
	private void refreshData() {
		// The task only adds to these counters, so without this reset every resume would stack
		// onto the previous totals.
		invivoCount = 0;
		breatheFlag = 0;
		videoFlag = false;
		listenFlag = false;
		imaginalFlag = false;
		homeworkCount = 0;

		// Strings and the database report are read off the main thread; only onPostExecute touches
		// the views and the tab.
		new AsyncTask<Void, Integer, Boolean>()
		{
			@Override
			protected void onPostExecute(Boolean bResult) {
				// A result that arrives after the fragment left its activity is dropped.
				if (getActivity() == null)
					return;
				// A new adapter is needed each time because doInBackground replaces HOMEWORK with
				// a new list, and the adapter wraps the list it was built with.
				mHomeworkAdapter = new HomeworkAdapter(mContext);
				lstOverview.setAdapter(mHomeworkAdapter);

				// The badge depends on the report having rows, not on homeworkCount being above
				// zero.
				if (REPORT.size() > 0) {
					Drawable d = new BitmapDrawable(mContext.getResources(),
							BadgeTool.getBitmapWithBadge(mContext.getResources(), R.drawable.ab_edit, 16, homeworkCount, BadgeTool.Position.TOPLEFT, "#b80000", "#FFFFFF"));
					((SessionActivity)getActivity()).tabHomework.setIcon(d);

				} else {
					((SessionActivity)getActivity()).tabHomework.setIcon(R.drawable.ab_edit);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				// New lists are built rather than clearing the old ones that the current adapter
				// still shows.
				HOMEWORK = new ArrayList<String[]>();
				HOMEWORKDESC = new ArrayList<String>();

				// Example of the resulting order: session 1 gives codes 1, 5, 6; session 2 gives
				// 2, 3, 4, 5, 6; session 3 or later gives 4, 5, 6, 7; session 0 gives only 5 and
				// 6.
				if(session == 1){
					HOMEWORK.add(new String[]{mContext.getString(R.string.homework_petherapy_title),"1"});
					HOMEWORKDESC.add(mContext.getString(R.string.homework_petherapy_desc));
				}
				if(session == 2){
					HOMEWORK.add(new String[]{mContext.getString(R.string.homework_trauma_title),"2"});
					HOMEWORKDESC.add(mContext.getString(R.string.homework_trauma_desc));
				}
				if(session == 2){
					HOMEWORK.add(new String[]{mContext.getString(R.string.homework_hierarchy_title),"3"});
					HOMEWORKDESC.add(mContext.getString(R.string.homework_hierarchy_desc));
				}
				if(session > 1){
					HOMEWORK.add(new String[]{mContext.getString(R.string.homework_assignment_title),"4"});
					HOMEWORKDESC.add(mContext.getString(R.string.homework_assignment_desc));
				}
				HOMEWORK.add(new String[]{mContext.getString(R.string.homework_breathe_title),"5"});
				HOMEWORKDESC.add(mContext.getString(R.string.homework_breathe_desc));

				HOMEWORK.add(new String[]{mContext.getString(R.string.homework_listen_title),"6"});
				HOMEWORKDESC.add(mContext.getString(R.string.homework_listen_desc));

				if(session > 2){
					HOMEWORK.add(new String[]{mContext.getString(R.string.homework_listenimaginal_title),"7"});
					HOMEWORKDESC.add(mContext.getString(R.string.homework_listenimaginal_desc));
				}

				REPORT = Global.databaseHelper.getHomeworkReport(session, section);
				for (int i = 0; i < REPORT.size(); i++) {
					// The stored type string is parsed as an int and compared with the hashCode of
					// each Global.AssignmentType constant; a type that is not an integer throws
					// NumberFormatException inside the task.
					if (Integer.parseInt(REPORT.get(i).getAssignmentType()) == Global.AssignmentType.INVIVO.hashCode()) {
						invivoCount += 1;
						homeworkCount += 1;
					}
					else if (Integer.parseInt(REPORT.get(i).getAssignmentType()) == Global.AssignmentType.BREATHE.hashCode()){

						// Example: 1 completion gives 2, and 5 completions give -2, which is
						// raised to 0. With several BREATHE rows, each overwrites breatheFlag, but
						// homeworkCount adds each row's value.
						breatheFlag = 3 - REPORT.get(i).completions.size();
						if(breatheFlag < 0){
							breatheFlag = 0;
						}

						homeworkCount+=breatheFlag;
					}
					else if (Integer.parseInt(REPORT.get(i).getAssignmentType()) == Global.AssignmentType.VIDEO.hashCode()){

						// These items count as pending only while they have no completion at all.
						if(REPORT.get(i).completions.size() <= 0){
							videoFlag = true;
							homeworkCount+=1;
						}
					}
					else if (Integer.parseInt(REPORT.get(i).getAssignmentType()) == Global.AssignmentType.LISTENENTIRE.hashCode()){
						if(REPORT.get(i).completions.size() <= 0){
							listenFlag = true;
							homeworkCount+=1;
						}
					}
					else if (Integer.parseInt(REPORT.get(i).getAssignmentType()) == Global.AssignmentType.LISTENIMAGINAL.hashCode()){
						if(REPORT.get(i).completions.size() <= 0){
							imaginalFlag = true;
							homeworkCount+=1;
						}
					}

				}

				// onPostExecute does not use the result.
				return null;
			}
		}.execute();
	}

	@Override
	public void onResume() {
		// Refresh the data
		super.onResume();
		// Runs on every resume so that returning from a launched screen shows fresh counts.
		refreshData();
	}


	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position maps into the list that the shown adapter wraps, so the list order built in
		// doInBackground decides which screen opens.
		int action = Integer.parseInt(((String[]) parent.getItemAtPosition(position))[1]);
		// The codes match those set in doInBackground; any other value does nothing.
		switch (action) {
		case 1:
			Intent exintent = new Intent(getActivity(),
					TextVideoSelectorActivity.class);
			exintent.putExtra(TextVideoSelectorActivity.RESOURCEKEY, ContentResources.explanation_of_pe_therapy);
			startActivity(exintent);

			break;
		case 2:
			Intent crintent = new Intent(getActivity(),
					TextVideoSelectorActivity.class);
			crintent.putExtra(TextVideoSelectorActivity.RESOURCEKEY, ContentResources.common_reactions_to_trauma);
			startActivity(crintent);

			break;
		case 3:
			Intent invintent = new Intent(getActivity(), InvivoListActivity.class);
			startActivity(invintent);
			break;
		case 4:
			Intent hwintent = new Intent(getActivity(),
					InvivoHomeworkListActivity.class);
			startActivity(hwintent);

			break;
		case 5:
			Intent brintent = new Intent(getActivity(),
					TextVideoSelectorActivity.class);
			brintent.putExtra(TextVideoSelectorActivity.RESOURCEKEY, ContentResources.breathing_retrainer);
			// Breathing also passes PRACTICEKEY 1; the information items pass only a resource.
			brintent.putExtra(TextVideoSelectorActivity.PRACTICEKEY, 1);
			startActivity(brintent);

			break;
		case 6:
			Intent plaintent = new Intent(getActivity(), PlayerActivity.class);
			// Codes 6 and 7 open the same player and differ only by IMAGINALKEY 0 or 1.
			plaintent.putExtra(PlayerActivity.IMAGINALKEY,
					0);
			startActivity(plaintent);

			break;
		case 7:
			Intent imgintent = new Intent(getActivity(), PlayerActivity.class);
			imgintent.putExtra(PlayerActivity.IMAGINALKEY,
					1);
			startActivity(imgintent);
			break;

		default:
			break;
		}

	}


	/**
	 * Static nested class, so it reads the fragment's static lists, flags and context instead of
	 * instance state.
	 */
	private static final class HomeworkAdapter extends ArrayAdapter<String[]> {
		public HomeworkAdapter(Context ctx) {
			super(ctx, R.layout.include_twovertical, HOMEWORK);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			ListViewHolder viewHolder;

			// Rows are recycled; a holder keeps the looked-up child views on the row's tag so
			// later calls skip findViewById.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.include_twovertical, null);
				viewHolder = new ListViewHolder();

				viewHolder.title = (TextView) v.findViewById(R.id.title);
				viewHolder.desc = (TextView) v.findViewById(R.id.desc);
				viewHolder.icon = (ImageView) v.findViewById(R.id.next);
				viewHolder.typeicon = (ImageView) v.findViewById(R.id.type);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) v.getTag();
			}
			viewHolder.title.setText(getItem(position)[0]);
			viewHolder.desc.setText(HOMEWORKDESC.get(position));
			// Reset to the plain arrow first, so a recycled row does not keep an earlier row's
			// badge.
			viewHolder.icon
			.setImageResource(R.drawable.ab_next);

			// The row kind is chosen by matching its title against string resources, not by its
			// action code; the two listen rows match by prefix.
			if (getItem(position)[0].equals(mContext.getString(R.string.homework_assignment_title))) {
				viewHolder.typeicon
				.setImageResource(R.drawable.ab_assignhomework);

				// The assignment badge shows the number of INVIVO rows.
				if(invivoCount > 0){
					viewHolder.icon
					.setImageBitmap(BadgeTool.getBitmapWithBadge(getContext().getResources(),
							R.drawable.ab_next, 16, invivoCount, BadgeTool.Position.TOPRIGHT, "#b80000", "#FFFFFF"));
				}
			}
			else if (getItem(position)[0].equals(mContext.getString(R.string.homework_breathe_title))) {
				viewHolder.typeicon
				.setImageResource(R.drawable.breathe);

				if(breatheFlag > 0){
					viewHolder.icon
					.setImageBitmap(BadgeTool.getBitmapWithBadge(getContext().getResources(),
							R.drawable.ab_next, 16, breatheFlag, BadgeTool.Position.TOPRIGHT, "#b80000", "#FFFFFF"));
				}

			}
			else if (getItem(position)[0].equals(mContext.getString(R.string.homework_petherapy_title))) {
				viewHolder.typeicon
				.setImageResource(R.drawable.ab_about);

				// Both information rows read the one videoFlag, so they show or hide their badges
				// together.
				if(videoFlag == true){
					viewHolder.icon
					.setImageBitmap(BadgeTool.getBitmapWithBadge(getContext().getResources(),
							R.drawable.ab_next, 16, 1, BadgeTool.Position.TOPRIGHT, "#b80000", "#FFFFFF"));
				}

			}
			else if (getItem(position)[0].equals(mContext.getString(R.string.homework_trauma_title))) {
				viewHolder.typeicon
				.setImageResource(R.drawable.ab_about);

				if(videoFlag == true){
					viewHolder.icon
					.setImageBitmap(BadgeTool.getBitmapWithBadge(getContext().getResources(),
							R.drawable.ab_next, 16, 1, BadgeTool.Position.TOPRIGHT, "#b80000", "#FFFFFF"));
				}

			}
			else if (getItem(position)[0].startsWith(mContext.getString(R.string.homework_listen_title))) {
				viewHolder.typeicon
				.setImageResource(R.drawable.ab_player);

				// A single badge of 1 marks the unfinished listening item.
				if(listenFlag == true){
					viewHolder.icon
					.setImageBitmap(BadgeTool.getBitmapWithBadge(getContext().getResources(),
							R.drawable.ab_next, 16, 1, BadgeTool.Position.TOPRIGHT, "#b80000", "#FFFFFF"));
				}

			}
			else if (getItem(position)[0].startsWith(mContext.getString(R.string.homework_listenimaginal_title))) {
				viewHolder.typeicon
				.setImageResource(R.drawable.ab_player);

				// The imaginal row shows its badge only if its report row has no completions.
				if(imaginalFlag == true){
					viewHolder.icon
					.setImageBitmap(BadgeTool.getBitmapWithBadge(getContext().getResources(),
							R.drawable.ab_next, 16, 1, BadgeTool.Position.TOPRIGHT, "#b80000", "#FFFFFF"));
				}

			}


			return v;
		}

		/**
		 * Holds a row's child views so that recycled rows can be filled without looking them up
		 * again.
		 */
		static class ListViewHolder {
			TextView title;
			TextView desc;
			ImageView typeicon;
			ImageView icon;
		}
	}
}
