package com.calvanix.mmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.calvanix.mmirror.data.ConnectionSettings;
import com.calvanix.mmirror.data.Credentials;
import com.calvanix.mmirror.data.ServerConfig;
import com.calvanix.mmirror.device.MirrorStandIn;
import com.calvanix.mmirror.service.NotifyPushService;
import com.calvanix.mmirror.utils.DesCrypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MirrorTabTest {
	private File photos;
	private MirrorStandIn mirror;
	private ActivityController<Tab1Activity> controller;
	private ServiceController<NotifyPushService> service;
	private Tab1Activity tab;

	@Before
	public void setUp() throws Exception {
		photos = TestSupport.mountCard();
		controller = Robolectric.buildActivity(Tab1Activity.class).setup();
		tab = controller.get();
		// The tab starts the push service during its setup; that intent is taken here so the
		// service under test gets it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(NotifyPushService.class, started).create().startCommand(0, 1);
	}

	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy();
		service.destroy();
		if (mirror != null) {
			mirror.close();
		}
	}

	private void startMirror() throws Exception {
		mirror = new MirrorStandIn("127.0.0.1", 8888, 8088, new File(RuntimeEnvironment.getApplication().getCacheDir(), "mirror"));
	}

	/** What ConnectWifiTask leaves when the phone has joined the mirror's network. */
	private void joined() {
		tab.session = "MMirror-01";
		// The loopback address sends capture and download traffic to the local mirror.
		tab.deviceAddress = "127.0.0.1";
	}

	private static boolean toastStartsWith(String prefix) {
		String text = ShadowToast.getTextOfLatestToast();
		// Null until a toast has been shown.
		return text != null && text.startsWith(prefix);
	}

	private static boolean failedDialogShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The failed dialog is told apart from others by its close button; this is false when no
		// dialog is showing.
		return dialog != null && dialog.isShowing() && dialog.getWindow().findViewById(R.id.close) != null;
	}

	@Test
	public void portraitAndDepthAreExclusiveAndShowTheirArrows() {
		ToggleButton portrait = (ToggleButton) tab.findViewById(R.id.portrait_mode);
		ToggleButton depth = (ToggleButton) tab.findViewById(R.id.depth_mode);
		// Portrait starts checked. Depth and portrait exclude each other, with depth showing the
		// left arrow and portrait the top one, and unchecking the checked one leaves neither on.
		// Flash and LED toggle independently.
		assertTrue(portrait.isChecked());
		depth.performClick();
		assertFalse(portrait.isChecked());
		assertFalse(tab.portraitEnabled);
		assertTrue(tab.depthEnabled);
		assertEquals(View.VISIBLE, tab.arrowLeft.getVisibility());
		assertEquals(View.INVISIBLE, tab.arrowTop.getVisibility());
		portrait.performClick();
		assertFalse(depth.isChecked());
		assertEquals(View.INVISIBLE, tab.arrowLeft.getVisibility());
		assertEquals(View.VISIBLE, tab.arrowTop.getVisibility());
		portrait.performClick();
		assertFalse(tab.portraitEnabled || tab.depthEnabled);
		tab.findViewById(R.id.flash).performClick();
		tab.findViewById(R.id.led).performClick();
		assertTrue(tab.flashEnabled && tab.ledEnabled);
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithin3Seconds() {
		for (int press = 0; press < 2; press++) {
			assertFalse(tab.isFinishing());
			// Each press is a down then an up, and both show the exit prompt; only the second,
			// within 3 s of the first, finishes the tab.
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(tab.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(tab.isFinishing());
	}

	@Test
	public void captureDownloadsThePhotosAndOpensOne() throws Exception {
		startMirror();
		joined();
		// Burst, flash and depth are switched on before the shutter, and the button stays hidden
		// until the capture ends.
		tab.findViewById(R.id.burst_mode).performClick();
		tab.findViewById(R.id.flash).performClick();
		tab.findViewById(R.id.depth_mode).performClick();
		tab.findViewById(R.id.takephoto).performClick();
		assertEquals(View.INVISIBLE, tab.takePhotoButton.getVisibility());
		TestSupport.waitFor(() -> tab.countDownText.getVisibility() == View.VISIBLE, 10000);
		TestSupport.waitFor(() -> toastStartsWith("拍照成功"), 20000);

		String[] names = photos.list();
		// A burst of three gives three photos in the folder.
		assertEquals(3, names.length);
		String command = null;
		// The last send broadcast carries the command sent to the mirror. Its text lists every
		// switch, and delay and count are the values the tab uses with no saved settings.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("send".equals(sent.getStringExtra("command"))) {
				command = sent.getBundleExtra("com.calvanix.pushnotification.MyMessage").getString("body");
			}
		}
		assertEquals("flash:on,led:off,portrait:off,depth:on,burst:on,delay:3,count:3", command);
		Gallery gallery = (Gallery) tab.findViewById(R.id.photos);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(View.VISIBLE, tab.takePhotoButton.getVisibility());

		gallery.performItemClick(null, 0, 0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
		ImageView shown = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(shown.getDrawable());

		// Once that file is deleted, a tap shows a deleted-photo toast and opens nothing.
		new File(open.getStringExtra("photoPath")).delete();
		gallery.performItemClick(null, 0, 0);
		assertNull(shadowOf(tab).getNextStartedActivity());
		assertEquals("照片已经被删除！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findingTheMirrorFailsWithoutWifiOrItsNetwork() throws Exception {
		WifiManager wifi = (WifiManager) tab.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With Wi-Fi off and not switchable, the search fails at once: the failed dialog shows,
		// the connecting dialog is gone and the shutter is back.
		shadowOf(wifi).setWifiModifiable(false);
		tab.findViewById(R.id.takephoto).performClick();
		assertTrue(failedDialogShown());
		assertFalse(tab.connectingDialog.isShowing());
		assertEquals(View.VISIBLE, tab.takePhotoButton.getVisibility());

		shadowOf(wifi).setWifiModifiable(true);
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		shadowOf(wifi).setScanResults(Arrays.asList(home));
		// The tab consumes both volume keys, and volume up acts as the shutter.
		assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals("正在查找 M镜子...", ShadowToast.getTextOfLatestToast());
		AlertDialog connecting = tab.connectingDialog;
		assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// Scan results without the mirror's network end in the failed dialog and close the
		// connecting dialog that the search opened.
		tab.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		TestSupport.waitFor(MirrorTabTest::failedDialogShown, 2000);
		assertFalse(connecting.isShowing());
	}

	@Test
	public void mirrorNetworkIsJoinedWithTheSavedPassword() throws Exception {
		tab.prefs.edit().putString("password", "secret88").commit();
		WifiManager wifi = (WifiManager) tab.getSystemService(Context.WIFI_SERVICE);
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		ScanResult mirrorNet = new ScanResult();
		mirrorNet.SSID = "MMirror-01";
		shadowOf(wifi).setScanResults(Arrays.asList(home, mirrorNet));
		tab.findViewById(R.id.takephoto).performClick();
		tab.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// This machine has no wlan address, so the join ends in the failed dialog after 3 s.
		TestSupport.waitFor(MirrorTabTest::failedDialogShown, 10000);
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		// WifiConfiguration keeps the SSID and the pre-shared key in double quotes.
		assertEquals("\"MMirror-01\"", joined.SSID);
		assertEquals("\"secret88\"", joined.preSharedKey);
		assertNull(tab.session);
	}

	@Test
	public void mirrorRefusesBadCredentialsAndASecondPhone() throws Exception {
		startMirror();
		// The app password is wrong, so the mirror refuses the login and the tab reports an
		// authentication failure.
		tab.messageTransceiver.startTransceiver(new Credentials("MMirrorDevice", "wrong", DesCrypto.md5(DesCrypto.md5("MMirror"))),
				new ServerConfig("127.0.0.1", 8888, "MMirror", DesCrypto.md5("MMirror")), new ConnectionSettings());
		TestSupport.waitFor(() -> toastStartsWith("认证失败"), 10000);
		assertEquals("认证失败：账号或密码错误！", ShadowToast.getTextOfLatestToast());

		// A raw socket logs in with the right credentials in the wire format: both passwords are
		// DES-encrypted with the protect key, which is md5 applied twice to the client id. The
		// first reply line is the notice and the second is the login result, code 0.
		try (Socket first = new Socket("127.0.0.1", 8888)) {
			String key = DesCrypto.md5(DesCrypto.md5("MMirror"));
			JSONObject login = new JSONObject().put("type", "login").put("appId", "MMirrorDevice")
					.put("appPassword", DesCrypto.encrypt(key, DesCrypto.md5("MMirrorDevice")))
					.put("clientId", "MMirror").put("clientPassword", DesCrypto.encrypt(key, DesCrypto.md5("MMirror")));
			OutputStream out = first.getOutputStream();
			out.write((login + "\n").getBytes("UTF-8"));
			BufferedReader in = new BufferedReader(new InputStreamReader(first.getInputStream(), "UTF-8"));
			in.readLine();
			assertEquals(0, new JSONObject(in.readLine()).getInt("code"));

			joined();
			// While that first phone holds the mirror, this tab's capture is turned away with a
			// queue toast, its session is cleared and the shutter comes back within 2 s.
			tab.findViewById(R.id.takephoto).performClick();
			TestSupport.waitFor(() -> "亲，要排队哦！".equals(ShadowToast.getTextOfLatestToast()), 10000);
			assertNull(tab.session);
			TestSupport.waitFor(() -> tab.takePhotoButton.getVisibility() == View.VISIBLE, 2000);
		}
	}

	@Test
	public void unreadableCommandReportsTakePhotoFailed() throws Exception {
		startMirror();
		joined();
		// A delay of -1 goes into the command text; the mirror rejects it, the failure toast
		// quotes it, and nothing is downloaded.
		tab.prefs.edit().putInt("delayTime", -1).commit();
		tab.findViewById(R.id.takephoto).performClick();
		TestSupport.waitFor(() -> toastStartsWith("拍照失败"), 10000);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("delay:-1"));
		assertEquals(View.VISIBLE, tab.takePhotoButton.getVisibility());
		assertEquals(0, photos.list().length);
	}

	@Test
	public void silentMirrorGivesTheFailedDialogAtTheThirdConnection() throws Exception {
		try (ServerSocket silent = new ServerSocket()) {
			// Reuse lets this bind port 8888 even right after earlier tests closed it.
			silent.setReuseAddress(true);
			silent.bind(new InetSocketAddress("127.0.0.1", 8888));
			joined();
			// The OS completes connections in the listen backlog, so each connect succeeds but no
			// login reply ever comes. The first retry shows a retry toast, and the failed dialog
			// follows the third connection.
			tab.findViewById(R.id.takephoto).performClick();
			TestSupport.waitFor(() -> toastStartsWith("正在认证(第1次重试)"), 8000);
			assertFalse(failedDialogShown());
			TestSupport.waitFor(MirrorTabTest::failedDialogShown, 8000);
			assertNull(tab.session);
		}
	}

	@Test
	public void downloadRefusesNamesOutsideTheFolderAndReportsMissingOrCutPhotos() throws Exception {
		tab.deviceAddress = "127.0.0.1";
		DownloadPhotosTask task = new DownloadPhotosTask(tab);
		try (ServerSocket cut = new ServerSocket()) {
			cut.setReuseAddress(true);
			cut.bind(new InetSocketAddress("127.0.0.1", 8088));
			new Thread(() -> {
				// A one-shot server: it reads the request headers up to the blank line, announces
				// a chunk of 0x64 (100) bytes, sends only four and closes.
				try (Socket client = cut.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
					while (!request.readLine().isEmpty()) {
					}
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\nhalf".getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			// The connection drops in the middle of the photo.
			assertEquals("照片文件 cut.jpg 保存失败", task.downloadPhotos("cut.jpg;1"));
		}
		startMirror();
		// A name that climbs out of the folder is refused as a save failure and a name the mirror
		// lacks as a download failure; neither leaves a file behind.
		assertEquals("照片文件 ../x.jpg 保存失败", task.downloadPhotos("../x.jpg;1"));
		assertEquals("照片文件 none.jpg 下载失败", task.downloadPhotos("none.jpg;1"));
		assertEquals(0, photos.list().length);
	}
}
