/*
 * Shows the appointment screen as a fixed layout whose back area behaves like the system back key.
 * When the shared running flag in Constant is unset, the app restarts through FactoryApplication
 * instead of showing this screen without a logged-in session.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;

/**
 * 预约
 */
public class CircleAppointmentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_appointment);
		if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
