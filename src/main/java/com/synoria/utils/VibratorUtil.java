package com.synoria.utils;

public class VibratorUtil {
}
