/*
 * Rotates the map to an angle given in degrees, then turns a compass image to match. Pending
 * instances sit in a static list, so removeFromHandle can cancel all of them from
 * SynoriaApplication.zorroHandler at once.
 */
package com.synoria.runnable;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class RotateMapRunnable implements Runnable
{
	private int degree;
	private ImageView img;
	private int flag;
	private final int ROTATE_COMPASS=1;
	public static List<Runnable> mRunnList = new ArrayList<Runnable>();
	/**
	 * Synchronized on the class so adds, removes and the cancel-all loop do not interleave.
	 */
	public synchronized static void addRunnable(Runnable runn) {
		mRunnList.add(runn);
	}
	public synchronized static void removeRunnable(Runnable runn) {
		mRunnList.remove(runn);
	}
	public synchronized static void removeFromHandle()
	{
		for (Runnable runnable : mRunnList) {
			SynoriaApplication.zorroHandler.removeCallbacks(runnable);
		}
		mRunnList.clear();
	}
	
	public RotateMapRunnable(int degree, ImageView img, int flag)
	{
		this.degree=degree;
		this.img=img;
		this.flag=flag;
		addRunnable(this);
	}
	
	private Handler mhandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ROTATE_COMPASS:
				// The compass turns opposite to the map: degree 90 gives 270.
				Tools.setIconRotate(360-degree, img);
				break;

			default:
				break;
			}
			
		}
	};
	
	@Override
	public void run()
	{
		CTopWnd.SetAngle(Tools.degree2Radia(degree));
		if(flag==1)
		{
			// Flag 1 also sets the car heading to the angle just stored.
			CTopWnd.SetCarAngle(CTopWnd.GetAngle());
		}
		CTopWnd.Apply();
		SynoriaApplication.m_topWnd.JavaUpdate(0);
		// Drops any queued compass update first, so only the latest is pending.
		mhandler.removeMessages(ROTATE_COMPASS);
		mhandler.sendEmptyMessage(ROTATE_COMPASS);
		removeRunnable(this);
	}
}
