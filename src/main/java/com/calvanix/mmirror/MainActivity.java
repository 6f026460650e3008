/*
 * Builds the app's four-tab shell in full-screen mode with no title bar. Each tab gets an inflated
 * indicator with a title and an icon and hosts one activity, Tab1Activity through Tab4Activity, in
 * that order. The third tab is greyed out, and the tab views at index 0 and 2 are disabled. Setup
 * only finishes when external storage is mounted or shared. In that case the photo folder is
 * created, the tab-change listener and a broadcast receiver are attached, and the image loader is
 * initialised. Otherwise the activity shows a toast and closes.
 */
package com.calvanix.mmirror;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends TabActivity {

	TabHost tabHost;
	/**
	 * tabIcons and tabTitles are parallel arrays read with the same index. The loop bound is
	 * tabTitles.length, so tabIcons must have at least as many entries.
	 */
	private int[] tabIcons = { R.drawable.selector_tab1,
			R.drawable.selector_tab2, R.drawable.selector_tab3,
			R.drawable.selector_tab4 };
	private static final String[] tabTitles = { "镜子", "相册", "炫场", "设置" };
	private ArrayList<TabHost.TabSpec> tabSpecs = new ArrayList<TabHost.TabSpec>();
	private MainHomeReceiver receiver;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		tabHost = getTabHost();
		TabHost.TabSpec spec;
		for (int i = 0; i < tabTitles.length; i++) {
			View tabIndicator = getLayoutInflater().inflate(
					R.layout.tab_item, null);
			TextView title = (TextView) tabIndicator.findViewById(R.id.tv_name);			
			title.setText(tabTitles[i]);
			ImageView icon = (ImageView) tabIndicator.findViewById(R.id.iv_icon);
			icon.setImageResource(tabIcons[i]);
			
            // The indicator at index 2 only looks inactive here, with grey text and a disabled
            // icon. Its tab view is disabled further down.
            if (i == 2) {
				title.setTextColor(Color.GRAY);
				icon.setEnabled(false);
            }

			// Tags run "tab0" to "tab3", matching each spec's index in tabSpecs.
			spec = tabHost.newTabSpec("tab" + i).setIndicator(tabIndicator);
			tabSpecs.add(spec);
		}
		

	    // The spec at index i hosts Tab(i+1)Activity. The order of these addTab calls sets the tab
	    // order.
	    tabHost.addTab((tabSpecs.get(0))
				.setContent( new Intent(this, Tab1Activity.class)));
		tabHost.addTab((tabSpecs.get(1))
				.setContent( new Intent(this, Tab2Activity.class)));
		tabHost.addTab((tabSpecs.get(2))
				.setContent( new Intent(this, Tab3Activity.class)));
		tabHost.addTab((tabSpecs.get(3))
				.setContent( new Intent(this, Tab4Activity.class)));

		// This runs after all tabs are added, because getChildTabViewAt only returns views for
		// tabs that already exist.
		tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
		tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);

        String status = Environment.getExternalStorageState();
        // Every step that needs the shared photo folder or the image loader sits inside this
        // branch.
        if(status.equals(Environment.MEDIA_MOUNTED) || status.equals(Environment.MEDIA_SHARED)) {
            // This path is the same folder Tab1Activity and Tab2Activity build for saving and
            // listing photos.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GorShow/photos");
            if(!dir.exists()) {
                dir.mkdirs();
            }            
        
            tabHost.setOnTabChangedListener(new MainTabChangeListener(this));
        
            // The filter action is the same string Tab2Activity.onBackPressed broadcasts with the
            // extra "action" set to "home".
            receiver = new MainHomeReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.calvanix.mmirror.MainActivity");
            registerReceiver(receiver, filter);
            // The ImageLoader singleton is initialised with default settings, and only when
            // storage is available.
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            ImageLoader.getInstance().init(config);
        } else {
        	// Without storage the activity shows the notice and finishes, leaving the receiver
        	// field null.
        	Toast.makeText(this, "请插入外部SD存储卡", Toast.LENGTH_LONG).show();
        	finish();
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// receiver is null when the storage branch was not taken. Unregistering a receiver that
		// was never registered would throw.
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
		
		// System.exit(0) ends the whole process once teardown has run, so the hosted tab
		// activities go with it.
		System.exit(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
