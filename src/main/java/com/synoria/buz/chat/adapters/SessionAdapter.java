/*
 * Backs a RecyclerView with a list of SessionBean rows and keeps the newest chat at index 0.
 * insertSession and updateSession look a chat up with indexOf, so neither adds a second row for a
 * chat already in the list. Both then redraw the whole list. onBindViewHolder fills each recycled
 * row and wires clicks and long clicks to the listeners registered through the setters, passing
 * the row's position at click time.
 */
package com.synoria.buz.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * The session list of the chat screen: per session the partner's avatar and name (the room name
 * for group and service chats), the unread count after the name, and the last message. A new
 * session goes on top; an updated one replaces its row and moves to the top.
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Held by reference, not copied: insertSession and updateSession reorder the caller's list in
     * place.
     */
    private final List<SessionBean> sessions;
    /**
     * Both listeners stay null until their setters run; clicks and long clicks are then ignored.
     */
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public SessionAdapter(Context context, List<SessionBean> sessions) {
        this.mContext = context;
        this.sessions = sessions;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void insertSession(SessionBean sessionBean) {
        // A chat already present is moved rather than duplicated, through updateSession, which
        // looks the row up again.
        int old = indexOf(sessionBean);
        if (old >= 0) {
            updateSession(sessionBean);
            return;
        }
        sessions.add(0, sessionBean);
        notifyDataSetChanged();
    }

    public void updateSession(SessionBean sessionBean) {
        int old = indexOf(sessionBean);
        if (old >= 0) {
            // Remove before adding at 0 so the chat keeps one row; e.g. with rows [A, B, C],
            // updating C gives [C, A, B].
            sessions.remove(old);
        }
        sessions.add(0, sessionBean);
        // A full refresh rather than a move notification, so every visible row is rebound.
        notifyDataSetChanged();
    }

    /** The row of the same chat: the same room, or the same partner for a chat without a room. */
    private int indexOf(SessionBean bean) {
        for (int i = 0; i < sessions.size(); i++) {
            SessionBean s = sessions.get(i);
            // With a room JID, only the room decides, whoever the sender is. Without one, a row
            // matches only if it also has no room and the same fromUserId, so a private chat never
            // matches a room row.
            if (bean.getRoomJid() != null ? bean.getRoomJid().equals(s.getRoomJid())
                    : s.getRoomJid() == null && s.getFromUserId() == bean.getFromUserId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return sessions == null ? 0 : sessions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SessionBean bean = sessions.get(position);
        // Built once per bind; e.g. a count of 3 gives " (3)", and 0 or less gives nothing.
        String unread = bean.getNotReadCount() > 0 ? " (" + bean.getNotReadCount() + ")" : "";
        // Both visibilities are set on every bind, since a recycled holder may keep what an
        // earlier row set.
        holder.circularImgView.setVisibility(View.GONE);
        holder.avatarImg.setVisibility(View.VISIBLE);
        if (bean.getRoomJid() != null) {
            holder.avatarImg.setImageResource(R.drawable.em_groups_icon);
            // A missing room name shows as just the suffix, e.g. " (3)".
            holder.nameTv.setText((bean.getRoomName() == null ? "" : bean.getRoomName()) + unread);
        } else {
            holder.nameTv.setText(bean.getFromUserNickName());
            // The nickname is set first, then the name and avatar views go to Tools.fillUserInfo
            // with the partner id; the suffix is appended only after that call.
            Tools.fillUserInfo(mContext, bean.getFromUserId(), holder.nameTv, holder.avatarImg, null);
            if (bean.getNotReadCount() > 0) {
                holder.nameTv.append(unread);
            }
        }
        // Null content clears the line, so a recycled row never shows another session's message.
        holder.msgTv.setText(bean.getContent() == null ? "" : NewExpressionUtil.getText(mContext, bean.getContent(), 0.5f));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Read at click time, since rows move to the top after binding and the bound
                    // position may be stale; it can be NO_POSITION (-1) for a row being removed.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(holder.getAdapterPosition());
                    // Returns true only when a listener consumed the long click; otherwise false
                    // lets the view's default handling run.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Looks the row's views up once, when the row is inflated, so binding never searches the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImg;
        final CircularImageView circularImgView;
        final TextView nameTv;
        final TextView msgTv;

        ViewHolder(View itemView) {
            super(itemView);
            avatarImg = (ImageView) itemView.findViewById(R.id.imageview_avart);
            circularImgView = (CircularImageView) itemView.findViewById(R.id.circularImgView);
            nameTv = (TextView) itemView.findViewById(R.id.textview_username);
            msgTv = (TextView) itemView.findViewById(R.id.textview_tip);
        }
    }
}
