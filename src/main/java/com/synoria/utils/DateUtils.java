package com.synoria.utils;

public class DateUtils {
}
