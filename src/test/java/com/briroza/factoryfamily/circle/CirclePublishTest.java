/*
 * Publishes topic posts through the circle's theme screens. openPublish goes from the circle tab
 * into the first theme and opens its publish screen. It leaves that theme's post list in topic,
 * which publishedRow later polls, so openPublish must run first in each test. The photo test
 * covers the empty, wrong-format, failed-upload, camera, offline and back-confirmation paths, and
 * the video test covers a too-short recording, a full one and publishing it. record is shared with
 * the hot-chat tests; it writes a clip file and registers its metadata with the media retriever
 * shadow.
 */
package com.briroza.factoryfamily.circle;

import static com.briroza.factoryfamily.circle.CircleTopicTest.circleTab;
import static com.briroza.factoryfamily.circle.CircleTopicTest.popup;
import static com.briroza.factoryfamily.circle.CircleTopicTest.row;
import static com.briroza.factoryfamily.circle.CircleTopicTest.rows;
import static com.briroza.factoryfamily.circle.CircleTopicTest.text;
import static com.briroza.factoryfamily.circle.CircleTopicTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.briroza.factoryfamily.AppTestCase;
import com.briroza.factoryfamily.MainActivity;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.ShowImageActivity;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.MovieRecorderView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class CirclePublishTest extends AppTestCase {

	/**
	 * Set by openPublish; the post list that publishing returns to.
	 */
	private CircleShareTopicsListActivity topic;

	private CirclePublishTopicsActivity openPublish() {
		MainActivity main = circleTab();
		main.findViewById(R.id.tv_sys).performClick();
		CircleThemeActivity themes = next(main, CircleThemeActivity.class);
		// Waits for the three themes and opens the first.
		row(waitRows(themes, R.id.topic_list_view, 3), 0).performClick();
		topic = next(themes, CircleShareTopicsListActivity.class);
		waitFor("帖子", () -> rows(topic, R.id.topic_news_list_view).getCount() > 0);
		topic.findViewById(R.id.publish_button).performClick();
		return next(topic, CirclePublishTopicsActivity.class);
	}

	private static void choose(Activity pub, int button) {
		pub.findViewById(R.id.image_icon).performClick();
		popup(pub).findViewById(button).performClick();
	}

	/**
	 * Writes a 40 by 30 JPEG with one red pixel under Constant.SD_CARD, creating the folder; the
	 * extension comes from name.
	 */
	private static File photo(String name) throws Exception {
		File f = new File(Constant.SD_CARD, name);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		img.setRGB(5, 5, 0xff0000);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/**
	 * Polls until the top row's description equals desc, because the list reloads after
	 * publishing.
	 */
	private View publishedRow(String desc) {
		waitFor("最新", () -> rows(topic, R.id.topic_news_list_view).getCount() > 0
				&& desc.equals(text(row(rows(topic, R.id.topic_news_list_view), 0), R.id.topic_news_desc)));
		return row(rows(topic, R.id.topic_news_list_view), 0);
	}

	/** 按住超过一秒后松开；录像机写入的视频和媒体库读出的画面、长宽、时长 **/
	static String record(Activity recorder) throws Exception {
		View shoot = recorder.findViewById(R.id.shoot_button);
		shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The press creates the recorder's output file, whose path is read from the static before
		// the clip is written.
		String path = MovieRecorderView.mVecordFile.getPath();
		// Writes a short fixed byte sequence so the file exists with content.
		Files.write(MovieRecorderView.mVecordFile.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		// Registers 60 by 60 pixels and 2000 ms for this path, plus a frame at 1,000,000
		// microseconds, one second in.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "60");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
		// 2.2 s between press and release is longer than the one-second minimum, so the release
		// keeps the clip.
		Thread.sleep(2200);
		shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Runs posted work so the result reaches the caller before returning.
		idle();
		return path;
	}

	@Test
	public void publishPhotoWithChecks() throws Exception {
		CirclePublishTopicsActivity pub = openPublish();
		assertEquals("晒晒我的工位", text(pub.getWindow().getDecorView(), R.id.top_title));
		((EditText) pub.findViewById(R.id.desc)).setText("新工位");
		// Three characters typed, limit 40.
		assertEquals("3/40", text(pub.getWindow().getDecorView(), R.id.status_ch_counter));
		pub.findViewById(R.id.top_button_right).performClick();
		assertEquals("请先上传照片", ShadowToast.getTextOfLatestToast());

		choose(pub, R.id.btn_pick_photo);
		Intent pick = shadowOf(pub).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("a.jpeg"))));
		// A .jpeg name is refused, while the .jpg files below are accepted.
		assertEquals("不支持该格式的图片", ShadowToast.getTextOfLatestToast());

		// 上传不通：关掉进度框，提示重试
		ProxySelector direct = ProxySelector.getDefault();
		// Routes every connection through a proxy at the server host's port 1, so the upload
		// cannot connect; finally restores the saved selector so later requests go direct.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Constant.SERVER_HOST, 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			choose(pub, R.id.btn_pick_photo);
			shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo("b.jpg"))));
			waitFor("上传失败", () -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ProxySelector.setDefault(direct);
		}
		assertNull(FactoryProgressDialog.mCkcProgressDialog);

		// The camera option is used with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		choose(pub, R.id.btn_take_photo);
		Intent take = shadowOf(pub).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The capture result below carries no data, so the image is written to SD_CARD/temp.jpg
		// beforehand.
		photo("temp.jpg");
		shadowOf(pub).receiveResult(take, Activity.RESULT_OK, null);
		// Waits for the preview and the end of the upload; the preview then opens the uploaded
		// server URL ending in .jpg.
		waitFor("预览、上传", () -> ((ImageView) pub.findViewById(R.id.image_icon)).getDrawable() != null
				&& FactoryProgressDialog.mCkcProgressDialog == null);
		pub.findViewById(R.id.image_icon).performClick();
		String uploaded = next(pub, ShowImageActivity.class).getIntent().getStringExtra("filePath");
		assertTrue(uploaded, uploaded.startsWith(Constant.FILE_URL) && uploaded.endsWith(".jpg"));

		ConnectivityManager cm = (ConnectivityManager) pub.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, sending shows the no-internet toast; the saved network is put
		// back right after.
		shadowOf(cm).setActiveNetworkInfo(null);
		pub.findViewById(R.id.top_button_right).performClick();
		assertEquals(pub.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		pub.findViewById(R.id.top_button_right).performClick();
		waitFor("发布", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send finishes the publish screen, and the post appears first in the list.
		assertTrue(pub.isFinishing());
		View post = publishedRow("新工位");
		post.findViewById(R.id.topic_news_img).performClick();
		// The post's image opens the same URL the upload returned.
		assertEquals(uploaded, next(topic, ShowImageActivity.class).getIntent().getStringExtra("filePath"));

		// 返回时确认
		topic.findViewById(R.id.publish_button).performClick();
		CirclePublishTopicsActivity again = next(topic, CirclePublishTopicsActivity.class);
		// Back asks for confirmation in a popup, and yes closes the screen.
		again.findViewById(R.id.layout_back).performClick();
		View ask = popup(again);
		assertEquals("确定退出？", text(ask, R.id.tv_titleone));
		ask.findViewById(R.id.tv_yes).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void recordAndPublishVideo() throws Exception {
		CirclePublishTopicsActivity pub = openPublish();
		choose(pub, R.id.layout_video);
		CircleVideoActivity recorder = next(pub, CircleVideoActivity.class);
		// Sending after choosing video but before recording names the missing video.
		pub.findViewById(R.id.top_button_right).performClick();
		assertEquals("请先上传视频", ShadowToast.getTextOfLatestToast());

		View shoot = recorder.findViewById(R.id.shoot_button);
		shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File tooShort = MovieRecorderView.mVecordFile;
		// Releasing right after the press is too short: the toast shows, the file is deleted and
		// the recorder stays open.
		shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(tooShort.exists());
		assertFalse(recorder.isFinishing());

		String path = record(recorder);
		assertTrue(recorder.isFinishing());
		// After a full recording, the recorder closes and the publish screen shows a thumbnail.
		assertNotNull(((ImageView) pub.findViewById(R.id.video_thumbnail)).getDrawable());
		waitFor("上传视频", () -> FactoryProgressDialog.mCkcProgressDialog == null);
		pub.findViewById(R.id.video_thumbnail).performClick();
		// Before publishing, the thumbnail plays the local file; after publishing, the post plays
		// the uploaded .mp4 URL.
		assertEquals(path, next(pub, OpenVideoActivity.class).getIntent().getStringExtra("fileName"));

		((EditText) pub.findViewById(R.id.desc)).setText("下班路上");
		pub.findViewById(R.id.top_button_right).performClick();
		waitFor("发布", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		View post = publishedRow("下班路上");
		// Video posts show the play mark.
		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_bofang).getVisibility());
		post.findViewById(R.id.topic_news_img).performClick();
		String video = next(topic, OpenVideoActivity.class).getIntent().getStringExtra("fileName");
		assertTrue(video, video.startsWith(Constant.FILE_URL) && video.endsWith(".mp4"));
	}
}
