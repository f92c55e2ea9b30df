/*
 * Holds one current object and passes it to a listener when it is set. It also converts
 * public-transport roadbook beans into RoadbookInfoBean entries. One instance is created on the
 * first getInstance call.
 */
package com.synoria.map.logics;

import com.synoria.bean.RoadbookInfoBean;
import com.synoria.jnibean.PublicRoadbookBean;

import java.util.ArrayList;
import java.util.List;

public class RouteLogic {
	private static RouteLogic instance;
	private List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();
	private Object mObject;
	private RouteLogic() {
	}

	public void addListener(DataChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DataChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Only the last listener in the list is called, so an earlier listener hears nothing until the
	 * later ones are removed.
	 */
	private void notifyChange() {
		if (null != listeners && listeners.size() > 0) {
			listeners.get(listeners.size() - 1).onChange(mObject);
		}
	}

	public static RouteLogic getInstance() {
		if (instance == null) {
			instance = new RouteLogic();
		}
		return instance;
	}

	public void add(Object o) {
		mObject = o;
		notifyChange();
	}

	/**
	 * The argument is ignored and no listener is notified; the stored object is simply cleared.
	 */
	public void remove(Object o) {
		mObject = null;
	}
	
	/**
	 * Returns null, not an empty list, for null or empty input. Otherwise it returns one entry per
	 * element, in the same order, each built as in publicToRoadbook.
	 */
	public List<RoadbookInfoBean> publicToRoadbookList(List<PublicRoadbookBean> mList)
	{
		List<RoadbookInfoBean> list = null;
		if (null != mList && mList.size() > 0) {
			int l = mList.size();
			list = new ArrayList<RoadbookInfoBean>(l);
			for (int i = 0; i < l; i++) {
				PublicRoadbookBean publicBean = mList.get(i);
				RoadbookInfoBean roadBean = new RoadbookInfoBean();
				roadBean.nIndex = publicBean.nIndex;
				roadBean.sTurnPic = publicBean.strModePic;
				roadBean.nDistance = publicBean.nDistance;
				// Mode type 3 with at least two stations takes the first and last station as the
				// names; for example, stations [X, Y, Z] give current X and next Z. Any other case
				// uses the line name for both.
				if (publicBean.nModeType == 3
						&& publicBean.stations.length >= 2) {
					roadBean.sCurRoadName = publicBean.stations[0].stationName;
					roadBean.sNextRoadName = publicBean.stations[publicBean.stations.length - 1].stationName;
				} else {
					roadBean.sCurRoadName = publicBean.strlinename;
					roadBean.sNextRoadName = publicBean.strlinename;
				}
				roadBean.nCurRoadType = 0;
				roadBean.nNextRoadType = 0;
				roadBean.bIsTrafficBook = false;
				roadBean.nTrafficFlowLength = 0;
				list.add(roadBean);
			}
		}
		return list;
	}
	public RoadbookInfoBean publicToRoadbook(PublicRoadbookBean publicBean)
	{
		RoadbookInfoBean roadBean = new RoadbookInfoBean();
		roadBean.nIndex = publicBean.nIndex;
		roadBean.sTurnPic = publicBean.strModePic;
		roadBean.nDistance = publicBean.nDistance;
		if (publicBean.nModeType == 3
				&& publicBean.stations.length >= 2) {
			roadBean.sCurRoadName = publicBean.stations[0].stationName;
			roadBean.sNextRoadName = publicBean.stations[publicBean.stations.length - 1].stationName;
		} else {
			roadBean.sCurRoadName = publicBean.strlinename;
			roadBean.sNextRoadName = publicBean.strlinename;
		}
		roadBean.nCurRoadType = 0;
		roadBean.nNextRoadType = 0;
		roadBean.bIsTrafficBook = false;
		roadBean.nTrafficFlowLength = 0;
		return roadBean;
	}
	
}
