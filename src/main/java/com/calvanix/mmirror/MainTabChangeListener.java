/*
 * Tab-change listener that hides the MainActivity tab bar with GONE, so it takes no layout space,
 * when "tab1" or "tab3" becomes current. Other ids leave it unchanged. MainHomeReceiver shows it
 * again on "home".
 */
package com.calvanix.mmirror;

import android.view.View;
import android.widget.TabHost;

/**
 * Listener for tab change event
 */
class MainTabChangeListener implements TabHost.OnTabChangeListener {
	final MainActivity activity;

	MainTabChangeListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onTabChanged(String tabId) {
		if ("tab1".equals(tabId)) {
			activity.tabHost.getTabWidget().setVisibility(View.GONE);
		}
		else if ("tab3".equals(tabId)) {
			activity.tabHost.getTabWidget().setVisibility(View.GONE);
		}
	}
}
