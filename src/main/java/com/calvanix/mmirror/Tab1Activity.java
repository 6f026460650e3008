/*
 * Drives a photo capture on a remote device. A tap or a volume key hides the shutter button, then
 * either scans Wi-Fi for the device or, when a session is already set, connects through the
 * PushNotificationApi transceiver. The transceiver reports back through the ClientListener
 * callbacks. onConnectionChanged counts authentication attempts, onError with code 0 schedules the
 * take-photo task, onStatusChanged starts the countdown once message 1 is confirmed, and
 * onMessageReceived handles progress, success or failure. Failures stop the transceiver, hide the
 * countdown and show the shutter button again, which marks that a new capture may start.
 */
package com.calvanix.mmirror;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calvanix.mmirror.data.ConnectionSettings;
import com.calvanix.mmirror.data.Credentials;
import com.calvanix.mmirror.data.Message;
import com.calvanix.mmirror.data.ServerConfig;
import com.calvanix.mmirror.service.ClientListener;
import com.calvanix.mmirror.service.PushNotificationApi;
import com.calvanix.mmirror.utils.DesCrypto;
import com.calvanix.mmirror.utils.HotSpotManager;

import java.util.Date;
import java.util.Timer;

public class Tab1Activity extends Activity implements View.OnClickListener, ClientListener {
	ImageView takePhotoButton;
    ImageView arrowLeft;
    ImageView arrowTop;
    private ImageView arrowRight;

    /**
     * 当前是否正在进行拍照
     */
    private boolean capturing;
    
    /**
     * 本次拍照指令的发起时间
     */
    Date startTime;
    
    SharedPreferences prefs;
    
    /**
     * 用于显示一般消息
     */
    Toast toast;
    
    /**
     * WIFI扫描的结果接收
     */
    private BroadcastReceiver wifiScanReceiver;
    
    /**
     * WIFI管理器，用于扫描附近的WIFI热点
     */
    WifiManager wifiManager;
    
    /**
     * 是否正在扫描WIFI热点
     */
    boolean scanning;
    
    /**
     * M镜子的地址，连接时使用
     */
    String deviceAddress;
    
    /**
     * 连接会话，为null时需要重新查找M镜子
     */
    String session;
    
    /**
     * 与M镜子之间的消息收发器
     */
    PushNotificationApi messageTransceiver;
    
    String deviceSsid;
    
    /**
     * 显示“正在连接”的不可取消窗口
     */
    AlertDialog connectingDialog;
    
    /**
     * 认证重试次数
     */
	private int retryCount;
	
	/**
	 * 收到的消息密钥
	 */
	String msgKey;
	
	/**
	 * 拍照倒计时的剩余时间
	 */
	int countdown;
	
	/**
	 * 显示拍照倒计时的控件
	 */
    TextView countDownText;
    
    /**
     * 保存照片的根目录，在存储卡指定的绝对路径下，不是特定应用目录
     */
	String photoDir;
	
	/**
	 * 设置的拍照延迟秒数，默认3
	 */
	int delaySeconds = 3;
	
	/**
	 * 设置的连拍数，默认3
	 */
	int burstCount = 3;
	
	/**
	 * 是否打开闪光
	 */
	boolean flashEnabled = false;
	
	/**
	 * 是否打开自拍灯
	 */
	boolean ledEnabled = false;
	
	/**
	 * 是否打开肖像模式
	 */
	boolean portraitEnabled = true;
	
	/**
	 * 是否打开景深模式
	 */
	boolean depthEnabled = false;
	
	/**
	 * 是否打开连拍模式
	 */
	boolean burstEnabled = false;
    /**
     * connectTask is cancelled in onLoginResult when the transceiver reports it stopped.
     */
    ConnectWifiTask connectTask = null;
	private boolean loggedIn = false;
	private Date lastBackPress;
	
	/**
	 * These three hashes are computed once, when the class loads. deviceSecret is the hash of
	 * appName, which is itself a hash.
	 */
	private static final String deviceName = DesCrypto.md5("MMirrorDevice");
	private static final String appName = DesCrypto.md5("MMirror");
	private static final String deviceSecret = DesCrypto.md5(appName);

	private void startCapture() {
		startTime = new Date();
		// retryCount starts at -1, so the first connection raises it to 0, which means the first
		// attempt and not a retry.
		retryCount = -1;
		capturing = true;
		if(session == null) {
			showConnectingDialog();
			
			// WIFI不可用则显示失败提示框
			if(!HotSpotManager.checkWifi(this)) {
				// The connecting dialog is not cancelable, so it has to be dismissed here before
				// the failure dialog replaces it.
				connectingDialog.dismiss();
				showConnectFailed();
				takePhotoButton.setVisibility(View.VISIBLE);
			} else {
				// 等待扫描结果处理
				toast.setText("正在查找 M镜子...");
				toast.show();
				
				// The scan runs asynchronously. Its results arrive through the WifiScanReceiver
				// registered in onCreate.
				wifiManager.startScan();
	            scanning = true;
			}
		} else {
			// 已有连接会话，直接连接
			connectDevice();
		}
	}

	private void showConnectingDialog() {
		connectingDialog = new AlertDialog.Builder(this).create();
		connectingDialog.setCancelable(false);
		connectingDialog.show();
		// The content view is set after show(), because AlertDialog installs its own layout when
		// it is first shown, which would replace a view set earlier.
		connectingDialog.getWindow().setContentView(R.layout.takephoto_connecting);
	}

	/**
	 * Neither the back key nor an outside touch closes this dialog. Only the close button's
	 * Tab1DismissListener does.
	 */
	final void showConnectFailed() {
		AlertDialog connectFailedDialog = new AlertDialog.Builder(this).create();
		connectFailedDialog.setCancelable(false);
		connectFailedDialog.setCanceledOnTouchOutside(false);
		connectFailedDialog.show();
		Window window = connectFailedDialog.getWindow();
		window.setContentView(R.layout.takephoto_connect_failed);
		ImageView closeButton = (ImageView) window
				.findViewById(R.id.close);
		closeButton.setOnClickListener(new Tab1DismissListener(this, connectFailedDialog));
	}

	final void connectDevice() {
		toast.setText("正在连接 M镜子...");
		toast.show();
		Credentials credentials = new Credentials("MMirrorDevice", deviceName, deviceSecret);
		// The port is fixed at 8888. The host is whatever deviceAddress holds when this call runs.
		ServerConfig serverConfig = new ServerConfig(deviceAddress, 8888, "MMirror", appName);
		ConnectionSettings settings = new ConnectionSettings();
		messageTransceiver.startTransceiver(credentials, serverConfig, settings);
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onStatusChanged(int msgId, int status, String statusText) {
		Log.i("MMirror|Tab1", String.format("Message '%s' send status: %s(#%d)", msgId, statusText, status));
		// Only status 0 for message 1 starts the countdown. Other ids or statuses are logged and
		// ignored.
		if (1 == msgId && status == 0) {
			toast.setText("拍照命令已确认");
			toast.show();
			
			// With a delay of 0 no countdown is shown. With 3, the text shows "3" at once and
			// Tab1CountdownTask first runs after 1000 ms, then every 1000 ms.
			if (0 != delaySeconds) {
				CountdownHandler callback = new CountdownHandler(this);
				countdown = delaySeconds;
				countDownText.setVisibility(View.VISIBLE);
				countDownText.setText(String.valueOf(countdown));
				// Each confirmation creates a new Timer with its own background thread, so the
				// task is handed the CountdownHandler to reach the UI.
				Timer timer = new Timer();
				timer.schedule(new Tab1CountdownTask(this, callback), 1000
						, 1000);
			}
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		Log.i("MMirror|Tab1", String.format("Login status: %s(#%d)", message, errorCode));
		// Code 0 is taken as a successful login, and negative codes as failures. Positive codes are
		// ignored.
		if(errorCode == 0) {
			loggedIn = true;
        	toast.setText("发送拍照命令...");
        	toast.show();

        	// The take-photo task runs on its own Timer thread 100 ms after login succeeds.
        	TakePhotoTimerTask callback = new TakePhotoTimerTask(this);
    		Timer timer = new Timer();
            timer.schedule(callback, 100);            					        	
		} else if(errorCode < 0) {
			// On a negative code the transceiver is stopped and the shutter button is shown again
			// before the message appears.
			messageTransceiver.stopTransceiver();
			countDownText.setVisibility(View.INVISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
			
			toast.setText(
					errorCode == -4 ? "亲，要排队哦！":String.format("认证失败：%s！", message));
			toast.show();
			// Clearing session makes the next startCapture scan for the device again instead of
			// reconnecting directly.
			session = null;
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onMessageReceived(Message message) {
		Log.i("MMirror|Tab1", "New message received");
		
		// Titles are matched exactly. Any other title is logged and otherwise ignored.
		if(message.getTitle().equals("takePhoto_progress")) {
			toast.setText(String.format("%s", message.getBody()));
			toast.show();
		} else if(message.getTitle().equals("takePhoto_success")) {
			capturing = false;
			
			DownloadPhotosTask task = new DownloadPhotosTask(this);
			// The message body is handed unchanged to DownloadPhotosTask as its only argument.
			task.execute(new String[] { message.getBody() });
		} else if(message.getTitle().equals("takePhoto_failed")) {
			capturing = false;
			
			messageTransceiver.stopTransceiver();
			countDownText.setVisibility(View.INVISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
    		
    		toast.setText(String.format("拍照失败：%s", message.getBody()));
    		toast.show();
		}
	}

	@Override
	public void onNotice(String logNotice) {
		Log.i("MMirror|Tab1", String.format("Received msgKey: %s", logNotice));
		// The last notice received is kept in msgKey and replaces any earlier one.
		msgKey = logNotice;
		toast.setText(String.format("收到消息密钥：%s...", logNotice));
    	toast.show();
	}

	@Override
	public void onLoginResult(boolean success) {
		Log.i("MMirror|Tab1", String.format("Message transceiver %s", success ? "started" : "stopped"));
		if(success) {
			// 消息收发器已启动
			toast.setText("消息接收器已启动");
			toast.show();								
		} else {
			// connectTask may be null when no Wi-Fi connection task was started, hence the check.
			if (this.connectTask != null) {
				this.connectTask.cancel(true);
			}
			
			// The UI is only reset when a capture is running. A stop outside a capture leaves the
			// button as it is.
			if (capturing) {
				this.messageTransceiver.stopTransceiver();

				this.countDownText.setVisibility(View.INVISIBLE);
				takePhotoButton.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * 连接建立后开始认证，重试达到两次时提示连接失败
     */
	@Override
	public void onConnectionChanged(boolean connected) {
		// Example: the first connect raises retryCount from -1 to 0 and shows no retry note. The
		// second shows "(第1次重试)". The third reaches 2, shows the failure dialog and clears
		// session.
		if(connected) {
			Log.i("MMirror|Tab1", "Logining...");
			this.loggedIn = false;
			this.retryCount++;
        	toast.setText("正在认证" + (this.retryCount > 0 ? "(第" + this.retryCount + "次重试)" : "") + "...");
        	toast.show();
        	if(this.retryCount >= 2) {
        		showConnectFailed();
        		session = null;
				takePhotoButton.setVisibility(View.VISIBLE);
        	}
		}
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab1);
		// This is the same folder MainActivity creates.
		this.photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GorShow/photos";
		ToggleButton flashSwitch = (ToggleButton) findViewById(R.id.flash);
		flashSwitch.setOnCheckedChangeListener(new FlashToggleListener(this));		
		ToggleButton ledSwitch = (ToggleButton) findViewById(R.id.led);
		ledSwitch.setOnCheckedChangeListener(new LedToggleListener(this));
		ToggleButton portrait = (ToggleButton) findViewById(R.id.portrait_mode);
		ToggleButton depth = (ToggleButton) findViewById(R.id.depth_mode);
		// Portrait and depth listeners each receive the other toggle, so one switch can change the
		// other.
		portrait.setOnCheckedChangeListener(new PortraitModeToggleListener(this, depth));
		depth.setOnCheckedChangeListener(new DepthModeToggleListener(this, portrait));
		ToggleButton burst = (ToggleButton) findViewById(R.id.burst_mode);		
		burst.setOnCheckedChangeListener(new BurstModeToggleListener(this));
		arrowLeft = (ImageView) findViewById(R.id.takephoto_arrow_left);
		arrowTop = (ImageView) findViewById(R.id.takephoto_arrow_top);
		arrowRight = (ImageView) findViewById(R.id.takephoto_arrow_right);
		takePhotoButton = (ImageView) findViewById(R.id.takephoto);
		takePhotoButton.setOnClickListener(this);		
		countDownText = (TextView) findViewById(R.id.count_down);

		// The activity registers itself as the listener, which routes every transceiver callback
		// to the methods above.
		messageTransceiver = new PushNotificationApi(this);
		messageTransceiver.addListener(this);

		prefs = getSharedPreferences("MMirror", MODE_PRIVATE);
		// A single Toast is reused through setText, so each new status replaces the one on screen
		// instead of queueing behind it.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        wifiScanReceiver = new WifiScanReceiver(this);
        // The receiver is unregistered in onDestroy, so each onCreate pairs with exactly one
        // unregister.
        registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        scanning = false;
        session = null;
	}

	@Override
	protected void onDestroy() {
		if(messageTransceiver != null) {
			messageTransceiver.dispose(this, true);
		}
		
		unregisterReceiver(wifiScanReceiver);
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		// Both volume keys act as a shutter. Unlike onClick, this path keeps the current
		// delaySeconds and burstCount without reading the preferences again.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// The button is hidden while a capture runs; that capture goes on alone.
			if (takePhotoButton.getVisibility() == View.VISIBLE) {
				takePhotoButton.setVisibility(View.INVISIBLE);
				startCapture();
			}
			
			// The key is consumed even while the button is hidden, so the volume does not change
			// during a capture.
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		if (v == takePhotoButton) {
			takePhotoButton.setVisibility(View.INVISIBLE);
			// Both values default to 3 when the preference key is absent.
			delaySeconds = prefs.getInt("delayTime", 3);
			burstCount = prefs.getInt("burstCount", 3);
			startCapture();
		}
	}

	@Override
	public void onBackPressed() {
		Date dtmNow = new Date();
		// Example: a press at 0 s shows the prompt. A second press at 2 s exits. A press at 4 s
		// instead shows the prompt again and restarts the 3000 ms window.
		if(lastBackPress == null || dtmNow.getTime() - lastBackPress.getTime() > 3000) {
			lastBackPress = new Date();
	    	Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}
}
