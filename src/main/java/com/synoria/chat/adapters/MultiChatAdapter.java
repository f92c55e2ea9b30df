/*
 * Binds group-chat message beans to ListView rows, picking a received or sent layout from each
 * bean's direction flag and filling the row by message type: text with expressions and saved
 * translations, images, voice, video, files, shared places and cards, app shares, hotel lists, and
 * notices for renames, joins, removals and recalls. The adapter holds the caller's bean list, and
 * each row's ViewHolder fills its views, starts or redraws uploads and downloads, and handles taps
 * and long presses. Transfer callbacks write progress and downLoadMode into the bean, save it
 * through MultiChatOperDb, and post a Message to the holder's Handler. The Handler finds the
 * visible row whose position tag matches and updates that row's widgets. Because rows are
 * recycled, every bind rebuilds widget state from the bean, so a row that scrolls away and back
 * shows progress from the bean rather than from the view. A long press opens a ChatMsgDialog for
 * delete, copy, forward, translate, recall and save.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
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
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.views.BubbleImageView;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.MyGifView;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.AddGroupChatActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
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

public class MultiChatAdapter extends BaseAdapter {
    /**
     * Number of row layouts. getItemViewType returns the bean's direction flag as the type, so
     * that flag must be 0 (received) or 1 (sent): these are the only values below this count that
     * ListView accepts and the only ones getView inflates a layout for.
     */
    private final int TYPE_COUNT = 2;
    /**
     * Used to inflate rows, read resources and start activities. Several paths cast it to
     * Activity, and the transfer utility is read only when it is one of the two chat activities.
     */
    private Context context;
    /**
     * The caller's own list, not a copy. Uploads, downloads and recalls write beans back into it
     * with list.set, and setData may overwrite entries of the list it receives.
     */
    private List<MultiChatMsgBean> list;
    /**
     * Two loaders on the same photo cache directory that differ only in placeholder: bitmapUtils
     * shows a plain background while loading or after a failure, circleBitmapUtils shows the
     * no-photo avatar.
     */
    private BitmapUtils bitmapUtils, circleBitmapUtils;
    /**
     * Gallery entries for the preview screen. It is cleared and rebuilt from the whole list on
     * every image or video tap, so its indices follow the order of media messages in the list.
     */
    private List<PhotoInfo> onLinePhoto;
    /**
     * Taken from the parent on each getView. The Handler walks its visible children to find the
     * row for a position, and updateMsg maps a position to a child through it; it is null until
     * the first row is drawn.
     */
    private ListView listView;
    /**
     * Comes from whichever chat activity hosts the adapter and stays null for any other context;
     * the cancel and resume paths call it directly.
     */
    private TransferUtility transferUtility;
    /**
     * Reassigned by listener() on every bind. Each voice row keeps its own instance as its click
     * listener, so this field holds only the most recently created one.
     */
    private ChatVoicePlayClickListener chatVoicePlayClickListener;
    /**
     * When true, tapping a text bubble speaks the text aloud instead of opening the full-text
     * screen.
     */
    private boolean isFromNavi;
    /**
     * Receives taps on a received live-location start card. It must be set before such a tap,
     * since onClick calls it directly.
     */
    private RealTimeLocationCallback realTimeLocationCallback;
    /**
     * The last share dialog opened from an app-share row, kept so initShareAppDialog can reach it
     * after the row's click handler has returned.
     */
    private ShareAppDialog dialog;

    public MultiChatAdapter(Context context, List<MultiChatMsgBean> list, boolean isFromNavi) {
        this.context = context;
        this.list = list;
        this.isFromNavi = isFromNavi;
        // Reads the transfer utility from the hosting activity. If context is neither activity
        // type, transferUtility stays null and only paths that never cancel or resume a transfer
        // work.
        if (context instanceof MultiChatActivity) {
            transferUtility = ((MultiChatActivity) context).getTransferUtility();
        }
        if (context instanceof TabChatActivity) {
            transferUtility = ((TabChatActivity) context).getTransferUtility();
        }
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        // Placeholders are set before any display call, so the very first bind already shows the
        // background or the avatar while images load.
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);
        circleBitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        circleBitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
        circleBitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        onLinePhoto = new ArrayList<>();
    }
    
    /**
     * Replaces the backing list reference and does not copy it. Callers that keep mutating their
     * own list also mutate what the adapter shows. A list read before a row began to load holds
     * the row as not loaded: the row keeps the bean that is loading, so a redraw starts no second
     * upload and the upload ends in the list.
     */
    public void setData(List<MultiChatMsgBean> list){
        // Runs only when an old list exists. For each held bean in mode 3 it scans the new list
        // for the same id and places the held bean in that slot. The mode test comes first in the
        // inner condition, so list.size() is read only for mode-3 beans. Example: the old list
        // holds id 7 in mode 3 with progress 40 of 100, and the new list holds a fresh id-7 bean
        // in mode 0; after the scan the new slot holds the old bean, and the next bind draws 40 of
        // 100.
        for (int h = 0; this.list != null && h < this.list.size(); h++) {
            MultiChatMsgBean held = this.list.get(h);
            for (int i = 0; held.downLoadMode == 3 && i < list.size(); i++) {
                if (held.getId() == list.get(i).getId()) {
                    // Writes into the argument itself, so the caller's list also ends up holding
                    // the bean that is loading.
                    list.set(i, held);
                }
            }
        }
        this.list = list;
        // Forces a full rebind; every bind reads downLoadMode, so a kept bean redraws its transfer
        // state rather than starting over.
        notifyDataSetChanged();
    }

    public void setRealTimeLocationCallback(RealTimeLocationCallback realTimeLocationCallback) {
        this.realTimeLocationCallback = realTimeLocationCallback;
    }

    /**
     * Appends one PhotoInfo for each image or video bean, in list order; callers clear onLinePhoto
     * first. An entry is added even when its JSON cannot be read, so gallery positions still line
     * up with the order of media messages.
     */
    private void setOnLinePhoto(List<MultiChatMsgBean> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MultiChatMsgBean bean = list.get(i);
                PhotoInfo photoInfo;
                if (bean.getType().equals("msg_type_img")) {
                    photoInfo = new PhotoInfo();
                    String mediaPath = bean.getMediaNativePath();
                    if (!TextUtils.isEmpty(mediaPath)) {
                        if (mediaPath.contains("http://")) {
                            photoInfo.setbLocal(false);
                        } else {
                            photoInfo.setbLocal(true);
                        }
                        photoInfo.setUrl(bean.getMediaNativePath());
                    } else {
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
                    photoInfo = new PhotoInfo();
                    String mediaPath = bean.getMediaNativePath();
                    String mediaThumbPath = bean.getMediaThumbNativePath();
                    // A video uses local data only when both the media path and the thumbnail path
                    // are set. Otherwise the thumbnail and video URLs come from the JSON, where
                    // both keys are required.
                    if (!TextUtils.isEmpty(mediaPath) && !TextUtils.isEmpty(mediaThumbPath)) {
                        if (mediaPath.contains("http://")) {
                            photoInfo.setbLocal(false);
                        } else {
                            photoInfo.setbLocal(true);
                        }
                        photoInfo.setUrl(mediaThumbPath);
                        photoInfo.setVideoUrl(mediaPath);
                    } else {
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
        // Two layouts: received and sent.
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int pos) {
        // Returns the bean's direction flag directly as the view type; getView treats 0 as
        // received and 1 as sent.
        MultiChatMsgBean chatBean = (MultiChatMsgBean) getItem(pos);
        return chatBean.getIsComing();
    }

    @Override
    public int getCount() {
        // A null list, possible after setData(null), shows as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted above;
        // BaseAdapter's hasStableIds stays false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Caches the parent so Handler messages and updateMsg can reach rows later, which requires
        // the parent to be a ListView.
        listView = (ListView) parent;
        int msgType = getItemViewType(position);
        // Any type other than 0 or 1 reaches default and returns convertView as it came in, which
        // may be null.
        switch (msgType) {
            case 0://accept
                convertView = createAcceptItemView(convertView, position);
                break;

            case 1://send
                convertView = createSendItemView(convertView, position);
                break;
            default:
                break;
        }
        return convertView;
    }

    //接收的消息
    private View createAcceptItemView(View convertView, int position) {
        ViewHolder acceptHolderView;
        // ListView hands back only views of the same type, so a recycled view here carries a
        // received-row holder. Every optional section is hidden and both indicators reset before
        // fillView turns on only what this bean needs; without this step a recycled row would keep
        // the previous message's image, file card or notice.
        if(convertView != null && convertView.getTag() != null){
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
        }else{
            acceptHolderView = new ViewHolder();
            // Inflated without a parent, so the root's layout params from XML are not applied and
            // the ListView supplies its own.
            convertView = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.ease_row_received_message, null);
            acceptHolderView.time = (TextView) convertView.findViewById(R.id.time);
            acceptHolderView.special_text = (TextView) convertView.findViewById(com.synoria.buz.R.id.special_msg_tv);
            acceptHolderView.text_view = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.text_view);
            acceptHolderView.txt_msg = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_msg);
            acceptHolderView.translate_view = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.translate_view);
            acceptHolderView.state_translate = (TextView) convertView.findViewById(com.synoria.buz.R.id.state_translate);
            acceptHolderView.txt_msg_translate = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_msg_translate);
            // Only received rows look up the unsupported-message view. fillView touches
            // noFunctionView and noFunctionTripTv only for received beans, so sent holders leave
            // them null.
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
            // The holder goes in the plain tag slot; the position goes in a keyed slot below, so
            // both can live on the same view.
            convertView.setTag(acceptHolderView);
        }

        // Rewritten on each bind, so after recycling this tag names the position the row now
        // shows. Handler messages compare msg.arg1 with it and so reach the right row, or none if
        // it scrolled away.
        convertView.setTag(com.synoria.buz.R.id.lv_chatlist, position);
        acceptHolderView.fillView(convertView, list.get(position), position);
        return convertView;
    }


    //发送的消息
    private View createSendItemView(View convertView, int position) {
        ViewHolder sendHolderView;
        // Sent rows reset the same sections as received rows, except the unsupported-message view,
        // which sent layouts never use.
        if(convertView != null && convertView.getTag() != null){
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
        }else{
            sendHolderView = new ViewHolder();
            // Sent-message layout; the lookups below mirror the received branch without the
            // unsupported-message views.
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
        }

        // Same keyed position tag as on received rows, read by the Handler to locate this row.
        convertView.setTag(com.synoria.buz.R.id.lv_chatlist, position);
        sendHolderView.fillView(convertView, list.get(position), position);
        return convertView;
    }

    /**
     * Holds one row's views together with the bean, position and root view of its latest bind, and
     * acts as the click and long-click listener for the row's parts. Because it is reused across
     * binds, code that reads chatBean, chatPosition or imgPath sees whatever the row shows at that
     * moment, while callbacks that capture a final bean parameter keep the bean they started with.
     */
    public class ViewHolder implements View.OnLongClickListener, View.OnClickListener{
        private ImageView img_fail_video, msgState, app_icon, share_normal_img, cancel_video, img_unread, img_voice, img_play_video;
        private BubbleImageView imgView, img_first_frame;
        private CircleImageView share_circle_img, circle_head;
        private CircularImageView share_group_img;
        private TextView time, special_text, txt_msg, share_title, share_content, tv_fileName, tv_fileSize, state_translate, txt_msg_translate;
        private TextView soundView, txt_name, videoSize, videoDuration, noFunctionTripTv, hotel_list_name, hotel_list_checkin, hotel_list_checkout, app_name;
        private View progressBar, share_msg, noFunctionView;
        private RelativeLayout voiceView, rl_chat_video, rl_chat_voice, rl_first_frame, share_app_view, hotel_list;
        private LinearLayout real_time_loc_start, file, text_view, translate_view;
        private RoundProgressBar roundProgressBar;
        private FrameLayout roundProgressBarFL;
        private ProgressBar file_progress_bar;
        private MyGifView myGifView;
        private RelativeLayout rl_chat;
        private ImageView hotel_list_icon;
        /**
         * URL or local path of the image shown in this row, matched against gallery entries when
         * the image is tapped.
         */
        private String imgPath;
        /**
         * chatPosition, chatView and chatBean record the latest bind; the click and long-click
         * handlers act on these instead of reading data from the tapped view.
         */
        private int chatPosition;
        private View chatView;
        private MultiChatMsgBean chatBean;

        /**
         * Message codes for the Handler, grouped by range: 301 is a recall, 7xx file download, 8xx
         * file upload and 9xx video upload, each as progress, success and failure, and 704 carries
         * a resolved city name.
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
         * Shared by the download callbacks, which each overwrite it just before sending.
         */
        private Message msg;

        /**
         * Built with the no-argument constructor, so it binds to the Looper of the thread that
         * creates the holder, which is the thread running getView. Background transfer and lookup
         * callbacks post here so that view changes run on that thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Progress and result cases look for the visible row whose position tag equals
                // msg.arg1 and update that row's holder, which need not be this one. If the row
                // has scrolled away nothing changes, and the next bind rebuilds the state from the
                // bean. RECALL and HOTEL_LIST_NAME instead write to this holder's own views.
                switch (msg.what) {
                    case RECALL:
                        special_text.setVisibility(View.VISIBLE);
                        special_text.setText(R.string.sChatYouRecall);
                        rl_chat.setVisibility(View.GONE);
                        break;
                    case VIDEO_UPLOADING:
                        // Stops at the first child with a matching tag, since at most one visible
                        // child carries a given position.
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int position = (Integer) obj;
                                if (position == msg.arg1) {
                                    // max and progress come from the bean in msg.obj, which the
                                    // transfer callback updated before posting, so the ring shows
                                    // the latest values even when several messages queue up.
                                    MultiChatMsgBean load_video_bean = (MultiChatMsgBean) msg.obj;
                                    Debuglog.i("loading", "VIDEO_UPLOADING:position-->" + msg.arg1+"max-->"+load_video_bean.max+"progress-->"+load_video_bean.progress);
                                    View voice_load_view = listView.getChildAt(i);
                                    ViewHolder voice_load_holder = (ViewHolder) voice_load_view.getTag();
                                    voice_load_holder.img_play_video.setVisibility(View.GONE);
                                    voice_load_holder.img_fail_video.setVisibility(View.GONE);
                                    voice_load_holder.roundProgressBarFL.setVisibility(View.VISIBLE);
                                    voice_load_holder.cancel_video.setVisibility(View.VISIBLE); 
                                    voice_load_holder.roundProgressBar.setMax(load_video_bean.max);
                                    voice_load_holder.roundProgressBar.setProgress(load_video_bean.progress);
                                    break;
                                }
                            }
                        }
                        break;
                    case VIDEO_UPLOAD_SUCCESS:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_position1 = (Integer) obj;
                                if (load_position1 == msg.arg1) {
                                    Debuglog.i("loading", "VIDEO_UPLOAD_SUCCESS:position-->" + msg.arg1);
                                    View load_view1 = listView.getChildAt(i);
                                    ViewHolder load_holder1 = (ViewHolder) load_view1.getTag();
                                    // Success swaps the progress ring and cancel icon for the play
                                    // button.
                                    load_holder1.img_play_video.setVisibility(View.VISIBLE);
                                    load_holder1.img_fail_video.setVisibility(View.GONE);
                                    load_holder1.roundProgressBarFL.setVisibility(View.GONE);
                                    load_holder1.cancel_video.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                        break;
                    case VIDEO_UPLOAD_FAILURE:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_position1 = (Integer) obj;
                                if (load_position1 == msg.arg1) {
                                    Debuglog.i("loading", "VIDEO_UPLOAD_FAILURE:position-->" + msg.arg1);
                                    View load_view1 = listView.getChildAt(i);
                                    ViewHolder load_holder1 = (ViewHolder) load_view1.getTag();
                                    // Failure shows the retry icon; tapping it calls uploadvideo
                                    // again.
                                    load_holder1.img_play_video.setVisibility(View.GONE);
                                    load_holder1.img_fail_video.setVisibility(View.VISIBLE);
                                    load_holder1.roundProgressBarFL.setVisibility(View.GONE);
                                    load_holder1.cancel_video.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                        break;
                    case FILE_UPLOADING:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int position = (Integer) obj;
                                if (position == msg.arg1) {
                                    MultiChatMsgBean load_video_bean = (MultiChatMsgBean) msg.obj;
                                    Debuglog.i("loading", "FILE_UPLOADING:position-->" + msg.arg1+"max-->"+load_video_bean.max+"progress-->"+load_video_bean.progress);
                                    View voice_load_view = listView.getChildAt(i);
                                    ViewHolder voice_load_holder = (ViewHolder) voice_load_view.getTag();
                                    // Max is set before progress because ProgressBar clamps
                                    // progress to the current max; reversing the order would pin
                                    // the bar to the old max.
                                    voice_load_holder.file_progress_bar.setMax(load_video_bean.max);
                                    voice_load_holder.file_progress_bar.setProgress(load_video_bean.progress);
                                    break;
                                }
                            }
                        }
                        break;
                    case FILE_UPLOAD_SUCCESS:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_position1 = (Integer) obj;
                                if (load_position1 == msg.arg1) {
                                    Debuglog.i("loading", "FILE_UPLOAD_SUCCESS:position-->" + msg.arg1);
                                    View load_view1 = listView.getChildAt(i);
                                    ViewHolder load_holder1 = (ViewHolder) load_view1.getTag();
                                    // Upload success hides the bar and the cancel icon that
                                    // uploadFile placed in msgState.
                                    load_holder1.file_progress_bar.setVisibility(View.INVISIBLE);
                                    load_holder1.msgState.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                        break;
                    case FILE_UPLOAD_FAILURE:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_position1 = (Integer) obj;
                                if (load_position1 == msg.arg1) {
                                    Debuglog.i("loading", "FILE_UPLOAD_FAILURE:position-->" + msg.arg1);
                                    View load_view1 = listView.getChildAt(i);
                                    ViewHolder load_holder1 = (ViewHolder) load_view1.getTag();
                                    // The exclamation icon marks mode 2; tapping it sends
                                    // sendViewStateClick into a fresh upload.
                                    load_holder1.msgState.setVisibility(View.VISIBLE);
                                    load_holder1.msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                                    load_holder1.file_progress_bar.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                        break;
                    case FILE_DOWNLOADING:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int position = (Integer) obj;
                                if (position == msg.arg1) {
                                    MultiChatMsgBean load_video_bean = (MultiChatMsgBean) msg.obj;
                                    Debuglog.i("loading", "FILE_DOWNLOADING:position-->" + msg.arg1+"max-->"+load_video_bean.max+"progress-->"+load_video_bean.progress);
                                    View voice_load_view = listView.getChildAt(i);
                                    ViewHolder voice_load_holder = (ViewHolder) voice_load_view.getTag();
                                    voice_load_holder.file_progress_bar.setMax(load_video_bean.max);
                                    voice_load_holder.file_progress_bar.setProgress(load_video_bean.progress);
                                    break;
                                }
                            }
                        }
                        break;
                    case FILE_DOWNLOAD_SUCCESS:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_position1 = (Integer) obj;
                                if (load_position1 == msg.arg1) {
                                    Debuglog.i("loading", "FILE_DOWNLOAD_SUCCESS:position-->" + msg.arg1);
                                    View load_view1 = listView.getChildAt(i);
                                    ViewHolder load_holder1 = (ViewHolder) load_view1.getTag();
                                    // Download success hides msgState entirely; tapping the file
                                    // card then opens the saved mediaNativePath.
                                    load_holder1.msgState.setVisibility(View.GONE);
                                    load_holder1.file_progress_bar.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                        break;
                    case FILE_DOWNLOAD_FAILURE:
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            Object obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
                            if (obj != null) {
                                int load_position1 = (Integer) obj;
                                if (load_position1 == msg.arg1) {
                                    Debuglog.i("loading", "FILE_DOWNLOAD_FAILURE:position-->" + msg.arg1);
                                    View load_view1 = listView.getChildAt(i);
                                    ViewHolder load_holder1 = (ViewHolder) load_view1.getTag();
                                    // Failure leaves the bean in mode 2, which
                                    // acceptViewStateClick treats as a request to download again.
                                    load_holder1.file_progress_bar.setVisibility(View.INVISIBLE);
                                    load_holder1.msgState.setVisibility(View.VISIBLE);
                                    load_holder1.msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                                    break;
                                }
                            }
                        }
                        break;
                    case HOTEL_LIST_NAME:
                        // Writes to this holder's own name field; the text arrives after the city
                        // lookup that fillView posted.
                        hotel_list_name.setText((String) msg.obj);
                        break;
                }
            }

        };

        /**
         * Attaches this holder as click and long-click listener to every interactive part on each
         * bind. Because the holder reads chatBean and chatPosition at tap time, the listeners need
         * no per-bind data, except the voice listener, which is created anew with the current
         * position.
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
            real_time_loc_start.setOnLongClickListener(this);

            circle_head.setOnClickListener(this);
            text_view.setOnClickListener(this);
            imgView.setOnClickListener(this);
            img_first_frame.setOnClickListener(this);
            img_play_video.setOnClickListener(this);
            img_fail_video.setOnClickListener(this);
            cancel_video.setOnClickListener(this);
            real_time_loc_start.setOnClickListener(this);

            // Needs chatPosition from the current bind, which is why fillView assigns it before
            // calling listener(); the constructor also casts context to Activity.
            chatVoicePlayClickListener = new ChatVoicePlayClickListener("", list, listView, chatPosition, (Activity) context);
            voiceView.setOnClickListener(chatVoicePlayClickListener);

            // Works with onLongClick: a long press sets upReturn, and the following ACTION_UP
            // returns true, so the text view's own touch handling never sees that release. Each
            // ACTION_DOWN clears the flag, and every other event returns false and passes through.
            txt_msg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean retValue = false;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        retValue = upReturn;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        upReturn = false;
                    }
                    return retValue;
                }
            });
        }

        /**
         * Set by onLongClick and read by the text touch listener; each holder has its own, so one
         * row's long press does not affect another row.
         */
        private boolean upReturn;
        /**
         * Binds one bean to this row: records it, wires listeners, sets the avatar or notice
         * header, then the time header, then fills the section for the bean's type. The reset in
         * createAcceptItemView or createSendItemView must run first, because this method mostly
         * turns sections on and rarely hides them.
         */
        public void fillView(final View view, final MultiChatMsgBean bean, final int position) {
            chatBean = bean;
            chatPosition = position;
            chatView = view;

            listener();

            // bak2 carries a notice code. On received beans "2" marks a group rename; on sent
            // beans any non-empty value hides the bubble, with "1" giving the removal text and "2"
            // your rename. The send callbacks in this class also write "1" when they report
            // isError, so such messages render here as that notice.
            String specialStr = bean.getBak2();
            if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                if (!TextUtils.isEmpty(specialStr) && specialStr.equals("2")) {//他人改名
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    // String.format fills the template with the sender's nickname and then the new
                    // room name.
                    String roomName= String.format(context.getString(R.string.sChangeGroupNameTo), bean.getFromUserNickName(), bean.getRoomName());
                    special_text.setText(roomName);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                } else {
                    circle_head.setVisibility(View.VISIBLE);
                    special_text.setVisibility(View.GONE);
                    txt_name.setVisibility(View.VISIBLE);
                    txt_name.setText(bean.getFromUserNickName());
                    // Loads the sender's avatar into circle_head by user id.
                    Tools.fillUserInfo(context, bean.getSendUseId(), null, circle_head, null);
                }
            } else {
                if (TextUtils.isEmpty(specialStr)) {
                    circle_head.setVisibility(View.VISIBLE);
                    special_text.setVisibility(View.GONE);
                } else {
                    if (specialStr.equals("1")) {//我踢人
                        special_text.setText(R.string.sRemoveFromGroup);
                    } else if (specialStr.equals("2")) {//我改名
                        String roomName= String.format(context.getString(R.string.sYouChangeGroupNameTo), bean.getRoomName());
                        special_text.setText(roomName);
                        special_text.setVisibility(View.VISIBLE);
                        rl_chat.setVisibility(View.GONE);
                    } else if (specialStr.equals("2")) {
                        String roomName= String.format(context.getString(R.string.sChangeGroupNameTo), context.getString(R.string.sYou), bean.getRoomName());
                        special_text.setText(roomName);
                        special_text.setVisibility(View.VISIBLE);
                        rl_chat.setVisibility(View.GONE);
                    }
                    // Runs for every non-empty code, so any code shows only the notice line with
                    // the bubble hidden.
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                }
                // A message still marked as sending counts as failed once its timestamp is farther
                // from now than MESSAGE_SEND_FAILED_TIME in either direction. The change is
                // written to the database during the bind, so it persists even if the row is never
                // tapped.
                if (bean.getSendStatus() == Const.MSG_SEND_STATUS_SENDING) {
                    if (Math.abs(System.currentTimeMillis() - bean.getDate()) > Const.MESSAGE_SEND_FAILED_TIME) {
                        bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg(bean);
                        msgState.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        msgState.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
                        msgState.setVisibility(View.VISIBLE);
                    } else {
                        msgState.setVisibility(View.INVISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // Sent rows show the signed-in user's avatar.
                Tools.fillUserInfo(context, SettingUtil.getInstance().getUserId(), null, circle_head, null);
            }

            // The time header shows on the first row, and elsewhere only when
            // DateUtils.isShowTimeView accepts the gap from the previous message. Bean dates are
            // in milliseconds and the formatter takes seconds, so 90,000 ms becomes 90.
            if (position > 0) {
                MultiChatMsgBean lastMsg = (MultiChatMsgBean) getItem(position - 1);
                if (lastMsg != null && DateUtils.isShowTimeView(lastMsg.getDate(), bean.getDate())) {
                    time.setVisibility(View.VISIBLE);
                    time.setText(Tools.getChatShowTimeStr(context, bean.getDate() / 1000));
                } else {
                    time.setVisibility(View.GONE);
                }
            } else {
                time.setVisibility(View.VISIBLE);
                time.setText(Tools.getChatShowTimeStr(context, bean.getDate() / 1000));
            }

            switch (bean.getType()) {
                case "msg_type_text":
                    text_view.setVisibility(View.VISIBLE);
                    // Content containing "[/g" is a gif sticker. The text from index 2 up to the
                    // first "]" names a field of the raw resource class, which is read by
                    // reflection to get the resource id; for example "[/gabc]" gives the field
                    // name "gabc". Any failure, such as a missing field or no "]", is caught and
                    // leaves the gif view shown and the text view hidden.
                    if (bean.getContent() != null && bean.getContent().contains("[/g")) {
                        myGifView.setVisibility(View.VISIBLE);
                        text_view.setVisibility(View.GONE);
                        try {
                            Field field = com.synoria.buz.R.raw.class.getDeclaredField(bean.getContent().substring(2, bean.getContent().indexOf("]")));
                            final int resId = Integer.parseInt(field.get(null).toString());
                            myGifView.setMovieResource(resId);
                            myGifView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ShowGifViewActivity.class);
                                    intent.putExtra("resId", resId);
                                    context.startActivity(intent);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (bean.getContent() != null) {
                            // Expression codes in the text become inline image spans at half
                            // scale.
                            SpannableString spannableString = NewExpressionUtil.getText(context, bean.getContent(), (float) 0.5);
                            txt_msg.setText(spannableString);

                            // The span covers the whole Spannable the view holds after setText, so
                            // it must come after setText; interceptHyperLink then works on that
                            // styled text.
                            NoUnderLineSpan mNoUnderlineSpan = new NoUnderLineSpan();
                            if (txt_msg.getText() instanceof Spannable) {
                                Spannable s = (Spannable) txt_msg.getText();
                                s.setSpan(mNoUnderlineSpan, 0, s.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            ChatUtils.interceptHyperLink(context, txt_msg);


                            // bak5 equal to "translate" means a saved translation in bak4 should
                            // be shown. Otherwise the translation text is cleared so a recycled
                            // row shows none.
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
                    break;

                case "msg_type_img":
                    imgView.setVisibility(View.VISIBLE);

                    imgView.setVisibility(View.VISIBLE);
                    // Received images take their URLs from JSON; width and height, when both are
                    // present, size the bubble first. If the full image is already in the disk
                    // cache it is shown at once; otherwise the thumbnail loads, and its completion
                    // starts the full-size load into the same view.
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        try {
                            JSONObject json = new JSONObject(bean.getContent());
                            final String thumbUrl = json.getString("thumbUrl");
                            final String imgUrl = json.getString("imgUrl");

                            if (json.has("width") && json.has("height")) {
                                int width = json.getInt("width");
                                int height = json.getInt("height");
                                showImageView(width, height);
                            }

                            File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);

                            if (Tools.isFile(file)) {
                                bitmapUtils.display(imgView, imgUrl);
                                // Mode 0 marks the image as shown; the spinner and state icon are
                                // hidden to match.
                                bean.downLoadMode = 0;
                                progressBar.setVisibility(View.INVISIBLE);
                                msgState.setVisibility(View.INVISIBLE);
                            } else {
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
                            // Recorded so a tap on the image can find its entry among the gallery
                            // entries by URL.
                            imgPath = imgUrl;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {// 本地
                        final String thumbPath = bean.getMediaThumbNativePath();
                        try {
                            JSONObject json = new JSONObject(bean.getContent());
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
                    // Received voice starts downloading during the bind unless mode 2 shows a
                    // download is already running; when the file is already on disk, downLoadVoice
                    // only records its path.
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT && bean.downLoadMode != 2) {
                        downLoadVoice();
                    }
                    break;

                case "msg_type_video":
                    rl_chat_video.setVisibility(View.VISIBLE);
                    // Received video: videoSize and videoDuration are required JSON keys, so if
                    // either is missing the whole card fill is skipped. Size is formatted by
                    // UnitConvert and the duration as mm:ss.
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        try {
                            JSONObject json = new JSONObject(bean.getContent());
                            long size = json.getLong("videoSize");
                            long duration = json.getLong("videoDuration");

                            if (json.has("width") && json.has("height")) {
                                int width = json.getInt("width");
                                int height = json.getInt("height");
                                showVideoView(width, height);
                            }

                            String firstFrameThumbUrl = json.getString("firstFrameThumbUrl");
                            img_play_video.setVisibility(View.VISIBLE);
                            bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
                            videoSize.setText("");
                            videoDuration.setText("");
                            videoSize.setText(UnitConvert.getVideoSize(size));
                            videoDuration.setText(DateUtils.longToStr(duration, "mm:ss"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Sent video: all four keys are required, and any exception, not only a
                        // JSON error, is caught so the upload state below is still drawn.
                        try {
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final String path = bean.getMediaThumbNativePath();
                        if (path.contains("http://")) {
                            bitmapUtils.display(img_first_frame, chatBean.getMediaThumbNativePath());
                        } else {
                            bitmapUtils.display(img_first_frame, bean.getMediaThumbNativePath());
                        }

                        // downLoadMode drives the sent-video overlay: 0 starts the upload from
                        // this bind, 1 shows play, 2 shows retry, and 3 shows the progress ring
                        // and cancel from the bean's saved max and progress. uploadvideo moves the
                        // bean to 3 at once, so a redraw does not start a second upload.
                        switch (bean.downLoadMode) {
                            case 0:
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

                // Type "3" is a membership notice read from JSON with optional keys; optLong and
                // optString return 0 and "" when a key is absent, so a bad payload still renders
                // with empty names. On received rows a "join" type wins, then an invitee equal to
                // the signed-in user, then the general form; sent rows use either "join" or the
                // general form.
                case "3":
                    long invitedUserId = 0;
                    String invitedName = "";
                    String invitedType = "";
                    try {
                        JSONObject jsonObj = new JSONObject(bean.getContent());
                        invitedUserId = jsonObj.optLong("invitedUserId");
                        invitedName = jsonObj.optString("invitedName");
                        invitedType = jsonObj.optString("invitedType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    String msgStr = "";
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        if (invitedType != null && invitedType.equals("join")) {
                            msgStr = Tools.formateString(R.string.sJoinGroup, invitedName);
                        } else if(invitedUserId == SettingUtil.getInstance().getUserId()) {
                            msgStr = Tools.formateString(R.string.sAddYouGroupMember, bean.getFromUserNickName());
                        } else {
                            msgStr = Tools.formateString(R.string.sAddGroupMember, bean.getFromUserNickName(), invitedName);
                        }
                    } else if (bean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
                        if (invitedType != null && invitedType.equals("join")) {
                            msgStr = context.getString(R.string.sYouJoinGroup);
                        } else {
                            msgStr = Tools.formateString(R.string.sYouAddGroupMember, invitedName);
                        }
                    }
                    special_text.setText(msgStr);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                    break;

                // Type "4" is a removal notice whose content is the removed member's name itself,
                // not JSON.
                case "4":
                    circle_head.setVisibility(View.GONE);
                    special_text.setVisibility(View.VISIBLE);
                    String removeGroupMsg;
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        removeGroupMsg = Tools.formateString(R.string.sDeleteGroupMember, bean.getFromUserNickName(), bean.getContent());
                    } else {
                        removeGroupMsg = Tools.formateString(R.string.sYouDeleteGroupMember, bean.getContent());
                    }
                    special_text.setText(removeGroupMsg);
                    special_text.setVisibility(View.VISIBLE);
                    rl_chat.setVisibility(View.GONE);
                    text_view.setVisibility(View.GONE);
                    break;

                // These types render only the header and avatar set above, with nothing added to
                // the bubble.
                case "2":
                    break;

                case "msg_type_video_call":
                    break;

                case "msg_type_voice_call":
                    break;

                case "msg_type_reserved_field":
                    break;

                case "msg_type_nodisplay":
                    break;
                // A recalled message becomes a one-line notice naming the sender, or "you" on sent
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
                case "msg_type_location":
                    // Only the exact content "real_time_location_start" shows the start card,
                    // which lives inside rl_chat, so rl_chat is made visible too. Any other
                    // location content shows the end notice with the sender's nickname or "you".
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
                // The required JSON "type" key picks the card: place, user card, group, moment,
                // travel book or trip. Each sets the title, the content and one of three icon
                // views, hiding the other two. For an unknown type, received rows swap the card
                // for the unsupported notice and sent rows do nothing more.
                case "msg_type_share_poi":
                    share_msg.setVisibility(View.VISIBLE);
                    try {
                        JSONObject obj = new JSONObject(bean.getContent());
                        String type = obj.getString("type");
                        if (type.equals("msg_type_poi")) {
                            String poiName = obj.optString("m_strSimpleName");
                            String address = obj.optString("address");
                            // optString returns "" for a missing key, so isEmpty also covers
                            // absence; empty values are still written so a recycled row shows no
                            // stale text.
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
                            long m_nStaticLat = obj.optLong("m_nStaticLat");
                            long m_nStaticLng = obj.optLong("m_nStaticLng");
                            String m_sStaticName = obj.optString("m_sStaticName");
                            int m_poiType = obj.getInt("m_poiType");
                            // m_poiType is required; without it getInt throws, the catch below
                            // runs, and the icon is left unchanged.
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
                            // An avatar URL in the message is used first. Without one,
                            // fillUserInfo fills the avatar by user id and also receives
                            // share_title.
                            if (!TextUtils.isEmpty(userAvatar)) {
                                bitmapUtils.display(share_circle_img, userAvatar);
                            } else {
                                long userId = obj.optLong("userId");
                                Tools.fillUserInfo(context, userId, share_title, share_circle_img, null);
                            }
                        } else if(type.equals("msg_type_group")){
                            // Group cards show a title and a composite avatar loaded from the room
                            // id and jid; a missing name falls back to the default group name.
                            String roomJid = obj.optString("roomJid", "");
                            String roomName = obj.optString("roomName", "");
                            long roomId = obj.optLong("roomId", 0);

                            if (!roomName.isEmpty()) {
                                share_title.setText(roomName);
                            } else {
                                share_title.setText(context.getString(R.string.sDefaultGroupName));
                            }
                            share_normal_img.setVisibility(View.INVISIBLE);
                            share_circle_img.setVisibility(View.INVISIBLE);
                            share_group_img.setVisibility(View.VISIBLE);
                            GroupChatAvatarLogic.getInstance().loadGroupImages(share_group_img, roomId, roomJid);
                        } else if(type.equals("msg_type_snap")){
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
                            // photoString is passed to the loader directly as the image URL.
                            String photoString = obj.optString("photoString");
                            bitmapUtils.display(share_normal_img, photoString);
                        } else if(type.equals("msg_type_travelbook")){
                            String poiName = obj.optString("travelBookName", "");
                            String address = obj.optString("travelBookContent", "");
                            if (!poiName.isEmpty()) {
                                share_title.setText(poiName);
                            } else {
                                share_title.setText(context.getString(R.string.sTravelBook));
                            }
                            if (!address.isEmpty()) {
                                share_content.setText(address);
                            } else {
                                share_content.setText("");
                            }
                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);
                            long picId = obj.optLong("photoId");
                            String m_sOnlineRelativePath = obj.optString("m_sOnlineRelativePath", "");
                            if (!TextUtils.isEmpty(m_sOnlineRelativePath)){
                                // Replaces the last character of the relative path with "s/"
                                // before the picture URL is built, so "a/b/" becomes "a/bs/"; with
                                // the photo id this gives the URL the loader fetches.
                                String pathStr = m_sOnlineRelativePath.substring(0, m_sOnlineRelativePath.length() - 1) + "s/";
                                bitmapUtils.display(share_normal_img, Tools.getOnlinePicUrl(pathStr , picId + "", false), new BitmapLoadCallBack<ImageView>() {
                                    @Override
                                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                        // The callback's view is share_normal_img itself, so after
                                        // the two visibility calls it ends visible and shows the
                                        // bitmap.
                                        if (bitmap != null) {
                                            imageView.setVisibility(View.GONE);
                                            share_normal_img.setVisibility(View.VISIBLE);
                                            share_normal_img.setImageBitmap(bitmap);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                        // On failure a fallback drawable comes from the theme's
                                        // typed array at a fixed index, and the array is recycled
                                        // after the read, as TypedArray requires.
                                        TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                        Drawable typeArrayDrawable = typeArray.getDrawable(223);
                                        imageView.setImageDrawable(typeArrayDrawable);
                                        typeArray.recycle();
                                    }
                                });
                            }else{
                                // With no relative path there is nothing to fetch, so the same
                                // themed fallback is set directly.
                                TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                Drawable typeArrayDrawable = typeArray.getDrawable(223);
                                share_normal_img.setImageDrawable(typeArrayDrawable);
                                typeArray.recycle();
                            }
                        }else if(type.equals("msg_type_trip")){
                            // Mirrors the travel-book branch with trip keys and a different
                            // fallback index into the typed array.
                            String poiName = obj.optString("tripName", "");
                            String address = obj.optString("tripContent", "");
                            if (!poiName.isEmpty()) {
                                share_title.setText(poiName);
                            } else {
                                share_title.setText(context.getString(R.string.sTrip));
                            }
                            if (!address.isEmpty()) {
                                share_content.setText(address);
                            } else {
                                share_content.setText("");
                            }
                            share_group_img.setVisibility(View.GONE);
                            share_normal_img.setVisibility(View.VISIBLE);
                            share_circle_img.setVisibility(View.GONE);
                            long picId = obj.optLong("photoId");
                            String m_sOnlineRelativePath = obj.optString("m_sOnlineRelativePath", "");
                            if (!TextUtils.isEmpty(m_sOnlineRelativePath)){
                                String pathStr = m_sOnlineRelativePath.substring(0, m_sOnlineRelativePath.length() - 1) + "s/";
                                bitmapUtils.display(share_normal_img, Tools.getOnlinePicUrl(pathStr , picId + "", false), new BitmapLoadCallBack<ImageView>() {
                                    @Override
                                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                        if (bitmap != null) {
                                            imageView.setVisibility(View.GONE);
                                            share_normal_img.setVisibility(View.VISIBLE);
                                            share_normal_img.setImageBitmap(bitmap);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                        TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                        Drawable typeArrayDrawable = typeArray.getDrawable(222);
                                        imageView.setImageDrawable(typeArrayDrawable);
                                        typeArray.recycle();
                                    }
                                });
                            }else{
                                TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                Drawable typeArrayDrawable = typeArray.getDrawable(222);
                                share_normal_img.setImageDrawable(typeArrayDrawable);
                                typeArray.recycle();
                            }
                        }else{
                            // Only received rows show the unsupported notice; hiding share_msg
                            // keeps the empty card out of view.
                            if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                                share_msg.setVisibility(View.GONE);
                                noFunctionView.setVisibility(View.VISIBLE);
                                noFunctionTripTv.setText(R.string.sMsgNotSupport);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case "msg_type_file":
                    // Received files: fileName and fileSize are required JSON keys. Mode 0 shows
                    // the download icon, 1 hides the indicators, 2 shows the retry icon and 3
                    // shows the cancel icon with progress; msgState taps go to
                    // acceptViewStateClick, which acts on the same modes.
                    file.setVisibility(View.VISIBLE);
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        try {
                            JSONObject obj = new JSONObject(bean.getContent());
                            String fileName = obj.getString("fileName");
                            long fileSize = obj.getLong("fileSize");
                            tv_fileName.setText(fileName);
                            tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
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
                    } else {//发送状态
                        try {
                            JSONObject obj = new JSONObject(bean.getContent());
                            String fileName = obj.getString("fileName");
                            long fileSize = obj.getLong("fileSize");
                            tv_fileName.setText(fileName);
                            tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));

                            // Sent files use the same modes, except that 0 starts the upload from
                            // this bind; uploadFile sets 3 right away, so later binds only redraw
                            // progress.
                            switch (bean.downLoadMode) {
                                case 0:
                                    uploadFile(bean, position);
                                    break;
                                case 1:
                                    //上传完成，不显示状态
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

                case "msg_type_share_app":
                    share_app_view.setVisibility(View.VISIBLE);
                    // The content is the app-type key; only four keys set an icon and a name, and
                    // any other key sets neither.
                    String appType = bean.getContent();
                    switch (appType) {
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

                case "msg_type_list":
                    // Gson maps the content into HotelFilterMsgBean, whose own type field picks
                    // the card.
                    Gson gson = new Gson();
                    HotelFilterMsgBean hotel = gson.fromJson(bean.getContent(), HotelFilterMsgBean.class);
                    switch (hotel.getType()) {
                        case "msg_type_list_hotel":
                            hotel_list.setVisibility(View.VISIBLE);
                            hotel_list_name.setText("");
                            // The city lookup is posted to SynoriaApplication.zorroHandler, and
                            // its result comes back through this holder's handler as
                            // HOTEL_LIST_NAME. The name is blanked first so a recycled row does
                            // not show the previous card's city while waiting.
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String address = CTopWnd.GetCityNameByPosition(hotel.getPointX(), hotel.getPointY());
                                    handler.sendMessage(handler.obtainMessage(HOTEL_LIST_NAME, address));
                                }
                            });

                            // The check-in and check-out labels put the fixed prefix before
                            // DateUtils' formatted filter value.
                            hotel_list_checkin.setText(context.getString(R.string.sHotelCheckIn) + DateUtils.getHotelFilterStr(hotel.getCheckIn()));
                            hotel_list_checkout.setText(context.getString(R.string.sHotelCheckOut) + DateUtils.getHotelFilterStr(hotel.getCheckOut()));
                            break;
                        default:
                            if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                                noFunctionView.setVisibility(View.VISIBLE);
                                noFunctionTripTv.setText(R.string.sMsgNotSupport);
                            }
                            break;
                    }
                    break;

                // On received rows an unknown type shows the unsupported notice; sent rows show
                // nothing extra.
                default:
                    if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                        noFunctionView.setVisibility(View.VISIBLE);
                        noFunctionTripTv.setText(R.string.sMsgNotSupport);
                    }
                    break;
            }
        }

        /**
         * Sizes the image bubble to fit a square whose side is half the screen width in portrait,
         * or half the screen height in landscape, keeping the aspect ratio so the longer side
         * fills the square. Example: a 1080-pixel side gives a 540 square; a 1200×800 image
         * becomes 540×360, an 800×1200 one 360×540, and equal sides give 540×540. imgView's parent
         * must be a FrameLayout for the params cast.
         */
        private void showImageView(int width, int height) {
            int orientation = context.getResources().getConfiguration().orientation;
            int screenWidth;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = Tools.getScreenHeight(context);
            } else {
                screenWidth = Tools.getScreenWidth(context);
            }
            screenWidth = screenWidth / 2;
            int imgWidth;
            int imgHeight;

            if (width > height) {
                imgWidth = screenWidth;
                // Multiplying by 1.0 makes the division floating point; as an int division, 540 /
                // 1200 would be 0 and the height would collapse.
                imgHeight = (int) (screenWidth / (width * 1.0) * height);
            } else if (width == height) {
                imgWidth = screenWidth;
                imgHeight = screenWidth;
            } else {
                imgWidth = (int) (screenWidth / (height * 1.0) * width);
                imgHeight = screenWidth;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgView.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            imgView.setLayoutParams(params);
            // Placeholder shown until the loader's bitmap arrives.
            imgView.setImageResource(R.drawable.bg);
        }

        /**
         * Reattaches to a transfer started earlier, using the id that uploadvideo saved in bak6;
         * its listener handles states and progress the same way as uploadvideo's. bak6 must hold
         * an integer id, or parseInt throws.
         */
        public void resumeUploadvideo(final MultiChatMsgBean bean, final int position) {
            final TransferObserver resumed = transferUtility.resume(Integer.parseInt(bean.getBak6()));
            resumed.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int i, TransferState state) {
                    if (state.equals(TransferState.COMPLETED)) {
                        // The video URL is built from the observer's own bucket and key.
                        String videoUrl = AmazonS3Util.fileUrl(resumed.getBucket(), resumed.getKey());
                        // Finishing work runs on a new thread: uploading the first-frame thumbnail
                        // returns its URL directly from AmazonS3Util.uploadFile, and the message
                        // is sent only after that.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File firstFrameFile = new File(bean.getMediaThumbNativePath());
                                String firstFrameUrl = AmazonS3Util.uploadFile(firstFrameFile, firstFrameFile.getName());
                                MultiChatLogic.getInstance().sendMsgVideo(bean, videoUrl,
                                        firstFrameUrl, new MultiChatLogic.SendMultiMsgCallback() {
                                            @Override
                                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                                // isError still counts as sent: the bean takes the
                                                // returned id, bak2 "1" and success status.
                                                // Otherwise it also takes the server history id in
                                                // bak8 and the final message body as its content.
                                                // Either way the mode becomes 1 and the bean is
                                                // saved.
                                                if (isError) {
                                                    bean.setMessageId((String) obj);
                                                    bean.setBak2("1");
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                } else {
                                                    bean.setBak8(historyServerMsgId);
                                                    bean.setMessageId((String) obj);
                                                    bean.setContent(msgBody);
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                }
                                                bean.downLoadMode = 1;
                                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                            }

                                            @Override
                                            public void onFailed(Object obj) {
                                                bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                                bean.downLoadMode = 2;
                                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                            }
                                        });
                                // The message kind is picked from downLoadMode as it stands when
                                // sendMsgVideo returns: 1, set by onSuccess, gives success, and
                                // any other value gives failure.
                                handler.sendMessage(handler.obtainMessage(bean.downLoadMode == 1 ? VIDEO_UPLOAD_SUCCESS : VIDEO_UPLOAD_FAILURE, position, 0, bean));
                            }
                        }).start();
                    }
                    // Failed and canceled transfers both end in mode 2 with a failure message;
                    // waiting for network keeps mode 3 and posts nothing, so the row keeps its
                    // progress ring.
                    if (state.equals(TransferState.FAILED)) {
                        bean.downLoadMode = 2;
                        list.set(position, bean);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
                        handler.sendMessage(msg);
                    }
                    if (state.equals(TransferState.CANCELED)) {
                        bean.downLoadMode = 2;
                        list.set(position, bean);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
                        handler.sendMessage(msg);
                    }
                    if (state.equals(TransferState.WAITING_FOR_NETWORK)) {
                        bean.downLoadMode = 3;
                        list.set(position, bean);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Byte counts are narrowed to int for the progress fields. Each tick also
                    // stores the bean in the list and the database and posts VIDEO_UPLOADING for
                    // this position.
                    bean.progress = (int) bytesCurrent;
                    bean.max = (int) bytesTotal;
                    list.set(position, bean);
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    Message msg = handler.obtainMessage(VIDEO_UPLOADING, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(int i, Exception e) {

                }
            });
        }

        /**
         * Starts uploading a sent video. Mode 3 is set and saved first, so any rebind during the
         * transfer shows progress instead of starting again; the file then goes to AmazonS3Util
         * with "groupchat" as a further argument, and the returned transfer id is stored in bak6
         * for cancel and resume. On completion the first-frame thumbnail is uploaded and the
         * message is sent with both URLs.
         */
        public void uploadvideo(final MultiChatMsgBean bean, final int position) {
            bean.downLoadMode = 3;
            list.set(position, bean);
            MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
            File file = new File(bean.getMediaNativePath());
            final TransferObserver transferObserver = AmazonS3Util.transferUtiluploadFile(file.getName(), file, "groupchat", new AmazonS3Util.MyTransferListener() {
                @Override
                public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
                    if (newState.equals(TransferState.COMPLETED)) {
                        // bucket is not declared in this class, so it comes from the listener
                        // type; together with the key from the callback it forms the video URL.
                        String videoUrl = AmazonS3Util.fileUrl(bucket, fileKey);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File firstFrameFile = new File(bean.getMediaThumbNativePath());
                                String firstFrameUrl = AmazonS3Util.uploadFile(firstFrameFile, firstFrameFile.getName());
                                MultiChatLogic.getInstance().sendMsgVideo(bean, videoUrl,
                                        firstFrameUrl, new MultiChatLogic.SendMultiMsgCallback() {
                                            @Override
                                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                                if (isError) {
                                                    bean.setMessageId((String) obj);
                                                    bean.setBak2("1");
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                } else {
                                                    bean.setBak8(historyServerMsgId);
                                                    bean.setMessageId((String) obj);
                                                    bean.setContent(msgBody);
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                }
                                                bean.downLoadMode = 1;
                                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                            }

                                            @Override
                                            public void onFailed(Object obj) {
                                                bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                                bean.downLoadMode = 2;
                                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                            }
                                        });
                                handler.sendMessage(handler.obtainMessage(bean.downLoadMode == 1 ? VIDEO_UPLOAD_SUCCESS : VIDEO_UPLOAD_FAILURE, position, 0, bean));
                            }
                        }).start();
                    }
                    if (newState.equals(TransferState.FAILED)) {
                        bean.downLoadMode = 2;
                        list.set(position, bean);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
                        handler.sendMessage(msg);
                    }
                    if (newState.equals(TransferState.CANCELED)) {
                        bean.downLoadMode = 2;
                        list.set(position, bean);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
                        handler.sendMessage(msg);
                    }
                    if (newState.equals(TransferState.WAITING_FOR_NETWORK)) {
                        bean.downLoadMode = 3;
                        list.set(position, bean);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    bean.progress = (int) bytesCurrent;
                    bean.max = (int) bytesTotal;
                    list.set(position, bean);
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    Message msg = handler.obtainMessage(VIDEO_UPLOADING, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(int id, Exception ex) {

                }

                // The map variant of the state callback stays empty; only the four-argument
                // variant drives this upload.
                @Override
                public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> map, String fileKey) {

                }
            });
            // The id is stored as a string; cancel_video and sendViewStateClick parse it back with
            // Integer.parseInt.
            bean.setBak6("" + transferObserver.getId());
            list.set(position, bean);
            MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
        }

        /**
         * Downloads a received file into the app's file directory under the last segment of its
         * URL, so a URL ending in "/docs/a.pdf" saves as "a.pdf". Mode 3 is saved before the
         * request starts; progress goes into the bean and FILE_DOWNLOADING messages, success sets
         * mode 1 and records the saved path, and failure sets mode 2. The returned HttpHandler is
         * kept on the bean so a later tap can cancel it.
         */
        private void downloadFile(final MultiChatMsgBean bean, final int position) {
            msgState.setImageResource(0);
            msgState.setImageResource(com.synoria.buz.R.drawable.icon_location_delete);
            file_progress_bar.setVisibility(View.VISIBLE);
            // Max and progress start at 0, so the bar shows empty until the first onLoading call.
            file_progress_bar.setMax(0);
            file_progress_bar.setProgress(0);
            bean.downLoadMode = 3;
            list.set(position, bean);
            MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
            String fileUrl = "";
            try {
                JSONObject obj = new JSONObject(bean.getContent());
                fileUrl = obj.getString("fileUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils http = new HttpUtils();
            File file = new File(Tools.getFilePath(context), fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
            // The two true flags ask the downloader to resume a partial file and to rename from
            // the response; the returned handler allows cancelling.
            HttpHandler<File> httpHandler = http.download(fileUrl, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    bean.max = (int) total;
                    bean.progress = (int) current;
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    msg = handler.obtainMessage(FILE_DOWNLOADING, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(HttpException error, String s) {
                    bean.downLoadMode = 2;
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    msg = handler.obtainMessage(FILE_DOWNLOAD_FAILURE, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    bean.downLoadMode = 1;
                    // The path the downloader actually wrote becomes mediaNativePath, and tapping
                    // the file card opens it.
                    bean.setMediaNativePath(responseInfo.result.getPath());
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    msg = handler.obtainMessage(FILE_DOWNLOAD_SUCCESS, position, 0, bean);
                    handler.sendMessage(msg);
                }
            });
            // Kept on the bean rather than on the holder, so a tap after the row was rebound still
            // cancels the download of this message.
            bean.setHttpHandler(httpHandler);
            list.set(position, bean);
        }

        /**
         * Reattaches to an earlier file transfer by the id in bak6. Completion sends the file
         * message with the uploaded URL; among the end states only FAILED sets mode 2 here.
         */
        private void resumeUploadFile(final MultiChatMsgBean bean, final int position) {
            final TransferObserver resumed = transferUtility.resume(Integer.parseInt(bean.getBak6()));
            resumed.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int i, TransferState state) {
                    if (state.equals(TransferState.COMPLETED)) {
                        String fileUrl = AmazonS3Util.fileUrl(resumed.getBucket(), resumed.getKey());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // fileName and fileSize are read again from the bean's JSON for
                                // the file message; a JSON error skips both the send and the
                                // result message.
                                try {
                                    JSONObject obj = new JSONObject(bean.getContent());
                                    String fileName = obj.getString("fileName");
                                    long fileSize = obj.getLong("fileSize");
                                    MultiChatLogic.getInstance().sendMsgFile(bean, bean.getRoomJid(),
                                            bean.getRoomID(), bean.getRoomName(), fileUrl, fileName,
                                            fileSize, new MultiChatLogic.SendMultiMsgCallback() {
                                                @Override
                                                public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                                    if (isError) {
                                                        bean.setMessageId((String) obj);
                                                        bean.setBak2("1");
                                                        bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                    } else {
                                                        bean.setBak8(historyServerMsgId);
                                                        bean.setMessageId((String) obj);
                                                        bean.setContent(msgBody);
                                                        bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                    }
                                                    bean.downLoadMode = 1;
                                                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                                }

                                                @Override
                                                public void onFailed(Object obj) {
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                                    bean.downLoadMode = 2;
                                                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                                }
                                            });
                                    // Same rule as for video: the kind follows downLoadMode right
                                    // after sendMsgFile returns, with 1 meaning success.
                                    handler.sendMessage(handler.obtainMessage(bean.downLoadMode == 1 ? FILE_UPLOAD_SUCCESS : FILE_UPLOAD_FAILURE, position, 0, bean));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    if (state.equals(TransferState.FAILED)) {
                        if (state.equals(TransferState.FAILED)) {
                            bean.downLoadMode = 2;
                            list.set(position, bean);
                            Message msg = handler.obtainMessage(FILE_UPLOAD_FAILURE, position, 0, bean);
                            handler.sendMessage(msg);
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    bean.progress = (int) bytesCurrent;
                    bean.max = (int) bytesTotal;
                    list.set(position, bean);
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    Message msg = handler.obtainMessage(FILE_UPLOADING, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(int i, Exception e) {

                }
            });
        }

        /**
         * Uploads a sent file. Mode 3 is saved first, the bar is reset, and msgState shows the
         * cancel icon, which sendViewStateClick treats as cancel while the mode is 3. Completion
         * sends the file message with the uploaded URL and the JSON name and size; the transfer id
         * goes into bak6.
         */
        private void uploadFile(final MultiChatMsgBean bean, final int position) {
            bean.downLoadMode = 3;
            list.set(position, bean);
            MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
            file_progress_bar.setVisibility(View.VISIBLE);
            file_progress_bar.setProgress(0);
            file_progress_bar.setMax(0);
            msgState.setVisibility(View.VISIBLE);
            msgState.setImageResource(com.synoria.buz.R.drawable.icon_location_delete);
            File file = new File(bean.getMediaNativePath());
            final TransferObserver transferObserver = AmazonS3Util.transferUtiluploadFile(file.getName(), file, "groupchat", new AmazonS3Util.MyTransferListener() {
                @Override
                public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
                    if (newState.equals(TransferState.COMPLETED)) {
                        String fileUrl = AmazonS3Util.fileUrl(bucket, fileKey);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(bean.getContent());
                                    String fileName = obj.getString("fileName");
                                    long fileSize = obj.getLong("fileSize");
                                    MultiChatLogic.getInstance().sendMsgFile(bean, bean.getRoomJid(),
                                            bean.getRoomID(), bean.getRoomName(), fileUrl, fileName,
                                            fileSize, new MultiChatLogic.SendMultiMsgCallback() {
                                                @Override
                                                public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                                    if (isError) {
                                                        bean.setMessageId((String) obj);
                                                        bean.setBak2("1");
                                                        bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                    } else {
                                                        bean.setBak8(historyServerMsgId);
                                                        bean.setMessageId((String) obj);
                                                        bean.setContent(msgBody);
                                                        bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                                    }
                                                    bean.downLoadMode = 1;
                                                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                                }

                                                @Override
                                                public void onFailed(Object obj) {
                                                    bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                                    bean.downLoadMode = 2;
                                                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                                                }
                                            });
                                    handler.sendMessage(handler.obtainMessage(bean.downLoadMode == 1 ? FILE_UPLOAD_SUCCESS : FILE_UPLOAD_FAILURE, position, 0, bean));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    // Only FAILED sets mode 2 here; a canceled transfer gets mode 2 from the tap
                    // in sendViewStateClick that cancels it.
                    if (newState.equals(TransferState.FAILED) && newState.equals(TransferState.FAILED)) {
                        bean.downLoadMode = 2;
                        list.set(position, bean);
                        Message msg = handler.obtainMessage(FILE_UPLOAD_FAILURE, position, 0, bean);
                        handler.sendMessage(msg);
                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    bean.progress = (int) bytesCurrent;
                    bean.max = (int) bytesTotal;
                    list.set(position, bean);
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                    Message msg = handler.obtainMessage(FILE_UPLOADING, position, 0, bean);
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(int id, Exception ex) {

                }

                @Override
                public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> map, String fileKey) {

                }
            });
            bean.setBak6("" + transferObserver.getId());
            list.set(position, bean);
            MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
        }

        /**
         * Same half-screen fit as showImageView, applied to the first-frame container, whose
         * parent must be a RelativeLayout for the params cast. Example: a 540 square and a
         * 1920×1080 video give 540×303.
         */
        private void showVideoView(int width, int height) {
            int orientation = context.getResources().getConfiguration().orientation;
            int screenWidth = 0;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = Tools.getScreenHeight(context);
            } else {
                screenWidth = Tools.getScreenWidth(context);
            }
            screenWidth = screenWidth / 2;
            int imgWidth = 0;
            int imgHeight = 0;

            if (width > height) {
                imgWidth = screenWidth;
                imgHeight = (int) (screenWidth / (width * 1.0) * height);
            } else if (width == height) {
                imgWidth = screenWidth;
                imgHeight = screenWidth;
            } else {
                imgWidth = (int) (screenWidth / (height * 1.0) * width);
                imgHeight = screenWidth;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            rl_first_frame.setLayoutParams(params);
            img_first_frame.setImageResource(R.drawable.bg);
        }

        /**
         * Loads a video's first frame from firstFrameThumbUrl in the JSON: straight from the disk
         * cache when present, otherwise through a load callback. The switch first draws the icons
         * for the incoming mode; the mode is then set to 2 while loading and back to 0 once the
         * frame is shown.
         */
        private void getOnlineVideoFirstFrame(MultiChatMsgBean bean) {
            File file;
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
                JSONObject json = new JSONObject(bean.getContent());
                final String firstFrameThumbUrl = json.getString("firstFrameThumbUrl");
                // Mode 2 plus the spinner mark the load as running; the cache hit below resets
                // both at once.
                bean.downLoadMode = 2;
                progressBar.setVisibility(View.VISIBLE);
                file = bitmapUtils.getBitmapFileFromDiskCache(firstFrameThumbUrl);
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
         * Used for sent images whose content already holds uploaded URLs, with the same
         * cache-first, thumbnail-then-full loading as received images, mode 2 and the spinner
         * while loading and 0 once shown. imgPath is set before loading, so a tap during the load
         * still finds the image.
         */
        private void getOnlineImg(MultiChatMsgBean bean) {
            File file;
            try {
                JSONObject imgJson = new JSONObject(bean.getContent());
                final String thumbUrl = imgJson.getString("thumbUrl");
                final String imgUrl = imgJson.getString("imgUrl");
                imgPath = imgUrl;
                imgView.setImageResource(R.drawable.bg);
                bean.downLoadMode = 2;
                progressBar.setVisibility(View.VISIBLE);
                file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                if (Tools.isFile(file)) {
                    bitmapUtils.display(imgView, imgUrl);
                    bean.downLoadMode = 0;
                    progressBar.setVisibility(View.INVISIBLE);
                    msgState.setVisibility(View.INVISIBLE);
                } else {
                    // The thumbnail's completion chains the full-size load into the same view; the
                    // failure callback does nothing, which leaves the placeholder.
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
         * A long press on any wired part opens the message menu for the bound bean and sets
         * upReturn so the text's release is consumed; returning true also stops a click from
         * following the long press.
         */
        @Override
        public boolean onLongClick(View v) {
            showChatDialog(chatPosition, chatBean, chatView);
            upReturn = true;
            return true;
        }

        /**
         * Dispatches on the tapped view's id and always acts on the bound bean and position rather
         * than on data held by the view.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case com.synoria.buz.R.id.share_app_view:
                    // A new dialog is created for each tap and stored in the adapter field, so
                    // initShareAppDialog reaches the one opened last.
                    dialog = new ShareAppDialog(context);
                    dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
                                case R.id.cancel:
                                    dialog.dismiss();
                                    break;
                                case com.synoria.buz.R.id.share_wx_friend:
                                    // The share helper gets the app-type content, with 0 or 1 as
                                    // its last argument to tell the two share buttons apart.
                                    Tools.wechatShare(context, chatBean.getContent(), 0);
                                    dialog.dismiss();
                                    break;
                                case com.synoria.buz.R.id.share_wx_moment:
                                    Tools.wechatShare(context, chatBean.getContent(), 1);
                                    dialog.dismiss();
                                    break;
                                case com.synoria.buz.R.id.more:
                                    // The generic share uses the activity title as its subject
                                    // together with a fixed share text.
                                    Tools.shareMsg(context, ((Activity)context).getTitle()+"", "", context.getString(R.string.sharetext_buzz), null);
                                    dialog.dismiss();
                                    break;
                                case com.synoria.buz.R.id.download:
                                    SwitchAppUtils.jump2OtherBoobuAppByAppType(context, chatBean.getContent());
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    dialog.setAppType(chatBean.getContent());
                    dialog.show();
                    break;
                case com.synoria.buz.R.id.circle_head:
                    // Received: opens the sender's profile with the sender's name and avatar URL.
                    // Sent: passes the bean's recipient id and name with the signed-in user's
                    // local avatar path.
                    if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {//对方用户资料
                        ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getSendUseId(),
                                chatBean.getFromUserNickName(), chatBean.getFromUserImgUrl(), 0);
                    } else {//自己
                        String nativeImgUrl = FileUtils.getPath(SettingUtil.getInstance().getUserId(), context);
                        ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getToUserId(),
                                chatBean.getToUserNickName(), nativeImgUrl, 0);
                    }
                    break;

                case com.synoria.buz.R.id.msg_state:
                    if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {//对方点击
                        acceptViewStateClick();
                    } else {//自己点击
                        sendViewStateClick();
                    }
                    break;

                case com.synoria.buz.R.id.file:
                    // Opens only once a local copy exists; received files get mediaNativePath when
                    // their download succeeds.
                    if (!TextUtils.isEmpty(chatBean.getMediaNativePath())) {
                        FileUtils.openFile(context, new File(chatBean.getMediaNativePath()));
                    }
                    break;

                case com.synoria.buz.R.id.share_msg:
                    try {
                        // The type picks the target: a user card opens that user's contact page, a
                        // group card opens the join screen with jid, id as a string and name,
                        // travel books and trips build an InfoBarItem for their own pages, and any
                        // other type is opened as a place.
                        JSONObject obj = new JSONObject(chatBean.getContent());
                        String type = obj.getString("type");
                        if (type.equals("msg_type_boobuz")) {
                            long userId = obj.optLong("userId");
                            List<Long> userIds = new LinkedList<>();
                            userIds.add(userId);
                            ContactLogic.jump2ContactInfopage(context, userIds, userId, null);
                        } else if(type.equals("msg_type_group")){
                            Intent qrIntent = new Intent(context, AddGroupChatActivity.class);
                            qrIntent.putExtra("roomJid", obj.optString("roomJid"));
                            qrIntent.putExtra("roomId", obj.optLong("roomId")+"");
                            qrIntent.putExtra("roomName", obj.optString("roomName"));
                            context.startActivity(qrIntent);
                        } else if(type.equals("msg_type_travelbook")){
                            InfoBarItem infoBarItem = new InfoBarItem();
                            infoBarItem.m_fx = obj.optDouble("m_fx", 0);
                            infoBarItem.m_fy = obj.optDouble("m_fy", 0);
                            infoBarItem.m_nPoiId = (int) obj.optLong("travelBookId");
                            infoBarItem.m_OrigPoitype = obj.optInt("m_poiType", 0);
                            infoBarItem.m_strSimpleName = obj.optString("travelBookName");
                            infoBarItem.m_strResultText = obj.optString("travelBookName");
                            infoBarItem.m_nSmallPicId = obj.optLong("photoId");
                            ChatUtils.jump2TravelBook(context, infoBarItem);
                        } else if(type.equals("msg_type_trip")){
                            InfoBarItem infoBarItem = new InfoBarItem();
                            infoBarItem.m_fx = obj.optDouble("m_fx", 0);
                            infoBarItem.m_fy = obj.optDouble("m_fy", 0);
                            infoBarItem.m_nPoiId = (int) obj.optLong("tripId");
                            infoBarItem.m_OrigPoitype = obj.optInt("m_poiType", 0);
                            infoBarItem.m_strSimpleName = obj.optString("tripName");
                            infoBarItem.m_strResultText = obj.optString("tripContent");
                            infoBarItem.m_nSmallPicId = obj.optLong("photoId");
                            infoBarItem.m_lTripId = obj.optLong("tripId");
                            ChatUtils.jump2Trip(context, infoBarItem);
                        } else {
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
                    // In navigation mode the displayed text, with expressions already turned into
                    // spans, is spoken; otherwise the raw content opens in the full-text screen.
                    if (isFromNavi){
                        SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
                    }else{
                        Intent intent = new Intent(context, ShowChatTextActivity.class);
                        intent.putExtra("text", chatBean.getContent());
                        context.startActivity(intent);
                    }
                    break;

                case com.synoria.buz.R.id.imgView:
                    // Rebuilt on each tap so the gallery matches the current list. The loop keeps
                    // the last entry whose URL equals imgPath without breaking, so if entries 2
                    // and 5 share the URL it picks 5; with no match the gallery opens at 0.
                    onLinePhoto.clear();
                    setOnLinePhoto(list);
                    Intent imgIntent = new Intent();
                    int imgClickPos = 0;
                    for (int i = 0; i < onLinePhoto.size(); i++) {
                        String url = onLinePhoto.get(i).getUrl();
                        if (url != null && url.equals(imgPath)) {
                            imgClickPos = i;
                        }
                    }
                    imgIntent.putExtra("clickPos", imgClickPos);
                    imgIntent.putExtra("autoPlay", true);
                    // onLinePhoto is an ArrayList and so Serializable; its PhotoInfo elements must
                    // be Serializable too for the extra to be written.
                    imgIntent.putExtra("linePictures", (Serializable) onLinePhoto);
                    imgIntent.setClass(context, ImgPreviewActivity.class);
                    context.startActivity(imgIntent);
                    break;
                case com.synoria.buz.R.id.img_first_frame:
                    playVideo();
                    break;
                case com.synoria.buz.R.id.img_play_video:
                    playVideo();
                    break;
                case com.synoria.buz.R.id.img_fail_video:
                    // The getLong calls only check that videoSize and videoDuration exist; if
                    // either is missing, the retry is skipped.
                    try {
                        JSONObject json = new JSONObject(chatBean.getContent());
                        json.getLong("videoSize");
                        json.getLong("videoDuration");
                        uploadvideo(chatBean, chatPosition);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case com.synoria.buz.R.id.cancel_video:
                    // Cancels the transfer whose id uploadvideo saved in bak6, draws the retry
                    // state at once and saves mode 2.
                    transferUtility.cancel(Integer.parseInt(chatBean.getBak6()));
                    img_play_video.setVisibility(View.GONE);
                    img_fail_video.setVisibility(View.VISIBLE);
                    roundProgressBarFL.setVisibility(View.GONE);
                    cancel_video.setVisibility(View.GONE);
                    chatBean.downLoadMode = 2;
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                    break;
                case com.synoria.buz.R.id.real_time_loc_start:
                    // Only a received start card can start a session, and a non-zero realTimeLocId
                    // means one is already running.
                    if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {

                        if(SynoriaApplication.realTimeLocId != 0){//有定位在进行
                            Tools.showToast(R.string.sMultiShareLocationTip);
                        }else{//空闲状态下可以开启定位
                          realTimeLocationCallback.realtime(chatBean);
                        }
                    }
                    break;
            }
        }

        /**
         * Handles the state icon on received rows. Files: mode 0 or 2 downloads, mode 3 cancels
         * the stored HttpHandler and marks the row failed, and mode 1 does nothing. Voice: hides
         * the icon and retries the download.
         */
        private void acceptViewStateClick(){
            switch (chatBean.getType()) {
                case "msg_type_file":
                    switch (chatBean.downLoadMode) {
                        case 0:
                            downloadFile(chatBean, chatPosition);
                            break;
                        case 2:
                            downloadFile(chatBean, chatPosition);
                            break;
                        case 3:
                            // Cancelling needs the handler stored by downloadFile on this same
                            // bean object; without one, only the state changes.
                            HttpHandler<File> httpHandler = chatBean.getHttpHandler();
                            if (httpHandler != null) {
                                httpHandler.cancel();
                            }
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                            file_progress_bar.setVisibility(View.INVISIBLE);
                            chatBean.downLoadMode = 2;
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                            break;
                    }
                    break;

                case "msg_type_voice":
                    msgState.setVisibility(View.INVISIBLE);
                    downLoadVoice();
                    break;
            }
        }

        /**
         * Handles the state icon on sent rows. Files: mode 0 or 2 uploads again, 3 cancels the
         * transfer by its bak6 id, and 1 does nothing. Any other type shows the spinner and
         * resends through MultiChatLogic according to its type.
         */
        private void sendViewStateClick(){
            switch (chatBean.getType()) {
                case "msg_type_file":
                    switch (chatBean.downLoadMode) {
                        case 0:
                            uploadFile(chatBean, chatPosition);
                            break;
                        case 1:
                            break;
                        case 2:
                            uploadFile(chatBean, chatPosition);
                            break;
                        case 3:
                            transferUtility.cancel(Integer.parseInt(chatBean.getBak6()));
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
                            file_progress_bar.setVisibility(View.INVISIBLE);
                            chatBean.downLoadMode = 2;
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                            break;
                    }
                    break;

                default:
                    progressBar.setVisibility(View.VISIBLE);
                    msgState.setVisibility(View.GONE);
                    String msgType = chatBean.getType();
                    // Reserved and no-display types, and types with no branch here, send nothing.
                    if ("msg_type_text".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendMsgText(chatBean);
                    } else if ("msg_type_img".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendMsgImg(chatBean);
                    } else if ("msg_type_video".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendMsgVideo(chatBean);
                    } else if ("msg_type_voice".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendMsgVoice(chatBean);
                    } else if ("msg_type_reserved_field".equals(msgType)) {

                    } else if ("msg_type_nodisplay".equals(msgType)) {

                    } else if ("msg_type_share_poi".equals(msgType)) {
                        MultiChatLogic.getInstance().reSendSharePoiMsgText(chatBean);
                    }
                    break;
            }
        }

        private void playVideo(){
            onLinePhoto.clear();
            setOnLinePhoto(list);
            Intent videoIntent = new Intent();
            int videoclickPos = 0;
            String videoUrl = "";
            try {
                if (chatBean.getMediaNativePath() == null) {
                    JSONObject video = new JSONObject(chatBean.getContent());
                    videoUrl = video.getString("videoUrl");
                } else {
                    videoUrl = chatBean.getMediaNativePath();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < onLinePhoto.size(); i++) {
                String url = onLinePhoto.get(i).getVideoUrl();
                if (url != null) {
                    if (videoUrl.contains("file://")) {
                        videoUrl = videoUrl.substring(7);
                    }
                    if (url.equals(videoUrl)) {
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
         * Fetches a received voice clip into the voice directory, named by the last URL segment
         * including its leading "/", which File joins onto the directory. If the file exists, only
         * mediaNativePath is updated. Otherwise mode 2 and the spinner mark the download; success
         * sets mode 0, and failure sets mode 1 and deletes any partial file.
         */
        private void downLoadVoice() {
            final MultiChatMsgBean bean = chatBean;
            try {
                JSONObject json = new JSONObject(bean.getContent());
                final String voiceUrl = json.getString("voiceUrl");
                final File voiceFile = new File(Tools.getVoicePath(context), voiceUrl.substring(voiceUrl.lastIndexOf("/")));
                if (Tools.isFile(voiceFile)) {
                    bean.setMediaNativePath(voiceFile.getAbsolutePath());
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                } else {
                    bean.downLoadMode = 2;
                    progressBar.setVisibility(View.VISIBLE);
                    HttpUtils http = new HttpUtils();
                    http.download(voiceUrl, voiceFile.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            bean.downLoadMode = 1;
                            Tools.deleteFile(voiceFile);
                            // chatBean == bean compares identity: if the row was rebound to
                            // another message meanwhile, its views are left alone while the bean
                            // still records the outcome.
                            if (chatBean == bean) {
                                progressBar.setVisibility(View.INVISIBLE);
                                msgState.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            bean.downLoadMode = 0;
                            if (chatBean == bean) {
                                progressBar.setVisibility(View.INVISIBLE);
                                msgState.setVisibility(View.INVISIBLE);
                            }
                            bean.setMediaNativePath(responseInfo.result.getPath());
                            MultiChatOperDb.getInstance().updateMUltiChatMsg2(bean);
                        }
                    });
                }
            } catch (JSONException e) {
            }
        }

        /**
         * Sizes the voice bubble by clip length, labels it with whole seconds, and draws the
         * unread dot and download icons for received clips.
         */
        private void showVoiceView() {
            try {
                JSONObject json = new JSONObject(chatBean.getContent());
                String duration = json.getString("duration");
                long time = Long.parseLong(duration);
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
                // Width follows a sine over the clip length: scale is seconds / 60 / 2 × π and
                // width is 150 × sin(scale) + 70 dp. Example: 0 s gives 70 dp, 30 s gives π/4 and
                // about 176 dp, 60 s peaks at 220 dp, and longer clips shrink again, with 120 s
                // back at 70 dp.
                int second = (int) (time / 1000);
                float scale = (float) (second / 60f / 2f * Math.PI);
                para.width = Tools.dp2Px(context, 150f * (float) Math.sin(scale) + 70f);
                voiceView.setLayoutParams(para);
                int i = (int) (time / 1000);
                // The label is whole seconds followed by a double-quote mark, so 12,500 ms shows
                // 12 and the mark.
                soundView.setText(i + "");
                soundView.append("\"");
                if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    // Only received voice shows an unread dot: 0 shows it and 1 hides it.
                    switch (chatBean.getVoiceReaded()) {
                        case 0:
                            img_unread.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            img_unread.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    // The icons follow the modes set by downLoadVoice: 0 loaded, 1 failed with the
                    // retry icon, 2 in progress with the spinner.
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
         * Returns a local file path the save option can copy, or null when there is none, which
         * hides the option. Images prefer the cached original, then the cached full image; sent
         * images use the local file unless their content holds uploaded URLs. Videos and voice
         * need an existing local file.
         */
        private String isShowSaveView(final MultiChatMsgBean bean){
            String path = null;
            if (bean.getType() == null) {
                return null;
            }
            if (bean.getType().equals("msg_type_img")) {
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    //图片
                    try {
                        JSONObject imgJson = new JSONObject(bean.getContent());
                        // getString throws when originimgUrl is absent, so such images never reach
                        // the imgUrl lookup and fall through to null.
                        String originalImgUrl = imgJson.getString("originimgUrl");
                        if (!TextUtils.isEmpty(originalImgUrl)) {
                            File originalFile = bitmapUtils.getBitmapFileFromDiskCache(originalImgUrl);
                            if (Tools.isFile(originalFile)) {
                                path = originalFile.getAbsolutePath();
                                return path;
                            }
                        }

                        final String imgUrl = imgJson.getString("imgUrl");
                        File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                        if (Tools.isFile(file)) {
                            path = file.getAbsolutePath();
                            return path;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {// 本地
                    String thumbPath = bean.getMediaThumbNativePath();
                    if (!TextUtils.isEmpty(thumbPath)) {
                        if (thumbPath.contains("http://")) {
                            try {
                                JSONObject imgJson = new JSONObject(bean.getContent());
                                final String imgUrl = imgJson.getString("imgUrl");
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

            if (bean.getType().equals("msg_type_video")) {
                path = null;
                boolean isLocal = false;
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    //视频
                    try {
                        JSONObject json = new JSONObject(bean.getContent());
                        // Only checks that the key exists; received videos without a native path
                        // fall back to videoUrl from the JSON.
                        json.getString("firstFrameThumbUrl");
                        if (bean.getMediaNativePath() == null) {
                            path = json.getString("videoUrl");
                        } else {
                            path = bean.getMediaNativePath();
                            isLocal = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    path = bean.getMediaNativePath();
                }
                if (path != null) {
                    if (isLocal) {
                        if (Tools.isFile(path)) return path;
                    } else {
                        // Remote and sent paths are mapped into the video directory by file name,
                        // so ".../clip.mp4" becomes the video path plus "clip.mp4", and only an
                        // existing file there counts.
                        path = Tools.getVideoPath(context) + path.substring(path.lastIndexOf("/") + 1);
                        if (Tools.isFile(path)) return path;
                    }
                }
            }

            if (bean.getType().equals("msg_type_voice") && Tools.isFile(bean.getMediaNativePath())) {
                //录音
                return bean.getMediaNativePath();
            }
            return null;
        }

        /**
         * Builds the long-press menu for one message: forward only for successfully sent or
         * received messages, save only when isShowSaveView found a file, translate only for plain
         * text, recall only for sent rows. The callback then handles each choice with the
         * position, bean and view captured here.
         */
        private void showChatDialog(final int position, final MultiChatMsgBean chatBean, final View view) {
            final ChatMsgDialog chatMsgDialog = new ChatMsgDialog(context, chatBean.getType());
            chatMsgDialog.isShowForwardView((chatBean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS) || chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT);
            final String path = isShowSaveView(chatBean);
            chatMsgDialog.isShowSaveView(path != null);
            if (chatBean.getType().equals("msg_type_text") && chatBean.getContent() != null && (!chatBean.getContent().contains("[/g"))) {
                chatMsgDialog.showTranslateView(chatBean);
            }
            if (chatBean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
                chatMsgDialog.showRecallView();
            }
            chatMsgDialog.showDelDialog(new ChatMsgDialog.ChatDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case R.id.cancel_view:
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.del_view:
                            // Deletes from the database only; the adapter's list is not changed
                            // here.
                            MultiChatOperDb.getInstance().deleteMultiMsgById(chatBean.getId());
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.delete_all_view:
                            AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setMessage(context.getString(R.string.sConfirmToDelete))
                                    .setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The whole conversation, selected by room jid and
                                            // recipient id, is deleted on a new thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MultiChatOperDb.getInstance().deleteMultiMsgs(chatBean.getRoomJid(), chatBean.getToUserId());
                                                }
                                            }).start();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.translate_view:
                            // Works as a toggle: a shown translation is hidden and bak5 cleared
                            // while bak4 keeps the cached text; otherwise the cached text is
                            // shown, or a new translation is requested.
                            if (chatBean.getBak5() != null && chatBean.getBak5().equals("translate")) {
                                chatBean.setBak5("");
                                view.findViewById(com.synoria.buz.R.id.translate_view).setVisibility(View.GONE);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
                            } else {
                                view.findViewById(com.synoria.buz.R.id.translate_view).setVisibility(View.VISIBLE);
                                final TextView state_translate = (TextView) view.findViewById(com.synoria.buz.R.id.state_translate);

                                if (TextUtils.isEmpty(chatBean.getBak4())) {
                                    state_translate.setVisibility(View.VISIBLE);
                                    // The target label follows the app locale: exactly "en",
                                    // "zh_CN" or "fr_FR" each pick their own label, and any other
                                    // locale keeps the auto label, which is also passed as the
                                    // source.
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
                                    YouDaoTranslate.translate(chatBean.getContent(), "自动",
                                            toLan, new YouDaoTranslateListener() {
                                                @Override
                                                public void translateSuccess(String text) {
                                                    LinearLayout translate_view = (LinearLayout) view.findViewById(com.synoria.buz.R.id.translate_view);
                                                    translate_view.setVisibility(View.VISIBLE);
                                                    TextView txt_translate = (TextView) view.findViewById(com.synoria.buz.R.id.txt_msg_translate);
                                                    // A null text counts as failure: the block is hidden
                                                    // and a toast shown. A non-null result is cached in
                                                    // bak4, bak5 is set to "translate", and the bean is
                                                    // saved.
                                                    if (text != null) {
                                                        txt_translate.setVisibility(View.VISIBLE);
                                                        state_translate.setVisibility(View.GONE);
                                                        txt_translate.setText(text);
                                                        chatBean.setBak4(text);
                                                        chatBean.setBak5("translate");
                                                        MultiChatOperDb.getInstance().updateMUltiChatMsg2(chatBean);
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
                                    TextView txt_translate = (TextView) view.findViewById(com.synoria.buz.R.id.txt_msg_translate);
                                    txt_translate.setVisibility(View.VISIBLE);
                                    state_translate.setVisibility(View.GONE);
                                    txt_translate.setText(chatBean.getBak4());
                                }
                            }
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.copy_view:
                            // Copies the raw content, so expression codes and sticker tokens are
                            // copied as stored; a 100 ms vibration confirms the copy.
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(chatBean.getContent());
                            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            Tools.showToast(R.string.sCopySuccess);
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.forward_view:
                            if ((chatBean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS) || chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                                Intent intent = new Intent(context, CreateGroupActivity.class);
                                intent.putExtra("bForward", true);
                                // Passes the bean itself as an extra, which requires
                                // MultiChatMsgBean to be Serializable or Parcelable.
                                intent.putExtra("forwardText", chatBean);
                                context.startActivity(intent);
                            }
                            chatMsgDialog.dismiss();
                            break;
                        case com.synoria.buz.R.id.recall_view:
                            // A modal progress dialog stays up until a recall callback dismisses
                            // it; its key listener lets Back close it sooner.
                            DialogShowLogic.showDialog(context,context.getString(R.string.sChatRecalling), false);
                            DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
                            MultiChatLogic.getInstance().sendRecallMsg(chatBean, new MultiChatLogic.RecallCallBack() {
                                @Override
                                public void recallSuccess() {
                                    // The view change goes through the handler so it runs on the
                                    // holder's thread; the bean's type then becomes a recall and
                                    // is saved, so later binds draw the recall notice.
                                    Message msg = handler.obtainMessage(RECALL, chatPosition, 0, chatBean);
                                    handler.sendMessage(msg);
                                    chatBean.setType("msg_type_recall");
                                    MultiChatOperDb.getInstance().updateMUltiChatMsg(chatBean);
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
                            // path is non-null here, since the save option shows only when
                            // isShowSaveView found a file. The copy goes to the DCIM directory,
                            // named by the current time in milliseconds with an extension chosen
                            // by type.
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
         * Back dismisses the dialog; returning false lets the key event continue to default
         * handling as well.
         */
        public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        }
    }

    /**
     * Lets the host rerun setWindow on the share dialog opened last; before any dialog was opened
     * it does nothing.
     */
    public void initShareAppDialog(){
        if (dialog != null){
            dialog.setWindow();
        }
    }

    /**
     * Implemented by the host to start a live-location session from a received start card.
     */
    public interface RealTimeLocationCallback{
        void realtime(MultiChatMsgBean chatBean);
    }

    /**
     * Stores an updated bean and refreshes only the send-state icons of its visible row. If no
     * item has the same id, nothing changes.
     */
    public void updateMsg(MultiChatMsgBean bean ){
        // A linear search by id that stops at the first match.
        int pos = -1;
        for (int i = 0; i < list.size(); i ++){
            if (list.get(i).getId() == bean.getId()){
                pos = i;
                break;
            }
        }
        if (pos < 0){
            return;
        }
        list.set(pos, bean);

        // The child index is the list position minus the first visible position, so first visible
        // 10 and pos 13 give child 3; an index outside the visible range makes getChildAt return
        // null.
        View v = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        // 消息不在可见区域时没有对应的条目视图
        if (v == null) {
            return;
        }
        // Looks the views up by id rather than through the holder, and the progress view must be a
        // ProgressBar for this cast.
        ImageView msgState = (ImageView) v.findViewById(com.synoria.buz.R.id.msg_state);
        ProgressBar progressBar = (ProgressBar) v.findViewById(com.synoria.buz.R.id.progress_bar);
        // Only sent text, image and app-share rows change here: success hides both indicators and
        // failure shows the state icon. Other statuses and other types change nothing, and video
        // rows are left to their upload messages.
        switch (bean.getType()){
            case "msg_type_text":
                if (bean.getIsComing() != Const.MESSAGE_TYPE_ACCEPT) {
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
                if (bean.getIsComing() != Const.MESSAGE_TYPE_ACCEPT) {
                    if (bean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS) {
                        progressBar.setVisibility(View.GONE);
                        msgState.setVisibility(View.GONE);
                    } else if (bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
                        progressBar.setVisibility(View.GONE);
                        msgState.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case "msg_type_video":
                break;
            case "msg_type_share_app":
                if (bean.getIsComing() != Const.MESSAGE_TYPE_ACCEPT) {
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
}
