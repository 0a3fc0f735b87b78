/*
 * Uploads one file, plus optional text fields, as a multipart/form-data POST on a new thread, and
 * reports through OnUploadProcessListener on that same thread. getInstance hands out one shared
 * instance, and setOnUploadProcessListener has to be called before uploadFile, because the
 * listener is read when uploadFile runs. On success the callbacks come as initUpload, then
 * onUploadProcess after each written chunk, then onUploadDone with the status and body. Any
 * exception goes to onUploadDone with -1.
 */
package com.briroza.factoryfamily.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：在新线程里以 multipart/form-data POST 上传，结果交给监听器（在该线程里回调）
 */
public class UploadUtil {

	private static UploadUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * @param param 其他表单字段，可为 null
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		// Captured in a final local, so a later setOnUploadProcessListener call does not redirect
		// the callbacks of an upload that is already running.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread() {
			public void run() {
				try {
					String boundary = UUID.randomUUID().toString();
					File file = new File(filePath);
					StringBuilder head = new StringBuilder();
					if (param != null) {
						for (Map.Entry<String, String> entry : param.entrySet()) {
							// Each extra field becomes its own part that opens with a "--boundary"
							// line. The random UUID boundary is unlikely to occur inside field
							// values or file bytes.
							head.append("--").append(boundary).append("\r\n")
									.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
									.append("\"\r\n\r\n").append(entry.getValue()).append("\r\n");
						}
					}
					head.append("--").append(boundary).append("\r\n")
							.append("Content-Disposition: form-data; name=\"").append(fileKey)
							.append("\"; filename=\"").append(file.getName()).append("\"\r\n")
							.append("Content-Type: application/octet-stream\r\n\r\n");
					byte[] headBytes = head.toString().getBytes("UTF-8");
					byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
					// The file's byte count serves both the declared content length and the
					// progress total.
					int fileSize = (int) file.length();
					InputStream in = new FileInputStream(file);// 文件打不开就不连服务器

					HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					// Declared length is head plus file plus tail. The tail is 4 + 36 + 4 = 44
					// bytes, so a 180-byte head and a 50000-byte file give 50224. Fixed-length
					// streaming sends the body without buffering it, so the bytes written must add
					// up to exactly this.
					conn.setFixedLengthStreamingMode(headBytes.length + fileSize + tailBytes.length);
					listener.initUpload(fileSize);
					OutputStream out = conn.getOutputStream();
					out.write(headBytes);
					byte[] buffer = new byte[8192];
					int len, sent = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sent += len;
						// sent is the running total of the chunks read, for example 8192, 16384,
						// 20000 for a 20000-byte file when every read fills the buffer.
						listener.onUploadProcess(fileSize, sent);
					}
					in.close();
					out.write(tailBytes);
					out.close();

					int code = conn.getResponseCode();
					// For status 400 and above the error stream is read, so the server's error
					// body still reaches onUploadDone. That stream can be null, which is why it is
					// checked below.
					InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					if (body != null) {
						while ((len = body.read(buffer)) != -1) {
							result.write(buffer, 0, len);
						}
						body.close();
					}
					conn.disconnect();
					listener.onUploadDone(code, result.toString("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					// Failures from opening the file, connecting or streaming all end here, with
					// -1 and a failure prefix before the exception message.
					listener.onUploadDone(-1, "上传失败：" + e.getMessage());
				}
			}
		}.start();
	}

	public interface OnUploadProcessListener {
		/** 上传完成：HTTP 响应码（出错为 -1）和响应内容 **/
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int fileSize, int uploadSize);

		void initUpload(int fileSize);
	}
}
