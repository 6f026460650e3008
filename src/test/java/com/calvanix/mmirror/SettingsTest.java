/*
 * Robolectric tests that drive the settings tab and its sub-pages by clicking their views. They
 * check what lands in the "MMirror" shared preferences and which choice marker is visible. They
 * also check that the tab's labels follow the saved values after a resume, and that its dialogs
 * refuse bad input. A cover picked from the media provider must be saved and then shown by the
 * splash screen. Going back from the tab must broadcast a home request instead of finishing.
 */
package com.calvanix.mmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Reads the same preference file the activities write; Robolectric resets it between tests, so
	 * each test starts from the pages' defaults.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MMirror", 0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Exactly one flag may be VISIBLE and every other one must be INVISIBLE, not GONE; with marked
	 * = delayTime2Flag over three flags it expects INVISIBLE, VISIBLE, INVISIBLE.
	 */
	private static void assertMarked(Activity page, int marked, int... flags) {
		for (int flag : flags) {
			assertEquals(flag == marked ? View.VISIBLE : View.INVISIBLE, page.findViewById(flag).getVisibility());
		}
	}

	@Test
	public void pagesSaveAndMarkTheChoiceAndTheTabFollows() {
		ActivityController<Tab4Activity> controller = Robolectric.buildActivity(Tab4Activity.class).setup();
		Tab4Activity tab = controller.get();
		assertEquals("3秒", text(tab, R.id.delayTimeValue));
		assertEquals("3连", text(tab, R.id.burstCountValue));
		assertEquals("默认", text(tab, R.id.coverValue));
		assertEquals("亲", text(tab, R.id.nicknameValue));

		tab.findViewById(R.id.delayTimeContainer).performClick();
		// Robolectric only records the started intent and launches nothing, so the page is then
		// built separately.
		assertEquals(DelayTimeSettingsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		Activity delay = Robolectric.buildActivity(DelayTimeSettingsActivity.class).setup().get();
		int[] delayFlags = { R.id.delayTime1Flag, R.id.delayTime2Flag, R.id.delayTime3Flag };
		// With nothing saved, the first option is marked, matching the tab's "3秒" label.
		assertMarked(delay, R.id.delayTime1Flag, delayFlags);
		delay.findViewById(R.id.delayTime2Container).performClick();
		// The getter's default is 3, so reading 5 proves the click wrote the preference.
		assertEquals(5, prefs().getInt("delayTime", 3));
		assertMarked(delay, R.id.delayTime2Flag, delayFlags);
		delay.findViewById(R.id.delayTime3Container).performClick();
		assertEquals(0, prefs().getInt("delayTime", 3));
		assertMarked(delay, R.id.delayTime3Flag, delayFlags);
		delay.findViewById(R.id.goback).performClick();
		assertTrue(delay.isFinishing());

		Activity burst = Robolectric.buildActivity(BurstCountSettingsActivity.class).setup().get();
		burst.findViewById(R.id.burstCount3Container).performClick();
		assertEquals(10, prefs().getInt("burstCount", 3));
		assertMarked(burst, R.id.burstCount3Flag, R.id.burstCount1Flag, R.id.burstCount2Flag, R.id.burstCount3Flag);
		// Writing 5 directly and rebuilding the page shows that the marker is chosen from the
		// stored value when the page is created, here the second option.
		prefs().edit().putInt("burstCount", 5).commit();
		burst = Robolectric.buildActivity(BurstCountSettingsActivity.class).setup().get();
		assertMarked(burst, R.id.burstCount2Flag, R.id.burstCount1Flag, R.id.burstCount2Flag, R.id.burstCount3Flag);

		// The tab was created before the changes, so its labels only change if it rereads the
		// preferences on resume; 0 shows as "无延时" and 5 as "5连".
		controller.pause().resume();
		assertEquals("无延时", text(tab, R.id.delayTimeValue));
		assertEquals("5连", text(tab, R.id.burstCountValue));
	}

	/** The media provider's row for the picked image (the host's part). */
	public static class MediaRows extends ContentProvider {
		/**
		 * Shared between the test and the provider; it must be set before the activity queries,
		 * because query returns it for any URI.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row has one value, so the caller must ask for exactly one column;
			// MatrixCursor.addRow rejects a row whose length differs from the column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedCoverIsSavedAndShownBySplash() throws Exception {
		// A real JPEG is needed so the splash screen can decode it into a bitmap.
		File image = TestSupport.jpeg(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg", System.currentTimeMillis());
		MediaRows.path = image.getPath();
		// "media" is the MediaStore authority, so the content URI handed back below resolves to
		// this provider.
		Robolectric.buildContentProvider(MediaRows.class).create("media");

		ActivityController<CoverSettingsActivity> controller = Robolectric.buildActivity(CoverSettingsActivity.class).setup();
		CoverSettingsActivity cover = controller.get();
		assertMarked(cover, R.id.cover1Flag, R.id.cover1Flag, R.id.cover2Flag);
		cover.findViewById(R.id.cover2Container).performClick();
		Intent pick = shadowOf(cover).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Starting the picker saves nothing; the choice is stored only once a result comes back.
		assertEquals(0, prefs().getInt("cover", 0));

		// The id 7 is arbitrary, because MediaRows ignores the URI; the activity turns the URI
		// into the file path through the provider's row.
		shadowOf(cover).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		assertEquals(1, prefs().getInt("cover", 0));
		assertEquals(image.getPath(), prefs().getString("cover_image", null));
		assertMarked(cover, R.id.cover2Flag, R.id.cover1Flag, R.id.cover2Flag);

		// Built after the save, so it reads cover = 1 and cover_image and sets the picture as the
		// root's background.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.findViewById(R.id.root).getBackground() instanceof BitmapDrawable);

		cover.findViewById(R.id.cover1Container).performClick();
		// The getter's default here is 1, so reading 0 proves the reset was written rather than
		// left absent.
		assertEquals(0, prefs().getInt("cover", 1));
		assertMarked(cover, R.id.cover1Flag, R.id.cover1Flag, R.id.cover2Flag);
	}

	/**
	 * Opens the dialog behind the container, types into its input field and presses OK, then
	 * returns it so the caller can see whether it stayed open. The dialog's views are looked up
	 * through its window.
	 */
	private static Dialog dialogFrom(Activity tab, int container, String input) {
		tab.findViewById(container).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.input)).setText(input);
		dialog.getWindow().findViewById(R.id.ok).performClick();
		return dialog;
	}

	@Test
	public void nicknameAndPasswordDialogsRefuseBadValues() {
		Tab4Activity tab = Robolectric.buildActivity(Tab4Activity.class).setup().get();
		// An empty nickname brings up the invalid-nickname toast and leaves the dialog open.
		Dialog dialog = dialogFrom(tab, R.id.nicknameContainer, "");
		assertEquals(tab.getString(R.string.invalid_nickname), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog = dialogFrom(tab, R.id.nicknameContainer, "小明");
		assertFalse(dialog.isShowing());
		assertEquals("小明", prefs().getString("nickname", null));
		assertEquals("小明", text(tab, R.id.nicknameValue));

		// Seven characters are refused and eight accepted, so the password length limit lies
		// between them.
		dialog = dialogFrom(tab, R.id.passwordContainer, "1234567");
		assertEquals(tab.getString(R.string.invalid_wifi_pwd), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Nothing but the getter's default was stored by the refused attempt.
		assertEquals("00000000", prefs().getString("password", "00000000"));
		dialog = dialogFrom(tab, R.id.passwordContainer, "12345678");
		assertFalse(dialog.isShowing());
		assertEquals("12345678", prefs().getString("password", null));
		assertEquals("12345678", text(tab, R.id.passwordValue));

		tab.findViewById(R.id.aboutContainer).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backByKeyOrArrowSendsTheHomeBroadcast() {
		Tab4Activity tab = Robolectric.buildActivity(Tab4Activity.class).setup().get();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		tab.findViewById(R.id.goback).performClick();
		assertFalse(tab.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.size());
		for (Intent intent : sent) {
			assertEquals("com.calvanix.mmirror.MainActivity", intent.getAction());
			assertEquals("home", intent.getStringExtra("action"));
		}
	}
}
