/*
 * Runs a call-center chat room screen: it reads the session and room from the launching intent,
 * builds the input bar and puts a CallcenterChatFragment in the content area, and that fragment
 * shows and sends the messages. The input bar switches between text mode, voice-record mode, an
 * expression panel and a "more" panel, and the content's bottom margin follows whichever panel is
 * open. Broadcast receivers and an EventBus subscription pass outside updates (message state,
 * database changes, shared places, picked images) on to the fragment. The draft text is stored
 * under the key mineId+roomId on pause and destroy, and restored on create. onCreate must run
 * getIntentData before initView and initData, because both read sessionBean; the fragment field is
 * only set inside initData.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.CallcenterChatFragment;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.ShareAppDialog;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.ExpressionOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.HotelFilterMsgActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UriUtils;
import com.synoria.views.ChatCallDialog;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.views.SwipeBaseFragmentActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for clicks from every input-bar button in onClick, and for layouts of both bottom panels
 * in onGlobalLayout, which keeps the message area above an open panel.
 */
public class CallcenterChatActivity extends SwipeBaseFragmentActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Holds the activity itself, so anonymous listeners, timer tasks and inner receivers can start
     * activities and reach services.
     */
    private Context context = this;
    private TextView title;
    private ImageView reply_cancel;
    private EditText et_msg;
    private TextView btnSend;
    private RecordButton recordbutton;
    private ImageView img_back;
    private ImageView img_more;
    private ImageView img_voice_key;
    private View faceImg;
    private ChatExpressionView expressionview;
    private ChatSendMoreView chatsendmoreview;
    private ShareAppDialog shareAppDialog;

    private FrameLayout fl_content;
    private LinearLayout et_right_view;
    private RealTimeLocTopView realTimeLocTopView;
    private LinearLayout reply_view;
    private TextView reply_to;
    /**
     * The current user's id from SettingUtil. Adding it to roomId gives the numeric key for drafts
     * and backgrounds: user 1000 in room 25 gives key 1025.
     */
    private long mineId;
    /**
     * Both observers report to this activity's onGlobalLayout, which is where the content margin
     * is resized.
     */
    private ViewTreeObserver vto;
    private ViewTreeObserver vto_more;//chatsendmoreView

    //调整输入框布局变化监听
    private ResizeLayout resize_layout;
    private CallCenterMsgReceiver callCenterMsgReceiver;
    private SendImageReceiver sendImageReceiver;
    private  File file;

    /**
     * The room id copied from sessionBean in getIntentData; used for the draft and background
     * keys.
     */
    private long roomId;
    private ChatDbChangeReceiver dbChangeReceiver;
    private View groupChatBtn;

    /**
     * Assigned on a background thread started in initReceiver, so getTransferUtility can return
     * null until that thread has finished.
     */
    private TransferUtility transferUtility;

    private Intent intent;
    /**
     * Intent flag that opens the screen in voice-record mode. It hides the expression button and
     * blocks the real-time location map.
     */
    private boolean isFromNavi;
    private CallcenterChatFragment fragment;

    private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;

    private String backgroundpath;
    /**
     * The shared background image for every chat, used when this room has no background file of
     * its own.
     */
    private File all_back_file;

    /**
     * Looked up in initView from the room id; only its role decides whether the manage-group
     * button is shown.
     */
    private CallCenterRoomBean callcenterBean;

    private ChatSessionBean sessionBean;
    /**
     * Intent flag: when true, initView opens the keyboard and focuses the text field after a 500
     * ms delay.
     */
    private boolean softinput;

    private RecentEmojiChangedReceiver recentEmojiChangedReceiver;
    /**
     * Main-thread handler for work that is started elsewhere. INIT_BG shows a bitmap decoded on a
     * worker thread. MSG_RESIZE comes from the layout resize listener: it scrolls the list to the
     * bottom when the layout has shrunk a lot, then caps the text field at the new layout height.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch(what)
            {
                case INIT_BG:
                    img_back.setImageBitmap((Bitmap) msg.obj);
                    break;
                case MSG_RESIZE:
                    // arg1 is BIGGER or SMALLER as chosen in OnResize, and arg2 is the new layout
                    // height in pixels.
                    if(msg.arg1==SMALLER)
                    {
                        fragment.selectListViewBottom();
                    }
                    et_msg.setMaxHeight(msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * INIT_BG and BIGGER have the same value but are read from different fields (what and arg1),
     * so they don't clash.
     */
    private final int INIT_BG = 1;
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;

    /**
     * A second main-thread handler for text-field work posted from background threads, since views
     * may only be changed on the main thread.
     */
    private final int HANDLER_EDITTEXT = 101;//弹出软键盘
    private final int HANDLER_EDIT = 102;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_EDITTEXT:
                    // Puts the cursor at the end of any restored draft before the field takes
                    // focus.
                    et_msg.setSelection(et_msg.getText().length());
                    et_msg.setFocusable(true);
                    et_msg.setFocusableInTouchMode(true);
                    et_msg.requestFocus();
                    break;
                case HANDLER_EDIT:
                    // Inserts the expression ImageSpan built on a worker thread at the current
                    // cursor position.
                    et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };
    private final int MSG_RESIZE = 31;

    /**
     * Request code of the gallery picker. In onActivityResult its result code picks the action,
     * not just success or cancel.
     */
    private final int KITKAT_LESS = 301;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int VIDIO_REQUEST_CODE = 304;
    /**
     * A result code, not a request code: the gallery picker returns it to say only that the reply
     * state should be cleared.
     */
    private final int RESULT_PREVIEW_BACK = 901;
    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_LOCATION = 306;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;
    private final int REQUEST_HOTEL_FILTER = 310;
    /**
     * Room info handed to the fragment. It comes from the intent extra or, when that is missing,
     * from CallCenterLogic.
     */
    CallCenterRoomBean callCenterRoomBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceiver();
        setContentView(R.layout.activity_call_center_chat);
        getIntentData();
        initView();
        initData();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs the app's own back handling, then still passes the key to super, so the default
        // back behaviour happens as well.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            JumpUtils.dealBackLogic(context);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers this activity on EventBus for SharePoiEvent, fetches the S3 TransferUtility off
     * the main thread, and registers five receivers, each on its own app-defined action. All are
     * released in onDestroy.
     */
    private void initReceiver() {
        EventBus.getDefault().register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                transferUtility = AmazonS3Util.getTransferUtility();
            }
        }).start();
        realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
        IntentFilter realTimeLocUserIdFilter = new IntentFilter();
        realTimeLocUserIdFilter.addAction("real_time_loc_userid");
        registerAppReceiver(realTimeLocUserIdReceiver, realTimeLocUserIdFilter);
        sendImageReceiver = new SendImageReceiver();
        IntentFilter singleChatSendImageFilter = new IntentFilter();
        singleChatSendImageFilter.addAction("single_chat_send_image");
        registerAppReceiver(sendImageReceiver, singleChatSendImageFilter);
        // The database-change receiver gets its two actions handled through dbChangeListener
        // instead of a subclass of its own.
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.callcenter.msg");
        filterIntent.addAction("action.show.callcenter.chat.notification");
        registerAppReceiver(dbChangeReceiver, filterIntent);
        callCenterMsgReceiver = new CallCenterMsgReceiver();
        IntentFilter callCenterMsgReceiverFilter = new IntentFilter();
        callCenterMsgReceiverFilter.addAction("callcenter_msg_state");
        registerAppReceiver(callCenterMsgReceiver, callCenterMsgReceiverFilter);
        recentEmojiChangedReceiver = new RecentEmojiChangedReceiver();
        IntentFilter recentEmojiChangedReceiverFilter = new IntentFilter();
        recentEmojiChangedReceiverFilter.addAction("com.action.recent_emoji_change");
        registerAppReceiver(recentEmojiChangedReceiver, recentEmojiChangedReceiverFilter);
    }

    /**
     * On Android 13 (TIRAMISU) and later, a receiver registered at runtime must state whether it
     * is exported. RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. Older
     * versions take the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Can return null while the background thread from initReceiver is still running.
     */
    public TransferUtility getTransferUtility() {
        return transferUtility;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-zero SynoriaApplication.realTimeLocId means a real-time location share is running,
        // so the top bar is shown. The stop listener sets it back to 0.
        if(SynoriaApplication.realTimeLocId==0){
            realTimeLocTopView.setVisibility(View.GONE);
        }else{
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }
        // Wakes the screen through the app-wide wake lock when the chat comes back while the
        // screen is off.
        if(SynoriaApplication.localWakeLock!=null&&!SynoriaApplication.localPowerManager.isScreenOn()){
            SynoriaApplication.localWakeLock.acquire();
        }
    }

    private String backPath;

    /**
     * Picks the background for chat key id and decodes it off the main thread. The per-chat path
     * in backMap is used when it is a file; otherwise the all-chats image is used if that exists.
     * The marker "delete" overrides both, and decoding that path gives a null bitmap, which clears
     * the image.
     */
    public void initBackground(long id) {
        String deleteBackPath = SynoriaApplication.backMap.get(id);
        // Kept in a field because the worker thread below reads it when it runs.
        backPath = SynoriaApplication.backMap.get(id);

        //没有单独背景时使用所有聊天的背景图片
        if (!Tools.isFile(backPath) && Tools.isFile(all_back_file)) {
            backPath = all_back_file.getAbsolutePath();
        }
        if (deleteBackPath != null && deleteBackPath.equals("delete")) {
            backPath = deleteBackPath;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // BitmapFactory.decodeFile returns null when the path can't be decoded, and that
                // null is passed on to the ImageView.
                bitmap = BitmapFactory.decodeFile(backPath);
                // The view can't be touched from this thread, so the bitmap goes to mHandler as an
                // INIT_BG message.
                Message message = mHandler.obtainMessage();
                message.what = INIT_BG;
                message.obj = bitmap;
                mHandler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Delegates to the fragment, so it must not be called before initData has created it.
     */
    public void clearTimer() {
        fragment.clearTimer();
    }

    private void initView() {
        title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        // Room names containing "%-1*!" get the default group name. Any other name is looked up as
        // a string resource by its own text; a name with no matching resource is shown as it is.
        if (sessionBean.getRoomName().contains("%-1*!"))
            title.setText(com.dorlanor.R.string.sDefaultGroupName);
        else
            title.setText(Tools.getStringOrName(context, sessionBean.getRoomName()));
        // The manage-group button starts hidden in the layout. It is shown only to a member or
        // owner of this call center.
        groupChatBtn = findViewById(com.dorlanor.R.id.img_manage_group);
        callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());
        if(callcenterBean !=null && (callcenterBean.getCallcenterRole()==Consts.CALLCENTER_ROLE_MEMBER || callcenterBean.getCallcenterRole()==Consts.CALLCENTER_ROLE_OWER)){
            groupChatBtn.setVisibility(View.VISIBLE);
        }
        realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
        reply_view = (LinearLayout) findViewById(R.id.reply_view);
        reply_to = (TextView) findViewById(R.id.reply_to);
        reply_cancel = (ImageView) findViewById(R.id.reply_cancel);

        resize_layout = (ResizeLayout) findViewById(R.id.resize_layout);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        img_back = (ImageView) findViewById(R.id.img_back);
        et_msg = (EditText) findViewById(R.id.et_msg);
        // Landscape gets 5 lines, the same cap onConfigurationChanged applies later.
        if (Tools.isLandscape(this)) {
            et_msg.setMaxLines(5);
        }
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        chatsendmoreview.initData(2);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        // Both panels' observers are registered so that opening, closing or resizing either one
        // updates the content margin.
        vto = expressionview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        vto_more = chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(this);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        recordbutton.setIsFromNavi(isFromNavi);
        faceImg = findViewById(R.id.img_exp);
        et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);
        // Navigation mode starts in voice input: the text field and expression button are hidden,
        // and the voice key shows the keyboard icon for switching back.
        if(isFromNavi){
            faceImg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }
        clicklitener();
        if(softinput){
            // After 500 ms, so the layout is ready, the keyboard is toggled from the timer thread.
            // The focus and cursor work goes to handler, because it must run on the main thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask(){
                public void run() {
                    InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    Message message = new Message();
                    message.what = HANDLER_EDITTEXT;
                    handler.sendMessage(message);
                }
            }, 500);
        }
    }
    /**
     * Connects every input-bar control and callback to this activity; called once from initView
     * after all views are found.
     */
    private void clicklitener() {
        realTimeLocTopView.setOnClickListener(this);
        reply_cancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        groupChatBtn.setOnClickListener(this);
        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {

            @Override
            public void expItemClick(int id, String exp) {
                //点击空白删除键
                if(id == 0 &&exp.equals("delete")){
                    int selectionStart = et_msg.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            if (!ExpressionUtil.isEmojiCharacter(codePoint)) {//不是emoji表情
                                et_msg.getEditableText().delete(len - 2, selectionStart);
                            } else
                                et_msg.getEditableText().delete(tempStr.length() - 1, selectionStart);
                        }
                    }
                }else{
                    // Decodes the expression's drawable by resource id on a worker thread and
                    // scales it to 58% (100x100 becomes 58x58). It then wraps it in an ImageSpan
                    // that covers the exp text, so the field shows the picture while its text
                    // stays the code string.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            matrix.postScale(0.58f,0.58f); //长和宽放大缩小的比例
                            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                            ImageSpan imageSpan = new ImageSpan(context, bitmap);
                            String str = exp;
                            SpannableString spannableString = new SpannableString(str);
                            spannableString.setSpan(imageSpan, 0, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Handed to handler as HANDLER_EDIT, because inserting into the
                            // EditText has to happen on the main thread.
                            handler.sendMessage(handler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }});
        // Emoji panel: "delete" uses the same one-or-two-char rule as the expression panel, and
        // any other emoji is inserted at the cursor as plain text.
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener(){
            @Override
            public void emojiItemClick(String exp) {
                //点击空白删除键
                if(exp.equals("delete")){
                    int selectionStart = et_msg.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            if (!ExpressionUtil.isEmojiCharacter(codePoint)) {//不是emoji表情
                                et_msg.getEditableText().delete(len - 2, selectionStart);
                            } else
                                et_msg.getEditableText().delete(tempStr.length() - 1, selectionStart);
                        }
                    }
                }else{
                    et_msg.getText().insert(et_msg.getSelectionStart(),exp);
                }
            }
        });
        // Switches the right side of the bar. An empty field shows more and voice side by side
        // with send hidden. Non-empty text shows only send, stacked vertically, but only in text
        // mode: while the record button is visible nothing changes.
        et_msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if ("".equals(et_msg.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    if(recordbutton.getVisibility()!=View.VISIBLE){
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.GONE);
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Touching the text field closes both bottom panels. Returning false lets the EditText
        // still handle the touch, so it takes focus and opens the keyboard.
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
        // A null audioPath means nothing was recorded, so nothing is sent. The reply target is
        // cleared either way.
        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            public void onFinishedRecord(String audioPath,long time) {
                if(audioPath != null)
                    fragment.sendVoice(audioPath,time);
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                fragment.resetReplyData();
            }
        });
        // A GIF choice is sent at once as a text message holding its string. It is never put in
        // the input field.
        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {

            @Override
            public void gifItemClick(String msg) {
                fragment.sendMsg(msg);
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                fragment.resetReplyData();
            }
        });
        // position is the string-resource id of the tapped item's label, so each case matches one
        // label. Every branch closes the panels and keyboard afterwards.
        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {

            @Override
            public void onClickMoreFuctionItemListener(int position) {
                switch (position) {
                    case com.dorlanor.R.string.sChatSendCamera:
                        // Without the CAMERA permission only a toast is shown; the camera activity
                        // is not started.
                        if(Tools.checkPermissionGranted(context,"android.permission.CAMERA")){
                        	intent = new Intent(context, CameraActivity.class);
                        	intent.putExtra("sendType", "chat");
                        	startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        }else{
                            Tools.showToast(com.dorlanor.R.string.sCameraForbidTip);
                        }
                    	hideMoreView();
                        break;
                    case com.dorlanor.R.string.sChatVoiceCall:
                        Tools.showToast(com.dorlanor.R.string.sFunctionNotSupportByCallcenter);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sChatVideoCall:
                        Tools.showToast(com.dorlanor.R.string.sFunctionNotSupportByCallcenter);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sShareLocation:
                        Tools.showToast(com.dorlanor.R.string.sFunctionNotSupportByCallcenter);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sPlace:
                        // These global values mark that a place is being picked for a call-center
                        // chat. onEventMainThread acts on a SharePoiEvent only when its type
                        // matches, and then sets currState back to default.
                        SynoriaApplication.chatType = Consts.callcenter_chat;
                        SynoriaApplication.currState = Consts.STATE_SEND_LOCATION;
                    	intent = new Intent(context, SearchActivity.class);
                    	intent.putExtra("isShowMapSelectedBtn", true);
                    	startActivity(intent);
                    	hideMoreView();
                        break;
                    case com.dorlanor.R.string.sContact:
                    	intent = new Intent(context, CreateGroupActivity.class);
                    	intent.putExtra("bShareBoobuz", true);
                    	startActivityForResult(intent, REQUEST_CODE_CONTACT);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sList:
                    	intent = new Intent(context, HotelFilterMsgActivity.class);
                    	startActivityForResult(intent, REQUEST_HOTEL_FILTER);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sApp:
                        // Each of the four app buttons sends a fixed share tag through the
                        // fragment and closes the dialog; cancel only closes it.
                        shareAppDialog = new ShareAppDialog(context);
                        shareAppDialog.setOnDialogClickListener(new ShareAppDialog.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(int id) {
                                switch(id){
                                    case com.dorlanor.R.id.cancel:
                                        shareAppDialog.dismiss();
                                        break;
                                    case R.id.map:
                                        //分享App-Map
                                        fragment.sendShareAppMsg("Boobuz_Map");
                                        shareAppDialog.dismiss();
                                        break;
                                    case R.id.booking:
                                        //分享App-Booking
                                        fragment.sendShareAppMsg("Boobuz_Booking");
                                        shareAppDialog.dismiss();
                                        break;
                                    case R.id.trip:
                                        //分享App-Trip
                                        fragment.sendShareAppMsg("Boobuz_Trip");
                                        shareAppDialog.dismiss();
                                        break;
                                    case R.id.buz:
                                        //分享App-Buzz
                                        fragment.sendShareAppMsg("Boobuz_Buzz");
                                        shareAppDialog.dismiss();
                                        break;
                                }
                            }
                        });
                        shareAppDialog.show();
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sFile:
                        // The system picker offers any MIME type, but only openable content;
                        // onActivityResult turns the returned URI into a file path.
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(intent, REQUEST_CODE_FILE);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sFromGallery:
                        intent = new Intent(context, LocalImageListActivity.class);
                        // Sets the global picker limits for this chat (13 items in all, up to 3
                        // videos and 10 photos); onDestroy sets the total back to 4.
                        Bimp.CAN_ADD_MAX_COUNT = 13;
                        Bimp.MAX_VIDEO_COUNT=3;
                        Bimp.MAX_PHOTO_COUNT = 10;
                        intent.putExtra("sendType", "chat");
                        intent.putExtra("type", 4);
                        startActivityForResult(intent, KITKAT_LESS);
                        hideMoreView();
                        break;
                    default:
                        break;
                }
            }
        });

        // Treats the layout as SMALLER only when the height drops by more than 400 px, as when the
        // keyboard opens. For example, 1800 to 1000 is SMALLER, while 1800 to 1600, or any growth,
        // is BIGGER. The result and new height go to mHandler and are applied there.
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change =BIGGER;
                if (h < oldh) {
                    if(Math.abs(h - oldh)>400)
                    {
                        change = SMALLER;
                    }
                }
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                msg.arg2 = h;
                mHandler.sendMessage(msg);
            }
        });
        // Ends the running real-time location share. A "singlechat" share sends the end message
        // through ChatLogic to the user; any other type sends it through MultiChatLogic to the
        // room jid. Both paths then stop the global timer, clear the shared user ids and set
        // realTimeLocId to 0, and leave navigation sharing if the navigation system was started.
        realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
            @Override
            public void realTimeLocStop() {
                realTimeLocTopView.setVisibility(View.GONE);
                if(SynoriaApplication.realTimeLocType.equals("singlechat")){
                    ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
                    if(SynoriaApplication.timer!=null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if(SynoriaApplication.getInstance().userIds!=null)
                        SynoriaApplication.getInstance().userIds.clear();
                    SynoriaApplication.realTimeLocId = 0;
                    if(Constant.bInitNavSystem)
                        PositionLogic.exitChatShareLocation();
                }else{
                    MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid,SynoriaApplication.realTimeLocId,"real_time_location_end", SynoriaApplication.roomName, null);
                    if(SynoriaApplication.timer!=null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if(SynoriaApplication.getInstance().userIds!=null)
                        SynoriaApplication.getInstance().userIds.clear();
                    SynoriaApplication.realTimeLocId = 0;
                    if(Constant.bInitNavSystem)
                        PositionLogic.exitChatShareLocation();
                }
            }
        });
    }
    /**
     * Turning the speaker on also sets MODE_NORMAL. Turning it off sets MODE_IN_COMMUNICATION,
     * which sends playback to the earpiece. The app-wide AudioManager is changed, so the route
     * stays after this screen closes.
     */
    public void setSpeakerEnabled(boolean enable) {
        AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (enable) {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every cancelled result stops here, so the branches below only see other result codes.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 201:
            {
                // A result for request 201 carrying bFinish true closes this chat.
                if (data != null) {
                    boolean isDeleteGroup = data.getBooleanExtra("bFinish", false);
                    if (isDeleteGroup)
                        finish();
                }
            }
            break;
            case KITKAT_LESS:
            {
                switch (resultCode) {
                    case 301://开启实时共享
                        // Result 301 from the picker starts a real-time location share, but only
                        // when no share timer is running; otherwise the user is told to stop the
                        // current share first.
                        if(SynoriaApplication.timer==null){
                            fragment.sendRealTimeLocation("real_time_location_start");
                        }else{
                            Tools.showToast(com.dorlanor.R.string.sChatStopCurrentShare);
                        }
                        break;
                    case RESULT_PREVIEW_BACK:
                        reply_view.setVisibility(View.GONE);
                        reply_to.setText("");
                        fragment.resetReplyData();
                        break;
                    default:
                        // Any other picker result sends the items held in the shared
                        // Bimp.tempSelectBitmap list. The fragment gets that list itself, and it
                        // is cleared right after the call.
                        List<ImageItem> list = Bimp.tempSelectBitmap;
                        fragment.sendImgOrVideo(list);
                        Bimp.tempSelectBitmap.clear();
                        reply_view.setVisibility(View.GONE);
                        reply_to.setText("");
                        fragment.resetReplyData();
                        break;
                }
            }
            break;
            case VIDIO_REQUEST_CODE:
            {
                String path = data.getStringExtra("path");
                long duration =data.getLongExtra("duration",0);
                int fileType = FileUtil.getFileType(path);
                // Makes a 480x800 mini thumbnail of the recorded video and saves it under a name
                // built from the current time in ms. If saving throws, the error is only printed
                // and the reply state is left as it was.
                Bitmap bitmap = FileUtil.getVideoThumbnail(path, 480,800, MediaStore.Video.Thumbnails.MINI_KIND);
                try {
                    String imgPath= FileUtil.saveMyBitmap( System.currentTimeMillis()+"",bitmap,context);
                    fileType = FileUtil.getFileType(imgPath);

                    reply_view.setVisibility(View.GONE);
                    reply_to.setText("");
                    fragment.resetReplyData();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
            case REQUEST_CODE_CAMERA:
            {
                // Only the camera's RESULT_TAKEN code sends anything; the captured items are read
                // from the same shared Bimp list, which is then cleared.
                if (resultCode == CameraActivity.RESULT_TAKEN) {
                    fragment.sendImgOrVideo(Bimp.tempSelectBitmap);
                    Bimp.tempSelectBitmap.clear();
                }
            }
            break;
            case REQUEST_CODE_FILE:{
                // UriUtils turns the content URI into an absolute path, which the fragment sends
                // as a file.
                String filePath=UriUtils.getImageAbsolutePath((Activity) context,data.getData());
                fragment.sendFile(filePath);
            }
            break;
            case REQUEST_CODE_CONTACT:
            {
                // The chosen contact is turned into the share JSON and sent as a card message.
                ContactBean bean= (ContactBean) data.getSerializableExtra("contact");
                String json= ToJsonUtils.getShareBoobuzJson(bean);
                fragment.shareBoobuzMsg(json);
            }
            break;
            case REQUEST_HOTEL_FILTER:{
                String hotelFilter=data.getStringExtra("hotelfilter");
                fragment.sendHotelListMsg(hotelFilter);
            }
            break;
        }
    }


    /**
     * 隐藏底部更多view
     */
    public void hideMoreView(){
        if (chatsendmoreview.isShown()) {
            chatsendmoreview.setVisibility(View.GONE);
            img_more.setSelected(false);
        }
        if (expressionview.isShown()) {
            expressionview.setVisibility(View.GONE);
            faceImg.setSelected(false);
        }
        Tools.hideKeyBoard(et_msg,context);
    }

    /**
     * Loads the draft and backgrounds, then builds the fragment. all_back_file must be set before
     * initBackground runs, because the fallback check reads it.
     */
    private void initData() {
        backgroundpath = Tools.getChatBackgroundPath(context);
        all_back_file = new File(backgroundpath,"chat_all_background.jpeg");

        // 从草稿箱中加载草稿
        ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId+roomId);
        // Only a non-empty draft is put back, so a saved empty draft leaves the field blank.
        if (chatDraftBean!=null && !TextUtils.isEmpty(chatDraftBean.getDraft()))
            et_msg.setText(chatDraftBean.getDraft());
        List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
        if(backs!=null){
            for(int i = 0;i<backs.size();i++){
                // Fills the app-wide backMap with every stored background before initBackground
                // looks up this chat's key.
                SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(), backs.get(i).getBackground());
            }
        }
        initBackground(mineId+roomId);
        fragmentManager = getSupportFragmentManager();
        fragment = new CallcenterChatFragment();
        fragment.setCurrCallcenterRoomInfo(callCenterRoomBean);
        // Both fragment callbacks close the panels and keyboard, so tapping or scrolling the
        // message list dismisses the input extras.
        fragment.setHideMoreClickListener(new CallcenterChatFragment.MultiHideMoreClickListener() {
            @Override
            public void hideMoreClickListen() {
                hideMoreView();
            }
        });
        fragment.setListViewScrollCallBack(new CallcenterChatFragment.MultiListViewScrollCallBack() {
            @Override
            public void scrollBack() {
                hideMoreView();
            }
        });
        // The fragment reads the session, the title flag and navigation mode from these arguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("ChatSessionBean", sessionBean);
        bundle.putBoolean("bShowTitle", true);
        bundle.putBoolean("isFromNavi", isFromNavi);

        fragment.setArguments(bundle);
        // replace drops any fragment already in fl_content before this one is added.
        fragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit();
        fragment.initBackground();
    }

    private FragmentManager fragmentManager;

    /**
     * The ChatSessionBean extra is required: its room id is read without a null check. Room info
     * falls back to CallCenterLogic when the intent doesn't carry it.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        sessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
        isFromNavi = intent.getBooleanExtra("isFromNavi", false);
        callCenterRoomBean = (CallCenterRoomBean) intent.getSerializableExtra("CallCenterRoomBean");
        if(callCenterRoomBean==null)
            callCenterRoomBean=CallCenterLogic.getInstance().getSelfInCallcenterInfo(sessionBean.getRoomID());


        roomId = sessionBean.getRoomID();
        mineId = SettingUtil.getInstance().getUserId();
        softinput = intent.getBooleanExtra("softinput", false);
    }
    @Override
    protected void onPause() {
        super.onPause();
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        String draft = et_msg.getText().toString().trim();
        ChatDraftBean bean = new ChatDraftBean();
        bean.setDraft(draft);
        bean.setUserIdOrRoomId(mineId+roomId);
        if (ChatDraftOperDb.getInstance().getDraft(mineId+roomId) == null) {
            ChatDraftOperDb.getInstance().saveDraft(bean);
        } else {
            ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId+roomId);
            if (!chatDraftBean.getDraft().equals(draft)) {
                ChatDraftOperDb.getInstance().updateDraft(bean, mineId + roomId);
            }
        }
    }

    /**
     * Shares the picked place only for events typed callcenter_chat. currState goes back to
     * default for every event, which ends the place-picking state set by the sPlace item.
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent event) {
        if (event.type ==Consts.callcenter_chat) {
            fragment.sharePoi(event.content);
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(callCenterMsgReceiver!=null){
            unregisterReceiver(callCenterMsgReceiver);
            callCenterMsgReceiver = null;
        }
        if(sendImageReceiver!=null){
            unregisterReceiver(sendImageReceiver);
            sendImageReceiver = null;
        }
        if(realTimeLocUserIdReceiver!=null){
            unregisterReceiver(realTimeLocUserIdReceiver);
            realTimeLocUserIdReceiver = null;
        }
        unregisterReceiver(dbChangeReceiver);
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.MAX_VIDEO_COUNT=3;
        Bimp.MAX_PHOTO_COUNT = 10;
        String draft = et_msg.getText().toString().trim();
        ChatDraftBean bean = new ChatDraftBean();
        bean.setDraft(draft);
        bean.setUserIdOrRoomId(mineId+roomId);
        if (ChatDraftOperDb.getInstance().getDraft(mineId+roomId) == null) {
            ChatDraftOperDb.getInstance().saveDraft(bean);
        } else {
            ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId+roomId);
            if (!chatDraftBean.getDraft().equals(draft)) {
                ChatDraftOperDb.getInstance().updateDraft(bean, mineId + roomId);
            }
        }
        if(recentEmojiChangedReceiver!=null){
            unregisterReceiver(recentEmojiChangedReceiver);
            recentEmojiChangedReceiver = null;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.real_time_loc_top_view:
                // In navigation mode the map is not opened and a toast is shown instead. Otherwise
                // MapActivity is brought forward with CLEAR_TOP and asked to show the real-time
                // location.
                if(isFromNavi){
                    Tools.showToast(com.dorlanor.R.string.sNavigationShareLocationTip);
                }else{
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("realtimeloc", true);
                    startActivity(intent);
                }
                break;
            case R.id.call:
                ChatCallDialog chatCallDialog = new ChatCallDialog(context);
                chatCallDialog.show();
                chatCallDialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {

                    @Override
                    public void onClick(int id) {
                    }
                });
                break;
            case R.id.img_voice_key:
                // Switches between voice and text input. Going to voice hides the field, the
                // expression button and both panels, and hides the keyboard. The icon then becomes
                // a keyboard, chosen for day or night by DateUtils.
                if (recordbutton.getVisibility() == View.GONE) {
                    et_msg.setVisibility(View.GONE);
                    faceImg.setVisibility(View.GONE);
                    expressionview.setVisibility(View.GONE);
                    recordbutton.setVisibility(View.VISIBLE);
                    chatsendmoreview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    img_more.setSelected(false);
                    Tools.hideKeyBoard(et_msg,context);
                    if (DateUtils.isDayNight())
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                    else
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                } else {
                    // Going back to text input sets the buttons up the same way the TextWatcher
                    // does, based on whether the field holds text, since no text change fires
                    // here.
                    if (et_msg.getVisibility() == View.GONE)
                    {
                        et_msg.setVisibility(View.VISIBLE);
                        recordbutton.setVisibility(View.GONE);
                        faceImg.setVisibility(View.VISIBLE);
                        img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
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
            case R.id.reply_cancel:
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                fragment.resetReplyData();
                break;
            case R.id.img_exp:
                // Hides the keyboard first and shows the panel 50 ms later, so the two don't take
                // screen space at the same moment. Closing the panel brings the keyboard back
                // after 50 ms.
                if (expressionview.getVisibility() == View.GONE) {
                    faceImg.setSelected(true);
                    Tools.hideKeyBoard(et_msg,context);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            expressionview.setVisibility(View.VISIBLE);

                        }
                    }, 50);
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                } else {
                    faceImg.setSelected(false);
                    expressionview.setVisibility(View.GONE);
                    Tools.showSoftInput(context, et_msg,50);
                }

                break;
            case R.id.img_more:
                // Opening the more panel also forces text mode (field and expression button shown,
                // record button hidden), with the same 50 ms wait for the keyboard to go down.
                if (chatsendmoreview.getVisibility() == View.GONE){
                    img_more.setSelected(true);
                    Tools.hideKeyBoard(et_msg,context);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            chatsendmoreview.setVisibility(View.VISIBLE);
                        }
                    }, 50);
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
                // toString drops spans, so an inserted expression is sent as its code string.
                // Clearing the field fires the TextWatcher, which brings back the more and voice
                // buttons.
                String msg = et_msg.getText().toString();
                fragment.sendMsg(msg);
                et_msg.setText("");
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                fragment.resetReplyData();
                break;

            case com.dorlanor.R.id.img_manage_group:
                // Opens room management with the room name, id and jid taken from the session.
                intent = new Intent(context, CallCenterManageActivity.class);
                intent.putExtra("groupName", sessionBean.getRoomName());
                intent.putExtra("roomId", sessionBean.getRoomID());
                intent.putExtra("roomJid", sessionBean.getRoomJid());
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (shareAppDialog!=null) {
            shareAppDialog.initWindow();
        }
        if (Tools.isLandscape(this)) {
            et_msg.setMaxLines(5);
            chatsendmoreview.setNumColumns(8);
        } else {
            chatsendmoreview.setNumColumns(5);
            et_msg.setMaxLines(14);
        }
        expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        fragment.initdialog();
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onGlobalLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fl_content
                .getLayoutParams();
        int bottom = lp.bottomMargin;
        if (expressionview.isShown() || chatsendmoreview.isShown()) {
            if (expressionview.isShown())
                lp.setMargins(0, 0, 0, expressionview.getHeight());
            if (chatsendmoreview.isShown())
                lp.setMargins(0, 0, 0, chatsendmoreview.getHeight());
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        // a new layout and scroll only when the margin changed: each layout calls this listener again
        if (lp.bottomMargin != bottom) {
            fl_content.setLayoutParams(lp);
            if (lp.bottomMargin != 0) {
                // The list is scrolled to the bottom only when a panel opens, not when the margin
                // returns to 0.
                fragment.scrollMyListViewToBottom();
            }
        }
    }
    public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the user avatars in the top location bar when the set of sharing users
            // changes.
            realTimeLocTopView.notifyUserHeader();
        }
    }
    public class SendImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For a receiver registered at runtime, the context passed to onReceive is the
            // registering context, which here is this activity. The imageItem extra is then
            // required, because isVideo is called on it.
            if (context instanceof CallcenterChatActivity) {
                ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
                if (imageItem.isVideo()){
                    if (fragment!=null)
                        fragment.sendVideo(imageItem);
                }
                else
                {
                    if (fragment!=null)
                        fragment.sendImg(imageItem);
                }
            }
        }
    }
    public class CallCenterMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes a message-state update carried in the msgbean extra to the fragment so it can
            // update the matching row.
            if(intent.getAction().equals("callcenter_msg_state")){
                CallCenterChatMsgBean bean = (CallCenterChatMsgBean) intent.getSerializableExtra("msgbean");
                fragment.updateMsg(bean);
            }
        }
    }
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			String action = intent.getAction();
			// A notification broadcast for a different room shows a notice; one for this open room
			// is left silent. A database change reloads the fragment's messages, passing
			// isSetSelected on to it.
			if(action.equals("action.show.callcenter.chat.notification"))
			{
				ChatSessionBean cahtSessionBean= (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
				if(cahtSessionBean.getRoomID()!=sessionBean.getRoomID())
					CallCenterLogic.getInstance().showNotice(cahtSessionBean,true);
			}
			else if(action.equals("db.chat.action.callcenter.msg")){
				boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
				fragment.initData(isSetSelected);
			}

		}
	};
    public class RecentEmojiChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //初始化最近表情
            List<ExpressionBean> historyExps= ExpressionOperDb.getInstance().getHistoryExp();
            // Sorts the recent expressions newest first: a smaller time compares as larger, so
            // times 5, 9 and 7 come out as 9, 7, 5.
            Collections.sort(historyExps,new Comparator<ExpressionBean>() {
                @Override
                public int compare(ExpressionBean lhs, ExpressionBean rhs) {
                    return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
                }
            });
            // Copies only each expression's encoding, keeping the sorted order, into the array
            // that the emoji panel's history row is built from.
            String[] historyExpsArray = new String[historyExps.size()];
            for (int i = 0; i < historyExps.size(); i++) {
                historyExpsArray[i] = historyExps.get(i).getEncoding();
            }
            expressionview.emoji_exp.initHistoryExp(historyExpsArray);
        }
    }

}
