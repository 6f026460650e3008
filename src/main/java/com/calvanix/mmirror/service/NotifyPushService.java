/*
 * A sticky service that owns at most one PushSession. Its package-private startSession, send and
 * stopSession calls are reachable from the ServiceControllerReceiver registered in onCreate.
 * Destroying the service unregisters that receiver and stops any running session, and binding is
 * not supported.
 */
package com.calvanix.mmirror.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.calvanix.mmirror.data.ConnectionSettings;
import com.calvanix.mmirror.data.Credentials;
import com.calvanix.mmirror.data.ServerConfig;

/**
 * 消息传输服务：接收PushNotificationApi的控制广播，与M镜子之间收发消息，并以广播报告每个事件
 */
public class NotifyPushService extends Service {
	private ServiceControllerReceiver controller = new ServiceControllerReceiver(this);
	private PushSession session;

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(controller, new IntentFilter("com.calvanix.pushnotification.ServiceController"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The start
		// intent itself is not read.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(controller);
		stopSession();
		super.onDestroy();
	}

	void startSession(Credentials credentials, ServerConfig serverConfig, ConnectionSettings settings) {
		// Stopping the old session first keeps at most one session alive.
		stopSession();
		session = new PushSession(this, credentials, serverConfig, settings);
		session.start();
	}

	void send(String msgId, boolean secure, String msgKey, Bundle message) {
		// With no session, the message is dropped without an error.
		if (session != null) {
			session.send(msgId, secure, msgKey, message);
		}
	}

	void stopSession() {
		if (session != null) {
			session.stop();
			session = null;
		}
	}
}
