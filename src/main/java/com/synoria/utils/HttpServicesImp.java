/*
 * Builds and sends the app's HTTP calls. Each public method packs its arguments into an xUtils
 * RequestParams and posts it to an endpoint under VersionDef.SERVICEURL,
 * VersionDef.UPLOADSERVICEURL, VersionDef.MAPPURCHASEURL or VersionDef.UPLOADFILEURL. Many calls
 * also add a channel name and a SHA-1 sign made from that channel, a module key, one identifying
 * value and "@". Most methods end in one of the synchronized sendRequest overloads or
 * sendECabRequest. These check connectivity, apply the shared timeouts and pool size, send
 * asynchronously, and pass the raw reply text plus a success flag to the caller's callback. That
 * flag comes from isSuccess (code "00") for HttpRequestCallBack and from isSuccess2 (code 1) for
 * HttpRequestCallBack2, and isSuccess also opens the force-logout screen on code "95" for a
 * logged-in user. Some methods drive HttpUtils, HttpURLConnection or HttpUtiils themselves, and
 * the POI photo updates upload pictures through SendPhotoUtils before posting the resulting JSON.
 */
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
import com.synoria.taxi.bean.OrderBean;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.synoria.taxi.bean.PaymentBean;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import android.content.Intent;
import android.text.TextUtils;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.bean.PaypalOrderBean;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.bean.TradeOrderBean;
import com.google.gson.Gson;
import org.apache.http.entity.StringEntity;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.map.bean.PhotoInfo;
import java.util.ArrayList;
import java.util.Collections;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.utils.SendPhotoUtils.SendPhotoCallback;
import com.synoria.utils.SocketServiceImp.SendServiceCallBack;
import com.synoria.utils.SocketServiceImp.SendServiceCallBack2;
import java.util.LinkedList;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import com.amazonaws.util.StringUtils;
import com.common.utils.tools.HeaderUtils;
import com.synoria.bean.viator.AgeBand;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.SendMomentBean;
import android.os.Build;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.RoomInfo;
import com.zhy.http.okhttp.callback.StringCallback;
import java.util.HashMap;
import okhttp3.Call;

public class HttpServicesImp {

    /**
     * Appended last to every sign string, after the channel, the module key and the identifying
     * value. For example, getUserSignSHA1("42") hashes userChannel, then userKey, then "42", then
     * "@", as one concatenated string.
     */
    private static  String specialChar="@";

    /**
     * Public and mutable. sendRequest and sendECabRequest apply its current value with
     * configRequestThreadPoolSize each time they run, so a change only affects requests configured
     * after it.
     */
    public static int THREADPOOLSIZE = 20;

    /**
     * Copied from VersionDef.SERVICEURL when the single instance is built. Methods that write
     * VersionDef.SERVICEURL directly in their URL read the constant at each call instead.
     */
    private String httpUrl = VersionDef.SERVICEURL;

    /**
     * Sent as the channel parameter by the user/ calls and hashed together with userKey by
     * getUserSignSHA1. A few other modules also borrow it as their channel, for example
     * getDriverPosAround.
     */
    private String userChannel = "user_module";
    private String userKey="YOUR_USER_KEY";

    //The order calls HTTP public parameters
    private String orderChannel="order_module";
    /**
     * Besides getOrderSignSHA1, this key is hashed inline by getDriverPosAround with userChannel,
     * and by queryDriverAround and queryUserAround with searchChannel.
     */
    private String orderKey="YOUR_ORDER_KEY";

    //Payment module calls the HTTP common parameters
    private String paymentChannel="payment_module";
    /**
     * Read only by getPaymentSignSHA1, which signs the payment/ calls with the user id as text.
     */
    private String payKey="YOUR_PAYMENT_KEY";

    //Comment module calls the HTTP common parameters
    private String commentChannel="comment_module";
    private String commentKey="YOUR_COMMENT_KEY";


    //Push service calls certification HTTP key or sign of parameter
    private String pushChannel="notification_module";
    /**
     * Hashed with pushChannel by getPushSignSHA1; getMsgContentById signs the notification id with
     * it.
     */
    private String pushKey="YOUR_PUSH_KEY";


    /**
     * walletKey below is hashed with walletModule by getWalletSignSHA1 and with payChannel by
     * getWeChatSignSHA1, so the wallet and pay signs share one key.
     */
    private String walletModule="wallet_module";
    private String walletKey="YOUR_WALLET_KEY";

    /**
     * Sent as the channel by queryDriverAround and queryUserAround. The signs of both combine it
     * with orderKey, because this channel has no key field of its own.
     */
    private String searchChannel="search_module";

    /**
     * Channel for the pay/ calls. Their sign, and the extra key parameter in getPrepayId and
     * payEcabByCash, come from getWeChatSignSHA1.
     */
    private String payChannel="pay_module";

    //Viator channel and key
    private String viatorChannel="viator_module";
    /**
     * Hashed with viatorChannel by getViatorSignSHA1. Only bookTourgrades and bookCalculateprice
     * send that sign among the viator/ calls here.
     */
    private String viatorKey="YOUR_VIATOR_KEY";

    //Expedia channel and key
    private String expediaChannel="expedia_module";
    /**
     * Hashed with expediaChannel by getExpediaSignSHA1. It is sent by submitExpediaHotelRecord,
     * the String overload of reservExpediaHotel, reservCreditPayedHotel and
     * reservExpediaHotelDirect.
     */
    private String expediaKey="YOUR_EXPEDIA_KEY";

    /**
     * Sent as the platform parameter by signIn, login and updateDeviceToken. updatePosition writes
     * the literal "1" instead, and weChatLogin sends its own platform argument.
     */
    private int platform=1;

    private String token="nav/deviceID";
    /**
     * Filled lazily by getInstance. The constructor is private, so no other code can make a second
     * HttpServicesImp.
     */
    private static HttpServicesImp instance;

    /**
     * Connect timeout in milliseconds (15 000). sendRequest and sendECabRequest set it on every
     * HttpUtils they receive, so what the caller passed to the HttpUtils constructor does not
     * matter on those paths.
     */
    private int timeout=15*1000;
    /**
     * Socket read timeout in milliseconds (30 000), applied the same way. uploadVideo, uploadPhoto
     * and uploadVoice set 50 000 or 20 000 themselves, and uploadFiles uses its own connection
     * settings.
     */
    private int soTimeout=30*1000;

    //Single mode
    private HttpServicesImp ()
    {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call. All
     * state a request needs, apart from SettingUtil values, lives in its fields.
     */
    public static HttpServicesImp getInstance() {
        if (instance == null)
            instance = new HttpServicesImp();
        return instance;
    }

    /**
     * The caller chooses the signed value. It is usually the user id as text, but signIn, login
     * and validUserName pass the mobile number, forgotPassword the email, and weChatLogin the
     * authorization code. A null value concatenates as the text "null".
     */
    public String getUserSignSHA1(String userName){
        String sign= userChannel + userKey + userName + specialChar;
        return SHA1Util.toSHA1(sign);
    }

    /**
     * Per-order calls sign the order id. List and ride calls sign the user id, the nearby-Boobuz
     * searches sign Tools.getIemi(), and queryECabDriverAround signs the empty string, so only
     * channel, key and "@" are hashed there.
     */
    public String getOrderSignSHA1(String name){
        String sign=   orderChannel + orderKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    /**
     * Every payment/ call here passes the user id as text, so one user produces one payment sign
     * whatever account it touches.
     */
    public String getPaymentSignSHA1(String name){
        String sign=   paymentChannel + payKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    public String getCommentSignSHA1(String name){
        String sign=   commentChannel + commentKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    /**
     * Used by getMsgContentById, which signs the notification id instead of a user id and sends no
     * loginId.
     */
    public String getPushSignSHA1(String name){
        String sign=   pushChannel + pushKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    /**
     * The wallet/ calls pass the user id as text, for example "42" hashed as walletModule,
     * walletKey, "42", "@".
     */
    public String getWalletSignSHA1(String name){
        String sign=   walletModule + walletKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    /**
     * Pairs payChannel with walletKey. It signs the pay/ calls and is also sent as the key
     * parameter of getPrepayId and payEcabByCash, always over a user id.
     */
    public String getWeChatSignSHA1(String name){
        String sign=   payChannel + walletKey+name+specialChar;
        return SHA1Util.toSHA1(sign);
    }

    //Expedia get certification sign
    public String getExpediaSignSHA1(String name)
    {
        // Same layout as the other signs: channel, key, value, "@". Every caller here passes the
        // current user id read from SettingUtil.
        String sign=   expediaChannel + expediaKey + name + specialChar;
        return SHA1Util.toSHA1(sign);
    }

    //Viator get certification sign
    public String getViatorSignSHA1(String name)
    {
        // Callers pass the current user id from SettingUtil, not a parameter of their own, so the
        // sign always matches the userId they send.
        String sign=   viatorChannel + viatorKey + name + specialChar;
        return SHA1Util.toSHA1(sign);
    }

    /**
     * Registers a new account at user/addUser.do. The sign covers the mobile number from the bean,
     * and gender is turned into text with +"", so an int 0 goes out as "0".
     */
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

        // Built without a timeout argument. sendRequest applies timeout, soTimeout and the pool
        // size anyway, so this request ends up configured like the others.
        HttpUtils httpUtils = new HttpUtils();
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"user/addUser.do",
                params, callback,"addUser");
    }

    /**
     * Posts the credentials to user/login.do through HttpUtils directly rather than sendRequest.
     * That way, on a "00" reply it can read loginId and id from the body and register the device
     * token before handing the reply on.
     */
    public void login(final String password, final String mobile, final String countryCode,
                      final  HttpRequestCallBack callback){
        // Offline, no request is made. The callback, if present, gets a null HttpException and the
        // localized network error text.
        if(Tools.isNetworkConnected()){
            final RequestParams params = new RequestParams();
            params.addQueryStringParameter("channel", userChannel);
            params.addQueryStringParameter("sign", getUserSignSHA1(mobile));

            params.addQueryStringParameter("imei", Tools.getIemi());
            params.addQueryStringParameter("mobile", mobile);
            params.addQueryStringParameter("countryCode", countryCode);
            params.addQueryStringParameter("password", password);
            params.addQueryStringParameter("platform", platform+"");

            // Both timeouts are set here by hand because this path skips sendRequest. The request
            // pool size is not touched, so THREADPOOLSIZE does not apply.
            HttpUtils httpUtils = new HttpUtils(timeout);
            httpUtils.configSoTimeout(soTimeout);
            httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl+"user/login.do", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Tools.addDebuglog("login :failure "+ msg);
                            // A failure has no response, so only the query string length is
                            // counted; the callback receives the library's error object and
                            // message unchanged.
                            long len = params.getQueryStringParams().toString().length();
                            statisticReqCount("login",len);
                            if(callback!=null){
                                callback.onFailure(error, msg);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Length is query string characters plus the reply's content length. A
                            // 120-character query and a 300-byte reply give 420, which is logged
                            // without the reply text.
                            long len = params.getQueryStringParams().toString().length()+ responseInfo.contentLength;
                            // the response carries the session loginId, so it is not logged
                            Tools.addDebuglog("login : len== "+len);
                            statisticReqCount("login",len);
                            if(callback!=null){
                                String result = responseInfo.result;
                                // The token update runs only when isSuccess sees code "00". If the
                                // body then fails to parse, the error is printed and the caller's
                                // onSuccess still runs.
                                if(isSuccess(responseInfo.result))
                                {
                                    try {
                                        JSONObject jsonObj = new JSONObject(result);
                                        // optString and optLong give "" and 0 when a field is
                                        // absent. A reply missing them therefore sends a token
                                        // update with an empty loginId for user 0.
                                        String loginId = jsonObj.optString("loginId");
                                        long userId  = jsonObj.optLong("id");
                                        String imei = Tools.getIemi();
                                        // Passes a null callback, so the update's outcome shows
                                        // only in the debug log. The update is sent before the
                                        // caller's onSuccess and is not awaited.
                                        updateDeviceToken(loginId,userId,imei,null);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The flag passed on is computed again from the same reply text.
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

    /**
     * Sign and userId both use the id argument. loginId is whatever SettingUtil holds at call time
     * and is not derived from id.
     */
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

    /**
     * Sends no loginId: only channel, the sign over the id, and userId go to user/getUserInfo.do.
     */
    public void getUserPhotoAndNameById(long id,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign",getUserSignSHA1(id+""));

        params.addQueryStringParameter("userId", id+"");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"user/getUserInfo.do",
                params, callback,"getUserInfo");
    }

    /**
     * Direct send like login, posting id to user/logout.do. The callback gets the reply and the
     * isSuccess flag, and nothing is cleared locally in this method.
     */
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
                        public void onFailure(HttpException error, String msg) {
                            Tools.addDebuglog("logout :failure "+ msg);
                            long len = params.getQueryStringParams().toString().length();
                            statisticReqCount("logout",len);
                            if(callback!=null){
                                callback.onFailure(error, msg);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The success log includes the raw reply text, which login leaves out.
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

    /**
     * Sends the driver profile as query parameters signed with the bean's user id. Numeric fields
     * become text with +"", so a birth date of 0 goes out as "0".
     */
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

        // The bean's plate number is sent under the parameter name platNum.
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

    /**
     * Signs and identifies with the bean's user id. Null string fields are handed to
     * addQueryStringParameter unchanged.
     */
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

    /**
     * The old and new password travel as query parameters next to id, signed over the user id.
     */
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

    /**
     * Both the sign and the mobile parameter use the same number, and no loginId is sent.
     */
    public void validUserName(String mobile,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(mobile));

        params.addQueryStringParameter("mobile", mobile);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/validUserName.do",
                params, callback,"validUserName");
    }

    /**
     * The user id is sent as id here, while upLoadMiles sends the same value as userId.
     */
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

    /**
     * mileType is a short sent as its decimal text, so (short) 2 becomes "2"; the request goes to
     * user/addMiles.do.
     */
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

    /**
     * Turns typed values into text. isVisible goes out as visible with "true" or "false", and the
     * int country, avatar and category become decimals.
     */
    public void updateBoobuzGeneralInfor(long boobuzId,String language,String city,
                                         int country,int avatar,int category,
                                         boolean isVisible,final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("id", boobuzId + "");
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(boobuzId + ""));

        // Appending "" turns a null language into the text "null", while a null city is passed on
        // as null.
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

    /**
     * The sign covers boobuzId, the same value sent as the boobuzId parameter, with loginId from
     * SettingUtil.
     */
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

    /**
     * Takes the same fields as updateBoobuzGeneralInfor, already as strings, and posts them to
     * user/editBoobuzInfor.do under boobuzId instead of id.
     */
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

    /**
     * Uploads an avatar given as an image string. loginId rides in the URL, while channel, sign,
     * id and the long imageURL value go in the POST body.
     */
    public void editAvatar(long userId, String base64URL,final HttpRequestCallBack callback){
        if(Tools.isNetworkConnected()){
            final RequestParams params = new RequestParams();
            params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());

            // From here on the fields are body parameters, so the query string holds only loginId.
            params.addBodyParameter("channel", userChannel);
            params.addBodyParameter("sign", getUserSignSHA1(userId + ""));

            params.addBodyParameter("id", userId + "");
            params.addBodyParameter("imageURL", base64URL);

            HttpUtils httpUtils = new HttpUtils(timeout);
            httpUtils.configSoTimeout(soTimeout);
            httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl + "user/modifyImageURL.do", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Tools.addDebuglog("modifyImageURL :failure "+ msg);
                            long len = params.getQueryStringParams().toString().length();
                            statisticReqCount("modifyImageURL",len);
                            if(callback!=null){
                                callback.onFailure(error, msg);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Measures the request by its body entity length because the fields
                            // are in the body. The failure branch above still counts only the
                            // query string.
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

    /**
     * Downloads imgUrl into tragerPath. If the file exists afterwards, it is decoded and the
     * Bitmap is passed with true; otherwise the ResponseInfo is passed with false.
     */
    public void downloadAvatar(String imgUrl, String tragerPath,final HttpDownloadCallBack callBack){
        if(Tools.isNetworkConnected()){
            HttpUtils httpUtils = new HttpUtils(timeout);
            httpUtils.configSoTimeout(soTimeout);
            httpUtils.download(imgUrl, tragerPath,
                    new RequestCallBack<File>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Tools.addDebuglog("downloadAvatar :failure "+ msg);
                            if(callBack!=null){
                                callBack.onFailure(error, msg);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Tools.addDebuglog("downloadAvatar : len="+responseInfo.contentLength+
                                    ",result="+responseInfo.result);
                            statisticReqCount("downloadAvatar",responseInfo.contentLength);

                            if(callBack!=null){
                                // A missing file after a reported success is handed back as the
                                // raw ResponseInfo with false, so callers must check the flag
                                // before casting.
                                if(responseInfo.result.exists())
                                {
                                    try {
                                        // BitmapFactory.decodeStream returns null for data it
                                        // cannot decode, so the callback can receive a null Bitmap
                                        // together with true.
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
        // The sign covers the driver id, which is also sent as id; the passenger goes out as
        // userId.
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

    /**
     * Callback for sendRequest, sendECabRequest and the direct sends. onSuccess gets the raw reply
     * body and isSuccess of it; onFailure gets the library error, or null with the network text
     * when offline.
     */
    public interface HttpRequestCallBack {
        public void onSuccess(String result,boolean isSuccess);
        public void onFailure(HttpException error, String msg);
    }

    /**
     * object is a Bitmap, possibly null, when the downloaded file exists, and the ResponseInfo
     * otherwise. The boolean tells which of the two arrived.
     */
    public interface HttpDownloadCallBack {
        public void onSuccess(Object object,boolean isCache);
        public void onFailure(HttpException error, String msg);
    }

	/**
	 * 获取司机的信息
	 *
	 * @param passengerId
	 * @param driverId
	 * @param userName
	 * @param callback
	 */
	public void getDriverInfor(long passengerId, long driverId, String userName,
			HttpRequestCallBack callback) {
		// Signs with the passenger id, sent as id, and names the driver whose details are wanted
		// in driverId.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(passengerId+""));
		params.addQueryStringParameter("id", passengerId+"");
		params.addQueryStringParameter("driverId", driverId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "user/getDriverInfor.do", params, callback, "getDriverInfor");
	}

	/**
	 * 获取附近的TAXI
	 *
	 * @param userId
	 * @param xMin
	 * @param yMin
	 * @param xMax
	 * @param yMax
	 * @param callback
	 */
	public void getDriverPosAround(long userId, double xMin, double yMin,
			double xMax, double yMax, HttpRequestCallBack callback) {
		// Signs inline with userChannel and orderKey over the user id, not through getUserSignSHA1
		// or getOrderSignSHA1, and posts to the order module. The box is given by its corner
		// doubles as decimal text.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", SHA1Util.toSHA1(userChannel+orderKey+userId+specialChar));
		params.addQueryStringParameter("id", userId+"");
		params.addQueryStringParameter("xMin", xMin+"");
		params.addQueryStringParameter("yMin", yMin+"");
		params.addQueryStringParameter("xMax", xMax+"");
		params.addQueryStringParameter("yMax", yMax+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "order/getDriverposAround.do", params, callback,	"getDriverposAround");
	}

	/**
	 * @param userId
	 * @param center_lng
	 * @param center_lat
	 * @param radius
	 * @param callback
	 */
	public void queryDriverAround(long userId, double center_lng,
			double center_lat, int radius, HttpRequestCallBack callback) {
		// Also signs inline, with searchChannel and orderKey over the user id. The centre goes out
		// as lng and lat, and radius as an integer.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", searchChannel);
		params.addQueryStringParameter("sign", SHA1Util.toSHA1(searchChannel+orderKey+userId+specialChar));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("lng", center_lng+"");
		params.addQueryStringParameter("lat", center_lat+"");
		params.addQueryStringParameter("radius", radius+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST,httpUrl
				+ "search/queryDriverAround.do", params, callback,	"queryDriverAround");
	}

	/**
	 * @param userId
	 * @param center_lng
	 * @param center_lat
	 * @param radius
	 * @param callback
	 */
	public void queryUserAround(long userId, double center_lng,
			double center_lat, int radius, HttpRequestCallBack callback) {
		// Same parameters and sign as queryDriverAround, posted to search/queryAllUserAroundV2.do
		// instead.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", searchChannel);
		params.addQueryStringParameter("sign", SHA1Util.toSHA1(searchChannel+orderKey+userId+specialChar));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("lng", center_lng+"");
		params.addQueryStringParameter("lat", center_lat+"");
		params.addQueryStringParameter("radius", radius+""); 

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST,httpUrl
				+ "search/queryAllUserAroundV2.do", params, callback, "queryAllUserAroundV2");
	}
	
	/**
	 * @param userId userId为客户端自身，不是返回的结果
	 * @param xMin
	 * @param yMin
	 * @param xMax
	 * @param yMax
	 * @param callback
	 */
	public void queryTaxiUserAround(long userId, double xMin, double yMin,
			double xMax, double yMax, HttpRequestCallBack callback) {
		// The inline sign here hashes the same text that getUserSignSHA1 would for userId,
		// although it is written out by hand.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", SHA1Util.toSHA1(userChannel+userKey+userId+specialChar));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("xMin", xMin+"");
		params.addQueryStringParameter("yMin", yMin+"");
		params.addQueryStringParameter("xMax", xMax+"");
		params.addQueryStringParameter("yMax", yMax+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "search/queryTaxiUserAround.do", params, callback,
				"queryTaxiUserAround");
	}

	/**
	 * 发送位置信息
	 */
	public void sendPosition(long userId, float x, float y, float fheading,
			HttpRequestCallBack callback) {
		// The float coordinates go out in Java's default text form, so 116.3f becomes "116.3" and
		// fheading likewise.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("id", userId + "");
		params.addQueryStringParameter("x", x + "");
		params.addQueryStringParameter("y", y + "");
		params.addQueryStringParameter("fheading", fheading + "");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "user/sendPostion.do", params, callback, "sendPostion");
	}

	/**
	 * 上传位置坐标到服务器
	 *
	 * @param userId
	 * @param lng
	 * @param lat
	 * @param fheading
	 * @param userType
	 * @param callback
	 */
	public void savePosition(long userId, double lng, double lat,
			float fheading, int userType, HttpRequestCallBack callback) {
		// Like sendPosition, but with double coordinates named lng and lat and a userType, posted
		// to user/savePostion.do.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("lng", lng + "");
		params.addQueryStringParameter("lat", lat + "");
		params.addQueryStringParameter("fheading", fheading + "");
		params.addQueryStringParameter("userType", userType + "");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "user/savePostion.do", params, callback, "savePostion");
	}

	/**
	 * 上传位置坐标到服务器
	 *
	 * @param userId
	 * @param lng
	 * @param lat
	 * @param alt
	 * @param fheading
	 * @param userType
	 * @param cityId
	 * @param countryId
	 * @param bAGPS  true 时 flag 为 "0"，否则为 "1"
	 * @param nCountryId
	 * @param nCityId
	 * @param callback
	 */
	public void updatePosition(long userId, double lng, double lat,
			double alt, float fheading, int userType,
			int cityId, int countryId, boolean bAGPS, int nCountryId, int nCityId, HttpRequestCallBack callback) {
		// Sends the position with altitude and region ids. The identity fields come first:
		// channel, the sign over userId, the stored loginId, and the value of Tools.getIemi().
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		// The Tools.getIemi() value goes out under the upper-case name IMEI, and platform is the
		// literal "1" rather than the platform field.
		params.addQueryStringParameter("IMEI", Tools.getIemi());
		params.addQueryStringParameter("platform", "1");
		
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("lng", lng + "");
		params.addQueryStringParameter("lat", lat + "");
		params.addQueryStringParameter("alt", alt + "");
		params.addQueryStringParameter("fheading", fheading + "");
		params.addQueryStringParameter("userType", userType + "");
		
		// countryId and cityId are sent as countryID and cityID, with upper-case ID.
		params.addQueryStringParameter("countryID", countryId + "");
		params.addQueryStringParameter("cityID", cityId + "");
		params.addQueryStringParameter("flag", bAGPS?"0":"1");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "user/updatePostion.do", params, callback, "updatePostion");
	}
	
	/**
	 * @param userId userId为客户端自身
	 * @param posOfUserId 为坐标信息中保存的id
	 * @param callback
	 */
	public void getPosition(long userId, long posOfUserId, HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("posOfUserId", posOfUserId+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "user/getPostionNew.do", params, callback, "getPostionNew");
	}
	
	
	/**
	 * 重置密码
	 *
	 * @param email
	 * @param mobile
	 * @param countryCode
	 * @param callback
	 */
	public void forgotPassword(String email, String mobile, String countryCode,
			HttpRequestCallBack callback) {
		// The sign covers the email, so a null email hashes the text "null". mobile and
		// countryCode are sent alongside it.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(email));
		params.addQueryStringParameter("email", email);
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("countryCode", countryCode);

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "user/resetUserPassword.do", params, callback,
				"resetUserPassword");
	}

	/**
	 * 编辑司机信息
	 *
	 * @param driverBean
	 * @param callback
	 */
	public void editDriverInfo(UserInfoBean driverBean,
			HttpRequestCallBack callback) {
		// Sends the same driver fields as upgrateDriver, signed with the bean's user id, to
		// user/editDriverInfor.do.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign",
				getUserSignSHA1(driverBean.getUserId() + ""));
		params.addQueryStringParameter("id", driverBean.getUserId() + "");
		params.addQueryStringParameter("gender", driverBean.getGender() + "");
		params.addQueryStringParameter("lastName", driverBean.getLastName());
		params.addQueryStringParameter("firstName", driverBean.getFirstName());
		params.addQueryStringParameter("birthDate", driverBean.getBirthDate()
				+ "");
		params.addQueryStringParameter("driverLicenseNum",
				driverBean.getDriverLicenseNum());
		params.addQueryStringParameter("driverLicensePostcode",
				driverBean.getDriverLicensePostcode());
		params.addQueryStringParameter("taxiLicenseNum",
				driverBean.getTaxiLicenseNum());
		params.addQueryStringParameter("taxiLicensePostcode",
				driverBean.getTaxiLicensePostcode());
		params.addQueryStringParameter("platNum", driverBean.getPlateNum());
		params.addQueryStringParameter("company", driverBean.getCompany());
		params.addQueryStringParameter("constructor",
				driverBean.getConstructor());
		params.addQueryStringParameter("model", driverBean.getModel());
		params.addQueryStringParameter("color", driverBean.getColor());
		// The prefix "" makes the seat count text, so 0 seats goes out as "0".
		params.addQueryStringParameter("seatsNum", "" + driverBean.getSeatNum());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "user/editDriverInfor.do", params, callback,
				"editDriverInfor");
	}
	
	/**
	 * 更新用户的唯一deviceToken号
	 * @param loginId
	 * @param userId
	 * @param deviceId
	 * @param callback
	 */
	public void updateDeviceToken(final String loginId, final long userId, String deviceId, final HttpRequestCallBack callback)
	{
		// Offline, it returns early after telling the callback. When login calls it with a null
		// callback, nothing at all happens offline.
		if(!Tools.isNetworkConnected())
		{
			if(callback != null)
			{
				Tools.addDebuglog("updateUserToken :failure " +SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				
			}
			return;
		}
		
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",loginId);
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId+""));
		params.addQueryStringParameter("id", userId+"");
		params.addQueryStringParameter("platform", ""+platform);
		// The device id is prefixed with "nav/", so "abc123" becomes "nav/abc123".
		// updateDeviceRegion builds its token the same way from Tools.getIemi().
		params.addQueryStringParameter("token", "nav/"+deviceId);
		// Only the connect timeout is set. This path skips sendRequest, so the socket timeout and
		// pool size stay at the HttpUtils defaults.
		HttpUtils http = new HttpUtils(timeout);
		http.send(HttpRequest.HttpMethod.POST, httpUrl+"user/updateUserToken.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				Tools.addDebuglog(" updateUserToken:failure "+s);
				if(callback != null)
				{
					callback.onFailure(e, s);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				long contentLength = responseInfo.contentLength;
				
				// The logged length adds the query string characters to the reply's content
				// length.
				Tools.addDebuglog("updateUserToken : len== "+(params.getQueryStringParams().toString().length() + contentLength)+",result="+responseInfo.result);

				if(callback != null)
				{
					callback.onSuccess(responseInfo.result, isSuccess(responseInfo.result));
				}
			}
		});
	
	}


	/**
	 * @param xMin
	 * @param yMin
	 * @param xMax
	 * @param yMax
	 * @param callback
	 */
	public void queryBoobuzTestPosition(double xMin, double yMin,
			double xMax, double yMax, HttpRequestCallBack callback) {
		// Sends no channel, sign or loginId, only the four box corners.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("xMin", xMin+"");
		params.addQueryStringParameter("yMin", yMin+"");
		params.addQueryStringParameter("xMax", xMax+"");
		params.addQueryStringParameter("yMax", yMax+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "user/queryBoobuzTestPosition.do", params, callback,
				"queryBoobuzTestPosition");
	}
	
	/**
	 * 成为对方的follower
	 * @param boobuzId
	 * @param followerId
	 * @param callback
	 */
	public void addAsMyFollower(long boobuzId, long followerId,
			HttpRequestCallBack callback) {
		// Signs with boobuzId and sends both ids. The follower/ calls here use the user channel
		// and the user sign.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(boobuzId+""));
		params.addQueryStringParameter("boobuzId", boobuzId+"");
		params.addQueryStringParameter("followerId", followerId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+ "follower/addAsMyFollower.do", params, callback,
				"addAsMyFollower");
	}
	
	
	/**
	 * 取消跟随
	 * @param boobuzId
	 * @param followerId
	 * @param callback
	 */
	public void cancelFollow(long boobuzId, long followerId,
			HttpRequestCallBack callback) {
		// Same parameters and sign as addAsMyFollower, posted to follower/cancelFollow.do.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(boobuzId+""));
		params.addQueryStringParameter("boobuzId", boobuzId+"");
		params.addQueryStringParameter("followerId", followerId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"follower/cancelFollow.do", params, callback,
				"addAsMyFollower");
	}
	
	/**
	 * 获取我的followers
	 * @param boobuzId
	 * @param callback
	 */
	public void getMyFollowers(long boobuzId, HttpRequestCallBack callback) {
		// Apart from the common login fields, only boobuzId is sent; the list comes back in the
		// reply body passed to the callback.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(boobuzId+""));
		params.addQueryStringParameter("boobuzId", boobuzId+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"follower/getMyFollowers.do", params, callback,
				"getMyFollowers");
	}
	
	
	/**
	 * 获取我跟随的人列表
	 * @param boobuzId
	 * @param callback
	 */
	public void getMyMatchs(long boobuzId, HttpRequestCallBack callback) {
		// Uses the user channel and the user sign even though the endpoint is
		// search/getMatchList.do.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(boobuzId+""));
		params.addQueryStringParameter("boobuzId", boobuzId+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"search/getMatchList.do", params, callback,
				"getMatchList");
	}
	
	
	/***
	 * 获取周围支持Boobuz的信息
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param radius 搜索范围
	 * @param category 信息种类
	 * @param count 数量
	 * @param callback
	 */
	public void getBoobuzInforAround(double longitude, double latitude,int radius,String category,int count,HttpRequestCallBack callback){
		// Signs with Tools.getIemi() under the order channel and reads nothing from SettingUtil,
		// so no login data is sent.
		RequestParams params = new RequestParams();
		String imei = Tools.getIemi();
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("channel", orderChannel);
		// The same value is sent as imei and hashed into the sign, so the two always agree.
		params.addQueryStringParameter("sign", getOrderSignSHA1(imei));
		params.addQueryStringParameter("lng", longitude+"");
		params.addQueryStringParameter("lat", latitude+"");
		params.addQueryStringParameter("radius", radius+"");
		params.addQueryStringParameter("category", category);
		params.addQueryStringParameter("count", count+"");

		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"search/getBoobuzInforAroundV2.do", params, callback,
				"getBoobuzInforAroundV2");
	}
	
	
	/***
	 * 获取周围支持是BoobuzId
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param radius 搜索范围
	 * @param category 信息种类
	 * @param callback
	 */
	public void getBoobuzIdAround(double longitude, double latitude,int radius,String category,HttpRequestCallBack callback){
		// Same as getBoobuzInforAround but without count, posted to search/getBoobuzIdAround.do.
		RequestParams params = new RequestParams();
		String imei = Tools.getIemi();
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(imei));
		params.addQueryStringParameter("lng", longitude+"");
		params.addQueryStringParameter("lat", latitude+"");
		params.addQueryStringParameter("radius", radius+"");
		params.addQueryStringParameter("category", category);
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"search/getBoobuzIdAround.do", params, callback,
				"getBoobuzIdAround");
	}
	
	
	/***
	 * 通过BoobuzId集合获取发布Boobuz的列表信息
	 * @param boobuzIds 
	 * @param callback
	 */
	public void getBoobuzInforList(String boobuzIds,HttpRequestCallBack callback){
		// boobuzIds is passed through as one string, so its separator is whatever the caller
		// built.
		RequestParams params = new RequestParams();
		String imei = Tools.getIemi();
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(imei));
		params.addQueryStringParameter("boobuzIds", boobuzIds);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"search/getBoobuzInforList.do", params, callback,
				"getBoobuzInforList");
	}
	
	/**
	 * 手机提交订单请求
	 * @param bean
	 * @param callback
	 */
	public void submitOrder(OrderBean bean,HttpRequestCallBack callback) {
		// Sends a new order signed with the sender's user id from the bean. The first line adds
		// loginId from SettingUtil, not from the bean.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign",getOrderSignSHA1(bean.getFromUserId()+""));
		params.addQueryStringParameter("userId", bean.getFromUserId()+"");
		params.addQueryStringParameter("passengerNum", bean.getPassengerNum()+"");
		params.addQueryStringParameter("orderType", bean.getOrderType()+"");
		// The bean's local state is mapped by Tools.getOrderServerState before sending, so the
		// server never sees the raw local value.
		params.addQueryStringParameter("state", Tools.getOrderServerState(bean.getState())+"");
		params.addQueryStringParameter("depX", bean.getDepX()+"");
		params.addQueryStringParameter("depY", bean.getDepY()+"");
		params.addQueryStringParameter("depAdd", bean.getDepAdd());
		params.addQueryStringParameter("desX", bean.getDesX()+"");
		params.addQueryStringParameter("desY", bean.getDesY()+"");
		params.addQueryStringParameter("desAdd", bean.getDesAdd());
		params.addQueryStringParameter("time", bean.getTime()+"");
		params.addQueryStringParameter("message", bean.getMessage());
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"order/submitOrderNew.do", params, callback, "submitOrderNew");
		
	}

	
	/**
	 *
	 * @param userId
	 * @param center_lat
	 * @param center_lng
	 * @param radius
	 *
	 * @param callback
	 */
	public void getOrderAround(long userId, double center_lat,
			double center_lng, int radius, HttpRequestCallBack callback) {
		// The caller's id goes out as driverId. lat comes before lng in this argument list, the
		// reverse of queryDriverAround.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(userId+""));
		params.addQueryStringParameter("driverId", userId+"");
		params.addQueryStringParameter("lat", center_lat+"");
		params.addQueryStringParameter("lng", center_lng+"");
		params.addQueryStringParameter("radius", radius+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"order/getOrderAroundNew.do", params, callback, "getOrderAroundNew");
	}

	/**
	 * 乘客付款创建订单
	 * @param userId
	 * @param orderId
	 * @param state
	 * @param callback
	 */
	public void payForCreateOrder(long userId,long orderId, int state, HttpRequestCallBack callback) {
		// Per-order calls like this one sign the order id rather than the user id, while both ids
		// are still sent.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("orderId", orderId+"");
		params.addQueryStringParameter("state", state+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"order/payForCreateOrder.do", params, callback, "payForCreateOrder");
	}

	/**
	 * 司机接受订单
	 * @param userId
	 * @param orderId
	 * @param state
	 * @param callback
	 */
	public void driverTakeOrder(long userId, long orderId,int state,HttpRequestCallBack callback) {
		// Signs the order id and reports the driver's new state under state.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("orderId", orderId+"");
		params.addQueryStringParameter("state", state+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"order/driverTakeOrderNew.do", params, callback, "driverTakeOrderNew");
	}

	/**付款成功后更新payState状态
	 * @param userId
	 * @param orderId
	 * @param payState
	 * @param callback
	 */
	public void payForTakeOrder(long userId, long orderId,int payState,HttpRequestCallBack callback) {
		// The payState argument is sent under the plain name state.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("orderId", orderId+"");
		params.addQueryStringParameter("state", payState+"");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpMethod.POST, httpUrl
				+"order/payForTakeOrder.do", params, callback, "payForTakeOrder");
	}

    /**
     *pick up the passenger
     * @param userId
     */
    public void pickUpPassenger(long userId, long orderId, int state, final HttpRequestCallBack callback){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("state", ""+state);
        // Built without a timeout argument. sendRequest sets both timeouts anyway, so this matches
        // the neighbouring calls.
        HttpUtils httpUtil = new HttpUtils();
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/pickUpPassenger.do", params, callback, "pickUpPassenger");
    }

    /**
     *arrive at destination
     * @param userId
     */
    public void arriveDestination(long userId, long orderId, int state, final HttpRequestCallBack callback){

        // Same parameters and sign as pickUpPassenger, posted to order/arriveAtDestination.do.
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
        // The cancel reason is sent as given, next to the order id that is also signed.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        params.addQueryStringParameter("state", ""+state);
        params.addQueryStringParameter("reason", reason);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/passengerCancleOrderNew.do", params, callback, "passengerCancleOrderNew");
    }

    /**
     *driver cancels the taxi service
     * @param userId
     */
    public void driverCancelOrder(long userId, long orderId, int state, String reason, final HttpRequestCallBack callback){

        // Mirrors passengerCancelOrder for the driver side, posted to
        // order/driverCancleOrderNew.do.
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
     * The PaymentBean supplies every value. Price and currency are appended to "", so they go out
     * in Java's default text form.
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
        params.addQueryStringParameter("currency", ""+bean.getCurrency());
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/sendTripPrice.do", params, callback, "sendTripPrice");
    }
    /**
     * start pay for the taxi order
     */
    public void startPayOrder(PaymentBean bean, final HttpRequestCallBack callback){

        // Same fields and sign as sendOrderPrice, posted to order/startPayTrip.do.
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

        // Posts the bean's order id to order/succeedPayTrip.do. succeedPayTrip further down posts
        // to the same endpoint keyed by an orderNo string instead.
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

        // Same fields again, posted to order/succeedPayTripTemp.do.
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
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/succeedPayTripTemp.do", params, callback, "succeedPayTrip");
    }
    /**
     * pay for the taxi order by cash
     */
    public void payByCash(PaymentBean bean, final HttpRequestCallBack callback){

        // Same fields as the other PaymentBean calls, posted to order/payTripByCash.do.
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
        // Paging goes out as page.count, the page size, and page.currPage, the page number, signed
        // with the user id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        // The dotted names are sent literally as parameter names.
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
        // Same paging and sign as getMyOrderList, for the orders the user has taken, at
        // order/getTakenOrderlist.do.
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
        // Passenger view of one order, signed with the order id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+orderId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("orderId", ""+orderId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/getOrderInforPassenger.do", params, callback, "getOrderInforPassenger");
    }
    /**
     * Driver counterpart of passGetOrderInfo: same fields, different endpoint.
     */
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
        // No order is named, so the sign covers the user id; userType is sent as given.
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
        // Signs the order id, which is also sent as orderId.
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
        // orderId must not be null, because size() is called before any request is built.
        int len = orderId.size();
        String orderStr = "";
        // Joins the ids with ";" and then cuts the trailing separator, so [5, 9] gives "5;9;" and
        // then "5;9". An empty list leaves orderStr as "" and the request is still sent.
        if(len != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < len; i++) {
                sb.append(orderId.get(i) + ";");
            }
            orderStr = sb.toString();
            orderStr = orderStr.substring(0, orderStr.length() - 1);
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        // The joined text goes out as orderIds; its signing uses the user id, not any order id.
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
        // Sets a text/plain UTF-8 Content-Type header on the request. All fields, including
        // content, are still query parameters.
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
    /**
     * Changes an existing comment. The fields match orderComment, except that msg is URL-decoded
     * before sending.
     */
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
        // msg must be URL-encoded: a "+" turns into a space, and a malformed "%" escape throws
        // IllegalArgumentException out of this method. Only the encoding exception is caught, and
        // it leaves content unsent.
        params.addQueryStringParameter("content", URLDecoder.decode(msg, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"order/modifyOrderComment.do", params,callback,"modifyOrderComment");
    }
    /**
     * Sends both user ids with the order id, signed over the order id.
     */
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
        // reason is sent as given, without the URL decoding done in modifyOrderComment.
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
        // Only loginId, channel, sign and userId are in the URL. Holder name, card number, expiry,
        // security code and card type are body parameters.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", paymentChannel);
        params.addQueryStringParameter("sign", getPaymentSignSHA1(""+userId));
        params.addQueryStringParameter("userId", ""+userId);
        // Body parameters from here on. Combined with query parameters, xUtils sends them in the
        // POST entity.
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
        // availableBalance is a float in default text form, so 12.5f goes out as "12.5"; currency
        // is an int code sent as its decimal.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", paymentChannel);
        params.addQueryStringParameter("sign", getPaymentSignSHA1(""+userId));

        params.addQueryStringParameter("userId", ""+userId);
        params.addQueryStringParameter("walletId", walletId);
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
        // The account id goes out as paypalId in the query, signed over the user id.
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
        // paymentMode and accountId together pick the default account, and both go out as decimal
        // text.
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
        // Sends only the common payment fields for the user; no account is named.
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
        // The wallet calls use walletModule as channel and sign the user id with
        // getWalletSignSHA1.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", walletModule);
        params.addQueryStringParameter("sign", getWalletSignSHA1(""+userId));
        params.addQueryStringParameter("userId", ""+userId);
        HttpUtils httpUtil = new HttpUtils(timeout);
        sendRequest(httpUtil, HttpRequest.HttpMethod.POST, httpUrl+"wallet/getWalletInfor.do", params, callback, "getWalletInfor");
    }
    /**
     * 提码券优惠金额
     * @param userId
     * @param callback
     */
    public void getAvailablePromoCodeC(long userId,final HttpRequestCallBack callback){
        // Passes a fresh HttpUtils straight to sendRequest. Its constructor timeout is set again
        // there together with the socket timeout.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", walletModule);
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
        // Same fields and sign as getAvailablePromoCodeC, posted to
        // wallet/getAvailablePromoCode.do.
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
        // Paging uses page.count, the items per page, and page.currPage, the current page, like
        // the order lists.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", walletModule);
        params.addQueryStringParameter("sign", getWalletSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId+"");
        params.addQueryStringParameter("page.count", count+"");
        params.addQueryStringParameter("page.currPage", currPage+"");
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "wallet/getAllPromoCode.do", params, callback, "getAllPromoCode");
    }

    /**
     * 消息内容
     * @param notificationId
     * @param callback
     */
    public void getMsgContentById(long notificationId,final HttpRequestCallBack callback){
        // Signs the notification id with the push channel and sends no loginId or user id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", pushChannel);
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
        // Sends only the box corners, with no channel or sign. The names match
        // queryBoobuzTestPosition, but they are added in a different order.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("xMin", xMin + "");
        params.addQueryStringParameter("xMax", xMax+"");
        params.addQueryStringParameter("yMin", yMin+"");
        params.addQueryStringParameter("yMax", yMax+"");
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "user/queryTaxiTestPosition.do", params, callback, "queryTaxiTestPosition");
    }

    /**
     * Multipart upload of one file to the photo upload server, with poiId and activeId fixed at
     * "0". It calls HttpUtils directly and times the transfer.
     */
    public void uploadCommentPhoto(String fileType,String selectedUrl,final HttpRequestCallBack callback){
        if(Tools.isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("poiId", "0");
            params.addBodyParameter("activeId", "0");
            params.addBodyParameter("fileType", fileType);
            // The file part is added whether or not the path exists, because new File does not
            // look at the disk.
            File file = new File(selectedUrl);
            if (file != null) {
                params.addBodyParameter("file", file);
            }

            // The shared timeouts are applied by hand, because sendRequest is not used; the pool
            // size is left at the default.
            HttpUtils httpUtils=new HttpUtils(this.timeout);
            httpUtils.configSoTimeout(this.soTimeout);
            if(file != null){
                // Start time for the duration added to SettingUtil when the upload succeeds.
                final long currTime = System.currentTimeMillis();
                // Posts to the upload server base, not httpUrl, so the user sign and login fields
                // are not sent.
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
                        // Adds this upload's duration to the stored total and increments the
                        // stored request count. A stored 1200 ms plus a 300 ms upload gives 1500
                        // ms, and failures add neither.
                        long useTime = System.currentTimeMillis() - currTime;
                        long lastTime = SettingUtil.getInstance().getTime();
                        SettingUtil.getInstance().setTime(lastTime + useTime);
                        int lastCount = SettingUtil.getInstance().getReqCount();
                        SettingUtil.getInstance().setReqCount(lastCount + 1);

                        // The upload is measured by its multipart entity length plus the reply
                        // length.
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
            if(callback != null){
                Tools.addDebuglog("upload :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }
    }

    /**
     * Success only when the reply's code field is the string "00". Non-JSON text, a missing code
     * or any other code gives false, and a parse error is printed rather than thrown.
     */
    public boolean isSuccess(String result) {
        boolean flag = false;
        try {
            // sendRequest, sendECabRequest and the direct sends call this on each reply. So any
            // endpoint answering code "95" while SettingUtil holds a positive user id leads to the
            // force-logout screen.
            JSONObject jsonObj = new JSONObject(result);
            if(jsonObj == null)
                return flag;

            // optString returns "" for a missing code, which matches neither branch.
            String code = jsonObj.optString("code");
            if("00".equals(code)){
                flag = true;
            }else if("95".equals(code) && SettingUtil.getInstance().getUserId()>0){
                // code 95 for a logged-in user: force logout
                flag = false;
                // Starts the screen on each evaluation of such a reply; the method still returns
                // false.
                showAlert();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Success when the code field is the integer 1. optInt also accepts "1" given as a string, and
     * a missing or non-numeric code reads as 0, giving false.
     */
    public boolean isSuccess2(String result) {
        boolean flag = false;
        try {
            JSONObject jsonObj = new JSONObject(result);
            if(jsonObj == null)
                return flag;

            // This evaluator has no "95" branch, so HttpRequestCallBack2 callers never trigger the
            // force-logout screen.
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
     * Opens ForceLogoutActivity from the application context, which is available even when no
     * activity is in front.
     */
    public void showAlert(){
        Intent intent = new Intent(SynoriaApplication.getInstance(), ForceLogoutActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a context
        // that is not itself an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SynoriaApplication.getInstance().startActivity(intent);

    }

    /**
     * Same two methods as HttpRequestCallBack. Passing one to sendRequest selects the overload
     * whose flag comes from isSuccess2 (code 1) rather than isSuccess (code "00"), which many
     * upload-server calls rely on.
     */
    public interface HttpRequestCallBack2
    {
        void onFailure(HttpException error, String msg);
        void onSuccess(String json, boolean isSuccess);
    }

    /**
     * Returns the code field as text, or "-1" when the body is not JSON or has no code.
     */
    public String getServerRetCode(String result)
    {
        String ret = "-1";
        try
        {
            JSONObject jsonObj = new JSONObject(result);
            // getString throws JSONException on a missing key, which lands in the catch and keeps
            // "-1".
            ret = jsonObj.getString("code");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * Runs the same steps as the HttpRequestCallBack overload of sendRequest: offline check,
     * timeouts, pool size, asynchronous send and the isSuccess flag. The eCab ride, comment and
     * state calls route through it.
     */
    public synchronized void sendECabRequest(HttpUtils httpUtils,HttpRequest.HttpMethod httpMethod,String url,RequestParams params,final HttpRequestCallBack callback,final String methodName){
        // synchronized only covers configuring and queuing the request; the callbacks run later,
        // outside this lock.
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
     * Common path for most calls. With a network, it overwrites the HttpUtils timeouts with
     * timeout and soTimeout, sets the pool to THREADPOOLSIZE and sends without waiting. Offline,
     * no request is made and onFailure gets null plus the network text.
     */
    public synchronized void sendRequest(HttpUtils httpUtils,HttpRequest.HttpMethod httpMethod,String url,RequestParams params,final HttpRequestCallBack callback,final String methodName){
        if(Tools.isNetworkConnected()) {
            httpUtils.configTimeout(this.timeout);
            httpUtils.configSoTimeout(this.soTimeout);
            httpUtils.configRequestThreadPoolSize(THREADPOOLSIZE);
            // An HTTP error or transport failure reaches onFailure untouched. A reply that arrives
            // but carries a code other than "00" still goes to onSuccess, with false.
            httpUtils.send(httpMethod,url,params,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if(callback != null){
                        callback.onFailure(error, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    // A null callback is allowed: the reply is then dropped, and since isSuccess
                    // is not run, no force-logout check happens either.
                    if (callback != null) {
                        callback.onSuccess(result.result, isSuccess(result.result));
                    }
                }
            });
        }else{
            // The methodName argument only labels this offline debug line.
            if(callback != null){
                Tools.addDebuglog(methodName+" :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }
    }

    /**
     * Chosen when the callback's static type is HttpRequestCallBack2. It is identical to the
     * overload above, except that the flag comes from isSuccess2.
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
                        // Because isSuccess2 is used here, code "95" replies reach the caller as
                        // an ordinary false flag.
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
        // billType is sent as given. Paging uses page.count and page.currPage, like the order and
        // promo code lists.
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
        // Takes the user id from SettingUtil, not from the bean, for the sign and for userId.
        long userId = SettingUtil.getInstance().getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId+"");
        params.addQueryStringParameter("lastName",commercialTenantBean.getLastName());
        // lastName stays in the query, while the remaining personal fields from here go in the
        // POST body.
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
        // Updates only the fields that are present. The current user id is sent as businessId
        // rather than userId.
        long userId = SettingUtil.getInstance().getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        // Each text field is added only when TextUtils.isEmpty is false, so null and "" are both
        // left out.
        params.addQueryStringParameter("businessId", userId+"");
        if(!TextUtils.isEmpty(commercialTenantBean.getLastName())) {
            params.addQueryStringParameter("lastName", commercialTenantBean.getLastName());
        }
        if(!TextUtils.isEmpty(commercialTenantBean.getFirstName())) {
            params.addBodyParameter("firstName", commercialTenantBean.getFirstName());
        }
        // Concatenating with "" makes even a null or zero value non-empty, so birthDate and
        // birthCountry are always sent.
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
        // Names the business by the current user id from SettingUtil, sent as businessId.
        long userId = SettingUtil.getInstance().getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        params.addQueryStringParameter("businessId", userId+"");
        HttpUtils httpUtils=new HttpUtils(this.timeout);
        sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/getBusinessInfor.do",params,callback,"getBusinessInfor");
    }

    public void test(UserInfoBean bean){
        try {
            Gson gson = new Gson();
            String json = gson.toJson(bean);
            RequestParams params = new RequestParams();
            StringEntity stringEntry = new StringEntity(json, "UTF-8");
            params.setBodyEntity(stringEntry);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST,null,null);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下订单
     */
    public void addTradeOrder(long userId,TradeOrderBean tradeOrderBean,final HttpRequestCallBack callback){
        // Signs the user id with getWeChatSignSHA1 under payChannel and sends useCurrency and
        // payType from the bean.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + userId));
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("useCurrency", "" + tradeOrderBean.getUseCurrency());
        params.addQueryStringParameter("payType", "" + tradeOrderBean.getPayType());
        // orderInfor is the bean's order list turned into a JSON array by ToJsonUtils.
        params.addQueryStringParameter("orderInfor", "" + ToJsonUtils.getStringListJsonArray(tradeOrderBean.getOrderInfor()));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "pay/addTradeOrder.do", params, callback, "addTradeOrder");
    }

    //微信预支付请求
    public void preWeixinPay(long userId,List<String> list,final HttpRequestCallBack callback) {
        // Requests a pay for several orders at once, signed over the user id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + userId));
        params.addQueryStringParameter("userId", "" + userId);
        // orderNoList is the list serialized by Gson, so ["A1","B2"] goes out as that JSON text.
        params.addQueryStringParameter("orderNoList", new Gson().toJson(list));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "pay/preWechatPay.do", params, callback, "preWechatPay");
    }

    //获取预支付订单
    public void getPrepayId(NewOrderInfoBean newOrderInfoBean,final HttpRequestCallBack callback){
        // Sends two hashes, both from getWeChatSignSHA1: sign covers the user id stored in
        // SettingUtil and key covers the bean's user id. For the same user they are equal.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",""+newOrderInfoBean.getUserId());
        params.addQueryStringParameter("totalAmount",""+newOrderInfoBean.getTotalAmount());
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        // This sign reads SettingUtil, not the bean, so it reflects whoever is logged in.
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + SettingUtil.getInstance().getUserId()));
        params.addQueryStringParameter("receiptAmount", "" + newOrderInfoBean.getReceiptAmount());
        params.addQueryStringParameter("orderInfo",new Gson().toJson(newOrderInfoBean.getList()));
        params.addQueryStringParameter("currency", newOrderInfoBean.getCurrency());
        // The key parameter repeats the sign computation over the bean's user id.
        params.addQueryStringParameter("key", getWeChatSignSHA1(newOrderInfoBean.getUserId()+""));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "pay/preWechatPay.do", params, callback, "preWechatPay");
    }

    /**
     * The order number goes out as tradeId, signed over the user id. The URL reads
     * VersionDef.SERVICEURL at call time.
     */
    public void queryTradeStatus(long userId,long orderNo ,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        params.addQueryStringParameter("tradeId", "" + orderNo);
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + userId));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"pay/queryTradeStatus.do", params, callback, "queryTradeStatus");
    }

    /**
     * Signs the order number text itself rather than a numeric id, and posts it as orderNo.
     */
    public void succeedPayTrip(long userId, String orderNo ,final HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(orderNo));
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("orderNo", orderNo);
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "order/succeedPayTrip.do", params, callback, "succeedPayTrip");
    }

    //支付完成后准备打车
    public void succeedPayForTakeOrder(long userId,String orderNo,final HttpRequestCallBack callback){
        // Unlike succeedPayTrip, the sign here covers the user id, while orderNo is still sent.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1("" + userId));
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("orderNo", orderNo);
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "order/succeedPayForTakeOrder.do", params, callback, "succeedPayForTakeOrder");
    }

    //验证PayPal支付结果
    public void verifyPay2x(long userId,List<PaypalOrderBean> list,final HttpRequestCallBack callback){
        // orderList is the Gson JSON of the given order beans, signed over the user id with the
        // pay channel.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        params.addQueryStringParameter("sign", getWeChatSignSHA1("" + userId));
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("orderList", new Gson().toJson(list));
        sendRequest(new HttpUtils(this.timeout), HttpRequest.HttpMethod.POST, httpUrl + "pay/verifyPay2x.do", params, callback, "verifyPay2x");
    }

    //意见反馈
    public void feedBack(final Object callback){
    }
	/**
	 * Receives the bean that was sent together with the reply text or failure message, so callers
	 * can match a result to its experience.
	 */
	public interface SendExpCallBack{
		 void sendExpCallBack(SendExperienceBean bean,String result,boolean success);
	     }


	/**
	 * Searches users by key. The page size is fixed at 50, and the user id comes from SettingUtil,
	 * not from an argument.
	 */
	public void searchUser(String key,int pageNum,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(""+SettingUtil.getInstance().getUserId()));
		params.addQueryStringParameter("userId", ""+SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("key", key);
		params.addQueryStringParameter("pageNum", ""+pageNum);
		// The literal "50" sets the page size; pageNum picks the page.
		params.addQueryStringParameter("count", "50");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, httpUrl+"user/searchUser.do", params, callBack,"searchUser");
	}

	/**
	 * Multipart upload of a thumbnail and a video to the video upload server. It calls HttpUtils
	 * directly, so the 50 s socket timeout set below stays in force.
	 */
	public void uploadVideo(String photoType,String thumPath,String videoType,String videoPath, final HttpRequestCallBack callBack) {
		if(Tools.isNetworkConnected())
		{
		RequestParams params=new RequestParams();
		params.addBodyParameter("photoType", photoType);
		File thumFile=new File(thumPath);
		if(thumFile!=null)
		    params.addBodyParameter("photo", thumFile);
		params.addBodyParameter("videoType", videoType);
		File videoFile=new File(videoPath);
		if(videoFile!=null)
		    params.addBodyParameter("video", videoFile);
		HttpUtils httpUtils=new HttpUtils(timeout);
		// 50 s socket timeout, longer than soTimeout; the connect timeout stays the shared 15 s.
		httpUtils.configSoTimeout(50000);
		// Both File objects come from new File and are never null, so the send happens whenever
		// the network is up.
		if(videoFile!=null&&thumFile!=null)
		{
		    long startTime=System.currentTimeMillis();
		    httpUtils.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"UploadVideoServer/uploadVideo",params,  new RequestCallBack<String>(){
		        
				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("upload :failure "+msg);
					if(callBack!=null){
						callBack.onFailure(error, msg);
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(callBack!=null){
					callBack.onSuccess(responseInfo.result,isSuccess(responseInfo.result));	
				}
				}
		    });
		}
		}else{
			if(callBack!=null){
				Tools.addDebuglog("upload :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}	
	}
	
	
	/**
	 * Uploads an original and a thumbnail. Each file is attached only if it exists, and the
	 * request is sent either way with a 20 s socket timeout.
	 */
	public void uploadPhoto(String origType,String origPhotoPath,String thumbType,String thumbPhotoPath, final HttpRequestCallBack callBack) {
		if(Tools.isNetworkConnected())
		{
		RequestParams params=new RequestParams();
		params.addBodyParameter("origType", origType);
		File origFile=new File(origPhotoPath);
		// A missing original is simply left out, with its type field still sent.
		if(origFile!=null&&origFile.exists())
			params.addBodyParameter("origPhotoPath", origFile);
		params.addBodyParameter("thumbType", thumbType);
		File thumbFile=new File(thumbPhotoPath);
		if(thumbFile!=null&&thumbFile.exists())
			params.addBodyParameter("thumbPhotoPath", thumbFile);
		HttpUtils httpUtils=new HttpUtils(timeout);
		httpUtils.configSoTimeout(20000);
		// This condition holds for any paths, so the missing-file case reaches the server as a
		// request without that part.
		if(thumbFile!=null&&origFile!=null)
		    httpUtils.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"UploadPhotoServer/newUpload",params,  new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("upload :failure "+msg);
					if(callBack!=null){
						callBack.onFailure(error, msg);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(callBack!=null){
						callBack.onSuccess(responseInfo.result, isSuccess(responseInfo.result));
					}
				}
		    });
		}else{
			if(callBack!=null){
				Tools.addDebuglog("upload :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}
	
	
	/**
	 * Takes HttpRequestCallBack2, so the flag follows isSuccess2. It sends no channel or sign,
	 * only userId and optionType.
	 */
	public void getFootprint(long userId, int optionType, HttpRequestCallBack2 callBack) 
	{
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userId", ""+userId);
		params.addQueryStringParameter("optionType", ""+optionType);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"footprint/getFootprint.action",params , callBack,"getFootprint");
	}

	/**
	 * Takes HttpRequestCallBack, so its flag follows isSuccess even though it calls the upload
	 * server.
	 */
	public void getFootprintAround(float x,float y, int radius, int maxNum,int optionType,HttpRequestCallBack callBack) 
	{
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("x", ""+x);
		params.addQueryStringParameter("y", ""+y);
		// radius goes out as range and maxNum as count.
		params.addQueryStringParameter("range", ""+radius);
		params.addQueryStringParameter("count", ""+maxNum);
		params.addQueryStringParameter("optionType", ""+optionType);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"footprint/getFootprintAround.action",params , callBack,"getFootprintAround");
	}

	/**
	 * Identifies the caller by the user JSON from ToJsonUtils instead of a channel and sign.
	 */
	public void deleteExperienceById(long id,HttpRequestCallBack callBack) 
	{
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("experienceId", ""+id);
		// The user JSON travels as a query parameter here, while most POI calls put it in the
		// body.
		String user=ToJsonUtils.getUserJson().toString();
		params.addQueryStringParameter("user", user);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/deleteExperience.action",params , callBack,"deleteExpById");
	}

	/**
	 * since is sent as a decimal long, and rosterIds is passed through as one string.
	 */
	public void getExperience(String rosterIds,int page,int count,long since,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("rosterIds", rosterIds);
		params.addQueryStringParameter("page", ""+page);
		params.addQueryStringParameter("count", ""+count);
		params.addQueryStringParameter("since", ""+since);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/getNewExperience.action",params , callBack,"getExperience");
	}
	
	/**
	 * Uses from where getExperience uses since, and calls the getMoreExperienceIDs endpoint.
	 */
	public void loadMoreExperience(String rosterIds,int page,int count,long from,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("rosterIds", rosterIds);
		params.addQueryStringParameter("page", ""+page);
		params.addQueryStringParameter("count", ""+count);
		params.addQueryStringParameter("from", ""+from);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/getMoreExperienceIDs.action",params , callBack,"loadMoreExperience");
	}
	
	/**
	 * idArray is passed through unchanged, so its format is set by the caller.
	 */
	public void getExperienceById(String idArray,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("idArray", idArray);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/getExperienceDetails.action",params , callBack,"getExperienceById");
	}
	
	/**
	 * Posts a new experience as body parameters. The outcome goes to SendExpCallBack together with
	 * the bean, and each step is logged to a file.
	 */
	public void sendExperience(final SendExperienceBean sendExperienceBean,boolean isHavePic,final SendExpCallBack callBack) {
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("createTime", ""+sendExperienceBean.getCreateTime());
		params.addBodyParameter("x", ""+sendExperienceBean.getX());
		params.addBodyParameter("y", ""+sendExperienceBean.getY());
		params.addBodyParameter("title", ""+sendExperienceBean.getTitle());
		params.addBodyParameter("content", ""+sendExperienceBean.getContent());
		// Each send attempt and its outcome is appended to newExperience.txt under
		// Utils.getZipPath().
		Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent()+" start Send", "newExperience.txt", Utils.getZipPath());
		// An empty or null city is sent as the empty string, so the city field is always present.
		if(TextUtils.isEmpty(sendExperienceBean.getCity())){
		    params.addBodyParameter("city", "");
		}
		else{
		    params.addBodyParameter("city", sendExperienceBean.getCity());
		}
		String user=ToJsonUtils.getUserJson().toString();
		params.addBodyParameter("user", user);
		// Attachments are added only when isHavePic is true; otherwise the photo list is not
		// looked at.
		if(isHavePic){
			if(sendExperienceBean.getPhotos()!=null){
				for(int i=0;i<sendExperienceBean.getPhotos().size();i++){
					String url=sendExperienceBean.getPhotos().get(i).getVideoUrl();
					// A missing video URL is made uniform: both null and the text "null" become
					// null before the photos are turned into JSON.
					if(url==null||sendExperienceBean.getPhotos().get(i).getVideoUrl().equals("null"))
						sendExperienceBean.getPhotos().get(i).setVideoUrl(null);
				}
			}
			String attachments=ToJsonUtils.getExpAttachmentsJson(sendExperienceBean.getPhotos()).toString();
			// The attachment JSON is passed through CTopWnd.RevertJSONPhotoSequence before
			// sending, as most photo JSON in this class is.
			attachments=CTopWnd.RevertJSONPhotoSequence(attachments);
			params.addBodyParameter("attachments", attachments);
			
		}
		// Wraps the caller's callback so that both outcomes are logged and reported through one
		// method together with the bean.
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/shareExperience.action", params, new HttpRequestCallBack(){

			@Override
			public void onSuccess(String result,boolean success) {
				Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent()+" Send onSuccess-->"+result, "newExperience.txt", Utils.getZipPath());
				if(callBack!=null){
					callBack.sendExpCallBack(sendExperienceBean, result, success);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent()+" Send Failed "+msg, "newExperience.txt", Utils.getZipPath());
				if(callBack!=null){
						// A failure is reported as success false, with the failure message in
						// place of a reply.
						callBack.sendExpCallBack(sendExperienceBean, msg, false);
				}
			}
		},"sendExperience");
		
	}

	/**
	 * Sends the id as experienceId and the user JSON as query parameters to
	 * experience/likeExperience.action.
	 */
	public void likeExperience(long expId,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("experienceId", ""+expId);
		String user=ToJsonUtils.getUserJson().toString();
		params.addQueryStringParameter("user", user);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/likeExperience.action", params, callBack,"likeExperience");
	}
	
	
	
	/** 购买记录 */
    public void updatePurchaseRecord(MapExpireTimeBean expireTimeBean,float price,String payMode,long purchaseTime,int purchaseDays,HttpRequestCallBack callBack){
        // Records a map package purchase. The package details go in as one JSON string named
        // infor, and the device id comes from Utils.getDeviceID.
        String deviceId = Utils.getDeviceID(SynoriaApplication.getInstance());
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            obj.put("packageId", expireTimeBean.getPackageId());
            obj.put("optionType", expireTimeBean.getOptionType());
            // A zero beginTime or expireTime is replaced by the current time in milliseconds.
            if(expireTimeBean.getBeginTime()!=0)
            	obj.put("beginTime", expireTimeBean.getBeginTime());
            else
            	obj.put("beginTime", System.currentTimeMillis());
            if(expireTimeBean.getExpireTime()!=0)
            	obj.put("expireTime", expireTimeBean.getExpireTime());
            else
            	obj.put("expireTime", System.currentTimeMillis());
        } catch (JSONException e) {
            // On a JSON error, the partly filled object is still sent.
            e.printStackTrace();
        }
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("infor", obj.toString());
        params.addQueryStringParameter("price",""+price);
        params.addQueryStringParameter("payMode", ""+payMode);
        // A zero purchaseTime is likewise replaced by the current time.
        if(purchaseTime!=0)
        	params.addQueryStringParameter("purchaseTime", ""+purchaseTime);
        else
        	params.addQueryStringParameter("purchaseTime", ""+System.currentTimeMillis());
        params.addQueryStringParameter("purchaseDays", ""+purchaseDays);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL+"updatePurchaseRecord.do",params , callBack,"updatePurchaseRecord");
    }
	/**
	 * Records an imported package: price "0", a fixed payMode text, and begin, expire and purchase
	 * times all set to now.
	 */
	public void updatePurchaseRecord(String deleteid, int packageOptionType,int purchaseDays, String deviceId,HttpRequestCallBack callBack)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("deviceId", deviceId);
			obj.put("packageId", deleteid);
			obj.put("optionType", packageOptionType);
			obj.put("beginTime", System.currentTimeMillis());
			obj.put("expireTime", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("infor", obj.toString());
		params.addQueryStringParameter("price","0");
		// Fixed payMode text that marks this kind of record.
		params.addQueryStringParameter("payMode", "导入");
		params.addQueryStringParameter("purchaseTime", ""+System.currentTimeMillis());
		params.addQueryStringParameter("purchaseDays", ""+purchaseDays);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL+"updatePurchaseRecord.do",params , callBack,"updatePurchaseRecord");
	}

	/**
	 * Keyed only by the device id from Utils.getDeviceID, with no login fields.
	 */
	public void queryExpireTime(HttpRequestCallBack callBack){
		String deviceId = Utils.getDeviceID(SynoriaApplication.getInstance());
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("deviceId", deviceId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL+"queryExpireTime.do", params, callBack,"queryExpireTime");
	}
	
	/**
	 * idArr is sent as idArray; the reply reports update times for those experiences.
	 */
	public void getExpUpdateTime(String idArr,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("idArray", idArr);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/getExperiencesUpdatetime.action", params, callBack,"getExpUpdateTime");
	}
	
	/**
	 * 上传语音文件
	 */
	public void uploadVoice(String fileType,String voicePath, final HttpRequestCallBack callBack) {
		// Uploads a voice file with a 20 s socket timeout. If the file is missing, no request is
		// made and the callback is not invoked.
		if(Tools.isNetworkConnected())
		{
		RequestParams params=new RequestParams();
		params.addBodyParameter("fileType", fileType);
		File fileVoice=new File(voicePath);
		// Unlike uploadVideo and uploadPhoto, this existence check guards the whole send.
		if(fileVoice!=null&&fileVoice.exists()){
			params.addBodyParameter("file", fileVoice);
		HttpUtils httpUtils=new HttpUtils(timeout);
		httpUtils.configSoTimeout(20000);
		    httpUtils.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"UploadFileServer/uploadFile",params,  new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("uploadFile :failure "+msg);
					if(callBack!=null){
						callBack.onFailure(error, msg);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(callBack!=null){
						callBack.onSuccess(responseInfo.result, isSuccess(responseInfo.result));
					}
				}
		    });
		}
		}else{
			if(callBack!=null){
				Tools.addDebuglog("uploadFile :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}
	
	/**
	 * Sends null params, so nothing is posted besides the request itself.
	 */
	public void queryPrice(HttpRequestCallBack callBack)
	{
		// The flag follows isSuccess, because the callback is HttpRequestCallBack.
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL+"queryPrice.do", null, callBack,"queryPrice");
	}
	
	/**
	 * Updates an online POI profile. With no new images it posts at once; otherwise it uploads the
	 * images, then posts their JSON on the same params object.
	 */
	public void updateOnlinePoiInfor(final ArrayList<ImageItem> datas, long poiId, int poiType, String info, String textInfo, final SocketServiceImp.SendServiceCallBack2 callBack) {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (info != null) {
			params.addBodyParameter("content", info);
		}
		if (textInfo != null) {
			params.addBodyParameter("summary", textInfo);
		}
		// datas must not be null, since size() is called on it.
		if (datas.size() == 0) {
			sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfile.action", params, new HttpRequestCallBack2() {
				@Override
				public void onSuccess(String result, boolean success) {
					// The success flag is ignored: the raw reply goes to the callback even when
					// isSuccess2 is false.
					callBack.callback(result, null);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					callBack.callback(null, null);
				}
			}, "poiinfor/updatePOIProfile");
		} else {
			// Images are uploaded first under the type "boobuzinfo". The profile post waits for
			// that upload and reuses params, adding a photos field.
			SendPhotoUtils.uploadPhotos(datas, "boobuzinfo", new SendPhotoUtils.SendPhotoCallback() {
				@Override
				public void success(final List<PhotoInfo> data) {
						// The code treats a null entry as a failed upload. After dropping nulls, 3
						// images with one null leave 2, so the counts differ and no post is made.
						data.removeAll(Collections.singleton(null));
					if (datas.size() != data.size()) {
						if (callBack != null) {
							// callBack is null-checked only in this branch; the other branches
							// call it directly, so it must not be null.
							callBack.callback(null, data);
						}
					}else {

						// Only a fully uploaded set reaches this point, so the JSON holds one
						// entry per image.
						String photoJson = ToJsonUtils.getPhotoJson(data).toString();
						photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
						params.addBodyParameter("photos", photoJson);
						sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfile.action", params, new HttpRequestCallBack2() {
							@Override
							public void onSuccess(String result, boolean success) {
								// A false flag from isSuccess2 is reported as a null reply,
								// together with the uploaded photo infos.
								if (success) {
									callBack.callback(result, data);
								} else {
									callBack.callback(null, data);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								callBack.callback(null, data);
							}
						}, "poiinfor/updatePOIProfile");
					}
				}
			});
		}
	}
	
	/**
	 * Passes the reply through RevertJSONPhotoSequence whatever the success flag, and passes null
	 * on a transport failure.
	 */
	public void getOnlinePoiInfo(long poiId, int poiType, final SocketServiceImp.SendServiceCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiType);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiinfor/getPOIFullInfor.action",params , new HttpRequestCallBack2(){
			@Override
			public void onSuccess(String result, boolean success) {
				// The reply is passed through RevertJSONPhotoSequence before it reaches the
				// caller.
				String s = CTopWnd.RevertJSONPhotoSequence(result);
				callBack.callback(s);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.callback(null);
			}
		},"poiinfor/getPOIFullInfor.action");
	}
	
	/**
	 * Offline POIs are named by text plus integer latitude and longitude, not by an id.
	 */
	public void getOfflinePoiInfo(String poiName,int poiLat,int poiLng,final SocketServiceImp.SendServiceCallBack callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/getPOIFullInfor.action",params , new HttpRequestCallBack2(){
			@Override
			public void onSuccess(String result, boolean success) {
				// Unlike getOnlinePoiInfo, a reply whose flag is false is reported as null.
				if(success){
					callBack.callback(CTopWnd.RevertJSONPhotoSequence(result));
				}else{
					callBack.callback(null);
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.callback(null);
			}
		},"offlinepoiinfor/getPOIFullInfor.action");
	}
	
	/**
	 * Sends the POI's name and coordinates with the user JSON. The flag follows isSuccess2.
	 */
	public void allowUpdateOfflinePOI(String poiName,int poiLat,int poiLng,final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/allowUpdatePOI.action",params , callBack,"offlinepoiinfor/allowUpdatePOI.action");
	}
	/**
	 * online poi add photos
	 * @param imageItems
	 * @param poiId
	 * @param poiResourceType
	 * @param callBack
	 */
	public void addOnlinePoiPhoto(final List<ImageItem> imageItems, long poiId, int poiResourceType, final SendServiceCallBack2 callBack ){
		// Uploads under "boobuzphoto" and then posts the photo JSON with option "add".
		// deleteOnlinePoiPhotos uses the same endpoint with option "delete".
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// The option field selects add or delete on the shared updatePOIPhotos endpoint.
		params.addBodyParameter("option", "add");
		SendPhotoUtils.uploadPhotos(imageItems, "boobuzphoto", new SendPhotoCallback() {
			@Override
			public void success(List<PhotoInfo> photoInfos) {
				// Null entries, which the code treats as failed uploads, are removed so that the
				// size comparison below can detect them.
				photoInfos.removeAll(Collections.singleton(null));
				// Any failed upload skips the post. The photo infos that did upload are still
				// returned, with a null reply.
				if (imageItems.size() != photoInfos.size()) {
					callBack.callback(null, photoInfos);
					
				}else {
					String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
					photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
					params.addBodyParameter("photos", photoJson);
					sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIPhotos.action", params, new HttpRequestCallBack2() {
						
						@Override
						public void onSuccess(String jsonStr, boolean success) {
							if (success) {
								callBack.callback(jsonStr, photoInfos);
							}else {
								callBack.callback(null, photoInfos);
								
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							callBack.callback(null, photoInfos);
						}
					}, "poiinfor/updatePOIPhotos.action");
				}
			}
		});
	}
	
	/**
	 * Sends the given photo infos with option "delete" and the same identifying fields as
	 * addOnlinePoiPhoto.
	 */
	public void deleteOnlinePoiPhotos(List<PhotoInfo> photoInfos, long poiId, int poiResourceType, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("option", "delete");
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
		// The photo JSON is passed through RevertJSONPhotoSequence, as in the add path.
		params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(photoJson).toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIPhotos.action", params, callBack, "poiinfor/updatePOIPhotos.action");
	}
	
	/**
	 * Always asks for page 1 with 50 photos, whatever the method name suggests.
	 */
	public void getOnlinePoiPhotoByPage(long poiId, int poiResourceType, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		
		// Fixed page and count; there is no way to page further through this method.
		params.addBodyParameter("page", "1");
		params.addBodyParameter("count", "50");
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIPhotos.action", params, callBack, "poiinfor/getPOIPhotos.action");
	}
	/**
	 * delete profile photos of an online poi
	 * @param datas
	 * @param inforId
	 * @param poiResourceType
	 * @param callBack
	 */
	public void deleteOnlinePoiInforPhoto(List<PhotoInfo> datas ,long inforId, int poiResourceType, final HttpRequestCallBack2 callBack){
		// Deletes profile photos. The profile is named by inforId rather than poiId.
		RequestParams params = new RequestParams();
		// The photo JSON here is sent without RevertJSONPhotoSequence.
		params.addBodyParameter("inforId", "" + inforId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("option", "delete");
		params.addBodyParameter("photos", ToJsonUtils.getPhotoJson(datas).toString());
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfilePhotos.action", params, callBack, "poiinfor/updatePOIProfilePhotos.action");
	}
	/**
	 * modify POI's general information
	 * @param poiId
	 * @param poiResourceType
	 * @param tel
	 * @param web
	 * @param email
	 * @param openTimeJson
	 * @param callBack
	 */
	public void updateOnlinePoiGenInfor(final long poiId,final int poiResourceType,String tel, String web,
										String email, String openTimeJson, HttpRequestCallBack2 callBack) {
		// Updates the general info of an online POI through a PoiGenInfoBean serialized by Gson.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
		// Empty tel, web or email are left unset on the bean, and openTimeJson is stored as its
		// property only when not null.
		PoiGenInfoBean bean = new PoiGenInfoBean();
		if(!TextUtils.isEmpty(tel))bean.setTelephone(tel);
		if(!TextUtils.isEmpty(web))bean.setWebSite(web);
		if(!TextUtils.isEmpty(email))bean.setEmail(email);
		if (openTimeJson != null) {
			bean.setProperty(openTimeJson);
		}
	
		// The whole bean goes out as one JSON field, poiGenInfo.
		params.addBodyParameter("poiGenInfo", new Gson().toJson(bean));
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/modifyPOIGenInfo.action", params, callBack, "poiinfor/modifyPOIGenInfo.action");
	}
	
    /**
     *  获取POI的常规信息  
     * @param poiId
     * @param poiResourceType
     * @param callBack
     */
	public void getOnlinePoiGeneInfor(long poiId, int poiResourceType, HttpRequestCallBack2 callBack){
		// Only the POI id and resource type are sent; no user JSON.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIGenInfor.action", params, callBack, "poiinfor/getPOIGenInfor.action");
	}
	/**
	 * get online poi comments by page
	 * @param poiId
	 * @param poiResourceType
	 * @param sort
	 * @param page
	 * @param count
	 * @param isCreaseViewNum	是否增加查看次数
	 * @param callBack
	 */
	public void getOnlinePoiCommentByPage(long poiId,int poiResourceType,int sort, int page, int count,boolean isCreaseViewNum, final HttpRequestCallBack2 callBack) {
		// Sends sort, page and count with the user JSON as body parameters.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("count", "" + count);
		params.addBodyParameter("sort", "" + sort);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// The boolean argument goes out as increaseViewNum, "true" or "false".
		params.addBodyParameter("increaseViewNum", "" + isCreaseViewNum);
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/getCommentByPage.action", params, callBack, "comment/getCommentByPage.action");
	}
	/**
	 * submit Evaluation on Online Poi
	 * @param objId
	 * @param parentId
	 * @param rank		
	 * @param title
	 * @param objType
	 * @param content
	 * @param photoInfos
	 * @param createTime
	 * @param callBack
	 */
	public void submitCommentOnOnlinePoi(long objId, long parentId, int rank, String title, int objType, String content,  List<PhotoInfo> photoInfos, long createTime, final HttpRequestCallBack2 callBack) {
		// title, content and photos are added only when not null. An empty photo list is still
		// sent, as an empty JSON array.
		RequestParams params = new RequestParams();
		if (title != null) {
			params.addBodyParameter("title", title);
		}
		if (content != null) {
			params.addBodyParameter("content", content);
			
		}
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// The photo JSON is passed through RevertJSONPhotoSequence before being added.
		if (photoInfos != null) {
			String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
			photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
			params.addBodyParameter("photos", photoJson);
		}
		params.addBodyParameter("rank", "" + rank);
		params.addBodyParameter("objId", "" + objId);
		params.addBodyParameter("parentId", "" + parentId);
		params.addBodyParameter("objType", "" + objType);
		params.addBodyParameter("createTime", "" + createTime);
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/submitCommentJSON.action", params, callBack, "comment/submitCommentJSON.action");
	}
	/**
	 * reply comment online
	 * @param commentId
	 * @param nickName
	 * @param photoInfos
	 * @param content
	 * @param callBack
	 */
	public void replyComment(long commentId, String nickName, List<PhotoInfo> photoInfos, String content, final HttpRequestCallBack2 callBack ) {
		// Replies to a comment. nickName and content are optional, but photos is always sent.
		RequestParams params = new RequestParams();
		if (nickName != null) {
			params.addBodyParameter("nickName", nickName);
		}
		if (content  != null) {
			params.addBodyParameter("content", content);
		}
		// A null photo list becomes an empty one, so the photos field is always present.
		if (photoInfos == null) {
			photoInfos = new LinkedList<PhotoInfo>();
		}
		String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
		photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
		params.addBodyParameter("photos", photoJson);
		params.addBodyParameter("commentId", "" + commentId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/replyComment.action", params, callBack, "comment/replyComment.action");
	}
	
	/**
	 * Pages through the replies to one comment, with the user JSON attached.
	 */
	public void getCommentReply(long commentId, int page, int count, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("commentId", "" + commentId);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("count", "" + count);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/getCommentReplyByPage.action", params, callBack, "comment/getCommentReplyByPage.action");
	}
	/**
	 * 根据ids 加载所有需要批量加载的在线POI
	 * @param userId
	 * @param idArray
	 * @param callBack
	 */
	public void getOnlinePoiInfoList3(long userId, String idArray, HttpRequestCallBack2 callBack) {
		// idArray is passed through unchanged; the user id goes in as a plain field beside the
		// user JSON.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + userId);
		params.addBodyParameter("idArray", idArray);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIInforListV3.action", params, callBack, "poiinfor/getPOIInforListV3.action");
	}
	/**
	 * load offline pois by ids
	 * @param userId
	 * @param idArray
	 * @param callBack
	 */
	public void getOfflinePoiInfoList2(long userId, String idArray, HttpRequestCallBack2 callBack){
		
		// Offline counterpart of getOnlinePoiInfoList3, posted to the offline V2 list endpoint.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + userId);
		params.addBodyParameter("idArray", idArray);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getPOIInforListV2.action", params, callBack, "offlinepoiinfor/getPOIInforListV2.action");
	}
	/**
	 * online poi like
	 * @param poiId
	 * @param poiResourceType
	 * @param callBack
	 */
	public void likeOnlinePoi(long poiId, int poiResourceType,HttpRequestCallBack2 callBack){
		// Sends the POI id, resource type and user JSON to poiinfor/likePOI.action.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/likePOI.action", params, callBack, "poiinfor/likePOI.action");
	}
    /**
     * online poi dis like
     * @param poiId
     * @param poiResourceType
     * @param callBack
     */
	public void dislikeOnLinePoi(long poiId, int poiResourceType,HttpRequestCallBack2 callBack){
		// Same fields as likeOnlinePoi, posted to poiinfor/dislikePOI.action.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/dislikePOI.action", params, callBack, "poiinfor/disLike.action");
		
	}
	/**
	 * off line poi dislike
	 * @param poiName
	 * @param poiLat
	 * @param poiLng
	 * @param callBack
	 */
	public void dislikeOffLinePoi(String poiName, int poiLat, int poiLng, HttpRequestCallBack2 callBack){
		// dislikeOfflinePoi below posts the same fields to the same endpoint. It sends poiName
		// without the "" prefix, so there a null name stays null instead of becoming "null".
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/dislikePOI.action", params, callBack, "offlinepoiinfor/dislikePOI.action");
		
	}
	/**
	 * like a comment
	 * @param commentId
	 * @param callBack
	 */
	public void likeComment(long commentId,HttpRequestCallBack2 callBack){
		// Sends the comment id with the user JSON to comment/likeComment.action.
		RequestParams params = new RequestParams();
		params.addBodyParameter("commentId", "" + commentId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/likeComment.action", params, callBack, "comment/likeComment.action");
	}
	/**
	 * submit Evaluation on Off line Poi
	 * @param poiName
	 * @param poiLat
	 * @param poiLng
	 * @param parentId
	 * @param rank
	 * @param title
	 * @param objType
	 * @param content
	 * @param photoInfos
	 * @param createTime
	 * @param callBack
	 */
	public void submitCommentOnOfflinePoi(String poiName, int poiLat, int poiLng, long parentId, int rank, String title, int objType, String content,  List<PhotoInfo> photoInfos, long createTime,HttpRequestCallBack2 callBack){
		// Offline POIs have no id, so name and integer coordinates identify them. title, content
		// and photos are optional, as in the online version.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("createTime", "" + createTime);
		if (title != null) {
			params.addBodyParameter("title", title);
		}
		if (content != null) {
			params.addBodyParameter("content", content);

		}
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (photoInfos != null) {
			String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
			photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
			params.addBodyParameter("photos", photoJson);
		}
		params.addBodyParameter("rank", "" + rank);
		params.addBodyParameter("parentId", "" + parentId);
		params.addBodyParameter("objType", "" + objType);
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "commentofflinePOI/submitComment.action", params, callBack, "commentofflinePOI/submitComment.action");
		
	}
	/**
	 * get off line poi comment by page
	 * @param poiName
	 * @param poiLat
	 * @param poiLng
	 * @param sort
	 * @param page
	 * @param count
	 * @param callBack
	 */
	public void getOfflinePoiCommentByPage(String poiName, int poiLat, int poiLng, int sort, int page, int count, HttpRequestCallBack2 callBack){
		// Same paging fields as getOnlinePoiCommentByPage, but the POI is identified by name and
		// coordinates.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("sort", "" + sort);
		params.addBodyParameter("count", "" + count);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "commentofflinePOI/getCommentByPage.action", params, callBack, "commentofflinePOI/getCommentByPage.action");
	}
    /**
     * offline for add photos
     * @param poiName
     * @param poiLat
     * @param poiLng
     * @param imageItems
     * @param callBack
     */
	public void addOfflinePoiPhotos(
			final String poiName,
			final int poiLat,
			final int poiLng,
			final List<ImageItem> imageItems,
			final SendServiceCallBack callBack) {
		// Uploads images under "offlinepoiphoto", then posts their JSON with option "add". The
		// result arrives through SendServiceCallBack as a single string.
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("option", "add");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// The post happens only after every image has uploaded.
		SendPhotoUtils.uploadPhotos(imageItems, "offlinepoiphoto", new SendPhotoCallback() {
			@Override
			public void success(List<PhotoInfo> photoInfos) {
				// Null entries are dropped; a count mismatch means at least one upload failed, and
				// the callback then gets null.
				photoInfos.removeAll(Collections.singleton(null));
				if (imageItems.size() != photoInfos.size()) {
					callBack.callback(null);
				}else {
					String photoJson = ToJsonUtils.getPhotoJson(photoInfos)
							.toString();
					photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
					params.addBodyParameter("photos", photoJson);
					sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIPhotos.action", params, new HttpRequestCallBack2() {
						
						@Override
						public void onSuccess(String jsonStr, boolean success) {
							// Both branches forward the reply text, so the caller receives it even
							// when isSuccess2 is false.
							if (success) {
								callBack.callback(jsonStr);
							}else {
								callBack.callback(jsonStr);
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							callBack.callback(null);
						}
					}, "offlinepoiinfor/updatePOIPhotos.action");
					
				}
			}
		});
	}
	
	/**
	 * Sends the photo JSON with option "delete" to the same endpoint addOfflinePoiPhotos uses.
	 */
	public void deleteOfflinePoiPhotos(String poiName, int poiLat, int poiLng, List<PhotoInfo> photos, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// This photo JSON is sent without RevertJSONPhotoSequence.
		params.addBodyParameter("photos", ToJsonUtils.getPhotoJson(photos).toString());
		params.addBodyParameter("option", "delete");
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIPhotos.action", params, callBack, "offlinepoiinfor/updatePOIPhotos.action");
		
	}
	
	/**
	 * Like getOnlinePoiPhotoByPage, always asks for page 1 with 50 photos.
	 */
	public void getOfflinePoiPhotosByPage(String poiName,int poiLat, int poiLng, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("count", "50");
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getPOIPhotos.action", params, callBack, "offlinepoiinfor/getPOIPhotos.action");
	}
	
	/**
	 * Updates an offline POI's profile. With no images it posts at once; otherwise it uploads them
	 * first, and on success deletes the local files in the background.
	 */
	public void updateOfflinePoiInfor(final String poiName, final int poiLat, final int poiLng, final ArrayList<ImageItem> datas,
			String content, String summary, final SendServiceCallBack callBack ){
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (content != null) {
			params.addBodyParameter("content", content);
		}
		if (summary != null) {
			params.addBodyParameter("summary", summary);
		}
		// datas must not be null, since size() is called on it.
		if (datas.size() == 0) {
			sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIInfor.action", params, new HttpRequestCallBack2() {
				
				@Override
				public void onSuccess(String jsonStr, boolean success) {
					// The reply text is forwarded whatever the success flag.
					callBack.callback(jsonStr);
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					callBack.callback(null);
					
				}
			},"offlinepoiinfor/updatePOIProfile.action");
		}else {
			// Images go up under "offlinepoiphoto", the same type addOfflinePoiPhotos uses.
			SendPhotoUtils.uploadPhotos(datas, "offlinepoiphoto", new SendPhotoCallback() {
				@Override
				public void success(List<PhotoInfo> data) {
					// Dropping null entries and comparing sizes detects failed uploads; any
					// failure reports null and skips the post.
					data.removeAll(Collections.singleton(null));
					if (datas.size() != data.size()) {
						if (callBack != null) {
							callBack.callback(null);
						}
					} else{
						
						String photoJson = ToJsonUtils.getPhotoJson(data).toString();
						photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
						params.addBodyParameter("photos", photoJson);
						sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIInfor.action", params, new HttpRequestCallBack2() {
							
							@Override
							public void onSuccess(String jsonStr, boolean success) {
								// A reply with isSuccess2 false becomes null, so the callback sees
								// null and the local files are kept.
								if (!success) {
									jsonStr = null;
								}
								callBack.callback(jsonStr);
								if (jsonStr != null) {
									// remove the uploaded local files in the background
									new Thread(new Runnable() {
										@Override
										public void run() {
											Bimp.delSelectFile(datas);	
										}}).start();
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								callBack.callback(null);
							}
						},"offlinepoiinfor/updatePOIProfile.action");
					}
				}
			});
			
		}
	}
  /********************************************************************offlinepoiinfor*************************************************************************************/
	public void updateOfflinePoiGenInfor(String poiName,int poiLat,int poiLng, String tel,String web,String email, JSONObject openTimeJson, final HttpRequestCallBack2 callBack){

		// Builds poiGenInfo by hand as a JSONObject, where the online version uses a bean and
		// Gson.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", ""+poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
		// Each field is put only when non-empty. A failing put is printed and skipped, so the
		// remaining fields are still sent.
		JSONObject poiGenObj = new JSONObject();
		if (!TextUtils.isEmpty(tel)) {
			try {
				poiGenObj.put("telephone", tel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(web)) {
			try {
				poiGenObj.put("website", web);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(email)) {
			try {
				poiGenObj.put("email", email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject propertyObj=new JSONObject();
			if(openTimeJson!=null){
				propertyObj.put("openTime", openTimeJson);
			}
			// property is always put, as an empty object when openTimeJson is null. poiGenInfo is
			// therefore sent even when tel, web and email are all empty.
			poiGenObj.put("property", propertyObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This check only fails if the property put above threw.
		if(poiGenObj.length()!=0){
			params.addBodyParameter("poiGenInfo", poiGenObj.toString());
		}
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/modifyPOIGenInfo.action", params, callBack, "offlinepoiinfor/modifyPOIGenInfo.action");
	}
	
	/**
	 * Deletes profile photos of an offline POI; the photo JSON is sent without
	 * RevertJSONPhotoSequence.
	 */
	public void deleteOfflinePoiInfoPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", ""+poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		params.addBodyParameter("option", "delete");
		params.addBodyParameter("photos", ToJsonUtils.getPhotoJson(photos).toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIProfilePhotos.action", params, callBack, "offlinepoiinfor/updatePOIProfilePhotos.action");
	}
	
	/**
	 * Sends to the same endpoint with the same parameters as deleteOfflinePoiInfoPhotos, except
	 * that option is "add".
	 */
	public void addOfflinePoiInfoPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", ""+poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		params.addBodyParameter("option", "add");
		params.addBodyParameter("photos", ToJsonUtils.getPhotoJson(photos).toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIProfilePhotos.action", params, callBack, "offlinepoiinfor/updatePOIProfilePhotos.action");
	}
	
	/**
	 * poiName identifies the place. poiName1 is sent alongside it, with the license number and
	 * postcode, to offlinepoiinfor/amPOIOwner.action.
	 */
	public void amOfflinePoiOwner(String poiName,int poiLat,int poiLng, String poiName1,String licenseNum,String licensePostcode, HttpRequestCallBack2 callBack) {
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// The second name travels under its own parameter and does not replace poiName.
		params.addBodyParameter("poiName1", poiName1);
		params.addBodyParameter("licenseNum", licenseNum);
		params.addBodyParameter("licensePostcode", licensePostcode);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/amPOIOwner.action", params, callBack, "offlinepoiinfor/amPOIOwner.action");
		
	}
	
	/**
	 * poiName is passed without the "" prefix, so a null name is handed to the library as null.
	 */
	public void likeOfflinePoi(String poiName,int poiLat, int poiLng, HttpRequestCallBack2 callBack){

		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/likePOI.action", params, callBack, "offlinepoiinfor/likePOI.action");
	}
	
	/**
	 * Posts the same fields to the same endpoint as dislikeOffLinePoi above.
	 */
	public void dislikeOfflinePoi(String poiName,int poiLat, int poiLng, HttpRequestCallBack2 callBack) {
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/dislikePOI.action", params, callBack, "offlinepoiinfor/dislikePOI.action");
	}
	
	/**
	 * Sends only name and coordinates, with no user JSON.
	 */
	public void getOfflinePoiGeneInfor(String poiName, int poiLat, int poiLng, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getPOIGenInfor.action", params, callBack, "offlinepoiinfor/getPOIGenInfor.action");
	}
	
	/**
	 * placeId and placeSource go out as poiId and poiResourceType, with the user id as a plain
	 * field.
	 */
	public void checkInOnlinePoi(long userId, long placeId, int placeSource, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", ""+placeId);
		params.addBodyParameter("poiResourceType", ""+placeSource);
		params.addBodyParameter("userId", ""+userId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/checkInPOI.action", params, callBack, "poiinfor/checkInPOI.action");
	}
	
	/**
	 * The place name and integer coordinates identify the offline POI, as in the other offline
	 * calls.
	 */
	public void checkInOfflinePoi(long userId, String strPlaceName,int placeLat, int placeLng, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", strPlaceName);
		params.addBodyParameter("poiLat", ""+placeLat);
		params.addBodyParameter("poiLng", ""+placeLng);
		params.addBodyParameter("userId", ""+userId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/checkInPOI.action", params, callBack, "offlinepoiinfor/checkInPOI.action");
	}
	
	/**
	 * Lists the offline POIs of one user, with only the user id sent.
	 */
	public void getMyOfflinePois(long userId, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", ""+userId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getMyPOIs.action", params, callBack, "offlinepoiinfor/getMyPOIs.action");
	}
	/*************************************************************offlinepoiinfor************************************************************************/
	
	public void addSnapshot(SendSnapshotBean sendSnapshotBean,final HttpRequestCallBack2 callBack){
		// Posts a snapshot. summary, content and photos are added only when present.
		RequestParams params = new RequestParams();
		params.addBodyParameter("x", ""+sendSnapshotBean.getX());
		params.addBodyParameter("y", ""+sendSnapshotBean.getY());
		params.addBodyParameter("type", ""+sendSnapshotBean.getType());
		if (!TextUtils.isEmpty(sendSnapshotBean.getSummary())) {
			params.addBodyParameter("summary", sendSnapshotBean.getSummary());
		}
		if (!TextUtils.isEmpty(sendSnapshotBean.getContent())) {
			params.addBodyParameter("content", sendSnapshotBean.getContent());
		}
		// The photo JSON is passed through RevertJSONPhotoSequence, as for experiences.
		if (sendSnapshotBean.getPhoto()!=null) {
			String str = ToJsonUtils.getPhotoJson(sendSnapshotBean.getPhoto()).toString();
			str = CTopWnd.RevertJSONPhotoSequence(str);
			params.addBodyParameter("photos",str);
		}
		// The user JSON is built for the bean's user id, not the stored one.
		String userJson = ToJsonUtils.getUserJson(sendSnapshotBean.getUserId()).toString();
		params.addBodyParameter("user", userJson);
		// createTime is the bean's time string, sent as is.
		params.addBodyParameter("createTime", sendSnapshotBean.getStrTime());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "waze/addSnapshort.action", params, callBack, "waze/addSnapshort.action");
	}

	/*********************************************************************POI Products***************************************************************************/
	public void addOnlinePoiProduct(long poiId,int poiResourceType, int orderNum,String name, String keywords, String description, 
			List<PhotoInfo> photos,String url, String category, String productDetails, String brand,String productTye,final HttpRequestCallBack2 callBack){
		// Adds a product to an online POI. Optional text fields are added only when not null, and
		// photos only when the list is non-empty.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", ""+poiId);
		params.addBodyParameter("poiResourceType", ""+poiResourceType);
		params.addBodyParameter("orderNum", ""+orderNum);
		// An empty photo list is left out rather than sent as an empty array.
		if(photos != null && photos.size() != 0) {

			params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(photos).toString()));
		}
		if(name != null) {
			params.addBodyParameter("name",  name);
		}
		if(productDetails != null) {
			params.addBodyParameter("productDetails", productDetails);
		}
		if(keywords != null) {

			params.addBodyParameter("keyWords",keywords);
		}
		if(description != null) {
			params.addBodyParameter("description", description);
		}
		
		if (url!=null) {
			params.addBodyParameter("url", url);
		}
		if (brand!=null) {
			params.addBodyParameter("brand", brand);
		}
		if (productTye!=null) {
			params.addBodyParameter("productTye", productTye);
		}
		// An empty or null category becomes "0-0".
		if (TextUtils.isEmpty(category)) {
			category="0-0";
		}
		params.addBodyParameter("category", category);
		
		String userJson = ToJsonUtils.getUserJson().toString();

		params.addBodyParameter("user", userJson);
		// The currency code comes from SettingUtil at call time.
		params.addBodyParameter("currency", "" + SettingUtil.getInstance().getCurrency());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiproduct/addProduct.action", params, callBack, "poiproduct/addProduct.action");
	}
	
	/**
	 * Same rules as addOnlinePoiProduct, but the POI is named by name and coordinates and the
	 * currency is fixed.
	 */
	public void addOfflinePoiProduct(String poiName,int poiLat, int poiLng,int orderNum,String name, String keywords, String description, 
			List<PhotoInfo> photos,String url, String category, String productDetails, String brand,String productTye,final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("orderNum", ""+orderNum);
		if(photos != null && photos.size() != 0) {

			params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(photos).toString()));
		}
		if(name != null) {
			params.addBodyParameter("name",  name);
		}
		if(productDetails != null) {
			params.addBodyParameter("productDetails", productDetails);
		}
		if(keywords != null) {

			params.addBodyParameter("keyWords",keywords);
		}
		if(description != null) {
			params.addBodyParameter("description", description);
		}
		
		if (url!=null) {
			params.addBodyParameter("url", url);
		}
		if (brand!=null) {
			params.addBodyParameter("brand", brand);
		}
		if (productTye!=null) {
			params.addBodyParameter("productTye", productTye);
		}
		if (TextUtils.isEmpty(category)) {
			category="0-0";
		}
		params.addBodyParameter("category", category);
		// Currency is the literal "1" for offline POI products, where the online version reads
		// SettingUtil.
		params.addBodyParameter("currency", "1");
		
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiproduct/addProduct.action", params, callBack, "offlinepoiproduct/addProduct.action");
	}
	
	/**
	 * Unlike the add methods, category is sent as given, with no "0-0" default.
	 */
	public void updateOfflinePoiProduct(String poiName,int poiLat,int poiLng, long productId,String name,String keywords,
			String description,List<PhotoInfo> photos,String url,String category, String productDetails, String brand,String productTye, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("productId", ""+productId);
		
		if(photos != null && photos.size() != 0) {
			
			params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(photos).toString()));
		}
		if(name != null) {
			params.addBodyParameter("name",  name);
		}
		if(productDetails != null) {
			params.addBodyParameter("productDetails", productDetails);
		}
		if(keywords != null) {

			params.addBodyParameter("keyWords",keywords);
		}
		if(description != null) {
			params.addBodyParameter("description", description);
		}
		
		if (url!=null) {
			params.addBodyParameter("url", url);
		}
		if (brand!=null) {
			params.addBodyParameter("brand", brand);
		}
		if (productTye!=null) {
			params.addBodyParameter("productTye", productTye);
		}
		// A null category is passed on to the library unchanged.
		params.addBodyParameter("category", category);
		params.addBodyParameter("currency", "1");
		
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiproduct/updateProduct.action", params, callBack, "offlinepoiproduct/updateProduct.action");
	}
	
	/**
	 * Reads the currency from SettingUtil like addOnlinePoiProduct. category is sent as given.
	 */
	public void updateOnlinePoiProduct(long poiId,int poiResourceType, long productId,String name,String keywords,
			String description,List<PhotoInfo> photos,String url, String category, String productDetails, String brand,String productTye, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", ""+poiId);
		params.addBodyParameter("poiResourceType", ""+poiResourceType);
		params.addBodyParameter("productId", ""+productId);
		
		if(photos != null && photos.size() != 0) {

			params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(photos).toString()));
		}
		if(name != null) {
			params.addBodyParameter("name",  name);
		}
		if(productDetails != null) {
			params.addBodyParameter("productDetails", productDetails);
		}
		if(keywords != null) {

			params.addBodyParameter("keyWords",keywords);
		}
		if(description != null) {
			params.addBodyParameter("description", description);
		}
		
		if (url!=null) {
			params.addBodyParameter("url", url);
		}
		if (brand!=null) {
			params.addBodyParameter("brand", brand);
		}
		if (productTye!=null) {
			params.addBodyParameter("productTye", productTye);
		}
		params.addBodyParameter("category", category);
		// Currency from SettingUtil, matching addOnlinePoiProduct.
		params.addBodyParameter("currency", ""+SettingUtil.getInstance().getCurrency());
		
		String userJson = ToJsonUtils.getUserJson().toString();

		params.addBodyParameter("user", userJson);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiproduct/updateProduct.action", params, callBack, "poiproduct/updateProduct.action");
	}
	

	/**
	 * Names the product by productId together with the POI id and resource type.
	 */
	public void deleteOnlinePoiProduct(long poiId,int poiResourceType,long productId,final HttpRequestCallBack2 callBack){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", ""+poiId);
		params.addBodyParameter("poiResourceType", ""+poiResourceType);
		params.addBodyParameter("productId", ""+productId);

		String userJson = ToJsonUtils.getUserJson().toString();

		params.addBodyParameter("user", userJson);
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiproduct/deleteProduct.action", params, callBack, "poiproduct/deleteProduct.action");
	}
	
	/**
	 * Offline counterpart of deleteOnlinePoiProduct, identified by name and coordinates.
	 */
	public void deleteOfflinePoiProduct(String poiName,int poiLat,int poiLng, long productId, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
		params.addBodyParameter("productId", ""+productId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiproduct/deleteProduct.action", params, callBack, "offlinepoiproduct/deleteProduct.action");
	}
	
	/**
	 * Sends only the POI id and resource type, with no user JSON.
	 */
	public void getOnlinePoiProducts(long poiId,int poiResourceType,final HttpRequestCallBack2 callBack){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", ""+poiId);
		params.addBodyParameter("poiResourceType", ""+poiResourceType);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiproduct/getProduct.action", params, callBack,"poiproduct/getProduct.action");
	}
	
	/**
	 * Sends only the name and coordinates, with no user JSON.
	 */
	public void getOfflinePoiProducts(String poiName,int poiLat,int poiLng,final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiproduct/getProduct.action", params, callBack,"offlinepoiproduct/getProduct.action");
	}
	/***********************************************************************POI  Products*********************************************************************/
	
	/** 
     * upload file
     *
     */
    public void uploadFile(File file,HttpRequestCallBack callback) 
	{
	    // Uploads one file through sendRequest to the file upload base, as a single part named
	    // file.
	    RequestParams params = new RequestParams();
		// The content type for the part is given explicitly as multipart/form-data.
		params.addBodyParameter("file", file, "multipart/form-data");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADFILEURL+"Upload/uploadFiles.do", params, callback,"uploadFiles");
	}
    /**
     * Uploads several files in one multipart request over a raw HttpURLConnection. The map key is
     * each part's filename and the value is the file read from disk.
     */
    public void uploadFiles(final Map<String, File> file, final HttpRequestCallBack callBack) {
        // Runs on a new thread, and the callback is called from that thread, not from the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Start and end times, file names and size are appended to synoriaUploadFile.txt,
                // tagged with the start time.
                Tools.addDebuglog("tag=" + time + ",uploadFile start time" + DateUtils.longToStr(time, DateUtils.ZH_TIME_FORMAT_ONE), "synoriaUploadFile.txt");
                HttpURLConnection httpConn = null;
                DataOutputStream out = null;
                BufferedReader reader = null;
                // Fixed multipart boundary. Each part starts with "--" plus it, and the body ends
                // with "--" plus it plus "--".
                String BOUNDARY = "Boundary-b1ed-4060-99b9-fca7ff59c113";
                String newLine = "\r\n";
                try {
                    URL url = new URL(VersionDef.UPLOADFILEURL + "Upload/uploadFiles.do");
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setDoOutput(true);
                    // This path uses its own 60 s connect and 120 s read timeouts; the shared
                    // fields do not apply.
                    httpConn.setConnectTimeout(60 * 1000);
                    httpConn.setReadTimeout(120 * 1000);
                    httpConn.setRequestMethod("POST"); // Post 方式
                    httpConn.setUseCaches(false); // Post 方式不能使用缓存
                    // 设置请求头信息
                    httpConn.setInstanceFollowRedirects(true);
                    // The boundary in this header must match the one written between the parts
                    // below.
                    httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                    // Connects before writing; getOutputStream would also connect.
                    httpConn.connect();
                    // 设置输出流
                    out = new DataOutputStream(httpConn.getOutputStream());
                    // A null map writes only the closing boundary.
                    if (file != null) {
                        for (Map.Entry<String, File> entry : file.entrySet()) {
                            Tools.addDebuglog("tag=" + time + ",uploadFileName=" + entry.getValue().getName(), "synoriaUploadFile.txt");
                            // Every part is named file, and the map key becomes its filename, so
                            // keys "a.jpg" and "b.jpg" give two parts named file. writeBytes keeps
                            // only the low byte of each char, so keys should be ASCII.
                            String header = "--" + BOUNDARY + newLine + "Content-Type: application/octet-stream"
                                    + newLine + "Content-Disposition: form-data; filename=\"" + entry.getKey()
                                    + "\"; name=\"file\"" + newLine + newLine;
                            // Header and blank line first; the raw file bytes follow.
                            out.writeBytes(header);
                            // 读取文件内容到输出流
                            InputStream is = new FileInputStream(entry.getValue());
                            byte[] bytes = new byte[1024];
                            int len;
                            // Copies the file in 1024-byte chunks until read returns -1.
                            while ((len = is.read(bytes)) != -1) {
                                out.write(bytes, 0, len);
                            }
                            is.close();
                            // 添加回车
                            out.writeBytes(newLine);
                        }
                    }
                    // 最后的内容
                    String footer = newLine + "--" + BOUNDARY + "--" + newLine;
                    // 将其写入输出流
                    out.writeBytes(footer);
                    // out.size() counts every byte written so far: headers, file contents and
                    // footer.
                    Tools.addDebuglog("tag=" + time + ",uploadFile size=" + out.size(), "synoriaUploadFile.txt");
                    // Flushing and closing the stream finishes the body before the response code
                    // is read.
                    out.flush();
                    out.close();
                    // getResponseCode waits for the server's status line.
                    int resCode = httpConn.getResponseCode();
                    // Only status 200 counts as success. Any other status reaches onFailure with
                    // the status as the message and an empty HttpException.
                    if (resCode == 200) {
                        long timeEnd = System.currentTimeMillis();
                        Tools.addDebuglog("tag=" + time + ",uploadFile end time=" + DateUtils.longToStr(timeEnd, DateUtils.ZH_TIME_FORMAT_ONE) + " use time=" + (timeEnd - time), "synoriaUploadFile.txt");
                        // Decodes the reply with the platform default charset.
                        reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                        StringBuffer s = new StringBuffer();
                        String tmp;
                        while ((tmp = reader.readLine()) != null) {
                            s.append(tmp);
                        }
                        if (callBack != null) {
                            // Reply lines are joined without line breaks before isSuccess checks
                            // them, so code "95" handling applies here too.
                            callBack.onSuccess(s.toString(), isSuccess(s.toString()));
                        }

                    } else {
                        // The status code, e.g. "500", is the only detail passed on.
                        HttpException exception = new HttpException();
                        if (callBack != null) {
                            callBack.onFailure(exception, resCode + "");

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a missing file, is wrapped in an HttpException that
                    // carries the original stack trace, with the exception's message.
                    final HttpException exception = new HttpException();
                    exception.setStackTrace(e.getStackTrace());
                    if (callBack != null) {
                        callBack.onFailure(exception, e.getMessage());
                    }
                } finally {
                    // Releases the stream, reader and connection whatever the outcome; a close
                    // error is only printed.
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                        if (httpConn != null) {
                            httpConn.disconnect();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }).start();
    }
    /**
     * Searches hotels around a point. It posts to a fixed URL rather than a VersionDef base.
     */
    public void getHotelGenInforByPosition(double lat, double lng, float radius, int maxhotels, String dates, String language, String currency,
                               String adults, String childages, String sort, boolean isESC, HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameter("lat", "" + lat);
        params.addBodyParameter("lng", "" + lng);
        params.addBodyParameter("radius", "" + radius);
        params.addBodyParameter("maxhotels","" + maxhotels);
        params.addBodyParameter("dates",dates);
        params.addBodyParameter("language", language);
        params.addBodyParameter("currency", currency);
        params.addBodyParameter("adults", adults);
        // childages is optional and left out when null.
        if (childages != null)
            params.addBodyParameter("childages", childages);
        params.addBodyParameter("sort", sort);
        // isESC true sends order "desc", false sends "asc".
        if (isESC)
            params.addBodyParameter("order", "desc");
        else
            params.addBodyParameter("order", "asc");
        // allroomtypes "false" and availonly "true" are fixed for every search.
        params.addBodyParameter("allroomtypes","false");
        params.addBodyParameter("availonly", "true");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                "http://192.168.16.236:8086/TravelAction/outer/hotel/getHotelGenInfor.do", params, callBack,
                "getHotelGenInforByPosition");
    }
    /**
     * Fetches hotels by id. Sorting by price, descending, is fixed here.
     */
    public void getHotelGenInfoByIds(String hotelids, boolean hcom, String dates, String language, String currency,
                                     String adults, String childages, HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameter("hotelids", hotelids);
        params.addBodyParameter("hcom", hcom + "");
        params.addBodyParameter("dates", dates);
        params.addBodyParameter("language", language);
        params.addBodyParameter("currency", currency);
        params.addBodyParameter("adults", adults);
        if (childages != null)
            params.addBodyParameter("childages", childages);
        // Fixed sort and order, unlike getHotelGenInforByPosition, which takes them as arguments.
        params.addBodyParameter("sort", "price");
        params.addBodyParameter("order", "desc");
        params.addBodyParameter("allroomtypes", "false");
        params.addBodyParameter("availonly", "true");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                "http://192.168.16.236:8086/TravelAction/outer/hotel/getHotelGenInfor.do", params, callBack,
                "getHotelGenInforByIds");
    }

    /**
     * Sorts ascending by price and posts to the detail endpoint on the same fixed host.
     */
    public void getHotelDetailInfor(String hotelIds, boolean hcom, String dates, String language, String currency,
                               String adults, String childages, HttpRequestCallBack callBack ){
        RequestParams params = new RequestParams();
        params.addBodyParameter("hotelids",hotelIds);
        params.addBodyParameter("hcom", hcom + "");
        params.addBodyParameter("dates",dates);
        params.addBodyParameter("language", language);
        params.addBodyParameter("currency",currency);
        params.addBodyParameter("adults", adults);
        // childages is sent even when null, unlike the two searches above.
        params.addBodyParameter("childages", childages);
        params.addBodyParameter("sort", "price");
        params.addBodyParameter("order", "asc");
        params.addBodyParameter("allroomtypes","false");
        params.addBodyParameter("availonly", "true");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                "http://192.168.16.236:8086/TravelAction/outer/hotel/getHotelDetailInfor.do", params, callBack,
                "getHotelGenInforByIds");
    }
    /**
     * ids is passed through as one string to waze/deleteSnapShot.action.
     */
    public void deleteSnapshots(String ids, HttpRequestCallBack callBack ) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("ids",ids);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "waze/deleteSnapShot.action", params, callBack,
                "getHotelGenInforByIds");
    }

    /**
     * Fetches Boobuz info for a POI. The reply is passed through RevertJSONPhotoSequence whatever
     * the success flag.
     */
    public void getBoobuzInfo(long poiId , int poiResourceType , final SocketServiceImp.SendServiceCallBack callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiinfor/getBoobuzInfo.action", params, new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(final String result, boolean isSuccess) {
                        // A null reply is passed to RevertJSONPhotoSequence as is.
                        String reverResult = CTopWnd.RevertJSONPhotoSequence(result);
                        callBack.callback(reverResult);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        callBack.callback(null);
                    }
                },"poiinfor/getBoobuzInfo.action");
    }

    /**
     * type picks the kind of comments, sent with the user id and paging.
     */
    public void getCommentByPageByType(long userId ,int type , int page,int count, HttpRequestCallBack2 callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId + "");
        params.addBodyParameter("type", type + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("count", count + "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "comment/getCommentByPageByType.action", params, callBack,"comment/getCommentByPageByType.action");
    }
    /**
     * Deletes one snapshot, with the user JSON attached.
     */
    public void deleteSnapshot(long snapshotId ,int waze,final HttpRequestCallBack2 callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameter("snapshotId", snapshotId + "");
        // The waze argument goes out as type.
        params.addBodyParameter("type", waze + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "waze/deleteSnapshort.action", params, callBack,"waze/deleteSnapshort.action");
    }
    /**
     * The id goes in the query as experienceId and the user JSON in the body.
     */
    public void dislikeExperience(long poiId , HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("experienceId", poiId + "");
        params.addBodyParameter("user","" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "experience/dislikeExperience.action", params, callBack,"dislikeExperience.action");
    }

    /**
     * poiId and poiType go out as objId and objType in the query; the user JSON travels in the
     * body.
     */
    public void deleteOnLineReview(long commentId,long poiId ,int poiType,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commentId", commentId + "");
        params.addQueryStringParameter("objId", poiId + "");
        params.addQueryStringParameter("objType", poiType + "");
        params.addBodyParameter("user","" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "comment/deleteCommentJSON.action", params, callBack,"deleteCommentJSON.action");
    }

    /**
     *  删除离线点评，备注：删除离线点评的时候需要提供离线点评的名字、经纬度
     * @param commentId  点评的ID
     * @param poiName     点评关联的POI名字
     * @param poiLat      POI的纬度
     * @param poiLng      POI的经度
     * @param callBack  回调
     */
    public void deleteOfflineReview(long commentId,String poiName, int poiLat,int poiLng,final HttpRequestCallBack callBack) {
        // Identifiers go in the query and the user JSON in the body, as in deleteOnLineReview.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commentId", commentId + "");
        params.addQueryStringParameter("poiName", poiName);
        params.addQueryStringParameter("poiLat", poiLat + "");
        params.addQueryStringParameter("poiLng", poiLng + "");
        params.addBodyParameter("user", "" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "commentofflinePOI/deleteOfflinePOIComment.action", params, callBack,"deleteOfflinePoiReview.action");
    }


    /**
     * Names the reply by commentId and replyId, with the user JSON in the body.
     */
    public void deleteReply(long commentId , long replyId,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commentId", commentId + "");
        params.addQueryStringParameter("replyId", replyId + "");
        params.addBodyParameter("user","" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "comment/deleteReply.action", params, callBack,"deleteReply.action");
    }

    /**
     * Sends the comment id in the query and the user JSON in the body.
     */
    public void dislikeComment(long commentId,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commentId",commentId + "");
        params.addBodyParameter("user","" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "comment/dislikeComment.action", params, callBack,"dislikeComment.action");
    }

    /**
     * Requests an eCab ride, signed over the bean's user id, through sendECabRequest.
     */
    public void createCabRide(ECabOrderBean cabOrderBean,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel",orderChannel);
        params.addQueryStringParameter("sign",getOrderSignSHA1(cabOrderBean.getUserId() + ""));
        params.addQueryStringParameter("userId", cabOrderBean.getUserId() + "");
        params.addQueryStringParameter("serviceLevel", cabOrderBean.getServiceLevel());
        params.addQueryStringParameter("advanceRide", cabOrderBean.isAdvanceRide() + "");
        params.addQueryStringParameter("appointmentDate", cabOrderBean.getAppointmentDate() + "");
        params.addQueryStringParameter("orderedCarTypeID", cabOrderBean.getOrderedCarTypeID() + "");
        // A zero option id is sent as the empty string rather than "0".
        params.addQueryStringParameter("orderedCarOptionID", cabOrderBean.getOrderedCarOptionID() == 0 ? "" : cabOrderBean.getOrderedCarOptionID() + "");
        params.addQueryStringParameter("depLng", cabOrderBean.getDepLng() + "");
        params.addQueryStringParameter("depLat",cabOrderBean.getDepLat() + "");
        // Street names go through CTopWnd.GetAddressFromDBstr before sending.
        params.addQueryStringParameter("depStreetName", CTopWnd.GetAddressFromDBstr(cabOrderBean.getDepStreetName()));
        params.addQueryStringParameter("depStreetNum",cabOrderBean.getDepStreetNum());
        params.addQueryStringParameter("depCity", cabOrderBean.getDepCity());
        params.addQueryStringParameter("desLng", cabOrderBean.getDesLng() + "");
        params.addQueryStringParameter("desLat", cabOrderBean.getDesLat() + "");
        params.addQueryStringParameter("desStreetName", CTopWnd.GetAddressFromDBstr(cabOrderBean.getDesStreetName()));
        params.addQueryStringParameter("desStreetNum", cabOrderBean.getDesStreetNum());
        params.addQueryStringParameter("desCity", cabOrderBean.getDesCity());
        // passengerName is passed through Tools.getPinYin before it is sent.
        String passengerName = Tools.getPinYin(cabOrderBean.getPassengerName());
        params.addQueryStringParameter("passengerName", passengerName);
        params.addQueryStringParameter("passengerPhone", cabOrderBean.getPassengerPhone());
        params.addQueryStringParameter("customerInformation", cabOrderBean.getLeaveMsg());
        HttpUtils httpUtils = new HttpUtils(timeout);
        // The base is followed by a path with a leading slash.
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.SERVICEURL + "/order/createECabRide.do", params, callBack,"createECabRide");
    }
    /**
     * Same fields as createCabRide, plus a fare and a timestamp, posted to
     * order/submitECabRide.do.
     */
    public void createCabRideNew(ECabOrderBean cabOrderBean,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel",orderChannel);
        params.addQueryStringParameter("sign",getOrderSignSHA1(cabOrderBean.getUserId() + ""));
        params.addQueryStringParameter("userId", cabOrderBean.getUserId() + "");
        params.addQueryStringParameter("serviceLevel", cabOrderBean.getServiceLevel());
        params.addQueryStringParameter("advanceRide", cabOrderBean.isAdvanceRide() + "");
        params.addQueryStringParameter("appointmentDate", cabOrderBean.getAppointmentDate() + "");
        params.addQueryStringParameter("orderedCarTypeID", cabOrderBean.getOrderedCarTypeID() + "");
        params.addQueryStringParameter("orderedCarOptionID", cabOrderBean.getOrderedCarOptionID() == 0 ? "" : cabOrderBean.getOrderedCarOptionID() + "");
        params.addQueryStringParameter("depLng", cabOrderBean.getDepLng() + "");
        params.addQueryStringParameter("depLat",cabOrderBean.getDepLat() + "");
        params.addQueryStringParameter("depStreetName", CTopWnd.GetAddressFromDBstr(cabOrderBean.getDepStreetName()));
        params.addQueryStringParameter("depStreetNum",cabOrderBean.getDepStreetNum());
        params.addQueryStringParameter("depCity", cabOrderBean.getDepCity());
        params.addQueryStringParameter("desLng", cabOrderBean.getDesLng() + "");
        params.addQueryStringParameter("desLat", cabOrderBean.getDesLat() + "");
        params.addQueryStringParameter("desStreetName", CTopWnd.GetAddressFromDBstr(cabOrderBean.getDesStreetName()));
        params.addQueryStringParameter("desStreetNum", cabOrderBean.getDesStreetNum());
        params.addQueryStringParameter("desCity", cabOrderBean.getDesCity());
        String passengerName = Tools.getPinYin(cabOrderBean.getPassengerName());
        params.addQueryStringParameter("passengerName", passengerName);
        params.addQueryStringParameter("passengerPhone", cabOrderBean.getPassengerPhone());
        params.addQueryStringParameter("customerInformation", cabOrderBean.getLeaveMsg());
        // The fare amount from the bean goes out as rate.
        params.addQueryStringParameter("rate", cabOrderBean.getFareAmount());
        // Currency is fixed to the code "CNY".
        params.addQueryStringParameter("currency", "CNY");
        // createTime is the current time in milliseconds at the moment of the call.
        params.addQueryStringParameter("createTime", System.currentTimeMillis() + "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.SERVICEURL + "/order/submitECabRide.do", params, callBack,"submitECabRide");
    }

    /**
     * Confirms a prepaid eCab ride, signed over the bean's user id.
     */
    public void prePayECabRideSucceed(ECabOrderBean cabOrderBean,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel",orderChannel);
        params.addQueryStringParameter("sign",getOrderSignSHA1(cabOrderBean.getUserId() + ""));
        params.addQueryStringParameter("userId", cabOrderBean.getUserId() + "");
        // The bean's oid goes out as orderId.
        params.addQueryStringParameter("orderId", cabOrderBean.getOid() + "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.SERVICEURL + "/order/prePayECabRideSucceed.do", params, callBack,"prePayECabRideSucceed");
    }

	/**
	 * 解除屏蔽
	 *
	 * @param userId
	 *            当前用户id
	 * @param bannedId
	 *            被屏蔽人的Id
	 */
    public void cancelBanUser(long userId, long bannedId, HttpRequestCallBack callback) {
        // Signs the current user id and names the user to unblock by bannedId.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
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
        // Paging goes out as pageNum and count here, not the page.* names.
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
        // Signs with the current user id from SettingUtil and names the viewed space by boobuzId.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        requestParams.addQueryStringParameter("channel", userChannel);
        long userId = SettingUtil.getInstance().getUserId();
        // The sign covers the viewer's own id, not boobuzUserId.
        requestParams.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        requestParams.addQueryStringParameter("userId", userId + "");
        requestParams.addQueryStringParameter("boobuzId", boobuzUserId + "");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/viewBoobuzSpace.do", requestParams, callBack, "viewBoobuzSpace");
    }
    /**
     * Signs the user id; the ride is named by rideReference.
     */
    public void cancelECabRide(long userId,String rideReference,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(userId + ""));

        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("rideReference", rideReference);

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/cancelECabRide.do", params, callBack, "cancelECabRide");
    }

    /**
     * Same fields as cancelECabRide, posted to order/queryECabRide.do.
     */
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

    /**
     * Paging uses pageNum and count, signed over the user id.
     */
    public void getECabOrderList(long userId, int page, int count, HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("pageNum", page + "");
        params.addQueryStringParameter("count", count + "");
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(userId + ""));
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/getMyECabOrderlist.do", params, callBack, "getMyECabOrderlist");
    }

    /**
     * Pays an eCab order in cash. It sends key from getWeChatSignSHA1 over the bean's user id and
     * no sign parameter.
     */
    public void payEcabByCash(NewOrderInfoBean orderInfoBean, HttpRequestCallBack callback){
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("userId", orderInfoBean.getUserId() + "");
        params.addQueryStringParameter("totalAmount", orderInfoBean.getTotalAmount() + "");
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", payChannel);
        params.addQueryStringParameter("receiptAmount", "" + orderInfoBean.getReceiptAmount());
        Gson gson = new Gson();
        String s = gson.toJson(orderInfoBean.getList());
        params.addQueryStringParameter("orderInfo", s);
        params.addQueryStringParameter("currency", orderInfoBean.getCurrency());

        // The key value is computed the same way as the sign in the pay calls.
        String key = getWeChatSignSHA1(orderInfoBean.getUserId() + "");
        params.addQueryStringParameter("key", key);
        HttpUtils httpUtils = new HttpUtils(timeout);
        // Posts to pay/payByCash.do through sendRequest, so the flag follows isSuccess.
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "pay/payByCash.do",params,callback,"preWechatPay");
    }
    /**
     * Sends no login fields and no sign, only the new state and the ride reference.
     */
    public void changeEcabOrderState(String order,String eCabstate,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("eCabOrderState", eCabstate);
        // The order argument goes out as rideReferencePartner.
        params.addQueryStringParameter("rideReferencePartner", order + "");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/changeState.do", params, callBack, "queryECabRide");
    }
    /**
     * Searches eCab drivers around a point under the order channel.
     */
    public void queryECabDriverAround(double homeLon,double homeLat,int radius,int carTypeID,int carOptionID,String serviceLevel,HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", orderChannel);
        // The sign covers the empty string, so only channel, key and "@" are hashed.
        params.addQueryStringParameter("sign", getOrderSignSHA1(""));
        MathLib.Mercat2LatLon(CTopWnd.GetPosition());
        params.addQueryStringParameter("lng", homeLon + "");
        params.addQueryStringParameter("lat", homeLat + "");
        params.addQueryStringParameter("radius", radius + "");
        params.addQueryStringParameter("serviceLevel",serviceLevel);
        // carID and optionID are always empty strings; carTypeID and carOptionID are not sent.
        params.addQueryStringParameter("carID", "");
        params.addQueryStringParameter("optionID", "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "/order/queryECabDriverAround.do", params, callBack, "queryECabDriverAround");
    }

    /**
     * Estimates a ride. Both endpoints are given as coordinate pairs, and date is a long sent as
     * its decimal text.
     */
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
        // Like orderComment, but the ids are strings and the request goes through sendECabRequest
        // with resource "Ecab".
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        // The same text/plain header as orderComment; every field is still a query parameter.
        params.setHeader("Content-Type","text/plain; charset=UTF-8");

        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(orderId + ""));
        params.addQueryStringParameter("toUserId", toUserId + "");
        params.addQueryStringParameter("fromUserId", fromUserId + "");
        params.addQueryStringParameter("orderId", orderId + "");
        params.addQueryStringParameter("grade", grade + "");
        params.addQueryStringParameter("content", msg);
        // The resource value "Ecab" separates these comments from taxi order comments on the
        // shared endpoint.
        params.addQueryStringParameter("resource","Ecab");

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"/order/addOrderComment.do", params, callback, "addOrderComment");
    }

    /**
     * 获取订单的评论信息
     */
    public void getECabOrderComment(String orderId, long fromUserId,String toUserId, HttpRequestCallBack callback) {


        // Sends no loginId; the sign covers the order id string.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId", orderId + "");
        params.addQueryStringParameter("fromUserId", fromUserId + "");
        params.addQueryStringParameter("toUserId", toUserId + "");
        params.addQueryStringParameter("resource","Ecab");
        params.addQueryStringParameter("channel", orderChannel);
        params.addQueryStringParameter("sign", getOrderSignSHA1(orderId));

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"/order/getOrderComment.do", params, callback, "getECabOrderComment.do");
    }

    /**
     * The sign covers the driver's user id string, which is also sent as toUserId.
     */
    public void getECabDriverComment(String userId,int pageNum,int count,HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();

        // The driver whose comments are listed goes out as toUserId.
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

        // Searches hotels around a point. The customer fields come from
        // HeaderUtils.getPhoneHeader(), and the currency from UnitConvert.
        RequestParams params = new RequestParams();
        // The customer IP is added only when the header holds a non-blank value.
        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
            params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }
        // The user agent reads "boobuz/" plus the version name plus " (" plus the client plus ")
        // ", so version 3.2 and client android give "boobuz/3.2 (android) " with a trailing space.
        params.addQueryStringParameter("customerUserAgent", "boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");
        params.addQueryStringParameter("locale", locale + "");
        // The currency comes from UnitConvert.getRequestCurrencyStr(); no argument supplies it.
        params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr() + "");
        params.addQueryStringParameter("latitude", latitude + "");
        params.addQueryStringParameter("longitude", longitude + "");
        params.addQueryStringParameter("searchRadius", searchRadius + "");
        params.addQueryStringParameter("searchRadiusUnit", searchRadiusUnit + "");
        params.addQueryStringParameter("arrivalDate", arrivalDate + "");
        params.addQueryStringParameter("departureDate", departureDate + "");
        params.addQueryStringParameter("numberOfResults", numberOfResults + "");
        // roomGroup goes out under the capitalised name RoomGroup.
        params.addQueryStringParameter("RoomGroup", roomGroup);
        params.addQueryStringParameter("sort", sort);
        // options, includeDetails and rateType are fixed values for every location search.
        params.addQueryStringParameter("options", "ROOM_RATE_DETAILS");
        params.addQueryStringParameter("includeDetails", "1");
        params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");
        params.addQueryStringParameter("moreResultsAvailable", moreResultsAvailable + "");
        // A zero minRate or maxRate is left out, so 0 cannot be sent as a bound.
        if(minRate != 0){
            params.addQueryStringParameter("minRate", minRate+"");
        }
        if(maxRate != 0){
            params.addQueryStringParameter("maxRate", maxRate+"");
        }

        // propertyCategory is sent only when non-empty.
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
        // Fetches further results of an earlier search, named by cacheKey and cacheLocation.
        RequestParams params = new RequestParams();

        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
            params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }

        params.addQueryStringParameter("customerUserAgent", "boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");
        // The customer session id is written to the debug log before it is sent.
        Debuglog.d("queryMoreHotelByLocation-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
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
        // Searches given hotel ids. includeDetails is fixed to "false", and the currency comes
        // from UnitConvert.
        RequestParams params = new RequestParams();

        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
            params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }
        params.addQueryStringParameter("customerUserAgent", "boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");


        params.addQueryStringParameter("locale", locale + "");
        params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr());
        params.addQueryStringParameter("hotelIdList", hotelIdList + "");
        // Fixed "false", where searchExpediaHotelByLocation sends "1".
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
        // Lists available rooms for one hotel. The locale comes from Tools.getHotelLocale() and
        // the currency from UnitConvert.
        RequestParams params = new RequestParams();

        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
            params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
        }
        params.addQueryStringParameter("customerUserAgent", "boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");

        // The session id from the phone header ties this request to the earlier searches.
        params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
        params.addQueryStringParameter("locale", Tools.getHotelLocale() + "");
        params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr());
        params.addQueryStringParameter("hotelId", hotelId + "");
        params.addQueryStringParameter("includeDetails", "false");
        params.addQueryStringParameter("arrivalDate", arrivalDate + "");
        params.addQueryStringParameter("departureDate", departureDate + "");
        // Asks for hotel details, room types and both kinds of amenities in one call.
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
        // Checks payment for a room. locale and currencyCode are taken from the arguments here,
        // not from Tools or UnitConvert.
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
     * All values go out as query text, and the flag follows isSuccess2.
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
     * Mirror of cancelBanUser, posted to user/banUser.do with the same fields and sign.
     */
    public void banUser(long userId, long bannedId, HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));

        params.addQueryStringParameter("userId", userId + "");
        params.addQueryStringParameter("bannedId", bannedId + "");
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/banUser.do", params, callback, "banUser");
    }


    /**
     * 检查可用性
     *
     * @param productCode  产品代码
     * @param month        月份 比如： 'JANUARY'
     * @param year         年份 比如： '2014'
     * @param currencyCode 未使用，货币代码取自 Tools.getViatorCurrencyCode()
     */
    public void bookAvailability(String productCode, String month, String year, String currencyCode, List<AgeBand> ageBands, HttpRequestCallBack callBack) {
        // The currency comes from Tools.getViatorCurrencyCode(). ageBands is the Gson JSON of the
        // list.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productCode", "" + productCode);
        params.addQueryStringParameter("month", "" + month);
        params.addQueryStringParameter("year", "" + year);
        params.addQueryStringParameter("currencyCode", "" + Tools.getViatorCurrencyCode());
        // Gson already returns a String, so toString changes nothing here.
        params.addQueryStringParameter("ageBands", "" + new Gson().toJson(ageBands).toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookAvailability.do", params, callBack, "bookAvailability.do");
    }

    /**
     * 产品搜索
     *
     * @param startData    开始日期
     * @param endDate      结束日期
     * @param desId        目的地id
     * @param topX         返回结果的范围
     * @param currencyCode 未使用，货币代码取自 Tools.getViatorCurrencyCode()
     * @param cartId       产品类别
     * @param subCartId    产品子类别
     * @param dealsOnly    未使用，总是发送 true
     */
    public void viatorSearchProduct( String startData, String endDate, long desId, String topX, String currencyCode, long cartId, long subCartId, boolean dealsOnly, HttpRequestCallBack callBack) {
        // Searches products for a destination and date range. sortOrder is fixed to TOP_SELLERS.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("startDate", startData);
        params.addQueryStringParameter("endDate", endDate);
        params.addQueryStringParameter("topX", "" + topX);
        params.addQueryStringParameter("destId", "" + desId);
        params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
        params.addQueryStringParameter("catId", "" + cartId);
        params.addQueryStringParameter("subCatId", "" + subCartId);
        params.addQueryStringParameter("dealsOnly", "true");
        // Fixed sort order; no argument changes it.
        params.addQueryStringParameter("sortOrder", "TOP_SELLERS");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/searchProducts.do", params, callBack, "searchProducts.do");
    }

    /**
     * 添加订单
     *
     * @param bookerBean          订单基本信息
     * @param viatorPayDetailBean 订单支付信息
     * @param viatorItemsBean     产品信息
     */
    public void bookTourgrades(ViatorBookerBean bookerBean, ViatorPayDetailBean viatorPayDetailBean, List<ViatorItemBean> viatorItemsBean, HttpRequestCallBack callBack) {
        // Books tour grades, signed over the stored user id with the viator channel. demo is fixed
        // "false".
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + SettingUtil.getInstance().getUserId());
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
        // The literal "false" is sent on every booking.
        params.addQueryStringParameter("demo", "false");
        params.addQueryStringParameter("sign", getViatorSignSHA1("" + SettingUtil.getInstance().getUserId()));
        params.addQueryStringParameter("channel", viatorChannel);
        params.addQueryStringParameter("booker", "" + new Gson().toJson(bookerBean).toString());
        // Booker, payment details and items are each serialized by Gson into their own query
        // parameter.
        params.addQueryStringParameter("ccPayDetail", "" + new Gson().toJson(viatorPayDetailBean).toString());
        params.addQueryStringParameter("items", "" + new Gson().toJson(viatorItemsBean).toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookTourgrades.do", params, callBack, "bookTourgrades.do");
    }

    /**
     * 获取地区信息
     */
    public void taxonomyLocations( HttpRequestCallBack callBack) {
        // Posts an empty parameter set; the reply carries the locations.
        RequestParams params = new RequestParams();
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/taxonomyLocations.do", params, callBack, "taxonomyLocations.do");
    }

    /**
     * 搜索产品
     *
     * @param desId 目的地ID
     */
    public void searchProducts( String desId, HttpRequestCallBack callBack) {
        // Minimal product search: the destination id plus the currency from
        // Tools.getViatorCurrencyCode().
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("destId", "" + desId);
        params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/searchProducts.do", params, callBack, "searchProducts.do");
    }

    /**
     * 返回可用的日期
     *
     * @param productCode 产品代码
     */
    public void bookAvailabilityDates( String productCode, HttpRequestCallBack callBack) {
        // Only the product code is sent.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productCode", "" + productCode);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookAvailabilityDates.do", params, callBack, "bookAvailabilityDates.do");
    }

    /**
     * 检查等级可用性
     *
     * @param productCode  产品代码
     * @param bookingDate  预订时间
     * @param currencyCode 未使用，货币代码取自 Tools.getViatorCurrencyCode()
     */
    public void bookAvailabilityTourgrades( String productCode, String bookingDate, String currencyCode, List<AgeBand> ageBands, HttpRequestCallBack callBack) {
        // ageBands is serialized by Gson as in bookAvailability.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productCode", "" + productCode);
        params.addQueryStringParameter("bookingDate", "" + bookingDate);
        params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
        params.addQueryStringParameter("ageBands", "" + new Gson().toJson(ageBands).toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookAvailabilityTourgrades.do", params, callBack, "bookAvailabilityTourgrades.do");
    }


    /**
     * 返回全部等级的报价
     *
     * @param productCode  产品代码
     * @param month        月份 比如： 'JANUARY'
     * @param year         年份 比如： '2014'
     * @param currencyCode 未使用，货币代码取自 Tools.getViatorCurrencyCode()
     */
    public void tourgradesPricingmatrix( String productCode, String month, String year, String currencyCode, HttpRequestCallBack callBack) {
        // Sends month and year as given, e.g. "JANUARY" and "2014".
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productCode", "" + productCode);
        params.addQueryStringParameter("month", "" + month);
        params.addQueryStringParameter("year", "" + year);
        params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/tourgradesPricingmatrix.do", params, callBack, "tourgradesPricingmatrix.do");
    }

    /**
     * 计算订单价格
     */
    public void bookCalculateprice( List<CalculateItem> items, HttpRequestCallBack callBack) {
        // The identity fields (sign, channel, userId, loginId) go in the body, while currencyCode
        // and items go in the query.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sign", getViatorSignSHA1("" + SettingUtil.getInstance().getUserId()));
        params.addBodyParameter("channel", viatorChannel);
        params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
        params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
        // items is the Gson JSON of the calculate list.
        params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
        params.addQueryStringParameter("items", "" + new Gson().toJson(items));
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookCalculateprice.do", params, callBack, "bookCalculateprice.do");
    }
    /**
     * 预订状态，空的条件不发送
     * @param bookingDateFrom 日期范围开始
     * @param bookingDateTo   日期范围结束
     * @param itemIds         产品ID
     * @param itineraryIds    订单ID
     */

    public void bookStatus(String bookingDateFrom, String bookingDateTo, String itemIds, String itineraryIds,
                           String distributorRefs, String distributorItemRefs, String leadFirstName, String leadSurname,
                           HttpRequestCallBack callBack){
        // Each filter is added only when non-empty, and test is always "true".
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(bookingDateFrom))
            params.addQueryStringParameter("bookingDateFrom", "" + bookingDateFrom);
        if (!TextUtils.isEmpty(bookingDateTo))
            params.addQueryStringParameter("bookingDateTo", "" + bookingDateTo);
        if (!TextUtils.isEmpty(itemIds))
            params.addQueryStringParameter("itemIds", "" + itemIds);
        if (!TextUtils.isEmpty(itineraryIds))
            params.addQueryStringParameter("itineraryIds", "" + itineraryIds);
        if (!TextUtils.isEmpty(distributorRefs))
            params.addQueryStringParameter("distributorRefs", "" + distributorRefs);
        if (!TextUtils.isEmpty(distributorItemRefs))
            params.addQueryStringParameter("distributorItemRefs", "" + distributorItemRefs);
        if (!TextUtils.isEmpty(leadFirstName))
            params.addQueryStringParameter("leadFirstName", "" + leadFirstName);
        if (!TextUtils.isEmpty(leadSurname))
            params.addQueryStringParameter("leadSurname", "" + leadSurname);
        // Sent on every status query, whatever filters were given.
        params.addQueryStringParameter("test", "" + "true");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookStatus.do", params, callBack, "bookStatus.do");
    }
    /**
     * 根据选择等级
     *
     * @param productCode   产品ID
     * @param tourGradeCode 等级ID
     * @param bookingDate   旅行日期
     * @param currencyCode  货币代码
     */

    public void bookPricingMatrix(String productCode,String tourGradeCode,String bookingDate,
                                  String currencyCode, HttpRequestCallBack callBack) {
        // The currencyCode argument is sent as given, unlike the tour calls that read
        // Tools.getViatorCurrencyCode().
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productCode", "" + productCode);
        params.addQueryStringParameter("tourGradeCode", "" + tourGradeCode);
        params.addQueryStringParameter("bookingDate", "" + bookingDate);
        params.addQueryStringParameter("bookingDate", "" + bookingDate);
        params.addQueryStringParameter("currencyCode", "" + currencyCode);
        // specialReservation is always "false".
        params.addQueryStringParameter("specialReservation", "" + false);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookPricingMatrix.do", params, callBack, "bookPricingMatrix.do");
    }

    /**
     *我的订单 取消/重发/获取底单.
     *
     * @param userId 用户ID
     * @param loginId 登录ID
     * @param itineraryId  订单ID
     * @param itemId  产品ID
     * @param email  邮箱
     * @param voucherKey  底单key
     * @param callBack 回调
     */
    public void bookMybookings(long userId, String loginId, String itineraryId, String itemId,
                               String email, String voucherKey, String lastCCFourDigits,
                               HttpRequestCallBack callBack) {
        // Every value is prefixed with "", so a null argument goes out as the text "null".
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("loginId", "" + loginId);
        params.addQueryStringParameter("itineraryId", "" + itineraryId);
        params.addQueryStringParameter("itemId", "" + itemId);
        params.addQueryStringParameter("email", "" + email);
        params.addQueryStringParameter("voucherKey", "" + voucherKey);
        params.addQueryStringParameter("lastCCFourDigits", "" + lastCCFourDigits);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookMybookings.do", params, callBack, "bookMybookings.do");
    }


    /**
     * 我的订单添加信息
     */
    public void bookMybookings(long userId, String loginId, String itineraryId, String type,
                               String message, String otherQuestion, String otherQuestionId,
                               boolean respondInFL, HttpRequestCallBack callBack) {
        // Posts to the same endpoint as the overload above, with a message instead of item, email
        // and voucher fields.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("loginId", "" + loginId);
        params.addQueryStringParameter("itineraryId", "" + itineraryId);
        params.addQueryStringParameter("type", "" + type);
        params.addQueryStringParameter("message", "" + message);
        params.addQueryStringParameter("otherQuestion", "" + otherQuestion);
        params.addQueryStringParameter("otherQuestionId", "" + otherQuestionId);
        // respondInFL goes out as "true" or "false".
        params.addQueryStringParameter("respondInFL", "" + respondInFL);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookMybookings.do", params, callBack, "bookMybookings.do");
    }

    /**
     * 向服务器提交支付宝订单
     */
    public void addAlipayTrade(NewOrderInfoBean bean, HttpRequestCallBack callback){
        // Submits a trade, signed over the stored user id under the pay channel. orderInfo is the
        // Gson JSON of the bean's list.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",""+bean.getUserId());
        params.addQueryStringParameter("totalAmount",""+bean.getTotalAmount());
        params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
        // The sign reads SettingUtil, not the bean's user id.
        params.addQueryStringParameter("sign",getWeChatSignSHA1(""+SettingUtil.getInstance().getUserId()));
        params.addQueryStringParameter("channel",payChannel);
        params.addQueryStringParameter("receiptAmount",""+bean.getReceiptAmount()+"");
        params.addQueryStringParameter("orderInfo",new Gson().toJson(bean.getList())+"");
        params.addQueryStringParameter("currency",bean.getCurrency());
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,httpUrl+"pay/addAlipayTrade.do", params, callback, "addAlipayTrade");
    }

    /**
     * 把订单ID告诉后台
     */
    public void alipayNotify(long tradeId, HttpRequestCallBack callback){
        // Sends only tradeId, with no login or sign fields.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tradeId",""+tradeId);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,httpUrl+"pay/alipayNotify.do", params, callback, "alipayNotify");
    }

    /**
     * 更新设备所在地区
     */
    public void updateDeviceRegion(HttpRequestCallBack callback){
        // The token is "nav/" plus the value of Tools.getIemi(), the same form updateDeviceToken
        // sends.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", "nav/" + Tools.getIemi());
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,httpUrl+"device/updateDeviceRegion.do", params, callback, "updateDeviceRegion");
    }

    /**
     * 提交situ
     */
    public void submitMoment(SendMomentBean bean,HttpRequestCallBack2 callBack2){
        // Posts a moment as body parameters. photos, friendsList, address and content are added
        // only when present.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + bean.getUserId());
        // The photo JSON is passed through RevertJSONPhotoSequence, as for snapshots and
        // experiences.
        if(bean.getPhoto() != null){
            String photoJson = ToJsonUtils.getPhotoJson(bean.getPhoto()).toString();
            photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
            params.addBodyParameter("photos",photoJson);
        }
        // Empty text fields are left out rather than sent blank.
        if(!TextUtils.isEmpty(bean.getFriendsList()))
            params.addBodyParameter("friendsList",bean.getFriendsList());
        if(!TextUtils.isEmpty(bean.getAddress()))
            params.addBodyParameter("address",bean.getAddress());
        params.addBodyParameter("momentType", "" + bean.getMomentType());
        params.addBodyParameter("posX", "" + bean.getPosX());
        params.addBodyParameter("posY", "" + bean.getPosY());
        params.addBodyParameter("createTime", "" + bean.getStrTime());
        if(!TextUtils.isEmpty(bean.getContent()))
            params.addBodyParameter("content",bean.getContent());
        // onMap goes out as "true" or "false".
        params.addBodyParameter("onMap","" + bean.isOnMap());
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/submitMoment.action", params, callBack2, "Moment/submitMoment.action");
    }

    /**
     * 获取地图上的situ图标列表
     */
    public void getMomentPosByRect(float xMin,float yMin,float xMax,float yMax, HttpRequestCallBack2 callBack2){
        // Asks for the moment positions inside a box; the float corners go out as text.
        RequestParams params = new RequestParams();
        params.addBodyParameter("xMin",""+xMin);
        params.addBodyParameter("yMin",""+yMin);
        params.addBodyParameter("xMax",""+xMax);
        params.addBodyParameter("yMax",""+yMax);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getMomentPosByRect.action", params, callBack2, "Moment/getMomentPosByRect.action");
    }

    /**
     * 获取地图上的世界situ位置列表
     */
    public void getWorldMomentPosByRect(float xMin,float yMin,float xMax,float yMax, HttpRequestCallBack2 callBack2){
        // Same box fields, posted to the world-wide variant of the endpoint.
        RequestParams params = new RequestParams();
        params.addBodyParameter("xMin",""+xMin);
        params.addBodyParameter("yMin",""+yMin);
        params.addBodyParameter("xMax",""+xMax);
        params.addBodyParameter("yMax",""+yMax);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getWorldMomentPosByRect.action", params, callBack2, "Moment/getWorldMomentPosByRect.action");
    }

    /**
     * 列表显示地图上的situ列表
     */
    public void getNearbyWorldMoments(float x,float y,float radius,int page ,int count,int sortBy, HttpRequestCallBack2 callBack2){
        // Lists nearby moments around a point, with paging and a sortBy code.
        RequestParams params = new RequestParams();
        params.addBodyParameter("x",""+x);
        params.addBodyParameter("y",""+y);
        params.addBodyParameter("radius",""+radius);
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("count",""+count);
        params.addBodyParameter("sortBy", "" + sortBy);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getNearbyWorldMoments.action", params, callBack2, "Moment/getNearbyWorldMoments.action");
    }

    /**
     * 获取地图上的situ列表
     */
    public void getMomentsByUserlist(List<MomentId> momentIds,HttpRequestCallBack2 callBack2){
        // momentIds is the Gson JSON of the id list; the stored user id goes out as userId.
        RequestParams params = new RequestParams();
        // toJson already returns a String, so the extra toString changes nothing.
        params.addBodyParameter("momentIds",new Gson().toJson(momentIds).toString());
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getMomentsByUserlist.action", params, callBack2, "Moment/getMomentsByUserlist.action");
    }

    /**
     * 获取situs
     */
    public void getNewMomentsByUserlist(String userString,long time,int page,int count,HttpRequestCallBack2 callBack2){
        // Loads newer moments. time goes out as before, while getMoreMomentsByUserlist sends it as
        // after.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("count",""+count);
        // The time boundary is sent as a decimal long.
        params.addBodyParameter("before",""+time);
        params.addBodyParameter("userInfo",userString);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getNewMomentsByUserlist.action", params, callBack2, "Moment/getNewMomentsByUserlist.action");
    }

    /**
     * 获取时间段内的situs
     */
    public void getMomentsBetweenByUserlist(long since,long until,String userInfo,HttpRequestCallBack2 callBack2){
        // since and until bound the period, and both are sent as decimal longs.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        params.addBodyParameter("since",""+since);
        params.addBodyParameter("until",""+until);
        params.addBodyParameter("userInfo",userInfo);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getMomentsBetweenByUserlist.action", params, callBack2, "Moment/getMomentsBetweenByUserlist.action");
    }

    /**
     * 获取更多
     */
    public void getMoreMomentsByUserlist(String userString,long time,int page,int count,HttpRequestCallBack2 callBack2){
        // Loads further moments; the time boundary goes out as after.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+ SettingUtil.getInstance().getUserId());
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("count",""+count);
        params.addBodyParameter("after",""+time);
        params.addBodyParameter("userInfo",userString);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getMoreMomentsByUserlist.action", params, callBack2, "Moment/getMoreMomentsByUserlist.action");
    }

    /**
     * 喜欢
     */
    public void likeMoment(long momentId,int momentType,HttpRequestCallBack2 callBack2){
        // Sends the stored nickname along with the user id, which dislikeMoment does not.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        // The nickname is read from SettingUtil at call time.
        params.addBodyParameter("nickName",SettingUtil.getInstance().getUserNick());
        params.addBodyParameter("momentId",""+momentId);
        params.addBodyParameter("momentType",""+momentType);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/likeMoment.action", params, callBack2, "Moment/ likeMoment.action");
    }

    /**
     * 不喜欢
     */
    public void dislikeMoment(long momentId,int momentType,HttpRequestCallBack2 callBack2){
        // Same ids as likeMoment, without the nickname, posted to Moment/dislikeMoment.action.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        params.addBodyParameter("momentId",""+momentId);
        params.addBodyParameter("momentType",""+momentType);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/dislikeMoment.action", params, callBack2, "Moment/ likeMoment.action");
    }

    /**
     * 删除
     */
    public void deleteMoment(long momentId,int momentType,HttpRequestCallBack2 callBack2){
        // Deletes a moment named by id and type for the stored user.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        params.addBodyParameter("momentId",""+momentId);
        params.addBodyParameter("momentType",""+momentType);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/deleteMoment.action", params, callBack2, "Moment/deleteMoment.action");
    }



	/**
	 * The currency comes from Tools.getViatorCurrencyCode(); the code argument is sent as code.
	 */
	public void getViatorProduct(String code,String currencyCode,final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", "" + code);
		params.addBodyParameter("currencyCode", Tools.getViatorCurrencyCode());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"viator/product.do", params, callBack, "viator/product.do");
	}

	public void submitExpediaHotelRecord(String hotelId, String arrivalDate, String departureDate, String supplierType
			, String rateType, int numberOfRoomsRequested, List<RoomInfo> roomUnitList, String rateCode, String roomTypeCode
	 , long affiliateConfirmationId, long affiliateCustomerId, ReservationInfo reservationInfo, String additionalInfo, final HttpRequestCallBack2 callBack) {
		// Submits a hotel record. Customer fields go in the query; sign, identity and booking
		// details go in the body, signed over the stored user id.
		RequestParams params = new RequestParams();
		// The customer IP is added only when non-blank, as in the search calls.
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}		
		params.addQueryStringParameter("customerUserAgent", "boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
		params.addQueryStringParameter("customerSessionId",HeaderUtils.getPhoneHeader().getCustomerSessionId());
		params.addBodyParameter("sign", getExpediaSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("locale", "" + Tools.getHotelLocale());
		params.addBodyParameter("currencyCode", "" + UnitConvert.getRequestCurrencyStr());
		params.addBodyParameter("hotelId", "" + hotelId);
		params.addBodyParameter("arrivalDate", "" + arrivalDate);
		params.addBodyParameter("departureDate", "" + departureDate);
		// The room list is serialized by Gson and sent as RoomGroup.
		params.addBodyParameter("RoomGroup", "" + new Gson().toJson(roomUnitList).toString());
		params.addBodyParameter("affiliateConfirmationId", "" + affiliateConfirmationId);
		params.addBodyParameter("rateType", "" + rateType);
		params.addBodyParameter("affiliateCustomerId", "" + affiliateCustomerId);
		// 未指定时默认为"E"
		params.addBodyParameter("supplierType", "" + (TextUtils.isEmpty(supplierType)?"E":supplierType));
		params.addBodyParameter("rateCode", "" + rateCode);
		params.addBodyParameter("roomTypeCode", "" + roomTypeCode);
		params.addBodyParameter("numberOfRoomsRequested", "" + numberOfRoomsRequested);
		// The reservation info is serialized by Gson into one field.
		params.addBodyParameter("ReservationInfo", "" + new Gson().toJson(reservationInfo).toString());
		params.addBodyParameter("includeDetails" , "true");
		// additionalInfo goes out as additionInfo.
		params.addBodyParameter("additionInfo" , additionalInfo);

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/submitExpediaHotelRecord.do", params, callBack, "hotel/submitExpediaHotelRecord.do");
	}

	/**
	 * Cancels through the whole order bean serialized by Gson. reason is sent only when non-empty,
	 * and no sign is sent.
	 */
	public void cancelExpediaReservation(NewOrderInfoBean orderInfoBean, String reason, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.addBodyParameter("orderInfo", new Gson().toJson(orderInfoBean).toString());
		// Empty reasons are left out rather than sent blank.
		if(!TextUtils.isEmpty(reason)) {
			params.addBodyParameter("reason", "" + reason);
		}

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/cancelExpediaReservation.do", params, callBack, "hotel/cancelExpediaReservation.do");
	}

	/**
	 * Reserves with the whole order bean as Gson JSON, without a sign.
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
		// orderInfo is a small JSON object built from the two strings, e.g.
		// {"id":"17","orderType":"hotel"}; a put failure is only printed.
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
		// Reserves a credit-paid order, with reservation and address info each serialized by Gson.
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
	 * Pages through the user's orders, optionally filtered by type.
	 */
	public void getOrderByTypeByPage(final int pageNum,int count,String type ,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		// The sign covers the stored user id under the order channel.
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
		// Wraps the caller's callback so that both outcomes arrive through onSuccess.
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"order/getOrderByTypeByPage.do", params, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if(callBack!=null)
					callBack.onSuccess(result,isSuccess);
			}

			// A failure is delivered as onSuccess with the error message and false, so the
			// caller's onFailure is never called.
			@Override
			public void onFailure(HttpException exception, String error) {
				if(callBack!=null)
					callBack.onSuccess(error,false);
			}
		}, "order/getOrderByTypeByPage.do");
	}
	
	
	/**
	 * Mixes placement: customer fields, locale and currency go in the query, while user, itinerary
	 * and email go in the body.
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
	 * Records a usage event for the device. A userId of -1 is sent as 0.
	 */
	public void addStaticRecord(long userId,double lat,double lng,int flag,String phoneBrand,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		// -1 is mapped to 0, so for example -1 goes out as "0" and 42 as "42".
		params.addBodyParameter("userId", "" + (userId==-1?0:userId));
		params.addBodyParameter("IMEI","" + Tools.getIemi());
		params.addBodyParameter("dLat","" + lat);
		params.addBodyParameter("dLng", "" + lng);
		// The brand starts as Build.BRAND. A non-empty phoneBrand is appended after a space, so
		// "Acme" plus "Pro" gives "Acme Pro".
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

	public void reservExpediaHotelDirect(String hotelId, String arrivalDate, String departureDate, String supplierCode, String rateType, int numberOfRoomsRequested, List<RoomInfo> roomUnitList,
			String rateCode, String roomTypeCode,
			long affiliateConfirmationId, long affiliateCustomerId, ReservationInfo reservationInfo
			 , String rateKey, AddressInfoBean addressInfoBean, String chargeableRate, String orderCurrencyCode, long orderId, String orderType,
									  final HttpRequestCallBack2 callBack) {

		// Books directly. supplierCode goes out as supplierType, without the "E" default of
		// submitExpediaHotelRecord.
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
		// The supplier code is sent as given.
		params.addBodyParameter("supplierType", "" + supplierCode);
		params.addBodyParameter("rateCode", "" + rateCode);
		params.addBodyParameter("roomTypeCode", "" + roomTypeCode);
		params.addBodyParameter("numberOfRoomsRequested", "" + numberOfRoomsRequested);
		params.addBodyParameter("ReservationInfo", "" + new Gson().toJson(reservationInfo).toString());
		params.addBodyParameter("AddressInfo","" + new Gson().toJson(addressInfoBean).toString());
		params.addBodyParameter("rateKey","" + rateKey);
		params.addBodyParameter("chargeableRate","" + chargeableRate);
		params.addBodyParameter("currencyCode","" + orderCurrencyCode);

		// orderInfo is built like the String overload of reservExpediaHotel, but with the id as a
		// long.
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
	 * Asks for the payment modes of one hotel. All values go in the query, and no sign is sent.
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
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl+"hotel/getExpediaPaymode.do", params, callBack, "getExpediaPaymode.do");
	}


    /**
     * Cancels a reservation. Everything goes in the query, including the order JSON with
     * confirmationNumber; reason only when non-empty.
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

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",orderId);
            jsonObject.put("orderType",orderType);
            jsonObject.put("confirmationNumber",confirmationNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The order JSON travels as a query parameter.
        params.addQueryStringParameter("orderInfo", jsonObject.toString());
        params.addQueryStringParameter("userId", "" + SettingUtil.getInstance().getUserId());
        params.addQueryStringParameter("loginId", "" + SettingUtil.getInstance().getLoginId());

        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "hotel/cancelExpediaReservation.do", params, callBack, "cancelExpediaReservation.do");
    }


	/**
	 * Sends the voucher key with the stored user and login ids.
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
	 * message is optional and is left out when empty.
	 */
	public void bookMybookingsMsg(final long itineraryId, final long itemId,String type,String message,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("itineraryId", "" + itineraryId);
		params.addQueryStringParameter("itemId", "" + itemId);
		params.addQueryStringParameter("type", "" + type);
		// An empty message leaves the parameter out entirely.
		if(!TextUtils.isEmpty(message))
		   params.addQueryStringParameter("message", "" + message);
		params.addQueryStringParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("loginId", "" + SettingUtil.getInstance().getLoginId());

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"viator/bookMybookingsMsg.do", params, callBack, "bookMybookingsMsg.do");
	}

	/**
	 * Sends the product code with the stored user and login ids.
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
	 * sign and channel go in the body and the rest in the query. The sign covers the authorization
	 * code, and platform is the argument, not the platform field.
	 */
	public void weChatLogin(String code,String appid,String language,String country
			,String imei,String token,String platform,HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		// The sign hashes the code, so a different code gives a different sign.
		params.addBodyParameter("sign", getUserSignSHA1(code));
		params.addBodyParameter("channel", userChannel);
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
	 * requestFlag is echoed back unchanged, so a caller can tell overlapping searches apart.
	 */
	public interface SearchUserCallBack{
		void searchUserCallBack(boolean isSuccess, String result,int requestFlag);
	}

	/**
	 * Searches through HttpUtiils with an OkHttp StringCallback instead of sendRequest. This
	 * method itself does no connectivity check and does not run isSuccess, so its flag only tells
	 * whether a response arrived.
	 */
	public void searchUser(final String key, final int pageNum,final int requestFlag,final SearchUserCallBack callBack) {
		// A plain map replaces RequestParams on this path. The fields match the other searchUser,
		// including the fixed count "50".
		Map<String, String> params = new HashMap<>();
		params.put("loginId", "" + SettingUtil.getInstance().getLoginId());
		params.put("channel", userChannel);
		params.put("sign", getUserSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.put("userId", "" + SettingUtil.getInstance().getUserId());
		params.put("key", key);
		params.put("pageNum", "" + pageNum);
		params.put("count", "50");

		// Errors and responses are mapped onto SearchUserCallBack, with requestFlag passed back
		// each time.
		HttpUtiils.searchUser(params, new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1, int id) {
				// An error reports false with an empty result.
				if(callBack!=null){
					callBack.searchUserCallBack(false, "",requestFlag);
				}
			}
			@Override
			public void onResponse(String response, int id) {
				// Any response, whatever its code field, is reported as true with the raw text.
				if(callBack!=null){
					callBack.searchUserCallBack(true, response, requestFlag);
				}
			}
		});
	}
}
