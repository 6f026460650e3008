/*
 * Click listener that closes its dialog and opens EffectsFilterActivity for the current album
 * image, passing the path as the "filename" extra. It then asks the album to rebuild its gallery.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

/**
 * Listener for filter dialog click event
 */
class EffectsFilterClickListener implements View.OnClickListener {
	final AlbumActivity activity;
	private final AlertDialog dialog;

	EffectsFilterClickListener(AlbumActivity albumActivity, AlertDialog alertDialog) {
		this.activity = albumActivity;
		dialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();

		// Requires current to be a valid index into files. A bad index throws here, after the
		// dialog is already gone.
		String filename = activity.files[activity.current];
		Intent intent = new Intent(activity, EffectsFilterActivity.class);
		intent.putExtra("filename", filename);
		activity.startActivity(intent);

		activity.setupGallery();
	}
}
