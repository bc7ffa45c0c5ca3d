/*
 * Chooses and applies camera settings for the preview. initFromCameraParameters records the
 * default display's size and picks, from the camera's supported preview sizes, the one whose
 * aspect ratio is nearest the screen's. setDesiredCameraParameters then writes flash, focus and
 * that size into the camera. If the camera rejects them, it falls back to the last entries of the
 * supported size lists. setDesiredCameraParameters reads the cached cameraResolution, so it must
 * run after initFromCameraParameters, and getScreenResolution returns null until then.
 */
package com.peldenix.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.peldenix.base.TxPaySdk;

import java.util.Collection;
import java.util.List;

final class CameraConfigManager {

  private final Context context;
  /**
   * Display size in pixels at the moment initFromCameraParameters ran, so it reflects the
   * orientation of that moment.
   */
  private Point screenResolution;
  /**
   * Preview size picked by findBestPreviewSize, used as both picture size and preview size.
   */
  private Point cameraResolution;
  /**
   * 初始化设备管理配置类
   */
  CameraConfigManager(Context context) {
    this.context = context;
  }

  /**
   * 设置拍照机参数
   */
  final void initFromCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    WindowManager manager;
    manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display;
    display = manager.getDefaultDisplay();
    int width;
    int height;
    width = display.getWidth();
    height = display.getHeight();
    screenResolution= new Point(width, height);
    cameraResolution = findBestPreviewSize(parameters,
            this.screenResolution);

  }

  /**
   * 摄像头设置
   * 
   * @param camera
   */
  final void setDesiredCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    if (parameters != null) {
      PreferenceManager.getDefaultSharedPreferences(context);
      // FLASH_MODE_OFF is applied only when the camera lists it as supported; otherwise the flash
      // setting is left untouched.
      String flashMode = findValue(parameters.getSupportedFlashModes(),
          Camera.Parameters.FLASH_MODE_OFF);
      if (flashMode != null) {
        parameters.setFlashMode(flashMode);
      }
      // Auto focus is preferred and macro is used only when auto is missing; if neither is
      // supported, the focus mode stays as it was.
      String focusMode = findValue(parameters.getSupportedFocusModes(),
          Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO);
      if (focusMode != null) {
        parameters.setFocusMode(focusMode);
      }
      // If the camera cannot take this size, setParameters throws and the fallback below runs
      // instead.
      try {
        parameters.setPictureSize(cameraResolution.x, cameraResolution.y);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
      }catch (Exception e){
        /**
         * 动态调整拍照机分辨率
         */
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size pictureSize = null;
        int width ;
        int height;
        // The fallback preview size is the last entry of the supported preview list.
        int lastIndex = parameters.getSupportedPreviewSizes().size()-1;
        width = parameters.getSupportedPreviewSizes().get(lastIndex).width;
        height = parameters.getSupportedPreviewSizes().get(lastIndex).height;
        // Besides logging, this loop leaves pictureSize holding the last supported picture size,
        // which is then used below.
        for (int i=0; i < pictureSizes.size(); i++)
        {
         pictureSize=pictureSizes.get(i);
          TxPaySdk.logDebug("摄像头", "initCamera:摄像头支持的pictureSizes: width = " + pictureSize.width
                  + "height = " + pictureSize.height);
        }
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        for (int i=0; i < previewSizes.size(); i++)
        {
          Camera.Size previewSize=previewSizes.get(i);
          TxPaySdk.logDebug("摄像头","initCamera:摄像头支持的previewSizes: width = " + previewSize.width + "height = " + previewSize.height);
        }

        // 照片尺寸取自支持的照片尺寸列表中的最后一项
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);

      }

    }
  }

  /**
   * 获得拍照机最佳分辨率
   */
  private static Point findBestPreviewSize(Camera.Parameters parameters,
      Point screenResolution) {

    Point bestSize = null;
    int diff = Integer.MAX_VALUE;
    for (Camera.Size supportedPreviewSize : parameters.getSupportedPreviewSizes()) {

      // Only sizes from 320*120 (38400) to 800*600 (480000) pixels, both ends included, are
      // candidates.
      int pixels = supportedPreviewSize.height * supportedPreviewSize.width;
      if (pixels < 320 * 120 ) {
        continue;
      }

    if (pixels > 800 * 600)
      {
       continue;
       }

      int supportedWidth = supportedPreviewSize.width;
      int supportedHeight = supportedPreviewSize.height;
      // Measures aspect mismatch by cross-multiplying instead of dividing: for a screen of 800x480
      // and a size of 640x384, |800*384 - 640*480| = 0, an exact match that ends the search at
      // once.
      int newDiff = Math.abs(screenResolution.x * supportedHeight
          - supportedWidth * screenResolution.y);

      if (newDiff == 0) {
        bestSize = new Point(supportedWidth, supportedHeight);
        break;
      }
      // The strict comparison keeps the earliest size when several have the same mismatch.
      if (newDiff < diff) {
        bestSize = new Point(supportedWidth, supportedHeight);
        diff = newDiff;
      }

    }

    // When no supported size falls within the pixel range, the camera's current preview size is
    // used.
    if (bestSize == null) {
      Camera.Size defaultSize = parameters.getPreviewSize();
      bestSize = new Point(defaultSize.width, defaultSize.height);
    }
    TxPaySdk.logDebug("手机拍照最佳分辨率",bestSize.x+" * "+bestSize.y);
    return bestSize;
  }

  private static String findValue(Collection<String> modes,
      String... mode) {

    // Returns the first candidate, in argument order, that the supported list contains, and null
    // when the list is null or nothing matches.
    if (modes != null) {
      for (String modeItem : mode) {
        if (modes.contains(modeItem)) {
          return modeItem;
        }
      }
    }
    return null;
  }

  final Point getScreenResolution() {
    return screenResolution;
  }


}
