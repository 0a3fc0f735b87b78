/*
 * Shows a paged list of job positions for a selected city, with filters for salary and
 * board-and-lodging, a comment-order toggle, and a flow for applying to a position. Every filter
 * change, refresh, load-more and successful apply resets or advances the paging state and calls
 * getPosition, which posts the query and rebuilds mListPosition from the JSON response. Filter
 * popups send their picks as Message 0 or 1 to the inner handler, which updates the filter fields
 * before reloading. Message 2 starts the apply flow: getSfzstate reloads the user record,
 * getUserInfo chooses which popup to show, and apply() posts the application. The shared window
 * field always holds the most recently built popup.
 */
package com.briroza.factoryfamily.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.PositionAdapter;
import com.briroza.factoryfamily.adapter.SelectAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.PositionInfoObj;
import com.briroza.factoryfamily.entity.SelectInfoObj;
import com.briroza.factoryfamily.entity.UserInfoObj;
import com.briroza.factoryfamily.recruit.RecruitCitySelectActivity;
import com.briroza.factoryfamily.recruit.RecruitLawActivity;
import com.briroza.factoryfamily.recruit.RecruitSearchActivity;
import com.briroza.factoryfamily.recruit.RecruitWriteActitity;
import com.briroza.factoryfamily.utils.CommonUtils;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.PopupWindowBuilder;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header views and as the XListView pull-to-refresh and
 * load-more listener.
 */
public class RecruitsFragement extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	private RelativeLayout layout_location,layout_empty;
	private ImageView iv_search,iv_wqzf;
	private TextView tv_salary,tv_city,tv_contain,tv_comment;
	private XListView lv_recruit; 
	private PositionAdapter mAdapter;
	private Handler mHandler;
	/**
	 * Backs the list adapter and is mutated in place, so the adapter and getPosition share this
	 * one list instance.
	 */
	private List<PositionInfoObj> mListPosition=new ArrayList<PositionInfoObj>();
	/**
	 * mPage is the last requested page, starting at 1; mCommentNumber counts taps on the
	 * comment-order label, and its parity picks the order.
	 */
	private int mPage,mPageSize,mCommentNumber;
	private boolean isRefresh;
	/**
	 * These hold the request values: mSalary is the chosen salary label or empty for all,
	 * mBaoshisu is "1", "0" or empty, and mCommentOrder is "DESC" or "ASC".
	 */
	private String mSalary,mBaoshisu,mCommentOrder;
	private View view_title;
	private SelectAdapter mSalaryadapter,mShisuadapter;
	/**
	 * Shared by every popup in this fragment, and each show method overwrites it, so the
	 * listeners' dismiss calls close whichever popup was assigned last.
	 */
	private PopupWindow window;
	private List<SelectInfoObj> mListSalary,mListBaoshisu;
	/**
	 * These are static and public, so the chosen city outlives this fragment instance and can be
	 * changed from other classes; onResume reloads using whatever value they hold.
	 */
	public static String selectCity,selectCityCode;
	private String mUserId;//用户id
	private String mPositionId;//职位id
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with the first page of 20 rows, no salary or lodging filter, and
		// newest-comment-first order.
		mPage=1;
		mPageSize=20;
		mSalary="";
		mBaoshisu="";
		mCommentOrder="DESC";
		mPositionId="";
		// Reads the user id once here; requests made later in getPosition and apply send this
		// cached value.
		mUserId=FactoryApplication.getInstance().USERINFO.getId();
		mCommentNumber=0;
		isRefresh=true;
		//工资
		mListSalary=new ArrayList<SelectInfoObj>();
		// Salary choices appear in this list order, with the "全部" (all) entry last and checked by
		// default; handler case 0 maps a clicked index back into this list.
		SelectInfoObj objone=new SelectInfoObj();
		objone.setName("面议");
		objone.setCheck(false);
		SelectInfoObj objtwo=new SelectInfoObj();
		objtwo.setName("2K以下");
		objtwo.setCheck(false);
		SelectInfoObj objthree=new SelectInfoObj();
		objthree.setName("2K~3K");
		objthree.setCheck(false);
		SelectInfoObj objfour=new SelectInfoObj();
		objfour.setName("3K~5K");
		objfour.setCheck(false);
		SelectInfoObj objfive=new SelectInfoObj();
		objfive.setName("5K以上");
		objfive.setCheck(false);
		SelectInfoObj obj=new SelectInfoObj();
		obj.setName("全部");
		obj.setCheck(true);
		mListSalary.add(objone);
		mListSalary.add(objtwo);
		mListSalary.add(objthree);
		mListSalary.add(objfour);
		mListSalary.add(objfive);
		mListSalary.add(obj);
		mSalaryadapter=new SelectAdapter(getActivity(), mListSalary);
		// The lodging list below follows the same pattern: two concrete options plus a checked
		// "全部" entry at index 2.
		mSalaryadapter.initData(mListSalary);
		//包食宿
		mListBaoshisu=new ArrayList<SelectInfoObj>();
		SelectInfoObj objjone=new SelectInfoObj();
		objjone.setName("包食宿");
		objjone.setCheck(false);
		SelectInfoObj objjtwo=new SelectInfoObj();
		objjtwo.setName("不包食宿");
		objjtwo.setCheck(false);
		SelectInfoObj objj=new SelectInfoObj();
		objj.setName("全部");
		objj.setCheck(true);
	
		mListBaoshisu.add(objjone);
		mListBaoshisu.add(objjtwo);
		mListBaoshisu.add(objj);
		mShisuadapter=new SelectAdapter(getActivity(), mListBaoshisu);
		mShisuadapter.initData(mListBaoshisu);
		
		// If no city has been chosen yet, uses the located city from Constant when both its name
		// and code are set, and otherwise falls back to the fixed default pair; onCreateView and
		// onResume repeat the same check.
		if(selectCityCode == null || "".equalsIgnoreCase(selectCityCode)){
			if(Constant.CURRENT_CITY != null && Constant.CURRENT_CITY_CODE != null){
				selectCity = Constant.CURRENT_CITY;
				selectCityCode = Constant.CURRENT_CITY_CODE;
			}else{
				//默认城市
				selectCity = "上海";
				selectCityCode = "289";
			} 
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds the header views and the list; the adapter gets the inner handler, so it can post
		// messages to it.
		View view=inflater.inflate(R.layout.activity_recruit, container,false);
		layout_location=(RelativeLayout)view.findViewById(R.id.layout_location);
		iv_search=(ImageView)view.findViewById(R.id.iv_search);
		iv_wqzf=(ImageView)view.findViewById(R.id.iv_wqzf);
		tv_salary=(TextView)view.findViewById(R.id.tv_salary);
		tv_contain=(TextView)view.findViewById(R.id.tv_contain);
		tv_comment=(TextView)view.findViewById(R.id.tv_comment);
		tv_city=(TextView)view.findViewById(R.id.tv_city);
		lv_recruit=(XListView)view.findViewById(R.id.lv_recruit);
		view_title=view.findViewById(R.id.view_title);
		layout_empty=(RelativeLayout)view.findViewById(R.id.layout_empty);
		layout_location.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_wqzf.setOnClickListener(this);
		tv_salary.setOnClickListener(this);
		tv_contain.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		// Load-more starts enabled; getPosition later turns it off when a page returns fewer than
		// 20 rows.
		lv_recruit.setPullLoadEnable(true);
		lv_recruit.setXListViewListener(this);
		lv_recruit.setShowfooter(false);
		mHandler=new Handler();
		// Passes the lowercase handler, the message dispatcher, not mHandler, which only delays
		// the refresh and load-more runnables.
		mAdapter=new PositionAdapter(getActivity(), mListPosition,handler);
		lv_recruit.setAdapter(mAdapter);
		
		if(selectCityCode == null || "".equalsIgnoreCase(selectCityCode)){
			if(Constant.CURRENT_CITY != null && Constant.CURRENT_CITY_CODE != null){
				selectCity = Constant.CURRENT_CITY;
				selectCityCode = Constant.CURRENT_CITY_CODE;
			}else{
				//默认城市
				selectCity = "上海";
				selectCityCode = "289";
			} 
		}
		
		// Appending "" makes a null city name show as the text "null" rather than throwing.
		tv_city.setText(selectCity+"");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so a city changed elsewhere is applied on return; the
		// list is cleared first so the new page is not appended to old rows.
		CommonUtils.getLocation(getActivity());
		//重新加载数据
		if(selectCityCode != null && !"".equals(selectCityCode)){
			mPage=1;
			mListPosition.clear();
			getPosition(mPage,mPageSize,mSalary,mBaoshisu,mCommentOrder,mUserId,selectCityCode);
		}
		// This fallback runs after the request, so on a resume where no city was set, the reload
		// above is skipped and only the label is filled in.
		if(selectCityCode == null || "".equalsIgnoreCase(selectCityCode)){
			if(Constant.CURRENT_CITY != null && Constant.CURRENT_CITY_CODE != null){
				selectCity = Constant.CURRENT_CITY;
				selectCityCode = Constant.CURRENT_CITY_CODE;
			}else{
				//默认城市
				selectCity = "上海";
				selectCityCode = "289";
			} 
		}
		tv_city.setText(selectCity+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_location:
			//选择位置
			Intent cityintent=new Intent(getActivity(),RecruitCitySelectActivity.class);
			// Passes the located city, or the default pair, to the city picker; the picker's
			// result is not read back here.
			if(Constant.CURRENT_CITY != null && Constant.CURRENT_CITY_CODE != null){
				cityintent.putExtra(ExtraNames.CITY_FROM,Constant.CURRENT_CITY);
				cityintent.putExtra(ExtraNames.CITY_CODE, Constant.CURRENT_CITY_CODE);
			}else{
				//默认城市
				cityintent.putExtra(ExtraNames.CITY_FROM,"上海");
				cityintent.putExtra(ExtraNames.CITY_CODE, "289");
			}
			startActivity(cityintent);
			break;
		case R.id.iv_search:
			//搜索
			Intent intent=new Intent(getActivity(),RecruitSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_wqzf:
			//点击图标，法律法规
             Intent lawintent=new Intent(getActivity(),RecruitLawActivity.class);
             startActivity(lawintent);
			break;
		case R.id.tv_salary:
			//选择工资
			view_title.setVisibility(View.VISIBLE);
			showSalarySelect();
			
			break;
		case R.id.tv_contain:
			//选择食宿
			view_title.setVisibility(View.VISIBLE);
			showShisuSelect();
			break;
		case R.id.tv_comment:
			//切换评论排序
			mCommentNumber++;
			if(mCommentNumber%2==0){
				mCommentOrder="DESC";
			}else {
				mCommentOrder="ASC";
			}
			mListPosition.clear();
			mPage=1;
			getPosition(mPage,mPageSize,mSalary,mBaoshisu,mCommentOrder,mUserId,selectCityCode);
			break;

		default:
			break;
		}
	}
	/**
	 * Builds the salary popup around mSalaryadapter; an outside tap only closes it, while an item
	 * tap both updates the label and sends message 0 so the handler can reload with the new
	 * filter.
	 */
	private void showSalarySelect(){
		
		window=new PopupWindowBuilder(getActivity())
		.setContentView(R.layout.popupwindow_salaryselect)
		.setLayoutNone(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				window.dismiss();
				view_title.setVisibility(View.GONE);
				
			}
		})
		.setSalaryItems(mSalaryadapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					    // Message 0 carries the clicked index; the handler resolves it against
					    // mListSalary, so the adapter rows must stay in the same order as that
					    // list.
					    Message msg=new Message();
					    msg.what=0;
					    msg.obj=position;
					    handler.sendMessage(msg);
					    SelectInfoObj obj=mListSalary.get(position);
					    // The "全部" entry restores the header's default "工资" label instead of
					    // showing its own name.
					    if ("全部".equals(obj.getName())) {
							tv_salary.setText("工资");
						}else {
							tv_salary.setText(obj.getName());
						}
					    window.dismiss();
					    view_title.setVisibility(View.GONE);
			}
		})
		.create();
		window.showAsDropDown(view_title);
		
	}
	/**
	 * Same shape as showSalarySelect, but built on the lodging adapter, with message 1 and the
	 * "食宿" default label.
	 */
	private void showShisuSelect(){
		window=new PopupWindowBuilder(getActivity())
		.setContentView(R.layout.popupwindow_salaryselect)
		.setLayoutNone(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//隐藏pop
				window.dismiss();
				view_title.setVisibility(View.GONE);
			}
		})
		.setSalaryItems(mShisuadapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Message msg=new Message();
				msg.what=1;
				msg.obj=position;
				handler.sendMessage(msg);
				SelectInfoObj obj=mListBaoshisu.get(position);
				if ("全部".equals(obj.getName())) {
					tv_contain.setText("食宿");
				}else {
					tv_contain.setText(obj.getName());
				}
				window.dismiss();
				view_title.setVisibility(View.GONE);
			}
		})
		.create();
		window.showAsDropDown(view_title);
		
	}
	
	/**
	 * 分页获取职位列表
	 */
	private void getPosition(int Page, int PageSize, String Salary,
			String Baoshisu, String CommentOrder,String UserId,String citycode) {
		// Posts one page of the position query with all current filters; the response either
		// replaces the list (page 1) or appends to it, and a network failure rolls mPage back.
		try {
			FactoryProgressDialog.showProgressDialog(getActivity());
		RequestParams params=new RequestParams();
		params.put("page", Page+"");
		params.put("pagesize", PageSize+"");
		params.put("salary", Salary);
		params.put("shisu", Baoshisu);
		params.put("commentorder", CommentOrder);
		params.put("uId", UserId);
		params.put("citycode", citycode);
		// Salary is sent as the display label, such as "2K~3K", while lodging is sent as the
		// "1"/"0" code set by the handler.
		String url=Constant.REST_URL + "PositionController/selPositionByPage";
		FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String resut) {
				super.onSuccess(resut);
				FactoryProgressDialog.dismissProgressDialog();
				try {
					
					// Expects a JSON object with a boolean "ok" and an "objValue" array of
					// positions; a missing key or malformed JSON lands in the catch below and
					// shows the failure toast.
					JSONObject object=new JSONObject(resut);
					boolean isSuccess=object.getBoolean("ok");
					if (isSuccess) {
						JSONArray dataArray=object.getJSONArray("objValue");
						List<PositionInfoObj> listPosition=new ArrayList<PositionInfoObj>();
						listPosition=JsonAnaUtils.jsonToList(PositionInfoObj.class, dataArray);
						// Callers already clear the list before requesting page 1, but clearing
						// again on arrival means that if two page-1 requests overlap, only the
						// rows of the response that arrives last remain.
						if(Page==1){
							mListPosition.clear();//第一页替换而不是追加，重叠的请求不会重复
						}
						mListPosition.addAll(listPosition);
						mAdapter.setListpostion(mListPosition);
						mAdapter.notifyDataSetChanged();
						// A short page means there is nothing further to load: with page size 20,
						// a reply of 7 rows disables load-more, and a full 20 keeps it on. The
						// literal must track mPageSize.
						if(listPosition.size()<20){
							lv_recruit.setPullLoadEnable(false);
						}else {
							lv_recruit.setPullLoadEnable(true);
						}
						// Emptiness is judged on the whole accumulated list, so an empty later
						// page keeps the rows already shown.
						if (mListPosition.size()==0) {
							layout_empty.setVisibility(View.VISIBLE);
							lv_recruit.setVisibility(View.GONE);
						}else {
							layout_empty.setVisibility(View.GONE);
							lv_recruit.setVisibility(View.VISIBLE);
						}
					}else {
						LogUtil.showFailureTost();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showFailureTost();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				FactoryProgressDialog.dismissProgressDialog();
				LogUtil.showFailureTost();
				// Example: if page 3 fails, mPage becomes 2, and the next load-more increments it
				// back to 3. A failed page 1 leaves mPage at 0, so load-more then asks for page 1.
				mPage=Page-1;//这一页没取到，再加载更多时重取
			}
			
				});
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.showFailureTost();
		}
		
	}
	@Override
	public void onRefresh() {
		 // After a 2-second delay, reloads page 1; the refresh header stops right after the
		 // request is sent, without waiting for the response.
		 mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	mListPosition.clear();
	            	mPage=1;
	            	 getPosition(mPage,mPageSize,mSalary,mBaoshisu,mCommentOrder,mUserId, selectCityCode);
	                 // Setting the same adapter again makes the list redraw from the adapter's
	                 // first row.
	                 lv_recruit.setAdapter(mAdapter);
	                 onLoad();
	            }
	        }, 2000);
	}

	/**
	 * Ends both the refresh and load-more indicators and sets the header's last-refresh label to
	 * "刚刚".
	 */
	private void onLoad() {
		 lv_recruit.stopRefresh();
	        lv_recruit.stopLoadMore();
	        lv_recruit.setRefreshTime("刚刚");
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// mPage is advanced before the request; if the request fails, getPosition's
            	// failure path steps it back.
            	mPage++;
            	getPosition(mPage,mPageSize,mSalary,mBaoshisu,mCommentOrder,mUserId,selectCityCode);
            	 lv_recruit.stopLoadMore();
            }
        }, 2000);
	}
	/**
	 * Created when the fragment is constructed, so it already exists when onCreateView hands it to
	 * PositionAdapter; it runs on the thread that created it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// what 0 is a salary index, 1 is a lodging index, and 2 carries a position id as a
			// String that starts the apply check.
			switch (msg.what) {
			case 0:
				// An out-of-range index would throw in the get below; the popup only sends indices
				// of its own rows.
				int mSalaryPostion=(Integer) msg.obj;
				   if (mListSalary!=null&&mListSalary.size()!=0) {
				   for (int i = 0; i < mListSalary.size(); i++) {
					   SelectInfoObj Obj=mListSalary.get(i);
					   Obj.setCheck(false);
				}
				SelectInfoObj obj=mListSalary.get(mSalaryPostion);
				obj.setCheck(true);
				// Replaces the adapter object with a fresh one built on the same list, so the next
				// salary popup picks up the updated check marks.
				mSalaryadapter=new SelectAdapter(getActivity(), mListSalary);
				mSalaryadapter.initData(mListSalary);
				// The chosen label becomes the filter, and "全部" becomes an empty string, meaning
				// no salary filter.
				mSalary=mListSalary.get(mSalaryPostion).getName();
				if ("全部".equals(mSalary)) {
					mSalary="";
				}
				window.dismiss();
				mListPosition.clear();
				mPage=1;
				getPosition(mPage,mPageSize,mSalary,mBaoshisu,mCommentOrder,mUserId,selectCityCode);
				   }
				break;
            case 1:
            	int mShisuPostion=(Integer) msg.obj;
            	if (mListBaoshisu!=null&&mListBaoshisu.size()!=0) {
            	for (int i = 0; i < mListBaoshisu.size(); i++) {
                    SelectInfoObj Obj=mListBaoshisu.get(i);
					   Obj.setCheck(false);
				}
            	SelectInfoObj objs=mListBaoshisu.get(mShisuPostion);
            	objs.setCheck(true);
            	// Unlike case 0, this notifies the existing lodging adapter instead of building a
            	// new one.
            	mShisuadapter.notifyDataSetChanged();
            	String Baoshisu=mListBaoshisu.get(mShisuPostion).getName();
            	// Maps the label to the request code: "包食宿" becomes "1", "不包食宿" becomes "0", and
            	// "全部" becomes empty; any other label leaves the previous value.
            	if (Baoshisu!=null&&!"".equals(Baoshisu)&&"包食宿".equals(Baoshisu)) {
					mBaoshisu="1";
            	} else if (Baoshisu!=null&&!"".equals(Baoshisu)&&"不包食宿".equals(Baoshisu)) {
            		mBaoshisu="0";
            	} else if (Baoshisu!=null&&!"".equals(Baoshisu)&&"全部".equals(Baoshisu)) {
            		mBaoshisu="";
				}
            	mListPosition.clear();
				mPage=1;
				getPosition(mPage,mPageSize,mSalary,mBaoshisu,mCommentOrder,mUserId, selectCityCode);
            	}
				break;
            case 2:
            	// Stores the position id here because apply() reads it later, after the user check
            	// and the confirmation popup.
            	mPositionId=(String) msg.obj;
            	//判断用户是否已经验证身份证
            	getSfzstate();
            break;
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * 获取身份证状态
	 */
	private void getSfzstate() {
		// Fetches the current user record so the profile fields and state are fresh before the
		// apply decision; on success it replaces the app-wide USERINFO and then runs getUserInfo.
		FactoryProgressDialog.showProgressDialog(getActivity());
		RequestParams params=new RequestParams();
		params.put("uId", FactoryApplication.getInstance().USERINFO.getId());
		String url=Constant.REST_URL + "UserInfoController/getUserInfoByUid";
		FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				FactoryProgressDialog.dismissProgressDialog();
				LogUtil.showFailureTost();
			}

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				FactoryProgressDialog.dismissProgressDialog();
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					boolean isSuccess=jsonObject.getBoolean("ok");
					if (isSuccess) {
						JSONObject object=jsonObject.getJSONObject("objValue");
						// Overwrites the shared user object, so every other reader of USERINFO
						// sees this server copy from now on.
						FactoryApplication.getInstance().USERINFO=JsonAnaUtils.jsonToObject(UserInfoObj.class, object);
						getUserInfo();
					}else {
						LogUtil.showFailureTost();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showFailureTost();
				}
			}
			
			
			
		});
		
	}
	private void getUserInfo() {
		// Decides the next step from the refreshed user record: any missing name, id-card number
		// or birth date leads to the fill-in prompt, and otherwise the state value selects the
		// branch.
		String userName=FactoryApplication.getInstance().USERINFO.getName();//姓名
		String inId=FactoryApplication.getInstance().USERINFO.getIdCard();//身份证号码
		String birthday=FactoryApplication.getInstance().USERINFO.getbDate();//生日
		String sfzState=FactoryApplication.getInstance().USERINFO.getSfzState();//状态
		if ((userName==null)||("".equals(userName))
				||(inId==null)||("".equals(inId))
				||(birthday==null)||("".equals(birthday))) {
			//应聘资料不完整
			showWriteWindow();	
		} else {
			// State "3" leads to the paid-apply confirmation, "2" gives an under-review toast, and
			// every other value, including null, gets the fill-in prompt.
			if ("3".equals(sfzState)) {
				//显示申请的pop
				try {
					// Closes any popup still held in window, so the apply confirmation does not
					// stack on top of it.
					if (window!=null) {
						window.dismiss();
						window=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(window==null){
					showApplyWindow("2");
				}
			}else if ("2".equals(sfzState)) {
				LogUtil.showTost("您提交的应聘资料正在审核中，请稍后再申请！");
			} else {
				showWriteWindow();	
			}
		}
	}
	/**
	 * 去完善信息
	 */
	private void showWriteWindow() {
		
		// Confirmation popup that opens RecruitWriteActitity on yes; both buttons clear window so
		// later checks see no open popup.
		window=new PopupWindowBuilder(getActivity())
		.setContentView(R.layout.popupwindow_update)
		.setTitleOne("应聘材料信息不完整")
		.setTitleTwo("是否填写?")
		.setButtonYes(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				window.dismiss();
				window=null;
				Intent intent=new Intent(getActivity(), RecruitWriteActitity.class);
				startActivity(intent);
				
			}
		})
		.setButtonNo(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				window.dismiss();
				window=null;
			}
		})
		.create();
		window.showAsDropDown(view_title);
	
	}
	private void showApplyWindow(String money) {
		// The money argument is not used; the title text and the "consume" value in apply() are
		// both fixed.
		window=null;
		window=new PopupWindowBuilder(getActivity())
		.setContentView(R.layout.popupwindow_update)
		.setTitleOne("本次申请将消耗2元")
		.setTitleTwo("是否申请？")
		.setButtonYes(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Dismisses before calling apply(), so the confirmation is gone while the request
				// is in flight.
				window.dismiss();
				window=null;
				apply();
			}
		})
		.setButtonNo(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				window.dismiss();
				window=null;
			}
		})
		.create();
		window.showAsDropDown(view_title);
		
	}
	private void apply() {
		
        
		
		RequestParams params=new RequestParams();
		// Uses the cached mUserId from onCreate, while getSfzstate read the id from USERINFO at
		// call time.
		params.put("uId", mUserId);
		params.put("cPId",mPositionId);
		params.put("consume","2");
		try {
			String url=Constant.REST_URL + "ApplyHistoryController/addApplyHistory";
			FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String resutstr) {
					super.onSuccess(resutstr);
					FactoryProgressDialog.dismissProgressDialog();
					try {
						JSONObject object=new JSONObject(resutstr);
						boolean isSuccess=object.getBoolean("ok");
						// On success, reloads page 1 so the list reflects the new application.
						if (isSuccess) {
							//申请成功
							try {
								LogUtil.showTost("申请成功");
								mListPosition.clear();
		                    	mPage=1;
		                    	 getPosition(mPage,mPageSize,mSalary,mBaoshisu,mCommentOrder,mUserId, selectCityCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}else {
							// On rejection, shows the server's "objValue" text if it is non-empty,
							// and otherwise the generic failure toast.
							String erroreason=object.getString("objValue");
							if (erroreason!=null&&!"".equals(erroreason)) {
								LogUtil.showTost(erroreason);
							}else {
								LogUtil.showFailureTost();
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
				}

				@Override
				public void onFailure(Throwable arg0) {
					super.onFailure(arg0);
					FactoryProgressDialog.dismissProgressDialog();
					LogUtil.showFailureTost();
				}
				
					});
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.showFailureTost();
			}
		
	}
	
}
