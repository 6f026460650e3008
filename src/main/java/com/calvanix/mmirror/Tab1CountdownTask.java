/*
 * Timer task that decrements Tab1Activity.countdown on each run and posts a what=1 message to the
 * handler. Once countdown falls below -1, it cancels itself without posting.
 */
package com.calvanix.mmirror;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * Task for count down
 */
class Tab1CountdownTask extends TimerTask {
	private final Handler handler;
	final Tab1Activity activity;

	Tab1CountdownTask(Tab1Activity tab1Activity, Handler h) {
		this.activity = tab1Activity;
		this.handler = h;
	}
	@Override
	public void run() {
		activity.countdown--;
		if (activity.countdown < -1) {
			this.cancel();
		}
		else {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}
}
