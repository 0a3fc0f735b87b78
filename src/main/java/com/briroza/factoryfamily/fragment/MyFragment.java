/*
 * Hosts a six-page ViewPager of profile sections, shows the user's nickname and avatar from the
 * application-wide user info, and offers a daily sign-in button. A broadcast receiver is
 * registered when the view is created and unregistered when it is destroyed. On an avatar update
 * it reloads both avatar images and posts the new avatar to the server; on a money update it asks
 * MyPagerAdapter to reload. Much of the display state lives in static members of MyPagerAdapter
 * (name, password, sex and avatar views, the application list and its page), so onResume writes
 * into them after initView has built the adapter. Network calls go through the shared async client
 * on FactoryApplication.
 */
package com.briroza.factoryfamily.fragment;

import com.briroza.factoryfamily.comm.Constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.MyPagerAdapter;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.utils.CommonUtils;
import com.briroza.factoryfamily.utils.DeviceUtil;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFragment extends Fragment {
	/**
	 * Page views in the order the pager shows them; cleared and refilled on each initView so
	 * recreating the view does not duplicate pages.
	 */
	List<View> mViews = new ArrayList<View>();
	/**
	 * One title per page; the six entries line up index by index with the six layouts inflated in
	 * initView.
	 */
	String[] mTitles = new String[]{"空间", "钱包", "个人信息","身份信息","通知", "我的申请"};
	PagerTitleStrip pagerTitleStrip;
	PagerTabStrip pagerTabStrip;
	MyPagerAdapter pagerAdapter;
	private ImageView sign_button;
	ViewPager viewPager;
	TextView topView;
	View view, view1, view2,view3;
	Button btn1,btn2,btn3;
	private ImageView topButton;
	/**
	 * Static, so the title bar view can be reached from other classes without a fragment
	 * reference; it is reassigned each time initView runs.
	 */
	public static View view_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// Not attached to container here because the framework attaches the returned view itself.
		view = inflater.inflate(R.layout.my_fragment, container, false);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ExtraNames.BROADCAST_UPDATE_AVATAR);
		filter.addAction("UPDATE_MONEY");
		// Registered on the activity and paired with unregisterReceiver in onDestroyView, so the
		// receiver lives only as long as this fragment's view.
		getActivity().registerReceiver(receiver, filter);
		// Must run after inflation because initView looks up children of view.
		initView();
		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so this relies on onCreateView having run first.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null user info object or an unset static view in MyPagerAdapter surfaces as an
		// exception here and only prints a trace instead of stopping resume.
		try {
			MyPagerAdapter.userName.setText(FactoryApplication.getInstance().USERINFO.getNickname());
			MyPagerAdapter.password.setText(FactoryApplication.getInstance().ACCOUNTVO.getPassword());
			// Sex is kept as a string code: "0" shows the female label, "1" the male label, and
			// any other value leaves the label as it was.
			if("0".equals(FactoryApplication.getInstance().USERINFO.getSex())){
				MyPagerAdapter.userSex.setText("女");
			}
			else if("1".equals(FactoryApplication.getInstance().USERINFO.getSex())){
				MyPagerAdapter.userSex.setText("男");
			}
			topView.setText(FactoryApplication.getInstance().USERINFO.getNickname());
			ImageOptions options = new ImageOptions();
			// AQuery rounds the image corners by this radius in pixels, giving the avatar a
			// rounded look.
			options.round = 150;
			// A remote image is loaded only for a non-empty avatar path; the URL is FILE_URL
			// followed by the stored relative path.
			if(FactoryApplication.getInstance().USERINFO.getAvatarSrc() != null && !"".equalsIgnoreCase(FactoryApplication.getInstance().USERINFO.getAvatarSrc())){
				FactoryApplication.aquery.id(MyPagerAdapter.userAvator).image(
						Constant.FILE_URL + FactoryApplication.getInstance().USERINFO.getAvatarSrc(), options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When MyPagerAdapter.hasRequest is true, the application list is reset: cleared, redrawn
		// empty, its page set back to 1 and the first page requested again for the current user.
		if (MyPagerAdapter.hasRequest) {
			String userId = FactoryApplication.getInstance().USERINFO.getId();
			MyPagerAdapter.mListPosition.clear();
			MyPagerAdapter.mAdapter.notifyDataSetChanged();
			MyPagerAdapter.mPage = 1;
			MyPagerAdapter.getPosition(MyPagerAdapter.mPage, userId);
		}
	}

	void initView() {
		view_title = view.findViewById(R.id.view_title);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		topView = (TextView) view.findViewById(R.id.top_title);
		topButton = (ImageView) view.findViewById(R.id.top_button);
		// Without an avatar path both the header button and the adapter's avatar view fall back to
		// the default drawable.
		try {
			if(FactoryApplication.getInstance().USERINFO.getAvatarSrc() != null && !"".equalsIgnoreCase(FactoryApplication.getInstance().USERINFO.getAvatarSrc())){
				ImageOptions options = new ImageOptions();
				options.round = 150;
				FactoryApplication.aquery.id(topButton).image(
						Constant.FILE_URL + FactoryApplication.getInstance().USERINFO.getAvatarSrc(), options);
				FactoryApplication.aquery.id(MyPagerAdapter.userAvator).image(
						Constant.FILE_URL + FactoryApplication.getInstance().USERINFO.getAvatarSrc(), options);
			}else{
				FactoryApplication.aquery.id(topButton).image(R.drawable.mrtx);
				FactoryApplication.aquery.id(MyPagerAdapter.userAvator).image(R.drawable.mrtx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pagertab);
		// 添加item
		mViews.clear();
		
		// Inflated with a null parent; the order zone, wallet, personal info, identity info,
		// notifications, my applications must match mTitles.
		mViews.add(getActivity().getLayoutInflater().inflate(
                R.layout.my_zone_viewpager, null));
		mViews.add(getActivity().getLayoutInflater().inflate(
                R.layout.my_money_viewpager, null));
		mViews.add(getActivity().getLayoutInflater().inflate(
                R.layout.my_info_viewpager, null));
		mViews.add(getActivity().getLayoutInflater().inflate(
                R.layout.my_indentinfo, null));
		mViews.add(getActivity().getLayoutInflater().inflate(
                R.layout.my_notification_viewpager, null));
		mViews.add(getActivity().getLayoutInflater().inflate(
                R.layout.my_position, null));
		
		sign_button = (ImageView) view.findViewById(R.id.sign_button);
		
		pagerAdapter = new MyPagerAdapter(getActivity(), mViews, mTitles);

		viewPager.setAdapter(pagerAdapter);
		// Opens on the first page.
		viewPager.setCurrentItem(0);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(
				R.color.color_bg));
		pagerTabStrip.setTextColor(getResources().getColor(R.color.grey));
		pagerTabStrip.setClickable(false);
		pagerTabStrip.setTextSpacing(0);
		pagerTabStrip.setDrawFullUnderline(false);
		// 18dp is converted to pixels by DeviceUtil and passed with COMPLEX_UNIT_PX, so the tab
		// text scales with screen density.
		pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dip2px(getActivity(), 18));
		pagerTabStrip
				.setBackgroundColor(getResources().getColor(R.color.color_bg));

		// This later call overrides the earlier setDrawFullUnderline(false), so the full underline
		// is drawn.
		pagerTabStrip.setDrawFullUnderline(true);
		
		try {
			// Concatenating with "" turns a null nickname into the text "null" instead of passing
			// null to setText.
			topView.setText(""+FactoryApplication.getInstance().USERINFO.getNickname());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sign_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				signEveryDay();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// With six pages pos is 0 to 5, so the modulo leaves it unchanged, e.g. selecting
				// page 4 sets item 4.
				viewPager.setCurrentItem(pos % 6);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Posts the user id to the attendance endpoint. The progress dialog is shown before the
	 * request and dismissed in both callbacks. On success, "ok" true builds a message with the
	 * points from objValue and false gives the already-signed message; then the adapter reloads
	 * money and a popup shows the message. If parsing throws before the message is set, getMoney
	 * is skipped, a failure toast appears and the popup still opens with an empty message.
	 */
	private void signEveryDay(){
		String url = Constant.REST_URL + "UattendanceController/addUattendance";
		try {
			RequestParams params = new RequestParams();
			// Concatenation sends "null" when the user id is null.
			params.put("uId",""+FactoryApplication.getInstance().USERINFO.getId());
			FactoryProgressDialog.showProgressDialog(getActivity());
			FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					FactoryProgressDialog.dismissProgressDialog();
				}
				
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					FactoryProgressDialog.dismissProgressDialog();
					String sign = "";
					try {
						JSONObject jo = new JSONObject(result);
						if(jo.getBoolean("ok")){
							sign = "恭喜您，签到成功！\n获得" + jo.getString("objValue") + "积分";
						}else{
							sign = "今日已签到";
						}
						MyPagerAdapter.getMoney();
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
					CommonUtils.initSignPopupDailog(getActivity(), sign);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Closes the dialog if building or sending the request threw after it was shown.
			FactoryProgressDialog.dismissProgressDialog();
		}
	}
	
	/**
	 * 修改用户信息
	 */	
	private void renamePersonInfo(String nickname,String avatarSrc,String sex,String password) {
		// Every field is sent even when empty; the receiver calls this with only avatarSrc filled
		// in. A successful response is ignored and a failure shows a toast.
		String url = Constant.REST_URL + "account/updateUserInfo";
		try {
			RequestParams params = new RequestParams();
			params.put("phone",FactoryApplication.getInstance().ACCOUNTVO.getCellPhone());
			params.put("uid",FactoryApplication.getInstance().USERINFO.getId());
			params.put("nickname",nickname);
			params.put("avatarSrc",avatarSrc);
			params.put("sex",sex);
			params.put("password",password);
			FactoryApplication.client.post(url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							LogUtil.showFailureTost();
						}

						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Actions are matched case-insensitively against the two actions registered in onCreateView.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ExtraNames.BROADCAST_UPDATE_AVATAR.equalsIgnoreCase(intent
					.getAction())) {
				String avatarUname = intent.getStringExtra("avatarUname");
				// The new avatar is stored in the shared user info first, so the header URL built
				// below from USERINFO and later onResume calls use the new value.
				FactoryApplication.getInstance().USERINFO.setAvatarSrc(avatarUname);
				ImageOptions options = new ImageOptions();
				options.round = 150;
				FactoryApplication.aquery.id(MyPagerAdapter.userAvator).image(
						Constant.FILE_URL + avatarUname, options);
				FactoryApplication.aquery.id(topButton).image(
						Constant.FILE_URL + FactoryApplication.getInstance().USERINFO.getAvatarSrc(), options);
				// 修改服务器头像
				renamePersonInfo("", avatarUname, "", "");
			}else if("UPDATE_MONEY".equalsIgnoreCase(intent.getAction())){
				// A money update only triggers the adapter's money reload; nothing else on this
				// screen changes.
				MyPagerAdapter.getMoney();
			}
		}
	};

}
