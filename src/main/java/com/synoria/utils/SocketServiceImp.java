/*
 * Sends user content and reactions to the server through HttpServicesImp and turns each outcome
 * into a plain callback, where a null string (or false) means failure. Reviews, replies, product
 * changes, likes and deletes each issue a request and map its answer; the batch product helpers
 * collect per-item results in a map and answer once every item has reported. Snapshots and moments
 * are stored in local tables with a status field: 0 means ready, 1 means in flight. A send sets 1
 * before uploading and puts back 0 on any failure, deleting the row only on success; the reset and
 * resend helpers walk those tables and retry each record.
 */
package com.synoria.utils;

import static com.synoria.map.Utils.writeLog;
import static com.synoria.utils.Tools.getSecondTime;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.db.LikeOperDb;
import com.synoria.db.MomentOperDb;
import com.synoria.db.SendServiceOperDB;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.map.bean.SPhotoTextBean;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack2;
import com.synoria.utils.SendPhotoUtils.SendPhotoCallback;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; every piece of state used by a request lives in the beans
 * passed in, the local tables or the maps and lists captured by its own callbacks.
 */
public class SocketServiceImp {

	/**
	 * Posts a reply under photoText.parentId with the current user nick; the request itself runs
	 * inside HttpServicesImp, and this method only maps its outcome.
	 */
	public static void sendRecReplyThread(final SPhotoTextBean photoText, final SendServiceCallBack callBack){
		HttpServicesImp.getInstance().replyComment(photoText.parentId, SettingUtil.getInstance().getUserNick(),photoText.uploadImageBeans, photoText.sContent,
				new HttpRequestCallBack2() {
					@Override
					public void onSuccess(String result, boolean isTrue) {
						if(callBack!=null){
							// isTrue is the request layer's own success flag; when it is false the
							// raw result is dropped so callers see only null for failure.
							if (isTrue) {
								callBack.callback(result);
							} else {
								callBack.callback(null);
							}
						}
					}

					@Override
					public void onFailure(HttpException exception, String resultCode) {
						if(callBack!=null){
							callBack.callback(null);
						}
					}
				});
	}
	/**
	 * Runs the blocking socket call on a new thread and calls back on that thread, so callers must
	 * switch to the UI thread themselves before touching views; callBack is used without a null
	 * check and must be non-null.
	 */
	public static void getOnlinePOIPhotoByPage(final long poiid,final int poiResourceType,final int pagenum,final int pageSize,final SendServiceCallBack callBack){
		new Thread(){
			public void run() {
				super.run();
				// Request type 8 takes the JSON built from the POI id, resource type and page
				// values; the raw response string is handed on unchanged, including whatever
				// DirectSocketFunction returns on failure.
				String result = CTopWnd.DirectSocketFunction(8, ToJsonUtils.getOnlinePOIPhotosJson(poiid, poiResourceType, pagenum, pageSize).toString());
				callBack.callback(result);
			};
		}.start();
	}
	/**
	 * Picks one of three endpoints from the bean flags, with isReply taking priority over
	 * isOnline, and logs start, success and failure lines with the content text to sendReview.txt
	 * for later inspection.
	 */
	public static void sendRecommendation(final SendReviewBean bean,final SendServiceCallBack callBack){
		HttpRequestCallBack2 HttpRequestCallBack2 = new HttpRequestCallBack2() {			
			@Override
			public void onSuccess(String result,boolean isTrue) {	
				writeLog(getSecondTime()+" : "+bean.getContent()+" send Success-->"+result, "sendReview.txt", Utils.getZipPath());			
				// Unlike most helpers here, a response with isTrue false is still passed through
				// as-is rather than replaced by null, so callers must inspect the body to tell a
				// rejected post apart.
				if (isTrue) {		
					if (null!=result) {
						// The photo order inside the successful JSON is rewritten by the native
						// helper before callers parse it; a null body skips that step and is
						// passed on as null.
						result = CTopWnd.RevertJSONPhotoSequence(result);	
					}
					if (callBack!=null) {
						callBack.callback(result);
					}
				}else{
					if (callBack!=null) {
						callBack.callback(result);
					}
				}
			}	
			@Override
			public void onFailure(HttpException exception,String resultCode) {
				writeLog(getSecondTime()+" : "+bean.getContent()+" send Faiiled-->"+resultCode, "sendReview.txt", Utils.getZipPath());
				if (callBack!=null) {
					callBack.callback(null);
				}
			}
		};
		if (bean.isReply) {
			writeLog(getSecondTime()+" : "+bean.getContent()+"(Reply) startSend", "sendReview.txt", Utils.getZipPath());
			HttpServicesImp.getInstance().replyComment(bean.getParentId(),bean.getNickName(),bean.getPhotoInfos(), bean.getContent(), HttpRequestCallBack2);
		} else if(bean.isOnline){
			writeLog(getSecondTime()+" : "+bean.getContent()+" startSend", "sendReview.txt", Utils.getZipPath());
			// Online POIs are addressed by server id; the empty string fills the same unnamed slot
			// that the offline call also leaves empty.
			HttpServicesImp.getInstance().submitCommentOnOnlinePoi(bean.getPoiId(), bean.parentId, bean.getRank(), "", bean.getnType(), bean.getContent(),bean.getPhotoInfos(), bean.getSendTime(), HttpRequestCallBack2);
		}else{
			writeLog(getSecondTime()+" : "+bean.getContent()+" startSend", "sendReview.txt", Utils.getZipPath());
			// Offline POIs have no server id, so they are identified by name and integer latitude
			// and longitude instead.
			HttpServicesImp.getInstance().submitCommentOnOfflinePoi(bean.getPoiName(), bean.getLat(), bean.getLng(),  bean.parentId, bean.getRank(), "", bean.getnType(), bean.getContent(), bean.getPhotoInfos(),  bean.getSendTime(), HttpRequestCallBack2);
		}
	}
	
	/**
	 * Uploads the product images first and only then creates the product, so the server record
	 * always refers to already-uploaded photos; callBack has no null check and must be non-null.
	 */
	public static void addOfflinePoiProduct(String poiName, int poiLat, int poiLng, final ProductInfoBean bean,
												final SendServiceCallBack callBack){
		SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoCallback() {
			
			@Override
			public void success(List<PhotoInfo> datas) {
				// Null entries mark photos that failed to upload. After removing them the count
				// must match the input, e.g. three images with one failed upload leaves two
				// entries, so the whole add is reported as failed and no product request is sent.
				datas.removeAll(Collections.singleton(null));
				if (datas.size()!=bean.getImages().size()) {
					callBack.callback(null);
				}else{
					HttpServicesImp.getInstance().addOfflinePoiProduct(poiName, poiLat, poiLng,
							bean.getOrderNum(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), 
							datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "", new HttpRequestCallBack2() {			
						@Override
						public void onSuccess(String result,boolean isTrue) {		
							if(isTrue){
								// The local image files are deleted on a background thread only
								// after the server accepted the product, so a failed add keeps
								// them for a retry.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										Bimp.delSelectFile(bean.getImages());
									}
								}).start();
								
							}else{
								result = null;
							}
							callBack.callback(result);
						}
						@Override
						public void onFailure(HttpException exception,String resultCode) {
							callBack.callback(null);
						}
					});
				}
			}
		});
	}

	/**
	 * Adds every product in parallel and reports once: "  " (two spaces) when all succeeded, null
	 * when any failed. Each success removes its bean from datas, so after a failure the caller's
	 * list holds only the products still to retry. An empty list starts no request and never calls
	 * callBack.
	 */
	public static void addOfflinePoiProducts(String poiName, int poiLat, int poiLng, final List<ProductInfoBean> datas, final SendServiceCallBack callBack){
		final int size = datas.size();
		// Records one result per product; its size reaching the starting count is the signal that
		// every request has answered, whatever order they finish in.
		final Map<ProductInfoBean, String> count = new HashMap<ProductInfoBean, String>();
		for (int i = 0; i < datas.size(); i++) {
			final ProductInfoBean bean = datas.get(i);
			addOfflinePoiProduct(poiName, poiLat, poiLng, bean, new SendServiceCallBack() {
				
				@Override
				public void callback(String result) {
					// A null value stored here is what containsValue(null) later detects as a
					// failed item.
					count.put(bean, result);
					if (result!=null) {
						datas.remove(bean);
					}
					if (count.size()==size) {
						if (count.containsValue(null)) {
							callBack.callback(null);
						}else{
							callBack.callback("  ");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Deletes every product by id in parallel with the same reporting rule as the add batch: "  "
	 * when all succeeded, null otherwise, with succeeded beans removed from datas.
	 */
	public static void delOfflinePoiProducts(String poiName, int poiLat, int poiLng, final List<ProductInfoBean> datas, final SendServiceCallBack callBack){
		final int size = datas.size();
		final Map<ProductInfoBean, String> count = new HashMap<ProductInfoBean, String>();
		for (int i = 0; i < datas.size(); i++) {
			final ProductInfoBean bean = datas.get(i);
			HttpServicesImp.getInstance().deleteOfflinePoiProduct(poiName, poiLat, poiLng,bean.getId(), new HttpRequestCallBack2() {			
				@Override
				public void onSuccess(String result,boolean isTrue) {				
					// Turning a rejected response into null lets the same map check treat server
					// rejections and transport failures alike.
					if(!isTrue){
						result = null;
					}
					count.put(bean, result);
					if (result!=null) {
						datas.remove(bean);
					}
					if (count.size()==size) {
						if (count.containsValue(null)) {
							callBack.callback(null);
						}else{
							callBack.callback("  ");
						}
					}
				}
				@Override
				public void onFailure(HttpException exception,String resultCode) {
					// A transport failure is stored as null and the bean stays in datas, so it is
					// counted as answered but left for a retry.
					count.put(bean, null);
					if (count.size()==size) {
						if (count.containsValue(null)) {
							callBack.callback(null);
						}else{
							callBack.callback("  ");
						}
					}
				}
			});
		}
	}
	/**
	 * Updates one product; new images, when present, are uploaded first and all of them must
	 * succeed, while an empty or null image list sends the update with no photo list at all.
	 */
	public static void updateOfflinePoiProduct(String poiName, int poiLat, int poiLng, final ProductInfoBean bean, final SendServiceCallBack callBack){
		HttpRequestCallBack2 HttpRequestCallBack2 = new HttpRequestCallBack2() {			
			@Override
			public void onSuccess(String result,boolean isTrue) {		
				if(isTrue){
					// Local selected files are cleaned up only after an accepted update and only
					// when images were part of it.
					if(bean.getImages()!=null&&bean.getImages().size()!=0)
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bimp.delSelectFile((ArrayList) bean.getImages());
						}
					}).start();
				}else{
					result = null;
				}
				callBack.callback(result);
			}
			@Override
			public void onFailure(HttpException exception,String resultCode) {
				callBack.callback(null);
			}
		};
		// The shared HttpRequestCallBack2 built above serves both branches, so the success and
		// failure handling is the same whether photos were uploaded or not.
		if (bean.getImages()!=null&&bean.getImages().size()!=0) {
			SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoCallback() {
				
				@Override
				public void success(List<PhotoInfo> datas) {
					datas.removeAll(Collections.singleton(null));
					if (datas.size()!=bean.getImages().size()) {
						callBack.callback(null);
					}else{
						HttpServicesImp.getInstance().updateOfflinePoiProduct(poiName, poiLat, poiLng,bean.getId(),
								bean.getProductName(), bean.getKeyWords(), bean.getDescription(), 
								datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "",HttpRequestCallBack2);
					}
				}
			});
		}else{
			HttpServicesImp.getInstance().updateOfflinePoiProduct(poiName, poiLat, poiLng,bean.getId(),
					bean.getProductName(), bean.getKeyWords(), bean.getDescription(), 
					null, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "",HttpRequestCallBack2);
		}
		
	}
	/**
	 * Runs updateOfflinePoiProduct for each product and aggregates the outcomes exactly like
	 * addOfflinePoiProducts, removing updated beans from datas and answering "  " or null once
	 * every item has reported.
	 */
	public static void updateOfflinePoiProducts(String poiName, int poiLat, int poiLng, final List<ProductInfoBean> datas, final SendServiceCallBack callBack){
		final int size = datas.size();
		final Map<ProductInfoBean, String> count = new HashMap<ProductInfoBean, String>();
		for (int i = 0; i < datas.size(); i++) {
			final ProductInfoBean bean = datas.get(i);
			updateOfflinePoiProduct(poiName, poiLat, poiLng, bean, new SendServiceCallBack() {				
				@Override
				public void callback(String result) {
					count.put(bean, result);
					if (result!=null) {
						datas.remove(bean);
					}
					if (count.size()==size) {
						if (count.containsValue(null)) {
							callBack.callback(null);
						}else{
							callBack.callback("  ");
						}
					}
				}
			});
		}
	}
	/**
	 * Chooses the id and resource type the server expects: type 6 when the item belongs to a trip
	 * (m_lTripId non-zero), type 2 otherwise, both with serverId. Travel-book items override this
	 * with type 7 and their own m_nPoiId, e.g. a travel-book item in a trip still sends type 7.
	 */
	public static void disLikeOnLinePoi(InfoBarItem mInfobarItem,int serverId, final SendServiceCallBack callBack){
		int poiResouceType = mInfobarItem.m_lTripId != 0 ? 6 : 2;
		long poiId = serverId;
		if(mInfobarItem.m_OrigPoitype == Constant.POI_TYPE_TRAVELBOOK){
			poiId = mInfobarItem.m_nPoiId;
			poiResouceType = 7;
		}
		HttpServicesImp.getInstance().dislikeOnLinePoi(poiId, poiResouceType, new HttpRequestCallBack2() {			
			@Override
			public void onSuccess(String result,boolean isTrue) {			
				// A rejected response is reported as null, the same as a transport failure.
				if(!isTrue){
					result = null;
				}
				if(null!=callBack){
					callBack.callback(result);
				}
			}
			
			@Override
			public void onFailure(HttpException exception,String resultCode) {
				if(null!=callBack){
					callBack.callback(null);
				}
			}
		});
	}
	/**
	 * Same id and type selection as disLikeOnLinePoi (6 for trip items, 2 otherwise, 7 with
	 * m_nPoiId for travel-book items), sent to the like endpoint instead.
	 */
	public static void onLinePoiLikeClick(InfoBarItem infoBarItem,int serverId, final SendServiceCallBack callBack){
		int poiResouceType = infoBarItem.m_lTripId != 0 ? 6 : 2;
		long poiId = serverId;
		if(infoBarItem.m_OrigPoitype == Constant.POI_TYPE_TRAVELBOOK){
			poiId = infoBarItem.m_nPoiId;
			poiResouceType = 7;
		}
		HttpServicesImp.getInstance().likeOnlinePoi(poiId, poiResouceType, new HttpRequestCallBack2() {			
			@Override
			public void onSuccess(String result,boolean isTrue) {			
				if(!isTrue){
					result = null;
				}
				if(null!=callBack){
					callBack.callback(result);
				}
			}
			
			@Override
			public void onFailure(HttpException exception,String resultCode) {
				if(null!=callBack){
					callBack.callback(null);
				}
			}
		});
	}
	
	/**
	 * Fetches one page of replies under parentId with a fixed page size of 5, so pageNo n covers
	 * replies 5n-5 to 5n-1 if pages start at 1.
	 */
	public static void loadMoreReply(final long parentId, final int pageNo, final SendServiceCallBack callBack){
		HttpServicesImp.getInstance().getCommentReply(parentId, pageNo, 5, new HttpRequestCallBack2() {
		@Override
			public void onSuccess(String result,boolean isTrue) {	
				if (isTrue) {
					if (null!=result) {
						// As with new reviews, the photo order in a successful reply page is
						// rewritten before it reaches the caller.
						result = CTopWnd.RevertJSONPhotoSequence(result);			
					}
					if (callBack != null) {
						callBack.callback(result);
					} 
				} else {
					if (callBack != null) {
						callBack.callback(null);
					}
				}
			}
		@Override
		public void onFailure(HttpException exception,String resultCode) {
			if (callBack != null) {
				callBack.callback(null);
			}
		}
	});
	}
	
	// Resends a failed snapshot until it succeeds or five attempts have been made
	public static synchronized void sendOnlinePoiMoreTimes(final SendSnapshotBean bean, final SendServiceCallBack callBack){
		// Counts send attempts started: one after the first send and one more after each retry, so
		// the fifth null result is passed to callBack instead of starting a sixth attempt.
		final List<String> count = new ArrayList<String>();
		// A bean not at status 0 is already in flight or not ready, so the caller gets an
		// immediate null and no request is made.
		if(bean.getStatus()!=0){
			if (callBack!=null) {
				callBack.callback(null);
			}
		}else{
			SendServiceCallBack innerCallback = new SendServiceCallBack() {
				@Override
				public void callback(String result) {
					if(count.size()==5||result!=null){
						Debuglog.i("snapshot", "callback");
						if (callBack!=null) {
							callBack.callback(result);
						}
					}else{
						// Retries pass this same inner callback, so every attempt reports back
						// here and the attempt count keeps growing in one list.
						sendOnlinePoi(bean, this);
						count.add("");
					} 
				} 
			} ;
			sendOnlinePoi(bean, innerCallback);
			count.add("");
			
		}		
	}
	
	// Resends a failed moment until it succeeds or five attempts have been made
	public static synchronized void sendMonmentMoreTimes(final SendMomentBean bean, final SendServiceCallBack callBack){
		// Attempt counter with the same meaning as in sendOnlinePoiMoreTimes: the caller hears
		// back after a success or after the fifth failed attempt.
		final List<String> count = new ArrayList<String>();
		if(bean.getStatus()!=0){
			if (callBack!=null) {
				callBack.callback(null);
			}
		}else{
			SendServiceCallBack innerCallback = new SendServiceCallBack() {
				@Override
				public void callback(String result) {
					// A non-null result ends the loop at once; only null results trigger another
					// sendMoment call.
					if(count.size()==5||result!=null){
						Debuglog.i("snapshot", "callback");
						if (callBack!=null) {
							callBack.callback(result);
						}
					}else{
						sendMoment(bean, this);
						count.add("");
					} 
				} 
			} ;
			sendMoment(bean, innerCallback);
			count.add("");
			
		}		
	}
	/**
	 * Sends one stored moment. The class-level lock covers the status check and the change to 1,
	 * so two callers holding the same bean object cannot both start it. Every failure path puts
	 * status back to 0 in MomentOperDb so the record can be sent again, and a success deletes it.
	 */
	public static synchronized void sendMoment(final SendMomentBean bean,final SendServiceCallBack callBack){	
		if(bean.getStatus()==0){
			Debuglog.i("snapshot", "send");
			bean.setStatus(1);
			// The in-flight status is written to the table before any upload starts, so a record
			// left at 1 by an interrupted send is skipped until resetDbMoment puts it back to 0.
			MomentOperDb.getInstance().updateMomentStatus(bean);
			// The coordinates are kept as strings in storage and parsed here; a value that is not
			// a valid float throws NumberFormatException after the status has already been set to
			// 1.
			bean.setPosX(Float.parseFloat(bean.getPosXString()));
			bean.setPosY(Float.parseFloat(bean.getPosYString()));
			// With no stored media the moment is submitted directly; otherwise photos and videos
			// are uploaded first.
			if(TextUtils.isEmpty(bean.getsPhotosString())){
				HttpServicesImp.getInstance().submitMoment(bean, new HttpRequestCallBack2() {						
					@Override
					public void onSuccess(String result,boolean isTrue) {
						writeLog("successTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:"+result+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
						if (isTrue) {
							// On an accepted moment the user is awarded miles under the rule
							// arguments 4 and 7, and the local copy is removed so it is not sent
							// again.
							MileRule.addMiles(4, 7, SynoriaApplication.getInstance(),bean.getUserId());
							MomentOperDb.getInstance().deleteMomentById(bean.getId());
							if (callBack!=null) {
								callBack.callback(result);
							}
						}else{
							bean.setStatus(0);
							MomentOperDb.getInstance().updateMomentStatus(bean);
							if (callBack!=null) {
								callBack.callback(null);
							}
						}
					}	
					@Override
					public void onFailure(HttpException exception,String resultCode) {
						writeLog("fialTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:"+resultCode+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
						bean.setStatus(0);
						MomentOperDb.getInstance().updateMomentStatus(bean);
						if (callBack!=null) {
							callBack.callback(null);
						}
					}
				});
			}
			else{
				// Media paths, video thumbnails and photo thumbnails are parallel comma-separated
				// lists; thumbnails are optional and stay null when their stored string is empty.
				final String[] photos = bean.getsPhotosString().split(",");
				String[] videoThums = null;
				if(!TextUtils.isEmpty(bean.getVideoThumString()))
				 videoThums = bean.getVideoThumString().split(",");
				String[] photoThum = null;
				if(!TextUtils.isEmpty(bean.getPhotoThumString()))
				 photoThum = bean.getPhotoThumString().split(",");
				final String[] videoThumsTemp = videoThums;
				final String[] photoThumTemp = photoThum;
				if(photos!=null)
				SendPhotoUtils.uploadPhotos4(photos, videoThums, "snapshot", new SendPhotoCallback() {					
					@Override
					public void success(List<PhotoInfo> datas) {
						datas.removeAll(Collections.singleton(null));
						// Any upload that came back null makes the counts differ, e.g. three paths
						// with two uploads, and the whole send fails without a server request.
						if (datas.size()!=photos.length) {							
							bean.setStatus(0);	
							MomentOperDb.getInstance().updateMomentStatus(bean);
							writeLog("successTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:photo fial"+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
							if (callBack!=null) {
								callBack.callback(null);
							}
						}else{
							// Rebuilds the three lists from the upload results so the stored
							// record points at uploaded URLs. For example paths "a.jpg,b.mp4" with
							// video thumbnails "t.jpg" and uploads returning URL U for the photo
							// and video URL V give photos "U,V" and video thumbnails "t.jpg".
							String photoStr = "";
							String thumPhotoStr = "";
							String videoThumPhotoStr = "";
							int flag = 0;
							int vedioPostion = 0;							
							for (int i = 0; i < datas.size(); i++) {
								PhotoInfo photoInfo = datas.get(i);
								if(photoInfo.getVideoUrl()!=null){
									photoStr +=photoInfo.getVideoUrl()+",";
									// vedioPostion walks the video thumbnail list separately from
									// i, because that list has one entry per video rather than one
									// per media item.
									videoThumPhotoStr += videoThumsTemp[vedioPostion]+",";
									vedioPostion++;
								}else{
									photoStr +=photoInfo.getUrl()+",";
								}								
								// An entry still marked local was not actually uploaded; it gets
								// the "null" thumbnail placeholder and sets flag, which stops the
								// send after the lists are saved.
								if(photoInfo.isbLocal()){
									flag = 1;
									thumPhotoStr += "null,";
								}else{
									if(photoInfo.getThumUrl()==null){
										// With no thumbnail from the upload, the thumbnail stored
										// earlier at the same index is reused, or the text "null"
										// when none was stored.
										thumPhotoStr += (photoThumTemp!=null?photoThumTemp[i]:"null")+",";
									}else{
										thumPhotoStr += photoInfo.getThumUrl()+",";
									}
								}
								 
								// Fills a missing thumbnail on the PhotoInfo sent to the server
								// from the stored list; an absent list or a short one throws and
								// is only logged, leaving the thumbnail unset.
								if(photoInfo.getThumUrl()==null){
									try{
										if(!photoThumTemp[i].equals("null"))
										photoInfo.setThumUrl(photoThumTemp[i]);			
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}	
							// Each list was built with a trailing comma; removing the last
							// character leaves a plain comma-separated list, and an empty list
							// stays empty.
							if(!TextUtils.isEmpty(thumPhotoStr))
								thumPhotoStr = thumPhotoStr.substring(0, thumPhotoStr.length()-1);
							if(!TextUtils.isEmpty(photoStr))
								photoStr = photoStr.substring(0, photoStr.length()-1);
							if(!TextUtils.isEmpty(videoThumPhotoStr))
								videoThumPhotoStr = videoThumPhotoStr.substring(0, videoThumPhotoStr.length()-1);
							bean.setPhotoThumString(thumPhotoStr);
							bean.setsPhotosString(photoStr);
							bean.setVideoThumString(videoThumPhotoStr);
							// The rebuilt lists are saved before the local-photo check, so a retry
							// starts from the URLs uploaded so far.
							MomentOperDb.getInstance().updateMoment(bean);
							if(flag==1){
								bean.setStatus(0);
								MomentOperDb.getInstance().updateMomentStatus(bean);
								if (callBack!=null) {
									callBack.callback(null);
								}
								return;
							}
							bean.setPhoto(datas);
							HttpServicesImp.getInstance().submitMoment(bean, new HttpRequestCallBack2() {						
								@Override
								public void onSuccess(String result, boolean isTrue) {
									writeLog("successTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:"+result+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
									if (!isTrue) {
										bean.setStatus(0);
										MomentOperDb.getInstance().updateMomentStatus(bean);
										if (callBack!=null) {
											callBack.callback(null);
										}
									}else{
										// Success needs both the request layer's flag and a JSON
										// code of 1; an unparsable body leaves code at 0 and
										// counts as failure.
										int code = 0;
										try {
											code = new JSONObject(result).getInt("code");
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										if (code==1) {
											
											MileRule.addMiles(4, 7, SynoriaApplication.getInstance(),bean.getUserId());
											MomentOperDb.getInstance().deleteMomentById(bean.getId());												
											// File cleanup runs on its own thread after the row is
											// deleted: media paths are removed only when they
											// contain "com.synoria", and every stored video
											// thumbnail path is removed.
											new Thread(new Runnable() {		
												@Override
												public void run() {
													if(bean!=null){
														if(bean.getsPhotosString()!=null){
															String[] sPhotos = bean.getsPhotosString().split(",");
															// split on an empty string yields one empty element,
															// so checking the first entry skips the loop when
															// there is nothing to delete.
															if(!TextUtils.isEmpty(sPhotos[0])){
																for (int i = 0; i < sPhotos.length; i++) {
																	if(sPhotos[i].contains("com.synoria")){
																		FileUtils.delFile(sPhotos[i]);
																	}																
																}
															}
														}
														if(bean.getVideoThumString()!=null){
															String[] sPhotos = bean.getVideoThumString().split(",");
															if(!TextUtils.isEmpty(sPhotos[0])){
																for (int i = 0; i < sPhotos.length; i++) {
																	FileUtils.delFile(sPhotos[i]);
																}
															}
														}
													}
												}
											}).start();
											
											if (callBack!=null) {
												callBack.callback(result);
											}
										}else{
											bean.setStatus(0);
											MomentOperDb.getInstance().updateMomentStatus(bean);
											if (callBack!=null) {
												callBack.callback(null);
											}
										}											
									}										
								}	
								@Override
								public void onFailure(HttpException exception,String resultCode) {
									writeLog("failTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:"+resultCode+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
									bean.setStatus(0);
									MomentOperDb.getInstance().updateMomentStatus(bean);
									if (callBack!=null) {
										callBack.callback(null);
									}
								}
							});
						}					
					}
				});
			}
		}
	}
	/**
	 * Sends one stored snapshot with the same status protocol, upload path and list rebuilding as
	 * sendMoment, but records progress in SendServiceOperDB and submits through addSnapshot.
	 */
	public static synchronized void sendOnlinePoi(final SendSnapshotBean bean,final SendServiceCallBack callBack){	
		if(bean.getStatus()==0){
			Debuglog.i("snapshot", "send");
			bean.setStatus(1);
			// Marking the record in flight before the upload stops the resend loops from starting
			// it a second time while this send is pending.
			SendServiceOperDB.getInstance().updatePhotoBean(bean);
			bean.setX(Float.parseFloat(bean.getxString()));
			bean.setY(Float.parseFloat(bean.getyString()));
			if(TextUtils.isEmpty(bean.getsPhotosString())){
				HttpServicesImp.getInstance().addSnapshot(bean, new HttpRequestCallBack2() {						
					@Override
					public void onSuccess(String result,boolean isTrue) {
						writeLog("successTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:"+result+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
						if (isTrue) {
							// Miles use the same rule arguments as for moments, and the row is
							// deleted only after the server accepted the snapshot.
							MileRule.addMiles(4, 7, SynoriaApplication.getInstance(),bean.getUserId());
							SendServiceOperDB.getInstance().deletePhotoBean(bean.getId());
							if (callBack!=null) {
								callBack.callback(result);
							}
						}else{
							bean.setStatus(0);
							SendServiceOperDB.getInstance().updatePhotoBean(bean);
							if (callBack!=null) {
								callBack.callback(null);
							}
						}
					}	
					@Override
					public void onFailure(HttpException exception,String resultCode) {
						writeLog("fialTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:"+resultCode+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
						bean.setStatus(0);
						SendServiceOperDB.getInstance().updatePhotoBean(bean);
						if (callBack!=null) {
							callBack.callback(null);
						}
					}
				});
			}
			else{
				// Same parallel media, video thumbnail and photo thumbnail lists as in sendMoment;
				// only the storage class differs.
				final String[] photos = bean.getsPhotosString().split(",");
				String[] videoThums = null;
				if(!TextUtils.isEmpty(bean.getVideoThumString()))
				 videoThums = bean.getVideoThumString().split(",");
				String[] photoThum = null;
				if(!TextUtils.isEmpty(bean.getPhotoThumString()))
				 photoThum = bean.getPhotoThumString().split(",");
				final String[] videoThumsTemp = videoThums;
				final String[] photoThumTemp = photoThum;
				if(photos!=null)
				SendPhotoUtils.uploadPhotos4(photos, videoThums, "snapshot", new SendPhotoCallback() {					
					@Override
					public void success(List<PhotoInfo> datas) {
						datas.removeAll(Collections.singleton(null));
						// Null upload results are removed first, so any failed upload shows up as
						// a count mismatch and fails the whole snapshot.
						if (datas.size()!=photos.length) {							
							bean.setStatus(0);	
							SendServiceOperDB.getInstance().updatePhotoBean(bean);
							writeLog("successTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:photo fial"+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
							if (callBack!=null) {
								callBack.callback(null);
							}
						}else{
							String photoStr = "";
							String thumPhotoStr = "";
							String videoThumPhotoStr = "";
							int flag = 0;
							int vedioPostion = 0;							
							// Builds the stored lists in upload order: a video entry contributes
							// its video URL and the next video thumbnail, a photo its URL, and
							// thumbnails fall back to the stored ones by index.
							for (int i = 0; i < datas.size(); i++) {
								PhotoInfo photoInfo = datas.get(i);
								if(photoInfo.getVideoUrl()!=null){
									photoStr +=photoInfo.getVideoUrl()+",";
									videoThumPhotoStr += videoThumsTemp[vedioPostion]+",";
									vedioPostion++;
								}else{
									photoStr +=photoInfo.getUrl()+",";
								}								
								if(photoInfo.isbLocal()){
									flag = 1;
									thumPhotoStr += "null,";
								}else{
									if(photoInfo.getThumUrl()==null){
										thumPhotoStr += (photoThumTemp!=null?photoThumTemp[i]:"null")+",";
									}else{
										thumPhotoStr += photoInfo.getThumUrl()+",";
									}
								}
								 
								if(photoInfo.getThumUrl()==null){
									try{
										if(!photoThumTemp[i].equals("null"))
										photoInfo.setThumUrl(photoThumTemp[i]);			
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}	
							if(!TextUtils.isEmpty(thumPhotoStr))
								thumPhotoStr = thumPhotoStr.substring(0, thumPhotoStr.length()-1);
							if(!TextUtils.isEmpty(photoStr))
								photoStr = photoStr.substring(0, photoStr.length()-1);
							if(!TextUtils.isEmpty(videoThumPhotoStr))
								videoThumPhotoStr = videoThumPhotoStr.substring(0, videoThumPhotoStr.length()-1);
							bean.setPhotoThumString(thumPhotoStr);
							bean.setsPhotosString(photoStr);
							bean.setVideoThumString(videoThumPhotoStr);
							// Persists the rebuilt media lists through a separate photo update
							// before the local-photo check, so uploaded URLs survive a failed
							// send.
							SendServiceOperDB.getInstance().updatePhotoBeanPhoto(bean);
							// A photo still local after upload means the snapshot cannot be
							// submitted yet; the record goes back to status 0 and the caller gets
							// null.
							if(flag==1){
								Debuglog.i("snapshot_dev", "fail");
								bean.setStatus(0);
								SendServiceOperDB.getInstance().updatePhotoBean(bean);
								if (callBack!=null) {
									callBack.callback(null);
								}
								return;
							}
							bean.setPhoto(datas);
							HttpServicesImp.getInstance().addSnapshot(bean, new HttpRequestCallBack2() {						
								@Override
								public void onSuccess(String result, boolean isTrue) {
									writeLog("successTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:"+result+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
									if (!isTrue) {
										bean.setStatus(0);
										SendServiceOperDB.getInstance().updatePhotoBean(bean);
										if (callBack!=null) {
											callBack.callback(null);
										}
									}else{
										int code = 0;
										try {
											// The body must be JSON with code 1; a missing or
											// unparsable code leaves 0 and the snapshot goes back
											// to status 0.
											code = new JSONObject(result).getInt("code");
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										if (code==1) {
											
											MileRule.addMiles(4, 7, SynoriaApplication.getInstance(),bean.getUserId());
											SendServiceOperDB.getInstance().deletePhotoBean(bean.getId());												
											// Deletes the local media files in the background once
											// the snapshot is accepted, using the same filtering
											// as the moment cleanup.
											new Thread(new Runnable() {		
												@Override
												public void run() {
													if(bean!=null){
														if(bean.getsPhotosString()!=null){
															String[] sPhotos = bean.getsPhotosString().split(",");
															if(!TextUtils.isEmpty(sPhotos[0])){
																for (int i = 0; i < sPhotos.length; i++) {
																	if(sPhotos[i].contains("com.synoria")){
																		FileUtils.delFile(sPhotos[i]);
																	}																
																}
															}
														}
														if(bean.getVideoThumString()!=null){
															String[] sPhotos = bean.getVideoThumString().split(",");
															if(!TextUtils.isEmpty(sPhotos[0])){
																for (int i = 0; i < sPhotos.length; i++) {
																	FileUtils.delFile(sPhotos[i]);
																}
															}
														}
													}
												}
											}).start();
											
											if (callBack!=null) {
												callBack.callback(result);
											}
										}else{
											bean.setStatus(0);
											SendServiceOperDB.getInstance().updatePhotoBean(bean);
											if (callBack!=null) {
												callBack.callback(null);
											}
										}											
									}										
								}	
								@Override
								public void onFailure(HttpException exception,String resultCode) {
									writeLog("failTime:"+System.currentTimeMillis()+",creatTime:"+bean.getStrTime()+",id"+bean.getId()+",result:"+resultCode+",name:"+bean.getContent()+",", "snapshot.txt", Utils.getZipPath());
									bean.setStatus(0);
									SendServiceOperDB.getInstance().updatePhotoBean(bean);
									if (callBack!=null) {
										callBack.callback(null);
									}
								}
							});
						}					
					}
				});
			}
			
		
		}
	}
	
	/**
	 * Resends every stored snapshot with up to five attempts each and no result callback; records
	 * whose status is not 0 are skipped at once.
	 */
	public static void sendDBOnlinePoi(){
		List<SendSnapshotBean> list = SendServiceOperDB.getInstance().getAllPhotoBean();
		if(list!=null&&list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				sendOnlinePoiMoreTimes(list.get(i), null);
			}
		}
	}
	/**
	 * Puts every stored snapshot back to status 0, which releases records left in flight by an
	 * interrupted send, then resends each one only on Wi-Fi or on mobile data when the snapshot
	 * traffic setting allows it.
	 */
	public static void resetDBSnapShot(){
		List<SendSnapshotBean> list = SendServiceOperDB.getInstance().getAllPhotoBean();
		if(list!=null&&list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				SendSnapshotBean photoBean = list.get(i);
				// The reset is written to the table even when no send follows, so the record can
				// be picked up by a later resend.
				if(photoBean.getStatus()!=0){
					photoBean.setStatus(0);
					SendServiceOperDB.getInstance().updatePhotoBean(photoBean);
				}
				if (Utils.isWifiOk() || (Utils.isMobileOk() && SettingUtil.getInstance().getSnapshotTrafficshotShowState())) {						
					sendOnlinePoiMoreTimes(photoBean, null);				
				}
			}
		}
	}
	/**
	 * Moment counterpart of resetDBSnapShot: resets every stored moment to status 0 and resends it
	 * only when Wi-Fi is up or mobile data is allowed by the same setting.
	 */
	public static void resetDbMoment(){
		List<SendMomentBean> list = MomentOperDb.getInstance().getAllMomentList();
		if(list!=null&&list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				SendMomentBean photoBean = list.get(i);
				if(photoBean.getStatus()!=0){
					photoBean.setStatus(0);
					MomentOperDb.getInstance().updateMomentStatus(photoBean);
				}
				if (Utils.isWifiOk() || (Utils.isMobileOk() && SettingUtil.getInstance().getSnapshotTrafficshotShowState())) {						
					sendMonmentMoreTimes(photoBean, null);												
				}
			}
		}
	}
	/**
	 * Resends every stored moment with up to five attempts and no callback; moments not at status
	 * 0 are skipped.
	 */
	public static void sendDBMoment(){
		List<SendMomentBean> list = MomentOperDb.getInstance().getAllMomentList();
		if(list!=null&&list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				sendMonmentMoreTimes(list.get(i), null);
			}
		}
	}
	
	/**
	 * Updates the list item and the views before the request is sent: marks it liked, adds one to
	 * its count and to the number shown, selects the icon and rebinds correctView so the next
	 * click unlikes. The shown text must parse as an int, e.g. "12" becomes "13".
	 */
	public static void likeRecommendation(final Context mContext, final TextView textView, final View correctView, final ImageView likeImg, final int pos, final List<RecommendationItem> mList, final SendServiceCallBack callBack){
		if(Utils.isNetworkConnected()){
		mList.get(pos).setLiked(true);
		int likeNumber =mList.get(pos).getLikeNum();
		likeNumber++;
		mList.get(pos).setLiked(true);
		mList.get(pos).setLikeNum(likeNumber);
		String s=textView.getText().toString();
		int i=Integer.parseInt(s);
		i++;
		textView.setText(""+i);
		int likeNum = i;
		likeImg.setSelected(true);		
		// Swapping the listener makes the same view toggle between like and unlike, each call
		// installing the opposite handler.
		correctView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dislikeComment(mContext,textView, correctView, likeImg, pos, mList,callBack);				
			}
		});
		final long commentId = mList.get(pos).getId();
		HttpServicesImp.getInstance().likeComment(commentId, new HttpRequestCallBack2() {
			
			@Override
			public void onSuccess(String result, boolean isTrue) {
				try {
					// A null or non-JSON body throws JSONException and falls into the failure
					// toast.
					int code = new JSONObject(result).getInt("code");
					if(code==1){
						// On success the like is recorded locally for the current user with
						// resource type -1 for comments, and the recommendation logic is told the
						// new count through expand3 with expand8 set to 1.
						LikeRecordBean likeRecordBean = new LikeRecordBean();
						likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
						likeRecordBean.setPoiId(commentId);
						likeRecordBean.setPoiResourceType(-1);
						LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
						SendReviewBean sendReviewBean = new SendReviewBean();
						sendReviewBean.setCommentId(commentId);
						sendReviewBean.setSendTime(mList.get(pos).getCreateTime());
						sendReviewBean.setExpand8(1);
						sendReviewBean.setExpand3(likeNum+"");
						RecommendationLogic.getInstance().notificeChange(sendReviewBean);
					}else{
						Tools.showToast(R.string.sSendFail);
					}
				} catch (JSONException e) {
					Tools.showToast(R.string.sSendFail);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String resultCode) {
				// Only a failure with no result code shows the toast; failures that carry a code
				// stay silent here.
				if (resultCode==null) {
					Tools.showToast(R.string.sSendFail);
				}
			}
		});
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Mirror of likeRecommendation: clears the liked flag, subtracts one from the item count and
	 * the shown number, deselects the icon and rebinds correctView so the next click likes again,
	 * e.g. "13" becomes "12".
	 */
	public static void dislikeComment(final Context mContext, final TextView textView, final View correctView, final ImageView likeImg, final int pos, final List<RecommendationItem> mList, final SendServiceCallBack callBack){	
		if(Utils.isNetworkConnected()){
		mList.get(pos).setLiked(true);
		int likeNumber =mList.get(pos).getLikeNum();
		likeNumber--;
		mList.get(pos).setLiked(false);
		mList.get(pos).setLikeNum(likeNumber);	
		String s=textView.getText().toString();
		int i=Integer.parseInt(s);
		i--;
		final int showLikeNum = i;
		textView.setText(""+i);
		likeImg.setSelected(false);
		correctView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				likeRecommendation(mContext,textView, correctView, likeImg, pos, mList,callBack);
				
			}
		});
		final long commentId = mList.get(pos).getId();
		HttpServicesImp.getInstance().dislikeComment(commentId, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isTrue) {
				try {
					// A code of 1 removes the local like record for this comment and user and
					// sends the lowered count through expand3; any other code or unparsable body
					// shows the failure toast.
					int code = new JSONObject(result).getInt("code");
					if(code==1){
						LikeRecordBean recordBean = new LikeRecordBean();
						recordBean.setPoiId(commentId);
						recordBean.setPoiResourceType(-1);
						recordBean.setUserId(SettingUtil.getInstance().getUserId());
						LikeOperDb.getInstance().deleteLikeRecord(recordBean);
						SendReviewBean sendReviewBean = new SendReviewBean();
						sendReviewBean.setCommentId(commentId);
						sendReviewBean.setSendTime(mList.get(pos).getCreateTime());
						sendReviewBean.setExpand8(1);
						sendReviewBean.setExpand3(showLikeNum+"");
						RecommendationLogic.getInstance().notificeChange(sendReviewBean);
					}else{
						Tools.showToast(R.string.sSendFail);
					}
				} catch (JSONException e) {
					Tools.showToast(R.string.sSendFail);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String resultCode) {
				Tools.showToast(R.string.sSendFail);
			}
		});
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Resource type 1 selects the offline delete, addressed by POI name and coordinates; every
	 * other type goes to the online delete with commentId, parentId and the type itself.
	 */
	public static void deleteReview(final Context mContext,int poiResourceType,long commentId,long parentId,String poiName, int lat, int lng,SendServiceCallBack3 sendServiceCallBack3) {
		if (poiResourceType == 1) {
			deleteOffLinePoiReview(mContext, commentId, poiName, lat, lng, sendServiceCallBack3);
		} else  {
			deleteOnLinePoiReview(mContext, commentId, parentId, poiResourceType, sendServiceCallBack3);
		} 
	}
	
	/**
	 * Reports true only when the response JSON has code 1, and then sets the application flag
	 * isExperienceChanged after calling back; other codes, parse errors and transport failures
	 * show a toast and report false.
	 */
	public static void deleteOnLinePoiReview(final Context mContext,long commentId,long parentId,int getPoiResourceType, final SendServiceCallBack3 sendServiceCallBack3) {

		HttpServicesImp.getInstance().deleteOnLineReview(commentId,parentId,getPoiResourceType,
			new HttpRequestCallBack() {							
				@Override
				public void onSuccess(String result, boolean isTrue) {
					try {
						int code = new JSONObject(result).getInt("code");
						if (code != 1) {
							Tools.showToast(R.string.sFailed);
							if (sendServiceCallBack3 != null) {
								sendServiceCallBack3.callback(false);
							}
						} else {
							if(sendServiceCallBack3!=null)
							sendServiceCallBack3.callback(true);
							SynoriaApplication.isExperienceChanged = true;
						}
					} catch (JSONException e) {
						Tools.showToast(R.string.sFailed);
						if (sendServiceCallBack3!= null) {
							sendServiceCallBack3.callback(false);
						}						
					}
				}
				
				@Override
				public void onFailure(HttpException exception, String resultCode) {
					Tools.showToast(R.string.sFailed);
					if (sendServiceCallBack3!= null) {
						sendServiceCallBack3.callback(false);
					}									
				}
			});				
	}
	/**
	 * Same result rules as deleteOnLinePoiReview, for a review on an offline POI identified by
	 * name and integer coordinates.
	 */
	public static void deleteOffLinePoiReview(final Context mContext, long commentId, String poiName, int lat, int lon, final SendServiceCallBack3 sendServiceCallBack3) {
		HttpServicesImp.getInstance().deleteOfflineReview(commentId, poiName, lat, lon, new HttpRequestCallBack() {			
			@Override
			public void onSuccess(String result, boolean isTrue) {
				try {
					int code = new JSONObject(result).getInt("code");
					if (code != 1) {
						Tools.showToast(R.string.sFailed);
						if (sendServiceCallBack3 != null) {
							sendServiceCallBack3.callback(false);
						}
					} else {
						if (sendServiceCallBack3!= null) {
							sendServiceCallBack3.callback(true);
						}
						SynoriaApplication.isExperienceChanged = true;
					}
				} catch (JSONException e) {
					Tools.showToast(R.string.sFailed);
					if (sendServiceCallBack3!= null) {
						sendServiceCallBack3.callback(false);
					}						
				}
			}			
			@Override
			public void onFailure(HttpException exception, String resultCode) {
				Tools.showToast(R.string.sFailed);				
				if (sendServiceCallBack3!= null) {
					sendServiceCallBack3.callback(false);
				}									
			}
		});	
	}
	
	/**
	 * Deletes replyId under commentId; a code of 1 reports true and sets isExperienceChanged,
	 * while a rejected or unparsable body shows a toast and a transport failure reports false
	 * without one.
	 */
	public static void deleteReply(final Context mContext,long commentId,long replyId, final SendServiceCallBack3 sendServiceCallBack3) {	
		HttpServicesImp.getInstance().deleteReply(commentId, replyId, new HttpRequestCallBack() {					
				@Override
				public void onSuccess(String result, boolean isTrue) {
					try {
						int code = new JSONObject(result).getInt("code");
						if (code != 1) {
							Tools.showToast(R.string.sFailed);
							if (sendServiceCallBack3 != null) {
								sendServiceCallBack3.callback(false);
							}
						} else {
							if(sendServiceCallBack3!=null)
							sendServiceCallBack3.callback(true);
							SynoriaApplication.isExperienceChanged = true;
						}
					} catch (JSONException e) {
						Tools.showToast(R.string.sFailed);
						if (sendServiceCallBack3!= null) {
							sendServiceCallBack3.callback(false);
						}						
					}
				}
				
				@Override
				public void onFailure(HttpException exception, String resultCode) {
					if (sendServiceCallBack3!= null) {
						sendServiceCallBack3.callback(false);
					}									
				}
			});			
	}
	
	/**
	 * Callback that carries both a result string and a list of PhotoInfo entries.
	 */
	public interface SendServiceCallBack2{
		void callback(String result, List<PhotoInfo> batch);
	}
	/**
	 * Callback used by most helpers here: a null result means the operation failed, and "  " is
	 * the success value of the product batch helpers.
	 */
	public interface SendServiceCallBack{
		void callback(String result);
	}
	/**
	 * Callback for the delete helpers, true only when the server answered with code 1.
	 */
	public interface SendServiceCallBack3 {
		void callback(boolean result);
	}
	
	
}
