/*
 * Shows string resource ids as plain tappable rows and reports the tapped position through
 * ClickCallBack; no selection is drawn.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.buz.R;

public class SingleChoiceNoCheckboxAdapter extends BaseAdapter {
    private int[] nameArrs;
    private Context mContext;
    private LayoutInflater mInflate;
    private ClickCallBack mCallBack;
    private int currCheckedPos;

    public SingleChoiceNoCheckboxAdapter(Context context, int[] nameArrs, ClickCallBack callBack) {
        mContext = context;
        this.nameArrs = nameArrs;
        mCallBack = callBack;
        this.currCheckedPos = currCheckedPos;
        mInflate = LayoutInflater.from(mContext);
    }

    /**
     * With this constructor mCallBack stays null, so taps have no visible effect.
     */
    public SingleChoiceNoCheckboxAdapter(Context context, int[] nameArrs) {
        this.nameArrs = nameArrs;
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the name array and redraws every row.
     */
    public void setData(int[] nameArrs) {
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
        return nameArrs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the text and the click listener are rebound on every call, and a
        // reused row reports its new position.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.dialog_list_view_item_withoutcheckbox, null);
        }
        View item = convertView.findViewById(R.id.item_layout);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(nameArrs[position]);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currCheckedPos = position;
                // The callback receives the row position, which is also the index into nameArrs.
                if (null != mCallBack) {
                    mCallBack.onCallBack(position);
                }
            }
        });
        return convertView;
    }


}
