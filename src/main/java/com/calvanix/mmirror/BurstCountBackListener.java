/*
 * Click listener that turns any click on its view into a call to the held
 * BurstCountSettingsActivity's onBackPressed, acting as a back button.
 */
package com.calvanix.mmirror;

import android.view.View;

/**
 * Listener that goes back on click
 */
class BurstCountBackListener implements View.OnClickListener {
	final BurstCountSettingsActivity activity;

	BurstCountBackListener(BurstCountSettingsActivity burstCountSettingsActivity) {
		activity = burstCountSettingsActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
