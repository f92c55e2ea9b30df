/*
 * Carries one recommended place for list display. The price methods pick a source by the
 * recommended type: hotels use the low rate parsed from the attached hotel summary, and other
 * types convert the stored integer price by its unit. Both then format the result with the
 * currency from the settings. Equality rests on the item id, and whether the place is open today
 * is parsed once from JSON and cached.
 */
package com.synoria.jnibean;

import android.text.TextUtils;

import com.synoria.map.bean.HotelSummary;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPOIBean implements Serializable {
    public int viewType;
    public String m_strTitle = "";
    public String m_strSummary = "";
    public int m_nPrice = 0;
    public int m_nUnit = 0;
    public int m_nPicId = 0;
    public long m_lPicId = 0;
    public float m_fPtX = 0.0f;
    public float m_fPtY = 0.0f;
    public long m_lItemId = 0;
    public int m_poiType = 0;
    public int m_OrigPoitype = 0;
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;
    public int m_nCoupon = 100;
    public int m_nPhotoNum = 0;
    public float m_fRank = 0.0f;

    public int m_nPackageId = 0;
    public String m_sZipFullPath = "";
    public int m_nLikeNumber = 0;//入库前点赞的数量
    public int m_nReadNumber = 0;//入库前阅读的数量
    public int m_nReviewNumber = 0;
    public long m_lDateTime = 0;
    public int m_nStarCuisine = 0;
    public boolean m_bHasStarCuisine = false;
    /**
     * GetExpediaBookingId reads this field and returns the text between the first character and
     * the first ";E".
     */
    public String m_sBookingId = "";//some flag codes contained
    public String m_sOnlineRelativePath = "";
    public String m_sStaticName = "";
    public int m_nStaticLat = 0;
    public int m_nStaticLng = 0;
    public String m_strAddress = "";
    /**
     * isOpenToday reads this as JSON: an object whose "shop" array has one entry per weekday, each
     * entry with a "time" array.
     */
    public String m_sOpeningTime = "";
    public boolean isOnlineInfo = false;
    public boolean m_bHasExpediaPrice = false;
    public float m_fExpediaPrice = 0.0f;
    public String onLinePoiDistance = "";
    public String distanceStr;
    /**
     * getExpediaPrice parses the low rate from this summary for hotel recommendations.
     */
    public HotelSummary hotelSummary;
    public boolean bNoVacancy;
    public boolean bGetAttractionPrice;
    public int searchResult=0;///used for result recyclerview
    /**
     * isOpenToday uses these two fields as a cache, and bGetOpenStatus means m_bOpenToday already
     * holds the answer.
     */
    public boolean m_bOpenToday;
    public boolean bGetOpenStatus;

    public String GetExpediaBookingId() {
        String sBookingId;
        // Only a marker after position 0 counts. For example, "H123;E9" gives index 4 and returns
        // "123", while a missing marker or one at the start gives "".
        int nIndex = m_sBookingId.indexOf(";E");
        if (nIndex > 0) {
            sBookingId = m_sBookingId.substring(1, nIndex);
        } else {
            sBookingId = "";
        }
        return sBookingId;
    }

    public float getExpediaPrice() {
        float expediaPrice = 0;
        try {
            // A missing summary or rate, or any parse failure, leaves the result at 0, and the
            // price methods treat 0 as no price.
            if (hotelSummary != null && hotelSummary.getLowRate() != null)
                expediaPrice = Float.parseFloat(hotelSummary.getLowRate());
        } catch (Exception e) {
        }
        return expediaPrice;
    }

    public String GetIntPriceWithUnit() {
        String showPrice = "";
        // Either branch returns an empty string when the price is not positive.
        if (Constant.IsRecom_HOTEL(m_poiRecommendedType)) {
            // This local hides the field of the same name, so the stored m_fExpediaPrice is not
            // read here.
            float m_fExpediaPrice = getExpediaPrice();
            if (m_fExpediaPrice > 0.0f) {
                showPrice = UnitConvert.getShowPriceWithUnit(m_fExpediaPrice, SettingUtil.getInstance().getCurrency(), false, true);
            }
        } else {
            float dPrice = Tools.getPriceByUnit(m_nPrice, m_nUnit);
            if (dPrice > 0) {
                showPrice = UnitConvert.getShowPriceWithUnit(dPrice, SettingUtil.getInstance().getCurrency(), false, true);
            }
        }
        return showPrice;
    }

    public int GetIntPrice() {
        int showPrice = 0;
        if (Constant.IsRecom_HOTEL(m_poiRecommendedType)) {
            float m_fExpediaPrice = getExpediaPrice();
            if (m_fExpediaPrice > 0.0f) {
                // The cast truncates the converted price toward zero, and 0 is returned when there
                // is no positive price.
                showPrice = (int) UnitConvert.getShowPrice(m_fExpediaPrice, SettingUtil.getInstance().getCurrency());
            }
        } else {
            float dPrice = Tools.getPriceByUnit(m_nPrice, m_nUnit);
            if (dPrice > 0) {
                showPrice = (int) UnitConvert.getShowPrice(dPrice, SettingUtil.getInstance().getCurrency());
            }
        }
        return showPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecommendPOIBean that = (RecommendPOIBean) o;
        // Two beans with the same item id are equal even if their titles or prices differ;
        // hashCode folds that same 64-bit id into an int to match.
        return m_lItemId == that.m_lItemId;
    }

    @Override
    public int hashCode() {
        return (int) (m_lItemId ^ (m_lItemId >>> 32));
    }

    /**
     * if bGetOpenStatus is true means call method isOpenToday before,
     * if it is false call isOpenToday and get the result.
     *
     * @return open today or not
     */
    public boolean isOpenToday() {
        if (bGetOpenStatus) {
            return m_bOpenToday;
        } else {
            // The flag is set before parsing, so an empty string or a JSON error also caches false
            // and is not parsed again.
            bGetOpenStatus = true;
            if (TextUtils.isEmpty(m_sOpeningTime)) {
                return (m_bOpenToday = false);
            }
            m_bOpenToday = false;
            try {
                JSONObject jsonObject = new JSONObject(m_sOpeningTime);
                JSONArray jsonArrs = jsonObject.optJSONArray("shop");
                if (jsonArrs != null && jsonArrs.length() > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int intWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    // the array starts with Monday, so Sunday maps to the last entry
                    JSONObject indexObject = jsonArrs.optJSONObject((intWeek - 1 - 1 + 7) % 7);
                    JSONArray indexArrs = indexObject != null ? indexObject.optJSONArray("time") : null;
                    if (indexArrs != null && indexArrs.length() > 0) {
                        // The place counts as open only if today's entry exists and has a
                        // non-empty time array.
                        m_bOpenToday = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return m_bOpenToday;
        }
    }
}
