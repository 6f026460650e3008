/*
 * Click listener that forwards every click on its view to onBackPressed of the
 * CoverSettingsActivity given at construction.
 */
package com.calvanix.mmirror;

import android.view.View;

/**
 * Listener that goes back on click
 */
class CoverSettingsBackListener implements View.OnClickListener {
	final CoverSettingsActivity activity;

	CoverSettingsBackListener(CoverSettingsActivity coverSettingsActivity) {
		activity = coverSettingsActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
