package com.synoria.buz.chat.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.buz.chat.fragments.ContactFragment;
import com.synoria.buz.chat.fragments.FriendFragment;
import com.synoria.buz.chat.fragments.SessionFragment;
import com.synoria.chat.activitys.AddExperienceActivity;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.activitys.ContactSearchActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;
import com.synoria.views.RealTimeLocTopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener{
	

	
	
	private TextView newFriendsCountTv;

	private TextView unreadMsgTv;
	private ViewPager viewPager; 
	private PagerSlidingTabStrip pagerTabStrip;
	private PagerSlidingTabAdapter slidTabAdapter;
	private SessionFragment sessionFragment;
	private ContactFragment contactFragment;
	private FriendFragment friendFragment;
	
	private List<Fragment> fragments;
	private int top;
	private PopupWindow contactPopWindow;
	public LinearLayout tabLayout;

	private ImageView addImg;
	
	private ImageView experienceImg;
	private TextView titleTv;
	public ChatReceiver chatReceiver;
	private Intent intent;
	private int showPos;
	private RealTimeLocTopView realTimeLocTopView;
	private boolean isFromNavi;//是否是导航页跳到当前页面的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatReceiver = new ChatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_insert_session");
		intentFilter.addAction("action_update_session");
		registerReceiver(chatReceiver, intentFilter);
		setContentView(R.layout.activity_chat);
		initView();
		initData();
		
	}
	private void initData() {
		intent = getIntent();
		showPos = intent.getIntExtra("showPos", 0);
		isFromNavi = intent.getBooleanExtra("isFromNavi",false);
		titleTv.setText(getString(R.string.sChatSearchTip));
		sessionFragment = new SessionFragment();
		contactFragment = new ContactFragment();
		friendFragment = new FriendFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(sessionFragment);
		fragments.add(contactFragment);
		fragments.add(friendFragment);
		
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(slidTabAdapter);
		viewPager.setOffscreenPageLimit(3);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos);
		getContacts();
		initUnreadCount();
	}
	
	private void initUnreadCount() {
		int unreadCount = SessionOperDb.getInstance().getUnreadMsgsCount();
		if (unreadCount > 0) {
			unreadMsgTv.setVisibility(View.VISIBLE);
			unreadMsgTv.setText(unreadCount + "");
		} else {
			unreadMsgTv.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
		titleTv = (TextView) findViewById(R.id.title);
		findViewById(R.id.btnBack).setOnClickListener(this);
		unreadMsgTv = (TextView) findViewById(R.id.unread_msg_number);
		addImg = (ImageView) findViewById(R.id.img_add);
		addImg.setOnClickListener(this);
		experienceImg = (ImageView) findViewById(R.id.img_exprience);
		experienceImg.setOnClickListener(this);
		
		newFriendsCountTv = (TextView) findViewById(R.id.notification_unread_msg_number); 
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);
		findViewById(R.id.search_icon).setOnClickListener(this);
		
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		titleTv.setOnClickListener(this);
	}
	
	public void getContacts() {
		new Thread() {
			public void run() {
				long userId = SettingUtil.getInstance().getUserId();
				List<ContactBean> contactList = ContactOperDb
						.getInstance().getAllContacts(userId);
				List<ContactBean> groupList = ContactOperDb.getInstance()
						.getAllGroups(userId);
				contactFragment.dealLocalContacts(contactList, groupList);
				ContactLogic.getInstance().getAllContacts(new ContactLogic.Callback() {
					
					@Override
					public void callback(List<ContactBean> contactList,
							List<ContactBean> groupList) {
						contactFragment.dealContacts(contactList, groupList);
					}
					
				});
			};
		}.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (chatReceiver != null) {
			unregisterReceiver(chatReceiver);
			chatReceiver = null;
		}
	}
	
	public class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "action_insert_session":
				SessionBean insert = (SessionBean) intent.getSerializableExtra("session");
				sessionFragment.insertSession(insert);
				initUnreadCount();
				break;
			case "action_update_session":
				initUnreadCount();
				SessionBean update = (SessionBean) intent.getSerializableExtra("session");
				sessionFragment.updateSession(update);
				break;

			default:
				break;
			} 
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.title:
		case R.id.search_icon:
			Intent searchIntent = new Intent(ChatActivity.this, ContactSearchActivity.class);
			searchIntent.putExtra("allcontacts", (Serializable)contactFragment.getAllContacts());
			startActivity(searchIntent);
			break;
		case R.id.img_exprience:
			Intent expIntent = new Intent(this,AddExperienceActivity.class);
			startActivity(expIntent);
			break;
		case R.id.img_add:
			if (contactPopWindow == null) {
				initPopWindow();
			} else {
				
				contactPopWindow.showAtLocation(addImg, Gravity.RIGHT|Gravity.TOP, 5, top);
			}
			break;
		default:
			break;
		}
	}

	private void initPopWindow() {
		contactPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_contact, null);
		contactPopWindow.setContentView(view);
		contactPopWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		contactPopWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		contactPopWindow.setFocusable(true);
		contactPopWindow.setTouchable(true);
		contactPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		contactPopWindow.setOutsideTouchable(true);
		top = Tools.dip2px(this, 70);
		contactPopWindow.showAtLocation(addImg, Gravity.RIGHT|Gravity.TOP, 5, top);
		view.findViewById(R.id.layout_create_group).setOnClickListener(contactListener);
		view.findViewById(R.id.layout_add_people).setOnClickListener(contactListener);
		view.findViewById(R.id.layout_scan_qrcode).setOnClickListener(contactListener);
		view.findViewById(R.id.layout_my_qrcode).setOnClickListener(contactListener);
	}
	
	private View.OnClickListener contactListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (contactFragment == null) {
				return ;
			}
			switch (v.getId()) {
			case R.id.layout_scan_qrcode:
				contactPopWindow.dismiss();
				Intent qrIntent = new Intent(ChatActivity.this, QRScanActivity.class);
				startActivity(qrIntent);
				break;
			case R.id.layout_my_qrcode:
				contactPopWindow.dismiss();
				Intent qrPreviewIntent = new Intent(ChatActivity.this, QrPreviewActivity.class);
				qrPreviewIntent.putExtra("userId", SettingUtil.getInstance().getUserId());
				startActivity(qrPreviewIntent);
				break;
			case R.id.layout_create_group:
				contactPopWindow.dismiss();
				Intent groupIntent = new Intent(ChatActivity.this, CreateGroupActivity.class);
				groupIntent.putExtra("bOnlySelectContacts", true);
				startActivity(groupIntent);
				break;
				
			case R.id.layout_add_people:
				contactPopWindow.dismiss();
				Intent addPeopleIntent = new Intent(ChatActivity.this, AddFriendActivity.class);
				addPeopleIntent.putExtra("allcontacts", (Serializable)contactFragment.getAllContacts());
				startActivity(addPeopleIntent);
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		WindowManager wm = this.getWindowManager();  
		android.view.Display dis = wm.getDefaultDisplay();  
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取窗口当前的参数值  
        p.width = dis.getWidth();   //设置为屏幕宽度  
        getWindow().setAttributes(p);   //设置生效 
		int size = tabLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		
		super.onConfigurationChanged(newConfig);
		}
}
