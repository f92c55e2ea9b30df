/*
 * Launches the trip package with an AppJumpInfoBean that SwitchAppUtils serialises to JSON. The
 * private helper sets every field the trip jumps share: location, name, fx/fy and loadMoreType.
 * The public wrappers pass 0 or an empty string for the values their page does not use. The
 * travel-book jump skips the helper and builds its own bean from an id and a type.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

public class Jump2TripUtils {
    /**
     * @param action 需要跳转到trip的哪个页面
     */
    private static void jump2TripApp(Context mContext, String action, long lat, long lng, String staticName, float fx, float fy, int loadMoreType) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction(action);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setLat(lat);
        appJumpInfoBean.setLng(lng);
        appJumpInfoBean.setM_sStaticName(staticName);
        appJumpInfoBean.setFx(fx);
        appJumpInfoBean.setFy(fy);
        appJumpInfoBean.setLoadMoreType(loadMoreType);
        SwitchAppUtils.jump2OtherAppWithContent(mContext, "com.synoria.trip", appJumpInfoBean);
    }

    /**
     * Sets neither location nor loadMoreType, only the id, the type, the caller package and the
     * action.
     */
    public static void jump2TripAppTripTravelBook(Context mContext, int id, int type) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setTripOrTravelBookId(id);
        appJumpInfoBean.setPoiType(type);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setAction("click_jump_trip_travelbook");
        SwitchAppUtils.jump2OtherAppWithContent(mContext, "com.synoria.trip", appJumpInfoBean);
    }

    /**
     * 跳转到trip的showMore 列表页面
     */
    public static void jump2TripRecList(Context mContext, int loadMoreType, float fx, float fy) {
        // Only the list type and fx/fy carry data here; lat and lng are 0 and the name is empty.
        jump2TripApp(mContext, "click_rec_show_more_jump", 0, 0, "", fx, fy, loadMoreType);
    }

    /**
     * 跳转到直升机页面
     */
    public static void jump2TripHelicopter(Context mContext) {
        // Every payload value is zero or empty, so the request carries only the action and the
        // caller package.
        jump2TripApp(mContext, "click_trip_helicopter_jump", 0, 0, "", 0, 0, 0);
    }

    /**
     * 跳转到创建一个trip的页面
     */
    public static void jump2TripAddTrip(Context mContext, long lat, long lng, String staticName) {
        // Passes the location and name through, with fx, fy and loadMoreType all 0.
        jump2TripApp(mContext, "click_add_trip_jump", lat, lng, staticName, 0, 0, 0);
    }

}
