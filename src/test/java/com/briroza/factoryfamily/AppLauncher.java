/*
 * Robolectric walkthrough that prints instead of asserting. It launches SplashActivity with a
 * launcher intent, drains the main looper after each step, and prints the visible text of each
 * screen reached. If a dialog with a guidePages ViewPager is showing, it pages through it and
 * clicks the last page. It then follows on to LoginWayActivity, and only when the phone system
 * property is set does it log in and wait up to 15 s for MainActivity or a toast. No server is
 * started here.
 */
package com.briroza.factoryfamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动器：像桌面一样启动 SplashActivity（宿主是 Robolectric），连接已经运行的替身服务器，打印到达的每个界面上的文字。
 * 有引导时一页页翻到最后并点击；给了 -Dphone 时在登录页输入它并登录。
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class, AppTestCase.launcherIntent()).setup().get();
		idle();
		print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
		// The dialog the app created last. When it is null or not showing there is no guide, and
		// this step is skipped.
		Dialog tour = ShadowDialog.getLatestDialog();
		if (tour != null && tour.isShowing()) {
			ViewPager pages = (ViewPager) tour.findViewById(R.id.guidePages);
			for (int i = 0; i < pages.getAdapter().getCount(); i++) {
				// false switches pages without animation. idle then lets layout settle, so page()
				// can find the child aligned with the scroll.
				pages.setCurrentItem(i, false);
				idle();
				print("引导 " + (i + 1), page(pages));
			}
			// Clicking the last page is expected to close the guide, and the line below prints
			// whether it did.
			page(pages).performClick();
			System.out.println("引导已关闭：" + !tour.isShowing());
		}
		screen = AppTestCase.next(screen, LoginWayActivity.class);
		print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
		String phone = System.getProperty("phone");
		if (phone == null) {
			return;
		}
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		screen.findViewById(R.id.btn_login).performClick();
		// Polls every 20 ms while draining the looper, so network callbacks posted to the main
		// thread can run. The loop stops at the first started activity, the first toast, or after
		// 15 s.
		long deadline = System.currentTimeMillis() + 15000;
		while (shadowOf(screen).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null
				&& System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(20);
		}
		// A toast means login was refused or failed, so the walkthrough stops before expecting
		// MainActivity.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("提示：" + ShadowToast.getTextOfLatestToast());
			return;
		}
		screen = AppTestCase.next(screen, MainActivity.class);
		// The extra second plus idle gives MainActivity's own requests time to answer before its
		// text is printed.
		Thread.sleep(1000);
		idle();
		print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
	}

	/** 当前显示的那一页 **/
	private static View page(ViewPager pages) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			// ViewPager lays its pages side by side, so the one on screen is the child whose left
			// edge equals the scroll. With 480px pages, page 2 sits at left 960 when scrollX is
			// 960. Returns null when no child matches.
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				return pages.getChildAt(i);
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(String title, View root) {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + title + " ==" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are not visible are skipped together with their children. Empty TextViews add
		// nothing, and children are walked depth-first in order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
