/*
 * Records at most MAX_TIME seconds of MPEG-4 video with microphone audio into a temp file,
 * previewing in a SurfaceView the view adds to itself. The order matters: initCamera opens,
 * previews and unlocks the camera; record gives it to a MediaRecorder and starts a one-second
 * Timer; stop tears down timer, recorder and camera, whether called by the timer or by a caller.
 * The output file is kept in a static field, so it stays reachable after the view is gone.
 */
package com.briroza.factoryfamily.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.briroza.factoryfamily.comm.Constant;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制视频的控件：相机预览加MediaRecorder，每秒计时，到最长时间自动结束
 */
public class MovieRecorderView extends LinearLayout {

	/** 最长录制秒数 **/
	private static final int MAX_TIME = 10;

	/** 最近一次录制的文件，发布页从这里取 **/
	public static File mVecordFile;

	private SurfaceView mSurfaceView;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private Timer mTimer;
	private int mTimeCount;

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 打开相机并开始预览
	 */
	public void initCamera() throws IOException {
		// Returns early when a camera is already open, so repeated calls keep a single camera.
		if (mCamera != null) {
			return;
		}
		mCamera = Camera.open();
		if (mCamera == null) {
			throw new IOException("无法打开相机");
		}
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewDisplay(mSurfaceView.getHolder());
		mCamera.startPreview();
		// Unlocking frees the camera so the MediaRecorder in record can take it through setCamera.
		// record therefore depends on initCamera having run first.
		mCamera.unlock();
	}

	/**
	 * 开始录制，到最长时间时停止并回调
	 */
	public void record(final OnRecordFinishListener onRecordFinishListener) {
		try {
			File dir = new File(Constant.SD_DATA_PIC);
			dir.mkdirs();
			mVecordFile = File.createTempFile("video-", ".mp4", dir);
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			// MediaRecorder accepts its settings only in this order: sources, then output format,
			// then size, bit rate, encoders and output file, then prepare and start. Other orders
			// throw IllegalStateException.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoSize(320, 240);
			mMediaRecorder.setVideoEncodingBitRate(512 * 1024);
			mMediaRecorder.setOrientationHint(90);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure releases the recorder and camera through stop. No timer is started
			// and the listener is never called.
			stop();
			return;
		}
		mTimeCount = 0;
		mTimer = new Timer();
		// Ticks once a second on the Timer's own thread, with the first tick one second after
		// start. The tenth tick reaches MAX_TIME, stops recording and calls the listener about ten
		// seconds in, on that thread rather than the UI thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimeCount++;
				if (mTimeCount >= MAX_TIME) {
					stop();
					onRecordFinishListener.onRecordFinish();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * 停止录制并释放相机，可重复调用
	 */
	public synchronized void stop() {
		// synchronized so the timer thread and a UI caller cannot release the same objects at
		// once. Each field is nulled after release, so later calls skip that step.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录制时间过短时没有数据
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** 已录制的秒数 **/
	public int getTimeCount() {
		return mTimeCount;
	}

	public File getmVecordFile() {
		return mVecordFile;
	}

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}
}
