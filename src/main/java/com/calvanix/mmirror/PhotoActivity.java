/*
 * Shows one image file full screen: the path in the "photoPath" extra is decoded at full size and
 * set on an ImageView that becomes the whole content view.
 */
package com.calvanix.mmirror;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the photo named by the "photoPath" extra full screen.
 */
public class PhotoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before setContentView, so the window setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView photo = new ImageView(this);
		photo.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("photoPath")));
		setContentView(photo);
	}
}
