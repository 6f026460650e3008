/*
 * Adds eager decoding to GalleryAdapter: loadImages fills the bitmap cache for every photo, so
 * later getView calls only read from it.
 */
package com.calvanix.mmirror.adapter;

import android.content.Context;

/**
 * 拍照页的照片画廊，每张照片一个ImageView，GalleryView按其布局尺寸做封面流变换
 */
public class PhotoGalleryAdapter extends GalleryAdapter {

	public PhotoGalleryAdapter(Context context, String[] photos, int burstCount, int displayMode, int width, int height) {
		super(context, photos, width, height);
	}

	/**
	 * 预先解码全部照片
	 */
	public void loadImages() {
		for (int i = 0; i < getCount(); i++) {
			getBitmap(i);
		}
	}
}
