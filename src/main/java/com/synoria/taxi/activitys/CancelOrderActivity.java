/*
 * Screen where a user picks a reason and either cancels an order or files a complaint about it.
 * The "isCom" intent extra chooses between the two modes, and a stored setting chooses driver or
 * passenger wording. onCreate reads the intent, binds the views, then fills the reason labels and
 * preselects the first one, so getIntentData must run before initView and both before the fill
 * methods. Tapping a reason row checks only that row's box, while tapping or focusing the
 * free-text field clears all four. On submit, the first checked label, or else the typed text, is
 * sent to the server, and a successful cancel updates the stored order and opens the order detail
 * screen.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.R;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.exception.HttpException;

/**
 * Acts as its own click and focus listener, so every clickable view registered in initView is
 * handled by the single switch in onClick.
 */
public class CancelOrderActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	private TextView firstTextView;
	private TextView secondTextView;
	private TextView thirdTextView;
	private TextView fourTextView;
	/**
	 * Star boxes paired with the reason labels by position; the row handlers set exactly one of
	 * them and the text field clears them all.
	 */
	private StarCheckBox firstCheck;
	private StarCheckBox secondCheck;
	private StarCheckBox thirdCheck;
	private StarCheckBox fourCheck;
	private View firstLayout;
	private View secondLayout;
	private View thirdLayout;
	private View fourLayout;
	private EditText cancelEditText;
	private View submitView;
	private View complain;
	/**
	 * Read from settings, not the intent; it selects the reason strings and which server cancel
	 * request submit sends.
	 */
	private boolean isDriver;
	/**
	 * Passed to setResult as the result code after a successful cancel, one code per role.
	 */
	private static final int REQUEST_CODE_PASSENGER_CANCEL_ORDER = 501;
	private final int REQUEST_DRIVER_CANCEL_ORDER = 601;
	private OrderBean mOrderBean;
	/**
	 * Set from the "isCom" extra; when true, the fourth reason row is shown and submit files a
	 * complaint instead of cancelling.
	 */
	private boolean isCom;
	/**
	 * Reason text sent to the server; the fill methods preset it to the first label, and each
	 * submit recomputes it from the check boxes.
	 */
	private String submitString;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_cancel_order);
		// getIntentData comes first because initView reads isCom to choose the title and the
		// fourth row's visibility.
		getIntentData();
		initView();
		if(isCom){
			fillComView();
		}else{
			fillCancelView();
		}
	}
	private void initView() {
		// The fill methods and listeners use context, so they only work after this assignment.
		context = this;
		complain = findViewById(R.id.complain);
		complain.setOnClickListener(this);
		TextView title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		View back = findViewById(com.dorlanor.R.id.btnBack);
		back.setOnClickListener(this);
		firstCheck = (StarCheckBox) findViewById(R.id.first_cancel_check);
		secondCheck = (StarCheckBox) findViewById(R.id.two_cancel_check);
		thirdCheck = (StarCheckBox) findViewById(R.id.three_cancel_check);
		firstLayout = findViewById(R.id.first_layout);
		secondLayout = findViewById(R.id.second_layout);
		thirdLayout = findViewById(R.id.third_layout);
		fourLayout = findViewById(R.id.four_layout);
		submitView = findViewById(R.id.submit);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		submitView.setOnClickListener(this);
		fourLayout.setOnClickListener(this);

		fourTextView = (TextView) findViewById(R.id.four_textView);
		fourCheck = (StarCheckBox) findViewById(R.id.four_check);
		thirdTextView = (TextView) findViewById(R.id.third_textView);
		secondTextView = (TextView) findViewById(R.id.second_textView);
		firstTextView = (TextView) findViewById(R.id.first_textView);
		cancelEditText = (EditText) findViewById(R.id.cancel_editText);
		cancelEditText.setOnClickListener(this);
		cancelEditText.setOnFocusChangeListener(this);
		// In complaint mode the fourth row is made visible; in cancel mode its visibility stays as
		// the layout defines it. The complain entry is hidden in both modes.
		if(isCom){
			fourLayout.setVisibility(View.VISIBLE);
			complain.setVisibility(View.GONE);
			title.setText(com.dorlanor.R.string.sComplain);
		}else{
			complain.setVisibility(View.GONE);
			title.setText(com.dorlanor.R.string.sCancelOrder);
		}
		ScrollView scrollView = (ScrollView) findViewById(com.dorlanor.R.id.scrollView);
		scrollView.setOnTouchListener(listTouchListener);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// Null if the extra is absent; submit in cancel mode then does nothing, while the
		// complaint path still passes the value on.
		mOrderBean = (OrderBean) intent.getSerializableExtra("orderBean");
		isDriver = SettingUtil.getInstance().isDriverUI();
		isCom = intent.getBooleanExtra("isCom", false);
	}

	/**
	 * Complaint mode fills four reasons and cancel mode three; both preselect the first box and
	 * store its text as the starting reason.
	 */
	private void fillComView() {
		if(isDriver){
			firstCheck.setChecked(true);
			submitString = context.getString(com.dorlanor.R.string.sDriverComplainReason1);
			firstTextView.setText(context.getString(com.dorlanor.R.string.sDriverComplainReason1));
			secondTextView.setText(context.getString(com.dorlanor.R.string.sDriverComplainReason2));
			thirdTextView.setText(context.getString(com.dorlanor.R.string.sDriverComplainReason3));
			fourTextView.setText(context.getString(com.dorlanor.R.string.sDriverComplainReason4));
		}else{
			firstCheck.setChecked(true);
			submitString = context.getString(com.dorlanor.R.string.sPassengerComplainReason1);
			firstTextView.setText(context.getString(com.dorlanor.R.string.sPassengerComplainReason1));
			secondTextView.setText(context.getString(com.dorlanor.R.string.sPassengerComplainReason2));
			thirdTextView.setText(context.getString(com.dorlanor.R.string.sPassengerComplainReason3));
			fourTextView.setText(context.getString(com.dorlanor.R.string.sPassengerComplainReason4));
		}
	}

	private void fillCancelView() {
		if(isDriver){
			firstCheck.setChecked(true);
			submitString = context.getString(com.dorlanor.R.string.sDriverCancelReason1);
			firstTextView.setText(context.getString(com.dorlanor.R.string.sDriverCancelReason1));
			secondTextView.setText(context.getString(com.dorlanor.R.string.sDriverCancelReason2));
			thirdTextView.setText(context.getString(com.dorlanor.R.string.sDriverCancelReason3));
		}else{
			firstCheck.setChecked(true);
			submitString = context.getString(com.dorlanor.R.string.sPassengerCancelReason1);
			firstTextView.setText(context.getString(com.dorlanor.R.string.sPassengerCancelReason1));
			secondTextView.setText(context.getString(com.dorlanor.R.string.sPassengerCancelReason2));
			thirdTextView.setText(context.getString(com.dorlanor.R.string.sPassengerCancelReason3));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		switch (id) {
		case R.id.submit:
			// Boxes are tested in order, so the first checked one wins, and the typed text is used
			// only when none is checked. Example: after a tap on the text field clears every box,
			// whatever was typed is sent, even an empty string.
			if(firstCheck.isChecked()){
				submitString = firstTextView.getText().toString();
			}else if(secondCheck.isChecked()){
				submitString = secondTextView.getText().toString();
			}else if(thirdCheck.isChecked()){
				submitString = thirdTextView.getText().toString();
			}else if(fourCheck.isChecked()){
				submitString = fourTextView.getText().toString();
			}else{
				submitString = cancelEditText.getText().toString();
			}
			// An empty reason is rejected with a toast in both modes; cancelling also needs an
			// order, and with a null order the click has no effect.
			if(isCom){
				if(!submitString.equals("")){
					OrderLogic.addOrderComplain(context,mOrderBean,submitString);
				}else{
					Toast.makeText(context, getText(com.dorlanor.R.string.sAlertInputComplainReason), Toast.LENGTH_SHORT).show();
				}
			}else{
				if(mOrderBean != null){
					if(!submitString.equals("")){
						if(isDriver){
							driverCancelOrder(REQUEST_DRIVER_CANCEL_ORDER);
						}else{
							passengerCancelOrder(context, REQUEST_CODE_PASSENGER_CANCEL_ORDER);
						}
					}else{
						Toast.makeText(context, getText(com.dorlanor.R.string.sAlertInputCancelReason), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		// Opens another instance of this screen in complaint mode for the same order, leaving this
		// one on the back stack.
		case R.id.complain:
			Intent intent = new Intent();
			intent.setClass(this, CancelOrderActivity.class);
			intent.putExtra("isCom", true);
			intent.putExtra("orderBean", mOrderBean);
			startActivity(intent);
			break;
		case R.id.first_layout:
			// Dropping focus from the text field fires onFocusChange if the field had focus, which
			// greys the typed text.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			cancelEditText.clearFocus();
			submitString = firstTextView.getText().toString();
			firstCheck.setChecked(true);
			secondCheck.setChecked(false);
			thirdCheck.setChecked(false);
			fourCheck.setChecked(false);
			break;
		case R.id.second_layout:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			cancelEditText.clearFocus();
			firstCheck.setChecked(false);
			secondCheck.setChecked(true);
			thirdCheck.setChecked(false);
			fourCheck.setChecked(false);
			break;
		case R.id.third_layout:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			cancelEditText.clearFocus();
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);
			thirdCheck.setChecked(true);
			fourCheck.setChecked(false);
			break;
		case R.id.four_layout:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			cancelEditText.clearFocus();
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);
			thirdCheck.setChecked(false);
			fourCheck.setChecked(true);
			break;
		case R.id.cancel_editText:
			// Clearing every box here makes the typed text the reason chosen on submit.
			cancelEditText.setFocusable(true);
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);
			thirdCheck.setChecked(false);
			fourCheck.setChecked(false);
			break;
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog, then asks the server to cancel for the order's fromUserId. On
	 * success, the order gets state 100 and the reason, is replaced in TaxiOperDb by delete then
	 * save, and is handed to the detail screen with pageCode 3. This screen then sets requestCode
	 * as its result and closes. A false success flag closes the screen after a failure toast,
	 * while a transport failure toasts and leaves it open.
	 */
	public void passengerCancelOrder(final Context context,final int requestCode) {
		DialogShowLogic.showDialog(this, context.getString(com.dorlanor.R.string.sProcessing),false);
		HttpServicesImp.getInstance().passengerCancelOrder(mOrderBean.getFromUserId(), mOrderBean.getOrderId(), Tools.getOrderServerState(100),
				submitString, new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String dataInfo, boolean succ) {
				if (succ) {
					DialogShowLogic.dimissDialog();
					// State and reason are set before the database writes and the intent, so the
					// saved row and the extra both carry them.
					mOrderBean.setState(100);
					mOrderBean.setCancleReason(submitString);
					TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
					TaxiOperDb.getInstance().saveOrder(mOrderBean);
					Intent intent = new Intent();
					intent.setClass(context ,OrderDetailActivity.class);
					intent.putExtra("orderBean", mOrderBean);
					intent.putExtra("pageCode", 3);
					startActivity(intent);
					setResult(requestCode);
					TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
					TaxiOperDb.getInstance().saveOrder(mOrderBean);
					Toast.makeText(context, getText(com.dorlanor.R.string.sAlertCancelSuccess), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					DialogShowLogic.dimissDialog();
					Toast.makeText(context, getText(com.dorlanor.R.string.sAlertCancelFail), Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogShowLogic.dimissDialog();
				Toast.makeText(context, getText(com.dorlanor.R.string.sAlertCancelFail), Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * Same flow as the passenger cancel but keyed by the order's toUserId and state 110. A false
	 * success flag toasts and keeps the screen open, and a transport failure only dismisses the
	 * dialog.
	 */
	public void driverCancelOrder(final int requestCode) {
		DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sProcessing),false);
		HttpServicesImp.getInstance().driverCancelOrder(mOrderBean.getToUserId(), mOrderBean.getOrderId(), Tools.getOrderServerState(110),
				submitString, new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String dataInfo, boolean succ) {
				if (succ) {
					DialogShowLogic.dimissDialog();
					TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
					TaxiOperDb.getInstance().saveOrder(mOrderBean);
					mOrderBean.setState(110);
					mOrderBean.setCancleReason(submitString);
					// The row saved after setting the new state and reason is the one left in
					// TaxiOperDb.
					TaxiOperDb.getInstance().delOrder(mOrderBean.getOrderId());
					TaxiOperDb.getInstance().saveOrder(mOrderBean);
					Intent intent = new Intent();
					intent.setClass(getBaseContext() ,OrderDetailActivity.class);
					intent.putExtra("orderBean", mOrderBean);
					intent.putExtra("pageCode", 3);
					startActivity(intent);
					setResult(requestCode);
					Toast.makeText(context, getText(com.dorlanor.R.string.sAlertCancelSuccess), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(context, getText(com.dorlanor.R.string.sAlertCancelFail), Toast.LENGTH_SHORT).show();
					DialogShowLogic.dimissDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogShowLogic.dimissDialog();
			}

		});

	}
	/**
	 * Y of the last ACTION_DOWN on the scroll view; the baseline for the drag distance measured in
	 * listTouchListener.
	 */
	private float downY;
	// Hides the keyboard when the list is touched or dragged
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float offsetY = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				// Any touch on the scroll view hides the keyboard right away, before a drag has
				// even started.
				Tools.hideKeyBoard(context);
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				offsetY = moveY - downY;
				// Only a vertical drag longer than 2 dp, converted to pixels, hides the keyboard.
				// Example: down at 100 and move to 94 gives an offset of -6, whose absolute value
				// is compared to that threshold.
				if(Math.abs(offsetY)>Tools.dp2Px(CancelOrderActivity.this, 2))
					Tools.hideKeyBoard(context);
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the ScrollView still scrolls
			// normally.
			return false;
		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus applies the themed text colour, or black if the theme lacks it, and clears
		// every box so the typed text becomes the reason; losing focus turns the text grey.
		if(hasFocus){
			TypedArray a = ThemeChangeLogic.getViewTyped((Activity) context);
			cancelEditText.setTextColor(a.getColor(23, Color.BLACK));
			firstCheck.setChecked(false);
			secondCheck.setChecked(false);
			thirdCheck.setChecked(false);
			fourCheck.setChecked(false);
			// The TypedArray is recycled once the colour has been read, as the platform requires.
			a.recycle();
		}else{
			cancelEditText.setTextColor(Color.GRAY);
		}
	}

}
