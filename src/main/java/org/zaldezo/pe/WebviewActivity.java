/*
 * Shows a title and an HTML-formatted string resource with clickable links. The title and resource
 * id come from the launching intent, or from saved state after the activity is recreated.
 * onSaveInstanceState stores them under its own keys, and onCreate reads those keys back. A Done
 * bar closes the screen; it is blue when TOOLSKEY is 1 and uses the session theme color otherwise.
 */
package org.zaldezo.pe;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

public class WebviewActivity extends PECoachActivity {

	private int textResourceID = 0;
	private String titleText = "";

	public static String TEXTKEY = "text_key";
	public static String TITLEKEY = "title_key";

	private int session = 0;
	private int section = 0;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the extras are used; after recreation the saved state replaces them.
		Bundle b = null;
		if (savedInstanceState != null) {
			b = savedInstanceState;
		} else {
			b = getIntent().getExtras();
		}

		textResourceID = b.getInt(TEXTKEY);
		titleText = b.getString(TITLEKEY);

		// The saved-state keys written in onSaveInstanceState take precedence over the TEXTKEY and
		// TITLEKEY lookups above.
		if (savedInstanceState != null) {
			textResourceID = savedInstanceState.getInt("textResourceID");
			titleText = savedInstanceState.getString("titleText");
		}

		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();
		
		getActionBar().setTitle("PE Coach");

		// setup content layout
		setContentView(R.layout.activity_webview);

		((TextView) findViewById(R.id.activityTitle)).setText(titleText);
		
		// need to account for <b> <i> and <u> tags
		((TextView) findViewById(R.id.wvContent)).setText(Html.fromHtml(getResources().getString(textResourceID)));

		((TextView) findViewById(R.id.wvContent)).setMovementMethod(LinkMovementMethod.getInstance());
		
		LinearLayout llDone = (LinearLayout)findViewById(R.id.llDone);
		
		 // A missing TOOLSKEY reads as 0. The saved state written by this class holds no TOOLSKEY
		 // entry, so a recreated screen uses the session color.
		 if(b != null && b.getInt(ToolsFragment.TOOLSKEY) == 1){
	         	llDone.setBackgroundColor(Color.parseColor("#0099cc"));
	         }else{
	         	llDone.setBackgroundColor(Global.getThemeColor(session));
	         }
		
		llDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("textResourceID", textResourceID);
		outState.putString("titleText", titleText);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
