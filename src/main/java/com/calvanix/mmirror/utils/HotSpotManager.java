/*
 * Finds the device's IPv4 address on a wlan interface and switches the WiFi radio between hotspot
 * and client use. openWifi and connectToAp each call closeAp first, which turns the hotspot off
 * through setWifiApEnabled looked up by reflection, and then enable WiFi. checkWifi calls openWifi
 * only when WiFi is off. connectToAp goes on to add and enable a WPA-PSK network for the given
 * SSID and password. Exceptions these methods catch are logged and turned into false or null.
 */
package com.calvanix.mmirror.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HotSpotManager {
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				// Only interfaces whose name contains wlan, such as wlan0, are searched.
				if (intf.getName().contains("wlan")) {
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// A 4-byte address is IPv4; the first non-loopback one found is returned.
						if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
							Log.d("MMirror|HotSpotManager", inetAddress.getHostAddress());
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("MMirror|HotSpotManager", ex.toString());
		}
		return null;
	}

	/**
	 * True when WIFI is on or turning on. WIFI that is off is first turned on by openWifi.
	 */
	public static boolean checkWifi(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// openWifi's result only says that setWifiEnabled did not throw, so the actual state is
		// read afterwards.
		if (!wm.isWifiEnabled() && !openWifi(context)) {
			return false;
		}
		int state = wm.getWifiState();
		// ENABLING counts as success, since the radio may still be starting right after openWifi.
		return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING;
	}

	public static boolean openWifi(Context context) {
		Log.i("MMirror|HotSpotManager", "Openning WIFI...");
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		closeAp(context);
		boolean ok = true;
		try {
			wm.setWifiEnabled(true);
		} catch (Exception ex) {
			ok = false;
			Log.e("MMirror|HotSpotManager", String.format("Failed to open WIFI: %s", ex.getMessage()));
		}
		return ok;
	}

	public static boolean closeAp(Context context) {
		Log.i("MMirror|HotSpotManager", "Closing AP...");
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);	
		WifiConfiguration ac = new WifiConfiguration();
		boolean ok = false;
		try {
			// Hidden API, reached through reflection
			Method wmMethod = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
					boolean.class);
			// A missing method or a failed call lands in the catch and leaves ok false.
			ok = (Boolean) wmMethod.invoke(wm, ac, false);
			Log.i("MMirror|HotSpotManager", ok ? "OK" : "FAILED");
		} catch (Exception ex) {
			Log.w("MMirror|HotSpotManager", String.format("Exception: %s", ex.getMessage()));
		}
		return ok;
	}
	
	public static boolean connectToAp(Context context, String apSsid, String pwd) {
		Log.i("MMirror|HotSpotManager", String.format("Connecting to AP '%s'...", apSsid));
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The result is ignored, so the connection attempt goes on even if the hotspot could not
		// be closed.
		closeAp(context);
		try {
			wm.setWifiEnabled(true);
		} catch (Exception ex) {
			Log.e("MMirror|HotSpotManager", String.format("Failed to open WIFI: %s", ex.getMessage()));
			return false;
		}
		WifiConfiguration conf = new WifiConfiguration();
		// Double quotes mark the SSID and key as ASCII text rather than hex.
		conf.SSID = "\"" + apSsid + "\""; 
		conf.preSharedKey = "\"" + pwd + "\"";
		conf.hiddenSSID = true;
		conf.status = WifiConfiguration.Status.ENABLED;
		conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

		// addNetwork returns -1 on failure, which enableNetwork then rejects; true asks to disable
		// all other configured networks.
		int nid = wm.addNetwork(conf);
		return wm.enableNetwork(nid, true);
	}
}
