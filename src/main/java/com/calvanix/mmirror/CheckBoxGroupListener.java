/*
 * Listener that unchecks three other check boxes whenever the watched button becomes checked.
 * Unchecking the watched button leaves the other boxes as they are.
 */
package com.calvanix.mmirror;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckBoxGroupListener implements CompoundButton.OnCheckedChangeListener {
    final AlbumActivity albumActivity;
    private final CheckBox checkBox1;
    private final CheckBox checkBox2;
    private final CheckBox checkBox3;

    CheckBoxGroupListener(AlbumActivity albumActivity, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3) {
        this.albumActivity = albumActivity;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only a change to checked clears the others. If those boxes carry a listener of this
        // class, their setChecked(false) callbacks arrive with checked false and skip this branch,
        // so the calls do not cascade.
        if (checked) {
            this.checkBox1.setChecked(false);
            this.checkBox2.setChecked(false);
            this.checkBox3.setChecked(false);
        }
    }
}
