/*
 * Hosts the four main tabs and two static helpers used from elsewhere. onCreate first checks that
 * login has completed, then wires each tab label to showTab, which lazily adds fragments into one
 * container and hides the rest. onActivityResult handles the avatar image requested by
 * MyPagerAdapter with request codes 1 and 2, uploads it and broadcasts the new name.
 * getNotifications refreshes the notification list through MyPagerAdapter.mNotificationAdapter, so
 * that adapter and FactoryApplication.USERINFO must exist before it is called.
 */
package com.briroza.factoryfamily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.briroza.factoryfamily.adapter.MyPagerAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.NotificationObj;
import com.briroza.factoryfamily.fragment.CircleFragment;
import com.briroza.factoryfamily.fragment.MarketFragment;
import com.briroza.factoryfamily.fragment.MyFragment;
import com.briroza.factoryfamily.fragment.RecruitsFragement;
import com.briroza.factoryfamily.utils.CommonUtils;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.utils.UploadUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;

import org.json.JSONObject;

/**
 * 主页：招聘、圈子、商城、我 四个页签
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Set in onCreate to the current instance so other classes can reach it statically.
	 */
	public static Activity activity;
	/** 分享（QQ、微信朋友圈） **/
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private TextView[] mTabs;
	/**
	 * Indexed like mTabs, 0 to 3; a slot stays null until its tab is first shown.
	 */
	private Fragment[] mFragments = new Fragment[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
		activity = this;
		mController.setShareContent("工厂家族：找工作、聊圈子，工友们都在这里。");
		mTabs = new TextView[] { (TextView) findViewById(R.id.tab_recruit), (TextView) findViewById(R.id.tab_circle),
				(TextView) findViewById(R.id.tab_market), (TextView) findViewById(R.id.tab_my) };
		for (int i = 0; i < mTabs.length; i++) {
			// Copied into a final local because the anonymous listener can only capture final
			// variables.
			final int index = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(0);
	}

	/**
	 * 切换页签，页面只创建一次
	 */
	private void showTab(int index) {
		// All adds, shows and hides go into one transaction, so the switch takes effect together
		// on commit.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// Example: starting on tab 0 and tapping tab 2 adds a new fragment at 2, hides the one
			// at 0 and skips 1 and 3, which are still null; tapping tab 0 again shows 0 and hides
			// 2, so each fragment keeps its state.
			if (i == index && mFragments[i] == null) {
				mFragments[i] = i == 0 ? new RecruitsFragement()
						: i == 1 ? new CircleFragment() : i == 2 ? new MarketFragment() : new MyFragment();
				ft.add(R.id.main_content, mFragments[i]);
			} else if (i == index) {
				ft.show(mFragments[i]);
			} else if (mFragments[i] != null) {
				ft.hide(mFragments[i]);
			}
			// Every label is recoloured in the same pass: gold for the selected tab and grey for
			// the rest.
			mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.gold_darker : R.color.grey));
		}
		ft.commit();
	}

	/**
	 * 头像：拍照(1)或从相册选择(2)后上传，成功后广播新的头像
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results of the two avatar requests are handled; a cancelled capture or pick returns
		// without uploading.
		if (resultCode != RESULT_OK || (requestCode != 1 && requestCode != 2)) {
			return;
		}
		// Code 1 is the camera, which wrote to the temp.jpg path given in EXTRA_OUTPUT; code 2 is
		// the gallery, whose file path is read from the returned data.
		String path = requestCode == 1 ? Constant.SD_CARD + "/temp.jpg" : CommonUtils.getPicturePath(data, this);
		FactoryProgressDialog.showProgressDialog(this);
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadDone(int responseCode, String message) {
				String uname = null;
				// The name is taken only when response.state is 200, from the first entry of
				// response.message; any other reply or a parse error leaves it null and is
				// reported as a failed upload.
				try {
					JSONObject response = new JSONObject(message).getJSONObject("response");
					if (response.getInt("state") == 200) {
						uname = response.getJSONArray("message").getJSONObject(0).getString("uname");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String avatarUname = uname;
				// The dialog, toast and broadcast touch the UI, so they are posted to the main
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FactoryProgressDialog.dismissProgressDialog();
						if (avatarUname != null) {
							// Receivers of this action read the new avatar name from the
							// avatarUname extra.
							Intent intent = new Intent(ExtraNames.BROADCAST_UPDATE_AVATAR);
							intent.putExtra("avatarUname", avatarUname);
							sendBroadcast(intent);
						} else {
							LogUtil.showTost("上传失败，请重试");
						}
					}
				});
			}

			@Override
			public void onUploadProcess(int fileSize, int uploadSize) {
			}

			@Override
			public void initUpload(int fileSize) {
			}
		});
		uploadUtil.uploadFile(path, Constant.fileKey, Constant.UPLOAD_URL, null);
	}

	/**
	 * 重新取通知，刷新“我”的通知页
	 */
	public static void getNotifications() {
		RequestParams params = new RequestParams();
		params.put("uId", FactoryApplication.USERINFO.getId());
		// Always loads the first page of up to 20 notifications and replaces the adapter's list
		// rather than appending to it.
		params.put("page", "1");
		params.put("pagesize", "20");
		FactoryApplication.client.post(Constant.REST_URL + "UnotificationController/getNotificationByUid", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.showFailureTost();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getBoolean("ok")) {
								MyPagerAdapter.mNotificationAdapter.setNotificationObjs(
										JsonAnaUtils.jsonToList(NotificationObj.class, jo.getJSONArray("objValue")));
								MyPagerAdapter.mNotificationAdapter.notifyDataSetChanged();
							} else {
								LogUtil.showFailureTost();
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}
				});
	}
}
