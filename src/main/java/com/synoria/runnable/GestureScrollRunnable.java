/*
 * Dispatches one-finger map input to CTopWnd: the phases of a scroll, a double click or a single
 * click at a screen point. It registers with GestureHandler on construction and deregisters on
 * every path through run.
 */
package com.synoria.runnable;

import android.graphics.PointF;

import com.synoria.CTopWnd;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.GestureHandler;

public class GestureScrollRunnable extends BaseRunnable
{
	private int state;
	private int one_pointer_type;
	private PointF point;
	private int time;
	
	public GestureScrollRunnable(PointF point, int time, int one_pointer_type, int state)
	{
		this.state=state;
		this.time=time;
		this.point=point;
		this.one_pointer_type=one_pointer_type;
		GestureHandler.addRunnable(this);
	}
	
	@Override
	public void run()
	{
		// Type 0 is scrolling, with state 0 start, 1 move and 2 end; its branches all return, so
		// control never falls into case 1.
		switch(one_pointer_type)
		{
			case 0:
				switch(state)
				{
					case 0:
						CTopWnd.OnMapStartScroll((int)point.x, (int)point.y);
						GestureHandler.isScroll = true;
						GestureHandler.removeRunnable(this);
						return;
					case 1:
						// Move keeps float coordinates and the time value, while start, end and
						// clicks truncate them to int.
						CTopWnd.OnMapScroll(point.x, point.y, time);
						GestureHandler.removeRunnable(this);
						return;
					case 2:
						CTopWnd.OnMapEndScroll((int)point.x, (int)point.y, time);
						MapLogic.refreshMap();
						GestureHandler.removeRunnable(this);
						return;
					default:
						GestureHandler.removeRunnable(this);
						return;
				}
			case 1:
				CTopWnd.OnDoubleClick((int)point.x, (int)point.y);//dbl click in sdk
				MapLogic.refreshMap();
			break;
			case 2:
				CTopWnd.OnClick((int)point.x, (int)point.y);
			break;
		}
		GestureHandler.removeRunnable(this);
	}
}
