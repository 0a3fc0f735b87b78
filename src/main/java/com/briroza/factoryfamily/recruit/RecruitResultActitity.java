/*
 * Lists job positions, either from a keyword search or as other openings of a company, and lets
 * the user apply to one. initData reads the launch extras and getAllView builds the list.
 * onResume, onRefresh, onLoadMore and a successful apply all go through getSearchData, which
 * appends each fetched page to mListPosition and is driven by the shared mPage counter. Applying
 * starts when the Handler given to the adapter receives message 2. getSfzstate then reloads the
 * global user record, getUserInfo picks a popup from its fields, and the yes button of the pay
 * popup calls apply.
 */
package com.briroza.factoryfamily.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.SearchPositionAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.PositionInfoObj;
import com.briroza.factoryfamily.entity.UserInfoObj;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.PopupWindowBuilder;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecruitResultActitity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	private Context mContext;
	private XListView lv_search;
	private View view_title;
	private TextView tv_searchkeyword,tv_tile;
	private RelativeLayout layout_back,layout_empty;
	
	/**
	 * Plain Handler used only for the delayed pull-to-refresh and load-more work, separate from
	 * the message handler passed to the adapter.
	 */
	private Handler mHandler;
	/**
	 * Accumulates every page fetched since the last reset to page 1; the adapter reads this same
	 * list, so it is cleared and appended to in place rather than replaced.
	 */
	private List<PositionInfoObj> mListPosition;
	private SearchPositionAdapter mAdapter;
	/**
	 * mApplyId is set only by message 2 and is then sent as cPId by apply.
	 */
	private String mKeyWord,mCompanyId,mCompanyName,mPositionId,mFromType,mUserId,mApplyId;
	/**
	 * mPage is the 1-based page the next request asks for; initData fixes mPageSize at 20.
	 */
	private int mPage,mPageSize;
	
    /**
     * Only one popup is tracked at a time; each popup's buttons dismiss it and set this back to
     * null.
     */
    private PopupWindow window;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit_searchresult);
	    if(!Constant.IS_RUNNING){
	    	FactoryApplication.restartApp();
	    }
		mContext=this;
		// initData must run before getAllView, which reads mFromType, mKeyWord and mCompanyId to
		// set the titles.
		initData();
		getAllView();
	}

	private void initData() {
		mKeyWord=this.getIntent().getStringExtra(ExtraNames.POSITION_KEYWORD);
		mCompanyId=this.getIntent().getStringExtra(ExtraNames.POSITION_COMPANYID);
		mCompanyName=this.getIntent().getStringExtra(ExtraNames.POSITION_COMPANYNAME);
		mFromType=this.getIntent().getStringExtra(ExtraNames.POSITION_FROM);
		mPositionId=this.getIntent().getStringExtra(ExtraNames.POSITION_ID);
		// The user id is captured once here, while getSfzstate later reads the id straight from
		// the global user info.
		mUserId=FactoryApplication.getInstance().USERINFO.getId();
		mPage=1;
		mPageSize=20;
	}



	private void getAllView() {
		layout_back=(RelativeLayout) findViewById(R.id.layout_back);
		layout_empty=(RelativeLayout) findViewById(R.id.layout_empty);
		tv_searchkeyword=(TextView) findViewById(R.id.tv_searchkeyword);
		view_title=findViewById(R.id.view_title);
		tv_tile=(TextView) findViewById(R.id.tv_tile);
		
		lv_search=(XListView) findViewById(R.id.lv_search);		
		// "POSITION_DETAIL" also selects the getByCompanyId endpoint in getSearchData; any other
		// value, including null, gets the search title and selPositionByPage.
		if("POSITION_DETAIL".equals(mFromType)){
			tv_tile.setText("其他职位");
		}else{
			tv_tile.setText("搜索结果");
		}
		if(mKeyWord!=null&&!"".equals(mKeyWord)){
			tv_searchkeyword.setText(mKeyWord);
		}	    
		// Checked after the keyword, so when both are set the company name is what shows.
		if(mCompanyId!=null&&!"".equals(mCompanyId)){
			tv_searchkeyword.setText(mCompanyName);
		}	    
		layout_back.setOnClickListener(this);
		
		lv_search.setPullLoadEnable(true);
		lv_search.setXListViewListener(this);
		lv_search.setShowfooter(false);
		mHandler = new Handler();
		mListPosition=new ArrayList<PositionInfoObj>();
		// Passes the message handler field, which its initializer creates before onCreate runs, so
		// the adapter can post message 2 with the String that becomes mApplyId.
		mAdapter=new SearchPositionAdapter(mContext,mListPosition,handler);
		lv_search.setAdapter(mAdapter);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return, such as after RecruitWriteActitity closes, so
		// the list always restarts from page 1.
		mListPosition.clear();
		mAdapter.notifyDataSetChanged();
		mPage=1;
		getSearchData(mKeyWord,mCompanyId,mPositionId);
	}

	private void getSearchData(String keyword,String companyId,String positionId) {
	    // Without a connection only a toast is shown; no request or progress dialog starts.
	    if (HttpUtil.haveInternet(mContext)) {
	       try {
//	    	   查找职位信息
		    	FactoryProgressDialog.showProgressDialog(mContext);
				RequestParams params = new RequestParams();
				params.put("page", "" + mPage);
				params.put("pagesize", "" + mPageSize);
				params.put("uId", mUserId);//  用户id
				params.put("citycode", "");//个人所在城市编号
				params.put("commentorder", "DESC");//按综合评分降序排列
				if(keyword!=null&&!"".equals(keyword)){
					params.put("title", keyword);// 职位名
				}				
				// Tests the field mCompanyId but sends the companyId argument, which every caller
				// passes as mCompanyId; cId and pId are sent together and only when a company id
				// is present.
				if(mCompanyId!=null&&!"".equals(mCompanyId)){
					params.put("cId", companyId);// 公司id
					params.put("pId", positionId);// 职位id
				}

				String url="";
				if("POSITION_DETAIL".equals(mFromType)){
					url=Constant.REST_URL + "PositionController/getByCompanyId";
				}else{
					url=Constant.REST_URL + "PositionController/selPositionByPage";
				}
				FactoryApplication.client.post(url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String resut) {
							super.onSuccess(resut);
							FactoryProgressDialog.dismissProgressDialog();
							try {
								JSONObject object = new JSONObject(resut);
								boolean isSuccess = object.getBoolean("ok");
								if (isSuccess) {
									JSONArray dataArray=object.getJSONArray("objValue");
									try {
										List<PositionInfoObj> listPosition=new ArrayList<PositionInfoObj>();
										 listPosition=JsonAnaUtils.jsonToList(PositionInfoObj.class, dataArray);
										 // Appends rather than replaces, so callers wanting a
										 // fresh list clear mListPosition and reset mPage first.
										 mListPosition.addAll(listPosition);
										 mAdapter.notifyDataSetChanged();
										 // A page shorter than 20 is taken as the last one: 7
										 // results turn pull-to-load off, while exactly 20 leave
										 // it on even if nothing more exists.
										 if(listPosition.size()<20){
											 lv_search.setPullLoadEnable(false);
										 }else{
											 lv_search.setPullLoadEnable(true);
										 }
										 // Checks the accumulated list, so an empty later page
										 // keeps earlier results visible; only an empty first page
										 // shows layout_empty.
										 if(mListPosition.size()==0){
											 layout_empty.setVisibility(View.VISIBLE);
											 lv_search.setVisibility(View.GONE);
										 }else{
											 layout_empty.setVisibility(View.GONE);
											 lv_search.setVisibility(View.VISIBLE);
										 }
									} catch (Exception e) {
										e.printStackTrace();
										LogUtil.showFailureTost();
									}
								} else {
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
							// After a failed first page mPage becomes 0, so the next load-more
							// increments it back to 1.
							mPage--;//这一页没取到，再加载更多时重取
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	    }else{
	    	LogUtil.showTost(R.string.no_internet);
	    }
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// After a 2-second delay the list is cleared and page 1 requested; onLoad stops the header
		// and footer right after sending, without waiting for the response.
		mHandler.postDelayed(new Runnable() {
			public void run() {
		    	mListPosition.clear();
		    	mAdapter.notifyDataSetChanged();
				mPage=1;
				getSearchData(mKeyWord,mCompanyId,mPositionId);
				lv_search.setAdapter(mAdapter);
				onLoad();
			}
		}, 2000);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);//离开页面后不再执行延时的刷新、加载更多
	}

	private void onLoad() {
		lv_search.stopRefresh();
		lv_search.stopLoadMore();
		lv_search.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The page advances before the request, and stopLoadMore runs at once rather than
				// when the response arrives; onFailure undoes the increment.
				mPage++;
				getSearchData(mKeyWord,mCompanyId,mPositionId);
				mAdapter.notifyDataSetChanged();
				lv_search.stopLoadMore();
			}
		}, 2000);		
	}
	/**
	 * Created by a field initializer, so it exists before getAllView hands it to the adapter. Only
	 * what 2 is handled, and its obj must be a String or the cast throws.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mApplyId=(String) msg.obj;
				getSfzstate();					
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}		
	};
	
	/**
	 * Reloads the current user's record from the server so getUserInfo checks fresh values; on a
	 * parse error or ok false only a failure toast is shown and no popup opens.
	 */
	private void getSfzstate() {
		  RequestParams params = new RequestParams();
		  params.put("uId", FactoryApplication.getInstance().USERINFO.getId());
		  FactoryApplication.client.post(Constant.REST_URL + "UserInfoController/getUserInfoByUid",
		   params, new AsyncHttpResponseHandler() {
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
		      JSONObject jsonObject = new JSONObject(arg0);
		      boolean isSuccess = jsonObject.getBoolean("ok");
		      if (isSuccess) {
		       JSONObject   object= jsonObject.getJSONObject("objValue");
		       // Replaces the user object shared by the whole application, not only this screen's
		       // copy.
		       FactoryApplication.getInstance().USERINFO = JsonAnaUtils.jsonToObject(UserInfoObj.class,
		           object);
		       getUserInfo();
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
	
	private void getUserInfo() {
		String userName=FactoryApplication.getInstance().USERINFO.getName();
		String inId=FactoryApplication.getInstance().USERINFO.getIdCard();
		String birthday=FactoryApplication.getInstance().USERINFO.getbDate();
		String sfzState=FactoryApplication.getInstance().USERINFO.getSfzState();
		// If any one of name, id card number or birth date is null or empty, the fill-in popup
		// opens before sfzState is even checked.
		if(userName==null||"".equals(userName)||inId==null||"".equals(inId)||birthday==null||"".equals(birthday)){
			showWriteWindow();
		}else{
			 // Any open popup is dismissed first; if dismiss throws, window stays set and the
			 // apply prompt is skipped.
			 if("3".equals(sfzState)){//去支付
				 try {
				    if(window!=null){
	                	window.dismiss();
	                	window=null;
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(window==null){
					  showApplyWindow("2");
				  }				 
			 }else if("2".equals(sfzState)){//已申請，正在審核中
				LogUtil.showTost("您提交的应聘资料正在审核中，请稍后再申请！");
			 }else {
				 // Any other state, including null, asks the user to fill in materials.
				 showWriteWindow();
			 }		 
		}

	}

	
	
	private void showWriteWindow() {
		    window = null;
		    window = new PopupWindowBuilder(mContext)
		    .setContentView(R.layout.popupwindow_update)
		    .setTitleOne("应聘材料信息不完整")
		    .setTitleTwo("是否填写?")
		    .setButtonYes(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		      window.dismiss();
		      window = null;
			    // When RecruitWriteActitity finishes, onResume reloads page 1 on this screen.
			    Intent intent=new Intent(mContext, RecruitWriteActitity.class);
			    startActivity(intent);
		     }
		    }).setButtonNo(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		      window.dismiss();
		      window = null;
		     }
		    }).create();
		    // Anchored below the title bar view.
		    window.showAsDropDown(view_title);
		   
	}	
	
	private void showApplyWindow(String money) {
	    window = null;
	    window = new PopupWindowBuilder(mContext)
	    .setContentView(R.layout.popupwindow_update)
	    .setTitleOne("本次申请将消耗"+"2元")
	    .setTitleTwo("是否申请？")
	    .setButtonYes(new View.OnClickListener() {
	     @Override
	     public void onClick(View v) {
	      window.dismiss();
	      window = null;
	      // Only the yes button leads to apply; the no button just closes the popup.
	      apply();
	     }
	    }).setButtonNo(new View.OnClickListener() {
	     @Override
	     public void onClick(View v) {
	      window.dismiss();
	      window = null;
	     }
	    }).create();
	    window.showAsDropDown(view_title);
	}

	private void apply() {
		RequestParams params = new RequestParams();
		// Uses the user id captured in initData, not the record getSfzstate just refreshed.
		params.put("uId", mUserId);// 用户id
		params.put("cPId", mApplyId);
		// Sends a fixed fee of 2, the same amount shown in the prompt text.
		params.put("consume", "2");// 费用
		try {
			String url=Constant.REST_URL + "ApplyHistoryController/addApplyHistory";
			FactoryApplication.client.post(url,params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String resut) {
							super.onSuccess(resut);
							FactoryProgressDialog.dismissProgressDialog();
							try {
								JSONObject object = new JSONObject(resut);
								boolean isSuccess = object.getBoolean("ok");
								if (isSuccess) {
									try {
										LogUtil.showTost("申请成功");
										mListPosition.clear();
								    	mAdapter.notifyDataSetChanged();
										// On success the list is cleared and fetched again from
										// page 1.
										mPage=1;
										getSearchData(mKeyWord,mCompanyId,mPositionId);
									} catch (Exception e) {
										e.printStackTrace();
										LogUtil.showFailureTost();
									}
								} else {
									// When ok is false the reason comes as the objValue string; if
									// that key is missing, getString throws and the outer catch
									// shows the generic failure toast.
									String erroreason = object.getString("objValue");
			 						if(erroreason==null||"".equals(erroreason)){
			 							LogUtil.showFailureTost();
			 						}else{
			 							LogUtil.showTost(erroreason);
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
		}

	}
}
