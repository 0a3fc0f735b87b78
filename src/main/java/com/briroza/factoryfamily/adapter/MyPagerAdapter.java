/*
 * Builds the six pages of the personal section from views passed in a fixed order. Their widgets
 * and data live in static fields so that static methods such as getPosition, getMoney and
 * MainActivity.getNotifications can update them later. The constructor wires each page, and the
 * wallet and notification pages send their first requests at once, so FactoryApplication.USERINFO
 * and ACCOUNTVO must already be set. Wallet rows report taps through a handler to showExchange,
 * which asks for confirmation and calls exchange, and the applications page loads its data through
 * getPosition. Because the state is static, a second instance overwrites the widgets and adapters
 * of the first.
 */
package com.briroza.factoryfamily.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.MainActivity;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.PositionInfoObj;
import com.briroza.factoryfamily.entity.UserwalletInfoObj;
import com.briroza.factoryfamily.my.MyInfoUpdateActivity;
import com.briroza.factoryfamily.my.MyRename;
import com.briroza.factoryfamily.recruit.RecruitDetailActivity;
import com.briroza.factoryfamily.recruit.RecruitWriteActitity;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.PopupWindowBuilder;
import com.briroza.factoryfamily.view.SelectPicPopupWindow;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * “我”的六个页面：空间、钱包、个人信息、身份信息、通知、我的申请
 */
public class MyPagerAdapter extends PagerAdapter {
	/** 个人信息页 **/
	public static TextView userName, password, userSex;
	public static ImageView userAvator;
	/** 我的申请页 **/
	public static boolean hasRequest;
	/**
	 * Shared with mAdapter; getPosition appends each loaded page and onRefresh clears it.
	 */
	public static List<PositionInfoObj> mListPosition = new ArrayList<PositionInfoObj>();
	public static MyPositionAdapter mAdapter;
	/**
	 * The last page requested for the applications list: 1 after a refresh, increased by each
	 * load-more.
	 */
	public static int mPage;
	private static XListView lv_position;
	private static RelativeLayout layout_empty;
	/** 通知页，MainActivity.getNotifications() 刷新它 **/
	public static NotificationAdapter mNotificationAdapter;
	/** 钱包页 **/
	private static TextView tv_money, tv_credits;
	/**
	 * Wallet items from the last getMoney call, searched by showExchange to find the item the user
	 * tapped.
	 */
	private static List<UserwalletInfoObj> mListWallet = new ArrayList<UserwalletInfoObj>();
	private static BlankAdapter mBlankAdapter;

	/**
	 * Must be an Activity, because the avatar picker, the camera and the gallery are started
	 * through it.
	 */
	private static Context mContext;
	private List<View> mViews;
	private String[] mTitles;
	private PopupWindow window;
	private SelectPicPopupWindow popWindow;

	/**
	 * views must hold at least six pages in this order: zone, wallet, personal info, identity,
	 * notifications, applications.
	 */
	public MyPagerAdapter(Context context, List<View> views, String[] titles) {
		mContext = context;
		mViews = views;
		mTitles = titles;
		initZone(views.get(0));
		initMoney(views.get(1));
		initInfo(views.get(2));
		initIndentInfo(views.get(3));
		initNotification(views.get(4));
		initPosition(views.get(5));
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	/**
	 * Pages are built once in the init methods and only attached and detached here, so each keeps
	 * its content when swiped away.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void initZone(View view) {
		((TextView) view.findViewById(R.id.tv_zone)).setText("昵称：" + FactoryApplication.USERINFO.getNickname()
				+ "\n手机：" + FactoryApplication.ACCOUNTVO.getCellPhone());
	}

	private void initMoney(View view) {
		tv_money = (TextView) view.findViewById(R.id.tv_wallet_money);
		tv_credits = (TextView) view.findViewById(R.id.tv_wallet_credits);
		// Exchange taps arrive with what set to 1 and obj holding money, credits and type joined
		// by semicolons.
		mBlankAdapter = new BlankAdapter(mContext, mListWallet, new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					showExchange(mViews.get(1), ((String) msg.obj).split(";"));
				}
			}
		});
		((ListView) view.findViewById(R.id.lv_wallet)).setAdapter(mBlankAdapter);
		// Loads balance, credits and items as soon as the page is built.
		getMoney();
	}

	private void initInfo(View view) {
		userName = (TextView) view.findViewById(R.id.tv_nickname);
		password = (TextView) view.findViewById(R.id.tv_password);
		userSex = (TextView) view.findViewById(R.id.tv_sex);
		userAvator = (ImageView) view.findViewById(R.id.iv_avatar);
		view.findViewById(R.id.layout_avatar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow = new SelectPicPopupWindow((Activity) mContext, avatarOnClick, false);
				popWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		int[] rows = { R.id.layout_nickname, R.id.layout_password, R.id.layout_sex };
		for (int i = 0; i < rows.length; i++) {
			// Types here start at 1, while the identity page passes types starting at 0 under a
			// different extra key.
			final int type = i + 1;// 1:昵称 2:密码 3:性别
			view.findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyInfoUpdateActivity.class);
					intent.putExtra("type", type);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/** 头像：拍照(1)或从相册选择(2)，结果由 MainActivity.onActivityResult 上传 **/
	private View.OnClickListener avatarOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed first so it is not left over the activity while the camera or
			// gallery opens.
			popWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// Checks that external storage is mounted because the capture target file lives on
				// it.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to this fixed path, and
					// MainActivity.onActivityResult reads the same path for request code 1.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.SD_CARD + "/temp.jpg")));
					((Activity) mContext).startActivityForResult(intent, 1);
				} else {
					LogUtil.showTost("找不到sd卡");
				}
				break;
			case R.id.btn_pick_photo:
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				// Request code 2 tells MainActivity to read the picked image's path from the
				// returned data.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				((Activity) mContext).startActivityForResult(intent, 2);
				break;
			}
		}
	};

	private void initIndentInfo(View view) {
		int[] rows = { R.id.layout_realname, R.id.layout_idcard, R.id.layout_birthday };
		for (int i = 0; i < rows.length; i++) {
			final int type = i;// 0:姓名 1:身份证 2:出生年月日
			view.findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyRename.class);
					intent.putExtra(ExtraNames.RENAME_TYPE, type);
					mContext.startActivity(intent);
				}
			});
		}
		// 身份证照片、体检报告在完善资料页上传
		View.OnClickListener upload = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, RecruitWriteActitity.class));
			}
		};
		// Both images open the same form.
		view.findViewById(R.id.iv_upshenfenzheng).setOnClickListener(upload);
		view.findViewById(R.id.iv_upreport).setOnClickListener(upload);
	}

	private void initNotification(View view) {
		mNotificationAdapter = new NotificationAdapter(mContext, new Handler());
		((ListView) view.findViewById(R.id.lv_notification)).setAdapter(mNotificationAdapter);
		// Sent only after mNotificationAdapter is assigned, because getNotifications writes its
		// result into that adapter.
		MainActivity.getNotifications();
	}

	private void initPosition(View view) {
		lv_position = (XListView) view.findViewById(R.id.lv_recruit);
		layout_empty = (RelativeLayout) view.findViewById(R.id.layout_empty);
		// Load-more starts enabled and is turned off by getPosition once a page comes back short.
		lv_position.setPullLoadEnable(true);
		lv_position.setShowfooter(false);
		lv_position.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clearing before the request keeps page 1 from being appended after rows already
				// shown.
				mListPosition.clear();
				mAdapter.notifyDataSetChanged();
				mPage = 1;
				getPosition(mPage, FactoryApplication.USERINFO.getId());
			}

			@Override
			public void onLoadMore() {
				mPage++;
				getPosition(mPage, FactoryApplication.USERINFO.getId());
			}
		});
		mAdapter = new MyPositionAdapter(mContext, mListPosition);
		lv_position.setAdapter(mAdapter);
		lv_position.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the list's header row, so position 1 is the first item.
				PositionInfoObj positonInfo = (PositionInfoObj) mAdapter.getItem(position - 1);// 减去头部
				String status = String.valueOf(positonInfo.getStatus());
				// state为1且status为1或2时才跳转到详情页
				if ("1".equals(String.valueOf(positonInfo.getState())) && ("1".equals(status) || "2".equals(status))) {
					Intent intent = new Intent(mContext, RecruitDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("obj", positonInfo);
					intent.putExtra("data", bundle);
					intent.putExtra("DETAIL_FROM", "POSITION_MY");
					mContext.startActivity(intent);
				}
			}
		});
		hasRequest = true;// MyFragment.onResume 加载第一页
	}

	/**
	 * 我的申请
	 */
	public static void getPosition(int page, String uid) {
		// When offline, only a toast is shown and no request is sent.
		if (!HttpUtil.haveInternet(mContext)) {
			LogUtil.showTost(R.string.no_internet);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("pagesize", "20");
		params.put("uId", uid);
		FactoryApplication.client.post(Constant.REST_URL + "ApplyHistoryController/getMyApplyHistory", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// The pull indicators are stopped first on every reply, so neither keeps
						// spinning after a refused or unparsable response.
						lv_position.stopRefresh();
						lv_position.stopLoadMore();
						try {
							JSONObject object = new JSONObject(result);
							if (object.getBoolean("ok")) {
								List<PositionInfoObj> listPosition = JsonAnaUtils.jsonToList(PositionInfoObj.class,
										object.getJSONArray("objValue"));
								mListPosition.addAll(listPosition);
								mAdapter.notifyDataSetChanged();
								// A full page keeps load-more on: 20 rows keep it enabled, while
								// 13 rows, or an empty later page, turn it off.
								lv_position.setPullLoadEnable(listPosition.size() >= 20);
								// The empty layout and the list are toggled opposite each other
								// from the total loaded so far, not from this page alone.
								layout_empty.setVisibility(mListPosition.isEmpty() ? View.VISIBLE : View.GONE);
								lv_position.setVisibility(mListPosition.isEmpty() ? View.GONE : View.VISIBLE);
							} else {
								LogUtil.showFailureTost();
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						lv_position.stopRefresh();
						lv_position.stopLoadMore();
						LogUtil.showFailureTost();
					}
				});
	}

	/**
	 * 钱包：余额、积分和可兑换的项
	 */
	public static void getMoney() {
		RequestParams params = new RequestParams();
		params.put("uId", FactoryApplication.USERINFO.getId());
		FactoryApplication.client.post(Constant.REST_URL + "UserwalletController/getUserwallet", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject object = new JSONObject(result);
							if (object.getBoolean("ok")) {
								JSONObject wallet = object.getJSONObject("objValue");
								tv_money.setText("余额：￥" + wallet.getString("money"));
								tv_credits.setText("积分：" + wallet.getString("credits"));
								// The list is cleared only after a successful reply, so a failed
								// request keeps the previous items.
								mListWallet.clear();
								mListWallet.addAll(JsonAnaUtils.jsonToList(UserwalletInfoObj.class,
										wallet.getJSONArray("list")));
								mBlankAdapter.notifyDataSetChanged();
							} else {
								LogUtil.showFailureTost();
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.showFailureTost();
					}
				});
	}

	/**
	 * 确认兑换，data 为 BlankAdapter 传来的 金额;积分;类型
	 */
	private void showExchange(View anchor, String[] data) {
		// data holds money, credits and type in that order; an item matches only while its state
		// is 0 and all three values equal its fields in text form.
		UserwalletInfoObj item = null;
		for (UserwalletInfoObj obj : mListWallet) {
			if (obj.getState() == 0 && data[0].equals(String.valueOf(obj.getMoney()))
					&& data[1].equals(String.valueOf(obj.getCredits())) && data[2].equals(obj.getType())) {
				item = obj;
				break;
			}
		}
		// Without a match, for example when no item with state 0 has those values, nothing is
		// shown.
		if (item == null) {
			return;
		}
		// The id is captured before the popup opens, so the confirm button exchanges the item
		// found now.
		final String id = item.getId();
		// Type 1 shows the amount with an M suffix, for example 500M; other types show it after a
		// ￥ sign, for example ￥10.
		window = new PopupWindowBuilder(mContext).setContentView(R.layout.popupwindow_exchange)
				.setTitleMoney("1".equals(data[2]) ? data[0] + "M" : "￥" + data[0])
				.setTitleJifen("耗费：" + data[1] + "积分")
				.setButtonYes(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						exchange(id);
					}
				}).setButtonNo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
					}
				}).create();
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	private void exchange(String id) {
		RequestParams params = new RequestParams();
		params.put("uId", FactoryApplication.USERINFO.getId());
		params.put("id", id);
		FactoryApplication.client.post(Constant.REST_URL + "UserwalletController/exchange", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject object = new JSONObject(result);
							if (object.getBoolean("ok")) {
								LogUtil.showTost("兑换成功");
								// The change is announced with an UPDATE_MONEY broadcast; the
								// wallet page is not reloaded here.
								mContext.sendBroadcast(new Intent("UPDATE_MONEY"));
							} else {
								// A refused exchange shows the server's text from objValue.
								LogUtil.showTost(object.optString("objValue"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.showFailureTost();
					}
				});
	}
}
