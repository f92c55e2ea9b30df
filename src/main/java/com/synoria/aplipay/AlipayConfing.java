/*
 * Exposes an application id and a private key as shared, unchangeable string constants.
 */
package com.synoria.aplipay;

public class AlipayConfing {
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static final String privateKey = "YOUR_ALIPAY_PRIVATE_KEY";
}
