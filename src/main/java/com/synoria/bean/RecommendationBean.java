/*
 * Record of one review or comment on a POI, also used for replies. It holds author and user photo,
 * text, rating, likes, local and online photos, video, position and reply state. Replies can nest
 * in two ways: as an array of this same type in m_Replys, or as a list of OnLineRecBean.ReplyBean
 * in replies. replyPageNum follows paged loading. Flags such as isOnLineReco, isRecReply and
 * sendStatus record where the item came from and how far sending has gone.
 */
package com.synoria.bean;

import com.synoria.map.bean.PhotoInfo;

import java.io.Serializable;
import java.util.List;

public class RecommendationBean implements Serializable {
	public int m_nCommentId = 0;	
	public String m_strTitle = "";
	public String m_strUser = "";
	public String m_strContent = "";
	public int m_nPicId = 0;
	public int m_nBigPicId = 0;
	public long m_lDateTime = 0;
	public long m_nUserId = 0;
	public long m_nUserPhotoPicId = 0;
	public String m_sUserPhotoZipFullPath = "";
	public float m_fRank = 0;
	public int m_nLikeNum = 0;
	public boolean m_bLikeByMe = false;
	public int m_nPackageId = 0;
	
	public boolean m_bSnapComment = false; //if current comment is snap( picture only )
	public String[] m_onLinePhotoThumbUrls = null;
	public String[] m_onLinePhotoUrls = null;//原图下载地址
	public int[] m_localPhotoThumbIds = null;
	public long[] m_localPhotoIds = null;//本地原图ID
	public String m_ownerReply = "";//from Author reply
	public RecommendationBean m_Replys[] = null;
	public int m_recState = 2;
	public String sPhotosString = "";
	public boolean isOnLineReco = false;//当前回复信息是否为在线获取
	public boolean isRecReply = false;//当前消息是否为回复信息
	public boolean isShowMoreReply = false;//是否显示更多回复信息获取 || 查看回复框的按钮
	public int replyPageNum = 0;//当回复信息太多，分页获取
	public int sendStatus = 0;//0无消息1消息发送中2发送完成3发送失败４重新发送中
	public boolean isOnLinePoi = false;//回复源POI是否为在线POI
	public String m_sZipFullPath = "";
	public boolean isAutoSend = false; //是否为自动发送
	public boolean isFirstOffline = false;//是否为第一次提示离线信息
	public String m_sOnlineRelativePath = "";
	public String videoString = null;//获取的视频地址
	public List<PhotoInfo> photoInfos = null;//照片信息
	public String photoString =null;
	public int replyNum = 0;
	public int lat = 0;//纬度
	public int lng = 0;//经度
	public int parentId = 0;//父ＩＤ
	public int nType= 0;//类型
	public long id = 0;//回复Id
	public List<OnLineRecBean.ReplyBean> replies = null;
	public String poiName = null;
	/**
	 * mPoiId (int) and poiId (long) are separate fields, and nothing here keeps them equal.
	 */
	public int mPoiId = 0;//poiId
	public long poiResourceType = 0;
	public long poiId = 0;
	public long replyId = 0;
}
