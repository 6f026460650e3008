/*
 * Confirm handler for deleting the album's current photo. It closes the dialog, deletes the file
 * and drops its entry from AlbumActivity.files, then either rebuilds the gallery or finishes the
 * album when no photos remain.
 */
package com.calvanix.mmirror;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

class DeletePhotoListener implements View.OnClickListener {
    final AlbumActivity albumActivity;
    private final AlertDialog dialog;

    DeletePhotoListener(AlbumActivity albumActivity, AlertDialog dialog) {
        this.albumActivity = albumActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        String path = this.albumActivity.files[this.albumActivity.current];
        File file = new File(path);
        file.delete();
        int removed = this.albumActivity.current;
        // When the last entry is removed, current moves back by one so it still points inside the
        // shorter list. For example, deleting index 4 of 5 leaves current at 3.
        if (this.albumActivity.current == this.albumActivity.files.length - 1)
            this.albumActivity.current--;
        if (this.albumActivity.files.length > 1) {
            String[] oldList = this.albumActivity.files;
            String[] newList = new String[oldList.length - 1];
            // Copies the entries before and after removed. Deleting index 1 of [a, b, c] copies a,
            // then c, giving [a, c].
            System.arraycopy(oldList, 0, newList, 0, removed);
            System.arraycopy(oldList, removed + 1, newList, removed,
                    oldList.length - removed - 1);
            this.albumActivity.files = newList;
            this.albumActivity.setupGallery();
        } else {
            this.albumActivity.finish();
        }
    }
}
