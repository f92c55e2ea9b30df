// Stand-in for the map engine (native library "zorrogps", a renderer): a Robolectric shadow that
// answers each native method of CTopWnd with a plain value (nothing drawn, nothing found, not
// purchased, trial expired), so that the Java side can run without the library.
package com.synoria;

import com.common.jnibean.MapPOI;
import com.common.jnibean.SearchCenterAndCity;
import com.synoria.bean.ChartDataBean;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.LikeDisLikeBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.MrIconBean;
import com.synoria.bean.NavRealTimeInfoBean;
import com.synoria.bean.NavStatisticBean;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.bean.TourPOIItem;
import com.synoria.bean.TourRouteItem;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.AdminInfo;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.jnibean.IndoorMapBean;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.jnibean.RecomPOILoadResult;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.ReviewRankInfo;
import com.synoria.jnibean.SubwayGuidanceInfo;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.bean.SMapEleBean;
import com.synoria.utils.GPSDataDef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CTopWnd.class)
public class ShadowCTopWnd {

    @org.robolectric.annotation.RealObject
    private CTopWnd realTopWnd;

    /**
     * The engine's start loads the speaker of the app's language (Chinese, English, French) from
     * the voice folder; without its voice pack CTopWnd falls back to the device's text-to-speech.
     */
    @Implementation
    protected void HandleInit(String strDataPath, String strConfigPath) {
        String[][] speakers = {{"Yanping", "CN"}, {"Kate", "EN"}, {"Juliette", "FR"}};
        String[] speaker = speakers[Math.max(0, Math.min(2, com.common.CommonApplication.currentLanguage))];
        realTopWnd.JavaLoadSpeaker(speaker[0], speaker[1],
                com.common.download.DownloadTTSUtils.getTTSFolderPath(), "", "");
    }

    @Implementation
    protected void HandleUnInit() {}

    @Implementation
    public void HandleOnSize(int nWidth, int nHeight) {}

    @Implementation
    public void ProcessTMCData(int nMsgID) {}

    @Implementation
    public void ProcessSHPData(int edgeid, byte dir) {}

    @Implementation
    public void ProcessGPRSData(int nMsgType) {}

    @Implementation
    public void OnBuyPremiumResult(int nResult, int nSKUType) {}

    @Implementation
    public void SetCompassAngle(int angle) {}

    @Implementation
    public void SetRealDPI(int dpi) {}

    @Implementation
    public static void SetCenterRatio(float x, float y) {}

    @Implementation
    public static void addWaypoint() {}

    @Implementation
    public static void Apply() {}

    @Implementation
    public static void AddRemovePackage(int package_id, boolean bSend) {}

    @Implementation
    public static void ClearBoobuzIcon() {}

    @Implementation
    public static void ClearBoobuzIconInRect(float x, float y, float r) {}

    @Implementation
    public static void ClearPathOnMap() {}

    @Implementation
    public static void ClearRoutePlanPath() {}

    @Implementation
    public static void ClearSubwayPath() {}

    @Implementation
    public static void CopyFromNavigationPath() {}

    @Implementation
    public static void ExitNaviSimu(boolean isRouting) {}

    @Implementation
    public static void FillMapOverlayElements(SMapEleBean[] elements) {}

    @Implementation
    public static String GetAddressByPosition(float fX, float fY) { return ""; }

    @Implementation
    public static String GetAddressDBstr(int country, float fX, float fY) { return ""; }

    @Implementation
    public static String GetAddressFromDBstr(String address) { return ""; }

    @Implementation
    public static String GetAddressFromDBstrWithPos(String strLandmark, float fX, float fY) { return ""; }

    @Implementation
    public static AdminInfo[] GetAdminLevels() { return new AdminInfo[0]; }

    @Implementation
    public static RecomPOILoadResult GetRecommendPOIsByTypeWithSortFilter(int poiType, int filterType, int sortType, int equalPrice, int groupNumber, int nPageIndex, int nPageSize) { return new RecomPOILoadResult(); }

    @Implementation
    public static RecommendPOIBean[] GetTripsByPageType(float fX, float fY, int pageType) { return new RecommendPOIBean[0]; }

    @Implementation
    public static void SetPriorityLandmark(String szLandmark) {}

    @Implementation
    public static RecommendPOIBean[] GetOfflinePhotos(float range) { return new RecommendPOIBean[0]; }

    @Implementation
    public static float GetLevel() { return 0; }

    @Implementation
    public static RecommendPOIBean[] GetPOINearbyInfo(int poiType, float fX, float fY, int nRange) { return new RecommendPOIBean[0]; }

    @Implementation
    public static BrandInfoBean[] GetBrandTypeByPoiType(int poiType) { return new BrandInfoBean[0]; }

    @Implementation
    public static MPoint[] GetMapRect() { return new MPoint[0]; }

    @Implementation
    public static void SetBrandShowType(int poiType, int showtype) {}

    @Implementation
    public static int GetMode() { return 0; }

    @Implementation
    public static SearchResultItem[] GetNearbyPoiByType(int poiType, float range) { return new SearchResultItem[0]; }

    /** The map position last handed to SetPosition, given back by GetPosition. */
    private static final MPoint position = new MPoint();

    @Implementation
    public static MPoint GetPosition() { return new MPoint(position.x, position.y); }

    @Implementation
    public static RecommendPOIBean[] GetBriefRecommendPOIsByType(int nType) { return new RecommendPOIBean[0]; }

    @Implementation
    public static RecommendPOIBean[] GetRecommendPOIsByType(int poiType, float fX, float fY, float range) { return new RecommendPOIBean[0]; }

    @Implementation
    public static RecommendPOIBean[] GetRecommendPOIsByTypeSorted(int poiType, int filterType, int sortType, int nPagerIndex, int nPageSize) { return new RecommendPOIBean[0]; }

    @Implementation
    public static int[] GetTopSponsorPoiType() { return new int[0]; }

    @Implementation
    public static TourPOIItem[] GetTourPoiByCategory(int poiType) { return new TourPOIItem[0]; }

    @Implementation
    public static String GetTourIntro() { return ""; }

    @Implementation
    public static String GetSubTourIntro(int poiType) { return ""; }

    @Implementation
    public static TourRouteItem[] GetTourRoutes() { return new TourRouteItem[0]; }

    @Implementation
    public static String GetTourRouteDetail(int poiType) { return ""; }

    @Implementation
    public static int GetNextPtType() { return 0; }

    @Implementation
    public static void HandleSimuTimer() {}

    @Implementation
    public static void ShowRoadViewByIndex(int index) {}

    @Implementation
    public static PublicRouteBean[] GetPublicRoutes() { return new PublicRouteBean[0]; }

    @Implementation
    public static void SetPublicRouteByIndex(int index) {}

    @Implementation
    public static void SetUserId(int user_id) {}

    @Implementation
    public static void SetAngle(float angle) {}

    @Implementation
    public static void SetBoobuzFollowed(int follow_userid, boolean bFlag) {}

    @Implementation
    public static void OnMapEndPanning() {}

    @Implementation
    public static void OnMapEndRotating() {}

    @Implementation
    public static void OnMapGlViewSizeChanged(int x, int y, int nWidth, int nHeight) {}

    @Implementation
    public static void OnMapMoveTo(float fX, float fY) {}

    @Implementation
    public static void OnMapPan(float orientation) {}

    @Implementation
    public static void OnMapRotating(float dAngle) {}

    @Implementation
    public static void OnMapScroll(float fScale, float fMoveRadius, int nAngle) {}

    @Implementation
    public static void OnMapStartPanning() {}

    @Implementation
    public static void OnMapStartRotating(float fAngle) {}

    @Implementation
    public static void OnMapStartScroll(int x, int y) {}

    @Implementation
    public static void OnMapStartZooming(float aspect) {}

    @Implementation
    public static void OnMapViewStyleChanged(int style) {}

    @Implementation
    public static void OnMapZoom(float level) {}

    @Implementation
    public static void OnMapEndZoom() {}

    @Implementation
    public static void OnNaviPublicMode(int mode) {}

    @Implementation
    public static void OnNaviSimu(boolean bPause, boolean bOpenCamera) {}

    @Implementation
    public static void ProcessSubwayClickForRoutePlan(int pt_index, int key) {}

    @Implementation
    public static void ProcessSubwayClickForRoutePlanById(int pt_id, int key) {}

    @Implementation
    public static void ReCalculateAvoidTMC() {}

    @Implementation
    public static void RemoveAllFlags() {}

    /** The engine reorders the photos of a JSON reply; the stand-in keeps their order. */
    @Implementation
    public static byte[] RevertPhotoSequence(String JsonDataPos) {
        return JsonDataPos == null ? null : JsonDataPos.getBytes();
    }

    @Implementation
    public static void SetLastGPS(GPSDataDef gr) {}

    @Implementation
    public static void SetPathStartTime(long time) {}

    @Implementation
    public static void ShowMultiPOIonMap(PoiIdPosBean[] infoAll, boolean bMoveCenter, boolean bRouteOnMap) {}

    @Implementation
    public static void ShowNavigationPath() {}

    @Implementation
    public static void ShowPickingTaxiOnMap(float longitude, float latitude) {}

    @Implementation
    public static void ShowDestinationMap() {}

    @Implementation
    public static void StopChatShareLocation(long otherId) {}

    @Implementation
    public static CommUseAddrBean GetCarPositionInfo() { return new CommUseAddrBean(); }

    @Implementation
    public static void DisableSubway() {}

    @Implementation
    public static SubwayCityItemBean EnableSubwayByCityId(int cityId) { return new SubwayCityItemBean(); }

    @Implementation
    public static int GetCityIdByPosition(float longitude, float latitude) { return 0; }

    @Implementation
    public static SubwayCityItemBean[] GetSubwayCities() { return new SubwayCityItemBean[0]; }

    @Implementation
    public static SubwayGuidanceInfo GetSubwayGuidanceInfo(boolean bDestination) { return new SubwayGuidanceInfo(); }

    @Implementation
    public static SubwayStationItemBean[] GetSubwayStations() { return new SubwayStationItemBean[0]; }

    @Implementation
    public static boolean IsSubwayAvailable() { return false; }

    @Implementation
    public static boolean IsSubwayEnabled() { return false; }

    @Implementation
    public static void SubwayMapRecenter() {}

    @Implementation
    public static void ShowTourOnMap(int tourId) {}

    @Implementation
    public static NavStatisticBean GetNavStatistic() { return new NavStatisticBean(); }

    @Implementation
    public static void ResetNavStatistic() {}

    @Implementation
    public static NavRealTimeInfoBean GetNavRealTimeInfo() { return new NavRealTimeInfoBean(); }

    @Implementation
    public static void SetNaviMode(int mode) {}

    @Implementation
    public static void SetTaxiIcon(MrIconBean[] taxis) {}

    @Implementation
    public static void SetDemoTaxiIcon(MrIconBean[] taxis) {}

    @Implementation
    public static void SetCarType(int nType) {}

    @Implementation
    public static boolean IsTaxiAvailable() { return false; }

    @Implementation
    public static int GetOnLinePoiId(int temp_poi_id) { return 0; }

    @Implementation
    public static int ClearOnlinePOIByType(int poi_type) { return 0; }

    @Implementation
    public static int AddOnlinePOIs(MapPOI[] places) { return 0; }

    @Implementation
    public static int GetCurrentPathIndex() { return 0; }

    @Implementation
    public static boolean IsDepartureSet() { return false; }

    @Implementation
    public static boolean IsDepDestSet() { return false; }

    @Implementation
    public static SearchResultItem[] CrossRoadSearch(int junctionIndex, boolean bOnlyCurrentFile) { return new SearchResultItem[0]; }

    @Implementation
    public static SearchResultItem InputHouseNum(int first) { return new SearchResultItem(); }

    @Implementation
    public static boolean IsPathCalcSupported(float longitude, float latitude) { return false; }

    @Implementation
    public static RoadbookInfoBean[] GetRoadbookInfo() { return new RoadbookInfoBean[0]; }

    @Implementation
    public static PublicRoadbookBean[] GetPublicRoadbook() { return new PublicRoadbookBean[0]; }

    @Implementation
    public static PublicRoadbookBean[] GetPublicRoadbookByIndex(int index) { return new PublicRoadbookBean[0]; }

    @Implementation
    public static PoiPriceBean GetAttractionPriceByPoiId(int poi_id) { return new PoiPriceBean(); }

    @Implementation
    public static StaticPOIInfo GetStaticInfoByPoiID(int nPoiId) { return new StaticPOIInfo(); }

    @Implementation
    public static POIDetailInfoBean GetPoiDetailById(int poi_id, float x, float y, long ori_id, int poi_type, long duration, int navi_mode) { return new POIDetailInfoBean(); }

    @Implementation
    public static String GetHouseNumRange(int edge_id, boolean bOdd) { return ""; }

    @Implementation
    public static int GetPoiIDByStaticInfo(StaticPOIInfo staticPOIInfo) { return 0; }

    @Implementation
    public static void SetSearchCenter(float x, float y) {}

    @Implementation
    public static void ModifyMyselfBoobuz(long nPackageId, int modifyItemType) {}

    @Implementation
    public static void ReduceBoobuzIconBeforeAdd() {}

    @Implementation
    public static boolean IsShowLocalAddressBtn() { return false; }

    @Implementation
    public static boolean IsLandmarkRendered(String landmarkName) { return false; }

    @Implementation
    public static SearchResultItem[] ComplementarySearch(String szKey, boolean bOnline, int nEnginType, boolean bOnlyCurrentFile) { return new SearchResultItem[0]; }

    @Implementation
    public static SearchResultItem[] SecondPageSearch(int nStartIndex, boolean bOnline) { return new SearchResultItem[0]; }

    @Implementation
    public static SearchResultItem[] SearchMore(String szKey, int origin, boolean bOnline, boolean bOnlyCurrentFile) { return new SearchResultItem[0]; }

    @Implementation
    public static void StopSearch() {}

    @Implementation
    public static String GetNewTravelbookById(int id) { return ""; }

    @Implementation
    public static void ResetSearchState() {}

    @Implementation
    public static void ShowTripOnMap(int[] poi_ids) {}

    @Implementation
    public static boolean DeleteRoadBookItem(int poiId) { return false; }

    @Implementation
    public static void swapWaypoint(int from, int to) {}

    @Implementation
    public static void deleteWaypoint(int index) {}

    @Implementation
    public static void OnMapEndScroll(int moveX, int moveY, int bPosition) {}

    @Implementation
    public static SearchResultItem[] GetNearbyBrandByType(int type, int brandType, float range) { return new SearchResultItem[0]; }

    @Implementation
    public static void SetDayNight(boolean isDay, boolean bChangePoi) {}

    @Implementation
    public static SearchResultItem[] SelectMapPoint(int x, int y) { return new SearchResultItem[0]; }

    @Implementation
    public static void SetupGraphics(int style, int nWidth, int nHeight, int time) {}

    @Implementation
    public static SearchResultItem[] SelectMapStreetPoint(int x, int y, boolean bStreet) { return new SearchResultItem[0]; }

    @Implementation
    public static void OnClick(int x, int y) {}

    @Implementation
    public static void OnDoubleClick(int x, int y) {}

    @Implementation
    public static boolean EnableOtherMap(int mapId) { return false; }

    @Implementation
    public static void setPrefValue(int nId, int nValue, boolean bAdd) {}

    @Implementation
    public static void onNewGetDataFlow(int x, int y, int z, int version) {}

    @Implementation
    public static void onLandMarkFileLoaded(int packageId, int adminId, String zipName, String filePath) {}

    @Implementation
    public static void SetTheme(int isTwoD) {}

    @Implementation
    public static void ShowRouteplanPathOnMap() {}

    @Implementation
    public static void SetLevelCenterForRouteplan() {}

    @Implementation
    public static boolean ProcessClickForRoutePlan(int key, float x, float y, int type) { return false; }

    @Implementation
    public static boolean ReCalculatePath() { return false; }

    @Implementation
    public static void SetRecalculateAllowed(boolean atuoStart) {}

    @Implementation
    public static void SetPowerConnect(boolean bPowerConnect) {}

    @Implementation
    public static void SetPathOption(int key, int value_id, int enable) {}

    @Implementation
    public static String[] GetRoutePlanList() { return new String[0]; }

    @Implementation
    public static String[] GetTaxiRoutePlanList() { return new String[0]; }

    @Implementation
    public static String GetPathDescription() { return ""; }

    @Implementation
    public static int GetPathDistance() { return 0; }

    @Implementation
    public static int GetPathTime() { return 0; }

    @Implementation
    public static GuidanceInfoBean GetGuidanceInfo() { return new GuidanceInfoBean(); }

    @Implementation
    public static void ResetChartInfo(boolean isBoubz) {}

    @Implementation
    public static ChartDataBean GetChartInfo(boolean isBoubz) { return new ChartDataBean(); }

    @Implementation
    public static void SendItemByType(int nType, int nItem) {}

    @Implementation
    public static void SetPoiShowType(int poiType) {}

    @Implementation
    public static byte[] GetPoiTTSIntroById(int nType) { return new byte[0]; }

    @Implementation
    public static int[] GetPoiTypesByCategory(int type) { return new int[0]; }

    @Implementation
    public static int[] GetPoiTypeVisitMost() { return new int[0]; }

    @Implementation
    public static SearchResultItem[] ListPoiTypeByCategory(int poiType, boolean topPoi) { return new SearchResultItem[0]; }

    @Implementation
    public static String GetPoliceNumByCarPosition() { return ""; }

    @Implementation
    public static String GetCountryISO3CodeByCarPosition() { return ""; }

    @Implementation
    public static int GetCountryLongIDByCarPosition() { return 0; }

    @Implementation
    public static float GetCarAngle() { return 0; }

    @Implementation
    public static MPoint GetCarPosition() { return new MPoint(); }

    @Implementation
    public static void SetMode(int nMode) {}

    @Implementation
    public static void SetFlagPosition(int nIndex, float x, float y) {}

    @Implementation
    public static void SetFlagValid(int nIndex, boolean bValid) {}

    @Implementation
    public static void SetPosStyle(int Style) {}

    @Implementation
    public static void SetPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    @Implementation
    public static IndoorMapBean GetIndoorMapBymapCenter() { return new IndoorMapBean(); }

    @Implementation
    public static void SetIndoorMapFloor(int indoorMapID, int indoorMapFloor) {}

    @Implementation
    public static void SetCurAdmin(float x, float y) {}

    @Implementation
    public static boolean hasValidPathForItinerary() { return false; }

    @Implementation
    public static boolean HasResultInLastSearch() { return false; }

    @Implementation
    public static void releaseOpenGL() {}

    @Implementation
    public static void ExitChatShareLocation() {}

    @Implementation
    public static void EnterChatShareLocation() {}

    @Implementation
    public static int AddSocialInfos(WazeObj[] infos, boolean bFlag) { return 0; }

    @Implementation
    public static int AddWorldSnapshot(WazeObj[] snapshots) { return 0; }

    @Implementation
    public static void AnswerAvoidHW(boolean bAvoid) {}

    @Implementation
    public static boolean CalculatePath(float x, float y, int naviMode, int option) { return false; }

    @Implementation
    public static boolean CalculatePathToProvinceCenter() { return false; }

    @Implementation
    public static byte[] DirectSocketFunctionBytes(int nOperationType, String strRequest) { return new byte[0]; }

    @Implementation
    public static boolean EnableSubway() { return false; }

    @Implementation
    public static float GetAngle() { return 0; }

    @Implementation
    public static SearchResultItem GetBoobuzInfoByUserId(long userId) { return new SearchResultItem(); }

    @Implementation
    public static BrandPoiTypes[] GetBrandPoiTypes() { return new BrandPoiTypes[0]; }

    @Implementation
    public static int GetCategoryInfoPoiTypes(int category, boolean bFlag) { return 0; }

    @Implementation
    public static String GetCityNameByPosition(float x, float y) { return ""; }

    @Implementation
    public static MPoint GetDeparturePt() { return new MPoint(); }

    @Implementation
    public static MPoint GetDestinationPt() { return new MPoint(); }

    @Implementation
    public static String GetECabAddressByPosition(int type, float x, float y) { return ""; }

    @Implementation
    public static int GetExpireDays() { return 0; }

    @Implementation
    public static GPSDataDef GetLastGPS() { return new GPSDataDef(); }

    @Implementation
    public static float GetLastNearbySearchRange() { return 0; }

    @Implementation
    public static LikeDisLikeBean GetLikeDisLikeNum(int id) { return new LikeDisLikeBean(); }

    @Implementation
    public static int GetMapCenterPackageId() { return 0; }

    @Implementation
    public static NewTripBean GetNewTripById(long id) { return new NewTripBean(); }

    @Implementation
    public static long GetOriIDByPoiID(int poiId) { return 0; }

    @Implementation
    public static MPoint GetPackageCenterPt(int packageId) { return new MPoint(); }

    @Implementation
    public static int GetPackageIdByPt(float x, float y) { return 0; }

    @Implementation
    public static MapPackageInfoBean[] GetPackageInfoList() { return new MapPackageInfoBean[0]; }

    @Implementation
    public static int GetPackageZoomLevel(int packageId) { return 0; }

    @Implementation
    public static int GetPoiIDByOriID(long oriId) { return 0; }

    @Implementation
    public static int GetPoiIdByOnLineId(int onlineId) { return 0; }

    @Implementation
    public static String GetPoiNameById(int poiId) { return ""; }

    @Implementation
    public static int GetPosStyle() { return 0; }

    @Implementation
    public static POIDetailBookInfoBean[] GetProducts(int poiId, int type, int count) { return new POIDetailBookInfoBean[0]; }

    @Implementation
    public static RecommendPOIBean[] GetRecommendInfoByPoiIds(int[] poiIds) { return new RecommendPOIBean[0]; }

    @Implementation
    public static RecommendPOIBean[] GetRecommendPOIsByOriginalId(long[] oriIds) { return new RecommendPOIBean[0]; }

    @Implementation
    public static ReviewRankInfo GetReviewRankInfo(int poiId, int type) { return new ReviewRankInfo(); }

    @Implementation
    public static SearchCenterAndCity GetSearchCenterAndCity() {
        SearchCenterAndCity names = new SearchCenterAndCity();
        names.searchcentername = "";
        names.cityname = "";
        return names;
    }

    @Implementation
    public static String GetSearchCenterName() { return ""; }

    @Implementation
    public static TripPoiInfoBean GetTourPoiDescById(int poiId) { return new TripPoiInfoBean(); }

    @Implementation
    public static TripPoiInfoBean[] GetTourPoiDescByIds(int[] poiIds) { return new TripPoiInfoBean[0]; }

    @Implementation
    public static RecommendPOIBean[] GetTravelbookByPageType(int pageType) { return new RecommendPOIBean[0]; }

    @Implementation
    public static TravelBookDetailBean GetTravelbookDetailInfoById(int id) { return new TravelBookDetailBean(); }

    @Implementation
    public static String GetWarningIconAliasName(int iconId) { return ""; }

    @Implementation
    public static void HandleTest(int type, int value) {}

    @Implementation
    public static boolean IsTrailExpired() { return true; }

    @Implementation
    public static boolean IsTravelBookExist(int id) { return false; }

    @Implementation
    public static boolean IsTripExist(long id) { return false; }

    @Implementation
    public static void LikeComment() {}

    @Implementation
    public static SearchResultItem[] Load3NearestPlace() { return new SearchResultItem[0]; }

    @Implementation
    public static SearchResultItem[] LoadSponsorNearby() { return new SearchResultItem[0]; }

    @Implementation
    public static boolean RenderFrame(boolean bForce) { return false; }

    @Implementation
    public static void ResetFriendMapPhoto(int[] ids) {}

    @Implementation
    public static SearchResultItem[] Search(String szKey, boolean bOnline, boolean bOnlyCurrentFile, int nEnginType) { return new SearchResultItem[0]; }

    @Implementation
    public static SearchResultItem[] SearchMoreMaps(String szKey) { return new SearchResultItem[0]; }

    @Implementation
    public static MapPackageInfoBean[] SearchPackageByKeyword(String szKey) { return new MapPackageInfoBean[0]; }

    @Implementation
    public static RecommendPOIBean[] SearchRecommendPOIsByCategory(int category, String szKey) { return new RecommendPOIBean[0]; }

    @Implementation
    public static SubwayStationItemBean[] SearchSubwayStation(String szKey) { return new SubwayStationItemBean[0]; }

    @Implementation
    public static void SendLikeDisLike(boolean bLike, int id) {}

    @Implementation
    public static void SetBoobuzIcon(MrBoobuzIconBean[] icons) {}

    @Implementation
    public static void SetCarAngle(float angle) {}

    @Implementation
    public static void SetCompassMode(int mode) {}

    @Implementation
    public static void SetGPSData(boolean bValidPoint, long ltime, double dAltitude, float fSpeed, float fBearing, float fAccuracy, double dLat, double dLong, boolean bAGPSLoc, boolean bSupportAGPS, int nEdgeID) {}

    @Implementation
    public static void SetLevel(float level) {}

    @Implementation
    public static void SetSearchedPoiId(int poiId) {}

    @Implementation
    public static void SimuControl(int control) {}

    @Implementation
    public static void SubwayMapClick(float x, float y) {}

}
