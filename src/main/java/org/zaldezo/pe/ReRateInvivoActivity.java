/*
 * Loads all in vivo items on a background thread and then adds one row per item, in list order.
 * Child i of llRows therefore belongs to INVIVOS.get(i), and Done relies on that to pair each
 * field with its item id. Only non-blank fields are written, through updateInvivoPost.
 */
package org.zaldezo.pe;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Final session: each in vivo item with its first SUDS rating and a field for today's. Save stores
 * the ratings given; a blank field keeps no new rating.
 */
public class ReRateInvivoActivity extends PECoachActivity {
	/**
	 * Static and replaced by each load. Done reads ids from whatever list it holds.
	 */
	private static ArrayList<String[]> INVIVOS = new ArrayList<String[]>();

	private LinearLayout llRows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rerateinvivo);
		setTitle(R.string.activity_rerate);

		llRows = (LinearLayout) findViewById(R.id.rerateRows);

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setBackgroundColor(Global.getThemeColor(PreferenceHelper.getLastSessionId()));
		llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pairing is by position. If Done is tapped before the load has added rows, there
				// are no children and nothing is written.
				for (int i = 0; i < llRows.getChildCount(); i++) {
					String rating = ((EditText) llRows.getChildAt(i).findViewById(R.id.rerating)).getText().toString().trim();
					// Skipping blanks leaves a stored re-rating as it was, so this screen cannot
					// clear one.
					if (!rating.equals("")) {
						Global.databaseHelper.updateInvivoPost(INVIVOS.get(i)[0], rating);
					}
				}
				finish();
			}
		});

		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				INVIVOS = Global.databaseHelper.getInvivoList();
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				for (String[] invivo : INVIVOS) {
					// Inflating with llRows as parent, but false for attach, gives the row its
					// layout params; addView attaches it afterwards.
					View row = LayoutInflater.from(ReRateInvivoActivity.this).inflate(R.layout.include_reraterow, llRows, false);
					((TextView) row.findViewById(R.id.title)).setText(invivo[1]);
					((TextView) row.findViewById(R.id.rating)).setText(invivo[2]);
					((EditText) row.findViewById(R.id.rerating)).setText(invivo[3]);
					// The field is pre-filled with any earlier re-rating ("" if none), so saving
					// untouched writes the same value back.
					llRows.addView(row);
				}
			}
		}.execute();
	}
}
