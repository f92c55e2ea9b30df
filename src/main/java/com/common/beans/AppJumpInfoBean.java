/*
 * Carries the data for jumping into a map view or a point from another app or screen: coordinates,
 * names, ids, a share JSON string and a list of user entries. It is a serializable bean with no
 * logic, so every value arrives through a setter and leaves through a getter unchanged. Fields are
 * declared in several groups between the methods; Java allows this, and all of them start at their
 * default values (0, 0.0 or null).
 */
package com.common.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Default Java serialization writes every field, since none is static or transient; writing
 * succeeds only if the list elements are serializable too.
 */
public class AppJumpInfoBean implements Serializable{
    
        /**
         * Three separate coordinate pairs follow with different types: fx/fy as floats, lat/lng as
         * longs and navX/navY as doubles. No code here converts one pair into another.
         */
        private float fx;
        private float fy;
        private long lat;
        private long lng;
        private String m_sStaticName;
        private long currentId;
        private int loadMoreType;
        private String navName;//导航到点的名字
        private double navX;
        private double navY;
        private int cityId;
        /**
         * Null until set; the setter stores the caller's array and the getter hands back that same
         * array, so edits on either side are shared.
         */
        private int[] poiIds;
    
    
        private int poiType;
        /**
         * An unset int here reads as 0, so a caller cannot tell 0 from "never set".
         */
        private int clickJumpMapId;

   
        public int getClickJumpMapId() {
        return clickJumpMapId;
    }
    public void setClickJumpMapId(int clickJumpMapId) {
        this.clickJumpMapId = clickJumpMapId;
    }
        /**
         * Declared between methods, but it behaves like any other field and defaults to 0.
         */
        private int tripOrTravelBookId;
    
        public int getTripOrTravelBookId() {
        return tripOrTravelBookId;
    }
    public void setTripOrTravelBookId(int tripOrTravelBookId) {
        this.tripOrTravelBookId = tripOrTravelBookId;
    }
        public int getPoiType() {
        return poiType;
    }
    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }
        /**
         * Returns the stored array, not a copy.
         */
        public int[] getPoiIds() {
        return poiIds;
    }
    public void setPoiIds(int[] poiIds) {
        this.poiIds = poiIds;
    }
    public int getCityId() {
        return cityId;
    }
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
    /**
         * @return the navX
         */
        public double getNavX() {
            return navX;
        }
        /**
         * @param navX the navX to set
         */
        public void setNavX(double navX) {
            this.navX = navX;
        }
        /**
         * @return the navY
         */
        public double getNavY() {
            return navY;
        }
        /**
         * @param navY the navY to set
         */
        public void setNavY(double navY) {
            this.navY = navY;
        }
        /**
         * @return the navName
         */
        public String getNavName() {
            return navName;
        }
        /**
         * @param navName the navName to set
         */
        public void setNavName(String navName) {
            this.navName = navName;
        }
        /**
         * @return the loadMoreType
         */
        public int getLoadMoreType() {
            return loadMoreType;
        }
        /**
         * @param loadMoreType the loadMoreType to set
         */
        public void setLoadMoreType(int loadMoreType) {
            this.loadMoreType = loadMoreType;
        }
        /**
         * @return the fx
         */
        public float getFx() {
            return fx;
        }
        /**
         * @param fx the fx to set
         */
        public void setFx(float fx) {
            this.fx = fx;
        }
        /**
         * @return the fy
         */
        public float getFy() {
            return fy;
        }
        /**
         * @param fy the fy to set
         */
        public void setFy(float fy) {
            this.fy = fy;
        }
        /**
         * @return the lat
         */
        public long getLat() {
            return lat;
        }
        /**
         * @param lat the lat to set
         */
        public void setLat(long lat) {
            this.lat = lat;
        }
        /**
         * @return the lng
         */
        public long getLng() {
            return lng;
        }
        /**
         * @param lng the lng to set
         */
        public void setLng(long lng) {
            this.lng = lng;
        }
        /**
         * @return the m_sStaticName
         */
        public String getM_sStaticName() {
            return m_sStaticName;
        }
        /**
         * @param m_sStaticName the m_sStaticName to set
         */
        public void setM_sStaticName(String m_sStaticName) {
            this.m_sStaticName = m_sStaticName;
        }
        /**
         * @return the currentId
         */
        public long getCurrentId() {
            return currentId;
        }
        /**
         * @param currentId the currentId to set
         */
        public void setCurrentId(long currentId) {
            this.currentId = currentId;
        }
        
        
       
        /**
         * This second field group holds strings that stay null until their setters run.
         */
        private String action;
        private List<AppJumpUserInfoBean> userInfoBeanList;
        private String fromPackageName;
        private String shareJson;

        public String getAction() {
            return action;
        }
        public void setAction(String action) {
            this.action = action;
        }

       
        public String getFromPackageName() {
            return fromPackageName;
        }
        public void setFromPackageName(String fromPackageName) {
            this.fromPackageName = fromPackageName;
        }
        public String getShareJson() {
            return shareJson;
        }
        public void setShareJson(String shareJson) {
            this.shareJson = shareJson;
        }

       
        /**
         * Returns the stored list itself; adding to it changes this bean's contents.
         */
        public List<AppJumpUserInfoBean> getUserInfoBeanList() {
            return userInfoBeanList;
        }
        public void setUserInfoBeanList(List<AppJumpUserInfoBean> userInfoBeanList) {
            this.userInfoBeanList = userInfoBeanList;
        }
}
