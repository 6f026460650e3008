/*
 * Background task that downloads the photos from a capture off the device's HTTP server on port
 * 8088 into Tab1Activity.photoDir, then shows them in Tab1's gallery. Its argument is a
 * comma-separated list of file names, optionally followed by ';' and a burst count. downloadPhotos
 * runs off the UI thread and returns null on success or the first error message. onDownloadResult
 * then runs on the UI thread: it stops the message transceiver, builds the gallery adapter and
 * click listener from the saved paths, and shows the take-photo button again whatever the outcome.
 */
package com.calvanix.mmirror;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Gallery;

import com.calvanix.mmirror.adapter.PhotoGalleryAdapter;
import com.calvanix.mmirror.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class DownloadPhotosTask extends AsyncTask<String, Void, String> {
    final Tab1Activity tab1Activity;
    private String[] photoPaths;
    private int burstCount = 0;

    public DownloadPhotosTask(Tab1Activity tab1Activity) {
        this.tab1Activity = tab1Activity;
    }

    @SuppressLint("DefaultLocale")
    protected String downloadPhotos(String... args) {
        boolean error;
        String errMsg = null;
        // For example, "a.jpg,b.jpg;3" gives photoPaths {a.jpg, b.jpg} and burstCount 3. With no
        // ';', burstCount stays 0. A non-numeric count throws NumberFormatException.
        String[] parts = args[0].split(";");
        this.photoPaths = parts[0].split(",");
        if (parts.length > 1)
            this.burstCount = Integer.valueOf(parts[1]);
        for (String photoName : this.photoPaths) {
            // Each name is checked before it is requested. A name that resolves outside photoDir
            // stops the whole batch with the save-failed message.
            if (!isInsidePhotoDir(photoName))
                return String.format("照片文件 %s 保存失败", photoName);
            // The result codes map to messages as follows: 0 is success, 1 means the file already
            // exists, 2 means the download failed and 3 means saving failed; any other code counts
            // as success. The first error ends the loop, so files fetched earlier stay on disk.
            switch (HttpDownloader.downloadFile(String.format("http://%s:%d/%s", this.tab1Activity.deviceAddress, 8088, photoName), this.tab1Activity.photoDir, photoName, true)) {
                case 0:
                    error = false;
                    break;
                case 1:
                    error = true;
                    errMsg = String.format("照片文件 %s 已经存在", photoName);
                    break;
                case 2:
                    error = true;
                    errMsg = String.format("照片文件 %s 下载失败", photoName);
                    break;
                case 3:
                    error = true;
                    errMsg = String.format("照片文件 %s 保存失败", photoName);
                    break;
                default:
                    error = false;
                    break;
            }
            if (error)
                return errMsg;
        }
        return null;
    }

    /**
     * Resolves both the base directory and base plus name canonically, so '..' segments are
     * applied before the comparison. For example, base /photos with name ../x resolves to /x,
     * which lacks the /photos/ prefix and is rejected.
     */
    private boolean isInsidePhotoDir(String name) {
        try {
            File base = new File(this.tab1Activity.photoDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Appending the separator stops a sibling such as /photos2/x from matching base
            // /photos. A base that already ends in the separator, such as the root, is used as it
            // is.
            String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    protected void onDownloadResult(String errMsg) {
        // Runs on both outcomes, before the result is shown.
        this.tab1Activity.messageTransceiver.stopTransceiver();
        if (errMsg == null) {
            // Elapsed time since startTime in whole seconds, truncated, so 7.9 seconds shows as 7.
            int dur = (int) (((new Date()).getTime() - tab1Activity.startTime.getTime()) / 1000);
            String message = String.format("拍照成功：%s", String.format("共  %d 张照片(用时%d秒)", this.photoPaths.length, dur));
            this.tab1Activity.toast.setText(message);
            this.tab1Activity.toast.show();
            String[] path = new String[this.photoPaths.length];
            for (int i = 0; i < this.photoPaths.length; i++) {
                // Absolute paths are built from the same photoDir the files were saved to, and
                // both the adapter and the click listener below use this array.
                path[i] = String.format("%s/%s", this.tab1Activity.photoDir, this.photoPaths[i]);
            }
            Gallery gallery = (Gallery) this.tab1Activity.findViewById(R.id.photos);
            // display mode: 1 = depth, 2 = portrait, 0 = normal
            PhotoGalleryAdapter galleryAdapter = new PhotoGalleryAdapter(this.tab1Activity, path, this.burstCount,
                    this.tab1Activity.depthEnabled ? 1 :
                            (this.tab1Activity.portraitEnabled ? 2 : 0),
                    gallery.getWidth() / 3, gallery.getHeight());
            // loadImages runs before setAdapter, so the adapter already holds its data when the
            // gallery first asks for items. The width passed above is a third of the gallery's
            // width.
            galleryAdapter.loadImages();
            gallery.setAdapter(galleryAdapter);
            gallery.setOnItemClickListener(new GalleryItemClickListener(this, path));
        } else {
            this.tab1Activity.toast.setText(errMsg);
            this.tab1Activity.toast.show();
        }
        // Shown on both success and error so another photo can be taken.
        this.tab1Activity.takePhotoButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... args) {
        return downloadPhotos(args);
    }

    @Override
    protected void onPostExecute(String result) {
        onDownloadResult(result);
    }

    @Override
    protected void onPreExecute() {
        this.tab1Activity.toast.setText("正在下载照片...");
        this.tab1Activity.toast.show();
    }
}
