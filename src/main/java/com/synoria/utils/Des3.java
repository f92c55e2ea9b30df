package com.synoria.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple-DES (CBC, PKCS5) for the group info carried in a QR code link. The text comes out as
 * URL-safe Base64, so it can stand in a query string as it is.
 */
public class Des3 {
	/** 24-byte key; the deployment sets its own. */
	private final static String secretKey = "YOUR_DES3_SECRET_KEY_24B";
	private final static String iv = "01234567";
	private final static String encoding = "utf-8";
	/**
	 * URL-safe letters, no line breaks, no '=' padding; decode must be given the same flags.
	 */
	private final static int base64Flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	private static Cipher cipher(int mode) throws Exception {
		// DESedeKeySpec takes the first 24 bytes of the UTF-8 key, and fails when there are fewer.
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes(encoding));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		// CBC needs an 8-byte IV, the DES block size; encode and decode must share it.
		cipher.init(mode, keyfactory.generateSecret(spec), new IvParameterSpec(iv.getBytes(encoding)));
		return cipher;
	}

	/** Encrypts plainText; an empty string when it can't. */
	public static String encode(String plainText) {
		try {
			// PKCS5 pads to a multiple of 8 bytes: 10 bytes of text become 16, which is 22 Base64
			// characters.
			byte[] encryptData = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(encoding));
			return Base64.encodeToString(encryptData, base64Flags);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Decrypts what encode gave; an empty string when it can't. */
	public static String decode(String encryptText) {
		try {
			// A wrong key or altered text usually fails the padding check. A null or unreadable
			// input also ends in "", the same value as an empty plain text.
			byte[] decryptData = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, base64Flags));
			return new String(decryptData, encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
