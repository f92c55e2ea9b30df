/*
 * Launches another installed app by package name through its launcher intent, optionally attaching
 * an AppJumpInfoBean as a JSON string extra under "jumpInfo". When lookup or launch throws, the
 * exception is printed and a ShowSwitchAppDialog is shown; its callback opens the market entry for
 * that package only when pos is 1. The by-type method maps a type string to a package and then
 * uses the launch without content.
 */
package com.common.utils.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.common.beans.AppJumpInfoBean;
import com.common.callback.ClickCallBack;
import com.common.utils.CommonUtils;
import com.common.views.ShowSwitchAppDialog;
import com.google.gson.Gson;

// 跳转到其他的APP
public class SwitchAppUtils {
    /**
     * 携带跳转信息(JSON)启动指定的APP
     */
    public static void jump2OtherAppWithContent(Context mContext, String appPackName, AppJumpInfoBean appJumpInfoBean) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launch activity, so putExtra then throws and control falls to the dialog in the
            // catch block.
            Intent intent = packageManager.getLaunchIntentForPackage(appPackName);
            String anchor = new Gson().toJson(appJumpInfoBean);
            intent.putExtra("jumpInfo", anchor);
            // FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities above an existing
            // instance of the target activity in its task instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // 无法启动该APP时弹出dialog，用户确认后跳转到应用市场
            e.printStackTrace();
            ShowSwitchAppDialog showSwitchAppDialog = new ShowSwitchAppDialog(mContext, appPackName, new ClickCallBack() {
                @Override
                public void onCallBack(int pos) {
                    if (pos == 1) {
                        CommonUtils.jump2AppMarket(mContext, appPackName);
                    }
                }
            });
            showSwitchAppDialog.show();
        }
    }


    // 跳转 到Boobu其他的APP,不带content
    public static void jump2OtherBoobuApp(Context mContext, String appPackName) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(appPackName);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // 无法启动该APP时弹出dialog，用户确认后跳转到应用市场
            e.printStackTrace();
            ShowSwitchAppDialog showSwitchAppDialog = new ShowSwitchAppDialog(mContext, appPackName, new ClickCallBack() {
                @Override
                public void onCallBack(int pos) {
                    if (pos == 1) {
                        CommonUtils.jump2AppMarket(mContext, appPackName);
                    }
                }
            });
            showSwitchAppDialog.show();
        }
    }



    // 根据Boobu APP 的名称跳转到指定的APP
    public static void jump2OtherBoobuAppByAppType(Context mContext, String appType) {
        String appPackName;
        // A null appType throws NullPointerException here, outside any try, so no dialog is shown;
        // unmatched types fall back to the same package as the last case.
        switch (appType) {
            case "Boobuz_Map":
                appPackName = "com.synoria.worldlist";
                break;
            case "Boobuz_Booking":
                appPackName = "com.synoria.booking";
                break;
            case "Boobuz_Trip":
                appPackName = "com.synoria.trip";
                break;
            case "Boobuz_Buzz":
                appPackName = "com.synoria.buz";
                break;
            default:
                appPackName = "com.synoria.buz";
                break;
        }
        jump2OtherBoobuApp(mContext, appPackName);
    }

}
