/*
 * Each public call sends a form POST to VersionDef.SERVICEURL plus a fixed path through the
 * private post helper, tagged with TAG, and returns at once; the server's answer reaches the
 * caller's StringCallback later. The caller's map goes out as given, except in
 * hotelSharingActivitySend, which sends a copy with an added "photos" field. getOrderSignSHA1 is
 * the only call that returns a value, and it delegates to HttpServicesImp's singleton. No state is
 * kept between calls.
 */
package com.synoria.utils;

import com.google.gson.Gson;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST calls through OkHttpUtils for the trip-sharing, payment-card and hotel endpoints. Each
 * takes the caller's form fields as they are and hands the answer to the caller's StringCallback.
 */
public class HttpUtiils {

    /** Tag of every request, so that a screen can cancel them all with cancelTag("ss"). */
    public static final String TAG = "ss";

    /**
     * No slash is inserted between SERVICEURL and path, so the relative paths used here, such as
     * "tripsharing/addTripSharing.do", rely on SERVICEURL ending with one.
     */
    private static void post(String path, Map<String, String> params, StringCallback callback) {
        // execute queues the request in OkHttpUtils and returns without waiting. The answer comes
        // later through the callback, so the callback must not assume the calling screen is still
        // open.
        OkHttpUtils.post().url(VersionDef.SERVICEURL + path).params(params).tag(TAG).build().execute(callback);
    }

    public static String getOrderSignSHA1(String name) {
        return HttpServicesImp.getInstance().getOrderSignSHA1(name);
    }

    /* trip sharing: publish, update, query */

    public static void queryTripSharingRelease(Map<String, String> params, StringCallback callback) {
        // Publishes a new trip sharing. The fields go to the server exactly as the caller put them
        // in params.
        post("tripsharing/addTripSharing.do", params, callback);
    }

    /** Hotel sharing: the photos go as the "photos" JSON list beside the other fields. */
    public static void hotelSharingActivitySend(Map<String, String> params, List<PhotoReturnBean> photos, StringCallback callback) {
        // The map is copied so the added entry never changes the caller's map. A "photos" key that
        // the caller already set is replaced.
        Map<String, String> all = new HashMap<String, String>(params);
        // The list is sent as one JSON text field. For example, two beans become "[{...},{...}]",
        // an empty list becomes "[]", and a null list becomes "null".
        all.put("photos", new Gson().toJson(photos));
        // Goes to the same endpoint as queryTripSharingRelease. Only the extra "photos" field sets
        // the two calls apart.
        post("tripsharing/addTripSharing.do", all, callback);
    }

    public static void queryTripSharingHotal(Map<String, String> params, StringCallback callback) {
        post("tripsharing/addHotelTripSharing.do", params, callback);
    }

    public static void queryTripSharingUpdate(Map<String, String> params, StringCallback callback) {
        post("tripsharing/updateTripSharing.do", params, callback);
    }

    public static void queryTripSharingdeleteTrip(Map<String, String> params, StringCallback callback) {
        post("tripsharing/deleteTripSharing.do", params, callback);
    }

    public static void queryTripSharingById(Map<String, String> params, StringCallback callback) {
        // This call and queryTripSharingByIds post to the same path, so only the params the caller
        // passes tell them apart.
        post("tripsharing/queryTripSharingByIds.do", params, callback);
    }

    public static void queryTripSharingByIds(Map<String, String> params, StringCallback callback) {
        post("tripsharing/queryTripSharingByIds.do", params, callback);
    }

    public static void queryTripSharingByRect(Map<String, String> params, StringCallback callback) {
        post("tripsharing/queryTripSharingByRect.do", params, callback);
    }

    public static void queryTripSharingAroundByPage(Map<String, String> params, StringCallback callback) {
        post("tripsharing/queryTripSharingAroundByPage.do", params, callback);
    }

    public static void queryTripSharingObtainRelease(Map<String, String> params, StringCallback callback) {
        post("tripsharing/queryMyTripSharing.do", params, callback);
    }

    public static void queryTripSharingFabulous(Map<String, String> params, StringCallback callback) {
        post("tripsharing/addFabulous.do", params, callback);
    }

    public static void queryTripSharingCancleLFabulous(Map<String, String> params, StringCallback callback) {
        post("tripsharing/cancelFabulous.do", params, callback);
    }

    /* trip sharing orders: buyer and seller */

    public static void queryTripSharingBuyerBuy(Map<String, String> params, StringCallback callback) {
        // The order calls below live under "order/" and take the caller's fields unchanged,
        // including any order or sharing ids the server expects.
        post("order/buyTripSharing.do", params, callback);
    }

    public static void queryTripSharingPaid(Map<String, String> params, StringCallback callback) {
        post("order/queryTripSharingOrders.do", params, callback);
    }

    public static void queryTripSharingBuyersCancel(Map<String, String> params, StringCallback callback) {
        post("order/buyerCancelTripSharing.do", params, callback);
    }

    public static void queryTripSharingBuyersConfirmed(Map<String, String> params, StringCallback callback) {
        post("order/buyerConfirmTripSharing.do", params, callback);
    }

    public static void queryTripSharingBuyersDelete(Map<String, String> params, StringCallback callback) {
        post("order/buyerDeleteTripSharing.do", params, callback);
    }

    public static void queryTripSharingSellerConfirmed(Map<String, String> params, StringCallback callback) {
        post("order/sellerConfirmTripSharing.do", params, callback);
    }

    public static void queryTripSharingsellerDelete(Map<String, String> params, StringCallback callback) {
        post("order/sellerDeleteTripSharing.do", params, callback);
    }

    /* payment cards */

    public static void queryPaymentMode(Map<String, String> params, StringCallback callback) {
        // The payment calls below post the caller's card fields as plain form parameters.
        post("payment/getMyPaymentAccount.do", params, callback);
    }

    public static void querydeletePaymentMode(Map<String, String> params, StringCallback callback) {
        post("payment/deletePaymentAccount.do", params, callback);
    }

    public static void queryModifyCard(Map<String, String> params, StringCallback callback) {
        post("payment/modifyCreditCard.do", params, callback);
    }

    public static void queryUpCardURL(Map<String, String> params, StringCallback callback) {
        post("payment/addCreditCard.do", params, callback);
    }

    /* hotels and users */

    public static void searchExpediaHotelByLocation(Map<String, String> params, StringCallback callback) {
        // The hotel search calls below take their location or id-list fields as the caller builds
        // them.
        post("hotel/searchExpediaHotelByLocation.do", params, callback);
    }

    public static void queryMoreHotelByLocation(Map<String, String> params, StringCallback callback) {
        post("hotel/queryMoreHotelByLocation.do", params, callback);
    }

    public static void searchExpediaHotelByIdList(Map<String, String> params, StringCallback callback) {
        post("hotel/searchExpediaHotelByIdList.do", params, callback);
    }

    public static void searchUser(Map<String, String> params, StringCallback callback) {
        post("user/searchUser.do", params, callback);
    }
}
