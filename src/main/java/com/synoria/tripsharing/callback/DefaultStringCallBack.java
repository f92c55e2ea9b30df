package com.synoria.tripsharing.callback;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * A StringCallback that reports both outcomes through onComplete: the response text with
 * isError false, or the error message with isError true.
 */
public abstract class DefaultStringCallBack extends StringCallback {

	public abstract void onComplete(String result, boolean isError);

	@Override
	public void onError(Call call, Exception e, int id) {
		// The message of an exception may be null, so result can be null on error. Only isError
		// reliably tells the two outcomes apart.
		onComplete(e != null ? e.getMessage() : null, true);
	}

	@Override
	public void onResponse(String response, int id) {
		// The body is passed on as it came, which may be empty.
		onComplete(response, false);
	}
}
