/*
 * Robolectric tests of the photo album. They cover the Tab2Activity timeline, which groups photos
 * by day and has a select mode for deleting single photos or whole days, and the AlbumActivity
 * browser with its counter and its delete, share and beautify dialogs. Each test gets a mounted
 * card folder holding three JPEGs and a freshly initialized ImageLoader, which tearDown destroys.
 * Helpers build activities, run the main looper, and fetch rows and cells through the list
 * adapter.
 */
package com.calvanix.mmirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.calvanix.mmirror.adapter.TimelineViewHolder;
import com.calvanix.mmirror.data.DateGroup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * Milliseconds in a day, 86,400,000; the L keeps the product in long.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private File photos;
	private File today1;
	private File today2;
	private File older;

	@Before
	public void setUp() throws Exception {
		photos = TestSupport.mountCard();
		long now = System.currentTimeMillis();
		// Two files dated now and one three days back give two day groups. The names let the
		// browser test check name order apart from date order.
		today1 = TestSupport.jpeg(photos, "IMG_2.jpg", now);
		today2 = TestSupport.jpeg(photos, "IMG_3.jpg", now);
		older = TestSupport.jpeg(photos, "IMG_1.jpg", now - 3 * DAY);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
	}

	private static void settle() {
		// Runs main-looper tasks posted up to 50 ms ahead, so delayed work from loading or from
		// dialog clicks completes before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static Tab2Activity timeline() {
		Tab2Activity tab = Robolectric.buildActivity(Tab2Activity.class).setup().get();
		settle();
		return tab;
	}

	private static View row(Tab2Activity tab, int position) {
		ListView list = (ListView) tab.findViewById(R.id.timeline);
		// Asks the adapter for a new row with no view to reuse, so each call reflects the current
		// selection; the tests call it again after clicks rather than keep old rows.
		return list.getAdapter().getView(position, null, list);
	}

	private static View cell(View row, int index) {
		return ((ViewGroup) row.findViewById(R.id.grid)).getChildAt(index);
	}

	private static String pathOf(View cell) {
		return ((TimelineViewHolder) cell.getTag()).firstPath;
	}

	private static void confirm(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialogs use their own layouts, so buttons are found by id in the latest dialog's
		// window.
		dialog.getWindow().findViewById(button).performClick();
		settle();
	}

	@Test
	public void timelineGroupsPhotosByDayNewestFirst() {
		Tab2Activity tab = timeline();
		assertEquals("(3)", ((TextView) tab.findViewById(R.id.counter)).getText().toString());
		ListView list = (ListView) tab.findViewById(R.id.timeline);
		assertEquals(2, list.getAdapter().getCount());
		DateGroup first = (DateGroup) list.getAdapter().getItem(0);
		DateGroup second = (DateGroup) list.getAdapter().getItem(1);
		// A group's name is its date as yyyy.MM.dd. The older group's label is its weekday name in
		// the default locale, while today's group has its own label.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), first.getName());
		assertEquals("今天", first.getLabel());
		assertEquals(new SimpleDateFormat("EEEE").format(new Date(older.lastModified())), second.getLabel());
		// The today row holds both of today's photos, and the older row's first cell holds the
		// older file.
		assertEquals(2, ((ViewGroup) row(tab, 0).findViewById(R.id.grid)).getChildCount());
		assertEquals(older.getPath(), pathOf(cell(row(tab, 1), 0)));
		assertEquals("今天", ((TextView) row(tab, 0).findViewById(R.id.label)).getText().toString());
	}

	@Test
	public void selectModeSelectsPhotosOrWholeDaysAndDeletesThem() {
		Tab2Activity tab = timeline();
		TextView select = (TextView) tab.findViewById(R.id.select);
		select.performClick();
		assertEquals("取消", select.getText().toString());

		View photo = cell(row(tab, 1), 0);
		// In select mode a tap toggles the photo's selection. The action bar shows while anything
		// is selected and hides when the selection empties.
		photo.performClick();
		assertTrue(tab.selectedPaths.contains(older.getPath()));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.actions).getVisibility());
		assertEquals(View.VISIBLE, cell(row(tab, 1), 0).findViewById(R.id.selected).getVisibility());
		photo.performClick();
		assertTrue(tab.selectedPaths.isEmpty());
		assertEquals(View.GONE, tab.findViewById(R.id.actions).getVisibility());

		// Tapping a day's bar selects every photo of that day, here two.
		row(tab, 0).findViewById(R.id.bar).performClick();
		assertEquals(2, tab.selectedPaths.size());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.actions).getVisibility());

		tab.findViewById(R.id.delete).performClick();
		// Cancel keeps the files. The second confirm deletes only the selected day, drops the
		// counter to (1) and clears the selection.
		confirm(R.id.cancel);
		assertTrue(today1.exists());
		tab.findViewById(R.id.delete).performClick();
		confirm(R.id.delete);
		assertFalse(today1.exists());
		assertFalse(today2.exists());
		assertTrue(older.exists());
		assertEquals("(1)", ((TextView) tab.findViewById(R.id.counter)).getText().toString());
		assertEquals(View.GONE, tab.findViewById(R.id.actions).getVisibility());

		select.performClick();
		assertEquals("选择", select.getText().toString());
	}

	@Test
	public void tappingAPhotoOpensTheBrowserAtIt() {
		Tab2Activity tab = timeline();
		// Second cell of the today row. The intent carries all three paths in timeline order, so
		// position 1 indexes this photo in that flat list and the older file comes last.
		View photo = cell(row(tab, 0), 1);
		photo.performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), open.getComponent().getClassName());
		String[] all = open.getStringArrayExtra("photos");
		assertEquals(3, all.length);
		assertEquals(1, open.getIntExtra("position", -1));
		assertEquals(pathOf(photo), all[1]);
		assertEquals(older.getPath(), all[2]);
	}

	private static AlbumActivity browser(String[] paths, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
		// With null paths no extras are sent, so the browser lists the folder itself.
		if (paths != null) {
			intent.putExtra("photos", paths).putExtra("position", position);
		}
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		settle();
		return album;
	}

	private static String counter(Activity album) {
		return ((TextView) album.findViewById(R.id.counter)).getText().toString();
	}

	@Test
	public void browserCountsAndDeletesTheShownPhoto() {
		AlbumActivity album = browser(new String[] { today1.getPath(), today2.getPath(), older.getPath() }, 1);
		assertEquals(3, ((Gallery) album.findViewById(R.id.album)).getAdapter().getCount());
		// The counter is the one-based position over the count: index 1 of 3 gives (2/3).
		assertEquals("(2/3)", counter(album));

		// Deleting today2 leaves [today1, older], and index 1 now shows older, (2/2). Deleting
		// that last photo moves the index to 0, (1/1). Deleting the only photo left finishes the
		// activity.
		album.findViewById(R.id.delete).performClick();
		confirm(R.id.delete);
		assertFalse(today2.exists());
		assertArrayEquals(new String[] { today1.getPath(), older.getPath() }, album.files);
		assertEquals("(2/2)", counter(album));

		album.findViewById(R.id.delete).performClick();
		confirm(R.id.delete);
		assertFalse(older.exists());
		assertEquals(0, album.current);
		assertEquals("(1/1)", counter(album));

		album.findViewById(R.id.delete).performClick();
		confirm(R.id.delete);
		assertFalse(today1.exists());
		assertTrue(album.isFinishing());
	}

	@Test
	public void browserReadsTheFolderNewestNameFirstAndRefusesWithoutPhotos() {
		AlbumActivity album = browser(null, -1);
		// Listed by name, descending, not by modification date.
		assertArrayEquals(new String[] { today2.getPath(), today1.getPath(), older.getPath() }, album.files);

		today1.delete();
		today2.delete();
		older.delete();
		album = browser(null, -1);
		// An empty folder shows a message in the counter, and share, beautify and delete each show
		// it as a toast instead of a dialog. Resetting toasts first makes each check see only its
		// own click.
		assertEquals("没有照片", counter(album));
		for (int button : new int[] { R.id.share, R.id.beautify, R.id.delete }) {
			ShadowToast.reset();
			album.findViewById(button).performClick();
			assertEquals("没有照片", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Opens the share dialog, checks the given boxes, presses send and returns the activity that
	 * was started, or null if none was; the dialog must be closed by then.
	 */
	private static Intent share(AlbumActivity album, int... choices) {
		album.findViewById(R.id.share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int choice : choices) {
			((CheckBox) dialog.getWindow().findViewById(choice)).setChecked(true);
		}
		dialog.getWindow().findViewById(R.id.send).performClick();
		assertFalse(dialog.isShowing());
		return shadowOf(album).getNextStartedActivity();
	}

	@Test
	public void shareStartsTheChosenAppOrTheQqStandIn() {
		// The second path names no file; it is used below to make a share fail.
		AlbumActivity album = browser(new String[] { today1.getPath(), "/missing.jpg" }, 0);
		Intent weibo = share(album, R.id.qzone, R.id.weibo);
		assertEquals("com.sina.weibo", weibo.getComponent().getPackageName());
		assertEquals("file://" + today1.getPath(), weibo.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertEquals("com.renren.mobile.android", share(album, R.id.renren).getComponent().getPackageName());
		Intent wechat = share(album, R.id.weixin);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", wechat.getComponent().getClassName());
		assertEquals("file://" + today1.getPath(), wechat.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// This choice is handled inside the app and answers with a toast rather than an activity.
		// Pointing current at the missing path makes it report a failure.
		share(album, R.id.weibo, R.id.qzone);
		assertEquals("已分享到QQ空间", ShadowToast.getTextOfLatestToast());
		album.current = 1;
		share(album, R.id.qzone);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享到QQ空间失败："));
	}

	@Test
	public void beautifyOpensMeituOrTheEffectsPage() {
		AlbumActivity album = browser(new String[] { today1.getPath() }, 0);
		album.findViewById(R.id.beautify).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.system).performClick();
		Intent effects = shadowOf(album).getNextStartedActivity();
		assertEquals(EffectsFilterActivity.class.getName(), effects.getComponent().getClassName());
		assertEquals(today1.getPath(), effects.getStringExtra("filename"));

		album.findViewById(R.id.beautify).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mtxiuxiu).performClick();
		Intent meitu = shadowOf(album).getNextStartedActivity();
		assertEquals("com.mt.mtxx.mtxx", meitu.getComponent().getPackageName());
		assertEquals("file://" + today1.getPath(), meitu.getData().toString());
	}
}
