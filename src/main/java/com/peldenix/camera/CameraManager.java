/*
 * Owns the hardware camera and the rectangles drawn over its preview. openDriver opens the camera
 * and binds it to the preview surface; on the first call only, it lets CameraConfigManager measure
 * the screen and then applies parameters. startPreview and stopPreview toggle the previewing flag
 * that requestAutoFocus checks. getRects and getFramingRect work from the measured screen size, so
 * they need openDriver to have run, and getRects, getString and getSettingFloats also need
 * setSettings first. closeDriver releases the camera and drops the cached framing rectangle.
 */
package com.peldenix.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.peldenix.base.PageLayout;
import com.peldenix.txipay.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 摄像机类
 * 
 */
public final class CameraManager {

  private Camera camera;
  private final FocusCallbackImpl autoFocusCallback;
  private final Context context;
    private final CameraConfigManager configManager;// 用于管理配置相机的硬件接口。
  private Rect framingRect;
  private PageLayout settings;
  /**
   * Reused by getRects, which clears and refills it on each call, so the same list object is
   * returned every time.
   */
  private ArrayList<Rect> rectangles = new ArrayList<Rect>();
  /**
   * Set on the first openDriver so screen measurement runs once per manager, even after
   * closeDriver.
   */
  private boolean initialized;
  private boolean previewing;
  private int requestedWidth;
  private int requestedHeight;

  public CameraManager(Context context) {
    this.context = context;
    this.configManager = new CameraConfigManager(context);
    this.autoFocusCallback = new FocusCallbackImpl();
  }
  
  /**
   * 返回字符串
   */
  public final String getString(int key){ 
	  return settings.getText(key);
  }
  
  /**
   * 返回浮点数组
   */
  public final float[] getSettingFloats(int key){ 
      return settings.getValues(key);
  }
  
  /**
   * 关闭摄像头
   */
  public final void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;
      framingRect = null;
    }
  }
  
  /**
   * 获得矩形区域
   */
  public final ArrayList<Rect> getRects() {
	  rectangles.clear();
	  int pointNum = settings.getAreaCount();
	  int layoutMode = settings.getLayoutMode();
	  ArrayList rectCoors = settings.getRects();
	  Rect rect;
	  int rectWidth = 0;
	  int rectHeight = 0;
	  int shift = 0; 
	  Point screen = configManager.getScreenResolution();
	  int midx = screen.x /2;
	  int midy = screen.y /2;
	  // Each area's int[] holds width, height, xpadding and ypadding, in that order.
	  for(int i=0;i<pointNum;i++){
		  rect = new Rect();

		  rectWidth = ((int[])rectCoors.get(i))[0];
	      rectHeight = ((int[])rectCoors.get(i))[1];
	      int xpadding = ((int[])rectCoors.get(i))[2];
	      int ypadding = ((int[])rectCoors.get(i))[3];
	      if (xpadding > screen.x)
	      {
	        // 最大为全屏宽度
	    	  xpadding = screen.x;
	      }
	     
	      
	      // Mode 0 centres every rectangle on the screen centre, mode 1 lays them out in a row and
	      // mode 2 in a column; any other mode adds an empty Rect.
	      switch (layoutMode) {

			case 0:
				rect.left = midx - rectWidth/2;
				rect.top = midy - rectHeight/2;
				rect.right  = midx + rectWidth/2;
				rect.bottom = midy + rectHeight/2;
				break;
			case 1:
				// shift starts at 0 and falls by rectWidth + ypadding after each rectangle,
				// pushing the next one right: on an 800x480 screen, 100x50 rectangles with
				// xpadding 300 and ypadding 10 get left 250, then 360, both with top 215.
				rect.left = midx - (xpadding/2 + shift);
				rect.top = midy - rectHeight/2;;
				rect.right = rect.left + rectWidth;
				rect.bottom = rect.top + rectHeight;
				shift -= rectWidth + ypadding;
				break;

			case 2:
				rect.left = midx - rectWidth/2;
				// Same stepping as mode 1 but downward, so each rectangle starts rectHeight +
				// ypadding below the previous one.
				rect.top = midy - (rectHeight/2 + shift);
				rect.right = rect.left + rectWidth;
				rect.bottom = rect.top + rectHeight;
				shift -= rectHeight + ypadding;
				break;
			
			}
	      
	      rectangles.add(rect);
	  }
	  if(pointNum == rectangles.size()){
		}else{
			rectangles.clear();
		} 
	  
      return rectangles;
  }
  
  /**
   * 设定相应参数
   */
  public final void setSettings(PageLayout p) {
	    settings = p;
	}
  
  /**
   * 返回布局模式
   */
  public final int getLayoutMode(){
	  return settings.getLayoutMode();
  }

  /**
   * 自动对焦
   */
  public final void requestAutoFocus(Handler handler) {
    // Focus is requested only while previewing, and a RuntimeException from autoFocus is swallowed
    // so the preview keeps running.
    if (camera != null && previewing) {
      autoFocusCallback.setTarget(handler, R.id.auto_focus);
      try {
        camera.autoFocus(autoFocusCallback);
      } catch (RuntimeException re) {
        // 对焦失败时忽略
      }
    }
  }
  
  public final Camera getCamera() {
	  return camera;
  }

  /**
   * 开启摄像头
   * 
   * @param holder
   * @throws IOException
   */
  public final void openDriver(SurfaceHolder holder)
      throws IOException {

    // Camera.open() opens the default camera; a null result is turned into an IOException for the
    // caller.
    if (camera == null) {
      camera = Camera.open();
      if (camera == null) {
        throw new IOException();
      }
    }
    // The surface is rebound on every call, even when the camera was already open.
    camera.setPreviewDisplay(holder);

    if (!initialized) {
      initialized = true;
      configManager.initFromCameraParameters(camera);
      // cameraMode is a static field on TxCameraActivity; it is set to "A" here on the first open,
      // and parameters are written whenever it is not "B".
      TxCameraActivity.cameraMode = "A";
        // A pending requested size is clamped to the screen and centred: on a 480x800 screen,
        // 600x200 becomes Rect(0, 300, 480, 500). The request is then cleared.
        if (requestedWidth > 0 && requestedHeight > 0) {
          int width = requestedWidth;
          int height = requestedHeight;
            if (initialized) {
              Point screenResolution = configManager
                      .getScreenResolution();
              if (width > screenResolution.x) {
                width = screenResolution.x;
              }
              if (height > screenResolution.y) {
                height = screenResolution.y;
              }
              int leftOffset = (screenResolution.x - width) / 2;
              int topOffset = (screenResolution.y - height) / 2;
              framingRect = new Rect(leftOffset, topOffset, leftOffset
                      + width, topOffset + height);
            } else {
              requestedWidth = width;
              requestedHeight = height;
            }
          requestedWidth = 0;
          requestedHeight = 0;
        }
    }

      if(!TxCameraActivity.cameraMode.equals("B")){
          configManager.setDesiredCameraParameters(camera);
      }
  }

  /**
   * 开启预览
   */
  public final void startPreview() {
    Camera theCamera = camera;
    // The previewing flag makes repeated calls harmless.
    if (theCamera != null && !previewing) {
      theCamera.startPreview();
      previewing = true;
    }
  }

  /**
   * 结束预览
   */
  public final void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      // Detaches the handler from the focus callback as the preview stops.
      autoFocusCallback.setTarget(null, 0);
      previewing = false;
    }
  }

  /**
   * 扫描框
   */
  public final Rect getFramingRect() {
    // Computed once and cached until closeDriver; returns null while no camera is open.
    if (framingRect == null) {
      if (camera == null) {
        return null;
      }
      Point screenResolution = configManager
              .getScreenResolution();
        // Width is twice the screen width less 40, clamped to the range 240..800: a 160-pixel-wide
        // screen gives (160-40)*2 = 240.
        int width = (screenResolution.x - 40) * 2;
        int height = screenResolution.y / 5 * 2;
        // 宽度不得小于240像素或大于800像素
        if (width < 240) {
          width = 240;
        } else if (width > 800) {
          width = 800;
        }
        // 屏幕高度的3/4不等于60像素时，高度取60像素
        if ((screenResolution.y * 3) / 4 < 60) {
          height = 60;
        } else if ((screenResolution.y * 3) / 4 > 60) {
          height = 60;
        }

        int leftOffset = (screenResolution.x - width) / 2;
          int topOffset = (screenResolution.y - height) / 2;
          framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
                  topOffset + height);
    }
    return framingRect;
  }


}
