/*
 * Handles the JPEG bytes of a taken picture. It decodes them, saves the full frame as image 0,
 * reads that file back, and cuts the card number and password areas into images 1 and 2. It then
 * starts server recognition through the activity. Crop positions come from the activity's static
 * area sizes and from the text rects the preview overlay last drew, shifted right by each area's
 * offset fraction.
 */
package com.peldenix.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.peldenix.base.TxPaySdk;

/**
 * 处理拍照结果
 *
 */
final class PictureTakenCallback implements Camera.PictureCallback {
	final TxCameraActivity activity;
	
	PictureTakenCallback(TxCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] imageData, Camera camera) {
		if (imageData != null) {
			BitmapFactory.Options bfOpt = new BitmapFactory.Options();
			bfOpt.inJustDecodeBounds = false;
			// 设置图片色彩
			bfOpt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bfOpt.inTempStorage = new byte[20 * 1024];
			activity.pictureBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bfOpt);
		}

		int w = activity.pictureBitmap.getWidth();
		int h = activity.pictureBitmap.getHeight();

		TxPaySdk.logDebug("长度", "w:" + w + ", h:" + h);
		// 拍摄并保存原始照片
		Bitmap picture = Bitmap.createBitmap(activity.pictureBitmap, 0, 0, w, h);
		activity.saveCardImage(picture, 0);

		// 检查原始的图片是否被释放，如没有释放我们手动尝试释放
		if (!activity.pictureBitmap.isRecycled()) {
			activity.pictureBitmap.recycle();
		}

		// Reading image 0 back gives the frame already scaled by saveCardImage to the screen's
		// long side by short side, and the crops below are cut from that.
		Bitmap bigBitmap = activity.loadCardBitmap(TxPaySdk.cardImageNames[0]);
		
		// Left trim for each area: cardOneWidth 600 with offsetX1 0.2 gives 120, so the crop
		// starts 120 px right of the text rect and is 480 px wide.
		double xs1 = TxCameraActivity.cardOneWidth*activity.offsetX1;
		double xs2 = TxCameraActivity.cardTwoWidth*activity.offsetX2;

		Bitmap cardNoBitmap = Bitmap.createBitmap(bigBitmap, (int)(TxCameraActivity.cardOneRect.left + xs1), TxCameraActivity.cardOneRect.top, 
				(int)(TxCameraActivity.cardOneWidth - xs1), TxCameraActivity.cardOneHeight);
		// Each crop uses the top of its own area's text rect.
		Bitmap cardPwdBitmap = Bitmap.createBitmap(bigBitmap, (int)(TxCameraActivity.cardTwoRect.left + xs2), TxCameraActivity.cardTwoRect.top, 
				(int)(TxCameraActivity.cardTwoWidth - xs2), TxCameraActivity.cardTwoHeight);
		if (cardNoBitmap != null && cardPwdBitmap != null) {
			activity.saveCardImage(cardNoBitmap, 1);
			activity.saveCardImage(cardPwdBitmap, 2);
		}
		activity.startRecognition();
	}
}
