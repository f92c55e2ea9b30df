/*
 * A compound view shows an integer count between an add and a decrease image button. The clicks
 * change the count within optional bounds, update the label and tell a registered listener. The
 * decrease button and a divider line are hidden at zero and shown again once the count reaches
 * one.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;

public class AddCountView extends LinearLayout {
    private ImageView addView;
    private ImageView decreaseView;
    private View lineView;
    private View topLineView;
    private View bottomLineView;
    private TextView mTextView;
    /**
     * Current value shown in mTextView; the click handlers change it and setCount overwrites it.
     */
    private int count = 0;
    /**
     * -1 means no upper bound; any other value caps what the add button can reach.
     */
    private int maxCount = -1;
    /**
     * With the default -1 the check in the decrease handler never triggers for a count of zero or
     * more, so the count can go down to 0.
     */
    private int minCount = -1;
    private OnCountSelectedListener onCountSelectedListener;

    public AddCountView(Context context) {
        super(context);
        initView(context);
    }

    public AddCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent and attached as a child at the end of this method, so the
        // layout's root becomes this LinearLayout's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_add_mer, null);
        mTextView = (TextView) view.findViewById(R.id.textview_count);
        lineView = view.findViewById(R.id.view_line);
        addView = (ImageView) view.findViewById(R.id.imageview_add);
        decreaseView = (ImageView) view.findViewById(R.id.imageview_decrease);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                // Example with maxCount 3: a count of 3 becomes 4, exceeds the cap and is put back
                // to 3; the label is not refreshed and the listener is not called.
                if (count>maxCount && maxCount!=-1)
                    count--;
                else {
                    mTextView.setText(count+"");
                    // Only the step from 0 to 1 reveals the decrease button and line; higher
                    // counts leave them as they are.
                    if (count == 1)
                        showView();
                    if (onCountSelectedListener != null)
                        onCountSelectedListener.countSelect(count, true);
                }
            }
        });
        decreaseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never goes below zero; at 0 the count stays 0 and the else branch below still
                // resets the label, hides the views and calls the listener with false.
                if (count>0)
                    count--;
                // Example with minCount 1: a count of 1 drops to 0, is below the minimum and
                // returns to 1, with no label update and no listener call.
                if (count<minCount)
                    count++;
                else {
                    mTextView.setText(count+"");
                    if (count == 0)
                        hideView();
                    if (onCountSelectedListener != null)
                        onCountSelectedListener.countSelect(count, false);
                }
            }
        });
        addView(view);
    }

    public void setOnCountSelectedListener(OnCountSelectedListener onCountSelectedListener) {
        this.onCountSelectedListener = onCountSelectedListener;
    }

    /**
     * Skips the min and max checks and does not notify the listener; it only syncs visibility and
     * the label.
     */
    public void setCount(int count) {
        this.count = count;
        if (count >= 1)
            showView();
        else
            hideView();
        mTextView.setText(count + "");
    }

    private void hideView() {
        // Only views that are VISIBLE are changed; an INVISIBLE view is left as it is.
        if (lineView.getVisibility() == View.VISIBLE)
            lineView.setVisibility(View.GONE);
        if (decreaseView.getVisibility() == View.VISIBLE)
            decreaseView.setVisibility(View.GONE);
    }

    public int getCount() {
        return count;
    }

    private void showView() {
        if (lineView.getVisibility() == View.GONE)
            lineView.setVisibility(View.VISIBLE);
        if (decreaseView.getVisibility() == View.GONE)
            decreaseView.setVisibility(View.VISIBLE);
    }

    public interface OnCountSelectedListener {
        /**
         * f is true after an add click and false after a decrease click.
         */
        void countSelect(int count, boolean f);
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }
}
