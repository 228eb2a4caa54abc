/*
 * Shows one image decoded from a byte array passed under resourceKey, with a Done bar tinted for
 * the last session that closes the screen. The bytes come from the saved state on recreation and
 * from the intent extras otherwise, and onSaveInstanceState writes them back so the image survives
 * recreation.
 */
package org.zaldezo.pe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.zaldezo.pe.classes.Global;
import org.zaldezo.pe.classes.PreferenceHelper;

public class ImageViewActivity extends Activity {

	public static final String resourceKey = "resource";

	public ImageView imageView;

	private byte[] resource = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewer);

		Bundle b;
		if (savedInstanceState != null) {
			b = savedInstanceState;
		} else {
			b = getIntent().getExtras();
		}
		// A Bundle is required either way, so the activity must be started with extras.
		resource = b.getByteArray(resourceKey);

		// UI Setup
		imageView = (ImageView) findViewById(R.id.image);

		// decodeByteArray returns null when the bytes are not a decodable image.
		Bitmap myBitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length, null);
		imageView.setImageBitmap(myBitmap);
		Log.v("bmpwid", ""+myBitmap.getWidth());
		Log.v("bmphei", ""+myBitmap.getHeight());

		LinearLayout llDone = (LinearLayout) findViewById(R.id.llDone);
		llDone.setBackgroundColor(Global.getThemeColor(PreferenceHelper.getLastSessionId()));
		llDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageViewActivity.this.finish();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the same key as the intent extra so onCreate reads both sources alike.
		outState.putByteArray(resourceKey, resource);
	}

}
