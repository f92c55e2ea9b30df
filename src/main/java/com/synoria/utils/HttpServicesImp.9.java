package com.synoria.utils;
import android.text.TextUtils;

import com.amazonaws.util.StringUtils;
import com.common.utils.tools.HeaderUtils;
import com.synoria.CTopWnd;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Builds and sends the app's HTTP calls for users, e-cab orders, cash payment, hotel search and
 * friend discovery. Each method fills a RequestParams, makes a new HttpUtils with the shared
 * timeout and hands off to sendRequest or sendECabRequest with a label string. Every call is a
 * POST with query-string parameters.
 */
public class HttpServicesImp {

    /** 服务器请求地址 */
    private String httpUrl = VersionDef.SERVICEURL;

    /** 拼车-管理模块 */
    private String userChannel = "user_module";
    /** 订单模块 */
    private String orderChannel = "order_module";
    /** 支付模块 */
    private String payChannel = "pay_module";

    /**请求时间设置*/
    private int timeout = 15 * 1000;

	/**
	 * 解除屏蔽
	 *
	 * @param userId
	 *            当前用户id
	 * @param bannedId
	 *            被屏蔽人的Id
	 */
    public void cancelBanUser(long userId, long bannedId, HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        // The sign is computed from the decimal text of userId, so it must be built from the same
        // value sent as the userId parameter below. The user channel is paired with
        // getUserSignSHA1; keep the two together when copying this pattern.
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));

        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("bannedId", bannedId + "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/cancelBanUser.do", params, callback, "cancelBanUser");
    }

	/**
	 * 分页查看屏蔽用户
	 *
	 * @param userId
	 *            用户id
	 * @param page
	 *            页码
	 * @param count
	 *            每页数量
	 */
    public void getBanUserByPage(long userId, int page, int count, HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));

        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("pageNum", page + "");
        params.addQueryStringParameter("count", count + "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/getBanUserByPage.do", params, callback, "getBanUserByPage");
    }
    // Boobuz Space
    public void getViewBoobuzSpace(long boobuzUserId, HttpRequestCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        requestParams.addQueryStringParameter("channel", userChannel);
        long userId = SettingUtil.getInstance().getUserId();
        // The signer and the userId parameter both use the stored user id, not boobuzUserId. Only
        // the viewed space's id goes in as boobuzId.
        requestParams.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        requestParams.addQueryStringParameter("userId", userId + "");
        requestParams.addQueryStringParameter("boobuzId", boobuzUserId + "");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/viewBoobuzSpace.do", requestParams, callBack, "viewBoobuzSpace");
    }
    public void cancelECabRide(long userId,String rideReference,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        // Order-module calls pair orderChannel with getOrderSignSHA1, unlike the user-module calls
        // above, which use getUserSignSHA1.
        params.addQueryStringParameter("sign", getOrderSignSHA1(userId + ""));

        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("rideReference", rideReference);

        HttpUtils httpUtils = new HttpUtils(timeout);
        // Order e-cab calls go through sendECabRequest rather than sendRequest.
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/cancelECabRide.do", params, callBack, "cancelECabRide");
    }

    public void queryECabRide(long userId,String rideReference,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(userId + ""));

        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("rideReference", rideReference);

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/queryECabRide.do", params, callBack, "queryECabRide");
    }

    public void getECabOrderList(long userId, int page, int count, HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("pageNum", page + "");
        params.addQueryStringParameter("count", count + "");
        params.addQueryStringParameter("channel", orderChannel);
        // The sign here is still built from userId, even though paging parameters sit between it
        // and the userId parameter; parameter order does not change what is signed.
        params.addQueryStringParameter("sign", getOrderSignSHA1(userId + ""));
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/getMyECabOrderlist.do", params, callBack, "getMyECabOrderlist");
    }

    public void payEcabByCash(NewOrderInfoBean orderInfoBean, HttpRequestCallBack callback){
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("userId", orderInfoBean.getUserId() + "");
        params.addQueryStringParameter("totalAmount", orderInfoBean.getTotalAmount() + "");
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        params.addQueryStringParameter("receiptAmount", "" + orderInfoBean.getReceiptAmount());
        Gson gson = new Gson();
        // The order's item list is serialized to JSON by Gson and sent as a single query value. If
        // the list is null, Gson writes the text "null".
        String s = gson.toJson(orderInfoBean.getList());
        params.addQueryStringParameter("orderInfo", s);
        params.addQueryStringParameter("currency", orderInfoBean.getCurrency());

        // This payment call sends its signature under the name "key", computed by
        // getWeChatSignSHA1 over the order's userId, rather than the "sign" and channel-specific
        // signer used elsewhere.
        String key = getWeChatSignSHA1(orderInfoBean.getUserId() + "");
        params.addQueryStringParameter("key", key);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "pay/payByCash.do",params,callback,"preWechatPay");
    }
    public void changeEcabOrderState(String order,String eCabstate,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("eCabOrderState", eCabstate);
        // order + "" turns a null order into the literal text "null". No loginId, channel or sign
        // is attached to this request.
        params.addQueryStringParameter("rideReferencePartner", order + "");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/changeState.do", params, callBack, "queryECabRide");
    }
    public void queryECabDriverAround(double homeLon,double homeLat,int radius,int carTypeID,int carOptionID,String serviceLevel,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        // No userId is sent on this call, so the order sign is computed over an empty string.
        params.addQueryStringParameter("sign", getOrderSignSHA1(""));
        MathLib.Mercat2LatLon(CTopWnd.GetPosition());
        params.addQueryStringParameter("lng", homeLon + "");
        params.addQueryStringParameter("lat", homeLat + "");
        params.addQueryStringParameter("radius", radius + "");
        params.addQueryStringParameter("serviceLevel",serviceLevel);
        params.addQueryStringParameter("carID", "");
        params.addQueryStringParameter("optionID", "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/queryECabDriverAround.do", params, callBack, "queryECabDriverAround");
    }

    public void estimateECabRide(long userId,long date,String serviceLevel ,int carTypeID,int carOptionID,double formLon,double formLat,double toLon,double toLat ,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("date",date+"");
        params.addQueryStringParameter("serviceLevel", serviceLevel);
        params.addQueryStringParameter("carTypeID", carTypeID + "");
        params.addQueryStringParameter("carOptionID", carOptionID + "");
        params.addQueryStringParameter("depLng", formLon + "");
        params.addQueryStringParameter("depLat", formLat + "");
        params.addQueryStringParameter("desLng", toLon + "");
        params.addQueryStringParameter("desLat", toLat + "");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"/order/estimateECabRide.do", params, callBack, "estimateECabRide");
    }

    /**
     * 添加评论
     */
    public void orderEcabComment(String toUserId, long fromUserId, String orderId,
                                 int grade, String msg, HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        // The Content-Type header is set to plain UTF-8 text so the free-text comment content
        // travels with an explicit charset.
        params.setHeader("Content-Type","text/plain; charset=UTF-8");

        params.addQueryStringParameter("channel", orderChannel);
        // For comments the order sign covers the orderId, not a user id. The orderId parameter
        // must match it.
        params.addQueryStringParameter("sign", getOrderSignSHA1(orderId + ""));
        params.addQueryStringParameter("toUserId", toUserId + "");
        params.addQueryStringParameter("fromUserId", fromUserId + "");
        params.addQueryStringParameter("orderId", orderId + "");
        params.addQueryStringParameter("grade", grade + "");
        params.addQueryStringParameter("content", msg);
        // "Ecab" tags the comment's source; the reads in getECabOrderComment and
        // getECabDriverComment send the same value.
        params.addQueryStringParameter("resource","Ecab");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"/order/addOrderComment.do", params, callback, "addOrderComment");
    }

    /**
     * 获取订单的评论信息
     */
    public void getECabOrderComment(String orderId, long fromUserId,String toUserId, HttpRequestCallBack callback) {


        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId + "");
        params.addQueryStringParameter("fromUserId", fromUserId + "");
        params.addQueryStringParameter("toUserId", toUserId + "");
        params.addQueryStringParameter("resource","Ecab");
        params.addQueryStringParameter("channel", orderChannel);
        // The sign again covers orderId, matching the orderId parameter above.
        params.addQueryStringParameter("sign", getOrderSignSHA1(orderId));

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"/order/getOrderComment.do", params, callback, "getECabOrderComment.do");
    }

    public void getECabDriverComment(String userId,int pageNum,int count,HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();

        // The driver is addressed as toUserId, and the sign covers that same userId string.
        params.addQueryStringParameter("toUserId", userId + "");
        params.addQueryStringParameter("resource","Ecab");

        params.addQueryStringParameter("count", count + "");
        params.addQueryStringParameter("pageNum", pageNum + "");
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(userId + ""));

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"/order/getDriverComment.do", params, callback, "getDriverComment.do");
    }
    /**
     * @Description 第一次按照位置切索酒店
     */
    public void searchExpediaHotelByLocation(String locale, double latitude, double longitude,
                                             int searchRadius, String searchRadiusUnit, String arrivalDate, String departureDate, int numberOfResults, String roomGroup,
                                             boolean moreResultsAvailable, String sort,float minRate,float maxRate,String propertyCategory, HttpRequestCallBack callBack){

        RequestParams params = new RequestParams();
        // customerIpAddress is added only when the header IP is not blank; a blank value omits the
        // parameter entirely.
        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
            params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }
        // User agent text is "boobuz/" + version + " (" + client + ") ", for example "boobuz/3.1
        // (android) ". Note the trailing space.
        params.addQueryStringParameter("customerUserAgent", "boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");
        // Appending "" to a null String sends the text "null"; the same applies to the other + ""
        // conversions of String arguments in this class.
        params.addQueryStringParameter("locale", locale + "");
        // The currency sent comes from UnitConvert.getRequestCurrencyStr().
        params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr() + "");
        params.addQueryStringParameter("latitude", latitude + "");
        params.addQueryStringParameter("longitude", longitude + "");
        params.addQueryStringParameter("searchRadius", searchRadius + "");
        params.addQueryStringParameter("searchRadiusUnit", searchRadiusUnit + "");
        params.addQueryStringParameter("arrivalDate", arrivalDate + "");
        params.addQueryStringParameter("departureDate", departureDate + "");
        params.addQueryStringParameter("numberOfResults", numberOfResults + "");
        // RoomGroup is sent with a capital R, unlike the other parameter names.
        params.addQueryStringParameter("RoomGroup", roomGroup);
        params.addQueryStringParameter("sort", sort);
        params.addQueryStringParameter("options", "ROOM_RATE_DETAILS");
        params.addQueryStringParameter("includeDetails", "1");
        // Rate types are joined with "|" into one value.
        params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");
        params.addQueryStringParameter("moreResultsAvailable", moreResultsAvailable + "");
        // A minRate of 0 means no lower bound, and the parameter is left out.
        if(minRate != 0){
            params.addQueryStringParameter("minRate", minRate+"");
        }
        // A maxRate of 0 means no upper bound, and the parameter is left out.
        if(maxRate != 0){
            params.addQueryStringParameter("maxRate", maxRate+"");
        }

        // A null or empty category omits the filter.
        if(!TextUtils.isEmpty(propertyCategory)){
            params.addQueryStringParameter("propertyCategory", propertyCategory+"");
        }

         HttpUtils httpUtils = new HttpUtils(timeout);
         sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/searchExpediaHotelByLocation.do", params, callBack, "searchExpediaHotelByLocation");
    }

    /**
     * @Description 查看更多酒店资源
     */
    public void queryMoreHotelByLocation(String locale,String currencyCode,String cacheKey,String cacheLocation,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();

        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
            params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }

        params.addQueryStringParameter("customerUserAgent", "boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");
        Debuglog.d("queryMoreHotelByLocation-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
        // The customer session id is read from the phone header, the same source used in
        // searchExpediaAvailableRoom.
        params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
        params.addQueryStringParameter("locale", locale+"");
        params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr() + "");
        params.addQueryStringParameter("cacheKey", cacheKey+"");
        params.addQueryStringParameter("cacheLocation", cacheLocation+"");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/queryMoreHotelByLocation.do", params, callBack, "queryMoreHotelByLocation");
    }

    /**
     * @Description 按酒店id列表查询酒店
     */
    public void searchExpediaHotelByIdList(String locale, String currencyCode,
                                           String hotelIdList, String arrivalDate, String departureDate, int numberOfResults,
                                           String roomGroup, HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams();

        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
            params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }
        params.addQueryStringParameter("customerUserAgent", "boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");


        params.addQueryStringParameter("locale", locale + "");
        // The currency is taken from UnitConvert here as well.
        params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr());
        params.addQueryStringParameter("hotelIdList", hotelIdList + "");
        params.addQueryStringParameter("includeDetails", "false");
        params.addQueryStringParameter("arrivalDate", arrivalDate + "");
        params.addQueryStringParameter("departureDate", departureDate + "");
        params.addQueryStringParameter("numberOfResults", numberOfResults + "");
        params.addQueryStringParameter("RoomGroup", roomGroup + "");
        params.addQueryStringParameter("options", "ROOM_RATE_DETAILS");
        params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"hotel/searchExpediaHotelByIdList.do", params, callBack, "searchExpediaHotelByIdList.do");
    }

    /**
     * @Description 根据酒店id查看可用房间
     */
    public void searchExpediaAvailableRoom(String hotelId, String arrivalDate, String departureDate,
                                            String roomGroup, HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams();

        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
            params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }
        params.addQueryStringParameter("customerUserAgent", "boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");

        params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
        // The locale here comes from Tools.getHotelLocale(), not from a caller argument.
        params.addQueryStringParameter("locale", Tools.getHotelLocale() + "");
        params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr());
        params.addQueryStringParameter("hotelId", hotelId + "");
        params.addQueryStringParameter("includeDetails", "false");
        params.addQueryStringParameter("arrivalDate", arrivalDate + "");
        params.addQueryStringParameter("departureDate", departureDate + "");
        // The requested detail sections are comma-separated in one value.
        params.addQueryStringParameter("options", "HOTEL_DETAILS,ROOM_TYPES,ROOM_AMENITIES,PROPERTY_AMENITIES");
        params.addQueryStringParameter("RoomGroup", roomGroup + "");
        params.addQueryStringParameter("includeRoomImages", "true");
        params.addQueryStringParameter("rateType","MerchantStandard|DirectAgency");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"hotel/searchExpediaAvailableRoom.do", params, callBack, "searchExpediaAvailableRoom.do");
    }


    /**
     * @Description checkExpediaRoomPayment
     */
    public void checkExpediaRoomPayment(String locale, String currencyCode, long hotelId, String arrivalDate, String departureDate,
                                        String roomGroup,String rateCode, String roomTypeCode, boolean includeDetails, HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("locale", locale + "");
        params.addQueryStringParameter("currencyCode", currencyCode + "");
        params.addQueryStringParameter("hotelId", hotelId + "");
        params.addQueryStringParameter("includeDetails", "false");
        params.addQueryStringParameter("arrivalDate", arrivalDate + "");
        params.addQueryStringParameter("departureDate", departureDate + "");
        params.addQueryStringParameter("rateCode", rateCode + "");
        params.addQueryStringParameter("RoomGroup", roomGroup + "");
        params.addQueryStringParameter("roomTypeCode", roomTypeCode + "");
        params.addQueryStringParameter("includeDetails", includeDetails + "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"hotel/checkExpediaRoomPayment.do", params, callBack, "checkExpediaRoomPayment.do");
    }

    public void reservExpediaHotel(long userId,String loginId,String locale, String currencyCode, long hotelId, String arrivalDate, String departureDate){

    }

    /**
     * Result callback for sendRequest and sendECabRequest. onSuccess receives the response body as
     * text and whether it came from cache; onFailure receives the xutils HttpException and a
     * message.
     */
    public interface HttpRequestCallBack {
        void onSuccess(String result, boolean fromCache);

        void onFailure(HttpException e, String msg);
    }
    /**
     * Same shape as HttpRequestCallBack, used by discoverNewFriends.
     */
    public interface HttpRequestCallBack2 {
        void onSuccess(String result, boolean fromCache);

        /**
         * 返回错误信息
         * @param e
         * @param msg
         */
        void onFailure(HttpException e, String msg);
    }
    /**
     * Targets UPLOADSERVICEURL with a .action path rather than SERVICEURL and .do. Sends no
     * loginId, channel or sign. Page uses the name "page" here, not "pageNum" as in the other
     * paged calls.
     */
    public void discoverNewFriends(long userId, String objTypes, String processTypes,int page,int count, HttpRequestCallBack2 callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", userId+"");
        params.addQueryStringParameter("objTypes", objTypes+"");
        params.addQueryStringParameter("processTypes",processTypes+"");
        params.addQueryStringParameter("page",page+"");
        params.addQueryStringParameter("count",count+"");
        HttpUtils httpUtils=new HttpUtils(timeout);
        sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"discover/discoverNewFriends.action",params,callBack,"discoverNewFriends.do");
    }

    /**
     * Counterpart of cancelBanUser, with the same parameters and signing, posted to banUser.do.
     */
    public void banUser(long userId, long bannedId, HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));

        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("bannedId", bannedId + "");
        // The HttpUtils is created inline, with the same timeout as the other calls.
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/banUser.do", params, callback, "banUser");
    }


}
