/*
 * Lists the invivos stored for the current session and lets the user open one for editing, add a
 * new one, or delete one through a long-press menu. The session is the last one saved in
 * preferences. Each resume and each delete reloads the rows on a background task that replaces the
 * static INVIVOS list and builds a new adapter over it. Each row is a string array whose column 0
 * is the ID passed to InvivoAddEditActivity, column 1 the title and column 2 the rating.
 */
package org.zaldezo.pe;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

public class InvivosAddedActivity extends PECoachActivity implements OnItemClickListener {
	/**
	 * Holds only the current session's rows; each refresh replaces the whole list, so the adapter
	 * is rebuilt afterwards.
	 */
	private static ArrayList<String[]> INVIVOS = new ArrayList<String[]>();

	private InvivoListAdapter  mInvivoListAdapter; 
	private ListView               lstOverview;

	//Session and section
	public int session = 0;
	public int section = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get Extras
		Bundle extras = savedInstanceState;
		// A restored state takes precedence over the starting intent's extras.
		if (extras == null) {
			extras = getIntent().getExtras();
		}

		ActionBar bar = getActionBar();
		bar.setTitle("PE Coach");
		
		setContentView(R.layout.activity_invivolist);

		// Set before the first refresh in onResume, which filters by this session.
		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();

		lstOverview = (ListView) findViewById(R.id.list);
		lstOverview.setOnItemClickListener(this);
		// Registering makes a long press call onCreateContextMenu.
		registerForContextMenu(lstOverview);

		LinearLayout llAdd = (LinearLayout)findViewById(R.id.llAdd);
		// Bundle.getInt gives 0 for a missing key, so only an explicit 1 from the tools screen
		// selects the fixed colour; otherwise the session theme colour is used.
		if(extras != null && extras.getInt(ToolsFragment.TOOLSKEY) == 1){
			llAdd.setBackgroundColor(Color.parseColor("#0099cc"));
		} else {
			llAdd.setBackgroundColor(Global.getThemeColor(session));
		}

		llAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InvivosAddedActivity.this, InvivoAddEditActivity.class);
				// An empty key asks InvivoAddEditActivity for a new invivo.
				intent.putExtra(InvivoAddEditActivity.INVIVOKEY, "");
				startActivity(intent);
			}
		});

	}

	@Override
	public void onContentChanged() {
		// Runs when setContentView installs the layout, so with no rows for the session the list
		// shows R.id.empty.
		super.onContentChanged();

		View empty = findViewById(R.id.empty);
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(empty);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(getString(R.string.invivo));
			String[] menuItems = {getString(R.string.delete_invivo)};
			for (int i = 0; i<menuItems.length; i++) {
				// The single item gets ID 0 and the row position as its order.
				menu.add(Menu.NONE, i, info.position, menuItems[i]);
			}
		}    
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu holds only the delete item, so any selection deletes the long-pressed row by
		// its ID in column 0, on the calling thread, and then reloads the list.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

		//if deleting...
		Global.databaseHelper.deleteInvivo(mInvivoListAdapter.getItem(info.position)[0]);
		Toast.makeText(this, getString(R.string.deleted_invivo), Toast.LENGTH_SHORT).show();
		refreshData();

		return true;
	}

	private void refreshData() {
		// Refresh invivo list for the current session
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Unlike the full list, only rows for the current session are fetched.
				INVIVOS = Global.databaseHelper.getInvivoListBySession(session);
				// The result is unused; onPostExecute only needs INVIVOS to be replaced.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mInvivoListAdapter = new InvivoListAdapter(InvivosAddedActivity.this);
				// The new adapter also replaces mInvivoListAdapter, which the delete handler
				// reads.
				lstOverview.setAdapter(mInvivoListAdapter);
			}
		};
		task.execute();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Column 0 holds the ID passed on as the edit key.
		String invivokey = ((String[]) parent.getItemAtPosition(position))[0];

		Intent intent = new Intent(this, InvivoAddEditActivity.class);
		intent.putExtra(InvivoAddEditActivity.INVIVOKEY, invivokey);
		startActivity(intent);
	}

	private static final class InvivoListAdapter extends ArrayAdapter<String[]> {
		public InvivoListAdapter(Context ctx) {
			// Wraps the list object INVIVOS holds at construction time.
			super(ctx, R.layout.include_invivorow, INVIVOS);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; new ones are inflated without a parent.
			View v = convertView;

			if (v == null)
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_invivorow, null);

			((TextView) v.findViewById(R.id.title)).setText(getItem(position)[1]);
			((TextView) v.findViewById(R.id.rating)).setText(getItem(position)[2]);
			return v;
		}
	}
}
