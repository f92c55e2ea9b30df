package com.synoria.utils;

import android.text.TextUtils;
import com.synoria.CTopWnd;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.utils.SendPhotoUtils.SendPhotoCallback;
import com.synoria.utils.SocketServiceImp.SendServiceCallBack;
import com.synoria.utils.SocketServiceImp.SendServiceCallBack2;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HttpServicesImp {
	public interface HttpRequestCallBack2{

		void onSuccess(String jsonStr, boolean success);
		void onFailure(HttpException error, String msg);
	};
	private int timeout = 15 * 1000;
	/**
	 * online poi add photos
	 * @param imageItems
	 * @param poiId
	 * @param poiResourceType
	 * @param callBack
	 */
	public void addOnlinePoiPhoto(final List<ImageItem> imageItems, long poiId, int poiResourceType, final SendServiceCallBack2 callBack ){
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		params.addBodyParameter("option", "add");
		SendPhotoUtils.uploadPhotos(imageItems, "boobuzphoto", new SendPhotoCallback() {
			@Override
			public void success(List<PhotoInfo> photoInfos) {
				// Uploads that fail come back as null entries; dropping them first makes the size
				// check below count only photos that actually reached the server.
				photoInfos.removeAll(Collections.singleton(null));
				// If any photo failed to upload, nothing is sent to the POI service and the caller
				// gets a null result together with the photos that did upload, so it can tell a
				// partial upload from a full one.
				if (imageItems.size() != photoInfos.size()) {
					callBack.callback(null, photoInfos);
					
				}else {
					String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
					// The photo JSON is passed through CTopWnd.RevertJSONPhotoSequence before
					// sending, and every add, delete and comment path here does the same except
					// deleteOnlinePoiInforPhoto and deleteOfflinePoiPhotos; keep the two groups
					// consistent when changing the order of photos.
					photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
					// The photos field is added inside the upload callback, after the other body
					// fields, because the photo list is only known once the upload has finished;
					// params is final for this reason.
					params.addBodyParameter("photos", photoJson);
					sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIPhotos.action", params, new HttpRequestCallBack2() {
						
						@Override
						public void onSuccess(String jsonStr, boolean success) {
							// A reply the service reports as unsuccessful reaches the caller as a
							// null result, just like a network failure, so callers only need to
							// check for null.
							if (success) {
								callBack.callback(jsonStr, photoInfos);
							}else {
								callBack.callback(null, photoInfos);
								
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							callBack.callback(null, photoInfos);
						}
					}, "poiinfor/updatePOIPhotos.action");
				}
			}
		});
	}
	
	/**
	 * Sends the given photos with option "delete" to the same endpoint that addOnlinePoiPhoto uses
	 * with option "add"; the option field alone selects the operation.
	 */
	public void deleteOnlinePoiPhotos(List<PhotoInfo> photoInfos, long poiId, int poiResourceType, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("option", "delete");
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
		params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(photoJson).toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIPhotos.action", params, callBack, "poiinfor/updatePOIPhotos.action");
	}
	
	/**
	 * Always asks for the first page of 50 photos; photos past the first 50 are never requested by
	 * this method.
	 */
	public void getOnlinePoiPhotoByPage(long poiId, int poiResourceType, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		
		params.addBodyParameter("page", "1");
		params.addBodyParameter("count", "50");
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIPhotos.action", params, callBack, "poiinfor/getPOIPhotos.action");
	}
	/**
	 * delete profile photos of an online poi
	 * @param datas
	 * @param inforId
	 * @param poiResourceType
	 * @param callBack
	 */
	public void deleteOnlinePoiInforPhoto(List<PhotoInfo> datas ,long inforId, int poiResourceType, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("inforId", "" + inforId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("option", "delete");
		// The photo JSON is sent as built here, without the sequence reversal that the online
		// photo add and delete calls apply.
		params.addBodyParameter("photos", ToJsonUtils.getPhotoJson(datas).toString());
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfilePhotos.action", params, callBack, "poiinfor/updatePOIProfilePhotos.action");
	}
	/**
	 * modify POI's general information
	 * @param poiId
	 * @param poiResourceType
	 * @param tel
	 * @param web
	 * @param email
	 * @param openTimeJson
	 * @param callBack
	 */
	public void updateOnlinePoiGenInfor(final long poiId,final int poiResourceType,String tel, String web,
										String email, String openTimeJson, HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		
		PoiGenInfoBean bean = new PoiGenInfoBean();
		// Empty or null tel, web and email are left unset on the bean rather than sent as empty
		// strings.
		if(!TextUtils.isEmpty(tel))bean.setTelephone(tel);
		if(!TextUtils.isEmpty(web))bean.setWebSite(web);
		if(!TextUtils.isEmpty(email))bean.setEmail(email);
		// openTimeJson is only checked for null, so an empty string is still stored as the
		// property.
		if (openTimeJson != null) {
			bean.setProperty(openTimeJson);
		}
	
		params.addBodyParameter("poiGenInfo", new Gson().toJson(bean));
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/modifyPOIGenInfo.action", params, callBack, "poiinfor/modifyPOIGenInfo.action");
	}
	
    /**
     *  获取POI的常规信息  
     * @param poiId
     * @param poiResourceType
     * @param callBack
     */
	public void getOnlinePoiGeneInfor(long poiId, int poiResourceType, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIGenInfor.action", params, callBack, "poiinfor/getPOIGenInfor.action");
	}
	/**
	 * get online poi comments by page
	 * @param poiId
	 * @param poiResourceType
	 * @param sort
	 * @param page
	 * @param count
	 * @param isCreaseViewNum	是否增加查看次数
	 * @param callBack
	 */
	public void getOnlinePoiCommentByPage(long poiId,int poiResourceType,int sort, int page, int count,boolean isCreaseViewNum, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("count", "" + count);
		params.addBodyParameter("sort", "" + sort);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// Sent as the text "true" or "false"; this flag decides whether the request counts as a
		// view.
		params.addBodyParameter("increaseViewNum", "" + isCreaseViewNum);
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/getCommentByPage.action", params, callBack, "comment/getCommentByPage.action");
	}
	/**
	 * submit Evaluation on Online Poi
	 * @param objId
	 * @param parentId
	 * @param rank		
	 * @param title
	 * @param objType
	 * @param content
	 * @param photoInfos
	 * @param createTime
	 * @param callBack
	 */
	public void submitCommentOnOnlinePoi(long objId, long parentId, int rank, String title, int objType, String content,  List<PhotoInfo> photoInfos, long createTime, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		// A null title or content is left out of the request entirely, while an empty string is
		// still sent.
		if (title != null) {
			params.addBodyParameter("title", title);
		}
		if (content != null) {
			params.addBodyParameter("content", content);
			
		}
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// With a null photo list the photos field is left out; an empty list is still sent as an
		// empty JSON array.
		if (photoInfos != null) {
			String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
			photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
			params.addBodyParameter("photos", photoJson);
		}
		params.addBodyParameter("rank", "" + rank);
		params.addBodyParameter("objId", "" + objId);
		params.addBodyParameter("parentId", "" + parentId);
		params.addBodyParameter("objType", "" + objType);
		params.addBodyParameter("createTime", "" + createTime);
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/submitCommentJSON.action", params, callBack, "comment/submitCommentJSON.action");
	}
	/**
	 * reply comment online
	 * @param commentId
	 * @param nickName
	 * @param photoInfos
	 * @param content
	 * @param callBack
	 */
	public void replyComment(long commentId, String nickName, List<PhotoInfo> photoInfos, String content, final HttpRequestCallBack2 callBack ) {
		RequestParams params = new RequestParams();
		if (nickName != null) {
			params.addBodyParameter("nickName", nickName);
		}
		if (content  != null) {
			params.addBodyParameter("content", content);
		}
		// Unlike comment submission, a reply always carries a photos field; a null list is
		// replaced by an empty one so the JSON can still be built.
		if (photoInfos == null) {
			photoInfos = new LinkedList<PhotoInfo>();
		}
		String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
		photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
		params.addBodyParameter("photos", photoJson);
		params.addBodyParameter("commentId", "" + commentId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/replyComment.action", params, callBack, "comment/replyComment.action");
	}
	
	public void getCommentReply(long commentId, int page, int count, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("commentId", "" + commentId);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("count", "" + count);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/getCommentReplyByPage.action", params, callBack, "comment/getCommentReplyByPage.action");
	}
	/**
	 * 根据ids 加载所有需要批量加载的在线POI
	 * @param userId
	 * @param idArray
	 * @param callBack
	 */
	public void getOnlinePoiInfoList3(long userId, String idArray, HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + userId);
		// idArray is passed through unchanged, so the caller must already have formatted it the
		// way the service expects.
		params.addBodyParameter("idArray", idArray);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIInforListV3.action", params, callBack, "poiinfor/getPOIInforListV3.action");
	}
	/**
	 * load offline pois by ids
	 * @param userId
	 * @param idArray
	 * @param callBack
	 */
	public void getOfflinePoiInfoList2(long userId, String idArray, HttpRequestCallBack2 callBack){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + userId);
		params.addBodyParameter("idArray", idArray);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getPOIInforListV2.action", params, callBack, "offlinepoiinfor/getPOIInforListV2.action");
	}
	/**
	 * online poi like
	 * @param poiId
	 * @param poiResourceType
	 * @param callBack
	 */
	public void likeOnlinePoi(long poiId, int poiResourceType,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/likePOI.action", params, callBack, "poiinfor/likePOI.action");
	}
    /**
     * online poi dis like
     * @param poiId
     * @param poiResourceType
     * @param callBack
     */
	public void dislikeOnLinePoi(long poiId, int poiResourceType,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// The last argument names a different action than the URL being called, and that name is
		// what sendRequest receives.
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/dislikePOI.action", params, callBack, "poiinfor/disLike.action");
		
	}
	/**
	 * off line poi dislike
	 * @param poiName
	 * @param poiLat
	 * @param poiLng
	 * @param callBack
	 */
	public void dislikeOffLinePoi(String poiName, int poiLat, int poiLng, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		// Concatenating with "" turns a null poiName into the text "null", so the request still
		// goes out with that value.
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/dislikePOI.action", params, callBack, "offlinepoiinfor/dislikePOI.action");
		
	}
	/**
	 * like a comment
	 * @param commentId
	 * @param callBack
	 */
	public void likeComment(long commentId,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("commentId", "" + commentId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "comment/likeComment.action", params, callBack, "comment/likeComment.action");
	}
	/**
	 * submit Evaluation on Off line Poi
	 * @param poiName
	 * @param poiLat
	 * @param poiLng
	 * @param parentId
	 * @param rank
	 * @param title
	 * @param objType
	 * @param content
	 * @param photoInfos
	 * @param createTime
	 * @param callBack
	 */
	public void submitCommentOnOfflinePoi(String poiName, int poiLat, int poiLng, long parentId, int rank, String title, int objType, String content,  List<PhotoInfo> photoInfos, long createTime,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		// Offline POIs have no server id, so the name together with the integer latitude and
		// longitude is what identifies them in every offline call.
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("createTime", "" + createTime);
		if (title != null) {
			params.addBodyParameter("title", title);
		}
		if (content != null) {
			params.addBodyParameter("content", content);

		}
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (photoInfos != null) {
			String photoJson = ToJsonUtils.getPhotoJson(photoInfos).toString();
			photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
			params.addBodyParameter("photos", photoJson);
		}
		params.addBodyParameter("rank", "" + rank);
		params.addBodyParameter("parentId", "" + parentId);
		params.addBodyParameter("objType", "" + objType);
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "commentofflinePOI/submitComment.action", params, callBack, "commentofflinePOI/submitComment.action");
		
	}
	/**
	 * get off line poi comment by page
	 * @param poiName
	 * @param poiLat
	 * @param poiLng
	 * @param sort
	 * @param page
	 * @param count
	 * @param callBack
	 */
	public void getOfflinePoiCommentByPage(String poiName, int poiLat, int poiLng, int sort, int page, int count, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("sort", "" + sort);
		params.addBodyParameter("count", "" + count);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "commentofflinePOI/getCommentByPage.action", params, callBack, "commentofflinePOI/getCommentByPage.action");
	}
    /**
     * offline for add photos
     * @param poiName
     * @param poiLat
     * @param poiLng
     * @param imageItems
     * @param callBack
     */
	public void addOfflinePoiPhotos(
			final String poiName,
			final int poiLat,
			final int poiLng,
			final List<ImageItem> imageItems,
			final SendServiceCallBack callBack) {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("option", "add");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		SendPhotoUtils.uploadPhotos(imageItems, "offlinepoiphoto", new SendPhotoCallback() {
			@Override
			public void success(List<PhotoInfo> photoInfos) {
				// Same rule as the online add: null entries are dropped so that a failed upload
				// shows up as a size mismatch.
				photoInfos.removeAll(Collections.singleton(null));
				if (imageItems.size() != photoInfos.size()) {
					callBack.callback(null);
				}else {
					String photoJson = ToJsonUtils.getPhotoJson(photoInfos)
							.toString();
					photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
					params.addBodyParameter("photos", photoJson);
					sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIPhotos.action", params, new HttpRequestCallBack2() {
						
						@Override
						public void onSuccess(String jsonStr, boolean success) {
							// Both branches pass jsonStr on, so here the caller also receives the
							// body of an unsuccessful reply; only a network failure gives null.
							if (success) {
								callBack.callback(jsonStr);
							}else {
								callBack.callback(jsonStr);
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							callBack.callback(null);
						}
					}, "offlinepoiinfor/updatePOIPhotos.action");
					
				}
			}
		});
	}
	
	public void deleteOfflinePoiPhotos(String poiName, int poiLat, int poiLng, List<PhotoInfo> photos, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		// Photo JSON is sent without the sequence reversal, unlike addOfflinePoiPhotos.
		params.addBodyParameter("photos", ToJsonUtils.getPhotoJson(photos).toString());
		params.addBodyParameter("option", "delete");
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIPhotos.action", params, callBack, "offlinepoiinfor/updatePOIPhotos.action");
		
	}
	
	public void getOfflinePoiPhotosByPage(String poiName,int poiLat, int poiLng, final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		// Only the first 50 photos are requested, the same as for online POIs.
		params.addBodyParameter("page", "1");
		params.addBodyParameter("count", "50");
		sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getPOIPhotos.action", params, callBack, "offlinepoiinfor/getPOIPhotos.action");
	}
	
	/**
	 * Updates offline POI text, and if photos are given, uploads them first; datas must not be
	 * null because its size is read straight away.
	 */
	public void updateOfflinePoiInfor(final String poiName, final int poiLat, final int poiLng, final ArrayList<ImageItem> datas,
			String content, String summary, final SendServiceCallBack callBack ){
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (content != null) {
			params.addBodyParameter("content", content);
		}
		if (summary != null) {
			params.addBodyParameter("summary", summary);
		}
		// With no photos there is nothing to upload, so the text fields go out at once and the
		// reply body is passed on whatever its success flag.
		if (datas.size() == 0) {
			sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIInfor.action", params, new HttpRequestCallBack2() {
				
				@Override
				public void onSuccess(String jsonStr, boolean success) {
					callBack.callback(jsonStr);
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					callBack.callback(null);
					
				}
			},"offlinepoiinfor/updatePOIProfile.action");
		}else {
			SendPhotoUtils.uploadPhotos(datas, "offlinepoiphoto", new SendPhotoCallback() {
				@Override
				public void success(List<PhotoInfo> data) {
					data.removeAll(Collections.singleton(null));
					if (datas.size() != data.size()) {
						// This is the only place in the method that checks callBack for null;
						// every other path calls it directly.
						if (callBack != null) {
							callBack.callback(null);
						}
					} else{
						
						String photoJson = ToJsonUtils.getPhotoJson(data).toString();
						photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
						params.addBodyParameter("photos", photoJson);
						sendRequest(new HttpUtils(timeout), HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIInfor.action", params, new HttpRequestCallBack2() {
							
							@Override
							public void onSuccess(String jsonStr, boolean success) {
								// An unsuccessful reply is turned into null before the callback,
								// so the check below deletes the local files only after a
								// confirmed success.
								if (!success) {
									jsonStr = null;
								}
								callBack.callback(jsonStr);
								if (jsonStr != null) {
									// remove the uploaded local files in the background
									new Thread(new Runnable() {
										@Override
										public void run() {
											// Local copies are deleted on a separate thread after
											// the caller has already been notified, so the
											// callback must not rely on those files still being
											// there.
											Bimp.delSelectFile(datas);	
										}}).start();
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								callBack.callback(null);
							}
						},"offlinepoiinfor/updatePOIProfile.action");
					}
				}
			});
			
		}
	}
	
	
}
