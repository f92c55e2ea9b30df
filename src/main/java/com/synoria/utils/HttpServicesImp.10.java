package com.synoria.utils;

import android.text.TextUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.viator.AgeBand;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import java.util.List;

public class HttpServicesImp {

    public static interface HttpRequestCallBack {
        void onSuccess(String httpResult, boolean isSucessful);
        void onFailure(HttpException e, String msg);
    }
    public static interface HttpRequestCallBack2 {
        void onSuccess(String httpResult, boolean isSucessful);
        void onFailure(HttpException e, String msg);
    }
    private String httpUrl = VersionDef.SERVICEURL;
    private String payChannel="pay_module";
    private String viatorChannel="viator_module";
    private int timeout = 15000;


    /**
     * 检查可用性
     *
     * @param productCode  产品代码
     * @param month        月份 比如： 'JANUARY'
     * @param year         年份 比如： '2014'
     * @param currencyCode 未使用，货币代码取自 Tools.getViatorCurrencyCode()
     */
    public void bookAvailability(String productCode, String month, String year, String currencyCode, List<AgeBand> ageBands, HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productCode", "" + productCode);
        params.addQueryStringParameter("month", "" + month);
        params.addQueryStringParameter("year", "" + year);
        params.addQueryStringParameter("currencyCode", "" + Tools.getViatorCurrencyCode());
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
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("startDate", startData);
        params.addQueryStringParameter("endDate", endDate);
        params.addQueryStringParameter("topX", "" + topX);
        params.addQueryStringParameter("destId", "" + desId);
        params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
        params.addQueryStringParameter("catId", "" + cartId);
        params.addQueryStringParameter("subCatId", "" + subCartId);
        params.addQueryStringParameter("dealsOnly", "true");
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
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + SettingUtil.getInstance().getUserId());
        params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
        params.addQueryStringParameter("demo", "false");
        params.addQueryStringParameter("sign", getViatorSignSHA1("" + SettingUtil.getInstance().getUserId()));
        params.addQueryStringParameter("channel", viatorChannel);
        params.addQueryStringParameter("booker", "" + new Gson().toJson(bookerBean).toString());
        params.addQueryStringParameter("ccPayDetail", "" + new Gson().toJson(viatorPayDetailBean).toString());
        params.addQueryStringParameter("items", "" + new Gson().toJson(viatorItemsBean).toString());
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookTourgrades.do", params, callBack, "bookTourgrades.do");
    }

    /**
     * 获取地区信息
     */
    public void taxonomyLocations( HttpRequestCallBack callBack) {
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
        RequestParams params = new RequestParams();
        params.addBodyParameter("sign", getViatorSignSHA1("" + SettingUtil.getInstance().getUserId()));
        params.addBodyParameter("channel", viatorChannel);
        params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
        params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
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
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productCode", "" + productCode);
        params.addQueryStringParameter("tourGradeCode", "" + tourGradeCode);
        params.addQueryStringParameter("bookingDate", "" + bookingDate);
        params.addQueryStringParameter("bookingDate", "" + bookingDate);
        params.addQueryStringParameter("currencyCode", "" + currencyCode);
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
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("loginId", "" + loginId);
        params.addQueryStringParameter("itineraryId", "" + itineraryId);
        params.addQueryStringParameter("type", "" + type);
        params.addQueryStringParameter("message", "" + message);
        params.addQueryStringParameter("otherQuestion", "" + otherQuestion);
        params.addQueryStringParameter("otherQuestionId", "" + otherQuestionId);
        params.addQueryStringParameter("respondInFL", "" + respondInFL);
        HttpUtils httpUtils = new HttpUtils(timeout);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "viator/bookMybookings.do", params, callBack, "bookMybookings.do");
    }

    /**
     * 向服务器提交支付宝订单
     */
    public void addAlipayTrade(NewOrderInfoBean bean, HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",""+bean.getUserId());
        params.addQueryStringParameter("totalAmount",""+bean.getTotalAmount());
        params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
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
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tradeId",""+tradeId);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,httpUrl+"pay/alipayNotify.do", params, callback, "alipayNotify");
    }

    /**
     * 更新设备所在地区
     */
    public void updateDeviceRegion(HttpRequestCallBack callback){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", "nav/" + Tools.getIemi());
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,httpUrl+"device/updateDeviceRegion.do", params, callback, "updateDeviceRegion");
    }

    /**
     * 提交situ
     */
    public void submitMoment(SendMomentBean bean,HttpRequestCallBack2 callBack2){
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + bean.getUserId());
        if(bean.getPhoto() != null){
            String photoJson = ToJsonUtils.getPhotoJson(bean.getPhoto()).toString();
            photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
            params.addBodyParameter("photos",photoJson);
        }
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
        params.addBodyParameter("onMap","" + bean.isOnMap());
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/submitMoment.action", params, callBack2, "Moment/submitMoment.action");
    }

    /**
     * 获取地图上的situ图标列表
     */
    public void getMomentPosByRect(float xMin,float yMin,float xMax,float yMax, HttpRequestCallBack2 callBack2){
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
        RequestParams params = new RequestParams();
        params.addBodyParameter("momentIds",new Gson().toJson(momentIds).toString());
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getMomentsByUserlist.action", params, callBack2, "Moment/getMomentsByUserlist.action");
    }

    /**
     * 获取situs
     */
    public void getNewMomentsByUserlist(String userString,long time,int page,int count,HttpRequestCallBack2 callBack2){
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("count",""+count);
        params.addBodyParameter("before",""+time);
        params.addBodyParameter("userInfo",userString);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/getNewMomentsByUserlist.action", params, callBack2, "Moment/getNewMomentsByUserlist.action");
    }

    /**
     * 获取时间段内的situs
     */
    public void getMomentsBetweenByUserlist(long since,long until,String userInfo,HttpRequestCallBack2 callBack2){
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
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        params.addBodyParameter("nickName",SettingUtil.getInstance().getUserNick());
        params.addBodyParameter("momentId",""+momentId);
        params.addBodyParameter("momentType",""+momentType);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/likeMoment.action", params, callBack2, "Moment/ likeMoment.action");
    }

    /**
     * 不喜欢
     */
    public void dislikeMoment(long momentId,int momentType,HttpRequestCallBack2 callBack2){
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
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",""+SettingUtil.getInstance().getUserId());
        params.addBodyParameter("momentId",""+momentId);
        params.addBodyParameter("momentType",""+momentType);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"Moment/deleteMoment.action", params, callBack2, "Moment/deleteMoment.action");
    }

}
