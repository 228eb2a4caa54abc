/*
 * Shows the invivo homework assigned to the current session and section, and can switch to the
 * full invivo list so a new one can be assigned. Both lists are loaded on background tasks into
 * static fields, and each load then builds a fresh adapter over the new list, so the adapter type
 * in the ListView tells which mode is active. Tapping a row resolves an assignment ID, inserting a
 * new assignment first when the full list is showing, and opens InvivoHomeworkActivity with that
 * ID. onResume always returns to the assigned list.
 */
package org.zaldezo.pe;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.HomeworkAssignment;
import org.zaldezo.pe.classes.PreferenceHelper;

public class InvivoHomeworkListActivity extends PECoachActivity implements AdapterView.OnItemClickListener {

	/**
	 * Assigned items; each refresh replaces the whole list, and InvivoHomeworkListAdapter reads it
	 * when built.
	 */
	private static List<HomeworkAssignment> HOMEWORK = new ArrayList<HomeworkAssignment>();
	/**
	 * Every invivo as string rows: index 0 is the ID, index 1 the title shown in the row.
	 */
	private static ArrayList<String[]> INVIVOS = new ArrayList<String[]>();

	private InvivoHomeworkListAdapter    mInvivoHomeworkAdapter; 
	private InvivoListAdapter  mInvivoListAdapter; 
	private ListView                     lstOverview;

	private int session = 0;
	private int section = 0;
	
	private LinearLayout   showAll;
	private TextView showalltitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();

		setContentView(R.layout.activity_invivohomeworklist);
		((TextView)findViewById(R.id.resourceTitle)).setText(getString(R.string.invivo_homework));
		((TextView)findViewById(R.id.desc)).setText(getString(R.string.select_homework));
		
		showalltitle = (TextView)findViewById(R.id.showalltitle);
		showAll = (LinearLayout)findViewById(R.id.showAll);
		// The toggle starts visible; after each load its label names the other mode.
		showAll.setVisibility(View.VISIBLE);
		showAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showAll();
			}
		});

		lstOverview = (ListView)findViewById(R.id.list);
		lstOverview.setOnItemClickListener(this);

		LinearLayout llAdd = (LinearLayout)findViewById(R.id.llAdd);
		llAdd.setBackgroundColor(Global.getThemeColor(session));
		llAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On this screen the button only closes it.
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	private void refreshData() {
		// Async Task
		AsyncTask<Void, Integer, Boolean>task = new AsyncTask<Void, Integer, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				// The static field is reassigned, not filled in, so an adapter built earlier still
				// points at the old list; onPostExecute therefore builds a new one.
				HOMEWORK = Global.databaseHelper.getInvivoHomeworkAssignments(session, section);
				// The result is unused; onPostExecute only needs the list to be ready.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mInvivoHomeworkAdapter = new InvivoHomeworkListAdapter(InvivoHomeworkListActivity.this);
				lstOverview.setAdapter(mInvivoHomeworkAdapter);
				// While the assigned list shows, the toggle offers the full list.
				showalltitle.setText(getString(R.string.invivo_showall));
			}
		};
		task.execute();
	}

	private void showAll(){
		// The adapter type tells which list is on screen, so the same button goes back to the
		// assignments or switches to all invivos.
		if(lstOverview.getAdapter() instanceof InvivoListAdapter){
			refreshData();
		} else {
			// Async Task
			AsyncTask<Void, Integer, Boolean>task = new AsyncTask<Void, Integer, Boolean>(){
				@Override
				protected Boolean doInBackground(Void... params) {
					INVIVOS = Global.databaseHelper.getInvivoList();
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					mInvivoListAdapter = new InvivoListAdapter(InvivoHomeworkListActivity.this);
					lstOverview.setAdapter(mInvivoListAdapter);
					// While the full list shows, the toggle offers the assigned list.
					showalltitle.setText(getString(R.string.invivo_showassigned));
				}
			};
			task.execute();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		String invivokey = "";
		//if showing all, add to assignments
		if(parent.getAdapter() instanceof InvivoHomeworkListAdapter){
			// Assigned rows already carry their assignment ID.
			invivokey = ""+((HomeworkAssignment)parent.getItemAtPosition(position)).getAssignmentID();
		} else {
			// In the full list a tap assigns that invivo, by its ID in column 0, to the current
			// session and section, and the new row ID becomes the homework key; this insert runs
			// on the calling thread.
			Long aid = Global.databaseHelper.insertAssignment(session, section, Integer.parseInt(INVIVOS.get(position)[0]));
			invivokey = ""+aid;
		}

		Intent intent = new Intent(this, InvivoHomeworkActivity.class);
		intent.putExtra(InvivoHomeworkActivity.HOMEWORKKEY, invivokey);
		// On return, onResume reloads and shows the assigned list, which then includes any new
		// assignment.
		startActivity(intent);


	}

	private static final class InvivoHomeworkListAdapter extends ArrayAdapter<HomeworkAssignment> {
		public InvivoHomeworkListAdapter(Context ctx) {
			// Wraps the list object HOMEWORK holds at construction time.
			super(ctx, R.layout.include_invivorow, HOMEWORK);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled rows are reused; new ones are inflated without a parent.
			if (v == null)
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_invivorow, null);

			((TextView) v.findViewById(R.id.title)).setText(getItem(position).getTitleText());

			return v;
		}
	}

	private static final class InvivoListAdapter extends ArrayAdapter<String[]> {
		public InvivoListAdapter(Context ctx) {
			// Wraps the list INVIVOS holds at construction time; only column 1 is shown.
			super(ctx, R.layout.include_invivorow, INVIVOS);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null)
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_invivorow, null);

			((TextView) v.findViewById(R.id.title)).setText(getItem(position)[1]);

			return v;
		}
	}
}
