/*
 * Shows the posts of one topic in a paged list that can be pulled to refresh and pulled to load
 * more, sorted either by heat or by latest comment. The topic passed in the starting intent fills
 * the header, and getPageShareTopics posts the topic id, user id, page, page size and sort order
 * to the server. Each successful response is appended to listTopicInfos, and the whole list is
 * handed to the adapter. Any first-page load (initial load, tab click, refresh or publish
 * broadcast) resets pageNumber to 1 and clears the list before the request, while onLoadMore
 * advances the page. onDestroy drops pending delayed loads and unregisters the publish receiver
 * that onCreate registers.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.CircleTopicsNewsAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.TopicInfoObj;
import com.briroza.factoryfamily.entity.TopicpostInfoObj;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleShareTopicsListActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	private XListView topicNewsListView;
	/**
	 * This static reference points to the most recently created instance. It is set in onCreate and
	 * cleared when that instance is destroyed.
	 */
	public static CircleShareTopicsListActivity shareTopicListActivity;
	private CircleTopicsNewsAdapter shareNewsAdapter;
	/**
	 * Static, so every instance shares it; it holds the page most recently requested, is reset to
	 * 1 before each first-page load, incremented by onLoadMore and set back by a failed request.
	 */
	public static int pageNumber = 1;
	private ImageView publishButton;
	private TextView hotView, latestView;
	public View topView;
	private int circleId = 0;
	private TopicInfoObj topicInfoObj;
	private LinearLayout topicIcon;
	private ImageView iv_title;
	private RelativeLayout layout_back;
	private final int pageSize = 20;
	/**
	 * Accumulates every page loaded for the current sort order; first-page loads clear it and
	 * successful responses append to it.
	 */
	List<TopicpostInfoObj> listTopicInfos = new ArrayList<TopicpostInfoObj>();
	// 1按热度，0，按最新评论时间,
	private int orderFlag = 1;
	/**
	 * Read from the OVERDATE extra and used only when marking posts in onSuccess; the publish
	 * button instead follows the topic object's own overdate flag.
	 */
	private boolean isOverDate;//话题是否过期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_topics);
		if (Constant.IS_RUNNING != true) {
			FactoryApplication.restartApp();
		}
		Intent i = getIntent();
		circleId = i.getIntExtra("CIRCLE_ID", 0);
		isOverDate = i.getBooleanExtra("OVERDATE", false);
		// The starting intent must carry a TopicInfoObj under TOPIC_VO, because initView
		// dereferences it without a null check.
		topicInfoObj = (TopicInfoObj) i.getExtras().getSerializable("TOPIC_VO");
		shareTopicListActivity = this;
		orderFlag = 1;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ExtraNames.BROADCAST_PUBLISH_DONE);
		// Registered once per instance and unregistered in onDestroy, so a publish broadcast
		// reaches this screen only while it exists.
		registerReceiver(receiver, filter);
		initView();
	}

	private void initView() {
		listTopicInfos.clear();
		topicNewsListView = (XListView) findViewById(R.id.topic_news_list_view);
		topicIcon = (LinearLayout) findViewById(R.id.topic_icon);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		// The header image is shown only for a non-null, non-empty path, which is appended to
		// Constant.FILE_URL; otherwise the image view is removed from layout.
		if (topicInfoObj.getImgsrc() !=null && !"".equalsIgnoreCase(topicInfoObj.getImgsrc()) ) {
			String imageUrl = Constant.FILE_URL+topicInfoObj.getImgsrc();

			// AQuery loads the image with both memory and file caching enabled; onLowMemory clears
			// the bitmap cache.
			FactoryApplication.aquery.id(iv_title).image(imageUrl, true, true);
			iv_title.setVisibility(View.VISIBLE);
		} else {
			iv_title.setVisibility(View.GONE);
		}

		// Load-more starts enabled, and each response then switches it on or off depending on
		// whether a full page arrived.
		topicNewsListView.setPullLoadEnable(true);
		topicNewsListView.setXListViewListener(this);
		topicNewsListView.setShowfooter(false);
		topicNewsListView.setDividerHeight(0);
		publishButton = (ImageView) findViewById(R.id.publish_button);
		if (topicInfoObj.isIsoverDate()) {
			publishButton.setVisibility(View.GONE);
		}else {
			publishButton.setVisibility(View.VISIBLE);
		}
		topView = findViewById(R.id.top_view);
		hotView = (TextView) findViewById(R.id.hot_topic);
		latestView = (TextView) findViewById(R.id.latest_topic);
		hotView.setOnClickListener(this);
		latestView.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(topicInfoObj.getName());
		TextView descView = (TextView) findViewById(R.id.text_desc);
		descView.setMovementMethod(new android.text.method.ScrollingMovementMethod());
		descView.setText(topicInfoObj.getDescription());
		
		shareNewsAdapter = new CircleTopicsNewsAdapter(this, false, topView, "FROM_OTHER");
		topicNewsListView.setAdapter(shareNewsAdapter);

		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {
					Intent in = new Intent();
					in.putExtra("CIRCLE_ID", circleId);
					in.putExtra("CIRCLE_TITLE", topicInfoObj.getName());
					in.setClass(CircleShareTopicsListActivity.this,
							CirclePublishTopicsActivity.class);
					startActivity(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		layout_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// The first load always uses sort order 1 (heat), matching the value set in onCreate.
		pageNumber = 1;
		listTopicInfos.clear();
		getPageShareTopics(circleId, FactoryApplication.USERINFO.getId(), pageNumber, pageSize,
				orderFlag);
	}

	@Override
	public void onClick(View v) {
		// Both tabs reset to page 1 and clear the list before requesting, so the new order
		// replaces the old results instead of being appended; the text colours mark the selected
		// tab.
		switch (v.getId()) {
		case R.id.hot_topic:
			orderFlag = 1;
			pageNumber = 1;
			hotView.setTextColor(getResources().getColor(R.color.black_0));
			latestView.setTextColor(getResources().getColor(R.color.grey));
			listTopicInfos.clear();
			getPageShareTopics(circleId, FactoryApplication.USERINFO.getId(),
					pageNumber, pageSize, orderFlag);
			break;
		case R.id.latest_topic:
			orderFlag = 0;
			pageNumber = 1;
			hotView.setTextColor(getResources().getColor(R.color.grey));
			latestView.setTextColor(getResources().getColor(R.color.black_0));
			listTopicInfos.clear();
			getPageShareTopics(circleId, FactoryApplication.USERINFO.getId(),
					pageNumber, pageSize, orderFlag);
			break;
		}
	}

	/**
	 * Parameters are sent as strings, and the progress dialog shown here is dismissed on success,
	 * on failure, or when building the request throws.
	 */
	private void getPageShareTopics(final int tId, String uid,
			final int page, int pagesize, final int orderType) {
		FactoryProgressDialog.showProgressDialog(this);
		String pageShareUrl = Constant.REST_URL + "TpostController/getall";

		try {
			RequestParams params = new RequestParams();
			params.put("tId", "" + tId);
			params.put("uId", uid+"");
			params.put("page", page + "");
			params.put("pagesize", pagesize + "");
			params.put("orderType", orderType+"");
			FactoryApplication.client.post(pageShareUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					FactoryProgressDialog.dismissProgressDialog();
					// Setting the page back means the next load-more asks for the same page again:
					// if page 3 fails, pageNumber becomes 2 and the next onLoadMore requests 3. A
					// failed first page leaves it at 0.
					pageNumber = page - 1;
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					try {

						FactoryProgressDialog.dismissProgressDialog();
						JSONObject jsonObject = new JSONObject(res);
						// The response must be a JSON object with a boolean "ok", plus "objValue"
						// on success or "errorReason" on failure; a missing key throws and ends in
						// the outer catch with the generic failure toast.
						boolean isSuccess = jsonObject.getBoolean("ok");
						if (isSuccess) {
							JSONArray dataArray = jsonObject.getJSONArray("objValue");
							try {
								List<TopicpostInfoObj> tempListTopicInfos = new ArrayList<TopicpostInfoObj>();
								tempListTopicInfos = JsonAnaUtils.jsonToList(
										TopicpostInfoObj.class, dataArray);
								// Posts are appended to the shared list and the adapter gets the
								// whole list, so earlier pages stay visible after a load-more.
								listTopicInfos.addAll(tempListTopicInfos);
								// More pages are assumed only after a full page: a page of 20
								// keeps pull-to-load on, while 15 or 0 turns it off.
								if (tempListTopicInfos.size() == pageSize) {
									topicNewsListView.setPullLoadEnable(true);
								} else {
									topicNewsListView.setPullLoadEnable(false);
								}
								// This checks the current orderFlag field rather than the
								// orderType of this request; when the intent marked the topic as
								// overdate and heat order is active, every post in the list,
								// earlier pages included, gets setShowRange(true).
								if (isOverDate && "1".equals(orderFlag+"")) {
									for (TopicpostInfoObj obj:listTopicInfos) {
										obj.setShowRange(true);
									}
								}
								shareNewsAdapter.setListTopicInfos(listTopicInfos);
								shareNewsAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						} else {
							// The server's reason is shown when it is non-empty; otherwise the
							// generic failure toast is used.
							String errorReason = jsonObject.getString("errorReason");
							if (errorReason != null && !errorReason.equalsIgnoreCase("")) {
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
		// 刷新
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 2000 ms after the pull; onLoad follows right after the request is sent, so
				// the header stops before the response arrives.
				pageNumber = 1;
				listTopicInfos.clear();
				getPageShareTopics(circleId, FactoryApplication.USERINFO.getId(),
						pageNumber, pageSize, orderFlag);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both the refresh header and the load-more footer, and sets the refresh-time label to a
	 * fixed text.
	 */
	private void onLoad() {
		topicNewsListView.stopRefresh();
		topicNewsListView.stopLoadMore();
		topicNewsListView.setRefreshTime("刚刚");
	}

	/**
	 * After a 2000 ms delay, the next page is requested. pageNumber is advanced before the request
	 * is sent and set back when it fails, and the footer is stopped without waiting for the
	 * response.
	 */
	@Override
	public void onLoadMore() {
		// 加载更多
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageNumber++;
				getPageShareTopics(circleId, FactoryApplication.USERINFO.getId(),
						pageNumber, pageSize, orderFlag);
				topicNewsListView.stopLoadMore();
			}
		}, 2000);

	}

	/**
	 * A publish-done action (compared ignoring case; a null action does not match) switches the
	 * screen to latest order.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ExtraNames.BROADCAST_PUBLISH_DONE
					.equalsIgnoreCase(action)) {
				// performClick runs the latest_topic branch of onClick: order 0, page 1, list
				// cleared, first page reloaded, tab colours updated.
				latestView.performClick();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭后不再执行等待中的刷新、加载
		mHandler.removeCallbacksAndMessages(null);
		// The static reference is cleared only while it still points to this instance, so
		// destroying an older instance leaves a newer one's reference in place.
		if (shareTopicListActivity == this) {
			shareTopicListActivity = null;
		}

		if(receiver != null) {
			unregisterReceiver(receiver);
		}

	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees the AQuery bitmap cache filled by the header image load.
		BitmapAjaxCallback.clearCache();
	}
}
