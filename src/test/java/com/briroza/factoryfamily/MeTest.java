/*
 * Robolectric tests of the "Me" tab of MainActivity. After logging in and tapping the tab, they
 * check the header, the six pager titles, the profile pages, the daily sign-in dialog, wallet
 * exchange with its points arithmetic, and the read state of notifications. All helpers read the
 * shared field main, which only openMe sets, so openMe must run first in each test. One check
 * builds a second MainActivity and destroys it, then expects the count of UPDATE_MONEY receivers
 * to be unchanged.
 */
package com.briroza.factoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briroza.factoryfamily.adapter.MyPagerAdapter;
import com.briroza.factoryfamily.adapter.NotificationAdapter;
import com.briroza.factoryfamily.entity.UserwalletInfoObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * “我”页签：页头、六个页面、每日签到、钱包兑换、通知
 */
public class MeTest extends AppTestCase {

	/**
	 * Set by openMe and read by every helper below; null until openMe runs.
	 */
	private MainActivity main;

	/**
	 * Logs in, switches to the Me tab, then idles so the tab's views and loads are in place before
	 * any lookup.
	 */
	private void openMe() {
		main = login(PHONE);
		main.findViewById(R.id.tab_my).performClick();
		idle();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Hands the equality check to waitFor, for views that are filled in after an asynchronous
	 * load.
	 */
	private void waitText(final int id, final String expected) {
		waitFor(expected, () -> expected.equals(text(id)));
	}

	/** 翻到第 i 页 **/
	private void page(int i) {
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(i, false);
		// Idles after the jump so the newly shown page can load its data before assertions run.
		idle();
	}

	/**
	 * Each call clicks the sign button again and returns the newest dialog once it contains
	 * tv_sign, so a second call shows the state after signing.
	 */
	private Dialog signPopup() {
		main.findViewById(R.id.sign_button).performClick();
		waitFor("签到弹窗", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void headerPagesSignInAndWallet() {
		openMe();
		assertEquals("阿伟", text(R.id.top_title));
		final ImageView avatar = (ImageView) main.findViewById(R.id.top_button);
		waitFor("头像", () -> {
			Drawable d = avatar.getDrawable();
			// Only a BitmapDrawable exactly 96 pixels wide passes; any other drawable keeps the
			// wait going.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
		});
		PagerAdapter pages = ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
		String[] titles = { "空间", "钱包", "个人信息", "身份信息", "通知", "我的申请" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pages.getPageTitle(i));
		}
		assertEquals("昵称：阿伟\n手机：13800000000", text(R.id.tv_zone));
		page(2);
		assertEquals("阿伟", text(R.id.tv_nickname));
		assertEquals("123456", text(R.id.tv_password));
		assertEquals("男", text(R.id.tv_sex));
		page(5);
		// The static position list on MyPagerAdapter becoming non-empty is the signal that page 5
		// has loaded.
		waitFor("我的申请", () -> !MyPagerAdapter.mListPosition.isEmpty());

		// 钱包与签到
		page(1);
		waitText(R.id.tv_wallet_money, "余额：￥20");
		assertEquals("积分：120", text(R.id.tv_wallet_credits));
		Dialog sign = signPopup();
		assertEquals("恭喜您，签到成功！\n获得5积分", ((TextView) sign.findViewById(R.id.tv_sign)).getText().toString());
		// Signing adds 5 points to the starting 120, giving 125.
		waitText(R.id.tv_wallet_credits, "积分：125");
		sign.findViewById(R.id.tv_sign_ok).performClick();
		// The OK button must dismiss the dialog.
		assertFalse(sign.isShowing());
		assertEquals("今日已签到", ((TextView) signPopup().findViewById(R.id.tv_sign)).getText().toString());

		// 兑换：第一项 ￥5 耗费 50 积分；第三项已兑换，不可点
		ListView list = (ListView) main.findViewById(R.id.lv_wallet);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is already exchanged, so its view must get no click listener, both when built
		// fresh and when recycling row 0's view on the next line.
		assertFalse(list.getAdapter().getView(2, null, list).hasOnClickListeners());
		assertFalse(list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list).hasOnClickListeners());
		PopupWindow popup = exchange(list, 0);
		assertEquals("￥5", ((TextView) popup.getContentView().findViewById(R.id.tv_money)).getText().toString());
		assertEquals("耗费：50积分", ((TextView) popup.getContentView().findViewById(R.id.tv_jf)).getText().toString());
		popup.getContentView().findViewById(R.id.tv_yes).performClick();
		// Exchanging row 0 adds 5 to the balance of 20 (25) and costs 50 of the 125 points (75).
		waitText(R.id.tv_wallet_money, "余额：￥25");
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("积分：75", text(R.id.tv_wallet_credits));
		// The exchanged item's state flips to 1.
		assertEquals(1, ((UserwalletInfoObj) list.getAdapter().getItem(0)).getState());
		// 第二项 100M 要 80 积分，不够
		popup = exchange(list, 1);
		assertEquals("100M", ((TextView) popup.getContentView().findViewById(R.id.tv_money)).getText().toString());
		popup.getContentView().findViewById(R.id.tv_yes).performClick();
		// Row 1 needs 80 points but only 75 remain, so the insufficient-points toast appears.
		waitFor("积分不足", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));

		// 关掉的主页不再收钱包、头像的广播
		Intent money = new Intent("UPDATE_MONEY");
		// Baseline count taken before the extra activity is created.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(money).size();
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		other.get().findViewById(R.id.tab_my).performClick();
		idle();
		// After the full destroy sequence the count must match the baseline, so any receiver the
		// extra activity registered must be gone.
		other.pause().stop().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(money).size());
	}

	/**
	 * Clicks a freshly built view for the row and returns the latest popup, failing if it is not
	 * showing.
	 */
	private PopupWindow exchange(ListView list, int row) {
		list.getAdapter().getView(row, null, list).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void notificationsMarkedReadWhenOpened() {
		openMe();
		page(4);
		final ListView list = (ListView) main.findViewById(R.id.lv_notification);
		final NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
		// Waits until the adapter holds three notifications.
		waitFor("通知", () -> adapter.getCount() == 3);
		View unread = adapter.getView(0, null, list), read = adapter.getView(2, null, list);
		TextView title = (TextView) unread.findViewById(R.id.notification_title);
		assertEquals("签到有礼", title.getText().toString());
		int grey = main.getResources().getColor(R.color.grey);
		// Unread titles use grey_black; read ones use grey.
		assertEquals(main.getResources().getColor(R.color.grey_black), title.getCurrentTextColor());
		assertEquals(grey, ((TextView) read.findViewById(R.id.notification_title)).getCurrentTextColor());

		// Clicking the title expands the content and marks item 0 as read.
		title.performClick();
		assertEquals(View.VISIBLE, unread.findViewById(R.id.notification_content).getVisibility());
		waitFor("已读", () -> "1".equals(adapter.getNotificationObjs().get(0).getIsread()));
		// 展开过的行换给另一条通知时收起
		assertEquals(View.GONE, adapter.getView(1, unread, list).findViewById(R.id.notification_content).getVisibility());
		assertEquals(grey, ((TextView) adapter.getView(0, null, list).findViewById(R.id.notification_title))
				.getCurrentTextColor());
		// Only the clicked notification changes; row 1 stays unread.
		assertEquals("0", adapter.getNotificationObjs().get(1).getIsread());
	}
}
