/*
 * Holds the constants and resource-id tables shared across the chat code, as static fields only
 * and with no methods. Most values are tags, codes, timeouts or limits that callers compare by
 * exact value, so a changed string or number must match whatever else stores or sends it. Several
 * int sets reuse the same small numbers, so a value alone does not show which set it came from.
 * The trailing arrays are index-aligned tables of drawable and string ids taken from the generated
 * R class.
 */
package com.synoria.buz.utils;

import com.synoria.buz.R;

public class Consts {
	public static final int login_auth_wait_time=5000;
	
	public static final String XMPP_RESOURCE="boobuzV1.1";
	public static final String SEARCH_FIELD="Name";
	public static final int time_interval_unit=10;
	/**
	 * 5 * 60 * 1000 evaluates to 300000.
	 */
	public static final int msg_send_time_interval=5*60*1000;
	/**
	 * Zero, so any wait built on it adds no delay.
	 */
	public static final long OPERAT_HISTORY_WAIT_TIME=0;
	/**
	 * Each MSG_TYPE_ value is a distinct string, and most share the "msg_type_" prefix.
	 */
	public static final String MSG_TYPE_TEXT="msg_type_text";
	public static final String MSG_TYPE_VIDEO="msg_type_video";
	public static final String MSG_TYPE_IMG = "msg_type_img";
	public static final String MSG_TYPE_POI = "msg_type_poi";
	public static final String MSG_TYPE_SHARE = "msg_type_share_poi";
	public static final String MSG_TYPE_SHARE_APP = "msg_type_share_app";
	public static final String MSG_TYPE_SNAP = "msg_type_snap";
	public static final String MSG_TYPE_VOICE = "msg_type_voice";
	public static final String MSG_TYPE_FILE="msg_type_file";
	public static final String MSG_TYPE_TRAVELBOOK="msg_type_travelbook";
	public static final String MSG_TYPE_TRIP="msg_type_trip";
	public static final String MSG_TYPE_LOCATION="msg_type_location";
	public static final String MSG_TYPE_VOICE_CALL="msg_type_voice_call";
	public static final String MSG_TYPE_VIDEO_CALL="msg_type_video_call";
	public static final String MSG_TYPE_ADD_FRIEND="msg_type_add_friend";
	public static final String MSG_TYPE_ADD_FRIEND_SUCCESS="msg_type_add_friend_success";
	public static final String MSG_TYPE_BOOBUZ="msg_type_boobuz";
	public static final String MSG_TYPE_RESERVED_FIELD="msg_type_reserved_field";
	public static final String MSG_TYPE_NODISPLAY="msg_type_nodisplay";
	/**
	 * Unlike its neighbours this value lacks the "msg_type_" prefix, so a test on that prefix does
	 * not match it.
	 */
	public static final String MSG_TYPE_DELETE_CONTACT="delete_contact";
	public static final String MSG_TYPE_RECALL="msg_type_recall";
	/**
	 * 60 * 60 * 1000 evaluates to 3600000, twelve times msg_send_time_interval.
	 */
	public static final long MESSAGE_SEND_FAILED_TIME=60*60*1000;
	
	/**
	 * Codes one to four are kept as strings, so they must be compared as text, not parsed numbers.
	 */
	public static final String MULTI_SPECIAL_MSG_REMOVED_GRPUP = "1";
	public static final String MULTI_SPECIAL_MSG_MODIFY_GROUP_NAME = "2";
	public static final String MULTI_SPECIAL_MSG_ADD_NEW_GROUP_MEMBER = "3";
	public static final String MULTI_SPECIAL_MSG_REMOVE_GROUP_MEMBER = "4";
	
	public static final String REAL_TIME_LOCATION_START="real_time_location_start";
	public static final String REAL_TIME_LOCATION_END="real_time_location_end";
	public static final String REAL_TIME_LOCATION_CONFIRM="real_time_location_confirm";

	public static final String CUSTOM_SERVICE_CHAT = "custom_service_chat";

	public static final String PRIVATE_CHAT = "private_chat";

	public static final String GROUP_CHAT = "group_chat";
	
	public static final String CAMERA_HEADER_FILE_NAME="cameraheader.png";
	public static final String CROP_HEADER_FILE_NAME="cropheader.png";

	
	/**
	 * The first three action strings use a dotted package-style prefix, while the later ones are
	 * plain words; the receiver must use the identical string.
	 */
	public static final String ACTION_MSG_OPER = "com.android.qq.msgoper";
	public static final String ACTION_ADDFRIEND="com.android.qq.addfriend";
	public static final String ACTION_IS_LOGIN_SUCCESS="com.android.qq.is_login_success";
	public static final String ACTION_RECENT_EMOJI="action_recent_emoji";
	public static final String ACTION_WECHAT_LOGIN="action_wechat_login";
	public static final String ACTION_UPDATE_SESSION="action_update_session";
	public static final String ACTION_INSERT_SESSION="action_insert_session";
	public static final String ACTION_INSERT_PRIVATE_MSG="action_insert_private_msg";
	public static final String ACTION_INSERT_CUSTOM_SERVICE_MSG="action_insert_custom_service_msg";
	public static final String ACTION_INSERT_GROUP_MSG="action_insert_group_msg";
	public static final String ACTION_UPDATE_PRIVATE_MSG="action_update_private_msg";
	public static final String ACTION_UPDATE_CUSTOM_SERVICE_MSG="action_update_custom_service_msg";
	public static final String ACTION_UPDATE_GROUP_MSG="action_update_group_msg";
	public static final String ACTION_USER_ID_CHANGE="user_id_change";
	public static final String ACTION_USER_INFO_CHANGE="user_info_change";
	public static final String ACTION_SEND_IMAGE="action_send_image";
	public static final String ACTION_READD_LISTENER="action.readd.listeners";
	public static final String ACTION_SHOW_SINGLE_CHAT_NOTIFICATION="action.show.single.chat.notification";
	public static final String ACTION_SHOW_GROUP_CHAT_NOTIFICATION="action.show.group.chat.notification";
	public static final String ACTION_SHOW_CALLCENTER_CHAT_NOTIFICATION="action.show.callcenter.chat.notification";
	
	/**
	 * These action strings are dotted names with no shared prefix beyond their group word.
	 */
	public static final String FOLLOWER_ACTION_CHANGE = "follower.action.change";
	public static final String MATCH_ACTION_CHANGE = "match.action.change";
	public static final String CONTACT_NOTIFY_ACTION = "adapter.notify";
	public static final String DB_CHAT_ACTION_SESSION="db.chat.action.session";
	public static final String DB_CHAT_BACK_ACTION_SESSION="db.chat.back.action.session";
	public static final String DB_CHAT_DRAFT_ACTION_SESSION="db.chat.draft.action.session";
	public static final String DB_CHAT_ACTION_GROUPNAME_CHANGE="db.chat.action.groupname.change";
	public static final String DB_CHAT_ACTION_CONTACT="db.chat.action.contact";
	public static final String DB_CHAT_ACTION_CALLCENTER_MSG="db.chat.action.callcenter.msg";
	public static final String DB_CHAT_ACTION_MSG="db.chat.action.msg";
	public static final String DB_CHAT_ACTION_UNREAD_MSG="db.chat.action.unread.msg";
	public static final String DB_CHAT_ACTION_MULTI_MSG="db.chat.action.multi.msg";
	public static final String DB_NOTIFICATION_ACTION_MSG_CHANGE="db.notification.action.change";

	/**
	 * Element name and namespace pairs; each name is read together with the namespace on the next
	 * line.
	 */
	public static final String HISTORY_ELEMENTNAME="history";
	public static final String HISTORY_NAMESPACE="com.synoria.history";

	/**
	 * CALLCENTER_ELEMENTNAME and MULTI_ELEMENTNAME_ROOM are both "data", so only their namespaces
	 * tell the two apart.
	 */
	public static final String CALLCENTER_ELEMENTNAME="data";
	public static final String CALLCENTER_NAMESPACE="org.jingcailvtu.callcenter.iq";
	public static final String MULTI_ELEMENTNAME_ROOM="data";
	public static final String MULTI_NAMESPACE_ROOM="com.synoria.multi.room";
	public static final String MEDIA_ELEMENTNAME="media";
	public static final String MEDIA_NAMESPACE="com.synoria.media";
	public static final String PERMISSION_ELEMENTNAME="permission";
	public static final String PERMISSION_NAMESPACE="com.synoria.permission";
	/**
	 * Three operation names that share the permission element and namespace above.
	 */
	public static final String PERMISSION_IQ_GET="getPermission";
	public static final String PERMISSION_IQ_INSERT="insertPermission";
	public static final String PERMISSION_IQ_UPDATE="updatePermission";

	public static final String MSG_ACCEPT_STATUS_SUCCESS="success";
	public static final String MSG_ACCEPT_STATUS_LOADING="loading";
	/**
	 * The stored text is "failure", while CONN_STATE_FAILED uses "failed", so the two cannot be
	 * compared with each other.
	 */
	public static final String MSG_ACCEPT_STATUS_FAILED="failure";
	
	public static final String CHAT_ALL_BACKGROUND="chat_all_background";
	public static final String CHAT_NOTIFY_TAG="chat_tag";
	
	/**
	 * String session kinds that sit beside the int single_chat, multi_chat and callcenter_chat
	 * codes further down.
	 */
	public static final String SESSION_TYPE_SINGLE_CHAT="chat";
	public static final String SESSION_TYPE_GROUP_CHAT="groupChat";
	public static final String SESSION_TYPE_CALLCENTER_CHAT="callcenterChat";
	/**
	 * Four distinct keys, one per upload category.
	 */
	public static final String S3_FILE_PRIVATE_CHAT="s3_file_private_chat";
	public static final String S3_FILE_GROUP_CHAT="s3_file_group_chat";
	public static final String S3_FILE_USER_HEADER="s3_file_user_header";
	public static final String S3_FILE_CUSTOM_SERVICE_CHAT="s3_file_custom_service_chat";

	public static final String CONTACT_DEFAULT_PERMISSION="default";
	public static final String CONN_STATE_FAILED="failed";
	public static final String VOC="amr";
	public static final String TRANSLATED="translate";
	/**
	 * MESSAGE_UNREAD/MESSAGE_READ and MESSAGE_TYPE_ACCEPT/MESSAGE_TYPE_SEND reuse 0 and 1, so a
	 * stored int does not show which pair it belongs to.
	 */
	public static final int MESSAGE_UNREAD=0;
	public static final int MESSAGE_READ=1;
	public static final int MESSAGE_TYPE_ACCEPT=0;
	public static final int MESSAGE_TYPE_SEND=1;
	/**
	 * Int chat kinds 0, 1 and 2, in the same order as the SESSION_TYPE_ strings.
	 */
	public static final int single_chat=0;
	public static final int multi_chat=1;
	public static final int callcenter_chat=2;
	/**
	 * 30 * 1000 evaluates to 30000.
	 */
	public static final long WAIT_RECEIPT_TIME=30*1000;
	//消息的状态，sending：发送中，success：发送成功，fail：发送失败
	public static final int MSG_SEND_STATUS_SENDING =0;
	/**
	 * The send status counts success as 1, while the load status just below counts success as 0.
	 */
	public static final int MSG_SEND_STATUS_SUCCESS =1;
	public static final int MSG_SEND_STATUS_FAILED =2;
	public static final int MSG_LOAD_SUCCESS=0;
	public static final int MSG_LOAD_FAILURE=1;
	public static final int MSG_LOADING=2;
	/**
	 * Both map image prefixes end in "center=", so a caller appends the centre value; the small
	 * one asks for 320x240 and the large one for 480x800, both at zoom 17.
	 */
	public static final String LOCATION_URL_S="http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center=";
	public static final String LOCATION_URL_L="http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center=";
	
	/**
	 * Video states count up from 0.
	 */
	public static final int VIDEO_DEFAULT=0;
	public static final int VIDEO_LOADING=1;
	public static final int VIDEO_FAIL=2;
	
	/**
	 * Resource type codes run from 1 to 8 with no 0, so a default int of 0 matches none of them.
	 */
	public final static int POIResourceType_Offline=1;
	public final static int POIResourceType_Online=2;
	
	public final static int POIResourceType_Boobuz=3;
	public final static int POIResourceType_Product=4;
	public final static int POIResourceType_TrafficObject=5;
	public final static int POIResourceType_Trip=6;
	public final static int POIResourceType_TravelBook=7;
	public final static int POIResourceType_Exeprience=8;

	/**
	 * Call command codes 1, 2 and 3.
	 */
	public final static int START_CHAT_COMMAND=1;
	public final static int ACCEPT_CHAT_COMMAND=2;
	public final static int HANGUP_CHAT_COMMAND=3;
	
	/**
	 * Fractional size factors between 0.5 and 1.0, kept as separate width and height pairs for
	 * each place an emoji appears.
	 */
	public final static float emoji_width = 0.5f;
	public final static float emoji_height = 0.6f;
	public final static float edittext_emoji_width = 0.58f;
	public final static float edittext_emoji_height = 0.58f;
	public final static float show_emoji_width = 1.0f;
	public final static float show_emoji_height = 1.0f;
	public final static float chat_emoji_width = 0.5f;
	public final static float chat_emoji_height = 0.5f;
	
	public final static String defaultGroupName="%-1*!";
	public static final int ASMACK_SEND_HEARTBEAT_INTERVAL_TIME=60;
	public static final int get_chat_history_single=1;
	public static final int get_chat_history_mult=2;
	/**
	 * STATE_ codes run consecutively from 0 to 8.
	 */
	public static final int STATE_DEFAULT=0;
	public static final int STATE_ROUTEPLAN=1;
	public static final int STATE_CREATETRIP=2;
	public static final int STATE_ADDFAV=3;
	public static final int STATE_OWNPLACE=4;
	public static final int STATE_ADDEXPERIENCE=5;
	public static final int STATE_MAP_CENTER=6;
	public static final int STATE_SEND_LOCATION=7;
	public static final int STATE_SHOW_RECOMMEND_POI=8;
	/**
	 * An int count; its unit is not set here.
	 */
	public static final int flushUserPhotoSecond=300;
	
	public static final int IMAGE_MAX_SIZE=200; //Kb
	public static final int THUMB_IMAGE_MAX_SIZE=50; //Kb
	/**
	 * The header limit is the smallest of the three size caps, below the 50 thumbnail cap and the
	 * 200 image cap.
	 */
	public static final int HEADER_FILE_MAX_SIZE=15; //Kb
	/**
	 * 90 * 1000 evaluates to 90000, three times WAIT_RECEIPT_TIME.
	 */
	public static final int CALL_WAIT_RESPONSE_MAX_TIME=90*1000; //ms

	//信令消息的类型
	public static final String SIGNALLONG_TYPE_HANG_UP="hang_up";
	/**
	 * Signalling type strings, compared by exact text together with hang_up above.
	 */
	public static final String SIGNALLONG_TYPE_OFFER="offer";
	public static final String SIGNALLONG_TYPE_ANSWER="answer";
	public static final String SIGNALLONG_TYPE_CANDIDATE="candidate";
	public static final String SIGNALLONG_TYPE_OTHER_BUSY="other_busy";
	public static final String SIGNALLONG_TYPE_REMOVE_CANDIDATES="remove_candidates";
	
	//会议相关
	public static final int CALLCENTER_TYPE_WORLD=1;
	/**
	 * Call-centre type codes 1 to 3.
	 */
	public static final int CALLCENTER_TYPE_COUNTRY=2;
	public static final int CALLCENTER_TYPE_PRIVATE=3;
	
	/**
	 * Role codes step by 20 (10, 30, 50), leaving gaps between them.
	 */
	public static final int CALLCENTER_ROLE_OWER=10;
	public static final int CALLCENTER_ROLE_MEMBER=30;
	public static final int CALLCENTER_ROLE_VISTOR=50;
	
	public static final String continentId="100000001";
	/**
	 * Only a scheme prefix with no host.
	 */
	public static final String default_online="http://";
	/**
	 * Nine entries whose positions line up with singlechatMoreNames and singlechatMoreIconsNight,
	 * e.g. index 2 is the call icon matching sChatVoiceCall; adding or removing an entry here
	 * means changing all three arrays at the same index.
	 */
	public static int[] singlechatMoreIcons={R.drawable.icon_chat_add_photo,
			R.drawable.icon_chat_add_camera,R.drawable.z_sys_call,
			R.drawable.icon_chat_video_call,R.drawable.icon_chat_send_position,R.drawable.icon_chat_send_place,R.drawable.icon_username,
			R.drawable.icon_chat_send_file,R.drawable.z_share};
	/**
	 * Night variant of the table above; it must keep the same length and order.
	 */
	public static int[] singlechatMoreIconsNight={R.drawable.icon_chat_add_photo_night,
			R.drawable.icon_chat_add_camera_night,R.drawable.z_sys_call_night,
			R.drawable.icon_chat_video_call_night,R.drawable.icon_chat_send_position_night,R.drawable.icon_chat_send_place_night,R.drawable.icon_username_night,
			R.drawable.icon_chat_send_file_night,R.drawable.z_share_night};
	/**
	 * Nine string ids, one per icon above at the same index.
	 */
	public static int[] singlechatMoreNames={R.string.sFromGallery,R.string.sChatSendCamera,R.string.sChatVoiceCall,
		R.string.sChatVideoCall,R.string.sShareLocation,R.string.sPlace,R.string.sContact,R.string.sFile,R.string.sApp};
	/**
	 * Seven entries: the single-chat table without its voice-call and video-call items, so the
	 * indexes here do not match the single-chat arrays.
	 */
	public static int[] multichatMoreIcons={R.drawable.icon_chat_add_photo,
		R.drawable.icon_chat_add_camera,
		R.drawable.icon_chat_send_position,R.drawable.icon_chat_send_place,R.drawable.icon_username,
		R.drawable.icon_chat_send_file,R.drawable.z_share};
	/**
	 * Same seven positions as multichatMoreIcons.
	 */
	public static int[] multichatMoreIconsNight={R.drawable.icon_chat_add_photo_night,
		R.drawable.icon_chat_add_camera_night,
		R.drawable.icon_chat_send_position_night,R.drawable.icon_chat_send_place_night,R.drawable.icon_username_night,
		R.drawable.icon_chat_send_file_night,R.drawable.z_share_night};
	/**
	 * Seven names matching the multi-chat icons by index.
	 */
	public static int[] multichatMoreNames={R.string.sFromGallery,R.string.sChatSendCamera,R.string.sShareLocation,
		R.string.sPlace,R.string.sContact,R.string.sFile,R.string.sApp};
	/**
	 * Six entries: the multi-chat table without its position item.
	 */
	public static int[] callcenterchatMoreIcons={R.drawable.icon_chat_add_photo,
			R.drawable.icon_chat_add_camera,
			R.drawable.icon_chat_send_place,R.drawable.icon_username,
			R.drawable.icon_chat_send_file,R.drawable.z_share};
	/**
	 * Night icons in the same six positions.
	 */
	public static int[] callcenterchatMoreIconsNight={R.drawable.icon_chat_add_photo_night,
			R.drawable.icon_chat_add_camera_night,R.drawable.icon_chat_send_place_night,R.drawable.icon_username_night,
			R.drawable.icon_chat_send_file_night,R.drawable.z_share_night};
	/**
	 * Six names matching callcenterchatMoreIcons by index.
	 */
	public static int[] callcenterchatMoreNames={R.string.sFromGallery,R.string.sChatSendCamera,
		R.string.sPlace,R.string.sContact,R.string.sFile,R.string.sApp};
	
}
