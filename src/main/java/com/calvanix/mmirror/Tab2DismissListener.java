/*
 * Click listener that only dismisses the AlertDialog passed to its constructor. onClick does not
 * read the Tab2Activity field.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.view.View;

class Tab2DismissListener implements View.OnClickListener {
    final Tab2Activity tab2Activity;
    private final AlertDialog dialog;

    Tab2DismissListener(Tab2Activity tab2Activity, AlertDialog dialog) {
        this.tab2Activity = tab2Activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
