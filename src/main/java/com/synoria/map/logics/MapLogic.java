/*
 * Static helpers that drive the native map engine exposed through CTopWnd: they switch between
 * browsing, navigation and point-selection camera styles, place and clear the flag marker, rotate
 * the map and compass, and put recommended or hotel POIs on the map with price labels. Many engine
 * calls are wrapped in runnables posted to SynoriaApplication.zorroHandler, and several end with
 * Apply followed by JavaUpdate(0), or with refreshMap, which keeps reposting itself until the
 * renderer is rendering or reports failure. Hotel methods fetch prices over HTTP, match them to
 * POIs by booking id, and redraw the pins from the callback; loadOnMapFlag lets
 * LoadRecommendedPoiOnMap drop responses from requests it has since replaced.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.download.ParseJson;
import com.common.utils.CommonUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.HotelInfoBean;
import com.synoria.map.MapActivity;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelListBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Mostly static; only LoadRecommendedPoiOnMap, getHotelPriceByIdList and loadFilterPriceHotel need
 * the instance from getInstance.
 */
public class MapLogic {
    private static MapLogic instance;
    /**
     * Lazily creates the single shared instance on first call and returns the same object
     * afterwards.
     */
    public static MapLogic getInstance(){
        if(null == instance){
            instance = new MapLogic();
        }
        return instance;
    }
    /**
     * Returns the map to the default browsing view: it centres on the car position, resets the
     * angle, compass mode and centre ratio, and picks a zoom level for the map package under the
     * car, all inside one posted runnable.
     */
    public static void backToDefaultStyle(){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The car position is read here to recentre the map and read again below to find
                // the package id that sets the zoom level.
                MPoint m = CTopWnd.GetCarPosition();
                CTopWnd.SetPosition(m.x , m.y);
                CTopWnd.SetPosStyle(1);
                CTopWnd.SetCompassMode(1);
                CTopWnd.SetCenterRatio(0.5f, 0.5f);
                CTopWnd.SetAngle(0);

                MPoint currentPoint = CTopWnd.GetCarPosition();
                int mapPackageId = CTopWnd.GetPackageIdByPt(currentPoint.x, currentPoint.y);
                // Constant.getZoomLevelForPoiJump turns the package id into a zoom level, so the
                // zoom depends on which map package covers the car's position.
                CTopWnd.SetLevel(Constant.getZoomLevelForPoiJump(mapPackageId));

                // Set* calls are followed by Apply and then JavaUpdate(0); this file uses the same
                // pair wherever it needs a single redraw after changing view settings.
                CTopWnd.Apply();
                SynoriaApplication.m_topWnd.JavaUpdate(0);
            }
        });

    }

    /**
     * Sets the navigation view with compass mode 0; the vertical centre ratio is 0.86 when isPotri
     * is true and 0.80 otherwise, and the horizontal ratio stays at 0.5.
     */
    public static void backToDefaultNaiStyle(final boolean isPotri){
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                CTopWnd.SetPosStyle(1);
                CTopWnd.SetCompassMode(0);
                if (isPotri)
                    CTopWnd.SetCenterRatio(0.5f, 0.86f);
                else
                    CTopWnd.SetCenterRatio(0.5f, 0.80f);
                CTopWnd.Apply();
                SynoriaApplication.m_topWnd.JavaUpdate(0);
            }
        });

    }

    /**
     * Same as backToDefaultNaiStyle except that it leaves the compass mode as it is, changing only
     * the position style and centre ratio.
     */
    public static void walkBackToDefaultNaiStyle(final boolean isPotri){
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                CTopWnd.SetPosStyle(1);
                if (isPotri)
                    CTopWnd.SetCenterRatio(0.5f, 0.86f);
                else
                    CTopWnd.SetCenterRatio(0.5f, 0.80f);
                CTopWnd.Apply();
                SynoriaApplication.m_topWnd.JavaUpdate(0);
            }
        });

    }
    /**
     * Unlike most methods here, the mode, level, compass, position style and centre ratio are set
     * directly on the calling thread; only SetRecalculateAllowed(true) is posted to zorroHandler,
     * so it runs after these settings.
     */
    public static void initNaviStyle(boolean is3dNavi,boolean isPort){
        //启动导航
        if(is3dNavi)
            CTopWnd.SetMode(1);
        else
            CTopWnd.SetMode(0);
        CTopWnd.SetLevel((float) 6);
        CTopWnd.SetCompassMode(0);
        CTopWnd.SetPosStyle(1);
        if(isPort)
            CTopWnd.SetCenterRatio(0.5f,0.86f);
        else
            CTopWnd.SetCenterRatio(0.5f,0.80f);
        // Allowing recalculation is posted after the view settings above, so it is queued behind
        // whatever zorroHandler already holds.
        SynoriaApplication.zorroHandler.post(new Runnable(){
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(true);
            }});
    }

    /**
     * Restores the non-navigation view at level 6 with angle 0 and a centred ratio, then on
     * zorroHandler turns recalculation off, ends simulation, and clears every flag, including
     * hiding flag 8.
     */
    public static void exitNaviStyle(final boolean isSimulationNa){
        //退出导航
        CTopWnd.SetLevel((float) 6);
        CTopWnd.SetMode(0);
        CTopWnd.SetCompassMode(1);
        CTopWnd.SetAngle(0);
        CTopWnd.SetPosStyle(2);
        CTopWnd.SetCenterRatio(0.5f, 0.5f);
        SynoriaApplication.zorroHandler.post(new Runnable(){
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(false);
                // The argument is the negation of isSimulationNa, so a caller passing true for a
                // simulated session passes false to ExitNaviSimu.
                CTopWnd.ExitNaviSimu(!isSimulationNa);
                CTopWnd.RemoveAllFlags();
                CTopWnd.SetFlagValid(8, false);
            }});

        // Runs on the calling thread right away, without waiting for the posted block above to
        // finish.
        PositionLogic.setBoobuzAvatar(0);
    }

    /**
     * Prepares the view for choosing a point: centred, north-up at angle 0, mode 0, with
     * recalculation turned off on zorroHandler.
     */
    public static void enterSelectPointStyle(final  boolean isSimulationNa){
        // The zoom comes from the map package under the current map centre, not under the car as
        // in backToDefaultStyle.
        CTopWnd.SetLevel(Constant.getZoomLevelForPoiJump(CTopWnd.GetMapCenterPackageId()));
        CTopWnd.SetMode(0);
        CTopWnd.SetCompassMode(1);
        CTopWnd.SetAngle(0);
        CTopWnd.SetPosStyle(2);
        CTopWnd.SetCenterRatio(0.5f, 0.5f);
        SynoriaApplication.zorroHandler.post(new Runnable(){
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(false);
            }});
    }

    /**
     * Set to true at the start of each refreshMap pass and to false only when the renderer is idle
     * and reports failure; it is public and static, so its last value can be read elsewhere.
     */
    public static boolean isRunn = true;
    /**
     * Applies pending settings and redraws on zorroHandler. If the map is shown and the top window
     * exists but the renderer is not rendering, it posts itself again while isSuccess is true, and
     * so polls until bRendering turns true; when isSuccess is false it stops and leaves isRunn
     * false.
     */
    public static void refreshMap(){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isRunn = true;
                CTopWnd.Apply();
                if(isRunn && SynoriaApplication.isMap && SynoriaApplication.m_topWnd!=null){
                    SynoriaApplication.m_topWnd.JavaUpdate(0);
                    // No repost happens when bRendering is already true, so a refresh that lands
                    // during rendering costs a single update.
                    if(!SynoriaApplication.mGLSurfaceview.m_renderer.bRendering){
                        if(!SynoriaApplication.mGLSurfaceview.m_renderer.isSuccess){
                            isRunn = false;
                        }else{
                            // The retry is posted rather than called directly, so other queued
                            // work on zorroHandler runs between passes.
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshMap();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns off the subway display on zorroHandler and, when asked, starts a refreshMap cycle
     * after it.
     */
    public static void subway2normal(final boolean isNeedRefreshMap){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.DisableSubway();
                if(isNeedRefreshMap){
                    refreshMap();
                }
            }
        });
        // The flag is cleared at once on the calling thread, so it reads false before the posted
        // DisableSubway call has run.
        SynoriaApplication.isSubway = false;
    }

    /**
     * Removes all flags and hides flag 8 directly on the calling thread, then queues a refreshMap
     * cycle to redraw.
     */
    public static void removeAllFlags(){
        CTopWnd.RemoveAllFlags();
        CTopWnd.SetFlagValid(8, false);
        MapLogic.refreshMap();
    }

    /**
     * Performs the same steps as removeAllFlags, including the queued refreshMap.
     */
    public static void removeAllFlagsNoRefresh(){
        CTopWnd.RemoveAllFlags();
        CTopWnd.SetFlagValid(8, false);
        MapLogic.refreshMap();
    }
    /**
     * Moves flag 8 to the given engine coordinates and shows or hides it according to isShow, then
     * redraws through the polling refreshMap; iconId does not affect the result.
     */
    public static void setFlagPosition(final boolean isShow, int iconId, final float x,final float y){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetFlagPosition(8, x, y);
                CTopWnd.SetFlagValid(8, isShow);
                MapLogic.refreshMap();
            }
        });
    }

    /**
     * Same flag placement as setFlagPosition, but redraws once with Apply and JavaUpdate(0) rather
     * than starting the refreshMap polling cycle.
     */
    public static void setFlagPositionNoRefresh(final boolean isShow, int iconId, final float x, final float y){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetFlagPosition(8, x, y);
                CTopWnd.SetFlagValid(8, isShow);
                CTopWnd.Apply();
                SynoriaApplication.m_topWnd.JavaUpdate(0);
            }
        });
    }
    public static void cancelHighLight(){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clears the highlighted search result by passing -1 as the POI id.
                CTopWnd.SetSearchedPoiId(-1);
                CTopWnd.SetPoiShowType(-1);// 不显示兴趣点图标
            }
        });
    }

    /**
     * Forwards a subway click to the engine for the given route index and position, on
     * zorroHandler.
     */
    public static void selectSubway(final int routeIndex,final int clickPostion){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ProcessSubwayClickForRoutePlan(routeIndex, clickPostion);
            }
        });
    }

    /**
     * Asks the engine to show the road view at m_index, then starts a refreshMap cycle so the
     * change is drawn.
     */
    public static void showRoadView(final int m_index){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ShowRoadViewByIndex(m_index);
                MapLogic.refreshMap();
            }
        });

    }

    /**
     * Does nothing when currentDegree is already 0; otherwise rotates the compass icon back to 0
     * at once and resets the map angle on zorroHandler.
     */
    public static void setMapRoate2Zero(int currentDegree,ImageView commpassImgView){
        if(currentDegree !=0){
            Tools.setIconRotate(0, commpassImgView);
            SynoriaApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.SetAngle(0);
                    CTopWnd.Apply();
                    SynoriaApplication.m_topWnd.JavaUpdate(0);
                }
            });
        }

    }

    /**
     * The map angle is given in degrees and converted with Tools.degree2Radia before it reaches
     * the engine; for example 90 becomes a quarter turn in radians.
     */
    public static void setMapAndCompassDegree(final int degree,final ImageView commpassImgView){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetAngle(Tools.degree2Radia(degree));
                CTopWnd.Apply();
                SynoriaApplication.m_topWnd.JavaUpdate(0);
            }
        });

        // The compass icon is rotated on the calling thread straight away, so it can turn before
        // the posted map rotation has been applied.
        Tools.setIconRotate(degree, commpassImgView);
    }

    /**
     * Rotates only the map, without touching any compass icon, with the same degree-to-radian
     * conversion and one redraw.
     */
    public static void setMapDegree(final int degree){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetAngle(Tools.degree2Radia(degree));
                CTopWnd.Apply();
                SynoriaApplication.m_topWnd.JavaUpdate(0);
            }
        });
    }

    /**
     * Sets the camera for showing a POI, but only when at least one of its coordinates is
     * non-zero; a POI at (0, 0) leaves the view unchanged. It does not call Apply or redraw, so
     * those remain with the caller.
     */
    public static void poi2MapSet(InfoBarItem mInfoItem,boolean clickMapBtn){
        // Both coordinates are cast to float before comparing, so the zero check uses float
        // precision.
        if (Float.compare((float) mInfoItem.m_fx, 0) != 0
                || Float.compare((float) mInfoItem.m_fy, 0) != 0){
            boolean bRecommond = false;
            // A POI counts as recommended when its recommended type passes
            // Constant.IsRecommendedPoiType or its original type is trip or travel book; those get
            // mode 1, the rest mode 0.
            if (Constant.IsRecommendedPoiType(mInfoItem.m_poiRecommendedType) || mInfoItem.m_OrigPoitype == Constant.POI_TYPE_TRIP || mInfoItem.m_OrigPoitype == Constant.POI_TYPE_TRAVELBOOK){
                bRecommond = true;
            }
            CTopWnd.SetPosStyle(2);
            CTopWnd.SetCenterRatio(0.5f, 0.5f);

            if (bRecommond){
                CTopWnd.SetMode(1);
            }else{
                CTopWnd.SetMode(0);
            }
            // A tap on the map button zooms to fixed level 15; any other entry takes the zoom for
            // the map package that holds the POI's own coordinates.
            if(clickMapBtn){
                CTopWnd.SetLevel((float) 15);
            }else{
                int nPackageId = CTopWnd.GetPackageIdByPt((float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
                CTopWnd.SetLevel(Constant.getZoomLevelForPoiJump(nPackageId));
            }
        }
    }

    /**
     * Sets the navigation image from the theme's typed array, always taking the drawable at a
     * fixed index; transportType does not change which image is chosen.
     */
    public static void showItineraryIconImage(int transportType,Context context,ImageView navigateImgView){
        TypedArray imgTypedArray=ThemeChangeLogic.getViewTyped((Activity)context);
        navigateImgView.setImageDrawable(imgTypedArray.getDrawable(427));
        // A TypedArray has to be recycled after use so the framework can reuse it.
        imgTypedArray.recycle();
    }

    /**
     * Shows a loading dialog, puts up to 100 recommended POIs on the map on zorroHandler (dropping
     * those outside the price filter when one is set), then opens MapActivity with the whole list.
     * A null or empty list only shows a no-result toast.
     */
    public static void showRecomPoiOnMapWithFilter(final List<RecommendPOIBean> mAllList, final Activity activity,final  int nNearbyType,
                                                   final boolean bNearbyKindSort, final FilterConditionBean filterConditionBean){
        if(null != mAllList && mAllList.size() !=0){
            DialogShowLogic.showDialog(activity, activity.getString(R.string.sLoading),false);
            SynoriaApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 最多不能显示超过100条成员
                    int nAddCount = mAllList.size() > 100 ? 100 : mAllList.size();

                    // Checked once before the loop, so every candidate is tested against the same
                    // filter state.
                    boolean bFilterPrice = FilterLogic.isPriceFilterSet(filterConditionBean);

                    List<PoiIdPosBean> poiIdPosBeanlist = new ArrayList<PoiIdPosBean>();
                    for(int i = 0; i < nAddCount; i++){
                        PoiIdPosBean poiIdPosBean = new PoiIdPosBean();
                        RecommendPOIBean recommendPOIBean = mAllList.get(i);
                        poiIdPosBean.m_sPrice = recommendPOIBean.GetIntPriceWithUnit();
                        poiIdPosBean.m_fx = recommendPOIBean.m_fPtX;
                        poiIdPosBean.m_fy = recommendPOIBean.m_fPtY;
                        poiIdPosBean.m_nPoiId = (int) (recommendPOIBean.m_lItemId);

                        // With no price filter every candidate is kept; with one, a candidate
                        // stays only if isValidFilterdPrice accepts its integer price. For
                        // example, 150 inputs become 100 candidates, and if 30 of them fail the
                        // price check, 70 pins are shown.
                        if (!bFilterPrice || (bFilterPrice && FilterLogic.isValidFilterdPrice(recommendPOIBean.GetIntPrice(), filterConditionBean))){
                            poiIdPosBeanlist.add(poiIdPosBean);
                        }
                    }
                    // The engine call needs an array, so the kept beans are copied into one sized
                    // to the filtered count.
                    PoiIdPosBean[] pPoiIdPositionBean = new PoiIdPosBean[poiIdPosBeanlist.size()];
                    poiIdPosBeanlist.toArray(pPoiIdPositionBean);

                    CTopWnd.ShowMultiPOIonMap(pPoiIdPositionBean, bNearbyKindSort,true);
                    // The info bar list is built from the full input list, not the 100-item or
                    // price-filtered subset, and the first input item becomes the focused item.
                    specialJumpIntentLogic(activity, PoiLogic.getInstance().recommendPOI2InfoBarList(mAllList, null, "",false),
                            PoiLogic.getInstance().recommendPOI2InfoBar(mAllList.get(0), null, "",false), nNearbyType,filterConditionBean);

                    // Dismissed only on this path; the empty-list branch never showed the dialog.
                    DialogShowLogic.dimissDialog();
                }
            });
        }else{
            Tools.showToast(R.string.sNoResult);
        }
    }

    /**
     * Starts MapActivity with action "search_result" and mode 1, passing the focused item, the
     * list returned by limitBeanMost200, a display name for the POI type and the filter. Every
     * item passed is marked to show as a recommended POI.
     */
    public static void specialJumpIntentLogic(Activity activity, List<InfoBarItem> requestPoiList, InfoBarItem goPoiInfoItem
            , int poitypeId, FilterConditionBean filterConditionBean){
        Intent intent = new Intent(activity, MapActivity.class);
        intent.setAction("search_result");
        intent.putExtra("mode", 1);
        // Set on the focused item as well as the list items, since it is sent in a separate extra.
        goPoiInfoItem.isShowRecommendedPoi = true;
        List<InfoBarItem> listData = SearchLogic.getInstance().limitBeanMost200(requestPoiList,0);
        for (int j = 0; j < listData.size() ; j++){
            listData.get(j).isShowRecommendedPoi = true;
        }
        intent.putExtra("InfoBarItem", goPoiInfoItem);
        intent.putExtra("InfoBarList", (Serializable)listData);

        String poiName = "";
        // Type 7 takes its name from s3001, and 15252 shares the s3002 name with type 3002; other
        // types look up a resource by type id.
        switch (poitypeId) {
            case 7: {
                poiName = activity.getString(R.string.s3001);
                break;
            }
            case 3002: {
                poiName = activity.getString(R.string.s3002);
                break;
            }

            case 3003: {
                poiName = activity.getString(R.string.s3003);
                break;
            }

            case 3005: {
                poiName = activity.getString(R.string.s3005);
                break;
            }
            case 15252: {
                poiName = activity.getString(R.string.s3002);
                break;
            }


            default:{
                // A failed lookup or a resource id of 0 leaves poiName as an empty string rather
                // than stopping the launch.
                try{
                    int resId = Tools.getPoiTypeTextId(activity.getResources(), poitypeId, activity.getPackageName());
                    if(0 != resId){
                        poiName = activity.getString(resId);
                    }
                }catch(Exception e){

                }
            }
        }
        intent.putExtra("poitypeName", poiName);
        intent.putExtra("isSpeaclDealPoi",true);
        intent.putExtra("nRecommendType",poitypeId);
        intent.putExtra("filterCondition", filterConditionBean);
        activity.startActivity(intent);
    }

    /**
     * Counter shared by every caller of LoadRecommendedPoiOnMap; each call bumps it, and an HTTP
     * response is used only if the counter still matches the value taken by the call that sent it.
     */
    public static int loadOnMapFlag;
    /**
     * On zorroHandler, loads up to 100 recommended POIs of the given type, shows them at once with
     * the engine's own prices, and asks for live hotel prices for those with booking ids. A
     * response that is still current rewrites the price labels and redraws the same pins.
     */
    public void LoadRecommendedPoiOnMap(final int m_nRecommendedType){
        // Taken before posting, so a second call made before this runnable runs already marks this
        // one as outdated.
        final int flag = ++loadOnMapFlag;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint point = CTopWnd.GetPosition();
                // The city comes from the current map position and is used only to find the saved
                // filter record.
                int cityId = CTopWnd.GetCityIdByPosition( point.x, point.y);
                RecommendPOIBean[] recPois = CTopWnd.GetBriefRecommendPOIsByType(m_nRecommendedType);

                // Caps the pins at 100; with 250 results, entries 0 to 99 are used and the rest
                // are ignored.
                int nAddCount = recPois.length > 100 ? 100 : recPois.length;
                String ids = "";
                PoiIdPosBean pPoiIdPositionBean[] = new PoiIdPosBean[nAddCount];
                for (int i = 0; i < nAddCount; i++) {
                    PoiIdPosBean poiIdPosBean = new PoiIdPosBean();
                    RecommendPOIBean recommendPOIBean = recPois[i];
                    poiIdPosBean.m_sPrice = recommendPOIBean.GetIntPriceWithUnit();
                    poiIdPosBean.m_fx = recommendPOIBean.m_fPtX;
                    poiIdPosBean.m_fy = recommendPOIBean.m_fPtY;
                    poiIdPosBean.m_nPoiId = (int) (recommendPOIBean.m_lItemId);
                    String bookingId = recommendPOIBean.GetExpediaBookingId();
                    poiIdPosBean.bookingId = bookingId;
                    pPoiIdPositionBean[i] = poiIdPosBean;
                    // Only POIs with a non-empty booking id join the request list, which is
                    // comma-separated with a trailing comma, as in "12,34,".
                    if(!TextUtils.isEmpty(bookingId)){
                        ids += bookingId + ",";
                    }
                }

                // Reads the saved record for this city with key 2; if none exists, the defaults
                // below apply.
                DBFilterBean dbFilter = FilterOperDb.getInstance().getRecord(cityId, 2);
                //设置初始入住时间和入住天数
                long checkInTime = 0L;
                long checkoutTime = 0L;
                // Default room group when no saved filter exists.
                String roomGroup = "2";
                if (null != dbFilter){
                    checkInTime = dbFilter.getCheckIn();
                    checkoutTime = dbFilter.getCheckOut();
                    roomGroup = dbFilter.getRoomGroup();
                }

                // A missing or zero check-in time falls back to tomorrow for check-in and the day
                // after for check-out, overriding any saved check-out time.
                if (checkInTime == 0L){
                    //不根据城市来，默认设置
                    Date date = new Date();
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(date);

                    cal.add(Calendar.DATE, 1);
                    Date d = cal.getTime();
                    checkInTime = d.getTime();

                    cal.add(Calendar.DATE, 1);
                    d = cal.getTime();
                    checkoutTime = d.getTime();
                }
                // Whole days between check-out and check-in, rounded to the nearest day; e.g. a
                // 48-hour gap gives 2, and so does a 47-hour gap across a daylight saving change.
                final int days = DateUtils.getNights(checkInTime, checkoutTime);
                // Times are in milliseconds and divided by 1000 before formatting, so
                // DateUtils.showDate receives seconds; up to 100 results are requested.
                HttpServicesImp.getInstance().searchExpediaHotelByIdList(Tools.getHotelLocale(), Tools.getHotelCurrencyCode(),
                        ids,
                        DateUtils.showDate(checkInTime / 1000, "MM/dd/yyyy"),
                        DateUtils.showDate(checkoutTime / 1000, "MM/dd/yyyy"),
                        100, roomGroup,
                        new HttpServicesImp.HttpRequestCallBack() {

                            @Override
                            public void onSuccess(String result, boolean bBlock) {
                                try {
                                    // Drops the response if another LoadRecommendedPoiOnMap call
                                    // started after this one.
                                    if(flag != loadOnMapFlag){
                                        return;
                                    }
                                    // The body goes through ParseJson.jsonToArray for each named
                                    // key in turn before any JSON parsing, and then every '@' is
                                    // removed.
                                    String jsonstrng = ParseJson.jsonToArray(result, "\\\"HotelSummary\\\"");
                                    String arryStrings = ParseJson.jsonToArray(jsonstrng, "\\\"RateInfo\\\"");

                                    arryStrings = ParseJson.jsonToArray(arryStrings, "\\\"Surcharge\\\"");

                                    arryStrings = ParseJson.jsonToArray(arryStrings, "\\\"RoomRateDetails\\\"");

                                    arryStrings = arryStrings.replaceAll("@", "");
                                    JSONObject obj = new JSONObject(arryStrings);
                                    // The payload is nested: the outer object holds a "response"
                                    // string, which is parsed again to reach HotelListResponse.
                                    String strResponse = obj.getString("response");
                                    if (strResponse == null)
                                        return;

                                    JSONObject objResponse = new JSONObject(strResponse);
                                    JSONObject objItem = objResponse.optJSONObject("HotelListResponse");
                                    if(objItem != null){
                                        JSONObject errorObject = objItem
                                                .optJSONObject("EanWsError");
                                        // An EanWsError object, or a missing HotelListResponse,
                                        // ends the callback without changing the pins already
                                        // shown.
                                        if (errorObject != null) {
                                            return;
                                        }
                                    }else{
                                        return;
                                    }


                                    Gson gson = new Gson();
                                    // Gson maps the response onto HotelInfoBean; a missing hotel
                                    // list or summary list is replaced with an empty one, so the
                                    // loop below simply does nothing.
                                    HotelInfoBean hotelInfo = gson.fromJson(objItem.toString(), HotelInfoBean.class);
                                    if (hotelInfo != null) {
                                        HotelListBean mHotelListBean = hotelInfo.getHotelList();
                                        if (mHotelListBean == null) {
                                            mHotelListBean = new HotelListBean();
                                        }
                                        List<HotelSummary> hotelSummarys = mHotelListBean.getHotelSummary();
                                        if (hotelSummarys == null) {
                                            hotelSummarys = new ArrayList<HotelSummary>();
                                        }

                                        // Each summary also gets the night count worked out above.
                                        for(int i = 0; i < hotelSummarys.size(); i++){
                                            long bookingId = hotelSummarys.get(i).getHotelId();
                                            hotelSummarys.get(i).setDays(days);

                                            for(int j = 0; j < pPoiIdPositionBean.length; j++){
                                                PoiIdPosBean poiBean = pPoiIdPositionBean[j];
                                                // Matching compares the pin's booking id string with
                                                // the hotel id written as text; the inner loop stops
                                                // at the first match, so when two pins share a
                                                // booking id only the first is updated.
                                                if(poiBean.bookingId.equals(bookingId + "")){
                                                    float price = hotelSummarys.get(i).getDisplayPrice();
                                                    String sPrice = "";
                                                    // A display price of zero or less clears the label
                                                    // to an empty string, replacing the engine price
                                                    // shown before.
                                                    if (price > 0) {
                                                        sPrice = UnitConvert.getShowPriceWithUnit(price, SettingUtil.getInstance().getCurrency(), false, true);
                                                    }
                                                    poiBean.m_sPrice = sPrice;
                                                    break;
                                                }
                                            }
                                        }

                                        // Checked again because another call may have started
                                        // while the summaries were being matched.
                                        if(flag == loadOnMapFlag){
                                            SynoriaApplication.zorroHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // Redraws the same array the first display used,
                                                    // whose labels the loop above has just changed.
                                                    CTopWnd.ShowMultiPOIonMap(pPoiIdPositionBean, true,false);
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Debuglog.i("dfa",msg);
                            }
                        });
                // The first display, with engine prices, runs straight after the request is sent
                // and does not wait for the response.
                CTopWnd.ShowMultiPOIonMap(pPoiIdPositionBean, true,false);
                // Closes any loading dialog that is showing, even though the price request may
                // still be pending.
                DialogShowLogic.dimissDialog();
            }
        });
    }

    //select current mapId return different poi icon
    public static int getTaxiIconByMapId(int mapId){
        // Builds the resource name "taxi_" plus the map id, so id 12 looks up drawable taxi_12;
        // Android's getIdentifier returns 0 when no such drawable exists.
        Resources res = SynoriaApplication.getInstance().getResources();
        return res.getIdentifier("taxi_" + mapId, "drawable", SynoriaApplication.getInstance().getPackageName());
    }

    /**
     * Gets hotel prices for a city and id list through HotelLogic and, on success, redraws pins
     * for the filtered POIs whose booking id matches a returned hotel id; a failed request changes
     * nothing.
     */
    public void getHotelPriceByIdList(final String idList,final int cityId,final List<RecommendPOIBean> filteredBeans){
        HotelLogic.getInstance().getHotelPriceByCityByList(cityId, idList, new HotelLogic.HotelPriceCallBack() {
            @Override
            public void callBack(boolean isSuccess, List<HotelSummary> hotelSummaryList) {
                if(isSuccess){
                    float price = 0;
                    // Sized by the number of summaries, and each pin is stored at the index of its
                    // matching summary, not at the POI's index in filteredBeans.
                    final PoiIdPosBean [] hotelPois = new PoiIdPosBean[hotelSummaryList.size()];
                    for(int i = 0;i<filteredBeans.size();i++){
                        String bookingId = filteredBeans.get(i).GetExpediaBookingId();
                        for(int j = 0; j < hotelSummaryList.size(); j++){
                            HotelSummary hotelPrices = hotelSummaryList.get(j);
                            // Hotel ids are compared as text against the POI's booking id; a
                            // non-match moves on to the next summary.
                            if(TextUtils.equals(""+hotelPrices.getHotelId(),bookingId)){
                                price = hotelSummaryList.get(j).getDisplayPrice();
                            }else{
                                continue;
                            }
                            PoiIdPosBean poiIdPosBean = new PoiIdPosBean();
                            poiIdPosBean.m_nPoiId = (int) filteredBeans.get(i).m_lItemId;
                            poiIdPosBean.m_fy = filteredBeans.get(i).m_fPtY;
                            poiIdPosBean.m_fx = filteredBeans.get(i).m_fPtX;
                            String sPrice = "";
                            if (price > 0) {
                                // The price is formatted in the currency code sent with that
                                // hotel's summary, not the app's currency setting used in
                                // LoadRecommendedPoiOnMap.
                                sPrice = UnitConvert.getShowPriceWithUnit(price, UnitConvert.getCurrencyByStr(hotelPrices.getCurrencyCode()), false, true);
                            }

                            poiIdPosBean.m_sPrice = sPrice;
                            hotelPois[j] = poiIdPosBean;
                            break;
                        }
                    }
                    // The engine call is posted to zorroHandler, so it runs there and not on the
                    // thread that delivered the callback.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.ShowMultiPOIonMap(hotelPois, true,false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Searches hotels within 50 km of the map position for the filter's dates, room group, price
     * range and star range, then shows on the map the matching recommended POIs, filtered again by
     * the selected stars and labelled with live prices.
     */
    public void loadFilterPriceHotel(final FilterConditionBean m_filterConditionBean){
        HotelLogic.HotelPriceCallBack2 hotelPriceCallBack2 = new HotelLogic.HotelPriceCallBack2() {
            @Override
            public void callBack(boolean isSuccess, List<HotelSummary> hotelSummaryList, boolean isMoreAvailable, String cacheKey, String cacheLocation, int thisRequestCount, int thisRequestStartIndex) {
                if(isSuccess){
                    // Keyed by hotel id, so a hotel listed twice keeps its last summary, while the
                    // order of first appearance is kept for the id array below.
                    Map<Long, HotelSummary> hotelSummaryMap = new LinkedHashMap<>();
                    if(null != hotelSummaryList && hotelSummaryList.size() !=0){
                        for(int i = 0; i < hotelSummaryList.size(); i++){
                            //过滤手动添加的一天
                            hotelSummaryList.get(i).setDays(1);
                            HotelSummary hotelSummary = hotelSummaryList.get(i);
                            hotelSummary.setDays(1);
                            // Each summary has its day count set to 1 before storing.
                            hotelSummaryMap.put(hotelSummary.getHotelId(), hotelSummary);
                        }
                    }

                    //筛选酒店星级
                    if(hotelSummaryMap.size() != 0){
                        // The map keys become the original ids passed to the engine, one per
                        // distinct hotel.
                        List<Long> idLists = new ArrayList<>();
                        for(Map.Entry<Long, HotelSummary> entry :hotelSummaryMap.entrySet()){
                            idLists.add(entry.getKey());
                        }

                        if(idLists.size() !=0){
                            //调用驱动根据酒店ID获取酒店POI
                            final long[] nOrigIds = new long[idLists.size()];
                            for(int i = 0; i < idLists.size(); i++){
                                nOrigIds[i] = idLists.get(i);
                            }

                            SynoriaApplication.zorroHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs on zorroHandler; the engine returns the recommended
                                    // POIs whose original ids match. A null or empty result leaves
                                    // the map unchanged.
                                    RecommendPOIBean[] recommends = CTopWnd.GetRecommendPOIsByOriginalId(nOrigIds);
                                    if(null != recommends && recommends.length > 0){
                                        List<Integer> selectStar = m_filterConditionBean.getSelectStar();
                                        List<PoiIdPosBean> filteredPolist = new ArrayList<PoiIdPosBean>();

                                        for(int i = 0; i < recommends.length; i++){
                                            RecommendPOIBean recommendPOIBean = recommends[i];
                                            // With stars selected, only POIs whose m_nStarCuisine
                                            // is in the selection are kept; with no selection,
                                            // every returned POI is kept.
                                            if(null != selectStar && selectStar.size() != 0){
                                                if(selectStar.contains(recommendPOIBean.m_nStarCuisine)){
                                                    // The POI's booking id is parsed as a long to find
                                                    // the matching summary, which supplies the price and
                                                    // its currency code.
                                                    HotelSummary hotelSummary  = hotelSummaryMap.get(Long.parseLong(recommendPOIBean.GetExpediaBookingId()));
                                                    //这里过滤一天,上层是选择日期

                                                    float price = hotelSummary.getDisplayPrice();
                                                    PoiIdPosBean poiIdPosBean= new PoiIdPosBean();
                                                    poiIdPosBean.m_nPoiId = (int) recommendPOIBean.m_lItemId;
                                                    poiIdPosBean.m_fy = recommendPOIBean.m_fPtY;
                                                    poiIdPosBean.m_fx = recommendPOIBean.m_fPtX;
                                                    String sPrice = "";
                                                    if (price > 0) {
                                                        sPrice = UnitConvert.getShowPriceWithUnit(price, UnitConvert.getCurrencyByStr(hotelSummary.getCurrencyCode()), false, true);
                                                    }

                                                    poiIdPosBean.m_sPrice = sPrice;
                                                    filteredPolist.add(poiIdPosBean);
                                                }else{
                                                    continue;
                                                }
                                            }else{
                                                HotelSummary hotelSummary  = hotelSummaryMap.get(Long.parseLong(recommendPOIBean.GetExpediaBookingId()));
                                                //这里过滤一天,上层是选择日期

                                                float price = hotelSummary.getDisplayPrice();
                                                PoiIdPosBean poiIdPosBean= new PoiIdPosBean();
                                                poiIdPosBean.m_nPoiId = (int) recommendPOIBean.m_lItemId;
                                                poiIdPosBean.m_fy = recommendPOIBean.m_fPtY;
                                                poiIdPosBean.m_fx = recommendPOIBean.m_fPtX;
                                                String sPrice = "";
                                                if (price > 0) {
                                                    sPrice = UnitConvert.getShowPriceWithUnit(price, UnitConvert.getCurrencyByStr(hotelSummary.getCurrencyCode()), false, true);
                                                }

                                                poiIdPosBean.m_sPrice = sPrice;
                                                filteredPolist.add(poiIdPosBean);
                                            }
                                        }

                                        // Copied into an array because ShowMultiPOIonMap takes
                                        // one; an empty result still calls it with a zero-length
                                        // array.
                                        PoiIdPosBean poiIdPosList []= new PoiIdPosBean[filteredPolist.size()];
                                        filteredPolist.toArray(poiIdPosList);
                                        CTopWnd.ShowMultiPOIonMap(poiIdPosList, true, false);

                                    }
                                }
                            });

                        }
                    }

                }
            }
        };

        // The engine's map position is converted from Mercator to latitude and longitude for the
        // location search.
        LatLngPoint point = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
        long checkInTime = m_filterConditionBean.getCheckIn();
        long checkoutTime = m_filterConditionBean.getCheckOut();
        // As in LoadRecommendedPoiOnMap, a zero check-in time means tomorrow for check-in and the
        // day after for check-out.
        if (checkInTime == 0L){
            //不根据城市来，默认设置
            Date date = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DATE, 1);
            Date d = cal.getTime();
            checkInTime = d.getTime();

            cal.add(Calendar.DATE, 1);
            d = cal.getTime();
            checkoutTime = d.getTime();
        }

        // Nights between check-in and check-out; for the default dates this is 1.
        int days = DateUtils.getNights(checkInTime, checkoutTime);

        int minPrice = m_filterConditionBean.getMinPrice();
        int maxPrice = m_filterConditionBean.getMaxPrice();
        // A maximum of 2000 under currency setting 0, or of 300 under settings 1 to 3, is sent as
        // 0; any other maximum, or any other currency setting, is sent unchanged.
        switch (SettingUtil.getInstance().getCurrency()) {
            case 0:
                if(maxPrice == 2000)
                    maxPrice = 0;
                break;
            case 1:
            case 2:
            case 3:
                if(maxPrice == 300)
                    maxPrice = 0;
                break;

        }
        String roomGroup = m_filterConditionBean.getRoomGroup();
        // CommonUtils.getMinMaxStar reduces the selected stars to two values; element 0 is sent as
        // the minimum and element 1 as the maximum.
        List<Integer> minMaxSearchStar = CommonUtils.getMinMaxStar(m_filterConditionBean.getSelectStar());
        // The request asks for up to 100 hotels within 50 "KM" of the point, starting at index 0,
        // and passes the night count; results come back through hotelPriceCallBack2 above.
        HotelLogic.getInstance().getHotelPriceListByLocation(0, point, 50, "KM",
                DateUtils.showDate(checkInTime / 1000, "MM/dd/yyyy"),
                DateUtils.showDate(checkoutTime / 1000, "MM/dd/yyyy"),
                100, roomGroup, true,
                "CITY_VALUE", minPrice, maxPrice,
                minMaxSearchStar.get(0)/*minStar*/, minMaxSearchStar.get(1)/*maxStar*/, "",days, hotelPriceCallBack2);

    }


}
