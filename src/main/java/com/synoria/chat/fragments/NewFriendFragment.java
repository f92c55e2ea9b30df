/*
 * Shows two lists: pending new friends, built from chat sessions with users who are not yet
 * contacts, and locally stored invited friends. Both load on background threads. getNewFriends and
 * getInvitedFriends post message codes to mHandler, and the handler swaps in the data and toggles
 * each section's visibility. A broadcast receiver, registered in onCreateView and unregistered in
 * onDestroy, reloads new friends when the chat database signals a change. The invited list reloads
 * in onActivityCreated and onResume. During loading, records for users who are already contacts
 * are deleted from storage, so each section lists only non-contacts.
 */
package com.synoria.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.adapters.InvitedFriendsAdapter;
import com.synoria.chat.adapters.NewFriendsAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.InvitedFriendOperDb;
import com.synoria.db.InvitedFriendsBean;
import com.synoria.utils.SettingUtil;
import com.synoria.views.DelDialog;

import java.util.ArrayList;
import java.util.List;

public class NewFriendFragment extends Fragment implements View.OnClickListener {
    private NewFriendsAdapter mAdapter;
    private ListView mListView;
    /**
     * Created and registered in onCreateView and unregistered in onDestroy; the two calls must
     * stay paired.
     */
    ChatDbChangeReceiver dbChangeReceiver;
    private InvitedFriendsAdapter invitedFriendsAdapter;
    /**
     * Replaced by a fresh copy on the worker thread before INIT_INVITED_DATA is posted. The
     * handler and both invited-list listeners read it.
     */
    private List<InvitedFriendsBean> invitedFriendList;
    private View newFriendsLayout;
    private ListView invitedList;
    private View invitedFriendsLayout;

    /**
     * Reloads on a new thread because getNewFriends queries the database.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {
            new Thread() {
                public void run() {
                    getNewFriends();
                }
            }.start();
        }
    };

    /**
     * mTempAllList is filled on a worker thread, and the handler swaps it into mAllList on the
     * main thread. Each reload builds a new list, so the list the adapter is showing is not
     * changed by a later reload.
     */
    private List<ContactBean> mAllList = new ArrayList<ContactBean>();
    private List<ContactBean> mTempAllList = new ArrayList<ContactBean>();

    /**
     * Codes 1 and 2 show or hide the new-friends section; codes 3 and 4 do the same for the
     * invited section.
     */
    private final int INIT_NEW_DATA = 1;
    private final int NO_NEW_DATA = 2;
    private final int INIT_INVITED_DATA = 3;
    private final int NO_INVITED_DATA = 4;
    /**
     * No Looper is passed, so the handler binds to the thread that builds the fragment, and the
     * view updates below run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case INIT_NEW_DATA:
                        // The new list replaces the reference rather than being copied, so the
                        // adapter and the item click listener both see the latest load.
                        mAllList = mTempAllList;
                        if (mAdapter != null) {
                            mAdapter.setDatas(mAllList);
                        }
                        newFriendsLayout.setVisibility(View.VISIBLE);
                        break;
                    case NO_NEW_DATA :
                        newFriendsLayout.setVisibility(View.GONE);
                        break;
                    case INIT_INVITED_DATA:
                        invitedFriendsLayout.setVisibility(View.VISIBLE);
                        // Each invited load builds a new adapter over the new invitedFriendList
                        // instead of updating the old one.
                        invitedFriendsAdapter = new InvitedFriendsAdapter(getActivity(), invitedFriendList);
                        invitedList.setAdapter(invitedFriendsAdapter);
                        break;
                    case NO_INVITED_DATA :
                        invitedFriendsLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }


            } catch (Exception e) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The receiver listens only for "db.chat.action.unread.msg".
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.unread.msg");
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        getActivity().registerReceiver(dbChangeReceiver, filterIntent);
        View view = inflater.inflate(R.layout.activity_new_friends_list, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(dbChangeReceiver);
    }


    private void initView(View view) {
        // The add button is made visible here and opens AddFriendActivity through onClick.
        View addView = view.findViewById(com.dorlanor.R.id.img_add);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.listView);
        newFriendsLayout = view.findViewById(R.id.layout_new_friend);
        invitedList = (ListView) view.findViewById(R.id.listview_invited);
        invitedFriendsLayout = view.findViewById(R.id.layout_invited_friend);

        View imgBack = view.findViewById(com.dorlanor.R.id.btnBack);
        imgBack.setOnClickListener(this);

        TextView tv = (TextView) view.findViewById(com.dorlanor.R.id.top_bar_title);
        view.findViewById(com.dorlanor.R.id.top_layout).setVisibility(View.GONE);
        tv.setText(com.dorlanor.R.string.sChatNewFriends);


        invitedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Passes every invited user id, plus the one tapped, to the contact info page.
                InvitedFriendsBean bean = invitedFriendList.get(position);
                List<Long> userIdList = new ArrayList<Long>();
                for (int i = 0; i < invitedFriendList.size(); i++) {
                    userIdList.add(invitedFriendList.get(i).getUserId());
                }

                ContactLogic.getInstance().jump2ContactInfopage(getActivity(), userIdList, bean.getUserId(), null);
            }
        });
        invitedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Returns true, consuming the long press, only when a dialog was shown for a
                // non-null entry.
                boolean result = false;
                final InvitedFriendsBean bean = invitedFriendList.get(i);
                if (null != bean) {
                    final DelDialog delDialog = new DelDialog(getActivity());
                    delDialog.showDelDialog(new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int resId) {
                            switch (resId) {
                                case R.id.del_view:
                                    delDialog.dismiss();
                                    try {
                                        // Deletes the stored row by id and ignores any error; the
                                        // entry is still removed from the list shown below.
                                        DbUtilDao.getDb().deleteById(InvitedFriendsBean.class, bean.id);
                                    } catch (Exception e) {

                                    }
                                    // i is the long-press position captured when the dialog
                                    // opened.
                                    invitedFriendList.remove(i);
                                    invitedFriendsAdapter.notifyDataSetChanged();
                                    // Hides the invited section once its last entry is removed.
                                    if (invitedFriendList.size() == 0) {
                                        invitedFriendsLayout.setVisibility(View.GONE);
                                    }
                                    break;
                                case com.dorlanor.R.id.cancel_view:
                                    delDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    result = true;
                }
                return result;
            }
        });
    }


    private void initData() {

        // Starts with the empty mAllList; INIT_NEW_DATA later supplies the loaded list through
        // setDatas.
        mAdapter = new NewFriendsAdapter(getActivity(), mAllList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Reads mAllList, which the handler has replaced with the latest load, so the
                // position matches what the adapter shows.
                final ContactBean contactBean = mAllList.get(position);
                ContactLogic.getInstance().jump2contactInfoPage(getActivity(), contactBean.getUserId(), null, null, 0);
            }
        });


        // First load of new friends, off the main thread.
        new Thread() {
            public void run() {
                getNewFriends();
            }
        }.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume also calls getInvitedFriends, so on first display the invited list is loaded
        // twice.
        getInvitedFriends();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.img_add:
                Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getInvitedFriends() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each entry whose user is already a contact is removed from storage and from
                // mList. The i-- keeps the index on the element that shifted down. For example, in
                // [A, B, C] with B a contact, B is removed at index 1, i goes back to 0, and the
                // next step checks C at index 1.
                List<InvitedFriendsBean> mList = InvitedFriendOperDb.getInstance().getInvitedFriends();
                if (mList != null && mList.size() != 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        InvitedFriendsBean bean = mList.get(i);
                        long userId = bean.getUserId();
                        boolean bExist = ContactOperDb.getInstance().isExistContact(userId);
                        if (bExist) {
                            // The stored removal is keyed by the current user's id together with
                            // the invited user's id.
                            InvitedFriendOperDb.getInstance().remove(SettingUtil.getInstance().getUserId(), userId);
                            mList.remove(i);
                            i--;

                        }
                    }
                }
                // An empty or null result hides the section and leaves invitedFriendList
                // unchanged.
                if (mList != null && mList.size() != 0) {

                    // Copies into a new list so the handler's adapter never shares mList with this
                    // thread.
                    invitedFriendList = new ArrayList<InvitedFriendsBean>();
                    invitedFriendList.addAll(mList);
                } else {
                    mHandler.sendEmptyMessage(NO_INVITED_DATA);
                    return;
                }

                mHandler.sendEmptyMessage(INIT_INVITED_DATA);

            }
        }).start();
    }


    @Override
    public void onResume() {
        super.onResume();
        getInvitedFriends();
    }


    /**
     * synchronized, so a reload from the receiver and one from initData run one at a time; each
     * builds its own newList.
     */
    private synchronized void getNewFriends() {

        List<ContactBean> newList = new ArrayList<ContactBean>();
        List<ChatSessionBean> mList = ChatOperDb.getInstance().findNewFriends();
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                ChatSessionBean chatSessionBean = mList.get(i);
                // Sessions from users who are already contacts are deleted from the new-friends
                // records. The rest become ContactBean entries of type 1, owned by the current
                // user, with the session attached.
                if (ContactOperDb.getInstance().isExistContact(chatSessionBean.getFromUserId())) {
                    ChatOperDb.getInstance().delNewFriend(chatSessionBean.getId());
                } else {
                    ContactBean bean = new ContactBean();
                    bean.setUserId(chatSessionBean.getFromUserId());
                    bean.setOwnerId(SettingUtil.getInstance().getUserId());
                    bean.setType(1);
                    bean.setChatSessionBean(chatSessionBean);
                    newList.add(bean);
                }
            }
        }
        // mTempAllList is assigned before the message is posted, so the handler always swaps in
        // the list this call just built.
        mTempAllList = newList;
        if (mTempAllList == null || mTempAllList.size() == 0) {

            mHandler.sendEmptyMessage(NO_NEW_DATA);
        } else {

            mHandler.sendEmptyMessage(INIT_NEW_DATA);
        }
    }
}
