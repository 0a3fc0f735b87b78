/*
 * Provides file helpers for downloads and pictures: locating a download target, choosing a MIME
 * type, checking whether any app can open a file, saving bitmaps as JPEG and copying files. The
 * instance methods are reached through a lazily created shared instance, and copyFile is static.
 */
package com.briroza.factoryfamily.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.briroza.factoryfamily.comm.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	private static FileUtils instance;

	/**
	 * The method is synchronized so that two threads calling at the same moment still get the same
	 * single instance.
	 */
	public static synchronized FileUtils getInstance() {
		if (instance == null) {
			instance = new FileUtils();
		}
		return instance;
	}

	/** 下载的文件在 SD 卡上的位置：dir 下的 name，没有 name 时用链接的文件名 **/
	public File getFileFromSDByFileLink(String name, String dir, String link) {
		if (name == null || "".equals(name)) {
			// With no name given, a link whose path ends in /docs/guide.pdf is saved as guide.pdf
			// in dir.
			name = Uri.parse(link).getLastPathSegment();
		}
		return new File(dir, name);
	}

	/** 按扩展名取 MIME 类型 **/
	public String getMIMEType(String path) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase());
		return type == null ? "*/*" : type;
	}

	/** 手机上是否有能打开该文件的程序 **/
	public boolean existSoftwareForTheFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), getMIMEType(path));
		// MATCH_DEFAULT_ONLY counts only activities that accept implicit intents, which is the
		// same set an ACTION_VIEW launch with this data would reach.
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** 把图片存到 Constant.SD_DATA_PIC，失败返回 null **/
	public File saveMyBitmap(String name, Bitmap bitmap) {
		// name is given without an extension, and an existing file with the same name is
		// overwritten.
		File file = new File(Constant.SD_DATA_PIC + name + ".jpg");
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean copyFile(String src, String dst) {
		try {
			new File(dst).getParentFile().mkdirs();
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
