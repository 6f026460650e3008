/*
 * Keeps no state itself: each checked change of the button it listens to goes straight into its
 * Tab1Activity's flashEnabled field.
 */
package com.calvanix.mmirror;

import android.widget.CompoundButton;

/**
 * Stores the toggle state in the activity
 */
class FlashToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Tab1Activity activity;

	FlashToggleListener(Tab1Activity tab1Activity) {
		this.activity = tab1Activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.flashEnabled = isChecked;
	}
}
