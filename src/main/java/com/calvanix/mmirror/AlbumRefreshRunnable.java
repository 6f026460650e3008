/*
 * Runnable that rebuilds the album gallery by calling AlbumActivity.setupGallery on whatever
 * thread runs it.
 */
package com.calvanix.mmirror;

class AlbumRefreshRunnable implements Runnable {
    final AlbumActivity albumActivity;

    AlbumRefreshRunnable(AlbumActivity albumActivity) {
        this.albumActivity = albumActivity;
    }

    @Override
    public void run() {
        this.albumActivity.setupGallery();
    }
}
