/*
 * Displays the road book for the current route as a scrollable list, plus delete, simulate and
 * navigate buttons. The public entry points showRouteDetail, roadbookDayNight and
 * changeHightLightItem post work to SynoriaApplication.zorroHandler, where CTopWnd is queried and
 * the shared fields (ids, lightPosition, mRoadList, mPublicRoadList, routeBean) are filled. Each
 * task then sends a message code to mHandler, whose handleMessage reads those fields and builds or
 * updates the views. Because of this, each field must be written before the message that reads it
 * is sent. showRouteDetail must run first, since it sets the click callback and the traffic type
 * that every later step depends on.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.RoadViewActivity;
import com.synoria.map.SubwayNavigationActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.RouteBookDetailClickBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the road book for the current route. Path data is read on SynoriaApplication.zorroHandler
 * and handed to mHandler, which does every view update. The list is public-transport segments when
 * trafficType is 6 (or 4 on reload), and road segments otherwise.
 */
public class RouteBookDetailView extends RelativeLayout implements View.OnClickListener{
	private TextView titleView;
	private View iconBtn;
	private LinearLayout itemContainerView;
	private View navBtn;
	/**
	 * Message codes for mHandler. Each is sent by a background task after it has written the
	 * fields that the matching case in handleMessage reads.
	 */
	private final int MSG_POI_INFO = 3;
	private final int INIT_ROAD_DATA = 1;
	private final int INIT_PUBLIC_ROAD_DATA = 5;
	private final int KEY_GETINDEX = 2;
	private final int RET_KEY_GETDATA = 4;
	private final int NO_DATA = 6;
	private final int SET_LINE_NAME = 7;
	/**
	 * Index of the highlighted row in itemContainerView. It is computed by getPosition from ids
	 * and the current path index.
	 */
	private int lightPosition;
	private List<RoadbookInfoBean>mRoadList;
	private List<PublicRoadbookBean>mPublicRoadList;
	/**
	 * Set only once fillItemView or fillPublicView has built rows. Until then,
	 * changeHightLightItem and Locate2LightItem do nothing.
	 */
	private boolean isInitData = false;
	private LayoutInflater mInflater;
	private RouteBookDetailClickBack routeClickBack;
	/**
	 * Path index per list row: nPathIndex for road rows, nPathEndIndex for public rows. The
	 * highlight search scans this array, and changeHightLightItem reuses it without reloading.
	 */
	private int[] ids;
	private TextView delRouteTv;
	private TextView analogNavTv;
	private View llRouteBookView;
	private InnerScrollView routeScrollView;
	private ImageView delRouteImage;
	private ImageView startSimuImage;
	private ImageView hideDown;
	private TextView subwayTitleTv;
	private PublicRouteBookListView publicRouteBookView;
	private TextView distanceTimeInfoTv;
	private View delRoute;
	private View startSimu;
	private View topBar;
	private View topDivider;
	private View topDivider2;
	private View bookLine;
	private View subwayTitleView;
	private View relBtn;
	private PublicRouteBean routeBean;
	private Context mContext;
	/**
	 * Selects the list kind. 6 loads public segments in initDataList, and 6 or 4 do so in
	 * reLoadData and when updating the highlight. Any other value shows road segments.
	 */
	private int trafficType;
	private ClickCallBack itemDelBack;
	private TextView naviTv;
	/**
	 * One-shot flag. When it is set, the next initDataList opens subway navigation straight after
	 * loading and then clears the flag.
	 */
	private boolean isJumpSubwayNav;
	public RouteBookDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public RouteBookDetailView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	/**
	 * The layout is inflated with no parent and then added as this layout's only child. findView
	 * must run before initListener, because initListener sets click listeners on navBtn and
	 * subwayTitleView.
	 */
	private void initView(){
		mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(com.synoria.buz.R.layout.route_book_detail_view, null);
		findView(view);
		initListener(view);
		this.addView(view);
	}
	/**
	 * Applies the theme's colors and drawables from the given TypedArray to the fixed views, then
	 * calls reLoadData. The list rows take their theme colors while they are built, so they have
	 * to be rebuilt to follow the new theme.
	 */
	public void roadbookDayNight(TypedArray typeArray){
		llRouteBookView.setBackgroundColor(typeArray.getColor(3, Color.WHITE));
		delRouteImage.setImageDrawable(typeArray.getDrawable(142));
		startSimuImage.setImageDrawable(typeArray.getDrawable(83));
		navBtn.setBackgroundDrawable(typeArray.getDrawable(98));
		topBar.setBackgroundDrawable(typeArray.getDrawable(7));
		topDivider.setBackgroundDrawable(typeArray.getDrawable(44));
		topDivider2.setBackgroundDrawable(typeArray.getDrawable(44));
		delRoute.setBackgroundDrawable(typeArray.getDrawable(48));
		startSimu.setBackgroundDrawable(typeArray.getDrawable(48));
		relBtn.setBackgroundDrawable(typeArray.getDrawable(7));
		bookLine.setBackgroundDrawable(typeArray.getDrawable(44));
		routeScrollView.setBackgroundDrawable(typeArray.getDrawable(7));
		titleView.setTextColor(typeArray.getColor(23, Color.BLACK));
		delRouteTv.setTextColor(typeArray.getColor(23, Color.BLACK));
		analogNavTv.setTextColor(typeArray.getColor(23, Color.BLACK));
		distanceTimeInfoTv.setTextColor(typeArray.getColor(26, Color.BLACK));
		reLoadData();
	}
	public void setTextLanguage(){
		delRouteTv.setText(R.string.sDeleteRoute);
		analogNavTv.setText(R.string.sSimulation);
		naviTv.setText(R.string.sNavMap);
	}
	private void initListener(View view){
		view.findViewById(com.synoria.buz.R.id.ll_title).setOnClickListener(this);
		navBtn.setOnClickListener(this);
		subwayTitleView.setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.ll_del_route).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.ll_analog_navi).setOnClickListener(this);
	}
	private void findView(View view){
		llRouteBookView = view.findViewById(com.synoria.buz.R.id.ll_route_book_view);
		routeScrollView = (InnerScrollView) view.findViewById(com.synoria.buz.R.id.route_book_scroll);
		itemContainerView = (LinearLayout) view.findViewById(com.synoria.buz.R.id.route_book_item_container);
		titleView = (TextView) view.findViewById(R.id.title_tv);
		subwayTitleView = view.findViewById(com.synoria.buz.R.id.subway_route_title_view);
		subwayTitleTv = (TextView) view.findViewById(com.synoria.buz.R.id.subway_title_tv);
		distanceTimeInfoTv = (TextView) view.findViewById(com.synoria.buz.R.id.distance_time_info_tv);
		delRouteTv = (TextView) view.findViewById(com.synoria.buz.R.id.del_tv);
		naviTv = (TextView) view.findViewById(com.synoria.buz.R.id.navi_text);
		analogNavTv = (TextView) view.findViewById(com.synoria.buz.R.id.navigation_tv);
		iconBtn = view.findViewById(com.synoria.buz.R.id.navi_img);
		delRouteImage = (ImageView) view.findViewById(com.synoria.buz.R.id.del_iv);
		startSimuImage = (ImageView) view.findViewById(com.synoria.buz.R.id.navigation_iv);
		navBtn = view.findViewById(com.synoria.buz.R.id.ll_navi);
		topBar = view.findViewById(com.synoria.buz.R.id.route_book_top_view);
		topDivider = view.findViewById(com.synoria.buz.R.id.top_divider);
		topDivider2 = view.findViewById(com.synoria.buz.R.id.top_divider2);
		delRoute = view.findViewById(com.synoria.buz.R.id.ll_del_route);
		startSimu = view.findViewById(com.synoria.buz.R.id.ll_analog_navi);
		relBtn = view.findViewById(com.synoria.buz.R.id.rel_btn);
		bookLine = view.findViewById(com.synoria.buz.R.id.book_line);
	}
	
	/**
	 * Stores the given layout in the scroll view's parentView field.
	 */
	public void setRouteBookScrollParent(RelativeLayout view){
		routeScrollView.parentView = view;
	}
	/**
	 * Stores both callbacks and the traffic type, then starts the load. The road-text title is
	 * hidden until a MSG_POI_INFO message shows it with the path description.
	 */
	public void showRouteDetail(RouteBookDetailClickBack callback,ClickCallBack clickBack,int transToolType){
		routeClickBack = callback;
		itemDelBack = clickBack;
		trafficType = transToolType;
		titleView.setVisibility(View.INVISIBLE);
		initDataList();
	}
	public void setIsJumpSubwayNav(boolean isJumpSubwayNav){
		this.isJumpSubwayNav = isJumpSubwayNav;
	}
	
	/**
	 * postAtFrontOfQueue makes this load run ahead of tasks already waiting on zorroHandler. Only
	 * public roadbook 0 and public route 0 are used.
	 */
	private void initDataList(){
		SynoriaApplication.zorroHandler.postAtFrontOfQueue(new Runnable()   
        {   
            public void run()   
            {   
            	int index = CTopWnd.GetCurrentPathIndex();
            	if(trafficType == 6)
            	{
            		PublicRouteBean []routeBeansArr = CTopWnd.GetPublicRoutes();
            		if(routeBeansArr == null||routeBeansArr.length<=0){
            			String pathDesc = CTopWnd.GetPathDescription();
            			// No public route exists, so the plain path description is shown in the
            			// title instead of the subway line names.
            			mHandler.sendMessage(mHandler.obtainMessage(MSG_POI_INFO, pathDesc));
            		}else{
            			PublicRouteBean routeBean = routeBeansArr[0];
            			// The field is set before SET_LINE_NAME is sent, because the handler reads
            			// routeBean from the field and not from the message.
            			RouteBookDetailView.this.routeBean = routeBean;
		            	mHandler.sendMessage(mHandler.obtainMessage(SET_LINE_NAME));
            		}
            		
		        	PublicRoadbookBean[] roadinfolist = CTopWnd.GetPublicRoadbookByIndex(0);
		        	if(roadinfolist != null && roadinfolist.length>0){
		        		ids = getIds(roadinfolist);
		        		// Picks the first row whose end index is at or past the current path
		        		// index.
		        		lightPosition = getPosition(ids, index);
		        		mPublicRoadList = new ArrayList<PublicRoadbookBean>(Arrays.asList(roadinfolist));
		        		mHandler.sendEmptyMessage(INIT_PUBLIC_ROAD_DATA);
		        	}else{
		        		// An empty or null roadbook still clears the container and closes the
		        		// progress dialog through NO_DATA.
		        		mHandler.sendEmptyMessage(NO_DATA);
		        	}
		        	
		        	// Runs on the zorroHandler thread after loading. routeBean here is the field,
		        	// which is still null if no public route was found, and in that case nothing
		        	// is opened. Request code 17 matches the one used by the navigation button in
		        	// onClick.
		        	if(isJumpSubwayNav){
		        		isJumpSubwayNav = false;
		        		if(routeBean != null){
		        			Intent naviIntent = new Intent();
		        			naviIntent.setClass(mContext, SubwayNavigationActivity.class);
		        			naviIntent.putExtra("routeBean", routeBean);
		        			((Activity)mContext).startActivityForResult(naviIntent,17);
		        		}
		        	}
            	}else{
            		String pathDesc = CTopWnd.GetPathDescription();
            		mHandler.sendMessage(mHandler.obtainMessage(MSG_POI_INFO, pathDesc));
            		RoadbookInfoBean[] roadinfolist = CTopWnd.GetRoadbookInfo();
					ids = getIds(roadinfolist);
            		lightPosition = getPosition(ids, index);
            		// A null roadbook becomes an empty list, so INIT_ROAD_DATA builds no rows and
            		// makes the navigation button unclickable.
            		mRoadList = roadinfolist != null ? new ArrayList<RoadbookInfoBean>(Arrays.asList(roadinfolist)) : new ArrayList<RoadbookInfoBean>();
            		mHandler.sendEmptyMessage(INIT_ROAD_DATA);
            	}
            }   
        }); 
	}
	/**
	 * Builds one HTML string of line names joined by arrows, using day or night colors, and sets
	 * it on the given TextView. For example, {"L1","L2"} gives L1→L2, and only the last name has
	 * no arrow after it. An empty array leaves the text unchanged.
	 */
	public void setLineName(TextView lineNameTv,String[] vLineNames){
		int len = vLineNames.length;
		StringBuffer strBuf = new StringBuffer();
		for(int i = 0;i < len;i ++){
			if(i == len - 1){
				if(DateUtils.isDayNight()){
					strBuf.append("<font color=\"#0069d2\">"+vLineNames[i]+"</font>");
				}else{
					strBuf.append("<font color=\"#00c3ff\">"+vLineNames[i]+"</font>");
				}
			}else{
				if(DateUtils.isDayNight()){
				String textStr = "<font color=\"#0069d2\">"+vLineNames[i]+"</font>";
				String arrowStr = "<font color=\"#000000\">→</font>";
				strBuf.append(textStr+arrowStr);
				}else{
					String textStr = "<font color=\"#00c3ff\">"+vLineNames[i]+"</font>";
					String arrowStr = "<font color=\"#ffffff\">→</font>";
					strBuf.append(textStr+arrowStr);
				}
			}
			lineNameTv.setText(Html.fromHtml(strBuf.toString()));
		}
	}
	/**
	 * Repeats the load after a theme change. The public branch also accepts type 4. The road
	 * branch keeps the existing ids and sends RET_KEY_GETDATA, which rebuilds the rows but does
	 * not close the dialog or refresh the map.
	 */
	private void reLoadData(){
		SynoriaApplication.zorroHandler.postAtFrontOfQueue(new Runnable()   
        {   
            public void run()   
            {   
            	int index = CTopWnd.GetCurrentPathIndex();
		        if(trafficType == 6 || trafficType == 4)
		        {
			        PublicRouteBean []routeBeansArr = CTopWnd.GetPublicRoutes();
            		if(routeBeansArr == null||routeBeansArr.length<=0){
            			String pathDesc = CTopWnd.GetPathDescription();
            			mHandler.sendMessage(mHandler.obtainMessage(MSG_POI_INFO, pathDesc));
            		}else{
            			PublicRouteBean routeBean = routeBeansArr[0];
            			RouteBookDetailView.this.routeBean = routeBean;
		            	mHandler.sendMessage(mHandler.obtainMessage(SET_LINE_NAME));
            		}
		        	
		        	PublicRoadbookBean[] roadinfolist = CTopWnd.GetPublicRoadbookByIndex(0);
		        	if(roadinfolist != null && roadinfolist.length>0){
		        		ids = getIds(roadinfolist);
		        		lightPosition = getPosition(ids, index);
		        		mPublicRoadList = new ArrayList<PublicRoadbookBean>(Arrays.asList(roadinfolist));
		        		mHandler.sendEmptyMessage(INIT_PUBLIC_ROAD_DATA);
		        	}else{
		        		mHandler.sendEmptyMessage(NO_DATA);
		        	}
		        }else{
		        	RoadbookInfoBean[] roadinfolist = CTopWnd.GetRoadbookInfo();
            		lightPosition = getPosition(ids, index);
            		mRoadList = roadinfolist != null ? new ArrayList<RoadbookInfoBean>(Arrays.asList(roadinfolist)) : new ArrayList<RoadbookInfoBean>();
            		Message msg = new Message();
            		msg.what = RET_KEY_GETDATA;
            		mHandler.sendMessage(msg);
		        }
            }   
        });
	}
	/**
	 * Maps each road row to its nPathIndex. A null input gives null, which getPosition treats as
	 * position 0.
	 */
	private int[] getIds(RoadbookInfoBean[] roadinfolist){
		int []ids;
		if(roadinfolist != null){
			ids = new int[roadinfolist.length];
			for(int i = 0;i < roadinfolist.length;i ++){
				ids[i] = roadinfolist[i].nPathIndex;
			}
		}else{
			ids = null;
		}
		return ids;
	}
	/**
	 * Same mapping for public rows, but it uses each segment's end index.
	 */
	private int[] getIds(PublicRoadbookBean[] roadinfolist){
		int []ids;
		if(roadinfolist != null){
			ids = new int[roadinfolist.length];
			for(int i = 0;i < roadinfolist.length;i ++){
				ids[i] = roadinfolist[i].nPathEndIndex;
			}
		}else{
			ids = null;
		}
		return ids;
	}
	/**
	 * Linear scan that returns the first i with ids[i] >= key_value, or 0 when no entry qualifies
	 * or ids is null or empty. For example, with ids {5,12,20}, key 13 gives 2, key 3 gives 0, and
	 * key 25 also gives 0.
	 */
	private int getPosition(int []ids,int key_value){
		int position = 0;
		if(ids != null && ids.length>0){
			int len = ids.length;
			for(int i = 0;i < len;i ++){
				if(ids[i] >= key_value){
					position = i;
					break;
				}
			}
			return position;
		}else{
			return 0;
		}
	}
	public PublicRouteBean getRouteBean() {
		return routeBean;
	}
	/**
	 * Replaces the container's contents with a single PublicRouteBookListView that draws every
	 * public segment. The highlight position and traffic type are passed on to that view.
	 */
	public void fillPublicView(List<PublicRoadbookBean> roadList,int lightPosition){
		itemContainerView.removeAllViews();
		publicRouteBookView = new PublicRouteBookListView(mContext);
	    ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(
				            ViewGroup.LayoutParams.MATCH_PARENT, 
				            ViewGroup.LayoutParams.WRAP_CONTENT);
		publicRouteBookView.setLayoutParams(vParams);
		itemContainerView.addView(publicRouteBookView);
		publicRouteBookView.setDatas(roadList, lightPosition,trafficType);
		isInitData = true;
	}
	/**
	 * Builds one row per road segment. Each row gets a distance, a turn icon looked up by name
	 * among the app's drawables, the flow length, and the next road and city. Only the row at
	 * lightPosition gets the highlight color. The theme TypedArray is recycled after the loop, and
	 * the view then scrolls to the highlighted row.
	 */
	public void fillItemView(List<RoadbookInfoBean> roadList,int lightPosition){
		TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
		navBtn.setBackgroundDrawable(typeArray.getDrawable(98));
		itemContainerView.removeAllViews();
		for(int i = 0,size = roadList.size(); i < size;i ++){
			final int position = i;
			final RoadbookInfoBean bean = roadList.get(i);
			final View convertView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.item_route_book, null);
			TextView textleft = (TextView) convertView.findViewById(com.synoria.buz.R.id.headtext);
			ImageView imageView = (ImageView) convertView.findViewById(com.synoria.buz.R.id.imagemindle);
			TextView textright = (TextView) convertView.findViewById(com.synoria.buz.R.id.imageright);
			convertView.findViewById(com.synoria.buz.R.id.imagedel).setVisibility(View.GONE);
			textleft.setTextColor(typeArray.getColor(23, Color.BLACK));
			textright.setTextColor(typeArray.getColor(23, Color.BLACK));
			View rellayout = convertView.findViewById(com.synoria.buz.R.id.titlerel);
			// A value of -1 means no value, and the text is left empty.
			if(bean.nDistance != -1)
				textleft.setText(UnitConvert.ChangeUnit(bean.nDistance));
			imageView.setImageResource(mContext.getResources().getIdentifier(
					Tools.cutPicName(bean.sTurnPic), "drawable", mContext.getPackageName()));
			if(bean.nTrafficFlowLength != -1)
				textright.setText(UnitConvert.ChangeUnit(bean.nTrafficFlowLength)+" ");			
			textright.append(bean.sNextRoadName+" - "+bean.sCityName);
			if(position == lightPosition&&lightPosition != -1){
				rellayout.setBackgroundColor(DateUtils.isDayNight()? mContext.getResources().getColor(R.color.item_click_bg):
					mContext.getResources().getColor(R.color.item_click_bg_night));
	        }else{
	        	rellayout.setBackgroundDrawable(typeArray.getDrawable(48));
	        }
			convertView.setOnClickListener(new OnClickListener() {   
	            @Override
				public   void onClick(View arg0) {
	                Intent intent = new Intent(mContext,RoadViewActivity.class);
	                intent.putExtra("roadBook", bean);
	                // Passes on only the rows whose bIsTrafficBook flag matches the clicked row's
	                // flag.
	                intent.putExtra("ResultList", (Serializable) getTrimList(mRoadList, bean.bIsTrafficBook));
	                intent.putExtra("transport", trafficType);
	                mContext.startActivity(intent);
	            }   
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {
	            @Override
				public   boolean onLongClick(View arg0) {
	            	// The delete dialog is offered only for rows that have segment IDs to delete.
	            	// Choosing delete reports the row's index through itemDelBack.
	            	if(bean.nDelSegIDs.length != 0){
	            		final DelDialog delDialog = new DelDialog(mContext);
	            		delDialog.showDelDialog(bean.sCurRoadName, new DelDialog.DelDialogCallback(){
	    					@Override
	    					public void onClickBack(int id) {
	    						switch(id){
	    						case R.id.cancel_view:
	    							delDialog.dismiss();
	    							break;
	    						case com.synoria.buz.R.id.del_view:
	    							if(itemDelBack != null){
	    								itemDelBack.onCallBack(position);
	    							}
	    							delDialog.dismiss();
	    							break;
	    						}
	    					}
	            		});
	            	}
	            	// Returns false, so the long press is not reported as consumed.
	            	return false;
	            }   
			});
			itemContainerView.addView(convertView);
		}
		typeArray.recycle();
		isInitData = true;
		
		Locate2LightItem();
	}
	/**
	 * Returns a new list holding the beans of sourceList whose bIsTrafficBook equals flag, in
	 * their original order. The source list is not changed.
	 */
	private List<RoadbookInfoBean> getTrimList(List<RoadbookInfoBean> sourceList,boolean flag){
		List<RoadbookInfoBean> tempList = new ArrayList<RoadbookInfoBean>();
		int size = sourceList.size();
		for(int i=0;i<size;i++){
			RoadbookInfoBean bean = sourceList.get(i);
			if (bean.bIsTrafficBook==flag) {
				tempList.add(bean);
			}
		}
		return tempList;
	}
	/**
	 * Created when the view is created, so it runs on the Looper of the thread that builds the
	 * view. All view changes arrive here from the zorroHandler tasks.
	 */
	Handler mHandler = new Handler()  
    {	  
        @Override  
        public void handleMessage(Message msg) {  
            switch(msg.what)  
            { 
            // The navigation button is clickable only when road rows exist. The progress dialog is
            // closed and the map is redrawn after the rows are built.
            case INIT_ROAD_DATA:
            	relBtn.setVisibility(View.VISIBLE);
            	navBtn.setClickable(true);
        		if(mRoadList != null && mRoadList.size() != 0){
        			navBtn.setClickable(true);
        		}else{
        			navBtn.setClickable(false);
        		}
        		fillItemView(mRoadList, lightPosition);
        		DialogShowLogic.dimissDialog();
            	MapLogic.refreshMap();
            	break;
            // For public types, the highlight update is handed to the list view. For road rows, a
            // value of -1 or the row that is already lit is ignored. Otherwise the old row gets
            // the plain day or night background and the new row gets the highlight color.
            case KEY_GETINDEX:
            	int key_getindex = (Integer)msg.obj;
            	if(trafficType == 6||trafficType == 4){
	            	if(publicRouteBookView != null){
	            		publicRouteBookView.notifyHightLight(key_getindex);
		            }
            	}else{
            		if(key_getindex != -1&&key_getindex != lightPosition){
		            	View currLightItem = itemContainerView.getChildAt(lightPosition);
		            	if(currLightItem != null){
			            	if(DateUtils.isDayNight()){
			            		currLightItem.findViewById(com.synoria.buz.R.id.titlerel).setBackgroundResource(R.drawable.list_item_bg);
			            	}else{
			            		currLightItem.findViewById(com.synoria.buz.R.id.titlerel).setBackgroundResource(R.drawable.list_item_bg_night);
			            	}
		            	}
		            	lightPosition = key_getindex;
		            	View nextLightItem = itemContainerView.getChildAt(lightPosition);
		            	if(nextLightItem != null){
			            	if(DateUtils.isDayNight()){
			            		nextLightItem.findViewById(com.synoria.buz.R.id.titlerel).setBackgroundColor(getResources().getColor(R.color.item_click_bg));
			            	}else{
			            		nextLightItem.findViewById(com.synoria.buz.R.id.titlerel).setBackgroundColor(getResources().getColor(R.color.item_click_bg_night));
			            	}
		            	}
		            }
            	}
	            
            	break;
            // Shows the path description as the title and hides the subway line header.
            case MSG_POI_INFO:
            	titleView.setVisibility(View.VISIBLE);
            	subwayTitleView.setVisibility(View.GONE);
        		titleView.setVisibility(View.VISIBLE);
            	titleView.setText((String)msg.obj);
            	break;
            // Rebuild path used by reLoadData. The clickable state changes only for road types.
            case RET_KEY_GETDATA:
            	if(trafficType != 4&&trafficType != 6){
                	if(mRoadList != null && mRoadList.size() != 0){
            			navBtn.setClickable(true);
            		}else{
            			navBtn.setClickable(false);
            		}
            	}
            	fillItemView(mRoadList, lightPosition);
            	break;
            // The relative button row is hidden for public routes.
            case INIT_PUBLIC_ROAD_DATA:
            	relBtn.setVisibility(View.GONE);
            	navBtn.setClickable(true);
            	fillPublicView(mPublicRoadList, lightPosition);
            	DialogShowLogic.dimissDialog();
            	MapLogic.refreshMap();
            	break;
            // The relative button row stays visible for every type except 6, and the list is left
            // empty.
            case NO_DATA:
            	itemContainerView.removeAllViews();
            	if(trafficType == 6){
            		relBtn.setVisibility(View.GONE);
            	}else{
            		relBtn.setVisibility(View.VISIBLE);
            	}
            	DialogShowLogic.dimissDialog();
            	MapLogic.refreshMap();
            	break;
            // Shows the subway header with the line names of routeBean, followed by its remaining
            // time and station count formatted through sPublicPathLine4.
            case SET_LINE_NAME:
            	titleView.setVisibility(View.GONE);
            	subwayTitleView.setVisibility(View.VISIBLE);
            	String lineNames[] = routeBean.vLineNames;
            	setLineName(subwayTitleTv, lineNames);
            	String distanceTimestr = Tools.formateString(R.string.sPublicPathLine4, 
        		UnitConvert.CalRemainTime(routeBean.nTime),
        		routeBean.nRailStationNum+"");
            	distanceTimeInfoTv.setText(distanceTimestr);
            	break;
            default:
				break;
            }

        }  

    };
	/**
	 * For type 6, the navigation button opens SubwayNavigationActivity for the loaded route with
	 * request code 17. Every other click, including navigation for other types, is sent to
	 * routeClickBack. That callback is called without a null check, so showRouteDetail must have
	 * run before any click.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.synoria.buz.R.id.ll_navi:
			if(trafficType == 6){
        		if(routeBean != null){
        			Intent naviIntent = new Intent();
        			naviIntent.setClass(mContext, SubwayNavigationActivity.class);
        			naviIntent.putExtra("routeBean", routeBean);
        			((Activity)mContext).startActivityForResult(naviIntent,17);
        		}
        		
			}else{
				routeClickBack.onClickCallBack(v.getId());
			}
			break;
		default:
			routeClickBack.onClickCallBack(v.getId());
			break;
        	
		}
		
		
		
	}
	/**
	 * Recomputes the highlight from the current path index, using the ids stored at the last load,
	 * and sends it as KEY_GETINDEX. It uses plain post rather than front-of-queue, so it waits
	 * behind earlier tasks.
	 */
	public void changeHightLightItem(){
		if(isInitData){
			SynoriaApplication.zorroHandler.post(new Runnable()   
	        {   
	            public void run()   
	            {   
	            	int index = CTopWnd.GetCurrentPathIndex();
	            	int newLightPosition = getPosition(ids, index);
	            	mHandler.sendMessage(mHandler.obtainMessage(KEY_GETINDEX, newLightPosition));
	            }   
	        }); 
		}
	}
	/**
	 * Scrolls so the highlighted row is at the top, assuming every row is as tall as the first
	 * one. For a public list, the first child of that list is measured instead. For example, a
	 * height of 120 and lightPosition 3 scroll to 360. The height is 0 before layout, in which
	 * case it scrolls to the top.
	 */
	public void Locate2LightItem(){
		if(isInitData && itemContainerView != null){
			View view = itemContainerView.getChildAt(0);
			if(view instanceof PublicRouteBookListView){
				view = ((ViewGroup)view).getChildAt(0);
			}
			if(view != null){
				int itemH = view.getHeight();
				int scrollH = itemH * lightPosition;
				routeScrollView.smoothScrollTo(0, scrollH);
			}
		}
		
	}
	/**
	 * Drops the road list and removes every row. The public list and isInitData are left as they
	 * are.
	 */
	public void recycleRouteBook(){
		if(mRoadList!=null&&mRoadList.size()>0){
			mRoadList.clear();
			mRoadList = null;
		}
		itemContainerView.removeAllViews();
	}
}
