/*
 * Cancel button handler for the password dialog. It only dismisses the dialog, and onClick does
 * not read the Tab4Activity field.
 */
package com.calvanix.mmirror;

import android.app.Dialog;
import android.view.View;

class PasswordCancelListener implements View.OnClickListener {
    final Tab4Activity tab4Activity;
    private final Dialog dialog;

    PasswordCancelListener(Tab4Activity tab4Activity, Dialog dialog) {
        this.tab4Activity = tab4Activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
