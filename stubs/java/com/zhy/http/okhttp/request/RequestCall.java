// Stand-in for okhttputils' RequestCall: one built request, run asynchronously with a Callback or synchronously.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public RequestCall connTimeOut(long millis) {
        this.connTimeOut = millis;
        return this;
    }

    public RequestCall readTimeOut(long millis) {
        this.readTimeOut = millis;
        return this;
    }

    public RequestCall writeTimeOut(long millis) {
        this.writeTimeOut = millis;
        return this;
    }

    public Request getRequest() {
        return request;
    }

    private Call buildCall() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connTimeOut > 0) {
                b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            client = b.build();
        }
        call = client.newCall(request);
        return call;
    }

    public Response execute() throws IOException {
        return buildCall().execute();
    }

    /** Sends the request; an HTTP status outside 2xx is reported as an error. */
    public <T> void execute(final Callback<T> callback) {
        if (callback != null) {
            callback.onBefore(request, id);
        }
        buildCall().enqueue(new okhttp3.Callback() {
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
                    callback.onError(c, e, id);
                } else {
                    callback.onResponse(result, id);
                }
                callback.onAfter(id);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
