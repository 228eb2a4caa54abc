/*
 * Settings screen with three entries: opening SetPasswordActivity, opening
 * RecordingManagerActivity, and clearing user data after a confirmation dialog. Clearing runs on a
 * background thread: it wipes user data in the database, resets the final session id to 5 and
 * overwrites five anchor settings, then shows a toast on the UI thread.
 */
package org.zaldezo.pe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**The Settings Fragment, currently allows the user to configure their password,
*clear their data, and manage their recordings.
*
*/
public class SettingsFragment extends Fragment {
	private Context mContext;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// Changes the background of the activity's container that hosts this fragment, not of the
		// fragment's own view.
		getActivity().findViewById(R.id.container).setBackgroundResource(R.drawable.background);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, null);
        // Captured here and used by the reset dialog and the toast once the background work
        // finishes.
        mContext = getActivity();

		LinearLayout setPassword = (LinearLayout) view.findViewById(R.id.setPassword);
		setPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetPassword();
			}
		});
		LinearLayout manageRecordings = (LinearLayout) view.findViewById(R.id.manageRecordings);
		manageRecordings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ManageRecordings();
			}
		});
		LinearLayout resetData = (LinearLayout) view.findViewById(R.id.resetData);
		resetData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResetData();
			}
		});

		return view;
	}

	public void SetPassword() {
		Intent recintent = new Intent(getActivity(), SetPasswordActivity.class);
		startActivity(recintent);
	}

	public void ResetData(){

		new AlertDialog.Builder(mContext)
		.setTitle(getString(R.string.attention))
		.setMessage(getString(R.string.clear_data_message))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Database and preference writes run on a worker thread; the toast waits for
				// onPostExecute on the UI thread.
				new AsyncTask<Void, Integer, Boolean>() {
					@Override
					protected void onPostExecute(Boolean result) {
						Toast.makeText(mContext, mContext.getString(R.string.data_cleared_message), Toast.LENGTH_LONG).show();
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						Global.databaseHelper.clearAllUserData();
						// A final id of 5 makes the session list cut its rows back at session 5
						// again and makes the next added session number 6.
						PreferenceHelper.setFinalSessionId(5);
                        // Each of the five anchor settings is overwritten with an empty string.
                        PreferenceHelper.Anchors.Set0("");
                        PreferenceHelper.Anchors.Set25("");
                        PreferenceHelper.Anchors.Set50("");
                        PreferenceHelper.Anchors.Set75("");
                        PreferenceHelper.Anchors.Set100("");
						return null;
					}
				}.execute();



				}
		})
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}

		}).create().show();
	}

	public void ManageRecordings() {
		Intent mrintent = new Intent(getActivity(), RecordingManagerActivity.class);
		startActivity(mrintent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
}
