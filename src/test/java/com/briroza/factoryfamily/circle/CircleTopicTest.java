/*
 * Robolectric UI tests for the circle tab. Each test logs in, opens the tab and walks its screens
 * by clicking views, then checks texts, visibility, drawables, started activities and toasts. The
 * helpers read list rows through the wrapped data adapter and build a fresh view per call. waitFor
 * holds each check until the asynchronous loads give the expected row count. The like, reload and
 * comment steps depend on the data served back matching the asserted texts and counts. The failure
 * step swaps the shared HTTP client for one aimed at an unreachable port, then puts it back.
 */
package com.briroza.factoryfamily.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.factoryfamily.AppTestCase;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.MainActivity;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.ShowImageActivity;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.utils.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

public class CircleTopicTest extends AppTestCase {

	/**
	 * Logs in with PHONE, switches to the circle tab and idles, so the click's work has run before
	 * callers look at the screen.
	 */
	static MainActivity circleTab() {
		MainActivity main = login(PHONE);
		main.findViewById(R.id.tab_circle).performClick();
		idle();
		return main;
	}

	/**
	 * ListView hands back a HeaderViewListAdapter for these lists; unwrapping it gives the data
	 * adapter, whose count and positions leave out header and footer views. The cast fails on a
	 * list whose adapter is not wrapped.
	 */
	static ListAdapter rows(Activity a, int listId) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(listId)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Waits until the row count equals count exactly, then looks the adapter up again; a list that
	 * ends up with more rows never satisfies the wait.
	 */
	static ListAdapter waitRows(Activity a, int listId, int count) {
		waitFor("列表", () -> rows(a, listId).getCount() == count);
		return rows(a, listId);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so rows can be compared
	 * with R.drawable ids.
	 */
	static int image(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** 最上层的弹出窗口 **/
	static View popup(Activity a) {
		// The window manager lists added windows in order, so the last one is the newest popup;
		// with no window the index is -1 and get throws.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}

	/**
	 * With no view to reuse and no parent, each call inflates a separate view for position i, so
	 * views a test keeps are apart from later calls.
	 */
	static View row(ListAdapter rows, int i) {
		return rows.getView(i, null, null);
	}

	@Test
	public void circleTabOpensEntriesAndOffersNewVersion() {
		MainActivity main = circleTab();
		// Waits for a dialog that contains tv_titletwo rather than any dialog, because that view
		// identifies the version dialog.
		waitFor("新版本", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_titletwo) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("1. 新增钱包兑换\n2. 修复已知问题", text(dialog.getWindow().getDecorView(), R.id.tv_titletwo));
		dialog.findViewById(R.id.tv_yes).performClick();
		// The yes button starts a view intent for the apk download but leaves the dialog open,
		// with its no button still visible.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://127.0.0.1:19090/ff-2.apk", download.getDataString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_no).getVisibility());
		dialog.findViewById(R.id.tv_no).performClick();
		assertFalse(dialog.isShowing());
		// Dismissing with no stores version code 2 under IGNORE_CHECK_VERSION_CODE.
		assertEquals(2, SharedPreferencesUtil.getInt(main, Constant.IGNORE_CHECK_VERSION_CODE));

		// Each of the three entries starts its own activity, and next is given the expected class.
		main.findViewById(R.id.tv_fj).performClick();
		next(main, CircleSearchActivity.class);
		main.findViewById(R.id.tv_yh).performClick();
		next(main, CircleAppointmentActivity.class);
		main.findViewById(R.id.tv_sys).performClick();
		next(main, CircleThemeActivity.class);
	}

	@Test
	public void topicsPostsLikeShareAndUserPosts() {
		MainActivity main = circleTab();
		main.findViewById(R.id.tv_sys).performClick();
		CircleThemeActivity themes = next(main, CircleThemeActivity.class);
		ListAdapter topics = waitRows(themes, R.id.topic_list_view, 3);
		// Row 2 is the ended topic; its participant field shows the ended text instead of a count.
		View first = row(topics, 0), ended = row(topics, 2);
		assertEquals("晒晒我的工位", text(first, R.id.topic_desc));
		assertEquals("2人参与", text(first, R.id.topic_person_num));
		assertEquals("活动已结束", text(ended, R.id.topic_person_num));

		// 已结束的话题：热门前两名有名次图标，不能发布
		ended.performClick();
		CircleShareTopicsListActivity over = next(themes, CircleShareTopicsListActivity.class);
		ListAdapter overPosts = waitRows(over, R.id.topic_news_list_view, 2);
		assertEquals(View.GONE, over.findViewById(R.id.publish_button).getVisibility());
		// Rank is shown by drawable: dym on the first hot post, dem on the second.
		assertEquals(R.drawable.dym, image(row(overPosts, 0), R.id.range_icon));
		assertEquals(R.drawable.dem, image(row(overPosts, 1), R.id.range_icon));

		first.performClick();
		CircleShareTopicsListActivity topic = next(themes, CircleShareTopicsListActivity.class);
		assertEquals("晒晒我的工位", text(topic.getWindow().getDecorView(), R.id.top_title));
		assertEquals(View.VISIBLE, topic.findViewById(R.id.publish_button).getVisibility());
		ListAdapter posts = waitRows(topic, R.id.topic_news_list_view, 2);
		View photo = row(posts, 0), video = row(posts, 1);
		assertEquals("今天的工位收拾得很干净", text(photo, R.id.topic_news_desc));
		assertEquals("阿伟", text(photo, R.id.topic_news_title));
		assertEquals("2", text(photo, R.id.topic_news_comment));
		assertEquals(View.GONE, photo.findViewById(R.id.iv_bofang).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.iv_bofang).getVisibility());
		// In an open topic the rank icon is hidden, and the play icon shows only on the video
		// post.
		assertEquals(View.GONE, photo.findViewById(R.id.range_icon).getVisibility());

		// 点赞一次：数字和图标变化，再点不变；重新载入后仍是已赞
		TextView likes = (TextView) video.findViewById(R.id.topic_news_likers);
		assertEquals("0", likes.getText().toString());
		// Two clicks leave the count at 1, so a post can be liked only once.
		likes.performClick();
		likes.performClick();
		assertEquals("1", likes.getText().toString());
		// latest_topic reloads the list; the wait also needs the first row's likes at 1, because
		// after the reload the liked video post comes first.
		topic.findViewById(R.id.latest_topic).performClick();
		waitFor("重新载入", () -> rows(topic, R.id.topic_news_list_view).getCount() == 2
				&& "1".equals(text(row(rows(topic, R.id.topic_news_list_view), 0), R.id.topic_news_likers)));
		View liked = row(rows(topic, R.id.topic_news_list_view), 0);
		assertEquals("流水线上的一天", text(liked, R.id.topic_news_desc));
		// Clicking an already liked post after the reload does not raise the count.
		liked.findViewById(R.id.topic_news_likers).performClick();
		assertEquals("1", text(liked, R.id.topic_news_likers));

		// 分享到朋友圈：弹窗关闭，应用不显示结果
		photo.findViewById(R.id.topic_news_share).performClick();
		// The share sheet is a popup window, found as the topmost view in the window manager.
		View share = popup(topic);
		assertEquals("微信朋友圈", ((TextView) ((ViewGroup) share.findViewById(R.id.layout_weixinpengyou)).getChildAt(0)).getText());
		share.findViewById(R.id.layout_weixinpengyou).performClick();
		idle();
		// Choosing moments detaches the sheet and shows no toast.
		assertFalse(share.isAttachedToWindow());
		assertNull(ShadowToast.getLatestToast());

		// 看大图、播放视频
		photo.findViewById(R.id.topic_news_img).performClick();
		// The image and the video open with Constant.FILE_URL plus the file name, passed as the
		// extras filePath and fileName.
		assertEquals(Constant.FILE_URL + "post_1.png", next(topic, ShowImageActivity.class).getIntent().getStringExtra("filePath"));
		video.findViewById(R.id.topic_news_img).performClick();
		assertEquals(Constant.FILE_URL + "video_1.mp4", next(topic, OpenVideoActivity.class).getIntent().getStringExtra("fileName"));

		// 头像：小娜的帖子，没有头像时显示默认头像
		video.findViewById(R.id.topic_news_avater).performClick();
		CircleMyTopicsActivity hers = next(topic, CircleMyTopicsActivity.class);
		assertEquals("小娜", text(hers.getWindow().getDecorView(), R.id.my_name));
		assertEquals(R.drawable.mrtx, image(hers.getWindow().getDecorView(), R.id.my_avatar));
		assertEquals("晒晒我的工位", text(row(waitRows(hers, R.id.topic_news_list_view, 3), 1), R.id.topic_news_title));

		// 我的帖子：复用的行显示已结束的帖子时，点赞、评论不再作用于上一条
		themes.findViewById(R.id.top_button).performClick();
		CircleMyTopicsActivity mine = next(themes, CircleMyTopicsActivity.class);
		assertEquals("阿伟", text(mine.getWindow().getDecorView(), R.id.my_name));
		ListAdapter minePosts = waitRows(mine, R.id.topic_news_list_view, 2);
		// Passing row 0's view as convertView makes the adapter rebind it to row 1, a post in an
		// ended topic. Clicking like and comment must then leave the count unchanged and start no
		// activity, so handlers set for row 0 must not act on it.
		View recycled = minePosts.getView(1, row(minePosts, 0), null);
		assertEquals("春节返乡记", text(recycled, R.id.topic_news_title));
		String count = text(recycled, R.id.topic_news_likers);
		recycled.findViewById(R.id.topic_news_likers).performClick();
		recycled.findViewById(R.id.topic_news_comment).performClick();
		assertEquals(count, text(recycled, R.id.topic_news_likers));
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void commentsReplyWithEmoji() {
		MainActivity main = circleTab();
		main.findViewById(R.id.tv_sys).performClick();
		CircleThemeActivity themes = next(main, CircleThemeActivity.class);
		row(waitRows(themes, R.id.topic_list_view, 3), 0).performClick();
		CircleShareTopicsListActivity topic = next(themes, CircleShareTopicsListActivity.class);
		View post = row(waitRows(topic, R.id.topic_news_list_view, 2), 0);
		// The wanted post is matched by its description: row 0 if it fits, otherwise row 1.
		if (!"今天的工位收拾得很干净".equals(text(post, R.id.topic_news_desc)))
			post = row(rows(topic, R.id.topic_news_list_view), 1);
		post.findViewById(R.id.topic_news_comment).performClick();
		CircleCommentActivity comments = next(topic, CircleCommentActivity.class);
		ListAdapter list = waitRows(comments, R.id.comment_list_view, 2);
		// Row 0 is a reply and row 1 a plain comment; both have the names followed by " - ".
		assertTrue(text(row(list, 0), R.id.comment_person).startsWith("阿伟回复小娜 - "));
		assertTrue(text(row(list, 1), R.id.comment_person).startsWith("小娜 - "));
		assertEquals("工位好整洁！", text(row(list, 1), R.id.comment_title));

		// Clicking a comment makes the input a reply to that comment's author, which the hint
		// shows.
		row(list, 1).performClick();
		EditText input = (EditText) comments.findViewById(R.id.zone_input_text);
		assertEquals("回复小娜:", input.getHint().toString());
		comments.findViewById(R.id.input_face).performClick();
		// Advances the main looper by 100 ms so delayed main-thread work runs before the face
		// panel is checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewGroup bottom = (ViewGroup) comments.findViewById(R.id.bottom_rootview);
		// The face grid is taken as the last child of bottom_rootview.
		AdapterView<?> faces = (AdapterView<?>) bottom.getChildAt(bottom.getChildCount() - 1);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Clicking face 0 puts its [f001] code into the input, ahead of the typed text.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		input.append("好");
		assertEquals("[f001]好", input.getText().toString());
		comments.findViewById(R.id.input_send).performClick();
		waitFor("评论", () -> rows(comments, R.id.comment_list_view).getCount() == 3);
		View mine = row(rows(comments, R.id.comment_list_view), 0);
		assertTrue(text(mine, R.id.comment_person).startsWith("阿伟回复小娜"));
		// The new comment is listed first. "[f001]" is 6 characters, so characters 0 to 6 must
		// hold exactly one ImageSpan, the face drawn as an image.
		assertEquals(1, ((Spanned) ((TextView) mine.findViewById(R.id.comment_title)).getText()).getSpans(0, 6, ImageSpan.class).length);

		// 空内容不发送；重新打开仍有三条
		comments.findViewById(R.id.input_send).performClick();
		assertEquals(3, rows(comments, R.id.comment_list_view).getCount());

		// 网络不通：提示失败，输入的评论还在
		final AsyncHttpClient client = FactoryApplication.client;
		// Replaces the shared client with one that sends every post to port 1 of the server host,
		// where the connection fails; the saved client still does the sending.
		FactoryApplication.client = new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface h) {
				return client.post("http://" + Constant.SERVER_HOST + ":1/", params, h);
			}
		};
		input.setText("再来一条");
		comments.findViewById(R.id.input_send).performClick();
		waitFor("发送失败", () -> comments.getString(R.string.http_failure).equals(ShadowToast.getTextOfLatestToast()));
		// The real client is put back before the checks, so later requests reach the server again.
		FactoryApplication.client = client;
		// A failed send keeps the typed text, and the list stays at three.
		assertEquals("再来一条", input.getText().toString());
		assertEquals(3, rows(comments, R.id.comment_list_view).getCount());
		// Reopening the comments from the post shows three rows, so the failed comment was not
		// stored.
		post.findViewById(R.id.topic_news_comment).performClick();
		waitRows(next(topic, CircleCommentActivity.class), R.id.comment_list_view, 3);
	}
}
