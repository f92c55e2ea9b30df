/*
 * Converts experience records between the server form (ExperienceBean/ExperienceInfo), the
 * database row (ExperienceSaveBean) and the send request (SendExperienceBean), and runs the send
 * pipeline. A send with media first uploads files through SendPhotoUtils, then posts the
 * experience through HttpServicesImp with the shared callBack. The outcome is written back to the
 * OperDb row found by flagTime and announced to ExperienceLogic listeners as a
 * SendExperienceSuccessEvent. The rows carry a sendState code: 0 after success, 2 after failure, 1
 * just before a send, 3 for all unsent rows in autoSendExperience. A partial upload is stored as
 * "index,...;" strings so a later sendExperience call can upload only the failed files and merge
 * them back into their original order.
 */
package com.synoria.chat.logic;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.chat.bean.ExperienceAttachmentBean;
import com.synoria.chat.bean.ExperienceBean;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.OperDb;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.synoria.views.TranslateDialog;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceUtils {
	/**
	 * Builds one save bean per server item and returns an empty list when the bean or its list is
	 * null or empty. The current login user id is stamped on every row.
	 */
	public static List<ExperienceSaveBean> expBean2ExpSaveBean(ExperienceBean experienceBean){
		List<ExperienceSaveBean> experienceBeans = new LinkedList<ExperienceSaveBean>();
		if(experienceBean!=null&&experienceBean.getExperienceInfos()!=null&&experienceBean.getExperienceInfos().size()>0){
			for(int i=0;i<experienceBean.getExperienceInfos().size();i++){
				ExperienceSaveBean experience = new ExperienceSaveBean();
				ExperienceInfo experienceInfo = experienceBean.getExperienceInfos().get(i);
				experience.setExpId(experienceInfo.getId());
				experience.setTitle(experienceInfo.getTitle());
				experience.setContent(experienceInfo.getContent());
				experience.setCommentNum(experienceInfo.getCommentNum());
				experience.setLikeNum(experienceInfo.getLikeNumber());
				experience.setCreateTime(experienceInfo.getCreateTime());
				experience.setUpdateTime(experienceInfo.getUpdateTime());
				experience.setLiked(experienceInfo.isliked());
				experience.setReadNum(experienceInfo.getReadNumber());
				experience.setX((float) experienceInfo.getX());
				experience.setY((float)experienceInfo.getY());
				experience.setUserId(experienceInfo.getUserId());
				experience.setCity(experienceInfo.getCity());
				experience.setAttatchment(experienceInfo.getAttachJsonString());
				experience.setLoginUserId(SettingUtil.getInstance().getUserId());
				// The rank is stored as text in exp3, for example 4.5 becomes "4.5", and
				// saveBean2ExpInfo parses it back into a float.
				experience.setExp3(experienceInfo.getRank()+"");//exp3以前没有熟，用来存放星数。
				// exp1 holds the soft-delete flag, 1 for deleted and 0 otherwise; deleteFriendExp
				// sets the same flag and saveBean2ExpInfo reads it back.
				if(experienceInfo.isDelete()){
					experience.setExp1(1);
				}else{
					experience.setExp1(0);
				}
				experienceBeans.add(experience);
			}
		}
		return experienceBeans;
	}
	/**
	 * 经验的数据存储类转化成业务处理类
	 * @param expSaveBean
	 * @return
	 */
	public static ExperienceInfo saveBean2ExpInfo(ExperienceSaveBean expSaveBean){
		// Rebuilds the display object from a database row, including the retry state (success and
		// failed picture strings, the exp2 failed flag) that expBean2SendExpBean later carries
		// into a resend.
		ExperienceInfo experienceInfo = new ExperienceInfo();
		experienceInfo.setX(expSaveBean.getX());
		experienceInfo.setY(expSaveBean.getY());
		experienceInfo.setIsliked(expSaveBean.isLiked());
		experienceInfo.setUserId(expSaveBean.getUserId());
		experienceInfo.setId(expSaveBean.getExpId());
		experienceInfo.setCommentNum(expSaveBean.getCommentNum());
		experienceInfo.setLikeNumber(expSaveBean.getLikeNum());
		experienceInfo.setReadNumber(expSaveBean.getReadNum());
		experienceInfo.setTitle(expSaveBean.getTitle());
		experienceInfo.setCity(expSaveBean.getCity());
		experienceInfo.setContent(expSaveBean.getContent());
		experienceInfo.setSendState(expSaveBean.getSendState());
		experienceInfo.setPhotoString(expSaveBean.getPhotoString());
		experienceInfo.setVideoString(expSaveBean.getVideoString());
		experienceInfo.setFlagTime(expSaveBean.getFlagTime());
		experienceInfo.setCreateTime(expSaveBean.getCreateTime());
		experienceInfo.setUpdateTime(expSaveBean.getUpdateTime());
		// The attachment column is JSON text; string2AttList returns an empty list for null or
		// malformed text, so getAttachmentBeans is not null here.
		experienceInfo.setAttachmentBeans(ExperienceUtils.string2AttList(expSaveBean.getAttatchment()));
		experienceInfo.setSuccessPictureString(expSaveBean.getSuccessPictureString());
		experienceInfo.setFailedPictureString(expSaveBean.getFailedPictureString());
		experienceInfo.setVideoSaveString(expSaveBean.getVideoSaveString());
		experienceInfo.setPhotoSaveString(expSaveBean.getPhotoSaveString());
		experienceInfo.setVideoPicNumber(expSaveBean.getVideoPicNumber());
		experienceInfo.setPictureSendFailed(expSaveBean.isExp2());
		String rank = expSaveBean.getExp3();//存放星数
		// Float.parseFloat throws for a null or non-numeric exp3, and in that case the rank falls
		// back to 5.
		try {
			float rankFloat = Float.parseFloat(rank);
			experienceInfo.setRank(rankFloat);
		} catch (Exception e) {
			experienceInfo.setRank(5);
		}
		if(expSaveBean.getExp1()==1){
			experienceInfo.setDelete(true);
		}else{
			experienceInfo.setDelete(false);
		}
		List<PhotoInfo> photoInfo;
		Map<Integer,List<PhotoInfo>> picMap;
		   picMap = new HashMap<Integer,List<PhotoInfo>>();
			boolean isSetPos = false;
			photoInfo  = new LinkedList<PhotoInfo>();
			if(experienceInfo.getAttachmentBeans()!=null){
				for (int j = 0; j < experienceInfo.getAttachmentBeans().size(); j++) {
					ExperienceAttachmentBean experienceAttachmentBean = experienceInfo.getAttachmentBeans().get(j);
					// The stored x/y are replaced by the first attachment whose x and y are both
					// non-zero; for example, with attachments at (0,0) and (31.2,121.5), the
					// second one sets the position, and later ones are ignored because isSetPos is
					// now true.
					if(!isSetPos&&experienceAttachmentBean.getY()!=0&&experienceAttachmentBean.getX()!=0){
						experienceInfo.setX(experienceAttachmentBean.getX());
						experienceInfo.setY(experienceAttachmentBean.getY());
						isSetPos = true;
					}
					List<PhotoInfo> photos = experienceAttachmentBean.getPhotos();
					// picMap is keyed by attachment position, and photoList is the flat
					// concatenation in the same order; two attachments holding [p1,p2] and [p3]
					// give {0:[p1,p2],1:[p3]} and [p1,p2,p3].
					picMap.put(j, photos);
					experienceInfo.setPicMap(picMap);
					photoInfo.addAll(photos);
					
				}
				experienceInfo.setPhotoList(photoInfo);
			}
		
		return experienceInfo;
		
	}
	/**
	 * 批量转换，isSaveSuccessDeal为true时最多保留pageCount条
	 * @param saveBean
	 * @param pageCount
	 * @param isSaveSuccessDeal
	 * @return
	 */
	public static List<ExperienceInfo> saveExpBean2ExpInfo(List<ExperienceSaveBean> saveBean,int pageCount,boolean isSaveSuccessDeal){
		// Converts every row, then, only when isSaveSuccessDeal is set, keeps the first pageCount
		// items; 25 rows with pageCount 20 give 20 items with the flag and all 25 without it.
		List<ExperienceInfo> expList = new LinkedList<ExperienceInfo>();
		if(saveBean!=null&&saveBean.size()!=0){
			for (int i = 0; i < saveBean.size(); i++) {
				ExperienceInfo experienceInfo = ExperienceUtils.saveBean2ExpInfo(saveBean.get(i));
					expList.add(experienceInfo);
			}
			
			if(isSaveSuccessDeal && expList.size()>pageCount){
				List<ExperienceInfo> retList = new LinkedList<ExperienceInfo>();
				for (int i = 0; i < pageCount; i++) {
					retList.add(expList.get(i));
				}
				expList = retList;
			}
		}
		return expList;
		
	}
	/**
	 * 将字符串转化为成对象List集合
	 * @param json
	 * @return
	 */
	public static List<ExperienceAttachmentBean> string2AttList(String json){
		// Parses a JSON array of attachments, each with numeric "x" and "y" and a "photos" array.
		// Any exception stops the whole loop, and the attachments parsed before the bad element
		// are still returned.
		List<ExperienceAttachmentBean> ret = new LinkedList<ExperienceAttachmentBean>();
		try {
			JSONArray array = new JSONArray(json);
			if(array!=null&&array.length()>0){
				   for (int j = 0; j < array.length(); j++) {
					   ExperienceAttachmentBean attachmentBean = new ExperienceAttachmentBean();
					   JSONObject object = (JSONObject) array.get(j);
					   // getDouble and getJSONArray throw when "x", "y" or "photos" is missing,
					   // which ends parsing at this element through the outer catch.
					   float x = (float) object.getDouble("x");
					   float y = (float) object.getDouble("y");
					   attachmentBean.setX(x);
					   attachmentBean.setY(y);
					   JSONArray photos = object.getJSONArray("photos");
						if(photos!=null){
							List<PhotoInfo> photoInfoList = new LinkedList<PhotoInfo>();
							for (int k = 0; k < photos.length(); k++) {
								 PhotoInfo photoInfo = new PhotoInfo();
								 JSONObject phObj = (JSONObject) photos.get(k);
								 // The opt getters do not throw for missing keys: photoId becomes
								 // 0 and the three URLs become empty strings.
								 long photoId = phObj.optLong("photoId");
								 String thuml = phObj.optString("thumUrl");
								 String url = phObj.optString("url");
								 String videoUrl = phObj.optString("videoUrl");
								 photoInfo.setPhotoId(photoId);
								 photoInfo.setThumUrl(thuml);
								 photoInfo.setUrl(url);
								 photoInfo.setVideoUrl(videoUrl);
								 photoInfoList.add(photoInfo);
							}
							attachmentBean.setPhotos(photoInfoList);
						}
						ret.add(attachmentBean);
				   }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	/**
	 * 处理在线获得的经验数据
	 * @param onLineExpBean
	 * @return
	 */
	public static ExperienceBean dealOnLineExpBean(ExperienceBean onLineExpBean){
		// Fills picMap and photoList in place on the same instances, with the same layout as
		// saveBean2ExpInfo but without the position override, and returns the argument itself.
		List<PhotoInfo> photoInfo;
		Map<Integer,List<PhotoInfo>> picMap;
		if(onLineExpBean!=null&&onLineExpBean.getExperienceInfos()!=null){
			for (int i = 0; i < onLineExpBean.getExperienceInfos().size(); i++) {
				ExperienceInfo experienceInfo = onLineExpBean.getExperienceInfos().get(i);
				 picMap = new HashMap<Integer,List<PhotoInfo>>();
					photoInfo  = new LinkedList<PhotoInfo>();
					if(experienceInfo.getAttachmentBeans()!=null){
						for (int j = 0; j < experienceInfo.getAttachmentBeans().size(); j++) {
							ExperienceAttachmentBean experienceAttachmentBean = experienceInfo.getAttachmentBeans().get(j);
							List<PhotoInfo> photos = experienceAttachmentBean.getPhotos();
							picMap.put(j, photos);
							experienceInfo.setPicMap(picMap);
							photoInfo.addAll(photos);
						}
						
						onLineExpBean.getExperienceInfos().get(i).setPhotoList(photoInfo);
					}
			}
		}
		return onLineExpBean;
		
	}
	
	public static void deleteExperience(final ExperienceInfo experienceInfo,final ClickCallBack callBack){
		// A sendState of 0 means the experience was published and has a server id; any other state
		// is a local draft that exists only in the database.
		if(experienceInfo.getSendState()==0){//已经发送的删除
			if(experienceInfo.isMineExp()){//如果是我自己的经验，在线删除，本地删除
				if(!Tools.isNetworkConnected()){
					Tools.showToast(R.string.sAlertNetError);
			    }else{
			    	// The caller is notified before the request, so its UI reacts at once, while
			    	// the local row is removed only when the server answers with code 1; any other
			    	// reply only shows a toast.
			    	if(callBack!=null)
			    		callBack.onCallBack(1);
			    	HttpServicesImp.getInstance().deleteExperienceById(experienceInfo.getId(),new HttpServicesImp.HttpRequestCallBack() {
							
							@Override
							public void onSuccess(String content, boolean serverOnLine) {
								if(TextUtils.isEmpty(content)){
									Tools.showToast(R.string.sDeleteFail);
								}else{
									try {
										JSONObject jsonObject = new JSONObject(content);
										int code = jsonObject.getInt("code");
										if(code==1){
											OperDb.getInstance().deleteExperienceById(experienceInfo.getId());
										}else{
											Tools.showToast(R.string.sDeleteFail);
										}
									} catch (JSONException e) {
										Tools.showToast(R.string.sDeleteFail);
										e.printStackTrace();
									}
								
								}
								
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								Tools.showToast(R.string.sDeleteFail);
							}
						});
			    }
				
			}else{
				// An experience owned by someone else is not deleted on the server. A personal one
				// also raises a delete event carrying the id narrowed to int, and the local row is
				// then soft-deleted.
				if(experienceInfo.isPersonalExp()){
					SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
					event.setDelete(true);
					event.setExpId((int) experienceInfo.getId());
					ExperienceLogic.getInstance().notificationChange(event);
				}
				deleteFriendExp(experienceInfo.getId(),experienceInfo.isPersonalExp());
				callBack.onCallBack(1);
			}
		}else{
			// Unsent drafts have no server id, so they are removed by flagTime, the local key the
			// send pipeline also uses.
			OperDb.getInstance().deleteExperienceByTime(experienceInfo.getFlagTime());
			callBack.onCallBack(1);
		}	
	}
	/**
	 * 删除好友经验或者附近的经验
	 * @param expId
	 */
	public static void deleteFriendExp(long expId,boolean isPersonal){
		// Soft delete: the row stays in the database with exp1 set to 1, which saveBean2ExpInfo
		// turns into isDelete and add2Experiences then filters out.
		ExperienceSaveBean experience = OperDb.getInstance().getExperienceById(expId);
		if(experience!=null){
			experience.setExp1(1);//exp1为1表示已删除
			OperDb.getInstance().updateExperience(experience);
		}
	}
	
	/**
	 * Both strings must be non-null. An entry whose text contains jpg/jpeg/png in either case is a
	 * picture. Every other entry is a video and takes the next unused entry of videoString as its
	 * thumbnail; "a.jpg,b.mp4,c.png,d.mp4" with "b.jpg,d.jpg" pairs b.mp4 with b.jpg and d.mp4
	 * with d.jpg.
	 */
	public static List<ImageItem> photoString2ImageItem(String photoString,String videoString){
		List<ImageItem> imageItems = new LinkedList<ImageItem>();
		String[] photos = photoString.split(",");
		String[] video = videoString.split(",");
		int videoCount = 0;
		if(photos!=null)
			for (int i = 0; i < photos.length; i++) {
				ImageItem imageItem = new ImageItem();
				String photo = photos[i];
				if(photo.contains("jpg")||photo.contains("JPG")||photo.contains("jpeg")||photo.contains("JPEG")||photo.contains("png")||photo.contains("PNG")){
					imageItem.setVideo(false);
					imageItem.setSourcePath(photo);
					imageItem.setZipPath(photo);
				}else{
					imageItem.setVideo(true);
					imageItem.setZipPath(photo);
					if(video!=null){
						if(video!=null&&video.length>videoCount){
							imageItem.setVideoThumbPath(video[videoCount]);//从另外一个数组拿到么一个视频的缩略图
							videoCount++;
						}
					}
				}
				imageItems.add(imageItem);
			}
		
		return imageItems;
		
	}
	/**
	 * 正式发送经验
	 * @param sendBean
	 */
	public static void sendExperience(SendExperienceBean sendBean){
		// A first send of a bean with no photo or video strings posts directly. A bean with media,
		// or one flagged as a partially failed earlier upload, goes through sendHavePicExperience.
		if(sendBean!=null){
			if(sendBean.isPictureSendFailed()){//上次没有发送成功
				List<PhotoInfo> failedPhotoInfo  = new LinkedList<PhotoInfo>();
				List<PhotoInfo> successPhotoInto  = new LinkedList<PhotoInfo>();
				if(!TextUtils.isEmpty(sendBean.getFailedPicString())){
					// Failed entries are "index,photoPath,videoPath" separated by ";", as written
					// by sendExpPicFailed. An entry without exactly three fields, or with a
					// non-numeric index, is skipped.
					String[] split = sendBean.getFailedPicString().split(";");
					if(split!=null&&split.length>0){
						for (int i = 0; i < split.length; i++) {
							String[] fields = split[i].split(",");
							if(fields.length==3){
								PhotoInfo photoInfo = new PhotoInfo();
								String index = fields[0];
								String photoPath = fields[1];
								String videoPath = fields[2];
								try {
									photoInfo.setPicIndex(Integer.parseInt(index));
									photoInfo.setPhotoPath(photoPath);
									photoInfo.setVideoPath(videoPath);
									failedPhotoInfo.add(photoInfo);
								} catch (Exception e) {
									
								}
							}
						}
					}
				}
				
				if(!TextUtils.isEmpty(sendBean.getSuccessPicString())){
					// Success entries have four fields, "index,thumUrl,url,videoUrl", with the
					// literal "null" when there is no video URL.
					String[] split = sendBean.getSuccessPicString().split(";");
					if(split!=null&&split.length>0){
						for (int i = 0; i < split.length; i++) {
							String[] fields = split[i].split(",");
							if(fields!=null&&fields.length==4){
								PhotoInfo photoInfo = new PhotoInfo();
								try {
									photoInfo.setPicIndex(Integer.parseInt(fields[0]));
									photoInfo.setThumUrl(fields[1]);
									photoInfo.setUrl(fields[2]);
									photoInfo.setVideoUrl(fields[3]);
									successPhotoInto.add(photoInfo);
								} catch (Exception e) {
									
								}
							}
						}
					}
				}
				// The already uploaded photos stay on the bean, and the failed list keeps their
				// original indexes for sendPicCallBack and sendExpPicFailed to restore order.
				sendBean.setPhotos(successPhotoInto);//成功的发送的放进去，失败的还会发
				sendBean.setFailedPhotoInfo(failedPhotoInfo);
				StringBuilder stringBuilder = new StringBuilder();
				StringBuilder failedString = new StringBuilder();
				for (int i = 0; i < failedPhotoInfo.size(); i++) {
					PhotoInfo photoInfo = failedPhotoInfo.get(i);
					// With no video path (empty or "null"), the photo path goes into the photo
					// string and the video path into the video string. Otherwise the video path
					// goes into the photo string and the photo path into the video string, so
					// "0,/a.jpg,null;2,/v.png,/v.mp4" puts /a.jpg and /v.mp4 in the photo string
					// and null and /v.png in the video string.
					if(TextUtils.isEmpty(photoInfo.getVideoPath())||photoInfo.getVideoPath().equals("null")){
						  failedString.append(failedPhotoInfo.get(i).getPhotoPath());
						  stringBuilder.append(failedPhotoInfo.get(i).getVideoPath());
						  if(i!=-failedPhotoInfo.size()-1){
							  failedString.append(",");
							  stringBuilder.append(",");
						  }
					}else{//如果视频文件存在
						failedString.append(photoInfo.getVideoPath());
						stringBuilder.append(photoInfo.getPhotoPath());
						if(i!=-failedPhotoInfo.size()-1){
							failedString.append(",");
							stringBuilder.append(",");
						}
					}
				  
				}
				sendBean.setPhotoString(failedString.toString());
				sendBean.setVideoString(stringBuilder.toString());
				sendHavePicExperience(sendBean);
			}else{
				boolean isHavePicture = false;
				// Either string being non-empty is enough to route the send through the upload
				// step.
				if(!TextUtils.isEmpty(sendBean.getPhotoString())||!TextUtils.isEmpty(sendBean.getVideoString())){
					isHavePicture = true;
				}
				if(!isHavePicture){//没有照片直接发送
					HttpServicesImp.getInstance().sendExperience(sendBean, isHavePicture, callBack);
				}else{
					sendHavePicExperience(sendBean);								
				}
			}
		}

		
	}
	/**
	 * Shared handler for every experience post. Reply code "1" with "createTime" and "Id" counts
	 * as success; an empty reply, any other code, or a missing field (a JSONException) marks the
	 * send as failed.
	 */
	static HttpServicesImp.SendExpCallBack callBack = new HttpServicesImp.SendExpCallBack() {
		
		@Override
		public void sendExpCallBack(SendExperienceBean bean, String content,boolean serverOnLine) {
			if(TextUtils.isEmpty(content)){
				sendExpFailed(bean);
			}else{
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.optString("code");
					if("1".equals(code)){
						// getLong and getInt throw when these keys are absent, so a code-1 reply
						// without them still ends in sendExpFailed.
						long createTime = jsonObject.getLong("createTime");
						bean.setCreateTime(createTime);
						int id = jsonObject.getInt("Id");
						bean.setExpId(id);
						// Local media is deleted only on this success path, so a failed send can
						// still re-upload the same files later.
						deletePic(bean);//不发送失败只有发送成功才会删除
						bean.getPicBeans();
						sendExpSuccess(bean);
					}else{
						sendExpFailed(bean);
					}
				} catch (JSONException e) {
					sendExpFailed(bean);
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Uploads the paths in photoString/videoString and decides from the result whether to post the
	 * experience or store a partial failure.
	 */
	public static void sendHavePicExperience(final SendExperienceBean bean){
		String photoSaveString = null;
		String videoSaveString = null;
		// The save strings are split into arrays held on the bean; deletePic uses only these
		// arrays to remove files after a successful post.
		if(!TextUtils.isEmpty(bean.getPhotoSaveString())){
			String[] split = bean.getPhotoSaveString().split(",");
			bean.setPhotoArray(split);
		}
		if(!TextUtils.isEmpty(bean.getVideoSaveString())){
			String[] split = bean.getVideoSaveString().split(",");
			bean.setVideoArray(split);
		}
		if(!TextUtils.isEmpty(bean.getPhotoString())){
			photoSaveString = bean.getPhotoString();
		}
	
		
		if(!TextUtils.isEmpty(bean.getVideoString())){
			videoSaveString = bean.getVideoString();
		}
		
		
		String[] photoPaths = null;
		String[] videoPaths = null;
		if(photoSaveString!=null){
			photoPaths = photoSaveString.split(",");
		}
		if(videoSaveString!=null){
			videoPaths = videoSaveString.split(",");
		}
		
		SendPhotoUtils.uploadPhotos4(photoPaths, videoPaths, "expperience", new SendPhotoUtils.SendPhotoCallback() {
			
			@Override
			public void success(final List<PhotoInfo> photoInfos) {
				// A single result still flagged as local counts as an upload failure for the whole
				// batch; null results are ignored.
				boolean isSuccess = true;
				for (int i = 0; i < photoInfos.size(); i++) {
					PhotoInfo photoInfo = photoInfos.get(i);
					if(photoInfo!=null){
						if(photoInfo.isbLocal()){
							isSuccess = false;
							break;
						}
					}
				}
				if(!isSuccess){
					Utils.writeLog(Tools.getSecondTime()+" Send Picture Failed"+bean.getContent(), "newExperience.txt",Utils.getZipPath());
					sendExpPicFailed(photoInfos,bean);
				}else{
					sendPicCallBack(photoInfos,bean);//返回到逻辑层图片发送成功			
				}
			}
		});
	}
    /**
     * Serializes the upload result into the retry strings. Local (failed) items go into failedSb
     * as "index,url,videoUrl" and uploaded ones into successSb as "index,thumUrl,url,videoUrl",
     * each entry ending with ";".
     */
    public static void sendExpPicFailed(List<PhotoInfo> datas,SendExperienceBean bean){
    	StringBuilder successSb = new StringBuilder();
    	StringBuilder  failedSb = new StringBuilder();
    	List<PhotoInfo> retriedPhotoInfo = bean.getFailedPhotoInfo();
    	for (int i = 0; i < datas.size(); i++) {
    		PhotoInfo photoInfo = datas.get(i);
    		int index = i;
    		// On a retry, when the result count matches the failed list, the position in datas is
    		// mapped back to the stored picIndex; otherwise the position itself is used.
    		if(retriedPhotoInfo!=null&&retriedPhotoInfo.size()==datas.size()){
    			index = retriedPhotoInfo.get(i).getPicIndex();
    		}
    		if(photoInfo!=null){
    			if(photoInfo.isbLocal()){
    				// Here index is the original picIndex of a retried photo when the result count
    				// matches the failed count, and otherwise the position in the upload result list.
    				failedSb.append(index).append(",");
    				failedSb.append(photoInfo.getUrl());
    				failedSb.append(",");
    				if(photoInfo.getVideoUrl()==null){
    					failedSb.append("null");
    				}else{
    					failedSb.append(photoInfo.getVideoUrl());
    				}
    				failedSb.append(";");
    			}else{
    				successSb.append(index).append(",");
    				successSb.append(photoInfo.getThumUrl());
    				successSb.append(",");
    				successSb.append(photoInfo.getUrl());
    				successSb.append(",");
    				if(photoInfo.getVideoUrl()!=null){
    					successSb.append(photoInfo.getVideoUrl());
    				}else{
    					successSb.append("null");
    				}
    				successSb.append(";");
    			}
    		}
		}
    	// Photos already uploaded by an earlier attempt are appended to the success string, so
    	// they are not uploaded again on the next retry.
    	if(bean.getPhotos()!=null&&bean.getPhotos().size()>0){
    		for (int i = 0; i < bean.getPhotos().size(); i++) {
    			PhotoInfo photoInfo =  bean.getPhotos().get(i);
    			successSb.append(photoInfo.getPicIndex()).append(",");
    			successSb.append(photoInfo.getThumUrl()).append(",");
    			successSb.append(photoInfo.getUrl()).append(",");
    			if(photoInfo.getVideoUrl()!=null){
    				successSb.append(photoInfo.getVideoUrl());
				}else{
					successSb.append("null");
				}
    			successSb.append(";");
			}
    	}
    	bean.setSuccessPicString(successSb.toString());
    	bean.setFailedPicString(failedSb.toString());
    	// Setting the failed flag makes the next sendExperience call take the resume branch, and
    	// sendExpFailed stores it in exp2.
    	bean.setPictureSendFailed(true);
    	sendExpFailed(bean);
    }
    
	public static void autoSend(){
		// Resends every waiting or failed row without checking the network. Each row is marked
		// state 1, and a state-1 event is raised, before its send starts.
		List<ExperienceSaveBean> allUnSendExperience = OperDb.getInstance().getWaittingFailedSendExperience();
    	List<SendExperienceBean> sendExperienceBeans = new LinkedList<SendExperienceBean>();
        if(allUnSendExperience!=null&&allUnSendExperience.size()>0){
        	for (int i = 0; i < allUnSendExperience.size(); i++) {
        		SendExperienceBean sendExperienceBean = new SendExperienceBean();
        		ExperienceSaveBean experienceSaveBean = allUnSendExperience.get(i);
        		sendExperienceBean.setX(experienceSaveBean.getX());
        		sendExperienceBean.setY(experienceSaveBean.getY());
        		sendExperienceBean.setFlagTime(experienceSaveBean.getFlagTime());
        		sendExperienceBean.setCreateTime(experienceSaveBean.getCreateTime());
        		sendExperienceBean.setCity(experienceSaveBean.getCity());
        		sendExperienceBean.setTitle("");
        		sendExperienceBean.setContent(experienceSaveBean.getContent());
        		sendExperienceBean.setPhotoString(experienceSaveBean.getPhotoString());
        		sendExperienceBean.setVideoString(experienceSaveBean.getVideoString());
        		sendExperienceBean.setVideoSaveString(experienceSaveBean.getVideoSaveString());
        		sendExperienceBean.setPhotoSaveString(experienceSaveBean.getPhotoSaveString());
        		sendExperienceBeans.add(sendExperienceBean);
			}
        }
        if(sendExperienceBeans!=null&&sendExperienceBeans.size()>0){
        	for (int i = 0; i < sendExperienceBeans.size(); i++) {
        		SendExperienceBean dataBean = sendExperienceBeans.get(i);
        		ExperienceSaveBean experienceBean = OperDb.getInstance().findExperienceSaveBean(dataBean.getFlagTime());
        		// findExperienceSaveBean looks the row up by flagTime, the same key the success
        		// and failure handlers use to update it.
        		experienceBean.setSendState(1);//正在阻塞
        		OperDb.getInstance().updateExperience(experienceBean);//更新发送
        		dataBean.setAutoSend(true);
        		SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
            	event.setSendState(1);
            	ExperienceLogic.getInstance().notificationChange(event);
        		sendExperience(dataBean);
			}
        }
	}
	
	public static void autoSendExperience(){
		// Every unsent row is marked state 3 before any network check, so this update also happens
		// when the method returns early.
		List<ExperienceSaveBean> unSendExperience = OperDb.getInstance().getAllUnSendExperience();
		if(unSendExperience!=null&&unSendExperience.size()>0){
			for (int i = 0; i < unSendExperience.size(); i++) {
				ExperienceSaveBean saveBean = unSendExperience.get(i);
				saveBean.setSendState(3);
				OperDb.getInstance().updateExperience(saveBean);
			}
		}
		
		// Sending goes ahead only with a connection, and off Wi-Fi only when the traffic setting
		// allows it.
		if(!Utils.isNetworkConnected())
			return;
		if(!Utils.isWifiOk()&&!SettingUtil.getInstance().getSnapshotTrafficshotShowState())//非wifi且不允许用流量时不发送
			return;
		
		List<ExperienceSaveBean> allUnSendExperience = OperDb.getInstance().getWaittingFailedSendExperience();
    	List<SendExperienceBean> sendExperienceBeans = new LinkedList<SendExperienceBean>();
        if(allUnSendExperience!=null&&allUnSendExperience.size()>0){
        	for (int i = 0; i < allUnSendExperience.size(); i++) {
        		// Unlike autoSend, the save strings are not copied here, so sendHavePicExperience
        		// sets no file arrays and deletePic removes no files after a success.
        		SendExperienceBean sendExperienceBean = new SendExperienceBean();
        		ExperienceSaveBean experienceSaveBean = allUnSendExperience.get(i);
        		sendExperienceBean.setX(experienceSaveBean.getX());
        		sendExperienceBean.setY(experienceSaveBean.getY());
        		sendExperienceBean.setFlagTime(experienceSaveBean.getFlagTime());
        		sendExperienceBean.setCreateTime(experienceSaveBean.getCreateTime());
        		sendExperienceBean.setCity(experienceSaveBean.getCity());
        		sendExperienceBean.setTitle("");
        		sendExperienceBean.setContent(experienceSaveBean.getContent());
        		sendExperienceBean.setPhotoString(experienceSaveBean.getPhotoString());
        		sendExperienceBean.setVideoString(experienceSaveBean.getVideoString());
        		sendExperienceBeans.add(sendExperienceBean);
			}
        }
        if(sendExperienceBeans!=null&&sendExperienceBeans.size()>0){
        	for (int i = 0; i < sendExperienceBeans.size(); i++) {
        		SendExperienceBean dataBean = sendExperienceBeans.get(i);
        		ExperienceSaveBean experienceBean = OperDb.getInstance().findExperienceSaveBean(dataBean.getFlagTime());
        		experienceBean.setSendState(1);//正在阻塞
        		OperDb.getInstance().updateExperience(experienceBean);//更新发送
        		dataBean.setAutoSend(true);
            	sendExperience(dataBean);
			}
        }
	
	}
	
  /**
   * Builds a resend request from a display item, carrying over the success/failed picture strings
   * and the failed flag, so sendExperience can resume a partial upload.
   */
  public static SendExperienceBean expBean2SendExpBean(ExperienceInfo info){
	   SendExperienceBean bean = new SendExperienceBean();
	   bean.setX((float) info.getX());
	   bean.setY((float) info.getY());
	   bean.setFlagTime(info.getFlagTime());
	   bean.setCreateTime(info.getCreateTime());
	   bean.setCity(info.getCity());
	   bean.setTitle("");
	   bean.setContent(info.getContent());
	   bean.setPhotoString(info.getPhotoString());
	   bean.setVideoString(info.getVideoString());
	   bean.setSuccessPicString(info.getSuccessPictureString());
	   bean.setFailedPicString(info.getFailedPictureString());
	   bean.setPictureSendFailed(info.isPictureSendFailed());
	   bean.setPhotoSaveString(info.getPhotoSaveString());
	   bean.setVideoSaveString(info.getVideoSaveString());
	   bean.setVideoPicNumber(info.getVideoPicNumber());
	   return bean;
   }
    
    /**
     * The arrays come from sendHavePicExperience. A photo file is deleted only when its path
     * contains "com.synoria"; every video path is deleted. The first-element check skips arrays
     * from empty input.
     */
    public static void deletePic(SendExperienceBean bean){
    	if(bean!=null){
    		String[] photoArray = bean.getPhotoArray();
    		String[] videoArray = bean.getVideoArray();
    		if(photoArray!=null&&!TextUtils.isEmpty(photoArray[0])){
    			for (int i = 0; i < photoArray.length; i++) {
    				if(photoArray[i].contains("com.synoria"))//只删除应用目录下的图片，其他的不删除
    					FileUtils.delFile(photoArray[i]);
				}
    		}
    		if(videoArray!=null&&!TextUtils.isEmpty(videoArray[0])){
    			for (int i = 0; i < videoArray.length; i++) {
    				FileUtils.delFile(videoArray[i]);
				}
    		}
    	}
    	
    }
    /**
     * Persists the retry state (both picture strings and the failed flag in exp2) with state 2
     * when the row still exists. The state-2 event is raised even when no row is found.
     */
    public static void sendExpFailed(SendExperienceBean bean){
    	ExperienceSaveBean experienceBean = OperDb.getInstance().findExperienceSaveBean(bean.getFlagTime());
    	if(experienceBean!=null){
    		experienceBean.setSuccessPictureString(bean.getSuccessPicString());
    		experienceBean.setFailedPictureString(bean.getFailedPicString());
    		experienceBean.setExp2(bean.isPictureSendFailed());
    		experienceBean.setSendState(2);
    		OperDb.getInstance().updateExperience(experienceBean);//更新发送
    	}
    	SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
    	event.setSendState(2);
    	ExperienceLogic.getInstance().notificationChange(event);
    }
    /**
     * Marks the row as sent, stores the server id and createTime, and rewrites the attachment JSON
     * from the uploaded photos. The same values go out on the event so listeners can update the
     * matching item by flagTime.
     */
    public static void sendExpSuccess(SendExperienceBean bean){
    	ExperienceSaveBean experienceBean = OperDb.getInstance().findExperienceSaveBean(bean.getFlagTime());
    	if(experienceBean!=null){
    		experienceBean.setSendState(0);
    		experienceBean.setCreateTime(bean.getCreateTime());
    		experienceBean.setExpId(bean.getExpId());
    		List<PhotoInfo> photos = bean.getPhotos();
    		JSONArray object = ToJsonUtils.photoInfo2AttachJson(photos);
    		experienceBean.setAttatchment(object.toString());
    		OperDb.getInstance().updateExperience(experienceBean);//更新发送
    	}
    	SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
    	event.setSendState(0);
    	event.setCreateTime(bean.getCreateTime());
    	event.setFlagTime(bean.getFlagTime());
    	event.setPhotoInfos(bean.getPhotos());
    	event.setExpId(bean.getExpId());
    	ExperienceLogic.getInstance().notificationChange(event);
    	
    }
    /**
     * Gets the upload results of a fully successful upload step and posts the experience with
     * them.
     */
    public static void sendPicCallBack(final List<PhotoInfo> datas,final SendExperienceBean bean){
		List<PhotoInfo> sendDatas = new LinkedList<PhotoInfo>();
		if(datas!=null&&datas.size()>0){
			List<PhotoInfo> failedPhotoInfo = bean.getFailedPhotoInfo();
			// On a retry, the results arrive in the order of the failed list, so each one takes
			// back its original picIndex.
			if(failedPhotoInfo.size()==datas.size()){
				for (int i = 0; i < datas.size(); i++) {
					datas.get(i).setPicIndex(failedPhotoInfo.get(i).getPicIndex());
				}
			}
		}
		if(bean.getPhotos()!=null&&bean.getPhotos().size()>0){
			// Rebuilds the original order by looking up picIndex 0 to total-1 in the new uploads
			// and then in the earlier ones. Earlier photos at 0 and 2 plus a new upload at 1 give
			// 3 slots and the order 0,1,2; an item whose index falls outside that range is
			// dropped.
			int conut = datas.size() + bean.getPhotos().size();
			for (int i = 0; i < conut; i++) {
				for (int j = 0; j < datas.size(); j++) {
					if(datas.get(j).getPicIndex()==i){
						sendDatas.add(datas.get(j));
						break;
					}
				}
				for (int j = 0; j < bean.getPhotos().size(); j++) {
					if(bean.getPhotos().get(j).getPicIndex()==i){
						sendDatas.add(bean.getPhotos().get(j));
						break;
					}
				}
			}
		}
		// The merged list replaces the contents of datas in place, and datas is left as it is when
		// no merge happened.
		if(sendDatas.size()>0){
			datas.clear();
			datas.addAll(sendDatas);
		}
		if(bean==null||datas==null){
			sendExpFailed(bean);
		}else{
			// Both branches set the photos and post through the shared callBack in the same way.
			if(bean.isAutoSend()){
				bean.setPhotos(datas);//把发送成功的图片数据放进去
				HttpServicesImp.getInstance().sendExperience(bean, true, callBack);
			}else{
				bean.setPhotos(datas);
				HttpServicesImp.getInstance().sendExperience(bean, true, callBack);
			}
		}
	}
    
    /**
     * Filters flushBeans in place and returns it: soft-deleted items are dropped first, then items
     * already shown. Stepping i back after each removal makes the next element, which shifted into
     * slot i, get checked. A null experiences list is replaced only locally.
     */
    public static List<ExperienceInfo> add2Experiences(List<ExperienceInfo> experiences,List<ExperienceInfo> flushBeans){
		if(experiences==null)
			experiences = new LinkedList<ExperienceInfo>();
		if(flushBeans!=null&&flushBeans.size()!=0)
			for (int i = 0; i < flushBeans.size(); i++) {
				ExperienceInfo experienceInfo = flushBeans.get(i);
				if(experienceInfo.isDelete()){
					flushBeans.remove(i);
					i--;
					continue;
				}
				for (int j = 0; j < experiences.size(); j++) {
					// An incoming item is dropped from flushBeans if its id is already in
					// experiences. flushBeans itself is changed and returned, and experiences
					// is left untouched.
					if(experiences.get(j).getId()==experienceInfo.getId()){
						flushBeans.remove(i);
						i--;
						break;
					}
				}
			}
			
		return flushBeans;
		
	}
	/**
	 * Opens the copy/translate/cancel dialog for a text, and each button closes the dialog after
	 * its action.
	 */
	public static void showCopyDialog(Context mContext,final String text){
		final DelDialog delDialog = new DelDialog(mContext);
		delDialog.showCopyView(new DelDialog.DelDialogCallback() {
		
			@Override
			public void onClickBack(int resId) {
		    	   switch (resId) {
					case R.id.cancel_view:
						delDialog.dismiss();
						break;
						case com.synoria.buz.R.id.translate_view:
							// The target label is chosen from the app locale: en, zh_CN and fr_FR
							// each map to their own label, and any other locale keeps the same
							// automatic label as the source. The translation result is shown in a
							// TranslateDialog, and a failure shows nothing.
							Locale language = Tools.getAppLocale();
							String fromLan = "自动";
							String toLan = "自动";
							if(language.toString().equals("en"))
								toLan = "英文";
							if(language.toString().equals("zh_CN"))
								toLan = "中文";
							if(language.toString().equals("fr_FR"))
								toLan = "法文";
							YouDaoTranslate.translate(text, fromLan, toLan, new YouDaoTranslateListener() {
								
								@Override
								public void translateSuccess(String translateResult) {
									TranslateDialog dialog = new TranslateDialog(mContext, translateResult);
									dialog.show();
								}
								
								@Override
								public void translateFailure() {
									
								}
							});
							delDialog.dismiss();
							break;
						case com.synoria.buz.R.id.copy_view:
							// The text is copied through the platform clipboard service and
							// confirmed with a toast.
							ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(text);
							Tools.showToast(R.string.sCopySuccess);
							delDialog.dismiss();
							break;
					}
				}
			});
	}
	
	/**
	 * Drops the incoming rows whose expId is already stored and saves the rest. The caller's list
	 * is changed in place, and when the database is empty every row is saved.
	 */
	public static void saveExperienceList(List<ExperienceSaveBean> saveBeans){
		List<ExperienceSaveBean> allExperienceBean = OperDb.getInstance().getAllExperienceBean();
		if(allExperienceBean!=null&&allExperienceBean.size()>0){
			for (int i = 0; i < saveBeans.size(); i++) {
				ExperienceSaveBean experienceSaveBean = saveBeans.get(i);
				boolean isExist = false;
				for (int j = 0; j < allExperienceBean.size(); j++) {
					if(allExperienceBean.get(j).getExpId()==experienceSaveBean.getExpId()){
						isExist = true;
						break;
					}
				}
				if(isExist){
					saveBeans.remove(i);
					i--;
				}
			}
		}
		OperDb.getInstance().saveExperienceBeanList(saveBeans);//保存好友或者附近的人
	}
	/**
	 * Listeners get the removed user's id by event before the database delete call runs.
	 */
	public static void deleteContact(long userId){
		SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
		event.setDeleteContact(true);
		event.setDeleteUserId(userId);
		ExperienceLogic.getInstance().notificationChange(event);
		OperDb.getInstance().deleteExperienceByUser();
	}
	/**
	 * The key "isSeeOtherExperience" reads permissionToRoster, and any other key reads permission.
	 * A null permission gives false and "default" gives true. A JSON object gives the key's
	 * boolean, true when the key is absent; {"isSeeOtherExperience":false} gives false, and
	 * unparsable text gives true.
	 */
	public static boolean isCanSeeExperience(ContactBean contactBean,String key){
		boolean isCanSeeExperience = false;
		String persmission;
		if(key.equals("isSeeOtherExperience"))//查看别人的经验
			persmission = contactBean.getPermissionToRoster();
		else
			persmission = contactBean.getPermission();
		if(persmission!=null){
			if(persmission.equals("default"))
				isCanSeeExperience = true;
			else{
				try {
					JSONObject object = new JSONObject(persmission);
					boolean optBoolean = object.optBoolean(key, true);//默认能看
					if(optBoolean)
						isCanSeeExperience = true;
				} catch (Exception e) {
					isCanSeeExperience = true;
					e.printStackTrace();
				}
			}
		}
		return isCanSeeExperience;
	}
	/**
	 * Collects, from the photo and video strings of every unsent row, the entries whose path
	 * contains "cachePic", skipping empty entries. Photo entries come before video entries within
	 * each row.
	 */
	public static List<String> getUnSendExpString(){
		List<String> picList = new LinkedList<String>();
		List<ExperienceSaveBean> allUnSendExperience = OperDb.getInstance().getAllUnSendExp();
        if(allUnSendExperience!=null){
        	for (int i = 0; i < allUnSendExperience.size(); i++) {
        		ExperienceSaveBean experienceSaveBean = allUnSendExperience.get(i);
        		String photoString = experienceSaveBean.getPhotoString();
        		if(!TextUtils.isEmpty(photoString)){
        			String[] split = photoString.split(",");
        			if(split!=null&&split.length>0){
        				for (int j = 0; j < split.length; j++) {
        					if(!TextUtils.isEmpty(split[j])&&split[j].contains("cachePic"))
        						picList.add(split[j]);
						}
        			}
        		}
        		String videoString = experienceSaveBean.getVideoString();
        		if(!TextUtils.isEmpty(videoString)){
        			String[] split = videoString.split(",");
        			if(split!=null&&split.length>0){
        				for (int j = 0; j < split.length; j++) {
        					if(!TextUtils.isEmpty(split[j])&&split[j].contains("cachePic"))
        						picList.add(split[j]);
						}
        			}
        		}
			}
        }
		return picList;
	}

}
