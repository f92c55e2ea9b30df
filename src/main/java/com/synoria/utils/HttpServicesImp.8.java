package com.synoria.utils;
import com.synoria.CTopWnd;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpServicesImp {
    public interface HttpRequestCallBack {
        void onSuccess(final String result, boolean isSuccess);
        void onFailure(final HttpException e, final String msg);
    }

    public interface HttpRequestCallBack2 {
        void onSuccess(final String result, boolean isSuccess);
        void onFailure(final HttpException e, final String msg);
    }
    /**
     * Timeout in milliseconds, 15 * 1000 = 15000, handed to every HttpUtils built below.
     */
    private int timeout = 15 * 1000;
    /**
     * Sent as the channel parameter on every cab order request.
     */
    private String orderChannel = "order_module";
    /**
     * Uploads every file in the map as one multipart POST on a new background thread, so the
     * callback runs off the calling thread. The map key becomes the filename sent to the server,
     * and the value is the file read from disk. Progress is logged under a tag made from the start
     * time in milliseconds.
     */
    public void uploadFiles(final Map<String, File> file, final HttpRequestCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Tools.addDebuglog("tag=" + time + ",uploadFile start time" + DateUtils.longToStr(time, DateUtils.ZH_TIME_FORMAT_ONE), "synoriaUploadFile.txt");
                HttpURLConnection httpConn = null;
                DataOutputStream out = null;
                BufferedReader reader = null;
                // The same boundary string goes into the Content-Type header and every part
                // delimiter; changing one without the other breaks the body, and it must never
                // occur inside any uploaded file's bytes.
                String BOUNDARY = "Boundary-b1ed-4060-99b9-fca7ff59c113";
                String newLine = "\r\n";
                try {
                    URL url = new URL(VersionDef.UPLOADFILEURL + "Upload/uploadFiles.do");
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setDoOutput(true);
                    // Uploads get their own limits, 60 s to connect and 120 s per read, instead of
                    // the 15 s timeout field the other requests use.
                    httpConn.setConnectTimeout(60 * 1000);
                    httpConn.setReadTimeout(120 * 1000);
                    httpConn.setRequestMethod("POST"); // Post 方式
                    httpConn.setUseCaches(false); // Post 方式不能使用缓存
                    // 设置请求头信息
                    httpConn.setInstanceFollowRedirects(true);
                    httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                    // Headers and request properties must all be set before connect; setting them
                    // afterwards throws IllegalStateException.
                    httpConn.connect();
                    // 设置输出流
                    out = new DataOutputStream(httpConn.getOutputStream());
                    if (file != null) {
                        for (Map.Entry<String, File> entry : file.entrySet()) {
                            Tools.addDebuglog("tag=" + time + ",uploadFileName=" + entry.getValue().getName(), "synoriaUploadFile.txt");
                            // Each part begins with "--" plus the boundary and a blank CRLF line
                            // ends its headers; every part uses the field name "file" and only the
                            // map key varies, as the filename.
                            String header = "--" + BOUNDARY + newLine + "Content-Type: application/octet-stream"
                                    + newLine + "Content-Disposition: form-data; filename=\"" + entry.getKey()
                                    + "\"; name=\"file\"" + newLine + newLine;
                            out.writeBytes(header);
                            // 读取文件内容到输出流
                            InputStream is = new FileInputStream(entry.getValue());
                            byte[] bytes = new byte[1024];
                            int len;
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
                    // out.size() counts the bytes written through this stream, headers and footer
                    // included, so the logged size is the whole body and not the file total.
                    Tools.addDebuglog("tag=" + time + ",uploadFile size=" + out.size(), "synoriaUploadFile.txt");
                    out.flush();
                    out.close();
                    // getResponseCode blocks until the server answers, so the connect and read
                    // timeouts set above bound this wait as well.
                    int resCode = httpConn.getResponseCode();
                    // Only exactly 200 counts as success; any other code, 201 and 204 included,
                    // goes to onFailure with the numeric code as text.
                    if (resCode == 200) {
                        long timeEnd = System.currentTimeMillis();
                        Tools.addDebuglog("tag=" + time + ",uploadFile end time=" + DateUtils.longToStr(timeEnd, DateUtils.ZH_TIME_FORMAT_ONE) + " use time=" + (timeEnd - time), "synoriaUploadFile.txt");
                        reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                        StringBuffer s = new StringBuffer();
                        String tmp;
                        while ((tmp = reader.readLine()) != null) {
                            s.append(tmp);
                        }
                        if (callBack != null) {
                            // The boolean comes from isSuccess applied to the body, so an HTTP 200
                            // can still report false to the callback.
                            callBack.onSuccess(s.toString(), isSuccess(s.toString()));
                        }

                    } else {
                        HttpException exception = new HttpException();
                        if (callBack != null) {
                            callBack.onFailure(exception, resCode + "");

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final HttpException exception = new HttpException();
                    // The original cause is not chained; only its stack trace is copied, and its
                    // message is passed separately as msg, which may be null.
                    exception.setStackTrace(e.getStackTrace());
                    if (callBack != null) {
                        callBack.onFailure(exception, e.getMessage());
                    }
                } finally {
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
        // childages is omitted when null so the server falls back to its own value;
        // getHotelDetailInfor adds it without this check.
        if (childages != null)
            params.addBodyParameter("childages", childages);
        params.addBodyParameter("sort", sort);
        // isESC picks descending order; false sends "asc".
        if (isESC)
            params.addBodyParameter("order", "desc");
        else
            params.addBodyParameter("order", "asc");
        // Every hotel search asks for available hotels only and leaves out the full room type
        // list.
        params.addBodyParameter("allroomtypes","false");
        params.addBodyParameter("availonly", "true");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                "http://192.168.16.236:8086/TravelAction/outer/hotel/getHotelGenInfor.do", params, callBack,
                "getHotelGenInforByPosition");
    }
    /**
     * Same endpoint as getHotelGenInforByPosition but keyed by hotel ids, always sorted by price
     * descending.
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
     * Unlike the two searches above, sorting is by price ascending and childages is always sent.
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
    public void deleteSnapshots(String ids, HttpRequestCallBack callBack ) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("ids",ids);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "waze/deleteSnapShot.action", params, callBack,
                "getHotelGenInforByIds");
    }

    /**
     * Results go back through a SocketServiceImp callback: on success the photo order in the JSON
     * is reversed by CTopWnd before delivery, and on any failure the callback gets null, so
     * callers must handle null.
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
                        // callBack is used without a null check, so a null callback throws here on
                        // success.
                        String reverResult = CTopWnd.RevertJSONPhotoSequence(result);
                        callBack.callback(reverResult);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        callBack.callback(null);
                    }
                },"poiinfor/getBoobuzInfo.action");
    }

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
    public void deleteSnapshot(long snapshotId ,int waze,final HttpRequestCallBack2 callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameter("snapshotId", snapshotId + "");
        params.addBodyParameter("type", waze + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "waze/deleteSnapshort.action", params, callBack,"waze/deleteSnapshort.action");
    }
    public void dislikeExperience(long poiId , HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        // The id goes in the query string while the user JSON goes in the body; the delete and
        // dislike calls below use the same split.
        params.addQueryStringParameter("experienceId", poiId + "");
        params.addBodyParameter("user","" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "experience/dislikeExperience.action", params, callBack,"dislikeExperience.action");
    }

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
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commentId", commentId + "");
        params.addQueryStringParameter("poiName", poiName);
        params.addQueryStringParameter("poiLat", poiLat + "");
        // Coordinates are ints here, so the caller has to give them in whatever integer scale the
        // server expects; they are not converted.
        params.addQueryStringParameter("poiLng", poiLng + "");
        params.addBodyParameter("user", "" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "commentofflinePOI/deleteOfflinePOIComment.action", params, callBack,"deleteOfflinePoiReview.action");
    }


    public void deleteReply(long commentId , long replyId,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commentId", commentId + "");
        params.addQueryStringParameter("replyId", replyId + "");
        params.addBodyParameter("user","" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "comment/deleteReply.action", params, callBack,"deleteReply.action");
    }

    public void dislikeComment(long commentId,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commentId",commentId + "");
        params.addBodyParameter("user","" + ToJsonUtils.getUserJson().toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "comment/dislikeComment.action", params, callBack,"dislikeComment.action");
    }

    /**
     * Every cab order call signs with getOrderSignSHA1 over the user id as text, and sends loginId
     * and the channel alongside it.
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
        // A car option id of 0 means none and is sent as an empty string instead of "0".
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
        // The passenger name is converted with getPinYin before sending.
        String passengerName = Tools.getPinYin(cabOrderBean.getPassengerName());
        params.addQueryStringParameter("passengerName", passengerName);
        params.addQueryStringParameter("passengerPhone", cabOrderBean.getPassengerPhone());
        params.addQueryStringParameter("customerInformation", cabOrderBean.getLeaveMsg());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.SERVICEURL + "/order/createECabRide.do", params, callBack,"createECabRide");
    }
    /**
     * Same as createCabRide plus fare, a fixed CNY currency and the client clock as createTime in
     * milliseconds, and it posts to submitECabRide instead.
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
        params.addQueryStringParameter("rate", cabOrderBean.getFareAmount());
        params.addQueryStringParameter("currency", "CNY");
        params.addQueryStringParameter("createTime", System.currentTimeMillis() + "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.SERVICEURL + "/order/submitECabRide.do", params, callBack,"submitECabRide");
    }

    /**
     * Tells the server that prepayment for the order in getOid succeeded; it carries only the
     * signing fields, userId and orderId.
     */
    public void prePayECabRideSucceed(ECabOrderBean cabOrderBean,final HttpRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("channel",orderChannel);
        params.addQueryStringParameter("sign",getOrderSignSHA1(cabOrderBean.getUserId() + ""));
        params.addQueryStringParameter("userId", cabOrderBean.getUserId() + "");
        params.addQueryStringParameter("orderId", cabOrderBean.getOid() + "");
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.SERVICEURL + "/order/prePayECabRideSucceed.do", params, callBack,"prePayECabRideSucceed");
    }


}
