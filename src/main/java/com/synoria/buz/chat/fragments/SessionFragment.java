/*
 * Lists the user's chat sessions from SessionOperDb in a vertical RecyclerView. The same sessions
 * list goes to SessionAdapter, and item positions from the adapter are used as indexes into it. A
 * tap opens the private, group or customer-service chat screen according to the session's chat
 * type string. A long press offers a dialog that deletes the session from the store and the list.
 * Hosts push new or changed sessions through insertSession and updateSession, which only pass them
 * to the adapter.
 */
package com.synoria.buz.chat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.buz.R;
import com.synoria.buz.chat.activitys.CustomServiceChatActivity;
import com.synoria.buz.chat.activitys.GroupChatActivity;
import com.synoria.buz.chat.activitys.PrivateChatActivity;
import com.synoria.buz.chat.adapters.SessionAdapter;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.buz.chat.views.ChatSessionDialog;

import java.util.ArrayList;
import java.util.List;

public class SessionFragment extends Fragment implements SessionAdapter.OnItemClickListener, SessionAdapter.OnItemLongClickListener{
    private List<SessionBean> sessions;
    private SessionAdapter mAdapter;
    private Intent intent;
    private ChatSessionDialog chatSessionDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session,container,false);
        RecyclerView recyclerview = (RecyclerView)view.findViewById(R.id.recyclerview);

        // A null result becomes an empty list, so the adapter and the click handlers always get a
        // list.
        sessions = SessionOperDb.getInstance().getSessions();
        if (sessions==null){
            sessions = new ArrayList<SessionBean>();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new SessionAdapter(getActivity(), sessions);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);

        return view;
    }

    public void insertSession(SessionBean sessionBean){
        mAdapter.insertSession(sessionBean);
    }

    public void updateSession(SessionBean sessionBean){
        mAdapter.updateSession(sessionBean);
    }
    /**
     * A private chat passes the contact's id, nickname and image URL; group and customer-service
     * chats pass the room id, JID and name. A chat type outside these three opens nothing. The
     * intent field is overwritten on each tap.
     */
    @Override
    public void onItemClick(int position) {
        SessionBean sessionBean = sessions.get(position);
        switch (sessionBean.getChatType()){
            case "private_chat":
                intent = new Intent(getActivity(), PrivateChatActivity.class);
                intent.putExtra("fromUserId",sessionBean.getFromUserId());
                intent.putExtra("fromUserNickName",sessionBean.getFromUserNickName());
                intent.putExtra("fromUserImgUrl",sessionBean.getFromUserImgUrl());
                startActivity(intent);
                break;
            case "group_chat":
                intent = new Intent(getActivity(), GroupChatActivity.class);
                intent.putExtra("roomId",sessionBean.getRoomId());
                intent.putExtra("roomJid",sessionBean.getRoomJid());
                intent.putExtra("roomName",sessionBean.getRoomName());
                startActivity(intent);
                break;
            case "custom_service_chat":
                intent = new Intent(getActivity(), CustomServiceChatActivity.class);
                intent.putExtra("roomId",sessionBean.getRoomId());
                intent.putExtra("roomJid",sessionBean.getRoomJid());
                intent.putExtra("roomName",sessionBean.getRoomName());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemLongClick(final int position) {
        final SessionBean sessionBean = sessions.get(position);
        chatSessionDialog = new ChatSessionDialog(getActivity());
        // The dialog is configured here and shown once its listener is set.
        chatSessionDialog.setOnDialogClickListener(new ChatSessionDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(int id) {
                switch (id){
                    case R.id.cancel_view:
                        chatSessionDialog.dismiss();
                        break;
                    case R.id.del_view:
                        switch (sessionBean.getChatType()){
                            case "private_chat":
                                SessionOperDb.getInstance().deleteSession(sessionBean.getFromUserId());
                                // Removes the same index from the list the adapter draws, then
                                // redraws every row.
                                sessions.remove(position);
                                mAdapter.notifyDataSetChanged();
                                break;
                            case "group_chat":
                                SessionOperDb.getInstance().deleteSession(sessionBean.getRoomJid());
                                sessions.remove(position);
                                mAdapter.notifyDataSetChanged();
                                break;
                            case "custom_service_chat":
                                SessionOperDb.getInstance().deleteSession(sessionBean.getRoomJid());
                                sessions.remove(position);
                                mAdapter.notifyDataSetChanged();
                                break;
                        }
                        chatSessionDialog.dismiss();
                        break;
                }
            }
        });
        chatSessionDialog.show();
    }
}
