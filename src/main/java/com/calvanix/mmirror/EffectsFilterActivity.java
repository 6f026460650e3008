/*
 * Opens one photo file in a GLSurfaceView, applies a single Android media effect picked from the
 * options menu, and writes the rendered result back over the same file. All GL work happens in
 * onDrawFrame on the renderer thread: the first frame creates the EffectContext, the GlProcessor
 * state and two textures, and each frame with a selection rebuilds the chosen effect, runs it from
 * the source texture into the output texture, draws and saves. Rendering is on demand, so a menu
 * choice only stores the item id and requests a frame. Each effect starts from the bitmap loaded
 * once, so choices replace one another rather than stack.
 */
package com.calvanix.mmirror;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.calvanix.mmirror.gl.GlProcessor;
import com.calvanix.mmirror.gl.GlUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 基于Android Effects的照片美化页
 */
public class EffectsFilterActivity  extends Activity implements GLSurfaceView.Renderer{
  
  /**
   * Pixel size of the loaded photo, used for the texture and effect sizes; saveFrame uses the view
   * size instead.
   */
  private int                   width;
  private int                   height;
  /**
   * Menu item id of the chosen effect; R.id.none means the original texture is drawn.
   */
  private int                   selectedEffectId;
  private GLSurfaceView         glView;
  private Bitmap                bitmap; // 待美化照片
  private Effect                effect; // Effect实例
  private String                filePath; // 待美化照片文件的绝对路径
  /**
   * textures[0] holds the photo, textures[1] receives the effect output.
   */
  private int[]                 textures    = new int[2]; // openg es纹理
  /**
   * Becomes true after the first onDrawFrame has done the one-time GL setup.
   */
  private boolean               initialized = false;
  private GlProcessor           processor   = new GlProcessor();
  private EffectContext         effectContext;
  
  /**
   * 初始化纹理
   */
  private void initTextures() {
    
    // Must run on the GL thread with a current context, which the call from onDrawFrame provides.
    GLES20.glGenTextures(2, textures, 0);
    Bundle    extras   = this.getIntent().getExtras();
    // The photo path comes from the filename extra and is also the file saveFrame overwrites.
    this.filePath = extras.getString("filename");
    this.bitmap   = BitmapFactory.decodeFile(this.filePath);
    this.width    = bitmap.getWidth();
    this.height   = bitmap.getHeight();
    
    this.processor.setTextureSize(this.width, this.height);

    // 加载源纹理
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
    // Uploads the bitmap into textures[0] only; textures[1] is written later by Effect.apply.
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
    
    GlUtils.setupTextureParams();
  }
  
  /**
   * 保存美化后的照片
   * @param gl opengl es接口
   */
  private void saveFrame(GL10 gl) {
    
	int                 w         = this.glView.getWidth();
    int                 h         = this.glView.getHeight();
    // One int per view pixel, e.g. a 1080x1920 view gives 2,073,600 ints and an 8,294,400-byte
    // direct buffer.
    int                 bitmapBuf[] = new int[w * h];
    ByteBuffer          byteBuffer = ByteBuffer.allocateDirect(bitmapBuf.length * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    // Reads the whole view from the frame just drawn, so the saved image has the view's size, not
    // the photo's.
    gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
    IntBuffer    intBuffer = byteBuffer.asIntBuffer();
    intBuffer.get(bitmapBuf);
    // OpenGL中纹理的Y轴坐标与Android中的绘图坐标Y轴方向正好相反
    
    // 创建OpenGL纹理的roi区域Bitmap
    Bitmap        originalBitmap   = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    // Offset length - w with stride -w writes the last GL row as the first bitmap row and walks
    // upward, flipping the image vertically.
    originalBitmap.setPixels(bitmapBuf, bitmapBuf.length - w, -w, 0, 0, w, h);
    
    // 交换RGB565像素的红蓝通道
    short[]       sourcePixels     = new short[bitmapBuf.length];
    ShortBuffer   shortBuffer      = ShortBuffer.wrap(sourcePixels);
    originalBitmap.copyPixelsToBuffer(shortBuffer);
    for(int i = 0; i < sourcePixels.length; i ++){
      
      short        pix              = sourcePixels[i];
      // Moves bits 0-4 up to 11-15 and bits 11-15 down to 0-4 while keeping green, e.g. 0xF800
      // becomes 0x001F; masking before the right shift drops the sign bits the short gains when
      // widened to int.
      short        blue             = (short) ((pix << 11) & 0xf800);
      short        green            = (short) (pix & 0x7e0);
      short        red              = (short) ((pix & 0xf800) >> 11);  
      short        output           = (short) (blue|green|red);
      
      sourcePixels[i] = output;
    }
    // copyPixelsToBuffer left the position at the end, and copyPixelsFromBuffer reads from the
    // current position, so it must go back to 0.
    shortBuffer.rewind();
    originalBitmap.copyPixelsFromBuffer(shortBuffer);
    
    // 转换为ARGB_8888，然后保存
    Bitmap        outputBitmap     = originalBitmap.copy(Bitmap.Config.ARGB_8888, false);
    try {
      
      // JPEG at quality 100 replaces the source photo file.
      FileOutputStream    output = new FileOutputStream(this.filePath);
      outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
      output.close();
    } catch (final IOException e) {
      
      // This runs on the GL thread, and a toast needs the UI thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(EffectsFilterActivity.this, String.format("保存照片失败: %s", e.getMessage()), Toast.LENGTH_LONG).show();
        }
      });
    }
  }
  
  /**
   * 创建Effect对象
   */
  private void createEffect(){
    
    // The previous effect is released first, since a new Effect is built on every frame that has a
    // selection.
    EffectFactory      factory = this.effectContext.getFactory();
    if(this.effect != null){
      
      this.effect.release();
    }
    
    // Each case builds one EffectFactory effect with fixed parameters, e.g. ROTATE by 180 degrees
    // or BRIGHTNESS at 2.0.
    switch (this.selectedEffectId) {
      
      case R.id.autofix:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_AUTOFIX);
        this.effect.setParameter("scale", 0.5f);
        break;
      case R.id.rotate:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_ROTATE);
        this.effect.setParameter("angle", 180);
        break;
      case R.id.flipvert: 
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_FLIP);
        this.effect.setParameter("vertical", true);
        break;
      case R.id.fliphor:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_FLIP);
        this.effect.setParameter("horizontal", true);
        break;
      case R.id.brightness:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_BRIGHTNESS);
        this.effect.setParameter("brightness", 2.0f);
        break;
      case R.id.contrast: 
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_CONTRAST);
        this.effect.setParameter("contrast", 1.4f);
        break;
      case R.id.crossprocess:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_CROSSPROCESS);
        break;
      case R.id.documentary:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_DOCUMENTARY);
        break;
      case R.id.duotone:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_DUOTONE);
        this.effect.setParameter("first_color", Color.YELLOW);
        this.effect.setParameter("second_color", Color.DKGRAY);
        break;
      case R.id.filllight:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_FILLLIGHT);
        this.effect.setParameter("strength", 0.8f);
        break;
      case R.id.fisheye:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_FISHEYE);
        this.effect.setParameter("scale", 0.5f);
        break;
      case R.id.grain:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_GRAIN);
        this.effect.setParameter("strength", 1.0f);
        break;
      case R.id.grayscale:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_GRAYSCALE);
        break;
      case R.id.lomoish:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_LOMOISH);
        break;
      case R.id.negative:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_NEGATIVE);
        break;
      case R.id.posterize:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_POSTERIZE);
        break;
      case R.id.saturate:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_SATURATE);
        this.effect.setParameter("scale", .5f);
        break;
      case R.id.sepia:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_SEPIA);
        break;
      case R.id.sharpen:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_SHARPEN);
        break;
      case R.id.temperature:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_TEMPERATURE);
        this.effect.setParameter("scale", .9f);
        break;
      case R.id.tint:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_TINT);
        this.effect.setParameter("tint", Color.MAGENTA);
        break;
      case R.id.vignette:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_VIGNETTE);
        this.effect.setParameter("scale", .5f);
        break;
      case R.id.bw:
        
        this.effect = factory.createEffect(EffectFactory.EFFECT_BLACKWHITE);
        this.effect.setParameter("black", .1f);
        this.effect.setParameter("white", .7f);
        break;
    }
  }
  
  /**
   * 应用效果
   */
  private void applyEffect(){
    
    // Reads the photo texture and writes the output texture at the photo's size, so the result
    // never includes earlier effects.
    this.effect.apply(this.textures[0], this.width, this.height, this.textures[1]);
  }
  
  /**
   * 渲染效果
   */
  private void renderOutput(){
    
    // R.id.none draws the untouched photo texture.
    if(this.selectedEffectId != R.id.none){
      
      this.processor.render(this.textures[1]);
    }
    else{
      
      this.processor.render(this.textures[0]);
    }
  }
  
  /**
   * 禁用永久性的MENU按键，避免其与界面上的菜单图标互相冲突
   */
  private void disablePermanentMenuKey(){
    
	try {
	  
	  ViewConfiguration        conf = ViewConfiguration.get(this);  
	  // Sets the private sHasPermanentMenuKey field of the ViewConfiguration to false; if the
	  // field is absent or inaccessible, the exception is only printed.
	  Field                    f    = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");  
	  f.setAccessible(true);  
	  f.setBoolean(conf, false);  
	} catch (Exception e) {
	  
	  e.printStackTrace();
	}
  }
  
  public void setSelectedEffectId(int id){ this.selectedEffectId = id; }
  
  @Override
  public void onCreate(Bundle icicle) {
    
    super.onCreate(icicle);
    setContentView(R.layout.activity_effects);
    
    this.glView = (GLSurfaceView) findViewById(R.id.effectsview);
    // The GLES 2 client version has to be set before setRenderer, and setRenderMode only after it,
    // because the render mode goes to the renderer thread that setRenderer starts.
    this.glView.setEGLContextClientVersion(2);
    this.glView.setRenderer(this);
    this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    // Starts with no effect, so the first frame shows the photo unchanged.
    this.selectedEffectId = R.id.none;
    
    this.getActionBar().setDisplayHomeAsUpEnabled(true);
    this.disablePermanentMenuKey();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu){
    
    getMenuInflater().inflate(R.menu.effects, menu);
    
    return true;
  }
  
  @Override
  public void onDrawFrame(GL10 gl) {
    
    // Captured before setup so the save check below can still tell the first frame apart.
    boolean            firstFrame = !this.initialized;
    if (!this.initialized) { 
      
      // 初始化纹理
      this.effectContext = EffectContext.createWithCurrentGlContext();
      this.processor.init();
      this.initTextures();
      this.initialized = true;
    }
    
    // 美化照片
    if(this.selectedEffectId != R.id.none){
      
      this.createEffect();
      this.applyEffect();
    }
    // 显示美化后的照片
    this.renderOutput();
    // 保存美化照片. The first frame, drawn before any effect is chosen, leaves the file as it is.
    if(!firstFrame || this.selectedEffectId != R.id.none){
      
      // Every later frame is saved, even with R.id.none selected, e.g. a redraw after choosing
      // none rewrites the file with the unmodified view.
      this.saveFrame(gl);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    int                menuid = item.getItemId();
    if (menuid == android.R.id.home) {
      
      this.finish();
    }
    else{
      
      // Any other menu item id becomes the effect id; requestRender is needed because the view
      // only draws when dirty.
      this.setSelectedEffectId(item.getItemId());
      this.glView.requestRender();
    }
    
    return true;
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int w, int h) {
    
    if(this.processor != null){
      
      // The processor gets the new view size; the photo size came from initTextures.
      this.processor.setViewSize(w, h);
    }
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
}
