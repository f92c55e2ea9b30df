package com.synoria.utils;

public class FileUtils {
}
