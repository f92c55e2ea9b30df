/*
 * Saves and restores the last shared map state as one comma-separated line in the file
 * "lastMapStatus" through FileUtil. Reading goes by position, so both methods must keep the same
 * seven-field order: package name, point x, point y, position style, angle, zoom level, map mode.
 */
package com.common.utils.tools;

import com.common.beans.AppSharePositionBean;
import com.common.beans.CommonMPoint;
import com.common.file.FileUtil;

public class AppShareLastStatusTool {
	public static void saveLastStatus(AppSharePositionBean shareBean) {
		try{
			// A comma inside the package name would shift every later field on reading; any
			// failure here, including a null point, is swallowed.
			FileUtil.writeString(shareBean.getLastPackageName()+","+shareBean.getLastPoint().x+","+shareBean.getLastPoint().y+","+shareBean.getLastPosStyle()+","+shareBean.getLastAngle()+","+shareBean.getLastZoomLevel()+","+shareBean.getLastMapMode(), "lastMapStatus");
		}catch(Exception e){
			
		}
	}
	
	public static AppSharePositionBean getLastStatus() {
		AppSharePositionBean lastShareBean = new AppSharePositionBean();
		try{
			// If the file is missing, short or unparsable, the exception is swallowed and the bean
			// keeps only the fields set before the failure.
			StringBuilder sb = FileUtil.readString("lastMapStatus");
	        String[] position = sb.toString().split(",");
	        String packageName = position[0];
	        String startPostionX = position[1];
	        String startPostionY = position[2];
	        String posStyle = position[3];
	        String lastAngle = position[4];
	        String lastZoomLevel = position[5];
	        String lastMapMode = position[6];
	        lastShareBean.setLastPoint(new CommonMPoint(Float.valueOf(startPostionX),Float.valueOf(startPostionY)));
	        lastShareBean.setLastPackageName(packageName);
	        lastShareBean.setLastPosStyle(Integer.valueOf(posStyle));
	        lastShareBean.setLastAngle(Float.valueOf(lastAngle));
	        lastShareBean.setLastZoomLevel(Float.valueOf(lastZoomLevel));
	        lastShareBean.setLastMapMode(Integer.valueOf(lastMapMode));
		}catch(Exception e){
			
		}
        return lastShareBean;
	}
}
