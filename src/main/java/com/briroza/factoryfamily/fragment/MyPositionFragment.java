/*
 * Shows the current user's application history as a paged list fetched from the server, 20 items
 * per page. onCreate sets page 1 and the user id, onCreateView builds the list with an empty
 * adapter, and each onResume clears the list and fetches page 1 again. XListView pull-to-refresh
 * and load-more run after a two-second delay through a Handler; refresh starts over at page 1,
 * while load-more advances mPage and appends. A successful response appends the parsed items, sets
 * whether more can be loaded, toggles between the list and the empty layout, and attaches a click
 * handler that opens the detail screen for certain entries.
 */
package com.briroza.factoryfamily.fragment;

import com.briroza.factoryfamily.comm.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.MyPositionAdapter;
import com.briroza.factoryfamily.entity.PositionInfoObj;
import com.briroza.factoryfamily.recruit.RecruitDetailActivity;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPositionFragment extends Fragment implements XListView.IXListViewListener {

	private XListView lv_recruit;
	private MyPositionAdapter mAdapter;
	/**
	 * The adapter's backing list; it is created once in onCreateView and then only cleared or
	 * appended to, so the adapter keeps seeing the same list.
	 */
	private List<PositionInfoObj> mListPosition;
	
	private int mPage;
	private String mPageSize;
	private String mUserId;
	private Handler mHandler;
	private RelativeLayout layout_empty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = 1;
		mPageSize = "20";
		mUserId = FactoryApplication.getInstance().USERINFO.getId();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_position, container, false);
		lv_recruit = (XListView) view.findViewById(R.id.lv_recruit);
		layout_empty = (RelativeLayout) view.findViewById(R.id.layout_empty);
		
		//设置listview属性
		lv_recruit.setPullLoadEnable(true);
		lv_recruit.setXListViewListener(this);
		// Load-more is enabled, but its footer starts hidden until a response decides whether more
		// pages exist.
		lv_recruit.setShowfooter(false);
		
		mHandler = new Handler();
		mListPosition = new ArrayList<PositionInfoObj>();
		mAdapter = new MyPositionAdapter(getActivity(), mListPosition);
		lv_recruit.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mListPosition.clear();
		mAdapter.notifyDataSetChanged();
		mPage = 1;
		getPosition(mPage, mPageSize, mUserId);
	}
	
	private void getPosition(int Page,String PageSize,String UserId){
		// Without a connection no request is made and only a no-internet toast is shown.
		if(HttpUtil.haveInternet(getActivity())){
			try {
				FactoryProgressDialog.showProgressDialog(getActivity());
				RequestParams params = new RequestParams();
				// Page and page size come from the fields mPage and mPageSize; of the arguments,
				// only UserId is sent.
				params.put("page",""+mPage);
				params.put("pagesize",""+mPageSize);
				params.put("uId",UserId);
				String url = Constant.REST_URL + "ApplyHistoryController/getMyApplyHistory";
				FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String resut) {
						super.onSuccess(resut);
						FactoryProgressDialog.dismissProgressDialog();
						try {
							JSONObject object = new JSONObject(resut);
							boolean isSuccess = object.getBoolean("ok");
							if(isSuccess){
								JSONArray dataArray = object.getJSONArray("objValue");
								try {
									List<PositionInfoObj> listPosition = new ArrayList<PositionInfoObj>();
									listPosition = JsonAnaUtils.jsonToList(PositionInfoObj.class, dataArray);
									// Results are appended, so callers must clear the list first
									// when they want page 1 alone.
									mListPosition.addAll(listPosition);
									mAdapter.notifyDataSetChanged();
									// Compared with the page size of 20: a full page of 20 keeps
									// load-more on, while 7 items turn it off.
									if (listPosition.size() < 20) {
										lv_recruit.setPullLoadEnable(false);
									}else {
										lv_recruit.setPullLoadEnable(true);
									}
									// Re-run after every successful page, so the empty layout
									// appears only when the accumulated list is empty.
									updateView();
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.showFailureTost();
								}
							}else{
								LogUtil.showFailureTost();
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}
					
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						FactoryProgressDialog.dismissProgressDialog();
						LogUtil.showFailureTost();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			LogUtil.showTost(R.string.no_internet);
		}
	}
	
	private void updateView(){
		if(mListPosition.size() == 0){
			layout_empty.setVisibility(View.VISIBLE);
			lv_recruit.setVisibility(View.GONE);
		}else{
			layout_empty.setVisibility(View.GONE);
			lv_recruit.setVisibility(View.VISIBLE);
		}
		
		lv_recruit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the first data row gives position 1, which maps to item 0.
				PositionInfoObj positonInfo = (PositionInfoObj) mAdapter.getItem(position - 1);//此处position需要减一，因为原约有一个head位置
				// String.valueOf always yields a string, so state and status are compared as text.
				String status = String.valueOf(positonInfo.getStatus());
				String state = String.valueOf(positonInfo.getState());
				//state为1且status为1或2时才跳转到详情页
				if (state != null && !"".equals(state) 
						&& "1".equals(state)) {
					if ((status !=null && !"".equals(status) && "1".equals(status))
							|| "2".equals(status)) {
						// The whole item is serialized under "obj" inside a bundle stored as
						// "data", with DETAIL_FROM set to POSITION_MY.
						Intent intent = new Intent(getActivity(), RecruitDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("obj", positonInfo);
						intent.putExtra("data", bundle);
						intent.putExtra("DETAIL_FROM", "POSITION_MY");
						getActivity().startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// The reset waits two seconds before running on the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListPosition.clear();
				mAdapter.notifyDataSetChanged();
				mPage = 1;
				getPosition(mPage, mPageSize, mUserId);
				lv_recruit.setAdapter(mAdapter);
				// The request is asynchronous, so the refresh indicators stop as soon as it has
				// been sent, not when the data arrives.
				onLoad();
			}
		}, 2000L);
	}
	
	private void onLoad() {
		lv_recruit.stopRefresh();
		lv_recruit.stopLoadMore();
		// The refresh time label is set to a fixed "just now" text.
		lv_recruit.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is advanced before the request, and the response is added to the items
				// already listed.
				mPage++;
				getPosition(mPage,mPageSize,mUserId);
				mAdapter.notifyDataSetChanged();
				lv_recruit.stopLoadMore();
			}
		}, 2000L);
	}
}
