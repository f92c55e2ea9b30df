package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.CommonMPoint;
import com.common.beans.SearchResultClickEvent;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.SearchCenterAndCity;
import com.common.utils.tools.AppShareLastStatusTool;
import com.common.utils.tools.SwitchAppUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.chat.logic.MomentLogic;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.utils.UserUtils;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.BaseActivity;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.BuzMainAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.MainPageClickBack;
import com.synoria.map.adapters.RVOnItemClickListener;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.LocationSuccessBean;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.tripsharing.TripSharListActivity;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MenuView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONObject;

public class BuzMainActivity extends BaseActivity implements View.OnClickListener
{
    private final String TAG ="BuzMainActivity";
    private Context context = this;

    private TextView nearbyTitle,cityValue;
    private RecyclerView recyclerView;
    private MPoint mPoint;
    private BuzMainAdapter buzMainAdapter;
    private List<MenuBean> list;

    private DrawerLayout drawerLayout;
    private MenuView menuView;
    private ImageView qrScanImg;

    private boolean showMenu;

    RecommendPOIBean[] topPictureBean;

    private boolean bNeedReloadMoment = false;

    private final int LOAD_MORE_ONLINE_DATA = 3;
    private final int NO_MORE_ONLINE_DATA  = 4;
    private final int LOAD_MORE_DATA_FAIL = 5;

    private static final int GET_DATA = 1;
    private static final int FLUASH_DATA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Debuglog.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        this.mPoint = CTopWnd.GetCarPosition();

        getIntentData();
        setContentView(com.synoria.buz.R.layout.activity_buz_main);
        initreceiver();
        initView();
        menuView.initMenuView();
        initNotification();
        initMoment();
        // The application-wide flag makes the base package auto-download start only once per
        // process, however many times this activity is created.
        if( !SynoriaApplication.isBasePackageAutoDownload ) {
            SynoriaApplication.isBasePackageAutoDownload = true;
            DownloadMapUtils.autoDownloadBasePackage();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Debuglog.i(TAG,"onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debuglog.i(TAG,"onPause");
    }

    private void getIntentData() {
        showMenu = getIntent().getBooleanExtra("showMenu", false);
    }


    @Override
    protected void onResume()
    {
        Debuglog.i(TAG,"onResume");
        super.onResume();


        SynoriaApplication.currState = Consts.STATE_DEFAULT;
        int currentLan = SettingUtil.getInstance().getLanguage();
        int setLan = Tools.readLanguageFile();

        // The language file can differ from the stored setting when it was changed elsewhere;
        // reapplying it here also tells listeners, which sets needRecreate.
        if(currentLan != setLan){
            Tools.setLanguage(context, false, false);
            LanguageChangeLogic.notifyLanguageChange();
        }
        Tools.setCurrency();

        menuView.setLanguage();



        setMapCenterName();
        initPhotoData();
        initMoment();

        boolean isNew = UserUtils.isNewUser();
        if(isNew){
            UserUtils.readUser();
            menuView.initMenuView();
        }

        // Open the chat connection only for a logged-in user (id above zero), and only when it is
        // not already connected.
        if (SettingUtil.getInstance().getUserId() > 0) {
            try {
                if (!XmppTools.isConnected()) {
                    XmppTools.startChatConnected();
                }
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
        // When a language change came in while this screen was away, the activity restarts itself
        // with the drawer open so every view is rebuilt with the new strings; the flag is cleared
        // before finish so the new instance does not loop.
        if(needRecreate){
            try {
                // This half-second sleep runs on the UI thread and holds up the resume while it
                // lasts.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(context,BuzMainActivity.class);
            intent.putExtra("showMenu",true);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
            needRecreate = false;
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {
        if (bean != null) {
            // Map engine calls run on zorroHandler; once the position is set, the refreshed point
            // is handed back to the UI thread through FLUASH_DATA.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(bean.getX(),bean.getY());
                    CTopWnd.SetPosition(bean.getX(),bean.getY());
                    CTopWnd.SetPosStyle(2);
                    CTopWnd.SetLevel(6.0F);
                    CTopWnd.SetMode(0);
                    CTopWnd.SetAngle(0);

                    // The point is read back after the move so that the photo, title and moment
                    // refreshes all use the new center.
                    mPoint = CTopWnd.GetPosition();
                    mHandler.sendEmptyMessage(FLUASH_DATA);
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(LocationSuccessBean bean) {
        initMoment();
    }



    public boolean showDrawerMenu() {
        boolean isSuccess = false;
        if(!drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.openDrawer(Gravity.LEFT);
            isSuccess = true;
        }
        return isSuccess;
    }

    public void initPhotoData() {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The nearby lookup runs on the engine handler; its result is only read after
                // GET_DATA reaches mHandler.
                topPictureBean = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y, 2);
                mHandler.sendEmptyMessage(GET_DATA);
            }
        });
    }
    public void initTitleView() {
        nearbyTitle = (TextView) findViewById(R.id.nearby_title);

        View btnMenuView = findViewById(R.id.btnMenuView);
        btnMenuView.setVisibility(View.VISIBLE);
        btnMenuView.setOnClickListener(this);
        setMapCenterName();
        TextView searchText = findViewById(R.id.search_textview);
        searchText.setText(getString(R.string.sChatSearchTip));
        searchText.setVisibility(View.VISIBLE);
        searchText.setOnClickListener(this);
    }
    public void setMapCenterName() {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setting the search center and admin area from the current position must happen
                // before GetSearchCenterAndCity, which reads them back.
                mPoint = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                final SearchCenterAndCity searchCenterAndCity = CTopWnd.GetSearchCenterAndCity();
                final String str = Tools.formateString(R.string.sSearchAroundxxx, new String[]{searchCenterAndCity.searchcentername});
                // Text views may only be changed on the UI thread, so the result is posted back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nearbyTitle.setText(str);
                        cityValue.setText(searchCenterAndCity.cityname);
                    }
                });
            }
        });
    }
    private void initreceiver(){
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.unread.msg");
        filterIntent.addAction("db.notification.action.change");
        registerReceiver(dbChangeReceiver , filterIntent);

        buzReceiver = new BuzReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_info_change");
        filter.addAction("user_id_change");
        registerReceiver(buzReceiver , filter);
        LanguageChangeLogic.addLanguageListener(languageListener);
    }

    private BuzReceiver buzReceiver;
    private ChatDbChangeReceiver dbChangeReceiver;


    private void initView(){
        View selectCityView = findViewById(R.id.ll_select_city);
        selectCityView.setOnClickListener(this);

        cityValue = findViewById(R.id.tv_city_value);
        recyclerView = findViewById(com.synoria.buz.R.id.recyclerView);


        // The first three fixed rows are the top photo (type 1), the notice title (type 2, child
        // 0) and the moment title (type 2, child 1); later inserts look for the moment title by
        // these values.
        list = new ArrayList<>();
        MenuBean top = new MenuBean();
        top.setViewMenuType(1);
        MenuBean noticeTitle = new MenuBean();
        noticeTitle.setViewMenuType(2);
        noticeTitle.setChildViewType(0);
        MenuBean momentTitle = new MenuBean();
        momentTitle.setViewMenuType(2);
        momentTitle.setChildViewType(1);

        list.add(top);
        list.add(noticeTitle);
        list.add(momentTitle);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        buzMainAdapter = new BuzMainAdapter( list,this);
        recyclerView.setAdapter(buzMainAdapter);

        qrScanImg = (ImageView) findViewById(R.id.scan_qr_img);
        qrScanImg.setOnClickListener(this);
        findViewById(R.id.btnMenuView).setVisibility(View.VISIBLE);
        drawerLayout = (DrawerLayout) findViewById(com.synoria.buz.R.id.drawer_layout);
        menuView = (MenuView) findViewById(com.synoria.buz.R.id.menuView);

        DrawerLayout.LayoutParams menuParams = (DrawerLayout.LayoutParams) menuView.getLayoutParams();
        // The drawer takes four fifths of the screen; for example a 1080-pixel screen gives an
        // 864-pixel menu.
        menuParams.width = Tools.getScreenWidth(context) * 4 / 5;
        menuView.setLayoutParams(menuParams);

        menuView.setMenuShowOrientation();
        menuView.initTopImageHeight(menuParams.width);

        if (showMenu) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
        initListener();
        initTitleView();
        initPhotoData();
    }


    private float x1;
    private float x2;
    private float x3;

    private float y1;
    private float y2;
    private float y3;

    // A horizontal swipe starting away from the left edge switches to the trip or booking app
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();

                break;
            case MotionEvent.ACTION_UP:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    break;
                }
                x2 = event.getX();
                y2 = event.getY();
                x3 = x2 - x1;
                y3 = y2 - y1;
                // Swipes that begin within 200 px of the left edge are left to the drawer, and
                // anything with more than 200 px of vertical travel counts as a scroll.
                boolean h_is_disdvaild = x1 < 200;
                if(h_is_disdvaild || Math.abs(y3) > 200||drawerLayout.isDrawerOpen(Gravity.LEFT)){
                    break;
                }
                // The swipe must cover more than a third of the screen width; on a 1080-pixel
                // screen that is over 360 px. Right goes to the trip app and left to the booking
                // app.
                if( x3 > 0 && x3 > (Tools.getScreenWidth(context) / 3)){
                    SwitchAppUtils.jump2OtherBoobuApp(context, "com.synoria.trip");
                }
                if( x3 < 0 && Math.abs(x3) > (Tools.getScreenWidth(context) / 3)){
                    SwitchAppUtils.jump2OtherBoobuApp(context, "com.synoria.booking");
                }
                break;
        }
        // The event is always passed on, so a swipe that switches apps still reaches the views
        // underneath.
        return super.dispatchTouchEvent(event);
    }

    private void initListener(){
        findViewById(R.id.btnMenuView).setOnClickListener(this);
        findViewById(R.id.map_img).setOnClickListener(this);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        buzMainAdapter.setClickBack(new MainPageClickBack() {
            @Override
            public void clickBack(int id,int pos) {
                switch (id) {
                    case R.id.book_trip_top_photo:
                        if(topPictureBean!= null&&topPictureBean.length>0) {
                            RecommendPOIBean bean =  topPictureBean[0];
                            InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean,null,"",true);
                            List<InfoBarItem> mList = new LinkedList<>();
                            mList.add(infoBarItem);
                            SearchLogic.getInstance().clickItemIntentLogic((Activity) context,mList,infoBarItem,1,0);
                        }
                        break;


                    case R.id.chat_btn:

                        // A chat list is shown only to a logged-in user; everyone else goes to
                        // login.
                        if(SettingUtil.getInstance().getUserId()>0){

                            if(ContactLogic.getInstance().isCanJumpToChatPage()){
                                Intent chatIntent = new Intent(context, NewChatActivity.class);
                                startActivity(chatIntent);
                            }else {
                                DialogShowLogic.showDialog(context,
                                        context.getString(R.string.sLoading), true);
                                // Status 1 seems to mark a contact load already in progress, so no
                                // second request starts; once loaded, status 3 opens the chat and
                                // status 2 shows a failure.
                                if(ContactLogic.status != 1){
                                    ContactLogic.getInstance().
                                            getAllContacts(new ContactLogic.Callback() {
                                                @Override
                                                public void callback(List<ContactBean> contactList, List<ContactBean> groupList) {
                                                    try {
                                                        // The callback may arrive off the UI thread, so the
                                                        // dialog and any navigation are posted to it.
                                                        Activity activity = (Activity) context;
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                DialogShowLogic.dimissDialog();
                                                                if(ContactLogic.status == 2){
                                                                    Tools.showToast(R.string.sGetFailed);
                                                                }else if(ContactLogic.status == 3){
                                                                    if(SettingUtil.getInstance().loginSuccess()>0){
                                                                        Intent chatIntent = new Intent(context, NewChatActivity.class);
                                                                        startActivity(chatIntent);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }catch (Exception e){

                                                    }
                                            }
                                    });
                                }

                            }
                        }else {
                            Intent loginintent = new Intent(context,LoginActivity.class);
                            loginintent.putExtra("showPos",0);
                            startActivity(loginintent);
                        }
                        break;
                    case R.id.moment_btn:
                        // Set before leaving so the moments can be reloaded when this screen comes
                        // back.
                        bNeedReloadMoment = true;
                        Intent snapshotIntent = new Intent(context, PhotoFragmentActivity.class);
                        if(momentNotification>0){
                            snapshotIntent.putExtra("selectPage",1);
                        }
                        startActivity(snapshotIntent);
                        break;
                    case R.id.boobuz_btn:
                        Intent boobuzIntent = new Intent(context, BoobuzFragmentActivity.class);
                        if(boobuzNotification>0){
                            boobuzIntent.putExtra("showPos",4);
                        }
                        startActivity(boobuzIntent);
                        break;
                    case R.id.trip_sharing_btn:
                        startActivity(new Intent(context, TripSharListActivity.class));
                        break;

                    case R.id.tv_bottom_more:
                        bNeedReloadMoment = true;
                        Intent intent = new Intent(context, PhotoFragmentActivity.class);
                        intent.putExtra("selectPage",2);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        buzMainAdapter.setRVOnItemClickListener(new RVOnItemClickListener() {
            @Override
            public void clickBack(int pos) {
                MenuBean obj = list.get(pos);
                if(obj instanceof ChatSessionBean){
                    final ChatSessionBean bean = (ChatSessionBean) obj;

                    // Friend requests have their unread count cleared in the session table before
                    // the contact page opens, so they do not come back on the next refresh.
                    if(bean.getType().equals("msg_type_add_friend")) {
                        bean.setNotReadCount(0);
                        ChatOperDb.getInstance().updateSession(bean);
                        ContactLogic.getInstance().jump2contactInfoPage(context, bean.getFromUserId(),null,null,0);
                    }else if(bean.getChatType().equals("chat")){
                        Intent intent = new Intent(context, SingleChatActivity.class);
                        intent.putExtra("toUserId", bean.getFromUserId());
                        intent.putExtra("toUserNickname", bean.getFromUserNickName());
                        context.startActivity(intent);
                    }else if(bean.getChatType().equals("groupChat")){
                        Intent multiChatIntent = new Intent(context, MultiChatActivity.class);
                        multiChatIntent.putExtra("ChatSessionBean", bean);
                        context.startActivity(multiChatIntent);
                    }else if(bean.getChatType().equals("callcenterChat")){
                        Intent callcenterIntent = new Intent(SynoriaApplication.getInstance(), CallcenterChatActivity.class);
                        callcenterIntent.putExtra("ChatSessionBean", bean);
                        context.startActivity(callcenterIntent);
                    }
                }else if(obj instanceof NotificationBean){
                    NotificationBean bean  = (NotificationBean) obj;
                    MomentLogic.clickNotification(context,bean.getMsgBody());
                    Tools.cancelNotification(bean.getNotificationId(),context);
                    NotificationOperDb.getInstance().
                            deletePublishMoment(bean.getMsgTypeId(),bean.getMsgBody());

                    NotificationOperDb.getInstance().
                            unreadToReaded(bean.getId(),bean.getMsgType());

                    // Keep the moment and boobuz counters in line with the row just marked read,
                    // so the buttons stop opening the notification page once it reaches zero.
                    if("notifi_boobuz".equals(bean.getMsgType())){
                        boobuzNotification--;
                    }else if("notifi_moment".equals(bean.getMsgType())){
                        momentNotification--;
                    }
                }
                // The clicked row is always removed after handling, whether it was a chat, a
                // notification, or some other row type.
                list.remove(pos);
                buzMainAdapter.notifyDataSetChanged();
            }
        });
    }

    private int momentNotification;
    private int boobuzNotification;
    /**
     * synchronized keeps broadcast-driven calls from running this entry code at the same time, but
     * the list itself is changed later in onPostExecute.
     */
    public synchronized void initNotification() {
        // A user id below zero counts as logged out, so all chat and notification rows are
        // dropped; an id of exactly zero falls through to the background load.
        if(SettingUtil.getInstance().getUserId() < 0){
            for (int i = 0; i < list.size(); i++) {
                MenuBean menuBean = list.get(i);
                if(menuBean instanceof ChatSessionBean||menuBean instanceof NotificationBean){
                    list.remove(i);
                    i--;
                }
            }
            buzMainAdapter.notifyDataSetChanged();
        }else {
            new AsyncTask<String, Void, List<MenuBean>>() {
                @Override
                protected synchronized List<MenuBean> doInBackground(String... params) {
                    List<MenuBean> notices = new ArrayList<>();

                    List<ChatSessionBean> chatDatas = SessionLogic.getInstance().getTop6UnreadSessionMsgs();
                    List<NotificationBean> notifications = NotificationOperDb.getInstance().getTop6UnreadNotifications();

                    if(chatDatas!=null&&chatDatas.size()>0){
                        notices.addAll(chatDatas);
                    }

                    // The counters are reset on every refresh and recounted from the current
                    // unread set; the moment and boobuz buttons read them to pick the page they
                    // open on.
                    momentNotification = 0;
                    boobuzNotification = 0;

                    if(notifications!=null&&notifications.size()>0) {
                        notices.addAll(notifications);
                        for (int i = 0; i < notifications.size(); i++) {
                            if("notifi_boobuz".equals(notifications.get(i).getMsgType())){
                                boobuzNotification ++;
                            }else if("notifi_moment".equals(notifications.get(i).getMsgType())){
                                momentNotification ++;
                            }
                        }
                    }

                    if(notices!=null&&notices.size()>0){
                        // Newest first: the arguments are swapped so that a larger time sorts
                        // earlier.
                        Collections.sort(notices, new Comparator<MenuBean>() {
                            @Override
                            public int compare(MenuBean lhs, MenuBean rhs) {
                                return Long.compare(rhs.getTime(), lhs.getTime());
                            }
                        });
                    }

                    // A list longer than 100 is cut to its first 99 entries, newest first; exactly
                    // 100 are all kept.
                    if(notices!=null&&notices.size()>0&&notices.size() > 100){
                        notices = notices.subList(0,99);
                    }

                    return notices;
                }

                @Override
                protected synchronized void onPostExecute(List<MenuBean> listData) {
                    super.onPostExecute(listData);

                    // Stale chat and notification rows are removed first so that repeated
                    // refreshes replace the block rather than adding it again; j is stepped back
                    // after each removal so the shifted element is not skipped.
                    for (int j = 0; j < list.size(); j++) {
                        if(list.get(j) instanceof NotificationBean
                                ||list.get(j) instanceof ChatSessionBean ){
                            list.remove(j);
                            j--;
                        }
                    }

                    int pos = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getViewMenuType() == 2 && list.get(i).getChildViewType() == 1) {
                            pos = i;
                            break;
                        }
                    }

                    // Pending chats and notifications go in just above the moment title row; if
                    // that row is missing, pos stays 0 and they go at the very top.
                    list.addAll(pos,listData);
                    buzMainAdapter.setDatas(list);
                }
            }.execute("hkjshk");
        }
    }

    public synchronized void initMoment() {
        // The moment query follows the current map position, and the adapter gets the same point
        // so distances match the data.
        mPoint = CTopWnd.GetPosition();
        buzMainAdapter.setMPoint(mPoint);
        // Only the first page of 10 moments is ever requested here.
        int nPage = 1, nCount =10;
        HttpServicesImp.getInstance().getNearbyWorldMoments(mPoint.x, mPoint.y, Constant.RADIUS_WORLDSNAPSHOT[0], 1, nCount, nPage, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        String s = CTopWnd.RevertJSONPhotoSequence(result);
                        JSONObject jo = new JSONObject(s);
                        JSONArray ja = jo.optJSONArray("momentObjs");
                        // An empty momentObjs array reports no data and leaves the current moments
                        // on screen; only LOAD_MORE_ONLINE_DATA rebuilds them.
                        if (ja.length() != 0) {
                            Gson gson = new Gson();
                            List<MomentBean> momentBeanList = gson.fromJson(ja.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());
                            Message message = mHandler.obtainMessage();
                            message.obj = momentBeanList;
                            message.what = LOAD_MORE_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        } else {
                            Message message = mHandler.obtainMessage();
                            message.what = NO_MORE_ONLINE_DATA;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = mHandler.obtainMessage();
                        message.what = LOAD_MORE_DATA_FAIL;
                        mHandler.sendMessage(message);
                    }
                } else {
                    Message message = mHandler.obtainMessage();
                    message.what = NO_MORE_ONLINE_DATA;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                Message message = mHandler.obtainMessage();
                message.what = LOAD_MORE_DATA_FAIL;
                mHandler.sendMessage(message);
            }
        });
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA:
                    // With no nearby picture, a default image stands in for the top photo.
                    if (topPictureBean == null || topPictureBean.length <= 0) {
                        buzMainAdapter.setDefaultPic(R.drawable.poiphoto_51);
                    } else {
                        RecommendPOIBean recommendPOIBean = topPictureBean[0];
                        String url = Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath,
                                recommendPOIBean.m_nPicId, false);
                        buzMainAdapter.setPhotoUrl(url);
                    }
                    break;
                case FLUASH_DATA:
                    initPhotoData();
                    setMapCenterName();
                    initMoment();
                    break;
                case LOAD_MORE_ONLINE_DATA:
                    List<MomentBean> dateList = (List<MomentBean>) msg.obj;
                    // Old moment rows and the footer row (view type 5) are cleared before the new
                    // page is added, so each load replaces the previous one instead of stacking.
                    for (int i = 0; i < list.size(); i++) {
                        if(list.get(i) instanceof MomentBean || list.get(i).getViewMenuType() == 5 ){
                            list.remove(list.get(i));
                            i--;
                        }
                    }
                    list.addAll(dateList);
                    // A single footer row of view type 5 always goes after the moments, even when
                    // the page has just one item.
                    MenuBean menuBean = new MenuBean();
                    menuBean.setViewMenuType(5);
                    list.add(menuBean);
                    buzMainAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.search_icon:
            case R.id.search_textview:
                if (SettingUtil.getInstance().getUserId() > 0) {
                    Intent searchIntent = new Intent(this, ContactSearchActivity.class);
                    startActivity(searchIntent);
                } else {
                    Intent loginintent = new Intent(context, LoginActivity.class);
                    loginintent.putExtra("showPos",0);
                    context.startActivity(loginintent);
                }
                break;
            case R.id.btnMenuView:

                showDrawerMenu();
                break;
            case R.id.map_img:
                startActivity(new Intent(this,MapActivity.class));
                break;
            case R.id.ll_select_city:
                Intent searchIntent = new Intent(context, SearchActivity.class);
                searchIntent.putExtra("isShowMapSelectedBtn", true);
                // currState 6 is set before the search screen opens; onResume sets it back to 0.
                SynoriaApplication.currState = Consts.STATE_MAP_CENTER;
                startActivity(searchIntent);
                break;


            case R.id.scan_qr_img:
                Intent intentQR = new Intent(context,QRScanActivity.class);
                startActivity(intentQR);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Debuglog.i(TAG,"onDestroy");
        super.onDestroy();
        if(buzReceiver!=null){
            unregisterReceiver(buzReceiver);
            buzReceiver = null;
        }

        // The listener reference is dropped along with its receiver after unregistering.
        if(dbChangeReceiver!=null) {
            unregisterReceiver(dbChangeReceiver);
            dbChangeReceiver = null;
            dbChangeListener = null;
        }
        EventBus.getDefault().unregister(this);
    }

    private  void creatDialogOfExit(){
        DialogShowLogic.showExitDialog( R.string.sExitPrompt_buzz, context , new ClickCallBack() {
            @Override
            public void onCallBack(int pos) {

                StaticRecordLogic.getInstance().addRecord( 100000015 );

                // The map state is stored for the shared last-status record before the services
                // stop, so another app in the family can pick up the same view.
                CommonMPoint lastPoint = new CommonMPoint(CTopWnd.GetPosition().x,CTopWnd.GetPosition().y);
                CommonApplication.lastShareBean.setLastPoint(lastPoint);
                CommonApplication.lastShareBean.setLastAngle(CTopWnd.GetAngle());
                CommonApplication.lastShareBean.setLastPosStyle(CTopWnd.GetPosStyle());
                CommonApplication.lastShareBean.setLastZoomLevel(CTopWnd.GetLevel());
                CommonApplication.lastShareBean.setLastMapMode(CTopWnd.GetMode());
                CommonApplication.lastShareBean.setLastPackageName("com.synoria.buz");
                AppShareLastStatusTool.saveLastStatus(CommonApplication.lastShareBean);

                AppStatusService.actionStop();
                LocationService.actionStop();
                DialogShowLogic.dimissExitDialog();
                close();
            }
        });
    }

    public void setDrawerMenuVisibility() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer; otherwise it shows the exit dialog and still passes
        // the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
                setDrawerMenuVisibility();
                return true;
            }else {
                creatDialogOfExit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            initNotification();
        }
    };


    public class BuzReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "user_info_change" :
                    menuView.initMenuView();
                    break;
                // After a login change, the notice rows must be reloaded as well as the menu,
                // since which rows show depends on the user id.
                case "user_id_change":
                    initNotification();
                    menuView.initMenuView();
                    break;
            }
        }
    }
    private boolean needRecreate = false;
    private LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
        @Override
        public void onChange() {
            menuView.setLanguage();
            needRecreate = true;
        }
    };
}
