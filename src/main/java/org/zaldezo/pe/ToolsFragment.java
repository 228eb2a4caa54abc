/*
 * Shows a list of tools and opens the screen that matches the tapped row. Each resume runs
 * refreshData, whose background task rebuilds the static TOOLS list of label and action-id pairs
 * and then hands it to a new ToolsAdapter on the UI thread. That adapter picks each row's icon by
 * comparing the row's label against string resources, read through the static mContext.
 * onItemClick parses the tapped row's action id and starts the matching screen, adding TOOLSKEY =
 * 1 when the host is MainActivity. A Done bar, colored from the last session id, finishes the host
 * activity and is hidden inside MainActivity.
 */
package org.zaldezo.pe;

import android.content.Context;
import android.content.Intent;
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

import org.zaldezo.pe.classes.ContentResources;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * The Tools Fragment (tools activity)
 */
public class ToolsFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView lstOverview;
	private ToolsAdapter mToolsAdapter;
	/**
	 * Static so the static nested ToolsAdapter and the background task can read strings; it is set
	 * in onCreateView before any refresh runs.
	 */
	private static Context mContext;

	/**
	 * Shared by the background task, which replaces it, and the adapter, which wraps whichever
	 * list object exists when the adapter is built.
	 */
	private static ArrayList<String[]> TOOLS = new ArrayList<String[]>();

	/**
	 * Last session id from PreferenceHelper; it only chooses the Done bar color.
	 */
	private int session = 0;
	private int section = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setup background
		getActivity().findViewById(R.id.container).setBackgroundResource(R.drawable.background);
		
		// onCreateView has already run by this point in the fragment lifecycle, so llDone is set
		// before it is colored below.
		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();
		
		// getThemeColor cycles sessions through four colors, so session 5 gets the same green as
		// session 1, and session 0 gives color value 0.
		llDone.setBackgroundColor(Global.getThemeColor(session));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activities, null);

		// Stored statically here because the adapter and refreshData use it after this method
		// returns.
		mContext = getActivity();

		lstOverview = (ListView) view.findViewById(R.id.list);
		lstOverview.setOnItemClickListener(this);
		registerForContextMenu(lstOverview);
		
		llDone = (LinearLayout)view.findViewById(R.id.llDone);
		
		// Inside MainActivity the bar is hidden, so the click handler below only ever finishes
		// some other host activity.
		if(getActivity() instanceof MainActivity){
			llDone.setVisibility(View.GONE);
		}
		
		llDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
	
	private LinearLayout llDone;

	/**
	 * refreshes listview data
	 */
	private void refreshData() {

		// Labels are built off the UI thread, but the adapter is only created and attached in
		// onPostExecute, which runs on the UI thread.
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {
				// A fresh adapter is needed on every refresh because the constructor binds the
				// TOOLS list object that exists at that moment.
				mToolsAdapter = new ToolsAdapter(mContext);
				lstOverview.setAdapter(mToolsAdapter);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// A new list is assigned rather than the old one cleared, so the adapter still on
				// screen keeps its own list untouched while this runs in the background.
				TOOLS = new ArrayList<String[]>();

				// 0 == display text
				// 1 == id of action performed in switch

				// add To Tools Menu
				TOOLS.add(new String[] { mContext.getString(R.string.invivo_title), "1" });
				TOOLS.add(new String[] { mContext.getString(R.string.pcl_title), "2" });
				TOOLS.add(new String[] { mContext.getString(R.string.suds_title), "3" });
				TOOLS.add(new String[] { mContext.getString(R.string.homework_petherapy_title), "4" });
				TOOLS.add(new String[] { mContext.getString(R.string.homework_trauma_title), "5" });
				TOOLS.add(new String[] { mContext.getString(R.string.homework_breathe_title), "6" });
				TOOLS.add(new String[] { mContext.getString(R.string.clinicians_guide), "7" });
				TOOLS.add(new String[] { mContext.getString(R.string.therapist_contact), "8" });
				TOOLS.add(new String[] { mContext.getString(R.string.about_title), "9" });

				// The result is ignored by onPostExecute, so null is enough.
				return null;
			}

		}.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds both the list and the adapter on every resume, including the first.
		refreshData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The row item is the String[] stored in TOOLS; index 1 holds the action id, so for
		// example "6" selects the breathing retrainer case.
		int action = Integer.parseInt(((String[]) parent.getItemAtPosition(position))[1]);

		switch (action) {
		case 1: // INVIVO
		{
			Intent invintent = new Intent(getActivity(), InvivoListActivity.class);
			// TOOLSKEY = 1 tells the opened screen it came from this list inside MainActivity;
			// WebviewActivity, for one, then paints its Done bar a fixed blue instead of the
			// session color.
			if(getActivity() instanceof MainActivity){
				invintent.putExtra(TOOLSKEY, 1);
			}
			startActivity(invintent);
			
		}
			break;
		case 2: // PCL
		{
			Intent pclintent = new Intent(getActivity(), PCLAssessmentActivity.class);
			if(getActivity() instanceof MainActivity){
				pclintent.putExtra(TOOLSKEY, 1);
			}
			startActivity(pclintent);
		}
			break;
		case 3: // SUDS
		{
			Intent sudsintent = new Intent(getActivity(), SUDSAnchorsActivity.class);
			if(getActivity() instanceof MainActivity){
				sudsintent.putExtra(TOOLSKEY, 1);
			}
			startActivity(sudsintent);
		}
			break;
		case 4: // EXPLANATION OF PE
		{
			Intent exintent = new Intent(getActivity(), TextVideoSelectorActivity.class);
			// The TextVideo object from ContentResources is passed as the extra, so the same
			// target activity serves cases 4 to 6 with different content.
			exintent.putExtra(TextVideoSelectorActivity.RESOURCEKEY, ContentResources.explanation_of_pe_therapy);
			if(getActivity() instanceof MainActivity){
					exintent.putExtra(TOOLSKEY, 1);
				}
				startActivity(exintent);
		}
			break;
		case 5: // HOMEWORK TRAUMA REACTIONS
		{
			Intent crintent = new Intent(getActivity(), TextVideoSelectorActivity.class);
			crintent.putExtra(TextVideoSelectorActivity.RESOURCEKEY, ContentResources.common_reactions_to_trauma);
			if(getActivity() instanceof MainActivity){
					crintent.putExtra(TOOLSKEY, 1);
				}
				startActivity(crintent);
		}
			break;
		case 6: // BREATHE RETRAINER
		{

			Intent brintent = new Intent(getActivity(), TextVideoSelectorActivity.class);
			brintent.putExtra(TextVideoSelectorActivity.RESOURCEKEY, ContentResources.breathing_retrainer);
			// Only the breathing retrainer entry adds PRACTICEKEY.
			brintent.putExtra(TextVideoSelectorActivity.PRACTICEKEY, 1);
			if(getActivity() instanceof MainActivity){
					brintent.putExtra(TOOLSKEY, 1);
				}
				startActivity(brintent);
		}
			break;
		case 7: // THERAPIST GUIDE
		{
			// The guide opens in an external PDF viewer through Global.openGuide, so this case
			// adds no TOOLSKEY.
			Global.openGuide(mContext);
		}
			break;
		case 8: // CONTACTS
		{
			Intent cintent = new Intent(getActivity(), ContactsActivity.class);
			if(getActivity() instanceof MainActivity){
					cintent.putExtra(TOOLSKEY, 1);
				}
				startActivity(cintent);

		}
			break;
		case 9: // ABOUT
		{
			Intent abintent = new Intent(getActivity(), WebviewActivity.class);
			// TEXTKEY carries a string resource id, not text; WebviewActivity loads it and renders
			// it as HTML.
			abintent.putExtra(WebviewActivity.TITLEKEY, "About");
			abintent.putExtra(WebviewActivity.TEXTKEY, R.string.about_content);
			if(getActivity() instanceof MainActivity){
				abintent.putExtra(TOOLSKEY, 1);
				}
			startActivity(abintent);
		}
			break;
		}
	}
	
/**
 * Extra name shared by every screen this list opens; the value is put only when the host is
 * MainActivity.
 */
public static String TOOLSKEY = "tools_key";
	/**
	 * ListView Adapter for displaying the tool entries with their icons
	 * 
	 */
	private static final class ToolsAdapter extends ArrayAdapter<String[]> {

		/**
		 * Caches a row's views in its tag, so a recycled row skips the findViewById lookups.
		 */
		static class ListViewHolder {
			TextView title;
			ImageView icon;
		}

		public ToolsAdapter(Context ctx) {
			// Binds the list object TOOLS refers to right now; a later reassignment of TOOLS does
			// not reach this adapter.
			super(ctx, R.layout.include_toolsrow, TOOLS);

		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ListViewHolder viewHolder;
			// A null view means a new row must be inflated; otherwise the recycled row's holder is
			// read back from its tag.
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.include_toolsrow, null);

				// setup viewholder
				viewHolder = new ListViewHolder();
				viewHolder.title = (TextView) v.findViewById(R.id.title);
				viewHolder.icon = (ImageView) v.findViewById(R.id.icon);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) v.getTag();
			}

			viewHolder.title.setText(getItem(position)[0]);

			// Icons are chosen by matching the label text. All nine labels added in refreshData
			// have a branch, so a recycled row's old icon is always replaced; a new label without
			// a branch would keep the recycled row's icon.
			if (getItem(position)[0].equals(mContext.getString(R.string.invivo_title))) {
				viewHolder.icon.setImageResource(R.drawable.ab_invivo);
			}
			if (getItem(position)[0].equals(mContext.getString(R.string.pcl_title))) {
				viewHolder.icon.setImageResource(R.drawable.ab_assessment);
			}
			if (getItem(position)[0].equals(mContext.getString(R.string.suds_title))) {
				viewHolder.icon.setImageResource(R.drawable.ab_anchors);
			}
			if (getItem(position)[0].equals(mContext.getString(R.string.clinicians_guide))) {
				viewHolder.icon.setImageResource(R.drawable.ab_book);
			}
			if (getItem(position)[0].equals(mContext.getString(R.string.therapist_contact))) {
				viewHolder.icon.setImageResource(R.drawable.ab_contacts);
			}
			if (getItem(position)[0].equals(mContext.getString(R.string.homework_petherapy_title))) {
				viewHolder.icon.setImageResource(R.drawable.ab_about);
			}
			if (getItem(position)[0].equals(mContext.getString(R.string.homework_trauma_title))) {
				viewHolder.icon.setImageResource(R.drawable.ab_about);
			}
			if (getItem(position)[0].equals(mContext.getString(R.string.about_title))) {
				viewHolder.icon.setImageResource(R.drawable.ab_about);
			}
			if (getItem(position)[0].equals(mContext.getString(R.string.homework_breathe_title))) {
				viewHolder.icon.setImageResource(R.drawable.breathe);
			}

			return v;
		}
	}

}
