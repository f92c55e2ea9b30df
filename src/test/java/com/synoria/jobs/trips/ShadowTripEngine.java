package com.synoria.jobs.trips;

import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.jnibean.RecommendPOIBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine stand-in with a map that knows POIs: POI n is "Poi n", its static name "static n"; a tap finds the Fontana di Trevi. */
@Implements(CTopWnd.class)
public class ShadowTripEngine extends ShadowCTopWnd {

    /** The street point under the map picker's flag: the same place. */
    @Implementation
    public static SearchResultItem[] SelectMapStreetPoint(int x, int y, boolean street) {
        // Both picks give the same fountain, whatever x, y and street are.
        return SelectMapPoint(x, y);
    }

    @Implementation
    public static SearchResultItem[] SelectMapPoint(int x, int y) {
        SearchResultItem fountain = new SearchResultItem();
        fountain.m_poiId = 30;
        // The result text and the simple name are both set, so either one reads "Fontana di
        // Trevi".
        fountain.m_strResultText = fountain.m_strSimpleName = "Fontana di Trevi";
        // The tests check posX=12.48, the x of this point.
        fountain.m_fx = 12.48f;
        fountain.m_fy = 41.9f;
        return new SearchResultItem[] {fountain};
    }

    @Implementation
    public static RecommendPOIBean[] GetRecommendInfoByPoiIds(int[] poiIds) {
        RecommendPOIBean[] beans = new RecommendPOIBean[poiIds.length];
        for (int i = 0; i < poiIds.length; i++) {
            beans[i] = new RecommendPOIBean();
            beans[i].m_lItemId = poiIds[i];
            // The title follows "Poi n" from the id given, in the same order as poiIds.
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
        // Inverse of GetStaticInfoByPoiID: "static 30" gives 30; a name not made there throws
        // NumberFormatException.
        return Integer.parseInt(staticPOIInfo.m_sStaticName.substring("static ".length()));
    }
}
