/*
 * Shows indoor map floors in a non-cyclic wheel picker and reports the chosen floor to one
 * external listener. The constructors pick a highlight colour, either the day title colour or
 * white depending on DateUtils.isDayNight(), plus a hint colour, and then build the wheel in
 * initView. setItems supplies the floor list and a FloorAdapter, and it must run before the wheel
 * is touched, because the wheel listeners read mAdapter. After each change, setTextViewColor gives
 * the selected row's text the highlight colour and every other row the hint colour. getCurrentItem
 * maps the wheel index back to the list.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.jnibean.IndoorMapFloorBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

import com.common.utils.views.wheelview.OnWheelChangedListener;
import com.common.utils.views.wheelview.OnWheelClickedListener;
import com.common.utils.views.wheelview.OnWheelScrollListener;
import com.common.utils.views.wheelview.WheelView;
import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

public class SelectFloorView extends LinearLayout {
    private Context context;
    private List<IndoorMapFloorBean> items;
    private WheelView wheelView;
    /**
     * The single external listener; addChangingListener replaces it, and the wheel callbacks
     * invoke it without checking for null.
     */
    OnWheelChangedListener listener;
    private FloorAdapter mAdapter;
    /**
     * Resolved once per construction, so a later day/night switch does not recolour an existing
     * view.
     */
    private int currentColor,defaultColor;
    public SelectFloorView(Context context) {
        super(context);
        this.context=context;
        if (DateUtils.isDayNight()){
            currentColor=context.getResources().getColor(R.color.title_text_day);
        }else {
            currentColor=context.getResources().getColor(R.color.white);
        }
        defaultColor=context.getResources().getColor(R.color.text_hint_day);
        initView();
    }

    public SelectFloorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        if (DateUtils.isDayNight()){
            currentColor=context.getResources().getColor(R.color.title_text_day);
        }else {
            currentColor=context.getResources().getColor(R.color.white);
        }
        defaultColor=context.getResources().getColor(R.color.text_hint_day);
        initView();
    }

    public SelectFloorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        if (DateUtils.isDayNight()){
            currentColor=context.getResources().getColor(R.color.title_text_day);
        }else {
            currentColor=context.getResources().getColor(R.color.white);
        }
        defaultColor=context.getResources().getColor(R.color.text_hint_day);
        initView();
    }
    private void initView() {
        // The layout is inflated without a parent and then attached with addView below, so its
        // root layout params are not applied.
        View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.view_select_floor, null);
        wheelView=(WheelView) view.findViewById(com.synoria.buz.R.id.wheelview);
        wheelView.setCyclic(false);
        wheelView.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex);
                // Only the wheel is passed to the external listener; the 0,0 arguments carry no
                // index, so callers read the selection through getCurrentItem.
                listener.onChanged(wheelView,0,0);
            }
        });
        wheelView.setWheelBackground(R.drawable.wheel_bg);
        // The wheel's paint colour follows the same day/night choice as currentColor, so the
        // painted value matches the highlighted text.
        if (DateUtils.isDayNight()){
            wheelView.paintColor=getResources().getColor(R.color.title_text_day);
        }else {
            wheelView.paintColor=getResources().getColor(R.color.white);
        }
        // All three shadow colours have alpha 0, so the wheel draws no visible fade at its edges.
        wheelView.setShadowColor(Color.argb(0,255,255,255),Color.argb(0,255,255,255),Color.argb(0,255,255,255));
        wheelView.setWheelForeground(R.drawable.wheel_val);
        addView(view);
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Recolours rows while the wheel changes, so the highlight follows the centre row
                // during a scroll.
                setTextViewColor(mAdapter.getItemText(wheel.getCurrentItem()).toString(),mAdapter);
            }
        });
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The external listener hears about scrolls only once scrolling finishes, not at
                // each intermediate change.
                listener.onChanged(wheel,0,0);
                setTextViewColor(mAdapter.getItemText(wheel.getCurrentItem()).toString(),mAdapter);
            }
        });
    }
    public void setItems(List<IndoorMapFloorBean> items, int currentPosition){
        this.items=items;
        mAdapter=new FloorAdapter(context,currentPosition);
        wheelView.setViewAdapter(mAdapter);
        // A null list is treated as empty, giving 3 visible rows.
        int count=items==null?0:items.size();
        // Landscape always shows 3 rows. Portrait scales with the floor count: for example, 4
        // floors give 5 rows and 7 floors give 9.
        if (Tools.isLandscape(context)){
            wheelView.setVisibleItems(3);
        }else {
            if (count<=3){
                wheelView.setVisibleItems(3);
            }else if (count>3&&count<=5){
                wheelView.setVisibleItems(5);
            }else if (count>5){
                wheelView.setVisibleItems(9);
            }
        }
        wheelView.setCurrentItem(currentPosition);
    }
    /**
     * Matching is by displayed text, so two floors with the same name are both highlighted. Each
     * view returned by the adapter is cast to TextView.
     */
    private void setTextViewColor(String currentItem, AbstractWheelTextAdapter adapter) {
        final ArrayList<View> views = new ArrayList<>();
        // Iterates over a copy of the adapter's view list rather than the list itself.
        views.addAll(adapter.getTestViews());
        for (int i = 0; i < views.size(); i++){
            TextView mTextView = (TextView)views.get(i);
            String currentText = mTextView.getText().toString();
            if (currentItem.equals(currentText)){
                mTextView.setTextColor(currentColor);
            }else {
                mTextView.setTextColor(defaultColor);
            }
        }
    }
    public void addChangingListener(OnWheelChangedListener listener){
        this.listener= listener;
    }
    public IndoorMapFloorBean getCurrentItem(){
        // Needs setItems to have been called with a non-null list containing the wheel's current
        // index.
        return items.get(wheelView.getCurrentItem());
    }
    private class FloorAdapter extends AbstractWheelTextAdapter {

        protected FloorAdapter(Context context, int currentItem) {
            // Both text sizes are 18, and the colours are the outer view's highlight and hint
            // colours.
            super(context, com.synoria.buz.R.layout.wheel_day, NO_RESOURCE, currentItem,18,18,currentColor,defaultColor);
            setItemTextResource(com.synoria.buz.R.id.wheel_day_date);
        }

        @Override
        public int getItemsCount() {
            return items==null?0:items.size();
        }

        @Override
        protected CharSequence getItemText(int i) {
            // The adapter reads the outer items field directly, so a later setItems call also
            // changes what an older adapter would return.
            return items.get(i).strFloorName;
        }

        @Override
        public View getItem(final int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView date = (TextView) view.findViewById(com.synoria.buz.R.id.wheel_day_date);
            date.setText(getItemText(index));
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row only moves the wheel to that index; the text recolouring then
                    // comes from the wheel's changing listener.
                    wheelView.setCurrentItem(index);
                }
            });
            return view;
        }
    }
}
