package com.synoria.utils;
import android.graphics.BitmapFactory;
import com.synoria.taxi.bean.UserInfoBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlanor.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServicesImp {

    private static  String specialChar="@";

    public static int THREADPOOLSIZE = 20;

    private String httpUrl = VersionDef.SERVICEURL;

    private String userChannel = "user_module";
    private String userKey="YOUR_USER_KEY";

    //The order calls HTTP public parameters
    private String orderChannel="order_module";
    private String orderKey="YOUR_ORDER_KEY";

    //Payment module calls the HTTP common parameters
    private String paymentChannel="payment_module";
    private String payKey="YOUR_PAYMENT_KEY";

    //Comment module calls the HTTP common parameters
    private String commentChannel="comment_module";
    private String commentKey="YOUR_COMMENT_KEY";


    //Push service calls certification HTTP key or sign of parameter
    private String pushChannel="notification_module";
    private String pushKey="YOUR_PUSH_KEY";


    private String walletModule="wallet_module";
    private String walletKey="YOUR_WALLET_KEY";

    private String searchChannel="search_module";

    private String payChannel="pay_module";

    //Viator channel and key
    private String viatorChannel="viator_module";
    private String viatorKey="YOUR_VIATOR_KEY";

    //Expedia channel and key
    private String expediaChannel="expedia_module";
    private String expediaKey="YOUR_EXPEDIA_KEY";

    private int platform=1;

    private String token="nav/deviceID";
    private static HttpServicesImp instance;

    private int timeout=15*1000;
    private int soTimeout=30*1000;

    //Single mode
    private HttpServicesImp ()
    {

    }

    public static HttpServicesImp getInstance() {
        if (instance == null)
            instance = new HttpServicesImp();
        return instance;
    }

    public String getUserSignSHA1(String userName){
        String sign= userChannel + userKey + userName + specialChar;
        return SHA1Util.toSHA1(sign);
    }

    public String getOrderSignSHA1(String name){
        String sign=   orderChannel + orderKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    public String getPaymentSignSHA1(String name){
        String sign=   paymentChannel + payKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    public String getCommentSignSHA1(String name){
        String sign=   commentChannel + commentKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    public String getPushSignSHA1(String name){
        String sign=   pushChannel + pushKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    public String getWalletSignSHA1(String name){
        String sign=   walletModule + walletKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    public String getWeChatSignSHA1(String name){
        String sign=   payChannel + walletKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    //Expedia get certification sign
    public String getExpediaSignSHA1(String name)
    {
        String sign=   expediaChannel + expediaKey + name + specialChar;
        return SHA1Util.toSHA1(sign);
    }

    //Viator get certification sign
    public String getViatorSignSHA1(String name)
    {
        String sign=   viatorChannel + viatorKey + name + specialChar;
        return SHA1Util.toSHA1(sign);
    }

    public void signIn(UserInfoBean user,final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(user.getMobile()));

        params.addQueryStringParameter("imei", Tools.getIemi());

        params.addQueryStringParameter("password", user.getPassword());
        params.addQueryStringParameter("nickName", user.getNickName());
        params.addQueryStringParameter("gender", user.getGender()+"");
        params.addQueryStringParameter("countryCode", user.getCountryCode());
        params.addQueryStringParameter("mobile", user.getMobile());
        params.addQueryStringParameter("email", user.getEmail());

        params.addQueryStringParameter("platform", platform+"");

        HttpUtils httpUtils = new HttpUtils();
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"user/addUser.do",
                params, callback,"addUser");
    }

    public void login(final String password, final String mobile, final String countryCode,
                      final  HttpRequestCallBack callback){
        if(Tools.isNetworkConnected()){
            final RequestParams params = new RequestParams();
            params.addQueryStringParameter("channel", userChannel);
            params.addQueryStringParameter("sign", getUserSignSHA1(mobile));

            params.addQueryStringParameter("imei", Tools.getIemi());
            params.addQueryStringParameter("mobile", mobile);
            params.addQueryStringParameter("countryCode", countryCode);
            params.addQueryStringParameter("password", password);
            params.addQueryStringParameter("platform", platform+"");

            HttpUtils httpUtils = new HttpUtils(timeout);
            httpUtils.configSoTimeout(soTimeout);
            httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl+"user/login.do", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Tools.addDebuglog("login :failure "+ arg1);
                            long len = params.getQueryStringParams().toString().length();
                            statisticReqCount("login",len);
                            if(callback!=null){
                                callback.onFailure(arg0, arg1);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            long len = params.getQueryStringParams().toString().length()+ responseInfo.contentLength;
                            // the response carries the session loginId, so it is not logged
                            Tools.addDebuglog("login : len== "+len);
                            statisticReqCount("login",len);
                            if(callback!=null){
                                String result = responseInfo.result;
                                if(isSuccess(responseInfo.result))
                                {
                                    try {
                                        JSONObject jsonObj = new JSONObject(result);
                                        String loginId = jsonObj.optString("loginId");
                                        long userId  = jsonObj.optLong("id");
                                        String imei = Tools.getIemi();
                                        updateDeviceToken(loginId,userId,imei,null);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                callback.onSuccess(responseInfo.result,isSuccess(responseInfo.result));
                            }
                        }
                    });
        }
        else if (callback!=null) {
            Tools.addDebuglog("login :failure "+ SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
        }
    }

    public void getMyselfInfoById(long id,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign",getUserSignSHA1(id+""));

        params.addQueryStringParameter("userId", id+"");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"user/getMyselfInfor.do",
                params, callback,"getMyselfInfor");
    }

    public void getUserPhotoAndNameById(long id,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign",getUserSignSHA1(id+""));

        params.addQueryStringParameter("userId", id+"");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"user/getUserInfo.do",
                params, callback,"getUserInfo");
    }

    public void loginout(long id,final  HttpRequestCallBack callback){
        if(Tools.isNetworkConnected()){

            final RequestParams params = new RequestParams();
            params.addQueryStringParameter("channel", userChannel);
            params.addQueryStringParameter("sign",getUserSignSHA1(id+""));

            params.addQueryStringParameter("id", id+"");

            HttpUtils httpUtils = new HttpUtils(timeout);
            httpUtils.configSoTimeout(soTimeout);
            httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl+"user/logout.do", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Tools.addDebuglog("logout :failure "+ arg1);
                            long len = params.getQueryStringParams().toString().length();
                            statisticReqCount("logout",len);
                            if(callback!=null){
                                callback.onFailure(arg0, arg1);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            long len = params.getQueryStringParams().toString().length() + responseInfo.contentLength;
                            Tools.addDebuglog("logout : len== "+len+",result="+responseInfo.result);
                            statisticReqCount("logout",len);
                            if(callback!=null){
                                callback.onSuccess(
                                        responseInfo.result,isSuccess(responseInfo.result));
                            }
                        }
                    });
        }
        else if (callback!=null) {
            Tools.addDebuglog("loginout :failure "+ SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
        }
    }

    public void upgrateDriver(UserInfoBean user, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(user.getUserId()+""));

        params.addQueryStringParameter("id", user.getUserId()+"");

        params.addQueryStringParameter("gender", user.getGender()+"");
        params.addQueryStringParameter("lastName", user.getLastName());
        params.addQueryStringParameter("firstName", user.getFirstName());
        params.addQueryStringParameter("birthDate", user.getBirthDate()+"");

        params.addQueryStringParameter("driverLicenseNum", user.getDriverLicenseNum());
        params.addQueryStringParameter("driverLicensePostcode", user.getDriverLicensePostcode());

        params.addQueryStringParameter("taxiLicenseNum", user.getTaxiLicenseNum());
        params.addQueryStringParameter("taxiLicensePostcode", user.getTaxiLicensePostcode());

        params.addQueryStringParameter("platNum", user.getPlateNum());
        params.addQueryStringParameter("company", user.getCompany());
        params.addQueryStringParameter("constructor", user.getConstructor());
        params.addQueryStringParameter("model", user.getModel());

        params.addQueryStringParameter("color", user.getColor());
        params.addQueryStringParameter("seatsNum", user.getSeatNum()+"");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"user/upgrateDriver.do",
                params, callback,"upgrateDriver");

    }

    public void editUserBaseInfo(UserInfoBean user, final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(user.getUserId()+""));

        params.addQueryStringParameter("id", user.getUserId()+"");
        params.addQueryStringParameter("email", user.getEmail());
        params.addQueryStringParameter("mobile", user.getMobile());
        params.addQueryStringParameter("countryCode", user.getCountryCode());
        params.addQueryStringParameter("nickName", user.getNickName());
        params.addQueryStringParameter("gender", user.getGender()+"");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/editUser.do",
                params, callback,"editUser");
    }

    public void modifyPassword(long userId,String password,String newPassword,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));

        params.addQueryStringParameter("id", userId + "");
        params.addQueryStringParameter("password", password);
        params.addQueryStringParameter("newPassword", newPassword);

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/modifyPassword.do",
                params, callback,"modifyPassword");
    }

    public void validUserName(String mobile,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(mobile));

        params.addQueryStringParameter("mobile", mobile);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/validUserName.do",
                params, callback,"validUserName");
    }

    public void getMiles(long id,final  HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(id + ""));

        params.addQueryStringParameter("id", id + "");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/getMiles.do",
                params, callback,"getMiles");
    }

    public void upLoadMiles(long id,int miles,short mileType,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(id + ""));

        params.addQueryStringParameter("userId", id + "");

        params.addQueryStringParameter("miles", miles+ "");
        params.addQueryStringParameter("mileType", mileType+ "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/addMiles.do",
                params, callback,"addMiles");
    }

    public void updateBoobuzGeneralInfor(long boobuzId,String language,String city,
                                         int country,int avatar,int category,
                                         boolean isVisible,final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("id", boobuzId + "");
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(boobuzId + ""));

        params.addQueryStringParameter("language", language + "");
        params.addQueryStringParameter("city", city);
        params.addQueryStringParameter("country", country + "");
        params.addQueryStringParameter("avatar", avatar + "");
        params.addQueryStringParameter("visible", isVisible + "");
        params.addQueryStringParameter("category", category+ "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/updateBoobuzGeneralInfor.do",
                params, callback,"updateBoobuzGeneralInfor");

    }

    public void getBoobuzInfor(long boobuzId,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(boobuzId + ""));

        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("boobuzId", boobuzId + "");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/getBoobuzInfor.do",
                params, callback,"getBoobuzInfor");
    }

    public void editBoobuzInfor(long boobuzId,String language,String city,
                                String country,String avatar,String category,String isVisible,
                                final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(boobuzId + ""));

        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("boobuzId", boobuzId + "");
        params.addQueryStringParameter("language", language);
        params.addQueryStringParameter("city", city);
        params.addQueryStringParameter("country", country);
        params.addQueryStringParameter("avatar", avatar);
        params.addQueryStringParameter("visible", isVisible);
        params.addQueryStringParameter("category", category);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/editBoobuzInfor.do",
                params, callback,"editBoobuzInfor");
    }

    public void editAvatar(long userId, String base64URL,final HttpRequestCallBack callback){
        if(Tools.isNetworkConnected()){
            final RequestParams params = new RequestParams();
            params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());

            params.addBodyParameter("channel", userChannel);
            params.addBodyParameter("sign", getUserSignSHA1(userId + ""));

            params.addBodyParameter("id", userId + "");
            params.addBodyParameter("imageURL", base64URL);

            HttpUtils httpUtils = new HttpUtils(timeout);
            httpUtils.configSoTimeout(soTimeout);
            httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl + "user/modifyImageURL.do", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Tools.addDebuglog("modifyImageURL :failure "+ arg1);
                            long len = params.getQueryStringParams().toString().length();
                            statisticReqCount("modifyImageURL",len);
                            if(callback!=null){
                                callback.onFailure(arg0, arg1);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            long len = params.getEntity().getContentLength()+ responseInfo.contentLength;
                            Tools.addDebuglog("modifyImage : len="+len+",result="+responseInfo.result);
                            statisticReqCount("modifyImageURL",len);
                            if(callback!=null){
                                callback.onSuccess(responseInfo.result,isSuccess(responseInfo.result));
                            }
                        }
                    });
        }
        else if (callback!=null) {
            Tools.addDebuglog("modifyImageURL :failure "+ SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
        }
    }

    public void downloadAvatar(String imgUrl, String tragerPath,final HttpDownloadCallBack callBack){
        if(Tools.isNetworkConnected()){
            HttpUtils httpUtils = new HttpUtils(timeout);
            httpUtils.configSoTimeout(soTimeout);
            httpUtils.download(imgUrl, tragerPath,
                    new RequestCallBack<File>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Tools.addDebuglog("downloadAvatar :failure "+ arg1);
                            if(callBack!=null){
                                callBack.onFailure(arg0, arg1);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Tools.addDebuglog("downloadAvatar : len="+responseInfo.contentLength+
                                    ",result="+responseInfo.result);
                            statisticReqCount("downloadAvatar",responseInfo.contentLength);

                            if(callBack!=null){
                                if(responseInfo.result.exists())
                                {
                                    try {
                                        callBack.onSuccess(BitmapFactory.decodeStream(
                                                new FileInputStream(responseInfo.result)),true);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    callBack.onSuccess(responseInfo,false);
                                }
                            }
                        }
                    });
        }
        else if (callBack!=null) {
            Tools.addDebuglog("downloadAvatar :failure "+ SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
        }
    }

    /**
     * Fetches a passenger's info on behalf of a driver
     * @param driverId the driver's user id
     * @param userId the passenger's user id
     * @param callback
     */
    public void getPassengerInfo(long driverId,long userId,final  HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign",getUserSignSHA1(driverId+""));

        params.addQueryStringParameter("id", driverId+"");
        params.addQueryStringParameter("userId", userId+"");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"user/getPassengerInfor.do",
                params, callback,"getPassengerInfor");
    }

    public interface HttpRequestCallBack {
        public void onSuccess(String result,boolean isSuccess);
        public void onFailure(HttpException arg0, String arg1);
    }

    public interface HttpDownloadCallBack {
        public void onSuccess(Object object,boolean isCache);
        public void onFailure(HttpException arg0, String arg1);
    }
}
