/*
 * Opens a tapped gallery item in PhotoActivity, passing its file path as the photoPath extra. The
 * path array is the one DownloadPhotosTask built, indexed by the clicked position, and the
 * activity is reached through that task's tab1Activity field.
 */
package com.calvanix.mmirror;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadPhotosTask downloadTask;
    private final String[] photoPaths;

    GalleryItemClickListener(DownloadPhotosTask downloadTask, String[] paths) {
        this.downloadTask = downloadTask;
        this.photoPaths = paths;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = this.photoPaths[position];
        // The file may have been deleted after the gallery was built, so it is checked at click
        // time and a toast is shown instead of opening it.
        if (!(new File(path)).exists()) {
            Toast.makeText(this.downloadTask.tab1Activity, "照片已经被删除！", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this.downloadTask.tab1Activity, PhotoActivity.class);
            intent.putExtra("photoPath", path);
            this.downloadTask.tab1Activity.startActivity(intent);
        }
    }
}
