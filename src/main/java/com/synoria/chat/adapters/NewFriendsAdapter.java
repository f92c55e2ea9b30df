/*
 * Lists contacts in the shared contact row layout with the checkbox and divider hidden. The name
 * and avatar are looked up from each contact's user ID. setDatas swaps in a new list and redraws
 * the rows.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.tablebean.ContactBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.util.List;

public class NewFriendsAdapter extends BaseAdapter {

    private List<ContactBean> datas;
    private LayoutInflater mInflater;
    private Context mContext;
    private BitmapUtils bitmapUtils;

    /**
     * The passed list is kept by reference, not copied. Later changes by the caller show up after
     * the next notifyDataSetChanged.
     */
    public void setDatas(List<ContactBean> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    public NewFriendsAdapter(Context context, List<ContactBean> datas) {
        this.mContext = context;
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty. setDatas(null) therefore clears the rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item ID is the position, so IDs shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(com.synoria.buz.R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.imageview_avart);
            holder.checkBox = (StarCheckBox) convertView.findViewById(com.synoria.buz.R.id.checkbox_select);
            holder.userNameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.textview_username);
            holder.view = convertView.findViewById(com.synoria.buz.R.id.view);
            holder.tipTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.textview_tip);
            holder.lineView = convertView.findViewById(com.synoria.buz.R.id.view_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These are reset on every bind so that recycled views match new ones.
        holder.checkBox.setVisibility(View.GONE);
        holder.lineView.setVisibility(View.GONE);
        // Any exception from the lookup or the fill is caught and dropped. The row then keeps
        // whatever name and avatar its view last showed.
        try {
            ContactBean bean = datas.get(position);
            Tools.fillUserInfo(mContext, bean.getUserId(), holder.userNameTv, holder.avatarImg, null);
        } catch (Exception e) {
        }

        return convertView;
    }

    public class ViewHolder {
        public CircleImageView avatarImg;
        public StarCheckBox checkBox;
        public TextView userNameTv;
        public TextView tipTv;
        public View view;
        public View lineView;
    }


}
