/*
 * Handles a Wi-Fi scan-results broadcast for Tab1. It looks for an access point whose SSID starts
 * with "MMirror-" and either starts ConnectWifiTask for it or reports failure and shows the
 * take-photo button again.
 */
package com.calvanix.mmirror;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.util.Log;
import android.view.View;

import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {
    final Tab1Activity tab1Activity;

    WifiScanReceiver(Tab1Activity tab1Activity) {
        this.tab1Activity = tab1Activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // scanning is cleared at once, so only the first broadcast after Tab1 sets the flag is
        // handled and later ones are ignored.
        if (this.tab1Activity.scanning) {
            this.tab1Activity.scanning = false;
            List<ScanResult> results = this.tab1Activity.wifiManager.getScanResults();
            boolean found = false;
            for (ScanResult result : results) {
                // The first matching SSID wins. It is stored in deviceSsid, which ConnectWifiTask
                // reads as the network to join.
                if (result.SSID.startsWith("MMirror-")) {
                    found = true;
                    this.tab1Activity.deviceSsid = result.SSID;
                    break;
                }
            }
            if (found) {
                // Kept in connectTask, which ConnectWifiTask clears when it finishes or is
                // cancelled.
                this.tab1Activity.connectTask = new ConnectWifiTask(this.tab1Activity);
                this.tab1Activity.connectTask.execute(new Void[]{null});
            } else {
                Log.w("MMirror|Tab1", "Not found!");
                // Same failure cleanup as in ConnectWifiTask, except that connectTask is not
                // cleared, since no task was started.
                this.tab1Activity.connectingDialog.dismiss();
                this.tab1Activity.showConnectFailed();
                this.tab1Activity.takePhotoButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
