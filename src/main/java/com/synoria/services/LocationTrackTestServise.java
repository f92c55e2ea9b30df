/*
 * Replays recorded GPS fixes from gpstrack.txt in external storage as if they were live positions.
 * startTrackTest opens the file and schedules trackTimerTask every 333 ms. Each tick posts
 * jniSetGPSDataTrack to SynoriaApplication.zorroHandler and broadcasts the last parsed speed. That
 * runnable parses one line into CTopWnd.SetSaveGPSData and reopens the file at its end, so the
 * track loops until closeTrackTest cancels the timer and closes the readers.
 */
package com.synoria.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class LocationTrackTestServise
{
	private Context context;
	/**
	 * Holds the last constructed instance; getInstance returns it, or null before any
	 * construction.
	 */
	private static LocationTrackTestServise instance = null;
	trackTimerTask playRealTask;
	private Timer timer;
	BufferedReader bufferedReader = null;
	InputStreamReader read = null;
	/**
	 * Latest parsed values; fSpeed is what each tick broadcasts and stays 0 until a line is
	 * parsed.
	 */
	float fSpeed = 0.0f;
	double dLati=0.0, dLongi=0.0;
	float fAngle=0.0f;
	public LocationTrackTestServise(Context context)
	{
		this.context = context;
		instance = this;
	}
	public void startTrackTest(boolean isTrack)
	{				
		// Nothing happens when isTrack is false or the file is absent.
		if (isTrack)
		{
			File sdCardDir = Environment.getExternalStorageDirectory();
			File file = new File(sdCardDir, "gpstrack.txt");
			if (file.isFile() && file.exists())
			{
				try
				{
					read = new InputStreamReader(new FileInputStream(file));

					bufferedReader = new BufferedReader(read);					
					timer = new Timer();
					playRealTask = new trackTimerTask();
					timer.schedule(playRealTask, 0, 333);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	public static LocationTrackTestServise getInstance()
	{
		if (instance != null)
		{
			return instance;
		}
		return null;
	}
	
	public void closeTrackTest()
	{
		Debuglog.i("tracktimer", "close");
		if(timer != null) {
			Debuglog.i("tracktimer", "closed");
			timer.cancel();
		}
		if(playRealTask != null) {
			playRealTask.cancel();
		}
		
		try
		{
			if(bufferedReader != null) {
				bufferedReader.close();
			}
			if(read!=null) {
				read.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	class trackTimerTask extends TimerTask
	{		
		
		@Override
		public void run()
		{			
				if (SynoriaApplication.zorroHandler!=null)
				{
					// Removing before posting keeps at most one parse pending on the handler, so
					// slow processing skips ticks instead of queuing them.
					SynoriaApplication.zorroHandler.removeCallbacks(jniSetGPSDataTrack);
					SynoriaApplication.zorroHandler.post(jniSetGPSDataTrack);
				}


				Intent intent = new Intent();
				intent.setAction("com.synoria.action.service.position");
				Bundle bundle = new Bundle();
				// This speed comes from an earlier parse, since parsing happens later on the
				// handler's thread.
				bundle.putFloat("speed", fSpeed);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
		}
	}
	
	private Runnable jniSetGPSDataTrack = new Runnable() 
	{			
		@Override
		public void run() 
		{
			
			try {
				String lineTxt = bufferedReader.readLine();
				if(lineTxt == null) {
					// end of track reached: reopen the file and start over
					if(timer != null) {
						Debuglog.i("tracktimer", "closed2");
						timer.cancel();
					}
					if(bufferedReader != null) {
						bufferedReader.close();
					}
					if(read != null) {
						read.close();
					}
					// The timer was cancelled above; startTrackTest opens fresh readers and
					// schedules a new timer.
					startTrackTest(true);
					lineTxt = bufferedReader.readLine();
				}
				// Skips blank lines. If the file ends here, this tick sends nothing and the
				// next tick reopens the file.
				while(lineTxt != null && TextUtils.isEmpty(lineTxt)) {
					lineTxt = bufferedReader.readLine();
				}
				if(lineTxt == null) {
					return;
				}
					
				// line format: latitude,longitude,altitude,speed,bearing,accuracy,...
				int index = lineTxt.indexOf(',');
				// Example: 30.5,114.2,20.0,12.5,90.0,5.0,1 gives latitude 30.5, longitude 114.2,
				// altitude 20.0, speed 12.5, bearing 90.0 and accuracy 5 after the int cast.
				double Latitude = Double.valueOf(lineTxt.substring(0, index));
				lineTxt = lineTxt.substring(index+1);
				dLati = Latitude;
				
				index = lineTxt.indexOf(',');
				double Longitude = Double.valueOf(lineTxt.substring(0, index));
				lineTxt = lineTxt.substring(index+1);
				dLongi = Longitude;				
				if (SynoriaApplication.isTaxiDriving)
				{
					SynoriaApplication.dLati=dLati;
					SynoriaApplication.dLongi=dLongi;
				}
				
				index = lineTxt.indexOf(',');
				double Altitude = Double.valueOf(lineTxt.substring(0, index));
				lineTxt = lineTxt.substring(index+1);
				
				index = lineTxt.indexOf(',');
				float Speed = Float.valueOf(lineTxt.substring(0, index));
				lineTxt = lineTxt.substring(index+1);
				fSpeed = Speed;
				
				index = lineTxt.indexOf(',');
				float Bearing = Float.valueOf(lineTxt.substring(0, index));
				lineTxt = lineTxt.substring(index+1);
				fAngle = Bearing;
				
				index = lineTxt.indexOf(',');
				// Accuracy needs a comma after it; on a line that ends at the sixth field,
				// substring throws and the line is skipped by the catch below.
				float Accuracy = Float.valueOf(lineTxt.substring(0, index));
				lineTxt = lineTxt.substring(index+1);
				
				int iGpsType=lineTxt.indexOf(',');

			    // The fix is stamped with the current time, not a time taken from the file.
			    long Time = System.currentTimeMillis();

				CTopWnd.SetSaveGPSData(true, Time, Altitude, Speed, Bearing, 0.0f, Latitude, Longitude, false, false, (int) Accuracy);
			} 
			catch (IOException e) {				
				e.printStackTrace();
			}	
			catch (NumberFormatException | IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	};	
}
