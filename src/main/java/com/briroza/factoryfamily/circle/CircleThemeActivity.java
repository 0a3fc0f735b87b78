/*
 * Lists all topics in pages of 20 from the TopicController/getall endpoint, with pull-to-refresh
 * and pull-to-load-more. getAllTopics posts the page and page size, appends each successful page
 * to mListtop and passes the whole list to the adapter. mPage holds the page last requested: it is
 * set to 1 before every first-page load, advanced by onLoadMore, and set back when a request fails
 * or the server answers "ok" false. The top button opens CircleMyTopicsActivity, and the back area
 * behaves like the back key.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.CircleTopicAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.TopicInfoObj;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleThemeActivity extends Activity implements
		XListView.IXListViewListener {
	private ImageView topButton;
	private Handler mHandler;
	private XListView lv_top;
	private CircleTopicAdapter topicAdapter;
	private Context mContext;
	private List<TopicInfoObj> mListtop;
	/**
	 * Starts at 1, and every first-page load sets it to 1 again; the value is shared by onRefresh,
	 * onLoadMore and the response callbacks.
	 */
	private int mPage;
	private int mPageSize;
	private RelativeLayout layout_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_fragment);
		if (Constant.IS_RUNNING != true) {
			FactoryApplication.restartApp();
		}
		mContext = this;
		mListtop = new ArrayList<TopicInfoObj>();
		mPage = 1;
		mPageSize = 20;
		mHandler = new Handler();
		initView();
	}

	private void initView() {
		lv_top = (XListView) findViewById(R.id.topic_list_view);
		topButton = (ImageView) findViewById(R.id.top_button);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		topicAdapter = new CircleTopicAdapter(mContext);
		lv_top.setAdapter(topicAdapter);
		lv_top.setPullLoadEnable(true);
		lv_top.setXListViewListener(this);
		lv_top.setShowfooter(false);

		layout_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(mContext, CircleMyTopicsActivity.class);
				CircleThemeActivity.this.startActivity(i);
			}
		});
		mPage = 1;
		mListtop.clear();
		getAllTopics(mPage, mPageSize);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The progress dialog is dismissed on success, on failure, or when building the request
	 * throws.
	 */
	private void getAllTopics(final int Page, int PageSize) {

		try {
			FactoryProgressDialog.showProgressDialog(mContext);
			String url = Constant.REST_URL + "TopicController/getall";
			RequestParams params = new RequestParams();
			params.put("page", Page + "");
			params.put("pagesize", PageSize + "");
			FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					FactoryProgressDialog.dismissProgressDialog();
					// If page 2 fails, mPage becomes 1, so the next load-more asks for page 2
					// again.
					mPage = Page - 1;
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					FactoryProgressDialog.dismissProgressDialog();
					try {
						JSONObject object = new JSONObject(res);
						boolean isSuccess = object.getBoolean("ok");
						// When "ok" is false, nothing is shown to the user; the progress dialog is
						// closed and the page number set back.
						if (isSuccess) {
							JSONArray dataArray = object
									.getJSONArray("objValue");
							List<TopicInfoObj> listtop = new ArrayList<TopicInfoObj>();
							listtop = JsonAnaUtils.jsonToList(
									TopicInfoObj.class, dataArray);
							// Results accumulate, so load-more pages are added below the earlier
							// ones.
							mListtop.addAll(listtop);
							topicAdapter.setObjList(mListtop);
							topicAdapter.notifyDataSetChanged();
							// Pull-to-load stays on only after a full page of mPageSize.
							if (listtop.size() == mPageSize) {
								lv_top.setPullLoadEnable(true);
							} else {
								lv_top.setPullLoadEnable(false);
							}
						} else {
							mPage = Page - 1;
						}
					} catch (Exception e) {
						// Parse errors are only printed: there is no toast, and mPage keeps the
						// page that was requested.
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			FactoryProgressDialog.dismissProgressDialog();
		}
	}

	@Override
	public void onRefresh() {
		// 刷新
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The list is emptied and the adapter notified before the request, so the old
				// topics disappear at once instead of when the response arrives.
				mListtop.clear();
				topicAdapter.notifyDataSetChanged();
				mPage = 1;
				getAllTopics(mPage, mPageSize);
				// The adapter is set again on the list view, and onLoad stops the header right
				// after the request is sent, without waiting for its response.
				lv_top.setAdapter(topicAdapter);
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Ends both the refresh header and the load-more footer, and sets the refresh-time label to a
	 * fixed text.
	 */
	private void onLoad() {
		lv_top.stopRefresh();
		lv_top.stopLoadMore();
		lv_top.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// After a 2000 ms delay, the page number is advanced before the request (a failed
				// request sets it back) and the footer is stopped without waiting for the response.
				mPage++;
				getAllTopics(mPage, mPageSize);
				lv_top.stopLoadMore();
			}
		}, 2000);

	}
}
