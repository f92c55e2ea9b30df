/*
 * A card view for one public-transport route: its header lines are built from the PublicRouteBean
 * as soon as the view is constructed, and the list of route segments is loaded later. initDataList
 * posts a query to SynoriaApplication.zorroHandler, which reads the segments and the current path
 * index from CTopWnd, stores them with each segment's end index and passes the result to mHandler,
 * and mHandler then builds the segment list and dismisses the dialog. changeHightLightItem
 * recomputes the highlighted segment the same way, and Locate2LightItem scrolls to that segment
 * once data is loaded. Clicks go to the callback along with the highlighted segment's mode type.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.buz.R;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublicTransportInfoItemView extends LinearLayout implements View.OnClickListener{
    private TextView lineTv;
    private TextView timeInfoTv;
    private TextView infoTv;
    private ImageView naviImg;
    private InnerScrollView transportScrollView;
    private LinearLayout itemContainerView;
    
    private View leftPreviousImg;
    private View rightNextImg;
    private ImageView upDownImg;
    
    private PublicTransportItemClickCallback itemClickCallback;
    private List<RoadbookInfoBean> mRoadList;
    /**
     * Segments of this route, null until initDataList's posted query finds at least one; onClick
     * reads it to choose the mode type.
     */
    private List<PublicRoadbookBean> mPublicRoadList;
    private PublicRouteBean routeBean;
    
    /**
     * What each message tells mHandler to do, set in msg.what.
     */
    private static final int KEY_GETINDEX = 2;
    private static final int INIT_PUBLIC_ROAD_DATA = 5;
    private static final int NO_DATA = 6;
    
    private Context mContext;
    private PublicRouteBookListView publicRouteBookView;
    /**
     * Index into mPublicRoadList and ids of the segment to highlight; the posted runnables write
     * it and mHandler and onClick read it.
     */
    private int lightPosition;
    /**
     * End index of each segment, in the same order as mPublicRoadList; getPosition searches it.
     */
    private int[] ids;
    private LayoutInflater mInflater;
    
    /**
     * A Handler built without a Looper uses the looper of the constructing thread, so results
     * posted from zorroHandler are applied there.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case KEY_GETINDEX:
                // obj is the boxed Integer that changeHightLightItem puts in with obtainMessage.
                int newLightPosition = (Integer)msg.obj;
                if(publicRouteBookView!=null){
                    publicRouteBookView.notifyHightLight(newLightPosition);
                }
                break;
            case INIT_PUBLIC_ROAD_DATA:
                fillPublicView(mPublicRoadList,lightPosition);
                // Set only after the list view exists, so Locate2LightItem never scrolls an empty
                // container.
                isInitData = true;
                DialogShowLogic.dimissDialog();
                MapLogic.refreshMap();
                break;
            case NO_DATA:
                DialogShowLogic.dimissDialog();
                MapLogic.refreshMap();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Becomes true once fillPublicView has run; stays false when the query returned no segments.
     */
    private boolean isInitData = false;
    
    
    public PublicTransportInfoItemView(Context context){
        super(context);
        this.mContext = context;
    }

    /**
     * routeBean must be set before initView, because findView reads its fields to fill the header.
     */
    public PublicTransportInfoItemView(Context context,PublicTransportItemClickCallback itemClickCallback,PublicRouteBean routeBean,boolean isShowLeftBrn,boolean isShowRightBtn){
        super(context);
        this.mContext = context;
        this.routeBean = routeBean;
        this.itemClickCallback = itemClickCallback;
        initView();
        // The arrow views exist only after initView has found them, so visibility is applied last.
        leftPreviousImg.setVisibility(isShowLeftBrn?View.VISIBLE:View.GONE);
        rightNextImg.setVisibility(isShowRightBtn?View.VISIBLE:View.GONE);
    }

    private void initView() {
        mInflater = LayoutInflater.from(getContext());
        // Inflated with a null root, so the layout root's own layout params are not applied when
        // it is added to this view.
        View view = mInflater.inflate(R.layout.public_transport_info_item_view, null);
        addView(view);
        findView(view);
        initListener(view);
    }

    private void initListener(View view) {
        view.findViewById(R.id.top_info_view).setOnClickListener(this);
        upDownImg.setOnClickListener(this);
        naviImg.setOnClickListener(this);
        leftPreviousImg.setOnClickListener(this);
        rightNextImg.setOnClickListener(this);
    }

    private void findView(View view) {
        upDownImg = (ImageView)view.findViewById(R.id.up_down_hide_show_img);
        leftPreviousImg = view.findViewById(R.id.previous_img);
        rightNextImg = view.findViewById(R.id.next_img);
        lineTv = (TextView)view.findViewById(R.id.line_tv);
        timeInfoTv = (TextView)view.findViewById(R.id.time_info_tv);
        infoTv = (TextView)view.findViewById(R.id.info_tv);
        naviImg = (ImageView)view.findViewById(R.id.transport_to_navi_img);
        transportScrollView = (InnerScrollView)view.findViewById(R.id.transport_scroll);
        itemContainerView = (LinearLayout)view.findViewById(R.id.public_transport_item_container);
        // Requires routeBean.vLineNames to be non-null; setLine reads its length directly.
        setLine(lineTv, routeBean.vLineNames);
        // The arrival time is now plus nTime seconds; for example nTime 600 gives
        // currentTimeMillis plus 600000 ms, formatted next to the remaining-time text.
        String timeInfoStr = Tools.formateString(com.dorlanor.R.string.sPublicPathLine1, UnitConvert.CalRemainTime(routeBean.nTime),DateUtils.getTimeStr(System.currentTimeMillis()+routeBean.nTime*1000,DateUtils.TIME_FORMAT_TREE));
        timeInfoTv.setText(timeInfoStr);
        // Fills the second line with the total distance, the rail station count, the bus station
        // count and the walking distance, in that order.
        String infoStr = Tools.formateString(com.dorlanor.R.string.sPublicPathLine2, UnitConvert.ChangeUnit(routeBean.nDistance),""+routeBean.nRailStationNum,""+routeBean.nBusStationNum,UnitConvert.ChangeUnit(routeBean.nFootDistance));
        infoTv.setText(infoStr);
    }

    /**
     * Builds an HTML string with each line name in a colour font and an arrow only between names,
     * so {"A","B"} shows A→B. DateUtils.isDayNight() chooses the two colour sets. An empty array
     * leaves the text unchanged.
     */
    public void setLine(TextView lineNameTv,String[] vLineNames){
        int len = vLineNames.length;
        StringBuffer strBuf = new StringBuffer();
        for(int i=0;i<len;i++){
            String textStr,arrowStr;
            if(i==len-1){
                if(DateUtils.isDayNight()){
                    textStr = "<font color=\"#0069d2\">"+vLineNames[i]+"</font>";
                    strBuf.append(textStr);
                }else{
                    textStr = "<font color=\"#00c3ff\">"+vLineNames[i]+"</font>";
                    strBuf.append(textStr);
                }
            }else{
                if(DateUtils.isDayNight()){
                    textStr = "<font color=\"#0069d2\">"+vLineNames[i]+"</font>";
                    arrowStr = "<font color=\"#000000\">"+"→"+"</font>";
                    strBuf.append(textStr+arrowStr);
                }else{
                    textStr = "<font color=\"#00c3ff\">"+vLineNames[i]+"</font>";
                    arrowStr = "<font color=\"#ffffff\">"+"→"+"</font>";
                    strBuf.append(textStr+arrowStr);
                }
            }
            // Called on every pass, so the text grows one name at a time and ends complete after
            // the last name.
            lineNameTv.setText(Html.fromHtml(strBuf.toString()));
        }
    }

    public void setHideImg (Drawable drawable){
        upDownImg.setImageDrawable(drawable);
    }
    public void setHideImg (int resId){
        upDownImg.setImageResource(resId);
    }
    
    /**
     * Gives the inner scroll view its enclosing sliding panel through its parentView field.
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout view){
        transportScrollView.parentView = view;
    }
    
    @SuppressWarnings("deprecation")
    public void initDataList(){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int index = CTopWnd.GetCurrentPathIndex();
                // Segments are looked up by this route's nPathId, not by the current path index
                // read just above.
                PublicRoadbookBean[] publicRoadList = CTopWnd.GetPublicRoadbookByIndex(routeBean.nPathId);
                
                if(publicRoadList!=null && publicRoadList.length>0){
                    ids = getIds(publicRoadList);
                    
                    // Needs ids from the line above; it picks the first segment whose end has not
                    // yet been passed.
                    lightPosition = getPosition(ids,index);
                    
                    // Copied into a modifiable ArrayList before mHandler fills the view from it.
                    mPublicRoadList = new ArrayList<PublicRoadbookBean>(Arrays.asList(publicRoadList));
                    mHandler.sendEmptyMessage(INIT_PUBLIC_ROAD_DATA);
                }else{
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });
    }
    
    /**
     * Returns the nPathEndIndex of each bean, so the segments' ends become a searchable array.
     */
    private int[] getIds(PublicRoadbookBean[] beans){
        int[] ids = new int[beans.length];
        if(beans!=null){
            for(int i=0;i<beans.length;i++){
                ids[i] = beans[i].nPathEndIndex;
            }
        }else{
            ids = null;
        }
        return ids;
    }
    
    /**
     * Returns the first i with ids[i] >= index, or 0 if no such i exists or ids is null. For
     * example, ids {3,7,12} with index 8 gives 2, and with index 20 gives 0.
     */
    private int getPosition(int[] ids,int index){
        //基于终点的index,高亮应该是大于index，而且是离index最近的数
        if(ids!=null){
            int len = ids.length;
            for(int i=0;i<len;i++){
                if(ids[i]>=index){
                    return i;
                }
            }
            return 0;
        }else{
            return 0;
        }
    }

    /**
     * Replaces any earlier list with a new PublicRouteBookListView that fills the container width,
     * then passes the segments and the highlight position to it.
     */
    public void fillPublicView(List<PublicRoadbookBean> publicRoadList,int lightPosition){
        itemContainerView.removeAllViews();
       
      //公交模式
        publicRouteBookView = new PublicRouteBookListView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        publicRouteBookView.setLayoutParams(params);
        itemContainerView.addView(publicRouteBookView);
        publicRouteBookView.setDatas(publicRoadList, lightPosition,4);
    }
    

    @Override
    public void onClick(View v) {
        if(itemClickCallback!=null){
            if(v.getId() == R.id.transport_to_navi_img){
                if(mPublicRoadList!=null){
                    itemClickCallback.onClickCallback(v.getId(), routeBean,mPublicRoadList.get(lightPosition).nModeType);
                }
            }else{
                if(mPublicRoadList==null){
                    itemClickCallback.onClickCallback(v.getId(), routeBean,0);
                }else{
                    itemClickCallback.onClickCallback(v.getId(), routeBean,mPublicRoadList.get(lightPosition).nModeType);
                }
                   
            }
        }
    }
    
    /**
     * Does nothing until initDataList has set ids; otherwise it rereads the current path index and
     * sends the new position for notifyHightLight.
     */
    public void changeHightLightItem(){
        SynoriaApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if(ids!=null && ids.length>0){
                    int index = CTopWnd.GetCurrentPathIndex();
                    lightPosition = getPosition(ids, index);
                    mHandler.sendMessage(mHandler.obtainMessage(KEY_GETINDEX,lightPosition));
                }
            }
        });
    }
    /**
     * Scroll offset is the first row's height times lightPosition; for example, rows 120 px high
     * with lightPosition 3 scroll to 360.
     */
    public void Locate2LightItem(){
        if(isInitData&&itemContainerView!=null){
            View view = itemContainerView.getChildAt(0);
            // The container's child is the list view, so its own first child is the row that gets
            // measured.
            if(view instanceof ViewGroup){
                view = ((ViewGroup)view).getChildAt(0);
            }
            if(view!=null){
                int itemH = view.getHeight();
                int scrollH = itemH*lightPosition;
                transportScrollView.smoothScrollTo(0, scrollH);
            }
        }
    }
    
    /**
     * Clears mRoadList when it is non-empty and removes the segment list view from the container.
     */
    public void recycleRouteBook(){
        if(mRoadList!=null&&mRoadList.size()>0){
            mRoadList.clear();
            mRoadList = null;
        }
        itemContainerView.removeAllViews();
    }
    
    /**
     * viewId is the clicked view's id, obj is the route bean, and modeType is the highlighted
     * segment's nModeType or 0.
     */
    public interface PublicTransportItemClickCallback{
        public void onClickCallback(int viewId,Object obj,int modeType);
        public void onPageSelected(int position,Object obj);
    }
}
