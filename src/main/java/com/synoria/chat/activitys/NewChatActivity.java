package com.synoria.chat.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.fragments.ContactFragment;
import com.synoria.chat.fragments.NewFriendFragment;
import com.synoria.chat.fragments.NewsSessionFragment;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.ContactLogic.Callback;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.views.RealTimeLocTopView.RealTimeLocStopListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewChatActivity extends BaseFragmentActivity implements OnClickListener {
	
	private PagerSlidingTabStrip pagerTabStrip;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private Fragment chatFragment;
	private Fragment contactFragment;
	private PagerSlidingTabAdapter slidTabAdapter;
	private int showPos = 0;
	private TextView unreadMsgTv;
	private TextView newFriendsCountTv;
	private TextView titleTv;
	private ChatDbChangeReceiver dbChangeReceiver;
	private Intent intent;
	private boolean isFromNavi;
	private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
	private ImageView addImg,experienceImg;
	private PopupWindow contactPopWindow;
	private int top;
	
	private RealTimeLocTopView realTimeLocTopView;
	public  LinearLayout tabLayout;
	private View halftransparentView;
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

		@Override
		public void onChange(Context context, Intent intent) {
			getUnreadMsg();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
		IntentFilter realTimeLocUserIdFilter = new IntentFilter();
		realTimeLocUserIdFilter.addAction("real_time_loc_userid");
		registerReceiver(realTimeLocUserIdReceiver, realTimeLocUserIdFilter);
		setContentView(R.layout.activity_new_chat);
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("db.chat.action.unread.msg");
		filterIntent.addAction("db.notification.action.change");
		registerReceiver(dbChangeReceiver, filterIntent);
		initView();
		initData();
	}
	
	private void initData() {
		intent = getIntent();
		showPos = intent.getIntExtra("showPos", 0);
		isFromNavi = intent.getBooleanExtra("isFromNavi", false);
		getUnreadMsg();
		titleTv.setText(getString(com.dorlanor.R.string.sChatSearchTip));
		chatFragment = new NewsSessionFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromNavi", isFromNavi);
		chatFragment.setArguments(bundle);
		contactFragment = new ContactFragment();
		Bundle contactbun = new Bundle();
		contactbun.putBoolean("isFromNavi", isFromNavi);
		contactFragment.setArguments(contactbun);
		fragments = new ArrayList<Fragment>();
		fragments.add(chatFragment);
		fragments.add(contactFragment);
		fragments.add(new NewFriendFragment());
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(slidTabAdapter);
		viewPager.setOffscreenPageLimit(3);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos);
		pagerTabStrip.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
		getContacts();
	};
	
	private void initView() {
		realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
		titleTv = (TextView) findViewById(com.dorlanor.R.id.title);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
		unreadMsgTv = (TextView) findViewById(com.dorlanor.R.id.unread_msg_number);
		addImg = (ImageView) findViewById(com.dorlanor.R.id.img_add);
		addImg.setOnClickListener(this);
		experienceImg = (ImageView) findViewById(com.dorlanor.R.id.img_exprience);
		experienceImg.setOnClickListener(this);
		newFriendsCountTv = (TextView) findViewById(R.id.notification_unread_msg_number);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerTabStrip = (PagerSlidingTabStrip) findViewById(com.dorlanor.R.id.slidingTabStrip);
		findViewById(com.dorlanor.R.id.search_icon).setOnClickListener(this);
		tabLayout = (LinearLayout) findViewById(com.dorlanor.R.id.tab_layout);
		titleTv.setOnClickListener(this);
		halftransparentView = findViewById(R.id.halftransparent_view);
		realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocStopListener() {
			
			@Override
			public void realTimeLocStop() {
				realTimeLocTopView.setVisibility(View.GONE);
				if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
				/**send real time loc stop message*/
				ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
				if (SynoriaApplication.timer != null) {
					SynoriaApplication.timer.cancel();
					SynoriaApplication.timer = null;
				}
				if (SynoriaApplication.getInstance().userIds != null) {
					SynoriaApplication.getInstance().userIds.clear();
				}
				SynoriaApplication.realTimeLocId = 0l;
				if (Constant.bInitNavSystem) {
		    		PositionLogic.exitChatShareLocation();
		    	}
				} else {
					/**send real time loc stop message*/
					MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
					if (SynoriaApplication.timer != null) {
						SynoriaApplication.timer.cancel();
						SynoriaApplication.timer = null;
					}
					if (SynoriaApplication.getInstance().userIds != null) {
						SynoriaApplication.getInstance().userIds.clear();
					}
					SynoriaApplication.realTimeLocId = 0l;
					if (Constant.bInitNavSystem) {
			    		PositionLogic.exitChatShareLocation();
			    	}
				}
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		if (SynoriaApplication.realTimeLocId == 0) {
			realTimeLocTopView.setVisibility(View.GONE);
		}else {
			realTimeLocTopView.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * @Description 获取联系人
	 */
	public void getContacts() {
		new Thread() {
			@Override
			public void run() {
				long userId = SettingUtil.getInstance().getUserId();
				List<ContactBean> allContacts = ContactOperDb.getInstance().getAllContacts(userId);
				List<ContactBean> allGroups = ContactOperDb.getInstance().getAllGroups(userId);
				((ContactFragment)contactFragment).dealLocalContacts(allContacts, allGroups);
				ContactLogic.getInstance().getAllContacts(new Callback() {
							@Override
							public void callback(List<ContactBean> contactList,
									List<ContactBean> groupList) {
								((ContactFragment)contactFragment).dealContacts(contactList, groupList);
							}
						});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbChangeListener = null;
		unregisterReceiver(dbChangeReceiver);
		if (realTimeLocUserIdReceiver != null) {
			unregisterReceiver(realTimeLocUserIdReceiver);
			realTimeLocUserIdReceiver = null;
		}
	};
	private void getUnreadMsg() {
		new AsyncTask<String, Void, Map<String, Long>>() {
			
			@Override
			protected Map<String, Long> doInBackground(String... params) {
				long unreadCount = SessionLogic.getInstance().getAllUnreadMsgCount();
				Map<String, Long> map = new HashMap<String, Long>();
				map.put("notifi_chat", unreadCount);
				map.put("newfriends", (long)ChatOperDb.getInstance().getNewfriendCount());
				return map;
			}
			
			protected void onPostExecute(Map<String, Long> result) {
				super.onPostExecute(result);
				if (result.get("notifi_chat") > 0) {
					unreadMsgTv.setText(""+String.valueOf(result.get("notifi_chat")));
					unreadMsgTv.setVisibility(View.VISIBLE);
				}else {
					unreadMsgTv.setVisibility(View.GONE);
				}
				if (result.get("newfriends") > 0) {
					newFriendsCountTv.setText("" + String.valueOf(result.get("newfriends")));
					newFriendsCountTv.setVisibility(View.VISIBLE);
				}else {
					newFriendsCountTv.setVisibility(View.GONE);
				}
			}
		}.execute("hkjshk");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dorlanor.R.id.title:
		case com.dorlanor.R.id.search_icon:
			Intent intent = new Intent(NewChatActivity.this, ContactSearchActivity.class);
			intent.putExtra("allcontacts", (java.io.Serializable)((ContactFragment)contactFragment).getAllContacts());
			startActivity(intent);
			break;
		case com.dorlanor.R.id.btnBack:
			finish();
			break;
		case com.dorlanor.R.id.img_exprience:
			Intent experienceIntent = new Intent(this, AddExperienceActivity.class);
			startActivity(experienceIntent);
			break;
		case com.dorlanor.R.id.img_add:
			if (contactPopWindow == null) {
				initPopWindow();
			}else {
				contactPopWindow.showAtLocation(addImg, Gravity.TOP | Gravity.RIGHT , 5, top);
				Tools.setHalfTransparentIsShow(halftransparentView,true);
			}
			break;

		}
	}
	
	
	private void initPopWindow() {
		contactPopWindow = new PopupWindow(NewChatActivity.this);
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_contact, null);
		contactPopWindow.setContentView(view);
		contactPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		contactPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		contactPopWindow.setFocusable(true);
		contactPopWindow.setTouchable(true);
		contactPopWindow.setBackgroundDrawable(getResources().getDrawable(com.dorlanor.R.drawable.bg_transparent));
        contactPopWindow.setOutsideTouchable(true);
        top = Tools.dip2px(this, 70);
        contactPopWindow.showAtLocation(addImg, Gravity.TOP | Gravity.RIGHT , 5, top);
        Tools.setHalfTransparentIsShow(halftransparentView,true);
        contactPopWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halftransparentView,false);
			}
		});
        view.findViewById(R.id.layout_create_group).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_add_people).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_scan_qrcode).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_my_qrcode).setOnClickListener(contactListener);
	}
	
	private OnClickListener contactListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(contactFragment != null){
				switch (v.getId()) {
				case R.id.layout_create_group:
					contactPopWindow.dismiss();
					Intent intent = new Intent(NewChatActivity.this, CreateGroupActivity.class);
					intent.putExtra("bOnlySelectContacts", true);
					startActivity(intent);
					break;
				case R.id.layout_add_people:
					contactPopWindow.dismiss();
					Intent addFriendIntent = new Intent(NewChatActivity.this, AddFriendActivity.class);
					addFriendIntent.putExtra("allcontacts", (java.io.Serializable)((ContactFragment)(contactFragment)).getAllContacts());
					startActivity(addFriendIntent);
					break;
				case R.id.layout_scan_qrcode:
					contactPopWindow.dismiss();
					Intent scanIntent = new Intent(NewChatActivity.this, QRScanActivity.class);
					startActivity(scanIntent);
					break;
				case R.id.layout_my_qrcode:
					contactPopWindow.dismiss();
					Intent qrCodeIntent = new Intent(NewChatActivity.this, QrPreviewActivity.class);
					qrCodeIntent.putExtra("userId", SettingUtil.getInstance().getUserId());
					startActivity(qrCodeIntent);
					break;
				}
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();  
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
        lp.width = display.getWidth(); //设置宽度 
        getWindow().setAttributes(lp); 
        int size = tabLayout.getChildCount();
        for (int i = 0; i < size; i++) {
			tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		super.onConfigurationChanged(newConfig);
	}
	
	public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			realTimeLocTopView.notifyUserHeader();
		}
		
	}

}
