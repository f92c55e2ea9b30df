/*
 * Shows saved places as rows with a name, a summary and a thumbnail. Thumbnails that have a URL
 * load through a BitmapUtils instance configured once in the constructor with the photo path from
 * Tools. Rows without one get a bundled placeholder chosen by day or night mode. Row views are
 * reused through a holder kept in the view tag.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OwnPlaceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<MyPoisBean> datas;
    private BitmapUtils bUtils;
    private Context mContext;

    public OwnPlaceAdapter(Context context, List<MyPoisBean> datas) {
        mContext = context;
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
        // Built once per adapter, so all rows share one loader configured with that photo path.
        bUtils = Utils.configBitmapUtil(context, bUtils, true, Tools.getPhotoPath(context));
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_own_place, null);
            holder.titleTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_title);
            holder.infoTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_content);
            holder.mImageView = (ImageView) view.findViewById(R.id.imageView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MyPoisBean bean = datas.get(position);

        // A null entry leaves the recycled row showing whatever it last displayed.
        if (null != bean) {

            if (null != bean.getPoiName()) {
                holder.titleTv.setText(bean.getPoiName());
            }
            if (null != bean.getSummary()) {
                // Setting an empty string for a null summary clears text left over from a recycled
                // row.
                holder.infoTv.setText(bean.getSummary());
            } else {
                holder.infoTv.setText("");
            }

            if (null != bean.getPhoto() && null != bean.getPhoto().getThumUrl()) {
                bUtils.display(holder.mImageView, bean.getPhoto().getThumUrl());
            }else if (null == bean.getPhoto() || null == bean.getPhoto().getThumUrl()) {
                if(DateUtils.isDayNight())
                    holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_s));
                else
                    holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_s_night));
            }

        }
        return view;

    }

    public class  ViewHolder{
        private TextView titleTv;
        private TextView infoTv;
        private ImageView mImageView;
    }
}
