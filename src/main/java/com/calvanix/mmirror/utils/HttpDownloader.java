/*
 * Downloads a URL into path/filename and reports a status code: 0 saved, 1 file exists and
 * overWrite is false, 2 URL could not be opened, 3 saving failed, 4 closing the input failed.
 * openUrlStream returns the HTTP input stream or null. downloadFile passes that stream to
 * StreamFileSaver and closes it on every path after it is opened.
 */
package com.calvanix.mmirror.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
    public static int downloadFile(String url, String path, String filename, boolean overWrite) {
        StreamFileSaver sfs = new StreamFileSaver();
        File file = new File(path + "/" + filename);
        if (file.exists() && !overWrite)
            return 1; // File already exists, not overwrite

        InputStream input = openUrlStream(url);
        if (null == input)
            return 2; // Error open url stream

        file = sfs.saveStream(path, filename, input, overWrite);
        if (null == file) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 3; // Error saving to file
        }

        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            // By this point the file is fully written, so code 4 still leaves a saved file behind.
            return 4; // Error closing InputStream
        }

        return 0;
    }

    public static InputStream openUrlStream(String url) {
        InputStream input = null;
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // An HTTP error status makes getInputStream throw an IOException, so that case also
            // yields null.
            input = conn.getInputStream();
        } catch (MalformedURLException e) {
            Log.w("HttpUtils", "Malformed url: " + url);
        } catch (IOException e) {
            Log.w("HttpUtils", "IO error: " + e.getMessage());
        }

        return input;
    }
}
