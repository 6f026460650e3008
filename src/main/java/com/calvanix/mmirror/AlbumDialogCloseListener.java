/*
 * Click listener that closes the AlertDialog passed to its constructor. The AlbumActivity
 * reference is kept in a field, but onClick does not read it.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.view.View;

class AlbumDialogCloseListener implements View.OnClickListener {
    final AlbumActivity albumActivity;
    private final AlertDialog dialog;

    AlbumDialogCloseListener(AlbumActivity albumActivity, AlertDialog dialog) {
        this.albumActivity = albumActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
