package com.synoria.utils;
import android.text.TextUtils;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.map.bean.PhotoInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlanor.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServicesImp {
	
	/**
	 * The three upload methods report isSuccess of the raw response as the success flag.
	 */
	public interface HttpRequestCallBack{
		 void onSuccess(String result,boolean success);
		 void onFailure(HttpException error, String msg);
	     }
	/**
	 * This has the same shape as HttpRequestCallBack. Methods declare one or the other, so they
	 * cannot be swapped without changing the caller's type.
	 */
	public interface HttpRequestCallBack2{
		 void onSuccess(String result,boolean success);
		 void onFailure(HttpException error, String msg);
	     }
	public interface SendExpCallBack{
		 void sendExpCallBack(SendExperienceBean bean,String result,boolean success);
	     }

	private String httpUrl= VersionDef.SERVICEURL;
	private String userChannel="user_module";
	/**
	 * Connection timeout in milliseconds, used for every HttpUtils this class creates.
	 */
	private int timeout=15000;


	public void searchUser(String key,int pageNum,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		// The sign is computed from the user id as a decimal string, which is the same value sent
		// as "userId".
		params.addQueryStringParameter("sign", getUserSignSHA1(""+SettingUtil.getInstance().getUserId()));
		params.addQueryStringParameter("userId", ""+SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("key", key);
		params.addQueryStringParameter("pageNum", ""+pageNum);
		// Search results are always requested in pages of 50.
		params.addQueryStringParameter("count", "50");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, httpUrl+"user/searchUser.do", params, callBack,"searchUser");
	}

	public void uploadVideo(String photoType,String thumPath,String videoType,String videoPath, final HttpRequestCallBack callBack) {
		if(Tools.isNetworkConnected())
		{
		RequestParams params=new RequestParams();
		params.addBodyParameter("photoType", photoType);
		File thumFile=new File(thumPath);
		// The File built from a path is never null, so these parts are added even if the path does
		// not exist.
		if(thumFile!=null)
		    params.addBodyParameter("photo", thumFile);
		params.addBodyParameter("videoType", videoType);
		File videoFile=new File(videoPath);
		if(videoFile!=null)
		    params.addBodyParameter("video", videoFile);
		HttpUtils httpUtils=new HttpUtils(timeout);
		// Uploads keep the 15000 ms connection timeout but use a longer socket timeout: 50000 ms
		// for video, 20000 ms for photo and voice.
		httpUtils.configSoTimeout(50000);
		// This condition always holds, so the upload is sent whenever the network is connected.
		if(videoFile!=null&&thumFile!=null)
		{
		    long startTime=System.currentTimeMillis();
		    httpUtils.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"UploadVideoServer/uploadVideo",params,  new RequestCallBack<String>(){
		        
				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("upload :failure "+msg);
					if(callBack!=null){
						callBack.onFailure(error, msg);
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(callBack!=null){
					callBack.onSuccess(responseInfo.result,isSuccess(responseInfo.result));	
				}
				}
		    });
		}
		}else{
			// Without a network the failure callback gets a null HttpException and the localized
			// network error text. Nothing is reported when callBack is null.
			if(callBack!=null){
				Tools.addDebuglog("upload :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}	
	}
	
	
	public void uploadPhoto(String origType,String origPhotoPath,String thumbType,String thumbPhotoPath, final HttpRequestCallBack callBack) {
		if(Tools.isNetworkConnected())
		{
		RequestParams params=new RequestParams();
		params.addBodyParameter("origType", origType);
		File origFile=new File(origPhotoPath);
		// Photo files are attached only if they exist. A missing file is left out, but the request
		// is still sent with the type fields.
		if(origFile!=null&&origFile.exists())
			params.addBodyParameter("origPhotoPath", origFile);
		params.addBodyParameter("thumbType", thumbType);
		File thumbFile=new File(thumbPhotoPath);
		if(thumbFile!=null&&thumbFile.exists())
			params.addBodyParameter("thumbPhotoPath", thumbFile);
		HttpUtils httpUtils=new HttpUtils(timeout);
		httpUtils.configSoTimeout(20000);
		if(thumbFile!=null&&origFile!=null)
		    httpUtils.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"UploadPhotoServer/newUpload",params,  new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("upload :failure "+msg);
					if(callBack!=null){
						callBack.onFailure(error, msg);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(callBack!=null){
						callBack.onSuccess(responseInfo.result, isSuccess(responseInfo.result));
					}
				}
		    });
		}else{
			if(callBack!=null){
				Tools.addDebuglog("upload :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}
	
	
	public void getFootprint(long userId, int optionType, HttpRequestCallBack2 callBack) 
	{
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userId", ""+userId);
		params.addQueryStringParameter("optionType", ""+optionType);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"footprint/getFootprint.action",params , callBack,"getFootprint");
	}

	public void getFootprintAround(float x,float y, int radius, int maxNum,int optionType,HttpRequestCallBack callBack) 
	{
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("x", ""+x);
		params.addQueryStringParameter("y", ""+y);
		params.addQueryStringParameter("range", ""+radius);
		params.addQueryStringParameter("count", ""+maxNum);
		params.addQueryStringParameter("optionType", ""+optionType);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"footprint/getFootprintAround.action",params , callBack,"getFootprintAround");
	}

	public void deleteExperienceById(long id,HttpRequestCallBack callBack) 
	{
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("experienceId", ""+id);
		// Delete and like send the current user as JSON next to the experience id.
		String user=ToJsonUtils.getUserJson().toString();
		params.addQueryStringParameter("user", user);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/deleteExperience.action",params , callBack,"deleteExpById");
	}

	public void getExperience(String rosterIds,int page,int count,long since,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("rosterIds", rosterIds);
		params.addQueryStringParameter("page", ""+page);
		params.addQueryStringParameter("count", ""+count);
		params.addQueryStringParameter("since", ""+since);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/getNewExperience.action",params , callBack,"getExperience");
	}
	
	/**
	 * This endpoint pages from a starting point given by "from", where getExperience uses "since".
	 */
	public void loadMoreExperience(String rosterIds,int page,int count,long from,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("rosterIds", rosterIds);
		params.addQueryStringParameter("page", ""+page);
		params.addQueryStringParameter("count", ""+count);
		params.addQueryStringParameter("from", ""+from);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/getMoreExperienceIDs.action",params , callBack,"loadMoreExperience");
	}
	
	public void getExperienceById(String idArray,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("idArray", idArray);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/getExperienceDetails.action",params , callBack,"getExperienceById");
	}
	
	public void sendExperience(final SendExperienceBean sendExperienceBean,boolean isHavePic,final SendExpCallBack callBack) {
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("createTime", ""+sendExperienceBean.getCreateTime());
		params.addBodyParameter("x", ""+sendExperienceBean.getX());
		params.addBodyParameter("y", ""+sendExperienceBean.getY());
		params.addBodyParameter("title", ""+sendExperienceBean.getTitle());
		params.addBodyParameter("content", ""+sendExperienceBean.getContent());
		Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent()+" start Send", "newExperience.txt", Utils.getZipPath());
		// An empty or null city is sent as an empty string, so the "city" field is always present.
		if(TextUtils.isEmpty(sendExperienceBean.getCity())){
		    params.addBodyParameter("city", "");
		}
		else{
		    params.addBodyParameter("city", sendExperienceBean.getCity());
		}
		String user=ToJsonUtils.getUserJson().toString();
		params.addBodyParameter("user", user);
		if(isHavePic){
			if(sendExperienceBean.getPhotos()!=null){
				for(int i=0;i<sendExperienceBean.getPhotos().size();i++){
					String url=((PhotoInfo)sendExperienceBean.getPhotos().get(i)).getVideoUrl();
					// The literal text "null" in a video URL is treated the same as a real null.
					// It is cleared before the attachments JSON is built.
					if(url==null||((PhotoInfo)sendExperienceBean.getPhotos().get(i)).getVideoUrl().equals("null"))
						((PhotoInfo)sendExperienceBean.getPhotos().get(i)).setVideoUrl(null);
				}
			}
			// Attachments are sent only when isHavePic is true. Otherwise the request carries no
			// "attachments" part.
			String attachments=ToJsonUtils.getExpAttachmentsJson(sendExperienceBean.getPhotos()).toString();
			attachments=CTopWnd.RevertJSONPhotoSequence(attachments);
			params.addBodyParameter("attachments", attachments);
			
		}
		// Each step of the send is appended to a log file, keyed by the content text, so a stuck
		// send can be traced.
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/shareExperience.action", params, new HttpRequestCallBack(){

			@Override
			public void onSuccess(String result,boolean success) {
				Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent()+" Send onSuccess-->"+result, "newExperience.txt", Utils.getZipPath());
				if(callBack!=null){
					callBack.sendExpCallBack(sendExperienceBean, result, success);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent()+" Send Failed "+msg, "newExperience.txt", Utils.getZipPath());
				if(callBack!=null){
						// A failure is reported through the same single callback, with the error
						// message as the result and success set to false.
						callBack.sendExpCallBack(sendExperienceBean, msg, false);
				}
			}
		},"sendExperience");
		
	}

	public void likeExperience(long expId,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("experienceId", ""+expId);
		String user=ToJsonUtils.getUserJson().toString();
		params.addQueryStringParameter("user", user);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/likeExperience.action", params, callBack,"likeExperience");
	}
	
	
	
	/** 购买记录 */
    public void updatePurchaseRecord(MapExpireTimeBean expireTimeBean,float price,String payMode,long purchaseTime,int purchaseDays,HttpRequestCallBack callBack){
        String deviceId = Utils.getDeviceID(SynoriaApplication.getInstance());
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            obj.put("packageId", expireTimeBean.getPackageId());
            obj.put("optionType", expireTimeBean.getOptionType());
            // A begin time of zero is replaced by the current time. Expire time and purchase time
            // below follow the same rule.
            if(expireTimeBean.getBeginTime()!=0)
            	obj.put("beginTime", expireTimeBean.getBeginTime());
            else
            	obj.put("beginTime", System.currentTimeMillis());
            if(expireTimeBean.getExpireTime()!=0)
            	obj.put("expireTime", expireTimeBean.getExpireTime());
            else
            	obj.put("expireTime", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("infor", obj.toString());
        params.addQueryStringParameter("price",""+price);
        params.addQueryStringParameter("payMode", ""+payMode);
        if(purchaseTime!=0)
        	params.addQueryStringParameter("purchaseTime", ""+purchaseTime);
        else
        	params.addQueryStringParameter("purchaseTime", ""+System.currentTimeMillis());
        params.addQueryStringParameter("purchaseDays", ""+purchaseDays);
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL+"updatePurchaseRecord.do",params , callBack,"updatePurchaseRecord");
    }
	/**
	 * This overload records a zero-price entry with a fixed pay mode. Its begin and expire times
	 * are both the current time.
	 */
	public void updatePurchaseRecord(String deleteid, int packageOptionType,int purchaseDays, String deviceId,HttpRequestCallBack callBack)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("deviceId", deviceId);
			obj.put("packageId", deleteid);
			obj.put("optionType", packageOptionType);
			obj.put("beginTime", System.currentTimeMillis());
			obj.put("expireTime", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("infor", obj.toString());
		params.addQueryStringParameter("price","0");
		params.addQueryStringParameter("payMode", "导入");
		params.addQueryStringParameter("purchaseTime", ""+System.currentTimeMillis());
		params.addQueryStringParameter("purchaseDays", ""+purchaseDays);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL+"updatePurchaseRecord.do",params , callBack,"updatePurchaseRecord");
	}

	public void queryExpireTime(HttpRequestCallBack callBack){
		String deviceId = Utils.getDeviceID(SynoriaApplication.getInstance());
		RequestParams params=new RequestParams();
		// Expiry is queried by device id, not by user.
		params.addQueryStringParameter("deviceId", deviceId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL+"queryExpireTime.do", params, callBack,"queryExpireTime");
	}
	
	public void getExpUpdateTime(String idArr,HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("idArray", idArr);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"experience/getExperiencesUpdatetime.action", params, callBack,"getExpUpdateTime");
	}
	
	/**
	 * 上传语音文件
	 */
	public void uploadVoice(String fileType,String voicePath, final HttpRequestCallBack callBack) {
		if(Tools.isNetworkConnected())
		{
		RequestParams params=new RequestParams();
		params.addBodyParameter("fileType", fileType);
		File fileVoice=new File(voicePath);
		// If the voice file does not exist, no request is made and the callback is never called.
		if(fileVoice!=null&&fileVoice.exists()){
			params.addBodyParameter("file", fileVoice);
		HttpUtils httpUtils=new HttpUtils(timeout);
		httpUtils.configSoTimeout(20000);
		    httpUtils.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"UploadFileServer/uploadFile",params,  new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("uploadFile :failure "+msg);
					if(callBack!=null){
						callBack.onFailure(error, msg);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(callBack!=null){
						callBack.onSuccess(responseInfo.result, isSuccess(responseInfo.result));
					}
				}
		    });
		}
		}else{
			if(callBack!=null){
				Tools.addDebuglog("uploadFile :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}
	
	public void queryPrice(HttpRequestCallBack callBack)
	{
		// No parameters are sent for the price query.
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL+"queryPrice.do", null, callBack,"queryPrice");
	}
	
	public void updateOnlinePoiInfor(final ArrayList<ImageItem> datas, long poiId, int poiType, String info, String textInfo, final SocketServiceImp.SendServiceCallBack2 callBack) {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (info != null) {
			params.addBodyParameter("content", info);
		}
		if (textInfo != null) {
			params.addBodyParameter("summary", textInfo);
		}
		// An empty list sends only the text fields, with no "photos" part. The list must not be
		// null, because size() is called on it directly.
		if (datas.size() == 0) {
			sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfile.action", params, new HttpRequestCallBack2() {
				@Override
				public void onSuccess(String result, boolean success) {
					callBack.callback(result, null);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					callBack.callback(null, null);
				}
			}, "poiinfor/updatePOIProfile");
		} else {
			// The photos are uploaded first, and the profile request is built only inside the
			// upload callback. This is why params is final and the "photos" part is added late.
			SendPhotoUtils.uploadPhotos(datas, "boobuzinfo", new SendPhotoUtils.SendPhotoCallback() {
				@Override
				public void success(final List<PhotoInfo> data) {
						// Null entries mark photos that failed to upload and are dropped here. If
						// the count then differs from the input, the profile is not updated: the
						// caller gets a null result plus the photos that did upload.
						data.removeAll(Collections.singleton(null));
					if (datas.size() != data.size()) {
						if (callBack != null) {
							callBack.callback(null, data);
						}
					}else {

						String photoJson = ToJsonUtils.getPhotoJson(data).toString();
						// The photo JSON goes through the same RevertJSONPhotoSequence step as
						// experience attachments before it is sent.
						photoJson = CTopWnd.RevertJSONPhotoSequence(photoJson);
						params.addBodyParameter("photos", photoJson);
						sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfile.action", params, new HttpRequestCallBack2() {
							@Override
							public void onSuccess(String result, boolean success) {
								// Even when the server reports failure, the uploaded photo list is
								// handed back so the caller still has it.
								if (success) {
									callBack.callback(result, data);
								} else {
									callBack.callback(null, data);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								callBack.callback(null, data);
							}
						}, "poiinfor/updatePOIProfile");
					}
				}
			});
		}
	}
	
	public void getOnlinePoiInfo(long poiId, int poiType, final SocketServiceImp.SendServiceCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", "" + poiId);
		params.addBodyParameter("poiResourceType", "" + poiType);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"poiinfor/getPOIFullInfor.action",params , new HttpRequestCallBack2(){
			@Override
			public void onSuccess(String result, boolean success) {
				// The result is passed through RevertJSONPhotoSequence whether or not success is
				// set.
				String s = CTopWnd.RevertJSONPhotoSequence(result);
				callBack.callback(s);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.callback(null);
			}
		},"poiinfor/getPOIFullInfor.action");
	}
	
	public void getOfflinePoiInfo(String poiName,int poiLat,int poiLng,final SocketServiceImp.SendServiceCallBack callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+" ",params , new HttpRequestCallBack2(){
			@Override
			public void onSuccess(String result, boolean success) {
				// Unlike the online query, a response that is not a success is reported as null.
				if(success){
					String s = CTopWnd.RevertJSONPhotoSequence(result);
					callBack.callback(s);
				}else{
					callBack.callback(null);
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.callback(null);
			}
		},"offlinepoiinfor/getPOIFullInfor.action");
	}
	
	public void allowUpdateOfflinePOI(String poiName,int poiLat,int poiLng,final HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", "" + poiName);
		params.addBodyParameter("poiLat", "" + poiLat);
		params.addBodyParameter("poiLng", "" + poiLng);
		// The user JSON is sent so the server can decide for this user.
		params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/allowUpdatePOI.action",params , callBack,"offlinepoiinfor/allowUpdatePOI.action");
	}
	
}
