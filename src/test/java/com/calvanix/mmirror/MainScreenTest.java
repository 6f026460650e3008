/*
 * Tests the splash screen and MainActivity's tab host. The splash opens MainActivity after its
 * task and may show a custom cover. The main screen builds four tabs, creates the photo folder,
 * initializes ImageLoader and refuses to run without a card. It also handles the album tab's back
 * press and a disabled tab. tearDown destroys ImageLoader only when a test got it initialized.
 */
package com.calvanix.mmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@After
	public void tearDown() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	private static Activity splashThrough() {
		// InlineExecutorService runs AsyncTask work at once on the calling thread, so the splash
		// task is done when setup returns and idle then delivers its results.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	@Test
	public void splashOpensMainActivityAfterItsTask() {
		long start = System.currentTimeMillis();
		Activity splash = splashThrough();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// At least 800 ms pass, so the splash holds that long even with inline tasks.
		assertTrue(System.currentTimeMillis() - start >= 800);
		// With no saved cover, the root background is not a bitmap.
		assertFalse(splash.findViewById(R.id.root).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void splashShowsTheCustomCover() throws Exception {
		File cover = TestSupport.jpeg(RuntimeEnvironment.getApplication().getFilesDir(), "cover.jpg", System.currentTimeMillis());
		// A cover setting of 1 together with a path selects the custom image.
		RuntimeEnvironment.getApplication().getSharedPreferences("MMirror", 0).edit()
				.putInt("cover", 1).putString("cover_image", cover.getPath()).commit();
		Activity splash = splashThrough();
		assertTrue(splash.findViewById(R.id.root).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void mainScreenHasFourTabsAndThePhotoFolder() {
		File photos = TestSupport.mountCard();
		// Removing the folder lets the test check that MainActivity creates it again.
		photos.delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.tabHost.getTabWidget();
		String[] titles = { "镜子", "相册", "炫场", "设置" };
		for (int i = 0; i < 4; i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_name);
			assertEquals(titles[i], title.getText().toString());
		}
		// Tabs 0 and 2 report disabled and tab 1 enabled; the disabled third tab also greys its
		// icon and title.
		assertFalse(tabs.getChildTabViewAt(0).isEnabled());
		assertTrue(tabs.getChildTabViewAt(1).isEnabled());
		assertFalse(tabs.getChildTabViewAt(2).isEnabled());
		assertFalse(tabs.getChildTabViewAt(2).findViewById(R.id.iv_icon).isEnabled());
		assertEquals(Color.GRAY, ((TextView) tabs.getChildTabViewAt(2).findViewById(R.id.tv_name)).getCurrentTextColor());
		// The first tab's activity lives under the id tab0 in the local activity manager.
		assertTrue(main.getLocalActivityManager().getActivity("tab0") instanceof Tab1Activity);
		assertTrue(photos.isDirectory());
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void withoutCardItToastsAndFinishes() {
		// No card is mounted here, so the activity shows the insert-card toast and finishes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("请插入外部SD存储卡", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void albumHidesTheTabBarAndItsBackShowsItOnTheMirrorTab() {
		TestSupport.mountCard();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.tabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the album tab hides the tab bar; back from the album shows the bar again and
		// returns to tab 0.
		assertEquals(View.GONE, main.tabHost.getTabWidget().getVisibility());
		Activity album = main.getLocalActivityManager().getActivity("tab1");
		assertTrue(album instanceof Tab2Activity);
		album.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.tabHost.getTabWidget().getVisibility());
		assertEquals(0, main.tabHost.getCurrentTab());
	}

	@Test
	public void disabledTabShowsItsLayout() {
		TestSupport.mountCard();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.tabHost.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		Activity tab3 = main.getLocalActivityManager().getActivity("tab2");
		assertTrue(tab3 instanceof Tab3Activity);
		// The disabled tab's activity still has its layout as the single child of its content
		// view.
		assertEquals(1, ((android.view.ViewGroup) tab3.findViewById(android.R.id.content)).getChildCount());
	}
}
