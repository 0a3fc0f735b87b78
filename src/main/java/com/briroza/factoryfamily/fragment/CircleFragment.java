/*
 * Shows four image buttons, each opening one circle activity, and checks on every resume whether a
 * newer app version is published. checkAndroidVersion fetches version data into fields. It then
 * compares the server version with the installed versionCode and with any version the user chose
 * to ignore, and may call showUpgradeDialog. That dialog's buttons either open the download link
 * or record the ignored version in shared preferences.
 */
package com.briroza.factoryfamily.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.circle.CircleAppointmentActivity;
import com.briroza.factoryfamily.circle.CircleHotChatActivity;
import com.briroza.factoryfamily.circle.CircleSearchActivity;
import com.briroza.factoryfamily.circle.CircleThemeActivity;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.utils.SharedPreferencesUtil;

import org.json.JSONObject;

public class CircleFragment extends Fragment implements OnClickListener {
    /**
     * Four image views, each bound to this fragment's onClick in initView.
     */
    private ImageView tv_yh, tv_rl, tv_sys, tv_fj;
    /**
     * Id of the current user, read from the application's USERINFO when the view is created.
     */
    private String mUserId;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_circle, container, false);
        initView();
        mUserId = FactoryApplication.getInstance().USERINFO.getId();
        return view;
    }

    private void initView() {
        tv_fj = (ImageView) view.findViewById(R.id.tv_fj);
        tv_sys = (ImageView) view.findViewById(R.id.tv_sys);
        tv_yh = (ImageView) view.findViewById(R.id.tv_yh);
        tv_rl = (ImageView) view.findViewById(R.id.tv_rl);
        tv_fj.setOnClickListener(this);
        tv_sys.setOnClickListener(this);
        tv_yh.setOnClickListener(this);
        tv_rl.setOnClickListener(this);
    }

    /**
     * Kept so that a later check can dismiss a dialog that is still showing before building
     * another.
     */
    Dialog customDialog;
    /**
     * Latest version code from the server. It stays 0 until a response carries "version", and it
     * is the value saved when the user taps ignore.
     */
    int serverVersionCode = 0;

    /**
     * 检测版本信息
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this fragment repeats the request and can show the
        // dialog again.
        checkAndroidVersion();
    }

    private void checkAndroidVersion() {
        String url = Constant.REST_URL + "VessionController/getVession";
        FactoryApplication.getInstance().client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    JSONObject obj = new JSONObject(arg0);
                    // Only a response with "ok" true is processed. Keys missing from objValue
                    // leave the fields holding values from an earlier response.
                    boolean isOk = obj.getBoolean("ok");
                    if (isOk) {
                        JSONObject objvalue = obj.getJSONObject("objValue");
                        if (objvalue.has("version")) {
                            serverVersionCode = objvalue.getInt("version");
                        }

                        if (objvalue.has("forceUpdate")) {
                            forceUpdate = objvalue.getString("forceUpdate");
                        }
                        if (objvalue.has("newChanges")) {
                            newChanges = objvalue.getString("newChanges");
                        }
                        if (objvalue.has("downloadUrl")) {
                            downLoadUrl = objvalue.getString("downloadUrl");
                        }

                        // Installed versionCode read from the package manager, compared below with
                        // the server value.
                        int versionCode = getActivity().getPackageManager().getPackageInfo(
                                getActivity().getPackageName(), PackageManager.GET_META_DATA).versionCode;
                        // 检测app本地版本是否有升级
                        int ignoreVer = SharedPreferencesUtil.getInt(getActivity(),
                                Constant.IGNORE_CHECK_VERSION_CODE);
                        // A stored value above 0 is a version the user ignored. The dialog then
                        // appears only if the server version is newer than both the ignored and
                        // the installed versions. With installed 5 and ignored 6, server 6 shows
                        // nothing, while server 7 shows the dialog. With no ignored version, any
                        // server version above the installed one shows it.
                        if (ignoreVer > 0) {
                            // 有忽略的情况
                            if (ignoreVer < serverVersionCode && versionCode < serverVersionCode) {
                                showUpgradeDialog(downLoadUrl);
                            }
                        } else {
                            if (versionCode < serverVersionCode) {
                                showUpgradeDialog(downLoadUrl);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or package lookup failure is printed and reported through
                    // LogUtil.showFailureTost.
                    e.printStackTrace();
                    LogUtil.showFailureTost();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                // A network failure goes only to the base handler; no dialog or message appears.
                super.onFailure(arg0);
            }

        });
    }

    /**
     * Filled from the last version response; showUpgradeDialog reads forceUpdate and newChanges
     * from these fields, not from parameters.
     */
    private String forceUpdate, newChanges;
    private String downLoadUrl;

    private void showUpgradeDialog(final String downloadurl) {
        // Closes an earlier dialog that is still visible, so repeated resumes do not stack
        // dialogs.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
            customDialog = null;
        }
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View dialogView = layoutInflater.inflate(R.layout.dialog_for_version, null);

            TextView detail = (TextView) dialogView.findViewById(R.id.tv_titletwo);
            TextView btn = (TextView) dialogView.findViewById(R.id.tv_yes);
            TextView canButton = (TextView) dialogView.findViewById(R.id.tv_no);
            // Without newChanges, tv_titletwo keeps the text from the layout.
            if (newChanges != null) {
                detail.setText(newChanges);
            }
            // 强制更新app
            if ("Y".equalsIgnoreCase(forceUpdate)) {
                canButton.setVisibility(View.GONE);
            } else {
                canButton.setVisibility(View.VISIBLE);
            }
            customDialog = new Dialog(getActivity(), R.style.ImageloadingDialogStyle);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(dialogView);
            // The back key and outside touches cannot close the dialog; the ignore button is the
            // only dismissal coded here.
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
            btn.setText("更新");
            canButton.setText("忽略");
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // Opens the download URL in whatever app handles ACTION_VIEW. It then
                        // resets the ignored version to 0, so later checks compare only against
                        // the installed version.
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadurl)));
                        SharedPreferencesUtil.saveInt(getActivity(), Constant.IGNORE_CHECK_VERSION_CODE, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            canButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // Saves the current server version as ignored, so this version stops
                        // prompting while a higher one still will.
                        SharedPreferencesUtil.saveInt(getActivity(), Constant.IGNORE_CHECK_VERSION_CODE,
                                serverVersionCode);
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        Intent intent;
        // Each of the four image ids opens its own activity; any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_fj:// 附近
                intent = new Intent(getActivity(), CircleSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_sys:// 商友
                intent = new Intent(getActivity(), CircleThemeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_yh:// 预约
                intent = new Intent(getActivity(), CircleAppointmentActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_rl:// 热聊
                intent = new Intent(getActivity(), CircleHotChatActivity.class);
                startActivity(intent);
                break;
        }
    }
}
