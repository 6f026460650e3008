/*
 * Holds the peer host and port plus a client id and password, and converts them to and from an
 * Android Bundle keyed by field name.
 */
package com.calvanix.mmirror.data;

import android.os.Bundle;

/**
 * 服务器配置信息
 */
public class ServerConfig {
	private String peerHost;
	private int peerPort;
	private String clientId;
	private String clientPassword;
	
	public ServerConfig() {
		// do nothing
	}
	
	/**
	 * Absent keys give null strings and port 0, because Bundle.getString and getInt fall back to
	 * those values. toBundle writes all four keys, so a round trip restores every field.
	 */
	public ServerConfig(Bundle bundle) {
		this.peerHost = bundle.getString("peerHost");
		this.peerPort = bundle.getInt("peerPort");
		this.clientId = bundle.getString("clientId");
		this.clientPassword = bundle.getString("clientPassword");
	}
	
	public ServerConfig(String peerHost, int peerPort, String clientId, String clientPassword) {
		this.peerHost = peerHost;
		this.peerPort = peerPort;
		this.clientId = clientId;
		this.clientPassword = clientPassword;
	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("peerHost", peerHost);
		bundle.putInt("peerPort", peerPort);
		bundle.putString("clientId", clientId);
		bundle.putString("clientPassword", clientPassword);
		return bundle;
	}

	public String getPeerHost() {
		return peerHost;
	}

	public int getPeerPort() {
		return peerPort;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientPassword() {
		return clientPassword;
	}
}
