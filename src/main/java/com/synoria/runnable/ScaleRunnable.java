/*
 * Sets the map zoom level from a SeekView value, jumping ahead of queued work on
 * SynoriaApplication.zorroHandler, then notifies the ScaleCallBack through mHandler. The level
 * change is wrapped in a start and end scroll at (0,0).
 */
package com.synoria.runnable;

import android.os.Handler;
import android.os.Message;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.ScaleCallBack;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SeekView;

public class ScaleRunnable implements Runnable
{

	private int prog;
	private CTopWnd ctopwnd;
	private final int scale_level=1;
	private ScaleCallBack callback;
	/**
	 * Bound to the constructing thread's looper, so onScale runs there; a null callback is
	 * skipped.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) 
			{
				case scale_level:
					if(callback!=null)
					{
						callback.onScale();
					}
					break;
			}
		};
	};
	public ScaleRunnable(int prog, CTopWnd ctopwnd, ScaleCallBack callback)
	{
		this.callback=callback;
		this.prog=prog;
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
				CTopWnd.SetLevel(prog);
				CTopWnd.Apply();
				ctopwnd.JavaUpdate(0);
				CTopWnd.OnMapEndScroll(0, 0, 0);
				mHandler.sendEmptyMessage(scale_level);
			}
		});
		SeekView.removeRunnable(this);
	}
}
