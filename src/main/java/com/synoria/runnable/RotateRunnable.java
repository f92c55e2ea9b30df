/*
 * Rotates the map from a SeekView control by posting the angle change to the front of
 * SynoriaApplication.zorroHandler's queue, wrapped in a start and end scroll at (0,0).
 */
package com.synoria.runnable;

import com.synoria.CTopWnd;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.SeekView;

public class RotateRunnable implements Runnable
{

	private int degree;
	private CTopWnd ctopwnd;
	
	public RotateRunnable(int degree, CTopWnd ctopwnd)
	{
		this.degree=degree;
		this.ctopwnd=ctopwnd;
		SeekView.addRunnable(this);
	}
	
	@Override
	public void run()
	{
		SynoriaApplication.zorroHandler.postAtFrontOfQueue(new Runnable(){

			@Override
			public void run() {
				CTopWnd.OnMapStartScroll(0, 0);
				CTopWnd.SetAngle(Tools.degree2Radia(degree));
				CTopWnd.Apply();
				ctopwnd.JavaUpdate(0);
				CTopWnd.OnMapEndScroll(0, 0, 0);
			}
		});
		// Deregisters at once, before the posted block has run.
		SeekView.removeRunnable(this);
	}
}
