/*
 * Confirm handler for deleting the photos selected in Tab2. It closes the dialog, hides the action
 * bar, deletes the file at each path in selectedPaths and then reloads the timeline.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

class Tab2DeleteListener implements View.OnClickListener {
    final Tab2Activity tab2Activity;
    private final AlertDialog dialog;

    Tab2DeleteListener(Tab2Activity tab2Activity, AlertDialog dialog) {
        this.tab2Activity = tab2Activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.tab2Activity.actionBar.setVisibility(View.GONE);
        for (String path : this.tab2Activity.selectedPaths) {
            File file = new File(path);
            file.delete();
        }
        this.tab2Activity.loadTimeline();
    }
}
