// Stand-in for xUtils' HttpUtils: sends real HTTP requests and downloads files over HttpURLConnection, on a thread pool.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs HTTP requests and file downloads on one shared static pool of three threads, and posts
 * every callback to the main looper, so results and progress reach the callback on the UI thread.
 * The send methods read the whole body into memory and hand it over as a String, decoded with the
 * Content-Type charset or UTF-8 by default. The download methods stream to a file; with autoResume
 * they ask for the missing range with a Range header and append to the file. Cancelling the
 * returned HttpHandler is only noticed between buffer writes, which raise an internal exception
 * that becomes onCancelled. This stub opens each request with HttpURLConnection and keeps no
 * response cache, whereas xUtils' HttpUtils runs on Apache's DefaultHttpClient and can serve GET
 * responses from its HttpCache.
 */
public class HttpUtils {
    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int connTimeout;
    private int soTimeout = DEFAULT_TIMEOUT;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    /** connTimeout: the connect timeout in milliseconds. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /** Sets the number of requests that run at once (shared by all HttpUtils). */
    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size > 0) {
            synchronized (EXECUTOR) {
                if (size > EXECUTOR.getMaximumPoolSize()) {
                    EXECUTOR.setMaximumPoolSize(size);
                    EXECUTOR.setCorePoolSize(size);
                } else {
                    EXECUTOR.setCorePoolSize(size);
                    EXECUTOR.setMaximumPoolSize(size);
                }
            }
        }
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** Sends the request; the callback gets the response body as a String. */
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        start(handler, callBack, new Task<T>() {
            @SuppressWarnings("unchecked")
            public ResponseInfo<T> run() throws Exception {
                HttpURLConnection conn = open(method, url, params, 0, handler, callBack);
                int code = conn.getResponseCode();
                if (code >= 300) {
                    throw new HttpException(code, conn.getResponseMessage());
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    copy(in, out, conn.getContentLength(), 0, handler, callBack);
                } finally {
                    in.close();
                    conn.disconnect();
                }
                String charset = charset(conn.getContentType());
                String body = out.toString(charset);
                return new ResponseInfo<T>((T) body, code, conn.getResponseMessage(), out.size());
            }
        });
        return handler;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(url, target, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return download(url, target, autoResume, false, callback);
    }

    /**
     * Downloads url into target. autoResume: when target exists, only the rest is fetched and appended.
     * autoRename: when the response names a file (Content-Disposition), the result is renamed to it.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callback) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        start(handler, callback, new Task<File>() {
            public ResponseInfo<File> run() throws Exception {
                File file = new File(target);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                long have = autoResume && file.isFile() ? file.length() : 0;
                HttpURLConnection conn = open(HttpRequest.HttpMethod.GET, url, null, have, handler, callback);
                int code = conn.getResponseCode();
                if (code == 416 && have > 0) {
                    conn.disconnect();
                    return new ResponseInfo<File>(file, code, conn.getResponseMessage(), 0);
                }
                if (code >= 300) {
                    throw new HttpException(code, conn.getResponseMessage());
                }
                boolean append = have > 0 && code == 206;
                if (!append) {
                    have = 0;
                }
                long length = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    copy(in, out, length < 0 ? -1 : length + have, have, handler, callback);
                } finally {
                    out.close();
                    in.close();
                    conn.disconnect();
                }
                if (autoRename) {
                    String name = fileName(conn.getHeaderField("Content-Disposition"));
                    if (name != null) {
                        File renamed = new File(file.getParentFile(), name);
                        if (!renamed.equals(file) && file.renameTo(renamed)) {
                            file = renamed;
                        }
                    }
                }
                return new ResponseInfo<File>(file, code, conn.getResponseMessage(), length);
            }
        });
        return handler;
    }

    // ---------------------------------------------------------------- internals

    private interface Task<T> {
        ResponseInfo<T> run() throws Exception;
    }

    private static final class Cancelled extends IOException {
    }

    private <T> void start(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final Task<T> task) {
        if (callBack != null) {
            callBack.onStart();
        }
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    final ResponseInfo<T> info = task.run();
                    post(new Runnable() {
                        public void run() {
                            if (callBack == null) {
                                return;
                            }
                            if (handler.isCancelled()) {
                                callBack.onCancelled();
                            } else {
                                callBack.onSuccess(info);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        public void run() {
                            if (callBack == null) {
                                return;
                            }
                            if (handler.isCancelled() || e instanceof Cancelled) {
                                callBack.onCancelled();
                            } else {
                                HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                                callBack.onFailure(he, e.getMessage() != null ? e.getMessage() : e.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }

    private <T> HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params, long from,
                                       HttpHandler<T> handler, final RequestCallBack<T> callBack) throws IOException {
        if (url == null) {
            throw new IOException("url is null");
        }
        String full = url;
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            full += (url.contains("?") ? "&" : "?") + RequestParams.encode(params.getQueryStringParams());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(soTimeout);
        conn.setRequestMethod(method.name());
        if (from > 0) {
            conn.setRequestProperty("Range", "bytes=" + from + "-");
        }
        HttpEntity entity = params == null ? null : params.getEntity();
        if (params != null) {
            for (Header h : params.getHeaders()) {
                conn.setRequestProperty(h.getName(), h.getValue());
            }
        }
        if (entity != null && (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT)) {
            conn.setDoOutput(true);
            if (entity.getContentType() != null && conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            final long total = entity.getContentLength();
            if (total >= 0) {
                conn.setFixedLengthStreamingMode(total);
            }
            final HttpHandler<T> h = handler;
            OutputStream out = new CountingStream(conn.getOutputStream(), total, h, callBack);
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    /** Copies in to out, reporting progress; stops when the handler is cancelled. */
    private static <T> void copy(InputStream in, OutputStream out, final long total, long done,
                                 HttpHandler<T> handler, final RequestCallBack<T> callBack) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        long last = 0;
        while ((n = in.read(buf)) != -1) {
            if (handler.isCancelled()) {
                throw new Cancelled();
            }
            out.write(buf, 0, n);
            done += n;
            long now = System.currentTimeMillis();
            if (callBack != null && now - last > 300) {
                last = now;
                progress(callBack, total, done, false);
            }
        }
        if (callBack != null) {
            progress(callBack, total, done, false);
        }
    }

    private static <T> void progress(final RequestCallBack<T> callBack, final long total, final long current,
                                     final boolean uploading) {
        post(new Runnable() {
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private static final class CountingStream extends OutputStream {
        private final OutputStream out;
        private final long total;
        private final HttpHandler<?> handler;
        private final RequestCallBack<?> callBack;
        private long done;
        private long last;

        CountingStream(OutputStream out, long total, HttpHandler<?> handler, RequestCallBack<?> callBack) {
            this.out = out;
            this.total = total;
            this.handler = handler;
            this.callBack = callBack;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (handler.isCancelled()) {
                throw new Cancelled();
            }
            out.write(b, off, len);
            done += len;
            long now = System.currentTimeMillis();
            if (callBack != null && (now - last > 300 || done == total)) {
                last = now;
                progress(callBack, total, done, true);
            }
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("filename=")) {
                String name = part.substring(9).replace("\"", "").trim();
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (Exception ignored) {
                    // keep the raw name
                }
                name = new File(name).getName();
                return name.length() > 0 ? name : null;
            }
        }
        return null;
    }
}
