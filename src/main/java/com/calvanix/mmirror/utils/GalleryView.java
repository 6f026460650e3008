package com.calvanix.mmirror.utils;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A Gallery container with a cover-flow style 3D effect.
 * 
 * Only the transformation of children is customized. The effect is simulated by rotation and
 * translation of the Matrix of each child, depending on its distance from the container center.
 */
public class GalleryView extends Gallery {

	private int coverflowCenter;
	private Camera camera = new Camera();
	private int maxRotationAngle = 45;
	private int maxZoom = -120;

	public GalleryView(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	private static int getViewCenter(View c) {
		return c.getLeft() + (c.getWidth() / 2);
	}

	/**
	 * Get the transformation information of a single child.
	 * 
	 * The method should not be called outside of this container.
	 * 
	 * @param c the child view to be transformed
	 * @param t the Transformation matrix representing preview effect of the child
	 */
	@Override
	protected boolean getChildStaticTransformation(View c, Transformation t) {
		final int childCenter = getViewCenter(c);
		final int childWidth = c.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		int rotationAngelAbsolute = 0;
		if (childCenter == this.coverflowCenter) {
			this.applyCoverflowTransform((ImageView) c, t, 0);
		} else {
			// Calculate the rotation angle from the distance of the child center from the center of its container.
			rotationAngelAbsolute = (int) ((float) (this.coverflowCenter - childCenter) / childWidth * this.maxRotationAngle);

			rotationAngle = rotationAngelAbsolute;
			if (Math.abs(rotationAngle) > this.maxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -this.maxRotationAngle : this.maxRotationAngle;
			}

			this.applyCoverflowTransform((ImageView) c, t, rotationAngle);
		}

		return true;
	}

	/**
	 * Rotate and transform the matrix of the given view in order to simulate 3D effect. 
	 * 
	 * @param c the view to be transformed
	 * @param t the Transformation method for view c
	 * @param rotationAngle the rotation angle of view c (from mid of the container)
	 */
	private void applyCoverflowTransform(final ImageView c, final Transformation t, final int rotationAngle) {
	        camera.save();
			
			final Matrix imageMatrix = t.getMatrix();;
			final int imageHeight = c.getLayoutParams().height;
			final int imageWidth = c.getLayoutParams().width;
			final int rotation = Math.abs(rotationAngle);
	    
			camera.translate(0.0f, 0.0f, -20.0f);	    
			
			// As the angle of the view gets less, zoom in
			if (rotation < this.maxRotationAngle) {
				float zoomAmount = (float) (this.maxZoom + (rotation * 1.0));
				camera.translate(0.0f, 0.0f, zoomAmount);
			}
	                
			camera.rotateY(rotationAngle);
	        camera.getMatrix(imageMatrix);
			imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
			imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
			camera.restore();
	}

	private int getCenterOfCoverflow() {
		return (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2
				+ this.getPaddingLeft();
	}

	public int getMaxRotationAngle() {
		return maxRotationAngle;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		this.coverflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldW, oldH);
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}
}
