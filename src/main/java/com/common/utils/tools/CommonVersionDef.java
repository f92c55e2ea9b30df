/*
 * Build switches and service endpoints read across the app. The final fields are compile-time
 * constants that javac inlines into their callers, so changing one needs those callers recompiled,
 * while the non-final static fields, such as the service URLs and the MQTT and XMPP settings, can
 * be reassigned at runtime and every later read sees the new value.
 */
package com.common.utils.tools;

/**
 * version define
 */
public class CommonVersionDef {
    /**
     * Because these booleans are compile-time constants, code guarded by them can be dropped from
     * callers at compile time.
     */
    public final static boolean DEBUG_LOG_OUTPUT = false;
    public final static boolean GOOGLE_PLAY_VERSION = false;
    public final static boolean RELEASE_VERSION = true;
    public static final int RELEASE_DB_VERSION = 1;
    /**渠道号*/
    public static final String APP_CHANNEL = "DebugTest";
    public static final boolean VIATOR_DEMO_PURCHASE = false;
    public static final boolean ENABLE_PRODUCT_PRICE_PAYMENT = false;
    public static final boolean WIFI_CACHE = true;
    public static final boolean NO_SHIFT_TRACK = false;
    /**是否使用统计数据模块*/
    public static final boolean IS_STATISTICES_ECAB = false;
    public static final int ECAB_STATISTICES_RECEIVER_USERID = 369;
    public static final boolean OPENTRACK = false;

    public static final boolean MQTT_1MINUTE_RECONNECT = true;
    public final static boolean SHOW_NEW_VERSION_DIALOG = true;
    public final static boolean ECAB_TAXI = false;
    public final static boolean SHOW_MAPUPDATE_PAGE = true;
    public final static boolean OPEN_AGPS = true;
    public final static boolean CLOSE_UPLOAD_BOOBUZPOSITION = false;
    public final static String F1_TAXI_APP_PGYERLINK = "https://www.pgyer.com/confidential";
    public final static boolean ASK_FIX_POS_PARIS = false;
    public final static boolean ENABLE_MTA_STATISTIC = false;
    public final static boolean F1_TAXI_APP = false;
    public final static boolean ADMIN_DELETE_SNAPSHOT = false;
    public static final String NEW_APK_URL = "http://openbox.mobilem.360.cn/index/d/sid/1744046";
    public static final boolean ENABLE_CHAT_FUNCTION = true;
    public static final boolean DELETE_UNCAMPATIBLE_MAP = true;//ahead of time delete uncampatible version maps

    public final static int CAMPATIBLE_MAP_MIN_VERSION = 50;

    /**
     * Non-final, unlike the switches above, so this and the endpoints below can be reassigned
     * without a rebuild.
     */
    public static String VERSION_FILE_URL = "http://mdownload.mapdownloads.example/zip/Version_13.json";
    public static String DOWNLOADURL = "http://mdownload.mapdownloads.example/zip/";

    public static String SERVICEURL = "https://taxi.tripservice.example:8087/TravelAction/outer/";
    public static String ONLINEMAP_SERVICEURL = "http://192.168.16.181:8999/OnlineMapES/es/";

    /**是否采用自己测试推送服务器*/
    public static boolean bCompanyPushServerTest = false;
    public static String MQTT_DOMAIN = "mqtt.tripservice.example";
    public static String MQTT_DOMAIN_DEFAULT_IP = "203.0.113.190";
    public static String MQTT_TEST_HOST = "";
    /**
     * Standard MQTT port of the push server.
     */
    public static int MQTT_PORT = 1883;

    public static String UPLOADSERVICEURL = "https://social.tripservice.example:6002/SocialAction/";
    public static String SERVICEURL_STATISTIC = "http://192.168.16.234:7001/Statistics/outer/";
    public static String MAPPURCHASEURL = "https://purchase.tripservice.example:7002/MapPurchaseService/mapPurchase/";
    public static String UPLOADFILEURL = "https://ftp.tripservice.example:8002/FileServer/";
    public static String XMPP_HOST = "chatcn.tripchat.example";
    public static int XMPP_PORT = 5222;
    public static String XMPP_SERVICE_NAME = "chatcn.tripchat.example";

    /**
     * The picture URL helper in CommonUtils puts this directly before the picture path with no
     * separator, so the path has to supply its own leading slash.
     */
    public static String EXPEDIA_PICTURE_URL = "http://images.trvl-media.com";
}
