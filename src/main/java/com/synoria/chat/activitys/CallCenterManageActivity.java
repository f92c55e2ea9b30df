/*
 * Shows a call-center room's settings screen: its name and a grid of members sorted by join time,
 * with grid cells to add or remove members. onCreate reads the room id, JID and name from the
 * launching intent, builds the views, then starts a background thread that loads the caller's role
 * and the member list into mList. Results go back to the main thread through mHandler, which
 * builds the grid adapter. Add, remove and rename are done in other activities, and their results
 * come back through onActivityResult to update mList or the name.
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
import com.synoria.chat.adapters.CallcenterManageAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.CallcenterMemberBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.Const;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomGridView;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CallCenterManageActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameTv;
	private CustomGridView mGridView;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final int NAME_CODE=1;
	private final int DELETE_CODE=2;
	private final int ADD_CODE=3;
	private String groupName;
	private long roomId;
	private String roomJid;
	private CallcenterManageAdapter adapter;
	private List<CallcenterMemberBean> mList = new ArrayList<CallcenterMemberBean>();
	/**
	 * Values of Message.what that the worker thread and mHandler share; the worker thread posts
	 * only FAIL and SUCCESS.
	 */
	private final int FAIL = 1;
	private final int SUCCESS = 2;
	private final int EDIT_FAIL = 3;
	private final int EDIT_SUCCESS = 4;
	private final int DEL_FAIL=5;
	private final int DEL_SUCCESS=6;
	private final int LOCAL_DATA=7;
	/**
	 * Set only by the worker thread when the caller's role equals the owner constant; read when
	 * SUCCESS is handled to choose the adapter type.
	 */
	private boolean bManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_manage_group);
		getIntentData();
		initView();
		initData();
	}
	
	/**
	 * Fetches data off the main thread; mList is filled here and only handed to an adapter once
	 * SUCCESS is handled.
	 */
	private void getRoomInfo(){
		new Thread(){
			public void run() {
				try {
					CallCenterRoomBean roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomId);
					if (roomBean!=null) {
						if (roomBean.getCallcenterRole()==Const.CALLCENTER_ROLE_OWER) {
							bManager = true;
						}
					}
					// A null result leaves mList empty but still reports SUCCESS, so an empty grid
					// is shown rather than an error.
					List<CallcenterMemberBean> data = CallCenterLogic.getInstance().callcenterMember(roomId);
					if (data!=null) {
						mList.addAll(data);
					}
					if(mList !=null && mList.size() > 1){
						Collections.sort(mList, new Comparator<CallcenterMemberBean>() {
			
							@Override
							public int compare(CallcenterMemberBean lhs,
									CallcenterMemberBean rhs) {
								// Sorts ascending by createTime, for example times 5 and 3 put the
								// member with 3 first; equal times keep their relative order.
								long lTime = lhs.getCreateTime();
								long rTime = rhs.getCreateTime();
								if(lTime > rTime)
									return 1;
								if(lTime == rTime)
									return 0;
								return -1;
							}
						});
					}
					Message message = mHandler.obtainMessage();
					message.what = SUCCESS;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					// Any exception from either lookup or the sort ends up as a FAIL toast.
					mHandler.sendEmptyMessage(FAIL);
				}
						
			};
		}.start();
}
	
   private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses the progress dialog, so the later isDialogShowing
			// checks only act if a dialog was reopened.
			DialogShowLogic.dimissDialog();
			switch (msg.what) {
			case LOCAL_DATA:
				adapter.notifyDataSetChanged();
				break;
			case FAIL:
				if (DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				if(CallCenterManageActivity.this!=null)Toast.makeText(CallCenterManageActivity.this, getString(R.string.sFailed), Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				// Type 0 for the owner and 2 for anyone else is passed to the adapter.
				int type;
				if (bManager) {
					type = 0;
				}else {
					type = 2;
				}
				adapter = new CallcenterManageAdapter(CallCenterManageActivity.this, mList, type);
				mGridView.setAdapter(adapter);
				break;
			case EDIT_FAIL:
				if(CallCenterManageActivity.this!=null)Toast.makeText(CallCenterManageActivity.this, getString(R.string.sFailed), Toast.LENGTH_LONG).show();
				break;
			case EDIT_SUCCESS:
				if (DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				if(CallCenterManageActivity.this!=null && nameTv!=null)
					nameTv.setText(groupName);
				break;
			case DEL_FAIL:
				if(CallCenterManageActivity.this!=null)Toast.makeText(CallCenterManageActivity.this, getString(R.string.sFailed), Toast.LENGTH_LONG).show();
				break;
			case DEL_SUCCESS:
				if (DialogShowLogic.isDialogShowing())
					DialogShowLogic.dimissDialog();
				Intent mIntent = new Intent();
				mIntent.putExtra("bFinish", true);
				setResult(RESULT_OK, mIntent);
				finish();
				break;

			}
		}
   	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * A missing roomId extra gives 0.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		groupName = intent.getStringExtra("groupName");
		// when the extra names a string resource, resolve it to the localized text
		if (groupName != null)
			groupName = Tools.getStringOrName(this, groupName);
		roomId = intent.getLongExtra("roomId",0);
		roomJid = intent.getStringExtra("roomJid");
	}
	
	private void initView() {
		((TextView) findViewById(R.id.top_bar_title)).setText(R.string.sGroupSetting);
		findViewById(R.id.btnBack).setOnClickListener(this);
		nameTv = (TextView) findViewById(com.synoria.buz.R.id.textview_group_name_value);
		mGridView = (CustomGridView) findViewById(com.synoria.buz.R.id.gridview_contact);
		findViewById(com.synoria.buz.R.id.textview_delete).setVisibility(View.GONE);
		findViewById(com.synoria.buz.R.id.imageview_next).setVisibility(View.INVISIBLE);
	}
	/**
	 * Grid clicks depend on the adapter's layout: positions 0 to size-1 are members, size is the
	 * add cell and size+1 is the remove cell.
	 */
	private void initData() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With 3 members, position 4 opens the removal screen and position 3 opens the
					// add screen.
					if(position == mList.size()+1){
						Intent intent = new Intent(CallCenterManageActivity.this,RemoveContactActivity.class);
						List<ContactBean> contacts = member2Contact();
						intent.putExtra("contacts", (Serializable)contacts);
						intent.putExtra("roomId",roomId);
						intent.putExtra("roomName",groupName);
						intent.putExtra("roomJid",roomJid);
						intent.putExtra("bCallCenter",true);
						startActivityForResult(intent,DELETE_CODE);
			
					}else if(position == mList.size()){
						// The current members go along as contacts, together with bAddNewContact,
						// to the add screen.
						Intent intent = new Intent(CallCenterManageActivity.this,CreateGroupActivity.class);
						List<ContactBean> contacts = member2Contact();
						intent.putExtra("contacts", (Serializable)contacts);
						intent.putExtra("roomJid",roomJid);
						intent.putExtra("roomId",roomId);
						intent.putExtra("bAddNewContact", true);
						intent.putExtra("roomName", groupName);
						intent.putExtra("bCallCenter",true);
						startActivityForResult(intent, ADD_CODE);
					}else{
						// Passes every member's user id plus the tapped one so the contact page
						// knows the whole set.
						CallcenterMemberBean cgmb = mList.get(position);
						List<Long> userIdList = new ArrayList<Long>();
						for(int i = 0;i < mList.size();i++){
							userIdList.add(mList.get(i).getUserId());
						}
						ContactLogic.getInstance().jump2ContactInfopage(CallCenterManageActivity.this, userIdList, cgmb.getUserId(), null);
					}
				}
			});
		// A name containing the checked substring counts as not set; an empty or null name shows
		// the default group name instead.
		if(!TextUtils.isEmpty(groupName)){
			if(groupName.contains("%-1*!"))
				nameTv.setText(R.string.sNotSet);
			else
				nameTv.setText(groupName);
		}else{
			nameTv.setText(R.string.sDefaultGroupName);
		}
		// Runs after the click listener and name are set up, so the loading thread starts only
		// once the views exist.
		getRoomInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnBack:
			// Both ids close the screen, but only btnBack gets this listener in initView.
			case R.id.send_btn:
				finish();
				break;
			case com.synoria.buz.R.id.layout_group_name:{
				Intent intent = new Intent(CallCenterManageActivity.this,ChangeSingleInfoActivity.class);
				intent.putExtra("title",getString(R.string.sChatGroupName));
				intent.putExtra("hint",getString(R.string.sChatGroupName));
				// The current name is prefilled only when it does not contain the not-set
				// substring.
				if(!groupName.contains("%-1*!"))
				intent.putExtra("content",groupName);
				intent.putExtra("inputType",0);
				startActivityForResult(intent, NAME_CODE);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandle = false;
		// A first back press returns the current groupName with RESULT_OK; held-key repeats fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			Intent intent = new Intent();
			intent.putExtra("groupName", groupName);
			setResult(RESULT_OK,intent);
			finish();
			bHandle = true;
		}else {
			bHandle = super.onKeyDown(keyCode, event);
		}
		return bHandle;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches use the adapter created when SUCCESS was handled and change mList in place
		// so that adapter sees the change.
		if(requestCode == DELETE_CODE && resultCode == RESULT_OK){
			List<ContactBean> list = (List<ContactBean>) data.getSerializableExtra("contacts");
			if(list != null && list.size() != 0){
				// removeAll matches the new beans, which carry only a user id, against existing
				// members through CallcenterMemberBean's equals.
				mList.removeAll(contactList2memberList(list));
				adapter.notifyDataSetChanged();
			}
		}else if(requestCode == ADD_CODE && resultCode == RESULT_OK){
			List<ContactBean> list = (List<ContactBean>) data.getSerializableExtra("contacts");
			if(list != null && list.size() != 0){
				mList.addAll(contactList2memberList(list));
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Builds minimal contacts holding only the member's user id and the logged-in user as owner;
	 * an empty mList gives an empty list.
	 */
	private List<ContactBean> member2Contact(){
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		if(mList !=null && mList.size() > 0){
			for(int i = 0;i < mList.size();i++){
				ContactBean contactBean = new ContactBean();
				CallcenterMemberBean groupMemberBean = mList.get(i);
				contactBean.setUserId(groupMemberBean.getUserId());
				contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
				contacts.add(contactBean);
			}
		}
		return contacts;
	}
	/**
	 * Builds member beans holding only the user id, so added members carry no createTime and are
	 * appended unsorted.
	 */
	private List<CallcenterMemberBean> contactList2memberList(List<ContactBean> contacts){
		List<CallcenterMemberBean> list = new ArrayList<CallcenterMemberBean>();
		for(int i = 0;i < contacts.size();i++){
			ContactBean contactBean = contacts.get(i);
			CallcenterMemberBean memberBean = new CallcenterMemberBean();
			memberBean.setUserId(contactBean.getUserId());
			list.add(memberBean);
		}
		return list;
	}
}
