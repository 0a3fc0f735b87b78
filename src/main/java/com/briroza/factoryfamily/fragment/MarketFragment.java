/*
 * Shows a partner web page in a WebView and signs the user in by single sign-on with the access
 * token on the application's ACCOUNTVO. getAccountVo refreshes ACCOUNTVO from the server, then
 * initView loads the sign-on URL if a token exists, or an OAuth authorize page if not. When that
 * page redirects to Constant.ADMIN_URL, the WebView callbacks extract the code from the URL.
 * refreshToken exchanges the code for a new token and reloads the sign-on URL. ADMIN_URL pages
 * stay hidden, and a progress dialog covers loading.
 */
package com.briroza.factoryfamily.fragment;

import com.briroza.factoryfamily.comm.Constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.AccountInfoObj;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MarketFragment extends Fragment {
    private View view;
    private String url;
    private WebView mWebView;
    /** 已换过令牌的授权码（只能用一次） **/
    private String mExchangedCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.market_fragment, container, false);
        // The account refresh comes first; initView runs only from its callbacks, so the WebView
        // is configured after the network reply.
        getAccountVo();
        return view;
    }

    /**
     * 得到单点登录的URL
     */
    private String getUrl() {
        // Fallback result: if building the sign-on URL throws, this plain partner page is returned
        // without sign-on parameters.
        String ssoUrl = Constant.E189_URL + "wap/partner/stylehead/mcm.do";
        String version = "";
        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    PackageManager.GET_META_DATA);
            version = pinfo.versionName;
            String clientid = "YOUR_CLIENT_ID";
            // Milliseconds at the moment the URL is built, so each call produces a different URL.
            long timeStamp = System.currentTimeMillis();
            String accessToken = FactoryApplication.getInstance().ACCOUNTVO.getAccesstoken();
            String clientIp = "";
            // returnURL is the partner page itself, URL-encoded as UTF-8 because it sits inside
            // another query string; clientIp is sent empty.
            String returnurl = "";
            returnurl = URLEncoder.encode(Constant.E189_URL + "wap/partner/stylehead/mcm.do", "UTF-8");
            ssoUrl = Constant.OPEN189_URL + "api/oauth2/account/unifyWapLessLogin.do" + "?clientId=" + clientid
                    + "&timeStamp=" + timeStamp + "&accessToken=" + accessToken + "&clientIp=" + clientIp + "&version="
                    + version + "&returnURL=" + returnurl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssoUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        if (getActivity() == null) {// 回复到达时页面已离开
            return;
        }
        // A non-null, non-empty token goes straight to sign-on. Otherwise the authorize page is
        // loaded; its redirectUri is ADMIN_URL, the prefix the callbacks below watch for.
        if (FactoryApplication.getInstance().ACCOUNTVO.getAccesstoken() != null
                && !"".equals(FactoryApplication.getInstance().ACCOUNTVO.getAccesstoken())) {
            url = getUrl();
        } else {
            url = Constant.OPEN189_URL + "api/oauth2/authorize.do?wap=2&responseType=code" + "&clientId=YOUR_CLIENT_ID"
                    + "&state=100"
                    + "&redirectUri=" + Constant.ADMIN_URL;
        }
        mWebView = (WebView) view.findViewById(R.id.webview);
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);

        mWebView.getSettings().setRenderPriority(RenderPriority.HIGH);// 减少重复绘制页面
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setDatabaseEnabled(true);
        // Database and app-cache storage go into private app directories named "database" and
        // "cache".
        String databasePath = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(databasePath);

        mWebView.getSettings().setAppCacheEnabled(true);
        String appCaceDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setAppCachePath(appCaceDir);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation, redirects included, inside this WebView,
                // so the callbacks below see the ADMIN_URL redirect.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                try {
                    FactoryProgressDialog.showProgressDialog(getActivity());

                    // Reads the WebView's current URL, not the url argument. For example,
                    // ADMIN_URL followed by "?code=abc&state=100" splits on "&" into two pieces.
                    // The first contains "code", and the text after "code=" is "abc". Loading
                    // stops, the code goes to refreshToken, and the return skips the remaining
                    // pieces.
                    String rulstr = mWebView.getUrl();
                    mWebView.setVisibility(View.INVISIBLE);
                    if (rulstr.startsWith(Constant.ADMIN_URL)) {
                        String[] vstr = rulstr.split("&");
                        for (String vstrstr : vstr) {
                            if (vstrstr.contains("code")) {
                                String accesscodestr = vstrstr.split("code=")[1];
                                mWebView.stopLoading();
                                refreshToken(FactoryApplication.getInstance().ACCOUNTVO.getCellPhone(), accesscodestr);// 更换新的url
                                return;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Repeats the extraction from onPageStarted. refreshToken drops a code it has
                    // already taken, so seeing one redirect in both callbacks sends one request.
                    // Only pages outside ADMIN_URL are made visible here.
                    String rulstr = mWebView.getUrl();
                    if (rulstr.startsWith(Constant.ADMIN_URL)) {
                        mWebView.setVisibility(View.INVISIBLE);
                        String[] vstr = rulstr.split("&");
                        for (String vstrstr : vstr) {
                            if (vstrstr.contains("code")) {
                                String accesscodestr = vstrstr.split("code=")[1];
                                mWebView.stopLoading();
                                refreshToken(FactoryApplication.getInstance().ACCOUNTVO.getCellPhone(), accesscodestr);
                                break;
                            }
                        }
                    } else {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    // Closed after every finished page; refreshToken also closes it when its
                    // request ends.
                    FactoryProgressDialog.dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.loadUrl(url);
        // The page stays hidden until onPageFinished reaches a URL outside ADMIN_URL.
        mWebView.setVisibility(View.INVISIBLE);
    }

    private void getAccountVo() {
        RequestParams params = new RequestParams();
        params.put("phone", FactoryApplication.getInstance().ACCOUNTVO.getCellPhone());
        String apiurl = Constant.REST_URL + "account/selAccountByPhone";

        FactoryApplication.getInstance().client.post(apiurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                // On failure the view is still built, using the ACCOUNTVO already held.
                super.onFailure(arg0, arg1);
                initView();
            }

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    JSONObject obj = new JSONObject(arg0);
                    boolean isOk = obj.getBoolean("ok");
                    if (isOk) {
                        JSONObject objValue = obj.getJSONObject("objValue");
                        Gson gson = new Gson();
                        // Replaces the application's whole ACCOUNTVO with the server copy, so
                        // initView and getUrl read the fresh token.
                        FactoryApplication.getInstance().ACCOUNTVO = gson.fromJson(objValue.toString(),
                                AccountInfoObj.class);
                        initView();
                    } else {
                        // When "ok" is false, only a failure message appears and initView is not
                        // called, so nothing is loaded into the WebView.
                        LogUtil.showFailureTost();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.showFailureTost();
                }
            }
        });
    }

    private void refreshToken(String phonenumber, String code) {
        // Both page callbacks can report the same redirect, so a code equal to the last one taken
        // is dropped. The field is set before the request, so a code whose exchange failed is not
        // sent again.
        if (code.equals(mExchangedCode)) {
            return;
        }
        mExchangedCode = code;
        String apiurl = Constant.REST_URL + "account/refreshToken";
        try {
            RequestParams params = new RequestParams();
            params.put("code", "" + code);
            params.put("phone", "" + phonenumber);
            FactoryApplication.getInstance().client.post(apiurl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);

                    FactoryProgressDialog.dismissProgressDialog();
                    LogUtil.showFailureTost();
                }

                @Override
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);
                    try {
                        FactoryProgressDialog.dismissProgressDialog();
                        JSONObject obj = new JSONObject(arg0);
                        boolean isOk = obj.getBoolean("ok");
                        if (isOk) {
                            // objValue carries the new token as a string. With it stored, getUrl
                            // builds a sign-on URL, and the back/forward list is cleared before
                            // that URL loads.
                            FactoryApplication.getInstance().ACCOUNTVO.setAccesstoken(obj.getString("objValue"));
                            url = getUrl();
                            mWebView.clearHistory();
                            mWebView.loadUrl(url);
                        } else {
                            LogUtil.showFailureTost();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.showFailureTost();
                    }
                }
            });

        } catch (Exception e) {
            // A failure while building or posting the request only closes the progress dialog.
            e.printStackTrace();
            FactoryProgressDialog.dismissProgressDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
