/*
 * Walks a first launch end to end: the three-page tour, the login screen's checks for an empty and
 * an unregistered number, a successful login into the main screen, and a second launch that skips
 * the tour.
 */
package com.briroza.factoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartShowsTourThenLogsIn() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		idle();
		Dialog tour = ShadowDialog.getLatestDialog();
		assertTrue(tour.isShowing());
		ViewPager pages = (ViewPager) tour.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2, false);
		idle();
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		assertFalse(tour.isShowing());
		// The splash is already finishing once the tour closes, before login is taken.
		assertTrue(splash.isFinishing());
		LoginWayActivity login = next(splash, LoginWayActivity.class);

		// 空号码、未注册的号码
		login.findViewById(R.id.btn_login).performClick();
		// The empty-number toast is read right away, while the unregistered-number toast comes
		// back later and needs waitFor.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_phone)).setText("13700000000");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("原因", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
		login.findViewById(R.id.btn_login).performClick();
		// Login moves on only after the reply, so this waits until an activity has been started
		// before taking it.
		waitFor("主页", () -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = next(login, MainActivity.class);
		// The logged-in user's details are kept in the static FactoryApplication.USERINFO.
		assertEquals("阿伟", FactoryApplication.USERINFO.getNickname());
		assertEquals("商城", ((TextView) main.findViewById(R.id.tab_market)).getText().toString());

		// 再次启动：不再显示引导，直接到登录页
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		idle();
		assertNotNull(next(again, LoginWayActivity.class));
	}
}
