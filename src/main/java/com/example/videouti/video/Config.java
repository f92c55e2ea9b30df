/*
 * String constants for directory names. The two subdirectory values start and end with a slash, so
 * they are ready for plain concatenation.
 */
package com.example.videouti.video;

public class Config {

    //应用目录
    public static final String VIDEO_COMPRESSOR_APPLICATION_DIR_NAME = "W";
    //临时目录
    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Videos/";
    //压缩后的视频目录
    public static final String VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR = "/Videos_Videos/";
}
