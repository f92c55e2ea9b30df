/*
 * Snapshot of guidance display state covering maneuvers, roads, warnings, snap warnings, cameras,
 * speed, trip progress, 3D pictures, junction views, lanes, exits, rest areas and traffic. It has
 * only public fields. Numeric distances, progress values, indexes and limits mostly start at -1,
 * while ids start at 0 and picture names start empty. The lane, exit, rest and traffic arrays
 * start null and are filled by other code.
 */
package com.synoria.bean;

public class GuidanceInfoBean {
    public boolean bWithDestination = true;
    public String sManeuPicName1 = "";
    public int nManeuRoadType1 = 0;
    public int nManeu1ExitType = 0;
    public String sManeuPicName2 = "";
    public int nManeuRoadType2 = 0;
    /**
     * Starts at -1, which is distinct from a real distance of 0.
     */
    public int nDistToCross = -1;
    public int nProgressvalue = -1;
    public int nNewProgressvalue = -1;
    public int nManeuIndex1 = 0;
    public int nManeuIndex2 = 0;
    public String sCurRoadName = "";
    public String sNextRoadName = "";

    public int nCurRoadType = 0;
    public int nNextRoadType = 0;//0 pavedroad, 1unpavedroad, 2 highway, 3 car park
    public String sWarningPicName = "";
    public int nWarningDist = -1;
    public boolean bNormalDistFormat = true;
    public int nWaringSL = -1;
    public boolean bNormalSLDrawing = true;

    /**
     * Poi ids default to 0, but the segment index defaults to -1, so the two kinds of field need
     * different empty checks.
     */
    public int nWarningPoiId = 0;
    public boolean bTrafficSignWarning = true;
    public int nWarningSegIndex = -1;

    public String sSnapWarningPicName = "";
    public boolean bShowSnapWarning = false;
    public int nSnapWarningDist = -1;

    public int nSnapWarningPoiId = 0;
    public boolean bClickShowPic = false;
    public long lSnapServerPoiId = 0;//it is used for snap poi

    public String sCameraPicName = "";
    public int nCameraProgress = -1;
    public int nCameraSL = -1;
    public int nCameraSLDrawingType = 0;

    public int nCameraPoiId = 0;
    public float fCameraPosX = 0;
    public float fCameraPosY = 0;
    public int nCameraPoiType = 0;

    public String sCameraBottomIconName = "";

    /**
     * Speed and speed-limit values start at -1. The unit of the limit follows bSLunitkph.
     */
    public int nCurSpeedKph = -1;
    public boolean bOverSpeed = false;
    public boolean bNormalSLType = true;
    public int nSpeedlimit = -1;
    public boolean bSLunitkph = true; // mile or kph
    public int nSLTSTypeId = -1; //normal background, 1 red background, 2 yellow background

    public int nRemainDis = -1;
    public int nPassedDis = -1;
    public int nRemainTime = -1;
    public int nPassedTime = -1;
    public String s3DPicName = "";
    public String s3DPicArrowName = "";
    public boolean bShowOnLeft = true;
    public boolean b3DFullScreen = false;
    public int n3DPicIndex = -1;

    public String sJVBg = "";
    public String sJVArrow = "";
    public String sJVSVG = "";
    public int nDisplayType = 0; //0 minimap, 1 jv

    /**
     * Holds strings despite its prefix. It starts null, so readers need a null check before taking
     * its length.
     */
    public String[] nLanes = null;
    /**
     * Both arrays hold GuidanceHighwayBean entries, and both are null until set.
     */
    public GuidanceHighwayBean[] sExitinfo = null;
    public GuidanceHighwayBean[] sRestinfo = null;
    /**
     * Null until set. Each entry pairs a distance with a flow type.
     */
    public GuidanceTrafficBean[] vTrafficinfo = null;

    public boolean bCameraForbidCountry = false;
    public boolean bIsInChina = false;
}
