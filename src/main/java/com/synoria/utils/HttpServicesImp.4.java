package com.synoria.utils;

import android.content.Intent;
import android.text.TextUtils;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.bean.PaypalOrderBean;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.bean.TradeOrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlanor.R;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServicesImp {
    private String httpUrl = VersionDef.SERVICEURL;
    private String userChannel = "user_module";
    private String orderChannel = "order_module";
    private String paymentChannel = "payment_module";
    private String walletModule = "wallet_module";
    private String payChannel = "pay_module";
    public static int THREADPOOLSIZE = 20;
    private int timeout = 15000;
    private int soTimeout = 30000;
    /**
     * 提码券优惠金额
     * @param userId
     * @param callback
     */
    public void getAvailablePromoCodeC(long userId,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", walletModule);
        // The signature is computed from the user id alone. The other parameters are not part of
        // it, so the server can only check them against the user.
        params.addQueryStringParameter("sign", getWalletSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId+"");
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "wallet/getAvailablePromoCodeC.do", params, callback, "getAvailablePromoCodeC");
    }

    /**
     * 可用提码券
     * @param userId
     * @param callback
     */
    public void getAvailablePromoCode(long userId,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", walletModule);
        params.addQueryStringParameter("sign", getWalletSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId+"");
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "wallet/getAvailablePromoCode.do", params, callback, "getAvailablePromoCode");
    }

    /**
     * 提码券列表
     * @param userId
     * @param count  每页展示数
     * @param currPage 当前页
     * @param callback
     */
    public void getAllPromoCode(long userId,int count,int currPage,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", walletModule);
        params.addQueryStringParameter("sign", getWalletSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId+"");
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "wallet/getAllPromoCode.do", params, callback, "getAllPromoCode");
    }

    /**
     * 消息内容
     * @param notificationId
     * @param callback
     */
    public void getMsgContentById(long notificationId,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", paymentChannel);
        // The push signature is computed from the notification id, not a user id. No loginId is
        // sent.
        params.addQueryStringParameter("sign", getPushSignSHA1(notificationId + ""));
        params.addQueryStringParameter("notificationId", notificationId+"");
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "notification/getNotification.do", params, callback, "getNotification");
    }

    /**
     * 获取指定范围内的点
     * @param xMin
     * @param yMin
     * @param xMax
     * @param yMax
     */
    public void queryTaxiTestPosition(float xMin, float yMin, float xMax, float yMax,final HttpRequestCallBack callback){
        // Floats are sent in Java's default toString form, for example 1.0E-4 for very small
        // values, so the server must accept scientific notation.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("xMin", xMin + "");
        params.addQueryStringParameter("xMax", xMax+"");
        params.addQueryStringParameter("yMin", yMin+"");
        params.addQueryStringParameter("yMax", yMax+"");
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "user/queryTaxiTestPosition.do", params, callback, "queryTaxiTestPosition");
    }

    /**
     * Uploads a photo as multipart body fields to the upload server, which is a different base URL
     * from the other calls. poiId and activeId are always sent as "0". It does not go through
     * sendRequest, so success is still judged by isSuccess, but the request thread pool size is
     * left at the library default.
     */
    public void uploadCommentPhoto(String fileType,String selectedUrl,final HttpRequestCallBack callback){
        if(Tools.isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("poiId", "0");
            params.addBodyParameter("activeId", "0");
            params.addBodyParameter("fileType", fileType);
            File file = new File(selectedUrl);
            if (file != null) {
                params.addBodyParameter("file", file);
            }

            HttpUtils httpUtils=new HttpUtils(this.timeout);
            httpUtils.configSoTimeout(this.soTimeout);
            if(file != null){
                // Captured before send so onSuccess can measure the round trip. Only successful
                // uploads add to the stored total time and request count. Failures are not
                // counted.
                final long currTime = System.currentTimeMillis();
                httpUtils.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"UploadPhotoServer/upload", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Tools.addDebuglog("upload :failure "+msg);
                        if(callback != null){
                            callback.onFailure(error, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        long useTime = System.currentTimeMillis() - currTime;
                        long lastTime = SettingUtil.getInstance().getTime();
                        SettingUtil.getInstance().setTime(lastTime + useTime);
                        int lastCount = SettingUtil.getInstance().getReqCount();
                        SettingUtil.getInstance().setReqCount(lastCount + 1);

                        // Adds the request body length and the response length. Either one can be
                        // -1 when the length is unknown, so the total is an estimate. For example,
                        // a 2048-byte body and a 120-byte reply give 2168.
                        long len = params.getEntity().getContentLength() + result.contentLength;
                        Tools.addDebuglog("upload : len== " + len+",result="+result.result);
                        statisticReqCount("upload", len);
                        if (callback != null) {
                            callback.onSuccess(result.result, isSuccess(result.result));
                        }
                    }
                });
            }
        }else{
            // With no network and no callback, the failure is not even logged.
            if(callback != null){
                Tools.addDebuglog("upload :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }
    }

    /**
     * Returns true only when the JSON "code" is exactly the string "00". Code "95" returns false
     * and, when the stored user id is above 0, also starts ForceLogoutActivity. Unparsable input,
     * including null or empty text, returns false without throwing. Any other code, or a missing
     * code (optString gives ""), returns false.
     */
    public boolean isSuccess(String result) {
        boolean flag = false;
        try {
            JSONObject jsonObj = new JSONObject(result);
            if(jsonObj == null)
                return flag;

            String code = jsonObj.optString("code");
            // Codes are compared as strings, so a numeric 0 in the JSON would become "0" and not
            // match "00".
            if("00".equals(code)){
                flag = true;
            }else if("95".equals(code) && SettingUtil.getInstance().getUserId()>0){
                // code 95 for a logged-in user: force logout
                flag = false;
                showAlert();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Success here means an integer "code" equal to 1. A missing or non-numeric code gives 0 from
     * optInt and counts as failure, as does text that is not a JSON object.
     */
    public boolean isSuccess2(String result) {
        boolean flag = false;
        try {
            JSONObject jsonObj = new JSONObject(result);
            if(jsonObj == null)
                return flag;

            int code = jsonObj.optInt("code");
            if(code == 1){
                flag = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * Started from the application context rather than an Activity, so FLAG_ACTIVITY_NEW_TASK is
     * required, or startActivity throws. It can run on every response with code 95, so several
     * quick responses can each start the activity.
     */
    public void showAlert(){
        Intent intent = new Intent(SynoriaApplication.getInstance(), ForceLogoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SynoriaApplication.getInstance().startActivity(intent);

    }

    public interface HttpRequestCallBack{
        void onFailure(HttpException error, String msg);
        void onSuccess(String json, boolean isSuccess);
    }

    public interface HttpRequestCallBack2
    {
        void onFailure(HttpException error, String msg);
        void onSuccess(String json, boolean isSuccess);
    }

    /**
     * Returns the raw "code" string. It gives "-1" when the text is not JSON or has no "code" key,
     * because getString throws JSONException in both cases.
     */
    public String getServerRetCode(String result)
    {
        String ret = "-1";
        try
        {
            JSONObject jsonObj = new JSONObject(result);
            ret = jsonObj.getString("code");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * Same flow as sendRequest with HttpRequestCallBack, kept as a separate entry point. The
     * method is synchronized on this instance, which only serializes queuing the request; the
     * response callbacks run later outside that lock.
     */
    public synchronized void sendECabRequest(HttpUtils httpUtils,HttpRequest.HttpMethod httpMethod,String url,RequestParams params,final HttpRequestCallBack callback,final String methodName){
        if(Tools.isNetworkConnected()) {
            httpUtils.configTimeout(this.timeout);
            httpUtils.configSoTimeout(this.soTimeout);
            httpUtils.configRequestThreadPoolSize(THREADPOOLSIZE);
            httpUtils.send(httpMethod,url,params,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if(callback != null){
                        callback.onFailure(error, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    if (callback != null) {
                        callback.onSuccess(result.result, isSuccess(result.result));
                    }
                }
            });
        }else{
            if(callback != null){
                Tools.addDebuglog(methodName+" :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }
    }
    /**
     * Shared send path for HttpRequestCallBack. Every call first checks connectivity, then
     * overrides the connect timeout, socket timeout and thread pool size on the passed HttpUtils,
     * so a caller's own timeout setting is replaced by the class values (15000 ms connect, 30000
     * ms socket). With no network, the callback gets onFailure with a null HttpException and the
     * localized network error text, and nothing is sent.
     */
    public synchronized void sendRequest(HttpUtils httpUtils,HttpRequest.HttpMethod httpMethod,String url,RequestParams params,final HttpRequestCallBack callback,final String methodName){
        if(Tools.isNetworkConnected()) {
            httpUtils.configTimeout(this.timeout);
            httpUtils.configSoTimeout(this.soTimeout);
            httpUtils.configRequestThreadPoolSize(THREADPOOLSIZE);
            httpUtils.send(httpMethod,url,params,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if(callback != null){
                        callback.onFailure(error, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    if (callback != null) {
                        // The success flag comes from isSuccess, which expects a string "code" of
                        // "00". Because isSuccess can open the force-logout screen, any response
                        // routed through here with code "95" for a logged-in user ends the
                        // session, even if the caller ignores the flag.
                        callback.onSuccess(result.result, isSuccess(result.result));
                    }
                }
            });
        }else{
            if(callback != null){
                Tools.addDebuglog(methodName+" :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }
    }

    /**
     * Overload for HttpRequestCallBack2. It differs only in judging success with isSuccess2, which
     * expects an integer code of 1, so endpoints using the other response format must pass a
     * HttpRequestCallBack2. Overload resolution follows the declared callback type, so swapping
     * interfaces changes which success rule applies.
     */
    public synchronized void sendRequest(HttpUtils httpUtils,HttpRequest.HttpMethod httpMethod,String url,RequestParams params,final HttpRequestCallBack2 callback,final String methodName){
        if(Tools.isNetworkConnected()) {
            httpUtils.configTimeout(this.timeout);
            httpUtils.configSoTimeout(this.soTimeout);
            httpUtils.configRequestThreadPoolSize(THREADPOOLSIZE);
            httpUtils.send(httpMethod,url,params,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if(callback != null){
                        callback.onFailure(error, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    if (callback != null) {
                        callback.onSuccess(result.result, isSuccess2(result.result));
                    }
                }
            });
        }else{
            if(callback != null){
                Tools.addDebuglog(methodName+" :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }

    }

    /**
     * 获取钱包账单列表
     * @param callback
     */
    public void getBillingDetaillist(long userId,long walletId,int billType, int pageCount, int page,final HttpRequestCallBack callback){
        // Paging goes in as "page.count" and "page.currPage", the dotted names the server binds to
        // a nested page object. billType is passed through unchecked.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", walletModule);
        params.addQueryStringParameter("sign", getWalletSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId+"");
        params.addQueryStringParameter("walletId", walletId+"");
        params.addQueryStringParameter("billType",billType+"");
        params.addQueryStringParameter("page.count",pageCount+"");
        params.addQueryStringParameter("page.currPage", page+"");
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "wallet/getBillingDetaillist.do", params, callback, "getBillingDetaillist");
    }

    //统计请求次数
    public  void statisticReqCount(String api,long len){
    }

    //提交商家注册信息
    public void sendCommercialTenantInfo(CommercialTenantBean commercialTenantBean,final HttpServicesImp.HttpRequestCallBack callback){
        // The user id is read from settings, not passed in. If no user is stored, the value used
        // for both the signature and the userId parameter is whatever SettingUtil returns.
        long userId = SettingUtil.getInstance().getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId+"");
        // lastName goes in the query string while the other fields go in the form body. Numeric
        // fields are turned into text with +"", so a zero or empty value is still sent as text.
        params.addQueryStringParameter("lastName",commercialTenantBean.getLastName());
        params.addBodyParameter("firstName",commercialTenantBean.getFirstName());
        params.addBodyParameter("birthDate",commercialTenantBean.getBirthDate()+"");
        params.addBodyParameter("birthCity",commercialTenantBean.getBirthCity());
        params.addBodyParameter("birthCountry",commercialTenantBean.getBirthCountry()+"");
        params.addBodyParameter("IDNum",commercialTenantBean.getIDNum());
        HttpUtils httpUtils=new HttpUtils(this.timeout);
        sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/updatePOIOwnerGeneralInfor.do",params,callback,"updatePOIOwnerGeneralInfor");
    }

    //修改商家注册信息
    public void updateCommercialTenantInfo(CommercialTenantBean commercialTenantBean,final HttpServicesImp.HttpRequestCallBack callback){
        long userId = SettingUtil.getInstance().getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        // This endpoint identifies the business by the user id under the name "businessId".
        params.addQueryStringParameter("businessId", userId+"");
        if(!TextUtils.isEmpty(commercialTenantBean.getLastName())) {
            params.addQueryStringParameter("lastName", commercialTenantBean.getLastName());
        }
        if(!TextUtils.isEmpty(commercialTenantBean.getFirstName())) {
            params.addBodyParameter("firstName", commercialTenantBean.getFirstName());
        }
        // A value concatenated with "" is never empty, so birthDate and birthCountry are always
        // sent. Only the String fields are skipped when they are empty or null.
        if(!TextUtils.isEmpty(commercialTenantBean.getBirthDate()+"")) {
            params.addBodyParameter("birthDate", commercialTenantBean.getBirthDate() + "");
        }
        if(!TextUtils.isEmpty(commercialTenantBean.getBirthCity())) {
            params.addBodyParameter("birthCity", commercialTenantBean.getBirthCity());
        }
        if(!TextUtils.isEmpty(commercialTenantBean.getBirthCountry()+"")) {
            params.addBodyParameter("birthCountry", commercialTenantBean.getBirthCountry() + "");
        }
        if(!TextUtils.isEmpty(commercialTenantBean.getIDNum())) {
            params.addBodyParameter("IDNum", commercialTenantBean.getIDNum());
        }
        HttpUtils httpUtils=new HttpUtils(this.timeout);
        sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/editBusinessInfor.do",params,callback,"editBusinessInfor");
    }

    //获取商家注册信息
    public void getCommercialTenantInfo(final HttpServicesImp.HttpRequestCallBack callback){
        long userId = SettingUtil.getInstance().getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        params.addQueryStringParameter("businessId", userId+"");
        HttpUtils httpUtils=new HttpUtils(this.timeout);
        sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/getBusinessInfor.do",params,callback,"getBusinessInfor");
    }

    /**
     * Serializes the bean to a UTF-8 JSON body, then sends with a null URL and no params, so the
     * built entity is never attached to that send.
     */
    public void test(UserInfoBean bean){
        try {
            Gson gson = new Gson();
            String json = gson.toJson(bean);
            RequestParams params = new RequestParams();
            StringEntity stringEntry = new StringEntity(json, "UTF-8");
            params.setBodyEntity(stringEntry);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST,null,null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下订单
     */
    public void addTradeOrder(long userId,TradeOrderBean tradeOrderBean,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        // Payment-module calls sign with getWeChatSignSHA1 over the user id, whatever payment type
        // is used.
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + userId));
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("useCurrency", "" + tradeOrderBean.getUseCurrency());
        params.addQueryStringParameter("payType", "" + tradeOrderBean.getPayType());
        // The order list goes as a JSON array string inside a query parameter, so long lists make
        // the URL long.
        params.addQueryStringParameter("orderInfor", "" + ToJsonUtils.getStringListJsonArray(tradeOrderBean.getOrderInfor()));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "pay/addTradeOrder.do", params, callback, "addTradeOrder");
    }

    //微信预支付请求
    public void preWeixinPay(long userId,List<String> list,final HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + userId));
        params.addQueryStringParameter("userId", "" + userId);
        // The order numbers are sent as a Gson JSON array, for example ["A1","B2"].
        params.addQueryStringParameter("orderNoList", new Gson().toJson(list));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "pay/preWechatPay.do", params, callback, "preWechatPay");
    }

    //获取预支付订单
    public void getPrepayId(NewOrderInfoBean newOrderInfoBean,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",""+newOrderInfoBean.getUserId());
        params.addQueryStringParameter("totalAmount",""+newOrderInfoBean.getTotalAmount());
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        // The signature uses the stored user id, while userId and key use the id from the bean.
        // The two can differ if the bean belongs to another user.
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + SettingUtil.getInstance().getUserId()));
        params.addQueryStringParameter("receiptAmount", "" + newOrderInfoBean.getReceiptAmount());
        params.addQueryStringParameter("orderInfo",new Gson().toJson(newOrderInfoBean.getList()));
        params.addQueryStringParameter("currency", newOrderInfoBean.getCurrency());
        params.addQueryStringParameter("key", getWeChatSignSHA1(newOrderInfoBean.getUserId()+""));
        // Uses the same endpoint and log name as preWeixinPay, but with a different parameter set.
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "pay/preWechatPay.do", params, callback, "preWechatPay");
    }

    public void queryTradeStatus(long userId,long orderNo ,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        // The order number is sent under the name "tradeId".
        params.addQueryStringParameter("tradeId", "" + orderNo);
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + userId));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"pay/queryTradeStatus.do", params, callback, "queryTradeStatus");
    }

    public void succeedPayTrip(long userId, String orderNo ,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        // Signed over the order number, unlike succeedPayForTakeOrder, which signs the user id on
        // the same channel.
        params.addQueryStringParameter("sign", getOrderSignSHA1(orderNo));
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("orderNo", orderNo);
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "order/succeedPayTrip.do", params, callback, "succeedPayTrip");
    }

    //支付完成后准备打车
    public void succeedPayForTakeOrder(long userId,String orderNo,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        // Signed over the user id, not the order number.
        params.addQueryStringParameter("sign", getOrderSignSHA1("" + userId));
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("orderNo", orderNo);
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "order/succeedPayForTakeOrder.do", params, callback, "succeedPayForTakeOrder");
    }

    //验证PayPal支付结果
    public void verifyPay2x(long userId,List<PaypalOrderBean> list,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + userId));
        params.addQueryStringParameter("userId", "" + userId);
        // The PayPal order beans are serialized with Gson field names as the JSON keys, so
        // renaming a bean field changes the wire format.
        params.addQueryStringParameter("orderList", new Gson().toJson(list));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "pay/verifyPay2x.do", params, callback, "verifyPay2x");
    }

    //意见反馈
    public void feedBack(final Object callback){
    }

}
