package cn.open189.api.http.requestlistener;

import android.os.Handler;
import android.os.Looper;

import cn.open189.api.http.Callback;

/**
 * Stand-in for the telecom open platform client (cn.open189, not the real SDK): takes the outcome
 * of a request from the network thread and hands it to the Callback on the main thread.
 */
public class DefaultRequestListener {
	private final Callback mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public DefaultRequestListener(Callback callback) {
		mCallback = callback;
	}

	public void onComplete(final String response) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onSuccess(response);
			}
		});
	}

	public void onException(final Exception error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onFailure(error);
			}
		});
	}
}
