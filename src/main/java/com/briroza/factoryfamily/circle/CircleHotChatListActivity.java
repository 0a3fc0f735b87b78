/*
 * Shows the replies to one hot-chat topic, identified by the hotId, imgSrc and titleStr intent
 * extras, with the topic image above a paged reply list. onCreate registers a receiver for the
 * reply-publish-done broadcast, initData reads the extras and initView wires the views and
 * requests page 1 through getPageHotChatReply. That request appends the parsed page to
 * mListhotchat, the list given to the adapter, and notifies it. Refresh, load-more and the
 * broadcast all reuse the request, with refresh and broadcast clearing the list and resetting the
 * counter first; the publish button opens CirclePublishHotChatActivity for this topic.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.CircleHotChatListAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.HotChatObj;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleHotChatListActivity extends Activity
		implements XListView.IXListViewListener {

	private ImageView hot_chat_image;
	private XListView hot_chat_list_view;
	private ImageView publishButton;
	private RelativeLayout layout_back;
	private CircleHotChatListAdapter circleHotChatListAdapter;
	/**
	 * An instance field, unlike the static counter in CircleHotChatActivity; onFailure writes it
	 * back through CircleHotChatListActivity.this.
	 */
	private int pageNumber = 1;
	private int pageSize = 20;
	/**
	 * Replaced in initView by the list passed to the adapter constructor; onSuccess appends to
	 * this field and calls only notifyDataSetChanged, with no setter call, so the field and the
	 * adapter's list must stay the same object.
	 */
	private List<HotChatObj> mListhotchat = new ArrayList<HotChatObj>();
	private String hotId;
	private String imgSrc;
	private String titleStr;
	private View topView;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_chat_list);
		// restartApp is called when Constant.IS_RUNNING is false, and onCreate continues
		// afterwards.
		if(!Constant.IS_RUNNING){
			FactoryApplication.restartApp();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ExtraNames.BROADCAST_HOT_CHAT_REPLY_PUBLISH_DONE);
		// Registered here and unregistered in onDestroy; each reply-publish-done broadcast reloads
		// replies from page 1.
		registerReceiver(receiver, filter);
		mContext = this;
		// Must run before initView, which uses titleStr, imgSrc and hotId.
		initData();

		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra leaves the field null; string concatenation then sends the text "null"
		// as hotId and builds the image URL with "null".
		hotId = getIntent().getStringExtra("hotId");
		imgSrc = getIntent().getStringExtra("imgSrc");
		titleStr = intent.getStringExtra("titleStr");
	}


	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(titleStr);
		hot_chat_list_view = (XListView) findViewById(R.id.hot_chat_list_view);
		hot_chat_image = (ImageView) findViewById(R.id.hot_chat_image);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		publishButton = (ImageView) findViewById(R.id.publish_button);
		topView = findViewById(R.id.top_view);

		// Load-more starts enabled here; onSuccess then switches it according to whether a full
		// page arrived.
		hot_chat_list_view.setPullLoadEnable(true);
		hot_chat_list_view.setXListViewListener(this);
		hot_chat_list_view.setShowfooter(false);

		hot_chat_list_view.setDividerHeight(0);
		mListhotchat = new ArrayList<HotChatObj>();
		circleHotChatListAdapter = new CircleHotChatListAdapter(mContext,
				mListhotchat);
		hot_chat_list_view.setAdapter(circleHotChatListAdapter);
		// Loads the topic image from FILE_URL plus imgSrc, with R.drawable.zone_pic_default_2
		// passed as the fallback image.
		FactoryApplication.aquery.id(hot_chat_image)
				.image(Constant.FILE_URL + imgSrc, true, true, 250, R.drawable.zone_pic_default_2);
		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent in = new Intent();
					in.setClass(CircleHotChatListActivity.this,
							CirclePublishHotChatActivity.class);
					in.putExtra("hotId", hotId);
					// isShowVideo true and the hotId tie the publish screen to this topic; its
					// completion broadcast is what the receiver below listens for.
					in.putExtra("isShowVideo", true);
					in.putExtra("titleStr", titleStr);
					startActivity(in);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// First load uses the counter's initial value of 1.
		getPageHotChatReply(pageNumber, pageSize, hotId);
	}

	/**
	 * 分页获取热聊回复
	 */
	private void getPageHotChatReply(final int pageNumber, final int pageSize,
			String hotId) {
		// Dismissed by onFailure, at the start of onSuccess, or by the outer catch if posting
		// throws.
		FactoryProgressDialog.showProgressDialog(CircleHotChatListActivity.this);
		String url = Constant.REST_URL + "HotChatReplyController/getHotChatReply";
		try {
			RequestParams params = new RequestParams();
			params.put("page", "" + pageNumber);
			params.put("pagesize", "" + pageSize);
			params.put("hotId", "" + hotId);
			FactoryApplication.client.post(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							FactoryProgressDialog.dismissProgressDialog();
							// A failed request for page 2 sets the counter to 1, so the next
							// load-more asks for page 2 again; a failed page 1 leaves 0.
							CircleHotChatListActivity.this.pageNumber = pageNumber - 1;
						}

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							try {
								FactoryProgressDialog.dismissProgressDialog();
								JSONObject jsonObject = new JSONObject(result);
								boolean isSuccess = jsonObject.getBoolean("ok");
								if (isSuccess) {
									JSONArray dataArray = jsonObject
											.getJSONArray("objValue");
									try {
										List<HotChatObj> hotChatInfos = new ArrayList<HotChatObj>();
										hotChatInfos = JsonAnaUtils.jsonToList(
												HotChatObj.class, dataArray);
										mListhotchat.addAll(hotChatInfos);
										// A non-empty page whose size is a multiple of 20 keeps
										// load-more on; 20 replies enables it, 7 or 0 disables it.
										if (hotChatInfos.size() != 0
												&& hotChatInfos.size() % pageSize == 0) {
											hot_chat_list_view
													.setPullLoadEnable(true);
										} else {
											hot_chat_list_view
													.setPullLoadEnable(false);
										}
										// The adapter is only notified; it relies on already
										// holding mListhotchat, which was just appended to.
										circleHotChatListAdapter
												.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
										LogUtil.showFailureTost();
									}
								} else {
									// A missing errorReason key throws here and ends in the outer
									// catch's generic failure toast.
									String errorReason = jsonObject
											.getString("errorReason");
									if (errorReason != null
											&& !errorReason.equalsIgnoreCase("")) {
										LogUtil.showTost(errorReason);
									} else {
										LogUtil.showFailureTost();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			FactoryProgressDialog.dismissProgressDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Handler mHandler = new Handler();

	@Override
	public void onRefresh() {
		// After 2 seconds the replies are cleared and page 1 is requested; onLoad stops the
		// indicators right after sending, before the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListhotchat != null) {
					mListhotchat.clear();
				}
				pageNumber = 1;
				getPageHotChatReply(pageNumber, pageSize, hotId);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Stops the header and footer indicators and sets the header's refresh-time label.
	 */
	private void onLoad() {
		hot_chat_list_view.stopRefresh();
		hot_chat_list_view.stopLoadMore();
		hot_chat_list_view.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request; onFailure restores the previous value if the
				// request fails.
				pageNumber++;
				getPageHotChatReply(pageNumber, pageSize, hotId);
				// Only the footer indicator is stopped here; the header is left as it is.
				hot_chat_list_view.stopLoadMore();
			}
		}, 2000);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ExtraNames.BROADCAST_HOT_CHAT_REPLY_PUBLISH_DONE
					.equalsIgnoreCase(action)) {
				// refresh
				if (mListhotchat != null) {
					mListhotchat.clear();
				}
				pageNumber = 1;
				getPageHotChatReply(pageNumber, pageSize, hotId);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending refresh and load-more runnables so none runs against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
