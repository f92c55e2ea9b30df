/*
 * Binds a list of customer-service chat messages to a RecyclerView, picking an incoming or
 * outgoing row layout per message and filling one shared ViewHolder type by message type. Binding
 * runs through fillView, which first resets the row with initView and then shows only the views
 * that the type, direction, send status and download state call for. The ViewHolder handles taps
 * and long presses by reading its message from the shared list at the current adapter position,
 * then opening screens, resending, downloading, or offering forward, copy, save, reply, delete,
 * recall and translate in a dialog. insertMsg and updateMsg keep the shared list and the visible
 * rows in step for outside callers.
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

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.buz.R;
import com.synoria.buz.chat.beans.CustomServiceMsgBean;
import com.synoria.buz.chat.db.CustomServiceChatOperDb;
import com.synoria.buz.chat.logic.CustomServiceChatLogic;
import com.synoria.buz.chat.utils.ChatPlayVoiceUtils;
import com.synoria.buz.chat.views.ChatMsgDialog;
import com.synoria.buz.chat.views.ChatRecyclerView;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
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

public class CustomServiceChatAdapter extends RecyclerView.Adapter<CustomServiceChatAdapter.ViewHolder> {

    /**
     * Log tag for the timing lines in fillView that measure the call-center room lookup and the
     * avatar resource lookup.
     */
    private final String TAG = "CustomServiceChatAdapter";

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder. 0 selects the
     * incoming layout and 1 the outgoing one, and getItemViewType never produces any other value.
     */
    private final int ITEM_TYPE_ACCEPT_CHAT = 0;
    private final int ITEM_TYPE_SEND_CHAT = 1;
    /**
     * Backing list shared with the caller. Indexes in it are the adapter positions, so every
     * change made here is followed by a notify call for the matching position or for the whole
     * data set.
     */
    private List<CustomServiceMsgBean> msgs;

    private Context context;
    /**
     * Passed to ChatPlayVoiceUtils on a voice tap, together with the list and the tapped position.
     */
    private ChatRecyclerView recyclerView;
    /**
     * When true, tapping a text bubble reads the text aloud instead of opening the reply bar or
     * the full-text screen.
     */
    private boolean isFromNavi;

    /**
     * Last share dialog created by a share-app tap. It is kept so that initdialog can re-apply its
     * window settings.
     */
    private ShareAppDialog shareAppDialog;

    /**
     * Loads every avatar, picture and thumbnail in the rows. Its disk cache is also checked for
     * already downloaded images when fillView decides what to show and when isShowSaveView looks
     * for a file to save.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Cached result of the first call-center room lookup; see getCallcenterBean for how it is
     * filled and reused.
     */
    private CallCenterRoomBean callcenterBean;

    /**
     * Must be set through setReplyMsgListener before a reply starts, because both the text tap and
     * the dialog's reply option call it without a null check.
     */
    private ReplyMsgListener replyMsgListener;
    /**
     * Options dialog from the most recent long press. Each long press replaces it with a new one,
     * and initdialog reaches the dialog through this field.
     */
    private ChatMsgDialog chatMsgDialog;

    /**
     * Switches the text-bubble tap between speech output and the normal reply or full-text
     * behavior.
     */
    public void setIsFromNavi(boolean isFromNavi) {
        this.isFromNavi = isFromNavi;
    }

    /**
     * Stores the list and the recycler view as given, without copying, so later changes made here
     * are seen by the caller. The image loader gets the photo directory from Tools.getPhotoPath as
     * its cache location.
     */
    public CustomServiceChatAdapter(Context context, List<CustomServiceMsgBean> msgs, ChatRecyclerView recyclerView) {
        this.context = context;
        this.msgs = msgs;
        this.recyclerView = recyclerView;
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
    }


    /**
     * Both layouts are bound into the same ViewHolder class, so each layout must contain every
     * view id the holder looks up. The switch covers only 0 and 1, which are the only values
     * getItemViewType returns.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomServiceChatAdapter.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_ACCEPT_CHAT:
                final View acceptview = LayoutInflater.from(context).inflate(R.layout.chat_accept_msg_item, parent, false);
                holder = new ViewHolder(acceptview);
                break;
            case ITEM_TYPE_SEND_CHAT:
                final View sendview = LayoutInflater.from(context).inflate(R.layout.chat_send_msg_item, parent, false);
                holder = new ViewHolder(sendview);
                break;
        }
        return holder;
    }

    /**
     * All binding goes through fillView, which resets the row before filling it, so a recycled
     * holder does not keep the bubble of its previous message.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        fillView(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return msgs != null ? msgs.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A message whose direction matches neither constant keeps viewType 0 and is drawn with
        // the incoming layout.
        CustomServiceMsgBean msg = msgs.get(position);
        int viewType = 0;
        switch (msg.getIsComing()) {
            case Consts.MESSAGE_TYPE_ACCEPT:
                viewType = ITEM_TYPE_ACCEPT_CHAT;
                break;
            case Consts.MESSAGE_TYPE_SEND:
                viewType = ITEM_TYPE_SEND_CHAT;
                break;
        }
        return viewType;
    }

    /**
     * Fills a row in three stages: first the header (a system notice, or avatar and name), then
     * the time label, then the bubble chosen by message type. Each stage turns on only what it
     * needs and relies on initView having hidden everything first. A later stage can hide views an
     * earlier one showed, as the group notices and the recall case do with rl_chat.
     */
    public void fillView(final ViewHolder holder, int position) {
        initView(holder);
        final CustomServiceMsgBean msg = msgs.get(position);

        // A non-empty special string marks a system notice: the bubble area is hidden and only the
        // centered text is used. "2" builds the rename notice naming either the sender or "you",
        // "1" shows the removal notice, and any other value sets no text.
        String specialStr = msg.getSpecialStr();

        if (!TextUtils.isEmpty(specialStr)) {
            holder.rl_chat.setVisibility(View.GONE);
            holder.special_text.setVisibility(View.VISIBLE);
            switch (specialStr) {
                case "2":
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                        String roomName = String.format(context.getString(R.string.sChangeGroupNameTo), msg.getUserNickName(), msg.getRoomName());
                        holder.special_text.setText(roomName);
                    } else {
                        String roomName = String.format(context.getString(R.string.sChangeGroupNameTo), context.getString(R.string.sYou), msg.getRoomName());
                        holder.special_text.setText(roomName);
                    }
                    break;
                case "1":
                    holder.special_text.setText(R.string.sRemoveFromGroup);
                    break;
                default:
                    break;
            }

        } else {
            // A normal message shows the bubble area and the avatar, then picks the sender
            // picture: the message's from-user image for incoming rows, the current user's stored
            // image for outgoing ones.
            holder.rl_chat.setVisibility(View.VISIBLE);
            holder.special_text.setVisibility(View.GONE);
            holder.circle_head.setVisibility(View.VISIBLE);

            if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                bitmapUtils.display(holder.circle_head, msg.getFromUserImgUrl());
            } else {
                String imgUrl = SettingUtil.getInstance().getUserImgUrl();
                bitmapUtils.display(holder.circle_head, imgUrl);
            }

            // Outgoing rows show a name line only for replies, and that line names the reply
            // target through the reply string.
            if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {
                String imgUrl = SettingUtil.getInstance().getUserImgUrl();
                bitmapUtils.display(holder.circle_head, imgUrl);
                if (msg.isReplyMsg()) {
                    holder.txt_name.setVisibility(View.VISIBLE);
                    holder.txt_name.setText(context.getString(R.string.sCallCenterReply, msg.getReplyNickName()));
                } else {
                    holder.txt_name.setVisibility(View.GONE);
                }
            } else {
                // For incoming rows, the current user's call-center room info decides the header.
                // A visitor gets no name line and an avatar taken from a drawable named after the
                // lowercased call-center name; getIdentifier returns 0 when no drawable has that
                // name. Anyone else sees the sender's nickname, or a "replied by" string naming
                // both the sender and the reply target, together with the sender's picture.
                long start = System.currentTimeMillis();
                CallCenterRoomBean roomBen = getCallcenterBean(msg);
                Debuglog.i(TAG, "CallCenterRoomBean:" + (System.currentTimeMillis() - start));
                if (roomBen != null && roomBen.getCallcenterRole() == Consts.CALLCENTER_ROLE_VISTOR) {
                    holder.txt_name.setVisibility(View.GONE);
                    start = System.currentTimeMillis();
                    holder.circle_head.setImageResource(context.getResources().getIdentifier(roomBen.getCallcenterName().toLowerCase(), "drawable", context.getPackageName()));
                    Debuglog.i(TAG, "circle_head:" + (System.currentTimeMillis() - start));
                } else {
                    holder.txt_name.setVisibility(View.VISIBLE);
                    if (msg.isReplyMsg()) {
                        holder.txt_name.setText(context.getString(R.string.sCallCenterReplybyOther, msg.getUserNickName(), msg.getReplyNickName()));
                    } else {
                        holder.txt_name.setText(msg.getUserNickName());
                    }
                    bitmapUtils.display(holder.circle_head, msg.getFromUserImgUrl());
                }
            }
        }


        // The first row always shows the time label. For later rows, DateUtils.isShowTimeView
        // compares the previous and current message times and decides. The stored time is divided
        // by 1000 before Tools.getChatShowTimeStr formats it.
        if (position > 0) {
            CustomServiceMsgBean lastMsg = msgs.get(position - 1);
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

        // Bubble stage: the type string picks which part of the row becomes visible. Many cases
        // end with the same send-status switch. Sending shows the spinner, failed shows the state
        // icon that sendViewStateClick turns into a resend, and success hides both. Any other
        // status keeps the INVISIBLE values set at the start of the case.
        switch (msg.getType()) {
            case "msg_type_text":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.text_view.setVisibility(View.VISIBLE);

                // Text containing "[/g" is drawn as an animated sticker instead of as text. The
                // substring starts at index 2, which assumes the marker opens the content, so
                // "[/gabc]" gives the field name "gabc". A missing "]" or an unknown name throws;
                // the exception is printed, and the gif view stays visible with no movie set by
                // this bind.
                if (msg.getContent() != null && msg.getContent().contains("[/g")) {
                    holder.myGifView.setVisibility(View.VISIBLE);
                    holder.text_view.setVisibility(View.GONE);
                    try {
                        // the text between "[/" and "]" names a gif in R.raw
                        Field field = com.synoria.buz.R.raw.class.getDeclaredField(msg.getContent().
                                substring(2, msg.getContent().indexOf("]")));
                        // The R.raw field is static, so get(null) returns its int resource id.
                        // That id is parsed back from its string form and captured for the tap
                        // handler.
                        final int resId = Integer.parseInt(field.get(null).toString());
                        holder.myGifView.setMovieResource(resId);
                        // A tap opens the sticker full screen, passing the same resource id.
                        holder.myGifView.setOnClickListener(new View.OnClickListener() {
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
                } else if (msg.getContent() != null) {
                    // Emoji codes become image spans scaled by 0.5. One NoUnderLineSpan covering
                    // the whole text is then added, and interceptHyperLink runs last, so link
                    // handling sees the final spanned text.
                    SpannableString spannableString = NewExpressionUtil.getText(context, msg.getContent(), 0.5f);
                    holder.txt_msg.setText(spannableString);
                    NoUnderLineSpan mNoUnderlineSpan = new NoUnderLineSpan();
                    if (holder.txt_msg.getText() instanceof Spannable) {
                        Spannable spannable = (Spannable) holder.txt_msg.getText();
                        spannable.setSpan(mNoUnderlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    ChatUtils.interceptHyperLink(context, holder.txt_msg);
                    // A stored translation the user left visible is restored from the message
                    // itself, with no new translator call. Otherwise the translation area is
                    // hidden and its text cleared, so a recycled row shows no old translation.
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


                // Only outgoing text shows sending progress or the retry icon.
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
            // The bubble is sized from the stored image dimensions before any bitmap arrives, so
            // the row keeps its size while loading.
            case "msg_type_img":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.imgView.setVisibility(View.VISIBLE);
                showImageView(holder.imgView, msg.getWidth(), msg.getHeight());

                // An incoming picture goes straight to the full image when that image is already
                // in the disk cache. Otherwise the thumbnail loads first; when it completes, it is
                // set on the view and the full image is requested next. A failed thumbnail load
                // does nothing more.
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    if (FileUtils.isFile(bitmapUtils.getBitmapFileFromDiskCache(msg.getFileUrl()))) {
                        bitmapUtils.display(holder.imgView, msg.getFileUrl());
                    } else {
                        bitmapUtils.display(holder.imgView, msg.getFileThumbUrl(), new BitmapLoadCallBack<BubbleImageView>() {
                            @Override
                            public void onLoadCompleted(BubbleImageView bubbleImageView, String s, Bitmap bitmap,
                                                        BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                bubbleImageView.setImageBitmap(bitmap);
                                bitmapUtils.display(holder.imgView, msg.getFileUrl());
                            }

                            @Override
                            public void onLoadFailed(BubbleImageView bubbleImageView, String s, Drawable drawable) {

                            }
                        });
                    }
                } else {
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
                    // An outgoing picture uses the local file path when one is stored and falls
                    // back to the remote URL when it is not.
                    if (TextUtils.isEmpty(msg.getFileNativePath())) {
                        bitmapUtils.display(holder.imgView, msg.getFileUrl());
                    } else {
                        bitmapUtils.display(holder.imgView, msg.getFileNativePath());
                    }
                }
                break;
            case "msg_type_voice":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.rl_chat_voice.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.voiceView.getLayoutParams();
                // bubble width grows with the duration along a sine curve, 70dp to 220dp at one minute
                float widthDp = (float) (70 + 150 * Math.sin(((msg.getFileDuration() / 1000) / 60f / 2) * Math.PI));
                // Worked values: a duration of 30 000 gives 30 seconds, 30/60/2 = 0.25, sin(0.25π)
                // ≈ 0.707, so 70 + 106 ≈ 176 dp. Past one minute the width shrinks again: 90
                // seconds also gives about 176 dp, and 120 seconds gives sin(π) = 0, which is back
                // to 70 dp.
                int px = Tools.dp2Px(context, widthDp);
                para.width = px;
                holder.voiceView.setLayoutParams(para);
                // The label shows whole seconds followed by a double quote, so 30 000 reads 30".
                int intSendTime = (int) (msg.getFileDuration() / 1000);
                holder.soundView.setText(intSendTime + "");
                holder.soundView.append("\"");
                // Incoming voice messages show the unread dot until they are marked read. A value
                // other than the two constants leaves the dot as the recycled row had it, because
                // initView does not reset it.
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    if (msg.getIsReaded() == Consts.MESSAGE_UNREAD) {
                        holder.img_unread.setVisibility(View.VISIBLE);
                    } else if (msg.getIsReaded() == Consts.MESSAGE_READ) {
                        holder.img_unread.setVisibility(View.INVISIBLE);
                    }
                }

                // Incoming voice rows follow the download state string. "loading" shows the
                // spinner, "failure" shows the state icon, and an empty state or "success" shows
                // neither. A null state keeps the defaults.
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    if (msg.getDownloadstate() != null) {
                        switch (msg.getDownloadstate()) {
                            case "":
                                holder.msgState.setVisibility(View.INVISIBLE);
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
                            case "failure":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }

                } else {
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
            // showVideoView sizes the frame and sets a placeholder before the thumbnail load
            // starts, so the placeholder shows until the bitmap arrives.
            case "msg_type_video":
                holder.rl_chat_video.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                showVideoView(holder.rl_first_frame, holder.img_first_frame, msg.getWidth(), msg.getHeight());

                // An incoming video always shows the play button with the remote thumbnail, the
                // size text and the duration formatted as mm:ss.
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    holder.img_play_video.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.img_first_frame, msg.getFileThumbUrl());
                    holder.videoSize.setText("");
                    holder.videoDuration.setText("");
                    holder.videoSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
                    holder.videoDuration.setText(DateUtils.longToStr(msg.getFileDuration(), "mm:ss"));
                } else {
                    holder.videoSize.setText("");
                    holder.videoDuration.setText("");
                    holder.videoSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
                    holder.videoDuration.setText(DateUtils.longToStr(msg.getFileDuration(), "mm:ss"));
                    // An outgoing video uses the local thumbnail file when that file exists.
                    if (FileUtils.isFile(msg.getFileThumbNativePath())) {
                        bitmapUtils.display(holder.img_first_frame, msg.getFileThumbNativePath());
                    } else {
                        bitmapUtils.display(holder.img_first_frame, msg.getFileThumbUrl());
                    }
                    // While sending, the round progress bar replaces the play button, using the
                    // message's stored max and progress, and the cancel button appears (see the
                    // cancel_video tap). Failure shows the fail icon instead of the play button.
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
                break;
            // The content is JSON, and its required "type" field picks the card. A missing "type"
            // or unparsable content throws JSONException. That skips the rest of this case,
            // including the send-status switch, and leaves the card texts as they were.
            case "msg_type_share_poi":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.share_msg.setVisibility(View.VISIBLE);
                try {
                    JSONObject obj = new JSONObject(msg.getContent());
                    String type = obj.getString("type");
                    // Place card: the title comes from the short name and the subtitle from the
                    // address, each cleared when empty. ChatUtils.setPoiIcon picks the icon from
                    // the poi type and the static coordinates and name.
                    if (type.equals("msg_type_poi")) {
                        String poiName = obj.optString("m_strSimpleName", "");
                        String address = obj.optString("address", "");
                        if (!poiName.isEmpty()) {
                            holder.share_title.setText(poiName);
                        } else {
                            holder.share_title.setText("");
                        }
                        if (!address.isEmpty()) {
                            holder.share_content.setText(address);
                        } else {
                            holder.share_content.setText("");
                        }
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        int m_poiType = obj.optInt("m_poiType", 0);
                        long m_nStaticLat = obj.optLong("m_nStaticLat");
                        long m_nStaticLng = obj.optLong("m_nStaticLng");
                        String m_sStaticName = obj.optString("m_sStaticName");
                        ChatUtils.setPoiIcon(context, holder.share_normal_img, m_poiType, m_nStaticLat, m_nStaticLng, m_sStaticName);
                    } else if (type.equals("msg_type_boobuz")) {
                        String nickName = obj.optString("nickName", "");
                        String address = obj.optString("address", "");
                        if (!nickName.isEmpty()) {
                            holder.share_title.setText(nickName);
                        } else {
                            holder.share_title.setText(context.getString(R.string.sBoobuz));
                        }
                        if (!address.isEmpty()) {
                            holder.share_content.setText(address);
                        } else {
                            holder.share_content.setText("");
                        }
                        holder.share_normal_img.setVisibility(View.GONE);
                        holder.share_circle_img.setVisibility(View.VISIBLE);
                        String userAvatar = obj.optString("userAvatar", "");
                        if (!TextUtils.isEmpty(userAvatar)) {
                            bitmapUtils.display(holder.share_circle_img, userAvatar);
                        }
                        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(userAvatar)) {
                            long userId = obj.optLong("userId");
                            Tools.fillUserInfo(context, userId, holder.share_title, holder.share_circle_img, null);
                        }
                    } else if (type.equals("msg_type_snap")) {
                        String poiName = obj.optString("m_strSimpleName", "");
                        String address = obj.optString("address", "");
                        if (!poiName.isEmpty()) {
                            holder.share_title.setText(poiName);
                        } else {
                            holder.share_title.setText(context.getString(R.string.sMoments));
                        }
                        if (!address.isEmpty()) {
                            holder.share_content.setText(address);
                        } else {
                            holder.share_content.setText("");
                        }
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        String photoString = obj.optString("photoString", "");
                        bitmapUtils.display(holder.share_normal_img, photoString);
                    } else if (type.equals("msg_type_travelbook")) {
                        String poiName = obj.optString("travelBookName", "");
                        String address = obj.optString("travelBookContent", "");
                        if (!poiName.isEmpty()) {
                            holder.share_title.setText(poiName);
                        } else {
                            holder.share_title.setText(context.getString(R.string.sTravelBook));
                        }
                        if (!address.isEmpty()) {
                            holder.share_content.setText(address);
                        } else {
                            holder.share_content.setText("");
                        }
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        long picId = obj.optLong("photoId");
                        String m_sOnlineRelativePath = obj.optString("m_sOnlineRelativePath", "");
                        if (!TextUtils.isEmpty(m_sOnlineRelativePath)) {
                            String pathStr = m_sOnlineRelativePath.substring(0, m_sOnlineRelativePath.length() - 1) + "s/";
                            bitmapUtils.display(holder.share_normal_img, "http://photos.example:8011/" + pathStr + picId + ".jpg", new BitmapLoadCallBack<ImageView>() {
                                @Override
                                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                    // The view handed to the callback is the one passed to
                                    // display, holder.share_normal_img. Hiding it and then showing
                                    // it again leaves it visible with the loaded bitmap. A null
                                    // bitmap changes nothing.
                                    if (bitmap != null) {
                                        imageView.setVisibility(View.GONE);
                                        holder.share_normal_img.setVisibility(View.VISIBLE);
                                        holder.share_normal_img.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                    // On failure, the fallback drawable is read from the theme's
                                    // typed array, which needs the context to be an Activity. The
                                    // array is recycled right after the read.
                                    TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                                    Drawable typeArrayDrawable = typeArray.getDrawable(223);
                                    imageView.setImageDrawable(typeArrayDrawable);
                                    typeArray.recycle();
                                }
                            });
                        } else {
                            TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity) context);
                            Drawable typeArrayDrawable = typeArray.getDrawable(223);
                            holder.share_normal_img.setImageDrawable(typeArrayDrawable);
                            typeArray.recycle();
                        }

                    } else if (type.equals("msg_type_trip")) {
                        String poiName = obj.optString("tripName", "");
                        String address = obj.optString("tripContent", "");
                        if (!poiName.isEmpty()) {
                            holder.share_title.setText(poiName);
                        } else {
                            holder.share_title.setText(context.getString(R.string.sTrip));
                        }
                        if (!address.isEmpty()) {
                            holder.share_content.setText(address);
                        } else {
                            holder.share_content.setText("");
                        }
                        holder.share_normal_img.setVisibility(View.VISIBLE);
                        holder.share_circle_img.setVisibility(View.GONE);
                        long picId = obj.optLong("photoId");
                        String m_sOnlineRelativePath = obj.optString("m_sOnlineRelativePath", "");
                        if (!TextUtils.isEmpty(m_sOnlineRelativePath)) {
                            String pathStr = m_sOnlineRelativePath.substring(0, m_sOnlineRelativePath.length() - 1) + "s/";
                            bitmapUtils.display(holder.share_normal_img, "http://photos.example:8011/" + pathStr + picId + ".jpg", new BitmapLoadCallBack<ImageView>() {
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
                        // An unknown share type is replaced by the not-supported notice, but only
                        // for incoming messages; outgoing ones keep the share card.
                        if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                            holder.share_msg.setVisibility(View.GONE);
                            holder.noFunctionView.setVisibility(View.VISIBLE);
                            holder.noFunctionTripTv.setText(R.string.sMsgNotSupport);
                        }
                    }

                    // Outgoing share cards show sending progress or the retry icon.
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {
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
                break;
            // Member-removed notice. The content supplies the removed member text, and the whole
            // bubble area is hidden so only the notice remains. This case runs after the header
            // stage and overrides the avatar and bubble visibility set there.
            case "4":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.circle_head.setVisibility(View.GONE);
                holder.special_text.setVisibility(View.VISIBLE);
                String removeGroupMsg;
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    removeGroupMsg = Tools.formateString(R.string.sDeleteGroupMember, msg.getUserNickName(), msg.getContent());
                } else {
                    removeGroupMsg = Tools.formateString(R.string.sYouDeleteGroupMember, msg.getContent());
                }
                holder.special_text.setText(removeGroupMsg);

                holder.special_text.setVisibility(View.VISIBLE);
                holder.rl_chat.setVisibility(View.GONE);
                holder.text_view.setVisibility(View.GONE);
                break;

            // Member-invited notice. The content is JSON with the invited user's id and name; if
            // parsing fails, the id stays 0 and the name empty. An incoming notice whose invited
            // id equals the current user id uses the "added you" string, and any other incoming
            // notice names both inviter and invitee. An outgoing notice names only the invitee.
            case "3":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);

                long invitedUserId = 0;
                String invitedName = "";
                try {
                    JSONObject jsonObj = new JSONObject(msg.getContent());
                    invitedUserId = jsonObj.optLong("invitedUserId");
                    invitedName = jsonObj.optString("invitedName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.circle_head.setVisibility(View.GONE);
                holder.special_text.setVisibility(View.VISIBLE);
                String msgStr = "";
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    if (invitedUserId == SettingUtil.getInstance().getUserId()) {
                        msgStr = Tools.formateString(R.string.sAddYouGroupMember, msg.getUserNickName());
                    } else {
                        msgStr = Tools.formateString(R.string.sAddGroupMember, msg.getUserNickName(), invitedName);
                    }
                } else if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {
                    msgStr = Tools.formateString(R.string.sYouAddGroupMember, invitedName);
                }
                holder.special_text.setText(msgStr);

                holder.special_text.setVisibility(View.VISIBLE);
                holder.rl_chat.setVisibility(View.GONE);
                holder.text_view.setVisibility(View.GONE);
                break;

            // Only the exact content "real_time_location_start" shows the start card inside the
            // bubble. Every other location message becomes a centered end notice naming the sender
            // or "you".
            case "msg_type_location":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);

                if (msg.getContent().equals("real_time_location_start")) {
                    holder.rl_chat.setVisibility(View.VISIBLE);
                    holder.real_time_loc_start.setVisibility(View.VISIBLE);
                } else {
                    holder.special_text.setVisibility(View.VISIBLE);
                    holder.rl_chat.setVisibility(View.GONE);
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                        holder.special_text.setText(context.getString(R.string.sChatEndLocationTip, msg.getUserNickName()));
                    } else {
                        holder.special_text.setText(context.getString(R.string.sChatEndLocationTip, context.getString(R.string.sYou)));
                    }
                }

                if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {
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


            // A recalled message becomes a centered notice. The handler in ViewHolder switches a
            // message to this type after a successful recall.
            case "msg_type_recall":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.special_text.setVisibility(View.VISIBLE);
                holder.rl_chat.setVisibility(View.GONE);

                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    holder.special_text.setText(context.getString(R.string.sChatOtherRecall, msg.getUserNickName()));
                } else {
                    holder.special_text.setText(R.string.sChatYouRecall);
                }
                break;
            // App-share card; tapping it opens the share dialog in onClick.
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
            // File card. Incoming rows take the name and size from the message fields and follow
            // the download state. Outgoing rows read "fileName" and "fileSize" from the JSON
            // content and follow the send status. In both, the state icon changes with the state
            // and is what acceptViewStateClick and sendViewStateClick react to.
            case "msg_type_file":
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.msgState.setVisibility(View.INVISIBLE);
                holder.file.setVisibility(View.VISIBLE);
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    holder.tv_fileName.setText(msg.getFileName());
                    holder.tv_fileSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
                    if (msg.getDownloadstate() != null) {
                        switch (msg.getDownloadstate()) {
                            case "":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.msgState.setImageResource(R.drawable.icon_downloaded);
                                break;
                            case "loading":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.msgState.setImageResource(R.drawable.icon_location_delete);
                                holder.file_progress_bar.setVisibility(View.VISIBLE);
                                // Progress values are divided by 1000 before they go into the int
                                // progress bar. A max of 2 500 000 and a progress of 1 234 567
                                // become 2500 and 1234; both are truncated the same way, so the
                                // shown ratio holds.
                                holder.file_progress_bar.setMax((int) (msg.getLoadmax() / 1000));
                                holder.file_progress_bar.setProgress((int) (msg.getLoadprogress() / 1000));
                                break;
                            case "success":
                                holder.msgState.setVisibility(View.INVISIBLE);
                                holder.file_progress_bar.setVisibility(View.INVISIBLE);
                                break;
                            case "failure":
                                holder.msgState.setVisibility(View.VISIBLE);
                                holder.msgState.setImageResource(R.drawable.icon_exclamation);
                                holder.file_progress_bar.setVisibility(View.GONE);
                                break;
                        }
                    }

                } else {
                    try {
                        JSONObject obj = new JSONObject(msg.getContent());
                        String fileName = obj.getString("fileName");
                        long fileSize = obj.getLong("fileSize");
                        holder.tv_fileName.setText(fileName);
                        holder.tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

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
            // These types, including "2", get no bubble content. The row keeps the header and time
            // set above, with every bubble view still hidden by initView.
            case "2":
            case "msg_type_voice_call":
            case "msg_type_video_call":
            case "msg_type_reserved_field":
            case "msg_type_nodisplay":
                break;

            // Any other type shows the not-supported notice for incoming messages only. Outgoing
            // ones are left with an empty bubble area.
            default:
                if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    holder.noFunctionView.setVisibility(View.VISIBLE);
                    holder.noFunctionTripTv.setText(R.string.sMsgNotSupport);
                }
                break;
        }
    }

    /**
     * Resets every per-type view of a possibly recycled holder to hidden and shows the bubble area
     * again. It also clears the name and restores a placeholder avatar for day or night mode, so
     * fillView shows only what the current message needs. Views not listed here keep their last
     * state until fillView sets them.
     */
    private void initView(final ViewHolder holder) {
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
        if (DateUtils.isDayNight()) {
            holder.circle_head.setImageResource(R.drawable.login_nophoto);
        } else {
            holder.circle_head.setImageResource(R.drawable.login_nophoto_night);
        }
        holder.txt_name.setText("");
    }

    /**
     * Looks up the current user's membership in the message's call-center room and caches the
     * result. Once the cache holds an object, every later call returns it, whatever message is
     * passed in. A null result is not cached, so the lookup repeats on each call until one returns
     * an object.
     */
    public CallCenterRoomBean getCallcenterBean(CustomServiceMsgBean bean) {
        if (callcenterBean == null) {
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(bean.getRoomId());
        }
        return callcenterBean;
    }

    /**
     * Holds the views of either row layout and handles all taps and long presses. Each handler
     * reads its message through getPosition when the event happens, so it acts on the message the
     * row shows at that moment.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Message code for the recall result posted to handler.
         */
        private final int RECALL = 101;
        /**
         * The handler is bound to the looper of the thread that built the holder. The recall
         * callback goes through it so that the recalled message's row is redrawn on that thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On RECALL, the message in obj is switched to the recall type and passed to
                // updateMsg, which finds it in the list by id and redraws that row. arg1 carries
                // the position, but this handler does not read it.
                switch (msg.what) {
                    case RECALL:
                        ((CustomServiceMsgBean) msg.obj).setType("msg_type_recall");
                        updateMsg((CustomServiceMsgBean) msg.obj);
                        break;
                }
            }
        };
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

        /**
         * progressBar and msgState sit beside the bubble. msgState is the only status view with a
         * tap handler, and that tap retries, cancels or downloads depending on direction and type.
         */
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
         * Looks up every view id in the inflated layout and then registers the holder as listener.
         * Both row layouts must contain all these ids, because later calls on these views do not
         * check for null.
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
         * Registers this holder for taps and long presses on the bubble parts. msgState, the
         * avatar, the play, fail and cancel buttons and the location start card get only taps, so
         * long-pressing them opens no dialog.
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
            imgView.setOnClickListener(this);
            img_first_frame.setOnClickListener(this);
            img_play_video.setOnClickListener(this);
            img_fail_video.setOnClickListener(this);
            cancel_video.setOnClickListener(this);
            real_time_loc_start.setOnClickListener(this);
            voiceView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id. Every branch works on the message at the
            // holder's current position in the shared list.
            final CustomServiceMsgBean msg = msgs.get(getPosition());
            switch (v.getId()) {
                case R.id.circle_head:
                    // For an incoming message, when the current user is a member or owner of the
                    // call-center room, a sender role of 50 passes 1 as the last argument of
                    // jump2contactInfoPage and any other role passes 0. Visitors and missing room
                    // info pass 0. An outgoing avatar opens the page with the message's user id
                    // and name and the from-user picture.
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                        CallCenterRoomBean roomBen = getCallcenterBean(msg);
                        if (roomBen != null && (roomBen.getCallcenterRole() == Consts.CALLCENTER_ROLE_MEMBER || roomBen.getCallcenterRole() == Consts.CALLCENTER_ROLE_OWER)) {
                            if (msg.getSenderRole() == 50) {
                                ContactLogic.getInstance().jump2contactInfoPage(context, msg.getUserId(), msg.getUserNickName(), msg.getUserImgUrl(), 1);
                            } else {
                                ContactLogic.getInstance().jump2contactInfoPage(context, msg.getUserId(), msg.getUserNickName(), msg.getUserImgUrl(), 0);
                            }
                        } else {
                            ContactLogic.getInstance().jump2contactInfoPage(context, msg.getUserId(), msg.getUserNickName(), msg.getUserImgUrl(), 0);
                        }
                    } else {
                        FileUtils.getPath(SettingUtil.getInstance().getUserId(), context);
                        ContactLogic.getInstance().jump2contactInfoPage(context, msg.getUserId(), msg.getUserNickName(), msg.getFromUserImgUrl(), 0);
                    }

                    break;
                case R.id.share_app_view:
                    // Creates a new share dialog on each tap and keeps it in the field for
                    // initdialog. The first two share options send the message content through the
                    // same Tools call with targets 0 and 1. "more" shares a fixed text titled with
                    // the hosting Activity's title, so the context must be an Activity.
                    shareAppDialog = new ShareAppDialog(context);
                    shareAppDialog.show();
                    shareAppDialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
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
                                    Tools.shareMsg(context, "" + ((Activity) context).getTitle(), "", context.getString(R.string.sharetext_buzz), null);
                                    shareAppDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    break;
                case R.id.text_view:
                    // In navigation mode the text is spoken through the application's top window.
                    // Otherwise, an incoming message with sender role 50 opens the reply bar in
                    // the hosting Activity and reports the sender id, name and message id to
                    // replyMsgListener. Any other message opens the full-text screen with the raw
                    // content.
                    if (isFromNavi) {
                        SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
                    } else {
                        if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT && msg.getSenderRole() == 50) {
                            replyMsgListener.reply(true, msg.getUserId(), msg.getUserNickName(), msg.getId());
                            LinearLayout reply_view = (LinearLayout) ((Activity) context).findViewById(R.id.reply_view);
                            reply_view.setVisibility(View.VISIBLE);
                            TextView reply_to = (TextView) ((Activity) context).findViewById(R.id.reply_to);
                            reply_to.setText(context.getString(R.string.sCallCenterReply, msg.getUserNickName()));
                        } else {
                            Intent intent = new Intent(context, ShowChatTextActivity.class);
                            intent.putExtra("text", msg.getContent());
                            context.startActivity(intent);
                        }
                    }
                    break;
                case R.id.imgView:
                    openPhoto();
                    break;
                case R.id.voiceView:
                    // Each voice tap creates a new ChatPlayVoiceUtils with the whole list, the
                    // recycler view, the tapped position and 0, and lets it handle playback.
                    ChatPlayVoiceUtils utils = new ChatPlayVoiceUtils(msgs, CustomServiceChatAdapter.this.recyclerView, getPosition(), context, 0);
                    utils.onClick();
                    break;
                case R.id.img_first_frame:
                    playVideo();
                    break;
                case R.id.img_play_video:
                    playVideo();
                    break;
                // The state icon's action depends on direction: for incoming messages it starts or
                // retries a download, and for outgoing ones it resends or cancels.
                case R.id.msg_state:
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                        acceptViewStateClick(msg);
                    } else {
                        sendViewStateClick(msg);
                    }
                    break;
                // Cancelling updates the row's views directly instead of rebinding. It then marks
                // the message failed in both the list and the database, so a later bind shows the
                // same failed state with the fail icon.
                case R.id.cancel_video:
                    img_play_video.setVisibility(View.GONE);
                    img_fail_video.setVisibility(View.VISIBLE);
                    roundProgressBarFL.setVisibility(View.GONE);
                    cancel_video.setVisibility(View.GONE);
                    msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                    msgs.set(getPosition(), msg);
                    CustomServiceChatOperDb.getInstance().updateMsg(msg);
                    break;

                // A user card opens that user's contact page. Every other card rebuilds an
                // InfoBarItem from the JSON fields the card was drawn from, with zero or empty
                // defaults, and opens it as a place. A missing "type" field stops the branch with
                // the exception printed.
                case R.id.share_msg:
                    try {
                        JSONObject obj = new JSONObject(msg.getContent());
                        String type = obj.getString("type");
                        if (type.equals("msg_type_boobuz")) {
                            long userId = obj.optLong("userId");
                            List<Long> userIds = new LinkedList<>();
                            userIds.add(userId);
                            ContactLogic.jump2ContactInfopage(context, userIds, userId, null);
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
                case R.id.file:
                    // With no stored local path, the tap does nothing.
                    if (!TextUtils.isEmpty(msg.getFileNativePath())) {
                        FileUtils.openFile(context, new File(msg.getFileNativePath()));
                    }
                    break;
                case R.id.real_time_loc_start:
                    if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    }
                    break;
            }
        }


        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the press, so no tap event follows the long press.
            showChatDialog(v, getPosition());
            return true;
        }

        /**
         * Builds a new options dialog for the message at the pressed position and keeps it in
         * chatMsgDialog. The position and view are captured when the dialog opens. Handlers that
         * write back through msgs.set(position, ...) assume the list has not shifted since then.
         */
        private void showChatDialog(final View view, final int position) {
            final CustomServiceMsgBean msg = msgs.get(position);
            chatMsgDialog = new ChatMsgDialog(context, msg);
            chatMsgDialog.setOnDialogClickListener(new ChatMsgDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(int id) {
                    switch (id) {
                        case R.id.forward_view:
                            // Forwarding passes the whole message object as an intent extra, which
                            // compiles only because the message class is Serializable or
                            // Parcelable.
                            Intent intent = new Intent(context, CreateGroupActivity.class);
                            intent.putExtra("bForward", true);
                            intent.putExtra("forwardText", msg);
                            context.startActivity(intent);
                            chatMsgDialog.dismiss();
                            break;
                        case R.id.copy_view:
                            // Only the raw content string is copied, as stored, whatever the
                            // message type. The phone vibrates for 100 ms and a toast confirms the
                            // copy.
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(msg.getContent());
                            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            vib.vibrate(100);
                            Tools.showToast(R.string.sCopySuccess);
                            chatMsgDialog.dismiss();
                            break;
                        case R.id.save_view:
                            // isShowSaveView returns a path only for picture, video or voice
                            // messages, so when the path is non-empty one of the three cases below
                            // always sets the target. The copy goes to the DCIM folder, named with
                            // the current time in milliseconds plus .jpg, .mp4 or .amr. The
                            // success toast appears only when FileUtils.saveImageOrVideo returns
                            // true.
                            String path = isShowSaveView(msg);
                            if (!TextUtils.isEmpty(path)) {
                                File targetPath = null;
                                switch (msg.getType()) {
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
                            }
                            chatMsgDialog.dismiss();
                            break;
                        case R.id.reply:
                            // Same reply path as the text tap, but offered for any message through
                            // the dialog. It needs the context to be an Activity that contains
                            // reply_view and reply_to.
                            replyMsgListener.reply(true, msg.getUserId(), msg.getUserNickName(), msg.getId());
                            LinearLayout reply_view = (LinearLayout) ((Activity) context).findViewById(R.id.reply_view);
                            reply_view.setVisibility(View.VISIBLE);
                            TextView reply_to = (TextView) ((Activity) context).findViewById(R.id.reply_to);
                            reply_to.setText(context.getString(R.string.sCallCenterReply, msg.getUserNickName()));
                            chatMsgDialog.dismiss();
                            break;
                        case R.id.cancel_view:
                            chatMsgDialog.dismiss();
                            break;
                        case R.id.del_view:
                            // Deletes the message from the database first, then removes the first
                            // list element equal to it and redraws every row.
                            CustomServiceChatOperDb.getInstance().deleteMsg(msg);
                            msgs.remove(msg);
                            notifyDataSetChanged();
                            chatMsgDialog.dismiss();
                            break;
                        case R.id.delete_all_view:
                            // Asks for confirmation in a separate alert, and the options dialog is
                            // dismissed at once. Only "yes" deletes every message with the same
                            // room JID from the database, empties the shared list and redraws.
                            AlertDialog dialog = new AlertDialog.Builder(context).setMessage(context.getString(R.string.sConfirmToDelete))
                                    .setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            CustomServiceChatOperDb.getInstance().deleteMsgs(msg.getRoomJid());
                                            msgs.clear();
                                            notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(context.getString(R.string.sNo), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                            chatMsgDialog.dismiss();
                            break;
                        case R.id.recall_view:
                            // Shows a progress dialog that the back key can close through
                            // DialogOnKeyListener, then asks CustomServiceChatLogic to send the
                            // recall.
                            DialogShowLogic.showDialog(context, context.getString(R.string.sChatRecalling), false);
                            DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
                            CustomServiceChatLogic.getInstance().sendRecallMsg(msg, new CustomServiceChatLogic.RecallCallBack() {
                                @Override
                                public void recallSuccess() {
                                    // The handler turns the message's list entry and row into the
                                    // recall notice.
                                    Message message = handler.obtainMessage(RECALL, position, 0, msg);
                                    // Posting through handler makes the list change and row
                                    // refresh run on the thread that built the holder, even when
                                    // this callback runs on another thread.
                                    handler.sendMessage(message);
                                    // The recalled message is removed from the database.
                                    CustomServiceChatOperDb.getInstance().deleteMsg(msg);
                                    // Both outcomes close the progress dialog. A failure also
                                    // shows a toast and leaves the message unchanged.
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
                        // Toggles the translation under the pressed view. These lookups search
                        // only inside the long-pressed view, so they need translate_view and its
                        // children to be inside it in the layout. Hiding saves the flag to the
                        // database and the list and keeps the stored translation for the next
                        // show.
                        case R.id.translate_view:
                            if (msg.isTranslateVisble()) {
                                view.findViewById(R.id.translate_view).setVisibility(View.GONE);
                                msg.setTranslateVisble(false);
                                CustomServiceChatOperDb.getInstance().updateMsg(msg);
                                msgs.set(position, msg);
                            } else {
                                view.findViewById(R.id.translate_view).setVisibility(View.VISIBLE);
                                final TextView state_translate = (TextView) view.findViewById(R.id.state_translate);
                                // A translation is fetched only when none is stored. When one is
                                // stored, it is shown again.
                                if (TextUtils.isEmpty(msg.getTranslatedText())) {
                                    state_translate.setVisibility(View.VISIBLE);
                                    // The source label keeps its initial value. The target label
                                    // changes only when the app locale's string form is exactly
                                    // "en", "zh_CN" or "fr_FR"; "en_US", for example, keeps the
                                    // initial label.
                                    String fromLan = "自动";
                                    String toLan = "自动";
                                    Locale locale = Tools.getAppLocale();
                                    String lang = locale.toString();
                                    if (lang.toString().equals("en")) {
                                        toLan = "英文";
                                    }
                                    if (lang.toString().equals("zh_CN")) {
                                        toLan = "中文";
                                    }
                                    if (lang.toString().equals("fr_FR")) {
                                        toLan = "法文";
                                    }


                                    // The result callback updates views found from the pressed
                                    // view. A non-null result is shown, stored on the message with
                                    // the visible flag set, and saved; a null result hides the
                                    // area and shows a toast. translateFailure shows only the
                                    // toast and leaves the state text visible.
                                    YouDaoTranslate.translate(msg.getContent(), fromLan, toLan, new YouDaoTranslateListener() {
                                        @Override
                                        public void translateSuccess(String translate) {
                                            LinearLayout translate_view = (LinearLayout) view.findViewById(R.id.translate_view);
                                            translate_view.setVisibility(View.VISIBLE);
                                            TextView txt_translate = (TextView) view.findViewById(R.id.txt_msg_translate);
                                            TextView state_translate_1 = (TextView) view.findViewById(R.id.state_translate);
                                            if (translate != null) {
                                                txt_translate.setVisibility(View.VISIBLE);
                                                state_translate_1.setVisibility(View.GONE);
                                                txt_translate.setText(translate);
                                                msg.setTranslatedText(translate);
                                                msg.setTranslateVisble(true);
                                                CustomServiceChatOperDb.getInstance().updateMsg(msg);
                                            } else {
                                                translate_view.setVisibility(View.GONE);
                                                state_translate_1.setVisibility(View.GONE);
                                                Tools.showToast(R.string.sTranslateFail);
                                            }
                                        }

                                        @Override
                                        public void translateFailure() {
                                            Tools.showToast(R.string.sTranslateFail);
                                        }
                                    });
                                } else {
                                    TextView txt_translate = (TextView) view.findViewById(R.id.txt_msg_translate);
                                    txt_translate.setVisibility(View.VISIBLE);
                                    state_translate.setVisibility(View.GONE);
                                    txt_translate.setText(msg.getTranslatedText());
                                }
                            }
                            chatMsgDialog.dismiss();
                            break;
                    }
                }
            });
            chatMsgDialog.show();
        }


        /**
         * Only file messages react here. An empty or failed download state starts the download
         * through downloadFileHaveLoading. "loading", "success" and a null state ignore the tap.
         */
        private void acceptViewStateClick(final CustomServiceMsgBean msg) {
            switch (msg.getType()) {
                case "msg_type_file":
                    if (msg.getDownloadstate() != null) {
                        switch (msg.getDownloadstate()) {
                            case "":
                                CustomServiceChatLogic.getInstance().downloadFileHaveLoading(msg);
                                break;
                            case "loading":
                                break;
                            case "failure":
                                CustomServiceChatLogic.getInstance().downloadFileHaveLoading(msg);
                                break;
                            case "success":
                                break;
                        }
                    }
                    break;
            }
        }

        /**
         * Returns the path of a local file that can be copied out for this message, or null when
         * none exists on disk. An incoming picture first tries the cached original image, then the
         * cached normal image, both named in the JSON content. An outgoing picture uses the disk
         * cache when its thumbnail path holds an http address, and its local file otherwise.
         */
        private String isShowSaveView(CustomServiceMsgBean bean) {
            if (bean.getType() == null) {
                return null;
            }
            if (bean.getType().equals("msg_type_img")) {
                if (bean.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    try {
                        JSONObject imgJson = new JSONObject(bean.getContent());
                        // getString throws when "originimgUrl" is absent. That also skips the
                        // "imgUrl" fallback, and the method ends with null.
                        String originalImgUrl = imgJson.getString("originimgUrl");

                        if (!TextUtils.isEmpty(originalImgUrl)) {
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
                } else {
                    String thumpath = bean.getFileThumbNativePath();
                    if (!TextUtils.isEmpty(thumpath)) {
                        if (thumpath.contains("http://")) {
                            try {
                                JSONObject imgJson = new JSONObject(bean.getContent());
                                String imgUrl = imgJson.getString("imgUrl");

                                File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
                                if (Tools.isFile(file)) {
                                    return file.getAbsolutePath();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (Tools.isFile(bean.getFileNativePath())) {
                            return bean.getFileNativePath();
                        }
                    } else if (Tools.isFile(bean.getFileNativePath())) {
                        return bean.getFileNativePath();
                    }

                }
            }
            // An incoming video needs a "firstFrameThumbUrl" field: the value is unused, but
            // without the field the call throws and videoPath stays null. A stored local path is
            // checked as is. Otherwise "videoUrl" is cut to its file name and looked up in the
            // app's video folder, so ".../v/abc.mp4" becomes Tools.getVideoPath plus "abc.mp4".
            // Outgoing videos always take this file-name route from their local path.
            if (bean.getType().equals("msg_type_video")) {
                String videoPath = null;
                boolean bLocal = false;
                if (bean.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                    try {
                        JSONObject json = new JSONObject(bean.getContent());
                        json.getString("firstFrameThumbUrl");
                        if (bean.getFileNativePath() == null) {
                            videoPath = json.getString("videoUrl");
                        } else {
                            videoPath = bean.getFileNativePath();
                            bLocal = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    videoPath = bean.getFileNativePath();
                }
                if (videoPath != null) {
                    if (bLocal) {
                        if (Tools.isFile(videoPath)) {
                            return videoPath;
                        }
                    } else {
                        videoPath = Tools.getVideoPath(context) + (videoPath.substring(videoPath.lastIndexOf("/") + 1));
                        if (Tools.isFile(videoPath)) {
                            return videoPath;
                        }
                    }
                }
            }
            // A voice message qualifies only when its local file exists.
            if (bean.getType().equals("msg_type_voice") && Tools.isFile(bean.getFileNativePath())) {
                return bean.getFileNativePath();
            }
            return null;
        }

        /**
         * Outgoing retry dispatch: each listed type is resent through its own
         * CustomServiceChatLogic method, and any other type ignores the tap.
         */
        private void sendViewStateClick(CustomServiceMsgBean msg) {
            switch (msg.getType()) {
                case "msg_type_text":
                    CustomServiceChatLogic.getInstance().reSendTextMsg(msg);
                    break;
                case "msg_type_img":
                    CustomServiceChatLogic.getInstance().reSendImageMsg(msg);
                    break;
                case "msg_type_voice":
                    CustomServiceChatLogic.getInstance().reSendVoiceMsg(msg);
                    break;
                case "msg_type_video":
                    CustomServiceChatLogic.getInstance().reSendVideoMsg(msg);
                    break;
                case "msg_type_share_poi":
                    CustomServiceChatLogic.getInstance().reSendSharePoiMsg(msg);
                    break;
                case "msg_type_share_app":
                    CustomServiceChatLogic.getInstance().reSendShareAppMsg(msg);
                    break;
                case "msg_type_file":
                    // For files the icon also cancels. A tap while sending marks the message
                    // failed, updates the icon and bar directly, and saves the state to the
                    // database and the list. A tap in the failed state resends, and success
                    // ignores the tap.
                    switch (msg.getSendStatus()) {
                        case Consts.MSG_SEND_STATUS_SENDING:
                            msgState.setVisibility(View.VISIBLE);
                            msgState.setImageResource(R.drawable.icon_exclamation);
                            file_progress_bar.setVisibility(View.INVISIBLE);
                            msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                            CustomServiceChatOperDb.getInstance().updateMsg(msg);
                            msgs.set(getPosition(), msg);
                            break;
                        case Consts.MSG_SEND_STATUS_FAILED:
                            CustomServiceChatLogic.getInstance().reSendFileMsg(msg);
                            break;
                    }
                    break;
            }
        }

        /**
         * Opens the previewer on every picture and video in the conversation, starting at the
         * tapped one. An incoming picture compares the content's "imgUrl", an outgoing one its
         * local path, against the urls from getMsgPhotos. The loop does not stop early, so when
         * several entries share the url the last one wins, and with no match the previewer starts
         * at 0.
         */
        private void openPhoto() {
            CustomServiceMsgBean msg = msgs.get(getPosition());
            String imgPath = "";
            if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                try {
                    JSONObject object = new JSONObject(msg.getContent());
                    imgPath = object.getString("imgUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                imgPath = msg.getFileNativePath();
            }
            List<PhotoInfo> list = getMsgPhotos(msgs);
            Intent intent = new Intent();
            int clickPos = 0;
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i).getUrl();
                if (url != null) {
                    if (url.equals(imgPath)) {
                        clickPos = i;
                    }
                }
            }
            intent.putExtra("clickPos", clickPos);
            intent.putExtra("autoPlay", true);
            intent.putExtra("linePictures", (Serializable) list);
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }

        private List<PhotoInfo> getMsgPhotos(List<CustomServiceMsgBean> datas) {
            List<PhotoInfo> list = new ArrayList<>();

            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    CustomServiceMsgBean bean = datas.get(i);
                    PhotoInfo photoInfo = null;
                    if (bean.getType().equals("msg_type_img")) {
                        photoInfo = new PhotoInfo();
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
                        list.add(photoInfo);
                    }
                    if (bean.getType().equals("msg_type_video")) {
                        photoInfo = new PhotoInfo();
                        String mediaPath = bean.getFileNativePath();
                        String mediaThumbPath = bean.getFileThumbNativePath();
                        if (TextUtils.isEmpty(mediaPath) || TextUtils.isEmpty(mediaThumbPath)) {
                            try {
                                JSONObject videoJson = new JSONObject(bean.getContent());
                                String firstFrameThumbUrl = videoJson.getString("firstFrameThumbUrl");
                                String videoUrl = videoJson.getString("videoUrl");
                                photoInfo.setUrl(firstFrameThumbUrl);
                                photoInfo.setVideoUrl(videoUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (mediaPath.contains("http://")) {
                                photoInfo.setbLocal(false);
                            } else {
                                photoInfo.setbLocal(true);
                            }
                            photoInfo.setUrl(mediaThumbPath);
                            photoInfo.setVideoUrl(mediaPath);
                        }
                        list.add(photoInfo);
                    }
                }
            }
            return list;
        }

        /**
         * Works like openPhoto but matches video urls, and the loop stops at the first match. An
         * outgoing video's local path matches only when getMsgPhotos used local paths, that is
         * when both its path and its thumbnail were stored; otherwise the previewer starts at 0.
         */
        private void playVideo() {
            CustomServiceMsgBean msg = msgs.get(getPosition());
            String videoPath = "";
            if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
                try {
                    JSONObject object = new JSONObject(msg.getContent());
                    videoPath = object.getString("videoUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                videoPath = msg.getFileNativePath();
            }
            List<PhotoInfo> list = getMsgPhotos(msgs);
            int clickPos = 0;
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i).getVideoUrl();
                if (url != null) {
                    if (url.equals(videoPath)) {
                        clickPos = i;
                        break;
                    }
                }
            }
            Intent intent = new Intent();
            intent.putExtra("clickPos", clickPos);
            intent.putExtra("autoPlay", true);
            intent.putExtra("linePictures", (Serializable) list);
            intent.setClass(context, ImgPreviewActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Fits the picture into half the screen width in portrait, or half the height in landscape. A
     * portrait width of 1080 gives 540: a 1600×900 picture becomes 540×303 (540/1600×900 = 303.75,
     * truncated), a 900×1600 one becomes 303×540, and a square one 540×540. Two zero sides count
     * as square, and a zero height with a positive width gives height 0. The cast needs the
     * picture view to sit in a FrameLayout.
     */
    private void showImageView(ImageView imgView, int width, int height) {
        int resolution = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resolution = Tools.getScreenHeight(context) / 2;
        } else {
            resolution = Tools.getScreenWidth(context) / 2;
        }
        int viewHeight = 0;
        int viewWidth = 0;
        if (width > height) {
            viewWidth = resolution;
            viewHeight = (int) (viewWidth / (width * 1.0) * height);
        } else if (width == height) {
            viewHeight = resolution;
            viewWidth = resolution;
        } else {
            viewHeight = resolution;
            viewWidth = (int) (viewHeight / (height * 1.0) * width);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgView.getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        imgView.setLayoutParams(params);
    }

    /**
     * Uses the same sizing as showImageView on the frame around the video thumbnail, whose parent
     * must be a RelativeLayout, and puts the bg placeholder into the thumbnail.
     */
    private void showVideoView(RelativeLayout rl_first_frame, ImageView img_first_frame, int width, int height) {
        int resolution = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resolution = Tools.getScreenHeight(context) / 2;
        } else {
            resolution = Tools.getScreenWidth(context) / 2;
        }
        int viewHeight = 0;
        int viewWidth = 0;
        if (width > height) {
            viewWidth = resolution;
            viewHeight = (int) (viewWidth / (width * 1.0) * height);
        } else if (width == height) {
            viewHeight = resolution;
            viewWidth = resolution;
        } else {
            viewHeight = resolution;
            viewWidth = (int) (viewHeight / (height * 1.0) * width);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        rl_first_frame.setLayoutParams(params);
        img_first_frame.setImageResource(R.drawable.bg);
    }

    /**
     * Appends to the shared list and notifies only the new last row: with 5 messages the list
     * grows to 6 and position 5 is reported as inserted.
     */
    public void insertMsg(CustomServiceMsgBean bean) {
        msgs.add(bean);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Finds the first message with the same id, replaces it with the given object and redraws that
     * row. An id not in the list changes nothing. The recall handler redraws a recalled row
     * through this method.
     */
    public void updateMsg(CustomServiceMsgBean bean) {
        int pos = -1;
        for (int i = 0; i < msgs.size(); i++) {
            if (msgs.get(i).getId() == bean.getId()) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            msgs.set(pos, bean);
            notifyItemChanged(pos);
        }
    }

    /**
     * Sets the listener that the text tap and the dialog's reply option call; it must be set
     * before either can run.
     */
    public void setReplyMsgListener(ReplyMsgListener replyMsgListener) {
        this.replyMsgListener = replyMsgListener;
    }

    /**
     * Receives true, the target user's id and nickname, and the message id when a reply starts
     * from a text tap or from the dialog.
     */
    public interface ReplyMsgListener {
        public void reply(boolean isReply, long userId, String nickName, int msgId);
    }

    /**
     * Attached to the recall progress dialog: the back key dismisses it, and returning false
     * leaves the key event unconsumed.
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
     * Re-applies window settings to the last options dialog and the last share dialog, skipping
     * whichever was never created.
     */
    public void initdialog() {
        if (chatMsgDialog != null) {
            chatMsgDialog.initWindow();
        }
        if (shareAppDialog != null) {
            shareAppDialog.setWindow();
        }
    }
}
