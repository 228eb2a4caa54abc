/*
 * Edits the security settings: an enabled flag, a PIN and two question and answer challenges.
 * onCreate fills the checkbox and fields from PreferenceHelper.Security, and tapping the save
 * control writes the trimmed values back and closes the screen.
 */
package org.zaldezo.pe;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.zaldezo.pe.classes.PreferenceHelper;

public class SetPasswordActivity extends PECoachActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setpassword);

        ((CheckBox) findViewById(R.id.pwEnabledChk)).setChecked(PreferenceHelper.Security.isEnabled());

        ((EditText) findViewById(R.id.pin)).setText(PreferenceHelper.Security.getPin());
        ((EditText) findViewById(R.id.question1)).setText(PreferenceHelper.Security.getQuestion1());
        ((EditText) findViewById(R.id.answer1)).setText(PreferenceHelper.Security.getAnswer1());
        ((EditText) findViewById(R.id.question2)).setText(PreferenceHelper.Security.getQuestion2());
        ((EditText) findViewById(R.id.answer2)).setText(PreferenceHelper.Security.getAnswer2());


        // This layout acts as the save control.
        LinearLayout llAdd = (LinearLayout) findViewById(R.id.llAdd);
        llAdd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
               SaveSettings();
            }
        });

	}
	
	/**
	 * Every field is trimmed before storing, so surrounding spaces are never saved; all values are
	 * written each time, whether changed or not, and finish then returns to the caller.
	 */
	public void SaveSettings() {

		boolean pwenabled = ((CheckBox) findViewById(R.id.pwEnabledChk)).isChecked();
		String pin = ((EditText)findViewById(R.id.pin)).getText().toString().trim();
		String question1 = ((EditText)findViewById(R.id.question1)).getText().toString().trim();
		String answer1 = ((EditText)findViewById(R.id.answer1)).getText().toString().trim();
		String question2 = ((EditText)findViewById(R.id.question2)).getText().toString().trim();
		String answer2 = ((EditText)findViewById(R.id.answer2)).getText().toString().trim();

        PreferenceHelper.Security.setEnabled(pwenabled);
        PreferenceHelper.Security.setPin(pin);
        PreferenceHelper.Security.setChallenge1(question1, answer1);
        PreferenceHelper.Security.setChallenge2(question2, answer2);
		
		finish();
	}
}
