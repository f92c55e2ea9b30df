/*
 * Binds a list of NewTravelBookBean records to list rows, inflating friends_list_item once per new
 * row and reusing rows through a ViewHolder kept in the view's tag. setData swaps the backing list
 * and asks the list to redraw. getView finds or builds the holder, then fillView writes title,
 * city, date and summary into it. fillView also hides the user-name and distance fields and loads
 * the row picture from a zip path, scaled by screen density.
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

public class PartnersTbAdapter extends BaseAdapter {
    /**
     * Holds the reference passed to the constructor or setData rather than a copy. It may be null,
     * and getCount then reports zero rows.
     */
    private List<NewTravelBookBean> mList;
    private LayoutInflater mInflater;
    private Context context;


    public PartnersTbAdapter(Context context, List<NewTravelBookBean> list) {
        mList = list;
        this.context=context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the reference and notifies the list, so the list queries getCount and getView again
     * for the new data.
     */
    public void setData(List<NewTravelBookBean> data) {
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and searched with findViewById. Recycled rows get their
        // holder back from the tag set below. Some ids come from com.dorlanor.R rather than this
        // module's R.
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
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every call, recycled rows included, so every text field is overwritten with the
        // current position's data.
        holder.fillView(mList.get(position));
        return convertView;
    }

   public class ViewHolder {
        TextView titleNameView;
        TextView userNameView;
        TextView cityNameView;
        TextView timeView;
       TextView distanceView;
        TextView contentDescView;
        ImageView imgView;

        public void fillView(final NewTravelBookBean partnersTb) {
            titleNameView.setText(partnersTb.m_strTitle);
            userNameView.setVisibility(View.GONE);
            cityNameView.setText(partnersTb.m_strCity);
            // m_lDateTime is handed to second2Str as seconds and shown day first, with two-digit
            // day and month and a four-digit year.
            timeView.setText(DateUtils.second2Str(partnersTb.m_lDateTime, "dd.MM.yyyy"));
            contentDescView.setText(partnersTb.m_strSummary);
            distanceView.setVisibility(View.GONE);
            // The cast truncates density, so 1.5 gives 1, 2.75 gives 2 and 0.75 gives 0.
            int nScale=(int) context.getResources().getDisplayMetrics().density;
            Bitmap bitmap=Tools.getZipPicByZipPath(partnersTb.m_nPicId, partnersTb.m_sZipFullPath, nScale);
            // When no bitmap comes back, the image view is left as it was.
            if (bitmap != null) {
                imgView.setImageBitmap(bitmap);
            }
        }

    }
}
