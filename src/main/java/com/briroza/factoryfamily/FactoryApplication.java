/*
 * Holds process-wide state. onCreate builds the shared HTTP client and image loader and
 * initializes the map SDK. The login flow fills the static user, account and photo fields, and the
 * screens read them. getInstance and getContext return null until onCreate has run, and restartApp
 * sends the user back to the splash screen when that state is lost.
 */
package com.briroza.factoryfamily;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.AsyncHttpClient;
import com.briroza.factoryfamily.entity.AccountInfoObj;
import com.briroza.factoryfamily.entity.PhotoInfoObj;
import com.briroza.factoryfamily.entity.UserInfoObj;

/**
 * 全局：网络客户端、图片加载和登录用户
 */
public class FactoryApplication extends Application {

	/**
	 * Set in onCreate and used by getInstance, getContext and restartApp's startActivity.
	 */
	private static FactoryApplication instance;

	public static AsyncHttpClient client;
	public static AQuery aquery;
	/** 当前用户 **/
	public static UserInfoObj USERINFO;
	public static AccountInfoObj ACCOUNTVO;
	/** 身份证照片、体检报告照片 **/
	public static PhotoInfoObj SFZPHOTOINFO, REPORTPHOTOINFO;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		client = new AsyncHttpClient();
		aquery = new AQuery(this);
		SDKInitializer.initialize(this);
	}

	public static FactoryApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * 未登录（如进程被回收后恢复）时从启动页重新开始，并清掉当前的任务栈。
	 * 调用方在返回后还会继续执行，所以先放入空的用户信息，免得它们出错
	 */
	public static void restartApp() {
		if (USERINFO == null) {
			USERINFO = new UserInfoObj();
		}
		if (ACCOUNTVO == null) {
			ACCOUNTVO = new AccountInfoObj();
		}
		Intent intent = new Intent(instance, SplashActivity.class);
		// NEW_TASK is needed because the intent is started from the application context rather
		// than an activity; CLEAR_TASK removes every activity left in the old stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		instance.startActivity(intent);
	}
}
