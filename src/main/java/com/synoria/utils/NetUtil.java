package com.synoria.utils;

public class NetUtil {
}
