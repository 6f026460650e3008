/*
 * Shows the splash layout and starts a SplashLoadTask. If preference "cover" is 1 and
 * "cover_image" holds a non-empty path, that image file is first decoded and set as the root
 * view's background.
 */
package com.calvanix.mmirror;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

public class SplashActivity extends Activity {
	
	String cachedCover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		SharedPreferences prefs = getSharedPreferences("MMirror", MODE_PRIVATE);
		int cover = prefs.getInt("cover", 0);
		// Any value of "cover" other than 1, including the default 0 when the key is absent, keeps
		// the layout's own background.
		if(cover == 1) { 
			String path = prefs.getString("cover_image", "");
			if(!path.isEmpty()) {
				Bitmap bmp = BitmapFactory.decodeFile(path);				
				findViewById(R.id.root).setBackgroundDrawable(new BitmapDrawable(bmp));
			}
		}				
		SplashLoadTask loader = new SplashLoadTask(this);
		loader.execute();
	}
	
	/**
	 * Clears cachedCover and always returns the constant 2.
	 */
	final int resetState() {
		cachedCover = null;
		return 2;
	}
}
