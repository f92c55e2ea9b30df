/*
 * Streams an HTTP download straight into a file on OkHttp's worker thread, then posts either the
 * saved path or the error to the main thread through one Handler. Every outcome ends in exactly
 * one callback, onResponse or onError.
 */
package com.common.utils.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads over one shared OkHttp client; results are handed to the callback on the main thread.
 */
public class OkHttpclientManager {
	/**
	 * One client for all calls, so that OkHttp can reuse its connection pool and threads across
	 * downloads.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Both methods are called on the main thread, after the download work has finished.
	 */
	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/**
	 * Downloads url into the folder destDir (created when missing) under the last path segment of
	 * the url; the callback gets the saved file's absolute path.
	 */
	public static void downloadAsyn(final String url, final String destDir, final ResultCallback<String> callback) {
		final Request request = new Request.Builder().url(url).build();
		// enqueue returns at once; onFailure and onResponse run on OkHttp's worker threads.
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(callback, request, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				InputStream in = null;
				FileOutputStream out = null;
				try {
					// A non-2xx status is turned into an IOException, so it reaches onError just
					// like a network failure.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code() + " for " + url);
					}
					File dir = new File(destDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String name = url.substring(url.lastIndexOf('/') + 1);
					final File file = new File(dir, name);
					in = response.body().byteStream();
					out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.flush();
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResponse(file.getAbsolutePath());
							}
						}
					});
				} catch (IOException e) {
					// Read and write failures go to onError as well; the success post above is
					// skipped because the exception is thrown before it.
					fail(callback, request, e);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException ignored) {
						// nothing left to do
					}
					// Closing the response releases its connection back to the client, on success
					// and on failure alike.
					response.close();
				}
			}
		});
	}

	private static void fail(final ResultCallback<String> callback, final Request request, final Exception e) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(request, e);
				}
			}
		});
	}
}
