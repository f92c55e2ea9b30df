/*
 * Reads one category text asset, picked by the language setting, and returns all of it as a
 * string; the setting index is mapped through Constant.LANGUAGE_LIST to a code that chooses the
 * file under category/.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadAssetUtils {
    public static String readAssetFile(Context c){
        String ret=null;
        AssetManager assetManager=c.getAssets();
        try {
            // The stored setting is an index, not a code: code 4 opens CategoryCN, 10 CategoryFR,
            // and 8 or any other code CategoryEN.
            int nLanOptionPos = SettingUtil.getInstance().getLanguage();
            int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
            InputStream inputStream = null;
            switch (nLan){
                case 4:
                    inputStream=assetManager.open("category/CategoryCN.txt");
                    break;
                case 8:
                    inputStream=assetManager.open("category/CategoryEN.txt");
                    break;
                case 10:
                    inputStream=assetManager.open("category/CategoryFR.txt");
                    break;
                default:
                    inputStream=assetManager.open("category/CategoryEN.txt");
                    break;
            }
            BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
            String str;
            StringBuffer sb=new StringBuffer();
            // Every line gets "\n" back, so the result ends with one; a missing asset or read
            // error is printed and null is returned.
            while((str=reader.readLine())!=null){
                sb.append(str).append("\n");
            }
            ret=sb.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }
}
