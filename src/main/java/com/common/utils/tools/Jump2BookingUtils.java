/*
 * Builds a jump request carrying a location and a name, then hands it to SwitchAppUtils, which
 * serialises it to JSON and launches the booking package. The public entry fixes the action
 * string, and the private helper does the shared field setup.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

public class Jump2BookingUtils {
    /**
     * @param action 需要跳转到booking的哪个页面
     */
    private static void jump2BookingApp(Context mContext, long lat, long lng, String staticName, String action){
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction(action);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setLat(lat);
        appJumpInfoBean.setLng(lng);
        appJumpInfoBean.setM_sStaticName(staticName);
        SwitchAppUtils.jump2OtherAppWithContent(mContext, "com.synoria.booking", appJumpInfoBean);
    }

    public static void jump2BookingPoiPage(Context mContext, long lat, long lng, String staticName){
        // Coordinates are passed as long here, unlike the double x/y used by the map jumps.
        jump2BookingApp(mContext, lat, lng, staticName, "click_booking_jump");
    }
}
