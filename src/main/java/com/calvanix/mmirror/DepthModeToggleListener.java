/*
 * Check-change listener that stores the toggle state in Tab1Activity.depthEnabled and shows the
 * left arrow only while that state is on.
 */
package com.calvanix.mmirror;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * Switches one mode on and the other one off
 */
class DepthModeToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Tab1Activity activity;
	private final ToggleButton otherButton;

	DepthModeToggleListener(Tab1Activity tab1Activity, ToggleButton button) {
		this.activity = tab1Activity;
		this.otherButton = button;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.depthEnabled = isChecked;
		activity.arrowLeft.setVisibility(activity.depthEnabled ? View.VISIBLE : View.INVISIBLE);
		// Only turning this mode on touches the other mode. Unchecking the other button fires its
		// listener if its state changes, and the top arrow is also hidden here directly.
		if (activity.depthEnabled) {
			otherButton.setChecked(false);
			activity.arrowTop.setVisibility(View.INVISIBLE);
		}
	}
}
