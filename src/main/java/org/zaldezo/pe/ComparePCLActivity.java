/*
 * Loads every stored PCL assessment on a background thread, then builds the list adapter in
 * onPostExecute. The background task replaces the static list, and the adapter is built over
 * whatever list that field holds when it is constructed. The adapter must therefore be created
 * after the load, which is why it is set only in onPostExecute. Done just closes the screen.
 */
package org.zaldezo.pe;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Final session: every stored PCL assessment with its date and total, oldest first.
 */
public class ComparePCLActivity extends PECoachActivity {
	/**
	 * Static, so it is shared by every instance of this screen. Each load assigns a new list
	 * rather than changing this one.
	 */
	private static ArrayList<String[]> ASSESSMENTS = new ArrayList<String[]>();

	private ListView lstOverview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comparepcl);
		setTitle(R.string.activity_comparepcl);

		lstOverview = (ListView) findViewById(R.id.list);

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setBackgroundColor(Global.getThemeColor(PreferenceHelper.getLastSessionId()));
		llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved here; the screen only displays data.
				finish();
			}
		});

		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				ASSESSMENTS = Global.databaseHelper.getPCLAssessmentList();
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Built here because the constructor captures the list ASSESSMENTS refers to at
				// this moment; built earlier, it would show the stale or empty list.
				lstOverview.setAdapter(new PCLAdapter(ComparePCLActivity.this));
			}
		}.execute();
	}

	/**
	 * Rows are {id, date in ms, total}: the date goes in the title, the total in the rating.
	 */
	private static final class PCLAdapter extends ArrayAdapter<String[]> {
		public PCLAdapter(Context ctx) {
			super(ctx, R.layout.include_invivorow, ASSESSMENTS);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled row views are reused. The stored date string is parsed as milliseconds and
			// formatted in the device's default time zone.
			if (v == null)
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_invivorow, null);

			((TextView) v.findViewById(R.id.title)).setText(new SimpleDateFormat("MM/dd/yyyy")
					.format(new Date(Long.parseLong(getItem(position)[1]))));
			((TextView) v.findViewById(R.id.rating)).setText(getItem(position)[2]);
			// The total column is shown as stored, with no formatting.
			return v;
		}
	}
}
