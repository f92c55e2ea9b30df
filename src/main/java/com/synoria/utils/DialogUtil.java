package com.synoria.utils;

public class DialogUtil {
}
