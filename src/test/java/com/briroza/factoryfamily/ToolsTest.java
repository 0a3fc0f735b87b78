/*
 * Covers two helpers. The first test starts a local HTTP server on a free port and makes two
 * ability calls. It checks that each query's sign is the lowercase MD5 of the parameter values
 * joined in order, with app_secret hashed but never sent. The second test writes a 40-pixel PNG
 * into the image cache directory. It checks that loadBitmap returns a cached file at once, while
 * an uncached one returns null, arrives later through the callback, and is then returned at once
 * as well.
 */
package com.briroza.factoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.tainyi.AbilityAPI;
import com.briroza.factoryfamily.utils.ImageLoaderTool;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.open189.api.http.Callback;

/**
 * 天翼能力接口的签名调用，图片的缓存与加载
 */
public class ToolsTest extends AppTestCase {

	@Test
	public void abilityCallIsSignedWithMd5() throws Exception {
		final List<String> queries = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which endPoint reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The raw query is decoded so the timestamp's space and colons compare as plain text.
			queries.add(URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8"));
			byte[] body = "{\"res_code\":0}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			final List<String> answers = new ArrayList<String>();
			Callback cb = new Callback() {
				public void onSuccess(String response) {
					answers.add(response);
				}

				public void onFailure(Exception error) {
					answers.add(error.toString());
				}
			};
			String endPoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/ability";
			AbilityAPI.makeCall(endPoint, bundle("app_id", "app1", "access_token", "tok", "timestamp", "2015-01-02 03:04:05",
					"state", "7", "app_secret", "s3cret"), cb);
			waitFor("调用", () -> answers.size() == 1);
			AbilityAPI.makeCall(endPoint, bundle("app_id", "app1", "access_token", "tok", "app_secret", "s3cret"), cb);
			waitFor("不带时间戳的调用", () -> answers.size() == 2);
			assertEquals("{\"res_code\":0}", answers.get(0));
			// Values join in order app_id, access_token, timestamp, state, app_secret: app1 + tok
			// + 2015-01-02 03:04:05 + 7 + s3cret; the second call, with no timestamp or state,
			// hashes just app1toks3cret.
			assertEquals(md5("app1tok2015-01-02 03:04:057s3cret"), queries.get(0).replaceAll(".*sign=([0-9a-f]+).*", "$1"));
			assertEquals(md5("app1toks3cret"), queries.get(1).replaceAll(".*sign=([0-9a-f]+).*", "$1"));
			assertFalse(queries.get(0), queries.get(0).contains("s3cret"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Reads key, value, key, value; an odd count would index past the end and throw.
	 */
	private static Bundle bundle(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return b;
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// Signum 1 reads the digest as unsigned, and %032x keeps leading zeros so the result is 32
		// hex digits.
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void bitmapFromCacheOrLoaded() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "data/cache/images");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "cached.png"));
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final List<Bitmap> loaded = new ArrayList<Bitmap>();
		ImageLoaderTool.ImageCallback cb = new ImageLoaderTool.ImageCallback() {
			public void imageLoaded(Bitmap imageBitmap) {
				loaded.add(imageBitmap);
			}
		};
		ImageLoaderTool tool = new ImageLoaderTool();
		// The name after FILE_URL matches the cached file, so the 40-wide bitmap comes back
		// synchronously.
		assertEquals(40, tool.loadBitmap(Constant.FILE_URL + "cached.png", cb).getWidth());

		assertNull(tool.loadBitmap(Constant.FILE_URL + "avatar_1.png", cb));
		waitFor("加载", () -> !loaded.isEmpty());
		assertEquals(96, loaded.get(0).getWidth());
		assertEquals(96, tool.loadBitmap(Constant.FILE_URL + "avatar_1.png", cb).getWidth());
		// The repeat load is answered at once without calling the callback again, so only one
		// bitmap was delivered.
		assertEquals(1, loaded.size());
	}
}
