package com.synoria.billing;

public class WXPayClientUtils {
}
