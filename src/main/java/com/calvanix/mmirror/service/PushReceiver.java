/*
 * Turns one NotifyPushService event broadcast into calls on each ClientListener of the given
 * PushNotificationApi, choosing the callback by the "event" extra. A missing or unknown event
 * notifies no one. A received message is decoded once from its Bundle, and the same instance goes
 * to every listener.
 */
package com.calvanix.mmirror.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvanix.mmirror.data.Message;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * 将NotifyPushService的事件广播转为ClientListener回调。transceiverStarted和loggedOn在通知监听器之前更新。
 */
class PushReceiver extends BroadcastReceiver {
	final PushNotificationApi api;

	PushReceiver(PushNotificationApi api) {
		this.api = api;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra("event");
		Message message = null;
		if ("onLoginResult".equals(event)) {
			// A transceiver that has just started has not logged on yet.
			PushNotificationApi.transceiverStarted = intent.getBooleanExtra("result", false);
			PushNotificationApi.loggedOn = false;
		} else if ("onConnectionChanged".equals(event)) {
			// Only a drop clears loggedOn. A reconnect leaves it false until an onError with code
			// 0 sets it.
			if (!intent.getBooleanExtra("connected", false)) {
				PushNotificationApi.loggedOn = false;
			}
		} else if ("onError".equals(event)) {
			// Code 0 marks the client logged on. Any other code, or a missing one read as -1,
			// marks it logged off.
			PushNotificationApi.loggedOn = intent.getIntExtra("code", -1) == 0;
		} else if ("onMessageReceived".equals(event)) {
			try {
				// A malformed date makes the Message constructor throw ParseException. The event
				// is then logged and no listener hears of it.
				message = new Message(intent.getBundleExtra("com.calvanix.pushnotification.MyMessage"));
			} catch (ParseException e) {
				Log.w("PushNotification-API", "Bad message: " + e.getMessage());
				return;
			}
		}
		// 遍历副本，监听器可能在回调中被删除
		for (ClientListener listener : new ArrayList<ClientListener>(api.listeners)) {
			if ("onLoginResult".equals(event)) {
				listener.onLoginResult(intent.getBooleanExtra("result", false));
			} else if ("onConnectionChanged".equals(event)) {
				listener.onConnectionChanged(intent.getBooleanExtra("connected", false));
			} else if ("onNotice".equals(event)) {
				listener.onNotice(intent.getStringExtra("notice"));
			} else if ("onError".equals(event)) {
				listener.onError(intent.getIntExtra("code", -1), intent.getStringExtra("detail"));
			} else if ("onStatusChanged".equals(event)) {
				// msgId arrives as a string. A missing or non-numeric value makes parseInt throw
				// NumberFormatException out of onReceive.
				listener.onStatusChanged(Integer.parseInt(intent.getStringExtra("msgId")),
						intent.getIntExtra("status", -1), intent.getStringExtra("detail"));
			} else if ("onMessageReceived".equals(event)) {
				listener.onMessageReceived(message);
			}
		}
	}
}
