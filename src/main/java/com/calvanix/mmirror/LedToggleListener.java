/*
 * Check-change listener that copies each new toggle state into Tab1Activity.ledEnabled and has no
 * other effect.
 */
package com.calvanix.mmirror;

import android.widget.CompoundButton;

/**
 * Stores the toggle state in the activity
 */
class LedToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Tab1Activity activity;

	LedToggleListener(Tab1Activity tab1Activity) {
		this.activity = tab1Activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.ledEnabled = isChecked;
	}
}
