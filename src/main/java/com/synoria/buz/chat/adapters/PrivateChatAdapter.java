/*
 * Binds a one-to-one chat's message list to a RecyclerView, choosing a received or sent row layout
 * for each message. In fillView it first resets every optional part of the row, then turns on only
 * the parts that the message's type string and its send or download state call for. Taps and
 * long-presses are handled in the ViewHolder, which reads the message at its current position from
 * the shared msgs list. From there it hands off to PrivateChatLogic for resends and downloads,
 * PrivateChatOperDb for persistence and preview activities for media. The list is changed in place
 * by insertMsg, updateMsg and the long-press menu, and each change is followed by a notify call.
 */
package com.synoria.buz.chat.adapters;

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
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.buz.R;
import com.synoria.buz.chat.beans.PrivateMsgBean;
import com.synoria.buz.chat.db.PrivateChatOperDb;
import com.synoria.buz.chat.logic.PrivateChatLogic;
import com.synoria.buz.chat.utils.ChatPlayVoiceUtils;
import com.synoria.buz.chat.views.ChatMsgDialog;
import com.synoria.buz.chat.views.ChatRecyclerView;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.views.BubbleImageView;
import com.synoria.chat.views.MyGifView;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.NoUnderLineSpan;
import com.synoria.views.ShareAppDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.buz.utils.Consts;

public class PrivateChatAdapter extends RecyclerView.Adapter<PrivateChatAdapter.ViewHolder> {
    private final String TAG = PrivateChatAdapter.class.getSimpleName();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; each one
     * maps to one of the two row layouts, received or sent.
     */
    private final int ITEM_TYPE_ACCEPT_CHAT = 0;
    private final int ITEM_TYPE_SEND_CHAT = 1;
    /**
     * Shared with the caller rather than copied: the adapter adds, replaces, removes and clears
     * entries on this same list object, so the caller sees every change, and every such change
     * here is followed by a notify call so the RecyclerView stays in step.
     */
    private List<PrivateMsgBean> msgs;
    /**
     * Passed on to ChatPlayVoiceUtils when a voice bubble is tapped, together with the list and
     * the tapped position.
     */
    private ChatRecyclerView recyclerView;

    private Context context;
    /**
     * The long-press menu currently built, kept in a field so the menu handlers and initdialog can
     * reach it; each long-press creates a new one and overwrites this reference.
     */
    private ChatMsgDialog dialog;
    /**
     * Created anew on each tap of the share-app card and kept here so initdialog can reapply its
     * window setup.
     */
    private ShareAppDialog shareAppDialog;

    /**
     * Image loader with its disk cache under Tools.getPhotoPath. Besides displaying images,
     * fillView asks it for cached files to choose between full image and thumbnail, and
     * isShowSaveView reads the cache to find a file worth saving.
     */
    private BitmapUtils bitmapUtils;
    /**
     * When true, tapping a text bubble speaks the text through the application's top window
     * instead of opening it in ShowChatTextActivity.
     */
    private boolean isFromNavi;
    /**
     * Used to cancel an in-progress video upload by the transfer id stored on the message.
     */
    private TransferUtility transferUtility;

    /**
     * Key listener for the recall progress dialog: Back closes the dialog, and returning false
     * leaves the key event unconsumed so normal Back handling can still run.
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

    /**
     * msgs may be null, in which case getItemCount reports zero rows. The bitmap loader and the
     * transfer utility are made once here and shared by every row.
     */
    public PrivateChatAdapter(Context context, List<PrivateMsgBean> msgs, ChatRecyclerView recyclerView) {
        this.context = context;
        this.msgs = msgs;
        this.recyclerView = recyclerView;
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        transferUtility = AmazonS3Util.getTransferUtility();
    }


    @Override
    public PrivateChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PrivateChatAdapter.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_ACCEPT_CHAT:
                View acceptview = LayoutInflater.from(context).inflate(R.layout.chat_accept_msg_item, parent, false);
                holder = new ViewHolder(acceptview);
                break;
            case ITEM_TYPE_SEND_CHAT:
                View sendview = LayoutInflater.from(context).inflate(R.layout.chat_send_msg_item, parent, false);
                holder = new ViewHolder(sendview);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PrivateChatAdapter.ViewHolder holder, int position) {
        // Every bind goes through fillView, which begins by resetting the row because holders are
        // reused for different positions.
        fillView(holder, position);
    }

    /**
     * Puts a reused row back into a known base state: every optional content block hidden, the two
     * status icons invisible so they still hold their space, the bubble container and avatar
     * visible, and the avatar set to the day or night placeholder until the real picture loads.
     * fillView then turns on only what the current message needs, so a new block added to the row
     * layout must also be hidden here or it will carry over from whichever message the holder
     * showed before.
     */
    private void initView(ViewHolder holder) {
        holder.text_view.setVisibility(View.GONE);
        holder.translate_view.setVisibility(View.GONE);
        holder.imgView.setVisibility(View.GONE);
        holder.msgState.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.rl_chat_video.setVisibility(View.GONE);
        holder.rl_chat_voice.setVisibility(View.GONE);
        holder.myGifView.setVisibility(View.GONE);
        holder.rl_chat.setVisibility(View.VISIBLE);
        holder.share_msg.setVisibility(View.GONE);
        holder.special_text.setVisibility(View.GONE);
        holder.real_time_loc_start.setVisibility(View.GONE);
        holder.file.setVisibility(View.GONE);
        holder.share_app_view.setVisibility(View.GONE);
        holder.noFunctionView.setVisibility(View.GONE);
        holder.circle_head.setVisibility(View.VISIBLE);
        if (DateUtils.isDayNight())
            holder.circle_head.setImageResource(R.drawable.login_nophoto);
        else
            holder.circle_head.setImageResource(R.drawable.login_nophoto_night);
        holder.txt_name.setText("");
    }

    /**
     * Order matters: the reset comes first, then the time header and avatar that every message
     * gets, then the type-specific part chosen by the message's type string; type strings not
     * listed fall through to default.
     */
    private void fillView(ViewHolder holder, int position) {
        initView(holder);
        PrivateMsgBean msg = msgs.get(position);

        // The first row always shows its time. Later rows show it only when
        // DateUtils.isShowTimeView accepts the previous and current message times; the value shown
        // is the time divided by 1000, so 90000 becomes 90 before formatting.
        if (position > 0) {
            PrivateMsgBean  lastMsg = msgs.get(position - 1);
            if (lastMsg != null && DateUtils.isShowTimeView(lastMsg.getTime(), msg.getTime())) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(Tools.getChatShowTimeStr(context, msg.getTime() / 1000));
            } else {
                holder.time.setVisibility(View.GONE);
            }
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(Tools.getChatShowTimeStr(context, msg.getTime() / 1000));
        }
        // Received rows show the sender's picture from the message, while sent rows always show
        // the current user's picture URL from settings, whatever the message itself holds.
        if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
            bitmapUtils.display(holder.circle_head, msg.getFromUserImgUrl());
        } else {
            String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
            bitmapUtils.display(holder.circle_head, userImgUrl);
        }
        switch (msg.getType()) {
            case "msg_type_img": {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.imgView.setVisibility(View.VISIBLE);
                // The bubble is sized from the stored width and height before any bitmap loads, so
                // the row keeps its final size while the image is still loading.
                showImageView(holder.imgView, msg.getWidth(), msg.getHeight());
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//接收的消息
                    // If the full image is already in the disk cache it is shown directly.
                    // Otherwise the thumbnail is shown first, and the full image load starts only
                    // after the thumbnail has completed; a failed thumbnail load leaves the
                    // placeholder and never asks for the full image.
                    File file = bitmapUtils.getBitmapFileFromDiskCache(msg.getFileUrl());
                    if (FileUtils.isFile(file)) {
                        bitmapUtils.display(holder.imgView, msg.getFileUrl());
                    } else {
                        bitmapUtils.display(holder.imgView, msg.getFileThumbUrl(), new BitmapLoadCallBack<BubbleImageView>() {
                            @Override
                            public void onLoadCompleted(BubbleImageView bubbleImageView, String s, final Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                bubbleImageView.setImageBitmap(bitmap);
                                bitmapUtils.display(holder.imgView, msg.getFileUrl());
                            }
                            @Override
                            public void onLoadFailed(BubbleImageView bubbleImageView, String s, Drawable drawable) {
                            }
                        });
                    }
                }else {//发送的消息
                    // Sending shows the spinner; failed shows msgState, which the user taps to
                    // resend through sendViewStateClick; success hides both. The same three-way
                    // switch is repeated in the other sent-message branches below.
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_SUCCESS:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.VISIBLE);
                            break;
                    }
                    // A recorded local path wins, so a picture the user sent is shown from the
                    // device without a download; only without one is the remote file URL used.
                    if (TextUtils.isEmpty(msg.getFileNativePath())) {
                        bitmapUtils.display(holder.imgView,msg.getFileUrl());
                    } else {
                        bitmapUtils.display(holder.imgView, msg.getFileNativePath());
                    }
                }
            }
            break;
            case "msg_type_text": {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.text_view.setVisibility(View.VISIBLE);
                // Content containing "[/g" is treated as a built-in animated sticker: the
                // characters from index 2 up to the first "]" name a field of R.raw, which is read
                // by reflection to get its resource id. For content "[/gsmile]" the name is
                // "gsmile". A missing field, a missing "]" or a value that is not an int lands in
                // the catch, which only logs, leaving the text bubble hidden.
                if (msg.getContent() != null && msg.getContent().contains("[/g")) {
                    holder.myGifView.setVisibility(View.VISIBLE);
                    holder.text_view.setVisibility(View.GONE);
                    try {
                        Field field;
                        field = R.raw.class
                                .getDeclaredField(msg.getContent().substring(2, msg.getContent().indexOf("]")));
                        final int resId = Integer.parseInt(field.get(null)
                                .toString());
                        holder.myGifView.setMovieResource(resId);
                        // A fresh listener is set on each bind, carrying this row's resource id,
                        // so a reused view never opens the previous message's sticker.
                        holder.myGifView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context,
                                        ShowGifViewActivity.class);
                                intent.putExtra("resId", resId);
                                context.startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.getContent() != null) {
                    // Emoticon codes are turned into image spans at half scale. NoUnderLineSpan is
                    // then laid over the whole text as the TextView holds it after setText, which
                    // is why the text is read back and checked for Spannable, and
                    // interceptHyperLink hands link taps to ChatUtils.
                    SpannableString spannableString = NewExpressionUtil.getText(context,msg.getContent(),0.5f);
                    holder.txt_msg.setText(spannableString);
                    NoUnderLineSpan mNoUnderlineSpan = new NoUnderLineSpan();
                    if (holder.txt_msg.getText() instanceof Spannable) {
                        Spannable s = (Spannable) holder.txt_msg.getText();
                        s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    ChatUtils.interceptHyperLink(context, holder.txt_msg);
                    // Whether the translation shows is stored on the message by the long-press
                    // menu, so a rebound row shows the saved translated text without another
                    // request; when the flag is off the old text is cleared so it cannot reappear.
                    if (msg.isTranslateVisble()) {
                        holder.translate_view.setVisibility(View.VISIBLE);
                        holder.txt_msg_translate.setVisibility(View.VISIBLE);
                        holder.state_translate.setVisibility(View.GONE);
                        holder.txt_msg_translate.setText(msg.getTranslatedText());
                    } else {
                        holder.translate_view.setVisibility(View.GONE);
                        holder.txt_msg_translate.setText("");
                    }
                }
                if (msg.getIsComing() != Consts.MESSAGE_TYPE_ACCEPT) {
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_SUCCESS:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            break;
            case "msg_type_voice": {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.rl_chat_voice.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.voiceView.getLayoutParams();
                int second = (int) (msg.getFileDuration() / 1000);    //录音时长
                // Bubble width in dp follows a quarter sine wave over the first minute: 0 s gives
                // 70 dp, 30 s gives 70 + 150 × sin(π/4), about 176 dp, and 60 s gives the peak of
                // 220 dp. The seconds value is the duration divided by 1000 as an int, so 1999
                // becomes 1.
                float widthDp = 70 + 150 * (float) Math.sin((float) ((((float) second) / 60) / 2 * Math.PI));
                int px = Tools.dp2Px(context, widthDp);
                para.width = px;
                holder.voiceView.setLayoutParams(para);
                int soundSeconds = (int) (msg.getFileDuration() / 1000);
                // The label is the same whole-second value followed by a double-quote mark, so 12
                // seconds is shown as 12".
                holder.soundView.setText(soundSeconds + "");
                holder.soundView.append("\"");
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    // Only received voice messages show the unread dot, driven by the message's
                    // read state.
                    if (msg.getIsReaded() == Consts.MESSAGE_UNREAD) {
                        holder.img_unread.setVisibility(View.VISIBLE);//未读显示
                    } else if (msg.getIsReaded() == Consts.MESSAGE_READ) {
                        holder.img_unread.setVisibility(View.INVISIBLE);//已读则隐藏
                    }
                    // A null download state leaves both indicators as initView reset them. The
                    // empty string counts as not started; only "loading" shows the spinner and
                    // only "failure" shows msgState.
                    if (msg.getDownloadstate() != null) {

                        switch (msg.getDownloadstate()) {
                            case "":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                break;
                            case "failure":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                break;
                            case "loading":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                break;
                            case "success":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                break;
                        }

                    }
                }
                if (msg.getIsComing() != Consts.MESSAGE_TYPE_ACCEPT) {
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_SUCCESS:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            break;
            case "msg_type_video": {
                holder.rl_chat_video.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                // The first-frame container is sized and given a placeholder background before the
                // thumbnail starts loading.
                showVideoView(holder.rl_first_frame,holder.img_first_frame, msg.getWidth(), msg.getHeight());
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    // Received videos always show the play button and load the thumbnail from its
                    // URL; size comes from UnitConvert.getVideoSize and duration is formatted as
                    // mm:ss by DateUtils.longToStr.
                    holder.img_play_video.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.img_first_frame,msg.getFileThumbUrl());
                    holder.videoSize.setText("");
                    holder.videoDuration.setText("");
                    holder.videoSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
                    holder.videoDuration.setText(DateUtils.longToStr(msg.getFileDuration(), "mm:ss"));
                } else {//发送
                    holder.videoSize.setText("");
                    holder.videoDuration.setText("");
                    holder.videoSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
                    holder.videoDuration.setText(DateUtils.longToStr(msg.getFileDuration(), "mm:ss"));
                    // A sent video prefers its local first-frame file when that file exists on
                    // disk, falling back to the remote thumbnail URL.
                    if (FileUtils.isFile(msg.getFileThumbNativePath())) {
                        bitmapUtils.display(holder.img_first_frame,msg.getFileThumbNativePath());
                    } else {
                        bitmapUtils.display(holder.img_first_frame,msg.getFileThumbUrl());
                    }
                    // While sending, a round progress bar driven by the message's loadmax and
                    // loadprogress replaces the play button, along with a cancel button handled in
                    // onClick; success brings back the play button and failure shows the failure
                    // icon in its place.
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            holder.img_play_video.setVisibility(View.GONE);
                            holder.img_fail_video.setVisibility(View.GONE);
                            holder.roundProgressBarFL.setVisibility(View.VISIBLE);
                            holder.cancel_video.setVisibility(View.VISIBLE);
                            holder.roundProgressBar.setMax(msg.getLoadmax());
                            holder.roundProgressBar.setProgress(msg.getLoadprogress());
                            break;
                        case Consts.MSG_SEND_STATUS_SUCCESS:
                            holder.img_play_video.setVisibility(View.VISIBLE);
                            holder.roundProgressBarFL.setVisibility(View.GONE);
                            holder.cancel_video.setVisibility(View.GONE);
                            holder.img_fail_video.setVisibility(View.GONE);
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            holder.img_play_video.setVisibility(View.GONE);
                            holder.img_fail_video.setVisibility(View.VISIBLE);
                            holder.roundProgressBarFL.setVisibility(View.GONE);
                            holder.cancel_video.setVisibility(View.GONE);
                            break;
                    }
                }
            }
            break;
            // These types add nothing beyond the reset state from initView.
            case "2":
                break;
            case "msg_type_voice_call":
                break;
            case "msg_type_video_call":
                break;
            case "3": { //添加群成员
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                // Content is JSON holding invitedUserId and invitedName; if parsing fails the id
                // stays 0 and the name stays empty, and the notice is still built from those
                // defaults.
                long invitedUserId = 0;
                String invitedName = "";
                try {
                    JSONObject jsonObj = new JSONObject(msg.getContent());
                    invitedUserId = jsonObj.optLong("invitedUserId");
                    invitedName = jsonObj.optString("invitedName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // circle_head is set to GONE here; initView makes it visible again when the row is
                // rebound.
                holder.circle_head.setVisibility(View.GONE);
                holder.special_text.setVisibility(View.VISIBLE);
                String msgStr = "";
                // Received notices use sAddYouGroupMember when the invited id equals the current
                // user's id, else sAddGroupMember with the sender's and the invited member's
                // names; sent notices use sYouAddGroupMember with the invited name. Any other
                // isComing value leaves the notice text empty.
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//接收的消息
                    if (invitedUserId == SettingUtil.getInstance().getUserId()) {
                        msgStr = Tools.formateString(R.string.sAddYouGroupMember, new String[]{msg.getUserNickName()});
                    } else {
                        msgStr = Tools.formateString(R.string.sAddGroupMember, msg.getUserNickName(), invitedName);
                    }
                } else if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {//发送的消息
                    msgStr = Tools.formateString(R.string.sYouAddGroupMember, new String[]{invitedName});
                }
                holder.special_text.setText(msgStr);
                holder.special_text.setVisibility(View.VISIBLE);
                holder.rl_chat.setVisibility(View.GONE);
                holder.text_view.setVisibility(View.GONE);
            }
            break;
            // Here the content is plain text rather than JSON and is passed straight into the
            // format string as the removed member's name, after the sender's nickname for received
            // notices.
            case "4":{//删除群成员
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                //显示“XXX被XXX移出群”
                holder.circle_head.setVisibility(View.GONE);
                holder.special_text.setVisibility(View.VISIBLE);
                String removeGroupMsg;
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) //接收的消息
                    removeGroupMsg = Tools.formateString(R.string.sDeleteGroupMember, msg.getUserNickName(), msg.getContent());
                else //发送的消息
                    removeGroupMsg = Tools.formateString(R.string.sYouDeleteGroupMember, new String[]{msg.getContent()});

                holder.special_text.setText(removeGroupMsg);
                holder.special_text.setVisibility(View.VISIBLE);
                holder.rl_chat.setVisibility(View.GONE);
                holder.text_view.setVisibility(View.GONE);
            }
            break;
            case "msg_type_share_poi": {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.share_msg.setVisibility(View.VISIBLE);
                try {
                    // The JSON "type" field picks how the share card is filled. getString throws
                    // when "type" is absent or the content is not JSON; the catch then skips
                    // everything after it, including the send-status indicators at the end of this
                    // case.
                    JSONObject obj = new JSONObject(msg.getContent());
                    String type = obj.getString("type");
                    if (type.equals("msg_type_poi")) {
                        String poiName = obj.optString("m_strSimpleName", "");
                        String address = obj.optString("address", "");
                        if (!poiName.isEmpty())
                            holder.share_title.setText(poiName);
                        else
                            holder.share_title.setText("");
                        if (!address.isEmpty())
                            holder.share_content.setText(address);
                        else
                            holder.share_content.setText("");

                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        // marker type
                        int m_poiType = obj.optInt("m_poiType", 0);
                        long m_nStaticLat = obj.optLong("m_nStaticLat");
                        long m_nStaticLng = obj.optLong("m_nStaticLng");
                        String m_sStaticName = obj.optString("m_sStaticName");

                        ChatUtils.setPoiIcon(context, holder.share_normal_img, m_poiType, m_nStaticLat, m_nStaticLng, m_sStaticName);
                    } else if (type.equals("msg_type_boobuz")) {
                        String nickName = obj.optString("nickName", "");
                        String address = obj.optString("address", "");
                        if (!nickName.isEmpty())
                            holder.share_title.setText(nickName);
                        else
                            holder.share_title.setText(context.getString(R.string.sBoobuz));
                        if (!address.isEmpty())
                            holder.share_content.setText(address);
                        else
                            holder.share_content.setText("");

                        holder.share_normal_img.setVisibility(View.GONE);
                        holder.share_circle_img.setVisibility(View.VISIBLE);
                        String userAvatar = obj.optString("userAvatar", "");
                        if (!TextUtils.isEmpty(userAvatar))
                            bitmapUtils.display(holder.share_circle_img,userAvatar);
                        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(userAvatar)) {
                            long userId = obj.optLong("userId");
                            Tools.fillUserInfo(context, userId, holder.share_title, holder.share_circle_img, null);
                        }
                    } else if (type.equals("msg_type_snap")) {
                        String poiName = obj.optString("m_strSimpleName", "");
                        String address = obj.optString("address", "");
                        if (!poiName.isEmpty())
                            holder.share_title.setText(poiName);
                        else
                            holder.share_title.setText(context.getString(R.string.sMoments));
                        if (!address.isEmpty())
                            holder.share_content.setText(address);
                        else
                            holder.share_content.setText("");

                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        String photoString = obj.optString("photoString", "");
                        bitmapUtils.display(holder.share_normal_img, photoString);
                    } else if (type.equals("msg_type_travelbook")) {
                        String poiName = obj.optString("travelBookName", "");
                        String address = obj.optString("travelBookContent", "");
                        if (!poiName.isEmpty())
                            holder.share_title.setText(poiName);
                        else
                            holder.share_title.setText(context.getString(R.string.sTravelBook));
                        if (!address.isEmpty())
                            holder.share_content.setText(address);
                        else
                            holder.share_content.setText("");

                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        long  picId = obj.optLong("photoId");
                        String m_sOnlineRelativePath = obj.optString("m_sOnlineRelativePath","");
                        if (!TextUtils.isEmpty(m_sOnlineRelativePath)){
                            // The thumbnail path drops the last character of m_sOnlineRelativePath
                            // and appends "s/", then the photo id and ".jpg": "trip/12/" with
                            // photoId 7 gives "trip/12s/7.jpg" after the server prefix. The
                            // isEmpty check above keeps substring from failing on an empty path.
                            String pathStr = m_sOnlineRelativePath.substring(0,m_sOnlineRelativePath.length()-1) + "s/";
                            bitmapUtils.display(holder.share_normal_img, "http://trip-photos.example:8011/" + pathStr + picId + ".jpg" ,new BitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                    if (bitmap != null) {
                                        imageView.setVisibility(View.GONE);
                                        holder.share_normal_img.setVisibility(View.VISIBLE);
                                        holder.share_normal_img.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                    // The fallback drawable is taken from the theme's attribute
                                    // array at a fixed index; context must be an Activity for the
                                    // cast, and the TypedArray is recycled once the drawable has
                                    // been read.
                                    TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                    Drawable typeArrayDrawable = typeArray.getDrawable(223);
                                    imageView.setImageDrawable(typeArrayDrawable);
                                    typeArray.recycle();
                                }
                            });
                        } else {
                            // With no relative path there is nothing to load, so the same themed
                            // fallback is shown at once.
                            TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                            Drawable typeArrayDrawable = typeArray.getDrawable(223);
                            holder.share_normal_img.setImageDrawable(typeArrayDrawable);
                            typeArray.recycle();
                        }
                    } else if (type.equals("msg_type_trip")) {
                        String poiName = obj.optString("tripName", "");
                        String address = obj.optString("tripContent", "");
                        if (!poiName.isEmpty())
                            holder.share_title.setText(poiName);
                        else
                            holder.share_title.setText(context.getString(R.string.sTrip));
                        if (!address.isEmpty())
                            holder.share_content.setText(address);
                        else
                            holder.share_content.setText("");

                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        long  picId = obj.optLong("photoId");
                        String m_sOnlineRelativePath = obj.optString("m_sOnlineRelativePath","");
                        if (!TextUtils.isEmpty(m_sOnlineRelativePath)){
                            String pathStr = m_sOnlineRelativePath.substring(0,m_sOnlineRelativePath.length()-1) + "s/";
                            bitmapUtils.display(holder.share_normal_img, "http://trip-photos.example:8011/" + pathStr + picId + ".jpg" ,new BitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                    if (bitmap != null) {
                                        imageView.setVisibility(View.GONE);
                                        holder.share_normal_img.setVisibility(View.VISIBLE);
                                        holder.share_normal_img.setImageBitmap(bitmap);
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
                        } else {
                            TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                            Drawable typeArrayDrawable = typeArray.getDrawable(222);
                            holder.share_normal_img.setImageDrawable(typeArrayDrawable);
                            typeArray.recycle();
                        }
                    } else {
                        // For a share subtype not listed above, a received row replaces the card
                        // with the not-supported notice, the same text the default case uses.
                        if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//接收
                            holder.share_msg.setVisibility(View.GONE);
                            // noFunctionView is hidden again by initView on the next bind.
                            holder.noFunctionView.setVisibility(View.VISIBLE);
                            holder.noFunctionTripTv.setText(R.string.sMsgNotSupport);

                        }
                    }

                    // Status icons apply only when isComing equals MESSAGE_TYPE_SEND.
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {//发送
                        switch (msg.getSendStatus()) {
                            case Consts.MSG_SEND_STATUS_SENDING:
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.msgState.setVisibility(View.INVISIBLE);
                                break;
                            case Consts.MSG_SEND_STATUS_SUCCESS:
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                holder.msgState.setVisibility(View.INVISIBLE);
                                break;
                            case Consts.MSG_SEND_STATUS_FAILED:
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                holder.msgState.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case "msg_type_location": {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                // Content must be non-null here. The start marker shows the start card inside the
                // bubble; any other content becomes the end notice in special_text, naming the
                // sender by nickname or, for the user's own messages, with the sYou string.
                if(msg.getContent().equals("real_time_location_start")){
                    holder.rl_chat.setVisibility(View.VISIBLE);
                    holder.real_time_loc_start.setVisibility(View.VISIBLE);
                } else {
                    holder.special_text.setVisibility(View.VISIBLE);
                    holder.rl_chat.setVisibility(View.GONE);
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT)//接收的消息
                        holder.special_text.setText(context.getString(R.string.sChatEndLocationTip, msg.getUserNickName()));
                    else //发送的消息
                        holder.special_text.setText(context.getString(R.string.sChatEndLocationTip, context.getString(R.string.sYou)));
                }

                if(msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_SUCCESS:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            break;

            // Recalled messages, including ones turned into recalls by the holder's Handler,
            // render as a notice line with no bubble, naming the sender when received.
            case "msg_type_recall":{
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.special_text.setVisibility(View.VISIBLE);
                holder.rl_chat.setVisibility(View.GONE);
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    holder.special_text.setText(context.getString(R.string.sChatOtherRecall,msg.getUserNickName()));
                }else {
                    holder.special_text.setText(R.string.sChatYouRecall);
                }
            }
            break;

            // Rows for these types keep the reset state from initView.
            case "msg_type_nodisplay":
            case "msg_type_reserved_field":
                //不显示的消息
                break;

            // Fixed share card with no per-message content; tapping it opens ShareAppDialog in
            // onClick.
            case "msg_type_share_app":
                holder.share_app_view.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                if (msg.getIsComing() != Consts.MESSAGE_TYPE_ACCEPT) {
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_SUCCESS:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.msgState.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;

            case "msg_type_file":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.file.setVisibility(View.VISIBLE);

                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    // Received files take name and size from the bean; sent files parse fileName
                    // and fileSize from the JSON content further down.
                    holder.tv_fileName.setText(msg.getFileName());
                    holder.tv_fileSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
                    if (msg.getDownloadstate() != null) {
                        // Download states drive msgState's icon: "" shows icon_downloaded and a
                        // tap starts the download in acceptViewStateClick; "loading" shows
                        // icon_location_delete with the progress bar, and a tap stops it;
                        // "failure" shows the exclamation icon and a tap retries; "success" hides
                        // both. Progress values are divided by 1000 before the int cast, so a
                        // loadmax of 2500000 becomes a bar maximum of 2500.
                        switch (msg.getDownloadstate()) {
                            case "":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.msgState.setImageResource(R.drawable.icon_downloaded);//xiazai
                                break;
                            case "loading":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.msgState.setImageResource(R.drawable.icon_location_delete);
                                holder.file_progress_bar.setVisibility(View.VISIBLE);
                                holder.file_progress_bar.setMax((int) (msg.getLoadmax() / 1000));
                                holder.file_progress_bar.setProgress((int) (msg.getLoadprogress() / 1000));
                                break;
                            case "success":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.file_progress_bar.setVisibility(View.INVISIBLE);
                                break;
                            case "failure":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.msgState.setImageResource(R.drawable.icon_exclamation);//感叹号
                                holder.file_progress_bar.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    try {
                        // getString and getLong throw when a key is missing, so the size is only
                        // set when both keys parse.
                        JSONObject obj = new JSONObject(msg.getContent());
                        String fileName = obj.getString("fileName");
                        long fileSize = obj.getLong("fileSize");
                        holder.tv_fileName.setText(fileName);
                        holder.tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // While sending, msgState shows icon_location_delete and a tap stops the send
                    // in sendViewStateClick; failure shows the exclamation icon and a tap resends;
                    // success hides the icon and the bar.
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            holder.msgState.setVisibility(View.VISIBLE);
                            holder.msgState.setImageResource(R.drawable.icon_location_delete);
                            holder.file_progress_bar.setVisibility(View.VISIBLE);
                            holder.file_progress_bar.setMax((int) (msg.getLoadmax() / 1000));
                            holder.file_progress_bar.setProgress((int) (msg.getLoadprogress() / 1000));
                            break;
                        case Consts.MSG_SEND_STATUS_SUCCESS:
                            holder.msgState.setVisibility(View.INVISIBLE);
                            holder.file_progress_bar.setVisibility(View.INVISIBLE);
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            holder.msgState.setVisibility(View.VISIBLE);
                            holder.msgState.setImageResource(R.drawable.icon_exclamation);
                            holder.file_progress_bar.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                break;

            // Unknown types get the not-supported notice only on received rows.
            default://未知的消息未做处理
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//接收的消息
                    holder.noFunctionView.setVisibility(View.VISIBLE);
                    holder.noFunctionTripTv.setText(R.string.sMsgNotSupport);
                }
                break;
        }
    }

    /**
     * Fits the bubble inside a square whose side is half the screen height in landscape or half
     * the screen width in portrait. The picture's longer side takes the full limit and the other
     * is scaled to keep the ratio: with a 1080-pixel-wide portrait screen the limit is 540, so
     * 800×600 becomes 540×405 and 600×800 becomes 405×540. Equal sides, including both zero, give
     * a 540 square. The view's params are cast to FrameLayout params, so its parent must be a
     * FrameLayout.
     */
    private void showImageView(ImageView imgView, int width, int height){
        int maxLenth ,mWidth, mHeight;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxLenth = Tools.getScreenHeight(context) / 2;
        } else {
            maxLenth = Tools.getScreenWidth(context) / 2;
        }
        if (width>height){
            mWidth = maxLenth;
            mHeight = (int) (maxLenth/ (width*1.0) *height);
        }else if (width == height){
            mWidth = mHeight = maxLenth;
        }else {
        	mHeight = maxLenth;
        	mWidth = (int) (maxLenth/ (height * 1.0) * width);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)imgView.getLayoutParams();
        params.width = mWidth;
        params.height = mHeight;
        imgView.setLayoutParams(params);
    }


    /**
     * Same sizing rule as showImageView, applied to the first-frame container, whose params are
     * cast to RelativeLayout params. It also sets the bg drawable, which a reused row shows until
     * the new thumbnail arrives.
     */
    private void  showVideoView(RelativeLayout rl_first_frame, ImageView img_first_frame, int width, int height){
        int maxLenth ,mWidth, mHeight;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxLenth = Tools.getScreenHeight(context) / 2;
        } else {
            maxLenth = Tools.getScreenWidth(context) / 2;
        }
        if (width>height){
            mWidth = maxLenth;
            mHeight = (int) (maxLenth/ (width*1.0) *height);
        }else if (width == height){
            mWidth = mHeight = maxLenth;
        }else {
        	mHeight = maxLenth;
        	mWidth = (int) (maxLenth/ (height * 1.0) * width);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rl_first_frame.getLayoutParams();
        params.width = mWidth;
        params.height = mHeight;
        rl_first_frame.setLayoutParams(params);
        img_first_frame.setImageResource(R.drawable.bg);
    }

    /**
     * Appends at the end. getItemCount() is called after the add, so the new item's index is
     * size - 1.
     */
    public void insertMsg(PrivateMsgBean bean){
        msgs.add(bean);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Replaces the message with the same id. If no id matches, nothing changes.
     */
    public void updateMsg(PrivateMsgBean bean){
        int pos = -1;
        for (int i=0;i<msgs.size();i++){
            if (msgs.get(i).getId() == bean.getId()){
                pos = i;
                break;
            }
        }
        if (pos < 0){
            return;
        }
        msgs.set(pos,bean);
        notifyItemChanged(pos);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        PrivateMsgBean msgBean = msgs.get(position);
        switch (msgBean.getIsComing()) {
            case Consts.MESSAGE_TYPE_ACCEPT://接收消息
                viewType = ITEM_TYPE_ACCEPT_CHAT;
                break;
            case Consts.MESSAGE_TYPE_SEND://发送消息
                viewType = ITEM_TYPE_SEND_CHAT;
                break;
        }
        return viewType;
    }


    @Override
    public int getItemCount() {
        return msgs != null ? msgs.size() : 0;
    }

    /**
     * Holds one row's views, looked up once per holder, and handles every tap and long-press
     * inside the row; the same class serves both layouts. Each handler reads msgs at getPosition()
     * when the event happens, so a reused holder always acts on the message it currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        private TextView time;
        private TextView special_text;
        private LinearLayout text_view;
        private TextView txt_msg;
        private LinearLayout translate_view;
        private TextView state_translate;
        private TextView txt_msg_translate;
        private View noFunctionView;
        private TextView noFunctionTripTv;
        private CircleImageView circle_head;
        private BubbleImageView imgView;
        private RelativeLayout voiceView;
        private ImageView img_voice;
        private TextView soundView;
        private TextView txt_name;
        private RelativeLayout rl_chat_voice;
        private RelativeLayout rl_chat_video;
        private RelativeLayout rl_first_frame;
        private BubbleImageView img_first_frame;
        private ImageView img_play_video;
        private ImageView img_fail_video;
        private MyGifView myGifView;
        private RoundProgressBar roundProgressBar;
        private FrameLayout roundProgressBarFL;
        private ImageView img_unread;
        private ImageView cancel_video;
        private TextView videoDuration;
        private TextView videoSize;
        private RelativeLayout rl_chat;
        private View progressBar;
        private ImageView msgState;

        private View share_msg;
        private ImageView share_normal_img;
        private CircleImageView share_circle_img;
        private TextView share_title;
        private TextView share_content;
        private LinearLayout real_time_loc_start;

        private TextView tv_fileName;
        private TextView tv_fileSize;
        private LinearLayout file;
        private ProgressBar file_progress_bar;
        private RelativeLayout share_app_view;


        /**
         * The recall result arrives on the callback's own thread. It is posted through this
         * Handler so that the recalled message's row is redrawn on the main thread. The Handler is
         * created on the thread that builds the holder, which is normally the UI thread.
         */
        private final int RECALL = 101;
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // updateMsg finds the message by id and redraws that row, and the changed type is
                // what makes fillView render it as a recall notice.
                switch (msg.what){
                    case RECALL:
                        ((PrivateMsgBean) msg.obj).setType("msg_type_recall");
                        updateMsg((PrivateMsgBean) msg.obj);
                        break;
                }
            }
        };

        /**
         * Every id looked up here must exist in both row layouts, because clicklistener uses many
         * of these views as soon as the constructor finishes.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            special_text = (TextView) itemView.findViewById(R.id.special_msg_tv);
            text_view = (LinearLayout) itemView.findViewById(R.id.text_view);
            txt_msg = (TextView) itemView.findViewById(R.id.txt_msg);
            translate_view = (LinearLayout) itemView.findViewById(R.id.translate_view);
            state_translate = (TextView) itemView.findViewById(R.id.state_translate);
            txt_msg_translate = (TextView) itemView.findViewById(R.id.txt_msg_translate);
            noFunctionView = itemView.findViewById(R.id.no_function_view);
            noFunctionTripTv = (TextView) itemView.findViewById(R.id.no_function_trip_tv);
            circle_head = (CircleImageView) itemView.findViewById(R.id.circle_head);
            imgView = (BubbleImageView) itemView.findViewById(R.id.imgView);
            voiceView = (RelativeLayout) itemView.findViewById(R.id.voiceView);
            img_voice = (ImageView) itemView.findViewById(R.id.img_voice);
            soundView = (TextView) itemView.findViewById(R.id.soundView);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            rl_chat_voice = (RelativeLayout) itemView.findViewById(R.id.rl_chat_voice);

            rl_chat_video = (RelativeLayout) itemView.findViewById(R.id.rl_chat_video);
            rl_first_frame = (RelativeLayout) itemView.findViewById(R.id.rl_first_frame);
            img_first_frame = (BubbleImageView) itemView.findViewById(R.id.img_first_frame);
            img_play_video = (ImageView) itemView.findViewById(R.id.img_play_video);
            img_fail_video = (ImageView) itemView.findViewById(R.id.img_fail_video);
            myGifView = (MyGifView) itemView.findViewById(R.id.my_gif_view);
            roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
            roundProgressBarFL = (FrameLayout) itemView.findViewById(R.id.roundProgressBarFL);
            img_unread = (ImageView) itemView.findViewById(R.id.img_unread);
            cancel_video = (ImageView) itemView.findViewById(R.id.cancel_video);
            videoDuration = (TextView) itemView.findViewById(R.id.videoDuration);
            videoSize = (TextView) itemView.findViewById(R.id.videoSize);

            rl_chat = (RelativeLayout) itemView.findViewById(R.id.rl_chat);
            progressBar = itemView.findViewById(R.id.progress_bar);
            msgState = (ImageView) itemView.findViewById(R.id.msg_state);

            share_msg = itemView.findViewById(R.id.share_msg);
            share_normal_img = (ImageView) itemView.findViewById(R.id.share_normal_img);
            share_circle_img = (CircleImageView) itemView.findViewById(R.id.share_circle_img);
            share_title = (TextView) itemView.findViewById(R.id.share_title);
            share_content = (TextView) itemView.findViewById(R.id.share_content);
            real_time_loc_start = (LinearLayout) itemView.findViewById(R.id.real_time_loc_start);

            tv_fileName = (TextView) itemView.findViewById(R.id.fileName);
            tv_fileSize = (TextView) itemView.findViewById(R.id.fileSize);
            file = (LinearLayout) itemView.findViewById(R.id.file);
            file_progress_bar = (ProgressBar) itemView.findViewById(R.id.file_progress_bar);
            share_app_view = (RelativeLayout) itemView.findViewById(R.id.share_app_view);

            clicklistener();
        }

        /**
         * Listeners are attached once per holder, not per bind. A long press on a content block
         * opens the message menu, while msgState, the avatar and the video controls respond only
         * to taps.
         */
        private void clicklistener() {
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
            imgView.setOnClickListener(this);//图片
            img_first_frame.setOnClickListener(this);//视频播放
            img_play_video.setOnClickListener(this);
            img_fail_video.setOnClickListener(this);
            cancel_video.setOnClickListener(this);
            real_time_loc_start.setOnClickListener(this);
            voiceView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The message is read before the switch, so the holder's position must still be a
            // valid index in msgs when a tap arrives.
            final PrivateMsgBean msg = msgs.get(getPosition());
            switch (v.getId()) {
                case R.id.circle_head:
                    // For received messages the contact page gets the sender's picture URL; for
                    // the user's own messages it gets the local path that FileUtils.getPath builds
                    // from the current user id.
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//from accpetd
                        ContactLogic.getInstance().jump2contactInfoPage(context, msg.getUserId(), msg.getUserNickName(), msg.getUserImgUrl(),0);
                    } else {//from send
                        String nativeImgUrl = FileUtils.getPath(SettingUtil.getInstance().getUserId(),context);
                        ContactLogic.getInstance().jump2contactInfoPage(context, msg.getUserId(), msg.getUserNickName(), nativeImgUrl,0);
                    }
                    break;
                // The status icon's action depends on direction: download handling for received
                // messages, resend or stop for sent ones.
                case R.id.msg_state://小图标
                    if(msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT){
                        acceptViewStateClick(msg);
                    } else {
                        sendViewStateClick(msg);
                    }
                    break;

                // The two wechatShare options differ only in the last argument, 0 or 1. "more"
                // shares the fixed sharetext_buzz string under the Activity's title, so context
                // must be an Activity; every option closes the dialog afterwards.
                case R.id.share_app_view://点击进行分享
                    shareAppDialog = new ShareAppDialog(context);
                    shareAppDialog.show();
                    shareAppDialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id){
                                case R.id.cancel:
                                    shareAppDialog.dismiss();
                                    break;
                                case R.id.share_wx_friend:
                                    Tools.wechatShare(context, msg.getContent(), 0);
                                    shareAppDialog.dismiss();
                                    break;
                                case R.id.share_wx_moment:
                                    Tools.wechatShare(context, msg.getContent(), 1);
                                    shareAppDialog.dismiss();
                                    break;
                                case R.id.more:
                                    Tools.shareMsg(context,"" + ((Activity) context).getTitle(),"" ,context.getString(R.string.sharetext_buzz),null);
                                    shareAppDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    break;
                case R.id.file:
                    // Opens the file only when a local copy path has been recorded on the message.
                    if (!TextUtils.isEmpty(msg.getFileNativePath()))
                        FileUtils.openFile(context, new File(msg.getFileNativePath()));
                    break;
                case R.id.real_time_loc_start:
                    if(msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT){
                    }

                    break;
                case R.id.share_msg://点击具体分享的内容
                    // User shares go to the contact page for the shared userId and return early.
                    // Every other subtype is turned into an InfoBarItem from the same JSON, each
                    // field read with a default, and opened through ChatUtils.jump2Poi; content
                    // that fails to parse only logs.
                    try {
                        JSONObject obj = new JSONObject(msg.getContent());
                        String type = obj.getString("type");
                        if (type.equals("msg_type_boobuz")) {
                            long userId = obj.optLong("userId");
                            List<Long> userIds = new LinkedList<>();
                            userIds.add(userId);
                            ContactLogic.jump2ContactInfopage(context,userIds,userId,null);
                            return;
                        }

                        InfoBarItem infoBarItem = new InfoBarItem();
                        infoBarItem.m_fx = obj.optDouble("m_fx",0);
                        infoBarItem.m_fy = obj.optDouble("m_fy",0);
                        infoBarItem.m_nStaticLat = obj.optLong("m_nStaticLat",0);
                        infoBarItem.m_nStaticLng = obj.optLong("m_nStaticLng",0);
                        infoBarItem.m_sStaticName = obj.optString("m_sStaticName","");
                        infoBarItem.m_strSimpleName = obj.optString("m_strSimpleName","");
                        infoBarItem.m_strResultText = obj.optString("m_strResultText","");
                        infoBarItem.address = obj.optString("address","");

                        infoBarItem.m_OrigPoitype = obj.optInt("m_poiType",0);
                        infoBarItem.m_lBoobuzUserId = obj.optInt("userId",0);
                        infoBarItem.nickName = obj.optString("nickName","");
                        infoBarItem.userAvatar = obj.optString("userAvatar","");
                        infoBarItem.photoString = obj.optString("photoString","");
                        infoBarItem.snapShotId = obj.optInt("snapshotId", 0);

                        ChatUtils.jump2Poi(context, infoBarItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.text_view:
                    // The message text goes to ShowChatTextActivity as raw content, so emoticon
                    // codes travel unconverted.
                    if (isFromNavi) {
                        SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
                    } else {
                        Intent intent = new Intent(context, ShowChatTextActivity.class);
                        intent.putExtra("text", msg.getContent());
                        context.startActivity(intent);
                    }
                    break;
                case R.id.imgView:
                    openPhoto();
                    break;
                case R.id.voiceView:
                    // Each tap makes a new ChatPlayVoiceUtils, given the whole list and the
                    // recycler view so it can act on the tapped position.
                    new ChatPlayVoiceUtils(msgs, recyclerView,getPosition(), context).onClick();
                    break;
                case R.id.img_first_frame:
                    playVideo();
                    break;
                case R.id.img_play_video:
                    playVideo();
                    break;
                case R.id.cancel_video:
                    // Stops the upload by its transfer id and switches the row to the failure look
                    // at once, without waiting for a rebind, then writes the message back to the
                    // database.
                    transferUtility.cancel(msg.getLoadIntId());
                    img_play_video.setVisibility(View.GONE);
                    img_fail_video.setVisibility(View.VISIBLE);
                    roundProgressBarFL.setVisibility(View.GONE);
                    cancel_video.setVisibility(View.GONE);

                    PrivateChatOperDb.getInstance().updateMsg(msg);
                    //更新
                    break;
            }
        }
        private List<PhotoInfo> getMsgPhotos(List<PrivateMsgBean> list) {
            List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    PrivateMsgBean bean = list.get(i);
                    if (bean.getType().equals("msg_type_img")) {
                        PhotoInfo photoInfo = new PhotoInfo();
                        String mediaPath = bean.getFileNativePath();
                        if (!TextUtils.isEmpty(mediaPath)) {
                            if (mediaPath.contains("http://")) {
                                photoInfo.setbLocal(false);
                            } else {
                                photoInfo.setbLocal(true);
                            }
                            photoInfo.setUrl(bean.getFileNativePath());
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
                        photos.add(photoInfo);
                    }
                    if (bean.getType().equals("msg_type_video")) {
                        PhotoInfo photoInfo = new PhotoInfo();
                        String mediaPath = bean.getFileNativePath();
                        String mediaThumbPath = bean.getFileThumbNativePath();
                        // A video counts as local only when both the video path and its
                        // first-frame path are recorded; with either missing, both URLs come from
                        // the JSON, and a missing key leaves this entry's URLs unset.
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
                        photos.add(photoInfo);
                    }
                }
            }
            return photos;
        }

        /**
         * Works out this message's video path, the JSON videoUrl for received messages or the
         * local path for sent ones, and opens the preview at the first entry whose video URL
         * equals it; with no match the preview opens at index 0.
         */
        private void playVideo(){
            final PrivateMsgBean msg = msgs.get(getPosition());
            String videoPath = "";
            if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//from acceptd
                try {
                    videoPath = new JSONObject(msg.getContent()).getString("videoUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//from send
                videoPath = msg.getFileNativePath();
            }
            List<PhotoInfo> photos = getMsgPhotos(msgs);
            int clickPos = 0;
            for (int i = 0; i < photos.size(); i++) {
                String url = photos.get(i).getVideoUrl();
                if (url != null && url.equals(videoPath)) {
                    clickPos = i;
                    break;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("clickPos", clickPos);
            intent.putExtra("autoPlay", true);
            intent.putExtra("linePictures", (Serializable) photos);
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }

        /**
         * Same flow as playVideo but compares each entry's image URL, the JSON imgUrl for received
         * messages or the local path for sent ones. The loop does not stop at a match, so when
         * several entries share the URL the last one is chosen.
         */
        private void openPhoto(){
            final PrivateMsgBean msg = msgs.get(getPosition());
            String imgPath = "";
            if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//from acceptd
                try {
                    imgPath = new JSONObject(msg.getContent()).getString("imgUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {//from send
                imgPath = msg.getFileNativePath();
            }
            List<PhotoInfo> photos = getMsgPhotos(msgs);
            Intent intent = new Intent();
            int clickPos = 0;
            for (int i = 0; i < photos.size(); i++) {
                String url = photos.get(i).getUrl();
                if (url != null && url.equals(imgPath)) {
                    clickPos = i;
                }
            }
            intent.putExtra("clickPos", clickPos);
            intent.putExtra("autoPlay", true);
            intent.putExtra("linePictures", (Serializable) photos);
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }

        /**
         * Only file messages react here. "" and "failure" start a download through
         * PrivateChatLogic; "loading" marks the message failed, switches the icons at once and
         * stores the new state; "success" or any other value leaves doType at -1 and does nothing.
         * msg is the list element itself, so msgs.set stores the same object back.
         */
        private void acceptViewStateClick(PrivateMsgBean msg){
            switch (msg.getType()) {
                case "msg_type_file":
                    if(msg.getDownloadstate() != null){
                        int doType = -1;
                        switch (msg.getDownloadstate()) {
                            case "":
                                doType = 0;
                                break;
                            case "failure":
                                doType = 2;
                                break;
                            case "loading":
                                doType = 1;
                                break;
                        }
                        switch (doType){
                            case 0:
                                //初始化,重新下载
                                PrivateChatLogic.getInstance().downloadFileHaveLoading(msg);
                                break;
                            case 1:
                                //正在下载,停止下载
                                msgState.setVisibility(View.VISIBLE);
                                msgState.setImageResource(R.drawable.icon_exclamation);//信息状态 下载失败的时候
                                file_progress_bar.setVisibility(View.INVISIBLE);
                                msg.setDownloadstate("failure");
                                PrivateChatOperDb.getInstance().updateMsg(msg);
                                msgs.set(getPosition(), msg);
                                break;
                            case 2:
                                //失败,重新下载
                                PrivateChatLogic.getInstance().downloadFileHaveLoading(msg);
                                break;
                        }
                    }
                    break;

            }
        }

        /**
         * Resends by type through PrivateChatLogic. Files toggle: tapping while sending marks the
         * message failed, updates the icons and stores the state, and tapping after a failure
         * resends it. A successfully sent file and any type not listed do nothing.
         */
        private void sendViewStateClick(PrivateMsgBean msg){
            switch (msg.getType()) {
                case "msg_type_text":
                    PrivateChatLogic.getInstance().reSendTextMsg(msg);
                    break;
                case "msg_type_img":
                    PrivateChatLogic.getInstance().reSendImageMsg(msg);
                    break;
                case "msg_type_video":
                    PrivateChatLogic.getInstance().reSendVideoMsg(msg);
                    break;
                case "msg_type_voice":
                    PrivateChatLogic.getInstance().reSendVoiceMsg(msg);
                    break;
                case "msg_type_share_poi":
                    PrivateChatLogic.getInstance().reSendSharePoiMsg(msg);
                    break;
                case "msg_type_share_app":
                    PrivateChatLogic.getInstance().reSendShareAppMsg(msg);
                    break;
                case "msg_type_file":
                    int sendType = -1;
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            sendType = 0;
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            sendType = 1;
                            break;
                    }
                    switch (sendType){
                        case 0:
                            //正在发送的时候，停止发送
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(R.drawable.icon_exclamation);
                            file_progress_bar.setVisibility(View.INVISIBLE);
                            msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                            PrivateChatOperDb.getInstance().updateMsg(msg);
                            msgs.set(getPosition(), msg);
                            break;
                        case 1:
                            PrivateChatLogic.getInstance().reSendFileMsg(msg);
                            break;
                    }

                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {//LongClick局部信息
            showChatDialog(v,getPosition());
            return true;
        }

        /**
         * Builds a new ChatMsgDialog for the message at position, stores it in the adapter field
         * and handles each menu entry. position is captured when the menu opens; msg is the list
         * element itself, so any setter called on it changes the in-memory message as well as what
         * gets persisted.
         */
        private void showChatDialog(final View view,final int position) {
            final PrivateMsgBean msg = msgs.get(position);
            dialog = new ChatMsgDialog(context, msg);
            dialog.setOnDialogClickListener(new ChatMsgDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int id) {
                    switch (id){
                        case R.id.cancel_view:
                            dialog.dismiss();
                            break;
                        case R.id.reply:
                            dialog.dismiss();
                            break;
                        case R.id.del_view:
                            // Removal is by object rather than index, after which the whole list
                            // is redrawn instead of a single row.
                            PrivateChatOperDb.getInstance().deleteMsg(msg);
                            msgs.remove(msg);
                            notifyDataSetChanged();
                            dialog.dismiss();
                            break;
                        case R.id.delete_all_view:
                            // Asks for confirmation first; on yes it deletes every stored message
                            // for msg.getUserId() and clears the in-memory list. This local
                            // AlertDialog shadows the menu field, which is why the menu is closed
                            // through PrivateChatAdapter.this.dialog.
                            AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setMessage(context.getString(R.string.sConfirmToDelete))
                                    .setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            PrivateChatOperDb.getInstance().deleteMsgs(msg.getUserId());
                                            msgs.clear();
                                            notifyDataSetChanged();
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
                            PrivateChatAdapter.this.dialog.dismiss();
                            break;
                        case R.id.translate_view://翻译
                            // Toggles the translation block: when shown it is hidden and the off
                            // flag is stored; when hidden it is shown, from the cached text if
                            // there is one, or else after a new translation request.
                            if (msg.isTranslateVisble()) {
                                view.findViewById(R.id.translate_view).setVisibility(View.GONE);
                                msg.setTranslateVisble(false);

                                PrivateChatOperDb.getInstance().updateMsg(msg);
                                msgs.set(position,msg);

                            } else {
                                view.findViewById(R.id.translate_view).setVisibility(View.VISIBLE);
                                TextView state_translate = (TextView) view.findViewById(R.id.state_translate);
                                if (TextUtils.isEmpty(msg.getTranslatedText())) {
                                    state_translate.setVisibility(View.VISIBLE);
                                    // The target label starts as the same value passed as the
                                    // source language and is replaced only for the exact locale
                                    // strings "en", "zh_CN" and "fr_FR", so a locale such as
                                    // "en_US" keeps the starting value.
                                    Locale locale = Tools.getAppLocale();
                                    String toLan = "自动";
                                    if (locale.toString().equals("en")) {
                                        toLan = "英文";
                                    }
                                    if (locale.toString().equals("zh_CN")) {
                                        toLan = "中文";
                                    }
                                    if (locale.toString().equals("fr_FR")) {
                                        toLan = "法文";//法文
                                    }

                                    YouDaoTranslate.translate(msg.getContent(), "自动", toLan, new YouDaoTranslateListener() {
                                        @Override
                                        public void translateSuccess(String text) {
                                            LinearLayout translate_view = (LinearLayout) view.findViewById(R.id.translate_view);
                                            translate_view.setVisibility(View.VISIBLE);
                                            TextView txt_translate = (TextView) view.findViewById(R.id.txt_msg_translate);
                                            TextView state_translate = (TextView) view.findViewById(R.id.state_translate);
                                            if (text != null) {
                                                txt_translate.setVisibility(View.VISIBLE);
                                                state_translate.setVisibility(View.GONE);
                                                txt_translate.setText(text);
                                                msg.setTranslatedText(text);
                                                msg.setTranslateVisble(true);
                                                PrivateChatOperDb.getInstance().updateMsg(msg);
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
                                    // A cached translation is shown straight away with no new
                                    // request.
                                    TextView txt_translate = (TextView) view.findViewById(R.id.txt_msg_translate);
                                    txt_translate.setVisibility(View.VISIBLE);
                                    state_translate.setVisibility(View.GONE);
                                    txt_translate.setText(msg.getTranslatedText());
                                }
                            }
                            PrivateChatAdapter.this.dialog.dismiss();
                            break;
                        case R.id.copy_view:
                            // Copies the raw content, which for share and file messages is the
                            // JSON text, then vibrates for 100 ms and shows a toast as feedback.
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(msg.getContent());
                            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//震动一下
                            vibrator.vibrate(100);
                            Tools.showToast(R.string.sCopySuccess);
                            PrivateChatAdapter.this.dialog.dismiss();
                            break;
                        case R.id.forward_view:
                            // Opens CreateGroupActivity in forward mode, passing the whole message
                            // object as the forwardText extra.
                            Intent intent = new Intent(context, CreateGroupActivity.class);
                            intent.putExtra("bForward", true);
                            intent.putExtra("forwardText", msg);
                            context.startActivity(intent);
                            PrivateChatAdapter.this.dialog.dismiss();
                            break;
                        case R.id.recall_view:
                            // A non-cancelable progress dialog stays up until the recall callback
                            // answers, and Back can still close it through DialogOnKeyListener.
                            // The menu closes right away, without waiting for the result.
                            DialogShowLogic.showDialog(context,context.getString(R.string.sChatRecalling), false);
                            DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
                            PrivateChatLogic.getInstance().sendRecallMsg(msg, new PrivateChatLogic.RecallCallBack() {
                                @Override
                                public void recallSuccess() {
                                    // On recall success the message's list entry and row turn
                                    // into the recall notice through the Handler, and the message
                                    // is deleted from the database.
                                    Message message = handler.obtainMessage(RECALL, position, 0, msg);
                                    handler.sendMessage(message);
                                    PrivateChatOperDb.getInstance().deleteMsg(msg);
                                    DialogShowLogic.dimissDialog();
                                }

                                @Override
                                public void recallFailed() {
                                    DialogShowLogic.dimissDialog();
                                    Tools.showToast(R.string.sChatRecallFail);
                                }
                            });
                            PrivateChatAdapter.this.dialog.dismiss();
                            break;
                        case R.id.save_view:
                            // A copy is made only when isShowSaveView finds a file on disk. The
                            // target goes to the DCIM folder, named from the current time in
                            // milliseconds with .jpg, .mp4 or .amr by type; the success toast
                            // shows only when FileUtils.saveImageOrVideo reports success.
                            String path = isShowSaveView(msg);
                            if (!TextUtils.isEmpty(path)) {
                                File targetPath = null;
                                switch (msg.getType()){
                                    case "msg_type_img":
                                        targetPath = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".jpg");
                                        break;
                                    case "msg_type_video":
                                        targetPath = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".mp4");
                                        break;
                                    case "msg_type_voice":
                                        targetPath = new File(FileUtils.getDCIMPath(),System.currentTimeMillis()+".amr");
                                        break;
                                    default:
                                        break;
                                }
                                if (FileUtils.saveImageOrVideo(new File(path), targetPath)) {
                                    Tools.showToast(String.format(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sSavedSusscess),"/storage/emulated/0/DCIM/boobuz"));
                                }
                            }
                            PrivateChatAdapter.this.dialog.dismiss();
                            break;
                    }
                }
            });
            dialog.show();
        }

        /**
         * Returns the path of an existing local file that can be copied for this message, or null
         * when there is none; the save entry uses a non-empty result to decide whether to copy.
         */
        private String isShowSaveView(PrivateMsgBean bean) {
            if (bean.getType() != null) {
                if (bean.getType().equals("msg_type_img")) {
                    // Received images try the cached original first (originimgUrl) and then the
                    // cached image (imgUrl). getString throws when either key is missing, and the
                    // catch ends the search with null.
                    if (bean.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//接收的消息
                        try {
                            JSONObject imgJson = new JSONObject(bean.getContent());
                            String originalImgUrl = imgJson.getString("originimgUrl");
                            if(!TextUtils.isEmpty(originalImgUrl)){
                                File originalFile = bitmapUtils.getBitmapFileFromDiskCache(originalImgUrl);
                                if (Tools.isFile(originalFile)) {
                                    return originalFile.getAbsolutePath();
                                }
                            }
                            String imgUrl = imgJson.getString("imgUrl");
                            File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                            if (Tools.isFile(file)) {
                                return file.getAbsolutePath();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//发送
                        String thumbPath = bean.getFileThumbNativePath();
                        if (!TextUtils.isEmpty(thumbPath)) {
                            if (thumbPath.contains("http://")) {
                                try {
                                    String imgUrl = new JSONObject(bean.getContent()).getString("imgUrl");
                                    File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                                    if (Tools.isFile(file))
                                        return file.getAbsolutePath();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (Tools.isFile(bean.getFileNativePath()))
                                    return bean.getFileNativePath();
                            }
                        } else {
                            if (Tools.isFile(bean.getFileNativePath()))
                                return bean.getFileNativePath();
                        }
                    }
                }
                if (bean.getType().equals("msg_type_video")) {
                    String path = null;
                    boolean isLocal = false;
                    // A received video's JSON must hold firstFrameThumbUrl, or getString throws
                    // and path stays null. With no native path the remote videoUrl is used and
                    // isLocal stays false; with one, that path is checked as is.
                    if (bean.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                        try {
                            JSONObject json = new JSONObject(bean.getContent());
                            json.getString("firstFrameThumbUrl");
                            if (bean.getFileNativePath() == null) {
                                path = json.getString("videoUrl");
                            } else {
                                path = bean.getFileNativePath();
                                isLocal = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        path = bean.getFileNativePath();
                    }
                    // Non-local paths are mapped to the app's video folder by file name: a path
                    // ending in "/clip.mp4" becomes Tools.getVideoPath(context) + "clip.mp4". A
                    // sent video's native path is mapped the same way, since isLocal stays false
                    // for sent messages; a path without "/" is used whole.
                    if (path != null) {
                        if (isLocal) {
                            if (Tools.isFile(path))
                                return path;
                        } else {
                            path = Tools.getVideoPath(context) + path.substring(path.lastIndexOf("/") + 1);
                            if (Tools.isFile(path)) {
                                return path;
                            }
                        }
                    }
                }
                // Voice messages return their native path only when that file exists on disk.
                if (bean.getType().equals("msg_type_voice")) {
                    if (Tools.isFile(bean.getFileNativePath())) {
                        return bean.getFileNativePath();
                    }
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Lets the host reapply window setup to dialogs that already exist, for example after the
     * screen configuration changes; a null field means that dialog has never been opened.
     */
    public void initdialog() {
        if (dialog != null) {
            dialog.initWindow();
        }
        if(shareAppDialog != null){
            shareAppDialog.setWindow();
        }
    }
}
