/*
 * Shows the public-transport routes received from the list screen on the map, with a route info
 * panel, a compass and a recenter button. getIntentData reads the route list and the selected
 * index, and initView hands them to PublicTransportInfoView. GpsStatusChangeReceiver reports
 * status changes to GpsListener, which posts CHANGE_COMPASS_IMG to swap the compass icon.
 * GpsStatusReceiver moves the info panel's highlight on each position broadcast. Map changes run
 * on zorroHandler and end with Apply and JavaUpdate(0), while touch gestures hide the overlays
 * during a drag and bring them back after the touch ends.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PublicTransportInfoItemView;
import com.synoria.views.PublicTransportInfoView;

import java.util.List;

public class PublicTransportMapActivity extends BaseMapActivity implements View.OnClickListener{

	private FrameLayout mMapContainer;
	private View bottomBtnView;
	private View recenterImg;
	private GpsStatusReceiver gpsReceiver;
	private PublicTransportInfoView publicTransportInfoView;
	/**
	 * The click callback does nothing; a page change sends ROTATE_COMPASS_DEGREE so mapAngle and
	 * the compass icon follow the map angle for the new page.
	 */
	private PublicTransportInfoItemView.PublicTransportItemClickCallback  itemClickCallback=new PublicTransportInfoItemView.PublicTransportItemClickCallback() {
		
		@Override
		public void onClickCallback(int id,Object obj,int modeType) {
		}
		
		@Override
		public void onPageSelected(int position,Object obj) {
			mHandler.sendEmptyMessage(ROTATE_COMPASS_DEGREE);
		}
	};
	private View topView;
	private View llCompassView;
	/**
	 * Reference angle, taken on create, on resume and on page change, that a compass tap restores
	 * the map to.
	 */
	private float mapAngle;
	private TextView titleNameTv;
	private List<PublicRouteBean> publicRouteList;
	private int showPos;
	private GpsStatusChangeReceiver gpsStatusChangeReceiver;
	/**
	 * Starts at 4 and holds the last status received, so only a change of status updates the
	 * compass icon.
	 */
	private int lastGpsStatue=4;
	private ImageView compassImg;
	/**
	 * Status 1 sends 1 and any other status sends -1, boxed as an Integer in msg.obj; the handler
	 * makes the icon change on the UI thread.
	 */
	private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
		
		@Override
		public void gpsStatueChange(int statue) {
			if(lastGpsStatue!=statue){
				if(statue==1){
					mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_IMG,1));
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_IMG,-1));
				}
				lastGpsStatue=statue;
			}
		}
	};
	/**
	 * Point of the latest touch-down, from which ACTION_MOVE measures the drag distance.
	 */
	float lastX;
	float lastY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_transport_map);
		gpsStatusChangeReceiver=new GpsStatusChangeReceiver(GpsListener);
		IntentFilter gpsStatusFilter=new IntentFilter();
		gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
		gpsStatusFilter.addAction("com.synoria.action.service.position");
		// The position action is also in gpsReceiver's filter, so one position broadcast reaches
		// both receivers.
		registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
		// Must run before initView, which passes publicRouteList and showPos to the info panel.
		getIntentData();
		initView();
		gpsReceiver=new GpsStatusReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.synoria.action.service.position");
		registerReceiver(gpsReceiver, filter);
	}
	private void getIntentData(){
		Intent intent=getIntent();
		showPos=intent.getIntExtra("showPos", 0);
		// The list is null if the extra is absent; initView shows the panel only for a non-empty
		// list.
		publicRouteList=(List<PublicRouteBean>)intent.getSerializableExtra("publicRouteDatas");
	}
	private final int CHANGE_COMPASS_IMG=1;
	private final int ROTATE_COMPASS_DEGREE=2;
	private void initView(){
		mMapContainer=(FrameLayout)findViewById(R.id.map_container);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		titleNameTv=(TextView) findViewById(R.id.title_name_tv);
		topView=findViewById(R.id.top_view);
		llCompassView=findViewById(R.id.ll_compass);
		compassImg=(ImageView) findViewById(R.id.compass_img);
		compassImg.setOnClickListener(this);
		bottomBtnView=findViewById(R.id.bottom_btn_view);
		recenterImg=findViewById(R.id.recenter_img);
		publicTransportInfoView=(PublicTransportInfoView) findViewById(R.id.public_transport_info_view);
		CustomRelativeLayout	cusRelative=(CustomRelativeLayout) findViewById(R.id.cus_relative_view);
		cusRelative.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// The panel's maximum height follows the layout height on every size change, and
				// the default height of 90 is reapplied each time.
				publicTransportInfoView.setMaxHeight(h);
				publicTransportInfoView.setDefaultShowHeight(90);
			}
		});
		recenterImg.setOnClickListener(this);
		mapAngle=CTopWnd.GetAngle();
		if(publicRouteList!=null && publicRouteList.size()>0){
			publicTransportInfoView.showPublicTransport(publicRouteList, showPos, itemClickCallback);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; the icon rotation is delayed 100 ms on a main-thread Handler after
		// the angle is read again.
		CTopWnd.SetPosStyle(2);
		mapAngle=CTopWnd.GetAngle();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
			}
		}, 100);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when both the request code and the result code are 17 is the info panel shown
		// again.
		if(requestCode==17 && resultCode==17){
			publicTransportInfoView.showView();
		}
	}
	
	@Override
	public ViewGroup getMapContainer() {
		return mMapContainer;
	} 
	private GestureCallBack mapGesture = new GestureCallBack() {

		@Override
		public void clickSubway() {

		}

		@Override
		public void doubleClick() {

		}

		@Override
		public void callBack(int action, int mode, MotionEvent event) {
			switch (action) {

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Taken for extra pointers too, so the distance counts from the latest down event.
				lastX=event.getX();
				lastY=event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// show the overlays again shortly after the touch ends
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(llCompassView.getVisibility()==View.GONE)
						llCompassView.setVisibility(View.VISIBLE);
					if(topView.getVisibility()==View.GONE)
						topView.setVisibility(View.VISIBLE);
					if(bottomBtnView.getVisibility()==View.GONE)
						bottomBtnView.setVisibility(View.VISIBLE);
				}
			}, 100);
				break;
			case MotionEvent.ACTION_MOVE:
				// Only moves in the gesture modes 2 to 5 hide the overlays; any other mode returns
				// early.
				if(mode !=3 && mode !=5
						&& mode !=4 && mode !=2)return;
				// hide the overlays once the map is dragged further than maxlength pixels
				float maxlength=10;
				float disx=event.getX()-lastX;
				float disy=event.getY()-lastY;
				// For example, dx 6 and dy 8 give exactly 10, which is not over the limit; dx 9
				// and dy 8 give about 12.04, which hides the overlays and shows the recenter
				// button.
				float length=(float) Math.sqrt((disx*disx+disy*disy));
				if(length>maxlength){
					if(llCompassView.getVisibility()==View.VISIBLE){
						llCompassView.setVisibility(View.GONE);
					}
					if(topView.getVisibility()==View.VISIBLE){
						topView.setVisibility(View.GONE);
					}
					if(recenterImg.getVisibility()==View.GONE){
						recenterImg.setVisibility(View.VISIBLE);
					}
					if(bottomBtnView.getVisibility()==View.VISIBLE){
						bottomBtnView.setVisibility(View.GONE);
					}
				}
				break;
			}
		}

		@Override
		public void callResult(Object result, boolean bLongPress) {

		}

		@Override
		public void onScrollEnd() {

		}

		@Override
		public void onRotating() {
			// Follows the live angle without changing mapAngle, so a later compass tap can still
			// restore it.
			float angle=CTopWnd.GetAngle();
			Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
		}

		@Override
		public void upCallBack(final int mode) {
			if(mode == 5)
			{
				{
					float angle=CTopWnd.GetAngle();
					Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
				}
			}
		}

	};
	@Override
	public GestureCallBack getMapGestureCallback() {
		return mapGesture;
	}
	@Override
	public boolean isScale() {
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		case R.id.compass_img:
			// Only when the current angle differs from mapAngle is the restore posted to
			// zorroHandler; the icon is rotated right away on the UI thread.
			float angle=CTopWnd.GetAngle();
			if(angle!=mapAngle){
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.SetAngle(mapAngle);
						CTopWnd.Apply();
						SynoriaApplication.m_topWnd.JavaUpdate(0);
					}
				});
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
			}
			break;
		case R.id.recenter_img:
			// Centers the map on the car position in the middle of the view with the angle reset
			// to 0.
			recenterImg.setVisibility(View.GONE);
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					MPoint point=CTopWnd.GetCarPosition();
					CTopWnd.SetPosition(point.x, point.y);
					CTopWnd.SetCenterRatio(0.5f, 0.5f);
					CTopWnd.SetAngle(0);
					CTopWnd.Apply();
					SynoriaApplication.m_topWnd.JavaUpdate(0);
				}
			});
			break;

		default:
			break;
		}
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in onCreate are released here.
		unregisterReceiver(gpsStatusChangeReceiver);
		unregisterReceiver(gpsReceiver);
		GpsListener=null;
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case CHANGE_COMPASS_IMG:
				// The value comes from GpsListener: 1 selects the valid compass drawable and -1
				// the invalid one. The TypedArray is recycled once the drawable is taken.
				int statue=(Integer) msg.obj;
				TypedArray typedArray=ThemeChangeLogic.getViewTyped(PublicTransportMapActivity.this);
				if(statue==1){
					compassImg.setImageDrawable(typedArray.getDrawable(com.dorlanor.R.styleable.MainActivityStyle_compass_valid));
				}else{
					compassImg.setImageDrawable(typedArray.getDrawable(com.dorlanor.R.styleable.MainActivityStyle_compass_invalid));
				}
				typedArray.recycle();
				break;
			case ROTATE_COMPASS_DEGREE:
				mapAngle=CTopWnd.GetAngle();
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * On a position broadcast, asks the info panel to move its highlight; the null check skips the
	 * call when the panel view is absent.
	 */
	public class GpsStatusReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.synoria.action.service.position") && publicTransportInfoView!=null){
				publicTransportInfoView.changeHightLightPos();
			}
		}
	}
}
