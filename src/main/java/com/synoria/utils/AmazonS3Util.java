package com.synoria.utils;

import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the app's files (chat pictures, voices, videos, profile photos, logs) to S3 through
 * the SDK's TransferUtility, or its S3 client when the caller waits. Users in China upload to the
 * China buckets, others to the EU ones; each bucket is served under the host of the same name, so
 * a file's address is "http://" + bucket + "/" + key. With VersionDef.S3URL set, files go to that endpoint instead,
 * path-style, and are served from S3URL + bucket + "/" + key.
 */
public class AmazonS3Util {

	private static final String TAG = "AmazonS3Util";

	/** The deployment sets its own S3 access key. */
	private static final String ACCESS_KEY = "YOUR_AWS_ACCESS_KEY";
	private static final String SECRET_KEY = "YOUR_AWS_SECRET_KEY";

	/** Buckets of the chat files before the move, China and EU. */
	private static final String BUCKET_CN = "resource.media.example";
	private static final String BUCKET_EU = "resourceeu.media.example";
	/** Buckets of the chat files now, China and EU. */
	private static final String NEW_BUCKET_CN = "cn.media.example";
	private static final String NEW_BUCKET_EU = "eu.media.example";

	/**
	 * Each region gets one client and one transfer utility, made on first use. All four fields are
	 * touched only under the class lock.
	 */
	private static AmazonS3Client s3Cn;
	private static AmazonS3Client s3Eu;
	private static TransferUtility transferUtilityCn;
	private static TransferUtility transferUtilityEu;
	/** The VersionDef.S3URL the clients above were made for. */
	private static String clientsEndpoint;

	/**
	 * A transfer's progress; onStateChanged also says which region the file went to and its
	 * key, from which the caller builds the file's address: fileUrl(bucket, fileKey).
	 */
	public static abstract class MyTransferListener {
		/** The bucket the upload went to. */
		protected String bucket;

		public abstract void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey);

		/**
		 * For transferUtiluploadFiles: all files are up; their addresses by the names they were
		 * given, and the address of the main file.
		 */
		public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> netUrlMap, String mainUrl) {
		}

		public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
		}

		public void onError(int id, Exception ex) {
		}
	}

	/** The S3 client of the user's region, for the endpoint that VersionDef.S3URL names. */
	private static synchronized AmazonS3Client getS3Client() {
		// Clients made for an earlier S3URL still point at the old endpoint, so all four are
		// dropped when S3URL changes and are rebuilt on demand.
		if (!VersionDef.S3URL.equals(clientsEndpoint)) {
			s3Cn = s3Eu = null;
			transferUtilityCn = transferUtilityEu = null;
			clientsEndpoint = VersionDef.S3URL;
		}
		// The region is read again on every call, so a newly saved IP answer switches region
		// without a restart.
		if (isChinaIp()) {
			if (s3Cn == null) {
				s3Cn = newS3Client(Regions.CN_NORTH_1);
			}
			return s3Cn;
		}
		if (s3Eu == null) {
			s3Eu = newS3Client(Regions.EU_WEST_1);
		}
		return s3Eu;
	}

	/** The transfer utility of the user's region, which also resumes transfers after a restart. */
	public static synchronized TransferUtility getTransferUtility() {
		AmazonS3Client s3 = getS3Client();
		// Comparing by identity tells which region getS3Client chose. The class lock is reentrant
		// and is held throughout, so s3Cn can't change in between.
		if (s3 == s3Cn) {
			if (transferUtilityCn == null) {
				// The application context is used so that the utility lives past any one screen.
				transferUtilityCn = new TransferUtility(s3, SynoriaApplication.getInstance().getApplicationContext());
			}
			return transferUtilityCn;
		}
		if (transferUtilityEu == null) {
			transferUtilityEu = new TransferUtility(s3, SynoriaApplication.getInstance().getApplicationContext());
		}
		return transferUtilityEu;
	}

	private static AmazonS3Client newS3Client(Regions region) {
		AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY));
		s3.setRegion(Region.getRegion(region));
		if (!TextUtils.isEmpty(VersionDef.S3URL)) {
			s3.setEndpoint(VersionDef.S3URL);
			// Path-style puts the bucket in the path of the endpoint, which matches the address
			// fileUrl builds when S3URL is set.
			s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		}
		return s3;
	}

	/** The address a file uploaded to bucket under key is served from. */
	public static String fileUrl(String bucket, String key) {
		// The key follows a "/", but S3URL is joined to the bucket with nothing in between, so
		// S3URL has to end in "/".
		return TextUtils.isEmpty(VersionDef.S3URL) ? "http://" + bucket + "/" + key : VersionDef.S3URL + bucket + "/" + key;
	}

	/**
	 * Where the device is, as the app's server sees its address (a JSON object with the country
	 * code); "" when it can't be had. Call it off the main thread.
	 */
	public static String getIpData() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(VersionDef.SERVICEURL + "user/getIpInfo.do").openConnection();
			// Connect and read each wait up to 15 s, so a call can take about 30 s. Android also
			// refuses network calls on the main thread.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A reply other than 200 gives "", the same as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops the line breaks, which makes no difference to the JSON.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			Debuglog.e(TAG, "getIpData: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Whether the device was last seen in China (from the saved getIpData answer). */
	public static boolean isChinaIp() {
		String ipInfo = SettingUtil.getInstance().getIpInfo();
		if (TextUtils.isEmpty(ipInfo)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(ipInfo);
			// "countryCode" is used when present and "country" otherwise. Missing, empty or
			// unreadable info counts as not China, so the EU buckets are the default.
			String country = json.optString("countryCode", json.optString("country", ""));
			return "CN".equalsIgnoreCase(country);
		} catch (Exception e) {
			return false;
		}
	}

	/** A key that no other upload has: folder/user_time_name. */
	private static String newKey(String folder, String fileName) {
		// For example, folder "chat", user 7, time 1234 ms and "a.jpg" give "chat/7_1234_a.jpg".
		return folder + "/" + SettingUtil.getInstance().getUserId() + "_" + System.currentTimeMillis() + "_" + fileName;
	}

	private static TransferObserver startUpload(final String bucket, final String key, File file, final MyTransferListener listener) {
		// The region is fixed when the upload starts, so the isChinaIp the listener receives
		// matches the bucket even if the saved IP info changes during the upload.
		final boolean china = isChinaIp();
		TransferObserver observer = getTransferUtility().upload(bucket, key, file);
		if (listener != null) {
			// This is set before any callback so that the listener can call fileUrl(bucket,
			// fileKey). A listener reused for a second upload keeps only the last bucket.
			listener.bucket = bucket;
			observer.setTransferListener(new TransferListener() {
				@Override
				public void onStateChanged(int id, TransferState state) {
					listener.onStateChanged(id, state, china, key);
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					listener.onProgressChanged(id, bytesCurrent, bytesTotal);
				}

				@Override
				public void onError(int id, Exception ex) {
					listener.onError(id, ex);
				}
			});
		}
		return observer;
	}

	/** Uploads on the calling thread; the file's address, or null when it failed. */
	private static String uploadAndWait(String bucket, String folder, File file) {
		return file == null ? null : uploadAndWait(bucket, folder, file, file.getName());
	}

	/** As above, under the name given. */
	private static String uploadAndWait(String bucket, String folder, File file, String name) {
		// A missing file or a directory gives null without any network call.
		if (!file.isFile()) {
			return null;
		}
		String key = newKey(folder, name);
		try {
			// putObject blocks until the upload ends. Server errors are AmazonServiceException, a
			// subclass of AmazonClientException, so they also give null.
			getS3Client().putObject(bucket, key, file);
			return fileUrl(bucket, key);
		} catch (AmazonClientException e) {
			Debuglog.e(TAG, "upload " + key + ": " + e);
			return null;
		}
	}

	/** Uploads a file to the older buckets and waits; its address, or null. Call it off the main thread. */
	public static String uploadFile(File file, String folder) {
		return uploadAndWait(isChinaIp() ? BUCKET_CN : BUCKET_EU, folder, file);
	}

	/** Uploads a file to the current buckets and waits; its address, or null. Call it off the main thread. */
	public static String newUploadFile(File file, String folder) {
		return uploadAndWait(isChinaIp() ? NEW_BUCKET_CN : NEW_BUCKET_EU, folder, file);
	}

	/** Uploads the files (by name) to the older buckets; their addresses by the same names, null when one failed. */
	public static Map<String, String> uploadFiles(Map<String, File> files, String folder) {
		return uploadAll(files, folder, false);
	}

	/** As uploadFiles, to the current buckets. */
	public static Map<String, String> newUploadFiles(Map<String, File> files, String folder) {
		return uploadAll(files, folder, true);
	}

	private static Map<String, String> uploadAll(Map<String, File> files, String folder, boolean current) {
		Map<String, String> urls = new HashMap<String, String>();
		for (Map.Entry<String, File> e : files.entrySet()) {
			// The files are uploaded one after another. The first failure returns null, and the
			// files already uploaded stay in the bucket. An empty map gives an empty map.
			String url = current ? newUploadFile(e.getValue(), folder) : uploadFile(e.getValue(), folder);
			if (url == null) {
				return null;
			}
			urls.put(e.getKey(), url);
		}
		return urls;
	}

	/** Starts an upload to the older buckets and reports it to listener. */
	public static TransferObserver transferUtiluploadFile(String fileName, File file, String folder, MyTransferListener listener) {
		// The key takes fileName, not the file's own name.
		return startUpload(isChinaIp() ? BUCKET_CN : BUCKET_EU, newKey(folder, fileName), file, listener);
	}

	/** Starts an upload to the current buckets and reports it to listener. */
	public static TransferObserver newTransferUtiluploadFile(File file, String folder, MyTransferListener listener) {
		return startUpload(isChinaIp() ? NEW_BUCKET_CN : NEW_BUCKET_EU, newKey(folder, file.getName()), file, listener);
	}

	/**
	 * Starts uploading the files (by name) to the current buckets. The progress and errors of the
	 * main file (by its name, mainName) go to listener; once every file is up, listener hears
	 * COMPLETED with all the addresses, or FAILED when one failed.
	 */
	public static void transferUtiluploadFiles(final Map<String, File> files, final String mainName, String folder,
			final MyTransferListener listener) {
		final boolean china = isChinaIp();
		final String bucket = china ? NEW_BUCKET_CN : NEW_BUCKET_EU;
		final Map<String, String> urls = new HashMap<String, String>();
		// These counters are one-element arrays so the anonymous listeners can change them; they
		// are guarded by the lock on urls. An empty map starts no upload, so listener never hears
		// anything.
		final int[] left = {files.size()};
		final boolean[] failed = {false};
		for (final Map.Entry<String, File> e : files.entrySet()) {
			// The key is built from the file's own name; the map key only labels the resulting
			// address.
			final String key = newKey(folder, e.getValue().getName());
			// If mainName matches no entry, listener gets no per-file reports and mainUrl is null.
			final boolean isMain = e.getKey().equals(mainName);
			startUpload(bucket, key, e.getValue(), new MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
					if (isMain) {
						// This is forwarded before counting, so listener sees the main file's own
						// COMPLETED before the final COMPLETED with all addresses.
						listener.onStateChanged(id, newState, isChinaIp, fileKey);
					}
					boolean last = false;
					synchronized (urls) {
						if (newState == TransferState.COMPLETED) {
							urls.put(e.getKey(), fileUrl(bucket, key));
							// The transfer that brings left to 0 sends the final report.
							last = --left[0] == 0;
						} else if ((newState == TransferState.FAILED || newState == TransferState.CANCELED) && !failed[0]) {
							failed[0] = true;
							listener.onStateChanged(id, TransferState.FAILED, isChinaIp, null, null);
						}
					}
					// This runs outside the lock, so listener code never runs while holding urls.
					if (last && !failed[0]) {
						listener.onStateChanged(id, TransferState.COMPLETED, isChinaIp, urls, urls.get(mainName));
					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					if (isMain) {
						listener.onProgressChanged(id, bytesCurrent, bytesTotal);
					}
				}

				@Override
				public void onError(int id, Exception ex) {
					// Errors from every file are passed on here, not only those of the main file.
					listener.onError(id, ex);
				}
			});
		}
	}

	/**
	 * Uploads a log file to folder once it has grown to minSize bytes, and then deletes it
	 * (deleteAlways: deletes it even when it stayed smaller). Call it off the main thread.
	 */
	public static void uploadLogFile(String path, String folder, long minSize, boolean deleteAlways) {
		File file = new File(path);
		if (!file.isFile()) {
			return;
		}
		// With minSize 0, any file is uploaded. The file is deleted only after a successful
		// upload, so a failed one stays for the next call.
		if (file.length() >= minSize) {
			// The key becomes folder/user_time_ followed by Tools.getIemi(), "_" and the file
			// name.
			String name = Tools.getIemi() + "_" + file.getName();
			// Log files go to the older buckets. A trailing "/" is removed because newKey adds its
			// own, so "logs/" does not produce "logs//".
			if (uploadAndWait(isChinaIp() ? BUCKET_CN : BUCKET_EU, folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder,
					file, name) != null) {
				Debuglog.i(TAG, "uploaded log " + name);
				file.delete();
			}
		} else if (deleteAlways) {
			file.delete();
		}
	}
}
