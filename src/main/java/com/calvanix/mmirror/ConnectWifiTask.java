/*
 * Background task that joins the Wi-Fi network named in Tab1Activity.deviceSsid and records the
 * device's address for later HTTP and messaging. doInBackground delegates to connect, which skips
 * the join when that SSID equals the stored session; otherwise it connects with the saved password
 * and polls for a local IP. onPostExecute and onCancelled both clear connectTask and dismiss the
 * connecting dialog. Success hands off to connectDevice, and failure shows the error and brings
 * back the take-photo button.
 */
package com.calvanix.mmirror;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.calvanix.mmirror.utils.HotSpotManager;

public class ConnectWifiTask extends AsyncTask<Void, Void, Boolean> {
    final Tab1Activity tab1Activity;

    public ConnectWifiTask(Tab1Activity tab1Activity) {
        this.tab1Activity = tab1Activity;
    }

    protected Boolean connect(Void... args) {
        String ssid = this.tab1Activity.deviceSsid;
        // Reads the preference key that PasswordSaveListener writes, with the same fallback that
        // Tab4Activity displays.
        String pwd = this.tab1Activity.prefs.getString("password", "00000000");
        // session holds the SSID of the last successful join, so a second connect to the same
        // network returns true at once without joining again.
        if (ssid.equals(this.tab1Activity.session)) {
            return true;
        } else if (HotSpotManager.connectToAp(this.tab1Activity, ssid, pwd)) {
            String ip = HotSpotManager.getLocalIpAddress();
            int dur = 0;
            // Polls every 100 ms. dur is 3000 after the 30th wait, which is not yet over the
            // limit, so the task gives up on the 31st wait, when dur reaches 3100 (about 3.1
            // seconds).
            while (ip == null) {
                Log.d("MMirror|Tab1", "Waiting for IP address...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dur += 100;
                if (dur > 3000) {
                    return false;
                }
                ip = HotSpotManager.getLocalIpAddress();
            }
            Log.i("MMirror|Tab1", String.format("My IP address is '%s'", ip));
            String[] tokens = ip.split("\\.");
            this.tab1Activity.deviceAddress = String.format("%s.%s.%s.1", tokens[0], tokens[1], tokens[2]);
            Log.i("MMirror|Tab1", String.format("Assumed AP IP address is '%s'", this.tab1Activity.deviceAddress));
            // session is set only after an address has been obtained, so a failed wait leaves it
            // unchanged and the next attempt joins again.
            this.tab1Activity.session = ssid;
            return true;
        } else {
            return false;
        }
    }

    protected void onConnectResult(Boolean ok) {
        // Runs on the UI thread. Clearing connectTask means the activity no longer holds this
        // finished task.
        this.tab1Activity.connectTask = null;
        this.tab1Activity.connectingDialog.dismiss();
        if (!ok) {
            this.tab1Activity.showConnectFailed();
            this.tab1Activity.takePhotoButton.setVisibility(View.VISIBLE);
        } else {
            this.tab1Activity.connectDevice();
        }
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return connect(args);
    }

    @Override
    protected void onCancelled() {
        this.tab1Activity.connectTask = null;
        this.tab1Activity.connectingDialog.dismiss();
        this.tab1Activity.showConnectFailed();
        this.tab1Activity.takePhotoButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onConnectResult(result);
    }

    @Override
    protected void onPreExecute() {
        this.tab1Activity.toast.setText("正在打开 M镜子...");
        this.tab1Activity.toast.show();
    }
}
