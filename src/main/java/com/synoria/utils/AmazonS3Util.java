package com.synoria.utils;

public class AmazonS3Util {
}
