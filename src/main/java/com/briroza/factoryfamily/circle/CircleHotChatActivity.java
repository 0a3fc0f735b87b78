/*
 * Shows a paged list of hot-chat topics from the server, with pull-to-refresh, load-more and a
 * bottom popup menu that opens the publish screen or CircleMyHotChatActivity. onCreate registers a
 * receiver for the publish-done broadcast and then initView wires the list and requests page 1
 * through getPageHotChats. getPageHotChats appends the parsed page to hotchats, hands that list to
 * the adapter and decides whether load-more stays enabled. The refresh, load-more and broadcast
 * paths all call the same request after changing the shared page counter, and refresh and
 * broadcast clear hotchats first so the list starts over. onDestroy drops pending delayed tasks
 * and unregisters the receiver.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.HotChatAdapter;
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

public class CircleHotChatActivity extends Activity implements XListView.IXListViewListener{

	private View topView;
	private XListView hot_chat_list_view;
	private ImageView more_button;
	private RelativeLayout layout_back;
	private HotChatAdapter hotChatAdapter;
	private List<HotChatObj> hotchats=new ArrayList<HotChatObj>();
	/**
	 * Static, so every instance of this activity shares one counter; initView resets it to 1,
	 * onLoadMore increments it and a failed request writes it back.
	 */
	public static int pageNumber=1;
	/**
	 * Sent as pagesize and also used in onSuccess to judge whether another page may exist.
	 */
	private final int pageSize=20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_hot_chat);
		// When Constant.IS_RUNNING is false, restartApp is called, but the rest of onCreate still
		// runs after it.
		if(!Constant.IS_RUNNING){
			FactoryApplication.restartApp();
		}
		IntentFilter filter = new IntentFilter();
		
		filter.addAction(ExtraNames.BROADCAST_HOT_CHAT_PUBLISH_DONE);
		// Registered here and unregistered in onDestroy; a publish-done broadcast reloads the list
		// from page 1.
		registerReceiver(receiver, filter);
		
		initView();
	}

	private void initView() {
		hotChatAdapter=new HotChatAdapter(this);
		topView = findViewById(R.id.top_view);
		hot_chat_list_view = (XListView) findViewById(R.id.hot_chat_list_view);
		// Load-more starts disabled and is enabled by onSuccess only after a full page arrives.
		hot_chat_list_view.setPullLoadEnable(false);
		hot_chat_list_view.setPullRefreshEnable(true);
		hot_chat_list_view.setXListViewListener(this);
		more_button = (ImageView) findViewById(R.id.more_button);
		more_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new PopupWindow is built on every click and replaces the previous one in
				// popupWindow.
				getPopupWindow();
				popupWindow.showAtLocation(topView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		hot_chat_list_view.setAdapter(hotChatAdapter);
		
		hot_chat_list_view.setPullLoadEnable(false);
		// Reset because the static counter may still hold a value left by an earlier instance.
		pageNumber=1;
		getPageHotChats(pageNumber,pageSize);		
	}

	/**
	 * 分页获取热聊列表
	 */
	private void getPageHotChats(final int pageNumber,final int pageSize) {
		// Every path dismisses this dialog: onFailure, onSuccess (before parsing) or the outer
		// catch if posting throws.
		FactoryProgressDialog.showProgressDialog(CircleHotChatActivity.this);
		String url = Constant.REST_URL + "HotChatController/getHotChat";
		try {
			RequestParams params = new RequestParams();
			params.put("page", ""+pageNumber);
			params.put("pagesize", ""+pageSize);
			FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					FactoryProgressDialog.dismissProgressDialog();
					// Rolls the counter back so the next load-more asks for the same page again: a
					// failed request for page 3 leaves 2, and onLoadMore then increments it back
					// to 3. A failed page 1 leaves 0.
					CircleHotChatActivity.pageNumber = pageNumber - 1;
				}
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					try {
						FactoryProgressDialog.dismissProgressDialog();
						JSONObject jsonObject = new JSONObject(result);
						// Expected response: a boolean "ok", an "objValue" array when it is true,
						// and an "errorReason" string otherwise.
						boolean isSuccess = jsonObject.getBoolean("ok");
						if (isSuccess) {
							JSONArray dataArray = jsonObject.getJSONArray("objValue");
							try {
								List<HotChatObj> hotChatInfos=new ArrayList<HotChatObj>();
								hotChatInfos=JsonAnaUtils.jsonToList(HotChatObj.class, dataArray);
								// Appends rather than replaces, so callers that want a fresh list
								// must clear hotchats before calling.
								hotchats.addAll(hotChatInfos);
								// Load-more stays on only for a non-empty page whose size is a
								// multiple of pageSize: 20 items enables it, 13 or 0 items
								// disables it.
								if(hotChatInfos.size()!=0&&hotChatInfos.size()%pageSize==0){
									hot_chat_list_view.setPullLoadEnable(true);
								}else{
									hot_chat_list_view.setPullLoadEnable(false);
								}
								hotChatAdapter.setHotchats(hotchats);
								hotChatAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						} else {
							// org.json's getString throws when the key is missing, which lands in
							// the outer catch and shows the generic failure toast.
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

	private void getPopupWindow() {
		initPopuptWindow();
	}

	PopupWindow popupWindow;

	private void initPopuptWindow() {
		View contactView = LayoutInflater.from(this).inflate(R.layout.hot_chat_pop_window, null);
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null; the resulting exception is caught and printed and
			// the popup is still built.
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView title1 = (TextView) contactView.findViewById(R.id.title1);
		TextView title2 = (TextView) contactView.findViewById(R.id.title2);
		title1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(CircleHotChatActivity.this, CirclePublishHotChatActivity.class);
				// From this screen the publish activity gets isShowVideo false and no hotId,
				// unlike CircleHotChatListActivity, which passes both.
				intent.putExtra("isShowVideo", false);
				startActivity(intent);
				// After navigating, the popup is closed and the field cleared so a later click
				// builds a new one.
				if (popupWindow!=null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		title2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(CircleHotChatActivity.this, CircleMyHotChatActivity.class);
				startActivity(intent);
				if (popupWindow!=null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		// Any touch on the popup content closes it; returning false leaves the event unconsumed so
		// the touched view still handles it.
		contactView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow!=null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		popupWindow = new PopupWindow(contactView);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);
		// This background is replaced a few lines below by the semi-transparent black
		// ColorDrawable, which is the one in effect.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Popup spans the full width and wraps its content height.
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ExtraNames.BROADCAST_HOT_CHAT_PUBLISH_DONE.equalsIgnoreCase(action)) {
				if(hotchats!=null){
					hotchats.clear();
				}
				pageNumber=1;
				getPageHotChats(pageNumber,pageSize);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending refresh and load-more runnables so none runs after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	/**
	 * Created with the activity, so its delayed runnables run on the main thread and may touch
	 * views.
	 */
	private Handler mHandler=new Handler();
	/**
	 * Stops both the header and footer indicators and sets the header's refresh-time label.
	 */
	private void onLoad() {
		hot_chat_list_view.stopRefresh();
		hot_chat_list_view.stopLoadMore();
		hot_chat_list_view.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// After a 2-second delay the list is cleared, the counter reset and page 1 requested;
		// onLoad stops the indicator right after the request is sent, not when its response
		// arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(hotchats!=null){
					hotchats.clear();
				}
				pageNumber=1;
				getPageHotChats(pageNumber,pageSize);
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request; onFailure rolls it back if the request fails.
				pageNumber++;
				getPageHotChats(pageNumber,pageSize);
				hot_chat_list_view.stopLoadMore();
			}
		}, 2000);
	}

}
