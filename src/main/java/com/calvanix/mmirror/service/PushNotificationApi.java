/*
 * Gives a client a way to talk to a background push service using only Android intents. The
 * constructor registers a receiver for the service's notify action and starts the service once per
 * process. Start, stop and send requests are broadcast to the controller action with a "command"
 * extra, limited to this app's package. The static flags are shared by every instance in the
 * process. Calls should go in this order: construct, startTransceiver, then sendMessage once
 * loggedOn is true, and dispose last.
 */
package com.calvanix.mmirror.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.calvanix.mmirror.data.ConnectionSettings;
import com.calvanix.mmirror.data.Credentials;
import com.calvanix.mmirror.data.Message;
import com.calvanix.mmirror.data.ServerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推送服务API
 */
public class PushNotificationApi {
	/**
	 * Shared by all instances, so only the first constructed instance starts the service until
	 * stopNotifyService clears the flag.
	 */
	private static boolean serviceStarted = false;
	/**
	 * This class only reads transceiverStarted and loggedOn; their package-private access lets
	 * other classes in the package set them.
	 */
	static boolean transceiverStarted = false;
	static boolean loggedOn = false;

	private Context context;
	private PushReceiver receiver = new PushReceiver(this);
	/**
	 * Package-private and unsynchronized, so it is a plain list that any code in the package can
	 * also read.
	 */
	List<ClientListener> listeners = new ArrayList<ClientListener>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            所在Activity的Context
	 */
	public PushNotificationApi(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvanix.pushnotification.NotifyPushService");
		// The registration stays in force until dispose unregisters it; calling dispose a second
		// time makes unregisterReceiver throw IllegalArgumentException.
		context.registerReceiver(receiver, filter);
		if (!serviceStarted) {
			// With a null class name, none of the notification extras are attached, so the logo
			// value -1 is never sent.
			startNotifyService(context, null, -1, null, null);
			serviceStarted = true;
		}
	}

	/**
	 * 停止消息传输服务
	 * 
	 * @param context
	 *            所在Activity的Context
	 */
	private void stopNotifyService(Context context) {
		if (serviceStarted) {
			Intent serviceIntent = new Intent(context, NotifyPushService.class);
			context.stopService(serviceIntent);
			serviceStarted = false;
		}
	}

	/**
	 * 启动消息传输服务
	 * 
	 * @param context
	 *            所在Activity的Context
	 * @param activityClassName
	 *            Activity中主类名称（含完整包路径）
	 * @param logo
	 *            消息通知栏中消息的图标ID
	 * @param notifyTitle
	 *            消息通知栏中消息的主标题
	 * @param notifyMsg
	 *            消息通知栏中消息的副标题文本
	 */
	private void startNotifyService(Context context, String activityClassName,
			int logo, String notifyTitle, String notifyMsg) {
		Intent serviceIntent = new Intent(context, NotifyPushService.class);
		if (activityClassName != null) {
			serviceIntent.putExtra("MainActivityClassName", activityClassName);
			serviceIntent.putExtra("notification_logo", logo);
			serviceIntent.putExtra("notification_title", notifyTitle);
			serviceIntent.putExtra("notification_message", notifyMsg);
		}
		Log.d("PushNotification-API", "Starting notify push service...");
		context.startService(serviceIntent);
	}

	/**
	 * 停止消息传输
	 */
	public void stopTransceiver() {
		if (transceiverStarted) {
			Intent intent = new Intent();
			intent.setAction("com.calvanix.pushnotification.ServiceController");
			// setPackage keeps the controller broadcast inside this app's own receivers.
			intent.setPackage(context.getPackageName());
			intent.putExtra("command", "stop");
			context.sendBroadcast(intent);
		}	
	}

	/**
	 * 释放资源
	 * 
	 * @param context
	 *            所在Activity的Context
	 * @param stopNSService
	 *            是否停止消息传输服务
	 */
	public void dispose(Context context, boolean stopNSService) {
		// 遍历副本，避免在遍历时修改监听器列表
		for (Iterator<ClientListener> i = new ArrayList<ClientListener>(listeners).iterator(); i.hasNext();) {
			// Each removal goes through removeListener, so the list is empty before the receiver
			// is unregistered.
			removeListener(i.next());
		}
		context.unregisterReceiver(receiver);
		if (stopNSService) {
			stopNotifyService(context);
		}
	}

	/**
	 * 启动消息传输
	 * 
	 * @param credentials
	 *            应用参数
	 * @param serverConfig
	 *            登录参数
	 * @param connectionSettings
	 *            网络连接参数
	 */
	public void startTransceiver(Credentials credentials,
			ServerConfig serverConfig, ConnectionSettings connectionSettings) {
		// The stop broadcast is sent before the start broadcast; both are asynchronous, so
		// ordering depends on delivery.
		if (transceiverStarted) {
			Log.d("PushNotification-API", "Stopping message transceiver...");
			stopTransceiver();
		}
		Intent intent = new Intent();
		intent.setAction("com.calvanix.pushnotification.ServiceController");
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", "start");
		intent.putExtra("com.calvanix.pushnotification.AppParams",
				credentials.toBundle());
		intent.putExtra("com.calvanix.pushnotification.LoginParams",
				serverConfig.toBundle());
		intent.putExtra("com.calvanix.pushnotification.NetworkParams",
				connectionSettings.toBundle());
		Log
				.d("PushNotification-API",
						"Sending broadcast for starting message transceiver...");
		context.sendBroadcast(intent);
	}

	/**
	 * 增加消息传输客户端事件监听器
	 * 
	 * @param listener
	 *            消息传输客户端事件监听器
	 */
	public void addListener(ClientListener listener) {
		listeners.add(listener);
	}

	/**
	 * 发送消息
	 * 
	 * @param msgID
	 *            消息ID
	 * @param msgKey
	 *            消息加密密钥。当消息要加密后传输时，该值为密钥字符串，否则应设为 <b>null</b>
	 * @param message
	 *            消息
	 */
	public void sendMessage(String msgID, String msgKey, Message message) {
		// Precondition: loggedOn must already be true, otherwise no intent is sent.
		if (!loggedOn) {
			throw new RuntimeException("Not logon yet!");
		}
		Intent intent = new Intent();
		intent.setAction("com.calvanix.pushnotification.ServiceController");
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", "send");
		intent.putExtra("msgId", msgID);
		// For example, msgKey null or "" gives secure false and no msgKey extra, while "abc" gives
		// secure true and attaches the key.
		boolean secure = !(msgKey == null || "".equals(msgKey));
		intent.putExtra("secure", secure);
		if (secure) {
			intent.putExtra("msgKey", msgKey);
		}
		intent.putExtra("com.calvanix.pushnotification.MyMessage", message
				.toBundle());
		context.sendBroadcast(intent);
	}

	/**
	 * 删除消息传输客户端事件监听器
	 * 
	 * @param listener
	 *            消息传输客户端事件监听器
	 */
	public void removeListener(ClientListener listener) {
		// List.remove drops only the first matching entry, so a listener added twice needs two
		// calls, and an absent listener is a no-op.
		listeners.remove(listener);
	}
}
