/*
 * Scan states that CaptureHandler uses to gate focus requests and restarts.
 */
package com.peldenix.camera;

/**
 * 扫描处理状态
 */
enum State {
  PREVIEW, 
  SUCCESS,
  DONE;
}
