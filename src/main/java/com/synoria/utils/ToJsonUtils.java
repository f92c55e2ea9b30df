/*
 * Builds the JSON request bodies the app sends for POI photos, products, descriptions, comments,
 * likes, snapshots and experience feeds, and parses a few server replies back into beans. Online
 * variants name a POI by poiId plus poiResourceType, while offline ones name it by poiName, poiLat
 * and poiLng. Many bodies embed a user block from getUserJson, which reads the settings singleton
 * and the current car position, and photo lists go through getPhotoJson. The class keeps no state
 * of its own. parseMapBoobuz alone works off the calling thread, handing icon batches to a
 * Callback on the main looper.
 */
package com.synoria.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.SPhotoTextBean;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.taxi.bean.BoobuzPos;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods here share no state. What comes back on a JSON error differs by method: null, an
 * empty object or array, or whatever was filled in before the error. Callers must check the
 * contract of the method they use.
 */
public class ToJsonUtils {

    //OWN
    public static JSONObject getAddPOIPhotosJson(List<PhotoInfo> datas) {
        // The signed-in user's id from settings is sent as the poiId, with a fixed poiResourceType
        // of 3, so the photos are filed under that id rather than under a POI id passed in.
        // Returns null if any put throws.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiId", SettingUtil.getInstance().getUserId());
            jsonObject.put("poiResourceType", 3);
            jsonObject.put("photos", getPhotoJson(datas));
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    //ONLINE
    public static String getAddProJson(long onlinePoiId, int onlinePoiResourceType, ProductInfoBean product, List<PhotoInfo> datas){
        // Returns a JSON string, not an object. When product or datas is null the guarded block is
        // skipped and "{}" is returned instead of null, so a null check by the caller does not
        // catch that case.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if(product!=null && datas!=null){
                jsonObject.put("poiId", onlinePoiId);
                jsonObject.put("poiResourceType", onlinePoiResourceType);
                jsonObject.put("user", getUserJson());
                jsonObject.put("name", product.getProductName());
                jsonObject.put("keyWords", product.getKeyWords());
                jsonObject.put("description", product.getDescription());
                // orderNum is taken from the product here, whereas the offline add always sends 1.
                jsonObject.put("orderNum", product.getOrderNum());
                jsonObject.put("photos", getPhotoJson(datas));
                jsonObject.put("url", product.getUrl());
                // A null or empty category is replaced by the string "0-0", and any other value is
                // sent unchanged. For example, "" becomes "0-0" while "3-12" stays "3-12".
                if (product.getCategory()!=null){
                    if(product.getCategory().equals("")){
                        jsonObject.put("category", "0-0");
                    }else {
                        jsonObject.put("category", product.getCategory());
                    }
                }else {
                    jsonObject.put("category", "0-0");
                }

                // brand and productType are always sent as empty strings and currency as 1,
                // whatever the product holds.
                jsonObject.put("brand", "");
                jsonObject.put("productType", "");
                // getProductDetailsJson turns a null or empty detail list into [], so
                // productDetails is always present in the body.
                jsonObject.put("productDetails", getProductDetailsJson(product.getProductDetails()));
                jsonObject.put("currency", 1);
            }
            // Reached with a fully filled object, or with "{}" when the guard failed. null is
            // returned only when a put throws.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //OFFLINE
    public static JSONObject getAddOfflinePoiProductJson(String poiName, int poiLat, int poiLng, ProductInfoBean product, List<PhotoInfo> datas){
        // Same body as getAddProJson, except that the POI is named by poiName and integer
        // poiLat/poiLng and the JSONObject itself is returned. With a null product or datas the
        // returned object is empty rather than null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if(product!=null && datas!=null){
                jsonObject.put("poiName", poiName);
                jsonObject.put("poiLat", poiLat);
                jsonObject.put("poiLng", poiLng);
                jsonObject.put("user", getUserJson());
                jsonObject.put("name", product.getProductName());
                jsonObject.put("keyWords", product.getKeyWords());
                jsonObject.put("description", product.getDescription());
                // orderNum is fixed at 1 for offline products, whatever product.getOrderNum()
                // holds.
                jsonObject.put("orderNum", 1);
                jsonObject.put("photos", getPhotoJson(datas));
                jsonObject.put("url", product.getUrl());
                // Same category fallback as the online add: null or "" is sent as "0-0".
                if (product.getCategory()!=null){
                    if(product.getCategory().equals("")){
                        jsonObject.put("category", "0-0");
                    }else {
                        jsonObject.put("category", product.getCategory());
                    }
                }else {
                    jsonObject.put("category", "0-0");
                }

                jsonObject.put("brand", "");
                jsonObject.put("productType", "");
                jsonObject.put("productDetails", getProductDetailsJson(product.getProductDetails()));
                jsonObject.put("currency", 1);
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //ONLINE
    public static String getUpdateProductJson(long onlinePoiId, int onlinePoiResourceType, ProductInfoBean product, List<PhotoInfo> datas){
        // There is no null guard here, so product and datas must both be non-null. The result is
        // the body as a string, or null if a put throws.
        String jsonStr = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiId", onlinePoiId);
            jsonObject.put("poiResourceType", onlinePoiResourceType);
            jsonObject.put("user", getUserJson());
            jsonObject.put("name", product.getProductName());
            jsonObject.put("keyWords", product.getKeyWords());
            jsonObject.put("description", product.getDescription());
            // The product's stored photos are appended to the caller's datas list in place. The
            // list passed in grows by product.getPhotos().size() entries, and the request lists
            // the caller's photos first, then the product's.
            datas.addAll(product.getPhotos());
            jsonObject.put("photos", getPhotoJson(datas));
            jsonObject.put("url", product.getUrl());

            // The category is sent as stored, with no "0-0" fallback. A null category leaves the
            // key out, because putting null removes the mapping in org.json.
            jsonObject.put("category", product.getCategory());
            jsonObject.put("productDetails", getProductDetailsJson(product.getProductDetails()));
            jsonObject.put("currency", 1);
            // productId names the product being updated. The add builders do not send it.
            jsonObject.put("productId", product.getId());

            jsonObject.put("brand", "");
            jsonObject.put("productType", "");

            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    //OFFLINE
    public static String getUpdateOfflinePoiProductJson(String poiName, int lat, int lon, ProductInfoBean product, List<PhotoInfo> datas){
        // Offline counterpart of getUpdateProductJson. The POI is named by poiName, poiLat and
        // poiLng instead of poiId and poiResourceType. Like the online version, it appends the
        // product's photos to datas in place.
        String jsonStr = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiName", poiName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lon);
            jsonObject.put("user", getUserJson());
            jsonObject.put("name", product.getProductName());
            jsonObject.put("keyWords", product.getKeyWords());
            jsonObject.put("description", product.getDescription());
            datas.addAll(product.getPhotos());
            jsonObject.put("photos", getPhotoJson(datas));
            jsonObject.put("url", product.getUrl());

            jsonObject.put("category", product.getCategory());
            jsonObject.put("productDetails", getProductDetailsJson(product.getProductDetails()));
            jsonObject.put("currency", 1);
            jsonObject.put("productId", product.getId());

            jsonObject.put("brand", "");
            jsonObject.put("productType", "");

            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    //OFFLINE
    public static JSONObject getDeleteOfflinePOIProductJson(long productId, String poiName, int lat, int lon) {
        // Sends only the POI's name and integer coordinates, the user block and the productId of
        // the product to remove. Returns null if a put throws.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiName", poiName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lon);
            jsonObject.put("user", getUserJson());
            jsonObject.put("productId", productId);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    //ONLINE
    public static String getUpdateProductJson(long onlinePoiId, int onlinePoiResourceType, ProductInfoBean product){
        // Overload for edits that send only the product's own stored photos, without a caller
        // list. The result is returned as a string, or null on a JSON error.
        String jsonStr = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiId", onlinePoiId);
            jsonObject.put("poiResourceType", onlinePoiResourceType);
            jsonObject.put("user", getUserJson());
            jsonObject.put("name", product.getProductName());
            jsonObject.put("keyWords", product.getKeyWords());
            jsonObject.put("description", product.getDescription());

            // When the product has no photos, the photos key is left out entirely instead of being
            // sent as []. product.getPhotos() must be non-null for this size check.
            if(product.getPhotos().size()!=0){
                jsonObject.put("photos", getPhotoJson(product.getPhotos()));
            }
            jsonObject.put("url", product.getUrl());
            // This overload always sends category as "" and sends no brand or productType keys.
            jsonObject.put("category", "");
            jsonObject.put("productDetails", getProductDetailsJson(product.getProductDetails()));
            jsonObject.put("currency", 1);
            jsonObject.put("productId", product.getId());

            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    //ONLINE OFFLINE
    public static List<ProductInfoBean> parseProductInfo(String string) {
        // Parses the products array of a response into beans, sorts them by orderNum and converts
        // every price to the currency from settings. A missing products key makes getJSONArray
        // throw, which is caught, so both that case and an empty array end in null.
        try {
            JSONObject jsonObject = new JSONObject(string);
            JSONArray products = jsonObject.getJSONArray("products");
            if(products!=null && products.length()>0) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the List<ProductInfoBean> element type
                // available to Gson at runtime.
                List<ProductInfoBean> list = gson.fromJson(products.toString(), new TypeToken<List<ProductInfoBean>>() {
                }.getType());
                if (list!=null && list.size()>1) {
                    // Sorting is skipped for a single item. The comparator puts the lower orderNum
                    // first, so orders 3, 1, 2 come out as 1, 2, 3.
                    Collections.sort(list, new Comparator<ProductInfoBean>() {
                        @Override
                        public int compare(ProductInfoBean lhs, ProductInfoBean rhs) {
                            return lhs.getOrderNum() - rhs.getOrderNum();
                        }
                    });
                }
                if(list!=null && list.size()>0){
                    for(int i=0; i<list.size(); i++){
                        ProductInfoBean productInfoBean = list.get(i);
                        // The product's original currency is read before it is overwritten with
                        // the settings currency, because the price conversion below needs the old
                        // value.
                        int currency = productInfoBean.getCurrency();
                        list.get(i).setCurrency(SettingUtil.getInstance().getCurrency());
                        List<ProductDetail> li = productInfoBean.getProductDetails();
                        if(li!=null && li.size()>0){
                            for(int k=0; k<li.size(); k++){
                                ProductDetail productDetail = li.get(k);
                                // Each price goes through Tools.getPriceByUnit with the original
                                // currency, and the result replaces the price in place. The
                                // returned beans therefore hold converted prices next to the
                                // settings currency.
                                float price = Tools.getPriceByUnit(productDetail.getPrice(), currency);
                                list.get(i).getProductDetails().get(k).setPrice(price);
                            }

                        }
                    }

                }
                return list;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getUpdatePOIInforJson(long onLinePoiId, int onlinePoiResourceType, List<PhotoInfo> datas, String summary, String content) {
        // Online description update that sends summary, content, the full photo list and the user
        // block. A null datas still yields an empty photos array through getPhotoJson. Returns
        // null on a JSON error.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiId", onLinePoiId);
            jsonObject.put("poiResourceType", onlinePoiResourceType);
            jsonObject.put("summary", summary);
            jsonObject.put("content", content);
            jsonObject.put("photos", getPhotoJson(datas));
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //util
    public static JSONArray getPhotoJson(List<PhotoInfo> datas) {
        // Shared photo serializer. Each PhotoInfo becomes an object with photoId, url and thumUrl,
        // in list order, and a null list gives an empty array.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    PhotoInfo photoInfo = datas.get(i);
                    JSONObject object = new JSONObject();
                    object.put("photoId", photoInfo.getPhotoId());
                    object.put("url", photoInfo.getUrl());
                    object.put("thumUrl", photoInfo.getThumUrl());
                    // videoUrl is added only when non-empty, since TextUtils.isEmpty treats null
                    // and "" alike. A still photo therefore carries three keys and a video carries
                    // four.
                    if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                        object.put("videoUrl", photoInfo.getVideoUrl());
                    }
                    jsonArray.put(object);
                }
            }
            return jsonArray;
        } catch (JSONException e) {
            // On a JSON error the result is null, not a partial array. A caller that puts this
            // into a body then loses the photos key, because putting null removes it.
            e.printStackTrace();
            jsonArray = null;
        }
        return jsonArray;
    }

    //util
    public static JSONArray getProductDetailsJson(List<ProductDetail> productDetails){
        // Maps each ProductDetail to size_desc, price, discount and count. A null or empty list
        // gives []. An error partway through keeps the entries already added and still returns the
        // array.
        JSONArray jsonArray = new JSONArray();
        if(productDetails!=null && productDetails.size()!=0){
            try {
                for (int i=0; i<productDetails.size(); i++){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("size_desc", productDetails.get(i).getSize_desc());
                    jsonObject.put("price", productDetails.get(i).getPrice());
                    jsonObject.put("discount", productDetails.get(i).getDiscount());
                    jsonObject.put("count", productDetails.get(i).getCount());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    //util
    public static JSONObject getUserJson() {
        // Builds the user block embedded in many requests. It holds the settings user id, the
        // value from Tools.getIemi(), and the current position.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("userId", SettingUtil.getInstance().getUserId());
            jsonObject.put("device", Tools.getIemi());
            // The position from CTopWnd.GetCarPosition() is converted by MathLib.Mercat2LatLon
            // into a LatLngPoint. Its dlat and dlng doubles are narrowed to float, keeping about
            // seven significant digits; for example, 116.397128 is sent as about 116.39713.
            LatLngPoint mLatLngPoint = MathLib.Mercat2LatLon(CTopWnd.GetCarPosition());
            float lat = (float) mLatLngPoint.dlat;
            float lng = (float) mLatLngPoint.dlng;
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error this overload returns an empty object rather than null, so a caller
            // that puts it still gets a user key.
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    //util
    public static JSONObject getUserJson(long userId) {
        // Same block, but with the given user id in place of the settings one. Unlike the
        // no-argument version, it returns null on a JSON error.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("device", Tools.getIemi());
            LatLngPoint mLatLngPoint = MathLib.Mercat2LatLon(CTopWnd.GetCarPosition());
            float lat = (float) mLatLngPoint.dlat;
            float lng = (float) mLatLngPoint.dlng;
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject getPOIPhotosJson(long onlinePOIId, int onlinePOIType) {
        // First-page photo request with page fixed at 1 and count at 10. getOnlinePOIPhotosJson
        // covers other pages. No user block is sent.
        JSONObject jsonObject = new JSONObject();
        int page = 1;
        int pageCount = 10;
        try {
            jsonObject.put("poiId", onlinePOIId);
            jsonObject.put("poiResourceType", onlinePOIType);
            jsonObject.put("page", page);
            jsonObject.put("count", pageCount);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;

    }

    public static JSONObject getDeletePOIInforPhotosJson(List<PhotoInfo> datas, long onLinePoiId, int poiResourceType) {
        // Each PhotoInfo contributes only its photoId, wrapped as {"photoId": id}. The POI id goes
        // under inforId here, not under poiId as in getDeleteOnlinePOIPhotosJSon. datas must be
        // non-null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("inforId", onLinePoiId);
            jsonObject.put("poiResourceType", poiResourceType);
            JSONArray photoIds = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("photoId", datas.get(i).getPhotoId());
                photoIds.put(object);
            }
            jsonObject.put("photoIds", photoIds);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject getDeleteOnlinePOIPhotosJSon(List<PhotoInfo> datas, long onLinePoiId, int onLinePoiType) {
        // Online variant: the same photoIds list, keyed by poiId and poiResourceType, with the
        // user block.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiId", onLinePoiId);
            jsonObject.put("poiResourceType", onLinePoiType);
            JSONArray photoIds = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("photoId", datas.get(i).getPhotoId());
                photoIds.put(object);
            }
            jsonObject.put("photoIds", photoIds);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject getDeleteOfflinePOIPhotosJSon(List<PhotoInfo> datas, String poiName, int lat, int lng) {
        // Offline variant: the POI is named by poiName and integer coordinates, and the photo ids
        // are listed the same way.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiName", poiName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lng);
            JSONArray photoIds = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("photoId", datas.get(i).getPhotoId());
                photoIds.put(object);
            }
            jsonObject.put("photoIds", photoIds);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject getAddOnlinePOIPhotosJson(List<PhotoInfo> datas, long onlinePOIId,
                                                       int onlinePOIType, boolean isLogin, String userJson) {
        // A null datas leaves the photos key out rather than sending []. Returns null if a put
        // throws.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiId", onlinePOIId);
            jsonObject.put("poiResourceType", onlinePOIType);
            if (datas!=null){
                jsonObject.put("photos", getPhotoJson(datas));
            }
            // Signed-in callers get the live user block. Otherwise the caller's userJson string is
            // stored as a plain string value, so it is sent quoted inside the body rather than as
            // a nested object. getUpdateOnlinePOIInforJson, by contrast, parses its string into an
            // object.
            if (isLogin){
                jsonObject.put("user", getUserJson());
            }else{
                jsonObject.put("user", userJson);
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject getAddOfflinePOIPhotosJson(List<PhotoInfo> photoInfos, String poiName, int lat, int lng) {
        // Offline photo upload with name and integer coordinates, photos (left out when the list
        // is null) and the live user block.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiName", poiName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lng);
            if (photoInfos!=null){
                jsonObject.put("photos", getPhotoJson(photoInfos));
            }
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    public static JSONObject getCheckInJson(String poiName, int lat, int lng, long userId, long onlinePoiId, int onlinePoitype, boolean isOnline) {
        // isOnline picks the POI key set: poiId and poiResourceType, or poiName, poiLat and
        // poiLng. The arguments for the other set are not sent. The user goes in as a bare userId,
        // not as the user block.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (isOnline){
                jsonObject.put("poiId", onlinePoiId);
                jsonObject.put("poiResourceType", onlinePoitype);
            }else{
                jsonObject.put("poiName", poiName);
                jsonObject.put("poiLat", lat);
                jsonObject.put("poiLng", lng);
            }

            jsonObject.put("userId", userId);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //ONLINE
    public static JSONObject getUpdateOnlinePOIInforJson(List<PhotoInfo> datas, long onLinePoiId, int onLinePoiType, String content, String summary, boolean isLogin, String userStr) {
        // Online description update. The photo list is optional and is left out when null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiId", onLinePoiId);
            jsonObject.put("poiResourceType", onLinePoiType);
            jsonObject.put("content", content);
            jsonObject.put("summary", summary);
            if (datas!=null){
                jsonObject.put("photos", getPhotoJson(datas));
            }
            if (isLogin){
                jsonObject.put("user", getUserJson());
            }else{
                // For a caller that is not signed in, userStr is parsed into a nested object.
                // Malformed text throws JSONException, and the whole method then returns null.
                jsonObject.put("user", new JSONObject(userStr));
            }

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //OFFLINE DETAIL
    public static JSONObject getUpdateOfflinePoiInfo(List<PhotoInfo> datas, String poiName, int lat, int lng, String content, String summary) {
        // Offline description update that names the POI by name and integer coordinates.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiName", poiName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lng);
            jsonObject.put("content", content);
            jsonObject.put("summary", summary);

            // Photos are left out when datas is null or empty, so an empty list sends no photos
            // key at all rather than [].
            if (datas!=null&&datas.size()!=0){
                jsonObject.put("photos", getPhotoJson(datas));
            }

            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUpdateOnlinePOIGenInforJson(long onLinePoiId, int onlinePOIType, String tel, String website, String email) {
        // Sends the general contact fields. Each of telephone, website and email is included only
        // when it is non-empty.
        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("poiId", onLinePoiId);
            // poiResourceType is sent as the constant 1 here, whatever onlinePOIType holds.
            jsonObject.put("poiResourceType", 1);
            if (!TextUtils.isEmpty(tel)){
                jsonObject.put("telephone", tel);
            }
            if (!TextUtils.isEmpty(website)){
                jsonObject.put("website", website);
            }
            if (!TextUtils.isEmpty(email)){
                jsonObject.put("email", email);
            }

            jsonObject.put("user", getUserJson());
            // Returned as a string, which is null only if a put throws.
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public static String getUpdateOfflinePOIGenInforJson(String poiName, int lat, int lng, String tel, String website, String email) {
        // Offline counterpart: the POI is named by name and integer coordinates, with the same
        // rule of leaving out empty contact fields.
        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("poiName", poiName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lng);
            if (!TextUtils.isEmpty(tel)){
                jsonObject.put("telephone", tel);
            }
            if (!TextUtils.isEmpty(website)){
                jsonObject.put("website", website);
            }
            if (!TextUtils.isEmpty(email)){
                jsonObject.put("email", email);
            }

            jsonObject.put("user", getUserJson());
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    //ONLINE
    public static JSONObject getOnlinePOIFullInforAndGeneJson(long onLinePoiId, int onLinePoiType) {
        // Request for an online POI's full information. Only the identifying pair is sent, with no
        // user block.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiId", onLinePoiId);
            jsonObject.put("poiResourceType", onLinePoiType);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //OFFLINE
    public static JSONObject getOfflinePoiFullInfoAndGeneJson(String poiName, int lat, int lng) {
        // Offline counterpart that identifies the POI by name and integer coordinates.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiName", poiName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lng);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //ONLINE
    public static JSONObject getOnlinePOIPhotosJson(long onLinePoiId, int onLinePoiType, int page, int pageCount) {
        // Paged photo listing for an online POI. page and count are passed straight through.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiId", onLinePoiId);
            jsonObject.put("poiResourceType", onLinePoiType);
            jsonObject.put("page", page);
            jsonObject.put("count", pageCount);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static JSONObject getOfflinePoiPhotosJosn(String poiName, int lat, int lng, int page, int pageCount) {
        // Paged photo listing for an offline POI by name and coordinates. Returns null on a JSON
        // error.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("poiName", poiName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lng);
            jsonObject.put("page", page);
            jsonObject.put("count", pageCount);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 回复回复或回复评论
     *
     * @param photoTextBean
     * @return
     */
    public static JSONObject sendReply2JsonString(SPhotoTextBean photoTextBean) {
        // The reply targets photoTextBean.parentId under the key commentId. It carries the
        // nickname from settings alongside the user block.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commentId", photoTextBean.parentId);
            jsonObject.put("nickName", SettingUtil.getInstance().getUserNick());
            // A null uploadImageBeans list yields an empty photos array.
            JSONArray photosJsonArray = ToJsonUtils.getPhotoJson(photoTextBean.uploadImageBeans);
            jsonObject.put("photos", photosJsonArray);
            jsonObject.put("content", photoTextBean.sContent);
            jsonObject.put("user", ToJsonUtils.getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject phototTextBean2JsonString(SPhotoTextBean photoTextBean, boolean isLogin, POIDetailInfoBean detailInfoBean) {
        // Signed-in users address the POI by objId. Otherwise its static name and coordinates come
        // from detailInfoBean, and if that is null neither is sent.
        JSONObject jsonObject = new JSONObject();
        long objId = photoTextBean.nPoiId;
        try {
            if (isLogin){
                jsonObject.put("objId", objId);
            }else if (null != detailInfoBean){
                jsonObject.put("poiName", detailInfoBean.m_sStaticName);
                jsonObject.put("poiLat", detailInfoBean.m_nStaticLat);
                jsonObject.put("poiLng", detailInfoBean.m_nStaticLng);
            }

            // parentId, rank, title, objType and content are sent in every case, whichever sign-in
            // branch ran.
            jsonObject.put("parentId", photoTextBean.parentId);
            jsonObject.put("rank", photoTextBean.nRank);
            jsonObject.put("title", photoTextBean.sTitle);
            jsonObject.put("objType", photoTextBean.m_nType);
            jsonObject.put("content", photoTextBean.sContent);
            JSONArray photosJsonArray = ToJsonUtils.getPhotoJson(photoTextBean.uploadImageBeans);
            jsonObject.put("photos", photosJsonArray);
            jsonObject.put("user", ToJsonUtils.getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static JSONArray photoInfo2AttachJson(List<PhotoInfo> photoInfos) {
        // Wraps all photos into one attachment object at x 0, y 0. The array therefore has exactly
        // one element, or none for a null or empty list.
        JSONArray jsonArray = new JSONArray();
        if (photoInfos != null && photoInfos.size() != 0)
        {
            try
            {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("x",0);
                jsonObject.put("y",0);
                JSONArray jsonPhotos = new JSONArray();
                for (int i = 0; i < photoInfos.size(); i++) {
                    PhotoInfo photoInfo = photoInfos.get(i);
                    JSONObject jo = new JSONObject();
                    jo.put("photoId",photoInfo.getPhotoId());
                    jo.put("thumUrl",photoInfo.getThumUrl());
                    jo.put("url",photoInfo.getUrl());
                    // Uses the same per-photo keys as getPhotoJson, with videoUrl only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                        jo.put("videoUrl", photoInfo.getVideoUrl());
                    }
                    jsonPhotos.put(jo);
                }
                jsonObject.put("photos",jsonPhotos);
                // The attachment is added only after every photo is built, so an exception leaves
                // the array empty rather than half-filled.
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return jsonArray;
    }

    public static JSONObject getFlushRecJson(long objId, int page, int pageSize, int sortType, int styleType, boolean isLogin, POIDetailInfoBean detailInfoBean) {
        // Paged comment listing for a POI. Signed-in callers send poiId; others send name and
        // coordinates from detailInfoBean, if present. In both cases styleType goes out as
        // poiResourceType and sortType as sort.
        JSONObject jsonObject = new JSONObject();
        try {
            if (isLogin){
                jsonObject.put("poiId", objId);
            }else if (null != detailInfoBean){
                jsonObject.put("poiName", detailInfoBean.m_sStaticName);
                jsonObject.put("poiLat", detailInfoBean.m_nStaticLat);
                jsonObject.put("poiLng", detailInfoBean.m_nStaticLng);
            }
            jsonObject.put("poiResourceType", styleType);
            jsonObject.put("page", page);
            jsonObject.put("sort", sortType);
            jsonObject.put("count", pageSize);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getFlushReplyJson(long commentId, int page, int pageCount) {
        // Paged reply listing under a single comment, identified by commentId.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commentId", commentId);
            jsonObject.put("page", page);
            jsonObject.put("count", pageCount);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getAmOfflinePOIOwnerJson(String logicalPoiName, int lat, int lng, String phyPOIName, String license, String postNumber) {
        // Sends both POI names, the logical one as poiName and the physical one as poiName1, with
        // the license number and postcode. Any exception makes it return null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiName", logicalPoiName);
            jsonObject.put("poiName1", phyPOIName);
            jsonObject.put("poiLat", lat);
            jsonObject.put("poiLng", lng);
            jsonObject.put("licenseNum", license);
            jsonObject.put("licensePostcode", postNumber);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (Exception e) {
        }
        return null;
    }

    public static JSONObject getLikeJson(long nPoiId, int nPoiType) {
        // Like on an online POI: the id pair plus the user block.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiId", nPoiId);
            jsonObject.put("poiResourceType", nPoiType);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getRecLikeJson(long recId) {
        // Like on a comment, sent under commentId.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("commentId", recId);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JsonArray getStringListJsonArray(List list) {
        // Converts a list to a Gson JsonArray by serializing it with Gson and parsing the text
        // back, so elements follow Gson's default mapping. A null list serializes to null, which
        // is not an array, and getAsJsonArray then throws IllegalStateException.
        JsonParser parser=new JsonParser();
        Gson gson=new Gson();
        String strJson = gson.toJson(list);
        JsonElement el=parser.parse(strJson);
        return el.getAsJsonArray();
    }

    public static JSONObject getOffLinePoiLikeJson(Context context, InfoBarItem mInfoBarItem,POIDetailInfoBean detailInfoBean) {
        // Offline like. The name and coordinates come from detailInfoBean, which must be non-null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("poiName", detailInfoBean.m_sStaticName);
            jsonObject.put("poiLat", detailInfoBean.m_nStaticLat);
            jsonObject.put("poiLng", detailInfoBean.m_nStaticLng);
            jsonObject.put("user", getUserJson());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getFootprintAroundJson(float x,float y,int range,int count,int optionType) {
        // Query around a point. x, y, range, count and optionType are passed through unchanged,
        // with no user block.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("x", x);
            jsonObject.put("y", y);
            jsonObject.put("range", range);
            jsonObject.put("count", count);
            jsonObject.put("optionType", optionType);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getSendSnapshotJson(SendSnapshotBean bean) {
        // summary and content are sent only when non-empty, and photos only when the list is
        // non-null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("x", bean.getX());
            jsonObject.put("y", bean.getY());
            jsonObject.put("type", bean.getType());
            if (!TextUtils.isEmpty(bean.getSummary())){
                jsonObject.put("summary", bean.getSummary());
            }
            if (!TextUtils.isEmpty(bean.getContent())){
                jsonObject.put("content", bean.getContent());
            }
            if (null!=bean.getPhoto()){
                jsonObject.put("photos", getPhotoJson(bean.getPhoto()));
            }
            // The user block uses the bean's user id rather than the settings one. If that
            // overload returns null, putting it removes the user key.
            jsonObject.put("user", getUserJson(bean.getUserId()));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Decodes the userList array on a new thread into MrBoobuzIconBean icons. It delivers them to
     * callback in batches of up to 30 on the main looper, 200 ms apart. An exception during
     * decoding, such as a missing userList key, is printed and nothing is delivered.
     */
    public static void parseMapBoobuz(final long nUserId, final JSONObject jsonObj, final Callback callback){
        new Thread(){
            @Override
            public void run() {
                try {
                    String strJson = jsonObj.get("userList").toString();
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<BoobuzPos>>() {
                    }.getType();
                    // Gson maps each element of userList to a BoobuzPos, using the TypeToken list
                    // type.
                    List<BoobuzPos> bpList = gson.fromJson(strJson, listType);
                    final MrBoobuzIconBean bis[] = new MrBoobuzIconBean[bpList.size()];
                    // icons are handed to the callback in batches of 30
                    final MrBoobuzIconBean [][] sortMrBoobuzIconBeans = new MrBoobuzIconBean[bis.length/30+1][];
                    int nMinUserIndex = -1;
                    // Pre-sizes the batches: each multiple of 30 up to the total opens a batch,
                    // full-size except the last, which gets length % 30. For 75 icons that gives
                    // 30, 30 and 15. For 60 it gives 30, 30 and a zero-length third batch, which
                    // is still posted to the callback.
                    for (int i = 0; i <= bis.length; i++) {
                        if (i % 30 == 0) {
                            if (i / 30 == bis.length / 30) {
                                sortMrBoobuzIconBeans[i / 30] = new MrBoobuzIconBean[bis.length % 30];
                            }else {
                                sortMrBoobuzIconBeans[i / 30] = new MrBoobuzIconBean[30];
                            }
                        }
                    }
                    for (int i = 0; i < bpList.size(); i++) {
                        BoobuzPos bp = bpList.get(i);
                        MrBoobuzIconBean bi = new MrBoobuzIconBean();
                        // MathLib.LatLon2Mercat turns the reported latitude and longitude into the
                        // icon's x and y, and the altitude becomes z as a float.
                        MPoint mp = MathLib.LatLon2Mercat(bp.getLat(), bp.getLng());
                        bi.x = mp.x;
                        bi.y = mp.y;
                        bi.z = (float) bp.getAlt();
                        bi.fHeading = bp.getFheading();
                        // bIsMe compares the icon's id with the settings user id. A gender of 1
                        // marks the icon as male.
                        bi.bIsMe = (bp.getId() == SettingUtil.getInstance().getUserId());
                        bi.bMale = (bp.getGender() == 1);
                        // Avatar and category are parsed from strings inside one try. A
                        // non-numeric avatar therefore also skips the category, and both keep the
                        // bean's defaults.
                        try {
                            bi.nAvatarType = Integer.parseInt(bp.getAvatar());
                            bi.nProfileType = Integer.parseInt(bp.getCategory());
                        } catch (Exception e) {

                        }
                        bi.nHatType = bp.getMile();
                        bi.lBoobuzId = bp.getId();
                        bi.bIsMyFollower = bp.isMyFollower();
                        bi.sImageUrl = "";
                        bi.sNickName = "";
                        bi.updateTime = bp.getUpdateTime();
                        bis[i] = bi;
                        if (nUserId > 0 && bp.getId() == (int)nUserId) {
                            nMinUserIndex = i;
                        }
                        // Index i goes to batch i / 30 at slot i % 30; for example, icon 47 lands
                        // in batch 1, slot 17.
                        sortMrBoobuzIconBeans[i/30][i%30] = bi;
                    }
                    final MrBoobuzIconBean bisForSet[] = new MrBoobuzIconBean[(nMinUserIndex >= 0) ? (bis.length - 1) : bis.length];
                    for (int i = 0; i < bisForSet.length; i++) {
                        bisForSet[i] = (nMinUserIndex >= 0 && i >= nMinUserIndex) ? bis[i + 1] : bis[i];
                    }
                    // CTopWnd.ReduceBoobuzIconBeforeAdd is posted to
                    // SynoriaApplication.zorroHandler before any batch is posted.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.ReduceBoobuzIconBeforeAdd();
                        }
                    });
                    Looper.prepare();
                    // The handler targets the main looper, so each callBack runs on the main
                    // thread while this worker sleeps between posts.
                    Handler handler = new Handler(Looper.getMainLooper());
                    for (int i = 0; i < sortMrBoobuzIconBeans.length; i++) {
                        final int postion = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callBack(sortMrBoobuzIconBeans[postion]);
                            }
                        });
                        // The 200 ms gap spreads delivery out. Three batches are posted at about
                        // 0, 200 and 400 ms.
                        Thread.sleep(200);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Receives one batch of icons per call, on the main thread. A batch can be a zero-length
     * array.
     */
    public interface Callback {
        public void callBack(MrBoobuzIconBean[] bis );
    }

    /**
     * Same single-attachment shape as photoInfo2AttachJson at x 0, y 0, but built with
     * getPhotoJson. A null or empty list gives an empty array.
     */
    public static JSONArray getExpAttachmentsJson(List<PhotoInfo> photos) {
        JSONArray photoDetails =new JSONArray();
        try {
            JSONObject expAttachment = new JSONObject();
            if (photos!=null && photos.size()>0) {
                expAttachment.put("x", 0);
                expAttachment.put("y", 0);
                JSONArray photoJson = ToJsonUtils.getPhotoJson(photos);
                expAttachment.put("photos", photoJson);
                photoDetails.put(expAttachment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photoDetails;
    }

    /**
     * Wraps each id as {"id": value}. A null list throws inside the try and is caught, giving an
     * empty array.
     */
    public static JSONArray getUserJsonArray(List<Long> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i=0; i<list.size(); i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", list.get(i));
                jsonArray.put(jsonObject);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Bounding-box query that sends the box corners as fxmin, fymin, fxmax and fymax alongside the
     * user block. On an error the partly filled object is returned, not null.
     */
    public static JSONObject getWorldSnapshotJson(float min_x, float min_y, float max_x, float max_y) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", getUserJson());
            jsonObject.put("fxmin", min_x);
            jsonObject.put("fymin", min_y);
            jsonObject.put("fxmax", max_x);
            jsonObject.put("fymax", max_y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Like on an experience, sent under experienceId. Returns the partial object on error.
     */
    public static JSONObject getLikeExperienceJson(long snapId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", getUserJson());
            jsonObject.put("experienceId", snapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Paged experience feed for the given roster ids, each sent as {"id": value} through
     * getUserJsonArray.
     */
    public static JSONObject getExperienceListJson(List<Long> list,int pageNum,int pageCount) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rosterIds",getUserJsonArray(list));
            jsonObject.put("page",pageNum);
            jsonObject.put("count",pageCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Refresh variant that adds since with the given time.
     */
    public static JSONObject getFlushExperienceJson(List<Long> list, int pageNum, int pageCount, long time) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rosterIds",getUserJsonArray(list));
            jsonObject.put("page",pageNum);
            jsonObject.put("count",pageCount);
            jsonObject.put("since",time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Load-more variant with the same roster and paging fields, but the time goes under from
     * instead of since.
     */
    public static JSONObject getLoadMoreExperienceJson(List<Long> list, int pageNum, int pageCount, long time) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rosterIds",getUserJsonArray(list));
            jsonObject.put("page",pageNum);
            jsonObject.put("count",pageCount);
            jsonObject.put("from",time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the same {"id": value} array as getUserJsonArray and returns it as text. A null list
     * gives "[]".
     */
    public static String getFlushIdString(List<Long> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i=0; i<list.size(); i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", list.get(i));
                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Reads the integer code from a response string. Unparsable text, a missing key or a
     * non-integer code all return 0, which a caller cannot tell apart from a real code of 0.
     */
    public static int getResultCode(String result) {
        try {
            return new JSONObject(result).getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds the chat payload for sharing an info-bar item. One branch decides the type string and
     * its fields, and address is added whichever branch runs.
     */
    public static String getShareMsgJson(InfoBarItem mInfoBarItem) {


        boolean isSnapShot = false;
        boolean isBoobuz = false;
        boolean isTravelBook = false;
        boolean isTrip = false;
        boolean isGroup = false;
        // The tests run in order and the first match wins. An item that passes
        // Constant.IsOnlinePhotoTextPOI or has a non-zero momentType is a snapshot even if it has
        // a trip id. An item with a non-zero m_lTripId is a trip even if its type is
        // POI_TYPE_TRAVELBOOK.
        if (Constant.IsOnlinePhotoTextPOI(mInfoBarItem.m_OrigPoitype,mInfoBarItem.m_nPoiId,mInfoBarItem.m_lOnlinePoiId) || mInfoBarItem.momentType !=0){
            isSnapShot = true;
        }else if (mInfoBarItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ) {
            isBoobuz = true;
        }else if (mInfoBarItem.m_lTripId != 0){
            isTrip = true;
        } else if (mInfoBarItem.m_OrigPoitype == Constant.POI_TYPE_TRAVELBOOK){
            isTravelBook = true;
        } else if (mInfoBarItem.m_OrigPoitype == 175) {
            isGroup = true;
        }

        JSONObject jsonObject  = new JSONObject();

        try {
            if (isSnapShot){
                jsonObject.put("type", "msg_type_snap");
                jsonObject.put("photoString", mInfoBarItem.photoString);
                jsonObject.put("snapshotId", mInfoBarItem.snapShotId);
                jsonObject.put("m_poiType", mInfoBarItem.m_OrigPoitype);
                jsonObject.put("m_strSimpleName", mInfoBarItem.m_strSimpleName);
                jsonObject.put("m_fx", mInfoBarItem.m_fx);
                jsonObject.put("m_fy", mInfoBarItem.m_fy);
            } else if (isBoobuz){
                jsonObject.put("type", "msg_type_boobuz");
                jsonObject.put("userId", mInfoBarItem.m_lBoobuzUserId);
                jsonObject.put("nickName", mInfoBarItem.nickName);
                jsonObject.put("userAvatar", mInfoBarItem.userAvatar);
            } else if (isTrip){
                jsonObject.put("type", "msg_type_trip");
                jsonObject.put("m_fx", mInfoBarItem.m_fx);
                jsonObject.put("m_fy", mInfoBarItem.m_fy);
                jsonObject.put("m_poiType", mInfoBarItem.m_OrigPoitype);
                jsonObject.put("tripId", mInfoBarItem.m_lTripId);
                jsonObject.put("tripName", mInfoBarItem.m_strSimpleName);
                jsonObject.put("tripContent", mInfoBarItem.m_sContent);
                // Trip and travel-book payloads send m_sZipFullPath under the key
                // m_sOnlineRelativePath and the small picture id as photoId.
                jsonObject.put("photoId", mInfoBarItem.m_nSmallPicId);
                jsonObject.put("m_sOnlineRelativePath", mInfoBarItem.m_sZipFullPath);
            } else if (isTravelBook){
                jsonObject.put("type", "msg_type_travelbook");
                jsonObject.put("m_fx", mInfoBarItem.m_fx);
                jsonObject.put("m_fy", mInfoBarItem.m_fy);
                jsonObject.put("m_poiType", mInfoBarItem.m_OrigPoitype);
                // The travel-book id is the item's m_nPoiId, and its name is m_strSimpleName.
                jsonObject.put("travelBookId", mInfoBarItem.m_nPoiId);
                jsonObject.put("travelBookName", mInfoBarItem.m_strSimpleName);
                jsonObject.put("travelBookContent", mInfoBarItem.m_sContent);
                jsonObject.put("photoId", mInfoBarItem.m_nSmallPicId);
                jsonObject.put("m_sOnlineRelativePath", mInfoBarItem.m_sZipFullPath);
            } else if (isGroup) {
                jsonObject.put("type", "msg_type_group");
                jsonObject.put("roomId", mInfoBarItem.roomId);
                jsonObject.put("roomJid", mInfoBarItem.roomJid);
                jsonObject.put("roomName", mInfoBarItem.roomName);
            } else {
                jsonObject.put("type", "msg_type_poi");
                jsonObject.put("m_nStaticLat", mInfoBarItem.m_nStaticLat);
                jsonObject.put("m_nStaticLng", mInfoBarItem.m_nStaticLng);
                jsonObject.put("m_sStaticName", mInfoBarItem.m_sStaticName);
                jsonObject.put("m_poiType", mInfoBarItem.m_OrigPoitype);
                jsonObject.put("m_strSimpleName", mInfoBarItem.m_strSimpleName);
                jsonObject.put("m_strResultText", mInfoBarItem.m_strResultText);
                jsonObject.put("m_fx", mInfoBarItem.m_fx);
                jsonObject.put("m_fy", mInfoBarItem.m_fy);
            }
            // On a JSON error the object built so far is still returned as a string.
            jsonObject.put("address", mInfoBarItem.poiAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Contact type 0 becomes a user share and type 7 becomes a group share. Any other type yields
     * "{}".
     */
    public static String getShareBoobuzJson(ContactBean mContactBean) {
        JSONObject jsonObject  = new JSONObject();
        try {
            if (mContactBean.getType() == 0){
                jsonObject.put("type","msg_type_boobuz");
                jsonObject.put("userId",mContactBean.getUserId());
                jsonObject.put("nickName",mContactBean.getNickName());
                jsonObject.put("userAvatar", mContactBean.getAvatarUrl());
            } else if (mContactBean.getType() == 7) {
                jsonObject.put("type","msg_type_group");
                jsonObject.put("roomId", mContactBean.getUserId());
                jsonObject.put("roomName",mContactBean.getNickName());
                // For groups, the contact's user id and nickname serve as roomId and roomName, and
                // getCity() supplies roomJid.
                jsonObject.put("roomJid", mContactBean.getCity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Turns each map into one object with userId and momentType. The keys are overwritten for each
     * entry, so a map with several entries keeps only the one visited last, and an empty map gives
     * {}. A null list is caught and gives [].
     */
    public static JSONArray getMonmentUserInfo(List<Map<Long, Integer>> monmentInfos) {

        JSONArray userArr = new JSONArray();
        try {
            for (int i = 0; i < monmentInfos.size(); i++) {
                JSONObject userObj = new JSONObject();
                Map<Long, Integer> longIntegerMap = monmentInfos.get(i);
                Set<Long> longs = longIntegerMap.keySet();
                for (Long aLong : longs) {
                    Integer type = longIntegerMap.get(aLong);
                    // String concatenation sends both values as text, so userId 42 becomes "42"
                    // and a null type becomes "null".
                    userObj.put("userId",""+aLong);
                    userObj.put("momentType",""+type);
                }
                userArr.put(userObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userArr;
    }


}
