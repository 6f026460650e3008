/*
 * Timer task that sends one takePhoto command to the device. It formats Tab1Activity's capture
 * options into a comma-separated key:value string and sends it through messageTransceiver with
 * msgKey.
 */
package com.calvanix.mmirror;

import android.annotation.SuppressLint;

import com.calvanix.mmirror.data.Message;

import java.util.Date;
import java.util.TimerTask;

class TakePhotoTimerTask extends TimerTask {
    final Tab1Activity tab1Activity;

    TakePhotoTimerTask(Tab1Activity tab1Activity) {
        this.tab1Activity = tab1Activity;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        // For example, flash on with everything else off, delay 3 and count 5 gives
        // "flash:on,led:off,portrait:off,depth:off,burst:off,delay:3,count:5".
        String content = String.format("flash:%s,led:%s,portrait:%s,depth:%s,burst:%s,delay:%d,count:%d",
                this.tab1Activity.flashEnabled ? "on" : "off",
                this.tab1Activity.ledEnabled ? "on" : "off",
                this.tab1Activity.portraitEnabled ? "on" : "off",
                this.tab1Activity.depthEnabled ? "on" : "off",
                this.tab1Activity.burstEnabled ? "on" : "off",
                this.tab1Activity.delaySeconds, this.tab1Activity.burstCount);
        Message msg = new Message("takePhoto", content, new Date());
        this.tab1Activity.messageTransceiver.sendMessage(String.valueOf(1), this.tab1Activity.msgKey, msg);
        // Cancelling after the send means the task runs at most once, even if it was scheduled to
        // repeat.
        cancel();
    }
}
