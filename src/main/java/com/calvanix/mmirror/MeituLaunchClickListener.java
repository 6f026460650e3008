/*
 * Click listener that closes its dialog and hands the current album image to a specific external
 * image-editing activity through an explicit intent. It then refreshes the album gallery. If the
 * launch throws, it logs a warning and shows a long toast instead.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * Listener for meitu dialog click event
 */
class MeituLaunchClickListener implements View.OnClickListener {
	final AlbumActivity activity;
	private final AlertDialog dialog;

	MeituLaunchClickListener(AlbumActivity albumActivity, AlertDialog alertDialog) {
		this.activity = albumActivity;
		dialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		// This read sits outside the try block, so a bad index into files escapes onClick instead
		// of reaching the toast.
		String filename = activity.files[activity.current];

		try {
			dialog.dismiss();
			ComponentName compName = new ComponentName(
					"com.mt.mtxx.mtxx", "com.meitu.mtxx.img.IMGMainActivity");
			Intent intent = new Intent("com.meitu.intent.action.MEIHUA");
			intent.setComponent(compName);
			intent.setType("image/jpeg");
			intent.setData(Uri.fromFile(new File(filename)));
			// setFlags replaces any flags set before it, so the URI grant flags have to be added
			// afterwards with addFlags.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivity(intent);

			// Reached only when startActivity returned without throwing.
			activity.setupGallery();
		}
		catch (Exception ex) {
			Log.w("MMirror|Album", ex.getMessage());
			Toast.makeText(activity, String.format("启动美图秀秀失败，%s", "是否已经安装？"), Toast.LENGTH_LONG).show();
		}
	}
}
