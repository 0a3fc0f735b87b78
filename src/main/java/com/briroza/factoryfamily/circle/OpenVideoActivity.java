/*
 * Plays one video as soon as the screen opens. The layout's VideoView gets a MediaController for
 * pause and seek, takes its source from the launching intent and starts playback at once. An unset
 * running flag triggers an app restart first.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;

/**
 * 播放视频，extra "fileName" 为本地路径或网络地址
 */
public class OpenVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_video);
		if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("fileName"));
		videoView.start();
	}
}
