/*
 * Shows driver evaluation beans in a ListView, each row with a rating bar, a time and the comment
 * text. getView inflates a row and caches its views in a ViewHolder on first use, then fillView
 * rewrites all three for the current bean.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.taxi.bean.DriverEvaBean;

import java.util.List;

public class DriverEvaListAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    public Context context;
    public List<DriverEvaBean> evaBeans;

    public DriverEvaListAdapter(Context context, List<DriverEvaBean> evaBeans) {
        this.context = context;
        this.evaBeans = evaBeans;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list shows no rows.
        return evaBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return evaBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.driver_eva_list_item,null);
            viewHolder.evaContent = (TextView)convertView.findViewById(R.id.eva_content);
            viewHolder.evaRating = (RatingBar)convertView.findViewById(R.id.eva_rating);
            viewHolder.evaTime = (TextView)convertView.findViewById(R.id.eva_time);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Every field is overwritten on each bind, so a recycled row keeps nothing from its
        // previous item.
        viewHolder.fillView(evaBeans.get(position));
        return convertView;
    }

    public class ViewHolder{
        public RatingBar evaRating;
        public TextView evaTime;
        public TextView evaContent;
        public void fillView(DriverEvaBean driverEvaBean){
            // The time is turned into text by string concatenation before display, whatever type
            // getTime returns.
            evaTime.setText(driverEvaBean.getTime()+"");
            evaContent.setText(driverEvaBean.evaContent);
            evaRating.setRating(driverEvaBean.getM_frank());
        }
    }
}
