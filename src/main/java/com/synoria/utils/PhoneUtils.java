/*
 * Hands phone numbers, email addresses and URLs to other activities: the dialer, the SMS composer,
 * the mail client and the in-app BrowserActivity. The phone and SMS paths first check for a SIM
 * card and show a toast when there is none. The launching methods ignore empty input and swallow
 * any exception, so failures are silent. replace rewrites fixed substrings in a URL.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.synoria.map.BrowserActivity;
import com.dorlanor.R;

public class PhoneUtils {
    // 拨打电话
    public static void callPhoneNumber(final Context context,final String strPhoneNumber) {
        // Any exception, such as no activity being able to handle the intent, ends in the empty
        // catch below.
        try {
            if (!TextUtils.isEmpty(strPhoneNumber))// 如果电话不为空然后拨打
            {

                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(SynoriaApplication.TELEPHONY_SERVICE);
                int simState = tm.getSimState(); // 获取手机卡状态
                if(simState == TelephonyManager.SIM_STATE_ABSENT){//无sim卡
                    Toast.makeText(context,context.getResources().getString(R.string.sNoSimCard),Toast.LENGTH_SHORT).show();
                }else{
                    Intent i = new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    i.setAction(Intent.ACTION_DIAL);
                    i.setData(Uri
                            .parse("tel:" + strPhoneNumber)); // 电话路径
                    context.startActivity(i);
                }

            }
        } catch (Exception e) {

        }
    }

    public static void sendSMS(final Context context, final String strPhoneNumber) {
        try {
            if(!TextUtils.isEmpty(strPhoneNumber)) {


                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(SynoriaApplication.TELEPHONY_SERVICE);
                int simState = tm.getSimState(); // 获取手机卡状态
                if(simState == TelephonyManager.SIM_STATE_ABSENT){//无sim卡
                    Toast.makeText(context,context.getResources().getString(R.string.sNoSimCard),Toast.LENGTH_SHORT).show();
                }else {

                    Uri uri = Uri.parse("smsto:" + strPhoneNumber);
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            uri);
                    // Prefills the message body with a single space.
                    intent.putExtra("sms_body", " ");
                    context.startActivity(intent);
                }
            }
        }
        catch (Exception e){

        }
    }
    public static String replace(String url)
    {
        // Only the first matching pattern, in this order, is rewritten, but every occurrence of it
        // is: a-vend?me-vend?me becomes a-vendome-vendome, and any ?tel in the same URL stays. A
        // null url throws NullPointerException, which is not caught here.
        if (url.contains("vend?me")) {
            url = url.replace("vend?me", "vendome");
        } else if (url.contains("ran?ois")) {
            url = url.replace("ran?ois", "rancois");
        } else if (url.contains("ar?ons")) {
            url = url.replace("ar?ons", "arcons");

        } else if (url.contains("?tel")) {
            url = url.replace("?tel", "otel");
        }
        return  url;
    }
    public static void openWebPage(Context context, String strURL) {
        try
        {
             // Passes the address unchanged as the url extra.
             Intent intent = new Intent(context,BrowserActivity.class);
            intent.putExtra("url", strURL);
            context.startActivity(intent);
        }
        catch(Exception e)
        {

        }

    }
    // 发送邮件
    public static void sendEmail(final Context context,final String strEmail) {
        try {
            if (!TextUtils.isEmpty(strEmail)){
                // ACTION_SENDTO with a mailto: URI limits the choice to email apps.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:"
                        + strEmail));
                context.startActivity(data);
            }

        } catch (Exception e) {

        }
    }
}
