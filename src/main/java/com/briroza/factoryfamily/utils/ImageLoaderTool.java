/*
 * Returns an image from the SD-card cache directory when it is there. Otherwise returns null at
 * once, fetches the image on a new thread, saves it to the cache and delivers it through
 * ImageCallback.
 */
package com.briroza.factoryfamily.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Title: 图片加载工具
 */
public class ImageLoaderTool {
	private ImageTool imageTool = new ImageTool();
	private String PATH_SD = Environment.getExternalStorageDirectory()
			.toString()
			+ "/data/cache/images/";

	/**
	 * 调用接口
	 * 
	 * @param imageUrl
	 *            url地址
	 * @param callback
	 *            接口
	 * @return SD卡缓存中的图片，没有则返回null
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback) {
		Bitmap bitmap = ImageTool.getBitmapBySrcFormSD(imageUrl, PATH_SD);
		if (bitmap == null) {
			// The no-argument Handler binds to the calling thread's Looper, so loadBitmap must run
			// on a thread that has a Looper, and the callback runs on that thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					// 回调
					callback.imageLoaded((Bitmap) message.obj);
				}
			};
			// 网络加载
			new Thread() {
				public void run() {
					Bitmap bitmap = imageTool.loadBitmapFromUrl(imageUrl);
					if (bitmap != null) {
						String filename = ImageTool.getNameByUrl(imageUrl);
						try {
							ImageTool.saveFile(bitmap, filename, PATH_SD);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// If the download fails the callback is never called; a failed save still
					// delivers the bitmap.
					if (bitmap != null) {
						handler.sendMessage(handler.obtainMessage(0, bitmap));
					}
				};
			}.start();
			return null;
		} else {
			return bitmap;
		}
	}

	// 回调接口
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap);
	}

}
