/*
 * Robolectric tests of the recruitment flows: job list filters, sorting, pull-to-refresh and
 * paging; the city picker; AlphaCompartor ordering; keyword and company search; the detail
 * screen's tabs, apply and cancel, map, navigation and sharing; reviews; quick apply from the
 * list; the profile gate with photo upload and submission; rights complaints and legal documents
 * with PDF download; and the "my applications" page. Static helpers count data rows without header
 * or footer, find a row by its title, wait for a given row count or toast, and answer the newest
 * popup. Selected city state lives in static fields, so @Before clears it to keep tests
 * independent of their run order.
 */
package com.briroza.factoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briroza.factoryfamily.adapter.LawAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.CityInfoObj;
import com.briroza.factoryfamily.fragment.RecruitsFragement;
import com.briroza.factoryfamily.recruit.*;
import com.briroza.factoryfamily.utils.AlphaCompartor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecruitTest extends AppTestCase {

	@Before
	public void device() {
		// These static fields outlive a single test, so a city chosen in one test would otherwise
		// carry over into the next.
		RecruitsFragement.selectCity = RecruitsFragement.selectCityCode = null;
		// Reports external storage as mounted, so storage-state checks see media while tests write
		// photos and PDFs under the Constant paths.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Counts data rows only. For example, an adapter count of 7 with one header and one footer
	 * gives 5. It returns 0 while no adapter is set, so waitFor can poll before the first load.
	 */
	private static int items(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Scans data positions from the header count onward and returns the first freshly built row
	 * whose tv_title matches, or null; the view returned is not the one on screen.
	 */
	private static View row(ListView lv, String title) {
		for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + items(lv); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (title.equals(text(v, R.id.tv_title)))
				return v;
		}
		return null;
	}

	/**
	 * Waits until exactly n data rows are present; a larger count keeps waiting too.
	 */
	private static ListView list(Activity a, int id, int n) {
		ListView lv = (ListView) a.findViewById(id);
		waitFor(n + " 行", () -> items(lv) == n);
		return lv;
	}

	/**
	 * Waits until the most recent toast has exactly this text.
	 */
	private static void toast(String text) {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 弹窗标题为 title，点“是” **/
	private static void yes(String title) {
		// Waits for a showing popup whose title matches, then presses its "yes" button.
		waitFor(title, () -> popup() != null && popup().isShowing() && title.equals(text(popup().getContentView(), R.id.tv_titleone)));
		popup().getContentView().findViewById(R.id.tv_yes).performClick();
	}

	/**
	 * Clicks the item in the selection list of the latest popup, using the same value for position
	 * and id.
	 */
	private static void pick(int item) {
		((ListView) popup().getContentView().findViewById(R.id.lv_select)).performItemClick(null, item, item);
		idle();
	}

	/**
	 * Sends a single event at x 10 with down time 0; callers build a gesture from a sequence of
	 * these.
	 */
	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/**
	 * Clicks the view and returns the activity of type cls that next obtains from the one it was
	 * started from.
	 */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return next(from, cls);
	}

	/**
	 * Writes a blank w×h JPEG at quality 90, creating parent folders first.
	 */
	private static File jpeg(String path, int w, int h) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void jobListFiltersSortsAndRefreshes() {
		MainActivity main = login(PHONE);
		main.findViewById(R.id.tab_recruit).performClick();
		// Logging in shows five jobs in the default city.
		ListView lv = list(main, R.id.lv_recruit, 5);
		assertEquals("上海", text(main, R.id.tv_city));
		View open = row(lv, "电子厂普工"), hired = row(lv, "质检员");
		assertEquals("申请", text(open, R.id.tv_status));
		assertEquals("￥2", text(open, R.id.tv_money));
		assertEquals("招聘人数：50", text(open, R.id.tv_personnumber));
		assertEquals("已录用", text(hired, R.id.tv_status));
		assertEquals("报到地点：松江区涞寅路88号1号门", text(hired, R.id.tv_faceaddress));
		assertEquals("报到时间：2030-01-12 08:00", text(hired, R.id.tv_facetime));
		// 不足20条：没有“查看更多”
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_hint).getVisibility());

		main.findViewById(R.id.tv_salary).performClick();
		// Salary option 4 leaves a single job.
		pick(4);
		waitFor("5K以上", () -> items(lv) == 1 && row(lv, "数控车床操作工") != null);
		assertEquals("5K以上", text(main, R.id.tv_salary));
		main.findViewById(R.id.tv_contain).performClick();
		// Adding accommodation option 1 on top of the salary filter leaves no rows, so the empty
		// layout appears.
		pick(1);
		waitFor("无结果", () -> main.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
		assertEquals("不包食宿", text(main, R.id.tv_contain));
		main.findViewById(R.id.tv_salary).performClick();
		// 选中行的视图复用给未选中的行：不再高亮
		ListView select = (ListView) popup().getContentView().findViewById(R.id.lv_select);
		// Option 4 is currently selected, so its view has a background; reusing that view for
		// option 0 must clear it.
		View checked = select.getAdapter().getView(4, null, select);
		assertNotNull(checked.getBackground());
		assertNull(select.getAdapter().getView(0, checked, select).getBackground());
		// Option 5 resets the salary label to its plain heading; with the accommodation filter
		// still on, one job remains.
		pick(5);
		waitFor("不包食宿", () -> items(lv) == 1 && row(lv, "仓库分拣员") != null);
		assertEquals("工资", text(main, R.id.tv_salary));
		main.findViewById(R.id.tv_contain).performClick();
		// Accommodation option 2 brings back all five jobs.
		pick(2);
		list(main, R.id.lv_recruit, 5);
		// Position 1 is the first data row, since position 0 is the header.
		assertEquals("数控车床操作工", text(lv.getAdapter().getView(1, null, lv), R.id.tv_title));
		main.findViewById(R.id.tv_comment).performClick();
		waitFor("评价升序", () -> items(lv) == 5);
		// After the rating sort the same job moves to position 5, the last data row.
		assertEquals("数控车床操作工", text(lv.getAdapter().getView(5, null, lv), R.id.tv_title));
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_star).getVisibility());

		// 下拉刷新
		touch(lv, MotionEvent.ACTION_DOWN, 0);
		touch(lv, MotionEvent.ACTION_MOVE, 300);
		touch(lv, MotionEvent.ACTION_MOVE, 400);
		touch(lv, MotionEvent.ACTION_UP, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list(main, R.id.lv_recruit, 5);
		// The header at position 0 shows the refresh time text.
		assertEquals("最后更新：刚刚", text(lv.getAdapter().getView(0, null, lv), R.id.xlistview_header_time));
	}

	@Test
	public void cityPickerReloadsTheList() {
		// Builds its own controller from the login intent so the test can pause and resume this
		// MainActivity, mimicking a return from the picker.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login(PHONE).getIntent()).setup();
		MainActivity main = c.get();
		list(main, R.id.lv_recruit, 5);
		RecruitCitySelectActivity city = open(main, R.id.layout_location, RecruitCitySelectActivity.class);
		ListView cities = list(city, R.id.lv_city, 6);
		assertEquals("上海", text(city, R.id.tv_currentcity));
		View first = cities.getAdapter().getView(0, null, cities);
		assertEquals("北京", text(first, R.id.tv_city));
		assertEquals("B", text(first, R.id.tv_letter));
		View side = city.findViewById(R.id.fast_scroller);
		// Gives the side index a height of 270 so the touch at y 185 lands on a letter; the letter
		// must appear in the overlay, which becomes visible.
		side.layout(0, 0, 20, 270);
		touch(side, MotionEvent.ACTION_DOWN, 185);
		assertEquals("S", text(city, R.id.fast_position));
		assertEquals(View.VISIBLE, city.findViewById(R.id.fast_position).getVisibility());
		View suzhou = null;
		// Scans all six city rows to find the wanted one.
		for (int i = 0; i < 6; i++)
			if ("苏州".equals(text(cities.getAdapter().getView(i, null, cities), R.id.tv_city)))
				suzhou = cities.getAdapter().getView(i, null, cities);
		suzhou.findViewById(R.id.tv_city).performClick();
		idle();
		// Choosing a city must finish the picker.
		assertTrue(city.isFinishing());
		c.pause().resume();
		// The new city has a single job.
		ListView lv = list(main, R.id.lv_recruit, 1);
		assertEquals("苏州", text(main, R.id.tv_city));
		View applied = row(lv, "仓库管理员");
		assertEquals("已申请", text(applied, R.id.tv_status));
		assertEquals("面试地点：工业园区星湖街218号", text(applied, R.id.tv_faceaddress));
		assertEquals("面试时间：2030-01-08 14:00~2030-12-31 18:00", text(applied, R.id.tv_facetime));

		// 北京有21个职位：每页20个，点“查看更多”加载第21个，之后不足20个，底部隐藏
		city = open(main, R.id.layout_location, RecruitCitySelectActivity.class);
		cities = list(city, R.id.lv_city, 6);
		cities.getAdapter().getView(0, null, cities).findViewById(R.id.tv_city).performClick();
		idle();
		c.pause().resume();
		list(main, R.id.lv_recruit, 20);
		assertEquals("北京", text(main, R.id.tv_city));
		// The footer hint view is kept so its visibility can be checked again after loading.
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_hint);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list(main, R.id.lv_recruit, 21);
		// Position 21 is the 21st data row because the header sits at 0.
		assertEquals("织布工21", text(lv.getAdapter().getView(21, null, lv), R.id.tv_title));
		// With fewer than 20 rows on the last page the same hint view is hidden.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void cityOrderKeepsTheComparatorContract() {
		List<CityInfoObj> cities = new ArrayList<>();
		// Index i mod 4 gives ten "#" entries (0), ten hot entries (1), and twenty single letters
		// for the rest.
		for (int i = 0; i < 40; i++) {
			CityInfoObj c = new CityInfoObj();
			c.setSortLetters(i % 4 == 0 ? "#" : i % 4 == 1 ? "热门" : String.valueOf((char) ('A' + i % 26)));
			cities.add(c);
		}
		// With 40 elements the sort merges runs, which can expose a comparator that breaks its
		// contract.
		Collections.sort(cities, new AlphaCompartor());
		// Expected order: hot entries at positions 0–9, letters at 10–29, and "#" at 30–39.
		assertEquals("热门", cities.get(0).getSortLetters());
		assertEquals("热门", cities.get(9).getSortLetters());
		assertEquals("#", cities.get(39).getSortLetters());
		assertEquals("#", cities.get(30).getSortLetters());
		// Each letter from position 10 through 29 must not be greater than the one after it.
		for (int i = 11; i < 30; i++)
			assertTrue(cities.get(i - 1).getSortLetters().compareTo(cities.get(i).getSortLetters()) <= 0);
	}

	@Test
	public void searchByKeywordAndHotCompany() {
		MainActivity main = login(PHONE);
		RecruitSearchActivity search = open(main, R.id.iv_search, RecruitSearchActivity.class);
		ListView hot = list(search, R.id.lv_hotcompany, 5);
		// Clicking hot-company row 2 starts no activity, while row 3 shows a company pair.
		hot.getAdapter().getView(2, null, hot).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		View pair = hot.getAdapter().getView(3, null, hot);
		assertEquals(View.VISIBLE, pair.findViewById(R.id.layout_company).getVisibility());
		search.findViewById(R.id.iv_search).performClick();
		// An empty keyword is rejected with a toast and nothing starts.
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.et_search)).setText("仓库");
		RecruitResultActitity result = open(search, R.id.iv_search, RecruitResultActitity.class);
		// The keyword matches two jobs, and each row shows its own status.
		ListView lv = list(result, R.id.lv_search, 2);
		assertEquals("搜索结果", text(result, R.id.tv_tile));
		assertEquals("仓库", text(result, R.id.tv_searchkeyword));
		assertEquals("已申请", text(row(lv, "仓库管理员"), R.id.tv_status));
		assertEquals("申请", text(row(lv, "仓库分拣员"), R.id.tv_status));

		// Clicks a logo in the pair view built earlier; this opens results filtered by that
		// company.
		pair.findViewById(R.id.iv_companyone).performClick();
		RecruitResultActitity company = next(search, RecruitResultActitity.class);
		ListView byCompany = list(company, R.id.lv_search, 2);
		assertEquals("远航物流有限公司", text(company, R.id.tv_searchkeyword));
		assertNotNull(row(byCompany, "叉车司机"));

		((EditText) search.findViewById(R.id.et_search)).setText("厨师");
		RecruitResultActitity none = open(search, R.id.iv_search, RecruitResultActitity.class);
		// A keyword with no matches shows the empty layout.
		waitFor("无结果", () -> none.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void detailTabsApplyCancelMapNavigationShare() {
		MainActivity main = login(PHONE);
		ListView lv = list(main, R.id.lv_recruit, 5);
		row(lv, "电子厂普工").findViewById(R.id.layout_content).performClick();
		RecruitDetailActivity d = next(main, RecruitDetailActivity.class);
		assertEquals("电子厂普工", text(d, R.id.tv_name));
		assertEquals("华晨电子科技有限公司", text(d, R.id.tv_company));
		assertEquals("招聘人数:50", text(d, R.id.tv_personnumber));
		assertEquals("工作经验：无要求", text(d, R.id.tv_year));
		assertEquals("特殊福利：满一年发年终奖", text(d, R.id.tv_tsfl));
		assertTrue(text(d, R.id.tv_detail).startsWith("流水线组装"));

		// Switching to the company tab replaces the detail text.
		d.findViewById(R.id.btn_companydesc).performClick();
		waitFor("公司描述", () -> text(d, R.id.tv_detail).startsWith("华晨电子专业生产"));
		d.findViewById(R.id.btn_companyoffer).performClick();
		// "Other offers" lists the same company's jobs except the current one.
		RecruitResultActitity others = next(d, RecruitResultActitity.class);
		assertEquals("其他职位", text(others, R.id.tv_tile));
		ListView other = list(others, R.id.lv_search, 2);
		assertNotNull(row(other, "质检员"));
		assertNull(row(other, "电子厂普工"));
		d.findViewById(R.id.btn_companystar).performClick();
		// The rating tab loads at least two reviews. For a job that was only applied to, the entry
		// for writing a review stays hidden.
		waitFor("评价", () -> items((ListView) d.findViewById(R.id.lv_comment)) >= 2);
		assertEquals("4分", text(d, R.id.tv_star));
		assertEquals(View.GONE, d.findViewById(R.id.layout_write).getVisibility());

		// 申请、取消、再申请：底栏跟着状态走
		d.findViewById(R.id.layout_bottom).performClick();
		yes("本次申请将消耗2元");
		toast("申请成功");
		assertEquals("取消申请", text(d, R.id.tv_applystatus));
		d.findViewById(R.id.layout_bottom).performClick();
		yes("取消申请?");
		toast("取消申请成功");
		assertEquals("申请 ￥2", text(d, R.id.tv_applystatus));
		d.findViewById(R.id.layout_bottom).performClick();
		waitFor("再申请", () -> popup().isShowing() && "本次申请将消耗2元".equals(text(popup().getContentView(), R.id.tv_titleone)));
		popup().getContentView().findViewById(R.id.tv_no).performClick();

		// 地图：本机位置，关闭；导航从本机位置出发
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.4);
		shadowOf((LocationManager) d.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		d.findViewById(R.id.tv_map).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_map).getVisibility());
		// Advances the main looper one second while the map is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		d.findViewById(R.id.layout_none).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.layout_map).getVisibility());
		// Closing the map must stop the location client.
		assertFalse(d.locationClient.isStarted());
		d.findViewById(R.id.layout_nav).performClick();
		Intent nav = shadowOf(d).getNextStartedActivity();
		// Navigation goes to the maps app package, with the origin taken from the fake fix.
		assertEquals("com.baidu.BaiduMap", nav.getPackage());
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("bdapp://map/direction?origin=latlng:31.2,121.4|name:我的位置&destination=上海市松江区九亭镇涞寅路88号"));

		d.findViewById(R.id.iv_right).performClick();
		PopupWindow share = popup();
		share.getContentView().findViewById(R.id.layout_weixinpengyou).performClick();
		idle();
		// Picking a share target must dismiss the share popup.
		assertFalse(share.isShowing());

		// 地图开着离开：定位停止，不再收听资料更新
		d.findViewById(R.id.tv_map).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(d);
		assertFalse(d.locationClient.isStarted());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ExtraNames.BROADCAST_USERINFO)));
	}

	@Test
	public void reviewOnlyWhenHired() {
		MainActivity main = login(PHONE);
		ListView lv = list(main, R.id.lv_recruit, 5);
		row(lv, "质检员").findViewById(R.id.layout_all).performClick();
		RecruitDetailActivity d = next(main, RecruitDetailActivity.class);
		// This job's application is already hired, so reviewing is allowed.
		assertEquals("已录用", text(d, R.id.tv_applystatus));
		d.findViewById(R.id.btn_companystar).performClick();
		ListView comments = (ListView) d.findViewById(R.id.lv_comment);
		waitFor("评价", () -> items(comments) > 0);
		int before = items(comments);
		// The count label matches the number of loaded reviews.
		assertEquals("(" + before + "人评价)", text(d, R.id.tv_starnumber));
		RecruitWriteCommentActivity w = open(d, R.id.layout_write, RecruitWriteCommentActivity.class);
		((EditText) w.findViewById(R.id.et_comment)).setText("宿舍有空调");
		w.findViewById(R.id.layout_right).performClick();
		// The missing rating is reported before any check on the comment text.
		assertEquals("您还未对公司评级", ShadowToast.getTextOfLatestToast());
		((RatingBar) w.findViewById(R.id.rating_pingfen)).setRating(5);
		((EditText) w.findViewById(R.id.et_comment)).setText("");
		w.findViewById(R.id.layout_right).performClick();
		assertEquals("您还未填写评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.et_comment)).setText("宿舍有空调");
		w.findViewById(R.id.layout_right).performClick();
		toast("评论提交成功");
		assertTrue(w.isFinishing());
		// Passes the writer's result code back to the detail screen as the result of the request
		// it started, so the detail screen can reload its reviews.
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, shadowOf(w).getResultCode(), null);
		waitFor("新评价", () -> items(comments) == before + 1);
		View top = comments.getAdapter().getView(0, null, comments);
		assertEquals("宿舍有空调", text(top, R.id.tv_desc));
		// The new review is shown first, in the highlight color for new reviews.
		assertEquals(d.getResources().getColor(R.color.recruit_comment_new), ((TextView) top.findViewById(R.id.tv_time)).getCurrentTextColor());
	}

	@Test
	public void quickApplyFromTheList() {
		MainActivity main = login(PHONE);
		ListView lv = list(main, R.id.lv_recruit, 5);
		row(lv, "食品包装工").findViewById(R.id.layout_apply).performClick();
		idle();
		yes("本次申请将消耗2元");
		toast("申请成功");
		// The row's status changes in place and the list keeps five rows.
		waitFor("已申请", () -> items(lv) == 5 && "已申请".equals(text(row(lv, "食品包装工"), R.id.tv_status)));
	}

	@Test
	public void profileGatePhotosAndSubmit() throws Exception {
		// This second account has an incomplete profile.
		MainActivity main = login("13900000000");
		// 资料未填写时提交维权：提示去填写，输入的内容还在
		RecruitLawActivity law = open(main, R.id.iv_wqzf, RecruitLawActivity.class);
		law.findViewById(R.id.tv_weiquan).performClick();
		((EditText) law.findViewById(R.id.et_weiquan)).setText("工厂拖欠两个月工资");
		law.findViewById(R.id.layout_right).performClick();
		// Submitting a complaint is blocked by the profile popup, and the text typed so far must
		// remain.
		waitFor("去填写", () -> popup() != null && popup().isShowing());
		assertEquals("应聘材料信息不完整", text(popup().getContentView(), R.id.tv_titleone));
		assertEquals("工厂拖欠两个月工资", text(law, R.id.et_weiquan));
		popup().getContentView().findViewById(R.id.tv_no).performClick();
		ListView lv = list(main, R.id.lv_recruit, 5);
		row(lv, "电子厂普工").findViewById(R.id.layout_apply).performClick();
		idle();
		yes("应聘材料信息不完整");
		// Keeps the current profile reference and waits until it is replaced, which means the
		// writing screen has reloaded the profile.
		Object gated = FactoryApplication.USERINFO;
		RecruitWriteActitity w = next(main, RecruitWriteActitity.class);
		waitFor("资料", () -> FactoryApplication.USERINFO != gated);
		assertEquals(View.VISIBLE, w.findViewById(R.id.iv_upshenfenzheng).getVisibility());
		w.findViewById(R.id.iv_upshenfenzheng).performClick();
		// Photo upload requires name, ID number and birth date first.
		assertEquals("上传身份证前请将姓名、身份证、出生年月日填写完整！", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.et_name)).setText("李娜");
		((EditText) w.findViewById(R.id.et_id)).setText("110105199003070018");
		// An ID with a bad check digit triggers a toast. The corrected ID fills the birthday from
		// its date digits.
		assertEquals("身份证无效，不是合法的身份证号码。", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.et_id)).setText("110105199003070017");
		assertEquals("1990-03-07", text(w, R.id.et_birthday));
		w.findViewById(R.id.layout_right).performClick();
		// Submitting without the ID photo is rejected.
		assertEquals("身份证照片不能为空", ShadowToast.getTextOfLatestToast());

		// 拍身份证照片：相机把大图写到 temp.jpg
		w.findViewById(R.id.iv_upshenfenzheng).performClick();
		popupOf(w).getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(w).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture intent's result is expected in temp.jpg, so the test writes a 1600×1200
		// image there before reporting RESULT_OK.
		jpeg(Constant.SD_CARD + "/temp.jpg", 1600, 1200);
		shadowOf(w).receiveResult(camera, Activity.RESULT_OK, null);
		String sfz = uploaded(w, R.id.iv_shenfenzhen);
		// Decodes only the bounds of the served file. For the 1600×1200 input, neither side may
		// exceed 800, so the upload must have been scaled down.
		byte[] served = new URL(sfz).openStream().readAllBytes();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(served, 0, served.length, o);
		assertTrue(o.outWidth + "x" + o.outHeight, o.outWidth > 0 && Math.max(o.outWidth, o.outHeight) <= 800);

		// 从相册选体检报告；.jpeg 不支持
		w.findViewById(R.id.iv_upreport).performClick();
		popupOf(w).getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent album = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File jpeg = jpeg(Constant.SD_DATA_PIC + "report.jpeg", 300, 400);
		shadowOf(w).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		// A .jpeg file is rejected with a toast; the same image saved as .jpg on the next attempt
		// is accepted.
		assertEquals("不支持该格式的图片", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.iv_upreport).performClick();
		popupOf(w).getContentView().findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg(Constant.SD_DATA_PIC + "report.jpg", 300, 400))));
		uploaded(w, R.id.iv_report);

		w.findViewById(R.id.layout_right).performClick();
		toast("提交成功");
		assertTrue(w.isFinishing());
		// Once submitted, applying again is refused while the profile is under review.
		row(lv, "电子厂普工").findViewById(R.id.layout_apply).performClick();
		toast("您提交的应聘资料正在审核中，请稍后再申请！");
		// 服务器收到了上传的身份证照片
		login("13900000000");
		assertNotNull("身份证照片", FactoryApplication.SFZPHOTOINFO);
		assertEquals(sfz, Constant.FILE_URL + FactoryApplication.SFZPHOTOINFO.getDocSrc());
	}

	/**
	 * Returns the latest popup, failing if it is not showing.
	 */
	private static PopupWindow popupOf(Activity a) {
		PopupWindow p = popup();
		assertTrue(p.isShowing());
		return p;
	}

	/** 上传完成后点图片，看大图的地址是上传后的文件 **/
	private static String uploaded(Activity w, int image) {
		// A one-element array so the lambda can hand the path back.
		String[] path = new String[1];
		waitFor("上传", () -> {
			// Each poll clicks the image and reads the filePath extra of the started activity. It
			// succeeds once that path is a server URL under FILE_URL, which means the upload is
			// done.
			w.findViewById(image).performClick();
			path[0] = shadowOf(w).getNextStartedActivity().getStringExtra("filePath");
			return path[0].startsWith(Constant.FILE_URL);
		});
		return path[0];
	}

	@Test
	public void rightsComplaintAndLegalInformation() throws Exception {
		MainActivity main = login(PHONE);
		RecruitLawActivity law = open(main, R.id.iv_wqzf, RecruitLawActivity.class);
		law.findViewById(R.id.tv_weiquan).performClick();
		// The complaint tab hides the search box and retitles the screen.
		assertEquals(View.GONE, law.findViewById(R.id.et_search).getVisibility());
		assertEquals("维权信息", text(law, R.id.tv_title));
		law.findViewById(R.id.layout_right).performClick();
		// An empty complaint is rejected.
		assertEquals("提交内容不可为空", ShadowToast.getTextOfLatestToast());
		((EditText) law.findViewById(R.id.et_weiquan)).setText("工厂拖欠两个月工资");
		law.findViewById(R.id.layout_right).performClick();
		toast("维权提交成功");

		law.findViewById(R.id.tv_law).performClick();
		assertEquals(View.VISIBLE, law.findViewById(R.id.et_search).getVisibility());
		assertEquals(View.VISIBLE, law.findViewById(R.id.iv_search).getVisibility());
		assertEquals("政法信息", text(law, R.id.tv_title));
		// The legal tab shows the search controls and three documents.
		ListView lv = list(law, R.id.lv_law, 3);
		law.findViewById(R.id.iv_search).performClick();
		assertEquals("搜索内容不可为空", ShadowToast.getTextOfLatestToast());
		((EditText) law.findViewById(R.id.et_search)).setText("工伤");
		law.findViewById(R.id.iv_search).performClick();
		// The keyword narrows the list to one matching document; tapping the tab again restores
		// all three.
		waitFor("工伤", () -> items(lv) == 1 && "工伤保险条例 要点:".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_title)));
		law.findViewById(R.id.tv_law).performClick();
		list(law, R.id.lv_law, 3);
		View first = lv.getAdapter().getView(0, null, lv);
		// Row 1 has no download icon.
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_down).getVisibility());
		first.findViewById(R.id.tv_content).performClick();
		RecruitLawDetaiActivity detail = next(law, RecruitLawDetaiActivity.class);
		assertEquals("劳动合同法 要点", text(detail, R.id.tv_title));

		// 下载 PDF，交给阅读器
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
		shadowOf(law.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		shadowOf(law.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		first.findViewById(R.id.iv_down).performClick();
		// peekNextStartedActivity does not consume the intent, so the next line still gets it.
		waitFor("阅读器", () -> shadowOf(law).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(law).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File pdf = new File(Constant.SD_DOWNLOAD, "劳动合同法.pdf");
		// The chooser wraps a VIEW intent for the downloaded file under the download folder, typed
		// as PDF.
		assertEquals(Uri.fromFile(pdf), view.getData());
		assertEquals("application/pdf", view.getType());
		// The downloaded size must equal the stub server's file.
		assertEquals(Files.size(Paths.get("stubs/server/files/law_contract.pdf")), pdf.length());
		// 服务器上没有的 PDF
		((LawAdapter) lv.getAdapter()).openAttachment(Constant.FILE_URL + "law_missing.pdf");
		toast("网络连接异常。");
	}

	@Test
	public void myApplicationsPage() {
		MainActivity main = login(PHONE);
		main.findViewById(R.id.tab_my).performClick();
		idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		pager.setCurrentItem(5, false);
		idle();
		assertEquals("我的申请", pager.getAdapter().getPageTitle(5));
		// The list is looked up inside the pager.
		ListView lv = (ListView) pager.findViewById(R.id.lv_recruit);
		waitFor("我的申请", () -> row(lv, "打磨工") != null);
		assertEquals("已申请", text(row(lv, "仓库管理员"), R.id.tv_status));
		assertEquals("已录用", text(row(lv, "质检员"), R.id.tv_status));
		assertEquals("已撤销", text(row(lv, "缝纫车工"), R.id.tv_status));
		assertEquals("非常抱歉，该职位已被撤销", text(row(lv, "缝纫车工"), R.id.tv_faceaddress));
		assertEquals("已过期", text(row(lv, "打磨工"), R.id.tv_status));
		// Data rows run from position 1 because the header is at 0. Only "applied" or "hired" rows
		// start an activity, and the row's status is used as the failure message.
		for (int i = 1; i <= items(lv); i++) {
			String status = text(lv.getAdapter().getView(i, null, lv), R.id.tv_status);
			lv.performItemClick(null, i, i);
			assertEquals(status, status.equals("已申请") || status.equals("已录用"), shadowOf(main).getNextStartedActivity() != null);
		}
		// The first row opens the detail screen, whose bottom bar shows either "cancel" or
		// "hired".
		lv.performItemClick(null, 1, 1);
		RecruitDetailActivity d = next(main, RecruitDetailActivity.class);
		assertTrue(text(d, R.id.tv_applystatus).equals("取消申请") || text(d, R.id.tv_applystatus).equals("已录用"));
	}
}
