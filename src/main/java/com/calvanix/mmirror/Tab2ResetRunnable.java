/*
 * Resets Tab2's selection state. It reloads the timeline, sets the toggle label back to the select
 * string and empties selectedPaths.
 */
package com.calvanix.mmirror;

class Tab2ResetRunnable implements Runnable {
    final Tab2Activity tab2Activity;

    Tab2ResetRunnable(Tab2Activity tab2Activity) {
        this.tab2Activity = tab2Activity;
    }

    @Override
    public void run() {
        this.tab2Activity.loadTimeline();
        this.tab2Activity.selectToggle.setText(R.string.select);
        this.tab2Activity.selectedPaths.clear();
    }
}
