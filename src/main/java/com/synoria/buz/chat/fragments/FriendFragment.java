/*
 * Shows two lists of people who are not yet contacts: new-friend requests built from chat
 * sessions, and users stored as invited. Each list is loaded on a worker thread, which reports the
 * outcome to mHandler as one of four message codes. mHandler then fills the adapters and shows or
 * hides each section on the handler's thread. A broadcast receiver registered in onCreateView
 * reloads the new-friend list whenever its action arrives, and onDestroy unregisters it. Entries
 * whose user already exists as a contact are deleted from storage instead of being shown.
 */
package com.synoria.buz.chat.fragments;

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

public class FriendFragment extends Fragment implements View.OnClickListener {
	/**
	 * Kept as a field so onDestroy unregisters the same instance that onCreateView registered.
	 */
	ChatDbChangeReceiver dbChangeReceiver;
	private List<InvitedFriendsBean> invitedFriendList;
	private InvitedFriendsAdapter invitedFriendsAdapter;
	private View invitedFriendsLayout;
	private ListView invitedList;
	/**
	 * Runs for each matching broadcast. The reload goes to a new thread because getNewFriends
	 * reads and deletes database rows, and its result reaches the views only through mHandler.
	 */
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			new Thread() {
				@Override
				public void run() {
					getNewFriends();
				}
			}.start();
		}
	};

	private NewFriendsAdapter mAdapter;
	/**
	 * Changed only in the INIT_NEW_DATA case of mHandler, never by the worker threads.
	 */
	private List<ContactBean> mAllList = new ArrayList<ContactBean>();
	private View newFriendsLayout;
	private ListView mListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("db.chat.action.unread.msg");
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		// Registered against the host activity, so a broadcast can trigger a reload before
		// initView and initData have run.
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
    	// The add button is made visible and routed to onClick, which opens AddFriendActivity.
    	view.findViewById(R.id.img_add).setVisibility(View.VISIBLE);
    	view.findViewById(R.id.img_add).setOnClickListener(this);
    	mListView = (ListView) view.findViewById(R.id.listView);
    	newFriendsLayout = view.findViewById(R.id.layout_new_friend);
		invitedList = (ListView) view.findViewById(R.id.listview_invited);
		invitedFriendsLayout = view.findViewById(R.id.layout_invited_friend);
    	view.findViewById(R.id.btnBack).setOnClickListener(this);
    	TextView titleTv = (TextView) view.findViewById(R.id.top_bar_title);
    	view.findViewById(R.id.top_layout).setVisibility(View.GONE);
		titleTv.setText(R.string.sChatNewFriends);
		invitedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position indexes invitedFriendList directly, which assumes the list has no header
				// views.
				final InvitedFriendsBean bean = invitedFriendList.get(position);
				List<Long> userIdList = new ArrayList<>();
				// Collects the user id of every invited entry in display order, so the contact
				// page receives the whole list along with the tapped user's id.
				for(int i = 0 ; i < invitedFriendList.size() ; i++ ){
					userIdList.add(invitedFriendList.get(i).getUserId());
				}
				ContactLogic.getInstance().jump2ContactInfopage(getActivity(), userIdList, bean.getUserId(), null);
			}
		});
		invitedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
				final InvitedFriendsBean bean = invitedFriendList.get(i);
				if (bean != null) {
					final DelDialog delDialog = new DelDialog(getActivity());
					delDialog.showDelDialog(new DelDialog.DelDialogCallback() {
						@Override
						public void onClickBack(int id) {
							switch (id) {
								case R.id.del_view:
									delDialog.dismiss();
									try {
										// Any exception from the delete is caught and ignored, and
										// the in-memory removal below still runs.
										DbUtilDao.getDb().deleteById(InvitedFriendsBean.class, bean.id);
									}catch (Exception e){}
									// i is the position captured when the long press began.
									invitedFriendList.remove(i);
									invitedFriendsAdapter.notifyDataSetChanged();
									// Hiding the section after the last removal matches the
									// NO_INVITED_DATA state.
									if (invitedFriendList.size() == 0){
										invitedFriendsLayout.setVisibility(View.GONE);
									}
									break;
								case R.id.cancel_view:
									delDialog.dismiss();
									break;
							}
						}
					});
					return true;
				}
				return false;
			}
		});
    }
    private void initData() {
		// The adapter is bound to mAllList. INIT_NEW_DATA refills this same list from
		// mTempAllList, so the adapter and the click handler read the same list.
		mAdapter = new NewFriendsAdapter(getActivity(), mAllList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ContactBean contactBean = mAllList.get(position);
				ContactLogic.getInstance().jump2contactInfoPage(getActivity(), contactBean.getUserId(), null,null,0);
			}
		});
    	// The first load runs off the main thread, and its result arrives through mHandler like
    	// the broadcast-triggered loads.
    	new Thread() {
    		public void run() {
    			getNewFriends();
    		};
    	}.start();
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Also called from onResume, so the list refreshes after returning from the contact page
		// or AddFriendActivity.
		getInvitedFriends();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_add:
				Intent intent = new Intent(getActivity(),AddFriendActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Built with no Looper argument, so messages sent from worker threads are handled on the
	 * thread that constructed the fragment.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // An exception in any case is caught here and ends that update without reaching the
            // message loop.
            try{
                switch (msg.what) {
                case INIT_NEW_DATA:
                	// mAllList is refilled from mTempAllList, which getNewFriends replaces with a
                	// fully built list on a worker thread, so the copy never sees a half-built list.
                	mAllList.clear();
                	mAllList.addAll(mTempAllList);
                	if (mAdapter != null)
                		mAdapter.notifyDataSetChanged();
                	newFriendsLayout.setVisibility(View.VISIBLE);
                    break;
                case NO_NEW_DATA:
					newFriendsLayout.setVisibility(View.GONE);
                    break;
				case INIT_INVITED_DATA:
					invitedFriendsLayout.setVisibility(View.VISIBLE);
					// A new adapter is built on each reload because getInvitedFriends replaces
					// invitedFriendList with a new list object.
					invitedFriendsAdapter = new InvitedFriendsAdapter(getActivity(), invitedFriendList);
					invitedList.setAdapter(invitedFriendsAdapter);
					break;
				case NO_INVITED_DATA:
					invitedFriendsLayout.setVisibility(View.GONE);
					break;
                default:
                	break;
                }
            }catch(Exception e) {
            }
        }
    };
    /**
     * Message codes: the first pair drives the new-friends section and the second pair drives the
     * invited section.
     */
    private final int INIT_NEW_DATA = 1;
    private final int NO_NEW_DATA = 2;
	private final int INIT_INVITED_DATA = 3;
	private final int NO_INVITED_DATA = 4;
	
    private List<ContactBean> mTempAllList = new ArrayList<ContactBean>();
	private void getInvitedFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<InvitedFriendsBean> mList = InvitedFriendOperDb.getInstance().getInvitedFriends();
				// Invited users who have since become contacts are removed from storage, keyed by
				// the current user id and their own id, and dropped from the list.
				if (mList != null && mList.size() != 0){
					for (int i = 0 ;i < mList.size();i ++){
						InvitedFriendsBean bean = mList.get(i);
						long userId = bean.getUserId();
						boolean bExist = ContactOperDb.getInstance().isExistContact(userId);
						if (bExist){
							InvitedFriendOperDb.getInstance().remove(SettingUtil.getInstance().getUserId(), userId);
							mList.remove(i);
							// Stepping back re-checks the index that the next entry shifted into.
							// For example, with [A,B,C] and B a contact at i=1, the list becomes
							// [A,C], i drops to 0, and the loop increment brings it back to 1, so
							// C is checked.
							i--;
						}
					}
				}
				if (mList == null || mList.size() == 0){
					mHandler.sendEmptyMessage(NO_INVITED_DATA);
				}else {
					// A fresh list is assigned rather than clearing the old one, so the current
					// adapter keeps its own list until INIT_INVITED_DATA builds a new adapter.
					invitedFriendList = new ArrayList<>();
					invitedFriendList.addAll(mList);
					mHandler.sendEmptyMessage(INIT_INVITED_DATA);
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		getInvitedFriends();
	}
    /**
     * Synchronized on this fragment, so the initial load and broadcast-triggered loads run their
     * reads and deletes one at a time.
     */
    private synchronized void getNewFriends() {
    	List<ContactBean> newList = new ArrayList<ContactBean>();
        List<ChatSessionBean> mList = ChatOperDb.getInstance().findNewFriends();
        if(mList != null){
            for (int i = 0; i < mList.size(); i++) {
            	ChatSessionBean chatSessionBean = mList.get(i);
            	// Requests from users who are already contacts are deleted from the new-friend
            	// store rather than shown.
            	if(ContactOperDb.getInstance().isExistContact(chatSessionBean.getFromUserId())) {
            		ChatOperDb.getInstance().delNewFriend(chatSessionBean.getId());
            	}else {
	                ContactBean bean = new ContactBean();
	                bean.setUserId(chatSessionBean.getFromUserId());
	                bean.setOwnerId(SettingUtil.getInstance().getUserId());
	                bean.setType(1);
	                bean.setChatSessionBean(chatSessionBean);
	                newList.add(bean);
            	}
            }
        }
        // The finished list replaces the field in one assignment, and mHandler then copies it into
        // mAllList.
        mTempAllList = newList;

        if (mTempAllList == null || mTempAllList.size() == 0){
			mHandler.sendEmptyMessage(NO_NEW_DATA);
		}else {
			mHandler.sendEmptyMessage(INIT_NEW_DATA);
		}
    }
}
