/*
 * Serializable holder that gathers display data for one point of interest (title, online and
 * offline content, contacts, coordinates, recommendation arrays, photos) so the whole set can be
 * passed along as one object. Each setter writes only its own field, and no method reads another
 * field, so nothing keeps related fields in step. Callers fill what they need, and readers get the
 * defaults for the rest. Some fields are public and can be written directly, bypassing the
 * accessors.
 */
package com.synoria.bean;

import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing a field makes previously serialized instances fail to deserialize. Serializing also
 * requires every non-null object held here (MPoint, PoiOnlineInfoBean, RecommendPOIBean,
 * PhotoInfo) to be serializable.
 */
public class InformationJumpBean implements Serializable {
	/**
	 * These String fields start as "", so their getters return an empty string rather than null
	 * unless a setter is given null.
	 */
	private String title="";
	private String onLineInfoContent="";
	private String infoSummary = "";
	private String offLineInfoContent="";
	private String staticLat = "";
	private String staticLng = "";
	private String staticPoiName = "";
	/**
	 * Unlike the text fields above, this starts null, as do offlineOpentime, the two arrays, the
	 * photo list and the object references.
	 */
	private String openTimeJson;
	private boolean isShowShare;
	private long boobuzUserId;
	private String tel="";
	private String webSite="";
	private String email="";
	/**
	 * Both arrays are stored and returned by reference, so changes a caller makes to their
	 * elements after setting or getting are seen by every holder of this bean.
	 */
	private RecommendPOIBean[] somethingBean;
	private RecommendPOIBean[] coffeeBean;
	private PoiOnlineInfoBean poiOnlineInfoBean;
	private long tripId;
	private int reourceType;
	/**
	 * One more coordinate form besides the String lat/lng, the int m_nStaticLat/m_nStaticLng and
	 * the float x/y; setting one form does not update the others.
	 */
	private MPoint mPoint; 
	////0标识签到，1表示评论，2表示Rating
	private int m_nRecommendedType;
	////不同类型的POI
	private int m_nOrigPoiType;
	private int poiId;
	private long serverId;
	/**
	 * Public with no accessor, so it is only read and written as a field.
	 */
	public String offlineOpentime;
	/**
	 * Public yet also exposed through getters and setters; direct writes and setter calls reach
	 * the same storage.
	 */
	public int m_nStaticLat = 0;
	public int m_nStaticLng = 0;
	public boolean m_bOnlinePOI = false;
	public String m_sZipFullPath = "";
	public String m_sOnlineFolderPath = "";
	/**
	 * Stored as given and null until set, so callers must check for null before iterating.
	 */
	private List<PhotoInfo> onLinePhotoList;
	private int packageId;
	private boolean bLocalInfo;
	private float x;
	private float y;
	
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}
	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}
	public String getM_sOnlineFolderPath() {
		return m_sOnlineFolderPath;
	}
	public void setM_sOnlineFolderPath(String m_sOnlineFolderPath) {
		this.m_sOnlineFolderPath = m_sOnlineFolderPath;
	}
	public boolean isM_bOnlinePOI() {
		return m_bOnlinePOI;
	}
	public void setM_bOnlinePOI(boolean m_bOnlinePOI) {
		this.m_bOnlinePOI = m_bOnlinePOI;
	}
	public int getM_nStaticLng() {
		return m_nStaticLng;
	}
	public void setM_nStaticLng(int m_nStaticLng) {
		this.m_nStaticLng = m_nStaticLng;
	}
	public int getM_nStaticLat() {
		return m_nStaticLat;
	}
	public void setM_nStaticLat(int m_nStaticLat) {
		this.m_nStaticLat = m_nStaticLat;
	}
	public int getPoiId() {
		return poiId;
	}
	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getWebSite() {
		return webSite;
	}
	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public MPoint getmPoint() {
		return mPoint;
	}
	public void setmPoint(MPoint mPoint) {
		this.mPoint = mPoint;
	}
	public int getM_nOrigPoiType() {
		return m_nOrigPoiType;
	}
	public void setM_nOrigPoiType(int m_nOrigPoiType) {
		this.m_nOrigPoiType = m_nOrigPoiType;
	}
	public int getM_nRecommendedType() {
		return m_nRecommendedType;
	}
	public void setM_nRecommendedType(int m_nRecommendedType) {
		this.m_nRecommendedType = m_nRecommendedType;
	}
	public List<PhotoInfo> getOnLinePhotoList() {
		return onLinePhotoList;
	}
	public void setOnLinePhotoList(List<PhotoInfo> onLinePhotoList) {
		this.onLinePhotoList = onLinePhotoList;
	}
	public int getPackageId() {
		return packageId;
	}
	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}
	public boolean isbLocalInfo() {
		return bLocalInfo;
	}
	public void setbLocalInfo(boolean bLocalInfo) {
		this.bLocalInfo = bLocalInfo;
	}
	public String getOffLineInfoContent() {
		return offLineInfoContent;
	}
	public void setOffLineInfoContent(String offLineInfoContent) {
		this.offLineInfoContent = offLineInfoContent;
	}
	public String getOnLineInfoContent() {
		return onLineInfoContent;
	}
	public void setOnLineInfoContent(String onLineInfoContent) {
		this.onLineInfoContent = onLineInfoContent;
	}
	public long getBoobuzUserId() {
		return boobuzUserId;
	}
	public void setBoobuzUserId(long boobuzUserId) {
		this.boobuzUserId = boobuzUserId;
	}
	public long getTripId() {
		return tripId;
	}
	public void setTripId(long tripId) {
		this.tripId = tripId;
	}
	public int getReourceType() {
		return reourceType;
	}
	public void setReourceType(int reourceType) {
		this.reourceType = reourceType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getInfoSummary() {
		return infoSummary;
	}
	public void setInfoSummary(String infoSummary) {
		this.infoSummary = infoSummary;
	}
	public String getStaticLat() {
		return staticLat;
	}
	public void setStaticLat(String staticLat) {
		this.staticLat = staticLat;
	}
	public String getStaticLng() {
		return staticLng;
	}

	public void setStaticLng(String staticLng) {
		this.staticLng = staticLng;
	}

	public String getStaticPoiName() {
		return staticPoiName;
	}

	public void setStaticPoiName(String staticPoiName) {
		this.staticPoiName = staticPoiName;
	}
	public long getServerId() {
		return serverId;
	}
	public void setServerId(long serverId) {
		this.serverId = serverId;
	}
	/**
	 * The field isShowShare pairs with isShowShare() and setShowShare(), so bean introspection
	 * sees a boolean property named showShare.
	 */
	public boolean isShowShare() {
		return isShowShare;
	}
	public void setShowShare(boolean isShowShare) {
		this.isShowShare = isShowShare;
	}
	public RecommendPOIBean[] getCoffeeBean() {
		return coffeeBean;
	}
	public void setCoffeeBean(RecommendPOIBean[] coffeeBean) {
		this.coffeeBean = coffeeBean;
	}
	public RecommendPOIBean[] getSomethingBean() {
		return somethingBean;
	}
	public void setSomethingBean(RecommendPOIBean[] somethingBean) {
		this.somethingBean = somethingBean;
	}
	public String getOpenTimeJson() {
		return openTimeJson;
	}
	public void setOpenTimeJson(String openTimeJson) {
		this.openTimeJson = openTimeJson;
	}
	public PoiOnlineInfoBean getPoiOnlineInfoBean() {
		return poiOnlineInfoBean;
	}
	public void setPoiOnlineInfoBean(PoiOnlineInfoBean poiOnlineInfoBean) {
		this.poiOnlineInfoBean = poiOnlineInfoBean;
	}
}
