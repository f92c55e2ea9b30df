/*
 * Describes a response holding a code and a list of orders, each order nesting one sharing record
 * with its extra details, photos and liking users. Every level is a public-field class
 * implementing Serializable. The nested ones are inner (non-static) classes, so creating one by
 * hand needs an instance of its enclosing class.
 */
package com.synoria.tripsharing.bean;

import java.io.Serializable;
import java.util.List;

public class MyOrdersBean implements Serializable {
    public String code;

    /**
     * Serializing the whole tree succeeds only if the runtime List implementation is itself
     * serializable.
     */
    public List<OrderInfor> orderInfor;

    public class OrderInfor implements Serializable {
        /**
         * Boxed, so a missing value stays null; unboxing it to long would throw.
         */
        public Long createTime;
        public String payStatus;
        public String type;
        public String id;

        /**
         * The field shares its type's name, so inside OrderInfor the bare name TRIPSHARING in an
         * expression means this field, not the class.
         */
        public TRIPSHARING TRIPSHARING;

        public class TRIPSHARING  implements Serializable{
            public String sharingName;
            public String sharingPrice;
            public String readNum;
            public String detailedInfo;
            public String x;
            public String y;
            public String sharingType;

            public AdditionInfo additionInfo;
            public String webPageURL;
            public String checkInDate;
            public String currency;
            public String checkOutDate;
            public String likeNum;
            public String buyerUserId;
            public String userId;
            public Long updateTime;

            public List<Photos> photos;

            public List<LikedUserIds> likedUserIds;

            public class AdditionInfo  implements Serializable{
                public String gender;
                public String roomSurfaceUnit;
                public String roomSurface;
                public String bedtype;
                public String totalGuest;
                public String roomName;
                public String totalPriceCurrency;
                public String address;
                public String star;
                public String totalPrice;
                public String offerPlace;
                public String yourOffer;
            }

            public class Photos implements Serializable{
                public String videoUrl;
                public String thumUrl;
                public String url;
                public String photoId;
            }

            public class LikedUserIds implements Serializable{
                public String userId;
            }
        }
    }

}
