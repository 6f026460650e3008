/*
 * Click listener that only dismisses the AlertDialog passed to its constructor. onClick does not
 * read the Tab1Activity field.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.view.View;

class Tab1DismissListener implements View.OnClickListener {
    final Tab1Activity tab1Activity;
    private final AlertDialog dialog;

    Tab1DismissListener(Tab1Activity tab1Activity, AlertDialog dialog) {
        this.tab1Activity = tab1Activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
