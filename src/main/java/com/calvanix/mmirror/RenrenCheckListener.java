/*
 * Check-change listener that keeps its box exclusive among four. Checking it clears the three
 * boxes passed to the constructor, and unchecking it has no effect.
 */
package com.calvanix.mmirror;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class RenrenCheckListener implements CompoundButton.OnCheckedChangeListener {
	final AlbumActivity activity;
	private final CheckBox firstBox;
	private final CheckBox secondBox;
	private final CheckBox thirdBox;

	RenrenCheckListener(AlbumActivity albumActivity, CheckBox box1, CheckBox box2, CheckBox box3) {
		this.activity = albumActivity;
		firstBox = box1;
		secondBox = box2;
		thirdBox = box3;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The guard means the unchecks below, which reach the other boxes' listeners with false,
		// cause no further changes in listeners shaped like this one.
		if (isChecked) {
			firstBox.setChecked(false);
			secondBox.setChecked(false);
			thirdBox.setChecked(false);
		}
	}
}
