/*
 * Reads the Intent that launched an Activity and keeps the place or route it carries in a
 * process-wide singleton for later reads. A geo: URI yields one InfoBarItem, and a synoria URI
 * with host com.synoria yields an origin and destination list. Both paths get Mercator coordinates
 * from MathLib.LatLon2Mercat. getOtherAppUriData must run before the getters return anything, and
 * the setters let callers replace or clear the stored values.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.synoria.bean.MPoint;
import com.synoria.map.bean.InfoBarItem;

import java.util.ArrayList;
import java.util.List;

public class OtherAppIntentUtil {
    private InfoBarItem otherAppIntentItem;//其他APP隐式调用时保存数据
    private List<InfoBarItem> otherAppNaviIntentItems;//其他APP隐式调用时保存数据，经纬度和名称
    public static OtherAppIntentUtil instance;
    private OtherAppIntentUtil() {

    }
    public static OtherAppIntentUtil getInstance() {
        // Lazily creates the instance on first use, with no locking.
        if (instance == null)
            instance = new OtherAppIntentUtil();
        return instance;
    }
    public void getOtherAppUriData(Activity context) {
        Intent intent = context.getIntent();
        Uri uri = intent.getData();
        if(uri != null){
            String scheme = uri.getScheme();
            if("geo".equals(scheme)){
                String geoString = uri.getSchemeSpecificPart();
                // For geo:31.2,121.5?q=Park the part is 31.2,121.5?q=Park; removing ?q=Park leaves
                // the coordinates, and the name becomes Park.
                if(geoString.contains(",")){
                    String query = uri.getQuery();
                    geoString = geoString.replace("?" + query, "");
                    String[] latlons = geoString.split(",");
                    double lat;
                    double lng;
                    try {
                        lat = Double.parseDouble(latlons[0]);
                        lng = Double.parseDouble(latlons[1]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        // Unparseable coordinates leave any earlier item in place.
                        return;
                    }
                    InfoBarItem infoBarItem = new InfoBarItem();
                    if(!TextUtils.isEmpty(query)){
                        query = query.replace("q=", "");
                        infoBarItem.m_strSimpleName = query;
                        infoBarItem.m_strResultText = query;
                    }
                    MPoint point = MathLib.LatLon2Mercat(lat, lng);
                    infoBarItem.m_fx = point.x;
                    infoBarItem.m_fy = point.y;
                    infoBarItem.m_eItemCategory = 1;
                    infoBarItem.m_OrigPoitype = 802;
                    setOtherAppItem(infoBarItem);
                }
            }else if("synoria".equals(scheme)){
                String host = uri.getHost();
                if("com.synoria".equals(host)){
                    // The origin is parsed first, so on success index 0 is the origin and index 1
                    // the destination.
                    otherAppNaviIntentItems = new ArrayList<InfoBarItem>();
                    // A missing parameter passes null to parseUriData, which throws. The catch
                    // then discards the whole list, including an origin already added.
                    try {
                        String origin = uri.getQueryParameter("origin");//起点
                        parseUriData(origin, new InfoBarItem());

                        String destination = uri.getQueryParameter("destination");//终点
                        parseUriData(destination, new InfoBarItem());
                    } catch (NullPointerException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        otherAppNaviIntentItems = null;
                    }

                }
            }
        }
    }

    private void parseUriData(String data, InfoBarItem infoBarItem) {
        // Expects latlng:lat,lng|name:Name; a missing name part throws
        // ArrayIndexOutOfBoundsException, which the caller catches.
        String strs[] = data.split("\\|");
        String latlngStr = strs[0];
        latlngStr = latlngStr.replace("latlng:", "");
        String[] latlngs = latlngStr.split(",");
        double lat = Double.parseDouble(latlngs[0]);
        double lng = Double.parseDouble(latlngs[1]);
        MPoint point = MathLib.LatLon2Mercat(lat, lng);
        infoBarItem.m_fx = point.x;
        infoBarItem.m_fy = point.y;
        String name = strs[1];
        name = name.replace("name:", "");
        infoBarItem.m_strSimpleName = name;
        infoBarItem.m_strResultText = name;
        otherAppNaviIntentItems.add(infoBarItem);
    }

    public void setOtherAppItem(InfoBarItem item){
        this.otherAppIntentItem = item;
    }

    public InfoBarItem getOtherAppItem(){
        return otherAppIntentItem;
    }

    public void setOtherAppNaviItems(List<InfoBarItem> items){
        this.otherAppNaviIntentItems = items;
    }

    public List<InfoBarItem> getOtherAppNaviItems(){
        return otherAppNaviIntentItems;
    }
}
