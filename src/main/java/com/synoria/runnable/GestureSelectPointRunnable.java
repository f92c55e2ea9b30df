/*
 * Resolves a tap or long press at screen coordinates into map results and delivers them to a
 * GestureCallBack. run queries CTopWnd on whichever thread executes it, then posts a message to
 * mhandler so the callback runs on the looper of the thread that built this object. When a
 * MapActivity shows the subway map, the tap acts on the subway route instead. The task registers
 * with GestureHandler when built and deregisters at the end of run.
 */
package com.synoria.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.utils.GestureHandler;

public class GestureSelectPointRunnable extends BaseRunnable
{
	private float x;
	private float y;
	private int clickType;
	private static final int ACTION_CLICK=0;
	private static final int ACTION_LONGPRESS=1;
	private static final int ACTION_CLICK_SUBWAY=2;
	private Activity acty;

	public GestureSelectPointRunnable(Activity acty, float x, float y, GestureCallBack callback, int clickType)
	{
		this.x=x;
		this.y=y;
		this.callback=callback;
		this.clickType=clickType;
		this.acty = acty;
		GestureHandler.addRunnable(this);
	}
	private GestureCallBack callback;
	
	/**
	 * Handler() with no arguments binds to the constructing thread's looper.
	 */
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case ACTION_CLICK:
				callback.callResult(msg.obj, false);
				break;
			case ACTION_LONGPRESS:
				callback.callResult(msg.obj, true);
				break;
			case ACTION_CLICK_SUBWAY:
				if(callback != null)
				{
					callback.clickSubway();
				}
				break;
			}
		}
	};
	
	@Override
	public void run()
	{
		if(acty instanceof MapActivity)
		{
			MapActivity mapAct = (MapActivity) acty;
			if(mapAct.isShowSubway())
			{
				// If an itinerary is already shown, a subway tap clears it; otherwise the tap goes
				// to SubwayMapClick.
				boolean isHas = CTopWnd.hasValidPathForItinerary();
				if(isHas)
				{
					CTopWnd.ClearSubwayPath();
				}else
				{
					CTopWnd.SubwayMapClick(x, y);
				}
				mhandler.sendEmptyMessage(ACTION_CLICK_SUBWAY);
			}else
			{
				// Type 0 is a tap and 1 a long press; any other value sends no message.
				if(clickType==0) 
				{
					SearchResultItem[] items=CTopWnd.SelectMapPoint((int)x, (int)y);
					mhandler.sendMessage(mhandler.obtainMessage(ACTION_CLICK, items));
				} else if(clickType==1) 
				{
					GestureHandler.isOneLong=true;
					SearchResultItem[] items=CTopWnd.SelectMapStreetPoint((int)x, (int)y,false);
					mhandler.sendMessage(mhandler.obtainMessage(ACTION_LONGPRESS, items));
				}
			}
		}else
		{
			if(clickType==0) 
			{
				SearchResultItem[] items=CTopWnd.SelectMapPoint((int)x, (int)y);
				mhandler.sendMessage(mhandler.obtainMessage(ACTION_CLICK, items));
			} else if(clickType==1) 
			{
				SearchResultItem[] items=CTopWnd.SelectMapStreetPoint((int)x, (int)y,false);
				mhandler.sendMessage(mhandler.obtainMessage(ACTION_LONGPRESS, items));
			}
		}

		GestureHandler.removeRunnable(this);
	}
}
