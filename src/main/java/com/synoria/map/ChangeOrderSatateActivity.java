/*
 * Test form that pushes an order state for a typed order id. Each state button stores an uppercase
 * state name in the state field and echoes it in showState. Submit sends the typed id and whatever
 * state is held at that moment to HttpServicesImp.changeEcabOrderState, then toasts and logs the
 * outcome. A state has to be tapped before submit, otherwise state is still null when the request
 * is built.
 */
package com.synoria.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

public class ChangeOrderSatateActivity extends Activity implements View.OnClickListener{

	private EditText editText;
	private ImageView img;
	/**
	 * Last chosen state name, shared between the button cases and submit; it is null until a state
	 * button is tapped.
	 */
	private String state;
	private TextView showState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_state_layout);
		editText=(EditText) findViewById(R.id.order_id);
		findViewById(R.id.registered).setOnClickListener(this);
		findViewById(R.id.validated).setOnClickListener(this);
		findViewById(R.id.pending).setOnClickListener(this);
		findViewById(R.id.searching).setOnClickListener(this);
		findViewById(R.id.assigned).setOnClickListener(this);
		findViewById(R.id.approaching).setOnClickListener(this);
		findViewById(R.id.imminent).setOnClickListener(this);
		findViewById(R.id.arrived).setOnClickListener(this);
		findViewById(R.id.onboard).setOnClickListener(this);
		findViewById(R.id.finished).setOnClickListener(this);
		findViewById(R.id.payed).setOnClickListener(this);
		findViewById(R.id.customer_cancelled).setOnClickListener(this);
		findViewById(R.id.no_show).setOnClickListener(this);
		findViewById(R.id.not_sterved).setOnClickListener(this);
		findViewById(R.id.aborted).setOnClickListener(this);
		showState = (TextView) findViewById(R.id.show_state);
		findViewById(R.id.submit).setOnClickListener(this);
		img = (ImageView) findViewById(R.id.userimg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//提交
		case R.id.submit:
			// Taken as typed with no check, so an empty field is sent as an empty id.
			final String orderId = editText.getText().toString();
			HttpServicesImp.getInstance().changeEcabOrderState(orderId, state, new HttpServicesImp.HttpRequestCallBack() {
				
				// Writes the raw response through Utils.writeLog to "ECabEstimate.txt" before
				// showing a toast and a debug log.
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					Utils.writeLog(result, "ECabEstimate.txt");
					Tools.showToast("Success");
					Debuglog.i("!!@@", "Change state onSuccess-->"+result);
				}
				
				@Override
				public void onFailure(HttpException exception, String result) {
					Tools.showToast("failed");
					Debuglog.i("!!@@", "Change state onFailed-->"+result);
				}
			});
			break;

		// Each case sets the field and the label together, so the text on screen always matches
		// what submit will send.
		case R.id.registered:
			state = "REGISTERED";
			showState.setText(state);
			break;
		case R.id.validated:
			state = "VALIDATED";
			showState.setText(state);
			break;
		case R.id.pending:
			state = "PENDING";
			showState.setText(state);
			break;
		case R.id.searching:
			state = "SEARCHING";
			showState.setText(state);
			break;
		case R.id.assigned:
			state = "ASSIGNED";
			showState.setText(state);
			break;
		case R.id.approaching:
			state = "APPROACHING";
			showState.setText(state);
			break;
		case R.id.imminent:
			state = "IMMINENT";
			showState.setText(state);
			break;
		case R.id.arrived:
			state = "ARRIVED";
			showState.setText(state);
			break;
		case R.id.onboard:
			state = "ONBOARD";
			showState.setText(state);
			break;
		case R.id.finished:
			state = "FINISHED";
			showState.setText(state);
			break;
		case R.id.payed:
			break;
		case R.id.customer_cancelled:
			// The sent names join words without separators (CUSTOMERCANCELLED, NOSHOW, NOTSERVED),
			// so they differ from the view ids that trigger them.
			state = "CUSTOMERCANCELLED";
			showState.setText(state);
			break;
		case R.id.no_show:
			state = "NOSHOW";
			showState.setText(state);
			break;
		case R.id.not_sterved:
			state = "NOTSERVED";
			showState.setText(state);
			break;
		case R.id.aborted:
			state = "ABORTED";
			showState.setText(state);
			break;
		default:
			break;
		}
	}

}
