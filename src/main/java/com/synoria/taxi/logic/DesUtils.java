package com.synoria.taxi.logic;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the strings the app keeps in files (the logged-in user, the photo user ids):
 * encrypt gives the cipher bytes as a hex string, decrypt takes such a string back.
 */
public class DesUtils {
	private static final String DEFAULT_KEY = "synoria!";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	public DesUtils() throws Exception {
		byte[] keyBytes = DEFAULT_KEY.getBytes(UTF8);
		// DESKeySpec takes the first 8 bytes of the array as the key; "synoria!" is exactly 8
		// bytes in UTF-8, so all of it is used.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
	}

	public String encrypt(String str) throws Exception {
		byte[] bytes = encryptCipher.doFinal(str.getBytes(UTF8));
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two lower-case hex digits per byte, high half first: byte 0x3A gives "3a". With
			// PKCS5 padding, an 8-character ASCII input becomes 16 bytes, which is 32 hex
			// characters.
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}

	public String decrypt(String str) throws Exception {
		// An odd last character is dropped. Anything that did not come from encrypt makes parseInt
		// or doFinal throw.
		int len = str.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(decryptCipher.doFinal(bytes), UTF8);
	}
}
