/*
 * Shows group members in a list and can add up to two action cells after the members. Type 0 adds
 * an add cell at index size and a delete cell at size+1. Type 1 adds only the add cell. Any other
 * type shows members only. Action cells take their icons from the theme's typed array and hide the
 * name. Member cells fill the name and avatar from the user ID.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.util.List;

/**
 * 群组管理界面
 */
public class ManageGroupAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ChatGroupMemberBean> datas;
    /**
     * 0:群主,1:成员
     */
    private int type;

    private BitmapUtils bitmapUtils;

    public ManageGroupAdapter(Context context, List<ChatGroupMemberBean> datas, int type) {
        mInflater = LayoutInflater.from(context);
        this.datas = datas;
        this.mContext = context;
        this.type = type;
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
        // Example: with 5 members, type 0 gives 7 cells, where positions 5 and 6 are add and
        // delete. Type 1 gives 6 cells, where position 5 is add.
        if (type == 0) {
            return (datas == null ? 0 : datas.size()) + 2;
        } else if (type == 1) {
            return (datas == null ? 0 : datas.size()) + 1;
        } else {
            return datas == null ? 0 : datas.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // This is valid only for member positions. An action-cell position is past the end of the
        // list, so List.get throws there, and callers must check position against the member count
        // first.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(com.synoria.buz.R.layout.item_group_manage, null);
            holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.image_avatar);
            holder.nameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.textview_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This uses the same null-as-zero count as getCount, so the action-cell positions line up
        // with the extra cells counted there.
        int size = datas == null ? 0 : datas.size();
        if (position == size) {//添加按钮
            // The context must be an Activity, or this cast throws when the first action cell is
            // bound. The typed array is recycled right after its drawable is read.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            holder.avatarImg.setImageDrawable(typedArray.getDrawable(195));
            typedArray.recycle();
            // INVISIBLE keeps the name's space so action cells stay the same height as member
            // cells. The member branch sets VISIBLE again because views are recycled between cell
            // kinds.
            holder.nameTv.setVisibility(View.INVISIBLE);
        } else if (position == size + 1) {//删除按钮
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            holder.avatarImg.setImageDrawable(typedArray.getDrawable(196));
            typedArray.recycle();
            holder.nameTv.setVisibility(View.INVISIBLE);
        } else {
            ChatGroupMemberBean bean = datas.get(position);
            Tools.fillUserInfo(mContext, bean.getUserId(), holder.nameTv, holder.avatarImg, null);
            holder.nameTv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    public class ViewHolder {
        CircleImageView avatarImg;
        TextView nameTv;
    }
}
