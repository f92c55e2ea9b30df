/*
 * Runs a nearby-POI lookup on SynoriaApplication.zorroHandler and hands the results back through
 * LoadDataCallBack. The three-argument constructor stores the item and callback, snapshots the car
 * position and immediately posts the lookup. The lookup fills placeBeans and partnerBeans, then
 * messages mHandler, which delivers them as a two-element list. The two layout constructors set
 * none of these fields and start no lookup.
 */
package com.synoria.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads nearby places and partners around a POI in the background.
 */
public class PlacePatnerView extends LinearLayout {

    public PlacePatnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlacePatnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlacePatnerView(Context context, InfoBarItem infoBarItem,
            LoadDataCallBack callBack) {
        super(context);
        mInfoItem = infoBarItem;
        this.callBack = callBack;
        mPoint = CTopWnd.GetCarPosition();
        getPlaceAndPartnerData();
    }

    private InfoBarItem mInfoItem;
    private LoadDataCallBack callBack;

    private RecommendPOIBean[] placeBeans;
    private RecommendPOIBean[] partnerBeans;

    private MPoint mPoint;
    
    /**
     * Message code used both to deliver the result and, in removeLoadRunnable, to drop a result
     * not yet handled.
     */
    private final int GET_SUCCESS = 2;
    
    /**
     * Created with the no-argument Handler constructor, so it belongs to the looper of the thread
     * that constructs the view. The list order is fixed: index 0 holds placeBeans and index 1
     * holds partnerBeans.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case GET_SUCCESS:
                if (callBack != null) {
                    List<RecommendPOIBean[]> rets = new LinkedList<RecommendPOIBean[]>();
                    rets.add(placeBeans);
                    rets.add(partnerBeans);
                    callBack.loadDataSuccess(rets);
                }
                break;
            }
        };
    };

    private Runnable loadOfflineRunnable;

    public void getPlaceAndPartnerData() {
        loadOfflineRunnable = new Runnable(){

            @Override
            public void run() {
                // Snapshot and travel-book items are looked up with POI id 0 instead of their own
                // id.
                int m_nPoiId = mInfoItem.m_nPoiId;
                if (Constant.POI_TYPE_SNAPSHOT == mInfoItem.m_OrigPoitype
                        || Constant.POI_TYPE_TRAVELBOOK == mInfoItem.m_OrigPoitype) {
                    m_nPoiId = 0;
                }
                float x = 0;
                float y = 0;
                // Item coordinates are used only when both are non-zero. For example, m_fx = 0
                // with m_fy = 5.2 falls back to the car position captured in the constructor.
                if (mInfoItem.m_fx != 0.0 && mInfoItem.m_fy != 0.0) {
                    x = (float) mInfoItem.m_fx;
                    y = (float) mInfoItem.m_fy;
                } else {
                    x = mPoint.x;
                    y = mPoint.y;
                }
                // The partner list comes from the call with 12 and the place list from the call
                // with 5. Both fields are written on this runnable's thread before the message is
                // sent.
                partnerBeans = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 12);
                placeBeans = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 5);
                
                Message message = mHandler.obtainMessage();
                message.what = GET_SUCCESS;
                mHandler.sendMessage(message);
            }
        };
        // postAtFrontOfQueue makes this lookup run ahead of work already queued on that handler.
        SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
    }

    /**
     * Cancels only what is still pending: a result message not yet handled, and the lookup if it
     * has not started.
     */
    public void removeLoadRunnable(){
        mHandler.removeMessages(GET_SUCCESS);
        if(loadOfflineRunnable != null){
            SynoriaApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
        }
    }

}
