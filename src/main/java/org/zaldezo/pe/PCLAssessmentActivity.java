/*
 * Walks the user through 17 questions one at a time, each answered on a 1 to 5 scale by tapping a
 * radio button or its label. stepnum is the index of the current question, and pclAnswers holds
 * the chosen scores, with 0 meaning unanswered. Next is enabled only once the current question has
 * an answer. Moving past the last question sums the answers, stores them with the current time
 * through Global.databaseHelper, and opens PCLViewActivity with the new row id. The step, the
 * answers and the instruction-alert flag survive recreation.
 */
package org.zaldezo.pe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.zaldezo.pe.classes.Global;

public class PCLAssessmentActivity extends PECoachActivity implements
		android.view.View.OnClickListener {

	/**
	 * Ranges over 0 to 16 while questions are shown; reaching 17 triggers submission in refreshUI.
	 */
	private int stepnum = 0;
	private TextView section_header;
	private TextView questiontext;
	private TextView tnotatall;
	private TextView talittlebit;
	private TextView tmoderately;
	private TextView tquiteabit;
	private TextView textremely;
	private Button prevquestion;
	private Button nextquestion;
	private RadioButton notatall;
	private RadioButton alittlebit;
	private RadioButton moderately;
	private RadioButton quiteabit;
	private RadioButton extremely;
	private String[] pclQuestions = new String[17];
	/**
	 * Unanswered entries keep Java's default of 0; handlers write 1 to 5.
	 */
	private int[] pclAnswers = new int[17];
	/**
	 * Becomes true only when OK is pressed, so an alert dismissed any other way shows again after
	 * recreation at step 0.
	 */
	public boolean sawAlert = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pclassessment);

		// The restored array replaces the fresh one, keeping answers already given.
		if(savedInstanceState != null) {
			stepnum = savedInstanceState.getInt("stepnum");
	    	pclAnswers = savedInstanceState.getIntArray("pclAnswers");
	    	sawAlert = savedInstanceState.getBoolean("sawAlert");
		}

		// refreshUI indexes this array by stepnum up to 16, so the resource must hold at least 17
		// entries.
		pclQuestions = getResources().getStringArray(R.array.pcl_questions);

		section_header = (TextView) findViewById(R.id.stepheader);

		questiontext = (TextView) findViewById(R.id.questiontxt);

		prevquestion = (Button) findViewById(R.id.prevquestion);
		prevquestion.setEnabled(false);
		prevquestion.setText(R.string.pcl_previous);
		prevquestion.setOnClickListener(this);

		nextquestion = (Button) findViewById(R.id.nextquestion);
		nextquestion.setEnabled(false);
		nextquestion.setText(R.string.pcl_next);
		nextquestion.setOnClickListener(this);

		tnotatall = (TextView) findViewById(R.id.txtnotatall);
		tnotatall.setText(R.string.pcl_notatall);
		tnotatall.setOnClickListener(this);

		notatall = (RadioButton) findViewById(R.id.notatall);
		notatall.setOnClickListener(this);

		talittlebit = (TextView) findViewById(R.id.txtalittlebit);
		talittlebit.setOnClickListener(this);
		talittlebit.setText(R.string.pcl_alittlebit);

		alittlebit = (RadioButton) findViewById(R.id.alittlebit);
		alittlebit.setOnClickListener(this);

		tmoderately = (TextView) findViewById(R.id.txtmoderately);
		tmoderately.setOnClickListener(this);
		tmoderately.setText(R.string.pcl_moderately);

		moderately = (RadioButton) findViewById(R.id.moderately);
		moderately.setOnClickListener(this);

		tquiteabit = (TextView) findViewById(R.id.txtquiteabit);
		tquiteabit.setOnClickListener(this);
		tquiteabit.setText(R.string.pcl_quiteabit);

		quiteabit = (RadioButton) findViewById(R.id.quiteabit);
		quiteabit.setOnClickListener(this);

		textremely = (TextView) findViewById(R.id.txtextremely);
		textremely.setOnClickListener(this);
		textremely.setText(R.string.pcl_extremely);

		extremely = (RadioButton) findViewById(R.id.extremely);
		extremely.setOnClickListener(this);

		// The alert appears only on the first question, not when recreation lands on a later step.
		if (stepnum == 0 && !sawAlert) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.pcl_instruction_alert)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sawAlert = true;
						}
					}).create().show();
		}

		refreshUI();

	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("stepnum", stepnum);
		bundle.putIntArray("pclAnswers", pclAnswers);
		bundle.putBoolean("sawAlert", sawAlert);
	}

	private void refreshUI() {

		// Next starts disabled and is re-enabled below only if the stored score is between 1 and
		// 5.
		nextquestion.setEnabled(false);

		int totalscore = 0;
		long resultROW = 0;

		// Example: pressing Submit on step 16 makes stepnum 17; if all answers are 3, the total is
		// 17 × 3 = 51.
		if (stepnum >= 17) {

			for (int ctr = 0; ctr < pclAnswers.length; ctr++) {
				totalscore += pclAnswers[ctr];
			}

			resultROW = Global.databaseHelper.insertPCLAssessment(DateTime
					.now().getMillis(), totalscore, pclAnswers);

			Intent pclviewActivity = new Intent(this, PCLViewActivity.class);
			// The row id travels as a string; PCLViewActivity parses it back with Long.parseLong.
			pclviewActivity.putExtra(PCLViewActivity.PCLKEY, ""+resultROW);
			startActivity(pclviewActivity);
			finish();
		} else {

			// Disabling Prev on step 0 keeps stepnum from going negative.
			if (stepnum == 0)
				prevquestion.setEnabled(false);
			else
				prevquestion.setEnabled(true);

			// Shows the one-based number, e.g. stepnum 4 is question 5 of the fixed 17.
			section_header.setText(getString(R.string.question) + " "+ (stepnum + 1) + " " + getString(R.string.of) + " 17");
			questiontext.setText(pclQuestions[stepnum]);
			
			// Each of the five checks sets only the radio matching the stored score; a 0 leaves
			// all five unchecked and Next disabled.
			if (pclAnswers[stepnum] == 1) {
				nextquestion.setEnabled(true);
				notatall.setChecked(true);
			} else
				notatall.setChecked(false);

			if (pclAnswers[stepnum] == 2) {
				nextquestion.setEnabled(true);
				alittlebit.setChecked(true);
			} else
				alittlebit.setChecked(false);

			if (pclAnswers[stepnum] == 3) {
				nextquestion.setEnabled(true);
				moderately.setChecked(true);
			} else
				moderately.setChecked(false);

			if (pclAnswers[stepnum] == 4) {
				nextquestion.setEnabled(true);
				quiteabit.setChecked(true);
			} else
				quiteabit.setChecked(false);

			if (pclAnswers[stepnum] == 5) {
				nextquestion.setEnabled(true);
				extremely.setChecked(true);
			} else
				extremely.setChecked(false);

		}

		// On step 16 the button reads Submit, because the next press reaches the submission
		// branch.
		if (stepnum == 16)
			nextquestion.setText(getString(R.string.pcl_submit));
		else
			nextquestion.setText(getString(R.string.pcl_next));


	}

	/**
	 * The five radios are checked by hand in onClick, so clearing all of them first keeps exactly
	 * one checked.
	 */
	public void uncheckAll() {
		notatall.setChecked(false);
		alittlebit.setChecked(false);
		moderately.setChecked(false);
		quiteabit.setChecked(false);
		extremely.setChecked(false);
	}

	@Override
	public void onClick(View v) {

		// A label and its radio map to the same score, so tapping either records the same answer.
		switch (v.getId()) {

		case R.id.txtnotatall:
			uncheckAll();
			notatall.setChecked(true);
			pclAnswers[stepnum] = 1;
			nextquestion.setEnabled(true);
			break;
		case R.id.notatall:
			uncheckAll();
			notatall.setChecked(true);
			pclAnswers[stepnum] = 1;
			nextquestion.setEnabled(true);
			break;
		case R.id.txtalittlebit:
			uncheckAll();
			alittlebit.setChecked(true);
			pclAnswers[stepnum] = 2;
			nextquestion.setEnabled(true);
			break;
		case R.id.alittlebit:
			uncheckAll();
			alittlebit.setChecked(true);
			pclAnswers[stepnum] = 2;
			nextquestion.setEnabled(true);
			break;
		case R.id.txtmoderately:
			uncheckAll();
			moderately.setChecked(true);
			pclAnswers[stepnum] = 3;
			nextquestion.setEnabled(true);
			break;
		case R.id.moderately:
			uncheckAll();
			moderately.setChecked(true);
			pclAnswers[stepnum] = 3;
			nextquestion.setEnabled(true);
			break;
		case R.id.txtquiteabit:
			uncheckAll();
			quiteabit.setChecked(true);
			pclAnswers[stepnum] = 4;
			nextquestion.setEnabled(true);
			break;
		case R.id.quiteabit:
			uncheckAll();
			quiteabit.setChecked(true);
			pclAnswers[stepnum] = 4;
			nextquestion.setEnabled(true);
			break;
		case R.id.txtextremely:
			uncheckAll();
			extremely.setChecked(true);
			pclAnswers[stepnum] = 5;
			nextquestion.setEnabled(true);
			break;
		case R.id.extremely:
			uncheckAll();
			extremely.setChecked(true);
			pclAnswers[stepnum] = 5;
			nextquestion.setEnabled(true);
			break;
		case R.id.prevquestion:
			// prevquestion
			stepnum--;
			refreshUI();
			break;
		// Next is enabled only once an answer is recorded, so each step past here has a score from
		// 1 to 5.
		case R.id.nextquestion:
			// nextquestion
			stepnum++;
			refreshUI();
			break;
		default:
			break;
		}

	}

}
