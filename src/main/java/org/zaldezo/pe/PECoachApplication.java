package org.zaldezo.pe;

import android.app.Application;

import org.zaldezo.pe.classes.PreferenceHelper;

/**
 * Hands PreferenceHelper the application context before any screen starts.
 */
public class PECoachApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity's onCreate, where PreferenceHelper is read.
		PreferenceHelper.init(this);
	}
}
