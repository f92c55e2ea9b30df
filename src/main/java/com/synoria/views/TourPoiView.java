/*
 * Loads recommended places around a point for an info bar item and passes them to a
 * LoadDataCallBack. getTourPoiData posts a query job to the front of the application's
 * zorroHandler. The job runs six nearby lookups into the fields, then sends GET_SUCCESS to
 * mHandler. mHandler packs the six arrays into a list and calls the callback on the thread that
 * created the view. removeLoadRunnable cancels a pending job and its result.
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

public class TourPoiView extends LinearLayout 
{
	private RecommendPOIBean[] tripBean;
	private RecommendPOIBean[] travelBookBean;
	private RecommendPOIBean[] shoppingBean;
	private RecommendPOIBean[] attractionBean;
	private RecommendPOIBean[] restaurantBean;
	private RecommendPOIBean[] hotelBean;
	private final int GET_SUCCESS = 2;
	private Runnable loadOfflineRunnable;
	private MPoint mPoint;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that builds the view. The callback gets the arrays in this list order (travel book, trip,
	 * hotel, restaurant, attraction, shopping), not in query order.
	 */
	Handler mHandler = new Handler()
	{
        @Override
        public void handleMessage(Message msg)
        {
        	switch (msg.what) 
        	{
			case GET_SUCCESS:
				if(callBack!=null)
				{
					List<RecommendPOIBean[]> rets = new LinkedList<RecommendPOIBean[]>();
					rets.add(travelBookBean);
					rets.add(tripBean);
					rets.add(hotelBean);
					rets.add(restaurantBean);
					rets.add(attractionBean);
					rets.add(shoppingBean);
					callBack.loadDataSuccess(rets);
				}
				break;
	
			default:
				break;
			}
			
        }
	};
	private InfoBarItem mInfoItem;
	private LoadDataCallBack callBack;
	
	public TourPoiView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	/**
	 * Only this constructor sets mInfoItem, mPoint and callBack, and it starts loading at once;
	 * the other constructors leave them null, so getTourPoiData must not run for those.
	 */
	public TourPoiView(Context context,InfoBarItem item,LoadDataCallBack callBack) 
	{
		super(context);
		mInfoItem = item;
		mPoint = CTopWnd.GetCarPosition();
		this.callBack = callBack;
		getTourPoiData();
	}

	public TourPoiView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	public void getTourPoiData()
	{
		loadOfflineRunnable = new Runnable() 
        {
            @Override
            public void run()
            {
                int nPoiId = mInfoItem.m_nPoiId;
                // these original POI types are queried without a POI id
                if(mInfoItem.m_OrigPoitype==Constant.POI_TYPE_SNAPSHOT||mInfoItem.m_OrigPoitype==Constant.POI_TYPE_TRAVELBOOK)
                {
                    nPoiId = 0;
                }
                float fx;
                float fy;
                // Falls back to the car position taken at construction when either coordinate of
                // the item is 0.
                if (mInfoItem.m_fx != 0 && mInfoItem.m_fy != 0)
                {
                    fx = (float)mInfoItem.m_fx;
                    fy = (float)mInfoItem.m_fy;
                }
                else
                {
                    fx = mPoint.x;
                    fy = mPoint.y;
                }
                
                // Each lookup fills one field; the fields are written here and read in
                // handleMessage after the message arrives.
                tripBean = CTopWnd.GetPOINearbyInfo(nPoiId,fx, fy, 10);
                travelBookBean = CTopWnd.GetPOINearbyInfo(nPoiId,fx, fy, 11);
                shoppingBean = CTopWnd.GetPOINearbyInfo(nPoiId,fx, fy, 3);
                attractionBean = CTopWnd.GetPOINearbyInfo(nPoiId,fx, fy, 1);
                restaurantBean = CTopWnd.GetPOINearbyInfo(nPoiId,fx, fy, 2);
                hotelBean = CTopWnd.GetPOINearbyInfo(nPoiId,fx, fy, 4);
                
                Message message = mHandler.obtainMessage();
                message.what = GET_SUCCESS;
                mHandler.sendMessage(message);
            }
        };
        // postAtFrontOfQueue makes this job run ahead of work already queued on that handler.
        SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
	}
	
	/**
	 * Removes an undelivered result and, if the job has not started, the job itself; a job already
	 * running is not interrupted.
	 */
	public void removeLoadRunnable() {
		mHandler.removeMessages(GET_SUCCESS);
		if(loadOfflineRunnable!=null)
       	 SynoriaApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
	}
}
