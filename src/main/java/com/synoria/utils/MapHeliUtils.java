/*
 * Turns readings passed as float arrays into map camera changes. The rotation methods nudge a
 * stored angle and the zoom methods step the level read from CTopWnd. getFlightPosition moves a
 * point along CTopWnd's angle by speed and elapsed time and adds to a running distance.
 * mapViewHeightValue looks up a height for a zoom level in a resource table.
 */
package com.synoria.utils;

import android.content.Context;

import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.dorlanor.R;

public class MapHeliUtils{
	private float sensorAngle ;
	private int goAheadOrBack ;
	private String[] mapViewHeight ;
	private Context mContext;
	private float totalDistance;
	public static boolean isAutoPilot = false;
	
	public MapHeliUtils(Context context){
		super();
		this.sensorAngle  = 0;
		this.goAheadOrBack = 1;
		this.totalDistance = 0;
		
		mapViewHeight = context.getResources().getStringArray(R.array.map_view_height);
	}
	public int getGoAheadOrBack() {
		return goAheadOrBack;
	}
	public void setGoAheadOrBack(int goAheadOrBack) {
		this.goAheadOrBack = goAheadOrBack;
	}
	
	public float getTotalDistance() {
		return totalDistance;
	}
	public void setTotalDistance(float totalDistance) {
		this.totalDistance = totalDistance;
	}
	
	
	public float rotationInPortraitMode(float[] values) {
		/*竖屏状态下水平球形运动*/
		if(values[0] >= 1.5 && values[0] <= 9){
			// Readings in [1.5, 9] turn the angle by +0.01 per call and readings in (-9, -1.5) by
			// -0.01; values near zero or beyond ±9 leave it unchanged.
			sensorAngle += 0.01f;
		}else if(values[0] > -9 && values[0] < -1.5){
			sensorAngle -= 0.01f;
		}
		return sensorAngle;
	}
	
	public float rotationInHorizontalMode(float[] values){
		/*横屏状态下水平球形运动*/
		if(values[1] >= 1.5 && values[1] <= 9){
			sensorAngle += 0.01f;
		}else if(values[1] > -9 && values[1] < -1.5){
			sensorAngle -= 0.01f;
		}
		return sensorAngle;
	}
	
	public MPoint getFlightPosition(MPoint initPosition, double startTime, float heliSpeed){
		double lastTime = System.currentTimeMillis(); 
		MPoint flightPoint = initPosition;
		// Distance is elapsed seconds times speed times direction: speed 10 with 2000 ms since
		// startTime gives 20, or -20 when goAheadOrBack is -1. initPosition is changed in place
		// and returned.
		float distance = (float)(goAheadOrBack*heliSpeed*(lastTime-startTime)/1000);
		float angle = CTopWnd.GetAngle();
		flightPoint.y = Tools.operFloat(Tools.operFloat(distance,(float)Math.cos(angle),CommonConstant.FLOATMUL),flightPoint.y,CommonConstant.FLOATADD);
		flightPoint.x = Tools.operFloat(Tools.operFloat(distance,(float)Math.sin(angle),CommonConstant.FLOATMUL),flightPoint.x,CommonConstant.FLOATADD);
		totalDistance += distance;
		return flightPoint;
	}
	
	
	public float zoomLevelInPortraitMode(float[] values){
		/*竖屏状态下水平运动镜头*/
		if(values[1] >= 4 && values[1] <= 9 ){
			if(CTopWnd.GetLevel() < 18){
				return CTopWnd.GetLevel() + 0.05f;
			}
		}
		else if(values[1] >= -9 && values[1] <= -1  ){
			return CTopWnd.GetLevel() - 0.5 > 0 ? CTopWnd.GetLevel() - 0.05f : CTopWnd.GetLevel();
		}
		// Returning 0 means no change: it comes back in the neutral range or at level 18 and
		// above, rather than the current level.
		return 0;
	}
	
	public int mapViewHeightValue(float currentZoomLevel){
		// Rounds to one decimal and uses tenths minus one as the index: 1.96 rounds to 2.0 and
		// reads entry 19, and indexes past the end read the last entry.
		float levelValue = (float)(Math.round(currentZoomLevel*10))/10;
		String levelString;
		if(((int)(levelValue*10)) -1 < mapViewHeight.length ){
			levelString = mapViewHeight[((int)(levelValue*10)) - 1];
			return Integer.valueOf(levelString);
		}else{
			levelString = mapViewHeight[mapViewHeight.length - 1];
			return Integer.valueOf(levelString);
		}
	}
	
	public float zoomLevelInHorizontalMode(float[] values){
		/*横屏状态下水平方向运动镜头*/
		if(values[0] >= 4 && values[0] <= 9){
			if(CTopWnd.GetLevel() < 18){
				return CTopWnd.GetLevel() + 0.02f;
			}
		}
		else if(values[0] >= -9 && values[0] <= -1 ){
			return CTopWnd.GetLevel() - 0.5 > 0 ? CTopWnd.GetLevel() - 0.02f : CTopWnd.GetLevel();
		}
		return 0;
	}
	
	
}
