package com.briroza.factoryfamily.utils;

import android.graphics.Bitmap;

/**
 * Title: 获取图片接口
 */
public interface ImageInter {
	/**
	 * 通过网络获取图片
	 * 
	 * @param url
	 *            url地址
	 * @return new Bitmap
	 */
	Bitmap loadBitmapFromUrl(String url);

	/**
	 * 根据图片旋转角度生成新的Bitmap
	 * 
	 * @param cBitmap
	 *            原始的bitmap
	 * @param angle
	 *            角度
	 * @return newBitmap
	 */
	Bitmap getBitmapByAngle(Bitmap cBitmap, int angle);
}
