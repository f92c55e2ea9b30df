package com.synoria.utils;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dorlanor.R;

public class HttpServicesImp {
	private static String specialChar = "@";
	private String httpUrl = VersionDef.SERVICEURL;

	public interface HttpRequestCallBack {
		public void onSuccess(String result, boolean bSuccess);
		public void onFailure(HttpException error, String msg);
	}
	
	private String userChannel = "user_module";
	private String userKey = "YOUR_USER_KEY";

	private int platform = 1;
	private int timeout = 15*1000;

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

	
	
	
	private String orderChannel = "order_module";
	private String orderKey = "YOUR_ORDER_KEY";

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

	
	
	private String searchChannel = "search_module";

	/**
	 * @param userId
	 * @param center_lng
	 * @param center_lat
	 * @param radius
	 * @param callback
	 */
	public void queryDriverAround(long userId, double center_lng,
			double center_lat, int radius, HttpRequestCallBack callback) {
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
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("IMEI", Tools.getIemi());
		params.addQueryStringParameter("platform", "1");
		
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("lng", lng + "");
		params.addQueryStringParameter("lat", lat + "");
		params.addQueryStringParameter("alt", alt + "");
		params.addQueryStringParameter("fheading", fheading + "");
		params.addQueryStringParameter("userType", userType + "");
		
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
		params.addQueryStringParameter("token", "nav/"+deviceId);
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
		RequestParams params = new RequestParams();
		String imei = Tools.getIemi();
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("channel", orderChannel);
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
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign",getOrderSignSHA1(bean.getFromUserId()+""));
		params.addQueryStringParameter("userId", bean.getFromUserId()+"");
		params.addQueryStringParameter("passengerNum", bean.getPassengerNum()+"");
		params.addQueryStringParameter("orderType", bean.getOrderType()+"");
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
}
