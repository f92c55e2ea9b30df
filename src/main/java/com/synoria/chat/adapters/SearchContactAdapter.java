/*
 * Shows contact search results, where each row is either a user or a group room. A user row (type
 * 0) fills its name and avatar through Tools.fillUserInfo. A group row loads member avatars on the
 * ImageLoadZipUtils thread pool and posts them to mHandler. mHandler applies them only if the view
 * still shows the same position. In select mode a checkbox shows each row's state, using two lists
 * the caller supplies. ViewHolder implements Serializable because it travels to the handler inside
 * a Bundle.
 */
package com.synoria.chat.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

public class SearchContactAdapter extends BaseAdapter {
    private List<ContactBean> datas;
    /**
     * Contacts in this list are drawn checked with the themed icon. Membership is tested with
     * List.contains, that is, with ContactBean.equals.
     */
    private List<ContactBean> selectList;
    /**
     * Contacts in this list are drawn checked with the gray icon. selectList is tested first, so
     * it wins when a bean is in both lists.
     */
    private List<ContactBean> selectedList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * setSelectMode, setSelectList and setSelectedList only store their value. Rows change on the
     * next getView, so callers must refresh the adapter themselves.
     */
    private boolean bSelectMode;
    private BitmapUtils bitmapUtils;

    public SearchContactAdapter(List<ContactBean> datas, Context context, boolean bSelectMode) {
        this.datas = datas;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.bSelectMode = bSelectMode;
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(mContext));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    public void setSelectMode(boolean bSelectMode) {
        this.bSelectMode = bSelectMode;
    }

    public void setSelectList(List<ContactBean> selectList) {
        this.selectList = selectList;
    }

    public void setSelectedList(List<ContactBean> selectedList) {
        this.selectedList = selectedList;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(21)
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
            holder.groupImg = (CircularImageView) convertView.findViewById(com.synoria.buz.R.id.circularImgView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All binding happens in fillView. The position is passed so that a group image arriving
        // later can be matched to this view.
        holder.fillView(datas.get(position), position);
        return convertView;
    }

    /**
     * This message code is shared by the worker runnable that sends the message and mHandler,
     * which switches on it.
     */
    private final int GET_IMGE = 1;

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder implements Serializable {
        public CircleImageView avatarImg;
        public StarCheckBox checkBox;
        public TextView userNameTv;
        public View view;
        public CircularImageView groupImg;

        public void fillView(final ContactBean bean, final int position) {

            // When the nickname is empty, the name view keeps the text from the row it last showed
            // until something else sets it.
            if (!TextUtils.isEmpty(bean.getNickName())) {
                userNameTv.setText(bean.getNickName());
            }

            // The placeholder goes in first, so a recycled view does not show the previous row's
            // avatar while the URL loads.
            if (DateUtils.isDayNight()) {
                avatarImg.setImageResource(R.drawable.login_nophoto);
            } else {
                avatarImg.setImageResource(R.drawable.login_nophoto_night);
            }
            if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
                bitmapUtils.display(avatarImg, bean.getAvatarUrl());
            }

            int type = bean.getType();
            if (type == 0) { // 用户头像
                if (DateUtils.isDayNight()) {
                    avatarImg.setImageResource(R.drawable.login_nophoto);
                } else {
                    avatarImg.setImageResource(R.drawable.login_nophoto_night);
                }
                avatarImg.setVisibility(View.VISIBLE);
                groupImg.setVisibility(View.GONE);
                // The callback writes the looked-up name into the bean. A later bind of the same
                // bean then sets it at once through the nickname branch.
                Tools.fillUserInfo(mContext, bean.getUserId(), userNameTv, avatarImg, new SetUserInfoCallBack() {
                    @Override
                    public void setUserInfo(String userName, String photoUrl, long userId) {
                        bean.setNickName(userName);
                    }
                });
            } else {// 群头像
                // The group icon sits in the background while member avatars load. It is cleared
                // again in mHandler once the composite arrives.
                groupImg.setBackgroundResource(com.synoria.buz.R.drawable.em_groups_icon);
                // Member avatars of the group this view showed before give way to the group icon.
                groupImg.setImageBitmaps(null);
                // The tag records which row this view currently shows. Example: a view bound at
                // row 3 starts a load and is then rebound at row 9. The tag becomes 9, so mHandler
                // drops the result for row 3.
                groupImg.setTag(position);
                avatarImg.setVisibility(View.GONE);
                groupImg.setVisibility(View.VISIBLE);
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        long roomId = bean.getUserId();
                        // A room ID of 0 means it must be resolved from the text before the first
                        // '@' in getCity. If no room info is found, nothing is posted and the
                        // group icon stays.
                        if (roomId == 0) {
                            String roomName = bean.getCity();
                            GroupRoomBean roomBean = MultiChatLogic.getInstance().getRoomInfo(roomName.split("@")[0]);
                            if (roomBean == null)
                                return;
                            roomId = roomBean.getRoomID();
                        }

                        // This runs on a pool thread. Only a non-empty avatar list is sent to the
                        // handler.
                        List<Bitmap> list = GroupChatAvatarLogic.getGroupMemberAvatar(roomId);
                        if (list != null && list.size() > 0) {
                            Message msg = new Message();
                            msg.obj = list;
                            Bundle bundle = new Bundle();
                            msg.what = GET_IMGE;
                            bundle.putInt("position", position);
                            // The holder goes along with the message so the handler can reach this
                            // row's views and compare their tag.
                            bundle.putSerializable("holderview", ViewHolder.this);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }

            if (bSelectMode) {
                // A row whose user ID equals its owner ID gets an INVISIBLE checkbox. It keeps its
                // space but cannot be checked. Outside select mode the checkbox is GONE.
                if (bean.getUserId() != bean.getOwnerId()) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (selectList != null && selectList.contains(bean)) {
                        // The context must be an Activity for this cast. The typed array is
                        // recycled right after its drawable is read.
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                        checkBox.setBackgroundDrawable(typedArray.getDrawable(47));
                        typedArray.recycle();
                        checkBox.setChecked(true);
                    } else if (selectedList != null && selectedList.contains(bean)) {
                        // Context.getDrawable exists only from API level 21.
                        checkBox.setBackgroundDrawable(mContext.getDrawable(R.drawable.icon_selected_gray));
                        checkBox.setChecked(true);
                    } else {
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                        checkBox.setBackgroundDrawable(typedArray.getDrawable(47));
                        typedArray.recycle();
                        checkBox.setChecked(false);
                    }
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A Handler built with no arguments attaches to the looper of the thread that creates the
     * adapter. The adapter must therefore be built on the main thread for these view updates to
     * run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_IMGE:
                    List<Bitmap> list = (List<Bitmap>) msg.obj;
                    Bundle bundle = msg.getData();
                    ViewHolder holder = (ViewHolder) bundle.getSerializable("holderview");
                    // The result is applied only when it is non-empty and the view's tag still
                    // equals the posted position. The int from the bundle is autoboxed, so equals
                    // compares Integer values.
                    if (list != null && list.size() > 0 && holder.groupImg.getTag() != null && holder.groupImg.getTag().equals(bundle.getInt("position"))) {
                        // The group icon background is cleared so that the member composite
                        // replaces it instead of drawing over it.
                        holder.groupImg.setBackgroundResource(0);
                        holder.groupImg.setImageBitmaps(list);
                    }
                    break;
            }
        }
    };

    public class LetterHolder {
        public TextView letterTv;
    }
}
