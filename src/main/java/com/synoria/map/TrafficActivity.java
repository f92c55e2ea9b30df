/*
 * Shows a list of traffic-sign rows and returns the one the user taps to the calling activity as
 * an integer "nType" extra with RESULT_OK. onCreate reads the countryType extra, then initView
 * makes this activity the click and touch listener of every row and hides or shows rows for
 * countryType 0 or 1. onResume and onTouch share one Timer that closes the screen after
 * FINISH_DELAY milliseconds with no input. A touch down stops that Timer and the matching touch up
 * starts a fresh one, so the countdown restarts from each release.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.buz.R;

import java.util.Timer;
import java.util.TimerTask;

public class TrafficActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Read once in onCreate; it is -1 when the caller sent no countryType, and then every row
	 * keeps the visibility the layout gives it.
	 */
	private int countryType;
	private LinearLayout layout;
	private ScrollView mScrollView;
	private Timer timer;
	private TextView topText;
	private View btnBack;
	private ImageView imgRiskArea;
	/**
	 * Idle time in milliseconds before FinishTask closes the screen: 5000 ms is five seconds.
	 */
	private static final long FINISH_DELAY = 5000;
	/**
	 * Code reported for the last tapped row; it stays 0 until a row with a case in onClick is
	 * clicked.
	 */
	private int nType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic);
		// Must be read before initView, because initView chooses row visibility from countryType.
		countryType = this.getIntent().getIntExtra("countryType", -1);
		initView();
	}

	public void initView()
	{
		layout = (LinearLayout)findViewById(R.id.layout);
		// The container and the scroll view get the touch listener too, so touches between rows or
		// while scrolling also pause the idle timer.
		layout.setOnTouchListener(this);
		mScrollView = (ScrollView)findViewById(R.id.ScrollView);
		mScrollView.setOnTouchListener(this);
		topText = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
		topText.setText(com.dorlanor.R.string.sTrafficSigns);
		btnBack = findViewById(com.dorlanor.R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		View layoutBusLanesCamera = findViewById(R.id.layoutBusLanesCamera);
		layoutBusLanesCamera.setOnClickListener(this);
		
		View layoutForbidTurn = findViewById(R.id.layoutForbidTurn);
		layoutForbidTurn.setOnClickListener(this);
		
		View layoutEnterExit = findViewById(R.id.layoutEnterExit);
		layoutEnterExit.setOnClickListener(this);
		
		View layoutSectionStart = findViewById(R.id.layoutSectionStart);
		layoutSectionStart.setOnClickListener(this);
		
		View layoutSectionEnd = findViewById(R.id.layoutSectionEnd);
		layoutSectionEnd.setOnClickListener(this);
		
		View layoutDistance = findViewById(R.id.layoutDistance);
		layoutDistance.setOnClickListener(this);
		
		View layoutDangerZone = findViewById(R.id.layoutDangerZone);
		layoutDangerZone.setOnClickListener(this);
		
		View layoutIncident = findViewById(R.id.layoutIncident);
		layoutIncident.setOnClickListener(this);
		
		View layoutlaneClose = findViewById(R.id.layoutlaneClose);
		layoutlaneClose.setOnClickListener(this);
		
		View layoutRoadClose = findViewById(R.id.layoutRoadClose);
		layoutRoadClose.setOnClickListener(this);
		
		View layoutRoadHazard = findViewById(R.id.layoutRoadHazard);
		layoutRoadHazard.setOnClickListener(this);
		
		View layoutStrongWind = findViewById(R.id.layoutStrongWind);
		layoutStrongWind.setOnClickListener(this);
		
		View layoutRain = findViewById(R.id.layoutRain);
		layoutRain.setOnClickListener(this);
		
		View layoutHeavyFog = findViewById(R.id.layoutHeavyFog);
		layoutHeavyFog.setOnClickListener(this);
		
		View layoutIce = findViewById(R.id.layoutIce);
		layoutIce.setOnClickListener(this);
		
		View layoutSnow = findViewById(R.id.layoutSnow);
		layoutSnow.setOnClickListener(this);
		
		View layoutHail = findViewById(R.id.layoutHail);
		layoutHail.setOnClickListener(this);
		
		View layoutRiskArea = findViewById(R.id.layoutRiskArea);
		layoutRiskArea.setOnClickListener(this);
		imgRiskArea = (ImageView)findViewById(R.id.imgRiskArea);
		
		// Rows need the touch listener as well as the click listener; onTouch returns false, so
		// the touch still reaches the click handling.
		layoutBusLanesCamera.setOnTouchListener(this);
		layoutForbidTurn.setOnTouchListener(this);
		layoutEnterExit.setOnTouchListener(this);
		layoutSectionStart.setOnTouchListener(this);
		layoutSectionEnd.setOnTouchListener(this);
		layoutDistance.setOnTouchListener(this);
		layoutDangerZone.setOnTouchListener(this);
		layoutIncident.setOnTouchListener(this);
		layoutlaneClose.setOnTouchListener(this);
		layoutRoadClose.setOnTouchListener(this);
		layoutRoadHazard.setOnTouchListener(this);
		layoutStrongWind.setOnTouchListener(this);
		layoutRain.setOnTouchListener(this);
		layoutHeavyFog.setOnTouchListener(this);
		layoutIce.setOnTouchListener(this);
		layoutSnow.setOnTouchListener(this);
		layoutHail.setOnTouchListener(this);
		layoutRiskArea.setOnTouchListener(this);
		
		View view = findViewById(R.id.view);
		
		
		// countryType 0 hides the two section rows and the distance row, shows the turn and
		// enter/exit rows, and swaps the risk-area image; any value other than 0 or 1 skips both
		// branches.
		if(countryType == 0)
		{
			layoutSectionStart.setVisibility(View.GONE);
			layoutSectionEnd.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.GONE);
			
			layoutForbidTurn.setVisibility(View.VISIBLE);
			layoutEnterExit.setVisibility(View.VISIBLE);
			imgRiskArea.setImageDrawable(getResources().getDrawable(com.dorlanor.R.drawable.z_205_122_cn));
		}
		else if(countryType == 1)
		{
			layoutBusLanesCamera.setVisibility(View.GONE);
			layoutSectionStart.setVisibility(View.GONE);
			layoutSectionEnd.setVisibility(View.GONE);
			layoutDistance.setVisibility(View.GONE);
			
			layoutDangerZone.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the space this view takes in the layout.
			view.setVisibility(View.INVISIBLE);
		}	
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// An earlier Timer is cancelled so that returning to the screen leaves only one countdown;
		// a cancelled Timer cannot schedule again, hence the new one.
		if(timer != null)
		{
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new FinishTask(), FINISH_DELAY);
	}
	// Closes the screen once the user has been idle for FINISH_DELAY
	public class FinishTask extends TimerTask
	{

		@Override
		public void run() 
		{
			finish();
		}
		
	}
	@Override
	public void onClick(View v) 
	{
		// Each row maps to a fixed code; for example, tapping layoutRain sets nType to 142, which
		// the lines after the switch return.
		switch (v.getId()) 
		{
		case com.dorlanor.R.id.btnBack:
		{
			finish();
		}
			break;
		case R.id.layoutBusLanesCamera:
		{
			nType = 112;
		}
			break;
		case R.id.layoutSectionStart:
		{
			nType = 103;
		}
			break;
		case R.id.layoutSectionEnd:
		{
			nType = 104;
		}
			break;
		case R.id.layoutDistance:
		{
			nType = 113;
		}
			break;
		case R.id.layoutForbidTurn:
		{
			nType = 115;
		}
			break;
		case R.id.layoutEnterExit:
		{
			nType = 114;
		}
			break;
		case R.id.layoutDangerZone:
		{
			nType = 110;
		}
			break;
		case R.id.layoutRiskArea:
		{
			nType = 122;
		}
			break;
			
			
		case R.id.layoutIncident:
		{
			nType = 161;
		}
			break;
		case R.id.layoutlaneClose:
		{
			nType = 164;
		}
			break;
		case R.id.layoutRoadClose:
		{	
			nType = 165;
		}
			break;
		case R.id.layoutRoadHazard:
		{
			nType = 166;
		}
			break;
		case R.id.layoutStrongWind:
		{
			nType = 143;
		}
			break;
		case R.id.layoutRain:
		{
			nType = 142;
		}
			break;
		case R.id.layoutHeavyFog:
		{
			nType = 141;
		}
			break;
		case R.id.layoutIce:
		{
			nType = 145;
		}
			break;
		case R.id.layoutSnow:
		{
			nType = 146;
		}
			break;
		case R.id.layoutHail:
		{
			nType = 144;
		}
			break;
		}
		
		// Every click reaches this point, including btnBack after its finish(), so the result
		// always carries RESULT_OK and the current nType.
		Intent data = new Intent();
		data.putExtra("nType", nType);
		setResult(RESULT_OK, data);
		finish();
	}
	@Override
	public boolean onTouch(View arg0, MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// purge drops the cancelled FinishTask from the Timer's queue; this Timer object is
			// not used again.
			timer.cancel();
			timer.purge();
			
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// A new Timer is needed because java.util.Timer accepts no new tasks once cancelled;
			// the full five-second countdown starts again from this release.
			timer = new Timer();
			timer.schedule(new FinishTask(), FINISH_DELAY);
		}
		// Returning false leaves the event unconsumed, so scrolling and onClick still work.
		return false;
	}
}
