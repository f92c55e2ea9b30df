/*
 * Shows a list of string resource ids as rows with a checkbox, keeps at most one row checked at
 * currCheckedPos, and reports taps through ClickCallBack. A tap moves the check and redraws the
 * whole list, so the previously checked row clears.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.buz.R;

public class SingleChoiceAdapter extends BaseAdapter {
    private Context mContext;
    private int[] nameArrs;
    private LayoutInflater mInflate;
    private ClickCallBack mCallBack;
    private int currCheckedPos;

    public SingleChoiceAdapter(Context context, int[] nameArrs, int currCheckedPos, ClickCallBack callBack) {
        this.mContext = context;
        this.nameArrs = nameArrs;
        mCallBack = callBack;
        this.currCheckedPos = currCheckedPos;
        mInflate = LayoutInflater.from(mContext);
    }

    /**
     * This constructor leaves currCheckedPos at 0 and mCallBack null, so the first row starts
     * checked and taps only move the check.
     */
    public SingleChoiceAdapter(Context context, int[] nameArrs) {
        this.nameArrs = nameArrs;
        mContext = context;
        mInflate = LayoutInflater.from(mContext);

    }

    /**
     * Replaces both the name array and the checked position together, then redraws.
     */
    public void setData(int[] nameArrs, int currCheckedPos) {
        this.nameArrs = nameArrs;
        this.currCheckedPos = currCheckedPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nameArrs == null ? 0 : nameArrs.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed string resource id, not the text.
        return nameArrs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is rebound on each call.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.dialog_list_view_item, null);
        }
        View item = convertView.findViewById(R.id.item_layout);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(nameArrs[position]);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        // The explicit unchecking matters because a recycled row may still hold a previous check.
        if (currCheckedPos == position) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is updated before the callback runs, so the callback sees the new
                // position already stored; notifyDataSetChanged then redraws every row from
                // currCheckedPos.
                checkBox.setChecked(true);
                currCheckedPos = position;
                notifyDataSetChanged();
                if (null != mCallBack) {
                    mCallBack.onCallBack(position);
                }
            }
        });
        return convertView;
    }


}
