/*
 * Lets the user write a note for the trip, starting from the "leaveMsg" text passed in, and
 * returns it to the caller as the activity result. Four shortcut rows each add a fixed phrase to
 * the text box. Send returns RESULT_OK with "isLeaveMsg" set to true and the text, while Back
 * closes the screen without setting a result. A touch listener on the scroll view hides the
 * keyboard when a touch starts and again once a drag passes 2 dp.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.utils.Tools;

public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener{
    private View googlePayLayout;
    private View cardPayLayout;
    private View goBackLayout;
    private View pickUnLayout;
    private Context mContext;
    private EditText inputMessageEditText;
    private String msg;


    @Override
    protected void onCreate( Bundle savedInstanceState )
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_leave_msg);
        initView();
        // initView must run first because it assigns inputMessageEditText, which is filled here.
        Intent mIntent = getIntent();
        if(mIntent != null){
            msg = mIntent.getStringExtra("leaveMsg");
            inputMessageEditText.setText(msg);
        }
	}

    /**
     * Also sets mContext, which the touch listener uses to hide the keyboard.
     */
    private void initView() {
        mContext = this;
        TextView titleText = (TextView)findViewById(com.dorlanor.R.id.top_bar_title);
        titleText.setText(com.dorlanor.R.string.sLeaveMassageTip);

        View btnBack = findViewById( com.dorlanor.R.id.btnBack );
        btnBack.setOnClickListener(this);

        googlePayLayout = findViewById(R.id.google_wallet_layout);
        cardPayLayout = findViewById(R.id.credit_card_layout);
        goBackLayout = findViewById(R.id.go_and_back_layout);
        pickUnLayout = findViewById(R.id.pick_up_layout);
        googlePayLayout.setOnClickListener(this);
        cardPayLayout.setOnClickListener(this);
        goBackLayout.setOnClickListener(this);
        pickUnLayout.setOnClickListener(this);

        inputMessageEditText = (EditText) findViewById(R.id.text_edit);

        // The send button is made visible here whatever the layout sets.
        send_btn = findViewById(com.dorlanor.R.id.send_btn);
        send_btn.setOnClickListener(this);
        send_btn.setVisibility(View.VISIBLE);

        scrollView = (ScrollView) findViewById(com.dorlanor.R.id.scrollView);
        scrollView.setOnTouchListener(listTouchListener);
    }

    @Override
    public void onClick( View v )
	{
		int vId = v.getId();
        switch( vId )
		{
            case com.dorlanor.R.id.btnBack:
			{
				finish();
				break;
			}
            // Each shortcut adds its phrase, with ", " before it only when the box holds non-blank
            // text. For example, "Wait outside" becomes "Wait outside, " plus the phrase, while a
            // box of only spaces gets the phrase added after the spaces with no comma.
            case R.id.google_wallet_layout:
            {
                if(TextUtils.isEmpty(inputMessageEditText.getText().toString().trim())){
                    inputMessageEditText.getText().append(getText(com.dorlanor.R.string.sLeaveMassage1));
                }else {
                    inputMessageEditText.getText().append(", ");
                    inputMessageEditText.getText().append(getText(com.dorlanor.R.string.sLeaveMassage1));
                }
                break;
            }
            case R.id.credit_card_layout:
            {
                if(TextUtils.isEmpty(inputMessageEditText.getText().toString().trim())){
                    inputMessageEditText.getText().append(getText(com.dorlanor.R.string.sLeaveMassage2));
                }else {
                    inputMessageEditText.getText().append(", ");
                    inputMessageEditText.getText().append(getText(com.dorlanor.R.string.sLeaveMassage2));
                }
                break;
            }
            case R.id.go_and_back_layout:
            {
                if(TextUtils.isEmpty(inputMessageEditText.getText().toString().trim())){
                    inputMessageEditText.getText().append(getText(com.dorlanor.R.string.sLeaveMassage3));
                }else {
                    inputMessageEditText.getText().append(", ");
                    inputMessageEditText.getText().append(getText(com.dorlanor.R.string.sLeaveMassage3));
                }
                break;
            }
            case R.id.pick_up_layout:
            {
                if(TextUtils.isEmpty(inputMessageEditText.getText().toString().trim())){
                    inputMessageEditText.getText().append(getText(com.dorlanor.R.string.sLeaveMassage4));
                }else {
                    inputMessageEditText.getText().append(", ");
                    inputMessageEditText.getText().append(getText(com.dorlanor.R.string.sLeaveMassage4));
                }
                break;
            }
            // The text is returned exactly as typed, untrimmed and possibly empty; the caller
            // reads it from "leaveMsg".
            case com.dorlanor.R.id.send_btn:
            {
                Intent intent = new Intent();
                intent.putExtra("isLeaveMsg", true);
                intent.putExtra("leaveMsg", inputMessageEditText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.done_layout:
            {
                inputMessageEditText.getText().toString();
                break;
            }
            default:
                break;
        }
    }
    private View send_btn;
    private ScrollView scrollView;
    /**
     * Y position of the last ACTION_DOWN, the point each move is measured from.
     */
    private float downY;
    // hides the keyboard when the user touches or scrolls the content
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:{
                    downY =  event.getY();
                    Tools.hideKeyBoard( mContext );
                    break;
                }
                // Hides the keyboard once the finger has moved more than 2 dp up or down from
                // where it went down; for example, with dp2Px giving 6 px, a move from y 100 to
                // 107 is 7 px and hides it.
                case MotionEvent.ACTION_MOVE:{
                    float moveY = event.getY();
                    float disY = moveY - downY;
                    disY = Math.abs(disY);
                    if (disY > Tools.dp2Px(LeaveMsgActivity.this, 2)) {
                        Tools.hideKeyBoard( mContext );
                    }
                }
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
            // normally.
            return false;
        }
    };

}
