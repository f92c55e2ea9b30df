/*
 * Moments screen with four tabs built on the search slide-tab base: friends, notifications, public
 * and best-of. onCreate subscribes to EventBus search-result events and registers a receiver for
 * "db.notification.action.change", which refreshes the unread badge on tab 1 and reloads the
 * notification list. onDestroy undoes both and recycles the theme TypedArray. A sort popup, built
 * on the first tap and reused after that, offers five orders. setSort stores the choice in
 * preSortPosition, swaps the highlighted label and pushes the order to the nearby and world
 * fragments.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.fragments.FriendMomentFragment;
import com.synoria.map.fragments.NotificationFragment;
import com.synoria.map.fragments.PhotoNearbyFragment;
import com.synoria.map.fragments.WorldMomentFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoFragmentActivity extends SearchBaseSlideFragmentActivity {
	private PhotoNearbyFragment photoNearbyFragment;
	private NotificationFragment notificationFragment;
	private WorldMomentFragment worldMomentFragment;

	private int selectPage;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private ChatDbChangeReceiver dbChangeReceiver;
	/**
	 * Theme attributes read by index. They are recycled in onDestroy, so nothing may read them
	 * after that.
	 */
	private TypedArray typedArray;
    private TextView viewTv, rankTv,likeTv,recentTv,nearbyTv;
    /**
     * Vertical offset in pixels for the sort popup, set to 50dp when the popup is first built and
     * reused for later shows.
     */
    private int bottom;
	/**
	 * Built on the first sort tap and reused for every later one.
	 */
	private PopupWindow sortPopWindow;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
		initFilterLayout();
		initStatusBar();
		// Must be set before getIntentData, whose call to setSortBtnClickable reads typedArray for
		// tabs 2 and above.
		typedArray = ThemeChangeLogic.getViewTyped(PhotoFragmentActivity.this);
		getIntentData();
		showCommonTitle(getString(R.string.sMoments));
		fillTab();
		// With only four tabs, a limit of five keeps every tab's fragment alive.
		setOffscreenPageLimit(5);
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("db.notification.action.change");
		registerReceiver(dbChangeReceiver, filterIntent);
		// Loads the startup badge count; later changes come through dbChangeListener.
		getSnapUnreanNotifiCount();
	}

	@Subscribe
	public void onEventMainThread(SearchResultClickEvent bean){
		if (bean!=null) {
			// Takes the map center's package id as the current one, then reloads the public
			// moments if that fragment exists.
			int mapPackgeId = CTopWnd.GetMapCenterPackageId();
			Tools.SetCurrentPackageId(mapPackgeId);
			setMapCenter(false);
			if (worldMomentFragment!=null)
				worldMomentFragment.resetData();
		}
	}

	private void initFilterLayout(){
		filterLayout.setVisibility(View.VISIBLE);
		sortBtn.setOnClickListener(this);
		filterBtn.setVisibility(View.GONE);
		sendMomentBtn.setOnClickListener(this);
		sendMomentBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_map).setVisibility(View.GONE);
		this.setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page change re-applies the sort button state for the new tab.
				setSortBtnClickable(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// Sorting only applies to the public and best-of tabs
	private void setSortBtnClickable(int position){
		if (position ==0 ||position==1){
			sortBtn.setClickable(false);
			sortBtn.setBackgroundResource(R.drawable.bg_round_corner_gray_btn_normal);
		}else {
			// Uses the theme's background, falling back to the gray normal background when the
			// attribute is missing.
			int sortBg = typedArray.getResourceId(337, R.drawable.bg_round_corner_gray_btn_normal);
			sortBtn.setClickable(true);
			sortBtn.setBackgroundResource(sortBg);
		}
	}

	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			getSnapUnreanNotifiCount();
			// notificationFragment is created in fillTab, which onCreate runs before registering
			// the receiver, so it is set by the time a broadcast arrives.
			notificationFragment.initData();
		}

	};

	public void getIntentData() {
		// When the user id is zero or below, the screen opens on tab 2 and setSortBtnClickable is
		// not called, so the sort button keeps its current state.
		if(SettingUtil.getInstance().getUserId()<=0)
			selectPage = 2;
		else {
			Intent intent = getIntent();
			if (intent != null)
				selectPage = getIntent().getIntExtra("selectPage", 0);
			// Sets the sort button for the starting tab; for example, selectPage 3 makes it
			// clickable with the themed background.
			setSortBtnClickable(selectPage);
		}
	}

	private void fillTab() {
		searchIcon.setVisibility(View.VISIBLE);
		searchIcon.setOnClickListener(this);
		searchTitle.setOnClickListener(this);
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		FriendMomentFragment friendMomentFragment = new FriendMomentFragment();
		Bundle bundle = new Bundle();
		// The friends tab is set up as non-personal, with user id 0 and an empty moment-type list.
		bundle.putBoolean("isPersonal", false);
		bundle.putLong("userId", 0);
		bundle.putSerializable("momentType", new LinkedList<Integer>());
		friendMomentFragment.setArguments(bundle);
		mFragmentList.add(friendMomentFragment);
		notificationFragment = new NotificationFragment();
		// Uses the same "notifi_moment" type that getSnapUnreanNotifiCount counts for the badge.
		notificationFragment.setNotificationType("notifi_moment");
		mFragmentList.add(notificationFragment);
		worldMomentFragment = new WorldMomentFragment();
		mFragmentList.add(worldMomentFragment);
		photoNearbyFragment = new PhotoNearbyFragment();
		mFragmentList.add(photoNearbyFragment);

		// Day or night only changes the icon set; titles and fragment order stay the same and must
		// line up with mFragmentList.
		if(DateUtils.isDayNight())
			setFragmentTabs(mFragmentList, new int[] { com.synoria.buz.R.drawable.selector_friends, com.synoria.buz.R.drawable.selector_notification,R.drawable.selector_world_snapshot, com.synoria.buz.R.drawable.selector_photo }, new int[] { R.string.sFriends, R.string.sMenuNotification,R.string.sPublic, R.string.sBestOf }, null, selectPage);
		else
			setFragmentTabs(mFragmentList, new int[] { com.synoria.buz.R.drawable.selector_friends_night, com.synoria.buz.R.drawable.selector_notification_night,R.drawable.selector_world_snapshot_night, com.synoria.buz.R.drawable.selector_photo_night }, new int[] { R.string.sFriends, R.string.sMenuNotification,R.string.sPublic, R.string.sBestOf }, null, selectPage);

	}

	public void getSnapUnreanNotifiCount() {
		new AsyncTask<String, Void, Long>() {
			@Override
			protected Long doInBackground(String... params) {
				// Counts in the background; onPostExecute then runs on the main thread and puts
				// the result on tab index 1, the notifications tab.
				return NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_moment");
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				setUnreadCount(1, result);
			}
		}.execute("hkjshk");

	}

	@Override
	public void initFilterCondtion(int cityId, boolean isChange) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			// The first tap builds and shows the popup; later taps show the same window again at
			// the stored offset.
			case R.id.layout_sort:
				if (sortPopWindow==null)
					sortPopWindow();
				else
					sortPopWindow.showAtLocation(filterLayout, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
				break;
			case com.synoria.buz.R.id.ll_send_moment:
				// With no logged-in user id, this opens the login screen; otherwise it opens the
				// editor with style 9.
				if (SettingUtil.getInstance().getUserId() <= 0) {
					startActivity(new Intent(PhotoFragmentActivity.this, LoginActivity.class));
				} else {
					Intent cameraIntent = new Intent(PhotoFragmentActivity.this, NewsEditActivity.class);
					cameraIntent.putExtra("style", 9);
					startActivity(cameraIntent);
				}
                  break;

			case R.id.search_icon:
			case R.id.search_textview:
				Intent intent = new Intent(this, SearchActivity.class);
				// Sets the application-wide state before the search screen opens.
				SynoriaApplication.currState = Consts.STATE_MAP_CENTER;
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	public void sortPopWindow(){
		sortPopWindow = new PopupWindow(PhotoFragmentActivity.this);
		final View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.sort_snapshot_dialog_layout, null);
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		// In landscape the height is capped so the popup fits above the offset. For example, a
		// screen 1080px tall with a 100px offset gives 1080 - 100 - 60 = 920px; portrait just
		// wraps the content.
		if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom- 60);
		}else{
			sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		// The background drawable, together with focusable and outside-touchable, lets a tap
		// outside the popup dismiss it.
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(filterLayout, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
		view.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_recent).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_like).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_view).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
		nearbyTv=(TextView)view.findViewById(com.synoria.buz.R.id.nearbyTv);
		// Highlights the nearby label at first. This matches preSortPosition's default of 0,
		// because the popup is built before setSort can ever run.
		nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		// Dims the screen behind the popup. The dismiss listener removes the dimming for both item
		// taps and outside taps.
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});

		// These labels must be set here, because getTextViewByPosition returns them and setSort is
		// only reached from the listeners on this view.
		recentTv=(TextView)view.findViewById(com.synoria.buz.R.id.recentTv);
		likeTv=(TextView)view.findViewById(com.synoria.buz.R.id.likeTv);
		viewTv=(TextView)view.findViewById(com.synoria.buz.R.id.viewTv);
		rankTv=(TextView)view.findViewById(com.synoria.buz.R.id.rankTv);

	}

	private View.OnClickListener sortListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the popup first, then applies the chosen order.
            sortPopWindow.dismiss();
            setSort(v.getId());

        }
    };
    private void setSort(int id) {
		// Resets the previously selected label to the normal color before the position changes.
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
        // Maps each option to a position from 0 to 4, and picking the current option applies the
        // same order again. For example, tapping recent while on nearby resets label 0, sets
        // position 1, sorts both fragments with 1 and highlights label 1.
        switch (id){
            case com.synoria.buz.R.id.ll_nearby:
                if(preSortPosition!=0)
                    preSortPosition=0;

				break;
            case com.synoria.buz.R.id.ll_recent:
                if(preSortPosition!=1)
                    preSortPosition=1;
                break;
            case com.synoria.buz.R.id.ll_like:
                if(preSortPosition!=2)
                    preSortPosition=2;
                break;

            case com.synoria.buz.R.id.ll_view:
                if(preSortPosition!=3)
                    preSortPosition=3;
                break;
            case com.synoria.buz.R.id.ll_rank:
                if(preSortPosition!=4)
                    preSortPosition=4;
                break;
            default:
                break;
        }
		// Both fragments are sorted whichever tab is visible.
		photoNearbyFragment.sortData(preSortPosition);
        worldMomentFragment.sortData(preSortPosition);
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
        if (preSortPosition==0) {
        }
    }

	/**
	 * Maps positions 0 to 4 to their labels; any other value returns null.
	 */
	private TextView getTextViewByPosition(int position){
		TextView sortTv = null;
		switch (position) {
			case 0:
				sortTv = nearbyTv;
				break;
			case 1:
				sortTv = recentTv;
				break;
			case 2:
				sortTv = likeTv;
				break;
			case 3:
				sortTv = viewTv;
				break;
			case 4:
				sortTv = rankTv;
				break;
		}
		return sortTv;
	}

    /**
     * Current sort option, 0 (nearby) by default; it lasts as long as the activity, across reuses
     * of the popup.
     */
    private int preSortPosition = 0;

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the EventBus and receiver registrations made in onCreate.
		EventBus.getDefault().unregister(this);
		unregisterReceiver(dbChangeReceiver);
		dbChangeListener = null;
		typedArray.recycle();
		// Clears the moment list shared through the application and drops the reference.
		if (SynoriaApplication.momentBeanList!=null){
			SynoriaApplication.momentBeanList.clear();
			SynoriaApplication.momentBeanList = null;
		}
	}

}
