/*
 * Backs a list of contact and group search results, showing only the first three unless built with
 * the show-all flag. getView recycles rows through ViewHolder tags, highlights the search key in
 * names and member names, and loads single avatars through BitmapUtils with day or night
 * placeholders. For group rows it shows a built-in icon first, then fetches member avatars on a
 * pool thread and posts them to mHandler. mHandler applies them only if the row's image view is
 * still tagged with the same position. A new key from setHighKey appears only once rows are bound
 * again.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.views.CircularImageView;
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchResultAdapter extends BaseAdapter {
    private List<ContactSearchResultBean> datas;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    private boolean bShowAll;// 是否展示所有搜索结果，默认是显示前三条

    /**
     * Search text passed to Tools.highLightStr for titles and member names; it is read at bind
     * time, so changing it affects only rows bound afterwards.
     */
    private String highKey;
    private int highColor;

    public String getHighKey() {
        return highKey;
    }

    public void setHighKey(String highKey) {
        this.highKey = highKey;
    }

    public ContactSearchResultAdapter(Context context, List<ContactSearchResultBean> datas, TypedArray typedArray, boolean isShowAll) {
        this.mContext = context;
        this.datas = datas;
        // Highlight color is taken from the supplied typed array at index 181, falling back to
        // blue when that entry has no color.
        highColor = typedArray.getColor(181, Color.BLUE);
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        // Placeholder and failure images are chosen once here by day or night mode, so a mode
        // switch later does not change them for this adapter.
        if(DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
        bShowAll = isShowAll;
    }

    @Override
    public int getCount() {
        //默认展示前三条，有需要时可展示更多
        int size;
        if(datas == null)
            size = 0;
        else {
            // Example: 5 results with bShowAll false gives 3 rows, 2 results gives 2, and 5
            // results with bShowAll true gives 5; a null list gives 0.
            if (datas.size() > 3 && !bShowAll)
                size = 3;
            else
                size = datas.size();
        }
        return size;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.item_contact_search_result, null);
            viewHolder = new ViewHolder();
            viewHolder.contactImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.imageview_avart);
            viewHolder.groupImg = (CircularImageView) convertView.findViewById(com.synoria.buz.R.id.imageview_group);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.textview_title);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.textview_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactSearchResultBean bean = datas.get(position);
        // Reset the avatar to the placeholder before loading, so a recycled row never keeps the
        // previous item's picture while the new one loads.
        if(DateUtils.isDayNight()) {
            viewHolder.contactImg.setImageResource(R.drawable.login_nophoto);
        } else {
            viewHolder.contactImg.setImageResource(R.drawable.login_nophoto_night);
        }
        if(!TextUtils.isEmpty(bean.getName())) {
            if(bean.getName().equals("%-1*!"))   // 默认群名标记
                viewHolder.titleTv.setText(R.string.sDefaultGroupName);
            else
                viewHolder.titleTv.setText(Tools.highLightStr(bean.getName(), highKey, highColor));
        }
        // Type 0 rows use the single round avatar and hide the member-name line; every other type
        // takes the group path below.
        if(bean.getType() == 0) {
            if(!TextUtils.isEmpty(bean.getAvatarUrl())) {
                bitmapUtils.display(viewHolder.contactImg, bean.getAvatarUrl());
            }
            viewHolder.contentTv.setVisibility(View.GONE);
            viewHolder.groupImg.setVisibility(View.GONE);
            viewHolder.contactImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.groupImg.setVisibility(View.VISIBLE);
            viewHolder.contactImg.setVisibility(View.GONE);

            List<String> list = bean.getMemberNames();
            if(list != null && list.size() != 0) {
                viewHolder.contentTv.setVisibility(View.VISIBLE);

                // Each member name is highlighted separately and joined with ", ", e.g. ["Ann",
                // "Bob"] becomes "Ann, Bob" with key matches colored in both.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                for(int i = 0; i < list.size(); i++) {
                    builder.append(Tools.highLightStr(list.get(i), highKey, highColor));
                    if(i != list.size() - 1)
                        builder.append(", ");
                }
                viewHolder.contentTv.setText(builder);
            } else {
                // Hidden when there are no member names, so a recycled row does not show another
                // group's names.
                viewHolder.contentTv.setVisibility(View.GONE);
            }

            final CircularImageView groupImg = viewHolder.groupImg;
            // Tagging the group view with this position lets the handler tell whether the row has
            // since been bound to another item.
            groupImg.setTag(position);
            List<Bitmap> bitmaps = new ArrayList<>();
            Resources res = mContext.getResources();
            // The built-in group icon is shown at once and stays until member avatars arrive.
            Bitmap bmp = BitmapFactory.decodeResource(res, com.synoria.buz.R.drawable.em_groups_icon);
            bitmaps.add(bmp);
            viewHolder.groupImg.setImageBitmaps(bitmaps);
            // Member avatars are fetched off the calling thread by the bean's id; a message is
            // posted only when at least one bitmap came back, otherwise the icon stays.
            ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // ToDo this part can be optimized. Time consuming part.
                    long roomId = bean.getId();
                    List<Bitmap> groupImageIndicator = GroupChatAvatarLogic.getGroupMemberAvatar(roomId);
                    if (groupImageIndicator != null && groupImageIndicator.size() > 0) {
                        Message msg = new Message();
                        msg.obj = groupImageIndicator;
                        Bundle bundle = new Bundle();
                        msg.what = GET_IMGE;
                        bundle.putInt("position", position);
                        // The target view travels in the bundle with the position, so the handler
                        // can compare the view's current tag against it.
                        bundle.putSerializable("view", groupImg);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
        return convertView;
    }

    public class ViewHolder {
        public CircleImageView contactImg;
        public CircularImageView groupImg;
        public TextView titleTv;
        public TextView contentTv;
    }

    private final int GET_IMGE = 1;
    /**
     * This Handler uses the looper of the thread that constructs the adapter, so handleMessage
     * runs there and the view updates need that to be the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_IMGE:
                    List<Bitmap> listBitmap = (List<Bitmap>) msg.obj;
                    Bundle bundle = msg.getData();
                    CircularImageView circularImgView = (CircularImageView) bundle
                            .getSerializable("view");
                    if (null != listBitmap && listBitmap.size() > 0) {
                        // Example: a row view bound to position 2 and then reused for position 7
                        // carries tag 7, so a late result for position 2 is dropped instead of
                        // showing the wrong group's avatars.
                        if(circularImgView.getTag()!=null&&circularImgView.getTag().equals(bundle.getInt("position"))){
                            // Clearing the background before setting the bitmaps leaves only the
                            // loaded member avatars visible.
                            circularImgView.setBackgroundDrawable(null);
                            circularImgView.setImageBitmaps(listBitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
