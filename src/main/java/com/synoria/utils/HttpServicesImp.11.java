package com.synoria.utils;
import android.os.Build;
import android.text.TextUtils;

import com.amazonaws.util.StringUtils;
import com.common.utils.tools.HeaderUtils;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.RoomInfo;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhy.http.okhttp.callback.StringCallback;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the app's hotel, order, tour and user requests; each call makes its own
 * HttpUtils and hands the result to the caller's callback through sendRequest.
 */
public class HttpServicesImp {
	
	
	private String httpUrl=VersionDef.SERVICEURL;
	private String userChannel = "user_module";
	private String orderChannel = "order_module";
	private String expediaChannel = "expedia_module";
	/**
	 * Timeout in milliseconds passed to every HttpUtils created here, so each request waits at
	 * most 15 seconds.
	 */
	private int timeout = 15000;

	/**
	 * The first argument of onSuccess carries the response text, not a key; the boolean reports
	 * whether the request succeeded.
	 */
	public static interface HttpRequestCallBack{
		void onSuccess(String key,boolean status);
		void onFailure(HttpException e,String s);
	}
    public static interface HttpRequestCallBack2 {
        void onSuccess(String result, boolean isSuccess);

        void onFailure(HttpException e, String s);
    }
	
	/**
	 * Callback for results delivered as an object rather than as text.
	 */
	public static interface HttpDownloadCallBack{
		void onSuccess(Object obj, boolean status);
		void onFailure(HttpException e,String s);
	}



	/**
	 * Only the code and the currency from Tools.getViatorCurrencyCode() are sent.
	 */
	public void getViatorProduct(String code,String currencyCode,final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", "" + code);
		params.addBodyParameter("currencyCode", Tools.getViatorCurrencyCode());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"viator/product.do", params, callBack, "viator/product.do");
	}

	/**
	 * Books Expedia rooms from the full room selection. Room groups and reservation details go as
	 * Gson JSON strings, and client data goes in the query string.
	 */
	public void submitExpediaHotelRecord(String hotelId, String arrivalDate, String departureDate, String supplierType
			, String rateType, int numberOfRoomsRequested, List<RoomInfo> roomUnitList, String rateCode, String roomTypeCode
	 , long affiliateConfirmationId, long affiliateCustomerId, ReservationInfo reservationInfo, String additionalInfo, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		// The IP address is sent only when it is not blank, so the server can tell "unknown" from
		// an empty value.
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}		
		// The user agent is built as "boobuz/<versionName> (<client>) " with a trailing space, for
		// example "boobuz/3.2 (android) ".
		params.addQueryStringParameter("customerUserAgent", "boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
		params.addQueryStringParameter("customerSessionId",HeaderUtils.getPhoneHeader().getCustomerSessionId());
		// The sign is computed from the user id as text, so it must match the userId body
		// parameter sent below.
		params.addBodyParameter("sign", getExpediaSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("locale", "" + Tools.getHotelLocale());
		params.addBodyParameter("currencyCode", "" + UnitConvert.getRequestCurrencyStr());
		params.addBodyParameter("hotelId", "" + hotelId);
		params.addBodyParameter("arrivalDate", "" + arrivalDate);
		params.addBodyParameter("departureDate", "" + departureDate);
		// Prefixing "" turns a null value into the literal text "null" instead of dropping the
		// parameter; the same holds for every "" + value in this class.
		params.addBodyParameter("RoomGroup", "" + new Gson().toJson(roomUnitList).toString());
		params.addBodyParameter("affiliateConfirmationId", "" + affiliateConfirmationId);
		params.addBodyParameter("rateType", "" + rateType);
		params.addBodyParameter("affiliateCustomerId", "" + affiliateCustomerId);
		// 未指定时默认为"E"
		params.addBodyParameter("supplierType", "" + (TextUtils.isEmpty(supplierType)?"E":supplierType));
		params.addBodyParameter("rateCode", "" + rateCode);
		params.addBodyParameter("roomTypeCode", "" + roomTypeCode);
		params.addBodyParameter("numberOfRoomsRequested", "" + numberOfRoomsRequested);
		params.addBodyParameter("ReservationInfo", "" + new Gson().toJson(reservationInfo).toString());
		params.addBodyParameter("includeDetails" , "true");
		// Sent without the "" prefix, unlike the fields above, so a null is passed to
		// RequestParams as it is.
		params.addBodyParameter("additionInfo" , additionalInfo);

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/submitExpediaHotelRecord.do", params, callBack, "hotel/submitExpediaHotelRecord.do");
	}

	/**
	 * Cancels using the whole order bean as JSON; the reason is left out when it is null or empty.
	 */
	public void cancelExpediaReservation(NewOrderInfoBean orderInfoBean, String reason, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("orderInfo", new Gson().toJson(orderInfoBean).toString());
		if(!TextUtils.isEmpty(reason)) {
			params.addBodyParameter("reason", "" + reason);
		}

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/cancelExpediaReservation.do", params, callBack, "hotel/cancelExpediaReservation.do");
	}

	/**
	 * Reserves using the whole order bean as JSON, with no sign or channel. The overload below
	 * sends only the id and the type.
	 */
	public void reservExpediaHotel(NewOrderInfoBean orderInfoBean, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("orderInfo", new Gson().toJson(orderInfoBean).toString());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/reservExpediaHotel.do", params, callBack, "hotel/reservExpediaHotel.do");
	}

	/**
	 *
	 * @param orderId 订单id
	 * @param orderType 订单类型
	 */
	public void reservExpediaHotel(String orderId, String orderType, final HttpRequestCallBack callBack) {
		// The order info holds only "id" and "orderType"; if put fails, the JSON that was built so
		// far is still sent.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("id",orderId);
			jsonObject.put("orderType",orderType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", getExpediaSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("orderInfo", jsonObject.toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/reservExpediaHotel.do", params, callBack, "hotel/reservExpediaHotel.do");
	}

	/**
	 * 使用credit card 预定
	 * @param orderId 订单id
	 */
	public void reservCreditPayedHotel(long orderId, ReservationInfo reservationInfo, AddressInfoBean addressInfoBean, final HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		params.addQueryStringParameter("customerUserAgent", "boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
		params.addBodyParameter("sign", getExpediaSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("orderId", "" + orderId);
		params.addBodyParameter("ReservationInfo", new Gson().toJson(reservationInfo));
		params.addBodyParameter("AddressInfo", new Gson().toJson(addressInfoBean));
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/reservCreditPayedHotel.do", params, callBack, "hotel/reservCreditPayedHotel.do");
	}
	
	/**
	 * Order list paging. The type filter is sent only when it is non-empty, so an empty type asks
	 * for every type.
	 */
	public void getOrderByTypeByPage(final int pageNum,int count,String type ,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", getOrderSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.addBodyParameter("channel", orderChannel);
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("pageNum", "" + pageNum);
		params.addBodyParameter("count", "" + count);
		if (!TextUtils.isEmpty(type)) {
			params.addBodyParameter("type", "" + type);
		}

		HttpUtils httpUtils = new HttpUtils(timeout);
		// Wraps the caller's callback so that a null callback is tolerated.
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"order/getOrderByTypeByPage.do", params, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if(callBack!=null)
					callBack.onSuccess(result,isSuccess);
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				// A failure reaches the caller through onSuccess, with the error text and false,
				// so callers only need to handle onSuccess.
				if(callBack!=null)
					callBack.onSuccess(error,false);
			}
		}, "order/getOrderByTypeByPage.do");
	}
	
	
	/**
	 * Looks up a booking by itinerary id and email. Locale and currency go in the query string,
	 * while the ids and the email go in the body.
	 */
	public void queryExpediaItineray(long itineraryId, String email, final HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		params.addQueryStringParameter("customerUserAgent", "boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("itineraryId", "" + itineraryId);
		params.addQueryStringParameter("locale", "" + Tools.getHotelLocale());
		params.addBodyParameter("email", email);
		params.addQueryStringParameter("currencyCode", "" + UnitConvert.getRequestCurrencyStr());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/queryExpediaItineray.do", params, callBack, "hotel/queryExpediaItineray.do");
	}

	/**
	 * Records a device event. flag is sent as optionCode.
	 */
	public void addStaticRecord(long userId,double lat,double lng,int flag,String phoneBrand,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		// A user id of -1 is sent as 0.
		params.addBodyParameter("userId", "" + (userId==-1?0:userId));
		params.addBodyParameter("IMEI","" + Tools.getIemi());
		params.addBodyParameter("dLat","" + lat);
		params.addBodyParameter("dLng", "" + lng);
		// The brand becomes Build.BRAND alone, or Build.BRAND plus a space and phoneBrand, for
		// example "Xiaomi Redmi".
		String brand = Build.BRAND;
		if(!TextUtils.isEmpty(phoneBrand)) {
			brand += " "+phoneBrand;
		}
		params.addBodyParameter("phoneBrand", "" + brand);
		params.addBodyParameter("phoneModel", "" + Build.MODEL);
		params.addBodyParameter("optionCode", "" + flag);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"user/addStaticRecord.do", params, callBack, "user/addStaticRecord.do");
	}

	/**
	 * Direct booking. It sends the same fields as submitExpediaHotelRecord, plus rateKey, address,
	 * chargeable rate and a minimal order JSON. supplierCode is sent as supplierType with no
	 * default applied.
	 */
	public void reservExpediaHotelDirect(String hotelId, String arrivalDate, String departureDate, String supplierCode, String rateType, int numberOfRoomsRequested, List<RoomInfo> roomUnitList,
			String rateCode, String roomTypeCode,
			long affiliateConfirmationId, long affiliateCustomerId, ReservationInfo reservationInfo
			 , String rateKey, AddressInfoBean addressInfoBean, String chargeableRate, String orderCurrencyCode, long orderId, String orderType,
									  final HttpRequestCallBack2 callBack) {

		RequestParams params = new RequestParams();
		if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		params.addQueryStringParameter("customerUserAgent", "boobuz/" + HeaderUtils.getPhoneHeader().getVersionName() + " (" + HeaderUtils.getPhoneHeader().getClient() + ") ");
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
		params.addBodyParameter("sign", getExpediaSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("locale", "" + Tools.getHotelLocale());
		params.addBodyParameter("currencyCode", "" + UnitConvert.getRequestCurrencyStr());
		params.addBodyParameter("hotelId", "" + hotelId);
		params.addBodyParameter("arrivalDate", "" + arrivalDate);
		params.addBodyParameter("departureDate", "" + departureDate);
		params.addBodyParameter("RoomGroup", "" + new Gson().toJson(roomUnitList).toString());
		params.addBodyParameter("affiliateConfirmationId", "" + affiliateConfirmationId);
		params.addBodyParameter("rateType", "" + rateType);
		params.addBodyParameter("affiliateCustomerId", "" + affiliateCustomerId);
		params.addBodyParameter("supplierType", "" + supplierCode);
		params.addBodyParameter("rateCode", "" + rateCode);
		params.addBodyParameter("roomTypeCode", "" + roomTypeCode);
		params.addBodyParameter("numberOfRoomsRequested", "" + numberOfRoomsRequested);
		params.addBodyParameter("ReservationInfo", "" + new Gson().toJson(reservationInfo).toString());
		params.addBodyParameter("AddressInfo","" + new Gson().toJson(addressInfoBean).toString());
		params.addBodyParameter("rateKey","" + rateKey);
		params.addBodyParameter("chargeableRate","" + chargeableRate);
		// Uses the same parameter name as the currencyCode line above, with the order's currency
		// as its value.
		params.addBodyParameter("currencyCode","" + orderCurrencyCode);

		// The order JSON holds only "id" and "orderType"; a long id is stored as a JSON number.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("id",orderId);
			jsonObject.put("orderType",orderType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.addBodyParameter("orderInfo","" + jsonObject.toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "hotel/reservExpediaHotelDirect.do", params, callBack, "hotel/reservExpediaHotelDirect.do");
	}

	/**
	 * Every parameter goes in the query string, even though the method is POST.
	 */
	public void getExpediaPaymode(String locale,String currencyCode,String hotelId,String supplierCode,String rateType,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		params.addQueryStringParameter("customerUserAgent", "boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
		params.addQueryStringParameter("customerSessionId",HeaderUtils.getPhoneHeader().getCustomerSessionId());
        params.addQueryStringParameter("locale", "" + locale);
        params.addQueryStringParameter("currencyCode", "" + currencyCode);
        params.addQueryStringParameter("hotelId", "" + hotelId);
        params.addQueryStringParameter("supplierType", "" + supplierCode);
		params.addQueryStringParameter("rateType", "" + rateType);

		HttpUtils httpUtils = new HttpUtils(timeout);
		// httpUrl is set from VersionDef.SERVICEURL, so this hits the same base URL as the calls
		// that use the constant directly.
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"hotel/getExpediaPaymode.do", params, callBack, "getExpediaPaymode.do");
	}


    /**
     * Cancels by order id. Everything is sent in the query string, including userId and loginId,
     * and the reason only when it is non-empty.
     */
    public void cancelExpediaReservation(String orderId, String orderType, String confirmationNumber, String reason, final HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams();
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		params.addQueryStringParameter("customerUserAgent", "boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
        params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
        if(!TextUtils.isEmpty(reason)) {
            params.addQueryStringParameter("reason", "" + reason);
        }

        // The order JSON holds the id, the type and the confirmation number; the server identifies
        // the booking from these fields.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",orderId);
            jsonObject.put("orderType",orderType);
            jsonObject.put("confirmationNumber",confirmationNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.addQueryStringParameter("orderInfo", jsonObject.toString());
        params.addQueryStringParameter("userId", "" + SettingUtil.getInstance().getUserId());
        params.addQueryStringParameter("loginId", "" + SettingUtil.getInstance().getLoginId());

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "hotel/cancelExpediaReservation.do", params, callBack, "cancelExpediaReservation.do");
    }


	/**
	 * The voucher key and the login pair are sent in the query string.
	 */
	public void bookPast(final String voucherKey,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("voucherKey", "" + voucherKey);
		params.addQueryStringParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("loginId", "" + SettingUtil.getInstance().getLoginId());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"viator/bookPast.do", params, callBack, "bookPast.do");
	}

	/**
	 * Sends a booking message. The message is left out when it is null or empty, and type is
	 * always sent, as "null" when absent.
	 */
	public void bookMybookingsMsg(final long itineraryId, final long itemId,String type,String message,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("itineraryId", "" + itineraryId);
		params.addQueryStringParameter("itemId", "" + itemId);
		params.addQueryStringParameter("type", "" + type);
		if(!TextUtils.isEmpty(message))
		   params.addQueryStringParameter("message", "" + message);
		params.addQueryStringParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("loginId", "" + SettingUtil.getInstance().getLoginId());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"viator/bookMybookingsMsg.do", params, callBack, "bookMybookingsMsg.do");
	}

	/**
	 * Asks for the pickup hotels of a tour product.
	 */
	public void pickupHotels(String productCode,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		params.addQueryStringParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("loginId", "" + SettingUtil.getInstance().getLoginId());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"viator/pickupHotels.do", params, callBack, "pickupHotels.do");
	}

	/**
	 * The sign here is computed from the login code rather than the user id, because no user id
	 * exists before login.
	 */
	public void weChatLogin(String code,String appid,String language,String country
			,String imei,String token,String platform,HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", getUserSignSHA1(code));
		params.addBodyParameter("channel", userChannel);
		// The login values go in the query string, while sign and channel go in the body.
		params.addQueryStringParameter("code", code);
		params.addQueryStringParameter("appid", appid);
		params.addQueryStringParameter("language", language);
		params.addQueryStringParameter("country", country);
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("token", token);
		params.addQueryStringParameter("platform", platform);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/weChatLogin.do", params, callBack, "weChatLogin.do");
	}


	/**
	 * requestFlag is echoed back unchanged, so a caller can match a result to the request that
	 * produced it.
	 */
	public interface SearchUserCallBack{
		void searchUserCallBack(boolean isSuccess, String result,int requestFlag);
	}

	public interface SendExpCallBack{
		void sendExpCallBack(SendExperienceBean sendExperienceBean,String result,boolean isSuccess);
	}

	/**
	 * Searches users 50 per page. The key and the page number are passed through as they are.
	 */
	public void searchUser(final String key, final int pageNum,final int requestFlag,final SearchUserCallBack callBack) {
		Map<String, String> params = new HashMap<>();
		params.put("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.put("channel", userChannel);
		params.put("sign", getUserSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.put("userId", "" + SettingUtil.getInstance().getUserId());
		params.put("key", key);
		params.put("pageNum", "" + pageNum);
		params.put("count", "50");

		HttpUtiils.searchUser(params, new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1, int id) {
				// On error the result is an empty string with false, never null.
				if(callBack!=null){
					callBack.searchUserCallBack(false, "",requestFlag);
				}
			}
			@Override
			public void onResponse(String response, int id) {
				if(callBack!=null){
					callBack.searchUserCallBack(true, response, requestFlag);
				}
			}
		});
	}

}
