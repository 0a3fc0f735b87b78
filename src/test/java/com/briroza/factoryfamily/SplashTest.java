/*
 * Checks an upgrade launch: with tour version 1 saved and versionCode 2 installed, the splash
 * shows the guide dialog again, saves 2, and hands over to login once the last page is clicked.
 * The HTTP client is replaced by a subclass whose post wraps each handler. The wrapper captures
 * the reply to the download-report request and still passes every success on to the app's own
 * handler. A second launch then checks that the tour is not repeated.
 */
package com.briroza.factoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.briroza.factoryfamily.utils.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

public class SplashTest extends AppTestCase {

	@Test
	public void upgradeShowsTourAgainAndWifiNameIsReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("工厂WiFi");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// 上报的回复带回服务器存下的记录（应用自己不读它）
		final String[] stored = new String[1];
		final List<Object> keep = new ArrayList<Object>();// loopj 只弱引用回调
		// Assigned before the splash is built, so the requests it sends pass through this
		// override.
		FactoryApplication.client = new AsyncHttpClient() {
			@Override
			public RequestHandle post(final String url, RequestParams params, final ResponseHandlerInterface h) {
				// Both the caller's handler and the wrapper below go into keep, so neither is gone
				// before the reply arrives.
				keep.add(h);
				return super.post(url, params, new AsyncHttpResponseHandler() {
					{
						keep.add(this);
					}

					@Override
					public void onSuccess(String content) {
						// Only the report URL's reply is captured; replies to other posts leave
						// stored[0] as it was, so the waitFor below ends on the report alone.
						stored[0] = url.endsWith("AppDownloadController/addAppDownload") ? content : stored[0];
						((AsyncHttpResponseHandler) h).onSuccess(content);
					}
				});
			}
		};
		// 已看过版本 1 的引导，现在装的是版本 2
		SharedPreferencesUtil.saveInt(app, "originalversion", 1);
		// Installed versionCode 2 is above the saved 1, which is the case that shows the tour
		// again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		idle();
		Dialog tour = ShadowDialog.getLatestDialog();
		assertTrue(tour.isShowing());
		// The saved version is already raised to the installed one while the tour is still
		// showing.
		assertEquals(2, SharedPreferencesUtil.getInt(app, "originalversion"));
		ViewPager pages = (ViewPager) tour.findViewById(R.id.guidePages);
		// Jumps straight to index 2, the last of three pages, without animation; idle lets the
		// pager lay it out before the click.
		pages.setCurrentItem(2, false);
		idle();
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		assertFalse(tour.isShowing());
		next(splash, LoginWayActivity.class);

		waitFor("上报 Wi-Fi", () -> stored[0] != null);
		// The reply's objValue is the saved row: rcode carries the SSID set above and decive the
		// Android ID.
		JSONObject row = new JSONObject(stored[0]).getJSONObject("objValue");
		assertEquals("工厂WiFi", row.getString("rcode"));
		assertEquals("a1b2c3d4", row.getString("decive"));

		// Saved and installed versions are now both 2, so this launch goes to login with no tour.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		idle();
		next(again, LoginWayActivity.class);
	}
}
