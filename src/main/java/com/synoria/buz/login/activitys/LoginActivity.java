/*
 * Runs a five-page guide with its own tab row: login, a slot that holds either the register or the
 * personal-info fragment, header upload, boobuz upload and boobuz view. Fragment callbacks and a
 * WeChat-login broadcast receiver all turn their results into messages on one Handler. That
 * Handler broadcasts "user_id_change" or "user_info_change", swaps the fragment in slot 1,
 * rebuilds the tabs and either closes the activity or moves to another page. The launching
 * intent's "finish" and "showPos" extras decide whether a successful step closes the screen and
 * which page opens first. The tab icons, labels and pager adapter are rebuilt from login and
 * day/night state on every setFragmentList call.
 */
package com.synoria.buz.login.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.tools.ToastUtils;
import com.synoria.buz.R;
import com.synoria.buz.login.fragments.BoobuzViewFragment;
import com.synoria.buz.login.fragments.LoginFragment;
import com.synoria.buz.login.fragments.PersonalInfoFragment;
import com.synoria.buz.login.fragments.RegisterFragment;
import com.synoria.buz.login.fragments.UploadBoobuzFragment;
import com.synoria.buz.login.fragments.UploadHeaderFragment;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar is a plain LinearLayout of inflated tab views kept in step with the ViewPager
 * through PagerSlidingTabStrip; the activity also handles the back button and the tab strip's page
 * changes.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleTv;
    private PagerSlidingTabStrip pagerTabStrip;

    /**
     * Public so the hosted fragments can reach the pager, for example to switch pages themselves.
     */
    public ViewPager viewPager;

    private Context context = this;
    private Intent intent;
    /**
     * Reused by every callback and the receiver to hold the last message obtained from handler;
     * each use obtains a fresh one before sending it.
     */
    private Message message;

    private PersonalInfoFragment personalInfoFragment;
    private RegisterFragment registerFragment;
    private LoginFragment loginFragment;
    private UploadHeaderFragment uploadHeaderFragment;
    private UploadBoobuzFragment uploadBoobuzFragment;
    private BoobuzViewFragment boobuzViewFragment;

    /**
     * Index-aligned with the icon and label arrays built in setFragmentList; index 1 is the slot
     * swapped between registerFragment and personalInfoFragment as the login state changes.
     */
    private List<Fragment> mFragmentList;
    private TextView submit;

    private LoginReceiver loginReceiver;
    private LayoutInflater mInflater;
    public LinearLayout tabLayout;
    public PagerSlidingTabAdapter slidTabAdapter;
    /**
     * When true, a successful login, registration or header upload closes the activity instead of
     * continuing the guide.
     */
    private boolean finish;

    /**
     * Page shown after each tab rebuild; set from the intent, from Tools.getGuidePosition2 after
     * login or registration, and from every page selection.
     */
    private int showPos;

    /**
     * Tab-count thresholds: once this many tabs exist, each tab gets screen width divided by this
     * number instead of by the tab count.
     */
    public int landspaceNumber = 8;
    public int portraitNumber = 5;

    private final int HANDLER_LOGIN = 101;
    private final int HANDLER_REGIST = 102;
    private final int HANDLER_HEADER = 103;
    private final int HANDLER_BOOBUZ = 104;
    private final int HANDLER_WX_LOGIN = 105;

    private final int SUCCESS = 0;
    private final int FAILURE = 1;
    private final int LOGINOUT = 2;

    /**
     * Created while the activity is constructed, so it runs on the main thread; each callback
     * posts here so that fragment swaps and tab rebuilds happen on the UI thread. msg.what selects
     * the flow and msg.arg1 holds SUCCESS, FAILURE or LOGINOUT.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_LOGIN:
                    switch (msg.arg1) {
                        case SUCCESS:
                            intent = new Intent("user_id_change");
                            context.sendBroadcast(intent);
                            if (finish) {
                                finish();
                            } else {
                                // Once the user is logged in, the register slot becomes the
                                // personal-info page.
                                mFragmentList.set(1, personalInfoFragment);
                                // A zero position ends the guide; any other value becomes the page
                                // that setFragmentTabs selects after the rebuild.
                                showPos = Tools.getGuidePosition2();
                                if (showPos == 0) {
                                    finish();
                                } else {
                                    // Rebuilding is needed because the adapter is created from the
                                    // list inside setFragmentTabs, so the swapped fragment only
                                    // appears after a new adapter is installed.
                                    setFragmentList();
                                    personalInfoFragment.initData();
                                }
                            }
                            break;
                        case FAILURE:
                            // msg.obj carries the code given to loginFailure; a null code would
                            // throw here, so callers must pass a string.
                            String code = (String) (msg.obj);
                            // Code "02" sends the user to page 1, which at this point still holds
                            // the register fragment.
                            if (code.equals("02")) {
                                viewPager.setCurrentItem(1);
                            }
                            break;
                        case LOGINOUT:
                            // Puts the register fragment back in slot 1. The labels switch to the
                            // logged-out set only if SettingUtil already reports a user id of zero
                            // or less when setFragmentList reads it.
                            mFragmentList.set(1, registerFragment);
                            setFragmentList();
                            if(boobuzViewFragment!=null){
                                boobuzViewFragment.logout();
                            }
                            intent = new Intent("user_id_change");
                            context.sendBroadcast(intent);
                            break;
                    }
                    break;
                case HANDLER_REGIST:
                    switch (msg.arg1) {
                        case SUCCESS:
                            // Registration also logs the user in, so the same id-change broadcast
                            // as a login goes out first.
                            Intent i = new Intent("user_id_change");
                            context.sendBroadcast(i);
                            if (finish) {
                                finish();
                            } else {
                                mFragmentList.set(1, personalInfoFragment);
                                // Sent in addition to the id change so that listeners refresh the
                                // newly created profile data.
                                Intent intent = new Intent("user_info_change");
                                context.sendBroadcast(intent);
                                showPos = Tools.getGuidePosition2();
                                if (showPos == 0) {
                                    finish();
                                } else {
                                    setFragmentList();
                                    personalInfoFragment.initData();

                                    // open the call center chat for the newly registered user
                                    CallCenterRoomBean bean = new CallCenterRoomBean();
                                    // Every value in these two beans is fixed except the session's
                                    // own user id, taken from SettingUtil, and the current time;
                                    // the chat activity receives both beans as serializable-style
                                    // extras under their class names.
                                    bean.setCallcenterID(1);
                                    bean.setCallcenterJID("supportteam@callcenter.example");
                                    bean.setCallcenterName("sCallCenterGroup1");
                                    bean.setCallcenterRole(Consts.CALLCENTER_ROLE_VISTOR);
                                    bean.setCallcenterType(Consts.CALLCENTER_TYPE_WORLD);
                                    bean.setToUserId(3378404);
                                    Intent chatIntent = new Intent(context, CallcenterChatActivity.class);
                                    ChatSessionBean sessionBean = new ChatSessionBean();
                                    sessionBean.setRoomJid(bean.getCallcenterJID());
                                    sessionBean.setRoomName(bean.getCallcenterName());
                                    sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                                    sessionBean.setRoomID(bean.getCallcenterID());
                                    sessionBean.setContent("");
                                    sessionBean.setType("msg_type_text");
                                    sessionBean.setIsdispose("0");
                                    sessionBean.setChatType("callcenterChat");
                                    sessionBean.setNotReadCount(0);
                                    sessionBean.setTime(DateUtils.getCurrTime());
                                    chatIntent.putExtra("ChatSessionBean", sessionBean);
                                    chatIntent.putExtra("CallCenterRoomBean", bean);
                                    // Asks the chat screen to open with the soft keyboard shown.
                                    chatIntent.putExtra("softinput", true);
                                    startActivity(chatIntent);
                                }
                            }
                            break;
                        case FAILURE:
                            // msg.obj is the Boolean given to registFailure and is unboxed here,
                            // so it must not be null; true sends the user to the login page at
                            // index 0.
                            boolean registSuccess = (boolean) msg.obj;
                            if (registSuccess) {
                                viewPager.setCurrentItem(0);
                            }
                            break;
                    }
                    break;
                // Braces scope the local intent so that it does not clash with the intent field or
                // the one declared in the registration branch.
                case HANDLER_HEADER: {
                    Intent intent = new Intent("user_info_change");
                    context.sendBroadcast(intent);
                    if (finish) {
                        finish();
                    } else {
                        // Both fragments exist from initView onward, so no null check is needed as
                        // it is for the boobuz case.
                        loginFragment.setHeader();
                        boobuzViewFragment.flushData();
                    }
                    break;
                }
                case HANDLER_BOOBUZ:
                    if(boobuzViewFragment!=null){
                        boobuzViewFragment.flushData();
                    }
                    break;
                // Only SUCCESS does anything here; unlike password login, a zero guide position
                // does not close the activity, and the tabs are rebuilt at whatever position
                // Tools.getGuidePosition2 returned.
                case HANDLER_WX_LOGIN:
                    switch (msg.arg1) {
                        case SUCCESS:
                            intent = new Intent("user_id_change");
                            context.sendBroadcast(intent);
                            Tools.showToast(R.string.sAlertLoginSuccess);
                            if (finish) {
                                finish();
                            } else {
                                mFragmentList.set(1, personalInfoFragment);
                                showPos = Tools.getGuidePosition2();
                                setFragmentList();
                                personalInfoFragment.initData();
                            }
                            break;
                    }
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData must run before initView because initView ends in setFragmentList, which reads
        // showPos to choose the first page.
        setContentView(R.layout.activity_guide_login);
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_wechat_login");
        // Registered with a permission, so only broadcasts from senders that hold
        // "com.synoria.buz.permission.WECHAT_LOGIN" reach the receiver.
        registerReceiver(loginReceiver, intentFilter, "com.synoria.buz.permission.WECHAT_LOGIN", null);
        getData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after unregistering so that a second onDestroy pass cannot unregister it twice
        // and throw.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    private void getData() {
        intent = getIntent();
        // Both extras are optional: with no extras the activity stays open after success and opens
        // on page 0.
        finish = intent.getBooleanExtra("finish", false);
        showPos = intent.getIntExtra("showPos", 0);
    }

    private void initView() {
        submit =  (TextView)findViewById(R.id.text_submit);
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(R.string.sPersonalInfo);
        pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);

        viewPager =  (ViewPager) findViewById(R.id.viewpager);
        // A limit of 5 keeps all five pages alive at once, so each fragment keeps its state while
        // the user moves between tabs.
        viewPager.setOffscreenPageLimit(5);
        mInflater = LayoutInflater.from(context);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);

        personalInfoFragment = new PersonalInfoFragment();
        registerFragment = new RegisterFragment();
        loginFragment = new LoginFragment();
        uploadHeaderFragment = new UploadHeaderFragment();
        uploadBoobuzFragment = new UploadBoobuzFragment();
        boobuzViewFragment = new BoobuzViewFragment();
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(loginFragment);
        // A positive stored user id means someone is already logged in, so slot 1 starts as the
        // personal-info page instead of registration.
        if (SettingUtil.getInstance().getUserId() > 0) {
            mFragmentList.add(personalInfoFragment);
        } else {
            mFragmentList.add(registerFragment);
        }
        mFragmentList.add(uploadHeaderFragment);
        mFragmentList.add(uploadBoobuzFragment);
        mFragmentList.add(boobuzViewFragment);
        // The fragments must exist before clickListener, which attaches the callbacks to them.
        setFragmentList();

        clickListener();
    }

    private void setFragmentList() {
        int imgIds[];
        // Each array has exactly five entries matching mFragmentList by index; adding a page
        // without extending both arrays would make setFragmentTabs read past their ends.
        if(DateUtils.isDayNight() ){
            imgIds = new int[] {R.drawable.selector_personal_login, R.drawable.selector_personal_register, R.drawable.selector_personal_photo, R.drawable.selector_personal_page,R.drawable.selector_personal_view};
        }else{
            imgIds = new int[] {R.drawable.selector_personal_login_night, R.drawable.selector_personal_register_night, R.drawable.selector_personal_photo_night, R.drawable.selector_personal_page_night,R.drawable.selector_personal_view_night};
        }

        int[] nameIds;
        // Labels follow the stored user id, so the first tab reads as logout and the second as
        // info once someone is logged in.
        if (SettingUtil.getInstance().getUserId() > 0) {
            nameIds = new int[] {R.string.sLogout, R.string.sInfo, R.string.sPersonalPhoto, R.string.sUpdate,R.string.sPersonalView};
        } else {
            nameIds = new int[] {R.string.sPersonalLogin, R.string.sPersonalRegister, R.string.sPersonalPhoto, R.string.sPersonalPage,R.string.sPersonalView};
        }

        // No brand names are passed, so every label comes from nameIds.
        setFragmentTabs(mFragmentList, imgIds, nameIds, null, showPos);
    }

    private void clickListener() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        pagerTabStrip.setOnPageChangeListener(onPageChangeListener);
        // Each callback only posts a message, so fragments may call them from any thread and the
        // handler does the UI work later on the main thread.
        registerFragment.setGuideRegistCallback(new RegisterFragment.GuideRegistCallback() {
            @Override
            public void registSuccess() {
                message = handler.obtainMessage(HANDLER_REGIST, SUCCESS, 0);
                handler.sendMessage(message);
            }
            @Override
            public void registFailure(boolean registSuccess) {
                message = handler.obtainMessage(HANDLER_REGIST, FAILURE, 0, registSuccess);
                handler.sendMessage(message);
            }
        });

        loginFragment.setGuideLoginSuccessCallback(new LoginFragment.LoginListener() {
            @Override
            public void loginSuccess() {
                message = handler.obtainMessage(HANDLER_LOGIN, SUCCESS, 0);
                handler.sendMessage(message);
            }

            @Override
            public void loginFailure(String code) {
                message = handler.obtainMessage(HANDLER_LOGIN, FAILURE, 0, code);
                handler.sendMessage(message);
            }

            @Override
            public void loginOut() {
                message = handler.obtainMessage(HANDLER_LOGIN, LOGINOUT, 0);
                handler.sendMessage(message);
            }
        });

        uploadHeaderFragment.setUploadHeaderSuccessCallBack(new UploadHeaderFragment.UploadHeaderSuccessCallBack() {
            @Override
            public void uploadHeaderSuccess() {
                message = handler.obtainMessage(HANDLER_HEADER);
                handler.sendMessage(message);
            }
        });
        uploadBoobuzFragment.setUploadBoobuzSuccessCallBack(new UploadBoobuzFragment.UploadBoobuzSuccessCallBack() {
            @Override
            public void uploadBoobuzSuccess() {
                message = handler.obtainMessage(HANDLER_BOOBUZ);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Builds one tab view per fragment, then installs a fresh adapter, binds the strip and selects
     * showPos. Width rule: in portrait with at least portraitNumber tabs each gets width/5, so
     * 1080 px gives 216; in landscape with fewer than landspaceNumber tabs the count is used
     * instead, so 1920 px with five tabs gives 384. An empty list adds no tabs and never divides.
     */
    public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds, int[] strIds, String[] brandNames, int showPos) {
        // Cleared first so that rebuilding after a login or logout does not append a second row of
        // tabs.
        tabLayout.removeAllViews();
        int size = listFragments.size();
        for (int i = 0; i < size; i++) {
            int tabWidth = 0;
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);

            if (size >= portraitNumber && !Tools.isLandscape(context)) {
                tabWidth = Tools.getScreenWidth(context) / portraitNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (size >= landspaceNumber && Tools.isLandscape(context)) {
                tabWidth = Tools.getScreenWidth(context) / landspaceNumber;
                view.setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabWidth = Tools.getScreenWidth(context) / size;
                // The layout params set on the view here are replaced by the ones passed to
                // addView below, which always use tabWidth.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            TextView tabName = (TextView) view.findViewById(R.id.tab_name);
            ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
            // A brand name wins over the string id when given for that index; a zero string id
            // leaves the label as inflated.
            if (brandNames != null && i < brandNames.length) {
                tabName.setText(brandNames[i]);
            } else if (strIds[i] != 0) {
                tabName.setText(strIds[i]);
            }
            tabImg.setImageResource(imgIds[i]);
            tabLayout.addView(view, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);

        // The submit view is shown only when the starting page is index 3, the boobuz upload page.
        if (showPos ==3) {
            submit.setVisibility(View.VISIBLE);
        } else {
            submit.setVisibility(View.GONE);
        }
        // Selecting the page here also triggers onPageSelected, which updates showPos and hides
        // the submit view again.
        viewPager.setCurrentItem(showPos, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tab widths are recomputed before the superclass handles the change, using the same rules
        // as setFragmentTabs.
        changeWidth();
        super.onConfigurationChanged(newConfig);
    }

    private void changeWidth() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the window to the full width of the display, since a rotation changes the
        // display width.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        // The divisions sit inside the loop, so an empty tab row never divides by zero.
        int size = tabLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            if (size >= portraitNumber && !Tools.isLandscape(context)) {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (size >= landspaceNumber && Tools.isLandscape(context)) {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context) / size, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Turns the WeChat login broadcast into HANDLER_WX_LOGIN messages so the handler does the page
     * changes on the main thread.
     */
    public class LoginReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switching on a String throws if the action is null; the filter only lets
            // "action_wechat_login" through.
            switch (action) {
                case "action_wechat_login":
                    boolean login = intent.getBooleanExtra("login",false);
                    if(login){
                        // The chat connection is started before the success message is posted, so
                        // it is already under way when the tabs are rebuilt for the logged-in
                        // user.
                        XmppTools.startChatConnected();
                        message = handler.obtainMessage(HANDLER_WX_LOGIN, SUCCESS, 0);
                        handler.sendMessage(message);
                    }else{
                        message = handler.obtainMessage(HANDLER_WX_LOGIN, FAILURE, 0);
                        handler.sendMessage(message);
                        // The failure toast is shown here because the handler takes no action for
                        // a FAILURE result of this kind.
                        ToastUtils.showToast(context,R.string.sAlertLoginFail);
                    }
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
        }
    }

    /**
     * Tracks the current page in showPos so that a later tab rebuild returns to it.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int position) {
            showPos = position;
            // Only a logged-in user gets the boobuz view refreshed through showView on selection;
            // the submit view ends up hidden in both branches.
            if (SettingUtil.getInstance().getUserId() > 0) {
                Fragment fragment = mFragmentList.get(position);
                if (fragment instanceof BoobuzViewFragment) {
                    ((BoobuzViewFragment) fragment).showView();
                    submit.setVisibility(View.GONE);
                }else{
                    submit.setVisibility(View.GONE);
                }
            }
            // The keyboard is hidden on every page change so that input opened on one form does
            // not cover the next page.
            Tools.hideKeyBoard(context);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity, then the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        return super.onKeyDown(keyCode, event);
    }
}
