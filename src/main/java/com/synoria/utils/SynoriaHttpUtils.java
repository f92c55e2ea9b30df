/*
 * Sends form POSTs to the app's service through OkGo's shared client, with responses delivered to
 * a SynoriaStringBack, and cancels OkGo requests by tag or all at once.
 */
package com.synoria.utils;

import com.synoria.callback.SynoriaStringBack;
import com.lzy.okgo.OkGo;

import java.util.Map;

public class SynoriaHttpUtils {
    private static final String SERVICEURL = VersionDef.SERVICEURL;
    /**
     * SERVICEURL must end with '/', since the path is appended to it directly.
     */
    private static final String queryTripSharingHotalURL=SERVICEURL+"tripsharing/addTripSharing.do";

    public static void querydeletePaymentMode(Map<String, String> map, SynoriaStringBack stringCallback) {
        Debuglog.d("queryTripSharingAroundByPageURL",queryTripSharingHotalURL);
        executePost(queryTripSharingHotalURL,map, stringCallback);
    }

    /**
     * Each map entry becomes a form parameter; execute returns at once, and the response reaches
     * stringCallback later.
     */
    public static void executePost(String url, Map<String, String> map, SynoriaStringBack stringCallback) {
        OkGo.<String>post(url)
                .params(map)
                .execute(stringCallback);
    }

    /**
     * Cancels only requests tagged with tag; cancelPost below cancels every OkGo request, this
     * class's or not.
     */
    public void cancelTagPost(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    public void cancelPost() {
        OkGo.getInstance().cancelAll();
    }
}
