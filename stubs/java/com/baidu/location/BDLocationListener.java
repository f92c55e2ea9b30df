// Stand-in for the Baidu location SDK's listener (a location device service).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
