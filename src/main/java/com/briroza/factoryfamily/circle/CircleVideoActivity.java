/*
 * Records a video while the shoot button is held, using MovieRecorderView. Pressing initializes
 * the camera and starts recording, with a listener that reports when recording finishes. Releasing
 * checks the recorded time count: more than 1 ends the screen through the handler, otherwise the
 * file is deleted and recording stopped. The handler stops the recorder if isFinish is set, closes
 * the activity and sends a VIDEO_UPLOAD broadcast. The recorder is also stopped in
 * onSaveInstanceState, onPause and onDestroy.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.view.MovieRecorderView;

import java.io.IOException;

/**
 * 录制视频
 */
public class CircleVideoActivity extends Activity {

	private MovieRecorderView mRecorderView;
	private Button mShootBtn;
	/**
	 * Decides whether finishActivity stops the recorder; onSaveInstanceState clears it, and
	 * onResume and the handler set it again.
	 */
	private boolean isFinish = true;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		if (Constant.IS_RUNNING != true) {
			FactoryApplication.restartApp();
		}
		context = this;
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		mShootBtn = (Button) findViewById(R.id.shoot_button);
		mShootBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An IOException from initCamera is only printed, and recording is still started
				// afterwards.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						mRecorderView.initCamera();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mRecorderView
							.record(new MovieRecorderView.OnRecordFinishListener() {

								@Override
								public void onRecordFinish() {
									handler.sendEmptyMessage(1);
								}
							});
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int time = mRecorderView.getTimeCount();
					// A count of 2 or more is kept; 0 or 1 deletes the recorded file if one
					// exists, stops the recorder and shows a short toast.
					if (time > 1) {
						handler.sendEmptyMessage(1);
					} else {
						if (mRecorderView.getmVecordFile() != null) {
							mRecorderView.getmVecordFile().delete();
						}
						mRecorderView.stop();
						Toast.makeText(CircleVideoActivity.this.context, "视频录制时间太短", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning true consumes every touch event, which keeps the button receiving the
				// ACTION_UP that follows its ACTION_DOWN.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With isFinish cleared, finishActivity skips its stop call, because the recorder is
		// already stopped here.
		isFinish = false;
		mRecorderView.stop();
	};

	@Override
	public void onPause() {
		super.onPause();
		try {
			mRecorderView.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mRecorderView.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 完成（停止）拍摄
	 */
	private void finishActivity() {
		try {
			if (isFinish) {
				mRecorderView.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}

	/**
	 * Created during field initialization on the main thread, so the record-finish callback and
	 * the button's ACTION_UP both reach it as message 1 and are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isFinish = true;
			finishActivity();
			CircleVideoActivity.this.finish();
			
			// 发送广播发送视频
			Intent intent = new Intent("VIDEO_UPLOAD");
			sendBroadcast(intent);
			CircleVideoActivity.this.finish();
		};
	};

}
