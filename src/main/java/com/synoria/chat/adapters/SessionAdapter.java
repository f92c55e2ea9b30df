/*
 * Turns chat sessions into list rows: getView inflates item_contact only when no row is recycled,
 * keeps its four child views in a ViewHolder tag, then fills them according to the session's chat
 * type. The list is held by reference, setDatas swaps it and redraws, and getCount treats null as
 * empty.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * The chat session list: per session the partner's avatar and name (a room's combined avatar and
 * name for group and call centre chats), the unread count after the name, and the last message.
 */
public class SessionAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Replaced by setDatas; getItem and getView read it without a null check, so they rely on
     * being called only for positions below getCount.
     */
    private List<ChatSessionBean> sessions;

    public SessionAdapter(Context context, List<ChatSessionBean> sessions) {
        this.mContext = context;
        this.sessions = sessions;
    }

    public void setDatas(List<ChatSessionBean> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessions == null ? 0 : sessions.size();
    }

    @Override
    public ChatSessionBean getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // attachToRoot is false because the list view adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder();
            holder.avatarImg = (ImageView) convertView.findViewById(R.id.imageview_avart);
            holder.circularImgView = (CircularImageView) convertView.findViewById(R.id.circularImgView);
            holder.nameTv = (TextView) convertView.findViewById(R.id.textview_username);
            holder.msgTv = (TextView) convertView.findViewById(R.id.textview_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatSessionBean bean = sessions.get(position);
        // For example, a count of 3 gives ' (3)' and a count of 0 gives an empty string.
        String unread = bean.getNotReadCount() > 0 ? " (" + bean.getNotReadCount() + ")" : "";
        if ("groupChat".equals(bean.getChatType())) {
            // Every branch sets the visibility of both avatar views because a recycled row may
            // come from another chat type and would otherwise keep its old avatar view showing.
            holder.avatarImg.setVisibility(View.GONE);
            holder.circularImgView.setVisibility(View.VISIBLE);
            GroupChatAvatarLogic.getInstance().loadGroupImages(holder.circularImgView, bean.getRoomID(), bean.getRoomJid());
            // A null name, or one containing %-1*!, falls back to the default group name string.
            String roomName = bean.getRoomName() == null || bean.getRoomName().contains("%-1*!")
                    ? mContext.getString(R.string.sDefaultGroupName) : bean.getRoomName();
            holder.nameTv.setText(roomName + unread);
        } else if ("callcenterChat".equals(bean.getChatType())) {
            holder.circularImgView.setVisibility(View.GONE);
            holder.avatarImg.setVisibility(View.VISIBLE);
            // Null becomes empty so toLowerCase cannot throw; the avatar is the drawable named
            // like the room in lower case, and getIdentifier gives 0 when no such drawable exists.
            String name = bean.getRoomName() == null ? "" : bean.getRoomName();
            holder.nameTv.setText(Tools.getStringOrName(mContext, name) + unread);
            holder.avatarImg.setImageResource(mContext.getResources().getIdentifier(name.toLowerCase(), "drawable", mContext.getPackageName()));
        } else {
            holder.circularImgView.setVisibility(View.GONE);
            holder.avatarImg.setVisibility(View.VISIBLE);
            // Here the count is appended after fillUserInfo has been given the name view, instead
            // of being joined into the text before setText.
            holder.nameTv.setText(bean.getFromUserNickName());
            Tools.fillUserInfo(mContext, bean.getFromUserId(), holder.nameTv, holder.avatarImg, null);
            if (bean.getNotReadCount() > 0) {
                holder.nameTv.append(unread);
            }
        }
        // Null content shows an empty line rather than reaching NewExpressionUtil.
        holder.msgTv.setText(bean.getContent() == null ? "" : NewExpressionUtil.getText(mContext, bean.getContent(), 0.5f));
        return convertView;
    }

    static class ViewHolder {
        ImageView avatarImg;
        CircularImageView circularImgView;
        TextView nameTv;
        TextView msgTv;
    }
}
