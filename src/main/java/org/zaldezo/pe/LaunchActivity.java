/*
 * Shows a splash fragment on a fresh start, then after 3.5 seconds swaps in the EULA fragment or
 * opens MainActivity, depending on the stored acceptance flag. When the activity is recreated, the
 * splash is skipped and it goes straight to the EULA or to main. Accepting the EULA saves the flag
 * and opens main. Any exception while building the fragments also falls through to main.
 */
package org.zaldezo.pe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.zaldezo.pe.classes.PreferenceHelper;

public class LaunchActivity extends PECoachActivity {

	private Handler mHandler;
	private boolean mSplashDisplayed;
	private boolean mEulaAccepted;
	
	/**
	 * Saves acceptance first, so a later launch takes the main branch once the splash delay ends.
	 */
	public void onAcceptEulaClick(View v) {
		mEulaAccepted = true;
		PreferenceHelper.setIsEulaAccepted(mEulaAccepted);
		showMain();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();

		setContentView(R.layout.activity_launch);
		
		mHandler = new Handler();
		// Any saved state counts as "splash already shown", so a rotation never re-adds the splash
		// or starts a second timer.
		mSplashDisplayed = savedInstanceState != null;
		mEulaAccepted = PreferenceHelper.getIsEulaAccepted();

		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (!mSplashDisplayed) {
				ft.add(R.id.launch_fragments, new SplashFragment());
				// Runs on the main thread 3500 ms later and reads mEulaAccepted at that moment.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mSplashDisplayed = true;
						if(!mEulaAccepted) {
							showEula(false);
						} else {
							showMain();
						}
					}
				}, 3500);
			} else { 
				if(mEulaAccepted) {
					showMain();
					// The return skips ft.commit(), so the empty transaction is dropped while this
					// activity finishes.
					return;
				}	else {
					showEula(true);
				}
			}
			ft.commit();
		} catch (Exception e) {
			showMain();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The splash timer ends with the screen; a recreated screen shows the EULA or main itself.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * isInitial adds the EULA over what the container holds, such as a splash restored after
	 * recreation; otherwise it replaces the splash fragment.
	 */
	private void showEula(boolean isInitial) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (isInitial) {
				ft.add(R.id.launch_fragments, new EulaFragment());
			} else {
				ft.replace(R.id.launch_fragments, new EulaFragment());
			}
			ft.setTransition(isInitial ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN
					: FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			getActionBar().setTitle("End User License Agreement");
			getActionBar().show();
		} catch (Exception e) {
			showMain();
		}
	}

	private void showMain() {
		Intent mainActivity = new Intent(getApplicationContext(),
				MainActivity.class);
		startActivity(mainActivity);
		// Finishing removes the launch screen, so Back from main does not return to the splash or
		// the EULA.
		finish();
	}

}
