/*
 * Backs a list that mixes three kinds of MenuBean rows: chat sessions, notifications and start-app
 * tip rows. getItemViewType picks the kind from the item's class. getView then hands off to a
 * builder per kind, which inflates a layout once, caches its views in a holder stored as the
 * view's tag, and calls the holder's fillView for the position. Chat rows read the latest message
 * and any draft from the chat stores and turn it into a one-line preview. Notification rows parse
 * a JSON body into a formatted sentence, and tip rows pick an icon and text and can remove
 * themselves through their close icon. All of them share one list object, so setDatas, getDatas
 * and the close action all work on the same list.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.StringUtil;
import com.synoria.chat.views.CircularImageView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.bean.MenuBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.bean.StartAppStateBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

/**
 * 显示MESSAGE & NOTIFICATION（消息&推送的基础适配器）
 *
 */
public class MenuUnreadNotiAdapter extends BaseAdapter{
	/**
	 * View type ids. getViewTypeCount returns TYPE_COUNT, so the ids must stay within 0..2. The
	 * list recycles a row only into a row of the same type, which lets each builder cast the tag
	 * to its own holder class.
	 */
	private final int TYPE_COUNT = 3;
	private final int TYPE_NOTIFICATION = 0;
	private final int TYPE_CHAT_SESSION = 1;
	private final int TYPE_START_APP = 2;
	private Context mContext;
	private List<MenuBean> mSessionList;
	private BitmapUtils bitmapUtils;
	private  CallCenterRoomBean callcenterBean;

	
	/**
	 * The list is stored as given, not copied, so a row removed by a tip's close icon is removed
	 * from the caller's list too.
	 */
	public MenuUnreadNotiAdapter(Context context, List<MenuBean> sessionList){
		mContext = context;
		mSessionList = sessionList;
        // Placeholder images are chosen once here: the day variant when DateUtils.isDayNight() is
        // true, otherwise the night one. A later change of mode does not update them.
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(mContext));
        if(DateUtils.isDayNight())
        {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else
        {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
	}
	
	/**
	 * Replaces the list reference and redraws. Passing null makes getCount report zero rows.
	 */
	public void setDatas(List<MenuBean> sessionList){
		this.mSessionList = sessionList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int pos) {
		// The type follows the item's runtime class: ChatSessionBean gives a chat row and
		// StartAppStateBean a tip row. Any other MenuBean falls through to the notification row,
		// whose builder casts it to NotificationBean.
		Object item = getItem(pos);
		if(item instanceof ChatSessionBean){
			return TYPE_CHAT_SESSION;
		}else if(item instanceof StartAppStateBean){
			return TYPE_START_APP;
		}
		else{
			return TYPE_NOTIFICATION;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each branch reuses convertView only when the list recycled a row of the same type, so
		// the holder found in its tag matches the builder.
		int itemViewType = getItemViewType(position);
		switch(itemViewType){
		case TYPE_CHAT_SESSION:
			convertView = createChatSessionView(position, convertView);
			break;
		case TYPE_NOTIFICATION:
			convertView = createNotificationSessionView(position, convertView);
			break;
		case TYPE_START_APP:
			convertView = createstartappView(convertView,position);
		}
		return convertView;
	}

	private View createstartappView(View convertView,int position) {
		StartAppHolderView holder;
		// On first use the tip layout is inflated and its four views are cached in a holder stored
		// as the tag, so recycled rows skip the lookups.
		if (null == convertView) {
			holder = new StartAppHolderView();
			convertView = View.inflate(mContext, com.synoria.buz.R.layout.unread_login_state_layout, null);
			holder.start_app_icon = (ImageView) convertView.findViewById(com.synoria.buz.R.id.start_app_icon);
			holder.start_app_name = (TextView) convertView.findViewById(com.synoria.buz.R.id.start_app_name);
			holder.start_app_content = (TextView) convertView.findViewById(com.synoria.buz.R.id.start_app_content);
			holder.close_tip = (ImageView) convertView.findViewById(com.synoria.buz.R.id.close_tip);
			convertView.setTag(holder);
		} else {
			holder = (StartAppHolderView) convertView.getTag();
		}
		// Binding runs on every call, because a recycled holder still carries the previous row's
		// position and type.
		holder.fillView(position);
		return convertView;
	}
	
	/**
	 * Holder for a tip row that also serves as the close icon's click listener. Through msgType
	 * and position, the click handler knows which row the holder was last bound to.
	 */
	class StartAppHolderView implements View.OnClickListener{
		ImageView start_app_icon;
		TextView start_app_name;
		TextView start_app_content;
		ImageView close_tip;
		int msgType;
		int position;
		/**
		 * Setting the listener on each bind keeps it pointing at this holder. Position is
		 * overwritten here so that a later close removes the row now on screen.
		 */
		public void fillView(int pos){
			close_tip.setOnClickListener(this);
			MenuBean bean = mSessionList.get(pos);
			position = pos;
			// Each known msgType sets the row text, and every case except the first also sets an
			// icon in its day or night variant. An unknown msgType sets nothing, so a recycled row
			// shows what it showed before.
			if (bean instanceof StartAppStateBean) {
				StartAppStateBean  startAppStateBean = (StartAppStateBean) bean;
				this.msgType = startAppStateBean.getMsgType();
				switch (msgType) {
				case 100000003:
					start_app_content.setText(R.string.sVirtualCity);
					break;
				case 100000004:
					if(DateUtils.isDayNight())
					{
						 start_app_icon.setImageResource(R.drawable.icon_menuview_car);
					}else
					{
						 start_app_icon.setImageResource(com.synoria.buz.R.drawable.icon_menuview_car_night);
					}
				   
					start_app_content.setText(R.string.sCar3DNavigationSimulation);
					break;
				case 100000005:
					if(DateUtils.isDayNight())
					{
						 start_app_icon.setImageResource(R.drawable.icon_menuview_metro);
					}else
					{
						 start_app_icon.setImageResource(com.synoria.buz.R.drawable.icon_menuview_metro_night);
					}
					start_app_content.setText(R.string.sMetroNavigationSimulation);
					break;
				case 100000006:
					if(DateUtils.isDayNight())
					{
						 start_app_icon.setImageResource(R.drawable.icon_menuview_public);
					}else
					{
						 start_app_icon.setImageResource(com.synoria.buz.R.drawable.icon_menuview_public_night);
					}
				    
					start_app_content.setText(R.string.sPublicTransportNavigation);
					break;
				case 100000007:
					if(DateUtils.isDayNight())
					{
						 start_app_icon.setImageResource(R.drawable.icon_menuview_boobuz_share);
					}else
					{
						 start_app_icon.setImageResource(R.drawable.icon_menuview_boobuz_share_night);
					}
					start_app_content.setText(R.string.sShareAndGetMiles);
					break;
				case 100000008:
					// A user id below zero selects the registration prompt; an id of zero or above
					// selects the team chat tip.
					if( SettingUtil.getInstance().getUserId() < 0 ) {
						if(DateUtils.isDayNight())
						{
							start_app_icon.setImageResource(R.drawable.icon_menuview_play);
						}else
						{
							start_app_icon.setImageResource(R.drawable.icon_menuview_play_night);
						}
						 
						start_app_content.setText(R.string.sRegisterTip);
					} else {
						 if(DateUtils.isDayNight())
						 {
							 start_app_icon.setImageResource(com.synoria.buz.R.drawable.icon_chat);
						 }else
						 {
							 start_app_icon.setImageResource(R.drawable.icon_chat_night);
						 }
						 
						 start_app_content.setText(R.string.sBoobuzTeamTip);
					}
					break;
				case 100000012:
					if(DateUtils.isDayNight())
					{
						 start_app_icon.setImageResource(R.drawable.icon_menuview_mapdownload);
					}else
					{
						 start_app_icon.setImageResource(R.drawable.icon_menuview_mapdownload_night);
					}
					
					start_app_content.setText(R.string.sMapDownload);
					break;

				default:
					break;
				}
			}
		}
		@Override
		public void onClick(View v) {
			// Only the close icon is handled; any other view id does nothing.
			switch (v.getId()) {
			case com.synoria.buz.R.id.close_tip:
				// Stores 1 in the SettingUtil flag that matches the tip's msgType before the row
				// is dropped. An unknown type still removes the row, but stores nothing.
				switch (msgType) {
				case 100000003:
					SettingUtil.getInstance().setCityVirtualState(1);
					break;
				case 100000004:
					SettingUtil.getInstance().setVirtual3DState(1);
					break;
				case 100000005:
					SettingUtil.getInstance().setMetroState(1);
					break;
				case 100000006:
					SettingUtil.getInstance().setPublicTransportState(1);
					break;
				case 100000007:
					SettingUtil.getInstance().setShareAppTimes(1);
					break;
				case 100000008:
					SettingUtil.getInstance().setAppRegistState(1);
					break;
				case 100000012:
					SettingUtil.getInstance().setDownLoadMapState(1);
					break;
				
				default:
					break;
				}
				// Removes the row at the position captured in fillView from the shared list, then
				// notifies the outer adapter. For example, closing row 2 of 5 leaves 4 rows, and
				// the old row 3 is rebound at position 2.
				mSessionList.remove(position);
				MenuUnreadNotiAdapter.this.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}	
	}

	private View createNotificationSessionView(int position, View convertView) {
		NotifiHolderView holder;
		// Same inflate-once pattern. Chat rows use the same layout, but they keep a separate
		// holder class, and the view types stop the two from being swapped.
		if (null == convertView) {
			convertView = View.inflate(mContext, com.synoria.buz.R.layout.menu_view_notification_list_item, null);
			holder = new NotifiHolderView();
			holder.itemView = convertView.findViewById(com.synoria.buz.R.id.item_view);
			holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.avatar);
			holder.nameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.name);
			holder.timeTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.time_tv);
			holder.msgTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (NotifiHolderView) convertView.getTag();
		}
		// The cast relies on getItemViewType having sent every item that is neither a chat session
		// nor a tip here.
		holder.fillView((NotificationBean)mSessionList.get(position), position);
		return convertView;
	}
	
	private View createChatSessionView(int position, View convertView) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflates the same layout as notification rows, then also looks up the unread badge,
			// the send-state icon and the group avatar view.
			convertView = View.inflate(mContext, com.synoria.buz.R.layout.menu_view_notification_list_item, null);
			holder = new ViewHolder();
			holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.avatar);
			holder.nameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.name);
			holder.unreadMsgNumTv = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.timeTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.time_tv);
			holder.msgTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.message);
			holder.msgStateImg = (ImageView) convertView.findViewById(com.synoria.buz.R.id.msg_state);
			holder.circularImgView = (CircularImageView) convertView.findViewById(com.synoria.buz.R.id.circularImgView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView((ChatSessionBean) mSessionList.get(position), position);
		return convertView;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list draws nothing and does not call getItem.
		return mSessionList == null ? 0 : mSessionList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mSessionList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when a row is removed or setDatas is
		// called.
		return position;
	}
	
	/**
	 * Holder for chat-session rows. fillView dispatches on the session's chat type, and each
	 * branch sets the name, avatar, preview text and unread badge.
	 */
	class ViewHolder implements Serializable{
		ImageView avatarImg;
		TextView nameTv;
		TextView timeTv;
		TextView msgTv;
		TextView unreadMsgNumTv;
		ImageView msgStateImg;
		CircularImageView circularImgView;
		
		public void fillView(ChatSessionBean bean, int position){
			// Time is set for every chat type. A chat type other than the three handled here gets
			// only the time, and its other views keep what the recycled row showed.
			timeTv.setText(Tools.getShowTimeString(mContext, bean.getTime() / 1000));
			if ("chat".equals(bean.getChatType())) {
				fillSingleChatView(bean);
			} else if ("groupChat".equals(bean.getChatType())) {
				fillGroupChatView(bean);
			}else if("callcenterChat".equals(bean.getChatType())){
				fillCallCenterView(bean);
			}
		}
		
		public void fillSingleChatView(ChatSessionBean bean){
			// Single chats show the plain avatar and hide the group avatar view. Every branch sets
			// both visibilities because rows are recycled across chat types.
			circularImgView.setVisibility(View.GONE);
			avatarImg.setVisibility(View.VISIBLE);
			setSingleSessionContent(bean);
			Tools.fillUserInfo(mContext, bean.getFromUserId(), nameTv, avatarImg, null);
			// The badge shows only for a positive count: 3 shows "3", while zero or a negative
			// count hides it.
			if (bean.getNotReadCount() > 0) {
				unreadMsgNumTv.setVisibility(View.VISIBLE);
				unreadMsgNumTv.setText(bean.getNotReadCount() + "");
			} else {
				unreadMsgNumTv.setVisibility(View.GONE);
			}
		}
		
		public void fillGroupChatView(ChatSessionBean bean){
			avatarImg.setVisibility(View.GONE);
			circularImgView.setVisibility(View.VISIBLE);
			// A room name containing the marker substring "%-1*!" is shown as the localized
			// default group name instead.
			if ((bean.getRoomName()).contains("%-1*!")) {
				nameTv.setText(R.string.sDefaultGroupName);
			} else {
				nameTv.setText(bean.getRoomName());
			}
			setMultiSessionContent(bean);
			// Group avatar images are loaded by GroupChatAvatarLogic from the room id and jid.
			GroupChatAvatarLogic.getInstance().loadGroupImages(circularImgView, bean.getRoomID(), bean.getRoomJid());
			if (bean.getNotReadCount() > 0) {
				unreadMsgNumTv.setVisibility(View.VISIBLE);
				unreadMsgNumTv.setText(bean.getNotReadCount() + "");
			} else {
				unreadMsgNumTv.setVisibility(View.GONE);
			}
		}
		
		private void fillCallCenterView(ChatSessionBean bean) {
			circularImgView.setVisibility(View.GONE);
			// Title and icon are both looked up by resource name from the room name, the icon with
			// the name lowercased. The room name must therefore match a string and a drawable in
			// this package, because getIdentifier returns 0 when no resource matches.
			nameTv.setText(mContext.getResources().getIdentifier(bean.getRoomName(),
					"string", mContext.getPackageName()));
			avatarImg.setVisibility(View.VISIBLE);
			avatarImg.setImageResource(mContext.getResources().getIdentifier(bean.getRoomName().toLowerCase(),
					"drawable", mContext.getPackageName()));
			// The draft key is built from the current user id and the room id. A non-empty draft
			// replaces the last-message preview with a coloured draft label followed by the draft
			// text.
			ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(SettingUtil.getInstance().getUserId()+bean.getRoomID());
			if(chatDraftBean != null){
				String drawContent = chatDraftBean.getDraft();
				if(!TextUtils.isEmpty(drawContent)){
					// Colours depend on the mode: a blue label on grey text by day, and a light
					// blue label on white text at night. Html.fromHtml renders the font tags.
					if(DateUtils.isDayNight())
					{
						  drawContent = "<font color=\"#0069d2\">" + mContext.getString(R.string.sChatDraft)+"</font>" + "<font color=\"#a0a0a0\">" + "  " + drawContent+"</font>";
					      msgTv.setText(Html.fromHtml(drawContent));
					}else
					{
						 drawContent = "<font color=\"#00c3ff\">" + mContext.getString(R.string.sChatDraft)+"</font>" + "<font color=\"#ffffff\">" + "  " + drawContent+"</font>";
					     msgTv.setText(Html.fromHtml(drawContent));
					}
				}else{
					// An empty or missing draft falls back to the last stored message for the
					// room.
					setMultiSessionContent(bean);
				}
			}else{
				setMultiSessionContent(bean);
			}
			if (bean.getNotReadCount() > 0) {
				unreadMsgNumTv.setVisibility(View.VISIBLE);
				unreadMsgNumTv.setText(bean.getNotReadCount() + "");
			} else {
				unreadMsgNumTv.setVisibility(View.GONE);
			}
		}

		/**
		 * Takes the last message from the group store or the call-center store by room jid. Any
		 * other chat type leaves multiBean null, which clears the preview and hides the state
		 * icon.
		 */
		private void setMultiSessionContent(ChatSessionBean bean){
			MultiChatMsgBean multiBean = null;
			if (bean.getChatType().equals("groupChat")) {
				multiBean = MultiChatOperDb.getInstance().getMultiLastMsg(bean.getRoomJid());
			} else if (bean.getChatType().equals("callcenterChat")) {
				multiBean = CallcenterChatOperDb.getInstance().getMultiLastMsg(bean.getRoomJid());
			}
			if (multiBean == null) {
				msgTv.setText("");
				msgStateImg.setVisibility(View.GONE);
			} else {
				// Only outgoing messages show a state icon. It is visible while sending, keeping
				// the image it already has; it gets the failure image on failure; otherwise it is
				// hidden.
				if (multiBean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
					if (multiBean.getSendStatus() == Const.MSG_SEND_STATUS_SENDING) {
						msgStateImg.setVisibility(View.VISIBLE);
					} else if (multiBean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
						msgStateImg.setVisibility(View.VISIBLE);
						msgStateImg.setImageResource(com.synoria.buz.R.drawable.icon_sendfail);
					} else {
						msgStateImg.setVisibility(View.GONE);
					}
				} else {
					msgStateImg.setVisibility(View.GONE);
				}
				setTextMsg(multiBean, msgTv);
			}
		}
		
		private void setTextMsg(MultiChatMsgBean multiBean, TextView tv) {
			// The nickname prefix is used only for incoming messages that are not call-center
			// messages. Outgoing and call-center messages get no "name: " prefix.
			String nickname = "";
			String specialStr = multiBean.getBak2();
			if (multiBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) 
			{
			 if (multiBean instanceof CallCenterChatMsgBean) 
			 {
					nickname = "";
			  } 
			 else
			 
			  {
					nickname = multiBean.getFromUserNickName();
			  }
			}
			// Branches are tried in order, so a media type takes precedence over the bak2 check
			// further down. A type that matches no branch clears the text.
			if ( "msg_type_text".equals( multiBean.getType() ) ) {
				if (!TextUtils.isEmpty(multiBean.getContent())) {
					// Content containing "[/g" is shown as the sticker label, as in "nick:
					// <sticker label>". Any other text is turned into a SpannableString at 0.5
					// scale by NewExpressionUtil and appended after the prefix.
					if (multiBean.getContent().contains("[/g")) {
						setNickMsg(nickname, R.string.sChatSticker, tv);
					} else {
						SpannableString msg = NewExpressionUtil.getText(
								mContext, multiBean.getContent(), 0.5f);
						if (!nickname.equals("")) {
							tv.setText(nickname + ": ");
							tv.append(msg);
						} else {
							tv.setText(msg);
						}
					}
				} else {
					// Empty content is shown as it is, with the prefix if there is one.
					if (!nickname.equals("")) {
						tv.setText(nickname + ": "
								+ multiBean.getContent());
					} else {
						tv.setText(multiBean.getContent());
					}
				}
			} else if ("msg_type_img".equals(multiBean.getType())) {
				setNickMsg(nickname, R.string.sChatPicture, tv);
			} else if ("msg_type_video".equals(multiBean.getType())) {
				setNickMsg(nickname, R.string.sChatVideo, tv);
			} else if ("msg_type_voice".equals(multiBean.getType())) {
				setNickMsg(nickname, R.string.sChatVoice, tv);
			} else if (!TextUtils.isEmpty(specialStr)
					&& (  specialStr.equals("2") ) ) {// change group name
				// An incoming rename names both the person who renamed the group and the new room
				// name; an outgoing one names only the new room name.
				String text = "";
				if (multiBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					text = Tools.formateString( R.string.sChangeGroupNameTo,
							multiBean.getFromUserNickName(),
							multiBean.getRoomName());
				} else {
					text = Tools.formateString(R.string.sYouChangeGroupNameTo,
							multiBean.getRoomName());
				}
				tv.setText(text);
			} else if ("3".equals(multiBean.getType())) {// group add member
				// Type "3" content is JSON with invitedUserId and invitedName. If parsing fails
				// they stay 0 and "", and the sentence is built with an empty name.
				long invitedUserId = 0;
				String invitedName = "";
				try {
					JSONObject json = new JSONObject(multiBean.getContent());
					invitedUserId = json.optLong("invitedUserId");
					invitedName = json.optString("invitedName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String text = "";
				if (multiBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					// An incoming add whose invited id equals the logged-in user gets the "added
					// you" sentence. An isComing value that is neither accept nor send leaves the
					// text empty.
					if (invitedUserId==SettingUtil.getInstance().getUserId()) {
						text = Tools.formateString(
								R.string.sAddYouGroupMember,
								multiBean.getFromUserNickName());
					} else {
						text = Tools.formateString(
								R.string.sAddGroupMember,
								multiBean.getFromUserNickName(), invitedName);
					}
				} else if (multiBean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
					text = Tools.formateString(
							R.string.sYouAddGroupMember, invitedName);
				}
				tv.setText(text);
			} else if ("4".equals(multiBean.getType())) {// group delete member
				String text = "";
				// For type "4", the content string itself is used as the removed member's name.
				if (multiBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					text = Tools.formateString(R.string.sDeleteGroupMember,
							multiBean.getFromUserNickName(),
							multiBean
							.getContent());
				} else {
					text = Tools.formateString(
							R.string.sYouDeleteGroupMember,
							multiBean.getContent());
				}
				tv.setText(text);
			} else if ("msg_type_share_poi".equals(multiBean.getType())) {
				if (!nickname.equals("")) {
					tv.setText(nickname + ": "
							+ mContext.getString(R.string.sShare));
				} else {
					tv.setText(R.string.sShare);
				}
			} else if ("msg_type_video_call".equals(multiBean.getType())) {
				tv.setText(R.string.sChatVideoCallDisplay);
			} else if ("msg_type_voice_call".equals(multiBean.getType())) {
				tv.setText(R.string.sChatVoiceCallDisplay);
			} else if ("msg_type_reserved_field".equals(multiBean.getType())||"msg_type_nodisplay".equals(multiBean.getType()) ) {
				// these types leave the text as it is
			} else if("msg_type_location".equals(multiBean.getType()))
			{
			  // Only the start and end markers set text; any other location content leaves the
			  // previous text in place. On start, an incoming message shows "sender: sharing" and
			  // an outgoing one uses the "you" string as the name.
			  if(multiBean.getContent().equals("real_time_location_start"))
			  {
				 if(multiBean.getIsComing()==Const.MESSAGE_TYPE_ACCEPT)
				 {
					tv.setText(multiBean.getFromUserNickName()+": "+mContext.getString(R.string.sChatLocationSharing));
				 }
				 else
				 {
					tv.setText(mContext.getString(R.string.sYou)+": "+ mContext.getString(R.string.sChatLocationSharing));
				 }
			  }
			  if(multiBean.getContent().equals("real_time_location_end"))
			  {
				 if(multiBean.getIsComing()==Const.MESSAGE_TYPE_ACCEPT)
				 {
					// The end tip puts either the sender's nickname or the "you" string into
					// sChatEndLocationTip.
					tv.setText(mContext.getString(R.string.sChatEndLocationTip,multiBean.getFromUserNickName()));
				 } 
				 else
				 {
					 tv.setText(mContext.getString(R.string.sChatEndLocationTip,mContext.getString(R.string.sYou)));
				 }
			   }
				
			}
			else if("msg_type_file".equals(multiBean.getType()))
			{
				// For incoming files, the sender's nickname is appended straight after the Files
				// label, with no separator added here.
				if (multiBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					String nickName = multiBean.getFromUserNickName();
					tv.setText(mContext.getString(R.string.Files)+nickName);
				} else {
					tv.setText(R.string.Files);
				}

			}else if("msg_type_share_app".equals(multiBean.getType()))
			{
				tv.setText(R.string.sShare);
			} else {
				tv.setText("");
			}
		}
		
	/**
	 * Puts "nickname: " in front of the string resource when a nickname is present; an empty
	 * nickname shows the resource alone.
	 */
	private void setNickMsg(String nickname, int resId, TextView tv) {
		if (!nickname.equals("")) {
			tv.setText(nickname + ": "
					+ mContext.getString(resId));
		} else {
			tv.setText(resId);
		}
	}

	private void setSingleSessionContent(ChatSessionBean bean) {
		// Single chats read the last message by the other user's id from ChatOperDb. The
		// send-state rules are the same as for group previews, but the failure icon is different.
		ChatMsgBean chatBean = ChatOperDb.getInstance().getLastMsg(
				bean.getFromUserId());
		if (chatBean == null) {
			msgTv.setText("");
			msgStateImg.setVisibility(View.GONE);
		} else {
			if (chatBean.getIsComing() == Const.MESSAGE_TYPE_SEND) {
				if (chatBean.getSendStatus() == Const.MSG_SEND_STATUS_SENDING) {
					msgStateImg.setVisibility(View.VISIBLE);
				} else if (chatBean.getSendStatus() == Const.MSG_SEND_STATUS_FAILED) {
					msgStateImg.setVisibility(View.VISIBLE);
					msgStateImg.setImageResource(com.synoria.buz.R.drawable.icon_exclamation);
				} else {
					msgStateImg.setVisibility(View.GONE);
				}
			} else {
				msgStateImg.setVisibility(View.GONE);
			}
			setTextMsg(chatBean, msgTv);
		}
	}

	/**
	 * One-to-one preview. It works like the group version but adds no nickname prefix except for
	 * location messages, and it runs text content through StringUtil.Unicode2GBK before expression
	 * parsing.
	 */
	private void setTextMsg(ChatMsgBean mChatMessageBean, TextView tv) {
		if ("msg_type_text".equals(mChatMessageBean.getType())) {
			if (!TextUtils.isEmpty(mChatMessageBean.getContent())) {
				if (mChatMessageBean.getContent().contains("[/g")) {
					tv.setText(R.string.sChatSticker);
				} else {
					SpannableString msg = NewExpressionUtil
							.getText(mContext, StringUtil
									.Unicode2GBK(mChatMessageBean
											.getContent()), 0.5f);
					tv.setText(msg);
				}
			} else {
				tv.setText(mChatMessageBean.getContent());
			}
		} else if ("msg_type_img".equals(mChatMessageBean.getType())) {
			tv.setText(R.string.sChatPicture);
		} else if ("msg_type_video".equals(mChatMessageBean.getType())) {
			tv.setText(R.string.sChatVideo);
		} else if ("msg_type_voice".equals(mChatMessageBean.getType())) {
			tv.setText(R.string.sChatVoice);
		} else if ("msg_type_share_poi".equals(mChatMessageBean.getType())) {
			tv.setText(R.string.sShare);
		} else if ("msg_type_video_call".equals(mChatMessageBean.getType())) {
			tv.setText(R.string.sChatVideoCallDisplay);
		} else if ("msg_type_voice_call".equals(mChatMessageBean.getType())) {
			tv.setText(R.string.sChatVoiceCallDisplay);
		} else if ("msg_type_reserved_field".equals(mChatMessageBean.getType())) {
			tv.setText("");
		} else if ("msg_type_nodisplay".equals(mChatMessageBean.getType())) {
			tv.setText("");
		} else if ("msg_type_location".equals(mChatMessageBean.getType())) {
			// Start and end markers are handled as in group previews; any other location content
			// leaves the text unchanged.
			if (mChatMessageBean.getContent().equals(
					"real_time_location_start")) {
				if (mChatMessageBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					tv.setText(mChatMessageBean.getFromUserNickName() + ": "
							+ mContext
							.getString(R.string.sChatLocationSharing));
				} else {
					tv.setText(mContext.getString(R.string.sYou) + ": "
							+ mContext
							.getString(R.string.sChatLocationSharing));
				}
			}
			if (mChatMessageBean.getContent().equals("real_time_location_end")) {
				if (mChatMessageBean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT) {
					tv.setText(mContext
							.getString(R.string.sChatEndLocationTip,
									mChatMessageBean.getFromUserNickName()));
				} else {
					tv.setText(mContext
							.getString(R.string.sChatEndLocationTip, mContext
									.getString(R.string.sYou)));
				}
			}

		} else if ("msg_type_file".equals(mChatMessageBean.getType())) {
			// Files show only the label, with no nickname.
			tv.setText(R.string.Files);
		} else if ("msg_type_share_app".equals(mChatMessageBean.getType())) {
			tv.setText(R.string.sShare);
			
		} else {
			tv.setText("");
		}
	}
}
	
	/**
	 * 根据内容解析出通知内容
	 * @param jsonStr
	 * @param nickNameTv
	 * @param msgTv
	 * @param avatarImg
	 * @return
	 */
	private String getNofiticationMsg(String jsonStr, TextView nickNameTv,TextView msgTv,ImageView avatarImg){
		// Returns "" when the JSON cannot be parsed or msgType matches none of the listed values.
		// Either way, msgTv is set to the same string that is returned.
		String msgStr = "";
		try {

			JSONObject jsonObj = new JSONObject(jsonStr);//推送消息内容
			// The sender id from "from" drives only the avatar, since the name view is passed as
			// null. The displayed name comes from the "nickName" field. optLong gives 0 when
			// "from" is missing.
			long fromId = jsonObj.optLong("from");
			Tools.fillUserInfo(mContext,fromId,null,avatarImg,null);
			String nickName = jsonObj.optString("nickName");
			nickNameTv.setText(nickName);
			String msgType = jsonObj.optString("msgType");
			// Each known msgType maps to a format string filled with the nickname, and some types
			// share a string; for example, "like snapshot" and "like experience" both use
			// sNF_likeMoments.
			if("match boobuz".equals(msgType)){//新match
				msgStr = Tools.formateString( R.string.sNewMatchContent, new String[]{nickName});
			}else if("like boobuz".equals(msgType)){//点赞boobuz
				msgStr = Tools.formateString(R.string.sNF_likeboobuz, new String[]{nickName});
			}else if("like snapshot".equals(msgType)){//点赞moment
				msgStr = Tools.formateString(R.string.sNF_likeMoments, new String[]{nickName});
			}else if("like experience".equals(msgType)){//点赞图片和文字moments
				msgStr = Tools.formateString(R.string.sNF_likeMoments, new String[]{nickName});
			}else if("comment boobuz".equals(msgType)){//boobuz评论
				msgStr = Tools.formateString(R.string.sNF_commentboobuz, new String[]{nickName});
			}else if("comment snapshot".equals(msgType)){//moment评论
				msgStr = Tools.formateString(R.string.sNF_commentMoments, new String[]{nickName});
			}else if("comment experience".equals(msgType)){//图片和文字moments评论
				msgStr = Tools.formateString(R.string.sNF_commentMoments, new String[]{nickName});
			}else if("experience published".equals(msgType)){//新增图片和文字moments
				msgStr = Tools.formateString(R.string.sNF_sendMoments, new String[]{nickName});
			}else if("boobuz update".equals(msgType)){//地点信息更新，boobuz
				msgStr = Tools.formateString(R.string.sNF_updateboobuz, new String[]{nickName});
			}else if("snapshot published".equals(msgType)){//新增moments
				msgStr = Tools.formateString(R.string.sNF_sendMoments, new String[]{nickName});
			}else if("famous boobuz".equals(msgType)){//被选为today's boobuz，moments
				msgStr = Tools.formateString(R.string.sNF_famousMoments, new String[]{nickName}); 
			}else if("famous snapshot".equals(msgType)){//被选为today's boobuz，boobuz
				msgStr = Tools.formateString(R.string.sNF_famousboobuz, new String[]{nickName}); 
			}else if("reply comment".equals(msgType)){//回复评论
				msgStr = Tools.formateString(R.string.sNF_reply, new String[]{nickName});
			}else if("like comment".equals (msgType)){//点赞回复
				msgStr = Tools.formateString(R.string.sNF_likereview, new String[]{nickName});
			}else if("read boobuz".equals(msgType)){//访问boobuz
				msgStr = Tools.formateString(R.string.sNF_visitboobuz, new String[]{nickName});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		msgTv.setText(msgStr);

		return msgStr;
	}
	
	/**
	 * 通知控件类
	 * 
	 */
	class NotifiHolderView {
		View itemView;
		CircleImageView avatarImg;
		TextView timeTv;
		TextView nameTv;
		TextView msgTv;
		
		/**
		 * getNofiticationMsg fills the name, avatar and message and returns the text, which is
		 * then set on msgTv a second time here.
		 */
		public void fillView(NotificationBean bean, int position){
			timeTv.setText(Tools.getShowTimeString(mContext, bean.getTime() / 1000));
			msgTv.setText(getNofiticationMsg(bean.getMsgBody(), nameTv, msgTv, avatarImg));
		}
	}
    
    /**
     * 获取数据
     * @return
     */
    public List<MenuBean> getDatas(){
    	// Returns the live list, including any removals made by a tip's close icon, not a copy.
    	return mSessionList;
    }
}
