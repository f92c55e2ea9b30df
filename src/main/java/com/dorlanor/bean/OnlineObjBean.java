/*
 * Generic container holding a POI list, a guide list whose element type T is chosen by the user of
 * the class, and one trip's specific detail under the field Trip.
 */
package com.dorlanor.bean;

import java.util.List;

public class OnlineObjBean<T> {
	private List<PoiBean> poilist;
    private List<T> guidelist;
    private TripSpecificDetail Trip;
	public List<PoiBean> getPoilist() {
		return poilist;
	}
	public void setPoilist(List<PoiBean> poilist) {
		this.poilist = poilist;
	}

    public List<T> getGuidelist() {
        return guidelist;
    }

    public void setGuidelist(List<T> guidelist) {
        this.guidelist = guidelist;
    }

    public TripSpecificDetail getTrip() {
        return Trip;
    }

    public void setTrip(TripSpecificDetail trip) {
        Trip = trip;
    }
}
