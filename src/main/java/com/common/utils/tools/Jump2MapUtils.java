/*
 * Sends jump requests to the map package through SwitchAppUtils.jump2OtherAppWithContent. Each
 * method fills an AppJumpInfoBean with an action string, the caller's package name and the fields
 * that action needs: nav coordinates and a name, a city id, or a POI id array. Only the
 * path-planning jump goes through the private helper; the purchase and multi-POI jumps build their
 * beans inline.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

public class Jump2MapUtils {
    /**
     * @param action 需要跳转到地图的哪个页面
     */
    private static void jump2MapCalPath(Context mContext, double x, double y, String poiName, String action) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction(action);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setNavY(y);
        appJumpInfoBean.setNavX(x);
        appJumpInfoBean.setNavName(poiName);
        SwitchAppUtils.jump2OtherAppWithContent(mContext, "com.synoria.worldlist", appJumpInfoBean);
    }

    // 跳转到地图，进行路径规划
    public static void jump2PathCalcInMapAPP(Context mContext, double x, double y, String poiName) {
        // x and y go into the nav fields, not into lat/lng as in the booking and trip jumps.
        jump2MapCalPath(mContext, x, y, poiName, "click_nav_jump");
    }

    // 跳转到地图，进行离线地图购买
    public static void jump2MapPurchaseInMapAPP(Context mContext, int cityId) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_map_purchase_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setCityId(cityId);
        SwitchAppUtils.jump2OtherAppWithContent(mContext, "com.synoria.worldlist", appJumpInfoBean);
    }

    // 跳转到地图，按多个POI进行路径规划
    public static void jump2MapRoutePlan(Context mContext, int[] m_nPoiIds) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_map_route_plan_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setPoiIds(m_nPoiIds);
        SwitchAppUtils.jump2OtherAppWithContent(mContext, "com.synoria.worldlist", appJumpInfoBean);
    }
}
