/*
 * Shows the settings screen of a group chat: its name, a grid of members, and actions to rename
 * the group, add or remove members, leave or dismiss the group, and open its QR code. onCreate
 * reads the room's name, id and JID from the intent, builds the views, then getRoomInfo loads
 * cached members from the local database and afterwards fetches the room and its members from the
 * server, storing them locally. Worker threads never touch the views or memberList; they post
 * numbered messages to mHandler, which updates memberList and the adapter on the UI thread. Add
 * and remove are handed to other activities, and their results are merged in onActivityResult.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.buz.login.activitys.ChangeSingleInfoActivity;
import com.synoria.chat.adapters.ManageGroupAdapter;
import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.GroupQrCodeActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.views.CustomGridView;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class ManageGroupActivity extends BaseActivity implements View.OnClickListener
{
	private String groupName;
	private long roomId;
	private String roomJid;
	private TextView nameTv;
	/**
	 * Request codes for startActivityForResult. They share values with the handler message codes
	 * below, but the two sets are never compared with each other.
	 */
	private final int NAME_CODE = 1;
	private final int DELETE_CODE = 2;
	private final int ADD_CODE = 3;
	private GroupRoomBean groupRoomBean;
	/**
	 * The same list instance is handed to every ManageGroupAdapter, so changes made here show
	 * after notifyDataSetChanged. It is only changed on the UI thread, in mHandler and
	 * onActivityResult.
	 */
	private List<ChatGroupMemberBean> memberList = new ArrayList<ChatGroupMemberBean>();
	private CustomGridView mGridView;
	private ManageGroupAdapter adapter;
	/**
	 * Message codes for mHandler, one per outcome of the background work in this class.
	 */
	private final int FAIL = 1;
	private final int SUCCESS = 2;
	private final int EDIT_FAIL = 3;
	private final int EDIT_SUCCESS = 4;
	private final int DEL_FAIL = 5;
	private final int DEL_SUCCESS = 6;
	private final int LOCAL_DATA = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_manage_group);

		getIntentData();
		initView();
		initData();
	}

	/**
	 * Runs two stages on one worker thread: the cached members are posted as LOCAL_DATA, then the
	 * server data is posted as SUCCESS or FAIL. Both messages come from the same thread, so the
	 * handler receives them in that order, and the server list replaces the cached one.
	 */
	private void getRoomInfo()
	{
		DialogShowLogic.showDialog(ManageGroupActivity.this, getString(R.string.sLoading),
				true);
		new Thread()
		{
			public void run()
			{
				try
				{
					List<ChatGroupMemberBean> dbMemberList = com.synoria.db.MultiChatOperDb
							.getInstance().getChatGroupMembersByRoomId(roomId);
					// Sorting by creation time, ascending: with times 5 and 3, compare(5, 3)
					// returns 1, so the member created at 3 comes first.
					if (dbMemberList != null && dbMemberList.size() > 1)
					{
						Collections.sort(dbMemberList,
								new Comparator<ChatGroupMemberBean>()
								{

									@Override
									public int compare(ChatGroupMemberBean lhs,
											ChatGroupMemberBean rhs)
									{
										long time1 = lhs.getCreateTime();
										long time2 = rhs.getCreateTime();
										return time1 > time2?1:(time1 == time2?0:-1);
									}

								});
					}
					mHandler.sendMessage(mHandler.obtainMessage(LOCAL_DATA, dbMemberList));
					// The room is looked up by the JID's local part; for example "room1@host"
					// gives "room1".
					groupRoomBean = MultiChatLogic.getInstance().getRoomInfo(
							roomJid.split("@")[0]);
					if (groupRoomBean == null)
					{
						mHandler.sendEmptyMessage(FAIL);
					} else
					{
						// The server's room id replaces the one from the intent, which is 0 when
						// the extra was missing.
						roomId = groupRoomBean.getRoomID();
						List<ChatGroupMemberBean> lineMemberList = MultiChatLogic
								.getInstance()
								.getGroupMembers2(groupRoomBean.getRoomID());
						// A null list from the server clears the local members, and SUCCESS
						// carries no list, so the grid is emptied. An empty list is treated as a
						// failure instead, and the cached members stay on screen.
						if (lineMemberList == null)
						{
							MultiChatOperDb.getInstance().delChatGroupMemebersByRoomId(
									roomId);
							mHandler.sendEmptyMessage(SUCCESS);
						} else
						{
							if (lineMemberList.size() == 0)
							{
								mHandler.sendEmptyMessage(FAIL);
							} else
							{
								for (int i = 0; i < lineMemberList.size(); i++)
								{
									lineMemberList.get(i).setRoomId(roomId);
									lineMemberList.get(i).setOwnerId(
											SettingUtil.getInstance().getUserId());
								}
								if(lineMemberList != null && lineMemberList.size()>1)
								{
									Collections.sort(lineMemberList,
											new Comparator<ChatGroupMemberBean>()
											{

												@Override
												public int compare(ChatGroupMemberBean lhs,
														ChatGroupMemberBean rhs)
												{
													long time1 = lhs.getCreateTime();
													long time2 = rhs.getCreateTime();
													return time1 > time2?1:(time1 == time2?0:-1);
												}

											});
								}
								// Local members are replaced as a whole, old rows deleted before
								// the new ones are saved, so the database matches the server list.
								com.synoria.db.MultiChatOperDb.getInstance()
										.delChatGroupMemebersByRoomId(roomId);
								com.synoria.db.MultiChatOperDb.getInstance()
										.saveChatGroupMemebers(lineMemberList);
								Message message = mHandler.obtainMessage();
								message.what = SUCCESS;
								message.obj = lineMemberList;
								mHandler.sendMessage(message);
							}
						}
					}
				} catch (Exception e)
				{
					// Any error in either stage only dismisses the loading dialog, and whatever is
					// already in memberList stays shown.
					mHandler.sendEmptyMessage(FAIL);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void getIntentData()
	{
		Intent intent = getIntent();
		groupName = intent.getStringExtra("groupName");
		// A missing roomId extra gives 0 until getRoomInfo reads the id from the server.
		roomId = intent.getLongExtra("roomId", 0l);
		roomJid = intent.getStringExtra("roomJid");
	}

	private void initView()
	{
		this.findViewById(com.synoria.buz.R.id.layout_group_name).setOnClickListener(this);
		((TextView) this.findViewById(R.id.top_bar_title))
				.setText(R.string.sGroupSetting);
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		nameTv = (TextView) this.findViewById(com.synoria.buz.R.id.textview_group_name_value);
		mGridView = (CustomGridView) this.findViewById(com.synoria.buz.R.id.gridview_contact);
		findViewById(com.synoria.buz.R.id.textview_delete).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.qr_code).setOnClickListener(this);

	}

	private void initData()
	{
		// Type 1 is used until the server says whether the current user owns the room; the SUCCESS
		// message rebuilds the adapter with the right type.
		adapter = new ManageGroupAdapter(ManageGroupActivity.this, memberList, 1);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The two grid cells after the last member are actions. With 3 members, position 3
				// opens CreateGroupActivity to add people and position 4 opens
				// RemoveContactActivity; positions 0 to 2 open a member's contact page.
				if (position == (memberList.size() + 1))
				{
					Intent intent = new Intent(ManageGroupActivity.this,
							RemoveContactActivity.class);
					intent.putExtra("contacts", (Serializable) member2Contact());
					intent.putExtra("roomId", roomId);
					intent.putExtra("roomName", groupName);
					intent.putExtra("roomJid", roomJid);
					startActivityForResult(intent, DELETE_CODE);

				} else if (position == memberList.size())
				{
					Intent intent = new Intent(ManageGroupActivity.this,
							CreateGroupActivity.class);
					intent.putExtra("contacts", (Serializable) member2Contact());
					intent.putExtra("roomJid", roomJid);
					intent.putExtra("roomId", roomId);
					intent.putExtra("bAddNewContact", true);
					intent.putExtra("roomName", groupName);
					intent.putExtra("bOnlySelectContacts", true);
					startActivityForResult(intent, ADD_CODE);
				} else
				{
					ChatGroupMemberBean bean = memberList.get(position);
					List<Long> userIdList = new ArrayList<Long>();
					// The contact page gets the ids of all members in grid order, together with
					// the id of the one that was tapped.
					for (int i = 0; i < memberList.size(); i++)
					{
						userIdList.add(memberList.get(i).getUserId());
					}
					ContactLogic.getInstance().jump2ContactInfopage(
							ManageGroupActivity.this, userIdList, bean.getUserId(), null);
				}
			}
		});
		// A null or empty name shows the default group name.
		if (!TextUtils.isEmpty(groupName))
		{
			// "%-1*!" marks a group whose name was never set
			if (groupName.contains("%-1*!"))
			{
				nameTv.setText(R.string.sNotSet);
			} else
			{
				nameTv.setText(groupName);
			}
		} else
		{
			nameTv.setText(R.string.sDefaultGroupName);
		}
		getRoomInfo();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case com.synoria.buz.R.id.layout_group_name:
				Intent intent = new Intent(ManageGroupActivity.this, ChangeSingleInfoActivity.class);
				intent.putExtra("title", getString(R.string.sChatGroupName));
				intent.putExtra("hint", getString(R.string.sChatGroupName));
				// The marker name is not put into the editor, so an unnamed group opens with an
				// empty field.
				if(groupName != null && !groupName.contains("%-1*!"))
				intent.putExtra("content", groupName);
				intent.putExtra("inputType", 0);
				startActivityForResult(intent, NAME_CODE);
				break;
			case com.synoria.buz.R.id.textview_delete:
				DialogShowLogic.showDialog(ManageGroupActivity.this,
						getString(R.string.sLoading), true);
				// If the server lookup has not finished, the room is fetched here. If that fails
				// too, room stays null and the user only leaves the group; dismissing it needs
				// confirmed ownership.
				new Thread()
				{
					public void run()
					{
						boolean isSuccess = false;
						GroupRoomBean room = groupRoomBean;
						if (room == null)
						{
							try
							{
								room = MultiChatLogic.getInstance().getRoomInfo(roomJid.split("@")[0]);
							} catch (Exception e)
							{
							}
						}
						if (!(room != null && room.isRoomOwer()))
						{
							isSuccess = MultiChatLogic.getInstance().leaveRoom(roomId);
						}else
						{
							isSuccess = MultiChatLogic.getInstance().dismissGroupRoom(roomId);
						}
						if(isSuccess)
						{
							// DEL_SUCCESS is posted before the local cleanup, so the activity may
							// finish while this thread is still deleting the contact, session and
							// member rows.
							mHandler.sendEmptyMessage(DEL_SUCCESS);
							ContactOperDb.getInstance().deleteGroup(roomId, SettingUtil.getInstance().getUserId());
							Intent unreadIntent = new Intent();
							// The "adapter.notify" broadcast is sent app-wide so that lists
							// showing this group can refresh.
							unreadIntent.setAction("adapter.notify");
							SynoriaApplication.getInstance().sendBroadcast(unreadIntent);
							SessionLogic.getInstance().delMultiSession(roomJid, SettingUtil.getInstance().getUserId(), "groupChat", null);
							MultiChatOperDb.getInstance().deleteMemberByRoomId(roomId);
						}else
						{
							mHandler.sendEmptyMessage(DEL_FAIL);
						}
					};
				}.start();
				break;
			case R.id.send_btn:
			case R.id.btnBack:
				// Returns the current name to the caller, which may have changed through a rename
				// on this screen.
				Intent mIntent = new Intent();
				mIntent.putExtra("groupName", groupName);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			case com.synoria.buz.R.id.qr_code:
				Intent qrIntent = new Intent(ManageGroupActivity.this,GroupQrCodeActivity.class);
				qrIntent.putExtra("roomJid", roomJid);
				qrIntent.putExtra("roomName", groupName);
				qrIntent.putExtra("roomId", roomId);
				startActivity(qrIntent);
				break;
		}
	}

	/**
	 * Created along with the activity, so its messages run on the UI thread's looper; this is the
	 * only place where background results reach memberList and the views.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case FAIL:
					if(DialogShowLogic.isDialogShowing())
						DialogShowLogic.dimissDialog();
					break;
				case SUCCESS:
					if(DialogShowLogic.isDialogShowing())
						DialogShowLogic.dimissDialog();
					// Ownership is known only after the server answers. The adapter starts with
					// type 1 and is rebuilt here with type 0 for the owner or 1 for anyone else.
					// The list is cleared in place because the adapter holds the same list
					// instance.
					memberList.clear();
					if (msg.obj != null)
					{
						// memberList was cleared just above, so the cached entries from LOCAL_DATA
						// are replaced, not duplicated.
						List<ChatGroupMemberBean> lineMemberList = (List<ChatGroupMemberBean>) msg.obj;
						memberList.addAll(lineMemberList);
					}
                    int type;
                    // groupRoomBean is set on the worker thread before SUCCESS is sent; a null
                    // room sends FAIL instead, so it is set whenever this case runs.
                    if(groupRoomBean.isRoomOwer()){
                        type = 0;
                    }else{
                        type = 1;
                    }
                    adapter = new ManageGroupAdapter(ManageGroupActivity.this, memberList, type);
                    mGridView.setAdapter(adapter);
					break;
				case EDIT_FAIL:
					if(DialogShowLogic.isDialogShowing())
						DialogShowLogic.dimissDialog();
					// ManageGroupActivity.this is never null, so the toast is always shown.
					if(ManageGroupActivity.this != null)
						Toast.makeText(ManageGroupActivity.this, getString(R.string.sFailed), Toast.LENGTH_LONG).show();
					break;
				case EDIT_SUCCESS:
					if(DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
					
					if(ManageGroupActivity.this != null && nameTv != null)
					{
					   // groupName was set by the worker thread before EDIT_SUCCESS was posted.
					   nameTv.setText(groupName);
					}
					break;
				case DEL_FAIL:
					if(ManageGroupActivity.this != null)
						Toast.makeText(ManageGroupActivity.this, getString(R.string.sFailed), Toast.LENGTH_LONG).show();
					break;
				case DEL_SUCCESS:
					if(DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
					// bFinish tells the caller that the group was left or dismissed, so it can
					// close as well.
					Intent mIntent = new Intent();
					mIntent.putExtra("bFinish", true);
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				case LOCAL_DATA:
					// Cached members are added to the list, not swapped in. The dialog is
					// dismissed only when there is something to show; otherwise it stays until the
					// server answers.
					if (msg.obj != null)
						memberList.addAll((List<ChatGroupMemberBean>) msg.obj);
					if(memberList != null && memberList.size()!=0)
						DialogShowLogic.dimissDialog();
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key gives the same result as the back button, and only on its first press, not
		// on auto-repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent mIntent = new Intent();
			mIntent.putExtra("groupName", groupName);
			setResult(RESULT_OK, mIntent);
			finish();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == NAME_CODE && resultCode == RESULT_OK)
		{
			final String content = data.getStringExtra("content");
			// Names that contain a semicolon are rejected before any server call. A name equal to
			// the current one is skipped without a server call.
			if (content.contains(";"))
			{
				Toast.makeText(this, getString(R.string.sNoSemicolon), Toast.LENGTH_SHORT)
						.show();
			} else
			{
				if (!TextUtils.equals(content, groupName))
				{
					DialogShowLogic.showDialog(ManageGroupActivity.this,
							getString(R.string.sLoading), false);
					new Thread()
					{
						public void run()
						{
							// After the server accepts the name, the local room record is updated
							// by JID, a message announcing the change is sent into the group, the
							// contact record is updated by room id, and lists are told to refresh.
							boolean isSuccess = MultiChatLogic.getInstance().editRoomName(
									content, roomId);
							if (isSuccess)
							{
								com.synoria.db.MultiChatOperDb.getInstance()
										.updateRoomNickName(content, roomJid);
								MultiChatLogic
										.getInstance()
										.sendModifyGroupNameMsg(
												new MultiUserChat(
														SynoriaApplication.xmppConnection,
														roomJid),
												roomId,
												SettingUtil.getInstance().getUserNick()
														+ getString(R.string.sChangeGroupNameTo)
														+ " " + content,
												"2", content);

								groupName = content;

								com.synoria.db.ContactOperDb.getInstance()
										.updateRoomNickName(groupName, roomId);

								Intent unreadIntent = new Intent();
								unreadIntent.setAction("adapter.notify");
								SynoriaApplication.getInstance().sendBroadcast(unreadIntent);
								mHandler.sendEmptyMessage(EDIT_SUCCESS);
							} else
							{
								mHandler.sendEmptyMessage(EDIT_FAIL);
							}
						};
					}.start();
				}
			}
		}else if (requestCode == DELETE_CODE && resultCode == RESULT_OK)
		{
			List<ContactBean> delList = (List<ContactBean>) data.getSerializableExtra("contacts");
			if(delList != null && delList.size()!=0)
			{
				// The removed contacts are turned into new member beans, so which entries
				// removeAll drops depends on how ChatGroupMemberBean defines equals.
				memberList.removeAll(contactList2memberList(delList));
				adapter.notifyDataSetChanged();
			}
		}else if (requestCode == ADD_CODE && resultCode == RESULT_OK)
		{
			List<ContactBean> addList = (List<ContactBean>) data.getSerializableExtra("contacts");
			if(addList != null && addList.size()!=0)
			{
				// New members are added at the end without sorting or saving; the next getRoomInfo
				// brings back server order and stores them.
				memberList.addAll(contactList2memberList(addList));
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds contacts from members with avatar, nickname and user id, with the current user as
	 * owner. An empty memberList gives an empty list, never null.
	 */
	private List<ContactBean> member2Contact()
	{
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		if (memberList != null && memberList.size() > 0)
		{
			ContactBean contactBean;
			 ChatGroupMemberBean groupMemberBean;
			for (int i = 0; i < memberList.size(); i++)
			{
				contactBean = new ContactBean();
				groupMemberBean = memberList.get(i);
				contactBean.setAvatarUrl(groupMemberBean.getImgUrl());
				contactBean.setNickName(groupMemberBean.getNickName());
				contactBean.setUserId(groupMemberBean.getUserId());
				contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
				contacts.add(contactBean);
			}
		}
		return contacts;
	}
	
	/**
	 * Does the reverse of member2Contact, adding the current roomId. No creation time is set, so
	 * these beans have no place in the time order used by getRoomInfo.
	 */
	private List<ChatGroupMemberBean> contactList2memberList(List<ContactBean> contacts){
        List<ChatGroupMemberBean> list = new ArrayList<ChatGroupMemberBean>();
        ContactBean contactBean;
        ChatGroupMemberBean memberBean;
        for (int i = 0; i < contacts.size(); i++) {
        	contactBean = contacts.get(i);
        	memberBean = new ChatGroupMemberBean();
        	memberBean.setRoomId(roomId);
        	memberBean.setUserId(contactBean.getUserId());
        	memberBean.setImgUrl(contactBean.getAvatarUrl());
        	memberBean.setNickName(contactBean.getNickName());
        	memberBean.setOwnerId(SettingUtil.getInstance().getUserId());
			list.add(memberBean);
		}
        return list;
    }
}
