/*
 * Binds a list of call-center chat message beans to ListView rows. Each row uses the received or
 * the sent layout according to the bean's isComing value, and one ViewHolder per row view fills it
 * according to the message type string. Holders also upload outgoing videos and files through the
 * S3 transfer utility and download incoming files and voice clips over HTTP. They also run resend,
 * recall, translate, forward, save and delete actions from a long-press dialog. Transfer progress
 * and results go back into the bean, the adapter list and the chat database, and the holder's
 * Handler updates the screen by finding the on-screen row whose position tag matches. getView must
 * run before any such update, because it records the ListView that the handler and updateMsg
 * search.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.common.utils.tools.SwitchAppUtils;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.views.BubbleImageView;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.MyGifView;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.AddGroupChatActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.NoUnderLineSpan;
import com.synoria.views.ShareAppDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorlanor.R;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

/**
 * The host wires callbacks through setReplyClickListener and setRealTimeLocationCallback before
 * rows can be tapped. setCallcenterRoom is optional, because getCallcenterBean can look the room
 * up itself. setData swaps the message list, updateMsg refreshes one row's sending state in place,
 * and initShareAppDialog forwards a setWindow call to the last share dialog.
 */
public class CallcenterChatAdapter extends BaseAdapter {

    /**
     * Must be an Activity. listener(), share-app taps, text taps and the reply option all cast it
     * to Activity. It also supplies the inflater, strings, resources and startActivity for every
     * row.
     */
    private Context context;
    /**
     * Kept by reference, not copied. Holders write updated beans back into it with list.set at
     * their bound position, and image or video taps scan all of it. A null list makes getCount
     * report zero rows, but updateMsg and the holders expect it to be set.
     */
    private List<CallCenterChatMsgBean> list;
    /**
     * Replaced on every listener() call, so it holds the voice listener of whichever row was bound
     * last. Each row's voice view keeps the instance that was made for it.
     */
    private ChatVoicePlayClickListener chatVoicePlayClickListener;
    /**
     * Holds the share dialog most recently opened from a share-app row, so that initShareAppDialog
     * can reach it. It stays null until such a row is tapped.
     */
    private ShareAppDialog dialog;
    /**
     * Preview list handed to ImgPreviewActivity. Image and video taps clear it and rebuild it from
     * every image and video bean in list order. Its indices therefore count only media messages,
     * not list positions.
     */
    private List<PhotoInfo> onLinePhoto;
    /**
     * Taken from getView's parent, so it is null until the first row is built. The holder's
     * handler and updateMsg read it to find on-screen rows.
     */
    private ListView listView;
    /**
     * When true, tapping a text bubble speaks the text through the map window instead of opening
     * the reply bar or the full-text screen.
     */
    private boolean isFromNavi;
    /**
     * getItemViewType returns isComing unchanged, so every bean's isComing must be 0 or 1 to stay
     * within this count. getView builds the received layout for 0 and the sent layout for 1.
     */
    private final int TYPE_COUNT = 2;
    /**
     * Called when a received text from a sender with role 50 is tapped, or when the reply option
     * is picked in the long-press dialog. It must be set before either can happen.
     */
    private ReplyClickListener replyClickListener;
    /**
     * The caller's own room entry for this chat. getCallcenterBean fills it on first use from
     * CallCenterLogic when the host never set it.
     */
    private CallCenterRoomBean callcenterBean;
    /**
     * Invoked only for received real-time-location start cards, and must be set before such a card
     * is tapped.
     */
    private RealTimeLocationCallback realTimeLocationCallback;
    /**
     * Borrowed from the host when it is a CallcenterChatActivity or a TabChatActivity; for any
     * other context it stays null. Resume and cancel paths look transfers up here by the id that
     * uploads store in the bean's bak6.
     */
    private TransferUtility transferUtility;
    /**
     * Loads bubble images, first frames and share thumbnails into the Tools.getPhotoPath cache.
     * Its disk cache is also how rows and isShowSaveView decide whether a full image has already
     * been fetched.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Second loader on the same cache directory, configured with the no-photo placeholder for both
     * loading and failure.
     */
    private BitmapUtils circleBitmapUtils;

    public CallcenterChatAdapter(Context context, List<CallCenterChatMsgBean> list, boolean isFromNavi) {
        this.context = context;
        this.list = list;
        this.isFromNavi = isFromNavi;
        // Only these two host types supply a transfer utility. With either one, uploads resumed or
        // cancelled from rows go through the host's instance.
        if( context instanceof CallcenterChatActivity){
            transferUtility = ((CallcenterChatActivity)context).getTransferUtility();
        }
        if( context instanceof TabChatActivity){
            transferUtility = ((TabChatActivity)context).getTransferUtility();
        }
        // Loading and failure both show the plain bg drawable. Received image rows also set bg
        // explicitly before each load, so a reused bubble is blank until the new bitmap arrives.
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);
        circleBitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        circleBitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        circleBitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        // Starts empty and is filled only when a media bubble is tapped.
        onLinePhoto = new ArrayList<>();
    }

    public void setReplyClickListener(ReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    /**
     * Setting a room here skips the lookup that getCallcenterBean would otherwise do on the first
     * received row.
     */
    public void setCallcenterRoom(CallCenterRoomBean callcenterBean) {
        this.callcenterBean = callcenterBean;
    }

    /**
     * Replaces the reference and redraws. Transfer callbacks still running write with list.set
     * into whatever list this field holds when they fire, which after this call is the new one.
     */
    public void setData(List<CallCenterChatMsgBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setRealTimeLocationCallback(RealTimeLocationCallback realTimeLocationCallback) {
        this.realTimeLocationCallback = realTimeLocationCallback;
    }

    /**
     * isReply is passed as true by both callers, together with the sender's id, nickname and the
     * local message id of the bean being answered.
     */
    public interface ReplyClickListener {
        void reply(boolean isReply, long userId, String nickName, int msgId);
    }

    /**
     * Receives the tapped start-of-sharing bean so the host can open the live location view.
     */
    public interface RealTimeLocationCallback {
        void realtime(CallCenterChatMsgBean bean);
    }

    /**
     * Appends one PhotoInfo per image or video bean, in list order, to the shared preview list. It
     * does not clear the list first, so both callers clear onLinePhoto before calling. A null
     * argument adds nothing.
     */
    private void setOnLinePhoto(List<CallCenterChatMsgBean> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                CallCenterChatMsgBean bean = list.get(i);
                // Only types exactly equal to msg_type_img or msg_type_video add entries. getType
                // must be non-null here, or equals throws.
                if (bean.getType().equals("msg_type_img")) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    String mediaPath = bean.getMediaNativePath();
                    if (!TextUtils.isEmpty(mediaPath)) {
                        if (mediaPath.contains("http://")) {
                            photoInfo.setbLocal(false);
                        } else {
                            photoInfo.setbLocal(true);
                        }
                        photoInfo.setUrl(bean.getMediaNativePath());
                    } else {
                        // Without a local path the URL comes from the content JSON, where imgUrl
                        // is required. originimgUrl and originimgSize fall back to an empty string
                        // and 0. If parsing fails, the entry is still added without a URL, so
                        // every image bean keeps one slot.
                        try {
                            JSONObject imgJson = new JSONObject(bean.getContent());
                            String imgUrl = imgJson.getString("imgUrl");
                            photoInfo.setFullPhotoUrl(imgJson.optString("originimgUrl"));
                            photoInfo.setFullPhotoSize(imgJson.optLong("originimgSize"));
                            photoInfo.setUrl(imgUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    onLinePhoto.add(photoInfo);
                }
                if (bean.getType().equals("msg_type_video")) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    String mediaPath = bean.getMediaNativePath();
                    String mediaThumbPath = bean.getMediaThumbNativePath();
                    // Local video data is used only when both the media path and the thumbnail
                    // path exist. The thumbnail becomes the preview URL and the media path the
                    // video URL, and bLocal is judged on the video path alone.
                    if (!TextUtils.isEmpty(mediaPath) && !TextUtils.isEmpty(mediaThumbPath)) {
                        if (mediaPath.contains("http://")) {
                            photoInfo.setbLocal(false);
                        } else {
                            photoInfo.setbLocal(true);
                        }
                        photoInfo.setUrl(mediaThumbPath);
                        photoInfo.setVideoUrl(mediaPath);
                    } else {
                        // Otherwise both firstFrameThumbUrl and videoUrl must be in the JSON. A
                        // missing key leaves the entry empty, but it is still added.
                        try {
                            JSONObject videoJson = new JSONObject(bean.getContent());
                            String firstFrameThumbUrl = videoJson.getString("firstFrameThumbUrl");
                            String videoUrl = videoJson.getString("videoUrl");
                            photoInfo.setUrl(firstFrameThumbUrl);
                            photoInfo.setVideoUrl(videoUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onLinePhoto.add(photoInfo);
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * The bean's isComing doubles as the view type, so ListView recycles received rows only into
     * received rows and sent rows only into sent rows.
     */
    @Override
    public int getItemViewType(int pos) {
        CallCenterChatMsgBean chatBean = (CallCenterChatMsgBean) getItem(pos);
        return chatBean.getIsComing();
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty chat instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check. fillView calls it with position - 1 only when position is above 0.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id moves to another message when rows are inserted above
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recorded on every call because the handler and updateMsg search this ListView's
        // children. The parent must be a ListView or the cast throws.
        listView = (ListView) parent;
        int msgType = getItemViewType(position);
        // Any view type other than 0 or 1 returns convertView untouched.
        switch (msgType) {
            case 0:// receive
                convertView = createAcceptItemView(convertView, position);
                break;
            case 1:// send
                convertView = createSendItemView(convertView, position);
                break;
        }
        return convertView;
    }

    /**
     * Inflates the received layout and caches its child views in a new holder, or reuses a tagged
     * view after hiding every optional section. It then binds the bean. Because ListView recycles
     * by view type, a convertView passed here was built by this method.
     */
    private View createAcceptItemView(View convertView, int position) {
        ViewHolder acceptHolderView;
        // A view without a holder tag counts as no view. The keyed position tag does not help
        // here, because getTag() with no key reads only the unkeyed holder tag.
        if (convertView == null || convertView.getTag() == null) {
            acceptHolderView = new ViewHolder();
            // Inflated without a parent. The view is handed back to the ListView, which attaches
            // it itself.
            convertView = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.ease_row_received_message, null);
            acceptHolderView.time = (TextView) convertView.findViewById(R.id.time);
            acceptHolderView.special_text = (TextView) convertView.findViewById(com.synoria.buz.R.id.special_msg_tv);
            acceptHolderView.text_view = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.text_view);
            acceptHolderView.txt_msg = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_msg);

            acceptHolderView.translate_view = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.translate_view);
            acceptHolderView.state_translate = (TextView) convertView.findViewById(com.synoria.buz.R.id.state_translate);
            acceptHolderView.txt_msg_translate = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_msg_translate);

            acceptHolderView.noFunctionView = convertView.findViewById(com.synoria.buz.R.id.no_function_view);
            acceptHolderView.noFunctionTripTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.no_function_trip_tv);
            acceptHolderView.circle_head = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.circle_head);
            acceptHolderView.imgView = (BubbleImageView) convertView.findViewById(com.synoria.buz.R.id.imgView);
            acceptHolderView.voiceView = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.voiceView);
            acceptHolderView.img_voice = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_voice);
            acceptHolderView.soundView = (TextView) convertView.findViewById(com.synoria.buz.R.id.soundView);
            acceptHolderView.txt_name = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_name);
            acceptHolderView.rl_chat_voice = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat_voice);
            acceptHolderView.rl_chat_video = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat_video);
            acceptHolderView.rl_first_frame = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_first_frame);
            acceptHolderView.img_first_frame = (BubbleImageView) convertView.findViewById(com.synoria.buz.R.id.img_first_frame);
            acceptHolderView.img_play_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_play_video);
            acceptHolderView.img_fail_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_fail_video);
            acceptHolderView.myGifView = (MyGifView) convertView.findViewById(com.synoria.buz.R.id.my_gif_view);
            acceptHolderView.roundProgressBar = (RoundProgressBar) convertView.findViewById(com.synoria.buz.R.id.roundProgressBar);
            acceptHolderView.roundProgressBarFL = (FrameLayout) convertView.findViewById(com.synoria.buz.R.id.roundProgressBarFL);
            acceptHolderView.img_unread = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_unread);
            acceptHolderView.cancel_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.cancel_video);
            acceptHolderView.videoDuration = (TextView) convertView.findViewById(com.synoria.buz.R.id.videoDuration);
            acceptHolderView.videoSize = (TextView) convertView.findViewById(com.synoria.buz.R.id.videoSize);
            acceptHolderView.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat);
            acceptHolderView.progressBar = convertView.findViewById(com.synoria.buz.R.id.progress_bar);
            acceptHolderView.msgState = (ImageView) convertView.findViewById(com.synoria.buz.R.id.msg_state);

            acceptHolderView.share_msg = convertView.findViewById(com.synoria.buz.R.id.share_msg);
            acceptHolderView.share_normal_img = (ImageView) convertView.findViewById(com.synoria.buz.R.id.share_normal_img);
            acceptHolderView.share_circle_img = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.share_circle_img);
            acceptHolderView.share_group_img = (CircularImageView) convertView.findViewById(com.synoria.buz.R.id.share_group_img);
            acceptHolderView.share_title = (TextView) convertView.findViewById(com.synoria.buz.R.id.share_title);
            acceptHolderView.share_content = (TextView) convertView.findViewById(com.synoria.buz.R.id.share_content);
            acceptHolderView.real_time_loc_start = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.real_time_loc_start);
            acceptHolderView.tv_fileName = (TextView) convertView.findViewById(com.synoria.buz.R.id.fileName);
            acceptHolderView.tv_fileSize = (TextView) convertView.findViewById(com.synoria.buz.R.id.fileSize);
            acceptHolderView.file = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.file);
            acceptHolderView.file_progress_bar = (ProgressBar) convertView.findViewById(com.synoria.buz.R.id.file_progress_bar);
            acceptHolderView.share_app_view = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.share_app_view);
            acceptHolderView.app_icon = (ImageView) convertView.findViewById(com.synoria.buz.R.id.app_icon);
            acceptHolderView.app_name = (TextView) convertView.findViewById(com.synoria.buz.R.id.app_name);

            acceptHolderView.hotel_list = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.hotel_list);
            acceptHolderView.hotel_list_name = (TextView) convertView.findViewById(com.synoria.buz.R.id.hotel_list_name);
            acceptHolderView.hotel_list_checkin = (TextView) convertView.findViewById(com.synoria.buz.R.id.hotel_list_checkin);
            acceptHolderView.hotel_list_checkout = (TextView) convertView.findViewById(com.synoria.buz.R.id.hotel_list_checkout);
            acceptHolderView.hotel_list_icon = (ImageView) convertView.findViewById(com.synoria.buz.R.id.hotel_list_icon);
            convertView.setTag(acceptHolderView);
        } else {
            // fillView turns on only the sections that its message type needs, so every optional
            // section is hidden first. Without this, a reused row that last showed an image would
            // keep showing it under a new text. msgState and progressBar go INVISIBLE, not GONE,
            // so they keep their layout space.
            acceptHolderView = (ViewHolder) convertView.getTag();
            acceptHolderView.text_view.setVisibility(View.GONE);
            acceptHolderView.translate_view.setVisibility(View.GONE);
            acceptHolderView.imgView.setVisibility(View.GONE);
            acceptHolderView.noFunctionView.setVisibility(View.GONE);
            acceptHolderView.rl_chat_video.setVisibility(View.GONE);
            acceptHolderView.rl_chat_voice.setVisibility(View.GONE);
            acceptHolderView.myGifView.setVisibility(View.GONE);
            acceptHolderView.msgState.setVisibility(View.INVISIBLE);
            acceptHolderView.progressBar.setVisibility(View.INVISIBLE);
            acceptHolderView.rl_chat.setVisibility(View.VISIBLE);
            acceptHolderView.share_msg.setVisibility(View.GONE);
            acceptHolderView.special_text.setVisibility(View.GONE);
            acceptHolderView.real_time_loc_start.setVisibility(View.GONE);
            acceptHolderView.file.setVisibility(View.GONE);
            acceptHolderView.share_app_view.setVisibility(View.GONE);
            acceptHolderView.hotel_list.setVisibility(View.GONE);
        }

        // Keyed tag holding the row's current position. Handler messages carry a position in arg1
        // and compare it with this tag to find the on-screen child that still shows that row. It
        // is rewritten on every bind, so a reused view reports its newest position.
        convertView.setTag(com.synoria.buz.R.id.lv_chatlist, position);
        acceptHolderView.fillView(convertView, list.get(position), position);
        return convertView;
    }

    /**
     * Same construction for the sent layout. That layout's holder never gets noFunctionView or
     * noFunctionTripTv, so both stay null for sent rows. fillView only touches them when the bean
     * is received.
     */
    private View createSendItemView(View convertView, int position) {
        ViewHolder sendHolderView;
        if (convertView == null || convertView.getTag() == null) {
            sendHolderView = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.ease_row_sent_message, null);

            sendHolderView.time = (TextView) convertView.findViewById(R.id.time);
            sendHolderView.special_text = (TextView) convertView.findViewById(com.synoria.buz.R.id.special_msg_tv);
            sendHolderView.text_view = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.text_view);
            sendHolderView.txt_msg = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_msg);

            sendHolderView.translate_view = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.translate_view);
            sendHolderView.state_translate = (TextView) convertView.findViewById(com.synoria.buz.R.id.state_translate);
            sendHolderView.txt_msg_translate = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_msg_translate);

            sendHolderView.circle_head = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.circle_head);
            sendHolderView.imgView = (BubbleImageView) convertView.findViewById(com.synoria.buz.R.id.imgView);
            sendHolderView.voiceView = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.voiceView);
            sendHolderView.img_voice = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_voice);
            sendHolderView.soundView = (TextView) convertView.findViewById(com.synoria.buz.R.id.soundView);
            sendHolderView.txt_name = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_name);
            sendHolderView.progressBar = convertView.findViewById(com.synoria.buz.R.id.progress_bar);
            sendHolderView.msgState = (ImageView) convertView.findViewById(com.synoria.buz.R.id.msg_state);
            sendHolderView.rl_chat_video = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat_video);
            sendHolderView.rl_chat_voice = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat_voice);
            sendHolderView.rl_first_frame = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_first_frame);
            sendHolderView.img_first_frame = (BubbleImageView) convertView.findViewById(com.synoria.buz.R.id.img_first_frame);
            sendHolderView.img_play_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_play_video);
            sendHolderView.img_fail_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_fail_video);
            sendHolderView.myGifView = (MyGifView) convertView.findViewById(com.synoria.buz.R.id.my_gif_view);
            sendHolderView.roundProgressBar = (RoundProgressBar) convertView.findViewById(com.synoria.buz.R.id.roundProgressBar);
            sendHolderView.roundProgressBarFL = (FrameLayout) convertView.findViewById(com.synoria.buz.R.id.roundProgressBarFL);
            sendHolderView.cancel_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.cancel_video);
            sendHolderView.img_unread = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_unread);
            sendHolderView.videoDuration = (TextView) convertView.findViewById(com.synoria.buz.R.id.videoDuration);
            sendHolderView.videoSize = (TextView) convertView.findViewById(com.synoria.buz.R.id.videoSize);
            sendHolderView.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat);

            sendHolderView.share_msg = convertView.findViewById(com.synoria.buz.R.id.share_msg);
            sendHolderView.share_normal_img = (ImageView) convertView.findViewById(com.synoria.buz.R.id.share_normal_img);
            sendHolderView.share_circle_img = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.share_circle_img);
            sendHolderView.share_group_img = (CircularImageView) convertView.findViewById(com.synoria.buz.R.id.share_group_img);
            sendHolderView.share_title = (TextView) convertView.findViewById(com.synoria.buz.R.id.share_title);
            sendHolderView.share_content = (TextView) convertView.findViewById(com.synoria.buz.R.id.share_content);

            sendHolderView.real_time_loc_start = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.real_time_loc_start);
            sendHolderView.tv_fileName = (TextView) convertView.findViewById(com.synoria.buz.R.id.fileName);
            sendHolderView.tv_fileSize = (TextView) convertView.findViewById(com.synoria.buz.R.id.fileSize);
            sendHolderView.file = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.file);
            sendHolderView.file_progress_bar = (ProgressBar) convertView.findViewById(com.synoria.buz.R.id.file_progress_bar);
            sendHolderView.share_app_view = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.share_app_view);
            sendHolderView.app_icon = (ImageView) convertView.findViewById(com.synoria.buz.R.id.app_icon);
            sendHolderView.app_name = (TextView) convertView.findViewById(com.synoria.buz.R.id.app_name);
            sendHolderView.hotel_list = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.hotel_list);
            sendHolderView.hotel_list_name = (TextView) convertView.findViewById(com.synoria.buz.R.id.hotel_list_name);
            sendHolderView.hotel_list_checkin = (TextView) convertView.findViewById(com.synoria.buz.R.id.hotel_list_checkin);
            sendHolderView.hotel_list_checkout = (TextView) convertView.findViewById(com.synoria.buz.R.id.hotel_list_checkout);
            sendHolderView.hotel_list_icon = (ImageView) convertView.findViewById(com.synoria.buz.R.id.hotel_list_icon);
            convertView.setTag(sendHolderView);
        } else {
            // Mirrors the received reset, except that the no-function view is left alone because
            // sent holders have none.
            sendHolderView = (ViewHolder) convertView.getTag();
            sendHolderView.text_view.setVisibility(View.GONE);
            sendHolderView.translate_view.setVisibility(View.GONE);
            sendHolderView.imgView.setVisibility(View.GONE);
            sendHolderView.msgState.setVisibility(View.INVISIBLE);
            sendHolderView.progressBar.setVisibility(View.INVISIBLE);
            sendHolderView.rl_chat_video.setVisibility(View.GONE);
            sendHolderView.rl_chat_voice.setVisibility(View.GONE);
            sendHolderView.myGifView.setVisibility(View.GONE);
            sendHolderView.rl_chat.setVisibility(View.VISIBLE);
            sendHolderView.share_msg.setVisibility(View.GONE);
            sendHolderView.special_text.setVisibility(View.GONE);
            sendHolderView.real_time_loc_start.setVisibility(View.GONE);
            sendHolderView.file.setVisibility(View.GONE);
            sendHolderView.share_app_view.setVisibility(View.GONE);
            sendHolderView.hotel_list.setVisibility(View.GONE);
        }

        convertView.setTag(com.synoria.buz.R.id.lv_chatlist, position);
        sendHolderView.fillView(convertView, list.get(position), position);
        return convertView;
    }

    /**
     * Binds one row view to one bean at a time through fillView. It listens to its own views, runs
     * the row's transfers and owns a Handler for updates from other threads. Progress updates
     * locate the row by position rather than writing into this holder, because the holder may be
     * showing another bean by the time a callback fires.
     */
    public class ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        private TextView time;
        private ImageView img_unread;
        private TextView txt_msg;
        private LinearLayout text_view;
        private CircleImageView circle_head;
        private BubbleImageView imgView;
        private RelativeLayout voiceView;
        private ImageView img_voice;
        private TextView soundView;
        private TextView txt_name;
        private View progressBar;
        private ImageView msgState;
        private RelativeLayout rl_chat_voice;
        private RelativeLayout rl_chat_video;
        private RelativeLayout rl_first_frame;
        private BubbleImageView img_first_frame;
        private ImageView img_fail_video;
        private ImageView img_play_video;
        private MyGifView myGifView;
        private RoundProgressBar roundProgressBar;
        private FrameLayout roundProgressBarFL;
        private TextView videoDuration;
        private TextView videoSize;
        private ImageView cancel_video;
        private RelativeLayout rl_chat;

        /**
         * Bean, position and row view of the latest bind. Clicks, long clicks and dialog actions
         * read them at event time, so they act on whatever the row shows now.
         */
        private CallCenterChatMsgBean chatBean;
        private int chatPosition;
        private View chatView;
        /**
         * URL or local path of the shown image. An image tap compares it with PhotoInfo URLs to
         * choose where the preview starts.
         */
        private String imgPath;

        private String videoUrl;
        private View share_msg;
        private ImageView share_normal_img;
        private CircleImageView share_circle_img;
        private CircularImageView share_group_img;
        private TextView share_title;
        private TextView share_content;
        private LinearLayout real_time_loc_start;

        private View noFunctionView;
        private TextView noFunctionTripTv;

        private TextView special_text;

        private RelativeLayout share_app_view;
        private ImageView app_icon;
        private TextView app_name;

        private TextView tv_fileName;
        private TextView tv_fileSize;
        private LinearLayout file;
        private ProgressBar file_progress_bar;
        private CallCenterChatMsgBean load_bean;
        private String fileType;
        /**
         * Set by onLongClick and cleared on the next ACTION_DOWN. txt_msg's touch listener returns
         * it for ACTION_UP, so the up event that ends a long press is consumed.
         */
        private boolean upReturn;
        /**
         * Reused by downloadFile's callbacks for each message they post.
         */
        private Message msg;

        private LinearLayout translate_view;
        private TextView state_translate;
        private TextView txt_msg_translate;

        private RelativeLayout hotel_list;
        private TextView hotel_list_name;
        private TextView hotel_list_checkin;
        private TextView hotel_list_checkout;
        private ImageView hotel_list_icon;

        /**
         * Handler message codes. RECALL redraws this holder; 901 to 903 report video uploads, 801
         * to 803 file uploads and 701 to 703 file downloads. For these transfer codes arg1 carries
         * the row position and obj the bean; HOTEL_LIST_NAME carries an address string.
         */
        private final int RECALL = 301;

        private final int VIDEO_UPLOADING = 901;
        private final int VIDEO_UPLOAD_SUCCESS = 902;
        private final int VIDEO_UPLOAD_FAILURE = 903;

        private final int FILE_UPLOADING = 801;
        private final int FILE_UPLOAD_SUCCESS = 802;
        private final int FILE_UPLOAD_FAILURE = 803;

        private final int FILE_DOWNLOADING = 701;
        private final int FILE_DOWNLOAD_SUCCESS = 702;
        private final int FILE_DOWNLOAD_FAILURE = 703;

        private final int HOTEL_LIST_NAME = 704;

        /**
         * Created with the no-argument constructor, so it runs on the looper of the thread that
         * built the holder, the one calling getView. Transfer callbacks and worker threads post
         * here so that views are touched only on that thread.
         */
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Changes this holder's own views rather than searching by position, because a
                    // recall is started from this row's own dialog.
                    case RECALL:
                        special_text.setVisibility(View.VISIBLE);
                        special_text.setText(R.string.sChatYouRecall);
                        rl_chat.setVisibility(View.GONE);
                        break;
                    case VIDEO_UPLOADING:
                        // Walks only the children attached to the ListView, so a row scrolled off
                        // screen gets no update; its bean still carries progress for the next
                        // bind. Example: with position 10 first on screen, position 12 sits at
                        // child index 2, and its keyed tag 12 equals arg1 there. The inner break
                        // stops the search at the first match.
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    CallCenterChatMsgBean load_bean = (CallCenterChatMsgBean) msg.obj;
                                    Debuglog.i("loading", "VIDEO_UPLOADING:position-->" + msg.arg1 + "max-->" + load_bean.max + "progress-->" + load_bean.progress);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.img_play_video.setVisibility(View.GONE);
                                    load_holder.img_fail_video.setVisibility(View.GONE);
                                    load_holder.roundProgressBarFL.setVisibility(View.VISIBLE);
                                    load_holder.cancel_video.setVisibility(View.VISIBLE);
                                    load_holder.roundProgressBar.setMax(load_bean.max);
                                    load_holder.roundProgressBar.setProgress(load_bean.progress);
                                    break;
                                }
                            }
                        }
                        break;
                    // Success brings back the play button and hides the progress ring and the
                    // cancel button.
                    case VIDEO_UPLOAD_SUCCESS:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    Debuglog.i("loading", "VIDEO_UPLOAD_SUCCESS:position-->" + msg.arg1);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.img_play_video.setVisibility(View.VISIBLE);
                                    load_holder.img_fail_video.setVisibility(View.GONE);
                                    load_holder.roundProgressBarFL.setVisibility(View.GONE);
                                    load_holder.cancel_video.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                        break;
                    // Failure swaps in the retry button. Tapping it calls uploadvideo again.
                    case VIDEO_UPLOAD_FAILURE:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    Debuglog.i("loading", "VIDEO_UPLOAD_FAILURE:position-->" + msg.arg1);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.img_play_video.setVisibility(View.GONE);
                                    load_holder.img_fail_video.setVisibility(View.VISIBLE);
                                    load_holder.roundProgressBarFL.setVisibility(View.GONE);
                                    load_holder.cancel_video.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                        break;
                    // File progress uses the bar inside the file card. max and progress come from
                    // the bean, which the transfer callback filled just before posting.
                    case FILE_UPLOADING:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    CallCenterChatMsgBean load_bean = (CallCenterChatMsgBean) msg.obj;
                                    Debuglog.i("loading", "FILE_UPLOADING:position-->" + msg.arg1 + "max-->" + load_bean.max + "progress-->" + load_bean.progress);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.file_progress_bar.setMax(load_bean.max);
                                    load_holder.file_progress_bar.setProgress(load_bean.progress);
                                    break;
                                }
                            }
                        }
                        break;
                    // Upload success only hides the bar and the state icon; nothing else on the
                    // row changes.
                    case FILE_UPLOAD_SUCCESS:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    Debuglog.i("loading", "FILE_UPLOAD_SUCCESS:position-->" + msg.arg1);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.file_progress_bar.setVisibility(View.INVISIBLE);
                                    load_holder.msgState.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                        break;
                    // Shows the exclamation icon, which sendViewStateClick treats as a retry,
                    // because the failure path also sets the bean to mode 2.
                    case FILE_UPLOAD_FAILURE:

                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    Debuglog.i("loading", "FILE_UPLOAD_FAILURE:position-->" + msg.arg1);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.msgState.setVisibility(View.VISIBLE);
                                    load_holder.msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                                    load_holder.file_progress_bar.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                        break;
                    // Downloads report through the same bar as uploads. The bean's max and
                    // progress are byte counts narrowed to int.
                    case FILE_DOWNLOADING:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    CallCenterChatMsgBean load_bean = (CallCenterChatMsgBean) msg.obj;
                                    Debuglog.i("loading", "FILE_DOWNLOADING:position-->" + msg.arg1 + "max-->" + load_bean.max + "progress-->" + load_bean.progress);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.file_progress_bar.setMax(load_bean.max);
                                    load_holder.file_progress_bar.setProgress(load_bean.progress);
                                    break;
                                }
                            }
                        }
                        break;
                    // msgState goes GONE after a download, while upload success uses INVISIBLE.
                    case FILE_DOWNLOAD_SUCCESS:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    Debuglog.i("loading", "FILE_DOWNLOAD_SUCCESS:position-->" + msg.arg1);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.msgState.setVisibility(View.GONE);
                                    load_holder.file_progress_bar.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                        break;
                    // Shows the exclamation icon. A later tap on it reaches acceptViewStateClick
                    // with mode 2 and restarts the download.
                    case FILE_DOWNLOAD_FAILURE:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_view_id = (int) obj;
                                if (load_view_id == msg.arg1) {
                                    Debuglog.i("loading", "FILE_DOWNLOAD_FAILURE:position-->" + msg.arg1);
                                    View load_view = listView.getChildAt(i);
                                    ViewHolder load_holder = (ViewHolder) load_view.getTag();
                                    load_holder.file_progress_bar.setVisibility(View.INVISIBLE);
                                    load_holder.msgState.setVisibility(View.VISIBLE);
                                    load_holder.msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                                    break;
                                }
                            }
                        }
                        break;
                    // Writes this holder's hotel label directly, without comparing positions.
                    case HOTEL_LIST_NAME:
                        hotel_list_name.setText((String)msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Re-registers every listener on each bind. Click handlers read chatBean and chatPosition
         * when fired, but the voice listener captures chatPosition when it is built, which is why
         * a new one is made each time.
         */
        public void listener() {
            hotel_list.setOnClickListener(this);
            hotel_list.setOnLongClickListener(this);
            share_app_view.setOnClickListener(this);
            share_app_view.setOnLongClickListener(this);
            file.setOnClickListener(this);
            file.setOnLongClickListener(this);
            msgState.setOnClickListener(this);
            share_msg.setOnClickListener(this);
            share_msg.setOnLongClickListener(this);
            text_view.setOnLongClickListener(this);
            imgView.setOnLongClickListener(this);
            myGifView.setOnLongClickListener(this);
            voiceView.setOnLongClickListener(this);
            img_first_frame.setOnLongClickListener(this);
            circle_head.setOnClickListener(this);
            text_view.setOnClickListener(this);
            imgView.setOnClickListener(this);
            img_first_frame.setOnClickListener(this);
            img_play_video.setOnClickListener(this);
            img_fail_video.setOnClickListener(this);
            cancel_video.setOnClickListener(this);
            real_time_loc_start.setOnClickListener(this);
            // Needs the chatPosition that fillView sets just before calling listener(), and casts
            // context to Activity.
            chatVoicePlayClickListener = new ChatVoicePlayClickListener(0, list, listView, chatPosition, (Activity) context);
            voiceView.setOnClickListener(chatVoicePlayClickListener);
            // Never consumes ACTION_DOWN or moves, so ordinary text handling continues. Only an
            // ACTION_UP that follows a long press is swallowed.
            txt_msg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean consumed = false;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        consumed = upReturn;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        upReturn = false;
                    }
                    return consumed;
                }
            });
        }


        /**
         * Binds one bean in a fixed order: avatar, name and sending state by direction, then the
         * time header, then one content section chosen by type. Outgoing files and videos in mode
         * 0 start uploading from here. position must be the bean's index in list, since the time
         * rule reads the item before it.
         */
        public void fillView(View view, CallCenterChatMsgBean bean, int position) {
            chatBean = bean;
            chatPosition = position;
            chatView = view;
            // Must follow the assignments above, because the voice listener built inside takes
            // chatPosition.
            listener();

            // bak2 carries group-event markers. On received beans only "2" changes the row, into a
            // rename notice. On sent beans any non-empty value replaces the bubble with the
            // special text line.
            String specialStr = bean.getBak2();
            if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {

                // A rename notice hides the avatar and the bubble and shows only the centred line
                // naming who renamed the group and the new name.
                if (!TextUtils.isEmpty(specialStr) && specialStr.equals("2")) {
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    String roomName = String.format(context.getString(R.string.sChangeGroupNameTo), bean.getFromUserNickName(), bean.getRoomName());
                    special_text.setText(roomName);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                } else {
                    circle_head.setVisibility(View.VISIBLE);
                    special_text.setVisibility(View.GONE);
                    // Sender id -1 gets the fixed group icon and no name line.
                    if (bean.getSendUseId() == -1) {
                        txt_name.setVisibility(View.GONE);
                        circle_head.setImageResource(R.drawable.scallcentergroup1);
                    } else {
                        // Visitors see the room's own icon, a drawable named after the lower-cased
                        // call-center name, and no sender names. getIdentifier returns 0 when no
                        // such drawable exists.
                        CallCenterRoomBean roomBen = getCallcenterBean(bean);
                        if (roomBen != null && roomBen.getCallcenterRole() == Const.CALLCENTER_ROLE_VISTOR) {
                            txt_name.setVisibility(View.GONE);
                            circle_head.setImageResource(context.getResources().getIdentifier(roomBen.getCallcenterName().toLowerCase(), "drawable", context.getPackageName()));
                        } else {
                            txt_name.setVisibility(View.VISIBLE);
                            // A reply names both the author and the person replied to; otherwise
                            // only the author's nickname is shown.
                            if (bean.isReplyMsg()) {
                                txt_name.setText(context.getString(R.string.sCallCenterReplybyOther, bean.getFromUserNickName(), bean.getReplyNickName()));
                            } else {
                                txt_name.setText(bean.getFromUserNickName());
                            }

                            Tools.fillUserInfo(context, bean.getSendUseId(), null, circle_head, null);
                        }
                    }
                }
            } else {
                // An ordinary sent message shows a name line only when it is a reply, saying whom
                // it answers.
                if (TextUtils.isEmpty(specialStr)) {
                    circle_head.setVisibility(View.VISIBLE);
                    special_text.setVisibility(View.GONE);

                    if (bean.isReplyMsg()) {
                        txt_name.setVisibility(View.VISIBLE);
                        txt_name.setText(context.getString(R.string.sCallCenterReply, bean.getReplyNickName()));
                    } else {
                        txt_name.setVisibility(View.GONE);
                    }

                } else {
                    //退出群消息
                    if (specialStr.equals("1")) {
                        special_text.setText(R.string.sRemoveFromGroup);
                    }
                    //群名称修改
                    else if (specialStr.equals("2")) {
                        // Sent rename notice phrased in the first person.
                        String roomName = String.format(context.getString(R.string.sYouChangeGroupNameTo), bean.getRoomName());
                        special_text.setText(roomName);
                        special_text.setVisibility(View.VISIBLE);
                        rl_chat.setVisibility(View.GONE);
                    } else if (specialStr.equals("2")) {
                        String roomName = String.format(context.getString(R.string.sChangeGroupNameTo), context.getString(R.string.sYou), bean.getRoomName());
                        special_text.setText(roomName);
                        special_text.setVisibility(View.VISIBLE);
                        rl_chat.setVisibility(View.GONE);
                    }
                    // Every sent bean with a non-empty bak2 ends here: the special line is shown
                    // and the bubble hidden. Even a value not matched above hides the message
                    // body.
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                }
                // A message still marked sending after more than one hour counts as failed.
                // Example: now minus date = 3,600,001 ms flips it to failed, while exactly
                // 3,600,000 ms keeps the spinner. Math.abs also catches dates in the future.
                if (bean.getSendStatus() == Const.MSG_SEND_STATUS_SENDING) {
                    if (Math.abs(System.currentTimeMillis() - bean.getDate()) > 3600 * 1000) {
                        bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                        // Stored through updateMUltiChatMsg, so later loads see the message as
                        // failed.
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(bean);
                        msgState.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        msgState.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Only a failed status shows the state icon. For sent text and image rows that
                    // icon leads to sendViewStateClick, which resends.
                    if (bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
                        msgState.setVisibility(View.VISIBLE);
                    } else {
                        msgState.setVisibility(View.INVISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // Sent rows show the current user's avatar.
                Tools.fillUserInfo(context, SettingUtil.getInstance().getUserId(), null, circle_head, null);
            }
            // The first row always shows its time. Later rows show it only when
            // DateUtils.isShowTimeView accepts the gap from the previous message.
            if (position > 0) {
                CallCenterChatMsgBean lastMsg = (CallCenterChatMsgBean) getItem(position - 1);
                if (lastMsg != null && DateUtils.isShowTimeView(lastMsg.getDate(), bean.getDate())) {
                    time.setVisibility(View.VISIBLE);
                    // Dates are kept in milliseconds and the display helper gets seconds. Example:
                    // 90,000 ms becomes 90.
                    time.setText(Tools.getChatShowTimeStr(context, bean.getDate() / 1000));
                } else {
                    time.setVisibility(View.GONE);
                }
            } else {
                time.setVisibility(View.VISIBLE);
                time.setText(Tools.getChatShowTimeStr(context, bean.getDate() / 1000));
            }
            // Declared outside the case and assigned once, so the Runnable below can capture it as
            // effectively final.
            HotelFilterMsgBean hotel;
            // A switch on a String throws NullPointerException for null, so every bean reaching
            // fillView must have a type.
            switch (bean.getType()) {
                case "msg_type_list":
                    // content must be JSON for HotelFilterMsgBean, and the inner switch needs a
                    // non-null hotel type.
                    Gson gson = new Gson();
                    hotel = gson.fromJson(bean.getContent(), HotelFilterMsgBean.class);
                    switch (hotel.getType()) {
                        case "msg_type_list_hotel":
                            hotel_list.setVisibility(View.VISIBLE);
                            // Cleared first, so a reused row does not show another hotel's city
                            // while the lookup runs.
                            hotel_list_name.setText("");
                            // CTopWnd.GetCityNameByPosition runs off the UI thread through
                            // SynoriaApplication.zorroHandler. The result reaches hotel_list_name
                            // only through this holder's handler.
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Coordinates come from the parsed bean. The result travels as
                                    // a Message because this Runnable does not run on the
                                    // handler's thread.
                                    String address = CTopWnd.GetCityNameByPosition(hotel.getPointX(), hotel.getPointY());
                                    handler.sendMessage(handler.obtainMessage(HOTEL_LIST_NAME, address));
                                }
                            });
                            // Labels are prefixed to dates formatted by
                            // DateUtils.getHotelFilterStr.
                            hotel_list_checkin.setText(context.getString(R.string.sHotelCheckIn) + DateUtils.getHotelFilterStr(hotel.getCheckIn()));
                            hotel_list_checkout.setText(context.getString(R.string.sHotelCheckOut) + DateUtils.getHotelFilterStr(hotel.getCheckOut()));
                            break;
                        default:
                            // Unknown list subtypes show the not-supported notice only on received
                            // rows. A sent row is left without a content section.
                            if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                                noFunctionView.setVisibility(View.VISIBLE);
                                noFunctionTripTv.setText(R.string.sMsgNotSupport);
                            }
                            break;
                    }
                    break;
                case "msg_type_share_app":
                    share_app_view.setVisibility(View.VISIBLE);
                    // content names which app card to show. A value outside these four cases
                    // leaves the icon and name from the previous bind in place.
                    switch (bean.getContent()) {
                        case "Boobuz_Map":
                            app_icon.setImageResource(R.drawable.icon_map_share);
                            app_name.setText(R.string.sBoobuzMap);
                            break;
                        case "Boobuz_Booking":
                            app_icon.setImageResource(R.drawable.icon_booking_share);
                            app_name.setText(R.string.sBoobuzBooking);
                            break;
                        case "Boobuz_Trip":
                            app_icon.setImageResource(R.drawable.icon_trip_share);
                            app_name.setText(R.string.sBoobuzTrip);
                            break;
                        case "Boobuz_Buzz":
                            app_icon.setImageResource(R.drawable.icon_buzz_share);
                            app_name.setText(R.string.sBoobuzBuzz);
                            break;
                    }
                    break;
                // File cards use downLoadMode for both directions. 0 means not yet transferred, 1
                // done, 2 failed and 3 in progress; the state icon doubles as start, retry or
                // cancel button.
                case "msg_type_file":
                    file.setVisibility(View.VISIBLE);
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        // Received file content must hold fileName and fileSize. If either is
                        // missing, the catch skips the state setup and leaves the card from the
                        // previous bind.
                        try {
                            JSONObject obj = new JSONObject(bean.getContent());
                            String fileName = obj.getString("fileName");
                            long fileSize = obj.getLong("fileSize");
                            tv_fileName.setText(fileName);
                            tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
                            // Mode 0 shows the download icon, which starts downloadFile when
                            // tapped. Mode 3 shows the cancel icon and the saved progress.
                            switch (bean.downLoadMode) {
                                case 0:
                                    msgState.setVisibility(View.VISIBLE);
                                    msgState.setImageResource(R.drawable.icon_downloaded);
                                    break;
                                case 1:
                                    msgState.setVisibility(View.INVISIBLE);
                                    file_progress_bar.setVisibility(View.INVISIBLE);
                                    break;
                                case 2:
                                    msgState.setVisibility(View.VISIBLE);
                                    msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                                    file_progress_bar.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    msgState.setVisibility(View.VISIBLE);
                                    msgState.setImageResource(com.synoria.buz.R.drawable.icon_location_delete);
                                    file_progress_bar.setVisibility(View.VISIBLE);
                                    file_progress_bar.setMax(bean.max);
                                    file_progress_bar.setProgress(bean.progress);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject obj = new JSONObject(bean.getContent());
                            String fileName = obj.getString("fileName");
                            long fileSize = obj.getLong("fileSize");
                            tv_fileName.setText(fileName);
                            tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));

                            // For sent files, mode 0 means the upload has not started yet, so it
                            // starts now during the bind.
                            switch (bean.downLoadMode) {
                                case 0:
                                    // uploadFile sets mode 3 before anything else, so later binds
                                    // of this row show progress instead of starting a second
                                    // upload.
                                    uploadFile(bean, position);
                                    break;
                                case 1:
                                    msgState.setVisibility(View.INVISIBLE);
                                    file_progress_bar.setVisibility(View.INVISIBLE);
                                    break;
                                case 2:
                                    msgState.setVisibility(View.VISIBLE);
                                    msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                                    file_progress_bar.setVisibility(View.INVISIBLE);
                                    break;
                                case 3:
                                    msgState.setVisibility(View.VISIBLE);
                                    msgState.setImageResource(com.synoria.buz.R.drawable.icon_location_delete);
                                    file_progress_bar.setVisibility(View.VISIBLE);
                                    file_progress_bar.setMax(bean.max);
                                    file_progress_bar.setProgress(bean.progress);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A recalled message shows only a centred notice, naming the sender for received
                // rows.
                case "msg_type_recall":
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        special_text.setText(context.getString(R.string.sChatOtherRecall, bean.getFromUserNickName()));
                    } else {
                        special_text.setText(R.string.sChatYouRecall);
                    }
                    break;
                // Text containing "[/g" is drawn as an animated sticker instead of a bubble.
                case "msg_type_text":
                    text_view.setVisibility(View.VISIBLE);
                    // A null content skips both the sticker and the text setup, leaving the bubble
                    // visible with its previous text.
                    if (bean.getContent() != null && bean.getContent().contains("[/g")) {
                        myGifView.setVisibility(View.VISIBLE);
                        text_view.setVisibility(View.GONE);
                        try {
                            // The raw resource name is the text from index 2 up to the first "]".
                            // Example: "[/gab]" gives "gab", whose field value in R.raw becomes
                            // the movie resource id.
                            Field field = com.synoria.buz.R.raw.class.getDeclaredField(bean.getContent().substring(2, bean.getContent().indexOf("]")));
                            int resId = Integer.parseInt(field.get(null).toString());
                            myGifView.setMovieResource(resId);
                            // The sticker's click listener is set here on each bind because it
                            // needs this row's resId. Long clicks come from listener().
                            myGifView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ShowGifViewActivity.class);
                                    intent.putExtra("resId", resId);
                                    context.startActivity(intent);
                                }
                            });
                        } catch (Exception e1) {
                            // Reached for a missing raw field or a content without "]". The empty
                            // sticker view stays visible and the text stays hidden.
                            e1.printStackTrace();
                        }
                    } else {
                        if (bean.getContent() != null) {
                            // NewExpressionUtil converts expression codes to spans at half scale
                            // before the text is set.
                            SpannableString spannableString = NewExpressionUtil.getText(context, bean.getContent(), 0.5f);
                            txt_msg.setText(spannableString);
                            // The no-underline span covers the whole text and is added only when
                            // the TextView returns its text as a Spannable.
                            NoUnderLineSpan mNoUnderlineSpan = new NoUnderLineSpan();
                            if (txt_msg.getText() instanceof Spannable) {
                                Spannable s = (Spannable) txt_msg.getText();
                                s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            // Link taps inside the text are handled by
                            // ChatUtils.interceptHyperLink.
                            ChatUtils.interceptHyperLink(context, txt_msg);

                            // Only received bubbles are recoloured. A reply-marked message from a
                            // sender with role 50 turns gray, and everything else turns black.
                            if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                                if (bean.isByReply() && chatBean.getSenderRole() == 50) {
                                    txt_msg.setTextColor(context.getResources().getColor(R.color.gray2));
                                } else {
                                    txt_msg.setTextColor(context.getResources().getColor(R.color.black));
                                }
                            }
                            // bak5 equal to "translate" means bak4 holds a stored translation,
                            // which is shown under the text.
                            if (bean.getBak5() != null && bean.getBak5().equals("translate")) {
                                translate_view.setVisibility(View.VISIBLE);
                                state_translate.setVisibility(View.GONE);
                                txt_msg_translate.setVisibility(View.VISIBLE);
                                txt_msg_translate.setText(bean.getBak4());
                            } else {
                                translate_view.setVisibility(View.GONE);
                                txt_msg_translate.setText("");
                            }
                        }
                    }
                    break;
                // Received images load the small thumbnail first and then the full image, unless
                // the full image is already in the disk cache.
                case "msg_type_img":
                    imgView.setVisibility(View.VISIBLE);
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        try {
                            JSONObject json = new JSONObject(bean.getContent());
                            String thumbUrl = json.getString("thumbUrl");
                            String imgUrl = json.getString("imgUrl");
                            // The bubble is resized only when both dimensions are present.
                            // Otherwise it keeps its size from the layout or from the last bind.
                            if (json.has("width") && json.has("height")) {
                                int width = json.getInt("width");
                                int height = json.getInt("height");
                                showImageView(width, height);
                            }
                            // Reset to the placeholder so a reused bubble does not show the
                            // previous image while loading.
                            imgView.setImageResource(R.drawable.bg);
                            // A cached full-size file means the thumbnail step can be skipped and
                            // the row marked loaded at once.
                            File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                            if (Tools.isFile(file)) {
                                bitmapUtils.display(imgView, imgUrl);
                                bean.downLoadMode = 0;
                                progressBar.setVisibility(View.INVISIBLE);
                                msgState.setVisibility(View.INVISIBLE);
                            } else {
                                // When the thumbnail arrives, the callback marks the bean loaded,
                                // shows it and then requests the full image over it. onLoadFailed
                                // does nothing, so a failed thumbnail leaves the placeholder.
                                bitmapUtils.display(imgView, thumbUrl, new BitmapLoadCallBack<BubbleImageView>() {
                                    @Override
                                    public void onLoadCompleted(BubbleImageView bubbleImageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                        bean.downLoadMode = 0;
                                        progressBar.setVisibility(View.INVISIBLE);
                                        msgState.setVisibility(View.INVISIBLE);
                                        bubbleImageView.setImageBitmap(bitmap);
                                        bitmapUtils.display(imgView, imgUrl);
                                    }

                                    @Override
                                    public void onLoadFailed(BubbleImageView bubbleImageView, String s, Drawable drawable) {

                                    }
                                });
                            }
                            // Stored for the preview tap, which looks this URL up among the
                            // PhotoInfo URLs.
                            imgPath = imgUrl;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Sent image content must hold width and height; otherwise the catch
                        // leaves the bubble unsized.
                        String thumbPath = bean.getMediaThumbNativePath();
                        try {
                            JSONObject json = new JSONObject(bean.getContent());
                            // getInt throws when a key is missing, unlike the received branch,
                            // which checks with has first.
                            int width = json.getInt("width");
                            int height = json.getInt("height");
                            showImageView(width, height);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(thumbPath)) {
                            if (thumbPath.contains("http://")) {
                                getOnlineImg(bean);
                            } else {
                                bitmapUtils.display(imgView, bean.getMediaNativePath());
                                imgPath = bean.getMediaNativePath();
                            }
                        } else {
                            imgPath = bean.getMediaNativePath();
                            bitmapUtils.display(imgView, bean.getMediaNativePath());
                        }
                    }
                    break;
                case "msg_type_voice":
                    rl_chat_voice.setVisibility(View.VISIBLE);
                    showVoiceView();
                    // Received voice downloads start from the bind unless the bean is in mode 2,
                    // which downLoadVoice sets while a download is running.
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT && bean.downLoadMode != 2) {
                        downLoadVoice();
                    }
                    break;
                case "msg_type_location":
                    // Only the exact content "real_time_location_start" shows the tappable start
                    // card. Any other location content becomes an end-of-sharing notice.
                    if (bean.getContent().equals("real_time_location_start")) {
                        rl_chat.setVisibility(View.VISIBLE);
                        real_time_loc_start.setVisibility(View.VISIBLE);
                    } else {
                        special_text.setVisibility(View.VISIBLE);
                        rl_chat.setVisibility(View.GONE);
                        if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                            special_text.setText(context.getString(R.string.sChatEndLocationTip, bean.getFromUserNickName()));
                        } else {
                            special_text.setText(context.getString(R.string.sChatEndLocationTip, context.getString(R.string.sYou)));
                        }
                    }
                    break;
                case "msg_type_video":
                    // Received videos are sized from the JSON, show the first frame, size and
                    // duration, and keep the play button visible.
                    rl_chat_video.setVisibility(View.VISIBLE);
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        // The start, jsons and bit timestamps only feed debug log lines that time
                        // the JSON parse and the bitmap step.
                        long start = System.currentTimeMillis();
                        try {
                            long jsons = System.currentTimeMillis();
                            JSONObject json = new JSONObject(bean.getContent());
                            // Sizing runs only when both dimensions are present, while videoSize,
                            // videoDuration and firstFrameThumbUrl are required.
                            if (json.has("width") && json.has("height")) {
                                int width = json.getInt("width");
                                int height = json.getInt("height");
                                showVideoView(width, height);
                            }

                            // A missing required key skips the rest of this block, including the
                            // play button and the first frame.
                            long size = json.getLong("videoSize");
                            long duration = json.getLong("videoDuration");
                            String firstFrameThumbUrl = json.getString("firstFrameThumbUrl");
                            Debuglog.i("callcentergetview:", "msg_type_video_json:" + (System.currentTimeMillis() - jsons));
                            long bit = System.currentTimeMillis();
                            img_play_video.setVisibility(View.VISIBLE);
                            // The first frame is loaded from its URL through the shared cache.
                            bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
                            videoSize.setText("");
                            videoDuration.setText("");
                            videoSize.setText(UnitConvert.getVideoSize(size));
                            videoDuration.setText(DateUtils.longToStr(duration, "mm:ss"));
                            Debuglog.i("callcentergetview:", "msg_type_video_bit:" + (System.currentTimeMillis() - bit));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Debuglog.i("callcentergetview:", "msg_type_video_accep:" + (System.currentTimeMillis() - start));
                    } else {
                        try {
                            // Sent video content must carry all four keys. If one is missing, the
                            // catch skips sizing and labels, and the row still proceeds to the
                            // thumbnail and upload state.
                            JSONObject json = new JSONObject(bean.getContent());
                            int width = json.getInt("width");
                            int height = json.getInt("height");
                            long size = json.getLong("videoSize");
                            long duration = json.getLong("videoDuration");
                            showVideoView(width, height);
                            videoSize.setText("");
                            videoDuration.setText("");
                            videoSize.setText(UnitConvert.getVideoSize(size));
                            videoDuration.setText(DateUtils.longToStr(duration, "mm:ss"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // chatBean was set to bean at the top of fillView, so both branches
                        // display the same thumbnail path.
                        String path = bean.getMediaThumbNativePath();
                        if (path.contains("http://")) {
                            bitmapUtils.display(img_first_frame, chatBean.getMediaThumbNativePath());
                        } else {
                            bitmapUtils.display(img_first_frame, bean.getMediaThumbNativePath());
                        }

                        // Shows the retry button for mode 2 and the progress ring with cancel for
                        // mode 3; every other mode shows the play button.
                        if (bean.downLoadMode == 2) {
                            img_play_video.setVisibility(View.GONE);
                            img_fail_video.setVisibility(View.VISIBLE);
                            roundProgressBarFL.setVisibility(View.GONE);
                            cancel_video.setVisibility(View.GONE);
                        } else if (bean.downLoadMode == 3) {
                            img_play_video.setVisibility(View.GONE);
                            img_fail_video.setVisibility(View.GONE);
                            roundProgressBarFL.setVisibility(View.VISIBLE);
                            cancel_video.setVisibility(View.VISIBLE);
                            roundProgressBar.setMax(bean.max);
                            roundProgressBar.setProgress(bean.progress);
                        } else {
                            img_play_video.setVisibility(View.VISIBLE);
                            roundProgressBarFL.setVisibility(View.GONE);
                            cancel_video.setVisibility(View.GONE);
                            img_fail_video.setVisibility(View.GONE);
                        }

                        // Repeats the controls for modes 1 to 3 and adds the mode 0 case, which
                        // starts the upload.
                        switch (bean.downLoadMode) {
                            case 0:
                                // uploadvideo sets mode 3 before the transfer starts, so later
                                // binds show progress instead of starting the upload again.
                                uploadvideo(bean, position);
                                break;
                            case 1:
                                img_play_video.setVisibility(View.VISIBLE);
                                roundProgressBarFL.setVisibility(View.GONE);
                                cancel_video.setVisibility(View.GONE);
                                img_fail_video.setVisibility(View.GONE);
                                break;
                            case 2:
                                img_play_video.setVisibility(View.GONE);
                                img_fail_video.setVisibility(View.VISIBLE);
                                roundProgressBarFL.setVisibility(View.GONE);
                                cancel_video.setVisibility(View.GONE);
                                break;
                            case 3:
                                img_play_video.setVisibility(View.GONE);
                                img_fail_video.setVisibility(View.GONE);
                                roundProgressBarFL.setVisibility(View.VISIBLE);
                                cancel_video.setVisibility(View.VISIBLE);
                                roundProgressBar.setMax(bean.max);
                                roundProgressBar.setProgress(bean.progress);
                                break;
                            default:
                                img_play_video.setVisibility(View.VISIBLE);
                                roundProgressBarFL.setVisibility(View.GONE);
                                cancel_video.setVisibility(View.GONE);
                                img_fail_video.setVisibility(View.GONE);
                                break;
                        }

                    }
                    break;
                // These types draw nothing but the time and header already set, because the reset
                // left every content section hidden.
                case "2":
                case "msg_type_video_call":
                case "msg_type_voice_call":
                case "msg_type_reserved_field":
                case "msg_type_nodisplay":
                    break;
                // Type "3" is a member-added notice. content is JSON with the invited user's id
                // and name, which fall back to 0 and an empty string.
                case "3":
                    long invitedUserId = 0;
                    String invitedName = "";
                    try {
                        JSONObject jsonObj = new JSONObject(bean.getContent());
                        // optLong and optString never throw, so only malformed JSON reaches the
                        // catch.
                        invitedUserId = jsonObj.optLong("invitedUserId");
                        invitedName = jsonObj.optString("invitedName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    String msgStr = "";
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        // The text addresses the reader directly when the invited user is the
                        // current user.
                        if (invitedUserId == SettingUtil.getInstance().getUserId()) {
                            msgStr = Tools.formateString(R.string.sAddYouGroupMember, new String[]{bean.getFromUserNickName()});
                        } else {
                            msgStr = Tools.formateString(R.string.sAddGroupMember, bean.getFromUserNickName(), invitedName);
                        }
                    } else if (bean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
                        msgStr = Tools.formateString(R.string.sYouAddGroupMember, new String[]{invitedName});
                    }

                    special_text.setText(msgStr);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                    break;
                case "4":
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    String removeGroupMsg;
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        // Type "4" is a member-removed notice, and content is the removed member's
                        // name as plain text.
                        removeGroupMsg = Tools.formateString(R.string.sDeleteGroupMember, bean.getFromUserNickName(), bean.getContent());
                    } else {
                        removeGroupMsg = Tools.formateString(R.string.sYouDeleteGroupMember, new String[]{bean.getContent()});
                    }
                    special_text.setText(removeGroupMsg);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                    break;
                case "msg_type_share_poi":
                    share_msg.setVisibility(View.VISIBLE);
                    try {
                        JSONObject obj = new JSONObject(bean.getContent());
                        // type is required, so a share without it goes straight to the catch and
                        // shows an empty card.
                        String type = obj.getString("type");
                        if (type.equals("msg_type_poi")) {
                            String poiName = obj.optString("m_strSimpleName");
                            String address = obj.optString("address");
                            if (!poiName.isEmpty()) {
                                share_title.setText(poiName);
                            } else {
                                share_title.setText("");
                            }
                            if (!address.isEmpty()) {
                                share_content.setText(address);
                            } else {
                                share_content.setText("");
                            }

                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);

                            // Static coordinates, name and POI type let ChatUtils choose the
                            // card's icon.
                            long m_nStaticLat = obj.optLong("m_nStaticLat");
                            long m_nStaticLng = obj.optLong("m_nStaticLng");
                            String m_sStaticName = obj.optString("m_sStaticName");
                            int m_poiType = obj.getInt("m_poiType");

                            ChatUtils.setPoiIcon(context, share_normal_img, m_poiType, m_nStaticLat, m_nStaticLng, m_sStaticName);
                        } else if (type.equals("msg_type_boobuz")) {
                            String address = obj.optString("address");
                            String nickName = obj.optString("nickName");
                            if (!nickName.isEmpty()) {
                                share_title.setText(nickName);
                            } else {
                                share_title.setText(context.getString(R.string.sBoobuz));
                            }
                            if (!address.isEmpty()) {
                                share_content.setText(address);
                            } else {
                                share_content.setText("");
                            }

                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.GONE);
                            share_circle_img.setVisibility(View.VISIBLE);
                            String userAvatar = obj.optString("userAvatar");
                            bitmapUtils.display(share_circle_img, userAvatar);
                        } else if (type.equals("msg_type_group")) {
                            // Group shares show the group's composite avatar, loaded from roomId
                            // and roomJid, and the default group name when none is given.
                            String roomJid = obj.optString("roomJid", "");
                            String roomName = obj.optString("roomName", "");
                            long roomId = obj.optLong("roomId", 0);

                            if (!roomName.isEmpty()) {
                                share_title.setText(roomName);
                            } else {
                                share_title.setText(context.getString(R.string.sDefaultGroupName));
                            }

                            // INVISIBLE rather than GONE keeps the other two image slots' space,
                            // while the group image takes their place.
                            share_normal_img.setVisibility(View.INVISIBLE);
                            share_circle_img.setVisibility(View.INVISIBLE);
                            share_group_img.setVisibility(View.VISIBLE);
                            GroupChatAvatarLogic.getInstance().loadGroupImages(share_group_img, roomId, roomJid);
                        } else if (type.equals("msg_type_snap")) {
                            // Moment shares show a POI-style card whose picture is loaded from
                            // photoString.
                            String poiName = obj.optString("m_strSimpleName");
                            String address = obj.optString("address");
                            if (!poiName.isEmpty()) {
                                share_title.setText(poiName);
                            } else {
                                share_title.setText(context.getString(R.string.sMoments));
                            }
                            if (!address.isEmpty()) {
                                share_content.setText(address);
                            } else {
                                share_content.setText("");
                            }

                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);

                            String photoString = obj.optString("photoString");
                            bitmapUtils.display(share_normal_img, photoString);
                        } else {
                            // Unknown share subtypes swap the card for the not-supported notice
                            // only on received rows. Sent rows keep an empty card.
                            if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                                share_msg.setVisibility(View.GONE);
                                noFunctionView.setVisibility(View.VISIBLE);
                                noFunctionTripTv.setText(R.string.sMsgNotSupport);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                default:
                    // Any type string not listed above is not supported; received rows say so, and
                    // sent rows show nothing.
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        noFunctionView.setVisibility(View.VISIBLE);
                        noFunctionTripTv.setText(R.string.sMsgNotSupport);
                    }
                    break;
            }
        }

        /**
         * Fits the bubble inside a square half the screen width in portrait, or half the height in
         * landscape, keeping the aspect ratio. Example: a 1080-pixel-wide portrait screen gives
         * 540. An 800 × 600 image becomes 540 × 405, and 600 × 1200 becomes 270 × 540.
         */
        private void showImageView(int width, int height) {
            int widthPixels = 0;
            int heightPixels = 0;
            int resolution = 0;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resolution = Tools.getScreenHeight(context) / 2;
            } else {
                resolution = Tools.getScreenWidth(context) / 2;
            }
            // The longer side takes the full size and the shorter one is scaled in double
            // arithmetic, then truncated to int.
            if (width > height) {
                widthPixels = resolution;
                heightPixels = (int) ((resolution / (width * 1.0)) * height);
            } else if (width == height) {
                widthPixels = resolution;
                heightPixels = resolution;
            } else {
                heightPixels = resolution;
                widthPixels = (int) ((resolution / (height * 1.0)) * width);
            }
            // The bubble's parent must be a FrameLayout, or this cast throws.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgView.getLayoutParams();
            params.width = widthPixels;
            params.height = heightPixels;
            imgView.setLayoutParams(params);
        }

        /**
         * Reattaches a listener to a transfer that uploadvideo started earlier, identified by the
         * id stored in bak6. It then runs the same completion, failure and progress handling as a
         * fresh upload.
         */
        public void resumeUploadvideo(final CallCenterChatMsgBean bean, final int position) {
            // bak6 must hold the numeric transfer id written by uploadvideo; parseInt throws
            // otherwise.
            final TransferObserver resumed = transferUtility.resume(Integer.parseInt(bean.getBak6()));
            resumed.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int i, TransferState transferState) {
                    // On completion the bean moves to mode 1 and the row shows the play button.
                    // The message itself is sent afterwards, once the first frame has been
                    // uploaded.
                    if (transferState.equals(TransferState.COMPLETED)) {
                        bean.downLoadMode = 1;
                        list.set(position, bean);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        Message msg = handler.obtainMessage(VIDEO_UPLOAD_SUCCESS, position, 0, bean);
                        handler.sendMessage(msg);
                        String videoUrl = AmazonS3Util.fileUrl(resumed.getBucket(), resumed.getKey());
                        // AmazonS3Util.uploadFile is called directly on this new thread and
                        // returns the URL. sendMsgVideo is then called with both URLs, so the
                        // message is never sent before its first frame exists.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File firstFrameFile = new File(bean.getMediaThumbNativePath());
                                String firstFrameUrl = AmazonS3Util.uploadFile(firstFrameFile, firstFrameFile.getName());
                                CallCenterLogic.getInstance().sendMsgVideo(bean, videoUrl, firstFrameUrl, new MultiChatLogic.SendMultiMsgCallback() {
                                    @Override
                                    public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                        // Both outcomes store the returned message id and SUCCESS
                                        // status. In the isError case bak2 becomes "1", which the
                                        // next bind of this sent row turns into the
                                        // removed-from-group notice.
                                        if (isError) {
                                            bean.setMessageId((String) obj);
                                            bean.setBak2("1");
                                            bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                        } else {
                                            //发送成功
                                            bean.setBak8(historyServerMsgId);
                                            bean.setMessageId((String) obj);
                                            bean.setContent(msgBody);
                                            bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                        }
                                        list.set(position, bean);
                                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                    }

                                    @Override
                                    public void onFailed(Object obj) {
                                        bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                        list.set(position, bean);
                                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                    }
                                });
                            }
                        }).start();
                    }

                    // Failure and cancellation both end in mode 2 and show the retry button, which
                    // calls uploadvideo again.
                    if (transferState.equals(TransferState.FAILED)) {
                        bean.downLoadMode = 2;
                        list.set(position, bean);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
                        handler.sendMessage(msg);
                    }

                    if (transferState.equals(TransferState.CANCELED)) {
                        bean.downLoadMode = 2;
                        list.set(position, bean);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
                        handler.sendMessage(msg);
                    }

                    // Waiting for the network keeps mode 3 and posts nothing to the handler, so
                    // the row keeps showing its last progress.
                    if (transferState.equals(TransferState.WAITING_FOR_NETWORK)) {
                        bean.downLoadMode = 3;
                        list.set(position, bean);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Byte counts are narrowed to int and stay exact only up to 2,147,483,647.
                    // Every progress callback also writes the bean to the database before posting
                    // to the handler.
                    bean.progress = (int) bytesCurrent;
                    bean.max = (int) bytesTotal;
                    list.set(position, bean);
                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    Message msg = handler.obtainMessage(VIDEO_UPLOADING, position, 0, bean);
                    handler.sendMessage(msg);
                }

                // Errors are left to the state callbacks; nothing is done here.
                @Override
                public void onError(int i, Exception e) {
                }
            });
        }

        /**
         * Starts a new video upload and persists the transfer id so the row can cancel or resume
         * it. On completion it uploads the first frame and sends the video message. State changes
         * are written to the bean, list and database before the handler redraws the row.
         */
        public void uploadvideo(final CallCenterChatMsgBean bean, final int position) {
            // Mode 3 is stored before the transfer begins, so a rebind during the upload shows
            // progress instead of starting another upload.
            bean.downLoadMode = 3;
            list.set(position, bean);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
            // The source file comes from the media path, which must be set for sent videos.
            File file = new File(bean.getMediaNativePath());
            // The file's own name is used as the key under the "groupchat" folder. The listener
            // receives the final key on completion, and only the four-argument state callback is
            // used.
            TransferObserver transferObserver = AmazonS3Util.transferUtiluploadFile(file.getName(), file, "groupchat", new AmazonS3Util.MyTransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
                            if (newState.equals(TransferState.COMPLETED)) {
                                bean.downLoadMode = 1;
                                list.set(position, bean);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                Message msg = handler.obtainMessage(VIDEO_UPLOAD_SUCCESS, position, 0, bean);
                                handler.sendMessage(msg);
                                // The public URL is built from bucket and the key reported on
                                // completion.
                                String videoUrl = AmazonS3Util.fileUrl(bucket, fileKey);
                                //上传视频首帧
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File firstFrameFile = new File(bean.getMediaThumbNativePath());
                                        String firstFrameUrl = AmazonS3Util.uploadFile(firstFrameFile, firstFrameFile.getName());
                                        CallCenterLogic.getInstance().sendMsgVideo(bean, videoUrl, firstFrameUrl, new MultiChatLogic.SendMultiMsgCallback() {
                                            @Override
                                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                                if (isError) {
                                                    bean.setMessageId((String) obj);
                                                    bean.setBak2("1");
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                } else {
                                                    //发送成功
                                                    bean.setBak8(historyServerMsgId);
                                                    bean.setMessageId((String) obj);
                                                    bean.setContent(msgBody);
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                }
                                                list.set(position, bean);
                                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                            }

                                            @Override
                                            public void onFailed(Object obj) {
                                                bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                                list.set(position, bean);
                                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                            }
                                        });
                                    }
                                }).start();
                            }

                            // A failed or cancelled upload ends in mode 2 and shows the retry
                            // button on the row.
                            if (newState.equals(TransferState.FAILED)) {
                                bean.downLoadMode = 2;
                                list.set(position, bean);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
                                handler.sendMessage(msg);
                            }

                            if (newState.equals(TransferState.CANCELED)) {
                                bean.downLoadMode = 2;
                                list.set(position, bean);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
                                handler.sendMessage(msg);
                            }

                            if (newState.equals(TransferState.WAITING_FOR_NETWORK)) {
                                bean.downLoadMode = 3;
                                list.set(position, bean);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            bean.progress = (int) bytesCurrent;
                            bean.max = (int) bytesTotal;
                            list.set(position, bean);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                            Message msg = handler.obtainMessage(VIDEO_UPLOADING, position, 0, bean);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(int id, Exception e) {

                        }

                        // The overload with a URL map is not used by this upload and does nothing.
                        @Override
                        public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> fileUrls, String oldUrl) {

                        }
                    }
            );
            // The transfer id is kept as text in bak6 for resumeUploadvideo and the cancel button.
            // It is saved again because the observer only exists after the call returns.
            bean.setBak6(transferObserver.getId() + "");
            list.set(position, bean);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
        }

        /**
         * Downloads a received file into Tools.getFilePath and shows progress in the file card.
         * The HttpHandler is kept on the bean so that a second tap on the state icon can cancel
         * it.
         */
        private void downloadFile(final CallCenterChatMsgBean bean, final int position) {
            msgState.setImageResource(0);
            // Shows the cancel icon and an empty bar. acceptViewStateClick reads mode 3 as a
            // request to cancel.
            msgState.setImageResource(com.synoria.buz.R.drawable.icon_location_delete);
            file_progress_bar.setVisibility(View.VISIBLE);
            file_progress_bar.setMax(0);
            file_progress_bar.setProgress(0);
            // Mode 3 is stored before the request starts, so a rebind shows the bar and the cancel
            // icon.
            bean.downLoadMode = 3;
            list.set(position, bean);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
            // If the content has no fileUrl, the empty string is used as the URL.
            String fileUrl = "";
            try {
                fileUrl = new JSONObject(bean.getContent()).getString("fileUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils http = new HttpUtils();
            // The local name is the part after the last "/". Example: "a/b/report.pdf" is saved as
            // "report.pdf" in the file directory.
            File file = new File(Tools.getFilePath(context), fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
            // Callbacks update the bean and the database first and then post to the handler, which
            // redraws the row only if it is on screen.
            HttpHandler<File> httpHandler = http.download(fileUrl, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // The bean came from list, so storing progress on it is enough for the next
                    // bind; no list.set happens until the end.
                    bean.max = (int) total;
                    bean.progress = (int) current;
                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    msg = handler.obtainMessage(FILE_DOWNLOADING, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(HttpException error, String s) {
                    // Mode 2 lets a tap on the exclamation icon start the download again.
                    bean.downLoadMode = 2;
                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    msg = handler.obtainMessage(FILE_DOWNLOAD_FAILURE, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The downloaded path becomes the media path that file taps open.
                    bean.downLoadMode = 1;
                    bean.setMediaNativePath(responseInfo.result.getPath());
                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    msg = handler.obtainMessage(FILE_DOWNLOAD_SUCCESS, position, 0, bean);
                    handler.sendMessage(msg);
                }
            });
            // Stored on the bean, and the bean is put back into list so that a cancel tap on this
            // row finds the handler.
            bean.setHttpHandler(httpHandler);
            list.set(position, bean);
        }

        /**
         * Reattaches a listener to an earlier file upload by the id in bak6. Only completion,
         * failure and progress are handled, because cancelling from the row already sets mode 2
         * itself.
         */
        private void resumeUploadFile(final CallCenterChatMsgBean bean, final int position) {
            // bak6 must hold the numeric id written by uploadFile.
            final TransferObserver resumed = transferUtility.resume(Integer.parseInt(bean.getBak6()));
            resumed.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int i, TransferState transferState) {
                    if (transferState.equals(TransferState.COMPLETED)) {
                        bean.downLoadMode = 1;
                        list.set(position, bean);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        Message msg = handler.obtainMessage(FILE_UPLOAD_SUCCESS, position, 0, bean);
                        handler.sendMessage(msg);
                        String fileUrl = AmazonS3Util.fileUrl(resumed.getBucket(), resumed.getKey());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(bean.getContent());
                                    String fileName = obj.getString("fileName");
                                    long fileSize = obj.getLong("fileSize");
                                    CallCenterLogic.getInstance().sendMsgFile(bean, bean.getRoomJid(), bean.getRoomID(), bean.getRoomName(), bean.getSenderRole(), bean.isReplyMsg(),
                                            bean.getReplyUserId(), bean.getReplyNickName(), fileUrl, fileName, fileSize, new MultiChatLogic.SendMultiMsgCallback() {
                                                @Override
                                                public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                                    if (isError) {
                                                        bean.setMessageId((String) obj);
                                                        bean.setBak2("1");
                                                        bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                    } else {
                                                        //发送成功
                                                        bean.setBak8(historyServerMsgId);
                                                        bean.setMessageId((String) obj);
                                                        bean.setContent(msgBody);
                                                        bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                    }
                                                    list.set(position, bean);
                                                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                                }

                                                @Override
                                                public void onFailed(Object obj) {
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                                    list.set(position, bean);
                                                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                                }
                                            });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    // Failure moves to mode 2 and shows the exclamation icon, which
                    // sendViewStateClick turns into a retry.
                    if (transferState.equals(TransferState.FAILED)) {
                        if (transferState.equals(TransferState.FAILED)) {
                            bean.downLoadMode = 2;
                            list.set(position, bean);
                            Message msg = handler.obtainMessage(FILE_UPLOAD_FAILURE, position, 0, bean);
                            handler.sendMessage(msg);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    bean.progress = (int) bytesCurrent;
                    bean.max = (int) bytesTotal;
                    list.set(position, bean);
                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    Message msg = handler.obtainMessage(FILE_UPLOADING, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(int i, Exception e) {

                }
            });
        }

        /**
         * Starts uploading a sent file and shows the progress bar and cancel icon right away. When
         * the upload completes it sends the file message with the uploaded URL and the name and
         * size from content.
         */
        private void uploadFile(final CallCenterChatMsgBean bean, final int position) {
            // Stored before the transfer starts, so a rebind during the upload does not start
            // another one.
            bean.downLoadMode = 3;
            list.set(position, bean);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
            // Max stays 0 until the first progress callback supplies the real byte total.
            file_progress_bar.setVisibility(View.VISIBLE);
            file_progress_bar.setProgress(0);
            file_progress_bar.setMax(0);
            msgState.setVisibility(View.VISIBLE);
            msgState.setImageResource(com.synoria.buz.R.drawable.icon_location_delete);
            // The media path must point to the file to send.
            File file = new File(bean.getMediaNativePath());
            TransferObserver transferObserver = AmazonS3Util.transferUtiluploadFile(file.getName(), file, "groupchat", new AmazonS3Util.MyTransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
                            if (newState.equals(TransferState.COMPLETED)) {
                                bean.downLoadMode = 1;
                                list.set(position, bean);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                Message msg = handler.obtainMessage(FILE_UPLOAD_SUCCESS, position, 0, bean);
                                handler.sendMessage(msg);
                                // The URL is built from bucket and the key reported on completion.
                                // The worker thread then reads fileName and fileSize from content
                                // and sends the message.
                                String fileUrl = AmazonS3Util.fileUrl(bucket, fileKey);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject obj = new JSONObject(bean.getContent());
                                            String fileName = obj.getString("fileName");
                                            long fileSize = obj.getLong("fileSize");
                                            CallCenterLogic.getInstance().sendMsgFile(bean, bean.getRoomJid(), bean.getRoomID(), bean.getRoomName(), bean.getSenderRole(), bean.isReplyMsg(),
                                                    bean.getReplyUserId(), bean.getReplyNickName(), fileUrl, fileName, fileSize, new MultiChatLogic.SendMultiMsgCallback() {
                                                        @Override
                                                        public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                                            if (isError) {
                                                                bean.setMessageId((String) obj);
                                                                bean.setBak2("1");
                                                                bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                            } else {
                                                                //发送成功
                                                                bean.setBak8(historyServerMsgId);
                                                                bean.setMessageId((String) obj);
                                                                bean.setContent(msgBody);
                                                                bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                            }
                                                            list.set(position, bean);
                                                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                                        }

                                                        @Override
                                                        public void onFailed(Object obj) {
                                                            bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                                            list.set(position, bean);
                                                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                                        }
                                                    });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }

                            if (newState.equals(TransferState.FAILED)) {
                                if (newState.equals(TransferState.FAILED)) {
                                    bean.downLoadMode = 2;
                                    list.set(position, bean);
                                    Message msg = handler.obtainMessage(FILE_UPLOAD_FAILURE, position, 0, bean);
                                    handler.sendMessage(msg);
                                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                }
                            }
                        }

                        @Override
                        public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> fileUrls, String oldUrl) {

                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            bean.progress = (int) bytesCurrent;
                            bean.max = (int) bytesTotal;
                            list.set(position, bean);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                            Message msg = handler.obtainMessage(FILE_UPLOADING, position, 0, bean);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(int id, Exception e) {

                        }
                    }
            );
            // Keeps the transfer id for sendViewStateClick's cancel and for resumeUploadFile.
            bean.setBak6(transferObserver.getId() + "");
            list.set(position, bean);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
        }

        /**
         * Same sizing rule as showImageView, applied to the first-frame container. Example:
         * portrait width 1080 and a 1920 × 1080 video give 540 × 303.
         */
        private void showVideoView(int width, int height) {
            int resolution = 0;
            int widthPixels = 0;
            int heightPixels = 0;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resolution = Tools.getScreenHeight(context) / 2;
            } else {
                resolution = Tools.getScreenWidth(context) / 2;
            }
            if (width > height) {
                widthPixels = resolution;
                heightPixels = (int) (resolution / (width * 1.0) * height);
            } else if (width == height) {
                widthPixels = resolution;
                heightPixels = resolution;
            } else {
                heightPixels = resolution;
                widthPixels = (int) (resolution / (height * 1.0) * width);
            }
            // The container's parent must be a RelativeLayout, or this cast throws.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
            params.width = widthPixels;
            params.height = heightPixels;
            rl_first_frame.setLayoutParams(params);
            img_first_frame.setImageResource(R.drawable.bg);
        }

        /**
         * Shows load state from downLoadMode, then loads a received video's first frame, marking
         * the bean loaded once the bitmap is shown. Mode 2 means loading, with the spinner
         * visible.
         */
        private void getOnlineVideoFirstFrame(CallCenterChatMsgBean bean) {
            switch (bean.downLoadMode) {
                case 0:
                    msgState.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    msgState.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    msgState.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
            }
            try {
                String firstFrameThumbUrl = new JSONObject(bean.getContent()).getString("firstFrameThumbUrl");
                // Mode 2 and the spinner are set before the cache check, so an uncached frame
                // shows as loading until the callback.
                bean.downLoadMode = 2;
                progressBar.setVisibility(View.VISIBLE);
                // A frame already in the disk cache is displayed and marked loaded without
                // waiting.
                File file = bitmapUtils.getBitmapFileFromDiskCache(firstFrameThumbUrl);
                if (Tools.isFile(file)) {
                    bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
                    bean.downLoadMode = 0;
                    progressBar.setVisibility(View.INVISIBLE);
                    msgState.setVisibility(View.INVISIBLE);
                } else {
                    bitmapUtils.display(img_first_frame, firstFrameThumbUrl, new BitmapLoadCallBack<BubbleImageView>() {
                        @Override
                        public void onLoadCompleted(BubbleImageView bubbleImageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            bean.downLoadMode = 0;
                            progressBar.setVisibility(View.INVISIBLE);
                            msgState.setVisibility(View.INVISIBLE);
                            bubbleImageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(BubbleImageView bubbleImageView, String s, Drawable drawable) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads the image for a sent message whose copies are already online, using the same
         * thumbnail-then-full sequence as received images.
         */
        private void getOnlineImg(CallCenterChatMsgBean bean) {
            try {
                JSONObject imgJson = new JSONObject(bean.getContent());
                String thumbUrl = imgJson.getString("thumbUrl");
                String imgUrl = imgJson.getString("imgUrl");
                // imgPath takes the full-size URL so the preview tap can match it.
                imgPath = imgUrl;
                imgView.setImageResource(R.drawable.bg);
                // Mode 2 with the spinner shows loading until the cache check or the thumbnail
                // callback resets it to 0.
                bean.downLoadMode = 2;
                progressBar.setVisibility(View.VISIBLE);
                // A cached full image skips the thumbnail and clears the spinner at once.
                File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                if (Tools.isFile(file)) {
                    bitmapUtils.display(imgView, imgUrl);
                    bean.downLoadMode = 0;
                    progressBar.setVisibility(View.INVISIBLE);
                    msgState.setVisibility(View.INVISIBLE);
                } else {
                    // A failed thumbnail load leaves mode 2 and the spinner as they are.
                    bitmapUtils.display(imgView, thumbUrl, new BitmapLoadCallBack<BubbleImageView>() {
                        @Override
                        public void onLoadCompleted(BubbleImageView bubbleImageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            bean.downLoadMode = 0;
                            progressBar.setVisibility(View.INVISIBLE);
                            msgState.setVisibility(View.INVISIBLE);
                            bubbleImageView.setImageBitmap(bitmap);
                            bitmapUtils.display(imgView, imgUrl);
                        }

                        @Override
                        public void onLoadFailed(BubbleImageView bubbleImageView, String s, Drawable drawable) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Every long-clickable view in the row opens the same dialog for the bound bean.
         */
        @Override
        public boolean onLongClick(View v) {
            showChatDialog(chatPosition, chatBean, chatView);
            // Flags the long press so the ACTION_UP that ends it is consumed by txt_msg's touch
            // listener.
            upReturn = true;
            return true;
        }

        /**
         * One handler for all clickable views in the row, dispatched by view id. It acts on the
         * bean bound at click time.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.synoria.buz.R.id.circle_head:
                    // Received avatars open the sender's contact page. The last argument is 1 only
                    // when the viewer is a member or owner and the sender has role 50.
                    if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        CallCenterRoomBean roomBen = getCallcenterBean(chatBean);
                        // A null room entry counts like any other role and passes 0.
                        if (roomBen != null && (roomBen.getCallcenterRole() == Const.CALLCENTER_ROLE_MEMBER
                                || roomBen.getCallcenterRole() == Const.CALLCENTER_ROLE_OWER)) {
                            if (chatBean.getSenderRole() == 50) {
                                ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getFromUserImgUrl(), 1);
                            } else {
                                ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getFromUserImgUrl(), 0);
                            }
                        } else {
                            ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getFromUserImgUrl(), 0);
                        }
                    } else {
                        // A sent row's avatar opens the chat partner's page, identified by
                        // toUserId, but passes the local avatar path of the current user.
                        String nativeImgUrl = FileUtils.getPath(SettingUtil.getInstance().getUserId(), context);
                        ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getToUserId(), chatBean.getToUserNickName(), nativeImgUrl, 0);
                    }
                    break;
                // The state icon means resend or retry on sent rows and download, retry or cancel
                // on received rows.
                case com.synoria.buz.R.id.msg_state:
                    // 重新发送
                    if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        acceptViewStateClick();
                    } else {
                        sendViewStateClick();
                    }
                    break;
                case com.synoria.buz.R.id.share_app_view:
                    // A new dialog is built for each tap and kept in the dialog field for
                    // initShareAppDialog.
                    dialog = new ShareAppDialog(context);
                    dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
                                case R.id.cancel:
                                    dialog.dismiss();
                                    break;
                                case com.synoria.buz.R.id.share_wx_friend:
                                    Tools.wechatShare(context, chatBean.getContent(), 0);
                                    dialog.dismiss();
                                    break;
                                case com.synoria.buz.R.id.share_wx_moment:
                                    Tools.wechatShare(context, chatBean.getContent(), 1);
                                    dialog.dismiss();
                                    break;
                                // "More" shares a fixed text with the host activity's title
                                // through Tools.shareMsg.
                                case com.synoria.buz.R.id.more:
                                    Tools.shareMsg(context, "" + ((Activity) context).getTitle(), "", context.getString(R.string.sharetext_buzz), null);
                                    dialog.dismiss();
                                    break;
                                // The download option opens the other app named by content.
                                case com.synoria.buz.R.id.download:
                                    SwitchAppUtils.jump2OtherBoobuAppByAppType(context, chatBean.getContent());
                                    dialog.dismiss();
                                    break;

                            }
                        }
                    });
                    // content tells the dialog which app it is sharing.
                    dialog.setAppType(chatBean.getContent());
                    dialog.show();
                    break;
                case com.synoria.buz.R.id.file:
                    // Only files with a local path open. Received files get one when downloadFile
                    // succeeds.
                    if (!TextUtils.isEmpty(chatBean.getMediaNativePath())) {
                        FileUtils.openFile(context, new File(chatBean.getMediaNativePath()));
                    }
                    break;
                case com.synoria.buz.R.id.real_time_loc_start:
                    // Only received cards react; tapping one's own start card does nothing.
                    if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        realTimeLocationCallback.realtime(chatBean);
                    }
                    break;
                case com.synoria.buz.R.id.share_msg:
                    try {
                        // content must be JSON with a type field, or the catch ignores the tap.
                        JSONObject obj = new JSONObject(chatBean.getContent());
                        String type = obj.getString("type");
                        // User cards open the contact page for the single user id in the card.
                        if (type.equals("msg_type_boobuz")) {
                            long userId = obj.optLong("userId");
                            List<Long> userIds = new LinkedList<>();
                            userIds.add(userId);
                            ContactLogic.jump2ContactInfopage(context, userIds, userId, null);
                        } else if (type.equals("msg_type_group")) {
                            Intent qrIntent = new Intent(context, AddGroupChatActivity.class);
                            qrIntent.putExtra("roomJid", obj.optString("roomJid"));
                            qrIntent.putExtra("roomId", "" + obj.optLong("roomId"));
                            qrIntent.putExtra("roomName", obj.optString("roomName"));
                            context.startActivity(qrIntent);
                        } else {
                            // Any other share opens the map at the POI, using fields copied from
                            // the JSON with defaults for missing ones.
                            InfoBarItem infoBarItem = new InfoBarItem();
                            infoBarItem.m_fx = obj.optDouble("m_fx", 0);
                            infoBarItem.m_fy = obj.optDouble("m_fy", 0);
                            infoBarItem.m_nStaticLat = obj.optLong("m_nStaticLat", 0);
                            infoBarItem.m_nStaticLng = obj.optLong("m_nStaticLng", 0);
                            infoBarItem.m_sStaticName = obj.optString("m_sStaticName", "");
                            infoBarItem.m_strSimpleName = obj.optString("m_strSimpleName", "");
                            infoBarItem.m_strResultText = obj.optString("m_strResultText", "");
                            infoBarItem.address = obj.optString("address", "");
                            infoBarItem.m_OrigPoitype = obj.optInt("m_poiType", 0);
                            infoBarItem.m_lBoobuzUserId = obj.optInt("userId", 0);
                            infoBarItem.nickName = obj.optString("nickName", "");
                            infoBarItem.userAvatar = obj.optString("userAvatar", "");
                            infoBarItem.photoString = obj.optString("photoString", "");
                            infoBarItem.snapShotId = obj.optInt("snapshotId", 0);
                            ChatUtils.jump2Poi(context, infoBarItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case com.synoria.buz.R.id.text_view:
                    // The navigation screen reads the message aloud instead of replying.
                    if (isFromNavi) {
                        SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
                    } else {
                        // A received message from a sender with role 50 opens the reply bar in the
                        // host activity, found by id. Every other text opens the full-text screen.
                        if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT && chatBean.getSenderRole() == 50) {
                            replyClickListener.reply(true, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getId());
                            // reply_view and reply_to must exist in the host activity's layout, or
                            // findViewById returns null.
                            LinearLayout reply_view = (LinearLayout) ((Activity) context).findViewById(com.synoria.buz.R.id.reply_view);
                            reply_view.setVisibility(View.VISIBLE);
                            TextView reply_to = (TextView) ((Activity) context).findViewById(com.synoria.buz.R.id.reply_to);
                            reply_to.setText(context.getString(R.string.sCallCenterReply, chatBean.getFromUserNickName()));
                        } else {
                            Intent intent = new Intent(context, ShowChatTextActivity.class);
                            intent.putExtra("text", chatBean.getContent());
                            context.startActivity(intent);
                        }
                    }
                    break;
                case com.synoria.buz.R.id.imgView:
                    // Rebuilt on every tap so the preview reflects the list as it is now.
                    onLinePhoto.clear();
                    setOnLinePhoto(list);
                    Intent imgIntent = new Intent();
                    int imgClickPos = 0;
                    // No break, so the last match wins. Example: if the same URL appears at
                    // preview indices 1 and 4, the preview starts at 4. No match starts it at 0.
                    for (int i = 0; i < onLinePhoto.size(); i++) {
                        String url = onLinePhoto.get(i).getUrl();
                        if (url != null && url.equals(imgPath)) {
                            imgClickPos = i;
                        }
                    }
                    imgIntent.putExtra("clickPos", imgClickPos);
                    imgIntent.putExtra("autoPlay", true);
                    imgIntent.putExtra("linePictures", (Serializable) onLinePhoto);
                    imgIntent.setClass(context, ImgPreviewActivity.class);
                    context.startActivity(imgIntent);
                    break;
                case com.synoria.buz.R.id.img_first_frame:
                    // The first frame and the play button both open the preview at this video.
                    playVideo();
                    break;
                case com.synoria.buz.R.id.img_play_video:
                    playVideo();
                    break;
                case com.synoria.buz.R.id.img_fail_video:
                    // Retries by starting a fresh upload of the bound bean, which gets a new
                    // transfer id.
                    uploadvideo(chatBean, chatPosition);
                    break;
                case com.synoria.buz.R.id.cancel_video:
                    // Cancels the transfer stored in bak6 and shows the retry button at once
                    // instead of waiting for the CANCELED callback.
                    transferUtility.cancel(Integer.parseInt(chatBean.getBak6()));
                    img_play_video.setVisibility(View.GONE);
                    img_fail_video.setVisibility(View.VISIBLE);
                    roundProgressBarFL.setVisibility(View.GONE);
                    cancel_video.setVisibility(View.GONE);
                    // Mode 2 is written to the database here; the CANCELED callback sets it again.
                    chatBean.downLoadMode = 2;
                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                    break;
            }
        }

        /**
         * Handles the state icon on received rows, where it retries a voice download or starts,
         * retries or cancels a file download.
         */
        private void acceptViewStateClick() {
            switch (chatBean.getType()) {
                // Voice retry hides the icon and calls downLoadVoice again, which shows the
                // spinner.
                case "msg_type_voice":
                    msgState.setVisibility(View.INVISIBLE);
                    downLoadVoice();
                    break;
                case "msg_type_file":
                    // Modes 0 and 2 start a download; mode 3 cancels the running one. Mode 1 is
                    // ignored, since the file is already here.
                    switch (chatBean.downLoadMode) {
                        case 0:
                        case 2:
                            downloadFile(chatBean, chatPosition);
                            break;
                        case 3:
                            // The handler exists only while downloadFile's request is tracked. A
                            // bean reloaded from the database may not have one, and then only the
                            // state changes.
                            HttpHandler<File> httpHandler = chatBean.getHttpHandler();
                            if (httpHandler != null) {
                                httpHandler.cancel();
                            }
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                            file_progress_bar.setVisibility(View.INVISIBLE);
                            chatBean.downLoadMode = 2;
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                            break;
                    }
                    break;
            }
        }

        /**
         * Handles the state icon on sent rows. Files start, retry or cancel their upload; other
         * types are resent through CallCenterLogic.
         */
        private void sendViewStateClick() {
            switch (chatBean.getType()) {
                case "msg_type_file":
                    switch (chatBean.downLoadMode) {
                        case 0:
                        case 2:
                            uploadFile(chatBean, chatPosition);
                            break;
                        case 3:
                            // Cancels the stored transfer by the id in bak6 and marks the upload
                            // failed at once, so the next tap restarts it.
                            transferUtility.cancel(Integer.parseInt(chatBean.getBak6()));
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                            file_progress_bar.setVisibility(View.INVISIBLE);
                            chatBean.downLoadMode = 2;
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                            break;
                    }
                    break;
                // Shows the spinner before resending. The resend calls report back through
                // updateMsg, which handles text, image and share-app rows.
                default:
                    progressBar.setVisibility(View.VISIBLE);
                    msgState.setVisibility(View.GONE);
                    String msgType = chatBean.getType();
                    if ("msg_type_text".equals(msgType)) {
                        CallCenterLogic.getInstance().reSendMsgText(chatBean);
                    } else if ("msg_type_img".equals(msgType)) {
                        CallCenterLogic.getInstance().reSendMsgImg(chatBean);
                    } else if ("msg_type_video".equals(msgType)) {
                        CallCenterLogic.getInstance().reSendMsgVideo(chatBean);
                    } else if ("msg_type_voice".equals(msgType)) {
                        CallCenterLogic.getInstance().reSendMsgVoice(chatBean);
                    } else if ("msg_type_reserved_field".equals(msgType)) {
                    } else if ("msg_type_nodisplay".equals(msgType)) {
                    }
            }
        }


        /**
         * Opens the preview at the tapped video. The preview list holds all images and videos, so
         * the viewer can page through them.
         */
        private void playVideo() {
            onLinePhoto.clear();
            setOnLinePhoto(list);
            Intent videoIntent = new Intent();
            int videoclickPos = 0;
            String videoUrl = "";
            try {
                // A received video without a local copy is matched by its JSON videoUrl; otherwise
                // the local media path is used.
                if (chatBean.getMediaNativePath() == null) {
                    videoUrl = new JSONObject(chatBean.getContent()).getString("videoUrl");
                } else {
                    videoUrl = chatBean.getMediaNativePath();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // First match wins because of the break, unlike the image tap.
            for (int i = 0; i < onLinePhoto.size(); i++) {
                String url = onLinePhoto.get(i).getVideoUrl();
                if (url != null) {
                    String video;
                    if (videoUrl.contains("file://")) {
                        video = videoUrl.substring(7);
                    } else {
                        video = videoUrl;
                    }
                    if (url.equals(video)) {
                        videoclickPos = i;
                        break;
                    }
                }
            }
            videoIntent.putExtra("clickPos", videoclickPos);
            videoIntent.putExtra("autoPlay", true);
            videoIntent.putExtra("linePictures", (Serializable) onLinePhoto);
            videoIntent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(videoIntent);
        }

        /**
         * Builds the long-press dialog for the given bean, showing only the options that apply,
         * and handles the option picked. position is the row the bean sits at, used when a recall
         * writes the changed bean back.
         */
        private void showChatDialog(final int position, final CallCenterChatMsgBean chatBean, final View view) {
            final ChatMsgDialog chatMsgDialog = new ChatMsgDialog(context, chatBean.getType());

            // Reply is offered only for received messages from senders with role 50.
            if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT && chatBean.getSenderRole() == 50) {
                chatMsgDialog.setVisibleReply(true);
            }

            // Forwarding needs a message that was sent successfully or one that was received.
            chatMsgDialog.isShowForwardView(chatBean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS || chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT);
            // A non-null local path is what enables the save option, and the same path is the copy
            // source.
            final String path = isShowSaveView(chatBean);
            chatMsgDialog.isShowSaveView(path == null ? false : true);
            // Translate is offered for text only, and not for stickers.
            if (chatBean.getType().equals("msg_type_text") && chatBean.getContent() != null && !chatBean.getContent().contains("[/g")) {
                chatMsgDialog.showTranslateView(chatBean);
            }
            // Only one's own messages can be recalled.
            if (chatBean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
                chatMsgDialog.showRecallView();
            }
            // The callback runs once per option tap, and each branch dismisses the dialog itself.
            chatMsgDialog.showDelDialog(new ChatMsgDialog.ChatDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case R.id.cancel_view:
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.del_view:
                            // Deletes the stored message by its id. This branch does not change
                            // list or the row.
                            CallcenterChatOperDb.getInstance().deleteCallcenterMsgById(chatBean.getId());
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.reply:
                            // Same reply setup as tapping the text: notify the host, then show its
                            // reply bar.
                            replyClickListener.reply(true, chatBean.getSendUseId(), chatBean.getFromUserNickName(), chatBean.getId());
                            LinearLayout reply_view = (LinearLayout) ((Activity) context).findViewById(com.synoria.buz.R.id.reply_view);
                            reply_view.setVisibility(View.VISIBLE);
                            TextView reply_to = (TextView) ((Activity) context).findViewById(com.synoria.buz.R.id.reply_to);
                            reply_to.setText(context.getString(R.string.sCallCenterReply, chatBean.getFromUserNickName()));
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.delete_all_view:
                            // Deleting the whole conversation needs a second confirmation, and the
                            // delete for this room and user runs on a new thread.
                            AlertDialog dialog = new AlertDialog.Builder(context).setMessage(context.getString(R.string.sConfirmToDelete)).setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs off the calling thread so the database delete does not
                                    // block the dialog's thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallcenterChatOperDb.getInstance().deleteMultiMsgs(chatBean.getRoomJid(), chatBean.getToUserId());
                                        }
                                    }).start();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog.show();
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.copy_view:
                            // Copies the raw content string, then gives a 100 ms vibration and a
                            // toast.
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(chatBean.getContent());
                            // Vibrating requires the vibrate permission.
                            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            vib.vibrate(100);
                            Tools.showToast(R.string.sCopySuccess);
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.translate_view:
                            // Acts as a toggle. A shown translation is hidden and its marker
                            // cleared, but bak4 keeps the text for the next time.
                            if (chatBean.getBak5() != null && chatBean.getBak5().equals("translate")) {
                                chatBean.setBak5("");
                                view.findViewById(com.synoria.buz.R.id.translate_view).setVisibility(View.GONE);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                            } else {
                                view.findViewById(com.synoria.buz.R.id.translate_view).setVisibility(View.VISIBLE);
                                final TextView state_translate = (TextView) view.findViewById(com.synoria.buz.R.id.state_translate);
                                // Without a stored translation the service is called. With one,
                                // the stored text is shown at once.
                                if (TextUtils.isEmpty(chatBean.getBak4())) {
                                    state_translate.setVisibility(View.VISIBLE);
                                    // The locales en, zh_CN and fr_FR map to the Chinese names for
                                    // English, Chinese and French; any other locale keeps the name
                                    // for automatic. The source language is always passed as
                                    // automatic.
                                    Locale locale = Tools.getAppLocale();
                                    String toLan = "自动";
                                    if (locale.toString().equals("en")) {
                                        toLan = "英文";
                                    }
                                    if (locale.toString().equals("zh_CN")) {
                                        toLan = "中文";
                                    }
                                    if (locale.toString().equals("fr_FR")) {
                                        toLan = "法文";
                                    }
                                    // The callback finds the views through the row view captured
                                    // when the dialog opened, so if that view has been rebound it
                                    // writes into the new row.
                                    YouDaoTranslate.translate(chatBean.getContent(), "自动", toLan, new YouDaoTranslateListener() {
                                        @Override
                                        public void translateSuccess(String text) {
                                            LinearLayout translate_view = (LinearLayout) view.findViewById(com.synoria.buz.R.id.translate_view);
                                            translate_view.setVisibility(View.VISIBLE);
                                            TextView txt_translate = (TextView) view.findViewById(com.synoria.buz.R.id.txt_msg_translate);
                                            TextView state_translate = (TextView) view.findViewById(com.synoria.buz.R.id.state_translate);
                                            // A successful translation is stored in bak4 with bak5
                                            // set to "translate", so the next bind shows it
                                            // without another call.
                                            if (text != null) {
                                                txt_translate.setVisibility(View.VISIBLE);
                                                state_translate.setVisibility(View.GONE);
                                                txt_translate.setText(text);
                                                chatBean.setBak4(text);
                                                chatBean.setBak5("translate");
                                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                                            } else {
                                                translate_view.setVisibility(View.GONE);
                                                state_translate.setVisibility(View.GONE);
                                                Tools.showToast(R.string.sTranslateFail);
                                            }
                                        }

                                        @Override
                                        public void translateFailure() {
                                            Tools.showToast(R.string.sTranslateFail);
                                        }
                                    });
                                } else {
                                    // The stored translation is shown, but bak5 is not set back to
                                    // "translate" here.
                                    TextView txt_translate = (TextView) view.findViewById(com.synoria.buz.R.id.txt_msg_translate);
                                    txt_translate.setVisibility(View.VISIBLE);
                                    state_translate.setVisibility(View.GONE);
                                    txt_translate.setText(chatBean.getBak4());
                                }
                            }
                            chatMsgDialog.dismiss();
                            break;

                        case com.synoria.buz.R.id.forward_view:
                            // The condition matches the one that showed the forward option, so it
                            // passes whenever that option was visible.
                            if (chatBean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS || chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                                Intent intent = new Intent(context, CreateGroupActivity.class);
                                intent.putExtra("bForward", true);
                                intent.putExtra("forwardText", chatBean);
                                context.startActivity(intent);
                            }
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.recall_view:
                            // A blocking progress dialog covers the recall. Its key listener lets
                            // the back key dismiss it.
                            DialogShowLogic.showDialog(context, context.getString(R.string.sChatRecalling), false);
                            DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
                            // The recall result decides the row's new look.
                            CallCenterLogic.getInstance().sendRecallMsg(chatBean, new CallCenterLogic.RecallCallBack() {
                                @Override
                                public void recallSuccess() {
                                    // The handler redraws this holder's row as recalled, and the
                                    // bean then becomes a recall message in the database and in
                                    // list.
                                    Message msg = handler.obtainMessage(RECALL, chatPosition, 0, chatBean);
                                    handler.sendMessage(msg);
                                    // Changing the type makes later binds use the recall case of
                                    // fillView.
                                    chatBean.setType("msg_type_recall");
                                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatBean);
                                    list.set(position, chatBean);
                                    DialogShowLogic.dimissDialog();
                                }

                                @Override
                                public void recallFailed() {
                                    DialogShowLogic.dimissDialog();
                                    Tools.showToast(R.string.sChatRecallFail);
                                }
                            });
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.save_view:
                            // isShowSaveView returns a path only for images, videos and voice, so
                            // one of these three cases always sets the target. Names use the
                            // current time in milliseconds with a matching extension.
                            File targetPath = null;
                            switch (chatBean.getType()) {
                                case "msg_type_img":
                                    targetPath = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".jpg");
                                    break;
                                case "msg_type_video":
                                    targetPath = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".mp4");
                                    break;
                                case "msg_type_voice":
                                    targetPath = new File(FileUtils.getDCIMPath(), System.currentTimeMillis() + ".amr");
                                    break;
                            }
                            // The toast appears only when FileUtils.saveImageOrVideo reports
                            // success.
                            if (FileUtils.saveImageOrVideo(new File(path), targetPath)) {
                                Tools.showToast(String.format(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz"));
                            }
                            chatMsgDialog.dismiss();
                            break;
                    }
                }
            });

        }

        /**
         * Makes sure a received voice clip is stored locally. An existing file just records its
         * path; otherwise an HTTP download fills it in. Here mode 2 means downloading, 1 failed
         * and 0 done.
         */
        private void downLoadVoice() {
            // The bean is captured, so callbacks can tell whether this holder still shows it.
            final CallCenterChatMsgBean bean = chatBean;
            try {
                String voiceUrl = new JSONObject(chatBean.getContent()).getString("voiceUrl");
                // The name keeps its leading slash. Example: a URL ending "/v/abc.amr" gives child
                // "/abc.amr", which File joins under the voice directory as "abc.amr".
                final File voiceFile = new File(Tools.getVoicePath(context), voiceUrl.substring(voiceUrl.lastIndexOf("/")));
                // An existing file needs no download; only its path is recorded, and the mode is
                // left unchanged.
                if (Tools.isFile(voiceFile)) {
                    chatBean.setMediaNativePath(voiceFile.getAbsolutePath());
                    CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                } else {
                    // Mode 2 stops fillView from starting a second download while this one runs.
                    chatBean.downLoadMode = 2;
                    progressBar.setVisibility(View.VISIBLE);

                    HttpUtils http = new HttpUtils();
                    // The download writes straight to the final file.
                    http.download(voiceUrl, voiceFile.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Mode 1 brings back the state icon, and tapping it reaches
                            // acceptViewStateClick. The partial file is deleted so the next
                            // attempt does not treat it as complete.
                            bean.downLoadMode = 1;
                            //删除下载失败的文件
                            Tools.deleteFile(voiceFile);
                            // Views change only if the holder still shows the same bean, because a
                            // reused holder would otherwise get another row's state.
                            if (chatBean == bean) {
                                progressBar.setVisibility(View.INVISIBLE);
                                msgState.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // Mode and path are stored on the bean even if the holder has moved
                            // on.
                            bean.downLoadMode = 0;
                            if (chatBean == bean) {
                                progressBar.setVisibility(View.INVISIBLE);
                                msgState.setVisibility(View.INVISIBLE);
                            }
                            // The stored path is what the voice player and the save option use.
                            bean.setMediaNativePath(responseInfo.result.getPath());
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        }
                    });


                }
            } catch (JSONException e) {

            }
        }

        /**
         * Sizes the voice bubble by duration and shows the seconds with a trailing quote mark. For
         * received clips it also sets the unread dot and the download state.
         */
        private void showVoiceView() {
            try {
                String duration = new JSONObject(chatBean.getContent()).getString("duration");
                long time = Long.parseLong(duration);
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
                // Width in dp is 70 + 150 × sin(seconds / 60 / 2 × π). Example: 30 s gives
                // sin(π/4) ≈ 0.707, about 176 dp. 60 s reaches the 220 dp maximum, and 120 s falls
                // back to 70 dp.
                int second = (int) (time / 1000);
                float scale = (float) ((second / (60f)) / 2 * Math.PI);
                float tmp = (float) Math.sin(scale);
                float w = 70 + 150 * tmp;
                int px = Tools.dp2Px(context, w);
                para.width = px;
                voiceView.setLayoutParams(para);
                // Milliseconds are truncated to whole seconds, so 2,900 ms shows as 2.
                int i = (int) (time / 1000);
                soundView.setText(i + "");
                soundView.append("\"");
                // Only received clips have an unread dot; voiceReaded 0 shows it and 1 hides it.
                if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    if (chatBean.getVoiceReaded() == 0) {
                        img_unread.setVisibility(View.VISIBLE);
                    } else if (chatBean.getVoiceReaded() == 1) {
                        img_unread.setVisibility(View.INVISIBLE);
                    }
                }
                if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    switch (chatBean.downLoadMode) {
                        case 0:
                            msgState.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            msgState.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            msgState.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns a local file path that can be copied into DCIM, or null, which hides the save
         * option. Images prefer the cached original, videos are looked up in the video directory,
         * and voice uses its media path.
         */
        private String isShowSaveView(CallCenterChatMsgBean bean) {


            String path;
            // A null type yields null before any other check.
            if (bean.getType() == null) {
                path = null;
            } else {
                // An image with no usable file falls through to the later checks, which set path
                // to null because the type is not voice.
                if (bean.getType().equals("msg_type_img")) {
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        try {
                            JSONObject imgJson = new JSONObject(bean.getContent());
                            // originimgUrl is required, so content without it skips straight to
                            // the catch, even when imgUrl is cached.
                            String originalImgUrl = imgJson.getString("originimgUrl");
                            if (!TextUtils.isEmpty(originalImgUrl)) {
                                File originalFile = bitmapUtils.getBitmapFileFromDiskCache(originalImgUrl);
                                if (Tools.isFile(originalFile)) {
                                    path = originalFile.getAbsolutePath();
                                    return path;
                                }
                            }
                            // A cached display-size image is offered when the original is not in
                            // the cache.
                            String imgUrl = imgJson.getString("imgUrl");
                            File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                            if (Tools.isFile(file)) {
                                path = file.getAbsolutePath();
                                return path;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Sent images follow the same remote-or-local choice as fillView.
                        String thumbPath = bean.getMediaThumbNativePath();
                        if (!TextUtils.isEmpty(thumbPath)) {
                            if (thumbPath.contains("http://")) {
                                try {
                                    String imgUrl = new JSONObject(bean.getContent()).getString("imgUrl");
                                    File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                                    if (Tools.isFile(file)) {
                                        path = file.getAbsolutePath();
                                        return path;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (Tools.isFile(bean.getMediaNativePath())) {
                                    path = bean.getMediaNativePath();
                                    return path;
                                }
                            }
                        } else {
                            if (Tools.isFile(bean.getMediaNativePath())) {
                                path = bean.getMediaNativePath();
                                return path;
                            }
                        }
                    }
                }

                // Video content must contain firstFrameThumbUrl. A received video without a local
                // copy is looked up by its URL's file name.
                if (bean.getType().equals("msg_type_video")) {
                    path = null;
                    // Only a received video with a media path counts as local and is checked as it
                    // stands.
                    boolean isLocal = false;
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        try {
                            JSONObject json = new JSONObject(bean.getContent());
                            json.getString("firstFrameThumbUrl");
                            // Without a local copy, the path is the remote videoUrl, whose file
                            // name is used below.
                            if (bean.getMediaNativePath() == null) {
                                path = json.getString("videoUrl");
                            } else {
                                path = bean.getMediaNativePath();
                                isLocal = true;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // A sent video's media path is not marked local, so below it is reduced to
                        // its file name in the video directory.
                        path = bean.getMediaNativePath();
                    }

                    if (path != null) {
                        if (isLocal) {
                            if (Tools.isFile(path)) {
                                return path;
                            }
                        } else {
                            // The name after the last "/" is appended directly to the directory
                            // string. Example: "/x/y/clip.mp4" becomes getVideoPath's result
                            // followed by "clip.mp4".
                            path = Tools.getVideoPath(context) + path.substring(path.lastIndexOf("/") + 1);
                            if (Tools.isFile(path)) {
                                return path;
                            }
                        }
                    }
                }

                // Voice is offered only when its media path points to an existing file.
                if (bean.getType().equals("msg_type_voice")) {
                    if (Tools.isFile(bean.getMediaNativePath())) {
                        path = bean.getMediaNativePath();
                    } else {
                        path = null;
                    }
                } else {
                    path = null;
                }
            }
            return path;
        }

        /**
         * Returns the caller's room entry. It is fetched from CallCenterLogic on first use, by the
         * room id of whichever bean asks first, and reused for every later row.
         */
        public CallCenterRoomBean getCallcenterBean(CallCenterChatMsgBean bean) {
            if (callcenterBean == null) {
                // Caching happens on the adapter field, so a null result is asked for again on the
                // next call.
                callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(bean.getRoomID());
            }
            return callcenterBean;

        }

        /**
         * Used on the recall progress dialog. Back closes it, and returning false lets the event
         * continue to the default handling.
         */
        public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key closes it; other keys pass through untouched.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        }
    }

    /**
     * Swaps in an updated bean by local id and, when its row is on screen, refreshes the spinner
     * and state icon. Only sent text, image and share-app rows are refreshed. SUCCESS hides both,
     * and FAILED shows the icon.
     */
    public void updateMsg(CallCenterChatMsgBean bean) {
        int pos = -1;
        // The first bean with the same id is replaced; if none matches, nothing happens.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == bean.getId()) {
                pos = i;
                break;
            }
        }
        // The row is replaced in place, so the adapter's list and the caller's copy refer to the
        // same updated bean. If no id matches, nothing changes.
        if (pos < 0) {
            return;
        }
        // The bean is replaced in list before the row is looked up, so a later bind also shows the
        // new state.
        list.set(pos, bean);
        // Child indices start at the first visible row. Example: position 25 with 20 first on
        // screen is child 5, while position 3 gives index -17, for which getChildAt returns null.
        View view = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        // the row is not on screen, nothing to refresh
        if (view == null) {
            return;
        }
        ImageView msgState = (ImageView) view.findViewById(com.synoria.buz.R.id.msg_state);
        ProgressBar progressBar = (ProgressBar) view.findViewById(com.synoria.buz.R.id.progress_bar);
        // Received beans and videos leave the row as it is; video state is driven by the upload
        // callbacks instead.
        switch (bean.getType()) {
            case "msg_type_text":
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                } else {
                    if (bean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS) {
                        progressBar.setVisibility(View.GONE);
                        msgState.setVisibility(View.GONE);
                    } else if (bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
                        progressBar.setVisibility(View.GONE);
                        msgState.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case "msg_type_img":
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                } else {
                    if (bean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS) {
                        progressBar.setVisibility(View.GONE);
                        msgState.setVisibility(View.GONE);
                    } else if (bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
                        progressBar.setVisibility(View.GONE);
                        msgState.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Video rows are updated by their upload handler messages, not here.
            case "msg_type_video":
                break;
            case "msg_type_share_app":
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                } else {
                    if (bean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS) {
                        progressBar.setVisibility(View.GONE);
                        msgState.setVisibility(View.GONE);
                    } else if (bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
                        progressBar.setVisibility(View.GONE);
                        msgState.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Does nothing until a share-app row has opened a dialog.
     */
    public void initShareAppDialog() {
        if (dialog != null) {
            dialog.setWindow();
        }
    }

}
