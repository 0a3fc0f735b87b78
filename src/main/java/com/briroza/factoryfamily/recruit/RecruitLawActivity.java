/*
 * Offers two tabs: one submits a rights complaint text to RightsController/addRights, and the
 * other searches legal entries by title through LegalController/getByTitle and lists them. A
 * submit tap stores the trimmed text in mWeiquanContent, then getSfzstate reloads the user record
 * into the shared FactoryApplication USERINFO. getUserInfo then uses that record to submit, to
 * refuse while the record is under review, or to offer a popup leading to RecruitWriteActitity.
 * Because the text is read on the tap, the later asynchronous submission sends what was typed at
 * that moment.
 */
package com.briroza.factoryfamily.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.LawAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.LegalInfoObj;
import com.briroza.factoryfamily.entity.UserInfoObj;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.PopupWindowBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecruitLawActivity extends Activity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private RelativeLayout layout_right;
    private ImageView iv_search;
    private TextView tv_title;
    private TextView tv_notice;
    private EditText et_search;
    private View view_title;
    private TextView tv_weiquan;
    private TextView tv_law;
    private ListView lv_law;
    private EditText et_weiquan;

    private Context mContext;
    /**
     * Holds the open popup, or null. Each popup button dismisses it and clears this field, and
     * getUserInfo checks it before submitting.
     */
    private PopupWindow window;
    private List<LegalInfoObj> mListLaw;
    private LawAdapter mAdapter;
    /**
     * Holds the last search text for the legal tab, and is reset to empty whenever that tab is
     * chosen.
     */
    private String mZhengfaSearchstr;
    private String mWeiquanContent;
    /**
     * Read once in initData from the global user record, so later replacements of that record do
     * not change the uId sent.
     */
    private String mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_law);
        if (!Constant.IS_RUNNING) {
            FactoryApplication.restartApp();
        }
        mContext = this;
        // initData reads FactoryApplication USERINFO, which must be non-null at this point.
        // getAllView only binds views and listeners, so nothing loads until a tab or button is
        // tapped.
        initData();
        getAllView();
    }

    private void initData() {
        mUserId = FactoryApplication.getInstance().USERINFO.getId();
        mWeiquanContent = "";
        mZhengfaSearchstr = "";
    }

    private void getAllView() {
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_right = (RelativeLayout) findViewById(R.id.layout_right);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        et_search = (EditText) findViewById(R.id.et_search);
        view_title = findViewById(R.id.view_title);
        tv_weiquan = (TextView) findViewById(R.id.tv_weiquan);
        tv_law = (TextView) findViewById(R.id.tv_law);
        lv_law = (ListView) findViewById(R.id.lv_law);
        et_weiquan = (EditText) findViewById(R.id.et_weiquan);

        iv_search.setOnClickListener(this);
        layout_right.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        tv_weiquan.setOnClickListener(this);
        tv_law.setOnClickListener(this);

    }

    /**
     * Posts uId to UserInfoController/getUserInfoByUid so the submission decision uses fresh data.
     * On ok true, objValue is parsed into a UserInfoObj that replaces the shared USERINFO, so
     * other screens see it too. Ok false, a parse error or a request failure show the generic
     * failure toast, and nothing is submitted.
     */
    private void getSfzstate() {
        RequestParams params = new RequestParams();
        params.put("uId", mUserId);
        FactoryApplication.client.post(Constant.REST_URL + "UserInfoController/getUserInfoByUid", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                FactoryProgressDialog.dismissProgressDialog();
                LogUtil.showFailureTost();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                FactoryProgressDialog.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.getBoolean("ok");
                    if (isSuccess) {
                        JSONObject object = jsonObject.getJSONObject("objValue");
                        // getUserInfo reads the record only through this shared field, so it must
                        // be replaced before that call.
                        FactoryApplication.getInstance().USERINFO = JsonAnaUtils.jsonToObject(UserInfoObj.class, object);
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

    /**
     * Decides the submission from the refreshed record. An empty name, id card or birth date shows
     * the completion popup. With all three filled, sfzState 3 submits, 2 shows the under-review
     * toast, and any other value, null included, shows the popup. For example, a filled name and
     * id card with an empty birth date show the popup whatever sfzState holds.
     */
    private void getUserInfo() {
        String userName = FactoryApplication.getInstance().USERINFO.getName();
        String inId = FactoryApplication.getInstance().USERINFO.getIdCard();
        String birthday = FactoryApplication.getInstance().USERINFO.getbDate();
        String sfzState = FactoryApplication.getInstance().USERINFO.getSfzState();
        if (userName == null || "".equals(userName) || inId == null || "".equals(inId) || birthday == null || "".equals(birthday)) {
            // The keyboard is hidden before the popup appears below the title bar.
            closeBoard();
            showWriteWindow();
        } else {
            if ("3".equals(sfzState)) {
                try {
                    // Closes any open popup before sending. If dismiss throws, window keeps its
                    // value and the check below skips the submission.
                    if (window != null) {
                        window.dismiss();
                        window = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (window == null)
                    submit(mWeiquanContent);
            } else if ("2".equals(sfzState)) {
                LogUtil.showTost("您提交的应聘资料正在审核中，请稍后再申请！");
            } else {
                closeBoard();
                showWriteWindow();
            }
        }
    }

    /** 显示填写窗口 */
    private void showWriteWindow() {
        window = new PopupWindowBuilder(mContext)
                .setContentView(R.layout.popupwindow_update).setTitleOne("应聘材料信息不完整")
                .setTitleTwo("是否填写?").setButtonYes(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        window = null;
                        Intent intent = new Intent(RecruitLawActivity.this,
                                RecruitWriteActitity.class);
                        startActivity(intent);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_right:
                // The text is captured here and read later by getUserInfo when the user record
                // arrives. Empty text is refused with a toast, and no request is made.
                mWeiquanContent = et_weiquan.getText().toString().trim();
                closeBoard();
                if (mWeiquanContent == null || "".equals(mWeiquanContent)) {
                    LogUtil.showTost("提交内容不可为空");
                } else {
                    getSfzstate();
                }
                break;
            case R.id.iv_search:
                // An empty search is refused here, although choosing the legal tab sends an empty
                // search by itself.
                mZhengfaSearchstr = et_search.getText().toString().trim();
                if (mZhengfaSearchstr == null || "".equals(mZhengfaSearchstr)) {
                    LogUtil.showTost("搜索内容不可为空");
                } else {
                    getLaw(mZhengfaSearchstr);
                }
                break;
            // Shows the complaint input and the submit button and hides the list and search
            // controls. The tab colours swap so the chosen tab takes color_weiquan.
            case R.id.tv_weiquan:
                layout_right.setVisibility(View.VISIBLE);
                et_weiquan.setVisibility(View.VISIBLE);
                lv_law.setVisibility(View.GONE);
                tv_weiquan.setTextColor(getResources().getColor(
                        R.color.color_weiquan));
                tv_law.setTextColor(getResources().getColor(R.color.color_zhengfa));
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("维权信息");
                tv_notice.setVisibility(View.VISIBLE);
                et_search.setVisibility(View.GONE);
                iv_search.setVisibility(View.GONE);
                break;
            // Does the reverse of the complaint tab, and every tap resets the search text and
            // reloads the list.
            case R.id.tv_law:
                tv_law.setTextColor(getResources().getColor(R.color.color_weiquan));
                tv_weiquan.setTextColor(getResources().getColor(
                        R.color.color_zhengfa));
                layout_right.setVisibility(View.GONE);
                et_weiquan.setVisibility(View.GONE);
                tv_notice.setVisibility(View.GONE);
                lv_law.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("政法信息");
                et_search.setVisibility(View.VISIBLE);
                iv_search.setVisibility(View.VISIBLE);
                mZhengfaSearchstr = "";
                getLaw(mZhengfaSearchstr);
                break;

            default:
                break;
        }

    }

    // 提交维权单
    private void submit(String mWeiquanContent) {
        // The parameter shadows the field of the same name, and getUserInfo passes that field, so
        // both hold the same text. uId and content are posted. On ok true the input is cleared;
        // otherwise objValue is shown as the error, falling back to the generic toast when it is
        // empty.
        if (HttpUtil.haveInternet(mContext)) {// 有网络
            try {
                FactoryProgressDialog.showProgressDialog(mContext);
                RequestParams params = new RequestParams();
                params.put("uId", mUserId);
                params.put("content", mWeiquanContent);
                String url = Constant.REST_URL + "RightsController/addRights";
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
                                        try {
                                            LogUtil.showTost("维权提交成功");
                                            et_weiquan.setText("");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LogUtil.showFailureTost();
                                        }
                                    } else {
                                        // getString throws when objValue is absent or null, and
                                        // the outer catch turns that into the generic failure
                                        // toast.
                                        String erroreason = object
                                                .getString("objValue");
                                        if (erroreason == null
                                                || "".equals(erroreason)) {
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
            } catch (Exception e1) {
                // Exceptions raised while building or starting the request are only printed.
                e1.printStackTrace();
            }
        } else {
            LogUtil.showTost(R.string.no_internet);
        }
    }

    /**
     * Posts the search as mSearch and expects objValue to be an array parsed into LegalInfoObj
     * entries. mListLaw gets a new empty list before the request, but the list view is rebuilt
     * only after a successful parse. A failure to parse the array is only printed, while ok false
     * or bad JSON shows the generic toast.
     */
    private void getLaw(String mSearch) {
        mListLaw = new ArrayList<LegalInfoObj>();
        if (HttpUtil.haveInternet(mContext)) {// 有网络
            try {
                FactoryProgressDialog.showProgressDialog(mContext);
                RequestParams params = new RequestParams();
                params.put("mSearch", mSearch);
                String url = Constant.REST_URL + "LegalController/getByTitle";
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
                                        JSONArray dataArray = object
                                                .getJSONArray("objValue");
                                        try {
                                            mListLaw = JsonAnaUtils.jsonToList(
                                                    LegalInfoObj.class,
                                                    dataArray);
                                            updateView();
                                        } catch (Exception e) {
                                            e.printStackTrace();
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
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            LogUtil.showTost(R.string.no_internet);
        }
    }

    /**
     * Creates a new LawAdapter on each successful search, bound to the current mListLaw.
     */
    private void updateView() {
        mAdapter = new LawAdapter(mContext, mListLaw);
        lv_law.setAdapter(mAdapter);
    }

    /* 点击空白区域 隐藏软键盘 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Activity.onTouchEvent receives only touches that no view consumed. On ACTION_DOWN the
        // focused view's keyboard is hidden, and the event still goes on to the default handling.
        if ((event.getAction() == MotionEvent.ACTION_DOWN)
                && (getCurrentFocus() != null)
                && (getCurrentFocus().getWindowToken() != null)) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Uses et_weiquan's window token, so it works from either tab. Flag 0 asks for the keyboard to
     * be hidden with no conditions.
     */
    public void closeBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_weiquan.getWindowToken(), 0); // 强制隐藏键盘
    }

}
