/*
 * Lets the user pick a recruitment city from a list loaded from the server, and writes the choice
 * into the static RecruitsFragement.selectCity and selectCityCode fields before finishing.
 * onCreate first wires the views and seeds a default selection from Constant or a fixed 上海 entry,
 * then requests CityController/getAll. Each parsed city gets a pinyin spelling and a sort letter,
 * and the list is re-sorted into a CityAdapter. A city tap reaches the activity as message 0 on
 * the handler passed to that adapter, and the letter side bar scrolls to the first city of the
 * touched letter.
 */
package com.briroza.factoryfamily.recruit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.CityAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.CityInfoObj;
import com.briroza.factoryfamily.fragment.RecruitsFragement;
import com.briroza.factoryfamily.utils.AlphaCompartor;
import com.briroza.factoryfamily.utils.CharactorUtils;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.ListSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecruitCitySelectActivity extends Activity implements
		View.OnClickListener {
	
	/**
	 * Created empty in getAllData, so the side bar listener can read its size before any city
	 * arrives.
	 */
	private List<CityInfoObj> mListCity;
	private CityAdapter adapter;
	private RelativeLayout layout_back;
	private ListSideBar listSideBar;
	private TextView tv_letter;
	private TextView tv_currentcity;
	private ListView lv_city;
	private Context mContext;

	/**
	 * Receives messages from the CityAdapter it is passed to. For what 0, obj carries the tapped
	 * CityInfoObj, whose name and code become the shared selection before the activity closes;
	 * other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 保存城市
				CityInfoObj cityObj=(CityInfoObj) msg.obj;
				RecruitsFragement.selectCity=cityObj.getCity();
				RecruitsFragement.selectCityCode=cityObj.getCitycode();
				finish();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit_cityselect);
		// When Constant.IS_RUNNING is false a restart is requested, yet the rest of onCreate still
		// runs.
		if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
		mContext = this;
		// getAllView must run first, because the response handler started by getAllData calls
		// updateView, which sets the adapter on lv_city.
		getAllView();
		getAllData();
	}

	private void getAllView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
		tv_letter = (TextView) findViewById(R.id.fast_position);
		tv_currentcity = (TextView) findViewById(R.id.tv_currentcity);
		lv_city = (ListView) findViewById(R.id.lv_city);

		layout_back.setOnClickListener(this);
		tv_currentcity.setOnClickListener(this);
		listSideBar.setTextView(tv_letter);
		
		
		// Seeds a selection only when no code exists. It uses the located city and code when both
		// are known, otherwise 上海 with code 289; an existing non-empty code is left untouched.
		if(RecruitsFragement.selectCityCode==null||"".equalsIgnoreCase(RecruitsFragement.selectCityCode)){
			if (Constant.CURRENT_CITY != null
					&& Constant.CURRENT_CITY_CODE != null) {
				RecruitsFragement.selectCity=Constant.CURRENT_CITY;
				RecruitsFragement.selectCityCode=Constant.CURRENT_CITY_CODE;
			}else{
				RecruitsFragement.selectCity="上海";
				RecruitsFragement.selectCityCode="289";
			}
		}
		
		// onClick decides from this label text, so the label follows the same fallback and shows
		// 上海 whenever either located value is null.
		if (Constant.CURRENT_CITY != null
				&& Constant.CURRENT_CITY_CODE != null) {
			tv_currentcity.setText(Constant.CURRENT_CITY);
		}else{
			tv_currentcity.setText("上海");
		}
		

		listSideBar
				.setOnTouchingLetterChangedListener(new ListSideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String letter) {
						// 该字母首次出现的位置
						if (mListCity.size() != 0) {
							int position = adapter
									.getPositionForSection(letter.charAt(0));
							if (position != -1) {
								lv_city.setSelection(position);
							}
						}
					}
				});
	}

	/**
	 * Without a connection only a toast is shown and the list stays empty. The reply is expected
	 * as {ok, objValue:[{name, citycode}]}, and ok false, a parse error or a request failure each
	 * end in the generic failure toast.
	 */
	private void getAllData() {
		mListCity = new ArrayList<CityInfoObj>();
		if (HttpUtil.haveInternet(mContext)) {
			FactoryProgressDialog.showProgressDialog(mContext);
			String url = Constant.REST_URL + "CityController/getAll";
			FactoryApplication.client.get(url,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String resut) {
							super.onSuccess(resut);
							FactoryProgressDialog.dismissProgressDialog();
							try {
								JSONObject object = new JSONObject(resut);
								boolean isSuccess = object.getBoolean("ok");
								if (isSuccess) {
									JSONArray dataArray = object.getJSONArray("objValue");
									int i = 0;
									try {
										for (; i < dataArray.length(); i++) {
											JSONObject jsonObject=dataArray.getJSONObject(i);
											CityInfoObj obj=new CityInfoObj();
											String city = jsonObject
													.getString("name");
											// The pinyin spelling yields the sort letter that
											// AlphaCompartor orders by and that the side bar's
											// section lookup matches against.
											String citypinyin = CharactorUtils
													.getPingYin(city);
											String letter = CharactorUtils
													.getAlpha(citypinyin);
											obj.setCity(city);
											obj.setCitycode(jsonObject.getString("citycode"));
											obj.setSpell(citypinyin);
											obj.setSortLetters(letter);
											mListCity.add(obj);
											// Runs once per parsed city, so n cities give n sorts
											// and n new adapters; only the final pass shows the
											// complete list.
											updateView();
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
		} else {
			LogUtil.showTost(R.string.no_internet);
		}
	}

	/**
	 * Sorts the shared list in place and installs a fresh adapter holding the handler, so taps on
	 * the new rows still reach case 0.
	 */
	private void updateView() {
		Collections.sort(mListCity, new AlphaCompartor());
		adapter = new CityAdapter(this, mListCity, handler);
		lv_city.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		// A label of 上海 stores the fixed code 289 even if Constant.CURRENT_CITY_CODE holds another
		// value. Any other label stores the located city and code as they are.
		case R.id.tv_currentcity:
			String city=tv_currentcity.getText().toString().trim();
			if(city!=null&&!"".equals(city)&&"上海".equals(city)){
				RecruitsFragement.selectCity="上海";
				RecruitsFragement.selectCityCode="289";
			}else{
				RecruitsFragement.selectCity=Constant.CURRENT_CITY;
				RecruitsFragement.selectCityCode=Constant.CURRENT_CITY_CODE;
			}
			finish();
			break;

		default:
			break;
		}
	}

}
