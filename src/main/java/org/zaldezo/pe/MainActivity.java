/*
 * Hosts three action-bar tabs (sessions, tools, settings), and each selection replaces the
 * container with a new fragment for that tab. The selected position is kept in the saved bundle,
 * so recreation reopens the same tab. A logout menu appears only when security is enabled; it
 * clears Global.isLoggedIn and closes the screen. Back returns to the first tab before leaving.
 */
package org.zaldezo.pe;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

public class MainActivity extends PECoachActivity implements ActionBar.TabListener {

	/**
	 * Static, so the most recently created tab fragment is shared across all instances of this
	 * activity.
	 */
	private static Fragment fragment;

	private ActionBar.Tab tabSessions;
	private ActionBar.Tab tabTools;
	private ActionBar.Tab tabSettings;
	private int tabPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setContentView(R.layout.activity_main);

		tabSessions = getActionBar().newTab().setTabListener(this);
		tabSessions.setIcon(R.drawable.ab_sessions);
		tabSessions.setText(getString(R.string.ab_sessions));

		tabTools = getActionBar().newTab().setTabListener(this);
		tabTools.setIcon(R.drawable.ab_tools);
		tabTools.setText(getString(R.string.ab_tools));

		tabSettings = getActionBar().newTab().setTabListener(this);
		tabSettings.setIcon(R.drawable.ab_settings);
		tabSettings.setText(getString(R.string.ab_settings));

		// Tabs are added unselected so no listener fires before the saved position is known; the
		// selection call after the restore then triggers onTabSelected exactly once.
		getActionBar().addTab(tabSessions, 0, false);
		getActionBar().addTab(tabTools, 1, false);
		getActionBar().addTab(tabSettings, 2, false);

		if (savedInstanceState != null)
			tabPosition = savedInstanceState.getInt("tabPosition");

		getActionBar().setSelectedNavigationItem(tabPosition);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With security off, no menu is inflated and no logout item exists.
		if (PreferenceHelper.Security.isEnabled()) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.logout:
			// Clearing the flag makes PECoachActivity.onStart redirect the next screen that starts
			// to login.
			Global.isLoggedIn = false;
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction newft) {
		// The framework transaction passed in is not used, since the tab fragments are
		// support-library ones; a separate support transaction is built and committed.
		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		tabPosition = tab.getPosition();
		switch (tab.getPosition()) {
		case 0:
			fragment = new SessionsListFragment();
			break;
		case 1:
			fragment = new ToolsFragment();
			break;
		case 2:
			fragment = new SettingsFragment();
			break;
		}
		// The tab's visible text is used as the fragment tag.
		ft.replace(R.id.container, fragment, tab.getText().toString());
		ft.commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tabPosition", tabPosition);
	}

	@Override
	public void onBackPressed() {
		// From the tools or settings tab, Back selects tab 0, which loads the sessions fragment
		// again; only from tab 0 does Back close the activity.
		if (getActionBar().getSelectedTab().getPosition() > 0) {
			getActionBar().setSelectedNavigationItem(0);
		} else {
			super.onBackPressed();
		}
	}

}
