/*
 * Save button handler for the nickname dialog. A non-empty entry is stored under the nickname
 * preference, copied into Tab4Activity's label, and then the dialog closes.
 */
package com.calvanix.mmirror;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class NicknameSaveListener implements View.OnClickListener {
    final Tab4Activity tab4Activity;
    private final EditText nicknameField;
    private final Dialog dialog;

    NicknameSaveListener(Tab4Activity tab4Activity, EditText nicknameField, Dialog dialog) {
        this.tab4Activity = tab4Activity;
        this.nicknameField = nicknameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String nick = this.nicknameField.getText().toString();
        // Empty input keeps the dialog open with an error toast. Whitespace-only text is not
        // empty, so it is saved.
        if (nick.isEmpty()) {
            Toast.makeText(this.tab4Activity, R.string.invalid_nickname, Toast.LENGTH_LONG).show();
        } else {
            // commit writes synchronously, so the value is stored before the label changes.
            this.tab4Activity.preferences.edit().putString("nickname", nick).commit();
            this.tab4Activity.nicknameText.setText(nick);
            this.dialog.dismiss();
        }
    }
}
