/*
 * Reads all in vivo items on a background thread and then sets an adapter that puts each item's
 * title, first rating and re-rating in one row. Items never re-rated have an empty string as their
 * re-rating, so that column is blank for them. Done only closes the screen.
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

import java.util.ArrayList;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Final session: each in vivo item with its first and its re-rated SUDS side by side.
 */
public class CompareSudsActivity extends PECoachActivity {
	/**
	 * Static and replaced by each load. The adapter takes whichever list it refers to when the
	 * adapter is constructed.
	 */
	private static ArrayList<String[]> INVIVOS = new ArrayList<String[]>();

	private ListView lstOverview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comparesuds);
		setTitle(R.string.activity_comparesuds);

		lstOverview = (ListView) findViewById(R.id.list);

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setBackgroundColor(Global.getThemeColor(PreferenceHelper.getLastSessionId()));
		llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Items come in _id order, so rows appear in the order the items were added.
				INVIVOS = Global.databaseHelper.getInvivoList();
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The adapter is created only after the load has stored the new list, because it
				// binds to the list present at construction.
				lstOverview.setAdapter(new CompareAdapter(CompareSudsActivity.this));
			}
		}.execute();
	}

	/**
	 * Rows are {id, title, rating, rerating}.
	 */
	private static final class CompareAdapter extends ArrayAdapter<String[]> {
		public CompareAdapter(Context ctx) {
			super(ctx, R.layout.include_comparerow, INVIVOS);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Row views handed back by the ListView are reused, and a new one is inflated only
			// when none is given.
			if (v == null)
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_comparerow, null);

			((TextView) v.findViewById(R.id.title)).setText(getItem(position)[1]);
			((TextView) v.findViewById(R.id.rating)).setText(getItem(position)[2]);
			((TextView) v.findViewById(R.id.rerating)).setText(getItem(position)[3]);
			// Indices follow getInvivoList's column order: 1 title, 2 first rating, 3 re-rating.
			return v;
		}
	}
}
