package cn.open189.api.http;

/**
 * Stand-in for the telecom open platform client (cn.open189, not the real SDK): the answer of a
 * call, on the main thread: the response body, or why the call failed.
 */
public interface Callback {
	void onSuccess(String response);

	void onFailure(Exception error);
}
