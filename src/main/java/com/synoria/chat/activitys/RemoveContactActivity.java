/*
 * Lets the user pick members to remove from a chat room, starting from the contacts passed in the
 * launching intent, narrow the list by typing, and submit the choice. The adapter shows allList,
 * which the search box rebuilds from the untouched copy defaultList; selectList is one list object
 * shared by the adapter and the click handling. On submit, a background thread removes the members
 * through either the call-center path or the group-chat path and posts SUCCESS or FAIL to
 * mHandler. The handler then closes the loading dialog and either returns the removed contacts as
 * the activity result or shows a failure toast.
 */
package com.synoria.chat.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.adapters.SearchContactAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.StarCheckBox;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RemoveContactActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private EditText mEditText;
	/**
	 * Contacts checked for removal; the adapter receives this same list, so changes here change
	 * what it shows as selected.
	 */
	private List<ContactBean> selectList;
	/**
	 * The list shown in the ListView; it is the object read from the intent and is cleared and
	 * refilled in place by the search filter.
	 */
	private List<ContactBean> allList;
	/**
	 * Full copy of the passed contacts, kept as the filter source so clearing allList loses
	 * nothing.
	 */
	private List<ContactBean> defaultList;
	private SearchContactAdapter adapter;
	private long roomId;
	private String roomName;
	
	private String roomJid;
	
	private boolean bCallCenter;
	/**
	 * Message codes the worker thread posts to mHandler.
	 */
	private final int SUCCESS = 1;
	private final int FAIL = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_remove_contact);
		// Must run first, because initView's filter and initData's adapter read the lists it
		// fills.
		getIntentData();
		initView();
		initData();
	}

	private void initView() {
		SetTitleText(R.string.sChatDeleteMember);
		
		mListView = (ListView) findViewById(com.synoria.buz.R.id.mListView);
		mEditText = (EditText) findViewById(com.synoria.buz.R.id.edit_search);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Refilled in place because the adapter holds this exact list. For example, typing
				// "li" keeps a contact named "Lily", since "lily" contains "li"; names are also
				// matched by their lowercased pinyin.
				allList.clear();
				for (int i = 0; i < defaultList.size(); i++) {
					ContactBean bean = defaultList.get(i);
					String name = bean.getNickName();
					if(name != null && 
					  (name.toLowerCase().contains(s.toString()) || Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(s+"").toLowerCase())))
					{
						allList.add(bean);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the filtered allList, which is what is on screen, not
				// defaultList.
				ContactBean contactBean = allList.get(position);
				// the current user cannot remove himself
				if(contactBean.getUserId() != SettingUtil.getInstance().getUserId()){
					// Flips the checkbox on screen, then mirrors the new state into selectList.
					StarCheckBox checkBox = (StarCheckBox) view.findViewById(com.synoria.buz.R.id.checkbox_select);
					checkBox.toggle();
					if(selectList.contains(contactBean)){
						selectList.remove(contactBean);
					}else {
						selectList.add(contactBean);
					}
				}
				
			}
		});

		TextView doneTv = (TextView) findViewById(R.id.send_btn);
		doneTv.setText(R.string.sDelete);
		doneTv.setVisibility(View.VISIBLE);
		doneTv.setOnClickListener(this);
	}

	private void initData() {
		selectList = new ArrayList<ContactBean>();
		adapter = new SearchContactAdapter(allList, RemoveContactActivity.this,true);
		adapter.setSelectList(selectList);
		mListView.setAdapter(adapter);
	}
	private void getIntentData()
	{
		Intent intent = getIntent();
		allList = (List<ContactBean>) intent.getSerializableExtra("contacts");
		defaultList = new ArrayList<ContactBean>();
		defaultList.addAll(allList);
		roomId = intent.getLongExtra("roomId", 0);
		roomName = intent.getStringExtra("roomName");
		roomJid = intent.getStringExtra("roomJid");
		bCallCenter = intent.getBooleanExtra("bCallCenter", false);

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_btn:
				// With nothing selected, no dialog is shown and no thread is started.
				if(selectList == null || selectList.size() == 0)
					return;

				// The dialog stays up until mHandler or onDestroy dismisses it.
				DialogShowLogic.showDialog(RemoveContactActivity.this,getString(R.string.sLoading), false);
				new Thread(){
					@Override
					public void run() {
						super.run();

						// The call-center path sends raw user ids; the group-chat path below sends
						// XMPP addresses.
						if (bCallCenter){
							List<Long> delIds = new ArrayList<>();
							for (int i = 0; i < selectList.size(); i++) {
								delIds.add(selectList.get(i).getUserId());
							}

							boolean isSuccess = CallCenterLogic.getInstance().callcenterDelMembers(
									roomJid,roomId, delIds, "", "");
							if (isSuccess){
								mHandler.sendEmptyMessage(SUCCESS);
							}
							else{
								mHandler.sendEmptyMessage(FAIL);
							}
						} else {
							// Collects addresses and a comma-joined name list in one pass; for
							// example, Ann and Bob give "Ann, Bob, " before trimming.
							StringBuffer strBuf = new StringBuffer();
							List<String> delIds = new ArrayList<String>();
							for (int i = 0; i < selectList.size(); i++) {
								// Builds an address such as "42@" plus the service name for user
								// 42.
								delIds.add(selectList.get(i).getUserId() + "@" + VersionDef.XMPP_SERVICE_NAME);
								strBuf.append(selectList.get(i).getNickName() + ", ");
							}

							// drop the trailing ", "
							String removedNames = strBuf.substring(0, strBuf.length() - 2);

							try {
								boolean isSuccess = MultiChatLogic.getInstance().deleteGroupMembers(delIds, roomId);
								if (isSuccess) {
									// The removal notice and the local row deletes from both
									// member tables happen only after the server deletion
									// succeeded.
									MultiChatLogic.getInstance().sendRemoveGroupMemberMsg(roomJid, roomId,
											removedNames, roomName);

									for (int i = 0; i < selectList.size(); i++) {
										MultiChatOperDb.getInstance().delGroupMember(selectList.get(i).getUserId(), roomId);
										MultiChatOperDb.getInstance().delChatGroupMember(selectList.get(i).getUserId(), roomId);
									}

									mHandler.sendEmptyMessage(SUCCESS);

									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached when the deletion returns false or throws a JSONException.
							mHandler.sendEmptyMessage(FAIL);
						}
					}
				}.start();
				break;

			default:
				break;
		}
	}
	
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread and can touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Skips UI work if the activity was destroyed while the worker thread ran.
				if(!isDestroyed()){
					if(DialogShowLogic.isDialogShowing())
					{
						DialogShowLogic.dimissDialog();
					}
					Intent intent = new Intent();
					// Returns the removed contacts under the same "contacts" key that carried the
					// input list.
					intent.putExtra("contacts", (Serializable)selectList);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				
				break;
			case FAIL:
				if(!isDestroyed()){
					if(DialogShowLogic.isDialogShowing())
					{
						DialogShowLogic.dimissDialog();
					}
					Toast.makeText(RemoveContactActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if the activity goes away while a request is still running.
		if(DialogShowLogic.isDialogShowing())
		{
			DialogShowLogic.dimissDialog();
		}
	}
	
	
}
