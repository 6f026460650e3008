/*
 * Makes the on-screen back arrow act like the back key by calling Tab4Activity.onBackPressed,
 * which broadcasts the home request.
 */
package com.calvanix.mmirror;

import android.view.View;

class Tab4BackListener implements View.OnClickListener {
    final Tab4Activity tab4Activity;

    Tab4BackListener(Tab4Activity tab4Activity) {
        this.tab4Activity = tab4Activity;
    }

    @Override
    public void onClick(View view) {
        this.tab4Activity.onBackPressed();
    }
}
