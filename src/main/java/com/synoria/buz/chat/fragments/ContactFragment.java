/*
 * Displays the signed-in user's contacts and groups in one letter-indexed list, with a header
 * section of world and country call-center rooms. Contact data arrives through the public
 * dealContacts and dealLocalContacts methods and through dataChangeReceiver. Each of these
 * rebuilds allList from contacts followed by groups, sorts it with ContactLogic.sortContact, and
 * keeps the count that sort returns. Worker threads never touch views: they post message codes to
 * mHandler, which switches between the loading bar, the list and the failure view and refreshes
 * the adapter. onCreateView must run before onActivityCreated, because initData attaches the
 * header and adapter to views inflated there.
 */
package com.synoria.buz.chat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.buz.chat.activitys.CustomServiceChatActivity;
import com.synoria.buz.chat.activitys.GroupChatActivity;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.activitys.NewContactSettingActivity;
import com.synoria.chat.adapters.ContactAdapter;
import com.synoria.chat.adapters.CountryCenterAdapter;
import com.synoria.chat.adapters.WorldCenterAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.GroupSetDialog;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.synoria.views.SortListView.LetterListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//通讯录
public class ContactFragment extends Fragment implements View.OnClickListener {
	/**
	 * The call-center header sits at list position 0, so list position p maps to adapter item p -
	 * 1.
	 */
	private LetterListView mListView;
	private ProgressBar loadingBar;
	private View noResultView;
	private View loadFailView;
	private ContactAdapter adapter;
	/**
	 * The single list the adapter displays, holding contacts then groups before sorting; it is
	 * only cleared and refilled in place, never reassigned, so the adapter and getAllContacts
	 * callers always see the same object.
	 */
	private List<ContactBean> allList = new ArrayList<ContactBean>();
	private DialogUtil headerDialog;
	/**
	 * The most recently loaded contact and group lists; dealContacts falls back to these when both
	 * its argument and the local database give null.
	 */
	private List<ContactBean> contactList;
	private List<ContactBean> groupList;
	private Activity mActivity;
	/**
	 * Value returned by ContactLogic.sortContact, passed to adapter.notify together with allList
	 * on every refresh.
	 */
	private int unnamedGroupCount;
	/**
	 * Read from the fragment arguments and forwarded to CallcenterChatActivity when a world room
	 * is opened.
	 */
	private boolean isFromNavi;
	/**
	 * Message codes sent to mHandler by worker threads and load callbacks.
	 */
	private final int NO_DATA=1;
	private final int INIT_DATA=2;
	private final int DEL_FAIL=3;
	private final int DEL_SUCCESS=4;
	private final int NEW_FRIEND_COUNT=5;
	private final int LOCAL_CONTACT=6;
	private final int GET_ONLINE_FAIL=7;
	private final int INIT_CALL_CENTER=8;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * view updates requested from worker threads run there; any exception thrown inside a case is
	 * caught and dropped.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				// Sent by dealContacts when both lists turned out empty; the empty list is shown,
				// not noResultView.
				case NO_DATA:
				{
					if (getActivity()!=null)
					{
						adapter.notify(allList,unnamedGroupCount);
					loadingBar.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					}
					break;
				}
				// The null checks cover dealContacts being called before onCreateView has created
				// the views.
				case INIT_DATA:
				{
					if (loadingBar!=null&&mListView!=null)
					{
					loadingBar.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
					if(adapter != null){
						adapter.notify(allList, unnamedGroupCount);
						}
					}
					break;
				}
				// Shared by contact deletion and call-center room deletion; it closes the loading
				// dialog and shows a short failure toast.
				case DEL_FAIL:
				{
					if (getActivity()!=null)
					{
						if (DialogShowLogic.isDialogShowing()) {
							DialogShowLogic.dimissDialog();
						}
						Toast.makeText(getActivity(), getString(R.string.sFailed),Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// The worker has already removed the bean from allList, so only the dialog and the
				// adapter need updating here.
				case DEL_SUCCESS:
				{
					if (getActivity()!=null)
					{
						if (DialogShowLogic.isDialogShowing()) {
							DialogShowLogic.dimissDialog();
						}
						if(adapter != null){
							adapter.notify(allList, unnamedGroupCount);
						}
					}
					break;
				}

				case NEW_FRIEND_COUNT:
				{
					break;
				}
				// For cached data. When allList is empty, the spinner stays until both
				// ContactLogic.bGetContact and ContactLogic.bGetGroup are true; with one or more
				// entries, the list is shown at once.
				case LOCAL_CONTACT:{
					if(allList==null||allList.size()==0){
						if(ContactLogic.bGetContact && ContactLogic.bGetGroup){
							loadingBar.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					}else{
						loadingBar.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					if(adapter != null){
						adapter.notify(allList, unnamedGroupCount);
						}
					break;
				}
				// The failure view replaces the list only when nothing is loaded; if cached
				// entries exist, the current display is left as it is.
				case GET_ONLINE_FAIL:{
					if(allList==null||allList.size()==0){
						loadFailView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						loadingBar.setVisibility(View.GONE);
					}
					break;
				}
				// Each section title is hidden when its list is null or empty, and new adapters
				// are built every time, including after a country room has been removed.
				case INIT_CALL_CENTER:{
					if(DialogShowLogic.isDialogShowing() ){
						DialogShowLogic.dimissDialog();
					}
					if(worldCenterList == null || worldCenterList.size() == 0){
						worldGroupTv.setVisibility(View.GONE);
					}else{
						worldGroupTv.setVisibility(View.VISIBLE);
					}
					if(countryCenterLIst == null || countryCenterLIst.size() == 0){
						countryGroupTv.setVisibility(View.GONE);
					}else{
						countryGroupTv.setVisibility(View.VISIBLE);
					}
					worldListView.setAdapter(new WorldCenterAdapter(worldCenterList, getActivity()));
					countryListView.setAdapter(new CountryCenterAdapter(countryCenterLIst, getActivity()));
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
			}

		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read first so isFromNavi is set before any listener can use it.
		getArgumentsData();
		mActivity=getActivity();
		View view=inflater.inflate(R.layout.fragment_contact, null);
		mListView = (LetterListView) view.findViewById(R.id.listview_contact);
		mListView.setVisibility(View.GONE);
		// Inflated on its own because initData adds it to mListView as a header view.
		callCenterView = inflater.inflate(R.layout.layout_word_country_vistor, null);
		countryListView = (ListView) callCenterView.findViewById(R.id.listView_country);
		countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This ListView has no header, so position indexes countryCenterLIst directly.
				final CallCenterRoomBean bean = countryCenterLIst.get(position);
				Intent intent = new Intent(getActivity(), CustomServiceChatActivity.class);
				intent.putExtra("roomJid", bean.getCallcenterJID());
				intent.putExtra("roomName", bean.getCallcenterName());
				intent.putExtra("roomId", bean.getCallcenterID());
				startActivity(intent);
			}
		});
		countryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				final CallCenterRoomBean bean = countryCenterLIst.get(position);
				if(bean != null){
					final GeneralDialog hDialog = new GeneralDialog(getActivity());
					hDialog.setTitleStr(bean.getShowRoomName());
					String[] strs = {getActivity().getString(R.string.sDelete)};
					hDialog.setCancelStr(R.string.sCancel);
					hDialog.setItems(strs, new GeneralDialog.OnDilagItemClickLister() {

						@Override
						public void onClick(int which) {
							hDialog.dismiss();
							switch (which){
							case 0:
								DialogShowLogic.showDialog(getActivity(),getString(R.string.sLoading), true);
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										// The removal call runs off the main thread; position was
										// captured at long-press time and is used to drop the room
										// from the list only on success.
										boolean isSucceess = CallCenterLogic.getInstance().deleteCallCenterToContact(bean.getCallcenterID());
										if(isSucceess){
											countryCenterLIst.remove(position);
											mHandler.sendEmptyMessage(INIT_CALL_CENTER);
										}else{
											mHandler.sendEmptyMessage(DEL_FAIL);
										}
									}
								}).start();
								break;
							}
						}
					});
					hDialog.show();
					return true;
				}
				// Returning false leaves the long press unconsumed when there is no bean at that
				// position.
				return false;
			}
		});
		worldListView = (ListView) callCenterView.findViewById(R.id.listView_world);
		worldListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// World rooms open CallcenterChatActivity with a new session bean: empty text
				// content, zero unread count, current time and chat type callcenterChat. Country
				// rooms get only plain room extras.
				CallCenterRoomBean bean = worldCenterList.get(position);
				Intent intent = new Intent(getActivity(), CallcenterChatActivity.class);
				ChatSessionBean chatSessionBean = new ChatSessionBean();
				chatSessionBean.setRoomJid(bean.getCallcenterJID());
				chatSessionBean.setRoomName(bean.getCallcenterName());
				chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
				chatSessionBean.setRoomID(bean.getCallcenterID());
				chatSessionBean.setContent( "");
				chatSessionBean.setType("msg_type_text");
				chatSessionBean.setIsdispose("0");
				chatSessionBean.setChatType("callcenterChat");
				chatSessionBean.setNotReadCount(0);
				chatSessionBean.setTime(DateUtils.getCurrTime());
				intent.putExtra("ChatSessionBean", chatSessionBean);
				intent.putExtra("isFromNavi", isFromNavi);				
				intent.putExtra("CallCenterRoomBean", (Serializable)bean);
				startActivity(intent);
			}
		});
		worldGroupTv = (TextView) callCenterView.findViewById(R.id.textview_world_title);
		countryGroupTv = (TextView) callCenterView.findViewById(R.id.textview_country_title);
		loadingBar=(ProgressBar) view.findViewById(R.id.progress_img);
		noResultView = view.findViewById(R.id.no_result_view);
		noResultView.setVisibility(View.GONE);
		loadFailView = view.findViewById(R.id.layout_fail);
		loadFailView.setOnClickListener(this);
		
		// Registered on the activity here and unregistered in onDestroy; all three actions trigger
		// the same reload.
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("db.chat.action.groupname.change");
		filterIntent.addAction("db.chat.action.contact");
		filterIntent.addAction("adapter.notify");
		mActivity.registerReceiver(dataChangeReceiver, filterIntent);
		return view;
	}
	/**
	 * getBoolean returns false when the key is absent, so without the flag isFromNavi stays false.
	 */
	private void getArgumentsData() {
		Bundle bundle=getArguments();
		if (bundle!=null) {
			isFromNavi=bundle.getBoolean("isFromNavi");
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(dataChangeReceiver);
	}

	/**
	 * Builds the adapter over allList itself, so later in-place edits appear after adapter.notify;
	 * it ends by starting the call-center load.
	 */
	private void initData(){
		adapter = new ContactAdapter(allList, getActivity(), false, 0,0);
		mListView.addHeadView(callCenterView);
		mListView.setAdapter(adapter);
		// The letter sidebar is sized from the list's current height and orientation, and is sized
		// again in onConfigurationChanged.
		mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the call center header view
				if(position == 0){
					return;
				}
				// Example: a tap at list position 3 reads adapter item 2, because the header takes
				// position 0.
				final ContactBean contactBean = (ContactBean) adapter.getItem(position-1);
				// Letter section rows ignore taps.
				if(!contactBean.isbLetter()){
					// Type 0 opens a user page with a one-element id list. Any other type is
					// treated as a group, with getUserId as the room id and getCity as the room
					// JID.
					if(contactBean.getType() == 0){
						List<Long> list = new ArrayList<Long>();
						list.add(contactBean.getUserId());
						Tools.jump2BoobuzPage(getActivity(), list, contactBean.getUserId(),false,true);
					}else{
						Intent intent = new Intent(getActivity(), GroupChatActivity.class);
						intent.putExtra("roomId", contactBean.getUserId());
						intent.putExtra("roomJid", contactBean.getCity());
						intent.putExtra("roomName", contactBean.getNickName());
						startActivity(intent);
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				boolean result = false;
				if(position != 0){
					final ContactBean contactBean = (ContactBean) adapter.getItem(position-1);
					// Type 7 entries get the group dialog, which only offers share. Other
					// non-letter entries get share, settings and delete.
					if(contactBean.getType() == 7){
						final GroupSetDialog groupSetDialog = new GroupSetDialog(getActivity());
	                    groupSetDialog.setTitleText(contactBean.getNickName());
	                    groupSetDialog.setOnDialogClickListener(new GroupSetDialog.OnDialogClickListener(){
	                        @Override
	                        public void onDialogClick(int id) {
	                            switch (id) {
	                                case R.id.cancel:
	                                	groupSetDialog.dismiss();
	                                    break;
	                                case R.id.share:
	                                	final InfoBarItem mInfoBarItem = new InfoBarItem();
	                    				mInfoBarItem.m_OrigPoitype = 175;
	                    				mInfoBarItem.roomId = contactBean.getUserId();
	                    				mInfoBarItem.roomName = contactBean.getNickName();
	                    				mInfoBarItem.roomJid = contactBean.getCity();
	                    				Tools.sharePoi(getActivity(), mInfoBarItem);
	                    				groupSetDialog.dismiss();
	                                    break;
	                            }
	                        }
	                    });
						groupSetDialog.show();
						result = true;
					}else{
						if(!contactBean.isbLetter()){
							// Kept in a field so the item listener below can dismiss it.
							hDialog = new GeneralDialog(getActivity());
							String title = "";
							if(!TextUtils.isEmpty(contactBean.getNickName())){
								title = contactBean.getNickName();
							}
							// The array order fixes the switch cases: 0 share, 1 settings, 2
							// delete.
							final String[] strs = {getString(R.string.sShare),getString(R.string.sChatSettings),getString(R.string.sChatDeleteContact)};
							hDialog.setCancelStr(R.string.sCancel);
							hDialog.setTitleStr(title);
							hDialog.setItems(strs, new GeneralDialog.OnDilagItemClickLister() {
								@Override
								public void onClick(int which) {
									switch (which) {
									case 0:
										InfoBarItem mInfoBarItem = new InfoBarItem();
										mInfoBarItem.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
										mInfoBarItem.m_lBoobuzUserId = contactBean.getUserId();
										mInfoBarItem.nickName = contactBean.getNickName();
										mInfoBarItem.userAvatar = contactBean.getAvatarUrl();
										Tools.sharePoi(getActivity(), mInfoBarItem);
										break;
									case 1:
				                        Intent intent = new Intent(getActivity(),NewContactSettingActivity.class);
	                                    intent.putExtra("userId",contactBean.getUserId());
	                                    startActivity(intent);
	                                    hDialog.dismiss();
										break;
									case 2:
										// Deletion needs a second confirmation dialog; the options
										// dialog is closed while that confirmation is shown.
										AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity());
										buidler.setMessage(getString(R.string.sChatDeleteContactTip));
										buidler.setPositiveButton(R.string.sDelete, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
 												deleteContact(contactBean);
											}
										}).setNegativeButton(R.string.sCancel, new  DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										buidler.create();
										buidler.show();
										hDialog.dismiss();
										break;
									default:
										break;
									}
									// Runs after every choice, so picking share also closes the
									// dialog.
									hDialog.dismiss();
								}
							});
							hDialog.show();
							result = true;
						}
					}
				}
				
				return result;
			}
		});
		
		getWorldCallcenter();
	}
	 /**
	  * On any of the three actions, reloads contacts and groups from ContactOperDb for the current
	  * user and refreshes the adapter directly, since a receiver registered without a handler runs
	  * on the main thread. Unlike dealContacts, it sorts and refreshes even when both lists are
	  * empty.
	  */
	 BroadcastReceiver dataChangeReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				if (action!=null&&(action.equals("db.chat.action.contact")||action.equals("adapter.notify")||action.equals("db.chat.action.groupname.change"))) {
					// The previous lists are cleared before the new database results replace them.
					if(contactList != null){
						contactList.clear();
					}
					if(groupList != null){
						groupList.clear();
					}
					long userId = SettingUtil.getInstance().getUserId();
					contactList = ContactOperDb.getInstance().getAllContacts(userId);
					groupList = ContactOperDb.getInstance().getAllGroups(userId);
					
					allList.clear();
					if(contactList != null){
						allList.addAll(contactList);
					}
					if(groupList != null){
						allList.addAll(groupList);
					}
					unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
					adapter.notify(allList, unnamedGroupCount);
				}
			}
		
	};
	@Override
	public void onResume() {
		super.onResume();
		// The new-friend count is read from the database on a worker thread and posted to mHandler
		// with the count in arg1.
		new Thread(){
			public void run() {
				final int count = ChatOperDb.getInstance().getNewfriendCount();
				final Message message = mHandler.obtainMessage();
				message.what = NEW_FRIEND_COUNT;
				message.arg1 = count;
				mHandler.sendMessage(message);
			};
		}.start();
		
	}
	/**
	 * Both lists null means the online load failed, so GET_ONLINE_FAIL is posted. If only one list
	 * is null, that one is read from the local database. Example: with contacts given and groups
	 * null, the groups come from ContactOperDb; if that also gives null, the previous groupList is
	 * kept. An empty result posts NO_DATA without sorting.
	 */
	public void dealContacts(List<ContactBean> tempContactList,
			List<ContactBean> tempGroupList) {
		if(tempContactList == null && tempGroupList == null){
			mHandler.sendEmptyMessage(GET_ONLINE_FAIL);
			return;
		}
		if(tempContactList == null){
			tempContactList = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
		}
		if(tempGroupList == null){
			tempGroupList = ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
		}
		
		allList.clear();
		if(tempContactList != null){
			contactList = tempContactList;
		}
		if(contactList != null){
			allList.addAll(contactList);
		}
		if(tempGroupList != null){
			groupList = tempGroupList;
		}
		if(groupList != null){
			allList.addAll(groupList);
		}
		if(allList.size() != 0){
			unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
			mHandler.sendEmptyMessage(INIT_DATA);
		}else{
			mHandler.sendEmptyMessage(NO_DATA);
		}
		
	}
	
	/**
	 * Unlike dealContacts, null arguments are stored as they are and replace the previous lists;
	 * the combined list is always sorted and LOCAL_CONTACT is always posted, even when it is
	 * empty.
	 */
	public void dealLocalContacts(List<ContactBean> tempContactList,
			List<ContactBean> tempGroupList) {
		allList.clear();
		
		contactList = tempContactList;
		groupList = tempGroupList;
		if(contactList != null){
			allList.addAll(contactList);
		}
		if(groupList != null){
			allList.addAll(groupList);
		}
		unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
		mHandler.sendEmptyMessage(LOCAL_CONTACT);
	}
	/***
	 * 删除联系人
	 * @param contactBean
	 */
	private void deleteContact(final ContactBean contactBean) {
		
		DialogShowLogic.showDialog(getActivity(),getString(R.string.sLoading), true);
		new Thread(){
			@Override
			public void run() {
				boolean isSuccess = ContactLogic.removeFriend(contactBean.getUserId());
				if (isSuccess) {
					SessionLogic.getInstance().delSingleSession(contactBean.getUserId(), SettingUtil.getInstance().getUserId(),null);
					ContactOperDb.getInstance().deleteContact(contactBean.getUserId(), SettingUtil.getInstance().getUserId());
					
					if (allList!=null)
					{
						// List.remove uses equals; the bean here is the same object the adapter
						// returned for the long-pressed row.
						allList.remove(contactBean);
					}
					mHandler.sendEmptyMessage(DEL_SUCCESS);
					Tools.cancelNotification(contactBean.getId(), mActivity);
				}else{
					mHandler.sendEmptyMessage(DEL_FAIL);
				}
				
			}
		}.start();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Closes a loading dialog still open from a pending deletion so it does not outlive the
		// fragment.
		if (DialogShowLogic.isDialogShowing()) {
			DialogShowLogic.dimissDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.layout_search:
				Intent intent = new Intent(getActivity(), AddFriendActivity.class);
				intent.putExtra("bSearch",true);
				// allList is an ArrayList, so the Serializable cast holds and the whole current
				// list goes to the search screen.
				intent.putExtra("allcontacts", (Serializable)allList);
				startActivity(intent);
				break;
			case R.id.layout_fail:
				// Retry hides the failure view, shows the spinner and asks the host activity to
				// fetch contacts again; the cast requires the host to be a NewChatActivity.
				if (mActivity!=null)
				{
					loadFailView.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
					((NewChatActivity)mActivity).getContacts();
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The window height is reset to the display height, and the letter sidebar is sized again
		// for the new orientation.
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.height=display.getHeight();
		getActivity().getWindow().setAttributes(lp);
		mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		if (headerDialog!=null) {
			headerDialog.initdialog(getActivity(),  Gravity.CENTER, 50, 0 , 50 , 0);
		}
	}
	/**
	 * Returns the live list the adapter uses, so callers see, and can change, its later contents.
	 */
	public List<ContactBean> getAllContacts(){
		return allList;
	}
	private ListView countryListView;
	private ListView worldListView;
	private List<CallCenterRoomBean> countryCenterLIst;
	private List<CallCenterRoomBean> worldCenterList;
	private View callCenterView;
	private GeneralDialog hDialog;
	private TextView worldGroupTv;
	private TextView countryGroupTv;
	
	/**
	 * Loads both call-center lists on one worker thread, world rooms first, then the country rooms
	 * for the ISO3 code from CTopWnd.GetCountryISO3CodeByCarPosition. INIT_CALL_CENTER is posted
	 * afterwards even when a list came back null, so mHandler hides that section's title.
	 */
	private void getWorldCallcenter(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				worldCenterList = CallCenterLogic.getInstance().getWorldCallcenter();
				// Only lists with two or more rooms are sorted, by the lowercase pinyin of each
				// room's display name; for example, two rooms whose pinyin begins with b and a end
				// up with the a room first.
				if(worldCenterList != null && worldCenterList.size() > 1){
					Collections.sort(worldCenterList,new Comparator<CallCenterRoomBean>() {

						@Override
						public int compare(CallCenterRoomBean lhs,
								CallCenterRoomBean rhs) {
							String lhsPinyin = Tools.getPinYin(lhs.getShowRoomName()).toLowerCase();
							String rhsPinyin = Tools.getPinYin(rhs.getShowRoomName()).toLowerCase();
							return lhsPinyin.compareTo(rhsPinyin);
						}
					});
				}
				countryCenterLIst = CallCenterLogic.getInstance().getCountryCallcenter(CTopWnd.GetCountryISO3CodeByCarPosition());
				// The country list is sorted by the same rule as the world list.
				if(countryCenterLIst != null && countryCenterLIst.size() > 1){
					Collections.sort(countryCenterLIst,new Comparator<CallCenterRoomBean>() {

						@Override
						public int compare(CallCenterRoomBean lhs,
								CallCenterRoomBean rhs) {
							String lhsPinyin = Tools.getPinYin(lhs.getShowRoomName()).toLowerCase();
							String rhsPinyin = Tools.getPinYin(rhs.getShowRoomName()).toLowerCase();
							return lhsPinyin.compareTo(rhsPinyin);
						}
					});
				}
				mHandler.sendEmptyMessage(INIT_CALL_CENTER);
			}
		}).start();
	}
}
