/*
 * Shows a list of strings with one check box per row and marks at most one position, held in
 * currCheckedPos. Tapping a row stores its position, redraws the list so the old mark clears, and
 * reports the position and text to an optional callback. setData replaces the list and the marked
 * position together.
 */
package com.synoria.buz.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.buz.R;

import java.util.List;

public class SelectSingleAdapter extends BaseAdapter {
    private List<String> list;
    private LayoutInflater mInflate;
    private Context mContext;
    private SelectSingleCallBack mCallBack;
    private int currCheckedPos;
    /**
     * This constructor sets no callback and leaves currCheckedPos at 0, so the first row starts
     * checked and taps are not reported.
     */
    public SelectSingleAdapter(Context context, List<String> strs){
        list = strs;
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
    }
    public SelectSingleAdapter(Context context, List<String> list, int currPos, SelectSingleCallBack callBack){
        mContext = context;
        this.list = list;
        mCallBack = callBack;
        currCheckedPos = currPos;
        mInflate = LayoutInflater.from(mContext);
    }

    /**
     * A currPos outside 0 to size-1, such as -1, leaves every row unchecked.
     */
    public void setData(List<String> list, int currPos){
        this.list = list;
        this.currCheckedPos = currPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentview, ViewGroup arg2) {
        // Rows are recycled without a holder, so the three views are looked up again on every
        // bind.
        if (contentview == null) {
            contentview = mInflate.inflate(R.layout.language_list_view_item, null);
        }
        View itemLayout = contentview.findViewById(R.id.item_layout);
        final TextView nameView = (TextView)contentview.findViewById(R.id.name);
        nameView.setText(list.get(position));
        final CheckBox checkBox = (CheckBox)contentview.findViewById(R.id.check_box);
        // The check state is set on every bind because a recycled row may still show the tick from
        // another position.
        if(currCheckedPos==position)
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
        // A new listener is attached on each bind, so it captures this row's current position and
        // not the one the recycled view had before.
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tick shows at once; notifyDataSetChanged then rebinds all rows, which clears
                // the previously checked one. The callback runs after that with the tapped
                // position and the name as displayed.
                checkBox.setChecked(true);
                currCheckedPos = position;
                notifyDataSetChanged();
                if(mCallBack!=null)
                    mCallBack.onCallBack(position, nameView.getText().toString());
            }
        });
        return contentview;
    }
    /**
     * pos is the tapped list index and selItemName the text shown for it.
     */
    public interface SelectSingleCallBack{
        void onCallBack(int pos, String selItemName);
    }
}
