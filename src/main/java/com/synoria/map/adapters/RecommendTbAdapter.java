/*
 * Fills a ListView with travel book entries in friends_list_item rows, caching each row's views in
 * a ViewHolder held in the view tag. Each bind shows the title, city, summary and zip picture,
 * plus the date formatted as dd.MM.yyyy by DateUtils. It hides the user and distance fields.
 * setData replaces the list and triggers a redraw.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.NewTravelBookBean;
import com.synoria.buz.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

public class RecommendTbAdapter extends BaseAdapter {
    private List<NewTravelBookBean> mList = null;
    private Context context = null;
    private LayoutInflater mInflater = null;
    public RecommendTbAdapter(Context ctx,List<NewTravelBookBean> list){
        mList = list;
        context = ctx;
        mInflater = LayoutInflater.from(ctx);
    }
    public class ViewHolder {
        ImageView imgView;
        TextView titleNameView;//标题
        TextView userNameView;//用户
        TextView cityNameView;//城市
        TextView timeView;//时间
        TextView contentDescView;//摘要
        TextView distanceView;//距离
        /**
         * All shown fields are rewritten on each call, since the holder may come from a recycled
         * row.
         */
        public void fillView (NewTravelBookBean travelBook){
            titleNameView.setText(travelBook.m_strTitle);
            userNameView.setVisibility(View.GONE);
            cityNameView.setText(travelBook.m_strCity);
            timeView.setText(DateUtils.second2Str(travelBook.m_lDateTime,"dd.MM.yyyy"));
            contentDescView.setText(travelBook.m_strSummary);
            distanceView.setVisibility(View.GONE);
            // The density is truncated to an int before the picture lookup, so 1.5 is passed as 1.
            Bitmap bitmap = Tools.getZipPicByZipPath(travelBook.m_nPicId, travelBook.m_sZipFullPath,(int)context.getResources().getDisplayMetrics().density);
            // A null bitmap clears the recycled image.
            if(bitmap != null) {
                imgView.setImageBitmap(bitmap);
            } else {
                imgView.setImageDrawable(null);
            }

        }
    }

    public void setData(List<NewTravelBookBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friends_list_item, null);

            holder.imgView = (ImageView) convertView.findViewById(R.id.img);
            holder.titleNameView = (TextView) convertView.findViewById(R.id.title_name);
            holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.cityNameView = (TextView) convertView.findViewById(com.dorlanor.R.id.city_name);
            holder.timeView = (TextView) convertView.findViewById(com.dorlanor.R.id.time);
            holder.contentDescView = (TextView) convertView.findViewById(R.id.content);
            holder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.distance);
            convertView.setTag(holder);
        } else {
            holder =(ViewHolder)convertView.getTag();
        }

        holder.fillView(mList.get(position));
        return convertView;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (mList == null) ? 0 : mList.size();
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }


}
