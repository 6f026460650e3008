/*
 * Holds connection timing and retry parameters and carries them between components as an Android
 * Bundle. toBundle writes every field under its own name, and the Bundle constructor reads the
 * same keys back.
 */
package com.calvanix.mmirror.data;

import android.os.Bundle;

/**
 * 连接参数设置
 */
public class ConnectionSettings {
	/**
	 * These defaults apply only through the no-argument constructor. The Bundle constructor
	 * overwrites all six fields, so a missing key yields 0 or false rather than these values.
	 */
	private int connectTimeout = 1000;
	private int reconnectCount = 2;
	private int reconnectDelay = 1000;
	private int loginTimeout = 3000;
	private int readTimeout = 100;
	private boolean autoRelogin = false;
	
	public ConnectionSettings() {
		// do nothing
	}
	
	public ConnectionSettings(Bundle bundle) {
		this.connectTimeout = bundle.getInt("connectTimeout");
		this.reconnectCount = bundle.getInt("reconnectCount");
		this.reconnectDelay = bundle.getInt("reconnectDelay");
		this.loginTimeout = bundle.getInt("loginTimeout");
		this.readTimeout = bundle.getInt("readTimeout");
		this.autoRelogin = bundle.getBoolean("autoRelogin");
	}
	
	/**
	 * Key names must match those read in the Bundle constructor for a round trip to restore every
	 * field.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("connectTimeout", this.connectTimeout);
		bundle.putInt("reconnectCount", this.reconnectCount);
		bundle.putInt("reconnectDelay", this.reconnectDelay);
		bundle.putInt("loginTimeout", this.loginTimeout);
		bundle.putInt("readTimeout", this.readTimeout);
		bundle.putBoolean("autoRelogin", this.autoRelogin);
		return bundle;
	}
	
	public int getConnectTimeout() {
		return connectTimeout;
	}
	
	public int getReconnectCount() {
		return reconnectCount;
	}
	
	public boolean isAutoRelogin() {
		return autoRelogin;
	}
	
	public int getReconnectDelay() {
		return reconnectDelay;
	}
	
	public int getLoginTimeout() {
		return loginTimeout;
	}
	
	public int getReadTimeout() {
		return readTimeout;
	}
}
