/*
 * Binds the messages of a group chat, held in a list shared with the caller, to RecyclerView rows.
 * Each row uses an incoming or outgoing layout and then shows one content block for its message
 * type: text, GIF, image, voice, video, shared place or user, file, app share, or a notice line
 * for membership changes, recalls and location sharing. fillView first resets every block through
 * initView and then reveals only what the message needs, so a recycled row keeps nothing from the
 * message it showed before. Each ViewHolder routes taps and long presses to media viewers, resend
 * or pause actions, and a dialog that deletes, recalls, copies, translates, forwards or saves. The
 * list passed in is edited in place (set, remove, clear, add), so the caller sees every change and
 * adapter positions must keep indexing it.
 */
package com.synoria.buz.chat.adapters;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.synoria.buz.chat.beans.GroupMsgBean;
import com.synoria.buz.chat.db.GroupChatOperDb;
import com.synoria.buz.chat.logic.GroupChatLogic;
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

public class GroupChatAdapter extends RecyclerView.Adapter<GroupChatAdapter.ViewHolder>{

	private final String TAG = GroupChatAdapter.class.getSimpleName();
	/**
	 * One loader shared by all rows, with its disk cache under Tools.getPhotoPath. Besides
	 * displaying images, its getBitmapFileFromDiskCache lookups decide which image source to show
	 * and which file to save.
	 */
	private BitmapUtils bitmapUtils;
	private Context context;
	/**
	 * The caller's own list object, kept by reference; row positions index straight into it.
	 */
	private List<GroupMsgBean> msgs;
	
	/**
	 * The only two view types: getItemViewType returns one of them and onCreateViewHolder inflates
	 * the matching layout.
	 */
	private final int ITEM_TYPE_ACCEPT_CHAT = 0;
	private final int ITEM_TYPE_SEND_CHAT = 1;
	
	/**
	 * Holds the most recently opened long-press dialog so its own listener can dismiss it and
	 * initdialog can reset its window.
	 */
	private ChatMsgDialog chatMsgDialog;
	
	/**
	 * Holds the last app-share dialog, for the same dismiss and initdialog uses as chatMsgDialog.
	 */
	private ShareAppDialog shareAppDialog;
	/**
	 * Passed to ChatPlayVoiceUtils when a voice bubble is tapped, together with the shared list
	 * and the tapped position.
	 */
	private ChatRecyclerView recyclerView;
	/**
	 * When true, tapping a text bubble hands the shown text to the speech call on m_topWnd instead
	 * of opening the full-text screen; it is false until setIsFromNavi is called.
	 */
	private boolean isFromNavi;
	public void setIsFromNavi(boolean isFromNavi) {
		this.isFromNavi = isFromNavi;
	}
	/**
	 * Stores the list and view without copying them and builds the shared image loader for the
	 * photo directory.
	 */
	public GroupChatAdapter(Context context, List<GroupMsgBean> msgs, ChatRecyclerView recyclerView){
		this.context = context;
		this.msgs = msgs;
		this.recyclerView = recyclerView;
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View acceptview, sendview;
		ViewHolder holder = null;
		switch(viewType){
		case ITEM_TYPE_ACCEPT_CHAT:
			acceptview = LayoutInflater.from(context).inflate(R.layout.chat_accept_msg_item, parent, false);
			holder = new ViewHolder(acceptview);
			break;
		case ITEM_TYPE_SEND_CHAT:
			sendview = LayoutInflater.from(context).inflate(R.layout.chat_send_msg_item, parent, false);
			holder = new ViewHolder(sendview);
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// All binding lives in fillView so that the same routine serves every position and both
		// layouts.
		fillView(holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		// A message whose isComing matches neither constant falls back to the incoming layout.
		int viewtype = ITEM_TYPE_ACCEPT_CHAT;
		GroupMsgBean msg = msgs.get(position);
		switch(msg.getIsComing()){
		case Consts.MESSAGE_TYPE_ACCEPT:// 接收
			viewtype = ITEM_TYPE_ACCEPT_CHAT;
			break;
		case Consts.MESSAGE_TYPE_SEND:// 发送
			viewtype = ITEM_TYPE_SEND_CHAT;
			break;
		}
		return viewtype;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return msgs != null ? msgs.size() : 0;
	}
	
	/**
	 * Binds one row in fixed stages: reset all blocks, time header, notice or bubble, avatar and
	 * name, then the type-specific block with its send or download state. Later stages may
	 * override visibility set earlier; for example the membership types hide rl_chat even when
	 * there is no special string.
	 */
	public void fillView(ViewHolder holder, int position) {
		// Must come first: every later step only turns views on, so without the reset a recycled
		// row would still show the block of its previous message.
		initView(holder);

		GroupMsgBean msg = msgs.get(position);
		// From the second row on, the time header appears only when DateUtils.isShowTimeView
		// judges the gap to the previous message large enough. Otherwise it is hidden, so a run of
		// close messages shares one header.
		if(position > 0){
			GroupMsgBean lastMsg = msgs.get(position-1);
			if(lastMsg != null && DateUtils.isShowTimeView(lastMsg.getTime(),
					msg.getTime())){
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(Tools.getChatShowTimeStr(context,
						msg.getTime()/1000));
			} else {
				holder.time.setVisibility(View.GONE);
			}
		} else {
			// The first row has no predecessor to compare with, so it always shows its time; the
			// stored time is divided by 1000 before formatting, as in the other branch.
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(Tools.getChatShowTimeStr(context,
					msg.getTime()/1000));
		}
		
		// A non-empty special string replaces the bubble with a centred notice. "2" formats the
		// rename text with the sender's nickname, or with the localized word for you on outgoing
		// rows. "1" shows the removed-from-group text. Any other non-empty value hides the bubble
		// without setting notice text here.
		String specialStr = msg.getSpecialStr();
		if(TextUtils.isEmpty(specialStr)){
			holder.rl_chat.setVisibility(View.VISIBLE);
			holder.special_text.setVisibility(View.GONE);
		}else{
			holder.rl_chat.setVisibility(View.GONE);
			holder.special_text.setVisibility(View.VISIBLE);
			switch(specialStr){
			case "2":// 修改群名
				String roomName = "";
				if(msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT){
					roomName = String.format(context.getString(R.string.sChangeGroupNameTo), msg.getUserNickName(), msg.getRoomName());
					holder.special_text.setText(roomName);
				} else {
					roomName = String.format(context.getString(R.string.sChangeGroupNameTo), context.getString(R.string.sYou), msg.getRoomName());
					holder.special_text.setText(roomName);
				}
				break;
			case "1":// 被移出群
				holder.special_text.setText(R.string.sRemoveFromGroup);
				break;
			}
		}
		
		// Incoming rows load the sender's avatar and show their nickname. Outgoing rows load the
		// current user's avatar URL from SettingUtil and hide the name line.
		if(msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT){
			bitmapUtils.display(holder.circle_head, msg.getFromUserImgUrl());
			holder.txt_name.setText(msg.getFromUserNickName());
			holder.txt_name.setVisibility(View.VISIBLE);
		}else{
			String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
			bitmapUtils.display(holder.circle_head, userImgUrl);
			holder.txt_name.setVisibility(View.GONE);
		}
		
		// Dispatches on the message type string. Each case also settles progressBar and msgState,
		// which initView left hidden.
		switch(msg.getType()){
		case "msg_type_text":// 文本

			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);// 信息
			holder.text_view.setVisibility(View.VISIBLE);// 只显示文本

			// Text containing "[/g" is treated as a GIF sticker code and shown in myGifView
			// instead of the text bubble.
			if (msg.getContent() != null
					&& msg.getContent().contains("[/g")) {
				holder.myGifView.setVisibility(View.VISIBLE);
				holder.text_view.setVisibility(View.GONE);
				Field f;
				try {
					// The characters between index 2 and the first "]" name a field of R.raw, read
					// by reflection to get the raw resource id. For example "[/gabc]" gives
					// substring(2, 6) = "gabc". With no such field or no "]", the exception below
					// is printed, and the GIF view stays visible with no movie set.
					f = R.raw.class.getDeclaredField(msg
							.getContent().substring(2,
									msg.getContent().indexOf("]")));
					final int resId = Integer.parseInt(f.get(
							null).toString());
					holder.myGifView.setMovieResource(resId);

					// The tap opens the full GIF screen with the same resource id, so that screen
					// needs no reflection of its own.
					holder.myGifView.setOnClickListener(new OnClickListener() {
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
				// 设置表情图片
				SpannableString spannableString = NewExpressionUtil
						.getText(context, msg.getContent(),
								0.5f);
				holder.txt_msg.setText(spannableString);
				// 不显示下划线
				NoUnderLineSpan mNoUnderlineSpan = new NoUnderLineSpan();
				// The span is added only when the TextView holds a Spannable. It covers the whole
				// text so links keep no underline.
				if (holder.txt_msg.getText() instanceof Spannable) {
					Spannable s = (Spannable) holder.txt_msg
							.getText();
					s.setSpan(mNoUnderlineSpan, 0, s
							.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				// Runs after setText, so the link handling applies to the spans now in the view.
				ChatUtils.interceptHyperLink(context, holder.txt_msg);
				
				//原文下面是否显示翻译
				if(msg.isTranslateVisble()){
					holder.translate_view.setVisibility(View.VISIBLE);
					holder.txt_msg_translate.setVisibility(View.VISIBLE);
					holder.state_translate.setVisibility(View.GONE);
					holder.txt_msg_translate.setText(msg.getTranslatedText());
				} else {
					holder.translate_view.setVisibility(View.GONE);
					holder.txt_msg_translate.setText("");
				}
			}

			// Only outgoing text shows send state: SENDING shows the spinner, FAILED shows
			// msgState (whose tap resends), and SUCCESS shows neither.
			if (msg.getIsComing() != Consts.MESSAGE_TYPE_ACCEPT) {

				switch (msg.getSendStatus()) {
				case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
					holder.progressBar.setVisibility(View.VISIBLE);// 显示进度条
					holder.msgState.setVisibility(View.INVISIBLE);// 不显示信息
					break;
				case Consts.MSG_SEND_STATUS_SUCCESS:// 发送成功
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState
							.setVisibility(View.VISIBLE);
					break;

				}
			}
			break;
		// Image bubble: the view is first sized from the message's stored width and height, then
		// filled from the best source available.
		case "msg_type_img":
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.imgView.setVisibility(View.VISIBLE);// 显示图片
			showImageView(holder.imgView,
					msg.getWidth(), msg
							.getHeight());

			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {

				
				// For incoming images, if the full image is already in the disk cache it is shown
				// directly. Otherwise the thumbnail loads first and its completion triggers the
				// full image load.
				File file = bitmapUtils.getBitmapFileFromDiskCache(msg.getFileUrl());
				if(FileUtils.isFile(file)){
					bitmapUtils.display(holder.imgView, msg.getFileUrl());
				} else {
					//默认图片显示缩略图
					bitmapUtils.display(holder.imgView, msg.getFileThumbUrl(),
							new BitmapLoadCallBack<BubbleImageView>() {

								@Override
								public void onLoadCompleted(
										BubbleImageView container, String uri,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									// The thumbnail is set right away, and the full image then
									// loads into the same view, replacing it once ready. If the
									// thumbnail fails, the full image is never requested from this
									// path.
									container.setImageBitmap(bitmap);
									// 加载原图
									bitmapUtils.display(holder.imgView,
											msg.getFileUrl());
								}

								@Override
								public void onLoadFailed(
										BubbleImageView container, String uri,
										Drawable drawable) {

								}

							});
				}
			} else {

				switch (msg.getSendStatus()) {
				case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_SUCCESS:// 发送成功
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					
					break;
				case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.VISIBLE);
					break;

				}
				
				// Outgoing images prefer the local file recorded at send time and fall back to the
				// remote URL when no local path is stored.
				if(TextUtils.isEmpty(msg.getFileNativePath())){
					bitmapUtils.display(holder.imgView, msg.getFileUrl());
				}else{
					bitmapUtils.display(holder.imgView, msg.getFileNativePath());
				}
			}
			break;
		// Voice bubble: its width grows with duration along a sine curve, and its label shows
		// whole seconds.
		case "msg_type_voice":
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.rl_chat_voice.setVisibility(View.VISIBLE);// 只显示声音View
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.voiceView.getLayoutParams();
			int second = (int) (msg.getFileDuration() / 1000);
			// 秒数和dp之间的关系
			float widthDp = (float) Math.sin((float) (second / 60f / 2f * Math.PI)) * 150 + 70;

			para.width = Tools.dp2Px(context, widthDp);
			holder.voiceView.setLayoutParams(para);
			// Integer division drops the fraction, so 12500 ms shows as 12 followed by a
			// double-quote mark.
			int soundSeconds = (int) (msg.getFileDuration() / 1000);
			holder.soundView.setText(soundSeconds + "");
			holder.soundView.append("\"");
			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
				// 接收
				if (msg.getIsReaded() == Consts.MESSAGE_UNREAD) {
					holder.img_unread.setVisibility(View.VISIBLE);
				} else if (msg.getIsReaded() == Consts.MESSAGE_READ) {
					holder.img_unread.setVisibility(View.INVISIBLE);
				}
			}

			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {// 收到信息 接收

				// Incoming voice shows its download state: "loading" shows the spinner, "failure"
				// shows msgState, and "" or "success" shows neither. A null state keeps the hidden
				// defaults set above.
				if(msg.getDownloadstate() != null){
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
			} else {// 发送

				// 发送方异常状态
				switch (msg.getSendStatus()) {
				case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_SUCCESS:// 发送成功
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.VISIBLE);
					break;

				}
			}
			break;
		// Shared card: the content is JSON whose "type" picks how the title, description and icon
		// are filled. A parse failure, including a missing "type", is printed and leaves the
		// card's texts unset by this call.
		case "msg_type_share_poi":
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.share_msg.setVisibility(View.VISIBLE);// 只显示分享信息
			try {
				JSONObject obj = new JSONObject(msg.getContent());
				String type = obj.getString("type");
				// 传递过来的是poi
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
					long m_nStaticLat = obj
							.optLong("m_nStaticLat");
					long m_nStaticLng = obj
							.optLong("m_nStaticLng");
					String m_sStaticName = obj
							.optString("m_sStaticName");
					ChatUtils.setPoiIcon(context,
							holder.share_normal_img, m_poiType,
							m_nStaticLat, m_nStaticLng,
							m_sStaticName);
				} else if (type.equals("msg_type_boobuz")){

					String nickName = obj.optString("nickName", "");
					String address = obj.optString("address", "");
					if (!nickName.isEmpty()) {
						holder.share_title.setText(nickName);
					} else {
						holder.share_title.setText(context
								.getString(R.string.sBoobuz));
					}
					if (!address.isEmpty()) {
						holder.share_content.setText(address);
					} else {
						holder.share_content.setText("");
					}

					holder.share_normal_img.setVisibility(View.GONE);
					holder.share_circle_img.setVisibility(View.VISIBLE);
					String userAvatar = obj.optString("userAvatar",
							"");
					if (!TextUtils.isEmpty(userAvatar)) {
						bitmapUtils.display(holder.share_circle_img,
								userAvatar);
					}
					// When the nickname or avatar is missing, Tools.fillUserInfo fills the title
					// and round image from the userId instead. A missing userId is read as 0.
					if (TextUtils.isEmpty(nickName)
							|| TextUtils.isEmpty(userAvatar)) {
						long userId = obj.optLong("userId");
						Tools.fillUserInfo(context, userId,
								holder.share_title,
								holder.share_circle_img, null);
					}
				} else if(type.equals("msg_type_snap")){
					
					String poiName = obj.optString("m_strSimpleName", "");
					String address = obj.optString("address", "");
					if (!poiName.isEmpty()) {
						holder.share_title.setText(poiName);
					} else {
						holder.share_title.setText(context
								.getString(R.string.sMoments));
					}
					if (!address.isEmpty()) {
						holder.share_content.setText(address);
					} else {
						holder.share_content.setText("");
					}
					holder.share_normal_img.setVisibility(View.VISIBLE);
					holder.share_circle_img.setVisibility(View.GONE);
					String photoString = obj.optString(
							"photoString", "");
					bitmapUtils.display(holder.share_normal_img,
							photoString);
				}else if (type.equals("msg_type_travelbook")) {
					String poiName = obj.optString("travelBookName", "");
					String address = obj.optString("travelBookContent", "");
					if (!poiName.isEmpty()) {
						holder.share_title.setText(poiName);
					} else {
						holder.share_title.setText(context
								.getString(R.string.sTravelBook));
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
						// The last character of the relative path is dropped and "s/" appended.
						// For example "a/b/" becomes "a/bs/", and with photoId 7 the request is
						// the image host followed by "a/bs/7.jpg".
						String pathStr = m_sOnlineRelativePath.substring(0, m_sOnlineRelativePath.length()-1) + "s/";
						bitmapUtils.display(holder.share_normal_img,
								"http://images.example:8011/" + pathStr + picId + ".jpg",
								new BitmapLoadCallBack<ImageView>() {

									@Override
									public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
											BitmapDisplayConfig config, BitmapLoadFrom from) {
										// Here container is the same share_normal_img the load was
										// started on, so a non-null bitmap ends up set and visible
										// on it. A null bitmap leaves the view unchanged.
										if (bitmap != null) {
											container.setVisibility(View.GONE);
											holder.share_normal_img.setVisibility(View.VISIBLE);
											holder.share_normal_img.setImageBitmap(bitmap);
										}

									}

									@Override
									public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
										// The themed typed array is read at fixed index 223 for
										// the fallback drawable and must be recycled once it has
										// been read. The cast requires that the adapter's context
										// is an Activity.
										TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
										Drawable typeArrayDrawable = typeArray.getDrawable(223);
										container.setImageDrawable(typeArrayDrawable);
										typeArray.recycle();
									}

								});
					} else {
						TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
						Drawable typeArrayDrawable = typeArray.getDrawable(223);
						holder.share_normal_img.setImageDrawable(typeArrayDrawable);
						typeArray.recycle();
					}
					
				} 
				else if (type.equals("msg_type_trip")) {
					String poiName = obj.optString("tripName", "");
					String address = obj.optString("tripContent", "");
					if (!poiName.isEmpty()) {
						holder.share_title.setText(poiName);
					} else {
						holder.share_title.setText(context
								.getString(R.string.sTrip));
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
						String pathStr = m_sOnlineRelativePath.substring(0, m_sOnlineRelativePath.length()-1) + "s/";
						bitmapUtils.display(holder.share_normal_img,
											"http://images.example:8011/" + pathStr + picId + ".jpg",
											new BitmapLoadCallBack<ImageView>() {

												@Override
												public void onLoadCompleted(ImageView container, String uri,
														Bitmap bitmap, BitmapDisplayConfig config,
														BitmapLoadFrom from) {
													if (bitmap != null) {
														container.setVisibility(View.GONE);
														holder.share_normal_img.setVisibility(View.VISIBLE);
														holder.share_normal_img.setImageBitmap(bitmap);
													}

												}

												@Override
												public void onLoadFailed(ImageView container, String uri,
														Drawable drawable) {
													TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
													Drawable typeArrayDrawable = typeArray.getDrawable(222);
													container.setImageDrawable(typeArrayDrawable);
													typeArray.recycle();
												}

											});
					
						
					} else {
						TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)context);
						Drawable typeArrayDrawable = typeArray.getDrawable(222);
						holder.share_normal_img.setImageDrawable(typeArrayDrawable);
						typeArray.recycle();
					}
					
				}else if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
					holder.share_msg.setVisibility(View.GONE);
					holder.noFunctionView.setVisibility(View.VISIBLE);
					holder.noFunctionTripTv.setText(R.string.sMsgNotSupport);
				}

				// After any successful parse, outgoing cards show their send state in the same way
				// as text messages.
				if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {// 发送信息
					// 发送方异常状态
					switch (msg.getSendStatus()) {
					case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.msgState.setVisibility(View.INVISIBLE);
						break;
					case Consts.MSG_SEND_STATUS_SUCCESS:// 发送成功
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.msgState.setVisibility(View.INVISIBLE);
						break;
					case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.msgState.setVisibility(View.VISIBLE);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case "msg_type_location":
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);
			// A location message whose content is "real_time_location_start" shows the start card
			// inside the bubble. Any other content is treated as the end of sharing and becomes a
			// notice naming the sender, or the localized word for you.
			if (msg.getContent().equals("real_time_location_start")) {
				holder.rl_chat.setVisibility(View.VISIBLE);
				holder.real_time_loc_start.setVisibility(View.VISIBLE);
			}else {
				holder.special_text.setVisibility(View.VISIBLE);
				holder.rl_chat.setVisibility(View.GONE);
				if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
					holder.special_text.setText(context.getString(R.string.sChatEndLocationTip, msg.getUserNickName()));
				}else {
					holder.special_text.setText(context.getString(R.string.sChatEndLocationTip, context.getString(R.string.sYou)));
				}
			}
			if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {// 发送信息
				// 发送方异常状态
				switch (msg.getSendStatus()) {
				case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_SUCCESS:// 发送成功
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.VISIBLE);
					break;

				}
			}
			break;
		// Video bubble: the frame is sized like an image, and overlays for play, fail, progress
		// and cancel reflect the transfer.
		case "msg_type_video":

			holder.rl_chat_video.setVisibility(View.VISIBLE);// 显示视频的缩略图
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);

			// Sizes the frame and sets a placeholder first, so the thumbnail load below replaces
			// the placeholder when it arrives.
			showVideoView(holder.rl_first_frame,
					holder.img_first_frame,
					msg.getWidth(),
					msg.getHeight());

			// Incoming video always shows the play icon and the remote thumbnail. Size and
			// duration are formatted by UnitConvert and by DateUtils as mm:ss.
			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {// 收到信息 接收
				holder.img_play_video.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.img_first_frame, msg.getFileThumbUrl());
				holder.videoSize.setText("");
				holder.videoDuration.setText("");
				holder.videoSize.setText(UnitConvert.getVideoSize(msg
						.getFileSize()));
				holder.videoDuration.setText(DateUtils.longToStr(
						msg.getFileDuration(), "mm:ss"));

			} else {// 发送
				holder.videoSize.setText("");
				holder.videoDuration.setText("");
				holder.videoSize.setText(UnitConvert.getVideoSize(msg
						.getFileSize()));
				holder.videoDuration.setText(DateUtils.longToStr(
						msg.getFileDuration(), "mm:ss"));
				
				// Outgoing video prefers the locally saved thumbnail file and uses the remote
				// thumbnail URL only when that file is absent.
				if(FileUtils.isFile(msg.getFileThumbNativePath())){
					bitmapUtils.display(holder.img_first_frame, msg.getFileThumbNativePath());
				} else {
					bitmapUtils.display(holder.img_first_frame, msg.getFileThumbUrl());
				}
				
				// 发送方异常状态
				switch (msg.getSendStatus()) {
				case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
					holder.img_play_video.setVisibility(View.GONE);// 不显示播放
					holder.img_fail_video.setVisibility(View.GONE);// 发送失败
					holder.roundProgressBarFL.setVisibility(View.VISIBLE);// 显示进度条
					holder.cancel_video.setVisibility(View.VISIBLE);// 显示"取消"
					holder.roundProgressBar.setMax(msg.getLoadmax());
					holder.roundProgressBar.setProgress(msg.getLoadprogress());
					break;
				case Consts.MSG_SEND_STATUS_SUCCESS:// 发送成功
					holder.img_play_video.setVisibility(View.VISIBLE);
					holder.roundProgressBarFL.setVisibility(View.GONE);// 隐藏具体的进度条
					holder.cancel_video.setVisibility(View.GONE);// 不显示"取消"
					holder.img_fail_video.setVisibility(View.GONE);// 不显示“x”
					
					break;
				case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
					holder.img_play_video.setVisibility(View.GONE);
					holder.img_fail_video.setVisibility(View.VISIBLE);// 再次显示"x"
					holder.roundProgressBarFL.setVisibility(View.GONE);// 不显示进度条
					holder.cancel_video.setVisibility(View.GONE);// 不显示“取消”
					break;

				}
			}
			break;
		// App share card: its content is not parsed here. Only the send state is set, and its tap
		// opens the share dialog.
		case "msg_type_share_app":
			holder.share_app_view.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);
			
			if (msg.getIsComing() != Consts.MESSAGE_TYPE_ACCEPT) {// 发送信息
				// 发送方异常状态
				switch (msg.getSendStatus()) {
				case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_SUCCESS:// 发送成功
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.msgState.setVisibility(View.VISIBLE);
					break;

				}
			}
			break;
		// File row: progress bar values are divided by 1000, and msgState changes its icon by
		// state instead of only showing or hiding.
		case "msg_type_file":
			holder.progressBar.setVisibility(View.INVISIBLE);// 默认为隐藏
			holder.msgState.setVisibility(View.INVISIBLE);// 默认为隐藏
			holder.file.setVisibility(View.VISIBLE);
			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
				holder.tv_fileName.setText(msg.getFileName());
				holder.tv_fileSize.setText(UnitConvert.getVideoSize(msg.getFileSize()));
				// Incoming file states: "" shows the download icon, "loading" shows a stop icon
				// and the progress bar, "success" hides both, and "failure" shows the exclamation
				// icon. Tapping msgState moves between these states in acceptViewStateClick.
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
						// Max and progress are both divided by 1000, so their ratio is kept. For
						// example 2,500,000 of 5,000,000 becomes 2500 of 5000, which is half full.
						holder.file_progress_bar.setMax((int)(msg.getLoadmax()/1000));
						holder.file_progress_bar.setProgress((int)( msg.getLoadprogress()/1000));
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
			}else {
				// Outgoing file rows take their name and size from the JSON content, not from the
				// bean fields used for incoming rows. A missing key throws, and the labels are
				// then not set.
				try {
					JSONObject obj = new JSONObject(msg.getContent());
					String fileName = obj.getString("fileName");
					long fileSize = obj.getLong("fileSize");
					holder.tv_fileName.setText(fileName);
					holder.tv_fileSize.setText(UnitConvert.getVideoSize(fileSize));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// While sending, msgState shows the stop icon, and tapping it marks the send
				// failed (see sendViewStateClick). After a failure it shows the exclamation icon,
				// and tapping it resends.
				switch (msg.getSendStatus()) {
				case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
					holder.msgState.setVisibility(View.VISIBLE);// 显示"叉"
					holder.msgState.setImageResource(R.drawable.icon_location_delete);
					holder.file_progress_bar.setVisibility(View.VISIBLE);// 显示进度条
					holder.file_progress_bar.setMax((int)(msg.getLoadmax()/1000));
					holder.file_progress_bar.setProgress((int)( msg.getLoadprogress()/1000));
					break;
				case Consts.MSG_SEND_STATUS_SUCCESS:// 发送成功
					holder.msgState.setVisibility(View.INVISIBLE);
					holder.file_progress_bar.setVisibility(View.INVISIBLE);
					break;
				case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
					holder.msgState.setVisibility(View.VISIBLE);// 再次显示"x"
					holder.msgState.setImageResource(R.drawable.icon_exclamation);
					holder.file_progress_bar.setVisibility(View.INVISIBLE);// 不显示进度条
					break;
				}
			}
			break;
		// These types get no content block: the row keeps only what initView and the earlier steps
		// set.
		case "2":
		case "msg_type_video_call":
		case "msg_type_voice_call":
		case "msg_type_reserved_field":
		case "msg_type_nodisplay":
			break;
		case "3"://添加群成员
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);
			// These defaults remain when the JSON cannot be parsed, giving id 0 and an empty name
			// in the notice.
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
			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//他人发起
				// When the invited id equals the current user's id, the "added you" wording with
				// only the inviter's name is chosen. Otherwise both names are used.
				if (invitedUserId == SettingUtil.getInstance().getUserId()) {
					msgStr = Tools.formateString(R.string.sAddYouGroupMember, msg.getUserNickName());
				}else {
					msgStr = Tools.formateString(R.string.sAddGroupMember, msg.getUserNickName(), invitedName);
				}
				
			}else if (msg.getIsComing() == Consts.MESSAGE_TYPE_SEND) {//自己发起 
				msgStr = Tools.formateString(R.string.sYouAddGroupMember, invitedName);
			}
			holder.special_text.setText(msgStr);
			holder.special_text.setVisibility(View.VISIBLE);
			holder.rl_chat.setVisibility(View.GONE);
			holder.text_view.setVisibility(View.GONE);
			break;
		// Removal notice: the message content is used directly as the removed member text, with
		// the sender's nickname prepended for incoming rows.
		case "4"://删除群成员
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.circle_head.setVisibility(View.GONE);
			holder.special_text.setVisibility(View.VISIBLE);
			String removeGroupMsg;
			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//他人发起
				removeGroupMsg = Tools.formateString(R.string.sDeleteGroupMember, 
						msg.getUserNickName(), msg.getContent());
			}else {//自己发起 
				removeGroupMsg = Tools.formateString(R.string.sYouDeleteGroupMember, 
						msg.getContent());
			}
			holder.special_text.setText(removeGroupMsg);
			holder.special_text.setVisibility(View.VISIBLE);
			holder.rl_chat.setVisibility(View.GONE);
			holder.text_view.setVisibility(View.GONE);
			break;
		// Recall notice: the bubble is replaced by text naming the sender for incoming rows, or by
		// the fixed "you recalled" text for outgoing rows.
		case "msg_type_recall"://收回消息
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.msgState.setVisibility(View.INVISIBLE);
			holder.special_text.setVisibility(View.VISIBLE);
			holder.rl_chat.setVisibility(View.GONE);
			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {//他人发起
				holder.special_text.setText(context.
						getString(R.string.sChatOtherRecall, msg.getUserNickName()));
			}else {
				holder.special_text.setText(R.string.sChatYouRecall);
			}
			break;
			
		// Unknown types on incoming rows show the "not supported" view. Outgoing rows of unknown
		// type keep only the reset state.
		default://未知的消息类型
			if(msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT){
				holder.noFunctionView.setVisibility(View.VISIBLE);
				holder.noFunctionTripTv.setText(R.string.sMsgNotSupport);
			}			
			break;
		}
		
	}
	
	/**
	 * Puts every content block into its hidden default and restores the bubble, avatar and empty
	 * name, so fillView can reveal only what each message needs.
	 */
	private void initView(ViewHolder holder){
		holder.text_view.setVisibility(View.GONE);
		holder.translate_view.setVisibility(View.GONE);
		holder.imgView.setVisibility(View.GONE);
		// msgState and progressBar use INVISIBLE rather than GONE, so they keep their layout space
		// and the bubble does not shift when they appear.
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
		
		// The placeholder avatar matches the day or night theme and stays until the avatar load in
		// fillView replaces it.
		if(DateUtils.isDayNight()){
			holder.circle_head.setImageResource(R.drawable.login_nophoto);
		}else{
			holder.circle_head.setImageResource(R.drawable.login_nophoto_night);
		}
		holder.txt_name.setText("");
	}
	
	/**
	 * 按图片宽高比例设置图片控件的大小
	 * @param imgView
	 * @param width
	 * @param height
	 */
	private void showImageView(ImageView imgView, int width, int height) {
		// The longer side gets half of the screen's shorter dimension (screen height in landscape,
		// width in portrait), and the other side keeps the aspect ratio. For example, resolution
		// 540 with an 800×600 image gives 540×405, and 600×800 gives 405×540. Equal sides,
		// including 0×0, give a 540 square.
		int resolution = 0;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			resolution = Tools.getScreenHeight(context) / 2;
		} else {
			resolution = Tools.getScreenWidth(context) / 2;
		}
		int imgViewWidth = 0, imgViewHeight = 0;
		if (width > height) {
			imgViewWidth = resolution;
			imgViewHeight = (int) (resolution / (width *1.0) * height);
		} else if (width == height) {
			imgViewWidth = resolution;
			imgViewHeight = resolution;
		} else {
			imgViewHeight = resolution;
			imgViewWidth = (int) (resolution / (height *1.0) * width);
		}

		// The cast requires imgView to sit directly inside a FrameLayout in both row layouts.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgView.getLayoutParams();
		params.width = imgViewWidth;
		params.height = imgViewHeight;
		imgView.setLayoutParams(params);
	}
	
	/**
	 * 视频播放的view显示
	 * 
	 * @param rl_first_frame
	 * @param img_first_frame
	 * @param width
	 * @param height
	 */
	private void showVideoView(RelativeLayout rl_first_frame,
			ImageView img_first_frame, int width, int height) {
		// Same sizing rule as showImageView, applied to the frame container, which must sit in a
		// RelativeLayout. The inner image then gets a placeholder until the thumbnail loads.
		int resolution = 0;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			resolution = Tools.getScreenHeight(context) / 2;
		} else {
			resolution = Tools.getScreenWidth(context) / 2;
		}
		int imgViewWidth = 0, imgViewHeight = 0;
		if (width > height) {
			imgViewWidth = resolution;
			imgViewHeight = (int) (resolution / (width *1.0) * height);
		} else if (width == height) {
			imgViewWidth = resolution;
			imgViewHeight = resolution;
		} else {
			imgViewHeight = resolution;
			imgViewWidth = (int) (resolution / (height *1.0) * width);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_first_frame.getLayoutParams();
		params.width = imgViewWidth;
		params.height = imgViewHeight;
		rl_first_frame.setLayoutParams(params);
		img_first_frame.setImageResource(R.drawable.bg);

	}
	
	/**
	 * Looks up every child view once and serves as the single click and long-click listener,
	 * dispatching on view id. All actions re-read the message from the shared list at the holder's
	 * current position.
	 */
	class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener{
		/**
		 * The what code of the handler message posted after a successful recall.
		 */
		private final int RECALL = 101;
		private TextView time, special_text;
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
		private RelativeLayout rl_chat_voice,rl_chat_video;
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
		// 聊天内容
		private RelativeLayout rl_chat;
		private View progressBar;
		private ImageView msgState;

		private View share_msg;
		private ImageView share_normal_img;
		private CircleImageView share_circle_img;
		private TextView share_title;
		private TextView share_content;
		private LinearLayout real_time_loc_start;
		// file
		private TextView tv_fileName, tv_fileSize;
		private LinearLayout file;
		private ProgressBar file_progress_bar;
		
		private RelativeLayout share_app_view;

		/**
		 * Finds all views of either layout by id and then registers listeners; the order matters
		 * because clicklistener uses the fields filled here.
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
			//file
			tv_fileName = (TextView) itemView.findViewById(R.id.fileName);
			tv_fileSize = (TextView) itemView.findViewById(R.id.fileSize);
			file = (LinearLayout) itemView.findViewById(R.id.file);
			file_progress_bar = (ProgressBar) itemView.findViewById(R.id.file_progress_bar);
			
			share_app_view = (RelativeLayout) itemView.findViewById(R.id.share_app_view);
			
			clicklistener();
		}
		/**
		 * Registers this holder on every interactive view. Long press is set only on content
		 * views, so the avatar, status icon and video controls react to taps alone.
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
			// The message is fetched at tap time from the shared list, so it reflects any inserts
			// or removals since binding.
			GroupMsgBean msg = msgs.get(getPosition());
			switch(v.getId()){
			// The avatar tap opens the contact page. For outgoing rows the locally stored avatar
			// path of the current user replaces the message's image URL.
			case R.id.circle_head:
				if(msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT){
					ContactLogic.getInstance().jump2contactInfoPage(context, msg.getUserId(), msg.getUserNickName(), msg.getUserImgUrl(), 0);					
				} else {
					String nativeImgUrl = FileUtils.getPath(SettingUtil
					.getInstance().getUserId(), context);
					ContactLogic.getInstance().
					jump2contactInfoPage(context, msg.getUserId(), msg.getUserNickName(), nativeImgUrl, 0);
				}
				break;
				
			// The status icon means different things by direction: download control for incoming
			// rows, resend or cancel for outgoing rows.
			case R.id.msg_state:
				if(msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT){
					acceptViewStateClick(msg);
				} else {
					sendViewStateClick(msg);
				}
				break;
			// Opens a new share dialog on each tap and keeps it in the field so its own listener
			// and initdialog can reach it.
			case R.id.share_app_view:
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
							// Both share actions pass the message content to Tools.wechatShare,
							// with mode 0 for the first and 1 for the second, then dismiss the
							// dialog.
							Tools.wechatShare(context, msg.getContent(), 0);
							shareAppDialog.dismiss();
							break;
						case R.id.share_wx_moment:
							Tools.wechatShare(context, msg.getContent(), 1);
							shareAppDialog.dismiss();
							break;
						case R.id.more:
							// The generic share uses the hosting Activity's title, so the
							// adapter's context must be an Activity here as well.
							Tools.shareMsg(context, ((Activity)context).getTitle()+"", "", 
								context.getString(R.string.sharetext_buzz), null);
							shareAppDialog.dismiss();
							break;	
						}
						
					}
				});
				
				break;
			case R.id.file:
				// A file opens only when a local path is recorded; otherwise the tap does nothing.
				if (!TextUtils.isEmpty(msg.getFileNativePath())) {
					FileUtils.openFile(context, new File(msg.getFileNativePath()));
				}
				break;
			case R.id.real_time_loc_start:
				if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
					
				}
				break;
			// A tap on a share card reparses its JSON: user shares open that user's contact page,
			// and every other type is opened as a place.
			case R.id.share_msg:
				try {
					JSONObject obj = new JSONObject(msg.getContent());
					String type = obj.getString("type");

					// 传递过来的是user
					if (type.equals("msg_type_boobuz")) {
						long userId = obj.optLong("userId");
						List<Long> userIds = new LinkedList<Long>();
						userIds.add(userId);
						ContactLogic.jump2ContactInfopage(context, userIds, userId, null);
					} else { // poi

						// Missing keys become 0 or empty strings, so a card of any other type
						// still opens the place screen with whatever fields it carries.
						InfoBarItem infoBarItem = new InfoBarItem();
						infoBarItem.m_fx = obj.optDouble(
								"m_fx", 0);
						infoBarItem.m_fy = obj.optDouble(
								"m_fy", 0);
						infoBarItem.m_nStaticLat = obj.optLong(
								"m_nStaticLat", 0);
						infoBarItem.m_nStaticLng = obj.optLong(
								"m_nStaticLng", 0);
						infoBarItem.m_sStaticName = obj
								.optString("m_sStaticName", "");
						infoBarItem.m_strSimpleName = obj
								.optString("m_strSimpleName", "");
						infoBarItem.m_strResultText = obj
								.optString("m_strResultText", "");
						infoBarItem.address = obj
								.optString("address", "");

						infoBarItem.m_OrigPoitype = obj.optInt(
								"m_poiType", 0);
						infoBarItem.m_lBoobuzUserId = obj.optInt(
								"userId", 0);
						infoBarItem.nickName = obj
								.optString("nickName", "");
						infoBarItem.userAvatar = obj.optString(
								"userAvatar", "");
						infoBarItem.photoString = obj
								.optString("photoString", "");
						infoBarItem.snapShotId = obj.optInt(
								"snapshotId", 0);
						ChatUtils.jump2Poi(context, infoBarItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.text_view://文本内容
					// In navigation mode the displayed text, after expression rendering, is
					// spoken. Otherwise the raw content opens in the full-text screen.
					if (isFromNavi) {
						String text = txt_msg.getText().toString();
						SynoriaApplication.m_topWnd.JavaSpeak(text, 0);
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
				// A new player helper is built per tap with the whole list and this position.
				ChatPlayVoiceUtils utils = new ChatPlayVoiceUtils(msgs, recyclerView, getPosition(), context, "");
				utils.onClick();
				break;
				
			case R.id.img_first_frame:
				playVideo();
				break;
				
			case R.id.img_play_video:
				playVideo();
				break;
			// Cancel marks the video as failed in this row's views, the list entry and the stored
			// message. Only the display and stored state are changed here.
			case R.id.cancel_video:
				img_play_video.setVisibility(View.GONE);
				img_fail_video.setVisibility(View.VISIBLE);
				roundProgressBarFL.setVisibility(View.GONE);
				cancel_video.setVisibility(View.GONE);
				msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
				msgs.set(getPosition(), msg);
				GroupChatOperDb.getInstance().updateMsg(msg);
				break;
			}
		}
		
		@Override
		public boolean onLongClick(View v) {
			showChatDialog(v, getPosition());
			return true;
		}
		
		/**
		 * Builds a fresh action dialog for the pressed message. position is captured at press
		 * time, and each action works on that message bean.
		 */
		private void showChatDialog(View view, final int position) {
			final GroupMsgBean msg = msgs.get(position);
			chatMsgDialog = new ChatMsgDialog(context, msg);
			chatMsgDialog.setOnDialogClickListener(new ChatMsgDialog.OnDialogClickListener() {

				@Override
				public void onDialogClick(int id) {
					switch (id) {
					case R.id.cancel_view:
						chatMsgDialog.dismiss();
						break;

					case R.id.reply:
						chatMsgDialog.dismiss();
						break;

					case R.id.del_view:
						// The database row is deleted first, then the bean is removed from the
						// list by equality and the whole list is refreshed.
						GroupChatOperDb.getInstance().deleteMsg(msg);
						msgs.remove(msg);
						notifyDataSetChanged();
						chatMsgDialog.dismiss();
						break;

					case R.id.recall_view:
						// A blocking progress dialog with a back-key listener is shown while the
						// recall request runs. The action dialog is dismissed right away without
						// waiting for the result.
						DialogShowLogic.showDialog(context, context.getString(R.string.sChatRecalling), false);
						DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
						GroupChatLogic.getInstance().sendRecallMsg(msg, new GroupChatLogic.RecallCallBack() {
							
							@Override
							public void recallSuccess(GroupMsgBean msg) {
								// The view change is posted through the holder's handler, which
								// runs on the looper it was created on. The message carries the
								// captured position and the returned bean.
								Message message = handler.obtainMessage(RECALL, position, 0, msg);
								handler.sendMessage(message);
								msgs.set(getPosition(), msg);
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
						
					case R.id.copy_view:
						// Copies the raw content to the clipboard, then gives a 100 ms vibration
						// and a toast as feedback.
						ClipboardManager cm = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(msg.getContent());
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(100);
						Tools.showToast(R.string.sCopySuccess);

						chatMsgDialog.dismiss();
						break;
					case R.id.translate_view:
						// The translation line under the pressed view is toggled: a visible one is
						// hidden and the hidden flag is saved, and a hidden one is shown from
						// cache or fetched.
						if(msg.isTranslateVisble()){
							view.findViewById(R.id.translate_view).setVisibility(View.GONE);
							msg.setTranslateVisble(false);
							GroupChatOperDb.getInstance().updateMsg(msg);
							msgs.set(position, msg);
						} else {
							view.findViewById(R.id.translate_view).setVisibility(View.VISIBLE);
							TextView state_translate = (TextView) view.findViewById(R.id.state_translate);
							if(TextUtils.isEmpty(msg.getTranslatedText())){
								state_translate.setVisibility(View.VISIBLE);
								Locale locale = Tools.getAppLocale();
								// The app locale is mapped to a target language label only for the
								// exact strings "en", "zh_CN" and "fr_FR". Other locales keep the
								// default label, which is also passed as the source language.
								String toLan = "自动";
								if(locale.toString().equals("en")){
									toLan = "英文";
								}
								if(locale.toString().equals("zh_CN")){
									toLan = "中文";
								}
								if(locale.toString().equals("fr_FR")){
									toLan = "法文";
								}
								YouDaoTranslate.translate(msg.getContent(), 
										"自动", toLan, new YouDaoTranslateListener() {
									
									@Override
									public void translateSuccess(String text) {
										LinearLayout translate_view = (LinearLayout) view.findViewById(R.id.translate_view);
										translate_view.setVisibility(View.VISIBLE);
										TextView txt_translate = (TextView) view.findViewById(R.id.txt_msg_translate);
										TextView state_translate = (TextView) view.findViewById(R.id.state_translate);
										
										// A null result hides the translation area and shows the
										// failure toast. A non-null result is shown, cached on the
										// bean, flagged visible and saved, so later binds show it
										// without another request.
										if(text != null){
											txt_translate.setVisibility(View.VISIBLE);
											state_translate.setVisibility(View.GONE);
											txt_translate.setText(text);
											
											msg.setTranslatedText(text);
											msg.setTranslateVisble(true);
											GroupChatOperDb.getInstance().updateMsg(msg);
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
								// A cached translation is shown again without a new request.
								TextView txt_translate = (TextView) view.findViewById(R.id.txt_msg_translate);
								txt_translate.setVisibility(View.VISIBLE);
								state_translate.setVisibility(View.GONE);
								txt_translate.setText(msg.getTranslatedText());
							}
						}
						chatMsgDialog.dismiss();
						break;
						
					case R.id.forward_view:
						// Forwarding opens the group creation screen in forward mode, with the
						// whole message bean as an extra.
						Intent intent = new Intent(context, CreateGroupActivity.class);
						intent.putExtra("bForward", true);
						intent.putExtra("forwardText", msg);
						context.startActivity(intent);
						chatMsgDialog.dismiss();
						break;
						
					case R.id.delete_all_view:
						// Asks for confirmation first. The yes button deletes every stored message
						// of this room by its room JID, then clears the shared list and refreshes.
						AlertDialog dialog = new AlertDialog.Builder(context)
						.setMessage(context.getString(R.string.sConfirmToDelete))
						.setPositiveButton(context.getString(R.string.sYes), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								GroupChatOperDb.getInstance().
								deleteMsgs(msg.getRoomJid());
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
					case R.id.save_view:
						// Saving needs a local file from isShowSaveView. An empty path or an
						// unlisted type leaves the file uncopied.
						String path = isShowSaveView(msg);
						if (!TextUtils.isEmpty(path)) {
							File targetPath = null;
							switch(msg.getType()){
							case "msg_type_img":
								// The copy is named by the current time in milliseconds, with
								// .jpg, .mp4 or .amr by type, in the DCIM directory from
								// FileUtils.
								targetPath = new File(FileUtils.getDCIMPath(), System.currentTimeMillis()+".jpg");
								break;
							case "msg_type_video":
								targetPath = new File(FileUtils.getDCIMPath(), System.currentTimeMillis()+".mp4");
								break;
							case "msg_type_voice":
								targetPath = new File(FileUtils.getDCIMPath(), System.currentTimeMillis()+".amr");
								break;
							}
							if(FileUtils.saveImageOrVideo(new File(path), targetPath)){
								// The success toast appears only when the copy reports success,
								// and it names a fixed path text rather than targetPath.
								Tools.showToast(String.format(SynoriaApplication.getInstance().getApplicationContext().
										getString(R.string.sSavedSusscess), "/storage/emulated/0/DCIM/boobuz"));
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
		 * Created with the no-argument constructor, so it is bound to the looper of the thread
		 * that built the holder.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RECALL:
					// Turns this holder's row into the "you recalled" notice and hides the bubble,
					// without rebinding the row.
					special_text.setVisibility(View.VISIBLE);
					special_text.setText(R.string.sChatYouRecall);
					rl_chat.setVisibility(View.GONE);
					break;
				default:
					
				}
			}
		};
		
		/**
		 * Only file messages react to the incoming status icon. The download state string acts as
		 * the state machine, and all other types ignore the tap.
		 */
		private void acceptViewStateClick(GroupMsgBean msg) {
			switch (msg.getType()) {//消息类型
			
			case "msg_type_file":
				if (msg.getDownloadstate() != null) {
					switch (msg.getDownloadstate()) {
					case "":
						GroupChatLogic.getInstance().downloadFileHaveLoading(msg);//开始下载
						break;
					// Tapping during a download marks it "failure" in the views, the database and
					// the list. A later tap on "failure" restarts it through
					// downloadFileHaveLoading.
					case "loading":
						//暂停下载
						msgState.setVisibility(View.VISIBLE);//显示感叹号
						msgState.setImageResource(R.drawable.icon_exclamation);
						file_progress_bar.setVisibility(View.INVISIBLE);//关闭进度条
						msg.setDownloadstate("failure");//更新状态
						GroupChatOperDb.getInstance().updateMsg(msg);
						msgs.set(getPosition(), msg);
						break;
					case "success":
						break;
					case "failure":
						GroupChatLogic.getInstance().downloadFileHaveLoading(msg);//继续下载
						break;

					}
				}
				break;
			default:
				break;
			}
		}
		//本地是否有该条消息对应的资源存在
		private String isShowSaveView(GroupMsgBean bean) {
			File file = null;
			String path = null;
			if (bean.getType() != null) {
				if (bean.getType().equals("msg_type_img")) {
					if (bean.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
						// img
						JSONObject imgJson;
						try {
							imgJson = new JSONObject(bean.getContent());
							// The cached original image is preferred and the cached imgUrl image
							// is the fallback. A missing originimgUrl key throws, which ends the
							// lookup with a null path.
							String originalImgUrl = imgJson.getString("originimgUrl");
							if(!TextUtils.isEmpty(originalImgUrl)){
								file = bitmapUtils.getBitmapFileFromDiskCache(originalImgUrl);
								if (Tools.isFile(file)) {
									path = file.getAbsolutePath();
								}
							}
							
							if(TextUtils.isEmpty(path)){
								String imgUrl = imgJson.getString("imgUrl");
								file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
								if (Tools.isFile(file)) {
									path = file.getAbsolutePath();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						String thumbPath = bean.getFileThumbNativePath();
						if(!TextUtils.isEmpty(thumbPath)){
							// An outgoing image whose thumbnail path is a remote URL is looked up
							// in the disk cache by its imgUrl. Otherwise the recorded local file
							// is used if it exists.
							if(thumbPath.contains("http://")){
								try {
									String imgUrl = new JSONObject(bean.getContent()).getString("imgUrl");
									file = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
									if (Tools.isFile(file)) {
										path = file.getAbsolutePath();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								if (Tools.isFile( bean.getFileNativePath())) {
									path = bean.getFileNativePath();
								}
							}
						}else {
							if (Tools.isFile( bean.getFileNativePath())) {
								path = bean.getFileNativePath();
							}
						}
					}
				}
				if (bean.getType().equals("msg_type_video")) {

					boolean isLocal = false;
					if (bean.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
						JSONObject json;
						try {
							json = new JSONObject(bean.getContent());
							// 没有首帧地址时按异常处理
							json.getString("firstFrameThumbUrl");
							if(bean.getFileNativePath() == null){
								path = json.getString("videoUrl");
							} else {
								isLocal = true;
								path = bean.getFileNativePath();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						path = bean.getFileNativePath();
					}
					// A path read from the bean as local is kept only if the file exists. Any
					// other path is reduced to its last segment under the video directory; for
					// example ".../abc.mp4" becomes the video directory plus "abc.mp4", kept only
					// if that file exists.
					if (path != null) {
						if (isLocal) {
							if (Tools.isFile(path)) {
							} else {
								path = null;
							}
						} else {
							// 判断本地地址
							path = Tools.getVideoPath(context)
									+ path.substring(path.lastIndexOf("/") + 1);
							if (Tools.isFile(path)) {
							} else {
								path = null;
							}
						}
					}
				}

				if (bean.getType().equals("msg_type_voice")) {

					// A voice message is saveable only when its recorded local file exists.
					if (Tools.isFile( bean.getFileNativePath())) {
						path = bean.getFileNativePath();
					}
				}

			}

			return path;
		}
		
		/**
		 * Outgoing status icon tap: every type except file resends through the matching
		 * GroupChatLogic call. For files, a tap while sending marks the send failed, and a tap
		 * after a failure resends.
		 */
		private void sendViewStateClick(GroupMsgBean msg){
			switch (msg.getType()) {
			case "msg_type_img":
				GroupChatLogic.getInstance().reSendImageMsg(msg);
				break;
			case "msg_type_text":
				GroupChatLogic.getInstance().resendMsg(msg);
				break;
			case "msg_type_video":
				GroupChatLogic.getInstance().reSendVideoMsg(msg);
				break;
			case "msg_type_voice":
				GroupChatLogic.getInstance().reSendVoiceMsg(msg);
				break;
			case "msg_type_share_poi":
				GroupChatLogic.getInstance().reSendSharePoiMsg(msg);
				break;
			case "msg_type_share_app":
				GroupChatLogic.getInstance().reSendShareAppMsg(msg);
				break;
			case "msg_type_file":
				switch (msg.getSendStatus()) {
				case Consts.MSG_SEND_STATUS_SENDING:// 正在发送
					msgState.setVisibility(View.VISIBLE);//显示感叹号
					msgState.setImageResource(R.drawable.icon_exclamation);
					file_progress_bar.setVisibility(View.INVISIBLE);//关闭进度条
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					GroupChatOperDb.getInstance().updateMsg(msg);
					msgs.set(getPosition(), msg);
					break;
				case Consts.MSG_SEND_STATUS_FAILED:// 发送失败
					GroupChatLogic.getInstance().reSendFileMsg(msg);
					break;
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Builds the preview list from all image and video messages in list order, so an index in
		 * it matches the position opened by the preview screen.
		 */
		private List<PhotoInfo> getMsgPhotos(List<GroupMsgBean> list){
			List<PhotoInfo> photos = new ArrayList<>();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					GroupMsgBean bean = list.get(i);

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
							String imgUrl = "";
							JSONObject imgJson;
							try {
								imgJson = new JSONObject(bean.getContent());
								imgUrl = imgJson.getString("imgUrl");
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
						// A video uses local paths only when both the video and its thumbnail are
						// recorded. Otherwise both URLs come from the JSON, and a missing key
						// leaves them unset.
						if (!TextUtils.isEmpty(mediaPath)
								&& !TextUtils.isEmpty(mediaThumbPath)) {
							if (mediaPath.contains("http://")) {
								photoInfo.setbLocal(false);
							} else {
								photoInfo.setbLocal(true);
							}

							photoInfo.setUrl(mediaThumbPath);
							photoInfo.setVideoUrl(mediaPath);
						} else {
							JSONObject json;
							try {
								json = new JSONObject(bean.getContent());
								String firstFrameThumbUrl = json.getString("firstFrameThumbUrl");
								String videoUrl = json.getString("videoUrl");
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
		 * Finds the first preview entry whose video URL equals this message's video path and opens
		 * the preview there with autoplay. With no match it starts at index 0.
		 */
		private void playVideo(){
			GroupMsgBean msg = msgs.get(getPosition());
			String videoPath = "";
			if(msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT){
				JSONObject json;
				try {
					json = new JSONObject(msg.getContent());
					videoPath = json.getString("videoUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				videoPath = msg.getFileNativePath();
			}
			List<PhotoInfo> photos = getMsgPhotos(msgs);
			int clickPos = 0;
			for(int i = 0, count = photos.size(); i < count; i++){
				String url = photos.get(i).getVideoUrl();
				if(url != null && url.equals(videoPath)){
					clickPos  = i;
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
		
		//查看大图
		private void openPhoto(){
			GroupMsgBean msg = msgs.get(getPosition());
			String imgPath = "";
			if (msg.getIsComing() == Consts.MESSAGE_TYPE_ACCEPT) {
				JSONObject json;
				try {
					json = new JSONObject(msg.getContent());
					imgPath = json.getString("imgUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				imgPath = msg.getFileNativePath();
			}

			List<PhotoInfo> photos = getMsgPhotos(msgs);
			Intent intent = new Intent();
			int clickPos = 0;
			for (int i = 0, count = photos.size(); i < count; i++) {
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
	}
	
	/**
	 * Calls the window setup of whichever of the two dialogs has been created; dialogs never
	 * opened are skipped.
	 */
	public void initdialog() {
		if (chatMsgDialog != null) {
			chatMsgDialog.initWindow();
		}
		if (shareAppDialog != null) {
			shareAppDialog.setWindow();
		}
	}
	
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Back dismisses the dialog, and returning false leaves the key event unconsumed.
			if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
				dialog.dismiss();
			}
			return false;
		}
	}
	
	/**
	 * Appends to the shared list and notifies only the new last index, so the rows already shown
	 * are not rebound.
	 */
	public void insertMsg(GroupMsgBean bean){
		msgs.add(bean);
		notifyItemInserted(msgs.size() - 1);
	}
	
	/**
	 * Finds the first message with the same id, replaces it in place and rebinds that single row.
	 */
	public void updateMsg(GroupMsgBean bean){
		int pos = -1;
		for(int i = 0, count = msgs.size(); i < count; i++){
			if(msgs.get(i).getId() == bean.getId()){
				pos = i;
				break;
			}
		}
		// 列表中没有该消息时不更新
		if(pos < 0){
			return;
		}
		msgs.set(pos, bean);
		notifyItemChanged(pos);
	}
}
