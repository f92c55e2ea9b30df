/*
 * Ends a zoom, pan or rotate gesture in CTopWnd and redraws the map; an unknown mode only
 * deregisters the task from GestureHandler.
 */
package com.synoria.runnable;

import com.synoria.CTopWnd;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.GestureHandler;

public class GestureStopRunnable extends BaseRunnable
{
	private int mode;

	public GestureStopRunnable(int mode)
	{
		this.mode=mode;
		GestureHandler.addRunnable(this);
	}
	
	@Override
	public void run()
	{
		switch(mode)
		{
			case GestureHandler.ZOOM:
				CTopWnd.OnMapEndZoom();
				MapLogic.refreshMap();
				break;
			case GestureHandler.PANN:
				CTopWnd.OnMapEndPanning();
				MapLogic.refreshMap();
				break;
			case GestureHandler.ROTATE:
				CTopWnd.OnMapEndRotating();
				MapLogic.refreshMap();
				break;
		}
		// Runs for every mode, pairing the addRunnable call in the constructor.
		GestureHandler.removeRunnable(this);
	}
}
