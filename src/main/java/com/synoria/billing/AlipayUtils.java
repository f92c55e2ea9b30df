/*
 * Starts Alipay app payments and reports the outcome through PayCallBack. alipayNoService builds
 * and signs the order string on the device. pay instead asks the server through
 * HttpServicesImp.addAlipayTrade for a ready order string and a trade id. Both paths run the
 * blocking PayTask.payV2 call on a new thread and read its status through PayResult. In pay, a
 * success status from Alipay still needs a successful queryTradeStatus before the callback gets
 * true.
 */
package com.synoria.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.synoria.aplipay.OrderInfoUtil2_0;
import com.synoria.aplipay.PayResult;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayUtils {


    public static String ALI_TRADE_QUERY      = "QUERY TRADE　FAIL" ;
    /**
     * Message that pay passes with false on every failure path: the server call failed, the JSON
     * could not be parsed, the sign was empty, the Alipay status was not success, or the trade
     * query failed.
     */
    public static String ALI_GET_SIGN_FALI  = "get sign fail"    ;

    /**
     * Receives a message and a success flag. alipayNoService always passes an empty message and
     * calls it from its own payment thread, so any UI work inside must be posted to the main
     * thread.
     */
    public interface PayCallBack{
        public void callback(String string,boolean bsuccess);
    }


    /**
     * The context must be an Activity because it is cast for PayTask inside the thread. A
     * non-Activity context throws there, and the callback is never called.
     */
    public static void alipayNoService( final Context context, String subject,final float price,final PayCallBack back) {
        // 构建支付订单信息
        Map<String, String> params = OrderInfoUtil2_0
                .buildOrderParamMap( "YOUR_ALIPAY_APP_ID", false,price, subject);
        // The sign is computed over the same params map that buildOrderParam serializes, and it is
        // appended after an '&'. Any change to params must therefore be made before this call.
        String sign = OrderInfoUtil2_0.getSign(params,"YOUR_ALIPAY_RSA_PRIVATE_KEY",false);
        // 订单信息
        final String orderInfo = OrderInfoUtil2_0
                .buildOrderParam(params)
                + "&" + sign;
        // payV2 blocks until the user leaves the Alipay flow, so it runs on its own thread instead
        // of the caller's.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                PayResult payResult = new PayResult(result);

                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    back.callback("",true);
                } else {
                    back.callback("", false);
                }
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    public static void pay(final Context context, NewOrderInfoBean bean, final PayCallBack callBack){
        Debuglog.i("支付","调用支付宝支付");

        HttpServicesImp.getInstance().addAlipayTrade(bean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    try {
                        JSONObject obj=new JSONObject(result);
                        // optString gives an empty string when sign is missing, and the isEmpty
                        // check below turns that into a failure. optInt gives 0 for a missing or
                        // non-numeric tradeId, and that 0 is then used in the trade query.
                        final String sign=obj.optString("sign");
                        final long tradeId =obj.optInt("tradeId");
                        if(!TextUtils.isEmpty(sign)){
                            // The server's sign field is used as the whole order string for payV2.
                            // It is not appended to locally built params as in alipayNoService.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask((Activity) context);
                                    // 调用支付接口，获取支付结果
                                    Map<String, String> result = alipay.payV2(sign, true);
                                    Debuglog.i("msp",result.toString()+"   "+alipay.getVersion());
                                    PayResult payResult = new PayResult(result);
                                    String resultStatus = payResult.getResultStatus();
                                    // 判断resultStatus 为9000则代表支付成功
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        // A success status from Alipay is not reported directly.
                                        // The server is queried for this user's tradeId, and only
                                        // a successful query reports true; the query's response
                                        // body is not inspected.
                                        HttpServicesImp.getInstance().queryTradeStatus( SettingUtil.getInstance().getUserId(), tradeId,new HttpServicesImp.HttpRequestCallBack() {
                                            @Override
                                            public void onSuccess(String result, boolean isSuccess) {
                                                if(!isSuccess){
                                                    callBack.callback(ALI_GET_SIGN_FALI,false);
                                                }else {
                                                        callBack.callback("",true);
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException exception, String errmsg) {
                                                callBack.callback(ALI_GET_SIGN_FALI,false);
                                            }
                                        });
                                    } else {
                                        callBack.callback(ALI_GET_SIGN_FALI,false);
                                    }
                                }
                            };
                            // 在子线程中调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }else{
                            callBack.callback(ALI_GET_SIGN_FALI,false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.callback(ALI_GET_SIGN_FALI,false);
                    }
                }else{
                    callBack.callback(ALI_GET_SIGN_FALI,false);
                }
            }

            @Override
            public void onFailure(HttpException exception, String errmsg) {
                callBack.callback(ALI_GET_SIGN_FALI,false);
            }
        });
    }


}
