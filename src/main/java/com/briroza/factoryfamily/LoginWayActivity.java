/*
 * Signs a user in by phone number through two chained requests. login posts the phone number,
 * stores the account in FactoryApplication.ACCOUNTVO and passes its uId to getUserInfo.
 * getUserInfo stores the user and two document photos, sets Constant.IS_RUNNING and opens
 * MainActivity. The progress dialog opened in login stays up across both requests and is dismissed
 * on every way either request can end, and showReason turns a response whose ok is false into a
 * toast.
 */
package com.briroza.factoryfamily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.AccountInfoObj;
import com.briroza.factoryfamily.entity.PhotoInfoObj;
import com.briroza.factoryfamily.entity.UserInfoObj;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;

import org.json.JSONObject;

/**
 * 登录：按手机号取账号，再取用户信息，进入主页
 */
public class LoginWayActivity extends Activity {

	private EditText et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_way);
		et_phone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String phone = et_phone.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces also counts as empty.
		if ("".equals(phone)) {
			LogUtil.showTost("请输入手机号");
			return;
		}
		if (!HttpUtil.haveInternet(this)) {
			LogUtil.showTost(R.string.no_internet);
			return;
		}
		FactoryProgressDialog.showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		FactoryApplication.client.post(Constant.REST_URL + "account/selAccountByPhone", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						FactoryProgressDialog.dismissProgressDialog();
						LogUtil.showFailureTost();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject jo = new JSONObject(result);
							// The response carries a boolean ok; on success objValue holds the
							// account as JSON.
							if (jo.getBoolean("ok")) {
								FactoryApplication.ACCOUNTVO = new Gson().fromJson(
										jo.getJSONObject("objValue").toString(), AccountInfoObj.class);
								// The dialog is left open here; getUserInfo dismisses it when the
								// second request finishes.
								getUserInfo(FactoryApplication.ACCOUNTVO.getuId());
							} else {
								FactoryProgressDialog.dismissProgressDialog();
								showReason(jo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							FactoryProgressDialog.dismissProgressDialog();
							LogUtil.showFailureTost();
						}
					}
				});
	}

	/**
	 * 取用户信息，成功后进入主页
	 */
	private void getUserInfo(String uId) {
		RequestParams params = new RequestParams();
		params.put("uId", uId);
		FactoryApplication.client.post(Constant.REST_URL + "UserInfoController/getUserInfoByUid", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						FactoryProgressDialog.dismissProgressDialog();
						LogUtil.showFailureTost();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// Dismissed before parsing, so the dialog closes whether the response
						// succeeds, is refused or throws.
						FactoryProgressDialog.dismissProgressDialog();
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getBoolean("ok")) {
								JSONObject user = jo.getJSONObject("objValue");
								FactoryApplication.USERINFO = JsonAnaUtils.jsonToObject(UserInfoObj.class, user);
								FactoryApplication.SFZPHOTOINFO = photo(user.optString("sfzSrc"));
								FactoryApplication.REPORTPHOTOINFO = photo(user.optString("reportSrc"));
								// MainActivity checks this flag in onCreate and restarts from the
								// splash screen when it is false.
								Constant.IS_RUNNING = true;
								startActivity(new Intent(LoginWayActivity.this, MainActivity.class));
								// Finishing removes the login screen, so back from the main page
								// does not return to it.
								finish();
							} else {
								showReason(jo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}
				});
	}

	/** 已上传的证件照片，没有时为 null **/
	private static PhotoInfoObj photo(String docSrc) {
		// optString returns an empty string when the key is absent and the text null when the
		// value is JSON null; both mean no photo was uploaded, so the field stays null.
		if ("".equals(docSrc) || "null".equals(docSrc)) {
			return null;
		}
		PhotoInfoObj photo = new PhotoInfoObj();
		photo.setDocSrc(docSrc);
		return photo;
	}

	/** 服务器给出的原因 **/
	private void showReason(JSONObject jo) {
		// Prefers errorReason; without it, falls back to objValue as text, and to an empty string
		// when neither key exists.
		LogUtil.showTost(jo.optString("errorReason", jo.optString("objValue")));
	}
}
