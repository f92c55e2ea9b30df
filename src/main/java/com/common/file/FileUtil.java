package com.common.file;

import com.common.utils.CommonConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers of the common module. The small named text files (settings that the apps of the
 * family share, such as "language" or "lastMapStatus") live in the shared data folder.
 */
public class FileUtil {
	private static final String SHARED_FOLDER = "config";

	/**
	 * The folder path comes from CommonConstant and is not created here, so a write fails when the
	 * folder is missing.
	 */
	private static File sharedFile(String name) {
		return new File(CommonConstant.getShareDataPath(SHARED_FOLDER), name);
	}

	/** Replaces the shared text file called name with content (UTF-8). */
	public static void writeString(String content, String name) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(sharedFile(name)), "UTF-8");
		try {
			// A null content writes an empty file rather than the text "null".
			out.write(content == null ? "" : content);
		} finally {
			out.close();
		}
	}

	/** The text of the shared file called name. */
	public static StringBuilder readString(String name) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Reads through UTF-8 to match what writeString writes.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(sharedFile(name)), "UTF-8"));
		try {
			char[] buf = new char[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return sb;
	}

	/** Deletes the folder at path with everything in it (or the file at path). */
	public static void delFolder(String path) {
		if (path != null) {
			deleteFile(new File(path));
		}
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles gives null for a plain file, so a file skips the loop. Children go first,
		// because a folder that still holds files cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** Unpacks the zip file into the folder destDir (created when missing). */
	public static void unZipFiles(File zip, String destDir) throws IOException {
		File dir = new File(destDir);
		dir.mkdirs();
		// The trailing separator makes the prefix test reject a sibling folder whose name merely
		// starts with destDir's name, e.g. /data/map2 against /data/map.
		String root = dir.getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				// Entries that climb out with ".." or an absolute path stop the whole unpack;
				// files written before that entry stay in place.
				if (!out.getCanonicalPath().startsWith(root)) {
					throw new IOException("zip entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are made for entries that come before their folder entry, or have
				// none.
				out.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
