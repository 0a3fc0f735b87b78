/*
 * Base for the app tests. Class-level hooks start FfRestServer before a subclass's tests and stop
 * it afterwards, and a per-test hook swaps the app's shared AsyncHttpClient. The helpers let tests
 * move through screens as a user would: launcherIntent starts the app, login goes through splash
 * and login screens, next builds whichever activity was just started, and waitFor polls while
 * draining the main looper.
 */
package com.briroza.factoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.briroza.factoryfamily.utils.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FfRestServer;

/**
 * 测试基类：每个测试类启动一次替身服务器（数据重新载入），并像用户一样从启动页登录进入主页。
 * 替身服务器走 HTTPS，应用和它都用 JDK 的 TLS：Conscrypt 排在 JDK 前面时，同一进程里的 JDK TLS 服务端起不来
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

	/** 资料齐全、已审核的账号；13900000000 的资料未填写 **/
	protected static final String PHONE = "13800000000";
	/**
	 * Static, so all tests in one class share one server.
	 */
	private static FfRestServer server;

	@BeforeClass
	public static void startServer() {
		server = FfRestServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** loopj 1.4.4 只弱引用回调，等待时一次垃圾回收就会丢掉它：测试中留住每个回调；
	 * 它还让所有请求共用一个 HttpContext，并发时会读到别的请求已释放的连接：每个请求用自己的一层 **/
	@Before
	public void keepHandlers() {
		// A new list for each test. It holds every handler strongly for as long as this client is
		// in use.
		final List<ResponseHandlerInterface> handlers = new ArrayList<ResponseHandlerInterface>();
		// Replaces the static FactoryApplication.client before each test, so requests made by app
		// code during the test go through this subclass.
		FactoryApplication.client = new AsyncHttpClient() {
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request,
					String contentType, ResponseHandlerInterface handler, Context ctx) {
				handlers.add(handler);
				// BasicHttpContext(context) adds a layer: lookups fall back to the shared parent,
				// but attributes set during this request stay in the layer.
				return super.sendRequest(client, new BasicHttpContext(context), request, contentType, handler, ctx);
			}
		};
	}

	/** 像桌面一样启动应用 **/
	protected static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// An explicit component, so Robolectric builds the activity exactly as a launch from the
		// home screen would.
		intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		return intent;
	}

	/** 从启动页（引导已看过）登录，返回主页 **/
	protected static MainActivity login(String phone) {
		// Saved before SplashActivity is built, so any read of this key during its startup sees 1.
		SharedPreferencesUtil.saveInt(RuntimeEnvironment.getApplication(), "originalversion", 1);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		idle();
		final LoginWayActivity login = next(splash, LoginWayActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.btn_login).performClick();
		// Waits until the login screen has started another activity. next then asserts that it is
		// MainActivity. The assertion fails after 15 s.
		waitFor("登录", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	/** 打开 from 刚启动的界面 **/
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so successive calls move through
		// started activities in order. If nothing was started, the intent is null and getComponent
		// fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等网络回调（loopj 在主线程回调） **/
	protected static void waitFor(String what, BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			// Checked before each poll, so the assertion fails with the timeout message and the
			// given label once 15 s have passed.
			assertTrue("超时：" + what, System.currentTimeMillis() < deadline);
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
