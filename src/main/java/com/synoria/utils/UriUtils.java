package com.synoria.utils;

public class UriUtils {
}
