/*
 * Shows a vertical list of floor names inside a ScrollView and draws a highlight drawable behind
 * the row at currentPosition. setItems or refreshUI build one TextView row per floor; tapping a
 * row reports it to OnFloorClickListener and moves currentPosition. A touch that starts on the
 * highlighted row is intercepted instead. Moves then drag the highlight, onDraw clamps it and
 * snaps currentPosition to the nearest row, and lifting the finger reports that floor. Colors come
 * from day or night resources chosen by DateUtils.isDayNight(). The context must be an Activity,
 * because it is cast to one.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.jnibean.IndoorMapFloorBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.dorlanor.R;

import java.math.BigDecimal;
import java.util.List;

public class IndoorRoomSelectView extends ScrollView {
    private Context mContext;
    private LinearLayout mLinearLayout;
    private LayoutInflater mInflater;
    private List<IndoorMapFloorBean> items;
    /**
     * Index into items and into the row views; onDraw also rewrites it while the highlight is
     * dragged.
     */
    private int currentPosition;
    private OnFloorClickListener listener;
    private Drawable selectDrawable;
    /**
     * Top of the dragged highlight in content coordinates; it is only used while
     * bTouchSelectedItem is true.
     */
    private float offset;
    /**
     * Distance from the highlighted row's top to the finger at ACTION_DOWN, so the highlight does
     * not jump to the finger.
     */
    private float grabOffset;
    private int currentColor;
    private int defaultColor;

    public interface OnFloorClickListener {
        void onClick(IndoorMapFloorBean item, int position);
    }


    public IndoorRoomSelectView(Context context) {
        super(context);
        initView(context);
    }

    public IndoorRoomSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttribute(context, attrs);
        initView(context);
    }

    public IndoorRoomSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttribute(context, attrs);
        initView(context);
    }


    private void initAttribute(Context context, AttributeSet attrs) {

    }

    private int count;

    /**
     * The cast to Activity throws ClassCastException for any other context type.
     */
    private void initView(final Context context) {
        mContext = context;

        // 441: index of the selected-floor background in the theme's view attributes
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        selectDrawable = typedArray.getDrawable(441);
        typedArray.recycle();

        setVerticalScrollBarEnabled(false);

        // When isDayNight() returns true the day palette is used, and otherwise the night palette.
        if (DateUtils.isDayNight()){
            defaultColor = context.getResources().getColor(R.color.title_text_day);
            currentColor = mContext.getResources().getColor(R.color.blue_day);
        } else {
            defaultColor = context.getResources().getColor(R.color.title_text_night);
            currentColor = mContext.getResources().getColor(R.color.blue_night);
        }

        mInflater = LayoutInflater.from(context);
        mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single direct child, so every row goes into mLinearLayout.
        addView(mLinearLayout);
    }

    /**
     * A null list keeps the previous items and rows and only updates currentPosition. Otherwise
     * all rows are rebuilt. The current row gets only its text color here, because its highlight
     * is the drawable painted in onDraw.
     */
    public void setItems(final List<IndoorMapFloorBean> items, int currentPosition) {
        if (items != null) {
            this.items = items;
        }
        this.currentPosition = currentPosition;

        if (items != null) {
            mLinearLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                IndoorMapFloorBean item = items.get(i);
                TextView textView = (TextView) mInflater.inflate(com.synoria.buz.R.layout.view_indoor_room_select, null);
                textView.setText(item.strFloorName);
                if (currentPosition == i) {
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    textView.setTextColor(currentColor);
                    typedArray.recycle();
                } else {
                    textView.setTextColor(defaultColor);
                    textView.setBackgroundDrawable(null);
                }

                textView.setTag(i);
                // Reports the tapped floor first, then recolors the previous row, then stores the
                // new index and invalidates so onDraw moves the highlight and colors the new row.
                textView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (listener != null) {
                            listener.onClick(items.get(position), position);
                        }
                        ((TextView) mLinearLayout.getChildAt(IndoorRoomSelectView.this.currentPosition)).setTextColor(defaultColor);

                        IndoorRoomSelectView.this.currentPosition = position;
                        invalidate();
                    }
                });
                mLinearLayout.addView(textView);
                count = mLinearLayout.getChildCount();
            }
        }
    }

    private void flushTextColor() {

    }

    public void setOnFloorClickListener(OnFloorClickListener listener) {
        this.listener = listener;
    }


    private boolean bTouchSelectedItem;

    /**
     * Works together with onInterceptTouchEvent. A down on the highlighted row is claimed by
     * returning true. On up, the floor is reported at the currentPosition that onDraw snapped to
     * during the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bTouchSelectedItem = isbTouchSelectedItem(ev.getY());
                if (bTouchSelectedItem) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (bTouchSelectedItem) {
                    invalidate();
                    if (listener != null) {
                        listener.onClick(items.get(currentPosition), currentPosition);
                    }
                }
                bTouchSelectedItem = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (bTouchSelectedItem) {
                    // offset is the highlight top in content coordinates, keeping the grab point
                    // under the finger; onDraw clamps it and snaps it to a row.
                    offset = ev.getY() + getScrollY() - grabOffset;
                    invalidate();
                }
                break;
        }

        // Every other event goes to ScrollView handling, which keeps normal list scrolling
        // working.
        return super.onTouchEvent(ev);
    }


    /**
     * Rebuilds every row with the current theme colors. Row clicks here set colors and backgrounds
     * directly on the row views, and update currentPosition.
     */
    public void refreshUI() {
        if (DateUtils.isDayNight()){
            defaultColor = mContext.getResources().getColor(R.color.title_text_day);
            currentColor = mContext.getResources().getColor(R.color.blue_day);
        } else {
            defaultColor = mContext.getResources().getColor(R.color.title_text_night);
            currentColor = mContext.getResources().getColor(R.color.blue_night);
        }

        if (items != null) {
            mLinearLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                IndoorMapFloorBean item = items.get(i);
                TextView textView = (TextView) mInflater.inflate(com.synoria.buz.R.layout.view_indoor_room_select, null);
                textView.setText(item.strFloorName);
                if (currentPosition == i) {
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    textView.setTextColor(currentColor);
                    // Unlike setItems, the current row also gets the selected background set
                    // directly on its view.
                    textView.setBackgroundDrawable(typedArray.getDrawable(441));
                    typedArray.recycle();
                } else {
                    textView.setTextColor(defaultColor);
                    textView.setBackgroundDrawable(null);
                }

                textView.setTag(i);
                textView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Finds the tapped row by comparing each child with v. It gives that row
                        // the highlight color and background, and clears the color and background
                        // on all others.
                        int childCount=mLinearLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView childTv= (TextView) mLinearLayout.getChildAt(i);
                            if (childTv.equals(v)){
                                TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                                childTv.setTextColor(currentColor);
                                childTv.setBackgroundDrawable(typedArray.getDrawable(441));
                                typedArray.recycle();
                            }else {
                                childTv.setTextColor(defaultColor);
                                childTv.setBackgroundDrawable(null);
                            }
                        }
                        if (listener != null) {
                            int position = (Integer) v.getTag();
                            listener.onClick(items.get(position), position);
                        }
                        // The row's tag is its index, set when the row was built.
                        IndoorRoomSelectView.this.currentPosition = (Integer) v.getTag();
                        invalidate();
                    }
                });
                mLinearLayout.addView(textView);
            }
        }
    }

    /**
     * Converts the touch y from view to content coordinates by adding getScrollY(), records
     * grabOffset, and tests whether the point lies strictly inside the current row. Example:
     * scrollY 100, y 50, row top 120 and height 60 give a content y of 150 and a grabOffset of 30,
     * and 120 < 150 < 180 returns true. It needs a row at currentPosition.
     */
    private boolean isbTouchSelectedItem(float y) {
        View selectView = mLinearLayout.getChildAt(currentPosition);
        Debuglog.i("cccc", y + "," + selectView.getTop() + "," + selectView.getMeasuredHeight() + "," + getScrollY());
        grabOffset = getScrollY() + y - selectView.getTop();
        return (getScrollY() + y) > selectView.getTop() && (getScrollY() + y) < (selectView.getTop() + selectView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * super.onDraw runs before the children are dispatched, so the drawable painted here sits
     * behind the row text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLinearLayout != null && mLinearLayout.getChildCount() > 0 && selectDrawable != null) {
            View currentTab = mLinearLayout.getChildAt(currentPosition);
            if (currentTab != null) {
                // While dragging, offset is clamped between 0 and the list height minus one row.
                // currentPosition becomes offset divided by the row height, rounded half up, which
                // assumes all rows have the same height. Example: with rows of height 60, offset
                // 75 gives 1.25, which rounds to 1; offset 90 gives 1.5, which rounds to 2.
                if (bTouchSelectedItem) {
                    if (offset + currentTab.getMeasuredHeight() > mLinearLayout.getMeasuredHeight()) {
                        offset = mLinearLayout.getMeasuredHeight() - currentTab.getHeight();
                    }
                    if (offset < 0) {
                        offset = 0;
                    }
                    ((TextView) currentTab).setTextColor(defaultColor);
                    selectDrawable.setBounds(0, (int) offset, getWidth(), (int) (offset + currentTab.getMeasuredHeight()));
                    BigDecimal bigDecimal = new BigDecimal(offset / currentTab.getMeasuredHeight());
                    currentPosition = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    Debuglog.i("dddd", currentPosition + "");
                    ((TextView) mLinearLayout.getChildAt(currentPosition)).setTextColor(currentColor);
                } else {
                    ((TextView) currentTab).setTextColor(currentColor);
                    // When not dragging, the highlight sits exactly on the current row's bounds.
                    selectDrawable.setBounds(0, currentTab.getTop(), getWidth(), currentTab.getTop() + currentTab.getMeasuredHeight());
                }
                selectDrawable.draw(canvas);
            }

        }

    }


    /**
     * Intercepting a down on the highlighted row keeps that row's own click listener from getting
     * the gesture, and routes the drag to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted=false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bTouchSelectedItem = isbTouchSelectedItem(ev.getY());
                Debuglog.i("dddd", bTouchSelectedItem + "");
                if (bTouchSelectedItem) {
                    intercepted=true;
                    break;
                }
            // A down outside the highlighted row falls through to here, as do all other actions.
            default:
                intercepted= super.onInterceptTouchEvent(ev);
                break;
        }
        return intercepted;
    }
}
