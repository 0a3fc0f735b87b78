/*
 * Lets the user choose an image for either of two upload slots by showing a SelectPicPopupWindow
 * anchored at the bottom centre of the tapped image. Both slots share the single itemsOnClick
 * listener, so the started request records only camera (code 2) or gallery (code 1), never which
 * slot was tapped. Before leaving for either source, the activity sets Constant.isGOToCamera. Each
 * tap builds a fresh popup into popWindow, which the item listener dismisses before acting.
 */
package com.briroza.factoryfamily.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.view.SelectPicPopupWindow;

public class MyInfoActivity extends Activity implements View.OnClickListener {
    private ImageView iv_upsfz;//上传身份证
    private ImageView iv_upreport;//上传体检报告
    private SelectPicPopupWindow popWindow;
    Uri imageUri;
    /**
     * The popup item listener dismisses popWindow first, so it relies on uploadsfz or uploadreport
     * having created the popup beforehand.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            popWindow.dismiss();
            Constant.isGOToCamera = true;
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Constant.isGOToCamera = true;
                    // The camera is launched only when external storage is mounted; otherwise a
                    // toast reports that no SD card was found and no activity starts.
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {

                        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The capture intent is told to write its output to imageUri, and request
                        // code 2 lets a result handler tell a capture apart from a gallery pick.
                        it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(it, 2);
                    } else {
                        Toast.makeText(MyInfoActivity.this, "找不到sd卡", 2000).show();
                    }
                    break;
                case R.id.btn_pick_photo:
                    Constant.isGOToCamera = true;
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_indentinfo);
        if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
        getAllView();
    }

    private void getAllView() {
        iv_upsfz = (ImageView) findViewById(R.id.iv_upshenfenzheng);
        iv_upreport = (ImageView) findViewById(R.id.iv_upreport);
        iv_upsfz.setOnClickListener(this);
        iv_upreport.setOnClickListener(this);

    }

    /**
     * Routes taps on the two image views to their popup openers; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upshenfenzheng:
                uploadsfz();
                break;
            case R.id.iv_upreport:
                uploadreport();
                break;
            default:
                break;
        }
    }


    /**
     * A new popup replaces the previous popWindow reference on every tap, anchored to the ID-card
     * image view.
     */
    private void uploadsfz() {
        popWindow = new SelectPicPopupWindow(MyInfoActivity.this, itemsOnClick,false);
        popWindow.showAtLocation(iv_upsfz, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * This is the same as uploadsfz, but the popup is anchored to the report image view.
     */
    private void uploadreport() {
        popWindow = new SelectPicPopupWindow(MyInfoActivity.this, itemsOnClick,false);
        popWindow.showAtLocation(iv_upreport, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
