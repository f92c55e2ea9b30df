/*
 * Lists invited friends in a ListView using the shared contact row layout. Each row hides its
 * checkbox and divider and shows the second tip text. The name and avatar are looked up from the
 * bean's user ID through Tools.fillUserInfo. Views are recycled through a ViewHolder stored in
 * each row's tag.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.db.InvitedFriendsBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.util.List;

public class InvitedFriendsAdapter extends BaseAdapter {

    private List<InvitedFriendsBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;

    public InvitedFriendsAdapter(Context context, List<InvitedFriendsBean> mList) {
        this.mList = mList;
        this.mContext = context;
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
        // A null list counts as empty. getItem and getView still need a non-null list holding the
        // requested position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so callers cannot tell rows apart by item ID.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first inflation the looked-up child views are kept in a holder in the view's tag.
        // Recycled views reuse that holder and skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(com.synoria.buz.R.layout.item_contact, null);
            holder = new ViewHolder();
            holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.imageview_avart);
            holder.checkBox = (StarCheckBox) convertView.findViewById(com.synoria.buz.R.id.checkbox_select);
            holder.userNameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.textview_username);
            holder.view = convertView.findViewById(com.synoria.buz.R.id.view);
            holder.tipTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.textview_tip2);
            holder.lineView = convertView.findViewById(com.synoria.buz.R.id.view_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These visibilities are set on every bind, whether the view is new or recycled, so each
        // row looks the same.
        holder.lineView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        InvitedFriendsBean bean = mList.get(position);
        // The name and avatar come from the user ID alone. No callback is passed, so the bean is
        // not updated with the result.
        Tools.fillUserInfo(mContext, bean.getUserId(), holder.userNameTv, holder.avatarImg, null);
        // The tip's text is not set here, so it shows whatever text the layout or an earlier bind
        // left in it.
        holder.tipTv.setVisibility(View.VISIBLE);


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
