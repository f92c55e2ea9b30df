/*
 * Starts a WeChat payment (payType 4) or an Alipay payment (payType 3) and reports outcomes as
 * integer codes through a PayCallBack held in the static PayResultLogic.back. showTipByResult maps
 * those codes to message strings. The checks run in order: WeChat app presence first, then
 * network, then the payment call.
 */
package com.synoria.utils;

import android.content.Context;

import com.common.utils.tools.WxTools;
import com.synoria.billing.AlipayUtils;
import com.synoria.billing.WeChatPay;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.logic.PayResultLogic;
import com.dorlanor.R;

public class PayUtils {
    public interface PayCallBack{
        void payResult(int payType,int payResult);
    }
    public static void pay(final Context context, final int payType, final NewOrderInfoBean orderInfoBean, PayCallBack back){
        // Stored statically so that payment callbacks, which outlive this call, can reach the
        // caller; a later pay call replaces it.
        PayResultLogic.back = back;
        if(payType == 4
                && !WxTools.getInstance(SynoriaApplication.getInstance(), "YOUR_WECHAT_APP_ID").isWXAppInstalled()){
            PayResultLogic.back.payResult(payType,1);
        }else if(!Tools.isNetworkConnected()){
            PayResultLogic.back.payResult(payType,6);
        }else if(payType == 4){
            WeChatPay.pay(orderInfoBean, new AlipayUtils.PayCallBack() {
                @Override
                public void callback(String result, boolean isSuccess) {
                    if(!isSuccess) {
                        PayResultLogic.back.payResult(payType,4);
                    }
                }
            });
        } else if(payType == 3){
            AlipayUtils.pay(context, orderInfoBean, new AlipayUtils.PayCallBack() {
                @Override
                public void callback(String result, boolean isSuccess) {
                    if(isSuccess) {
                        PayResultLogic.back.payResult(payType,3);
                    }else{
                        PayResultLogic.back.payResult(payType,4);
                    }
                }
            });
        }
    }


    public static int showTipByResult(int payResult){
        int msgResoureId = 0;
        // Codes 2 and 4 share the failure text, and unknown codes return 0, meaning no message.
        switch (payResult){
            case 1:
                msgResoureId = R.string.sNoWechat;
                break;
            case 3:
                msgResoureId = R.string.sPaymentSucceed;
                break;
            case 5:
                msgResoureId = R.string.sPaymentCancel;
                break;
            case 6:
                msgResoureId = R.string.sInternetClosed;
                break;
            case 2:
            case 4:
                msgResoureId = R.string.sPaymentFail;
                break;
            default:
                msgResoureId = 0;
                break;
        }
        return msgResoureId;
    }
}
