/*
 * Lets the user record pre, post and peak values for one homework item, optionally with a camera
 * photo, and save them. onCreate builds a preference key from the last session, the last section
 * and the item ID, refills the three fields from drafts stored under that key, and wires the save
 * button and the photo view. SaveHomework either keeps partial input as drafts and closes, or
 * writes a complete entry to the database on a background task and clears the drafts. The photo
 * goes from the camera result into mImageBitmap, survives recreation through the saved state, and
 * is compressed into the saved entry.
 */
package org.zaldezo.pe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import org.joda.time.DateTime;
import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

public class InvivoHomeworkActivity extends PECoachActivity {

	/**
	 * Extra name under which callers pass the homework item ID; the saved instance state reuses
	 * it.
	 */
	public static String   HOMEWORKKEY   = "homework_key";

	private String         homeworkItemID = "";
	/**
	 * Prefix for the three draft preference keys; it is built once in onCreate and stays fixed for
	 * the activity's life.
	 */
	private String         key ="";

	private LinearLayout   llAdd;
	private Bitmap mImageBitmap;

	private ImageView ivScene;

	private int session = 0;
	private int section = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get Extras
		Bundle extras = savedInstanceState;
		// A restored state carries the ID written in onSaveInstanceState; on first launch the ID
		// comes from the starting intent.
		if (extras == null)
			extras = getIntent().getExtras();
		homeworkItemID = extras.getString(HOMEWORKKEY);
		
		if(savedInstanceState != null){
			mImageBitmap = savedInstanceState.getParcelable("photo");
		}

		session = PreferenceHelper.getLastSessionId();
		section = PreferenceHelper.getLastSectionId();
		// The empty string forces string concatenation instead of adding the two ints, so session
		// 3, section 2 and item "15" give "3215".
		key = session+""+section+homeworkItemID;

		setContentView(R.layout.activity_invivohomework);

		llAdd = (LinearLayout) findViewById(R.id.llAdd);
		llAdd.setBackgroundColor(Global.getThemeColor(session));
		llAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveHomework();
			}
		});
		
		 ivScene = (ImageView)findViewById(R.id.ivScene);
			
		// Runs after ivScene is found but before any restored photo is shown; it only touches the
		// three value fields.
		populateExisting();
		
		ivScene.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dispatchTakePictureIntent(112);
			}
		});
		
		if(mImageBitmap != null){
			 ivScene.setImageBitmap(mImageBitmap);
		}
		

	}
	
	public void populateExisting(){
		String pre = PreferenceHelper.getStringForKey(key+"pre", "");
		String post = PreferenceHelper.getStringForKey(key+"post", "");
		String peak = PreferenceHelper.getStringForKey(key+"peak", "");

		// The fields are overwritten only when at least one draft exists, so with no drafts the
		// layout's own text stays.
		if(!pre.equals("") || !post.equals("") || !peak.equals("")){
		((TextView)findViewById(R.id.preValue)).setText(pre);
		((TextView)findViewById(R.id.postValue)).setText(post);
		((TextView)findViewById(R.id.peakValue)).setText(peak);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeping the bitmap in the state lets a photo taken before a rotation survive the
		// recreation.
		savedInstanceState.putParcelable("photo", mImageBitmap);
		// Save homework item id
		savedInstanceState.putString(HOMEWORKKEY, homeworkItemID);
	}

	public void SaveHomework() {
		final String pre = ((TextView) findViewById(R.id.preValue)).getText().toString();
		final String post = ((TextView) findViewById(R.id.postValue)).getText().toString();
		final String peak = ((TextView) findViewById(R.id.peakValue)).getText().toString();
	
		// Any empty field means the entry is incomplete: the values are kept as drafts under key
		// so populateExisting shows them next time, and nothing goes to the database.
		if(pre.equals("") || post.equals("") || peak.equals("")){
			PreferenceHelper.setStringForKey(key+"pre", pre);
			PreferenceHelper.setStringForKey(key+"post", post);
			PreferenceHelper.setStringForKey(key+"peak", peak);
			Toast.makeText(InvivoHomeworkActivity.this, getString(R.string.exposuremessage), Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Async save
			AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

						if(mImageBitmap != null){
							// PNG is lossless, so the quality argument is ignored; with no photo
							// the stream stays empty and an empty byte array is stored.
							mImageBitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
						}

						// A value that is not an integer makes parseInt throw, which lands in the
						// catch and reports failure, leaving the drafts as they were.
						Global.databaseHelper.insertHomework(Integer.parseInt(homeworkItemID), Integer.parseInt(pre), Integer.parseInt(post), Integer.parseInt(peak), outputStream.toByteArray(), getStartTime(), DateTime.now().getMillis());
						// The drafts are cleared only after the insert has returned.
						PreferenceHelper.setStringForKey(key+"pre", "");
						PreferenceHelper.setStringForKey(key+"post", "");
						PreferenceHelper.setStringForKey(key+"peak", "");
						return true;
					} catch (Exception ex) {
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if(result){
						Toast.makeText(InvivoHomeworkActivity.this, getString(R.string.homework_saved), Toast.LENGTH_LONG).show();
						finish();
					} else {
						// On failure the activity stays open so the user can correct the values.
						Toast.makeText(InvivoHomeworkActivity.this, getString(R.string.homework_not_saved), Toast.LENGTH_LONG).show();
					}
				}
			};
			task.execute();
		}

	}

	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on whatever its request or result code; a capture that returns no
		// data is ignored.
		handleSmallCameraPhoto(data);
	}
	
	private void handleSmallCameraPhoto(Intent intent) {
		if(intent != null){
	        // When no output location is given, the camera returns a small bitmap under the "data"
	        // extra.
	        mImageBitmap = (Bitmap) intent.getExtras().get("data");
	        ivScene.setImageBitmap(mImageBitmap);
		}
	}
	
	private void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    // The captured picture comes back through onActivityResult.
	    startActivityForResult(takePictureIntent, actionCode);

	}
}
