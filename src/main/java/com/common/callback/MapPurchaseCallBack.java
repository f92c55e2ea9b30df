/*
 * Callback that hands a DownloadInfo to the implementer's purchaseMap handler.
 */
package com.common.callback;

import com.common.beans.DownloadInfo;

public interface MapPurchaseCallBack {
	public void purchaseMap(DownloadInfo info);
}
