/*
 * Tracks the gallery selection in AlbumActivity.current and shows a 1-based counter. For example,
 * position 2 of 10 files shows "(3/10)". DeletePhotoListener deletes the entry at current.
 */
package com.calvanix.mmirror;

import android.view.View;
import android.widget.AdapterView;

class PhotoSelectionListener implements AdapterView.OnItemSelectedListener {
    final AlbumActivity albumActivity;

    PhotoSelectionListener(AlbumActivity albumActivity) {
        this.albumActivity = albumActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.albumActivity.counterView.setText(String.format("(%d/%d)", position + 1, this.albumActivity.files.length));
        this.albumActivity.current = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        this.albumActivity.counterView.setText(R.string.no_photo);
        // -1 marks that nothing is selected.
        this.albumActivity.current = -1;
    }
}
