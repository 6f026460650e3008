/*
 * Click listener that dismisses the AlertDialog passed at construction and does nothing else, so a
 * view inside the dialog can close it.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.view.View;

/**
 * Listener for dialog dismiss click event
 */
class DialogDismissListener implements View.OnClickListener {
	final AlbumActivity activity;
	private final AlertDialog dialog;

	DialogDismissListener(AlbumActivity albumActivity, AlertDialog alertDialog) {
		this.activity = albumActivity;
		dialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
