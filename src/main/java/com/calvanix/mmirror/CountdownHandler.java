/*
 * Handler that redraws Tab1's countdown label when it receives message code 1. A countdown of 0 or
 * more is shown as text, and a negative value hides the label. All other message codes are
 * ignored.
 */
package com.calvanix.mmirror;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CountdownHandler extends Handler {
    final Tab1Activity tab1Activity;

    CountdownHandler(Tab1Activity tab1Activity) {
        this.tab1Activity = tab1Activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (this.tab1Activity.countdown >= 0)
                    this.tab1Activity.countDownText.setText(String.valueOf(this.tab1Activity.countdown));
                else
                    this.tab1Activity.countDownText.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
