/*
 * Lists the in-vivo exercises with checkboxes so the user can choose which are assigned to the
 * saved session and section. On each onResume a background task loads the exercises into INVIVOS
 * and marks already-assigned ones in CheckedItems, then the UI thread sets a new adapter over
 * them. Each checkbox listener writes its state back into CheckedItems. Done clears the session's
 * assignments and reinserts every checked exercise by the id in element 0.
 */
package org.zaldezo.pe;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

public class SelectInvivoActivity extends PECoachActivity {
	private ListView lstOverview;
	private InvivoListAdapter mInvivoListAdapter;
	/**
	 * Each entry is read as id in [0], label in [1] and the text for the suds view in [2].
	 */
	private static ArrayList<String[]> INVIVOS = new ArrayList<String[]>();
	/**
	 * Parallel to INVIVOS by index; null means never marked, which both the Done loop and getView
	 * treat as unchecked.
	 */
	private static Boolean[] CheckedItems;
	private int session = 0;
	private int section = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_selectinvivo);
		
		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();
		lstOverview = (ListView) findViewById(R.id.list);

		registerForContextMenu(lstOverview);

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setBackgroundColor(Global.getThemeColor(session));
		llDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// loop through all checked, submit db updates
				Global.databaseHelper.clearSessionAssignments(
						session, section);

				for (int i = 0; i < INVIVOS.size(); i++) {
					// Unboxing a null Boolean would throw, so unmarked entries are skipped before
					// the value is read.
					if (CheckedItems[i] != null) {
						if (CheckedItems[i]) {
							Global.databaseHelper.insertAssignment(
									session, section,
									Integer.parseInt(INVIVOS.get(i)[0]));
						}
					}
				}
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	// Allows the background thread to update the ui
	private void refreshData() {
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected void onPostExecute(final Boolean result) {
				mInvivoListAdapter = new InvivoListAdapter(
						SelectInvivoActivity.this);
				lstOverview.setAdapter(mInvivoListAdapter);
			}

			@Override
			protected Boolean doInBackground(final Void... params) {
				INVIVOS = Global.databaseHelper
						.getInvivoList();
				// A fresh array starts all null; only exercises already assigned to this session
				// and section become true.
				CheckedItems = new Boolean[INVIVOS.size()];

				for (int i = 0; i < INVIVOS.size(); i++) {
					if (Global.databaseHelper.isAssignedInvivo(
							session, section,
							Integer.parseInt(INVIVOS.get(i)[0])))
						CheckedItems[i] = true;
				}

				return null;
			}

		}.execute();
	}

	private final static class InvivoListAdapter extends
			ArrayAdapter<String[]> implements
			CompoundButton.OnCheckedChangeListener {

		public InvivoListAdapter(final Context ctx) {
			// Reads the static INVIVOS at construction, which is why the adapter is created after
			// the background load.
			super(ctx, R.layout.include_checkedrow, INVIVOS);
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(
						R.layout.include_checkedrow, null);
			}

			CheckBox cbview = (CheckBox) v.findViewById(R.id.title);
			cbview.setText(getItem(position)[1]);
			// The position tag lets the single shared listener find which CheckedItems slot a box
			// belongs to.
			cbview.setTag(position);
			// Attached before setChecked below, so restoring the state also passes through
			// onCheckedChanged.
			cbview.setOnCheckedChangeListener(this);

			// A null entry shows unchecked, so a recycled checkbox drops its earlier state;
			// setChecked fires the listener, which writes that state into CheckedItems.
			if (CheckedItems[position] != null)
				cbview.setChecked(CheckedItems[position]);
			else
				cbview.setChecked(false);

			((TextView) v.findViewById(R.id.suds))
					.setText(getItem(position)[2]);

			return v;
		}

		// Handles Checkbox events
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox chk = (CheckBox) buttonView;
			// Turns the tag back into the row index, e.g. tag 3 updates CheckedItems[3].
			CheckedItems[Integer.parseInt(chk.getTag().toString())] = chk
					.isChecked();
		}

	}

}
