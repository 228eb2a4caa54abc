/*
 * Lets the user edit five text anchors for the SUDS scale points 0, 25, 50, 75 and 100, loaded
 * from and saved to PreferenceHelper.Anchors. The add bar saves all five, shows a toast and closes
 * the screen; a negative saved session makes the screen read-only.
 */
package org.zaldezo.pe;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

public class SUDSAnchorsActivity extends PECoachActivity {
	private EditText anchor0;
	private EditText anchor25;
	private EditText anchor50;
	private EditText anchor75;
	private EditText anchor100;
	private int session = 0;
	private int section = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras;
		// Saved state wins over the launch intent; extras may still be null, which the TOOLSKEY
		// check below guards against.
		if (savedInstanceState != null) {
			extras = savedInstanceState;
		} else {
			extras = getIntent().getExtras();
		}
		
		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();
		setContentView(R.layout.activity_sudsanchors);

		anchor0 = (EditText)findViewById(R.id.anchor0);
		anchor0.setText(PreferenceHelper.Anchors.Get0());
		anchor25 = (EditText)findViewById(R.id.anchor25);
		anchor25.setText(PreferenceHelper.Anchors.Get25());
		anchor50 = (EditText)findViewById(R.id.anchor50);
		anchor50.setText(PreferenceHelper.Anchors.Get50());
		anchor75 = (EditText)findViewById(R.id.anchor75);
		anchor75.setText(PreferenceHelper.Anchors.Get75());
		anchor100 = (EditText)findViewById(R.id.anchor100);
		anchor100.setText(PreferenceHelper.Anchors.Get100());

		LinearLayout llAdd = (LinearLayout) findViewById(R.id.llAdd);
		
		// Opened with TOOLSKEY 1, the bar uses a fixed blue; otherwise it takes the session's
		// theme color.
		if (((extras != null) && (extras.getInt(ToolsFragment.TOOLSKEY)) == 1))
			llAdd.setBackgroundColor(Color.parseColor("#0099cc"));
		else
			llAdd.setBackgroundColor(Global.getThemeColor(session));
		
		llAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaveAnchors();
			}
		});
		
		// With a negative session the fields are disabled and the bar hidden, so SaveAnchors
		// cannot be reached from it.
		if (session < 0){
			anchor0.setEnabled(false);
			anchor25.setEnabled(false);
			anchor50.setEnabled(false);
			anchor75.setEnabled(false);
			anchor100.setEnabled(false);
			llAdd.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Writes all five fields every time, changed or not; an empty field is stored as empty text.
	 */
	public void SaveAnchors(){
		// set the anchor preferences here
		PreferenceHelper.Anchors.Set0(anchor0.getText().toString());
		PreferenceHelper.Anchors.Set25(anchor25.getText().toString());
		PreferenceHelper.Anchors.Set50(anchor50.getText().toString());
		PreferenceHelper.Anchors.Set75(anchor75.getText().toString());
		PreferenceHelper.Anchors.Set100(anchor100.getText().toString());
		Toast.makeText(this, getString(R.string.anchors_saved), Toast.LENGTH_LONG).show();
		finish();
	}
}
