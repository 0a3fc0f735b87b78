/*
 * Shows one image full screen from the filePath extra and finishes when the image is tapped. The
 * image is fetched through the shared AQuery when the path starts with http and decoded from a
 * local file otherwise.
 */
package com.briroza.factoryfamily;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;


import java.io.File;

/**
 * 全屏查看大图（网络地址或本地路径），点击关闭
 */
public class ShowImageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
		String filePath = getIntent().getStringExtra("filePath");
		// filePath must be present in the intent; the http prefix also matches https addresses.
		if (filePath.startsWith("http")) {
			FactoryApplication.aquery.id(iv_image).image(filePath, true, true);
		} else {
			// Local files are decoded down to the screen width in pixels.
			FactoryApplication.aquery.id(iv_image).image(new File(filePath),
					getResources().getDisplayMetrics().widthPixels);
		}
		iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
