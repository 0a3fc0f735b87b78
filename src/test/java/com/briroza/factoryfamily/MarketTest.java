/*
 * Checks the market tab's sign-in path. Robolectric's WebView loads nothing, so the test fetches
 * URLs itself with HttpURLConnection and passes the resulting addresses back to the app's
 * WebViewClient by hand. It then reopens the tab to confirm that the stored token is reused. Last,
 * it checks that leaving MainActivity before the account reply arrives shows no toast.
 */
package com.briroza.factoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briroza.factoryfamily.comm.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * 商城：没有令牌时走天翼授权，授权码换到令牌后进单点登录页；有令牌时直接进单点登录页
 */
public class MarketTest extends AppTestCase {

	/**
	 * Prefix of the single sign-on page URL; query parameters follow the "?".
	 */
	private static final String SSO = Constant.OPEN189_URL + "api/oauth2/account/unifyWapLessLogin.do?";

	private static WebView openMarket(MainActivity main) {
		main.findViewById(R.id.tab_market).performClick();
		idle();
		final WebView web = (WebView) main.findViewById(R.id.webview);
		// ShadowWebView only records the last URL given to loadUrl. The wait ends once the tab has
		// requested one.
		waitFor("网页", () -> shadowOf(web).getLastLoadedUrl() != null);
		return web;
	}

	private static HttpURLConnection fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the test can read the 302 and its Location header itself.
		conn.setInstanceFollowRedirects(false);
		return conn;
	}

	@Test
	public void signInThroughTelecomThenSingleSignOn() throws Exception {
		final WebView web = openMarket(login(PHONE));
		String authorize = shadowOf(web).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith(Constant.OPEN189_URL + "api/oauth2/authorize.do?"));
		// The WebView stays hidden during authorization and becomes VISIBLE once the sign-on page
		// finishes.
		assertEquals(View.INVISIBLE, web.getVisibility());

		// WebView 会跟着授权页的跳转走到 ff-admin 的回调地址
		HttpURLConnection conn = fetch(authorize);
		// The authorize URL must answer with a redirect whose Location is the admin callback
		// carrying a code parameter.
		assertEquals(302, conn.getResponseCode());
		String back = conn.getHeaderField("Location");
		assertTrue(back, back.startsWith(Constant.ADMIN_URL) && back.contains("code="));
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		// Acts as the WebView arriving at the callback: the URL goes into history, then
		// page-started and page-finished are called in the order a real WebView calls them.
		shadow.pushEntryToHistory(back);
		client.onPageStarted(web, back, null);
		client.onPageFinished(web, back);
		// The app trades the code for a token over the network and then loads the sign-on URL.
		// waitFor drains the looper until that load happens.
		waitFor("单点登录", () -> shadowOf(web).getLastLoadedUrl().startsWith(SSO));
		String sso = shadowOf(web).getLastLoadedUrl();
		shadow.pushEntryToHistory(sso);
		client.onPageStarted(web, sso, null);
		client.onPageFinished(web, sso);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The sign-on page is fetched directly and must show the test account as signed in.
		assertTrue(page(sso).contains("已登录：13800000000"));

		// 再进商城：服务器存下了令牌，直接进单点登录页
		WebView again = openMarket(Robolectric.buildActivity(MainActivity.class).setup().get());
		String direct = shadowOf(again).getLastLoadedUrl();
		assertTrue(direct, direct.startsWith(SSO));
		// The same accessToken in both URLs shows that the second visit used the stored token and
		// did not authorize again.
		assertEquals(token(sso), token(direct));

		// 账号的回复到达前就离开了主页：回复不再打开网页，也不报错
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		// Opens the tab and attaches its fragment, then destroys the activity before the account
		// request answers. A changed ACCOUNTVO shows the reply was handled. ShadowToast is reset
		// first, so earlier toasts do not count.
		left.get().findViewById(R.id.tab_market).performClick();
		left.get().getSupportFragmentManager().executePendingTransactions();
		final Object account = FactoryApplication.ACCOUNTVO;
		ShadowToast.reset();
		left.pause().stop().destroy();
		waitFor("账号回复", () -> FactoryApplication.ACCOUNTVO != account);
		assertNull(ShadowToast.getLatestToast());
	}

	private static String page(String url) throws Exception {
		try (InputStream in = fetch(url).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String token(String url) {
		// Keeps what follows "accessToken=" up to the next & or the end, so
		// "…?a=1&accessToken=xyz&b=2" yields "xyz". Without a match the URL comes back unchanged.
		return url.replaceAll(".*accessToken=([^&]*).*", "$1");
	}
}
