/*
 * Both public methods share digest, which hashes the text's UTF-8 bytes and writes each byte as
 * two lower-case hex digits. A null text fails at getBytes.
 */
package com.synoria.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lower-case hex: SHA-1 for the request signs, MD5 for passwords and file names.
 */
public class SHA1Util {

	private static String digest(String algorithm, String text) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The high nibble comes first. The & 0xf undoes the sign extension from >>, so
				// byte -1 (0xff) gives 15, which is written as "f".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1, MD5 and UTF-8 are required on every Java platform, so these failures are
			// rethrown unchecked rather than returned.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toSHA1(String text) {
		return digest("SHA-1", text);
	}

	public static String Md5(String text) {
		return digest("MD5", text);
	}
}
