/*
 * Starts the app from its launch intent. It builds the splash activity, waits up to 5 s for it to
 * start the next activity, then builds that one from the same intent and prints its tab titles and
 * the current tab's activity. Finally it draws the window's decor view into a bitmap and saves it
 * as a PNG under target; native graphics mode lets the drawing produce real pixels.
 */
package com.calvanix.mmirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does, under Robolectric (the app's Android host here):
 * mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		TestSupport.mountCard();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The splash starts the next activity later, so this polls; peek leaves the intent in
		// place for the get below.
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash opened " + next.getComponent().getClassName());

		MainActivity main = (MainActivity) Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabWidget tabs = main.tabHost.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_name);
			System.out.println("Tab " + i + ": " + title.getText());
		}
		System.out.println("Current tab: " + main.getCurrentActivity().getClass().getName());

		View screen = main.getWindow().getDecorView();
		// Sized to the laid-out decor view; a zero width or height makes createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen saved to " + file.getAbsolutePath());
	}
}
