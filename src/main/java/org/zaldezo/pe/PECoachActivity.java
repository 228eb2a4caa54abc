package org.zaldezo.pe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.joda.time.DateTime;
import org.zaldezo.pe.classes.DatabaseHelper;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Base for all screens: creates the shared database helper and redirects to LoginActivity while
 * security is enabled and nobody is logged in.
 */
public class PECoachActivity extends FragmentActivity {

	public static String TAG = PECoachActivity.class.getName();

	private long durationStart = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Global.databaseHelper == null)
			Global.databaseHelper = new DatabaseHelper(this);
		// A final session id of zero or less is treated as unset and becomes 5.
		if (PreferenceHelper.getFinalSessionId() <= 0)
			PreferenceHelper.setFinalSessionId(5);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Counted on every start; this class never decrements it.
		Global.visibleActivities++;

		// Show LoginActivity if security is enabled and the user is not
		// logged in
		if (!(this instanceof LoginActivity)
				&& !(this instanceof LaunchActivity)
				&& PreferenceHelper.Security.isEnabled()
				&& (Global.isLoggedIn == false)) {
			Intent loginActivity = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(loginActivity);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reset on every resume, so getStartTime measures from the latest return to the
		// foreground.
		durationStart = DateTime.now().getMillis();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The saved state keeps the tools flag, as screens opened from the tools tab read their extras
	 * back from it after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ToolsFragment.TOOLSKEY, getIntent().getIntExtra(ToolsFragment.TOOLSKEY, 0));
	}

	public long getStartTime() {
		return this.durationStart;
	}

}
