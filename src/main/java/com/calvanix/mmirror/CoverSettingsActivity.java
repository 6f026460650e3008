/*
 * Chooses between the default cover and a user-picked image, saved in the MMirror preferences as
 * cover (0 default, 1 custom) plus cover_image holding the image's file path. Tapping the custom
 * row opens the system image picker, and only its successful result switches the setting and the
 * check marks, so cancelling keeps the previous choice. The path is read from the MediaStore DATA
 * column of the returned content Uri.
 */
package com.calvanix.mmirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 封面设置页
 */
public class CoverSettingsActivity extends Activity implements View.OnClickListener {

	private ImageView               defaultFlag;
	private ImageView               customFlag;
	private RelativeLayout          defaultContainer;
	private RelativeLayout          customContainer;
	/**
	 * Request code checked in onActivityResult to recognise the picker's result.
	 */
	private static int              PICK_IMAGE_REQUEST = 1;
	private SharedPreferences       prefs;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK){
			
			if (data != null){
				
				Uri uri = data.getData();            
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				// Asks the content resolver for only the DATA column of the picked item, then
				// reads it from the first row.
				Cursor cursor = getContentResolver().query(uri,filePathColumn, null, null, null);
				cursor.moveToFirst();

				String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();
				
				// cover and cover_image are written together in one commit.
				prefs.edit().putInt("cover", 1).putString("cover_image", imagePath).commit();
				this.defaultFlag.setVisibility(View.INVISIBLE);
				this.customFlag.setVisibility(View.VISIBLE);
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		
		// 默认封面
		if(v == defaultContainer){
			
			// Only the flag is reset; an earlier cover_image stays in the preferences.
			prefs.edit().putInt("cover", 0).commit();
			this.defaultFlag.setVisibility(View.VISIBLE);
			this.customFlag.setVisibility(View.INVISIBLE);
		}
		// 自定义封面
		else if(v == customContainer){
			
			// Nothing is saved here; the pick arrives in onActivityResult under this request code.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, PICK_IMAGE_REQUEST);
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_cover);
		
		// 界面组件初始化
		((ImageView)findViewById(R.id.goback)).setOnClickListener(new CoverSettingsBackListener(this));
		defaultContainer = (RelativeLayout)findViewById(R.id.cover1Container);
		customContainer = (RelativeLayout)findViewById(R.id.cover2Container);
		defaultContainer.setOnClickListener(this);
		customContainer.setOnClickListener(this);
		defaultFlag = (ImageView)findViewById(R.id.cover1Flag);
		customFlag = (ImageView)findViewById(R.id.cover2Flag);
		
		this.prefs = getSharedPreferences("MMirror", Context.MODE_PRIVATE);
		
		// 根据保存的配置绘制界面
		switch(this.prefs.getInt("cover", 0)){
			
		// A missing key means the default cover. The custom case sets the marks directly instead
		// of clicking customContainer, which would open the picker again.
		case 0:
			this.defaultContainer.performClick();
			break;
		default:
			this.defaultFlag.setVisibility(View.INVISIBLE);
			this.customFlag.setVisibility(View.VISIBLE);
			break;
		}
	}
}
