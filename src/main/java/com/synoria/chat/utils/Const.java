/*
 * Holds the chat module's shared constants: string tags for message, session and signalling types,
 * integer status codes, broadcast action names, XMPP element and namespace pairs, timeouts, and
 * the resource id arrays that build the "more" panel for each chat kind. Other classes compare
 * values they receive or store against these literals, so changing a value (not a field name)
 * means it no longer matches anything produced under the old value. For each chat kind, the icon,
 * night-icon and name arrays are read by position, so their orders must be kept in step.
 */
package com.synoria.chat.utils;

import com.synoria.buz.R;

public class Const {

	public static final String XMPP_RESOURCE = "boobuzV1.1";
	/**
	 * Size limits for full images and for thumbnails. The thumbnail limit is a quarter of the full
	 * one (50 against 200), and the calling code decides the unit.
	 */
	public static final int IMAGE_MAX_SIZE=200;
	public static final int THUMB_IMAGE_MAX_SIZE=50;

	public static final int get_chat_history_single=1;
	public static final int get_chat_history_mult=2;
	/**
	 * Message type tags. Matching code compares the string value, so the value is what counts, not
	 * the field name. MSG_TYPE_SHARE holds "msg_type_share_poi", and MSG_TYPE_DELETE_CONTACT holds
	 * "delete_contact" with no msg_type_ prefix, so a search by prefix would miss it.
	 */
	public static final String MSG_TYPE_TEXT="msg_type_text";
	public static final String MSG_TYPE_IMG="msg_type_img";
	public static final String MSG_TYPE_VOICE="msg_type_voice";
	public static final String MSG_TYPE_VIDEO="msg_type_video";
	public static final String MSG_TYPE_VOICE_CALL="msg_type_voice_call";
	public static final String MSG_TYPE_VIDEO_CALL="msg_type_video_call";
	public static final String MSG_TYPE_TRAVELBOOK="msg_type_travelbook";
	public static final String MSG_TYPE_DELETE_CONTACT="delete_contact";
	public static final String MSG_TYPE_TRIP="msg_type_trip";
	public static final String MSG_TYPE_POI="msg_type_poi";
	public static final String MSG_TYPE_LIST="msg_type_list";
	public static final String MSG_TYPE_LIST_HOTEL="msg_type_list_hotel";
	public static final String MSG_TYPE_SHARE="msg_type_share_poi";
	public static final String MSG_TYPE_SHARE_APP="msg_type_share_app";
	public static final String MSG_TYPE_LOCATION="msg_type_location";
	public static final String MSG_TYPE_FILE="msg_type_file";
	public static final String MSG_TYPE_SNAP="msg_type_snap";
	public static final String MSG_TYPE_RECALL="msg_type_recall";
	public static final String MSG_TYPE_NODISPLAY="msg_type_nodisplay";
    public static final String MSG_TYPE_RESERVED_FIELD="msg_type_reserved_field";
	public static final String MSG_TYPE_GROUP="msg_type_group";
    public static final String MSG_TYPE_ADD_FRIEND="msg_type_add_friend";
    public static final String MSG_TYPE_ADD_FRIEND_SUCCESS="msg_type_add_friend_success";

	/**
	 * Three distinct tags for the start, confirmation and end of real-time location sharing; a
	 * handler tells them apart only by exact string equality.
	 */
	public static final String REAL_TIME_LOCATION_START = "real_time_location_start";
	public static final String REAL_TIME_LOCATION_CONFIRM = "real_time_location_confirm";
	public static final String REAL_TIME_LOCATION_END = "real_time_location_end";


	public static final String MSG_TYPE_BOOBUZ="msg_type_boobuz";
	
	public static final int MESSAGE_TYPE_ACCEPT = 0;
	public static final int MESSAGE_TYPE_SEND = 1;
	
	/**
	 * Read is 1 and unread is 0, the reverse of the declaration order, so an int left at its zero
	 * default reads as unread.
	 */
	public static final int MESSAGE_READ = 1;
	public static final int MESSAGE_UNREAD = 0;
	
	/**
	 * Send status codes: 0 while sending, 1 on success and 2 on failure.
	 */
	public static final int MSG_SEND_STATUS_SENDING = 0;
	public static final int MSG_SEND_STATUS_SUCCESS = 1;
	public static final int MSG_SEND_STATUS_FAILED = 2;

	
	/**
	 * Broadcast action strings. Senders and receivers must use these exact values, because an
	 * intent whose action differs by one character reaches no receiver.
	 */
	public static final String ACTION_MSG_OPER = "com.android.qq.msgoper";
	/**
	 * Call control commands run from 1 to 3, so an int field left at zero matches none of them.
	 */
	public static final int START_CHAT_COMMAND = 1;
	public static final int ACCEPT_CHAT_COMMAND = 2;
	public static final int HANGUP_CHAT_COMMAND = 3;
	public static final String ACTION_SHOW_SINGLE_CHAT_NOTIFICATION = "action.show.single.chat.notification";
	public static final String ACTION_SHOW_GROUP_CHAT_NOTIFICATION = "action.show.group.chat.notification";
    public static final String ACTION_SHOW_CALLCENTER_CHAT_NOTIFICATION = "action.show.callcenter.chat.notification";
	public static final String ACTION_ADDFRIEND = "com.android.qq.addfriend";
	public static final String ACTION_READD_LISTENER = "action.readd.listeners";
	public static final String ACTION_IS_LOGIN_SUCCESS = "com.android.qq.is_login_success";

	/**
	 * 60*60*1000 = 3,600,000 ms, which is one hour. It is declared long, though the product would
	 * also fit in an int.
	 */
	public static final long MESSAGE_SEND_FAILED_TIME = 60*60*1000;
	/**
	 * 30*1000 = 30,000 ms, thirty seconds.
	 */
	public static final long WAIT_RECEIPT_TIME = 30*1000;
	/**
	 * Session type tags held as strings. They have no numeric link to the int codes single_chat,
	 * multi_chat and callcenter_chat further down, so code that moves between the two sets must
	 * map them itself.
	 */
	public static final String SESSION_TYPE_SINGLE_CHAT = "chat";
	public static final String SESSION_TYPE_GROUP_CHAT = "groupChat";
    public static final String SESSION_TYPE_CALLCENTER_CHAT  = "callcenterChat";

	public static final String CHAT_ALL_BACKGROUND = "chat_all_background";
	public static final String CHAT_NOTIFY_TAG = "chat_tag";
	
	/**
	 * Width and height factor pairs for emoji in different places. emoji_width/emoji_height (0.5
	 * and 0.6) is the only pair whose two values differ, and the show_emoji pair is 1.0, which
	 * means unscaled.
	 */
	public static final float chat_emoji_width = (float)0.5;
	public static final float chat_emoji_height = (float)0.5;
	
	public static final float edittext_emoji_width = (float)0.58;
	public static final float edittext_emoji_height = (float)0.58;
	
	public static final float emoji_width = (float)0.5;
	public static final float emoji_height = (float)0.6;
	
	public static final float show_emoji_width = (float)1.0;
	public static final float show_emoji_height = (float)1.0;

	public static final String VOC = "amr";
	
	public static final String BOOBUZ_MAP = "Boobuz_Map";
	public static final String BOOBUZ_TRIP = "Boobuz_Trip";
	public static final String BOOBUZ_BOOKING = "Boobuz_Booking";
	public static final String BOOBUZ_BUZZ = "Boobuz_Buzz";
	
	/**
	 * Load state codes: 0 success, 1 failure, 2 loading. Here 0 means success, while in
	 * MSG_SEND_STATUS 0 means still sending, so the two sets must not be mixed.
	 */
	public static final int MSG_LOAD_SUCCESS = 0;
	public static final int MSG_LOAD_FAILURE = 1;
	public static final int MSG_LOADING = 2;

	/**
	 * Icons for the single-chat "more" panel. Unlike the other fields, this array and the ones
	 * after it are not final, so a change made through any of them is seen by every later reader
	 * in the process.
	 */
	public static  int[] singlechatMoreIcons = {R.drawable.icon_chat_add_photo, R.drawable.icon_chat_add_camera,
		com.dorlanor.R.drawable.z_sys_call,R.drawable.icon_chat_video_call, R.drawable.icon_chat_send_position,R.drawable.icon_chat_send_place,com.dorlanor.R.drawable.icon_username,R.drawable.icon_chat_send_file,com.dorlanor.R.drawable.z_share};
	/**
	 * Night-theme counterpart. It must keep the same order as singlechatMoreIcons so that a given
	 * position selects the same action in either theme.
	 */
	public static  int[] singlechatMoreIconsNight = {R.drawable.icon_chat_add_photo_night, R.drawable.icon_chat_add_camera_night,
		com.dorlanor.R.drawable.z_sys_call_night,R.drawable.icon_chat_video_call_night, R.drawable.icon_chat_send_position_night,R.drawable.icon_chat_send_place_night,com.dorlanor.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,com.dorlanor.R.drawable.z_share_night};
	/**
	 * Label resources, matched to the icon arrays by position: entry i here labels entry i of the
	 * icons.
	 */
	public static  int[] singlechatMoreNames = {com.dorlanor.R.string.sFromGallery, com.dorlanor.R.string.sChatSendCamera, com.dorlanor.R.string.sChatVoiceCall,
		com.dorlanor.R.string.sChatVideoCall,com.dorlanor.R.string.sShareLocation,com.dorlanor.R.string.sPlace,com.dorlanor.R.string.sContact,com.dorlanor.R.string.sFile, com.dorlanor.R.string.sApp,com.dorlanor.R.string.sGDV_P50};

	/**
	 * Multi-chat panel: the single-chat list without the voice call and video call entries.
	 */
	public static  int[] multichatMoreIcons = {R.drawable.icon_chat_add_photo, R.drawable.icon_chat_add_camera,
			 R.drawable.icon_chat_send_position,R.drawable.icon_chat_send_place,com.dorlanor.R.drawable.icon_username,R.drawable.icon_chat_send_file, com.dorlanor.R.drawable.z_share};
	public static  int[] multichatMoreIconsNight = {R.drawable.icon_chat_add_photo_night, R.drawable.icon_chat_add_camera_night,
			 R.drawable.icon_chat_send_position_night,R.drawable.icon_chat_send_place_night,com.dorlanor.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,com.dorlanor.R.drawable.z_share_night};
	public static  int[] multichatMoreNames = {com.dorlanor.R.string.sFromGallery, com.dorlanor.R.string.sChatSendCamera,
		com.dorlanor.R.string.sShareLocation,com.dorlanor.R.string.sPlace,com.dorlanor.R.string.sContact,com.dorlanor.R.string.sFile, com.dorlanor.R.string.sApp,com.dorlanor.R.string.sGDV_P50};

    /**
     * The call-center panel also drops the position entry. It keeps photo, camera, place, contact,
     * file and share, in that order.
     */
    public static  int[] callcenterchatMoreIcons = {R.drawable.icon_chat_add_photo, R.drawable.icon_chat_add_camera,
             R.drawable.icon_chat_send_place,com.dorlanor.R.drawable.icon_username,R.drawable.icon_chat_send_file, com.dorlanor.R.drawable.z_share};
    public static  int[] callcenterchatMoreIconsNight = {R.drawable.icon_chat_add_photo_night, R.drawable.icon_chat_add_camera_night,
            R.drawable.icon_chat_send_place_night,com.dorlanor.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,com.dorlanor.R.drawable.z_share_night};
    public static  int[] callcenterchatMoreNames = {com.dorlanor.R.string.sFromGallery, com.dorlanor.R.string.sChatSendCamera,
            com.dorlanor.R.string.sPlace,com.dorlanor.R.string.sContact,com.dorlanor.R.string.sFile, com.dorlanor.R.string.sApp,com.dorlanor.R.string.sGDV_P50};

	/**
	 * Test variants insert an extra entry (the z_151 icon with the sList label) right after the
	 * place entry, so every later position is one higher than in the regular arrays.
	 */
	public static  int[] singlechatMoreIconsTest = {R.drawable.icon_chat_add_photo, R.drawable.icon_chat_add_camera,
		com.dorlanor.R.drawable.z_sys_call,R.drawable.icon_chat_video_call, R.drawable.icon_chat_send_position,R.drawable.icon_chat_send_place,com.dorlanor.R.drawable.z_151,com.dorlanor.R.drawable.icon_username,R.drawable.icon_chat_send_file,com.dorlanor.R.drawable.z_share};
	/**
	 * The night array reuses z_151 for its extra entry, so that item looks the same in both
	 * themes.
	 */
	public static  int[] singlechatMoreIconsNightTest = {R.drawable.icon_chat_add_photo_night, R.drawable.icon_chat_add_camera_night,
		com.dorlanor.R.drawable.z_sys_call_night,R.drawable.icon_chat_video_call_night, R.drawable.icon_chat_send_position_night,R.drawable.icon_chat_send_place_night,com.dorlanor.R.drawable.z_151,com.dorlanor.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,com.dorlanor.R.drawable.z_share_night};
	public static  int[] singlechatMoreNamesTest = {com.dorlanor.R.string.sFromGallery, com.dorlanor.R.string.sChatSendCamera, com.dorlanor.R.string.sChatVoiceCall,
		com.dorlanor.R.string.sChatVideoCall,com.dorlanor.R.string.sShareLocation,com.dorlanor.R.string.sPlace,com.dorlanor.R.string.sList,com.dorlanor.R.string.sContact,com.dorlanor.R.string.sFile, com.dorlanor.R.string.sApp};

	public static  int[] multichatMoreIconsTest = {R.drawable.icon_chat_add_photo, R.drawable.icon_chat_add_camera,
		 R.drawable.icon_chat_send_position,R.drawable.icon_chat_send_place,com.dorlanor.R.drawable.z_151,com.dorlanor.R.drawable.icon_username,R.drawable.icon_chat_send_file, com.dorlanor.R.drawable.z_share};
	public static  int[] multichatMoreIconsNightTest = {R.drawable.icon_chat_add_photo_night, R.drawable.icon_chat_add_camera_night,
		 R.drawable.icon_chat_send_position_night,R.drawable.icon_chat_send_place_night,com.dorlanor.R.drawable.z_151,com.dorlanor.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,com.dorlanor.R.drawable.z_share_night};
	public static  int[] multichatMoreNamesTest = {com.dorlanor.R.string.sFromGallery, com.dorlanor.R.string.sChatSendCamera,
		com.dorlanor.R.string.sShareLocation,com.dorlanor.R.string.sPlace,com.dorlanor.R.string.sList,com.dorlanor.R.string.sContact,com.dorlanor.R.string.sFile, com.dorlanor.R.string.sApp};

	public static  int[] callcenterchatMoreIconsTest = {R.drawable.icon_chat_add_photo, R.drawable.icon_chat_add_camera,
			R.drawable.icon_chat_send_place,com.dorlanor.R.drawable.z_151,com.dorlanor.R.drawable.icon_username,R.drawable.icon_chat_send_file, com.dorlanor.R.drawable.z_share};
	public static  int[] callcenterchatMoreIconsNightTest = {R.drawable.icon_chat_add_photo_night, R.drawable.icon_chat_add_camera_night,
			R.drawable.icon_chat_send_place_night,com.dorlanor.R.drawable.z_151,com.dorlanor.R.drawable.icon_username_night,R.drawable.icon_chat_send_file_night,com.dorlanor.R.drawable.z_share_night};
	public static  int[] callcenterchatMoreNamesTest = {com.dorlanor.R.string.sFromGallery, com.dorlanor.R.string.sChatSendCamera,
			com.dorlanor.R.string.sPlace,com.dorlanor.R.string.sList,com.dorlanor.R.string.sContact,com.dorlanor.R.string.sFile, com.dorlanor.R.string.sApp};
	
	public static final String RANK = "rank";
	public static final String PRICEHIGHTOLOW = "pricehightolow";
	public static final String PRICELOWTOHIGH = "pricelowtohigh";
	public static final String NAMEATOZ = "nameatoz";
	public static final String POPULARITY = "popularity";
	
	public static final String TRANSLATED = "translate";
    public static final String SEARCH_FIELD = "Name";
	
	public static final String DISCOUNT = "discount";
	public static final String STAR = "star";
	public static final String NEARBY = "nearby";
	public static final String CONTACT_DEFAULT_PERMISSION = "default";
	/**
	 * Pairs of XMPP extension element name and namespace. CALLCENTER_ELEMENTNAME and
	 * MULTI_ELEMENTNAME_ROOM are both "data", so only the namespace tells those two extensions
	 * apart.
	 */
	public static final String CALLCENTER_ELEMENTNAME = "data";
	public static final String CALLCENTER_NAMESPACE = "org.jingcailvtu.callcenter.iq";
    public static final String HISTORY_ELEMENTNAME = "history";
    public static final String HISTORY_NAMESPACE = "com.synoria.history";
    public static final String PERMISSION_ELEMENTNAME = "permission";
    public static final String PERMISSION_NAMESPACE = "com.synoria.permission";
	public static final String MULTI_ELEMENTNAME_ROOM = "data";
	public static final String MULTI_NAMESPACE_ROOM = "com.synoria.multi.room";
	public static final String MEDIA_ELEMENTNAME = "media";
	public static final String MEDIA_NAMESPACE = "com.synoria.media";
	public static final String PERMISSION_IQ_GET = "getPermission";
	public static final String PERMISSION_IQ_INSERT = "insertPermission";
	public static final String PERMISSION_IQ_UPDATE = "updatePermission";

    public static final int CALLCENTER_TYPE_WORLD = 1;
    public static final int CALLCENTER_TYPE_COUNTRY = 2;
    public static final int CALLCENTER_TYPE_PRIVATE = 3;

    /**
     * Role codes 10, 30 and 50 are spaced apart, not consecutive, so they cannot be used directly
     * as array indices; compare them by value.
     */
    public static final int CALLCENTER_ROLE_OWER = 10;
    public static final int CALLCENTER_ROLE_MEMBER = 30;
    public static final int CALLCENTER_ROLE_VISTOR = 50;

	public static final String defaultGroupName = "%-1*!";
	public static final String continentId = "100000001";
	public static final long OPERAT_HISTORY_WAIT_TIME = 0;

	/**
	 * Broadcast actions that announce data changes. ContactRemoveListener sends
	 * DB_CHAT_ACTION_CONTACT after it deletes a contact, so a receiver has to register for that
	 * exact string to hear about it.
	 */
	public static final String DB_CHAT_ACTION_SESSION="db.chat.action.session";
	public static final String DB_CHAT_BACK_ACTION_SESSION="db.chat.back.action.session";
	public static final String DB_CHAT_DRAFT_ACTION_SESSION="db.chat.draft.action.session";
	public static final String DB_CHAT_ACTION_MSG="db.chat.action.msg";
	public static final String DB_CHAT_ACTION_CALLCENTER_MSG="db.chat.action.callcenter.msg";
	public static final String DB_CHAT_ACTION_CONTACT="db.chat.action.contact";
	public static final String DB_CHAT_ACTION_MULTI_MSG="db.chat.action.multi.msg";
	public static final String DB_CHAT_ACTION_GROUPNAME_CHANGE="db.chat.action.groupname.change";
	
	/**
	 * 5*60*1000 = 300,000 ms, five minutes, held in an int.
	 */
	public static final int msg_send_time_interval = 5*60*1000;
	public static final int time_interval_unit = 10;
	
	/**
	 * Request prefixes for a static map image, small (320x240) and large (480x800), both at zoom
	 * 17. Each ends with center=, so the caller must append the center value directly.
	 */
	public static final String LOCATION_URL_S = "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center=";
	public static final String LOCATION_URL_L = "http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center=";
	public static final String default_online = "http://";
	
	public static final String CONN_STATE_FAILED = "failed"; 

	public static final String DB_NOTIFICATION_ACTION_MSG_CHANGE = "db.notification.action.change";

	public static final String FOLLOWER_ACTION_CHANGE="follower.action.change";
	
	/**
	 * Video state codes: 0 default, 1 loading, 2 failed.
	 */
	public static final int VIDEO_LOADING = 1;
	public static final int VIDEO_FAIL = 2;
	public static final int VIDEO_DEFAULT = 0;
	
	/**
	 * Chat kind codes: single 0, multi 1, call center 2. They are declared out of numeric order.
	 */
	public static final int multi_chat = 1;
	public static final int callcenter_chat = 2;
	public static final int single_chat = 0;

	/**
	 * Signalling message type tags, each matched as an exact string.
	 */
	public static final String SIGNALLONG_TYPE_OFFER = "offer";
	public static final String SIGNALLONG_TYPE_ANSWER = "answer";
	public static final String SIGNALLONG_TYPE_CANDIDATE = "candidate";
	public static final String SIGNALLONG_TYPE_HANG_UP = "hang_up";
	public static final String SIGNALLONG_TYPE_OTHER_BUSY = "other_busy";
	public static final String SIGNALLONG_TYPE_REMOVE_CANDIDATES = "remove_candidates";
	
	public static final String DB_CHAT_ACTION_UNREAD_MSG = "db.chat.action.unread.msg";

	public static final String MATCH_ACTION_CHANGE = "match.action.change";
	public static final int flushUserPhotoSecond = 300;
	
	/**
	 * Group event codes are held as the strings "1" to "4", so they must be compared as strings;
	 * an equals check against a parsed int never matches.
	 */
	public static final String MULTI_SPECIAL_MSG_REMOVED_GRPUP = "1";
	public static final String MULTI_SPECIAL_MSG_MODIFY_GROUP_NAME = "2";
	public static final String MULTI_SPECIAL_MSG_ADD_NEW_GROUP_MEMBER = "3";
	public static final String MULTI_SPECIAL_MSG_REMOVE_GROUP_MEMBER = "4";
	
	public static final String CONTACT_NOTIFY_ACTION = "adapter.notify";
	
	/**
	 * 1000*60*2 + 1000 = 121,000 ms, which is two minutes plus one extra second.
	 */
	public static final int RECORD_VIDEO_MAX_TIME = 1000*60*2 + 1000;
	public static final int CALL_WAIT_RESPONSE_MAX_TIME = 90000;
	public static final int ASMACK_SEND_HEARTBEAT_INTERVAL_TIME = 60;
	public static final int login_auth_wait_time = 5000; 
}
