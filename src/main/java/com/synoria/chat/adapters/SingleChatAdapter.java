/*
 * Binds a list of chat message beans to a ListView and draws each one as a received row or a sent
 * row. It also runs the media uploads and downloads that those rows start. getView picks the
 * layout from each bean's incoming flag, builds or reuses a ViewHolder, resets that holder's
 * optional sections and passes the bean to ViewHolder.fillView. fillView shows the section that
 * matches the message type and may start a transfer. Transfer callbacks change the bean in place,
 * write it back into the shared list and the chat database, and post progress to a holder Handler,
 * which finds the on-screen row through the position tag set in getView. The ListView is captured
 * only inside getView, so updateMsg and the progress handlers need at least one row to have been
 * drawn first.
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
import com.common.beans.SearchResultClickEvent;
import com.common.utils.tools.SwitchAppUtils;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.activitys.ShowGifViewActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.logic.MediaLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.views.BubbleImageView;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.MyGifView;
import com.synoria.chat.views.RoundProgressBar;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.ChatOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.AddGroupChatActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.tripsharing.TripSharListActivity;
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
 * Adapter whose message list is shared with every ViewHolder. setData replaces the list, insertMsg
 * appends to it, updateMsg swaps one bean in it, and transfer callbacks write beans back into it
 * by position while the transfer runs.
 */
public class SingleChatAdapter extends BaseAdapter {
	/**
	 * Host screen. It is cast to Activity for the voice player, theme lookups and the share title,
	 * so the adapter must be created with an Activity.
	 */
	private Context context;
	private List<ChatMsgBean> list;
	/**
	 * There are two row kinds, received and sent. getItemViewType returns the bean's incoming flag
	 * directly, so that flag must be 0 or 1 to stay inside this count.
	 */
	private final int TYPE_COUNT = 2;
	/**
	 * Loader for message pictures, video first frames and shared thumbnails. Its loading and
	 * failure placeholder is the plain bg drawable.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Second loader over the same disk directory as bitmapUtils, configured with the no-photo
	 * placeholder that suits avatars.
	 */
	private BitmapUtils circleBitmapUtils;
	/**
	 * Set on every getView call from the parent argument. updateMsg and the holders' progress
	 * handlers read it to find rows that are on screen.
	 */
	private ListView listView;
	/**
	 * Stays null unless the host is one of the two chat activities checked in the constructor.
	 * Cancelling or resuming a transfer goes through this field, so those actions depend on such a
	 * host.
	 */
	private TransferUtility transferUtility;
	private ChatVoicePlayClickListener chatVoicePlayClickListener;
	/**
	 * Gallery entries for all image and video messages. The list is cleared and rebuilt from the
	 * whole message list on each image or video tap, then handed to the preview screen.
	 */
	private List<PhotoInfo> onLinePhoto;
	/**
	 * When true, tapping a text bubble reads the text aloud through the map window instead of
	 * opening the full-text screen.
	 */
	private boolean isFromNavi;
	private RealTimeLocationCallback realTimeLocationCallback;
	/**
	 * The most recent share-app dialog, kept so that initShareAppDialog can reach it after it was
	 * shown.
	 */
	private ShareAppDialog dialog;

	public SingleChatAdapter(Context context, List<ChatMsgBean> list,boolean isFromNavi) {
		this.context = context;
		this.list = list;
		this.isFromNavi = isFromNavi;

		// The transfer utility comes from whichever of the two chat activities hosts the list. Any
		// other host leaves it null.
		if (context instanceof SingleChatActivity)
			transferUtility = ((SingleChatActivity) context).getTransferUtility();
		if (context instanceof TabChatActivity)
			transferUtility = ((TabChatActivity) context).getTransferUtility();

		// Both loaders cache under the same directory from Tools.getPhotoPath. They differ only in
		// the placeholder shown while a picture loads or after it fails.
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);
		
		circleBitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		circleBitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
		circleBitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		onLinePhoto = new ArrayList<>();
	}

	public void setRealTimeLocationCallback(SingleChatAdapter.RealTimeLocationCallback realTimeLocationCallback) {
		this.realTimeLocationCallback = realTimeLocationCallback;
	}

	/**
	 * 设置所有网络图片
	 */
	private void setOnLinePhoto(List<ChatMsgBean> list) {
		// A null list leaves onLinePhoto as it was. Callers clear it first, so the preview then
		// opens with no entries.
		if (list == null)
			return;
		// Walks the messages in list order and appends one entry per image or video message. The
		// index of an entry in onLinePhoto is therefore the index the preview screen opens at.
		for (int i = 0; i < list.size(); i++) {
			ChatMsgBean bean = list.get(i);
			// A local media path takes priority. Only when it is empty is the content JSON read.
			// For example, a sent image with path /sdcard/a.jpg gives an entry marked local with
			// that path as its URL.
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
					// imgUrl is read before the optional original fields, so a content without
					// imgUrl throws before any field is set. The stack trace is printed and the
					// empty entry is still appended.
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
				// A video uses its local paths only when both the video path and the thumbnail
				// path are present. Otherwise both URLs come from the content JSON. The entry's
				// URL is the thumbnail and its video URL is the clip, which is what playVideo
				// matches against.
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

	/**
	 * mlist must not be null. The loop below overwrites entries of mlist itself, so the caller's
	 * list object becomes the adapter's list together with those swaps.
	 */
	public void setData(List<ChatMsgBean> mlist) {
		// A list read before a row began to load holds the row as not loaded: the row keeps the
		// bean that is loading, so a redraw starts no second upload and the upload ends in the list.
		for (int h = 0; list != null && h < list.size(); h++) {
			ChatMsgBean held = list.get(h);
			// Example: the old list holds message id 42 in mode 3 with progress 40 of 100, and the
			// new list holds a fresh copy of id 42 in mode 0. The old bean replaces the copy, so
			// fillView keeps showing 40 of 100. The check compares every held bean against every
			// new bean.
			for (int i = 0; held.downLoadMode == 3 && i < mlist.size(); i++) {
				if (held.getId() == mlist.get(i).getId()) {
					mlist.set(i, held);
				}
			}
		}
		list = mlist;
		Debuglog.i("updatemsg:", list.size() + "setdata");
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int pos) {
		// The row kind is the bean's incoming flag. getView relies on 0 meaning the received
		// layout and 1 meaning the sent layout.
		ChatMsgBean chatBean = (ChatMsgBean) getItem(pos);
		return chatBean.getIsComing();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty chat instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not message ids, so an id moves whenever messages are
		// inserted ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is assumed to be a ListView. It is stored here because updateMsg and the
		// handlers need it outside any getView call.
		listView = (ListView) parent;
		int msgType = getItemViewType(position);
		// Because the two kinds are separate view types, the convertView passed to each builder
		// always came from that same builder, so its holder matches the layout.
		switch (msgType) {
		case 0:
			convertView = createAcceptItemView(convertView, position);
			break;
		case 1:
			convertView = createSendItemView(convertView, position);
			break;

		default:
			break;
		}

		return convertView;
	}

	private View createAcceptItemView(View convertView, int position) {
		ViewHolder acceptHolderView;
		// Only the untagged slot is checked here. The keyed position tag set below does not count
		// as a holder, so a view without a holder is inflated fresh.
		if (convertView == null || convertView.getTag() == null) {
			acceptHolderView = new ViewHolder();
			// Inflated with no parent. ListView supplies the row's layout params when it adds the
			// view.
			convertView = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.ease_row_received_message, null);
			acceptHolderView.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat);
			acceptHolderView.time = (TextView) convertView.findViewById(R.id.time);

			acceptHolderView.callView = convertView.findViewById(com.synoria.buz.R.id.call_view);
			acceptHolderView.callTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.call_txt);
			acceptHolderView.callImg = (ImageView) convertView.findViewById(com.synoria.buz.R.id.call_img);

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
			acceptHolderView.rl_chat_voice = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat_voice);
			acceptHolderView.voiceView = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.voiceView);
			acceptHolderView.img_voice = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_voice);
			acceptHolderView.soundView = (TextView) convertView.findViewById(com.synoria.buz.R.id.soundView);
			acceptHolderView.img_unread = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_unread);
			acceptHolderView.txt_name = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_name);
			acceptHolderView.rl_chat_video = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat_video);
			acceptHolderView.rl_first_frame = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_first_frame);
			acceptHolderView.img_first_frame = (BubbleImageView) convertView.findViewById(com.synoria.buz.R.id.img_first_frame);
			acceptHolderView.img_play_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_play_video);
			acceptHolderView.img_fail_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img_fail_video);
			acceptHolderView.myGifView = (MyGifView) convertView.findViewById(com.synoria.buz.R.id.my_gif_view);
			acceptHolderView.roundProgressBarFL = (FrameLayout) convertView.findViewById(com.synoria.buz.R.id.roundProgressBarFL);
			acceptHolderView.roundProgressBar = (RoundProgressBar) convertView.findViewById(com.synoria.buz.R.id.roundProgressBar);
			acceptHolderView.cancel_video = (ImageView) convertView.findViewById(com.synoria.buz.R.id.cancel_video);
			acceptHolderView.videoSize = (TextView) convertView.findViewById(com.synoria.buz.R.id.videoSize);
			acceptHolderView.videoDuration = (TextView) convertView.findViewById(com.synoria.buz.R.id.videoDuration);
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
			// The holder goes into the view's untagged slot. The progress handlers read it back
			// from any visible child to reach that row's widgets.
			convertView.setTag(acceptHolderView);
		} else {
			// fillView only turns sections on. Every section that a previous message might have
			// shown is hidden here first, so a section added to the layout needs its own reset
			// line in both builders.
			acceptHolderView = (ViewHolder) convertView.getTag();

			acceptHolderView.text_view.setVisibility(View.GONE);
			acceptHolderView.translate_view.setVisibility(View.GONE);
			acceptHolderView.imgView.setVisibility(View.GONE);
			acceptHolderView.noFunctionView.setVisibility(View.GONE);
			acceptHolderView.rl_chat_video.setVisibility(View.GONE);
			acceptHolderView.rl_chat_voice.setVisibility(View.GONE);
			acceptHolderView.myGifView.setVisibility(View.GONE);
			// The status icon and spinner become INVISIBLE rather than GONE, so they keep their
			// space in the row while the optional sections collapse.
			acceptHolderView.msgState.setVisibility(View.INVISIBLE);
			acceptHolderView.progressBar.setVisibility(View.INVISIBLE);
			acceptHolderView.share_msg.setVisibility(View.GONE);
			acceptHolderView.rl_chat.setVisibility(View.VISIBLE);
			acceptHolderView.special_text.setVisibility(View.GONE);
			acceptHolderView.real_time_loc_start.setVisibility(View.GONE);
			acceptHolderView.callView.setVisibility(View.GONE);
			acceptHolderView.file.setVisibility(View.GONE);
			acceptHolderView.share_app_view.setVisibility(View.GONE);
			acceptHolderView.hotel_list.setVisibility(View.GONE);
		}
		// Records which list position this view now shows, under a keyed tag. Handlers compare
		// msg.arg1 with it to find the current row for a transfer. It is refreshed on every bind
		// because recycled views move between positions.
		convertView.setTag(com.synoria.buz.R.id.lv_chatlist, position);
		acceptHolderView.fillView(convertView, list.get(position), position);
		return convertView;
	}

	private View createSendItemView(View convertView, int position) {
		ViewHolder sendHolderView;
		if (convertView == null || convertView.getTag() == null) {
			sendHolderView = new ViewHolder();
			// The sent layout never looks up img_unread, noFunctionView or noFunctionTripTv, so
			// those fields stay null in sent holders. fillView and showVoiceView touch them only
			// for received beans.
			convertView = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.ease_row_sent_message, null);
			sendHolderView.rl_chat = (RelativeLayout) convertView.findViewById(com.synoria.buz.R.id.rl_chat);
			sendHolderView.time = (TextView) convertView.findViewById(R.id.time);

			sendHolderView.callView = convertView.findViewById(com.synoria.buz.R.id.call_view);
			sendHolderView.callTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.call_txt);
			sendHolderView.callImg = (ImageView) convertView.findViewById(com.synoria.buz.R.id.call_img);

			sendHolderView.special_text = (TextView) convertView.findViewById(com.synoria.buz.R.id.special_msg_tv);

			sendHolderView.text_view = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.text_view);
			sendHolderView.txt_msg = (TextView) convertView.findViewById(com.synoria.buz.R.id.txt_msg);
			sendHolderView.translate_view = (LinearLayout) convertView.findViewById(com.synoria.buz.R.id.translate_view);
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
			sendHolderView.videoSize = (TextView) convertView.findViewById(com.synoria.buz.R.id.videoSize);
			sendHolderView.videoDuration = (TextView) convertView.findViewById(com.synoria.buz.R.id.videoDuration);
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
			sendHolderView = (ViewHolder) convertView.getTag();

			sendHolderView.text_view.setVisibility(View.GONE);
			sendHolderView.translate_view.setVisibility(View.GONE);
			sendHolderView.imgView.setVisibility(View.GONE);
			sendHolderView.msgState.setVisibility(View.INVISIBLE);
			sendHolderView.progressBar.setVisibility(View.INVISIBLE);
			sendHolderView.rl_chat_video.setVisibility(View.GONE);
			sendHolderView.rl_chat_voice.setVisibility(View.GONE);
			sendHolderView.myGifView.setVisibility(View.GONE);
			sendHolderView.share_msg.setVisibility(View.GONE);
			sendHolderView.rl_chat.setVisibility(View.VISIBLE);
			sendHolderView.special_text.setVisibility(View.GONE);
			sendHolderView.real_time_loc_start.setVisibility(View.GONE);
			sendHolderView.callView.setVisibility(View.GONE);
			sendHolderView.file.setVisibility(View.GONE);
			sendHolderView.share_app_view.setVisibility(View.GONE);
			sendHolderView.hotel_list.setVisibility(View.GONE);
		}

		convertView.setTag(com.synoria.buz.R.id.lv_chatlist, position);
		sendHolderView.fillView(convertView, list.get(position), position);
		return convertView;
	}

	/**
	 * Appends the bean at the end of the list and redraws every row. The list must not be null,
	 * unlike getCount, which tolerates a null list.
	 */
	public void insertMsg(ChatMsgBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	/**
	 * pos stays -1 when no message has the same id, and an unknown bean is ignored.
	 */
	public void updateMsg(ChatMsgBean bean) {
		// Finds the first bean with the same message id. The matching bean in the list is replaced
		// even when its row is off screen.
		int pos = -1;

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == bean.getId()) {
				pos = i;
				break;
			}
		}
		Debuglog.i("updatemsg:", list.size() + "list==pos=" + pos);
		if (pos < 0) {
			return;
		}
		list.set(pos, bean);
		// Converts the list position to a child index. Example: position 12 with first visible
		// position 9 gives child 3. A position above or below the visible range gives null.
		View view = listView.getChildAt((pos - listView.getFirstVisiblePosition()));
		Debuglog.i("updatemsg:", listView.getChildCount() + "listview==pos=" + pos);
		// the row is not on screen
		if (view == null) {
			return;
		}
		// Only the status icons of the visible row are patched, and only for sent text, share-app
		// and image messages. Any other case stores the new bean and leaves the drawn row as it is
		// until the next redraw.
		ImageView msgState = (ImageView) view.findViewById(com.synoria.buz.R.id.msg_state);
		ProgressBar progressBar = (ProgressBar) view.findViewById(com.synoria.buz.R.id.progress_bar);

		switch (bean.getType()) {
		case "msg_type_text":
			if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {

			} else {
				// A bean that is still in the sending state falls through both tests, so the
				// spinner and icon stay as fillView set them.
				if (bean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS) {
					progressBar.setVisibility(View.GONE);
					msgState.setVisibility(View.GONE);
				} else if (bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
					progressBar.setVisibility(View.GONE);
					msgState.setVisibility(View.VISIBLE);
				}
			}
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
		case "msg_type_voice":
			break;
		case "msg_type_video":
			break;
		default:
			break;
		}

	}
	/**
	 * One holder per row view. It keeps that view's widgets, the bean it was last bound to, its
	 * own Handler and the transfer code started from the row. chatBean, chatPosition and chatView
	 * change on every fillView. For that reason the async callbacks capture bean and position as
	 * finals instead of reading these fields.
	 */
	public class ViewHolder extends Object implements View.OnLongClickListener, View.OnClickListener {

		private RelativeLayout rl_chat;

		private ImageView callImg;
		private TextView callTv;
		private View callView;

		private TextView special_text;
		private TextView time;

		private CircleImageView circle_head;
		private CircleImageView share_circle_img;
		private CircularImageView share_group_img;
		private LinearLayout text_view;
		private TextView txt_msg;

		private LinearLayout translate_view;
		private TextView state_translate;

		private TextView txt_msg_translate;

		private BubbleImageView imgView;
		private BubbleImageView img_first_frame;

		private RelativeLayout share_app_view;
		private ImageView app_icon;
		private TextView app_name;

		private RelativeLayout hotel_list;
		private TextView hotel_list_name;
		private TextView hotel_list_checkin;
		private TextView hotel_list_checkout;
		private ImageView hotel_list_icon;

		private MyGifView myGifView;
		private RelativeLayout voiceView;
		private FrameLayout roundProgressBarFL;
		private ImageView img_voice;
		private TextView soundView;
		private ImageView img_unread;
		private TextView txt_name;

		private RelativeLayout rl_chat_video;
		private RelativeLayout rl_chat_voice;
		private RelativeLayout rl_first_frame;

		private ImageView share_normal_img;
		private TextView share_title;
		private TextView share_content;

		private ImageView img_play_video;
		private ImageView img_fail_video;
		private RoundProgressBar roundProgressBar;
		private ImageView cancel_video;
		private TextView videoSize;
		private TextView videoDuration;

		private LinearLayout real_time_loc_start;
		private TextView noFunctionTripTv;
		private View noFunctionView;
		private TextView tv_fileName;
		private TextView tv_fileSize;
		private LinearLayout file;
		private ProgressBar file_progress_bar;

		private View progressBar;
		private ImageView msgState;
		private View share_msg;

		/**
		 * chatBean is the bean most recently bound by fillView. Click, long-press and state-icon
		 * handlers act on it.
		 */
		private ChatMsgBean chatBean;
		private int chatPosition;
		private View chatView;
		/**
		 * Set to true by a long press so that the touch listener on txt_msg consumes the finger-up
		 * that ends the press.
		 */
		private boolean upReturn;
		/**
		 * URL or path of the image currently shown. An image tap matches it against the gallery
		 * entries to choose the starting page.
		 */
		private String imgPath;
		/**
		 * Holds the message most recently obtained in downloadFile's callbacks. obtainMessage
		 * returns a new message every time, so the field only keeps the latest one.
		 */
		private Message msg;
		/**
		 * Handler codes. Every code except RECALL and HOTEL_LIST_NAME carries the list position in
		 * arg1, and the progress codes also carry the bean in obj.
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
		 * Built without a Looper argument, so it binds to the thread that creates the holder,
		 * which is the getView thread. Transfer callbacks from other threads reach the row widgets
		 * only through it.
		 */
		private Handler handler = new Handler() {

			public void handleMessage(final android.os.Message msg) {
				switch (msg.what) {
				// Turns this holder's own bubble into the you-recalled notice. The view sent in
				// msg.obj is not read.
				case RECALL: {
					special_text.setVisibility(View.VISIBLE);
					special_text.setText(R.string.sChatYouRecall);
					rl_chat.setVisibility(View.GONE);
					break;
				}
				case VIDEO_UPLOADING:
					// Scans the visible children for the one whose position tag equals arg1. If
					// the row started the upload at position 7 but now shows 15, the child that
					// now shows 7 is updated. If no child shows 7, nothing is drawn, and fillView
					// later draws the stored mode.
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);

						if (obj != null) {
							int load_view_id = (Integer) obj;
							if (load_view_id == msg.arg1) {
								ChatMsgBean load_bean = (ChatMsgBean) msg.obj;
								Debuglog.i("loading", "VIDEO_UPLOADING:position-->" + msg.arg1 + "max-->" + load_bean.max
										+ "progress-->" + load_bean.progress);
								View load_view = listView.getChildAt(i);
								// The child's untagged slot holds that row's holder, which may be
								// a different holder from the one that owns this handler.
								ViewHolder load_holder = (ViewHolder) load_view.getTag();
								load_holder.img_play_video.setVisibility(View.GONE);
								load_holder.img_fail_video.setVisibility(View.GONE);
								load_holder.roundProgressBarFL.setVisibility(View.VISIBLE);
								load_holder.cancel_video.setVisibility(View.VISIBLE);
								// The ring takes the bean's int max and progress copied from the
								// transfer callback. Example: 25 of 100 fills a quarter.
								load_holder.roundProgressBar.setMax(load_bean.max);
								load_holder.roundProgressBar.setProgress(load_bean.progress);
								break;
							}
						}
					}
					break;
				// Upload finished: the play button returns and the ring and cancel button hide.
				case VIDEO_UPLOAD_SUCCESS:
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
						if (obj != null) {
							int load_view_id = (Integer) obj;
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
				// Upload failed or was cancelled: the retry icon appears, and tapping it calls
				// uploadvideo again.
				case VIDEO_UPLOAD_FAILURE:
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
						if (obj != null) {
							int load_view_id = (Integer) obj;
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
				// The file reached storage and its message went out, so the bar and the state icon
				// hide.
				case FILE_UPLOAD_SUCCESS:
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
						if (obj != null) {
							int load_view_id = (Integer) obj;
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
				// Shows the exclamation icon. A tap on it then reaches sendViewStateClick with
				// mode 2 and restarts the upload.
				case FILE_UPLOAD_FAILURE:
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
						if (obj != null) {
							int load_view_id = (Integer) obj;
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
				// Upload progress for a file row. Only the bar values change here, and visibility
				// is left to uploadFile.
				case FILE_UPLOADING:
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
						if (obj != null) {
							int load_view_id = (Integer) obj;
							if (load_view_id == msg.arg1) {
								ChatMsgBean load_bean = (ChatMsgBean) msg.obj;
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
				// Download progress for a received file row, drawn the same way as upload
				// progress.
				case FILE_DOWNLOADING:
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
						if (obj != null) {
							int load_view_id = (Integer) obj;
							if (load_view_id == msg.arg1) {
								ChatMsgBean load_bean = (ChatMsgBean) msg.obj;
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
				// Download done: the state icon goes away and the bar hides. A tap on the file
				// then opens the saved path.
				case FILE_DOWNLOAD_SUCCESS:
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
						if (obj != null) {
							int load_view_id = (Integer) obj;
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
				// Download failed: the exclamation icon appears, and a tap on it reaches
				// acceptViewStateClick mode 2 and downloads again.
				case FILE_DOWNLOAD_FAILURE:
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object obj = null;
						obj = listView.getChildAt(i).getTag(com.synoria.buz.R.id.lv_chatlist);
						if (obj != null) {
							int load_view_id = (Integer) obj;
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
				// Writes the looked-up city name straight into this holder's name view, without a
				// position search.
				case HOTEL_LIST_NAME:
                    String name = (String) msg.obj;
                    hotel_list_name.setText(name);
					break;
				default:
					break;
				}
			};
		};

		/**
		 * Called from every fillView. Setting a listener replaces the previous one, so repeated
		 * binds do not stack handlers. Most views route to this holder's onClick and onLongClick.
		 */
		public void listener() {
			hotel_list.setOnClickListener(this);
			hotel_list.setOnLongClickListener(this);
			share_app_view.setOnClickListener(this);
			share_app_view.setOnLongClickListener(this);
			msgState.setOnClickListener(this);
			file.setOnClickListener(this);
			share_msg.setOnClickListener(this);
			share_msg.setOnLongClickListener(this);
			text_view.setOnLongClickListener(this);
			imgView.setOnLongClickListener(this);
			myGifView.setOnLongClickListener(this);
			voiceView.setOnLongClickListener(this);
			real_time_loc_start.setOnLongClickListener(this);
			img_first_frame.setOnLongClickListener(this);
			circle_head.setOnClickListener(this);
			text_view.setOnClickListener(this);
			imgView.setOnClickListener(this);
			img_first_frame.setOnClickListener(this);
			img_play_video.setOnClickListener(this);
			img_fail_video.setOnClickListener(this);
			cancel_video.setOnClickListener(this);
			callView.setOnClickListener(this);
			callView.setOnLongClickListener(this);
			file.setOnLongClickListener(this);
			real_time_loc_start.setOnClickListener(this);
			// A new voice listener is made on each bind so that it plays the message at the
			// current chatPosition from the shared list.
			chatVoicePlayClickListener = new ChatVoicePlayClickListener(list, listView, chatPosition,
					(Activity) context);
			voiceView.setOnClickListener(chatVoicePlayClickListener);

			// Returning upReturn on finger-up consumes the release that ends a long press, so the
			// TextView's own link and click handling does not also act. Finger-down clears the
			// flag so an ordinary tap passes through with false.
			txt_msg.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == event.ACTION_UP) {
						return upReturn;
					} else if (event.getAction() == event.ACTION_DOWN) {
						upReturn = false;
					}
					return false;
				}
			});

		}

		/**
		 * Binds one bean in this order: store the bean, position and view that listener() and the
		 * handlers read; set the status and avatar; set the time header; show the section for the
		 * message type.
		 */
		public void fillView(View view, ChatMsgBean bean, int position) {
			this.chatBean = bean;
			this.chatPosition = position;
			this.chatView = view;
			listener();
			if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
				// Received rows show the sender's avatar. Sent rows show the current user's
				// avatar.
				Tools.fillUserInfo(context, bean.getFromUserId(), null, circle_head, null);

			} else {
				// A message still sending past Const.MESSAGE_SEND_FAILED_TIME is marked failed and
				// saved, so the failure icon persists across redraws. abs treats a timestamp ahead
				// of the clock the same way as one behind it.
				if (bean.getSendStatus() == Const.MSG_SEND_STATUS_SENDING) {
					if (Math.abs(System.currentTimeMillis() - bean.getTime()) > Const.MESSAGE_SEND_FAILED_TIME) {
						bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						ChatOperDb.getInstance().updateChatMsg(bean);
						msgState.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						msgState.setVisibility(View.INVISIBLE);
					}
				} else if (bean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
					msgState.setVisibility(View.VISIBLE);
				} else {
					msgState.setVisibility(View.INVISIBLE);
				}

				Tools.fillUserInfo(context, SettingUtil.getInstance().getUserId(), null, circle_head, null);
			}
			// The first row always shows its time. A later row shows it only when
			// DateUtils.isShowTimeView accepts the gap from the previous message. Times are
			// milliseconds, divided by 1000 for the display helper.
			if (position > 0) {
				ChatMsgBean lastMsg = (ChatMsgBean) getItem(position - 1);
				if (lastMsg != null && DateUtils.isShowTimeView(lastMsg.getTime(), bean.getTime())) {
					time.setVisibility(View.VISIBLE);
					time.setText(Tools.getChatShowTimeStr(context, bean.getTime() / 1000));
				} else {
					time.setVisibility(View.GONE);
				}
			} else {
				time.setVisibility(View.VISIBLE);
				time.setText(Tools.getChatShowTimeStr(context, bean.getTime() / 1000));
			}
			switch (bean.getType()) {
			case "msg_type_text":
				text_view.setVisibility(View.VISIBLE);

				// Content containing the "[/g" tag is drawn as an animated sticker instead of
				// text.
				if (bean.getContent() != null && bean.getContent().contains("[/g")) {
					myGifView.setVisibility(View.VISIBLE);
					text_view.setVisibility(View.GONE);
					try {

						// The name is cut from index 2 to the first "]". Example: "[/gsmile]"
						// gives "gsmile". The tag must therefore open the content, and any failed
						// lookup is caught and printed.
						String str = bean.getContent().substring(2, bean.getContent().indexOf("]"));
						// Looks up a field of that name in the generated raw-resource class. The
						// static field's boxed value is the resource id, parsed back into an int.
						Field field = com.synoria.buz.R.raw.class.getDeclaredField(str);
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
					// Leaves the case early, so the text, span and translation steps below never
					// run for stickers.
					break;
				}

				if (bean.getContent() != null) {
					// Replaces expression codes in the text with images scaled by 0.5.
					SpannableString spannableString = NewExpressionUtil.getText(context, bean.getContent(), 0.5f);
					txt_msg.setText(spannableString);

					final NoUnderLineSpan mNoUnderlineSpan = new NoUnderLineSpan();
					// Covers the whole text with a span that removes underlines. The span is
					// applied only when the TextView holds Spannable text.
					if (txt_msg.getText() instanceof Spannable) {
						Spannable s = ((Spannable) txt_msg.getText());
						s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}

					// Link interception runs after the spans are set, so it sees the final text.
					ChatUtils.interceptHyperLink(context, txt_msg);
					// bak5 equal to "translate" means bak4 holds a stored translation, written by
					// the translate action in showChatDialog.
					if (bean.getBak5() != null && bean.getBak5().equals("translate")) {
						translate_view.setVisibility(View.VISIBLE);
						txt_msg_translate.setVisibility(View.VISIBLE);
						state_translate.setVisibility(View.GONE);
						txt_msg_translate.setText(bean.getBak4());
					} else {
						translate_view.setVisibility(View.GONE);
						txt_msg_translate.setText("");
					}
				}
				break;
			case "msg_type_share_app":
				// The content is an app identifier, matched here for icon and name. It is also
				// what the share dialog and app switcher receive on tap.
				share_app_view.setVisibility(View.VISIBLE);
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

				default:
					break;
				}
				break;
				
			case "msg_type_file":
				file.setVisibility(View.VISIBLE);
				// Received file. downLoadMode 0 shows a state icon whose tap starts downloadFile,
				// 1 means downloaded, 2 means failed, and 3 shows the running bar with a cancel
				// icon.
				if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					try {
						JSONObject obj = new JSONObject(bean.getContent());
						String fileName = obj.getString("fileName");
						// fileSize is a long byte count, formatted with the same helper used for
						// video sizes.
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
					// This break ends the case for received files, so the sent branch below runs
					// only for sent files.
					break;
				}
				try {
					JSONObject obj = new JSONObject(bean.getContent());
					String fileName = obj.getString("fileName");
					long fileSize = obj.getLong("fileSize");
					tv_fileName.setText(fileName);
					tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
				
					// For a sent file, mode 0 starts the upload during binding, so drawing a new
					// sent file message sends it. setData keeps the mode-3 bean so a later redraw
					// does not upload twice.
					switch (bean.downLoadMode) {
					case 0:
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
				break;
			case "msg_type_list":
				try {
					// Any failure in this case, from parsing to a missing field, is caught and
					// ignored, which leaves the hotel section hidden.
					Gson gson = new Gson();
					HotelFilterMsgBean hotel = gson.fromJson(bean.getContent(), HotelFilterMsgBean.class);
					switch (hotel.getType()) {
					case "msg_type_list_hotel":
						hotel_list.setVisibility(View.VISIBLE);
						// The name is cleared first so a recycled row does not show a previous
						// hotel's city while the lookup runs.
						hotel_list_name.setText("");
						// The city lookup runs on zorroHandler's thread. The result comes back
						// through this holder's handler as HOTEL_LIST_NAME.
						SynoriaApplication.zorroHandler.post(new Runnable() {
							@Override
							public void run() {
								String address = CTopWnd.GetCityNameByPosition(hotel.getPointX(),hotel.getPointY());
								handler.sendMessage(handler.obtainMessage(HOTEL_LIST_NAME,address));
							}
						});
						// Check-in and check-out labels are the string resource followed by the
						// formatted filter date.
						hotel_list_checkin.setText(context.getString(R.string.sHotelCheckIn) + DateUtils.getHotelFilterStr(hotel.getCheckIn()));
						hotel_list_checkout.setText(context.getString(R.string.sHotelCheckOut) +DateUtils.getHotelFilterStr(hotel.getCheckOut()));
						break;
					// Only received rows show the not-supported placeholder, because sent holders
					// do not have those views.
					default://不支持能处理的消息类型
						if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
							noFunctionView.setVisibility(View.VISIBLE);
							noFunctionTripTv.setText(R.string.sMsgNotSupport);
						}
						break;
					}
				} catch (Exception e) {
				}

				break;
			// A recalled message hides the bubble and shows a centred notice naming the sender, or
			// "you" for the current user's own messages.
			case "msg_type_recall":
				special_text.setVisibility(View.VISIBLE);
				rl_chat.setVisibility(View.GONE);
				if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					special_text.setText(context.getString(R.string.sChatOtherRecall, bean.getFromUserNickName()));
				} else {
					special_text.setText(R.string.sChatYouRecall);
				}
				break;
			case "msg_type_img":
				imgView.setVisibility(View.VISIBLE);

				// Width and height are optional for received images. Without them the bubble keeps
				// its layout size.
				if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					try {
						JSONObject json = new JSONObject(bean.getContent());
						String thumbUrl = json.getString("thumbUrl");
						String imgUrl = json.getString("imgUrl");
						if (json.has("width") && json.has("height")) {
							int width = json.getInt("width");
							int height = json.getInt("height");
							showImageView(width, height);
						}
						// If the full image is already in the disk cache it is shown at once and
						// the mode set to 0. Otherwise the thumbnail loads first and its
						// completion callback requests the full image, so the bubble improves from
						// thumbnail to full picture.
						File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
						if (Tools.isFile(file)) {
							bitmapUtils.display(imgView, imgUrl);
							bean.downLoadMode = 0;
							progressBar.setVisibility(View.INVISIBLE);
							msgState.setVisibility(View.INVISIBLE);
						} else {
							bitmapUtils.display(imgView, thumbUrl, new BitmapLoadCallBack<BubbleImageView>() {

								@Override
								public void onLoadCompleted(BubbleImageView bubbleImageView, String s, Bitmap bitmap,
										BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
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
						// Set to the full URL because gallery entries for received images use
						// imgUrl, so a tap finds this picture's page.
						this.imgPath = imgUrl;

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Sent image. Here width and height are required, and a missing one is printed
					// and leaves the size unchanged.
					String thumbPath = bean.getMediaThumbNativePath();
					try {
						JSONObject json = new JSONObject(bean.getContent());
						int width = json.getInt("width");
						int height = json.getInt("height");
						showImageView(width, height);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An http thumbnail path means the image was already uploaded, so it is loaded
					// online. A device path is displayed from disk. Example: /sdcard/p.jpg
					// displays the native file.
					if (!TextUtils.isEmpty(thumbPath)) {
						if (thumbPath.contains("http://")) {
							getOnlineImge(bean);
						} else {

							bitmapUtils.display(imgView, bean.getMediaNativePath());
							this.imgPath = bean.getMediaNativePath();
						}

					} else {
						this.imgPath = bean.getMediaNativePath();
						bitmapUtils.display(imgView, bean.getMediaNativePath());

					}

				}
				break;
			case "msg_type_voice":
				// The voice bubble width and labels come from showVoiceView. A received voice that
				// is not already downloading is fetched on each bind, and downLoadVoice returns
				// early when the file already exists.
				rl_chat_voice.setVisibility(View.VISIBLE);
				showVoiceView();
				if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT && bean.downLoadMode != 2) {
					downLoadVoice();
				}
				break;
			case "msg_type_location":
				// "real_time_location_start" shows a tappable bubble. Any other location content
				// shows the end-of-sharing notice as centred text.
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
				rl_chat_video.setVisibility(View.VISIBLE);
				// Received video. The size, duration and first-frame URL are required, and the
				// dimensions are optional.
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
					// A sent video needs all four fields. If the content is not valid JSON, the
					// labels keep their previous values.
					try {
						JSONObject json = new JSONObject(bean.getContent());
						long size = json.getLong("videoSize");
						long duration = json.getLong("videoDuration");
						int width = json.getInt("width");
						int height = json.getInt("height");

						videoSize.setText("");
						videoDuration.setText("");
						videoSize.setText(UnitConvert.getVideoSize(size));
						videoDuration.setText(DateUtils.longToStr(duration, "mm:ss"));

						showVideoView(width, height);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The thumbnail path must not be null here. It is shown from disk or from its
					// URL.
					String path = bean.getMediaThumbNativePath();

					if (path.contains("http://")) {
						bitmapUtils.display(img_first_frame, chatBean.getMediaThumbNativePath());
					} else {
						bitmapUtils.display(img_first_frame, bean.getMediaThumbNativePath());
					}

					// For a sent video, mode 0 uploads on bind, 1 is done, 2 shows retry, and 3
					// shows the ring with cancel. Any other value is drawn as done.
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
			// The type field inside the content picks a share kind. Each branch shows exactly one
			// of the normal, circle and group image views.
			case "msg_type_share_poi":
				share_msg.setVisibility(View.VISIBLE);
				try {
					JSONObject obj = new JSONObject(bean.getContent());
					String type = obj.getString("type");
					if (type.equals("msg_type_poi")) {
						String poiName = obj.optString("m_strSimpleName","");
						if (!poiName.isEmpty()) {
							share_title.setText(poiName);
						} else {
							share_title.setText("");
						}
						String address = obj.optString("address","");
						if (!address.isEmpty()) {
							share_content.setText(address);
						} else {
							share_content.setText("");
						}
						share_group_img.setVisibility(View.GONE);
						share_normal_img.setVisibility(View.VISIBLE);
						share_circle_img.setVisibility(View.GONE);
						
						// The point's icon is chosen by ChatUtils.setPoiIcon from the type code
						// and static coordinates, each defaulting to 0 or empty.
						int m_poiType = obj.optInt("m_poiType",0);
						long m_nStaticLat =obj.optLong("m_nStaticLat");
						long m_nStaticLng =obj.optLong("m_nStaticLng");
						String m_sStaticName =obj.optString("m_sStaticName");
						ChatUtils.setPoiIcon(context, share_normal_img, m_poiType, m_nStaticLat, m_nStaticLng, m_sStaticName);
					} else if (type.equals("msg_type_boobuz")) {
						String nickName = obj.optString("nickName","");
						if (!nickName.isEmpty()) {
							share_title.setText(nickName);
						} else {
							share_title.setText(context.getString(R.string.sBoobuz));
						}
						String address = obj.optString("address","");
						if (!address.isEmpty()) {
							share_content.setText(address);
						} else {
							share_content.setText("");
						}
						share_group_img.setVisibility(View.GONE);
						share_normal_img.setVisibility(View.GONE);
						share_circle_img.setVisibility(View.VISIBLE);
						
						String userAvatar = obj.optString("userAvatar","");
						if (!TextUtils.isEmpty(userAvatar)) {
							bitmapUtils.display(share_circle_img, userAvatar);
						}
						
						// If the name or the avatar is missing, the user record for userId fills
						// both the title and the circle image.
						if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(userAvatar)) {
							long userId = obj.optLong("userId");
							Tools.fillUserInfo(context, userId, share_title, share_circle_img, null);
						}

					} else if (type.equals("msg_type_group")) {
						String roomJid = obj.optString("roomJid","");
						String roomName = obj.optString("roomName","");
						long roomId = obj.optLong("roomId",0);
						if (!roomName.isEmpty()) {
							share_title.setText(roomName);
						} else {
							share_title.setText(context.getString(R.string.sDefaultGroupName));
						}
						share_normal_img.setVisibility(View.INVISIBLE);
						share_circle_img.setVisibility(View.INVISIBLE);
						share_group_img.setVisibility(View.VISIBLE);
						// A group's avatar is assembled by GroupChatAvatarLogic from the room id
						// and JID.
						GroupChatAvatarLogic.getInstance().loadGroupImages(share_group_img, roomId, roomJid);
					} else if (type.equals("msg_type_snap")) {
						String poiName = obj.optString("m_strSimpleName","");
						if (!poiName.isEmpty()) {
							share_title.setText(poiName);
						} else {
							share_title.setText(context.getString(R.string.sMoments));
						}
						String address = obj.optString("address","");
						if (!address.isEmpty()) {
							share_content.setText(address);
						} else {
							share_content.setText("");
						}
						share_group_img.setVisibility(View.GONE);
						share_normal_img.setVisibility(View.VISIBLE);
						share_circle_img.setVisibility(View.GONE);
						String photoString = obj.optString("photoString","");
						bitmapUtils.display(share_normal_img, photoString);
					} else if (type.equals("msg_type_travelbook")) {

						String poiName = obj.optString("travelBookName","");
						if (!poiName.isEmpty()) {
							share_title.setText(poiName);
						} else {
							share_title.setText(context.getString(R.string.sTravelBook));
						}
						String address = obj.optString("travelBookContent","");
						if (!address.isEmpty()) {
							share_content.setText(address);
						} else {
							share_content.setText("");
						}
						share_group_img.setVisibility(View.GONE);
						share_normal_img.setVisibility(View.VISIBLE);
						share_circle_img.setVisibility(View.GONE);
						long picId = obj.optLong("photoId");
						final String m_sOnlineRelativePath = obj.optString("m_sOnlineRelativePath","");
						if (!TextUtils.isEmpty(m_sOnlineRelativePath)) {
							// Replaces the path's last character with "s/". Example: "photos/123/"
							// becomes "photos/123s/". The emptiness check above keeps substring in
							// range.
							String pathStr = m_sOnlineRelativePath.substring(0, m_sOnlineRelativePath.length() - 1) + "s/";
							bitmapUtils.display(share_normal_img, Tools.getOnlinePicUrl(pathStr, picId + "", false),new
                                    BitmapLoadCallBack<ImageView>() {
								@Override
								public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap,
															BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
									if(null != bitmap){
										imageView.setVisibility(View.GONE);
										share_normal_img.setVisibility(View.VISIBLE);
										share_normal_img.setImageBitmap(bitmap);
									}
								}

								@Override
								public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
									// The fallback picture is read by index from the theme's typed
									// array, and the array is recycled once the drawable has been
									// taken.
									TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
									Drawable typeArrayDrawable = typeArray.getDrawable(223);
									imageView.setImageDrawable(typeArrayDrawable);
									typeArray.recycle();
								}
							});
						}else{
							// With no online path, the themed fallback is shown without any
							// network request.
							TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
							Drawable typeArrayDrawable = typeArray.getDrawable(223);
							share_normal_img.setImageDrawable(typeArrayDrawable);
							typeArray.recycle();
						}
					} else if (type.equals("msg_type_trip")) {
						String poiName = obj.optString("tripName","");
						if (!poiName.isEmpty()) {
							share_title.setText(poiName);
						} else {
							share_title.setText(context.getString(R.string.sTrip));
						}
						String address = obj.optString("tripContent","");
						if (!address.isEmpty()) {
							share_content.setText(address);
						} else {
							share_content.setText("");
						}
						share_group_img.setVisibility(View.GONE);
						share_normal_img.setVisibility(View.VISIBLE);
						share_circle_img.setVisibility(View.GONE);
						long picId = obj.optLong("photoId");
						final String m_sOnlineRelativePath = obj.optString("m_sOnlineRelativePath","");
						if (!TextUtils.isEmpty(m_sOnlineRelativePath)) {
							String pathStr = m_sOnlineRelativePath.substring(0, m_sOnlineRelativePath.length() - 1) + "s/";
							bitmapUtils.display(share_normal_img, Tools.getOnlinePicUrl(pathStr, picId + "", false),new
                                    BitmapLoadCallBack<ImageView>() {
								@Override
								public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap,
										BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
									if(null != bitmap){
										imageView.setVisibility(View.GONE);
										share_normal_img.setVisibility(View.VISIBLE);
										share_normal_img.setImageBitmap(bitmap);
									}
								}

								@Override
								public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
									TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
									Drawable typeArrayDrawable = typeArray.getDrawable(222);
									imageView.setImageDrawable(typeArrayDrawable);
									typeArray.recycle();
								}
							});
						}else{
							TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
							Drawable typeArrayDrawable = typeArray.getDrawable(222);
							share_normal_img.setImageDrawable(typeArrayDrawable);
							typeArray.recycle();
						}
					} else {// 不能处理这类分享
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
				// These two types draw nothing beyond the reset row.
				case "msg_type_reserved_field":
				case "msg_type_nodisplay":
					break;
			// Call record. The icon depends on direction. The text depends on callDuration and
			// connState in the content.
			case "msg_type_video_call": {
                callView.setVisibility(View.VISIBLE);
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    callImg.setImageResource(com.synoria.buz.R.drawable.icon_chat_receive_video);
                } else {
                    callImg.setImageResource(com.synoria.buz.R.drawable.icon_chat_send_video);
                }

                String content = bean.getContent();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // If the content is not JSON, jsonObject stays empty and no duration is found.
                String callDuration = jsonObject.optString("callDuration", "");
                // With no duration, a "failed" connState shows the connection-failure text and
                // leaves the switch. Otherwise the cancel wording depends on direction. A duration
                // shows the formatted duration text.
                if(TextUtils.isEmpty(callDuration)){
					String connState = jsonObject.optString("connState", "");
					if ("failed".equals(connState)) {
						callTv.setText(R.string.sChatConnectFail);
						break;
					}
					if(bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT){
						callTv.setText(R.string.sChatCancelledByCaller);
					}else{
						callTv.setText(R.string.sCanceled);
					}
                }else{
					callTv.setText(Tools.formateString(R.string.sChatDurationWithColon,  new String[]{callDuration}));
                }
                break;
            }
			// Voice call record, drawn with the same rules as the video call above but with voice
			// icons.
			case "msg_type_voice_call":{
				callView.setVisibility(View.VISIBLE);
				if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					callImg.setImageResource(com.synoria.buz.R.drawable.icon_chat_send_receive_voice_call);
				} else {
					callImg.setImageResource(com.synoria.buz.R.drawable.icon_chat_send_voice);
				}

				String voiceContent = bean.getContent();
				JSONObject voiceJsonObject = new JSONObject();
				try {
					voiceJsonObject = new JSONObject(voiceContent);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String voiceCallDuration = voiceJsonObject.optString("callDuration", "");
				if(TextUtils.isEmpty(voiceCallDuration)){
					String connState = voiceJsonObject.optString("connState", "");
					if ("failed".equals(connState)) {
						callTv.setText(R.string.sChatConnectFail);
						break;
					}
					if(bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT){
						callTv.setText(R.string.sChatCancelledByCaller);
					}else{
						callTv.setText(R.string.sCanceled);
					}
				}else{
					callTv.setText(Tools.formateString(R.string.sChatDurationWithColon,  new String[]{voiceCallDuration}));
				}
				break;
			}
			// Any unlisted type shows the not-supported placeholder, and only on received rows.
			default://不支持能处理的消息类型
                if (bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
                    noFunctionView.setVisibility(View.VISIBLE);
                    noFunctionTripTv.setText(R.string.sMsgNotSupport);
                }
				break;
			}
			if (bean.getType() == "" && bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
				txt_name.setVisibility(View.VISIBLE);
				txt_name.setText(bean.getFromUserNickName());
			} else {
				txt_name.setVisibility(View.GONE);
			}
		}

		/**
		 * Fits the bubble to half the screen width, or half the screen height in landscape.
		 * Example: a 1080-wide portrait screen gives 540. A 1200x800 image becomes 540x360,
		 * 800x1200 becomes 360x540, and a square becomes 540x540.
		 */
		private void showImageView(int width, int height) {
			int maxImageViewWidth;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				maxImageViewWidth = Tools.getScreenHeight(context) / 2;
			} else {
				maxImageViewWidth = Tools.getScreenWidth(context) / 2;
			}
			int changeWidth;
			int changeHeight;
			if (width > height) {
				changeWidth = maxImageViewWidth;
				changeHeight = (int) (maxImageViewWidth / (width * 1.0) * height);
			} else if (width == height) {
				changeWidth = maxImageViewWidth;
				changeHeight = maxImageViewWidth;
			} else {
				changeHeight = maxImageViewWidth;
				changeWidth = (int) (maxImageViewWidth / (height * 1.0) * width);
			}
			// The cast assumes imgView sits in a FrameLayout. The placeholder is set so the old
			// bitmap is hidden until the new one loads.
			android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) imgView
					.getLayoutParams();
			
			params.width = changeWidth;
			params.height = changeHeight;
			imgView.setLayoutParams(params);
			imgView.setImageResource(R.drawable.bg);
		}

		/**
		 * Same sizing as showImageView, applied to the first-frame container, whose parent must be
		 * a RelativeLayout.
		 */
		private void showVideoView(int width, int height) {
			int maxImageViewWidth;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				maxImageViewWidth = Tools.getScreenHeight(context) / 2;
			} else {
				maxImageViewWidth = Tools.getScreenWidth(context) / 2;
			}
			int changeWidth;
			int changeHeight;
			if (width > height) {
				changeWidth = maxImageViewWidth;
				changeHeight = (int) (maxImageViewWidth / (width * 1.0) * height);
			} else if (width == height) {
				changeWidth = maxImageViewWidth;
				changeHeight = maxImageViewWidth;
			} else {
				changeHeight = maxImageViewWidth;
				changeWidth = (int) (maxImageViewWidth / (height * 1.0) * width);
			}
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) rl_first_frame
					.getLayoutParams();

			params.width = changeWidth;
			params.height = changeHeight;
			rl_first_frame.setLayoutParams(params);
			img_first_frame.setImageResource(R.drawable.bg);
		}

		/**
		 * The bean is marked 3 and saved before the request starts, so a redraw during the
		 * download shows progress and setData keeps this bean.
		 */
		private void downloadFile(final ChatMsgBean bean, final int position) {
			msgState.setImageResource(0);
			msgState.setImageResource(com.synoria.buz.R.drawable.icon_location_delete);
			file_progress_bar.setVisibility(View.VISIBLE);
			file_progress_bar.setMax(0);
			file_progress_bar.setProgress(0);
			bean.downLoadMode = 3;
			list.set(position, bean);
			ChatOperDb.getInstance().updateChatMsg2(bean);
			
			String fileUrl = "";
			try {
				JSONObject obj = new JSONObject(bean.getContent());
				fileUrl = obj.getString("fileUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtils http = new HttpUtils();
			// The file is saved under the app file directory with the URL's last segment as its
			// name. Example: ".../docs/report.pdf" gives "report.pdf".
			File file = new File(Tools.getFilePath(context), fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
			HttpHandler<File> httpHandler = http.download(fileUrl, file.getAbsolutePath(), true, true,
					new RequestCallBack<File>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							// Totals are cast to int, so a size above Integer.MAX_VALUE bytes
							// wraps around.
							bean.max = (int) total;
							bean.progress = (int) current;
							ChatOperDb.getInstance().updateChatMsg2(bean);
							msg = handler.obtainMessage(FILE_DOWNLOADING, position, 0, bean);
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(HttpException error, String s) {
							bean.downLoadMode = 2;
                            ChatOperDb.getInstance().updateChatMsg2(bean);
							msg = handler.obtainMessage(FILE_DOWNLOAD_FAILURE, position, 0, bean);
							handler.sendMessage(msg);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// Storing the downloaded path lets a tap on the file open it.
							bean.downLoadMode = 1;
							bean.setMediaNativePath(responseInfo.result.getPath());
							ChatOperDb.getInstance().updateChatMsg2(bean);
							msg = handler.obtainMessage(FILE_DOWNLOAD_SUCCESS, position, 0, bean);
							handler.sendMessage(msg);
						}
					});
			// The request handle is kept on the bean so acceptViewStateClick mode 3 can cancel it.
			bean.setHttpHandler(httpHandler);
			list.set(position, bean);
		}

		//断点续传
		private void resumeUploadFile(final ChatMsgBean bean, final int position) {
			// bak6 holds the transfer id saved by uploadFile. A non-numeric value makes parseInt
			// throw, and transferUtility must be set.
			final TransferObserver transferObserver = transferUtility.resume(Integer.parseInt(bean.getBak6()));
			transferObserver.setTransferListener(new TransferListener() {

				@Override
				public void onStateChanged(int i, TransferState transferState) {
					if (transferState.equals(TransferState.COMPLETED)) {
						// After the file is stored, the message carrying its URL is sent on a
						// background thread; the row shows it sent once that message is out.
						final String fileUrl = AmazonS3Util.fileUrl(transferObserver.getBucket(), transferObserver.getKey());
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject obj = new JSONObject(bean.getContent());
									String fileName = obj.getString("fileName");
									long fileSize = obj.getLong("fileSize");
									ChatLogic.getInstance().sendMsgFile(bean, bean.getFromUserId(), fileUrl, fileName, fileSize,
											new ChatLogic.SendMsgCallback() {
												@Override
												public void onSuccess(Object obj, String msgBody, long time, String historyServerMsgId) {
													bean.setContent(msgBody);
													bean.setBak8(historyServerMsgId);
													bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
													bean.downLoadMode = 1;
												}

												@Override
												public void onFailed(Object obj) {
													bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
													bean.downLoadMode = 2;
												}
											});
									// The handler code is chosen from downLoadMode as it stands
									// when sendMsgFile returns. Success is reported only if
									// onSuccess has already set the mode to 1, and any other value
									// is reported as failure.
									ChatOperDb.getInstance().updateChatMsg2(bean);
									handler.sendMessage(handler.obtainMessage(bean.downLoadMode == 1 ? FILE_UPLOAD_SUCCESS : FILE_UPLOAD_FAILURE, position, 0, bean));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// A failed transfer marks the bean 2, stores it, posts the failure to the row
					// and saves it.
					if (transferState.equals(TransferState.FAILED) && transferState.equals(TransferState.FAILED)) {
						bean.downLoadMode = 2;
						list.set(position, bean);
						Message msg = handler.obtainMessage(FILE_UPLOAD_FAILURE, position, 0, bean);
						handler.sendMessage(msg);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					// Example: 3,000,000 of 12,000,000 bytes fills a quarter of the bar. Both
					// values are cast to int before storing.
					bean.progress = (int) bytesCurrent;
					bean.max = (int) bytesTotal;
					list.set(position, bean);
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message msg = handler.obtainMessage(FILE_UPLOADING, position, 0, bean);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int i, Exception e) {
				}
			});
		}

		/**
		 * Marks the bean 3 and saves it before the transfer starts. It then uploads the local file
		 * under the "chat" folder through AmazonS3Util and shows the bar with a cancel icon.
		 */
		private void uploadFile(final ChatMsgBean bean, final int position) {
			bean.downLoadMode = 3;
			list.set(position, bean);
			ChatOperDb.getInstance().updateChatMsg2(bean);
			
			file_progress_bar.setVisibility(View.VISIBLE);
			file_progress_bar.setProgress(0);
			file_progress_bar.setMax(0);
			msgState.setVisibility(View.VISIBLE);
			msgState.setImageResource(com.synoria.buz.R.drawable.icon_location_delete);
			File file = new File(bean.getMediaNativePath());
			TransferObserver transferObserver = AmazonS3Util.transferUtiluploadFile(file.getName(), file, "chat", new AmazonS3Util.MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
					if (newState.equals(TransferState.COMPLETED)) {
						// The public URL is built from the bucket and the key reported by the
						// transfer. Sending the message that carries it runs on a new thread.
						final String fileUrl = AmazonS3Util.fileUrl(bucket, fileKey);

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject obj = new JSONObject(bean.getContent());
									String fileName = obj.getString("fileName");
									long fileSize = obj.getLong("fileSize");
									ChatLogic.getInstance().sendMsgFile(bean, bean.getFromUserId(), fileUrl, fileName, fileSize,
											new ChatLogic.SendMsgCallback() {
												@Override
												public void onSuccess(Object obj, String msgBody, long time, String historyServerMsgId) {
													bean.setContent(msgBody);
													bean.setBak8(historyServerMsgId);
													bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
													bean.downLoadMode = 1;
												}

												@Override
												public void onFailed(Object obj) {
													bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
													bean.downLoadMode = 2;
												}
											});
									ChatOperDb.getInstance().updateChatMsg2(bean);
									// As in resumeUploadFile, the row hears success only when
									// downLoadMode already reads 1 after sendMsgFile returns.
									handler.sendMessage(handler.obtainMessage(bean.downLoadMode == 1 ? FILE_UPLOAD_SUCCESS : FILE_UPLOAD_FAILURE, position, 0, bean));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// A failed transfer is stored as mode 2, so the state icon then offers a
					// retry.
					if (newState.equals(TransferState.FAILED)) {
						bean.downLoadMode = 2;
						list.set(position, bean);
						Message msg = handler.obtainMessage(FILE_UPLOAD_FAILURE, position, 0, bean);
						handler.sendMessage(msg);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					bean.progress = (int) bytesCurrent;
					bean.max = (int) bytesTotal;
					list.set(position, bean);
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message msg = handler.obtainMessage(FILE_UPLOADING, position, 0, bean);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int id, Exception ex) {

				}

                @Override
                public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> mapFileExists, String tip) {
                }
            });
			// The transfer id is saved in bak6 and in the database, so cancel and resume can find
			// this transfer later.
			bean.setBak6(transferObserver.getId() + "");
			list.set(position, bean);
			ChatOperDb.getInstance().updateChatMsg2(bean);
		}

		/**
		 * Used for sent images whose thumbnail path is a URL. The bean is in mode 2 with the
		 * spinner while loading and in mode 0 once the thumbnail or the cached full image is
		 * shown.
		 */
		private void getOnlineImge(ChatMsgBean bean) {
			try {
				JSONObject imgJson = new JSONObject(bean.getContent());
				final String thumbUrl = imgJson.getString("thumbUrl");
				final String imgUrl = imgJson.getString("imgUrl");
				this.imgPath = imgUrl;
				imgView.setImageResource(R.drawable.bg);
				bean.downLoadMode = 2;
				progressBar.setVisibility(View.VISIBLE);
				File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
				if (Tools.isFile(file)) {// 已下载显示大图
					bitmapUtils.display(imgView, imgUrl);
					bean.downLoadMode = 0;
					progressBar.setVisibility(View.INVISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				} else {
					bitmapUtils.display(imgView, thumbUrl, new BitmapLoadCallBack<BubbleImageView>() {

						@Override
						public void onLoadCompleted(BubbleImageView bubbleImageView, String s, Bitmap bitmap,
								BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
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
		 * Maps the mode to the status icons and then shows the first frame, from the disk cache
		 * when present, otherwise over the network. The mode is set to 0 once the frame is shown.
		 */
		private void getOnlineVideoFirstFrame(ChatMsgBean bean) {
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
				String firstFrameThumbUrl = json.getString("firstFrameThumbUrl");
				File file = bitmapUtils.getBitmapFileFromDiskCache(firstFrameThumbUrl);
				if (Tools.isFile(file)) {
					bitmapUtils.display(img_first_frame, firstFrameThumbUrl);
					bean.downLoadMode = 0;
					progressBar.setVisibility(View.INVISIBLE);
					msgState.setVisibility(View.INVISIBLE);
				} else {
					bitmapUtils.display(img_first_frame, firstFrameThumbUrl,
							new BitmapLoadCallBack<BubbleImageView>() {
								@Override
								public void onLoadCompleted(BubbleImageView bubbleImageView, String s, Bitmap bitmap,
										BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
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
		 * Every long-press target opens the action menu for the bound bean. Returning true
		 * consumes the event, and upReturn makes txt_msg swallow the release.
		 */
		@Override
		public boolean onLongClick(View v) {

			showChatDialog(chatPosition, chatBean, chatView);
			upReturn = true;
			return true;
		}

		/**
		 * Dispatches on the clicked view's id. All listed views belong to this holder, so chatBean
		 * is the message they show.
		 */
		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			// Parses the hotel filter and hands it to Tools.changeSendHotelListFilterBean. It then
			// moves the map camera on zorroHandler's thread before mHandler opens the hotel list
			// screen. Any exception is swallowed.
			case com.synoria.buz.R.id.hotel_list:
				try {
					Gson gson = new Gson();
					final HotelFilterMsgBean hotel = gson.fromJson(chatBean.getContent(), HotelFilterMsgBean.class);
					SearchResultClickEvent clickEvent = new SearchResultClickEvent();
					clickEvent.setX(hotel.getPointX());
					clickEvent.setY(hotel.getPointY());
					int cityId = CTopWnd.GetPackageIdByPt(hotel.getPointX(),hotel.getPointY());
					clickEvent.setCityId(cityId);
					clickEvent.setFinish(false);
					Tools.changeSendHotelListFilterBean(hotel);
					SynoriaApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							CTopWnd.SetPosition(hotel.getPointX(), hotel.getPointY());
							CTopWnd.SetPosStyle(2);
							CTopWnd.SetLevel(6.0f);
							CTopWnd.SetMode(0);
							CTopWnd.SetAngle(0.f);
							Message message = new Message();
							message.what = JUMP_2_TRIPSHARE_HOTEL;
							message.obj = hotel;
							mHandler.sendMessage(message);
						}
					});
				} catch (Exception e) {

				}
				break;
			// Starts a call of the same kind as the record to the sender of the message.
			case com.synoria.buz.R.id.call_view:
				try {
					MediaLogic.getInstance().startCall(context, chatBean.getFromUserId(), chatBean.getFromUserNickName(),
							chatBean.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Opens the contact page: the sender's for received rows, or the recipient's id
				// and name with a local avatar path built from the current user's id for sent
				// rows.
				case com.synoria.buz.R.id.circle_head:
					if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {

						ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getFromUserId(), chatBean.getFromUserNickName(),
								chatBean.getFromUserImgUrl(), 0);
					} else {
						String nativeImgUrl = FileUtils.getPath(SettingUtil.getInstance().getUserId(), context);
						ContactLogic.getInstance().jump2contactInfoPage(context, chatBean.getToUserId(), chatBean.getToUserNickName(), nativeImgUrl, 0);
					}
					break;
				// The state icon means different things by direction, so received and sent taps go
				// to separate handlers.
				case com.synoria.buz.R.id.msg_state:
					if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
						acceptViewStateClick();
					} else {
						sendViewStateClick();
					}
					break;
				// Builds a share dialog for the app identifier and keeps it in the field. The two
				// share ids pass 0 or 1 to Tools.wechatShare, "more" opens a generic share with
				// the screen title, and "download" switches to that app.
				case com.synoria.buz.R.id.share_app_view:
					dialog = new ShareAppDialog(context);
					dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
						@Override
						public void onClick(int id) {
							switch (id) {
							case R.id.cancel:
								dialog.dismiss();
								break;
							case com.synoria.buz.R.id.share_wx_friend:
								Tools.wechatShare(context, chatBean.getContent(),0);
								dialog.dismiss();
								break;
							case com.synoria.buz.R.id.share_wx_moment:
								Tools.wechatShare(context, chatBean.getContent(),1);
								dialog.dismiss();
								break;
							case com.synoria.buz.R.id.more:
								String shareContent = context.getString(R.string.sharetext_buzz);
								Tools.shareMsg(context, ""+((Activity)context).getTitle(),"",shareContent, null);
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
				// Opens the file only when a local path is known, which means a downloaded or
				// locally sent file.
				case com.synoria.buz.R.id.file:
					if (!TextUtils.isEmpty(chatBean.getMediaNativePath())) {
						FileUtils.openFile(context, new File(chatBean.getMediaNativePath()));
					}
					break;
				// Only received start bubbles react. A non-zero realTimeLocId means a share is
				// already running. Otherwise the callback, which must have been set through
				// setRealTimeLocationCallback, starts one.
				case com.synoria.buz.R.id.real_time_loc_start:
					if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
						if (SynoriaApplication.realTimeLocId != 0) {
							Tools.showToast(R.string.sMultiShareLocationTip);
						} else {
							realTimeLocationCallback.realtime();
						}
					}
					break;

				// Routes by the share kind in the content: user profile, join group, travel book,
				// trip, or point details built from the stored fields for any other kind.
				case com.synoria.buz.R.id.share_msg:
					try {
						JSONObject obj = new JSONObject(chatBean.getContent());
						String type = obj.getString("type");
						if (type.equals("msg_type_boobuz")) {
							long userId = obj.optLong("userId");
							List<Long> userIds = new LinkedList<Long>();
							userIds.add(userId);
							ContactLogic.jump2ContactInfopage(context, userIds, userId, null);
						} else if (type.equals("msg_type_group")) {
							Intent qrIntent = new Intent(context,AddGroupChatActivity.class);
							qrIntent.putExtra("roomJid", obj.optString("roomJid"));
							qrIntent.putExtra("roomId",""+ obj.optLong("roomId"));
							qrIntent.putExtra("roomName", obj.optString("roomName"));
							context.startActivity(qrIntent);
						} else if (type.equals("msg_type_travelbook")) {
							InfoBarItem infoBarItem = new InfoBarItem();
							infoBarItem.m_fx = obj.optDouble("m_fx",0);
							infoBarItem.m_fy = obj.optDouble("m_fy",0);
							// The travel book id is read as a long and narrowed to int for the
							// point id.
							infoBarItem.m_nPoiId =  (int)obj.optLong("travelBookId");
							infoBarItem.m_OrigPoitype = obj.optInt("m_poiType",0);
							infoBarItem.m_strSimpleName = obj.optString("travelBookName");
							infoBarItem.m_strResultText = obj.optString("travelBookName");
							infoBarItem.m_nSmallPicId = obj.optLong("photoId");
							ChatUtils.jump2TravelBook(context, infoBarItem);
						} else if (type.equals("msg_type_trip")) {
							InfoBarItem infoBarItem = new InfoBarItem();
							infoBarItem.m_fx = obj.optDouble("m_fx",0);
							infoBarItem.m_fy = obj.optDouble("m_fy",0);
							infoBarItem.m_nPoiId =  (int)obj.optLong("tripId");
							infoBarItem.m_OrigPoitype = obj.optInt("m_poiType",0);
							infoBarItem.m_strSimpleName = obj.optString("tripName");
							infoBarItem.m_strResultText = obj.optString("tripContent");
							infoBarItem.m_nSmallPicId = obj.optLong("photoId");
							infoBarItem.m_lTripId =  obj.optLong("tripId");
							ChatUtils.jump2Trip(context, infoBarItem);
						} else {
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
							infoBarItem.snapShotId = obj.optInt("snapshotId",0);
							ChatUtils.jump2Poi(context, infoBarItem);
						}
						
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				// Reads the text aloud when opened from navigation. Otherwise the raw content goes
				// to the full-text screen.
				case com.synoria.buz.R.id.text_view:
					if (isFromNavi) {
						SynoriaApplication.m_topWnd.JavaSpeak(txt_msg.getText().toString(), 0);
					} else {
						Intent intent = new Intent(context, ShowChatTextActivity.class);
						intent.putExtra("text", chatBean.getContent());
						context.startActivity(intent);

					}
					break;
				// Rebuilds the gallery from the whole list and opens it at the entry whose URL
				// equals imgPath. The loop does not stop, so the last equal entry wins. Example:
				// entries A, B, A open at index 2, and no match opens at 0.
				case com.synoria.buz.R.id.imgView:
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
					imgIntent.putExtra("linePictures", (Serializable) onLinePhoto);
					imgIntent.setClass(context, ImgPreviewActivity.class);
					context.startActivity(imgIntent);
					break;
				// The first frame and the play button both open the gallery at this video.
				case com.synoria.buz.R.id.img_first_frame:
					playVideo();
					break;
				case com.synoria.buz.R.id.img_play_video:
					playVideo();
					break;
				// The retry icon restarts the upload for the bound bean at its position.
				case com.synoria.buz.R.id.img_fail_video:
					uploadvideo(chatBean, chatPosition);
					break;
				// Cancels the transfer whose id is in bak6 and draws the failed state at once,
				// saving mode 2. The transfer listener's CANCELED branch also reports failure.
				case com.synoria.buz.R.id.cancel_video:
					transferUtility.cancel(Integer.parseInt(chatBean.getBak6()));
					img_play_video.setVisibility(View.GONE);
					img_fail_video.setVisibility(View.VISIBLE);
					roundProgressBarFL.setVisibility(View.GONE);
					cancel_video.setVisibility(View.GONE);
					chatBean.downLoadMode = 2;
					ChatOperDb.getInstance().updateChatMsg2(chatBean);
					break;

				default:
					break;
				}

		}

		/**
		 * Tap on a received row's state icon. Voice retries its download. A file downloads in mode
		 * 0 or 2 and cancels in mode 3. Other types do nothing.
		 */
		private void acceptViewStateClick() {
			switch (chatBean.getType()) {
			case "msg_type_text":
				break;
			case "msg_type_voice":
				msgState.setVisibility(View.INVISIBLE);
				downLoadVoice();
				break;
			case "msg_type_video":
				break;
			case "msg_type_img":
				break;
			case "msg_type_share_app":
				break;
			case "msg_type_file":
				switch (chatBean.downLoadMode) {
				case 0:
					downloadFile(chatBean, chatPosition);
					break;

				case 2:
					downloadFile(chatBean, chatPosition);
					break;
				// The stored request handle is null-checked. The row is marked failed and saved
				// whether or not a handle was found.
				case 3:
					HttpHandler<File> httpHandler = chatBean.getHttpHandler();
					if (null != httpHandler) {
						httpHandler.cancel();
					}
					msgState.setVisibility(View.VISIBLE);
					msgState.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
					file_progress_bar.setVisibility(View.INVISIBLE);
					chatBean.downLoadMode = 2;
					ChatOperDb.getInstance().updateChatMsg2(chatBean);
					break;

				default:
					break;
				}
				break;
			case "msg_type_share_poi":
				break;
			default:
				break;
			}
		}

		/**
		 * Tap on a sent row's state icon. Files upload in mode 0 or 2 and cancel in mode 3. Every
		 * other type shows the spinner and resends through ChatLogic by type.
		 */
		private void sendViewStateClick() {
			switch (chatBean.getType()) {
				case "msg_type_file":
					switch (chatBean.downLoadMode) {
					case 0:
						uploadFile(chatBean, chatPosition);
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
						ChatOperDb.getInstance().updateChatMsg2(chatBean);
						break;

					default:
						break;
				}
                break;

            default:
				// The spinner is shown before the type check, so it appears for every non-file
				// type, including types with no resend call.
				progressBar.setVisibility(View.VISIBLE);
				msgState.setVisibility(View.GONE);
				String msgType = chatBean.getType();
				if ("msg_type_text".equals(msgType)) {
					ChatLogic.getInstance().reSendMsgText(chatBean);
				} else if ("msg_type_img".equals(msgType)) {
					ChatLogic.getInstance().reSendMsgImg(chatBean);
				} else if ("msg_type_video".equals(msgType)) {
					ChatLogic.getInstance().reSendMsgVideo(chatBean);
				} else if ("msg_type_voice".equals(msgType)) {
					ChatLogic.getInstance().reSendMsgVoice(chatBean);
		        } else if ("msg_type_reserved_field".equals(msgType)) {
		        } else if ("msg_type_nodisplay".equals(msgType)) {
		        } else if ("msg_type_share_poi".equals(msgType)) {
					ChatLogic.getInstance().reSendSharePoiMsg(chatBean);
				}
			}
		}

		/**
		 * Opens the gallery at this message's video. The path is taken from the bean or from the
		 * content JSON.
		 */
		private void playVideo() {
			onLinePhoto.clear();
			setOnLinePhoto(list);
			Intent videoIntent = new Intent();
			int videoclickPos = 0;
			String videoUrl = "";
			try {
				// A missing local path means the video is read from the content's videoUrl.
				if (chatBean.getMediaNativePath() == null) {
					JSONObject json = new JSONObject(chatBean.getContent());
					videoUrl = json.getString("videoUrl");
				} else {
					videoUrl = chatBean.getMediaNativePath();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The first entry whose video URL matches wins. With no match the gallery opens at 0.
			for (int i = 0; i < onLinePhoto.size(); i++) {

				String url = onLinePhoto.get(i).getVideoUrl();

				if (url != null) {
					String video = videoUrl;
					if (videoUrl.contains("file://")) {
						video = videoUrl.substring(7);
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

		// 断点续传
		public void resumeUploadvideo(final ChatMsgBean bean, final int position) {
			final TransferObserver transferObserver = transferUtility.resume(Integer.parseInt(bean.getBak6()));
			transferObserver.setTransferListener(new TransferListener() {
				@Override
				public void onStateChanged(int i, TransferState transferState) {
					if (transferState.equals(TransferState.COMPLETED)) {
						final String videoUrl = AmazonS3Util.fileUrl(transferObserver.getBucket(), transferObserver.getKey());

						new Thread(new Runnable() {
							@Override
							public void run() {
								// The first frame is uploaded on this worker thread, and its URL
								// is ready before sendMsgVideo runs. The thumbnail path must not
								// be null.
								File firstFrameFile = new File(bean.getMediaThumbNativePath());
								String firstFrameUrl = AmazonS3Util.uploadFile(firstFrameFile, firstFrameFile.getName());
								ChatLogic.getInstance().sendMsgVideo(bean, firstFrameUrl, videoUrl,
										new ChatLogic.SendMsgCallback() {

											@Override
											public void onSuccess(Object obj, String msgBody, long time,
													String historyServerMsgId) {
												bean.setContent(msgBody);
												bean.setBak8(historyServerMsgId);
												bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
												bean.downLoadMode = 1;
											}

											@Override
											public void onFailed(Object obj) {
												bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
												bean.downLoadMode = 2;
											}
										});
								ChatOperDb.getInstance().updateChatMsg2(bean);
								handler.sendMessage(handler.obtainMessage(bean.downLoadMode == 1 ? VIDEO_UPLOAD_SUCCESS : VIDEO_UPLOAD_FAILURE, position, 0, bean));
							}
						}).start();
					}
					// FAILED and CANCELED both end as mode 2 with a failure post.
					// WAITING_FOR_NETWORK keeps mode 3 and posts nothing, so the ring stays.
					if (transferState.equals(TransferState.FAILED)) {
						bean.downLoadMode = 2;
						list.set(position, bean);
						Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
						handler.sendMessage(msg);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
					if (transferState.equals(TransferState.CANCELED)) {
						bean.downLoadMode = 2;
						list.set(position, bean);
						Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
						handler.sendMessage(msg);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}

					if (transferState.equals(TransferState.WAITING_FOR_NETWORK)) {
						bean.downLoadMode = 3;
						list.set(position, bean);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					bean.progress = (int) bytesCurrent;
					bean.max = (int) bytesTotal;
					list.set(position, bean);
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message msg = handler.obtainMessage(VIDEO_UPLOADING, position, 0, bean);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int i, Exception e) {
				}
			});
		}

		/**
		 * Marks the bean 3 and saves it, uploads the clip under "chat", and on completion sends
		 * the video message with the first-frame and clip URLs.
		 */
		public void uploadvideo(final ChatMsgBean bean, final int position) {
			bean.downLoadMode = 3;
			list.set(position, bean);
			ChatOperDb.getInstance().updateChatMsg2(bean);

			Debuglog.i("sendVideoTime", "adapter video=" + bean.getTime());
			File file = new File(bean.getMediaNativePath());
			TransferObserver transferObserver = AmazonS3Util.transferUtiluploadFile(file.getName(), file, "chat", new AmazonS3Util.MyTransferListener() {
				@Override
				public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
					Debuglog.i("onStateChanged", newState.toString());
					if (newState.equals(TransferState.COMPLETED)) {
						final String videoUrl = AmazonS3Util.fileUrl(bucket, fileKey);

						new Thread(new Runnable() {
							@Override
							public void run() {
								File firstFrameFile = new File(bean.getMediaThumbNativePath());
								String firstFrameUrl = AmazonS3Util.uploadFile(firstFrameFile, firstFrameFile.getName());
								ChatLogic.getInstance().sendMsgVideo(bean, firstFrameUrl, videoUrl,
										new ChatLogic.SendMsgCallback() {

											@Override
											public void onSuccess(Object obj, String msgBody, long time,
																  String historyServerMsgId) {
												bean.setContent(msgBody);
												bean.setBak8(historyServerMsgId);
												bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
												bean.downLoadMode = 1;
											}

											@Override
											public void onFailed(Object obj) {
												bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
												bean.downLoadMode = 2;
											}
										});
								ChatOperDb.getInstance().updateChatMsg2(bean);
								// The row hears success only if onSuccess has set mode 1 by the
								// time sendMsgVideo returns.
								handler.sendMessage(handler.obtainMessage(bean.downLoadMode == 1 ? VIDEO_UPLOAD_SUCCESS : VIDEO_UPLOAD_FAILURE, position, 0, bean));
							}
						}).start();
					}
					if (newState.equals(TransferState.FAILED)) {
						bean.downLoadMode = 2;
						list.set(position, bean);
						Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
						handler.sendMessage(msg);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
					if (newState.equals(TransferState.CANCELED)) {
						bean.downLoadMode = 2;
						list.set(position, bean);
						Message msg = handler.obtainMessage(VIDEO_UPLOAD_FAILURE, position, 0, bean);
						handler.sendMessage(msg);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}

					// Waiting for network keeps the bean in progress, so setData and fillView do
					// not start a second upload.
					if (newState.equals(TransferState.WAITING_FOR_NETWORK)) {
						bean.downLoadMode = 3;
						list.set(position, bean);
						ChatOperDb.getInstance().updateChatMsg2(bean);
					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					bean.progress = (int) bytesCurrent;
					bean.max = (int) bytesTotal;
					list.set(position, bean);
					ChatOperDb.getInstance().updateChatMsg2(bean);
					Message msg = handler.obtainMessage(VIDEO_UPLOADING, position, 0, bean);
					handler.sendMessage(msg);
				}

				@Override
				public void onError(int id, Exception ex) {

				}

                @Override
                public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> mapFileExists, String tip) {
                }
            });
			// The transfer id is saved in bak6 so cancel_video and resumeUploadvideo can find it.
			bean.setBak6(transferObserver.getId() + "");
			list.set(position, bean);
			ChatOperDb.getInstance().updateChatMsg2(bean);
		}

		/**
		 * bean is fixed at the start, so the callbacks can compare it with chatBean and touch the
		 * widgets only while this holder still shows the same message.
		 */
		private void downLoadVoice() {
			final ChatMsgBean bean = chatBean;
			try {
				JSONObject json = new JSONObject(chatBean.getContent());
				final String voiceUrl = json.getString("voiceUrl");
				// The name keeps the slash. Example: ".../v/abc.amr" gives "/abc.amr", and File
				// joins it under the voice directory.
				final File voiceFile = new File(Tools.getVoicePath(context),
						voiceUrl.substring(voiceUrl.lastIndexOf("/")));
				// If the file is already on disk, only the path is recorded and saved. The mode is
				// not changed.
				if (Tools.isFile(voiceFile)) {
					chatBean.setMediaNativePath(voiceFile.getAbsolutePath());
					ChatOperDb.getInstance().updateChatMsg2(chatBean);
				} else {
					// For voice, mode 2 means downloading, 1 means failed, and 0 means done. These
					// meanings differ from those used for files.
					chatBean.downLoadMode = 2;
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
							// On failure the partial file is deleted, so the next isFile check
							// does not mistake it for a complete recording.
							bean.downLoadMode = 1;
							Tools.deleteFile(voiceFile);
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
							ChatOperDb.getInstance().updateChatMsg2(bean);
						}
					});
				}
			} catch (JSONException e) {
			}
		}

		/**
		 * The content's duration is in milliseconds. It sets the bubble width, the seconds label
		 * and, for received messages, the unread dot and icons.
		 */
		private void showVoiceView() {
			try {
				JSONObject json = new JSONObject(chatBean.getContent());
				String duration = json.getString("duration");
				long time = Long.parseLong(duration);
				RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
				// The width is 70 plus 150 times the sine of half-minutes times pi, in dp.
				// Example: 0 s gives 70, 30 s gives about 176, and 60 s gives 220. Beyond 60 s the
				// sine falls again, so 120 s gives 70.
				para.width = Tools
						.dp2Px(context,
								70 + 150 * (float) Math.sin((float) ((((int) (time / 1000)) / 60.0f) / 2
										* Math.PI)));
				voiceView.setLayoutParams(para);
				
				// Whole seconds followed by a double quote. Example: 4500 ms shows 4".
				int i = (int) (time / 1000);
				soundView.setText((i) + "");
				soundView.append("\"");
				// The unread dot exists only in the received layout, so it is changed only for
				// received messages.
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
		 * The parameter chatBean hides the field of the same name. Menu actions use the bean bound
		 * when the long press happened, while translation targets chatView and the view argument.
		 */
		private void showChatDialog(int position, final ChatMsgBean chatBean,
				final View view) {
			final ChatMsgDialog chatMsgDialog = new ChatMsgDialog(context,
					chatBean.getType());
			
			chatMsgDialog
					.isShowForwardView(chatBean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS
							|| chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT);

			// The save path is computed once when the menu opens. The save action reuses it, so it
			// is not re-checked.
			String path = isShowSaveView();

			chatMsgDialog.isShowSaveView(path != null ? true : false);

			if (chatBean.getType().equals("msg_type_text")) {
				if (chatBean.getContent() != null
						&& !chatBean.getContent().contains("[/g")) {
					chatMsgDialog.showTranslateView(chatBean);
				}
			}
			if (chatBean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
				chatMsgDialog.showRecallView();
			}
			if(chatBean.getType().equals("msg_type_video_call")||chatBean.getType().equals("msg_type_voice_call")){
				// Call records hide copy, forward, recall, translate and save, which leaves delete
				// and cancel.
				chatMsgDialog.setGoneView(com.synoria.buz.R.id.copy_view,com.synoria.buz.R.id.forward_view,com.synoria.buz.R.id.recall_view,com.synoria.buz.R.id.translate_view,com.synoria.buz.R.id.save_view);
			}
			chatMsgDialog.showDelDialog(new ChatMsgDialog.ChatDialogCallback() {
				@Override
				public void onClickBack(int id) {
					switch (id) {
					case R.id.cancel_view:
						chatMsgDialog.dismiss();
						break;
					// Removes only the database row. The adapter list and the drawn row are not
					// changed here.
					case com.synoria.buz.R.id.del_view:
						ChatOperDb.getInstance().delChatMsgById(chatBean.getId());
						chatMsgDialog.dismiss();
						break;
					// After confirmation, every message between the two user ids is deleted on a
					// background thread.
					case com.synoria.buz.R.id.delete_all_view:
						AlertDialog dialog = new AlertDialog.Builder(context)
								.setMessage(
										context.getString(R.string.sConfirmToDelete))
								.setPositiveButton(
										context.getString(R.string.sYes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														ChatOperDb.getInstance().delChatMsgs(
																chatBean.getFromUserId(),
																chatBean.getToUserId());
													}
												}).start();
												dialog.dismiss();
											}
										})
								.setNegativeButton(
										context.getString(R.string.sNo),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										}).create();
						dialog.show();
						chatMsgDialog.dismiss();
						break;
					// Toggles the translation. If it is shown, the flag is cleared but bak4 is
					// kept, so showing it again needs no request. Otherwise the cached bak4 is
					// shown, or a new translation is requested.
					case com.synoria.buz.R.id.translate_view:
						if (chatBean.getBak5() != null
								&& chatBean.getBak5().equals("translate")) {
							chatBean.setBak5("");
							chatView.findViewById(com.synoria.buz.R.id.translate_view)
									.setVisibility(View.GONE);
							ChatOperDb.getInstance().updateChatMsg2(chatBean);
						} else {
							chatView.findViewById(com.synoria.buz.R.id.translate_view)
									.setVisibility(View.VISIBLE);
							final TextView state_translate = (TextView) chatView
									.findViewById(com.synoria.buz.R.id.state_translate);
							if (TextUtils.isEmpty(chatBean.getBak4())) {
								state_translate.setVisibility(View.VISIBLE);
								// The target label is picked from the app locale for three
								// locales. Any other locale uses the same label as the source.
								String toLan = "自动";
								Locale locale = Tools.getAppLocale();
								if (locale.toString().equals("en")) {
									toLan = "英文";
								}
								if (locale.toString().equals("zh_CN")) {
									toLan = "中文";
								}
								if (locale.toString().equals("fr_FR")) {
									toLan = "法文";
								}
								YouDaoTranslate.translate(chatBean.getContent(),
										"自动", toLan,
										new YouDaoTranslateListener() {
											@Override
											public void translateSuccess(String text) {
												LinearLayout translate_view = (LinearLayout) view
														.findViewById(com.synoria.buz.R.id.translate_view);
												translate_view
														.setVisibility(View.VISIBLE);
												TextView txt_translate = (TextView) view
														.findViewById(com.synoria.buz.R.id.txt_msg_translate);
												TextView state_translate = (TextView) view
														.findViewById(com.synoria.buz.R.id.state_translate);
												// A null result counts as failure: the translation
												// area hides and a toast appears. Text is saved into
												// bak4 with the flag in bak5.
												if (text != null) {
													txt_translate
															.setVisibility(View.VISIBLE);
													state_translate
															.setVisibility(View.GONE);
													txt_translate.setText(text);
													chatBean.setBak4(text);
													chatBean.setBak5("translate");
													ChatOperDb.getInstance()
															.updateChatMsg2(
																	chatBean);
												} else {// 翻译失败
													translate_view
															.setVisibility(View.GONE);
													state_translate
															.setVisibility(View.GONE);
													Tools.showToast(R.string.sTranslateFail);
												}
											}

											@Override
											public void translateFailure() {
												Tools.showToast(R.string.sTranslateFail);
											}
										});
							} else {
								TextView txt_translate = (TextView) chatView
										.findViewById(com.synoria.buz.R.id.txt_msg_translate);
								txt_translate.setVisibility(View.VISIBLE);
								state_translate.setVisibility(View.GONE);
								txt_translate.setText(chatBean.getBak4());
							}
						}
						chatMsgDialog.dismiss();
						break;
					case com.synoria.buz.R.id.forward_view:
						// Forwarding is re-checked with the same rule that decided whether the
						// option was shown.
						if (chatBean.getSendStatus() == Const.MSG_SEND_STATUS_SUCCESS
								|| chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT){
							Intent intent = new Intent(context, CreateGroupActivity.class);
							intent.putExtra("bForward", true);
							intent.putExtra("forwardText", chatBean);
							context.startActivity(intent);
						}
						chatMsgDialog.dismiss();
						break;
					case com.synoria.buz.R.id.save_view:
						
						File targetPath = null;
						// Names the copy by the current millisecond with an extension by type.
						// Only these types can yield a save path, so targetPath is set whenever
						// the option was shown.
						switch (chatBean.getType()) {
						case "msg_type_img":
							targetPath = new File(FileUtils.getDCIMPath(),
									System.currentTimeMillis() + ".jpg");
							break;
						case "msg_type_video":
							targetPath = new File(FileUtils.getDCIMPath(),
									System.currentTimeMillis() + ".mp4");
							break;
						case "msg_type_voice":
							targetPath = new File(FileUtils.getDCIMPath(),
									System.currentTimeMillis() + ".amr");
							break;
						}
						
						if (FileUtils.saveImageOrVideo(new File(path),targetPath)){
							Tools.showToast(String.format(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz"));
						}
							
						chatMsgDialog.dismiss();
						break;
					// Shows a modal progress dialog that the back key can close. On success the
					// RECALL post redraws the bubble and the bean becomes a recall message in the
					// database and the list.
					case com.synoria.buz.R.id.recall_view:
						DialogShowLogic.showDialog(context,  context.getString(R.string.sChatRecalling), false);
						DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
						ChatLogic.getInstance().sendRecallMsg(chatBean, new ChatLogic.RecallCallBack() {

							@Override
							public void recallSuccess() {
								Message message = handler.obtainMessage();
								message.what = RECALL;
								message.obj = view;
								handler.sendMessage(message);
								chatBean.setType("msg_type_recall");
								ChatOperDb.getInstance().updateChatMsg2(chatBean);
								list.set(chatPosition, chatBean);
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
					case com.synoria.buz.R.id.copy_view:
						// Copies the raw content, so a sticker copies its tag text, and vibrates
						// for 100 ms to confirm.
						ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(chatBean.getContent());
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(100);
						Tools.showToast(R.string.sCopySuccess);
						chatMsgDialog.dismiss();
						break;
					}
				}
			});
		}

		/**
		 * Returns the path of a local copy of the image, video or voice, or null when none exists,
		 * which hides the save option.
		 */
		private String isShowSaveView() {
			String path = null;
			if(chatBean.getType()==null){
				return path;
			}
			if (chatBean.getType().equals("msg_type_img")) {
				if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					try {
						// Received images prefer a cached original and otherwise fall back to the
						// cached displayed image.
						JSONObject imgJson = new JSONObject(chatBean.getContent());
						String originalImgUrl = imgJson.getString("originimgUrl");
						if (!TextUtils.isEmpty(originalImgUrl)){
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
					String thumbPath = chatBean.getMediaThumbNativePath();
					if (!TextUtils.isEmpty(thumbPath)) {

						if (thumbPath.contains("http://")) {
							try {
								JSONObject imgJson = new JSONObject(chatBean.getContent());
								String imgUrl = imgJson.getString("imgUrl");
								File file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
								if (Tools.isFile(file)) {
									return file.getAbsolutePath();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							File file = new File(chatBean.getMediaNativePath());
							if(Tools.isFile(file)){
								return file.getAbsolutePath();
							}
						}
					}else{
						File file = new File(chatBean.getMediaNativePath());
						if(Tools.isFile(file)){
							return file.getAbsolutePath();
						}
					}
				}
			}
			if (chatBean.getType().equals("msg_type_video")) {
				boolean isLocal = false;
				if (chatBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					try {
						JSONObject json = new JSONObject(chatBean.getContent());
						// The value is read only so that a content without it throws, which leaves
						// path null.
						json.getString("firstFrameThumbUrl");
						if (chatBean.getMediaNativePath() == null) {
							path = json.getString("videoUrl");
						} else {
							path = chatBean.getMediaNativePath();
							isLocal = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					path = chatBean.getMediaNativePath();
					isLocal = true;
				}

				if (path != null) {
					if (isLocal) {
						if (Tools.isFile(path)) {
							return path;
						}
					} else {
						// Remote clips are looked for in the video directory by last segment.
						// Example: ".../x/clip.mp4" checks the video directory for "clip.mp4".
						path = Tools.getVideoPath(context) + path.substring(path.lastIndexOf("/") + 1);
						if (Tools.isFile(path)) {
							return path;
						}
					}
				}
			}
			if (chatBean.getType().equals("msg_type_voice")) {
				if (Tools.isFile(chatBean.getMediaNativePath())) {
					path = chatBean.getMediaNativePath();
					return path;
				}
			}
			return null;
		}

		/**
		 * Back closes the recall progress dialog. Returning false lets the key event continue.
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
	 * Implemented by the host and set through setRealTimeLocationCallback. It is called when a
	 * received live-location start bubble is tapped and no share is running.
	 */
	public interface RealTimeLocationCallback {
		void realtime();
	}

    /**
     * Forwards setWindow to the last share dialog. Nothing happens before any share tap has
     * created one.
     */
    public void initShareAppDialog() {
        if (dialog != null) {
            dialog.setWindow();
        }
    }

    public static final int JUMP_2_TRIPSHARE_HOTEL = 1;
    /**
     * Created with the adapter, so it runs on the adapter's thread. It opens the hotel list after
     * the map moves, and adds the filter extras only when a hotel is present.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JUMP_2_TRIPSHARE_HOTEL: {
                    HotelFilterMsgBean hotel = (HotelFilterMsgBean) msg.obj;
                    Intent intent = new Intent(context, TripSharListActivity.class);
                    if (hotel != null) {
                        intent.putExtra("sortType", hotel.getSortType());
                        intent.putExtra("currencyCode", hotel.getCurrencyCode());
                        intent.putExtra("isSendHotelList", true);
                    }
                    context.startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    };
}
