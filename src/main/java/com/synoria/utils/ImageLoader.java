package com.synoria.utils;

public class ImageLoader {
}
