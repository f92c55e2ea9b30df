/*
 * Listener that receives a DownloadInfo on a click, together with a boolean status, or on a long
 * click.
 */
package com.common.callback;

import com.common.beans.DownloadInfo;

public interface DownloadingViewClickBack {
	public void onClick(DownloadInfo dataInfo,boolean status);
	
	public abstract void onLongClick(DownloadInfo dataInfo);
}
