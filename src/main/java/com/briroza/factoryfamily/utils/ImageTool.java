/*
 * Loads bitmaps from the network, rotates them, and keeps a disk cache where each picture is
 * stored under the last path segment of its URL. getBitmapBySrcFormSD finds only files that were
 * saved with getNameByUrl(url) as their name.
 */
package com.briroza.factoryfamily.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Title: 图片工具（网络加载、SD 卡缓存）
 */
public class ImageTool implements ImageInter {

	@Override
	public Bitmap loadBitmapFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Bitmap getBitmapByAngle(Bitmap cBitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Passing true filters the pixels while rotating, and width and height swap for 90 and 270
		// degrees.
		return Bitmap.createBitmap(cBitmap, 0, 0, cBitmap.getWidth(), cBitmap.getHeight(), matrix, true);
	}

	/** SD 卡缓存中的图片，没有则返回 null **/
	public static Bitmap getBitmapBySrcFormSD(String url, String dir) {
		File file = new File(dir, getNameByUrl(url));
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** url 的文件名 **/
	public static String getNameByUrl(String url) {
		// A URL without a slash is returned whole, and any query string stays part of the name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static void saveFile(Bitmap bitmap, String name, String dir) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
