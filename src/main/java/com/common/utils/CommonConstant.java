/*
 * Holds the shared constants for the app family: broadcast action names, app package names,
 * notification ids, fixed exchange rates, currency ids, download and unzip state codes, sort,
 * language and search-jump ids, and package file names. It also holds a few mutable static
 * strings, and two helpers that build a directory path under external storage and create it when
 * it is missing. CommonUnitConvert relies on the currency ids, the exchange rates and the FLOAT*
 * operation selectors defined here.
 */
package com.common.utils;

import android.os.Environment;

import java.io.File;

public class CommonConstant
{
	/**
	 * Action strings for intents and broadcasts; each value is its own lowercase name.
	 */
	public static final String FLUSH_DOWNLOAD_SATATE = "flush_download_state";
    public static final String CLICK_BOOBUZ_JUMP = "click_boobuz_jump";
    public static final String CLICK_BOOKING_JUMP = "click_booking_jump";
    public static final String CLICK_CALL_CENTER_JUMP = "click_call_center_jump";
    public static final String CLICK_CALL_CENTER_EXPEDIA_JUMP = "click_call_center_expedia_jump";
    public static final String CLICK_CALL_CENTER_VIATOR_JUMP = "click_call_center_viator_jump";
    public static final String CLICK_SHARE_JUMP = "click_share_jump";
    public static final String CLICK_NAV_JUMP = "click_nav_jump";
    public static final String CLICK_REC_POI_JUMP = "click_rec_poi_jump";
    public static final String CLICK_ADD_TRIP_JUMP = "click_add_trip_jump";
    public static final String CLICK_BOOBUZ_NEARBY_JUMP = "click_boobuz_nearby_jump";
    public static final String CLICK_MOMENT_JUMP = "click_moment_jump";
    public static final String CLICK_REC_SHOW_MORE_JUMP = "click_rec_show_more_jump";
    public static final String CLICK_TRIP_SHARE_JUMP = "click_trip_share_jump";
    public static final String CLICK_MAP_ROUTE_PLAN_JUMP = "click_map_route_plan_jump";
    public static final String CLICK_MAP_PURCHASE_JUMP = "click_map_purchase_jump";
    public static final String CLICK_MAP_DOWNLOAD_JUMP = "click_map_download_jump";
    public static final String CLICK_JUMP_TRIP_TRAVELBOOK = "click_jump_trip_travelbook";
    public static final String CLICK_JUMP_HELICOPTER = "click_trip_helicopter_jump";
	public static final String UNZIP_ACTION = "unzip_loading";
	public static final String UNZIP_DONE_ACTION = "unzip_done";
	public static final String DOWNLOAD_SUCCESS = "download_success";
	public static final String DOWNLOAD_ERROR = "download_error";
	public static final String DOWNLOAD_BASE_PACKAGE = "download_basepackage";
	public static final String LOCATION_SUCCESS = "location_success";
	public static final String UNZIP_ERROR = "unzip_error";
	public static final String INTERNET_INAVAILABLE = "internet_inavailable";
	public static final String INTERNET_AVAILABLE = "internet_available";
	public static final String PAUSE_DOWNLOAD = "pause_download";

    /**
     * Support phone numbers, stored as display strings with a country prefix and spacing.
     */
    public static final String TEL_NUMBER_EXPEDIA_ENG = "+33 157324416";
    public static final String TEL_NUMBER_EXPEDIA_CHN = "+86 4006002870";
    public static final String TEL_NUMBER_VIATOR = "+1 (702) 648-5873";

    /**
     * Each package name is paired with the display tag on the line below it.
     */
    public static final String PACKAGENAME_BOOBUZ_BOOKING = "com.synoria.booking";
    public static final String BOOBUZ_BOOKING = "Boobuz_Booking";
    public static final String PACKAGENAME_BOOBUZ_BUZZ = "com.synoria.buz";
    public static final String BOOBUZ_BUZZ = "Boobuz_Buzz";
    public static final String PACKAGENAME_BOOBUZ_MAP = "com.synoria.worldlist";
    public static final String BOOBUZ_MAP = "Boobuz_Map";
    public static final String PACKAGENAME_BOOBUZ_TRIP = "com.synoria.trip";
    public static final String BOOBUZ_TRIP = "Boobuz_Trip";
    
    /**
     * Notification ids. Map and speech-package downloads use the separate ids 100 and 99.
     */
    public static final int NOTIFICATION_ID = 6;
    public static final int MAP_DOWNLOAD_NOTIFICATION = 100;
    public static final int TTS_DOWNLOAD_NOTIFICATION = 99;
    public static final int SETTING_BOOBUZ_APP_TYPE = 10;

    /**
     * Each XXX2YYY constant is the fixed number of YYY units per one XXX; for example, 10 EUR
     * times EUR2CNY gives 72.834 CNY. The rates are compile-time constants, not live rates.
     */
    public static final String ISO_EUR = "EUR";//ISO货币标识
    public static final float EUR2CNY = 7.2834f;//1欧元兑换人民币
    public static final float EUR2USD = 1.061571f;//1欧元兑换美元
    public static final float GBP2EUR = 1.1574f;//1英镑兑换欧元
    public static final float GBP2USD = 1.2488f;//1英镑兑换美元
    public static final float GBP2CNY = 8.6022f;//1英镑兑换人民币
    public static final float USD2CNY = 6.9175f;//1美元兑换人民币

    /**
     * Currency ids 0 to 3, the cases of CommonUnitConvert.getShowUnit and getPriceWithUnit.
     */
    public static final int CHNCURRENCYCODE = 0;//货币id 中国
    /**
     * CommonUnitConvert.getCurrentCurrency maps language index 0 to 3 onto these ids in the same
     * order, so language 2 gives EURCURRENCYCODE.
     */
    public static final int USDCURRENCYCODE = 1;//货币id 美国
    public static final int EURCURRENCYCODE = 2;//货币id 欧盟
    public static final int GBPCURRENCYCODE = 3;//货币id 英国

    /**
     * Unzip, version-check and upload status codes run from 9 to 16, so they do not overlap the
     * download states 0 to 8 further down.
     */
    public static final int UNZIP = 9;
    public static final int UNZIPING = 10;
    public static final int UNZIDONE = 11;
    public static final int UNZIPERROR = 12;
    public static final int COMPLETE_DONE = 13;
    public static final int IS_NEW_VERSION= 14;
    public static final int NOT_NEW_VERSION = 15;
    public static final int UPLOADING = 16;


	/**
	 * Holds the same string as the map package-name constant above.
	 */
	public static final String mapAppPath="com.synoria.worldlist";//地图分级包路径
	/**
	 * Sort-field ids run from 0 to 7 without gaps.
	 */
	public static final int sortField_Popularity = 0;/**< 按照默认排序 */
	public static final int sortField_Rank = 1;			/**< 按照等级排序 */
	public static final int sortField_Nearby=2;		/**< 按照距离排序 */
	public static final int sortField_Discount=3;		/**< 按照折扣排序 */
	public static final int sortField_PriceUp=4;		/**< 按照价格从低到高排序 */
	public static final int sortField_PriceDown=5;	/**< 按照价格从高到低排序 */
	public static final int sortField_Star=6;		/**< 按照星级排序 */
	public static final int sortField_Name=7;		/**< 按照名字排序 */

	
	/**
	 * These language codes are 4, 8 and 10, not the 0 to 3 indices that CommonUnitConvert switches
	 * on for currentLanguage.
	 */
	public static final int langChinese = 4;
	public static final int langEnglish = 8;
	public static final int langFrench = 10;

	/**
	 * Operation selectors passed as the third argument of CommonTools.operFloat. CommonUnitConvert
	 * uses only FLOATMUL and FLOATDIV.
	 */
	public static final int FLOATADD = 1;
	public static final int FLOATSUB = 2;
	public static final int FLOATMUL = 3;
	public static final int FLOATDIV = 4;
	
	/**
	 * App ids 0 to 3. The top-view types below use other numbers for the same apps: trip is 1 and
	 * booking is 2.
	 */
	public static final int boobuzapp_map = 0;/**< buboozmap */
	public static final int boobuzapp_booking = 1;	/**< boobuzbooking */
	public static final int boobuzapp_trip= 2;
	public static final int boobuzapp_buzz=3;

	/**
	 * Row types for the main page, numbered 1 to 5.
	 */
	public static final int MAIN_PAGE_COMMON_TYPE_TOP = 1;
	public static final int MAIN_PAGE_COMMON_TYPE_TITLE = 2;
	public static final int MAIN_PAGE_COMMON_TYPE_TRAVELBOOK = 3;
	public static final int MAIN_PAGE_COMMON_TYPE_HOTEL = 4;
	public static final int MAIN_PAGE_COMMON_TYPE_BOTTOM = 5;

    public static final int BUZZ_TOP_VIEW_TYPE = 3;
    public static final int BOOKING_TOP_VIEW_TYPE = 2;
    public static final int TRIP_TOP_VIEW_TYPE = 1;

    /**
     * Download states run without gaps from 0 to 8. States 7 and 8 are the paused forms entered
     * after a network error while waiting or while downloading.
     */
    public static final int DOWNLOAD_STATE_DEFAULT=0;//默认
    public static final int DOWNLOAD_STATE_DOWNLOADING=1;//下载中
    public static final int DOWNLOAD_STATE_PAUSE=2;//暂停中
    public static final int DOWNLOAD_STATE_WAITING=3;//等待中
    public static final int DOWNLOAD_STATE_COMPLETE=4;//完成
    public static final int DOWNLOAD_STATE_ERROR=5;//服务器异常/SIM卡不存在/异常
    public static final int DOWNLOAD_STATE_INTERNET_ERROR=6;//网络错误
    public static final int DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE = 7;//等待中遇到网络时暂停
    public static final int DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE = 8;//下载中遇到网络后暂停


            //搜索跳转
    public static final int SEARCH_JUMP_DEFAULT = 0;
    /**
     * Values repeat here: CHANGE_CENTER and BOOKING_MAIN are both 1, and TRIP_RESTAURANT_LIST and
     * BOOBUZ_MAIN are both 7. A comparison cannot tell such a pair apart, and one switch cannot
     * hold both as case labels.
     */
    public static final int SEARCH_JUMP_CHANGE_CENTER = 1;
    public static final int SEARCH_JUMP_BOOKING_MAIN = 1;
    public static final int SEARCH_JUMP_BOOKING_HOTEL_LIST = 2;
    public static final int SEARCH_JUMP_BOOKING_ATTRACTION_LIST = 3;
    public static final int SEARCH_JUMP_BOOKING_TRIP_LIST = 4;
    public static final int SEARCH_JUMP_TRIP_TRAVEL_LIST = 5;
    public static final int SEARCH_JUMP_TRIP_SHOPPING_LIST = 6;
    public static final int SEARCH_JUMP_TRIP_RESTAURANT_LIST = 7;
    public static final int SEARCH_JUMP_BOOBUZ_MAIN = 7;
    public static final int SEARCH_JUMP_BOOBUZ_LIST = 8;

    //推荐景点标题类型
    public static final int REC_POI_TITLE_TYPE_MY_TRIP = 4;
    /**
     * The title types are declared out of numeric order and take the values 2 to 7 and 9.
     */
    public static final int REC_POI_TITLE_TYPE_RESATURANT = 5;
    public static final int REC_POI_TITLE_TYPE_HOTEL = 6;
    public static final int REC_POI_TITLE_TYPE_ATTRACTION = 7;
    public static final int REC_POI_TITLE_TYPE_SHOPPING = 9;
    public static final int REC_POI_TITLE_TYPE_TRIP=3;
    public static final int REC_POI_TITLE_TYPE_TRAVELBOOK=2;
	/**
	 * File names read inside each map package folder.
	 */
	public static final String packgeDateFile = "package.date";/**< 地图分包日期信息文件*/
	public static final String packgeVersionFile = "package.version";/**< 地图分包版本信息文件*/
	
	/**
	 * The world package id 9999 sits just above the speech-package ids 9998, 9997 and 9996
	 * declared below.
	 */
	public static final int BASEPACKAGE_ID=9999;/**< 世界地图分包id*/
	public static final String iconFormat=".png";/**< 地图分包图标格式*/
	

	/**
	 * Unlike the constants around them, these two are not final, so any code can reassign them at
	 * run time.
	 */
	public static String DOWNLOADURL = "http://mdownload.maps.example/zip/";
	public static String VERSION_FILE_URL = "http://192.168.16.231/Version_11.json";

	public static final String continentId="100000001";//世界地图id
	public final static int CHINAESE_TTS_ID = 9998;//语言包
	public final static int ENGLISH_TTS_ID = 9997;
	public final static int FRENCH_TTS_ID = 9996;
	/**
	 * Holds the three language codes in the order Chinese, English, French.
	 */
	public static final int[] LANGUAGE_LIST= new int[]{langChinese,langEnglish,langFrench};
	
	/**
	 * Not final. The pattern gives two-digit day, two-digit month and four-digit year, separated
	 * by dots.
	 */
	public static String TIME_FORMAT_TWO="dd.MM.yyyy";
	
	/**
	 * Joins the external storage root with the fixed app data folder and creates any missing
	 * directories with mkdirs. The absolute path is returned whether or not mkdirs succeeded.
	 */
	public static String getShareDataPath(){
		
		String path = "";
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.synoria/");
		if (!file.exists())
		{
			file.mkdirs();
		}
		 path = file.getAbsolutePath();
		return path;
		
	}
	
	/**
	 * Appends folder directly after the trailing slash of the base path, so "maps" gives a
	 * subfolder of the base and "a/b" makes both levels through mkdirs. As in the overload above,
	 * the path is returned even if creation fails.
	 */
	public static String getShareDataPath(String folder){
		String path = "";
		File file= new File(Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.synoria/" + folder);
		if (!file.exists())
		{
			file.mkdirs();
		}
		path = file.getAbsolutePath();
		return path;
		
	}
	
}
