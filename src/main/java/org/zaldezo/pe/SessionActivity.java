/*
 * Hosts one session's screen as three action-bar tabs (activities, homework, tools) and swaps the
 * matching fragment into the container each time a tab is selected. onCreate reads the last chosen
 * session and section from preferences, themes the window by session, builds the tabs and
 * reselects the tab position saved by onSaveInstanceState. For session 2 the options menu offers a
 * split item while the database reports no split; confirming it inserts session 2 section 1 and
 * rebuilds the menu.
 */
package org.zaldezo.pe;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 *This activity coordinates the tabs for a particular session.
 */
public class SessionActivity extends PECoachActivity implements ActionBar.TabListener {
    /**
     * Static, so the latest tab fragment is shared across instances of this activity; it is
     * reassigned on every tab selection.
     */
    private static Fragment fragment;
    private ActionBar.Tab tabActivities, tabTools;
    public ActionBar.Tab tabHomework;
    /**
     * Index of the selected tab, 0 to 2; updated in onTabSelected and carried across recreation
     * under the "tabPosition" bundle key.
     */
    private int tabPosition = 0;

    /**
     * Read from preferences at the start of onCreate; session also decides the theme, the title
     * and whether the split menu is offered.
     */
    public int session = 0;
    public int section = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        session = PreferenceHelper.getLastSessionId();
        section = PreferenceHelper.getLastSectionId();

        // The theme id comes from the session number, so each session gets its own colours.
        setTheme(Global.getTheme(session));//must be before super.onCreate is called

        super.onCreate(savedInstanceState);

        // When the session equals the stored final session id the title reads Final Session
        // instead of the number; with final id 5, session 3 shows "Session 3" and session 5 shows
        // the final title.
        if (PreferenceHelper.getFinalSessionId() == session) {
            getActionBar().setTitle("PE Coach - Final Session");
        } else {
        getActionBar().setTitle("PE Coach - Session " + session);
        }
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);//set before setContentview
        setContentView(R.layout.activity_main);

        tabActivities = getActionBar().newTab().setTabListener(this);
        tabActivities.setIcon(R.drawable.ab_book);
        tabActivities.setText(getString(R.string.ab_activities));

        tabHomework = getActionBar().newTab().setTabListener(this);
        tabHomework.setIcon(R.drawable.ab_edit);
        tabHomework.setText(getString(R.string.ab_homework));


        tabTools = getActionBar().newTab().setTabListener(this);
        tabTools.setIcon(R.drawable.ab_tools);
        tabTools.setText(getString(R.string.ab_tools));

        // Tabs are added unselected so no fragment is built here; the single explicit selection
        // below fires onTabSelected once.
        getActionBar().addTab(tabActivities, 0, false);
        getActionBar().addTab(tabHomework, 1, false);
        getActionBar().addTab(tabTools, 2, false);

        // On a fresh start tabPosition stays 0, the activities tab.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tabPosition");
        }

        getActionBar().setSelectedNavigationItem(tabPosition);

    }


    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("tabPosition", tabPosition);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (session == 2) {
            // A true result means the split already exists, so no menu is inflated and the split
            // can't be requested twice.
            if (!Global.databaseHelper.checkSplitSession()) {
                getMenuInflater().inflate(R.menu.session, menu);
            }
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.splitSession:
                splitSession();
                handled = true;
                break;


            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    /**
     * Yes inserts session 2 section 1 (listed as 2B) and invalidates the menu so
     * onCreateOptionsMenu runs again and, now that the split exists, leaves the item out. No does
     * nothing.
     */
    private void splitSession() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.split_session_message))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        int sessionNumber = 2;
                        int sectionNumber = 1;

                        Global.databaseHelper.insertNewSession(sessionNumber, sectionNumber);
                        invalidateOptionsMenu();

                    }

                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).create().show();
    }


    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction newft) {
        // Works through the support fragment manager; the framework transaction passed in is not
        // used.
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        // Stored here so the selection survives recreation through onSaveInstanceState.
        tabPosition = tab.getPosition();

        switch (tab.getPosition()) {


            case 0:
                fragment = new ActivitiesFragment();
                break;


            case 1:
                fragment = new HomeworkFragment();
                break;

            case 2:
                fragment = new ToolsFragment();
                break;
        }

        // A new fragment replaces whatever is in the container, tagged with the tab's text.
        ft.replace(R.id.container, fragment, tab.getText().toString());
        ft.commit();


    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {

    }
}
