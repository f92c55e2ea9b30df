package com.synoria.jobs.trips;

import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.jnibean.RecommendPOIBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine stand-in with a map that knows POIs: POI n is "Poi n", its static name "static n". */
@Implements(CTopWnd.class)
public class ShadowTripEngine extends ShadowCTopWnd {

    @Implementation
    public static RecommendPOIBean[] GetRecommendInfoByPoiIds(int[] poiIds) {
        RecommendPOIBean[] beans = new RecommendPOIBean[poiIds.length];
        for (int i = 0; i < poiIds.length; i++) {
            beans[i] = new RecommendPOIBean();
            beans[i].m_lItemId = poiIds[i];
            beans[i].m_strTitle = "Poi " + poiIds[i];
        }
        return beans;
    }

    @Implementation
    public static StaticPOIInfo GetStaticInfoByPoiID(int nPoiId) {
        StaticPOIInfo info = new StaticPOIInfo();
        info.m_sStaticName = "static " + nPoiId;
        return info;
    }

    @Implementation
    public static int GetPoiIDByStaticInfo(StaticPOIInfo staticPOIInfo) {
        return Integer.parseInt(staticPOIInfo.m_sStaticName.substring("static ".length()));
    }
}
