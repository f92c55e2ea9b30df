/*
 * Empty-state view that inflates the no-data layout into itself and fills its tip label with the
 * no-more-data string; getTipTextView lets callers change that text afterwards.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;

public class NoDataView extends LinearLayout {
    private Context mContext;

    private LayoutInflater mInflater;

    private TextView tipTextView;

    public NoDataView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
	 public TextView getTipTextView() {
		return tipTextView;
	}



	public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The one- and two-argument constructors call this after storing the context, which the
     * inflater and the string lookup need.
     */
    public void initView(){
        mInflater = LayoutInflater.from(mContext);

        // Inflated without a parent and then added as a child of this layout.
        View nodataView = mInflater.inflate( R.layout.no_data_layout, null, false);
        nodataView.setClickable(false);

         tipTextView = (TextView)(nodataView.findViewById(com.dorlanor.R.id.first_tooltip_tv));
		tipTextView.setText(mContext.getString(com.dorlanor.R.string.sNoMoreData));
        addView(nodataView);
    }
}
