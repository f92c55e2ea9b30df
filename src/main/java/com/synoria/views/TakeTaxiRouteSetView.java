/*
 * Shows a taxi booking form with departure, destination, pickup time, passenger count and message
 * rows, and turns what was entered into an OrderBean. Tapping the departure or destination row
 * records which row was tapped in currClickType and opens SearchActivity. The caller later passes
 * the chosen texts to setTaxiRouteText, whose return value tells it which row they belong to. The
 * time and passenger rows open SelectDialog pickers, and their OK callbacks update orderType,
 * currTime and currPeopleCount. getOrderBean reads all these fields, so the order reflects
 * whatever was last confirmed.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.buz.utils.Consts;
import com.synoria.map.SearchActivity;
import com.synoria.taxi.activitys.LeaveMsgActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.Locale;

public class TakeTaxiRouteSetView extends LinearLayout implements View.OnClickListener 
{
	private Context mContext;
	private View llMyPositionView;
	private View llDestinationView;
	private TextView myPositionTv;
	private TextView destinationTv;
	private View timeDividerLine;
	private TextView timeTv;
	private ImageView timeLeftImg;
	private ImageView timeRightImg;
	
	private View depDividerLine;
	private View desDividerLine;
	private ImageView depIcon;
	private ImageView desIcon;
	
	private TextView peopleTv;
	private ImageView peopleLeftImg;
	private ImageView peopleRightImg;
	private View peopleDividerLine;
	
	private TextView leaveMsgTv;
	private ImageView leaveMsgRightImg;
	private ImageView leaveMsgImg;
	
	
	private SelectDialog dateDialog;
	private SelectDialog peopleDialog;
	/**
	 * Holds 0 until a location row is tapped, then FLAG_MY_POSITION or FLAG_DESTINATION; it stays
	 * set after the search screen opens so the caller can tell which field to fill.
	 */
	private int currClickType;
	private String depName;
	private String desName;
	/**
	 * Raw location strings from the caller; getOrderBean reads index 0 as the departure address
	 * and index 1 as the destination, so a non-null array needs at least two entries.
	 */
	private String[] rawDataList;
	private String dateInfo;
	
	private View rlTimeView;
	private View rlLeaveMsg;
	private View taxiRouteLayout;
	private View rlPeople;
	
	private final int FLAG_MY_POSITION=1;
	private final int FLAG_DESTINATION=2;
	
	private final int REQUEST_CODE_LEAVE_MSG=401;
	
	private TimeChangeListener timeListener;
	private View setValueLayout;
	
	private int currPeopleCount=1;
	/**
	 * Reserved pickup time from the date dialog; it is copied into the order only while orderType
	 * is 1.
	 */
	private long currTime;
	private int orderType=0;//1.预约 0.now
	/**
	 * Text sent with the order; it is written only by the translation callbacks and is kept apart
	 * from what leaveMsgTv displays.
	 */
	private String leaveMsg="";
	public TakeTaxiRouteSetView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		// mContext must be set before init, which reads it to build the passenger label.
		init();
	}
	public TakeTaxiRouteSetView(Context context) 
	{
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * Returns the picker on screen, checking the date dialog first, or null when neither has been
	 * created or both are hidden.
	 */
	public SelectDialog getShowingDialog()
	{
		if(dateDialog!=null && dateDialog.isShowing())
		{
			return dateDialog;
		}
		else if(peopleDialog!=null && peopleDialog.isShowing())
		{
			return peopleDialog;
		}
		return null;
	}
	
	/**
	 * Resets the form to an immediate one-passenger order and reloads the label, text and hint
	 * from resources so they appear in the current language.
	 */
	public void setLanguage()
	{
		currPeopleCount=1;
		currTime=0;
		orderType=0;
		timeTv.setText(R.string.sNow);
		peopleTv.setText(currPeopleCount+" "+mContext.getString(R.string.sPassenger));
		timeTv.setText(R.string.sNow);
		leaveMsgTv.setHint(R.string.sLeaveMassageTip);
		leaveMsgTv.setText("");
	}
	/**
	 * Every lookup uses a fixed index into the caller's TypedArray, so the array must follow the
	 * order these indexes expect; colors fall back to black when an index holds no value.
	 */
	public void setTaxiRouteDayNight(TypedArray typedArray)
	{
		taxiRouteLayout.setBackgroundDrawable(typedArray.getDrawable(3));
		llMyPositionView.setBackgroundDrawable(typedArray.getDrawable(48));
		llDestinationView.setBackgroundDrawable(typedArray.getDrawable(48));
		rlPeople.setBackgroundDrawable(typedArray.getDrawable(48));
		rlTimeView.setBackgroundDrawable(typedArray.getDrawable(48));
		rlLeaveMsg.setBackgroundDrawable(typedArray.getDrawable(48));
		
		timeLeftImg.setImageDrawable(typedArray.getDrawable(213));
		timeRightImg.setImageDrawable(typedArray.getDrawable(177));
		peopleLeftImg.setImageDrawable(typedArray.getDrawable(192));
		peopleRightImg.setImageDrawable(typedArray.getDrawable(177));
		leaveMsgRightImg.setImageDrawable(typedArray.getDrawable(177));
		leaveMsgImg.setImageDrawable(typedArray.getDrawable(253));
		
		
		myPositionTv.setTextColor(typedArray.getColor(23, android.graphics.Color.BLACK));
		destinationTv.setTextColor(typedArray.getColor(23, android.graphics.Color.BLACK));
		
		timeTv.setTextColor(typedArray.getColor(25, android.graphics.Color.BLACK));
		peopleTv.setTextColor(typedArray.getColor(25, android.graphics.Color.BLACK));
		leaveMsgTv.setTextColor(typedArray.getColor(25, android.graphics.Color.BLACK));
		leaveMsgTv.setHintTextColor(typedArray.getColor(25, android.graphics.Color.BLACK));
		
		depDividerLine.setBackgroundDrawable(typedArray.getDrawable(44));
		desDividerLine.setBackgroundDrawable(typedArray.getDrawable(44));
		timeDividerLine.setBackgroundDrawable(typedArray.getDrawable(44));
		peopleDividerLine.setBackgroundDrawable(typedArray.getDrawable(44));
	
	}
	public void setDestinationStr(String destinationStr)
	{
		destinationTv.setText(destinationStr);
	}
	/**
	 * Stores both display names and the raw list that getOrderBean uses, then returns
	 * currClickType so the caller knows whether this update answers a departure or a destination
	 * search.
	 */
	public int setTaxiRouteText(String[] depDesDataList,String departureStr,String destinationStr)
	{
		myPositionTv.setText(departureStr);
		destinationTv.setText(destinationStr);
		depName = departureStr;
		desName = destinationStr;
		rawDataList = depDesDataList;
		
		return currClickType;
	}
	
	/**
	 * Maps currClickType to a zero-based index: 1 for the destination row, and 0 for the departure
	 * row and for the state before any row is tapped.
	 */
	public int getCurrClickItem()
	{
		
		if(currClickType!=FLAG_MY_POSITION)
		{
			if(currClickType==FLAG_DESTINATION)
			{
				return 1;
			}
		}
		return 0;
		
	}
	private void init()
	{
		// The layout is inflated without a parent and then added as a child of this LinearLayout.
		View taxiSetView = LayoutInflater.from(getContext()).inflate(com.synoria.buz.R.layout.take_taxi_route_set_view,null);
		llMyPositionView = taxiSetView.findViewById(com.synoria.buz.R.id.ll_my_position);
		taxiRouteLayout = taxiSetView.findViewById(com.synoria.buz.R.id.taxi_route_layout);
		
		depIcon = (ImageView)taxiSetView.findViewById(com.synoria.buz.R.id.dep_icon);
		desIcon = (ImageView)taxiSetView.findViewById(com.synoria.buz.R.id.des_icon);
		
		llDestinationView = taxiSetView.findViewById(com.synoria.buz.R.id.ll_destination);
		setValueLayout = taxiSetView.findViewById(com.synoria.buz.R.id.set_value_layout);
		
		myPositionTv = (TextView)taxiSetView.findViewById(com.synoria.buz.R.id.my_position_tv);
		
		depDividerLine = taxiSetView.findViewById(com.synoria.buz.R.id.dep_divider_line);
		desDividerLine = taxiSetView.findViewById(com.synoria.buz.R.id.des_driver_line);
		timeDividerLine = taxiSetView.findViewById(com.synoria.buz.R.id.time_driver_line);
		peopleDividerLine = taxiSetView.findViewById(com.synoria.buz.R.id.people_driver_line);
		destinationTv = (TextView)taxiSetView.findViewById(com.synoria.buz.R.id.destination_tv);
		rlTimeView = taxiSetView.findViewById(com.synoria.buz.R.id.rl_time);
		timeTv = (TextView)taxiSetView.findViewById(com.synoria.buz.R.id.time_tv);
		timeLeftImg = (ImageView)taxiSetView.findViewById(com.synoria.buz.R.id.time_leftimg);
		timeRightImg = (ImageView)taxiSetView.findViewById(com.synoria.buz.R.id.time_right_img);
		peopleLeftImg = (ImageView)taxiSetView.findViewById(com.synoria.buz.R.id.people_leftimg);
		peopleRightImg = (ImageView)taxiSetView.findViewById(com.synoria.buz.R.id.people_right_img);
		leaveMsgRightImg = (ImageView)taxiSetView.findViewById(com.synoria.buz.R.id.comment_right_img);
		
		rlPeople = taxiSetView.findViewById(com.synoria.buz.R.id.rl_people);
		peopleTv = (TextView)taxiSetView.findViewById(com.synoria.buz.R.id.people_tv);
		peopleTv.setText(currPeopleCount+" "+mContext.getString(R.string.sPassenger));
		rlLeaveMsg = taxiSetView.findViewById(com.synoria.buz.R.id.rl_leave_msg);
		leaveMsgTv = (TextView)taxiSetView.findViewById(com.synoria.buz.R.id.leave_msg_tv);
		leaveMsgImg = (ImageView)taxiSetView.findViewById(com.synoria.buz.R.id.leave_msg_img);
		// All five rows share this view's onClick, which switches on the id of the clicked view.
		rlTimeView.setOnClickListener(this);
		rlPeople.setOnClickListener(this);
		llMyPositionView.setOnClickListener(this);
		llDestinationView.setOnClickListener(this);
		rlLeaveMsg.setOnClickListener(this);
		addView(taxiSetView);
		
	}
	/**
	 * Hidden uses GONE, so the block takes no space; the stored time, count and message are not
	 * touched.
	 */
	public void setValueLayout(boolean bIsTrue)
	{
		setValueLayout.setVisibility(bIsTrue?View.VISIBLE:View.GONE);
	}
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case com.synoria.buz.R.id.ll_my_position:
			currClickType = FLAG_MY_POSITION;
			// The global state is set before the activity starts, so it is already in place when
			// SearchActivity runs.
			SynoriaApplication.currState = Consts.STATE_ROUTEPLAN;
			Intent intent = new Intent(mContext, SearchActivity.class);
			intent.putExtra("isShowMapSelectedBtn", true);
			mContext.startActivity(intent);
			

			break;
		case com.synoria.buz.R.id.ll_destination:
			// A destination can be picked only once a departure exists; otherwise a toast is shown
			// and currClickType keeps its old value.
			if(!CTopWnd.IsDepartureSet())
			{
				Tools.showToast(R.string.sSetTaxiDepartureTip);
				return;
			}
			currClickType = FLAG_DESTINATION;
			SynoriaApplication.currState = Consts.STATE_ROUTEPLAN;
			Intent mIntent = new Intent(mContext, SearchActivity.class);
			mIntent.putExtra("isShowMapSelectedBtn", true);
			mContext.startActivity(mIntent);
			
			break;
		case com.synoria.buz.R.id.rl_time:
				// A new dialog is built on every tap and replaces the reference that
				// getShowingDialog checks.
				dateDialog = new SelectDialog(mContext, SelectDialog.STYLE_DATE);
				dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
					
					@Override
					public void onClickCallback(int resId) 
					{
						if(resId==com.synoria.buz.R.id.btn_ok)
						{
							long lResTime=dateDialog.getDateTime();
							// getDateTime returns 1 for now: picking now gives orderType 0 and
							// leaves currTime unchanged, while any other value makes the order a
							// reservation at that time. The listener gets the raw value, including
							// 1.
							if(lResTime==1){
								orderType=0;
							}else{
								orderType=1;
								currTime=lResTime;
							}
							timeTv.setText(dateDialog.getDateTextInfo());
							dateDialog.dismiss();
							if(timeListener!=null)
								timeListener.onTimeChange(lResTime);
						}else if(resId==com.synoria.buz.R.id.btn_cancel)
						{
							dateDialog.dismiss();
						}
					}
				});
			
			break;
		case com.synoria.buz.R.id.rl_people:
				peopleDialog = new SelectDialog(mContext, SelectDialog.STYLE_PASSERGER);
				// Preselects the stored passenger count so the dialog reopens on the last
				// confirmed choice; cancel leaves the count unchanged.
				peopleDialog.setCurrentItem(currPeopleCount,0);
				peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
					
					@Override
					public void onClickCallback(int resId) 
					{
						if(resId==com.synoria.buz.R.id.btn_ok)
						{
							peopleTv.setText(peopleDialog.getPeopelInfo());
							currPeopleCount = peopleDialog.getPeopleCount();
							peopleDialog.dismiss();
						}else if(resId==com.synoria.buz.R.id.btn_cancel)
						{
							peopleDialog.dismiss();
						}
					}
				});
			
			break;
		case com.synoria.buz.R.id.rl_leave_msg:
			// The current text is passed so the editor opens with it. Because the context is cast
			// to Activity, this view must sit inside an Activity, and the result goes to that
			// Activity's onActivityResult with request code 401.
			Intent leaveMsgIntent = new Intent(mContext,LeaveMsgActivity.class);
			leaveMsgIntent.putExtra("leaveMsg", leaveMsgTv.getText().toString());
			((Activity) mContext).startActivityForResult(leaveMsgIntent, REQUEST_CODE_LEAVE_MSG);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Translates from automatic detection to the app's language: the locale string picks one of
	 * three target labels, for en, zh_CN and fr_FR, and any other locale keeps the automatic
	 * label.
	 */
	private void changeLeaveMsg(final String strMsg){
		Locale locale = Tools.getAppLocale();
		String toLan = "自动";
		if(locale.toString().equals("en")){
			toLan="英文";
		}
		if(locale.toString().equals("zh_CN")){
			toLan="中文";
		}
		if(locale.toString().equals("fr_FR")){
			toLan="法文";
		}
		YouDaoTranslate.translate(strMsg, "自动", toLan, new YouDaoTranslateListener() {
			
			@Override
			public void translateSuccess(String message) {
				// leaveMsg takes the translation when it succeeds. If it fails, the order carries
				// the text as entered.
				leaveMsg=message;
			}
			
			@Override
			public void translateFailure() {
				leaveMsg=strMsg;
			}
		});
	}
	/**
	 * Shows the raw text at once; the value used in orders changes only when the translator calls
	 * back, so an order built before that carries the previous leaveMsg.
	 */
	public void setLeaveMsg(String strmsg)
	{
		leaveMsgTv.setText(strmsg);
		changeLeaveMsg(strmsg);
	}
	
	/**
	 * Builds a new order from the current form: the addresses stay unset when no raw list was
	 * given, and the pickup time is copied only for reservations.
	 */
	public OrderBean getOrderBean(){
		OrderBean order=new OrderBean();
		order.setFromUserId(SettingUtil.getInstance().getUserId());
		if(rawDataList!=null){
			order.setDepAdd(rawDataList[0]);
			order.setDesAdd(rawDataList[1]);
		}
		order.setOrderType(orderType);
		order.setPassengerNum(currPeopleCount); 
		if(orderType==1){
			order.setTime(currTime);
		}
		order.setMessage(leaveMsg);
		order.setCreateTime(DateUtils.getCurrTime());
		order.setState(2);// 2- 新生成，未响应
		
		return order;
	}
	
	public int getOrderType(){
		return orderType;
	}
	
	public long getResTime(){
		return currTime;
	}
	
	/**
	 * Resets the time and passenger rows to an immediate single-passenger order and clears the
	 * shown message; unlike setLanguage, it leaves the hint as it is.
	 */
	public void initTaxiRouteView()
	{
		 currPeopleCount=1;
		 currTime=0;
		 orderType=0;//1.预约 0.now
		 timeTv.setText(R.string.sNow);
		 peopleTv.setText(currPeopleCount+" "+mContext.getString(R.string.sPassenger));
		 leaveMsgTv.setText("");
	}
	
	/**
	 * Keeps one listener for confirmed times; a later call replaces it, and null turns
	 * notifications off.
	 */
	public void seTimeChangeListener(TimeChangeListener listener)
	{
		this.timeListener = listener;
	}
	public interface TimeChangeListener{
		public void onTimeChange(long time);
	}

}
