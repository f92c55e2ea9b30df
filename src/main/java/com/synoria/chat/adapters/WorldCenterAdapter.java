/*
 * Builds each row in code as a single TextView, with the icon as a left compound drawable. No
 * layout is inflated, and a recycled view is reused only if it is a TextView; any other
 * convertView is ignored.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.tablebean.CallCenterRoomBean;

import java.util.List;

/**
 * The list of worldwide call centres: each row shows the centre's icon (the drawable named like
 * the centre, lower case) and its localized name.
 */
public class WorldCenterAdapter extends BaseAdapter {
    protected final List<CallCenterRoomBean> list;
    protected final Context context;

    public WorldCenterAdapter(List<CallCenterRoomBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CallCenterRoomBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        CallCenterRoomBean bean = list.get(position);
        // 12 dp converted to pixels and truncated: at density 2.0 that is 24, and at 1.5 it is 18.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(padding);
        row.setTextColor(Color.DKGRAY);
        row.setText(bean.getShowRoomName());
        // 0 when the centre has no name or no drawable matches it. A 0 resource leaves the left
        // slot without a drawable, which clears any icon a recycled row carried.
        int icon = bean.getCallcenterName() == null ? 0 : context.getResources().getIdentifier(
                bean.getCallcenterName().toLowerCase(), "drawable", context.getPackageName());
        row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return row;
    }
}
