/*
 * Lets the user choose the self-timer delay before a photo, 3 s, 5 s or none, stored as whole
 * seconds under delayTime in the MMirror preferences. onCreate marks the saved choice by replaying
 * a click on its row, and onClick writes the value and shows only that row's check mark.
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
 * 延迟拍照时间设置页
 */
public class DelayTimeSettingsActivity extends Activity implements View.OnClickListener {

	private ImageView               delay3Flag;
	private ImageView               delay5Flag;
	private ImageView               delay0Flag;
	private RelativeLayout          delay3Layout;
	private RelativeLayout          delay5Layout;
	private RelativeLayout          delay0Layout;
	private SharedPreferences       prefs;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_delaytime);
		
		// 界面组件初始化
		((ImageView)findViewById(R.id.goback)).setOnClickListener(new DelayTimeBackListener(this));
		// Container ids 1, 2 and 3 hold 3 s, 5 s and immediate capture, in that order.
		delay3Layout = (RelativeLayout)findViewById(R.id.delayTime1Container);
		delay5Layout = (RelativeLayout)findViewById(R.id.delayTime2Container);
		delay0Layout = (RelativeLayout)findViewById(R.id.delayTime3Container);
		delay3Layout.setOnClickListener(this);
		delay5Layout.setOnClickListener(this);
		delay0Layout.setOnClickListener(this);
		delay3Flag = (ImageView)findViewById(R.id.delayTime1Flag);
		delay5Flag = (ImageView)findViewById(R.id.delayTime2Flag);
		delay0Flag = (ImageView)findViewById(R.id.delayTime3Flag);
		
		this.prefs = getSharedPreferences("MMirror", Context.MODE_PRIVATE);
		
		// 根据保存的配置绘制界面
		switch(this.prefs.getInt("delayTime", 3)){
			
		// A missing key gives 3; any other stored value, including 0, reaches the default row,
		// which writes 0 back, e.g. a stored 10 becomes 0.
		case 3:
			// The click goes through onClick, which saves the value again and sets the check
			// marks.
			delay3Layout.performClick();
			break;
		case 5:
			delay5Layout.performClick();
			break;
		default:
			delay0Layout.performClick();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		// 延迟3s
		if(v == delay3Layout){
			
			// Stored in seconds; commit() blocks until the value is written.
			this.prefs.edit().putInt("delayTime", 3).commit();
			this.delay3Flag.setVisibility(View.VISIBLE);
			this.delay5Flag.setVisibility(View.INVISIBLE);
			this.delay0Flag.setVisibility(View.INVISIBLE);
		}
		// 延迟5s
		else if(v == delay5Layout){
			
			this.prefs.edit().putInt("delayTime", 5).commit();
			this.delay3Flag.setVisibility(View.INVISIBLE);
			this.delay5Flag.setVisibility(View.VISIBLE);
			this.delay0Flag.setVisibility(View.INVISIBLE);
		}
		// 立即拍摄
		else if(v == delay0Layout){
			
			// 0 means the photo is taken with no delay.
			this.prefs.edit().putInt("delayTime", 0).commit();
			this.delay3Flag.setVisibility(View.INVISIBLE);
			this.delay5Flag.setVisibility(View.INVISIBLE);
			this.delay0Flag.setVisibility(View.VISIBLE);
		}
	}
}
