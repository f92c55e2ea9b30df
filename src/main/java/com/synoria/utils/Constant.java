package com.synoria.utils;

import android.content.Context;

import com.dorlanor.R;

/**
 * App-wide constants: language codes, route-plan option tables, POI type families, avatar and
 * profile tables, and the rules built on them.
 */
public class Constant {

	/** Set once the map engine has finished initNavSystem. */
	public static boolean bInitNavSystem = false;

	/** Whether the last WeChat share went to the friends' timeline (true) or to a chat (false). */
	public static boolean bShareWechatFriends = false;

	/* languages: the language setting is a position in these lists (0 Chinese, 1 English, 2 French) */
	/** The engine's language codes: 4 Chinese, 8 English, 10 French. */
	public static final int[] LANGUAGE_LIST = {4, 8, 10};
	/** The language codes the server uses, in the same order. */
	public static final String[] LANGUAGE_LIST_STR = {"zh", "en", "fr"};

	/* route plan options: the saved option position -> the value handed to CTopWnd.SetPathOption */
	/** 0 shortest path, 1 shortest time: the express option is on for shortest time. */
	public static final int[] PATHOPT_EXPRESSARR = {0, 1};
	/** 0 with highways, 1 most highways, 2 no highways. */
	public static final int[] PATHOPT_HIGHWAYARR = {1, 2, 0};
	/** 0 with toll roads, 1 no toll roads. */
	public static final int[] PATHOPT_TOLLARR = {1, 0};
	/** 0 fewer turns, 1 normal. */
	public static final int[] PATHOPT_TURNARR = {1, 0};
	/** 0 with ferries, 1 no ferries. */
	public static final int[] PATHOPT_FERRYARR = {1, 0};
	/** 0 no unpaved roads, 1 with unpaved roads. */
	public static final int[] PATHOPT_PAVEARR = {0, 1};
	/** 0 yes, 1 no. */
	public static final int[] PATHOPT_DIRECTIONARR = {1, 0};

	/* public transport types: train, metro, tram, bus */
	public static final String[] PATHOPT_PUB_SAVE_NAME = {"PATHOPT_PUB_TRAIN", "PATHOPT_PUB_METRO",
			"PATHOPT_PUB_TRAM", "PATHOPT_PUB_BUS"};
	/** Saved position 0 is "used", 1 is "not used"; all are used by default. */
	public static final int[] PATHOPT_PUB_DEFAULT = {0, 0, 0, 0};
	/** The engine's option id of each type. */
	public static final int[] PATHOPT_PUB_NAME = {304, 301, 302, 303};
	/** For each type, the saved position -> the enable flag (0 means unchecked). */
	public static final int[][] PATHOPT_PUB_ARRNAME = {{1, 0}, {1, 0}, {1, 0}, {1, 0}};

	/** Mid height of the POI detail panel, in dp. */
	public static final int POI_DEFAULT_SHOW_HEIGHT_MID = 260;

	/** Search radius of world moments in metres, for map zoom 18, 19, 20, ... */
	public static final int[] RADIUS_WORLDSNAPSHOT = {2000, 1000, 500, 250, 120, 60, 30};

	/** Request switches reset to "ask again" when the user changes device (see SettingUtil.isReq). */
	public static final int[] moduleValues = {100, 101};

	/* POI type families */
	public static final int POI_TYPE_BOOBUZ = 171;
	public static final int POI_TYPE_MOMENT = 174;
	public static final int POI_TYPE_PHOTO_TEXT = 900;
	public static final int POI_TYPE_TRIP = 901;
	public static final int POI_TYPE_TRAVELBOOK = 902;
	public static final int POI_TYPE_SNAPSHOT = 903;
	public static final int POI_TYPE_EXPERIENCE = 904;
	/** Road-related types (speed camera, traffic light, road works, ...) that users report on a road. */
	public static final int POI_TYPE_ROAD_FIRST = 160;
	/**
	 * Bounds are inclusive, 160 to 170; POI_TYPE_BOOBUZ (171) lies just outside.
	 */
	public static final int POI_TYPE_ROAD_LAST = 170;
	/** Traffic sign types drawn by the engine. */
	public static final int POI_TYPE_TRAFFIC_SIGN_FIRST = 3000;
	public static final int POI_TYPE_TRAFFIC_SIGN_LAST = 3999;
	/** Sponsored tourist packages (see com.common.db.shareDb.Constant.TOURIST_*). */
	public static final int SPONSOR_TYPE_FIRST = 15001;
	/**
	 * 15010, the last sponsor type, is also in SUPERMARKET_POI_TYPE, so both checks hold for it.
	 */
	public static final int SPONSOR_TYPE_LAST = 15010;
	/** Recommended types: attraction 15241 ... all hotels 15252. */
	public static final int RECOMMEND_TYPE_FIRST = 15241;
	/**
	 * Every IsRecom_* type below lies in 15241..15252, so each of those checks also makes
	 * IsRecommendedPoiType true.
	 */
	public static final int RECOMMEND_TYPE_LAST = 15252;
	/** POI ids from this value up belong to online POIs added at run time. */
	public static final int ONLINE_POI_ID_FIRST = 0x40000000;
	/** Supermarket and convenience store types. */
	public static final int[] SUPERMARKET_POI_TYPE = {15246, 15010};

	public static boolean IsRecom_ATTRACTION(int type) {
		return type == 15241 || type == 15250;
	}

	public static boolean IsRecom_HOTEL(int type) {
		return type == 15244 || type == 15252;
	}

	public static boolean IsRecom_RESTAURANT(int type) {
		return type == 15243 || type == 15249;
	}

	public static boolean IsRecom_SHOPPING(int type) {
		return type == 15246;
	}

	public static boolean IsRecommendedPoiType(int type) {
		return type >= RECOMMEND_TYPE_FIRST && type <= RECOMMEND_TYPE_LAST;
	}

	public static boolean isSponsorType(int type) {
		return type >= SPONSOR_TYPE_FIRST && type <= SPONSOR_TYPE_LAST;
	}

	public static boolean IsTrafficSignPoi(int type) {
		return type >= POI_TYPE_TRAFFIC_SIGN_FIRST && type <= POI_TYPE_TRAFFIC_SIGN_LAST;
	}

	public static boolean IsRoadRelatedPoiType(int type) {
		return type >= POI_TYPE_ROAD_FIRST && type <= POI_TYPE_ROAD_LAST;
	}

	/**
	 * Trips (901) and travel books (902) are in the 900s but are not photo-text types.
	 */
	public static boolean IsPhotoTextPOIType(int type) {
		return type == POI_TYPE_PHOTO_TEXT || type == POI_TYPE_SNAPSHOT || type == POI_TYPE_EXPERIENCE;
	}

	public static boolean IsOnlinePOI(int poiId) {
		// ONLINE_POI_ID_FIRST is 2^30 = 1073741824; negative ids count as not online.
		return poiId >= ONLINE_POI_ID_FIRST;
	}

	/** A photo-text POI that lives on the server: it has a server id or an online POI id. */
	public static boolean IsOnlinePhotoTextPOI(int type, int poiId, long serverId) {
		// A photo-text POI with neither a server id above 0 nor an online id is a local one.
		return IsPhotoTextPOIType(type) && (serverId > 0 || IsOnlinePOI(poiId));
	}

	/** A map POI of the classic kind: from the map data, not a user, moment, trip or online POI. */
	public static boolean IsClassicPoiType(int poiId, int type) {
		// Zero or negative ids and types are never classic.
		return poiId > 0 && !IsOnlinePOI(poiId) && type > 0 && type != POI_TYPE_BOOBUZ && type != POI_TYPE_MOMENT
				&& !IsPhotoTextPOIType(type) && type != POI_TYPE_TRIP && type != POI_TYPE_TRAVELBOOK;
	}

	/** Users, moments and trips can't be put into a trip. */
	public static boolean isAllowAddToTrip(int poiId, int type) {
		// Photo-text, online and classic POIs are all allowed; only these four types are refused.
		return type != POI_TYPE_BOOBUZ && type != POI_TYPE_MOMENT && type != POI_TYPE_TRIP && type != POI_TYPE_TRAVELBOOK;
	}

	/** Only a map POI can be claimed by its owner. */
	public static boolean isAllowOwnByUser(int poiId, int type) {
		// Road reports and traffic signs are map types too, but they can't be claimed.
		return IsClassicPoiType(poiId, type) && !IsTrafficSignPoi(type) && !IsRoadRelatedPoiType(type);
	}

	/** Home and work addresses take a map POI or a point, not a user or a moment. */
	public static boolean isAllowSetCommAddr(int poiId, int type) {
		return type != POI_TYPE_BOOBUZ && type != POI_TYPE_MOMENT && !IsPhotoTextPOIType(type)
				&& type != POI_TYPE_TRIP && type != POI_TYPE_TRAVELBOOK;
	}

	/** A POI known to the server, not in a trip, with some information to share. */
	public static boolean isShowShareInformationBtn(long serverPoiId, int type, long tripId, boolean hasInfo) {
		// A tripId of 0 or less means the POI is not part of a trip.
		return serverPoiId > 0 && tripId <= 0 && hasInfo && type != POI_TYPE_BOOBUZ && type != POI_TYPE_MOMENT;
	}

	/** Sort positions 0 (nearby) and 1 (distance) order by distance. */
	public static boolean isNearbyKindSort(int sortType) {
		return sortType == 0 || sortType == 1;
	}

	/** Zoom level for jumping to a POI: street level in a downloaded package, else the city. */
	public static float getZoomLevelForPoiJump(int packageId) {
		// A packageId of 0 or less (no downloaded package) gives the city-level zoom.
		return packageId > 0 ? 17f : 14f;
	}

	/* boobuz users: hats by miles, avatars, profiles */
	/** Miles at which each hat level starts. */
	private static final int[] HAT_MILES = {0, 100, 500, 2000, 10000, 50000};

	/**
	 * HAT_MILES must stay ascending: the last start not above miles wins, so 600 miles gives level
	 * 2 (500 ≤ 600 < 2000) and negative miles give 0.
	 */
	public static int GetBoobuzHatByMile(int miles) {
		int level = 0;
		for (int i = 0; i < HAT_MILES.length; i++) {
			if (miles >= HAT_MILES[i]) {
				level = i;
			}
		}
		return level;
	}

	public static final int[] boobuz_man_avatar = {R.drawable.icon_male};
	public static final int[] boobuz_woman_avatar = {R.drawable.icon_female};

	/**
	 * The server numbers avatars from 1: the men's first, then the women's. position is the
	 * 1-based position in the gender's list (0 counts as 1).
	 */
	public static int GetAvatarNoForServer(boolean bMale, int position) {
		// Negative positions are treated as 1 too; a position past the end of the list is not
		// checked.
		if (position <= 0) {
			position = 1;
		}
		// With one men's avatar, women's position 1 becomes server number 2.
		return bMale ? position : boobuz_man_avatar.length + position;
	}

	/** The 1-based position in the gender's list of a server avatar number. */
	public static int GetAvatarNoForClient(int serverNo) {
		// Numbers above the men's count are women's: server 2 becomes position 1. The gender
		// itself is not returned.
		if (serverNo > boobuz_man_avatar.length) {
			return serverNo - boobuz_man_avatar.length;
		}
		return serverNo <= 0 ? 1 : serverNo;
	}

	/** Profile type ids offered for choice; each one's name is the string "sBoobuzProfile" + id. */
	public static final int[] PROFILE_TYPE_ARR = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

	/** The names of the profile types, in the order of PROFILE_TYPE_ARR. */
	public static String[] getProfiles(Context context) {
		String[] profiles = new String[PROFILE_TYPE_ARR.length];
		for (int i = 0; i < PROFILE_TYPE_ARR.length; i++) {
			// getIdentifier gives 0 when no string named "sBoobuzProfile" + id exists; a new id in
			// PROFILE_TYPE_ARR needs that string resource.
			int id = context.getResources().getIdentifier("sBoobuzProfile" + PROFILE_TYPE_ARR[i], "string",
					context.getPackageName());
			// The missing name becomes "", so the result still lines up with PROFILE_TYPE_ARR.
			profiles[i] = id == 0 ? "" : context.getString(id);
		}
		return profiles;
	}
}
