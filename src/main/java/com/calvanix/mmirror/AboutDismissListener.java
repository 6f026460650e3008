/*
 * Click listener for the about dialog's close button. It only dismisses the dialog it was built
 * with, and onClick never reads the stored Tab4Activity.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.view.View;

class AboutDismissListener implements View.OnClickListener {
    final Tab4Activity tab4Activity;
    private final AlertDialog dialog;

    AboutDismissListener(Tab4Activity tab4Activity, AlertDialog dialog) {
        this.tab4Activity = tab4Activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
