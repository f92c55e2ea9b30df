/*
 * Describes a response with an integer code and a list of sharing records, where photos, extra
 * details and liked user ids arrive as plain strings rather than nested objects. AdditionInfo
 * lists the keys those extra details can carry, but no field of this bean refers to it, so its
 * values must be built separately. Both nested classes are non-static inner classes, so each
 * instance needs an enclosing MysharingBean.
 */
package com.synoria.tripsharing.bean;

import java.io.Serializable;
import java.util.List;

public class MysharingBean implements Serializable {
    /**
     * Unlike MyOrdersBean, the code here is an int, so it defaults to 0 when absent.
     */
    public int code;

    public List<SharingObjs> sharingObjs;

    public class SharingObjs implements Serializable {
        public String oid;
        public Long updateTime;
        public String sharingName;
        public String sharingPrice;
        public String readNum;
        public String detailedInfo;
        public String x;
        public String y;
        public String sharingType;
        // Raw JSON text of the addition info
        public String additionInfo;
        public String webPageURL;
        public String checkInDate;
        public String currency;
        public String checkOutDate;
        /**
         * Held as one string, unlike the typed list in MyOrdersBean.
         */
        public String likedUserIds;
        public String status;
        public String likeNum;
        public String buyerUserId;
        public String userId;
        // Raw JSON text of the photo list
        public String photos;
        public String createDate;
        public Long createTime;
    }


    public class AdditionInfo implements Serializable {
        public String depAddress;
        public String depLocationX;
        public String depLocationY;
        public String cusine;
        public String mileage;
        public String checkInTime;
        public String address;
        public String totalPriceCurrency;
        public String totalPrice;
        public String star;
        public String roomNumber;
        public String carCategory;
        /**
         * The only non-string detail field; SharingJsonBean keeps the same key as a String.
         */
        public int shareCategory;
        public String totalGuest;
        public String offerPlace;
        public String gender;
        public String bedtype;
        public String roomName;
        public String roomSurface;
        public String roomSurfaceUnit;
        public String freeBreakfast;
        public String freeLunch;
        public String freeDinner;
        public String freeAnimation;
        public String speedbox;
        public String distanceInKM;
        public String basicProtection;
        public String personalAccident;
        public String theftProtection;
        public String freeGPS;
        public String suitcase;
        public String airCondition;
        public String door;
        public String co2Emission;
        public String co2EmissionUnit;
        public String language1;
        public String language2;
        public String language3;
        public String language4;
        public String yourOffer;
    }
}
