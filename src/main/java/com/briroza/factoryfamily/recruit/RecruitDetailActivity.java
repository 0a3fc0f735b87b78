/*
 * Shows one job posting passed in through the launching intent, with four tabs for the position
 * text, the company description, a company-offer shortcut and company ratings with their comments.
 * The bottom bar follows the posting's status: status 0 first reloads the global user info from
 * the server, then checks the profile and identity state before a paid confirmation leads to the
 * apply request, and status 1 offers to cancel. Opening the map starts a location client, and each
 * fix stores the coordinates used as the navigation origin and schedules a city search for the
 * company address, whose results are drawn on the map. The `window` field holds whichever popup is
 * showing, and `mPositionObj`'s status is updated locally after each successful apply or cancel so
 * later taps see the new state.
 */
package com.briroza.factoryfamily.recruit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.MainActivity;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.CommentAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.CompannyCommentInfoObj;
import com.briroza.factoryfamily.entity.PositionInfoObj;
import com.briroza.factoryfamily.entity.UserInfoObj;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.PopupWindowBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, POI-search and tab-change listener, so most view listeners
 * registered in getAllView end up in onClick or onCheckedChanged.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class RecruitDetailActivity extends Activity implements View.OnClickListener,OnGetPoiSearchResultListener,RadioGroup.OnCheckedChangeListener{
	/**
	 * Result code expected back from the comment-writing screen; the literal is octal but equals
	 * 1, and onActivityResult reloads comments only when both this and REQUEST_CODE match.
	 */
	public static final int COMMENT_REFRESH = 001;//评价页面刷新

	private RadioGroup radioGroup;
	private RadioButton btn_positiondesc;
	private RadioButton btn_companydesc;
	private RadioButton btn_companyoffer;
	private RadioButton btn_companystar;
	//底部
	private ImageView iv_star;
	/**
	 * Visible only while the rating tab is shown; its adapter is rebuilt from mListComment on
	 * every updateView call.
	 */
	private ListView lv_comment;
	private TextView tv_star;
	private TextView tv_starnumber;
	private LinearLayout layout_write;
	private LinearLayout layout_star;
	private LinearLayout layout_nav;
	
	private HorizontalScrollView mHorizontalScrollView;//HorizontalScrollView控件
	/**
	 * Pixel dimension of the checked tab, taken from getCurrentCheckedRadioLeft and used to
	 * compute the horizontal scroll target.
	 */
	private float mCurrentCheckedRadioLeft;//当前选中按钮的左边距
	/**
	 * Only the tab handlers for 1, 2 and 3 write this; the company-offer tab reads it to re-check
	 * whichever of those tabs was selected before.
	 */
	private int mChooseNumber;//所选择的页卡：1职位描述，2公司描述，3公司评价
	private CommentAdapter mAdapter;
	/**
	 * Stays null until the first getCompanyComment call, which swaps in an empty list before the
	 * request and the parsed list on success.
	 */
	private List<CompannyCommentInfoObj> mListComment;
	private Context mContext;
	/**
	 * Set true only after returning from the comment screen, so updateView marks the newest
	 * comment as new.
	 */
	private boolean mIsRefresh;
	
	private RelativeLayout layout_back;//左上角返回按钮
	private RelativeLayout layout_map;//地图布局
	private TextView tv_map;//地图
	private LinearLayout layout_none;//点击灰色区域
	private RelativeLayout layout_bottom;//底部申请按钮布局
	private ImageView iv_right;
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_company;
	private TextView tv_salary;
	private TextView tv_personnumber;
	private TextView tv_year;
	private TextView tv_fuli;
	private TextView tv_address;
	private LinearLayout layout_detail;
	private TextView tv_tsfl;
	private TextView tv_detail;
	private TextView tv_applystatus;
	private TextView tv_applynotice;
	
	private PositionInfoObj mPositionObj;
	private View view_title;
	private String mUserId;
	/**
	 * Starts with the posting's own star value and is overwritten by the server's "avg" each time
	 * comments load; showComment understands 0 to 5.
	 */
	private int mStartNumber;//星级
	
	/**
	 * Every popup button handler dismisses this and sets it to null, and each show method
	 * overwrites it with a freshly built popup.
	 */
	private PopupWindow window;
	/**
	 * Only feeds the confirmation text in showApplyWindow; apply sends its own literal amount.
	 */
	private String mMoney;//消费
	
	 /** 定位LocationClient类 */
	 public LocationClient locationClient = null;
	 /** 是否为第一次定位 */
	 private boolean isFirstLoc = true;
	 /** MapView 是地图主控件 */
	 private MapView mapView = null;
	 /** 用MapView来获得BaiduMap */
	 private BaiduMap baiduMap = null;
	
	/**
	 * Built once in initData from the posting's latitude and longitude, and re-added every time
	 * the map opens, since closing the map clears all overlays.
	 */
	private OverlayOptions markerOptions;
	private BitmapDescriptor markerIcon;
	/**
	 * Holds the single point of the posting's location.
	 */
	private List<LatLng> listLatlng;

	/**
	 * Request code for the comment screen, compared in onActivityResult.
	 */
	private final int REQUEST_CODE = 100;
	// 当前定位的纬度和经度，用作导航起点
	private double myLatitude;
	/**
	 * Both coordinates stay 0.0 until the first location fix, so navigating before the map has
	 * been opened sends an origin of 0,0.
	 */
	private double myLongitude;

	/**
	 * Caches the company description; an empty value or the literal text "null" counts as not
	 * loaded, so the next switch to that tab fetches it again.
	 */
	private String mCompanydesc = "";  //公司信息

	/**
	 * Replaced with a new instance by every searchLocation call; MyPoiOverlay's detail search goes
	 * through the latest one.
	 */
	private PoiSearch mPoiSearch = null;  //按城市和地址搜索公司位置用的搜索对象

	/**
	 * Formats the posting's creation timestamp as year-month-day in setAllView.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitdetail);
		// restartApp is only triggered here; execution still continues into the setup below.
		if(!Constant.IS_RUNNING){
			FactoryApplication.restartApp();
		}
		mContext = RecruitDetailActivity.this;
		// initData must run first because getAllView's navigation listener and setAllView both
		// read mPositionObj.
		initData();
		getAllView();
		setAllView();
	}

	/**
	 * Loads the posting from the extras' "data" bundle under key "obj"; the launching intent must
	 * carry both, or the cast chain throws before any view is set up.
	 */
	private void initData() {
		mChooseNumber = 1;
		mIsRefresh = false;
		mMoney = "2";
		// Taken from the global user info at start; the apply and user-info requests send this id.
		mUserId = FactoryApplication.USERINFO.getId();
		mPositionObj = (PositionInfoObj) getIntent().getExtras().getBundle("data").get("obj");
		mStartNumber = mPositionObj.getStar();

		listLatlng = new ArrayList<>();
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		listLatlng.clear();
		LatLng latlng = new LatLng(mPositionObj.getLocLat(), mPositionObj.getLocLong());
		listLatlng.add(latlng);
		// The marker uses the gcoding icon and z-index 9 so it is drawn above lower-indexed
		// overlays.
		markerOptions = new MarkerOptions().position(latlng).icon(markerIcon).zIndex(9);
	}

	/**
	 * Searches page 0 of the posting's city, using its location text as the keyword; results
	 * arrive asynchronously in onGetPoiResult, and myListener calls this 800 ms after each
	 * location fix.
	 */
	private void searchLocation() {
		String city = mPositionObj.getCityname(); //城市名称
		String keyword = mPositionObj.getLocation(); //搜索关键字
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(keyword).pageNum(0));
	}

	/**
	 * Looks up every view, selects the first tab, wires the click listeners and registers the
	 * user-info receiver, which onDestroy must unregister.
	 */
	private void getAllView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_map = (RelativeLayout) findViewById(R.id.layout_map);
		mapView = (MapView) findViewById(R.id.bmapsView);
		baiduMap = mapView.getMap();

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		btn_positiondesc = (RadioButton) findViewById(R.id.btn_positiondesc);
		btn_companydesc = (RadioButton) findViewById(R.id.btn_companydesc);
		btn_companyoffer = (RadioButton) findViewById(R.id.btn_companyoffer);
		btn_companystar = (RadioButton) findViewById(R.id.btn_companystar);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		layout_detail = (LinearLayout) findViewById(R.id.layout_detail);
		tv_tsfl = (TextView) findViewById(R.id.tv_tsfl);
		layout_nav = (LinearLayout) findViewById(R.id.layout_nav);
		layout_none = (LinearLayout) findViewById(R.id.layout_none);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
		tv_personnumber = (TextView) findViewById(R.id.tv_personnumber);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_fuli = (TextView) findViewById(R.id.tv_fuli);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_map = (TextView) findViewById(R.id.tv_map);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_applystatus = (TextView) findViewById(R.id.tv_applystatus);
		tv_applynotice = (TextView) findViewById(R.id.tv_applynotice);
		view_title = findViewById(R.id.view_title);

		iv_star = (ImageView) findViewById(R.id.iv_star);
		layout_write = (LinearLayout) findViewById(R.id.layout_write);
		layout_star = (LinearLayout) findViewById(R.id.layout_star);
		tv_star = (TextView) findViewById(R.id.tv_star);
		tv_starnumber = (TextView) findViewById(R.id.tv_starnumber);
		lv_comment = (ListView) findViewById(R.id.lv_comment);

		// The default tab is checked before the change listener is attached, so no tab handler
		// runs for this initial state.
		btn_positiondesc.setChecked(true);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		radioGroup.setOnCheckedChangeListener(this);

		layout_back.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		layout_bottom.setOnClickListener(this);
		tv_map.setOnClickListener(this);
		layout_none.setOnClickListener(this);
		layout_write.setOnClickListener(this);

		layout_nav.setVisibility(View.VISIBLE);
		// The anonymous listener set a few lines below replaces this one, so taps on the
		// navigation row go straight to startBaiduMap instead of through onClick.
		layout_nav.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ExtraNames.BROADCAST_USERINFO);
		// Registered here and unregistered in onDestroy; a registration left in place after the
		// activity is destroyed would leak the receiver.
		registerReceiver(receiver, filter);

		//开启百度地图导航
		layout_nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBaiduMap(mPositionObj.getLocation(), mPositionObj.getCityname());
			}
		});
	}

	/**
	 * Fills the header fields and the bottom apply bar from mPositionObj once, at creation time.
	 */
	private void setAllView() {
		// getcDate is read as epoch milliseconds, for example 0 formats as 1970-01-01 in UTC.
		Date creatdate = new Date(mPositionObj.getcDate());//时间戳转为date
		tv_name.setText(mPositionObj.getName());
		tv_time.setText(sdf.format(creatdate));
		tv_company.setText(mPositionObj.getCompanyName());
		tv_salary.setText(mPositionObj.getSalary());
		tv_personnumber.setText("招聘人数:" + mPositionObj.getNum());
		//工作经验若为空，则显示无要求
		if (mPositionObj.getReqExperience() == null || "".equals(mPositionObj.getReqExperience())) {
			tv_year.setText("工作经验：无要求");
		}else{
			tv_year.setText("工作经验：" + mPositionObj.getReqExperience());
		}
		tv_fuli.setText(mPositionObj.getWelfare());
		tv_address.setText(mPositionObj.getLocation());
		layout_detail.setVisibility(View.VISIBLE);
		tv_tsfl.setVisibility(View.VISIBLE);
		tv_detail.setText(mPositionObj.getDescription());

		String tsfl = mPositionObj.getSpecialWelfare();
		// The special-welfare line is filled only when the value is not null, not empty and not
		// the literal text "null"; otherwise the view keeps its layout text.
		if (null != tsfl && !"".equals(tsfl) && !"null".equals(tsfl)) {
			tv_tsfl.setText("特殊福利：" + mPositionObj.getSpecialWelfare());
		}
		// Starts at -1, so a status other than 0, 1 or 2 leaves the bottom bar with its layout
		// defaults.
		int hasApply = -1;
		try {
			hasApply = mPositionObj.getStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//未投递
		if (hasApply == 0) {
			layout_bottom.setBackgroundResource(R.drawable.applyno);
			tv_applystatus.setText("申请 ￥2");
			tv_applystatus.setTextColor(getResources().getColor(R.color.color_white));
			tv_applynotice.setTextColor(getResources().getColor(R.color.color_weiquan));
		} else 	if (hasApply == 1) {
			layout_bottom.setBackgroundResource(R.drawable.applyyes);
			tv_applystatus.setText("取消申请");
			tv_applystatus.setTextColor(getResources().getColor(R.color.color_white));
			tv_applynotice.setTextColor(getResources().getColor(R.color.color_white));
		} else	if (hasApply == 2) {
			layout_bottom.setBackgroundResource(R.drawable.yly);
			tv_applystatus.setText("已录用");
			tv_applystatus.setTextColor(getResources().getColor(R.color.color_white));
			tv_applynotice.setTextColor(getResources().getColor(R.color.color_white));
		}
	}





	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// locationClient exists only after the map has been opened at least once.
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * Posts the user id, replaces the global FactoryApplication.USERINFO with the returned
	 * "objValue", and continues to getUserInfo only when isshow is true; the apply button passes
	 * true and the broadcast receiver passes false.
	 */
	private void getSfzstate(final boolean isshow) {
		RequestParams params = new RequestParams();
		params.put("uId", mUserId);
		FactoryApplication.client.post(Constant.REST_URL + "UserInfoController/getUserInfoByUid",params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Dismisses the shared progress dialog even though this method never shows one.
				FactoryProgressDialog.dismissProgressDialog();
				LogUtil.showFailureTost();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				FactoryProgressDialog.dismissProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					boolean isSuccess = jsonObject.getBoolean("ok");
					if (isSuccess) {
						JSONObject object = jsonObject.getJSONObject("objValue");
						FactoryApplication.USERINFO = JsonAnaUtils.jsonToObject(UserInfoObj.class,object);
						if(isshow){
							getUserInfo();
						}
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

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.iv_right:
			showShareWindow();
			break;
		case R.id.tv_map:
			layout_map.setVisibility(View.VISIBLE);
			showMapWindow();
			break;
		case R.id.layout_none:
			layout_map.setVisibility(View.GONE);
			//关闭地图时停止定位，清除标注，再打开时重新定位、标注
			locationClient.stop();
			baiduMap.clear();
			break;
		case R.id.layout_write://评论按钮点击事件，仅已录用可评价
			// Only a hired applicant (status 2) may open the comment screen; the result comes back
			// through onActivityResult.
			if(mPositionObj.getStatus() == 2){
				Intent intent = new Intent(this, RecruitWriteCommentActivity.class);
				intent.putExtra(ExtraNames.POSITION_COMPANYID, "" + mPositionObj.getcId());
				startActivityForResult(intent, REQUEST_CODE);
			}else{
				LogUtil.showTost("未录用，不可评价");
			}
			break;
		case R.id.layout_bottom://申请按钮点击事件
			// Status 0 starts the user-info check chain, status 1 asks to cancel, and any other
			// status does nothing.
			int hasApply = mPositionObj.getStatus();
			if (hasApply == 0) {
				getSfzstate(true);
			} else	if (hasApply == 1) {
				showApplyCancelWindow();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
//		  从描述页，底部“写评价”进入发表评价页面，发表评论后刷新
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, for example backing out with RESULT_CANCELED, leaves the comment list
		// as it was.
		if (requestCode == REQUEST_CODE && resultCode == COMMENT_REFRESH) {
			mIsRefresh = true;
			getCompanyComment(mIsRefresh);
		}
	}

	/**
	 * Decides the next popup from the freshly loaded user info: a missing name, ID card or birth
	 * date, or any identity state other than "3" or "2", leads to the incomplete-profile popup;
	 * "3" leads to the paid confirmation; "2" shows an under-review toast. For example, all three
	 * fields filled and state "1" still opens the profile popup.
	 */
	private void getUserInfo() {
		String userName = FactoryApplication.USERINFO.getName();
		String inId = FactoryApplication.USERINFO.getIdCard();
		String birthday = FactoryApplication.USERINFO.getbDate();
		String sfzState = FactoryApplication.USERINFO.getSfzState();
		// 若未填写简历，则跳转填写简历
		if (userName == null || "".equals(userName) || inId == null || "".equals(inId) || birthday ==null ||"".equals(birthday)) {
			showWriteWindow();
		}else if("3".equals(sfzState)){
			try {
				// Any popup still showing is closed first; if dismiss throws, window stays
				// non-null and the confirmation below is skipped.
				if (window != null) {
					window.dismiss();
					window = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (window == null) {
				showApplyWindow("2");
			}
		}else if("2".equals(sfzState)){
			LogUtil.showTost("您提交的应聘资料正在审核中，请稍后再申请！");
		} else  {
			showWriteWindow();
		}
	}

	/**
	 * Needs connectivity; posts the company id and, on success, caches the description and writes
	 * it into tv_detail whatever tab is selected by then.
	 */
	private void getCompanyDesc() {
		//显示公司描述
		if (HttpUtil.haveInternet(mContext)) {
			try {
				FactoryProgressDialog.showProgressDialog(mContext);
				RequestParams params = new RequestParams();
				params.put("id", "" + mPositionObj.getcId());
				String url = Constant.REST_URL + "CompanyController/getCompanyDescription";
				FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String resut) {
						super.onSuccess(resut);
						FactoryProgressDialog.dismissProgressDialog();
						try {
							JSONObject object = new JSONObject(resut);
							boolean isSuccess = object.getBoolean("ok");
							if (isSuccess) {
								try {
									JSONObject jsonObject = object.getJSONObject("objValue");

									mCompanydesc = jsonObject.getString("description");
									// An empty or "null" description blanks the text view and
									// leaves the cache unfilled, so the next visit to the tab
									// requests it again.
									if(!mCompanydesc.isEmpty() && !"null".equals(mCompanydesc)){
										tv_detail.setText(mCompanydesc);
									}else {
										tv_detail.setText("");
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
					public void onFailure(Throwable error) {
						super.onFailure(error);
						FactoryProgressDialog.dismissProgressDialog();
						LogUtil.showFailureTost();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.showFailureTost();
			}
		} else {
			LogUtil.showTost(R.string.no_internet);
		}
	}

	/**
	 * Builds the share popup anchored to the bottom of the title view; each of its buttons
	 * dismisses the popup and clears `window`.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showShareWindow() {
		window = new PopupWindowBuilder(mContext)
				.setContentView(R.layout.popupwindow_fenxiang)
				.setLayoutNone(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						window = null;
						// Tapping the dimmed area also hides view_title, which the later
						// confirmation popups use as their drop-down anchor.
						view_title.setVisibility(View.GONE);
					}
				})
				.setWexinpengyou(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WXShare();
						window.dismiss();
						window = null;
					}
				})
				.setTencent(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						QQShare();
						window.dismiss();
						window = null;
					}

				})
				.setLayoutCancel(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						window = null;
					}
				}).create();
		window.showAtLocation(view_title, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	//qq分享
	public void QQShare() {
		// Goes through MainActivity's static share controller and activity, so those must already
		// be set up; the empty listener means the share outcome is ignored.
		MainActivity.mController.postShare(MainActivity.activity, SHARE_MEDIA.QQ,
				new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

			}
		});
	}

	public void WXShare() {
		// Same flow as QQShare, aimed at the WEIXIN_CIRCLE share medium.
		MainActivity.mController.postShare(MainActivity.activity,
				SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

			}
		});
	}
	/**
	 * The title text is built from mMoney; confirming calls apply(0), and declining only closes
	 * the popup.
	 */
	private void showApplyWindow(String money) {
		window = new PopupWindowBuilder(mContext)
				.setContentView(R.layout.popupwindow_update)
				.setTitleOne("本次申请将消耗"+mMoney+"元")
				.setTitleTwo("是否申请？")
				.setButtonYes(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						window.dismiss();
						window = null;
						apply(0);
					}
				}).setButtonNo(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						window.dismiss();
						window = null;
					}
				}).create();
		window.showAsDropDown(view_title);
	}

	/**
	 * Confirming calls apply(1), which asks the server to withdraw the application.
	 */
	private void showApplyCancelWindow() {
		window = new PopupWindowBuilder(mContext)
				.setContentView(R.layout.popupwindow_update)
				.setTitleOne("取消申请?")
				.setTitleTwo("")
				.setButtonYes(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						window.dismiss();
						window = null;
						apply(1);
					}
				}).setButtonNo(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						window.dismiss();
						window = null;
					}
				}).create();
		window.showAsDropDown(view_title);
	}

	/**
	 * Confirming opens the profile form without waiting for a result, so the next apply tap
	 * reloads user info and checks it again.
	 */
	private void showWriteWindow() {
		window = new PopupWindowBuilder(mContext)
				.setContentView(R.layout.popupwindow_update)
				.setTitleOne("应聘材料信息不完整")
				.setTitleTwo("是否填写?")
				.setButtonYes(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						window.dismiss();
						window = null;
						Intent intent = new Intent(RecruitDetailActivity.this, RecruitWriteActitity.class);
						startActivity(intent);
					}
				}).setButtonNo(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						window.dismiss();
						window = null;
					}
				}).create();
		window.showAsDropDown(view_title);

	}

	//跳转百度地图进行导航，跳转失败时提示用户
	private void  startBaiduMap(String mLocation,String mCityname){
		try {
			Intent intent = Intent.getIntent("intent://map/direction?origin="
					+ "latlng:"+ myLatitude + "," + myLongitude +"|name:"+ "我的位置"+
					"&destination="+ mLocation +
					"&mode=driving&region="+mCityname+
					"&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end" );
			startActivity(intent); //启动调用
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.showTost("无法打开地图导航");
		}
	}

	/**
	 * 地图窗口
	 */
	private void showMapWindow() {
		// 开启定位图层
		baiduMap.setBuildingsEnabled(true);
		baiduMap.setMyLocationEnabled(true);
		// 定位初始化
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myListener);
		// 请求定位
		locationClient.requestLocation();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.disableCache(true);
		option.setPoiNumber(3);
		option.setPoiExtraInfo(true);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
		locationClient.requestPoi();
		baiduMap.addOverlay(markerOptions);
	}

	/**
	 * 申请或取消申请
	 * @param type 0 申请，1 取消申请
	 */
	private void apply(final int type) {
		RequestParams params = new RequestParams();
		params.put("uId", mUserId);
		params.put("cPId", "" + mPositionObj.getId());
		if (type == 0) {
			params.put("consume", "2");//申请时需要扣钱
		}
		String url = "";

		if (type == 0) {
			url = Constant.REST_URL + "ApplyHistoryController/addApplyHistory";
		} else {
			url = Constant.REST_URL + "ApplyHistoryController/delapplyJob";
		}
		try {
			FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String resutstr) {
					super.onSuccess(resutstr);
					FactoryProgressDialog.dismissProgressDialog();
					try {
						JSONObject object = new JSONObject(resutstr);
						boolean isSuccess = object.getBoolean("ok");
						if (isSuccess) {
							try {
								if (type == 0) {
									LogUtil.showTost("申请成功");
									// The local status is changed only after the server agrees, so
									// the next tap on the bottom bar takes the cancel path.
									mPositionObj.setStatus(1);
									layout_bottom.setBackgroundResource(R.drawable.applyyes);
									tv_applystatus.setText("取消申请");
									tv_applystatus.setTextColor(getResources().getColor(R.color.color_white));
									tv_applynotice.setTextColor(getResources().getColor(R.color.color_white));
								} else {
									LogUtil.showTost("取消申请成功");
									mPositionObj.setStatus(0);
									layout_bottom.setBackgroundResource(R.drawable.applyno);
									tv_applystatus.setText("申请 ￥2");
									tv_applystatus.setTextColor(getResources().getColor(R.color.color_white));
									tv_applynotice.setTextColor(getResources().getColor(R.color.color_weiquan));
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						} else {
							// getString throws if "objValue" is absent, and the outer catch turns
							// that into the generic failure toast.
							String erroreason = object.getString("objValue");
							if (erroreason == null || "".equals(erroreason)) {
								LogUtil.showFailureTost();
							} else {
								LogUtil.showTost(erroreason);
							}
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
			LogUtil.showFailureTost();
		}
	}

	/**
	 * Each fix stores the coordinates for navigation and updates the my-location dot with a fixed
	 * direction of 100. Only the first fix recenters the map at zoom 16, because isFirstLoc is
	 * never reset, not even when the map is reopened.
	 */
	public BDLocationListener myListener = new BDLocationListener() {
		public void onReceiveLocation(BDLocation location) {
			// A null fix or a missing map view is dropped without touching the stored coordinates.
			if (location == null || mapView == null) {
				return;
			}

			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();

			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(location.getRadius()) // 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(100).latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
				baiduMap.animateMapStatus(u);
			}
			// Every fix queues its own delayed search, so repeated fixes each create a new
			// PoiSearch and redraw the results.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					searchLocation();
				}
			}, 800);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Detail results come from taps on POI markers and are shown as a "name: address" toast.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			LogUtil.showTost(result.getName() + ": " + result.getAddress());
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// This branch is empty, so execution falls through to the checks below.
		if (null == result || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			// 未找到结果时不做处理
		}
		// On success the map is cleared, centered on the first POI at zoom 16, and the overlay
		// then zooms to fit all results; an empty POI list throws inside the try and is only
		// printed.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			try {
				baiduMap.clear();
				PoiOverlay overlay = new MyPoiOverlay(baiduMap);
				baiduMap.setOnMarkerClickListener(overlay);
				LatLng ll = new LatLng(result.getAllPoi().get(0).location.latitude,result.getAllPoi().get(0).location.longitude);
				MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(16).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				baiduMap.setMapStatus(mMapStatusUpdate);
				baiduMap.animateMapStatus(mMapStatusUpdate);
				overlay.setData(result);
				overlay.addToMap();
				overlay.zoomToSpan();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			String strInfo = "在";
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
		}

	}

	/**
	 * Overlay that turns a tap on a POI marker into a detail search by that POI's uid; returning
	 * true marks the tap as handled.
	 */
	private class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int i) {
			super.onPoiClick(i);
			PoiInfo poi = getPoiResult().getAllPoi().get(i);
			mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));
			return true;
		}
	}




	/**
	 * Each tab switches between the detail text and the rating views, sets the checked tab's text
	 * to the dark color and the rest to grey, then scrolls the tab strip.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		if (checkedId == R.id.btn_positiondesc){//点击“职位描述”按钮
			mChooseNumber = 1;
			layout_star.setVisibility(View.GONE);
			lv_comment.setVisibility(View.GONE);
			layout_detail.setVisibility(View.VISIBLE);
			tv_tsfl.setVisibility(View.VISIBLE);
			tv_detail.setText(mPositionObj.getDescription());

			String tsfl = mPositionObj.getSpecialWelfare();
			if (null != tsfl && !"".equals(tsfl) && !"null".equals(tsfl)) {
				tv_tsfl.setText("特殊福利：" + mPositionObj.getSpecialWelfare());
			}
			btn_positiondesc.setTextColor(getResources().getColor(R.color.grey_grey_black));
			btn_companydesc.setTextColor(getResources().getColor(R.color.grey));
			btn_companyoffer.setTextColor(getResources().getColor(R.color.grey));
			btn_companystar.setTextColor(getResources().getColor(R.color.grey));
		}else if (checkedId == R.id.btn_companydesc){//点击公司描述
			mChooseNumber = 2;
			layout_star.setVisibility(View.GONE);
			lv_comment.setVisibility(View.GONE);
			layout_detail.setVisibility(View.VISIBLE);
			tv_tsfl.setVisibility(View.GONE);
			btn_positiondesc.setTextColor(getResources().getColor(R.color.grey));
			btn_companydesc.setTextColor(getResources().getColor(R.color.grey_grey_black));
			btn_companyoffer.setTextColor(getResources().getColor(R.color.grey));
			btn_companystar.setTextColor(getResources().getColor(R.color.grey));
			//为公司简介设置数据
			if(!mCompanydesc.isEmpty() && !"null".equals(mCompanydesc)){
				tv_detail.setText(mCompanydesc);
			}else {
				getCompanyDesc();
			}
		}else if (checkedId == R.id.btn_companyoffer){//点击公司福利
			layout_star.setVisibility(View.GONE);
			lv_comment.setVisibility(View.GONE);
			layout_detail.setVisibility(View.VISIBLE);
			tv_tsfl.setVisibility(View.GONE);
			btn_positiondesc.setTextColor(getResources().getColor(R.color.grey));
			btn_companydesc.setTextColor(getResources().getColor(R.color.grey));
			btn_companyoffer.setTextColor(getResources().getColor(R.color.grey_grey_black));
			btn_companystar.setTextColor(getResources().getColor(R.color.grey));
			if (mChooseNumber == 1) {
				btn_positiondesc.setChecked(true);
				layout_star.setVisibility(View.GONE);
				lv_comment.setVisibility(View.GONE);
				tv_detail.setVisibility(View.VISIBLE);
				btn_positiondesc.setTextColor(getResources().getColor(R.color.grey_grey_black));
				btn_companydesc.setTextColor(getResources().getColor(R.color.grey));
				btn_companyoffer.setTextColor(getResources().getColor(R.color.grey));
				btn_companystar.setTextColor(getResources().getColor(R.color.grey));
				tv_detail.setText(mPositionObj.getDescription());
			} else if (mChooseNumber == 2) {
				btn_companydesc.setChecked(true);
				layout_star.setVisibility(View.GONE);
				lv_comment.setVisibility(View.GONE);
				tv_detail.setVisibility(View.VISIBLE);
				btn_positiondesc.setTextColor(getResources().getColor(R.color.grey));
				btn_companydesc.setTextColor(getResources().getColor(R.color.grey_grey_black));
				btn_companyoffer.setTextColor(getResources().getColor(R.color.grey));
				btn_companystar.setTextColor(getResources().getColor(R.color.grey));
				//为公司简介设置数据
				if(!mCompanydesc.isEmpty() && !"null".equals(mCompanydesc)){
					tv_detail.setText(mCompanydesc);
				}else {
					getCompanyDesc();
				}
			} else if (mChooseNumber == 3) {
				btn_companystar.setChecked(true);
				layout_star.setVisibility(View.VISIBLE);
				lv_comment.setVisibility(View.VISIBLE);
				tv_detail.setVisibility(View.GONE);
				btn_positiondesc.setTextColor(getResources().getColor(R.color.grey));
				btn_companydesc.setTextColor(getResources().getColor(R.color.grey));
				btn_companyoffer.setTextColor(getResources().getColor(R.color.grey));
				btn_companystar.setTextColor(getResources().getColor(R.color.grey_grey_black));
				showComment(mStartNumber);
				//刷新评论
				if (mListComment.size() == 0) {
					getCompanyComment(false);
				} else {
					updateView(false);
				}
			}
			//跳转到公司主页
			String companyId = String.valueOf(mPositionObj.getcId());
			Intent intent = new Intent(mContext,RecruitResultActitity.class);
			intent.putExtra(ExtraNames.POSITION_FROM, "POSITION_DETAIL");
			intent.putExtra(ExtraNames.POSITION_KEYWORD, "");
			intent.putExtra(ExtraNames.POSITION_COMPANYID, companyId);
			intent.putExtra(ExtraNames.POSITION_COMPANYNAME, mPositionObj.getCompanyName());
			intent.putExtra(ExtraNames.POSITION_ID, "" + mPositionObj.getId());// 职位id
			startActivity(intent);
		}else if (checkedId == R.id.btn_companystar){
			
			// The write-comment button is shown only for status 2, which matches the check in
			// onClick.
			int hasApply = -1;
			try {
				hasApply = mPositionObj.getStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			//未投递
			if (hasApply == 0) {
				layout_write.setVisibility(View.GONE);
			} else 	if (hasApply == 1) {
				layout_write.setVisibility(View.GONE);
			} else	if (hasApply == 2) {
				layout_write.setVisibility(View.VISIBLE);
			}
			
			
			mChooseNumber = 3;
			layout_star.setVisibility(View.VISIBLE);
			lv_comment.setVisibility(View.VISIBLE);
			layout_detail.setVisibility(View.GONE);
			btn_positiondesc.setTextColor(getResources().getColor(R.color.grey));
			btn_companydesc.setTextColor(getResources().getColor(R.color.grey));
			btn_companyoffer.setTextColor(getResources().getColor(R.color.grey));
			btn_companystar.setTextColor(getResources().getColor(R.color.grey_grey_black));
			// 展示评论，设置星星和数目
			showComment(mStartNumber);
			// 获取公司评价集合
			getCompanyComment(false);
		}
		// Scrolls so that the checked tab sits at its offset minus rdo2; for example the rating
		// tab scrolls to rdo4 minus rdo2, and the second tab to 0.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		mHorizontalScrollView.smoothScrollTo(
				(int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
	
		
	}

	// 展示评论用星星和评论数目
	private void showComment(int starnumber) {
		if (starnumber == 1) {
			tv_star.setText("1分");
			iv_star.setImageResource(R.drawable.xpyi);
			iv_star.setVisibility(View.VISIBLE);
		} else if (starnumber == 2) {
			tv_star.setText("2分");
			iv_star.setImageResource(R.drawable.xper);
			iv_star.setVisibility(View.VISIBLE);
		} else if (starnumber == 3) {
			tv_star.setText("3分");
			iv_star.setImageResource(R.drawable.xpsan);
			iv_star.setVisibility(View.VISIBLE);
		} else if (starnumber == 4) {
			tv_star.setText("4分");
			iv_star.setImageResource(R.drawable.xpsi);
			iv_star.setVisibility(View.VISIBLE);
		} else if (starnumber == 5) {
			tv_star.setText("5分");
			iv_star.setImageResource(R.drawable.xpwu);
			iv_star.setVisibility(View.VISIBLE);
		} else if (starnumber == 0) {
			tv_star.setText("");
			iv_star.setVisibility(View.GONE);
		}
	}
	/**
	 * 根据公司id取得公司评价
	 */
	private void getCompanyComment(final boolean IsRefresh) {
		// 获取公司评价
		if (HttpUtil.haveInternet(mContext)) {
			try {
				// Replaced before the request, so a failed call leaves an empty list that the
				// offer-tab path will treat as not loaded.
				mListComment = new ArrayList<CompannyCommentInfoObj>();
				FactoryProgressDialog.showProgressDialog(mContext);
				RequestParams params = new RequestParams();
				params.put("cId", "" + mPositionObj.getcId());
				String url = Constant.REST_URL + "CcommentsController/getByCid";
				FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String resut) {
						super.onSuccess(resut);
						FactoryProgressDialog.dismissProgressDialog();
						try {
							JSONObject object = new JSONObject(resut);
							boolean isSuccess = object.getBoolean("ok");
							if (isSuccess) {
								// 展示评论，设置星星和数目
								JSONObject dataobject = object.getJSONObject("objValue");
								// getInt truncates a fractional average, for example 3.7 becomes 3
								// and shows three stars.
								mStartNumber = dataobject.getInt("avg");
								showComment(mStartNumber);
								// Without a "comments" key the list stays empty and the count
								// shows 0.
								if(dataobject.has("comments")){
									JSONArray dataArray = dataobject.getJSONArray("comments");
									try {
										mListComment = JsonAnaUtils.jsonToList(CompannyCommentInfoObj.class, dataArray);
									} catch (Exception e) {
										e.printStackTrace();
										LogUtil.showFailureTost();
									}
								}
								// 更新评论集合
								updateView(IsRefresh);
							} else {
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
				LogUtil.showFailureTost();
			}
		} else {
			LogUtil.showTost(R.string.no_internet);
		}
	}

	/**
	 * Marks only the first comment as new when refreshing, and all others as not new; for example
	 * a refresh with 3 comments flags index 0 only. The adapter is then rebuilt and the count is
	 * formatted into the string resource.
	 */
	private void updateView(boolean IsRefresh) {
		if(mListComment.size() != 0){
			for (int i = 0; i < mListComment.size(); i++) {
				mListComment.get(i).setNew(false);
				if (IsRefresh && i == 0) {
					mListComment.get(i).setNew(true);
				} else {
					mListComment.get(i).setNew(false);
				}
			}
		}
		mAdapter = new CommentAdapter(mContext, mListComment);
		lv_comment.setAdapter(mAdapter);
		int size = mListComment.size();
		tv_starnumber.setText(String.format(mContext.getResources().getString(R.string.recruit_detail_companystarnumber), size));
	}
	
	/**
	 * Returns the offset dimension for the checked tab, or 0 when no tab is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (btn_positiondesc.isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (btn_companydesc.isChecked()) {
			return getResources().getDimension(R.dimen.rdo2);
		} else if (btn_companyoffer.isChecked()) {
			return getResources().getDimension(R.dimen.rdo3);
		} else if (btn_companystar.isChecked()) {
			return getResources().getDimension(R.dimen.rdo4);
		}
		return 0;
	}
	
	
	/**
	 * Ignores intents with a null or empty action; the user-info action reloads the global user
	 * info without opening any popup.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null || "".equals(action)) {
				return;
			}
			if (ExtraNames.BROADCAST_USERINFO.equals(action)) {
				// 从新获取用户信息
				getSfzstate(false);
			}
		}
	};
}
