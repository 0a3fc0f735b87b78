/*
 * Drives the circle's hot-chat screens through the UI. The main test reads the seeded chats and
 * one chat's replies, then posts a reply with a recorded video. It also publishes a new chat with
 * a photo, opens the started and joined lists of the user's own chats, and triggers a
 * pull-to-refresh. The other tests cover a failed photo upload, both from a missing file and from
 * a reply without a file name, and a user who has joined no chats. The row, text and popup helpers
 * come from CircleTopicTest, and recording comes from CirclePublishTest.record.
 */
package com.briroza.factoryfamily.circle;

import static com.briroza.factoryfamily.circle.CircleTopicTest.circleTab;
import static com.briroza.factoryfamily.circle.CircleTopicTest.image;
import static com.briroza.factoryfamily.circle.CircleTopicTest.popup;
import static com.briroza.factoryfamily.circle.CircleTopicTest.row;
import static com.briroza.factoryfamily.circle.CircleTopicTest.rows;
import static com.briroza.factoryfamily.circle.CircleTopicTest.text;
import static com.briroza.factoryfamily.circle.CircleTopicTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briroza.factoryfamily.AppTestCase;
import com.briroza.factoryfamily.MainActivity;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.ShowImageActivity;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.view.FactoryProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

public class CircleHotChatTest extends AppTestCase {

	/**
	 * Clicks the top-bar send button and waits until the given toast is the latest one, so checks
	 * answered after a request still match.
	 */
	private static void send(Activity a, String toast) {
		a.findViewById(R.id.top_button_right).performClick();
		waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 没有焦点时点心情 **/
	private static void mood(Activity a, int i) {
		GridView grid = (GridView) a.findViewById(R.id.feeling_list);
		grid.performItemClick(null, i, i);
		// The tapped cell must now show the selected drawable for index i from
		// Constant.FEELING_SELECT, whose entries are unboxed as Integer resource ids.
		assertEquals((int) (Integer) Constant.FEELING_SELECT[i],
				shadowOf(((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void hotChatsRepliesAndMine() throws Exception {
		// A static field, so it is set before the hot-chat screen is opened.
		CircleHotChatActivity.pageNumber = 3;
		MainActivity main = circleTab();
		main.findViewById(R.id.tv_rl).performClick();
		CircleHotChatActivity hot = next(main, CircleHotChatActivity.class);
		ListAdapter chats = waitRows(hot, R.id.hot_chat_list_view, 2);
		View hike = row(chats, 1);
		assertEquals("周末一起爬山", text(hike, R.id.title));
		assertEquals("上海", text(hike, R.id.city));
		assertEquals("双鱼座", text(hike, R.id.star));
		assertEquals("男", text(hike, R.id.gender));
		// The reply count is shown padded inside parentheses.
		assertEquals("( 2 )", text(hike, R.id.number));
		assertEquals(R.drawable.feeling1, image(hike, R.id.mood));
		assertEquals("女", text(row(chats, 0), R.id.gender));
		// Row 0 is another chat, with the other gender and a different mood icon.
		assertEquals(R.drawable.feeling5, image(row(chats, 0), R.id.mood));

		// 回复列表
		hike.performClick();
		CircleHotChatListActivity replies = next(hot, CircleHotChatListActivity.class);
		assertEquals("周末一起爬山", text(replies.getWindow().getDecorView(), R.id.top_title));
		ListAdapter list = waitRows(replies, R.id.hot_chat_list_view, 2);
		assertEquals("上次拍的风景", text(row(list, 0), R.id.tv_content));
		// A reply without media hides its picture area; the first reply's picture opens the image
		// viewer with its server URL.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.layout_picture).getVisibility());
		row(list, 0).findViewById(R.id.layout_picture).performClick();
		assertEquals(Constant.FILE_URL + "hot_r1.png", next(replies, ShowImageActivity.class).getIntent().getStringExtra("filePath"));

		// 发表回复
		replies.findViewById(R.id.publish_button).performClick();
		CirclePublishHotChatActivity reply = next(replies, CirclePublishHotChatActivity.class);
		assertEquals("周末一起爬山", text(reply.getWindow().getDecorView(), R.id.top_title));
		// A new reply starts at 0 of 140 characters.
		assertEquals("0/140", text(reply.getWindow().getDecorView(), R.id.status_ch_counter));
		// The checks run in order, mood first and then empty text, so each send stops at the first
		// missing field.
		send(reply, "请选择心情");
		mood(reply, 0);
		send(reply, "主题不能为空");
		((EditText) reply.findViewById(R.id.desc)).setText("我也去");
		reply.findViewById(R.id.image_icon).performClick();
		popup(reply).findViewById(R.id.layout_video).performClick();
		CirclePublishTest.record(next(reply, CircleVideoActivity.class));
		// The progress dialog's static is null again once the video upload ends.
		waitFor("上传视频", () -> FactoryProgressDialog.mCkcProgressDialog == null);
		send(reply, "上传成功");
		// The new reply goes to the top, making three rows, and carries today's time.
		waitFor("新回复", () -> rows(replies, R.id.hot_chat_list_view).getCount() == 3);
		View mine = row(rows(replies, R.id.hot_chat_list_view), 0);
		assertEquals("我也去", text(mine, R.id.tv_content));
		assertTrue(text(mine, R.id.tv_time).startsWith("今天 "));
		// A video reply shows the play mark and opens the uploaded .mp4 URL.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.bofang).getVisibility());
		mine.findViewById(R.id.layout_picture).performClick();
		String video = next(replies, OpenVideoActivity.class).getIntent().getStringExtra("fileName");
		assertTrue(video, video.startsWith(Constant.FILE_URL) && video.endsWith(".mp4"));

		// 发布热聊：标题最多12字，必须有照片
		hot.findViewById(R.id.more_button).performClick();
		popup(hot).findViewById(R.id.title1).performClick();
		CirclePublishHotChatActivity chat = next(hot, CirclePublishHotChatActivity.class);
		assertEquals("发布热聊", text(chat.getWindow().getDecorView(), R.id.top_title));
		((EditText) chat.findViewById(R.id.desc)).setText("周六厂区篮球赛有人来吗报名");
		// Thirteen characters were typed, but the counter reads 12/12 and the published title
		// keeps only the first twelve, so the field stops at 12.
		assertEquals("12/12", text(chat.getWindow().getDecorView(), R.id.status_ch_counter));
		mood(chat, 1);
		// A new chat cannot be sent without a photo, and its media popup hides the video option.
		send(chat, "请先上传照片");
		chat.findViewById(R.id.image_icon).performClick();
		assertEquals(View.GONE, popup(chat).findViewById(R.id.layout_video).getVisibility());
		popup(chat).findViewById(R.id.btn_pick_photo).performClick();
		File photo = new File(Constant.SD_CARD, "ball.jpg");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The current dialog is remembered so the wait below ends only after a newer dialog has
		// appeared and been dismissed.
		Dialog before = ShadowDialog.getLatestDialog();
		// Returns the photo as the result of the pick request the screen just started.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		waitFor("上传", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		send(chat, "上传成功");
		waitFor("新热聊", () -> rows(hot, R.id.hot_chat_list_view).getCount() == 3);
		View ball = row(rows(hot, R.id.hot_chat_list_view), 0);
		assertEquals("周六厂区篮球赛有人来吗报", text(ball, R.id.title));
		assertEquals(R.drawable.feeling2, image(ball, R.id.mood));

		// 我的热聊：发起的和参与的
		hot.findViewById(R.id.more_button).performClick();
		popup(hot).findViewById(R.id.title2).performClick();
		CircleMyHotChatActivity my = next(hot, CircleMyHotChatActivity.class);
		// The started list shows the new chat first among two rows; other_hotchat switches to the
		// joined chats.
		assertEquals("周六厂区篮球赛有人来吗报", text(row(waitRows(my, R.id.hot_chat_list_view, 2), 0), R.id.title));
		my.findViewById(R.id.other_hotchat).performClick();
		waitFor("参与的", () -> rows(my, R.id.hot_chat_list_view).getCount() == 2
				&& "下班去哪儿吃".equals(text(row(rows(my, R.id.hot_chat_list_view), 0), R.id.title)));
		assertEquals(View.GONE, my.findViewById(R.id.empty_data).getVisibility());

		// 下拉刷新：松开两秒后重新载入
		ListView lv = (ListView) my.findViewById(R.id.hot_chat_list_view);
		// Presses at y 0, drags to 300 and then 400, and releases there, pulling the header far
		// enough to refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), e[0], 10, e[1], 0));
		// Moves the main looper's clock forward by the two seconds the reload waits after release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitRows(my, R.id.hot_chat_list_view, 2);
		// Adapter position 0 is the pull header, whose time label now reads as just updated.
		assertEquals("最后更新：刚刚", text(lv.getAdapter().getView(0, null, lv), R.id.xlistview_header_time));
	}

	@Test
	public void failedPhotoUploadClosesTheDialog() {
		MainActivity main = circleTab();
		main.findViewById(R.id.tv_rl).performClick();
		CircleHotChatActivity hot = next(main, CircleHotChatActivity.class);
		waitFor("热聊", () -> rows(hot, R.id.hot_chat_list_view).getCount() > 0);
		hot.findViewById(R.id.more_button).performClick();
		popup(hot).findViewById(R.id.title1).performClick();
		CirclePublishHotChatActivity chat = next(hot, CirclePublishHotChatActivity.class);
		chat.findViewById(R.id.image_icon).performClick();
		popup(chat).findViewById(R.id.btn_pick_photo).performClick();
		// 选中的照片已不在：上传出错
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(Constant.SD_CARD, "gone.jpg"))));
		// Picking a file that does not exist makes the upload fail, which shows the retry toast
		// and clears the progress dialog.
		waitFor("上传失败", () -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(FactoryProgressDialog.mCkcProgressDialog);

		// 上传服务器的回复里没有文件名（替身对没有文件的上传这样回复）
		ShadowToast.reset();
		// Toasts were reset just above so the next assertion passes only on a new toast; the
		// listener is then driven by hand, and a 200 reply whose state is 400 with an empty
		// message list still counts as a failure.
		chat.listener.initUpload(0);
		chat.listener.onUploadDone(200, "{\"response\":{\"state\":400,\"message\":[]}}");
		idle();
		assertEquals("上传失败，请重试", ShadowToast.getTextOfLatestToast());
		assertNull(FactoryProgressDialog.mCkcProgressDialog);
	}

	@Test
	public void joinedNoneShowsEmptyImage() {
		// A second user, whose chats include one started chat and none joined.
		MainActivity main = login("13900000000");
		main.findViewById(R.id.tab_circle).performClick();
		idle();
		main.findViewById(R.id.tv_rl).performClick();
		CircleHotChatActivity hot = next(main, CircleHotChatActivity.class);
		hot.findViewById(R.id.more_button).performClick();
		popup(hot).findViewById(R.id.title2).performClick();
		CircleMyHotChatActivity my = next(hot, CircleMyHotChatActivity.class);
		assertEquals("下班去哪儿吃", text(row(waitRows(my, R.id.hot_chat_list_view, 1), 0), R.id.title));
		my.findViewById(R.id.other_hotchat).performClick();
		// With nothing joined, the list is hidden and the empty image is shown in its place.
		waitFor("参与的", () -> my.findViewById(R.id.empty_data).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.mycy, image(my.getWindow().getDecorView(), R.id.empty_data));
		assertEquals(View.GONE, my.findViewById(R.id.hot_chat_list_view).getVisibility());
		assertEquals(0, rows(my, R.id.hot_chat_list_view).getCount());
	}
}
