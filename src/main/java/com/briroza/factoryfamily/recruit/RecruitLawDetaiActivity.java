/*
 * Shows the title and body of one legal notice passed in by the caller, with a back area that
 * closes the screen.
 */
package com.briroza.factoryfamily.recruit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.entity.LegalInfoObj;

/**
 * 政法信息详情
 */
public class RecruitLawDetaiActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit_lawdetail);
		// The caller must put a Bundle extra "data" that holds the LegalInfoObj under the key
		// "obj". If either is missing, this line or the next one throws.
		LegalInfoObj lawObj = (LegalInfoObj) getIntent().getBundleExtra("data").getSerializable("obj");
		((TextView) findViewById(R.id.tv_title)).setText(lawObj.getTitle());
		((TextView) findViewById(R.id.tv_content)).setText(lawObj.getContent());
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
