/*
 * Runs a group chat screen. It reads the room id, JID and name from the launching intent, resets
 * the stored session's unread count, and places a GroupChatFragment that holds and sends the
 * messages. This activity owns the input bar: the text box, the emoji and sticker panel, the voice
 * record button and a panel of extra send actions. Taps, activity results, broadcasts and EventBus
 * events are turned into calls on the fragment's send, insert and update methods. onPause saves
 * the typed text as a draft in the session store, and initData puts it back when the screen is
 * rebuilt.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.synoria.buz.R;
import com.synoria.buz.chat.beans.GroupMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.buz.chat.fragments.GroupChatFragment;
import com.synoria.buz.chat.utils.ChatPlayVoiceUtils;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.chat.bean.SharePoiEvent;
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
import com.synoria.views.ChatCallDialog;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.views.SwipeBaseFragmentActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatActivity extends SwipeBaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds the activity itself and is used for intents, toasts, keyboard helpers and spans, so it
     * is only valid while the activity lives.
     */
    private Context context = GroupChatActivity.this;
    private FragmentManager fragmentManager;
    private GroupChatFragment fragment;
    private GroupChatReceiver groupChatReceiver;
    private RealTimeLocTopView realTimeLocTopView;
    private TextView title;
    private ImageView img_back;
    private EditText edittext;
    private TextView btnSend;
    private ImageView img_more;
    private ImageView img_voice_key;
    private RecordButton recordbutton;
    private Intent intent;
    private ChatSendMoreView chatsendmoreview;
    private ChatExpressionView expressionview;
    private View faceImg;
    private LinearLayout et_right_view;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it runs on the main looper. Worker threads send decoded bitmaps and image spans here because
     * views may only be changed on that thread.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // msg.obj is the bitmap from initBackground. BitmapFactory.decodeFile returns null
                // for a path it cannot decode, and setImageBitmap(null) then leaves the background
                // empty.
                case INIT_BG:
                    img_back.setImageBitmap((Bitmap) msg.obj);
                    break;
                case HANDLER_EDIT://expressionview手机表情
                    // Inserts the image span at the cursor. When text is selected, the span goes
                    // in at the start of the selection and the selected text stays.
                    edittext.getText().insert(edittext.getSelectionStart(), (SpannableString) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Written on the main thread in initBackground before the worker thread starts, then read by
     * that thread.
     */
    private String backPath;
    private File all_back_file;
    private String backgroundpath;
    /**
     * 'what' codes for hander messages; they only need to differ from each other.
     */
    private final int HANDLER_EDIT = 101;
    private final int INIT_BG = 1;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int KITKAT_LESS = 301;
    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;

    /**
     * Falls back to 0 when the intent carries no roomId extra.
     */
    private long roomId;
    private String roomJid;
    private String roomName;
    private long userId;
    private String userImgUrl;
    private String userNickName;

    /**
     * Assigned on a background thread in initReceiver, so getTransferUtility can return null until
     * that thread has finished.
     */
    private TransferUtility transferUtility;
    /**
     * Stored session row for roomJid, or null when the room has none yet; onPause creates one when
     * a draft has to be kept.
     */
    private SessionBean sessionBean;
    /**
     * When true, initView opens the bar in voice mode, and the record button is told the same
     * flag.
     */
    private boolean isFromNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView reads roomName and sessionBean, which getIntentData fills,
        // so it must run after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        initReceiver();
        getIntentData();
        initView();
    }

    /**
     * Starts a worker thread to fetch the transfer utility, then subscribes this activity to
     * EventBus for SharePoiEvent and registers the receiver for four broadcast actions. onDestroy
     * undoes both registrations.
     */
    private void initReceiver() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                transferUtility = AmazonS3Util.getTransferUtility();
            }
        }).start();
        EventBus.getDefault().register(this);
        groupChatReceiver = new GroupChatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_send_image");
        filter.addAction("action_insert_group_msg");
        filter.addAction("action_update_group_msg");
        filter.addAction("action_recent_emoji");
        registerReceiver(groupChatReceiver, filter);
    }

    /**
     * Loads the room extras and the current user's id, nickname and avatar URL from settings, then
     * looks up the session for the room.
     */
    private void getIntentData() {
        intent = getIntent();
        roomId = intent.getLongExtra("roomId", 0);
        roomJid = intent.getStringExtra("roomJid");
        roomName = intent.getStringExtra("roomName");
        userId = SettingUtil.getInstance().getUserId();
        userNickName = SettingUtil.getInstance().getUserNick();
        userImgUrl = SettingUtil.getInstance().getUserImgUrl();
        sessionBean = SessionOperDb.getInstance().getSession(roomJid);
        // Writes to the database only when the unread count is nonzero, so reopening a chat that
        // is already read costs no update.
        if(sessionBean != null && sessionBean.getNotReadCount() != 0) {
            sessionBean.setNotReadCount(0);
            SessionOperDb.getInstance().updateGroupSession(sessionBean);
        }
    }

    /**
     * Binds the views, sets the title, applies landscape and navi-mode layout, then builds the
     * fragment and wires the listeners.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.top_bar_title);
        // When the room name contains this marker substring, the localized default group name is
        // shown instead. roomName must not be null here, because contains is called on it.
        if(roomName.contains("%-1*!")) {
            title.setText(R.string.sDefaultGroupName);
        } else {
            title.setText(roomName);
        }
        realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
        img_back = (ImageView) findViewById(R.id.img_back);
        edittext = (EditText) findViewById(R.id.et_msg);
        // Landscape allows only 5 lines in the text box; onConfigurationChanged switches between 5
        // and 14 later.
        if (Tools.isLandscape(this)) {
            edittext.setMaxLines(5);
        }
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        chatsendmoreview.initData(1);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        recordbutton.setIsFromNavi(this.isFromNavi);
        faceImg = findViewById(R.id.img_exp);
        et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);
        // Navi mode starts with the text box and face button hidden and the record button shown;
        // the keyboard icon lets the user switch back.
        if (this.isFromNavi) {
            faceImg.setVisibility(View.GONE);
            edittext.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }
        // initData must come before clicklitener, because clicklitener calls
        // fragment.setHideInputViewClickListener and the fragment is created in initData.
        initData();
        clicklitener();
    }

    /**
     * Builds and attaches the chat fragment, prepares the shared background file, restores the
     * draft, loads every stored background into the global map, and then loads this chat's
     * background.
     */
    private void initData() {
        fragmentManager = getSupportFragmentManager();
        fragment = new GroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("roomId", roomId);
        bundle.putString("roomJid", roomJid);
        bundle.putString("roomName", roomName);
        fragment.setArguments(bundle);
        // commit schedules the replace rather than running it at once. The fragment object exists
        // right away, but its views are created later.
        fragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit();
        // 聊天背景设置
        backgroundpath = Tools.getChatBackgroundPath(context);
        // Fallback image for chats that have no background of their own; initBackground uses it
        // when the chat's own path is not a file.
        all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
        if (sessionBean != null && !TextUtils.isEmpty(sessionBean.getDraft())) {
            // setText fires the TextWatcher set up later only if it is already attached. Here it
            // is not, so restoring a draft does not switch the bar to the send-button layout.
            edittext.setText(sessionBean.getDraft());
        }
        List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
        if (backs != null) {
            for (int i = 0; i < backs.size(); i++) {
                // Copies each stored background into the shared backMap, keyed by user or room id;
                // a later row with the same key overwrites an earlier one.
                SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(), backs.get(i).getBackground());
            }
        }
        // The key is the long sum of userId and roomId, not a joined string: for example, userId 7
        // and roomId 100 look up the backMap entry for 107.
        initBackground(userId + roomId);
    }

    /**
     * Wires the click listeners for the bar buttons, the fragment's hide callback, the three
     * expression panels, the text watcher, the record button and the more-actions panel.
     */
    private void clicklitener() {
        realTimeLocTopView.setOnClickListener(this);

        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        // The fragment calls back into hideInputView to close both panels and the keyboard.
        fragment.setHideInputViewClickListener(new GroupChatFragment.HideInputViewClickListener() {
            @Override
            public void hideInputViewClick() {
                hideInputView();
            }
        });
        // 删除键或字符表情
        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(final int id, final String exp) {
                // An id of 0 with the text "delete" is the panel's delete key. Any other id is
                // treated as a drawable resource and decoded below.
                if (id == 0 && exp.equals("delete")) {
                    int selectionStart = edittext.getSelectionStart();// 获取光标的位置
                    // There is nothing to delete when the cursor sits at position 0.
                    if (selectionStart > 0) {
                        String body = edittext.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            // Only the text before the cursor is checked, and its last character
                            // decides how much is removed.
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            // A last character that is not an emoji character removes two chars,
                            // from len-2 to the cursor; otherwise one is removed. Example: with
                            // the cursor at 6 and a non-emoji last char, indices 4 to 6 are
                            // deleted.
                            if (!ExpressionUtil.isEmojiCharacter(codePoint)) { // 非emoji表情
                                edittext.getEditableText().delete(len - 2, selectionStart);
                            } else { // emoji表情
                                edittext.getEditableText().delete(tempStr.length() - 1, selectionStart);
                            }
                        }
                    }
                } else {
                    // Decoding and scaling run off the main thread. The finished span goes back
                    // through hander as HANDLER_EDIT, because the EditText can only be changed on
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            // Scales both sides to 58 percent: for example, a 100x100 drawable
                            // becomes 58x58 before it is shown inline.
                            matrix.postScale(0.58f, 0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                                    true);
                            ImageSpan imageSpan = new ImageSpan(context, bitmap);
                            SpannableString spannableString = new SpannableString(exp);
                            // The span covers the whole expression text, so that text stays in the
                            // Editable, and in what btnSend sends, while the picture is drawn in
                            // its place. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out
                            // of the span.
                            spannableString.setSpan(imageSpan, 0, exp.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            hander.sendMessage(hander.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });
        // 表情符号
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String exp) {
                // Uses the same delete rule as the expression panel above. Any other string is
                // inserted as plain text at the cursor.
                if (exp.equals("delete")) {
                    int selectionStart = edittext.getSelectionStart();// 获取光标的位置
                    if (selectionStart > 0) {
                        String body = edittext.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            if (!ExpressionUtil.isEmojiCharacter(codePoint)) { // 非emoji表情
                                edittext.getEditableText().delete(len - 2, selectionStart);
                            } else { // emoji表情
                                edittext.getEditableText().delete(tempStr.length() - 1, selectionStart);
                            }
                        }
                    }
                } else {
                    edittext.getText().insert(edittext.getSelectionStart(), exp);
                }
            }
        });
        // 监听输入框
        edittext.addTextChangedListener(new TextWatcher() {
            // Empty text shows the more and voice buttons in a horizontal row and hides send.
            // Non-empty text shows send in a vertical column, but only while the record button is
            // not visible, so voice mode keeps its layout.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(edittext.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    if (recordbutton.getVisibility() != View.VISIBLE) {
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.GONE);
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // Touching the text box closes the more and expression panels so the keyboard can take
        // their place. Returning false lets the EditText still handle the touch for focus and
        // cursor placement.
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
                return false;
            }
        });
        // 录音
        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long second) {
                // Only a non-null recording path is passed on to the fragment, together with its
                // length in seconds.
                if (audioPath != null) {
                    fragment.sendVoice(audioPath, second);
                }
            }
        });
        // 大表情
        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
            // A sticker is sent at once as its own message instead of being inserted into the text
            // box.
            @Override
            public void gifItemClick(String exp) {
                fragment.sendMsg(exp);
            }
        });
        // 聊天页面的加好功能
        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
            // id is the string resource of the tapped item. Each case either starts a screen or
            // sends directly, then closes the panels and keyboard.
            @Override
            public void onClickMoreFuctionItemListener(int id) {
                switch (id) {
                    case R.string.sFromGallery://相册
                        intent = new Intent(context, LocalImageListActivity.class);
                        // These Bimp limits are static, so they also hold for any later use of the
                        // picker: 25 items in all, at most 5 videos and 20 photos.
                        Bimp.CAN_ADD_MAX_COUNT = 25;
                        Bimp.MAX_VIDEO_COUNT = 5;
                        Bimp.MAX_PHOTO_COUNT = 20;
                        intent.putExtra("sendType", "chat");
                        intent.putExtra("type", 4);// 4:把 图片.视频等放到同一个界面
                        // The picked items come back through the static Bimp.tempSelectBitmap,
                        // which onActivityResult reads under KITKAT_LESS.
                        startActivityForResult(intent, KITKAT_LESS);
                        hideInputView();
                        break;
                    case R.string.sChatSendCamera://拍摄
                        // The camera screen opens only when the CAMERA permission is already
                        // granted; otherwise only a toast is shown.
                        if (Tools.checkPermissionGranted(context, Manifest.permission.CAMERA)) {
                            intent = new Intent(context, CameraActivity.class);
                            intent.putExtra("sendType", "chat");
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        } else {
                            Tools.showToast(R.string.sCameraForbidTip);
                        }

                        hideInputView();
                        break;
                    case R.string.sChatVoiceCall://语音通话
                        Tools.showToast(R.string.sFunctionNotSupportByGroup);
                        hideInputView();
                        break;
                    case R.string.sChatVideoCall://视频通话
                        Tools.showToast(R.string.sFunctionNotSupportByGroup);
                        hideInputView();
                        break;
                    case R.string.sPlace://位置
                        // These global flags mark a group-chat location send. The place comes back
                        // as a SharePoiEvent to onEventMainThread rather than as an activity
                        // result, which is why startActivity is used here.
                        SynoriaApplication.chatType = Consts.multi_chat;
                        SynoriaApplication.currState = Consts.STATE_SEND_LOCATION;
                        intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                        hideInputView();
                        break;
                    case R.string.sApp://卜呗名片
                        fragment.sendShareAppMsg();
                        hideInputView();
                        break;
                    case R.string.sContact://联系人
                        intent = new Intent(context, CreateGroupActivity.class);
                        intent.putExtra("bShareBoobuz", true);
                        startActivityForResult(intent, REQUEST_CODE_CONTACT);
                        hideInputView();
                        break;
                    case R.string.sFile://文件
                        // Opens the system picker for any openable file; onActivityResult turns
                        // the returned URI into a path.
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(intent, REQUEST_CODE_FILE);
                        hideInputView();
                        break;
                }
            }
        });
    }

    /**
     * Called by EventBus on the main thread. Only events of the multi_chat type reach the
     * fragment, but currState is reset for every event, so any share ends the send-location state.
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent event) {
        if (event.type == Consts.multi_chat) { // share poi
            fragment.sharePoi(event.content);
        }
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * May return null until the worker thread started in initReceiver has assigned the utility.
     */
    public TransferUtility getTransferUtility() {
        return transferUtility;
    }

    /**
     * Chooses the path in three steps: the chat's own backMap entry; then the shared file, when
     * that entry is not a file but the shared file is; then the "delete" marker, which wins over
     * the shared file. A "delete" path decodes to null, so the background is cleared.
     */
    public void initBackground(final long id) {
        String deleteBackPath = SynoriaApplication.backMap.get(id);
        backPath = SynoriaApplication.backMap.get(id);
        if (!Tools.isFile(backPath) && Tools.isFile(all_back_file)) {
            backPath = all_back_file.getAbsolutePath();
        }
        if (deleteBackPath != null && deleteBackPath.equals("delete")) {
            backPath = deleteBackPath;
        }
        // The file is decoded on a worker thread so large images do not block the UI; the bitmap
        // goes back through hander as INIT_BG.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap imageBitmap = BitmapFactory.decodeFile(backPath);
                Message message = hander.obtainMessage();
                message.what = INIT_BG;
                message.obj = imageBitmap;
                hander.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled, including custom result codes.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case KITKAT_LESS:
                    // list is the same object as Bimp.tempSelectBitmap, not a copy, so the clear
                    // that follows empties what the fragment received once sendImgOrVideo returns.
                    List<ImageItem> list = Bimp.tempSelectBitmap;
                    fragment.sendImgOrVideo(list);

                    Bimp.tempSelectBitmap.clear();
                    break;
                case REQUEST_CODE_FILE:
                    // Expects data and its URI to be present; the URI is turned into an absolute
                    // path, and the fragment sends that path.
                    String filePath = UriUtils.getImageAbsolutePath((Activity) context, data.getData());
                    fragment.sendFile(filePath);
                    break;
                case REQUEST_CODE_CONTACT:
                    // The contact picked in the share screen is turned into JSON and sent as a
                    // card message.
                    ContactBean bean = (ContactBean) data.getSerializableExtra("contact");
                    String json = ToJsonUtils.getShareBoobuzJson(bean);
                    fragment.shareBoobuzMsg(json);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A non-static inner class, so it reads the activity's fragment and expressionview directly.
     * It is registered in initReceiver and unregistered in onDestroy.
     */
    public class GroupChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Insert adds a new incoming message to the fragment, and update passes a changed copy
            // of an existing one.
            if (action.equals("action_insert_group_msg")) {
                GroupMsgBean bean = (GroupMsgBean) intent.getSerializableExtra("msg");
                fragment.insertMsg(bean);
            } else if (action.equals("action_update_group_msg")) {
                GroupMsgBean bean = (GroupMsgBean) intent.getSerializableExtra("msg");
                fragment.updateMsg(bean);
            } else if (action.equals("action_send_image")) {
                // Images and videos are sent only when the context given to onReceive is a
                // GroupChatActivity, and only if the fragment exists.
                if (context instanceof GroupChatActivity) {
                    ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
                    if (imageItem.isVideo()) {// 视频
                        if (fragment != null)
                            fragment.sendVideo(imageItem);
                    } else {
                        if (fragment != null)
                            fragment.sendImg(imageItem);
                    }
                }
            } else if (action.equals("action_recent_emoji")) {
                List<ExpressionBean> historyExps = ExpressionOperDb.getInstance().getHistoryExp();
                // Sorts newest first: the comparator returns 1 when lhs is older. For example,
                // times 5, 9 and 7 come out as 9, 7, 5.
                Collections.sort(historyExps, new Comparator<ExpressionBean>() {
                    @Override
                    public int compare(ExpressionBean lhs, ExpressionBean rhs) {
                        return lhs.getTime() < rhs.getTime() ? 1 : lhs.getTime() == rhs.getTime() ? 0 : -1;
                    }
                });
                // The encodings are copied in that sorted order into the array that fills the
                // emoji panel's history row.
                String[] historyExpsArray = new String[historyExps.size()];
                for (int i = 0; i < historyExps.size(); i++) {
                    historyExpsArray[i] = historyExps.get(i).getEncoding();
                }
                expressionview.emoji_exp.initHistoryExp(historyExpsArray);
            }
        }

    }

    /**
     * Closes whichever panels are showing, clears their buttons' selected state, then hides the
     * soft keyboard.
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

    @Override
    protected void onPause() {
        super.onPause();
        ChatPlayVoiceUtils.stopCurrentPlayVoice();
        // The text is trimmed, so text made only of whitespace counts as empty and clears the
        // draft.
        String draft = edittext.getText().toString().trim();
        if (!TextUtils.isEmpty(draft)) {
            if (sessionBean != null) {
                // Writes only when the draft differs from the stored one.
                if (!draft.equals(sessionBean.getDraft())) {
                    sessionBean.setDraft(draft);
                    SessionOperDb.getInstance().updateGroupSession(sessionBean);
                }
            } else {
                // The room has no session yet, so one is built with the room and user data, marked
                // as sent, and stamped with the current time so the draft can be stored.
                sessionBean = new SessionBean();
                sessionBean.setChatType("group_chat");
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
        } else {
            // Empty text clears a stored draft by writing the empty string. Nothing is written
            // when both are empty.
            if (sessionBean != null && !TextUtils.isEmpty(sessionBean.getDraft())) {
                sessionBean.setDraft(draft);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from initReceiver. The receiver field is set to null so a
        // second pass cannot unregister it twice.
        EventBus.getDefault().unregister(this);
        if (groupChatReceiver != null) {
            unregisterReceiver(groupChatReceiver);
            groupChatReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call:
                ChatCallDialog chatCallDialog = new ChatCallDialog(context);
                chatCallDialog.show();
                chatCallDialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(int id) {
                        switch (id) {
                            default:
                                break;
                        }

                    }
                });
                break;
            // Switches between voice mode and text mode. Entering voice mode hides the text box,
            // face button, both panels and the keyboard.
            case R.id.img_voice_key:
                if (recordbutton.getVisibility() == View.GONE) {
                    edittext.setVisibility(View.GONE);
                    faceImg.setVisibility(View.GONE);
                    expressionview.setVisibility(View.GONE);
                    recordbutton.setVisibility(View.VISIBLE);
                    chatsendmoreview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    img_more.setSelected(false);
                    Tools.hideKeyBoard(edittext, context);
                    img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                } else {
                    // Returning to text mode rebuilds the send, more and voice layout from the
                    // current text using the TextWatcher's rule, because the watcher does not fire
                    // on a visibility change.
                    if (edittext.getVisibility() == View.GONE) {
                        edittext.setVisibility(View.VISIBLE);
                        recordbutton.setVisibility(View.GONE);
                        faceImg.setVisibility(View.VISIBLE);
                        img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                        String body = edittext.getText().toString();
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
            case R.id.img_exp:
                // The keyboard is hidden first and the panel shown 50 ms later, so the keyboard
                // can go away before the panel appears. Opening it also closes the more panel.
                if (expressionview.getVisibility() == View.GONE) {
                    faceImg.setSelected(true);
                    Tools.hideKeyBoard(edittext, context);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            expressionview.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                } else {
                    faceImg.setSelected(false);
                    expressionview.setVisibility(View.GONE);
                    // Closing the panel reopens the soft keyboard after 50 ms.
                    Tools.showSoftInput(context, edittext, 50);
                }
                break;
            case R.id.img_more:
                // Opening the more panel uses the same delayed show. It also forces text mode,
                // restoring the text box and face button and hiding the record button.
                if (chatsendmoreview.getVisibility() == View.GONE) {
                    img_more.setSelected(true);
                    Tools.hideKeyBoard(edittext, context);
                    new Handler().postDelayed(new Runnable() {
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
            case R.id.btnSend:
                // The raw text is sent, including the expression text behind any image spans.
                // Clearing it fires the TextWatcher, which brings back the more and voice buttons.
                String msg = edittext.getText().toString();
                fragment.sendMsg(msg);
                edittext.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape gives 5 text lines and an 8-column action grid; portrait gives 14 lines and 4
        // columns. The expression panel is told whether the new orientation is landscape.
        if (Tools.isLandscape(this)) {
            edittext.setMaxLines(5);
            chatsendmoreview.setNumColumns(8);
        } else {
            chatsendmoreview.setNumColumns(4);
            edittext.setMaxLines(14);
        }
        expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.onConfigurationChanged(newConfig);
    }

}
