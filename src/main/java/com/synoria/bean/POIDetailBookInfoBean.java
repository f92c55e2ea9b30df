/*
 * Holds one bookable offer shown on a POI detail page: partner text, photo ids, price and coupon
 * for tours, and for hotels the stay dates and a list of rate entries. Every hotel getter that
 * takes bPayNow first calls getRateInfoBean to pick one rate entry, then reads prices, currency,
 * fees and refund terms from its ChargeableRateInfo. Those getters catch any exception and return
 * a fixed fallback instead, so rateInfoBeanList must be filled before their results mean anything.
 * The Viator getters pass m_fPrice and m_nCoupon on to Tools.
 */
package com.synoria.bean;

import android.text.TextUtils;

import com.common.utils.CommonConstant;
import com.synoria.map.bean.BedTypeBean;
import com.synoria.map.bean.HotelFeeBean;
import com.synoria.map.bean.HotelRoomResponseBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.RateInfoBean;
import com.synoria.map.bean.Surcharge;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class POIDetailBookInfoBean implements Serializable {
	public String m_PartnerName = "";
	public String m_Summary = "";
	public float m_fRank = 0.0f;
	public int m_nReviewNumber = 0;
	
	public String m_Detailinfo = "";
	public int[] m_localInfoPhotoIds = null;
	
	/**
	 * Together with m_nCoupon, this is the input of the three Viator getters below.
	 */
	public float m_fPrice = 0.0f;
	public int m_nUnit = 0;
	public int m_nCoupon =  0;
	public String m_url = "";

    /**
     * Counts whole days between the two millisecond timestamps, truncating. For example, 36 hours
     * gives 1. The result is negative if checkOut is before checkIn.
     */
    public int getNights(){
        int nights = (int)((checkOut -checkIn)/(24*3600*1000));
        return nights;
    }

	public int m_nCount =  0;
	
	public long m_lSmallPicId = 0;
	public long m_lBigPicId = 0;
	public int m_nPackageId = 0;
	//for download zip photo
	public String m_sZipFullPath = "";	
	public String m_sOnlineRelativePath = "";
	//記錄當前BookInfo的PhotoId
	public long[] m_lLocalPhotoIds = null;
	
	public boolean m_bIsProduct = false;
	public long m_lProductId = 0;
	
	public String m_sBookingId = "";
	public long m_lTripId = 0;
	
	public float m_fx = 0.0f;
	public float m_fy = 0.0f;
	
	public RecommendationBean[] m_recommendationBeans = null;
	public int m_nSelectCount = 0;
	public boolean m_bIsLocal = true;
	/**
	 * Starts as an empty list, not null, so callers can add photos without creating it first.
	 */
	public  List<PhotoInfo>   m_strOnlineUrl = new ArrayList<PhotoInfo>();
	
	public boolean m_bHasMultiOptions = false;
	public ProductDetail[] m_priceInfoBeans = null;
	public String[][] m_MultiOptionsArray = null;
	public boolean m_bHasMultiPrice = false;
	public boolean m_bHasOptions = true;

	public boolean isOnLine = false;
	public String m_sFreeServer = "";
	
	//for price detail info
	public int m_nMaxPeople = 0;
	public int m_nMaxChild = 0;
	
	public String hotelId;
	public String hotelName;
	public String supplierType;
	/**
	 * Millisecond timestamp, as the 86,400,000-per-day divisor in getNights and
	 * getGrossProfitOnline shows.
	 */
	public long checkIn;
	public long checkOut;
	public String rateCode;
	public String hotelAddress;
	public String hotelPhoneNumber;
	public String checkInInstruction;

	public float m_fSurchargeTotal;
    public float m_fTotalPrice;
	public float m_fBasePrice;
	public int m_nRank1Total;
	public int m_nRank2Total;
	public int m_nRank3Total;
	public int m_nRank4Total;
	public int m_nRank5Total;
	public String m_strCancelStr;
	public String m_strDescption;

	public String roomUrl;
	public String roomArea;
	public String roomGroup;
	public String roomTypeCode;
	public String smokingPreferences;
	/**
	 * This field is separate from getCurrentAlloment, which reads the allotment from the chosen
	 * rate entry instead.
	 */
	public int currentAlloment;
	public BedTypeBean bedTypeBean;
	public List<BedTypeBean> bedTypeList;
	public Map<Integer, List<String>> options;
	public int m_nLowPricePosition;
	public boolean m_bIsExpedia = false;

	public HotelRoomResponseBean hotelRoomBean;

	/**
	 * getRateInfoBean reads this without a null check. A null list throws inside it, and callers
	 * outside the getters' try blocks would see that exception.
	 */
	public List<RateInfoBean> rateInfoBeanList;


	/**
	 * Scans in list order and returns the first match, or null if none matches. Because && binds
	 * tighter than ||, the test is two separate pairs. For example, with [MerchantStandard,
	 * DirectAgency], pay now returns the first entry and pay later returns the second.
	 */
	public RateInfoBean getRateInfoBean(boolean bPayNow) {
		RateInfoBean rateInfoBean;
		for (int i = 0; i < rateInfoBeanList.size(); i++) {
			rateInfoBean = rateInfoBeanList.get(i);
			// pay later: first rate that is not MerchantStandard; pay now: first rate that is not DirectAgency
			if (!TextUtils.equals(rateInfoBean.getRateType(), "MerchantStandard") && !bPayNow
					|| !TextUtils.equals(rateInfoBean.getRateType(), "DirectAgency") && bPayNow) {
				return rateInfoBean;
			}
		}
		return null;
	}

	/**
	 * Follows RoomGroup to the room's rate key. No matching rate, or any null on that chain,
	 * leaves the empty string.
	 */
	public String getRateKey(boolean bPayNow) {
		String key = "";
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			key = rateInfoBean.RoomGroup.getRoom().getRateKey();
		}catch (Exception ex) {

		}
		return key;
	}

	/**
	 * Parses the average rate string. Every branch reads ChargeableRateInfo, so bPayNow only
	 * matters through which rate entry is chosen. No matching rate, or a non-numeric string, gives
	 * 0.
	 */
	public float getHotelPrice(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				if (bPayNow) {
					return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageRate());
				} else {
					if (rateInfoBean.ConvertedRateInfo == null) {
						return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageRate());
					} else {
						return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageRate());
					}
				}

			}
		}catch (Exception ex) {

		}

		return 0;
	}

	/**
	 * Maps the rate's currency code to a unit number through UnitConvert. When no rate is found,
	 * or the lookup fails, it returns the currency held in SettingUtil.
	 */
	public int getHotelUnit(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				if (bPayNow) {
					return UnitConvert.getCurrencyByStr(rateInfoBean.ChargeableRateInfo.getCurrencyCode());
				} else {
					if (rateInfoBean.ConvertedRateInfo == null) {
						return UnitConvert.getCurrencyByStr(rateInfoBean.ChargeableRateInfo.getCurrencyCode());
					} else {
						return UnitConvert.getCurrencyByStr(rateInfoBean.ChargeableRateInfo.getCurrencyCode());
					}
				}
			}
		}catch (Exception ex) {

		}
		return SettingUtil.getInstance().getCurrency();
	}

	/**
	 * Returns the raw currency code. "CNY" is returned when no rate matches or reading fails.
	 */
	public String getHotelCurrency(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				if (bPayNow) {
					return rateInfoBean.ChargeableRateInfo.getCurrencyCode();
				} else {
					if (rateInfoBean.ConvertedRateInfo == null) {
						return rateInfoBean.ChargeableRateInfo.getCurrencyCode();
					} else {
						return rateInfoBean.ChargeableRateInfo.getCurrencyCode();
					}
				}
			}
		}catch (Exception ex) {

		}

		return "CNY";
	}

    /**
     * The average base rate is the denominator that getHotelCoupon divides by. It is 0 when
     * missing or unparsable.
     */
    public float getHotelBasePrice(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				if (bPayNow) {
					return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageBaseRate());
				} else {
					if (rateInfoBean.ConvertedRateInfo == null) {
						return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageBaseRate());
					} else {
						return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getAverageBaseRate());
					}
				}

			}
		}catch (Exception ex) {

		}
        return 0;
    }

	/**
	 * Reads the allotment from the chosen rate, not from the currentAlloment field, and gives 0
	 * when there is none.
	 */
	public int getCurrentAlloment(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				return rateInfoBean.currentAllotment;
			}


		}catch (Exception ex) {

		}
		return 0;

	}

    /**
     * The coupon is the display price as a truncated percentage of the base price. For example, 80
     * over 100 gives 80. If no rate matches, it stays 100.
     */
    public int getHotelCoupon(boolean bPayNow) {
        int coupon = 100;

		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {

				// A base price of 0 does not throw with float division. The cast then gives
				// Integer.MAX_VALUE, or 0 when the display price is also 0.
				coupon = (int)(getHotelDisplayPrice(bPayNow)/getHotelBasePrice(bPayNow)*100f);

			}
			// Truncation can turn a near-equal ratio such as 99.99 into 99, so that value is
			// treated as no discount.
			if (coupon==99) {
				coupon = 100;
			}

		}catch (Exception ex) {

		}
        return coupon;
    }

	/**
	 * All three Viator getters compute from m_fPrice and m_nCoupon in Tools, never from the hotel
	 * rate entries.
	 */
	public int getViatorCoupon() {
		return Tools.getViatorCoupon(m_fPrice, m_nCoupon);
	}

	public float getViatorShowPrice() {
		return Tools.getViatorShowPrice(m_fPrice);

	}

	public float getViatorOriPrice() {
		return Tools.getViatorOriPrice(m_fPrice, m_nCoupon);

	}

	/**
	 * With no matching rate, or on error, the offer is reported as non-refundable.
	 */
	public  boolean isNonRefundable(boolean bPayNow)
	{
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				return rateInfoBean.nonRefundable;
			}
		}catch (Exception ex) {

		}
		return true;
	}

	/**
	 * An empty string means no rate was found, or the rate had no policy.
	 */
	public String getCancellationPolicyStr(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				return rateInfoBean.cancellationPolicy;
			}
		}catch (Exception ex) {

		}
		return "";
	}

	/**
	 * Returns the surcharge list of the chosen rate. It is null when no rate matches or the
	 * surcharge holder is missing.
	 */
	public List<Surcharge> getSurchargeList(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				if (bPayNow) {
					return rateInfoBean.ChargeableRateInfo.getSurcharges().Surcharge;
				} else {
					if (rateInfoBean.ConvertedRateInfo == null) {
						return rateInfoBean.ChargeableRateInfo.getSurcharges().Surcharge;
					} else {
						return rateInfoBean.ChargeableRateInfo.getSurcharges().Surcharge;
					}
				}
			}
		}catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Reads fees from HotelFees rather than ChargeableRateInfo. It is null when no rate or fee
	 * holder exists.
	 */
	public List<HotelFeeBean> getHotelFeeList(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				return rateInfoBean.HotelFees.HotelFee;
			}
		}catch (Exception ex) {

		}
		return null;
	}

	public float getGrossProfitOnline(boolean bPayNow) {
		// gross profit scaled by 0.6, then combined with the number of nights
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			float googilyOnline;

			// rateInfoBean is not null-checked here. A missing rate ends in the catch block and
			// returns 0.
			if (bPayNow) {
				googilyOnline = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getGrossProfitOnline());
			} else {
				if (rateInfoBean.ConvertedRateInfo == null) {
					googilyOnline = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getGrossProfitOnline());
				} else {
					googilyOnline = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getGrossProfitOnline());
				}
			}
			googilyOnline = Tools.operFloat(googilyOnline, 0.6f, CommonConstant.FLOATMUL);
			// Same day count as getNights. For example, a gross profit of 100 becomes 60 after the
			// scaling, and 20 per night over 3 nights.
			int days = (int)((checkOut - checkIn) / (24*3600*1000));
			float overOnline = Tools.operFloat(googilyOnline, days, CommonConstant.FLOATDIV);
			return overOnline;
		}catch (Exception ex) {

		}
		return 0;
	}

	/**
	 * Parses the surcharge total string of the chosen rate, and gives 0 when it is missing or not
	 * numeric.
	 */
	public float getSurchargeTotal(boolean bPayNow) {
		try {
			RateInfoBean rateInfoBean = getRateInfoBean(bPayNow);
			if (rateInfoBean != null) {
				if (bPayNow) {
					return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getSurchargeTotal());
				} else {
					if (rateInfoBean.ConvertedRateInfo == null) {
						return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getSurchargeTotal());
					} else {
						return Float.parseFloat(rateInfoBean.ChargeableRateInfo.getSurchargeTotal());
					}
				}

			}
		}catch (Exception ex) {

		}

		return 0;
	}
	
	/**
	 * The display price is exactly getHotelPrice, so getHotelCoupon compares the average rate with
	 * the average base rate.
	 */
	public float getHotelDisplayPrice(boolean bPayNow){
		return getHotelPrice(bPayNow);
	}
     
        
}
