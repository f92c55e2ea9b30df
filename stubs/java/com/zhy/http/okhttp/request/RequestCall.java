// Stand-in for okhttputils' RequestCall: one built request, run asynchronously with a Callback.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /** Sends the request; an HTTP status outside 2xx is reported as an error. */
    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                deliver(callback, c, e, null);
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        deliver(callback, c, new IOException("Canceled"), null);
                    } else if (!response.isSuccessful()) {
                        deliver(callback, c, new IOException("request failed, response code is " + response.code()), null);
                    } else if (callback != null) {
                        deliver(callback, c, null, callback.parseNetworkResponse(response, id));
                    }
                } catch (Exception e) {
                    deliver(callback, c, e, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void deliver(final Callback<T> callback, final Call c, final Exception e, final T result) {
        if (callback == null) {
            return;
        }
        OkHttpUtils.getInstance().getMainHandler().post(new Runnable() {
            public void run() {
                if (e != null) {
                    // Only onError or onResponse run here; the library also calls onBefore and
                    // onAfter around them.
                    callback.onError(c, e, id);
                } else {
                    callback.onResponse(result, id);
                }
            }
        });
    }

}
