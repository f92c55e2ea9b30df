package com.synoria.worldlist;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an object to a web service as a JSON POST and returns the answer. Blocks; call it off the
 * main thread.
 */
public class ServerConnection {
	private static final int TIMEOUT = 15000;

	/** The response body, or "fail" when the request did not succeed. */
	public static String connect(String url, Object body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] json = new Gson().toJson(body).getBytes("UTF-8");
			// A fixed length sends the body with Content-Length instead of buffering or chunking
			// it.
			conn.setFixedLengthStreamingMode(json.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(json);
			} finally {
				out.close();
			}
			// Any status of 300 or above gives "fail" without reading the error body.
			if (conn.getResponseCode() >= 300) {
				return "fail";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		} finally {
			if (conn != null) {
				// Runs on every path, including early returns and failures.
				conn.disconnect();
			}
		}
	}
}
