package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the umeng social SDK (not the real SDK). There is no share service behind it:
 * postShare tells the listener it started, then, on the main thread, that the post completed
 * (code 200); the share text goes to no platform.
 */
public class UMSocialService {

	public void setShareContent(String content) {
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 200, new SocializeEntity());
			}
		});
	}
}
