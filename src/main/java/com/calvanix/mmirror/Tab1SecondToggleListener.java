package com.calvanix.mmirror;

import android.widget.CompoundButton;

/**
 * Stores the toggle state in the activity
 */
class Tab1SecondToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Tab1Activity activity;

	Tab1SecondToggleListener(Tab1Activity demoActivity) {
		this.activity = demoActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only stores the state in ledEnabled, and nothing else changes here.
		activity.ledEnabled = isChecked;
	}
}
