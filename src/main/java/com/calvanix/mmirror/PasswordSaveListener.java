/*
 * Save button handler for the password dialog. An entry of 8 or more characters is stored under
 * the password preference, which ConnectWifiTask reads when joining, shown in Tab4Activity's
 * label, and then the dialog closes.
 */
package com.calvanix.mmirror;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class PasswordSaveListener implements View.OnClickListener {
    final Tab4Activity tab4Activity;
    private final EditText passwordField;
    private final Dialog dialog;

    PasswordSaveListener(Tab4Activity tab4Activity, EditText passwordField, Dialog dialog) {
        this.tab4Activity = tab4Activity;
        this.passwordField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String pwd = this.passwordField.getText().toString();
        // Input shorter than 8 characters keeps the dialog open with an error toast. Longer input
        // is saved unchanged.
        if (pwd.length() < 8) {
            Toast.makeText(this.tab4Activity, R.string.invalid_wifi_pwd, Toast.LENGTH_LONG).show();
        } else {
            this.tab4Activity.preferences.edit().putString("password", pwd).commit();
            this.tab4Activity.passwordText.setText(pwd);
            this.dialog.dismiss();
        }
    }
}
