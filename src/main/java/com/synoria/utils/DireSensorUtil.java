package com.synoria.utils;

public class DireSensorUtil {
}
