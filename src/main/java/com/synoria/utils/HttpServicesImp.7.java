package com.synoria.utils;
import android.text.TextUtils;
import com.synoria.CTopWnd;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.SendSnapshotBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import java.io.File;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServicesImp {
  
	
	/**
	 * Timeout in milliseconds, here 15 * 1000 = 15000 (15 s). Every request method passes it to
	 * its own new HttpUtils, so changing it affects all calls at once.
	 */
	private int timeout = 15*1000;
	
	/**
	 * Same method shape as HttpRequestCallBack but a separate type. All POI and snapshot calls
	 * take this one, so a listener written for one interface cannot be passed where the other is
	 * expected.
	 */
	public interface HttpRequestCallBack2{
		public void onSuccess(String objRsp, boolean bSucc);
		public void onFailure(HttpException ex, String strMsg);
	}

	/**
	 * Used only by uploadFile.
	 */
	public interface HttpRequestCallBack{
		public void onSuccess(String objRsp, boolean bSucc);
		public void onFailure(HttpException ex, String strMsg);
	}
  /********************************************************************offlinepoiinfor*************************************************************************************/
	public void updateOfflinePoiGenInfor(String poiName,int poiLat,int poiLng, String tel,String web,String email, JSONObject openTimeJson, final HttpRequestCallBack2 callBack){

		RequestParams params = new RequestParams();
		// The "" + concatenation turns a null name into the text "null" instead of failing.
		// Methods that pass poiName directly, like amOfflinePoiOwner, do not do this.
		params.addBodyParameter("poiName", ""+poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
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
		// "property" is added even when openTime is null, as an empty object. So poiGenObj is
		// never empty unless this put throws.
		try {
			JSONObject propertyObj=new JSONObject();
			if(openTimeJson!=null){
				propertyObj.put("openTime", openTimeJson);
			}
			poiGenObj.put("property", propertyObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Because "property" is always present, this check only drops poiGenInfo when building it
		// failed.
		if(poiGenObj.length()!=0){
			params.addBodyParameter("poiGenInfo", poiGenObj.toString());
		}
		HttpUtils httpUtils = new HttpUtils(timeout);
		// The last argument repeats the relative path from the URL. Keep the two in step when an
		// endpoint changes.
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/modifyPOIGenInfo.action", params, callBack, "offlinepoiinfor/modifyPOIGenInfo.action");
	}
	
	/**
	 * Identifies an offline POI by name plus integer lat/lng, the same key every offlinepoiinfor
	 * and offlinepoiproduct call uses.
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
	 * Sends to the same endpoint with the same parameters as deleteOfflinePoiInfoPhotos, including
	 * option "delete".
	 */
	public void addOfflinePoiInfoPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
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
	
	public void amOfflinePoiOwner(String poiName,int poiLat,int poiLng, String poiName1,String licenseNum,String licensePostcode, HttpRequestCallBack2 callBack) {
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		params.addBodyParameter("poiName1", poiName1);
		params.addBodyParameter("licenseNum", licenseNum);
		params.addBodyParameter("licensePostcode", licensePostcode);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/amPOIOwner.action", params, callBack, "offlinepoiinfor/amPOIOwner.action");
		
	}
	
	public void likeOfflinePoi(String poiName,int poiLat, int poiLng, HttpRequestCallBack2 callBack){

		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/likePOI.action", params, callBack, "offlinepoiinfor/likePOI.action");
	}
	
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
	 * Read-only lookup. Unlike the modifying calls, it sends no "user" parameter.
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
	 * Online POIs are keyed by id plus resource type rather than name and coordinates, and the
	 * user is sent as a plain userId, not the user JSON.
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
	 * Offline check-in also sends a bare userId instead of the user JSON.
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
	
	public void getMyOfflinePois(long userId, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", ""+userId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getMyPOIs.action", params, callBack, "offlinepoiinfor/getMyPOIs.action");
	}
	/*************************************************************offlinepoiinfor************************************************************************/
	
	public void addSnapshot(SendSnapshotBean sendSnapshotBean,final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("x", ""+sendSnapshotBean.getX());
		params.addBodyParameter("y", ""+sendSnapshotBean.getY());
		params.addBodyParameter("type", ""+sendSnapshotBean.getType());
		// Summary and content are skipped when null or empty. The product methods below only skip
		// on null, so an empty string is still sent there.
		if (!TextUtils.isEmpty(sendSnapshotBean.getSummary())) {
			params.addBodyParameter("summary", sendSnapshotBean.getSummary());
		}
		if (!TextUtils.isEmpty(sendSnapshotBean.getContent())) {
			params.addBodyParameter("content", sendSnapshotBean.getContent());
		}
		// Only null is skipped here. An empty photo list is still serialized and sent.
		if (sendSnapshotBean.getPhoto()!=null) {
			String str = ToJsonUtils.getPhotoJson(sendSnapshotBean.getPhoto()).toString();
			// The photo JSON is built first and then reordered by RevertJSONPhotoSequence. The
			// reorder works on the serialized string, so it must come after toString().
			str = CTopWnd.RevertJSONPhotoSequence(str);
			params.addBodyParameter("photos",str);
		}
		// Uses the bean's own user id for the user JSON, not the no-argument getUserJson() used
		// elsewhere.
		String userJson = ToJsonUtils.getUserJson(sendSnapshotBean.getUserId()).toString();
		params.addBodyParameter("user", userJson);
		// createTime is sent as the bean's preformatted string, not converted here.
		params.addBodyParameter("createTime", sendSnapshotBean.getStrTime());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "waze/addSnapshort.action", params, callBack, "waze/addSnapshort.action");
	}

	/*********************************************************************POI Products***************************************************************************/
	public void addOnlinePoiProduct(long poiId,int poiResourceType, int orderNum,String name, String keywords, String description, 
			List<PhotoInfo> photos,String url, String category, String productDetails, String brand,String productTye,final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", ""+poiId);
		params.addBodyParameter("poiResourceType", ""+poiResourceType);
		params.addBodyParameter("orderNum", ""+orderNum);
		// Photos are sent only when the list is non-null and non-empty, and are reordered the same
		// way as in addSnapshot.
		if(photos != null && photos.size() != 0) {

			params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(photos).toString()));
		}
		// Each optional text field is omitted only when null. An empty string is still sent, which
		// may let a caller clear a value.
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
		// A null or empty category becomes "0-0", so "category" is always present on add.
		if (TextUtils.isEmpty(category)) {
			category="0-0";
		}
		params.addBodyParameter("category", category);
		
		String userJson = ToJsonUtils.getUserJson().toString();

		params.addBodyParameter("user", userJson);
		// Online products take the currency from user settings.
		params.addBodyParameter("currency", "" + SettingUtil.getInstance().getCurrency());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiproduct/addProduct.action", params, callBack, "poiproduct/addProduct.action");
	}
	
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
		// Offline products always send currency "1", regardless of settings.
		params.addBodyParameter("currency", "1");
		
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiproduct/addProduct.action", params, callBack, "offlinepoiproduct/addProduct.action");
	}
	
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
		// Unlike the add methods, update sends category as given, with no "0-0" default.
		params.addBodyParameter("category", category);
		params.addBodyParameter("currency", "1");
		
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiproduct/updateProduct.action", params, callBack, "offlinepoiproduct/updateProduct.action");
	}
	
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
		// The online update again uses the settings currency, matching addOnlinePoiProduct.
		params.addBodyParameter("currency", ""+SettingUtil.getInstance().getCurrency());
		
		String userJson = ToJsonUtils.getUserJson().toString();

		params.addBodyParameter("user", userJson);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiproduct/updateProduct.action", params, callBack, "poiproduct/updateProduct.action");
	}
	

	/**
	 * Delete needs only the POI key, the productId and the user JSON. No product fields are sent.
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
	
	public void deleteOfflinePoiProduct(String poiName,int poiLat,int poiLng, long productId, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", poiName);
		params.addBodyParameter("poiLat", ""+poiLat);
		params.addBodyParameter("poiLng", ""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
		// productId is added after "user" here. Parameter order differs between methods, but each
		// value is still a separate body field.
		params.addBodyParameter("productId", ""+productId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiproduct/deleteProduct.action", params, callBack, "offlinepoiproduct/deleteProduct.action");
	}
	
	/**
	 * Product listing, like getOfflinePoiGeneInfor, sends no user identity.
	 */
	public void getOnlinePoiProducts(long poiId,int poiResourceType,final HttpRequestCallBack2 callBack){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", ""+poiId);
		params.addBodyParameter("poiResourceType", ""+poiResourceType);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiproduct/getProduct.action", params, callBack,"poiproduct/getProduct.action");
	}
	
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
	    RequestParams params = new RequestParams();
		// The file goes as a multipart body part named "file". This is the only call that uses
		// UPLOADFILEURL instead of UPLOADSERVICEURL.
		params.addBodyParameter("file", file, "multipart/form-data");
		HttpUtils httpUtils = new HttpUtils(timeout);
		// The last argument here is "uploadFiles", not the full relative path used as the last
		// argument by the other calls.
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADFILEURL+"Upload/uploadFiles.do", params, callback,"uploadFiles");
	}
}
