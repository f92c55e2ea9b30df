/*
 * Lets the user pick contacts and groups from a lettered list or a search box, shows each pick as
 * a small avatar in a horizontal strip, and on Done either returns the picks, forwards or shares
 * content to them, opens a one-to-one chat, or creates or extends a group room and sends
 * invitations. Intent extras read first in onCreate choose the mode before the views are built.
 * Contacts load on a background thread, and the lists are built only when GET_CONTACT reaches
 * mHandler. Worker threads report back through mHandler, which finishes, shows a toast or paints
 * group avatars on the main thread. selectList is the shared selection that both adapters, the
 * avatar strip and the Done button follow.
 */
package com.synoria.chat.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.chat.adapters.ContactAdapter;
import com.synoria.chat.adapters.SearchContactAdapter;
import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.MaxWidthHorizontalScrollView;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class CreateGroupActivity extends BaseActivity implements OnClickListener{
	private LetterListView mListView;
	private View noResultView;
	private ContactAdapter contactAdapter;
	private int itemWidth;
	private TextView doneTv;
	/**
	 * When true, createGroup skips room creation and only invites into the room given by roomJid
	 * and roomId, and success returns the picks to the caller instead of opening the chat.
	 */
	private boolean bAddNewContact;
	/**
	 * Entries passed in under "contacts"; taps on them are ignored, so they can be neither picked
	 * nor unpicked here.
	 */
	private List<ContactBean> selectedList;
	/**
	 * Current picks; created in initListView, so it stays null until the contacts have loaded,
	 * which is why send_btn checks for null.
	 */
	private List<ContactBean> selectList;
	private List<ContactBean> allList;
	private LayoutInflater mInflater;
	private Context mContext;
	private LinearLayout containerLayout;
	private String roomName;
	private List<ContactBean> searchList;
	private EditText searchEt;
	private ListView searchLv;
	private SearchContactAdapter searchAdapter;
	private BitmapUtils bitmapUtils;
	private boolean bForward;
	private boolean bPoi;
	private boolean bSelectAll;
	private RelativeLayout bottom_layout;
	private StarCheckBox checkbox_select;
	/**
	 * While true, the select-all checkbox listener ignores changes, so code that sets the box for
	 * display does not rebuild or wipe the selection; only a tap on bottom_layout sets it back to
	 * false.
	 */
	private boolean checkflag;
	private String content;
	private String roomJid;
	private long roomId;
	private boolean bCallCenter=false;
	private int total;
	private MaxWidthHorizontalScrollView mHorizontalScrollView;
	private boolean isDestroy = false;
	/**
	 * Message codes handled by mHandler; worker threads post them so that UI work runs on the main
	 * thread.
	 */
	private final int CREATE_CODE = 1;
	private final int CREATE_FAIL = 2;
	private final int GET_CONTACT = 3;
	private final int GET_IMGE = 4;
	private final int FORWARD_SUCCESS = 5;
	private final int SHARE_SUCCESS = 6;
	/**
	 * Payload from the "forwardText" extra, handed unchanged to the forward calls.
	 */
	private Object forwardBean;
	private boolean bOnlySelectContacts;
	private boolean bReturnContactList;
	private List<ContactBean> intentList;
	private boolean bShareBoobuz;
	/**
	 * Count returned by sortContact for allList, passed on to ContactAdapter.
	 */
	protected int unnamedGroupCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_create_group);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		// Intent data must be read before initView, because initView shows the select-all bar from
		// bSelectAll.
		getIntentData();
		initView();
		initData();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			JumpUtils.dealBackLogic(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the main thread; each case matches one message code posted by createGroup, the
	 * forward thread, initData or the group avatar loader.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CREATE_CODE:
				// A worker can finish after the activity is gone, so results are dropped once
				// onDestroy has set isDestroy.
				if(!isDestroy){
					if(DialogShowLogic.isDialogShowing()){
						DialogShowLogic.dimissDialog();
					}
					Intent intent = new Intent();
					if(bAddNewContact){
						// In add mode the caller gets the whole current selection under
						// "contacts".
						intent.putExtra("contacts", (Serializable)selectList);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						intent.setClass(CreateGroupActivity.this, MultiChatActivity.class);
						// Only the create path of createGroup stores the new session in msg.obj,
						// and this branch runs only in that path.
						ChatSessionBean chatSessionBean = (ChatSessionBean)msg.obj;
						intent.putExtra("ChatSessionBean", chatSessionBean);
						startActivity(intent);
						finish();
					}
				}
				break;
			case CREATE_FAIL:
				if(!isDestroy){
					if(DialogShowLogic.isDialogShowing()){
						DialogShowLogic.dimissDialog();
					}
					if(mContext!=null){
						Tools.showToast(R.string.sSendFail);
					}
				}
				break;
			case GET_CONTACT:
				initListView();
				break;
			case GET_IMGE:
				List<Bitmap> bitmaps = (List<Bitmap>)msg.obj;
				// The target view travels in the message bundle because the loader thread cannot
				// touch it; clearing the background removes the default group icon set in
				// addPicById.
				CircularImageView groupImg = (CircularImageView)msg.getData().getSerializable("imageView");
				groupImg.setBackgroundResource(0);
				groupImg.setImageBitmaps(bitmaps);
				break;
			case FORWARD_SUCCESS:
				Tools.showToast(R.string.sChatForwardSuccess);
				finish();
				break;
			case SHARE_SUCCESS:
				Tools.showToast(R.string.sShareSuccess);
				finish();
				break;
			}
			
		}
	};
	/**
	 * Shows a loading dialog, then does all network and database work on a new thread; every exit
	 * path posts exactly one message, CREATE_CODE or CREATE_FAIL, which dismisses the dialog.
	 */
	private void createGroup(){
		DialogShowLogic.showDialog(this,getString(R.string.sLoading), true);
		new Thread(){
			@Override
			public void run() {
				super.run();
				Message message = mHandler.obtainMessage();
				MultiUserChat userChat = null;
				ContactBean bean = null;
				if(!bAddNewContact){
					try{
						// The room name is a fixed marker, then ";", the user id, ";" and the
						// current time in milliseconds, so two rooms made by one user get
						// different names.
						String nickname = "%-1*!";
						nickname += ";";
						nickname += SettingUtil.getInstance().getUserId();
						nickname += ";";
						nickname += System.currentTimeMillis();
						userChat = MultiChatLogic.getInstance().createMultiChatRoom(nickname);
						GroupRoomBean groupRoomBean = MultiChatLogic.getInstance().getRoomInfo(nickname);
						ChatSessionBean chatSessionBean = new ChatSessionBean();
						chatSessionBean.setRoomJid(userChat.getRoom());
						chatSessionBean.setRoomName("%-1*!");
						chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
						// If the room info lookup returns null, the room id falls back to 0.
						roomId = groupRoomBean==null ? 0 : groupRoomBean.getRoomID();
						chatSessionBean.setRoomID(roomId);
						chatSessionBean.setContent("");
						chatSessionBean.setType("msg_type_text");
						chatSessionBean.setIsdispose("0");
						chatSessionBean.setChatType("groupChat");
						chatSessionBean.setNotReadCount(0);
						chatSessionBean.setTime(DateUtils.getCurrTime());
						MultiChatOperDb.getInstance().insertOrUpdateMultiSession(chatSessionBean);
						message.obj = chatSessionBean;
						// The room is saved as a type 7 contact only if none exists yet for this
						// id and owner, so a repeated id does not add a duplicate row.
						bean = ContactOperDb.getInstance().getGroup(roomId, SettingUtil.getInstance().getUserId());
						if(bean==null){
							bean = new ContactBean();
							bean.setType(7);
							bean.setOwnerId(SettingUtil.getInstance().getUserId());
							bean.setNickName(nickname);
							try{
								// The room address is stored in the city field; the forward path
								// and addPicById read getCity back as the room address.
								bean.setCity(userChat.getRoom());
							}catch(Exception e){}
							bean.setUserId(roomId);
							ContactOperDb.getInstance().save(bean);
							Intent intent = new Intent();
							// Listeners registered for "adapter.notify" get a chance to refresh
							// after the new group row is saved.
							intent.setAction("adapter.notify");
							SynoriaApplication.getInstance().sendBroadcast(intent);
						}
					}catch(Exception e){
						e.printStackTrace();
						message.what = CREATE_FAIL;
						mHandler.sendMessage(message);
						return;
					}
				}
				
				// Call-center mode sends only the user ids, using roomJid and roomId from the
				// intent rather than a created room.
				if(bCallCenter){
					List<Long> list = new ArrayList<Long>();
					for(int i=0;i<selectList.size();i++){
						bean = selectList.get(i);
						list.add(bean.getUserId());
					}
					try {
						CallCenterLogic.getInstance().callcenterInviteUser(roomJid, roomId, list, "", "");
						message.what = CREATE_CODE;
					} catch (Exception e) {
						message.what = CREATE_FAIL;
					}
					mHandler.sendMessage(message);
				}else{
					try{
						if(userChat==null){
							// In add mode no room was created, so the chat object is built from
							// the roomJid extra on the shared XMPP connection.
							userChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
						}
						// After a creation bean is the room contact, so invitations carry the
						// generated name; in add mode bean is null and roomName stays the intent
						// value.
						if(bean!=null){
							roomName = bean.getNickName();
						}
						for(int i=0;i<selectList.size();i++){
							bean = selectList.get(i);
							MultiChatLogic.getInstance().invitationUser(userChat,bean.getUserId(),bean.getNickName(),
							roomId,roomName,"我邀请你了哟");
							// Add mode also records each member in the group table; both modes
							// record them in the chat group table.
							if(bAddNewContact){
								MultiChatOperDb.getInstance().addMemberToGroup(bean.getUserId(),roomId,bean.getNickName(),bean.getAvatarUrl());
							}
							MultiChatOperDb.getInstance().addMemberToChatGroup(bean.getUserId(),roomId,bean.getNickName(),bean.getAvatarUrl());
						}
						// Success is posted once after the loop; an exception on any invite ends
						// the loop and posts failure, and invitations already sent stay sent.
						message.what = CREATE_CODE;
						mHandler.sendMessage(message);
					}catch(Exception e){
						message.what = CREATE_FAIL;
						mHandler.sendMessage(message);
					}
				}
			}
			
		}.start();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Pending create results are dropped so they cannot act on a destroyed activity.
		mHandler.removeMessages(CREATE_CODE);
		mHandler.removeMessages(CREATE_FAIL);
		if(DialogShowLogic.isDialogShowing()){
			DialogShowLogic.dimissDialog();
		}
	}

	private void initView(){
		SetTitleText(R.string.sContact);
		findViewById(R.id.btnBack).setOnClickListener(this);
		mListView = (LetterListView)findViewById(com.synoria.buz.R.id.listview_contact);
		doneTv = (TextView)findViewById(R.id.send_btn);
		doneTv.setText(R.string.sDone);
		doneTv.setVisibility(View.INVISIBLE);
		doneTv.setOnClickListener(this);
		containerLayout = (LinearLayout)findViewById(com.synoria.buz.R.id.layout_container);
		mHorizontalScrollView = (MaxWidthHorizontalScrollView) findViewById(com.synoria.buz.R.id.scroll_view);
		// The avatar strip is capped at three quarters of the screen width, for example 810 px on
		// a 1080 px screen.
		mHorizontalScrollView.setMaxWidth(Tools.getScreenWidth(mContext)*3/4);
		searchLv = (ListView)findViewById(com.synoria.buz.R.id.listView_search);
		noResultView = findViewById(R.id.no_result_view);
		searchEt = (EditText)findViewById(com.synoria.buz.R.id.edit_search);
		bottom_layout = (RelativeLayout)findViewById(com.synoria.buz.R.id.bottom_layout);
		checkbox_select = (StarCheckBox)findViewById(com.synoria.buz.R.id.checkbox_select);
		if(bSelectAll){
			bottom_layout.setVisibility(View.VISIBLE);
		}
		bottom_layout.setOnClickListener(this);
		checkbox_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean checked) {
				// Checking replaces the selection with every loaded entry and adds an avatar for
				// each; unchecking clears both the selection and the strip.
				if(!checkflag&&contactAdapter!=null){
					if(checked){
						selectList.clear();
						selectList.addAll(allList);
						contactAdapter.setSelectedList(selectList);
						contactAdapter.notifyDataSetChanged();
						for(int i=0;i<selectList.size();i++){
							ContactBean contactBean = selectList.get(i);
							addPicById(contactBean,"contact"+contactBean.getUserId());
						}
					}else{
						selectList.clear();
						contactAdapter.setSelectedList(selectList);
						contactAdapter.notifyDataSetChanged();
						containerLayout.removeAllViews();
					}
				}				
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Searching does nothing until the background load has filled allList and the lists
				// are built.
				if(allList!=null&&searchList!=null){
					// An empty query hides the search results and shows the full list again.
					if(TextUtils.isEmpty(s)){
						noResultView.setVisibility(View.GONE);
						searchLv.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}else{
						searchList.clear();
						for (int i = 0; i < allList.size(); i++) {
							ContactBean contactBean = allList.get(i);
							String nickname = contactBean.getNickName();
							// An entry matches when its lower-cased nickname contains the query as
							// typed, or the pinyin of the nickname contains the pinyin of the
							// query, so a Latin query can find a nickname written in Chinese
							// characters.
							if (nickname.toLowerCase().contains(
									s.toString())
									|| Tools.getPinYin(nickname)
											.toLowerCase()
											.contains(
													Tools.getPinYin(s + "").toLowerCase())) {
								searchList.add(contactBean);
							}
						}
						if(searchList.size()==0){
							noResultView.setVisibility(View.VISIBLE);
							searchLv.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
						}else{
							noResultView.setVisibility(View.GONE);
							searchLv.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							searchAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The letter index is sized from the list height and the current orientation;
		// onConfigurationChanged repeats this call.
		mListView.setLetterAdapter(mListView.getHeight(),getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	private void getIntentData(){
		Intent intent = getIntent();
		selectedList = (List<ContactBean>) intent.getSerializableExtra("contacts");
		bAddNewContact = intent.getBooleanExtra("bAddNewContact", false);
		roomName = intent.getStringExtra("roomName");
		bForward = intent.getBooleanExtra("bForward", false);
		bPoi = intent.getBooleanExtra("bPoi", false);
		bSelectAll = intent.getBooleanExtra("bSelectAll", false);
		// POI sharing implies forwarding, so onClick sends it through the forward branch.
		if(bPoi){
			bForward = true;
		}
		content = intent.getStringExtra("content");
		roomJid = intent.getStringExtra("roomJid");
		roomId = intent.getLongExtra("roomId", 0l);
		bCallCenter = intent.getBooleanExtra("bCallCenter",false);
		forwardBean = (Object)intent.getSerializableExtra("forwardText");
		bOnlySelectContacts = intent.getBooleanExtra("bOnlySelectContacts", false);
		bReturnContactList = intent.getBooleanExtra("bReturnContactList", false);
		intentList = (List<ContactBean>) intent.getSerializableExtra("list");
		bShareBoobuz = intent.getBooleanExtra("bShareBoobuz", false);
	}
	private void initData(){
		bitmapUtils = new BitmapUtils(this, Tools.getPhotoPath(mContext));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Contacts-only mode loads plain contacts; otherwise contacts and groups are
				// loaded together.
				if(bOnlySelectContacts){
					allList = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
				}else{
					allList = ContactOperDb.getInstance().getContactAndGroup(SettingUtil.getInstance().getUserId());
				}
				unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
				// The lists are built on the main thread once allList is ready.
				mHandler.sendEmptyMessage(GET_CONTACT);
			}
		}).start();
		
	}
	private void initListView() {
		// Placeholder images are chosen by isDayNight: the plain image when it returns true, the
		// night image otherwise.
		if (DateUtils.isDayNight()) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils
					.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		} else {
			bitmapUtils
					.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils
					.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
		// Each strip avatar is one eighth of the screen width square, for example 135 px on a 1080
		// px screen.
		itemWidth = Tools.getScreenWidth(this)/8;
		selectList = new ArrayList<ContactBean>();
		// Picks passed in under "list" start out selected; their avatars are added at the end of
		// this method.
		if(intentList!=null){
			if(intentList.size()!=0){
				selectList.addAll(intentList);
			}
		}
		if(bShareBoobuz){
			contactAdapter = new ContactAdapter(allList, mContext, false, 0,unnamedGroupCount);
		}else{
			contactAdapter = new ContactAdapter(allList, mContext, true, 0,unnamedGroupCount);
		}
		contactAdapter.setSelectList(selectList);
		contactAdapter.setSelectedList(selectedList);
		// If every loaded entry arrived preselected, the box is shown checked with checkflag set,
		// so the listener does not rebuild the selection.
		if(bSelectAll){
			if(intentList!=null&&allList!=null){
				if(intentList.size()==allList.size()){
					checkflag = true;
					checkbox_select.setChecked(true);
				}
			}
				
		}
		mListView.setAdapter(contactAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean bean = (ContactBean) contactAdapter
						.getItem(position);
				// Letter header rows take no action.
				if(!bean.isbLetter()){
					// In share mode a single tap returns that one contact and closes.
					if(bShareBoobuz){
						Intent intent = new Intent();
						intent.putExtra("contact", bean);
						setResult(RESULT_OK,intent);
						finish();
					}else{
						if (selectedList != null && selectedList.contains(bean)) {
							
						} else {
							StarCheckBox checkBox = (StarCheckBox) view
									.findViewById(com.synoria.buz.R.id.checkbox_select);
							String flag = null;
							// The tag is "contact" plus the id for type 0 and "group" plus the id
							// for type 7; addPicById stores it on the avatar and deletePicById
							// looks it up, so removal finds the same view.
							if(bean.getType()==0){
								flag = "contact"+bean.getUserId();
							}else if(bean.getType()==7){
								flag = "group"+bean.getUserId();
							}
							// The row checkbox state decides whether this tap removes or adds the
							// entry.
							if (checkBox != null && checkBox.isChecked()) {
								selectList.remove(bean);
								deletePicById(flag);
							} else {
								selectList.add(bean);
								addPicById(bean,flag);
							}
							checkBox.toggle();
						}
					}
				}
			}
		});
		searchList = new ArrayList<ContactBean>();
		searchAdapter = new SearchContactAdapter(searchList, this,
				true);
		searchAdapter.setSelectList(selectList);
		searchAdapter.setSelectedList(selectedList);
		searchLv.setAdapter(searchAdapter);
		searchLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean bean = searchList.get(position);
				if(bShareBoobuz){
					Intent intent = new Intent();
					intent.putExtra("contact", bean);
					setResult(RESULT_OK,intent);
					finish();
				}else{
					if (selectedList != null && selectedList.contains(bean)) {
						
					} else {
						String flag = null;
						if(bean.getType()==0){
							flag = "contact"+bean.getUserId();
						}else if(bean.getType()==7){
							flag = "group"+bean.getUserId();
						}
						// Search rows decide by membership in selectList rather than by a
						// checkbox.
						if (selectList.contains(bean)) {
							selectList.remove(bean);
							deletePicById(flag);
						} else {
							selectList.add(bean);
							addPicById(bean,flag);
						}
						// Clearing the query also triggers the TextWatcher, which hides the
						// results; the main list is refreshed to show the new selection.
						searchEt.getText().clear();
						searchLv.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						contactAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		if(intentList!=null){
			for(int i=0;i<intentList.size();i++){
				ContactBean bean = intentList.get(i);
				// Preselected avatars all use the "contact" tag prefix.
				addPicById(bean,"contact"+bean.getUserId());
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			JumpUtils.dealBackLogic(mContext);
			finish();
			break;
		case com.synoria.buz.R.id.bottom_layout:
			// A tap on the bar clears checkflag so the listener acts on this change, then flips
			// the box.
			checkflag = false;
			if(checkbox_select.isChecked()){
				checkbox_select.setChecked(false);
			}else{
				checkbox_select.setChecked(true);
			}
			break;
		case R.id.send_btn:
			JumpUtils.dealBackLogic(mContext);
			// An empty selection does nothing; the Done button is hidden in that state.
			if(selectList==null||selectList.size()==0){
				
			}else{
				// Return mode hands the picks back under "list" without sending anything.
				if(bReturnContactList){
					Intent intent = new Intent();
					intent.putExtra("list", (Serializable)selectList);
					setResult(RESULT_OK,intent);
					finish();
				}else{
					// Messages are sent on a worker thread; the result is posted once sending ends,
					// and a failed group send shows the send-fail toast instead.
					if(bForward){
						DialogShowLogic.showDialog(this,getString(R.string.sLoading), true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean failed = false;
								for(int i=0;i<selectList.size();i++){
									ContactBean bean = selectList.get(i);
									// Type 0 entries get one-to-one sends; other entries are sent
									// as group messages using getCity as the room address and
									// getUserId as the room id.
									if(bean.getType()==0){
										if(bPoi){
											ChatLogic.getInstance().sendSharePoiMsg(bean.getUserId(), bean.getNickName(), content);
										}else{
											ChatLogic.getInstance().forwardMsg(bean.getUserId(), bean.getNickName(), forwardBean);
										}
									}else{
										try{
											if(bPoi){
												MultiChatLogic.getInstance().sendSharePoiMsg(bean.getCity(),bean.getUserId(),content,bean.getNickName());
											}else{
												MultiChatLogic.getInstance().forwardMsg(bean.getCity(),bean.getUserId(),bean.getNickName(),forwardBean);
											}
										}catch(Exception e){
											// A failed group send is recorded but the loop goes
											// on, so the remaining picks are still sent and one
											// failure toast is shown at the end.
											failed = true;
											
										}
										
									}
								}
								if(failed){
									mHandler.sendEmptyMessage(CREATE_FAIL);
								}else if(bPoi){
									mHandler.sendEmptyMessage(SHARE_SUCCESS);
								}else{
									mHandler.sendEmptyMessage(FORWARD_SUCCESS);
								}
							}
						}).start();
					}else{
						// Add mode or more than one pick leads to createGroup; exactly one pick in
						// create mode opens a one-to-one chat instead, so picking one contact
						// opens SingleChatActivity and picking two creates a room.
						if(bAddNewContact||selectList.size()>1){
							createGroup();
						}else{
							ContactBean contactBean = selectList.get(0);
							Intent intent = new Intent();
							intent.setClass(this, SingleChatActivity.class);
							intent.putExtra("toUserId", contactBean.getUserId());
							intent.putExtra("toUserNickname", contactBean.getNickName());
							startActivity(intent);
							finish();
						}
					}
				}
				
			}
			break;
		default:
			break;
		}
	}
	private void deletePicById(String id){
		// Done visibility follows the size of selectList at the moment of the call.
		if(selectList.size()==0){
			doneTv.setVisibility(View.INVISIBLE);
		}else{
			doneTv.setVisibility(View.VISIBLE);
		}
		total--;
		View view = containerLayout.findViewWithTag(id);
		containerLayout.removeView(view);
		// In select-all mode, removing any pick unchecks the box with checkflag set, so the
		// listener does not clear the remaining picks.
		if(bSelectAll){
			checkflag = true;
			checkbox_select.setChecked(false);
		}
		// Scrolls to six item widths, with the strip width bounded by the 3/4 screen cap.
		mHorizontalScrollView.scrollTo(itemWidth * 6, 0);
	}

	@SuppressLint("NewApi")
	private void addPicById(final ContactBean bean,String id) {
		// Callers add the bean to selectList first, so Done is normally shown here.
		if(selectList.size()==0){
			doneTv.setVisibility(View.INVISIBLE);
		}else{
			doneTv.setVisibility(View.VISIBLE);
		}
		total++;
		View view = mInflater.inflate(
				com.synoria.buz.R.layout.item_contact_select_image, null);
		// Type 0 entries show a placeholder and then load the avatar URL if it is present; every
		// other type shows the composite group image.
		if(bean.getType()==0){
			CircleImageView circleImageView = (CircleImageView) view
					.findViewById(com.synoria.buz.R.id.imageview_avatar);
			if (DateUtils.isDayNight()) {
				circleImageView.setImageResource(R.drawable.login_nophoto);
			} else {
				circleImageView
						.setImageResource(R.drawable.login_nophoto_night);
			}
			if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
				bitmapUtils.display(circleImageView, bean.getAvatarUrl());
			}
		}else{
			final CircularImageView groupImg = (CircularImageView)view.findViewById(com.synoria.buz.R.id.circularImgView);
			view.findViewById(com.synoria.buz.R.id.imageview_avatar).setVisibility(View.GONE);
			groupImg.setVisibility(View.VISIBLE);
			
			groupImg.setBackgroundResource(com.synoria.buz.R.drawable.em_groups_icon);
			// Runs on the image thread pool; with room id 0 the id is looked up from the part of
			// getCity before "@", so "abc@host" is looked up as "abc", and a failed lookup leaves
			// the default group icon.
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					long roomID = bean.getUserId();
					if(bean.getUserId()==0){
							GroupRoomBean groupRoomBean = MultiChatLogic.getInstance().getRoomInfo(bean.getCity().split("@")[0]);
							if(groupRoomBean == null){
								return;
							}
							roomID = groupRoomBean.getRoomID();
					}
					List<Bitmap> bitmaps =GroupChatAvatarLogic.getGroupMemberAvatar(roomID);
					// Only a non-empty bitmap list is posted, so a group with no member avatars
					// keeps the default icon.
					if(bitmaps!=null&&bitmaps.size()>0){
						final Message msg = new Message();
						msg.obj = bitmaps;
						Bundle bundle = new Bundle();
						msg.what = GET_IMGE;
						bundle.putSerializable("imageView",groupImg);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			});
		}
		
		
		
		
		// Tapping an avatar removes it and its pick, and refreshes both adapters so their
		// checkmarks match.
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				deletePicById(v.getTag().toString());
				selectList.remove(bean);
				contactAdapter.setSelectList(selectList);
				contactAdapter.notifyDataSetChanged();
				if(searchAdapter!=null){
					searchAdapter.setSelectList(selectList);
					searchAdapter.notifyDataSetChanged();
				}
			}
		});
		view.setTag(id);
		containerLayout.addView(view, new ViewGroup.LayoutParams(
				itemWidth, itemWidth));
		// The scroll is posted slightly later so it runs after the new child is laid out, keeping
		// the newest avatar in view.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mHorizontalScrollView.scrollTo(containerLayout.getWidth(), 0);
			}
		}, 5);
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Resets the window height to the display height, then rebuilds the letter index for the
		// new orientation and recomputes the strip cap from the new screen width.
		Window window = getWindow();
		WindowManager windowManager = getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		
		WindowManager.LayoutParams p = getWindow().getAttributes();
		int widthPx = d.getWidth();
		int heightPx = d.getHeight();
		
		p.height = heightPx;
		getWindow().setAttributes(p); 
		mListView.setLetterAdapter(mListView.getHeight(),getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		mHorizontalScrollView.setMaxWidth(Tools.getScreenWidth(mContext)*3/4);
	}
}
