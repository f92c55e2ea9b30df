/*
 * Runs a chat screen for a call-centre room: it reads the room and session from the launch intent,
 * hosts a CustomServiceChatFragment that holds the message list, and passes typed text, voice
 * clips, emoji, GIFs, media, files, contacts, places and app shares to that fragment's send
 * methods. Broadcasts and EventBus events bring incoming, updated and shared items back into the
 * fragment. Decoding work runs on background threads and hands results to the main-thread handler,
 * which alone touches the views. Unsent text is saved as a session draft on pause and restored on
 * the next launch.
 */
package com.synoria.buz.chat.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.synoria.buz.R;
import com.synoria.buz.chat.beans.CustomServiceMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.buz.chat.fragments.CustomServiceChatFragment;
import com.synoria.buz.chat.utils.ChatPlayVoiceUtils;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.activitys.CallCenterManageActivity;
import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ExpressionOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Bimp;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UriUtils;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.views.SwipeBaseFragmentActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomServiceChatActivity extends SwipeBaseFragmentActivity implements View.OnClickListener {
    /**
     * Kept as a field so anonymous listeners and the Timer task can reach the activity without
     * qualifying it.
     */
    private Context context = this;
    private EditText edittext;
    private ChatExpressionView expressionview;
    private TextView btnSend;
    private ImageView img_more;
    private ChatSendMoreView chatsendmoreview;
    private CallCenterRoomBean callCenterRoomBean;
    private RecordButton recordbutton;
    private ImageView img_voice_key;
    private View faceImg;
    private String roomJid, roomName;
    private long roomId,userId;
    private String userNickName;
    private String userImgUrl;
    private SessionBean sessionBean;

    private Intent intent;
    private LinearLayout et_right_view;
    private FragmentManager fragmentManager;
    private CustomServiceChatFragment fragment;

    private String backgroundpath;
    private File all_back_file;
    private ImageView img_back;
    private String backPath;

    /**
     * Set from the "softinput" extra; when true, initView opens the keyboard and focuses the input
     * after a short delay.
     */
    private boolean softinput;

    private TextView title;
    private ImageView groupChatBtn;
    private RealTimeLocTopView realTimeLocTopView;
    private LinearLayout reply_view;
    private TextView reply_to;
    private ImageView reply_cancel;
    private CallCenterChatReceiver callCenterChatReceiver;

    /**
     * Order matters: getIntentData must run before initView, because initView reads roomName,
     * callCenterRoomBean and sessionBean, and initDate hands roomJid and roomId to the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceiver();
        setContentView(R.layout.activity_custom_service_chat);
        getIntentData();
        initView();
    }

    /**
     * Filled from a background thread started in initReceiver, so getTransferUtility can return
     * null until that thread has finished.
     */
    private TransferUtility transferUtility;
    public TransferUtility getTransferUtility(){
        return transferUtility;
    }

    /**
     * Besides fetching the S3 transfer utility off the main thread, registers for EventBus and for
     * the four broadcast actions handled by CallCenterChatReceiver; onDestroy undoes both
     * registrations.
     */
    private void initReceiver() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                transferUtility = AmazonS3Util.getTransferUtility();
            }
        }).start();

        EventBus.getDefault().register(this);
        callCenterChatReceiver = new CallCenterChatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_insert_custom_service_msg");
        filter.addAction("action_update_custom_service_msg");
        filter.addAction("action_recent_emoji");
        filter.addAction("action_send_image");
        registerReceiver(callCenterChatReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Picks the background image for the chat key id: the per-chat path from backMap, else the
     * shared chat_all_background.jpeg when the per-chat path is not a file and that shared file
     * exists, and a stored "delete" entry overrides both. Decoding runs on a new thread and the
     * bitmap is posted as INIT_BG so only the main thread sets it on img_back.
     */
    public void initBackground(long id) {
        String deleteBackPath = SynoriaApplication.backMap.get(id);
        backPath = SynoriaApplication.backMap.get(id);
        if (!Tools.isFile(backPath) && Tools.isFile(all_back_file)) {
            backPath = all_back_file.getAbsolutePath();
        }
        if (deleteBackPath != null && deleteBackPath.equals("delete")) {
            backPath = deleteBackPath;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap imageBitmap = BitmapFactory.decodeFile(backPath);
                Message message = handler.obtainMessage();
                message.what = INIT_BG;
                message.obj = imageBitmap;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * The what codes told apart by the handler below; HANDLER_EDIT also carries a SpannableString
     * in obj and INIT_BG a Bitmap.
     */
    private final int HANDLER_EDITTEXT = 101;
    private final int HANDLER_EDIT = 102;
    private final int INIT_BG = 1;
    /**
     * Created during field setup on the thread that builds the activity, so its messages run on
     * the main thread; background threads and the Timer use it to reach the views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpannableString spannableString = null;
            switch (msg.what) {
                case HANDLER_EDITTEXT:
                    // Cursor goes to the end of any restored draft before focus is requested, so
                    // typing continues after the existing text.
                    edittext.setSelection(edittext.getText().length());
                    edittext.setFocusable(true);
                    edittext.setFocusableInTouchMode(true);
                    edittext.requestFocus();
                    break;
                case INIT_BG:
                    img_back.setImageBitmap((Bitmap) msg.obj);
                    break;
                case HANDLER_EDIT:
                    spannableString = (SpannableString) msg.obj;
                    // Inserts at the selection current when the message is handled, not when the
                    // emoji was tapped.
                    edittext.getText().insert(edittext.getSelectionStart(), spannableString);
                    break;
            }
        }

    };
    /**
     * Binds views, builds the fragment and listeners, then optionally opens the keyboard; must run
     * after setContentView and getIntentData.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.top_bar_title);
        // A room name containing this marker shows the default group name string instead of the
        // stored name.
        if(roomName.contains("%-1*!"))
            title.setText(R.string.sDefaultGroupName);
        else
            title.setText(Tools.getStringOrName(context, roomName));
        groupChatBtn = (ImageView) findViewById(R.id.img_manage_group);
        // The manage button is only shown when the caller's role in this call centre is member or
        // owner; otherwise it keeps its layout visibility.
        if(callCenterRoomBean != null && (callCenterRoomBean.getCallcenterRole() == Consts.CALLCENTER_ROLE_MEMBER || callCenterRoomBean.getCallcenterRole() == Consts.CALLCENTER_ROLE_OWER)) {
            groupChatBtn.setVisibility(View.VISIBLE);
        }

        realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
        reply_view = (LinearLayout) findViewById(R.id.reply_view);
        reply_to = (TextView) findViewById(R.id.reply_to);
        reply_cancel = (ImageView) findViewById(R.id.reply_cancel);
        img_back = (ImageView) findViewById(R.id.img_back);
        edittext = (EditText) findViewById(R.id.et_msg);
        if (Tools.isLandscape(this)) {
            edittext.setMaxLines(5);
        }
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        chatsendmoreview.initData(2);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        faceImg = findViewById(R.id.img_exp);
        et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);
        initDate();
        clicklitener();
        // The Timer task runs on a background thread after 500 ms, toggles the soft keyboard, then
        // asks the handler to focus the input on the main thread.
        if (softinput) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    handler.sendEmptyMessage(HANDLER_EDITTEXT);
                }
            }, 500);
        }

    }

    /**
     * Adds the chat fragment with roomJid, roomId and roomName as arguments, restores a saved
     * draft, and loads every stored chat background into the shared backMap before initBackground
     * reads it.
     */
    private void initDate() {
        fragmentManager = getSupportFragmentManager();
        fragment = new CustomServiceChatFragment();
        fragment.setCurrCallcenterRoomInfo(callCenterRoomBean);
        Bundle bundle = new Bundle();
        bundle.putString("roomJid", roomJid);
        bundle.putLong("roomId", roomId);
        bundle.putString("roomName", roomName);
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit();
        if (sessionBean != null && !TextUtils.isEmpty(sessionBean.getDraft())) {
            edittext.setText(sessionBean.getDraft());
        }

        // all_back_file must be set before initBackground, which falls back to it.
        backgroundpath = Tools.getChatBackgroundPath(context);
        all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
        List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
        if (null != backs) {
            for (int i = 0; i < backs.size(); i++) {
                SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(), backs.get(i)
                        .getBackground());
            }
        }
        // The backMap key is the sum of the two ids, for example userId 7 and roomId 12 give key
        // 19.
        initBackground(userId + roomId);
    }

    /**
     * Wires every click target to onClick and sets the panel, recorder and fragment callbacks;
     * each send path ends by hiding the reply bar and clearing the fragment's reply data.
     */
    private void clicklitener() {
        groupChatBtn.setOnClickListener(this);
        realTimeLocTopView.setOnClickListener(this);
        reply_cancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(final int id, final String exp) {
                // Id 0 with "delete" is the backspace key of the expression panel; it removes text
                // just before the cursor, one char when that char counts as an emoji character and
                // two chars otherwise.
                if (id == 0 && exp.equals("delete")) {
                    int selection = edittext.getSelectionStart();
                    if (selection > 0) {
                        String text = edittext.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String tempStr = text.substring(0, selection);
                            int exLen = tempStr.length();
                            char lastCharOfTry = tempStr.charAt(exLen - 1);
                            if (!ExpressionUtil.isEmojiCharacter(lastCharOfTry)) {
                                edittext.getEditableText().delete(exLen - 2, selection);
                            } else {
                                edittext.getEditableText().delete(tempStr.length() - 1, selection);
                            }
                        }
                    }
                } else {
                    // The expression's drawable is decoded and scaled off the main thread, then
                    // wrapped as an image span over the expression's text code and sent to the
                    // handler for insertion.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            // Scales both sides to 58 percent, so a 100 by 100 pixel icon becomes
                            // 58 by 58.
                            matrix.postScale((float) 0.58, (float) 0.58);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            ImageSpan imageSpan = new ImageSpan(context, bitmap);
                            SpannableString spannableString = new SpannableString(exp);
                            spannableString.setSpan(imageSpan, 0, exp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            handler.sendMessage(handler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });
        // Emoji are plain text, so they are inserted directly on the click thread without a span;
        // "delete" removes characters just as the expression backspace does.
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String exp) {
                if (exp.equals("delete")) {
                    int selection = edittext.getSelectionStart();
                    if (selection > 0) {
                        String text = edittext.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String tempStr = text.substring(0, selection);
                            int exLen = tempStr.length();
                            char lastCharOfTry = tempStr.charAt(exLen - 1);
                            if (!ExpressionUtil.isEmojiCharacter(lastCharOfTry)) {
                                edittext.getEditableText().delete(exLen - 2, selection);
                            } else {
                                edittext.getEditableText().delete(tempStr.length() - 1, selection);
                            }
                        }
                    }
                } else {
                    edittext.getText().insert(edittext.getSelectionStart(), exp);
                }
            }
        });
        edittext.addTextChangedListener(new TextWatcher() {

            // Swaps the right-hand buttons: empty text shows the more and voice buttons side by
            // side, non-empty text shows the send button stacked vertically, and while the
            // recorder is visible non-empty text leaves the buttons alone.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(edittext.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else if (recordbutton.getVisibility() != View.VISIBLE) {
                    img_more.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.GONE);
                    et_right_view.setOrientation(LinearLayout.VERTICAL);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Touching the input closes the more panel and expression panel so the keyboard can take
        // their place.
        edittext.setOnTouchListener(new View.OnTouchListener() {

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
                // Returning false lets the EditText still handle the touch, placing the cursor and
                // opening the keyboard.
                return false;
            }
        });
        // A null audio path sends nothing, but the reply state is still cleared.
        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long time) {
                if (audioPath != null) {
                    fragment.sendVoice(audioPath, time);
                }
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                fragment.resetReplyData();
            }
        });
        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
            @Override
            public void gifItemClick(String faceName) {
                fragment.sendMsg(faceName);
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                fragment.resetReplyData();
            }
        });
        // Maps each more-panel item, keyed by its title string id, to an activity launch or a
        // fragment send; voice and video calls only show a not-supported toast.
        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {

            @Override
            public void onClickMoreFuctionItemListener(int itemTitleId) {
                switch (itemTitleId) {
                    case R.string.sFromGallery:
                        intent = new Intent(context, LocalImageListActivity.class);
                        // These static limits on the shared picker are raised to 13 items here and
                        // set back to 4 in onDestroy.
                        Bimp.CAN_ADD_MAX_COUNT = 13;
                        Bimp.MAX_VIDEO_COUNT = 3;
                        Bimp.MAX_PHOTO_COUNT  = 10;
                        intent.putExtra("sendType", "chat");
                        intent.putExtra("type", 4);
                        startActivityForResult(intent, KITKAT_LESS);
                        hideInputView();
                        break;
                    case R.string.sChatVoiceCall:
                        Tools.showToast(R.string.sFunctionNotSupportByCallcenter);
                        hideInputView();
                        break;
                    case R.string.sChatVideoCall:
                        Tools.showToast(R.string.sFunctionNotSupportByCallcenter);
                        hideInputView();
                        break;
                    case R.string.sChatSendCamera:
                        // Without camera permission only a toast is shown and no camera activity
                        // starts.
                        if (Tools.checkPermissionGranted(context, Manifest.permission.CAMERA)) {
                            intent = new Intent(context, CameraActivity.class);
                            intent.putExtra("sendType", "chat");
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        } else {
                            Tools.showToast(R.string.sCameraForbidTip);
                        }
                        hideInputView();
                        break;
                    case R.string.sPlace:
                        // Global state tells the place search which chat type will receive the
                        // picked place; the result returns through the SharePoiEvent handler.
                        SynoriaApplication.chatType = Consts.callcenter_chat;
                        SynoriaApplication.currState = Consts.STATE_SEND_LOCATION;
                        intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                        hideInputView();
                        break;
                    case R.string.sContact:
                        intent = new Intent(context, CreateGroupActivity.class);
                        intent.putExtra("bShareBoobuz", true);
                        startActivityForResult(intent, REQUEST_CODE_CONTACT);
                        hideInputView();
                        break;
                    case R.string.sApp:
                        fragment.sendShareAppMsg();
                        hideInputView();
                        break;
                    case R.string.sFile:
                        // Opens the system picker for any openable file type; the returned uri is
                        // resolved to a path in onActivityResult.
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(intent, REQUEST_CODE_FILE);
                        hideInputView();
                        break;
                }
            }

        });
        // Lets the fragment close the panels and keyboard, for example when the message list is
        // touched.
        fragment.setHideInputViewClickListener(new CustomServiceChatFragment.HideInputViewClickListener() {
            @Override
            public void hideInputViewClick() {
                hideInputView();
            }
        });
    }

    /**
     * Request codes shared between startActivityForResult calls and onActivityResult;
     * RESULT_PREVIEW_BACK is a result code from the gallery picker, not a request code.
     */
    private final int KITKAT_LESS = 301;
    private final int RESULT_PREVIEW_BACK = 901;
    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;

    /**
     * Turns picker results into sends on the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, such as backing out of the file picker, is ignored before data is
        // read.
        if(resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            case KITKAT_LESS:
                // Returning from the picker's preview only clears the reply state and sends
                // nothing.
                if(resultCode == RESULT_PREVIEW_BACK) {
                    reply_view.setVisibility(View.GONE);
                    reply_to.setText("");
                    fragment.resetReplyData();
                    return;
                }
                // The selection lives in the shared static list; it is cleared after the send call
                // so the next pick does not send the same items again.
                List<ImageItem> sendImagePathList = Bimp.tempSelectBitmap;
                fragment.sendImgOrVideo(sendImagePathList);
                Bimp.tempSelectBitmap.clear();
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                fragment.resetReplyData();
                break;
            case REQUEST_CODE_FILE:
                // The uri from the file picker is converted to a file path before it is sent.
                String filePaht = UriUtils.getImageAbsolutePath((Activity) context, data.getData());
                fragment.sendFile(filePaht);
                break;
            case REQUEST_CODE_CONTACT:
                // The chosen contact is turned into share JSON and sent as a message.
                ContactBean contactBean = (ContactBean) data.getSerializableExtra("contact");
                String shareBoobuzStr = ToJsonUtils.getShareBoobuzJson(contactBean);
                fragment.shareBoobuzMsg(shareBoobuzStr);
                break;
        }
    }

    /**
     * Closes whichever input panel is open, resets its toggle icon, and hides the keyboard.
     */
    public void hideInputView() {
        if (chatsendmoreview.isShown()) {
            chatsendmoreview.setVisibility(View.GONE);
            img_more.setSelected(false);
        }
        if (expressionview.isShown()) {
            expressionview.setVisibility(View.GONE);
            faceImg.setSelected(false);
        }
        Tools.hideKeyBoard(edittext, context);
    }

    /**
     * Reads the room from the launch extras, falling back to a room id of 0 when none is given,
     * and the current user from settings.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        roomId = intent.getLongExtra("roomId", 0);
        roomJid = intent.getStringExtra("roomJid");
        roomName = intent.getStringExtra("roomName");
        userId = SettingUtil.getInstance().getUserId();
        userNickName = SettingUtil.getInstance().getUserNick();
        userImgUrl = SettingUtil.getInstance().getUserImgUrl();

        // When the caller does not pass the room bean, it is looked up by room id.
        callCenterRoomBean = (CallCenterRoomBean) intent.getSerializableExtra("CallCenterRoomBean");
        if(callCenterRoomBean == null) {
            callCenterRoomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomId);
        }
        softinput = intent.getBooleanExtra("softinput", false);
        // Opening the chat marks it read: a non-zero unread count is reset to 0 and stored.
        sessionBean = SessionOperDb.getInstance().getSession(roomJid);
        if (sessionBean != null && sessionBean.getNotReadCount() != 0) {
            sessionBean.setNotReadCount(0);
            SessionOperDb.getInstance().updateGroupSession(sessionBean);
        }
    }

    /**
     * Saves the draft and stops any playing voice clip whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        ChatPlayVoiceUtils.stopCurrentPlayVoice();

        // The draft is trimmed, so text made only of spaces counts as empty.
        String draft = edittext.getText().toString().trim();
        // Three cases: changed non-empty text updates the session, non-empty text with no session
        // creates one, and empty text clears a stored draft; a draft equal to the stored one
        // writes nothing.
        if (!TextUtils.isEmpty(draft)) {
            if (sessionBean != null) {
                if (!draft.equals(sessionBean.getDraft())) {
                    sessionBean.setDraft(draft);
                    SessionOperDb.getInstance().updateGroupSession(sessionBean);
                }
            } else {
                // A new session is created only to hold the draft, marked as a sent item with the
                // current time.
                sessionBean = new SessionBean();
                sessionBean.setChatType("custom_service_chat");
                sessionBean.setUserId(userId);
                sessionBean.setUserNickName(userNickName);
                sessionBean.setUserImgUrl(userImgUrl);
                sessionBean.setRoomId(roomId);
                sessionBean.setRoomJid(roomJid);
                sessionBean.setRoomName(roomName);
                sessionBean.setDraft(draft);
                sessionBean.setIsComing(Consts.MESSAGE_TYPE_SEND);
                sessionBean.setTime(DateUtils.getCurrTime());
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        } else if (sessionBean != null && !TextUtils.isEmpty(sessionBean.getDraft())) {
            sessionBean.setDraft(draft);
            SessionOperDb.getInstance().updateGroupSession(sessionBean);
        }
    }

    /**
     * Delivered on the main thread by EventBus after the place search; only events of the
     * call-centre chat type are shared here.
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent e) {
        if (e.type == Consts.callcenter_chat) {//聊天
            fragment.sharePoi(e.content);
        }
        // Global state is reset for every event, matched or not, ending the send-location mode set
        // before the search.
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * Unregisters from EventBus and the broadcast receiver and restores the shared picker limits
     * raised for this screen.
     */
    @Override
    protected void onDestroy() {
        // 注销广播

        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The receiver field is nulled so a second pass cannot unregister it twice.
        if (callCenterChatReceiver != null) {
            unregisterReceiver(callCenterChatReceiver);
            callCenterChatReceiver = null;
        }
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.MAX_VIDEO_COUNT = 3;
        Bimp.MAX_PHOTO_COUNT = 10;
    }

    /**
     * Handles the input bar's buttons; the voice and more buttons switch between text input,
     * recorder and panels.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_voice_key:// 录音
                // Switches to voice mode by hiding text input and panels and showing the recorder,
                // with a keyboard icon that depends on day or night mode.
                if (recordbutton.getVisibility() == View.GONE) {
                    edittext.setVisibility(View.GONE);
                    faceImg.setVisibility(View.GONE);
                    expressionview.setVisibility(View.GONE);
                    recordbutton.setVisibility(View.VISIBLE);
                    chatsendmoreview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    img_more.setSelected(false);
                    Tools.hideKeyBoard(edittext, context);
                    if (DateUtils.isDayNight())
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                    else
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                } else {
                    // Returning to text mode restores the buttons the text watcher would show for
                    // the current text.
                    if (edittext.getVisibility() == View.GONE) {
                        edittext.setVisibility(View.VISIBLE);
                        recordbutton.setVisibility(View.GONE);
                        faceImg.setVisibility(View.VISIBLE);
                        img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                        String input = edittext.getText().toString();
                        if (!TextUtils.isEmpty(input)) {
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
            // Opens or closes the expression panel; closing reopens the keyboard after 50 ms.
            case R.id.img_exp:
                if (expressionview.getVisibility() == View.GONE) {
                    faceImg.setSelected(true);
                    Tools.hideKeyBoard(edittext, context);
                    // The panel is shown 50 ms after the keyboard hide is requested, so the two
                    // are not on screen at the same time.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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
                    Tools.showSoftInput(context, edittext, 50);
                }
                break;
            // Opening the more panel also leaves voice mode, bringing back the text input and the
            // face button.
            case R.id.img_more:
                if (chatsendmoreview.getVisibility() == View.GONE) {
                    img_more.setSelected(true);
                    Tools.hideKeyBoard(edittext, context);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatsendmoreview.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    faceImg.setVisibility(View.VISIBLE);
                    recordbutton.setVisibility(View.GONE);
                    edittext.setVisibility(View.VISIBLE);
                } else {
                    img_more.setSelected(false);
                    chatsendmoreview.setVisibility(View.GONE);
                }

                break;
            // Sends the raw text, which is not trimmed, then clears the input, which empties the
            // draft and the reply state.
            case R.id.btnSend:
                String msg = edittext.getText().toString();
                fragment.sendMsg(msg);
                edittext.setText("");
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                fragment.resetReplyData();
                break;
            // Prefers the stored session's room name, id and jid over the launch extras when a
            // session exists.
            case R.id.img_manage_group:
                intent = new Intent(context, CallCenterManageActivity.class);
                intent.putExtra("groupName", sessionBean != null ? sessionBean.getRoomName() : roomName);
                intent.putExtra("roomId", sessionBean != null ? sessionBean.getRoomId() : roomId);
                intent.putExtra("roomJid", sessionBean != null ? sessionBean.getFromJid() : roomJid);
                startActivity(intent);
                break;
        }
    }

    /**
     * Landscape uses 5 input lines and 8 panel columns; portrait uses 14 lines and 5 columns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (Tools.isLandscape(this)) {
            edittext.setMaxLines(5);
            chatsendmoreview.setNumColumns(8);
        } else {
            chatsendmoreview.setNumColumns(5);
            edittext.setMaxLines(14);
        }
        expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives the four actions registered in initReceiver and forwards messages, media and emoji
     * history to the fragment or expression view.
     */
    public class CallCenterChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_insert_custom_service_msg")) {
                CustomServiceMsgBean bean = (CustomServiceMsgBean) intent.getSerializableExtra("msg");
                fragment.insertMsg(bean);
            } else if (action.equals("action_update_custom_service_msg")) {
                CustomServiceMsgBean bean = (CustomServiceMsgBean) intent.getSerializableExtra("msg");
                fragment.updateMsg(bean);
            } else if (action.equals("action_send_image")) {
                // The context is the one that registered the receiver, so only this activity sends
                // the picked image or video.
                if (context instanceof CustomServiceChatActivity) {
                    ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
                    if (imageItem.isVideo()) {
                        if (fragment != null)
                            fragment.sendVideo(imageItem);
                    } else {
                        if (fragment != null)
                            fragment.sendImg(imageItem);
                    }
                }
            } else if (action.equals("action_recent_emoji")) {
                List<ExpressionBean> historyExps = ExpressionOperDb.getInstance().getHistoryExp();
                // Orders emoji history by time, newest first.
                Collections.sort(historyExps, new Comparator<ExpressionBean>() {
                    @Override
                    public int compare(ExpressionBean lhs, ExpressionBean rhs) {
                        return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs
                                .getTime() ? 0 : -1);
                    }
                });
                // The history is reduced to emoji encodings in that order for the recent-emoji
                // row.
                String[] historyExpsArray = new String[historyExps.size()];
                for (int i = 0; i < historyExps.size(); i++) {
                    historyExpsArray[i] = historyExps.get(i).getEncoding();
                }
                expressionview.emoji_exp.initHistoryExp(historyExpsArray);
            }
        }
    }
}
