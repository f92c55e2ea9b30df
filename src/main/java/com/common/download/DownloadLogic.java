/*
 * Passes download progress to registered listeners: the service calls notification with a city id,
 * bytes done, total and an optional speed text, and each listener in the shared static list gets
 * loading with those values in registration order.
 */
package com.common.download;

import java.util.LinkedList;
import java.util.List;

public class DownloadLogic
{
	/**
	 *  通知界面更新数量
	 * @param speed 可传空
	 */
	public void notification(int cityId, long p, long t , String speed)
	{
		for (int i = 0; i < downloadinglisteners.size(); i++)
		{
			downloadinglisteners.get(i).loading(cityId, p, t , speed);
		}
	}

	public static Downloadinglistener listener;

	public interface Downloadinglistener
	{
		void loading(int p, long l, long t , String speed);
	}

	public void setDownloadListener(Downloadinglistener list)
	{
		this.downloadinglisteners.add(list);
	}

	public void removeListener(Downloadinglistener list)
	{
		this.downloadinglisteners.remove(list);
	}

	/**
	 * Static, so listeners added through any instance are shared; a listener added twice is called
	 * twice.
	 */
	public static List<Downloadinglistener> downloadinglisteners= new LinkedList<Downloadinglistener>();

	
	 public static DownloadLogic instance;
	 
	 public static DownloadLogic getInstance() {
	        if (instance == null) {
	            instance = new DownloadLogic();
	        }
	        return instance;
	    }
	
}
