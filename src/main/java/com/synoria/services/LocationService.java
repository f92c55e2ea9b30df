/*
 * Collects positions from three sources (the platform GPS provider, the platform network provider
 * and the Baidu location client). It turns them into native GPS data, intents broadcast to the app
 * and a one-time location-success notification. Callers use the static action methods, which all
 * go through startService, and onStart switches on the intent action to start or stop listening.
 * bGPSValid is the shared switch: once a GPS reading has arrived, network and Baidu readings still
 * count toward the first-located step but are no longer written through CTopWnd.SetSaveGPSData.
 * Between real GPS readings, the GPSForecast thread extrapolates each reading forward twice and
 * posts the results on SynoriaApplication.zorroHandler.
 */
package com.synoria.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.map.bean.LocationSuccessBean;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 *
 * 位置服务
 */
public class LocationService extends Service {
    private static final String TAG = "GpsActivity";
    /**
     * Static and public, so it is shared by everything that reads it. sendLocatedBroadcast sets
     * it, and nothing in this class sets it back to false, so the first-located step runs at most
     * once while the class stays loaded.
     */
    public static boolean bLocated = false;
    /**
     * Position of the first reading as returned by MathLib.LatLon2Mercat; locationSuccess passes
     * its x and y to CTopWnd.GetPackageIdByPt.
     */
    public static MPoint ptLocated = new MPoint();
    /**
     * These action strings are only compared inside onStart; an intent without an action is
     * handled as ACTION_START.
     */
    private static final String ACTION_START = "action start";
    private static final String ACTION_STOP = "action stop";
    private static final String ACTION_START_GPS = "action start gps";
    private static final String ACTION_STOP_GPS = "action stop gps";
    private static final String ACTION_LOW_ACCURACY = "action low accuracy";

    /**
     * Created anew on each ACTION_START that passes the bStop check, and stopped in onDestroy.
     */
    private LocationClient mBaiduLocationClient = null;
    private BDLocationListener bdListener = new BaiduListener();

    //GPS
    private boolean isOpenGPS;
    private long lastGPSUpdateTime = 0;
    private List<String> providers;
    private LocationManager locationManager;
    private boolean isCon = true;
    private Timer timer = null;

    /**
     * True from the first GPS reading until the GPS provider reports disabled; while it is true,
     * network and Baidu readings are not written through SetSaveGPSData.
     */
    private boolean bGPSValid = false;
    /**
     * Its thread is started by ACTION_START through setState(true) and told to end in onDestroy.
     */
    private GPSForecast mGpsForecast = new GPSForecast();

    public void onCreate(Bundle savedInstanceState){}

    /**
     * Each action method builds an explicit intent for this service on the application context and
     * sends it with startService, so even the stop requests arrive in onStart rather than through
     * stopService.
     */
    public static void actionStart() {
    	Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
    	intent.setAction(ACTION_START);
        SynoriaApplication.getInstance().startService(intent);
    }
    public static void actionStartGps() {
    	Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
    	intent.setAction(ACTION_START_GPS);
    	SynoriaApplication.getInstance().startService(intent);
    }

    public static void actionStartLowGps() {
        Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
        intent.setAction(ACTION_LOW_ACCURACY);
        SynoriaApplication.getInstance().startService(intent);
    }

    public static void actionStop() {
    	Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
    	intent.setAction(ACTION_STOP);
        SynoriaApplication.getInstance().startService(intent);
    }
    public static void actionStopGps() {
    	Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
    	intent.setAction(ACTION_STOP_GPS);
    	SynoriaApplication.getInstance().startService(intent);
    }
    
    /**
     * Registers the satellite-status listener only if ACTION_START has already fetched
     * locationManager; onUnbind removes it again.
     */
    public void setGpsListener()
    {
    	try{
	    	if(locationManager != null)
	    	{
	    		locationManager.addGpsStatusListener(listener);
	    	}
        }catch(Exception e){
        }
    }
    /**
     * bStop turns repeated ACTION_START or ACTION_STOP requests into no-ops until the opposite
     * action arrives; bGPSStop does the same for ACTION_STOP_GPS.
     */
    private boolean bStop = true;
    private boolean bGPSStop = true;
    private boolean bLowAccuracy = false;
    /**
     * Handles every action request. Each branch except ACTION_START works on locationManager,
     * which only the ACTION_START branch assigns.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or one without an action falls back to a full start.
        String action = ACTION_START;
        if(intent != null && intent.getAction() != null)
        {
	        action = intent.getAction();
        }


        if(action.equals(ACTION_START))
        {
        	// The guard keeps a second ACTION_START from registering the platform listeners and
        	// creating another Baidu client while already running.
        	if(bStop)
            {
				bStop = false;
	            try{
		            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		                // With GPS switched off, status -1 is broadcast at once. The GPS
		                // registration below still happens, so gpsLocationListener can receive
		                // onProviderEnabled when GPS is turned on.
		                if(!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		                {
		                	sendPositionBroadcast(null,false);
		                	isOpenGPS = false;
		                }
		
		                providers = locationManager.getAllProviders();
		                if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
		                    try {
		                        // Zero minimum time and distance asks for every GPS update the
		                        // provider produces.
		                        locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
		                    } catch (Exception e) {
		                    }
		                    // Set even if the request above threw, because that exception is
		                    // swallowed.
		                    bGPSStop = false;
		                    Debuglog.i("info", "gps start");
		                }
		
		                if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
		                    // Network updates are requested at most every 10 seconds with no
		                    // distance threshold.
		                    locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 10 * 1000, 0, netLocationListener);
		                }
		
		                /*百度定位*/
		                
		                mBaiduLocationClient = new LocationClient(getApplicationContext());
		                mBaiduLocationClient.registerLocationListener(bdListener);
		
		
		                LocationClientOption option = new LocationClientOption();
		                // The Baidu client runs with its own GPS off, in gcj02 coordinates,
		                // scanning every 10000 ms with its cache disabled and no address or POI
		                // data. BaiduListener therefore gets a result about every 10 seconds.
		                option.setOpenGps(false);
		                option.setAddrType("no");
		                option.setCoorType("gcj02");
		                option.setScanSpan(10000);
		                option.disableCache(true);
		                option.setPoiNumber(0);
		                option.setPoiDistance(0);
		                option.setPoiExtraInfo(false);

		                mBaiduLocationClient.setLocOption(option);
		                mBaiduLocationClient.start();
		                
		                // Started last, after the listeners are registered; setState(true) calls
		                // Thread.start only while mRunning is still false.
		                mGpsForecast.setState(true);
	            }catch(Exception e)
	    		{}
            } 
        }
        else if (action.equals(ACTION_STOP))
            {
        		Debuglog.i("info", "service stop");
        		// bStop is set before stopSelf, so a repeated stop does nothing. stopSelf leads to
        		// onDestroy, which unregisters the listeners and stops the Baidu client and
        		// forecast thread.
        		if(!bStop)
                {
        			bStop = true;
        			this.stopSelf();
                } 
            }
        else if (action.equals(ACTION_START_GPS))
            {
                // Depends on locationManager from an earlier ACTION_START; if it is still null,
                // the exception is swallowed and only bGPSStop changes.
                try{
                    locationManager.getAllProviders().remove(LocationManager.GPS_PROVIDER);
                    // Registering gpsLocationListener again with zero minimums puts GPS back to
                    // its full rate after ACTION_LOW_ACCURACY.
                    locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
                }catch(Exception e)
                {}
                bGPSStop = false;
            } 
        else if(action.equals(ACTION_STOP_GPS))
            {
        		// Only the first stop after a start unregisters the listener. Further stops are
        		// ignored until ACTION_START_GPS or ACTION_LOW_ACCURACY clears the flag.
        		if(!bGPSStop)
                {
        			Debuglog.i("info", "gps stop");
        			bGPSStop = true;
        			try{
                        locationManager.getAllProviders().remove(LocationManager.GPS_PROVIDER);
        				locationManager.removeUpdates(gpsLocationListener);
        			}catch(Exception e)
                    {}
                }
            }
        else if (action.equals(ACTION_LOW_ACCURACY)) {
            try{
                locationManager.getAllProviders().remove(LocationManager.GPS_PROVIDER);
                // Low-accuracy mode asks for a GPS update at most once a minute and only after 100
                // m of movement. It uses the same listener, so the forecast and broadcast paths
                // stay the same.
                locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 60000, 100, gpsLocationListener);
            }catch(Exception e)
            {}
            bGPSStop = false;
        }
        
     }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	isCon = false;
    	// Wakes the forecast thread so its loop sees mRunning false and ends.
    	mGpsForecast.setState(false);
    	try{
	    	if(locationManager != null)
	    	{
	    		// Both platform listeners are unregistered before the references are cleared.
	    		locationManager.removeUpdates(gpsLocationListener);
                locationManager.removeUpdates(netLocationListener);
                netLocationListener = null;
                gpsLocationListener = null;
	    		locationManager = null;
	    	}
    	}catch(Exception e)
		{}
    	
    	if (mBaiduLocationClient != null)
    		mBaiduLocationClient.stop();

        if (timer != null) {
            timer.cancel();
        }
    }
    /**
     * 向底层写入无效的定位数据并发送状态广播
     */
    private void postinvalidLocation(final boolean bGPSopen){
    	// Runs on zorroHandler, the same handler every SetSaveGPSData call in this class goes
    	// through. Passing null makes sendPositionBroadcast send status 0 when bGPSopen is true
    	// and -1 when it is false.
    	SynoriaApplication.zorroHandler.post(new Runnable(){
			@Override
			public void run() {
				{
	               	CTopWnd.SetSaveGPSData(false,0,0,0,0,0,0,0,false,false,0);
	               	sendPositionBroadcast(null,bGPSopen);
				}
				
				
			}});
    }

    /**
     * Holder for one extrapolated coordinate pair returned by GPSForecast.getLocation.
     */
    private class LocationParam{
        public double longitude = 0;
        public double latitude = 0;
    }
    /**
     * Background thread that makes two predicted positions after each GPS reading. The first comes
     * one INTERVAL later, 333 ms by integer division, at speed/3 metres along the bearing; the
     * second comes 2*INTERVAL later at twice that distance. Both are written into gpslocation and
     * sent through jniSetGPSData. The second also becomes mLastLatitude, mLastLongitude and
     * mLastBearing for the retreat test in gpsLocationListener.
     */
    private class GPSForecast extends Thread{
        /**
         * Earth radius in metres, used to turn metre offsets into degrees.
         */
        private static final double EARTH_RADIUS = 6378137;
        private static final long INTERVAL = 1000 / 3;

        private boolean mRunning = false;
        private Object mObject = new Object();
        private Location mLocation = null;

        public GPSForecast(){
        }

        /**
         * Treats latMeter as the east offset, divided by the parallel's radius R·cos(lat), and
         * lngMeter as the north offset, divided by R. Example: at lat 0 with latMeter 3, longitude
         * grows by 3/6378137 rad, about 0.0000269 degrees; latitude stays the same when lngMeter
         * is 0.
         */
        public LocationParam getLocation(double lat, double lng, double latMeter, double lngMeter){
            LocationParam location = new LocationParam();

            location.longitude = lng + ang(latMeter / (EARTH_RADIUS * Math.cos(rad(lat))));
            location.latitude = lat + ang(lngMeter / EARTH_RADIUS);

            return location;
        }

        /**
         * Stores the reading and wakes run from its wait. A notify that comes while run is
         * sleeping between predictions wakes nothing; that reading is used at the next wake only
         * if no newer one has replaced it.
         */
        public void onLocationChanged(Location location){
            mLocation = location;
            synchronized (mObject) {
                mObject.notify();
            }
        }

        /**
         * Starting is one-shot, because only the first setState(true) calls start(). Stopping
         * clears mRunning and notifies under the lock, so a run blocked in mObject.wait returns
         * and the while loop ends; mLocation is cleared afterwards.
         */
        public void setState(boolean running){
            if (running){
                if (!mRunning){
                    mRunning = running;
                    start();
                }
            }else {
                synchronized (mObject) {
                    mRunning = false;
                    mObject.notify();
                }
                mLocation = null;
            }
        }

        public void run(){
            while (mRunning) {
                try {
                    synchronized (mObject) {
                        // Checking mRunning inside the lock means a stop that came before this
                        // point skips the wait instead of blocking.
                        if (mRunning) {
                            mObject.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // One local copy per loop, so a reading stored mid-prediction does not mix into
                // the current pair.
                Location loc = mLocation;
                if (loc != null) {
                    double dAltitude = loc.getAltitude();

                    float fSpeed = loc.getSpeed();
                    float fBearing = loc.getBearing();
                    float fAccuracy = loc.getAccuracy();

                    // Speed is in metres per second, so speed/3 is the distance covered in one
                    // INTERVAL; sin of the bearing gives the east part and cos the north part.
                    // Example: 9 m/s at bearing 90 gives latIncMeter 3 and lonIncMeter about 0.
                    double latIncMeter = fSpeed / 3 * Math.sin(rad(fBearing));
                    double lonIncMeter = fSpeed / 3 * Math.cos(rad(fBearing));

                    try {
                        // The first prediction is published one INTERVAL after the reading
                        // arrives, carrying the reading's time plus INTERVAL.
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long lTime = loc.getTime() + INTERVAL;
                    LocationParam locationParam = getLocation(loc.getLatitude(), loc.getLongitude(), latIncMeter, lonIncMeter);

                    // gpslocation is the object stored by gpsLocationListener, so these setters
                    // change that object, and jniSetGPSData reads it on the zorroHandler thread.
                    gpslocation.setTime(lTime);
                    gpslocation.setAltitude(dAltitude);
                    gpslocation.setSpeed(fSpeed);
                    gpslocation.setBearing(fBearing);
                    gpslocation.setLatitude(locationParam.latitude);
                    gpslocation.setLongitude(locationParam.longitude);
                    gpslocation.setAccuracy(fAccuracy);
                    // Removing a pending jniSetGPSData before posting keeps at most one in the
                    // queue, so a busy handler writes only the latest values.
                    SynoriaApplication.zorroHandler.removeCallbacks(jniSetGPSData);
                    SynoriaApplication.zorroHandler.post(jniSetGPSData);

                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The second prediction doubles both offsets and adds a second INTERVAL,
                    // covering two thirds of a second after the reading.
                    lTime += INTERVAL;
                    locationParam = getLocation(loc.getLatitude(), loc.getLongitude(), latIncMeter * 2, lonIncMeter * 2);
                    // Saved for the retreat test in gpsLocationListener, which compares the next
                    // real reading against this furthest prediction.
                    mLastLatitude = locationParam.latitude;
                    mLastLongitude = locationParam.longitude;
                    mLastBearing = fBearing;

                    gpslocation.setTime(lTime);
                    gpslocation.setAltitude(dAltitude);
                    gpslocation.setSpeed(fSpeed);
                    gpslocation.setBearing(fBearing);
                    gpslocation.setLatitude(locationParam.latitude);
                    gpslocation.setLongitude(locationParam.longitude);
                    gpslocation.setAccuracy(fAccuracy);
                    SynoriaApplication.zorroHandler.removeCallbacks(jniSetGPSData);
                    SynoriaApplication.zorroHandler.post(jniSetGPSData);
                }
            }
        }
    }

    private double ang(double x){
        return x * 180 / Math.PI;
    }

    private double rad(double x){
        return Math.PI / 180 * x;
    }

    /**
     * 广播的字段定义：
     * time:GPS定位数据的时间戳
     * gpsstatude:gps状态
     *     0  GPS执行按钮无数据
     *     1  GPS执行按钮有数据
     *     -1  GPS未打开
     * latitude:纬度
     * longitude:经度
     * altitude:海拔
     *
     */
    private void sendPositionBroadcast(Location location,boolean b)
    {
        // Each status goes out twice: once on the position action with a bundle and once on the
        // status-change action with only gpsstatude. A location with b true gives 1 plus the data
        // fields, including speed and bearing. Null with b true gives 0, and b false gives -1
        // whatever location is.
        if(location!=null && b){
            Intent intent = new Intent();
            Bundle bundles = new Bundle();
            bundles.putLong("time", location.getTime());
            bundles.putFloat("speed", location.getSpeed());
            bundles.putFloat("bearing", location.getBearing());
            bundles.putDouble("latitude", location.getLatitude());
            bundles.putDouble("longitude", location.getLongitude());
            bundles.putDouble("altitude", location.getAltitude());
            bundles.putInt("gpsstatude", 1);
            // While SynoriaApplication.isTaxiDriving is set, the latest GPS coordinates are also
            // copied into its static dLati and dLongi.
            if (SynoriaApplication.isTaxiDriving) {
				SynoriaApplication.dLati = location.getLatitude();
				SynoriaApplication.dLongi = location.getLongitude();
			}
            intent.putExtras(bundles);
            intent.setAction("com.synoria.action.service.position");
            sendBroadcast(intent);
            Intent intentgpsStatu = new Intent();
            intentgpsStatu.putExtra("gpsstatude", 1);
            intentgpsStatu.setAction("com.synoria.buz.action.gps.status.change");
            sendBroadcast(intentgpsStatu);

         // Each real GPS reading broadcast here also calls locationSuccess, which does its work
         // only while isPositionSuccess is false.
         locationSuccess();

        }
        else if(location == null && b)
        {
            Intent intent = new Intent();
            Bundle bundles = new Bundle();
            bundles.putInt("gpsstatude", 0);
            intent.putExtras(bundles);
            intent.setAction("com.synoria.action.service.position");
            sendBroadcast(intent);
            Intent intentgpsStatu = new Intent();
            intentgpsStatu.putExtra("gpsstatude", 0);
            intentgpsStatu.setAction("com.synoria.buz.action.gps.status.change");
            sendBroadcast(intentgpsStatu);
        }
        else if(!b)
        {
            Intent intent = new Intent();
            Bundle bundles = new Bundle();
            bundles.putInt("gpsstatude", -1);
            intent.putExtras(bundles);
            intent.setAction("com.synoria.action.service.position");
            sendBroadcast(intent);
            Intent intentgpsStatu = new Intent();
            intentgpsStatu.putExtra("gpsstatude", -1);
            intentgpsStatu.setAction("com.synoria.buz.action.gps.status.change");
            sendBroadcast(intentgpsStatu);
        }
    }

    /**
     * Sends nothing itself. On the first call only, it records ptLocated and triggers
     * locationSuccess; later calls return at once.
     */
    private void sendLocatedBroadcast(double dLati, double dLongi){
        if(bLocated == false){
			bLocated = true;
            ptLocated = MathLib.LatLon2Mercat(dLati, dLongi);
			 locationSuccess();
		}
    }
    
    public void locationSuccess()
    {
    	// Posted to zorroHandler, so the isPositionSuccess check and set both happen there. The
    	// body runs only once unless something else resets that flag.
    	SynoriaApplication.zorroHandler.post(new Runnable(){
            @Override
            public void run() {

            	if(!SynoriaApplication.isPositionSuccess)
            	{
            		// The record is added only if SettingUtil has not yet marked it as sent; the
            		// mark is set before the record is added.
            		if(!SettingUtil.getInstance().isSendFirstPositionRecord()){
						SettingUtil.getInstance().setSendFirstPositionRecord(true);
        				StaticRecordLogic.getInstance().addRecord(100000011);
            		}
            	Tools.sendUserFirstLocation(getApplicationContext());
            	SynoriaApplication.isPositionSuccess = true;
            	// Reads ptLocated as it is when this runs. The resulting package id goes out three
            	// ways: the location_success broadcast as cityId, Tools.SetCurrentPackageId and an
            	// EventBus LocationSuccessBean.
            	int nPackageId = CTopWnd.GetPackageIdByPt(ptLocated.x, ptLocated.y);
                Intent intent = new Intent();
                intent.setAction("location_success");
                intent.putExtra("cityId", nPackageId);
                sendBroadcast(intent);
                Tools.SetCurrentPackageId(nPackageId);
                {
                	LocationSuccessBean locationSuccessBean = new LocationSuccessBean();
                    locationSuccessBean.setPackageId(nPackageId);
                	EventBus.getDefault().post(locationSuccessBean);
                }
            	}
            }});
    }
    
    private Handler hanler = new Handler(){
		public void handleMessage(Message msg) {
		}

	};
    
    /**
     * Once posted, it calls ThemeChangeLogic.notifyThemeChange and reposts itself on hanler every
     * 2000 ms until removed.
     */
    Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ThemeChangeLogic.notifyThemeChange();
			hanler.postDelayed(runnable, 2000);
			
			
		}
	};
    
    
  
    private Criteria getCriteria()
    {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        return criteria;
    }
    
    private Location gpslocation = null;
    /**
     * Shared by the GPS listener and the forecast thread. It reads gpslocation when it runs, not
     * when it is posted, so it sends whatever that object holds at that moment; accuracy is
     * truncated to int.
     */
    private Runnable jniSetGPSData = new Runnable() {
		
		@Override
		public void run() {
           	CTopWnd.SetSaveGPSData(true, gpslocation.getTime(), gpslocation.getAltitude(), gpslocation.getSpeed(), gpslocation.getBearing(), 0, gpslocation.getLatitude(), gpslocation.getLongitude(), false, false, (int)gpslocation.getAccuracy());
		}
	};

    private LocationListener netLocationListener = new LocationListener() {
        // 位置发生改变后调用
        public void onLocationChanged(final Location newlocation) {
            // Readings with a zero or negative timestamp are ignored.
            if (newlocation.getTime() > 0) {
                // With SynoriaApplication.bFixLocationInParis set, the coordinates are replaced by
                // fixed constants before any other use.
                if (SynoriaApplication.bFixLocationInParis) {
                    newlocation.setLatitude(48.853619);
                    newlocation.setLongitude(2.347938);
                }
                // A network reading can complete the first-located step even if GPS never
                // delivers.
                sendLocatedBroadcast(newlocation.getLatitude(), newlocation.getLongitude());
                isOpenGPS = true;

                Debuglog.i("GpsActivity", "时间：" + newlocation.getTime());
                Debuglog.i("GpsActivity", "经度：" + newlocation.getLongitude());
                Debuglog.i("GpsActivity", "纬度：" + newlocation.getLatitude());
                Debuglog.i("GpsActivity", "海拔：" + newlocation.getAltitude());

                // Network data reaches native code only before the first GPS reading or after GPS
                // is disabled, and the runnable also calls locationSuccess. bGPSValid is checked
                // when the reading arrives, not when the runnable runs.
                if (!bGPSValid) {
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetSaveGPSData(true, newlocation.getTime(), newlocation.getAltitude(), newlocation.getSpeed(), newlocation.getBearing(), 0, newlocation.getLatitude(), newlocation.getLongitude(), true, false, (int) newlocation.getAccuracy());
                            locationSuccess();
                        }
                    });
                }
            }
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        public void onProviderDisabled(String provider) {
        }

        // Provider被enable时触发此函数，比如GPS被打开
        public void onProviderEnabled(String provider) {

        }

        // Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    // 上一次推算的位置和方向，用于过滤回退的GPS数据
    private double mLastLatitude = 0;
    private double mLastLongitude = 0;
    private float mLastBearing = -1;
    private LocationListener gpsLocationListener = new LocationListener() {
    	private int nCounter = 0;
        // 位置发生改变后调用

        public void onLocationChanged(final Location newlocation) {
            if (newlocation.getTime() > 0) {
                // Same fixed-coordinate override as the network listener, applied before the
                // reading is stored or forecast.
                if (SynoriaApplication.bFixLocationInParis) {
                    newlocation.setLatitude(48.853619);
                    newlocation.setLongitude(2.347938);
                }
                sendLocatedBroadcast(newlocation.getLatitude(), newlocation.getLongitude());
                isOpenGPS = true;
                Debuglog.i("GpsActivity", "时间：" + newlocation.getTime());
                Debuglog.i("GpsActivity", "经度：" + newlocation.getLongitude());
                Debuglog.i("GpsActivity", "纬度：" + newlocation.getLatitude());
                Debuglog.i("GpsActivity", "海拔：" + newlocation.getAltitude());

                // Stored before the retreat test below, which reads it back through gpslocation.
                gpslocation = newlocation;

                // From here on, network and Baidu readings stop feeding SetSaveGPSData until
                // onProviderDisabled.
                bGPSValid = true;
                lastGPSUpdateTime = SystemClock.elapsedRealtime();

                // Wakes the forecast thread, which writes its predictions into this same object.
                mGpsForecast.onLocationChanged(newlocation);
                // Retreat test against the last prediction. bBearDir is true when the heading
                // changed by less than 45 degrees. c projects the offset from the predicted point
                // onto the old heading, so a negative c means the reading lies behind the
                // prediction. Example: last bearing 0, predicted latitude 30.0001 and reading
                // latitude 30.0000 give c = -0.0001.
                boolean bBearDir = (Math.abs(gpslocation.getBearing() - mLastBearing) < 45);
                double c = (gpslocation.getLatitude() - mLastLatitude) * Math.cos(rad(mLastBearing)) + (gpslocation.getLongitude() - mLastLongitude) * Math.sin(rad(mLastBearing));
                boolean bForecastBearDir = (c < 0);
                // The reading goes straight to native code only when a prediction exists
                // (mLastBearing starts at -1) and either the heading turned 45 degrees or more or
                // the reading is not behind. Otherwise native code gets only the forecast thread's
                // predictions; both paths broadcast the reading.
                if(!(mLastBearing < 0) && (!bBearDir || !bForecastBearDir)){
                    SynoriaApplication.zorroHandler.removeCallbacks(jniSetGPSData);
                    SynoriaApplication.zorroHandler.post(jniSetGPSData);
                    sendPositionBroadcast(newlocation, true);
                }
                else{
                    Debuglog.d("GPS", "NO retreat!");
                    sendPositionBroadcast(newlocation, true);
                }
            }
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        public void onProviderDisabled(String pStr) {
        	Debuglog.i("info", "关闭gps");
        	// Clearing the flag lets network and Baidu readings feed native code again; native
        	// data is then cleared and status -1 is sent.
        	bGPSValid = false;
            postinvalidLocation(false);
        }

        // Provider被enable时触发此函数，比如GPS被打开
        public void onProviderEnabled(String pStr) {

            Debuglog.i("info", "正在开启gps");
            // Status 0: GPS is on but has no position yet.
            sendPositionBroadcast(null, true);
        }

        // Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                //GPS状态为可见时
                case LocationProvider.AVAILABLE:
                    try {
                        Debuglog.i(TAG, "当前GPS状态为可见状态");
                        Location location = null;
                        // Broadcasts the provider's last known location (status 1), or status 0 if
                        // there is none, then sends status 1 on the status-change action in both
                        // cases.
                        location = locationManager.getLastKnownLocation(provider);
                        sendPositionBroadcast(location, true);
                        Intent intentgpsStatu = new Intent();
                        intentgpsStatu.putExtra("gpsstatude", 1);
                        intentgpsStatu.setAction("com.synoria.buz.action.gps.status.change");
                        sendBroadcast(intentgpsStatu);
                        break;

                    } catch (Exception e) {
                    }
                    break;
                    //GPS状态为服务区外时
                case LocationProvider.OUT_OF_SERVICE:
                    try {
                        // Both outage states clear native data and report status 0, because
                        // postinvalidLocation is given true.
                        postinvalidLocation(true);
                        break;

                    } catch (Exception e) {
                    }
                    break;
                    //GPS状态为暂停服务时
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    try {
                        postinvalidLocation(true);
                        break;
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };
    // 状态改变的监听器
    GpsStatus.Listener listener = new GpsStatus.Listener() {
        // Receives events only after setGpsListener has run; the started event sends status 0 plus
        // a satellite intent keyed ststus.
        public void onGpsStatusChanged(int event) {
            switch (event) {

                //定位启动时的事件
                case GpsStatus.GPS_EVENT_STARTED:
                    try {
                        Debuglog.i(TAG, "定位启动");
                        sendPositionBroadcast(null, true);
                        Intent intent2 = new Intent();
                        Bundle bundles2 = new Bundle();
                        bundles2.putInt("ststus", GpsStatus.GPS_EVENT_STARTED);
                        intent2.putExtras(bundles2);
                        intent2.setAction("com.synoria.action.service.satellite");
                        sendBroadcast(intent2);
                        break;

                    } catch (Exception e) {
                    }
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    try {
                        Debuglog.i(TAG, "定位结束");
                        break;
                    } catch (Exception e) {
                    }
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    try {
                        Debuglog.i(TAG, "第一次定位");
                        break;
                    } catch (Exception e) {
                    }
                    break;
                //发送卫星数据包括(方位，仰角，信噪比等)
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    try {
                        Debuglog.i(TAG, "卫星状态改变");
                        Intent intent = new Intent();
                        Bundle bundles = new Bundle();
                        // Satellite data is read fresh from locationManager on each event; any
                        // exception ends this case silently.
                        GpsStatus gpsStatus = locationManager.getGpsStatus(null);

                        int maxSatellites = gpsStatus.getMaxSatellites();

                        Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                        ArrayList<String> list_azimuth = new ArrayList<String>();
                        ArrayList<String> list_elevation = new ArrayList<String>();
                        ArrayList<String> list_snr = new ArrayList<String>();
                        ArrayList<String> list_prn = new ArrayList<String>();
                        // The four lists are filled in step, so index i in each list describes the
                        // same satellite; values are sent as strings.
                        int count = 0;
                        while (iters.hasNext() && count <= maxSatellites) {

                            GpsSatellite s = iters.next();

                            float fAzimuth = s.getAzimuth();
                            list_azimuth.add("" + fAzimuth);

                            float fElevation = s.getElevation();
                            list_elevation.add("" + fElevation);

                            float fSnr = s.getSnr();
                            list_snr.add("" + fSnr);

                            int fPrn = s.getPrn();
                            list_prn.add("" + fPrn);

                            count++;
                        }
                        bundles.putStringArrayList("azimuth", list_azimuth);
                        bundles.putStringArrayList("elevation", list_elevation);
                        bundles.putStringArrayList( "snr", list_snr);
                        bundles.putStringArrayList("prn", list_prn);
                        bundles.putInt("ststus", GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                        intent.putExtras(bundles);
                        intent.setAction("com.synoria.action.service.satellite");
                        sendBroadcast(intent);

                        break;
                    } catch (Exception e) {
                    }
                    break;
            }

        }

    };
    /**
     * Starts at the epoch, so the first parsed Baidu time passes the newer-than check.
     */
    private Date lastBDDate = new Date(0);
    /**
     * Logs every result. Only network-type results feed the service; GPS-type results just add
     * speed and satellite count to the log, and other types are only logged.
     */
    public class BaiduListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location == null)
                return;
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // Network results count toward the first-located step even when they are later
                // dropped as not newer.
                sendLocatedBroadcast(location.getLatitude(), location.getLongitude());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                // If the time string cannot be parsed in this format, the current time is used
                // instead.
                try {
                    date = formatter.parse(location.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Drops results whose time is not after the last accepted one, so a repeated time
                // string is not written twice.
                if (date.compareTo(lastBDDate) <= 0)
                    return;
                lastBDDate = date;
                if (!bGPSValid) {
                    final Date date2 = date;
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fixed-coordinate override is applied inside the runnable, on the
                            // handler thread, just before the write.
                            if (SynoriaApplication.bFixLocationInParis) {
                                location.setLatitude(48.853619);
                                location.setLongitude(2.347938);
                            }
                            // Baidu data is written with bearing 0, the parsed time and the radius
                            // truncated to int as accuracy.
                            CTopWnd.SetSaveGPSData(true, date2.getTime(), location.getAltitude(), location.getSpeed(), 0, 0, location.getLatitude(), location.getLongitude(), true, true, (int) location.getRadius());
                            locationSuccess();
                        }
                    });
                }
            }
            Debuglog.d("LocSDK3", sb.toString());
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }
    
    /**
     * Removes the listener added by setGpsListener whenever a client unbinds.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
    	try{
			if(locationManager != null)
			{
				
				locationManager.removeGpsStatusListener(listener);
			}
	    }catch(Exception e)
	    {}
        Debuglog.i("GpsActivity", "解除GpsStatusListener");
    	
    	return super.onUnbind(intent);
    }
    /**
     * 服务通信
     */
    public class MyBinder extends Binder {
        /**
         * Gives bound clients in the same process direct access to this service instance.
         */
        public LocationService getService()
        {
            return LocationService.this;
        }

    }
 
    /**
     * The same binder instance is returned to every onBind call.
     */
    private MyBinder myBinder = new MyBinder();

    @Override
    public IBinder onBind(Intent arg0)
    {
        return myBinder;
    }
}
