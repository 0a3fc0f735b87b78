/*
 * Edits one of three fields, chosen by the ExtraNames.RENAME_TYPE extra: real name (0), ID card
 * number (1), or birthday (any other value). initData copies the current values from the global
 * USERINFO and the two photo infos. getAllView puts only the chosen field into the single
 * EditText. onClick validates the edit and calls submitInfo with that field changed and the others
 * unchanged, so each submission carries the whole record. On an "ok" JSON reply, submitInfo writes
 * the values back into USERINFO, broadcasts BROADCAST_USERINFO and finishes.
 */
package com.briroza.factoryfamily.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.utils.CharactorUtils;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 修改姓名、修改出生年月日,修改身份证
 * 
 */
public class MyRename extends Activity implements View.OnClickListener {

	private RelativeLayout layout_back;
	private TextView tv_title;
	private TextView tv_right;

	private EditText et_content;

	/**
	 * Any value other than 0 or 1 falls through to birthday handling in getAllView and onClick.
	 */
	private int mRenameType;//0:修改姓名、1:修改身份证号码、2:修改出生年月日

	private Context mContext;
	/**
	 * The yyyy-MM-dd pattern formats stored millisecond timestamps for display using the device's
	 * default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private String mUserId;
	private String mName;
	private String mIndentId;
	private String mBirthday;
	private String mSfzSrc;
	private String mReportSrc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_rename);
		if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}

		mContext = this;
		initData();
		getAllView();
	}

	private void initData() {
		// Fields start empty so that the later null-or-empty checks and equality tests have a
		// value even when the globals leave them unset.
		mUserId = "";
		mName = "";
		mIndentId = "";
		mBirthday = "";

		// getExtras() is dereferenced directly, so the launching intent must carry extras or this
		// throws; a missing key yields 0, which selects the name mode.
		mRenameType = getIntent().getExtras().getInt(ExtraNames.RENAME_TYPE);
		mUserId = FactoryApplication.USERINFO.getId();
		mName = FactoryApplication.USERINFO.getName();
		mIndentId = FactoryApplication.USERINFO.getIdCard();
		String birthday = FactoryApplication.USERINFO.getbDate();
		// bDate holds epoch milliseconds as text. For example, "0" formats as 1970-01-01 in a UTC
		// zone. A non-numeric value makes the Long constructor throw NumberFormatException.
		if (birthday != null && !"".equals(birthday)) {
			long day = new Long(birthday);
			Date birthdate = new Date(day);
			mBirthday = sdf.format(birthdate);
		}
		// A missing photo info becomes an empty source path, so submitInfo always receives a
		// non-null value for these.
		if (FactoryApplication.SFZPHOTOINFO != null) {
			mSfzSrc = FactoryApplication.SFZPHOTOINFO.getDocSrc();
		} else {
			mSfzSrc = "";
		}
		if (FactoryApplication.REPORTPHOTOINFO != null) {
			mReportSrc = FactoryApplication.REPORTPHOTOINFO.getDocSrc();
		} else {
			mReportSrc = "";
		}
	}

	private void getAllView() {
		et_content = (EditText) findViewById(R.id.et_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);

        // The name field is limited to 12 characters and the ID card field to 18, matching an
        // 18-character ID number; the birthday field gets no length filter.
        if (mRenameType == 0) {
            tv_title.setText("真实姓名");
            if (mName != null && !"".equals(mName)) {
                et_content.setText(mName);
            }

            // The filter set here replaces any filters the layout defined on et_content.
            et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        } else if (mRenameType == 1) {
            tv_title.setText("身份证");
            if (mIndentId != null && !"".equals(mIndentId)) {
                et_content.setText(mIndentId);
            }

            et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        } else {
            tv_title.setText("出生年月日");
            if (mBirthday != null && !"".equals(mBirthday)) {
                et_content.setText(mBirthday);
            }
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_right:
			if (mRenameType == 0) {// 姓名
				// The text is trimmed, so whitespace-only input counts as empty and hits the "fill
				// in the information" branch.
				String changeStr = et_content.getText().toString().trim();
				// There are three outcomes: a changed non-empty value submits, an unchanged one
				// shows "information unchanged", and an empty one asks for input.
				if (changeStr != null && !"".equals(changeStr) && !changeStr.equals(mName)) {
					submitInfo(mUserId, changeStr, mIndentId, mBirthday, mSfzSrc, "身份证描述", mReportSrc, "体检报告描述");
				} else if (changeStr != null && !"".equals(changeStr)  && changeStr.equals(mName)) {
					LogUtil.showTost("信息未改变");
				} else if (changeStr == null || "".equals(changeStr)){
					LogUtil.showTost("请填写好信息");
				}
			} else if (mRenameType == 1) {// 修改身份证
				String changeStr = et_content.getText().toString().trim();
				if (changeStr != null && !"".equals(changeStr) && !changeStr.equals(mIndentId)) {
					try {
							// IDCardValidate returns "" for a number it accepts; any other string
							// is an error message shown as a toast.
							String result = CharactorUtils.IDCardValidate(changeStr);
							if ("".equals(result)) {
								// 从身份证号中截取出生年月日
								String year = changeStr.substring(6, 10);
								String month = changeStr.substring(10, 12);
								String day = changeStr.substring(12, 14);

								// For example, a number whose characters 7 to 14 are 19900115
								// yields "1990-01-15". That birthday is submitted along with the
								// new ID so both stored values come from the same number.
								String birthday = year + "-" + month + "-" + day;
								submitInfo(mUserId, mName, changeStr, birthday, mSfzSrc, "身份证描述", mReportSrc, "体检报告描述");
							} else {//不一致的话就提示
								LogUtil.showTost(result);
							}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else if (changeStr != null && !"".equals(changeStr) && changeStr.equals(mIndentId)) {
					LogUtil.showTost("信息未改变");
				} else if (changeStr == null || "".equals(changeStr)) {
					LogUtil.showTost("请填写好信息");
				}
			} else {//生日
				String changeStr = et_content.getText().toString().trim();
				if (changeStr != null && !"".equals(changeStr) && !changeStr.equals(mBirthday)) {
					// Both isDataFormat and an exact length of 10 must pass. A value such as
					// 1990-1-5 (8 characters) is rejected by the length check whatever
					// isDataFormat returns.
					boolean isDate = CharactorUtils.isDataFormat(changeStr);
					if (isDate) {
						if (changeStr.length() == 10) {
							submitInfo(mUserId, mName, mIndentId, changeStr, mSfzSrc, "身份证描述", mReportSrc, "体检报告描述");
						} else {
							LogUtil.showTost("日期格式不对");
						}
					} else {
						LogUtil.showTost("日期格式不对");
					}
				} else if (changeStr != null && !"".equals(changeStr) && changeStr.equals(mBirthday)) {
					LogUtil.showTost("信息未改变");
				} else if (changeStr == null || "".equals(changeStr)) {
					LogUtil.showTost("请填写好信息");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交身份证信息
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private void submitInfo(String userId, final String name, final String indentId, final String birthday, final String sfzSrc, String sfzDesc, final String reportSrc, String reportDesc) {

		// Without connectivity nothing is sent, and only the no_internet toast is shown.
		if (HttpUtil.haveInternet(mContext)) {
            try {
                String sfzState = FactoryApplication.USERINFO.getSfzState();

                // The progress dialog is shown before posting, and both callbacks dismiss it
                // before handling the result.
                FactoryProgressDialog.showProgressDialog(mContext);
                RequestParams params = new RequestParams();
                params.put("uId", userId);
                params.put("name", name);
                params.put("indentId", indentId);
                params.put("birthday", birthday);
                // When sfzState is "2" or "3" the request sends an empty sfzSrc instead of the
                // stored ID photo path; reportSrc is always sent as stored.
                if ("2".equals(sfzState) || "3".equals(sfzState)) {
                    params.put("sfzSrc", "");
                } else {
                    params.put("sfzSrc", sfzSrc);
                }
                params.put("sfzDesc", sfzDesc);
                params.put("reportSrc", reportSrc);
                params.put("reportDesc", reportDesc);
                String url = Constant.REST_URL + "QualificationController/addQualification";

                FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String resut) {
                        super.onSuccess(resut);
                        FactoryProgressDialog.dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(resut);
                            // getBoolean throws if "ok" is absent or not a boolean; the outer
                            // catch then shows the failure toast and the screen stays open.
                            boolean isSuccess = jsonObject.getBoolean("ok");
                            if (isSuccess) {//提交成功
                                try {
                                    // 更新本地用户信息
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    if (birthday != null && !"".equals(birthday)) {
                                        Date date = sdf.parse(birthday);
                                        long birthdate = date.getTime();

                                        FactoryApplication.USERINFO.setbDate(String.valueOf(birthdate));
                                    }

                                    // Name and ID are written back unconditionally; the unchanged
                                    // ones are simply the values initData read, so rewriting them
                                    // has no effect.
                                    FactoryApplication.USERINFO.setName(name);
                                    FactoryApplication.USERINFO.setIdCard(indentId);

                                    // The broadcast lets other screens that registered for
                                    // BROADCAST_USERINFO refresh from the updated USERINFO.
                                    Intent intent = new Intent(ExtraNames.BROADCAST_USERINFO);
                                    sendBroadcast(intent);

                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.showFailureTost();
                                }
                            } else {//提交失败
                                LogUtil.showFailureTost();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.showFailureTost();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        super.onFailure(arg0);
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
}
