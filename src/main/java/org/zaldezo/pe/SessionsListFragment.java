/*
 * Shows the session list from the database, lets the user add a session and opens SessionActivity
 * for a tapped row. refreshData loads the list on a worker thread into the static SESSIONS list,
 * trims rows past the final session, then builds a fresh adapter over it on the UI thread and
 * scrolls to the last row; it runs on each onResume and after a new session is created. A row
 * click stores its session and section numbers in preferences, which SessionActivity reads on
 * start.
 */
package org.zaldezo.pe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;
import org.zaldezo.pe.classes.Session;

/**
 *Lists the sessions which are available to the user.
 */
public class SessionsListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Static list that the static adapter takes as its backing data; replaced by a new list
     * reference on every refresh.
     */
    private static ArrayList<Session> SESSIONS = new ArrayList<Session>();

    private ListView lstOverview;
    private SessionListAdapter mSessionListAdapter;
    /**
     * Static so the static adapter class can load strings; set in onActivityCreated, so the
     * adapter and dialogs rely on that callback having run first.
     */
    private static Context mContext;

    /**
     * We save a reference to the context in the activity created callback.
     *
     * @param savedInstanceState The bundle, if this fragment is being recreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sessionlist, null);

        lstOverview = (ListView) view.findViewById(R.id.list);
        lstOverview.setOnItemClickListener(this);
        // Registers the list for a context menu; no context menu callbacks appear in this class.
        registerForContextMenu(lstOverview);

        LinearLayout llAdd = (LinearLayout) view.findViewById(R.id.llAdd);
        llAdd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                StartNewSession();
            }
        });


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * This method will refresh the data from the DB on a background thread.
     */
    private void refreshData() {
        // doInBackground runs on a worker thread and onPostExecute on the UI thread; the result is
        // always null and is not read.
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPostExecute(Boolean result) {
                // A new adapter is needed each time because SESSIONS now refers to a different
                // list than the previous adapter holds.
                mSessionListAdapter = new SessionListAdapter(mContext);
                lstOverview.setAdapter(mSessionListAdapter);

                // Jumps to the last row, the newest session.
                lstOverview.setSelection(mSessionListAdapter.getCount() - 1);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                SESSIONS = Global.databaseHelper.getSessionList();
                // A final session id above zero cuts the list after that session's row; the split
                // session 2B adds a row. For example, with id 5, no split and 8 rows, rows 5 to 7
                // are removed, leaving 5.
                if (PreferenceHelper.getFinalSessionId() > 0) {
                    try {
                        SESSIONS.subList(PreferenceHelper.getFinalSessionId() + (Global.databaseHelper.checkSplitSession() ? 1 : 0), SESSIONS.size()).clear();
                    } catch (Exception e) {
                    }
                }
                return null;
            }
        }.execute();
    }

    private void StartNewSession() {
        // The new session is one past the current final id; with final id 5 it inserts session 6
        // section 0 and makes 6 the final id, so the list cutoff moves down one row.
        final int nextSession = PreferenceHelper.getFinalSessionId() + 1;

        new AlertDialog.Builder(mContext)
                .setTitle("Confirm:")
                .setMessage("Create a new session?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        int sectionNumber = 0;

                        Global.databaseHelper.insertNewSession(nextSession, sectionNumber);
                        PreferenceHelper.setFinalSessionId(nextSession);
                        // Reloads so the new row appears.
                        refreshData();
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();
    }

    /**
     * Simple adapter that shows the color icon and title of each session
     */
    private static final class SessionListAdapter extends ArrayAdapter<Session> {
        public SessionListAdapter(Context ctx) {
            super(ctx, R.layout.include_sessionrow, SESSIONS);
        }

        /**
         * Reuses convertView when given. The label is the session string plus the number, then "B"
         * for section 1, or "A" for section 0 of session 2 once the split exists; session 2 thus
         * shows as 2A and 2B when split, plain 2 otherwise.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.include_sessionrow, null);
            }

            String sessionLabel = mContext.getString(R.string.session) + " " + getItem(position).SessionNumber;
            if (getItem(position).SectionNumber == 1) {
                sessionLabel = sessionLabel + "B";
            }
            if (getItem(position).SessionNumber == 2) {
                if (Global.databaseHelper.checkSplitSession()) {
                    if (getItem(position).SectionNumber == 0) {
                        sessionLabel = sessionLabel + "A";
                    }
                }
            }
            ((ImageView) v.findViewById(R.id.coloricon)).setBackgroundColor(Global.getThemeColor(getItem(position).SessionNumber));

            // Any row whose session number equals the final id shows the final-session string in
            // bold italic instead of its label; if the final id is 2 and the split exists, both 2A
            // and 2B rows match.
            if (PreferenceHelper.getFinalSessionId() == getItem(position).SessionNumber) {
                ((TextView) v.findViewById(R.id.title)).setTypeface(null, Typeface.BOLD_ITALIC);
                ((TextView) v.findViewById(R.id.title)).setText(mContext.getString(R.string.finalsession));
            } else {
                ((TextView) v.findViewById(R.id.title)).setTypeface(null, Typeface.NORMAL);
                ((TextView) v.findViewById(R.id.title)).setText(sessionLabel);
            }


            return v;
        }
    }


    /**
     * Saves the row's session and section before starting SessionActivity, which reads them in
     * onCreate.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PreferenceHelper.setLastSessionId(((Session) parent.getItemAtPosition(position)).SessionNumber);
        PreferenceHelper.setLastSectionId(((Session) parent.getItemAtPosition(position)).SectionNumber);
        Intent intent = new Intent(getActivity(), SessionActivity.class);
        startActivity(intent);
    }
}
