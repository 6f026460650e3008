/*
 * Supplies a Gallery with one fit-centered ImageView per photo path, each sized to the given width
 * and height. Bitmaps are decoded on first request and cached in an array parallel to the paths,
 * so each file is decoded once for the adapter's life.
 */
package com.calvanix.mmirror.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 相册浏览：每张照片一个与Gallery同尺寸的ImageView
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private String[] photos;
	private int width;
	private int height;
	private Bitmap[] bitmaps;

	public GalleryAdapter(Context context, String[] photos, int width, int height) {
		this.context = context;
		this.photos = photos;
		this.width = width;
		this.height = height;
		this.bitmaps = new Bitmap[photos.length];
	}

	/**
	 * Decodes the photo once and keeps it, halving its size while both sides stay over twice the
	 * view's.
	 */
	protected Bitmap getBitmap(int position) {
		// The first decode reads only the bounds. The loop then doubles inSampleSize while the
		// subsampled image is still more than twice the view on both sides. For example, a
		// 4000x3000 photo in an 800x600 view goes 1, 2, then 4, where 1000 is not above 1600, so
		// it decodes at 1000x750.
		if (bitmaps[position] == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photos[position], options);
			options.inSampleSize = 1;
			// A zero or negative view size skips the loop and decodes at full size.
			while (width > 0 && height > 0 && options.outWidth / options.inSampleSize > width * 2
					&& options.outHeight / options.inSampleSize > height * 2) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmaps[position] = BitmapFactory.decodeFile(photos[position], options);
		}
		return bitmaps[position];
	}

	@Override
	public int getCount() {
		return photos.length;
	}

	@Override
	public Object getItem(int position) {
		return photos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView, and its layout params are set
		// again on each call.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		view.setLayoutParams(new Gallery.LayoutParams(width, height));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageBitmap(getBitmap(position));
		return view;
	}
}
