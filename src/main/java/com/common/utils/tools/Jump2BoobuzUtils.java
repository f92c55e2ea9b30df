/*
 * Sends the user to a fixed sibling package by filling an AppJumpInfoBean with an action string
 * and the calling package name and handing it to SwitchAppUtils through the private helper. The
 * personal-page and moment jumps reuse and overwrite the caller's bean, while the share,
 * call-center and nearby jumps build a fresh one, so each jump differs in its action string and
 * any content it carries.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

public class Jump2BoobuzUtils {

    /**
     * Every public jump that does anything ends here, so this is the only place the target package
     * is set.
     */
    private static void jump2BoobuzApp(Context mContext,AppJumpInfoBean appJumpInfoBean) {
        SwitchAppUtils.jump2OtherAppWithContent(mContext, "com.synoria.buz", appJumpInfoBean);
    }


    /**
     * 跳转到boobuz个人页面
     * @param mContext
     * @param appJumpInfoBean 跳转到boobuz包含的外部信息
     */
    public static void jump2BoobuzPersonalPage(Context mContext, AppJumpInfoBean appJumpInfoBean) {
        // Overwrites any action and source package already on the caller's bean before passing it
        // on.
        appJumpInfoBean.setAction("click_boobuz_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    /**
     * 跳转到boobuz朋友圈页面
     * @param mContext
     * @param appJumpInfoBean 跳转到boobuz包含的外部信息
     */
    public static void jump2BoobuzMoment(Context mContext,AppJumpInfoBean appJumpInfoBean) {
        appJumpInfoBean.setAction("click_moment_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    /**
     * 跳转到boobuz并且分享内容到朋友圈
     * @param mContext
     * @param shareJson
     */
    public static void jump2BoobuzShare(Context mContext, String shareJson) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_share_jump");
        // The share payload is passed on as given; this method neither reads nor checks it.
        appJumpInfoBean.setShareJson(shareJson);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    public static void jump2BoobuzTripShare(Context mContext) {
        // 不执行任何操作
    }

    /**
     * 跳转到boobuz并且跳转到客户中心
     * @param mContext
     */
    public static void jump2BoobuzCallCenter(Context mContext) {
        // The three call-center jumps differ only in their action string.
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    /**
     * 跳转到boobuz并且跳转到expedia客户中心
     * @param mContext
     */
    public static void jump2BoobuzExpediaCallCenter(Context mContext) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_expedia_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    /**
     * 跳转到boobuz并且跳转到viator客户中心
     * @param mContext
     */
    public static void jump2BoobuzViatorCallCenter(Context mContext) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_viator_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    /**
     * 跳转到boobuz app，搜索当前所在位置nearby
     * @param mContext
     */
    public static void jump2BoobuzNearby(Context mContext) {
        // Carries only the action and source package; no location is set here.
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_boobuz_nearby_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext,appJumpInfoBean);
    }
}
