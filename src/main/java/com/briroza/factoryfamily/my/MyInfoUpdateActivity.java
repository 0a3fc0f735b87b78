/*
 * One screen edits the nickname, the password or the sex, chosen by the int "type" extra: 1, 2 or
 * 3. initView shows the matching widgets and pre-fills them from FactoryApplication.USERINFO and
 * ACCOUNTVO. In text modes the right top button reads the field and calls renamePersonInfo. In sex
 * mode that button is hidden, and tapping man or woman posts at once. renamePersonInfo posts every
 * field to account/updateUserInfo, so values the current mode never set go out as null. On success
 * it copies the new value into the shared global objects according to type, then finishes.
 */
package com.briroza.factoryfamily.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.utils.LogUtil;

/**
 * 修改昵称/密码/性别
 */
public class MyInfoUpdateActivity extends Activity implements View.OnClickListener {
    private RelativeLayout layout_back;
    private TextView top_title;
    private EditText user_info, user_info_pass;
    private LinearLayout basic_text_view, basic_sex_view;
    private TextView manView, womanView;
    private View btnRight;
    private String nickname, avatarSrc, sexStr, gender, password;
    /**
     * The default stays -1 when the extra is missing; no setup branch matches -1, and a success
     * callback then updates nothing before finishing.
     */
    private int type = -1;// 标明昵称为 1,性别为3,密码为2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_modify_infos);
        if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
        initView();
    }

    private void initView() {
        // The current sex is read up front, because both the type 3 highlighting and the later
        // success callback use sexStr.
        sexStr = FactoryApplication.USERINFO.getSex();
        manView = (TextView) findViewById(R.id.man_view);
        womanView = (TextView) findViewById(R.id.woman_view);
        user_info = (EditText) findViewById(R.id.user_info);
        user_info_pass = (EditText) findViewById(R.id.user_info_pass);
        type = this.getIntent().getIntExtra("type", -1);
        basic_text_view = (LinearLayout) findViewById(R.id.basic_text_view);
        basic_sex_view = (LinearLayout) findViewById(R.id.basic_sex_view);
        top_title = (TextView) findViewById(R.id.top_title);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        manView.setOnClickListener(this);
        womanView.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        btnRight = findViewById(R.id.top_button_right);
        if (type == 1) {// 昵称
            user_info.setText(String.valueOf(FactoryApplication.USERINFO.getNickname()));
            user_info_pass.setVisibility(View.GONE);
            user_info.setVisibility(View.VISIBLE);
            basic_text_view.setVisibility(View.VISIBLE);
            basic_sex_view.setVisibility(View.GONE);
            // The nickname input is capped at 12 characters by an InputFilter.
            user_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            top_title.setText("修改昵称");
        } else if (type == 2) {// 密码
            // The password field is pre-filled with the stored password from ACCOUNTVO, wrapped by
            // String.valueOf.
            user_info_pass.setText(String.valueOf(FactoryApplication.ACCOUNTVO.getPassword()));
            user_info_pass.setVisibility(View.VISIBLE);
            user_info.setVisibility(View.GONE);
            basic_text_view.setVisibility(View.VISIBLE);
            basic_sex_view.setVisibility(View.GONE);
            top_title.setText("修改密码");
        } else if (type == 3) {// 性别
            basic_text_view.setVisibility(View.GONE);
            basic_sex_view.setVisibility(View.VISIBLE);
            // "1" highlights man in gold_darker and "0" highlights woman; any other value leaves
            // both colours as the layout set them.
            if ("1".equalsIgnoreCase(sexStr)) {
                manView.setTextColor(getResources().getColor(R.color.gold_darker));
                womanView.setTextColor(getResources().getColor(R.color.grey));
            } else if ("0".equalsIgnoreCase(sexStr)) {
                manView.setTextColor(getResources().getColor(R.color.grey));
                womanView.setTextColor(getResources()
                        .getColor(R.color.gold_darker));
            }
            top_title.setText("修改性别");
            // In sex mode the confirm button is hidden, because the man and woman taps submit
            // directly.
            btnRight.setVisibility(View.GONE);
        }
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field for the current type is read; fields from other modes keep
                // whatever they held, which is null unless set earlier.
                if (type == 1) {
                    nickname = user_info.getText().toString();
                } else if (type == 2) {
                    password = user_info_pass.getText().toString();
                    // Empty input and short input give the same toast and return before any
                    // request. For example, "abc" (length 3) is rejected, while "abcdef" passes.
                    if (password == null || "".equalsIgnoreCase(password)) {
                        LogUtil.showTost("密码长度不能少于6位");
                        return;
                    } else if (password.length() < 6) {
                        LogUtil.showTost("密码长度不能少于6位");
                        return;
                    }
                }
                // gender is passed as the sex parameter here, whereas the man and woman taps pass
                // sexStr instead.
                renamePersonInfo(nickname, avatarSrc, gender, password);
            }
        });
    }

    /**
     * 修改人个资料接口
     */
    private void renamePersonInfo(final String nickname, String avatarSrc,
                                  String sex, final String password) {
        // The endpoint is built from Constant.REST_URL; phone and uid come from the global account
        // objects, so those must be loaded before this screen.
        String url = Constant.REST_URL + "account/updateUserInfo";
        try {
            RequestParams params = new RequestParams();
            params.put("phone", FactoryApplication.ACCOUNTVO.getCellPhone());
            params.put("uid", FactoryApplication.USERINFO.getId());
            params.put("nickname", nickname);
            params.put("avatarSrc", avatarSrc);
            params.put("sex", sex);
            params.put("password", password);
            // The post is asynchronous, so the callbacks run later. Any exception thrown while
            // building the request is only printed.
            FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    // A failed request shows the generic failure toast and leaves the screen open
                    // so the user can retry.
                    LogUtil.showFailureTost();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // type is read from the field when the response arrives, not captured when the
                    // request was made; the global objects are updated only after the server
                    // answers.
                    if (type == 1) {// 修改昵称
                        FactoryApplication.ACCOUNTVO.setNickName(nickname);
                        FactoryApplication.USERINFO.setNickname(nickname);
                        LogUtil.showTost("昵称修改成功");
                    } else if (type == 2) {
                        FactoryApplication.ACCOUNTVO.setPassword(password);
                        LogUtil.showTost("密码修改成功");
                    } else if (type == 3) {
                        // sexStr was already set to "1" or "0" by the tap that sent this request,
                        // so the stored sex matches what was posted.
                        FactoryApplication.USERINFO.setSex(sexStr);
                        LogUtil.showTost("性别修改成功");
                    }
                    MyInfoUpdateActivity.this.finish();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The man and woman taps recolour both labels immediately, before the server answers, then
        // post with the chosen value.
        switch (v.getId()) {
            case R.id.layout_back:
                this.onBackPressed();
                break;
            case R.id.man_view:
                womanView.setTextColor(getResources().getColor(R.color.grey));
                manView.setTextColor(getResources().getColor(R.color.gold_darker));
                // "1" stands for man here, the same code initView uses to pick the highlighted
                // label.
                sexStr = "1";
                renamePersonInfo(nickname, avatarSrc, sexStr, password);
                break;
            case R.id.woman_view:
                manView.setTextColor(getResources().getColor(R.color.grey));
                womanView.setTextColor(getResources().getColor(R.color.gold_darker));
                // "0" stands for woman, and the new value is sent as the sex parameter.
                sexStr = "0";
                renamePersonInfo(nickname, avatarSrc, sexStr, password);
                break;
            default:
                break;
        }
    }
}
