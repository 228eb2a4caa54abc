/*
 * Shows one stored assessment, found by a row id passed as a string extra under PCLKEY. It
 * displays the date, the total score, and each question with its chosen score in words, all built
 * as an HTML string. The same text can be sent through an email chooser. The id is saved and
 * restored across recreation.
 */
package org.zaldezo.pe;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.zaldezo.pe.classes.Global;

public class PCLViewActivity extends PECoachActivity {

	public static String PCLKEY = "pcl_key";

	private String[] pclQuestions = new String[17];
	private String PCLID = "";
	String formattedDate;

	String htmlString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pclview);
		
		Bundle bundle;
		if(savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			bundle = getIntent().getExtras();
		}

		// On recreation the saved bundle holds the id under "PCLID", which overwrites this value
		// just below.
		PCLID = bundle.getString(PCLKEY);
		if(savedInstanceState != null) {
			PCLID = savedInstanceState.getString("PCLID");
		}

		// A blank id returns before the listeners are wired and before any content is loaded.
		if (PCLID.trim().equals("")) {
			return;
		}

		pclQuestions = getResources().getStringArray(R.array.pcl_questions);

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button emailPCL = (Button) findViewById(R.id.emailPCL);
		emailPCL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The subject and body use formattedDate and htmlString, which refreshUI fills in
				// before the button can be tapped; the body is the plain-text rendering of the
				// HTML.
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("text/plain");
				email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pcl_title) + " - " + formattedDate);
				email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlString).toString());
				startActivity(Intent.createChooser(email, getString(R.string.pcl_email)));
			}
		});
		
		
		refreshUI();

	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("PCLID", PCLID);
	}

	private void refreshUI() {

		// As read here, entries 0 to 16 are the per-question scores, entry 17 the timestamp in
		// milliseconds, and entry 18 the total.
		String[] pclinfo = Global.databaseHelper.getPCLAssessment(Long
				.parseLong(PCLID));

		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(pclinfo[17]));

		formattedDate = formatter.format(calendar.getTime());

		((TextView) findViewById(R.id.pclTitle)).setText(getString(R.string.pcl_title) + " - " + formattedDate);

		// Rebuilt from scratch on each refresh, so the email always uses the current text.
		htmlString = "<BR><B>" + getString(R.string.pcl_totalscore) + ": " + pclinfo[18] + "</B><BR><BR>";

		for (int ctr = 0; ctr < pclQuestions.length; ctr++) {

			htmlString += "<BR>" + (ctr + 1) + ". " + pclQuestions[ctr]
					+ "<BR><B>" + translateScore(pclinfo[ctr])
					+ "</B><BR><BR>";
		}

		((TextView) findViewById(R.id.wvContent)).setText(Html.fromHtml(htmlString));

	}

	/**
	 * Matches the exact strings "1" to "5"; any other value, including an unanswered 0, gives an
	 * empty label.
	 */
	private String translateScore(String score) {

		if (score.equals("1"))
			return "Score: 1 (Not at all)";
		else if (score.equals("2"))
			return "Score: 2 (A little bit)";
		else if (score.equals("3"))
			return "Score: 3 (Moderately)";
		else if (score.equals("4"))
			return "Score: 4 (Quite a bit)";
		else if (score.equals("5"))
			return "Score: 5 (Extremely)";

		return "";

	}

}
