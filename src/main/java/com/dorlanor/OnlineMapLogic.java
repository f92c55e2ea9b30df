package com.dorlanor;

import com.common.utils.tools.CommonVersionDef;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches grids of the online map from the online map service. The answer is the raw bytes that
 * CTopWnd decodes (a code, the update version, then the grid data).
 */
public class OnlineMapLogic {
    private static OnlineMapLogic instance;
    private final OkHttpClient client = new OkHttpClient();

    public interface OnlineMapDataCallback {
        /** result is the response body as a byte[]; called on a network thread. */
        void onSuccess(Object result);

        void onFailure(Exception error, String msg);
    }

    /**
     * This is synchronized so that two threads cannot create two instances; one OkHttpClient then
     * shares its connections and threads.
     */
    public static synchronized OnlineMapLogic getInstance() {
        if (instance == null) {
            instance = new OnlineMapLogic();
        }
        return instance;
    }

    /**
     * Asks for the grid at x, y on zoom level z; version is the version held locally (0 for none),
     * so that the service can answer that nothing changed.
     */
    public void asyncGetOnlineMapGrid(int version, String z, int x, int y, final OnlineMapDataCallback callback) {
        // HttpUrl.get throws IllegalArgumentException if the base URL is not a valid http or https
        // URL; query values are encoded by the builder.
        HttpUrl url = HttpUrl.get(CommonVersionDef.ONLINEMAP_SERVICEURL + "getOnlineMapGrid").newBuilder()
                .addQueryParameter("v", String.valueOf(version))
                .addQueryParameter("z", z)
                .addQueryParameter("x", String.valueOf(x))
                .addQueryParameter("y", String.valueOf(y))
                .build();
        // enqueue runs the callbacks on OkHttp's background threads, never on the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 2xx goes the same way as a network error, with the code
                        // in the message.
                        throw new IOException("HTTP " + response.code());
                    }
                    // The whole body is read into memory.
                    byte[] data = response.body().bytes();
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(e, e.getMessage());
                    }
                } finally {
                    // The response is closed in every case, which releases its connection.
                    response.close();
                }
            }
        });
    }
}
