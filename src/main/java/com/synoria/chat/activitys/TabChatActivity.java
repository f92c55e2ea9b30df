/*
 * Hosts a swipeable set of chat conversations (single, group and call-center rooms) whose session
 * list and starting index come from the launching intent, with one page fragment per session and a
 * tab strip kept in step with the pager. The shared input bar (text box, emoji and GIF panel,
 * voice recorder, more-functions grid and reply banner) lives here, and every action is forwarded
 * to whichever fragment is current after checking its type. sessionList and fragmentList are
 * index-aligned, prePosition tracks the page shown before the latest switch, and unsent text is
 * kept per conversation in draftMap and written to the draft table in onPause. Broadcast receivers
 * and an EventBus subscription, registered in onCreate and released in onDestroy, push
 * message-state changes, database changes and picked places into the current page.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.adapters.ChatTabAdapter;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.CallcenterChatFragment;
import com.synoria.chat.fragments.MultiChatFragment;
import com.synoria.chat.fragments.SingleChatFragment;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MediaLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.ShareAppDialog;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ExpressionOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.HotelFilterMsgActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UriUtils;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.views.RecyclerTabLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Both bottom panels report layout changes to onGlobalLayout, which reserves room under the pager
 * for them; taps on the header and input bar are dispatched through onClick.
 */
public class TabChatActivity extends BaseFragmentActivity implements View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener {
    private Context context;
    private ImageView img_back, groupSettingImg,addImg;
    private TextView titleTv;
    private ViewPager mViewPager;
    private RecyclerTabLayout tabLayout;
    private List<Fragment> fragmentList;
    private PagerSlidingTabAdapter slidTabAdapter;
    private EditText et_msg;
    private ChatExpressionView expressionview;
    private TextView btnSend;
    private ImageView img_more;
    private View faceImg;
    private ImageView img_voice_key;
    private RecordButton recordbutton;
    private ChatSendMoreView chatsendmoreview;
    /**
     * recordPosition pins the page whose group settings were opened, so a group name returned
     * later is written to that session; prePosition is the page shown before the latest page
     * change and starts at the intent's position.
     */
    private int recordPosition, prePosition;
    private ShareAppDialog shareAppDialog;//分享appDialog
    private ViewTreeObserver vto;
    private ViewTreeObserver vto_more;
    private PopupWindow contactPopWindow;
    private ResizeLayout resize_layout;
    private Intent intent;
    /**
     * Message codes for mHandler: MSG_RESIZE carries the resize kind (BIGGER or SMALLER) in arg1
     * and the new layout height in arg2; INIT_BG carries the decoded background bitmap in obj.
     */
    private final int MSG_RESIZE = 31;
    private final int INIT_BG = 1;
    /**
     * Created with the no-argument constructor while the activity object is built, so it runs on
     * the main thread; worker threads and the resize listener post here so that views are only
     * changed on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    //若输入法高度
                    if (msg.arg1 == SMALLER) {
                        // After a large shrink the current page's list is moved to its last item,
                        // so the newest message stays in view above the smaller area.
                        Fragment fragment = getCurrentFragment();
                        if (fragment instanceof MultiChatFragment) {
                            ((MultiChatFragment) fragment).selectListViewBottom();
                        }
                        if (fragment instanceof CallcenterChatFragment) {
                            ((CallcenterChatFragment) fragment).selectListViewBottom();
                        }
                        if (fragment instanceof SingleChatFragment) {
                            ((SingleChatFragment) fragment).selectListViewBottom();
                        }
                    }
                    // For either kind of change the text box may grow only up to the new layout
                    // height.
                    et_msg.setMaxHeight(msg.arg2);
                    break;
                case INIT_BG:
                    // A null bitmap, which BitmapFactory.decodeFile returns when a path cannot be
                    // decoded, clears the background image.
                    img_back.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }

    };
    private TextView reply_to;
    private ImageView reply_cancel;
    private LinearLayout reply_view;
    private final int HANDLER_EDIT = 101;
    /**
     * Inserts a span built on a worker thread at the current cursor; the insert has to happen here
     * because the EditText may only be changed on the main thread.
     */
    private Handler editHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_EDIT:
                    et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString) msg.obj);
                    break;

                default:
                    break;
            }
        }

    };
    private TabChatReceiver tabChatReceiver;
    private long mineId;
    private ChatDbChangeReceiver dbChangeReceiver;
    /**
     * Sessions from the launching intent; index i matches page i of fragmentList and item i of the
     * tab strip, so removals must touch both lists at the same index.
     */
    private List<ChatSessionBean> sessionList;
    /**
     * Unsent text per conversation, keyed by the arithmetic sum of mineId and the peer user id
     * (single chat) or room id; for example 100 + 7 gives key 107. Loaded from the draft table in
     * initData, changed on each page switch and in onPause, and saved in full in onPause.
     */
    private HashMap<Long, String> draftMap;
    private ChatTabAdapter adapter;
    private LinearLayout et_right_view;
    /**
     * Filled on a worker thread started in initReceiver, not on the main thread.
     */
    private TransferUtility transferUtility;
    private boolean isFromNavi;
    private RealTimeLocTopView realTimeLocTopView;
    /**
     * Vertical pixel offset for the contact popup, computed once when the popup is first built and
     * reused for later shows.
     */
    private int top;

    /**
     * Because the field is set on a worker thread, this can still return null for a short time
     * right after onCreate.
     */
    public TransferUtility getTransferUtility() {
        return transferUtility;
    }

    /**
     * Order matters here: receivers and the transfer utility are set up before the layout,
     * getIntentData must run before initView because initView reads isFromNavi, and initData needs
     * both the views and the session list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = TabChatActivity.this;
        initReceiver();
        setContentView(R.layout.activity_chat_tab_view);
        getIntentData();
        initView();
        initData();
    }

    /**
     * Registers for EventBus and for two groups of broadcast actions: TabChatReceiver handles
     * message state, image sending, the location header and recent-emoji updates, while
     * ChatDbChangeReceiver forwards database and notification actions to dbChangeListener. Both
     * receivers are unregistered in onDestroy.
     */
    private void initReceiver() {
        EventBus.getDefault().register(this);
        // The S3 transfer utility is fetched off the main thread; nothing waits for it, so callers
        // of getTransferUtility must cope with a null value early on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                transferUtility = AmazonS3Util.getTransferUtility();
            }
        }).start();
        tabChatReceiver = new TabChatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("real_time_loc_userid");
        intentFilter.addAction("single_chat_send_image");
        intentFilter.addAction("single_msg_state");
        intentFilter.addAction("multi_msg_state");
        intentFilter.addAction("callcenter_msg_state");
        intentFilter.addAction("com.action.recent_emoji_change");
        // From Android 13 (API 33) a context-registered receiver must state whether other apps may
        // send to it; here it is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tabChatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tabChatReceiver, intentFilter);
        }
        // The listener object is a field initialised before onCreate runs, so it already exists
        // when the receiver is built here.
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.msg");
        filterIntent.addAction("db.chat.action.session");
        filterIntent.addAction("db.chat.action.multi.msg");
        filterIntent.addAction("db.chat.action.callcenter.msg");
        filterIntent.addAction("action.show.group.chat.notification");
        filterIntent.addAction("action.show.single.chat.notification");
        filterIntent.addAction("action.show.callcenter.chat.notification");
        // This receiver is registered without the exported flag on every API level, unlike
        // tabChatReceiver above.
        registerReceiver(dbChangeReceiver, filterIntent);
    }

    /**
     * backgroundpath is the app's chat background folder, all_back_file the shared image inside it
     * used when a conversation has none of its own, and backPath the path last chosen by
     * initBackground for its worker thread.
     */
    private String backgroundpath;
    private File all_back_file;
    private String backPath;

    /**
     * Resolves the background for a conversation key (mineId plus peer or room id) and decodes it
     * off the main thread, then hands the bitmap to mHandler as INIT_BG. Choice order: the
     * conversation's own entry in SynoriaApplication.backMap; the shared image when that entry is
     * not a file per Tools.isFile; the stored marker "delete", which wins over the shared image
     * and decodes to no bitmap, so the view is cleared. all_back_file must be set before the first
     * call, as initData does.
     */
    public void initBackground(long id) {
        String deleteBackPath = SynoriaApplication.backMap.get(id);
        backPath = SynoriaApplication.backMap.get(id);
        // A missing map entry gives a null backPath, which also falls back to the shared image
        // when that file exists.
        if (!Tools.isFile(backPath) && Tools.isFile(all_back_file)) {
            backPath = all_back_file.getAbsolutePath();
        }
        if (deleteBackPath != null && deleteBackPath.equals("delete")) {
            backPath = deleteBackPath;
        }
        // The thread reads the backPath field when it runs, so two quick calls can both end up
        // decoding the newer path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap imageBitmap = BitmapFactory.decodeFile(backPath);
                Message message = mHandler.obtainMessage();
                message.what = INIT_BG;
                message.obj = imageBitmap;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Looks up the views and applies two start modes: landscape caps the input at five lines and
     * hides the tab strip; a navigation launch hides the text box and emoji button and shows the
     * voice recorder with the keyboard icon instead.
     */
    private void initView() {
        titleTv = (TextView) findViewById(com.dorlanor.R.id.title);
        titleTv.setText(com.dorlanor.R.string.sChat);
        realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
        // A non-zero realTimeLocId marks a running real-time location share, shown by the top bar.
        if (SynoriaApplication.realTimeLocId != 0)
            realTimeLocTopView.setVisibility(View.VISIBLE);
        reply_view = (LinearLayout) findViewById(R.id.reply_view);
        reply_to = (TextView) findViewById(R.id.reply_to);
        reply_cancel = (ImageView) findViewById(R.id.reply_cancel);
        img_back = (ImageView) findViewById(R.id.img_back);
        addImg = (ImageView) findViewById(com.dorlanor.R.id.img_add);
        addImg.setVisibility(View.GONE);
        groupSettingImg = (ImageView) findViewById(R.id.img_group);
        titleTv.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (RecyclerTabLayout) findViewById(R.id.layout_tab);
        et_msg = (EditText) findViewById(R.id.et_msg);
        if (Tools.isLandscape(context)) {
            et_msg.setMaxLines(5);
            tabLayout.setVisibility(View.GONE);
        }
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        resize_layout = (ResizeLayout) findViewById(R.id.resize_layout);
        // The recorder is told about the navigation mode before the views are swapped below.
        recordbutton.setIsFromNavi(isFromNavi);
        faceImg = findViewById(R.id.img_exp);
        et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);
        if (isFromNavi) {
            faceImg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }

        clickListener();

    }

    /**
     * Wires all input-bar behaviour. Both bottom panels report layout changes to onGlobalLayout so
     * the pager margin follows them, and the emoji, GIF, voice and more-grid callbacks all route
     * their output to the current fragment by type.
     */
    private void clickListener() {
        vto = expressionview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        vto_more = chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(this);
        groupSettingImg.setOnClickListener(this);
        findViewById(com.dorlanor.R.id.search_icon).setOnClickListener(this);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {

            @Override
            public void expItemClick(final int id, final String exp) {

                // id 0 with "delete" is the panel's backspace key. When the char before the cursor
                // is not reported as an emoji character by ExpressionUtil, two chars are removed,
                // otherwise one; with the cursor at 5 that is range 3 to 5 or 4 to 5. At cursor 0
                // or with empty text nothing happens.
                if (id == 0 && exp.equals("delete")) {
                    int selectionStart = et_msg.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            if (!ExpressionUtil.isEmojiCharacter(codePoint)) {
                                et_msg.getEditableText().delete(len - 2,
                                        selectionStart);
                            } else {
                                et_msg.getEditableText().delete(
                                        tempStr.length() - 1, selectionStart);
                            }
                        }
                    }
                } else {
                    // Otherwise id is a drawable resource: it is decoded and scaled to 58% on a
                    // worker thread (a 100 px image becomes 58 px), wrapped in an ImageSpan
                    // covering the whole expression text, and handed to editHandler, so the text
                    // box keeps the expression code while showing the picture.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    getResources(), id);
                            // 计算缩放比例

                            android.graphics.Matrix matrix = new android.graphics.Matrix();
                            matrix.postScale(0.58f, 0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                            ImageSpan imageSpan = new ImageSpan(context, bitmap);
                            SpannableString spannableString = new SpannableString(
                                    exp);
                            spannableString.setSpan(imageSpan, 0, exp.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editHandler.sendMessage(editHandler.obtainMessage(
                                    HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });

        // Plain emoji are inserted as text at the cursor; "delete" uses the same one-or-two-char
        // backspace rule as the image expressions above.
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {

            @Override
            public void emojiItemClick(String exp) {
                if (exp.equals("delete")) {
                    int selectionStart = et_msg.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            if (!ExpressionUtil.isEmojiCharacter(codePoint)) {
                                et_msg.getEditableText().delete(len - 2,
                                        selectionStart);
                            } else {
                                et_msg.getEditableText().delete(
                                        tempStr.length() - 1, selectionStart);
                            }
                        }
                    }
                } else {
                    // Inserted at the selection start, so typed text after the cursor is kept.
                    et_msg.getText().insert(et_msg.getSelectionStart(), exp);
                }
            }
        });

        realTimeLocTopView.setOnClickListener(this);
        reply_cancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        // Switches the right-hand controls between send and more/voice as the text changes; it
        // also fires for programmatic setText and clear calls, such as on page change, after
        // restoring a draft and after sending.
        et_msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Empty text always restores the more and voice buttons, laid out in a row.
                if ("".equals(et_msg.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    // 如果处于录音状态不修改？
                    if (recordbutton.getVisibility() != View.VISIBLE) {
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.GONE);
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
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

        // Touching the text box closes whichever bottom panel is open and clears its button
        // highlight; returning false lets the EditText still take focus and open the keyboard.
        et_msg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (chatsendmoreview.isShown()) {
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                }
                if (expressionview.isShown()) {
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                }
                return false;
            }
        });

        // A finished recording with a non-null path is sent as voice through the current page; a
        // null path is ignored.
        recordbutton
                .setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

                    @Override
                    public void onFinishedRecord(String audioPath, long time) {
                        if (audioPath != null) {
                            int i = mViewPager.getCurrentItem();
                            Fragment fragment = fragmentList.get(i);
                            if (fragment instanceof MultiChatFragment) {
                                ((MultiChatFragment) fragment).sendVoice(
                                        audioPath, time);
                            }
                            // For call-center rooms the reply banner and the fragment's reply
                            // target are cleared after sending, as with every other call-center
                            // send in this class.
                            if (fragment instanceof CallcenterChatFragment) {
                                ((CallcenterChatFragment) fragment).sendVoice(
                                        audioPath, time);
                                reply_view.setVisibility(View.GONE);
                                reply_to.setText("");
                                ((CallcenterChatFragment) fragment).resetReplyData();
                            }
                            if (fragment instanceof SingleChatFragment) {
                                ((SingleChatFragment) fragment).sendVoice(
                                        audioPath, time);
                            }
                        }
                    }
                });
        // GIF items are sent as a message string straight away, without passing through the text
        // box.
        expressionview
                .setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {

                    @Override
                    public void gifItemClick(String exp) {
                        int i = mViewPager.getCurrentItem();
                        Fragment fragment = fragmentList.get(i);
                        if (fragment instanceof MultiChatFragment) {
                            ((MultiChatFragment) fragment).sendMsg(exp);
                        }
                        if (fragment instanceof CallcenterChatFragment) {
                            ((CallcenterChatFragment) fragment).sendMsg(exp);
                            reply_view.setVisibility(View.GONE);
                            reply_to.setText("");
                            ((CallcenterChatFragment) fragment).resetReplyData();
                        }
                        if (fragment instanceof SingleChatFragment) {
                            ((SingleChatFragment) fragment).sendMsg(exp);
                        }
                    }
                });

        // The grid reports the string resource id of the tapped item, and the switch uses that id
        // as the item key. Every branch ends by closing the panels and keyboard through
        // hideMoreView.
        chatsendmoreview
                .setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {

                    @Override
                    public void onClickMoreFuctionItemListener(int position) {
                        switch (position) {
                            case com.dorlanor.R.string.sChatSendCamera:
                                // Without camera permission only a toast is shown; a photo taken
                                // comes back in onActivityResult under REQUEST_CODE_CAMERA.
                                if (Tools.checkPermissionGranted(context, Manifest.permission.CAMERA)) {
                                    intent = new Intent(context, CameraActivity.class);
                                    intent.putExtra("sendType", "chat");
                                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                } else {
                                    Tools.showToast(com.dorlanor.R.string.sCameraForbidTip);
                                }
                                hideMoreView();
                                break;
                            case com.dorlanor.R.string.sFromGallery:
                                intent = new Intent(context,
                                        LocalImageListActivity.class);
                                // Shared Bimp limits for the picker: 20 photos plus 5 videos give
                                // the total of 25. The picked items come back in
                                // Bimp.tempSelectBitmap under KITKAT_LESS.
                                Bimp.CAN_ADD_MAX_COUNT = 25;
                                Bimp.MAX_VIDEO_COUNT = 5;
                                Bimp.MAX_PHOTO_COUNT = 20;
                                if (!(getCurrentFragment() instanceof CallcenterChatFragment)) {
                                }
                                intent.putExtra("sendType", "chat");
                                intent.putExtra("type", 4);
                                startActivityForResult(intent, KITKAT_LESS);
                                hideMoreView();
                                break;
                            case com.dorlanor.R.string.sFile:
                                // Opens the system content picker for any openable file; the
                                // returned Uri is turned into a path in onActivityResult under
                                // REQUEST_CODE_FILE.
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent, REQUEST_CODE_FILE);
                                hideMoreView();
                                break;
                            case com.dorlanor.R.string.sContact:
                                // Opens contact selection in share mode; the chosen ContactBean
                                // returns under REQUEST_CODE_CONTACT.
                                intent = new Intent(context,CreateGroupActivity.class);
                                intent.putExtra("bShareBoobuz", true);
                                startActivityForResult(intent, REQUEST_CODE_CONTACT);
                                hideMoreView();
                                break;
                            case com.dorlanor.R.string.sShareLocation:
                                // A non-zero SynoriaApplication.realTimeLocId means a real-time
                                // share is already running, so a second one is refused with a
                                // toast; call-center rooms get a not-supported toast instead.
                                Fragment kitFragment = getCurrentFragment();
                                if (kitFragment instanceof MultiChatFragment) {
                                    if (SynoriaApplication.realTimeLocId != 0) {
                                        Tools.showToast(com.dorlanor.R.string.sMultiShareLocationTip);
                                    } else {
                                        ((MultiChatFragment) kitFragment).sendRealTimeLocation("real_time_location_start");
                                    }
                                }
                                if (kitFragment instanceof CallcenterChatFragment) {
                                    Tools.showToast(com.dorlanor.R.string.sFunctionNotSupportByCallcenter);
                                }
                                if (kitFragment instanceof SingleChatFragment) {
                                    if (SynoriaApplication.realTimeLocId != 0) {
                                        Tools.showToast(com.dorlanor.R.string.sMultiShareLocationTip);
                                    } else {
                                        ((SingleChatFragment) kitFragment).sendRealTimeLocation("real_time_location_start");
                                    }
                                }
                                hideMoreView();
                                break;
                            case com.dorlanor.R.string.sPlace:
                                if (getCurrentFragment() instanceof SingleChatFragment) {
                                    // The global chatType and currState tell the rest of the app
                                    // which kind of chat the place is for; onEventMainThread later
                                    // passes the place to the matching fragment and resets
                                    // currState to default.
                                    SynoriaApplication.chatType = Consts.single_chat;
                                    SynoriaApplication.currState = Consts.STATE_SEND_LOCATION;
                                    intent = new Intent(context,
                                            SearchActivity.class);
                                    intent.putExtra("isShowMapSelectedBtn", true);
                                    startActivity(intent);
                                } else if (getCurrentFragment() instanceof MultiChatFragment) {
                                    SynoriaApplication.chatType = Consts.multi_chat;
                                    SynoriaApplication.currState = Consts.STATE_SEND_LOCATION;
                                    intent = new Intent(context,
                                            SearchActivity.class);
                                    intent.putExtra("isShowMapSelectedBtn", true);
                                    startActivity(intent);
                                } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                    SynoriaApplication.chatType = Consts.callcenter_chat;
                                    SynoriaApplication.currState = Consts.STATE_SEND_LOCATION;
                                    intent = new Intent(context,
                                            SearchActivity.class);
                                    intent.putExtra("isShowMapSelectedBtn", true);
                                    startActivity(intent);
                                }
                                hideMoreView();
                                break;
                            // Calls are offered only for single chats; group and call-center pages
                            // get a not-supported toast.
                            case com.dorlanor.R.string.sChatVoiceCall:
                                if (getCurrentFragment() instanceof MultiChatFragment) {
                                    Tools.showToast(com.dorlanor.R.string.sFunctionNotSupportByGroup);
                                } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                    Tools.showToast(com.dorlanor.R.string.sFunctionNotSupportByCallcenter);
                                } else {
                                    try {
                                        // The session is looked up by the pager index, which
                                        // depends on sessionList and fragmentList being aligned;
                                        // any exception is printed and no call starts.
                                        ChatSessionBean videobean = sessionList
                                                .get(mViewPager.getCurrentItem());
                                        MediaLogic.getInstance().startCall(
                                                context,
                                                videobean.getFromUserId(),
                                                videobean.getFromUserNickName(),"msg_type_voice_call");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                hideMoreView();
                                break;
                            case com.dorlanor.R.string.sChatVideoCall:
                                if (getCurrentFragment() instanceof MultiChatFragment) {
                                    Tools.showToast(com.dorlanor.R.string.sFunctionNotSupportByGroup);
                                } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                    Tools.showToast(com.dorlanor.R.string.sFunctionNotSupportByCallcenter);
                                } else {
                                    try {
                                        ChatSessionBean videobean = sessionList
                                                .get(mViewPager.getCurrentItem());
                                        MediaLogic.getInstance().startCall(
                                                context,
                                                videobean.getFromUserId(),
                                                videobean.getFromUserNickName(), "msg_type_video_call");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                hideMoreView();
                                break;
                            case com.dorlanor.R.string.sApp:
                                // A new dialog is built on every tap and kept in shareAppDialog so
                                // onConfigurationChanged can re-lay its window.
                                shareAppDialog = new ShareAppDialog(context);
                                shareAppDialog.setOnDialogClickListener(new ShareAppDialog.OnDialogClickListener() {

                                    @Override
                                    public void onDialogClick(int id) {
                                        switch (id) {
                                            case R.id.map:
                                                // Each app button sends a share message with a fixed
                                                // tag through the current fragment, whatever its
                                                // kind, and then dismisses the dialog; cancel only
                                                // dismisses.
                                                if (getCurrentFragment() instanceof SingleChatFragment) {
                                                    ((SingleChatFragment) getCurrentFragment())
                                                            .sendShareAppMsg("Boobuz_Map");
                                                } else if (getCurrentFragment() instanceof MultiChatFragment) {
                                                    ((MultiChatFragment) getCurrentFragment())
                                                            .sendShareAppMsg("Boobuz_Map");
                                                } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                                    ((CallcenterChatFragment) getCurrentFragment())
                                                            .sendShareAppMsg("Boobuz_Map");
                                                }
                                                shareAppDialog.dismiss();
                                                break;
                                            case R.id.buz:
                                                {
                                                    if (getCurrentFragment() instanceof SingleChatFragment) {
                                                        ((SingleChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Buzz");
                                                    } else if (getCurrentFragment() instanceof MultiChatFragment) {
                                                        ((MultiChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Buzz");
                                                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                                        ((CallcenterChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Buzz");
                                                    }
                                                }
                                                shareAppDialog.dismiss();
                                                break;
                                            case R.id.booking:
                                                {
                                                    if (getCurrentFragment() instanceof SingleChatFragment) {
                                                        ((SingleChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Booking");
                                                    } else if (getCurrentFragment() instanceof MultiChatFragment) {
                                                        ((MultiChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Booking");
                                                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                                        ((CallcenterChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Booking");
                                                    }
                                                }
                                                shareAppDialog.dismiss();
                                                break;
                                            case R.id.trip:
                                                {
                                                    if (getCurrentFragment() instanceof SingleChatFragment) {
                                                        ((SingleChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Trip");
                                                    } else if (getCurrentFragment() instanceof MultiChatFragment) {
                                                        ((MultiChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Trip");
                                                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                                        ((CallcenterChatFragment) getCurrentFragment())
                                                                .sendShareAppMsg("Boobuz_Trip");
                                                    }
                                                }
                                                shareAppDialog.dismiss();
                                                break;
                                            case com.dorlanor.R.id.cancel:
                                                shareAppDialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                shareAppDialog.show();
                                hideMoreView();
                                break;
                            case com.dorlanor.R.string.sList:
                                // The chosen hotel filter comes back as a string under
                                // REQUEST_HOTEL_FILTER and is sent as a hotel list message.
                                intent = new Intent(context,
                                        HotelFilterMsgActivity.class);
                                startActivityForResult(intent,
                                        REQUEST_HOTEL_FILTER);
                                hideMoreView();
                                break;
                            default:
                                break;
                        }
                    }
                });

        // Classifies a resize as SMALLER only when the height drops by more than 400 px, otherwise
        // BIGGER; for example 1800 to 1100 is a 700 px drop and counts as SMALLER, while 1800 to
        // 1500 or any growth counts as BIGGER.
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {

                int change = BIGGER;

                if (h < oldh && Math.abs(h - oldh) > 400) {
                    change = SMALLER;
                }

                // Sent through mHandler, so the list scroll and max-height change run on the main
                // thread after this callback returns.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                msg.arg2 = h;
                mHandler.sendMessage(msg);
            }
        });
        // Stops the shared location from the top bar: a realTimeLocType of "singlechat" sends the
        // end message through ChatLogic to the stored peer, any other type through MultiChatLogic
        // to the stored room.
        realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
            @Override
            public void realTimeLocStop() {
                realTimeLocTopView.setVisibility(View.GONE);
                if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
                    ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
                    // Both paths then cancel the shared timer, clear the tracked user ids and
                    // reset realTimeLocId to 0, which is what lets a new share start later.
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if (SynoriaApplication.getInstance().userIds != null)
                        SynoriaApplication.getInstance().userIds.clear();
                    SynoriaApplication.realTimeLocId = 0;
                    // Navigation sharing is left only when the navigation system has been set up.
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }
                } else {
                    MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if (SynoriaApplication.getInstance().userIds != null)
                        SynoriaApplication.getInstance().userIds.clear();
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }

                }
            }
        });

    }

    /**
     * The share state is global and can change while this screen is in the background, so the top
     * bar is re-synced each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SynoriaApplication.realTimeLocId == 0) {
            realTimeLocTopView.setVisibility(View.GONE);
        } else {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus delivers this on the main thread by its method name. The event's type picks the
     * fragment kind; if the current page is of another kind nothing is shared, but currState is
     * reset to default either way.
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent event) {
        switch (event.type) {
            case Consts.single_chat:
                if (getCurrentFragment() instanceof SingleChatFragment) {
                    ((SingleChatFragment) getCurrentFragment()).sharePoi(event.content);
                }
                break;
            case Consts.multi_chat:
                if (getCurrentFragment() instanceof MultiChatFragment) {
                    ((MultiChatFragment) getCurrentFragment()).sharePoi(event.content);
                }
                break;
            case Consts.callcenter_chat:
                if (getCurrentFragment() instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) getCurrentFragment()).sharePoi(event.content);
                }
                break;
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * Closes both bottom panels, clears their button highlights and hides the keyboard; fragments
     * call it through the hide-more and scroll callbacks set in initData.
     */
    public void hideMoreView() {
        if (chatsendmoreview.isShown()) {
            chatsendmoreview.setVisibility(View.GONE);
            img_more.setSelected(false);
        }
        if (expressionview.isShown()) {
            expressionview.setVisibility(View.GONE);
            faceImg.setSelected(false);
        }
        Tools.hideKeyBoard(et_msg, context);

    }

    /**
     * Loads saved drafts into draftMap and saved backgrounds into the global backMap, then builds
     * one fragment per session in list order so page i shows sessionList entry i; that alignment
     * holds only while every session has one of the three chat types. It then prepares the
     * starting page, attaches the pager and tab adapters and installs the page-change handling
     * that moves drafts between conversations.
     */
    private void initData() {
        mineId = SettingUtil.getInstance().getUserId();
        draftMap = new HashMap<>();
        long draft = System.currentTimeMillis();
        // Stored drafts keep the key they were saved under, the same sum of ids used in draftMap.
        List<ChatDraftBean> drafts = ChatDraftOperDb.getInstance().findAllDraft();
        if (drafts != null) {
            for (int i = 0; i < drafts.size(); i++) {
                draftMap.put(drafts.get(i).getUserIdOrRoomId(), drafts.get(i).getDraft());
            }
        }
        List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
        if (backs != null) {
            for (int i = 0; i < backs.size(); i++) {
                SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(), backs.get(i).getBackground());
            }
        }
        // Logs how many milliseconds the two table loads took.
        Debuglog.i("draft", "draft:" + (System.currentTimeMillis() - draft) + "");
        backgroundpath = Tools.getChatBackgroundPath(context);
        // Must be set before the initBackground calls below, which fall back to this file.
        all_back_file = new File(backgroundpath, "chat_all_background.jpeg");

        fragmentList = new ArrayList<Fragment>();
        for (int i = 0; i < sessionList.size(); i++) {
            ChatSessionBean bean = sessionList.get(i);
            // The page opened first is treated as read, so its badge starts at zero.
            if (i == prePosition) {
                bean.setNotReadCount(0);
            }

            if ("chat".equals(bean.getChatType())) {
                SingleChatFragment singleChatFragment = new SingleChatFragment();
                singleChatFragment.setHideMoreClickListener(new SingleChatFragment.SingleHideMoreClickListener() {

                    @Override
                    public void hideMoreClickListen() {
                        hideMoreView();
                    }
                });
                singleChatFragment
                        .setListViewScrollCallBack(new SingleChatFragment.SingleListViewScrollCallBack() {

                            @Override
                            public void scrollBack() {
                                hideMoreView();
                            }
                        });
                // A single chat gets the peer's id and nickname; group and call-center pages get
                // the whole session bean.
                Bundle singleBundle = new Bundle();
                singleBundle.putLong("toUserId", bean.getFromUserId());
                singleBundle.putString("toUserNickname", bean.getFromUserNickName());
                singleBundle.putBoolean("isFromNavi", isFromNavi);
                singleChatFragment.setArguments(singleBundle);
                fragmentList.add(singleChatFragment);
            } else if ("groupChat".equals(bean.getChatType())) {
                MultiChatFragment multiChatFragment = new MultiChatFragment();
                multiChatFragment.setHideMoreClickListener(new MultiChatFragment.MultiHideMoreClickListener() {

                    @Override
                    public void hideMoreClickListen() {
                        hideMoreView();
                    }
                });
                multiChatFragment
                        .setListViewScrollCallBack(new MultiChatFragment.MultiListViewScrollCallBack() {

                            @Override
                            public void scrollBack() {
                                hideMoreView();
                            }
                        });
                Bundle multiBundle = new Bundle();
                multiBundle.putSerializable("ChatSessionBean", bean);
                multiBundle.putBoolean("isFromNavi", isFromNavi);
                multiChatFragment.setArguments(multiBundle);
                fragmentList.add(multiChatFragment);
            } else if ("callcenterChat".equals(bean.getChatType())) {
                CallcenterChatFragment callcenterFragment = new CallcenterChatFragment();
                // Room info is attached only when a membership record is found; otherwise the
                // fragment starts without it.
                CallCenterRoomBean roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(bean.getRoomID());
                if (roomBean != null) {
                    callcenterFragment.setCurrCallcenterRoomInfo(roomBean);
                }
                callcenterFragment.setHideMoreClickListener(new CallcenterChatFragment.MultiHideMoreClickListener() {

                    @Override
                    public void hideMoreClickListen() {
                        hideMoreView();
                    }
                });
                callcenterFragment
                        .setListViewScrollCallBack(new CallcenterChatFragment.MultiListViewScrollCallBack() {

                            @Override
                            public void scrollBack() {
                                hideMoreView();
                            }
                        });
                Bundle multiBundle = new Bundle();
                multiBundle.putSerializable("ChatSessionBean", bean);
                multiBundle.putBoolean("isFromNavi", isFromNavi);
                callcenterFragment.setArguments(multiBundle);
                fragmentList.add(callcenterFragment);
            }
        }

        // Only an empty list skips this; prePosition must then be a valid index into sessionList.
        if (sessionList.size() > 0) {
            ChatSessionBean currBean = sessionList.get(prePosition);
            if ("chat".equals(currBean.getChatType())) {
                // For single chats the draft and background key is mineId plus the peer's user id;
                // a blank draft leaves the box unchanged.
                if (!TextUtils.isEmpty(draftMap.get(mineId + currBean.getFromUserId()))) {
                    et_msg.setText(draftMap.get(mineId + currBean.getFromUserId()));
                }
                initBackground(mineId + currBean.getFromUserId());
                if (Tools.isLandscape(context)) {
                    Tools.fillUserInfo(context, currBean.getFromUserId(), titleTv, null, null);
                } else {
                    titleTv.setText(com.dorlanor.R.string.sChat);
                }
                // The more grid takes a mode: 0 for single chat, 1 for group, 2 for call-center,
                // the same values used in onPageSelected.
                chatsendmoreview.initData(0);
                groupSettingImg.setVisibility(View.GONE);
            } else if ("groupChat".equals(currBean.getChatType())) {
                if (!TextUtils.isEmpty(draftMap.get(mineId + currBean.getRoomID()))) {
                    et_msg.setText(draftMap.get(mineId + currBean.getRoomID()));
                }
                initBackground(mineId + currBean.getRoomID());
                if (Tools.isLandscape(context)) {
                    titleTv.setText(currBean.getRoomName());
                } else {
                    titleTv.setText(com.dorlanor.R.string.sChat);
                }
                chatsendmoreview.initData(1);
                groupSettingImg.setVisibility(View.VISIBLE);
            } else if ("callcenterChat".equals(currBean.getChatType())) {
                et_msg.setText(draftMap.get(mineId + currBean.getRoomID()));
                CallCenterRoomBean roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(currBean.getRoomID());
                if (roomBean != null) {
                    // Owners and members may open room settings, visitors may not; with no record
                    // the button keeps its layout visibility.
                    switch (roomBean.getCallcenterRole()) {
                        case Consts.CALLCENTER_ROLE_OWER:
                        case Consts.CALLCENTER_ROLE_MEMBER:
                            groupSettingImg.setVisibility(View.VISIBLE);
                            break;
                        case Consts.CALLCENTER_ROLE_VISTOR:
                            groupSettingImg.setVisibility(View.GONE);
                            break;
                    }
                }
                initBackground(mineId + currBean.getFromUserId());
                if (Tools.isLandscape(context)) {
                    titleTv.setText(Tools.getStringOrName(context, currBean.getRoomName()));
                } else {
                    titleTv.setText(com.dorlanor.R.string.sChat);
                }
                chatsendmoreview.initData(2);
            }
        }

        // The pager shows the fragments and the RecyclerTabLayout shows the sessions through
        // ChatTabAdapter; with auto selection off, tapping a tab moves the pager explicitly
        // through the click listener.
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(slidTabAdapter);
        adapter = new ChatTabAdapter(this, sessionList);
        tabLayout.setUpWithAdapterAndViewPager(adapter, mViewPager);
        tabLayout.setAutoSelectionMode(false);
        adapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        tabLayout.setCurrentItem(prePosition, false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Switches the shared input bar to the newly selected conversation. The header and
            // settings button are updated first, then the trimmed text in the box is stored as the
            // previous page's draft, panels, keyboard and voice playback are stopped, the new
            // page's draft is restored, and the fragment reloads with its background and grid
            // mode. prePosition is updated last because the draft step needs the old value.
            @Override
            public void onPageSelected(final int position) {
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                long id = 0;
                final ChatSessionBean bean = sessionList.get(position);
                if ("chat".equals(bean.getChatType())) {
                    groupSettingImg.setVisibility(View.GONE);
                    id = bean.getFromUserId();
                    if (Tools.isLandscape(context)) {
                        Tools.fillUserInfo(context, bean.getFromUserId(), titleTv, null, null);
                    } else {
                        titleTv.setText(com.dorlanor.R.string.sChat);
                    }
                } else if ("groupChat".equals(bean.getChatType())) {
                    groupSettingImg.setVisibility(View.VISIBLE);
                    id = bean.getRoomID();
                    if (Tools.isLandscape(context)) {
                        titleTv.setText(bean.getRoomName());
                    } else {
                        titleTv.setText(com.dorlanor.R.string.sChat);
                    }
                } else if ("callcenterChat".equals(bean.getChatType())) {
                    id = bean.getRoomID();
                    if (Tools.isLandscape(context)) {
                        titleTv.setText(Tools.getStringOrName(context, bean.getRoomName()));
                    } else {
                        titleTv.setText(com.dorlanor.R.string.sChat);
                    }
                    // The call-center role lookup runs in an AsyncTask; when it finishes it sets
                    // the room info on the fragment at this position and shows or hides the
                    // settings button by role.
                    new AsyncTask<String, Void, CallCenterRoomBean>() {

                        @Override
                        protected CallCenterRoomBean doInBackground(String... params) {
                            return CallCenterLogic.getInstance().getSelfInCallcenterInfo(bean.getRoomID());
                        }

                        @Override
                        protected void onPostExecute(CallCenterRoomBean result) {
                            super.onPostExecute(result);
                            if (result != null) {
                                ((CallcenterChatFragment) fragmentList.get(position)).setCurrCallcenterRoomInfo(result);
                                switch (result.getCallcenterRole()) {
                                    case Consts.CALLCENTER_ROLE_OWER:
                                    case Consts.CALLCENTER_ROLE_MEMBER:
                                        groupSettingImg.setVisibility(View.VISIBLE);
                                        break;
                                    case Consts.CALLCENTER_ROLE_VISTOR:
                                        groupSettingImg.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        }
                    }.execute();
                }
                // With mineId 100, leaving a group with room id 42 stores its text under key 142;
                // any exception skips the save.
                String msg = et_msg.getText().toString().trim();
                try {
                    ChatSessionBean previousBean = sessionList.get(prePosition);
                    long previousBeanId;
                    if ("chat".equals(previousBean.getChatType())) {
                        previousBeanId = previousBean.getFromUserId();
                    } else {
                        previousBeanId = previousBean.getRoomID();
                    }
                    draftMap.put(mineId + previousBeanId, msg);
                } catch (Exception e) {
                }

                // Closing the keyboard and panels before clearing keeps the new page from opening
                // with the old page's input state.
                Tools.hideKeyBoard(context);
                hideMoreView();
                // Cleared before the lookup so a conversation without a draft starts with an empty
                // box.
                et_msg.getText().clear();
                et_msg.clearFocus();
                ChatVoicePlayClickListener.stopCurrentPlayVoice();
                if (draftMap.containsKey(mineId + id)) {
                    String draft = draftMap.get(mineId + id);
                    et_msg.setText(draft);
                }

                // initData(true) asks the fragment to reload its messages; the background key is
                // the same sum of ids used for the draft.
                Fragment fragment = fragmentList.get(position);
                if (fragment instanceof MultiChatFragment) {
                    initBackground(mineId + id);
                    ((MultiChatFragment) fragment).initData(true);
                    chatsendmoreview.initData(1);
                } else if (fragment instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) fragment).resetReplyData();
                    initBackground(mineId + id);
                    ((CallcenterChatFragment) fragment).initData(true);
                    chatsendmoreview.initData(2);
                } else if (fragment instanceof SingleChatFragment) {
                    initBackground(mineId + id);
                    ((SingleChatFragment) fragment).initData(true);
                    chatsendmoreview.initData(0);
                }
                // Stored only after the previous page's draft has been saved above.
                prePosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


        // Any touch on the pager stops the current fragment's timer; returning false leaves
        // swiping intact.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Fragment fragment = getCurrentFragment();
                if (fragment instanceof MultiChatFragment) {
                    ((MultiChatFragment) fragment).clearTimer();
                }
                if (fragment instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) fragment).clearTimer();
                }
                if (fragment instanceof SingleChatFragment) {
                    ((SingleChatFragment) fragment).clearTimer();
                }

                return false;
            }
        });
        // Keeps every page alive, so the fragment objects in fragmentList stay the ones on screen
        // and their methods can be called at any time.
        mViewPager.setOffscreenPageLimit(sessionList.size());
    }

    /**
     * Reads the session list, the page to open first and whether the screen was started from
     * navigation. sessionList must be present because initData walks it; the position defaults to
     * 0 and the navigation flag to false.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        sessionList = (List<ChatSessionBean>) intent.getSerializableExtra("sessionList");
        prePosition = intent.getIntExtra("position", 0);
        isFromNavi = intent.getBooleanExtra("isFromNavi", false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Tapping the title and the search icon both open contact search.
            case com.dorlanor.R.id.title:
            case com.dorlanor.R.id.search_icon:
                intent = new Intent(this, ContactSearchActivity.class);
                startActivity(intent);
                break;
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            case R.id.real_time_loc_top_view:
                // During navigation the map is not opened from here and only a hint is shown;
                // otherwise the map is brought to front with CLEAR_TOP and asked to show the live
                // location.
                if (isFromNavi) {
                    Tools.showToast(com.dorlanor.R.string.sNavigationShareLocationTip);
                } else {
                    intent = new Intent(context, MapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("realtimeloc", true);
                    startActivity(intent);
                }
                break;
            case com.dorlanor.R.id.img_add:
                // The popup is built and shown on the first tap and reused afterwards at the
                // stored offset.
                if (contactPopWindow == null) {
                    initPopWindow();
                } else {
                    contactPopWindow.showAtLocation(addImg, Gravity.TOP | Gravity.RIGHT, 5, top);
                }
                break;
            case R.id.img_group:
                // recordPosition pins the page so a group name returned from management is written
                // to the right session. Only group management expects a result under MANAGE_CODE;
                // call-center management is started without one.
                Fragment mFragment = fragmentList.get(mViewPager.getCurrentItem());
                if (mFragment instanceof MultiChatFragment) {
                    this.intent = new Intent(this, ManageGroupActivity.class);
                    recordPosition = mViewPager.getCurrentItem();
                    ChatSessionBean bean = sessionList.get(recordPosition);
                    this.intent.putExtra("groupName", bean.getRoomName());
                    this.intent.putExtra("roomId", bean.getRoomID());
                    this.intent.putExtra("roomJid", bean.getRoomJid());
                    startActivityForResult(this.intent, MANAGE_CODE);
                } else if (mFragment instanceof CallcenterChatFragment) {
                    this.intent = new Intent(this, CallCenterManageActivity.class);
                    recordPosition = mViewPager.getCurrentItem();
                    ChatSessionBean bean = sessionList.get(recordPosition);
                    this.intent.putExtra("groupName", bean.getRoomName());
                    this.intent.putExtra("roomId", bean.getRoomID());
                    this.intent.putExtra("roomJid", bean.getRoomJid());
                    startActivity(this.intent);
                }

                break;
            case R.id.img_voice_key:
                // Switches between voice and text mode. Entering voice mode hides the text box,
                // emoji button, both panels and keyboard, and picks the keyboard icon by
                // DateUtils.isDayNight.
                if (recordbutton.getVisibility() == View.GONE) {
                    et_msg.setVisibility(View.GONE);
                    faceImg.setVisibility(View.GONE);
                    expressionview.setVisibility(View.GONE);
                    recordbutton.setVisibility(View.VISIBLE);
                    chatsendmoreview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    img_more.setSelected(false);
                    Tools.hideKeyBoard(et_msg, context);
                    if (DateUtils.isDayNight()) {
                        img_voice_key
                                .setImageResource(R.drawable.icon_chat_keyboard);
                    } else {
                        img_voice_key
                                .setImageResource(R.drawable.icon_chat_keyboard_night);
                    }
                } else {
                    // Leaving voice mode restores the text box and chooses send or more/voice
                    // controls from whether the box already holds text, matching the TextWatcher's
                    // rule.
                    if (et_msg.getVisibility() == View.GONE) {
                        et_msg.setVisibility(View.VISIBLE);
                        recordbutton.setVisibility(View.GONE);
                        img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                        faceImg.setVisibility(View.VISIBLE);
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            et_right_view.setOrientation(LinearLayout.VERTICAL);
                            img_more.setVisibility(View.GONE);
                            btnSend.setVisibility(View.VISIBLE);
                            img_voice_key.setVisibility(View.GONE);
                        } else {
                            et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                            img_more.setVisibility(View.VISIBLE);
                            img_voice_key.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.GONE);
                        }
                    }
                }

                break;

            // Cancelling a reply clears the banner and, for call-center rooms, the fragment's
            // reply target.
            case R.id.reply_cancel:
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                if(getCurrentFragment() instanceof CallcenterChatFragment){
                    ((CallcenterChatFragment)getCurrentFragment()).resetReplyData();
                }
                break;
            // Opening the emoji panel asks the keyboard to hide first, shows the panel 50 ms
            // later, caps the text at five lines after 200 ms and closes the more grid. Closing it
            // brings the keyboard back after 50 ms.
            case R.id.img_exp:
                if (expressionview.getVisibility() == View.GONE) {
                    faceImg.setSelected(true);
                    Tools.hideKeyBoard(et_msg, context);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            expressionview.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            et_msg.setMaxLines(5);
                        }
                    }, 200);
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                } else {
                    faceImg.setSelected(false);
                    expressionview.setVisibility(View.GONE);
                    Tools.showSoftInput(context, et_msg, 50);
                }
                break;

            // Opening the more grid follows the same delayed steps as the emoji panel, and also
            // leaves voice mode so the text box is visible again.
            case R.id.img_more:
                if (chatsendmoreview.getVisibility() == View.GONE) {
                    img_more.setSelected(true);
                    Tools.hideKeyBoard(et_msg, context);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            chatsendmoreview.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            et_msg.setMaxLines(5);
                        }
                    }, 200);
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    faceImg.setVisibility(View.VISIBLE);
                    recordbutton.setVisibility(View.GONE);
                    et_msg.setVisibility(View.VISIBLE);
                } else {
                    img_more.setSelected(false);
                    chatsendmoreview.setVisibility(View.GONE);
                }
                break;
            case R.id.btnSend:
                // The raw text, surrounding spaces included, goes to the current fragment; the box
                // is cleared afterwards, which resets the controls through the TextWatcher.
                String msg = et_msg.getText().toString();
                ArrayList<ImageItem> tempSelectBitmap = Bimp.tempSelectBitmap;
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof MultiChatFragment) {
                    ((MultiChatFragment) fragment).sendMsg(msg);
                }
                if (fragment instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) fragment).sendMsg(msg);
                    reply_view.setVisibility(View.GONE);
                    reply_to.setText("");
                    ((CallcenterChatFragment) fragment).resetReplyData();
                }
                if (fragment instanceof SingleChatFragment) {
                    ((SingleChatFragment) fragment).sendMsg(msg);
                }
                et_msg.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Handles the items of the contact popup; each one dismisses the popup before starting its
     * screen, and the own-QR page gets the user id from SettingUtil.
     */
    private View.OnClickListener contactListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.layout_create_group:
                    contactPopWindow.dismiss();
                    intent = new Intent(TabChatActivity.this,
                            CreateGroupActivity.class);
                    intent.putExtra("bOnlySelectContacts", true);
                    startActivity(intent);
                    break;
                case R.id.layout_add_people:
                    contactPopWindow.dismiss();
                    intent = new Intent(TabChatActivity.this,
                            AddFriendActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_scan_qrcode:
                    contactPopWindow.dismiss();
                    intent = new Intent(TabChatActivity.this,
                            QRScanActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_my_qrcode:
                    contactPopWindow.dismiss();
                    intent = new Intent(TabChatActivity.this,
                            QrPreviewActivity.class);
                    intent.putExtra("userId", SettingUtil.getInstance().getUserId());
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    //初始化弹窗
    private void initPopWindow() {
        // Focusable, outside-touchable and given a background drawable, so touches outside close
        // it. top is 70 dp in pixels, for example 210 px at density 3, and the popup is anchored
        // to the top right with a 5 px x offset. Item listeners are attached right after the first
        // show.
        contactPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_contact, null);
        contactPopWindow.setContentView(view);
        contactPopWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        contactPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        contactPopWindow.setFocusable(true);
        contactPopWindow.setTouchable(true);
        contactPopWindow.setBackgroundDrawable(getResources().getDrawable(
                com.dorlanor.R.drawable.bg_transparent));
        contactPopWindow.setOutsideTouchable(true);
        top = Tools.dip2px(this, 70);
        contactPopWindow.showAtLocation(addImg, Gravity.TOP | Gravity.RIGHT, 5, top);
        view.findViewById(R.id.layout_create_group).setOnClickListener(
                contactListener);
        view.findViewById(R.id.layout_add_people).setOnClickListener(
                contactListener);
        view.findViewById(R.id.layout_scan_qrcode).setOnClickListener(
                contactListener);
        view.findViewById(R.id.layout_my_qrcode).setOnClickListener(
                contactListener);
    }

    /**
     * Returns the fragment for the pager's current page; null only before initData has built the
     * list, and the current index must lie inside it.
     */
    private Fragment getCurrentFragment() {
        int i = mViewPager.getCurrentItem();
        return fragmentList == null ? null : fragmentList.get(i);
    }

    /**
     * Returns the session for the pager's current page, relying on the same alignment of
     * sessionList with the pages.
     */
    private ChatSessionBean getCurrentSession() {
        int i = mViewPager.getCurrentItem();
        return sessionList == null ? null : sessionList.get(i);
    }

    /**
     * Request codes for startActivityForResult; RESULT_PREVIEW_BACK is compared against result
     * codes instead. Each value is distinct so onActivityResult can tell the sources apart.
     */
    private final int MANAGE_CODE = 201;
    private final int KITKAT_LESS = 301;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int VIDIO_REQUEST_CODE = 304;
    private final int RESULT_PREVIEW_BACK = 901;
    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_LOCATION = 306;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;
    private final int REQUEST_HOTEL_FILTER = 310;

    /**
     * Any result with a groupName extra renames the session at recordPosition and refreshes the
     * tabs, and this runs before the cancel check. Cancelled results stop there; otherwise the
     * request code picks how the returned data is sent through the current fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        String groupName;
        if (data != null) {
            groupName = data.getStringExtra("groupName");
            if (groupName != null) {
                sessionList.get(recordPosition).setRoomName(groupName);
            }
            adapter.notifyDataSetChanged();
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        } else {
            switch (requestCode) {
                case MANAGE_CODE:
                    if (data != null) {
                        // bFinish marks a group that was left or deleted: its page is removed from
                        // both lists at the same index to keep them aligned.
                        boolean isDeleteGroup = data.getBooleanExtra("bFinish", false);
                        if (isDeleteGroup) {
                            fragmentList.remove(mViewPager.getCurrentItem());
                            sessionList.remove(mViewPager.getCurrentItem());
                            slidTabAdapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                            // The screen closes when no page remains or the current index no
                            // longer points inside the list.
                            if (fragmentList.size() != 0 && mViewPager.getCurrentItem() < fragmentList.size()) {
                                Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                                if (fragment instanceof MultiChatFragment) {
                                }
                                if (fragment instanceof SingleChatFragment) {
                                }
                            } else {
                                finish();
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_CONTACT:
                    // Expects data to be present; the chosen contact is turned into a share JSON
                    // by ToJsonUtils and sent by the current fragment.
                    ContactBean bean = (ContactBean) data.getSerializableExtra("contact");

                    String json = ToJsonUtils.getShareBoobuzJson(bean);
                    if (getCurrentFragment() instanceof SingleChatFragment) {
                        ((SingleChatFragment) getCurrentFragment()).shareBoobuzMsg(json);
                    } else if (getCurrentFragment() instanceof MultiChatFragment) {
                        ((MultiChatFragment) getCurrentFragment()).shareBoobuzMsg(json);
                    } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) getCurrentFragment()).shareBoobuzMsg(json);
                    }
                    break;
                case VIDIO_REQUEST_CODE:
                    String path = data.getStringExtra("path");
                    data.getLongExtra("duration", 0);
                    FileUtil.getFileType(path);
                    // Builds a 480 by 800 mini thumbnail of the video and saves it under a file
                    // name made from the current time in milliseconds.
                    Bitmap bitmap = FileUtil.getVideoThumbnail(path, 480, 800,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    String imgPath;
                    try {
                        imgPath = FileUtil.saveMyBitmap(
                                System.currentTimeMillis() + "", bitmap, context);
                        FileUtil.getFileType(imgPath);

                        Fragment videoFragment = getCurrentFragment();
                        if (videoFragment instanceof MultiChatFragment) {
                        }
                        if (videoFragment instanceof CallcenterChatFragment) {
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case KITKAT_LESS:

                    Fragment kitFragment = getCurrentFragment();
                    // The result code chooses the outcome: a code equal to KITKAT_LESS starts
                    // real-time location sharing, RESULT_PREVIEW_BACK only clears a call-center
                    // reply, and any other result sends the items in Bimp.tempSelectBitmap.
                    if (resultCode == KITKAT_LESS) {
                        if (kitFragment instanceof MultiChatFragment) {
                            ((MultiChatFragment) kitFragment).sendRealTimeLocation("real_time_location_start");
                        }
                        if (kitFragment instanceof CallcenterChatFragment) {
                            ((CallcenterChatFragment) kitFragment).sendRealTimeLocation("real_time_location_start");
                        }
                        if (kitFragment instanceof SingleChatFragment) {
                            kitFragment = (SingleChatFragment) kitFragment;
                            ((SingleChatFragment) kitFragment).sendRealTimeLocation("real_time_location_start");
                        }
                    } else if (resultCode == RESULT_PREVIEW_BACK) {
                        if (kitFragment instanceof CallcenterChatFragment) {
                            reply_view.setVisibility(View.GONE);
                            reply_to.setText("");
                            ((CallcenterChatFragment) kitFragment).resetReplyData();
                        }
                    } else {
                        List<ImageItem> list = Bimp.tempSelectBitmap;
                        if (kitFragment instanceof MultiChatFragment) {
                            ((MultiChatFragment) kitFragment).sendImgOrVideo(list);
                        }
                        if (kitFragment instanceof CallcenterChatFragment) {
                            ((CallcenterChatFragment) kitFragment).sendImgOrVideo(list);
                            reply_view.setVisibility(View.GONE);
                            reply_to.setText("");
                            ((CallcenterChatFragment) kitFragment).resetReplyData();
                        }
                        if (kitFragment instanceof SingleChatFragment) {
                            ((SingleChatFragment) kitFragment).sendImgOrVideo(list);
                        }
                        // The shared selection is cleared after sending so the next pick starts
                        // empty.
                        Bimp.tempSelectBitmap.clear();
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // Only a RESULT_TAKEN result sends; the captured items come from the same
                    // shared Bimp list, which is then cleared.
                    if (resultCode == CameraActivity.RESULT_TAKEN) {
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment instanceof SingleChatFragment) {
                            ((SingleChatFragment) currentFragment)
                                    .sendImgOrVideo(Bimp.tempSelectBitmap);
                        }
                        if (currentFragment instanceof MultiChatFragment) {
                            ((MultiChatFragment) currentFragment)
                                    .sendImgOrVideo(Bimp.tempSelectBitmap);
                        }
                        if (currentFragment instanceof CallcenterChatFragment) {
                            ((CallcenterChatFragment) currentFragment)
                                    .sendImgOrVideo(Bimp.tempSelectBitmap);
                        }
                        Bimp.tempSelectBitmap.clear();

                    }
                    break;
                case REQUEST_CODE_LOCATION:

                    break;
                case REQUEST_CODE_FILE:
                    // The content Uri is resolved to a file path through UriUtils before sending.
                    Uri originalUri = data.getData();
                    String filePath = UriUtils.getImageAbsolutePath((Activity) context, originalUri);
                    //向聊天窗口发送文件
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment instanceof SingleChatFragment) {
                        ((SingleChatFragment) currentFragment)
                                .sendFile(filePath);
                    }
                    if (currentFragment instanceof MultiChatFragment) {
                        ((MultiChatFragment) currentFragment)
                                .sendFile(filePath);
                    }
                    if (currentFragment instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) currentFragment)
                                .sendFile(filePath);
                    }
                    break;
                case REQUEST_HOTEL_FILTER:
                    // The filter string is forwarded unchanged to the current fragment's hotel
                    // list message.
                    String hotelFilter = data.getStringExtra("hotelfilter");
                    if (getCurrentFragment() instanceof SingleChatFragment) {
                        ((SingleChatFragment) getCurrentFragment()).sendHotelListMsg(hotelFilter);
                    }
                    if (getCurrentFragment() instanceof MultiChatFragment) {
                        ((MultiChatFragment) getCurrentFragment()).sendHotelListMsg(hotelFilter);
                    }
                    if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) getCurrentFragment()).sendHotelListMsg(hotelFilter);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adjusts the screen for rotation: landscape caps input at five lines, hides the tab strip and
     * uses 8 grid columns, while portrait shows the tabs with 5 columns. The header shows the peer
     * or room name in landscape and the plain chat title in portrait, and the current fragment
     * rebuilds its dialogs. The share dialog re-lays its window only when one has been created.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (shareAppDialog != null) {
            // 监听屏幕旋转
            shareAppDialog.initWindow();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (Tools.isLandscape(this)) {
            et_msg.setMaxLines(5);
            tabLayout.setVisibility(View.GONE);
            chatsendmoreview.setNumColumns(8);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            chatsendmoreview.setNumColumns(5);
        }

        expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (getCurrentFragment() instanceof SingleChatFragment) {
            ((SingleChatFragment) getCurrentFragment()).initdialog();
            if (Tools.isLandscape(this)) {
                Tools.fillUserInfo(context, getCurrentSession().getFromUserId(), titleTv, null, null);
            } else {
                titleTv.setText(com.dorlanor.R.string.sChat);
            }
        } else if (getCurrentFragment() instanceof MultiChatFragment) {
            if (Tools.isLandscape(this)) {
                titleTv.setText(getCurrentSession().getRoomName());
            } else {
                titleTv.setText(com.dorlanor.R.string.sChat);
            }
            ((MultiChatFragment) getCurrentFragment()).initdialog();
        } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
            if (Tools.isLandscape(this)) {
                titleTv.setText(Tools.getStringOrName(context, getCurrentSession().getRoomName()));
            } else {
                titleTv.setText(com.dorlanor.R.string.sChat);
            }
            ((CallcenterChatFragment) getCurrentFragment()).initdialog();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Message-table actions reload the current page only when it is of the matching kind, passing
     * on the isSetSelected extra; a session action refreshes the unread badges.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("db.chat.action.msg")) {
                    boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                    Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                    if (fragment instanceof SingleChatFragment) {
                        ((SingleChatFragment) fragment).initData(isSetSelected);
                    }
                } else if (action.equals("db.chat.action.session")) {
                    initTabData();
                } else if (action.equals("db.chat.action.multi.msg")) {
                    boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                    Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                    if (fragment instanceof MultiChatFragment) {
                        ((MultiChatFragment) fragment).initData(isSetSelected);
                    }
                } else if (action.equals("db.chat.action.callcenter.msg")) {
                    boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                    Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                    if (fragment instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) fragment).initData(isSetSelected);
                    }
                } else if (action.equals("action.show.group.chat.notification")) {
                    // Notification actions show a notice only when it belongs to a conversation
                    // other than the one on screen, compared by room id for groups and call-center
                    // rooms and by user id for single chats.
                    ChatSessionBean multiChatsBean = sessionList.get(mViewPager.getCurrentItem());
                    ChatSessionBean notiSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                    if (notiSessionBean.getRoomID() != multiChatsBean.getRoomID()) {
                        MultiChatLogic.getInstance().showNotice(
                                notiSessionBean, true);
                    }
                } else if (action.equals("action.show.single.chat.notification")) {
                    ChatSessionBean singleChatsBean = sessionList.get(mViewPager.getCurrentItem());
                    ChatSessionBean notiSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                    if (notiSessionBean.getFromUserId() != singleChatsBean.getFromUserId()) {
                        ChatLogic.getInstance().showNotice(notiSessionBean, true);
                    }
                } else if (action.equals("action.show.callcenter.chat.notification")) {
                    ChatSessionBean multiChatsBean = sessionList.get(mViewPager.getCurrentItem());
                    ChatSessionBean notiSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                    if (notiSessionBean.getRoomID() != multiChatsBean.getRoomID()) {
                        CallCenterLogic.getInstance().showNotice(
                                notiSessionBean, true);
                    }
                }
            }
        }
    };

    /**
     * Recounts unread messages for every session on a background thread, by peer user id for
     * single chats and by room jid for group and call-center rooms, storing each count in its
     * session bean. On the main thread it then updates the badge of each tab currently laid out;
     * tabs outside the visible range are not touched here.
     */
    private void initTabData() {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                for (int i = 0; i < sessionList.size(); i++) {
                    ChatSessionBean bean = sessionList.get(i);
                    int unReadCout;
                    // Sessions with no chat type, or an unknown one, keep their old count.
                    if (bean.getChatType() != null) {
                        if (bean.getChatType().equals("chat")) {
                            unReadCout = (int) ChatOperDb.getInstance()
                                    .findUnReadCount(bean.getFromUserId());
                            bean.setNotReadCount(unReadCout);
                        } else if (bean.getChatType().equals("groupChat")) {
                            unReadCout = (int) MultiChatOperDb.getInstance()
                                    .findUnReadCount(bean.getRoomJid());
                            bean.setNotReadCount(unReadCout);
                        } else if (bean.getChatType().equals("callcenterChat")) {
                            unReadCout = (int) CallcenterChatOperDb.getInstance().findUnReadCount(bean.getRoomJid());
                            bean.setNotReadCount(unReadCout);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                LinearLayoutManager manager = (LinearLayoutManager) tabLayout.getLayoutManager();
                for (int i = manager.findFirstVisibleItemPosition(); i <= manager.findLastVisibleItemPosition(); i++) {
                    View itemView = manager.findViewByPosition(i);
                    if (itemView != null) {
                        TextView unReadTv = (TextView) itemView.findViewById(com.dorlanor.R.id.unread_msg_number);
                        if (unReadTv != null) {
                            int unReadCount = sessionList.get(i).getNotReadCount();

                            // A count of 0 hides the badge; any other count is shown as a number.
                            if (unReadCount == 0) {
                                unReadTv.setVisibility(View.GONE);
                            } else {
                                unReadTv.setVisibility(View.VISIBLE);
                                unReadTv.setText("" + unReadCount);
                            }

                        }
                    }
                }
            }
        }.execute("hkjshk");
    }


    /**
     * Stores the box's trimmed text as the current conversation's draft, then writes every
     * draftMap entry: inserted when the table has none for that key, updated only when the stored
     * text differs. Empty drafts are written too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        // The key matches the rest of the class: mineId plus the user id for single chats and plus
        // the room id for every other type.
        ChatSessionBean currSession = sessionList.get(mViewPager.getCurrentItem());
        long id;
        if ("chat".equals(currSession.getChatType())) {
            id = currSession.getFromUserId();
            draftMap.put(mineId + id, et_msg.getText().toString().trim());
        } else {
            id = currSession.getRoomID();
            draftMap.put(mineId + id, et_msg.getText().toString().trim());
        }


        Iterator<Map.Entry<Long, String>> iter = draftMap.entrySet().iterator();
        Map.Entry<Long, String> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            id = entry.getKey();
            String draft = entry.getValue();
            ChatDraftBean bean = new ChatDraftBean();
            bean.setDraft(draft);
            bean.setUserIdOrRoomId(id);
            if (ChatDraftOperDb.getInstance().getDraft(id) == null) {
                ChatDraftOperDb.getInstance().saveDraft(bean);
            } else {
                ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(id);
                if (!chatDraftBean.getDraft().equals(draft)) {
                    ChatDraftOperDb.getInstance().updateDraft(bean, id);
                }

            }
        }
        // Backgrounds from the global backMap are saved on a worker thread, each one inserted or
        // overwritten.
        new Thread(new Runnable() {

            @Override
            public void run() {
                long id;
                Iterator<Map.Entry<Long, String>> iter = SynoriaApplication.backMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Long, String> entry = iter.next();
                    id = entry.getKey();
                    String back = entry.getValue();
                    ChatBackgroundBean bean = new ChatBackgroundBean();
                    bean.setBackground(back);
                    bean.setUserIdOrRoomId(id);
                    if (ChatBackgroundOperDb.getInstance().getBackground(id) == null) {
                        ChatBackgroundOperDb.getInstance().saveBackground(bean);
                    } else {
                        ChatBackgroundOperDb.getInstance().updateBackground(bean, id);
                    }
                }
            }
        }).start();

    }

    /**
     * Releases the EventBus subscription and both receivers registered in initReceiver; the fields
     * are nulled so a second pass does not unregister again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (tabChatReceiver != null) {
            unregisterReceiver(tabChatReceiver);
            tabChatReceiver = null;
        }
        if (dbChangeReceiver != null) {
            unregisterReceiver(dbChangeReceiver);
            dbChangeReceiver = null;
        }
    }

    /**
     * Keeps the pager's bottom margin equal to the open panel's height so messages are not hidden
     * under it: 0 when no panel is shown, and the more grid's height wins if both are.
     */
    @Override
    public void onGlobalLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewPager
                .getLayoutParams();
        int bottomMargin = lp.bottomMargin;
        if (!expressionview.isShown() && !chatsendmoreview.isShown()) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            if(expressionview.isShown()){
                lp.setMargins(0, 0, 0, expressionview.getHeight());
            }

            if(chatsendmoreview.isShown()){
                lp.setMargins(0, 0, 0, chatsendmoreview.getHeight());
            }
            // While a panel is open the current page's list is scrolled to the bottom on every
            // layout pass.
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof MultiChatFragment) {
                ((MultiChatFragment) fragment).scrollMyListViewToBottom();
            }
            if (fragment instanceof CallcenterChatFragment) {
                ((CallcenterChatFragment) fragment).scrollMyListViewToBottom();
            }
            if (fragment instanceof SingleChatFragment) {
                ((SingleChatFragment) fragment).scrollMyListViewToBottom();
            }


        }
        // Layout params are reapplied only on change, since setting them requests a new layout and
        // would trigger this listener again.
        if (lp.bottomMargin != bottomMargin) {
            mViewPager.setLayoutParams(lp);
        }
    }

    /**
     * Resize kinds carried in arg1 of MSG_RESIZE.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;

    /**
     * Receives the actions registered in initReceiver and hands each to the current fragment when
     * its kind matches; updates meant for another kind of chat are dropped.
     */
    public class TabChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("single_msg_state")) {
                ChatMsgBean bean = (ChatMsgBean) intent.getSerializableExtra("msgbean");
                if (getCurrentFragment() instanceof SingleChatFragment) {
                    ((SingleChatFragment) getCurrentFragment()).updateMsg(bean);
                }
            } else if (action.equals("single_msg_state")) {
                ChatMsgBean bean = (ChatMsgBean) intent.getSerializableExtra("msgbean");
                if (getCurrentFragment() instanceof SingleChatFragment) {
                    ((SingleChatFragment) getCurrentFragment()).updateMsg(bean);
                }
            } else if (action.equals("multi_msg_state")) {
                MultiChatMsgBean bean = (MultiChatMsgBean) intent.getSerializableExtra("msgbean");
                if (getCurrentFragment() instanceof MultiChatFragment) {
                    ((MultiChatFragment) getCurrentFragment()).updateMsg(bean);
                }
            } else if (action.equals("callcenter_msg_state")) {
                CallCenterChatMsgBean bean = (CallCenterChatMsgBean) intent.getSerializableExtra("msgbean");
                if (getCurrentFragment() instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) getCurrentFragment()).updateMsg(bean);
                }
            } else if (action.equals("single_chat_send_image")) {
                // A picked media item is sent as video or image by isVideo, through whichever kind
                // of fragment is current.
                ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
                if (imageItem.isVideo()) {
                    if (getCurrentFragment() instanceof SingleChatFragment) {
                        ((SingleChatFragment) getCurrentFragment()).sendVideo(imageItem);
                    }
                    if (getCurrentFragment() instanceof MultiChatFragment) {
                        ((MultiChatFragment) getCurrentFragment()).sendVideo(imageItem);
                    }
                    if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) getCurrentFragment()).sendVideo(imageItem);
                    }
                } else {
                    if (getCurrentFragment() instanceof SingleChatFragment) {
                        ((SingleChatFragment) getCurrentFragment()).sendImg(imageItem);
                    }
                    if (getCurrentFragment() instanceof MultiChatFragment) {
                        ((MultiChatFragment) getCurrentFragment()).sendImg(imageItem);
                    }
                    if (getCurrentFragment() instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) getCurrentFragment()).sendImg(imageItem);
                    }
                }

            } else if (action.equals("real_time_loc_userid")) {
                // Refreshes the avatars in the live-location top bar.
                realTimeLocTopView.notifyUserHeader();
            } else if (action.equals("com.action.recent_emoji_change")) {
                List<ExpressionBean> historyExps = ExpressionOperDb.getInstance().getHistoryExp();
                // Sorts newest first: compare returns 1 when lhs is older, so times 5 and 9 put 9
                // ahead. The encodings then feed the recent row of the emoji panel in that order.
                Collections.sort(historyExps, new Comparator<ExpressionBean>() {
                    @Override
                    public int compare(ExpressionBean lhs, ExpressionBean rhs) {
                        return lhs.getTime() < rhs.getTime() ? 1 : lhs.getTime() == rhs.getTime() ? 0 : -1;
                    }
                });
                String[] historyExpsArray = new String[historyExps.size()];
                for (int i = 0; i < historyExps.size(); i++) {
                    historyExpsArray[i] = historyExps.get(i).getEncoding();
                }
                expressionview.emoji_exp.initHistoryExp(historyExpsArray);
            }
        }
    }

}
