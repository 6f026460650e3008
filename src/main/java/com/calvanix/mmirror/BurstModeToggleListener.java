/*
 * Copies a compound button's checked state into Tab1Activity.burstEnabled, which
 * TakePhotoTimerTask later sends as the burst:on/off flag of the takePhoto message.
 */
package com.calvanix.mmirror;

import android.widget.CompoundButton;

class BurstModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Tab1Activity tab1Activity;

    BurstModeToggleListener(Tab1Activity tab1Activity) {
        this.tab1Activity = tab1Activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        this.tab1Activity.burstEnabled = checked;
    }
}
