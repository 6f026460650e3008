package com.calvanix.mmirror.adapter;

import android.widget.GridLayout;

import java.util.List;

/**
 * Tag of a clickable timeline view. firstPath is the photo of a grid cell, or null on a day's bar,
 * whose photoPaths and gridLayout then name the whole day.
 */
public class TimelineViewHolder {
	public String firstPath;
	public List<String> photoPaths;
	public GridLayout gridLayout;
}
