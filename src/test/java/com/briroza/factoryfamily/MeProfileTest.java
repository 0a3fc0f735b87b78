/*
 * Tests the "me" tab pages for personal and identity details. openMe logs in and moves the
 * ViewPager to a page, open clicks a row and builds the screen it starts, and enter fills a field
 * and taps save. toast waits for an exact message, and back waits for the edit screen to finish,
 * then pauses and resumes MainActivity so it redraws its values. Each test logs in again at the
 * end to show that the server kept the changes.
 */
package com.briroza.factoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.my.MyChangePass;
import com.briroza.factoryfamily.my.MyInfoActivity;
import com.briroza.factoryfamily.my.MyInfoUpdateActivity;
import com.briroza.factoryfamily.my.MyRename;
import com.briroza.factoryfamily.recruit.RecruitWriteActitity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * “我”的个人信息（昵称、密码、性别、头像）和身份信息（姓名、身份证号、出生年月日）
 */
public class MeProfileTest extends AppTestCase {

	/**
	 * Set by openMe, and read by the text, open and back helpers.
	 */
	private MainActivity main;

	private void openMe(String phone, int page) {
		main = login(phone);
		main.findViewById(R.id.tab_my).performClick();
		idle();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page, false);
		idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Clicking the row must start cls, or next's assertion fails.
	 */
	private <T extends Activity> T open(int row, Class<T> cls) {
		main.findViewById(row).performClick();
		return next(main, cls);
	}

	/** 填入、保存 **/
	private void enter(Activity act, int edit, int button, String value) {
		((EditText) act.findViewById(edit)).setText(value);
		act.findViewById(button).performClick();
	}

	private void toast(String text) {
		// Matches the latest toast exactly, so an older toast with other text does not end the
		// wait.
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 保存成功：界面关闭，回到主页 **/
	private void back(Activity act) {
		waitFor("关闭", act::isFinishing);
		// Pausing and resuming MainActivity runs its resume code, which is where it reads the
		// edited values again.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		idle();
	}

	private PopupWindow popup() {
		// The popup opened last anywhere in the app.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void personalInfoSavedAndShown() throws Exception {
		// Page 2 holds the personal rows.
		openMe(PHONE, 2);
		// 头像：从相册选一张，上传后由广播设为头像
		main.findViewById(R.id.layout_avatar).performClick();
		// Choosing the album must start an ACTION_PICK for a result. The request is read first so
		// its intent can be answered below.
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(photo);
		// Writes a real 64x64 PNG, so the decoded avatar can be told apart by its width.
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Answers the pick with the file's Uri, which starts the upload that ends with the new
		// avatar set.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		final ImageView header = (ImageView) main.findViewById(R.id.top_button);
		// Done once the header image is a 64px-wide bitmap, meaning the uploaded photo has been
		// applied.
		waitFor("新头像", () -> {
			Drawable d = header.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
		});
		String avatar = FactoryApplication.USERINFO.getAvatarSrc();
		// After the upload the user's avatar path points to a .png, and the same value is checked
		// after logging in again.
		assertTrue(avatar.endsWith(".png"));

		MyInfoUpdateActivity nick = open(R.id.layout_nickname, MyInfoUpdateActivity.class);
		assertEquals("阿伟", ((EditText) nick.findViewById(R.id.user_info)).getText().toString());
		enter(nick, R.id.user_info, R.id.top_button_right, "伟哥");
		toast("昵称修改成功");
		back(nick);
		assertEquals("伟哥", text(R.id.tv_nickname));
		assertEquals("伟哥", text(R.id.top_title));

		MyInfoUpdateActivity pass = open(R.id.layout_password, MyInfoUpdateActivity.class);
		// Five characters are refused with the minimum-length toast and the screen stays open. Six
		// are accepted.
		enter(pass, R.id.user_info_pass, R.id.top_button_right, "12345");
		toast("密码长度不能少于6位");
		assertFalse(pass.isFinishing());
		enter(pass, R.id.user_info_pass, R.id.top_button_right, "abcdef");
		toast("密码修改成功");
		back(pass);
		assertEquals("abcdef", text(R.id.tv_password));

		MyInfoUpdateActivity sex = open(R.id.layout_sex, MyInfoUpdateActivity.class);
		// Tapping the female option saves at once, with no separate save button.
		sex.findViewById(R.id.woman_view).performClick();
		toast("性别修改成功");
		back(sex);
		assertEquals("女", text(R.id.tv_sex));

		// 重新登录，读回服务器存下的
		login(PHONE);
		assertEquals("伟哥", FactoryApplication.USERINFO.getNickname());
		// The server stores the female choice as "0", while the screen shows the female label.
		assertEquals("0", FactoryApplication.USERINFO.getSex());
		assertEquals(avatar, FactoryApplication.USERINFO.getAvatarSrc());
		assertEquals("abcdef", FactoryApplication.ACCOUNTVO.getPassword());
	}

	@Test
	public void identityInfoCheckedAndSaved() {
		// Page 3 holds the identity rows.
		openMe(PHONE, 3);
		MyRename name = open(R.id.layout_realname, MyRename.class);
		// Saving an unchanged name gives the no-change toast, and an empty one gives the fill-in
		// toast; neither closes the screen.
		enter(name, R.id.et_content, R.id.tv_right, "张伟");
		toast("信息未改变");
		enter(name, R.id.et_content, R.id.tv_right, "");
		toast("请填写好信息");
		enter(name, R.id.et_content, R.id.tv_right, "李雷");
		back(name);
		// A valid new name closes the screen and sends the user-info broadcast first.
		assertEquals(ExtraNames.BROADCAST_USERINFO,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		MyRename id = open(R.id.layout_idcard, MyRename.class);
		// The first ID number must be refused with the invalid-ID toast, and the second accepted.
		enter(id, R.id.et_content, R.id.tv_right, "310101199503151238");
		toast("身份证无效，不是合法的身份证号码。");
		enter(id, R.id.et_content, R.id.tv_right, "11010519491231002X");
		back(id);

		MyRename birthday = open(R.id.layout_birthday, MyRename.class);
		// The birthday screen opens prefilled with the date that matches the date digits in the ID
		// just saved.
		assertEquals("1949-12-31", ((EditText) birthday.findViewById(R.id.et_content)).getText().toString());
		// Month 13 is refused with the date-format toast.
		enter(birthday, R.id.et_content, R.id.tv_right, "1990-13-01");
		toast("日期格式不对");
		enter(birthday, R.id.et_content, R.id.tv_right, "1990-01-02");
		back(birthday);

		// 身份证照片、体检报告到完善资料页上传
		main.findViewById(R.id.iv_upshenfenzheng).performClick();
		assertEquals(RecruitWriteActitity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.iv_upreport).performClick();
		// 登录时读回的身份证照片让已审核的用户能提交
		RecruitWriteActitity write = next(main, RecruitWriteActitity.class);
		final EditText writeName = (EditText) write.findViewById(R.id.et_name);
		// Done once the form has loaded the user's name, which comes from an asynchronous request.
		waitFor("完善资料页载入", () -> writeName.length() > 0);
		write.findViewById(R.id.layout_right).performClick();
		toast("提交成功");

		login(PHONE);
		assertEquals("李雷", FactoryApplication.USERINFO.getName());
		assertEquals("11010519491231002X", FactoryApplication.USERINFO.getIdCard());
		// bDate is stored as epoch milliseconds in a string and formatted back in the default time
		// zone.
		assertEquals("1990-01-02",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(FactoryApplication.USERINFO.getbDate()))));

		// 资料未填写的用户也能只改姓名
		openMe("13900000000", 3);
		name = open(R.id.layout_realname, MyRename.class);
		enter(name, R.id.et_content, R.id.tv_right, "刘娜娜");
		back(name);
		login("13900000000");
		assertEquals("刘娜娜", FactoryApplication.USERINFO.getName());
	}

	@Test
	public void idPhotoScreenAndChangePasswordScreen() {
		login(PHONE);
		// Built directly, with no intent, after login has filled the shared user data.
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		info.findViewById(R.id.iv_upreport).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The pick targets external images with request code 1.
		assertEquals(1, pick.requestCode);

		MyChangePass change = Robolectric.buildActivity(MyChangePass.class).setup().get();
		// The right top button finishes the screen, and a fresh instance below shows the left one
		// does too.
		change.findViewById(R.id.top_button_right).performClick();
		assertTrue(change.isFinishing());
		change = Robolectric.buildActivity(MyChangePass.class).setup().get();
		change.findViewById(R.id.top_button_left).performClick();
		assertTrue(change.isFinishing());
	}
}
