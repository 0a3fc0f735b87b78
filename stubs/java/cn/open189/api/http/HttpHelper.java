package cn.open189.api.http;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.open189.api.http.requestlistener.DefaultRequestListener;

/**
 * Stand-in for the telecom open platform client (cn.open189, not the real SDK): a GET on a
 * background thread, the params as URL-encoded query, extra headers if given; the body (or the
 * failure) goes to the listener.
 */
public class HttpHelper {

	public static void doGet(final String endPoint, final Bundle headers, final Bundle params,
			final DefaultRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder url = new StringBuilder(endPoint);
					char sep = endPoint.contains("?") ? '&' : '?';
					for (String key : params.keySet()) {
						url.append(sep).append(URLEncoder.encode(key, "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
						sep = '&';
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					if (headers != null) {
						for (String key : headers.keySet()) {
							conn.setRequestProperty(key, headers.getString(key));
						}
					}
					int code = conn.getResponseCode();
					if (code >= 400) {
						throw new IOException("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						body.write(buf, 0, n);
					}
					in.close();
					conn.disconnect();
					listener.onComplete(body.toString("UTF-8"));
				} catch (IOException e) {
					listener.onException(e);
				}
			}
		}).start();
	}
}
