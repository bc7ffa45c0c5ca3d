/*
 * One static helper that turns image bytes into Base64 text using Android's Base64.
 */
package com.peldenix.base;

import android.util.Base64;

final class ImageEncoder
{
	/**
	 * 图片内容转为Base64文本（表单字段image），不换行
	 */
	static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
