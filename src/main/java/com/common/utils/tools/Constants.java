/*
 * Shared values for resource file storage: a China and a Frankfurt resource domain with matching
 * bucket names, plus day and night times that are mutable and stay 0 until a caller assigns them.
 */
package com.common.utils.tools;

public class Constants {
    public static int nightTime;
    public static int dayTime;
    public static final int time_interval_unit = 10;

    public static final String FILE_URL_DOMAIN_FRANKFURT = "http://resourceeu.tripservice.example/";
    public static final String FILE_URL_DOMAIN_CHINA = "http://resource.tripservice.example/";

    public static final String FRANKFURT_BUCKET_NAME = "resourceeu.tripservice.example";
    public static final String ChinaIp = "cn-north-1";
    public static final String CHINA_BUCKET_NAME = "resource.tripservice.example";
}
