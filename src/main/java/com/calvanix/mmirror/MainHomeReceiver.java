/*
 * Broadcast receiver bound to one MainActivity. When the intent carries the matching action string
 * and its "action" extra is "home", it shows the tab bar again and selects the first tab.
 */
package com.calvanix.mmirror;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Receiver for home action
 */
class MainHomeReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MainHomeReceiver(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.calvanix.mmirror.MainActivity")) {
			String action = intent.getStringExtra("action");
			// With the constant written first, a missing extra (null) simply does not match
			// instead of throwing.
			if ("home".equals(action)) {
				activity.tabHost.getTabWidget().setVisibility(View.VISIBLE);
				activity.tabHost.setCurrentTab(0);
			}
		}
	}
}
