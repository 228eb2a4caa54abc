/*
 * Supplies the splash layout as the fragment's view, inflated without attaching it to the
 * container, which the fragment manager does itself.
 */
package org.zaldezo.pe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The splash that LaunchActivity shows while it starts.
 */
public class SplashFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splash, container, false);
	}
}
