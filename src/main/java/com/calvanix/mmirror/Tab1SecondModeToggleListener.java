package com.calvanix.mmirror;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * Switches one mode on and the other one off
 */
class Tab1SecondModeToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Tab1Activity activity;
	private final ToggleButton otherButton;

	Tab1SecondModeToggleListener(Tab1Activity demoActivity, ToggleButton button) {
		this.activity = demoActivity;
		this.otherButton = button;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.depthEnabled = isChecked;
		activity.arrowLeft.setVisibility(activity.depthEnabled ? View.VISIBLE : View.INVISIBLE);
		// Checking this mode unchecks the other button and hides arrowTop, so at most one mode
		// stays on. Unchecking leaves the other button untouched.
		if (activity.depthEnabled) {
			otherButton.setChecked(false);
			activity.arrowTop.setVisibility(View.INVISIBLE);
		}
	}
}
