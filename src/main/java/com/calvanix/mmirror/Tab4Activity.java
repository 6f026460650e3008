/*
 * Settings screen. Each row either opens a separate settings activity (delay, burst count, cover)
 * or shows a dialog here (nickname, password, about), and onResume refreshes every value label
 * from the "MMirror" shared preferences. The preferences field is set in onCreate and shared with
 * the dialog save listeners, which write through it and update nicknameText and passwordText
 * directly. Back, from the key or the on-screen arrow, becomes a broadcast to the main activity
 * instead of the default finish.
 */
package com.calvanix.mmirror;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Tab4Activity extends Activity implements View.OnClickListener {

    /**
     * Row containers. onClick matches the clicked view against these by reference.
     */
    private RelativeLayout delayTimeLayout;
    private RelativeLayout burstCountLayout;
    private RelativeLayout coverLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout aboutLayout;
    /**
     * Value labels, filled in onResume.
     */
    private TextView delayTimeText;
    private TextView burstCountText;
    private TextView coverText;
    /**
     * Package-visible so the save listeners can show a new value at once, without waiting for
     * onResume.
     */
    TextView nicknameText;
    TextView passwordText;

    /**
     * Opened in onCreate. The save listeners write through it, and onResume and the dialogs read
     * it.
     */
    SharedPreferences preferences;

    @SuppressLint("InflateParams")
    private void showNicknameDialog() {
        // The dialog is shown first, then its window gets a transparent background and the
        // nickname layout. The input and buttons are therefore looked up from the window after
        // those calls.
        Dialog dialog = new Dialog(Tab4Activity.this);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(R.layout.nickname_dialog);

        EditText nicknameField = (EditText) window.findViewById(R.id.input);
        // Prefilled with the stored nickname, or with the same default that onResume displays.
        nicknameField.setText(this.preferences.getString("nickname", "亲"));
        Button saveBtn = (Button) window.findViewById(R.id.ok);
        Button cancelBtn = (Button) window.findViewById(R.id.cancel);
        // Both listeners hold this dialog. The save listener leaves it open when the input is
        // empty.
        saveBtn.setOnClickListener(new NicknameSaveListener(this, nicknameField, dialog));
        cancelBtn.setOnClickListener(new NicknameCancelListener(this, dialog));
    }

    @SuppressLint("InflateParams")
    private void showPasswordDialog() {
        Dialog dialog = new Dialog(Tab4Activity.this);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(R.layout.password_dialog);

        EditText passwordField = (EditText) window.findViewById(R.id.input);
        // Prefilled with the saved password, using the same default that ConnectWifiTask falls
        // back to.
        passwordField.setText(this.preferences.getString("password", "00000000"));
        Button saveBtn = (Button) window.findViewById(R.id.ok);
        Button cancelBtn = (Button) window.findViewById(R.id.cancel);
        // The save listener rejects input shorter than 8 characters and leaves the dialog open.
        saveBtn.setOnClickListener(new PasswordSaveListener(this, passwordField, dialog));
        cancelBtn.setOnClickListener(new PasswordCancelListener(this, dialog));
    }

    private void showAboutDialog() {
        // Created with no content, shown, then given the about layout directly on its window. The
        // close button's listener only dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.about);
        Button closeBtn = (Button) window.findViewById(R.id.ok);
        closeBtn.setOnClickListener(new AboutDismissListener(this, dialog));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish. Instead it broadcasts an intent
        // whose action is the MainActivity name, with the extra action=home. Both the back key and
        // the on-screen arrow end up here.
        Intent intent = new Intent();
        intent.setAction("com.calvanix.mmirror.MainActivity");
        intent.putExtra("action", "home");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // A click from any view not registered in onCreate matches no branch and does nothing.
        if (view == this.delayTimeLayout) {
            Intent intent = new Intent(this, DelayTimeSettingsActivity.class);
            startActivity(intent);
        } else if (view == this.burstCountLayout) {
            Intent intent = new Intent(this, BurstCountSettingsActivity.class);
            startActivity(intent);
        } else if (view == this.coverLayout) {
            Intent intent = new Intent(this, CoverSettingsActivity.class);
            startActivity(intent);
        } else if (view == this.nicknameLayout) {
            this.showNicknameDialog();
        } else if (view == this.passwordLayout) {
            this.showPasswordDialog();
        } else if (view == this.aboutLayout) {
            this.showAboutDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tab4);
        ImageView goBack = (ImageView) this.findViewById(R.id.goback);
        // The arrow goes through onBackPressed, so it behaves the same as the back key.
        goBack.setOnClickListener(new Tab4BackListener(this));

        this.delayTimeLayout = (RelativeLayout) findViewById(R.id.delayTimeContainer);
        this.burstCountLayout = (RelativeLayout) findViewById(R.id.burstCountContainer);
        this.coverLayout = (RelativeLayout) findViewById(R.id.coverContainer);
        this.nicknameLayout = (RelativeLayout) findViewById(R.id.nicknameContainer);
        this.passwordLayout = (RelativeLayout) findViewById(R.id.passwordContainer);
        this.aboutLayout = (RelativeLayout) findViewById(R.id.aboutContainer);

        this.delayTimeLayout.setOnClickListener(this);
        this.burstCountLayout.setOnClickListener(this);
        this.coverLayout.setOnClickListener(this);
        this.nicknameLayout.setOnClickListener(this);
        this.passwordLayout.setOnClickListener(this);
        this.aboutLayout.setOnClickListener(this);

        this.delayTimeText = (TextView) this.findViewById(R.id.delayTimeValue);
        this.burstCountText = (TextView) this.findViewById(R.id.burstCountValue);
        this.coverText = (TextView) this.findViewById(R.id.coverValue);
        this.nicknameText = (TextView) this.findViewById(R.id.nicknameValue);
        this.passwordText = (TextView) this.findViewById(R.id.passwordValue);

        // Assigned at the end of onCreate. onResume, which runs after onCreate, reads it.
        this.preferences = this.getSharedPreferences("MMirror", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        // Only 3 and 5 have their own labels. Any other stored delay, including 0, shows as no
        // delay, and 3 is used when the key is missing.
        switch (this.preferences.getInt("delayTime", 3)) {
            case 3:
                this.delayTimeText.setText("3秒");
                break;
            case 5:
                this.delayTimeText.setText("5秒");
                break;
            default:
                this.delayTimeText.setText("无延时");
        }
        // Any stored count other than 3 or 5 is labelled as 10. For example, a stored 7 would
        // display as 10.
        switch (this.preferences.getInt("burstCount", 3)) {
            case 3:
                this.burstCountText.setText("3连");
                break;
            case 5:
                this.burstCountText.setText("5连");
                break;
            default:
                this.burstCountText.setText("10连");
        }
        // 0 shows the default cover label, and any other value shows the album-chosen cover label.
        switch (this.preferences.getInt("cover", 0)) {
            case 0:
                this.coverText.setText("默认");
                break;
            default:
                this.coverText.setText("相册自定义");
        }
        // Refreshed on every resume, so values changed in the dialogs or in the settings
        // activities appear on return.
        this.nicknameText.setText(this.preferences.getString("nickname", "亲"));
        this.passwordText.setText(this.preferences.getString("password", "00000000"));
        super.onResume();
    }
}
