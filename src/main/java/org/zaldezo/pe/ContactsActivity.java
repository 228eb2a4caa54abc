/*
 * Fills three fields from preferences, with an empty string where a key is not set. Done writes
 * the trimmed text back under the same keys and closes. The Done bar is a fixed blue when the
 * screen is opened from the tools with TOOLSKEY 1, and the current session's theme colour
 * otherwise.
 */
package org.zaldezo.pe;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * The therapist's name, phone and e-mail, kept in preferences.
 */
public class ContactsActivity extends PECoachActivity {

	private EditText name;
	private EditText phone;
	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		setTitle(R.string.therapist_contact);

		name = (EditText) findViewById(R.id.contactName);
		name.setText(PreferenceHelper.getStringForKey("therapistName", ""));
		phone = (EditText) findViewById(R.id.contactPhone);
		phone.setText(PreferenceHelper.getStringForKey("therapistPhone", ""));
		email = (EditText) findViewById(R.id.contactEmail);
		email.setText(PreferenceHelper.getStringForKey("therapistEmail", ""));

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		Bundle extras = getIntent().getExtras();
		// With no extras, or no TOOLSKEY extra, getInt returns 0, so the session colour is used.
		if (extras != null && extras.getInt(ToolsFragment.TOOLSKEY) == 1) {
			llDone.setBackgroundColor(Color.parseColor("#0099cc"));
		} else {
			llDone.setBackgroundColor(Global.getThemeColor(PreferenceHelper.getLastSessionId()));
		}
		llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving happens only here, so leaving by Back keeps the old values. Trimming
				// means a field of only spaces is stored as an empty string.
				PreferenceHelper.setStringForKey("therapistName", name.getText().toString().trim());
				PreferenceHelper.setStringForKey("therapistPhone", phone.getText().toString().trim());
				PreferenceHelper.setStringForKey("therapistEmail", email.getText().toString().trim());
				finish();
			}
		});
	}
}
