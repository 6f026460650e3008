/*
 * Lets the user pick how many shots a burst takes, 3, 5 or 10, and stores the choice as the
 * integer burstCount in the MMirror shared preferences. Each row writes its value and shows only
 * its own check mark. onCreate replays a click on the row matching the saved value, so after
 * opening, the marks and the stored value agree.
 */
package com.calvanix.mmirror;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 连拍张数设置页
 */
public class BurstCountSettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Check marks for the three rows; after any row click exactly one of them is VISIBLE.
	 */
	private ImageView               count3Flag;
	private ImageView               count5Flag;
	private ImageView               count10Flag;
	private RelativeLayout          count3Layout;
	private RelativeLayout          count5Layout;
	private RelativeLayout          count10Layout;
	private SharedPreferences       prefs;

	
	@Override
	public void onClick(View v) {
		
		// 连拍3张
		if(v == count3Layout){
			
			// commit() writes synchronously before the marks change, so code reading burstCount
			// after this returns sees the new value.
			this.prefs.edit().putInt("burstCount", 3).commit();
			this.count3Flag.setVisibility(View.VISIBLE);
			this.count5Flag.setVisibility(View.INVISIBLE);
			this.count10Flag.setVisibility(View.INVISIBLE);
		}
		// 连拍5张
		else if(v == count5Layout){
			
			this.prefs.edit().putInt("burstCount", 5).commit();
			this.count3Flag.setVisibility(View.INVISIBLE);
			this.count5Flag.setVisibility(View.VISIBLE);
			this.count10Flag.setVisibility(View.INVISIBLE);
		}
		// 连拍10张
		else if(v == count10Layout){
			
			this.prefs.edit().putInt("burstCount", 10).commit();
			this.count3Flag.setVisibility(View.INVISIBLE);
			this.count5Flag.setVisibility(View.INVISIBLE);
			this.count10Flag.setVisibility(View.VISIBLE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_burstcount);
		
		// 界面组件初始化
		((ImageView)findViewById(R.id.goback)).setOnClickListener(new BurstCountBackListener(this));
		// Container ids 1, 2 and 3 stand for counts 3, 5 and 10 in onClick.
		count3Layout = (RelativeLayout)findViewById(R.id.burstCount1Container);
		count5Layout = (RelativeLayout)findViewById(R.id.burstCount2Container);
		count10Layout = (RelativeLayout)findViewById(R.id.burstCount3Container);
		count3Layout.setOnClickListener(this);
		count5Layout.setOnClickListener(this);
		count10Layout.setOnClickListener(this);
		count3Flag = (ImageView)findViewById(R.id.burstCount1Flag);
		count5Flag = (ImageView)findViewById(R.id.burstCount2Flag);
		count10Flag = (ImageView)findViewById(R.id.burstCount3Flag);
		
		this.prefs = getSharedPreferences("MMirror", Context.MODE_PRIVATE);
		
		// 根据保存的配置绘制界面
		switch(this.prefs.getInt("burstCount", 3)){
			
		// A missing key gives 3; any stored value other than 3 or 5 selects the 10 row, and that
		// click writes 10 back, e.g. a stored 7 becomes 10.
		case 3:
			// performClick goes through onClick, which both sets the marks and rewrites the
			// preference.
			count3Layout.performClick();
			break;
		case 5:
			count5Layout.performClick();
			break;
		default:
			count10Layout.performClick();
			break;
		}
	}
}
