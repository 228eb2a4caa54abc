/*
 * Login gate where the user enters either the stored PIN or the answers to up to two stored
 * security questions. A match sets the shared Global.isLoggedIn flag, which
 * PECoachActivity.onStart checks before showing other screens, then opens MainActivity and
 * finishes. The forgot section is removed entirely when both questions are blank; otherwise
 * tapping its header expands or collapses it.
 */
package org.zaldezo.pe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

public class LoginActivity extends PECoachActivity {

	private ViewGroup mForgotHeader;
	private ImageView mForgotToggle;
	private ViewGroup mForgotWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mForgotToggle = (ImageView) findViewById(R.id.forgot_toggle);
		mForgotHeader = (ViewGroup) findViewById(R.id.forgot_header);
		mForgotWrapper = (ViewGroup) findViewById(R.id.forgot_wrapper);

		// Display header if question is set.
		if (PreferenceHelper.Security.getQuestion1().trim().equals("")
				&& PreferenceHelper.Security.getQuestion2().trim().equals("")) {
			mForgotHeader.setVisibility(View.GONE);
			mForgotWrapper.setVisibility(View.GONE);
		} else {
			mForgotHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon and the wrapper's visibility flip together, based on whether the
					// wrapper is visible before the tap.
					boolean isProfileContentsVisible = mForgotWrapper
							.getVisibility() == View.VISIBLE;
					mForgotToggle
							.setImageResource(isProfileContentsVisible ? R.drawable.ab_collapse
									: R.drawable.ab_expand);
					mForgotWrapper
							.setVisibility(isProfileContentsVisible ? View.GONE
									: View.VISIBLE);
				}
			});
		}

		// A blank question hides both its label and its answer field, so that answer is compared
		// as whatever the hidden field holds, normally empty.
		if (!PreferenceHelper.Security.getQuestion1().trim().equals("")) {
			((TextView) findViewById(R.id.question1))
					.setText(PreferenceHelper.Security.getQuestion1());
		} else {
			((TextView) findViewById(R.id.question1)).setVisibility(View.GONE);
			((EditText) findViewById(R.id.answer1)).setVisibility(View.GONE);
		}

		if (!PreferenceHelper.Security.getQuestion2().trim().equals("")) {
			((TextView) findViewById(R.id.question2))
					.setText(PreferenceHelper.Security.getQuestion2());
		} else {
			((TextView) findViewById(R.id.question2)).setVisibility(View.GONE);
			((EditText) findViewById(R.id.answer2)).setVisibility(View.GONE);
		}

		// Final locals are captured by the anonymous listeners; each listener only delegates to a
		// check method.
		final Button btnLoginPin = (Button) findViewById(R.id.loginpin);
		btnLoginPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckLogin();
			}

		});

		final Button btnLoginQuestion = (Button) findViewById(R.id.loginquestion);
		btnLoginQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckQuestionLogin();
			}

		});

	}

	/**
	 * Compares the entered and stored PIN by exact, case-sensitive equality after trimming both
	 * sides, so surrounding spaces are ignored.
	 */
	public void CheckLogin() {
		String entered = ((EditText) findViewById(R.id.pin)).getText()
				.toString().trim();
		String goodone = PreferenceHelper.Security.getPin().trim();

		if (entered.equals(goodone)) {
			Global.isLoggedIn = true;
			Intent mainActivity = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(mainActivity);
			// Finishing keeps the login screen off the back stack, so Back from main leaves the
			// app instead of returning here.
			finish();
		} else {
			Toast.makeText(this, getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both answers must match their stored values after trimming; a correct first answer alone is
	 * rejected.
	 */
	public void CheckQuestionLogin() {
		String entered1 = ((EditText) findViewById(R.id.answer1)).getText()
				.toString().trim();
		String goodone1 = PreferenceHelper.Security.getAnswer1().trim();
		String entered2 = ((EditText) findViewById(R.id.answer2)).getText()
				.toString().trim();
		String goodone2 = PreferenceHelper.Security.getAnswer2().trim();

		if (entered1.equals(goodone1) && entered2.equals(goodone2)) {
			Global.isLoggedIn = true;
			Intent mainActivity = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(mainActivity);
			finish();
		} else {
			Toast.makeText(this, getString(R.string.answers_incorrect), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
