package com.briroza.factoryfamily.tainyi;

import android.os.Bundle;

import cn.open189.api.http.Callback;
import cn.open189.api.http.HttpHelper;
import cn.open189.api.http.requestlistener.DefaultRequestListener;
import cn.open189.api.util.DigestHelper;

/**
 * Ability API Interface
 */
public class AbilityAPI {

	public static String getSign(Bundle params) {
		String stringToSign = params.getString("app_id")
				+ params.getString("access_token");
		if (params.containsKey("timestamp"))
			stringToSign += params.getString("timestamp");
		if (params.containsKey("state"))
			stringToSign += params.getString("state");
		stringToSign += params.getString("app_secret");

		return DigestHelper.md5Hex(stringToSign);
	}

	/**
	 * Make HTTP GET call to specific endpoint using Java-SDK HTTP method
	 * 
	 * @param endPoint
	 *            Ability endpoint
	 * @param p
	 *            Parameters
	 * @param cb
	 *            Callback
	 */
	public static void makeCall(String endPoint, Bundle p, Callback cb) {
		if (!p.containsKey("sign"))
			p.putString("sign", getSign(p));

		Bundle query = new Bundle(p);
		query.remove("app_secret");// 密钥只参与签名，不随请求发出
		HttpHelper.doGet(endPoint, null, query, new DefaultRequestListener(cb));
	}
}
