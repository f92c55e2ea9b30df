// Stand-in for OkGo's PostRequest: a form POST sent on OkGo's client, retried on network failure.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest<T> {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /** Sends the request; a status outside 2xx or a failure after all retries goes to onError. */
    public void execute(final Callback<T> callback) {
        FormBody.Builder fb = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            fb.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        final Request request = new Request.Builder().url(url).post(fb.build()).build();
        enqueue(request, callback, OkGo.getInstance().getRetryCount());
    }

    private void enqueue(final Request request, final Callback<T> callback, final int retriesLeft) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retriesLeft > 0) {
                    enqueue(request, callback, retriesLeft - 1);
                } else {
                    deliver(callback, Response.<T>error(e, -1));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // Here every status outside 2xx is an error, carried as an IOException. OkGo
                    // fails only 404 and codes of 500 or more, with its HttpException.
                    if (!response.isSuccessful()) {
                        deliver(callback, Response.<T>error(
                                new IOException("HTTP " + response.code() + " " + response.message()), response.code()));
                    } else {
                        deliver(callback, Response.success(callback.convertResponse(response), response.code()));
                    }
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(t, response.code()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        if (callback == null) {
            return;
        }
        // Only onSuccess or onError is called. OkGo's execute also calls onStart before the
        // request and onFinish after it.
        OkGo.getInstance().getDelivery().post(new Runnable() {
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
