/*
 * Turns command broadcasts into calls on NotifyPushService. start builds Credentials, ServerConfig
 * and ConnectionSettings from three bundle extras; send passes on a message bundle with its id,
 * secure flag and key; stop ends the session. Any other or missing command is ignored.
 */
package com.calvanix.mmirror.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvanix.mmirror.data.ConnectionSettings;
import com.calvanix.mmirror.data.Credentials;
import com.calvanix.mmirror.data.ServerConfig;

/**
 * Carries out the commands that PushNotificationApi broadcasts: start, send and stop.
 */
class ServiceControllerReceiver extends BroadcastReceiver {
	final NotifyPushService service;

	ServiceControllerReceiver(NotifyPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra("command");
		if ("start".equals(command)) {
			service.startSession(
					new Credentials(intent.getBundleExtra("com.calvanix.pushnotification.AppParams")),
					new ServerConfig(intent.getBundleExtra("com.calvanix.pushnotification.LoginParams")),
					new ConnectionSettings(intent.getBundleExtra("com.calvanix.pushnotification.NetworkParams")));
		} else if ("send".equals(command)) {
			// A missing secure extra reads as false, so the message goes out unencrypted.
			service.send(intent.getStringExtra("msgId"), intent.getBooleanExtra("secure", false),
					intent.getStringExtra("msgKey"),
					intent.getBundleExtra("com.calvanix.pushnotification.MyMessage"));
		} else if ("stop".equals(command)) {
			service.stopSession();
		}
	}
}
