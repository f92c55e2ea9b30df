/*
 * Turns search results and info-bar items into the actions a tap should trigger, and stores chosen
 * places in the address history. Taps go through one of four click handlers, which switch on the
 * app-wide SynoriaApplication.currState. In the default state they open MapActivity with the
 * tapped item and a trimmed result list; in every other handled state they hand the item to
 * another logic class or the event bus and close the search screens. The same global state is
 * reset by the add-favourite branch, so the state a caller sets before the tap decides which path
 * runs. Helper methods filter result lists, convert items to map-centre beans, compute distances
 * and build highlighted text.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * start with search
 * 
 *
 */
public class SearchLogic {
	
	
	
	/**
	 * Lazily created singleton; the class keeps no other state, so the one instance only groups
	 * the helpers.
	 */
	private static SearchLogic instance = null;
	
	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static SearchLogic getInstance() {
		if (instance == null) {
			instance = new SearchLogic();
		}
		return instance;
	}
	
	private SearchLogic() {
		
	}
	
	/**
	 * get effective data
	 * @param objectList
	 * @return
     */
	public List<SearchResultItem> getTrimList(List<SearchResultItem> objectList) {
		// A new list is returned even for null or empty input, so callers never get null back.
		List<SearchResultItem> targetList = new ArrayList<SearchResultItem>();
		if(objectList != null && objectList.size() > 0)
		{
			// Keeps only items whose category is 1 and whose POI id is nonzero. An item of
			// category 1 with id 0, or any item of another category, is dropped.
			for(SearchResultItem searchResultItem : objectList)
			{
				if(searchResultItem.m_eItemCategory == 1 )
				{
					if(searchResultItem.m_poiId != 0)
					{
						targetList.add(searchResultItem);
					}
				}
			}
		}
		return targetList;
	}
	
	/**
	 * Copies the result's coordinates and display text into a new CenterMapBean; no other field of
	 * the result is used.
	 */
	public CenterMapBean conve2Mpoint(SearchResultItem searchResultItem)
    {
		MPoint mPoint = new MPoint();
		mPoint.x = searchResultItem.m_fx;
		mPoint.y = searchResultItem.m_fy;
		CenterMapBean centerMapBean = new CenterMapBean();
		centerMapBean.centerMapName = searchResultItem.m_strResultText;
		centerMapBean.mPoint = mPoint;
        return centerMapBean;
    }
	
	/* saves the item to the address history on the background handler,
	except for traffic signs and a few special poi types */
    public void saveHistoryItem(final InfoBarItem item)
    {
        // Exits without saving for the BOOBUZ, trip, moment and snapshot POI types and for any
        // type that Constant.IsTrafficSignPoi accepts.
        if(item.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ || Constant.IsTrafficSignPoi(item.m_OrigPoitype) || item.m_OrigPoitype == Constant.POI_TYPE_TRIP
        		||item.m_OrigPoitype == Constant.POI_TYPE_MOMENT||item.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT)
            return;

        // The conversion and database write are posted to zorroHandler, so the method returns
        // before anything is stored. The runnable holds the item itself, so changes made to it
        // before the post runs are what get saved.
        SynoriaApplication.zorroHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				AdressHistoryRecordBean bean = PoiLogic.getInstance().info2AddHis(item);
				OperSDDb.getInstance().saveOrUpdateAdressHistory(bean);
			}
		});

    }
	
    /**
     * 保存搜索结果的结果
     * @param item
     */
    public void saveHistoryItem(SearchResultItem item)
    {
    	// Unlike the InfoBarItem overload, this one builds the record and writes it on the calling
    	// thread, and it skips no POI type.
    	AdressHistoryRecordBean bean = new AdressHistoryRecordBean();
		bean.setPointx(item.m_fx);
		bean.setPointy(item.m_fy);
		bean.setRecordTime(DateUtils.getCurrTime());
		bean.setsPlaceName(item.m_strResultText);
		bean.setSimpleName(item.m_strSimpleName);
		
		bean.setM_nPackageId(item.m_nPackageId);
		bean.setM_nSmallPicId(item.m_lSmallPicId);
		bean.setM_eItemCategory(item.m_eItemCategory);
		bean.setM_bContainHouseNumber(item.m_bContainHouseNumber);
		bean.setM_bPureDigitHouseBlock(item.m_bPureDigitHouseBlock);
		bean.setM_brandtype(item.m_brandtype);
		bean.setM_poiRecommendedType(item.m_poiRecommendedType);
		bean.setM_poiSponsorType(item.m_poiSponsorType);
		bean.setM_OrigPoitype(item.m_OrigPoitype);
		bean.setM_sZipFullPath(item.m_sZipFullPath);
	
		//线上的poi
		if(Constant.IsOnlinePOI(item.m_poiId)){
			// For an online POI the server-side id is looked up through CTopWnd and stored, and
			// the record is marked online.
			long lServerPoiId = CTopWnd.GetOnLinePoiId(item.m_poiId);
			bean.setM_lServerPoiId(lServerPoiId);
            bean.setbOnlinePOI(true);
		}else{
			// For any other id the static name and coordinates come from CTopWnd. If that lookup
			// returns null, none of the static fields are set and the online flag is left at
			// whatever the bean already holds.
			StaticPOIInfo spi=CTopWnd.GetStaticInfoByPoiID(item.m_poiId);
			if(spi!=null){
				bean.setM_sStaticName(spi.m_sStaticName);
				bean.setM_nStaticLng(spi.m_nStaticLng);
				bean.setM_nStaticLat(spi.m_nStaticLat);
                bean.setbOnlinePOI(false);
			}
		}

		// saveOrUpdate lets a repeated selection of the same place update an existing history row
		// rather than only adding new ones, as its name says; the matching rule is in OperSDDb.
		OperSDDb.getInstance().saveOrUpdateAdressHistory(bean);
    }
    
    /**
     * Gets the distance in whole metres between the target and the car point, then lets
     * UnitConvert turn it into a display string.
     */
    public String getDis(float targex, float targey, float carx, float cary) {
		int distMeter = Tools.CalMeterDist(targex, targey, carx,
				cary);
		return UnitConvert.ChangeUnit(distMeter);
	}
    
    /**
     * Returns the raw metre distance from the target to the point that CTopWnd.GetPosition
     * reports, with no unit conversion.
     */
    public int toCenterDis(float targex, float targey){   	
 		MPoint mPoint = CTopWnd.GetPosition();
 		int distMeter = Tools.CalMeterDist(targex, targey, mPoint.x,
 				mPoint.y);
 		return distMeter;
     } 
 	
    /**
     * Builds a coloured SpannableString. A null source gives an empty string, and a null or empty
     * HL array gives the plain text with no spans.
     */
    public Spanned highLight(String source, int []HL, int highColor){    	
		SpannableString highLightStr = null;
		if(source == null)
		{
			highLightStr = new SpannableString("");
		}
		else
		{
			highLightStr = new SpannableString(source);
			// HL holds pairs of start and end indices, with each end inclusive, which is why one
			// is added to the end when the span is set.
			if(HL != null && HL.length != 0)
			{
				int length = source.length();
				// Stops at the first pair whose end is before its start or falls outside the text;
				// a trailing unpaired index is ignored. Example: "coffee shop" (length 11) with HL
				// {0,5,7,10} colours "coffee" as span [0,6) and "shop" as span [7,11).
				for(int i=0; (i+1)<HL.length && HL[i]<=HL[i+1] && HL[i+1] < length; i+=2){
					highLightStr.setSpan(new ForegroundColorSpan(highColor), HL[i], HL[i+1]+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return highLightStr;
	}
    
    /**
     * 处理点击事件的跳转与查询相关的·
     * 将点击项的list 发送过来
     * @param activity
     * @param infoBarList
     * @param infoBarItem
     * @param hightLightType
     * @param pos
     */
    public void clickItemIntentLogic(Activity activity, List<InfoBarItem> infoBarList, InfoBarItem infoBarItem, int hightLightType, int pos){
    	
    	// The branch taken depends on the global state set before the search screen opened. A
    	// state with no case here makes the tap do nothing.
    	switch (SynoriaApplication.currState) {
		case Consts.STATE_DEFAULT:
			// Any map screen already on the stack is cleared, and the old highlight and flags are
			// removed, before a fresh MapActivity is started with action "search_result".
			if(ActivityUtils.isExist2Map())
				ActivityUtils.clearMap2Map();
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
			Intent intent = new Intent(activity, MapActivity.class);
			intent.setAction("search_result");
			intent.putExtra("InfoBarItem", infoBarItem);
			// The list is cut to a window around the tapped position by limitBeanMost200 before
			// being put into the intent, and the cast relies on that list being Serializable.
			intent.putExtra("InfoBarList", (Serializable)limitBeanMost200(infoBarList, pos));
			intent.putExtra("mode", 1);
			intent.putExtra("poiHighLight", hightLightType);
			activity.startActivity(intent);
			break;
		// Route planning adds the tapped place as a RouteBean, closes this activity and then the
		// special search screens.
		case Consts.STATE_ROUTEPLAN:
			RouteBean routeBean = new RouteBean();
			routeBean.setX((float) infoBarItem.m_fx);
			routeBean.setY((float) infoBarItem.m_fy);
			routeBean.setName(infoBarItem.m_strResultText);
			routeBean.setPoiId(infoBarItem.m_nPoiId);
			RouteLogic.getInstance().add(routeBean);
			activity.finish();
			ActivityUtils.closeSpecial();

			break;
		case Consts.STATE_CREATETRIP:
			
			// Adding to a trip happens only if Constant allows this POI id and type. Otherwise a
			// toast is shown and the search screen stays open.
			if(Constant.isAllowAddToTrip(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(infoBarItem);
				TripLogic.getInstance().addTravel(tripDetailBean);
				activity.finish();
				ActivityUtils.closeSpecial();
			}
			else
				 Tools.showToast(R.string.sCanNotAddTrip);
			break;
		case Consts.STATE_ADDFAV:
			if(Constant.isAllowSetCommAddr(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				// The global state is reset to default before the address is saved. In this branch
				// the current activity is not finished; only closeSpecial is called.
				SynoriaApplication.currState = Consts.STATE_DEFAULT;
				CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
				commUseAddrBean.setPointx(infoBarItem.m_fx);
				commUseAddrBean.setPointy(infoBarItem.m_fy);
				commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
				commUseAddrBean.setsPlaceName(infoBarItem.m_strResultText);
				commUseAddrBean.setM_PoiId(infoBarItem.m_nPoiId);
				commUseAddrBean.setM_poiSponsorType(infoBarItem.m_poiSponsorType);
				commUseAddrBean.setM_poiRecommendedType(infoBarItem.m_poiRecommendedType);
				commUseAddrBean.setM_OrigPoitype(infoBarItem.m_OrigPoitype);
				
				commUseAddrBean.setSimpleName(infoBarItem.m_strSimpleName);
				commUseAddrBean.setM_nPackageId(infoBarItem.m_nPackageId);
				commUseAddrBean.setM_nSmallPicId(infoBarItem.m_nSmallPicId);
				commUseAddrBean.setM_sZipFullPath(infoBarItem.m_sZipFullPath);
				CommonUseAddrLogic.getInstance().add(commUseAddrBean);
				ActivityUtils.closeSpecial();
			}
			else
				 Tools.showToast(R.string.sCanNotSetCommAddr);
			break;
		// Setting the user's own place is allowed only if Constant.isAllowOwnByUser accepts the
		// item. On refusal the screen stays open with a toast.
		case Consts.STATE_OWNPLACE:
			if(Constant.isAllowOwnByUser(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
				activity.finish();
				ActivityUtils.closeSpecial();
			}
			else
				Tools.showToast(R.string.sCanNotOwnByUser);
			break;
			// The chosen position is posted as a SelectPosBean on the default EventBus, so any
			// subscriber for that type receives it.
			case Consts.STATE_ADDEXPERIENCE:
				SelectPosBean selectPosBean = new SelectPosBean();
				selectPosBean.setX((float) infoBarItem.m_fx);
				selectPosBean.setY((float) infoBarItem.m_fy);
				selectPosBean.setName(infoBarItem.m_strResultText);
				selectPosBean.setPoiId(infoBarItem.m_nPoiId);
				selectPosBean.setPoiType(infoBarItem.m_OrigPoitype);
				EventBus.getDefault().post(selectPosBean);
				activity.finish();
				ActivityUtils.closeSpecial();
				break;
		// The new centre is passed three ways: to MapCenterLogic listeners, as a change-centre
		// event, and finally straight to CTopWnd.SetPosition after the screens are closed.
		case Consts.STATE_MAP_CENTER:
            MPoint point = new MPoint();
            point.x = (float)infoBarItem.m_fx;
            point.y = (float)infoBarItem.m_fy;

            CenterMapBean centerMapBean = new CenterMapBean();
            centerMapBean.centerMapName = infoBarItem.m_strResultText;
            centerMapBean.mPoint = point;

            MapCenterLogic.getInstance().notifyChange(centerMapBean);
			Tools.sendChangeMapCenterEvent(point.x, point.y, true);
            activity.finish();
            ActivityUtils.closeSpecial();
            CTopWnd.SetPosition(point.x, point.y);
			break;
        // ChatUtils is given the activity and the item to build the location message, and the
        // screens are closed after that call returns.
        case Consts.STATE_SEND_LOCATION:
            ChatUtils.getSendLocationJson(activity, infoBarItem);
            activity.finish();
            ActivityUtils.closeSpecial();
            break;
		// The screens are closed first and the tapped item is then posted on EventBus.
		case Consts.STATE_SHOW_RECOMMEND_POI:
			activity.finish();
			ActivityUtils.closeSpecial();
			EventBus.getDefault().post(infoBarItem);
			break;
		}
    }
    
    /**
     * 处理点击事件的跳转与查询相关的·
     * 将点击项的list 发送过来
     * @param activity
     * @param infoBarList
     * @param infoBarItem
     * @param hightLightType
     * @param pos
     */
    public void clickHightItemIntentLogic(Activity activity, List<InfoBarItem> infoBarList, InfoBarItem infoBarItem, int hightLightType, 
    		int pos, int brandId, int poitype){
    	// Same state dispatch as clickItemIntentLogic. The only difference is in the default
    	// branch, which also passes the brand id and POI type to MapActivity.
    	switch (SynoriaApplication.currState) {
		case Consts.STATE_DEFAULT:
			if(ActivityUtils.isExist2Map())
				ActivityUtils.clearMap2Map();
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
			Intent intent = new Intent(activity, MapActivity.class);
			intent.setAction("search_result");
			intent.putExtra("InfoBarItem", infoBarItem);
			intent.putExtra("InfoBarList", (Serializable)limitBeanMost200(infoBarList, pos));
			intent.putExtra("mode", 1);
			intent.putExtra("poiHighLight", hightLightType);
			// These two extras are what set this variant apart; every other branch below matches
			// clickItemIntentLogic.
			intent.putExtra("poitype", poitype);
			intent.putExtra("brandId", brandId);
			activity.startActivity(intent);
			break;
		case Consts.STATE_ROUTEPLAN:
			RouteBean routeBean = new RouteBean();
			routeBean.setX((float) infoBarItem.m_fx);
			routeBean.setY((float) infoBarItem.m_fy);
			routeBean.setName(infoBarItem.m_strResultText);
			routeBean.setPoiId(infoBarItem.m_nPoiId);
			RouteLogic.getInstance().add(routeBean);
			activity.finish();
			ActivityUtils.closeSpecial();

			break;
		case Consts.STATE_CREATETRIP:
			
			if(Constant.isAllowAddToTrip(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(infoBarItem);
				TripLogic.getInstance().addTravel(tripDetailBean);
				activity.finish();
				ActivityUtils.closeSpecial();
			}
			else
				 Tools.showToast(R.string.sCanNotAddTrip);
			break;
		case Consts.STATE_ADDFAV:
			if(Constant.isAllowSetCommAddr(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				SynoriaApplication.currState = Consts.STATE_DEFAULT;
				CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
				commUseAddrBean.setPointx(infoBarItem.m_fx);
				commUseAddrBean.setPointy(infoBarItem.m_fy);
				commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
				commUseAddrBean.setsPlaceName(infoBarItem.m_strResultText);
				commUseAddrBean.setM_PoiId(infoBarItem.m_nPoiId);
				commUseAddrBean.setM_OrigPoitype(infoBarItem.m_OrigPoitype);
				commUseAddrBean.setM_poiSponsorType(infoBarItem.m_poiSponsorType);
				commUseAddrBean.setM_poiRecommendedType(infoBarItem.m_poiRecommendedType);
				
				commUseAddrBean.setSimpleName(infoBarItem.m_strSimpleName);
				commUseAddrBean.setM_nPackageId(infoBarItem.m_nPackageId);
				commUseAddrBean.setM_nSmallPicId(infoBarItem.m_nSmallPicId);
				commUseAddrBean.setM_sZipFullPath(infoBarItem.m_sZipFullPath);
				CommonUseAddrLogic.getInstance().add(commUseAddrBean);
				ActivityUtils.closeSpecial();
			}
			else
				 Tools.showToast(R.string.sCanNotSetCommAddr);
			break;
		case Consts.STATE_OWNPLACE:
			if(Constant.isAllowOwnByUser(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
				activity.finish();
				ActivityUtils.closeSpecial();
			}
			else
				Tools.showToast(R.string.sCanNotOwnByUser);
			break;

			case Consts.STATE_ADDEXPERIENCE:
				SelectPosBean selectPosBean = new SelectPosBean();
				selectPosBean.setX((float) infoBarItem.m_fx);
				selectPosBean.setY((float) infoBarItem.m_fy);
				selectPosBean.setName(infoBarItem.m_strResultText);
				selectPosBean.setPoiId(infoBarItem.m_nPoiId);
				selectPosBean.setPoiType(infoBarItem.m_OrigPoitype);
				EventBus.getDefault().post(selectPosBean);
				activity.finish();
				ActivityUtils.closeSpecial();
				break;
		case Consts.STATE_MAP_CENTER:
            MPoint point = new MPoint();
            point.x = (float)infoBarItem.m_fx;
            point.y = (float)infoBarItem.m_fy;

            CenterMapBean centerMapBean = new CenterMapBean();
            centerMapBean.centerMapName = infoBarItem.m_strResultText;
            centerMapBean.mPoint = point;

            MapCenterLogic.getInstance().notifyChange(centerMapBean);
			Tools.sendChangeMapCenterEvent(point.x, point.y, true);
            activity.finish();
            ActivityUtils.closeSpecial();
            CTopWnd.SetPosition(point.x, point.y);
			break;
        case Consts.STATE_SEND_LOCATION:
            ChatUtils.getSendLocationJson(activity, infoBarItem);
            activity.finish();
            ActivityUtils.closeSpecial();
            break;
		case Consts.STATE_SHOW_RECOMMEND_POI://发送点击的点到选择的类
			activity.finish();
			ActivityUtils.closeSpecial();
			EventBus.getDefault().post(infoBarItem);
			break;
		}
    }
    
    
    /**
     * 如果是处于点击显示完整信息界面 将跳转到主界面
     * 所以此时不要关闭
     * @param activity
     * @param infoBarList
     * @param infoBarItem
     * @param hightLightType
     * @param pos
     */
    public void clickItemShowFullPoiInfo(Activity activity, List<InfoBarItem> infoBarList, InfoBarItem infoBarItem, int hightLightType, 
    		int pos){
    	// Same as the titled variant with an empty title.
    	clickItemShowFullPoiInfoWithTitle(activity, infoBarList, infoBarItem, hightLightType, pos, "");
    }
    
    /**
     * Variant that asks MapActivity to show the full POI info. Two of its branches also act
     * differently from the other handlers: own-place skips the permission check, and map-centre
     * puts only the name into the bean.
     */
    public void clickItemShowFullPoiInfoWithTitle(Activity activity, List<InfoBarItem> infoBarList, InfoBarItem infoBarItem, int hightLightType, 
    		int pos, String title){
    	switch (SynoriaApplication.currState) {
		case Consts.STATE_DEFAULT:
			if(ActivityUtils.isExist2Map())
				ActivityUtils.clearMap2Map();
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
			Intent intent = new Intent(activity, MapActivity.class);
			// The isShowFullPoi flag is set here and the title goes in as "poitypeName". Otherwise
			// the extras match the plain handler.
			intent.putExtra("isShowFullPoi", true);
			intent.putExtra("InfoBarItem", infoBarItem);
			if (infoBarItem.m_OrigPoitype==Constant.POI_TYPE_SNAPSHOT)
				intent.putExtra("InfoBarList", (Serializable)limitBeanMost200(infoBarList, pos));
			else
				intent.putExtra("InfoBarList", (Serializable)limitBeanMost200(infoBarList, pos));
			
			intent.setAction("search_result");
			intent.putExtra("mode", 1);
			intent.putExtra("poiHighLight", hightLightType);
			// The title is sent as given, so the empty string from clickItemShowFullPoiInfo
			// reaches MapActivity unchanged.
			intent.putExtra("poitypeName", title);
			activity.startActivity(intent);
			break;
		case Consts.STATE_ROUTEPLAN:
			RouteBean routeBean = new RouteBean();
			routeBean.setX((float) infoBarItem.m_fx);
			routeBean.setY((float) infoBarItem.m_fy);
			routeBean.setName(infoBarItem.m_strResultText);
			routeBean.setPoiId(infoBarItem.m_nPoiId);
			RouteLogic.getInstance().add(routeBean);
			activity.finish();
			ActivityUtils.closeSpecial();

			break;
		case Consts.STATE_CREATETRIP:
			
			if(Constant.isAllowAddToTrip(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(infoBarItem);
				TripLogic.getInstance().addTravel(tripDetailBean);
				activity.finish();
				ActivityUtils.closeSpecial();
			}
			else
				 Tools.showToast(R.string.sCanNotAddTrip);
			break;
		case Consts.STATE_ADDFAV:
			if(Constant.isAllowSetCommAddr(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				SynoriaApplication.currState = Consts.STATE_DEFAULT;
				CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
				commUseAddrBean.setPointx(infoBarItem.m_fx);
				commUseAddrBean.setPointy(infoBarItem.m_fy);
				commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
				commUseAddrBean.setsPlaceName(infoBarItem.m_strResultText);
				commUseAddrBean.setM_PoiId(infoBarItem.m_nPoiId);
				commUseAddrBean.setM_OrigPoitype(infoBarItem.m_OrigPoitype);
				commUseAddrBean.setM_poiSponsorType(infoBarItem.m_poiSponsorType);
				commUseAddrBean.setM_poiRecommendedType(infoBarItem.m_poiRecommendedType);
				
				commUseAddrBean.setSimpleName(infoBarItem.m_strSimpleName);
				commUseAddrBean.setM_nPackageId(infoBarItem.m_nPackageId);
				commUseAddrBean.setM_nSmallPicId(infoBarItem.m_nSmallPicId);
				commUseAddrBean.setM_sZipFullPath(infoBarItem.m_sZipFullPath);
				CommonUseAddrLogic.getInstance().add(commUseAddrBean);
				ActivityUtils.closeSpecial();
			}
			else
				 Tools.showToast(R.string.sCanNotSetCommAddr);
			break;
		case Consts.STATE_OWNPLACE:
			// The item goes to OwnPlaceLogic with no isAllowOwnByUser check and no toast path.
			OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
			activity.finish();
			ActivityUtils.closeSpecial();
			break;
		case Consts.STATE_ADDEXPERIENCE:
			SelectPosBean selectPosBean = new SelectPosBean();
			selectPosBean.setX((float) infoBarItem.m_fx);
			selectPosBean.setY((float) infoBarItem.m_fy);
			selectPosBean.setName(infoBarItem.m_strResultText);
			selectPosBean.setPoiId(infoBarItem.m_nPoiId);
			selectPosBean.setPoiType(infoBarItem.m_OrigPoitype);
			EventBus.getDefault().post(selectPosBean);
			activity.finish();
			ActivityUtils.closeSpecial();
			break;
		// The CenterMapBean here gets only the name; the coordinates reach the map through the
		// change-centre event and SetPosition.
		case Consts.STATE_MAP_CENTER:
            MPoint point = new MPoint();
            point.x = (float)infoBarItem.m_fx;
            point.y = (float)infoBarItem.m_fy;

            CenterMapBean centerMapBean = new CenterMapBean();
            centerMapBean.centerMapName = infoBarItem.m_strResultText;
            MapCenterLogic.getInstance().notifyChange(centerMapBean);
			Tools.sendChangeMapCenterEvent(point.x, point.y, true);
            activity.finish();
            ActivityUtils.closeSpecial();
            CTopWnd.SetPosition(point.x, point.y);
			break;
        case Consts.STATE_SEND_LOCATION:
            ChatUtils.getSendLocationJson(activity, infoBarItem);
            activity.finish();
            ActivityUtils.closeSpecial();
            break;
		case Consts.STATE_SHOW_RECOMMEND_POI:
			activity.finish();
			ActivityUtils.closeSpecial();
			EventBus.getDefault().post(infoBarItem);
			break;
		}
		
    }
    
    /**
     * Full-info variant that also passes the brand id and POI type. It has the same own-place and
     * map-centre handling as clickItemShowFullPoiInfoWithTitle.
     */
    public void clickItemHightShowFullPoiInfo(Activity activity, List<InfoBarItem> infoBarList, InfoBarItem infoBarItem, int hightLightType, 
    		int pos, int brandId, int poitype){
    	switch (SynoriaApplication.currState) {
		case Consts.STATE_DEFAULT:
			if(ActivityUtils.isExist2Map())
				ActivityUtils.clearMap2Map();
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
			Intent intent = new Intent(activity, MapActivity.class);
			intent.putExtra("isShowFullPoi", true);
			intent.setAction("search_result");
			intent.putExtra("InfoBarItem", infoBarItem);
			intent.putExtra("InfoBarList", (Serializable)limitBeanMost200(infoBarList, pos));
			intent.putExtra("mode", 1);
			// These extras and isShowFullPoi together set this variant apart from the other three
			// handlers.
			intent.putExtra("poitype", poitype);
			intent.putExtra("brandId", brandId);
			intent.putExtra("poiHighLight", hightLightType);
			activity.startActivity(intent);
			break;
		case Consts.STATE_ROUTEPLAN:
			RouteBean routeBean = new RouteBean();
			routeBean.setX((float) infoBarItem.m_fx);
			routeBean.setY((float) infoBarItem.m_fy);
			routeBean.setName(infoBarItem.m_strResultText);
			routeBean.setPoiId(infoBarItem.m_nPoiId);
			RouteLogic.getInstance().add(routeBean);
			activity.finish();
			ActivityUtils.closeSpecial();

			break;
		case Consts.STATE_CREATETRIP:
			
			if(Constant.isAllowAddToTrip(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				TripDetailBean tripDetailBean = PoiLogic.getInstance().info2TripDetail(infoBarItem);
				TripLogic.getInstance().addTravel(tripDetailBean);
				activity.finish();
				ActivityUtils.closeSpecial();
			}
			else
				 Tools.showToast(R.string.sCanNotAddTrip);
			break;
		case Consts.STATE_ADDFAV:
			if(Constant.isAllowSetCommAddr(infoBarItem.m_nPoiId, infoBarItem.m_OrigPoitype))
			{
				SynoriaApplication.currState = Consts.STATE_DEFAULT;
				CommUseAddrBean commUseAddrBean = new CommUseAddrBean();
				commUseAddrBean.setPointx(infoBarItem.m_fx);
				commUseAddrBean.setPointy(infoBarItem.m_fy);
				commUseAddrBean.setRecordTime(DateUtils.getCurrTime());
				commUseAddrBean.setsPlaceName(infoBarItem.m_strResultText);
				commUseAddrBean.setM_PoiId(infoBarItem.m_nPoiId);
				commUseAddrBean.setM_OrigPoitype(infoBarItem.m_OrigPoitype);
				commUseAddrBean.setM_poiSponsorType(infoBarItem.m_poiSponsorType);
				commUseAddrBean.setM_poiRecommendedType(infoBarItem.m_poiRecommendedType);
				
				commUseAddrBean.setSimpleName(infoBarItem.m_strSimpleName);
				commUseAddrBean.setM_nPackageId(infoBarItem.m_nPackageId);
				commUseAddrBean.setM_nSmallPicId(infoBarItem.m_nSmallPicId);
				commUseAddrBean.setM_sZipFullPath(infoBarItem.m_sZipFullPath);
				CommonUseAddrLogic.getInstance().add(commUseAddrBean);
				ActivityUtils.closeSpecial();
			}
			else
				 Tools.showToast(R.string.sCanNotSetCommAddr);
			break;
		// As in the titled full-info variant, no permission check comes before OwnPlaceLogic is
		// told.
		case Consts.STATE_OWNPLACE:
			OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
			activity.finish();
			ActivityUtils.closeSpecial();
			break;
		case Consts.STATE_ADDEXPERIENCE:
			SelectPosBean selectPosBean = new SelectPosBean();
			selectPosBean.setX((float) infoBarItem.m_fx);
			selectPosBean.setY((float) infoBarItem.m_fy);
			selectPosBean.setName(infoBarItem.m_strResultText);
			selectPosBean.setPoiId(infoBarItem.m_nPoiId);
			selectPosBean.setPoiType(infoBarItem.m_OrigPoitype);
			EventBus.getDefault().post(selectPosBean);
			activity.finish();
			ActivityUtils.closeSpecial();
			break;
		case Consts.STATE_MAP_CENTER:
            MPoint point = new MPoint();
            point.x = (float)infoBarItem.m_fx;
            point.y = (float)infoBarItem.m_fy;

            CenterMapBean centerMapBean = new CenterMapBean();
            centerMapBean.centerMapName = infoBarItem.m_strResultText;
            MapCenterLogic.getInstance().notifyChange(centerMapBean);
			Tools.sendChangeMapCenterEvent(point.x, point.y, true);
            activity.finish();
            ActivityUtils.closeSpecial();
            CTopWnd.SetPosition(point.x, point.y);
			break;
        case Consts.STATE_SEND_LOCATION:
            ChatUtils.getSendLocationJson(activity, infoBarItem);
            activity.finish();
            ActivityUtils.closeSpecial();
            break;
		case Consts.STATE_SHOW_RECOMMEND_POI:
			activity.finish();
			ActivityUtils.closeSpecial();
			EventBus.getDefault().post(infoBarItem);
			break;
		}
    }
    
    /**
     * Returns up to 10 items around pos, with deleted experience entries removed. Each item's
     * experienceInfo must be non-null, because isDelete is called on it.
     */
    public List<InfoBarItem> limitBeanMost10(List<InfoBarItem> mList, int pos){
    	int size=mList.size();
    	List<InfoBarItem> tempList=new ArrayList<InfoBarItem>();
    	// Only lists longer than 10 with a non-negative pos are windowed, and pos must not exceed
    	// the size or subList throws. Example: size 20, pos 3 gives [0,3) plus [3,8), 8 items,
    	// with the tapped item at index 3.
    	if(size >10&& pos>=0){
    		List<InfoBarItem> backInfoBarList = null;
    		if(pos+5<=size){
    			backInfoBarList = mList.subList(pos, pos+5);
    		}
    		else{
    			backInfoBarList = mList.subList(pos, size);
    		}
    		
    		List<InfoBarItem> frontInfoBarList = null;
    		// Up to 5 items before pos are taken; near the start of the list the window begins at
    		// 0.
    		if(pos-5>=0){
    			frontInfoBarList = mList.subList(pos-5, pos);
    		}else {
				frontInfoBarList = mList.subList(0, pos);
			}
    		
    		if(frontInfoBarList!=null&&frontInfoBarList.size()>0)
    			tempList.addAll(frontInfoBarList);
    		if(backInfoBarList!=null&&backInfoBarList.size()>0)
    			tempList.addAll(backInfoBarList);
			//找出要删除的索引,并删除
    		for(int i=0;i<tempList.size();i++){
    			// The index steps back after each removal so the item that slides into slot i is
    			// checked too.
    			if(tempList.get(i).experienceInfo.isDelete()){
    				tempList.remove(i);
    				i--;
    			};
    		}
    	}else{
    		// For short lists, or a negative pos, deleted entries are removed from the caller's
    		// own list, and that same list object is returned.
    		for(int i=0;i<mList.size();i++){
    			if(mList.get(i).experienceInfo.isDelete()){
    				mList.remove(i);
    				i--;
    			};
    		}
    		tempList=mList;
    	}
    	return tempList;
    }
    
    /**
     * 发送的站点类型要保持不变
     * @param mList
     * @param pos
     * @return
     */
    public List<InfoBarItem> limitBeanMost200(List<InfoBarItem> mList, int pos){
    	// Works like limitBeanMost10 with a window of 50 before and 50 from pos, so the result
    	// holds at most 100 items.
    	int size=mList.size();
		//判断是否是体验，是的话可以删除
    	boolean experienceDeleted=false;
    	if(size>0){
    		InfoBarItem infoBarItem=mList.get(0);
        	// Deleted items are filtered out only when the first item is a snapshot, so the list
        	// is treated as one kind of entry, as judged by its head.
        	if(infoBarItem.m_OrigPoitype==Constant.POI_TYPE_SNAPSHOT){
        		experienceDeleted=true;
        	}
    	}
    	List<InfoBarItem> tempList=new ArrayList<InfoBarItem>();
    	// Lists of 100 or fewer, or a negative pos, skip windowing, and pos must not exceed the
    	// size. Example: size 300, pos 200 gives [150,200) plus [200,250), 100 items with the
    	// tapped item at index 50; pos 10 gives [0,10) plus [10,60), 60 items.
    	if(size >100&& pos>=0){
    		List<InfoBarItem> backInfoBarList = null;
    		// The back part starts at the tapped item and includes it, and is cut short at the end
    		// of the list.
    		if(pos+50<=size){
    			backInfoBarList = mList.subList(pos, pos+50);
    		}
    		else{
    			backInfoBarList = mList.subList(pos, size);
    		}
    		
    		List<InfoBarItem> frontInfoBarList = null;
    		// The front part holds the items before pos, from index 0 when fewer than 50 come
    		// before it.
    		if(pos-50>=0){
    			frontInfoBarList = mList.subList(pos-50, pos);
    		}else {
				frontInfoBarList = mList.subList(0, pos);
			}
    		
    		// Both parts are copied into a new list, so removals below do not touch mList in this
    		// branch.
    		if(frontInfoBarList!=null&&frontInfoBarList.size()>0)
    			tempList.addAll(frontInfoBarList);
    		if(backInfoBarList!=null&&backInfoBarList.size()>0)
    			tempList.addAll(backInfoBarList);
			//找出要删除的索引,并删除
    		if (experienceDeleted){
	    		// The step back after a removal keeps the next item from being skipped. After
	    		// removals, the tapped item's index in the result can be lower than the number of
	    		// front items.
	    		for(int i=0;i<tempList.size();i++){
	    			if(tempList.get(i).experienceDeleted){
	    				tempList.remove(i);
	    				i--;
	    			};
	    		}
    		}
    	}else{
			//找出要删除的索引
    		if(experienceDeleted){
	    		// In this branch, deleted snapshot entries are removed from the caller's list
	    		// itself.
	    		for(int i=0;i<mList.size();i++){
	    			if(mList.get(i).experienceDeleted){
	    				mList.remove(i);
	    				i--;
	    			};
	    		}
    		}
    		// The caller's own list object is returned, not a copy.
    		tempList=mList;
    	}
    	return tempList;
    }
    
    
}
