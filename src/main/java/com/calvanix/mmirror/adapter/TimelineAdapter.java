/*
 * Builds a timeline list where each row is one DateGroup: a bar with the day's label and date
 * above a grid of thumbnails loaded through Universal Image Loader. Every clickable view gets a
 * TimelineViewHolder tag and the same click listener, so the listener can tell a cell from a day
 * bar by the tag. The setters must run before rows are drawn, and getView reads selectedPaths for
 * every cell.
 */
package com.calvanix.mmirror.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvanix.mmirror.R;
import com.calvanix.mmirror.data.DateGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Set;

/**
 * 相册时间线：每行是一天的分割栏和该天照片的网格
 */
public class TimelineAdapter extends ArrayAdapter<DateGroup> {
	private Set<String> selectedPaths;
	private DisplayImageOptions imageOptions;
	private View.OnClickListener clickListener;
	private boolean selectMode;

	public TimelineAdapter(Context context, int resource) {
		super(context, resource);
	}

	public void setSelectedPaths(Set<String> selectedPaths) {
		this.selectedPaths = selectedPaths;
	}

	public void setImageOptions(DisplayImageOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DateGroup group = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// convertView is ignored. Each call inflates a fresh row and grid, so cells from an
		// earlier use of a row never pile up in the grid.
		View row = inflater.inflate(R.layout.timeline_item, parent, false);
		GridLayout grid = (GridLayout) row.findViewById(R.id.grid);
		((TextView) row.findViewById(R.id.label)).setText(group.getLabel());
		((TextView) row.findViewById(R.id.date)).setText(group.getName());
		// 选择模式下点击分割栏选中当天全部照片
		if (selectMode) {
			// The bar's tag carries the day's whole path list and its grid, so the listener can
			// reach all of that day's photos and cells at once.
			TimelineViewHolder dayHolder = new TimelineViewHolder();
			dayHolder.photoPaths = group.getPhotos();
			dayHolder.gridLayout = grid;
			View bar = row.findViewById(R.id.bar);
			bar.setTag(dayHolder);
			bar.setOnClickListener(clickListener);
		}
		for (String path : group.getPhotos()) {
			View cell = inflater.inflate(R.layout.timeline_photo, grid, false);
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) cell.findViewById(R.id.thumb), imageOptions);
			// The selection mark of each cell comes from the shared set, which this adapter only
			// reads.
			cell.findViewById(R.id.selected).setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
			TimelineViewHolder holder = new TimelineViewHolder();
			holder.firstPath = path;
			cell.setTag(holder);
			cell.setOnClickListener(clickListener);
			grid.addView(cell);
		}
		return row;
	}
}
