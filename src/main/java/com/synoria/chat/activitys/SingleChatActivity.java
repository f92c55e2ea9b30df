/*
 * Runs the one-to-one chat screen: it reads the peer's id and nickname from the launching intent,
 * restores the saved draft and chat background, and hosts a SingleChatFragment that does the
 * actual sending and list work. The input bar switches between text, voice recording, an
 * expression panel and a "more" panel, and each send path ends in a fragment call. Broadcast
 * receivers and an EventBus subscription, registered in onCreate and released in onDestroy, pass
 * database changes, picked images and shared places to the fragment. Bitmap decoding runs on plain
 * threads and reaches the views through two main-thread Handlers.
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
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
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
import android.view.ViewTreeObserver;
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
import com.synoria.chat.fragments.SingleChatFragment;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MediaLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatMsgBean;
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

/**
 * 单聊界面
 */
public class SingleChatActivity extends SwipeBaseFragmentActivity implements View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener
{
    private Context context=this;

    private LinearLayout et_right_view;
    private ViewTreeObserver vto;
    private ImageView img_back;
    private EditText et_msg;
    private ChatSendMoreView chatsendmoreview;
    private ChatExpressionView expressionview;
    private RecordButton recordbutton;
    private TextView btnSend;
    private ImageView img_more,img_voice_key;
    private FrameLayout fl_content;
    private View faceImg;
    /**
     * Peer's user id from the intent, -1 when the extra is absent; added to mineId it forms the
     * key for drafts and backgrounds, e.g. mineId 10 plus toUserId 25 gives key 35.
     */
    private long toUserId;
    private String toUserNickname;
    /**
     * Current user's id from SettingUtil, read in getIntentData and used only as half of the draft
     * and background key.
     */
    private long mineId;
    private SingleChatAcceptRealTimeLocReceiver singleChatAcceptRealTimeLocReceiver;
    private SingleChatSendRealTimeLocReceiver singleChatSendRealTimeLocReceiver;
    private ViewTreeObserver vto_more;
    private RealTimeLocTopView realTimeLocTopView;
    private SendImageReceiver sendImageReceiver;
    private Intent intent;
    /**
     * Assigned on a worker thread started in initReceiver, so it stays null until that thread has
     * finished.
     */
    private TransferUtility transferUtility;
    /**
     * Last coordinates written by SingleChatSendRealTimeLocReceiver.
     */
    private float x,y;
    private Timer timer;
    private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
    private ChatDbChangeReceiver dbChangeReceiver;
    private ResizeLayout resize_layout;
    private RecentEmojiChangedReceiver recentEmojiChangedReceiver;
    private ShareAppDialog shareAppDialog;
    private boolean isStartRealTimeLoc;
    private SingleChatFragment fragment;
    /**
     * Navigation-launched mode: the bar starts in voice mode and tapping the real-time location
     * bar shows a toast instead of opening the map.
     */
    private boolean isFromNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Receivers are registered before the layout exists; getIntentData must run before
        // initView because the title needs the nickname, and initView before initData because
        // initData writes the draft into et_msg and the background into img_back.
        super.onCreate(savedInstanceState);
        initReceiver();
        setContentView(R.layout.activity_new_single_chat);
        getIntentData();
        initView();
        initData();

    }

    private void initReceiver() {
        // Unregistered in onDestroy; the SharePoiEvent handler calls into fragment, which exists
        // only once initData has run.
        EventBus.getDefault().register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                transferUtility= AmazonS3Util.getTransferUtility();
            }
        }).start();
        realTimeLocUserIdReceiver=new RealTimeLocUserIdReceiver();
        IntentFilter realTimeLocUserIdFilter = new IntentFilter();
        realTimeLocUserIdFilter.addAction("real_time_loc_userid");
        registerReceiver(realTimeLocUserIdReceiver, realTimeLocUserIdFilter);

        sendImageReceiver=new SendImageReceiver();
        IntentFilter singleChatSendImageFilter = new IntentFilter();
        singleChatSendImageFilter.addAction("single_chat_send_image");
        // On API 33 and later only this image receiver is registered as not exported; the other
        // three receivers use the plain registerReceiver call on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sendImageReceiver, singleChatSendImageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sendImageReceiver, singleChatSendImageFilter);
        }

        // Both actions below reach dbChangeListener, which tells them apart by action string.
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.msg");
        filterIntent.addAction("action.show.single.chat.notification");
        registerReceiver(dbChangeReceiver, filterIntent);

        recentEmojiChangedReceiver=new RecentEmojiChangedReceiver();
        IntentFilter recentEmojiChangedReceiverFilter = new IntentFilter();
        recentEmojiChangedReceiverFilter.addAction("com.action.recent_emoji_change");
        registerReceiver(recentEmojiChangedReceiver, recentEmojiChangedReceiverFilter);
    }

    /**
     * EventBus delivers this on the main thread. Only events typed as single chat reach the
     * fragment, but currState is reset to default for any event, ending the STATE_SEND_LOCATION
     * set when the place item is picked.
     */
    @Subscribe
    public void onEventMainThread(SharePoiEvent event) {
        if (event.type == Consts.single_chat) {
            fragment.sharePoi(event.content);
        }

        SynoriaApplication.currState=Consts.STATE_DEFAULT;
    }

    /**
     * Returns null if called before the worker thread in initReceiver has stored the utility.
     */
    public TransferUtility getTransferUtility()
    {
        return transferUtility;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A realTimeLocId of 0 means no sharing session is active, so the top bar hides; any other
        // value shows it again when the screen returns to the front.
        if(SynoriaApplication.realTimeLocId ==0){
            realTimeLocTopView.setVisibility(View.GONE);
        }else {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }
        // The wake lock is acquired only when the shared lock exists and the screen is currently
        // off.
        if (SynoriaApplication.localWakeLock!=null&&!SynoriaApplication.localPowerManager.isScreenOn()) {
            SynoriaApplication.localWakeLock.acquire();
        }
    }

    private final int INIT_BG=1;
    private final int REAL_TIME_LOC_HANDLER=301;
    /**
     * Picks the path from the chat's backMap entry, falls back to the global background file when
     * that entry is not a file and the global one exists, and lets the "delete" marker override
     * both. Example: entry "delete" with a global file present still ends with backPath "delete",
     * which BitmapFactory cannot decode, so img_back gets a null bitmap.
     */
    public void initBackground(long id){
        String deleteBackPath = SynoriaApplication.backMap.get(id);
        backPath=SynoriaApplication.backMap.get(id);
        // Reads all_back_file, so initData must set it before the first call.
        if (!Tools.isFile(backPath)&&Tools.isFile(all_back_file)) {
            backPath=all_back_file.getAbsolutePath();
        }
        if(deleteBackPath!=null&&deleteBackPath.equals("delete")){
            backPath=deleteBackPath;
        }
        // Decoding runs off the main thread; the bitmap returns through mHandler as INIT_BG, whose
        // handler sets it on img_back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap imageBitmap = BitmapFactory.decodeFile(backPath);
                Message m=mHandler.obtainMessage();
                m.what = INIT_BG;
                m.obj = imageBitmap;
                mHandler.sendMessage(m);
            }
        }).start();
    }

    private void initView()
    {
        TextView textView=(TextView)findViewById(com.dorlanor.R.id.top_bar_title);
        textView.setText(toUserNickname);
        realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
        resize_layout=(ResizeLayout)findViewById(R.id.resize_layout);
        fl_content=(FrameLayout)findViewById(R.id.fl_content);
        img_back = (ImageView) findViewById(R.id.img_back);
        et_msg = (EditText) findViewById(R.id.et_msg);
        // Landscape caps the input at 5 lines; onConfigurationChanged keeps this in step on
        // rotation.
        if(Tools.isLandscape(this)){
            et_msg.setMaxLines(5);
        }

        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        btnSend=(TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        recordbutton.setIsFromNavi(isFromNavi);
        faceImg=findViewById(R.id.img_exp);
        et_right_view=(LinearLayout)findViewById(R.id.et_rigth_view);
        // In navigation mode the text field and face button are hidden and the voice key shows the
        // keyboard icon, matching the voice-mode state that onClick sets up.
        if (isFromNavi){
            faceImg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }
        clicklitener();
    }
    private void clicklitener()
    {

        // Both panels share onGlobalLayout, which resizes fl_content's bottom margin whenever
        // either panel lays out.
        vto = expressionview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);

        vto_more = chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(this);



        realTimeLocTopView.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        //表情一级菜单
        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(final int id, final String exp) {
                // A delete key removes text before the cursor and does nothing when the cursor is
                // at 0. Example: text "abcd" with cursor 4 deletes range 2 to 4, leaving "ab",
                // when 'd' is not an emoji character, and range 3 to 4, leaving "abc", when it is.
                if (id==0&&exp.equals("delete")){
                    int selectionStart = et_msg.getSelectionStart();//注意是获取光标所在的位置
                    if (selectionStart>0){
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)){
                            String tempStr =  body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char c = tempStr.charAt(len - 1);
                            if (!ExpressionUtil.isEmojiCharacter(c)){
                                et_msg.getEditableText().delete(len-2, selectionStart);
                            }else{
                                et_msg.getEditableText().delete(tempStr.length()-1, selectionStart);
                            }
                        }
                    }
                }else{
                    // Any other item becomes an image span, built on a worker thread because it
                    // decodes a drawable resource.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            // Scales the drawable to 58 percent each way, e.g. a 100 by 100 bitmap
                            // becomes 58 by 58.
                            matrix.postScale(0.58f,0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            ImageSpan imageSpan=new ImageSpan(context,bitmap);
                            // The span covers the whole expression code, so the edit text keeps
                            // the code string while showing the picture; insertion is posted to
                            // editHandler because views may only change on the main thread.
                            SpannableString spannableString=new SpannableString(exp);
                            spannableString.setSpan(imageSpan, 0, exp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();

                }
            }
        });
        //Emoji一级菜单
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {

            @Override
            public void emojiItemClick(final String exp) {
                // Same delete rule as the expression listener above.
                if (exp.equals("delete")){
                    int selectionStart = et_msg.getSelectionStart();//注意是获取光标所在的位置
                    if (selectionStart>0){
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)){
                            String tempStr =  body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char c = tempStr.charAt(len - 1);
                            if (!ExpressionUtil.isEmojiCharacter(c)){
                                et_msg.getEditableText().delete(len-2, selectionStart);
                            }else{
                                et_msg.getEditableText().delete(tempStr.length()-1, selectionStart);
                            }
                        }
                    }
                }else{
                    // Emoji are inserted at the cursor as plain text, with no span.
                    et_msg.getText().insert(et_msg.getSelectionStart(), exp);
                }
            }
        });



        et_msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the more and voice keys side by side; non-empty text shows the
                // send button, stacking the column vertically, but only while the record button is
                // hidden, so edits in voice mode leave the bar alone.
                if("".equals(et_msg.getText().toString()))
                {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                }else if (recordbutton.getVisibility()!=View.VISIBLE){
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
            public void afterTextChanged(Editable s)
            {
            }
        });


        et_msg.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the field collapses both panels; returning false lets the EditText
                // still take the touch, so it gains focus as usual.
                if(chatsendmoreview.isShown())
                {
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                }
                if(expressionview.isShown())
                {
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                }
                return false;
            }
        });

        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener()
        {

            @Override
            public void onFinishedRecord(String audioPath, long time)
            {
                // A null path means no recording was delivered, so nothing is sent.
                if(audioPath!=null){
                    fragment.sendVoice(audioPath,time);
                }
            }
        });

        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
            @Override
            public void gifItemClick(String exp) {
                // A GIF is sent as an ordinary text message carrying its expression code.
                fragment.sendMsg(exp);
            }
        });

        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
            @Override
            public void onClickMoreFuctionItemListener(int position) {
                // Items are identified by their title string resource ids, not by grid position.
                switch (position) {
                    case com.dorlanor.R.string.sChatSendCamera://相机
                        // Without camera permission only a toast appears; the panel is hidden in
                        // both cases.
                        if (Tools.checkPermissionGranted(context, Manifest.permission.CAMERA)) {
                            intent = new Intent(context, CameraActivity.class);
                            intent.putExtra("sendType", "chat");
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        }else{
                            Tools.showToast(com.dorlanor.R.string.sCameraForbidTip);
                        }
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sFromGallery://从相册选择
                        intent = new Intent(context, LocalImageListActivity.class);
                        // Static limits read by the picker: 25 items in all, of which at most 5
                        // videos, so at most 20 photos.
                        Bimp.CAN_ADD_MAX_COUNT = 25;
                        Bimp.MAX_VIDEO_COUNT = 5;
                        Bimp.MAX_PHOTO_COUNT = Bimp.CAN_ADD_MAX_COUNT - Bimp.MAX_VIDEO_COUNT;
                        intent.putExtra("sendType","chat");
                        intent.putExtra("type", 4);
                        startActivityForResult(intent, KITKAT_LESS);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sList://列表
                        intent = new Intent(context, HotelFilterMsgActivity.class);
                        startActivityForResult(intent, REQUEST_HOTEL_FILTER);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sFile://发送文件
                        // System file picker with no MIME restriction, limited to openable
                        // documents so the returned URI can be read.
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");//无类型限制
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(intent, REQUEST_CODE_FILE);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sContact://联系人
                        intent = new Intent(context, CreateGroupActivity.class);
                        // The group-creation screen is reused as a contact picker; its result
                        // arrives as REQUEST_CODE_CONTACT.
                        intent.putExtra("bShareBoobuz", true);
                        startActivityForResult(intent, REQUEST_CODE_CONTACT);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sPlace://发送位置
                        // Started without a result code; the chosen place comes back as a
                        // SharePoiEvent, and these globals tell the receiving side it belongs to a
                        // single chat.
                        SynoriaApplication.chatType = Consts.single_chat;
                        SynoriaApplication.currState = Consts.STATE_SEND_LOCATION;
                        intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        startActivity(intent);
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sChatVoiceCall://语音通话
                        // A failing call start is only printed; the panel closes either way. The
                        // video case below works the same way.
                        MediaLogic mediaLogic;
                        try {
                            mediaLogic= MediaLogic.getInstance();
                            mediaLogic.startCall(context,toUserId,toUserNickname,"msg_type_voice_call");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sChatVideoCall://视频通话
                        MediaLogic mediaLogic1;
                        try {
                            mediaLogic1= MediaLogic.getInstance();
                            mediaLogic1.startCall(context,toUserId,toUserNickname,"msg_type_video_call");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sShareLocation://发送实时位置
                        // Only one sharing session may run: a nonzero realTimeLocId blocks a new
                        // start with a toast.
                        if(SynoriaApplication.realTimeLocId!=0){
                            Tools.showToast(com.dorlanor.R.string.sMultiShareLocationTip);
                        }else {
                            fragment.sendRealTimeLocation("real_time_location_start");
                        }

                        hideMoreView();
                        break;
                    case com.dorlanor.R.string.sApp://分享应用
                        // Kept in a field so onConfigurationChanged can relayout its window. Each
                        // app button sends a fixed app name and closes the dialog; cancel only
                        // closes it.
                        shareAppDialog =new ShareAppDialog(context);
                        shareAppDialog.setOnDialogClickListener(new ShareAppDialog.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(int id) {
                                switch (id)
                                {
                                    case R.id.map:
                                        fragment.sendShareAppMsg("Boobuz_Map");
                                        shareAppDialog.dismiss();
                                        break;
                                    case R.id.booking:
                                        fragment.sendShareAppMsg("Boobuz_Booking");
                                        shareAppDialog.dismiss();
                                        break;
                                    case R.id.trip:
                                        fragment.sendShareAppMsg("Boobuz_Trip");
                                        shareAppDialog.dismiss();
                                        break;
                                    case R.id.buz:
                                        fragment.sendShareAppMsg("Boobuz_Buzz");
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
                    default:
                        break;
                }
            }
        });

        // Counts as SMALLER only when the height drops by more than 400 px. Example: 1800 to 1100
        // is a drop of 700, so SMALLER; 1800 to 1500 is a drop of 300, so BIGGER. The new height
        // travels in arg2.
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change=BIGGER;
                if ((h < oldh))
                    if (Math.abs(h - oldh) > 400) {
                        change = SMALLER;
                    }
                Message m = new Message();
                m.what = MSG_RESIZE;
                m.arg1 = change;
                m.arg2=h;
                mHandler.sendMessage(m);
            }
        });

        realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
            @Override
            public void realTimeLocStop() {
                realTimeLocTopView.setVisibility(View.GONE);
                // A "singlechat" session ends through ChatLogic with the stored nickname; any
                // other type ends as a group session using the stored room jid and name.
                if (SynoriaApplication.realTimeLocType.equals("singlechat")){
                    ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId,SynoriaApplication.realTimeNickName,null);
                    // Both branches then stop the shared location timer, empty the shared user id
                    // list, reset realTimeLocId and leave navigation sharing when the navigation
                    // system was set up.
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if ( SynoriaApplication.getInstance().userIds != null) {
                        SynoriaApplication.getInstance().userIds.clear();
                    }
                    // Resetting to 0 makes onResume hide the bar and lets the share-location item
                    // start a new session.
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }
                }else {
                    MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    if ( SynoriaApplication.getInstance().userIds != null) {
                        SynoriaApplication.getInstance().userIds.clear();
                    }
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }
                }

            }
        });
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change=BIGGER;
                if ((h < oldh))
                    if (Math.abs(h - oldh) > 400) {
                        change = SMALLER;
                    }
                Message m = new Message();
                m.what = MSG_RESIZE;
                m.arg1 = change;
                m.arg2=h;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Enabling turns the speakerphone on in MODE_NORMAL; disabling turns it off and switches to
     * MODE_IN_COMMUNICATION. Uses the application context's AudioManager, so it does not depend on
     * this activity being alive.
     */
    public void setSpeakerEnabled(boolean enable)
    {
        AudioManager audioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (enable)
        {
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else
        {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    public void cancelTimer(){
        if (timer!=null){
            timer.cancel();
        }
    }



    private final int HANDLER_EDIT=101;
    /**
     * Created during construction on the main thread, so the no-argument Handler is bound to the
     * main looper; it inserts the span built by the expression thread at the current cursor.
     */
    private Handler editHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case HANDLER_EDIT:
                    et_msg.getText().insert(et_msg.getSelectionStart(), (SpannableString) msg.obj);
                    break;
            }
        }
    };

    private final int MSG_RESIZE=31;
    /**
     * Main-thread handler for layout resize messages and decoded background bitmaps.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_RESIZE:
                    int change= msg.arg1;
                    // On SMALLER the fragment scrolls its list to the bottom so the newest
                    // messages stay in view; in both cases the new layout height caps et_msg's
                    // height.
                    if (SMALLER==change) {
                        fragment.selectListViewBottom();
                    }
                    et_msg.setMaxHeight(msg.arg2);
                    break;
                case INIT_BG:
                    img_back.setImageBitmap((Bitmap)msg.obj);
                    break;

            }

        }
    };

    /**
     * Request codes for startActivityForResult; KITKAT_LESS is also checked as a result code from
     * the gallery picker.
     */
    private final int KITKAT_LESS=301;
    private final int CAMERA_REQUEST_CODE=303;
    private final int VIDIO_REQUEST_CODE=304;
    private static final int BIGGER=1;
    private static final int SMALLER=2;
    private final int RESULT_PREVIEW_BACK=901;
    private final int REQUEST_CODE_CAMERA=305;
    private final int REQUEST_CODE_LOCATION=306;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;
    private final int REQUEST_HOTEL_FILTER = 310;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns before any branch reads data, so a cancelled picker never reaches the data
        // access below.
        if (resultCode == RESULT_CANCELED)
        {
            return;
        }
            switch (requestCode) {
                case KITKAT_LESS://从相册返回
                    // The gallery returning KITKAT_LESS starts real-time location sharing,
                    // RESULT_PREVIEW_BACK does nothing, and any other result sends the picked
                    // items from the shared static Bimp selection.
                    if (resultCode == KITKAT_LESS) {
                        fragment.sendRealTimeLocation("real_time_location_start");

                    } else if (resultCode == RESULT_PREVIEW_BACK) {

                    } else {
                        //有选择图片之后程序回到此处
                        List<ImageItem> tempSelectBitmap = Bimp.tempSelectBitmap;
                        fragment.sendImgOrVideo(tempSelectBitmap);
                        // Emptying the shared selection keeps the next picker or camera session
                        // from resending these items.
                        Bimp.tempSelectBitmap.clear();
                    }
                    break;
                case VIDIO_REQUEST_CODE://从小视频返回
                    String path = data.getStringExtra("path");
                    FileUtil.getFileType(path);
                    data.getLongExtra("duration", 0);
                    Bitmap bitmap = FileUtil.getVideoThumbnail(path, 480, 800,
                            1);
                    try {
                        String imgPath = FileUtil.saveMyBitmap(System.currentTimeMillis() + "", bitmap, context);
                        FileUtil.getFileType(imgPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                case REQUEST_CODE_CAMERA://从相机返回
                    // Only RESULT_TAKEN sends; the camera screen leaves its captures in the same
                    // shared Bimp list.
                    if (resultCode == CameraActivity.RESULT_TAKEN) {
                        fragment.sendImgOrVideo(Bimp.tempSelectBitmap);
                        Bimp.tempSelectBitmap.clear();
                    }
                    break;
                case REQUEST_CODE_FILE:
                    // Converts the picker's content URI to a file path before the fragment sends
                    // it.
                    final String filePath = UriUtils.getImageAbsolutePath((Activity) context,data.getData());
                    fragment.sendFile(filePath);
                    break;
                case REQUEST_CODE_CONTACT:
                    ContactBean bean = (ContactBean) data.getSerializableExtra("contact");
                    // The picked contact is serialized to JSON and sent as a share message.
                    String json = ToJsonUtils.getShareBoobuzJson(bean);
                    fragment.shareBoobuzMsg(json);
                    break;
                case REQUEST_HOTEL_FILTER:
                    String hotelfilter = data.getStringExtra("hotelfilter");
                    fragment.sendHotelListMsg(hotelfilter);
                    break;
            }
    }

    /**
     * Collapses whichever panels are shown, clears their button selection and hides the keyboard;
     * the panel items and the fragment's two callbacks all call it.
     */
    public void hideMoreView() {
        if(chatsendmoreview.isShown()){
            chatsendmoreview.setVisibility(View.GONE);
            img_more.setSelected(false);
        }
        if(expressionview.isShown()){
            expressionview.setVisibility(View.GONE);
            faceImg.setSelected(false);
        }
        Tools.hideKeyBoard(et_msg,context);
    }


    private void getIntentData()
    {
        Intent intent = getIntent();
        // -1 marks a missing peer id; nothing here checks for it.
        toUserId = intent.getLongExtra("toUserId",-1);
        mineId= SettingUtil.getInstance().getUserId();
        toUserNickname = intent.getStringExtra("toUserNickname");
        isFromNavi = intent.getBooleanExtra("isFromNavi",false);
    }

    private void initData()
    {

        // The per-app background directory; the global background is the fixed file
        // chat_all_background.jpeg inside it.
        backgroundpath=Tools.getChatBackgroundPath(context);
        all_back_file=new File(backgroundpath, "chat_all_background.jpeg");
        // Restoring the draft with setText fires the TextWatcher, so a non-empty draft opens with
        // the send button showing.
        ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(mineId + toUserId);
        if(chatDraftBean!=null){
            if(!TextUtils.isEmpty(chatDraftBean.getDraft())){
                et_msg.setText(chatDraftBean.getDraft());
            }
        }
        // Loads every stored background into the shared backMap, keyed by user or room id, before
        // initBackground reads it.
        List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
        if (backs!=null){
            for (int i=0;i<backs.size();i++){
                SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(),backs.get(i).getBackground());
            }
        }
        // Uses the same summed key as the draft lookup above.
        initBackground(mineId +toUserId);

        fragmentManager=getSupportFragmentManager();
        fragment=new SingleChatFragment();
        // Both fragment callbacks just collapse the panels and keyboard, e.g. when the list is
        // scrolled.
        fragment.setHideMoreClickListener(new SingleChatFragment.SingleHideMoreClickListener() {
            @Override
            public void hideMoreClickListen() {
                hideMoreView();
            }
        });
        fragment.setListViewScrollCallBack(new SingleChatFragment.SingleListViewScrollCallBack() {
            @Override
            public void scrollBack() {
                hideMoreView();
            }
        });
        // The fragment receives the peer, the nickname, title visibility and navigation mode
        // through its arguments rather than setters.
        Bundle b=new Bundle();
        b.putLong("toUserId",toUserId);
        b.putString("toUserNickname",toUserNickname);
        b.putBoolean("bShowTitle", true);
        b.putBoolean("isFromNavi",isFromNavi);
        fragment.setArguments(b);
        fragmentManager.beginTransaction().replace(R.id.fl_content,fragment).commit();
        fragment.initBackground();
    }

    private FragmentManager fragmentManager;


    public void clearTimer(){
        fragment.clearTimer();
    }


    /**
     * Passes a message bean from a "single_msg_state" broadcast to the fragment to refresh that
     * message's state.
     */
    public class SingleMsgReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("single_msg_state"))
            {
                ChatMsgBean bean = (ChatMsgBean) intent.getSerializableExtra("msgbean");
                fragment.updateMsg(bean);

            }
        }

    }

    private ChatDbChangeReceiver.DbChangeListener dbChangeListener=new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();
            // A message table change reloads the fragment's list, passing along whether to move
            // the selection.
            if (action.equals("db.chat.action.msg")){
                boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                fragment.initData(isSetSelected);
            }else if (action.equals("action.show.single.chat.notification")){
                ChatSessionBean sessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                // Notifications for the peer of this screen are dropped, since their messages
                // already show here; other senders still get a notice.
                if (sessionBean.getFromUserId()!=toUserId) {
                    ChatLogic.getInstance().showNotice(sessionBean,true);
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(realTimeLocUserIdReceiver!=null){
            unregisterReceiver(realTimeLocUserIdReceiver);
            realTimeLocUserIdReceiver=null;
        }

        // Unregistered without a null check because initReceiver always registers it.
        unregisterReceiver(dbChangeReceiver);

        if (sendImageReceiver!=null){
            unregisterReceiver(sendImageReceiver);
            sendImageReceiver=null;
        }
        if (recentEmojiChangedReceiver!=null){
            unregisterReceiver(recentEmojiChangedReceiver);
            recentEmojiChangedReceiver=null;
        }
        // Dropped so the listener's reference to this activity is released.
        dbChangeListener=null;
    }

    /**
     * 暂停的时候停止正在播放的语音，并保存草稿
     */
    @Override
    protected void onPause()
    {
        // The draft is trimmed and stored even when empty, so clearing the text overwrites an old
        // draft. Example: saved "hi", field now "hi  " trims to "hi" and no update happens; an
        // empty field replaces "hi" with "".
        super.onPause();
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        String draft = et_msg.getText().toString().trim();
        ChatDraftBean chatDraftBean=new ChatDraftBean();
        chatDraftBean.setDraft(draft);
        chatDraftBean.setUserIdOrRoomId(mineId+toUserId);
        // Inserts when no draft row exists for this key; otherwise updates only when the text
        // differs.
        if(ChatDraftOperDb.getInstance().getDraft(mineId+toUserId)==null){
            ChatDraftOperDb.getInstance().saveDraft(chatDraftBean);
        }else {
            ChatDraftBean savedDraft = ChatDraftOperDb.getInstance().getDraft(mineId+toUserId);
            if(!savedDraft.getDraft().equals(draft)){
                ChatDraftOperDb.getInstance().updateDraft(chatDraftBean,mineId+toUserId);
            }
        }
    }




    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.real_time_loc_top_view:
                // From navigation the map is not opened; a toast explains why.
                if(isFromNavi){
                    Tools.showToast(com.dorlanor.R.string.sNavigationShareLocationTip);
                }else {
                    Intent intent = new Intent(context, MapActivity.class);
                    // CLEAR_TOP returns to an existing MapActivity in the task instead of stacking
                    // another; the realtimeloc extra tells it to show the live sharing view.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("realtimeloc", true);
                    startActivity(intent);
                }
                break;
            case R.id.call:
                // Each call button dismisses the dialog whether or not the call starts.
                final ChatCallDialog chatCallDialog=new ChatCallDialog(context);
                chatCallDialog.show();
                chatCallDialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(int id) {
                        switch (id)
                        {
                            case R.id.voice_call:
                                MediaLogic mediaLogic;
                                try {
                                    mediaLogic= MediaLogic.getInstance();
                                    mediaLogic.startCall(context,toUserId,toUserNickname,"msg_type_voice_call");
                                    chatCallDialog.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    chatCallDialog.dismiss();
                                }
                                break;
                            case R.id.video_call:
                                MediaLogic mediaLogic1;
                                try {
                                    mediaLogic1= MediaLogic.getInstance();
                                    mediaLogic1.startCall(context,toUserId,toUserNickname,"msg_type_video_call");
                                    chatCallDialog.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    chatCallDialog.dismiss();
                                }
                                break;
                        }
                    }
                });
                break;
            case R.id.img_voice_key:
                // Toggles the bar: from text mode it hides the field and both panels, shows the
                // record button and hides the keyboard.
                if (recordbutton.getVisibility() == View.GONE) {
                    et_msg.setVisibility(View.GONE);
                    faceImg.setVisibility(View.GONE);
                    expressionview.setVisibility(View.GONE);
                    recordbutton.setVisibility(View.VISIBLE);
                    chatsendmoreview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    img_more.setSelected(false);
                    Tools.hideKeyBoard(et_msg, context);
                    // The keyboard icon follows the day or night theme.
                    if (DateUtils.isDayNight()) {
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                    } else {
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                    }
                } else if(et_msg.getVisibility()==View.GONE) {
                    et_msg.setVisibility(View.VISIBLE);
                    recordbutton.setVisibility(View.GONE);
                    faceImg.setVisibility(View.VISIBLE);
                    img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                    String voice = et_msg.getText().toString();
                    if (!TextUtils.isEmpty(voice)) {
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.GONE);
                    }else {
                        et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                        img_more.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.VISIBLE);
                        btnSend.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.img_exp://显示表情按钮
                if(expressionview.getVisibility() == View.GONE)
                {
                    faceImg.setSelected(true);
                    Tools.hideKeyBoard(et_msg, context);
                    // The panel appears 50 ms after the keyboard-hide request rather than in the
                    // same frame; opening it closes the more panel.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expressionview.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                }
                else
                {
                    faceImg.setSelected(false);
                    expressionview.setVisibility(View.GONE);
                    // Closing the panel brings the keyboard back after 50 ms.
                    Tools.showSoftInput(context,et_msg,50);
                }
                break;
            case R.id.img_more://加号按钮
                // Opening the more panel also forces text mode back on, hiding the record button,
                // even if voice mode was active.
                et_msg.clearFocus();
                if(chatsendmoreview.getVisibility() == View.GONE)
                {
                    img_more.setSelected(true);
                    Tools.hideKeyBoard(et_msg, context);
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


                }
                else
                {
                    img_more.setSelected(false);
                    chatsendmoreview.setVisibility(View.GONE);
                }
                break;
            case R.id.btnSend://发送按钮
                // Sends the text untrimmed; clearing the field then fires the TextWatcher, which
                // restores the more and voice keys.
                String msg = et_msg.getText().toString();
                fragment.sendMsg(msg);
                et_msg.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (shareAppDialog!=null){
            shareAppDialog.initWindow();
        }
        // Landscape uses 8 columns and 5 input lines; portrait uses 5 columns and 14 lines.
        if (Tools.isLandscape(this)){
            et_msg.setMaxLines(5);
            chatsendmoreview.setNumColumns(8);
        }else {
            chatsendmoreview.setNumColumns(5);
            et_msg.setMaxLines(14);
        }
        expressionview.onConfigurationChangedView(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE);
        // The fragment rebuilds its dialogs for the new orientation before the superclass handles
        // the change.
        fragment.initdialog();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets fl_content's bottom margin to the height of the shown panel, so the list ends above it;
     * if both were shown the more panel's height wins. Example: an expression panel 600 px high
     * gives a 600 margin, and hiding it returns the margin to 0.
     */
    @Override
    public void onGlobalLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fl_content.getLayoutParams();
        int bottom = lp.bottomMargin;
        if(!expressionview.isShown() && !chatsendmoreview.isShown()){
            lp.setMargins(0, 0, 0, 0);
        }else{
            if(expressionview.isShown()){
                lp.setMargins(0, 0, 0 , expressionview.getHeight());
            }
            if (chatsendmoreview.isShown()){
                lp.setMargins(0, 0, 0 , chatsendmoreview.getHeight());
            }
        }
        // a new layout and scroll only when the margin changed: each layout calls this listener again
        if (lp.bottomMargin != bottom) {
            fl_content.setLayoutParams(lp);
            if (lp.bottomMargin != 0) {
                fragment.scrollMyListViewToBottom();
            }
        }
    }


    public class SingleChatAcceptRealTimeLocReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            float x = intent.getFloatExtra("x",0);
            float y = intent.getFloatExtra("y",0);
        }
    }

    /**
     * Stores the broadcast's coordinates into the activity's x and y fields, 0 when an extra is
     * absent.
     */
    public class SingleChatSendRealTimeLocReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            x = intent.getFloatExtra("x",0);
            y = intent.getFloatExtra("y",0);
        }
    }

    public class RealTimeLocUserIdReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the avatars in the real-time location bar when the sharing user list
            // changes.
            realTimeLocTopView.notifyUserHeader();
        }
    }

    public class SendImageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Videos and images go to separate fragment methods; both skip sending while the
            // fragment is still null.
            if(context instanceof SingleChatActivity){
                ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
                if(imageItem.isVideo()){
                    if (fragment!=null){
                        fragment.sendVideo(imageItem);
                    }
                }else {
                    if (fragment!=null) {
                        fragment.sendImg(imageItem);
                    }
                }
            }
        }
    }

    public class SingleInsertMsgReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Inserts the broadcast message bean into the fragment's list.
            if(intent.getAction().equals("single_msg_insert"))
            {
                ChatMsgBean bean = (ChatMsgBean) intent.getSerializableExtra("msgbean");
                fragment.insertMsg(bean);
            }
        }
    }


    public class RecentEmojiChangedReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the recent expression history and sorts it newest first. Example: times 100,
            // 300, 200 become 300, 200, 100, and their codes in that order fill the recent tab.
            List<ExpressionBean> historyExps = ExpressionOperDb.getInstance().getHistoryExp();
            Collections.sort(historyExps, new Comparator<ExpressionBean>() {
                @Override
                public int compare(ExpressionBean first, ExpressionBean second) {
                    // Returns 1 when first is older, so later times sort earlier; equal times
                    // compare as 0.
                    return first.getTime() < second.getTime() ? 1 : (first.getTime() == second.getTime() ? 0 : -1);
                }
            });
            String [] historyExpsArray=new String[historyExps.size()];
            for (int i=0;i<historyExps.size();i++){
                historyExpsArray[i] = historyExps.get(i).getEncoding();
            }
            expressionview.emoji_exp.initHistoryExp(historyExpsArray);
        }
    }

    private File file;
    /**
     * The global background file, set in initData and used by initBackground as the fallback.
     */
    private File all_back_file;
    private String backgroundpath;
    /**
     * Written by initBackground and read by its decoding thread.
     */
    private String backPath;

}
