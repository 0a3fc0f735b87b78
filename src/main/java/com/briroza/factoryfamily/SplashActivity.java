/*
 * Splash screen that decides between showing a tour dialog and going straight to LoginWayActivity,
 * and sends a one-time Wi-Fi report to the server. onCreate reads the saved flags and stores the
 * device ID in Constant.DEVICE_ID. It then works out isShowTour, posts gotoLoginAct, and on first
 * launch reads the current SSID and passes it to catchDownLoad. gotoLoginAct reads isShowTour.
 * Because it goes through the main message queue, it runs only after onCreate has returned.
 */
package com.briroza.factoryfamily;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.utils.SharedPreferencesUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.TourDialogViewPhone;

import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends Activity {

	/**
	 * Read by gotoLoginAct when it runs, so any value set later in onCreate still counts.
	 */
	public boolean isShowTour = false;
	/**
	 * Once true in preferences, later launches skip the SSID report.
	 */
	public boolean isCatchedSSID = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		isShowTour = SharedPreferencesUtil.getBoolean(this, "isshowtour");
		isCatchedSSID = SharedPreferencesUtil.getBoolean(this, Constant.IS_CATCHED_WIFI_SSID);
		
		// Must be set before catchDownLoad runs, because that method sends Constant.DEVICE_ID as a
		// request parameter.
		Constant.DEVICE_ID = android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);//设备id

		
		if (!isShowTour) {
			try {
				// The tour is forced when the installed versionCode is above the stored
				// "originalversion". For example, installed 5 and stored 4 shows the tour, while 5
				// and 5 goes to login. The stored value is not written here.
				int nowVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
				int originalVersion = SharedPreferencesUtil.getInt(this, "originalversion");
				if(nowVersion>originalVersion){
					isShowTour = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// A zero delay still queues the runnable on the main looper, so it fires after the rest of
		// onCreate, including the Wi-Fi block, has run.
		mHandler.postDelayed(gotoLoginAct, 0);	
		
	    try {
			WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
	    	wifiMgr.getWifiState();
	    	WifiInfo info = wifiMgr.getConnectionInfo();
	    	String wifiId = info.getSSID();
	    	// Android returns UTF-8 SSIDs wrapped in double quotes. replaceAll strips every quote,
	    	// so "\"Office\"" becomes Office.
	    	if(wifiId.startsWith("\"")){
    			wifiId = wifiId.replaceAll("\"", "");
	    	}
	    	if(!isCatchedSSID && wifiId !=null && !"".equals(wifiId)){
	    		catchDownLoad(wifiId);
	    	}
	    	// Saved even when the SSID is empty, so only one attempt is made. If an exception is
	    	// thrown earlier in the try block, this line is skipped and the next launch tries
	    	// again.
	    	SharedPreferencesUtil.saveBoolean(this, Constant.IS_CATCHED_WIFI_SSID, true);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	}

	/**
	 * The field is initialised when the activity is constructed, so it exists before onCreate uses
	 * it. A message with what == 1 re-posts gotoLoginAct; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mHandler.postDelayed(gotoLoginAct, 0);
				break;
			}
		};
	};
	/**
	 * 跳转到登陆页
	 */
	Runnable gotoLoginAct = new Runnable() {
		@Override
		public void run() {
			// The tour branch does not call finish; the dialog is given this activity as its
			// context.
			if (isShowTour) {
				TourDialogViewPhone tourDialogView = new TourDialogViewPhone(SplashActivity.this);
				tourDialogView.showDialog();
			} else {
				startActivity(new Intent(SplashActivity.this, LoginWayActivity.class));
				finish();
			}
		}
	};
	/**
	 * Posts the SSID as "rcode" and the device ID under the key "decive". The call is
	 * asynchronous, so this method returns before any response arrives. A failure callback only
	 * runs the default handling.
	 */
	private void catchDownLoad(final String rcode){
	  	String url = Constant.REST_URL + "AppDownloadController/addAppDownload";
        try {
            RequestParams params = new RequestParams();
            params.put("rcode", rcode);
            params.put("decive", Constant.DEVICE_ID);
            FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                   
                }  
    
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                    	// Any progress dialog is dismissed before parsing, so a malformed body
                    	// still clears it before the failure toast.
                    	FactoryProgressDialog.dismissProgressDialog();
        		    	JSONObject jobd = new JSONObject(result);
      			  		// 响应缺少 "ok" 字段时抛出异常并提示失败
      			  		jobd.getBoolean("ok");
        		    } catch (Exception e) {
        		    	e.printStackTrace();
        		    	LogUtil.showFailureTost();
        		    }
                }
			});	
        } catch (Exception e) {
	    	e.printStackTrace();	    	
	    }
	}

}
