/*
 * Popup built from popupwindow_selectpic. Take-photo, pick-photo and the video row all call the
 * caller's one listener, which tells them apart by view id, and cancel only dismisses. With
 * showVideo false the video row is GONE and takes no space.
 */
package com.briroza.factoryfamily.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.briroza.factoryfamily.R;

/**
 * 选择图片的弹出窗口：拍照、从相册选择、录制视频（showVideo 时显示）、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean showVideo) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_selectpic, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		View layoutVideo = view.findViewById(R.id.layout_video);
		layoutVideo.setOnClickListener(itemsOnClick);
		layoutVideo.setVisibility(showVideo ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives key input such as Back. The background 0xb0000000 is
		// black at alpha 0xb0, which is 176 of 255.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setAnimationStyle(R.style.AnimationPreview);
	}
}
