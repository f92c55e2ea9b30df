/*
 * Keeps the logged-in user's JSON in a file named "login", encrypted through DesUtils by write and
 * decrypted by read, which returns "" on any failure. readUser parses that JSON with Gson and
 * copies it into SettingUtil only when its IMEI matches Tools.getIemi(), otherwise it clears the
 * stored copy. isNewUser compares the stored user id against SettingUtil's id.
 */
package com.synoria.buz.login.utils;

import android.text.TextUtils;

import com.common.file.FileUtil;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.DesUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;

import java.io.IOException;

public class UserUtils
{
    public static boolean isNewUser()
    {
        try
        {
            boolean isnewUser = false;
            String userInfo = read();
            Gson gson = new Gson();
            UserInfoBean userBean=gson.fromJson(userInfo, UserInfoBean.class);
            // Stays -1 when read gives "" (Gson yields null for empty input), so the user counts
            // as new unless SettingUtil also holds -1.
            long userId=-1;
            if(userBean==null)
            {

            }
            else
            {
                userId=userBean.getUserId();
            }
            if(userId!=SettingUtil.getInstance().getUserId())
            {
                isnewUser=true;
            }
            return isnewUser;
        }
        catch (Exception e)
        {
        }
        // Reached only on an exception such as malformed JSON, which reports not-new.
        return false;
    }
    public static void readUser()
    {
        String userInfo="";
        try
        {
            userInfo=read();
            Gson gson = new Gson();
            UserInfoBean userBean=gson.fromJson(userInfo, UserInfoBean.class);
            // A null IMEI throws here, and the catch below clears the stored info.
            if(userBean!=null&&userBean.getImei().equals(Tools.getIemi()))
            {
                SettingUtil.getInstance().setUserInfoWrite(userInfo);
                // Joins the three fields with hyphens, e.g. "abb-code-mobile".
                SettingUtil.getInstance().setDefaultMobile(userBean.getNationalAbb()+"-"+userBean.getCountryCode()+"-"+userBean.getMobile());
            }
            else
                SettingUtil.getInstance().setUserInfoWrite("");
        }
        catch (Exception e)
        {
            SettingUtil.getInstance().setUserInfoWrite("");
        }
    }

    public static void write(String userJson){
        try {
            String json = "";
            // Empty input writes an empty file instead of encrypting.
            if (TextUtils.isEmpty(userJson)) {
                json = "";
            } else {
                DesUtils desUtils = new DesUtils();
                json = desUtils.encrypt(userJson);
            }
            FileUtil.writeString(json, "login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String read(){
        try {
            StringBuilder json = FileUtil.readString("login");
            try {
                DesUtils desUtils = new DesUtils();
                return desUtils.decrypt(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
