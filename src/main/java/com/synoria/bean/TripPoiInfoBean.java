/*
 * Serializable POI record holding names, ids, picture, two float points, city, address, sponsor,
 * recommendation and icon values, package paths, rank and counts, plus three display flags and
 * static POI fields, all public and mutable.
 */
package com.synoria.bean;

import java.io.Serializable;

public class TripPoiInfoBean  implements Serializable{
            public  String name;
            public  String simpleName;
            /**
             * Both a long m_lPoiId and an int m_PoiId exist and nothing here keeps them in step,
             * so each must be set on its own.
             */
            public  long   m_lPoiId;
            public  long   m_lPicId=0;
            public  float  pointx;
            public  float  pointy;
            public  String m_strSummary=null;
            public  String            cityname;
            public  int             m_OrigPoitype=0;
            public  int             m_PoiId;
            public  int             m_poiType;
            public  String            strAddress;
            public  int        m_poiSponsorType=0; //sponsor poi
            public  int        m_poiRecommendedType=0;
            public  String     m_iconName="";
            public  int        m_nPackageId=0;
            public  String     m_sZipFullPath="";
            public  String     m_sOnlineRelativePath="";
            public  float      m_fRank=0.0f;
            public  int        m_nLikeNumber=0;
            public  int        m_nReadNumber=0;
            public  int        m_nReviewNumber=0;
    public boolean isTopView=false;
    public boolean isShowDeleteView=false;
    public boolean isFooterView=false;
    public String m_sStaticName = "";
    public int m_nStaticLat = 0;
    public int m_nStaticLng = 0;


}
