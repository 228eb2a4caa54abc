/*
 * Scans, on every resume, the recording files that each session row in the database could have,
 * keeping those that exist on disk. The scan runs on a background thread, stores the list in a
 * static field, and then sets an adapter over it. Tapping a row asks for confirmation, deletes
 * that file and rescans, so the list always comes from the disk.
 */
package org.zaldezo.pe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.Session;

/**
 * Lists the sessions' recording files and deletes the one the user confirms.
 */
public class RecordingManagerActivity extends PECoachActivity implements OnItemClickListener {
	/**
	 * Static and replaced as a whole by each scan. Each adapter keeps the list present when it was
	 * built.
	 */
	private static ArrayList<File> RECORDINGS = new ArrayList<File>();

	private ListView lstOverview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recordingmanager);

		lstOverview = (ListView) findViewById(R.id.list);
		lstOverview.setOnItemClickListener(this);

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		// A fixed colour rather than a session's theme colour, since this screen is not tied to
		// one session.
		llDone.setBackgroundColor(Color.parseColor("#0099cc"));
		llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onContentChanged() {
		// Called once setContentView has installed the layout, so the empty view is hooked up
		// before any data arrives. The ListView shows it while no adapter is set or the adapter
		// holds no files.
		super.onContentChanged();

		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rescanning on resume picks up files recorded or removed while the screen was away.
		refreshData();
	}

	private void refreshData() {
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				ArrayList<File> files = new ArrayList<File>();
				// Each session row is checked. A session split into sections checks both its A and
				// its B names.
				for (Session s : Global.databaseHelper.getSessionList()) {
					// The whole recording is checked before the imaginal one, so that order holds
					// within each session.
					for (boolean imaginal : new boolean[] { false, true }) {
						File file = RecordingActivity.getRecordingFile(RecordingManagerActivity.this, s.SessionNumber, s.SectionNumber, imaginal);
						if (file.exists())
							files.add(file);
					}
				}
				// The field is assigned only after the list is complete, so the adapter never sees
				// a half-built one.
				RECORDINGS = files;
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				lstOverview.setAdapter(new RecordingListAdapter(RecordingManagerActivity.this));
			}
		}.execute();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds File items, so the clicked item is the file itself.
		final File file = (File) parent.getItemAtPosition(position);
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.attention))
		.setMessage(getString(R.string.recordings_delete, file.getName()))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The rescan that follows rebuilds the rows from disk, so a row disappears only if
				// the file is actually gone.
				file.delete();
				refreshData();
			}
		})
		.setNegativeButton(getString(R.string.no), null).create().show();
	}

	/**
	 * Rows show the file's name and size.
	 */
	private static final class RecordingListAdapter extends ArrayAdapter<File> {
		public RecordingListAdapter(Context ctx) {
			super(ctx, R.layout.include_invivorow, RECORDINGS);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled rows are reused. The size is the length integer-divided by 1024, so 1500
			// bytes shows "1 KB" and anything under 1024 bytes shows "0 KB".
			if (v == null)
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_invivorow, null);

			((TextView) v.findViewById(R.id.title)).setText(getItem(position).getName());
			((TextView) v.findViewById(R.id.rating)).setText((getItem(position).length() / 1024) + " KB");
			return v;
		}
	}
}
