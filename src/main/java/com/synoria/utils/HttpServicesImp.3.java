package com.synoria.utils;

import com.synoria.taxi.bean.PaymentBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Builds the signed POST requests for the order, payment and wallet endpoints. Every request
 * carries loginId, channel and sign, followed by the endpoint's own fields.
 */
public class HttpServicesImp {
    /**
     * Callback for the result of each request. It receives either the response data with a flag,
     * or the HttpException and a message.
     */
    public interface HttpRequestCallBack{
        public void onSuccess(String strData, boolean ishas);
        public void onFailure(HttpException error, String msg);
    }

    /**
     * Base URL for all endpoints. Paths such as "order/..." are appended with no separator, so
     * this value must end with "/".
     */
    private String httpUrl = VersionDef.SERVICEURL;
    private String orderChannel = "order_module";
    private String paymentChannel = "payment_module";
    private String walletModule = "wallet_module";
    /**
     * Timeout in milliseconds, 15 * 1000 = 15000, or 15 seconds. Every method except
     * pickUpPassenger passes it to HttpUtils.
     */
    private int timeout = 15 * 1000;

    /**
     *pick up the passenger
     * @param userId
     */
    public void pickUpPassenger(long userId, long orderId, int state, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        // The sign is computed over the orderId alone, so the value signed must be the same string
        // sent as "orderId" below. If one changes, the other must change with it.
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("state", ""+state);
        // Built without the shared timeout, unlike every other call here, so this request runs on
        // the HttpUtils default timeout.
        HttpUtils httpUtil = new HttpUtils();
        // The last argument is the tag given to sendRequest. It matches the endpoint's path name,
        // except where noted.
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/pickUpPassenger.do", params, callback, "pickUpPassenger");
    }

    /**
     *arrive at destination
     * @param userId
     */
    public void arriveDestination(long userId, long orderId, int state, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("state", ""+state);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/arriveAtDestination.do", params, callback, "arriveAtDestination");
    }

    /**
     *passenger cancels the taxi service
     * @param userId
     */
    public void passengerCancelOrder(long userId, long orderId, int state, String reason,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("state", ""+state);
        // The reason is passed as given. When reason is null, the parameter is handed to
        // RequestParams unchanged.
        params.addQueryStringParameter("reason", reason);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/passengerCancleOrderNew.do", params, callback, "passengerCancleOrderNew");
    }

    /**
     *driver cancels the taxi service
     * @param userId
     */
    public void driverCancelOrder(long userId, long orderId, int state, String reason, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("state", ""+state);
        params.addQueryStringParameter("reason", reason);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/driverCancleOrderNew.do", params, callback, "driverCancleOrderNew");
    }

    /**
     * Order calls that take a PaymentBean sign over bean.getOrderId(). The same value is sent as
     * "orderId", so both come from one getter.
     */
    public void sendOrderPrice(PaymentBean bean, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+bean.getOrderId()));
        params.addQueryStringParameter("userId", ""+bean.getUserId());
        params.addQueryStringParameter("orderId", ""+bean.getOrderId());
        params.addQueryStringParameter("state", ""+bean.getState());
        params.addQueryStringParameter("price", ""+bean.getPrice());
        // Currency goes out as its string form through "" + value. Price does the same, so a float
        // price is sent in Java's float-to-string format.
        params.addQueryStringParameter("currency", ""+bean.getCurrency());
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/sendTripPrice.do", params, callback, "sendTripPrice");
    }
    /**
     * start pay for the taxi order
     */
    public void startPayOrder(PaymentBean bean, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+bean.getOrderId()));

        params.addQueryStringParameter("userId", ""+bean.getUserId());
        params.addQueryStringParameter("orderId", ""+bean.getOrderId());
        params.addQueryStringParameter("state", ""+bean.getState());
        params.addQueryStringParameter("price", ""+bean.getPrice());
        params.addQueryStringParameter("currency", ""+bean.getCurrency());
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/startPayTrip.do", params, callback, "startPayTrip");
    }
    /**
     * the pay is successful for the taxi order
     */
    public void succeedPayOrder(PaymentBean bean, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+bean.getOrderId()));

        params.addQueryStringParameter("userId", ""+bean.getUserId());
        params.addQueryStringParameter("orderId", ""+bean.getOrderId());
        params.addQueryStringParameter("state", ""+bean.getState());
        params.addQueryStringParameter("price", ""+bean.getPrice());
        params.addQueryStringParameter("currency", ""+bean.getCurrency());
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/succeedPayTrip.do", params, callback, "succeedPayTrip");
    }
    public void succeedPayOrderTemp(PaymentBean bean, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+bean.getOrderId()));

        params.addQueryStringParameter("userId", ""+bean.getUserId());
        params.addQueryStringParameter("orderId", ""+bean.getOrderId());
        params.addQueryStringParameter("state", ""+bean.getState());
        params.addQueryStringParameter("price", ""+bean.getPrice());
        params.addQueryStringParameter("currency", ""+bean.getCurrency());
        HttpUtils httpUtil = new HttpUtils(timeout);
        // Posts to the Temp endpoint but passes the same tag as succeedPayOrder. Whatever
        // sendRequest does with the tag cannot tell the two calls apart.
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/succeedPayTripTemp.do", params, callback, "succeedPayTrip");
    }
    /**
     * pay for the taxi order by cash
     */
    public void payByCash(PaymentBean bean, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+bean.getOrderId()));

        params.addQueryStringParameter("userId", ""+bean.getUserId());
        params.addQueryStringParameter("orderId", ""+bean.getOrderId());
        params.addQueryStringParameter("state", ""+bean.getState());
        params.addQueryStringParameter("price", ""+bean.getPrice());
        params.addQueryStringParameter("currency", ""+bean.getCurrency());
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/payTripByCash.do", params, callback, "payTripByCash");
    }

    /**
     * get the my send taxi order list
     * @param userId
     */
    public void getMyOrderList(long userId,int count,int currPage,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        // The order lists have no orderId, so the sign is taken over userId instead. It must match
        // the "userId" value sent below.
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        // Paging fields use dotted names, "page.count" and "page.currPage", which the server binds
        // as written. Renaming them breaks paging.
        params.addQueryStringParameter("page.count", ""+count);
        params.addQueryStringParameter("page.currPage", ""+currPage);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/getMyOrderlist.do", params, callback, "getMyOrderlist");
    }

    /**
     *
     * get the taken taxi order list
     * @param userId
     */
    public void getTakenOrderList(long userId,int count,int currPage,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("page.count", ""+count);
        params.addQueryStringParameter("page.currPage", ""+currPage);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/getTakenOrderlist.do", params, callback, "getTakenOrderlist");
    }

    /**
     * get the information of the taxi order
     * @param userId
     */
    public void passGetOrderInfo(long userId, long orderId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/getOrderInforPassenger.do", params, callback, "getOrderInforPassenger");
    }
    public void driverGetOrderInfo(long userId, long orderId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/getOrderInforDriver.do", params, callback, "getOrderInforDriver");
    }
    /**
     * get the information of the taxi order
     * @param userId
     */
    public void noTravelOrderInfo(long userId, int userType, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("userType", ""+userType);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/getOrderInfor.do", params, callback, "getOrderInfor");
    }

    /**
     * delete the taxi order
     * @param userId
     */
    public void deleteOrder(long userId, long orderId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/deleteOrder.do", params, callback, "deleteOrder");
    }

    /**
     * get order list updated
     * @param userId
     */
    public void getOrderUpdateInfo(long userId, List<Long> orderId, int userType,final HttpRequestCallBack callback){
        // A null orderId list throws NullPointerException here, before any request is built.
        // Callers pass an empty list to ask with no ids.
        int len = orderId.size();
        String orderStr = "";
        if(len != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < len; i++) {
                sb.append(orderId.get(i) + ";");
            }
            orderStr = sb.toString();
            // Drops the trailing ";" left by the loop, so ids 12 and 34 go out as "12;34". This
            // runs only when the list is non-empty; an empty list sends orderIds as "" and never
            // reaches this substring.
            orderStr = orderStr.substring(0, orderStr.length() - 1);
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        // Signs over userId, not the joined order ids, so the sign does not change when the id
        // list does.
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderIds", orderStr);
        params.addQueryStringParameter("userType", "" + userType);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/getOrderUpdateInfor.do", params, callback, "getOrderUpdateInfor");
    }

    /**
     * add order comment
     * @param toUserId
     * @param fromUserId
     * @param orderId
     * @param grade
     * @param msg
     * @param callback
     */
    public void orderComment(long toUserId, long fromUserId, long orderId, int grade, String msg,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        // Only addOrderComment sets this header. modifyOrderComment sends the same kind of text
        // without it.
        params.setHeader("Content-Type","text/plain; charset=UTF-8");
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));
        params.addQueryStringParameter("toUserId", ""+toUserId);
        params.addQueryStringParameter("fromUserId", ""+fromUserId);
        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("grade", ""+grade);
        params.addQueryStringParameter("content", msg);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/addOrderComment.do", params, callback, "addOrderComment");
    }
    public void modifyOrderComment(long toUserId, long fromUserId, long orderId, int grade, String msg, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));
        params.addQueryStringParameter("toUserId", ""+toUserId);
        params.addQueryStringParameter("fromUserId", "" + fromUserId);
        params.addQueryStringParameter("orderId", "" + orderId);
        params.addQueryStringParameter("grade", "" + grade);
        try {
        // The comment text is URL-decoded before it is sent, unlike addOrderComment, which sends
        // msg as given. A msg that is not percent-encoded can be altered here, since "+" becomes a
        // space. A malformed "%" sequence throws IllegalArgumentException, which this catch does
        // not handle.
        params.addQueryStringParameter("content", URLDecoder.decode(msg, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/modifyOrderComment.do", params,callback,"modifyOrderComment");
    }
    public void getOrderComment(long orderId, long fromUserId, long toUserId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("fromUserId", ""+fromUserId);
        params.addQueryStringParameter("toUserId", ""+toUserId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/getOrderComment.do", params, callback, "getOrderComment");
    }

    /**
     * add order complain
     * @param toUserId
     * @param fromUserId
     * @param orderId
     * @param reason
     * @param callback
     */
    public void addOrderComplain(long toUserId, long fromUserId, long orderId, String reason, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));
        params.addQueryStringParameter("toUserId", ""+toUserId);
        params.addQueryStringParameter("fromUserId", ""+fromUserId);
        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("reason", reason);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/addOrderComplain.do", params, callback, "addOrderComplain");
    }

    /*******************payment part**************************/

    /**
     * add credit card
     * @param userId
     * @param firstName
     * @param lastName
     * @param cardNum
     * @param expireTime
     * @param securityCode
     * @param cardType
     */
    public void addCreditCard(long userId, String firstName, String lastName, String cardNum, String expireTime,
                              String securityCode, String cardType, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", paymentChannel);
        // Payment calls use the payment signer and channel, paired over userId. Mixing them with
        // the order signer or orderChannel gives a sign that does not match the channel sent.
        params.addQueryStringParameter("sign", getPaymentSignSHA1(""+userId));
        params.addQueryStringParameter("userId", ""+userId);
        // Card fields go in the request body, not the query string, so they stay out of the URL.
        // Only loginId, channel, sign and userId travel as query parameters.
        params.addBodyParameter("firstName", firstName);
        params.addBodyParameter("lastName", lastName);
        params.addBodyParameter("cardNum", cardNum);
        params.addBodyParameter("expireTime", expireTime);
        params.addBodyParameter("securityCode", securityCode);
        params.addBodyParameter("cardType", cardType);

        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"payment/addCreditCard.do", params, callback, "addCreditCard");
    }

    /**
     * add google wallet
     * @param userId
     * @param walletId
     * @param availableBalance
     * @param currency
     */
    public void addGoogleWallet(long userId, String walletId, float availableBalance, int currency, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", paymentChannel);
        params.addQueryStringParameter("sign", getPaymentSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("walletId", walletId);
        // availableBalance is a float turned into text with Java's float formatting. For example,
        // 12.5f becomes "12.5", and very large or very small values can come out in exponent form.
        params.addQueryStringParameter("availableBalance", ""+availableBalance);
        params.addQueryStringParameter("currency", ""+currency);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"payment/addGoogleWallet.do", params, callback, "addGoogleWallet");
    }

    /**
     * add paypal account
     * @param userId
     * @param paypalId
     */
    public void addPaypal(long userId, String paypalId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", paymentChannel);
        params.addQueryStringParameter("sign", getPaymentSignSHA1(""+userId));
        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("paypalId", paypalId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"payment/addPaypal.do", params, callback, "addPaypal");
    }

    /**
     * set the default payment account
     * @param userId
     * @param paymentMode
     * @param accountId
     */
    public void setDefaultPaymentAccount(long userId, int paymentMode, long accountId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", paymentChannel);
        params.addQueryStringParameter("sign", getPaymentSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("paymentMode", ""+paymentMode);
        params.addQueryStringParameter("accountId", ""+accountId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"payment/setDefaultPaymentAccount.do", params, callback, "setDefaultPaymentAccount");
    }

    /**
     * get the default payment account
     * @param userId
     */
    public void getDefaultPaymentAccount(long userId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", paymentChannel);
        params.addQueryStringParameter("sign", getPaymentSignSHA1(""+userId));
        params.addQueryStringParameter("userId", ""+userId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"payment/getDefaultPaymentAccount.do", params, callback, "getDefaultPaymentAccount");
    }

    /**
     * get the my payment account
     * @param userId
     */
    public void getMyPaymentAccount(long userId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", paymentChannel);
        params.addQueryStringParameter("sign", getPaymentSignSHA1(""+userId));
        params.addQueryStringParameter("userId", ""+userId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"payment/getMyPaymentAccount.do", params, callback, "getMyPaymentAccount");
    }

    /**
     * get balance of the wallet
     * @param userId
     */
    public void getWalletInfor(long userId, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", walletModule);
        // The wallet call pairs the wallet signer with walletModule. Each channel has its own sign
        // method, and the two must stay matched.
        params.addQueryStringParameter("sign", getWalletSignSHA1(""+userId));
        params.addQueryStringParameter("userId", ""+userId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"wallet/getWalletInfor.do", params, callback, "getWalletInfor");
    }
}
