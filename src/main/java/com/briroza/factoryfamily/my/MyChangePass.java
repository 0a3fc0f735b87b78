/*
 * Shows the change-password screen, whose two top buttons both close it. The left button goes
 * through back handling and the right one finishes the activity directly. If Constant.IS_RUNNING
 * is false on creation, the application is restarted before the view is wired.
 */
package com.briroza.factoryfamily.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;

/**
 * 修改密码
 */
public class MyChangePass extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_change_password);
		// The layout is set before the running check, so the screen still inflates while the
		// restart is requested.
		if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.top_button_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyChangePass.this.onBackPressed();
			}
		});
		findViewById(R.id.top_button_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
