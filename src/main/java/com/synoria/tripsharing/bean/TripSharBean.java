/*
 * Gson fills TripSharBean straight from the server JSON by matching field names to keys, so a
 * renamed field stops receiving its value. Only photos and additionInfo take a custom path: their
 * @JsonAdapter annotation makes Gson ask EmbeddedJson for the adapter, which wraps Gson's usual
 * adapter for the field's type and decides per value whether the JSON arrives directly or inside a
 * string. AdditionInfoBean keeps every detail as text, and getTotalPrice turns its price into a
 * number only when it is read.
 */
package com.synoria.tripsharing.bean;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.PhotoInfo;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * A trip sharing offer as the server sends it (one of "sharingObjs"): who offers what, where, when and
 * at what price, with the type-specific details in additionInfo. distance and boobuzInfoBean are
 * filled in by the app. The server may send photos and additionInfo as JSON text; both forms are read.
 */
public class TripSharBean implements Serializable {
    private long oid;
    private long sharingId;
    private long userId;
    private int sharingType;
    private String sharingName;
    private float sharingPrice;
    private String currency;
    private double x;
    private double y;
    private float posX;
    private float posY;
    private int likeNum;
    private int readNum;
    /**
     * The type Gson hands EmbeddedJson here is List<PhotoInfo>, so the delegate is Gson's
     * collection adapter, and both [{...}] and "[{...}]" produce the same list. Other
     * List<PhotoInfo> fields elsewhere are not affected, because the annotation covers only this
     * field.
     */
    @JsonAdapter(EmbeddedJson.class)
    private List<PhotoInfo> photos;
    private String checkInDate;
    private String checkOutDate;
    private long createTime;
    private String status;
    private String detailedInfo;
    private String webPageURL;
    /**
     * A blank string such as "" or " " leaves this field null, the same as a missing key or JSON
     * null, so anything reading getAdditionInfo must allow for null.
     */
    @JsonAdapter(EmbeddedJson.class)
    private AdditionInfoBean additionInfo;
    /**
     * Gson reads every non-transient field, so a "distance" key in the server JSON would also land
     * here, and setDistance would later overwrite it.
     */
    private String distance;
    private BoobuzInfoBean boobuzInfoBean;

    public long getOid() {
        return oid;
    }

    public long getSharingId() {
        return sharingId;
    }

    public long getUserId() {
        return userId;
    }

    public int getSharingType() {
        return sharingType;
    }

    public String getSharingName() {
        return sharingName;
    }

    public float getSharingPrice() {
        return sharingPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * Changes only this object in memory; nothing in this class sends the new count anywhere.
     */
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public String getDetailedInfo() {
        return detailedInfo;
    }

    public void setDetailedInfo(String detailedInfo) {
        this.detailedInfo = detailedInfo;
    }

    public String getWebPageURL() {
        return webPageURL;
    }

    public AdditionInfoBean getAdditionInfo() {
        return additionInfo;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public BoobuzInfoBean getBoobuzInfoBean() {
        return boobuzInfoBean;
    }

    public void setBoobuzInfoBean(BoobuzInfoBean boobuzInfoBean) {
        this.boobuzInfoBean = boobuzInfoBean;
    }

    /**
     * The details that depend on the sharing type (room, car, guide, ...), mostly as text.
     */
    public static class AdditionInfoBean implements Serializable {
        private String address;
        private String airCondition;
        private String basicProtection;
        private String bedtype;
        private String carCategory;
        private String co2Emission;
        private String co2EmissionUnit;
        private String cusine;
        private String depAddress;
        private String door;
        private String freeAnimation;
        private String freeBreakfast;
        private String freeDinner;
        private String freeGPS;
        private String freeLunch;
        private String gender;
        private String language1;
        private String language2;
        private String language3;
        private String language4;
        private String mileage;
        private String offerPlace;
        private String personalAccident;
        private String roomName;
        private String roomSurface;
        private String roomSurfaceUnit;
        private String shareCategory;
        private String speedbox;
        private String star;
        private String suitcase;
        private String theftProtection;
        private String totalGuest;
        private String totalPriceCurrency;
        private String yourOffer;
        /**
         * The server value stays as text here; getTotalPrice parses it on every call, so a bad
         * value never breaks deserialization of the bean.
         */
        private String totalPrice;

        public String getAddress() {
            return address;
        }

        public String getAirCondition() {
            return airCondition;
        }

        public String getBasicProtection() {
            return basicProtection;
        }

        public String getBedtype() {
            return bedtype;
        }

        public String getCarCategory() {
            return carCategory;
        }

        public String getCo2Emission() {
            return co2Emission;
        }

        public String getCo2EmissionUnit() {
            return co2EmissionUnit;
        }

        public String getCusine() {
            return cusine;
        }

        public String getDepAddress() {
            return depAddress;
        }

        public String getDoor() {
            return door;
        }

        public String getFreeAnimation() {
            return freeAnimation;
        }

        public String getFreeBreakfast() {
            return freeBreakfast;
        }

        public String getFreeDinner() {
            return freeDinner;
        }

        public String getFreeGPS() {
            return freeGPS;
        }

        public String getFreeLunch() {
            return freeLunch;
        }

        public String getGender() {
            return gender;
        }

        public String getLanguage1() {
            return language1;
        }

        public String getLanguage2() {
            return language2;
        }

        public String getLanguage3() {
            return language3;
        }

        public String getLanguage4() {
            return language4;
        }

        public String getMileage() {
            return mileage;
        }

        public String getOfferPlace() {
            return offerPlace;
        }

        public String getPersonalAccident() {
            return personalAccident;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getRoomSurface() {
            return roomSurface;
        }

        public String getRoomSurfaceUnit() {
            return roomSurfaceUnit;
        }

        public String getShareCategory() {
            return shareCategory;
        }

        public String getSpeedbox() {
            return speedbox;
        }

        public String getStar() {
            return star;
        }

        public String getSuitcase() {
            return suitcase;
        }

        public String getTheftProtection() {
            return theftProtection;
        }

        public String getTotalGuest() {
            return totalGuest;
        }

        public String getTotalPriceCurrency() {
            return totalPriceCurrency;
        }

        public String getYourOffer() {
            return yourOffer;
        }

        /**
         * The full price; 0 when none was given.
         */
        public float getTotalPrice() {
            // Float.parseFloat ignores surrounding whitespace, so " 12.5 " gives 12.5. A null
            // value throws NullPointerException and "abc" throws NumberFormatException; the catch
            // turns both into 0. "NaN" is not caught and comes back as NaN.
            try {
                return Float.parseFloat(totalPrice);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Reads a field that comes either as JSON or as a string holding that JSON ("" is null).
     */
    static class EmbeddedJson implements TypeAdapterFactory {
        @Override
        public <X> TypeAdapter<X> create(Gson gson, TypeToken<X> type) {
            // getAdapter looks only at the type and not at field annotations, so the delegate is
            // Gson's usual adapter for it and no loop back into this factory occurs.
            final TypeAdapter<X> delegate = gson.getAdapter(type);
            return new TypeAdapter<X>() {
                @Override
                public void write(JsonWriter out, X value) throws IOException {
                    // Output always uses the direct JSON form, never a string. A bean written this
                    // way still reads back, because read accepts both forms.
                    delegate.write(out, value);
                }

                @Override
                public X read(JsonReader in) throws IOException {
                    // peek inspects the next token without consuming it, so for non-string tokens
                    // the delegate still sees the whole value.
                    if (in.peek() == JsonToken.STRING) {
                        String text = in.nextString();
                        // The string's contents are parsed with the same delegate. For example
                        // "[{\"id\":1}]" yields a one-element list, while blank text yields null.
                        // If the text is malformed, the exception propagates and fails the parse
                        // of the whole TripSharBean.
                        return text.trim().isEmpty() ? null : delegate.fromJson(text);
                    }
                    // Objects, arrays and any other token go to the delegate unchanged; a token
                    // the delegate cannot handle, such as a number for the photos list, fails
                    // there.
                    return delegate.read(in);
                }
            };
        }
    }
}
