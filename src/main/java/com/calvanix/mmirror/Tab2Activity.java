/*
 * Shows the photos in the shared folder as a timeline of day groups, with a select mode for
 * deleting them. loadTimeline reads the folder and buckets files by their last-modified day. It
 * labels each bucket "今天" or with its weekday, sorts the groups and binds them through a
 * TimelineAdapter. The adapter reports clicks back to onClick. In normal mode a tapped photo opens
 * AlbumActivity at its place in the flattened list. In select mode taps add or remove paths in
 * selectedPaths, and the delete bar appears while that set is non-empty. Back does not close the
 * activity; it broadcasts a request to MainActivity.
 */
package com.calvanix.mmirror;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvanix.mmirror.adapter.TimelineAdapter;
import com.calvanix.mmirror.adapter.TimelineViewHolder;
import com.calvanix.mmirror.data.DateGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tab2Activity extends Activity implements View.OnClickListener {

	TextView selectToggle;
	private TextView counterText;
	LinearLayout actionBar;
	private ImageButton deleteButton;
	private ImageView backButton;
    private ListView timelineList;
    private String photoDir;
    
    private DisplayImageOptions imageOptions;
    private String[] fileNames;
	private DateGroup[] dateGroups;
	private TimelineAdapter adapter;
	/**
	 * This set is passed to the adapter in loadTimeline. This activity adds, removes and clears
	 * paths in it.
	 */
	Set<String> selectedPaths = new HashSet<String>();
    
	@SuppressLint("SimpleDateFormat")
	final void loadTimeline() {
		// File.list returns null when the folder is missing or cannot be read, so the null case
		// becomes an empty array and the count shows "(0)".
		this.fileNames = new File(this.photoDir).list();
		if(this.fileNames == null) {
			this.fileNames = new String[0];
		}
		this.counterText.setText(String.format("(%d)", this.fileNames.length));

		Map<String, List<String>> datePhotos = new HashMap<String, List<String>>();
		Map<String, String> dateLabels = new HashMap<String, String>();
		Date current = new Date();
		// Files are grouped by this day string. For example, two photos modified on the same day
		// at different hours share one key.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
		String currentFormatString = format.format(current);
		for (String file : this.fileNames) {
			String path = this.photoDir + "/" + file;
			File f = new File(path);
			long lastModifyTime = f.lastModified();
			Date fileModifyDate = new Date(lastModifyTime);

			String photoFormatString = format.format(fileModifyDate);
			// A photo from today is labelled "今天". A photo from an earlier day gets its full
			// weekday name in the default locale, so photos from two different Mondays would share
			// the label.
			if (currentFormatString.equals(photoFormatString)) {
				dateLabels.put(photoFormatString, "今天");
			} else {
				dateLabels.put(photoFormatString,
						weekFormat.format(fileModifyDate));
			}
			if (datePhotos.containsKey(photoFormatString)) {
				datePhotos.get(photoFormatString).add(path);
			} else {
				List<String> list = new ArrayList<String>();
				list.add(path);
				datePhotos.put(photoFormatString, list);
			}
		}

		// The array holds one DateGroup per distinct day. HashMap iteration order is arbitrary, so
		// the sort below fixes the display order.
		this.dateGroups = new DateGroup[datePhotos.keySet().size()];
		int pos = 0;
		for (String key : datePhotos.keySet()) {
			this.dateGroups[pos] = new DateGroup(key,
					dateLabels.get(key),
					datePhotos.get(key));
			pos++;
		}
		Arrays.sort(this.dateGroups, new ReverseItemComparator(this));
		// Each call builds a new adapter, so a reload drops the previous one while keeping the
		// same selectedPaths set.
		this.adapter = new TimelineAdapter(this, 0);
		this.adapter.setSelectedPaths(selectedPaths);
		this.adapter.addAll(this.dateGroups);
		this.adapter.setImageOptions(this.imageOptions);
		this.adapter.setClickListener(this);
		
		this.timelineList.setAdapter(this.adapter);
		// The select toggle is hidden when the folder has no files.
		selectToggle.setVisibility(this.fileNames.length == 0 ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab2);
        backButton = (ImageView) this.findViewById(R.id.goback);
        counterText = (TextView) this.findViewById(R.id.counter);
        selectToggle = (TextView) this.findViewById(R.id.select);
        timelineList = (ListView) this.findViewById(R.id.timeline);
        actionBar = (LinearLayout) this.findViewById(R.id.actions);
        deleteButton = (ImageButton) this.findViewById(R.id.delete);
        
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectToggle.setOnClickListener(this);
        this.photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GorShow/photos";
    	this.imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)
		.showImageForEmptyUri(null)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    }
	
	@Override
	public void onClick(View v) {
		if(v == backButton) {
			onBackPressed();
		} else if(v == selectToggle) {
			// The toggle text decides the mode. If it reads "select", select mode starts and the
			// text becomes "cancel"; otherwise select mode ends. Either way the selection is
			// cleared and the action bar is hidden.
			boolean isSelectMode = selectToggle.getText().toString().equals(getResources().getString(R.string.select));
			this.adapter.setSelectMode(isSelectMode);
			selectedPaths.clear();
			this.adapter.notifyDataSetChanged();
			selectToggle.setText(isSelectMode ? R.string.cancel : R.string.select);
			this.actionBar.setVisibility(View.GONE);
		} else if(v == deleteButton) {
			AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
			deleteDialog.show();
			Window window = deleteDialog.getWindow();
			window.setContentView(R.layout.confirm_delete_dialog);
	        Button cancel = (Button) window.findViewById(R.id.cancel);
	        Button delete = (Button) window.findViewById(R.id.delete);
	        
	        // Cancel and delete each receive the dialog, so either one can close it.
	        cancel.setOnClickListener(new Tab2DismissListener(this, deleteDialog));	        
	        delete.setOnClickListener(new Tab2DeleteListener(this, deleteDialog));
		} else if(v.getTag() != null && v.getTag() instanceof TimelineViewHolder) {
			TimelineViewHolder holder = (TimelineViewHolder) v.getTag();
			GridLayout panel = holder.gridLayout;
			// A holder with no firstPath belongs to a group header. A tap there selects every
			// photo in that group.
			if(holder.firstPath == null) {
				// 分割栏“全选”点击
				for(int i = 0; i < panel.getChildCount(); i++) {
					ImageView selected = (ImageView) panel.getChildAt(i).findViewById(R.id.selected);
					selected.setVisibility(View.VISIBLE);
					this.selectedPaths.addAll(holder.photoPaths);
					this.adapter.notifyDataSetChanged();
				}
				
				this.actionBar.setVisibility(View.VISIBLE);
			} else {
				// Grid条目点击
				if(selectToggle.getText().toString().equals(getResources().getString(R.string.select))) {
					// position ends as the index of the tapped photo in allPhotos. For groups of
					// sizes 2 and 3, tapping the second photo of the second group counts 0, 1, 2,
					// 3 and yields 3.
					int position = -1;
					boolean found = false;
					
					ArrayList<String> allPhotos = new ArrayList<String>();
					for(int i = 0; i < this.dateGroups.length; i++) {
						DateGroup group = dateGroups[i];
						if(!found) {
							for(int j = 0; j < group.getPhotos().size(); j++) {
								position++;
								String photoPath = group.getPhotos().get(j);
								if(photoPath.equals(holder.firstPath)) {
									found = true;
									break;
								}
							}
						}
						// Every group is appended to allPhotos, even after the match, so the
						// viewer receives the full list.
						allPhotos.addAll(group.getPhotos());
					}
					
					
					Intent viewIntent = new Intent(this, AlbumActivity.class);
					viewIntent.putExtra("photos", allPhotos.toArray(new String[0]));
					viewIntent.putExtra("position", position);
					startActivity(viewIntent);
				} else {
					// Tapping a selected photo deselects it, and tapping an unselected one selects
					// it.
					if(this.selectedPaths.contains(holder.firstPath)) {
						selectedPaths.remove(holder.firstPath);
					} else {
						selectedPaths.add(holder.firstPath);
					}
					this.adapter.notifyDataSetChanged();
					// The delete bar is shown only while at least one path is selected.
					this.actionBar.setVisibility(this.selectedPaths.isEmpty() ? View.GONE : View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Tab2ResetRunnable is posted to this thread's looper 10 ms later, so it runs after
		// onResume returns.
		new Handler().postDelayed(new Tab2ResetRunnable(this), 10);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity stays open. MainActivity's registered receiver gets
		// the "home" request instead.
		Intent intent = new Intent();
    	intent.setAction("com.calvanix.mmirror.MainActivity");
    	intent.putExtra("action", "home");
    	this.sendBroadcast(intent);
	}
}
