/*
 * Runs the hotel search and booking calls against a remote hotel service and turns the replies
 * into beans that are handed to caller callbacks. The price searches (by id list, by a city's
 * saved filter, by location, and the next page from a cache key) all feed their replies through
 * parseHotelList. That parser also stores the reply's customer session id in the shared phone
 * header, which the cache-paging request later reads back, so a location search has to run before
 * paging. Room lookup parses each room into a booking bean. Booking first submits a record to the
 * app server and then reserves the room with the order id it returns. Successful HTTP replies are
 * parsed on a new background thread, so callbacks can arrive off the caller's thread.
 */
package com.synoria.map.logics;

import android.text.TextUtils;

import com.amazonaws.util.StringUtils;
import com.common.download.ParseJson;
import com.common.utils.tools.HeaderUtils;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.db.FilterOperDb;
import com.synoria.map.HotelInfoBean;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.CheckOutBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.ExpediaOrderAdditionalBean;
import com.synoria.map.bean.HotelListBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.HotelRoomResponseBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.RoomImageBean;
import com.synoria.map.bean.RoomImages;
import com.synoria.map.bean.RoomInfo;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索酒店的逻辑类
 */
public class HotelLogic {
    /**
     * Lazily created shared instance; the class keeps no other state, so every caller works
     * through the same object.
     */
    private static HotelLogic instance;
    /**
     * Takes the class lock on every call, so two threads that arrive together cannot each build
     * their own instance.
     */
    public static HotelLogic getInstance() {
        synchronized(HotelLogic.class) {
            if (instance == null) {
                instance = new HotelLogic();
            }
        }
        return instance;
    }


    /**
     * 根据酒店ID列表查询酒店的价格等信息
     *
     * @param hotelIdList      酒店的ID列表
     * @param numberOfResults  返回的酒店的最大数量
     * @param roomGroup        房间的信息
     * @param days             预订的天数
     */
    public void getHotelPriceByList(String hotelIdList, String arrivalDate, String departureDate, final int numberOfResults, String roomGroup, final int days, final HotelPriceCallBack callBack) {
        // Without a callback there is nowhere to send a result, so no request is made.
        if (callBack == null) {
            return;
        }
        //没有酒店Id, 无法查询
        if (TextUtils.isEmpty(hotelIdList)) {
            callBack.callBack(false, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The client IP is sent only when the header has a non-blank value; the other request
        // fields are always sent.
        if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
            params.put("customerIpAddress",HeaderUtils.getPhoneHeader().getIpAddress());
        }
        // Built as name/version (client), with a trailing space.
        params.put("customerUserAgent","boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");
        params.put("locale",""+ Tools.getHotelLocale());
        params.put("currencyCode", UnitConvert.getRequestCurrencyStr());
        params.put("hotelIdList",""+hotelIdList);
        // Asks for rates only, without hotel details; the location search sends true instead.
        params.put("includeDetails","false");
        params.put("arrivalDate",""+ arrivalDate);
        params.put("departureDate", "" + departureDate);
        params.put("numberOfResults", "" + numberOfResults);
        params.put("RoomGroup", "" + roomGroup);
        params.put("options", "ROOM_RATE_DETAILS"); //标记价格详情
        params.put("rateType", "MerchantStandard|DirectAgency");
        // The error path calls back on whatever thread the HTTP library uses, while the success
        // path switches to a new thread.
        HttpUtiils.searchExpediaHotelByIdList(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callBack.callBack(false, null);
            }

            @Override
            public void onResponse(final String response, int id) {
                // Parsing runs off the HTTP callback thread because the reply is rewritten and
                // parsed several times.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Debuglog.d("searchExpediaHotelByIdList", response);
                        HotelInfoBean bean = parseHotelList(response, days);
                        // A summary list that is present but empty still counts as success, which
                        // is how the two no-result service messages reach the caller.
                        if (bean != null && bean.getHotelList() != null && bean.getHotelList().getHotelSummary() != null) {
                            callBack.callBack(true, bean.getHotelList().getHotelSummary());
                        } else {
                            callBack.callBack(false, null);
                        }
                    }
                }).start();

            }
        });
    }

    /**
     * 解析查询返回的酒店数据信息
     */

    private HotelInfoBean parseHotelList(String result, int days) {
        try {
            String json = ParseJson.jsonToArray(result, "\\\"HotelSummary\\\"");
            json = ParseJson.jsonToArray(json, "\\\"RateInfo\\\"");
            json = ParseJson.jsonToArray(json, "\\\"RoomRateDetails\\\"");
            json = ParseJson.jsonToArray(json, "\\\"NightlyRate\\\"");
            json = ParseJson.jsonToArray(json, "\\\"Surcharge\\\"");
            json = ParseJson.jsonToArray(json, "\\\"HotelFee\\\"");
            // Removes every @ from the text, so a key such as @size is read under the name size.
            json = json.replaceAll("@", "");

            JSONObject responseJson = new JSONObject(json);
            // getString throws when the field is missing, and the catch below then turns that into
            // a null result.
            String hotelResponse = responseJson.getString("response");

            if (hotelResponse != null) {
                JSONObject hotelJson = new JSONObject(hotelResponse);
                JSONObject listResponse = hotelJson.optJSONObject("HotelListResponse");
                if (listResponse != null) {
                    JSONObject error = listResponse.optJSONObject("EanWsError");
                    // Any service error ends parsing here. Only the two messages below are turned
                    // into an empty, final result; every other error returns null, which callers
                    // report as a failure.
                    if (error != null) {
                        String object = error.optString("presentationMessage");
                        if (TextUtils.equals(object, "No Results Available") || TextUtils.equals(object, "TravelNow.com cannot service this request.")) {
                            HotelInfoBean hotelInfoBean = new HotelInfoBean();
                            HotelListBean listBean = new HotelListBean();
                            List<HotelSummary> hotelSummaryList = new LinkedList<>();
                            listBean.setHotelSummary(hotelSummaryList);
                            hotelInfoBean.setHotelList(listBean);
                            // Clears the more-results flag so paging callers stop asking for
                            // further pages.
                            hotelInfoBean.setMoreResultsAvailable(false);
                            return hotelInfoBean;
                        }
                        return null;
                    }

                    Debuglog.d("responseObj", listResponse.toString());
                    String customerSessionId = listResponse.optString("customerSessionId");
                    Debuglog.d("customerSessionId", customerSessionId);
                    // A blank id leaves the stored one alone. getMoreHotelPriceListByCache sends
                    // whatever id is stored here, so paging depends on an earlier search having
                    // stored it.
                    if (!StringUtils.isBlank(customerSessionId)) {
                        HeaderUtils.getPhoneHeader().setCustomerSessionId(customerSessionId);
                    }
                    Debuglog.d("PhoneHeader-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
                    Gson gson = new Gson();
                    HotelInfoBean bean = gson.fromJson(listResponse.toString(), HotelInfoBean.class);
                    if (bean == null) {
                        return null;
                    }
                    HotelListBean hotelListBean = bean.getHotelList();
                    if (hotelListBean == null) {
                        hotelListBean = new HotelListBean();
                    }
                    List<HotelSummary> hotelSummaryList = hotelListBean.getHotelSummary();
                    if (hotelSummaryList == null) {
                        hotelSummaryList = new ArrayList<>();
                    }
                    // Stamps the night count on each summary so per-night and total prices can be
                    // derived later; an empty list is left as it is.
                    for (int i = 0; i < hotelSummaryList.size(); i++) {
                        hotelSummaryList.get(i).setDays(days);
                    }

                    return bean;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getHotelPriceByCityByList(int cityId, String hoteIds, HotelPriceCallBack callBack) {
        if (callBack == null) {
            return;
        }
        // Reads the saved filter for this city (record kind 2). With no record, the defaults below
        // apply: room group "2" and no dates.
        DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);

        long checkIn = 0, checkOut = 0;
        String roomGroup = "2";
        if (dbFilterBean != null) {
            checkIn = dbFilterBean.getCheckIn();
            checkOut = dbFilterBean.getCheckOut();
            roomGroup = dbFilterBean.getRoomGroup();
        }
        // A stored check-in of 0 counts as unset. The dates then become tomorrow and the day
        // after, at the current time of day. Example: at noon on day D, check-in is noon on D+1
        // and check-out is noon on D+2. A room group taken from a record is kept even then.
        if (checkIn == 0) {
            Date dt = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dt);
            calendar.add(Calendar.DATE, 1);
            checkIn = calendar.getTime().getTime();
            calendar.add(Calendar.DATE, 1);
            checkOut = calendar.getTime().getTime();
        }
        // Whole days between the two timestamps, rounded to the nearest day. With the default
        // dates one day apart this is 1, also across a daylight saving change.
        int days = DateUtils.getNights(checkIn, checkOut);
        // Timestamps are in milliseconds and are divided by 1000 before formatting. Results are
        // capped at 200 hotels.
        getHotelPriceByList(hoteIds, DateUtils.showDate(checkIn / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOut / 1000, "MM/dd/yyyy"), 200, roomGroup,days, callBack);
    }

    /**
     * 查询某点附近的点
     */
    public void getHotelPriceListByLocation(final int requestFlag, LatLngPoint latLngPoint, int searchRadius, String searchRadiusUnit, String arrivalDate, String departureDate, final int numberOfResults,
            String roomGroup, boolean moreResultsAvailable, String sort, float minRate, float maxRate, int minStar, int maxStar, String propertyCategory, final int days, final HotelPriceCallBack2 callback){
        // A null callback makes the whole call a no-op.
        if(callback != null){
            Map<String,String> params = new HashMap<>();
            if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
                params.put("customerIpAddress",HeaderUtils.getPhoneHeader().getIpAddress());
            }

            params.put("customerUserAgent","boobuz/"+ HeaderUtils.getPhoneHeader().getVersionName()+" ("+ HeaderUtils.getPhoneHeader().getClient()+") ");
            params.put("locale",""+ Tools.getHotelLocale());
            params.put("currencyCode",""+ UnitConvert.getRequestCurrencyStr());
            // latLngPoint must not be null; it is dereferenced at once.
            params.put("latitude",""+ latLngPoint.dlat);
            params.put("longitude",""+ latLngPoint.dlng);
            // A radius of 30 is sent as 80; any other value is sent unchanged.
            params.put("searchRadius",""+ (searchRadius == 30? 80 : searchRadius));
            params.put("searchRadiusUnit",""+ searchRadiusUnit);
            params.put("arrivalDate",""+ arrivalDate);
            params.put("departureDate",""+ departureDate);
            params.put("numberOfResults",""+ numberOfResults);
            params.put("RoomGroup", roomGroup);
            params.put("sort", sort);
            params.put("includeDetails", "true");
            params.put("rateType", "MerchantStandard|DirectAgency");
            Debuglog.i("@@##", "minStar" + minStar + " " + "maxStar " + maxStar);
            // The full range 1–5, or 0–0, sends no star filter. Any other pair is sent as given;
            // for example 3 and 5 send minStarRating=3 and maxStarRating=5.
            if ((minStar == 1 && maxStar==5) || (minStar==0 && maxStar==0)) {
                //全部星级，不限定星级的范围。
            }
            else {
                //筛选查询星级的范围。
                params.put("minStarRating", minStar+"");
                params.put("maxStarRating", maxStar+"");
            }
            params.put("moreResultsAvailable", ""+moreResultsAvailable);
            // A rate of 0 means no bound, so that field is left out. Minimum and maximum are
            // decided separately.
            if(minRate != 0){
                params.put("minRate",""+ minRate);
            }

            if(maxRate != 0){
                params.put("maxRate",""+ maxRate);
            }

            if(!TextUtils.isEmpty(propertyCategory)){
                params.put("propertyCategory",""+ propertyCategory);
            }
            HttpUtiils.searchExpediaHotelByLocation(params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Debuglog.i("!!@@", "load hotel  failed"+e.toString());
                    // Echoes numberOfResults as the page size and requestFlag as the tag on every
                    // path, so the caller can match each answer to its request.
                    callback.callBack(false,null,false, "", "", numberOfResults, requestFlag);
                }

                @Override
                public void onResponse(final String response, int id) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HotelInfoBean hotelInfoBean = parseHotelList(response, days);
                            if (hotelInfoBean != null && hotelInfoBean.getHotelList() != null && hotelInfoBean.getHotelList().getHotelSummary() != null)
                            {
                                // The cache key and cache location from this reply are what the
                                // caller passes to getMoreHotelPriceListByCache to fetch the next
                                // page.
                                callback.callBack(true, hotelInfoBean.getHotelList().getHotelSummary(), hotelInfoBean.isMoreResultsAvailable(), hotelInfoBean.getCacheKey(), hotelInfoBean.getCacheLocation(), numberOfResults, requestFlag);
                            }
                            else {
                                callback.callBack(false, null, false, "", "", numberOfResults, requestFlag);
                            }
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * 获取更多的点
     */
    public void getMoreHotelPriceListByCache(final int requestFlag, String cacheKey, String cacheLocation, final int days, final HotelPriceCallBack2 callback){
        if(callback != null){
            Map<String, String> params = new HashMap<>();
            // Unlike the other searches, this one checks the header for null first. Without a
            // header, no IP, agent or session id is sent.
            if (HeaderUtils.getPhoneHeader() != null) {
                if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
                    params.put("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
                }
                params.put("customerUserAgent", "boobuz/" + HeaderUtils.getPhoneHeader().getVersionName() + " (" + HeaderUtils.getPhoneHeader().getClient() + ") ");
                Debuglog.d("queryMoreHotelByLocation-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
                // The session id is the one parseHotelList stored from an earlier reply, and it
                // ties this page request to that search.
                params.put("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
            }
            params.put("locale", "" + Tools.getHotelLocale());
            params.put("currencyCode", "" + UnitConvert.getRequestCurrencyStr());
            params.put("cacheKey", "" + cacheKey);
            params.put("cacheLocation", "" + cacheLocation);
            HttpUtiils.queryMoreHotelByLocation(params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The page size is reported as 0 on every path of this call, because paging
                    // asks for no result count.
                    callback.callBack(false, null, false, "", "", 0, requestFlag);

                }

                @Override
                public void onResponse(final String response, int id) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HotelInfoBean hotelInfoBean = parseHotelList(response, days);
                            if (hotelInfoBean != null && hotelInfoBean.getHotelList() != null && hotelInfoBean.getHotelList().getHotelSummary() != null)
                            {
                                callback.callBack(true, hotelInfoBean.getHotelList().getHotelSummary(), hotelInfoBean.isMoreResultsAvailable(), hotelInfoBean.getCacheKey(), hotelInfoBean.getCacheLocation(), 0, requestFlag);
                            }
                            else {
                                callback.callBack(false, null, false, "", "", 0, requestFlag);
                            }
                        }
                    }).start();

                }
            });
        }
    }

    /**
     * 解析房间查询结果
     */
    private HotelRoomCallBackBean parseRoom(String result, String roomGroup, String bookingId, String hotelName, long checkIn, long checkOut, String hotelAddress) {

        // The bean is created first and filled step by step; on any exception it is replaced by
        // null, so a partly built result is never returned.
        HotelRoomCallBackBean bean = new HotelRoomCallBackBean();
        // Here @ is removed before the key rewrites, the reverse of parseHotelList; the key
        // patterns hold no @, so they are unaffected.
        result = result.replaceAll("@","");
        result = ParseJson.jsonToArray(result,"\\\"BedType\\\"");
        result = ParseJson.jsonToArray(result,"\\\"RateInfo\\\"");
        result = ParseJson.jsonToArray(result,"\\\"NightlyRate\\\"");
        result = ParseJson.jsonToArray(result, "\\\"RoomImage\\\"");
        result = ParseJson.jsonToArray(result, "\\\"HotelRoomResponse\\\"");
        result = ParseJson.jsonToArray(result, "\\\"ValueAdd\\\"");
        result = ParseJson.jsonToArray(result, "\\\"CancelPolicyInfo\\\"");
        result = ParseJson.jsonToArray(result, "\\\"NightlyRate\\\"");
        result = ParseJson.jsonToArray(result, "\\\"Surcharge\\\"");
        result = ParseJson.jsonToArray(result, "\\\"HotelFee\\\"");
        try{
            JSONObject responseJson = new JSONObject(result);
            // The reply wraps the availability data as a JSON string under response, which is
            // parsed a second time on the next line.
            String response = responseJson.getString("response");

            JSONObject jsonObject = new JSONObject(response);
            // A missing availability object gives null here, and the next line then throws into
            // the catch, so the whole parse returns null.
            JSONObject hotelAvailabilityResponse = jsonObject.optJSONObject("HotelRoomAvailabilityResponse");
            // org.json's optString returns an empty string for a missing key. The two instruction
            // texts are joined with no separator, so "A" and "B" become "AB".
            String checkInInstructions="";
            String optString = hotelAvailabilityResponse.optString("checkInInstructions");
            if(optString!=null){
                checkInInstructions += optString;
            }
            String specialCheckInInstructions = hotelAvailabilityResponse.optString("specialCheckInInstructions");
            if(specialCheckInInstructions!=null){
                checkInInstructions+=specialCheckInInstructions;
            }
            bean.checkInInstructions = checkInInstructions;
            // Both lists start empty, so a reply with no rooms still gives a usable bean whose
            // rooms array stays null.
            bean.payLaterList = new ArrayList<>();
            bean.payNowList = new ArrayList<>();
            JSONArray jsonArray =  hotelAvailabilityResponse.optJSONArray("HotelRoomResponse");
            if(jsonArray!=null&&jsonArray.length()!=0){
                Gson gson = new Gson();
                // Gson reads the room array into one bean per room; each bean is then copied into
                // one booking bean in the same position.
                List<HotelRoomResponseBean> mList = gson.fromJson(jsonArray.toString(), new TypeToken<List<HotelRoomResponseBean>>() {}.getType());
                if (mList!=null&&mList.size()!=0) {
                    POIDetailBookInfoBean[] poiDetailBookInfoBeans = new POIDetailBookInfoBean[mList.size()];
                    for (int i = 0; i < poiDetailBookInfoBeans.length; i++) {
                        HotelRoomResponseBean hotelBean = mList.get(i);
                        POIDetailBookInfoBean bookInfoBean = new POIDetailBookInfoBean();
                        // These flags are fixed for every room built here, marking it as a
                        // bookable product from this service rather than a local entry.
                        bookInfoBean.isOnLine = false;
                        bookInfoBean.m_bHasMultiOptions = false;
                        bookInfoBean.m_bIsProduct = true;
                        bookInfoBean.m_bHasOptions = false;
                        bookInfoBean.m_bIsLocal = false;
                        bookInfoBean.rateCode = hotelBean.getRateCode();
                        bookInfoBean.roomTypeCode = hotelBean.getRoomType().getRoomCode();
                        bookInfoBean.bedTypeList = hotelBean.getBedTypes().BedType;
                        // The first bed type is the default choice. An empty bed type list throws,
                        // and the catch makes the whole result null.
                        bookInfoBean.bedTypeBean = bookInfoBean.bedTypeList.get(0);
                        bookInfoBean.rateInfoBeanList = hotelBean.getRateInfos().RateInfo;
                        bookInfoBean.roomGroup = roomGroup;
                        bookInfoBean.checkInInstruction = bean.checkInInstructions;
                        bookInfoBean.m_Detailinfo = hotelBean.getDecriptionLong();
                        bookInfoBean.m_bIsExpedia = true;
                        bookInfoBean.m_PartnerName = hotelBean.getDiscription();
                        bookInfoBean.m_nMaxPeople = hotelBean.getRateOccupancyPerRoom();
                        bookInfoBean.m_sFreeServer = hotelBean.getFreeServer();
                        bookInfoBean.m_strCancelStr = hotelBean.getCancleStr();
                        bookInfoBean.m_strDescption = hotelBean.getDescriptStr();
                        bookInfoBean.hotelId = bookingId;
                        bookInfoBean.hotelName = hotelName;
                        bookInfoBean.checkIn = checkIn;
                        bookInfoBean.checkOut = checkOut;
                        // Any non-zero minimum guest age sets the child limit to 1; zero sets it
                        // to 0.
                        if (hotelBean.getMinGuestAge()!=0) {
                            bookInfoBean.m_nMaxChild = 1;
                        }else {
                            bookInfoBean.m_nMaxChild = 0;
                        }
                        bookInfoBean.supplierType = hotelBean.getSupplierType();
                        bookInfoBean.smokingPreferences = hotelBean.getSmokingPreferences();
                        RoomImages roomImages = hotelBean.getRoomImages();
                        if(roomImages!=null){
                            List<RoomImageBean> roomImageBeanList = roomImages.RoomImage;
                            if(roomImageBeanList!=null&&roomImageBeanList.size()!=0){
                                List<PhotoInfo> photoInfoList = new ArrayList<>();
                                for (int j = 0; j <roomImageBeanList.size() ; j++) {
                                    PhotoInfo photoInfo = new PhotoInfo();
                                    // The full-size URL replaces every "_s" with "_b" and also
                                    // swaps the image host. The thumbnail only swaps the host.
                                    photoInfo.setUrl(roomImageBeanList.get(j).url.replace("_s", "_b").replace("http://media.expedia.com","http://images.trvl-media.com"));
                                    photoInfo.setThumUrl(roomImageBeanList.get(j).url.replace("http://media.expedia.com","http://images.trvl-media.com"));
                                    photoInfoList.add(photoInfo);
                                    // The first image's full-size URL becomes the room's main
                                    // picture.
                                    if (j==0) {
                                        bookInfoBean.roomUrl = photoInfo.getUrl();
                                    }
                                }
                                bookInfoBean.m_strOnlineUrl = photoInfoList;
                                bookInfoBean.hotelAddress = hotelAddress;
                            }
                        }

                        bookInfoBean.hotelRoomBean = hotelBean;

                        bookInfoBean.hotelAddress = hotelAddress;

                        // A room goes into each list for which it has a rate in that payment mode,
                        // so it can appear in both lists or in neither.
                        if(bookInfoBean.getRateInfoBean(true)!=null){
                            bean.payNowList.add(bookInfoBean);
                        }
                        if(bookInfoBean.getRateInfoBean(false)!=null){
                            bean.payLaterList.add(bookInfoBean);
                        }

                        // isCancel becomes true once any room is refundable in either mode and
                        // never goes back to false. cancelPolicy keeps the last value set, so for
                        // a refundable room the pay-later policy overwrites the pay-now one.
                        if (!bookInfoBean.isNonRefundable(true)) {
                            bean.isCancel = true;
                            bean.cancelPolicy = bookInfoBean.getCancellationPolicyStr(true);
                        }

                        if (!bookInfoBean.isNonRefundable(false)) {
                            bean.isCancel = true;
                            bean.cancelPolicy = bookInfoBean.getCancellationPolicyStr(false);
                        }

                        // While no room so far is refundable, the policy is taken from the current
                        // room, pay-now first and pay-later if that is empty. So the last room
                        // examined decides the text.
                        if (!bean.isCancel){
                            bean.cancelPolicy = bookInfoBean.getCancellationPolicyStr(true);
                            if (TextUtils.isEmpty(bean.cancelPolicy))
                                bean.cancelPolicy = bookInfoBean.getCancellationPolicyStr(false);
                        }

                        poiDetailBookInfoBeans[i] = bookInfoBean;
                    }
                    bean.rooms = poiDetailBookInfoBeans ;
                }
            }


        }catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        // Returns null only when an exception was caught; otherwise the bean is returned even when
        // there are no rooms.
        return bean;
    }

    /**
     * 查找酒店可用的房间
     */
    public void searchAvailableRoom(final String hotelId, final long checkIn, final long checkOut, final String roomGroup, final String hotelName, final String hotelAddress, final HotelRoomCallBack callBack) {
        // Check-in and check-out are millisecond timestamps, formatted from seconds as
        // month/day/year for the request.
        HttpServicesImp.getInstance().searchExpediaAvailableRoom(hotelId, DateUtils.showDate(checkIn / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOut / 1000, "MM/dd/yyyy"), roomGroup, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(final String result, boolean bRemoved) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on a new thread. Success means only that parseRoom returned
                        // a bean, even one with no rooms.
                        HotelRoomCallBackBean bean = parseRoom(result, roomGroup, hotelId, hotelName, checkIn, checkOut, hotelAddress);
                        if (callBack != null) {
                            callBack.callBack(bean != null, bean);
                        }
                    }
                }).start();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The callback may be null here; the search still runs and the result is dropped.
                if (callBack != null) {
                    callBack.callBack(false, null);
                }
            }
        });
    }


    /**
     * 预订房间
     */
    public void reservCreditPayedHotel(final long id, ReservationInfo reservationInfo, final AddressInfoBean addressInfo, final HotelBookCallBack callBack) {
        HttpServicesImp.getInstance().reservCreditPayedHotel(id, reservationInfo, addressInfo, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean removed) {
                try {
                    JSONObject json = new JSONObject(result);

                    // optString gives an empty string for a missing field, and the JSONObject
                    // constructor then throws, which lands in the failure branch with the raw
                    // reply.
                    String response = json.optString("response");
                    String code = json.optString("code");
                    String hotelRoomReservationResponse = new JSONObject(response).optString("HotelRoomReservationResponse");
                    final JSONObject reservationJson = new JSONObject(hotelRoomReservationResponse);
                    // Code 201 carries the service error object, which is tagged with the local
                    // order id before being handed back; code 200 passes the reservation object
                    // through. Any other code, like a reply that cannot be parsed, reports a
                    // failure with the raw reply.
                    if (code.equals("201")) {
                        String eanWsError = reservationJson.optString("EanWsError");
                        JSONObject errorJson = new JSONObject(eanWsError);
                        // Tagging the error with the local order id lets the caller link the
                        // failure to the order created in bookHotel.
                        errorJson = errorJson.put("id", ""+id);
                        callBack.result(false, errorJson.toString());
                    } else if (code.equals("200")) {
                        callBack.result(true, reservationJson.toString());
                    } else {
                        callBack.result(false, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.result(false, result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                try {
                    // A transport failure is reported as a small JSON object with timeout true and
                    // the order id. msg is placed into it as is.
                    String json = "{\"result\":\"" + msg + "\",\"timeout\":true" + ",\"id\":" + id + "}";
                    callBack.result(false, json);
                    Debuglog.i("!!!@@@", "支付超时");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 这个方法时协调本地服务和服务器酒店预订。
     */
    public void bookHotel(CheckOutBean bean, ReservationInfo reservationInfo, final AddressInfoBean addressInfoBean, final HotelBookCallBack callBack) {
        // The room group text is split into one people setting per room. Each room below takes its
        // adult and child counts from the first entry only.
        List<HotelPeopleSetBean> mList = Tools.getPeoleListByRooms(bean.getRoomGroup());
        List<RoomInfo> roomInfoList = new ArrayList<>();
        // Builds one room entry per booked room, using guest i for room i. The guest list must
        // hold at least getCount entries, and mList at least one; otherwise an index exception
        // reaches the caller.
        for (int i = 0; i < bean.getCount(); i++) {
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.setLastName(bean.getGuestList().get(i).getLastName());
            roomInfo.setFirstName(bean.getGuestList().get(i).getFirstName());
            // Every room gets the same bed type id and the smoking preference "S".
            roomInfo.setBedTypeId(bean.getBedTypeBean().getId());   //床的类型
            roomInfo.setChildAges(mList.get(0).getChildAge());  //小朋友的年龄
            roomInfo.setNumberOfAdults(mList.get(0).getAdultCount());   //大人的数量
            roomInfo.setNumberOfChildren(mList.get(0).getChildCount()); //小孩的数量
            roomInfo.setSmokingPreference("S");
            roomInfoList.add(roomInfo);
        }

        // Extra order data (phone, picture, position and name) is stored with the record as a
        // single JSON string.
        ExpediaOrderAdditionalBean expediaOrderAdditionalBean = new ExpediaOrderAdditionalBean();
        expediaOrderAdditionalBean.setGuestPhone(bean.getPhone());
        expediaOrderAdditionalBean.setHotelImgURL(bean.getRoomUrl());
        expediaOrderAdditionalBean.setStaticLng(bean.getStaticLng());
        expediaOrderAdditionalBean.setStaticLat(bean.getStaticLat());
        expediaOrderAdditionalBean.setStaticName(bean.getStaticName());
        Gson gson = new Gson();
        String additionJson = gson.toJson(expediaOrderAdditionalBean);

        // Pay-now bookings are sent with rate type MerchantStandard and pay-later bookings with
        // DirectAgency, the same two types the price searches ask for.
        HttpServicesImp.getInstance().submitExpediaHotelRecord(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn() / 1000, "MM/dd/yyyy"),
                DateUtils.showDate(bean.getCheckOut() / 1000, "MM/dd/yyyy"), bean.getSupplierType(), bean.isbPayNow() ? "MerchantStandard" : "DirectAgency", bean.getCount(), roomInfoList,
                bean.getRateCode(), bean.getRoomTypeCode(), System.currentTimeMillis(),
                SettingUtil.getInstance().getUserId(), reservationInfo, additionJson,
                new HttpServicesImp.HttpRequestCallBack2() {

                    @Override
                    public void onSuccess(String result, boolean removed) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.optString("code");
                            // Only a 200 reply continues. The order id it carries is passed to
                            // reservCreditPayedHotel, and that call's result becomes the booking
                            // result.
                            if (code.equals("200")) {
                                String orderInfo = json.optString("orderInfo");
                                Gson gson = new Gson();
                                NewOrderBean newOrderBean = gson.fromJson(orderInfo.toString(), new TypeToken<NewOrderBean>() {}.getType());
                                reservCreditPayedHotel(newOrderBean.getId(), reservationInfo, addressInfoBean, callBack);
                                return;

                            } else if (code.equals("201")) {
                                // A 201 reply holds the service error inside the availability
                                // response, which is unwrapped in three parse steps before the
                                // error object is returned.
                                String response = json.optString("response");
                                String hotelRoomAvailabilityResponse = new JSONObject(response).optString("HotelRoomAvailabilityResponse");
                                String eanWsError = new JSONObject(hotelRoomAvailabilityResponse).optString("EanWsError");
                                JSONObject errorJson = new JSONObject(eanWsError);
                                callBack.result(false, errorJson.toString());
                                return;
                            } else {//其他错误
                                callBack.result(false, result);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached only after a parse failure, which is then reported with the raw
                        // reply.
                        if (callBack != null) {
                            callBack.result(false, result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (callBack != null) {
                            // No order exists yet at this step, so the timeout object carries id
                            // 0.
                            String json = "{\"result\":\""+msg+"\",\"timeout\":true"+",\"id\":"+0+"}";
                            callBack.result(false, json);
                        }
                    }
                });
    }

    /**
     * pageSize is numberOfResults for a location search and 0 for cache paging; tag is the
     * caller's requestFlag, returned unchanged.
     */
    public interface HotelPriceCallBack2{
        public void callBack(boolean isSuccess, List<HotelSummary> list, boolean moreResultsAvailable, String cacheKey, String cacheLocation, int pageSize, int tag);
    }

    /**
     * The list is null on failure and may be empty on success.
     */
    public interface HotelPriceCallBack {
        public void callBack(boolean isSuccess, List<HotelSummary> list);
    }

    /**
     * On failure the bean is null.
     */
    public interface HotelRoomCallBack {
        public void callBack(boolean isSuccess, HotelRoomCallBackBean bean);
    }

    /**
     * The result text is a JSON object on every path: the reservation, a service error, the raw
     * reply, or a timeout object.
     */
    public interface HotelBookCallBack {
        public void result(boolean isSuccess, String result);
    }


}
