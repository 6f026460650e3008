/*
 * Click listener that forwards every click on its view to onBackPressed of the
 * DelayTimeSettingsActivity given at construction.
 */
package com.calvanix.mmirror;

import android.view.View;

/**
 * Listener that goes back on click
 */
class DelayTimeBackListener implements View.OnClickListener {
	final DelayTimeSettingsActivity activity;

	DelayTimeBackListener(DelayTimeSettingsActivity delayTimeSettingsActivity) {
		activity = delayTimeSettingsActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
