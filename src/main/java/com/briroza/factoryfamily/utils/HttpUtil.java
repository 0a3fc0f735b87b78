/*
 * Provides network helpers: a connectivity check and a blocking file download that streams to disk
 * and reports progress through an UpdataBarListerner. downFile must run off the Android main
 * thread, because it reads the whole response in place.
 */
package com.briroza.factoryfamily.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具
 */
public class HttpUtil {

	/** 是否有可用的网络 **/
	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 下载文件（同步），存到 FileUtils.getFileFromSDByFileLink 查找的位置。
	 * 进度以百分比作为第一个参数报告，0~6 不报告（调用方把它们当作命令）；出错时报告 2（调用方的 ERROR_DOWNLOAD_ATTACHMENT）。
	 * user/pass 为空时不做认证
	 */
	public static void downFile(String name, String link, String dir, String user, String pass,
			UpdataBarListerner listener) {
		File file = FileUtils.getInstance().getFileFromSDByFileLink(name, dir, link);
		HttpURLConnection conn = null;
		long done = 0;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(link).openConnection();
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len, last = 0;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// done is a long, so done*100 cannot overflow; 500 of 1000 bytes gives 50.
					// When the server sends no length, total is -1 and no progress is reported.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent > 6 && percent != last) {
						listener.onUpdate(percent, 100);
						last = percent;
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is deleted so that a truncated download is not left in place, and
			// done tells the caller how many bytes had arrived.
			file.delete();
			listener.onError(2, (int) done);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
