package com.synoria.aplipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds the order text of an Alipay app payment (alipay.trade.app.pay): its parameters, the
 * parameter string and its RSA or RSA2 signature made with the merchant's private key.
 */
public class OrderInfoUtil2_0 {

	/** The parameters of an order of amount yuan for subject, with a new trade number. */
	public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, float amount, String subject) {
		// join sorts the keys, so this insertion order never reaches the order string or the
		// signed text.
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Hand-built JSON. The amount always has two decimals with a dot, whatever the device
		// locale; for example, 12.5f gives "12.50".
		String bizContent = "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
				+ String.format(Locale.ENGLISH, "%.2f", amount) + "\",\"subject\":\"" + jsonEscape(subject)
				+ "\",\"out_trade_no\":\"" + getOutTradeNo() + "\"}";
		params.put("app_id", appId);
		params.put("biz_content", bizContent);
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("sign_type", rsa2 ? "RSA2" : "RSA");
		// Second precision, in the device's default time zone.
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
		params.put("version", "1.0");
		return params;
	}

	private static String jsonEscape(String text) {
		// Backslashes are doubled before quotes get theirs, so the backslash added for a quote is
		// not doubled again. A null subject becomes "".
		return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** The parameters as "key=value&..." with URL-encoded values, keys in alphabetical order. */
	public static String buildOrderParam(Map<String, String> params) {
		return join(params, true);
	}

	/** "sign=" and the URL-encoded signature of the sorted, unencoded parameters; "" when it can't be made. */
	public static String getSign(Map<String, String> params, String rsaKey, boolean rsa2) {
		// The signed text is the same sorted "key=value&..." string as buildOrderParam, but
		// without URL encoding.
		String content = join(params, false);
		try {
			// rsaKey is the Base64 text of a PKCS#8 private key. A key that can't be decoded or
			// parsed throws, and the method returns "".
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			// This must follow the same rsa2 flag that set sign_type in the parameters: SHA-256
			// for RSA2, SHA-1 for RSA.
			Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, so no line breaks end up in the encoded
			// value.
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			return "sign=" + URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String join(Map<String, String> params, boolean encode) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Keys are sorted by String.compareTo, so the signed text and the order string list them
		// in the same order.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = params.get(key);
			sb.append(key).append('=');
			if (encode) {
				try {
					// URLEncoder turns spaces into "+"; for example, the space in the timestamp.
					sb.append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(value);
				}
			} else {
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/** A trade number from the time and a random part. */
	private static String getOutTradeNo() {
		String time = new SimpleDateFormat("MMddHHmmss", Locale.ENGLISH).format(new Date());
		// Ten time digits, then 0 to 99999 with no padding, so the number is 11 to 15 digits long.
		// For example, 42 adds two digits and 98765 adds five.
		return time + new Random().nextInt(100000);
	}
}
