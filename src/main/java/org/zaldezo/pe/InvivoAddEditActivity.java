/*
 * Adds a new in vivo item or edits an existing one. An empty id means add, and any other id loads
 * that record's title and rating into the two fields. The add bar checks both fields, then inserts
 * a record with the current session or updates the record by id, and finishes. The id is kept
 * across recreation through the saved state.
 */
package org.zaldezo.pe;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * The Class InvivoAddEditActivity.
 */
public class InvivoAddEditActivity extends PECoachActivity {

	/**
	 * Intent extra holding the id of the record to edit; an empty string means a new record.
	 */
	public static String INVIVOKEY = "invivo_key";

	private String editItemID = "";

	/** The current session. */
	public int session = 0;

	/** The current section. */
	public int section = 0;

	/** The invivo title value. */
	private EditText invivoTitleValue;

	/** The invivo rating value. */
	private EditText invivoRatingValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b;
		if (savedInstanceState != null) {
			b = savedInstanceState;
		} else {
			b = getIntent().getExtras();
		}

		// The extra must be present, because the id is trimmed below and a null would throw.
		this.editItemID = b.getString(INVIVOKEY);

		//Figure out the session
		this.session = PreferenceHelper.getLastSessionId();
		this.section = PreferenceHelper.getLastSectionId();

		setContentView(R.layout.activity_invivoaddedit);
		// The saved state has no INVIVOKEY entry, so on recreation the id comes from the key that
		// onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			editItemID = savedInstanceState.getString("editItemID");
		}

		//Set all the UI objects
		this.invivoTitleValue = (EditText) findViewById(R.id.invivoTitleValue);
		this.invivoRatingValue = (EditText) findViewById(R.id.invivoRatingValue);

		LinearLayout llAdd = (LinearLayout) findViewById(R.id.llAdd);
		llAdd.setBackgroundColor(Global.getThemeColor(session));
		llAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				saveData();
			}});

		// A non-empty id switches the screen into edit mode and fills the fields from the
		// database.
		if (!this.editItemID.trim().equals("")) {
			loadData();
		}
	}

	/**
	 * On save instance state.
	 *
	 * @param outState
	 *            the out state
	 * */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("editItemID", editItemID);
	}

	private void loadData(){
		// Index 1 of the returned row is the title and index 2 the rating.
		String[] arr = Global.databaseHelper.getInvivo(editItemID);
		invivoTitleValue.setText(arr[1]);
		invivoRatingValue.setText(arr[2]);
	}

	/*
	 * Save the data to the database as a new record
	*/
	private void saveData() {
		// Both fields are required, and whitespace alone counts as empty; the screen then shows a
		// toast and stays open.
		if (this.invivoTitleValue.getText().toString().trim().equals("")
				|| this.invivoRatingValue.getText().toString().trim().equals("")) {
			Toast.makeText(this, getString(R.string.missing_values),
					Toast.LENGTH_SHORT).show();
		}
		else{
			if(editItemID.trim().equals("")){
				// A new record stores the session as a string; the entered text is stored
				// untrimmed.
				Global.databaseHelper.insertInvivo(this.invivoTitleValue.getText().toString(),
						this.invivoRatingValue.getText().toString(), this.session+"");
			}
			else{
				// An update changes only the title and rating and leaves the record's session as
				// it was.
				Global.databaseHelper.updateInvivoPre(this.editItemID, this.invivoTitleValue.getText().toString(),
						this.invivoRatingValue.getText().toString());
			}
			finish();
		}
	}

}
