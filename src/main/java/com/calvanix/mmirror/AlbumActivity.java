/*
 * Shows the photos of one directory in a swipeable Gallery and offers go-back, share, beautify and
 * delete actions on the shown photo. onCreate takes an optional path list and start index from the
 * launching intent. setupGallery fills the list from the photo directory when none was passed,
 * turns names into full paths, and binds a GalleryAdapter sized to the gallery. The action buttons
 * open custom dialogs whose listener classes receive this activity, and the package-visible fields
 * files, current and counterView can be reached from those classes.
 */
package com.calvanix.mmirror;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.calvanix.mmirror.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 相册浏览页
 */
public class AlbumActivity extends Activity implements View.OnClickListener {

	private ImageView       goBackButton;
	private ImageButton     shareButton;
	private ImageButton     beautifyButton;
	private ImageButton     deleteButton;
	/**
	 * Package-visible, like files and current, so other classes in this package can read or change
	 * it.
	 */
	TextView                counterView;
	private String          photoDir;
	private GalleryAdapter  adapter;
	/**
	 * Full paths of the photos, in gallery order; null until filled from the intent or by
	 * setupGallery.
	 */
	String[]                files;
	/**
	 * Created on the first shareImage call and reused afterwards.
	 */
	private Tencent      tencent       = null;
	private Gallery            gallery;
	/**
	 * Index of the photo shown in the gallery. -1 means there is no photo, and onClick then
	 * refuses every button but go-back with a toast.
	 */
	int                        current = -1;
	
	@Override
	public void onClick(View view) {
		
		// 当前没有照片
		if(current == -1 && view != goBackButton){
			
			Toast.makeText(this, "没有照片", Toast.LENGTH_LONG).show();
			return ;
		}
		
		// 返回
		if(view == goBackButton){
			
			onBackPressed();
		}
		// 分享
		else if(view == shareButton){
			
			// show() runs before setContentView so the custom layout replaces the content the
			// AlertDialog installs when it is first shown; the beautify and delete dialogs follow
			// the same order.
			final AlertDialog       dlg     = new AlertDialog.Builder(AlbumActivity.this).create();
			dlg.show();
			Window                  window  = dlg.getWindow();
			window.setContentView(R.layout.photo_share);
			
			final CheckBox          weibo   = (CheckBox)window.findViewById(R.id.weibo);
			final CheckBox          qzone   = (CheckBox)window.findViewById(R.id.qzone);
			final CheckBox          renren  = (CheckBox)window.findViewById(R.id.renren);
			final CheckBox          weixin  = (CheckBox)window.findViewById(R.id.weixin);
			
			// Each checkbox gets a listener that holds the other three; how they interact is
			// decided in those listener classes.
			weibo.setOnCheckedChangeListener(new CheckBoxGroupListener(this, qzone, renren, weixin));
			qzone.setOnCheckedChangeListener(new QzoneCheckListener(this, weibo, renren, weixin));
			renren.setOnCheckedChangeListener(new RenrenCheckListener(this, weibo, qzone, weixin));
			weixin.setOnCheckedChangeListener(new WeixinCheckListener(this, weibo, qzone, renren));
			
			((Button)window.findViewById(R.id.cancel)).setOnClickListener(new DialogDismissListener(this, dlg));
			((Button)window.findViewById(R.id.send)).setOnClickListener(new ShareOptionClickListener(this, dlg, weibo, qzone, renren, weixin));
		}
		// 美化
		else if(view == beautifyButton){
			
			final AlertDialog   dlg     = new AlertDialog.Builder(AlbumActivity.this).create();
			dlg.show();
			Window              window  = dlg.getWindow();
			window.setContentView(R.layout.photo_beautify);
			
			LinearLayout        mtxiuxiu = (LinearLayout)window.findViewById(R.id.mtxiuxiu);
			LinearLayout        system   = (LinearLayout)window.findViewById(R.id.system);
			
			mtxiuxiu.setOnClickListener(new MeituLaunchClickListener(this, dlg));
			system.setOnClickListener(new EffectsFilterClickListener(this, dlg));
			((ImageView)window.findViewById(R.id.close)).setOnClickListener(new AlbumDialogDismissListener(this, dlg));
		}
		// 删除
		else if(view == deleteButton){
			
			final AlertDialog       dlg     = new AlertDialog.Builder(AlbumActivity.this).create();
			dlg.show();
			Window                  window  = dlg.getWindow();
			window.setContentView(R.layout.confirm_delete_dialog);
			
			((Button)window.findViewById(R.id.cancel)).setOnClickListener(new AlbumDialogCloseListener(this, dlg));
			((Button)window.findViewById(R.id.delete)).setOnClickListener(new DeletePhotoListener(this, dlg));
		}
	}
	
	/**
	 * 浏览相册UI初始化
	 */
	final void setupGallery(){
		
		// Only a null list triggers a directory scan; a list passed in through the intent is used
		// as given, with no sorting or path prefixing.
		if(files == null){
			
			File          dir        = new File(photoDir);
			this.files = dir.list();
			// 无法读取照片目录
			if(files == null){
				
				// dir.list() returns null when the directory is missing or unreadable; an empty
				// array keeps the loop and the adapter below working.
				this.files = new String[0];
			}
			
			// 没有照片
			if(files.length == 0){
				
				this.current = -1;
				counterView.setText(R.string.no_photo);
			}
			else{
				
				Arrays.sort(files, new ReverseStringComparator(this));
			}
			
			// Turns each bare name into a full path, e.g. a.jpg becomes photoDir + "/a.jpg"; it
			// runs only right after the scan, so the prefix is never added twice.
			for(int i = 0; i < files.length; i ++){
				
				this.files[i] = new StringBuilder(photoDir).append("/").append(this.files[i]).toString();
			}
		}
		// 初始化显示相册
		this.adapter = new GalleryAdapter(this, this.files, this.gallery.getWidth(), this.gallery.getHeight());
		// The adapter was built with the gallery's current width and height, which are 0 until
		// layout has run, so this method must be called after the gallery is measured.
		this.gallery.setAdapter(adapter);
		// Without a valid start index the gallery keeps its default selection.
		if(this.current != -1){
			
			this.gallery.setSelection(current);
		}
		this.gallery.setOnItemSelectedListener(new PhotoSelectionListener(this));
	}
	
	/**
	 * 分享照片
	 * @param  file 照片文件的绝对路径
	 */
	final void shareImage(String file){
		
		if(this.tencent == null){
			
			this.tencent = Tencent.createInstance("你的AppId", this.getApplicationContext()); 
		}
		
		// The photo path goes in as a one-element list under the imageUrl key of the request
		// bundle.
		ArrayList<String>       list        = new ArrayList<String>();
		list.add(file);
		
		Bundle                  bundle      = new Bundle(); 
        bundle.putInt("req_type", 1);
        bundle.putString("title", "来自会拍照的镜子");
        bundle.putString("targetUrl", "http://www.photo-share.example/");
        bundle.putStringArrayList("imageUrl", list);
		this.tencent.a(this, bundle, new QqShareListener(this));
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		
		// 界面组件初始化
		this.goBackButton = (ImageView)findViewById(R.id.goback);
		this.counterView = (TextView)findViewById(R.id.counter);
		this.gallery = (Gallery)findViewById(R.id.album);
		this.shareButton = (ImageButton)findViewById(R.id.share);
		this.beautifyButton = (ImageButton)findViewById(R.id.beautify);
		this.deleteButton = (ImageButton)findViewById(R.id.delete);
		goBackButton.setOnClickListener(this);
		this.shareButton.setOnClickListener(this);
		this.beautifyButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		
		// Absolute photo directory: the external storage root followed by /GorShow/photos.
		this.photoDir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/GorShow/photos").toString();
		// 获取图片列表
		this.files = getIntent().getStringArrayExtra("photos");
		// 获取当前显示图片
		this.current = getIntent().getIntExtra("position", -1);
	}
	
	/**
	 * The refresh runnable is posted to a Handler on this thread with a 10 ms delay, so it runs
	 * after onResume returns rather than inside it.
	 */
	protected void onResume() {
		
		new Handler().postDelayed(new AlbumRefreshRunnable(this), 10);
		super.onResume();
	}
}
