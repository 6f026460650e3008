/*
 * Holds an app id, app password and login protect key, and converts them to and from an Android
 * Bundle using the field names as keys.
 */
package com.calvanix.mmirror.data;

import android.os.Bundle;

/**
 * 用户凭证
 */
public class Credentials {
	private String appId;
	private String appPassword;
	private String loginProtectKey;

	public Credentials() {
		// do nothing
	}
	
	/**
	 * Each field becomes null when its key is absent, since Bundle.getString returns null for
	 * missing keys; toBundle writes the same three keys, null values included.
	 */
	public Credentials(Bundle bundle) {
		this.appId = bundle.getString("appId");
		this.appPassword = bundle.getString("appPassword");
		this.loginProtectKey = bundle.getString("loginProtectKey");
	}
	
	public Credentials(String appId, String appPassword, String loginProtectKey) {
		this.appId = appId;
		this.appPassword = appPassword;
		this.loginProtectKey = loginProtectKey;
	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("appId", appId);
		bundle.putString("appPassword", appPassword);
		bundle.putString("loginProtectKey", loginProtectKey);
		return bundle;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppPassword() {
		return appPassword;
	}

	public String getLoginProtectKey() {
		return loginProtectKey;
	}
}
