/*
 * Shows two lists of people: new friends built from chat sessions, and invited friends read from a
 * local invite store. initData loads the chat-session rows on a worker thread. getInvitedFriends
 * reloads the invite rows on every resume and removes any invite whose user is already a contact.
 * Both workers report only a message code to mHandler, which applies the data on the main thread:
 * it fills or hides each section and binds the adapters. Tapping a row opens the contact info
 * page, and long-pressing an invited row offers to delete it from the database and the list.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.adapters.InvitedFriendsAdapter;
import com.synoria.chat.adapters.NewFriendsAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.InvitedFriendOperDb;
import com.synoria.db.InvitedFriendsBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.views.DelDialog;
import com.synoria.views.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsListActivity extends SwipeBackActivity implements View.OnClickListener {
    private ListView mListView;
    private NewFriendsAdapter mAdapter;
    private InvitedFriendsAdapter invitedFriendsAdapter;
    private List<ContactBean> mAllList = new ArrayList<>();
    /**
     * Filled only by the initData worker thread. It is copied into mAllList on the main thread
     * when INIT_NEW_DATA arrives, so the adapter's list is never changed off the main thread.
     */
    private List<ContactBean> mTempAllList = new ArrayList<ContactBean>();
    /**
     * Message codes the worker threads send to mHandler; the data travels through fields, not
     * through the message.
     */
    private final int INIT_NEW_DATA = 1, NO_NEW_DATA = 2;
    private final int INIT_INVITED_DATA = 3, NO_INVITED_DATA = 4;
    private View newFriendsLayout,invitedFriendsLayout;
    private ListView invitedList;
    /**
     * Replaced by a new list on each successful invite load, and only then is a matching
     * InvitedFriendsAdapter built. It stays null until the first INIT_INVITED_DATA.
     */
    private List<InvitedFriendsBean> invitedFriendList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_list);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so invites accepted or added elsewhere, for example after
        // AddFriendActivity, are reflected when the user comes back.
        getInvitedFriends();
    }

    private void initView() {
        // The shared top bar's add button is hidden by default here and made visible; onClick
        // opens AddFriendActivity from it.
        View addView = findViewById(com.dorlanor.R.id.img_add);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listView);
        newFriendsLayout = findViewById(R.id.layout_new_friend);
        invitedList = (ListView) findViewById(R.id.listview_invited);
        invitedFriendsLayout = findViewById(R.id.layout_invited_friend);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        TextView titleTxtVw = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        titleTxtVw.setText(com.dorlanor.R.string.sChatNewFriends);

        invitedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes invitedFriendList directly, so the adapter must be built on
                // this same list instance.
                InvitedFriendsBean invitedFriendsBean = invitedFriendList.get(position);
                // Passes the ids of every invited user together with the tapped one, so the info
                // page receives the whole list as well as its starting entry.
                List<Long> allIds = new ArrayList<>();
                for(int j = 0;j < invitedFriendList.size();j++){
                    allIds.add(invitedFriendList.get(j).getUserId());
                }
                ContactLogic.getInstance().jump2ContactInfopage(NewFriendsListActivity.this,allIds,invitedFriendsBean.getUserId(),null);
            }
        });

        invitedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Returning true consumes the long press and stops a normal click from also
                // firing. It is true only when a row bean exists and the dialog was shown.
                boolean mark = false;
                final InvitedFriendsBean bean = invitedFriendList.get(position);
                if(bean != null){
                    mark = true;
                    final DelDialog delDialog = new DelDialog(NewFriendsListActivity.this);
                    delDialog.showDelDialog(new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int id) {
                            switch (id) {
                                case com.dorlanor.R.id.cancel_view:
                                    delDialog.dismiss();
                                    break;
                                case R.id.del_view:
                                    delDialog.dismiss();
                                    try {
                                        // The database row is removed first. The in-memory list is
                                        // then trimmed by the position captured when the long
                                        // press happened, and any database error is ignored.
                                        DbUtilDao.getDb().deleteById(InvitedFriendsBean.class,bean.id);
                                    } catch (Exception e) {
                                    }
                                    invitedFriendList.remove(position);
                                    invitedFriendsAdapter.notifyDataSetChanged();
                                    // Once the last invite is deleted, the whole invited section
                                    // is hidden rather than showing an empty list.
                                    if(invitedFriendList.size() == 0){
                                        invitedFriendsLayout.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                return mark;
            }
        });
    }

    /**
     * The adapter starts on the empty mAllList; INIT_NEW_DATA later copies the loaded rows into it.
     */
    private void initData() {
        mAdapter = new NewFriendsAdapter(this, mAllList);
        mListView.setAdapter(mAdapter);
        DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), true);
        // Reads sessions off the main thread. Each session becomes a ContactBean keyed by the
        // sender's id and owned by the current user, with the session attached.
        new Thread() {
            public void run() {
                mTempAllList.clear();
                List<ChatSessionBean> mList = ChatOperDb.getInstance().findNewFriends();
                if (mList != null) {
                    for (int i = 0; i < mList.size(); i++) {
                        ChatSessionBean chatSessionBean = mList.get(i);
                        ContactBean contactBean = new ContactBean();
                        contactBean.setUserId(chatSessionBean.getFromUserId());
                        contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                        contactBean.setType(1);
                        contactBean.setChatSessionBean(chatSessionBean);
                        mTempAllList.add(contactBean);
                    }
                }
                // A null result from findNewFriends leaves mTempAllList empty, so it is reported
                // as NO_NEW_DATA and the new-friends section is hidden.
                if(mTempAllList == null || mTempAllList.size() == 0){
                    mHandler.sendEmptyMessage(NO_NEW_DATA);
                }else {
                    mHandler.sendEmptyMessage(INIT_NEW_DATA);
                }
            }
        }.start();

        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                        ContactBean bean = mAllList.get(position);
                        ContactLogic.getInstance().jump2contactInfoPage(NewFriendsListActivity.this, bean.getUserId(), null, null, 0);
                        // This activity is closed after opening the contact page, so going back
                        // skips this list.
                        finish();
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            case com.dorlanor.R.id.img_add:
                Intent intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getInvitedFriends(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<InvitedFriendsBean> mList = InvitedFriendOperDb.getInstance().getInvitedFriends();
                // Walks the list and removes invites whose user is already a contact, both from
                // the store and from mList. The i-- revisits the slot the next item shifted into:
                // with [A,B,C] where A is a contact, A is removed at i=0, i becomes -1 and then 0,
                // and B is checked next.
                if (mList != null && mList.size() != 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        InvitedFriendsBean bean = mList.get(i);
                        long userId = bean.getUserId();
                        boolean bExist = ContactOperDb.getInstance().isExistContact(userId);
                        if (bExist) {
                            InvitedFriendOperDb.getInstance().remove(SettingUtil.getInstance().getUserId(), userId);
                            mList.remove(i);
                            i--;
                        }
                    }
                }

                // An empty result, including one where every invite was already a contact, hides
                // the invited section instead of binding an adapter.
                if (mList == null || mList.size() == 0) {
                    mHandler.sendEmptyMessage(NO_INVITED_DATA);
                } else {
                    invitedFriendList = new ArrayList<>();
                    invitedFriendList.addAll(mList);
                    mHandler.sendEmptyMessage(INIT_INVITED_DATA);
                }
            }
        }).start();

    }

    /**
     * Created on the main thread, so the worker threads' messages are handled there and the views
     * and adapters are only touched on that thread. Any exception thrown while handling a message
     * is swallowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case INIT_NEW_DATA:
                        // Copies the worker's rows into mAllList, the list mAdapter was built on,
                        // so notifyDataSetChanged shows the new rows.
                        mAllList.clear();
                        mAllList.addAll(mTempAllList);
                        if (DialogShowLogic.isDialogShowing()) {
                            DialogShowLogic.dimissDialog();
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case NO_NEW_DATA:
                        if (DialogShowLogic.isDialogShowing()) {
                            DialogShowLogic.dimissDialog();
                        }
                        newFriendsLayout.setVisibility(View.GONE);
                        break;
                    case INIT_INVITED_DATA:
                        // A new adapter is built on the freshly loaded invitedFriendList each
                        // time, so the adapter and the click handlers, which index that field,
                        // always work on the same list.
                        invitedFriendsAdapter = new InvitedFriendsAdapter(NewFriendsListActivity.this,invitedFriendList);
                        invitedList.setAdapter(invitedFriendsAdapter);
                        invitedFriendsLayout.setVisibility(View.VISIBLE);
                        break;
                    case NO_INVITED_DATA:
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
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the activity ends before the worker's result arrives.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        }
    }
}
