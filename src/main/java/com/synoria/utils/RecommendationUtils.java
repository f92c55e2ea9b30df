/*
 * Converts review and reply data between Gson-parsed server JSON (OnLineRecoJsonBean,
 * RecommendationBeans, ReplyBeans), native ReviewBean arrays, the RecommendationBean model and the
 * RecommendationItem display model. Online comments are marked liked by asking LikeOperDb for a
 * record with the current user id from SettingUtil. Replies are paged five per page, and the last
 * reply of a page is flagged to show more when further replies remain. recBean2RecItem and
 * recItem2RecoBean map fields in both directions. fillRecyclerView binds an item's photos to a
 * horizontal list whose taps open ImgPreviewActivity.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.OnLineRecoJsonBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.RecommendationBeans;
import com.synoria.bean.ReplyBeans;
import com.synoria.db.LikeOperDb;
import com.synoria.jnibean.ReviewBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.adapters.RecShowNativePicAdapter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.RecommendationItem;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class RecommendationUtils {
    /**
     * 把数据库中获取的在线点评字符串，解析成OnLineRecoJsonBean
     * @param json
     * @return
     */
    public static OnLineRecoJsonBean getOnLineRecommendations(String json) {
        // The empty bean is only kept if parsing throws; otherwise Gson's result replaces it, and
        // Gson yields null for null or empty input, so callers can still get null.
        OnLineRecoJsonBean recoJsonBean = new OnLineRecoJsonBean();
        try {
            Gson gson = new Gson();
            recoJsonBean = gson.fromJson(json, OnLineRecoJsonBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recoJsonBean;
    }

    /**
     * 获取新旧展示Recommendations的集合
     * @param json
     * @return
     */
    public static RecommendationBeans getRecommendationBeans(String json) {
        Gson gson = new Gson();
        RecommendationBeans recommendationBeans = new RecommendationBeans();
        // Null or empty json skips parsing and returns a fresh, unfilled RecommendationBeans.
        if (json != null && !json.equals("")) {
            try {
                recommendationBeans = gson.fromJson(json, RecommendationBeans.class);
                // Each parsed comment is flagged as an online review and is marked liked when a
                // like record exists for its id, resource type -1 and the current user. If Gson
                // gives null or the comment list is null, the loop throws, the error is printed,
                // and the parsed value (possibly null) is returned unflagged.
                for (int i = 0; i < recommendationBeans.getComments().size(); i++) {
                    RecommendationItem recommendationItem = recommendationBeans.getComments().get(i);
                    LikeRecordBean likeRecordBean = new LikeRecordBean();
                    likeRecordBean.setPoiId(recommendationItem.getId());
                    likeRecordBean.setPoiResourceType(-1);
                    likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
                    if (LikeOperDb.getInstance().hasLikeRecord(likeRecordBean)) {
                        recommendationBeans.getComments().get(i).setLiked(true);
                    }
                    recommendationBeans.getComments().get(i).setOnLineReview(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recommendationBeans;
    }


    /**
     * 根据请求获取到的数据.就是一个对Page的添加判断
     * @param recommendationBeans
     * @param page
     * @return
     */
    public static RecommendationBeans formatRecommendation(RecommendationBeans recommendationBeans, int page) {
        // Every comment is marked online; reply flags change only when the comment has more
        // replies than the pages loaded so far can hold at five per page.
        if (recommendationBeans.getComments() != null) {
            for (int i = 0; i < recommendationBeans.getComments().size(); i++) {
                recommendationBeans.getComments().get(i).setOnLine(true);
                RecommendationItem recommendationItem = recommendationBeans.getComments().get(i);
                int replyNum = recommendationItem.getReplyNum();
                // Example: page 2 and replyNum 12 gives 12 > 10, so each reply in this batch gets
                // replyPageNum 2 and the last one gets showMoreComments; with replyNum 10 nothing
                // is set, not even the page number.
                if (replyNum > page * 5) {
                    for (int j = 0; j < recommendationItem.getReplies().size(); j++) {
                        recommendationBeans.getComments().get(i).getReplies().get(j).setReplyPageNum(page);
                        // Inside this branch the replyNum test is already true, so the last index
                        // alone picks the reply that carries the show-more flag.
                        if (replyNum > page * 5 && j == recommendationItem.getReplies().size() - 1) {
                            recommendationBeans.getComments().get(i).getReplies().get(j).setShowMoreComments(true);
                        }
                    }
                }
            }
        }
        return recommendationBeans;
    }

    /**
     * 根据页码，Reply总数量，json返回字符串,获取到该页Reply的数据，添加到Reply集合
     * @param json
     * @param pageNum
     * @param replyNum
     */
    public static List<OnLineRecBean.ReplyBean> getReplyByPage(String json, int pageNum, int replyNum) {
        List<OnLineRecBean.ReplyBean> replyList = new LinkedList<>();
        // Unlike formatRecommendation, every reply gets the page number, and the flag depends only
        // on pageNum * 5 < replyNum. Example: pageNum 1, replyNum 7 gives 5 < 7, so the last
        // parsed reply is flagged; pageNum 2, replyNum 7 gives 10 < 7, no flag.
        boolean isHaveMoreReply = false;
        if (pageNum * 5 < replyNum) {
            isHaveMoreReply = true;
        }
        try {
            Gson gson = new Gson();
            ReplyBeans replyBeans = gson.fromJson(json, ReplyBeans.class);
            if (replyBeans != null) {
                List<OnLineRecBean.ReplyBean> comments = replyBeans.getComments();
                for (int i = 0; i < comments.size(); i++) {
                    OnLineRecBean.ReplyBean replyBean = comments.get(i);
                    replyBean.setReplyPageNum(pageNum);
                    if (i == comments.size() - 1 && isHaveMoreReply) {
                        replyBean.setShowMoreComments(true);
                    }
                    replyList.add(replyBean);
                }
            }
        } catch (Exception e) {
            // Malformed json or a null comment list is printed and whatever was added so far is
            // returned, so the result is never null.
            e.printStackTrace();
        }
        return replyList;
    }

    /**
     * jni获取到的评论数据—>RecommendationBean RecommendationBean是为了解析数据库离线数据
     * @param reviewBeans
     * @return
     */
    public static List<RecommendationBean> reviewBean2RecBean(ReviewBean[] reviewBeans) {
        // A null array gives an empty list; otherwise one bean per ReviewBean is built in array
        // order.
        List<RecommendationBean> rets = new LinkedList<>();
        if (reviewBeans != null) {
            for (int i = 0; i < reviewBeans.length; i++) {
                ReviewBean reviewBean = reviewBeans[i];
                RecommendationBean recommendationBean = new RecommendationBean();
                // Only the first bean of the returned list carries isFirstOffline.
                if (i == 0) {
                    recommendationBean.isFirstOffline = true;
                }
                recommendationBean.m_strUser = reviewBean.GetUserName();
                recommendationBean.m_nUserPhotoPicId = reviewBean.m_nUserPhotoPicId;
                recommendationBean.m_strTitle = reviewBean.GetTitle();
                recommendationBean.m_strContent = reviewBean.GetContent();
                recommendationBean.m_fRank = reviewBean.m_fRank;
                recommendationBean.m_nPackageId = reviewBean.m_nPackageId;
                recommendationBean.m_nLikeNum = reviewBean.m_nLikeNumber;
                recommendationBean.m_lDateTime = reviewBean.m_lDateTime;
                recommendationBean.m_localPhotoIds = reviewBean.m_lLocalPhotoIds;
                recommendationBean.m_sZipFullPath = reviewBean.m_sZipFullPath;
                recommendationBean.m_sUserPhotoZipFullPath = reviewBean.m_sUserPhotoZipFullPath;
                recommendationBean.m_sOnlineRelativePath = reviewBean.m_sOnlineRelativePath;
                rets.add(recommendationBean);
            }
        }
        return rets;
    }

    /**
     * 解析从服务器中获取Reply数据->RecommendationBean RecommendationBean是为了解析数据库离线数据
     * @param replyBean
     * @return
     */

    public static RecommendationBean replyBean2RecoBean(OnLineRecBean.ReplyBean replyBean) {
        // A reply becomes a bean with isOnLineReco and isRecReply both true and an empty title;
        // its comment id becomes parentId, linking it to the parent comment.
        RecommendationBean recommendationBean = new RecommendationBean();
        recommendationBean.m_lDateTime = replyBean.getCreateTime();
        recommendationBean.m_nUserId = replyBean.getUserId();
        recommendationBean.m_strContent = replyBean.getContent();
        recommendationBean.isOnLineReco = true;
        recommendationBean.m_strTitle = "";
        recommendationBean.photoInfos = replyBean.getPhotos();
        recommendationBean.sendStatus = replyBean.getSendStatus();
        recommendationBean.photoString = replyBean.getPhotoString();
        recommendationBean.videoString = replyBean.getVideoString();
        recommendationBean.isRecReply = true;
        // Comment ids are long on the server side but int in ReplyBean; values beyond int
        // range would wrap.
        recommendationBean.parentId = replyBean.getCommentId();
        recommendationBean.id = replyBean.getId();
        return recommendationBean;
    }

    public static RecommendationBean[] onLineRec2Rev(List<OnLineRecBean> onLineRecBeans, boolean isReply) {
        // One bean per server comment, in list order. The thumbnail array is created with one null
        // slot per photo and is not filled here; onLineRec2Rec is the variant that fills thumbnail
        // and full URLs.
        RecommendationBean[] reviewBeans = new RecommendationBean[onLineRecBeans.size()];
        for (int i = 0; i < onLineRecBeans.size(); i++) {
            OnLineRecBean onLineRecBean = onLineRecBeans.get(i);
            RecommendationBean recommendationBean = new RecommendationBean();
            if (onLineRecBean.getPhotos() != null) {
                String[] m_onLinePhotoThumbUrls = new String[onLineRecBean.getPhotos().size()];
                recommendationBean.m_onLinePhotoThumbUrls = m_onLinePhotoThumbUrls;
            }
            recommendationBean.m_strContent = onLineRecBean.getContent();
            recommendationBean.m_fRank = onLineRecBean.getRank();
            recommendationBean.m_lDateTime = onLineRecBean.getCreateTime();
            recommendationBean.m_nUserId = onLineRecBean.getUserId();
            recommendationBean.m_strTitle = onLineRecBean.getTitle();
            recommendationBean.m_nLikeNum = onLineRecBean.getLikeNum();
            // The (int) cast keeps the low 32 bits for id and m_nCommentId, while the like lookup
            // below passes the uncast id.
            recommendationBean.id = (int) onLineRecBean.getId();
            recommendationBean.m_nCommentId = (int) onLineRecBean.getId();
            recommendationBean.replies = onLineRecBean.getReplies();
            recommendationBean.isOnLineReco = true;
            recommendationBean.photoInfos = onLineRecBean.getPhotos();
            recommendationBean.replyNum = onLineRecBean.getReplyNum();
            // Like state is looked up per comment with resource type -1 and the current user id,
            // as in getRecommendationBeans.
            LikeRecordBean likeRecordBean = new LikeRecordBean();
            likeRecordBean.setPoiId(onLineRecBean.getId());
            likeRecordBean.setPoiResourceType(-1);
            likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
            if (LikeOperDb.getInstance().hasLikeRecord(likeRecordBean)) {
                recommendationBean.m_bLikeByMe = true;
            }
            // isReply applies to every bean built by this call.
            if (isReply) {
                recommendationBean.isRecReply = true;
            } else {
                recommendationBean.isRecReply = false;
            }
            reviewBeans[i] = recommendationBean;
        }
        return reviewBeans;
    }

    /**
     * OnLineRec->RecommendationBean
     * @param onLineRecBeans
     * @param isReply
     * @return
     */
    public static RecommendationBean[] onLineRec2Rec(List<OnLineRecBean> onLineRecBeans, boolean isReply) {
        // Same field mapping as onLineRec2Rev, but without replies, reply count or like lookup,
        // and it fills the photo URL arrays.
        RecommendationBean[] recommendationBeans = new RecommendationBean[onLineRecBeans.size()];
        for (int i = 0; i < onLineRecBeans.size(); i++) {
            OnLineRecBean onLineRecBean = onLineRecBeans.get(i);
            // With null photos the thumbnail array is null and the full URL array is not set;
            // otherwise both get one slot per photo, filled in photo order below.
            String[] m_onLinePhotoThumbUrls = onLineRecBean.getPhotos() == null ? null : new String[onLineRecBean.getPhotos().size()];
            RecommendationBean recommendationBean = new RecommendationBean();
            recommendationBean.m_strContent = onLineRecBean.getContent();
            recommendationBean.m_fRank = onLineRecBean.getRank();
            recommendationBean.m_lDateTime = onLineRecBean.getCreateTime();
            recommendationBean.m_nUserId = onLineRecBean.getUserId();
            recommendationBean.m_strTitle = onLineRecBean.getTitle();
            recommendationBean.m_nLikeNum = onLineRecBean.getLikeNum();
            recommendationBean.id = (int) onLineRecBean.getId();
            recommendationBean.m_nCommentId = (int) onLineRecBean.getId();
            recommendationBean.m_onLinePhotoThumbUrls = m_onLinePhotoThumbUrls;
            recommendationBean.isOnLineReco = true;
            if (onLineRecBean.getPhotos() != null) {
                String[] onLineUrls = new String[onLineRecBean.getPhotos().size()];
                for (int j = 0; j < onLineRecBean.getPhotos().size(); j++) {
                    List<PhotoInfo> photos = onLineRecBean.getPhotos();
                    PhotoInfo photo = photos.get(j);
                    m_onLinePhotoThumbUrls[j] = photo.getThumUrl();
                    onLineUrls[j] = photo.getUrl();
                }
                recommendationBean.m_onLinePhotoUrls = onLineUrls;
            }
            if (isReply) {
                recommendationBean.isRecReply = true;
            } else {
                recommendationBean.isRecReply = false;
            }
            recommendationBeans[i] = recommendationBean;
        }
        return recommendationBeans;
    }

    /**
     *
     * @param mContext
     * @param recyclerView
     * @param recommendationItem
     * @param childPhotos
     * @param isOnline
     * @param title
     * @param isReply true代表是二级评论,false代表的是一级评论
     */
    public static void fillRecyclerView(final Context mContext, RecyclerView recyclerView, final RecommendationItem recommendationItem, List<PhotoInfo> childPhotos, boolean isOnline, final String title, boolean isReply) {
        // Both branches lay photos out horizontally; online data comes from PhotoInfo lists,
        // offline data from local photo ids and a package id.
        if (isOnline) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            final List<PhotoInfo> photos;
            // A reply shows the caller's childPhotos, a top-level comment its own photos; a null
            // list leaves the RecyclerView without a new adapter. On this path recommendationItem
            // may be null, since it is checked before its zip path is read.
            if (isReply) {
                photos = childPhotos;
            } else {
                photos = recommendationItem.getPhotos();
            }
            if (photos != null) {
                RecShowNativePicAdapter poiInfoPhotoAdapter = new RecShowNativePicAdapter(mContext, null, photos);
                if (recommendationItem != null) {
                    poiInfoPhotoAdapter.setZipFullPath(recommendationItem.getZipFullPath());
                }
                poiInfoPhotoAdapter.setOnItemClickListener(new RecShowNativePicAdapter.RvOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        // The list is cast to Serializable for the extra, so the concrete List
                        // passed in must be serializable or the tap throws.
                        intent.putExtra("linePictures", (Serializable) photos);
                        intent.putExtra("title", title);
                        if (recommendationItem != null) {
                            intent.putExtra("zipFullPath", recommendationItem.getZipFullPath());
                        }
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setAdapter(poiInfoPhotoAdapter);
            }
        } else {
            // This offline path reads recommendationItem fields directly, so it needs a non-null
            // item; the preview gets local photo ids, zip path and online relative path, with
            // isSnap false.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            RecShowNativePicAdapter adapter = new RecShowNativePicAdapter(mContext, recommendationItem.m_localPhotoIds, recommendationItem.packageId);
            adapter.setOnLinePath(recommendationItem.m_sOnlineRelativePath);
            adapter.setZipFullPath(recommendationItem.getZipFullPath());
            adapter.setOnItemClickListener(new RecShowNativePicAdapter.RvOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", position);
                    intent.putExtra("isSnap", false);
                    intent.putExtra("localPictures", recommendationItem.m_localPhotoIds);
                    intent.putExtra("title", title);
                    intent.putExtra("zipFullPath", recommendationItem.getZipFullPath());
                    intent.putExtra("OnlineRelativePath", recommendationItem.m_sOnlineRelativePath);
                    mContext.startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 离线数据->RecommendationItem bean列表
     * @param recommendationBeanList
     * @return
     */
    public static List<RecommendationItem> recoBean2RecoItemBean(List<RecommendationBean> recommendationBeanList, String poiName, int lat, int lng) {
        // Order is kept, and an empty input list gives an empty result.
        List<RecommendationItem> recommendationItems = new LinkedList<>();
        for (int i = 0; i < recommendationBeanList.size(); i++) {
            // Every offline item keeps the packageId of its bean, and all items get the same POI
            // name and coordinates.
            RecommendationItem recommendationItem = recBean2RecItem(recommendationBeanList.get(i), recommendationBeanList.get(i).m_nPackageId);
            recommendationItem.m_sStaticName = poiName;
            recommendationItem.m_nStaticLat = lat;
            recommendationItem.m_nStaticLng = lng;
            recommendationItems.add(recommendationItem);
        }
        return recommendationItems;
    }

    /**
     * RecommendationItem->RecommendationBean
     *
     * @param recoItem
     * @return
     */
    public static RecommendationBean recItem2RecoBean(RecommendationItem recoItem) {
        // Mirror of recBean2RecItem. The item's single online flag feeds both isOnLineReco and
        // isOnLinePoi, so after a bean-to-item-to-bean round trip both equal the original
        // isOnLinePoi. m_sUserPhotoZipFullPath, m_sOnlineRelativePath and the reply count are not
        // copied back.
        RecommendationBean bean = new RecommendationBean();
        bean.isRecReply = recoItem.isReply;
        bean.m_strTitle = recoItem.getTitle();
        bean.m_lDateTime = recoItem.getCreateTime();
        bean.m_strContent = recoItem.getContent();
        // id and parentId are cast to int, keeping only their low 32 bits.
        bean.m_nCommentId = (int) recoItem.getId();
        bean.m_nUserId = recoItem.getUserId();
        bean.m_nUserPhotoPicId = recoItem.getUserPicId();
        bean.m_fRank = recoItem.getRank();
        bean.parentId = (int) recoItem.getParentId();
        bean.m_nLikeNum = recoItem.getLikeNum();
        bean.m_strUser = recoItem.getStrUser();
        bean.isOnLineReco = recoItem.isOnLine();
        bean.m_localPhotoIds = recoItem.m_localPhotoIds;
        bean.m_localPhotoThumbIds = recoItem.m_localPhotoThumbIds;
        bean.m_nPackageId = recoItem.getPackageId();
        bean.replies = recoItem.getReplies();
        bean.sendStatus = recoItem.getSendStatus();
        bean.photoString = recoItem.getPhotoString();
        bean.videoString = recoItem.getVideoString();
        bean.isFirstOffline = recoItem.isFirstOffline();
        bean.photoInfos = recoItem.getPhotos();
        bean.m_sZipFullPath = recoItem.getZipFullPath();
        bean.lat = recoItem.getLat();
        bean.lng = recoItem.getLng();
        bean.poiName = recoItem.getPoiName();
        bean.nType = recoItem.nType;
        bean.poiId = recoItem.poiId;
        bean.isOnLinePoi = recoItem.isOnLine();
        return bean;
    }

    /**
     * RecommendationBean->RecommendationItem
     *
     * @param bean bean
     * @param packageId packageId
     * @return RecommendationItem
     */
    public static RecommendationItem recBean2RecItem(RecommendationBean bean, int packageId) {
        // The item's package id comes from the packageId argument, not from bean.m_nPackageId.
        RecommendationItem recoItem = new RecommendationItem();
        recoItem.setTitle(bean.m_strTitle);
        recoItem.setParentId(bean.parentId);
        recoItem.setContent(bean.m_strContent);
        recoItem.setCreateTime(bean.m_lDateTime);
        recoItem.setId(bean.m_nCommentId);
        recoItem.setUserId(bean.m_nUserId);
        recoItem.setUserPicId(bean.m_nUserPhotoPicId);
        recoItem.setRank(bean.m_fRank);
        recoItem.setLikeNum(bean.m_nLikeNum);
        recoItem.setStrUser(bean.m_strUser);
        // setOnLine is called again below with isOnLinePoi, and that later value wins;
        // isOnLineReco survives only through setOnLineReview.
        recoItem.setOnLine(bean.isOnLineReco);
        recoItem.m_localPhotoIds = bean.m_localPhotoIds;
        recoItem.m_localPhotoThumbIds = bean.m_localPhotoThumbIds;
        recoItem.setPackageId(packageId);
        recoItem.setReplies(bean.replies);
        recoItem.setSendStatus(bean.sendStatus);
        recoItem.photoString = bean.photoString;
        recoItem.videoString = bean.videoString;
        recoItem.setFirstOffline(bean.isFirstOffline);
        recoItem.setLng(bean.lng);
        recoItem.setLat(bean.lat);
        recoItem.setPoiName(bean.poiName);
        recoItem.nType = bean.nType;
        recoItem.poiId = bean.poiId;
        recoItem.setOnLine(bean.isOnLinePoi);
        recoItem.setOnLineReview(bean.isOnLineReco);
        recoItem.isReply = bean.isRecReply;
        recoItem.m_sUserPhotoZipFullPath = bean.m_sUserPhotoZipFullPath;
        recoItem.zipFullPath = bean.m_sZipFullPath;
        recoItem.m_sOnlineRelativePath = bean.m_sOnlineRelativePath;
        // The reply count is the size of the attached reply list, not a server total; null replies
        // give 0.
        if (bean.replies == null) {
            recoItem.setReplyNum(0);
        } else {
            recoItem.setReplyNum(bean.replies.size());
        }
		recoItem.setPhotos(bean.photoInfos);
        return recoItem;
    }
}
