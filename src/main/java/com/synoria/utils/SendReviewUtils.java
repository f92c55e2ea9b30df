/*
 * Sends queued reviews and replies through SendPhotoUtils and keeps each one's stored row and
 * on-screen state in step with the result. sendReview hands a bean to the sender and routes the
 * server's reply text to sendReviewSuccess or sendReviewFailed. autoSendReview and resetReview
 * walk the beans held in SendReviewOperDb and start those sends. Status changes are written
 * through SendReviewOperDb and reported through RecommendationLogic.notificeChange, and a
 * successful send removes the row and its cached files. The remaining static methods copy fields
 * between SendReviewBean, RecommendationBean, the reply bean and RecommendationItem, or gather
 * cached file paths of unsent reviews.
 */
package com.synoria.utils;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.db.SendReviewOperDb;
import com.synoria.map.Utils;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.map.logics.RecommendationLogic;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReviewUtils {
    /**
     * The outcome is handled in the callback given to SendPhotoUtils.sendRecommendation. A send
     * counts as successful only when the reply text parses as JSON and its code field reads "1";
     * optString also turns a JSON number 1 into "1". Every other outcome ends in sendReviewFailed:
     * an empty reply, a parse error, another code, or an exception while the ids are recorded.
     */
    public static void sendReview(final SendReviewBean sendReviewBean,final boolean isAutoSend)
    {
        SendPhotoUtils.sendRecommendation(sendReviewBean,new SocketServiceImp.SendServiceCallBack() {
                        @Override
                        public void callback(String directSocketFunction) {
                            // An empty or null reply leaves nothing to parse, so it is handled as
                            // a failed send.
                            if(TextUtils.isEmpty(directSocketFunction))
                            {
                                sendReviewFailed(sendReviewBean);
                            }else{
                                try {
                                    JSONObject jsonObject=new JSONObject(directSocketFunction);
                                    String code=jsonObject.optString("code");
                                    if("1".equals(code))
                                    {
                                        try {
                                            // A top-level review takes the server's commentId and
                                            // createTime, the latter becoming its show time, and
                                            // flags the experience data as changed. optLong yields
                                            // 0 when a field is missing.
                                            if(!sendReviewBean.isReply)
                                            {
                                                SynoriaApplication.isExperienceChanged = true;
                                                long commentId=jsonObject.optLong("commentId");
                                                long createTime=jsonObject.optLong("createTime");
                                                sendReviewBean.setShowTime(createTime);
                                                sendReviewBean.setCommentId(commentId);
                                            }else{
                                                // A reply keeps the server's id in expand7, narrowed
                                                // to int; sendReviewBean2RecBean later exposes it as
                                                // replyId.
                                                long commentId=jsonObject.optLong("id");
                                                sendReviewBean.setExpand7((int) commentId);
                                            }

                                        // The auto-send flag is recorded only on this success
                                        // path, before the bean reaches sendReviewSuccess.
                                        sendReviewBean.setAutoSend(isAutoSend);
                                        sendReviewSuccess(sendReviewBean);
                                        }catch (Exception e)
                                        {
                                           sendReviewFailed(sendReviewBean);
                                        }
                                    }else {
                                        sendReviewFailed(sendReviewBean);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendReviewFailed(sendReviewBean);
                                }
                            }

                        }
                    });
    }
    /**
     * Each bean that SendReviewOperDb reports as unsent is set to status 1, stored and announced,
     * and only then is its send started. A null or empty list does nothing.
     */
    public static void autoSendReview()
    {
        List<SendReviewBean> unSendReview= SendReviewOperDb.getInstance().getUnSendReview();
            if(unSendReview!=null&&unSendReview.size()>0) {
                for (int i = 0; i < unSendReview.size(); i++) {
                    SendReviewBean sendReviewBean = unSendReview.get(i);
                    sendReviewBean.setStatus(1);
                    SendReviewOperDb.getInstance().updateReviewBean(sendReviewBean);
                    RecommendationLogic.getInstance().notificeChange(sendReviewBean);
                    sendReview(sendReviewBean,true);
                }
            }
    }
    /**
     * resetReviewState runs whatever the connection state. The beans it returns are moved to
     * status 3, and the queue is resent, only when Utils.isWifiOk() holds, or when
     * Utils.isNetworkConnected() holds and the snapshot traffic setting is on. Otherwise nothing
     * changes after the reset call.
     */
    public static void resetReview(Context mContext)
    {
        List<SendReviewBean> sendReviewBeans= SendReviewOperDb.getInstance().resetReviewState();
        if(Utils.isWifiOk()||(Utils.isNetworkConnected()&&SettingUtil.getInstance().getSnapshotTrafficshotShowState()))
        {
            if(sendReviewBeans!=null&&sendReviewBeans.size()>0)
            {
                for(int i=0;i<sendReviewBeans.size();i++)
                {
                    SendReviewBean sendReviewBean=sendReviewBeans.get(i);
                    sendReviewBean.setStatus(3);
                    SendReviewOperDb.getInstance().updateReviewBean(sendReviewBean);
                }
            }
           // Runs even when the reset returned no beans, so beans already waiting as unsent are
           // still picked up.
           autoSendReview();
        }
    }
    /**
     * Status 2 marks a failed attempt. The change is announced before it is stored.
     */
    public static void sendReviewFailed(SendReviewBean sendReviewBean)
    {
        sendReviewBean.setStatus(2);
        RecommendationLogic.getInstance().notificeChange(sendReviewBean);
        SendReviewOperDb.getInstance().updateReviewBean(sendReviewBean);
    }

    /**
     * Type 903 flags the experience data as changed, as sendReview does for top-level reviews. The
     * row is deleted first; then the in-memory bean is set to status 0 and announced, and its
     * cached photo and video files are removed. Status 0 is never written back, because the row no
     * longer exists.
     */
    public static void sendReviewSuccess(SendReviewBean sendReviewBean)
    {
        if(sendReviewBean.getnType()==903)
        {
            SynoriaApplication.isExperienceChanged = true;
        }
        SendReviewOperDb.getInstance().deleteReviewBean(sendReviewBean);
        sendReviewBean.setStatus(0);
        RecommendationLogic.getInstance().notificeChange(sendReviewBean);
        deleteCachePic(sendReviewBean.getVideoThumString(),sendReviewBean.getPhotosString());
       //delete cache file
    }
   /**
    * Each argument is a comma-separated list of paths. Photo paths are deleted only when they
    * contain "com.synoria", but video paths are deleted without that check.
    */
   public static void deleteCachePic(String videoString,String photoString)
   {
      if(!TextUtils.isEmpty(photoString))
      {
          String[] photoArray=photoString.split(",");
          // Only the first entry is tested for emptiness. "a.jpg,b.jpg" passes both paths on,
          // while ",b.jpg" skips the whole list because its first entry is empty. String.split
          // drops trailing empty entries, so "a.jpg," yields one entry.
          if(photoArray!=null&&!TextUtils.isEmpty(photoArray[0]))
          {
              for(int i=0;i<photoArray.length;i++)
              {
                  if(photoArray[i].contains("com.synoria"))
                  FileUtils.delFile(photoArray[i]);
              }

          }
      }

       if(!TextUtils.isEmpty(videoString))
       {
           String[] videoArray=videoString.split(",");
           // The video list gets the same first-entry test as the photo list.
           if(videoArray!=null&&!TextUtils.isEmpty(videoArray[0]))
           {
               for(int i=0;i<videoArray.length;i++)
               {
                   FileUtils.delFile(videoArray[i]);
               }

           }
       }

   }

    /**
     * Debug aid that logs the whole review list under the tag "~~" once per stored bean, so three
     * beans give three log lines, each prefixed with its index.
     */
    public static void systemAllReview()
   {
     List<SendReviewBean> allReviewBean= SendReviewOperDb.getInstance().getAllReviewBean();
       if(allReviewBean!=null)
       {
           for(int i=0;i<allReviewBean.size();i++)
           {
             Debuglog.d("~~", i + "-->" + allReviewBean.toString());
           }
       }
   }

    /**
     * Builds a display RecommendationBean from a pending review, with isOnLineReco always true and
     * expand7 copied into replyId. The long comment and parent ids are cast to int, so any value
     * above Integer.MAX_VALUE wraps around.
     */
    public static RecommendationBean sendReviewBean2RecBean(SendReviewBean sendReviewBean)
   {
       RecommendationBean recommendationBean=new RecommendationBean();
       recommendationBean.m_strContent=sendReviewBean.getContent();
       recommendationBean.m_fRank=sendReviewBean.getRank();
       recommendationBean.m_lDateTime =sendReviewBean.getSendTime();
       recommendationBean.m_nUserId =sendReviewBean.getUserId();
       recommendationBean.m_strUser=sendReviewBean.getNickName();
       recommendationBean.sendStatus=sendReviewBean.getStatus();
       recommendationBean.poiId=sendReviewBean.getPoiId();
       recommendationBean.isOnLineReco=true;
       recommendationBean.photoString=sendReviewBean.getPhotosString();
       recommendationBean.videoString=sendReviewBean.getVideoThumString();
       recommendationBean.photoInfos=sendReviewBean.getPhotoInfos();
       recommendationBean.isAutoSend=sendReviewBean.isAutoSend();
       recommendationBean.isRecReply=sendReviewBean.isReply;
       recommendationBean.parentId= (int) sendReviewBean.parentId;
       recommendationBean.m_nCommentId= (int) sendReviewBean.getCommentId();
       recommendationBean.nType=sendReviewBean.getnType();
       recommendationBean.poiName=sendReviewBean.getPoiName();
       recommendationBean.lat=sendReviewBean.getLat();
       recommendationBean.lng=sendReviewBean.getLng();
       recommendationBean.isOnLinePoi=sendReviewBean.isOnline;
       recommendationBean.parentId= (int) sendReviewBean.getParentId();
       recommendationBean.replyId=sendReviewBean.getExpand7();
       return recommendationBean;
   }
    /**
     * Runs the other way, building a SendReviewBean from a RecommendationBean. The float rank is
     * truncated toward zero by the int cast, so 4.9 becomes 4.
     */
    public static SendReviewBean sendReviewBean2RecBean(RecommendationBean recommendationBean)
    {
        SendReviewBean sendReviewBean=new SendReviewBean();
        sendReviewBean.setContent(recommendationBean.m_strContent);
        sendReviewBean.setRank((int)recommendationBean.m_fRank);
        sendReviewBean.setSendTime(recommendationBean.m_lDateTime);
        sendReviewBean.setUserId(recommendationBean.m_nUserId);
        sendReviewBean.setNickName(recommendationBean.m_strUser);
        sendReviewBean.setStatus(recommendationBean.sendStatus);
        sendReviewBean.setOnline(recommendationBean.isOnLinePoi);
        sendReviewBean.setPhotosString(recommendationBean.photoString);
        sendReviewBean.setVideoThumString(recommendationBean.videoString);
        sendReviewBean.setPhotoInfos(recommendationBean.photoInfos);
        sendReviewBean.setAutoSend(recommendationBean.isAutoSend);
        sendReviewBean.setReply(recommendationBean.isRecReply);
        sendReviewBean.setParentId(recommendationBean.parentId);
        sendReviewBean.setCommentId(recommendationBean.m_nCommentId);
        sendReviewBean.setPoiName(recommendationBean.poiName);
        sendReviewBean.setLat(recommendationBean.lat);
        sendReviewBean.setLng(recommendationBean.lng);
        sendReviewBean.setnType(recommendationBean.nType);
        sendReviewBean.setPoiId(recommendationBean.poiId);
        return  sendReviewBean;
    }
   /**
    * Fills the ReplyBean obtained from a new OnLineRecBean. The source's parentId is stored as the
    * reply's commentId, and the long user id is narrowed to int.
    */
   public static OnLineRecBean.ReplyBean sendReview2ReplyBean(RecommendationBean sendReviewBean)
   {
       OnLineRecBean onLineRecBean=new OnLineRecBean();
       OnLineRecBean.ReplyBean replyBean=onLineRecBean.getReplyBean();
       replyBean.setContent(sendReviewBean.m_strContent);
       replyBean.setCreateTime(sendReviewBean.m_lDateTime);
       replyBean.setUserId((int) sendReviewBean.m_nUserId);
       replyBean.setNickName(sendReviewBean.m_strUser);
       replyBean.setCommentId(sendReviewBean.parentId);
       replyBean.setPhotos(sendReviewBean.photoInfos);
       replyBean.setSendStatus(sendReviewBean.sendStatus);
       replyBean.setPhotoString(sendReviewBean.photoString);
       replyBean.setVideoString(sendReviewBean.videoString);
       return  replyBean;
   }
   /**
    * Copies only the photo and video path strings; every other RecommendationItem field keeps its
    * default.
    */
   public static RecommendationItem reply2RecommendationItem(OnLineRecBean.ReplyBean replyBean)
   {
       RecommendationItem recommendationItem=new RecommendationItem();
       recommendationItem.photoString=replyBean.getPhotoString();
       recommendationItem.videoString=replyBean.getVideoString();
       return recommendationItem;
   }
    /**
     * Collects the photo and video-thumbnail paths of every unsent review that contain "cachePic",
     * bean by bean with photos before videos. For example, "x/cachePic/1.jpg,y/2.jpg" contributes
     * only the first path. The result is an empty list when nothing matches or the query returns
     * null or an empty list.
     */
    static public List<String> getUnSendReviewPhotoString() {
        List<String> picList =new LinkedList<>();
        List<SendReviewBean> unSendReviewBean= SendReviewOperDb.getInstance().getUnSendReviewBean();
        if(unSendReviewBean!=null&&unSendReviewBean.size()>0){
            for (int i=0;i<unSendReviewBean.size();i++){
                SendReviewBean sendReviewBean=unSendReviewBean.get(i);
                String photoString=sendReviewBean.getPhotosString();
               if(!TextUtils.isEmpty(photoString)){
                   String[] split = photoString.split(",");
                   if(null != split && split.length > 0) {
                       for (int j = 0; j < split.length; j++) {
                           if(!TextUtils.isEmpty(split[j])&&split[j].contains("cachePic"))
                           picList.add(split[j]);
                       }
                   }
                }
                String videoThumString=sendReviewBean.getVideoThumString();
                if(!TextUtils.isEmpty(videoThumString)){
                    String[] split = videoThumString.split(",");
                    if(null != split && split.length > 0) {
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
