/*
 * Shows a scrollable list of warning-sign rows, fills in each row's icon at start-up, and returns
 * the tapped row to the caller as an integer "nType" extra with RESULT_OK. onCreate runs initView,
 * which binds every row and its ImageView, and then initImage, which asks
 * CTopWnd.GetWarningIconAliasName for the icon names of eighteen warning types through
 * SynoriaApplication.zorroHandler. Each answer comes back to mHandler as a Message keyed by the
 * same type number, and mHandler turns it into a drawable on the matching ImageView. onClick maps
 * each row to that same number. A Timer, started in onResume and paused and restarted by onTouch,
 * closes the screen after FINISH_DELAY milliseconds with no input.
 */
package com.synoria.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.utils.SynoriaApplication;

import java.util.Timer;
import java.util.TimerTask;

public class TrafficMapActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private LinearLayout layout;
	private ScrollView mScrollView;
	/**
	 * Idle time in milliseconds before FinishTask closes the screen: 5000 ms is five seconds.
	 */
	private static final long FINISH_DELAY = 5000;
	private Timer timer;
	private TextView topText;
	private View btnBack;
	/**
	 * Each layout field is a tappable row, and the ImageView field after it is that row's icon,
	 * which mHandler fills in later.
	 */
	private View layoutTrafficLight;
	private ImageView imageTrafficLight;
	private View layoutStop;
	private ImageView imageStop;
	private View layoutYield;
	private ImageView imageYield;
	private View layoutAccident;
	private ImageView imageAccident;
	private View layoutBendtoleft;
	private ImageView imageBendToLeft;
	private View layoutBendtoright;
	private ImageView imageBendToRight;
	private View layoutDoubendRight;
	private ImageView imageDoubendRight;
	private View layoutDoubleBendLeft;
	private ImageView imageDoubleBendLeft;
	private View layoutPriority;
	private ImageView imagePriority;
	private View layoutOvertaking;
	private ImageView imageOvertaking;
	private View layoutEndOfCar;
	private ImageView imageEndOfCar;
	private View layoutEndOfVehicles;
	private ImageView imageEndOfVehicles;
	private View layoutRoadClosed;
	private ImageView imageRoadClosed;
	private View layoutMissRoad;
	private ImageView imageMissRoad;
	private View layoutHillUp;
	private ImageView imageHillUp;
	private View layoutRailwayNoGuard;
	private ImageView imageRailwayNoGuard;
	private View layoutLanemergencenter;
	private ImageView imageLanemergencenter;
	private View layoutCrossingFromRight;
	private ImageView imageCrossingFromRight;
	/**
	 * Type code of the last tapped row, returned in the result; it stays 0 until a row with a case
	 * in onClick is clicked.
	 */
	private int nType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trafficmap);
		// initView must run first, because mHandler writes into the ImageView fields that initView
		// assigns.
		initView();
		initImage();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Starts the idle countdown each time the screen comes to the front.
		timer = new Timer();
		timer.schedule(new FinishTask(), FINISH_DELAY);
	}
	
	private void initImage()
	{
		// Each number here must also have a case in mHandler and a matching row in onClick, since
		// the same number keys the icon, the message and the result.
		getImageName(99);
		getImageName(20);
		getImageName(42);
		getImageName(37);
		getImageName(12);
		getImageName(13);
		getImageName(14);
		getImageName(15);
		getImageName(6);
		getImageName(1);
		getImageName(7);
		getImageName(11);
		getImageName(34);
		getImageName(8);
		getImageName(10);
		getImageName(18);
		getImageName(193);
		getImageName(194);
	}
	
	// Looks up the icon name for a warning type in the background and hands it to mHandler
	private void getImageName(final int nType)
	{
		// nType is final so the Runnable can capture it; the type also becomes msg.what, which
		// tells mHandler which ImageView the name belongs to.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String imgName = CTopWnd.GetWarningIconAliasName(nType);
				// obtainMessage(what, obj) packs the type and the name together, and sendMessage
				// passes them to mHandler's thread rather than changing views from this Runnable.
				mHandler.sendMessage(mHandler.obtainMessage(nType, imgName));
			}
		});
	}
	/**
	 * Built by the no-argument constructor while the activity's fields are initialized, so it is
	 * bound to the Looper of the thread that creates the activity, the main thread, and
	 * handleMessage runs where views may be changed.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			// Precondition: obj is a non-null String, because replace is called on it.
			String imgName = (String)msg.obj;
			
			// Removing ".png" turns the alias into a resource name, which getIdentifier looks up
			// among this package's drawables; a name with no such drawable gives id 0, and
			// getDrawable then throws Resources.NotFoundException.
			Drawable db = getResources().getDrawable(getResources().getIdentifier(
					imgName.replace(".png", ""), "drawable", getPackageName()));
			// msg.what is the type passed to getImageName; for example, 20 sets the icon of
			// imageStop, and a type with no case loads the drawable and changes nothing.
			switch(msg.what)
			{
				case 99:
				{
					imageTrafficLight.setImageDrawable(db);
				}
					break;
				case 20:
				{
					imageStop.setImageDrawable(db);
				}
					break;
				case 42:
				{
					imageYield.setImageDrawable(db);
				}
					break;
				case 37:
				{
					imageCrossingFromRight.setImageDrawable(db);
				}
					break;
				case 12:
				{
					imageBendToLeft.setImageDrawable(db);
				}
					break;
				case 13:
				{
					imageBendToRight.setImageDrawable(db);
				}
					break;
				case 14:
				{
					imageDoubleBendLeft.setImageDrawable(db);
				}
					break;
				case 15:
				{
					imageDoubendRight.setImageDrawable(db);
				}
					break;
				case 6:
				{
					imagePriority.setImageDrawable(db);
				}
					break;
				case 1:
				{
					imageOvertaking.setImageDrawable(db);
				}
					break;
				case 7:
				{
					imageEndOfCar.setImageDrawable(db);
				}
					break;
				case 11:
				{
					imageEndOfVehicles.setImageDrawable(db);
				}
					break;
				case 34:
				{
					imageAccident.setImageDrawable(db);
				}
					break;
				case 8:
				{
					imageLanemergencenter.setImageDrawable(db);
				}
					break;
				case 10:
				{
					imageRailwayNoGuard.setImageDrawable(db);
				}
					break;
				case 18:
				{
					imageHillUp.setImageDrawable(db);
				}
					break;
				case 193:
				{
					imageRoadClosed.setImageDrawable(db);
				}
					break;
				case 194:
				{
					imageMissRoad.setImageDrawable(db);
				}
					break;
			}
		}
	};
	public void initView()
	{
		topText = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
		topText.setText(com.dorlanor.R.string.sMap);
		// The click listener for btnBack is set further down, together with the touch listeners.
		btnBack = findViewById(com.dorlanor.R.id.btnBack);
		
		// Every row gets this activity as its click listener so that onClick can return the row's
		// type.
		layoutTrafficLight = findViewById(R.id.layoutTrafficLight);
		layoutTrafficLight.setOnClickListener(this);
		imageTrafficLight = (ImageView)findViewById(R.id.imageTrafficLight);
		
		layoutStop = findViewById(R.id.layoutStop);
		layoutStop.setOnClickListener(this);
		imageStop = (ImageView)findViewById(R.id.imageStop);
		
		layoutYield = findViewById(R.id.layoutYield);
		layoutYield.setOnClickListener(this);
		imageYield = (ImageView)findViewById(R.id.imageYield);
		
		layoutAccident = findViewById(R.id.layoutAccident);
		layoutAccident.setOnClickListener(this);
		imageAccident = (ImageView)findViewById(R.id.imageAccident);
		
		layoutBendtoleft = findViewById(R.id.layoutBendtoleft);
		layoutBendtoleft.setOnClickListener(this);
		imageBendToLeft = (ImageView)findViewById(R.id.imageBendToLeft);
		
		layoutBendtoright = findViewById(R.id.layoutBendtoright);
		layoutBendtoright.setOnClickListener(this);
		imageBendToRight = (ImageView)findViewById(R.id.imageBendToRight);
		
		layoutDoubendRight = findViewById(R.id.layoutDoubendRight);
		layoutDoubendRight.setOnClickListener(this);
		imageDoubendRight = (ImageView)findViewById(R.id.imageDoubendRight);
		
		layoutDoubleBendLeft = findViewById(R.id.layoutDoubleBendLeft);
		layoutDoubleBendLeft.setOnClickListener(this);
		imageDoubleBendLeft = (ImageView)findViewById(R.id.imageDoubleBendLeft);
		
		layoutPriority = findViewById(R.id.layoutPriority);
		layoutPriority.setOnClickListener(this);
		imagePriority = (ImageView)findViewById(R.id.imagePriority);
		
		layoutOvertaking = findViewById(R.id.layoutOvertaking);
		layoutOvertaking.setOnClickListener(this);
		imageOvertaking = (ImageView)findViewById(R.id.imageOvertaking);
		
		layoutEndOfCar = findViewById(R.id.layoutEndOfCar);
		layoutEndOfCar.setOnClickListener(this);
		imageEndOfCar = (ImageView)findViewById(R.id.imageEndOfCar);
		
		layoutEndOfVehicles = findViewById(R.id.layoutEndOfVehicles);
		layoutEndOfVehicles.setOnClickListener(this);
		imageEndOfVehicles = (ImageView)findViewById(R.id.imageEndOfVehicles);
		
		layoutRoadClosed = findViewById(R.id.layoutRoadClosed);
		layoutRoadClosed.setOnClickListener(this);
		imageRoadClosed = (ImageView)findViewById(R.id.imageRoadClosed);
		
		layoutMissRoad = findViewById(R.id.layoutMissRoad);
		layoutMissRoad.setOnClickListener(this);
		imageMissRoad = (ImageView)findViewById(R.id.imageMissRoad);
		
		layoutHillUp = findViewById(R.id.layoutHillUp);
		layoutHillUp.setOnClickListener(this);
		imageHillUp = (ImageView)findViewById(R.id.imageHillUp);
		
		layoutRailwayNoGuard = findViewById(R.id.layoutRailwayNoGuard);
		layoutRailwayNoGuard.setOnClickListener(this);
		imageRailwayNoGuard = (ImageView)findViewById(R.id.imageRailwayNoGuard);
		
		layoutLanemergencenter = findViewById(R.id.layoutLanemergencenter);
		layoutLanemergencenter.setOnClickListener(this);
		imageLanemergencenter = (ImageView)findViewById(R.id.imageLanemergencenter);
		
		layoutCrossingFromRight = findViewById(R.id.layoutCrossingFromRight);
		layoutCrossingFromRight.setOnClickListener(this);
		imageCrossingFromRight = (ImageView)findViewById(R.id.imageCrossingFromRight);
		
		btnBack.setOnClickListener(this);
		// Rows, the container and the scroll view all send their touches to onTouch, so a touch
		// anywhere on the screen pauses the idle timer.
		layoutTrafficLight.setOnTouchListener(this);
		layoutStop.setOnTouchListener(this);
		layoutYield.setOnTouchListener(this);
		layoutAccident.setOnTouchListener(this);
		layoutBendtoleft.setOnTouchListener(this);
		layoutBendtoright.setOnTouchListener(this);
		layoutDoubendRight.setOnTouchListener(this);
		layoutDoubleBendLeft.setOnTouchListener(this);
		layoutPriority.setOnTouchListener(this);
		layoutOvertaking.setOnTouchListener(this);
		layoutEndOfCar.setOnTouchListener(this);
		layoutEndOfVehicles.setOnTouchListener(this);
		layoutRoadClosed.setOnTouchListener(this);
		layoutMissRoad.setOnTouchListener(this);
		layoutHillUp.setOnTouchListener(this);
		layoutRailwayNoGuard.setOnTouchListener(this);
		layoutLanemergencenter.setOnTouchListener(this);
		layoutCrossingFromRight.setOnTouchListener(this);
		
		layout = (LinearLayout)findViewById(R.id.layout);
		layout.setOnTouchListener(this);
		mScrollView = (ScrollView)findViewById(R.id.ScrollView);
		mScrollView.setOnTouchListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		// Each row ID maps to the same number initImage used for its icon; for example,
		// layoutHillUp gives 18, and imageHillUp is filled from type 18.
		switch (v.getId()) 
		{
			case com.dorlanor.R.id.btnBack:
			{
				finish();
			}
				break;
			case R.id.layoutTrafficLight:
			{
				nType = 99;
			}
				break;
			case R.id.layoutStop:
			{
				nType = 20;
			}
				break;
			case R.id.layoutYield:
			{
				nType = 42;
			}
				break;
			case R.id.layoutCrossingFromRight:
			{
				nType = 37;
			}
				break;
			case R.id.layoutBendtoleft:
			{
				nType = 12;
			}
				break;
			case R.id.layoutBendtoright:
			{
				nType = 13;
			}
				break;
			case R.id.layoutDoubleBendLeft:
			{
				nType = 14;
			}
				break;
			case R.id.layoutDoubendRight:
			{
				nType = 15;
			}
				break;
			case R.id.layoutLanemergencenter:
			{
				nType = 8;
			}
				break;
			case R.id.layoutPriority:
			{
				nType = 6;
			}
				break;
			case R.id.layoutEndOfCar:
			{
				nType = 7;
			}
				break;
			case R.id.layoutEndOfVehicles:
			{
				nType = 11;
			}
				break;
			case R.id.layoutAccident:
			{
				nType = 34;
			}
			    break;
			case R.id.layoutOvertaking:
			{
				nType = 1;
			}
				break;
			case R.id.layoutRailwayNoGuard:
			{
				nType = 10;
			}
				break;
			case R.id.layoutHillUp:
			{
				nType = 18;
			}
				break;
			case R.id.layoutRoadClosed:
			{
				nType = 193;
			}
				break;
			case R.id.layoutMissRoad:
			{
				nType = 194;
			}
				break;
		}
		
		// Every click reaches this point, including btnBack after its finish(), so the caller
		// always gets RESULT_OK with the current nType.
		Intent data = new Intent();
		data.putExtra("nType", nType);
		setResult(RESULT_OK, data);
		finish();
	}
	@Override
	public boolean onTouch(View arg0, MotionEvent event) 
	{
		// On a press the countdown stops and the cancelled FinishTask is purged from the queue, so
		// keeping a finger down or scrolling keeps the screen open.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			timer.cancel();
			timer.purge();
			
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// A cancelled java.util.Timer accepts no new tasks, so each release builds a new Timer
			// and restarts the full five seconds.
			timer = new Timer();
			timer.schedule(new FinishTask(), FINISH_DELAY);
		}
		// Returning false leaves the event for the view, so scrolling and clicks still happen.
		return false;
	}
	// Closes the screen once the user has been idle for FINISH_DELAY
	public class FinishTask extends TimerTask
	{

		@Override
		public void run() 
		{
			// Runs on the Timer's thread once FINISH_DELAY passes without a press; it sets no
			// result of its own, so the caller gets whatever result was set earlier, or
			// RESULT_CANCELED if none was set.
			finish();
		}
		
	}
}
