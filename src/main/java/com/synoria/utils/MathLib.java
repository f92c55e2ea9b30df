/*
 * Converts between WGS84 latitude/longitude and ellipsoidal Mercator coordinates, and derives
 * distances and search rectangles from them. LatLon2Mercat and Mercat2LatLon are inverse paths:
 * the forward one uses the exact ellipsoid formula, and the reverse one corrects a conformal
 * latitude with a sine series. GetRectByPtRadius turns a radius into Mercator units through the
 * polynomial scale factor from GetMetersPerMecat. GetLatLonDistance computes a haversine distance
 * on a sphere. All members are static and keep no state between calls.
 */
package com.synoria.utils;

import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.bean.MRect;

public class MathLib {

	public static final double EUN_WGS84 =   0.081819190842622;
	public static final double AXE_WGS84 = 6378137.0;
	public static final double d1A0=1.0012780271254;
	public static final double d1A1=-4.68580645722339e-09;
	public static final double d1A2=-9.79106039352511e-15;	
						
	public static final double d2A0=1.13716479357637;
	public static final double d2A1=-7.67636036551257e-08;
						
	public static final double d3A0=1.29557922817658;		
	public static final double d3A1=-1.22038672450895e-07;
	public static final double d3A2=3.23392601934882e-15;
	
	public static final double E_VALUE=2.71828183;
	
	public static final double C2 = 0.0033560695588;
	public static final double C4 = 0.0000065700353;
	public static final double C6 = 0.0000000176221;
	public static final double C8 = 0.0000000000608;
	
	/**
	 * compute the meters per mercator unit at the given mercator y, using a piecewise polynomial
	 * @param dYInMecat mercator y
	 * @return meters per mercator unit
	 */
	public static float GetMetersPerMecat(float dYInMecat)
	{
		float dK=0.0f;
		// The factor is symmetric about the equator, so southern y values use their absolute
		// value.
		if(dYInMecat<0)
			dYInMecat=-dYInMecat;
		// Three polynomial bands split at |y| 3675532 and 7326837; at y=0 the first band gives
		// d1A0, about 1.0013.
		if (dYInMecat<3675532.00){
			dK=(float)(d1A0+dYInMecat*(d1A1+dYInMecat*d1A2));		
		}
		else if(dYInMecat<7326837.00){
			dK=(float)(d2A0+dYInMecat*d2A1);
		}		
		else{
			dK=(float)(d3A0+dYInMecat*(d3A1+dYInMecat*d3A2));	
		}
		
		return dK;
	}	
	
	public static MRect GetRectByPtRadius(MPoint ptCenter,float nRadius)
	{
		double dK = GetMetersPerMecat(ptCenter.y);
		// Dividing by the factor turns the radius into Mercator units: at y=0 a radius of 1000
		// becomes a half-side of about 998.7.
		float fRadius = nRadius / (float) dK;
		MRect rectResult = new MRect(ptCenter.x - fRadius, ptCenter.x
				+ fRadius, ptCenter.y - fRadius, ptCenter.y + fRadius);

		return rectResult;
	}

    public static double DEG2RAD(double deg)
    {
        return(deg * 0.017453292519444444444444444444444444444444);
    }
    public static double RAD2DEG(double rad)
    {
        return rad * 57.29577951471995;
    }

	/**
	 * translate the latitude and longitude coordinates into the mercator coordinates
	 * @return the mercator coordinates
	 */
	public static MPoint LatLon2Mercat(double dLati, double dLongi)
	{
        MPoint ptInMecat = new MPoint();
        // Exactly (0,0) is treated as no position and returns the freshly constructed MPoint
        // without setting x or y.
        if (Double.compare(dLati, 0) != 0 || Double.compare(dLongi, 0) != 0)
        {
            double l = DEG2RAD(dLati);
            double lSin = Math.sin(l);

            // x is the semi-major axis times the longitude in radians; y adds the eccentricity
            // term to ln(tan(pi/4 + lat/2)).
            ptInMecat.x = (float) DEG2RAD(MathLib.AXE_WGS84 * dLongi);
            double alpha = (1.0 - MathLib.EUN_WGS84 * lSin) / (1.0 + MathLib.EUN_WGS84 * lSin);
            ptInMecat.y = (float) (MathLib.AXE_WGS84 * (Math.log(Math.tan(l / 2.0 + 0.78539816339744830962)) + (MathLib.EUN_WGS84 / 2.0) * Math.log(alpha)));
        }
        return ptInMecat;
	}

	/**
	 * translate the mercator coordinates into the latitude and longitude coordinates
	 * @param pt mercator coordinates
	 * @return latitude and longitude
	 */
	public static LatLngPoint Mercat2LatLon(MPoint pt)
	{

	    LatLngPoint ptInLatLng = new LatLngPoint();
        double l = pt.x;
        ptInLatLng.dlng = RAD2DEG((l / MathLib.AXE_WGS84));
        double M_PI_2=1.57079632679489661923;

        double fai;
        double dL;
        double e;
        // Mercator y over the axis gives the conformal latitude 2*atan(e^(y/a)) - pi/2, which the
        // sine series below then corrects to geodetic latitude.
        e = Math.atan(Math.pow(E_VALUE, pt.y / MathLib.AXE_WGS84));
        fai = e * 2 - M_PI_2;

        dL = fai + C2 * Math.sin(2 * fai) + C4 * Math.sin(4 * fai) + C6 * Math.sin(6 * fai) + C8 * Math.sin(8 * fai);
        ptInLatLng.dlat = RAD2DEG(dL);
        return ptInLatLng;
	}

    private static double rad(double d){
        return d*3.1415926535897932384626/180.0;
    }
    public static double GetLatLonDistance(double lat1,double lng1,double lat2, double lng2)
    {

        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);

        // Haversine formula on a sphere whose radius is EARTH_RADIUS in kilometres.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * EARTH_RADIUS;
        // Scales kilometres to metres. Math.round yields a long and the division by 10 is integer,
        // so 1.23456 km gives 12346/10 = 1234 metres.
        s = Math.round(s * 10000) / 10;
        return s;
    }
    private static double EARTH_RADIUS = 6378.137;
}
