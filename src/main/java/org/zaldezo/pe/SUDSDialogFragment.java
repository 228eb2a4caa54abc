/*
 * Dialog that collects SUDS ratings: in start mode only the pre field is shown, otherwise only the
 * post and peak fields. The Done button parses the fields, passes them to the host activity
 * through SUDSDialogListener and dismisses. The host activity must implement that interface, since
 * the click casts getActivity() to it. The static start flag is overwritten whenever a dialog is
 * created, so it holds the mode of the most recently built one.
 */
package org.zaldezo.pe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SUDSDialogFragment extends DialogFragment {
	public static final String DIALOG_TAG = "SUDSDialog";
	public static boolean start = true;

	public interface SUDSDialogListener {
		void onFinishSUDSDialog(boolean start, int pre, int post, int peak);
	}

	/**
	 * Stores the mode in the fragment arguments, which onCreateDialog reads back.
	 */
	public static SUDSDialogFragment newInstance(boolean start) {
		SUDSDialogFragment dialog = new SUDSDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("start", start);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fragment_sudsdialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);
		start = getArguments().getBoolean("start");
	
		final EditText preValue = (EditText) v.findViewById(R.id.preValue);
		final TextView preLabel = (TextView) v.findViewById(R.id.preLabel);
		// Start mode shows only the pre label and field; the other mode hides them and shows post
		// and peak instead.
		if (start)
			preValue.setVisibility(View.VISIBLE);
		else
			preValue.setVisibility(View.GONE);
			
		if (start)
			preLabel.setVisibility(View.VISIBLE);
		else
			preLabel.setVisibility(View.GONE);
			
		final EditText postValue = (EditText) v.findViewById(R.id.postValue);
		final TextView postLabel = (TextView) v.findViewById(R.id.postLabel);
		if (start)
			postValue.setVisibility(View.GONE);
		else
			postValue.setVisibility(View.VISIBLE);
			
		if (start)
			postLabel.setVisibility(View.GONE);
		else
			postLabel.setVisibility(View.VISIBLE);

		final EditText peakValue = (EditText) v.findViewById(R.id.peakValue);
		final TextView peakLabel = (TextView) v.findViewById(R.id.peakLabel);
		if (start)
			peakValue.setVisibility(View.GONE);
		else
			peakValue.setVisibility(View.VISIBLE);
			
		if (start)
			peakLabel.setVisibility(View.GONE);
		else
			peakLabel.setVisibility(View.VISIBLE);
			
		Button btnDone = (Button) v.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SUDSDialogListener activity = (SUDSDialogListener) getActivity();
				
				// -1 marks a rating left empty, and a hidden field that was never filled also
				// yields -1; e.g. start mode with "40" entered passes (true, 40, -1, -1).
				int intPre = -1;
				int intPost = -1;
				int intPeak = -1;

				// Each rating is parsed as trimmed, as the empty check reads it. Text that is still
				// no whole number keeps the dialog open to be fixed.
				try {
					if (!preValue.getText().toString().trim().equals(""))
						intPre = Integer.parseInt(preValue.getText().toString().trim());
					if (!postValue.getText().toString().trim().equals(""))
						intPost = Integer.parseInt(postValue.getText().toString().trim());
					if (!peakValue.getText().toString().trim().equals(""))
						intPeak = Integer.parseInt(peakValue.getText().toString().trim());
				} catch (NumberFormatException e) {
					// Returning before the callback and dismiss leaves the dialog open with the
					// entered text intact.
					Toast.makeText(getActivity(), getString(R.string.homework_not_saved), Toast.LENGTH_LONG).show();
					return;
				}

				activity.onFinishSUDSDialog(start, intPre, intPost, intPeak);
				dismiss();
			}
		});

		Dialog result = builder.create();
		// Asks for the soft keyboard to be shown as soon as the dialog opens.
		result.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return result;
	}

}
