/*
 * Overlay drawn above the camera preview. It darkens everything outside the scan rects supplied by
 * the CameraManager, outlines each rect with a center line and hint text, and asks for a redraw
 * around each rect every 80 ms. Layout mode 0 masks around each rect on its own, while modes 1 and
 * 2 also mask the gap between the first and last rect. While drawing it publishes each hint's text
 * rect to TxCameraActivity's static rects, which the picture callback crops by. Once result
 * bitmaps exist, they are drawn inside the rects instead.
 */
package com.peldenix.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

import java.util.ArrayList;

/**
 * 自定义View，用于重绘被摄影图像边框和背景
 * 
 */
public final class TxCameraSurfaceView extends View {

	private final Paint paint;
	private Bitmap previewBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	/**
	 * Bitmaps drawn in place of the frames; while null or empty the live frames are drawn.
	 */
	private ArrayList resultBitmaps;
	private CameraManager cameraHelper;
	/**
	 * One step counter for each of the first two areas, advanced in onDraw.
	 */
	private int[] offsets = new int[2];


	// This constructor is used when the class is built from an XML resource.
	public TxCameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.surface_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.surface_frame);
		laserColor = resources.getColor(R.color.surface_laser);
	}

	public final void clearPreviewBitmap() {
		Bitmap bitmap = previewBitmap;
		previewBitmap = null;
		if (bitmap != null) {
			bitmap.recycle();
		}// release the previewBitmap

		invalidate();
	}

	public final void setCameraHelper(CameraManager cameraHelper) {
		this.cameraHelper = cameraHelper;

	}

	/**
	 * resultBitmaps may be null, before any results and after an earlier call.
	 */
	public final void clearResults() {
		if (resultBitmaps != null) {
			resultBitmaps.clear();
		}
		resultBitmaps = null;
		// postInvalidate lets the call come from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Nothing is drawn until the manager has a framing rect.
		if ( null == cameraHelper.getFramingRect() ) {
			return;
		}

		paint.setColor(resultBitmaps != null ? resultColor : maskColor);//识别蒙板背景的颜色
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		ArrayList<Rect> rects = this.cameraHelper.getRects();
		// 两个扫描框之间的区域
		Rect viewRect = new Rect(0, 0, width, height);
		for (int index = 0; index < rects.size(); index++) {
			Rect rect = rects.get(index);

			if (cameraHelper.getLayoutMode() == 0){
				// 绘制背景
				paint.setColor(maskColor);
				// Mode 0: bands above, left of, right of and below this rect; the right and bottom
				// bands start one pixel past the edge so the frame lines stay unmasked.
				canvas.drawRect(0, 0, width, rect.top, paint);
				canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
				canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
				canvas.drawRect(0, rect.bottom + 1, width, height, paint);
			}else if (cameraHelper.getLayoutMode() == 1){

				// Mode 1 (areas side by side): the first rect masks above and to its left and
				// starts the gap at its right edge; the last masks to its right and below, closes
				// the gap at its left edge, and fills the gap.
				if(index == 0) {
					// 绘制背景
					paint.setColor(maskColor);
					canvas.drawRect(0, 0, width, rect.top, paint);
					canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
					viewRect.left = rect.right;
					viewRect.top = rect.top;
				}else{
					if(index+1 == rects.size()) {
						// 绘制背景
						paint.setColor(maskColor);
						canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
						canvas.drawRect(0, rect.bottom + 1, width, height, paint);
						viewRect.right = rect.left;
						viewRect.bottom = rect.bottom;

						canvas.drawRect(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom + 1, paint);
					}
				}
			}else if (cameraHelper.getLayoutMode() == 2){
				// Mode 2 (areas stacked): the first rect masks above and at its sides, and the gap
				// starts at its bottom; the last masks at its sides and below, and the gap from
				// the first bottom to the last top is filled across the full width.
				if(index == 0) {
					// 绘制背景
					paint.setColor(maskColor);
					canvas.drawRect(0, 0, width, rect.top, paint);
					canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
					canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
					viewRect.top = rect.bottom;
				}else{
					if(index+1 == rects.size()) {
						// 绘制背景
						paint.setColor(maskColor);
						canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
						canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
						canvas.drawRect(0, rect.bottom + 1, width, height, paint);
						viewRect.bottom = rect.top;

						canvas.drawRect(viewRect.left, viewRect.top + 1, width, viewRect.bottom, paint);
					}
				}
			}

			// A counter resets only when it hits width minus 10 exactly: with a width of 300 it
			// steps 2, 4 and so on to 290, then resets to 0.
			offsets[index] += 2;
			if (rect.width() == offsets[index] + 10) {
				offsets[index] = 0;
			}
			paint.setColor(Color.rgb(0, 255, 0));
			if (resultBitmaps == null || resultBitmaps.isEmpty()) {
				paint.setColor(frameColor);
				// The frame is four 2-px bands: top, left, right and bottom.
				canvas.drawRect(rect.left, rect.top, rect.right + 1, rect.top + 2, paint);
				canvas.drawRect(rect.left, rect.top + 2, rect.left + 2, rect.bottom - 1, paint);
				canvas.drawRect(rect.right - 1, rect.top, rect.right + 1, rect.bottom - 1, paint);
				canvas.drawRect(rect.left, rect.bottom - 1, rect.right + 1, rect.bottom + 1, paint);

				// 绘制中间的线
				paint.setColor(laserColor);
				// For a rect with top 300 and height 160, middle is 380 and the line covers y 379
				// to 381.
				int middle = rect.height() / 2 + rect.top;
				canvas.drawRect(rect.left + 2, middle - 1, rect.right - 1, middle + 2, paint);

				String hint = cameraHelper.getString(index);
				// 在扫描框中写文字
				if (!hint.isEmpty()) {
					Rect textRect = new Rect(rect);
					// The text rect keeps the left part of the area: with width 600 and setting
					// 0.2, right moves in by 480, leaving a 120 px band.
					textRect.right = (int) (rect.right - (1f*rect.width()*(1f-cameraHelper.getSettingFloats(index)[0])));
					// 绘制背景
					paint.setColor(Color.rgb(0, 0, 0));
					paint.setAlpha(48);
					canvas.drawRect(textRect, paint);
					// Only areas 0 and 1 are published, and these are the rects
					// PictureTakenCallback crops from.
					if (index == 0) {
						TxCameraActivity.cardOneRect = textRect;
					} else if (index == 1) {
						TxCameraActivity.cardTwoRect = textRect;
					}

					paint.setColor(Color.rgb(255, 255, 255));
					// Text size follows screen density: 20 at density 1 and 60 at density 3.
					paint.setTextSize(20*TxPaySdk.screenDensity);

					// The baseline sits two thirds of the area height below the top: top 300 with
					// height 150 gives y 400.
					int y = index == 0 ? (rect.top + 2 * TxCameraActivity.cardOneHeight / 3) : 
						(rect.top + 2 * TxCameraActivity.cardTwoHeight / 3);
					canvas.drawText(hint, rect.left, y, paint);
				}
				// Redraws only the rect plus a 6 px margin, 80 ms later, which keeps the overlay
				// animating while no results are shown.
				postInvalidateDelayed(80L, rect.left - 6, rect.top - 6, rect.right + 6, rect.bottom + 6);
			} else {
				// Result mode scales the bitmap with the same index into each rect, so the list
				// needs one entry per rect.
				canvas.drawBitmap((Bitmap) resultBitmaps.get(index), null, rect, null);
			}
		}
	}
}
