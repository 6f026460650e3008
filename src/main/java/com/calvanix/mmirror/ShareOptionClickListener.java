/*
 * Click listener for the share dialog. It closes the dialog, takes the path of the current album
 * image, and sends it to a single target chosen by the first checked box in a fixed order. Three
 * targets get an explicit ACTION_SEND intent with a JPEG stream, and the other target is handed to
 * AlbumActivity.shareImage. A failed launch is logged and reported with a long toast, and nothing
 * is sent when no box is checked.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;

/**
 * Listener for share dialog click event
 */
class ShareOptionClickListener implements View.OnClickListener {
	final AlbumActivity activity;
	private final AlertDialog dialog;
	/**
	 * The order of these four boxes sets the priority that onClick uses when choosing a target.
	 */
	private final CheckBox shareWeiboBox;
	private final CheckBox shareQzoneBox;
	private final CheckBox shareRenrenBox;
	private final CheckBox shareWechatBox;

	ShareOptionClickListener(AlbumActivity albumActivity, AlertDialog alertDialog
			, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
		this.activity = albumActivity;
		dialog = alertDialog;
		shareWeiboBox = checkBox1;
		shareQzoneBox = checkBox2;
		shareRenrenBox = checkBox3;
		shareWechatBox = checkBox4;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();

		// Requires current to be a valid index into files. This read happens outside every try
		// block.
		String filename = activity.files[activity.current];
		// Because of the else-if chain, each click shares to at most one target, even if several
		// boxes are checked at once.
		if (shareWeiboBox.isChecked()) {
			try {
				ComponentName compName = new ComponentName(
					"com.sina.weibo","com.sina.weibo.EditActivity");
				Intent intentSend = new Intent(Intent.ACTION_SEND);
				intentSend.setComponent(compName);
				intentSend.setType("image/jpeg");
				intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filename));
				intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intentSend);
			}
			catch (Exception ex) {
				Log.w("MMirror|Album", ex.getMessage());
				Toast.makeText(activity, String.format("分享至新浪微博失败，%s", "是否已经安装？"), Toast.LENGTH_LONG).show();
			}
		}
		else if (shareQzoneBox.isChecked()) {
			// QQ Zone sharing is left to the activity.
			activity.shareImage(filename);
		}
		else if (shareRenrenBox.isChecked()) {
			try {
				ComponentName compName = new ComponentName("com.renren.mobile.android"
						, "com.renren.mobile.android.publisher.photo.PhotoEffectActivity");
				Intent intentSend = new Intent(Intent.ACTION_SEND);
				intentSend.setComponent(compName);
				intentSend.setType("image/jpeg");
				intentSend.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filename));
				intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intentSend);
			}
			catch (Exception ex) {
				Log.w("MMirror|Album", ex.getMessage());
				Toast.makeText(activity, String.format("分享至人人失败，%s", "是否已经安装？"), Toast.LENGTH_LONG).show();
			}
		}
		else if (shareWechatBox.isChecked()) {
			try {
				ComponentName compName = new ComponentName("com.tencent.mm"
						, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
				Intent intentSend = new Intent(Intent.ACTION_SEND);
				intentSend.setComponent(compName);
				intentSend.setType("image/jpeg");
				// Unlike the other intent branches, this one builds the URI with Uri.fromFile,
				// which encodes the path.
				Uri uri = Uri.fromFile(new File(filename));
				intentSend.putExtra(Intent.EXTRA_STREAM, uri);
				intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intentSend);
			}
			catch (Exception ex) {
				Log.w("MMirror|Album", ex.getMessage());
				Toast.makeText(activity, String.format("分享至微信朋友圈失败，%s", "是否已经安装？"), Toast.LENGTH_LONG).show();
			}
		}
	}
}
