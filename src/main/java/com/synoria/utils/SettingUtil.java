/*
 * Persists app settings and user session data as typed key–value pairs through the PreferenceUtil
 * base class, named by SP_NAME, with one shared lazily created instance reached through
 * getInstance. Most members are get/put pairs over a single key, with a default returned when the
 * key is absent. A few accumulate rather than overwrite: miles, run time, run count and the user
 * type bits. User profile fields live in one JSON string under "userInfo", so each profile getter
 * and setter parses it with Gson and each setter writes the whole object back. restoreSP resets a
 * fixed set of display, route and counter settings, partly through a handler, and clear wipes
 * every key.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.file.FileUtil;
import com.common.utils.tools.PreferenceUtil;
import com.synoria.CTopWnd;
import com.synoria.buz.login.utils.UserUtils;
import com.synoria.taxi.bean.UserInfoBean;
import com.google.gson.Gson;

import java.io.IOException;

public class SettingUtil extends PreferenceUtil{

	/**
	 * Single cached instance, created on the first getInstance call; nothing in this class sets it
	 * back to null.
	 */
	private static SettingUtil instance;

    /**
     * Returns the application singleton as the Context, so no Activity Context is held here.
     */
    protected Context getAppContext() {
		return SynoriaApplication.getInstance();
	}

	public static SettingUtil getInstance()
	{
		// The first caller builds the instance and every later caller receives that same object.
		if(instance == null)
		{
			instance = new SettingUtil();
		}
			return instance;
	}

    private static final String SP_NAME = "com.synoria";
    /**
     * Public, so callers can also build separate instances; each one passes the same SP_NAME to
     * PreferenceUtil.
     */
    public SettingUtil(){
        super(SP_NAME);
    }

	public void clear()
	{
		SharedPreferences.Editor editor = edit();
		// Removes every key in this store, including the user info JSON, per-user flags and
		// counters; commit writes synchronously before returning.
		editor.clear().commit();
	}
	/**
	 * Values are written explicitly rather than removed, so afterwards readers see these stored
	 * values, not the getters' defaults.
	 */
	public void restoreSP()
	{

        //清零
        saveLightColumnState(true);
        saveSnapshotTrafficshotShowState(true);
        saveWifiAutoState(true);
        setIsShowWelcomePage(true);
        setIs4GLiveFuncOpen(true);
        setIsShowPedPos(true);
        setIsShowTaxiPos(true);
        // This group runs later on zorroHandler's thread, after restoreSP has returned, so it may
        // finish after the route options and counters below are written. Each save in it except
        // saveRoadShowState is followed by a CTopWnd.setPrefValue call whose second argument
        // mirrors the boolean just saved, 0 for false and 1 for true.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                saveRoadShowState(true);
                saveTourTvbState(false);
                CTopWnd.setPrefValue(3,0,false);
                saveTaxiPathTvbState(false);
                CTopWnd.setPrefValue(8,0,false);
                saveShowLocalNameState(false);
                CTopWnd.setPrefValue(4,0,false);
                setIsShowNaviGuide(true);
                CTopWnd.setPrefValue(5,1,false);
                setIsShowSnapshort(true);
                CTopWnd.setPrefValue(6,1,false);
                setIsShowBoobuz(true);
                CTopWnd.setPrefValue(7,1,false);
                setIsShowHelicopter(true);
                CTopWnd.setPrefValue(9,1,false);
            }
        });

        // Route options are plain int keys named by the option string; the same strings must be
        // passed to getRoutePlanOption to read them back.
        saveRoutePlanOption("PATHOPT_EXPRESS", 1);
        saveRoutePlanOption("PATHOPT_EXPRESS_MOTO", 1);
        saveRoutePlanOption("PATHOPT_HIGHWAY", 0);
        saveRoutePlanOption("PATHOPT_HIGHWAY_MOTO", 0);
        saveRoutePlanOption("PATHOPT_TOLL", 0);
        saveRoutePlanOption("PATHOPT_TOLL_MOTO", 0);
        saveRoutePlanOption("PATHOPT_TURN", 1);
        saveRoutePlanOption("PATHOPT_TURN_MOTO", 1);
        saveRoutePlanOption("PATHOPT_FERRY", 0);
        saveRoutePlanOption("PATHOPT_FERRY_MOTO", 0);
        saveRoutePlanOption("PATHOPT_PAVE", 1);
        saveRoutePlanOption("PATHOPT_PAVE_MOTO", 1);
        saveRoutePlanOption("PATHOPT_TURN_BICYCLE", 1);
        saveRoutePlanOption("PATHOPT_BICYCLE_DIRECTION", 0);
        saveRoutePlanOption("PATHOPT_PEDESTRIAN", 0);
        saveRoutePlanOption("PATHOPT_PUB_MRTRO", 0);
        saveRoutePlanOption("PATHOPT_PUB_TRAM", 0);
        saveRoutePlanOption("PATHOPT_PUB_BUS", 0);
        saveRoutePlanOption("PATHOPT_PUB_TRAIN", 0);

        // These states and counters are set to 0, the same value their getters return when the key
        // is absent.
        setVirtual3DState(0);
        setCityVirtualState(0);
        setShareAppTimes(0);
        setAppRegistState(0);
        setPublicTransportState(0);
        setMetroState(0);
        setDownLoadMapState(0);
	}

	public int getTransSpecies()
	{
		return getInt("transSpecies", 0);
	}
	public void saveTransSpecies(int pos)
	{
		putInt("transSpecies", pos);
	}
	
	public void saveRoadShowState(boolean isShow)
	{
		putBool("roadShowState", isShow);
	}
	public boolean getRoadShowState()
	{
		return getBool("roadShowState", true);
	}
	
	public void saveSnapshotTrafficshotShowState(boolean isShow)
	{
		putBool("snapshotTrafficshotShowState", isShow);
	}
	public boolean getSnapshotTrafficshotShowState()
	{
		return getBool("snapshotTrafficshotShowState", true);
	}
	
	public void saveWifiAutoState(boolean bAuto)
	{
		putBool("isWifiAuto", bAuto);
	}
	public boolean isWifiAutoState()
	{
		return getBool("isWifiAuto", true);
	}
	
	public void saveLightColumnState(boolean isState)
	{
		putBool("lightColumnState", isState);
	}
	public boolean getLightColumnState()
	{
		return getBool("lightColumnState", true);
	}

	public void saveThemeValue(int ivalue)
	{
		putInt("theme_selected", ivalue);
	}
	public int getThemeValue()
	{
		// The getter returns theme value 1 until saveThemeValue stores something else.
		return getInt("theme_selected", 1);
	}

	public void saveLanguage(int ivalue)
	{
		// Updates the in-memory CommonApplication field at once, so running code sees the new
		// language without rereading preferences; getLanguage does not refresh that field.
		CommonApplication.currentLanguage = ivalue;
		putInt("language", ivalue);
	}
	public int getLanguage()
	{
		// Returns -1 when no language has been saved.
		return getInt("language", -1);
	}

	//set the value of the currency code 
	public void saveCurrency(int ivalue)
	{
		// Same pattern as saveLanguage: the static field and the stored value are both updated,
		// and getCurrency returns -1 until one is saved.
		CommonApplication.currentCurrency = ivalue;
		putInt("currency", ivalue);
	}
	public int getCurrency()
	{
		return getInt("currency", -1);
	}

	public void saveTourTvbState(boolean state)
	{
		// The key spelling "tourIvbState" differs from the method name; stored values are found
		// only under this exact string.
		putBool("tourIvbState", state);
	}
	public boolean getTourTvbState()
	{
		return getBool("tourIvbState", false);
	}
	public void saveTaxiPathTvbState(boolean state)
	{
		putBool("taxiPathState", state);
	}
	public boolean getTaxiPathTvbState()
	{
		return getBool("taxiPathState", false);
	}
	public void saveShowLocalNameState(boolean state)
	{
		putBool("localNameState", state);
	}
	public boolean getShowLocalNameState()
	{
		return getBool("localNameState", false);
	}
	public void setIsShowWelcomePage(boolean isShow)
	{
		// The key is spelled "isShowWelcomPage"; getter and setter must keep the identical string.
		putBool("isShowWelcomPage", isShow);
	}
	public boolean getIsShowWelcomePage()
	{
		return getBool("isShowWelcomPage", true);
	}


	/**
	 * Writes any int under any caller-chosen key, so a name that matches another key in this store
	 * overwrites that setting.
	 */
	public void saveRoutePlanOption(String optonName,int optionVlaue) {
		putInt(optonName,optionVlaue);
	}
	/**
	 * The caller supplies the default, which is returned when the option was never saved or was
	 * wiped by clear.
	 */
	public int getRoutePlanOption(String optonName,int defaultValue) {
		return getInt(optonName,defaultValue);
	}

    public void setGly(int  y)
    {
    	putInt("y",y);
    }
    
    public int getGly()
    {
    	return getInt("y",0);
    }

    public void saveSearchPagerPos(int position) {
        putInt("pagerPos",position);
    }
    public int getSearchPagerPos() {
        return getInt("pagerPos",0);
    }
	/**
	 * save user certification state, 1 means certified
	 * @param userCertify certification state
	 */
	public void saveUserCertify(int userCertify) {
		putInt("userCertify", userCertify);
	}

	public int getUserCertify() {
		// isDriverUI treats only a value of exactly 1 as certified; the default 0 and any other
		// value count as not certified.
		return getInt("userCertify", 0);
	}

	//user shengfen type, can mutli sel,1,2,4,8...
	public void saveUserType(int userType) {
		// Merges bits rather than replacing them: with 2 stored and userType 4, 2 | 4 = 6 is
		// saved. Bits are never removed here; saveBitUserType overwrites the whole mask.
		int nCurrentUserType = getInt("userType", 0);
		int nNewType = nCurrentUserType | userType;
		putInt("userType", nNewType);
	}
	/**
	 * Replaces the whole mask, e.g. saving 4 over a stored 6 leaves only 4.
	 */
	public void saveBitUserType(int userType) {
		putInt("userType", userType);
	}
	public int getBitUserType() {
		return getInt("userType", 0);
	}
	public boolean isUserType(int nCompareType) {
		int nMultiUserType = getInt("userType", 0);
		// True only if every bit of nCompareType is set. With 6 stored, comparing 2 gives 6 & 2 =
		// 2, so true; comparing 3 gives 6 & 3 = 2, not 3, so false. Comparing 0 is always true.
		if ((nMultiUserType&nCompareType)==nCompareType) {
			return true;
		}
		return false;
	}

	public boolean isDriverUI() {
		int nUserType = getInt("userType", 0);
		// Needs both bit 2 of the user type and a certify value of exactly 1; stored type 6 with
		// certify 0 gives false.
		if ((nUserType&2)==2 && getUserCertify()==1) {
			return true;
		}
		return false;
	}
	
	public void saveIsShowNoticepay(Context context,boolean isShow)
	{
		// The key is prefixed with the current user id, so each account keeps its own flag: id 42
		// gives "42isShowNoticepay". With no stored user the id is -1 and the key becomes
		// "-1isShowNoticepay".
		long lUserId = getInstance().getUserId();
		putBool(lUserId+"isShowNoticepay", isShow);
	}

	public boolean isShowNoticePay()
	{
		long lUserId = getInstance().getUserId();
		return getBool(lUserId+"isShowNoticepay", true);
	}

	
	public void setIsSameDeviceValue(int deviceValue)
	{
		// Only a value of 0 does anything: each entry of Constant.moduleValues becomes a key of
		// its decimal text set to true. Any other value leaves the stored flags unchanged.
		if (deviceValue == 0) 
		{
			int [] moduleValues = Constant.moduleValues;
			int length = moduleValues.length;
			for (int i = 0;i<length;i++) 
			{
				int IsReq = moduleValues[i];
				putBool(""+IsReq,true);
			}
		}
	}
	
	public boolean isReq(int nReq)
	{
		boolean bReq =false;
		// Only 100 and 101 are read, each defaulting to true when unset. Every other number
		// returns false without touching storage, even if setIsReq stored true for it.
		switch (nReq) 
		{
		case 100:
			bReq = getBool(""+nReq,true);
			break;
		case 101:
			bReq = getBool(""+nReq,true);
			break;
		}
		return bReq;
	}
	
	public void setIsReq(int nReq,boolean isReq)
	{
		// The key is the number's decimal text, e.g. 100 becomes "100", the same form used by
		// setIsSameDeviceValue and isReq.
		putBool(""+nReq,isReq);
	}
	
	public void setDayNight(boolean isDay)
	{
		putBool("isDayNight",isDay);
	}
	
	public boolean isDayNight()
	{
		return getBool("isDayNight",true);
	}
	
	public void setIsDuskOrDawn(boolean isDusk)
	{
		putBool("isDuskDawn",isDusk);
	}
	
	public boolean isDuskOrDawn()
	{
		return getBool("isDuskDawn",false);
	}

	public void saveRegionCodeMobile(String regionCodeMobile)
	{
		putString("regionCodeMobile",regionCodeMobile);
	}

	public String getRegionCodeMobile()
	{
		return getString("regionCodeMobile","");
	}

	public void setIs4GLiveFuncOpen(boolean isOpen)
    {
        putBool("is4GLiveFuncOpen",isOpen);
    }

    public boolean is4GLiveFuncOpen()
    {
        return getBool("is4GLiveFuncOpen",true);
    }

	public void setIsShowPedPos(boolean isShow)
    {
        putBool("isShowPedPos",isShow);
    }

    public boolean isShowPedPos()
    {
        return getBool("isShowPedPos",true);
    }

	public void setIsShowTaxiPos(boolean isShow)
    {
        putBool("isShowTaxiPos",isShow);
    }

    public boolean isShowTaxiPos()
    {
        return getBool("isShowTaxiPos",true);
    }
	
	public void setIsShowNaviGuide(boolean isShow)
	{
		putBool("isShowNaviGuide",isShow);
	}
	
	public boolean isShowNaviGuide()
	{
		return getBool("isShowNaviGuide",true);
	}
	
	public void setReqCount(int count)
	{
		putInt("reqCount",count);
	}

	public int getReqCount()
	{
		return getInt("reqCount",0);
	}

	public void setTime(long time)
	{
		putLong("time",time);
	}
	
	public long getTime()
	{
		return getLong("time",0);
	}
	

	public void setWeChatPayResult(String result)
	{
		putString("weChatPayResult",result);
	}
	
	public String getWeChatPayResult()
	{
		// Returns "01" until a result has been saved.
		return getString("weChatPayResult","01");
	}
	
	public void setIsDriver(boolean isDriver)
	{
		putBool("isDriver",isDriver);
	}
	
	public boolean getIsDriver()
	{
		return getBool("isDriver",false);
	}
	
	public void setIsPublic(boolean isPublic)
	{
		putBool("isPublic",isPublic);
	}
	
	public boolean getIsPublic()
	{
		return getBool("isPublic",true);
	}
	
	public void setMiles(int nMiles)
	{
		int miles;
		// A zero argument resets the total to 0, and any other value, negative included, is added
		// to it. With 10 stored, nMiles 5 saves 15, then nMiles 0 saves 0.
		if(nMiles==0)
			miles=nMiles;
		else 
			miles = getMiles()+nMiles;
		putInt("miles",miles);
	}
	
	public int getMiles()
	{
		return getInt("miles",0);
	}

	public void setGuidVersion(String guideVsn)
	{
		putString("guideversion",guideVsn);
	}
	
	public String getGuidVersion()
	{
		return getString("guideversion", "");
	}

	public void setIsOpenHelpPage(boolean isOpen)
	{
		putBool("isOpenHelp", isOpen);
	}
	
	public boolean isOpenHelpPage()
	{
		return getBool("isOpenHelp",false);
	}
	
	public long loginSuccess()
	{
		return getUserId();
	}

	public void setIsAleardyUploadInfo(boolean isAlreadyUpload)
	{
		putBool("isUploadInfo", isAlreadyUpload);
	}

	public boolean getIsAlerdyUploadInfo(){
		return getBool("isUploadInfo",false);
	}

	public void setBoobuz(String content){
		putString("boobuz", content);
	}

	public String getBoobuz(){
		return  getString("boobuz","");
	}

	public void setSuccessBoobuz(boolean isSuccess){
		putBool("isSuccessBoobuz",isSuccess);
	}

	public boolean getSuccessBoobuz(){
		return getBool("isSuccessBoobuz",false);
	}

	public void setAvatar(String avatar)
	{
		putString("avatar",avatar);
	}

	public String getAvatar()
	{
		return getString("avatar","");
	}

	public void setAddUserState(int type)
	{
		putInt("adduser",type);
	}


	public void setBottom0TipsTimes(int times)
	{
		putInt("0tips",times);
	}
	public int getBottom0TipsTimes()
	{
		return getInt("0tips",0);
	}

	public void setBottom1TipsTimes(int times)
	{
		putInt("1tips",times);
	}
	public int getBottom1TipsTimes()
	{
		return getInt("1tips",0);
	}

	public void setBottom2TipsTimes(int times)
	{
		putInt("2tips",times);
	}
	public int getBottom2TipsTimes()
	{
		return getInt("2tips",0);
	}

	public void setBottom3TipsTimes(int times)
	{
		putInt("3tips",times);
	}
	public int getBottom3TipsTimes()
	{
		return getInt("3tips",0);
	}

    public void saveAppRunnTime(int fRunTime)
    {
        // Accumulates: 100 stored plus fRunTime 30 saves 130. The sum is an int, so it wraps past
        // Integer.MAX_VALUE.
        putInt("appRunnTime", fRunTime + getAppRunnTime());
    }

    public int getAppRunnTime()
    {
        return getInt("appRunnTime", 0);
    }

    public void saveAppStartRunnTime()
    {
        // Stores the current wall-clock time in milliseconds; getAppStartRunnTime returns 0 before
        // the first call.
        putLong("startRunnTime", System.currentTimeMillis());
    }

    public long getAppStartRunnTime()
    {
        return getLong("startRunnTime", 0);
    }

    public void saveAppRunnCount()
    {
        // A read-then-write increment, so each call adds exactly one to the stored count.
        putInt("appRunnCount", getAppRunnCount() + 1);
    }

    public int getAppRunnCount()
    {
        return getInt("appRunnCount", 0);
    }

	public void saveVersionCode(int versionCode){
		putInt("versionCode", versionCode);
	}

	public int getVersionCode(){
		return getInt("versionCode", 0);
	}

	public void setMinMapVersion(int minMap)
	{
		// The preference is written before the file, so if FileUtil.writeString throws an
		// IOException, it is printed and the preference value still stands.
		putInt("minMapVersion", minMap);
		try {
			FileUtil.writeString(minMap + "", "CAMPATIBLE_MAP_MIN_VERSION");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getMinMapVersion()
	{
		// Returns the larger of the preference (default 1) and the number in the file: preference
		// 3 with file "5" gives 5, and with file "2" gives 3. An empty file keeps the preference
		// value. Any exception while reading or parsing is printed and also keeps it.
		int min = getInt("minMapVersion", 1);
		try {
			StringBuilder sb = FileUtil.readString("CAMPATIBLE_MAP_MIN_VERSION");
			String tmp = sb.toString();
			if (!TextUtils.isEmpty(tmp)){
				int version = Integer.parseInt(tmp);
				if (version > min){
					min = version;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return min;
	}

	public void setIsCompanyTest(boolean isCompanyTest){
		putBool("isCompanyTest", isCompanyTest);
	}

	public boolean isCompanyTest(){
		return getBool("isCompanyTest", false);
	}

	public void setMqttHost(String mqttHost){
		putString("mqttHost",mqttHost);
	}

	public String getMqttHost(){
		return getString("mqttHost", "");
	}

	public void setSyncStatus(boolean isSync){
		putBool("isSync",isSync);
	}

	public boolean getSyncStatus(){
		return getBool("isSync", false);
	}
	
	public void isStartDownload(boolean isStart)
	{
		putBool("isStartDownload",isStart);
	}
	
	public boolean isHaveStartDownload()
	{
		return getBool("isStartDownload", false);
	}
	
	public void setSelectService(int selectService)
	{
		putInt("service",selectService);
	}
	
	public int getSelectService()
	{
		return getInt("service",0);
	}
	
	public int getSelectPos()
	{
		return getInt("selectPos",0);
	}
	
	public void putSelectPos(int selectPos)
	{
		putInt("selectPos",selectPos);
	}
	
	public void putChangeStorageInfo(String storageInfo)
	{
		putString("changeStorageInfo",storageInfo);
	}
	
	public String getChangeStroageInfo()
	{
		return getString("changeStorageInfo","");
	}

	public long getDownloadMapSize(){
		return getLong("downloadMapSize",0);
	}

	public void saveDownloadMapSize(long size){
		putLong("downloadMapSize",size);
	}

	public long getSendDownloadSizeTime(){
		return getLong("sendTime",0);
	}

	public void putSendDownloadSizeTime(long value){
		putLong("sendTime",value);
	}

	public boolean isGetContactSuccess() {
		// With no stored user, getUserId returns -1 and the answer is false without a lookup.
		// Otherwise the flag is read under the id-prefixed key, e.g. "42contact".
		if (getUserId() != -1) {
			return getBool(getUserId() + "contact", false);
		}
		return false;
	}

	public void setGetContactSuccess() {
		// Sets the flag true under the current user's id-prefixed key; getUserId parses the user
		// JSON on each call.
		putBool(getUserId() + "contact", true);
	}

	public boolean isContinentComplete() {
		return getBool("isContinentComplete", false);
	}

	public void setContinentComplete(boolean isComplete) {
		putBool("isContinentComplete", isComplete);
	}

	public void addMapExpiredTipTimes() {
		// Adds one per call; within this class only clear removes the count.
		putInt("MapExpiredTip", getMapExpiredTipTimes()+1);
	}

	public int getMapExpiredTipTimes() {
		return getInt("MapExpiredTip", 0);
	}

	public void setMapExpiredTipLastTime(long value) {
		putLong("MapExpiredTimes", value);
	}

	public long getMapExpiredTipLastTime() {
		return getLong("MapExpiredTimes", 0);
	}

	public void setVisibleTip(boolean visible){
		putBool("visible", visible);
	}

	public boolean getVisibleTip(){
		return getBool("visible", false);
	}

	public boolean isShowMeOnMap() {
		// A per-user key that defaults to true for an account that never saved it; the id comes
		// from parsing the user JSON on each call.
		return getBool(getUserId() + "isShow", true);
	}

	public void setShowMeOnMap(boolean isShow) {
		putBool(getUserId() + "isShow", isShow);

	}

	public void saveIpInfo(String result){
		putString("ipInfo", result);
	}

	public String getIpInfo(){
		return getString("ipInfo","");
	}

	public long getLastShowChatNotiTime(){
		// When nothing is stored, the current time is returned, so the time elapsed since the last
		// notice reads as about zero until setLastShowChatNotiTime is called.
		return getLong("showTime",System.currentTimeMillis());
	}

	public void setLastShowChatNotiTime(long value){
		putLong("showTime", value);
	}

	public void setIsShowSnapshort(boolean enable)
	{
		putBool("isShowSnapshort", enable);
	}

	public boolean getShowSnapshortState()
	{
		return getBool("isShowSnapshort", true);
	}

	public boolean getShowHelicopterState(){
		return getBool("isShowHelicopter", true);
	}

	public void setIsShowHelicopter(boolean enable){
		putBool("isShowHelicopter", enable);
	}

	public void setIsShowBoobuz(boolean enable)
	{
		putBool("isShowBoobuz", enable);
	}

	public boolean getShowBoobuzState()
	{
		return getBool("isShowBoobuz", true);
	}

	public boolean getIsDelFilterBean(){
		return getBool("isDeleteFilter", true);
	}

	public void setIsDelFilterBean(boolean isDelFilterBean){
		putBool("isDeleteFilter", isDelFilterBean);
	}

	public void setUpdateApkTime(long time) {
		putLong("updateApkTime", time);
	}

	public long getUpdateApkTime() {
		return getLong("updateApkTime", 0);
	}

	public void setUpdateApkRemainTime(int count) {
		putInt("remainTime", count);
	}

	public int getUpdateApkRemainTime() {
		// The default of 5 applies until setUpdateApkRemainTime stores a value.
		return getInt("remainTime", 5);
	}

	public int getShareAppTimes(){
		return getInt("ShareAppTimes", 0);
	}
	public void setShareAppTimes(int times){
		putInt("ShareAppTimes", times);
	}

	public int getAppRegistState() {
		return getInt("AppRegistState", 0);
	}
	public void setAppRegistState(int i) {
		putInt("AppRegistState", i);
	}
	public int getVirtual3DState() {
		return getInt("Virtual3DState", 0);
	}
	public void setVirtual3DState(int i) {
		putInt("Virtual3DState", i);
	}
	public int getCityVirtualState() {
		return getInt("CityVirtualState", 0);
	}
	public void setCityVirtualState(int i) {
		putInt("CityVirtualState", i);
	}
	public int getMetroState() {
		return getInt("MetroState", 0);
	}
	public void setMetroState(int i) {
		putInt("MetroState", i);
	}
	public int getPublicTransportState() {
		return getInt("PublicTransportState", 0);
	}
	public void setPublicTransportState(int i) {
		putInt("PublicTransportState", i);
	}

	public int getDownLoadMapState() {
		return getInt("DownLoadMapState", 0);
	}

	public void setDownLoadMapState(int i) {
		putInt("DownLoadMapState", i);
	}

	public boolean isFirstRunApp()
	{
		// True until setFirstRunApp(false) is stored; clear makes it true again, while restoreSP
		// leaves it alone.
		return getBool("isFirstRunApp",true);
	}

	public void setFirstRunApp(boolean isFirstRun)
	{
		putBool("isFirstRunApp",isFirstRun);
	}

	public void setSendFirstPositionRecord(boolean bSend)
	{
		putBool("SendFirstPositionRecord", bSend);
	}

	public boolean isSendFirstPositionRecord()
	{
		return getBool("SendFirstPositionRecord",false);
	}

	public boolean isCopyPoiType()
	{
		return getBool("isCopyPoiType",false);
	}

	public void setCopyPoiType(boolean iscopy)
	{
		putBool("isCopyPoiType",iscopy);
	}



	public void setUserInfo(String userInfo){
		// Stores the raw JSON only. Unlike setUserInfoWrite it does not call UserUtils.write, and
		// every single-field setter below saves through this method.
		putString("userInfo",userInfo);
	}

	public void setUserInfoWrite(String userInfo){
		// Writes the preference first, then passes the same string to UserUtils.write.
		putString("userInfo",userInfo);
		UserUtils.write(userInfo);
	}

	public String getUserInfo(){
		return getString("userInfo","");
	}

	public void setUserInfoBean(UserInfoBean userInfoBean){
		// Serializes the bean with Gson and saves it through setUserInfoWrite, so both the
		// preference and UserUtils.write receive it.
		Gson gson = new Gson();
		String info  = gson.toJson(userInfoBean);
		setUserInfoWrite(info);
	}

	public UserInfoBean getUserInfoBean(){
		String info =getUserInfo();
		Gson gson = new Gson();
		// Returns null when no user info is stored, because Gson yields null for empty input;
		// malformed JSON makes Gson throw JsonSyntaxException.
		return gson.fromJson(info,UserInfoBean.class);
	}

	/**
	 * save user image url
	 */
	public void setUserImgUrl(String userImgUrl) {
		// A read-modify-write of the whole user JSON: parse, change one field, serialize, then
		// save with setUserInfo. With no stored user it returns without saving. Each field setter
		// below follows the same pattern.
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setImage(userImgUrl);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get user image url
	 *
	 */
	public String getUserImgUrl() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		// Each field getter parses the full JSON on every call. When no user is stored it falls
		// back to "", or to 0 for numeric fields.
		return user == null ? "" : user.getImage();
	}


	/**
	 * save user nick
	 */
	public void setUserNick(String nick) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setNickName(nick);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get user nick
	 *
	 */
	public String getUserNick() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? "" : user.getNickName();
	}

	/**
	 * save user mobile
	 */
	public void setMobile(String mobile) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setMobile(mobile);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get user mobile
	 */
	public String getMobile() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? "" : user.getMobile();
	}

	/**
	 * save gender
	 */
	public void setGender(int gender) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setGender(gender);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get gender
	 *
	 */
	public int getGender() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? 0 : user.getGender();
	}

	/**
	 * save user email
	 */
	public void setEmail(String email) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setEmail(email);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get user email
	 */
	public String getEmail() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? "" : user.getEmail();
	}

	/**
	 * get user ID
	 *
	 * @return userId, or -1 when no user info is stored
	 */
	public long getUserId() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? -1 : user.getUserId();
	}

	/**
	 * set login ID
	 */
	public void setLoginId(String loginId) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setLoginId(loginId);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get login ID
	 */
	public String getLoginId() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? "" : user.getLoginId();
	}

	/**
	 * save default mobile
	 */
	public void setDefaultMobile(String defaultMobile) {
		// Kept under its own key outside the user JSON, so replacing user info through setUserInfo
		// does not change it.
		putString("defaultMobile",defaultMobile);
	}

	/**
	 * get default mobile
	 */
	public String getDefaultMobile() {
		return getString("defaultMobile",  "");
	}

	/**
	 * save whether the boobuz profile is filled
	 */
	public void setBoobuzFilled(boolean boobuzFilled) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setBoobuzFilled(boobuzFilled);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * always reports the boobuz profile as filled
	 *
	 */
	public boolean getBoobuzFilled() {
		return true;
	}


	public void setBoobuzAvatar(String avatar) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setAvatar(avatar);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get boobuz avatar
	 *
	 */
	public String getBoobuzAvatar() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? "" : user.getAvatar();
	}

	/**
	 * save boobuz visible
	 *
	 */
	public void setBoobuzVisible(String visible) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setVisible(visible);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get boobuz visible
	 *
	 */
	public boolean getBoobuzVisible() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		// Visibility is stored as text and is true only when it is non-empty and
		// Boolean.parseBoolean accepts it: "TRUE" gives true, while "yes" or "" give false. No
		// stored user also gives false.
		return user == null ?false: !TextUtils.isEmpty(user.getVisible())?Boolean.parseBoolean(user.getVisible()):false;
	}

	public void setBoobuzCity(String city) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setCity(city);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get boobuz city
	 *
	 */
	public String getBoobuzCity() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? "" : user.getCity();
	}

	/**
	 * save user pass
	 *
	 */
	public void setUserPass(String pass) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		user.setPassword(pass);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get user pass
	 *
	 */
	public String getUserPass() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? "" : user.getPassword();
	}

	/**
	 * save user miles
	 *
	 */
	public void setUserMiles(int miles) {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		if (user == null) return;
		// Separate from setMiles: this field lives inside the user JSON and is overwritten, not
		// added to.
		user.setMiles(miles);
		info = gson.toJson(user);
		setUserInfo(info);
	}

	/**
	 * get user miles
	 *
	 */
	public int getUserMiles() {
		String info = getUserInfo();
		Gson gson = new Gson();
		UserInfoBean user = gson.fromJson(info, UserInfoBean.class);
		return user == null ? 0 : user.getMiles();
	}

	/**
	 * device id
	 *
	 */

	public void saveDeviceId(String deviceId)
	{
		// Stored under its own key rather than in the user JSON, so setUserInfo leaves it in
		// place.
		putString("deviceId",deviceId);
	}

	public String getDeviceId()
	{
		return getString("deviceId","");
	}



}
