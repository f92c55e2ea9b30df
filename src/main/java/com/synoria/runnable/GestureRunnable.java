/*
 * Forwards one step of a zoom, pan or rotate gesture to CTopWnd's static map calls. The
 * constructor registers the task with GestureHandler, and run deregisters it after dispatch,
 * whatever the state or mode.
 */
package com.synoria.runnable;

import com.synoria.CTopWnd;
import com.synoria.utils.GestureHandler;

public class GestureRunnable extends BaseRunnable
{
	private float value;
	private int mode;
	private int state;
	
	public GestureRunnable(float value, int mode, int state)
	{
		this.value=value;
		this.mode=mode;
		this.state=state;
		GestureHandler.addRunnable(this);
	}
	
	@Override
	public void run()
	{
		// State 0 begins a gesture and sets GestureHandler.isStarted, state 1 feeds an update
		// value, and any other state only deregisters.
		switch(state)
		{
			case 0:
				switch(mode)
				{
					case GestureHandler.ZOOM:
						CTopWnd.OnMapStartZooming(value);
						GestureHandler.isStarted=true;
					break;
					case GestureHandler.PANN:
						CTopWnd.OnMapStartPanning();
						GestureHandler.isStarted=true;
					break;
					case GestureHandler.ROTATE:
						CTopWnd.OnMapStartRotating(value);
						GestureHandler.isStarted=true;
					break;
				}
			break;
			case 1:
				switch(mode)
				{
					case GestureHandler.ZOOM:
						CTopWnd.OnMapZoom(value);
					break;
					case GestureHandler.PANN:
						CTopWnd.OnMapPan(value);
					break;
					case GestureHandler.ROTATE:
						CTopWnd.OnMapRotating(value);
					break;
				}
			break;
		}
		GestureHandler.removeRunnable(this);
	}
}
