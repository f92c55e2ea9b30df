/*
 * Shows a two-option pay now / pay later toggle and keeps the chosen mode in bPayNow. Every
 * change, whether tapped by the user or triggered through setPayStatus, runs through onClick.
 * onClick swaps the check mark, text colors and selected state between the two text views, then
 * reports the mode to the optional listener.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.logics.ThemeChangeLogic;

public class HotelPaySelectView extends LinearLayout implements View.OnClickListener{
    /**
     * Must be an Activity, because onClick casts it to read theme attributes.
     */
    private Context context;
    private View view;
    /**
     * Starts true, matching the pay-now option that initView shows as selected and with the check
     * mark.
     */
    private boolean bPayNow = true;
    private TextView payNowView;
    private TextView payLaterView;
    private OnHotelPayModeChangeListener onHotelPayModeChangeListener;

    public HotelPaySelectView(Context context) {
        super(context);
        initView(context);
    }

    public HotelPaySelectView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public HotelPaySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initView(context);
    }

    /**
     * Selects a mode in code by simulating a click on the matching option. The views update and
     * the listener is notified exactly as for a user tap, even when the mode is unchanged.
     */
    public void setPayStatus(boolean bPayNow){
        this.bPayNow = bPayNow ;
        if(!bPayNow)
            payLaterView.performClick();
        else
            payNowView.performClick();
    }

    private void initView(Context context){
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_pay_now,null);
        payNowView = (TextView) view.findViewById(R.id.textview_pay_now);
        payNowView.setText("√ "+context.getString(com.dorlanor.R.string.sPayNow));
        payLaterView = (TextView) view.findViewById(R.id.textview_pay_later);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(view,params);
        payNowView.setOnClickListener(this);
        payLaterView.setOnClickListener(this);
        payNowView.setSelected(true);
        payLaterView.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Fetched on each click and recycled at the end of the method, after both branches and the
        // listener call.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
        switch (v.getId()){
            case R.id.textview_pay_now:
                bPayNow = true;
                // The unselected option takes the theme color, falling back to black, and the
                // selected one turns white; only the selected option carries the check mark
                // prefix.
                payLaterView.setTextColor(typedArray.getColor(23, Color.BLACK));
                payNowView.setTextColor(context.getResources().getColor(com.dorlanor.R.color.white));
                payNowView.setText("√ "+context.getString(com.dorlanor.R.string.sPayNow));
                payLaterView.setText(com.dorlanor.R.string.sPayLater);
                payNowView.setSelected(true);
                payLaterView.setSelected(false);
                break;
            case R.id.textview_pay_later:
                bPayNow = false;
                payNowView.setSelected(false);
                payLaterView.setSelected(true);
                payLaterView.setText("√ "+context.getString(com.dorlanor.R.string.sPayLater));
                payNowView.setText(com.dorlanor.R.string.sPayNow);
                payNowView.setTextColor(typedArray.getColor(23, Color.BLACK));
                payLaterView.setTextColor(context.getResources().getColor(com.dorlanor.R.color.white));
                break;
        }
        // The listener is optional and receives the mode after the views have been updated.
        if(onHotelPayModeChangeListener != null)
            onHotelPayModeChangeListener.payModeChange(bPayNow);
        typedArray.recycle();
    }

    public void setOnHotelPayModeChangeListener(OnHotelPayModeChangeListener onHotelPayModeChangeListener) {
        this.onHotelPayModeChangeListener = onHotelPayModeChangeListener;
    }

    public interface OnHotelPayModeChangeListener{
        void payModeChange(boolean isPayNow);
    }
}
