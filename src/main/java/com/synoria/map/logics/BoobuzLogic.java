/*
 * Static helpers for lists of map points of interest and of followers. They map category numbers
 * to labels, filter lists by category or by nickname, and sort them by distance from the search
 * center, update time, counts, rank or pinyin name. They also compute which ids are new between
 * two successive loads. getMyFollowers fetches the user's followers, then sends a second request
 * for their point info and merges the counts, summaries and photos into the same follower objects
 * before the callback. The only stored state is the singleton instance. The distance sorts read
 * the current center from SearchLogic when they run.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.db.FollowerOperDb;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoobuzLogic {
	private static BoobuzLogic instance = null;

	private BoobuzLogic() {
	}

	/**
	 * The first check runs without a lock. Once the instance exists, later calls return it without
	 * entering the synchronized initializer.
	 */
	public static BoobuzLogic getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	/**
	 * 类初始化加锁
	 */
	private static synchronized void syncInit() {
		// Checking again inside the synchronized method means that two threads which both saw null
		// create only one instance.
		if (instance == null) {
			instance = new BoobuzLogic();
		}
	}

	/**
	 * Types 2 to 14 map to their own profile strings. Types 15, 16 and 17 reuse the labels of 5, 6
	 * and 7, so 16 yields the sBoobuzProfile6 text. Any other type returns null.
	 */
	public String getBoobuzCategory(Context context, int proType) {
		String strProType = null;
		switch (proType) {
		case 2:
			strProType = context.getString(R.string.sBoobuzProfile2);
			break;
		case 3:
			strProType = context.getString(R.string.sBoobuzProfile3);
			break;
		case 4:
			strProType = context.getString(R.string.sBoobuzProfile4);
			break;
		case 5:
			strProType = context.getString(R.string.sBoobuzProfile5);
			break;
		case 6:
			strProType = context.getString(R.string.sBoobuzProfile6);
			break;
		case 7:
			strProType = context.getString(R.string.sBoobuzProfile7);
			break;
		case 8:
			strProType = context.getString(R.string.sBoobuzProfile8);
			break;
		case 9:
			strProType = context.getString(R.string.sBoobuzProfile9);
			break;
		case 10:
			strProType = context.getString(R.string.sBoobuzProfile10);
			break;
		case 11:
			strProType = context.getString(R.string.sBoobuzProfile11);
			break;
		case 12:
			strProType = context.getString(R.string.sBoobuzProfile12);
			break;
		case 13:
			strProType = context.getString(R.string.sBoobuzProfile13);
			break;
		case 14:
			strProType = context.getString(R.string.sBoobuzProfile14);
			break;
		case 15:
			strProType = context.getString(R.string.sBoobuzProfile5);
			break;
		case 16:
			strProType = context.getString(R.string.sBoobuzProfile6);
			break;
		case 17:
			strProType = context.getString(R.string.sBoobuzProfile7);
			break;
		default:
			break;
		}
		return strProType;
	}

	/**
	 * Builds the resource name from the number and resolves it at runtime, so 3 becomes
	 * "sBoobuzProfile3". Unlike getBoobuzCategory, 15 looks up "sBoobuzProfile15". getIdentifier
	 * returns 0 when no such string resource exists.
	 */
	public int getCategoryStr(Context context, int proType) {
		String fieldName = "sBoobuzProfile";
		fieldName += String.valueOf(proType);
		return context.getResources().getIdentifier(fieldName, "string",
				context.getPackageName());
	}

	public interface FollowCallBack {
		public void onCallback(Object object);
	}

	/**
	 * The userId argument is not used. The check reads only the local follower database for
	 * boobuzId, and the callback receives a Boolean synchronously on the calling thread.
	 */
	public void isHasFollow(long userId, long boobuzId,
			FollowCallBack callback) {
		// True of MyFollower or not
		boolean isMyFollower = FollowerOperDb.getInstance().isMyFollower(
				boobuzId);

		callback.onCallback(isMyFollower);
	}

	/**
	 * For "all", or for a null or empty list, the same list instance is returned. Otherwise a new
	 * list holds, in the original order, the beans whose category equals the given one. category
	 * must be non-null.
	 */
	public List<BoobuzInfoBean> getBoobuzByCategory(
			List<BoobuzInfoBean> boobuzList, String category) {
		List<BoobuzInfoBean> tempList = null;
		if (!category.equals("all") && boobuzList != null
				&& boobuzList.size() > 0) {
			tempList = new ArrayList<>();
			int size = boobuzList.size();
			BoobuzInfoBean bean;
			for (int i = 0; i < size; i++) {
				bean = boobuzList.get(i);
				if (category.equals(bean.getCategory())) {
					tempList.add(bean);
				}
			}
		} else {
			tempList = boobuzList;
		}
		return tempList;
	}

	/**
	 * Sorts in place, nearest first. Each bean's latitude and longitude are projected to Mercator
	 * before SearchLogic measures the distance to its current center.
	 */
	public void sortBoobuz(List<BoobuzInfoBean> boobuzList) {
		if (boobuzList != null && boobuzList.size() > 0) {
			Collections.sort(boobuzList, new Comparator<BoobuzInfoBean>() {

				@Override
				public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
					// toCenterDis works in Mercator coordinates, which is why both points are
					// converted on every comparison.
					MPoint mPoint1 = MathLib.LatLon2Mercat(
							lhs.getLat(), lhs.getLng());
					MPoint mPoint2 = MathLib.LatLon2Mercat(
							rhs.getLat(), rhs.getLng());
					int a1 = SearchLogic.getInstance().toCenterDis(mPoint1.x,
							mPoint1.y);
					int a2 = SearchLogic.getInstance().toCenterDis(mPoint2.x,
							mPoint2.y);
					return (a1 - a2);
				}

			});
		}
	}

	/**
	 * sortType selects the key: 0 distance nearest first, 1 newest update, 2 most likes, 3 most
	 * reads, 4 highest rank, 5 nickname in pinyin order. Any other value, and any list of one or
	 * zero elements, leaves the list unchanged.
	 */
	public void sortBoobuz(List<BoobuzInfoBean> boobuzList, int sortType) {
		if (boobuzList != null && boobuzList.size() > 1) {
			switch (sortType) {
			case 0:
				Collections.sort(boobuzList, new Comparator<BoobuzInfoBean>() {

					@Override
					public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
						MPoint mPoint1 = MathLib.LatLon2Mercat(
								lhs.getLat(), lhs.getLng());
						MPoint mPoint2 = MathLib.LatLon2Mercat(
								rhs.getLat(), rhs.getLng());
						int a1 = SearchLogic.getInstance().toCenterDis(
								mPoint1.x, mPoint1.y);
						int a2 = SearchLogic.getInstance().toCenterDis(
								mPoint2.x, mPoint2.y);
						return (a1 - a2);
					}

				});
				break;
			case 1:
				Collections.sort(boobuzList, new Comparator<BoobuzInfoBean>() {

					@Override
					public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
						// The three-way comparison on update time puts newer items first and
						// returns 0 for equal times.
						return rhs.getUpdateTime() > lhs.getUpdateTime() ? 1
								: (rhs.getUpdateTime() == lhs.getUpdateTime() ? 0
										: -1);
					}

				});
				break;
			case 2:
				Collections.sort(boobuzList, new Comparator<BoobuzInfoBean>() {

					@Override
					public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
						// Reversing the operands sorts descending. For likes 12 and 5, compare(12,
						// 5) gives 5 - 12 = -7, so 12 comes first.
						return rhs.getLikeNum() - lhs.getLikeNum();
					}

				});
				break;
			case 3:
				Collections.sort(boobuzList, new Comparator<BoobuzInfoBean>() {

					@Override
					public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
						return rhs.getReadNum() - lhs.getReadNum();
					}
				});
				break;
			case 4:
				Collections.sort(boobuzList, new Comparator<BoobuzInfoBean>() {

					@Override
					public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
						// Ranks are compared directly, highest first, so fractional
						// differences such as 4.7 and 4.2 are kept apart.
						return Double.compare(rhs.getRank(), lhs.getRank());
					}
				});
				break;
			case 5:
				Collections.sort(boobuzList, new Comparator<BoobuzInfoBean>() {

					@Override
					public int compare(BoobuzInfoBean lhs, BoobuzInfoBean rhs) {
						// Names are converted to pinyin and lowercased, so Chinese and Latin
						// nicknames sort together by romanized spelling without regard to case.
						String nickname1 = Tools.getPinYin(lhs.getNickname())
								.toLowerCase();
						String nickname2 = Tools.getPinYin(rhs.getNickname())
								.toLowerCase();
						return nickname1.compareTo(nickname2);
					}

				});
				break;
			}
		}
	}

	/**
	 * A null or empty input returns null, which differs from filterBoobuz. Otherwise the caller's
	 * list is sorted in place first. With an empty key that sorted list itself is returned. With a
	 * key, a new list keeps the followers whose nickname contains it, ignoring case, in sorted
	 * order.
	 */
	public List<FollowerBean> filterFollowers(List<FollowerBean> allFollowerList,
			String searchKey, int sortType) {
		List<FollowerBean> tempList = null;

		if (allFollowerList == null || allFollowerList.size() < 1) {
			return null;
		}
        // Because sorting happens before filtering, the filtered result inherits the chosen order
        // without a second sort.
        sortFollowers(allFollowerList, sortType);// First sort
        if (!TextUtils.isEmpty(searchKey)) {// Filter if there are search key
            FollowerBean followerBean;
            String nickName;
            tempList = new ArrayList<>();
            int allSize = allFollowerList.size();
            for (int i = 0; i < allSize; i++) {
                followerBean = allFollowerList.get(i);
                nickName = followerBean.getNickName();
                // Followers with an empty or null nickname never match a non-empty key.
                if (!TextUtils.isEmpty(nickName)
                        && nickName.toLowerCase().contains(
                                        searchKey.toLowerCase())) {
                    tempList.add(followerBean);
                }
            }
            return tempList;
        }else{
			return allFollowerList;
		}
	}

	/**
	 * Only type 1, distance nearest first, and type 3, pinyin nickname, reorder the list. Other
	 * types, and lists shorter than two, are left as they are.
	 */
	public void sortFollowers(List<FollowerBean> followerList, int sortType) {
		if (followerList != null && followerList.size() > 1) {
			switch (sortType) {
			case 1:
				Collections.sort(followerList, new Comparator<FollowerBean>() {
					@Override
					public int compare(FollowerBean lhs, FollowerBean rhs) {
						MPoint mPoint1 = MathLib.LatLon2Mercat(
								lhs.getLat(), lhs.getLng());
						MPoint mPoint2 = MathLib.LatLon2Mercat(
								rhs.getLat(), rhs.getLng());
						int a1 = SearchLogic.getInstance().toCenterDis(
								mPoint1.x, mPoint1.y);
						int a2 = SearchLogic.getInstance().toCenterDis(
								mPoint2.x, mPoint2.y);
						return (a1 - a2);
					}

				});
				break;
			case 3:
				Collections.sort(followerList, new Comparator<FollowerBean>() {

					@Override
					public int compare(FollowerBean lhs, FollowerBean rhs) {
						String nickname1 = Tools.getPinYin(lhs.getNickName())
								.toLowerCase();
						String nickname2 = Tools.getPinYin(rhs.getNickName())
								.toLowerCase();
						return nickname1.compareTo(nickname2);
					}

				});
				break;
			}
		}
	}

	/**
	 * Returns the ids in newList that are absent from lastList. Neither argument may be null.
	 */
	public List<Long> getDiffIds(List<Long> lastList, List<Long> newList) {
		List<Long> diffList = null;

		// When both lists hold at most 800 ids, the linear-search version is used. If either is
		// larger, for example 500 and 900, the hash-based version is used instead.
		if (lastList.size() <= 800 && newList.size() <= 800) {
			diffList = getDiff2(lastList, newList);
		} else {
			diffList = getDiff1(lastList, newList);
		}

		return diffList;
	}

	/**
	 * The hash-based version collapses duplicate ids in newList into one entry. Its result follows
	 * HashMap iteration order rather than the order of newList.
	 */
	private List<Long> getDiff1(List<Long> lastList, List<Long> newList) {
		Map<Long, Integer> map = new HashMap<>(newList.size());
		List<Long> diff = new ArrayList<>();
		for (Long value : newList) {
			map.put(value, 1);
		}
		// Only ids already present from newList are counted up. Ids found only in lastList are
		// never added to the map.
		for (Long value : lastList) {
			Integer cc = map.get(value);
			if (cc != null) {
				cc++;
				map.put(value, cc);
			}
		}
		for (Map.Entry<Long, Integer> entry : map.entrySet()) {
			// A count still equal to 1 means the id occurs in newList but never in lastList. For
			// newList [1,2,3] and lastList [2], the counts are 1:1, 2:2, 3:1, giving 1 and 3.
			if (entry.getValue() == 1) {
				diff.add(entry.getKey());
			}
		}
		return diff;
	}

	/**
	 * Returns the elements of list2 that list1 does not contain, in list2's order and with
	 * duplicates kept. Each contains call scans list1, so the cost grows with the product of the
	 * two sizes.
	 */
	public List<Long> getDiff2(List<Long> list1, List<Long> list2) {
		List<Long> diff = new ArrayList<>();
		int size = list2.size();
		for (int i = 0; i < size; i++) {
			if (!list1.contains(list2.get(i))) {
				diff.add(list2.get(i));
			}
		}

		return diff;
	}

	/**
	 * Keeps the beans whose id appears in ids, in array order. Each lookup is a linear scan of
	 * ids.
	 */
	public List<WazeObj> getDiffPhotoIdsBeans(List<Long> ids, WazeObj[] beans) {
		List<WazeObj> list = new ArrayList<>();
		int len = beans.length;
		for (int i = 0; i < len; i++) {
			WazeObj bean = beans[i];
			if (ids.contains(bean.id)) {
				list.add(bean);
			}
		}

		return list;
	}

	/**
	 * With no previous ids, the same listBean instance is returned. Otherwise a new list holds
	 * only the beans whose id is not in lastIds, in their original order.
	 */
	public List<BoobuzInfoBean> getDiffBoobuzBean(List<Long> lastIds,
			List<BoobuzInfoBean> listBean) {
		List<BoobuzInfoBean> tempList;
		if (lastIds == null || lastIds.size() == 0) {
			tempList = listBean;
		} else {
			int size = listBean.size();
			tempList = new ArrayList<>();
			BoobuzInfoBean bean;
			for (int i = 0; i < size; i++) {
				bean = listBean.get(i);
				if (!lastIds.contains(bean.getId())) {
					tempList.add(bean);
				}
			}
		}
		return tempList;
	}

	/**
	 * An empty key returns the same list instance. Otherwise allBoobuzList must be non-null, and a
	 * new list holds the beans whose nickname contains the key, ignoring case.
	 */
	public List<BoobuzInfoBean> filterBoobuz(List<BoobuzInfoBean> allBoobuzList,
			String searchKey) {
		List<BoobuzInfoBean> tempList = null;

		if (TextUtils.isEmpty(searchKey)) {
			tempList = allBoobuzList;
		} else {
			BoobuzInfoBean boobuzInfoBean;
			String nickName;
			tempList = new ArrayList<>();
			int allSize = allBoobuzList.size();
			for (int i = 0; i < allSize; i++) {
				boobuzInfoBean = allBoobuzList.get(i);
				nickName = boobuzInfoBean.getNickname();
				if (!TextUtils.isEmpty(nickName)
						&& nickName.toLowerCase().contains(
								searchKey.toLowerCase())) {
					tempList.add(boobuzInfoBean);
				}
			}
		}
		return tempList;
	}

	/**
	 * The callback receives null on any request failure, bad JSON or unsuccessful response, and an
	 * empty list when the server reports no followers. Otherwise it receives the parsed followers
	 * after a second request has enriched them with point info.
	 */
	public void getMyFollowers(final FollowCallBack callback) {
		HttpServicesImp.getInstance().getMyFollowers(
				SettingUtil.getInstance().getUserId(),
				new HttpServicesImp.HttpRequestCallBack() {

					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (isSuccess) {
				try {
					// A response without a "followers" array, or with an empty one, falls through
					// to the empty-list callback further down.
					JSONArray jsonArrays = new JSONObject(result).optJSONArray("followers");
					if (jsonArrays != null && jsonArrays.length() > 0) {
						Gson gson = new Gson();
						final List<FollowerBean> mFollowerList = gson.fromJson(jsonArrays.toString(),
								new TypeToken<List<FollowerBean>>() {
								}.getType());
                        if(mFollowerList != null && mFollowerList.size() > 0) {
                            // The remaining work is posted to the application's handler, and the
                            // second network call is then made on a new thread.
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    FollowerBean followerBean;
                                    MrBoobuzIconBean[] boobuzIcons = new MrBoobuzIconBean[mFollowerList.size()];
                                    for (int i = 0; i < mFollowerList.size(); i++) {
                                        followerBean = mFollowerList.get(i);
                                        MrBoobuzIconBean bean = new MrBoobuzIconBean();
                                        MPoint pt = MathLib
                                                .LatLon2Mercat(followerBean.getLat(),
                                                        followerBean.getLng());
                                        bean.x = pt.x;
                                        bean.y = pt.y;
                                        bean.bIsMe = followerBean.getId() == SettingUtil.getInstance().getUserId();
                                        bean.bMale = followerBean.getGender() != 2;
                                        bean.bIsMyFollower = true;
                                        try {
                                            bean.nAvatarType = Integer.parseInt(followerBean.getAvatar());
                                        } catch (Exception e) {
                                            bean.nAvatarType = 0;
                                        }
                                        bean.nHatType = followerBean.getMiles();
                                        try {
                                            bean.nProfileType = Integer.parseInt(followerBean.getCategory());
                                        } catch (Exception e) {
                                            bean.nProfileType = 0;
                                        }
                                        bean.lBoobuzId = followerBean.getId();
                                        bean.sImageUrl = followerBean.getImage();
                                        bean.sNickName = followerBean
                                                .getNickName();
                                        boobuzIcons[i] = bean;
                                    }
                                    // Each follower becomes one request entry: its user id is sent
                                    // as poiId, and every entry uses resource type 3.
                                    final BoobuzParameter param = new BoobuzParameter();
                                    param.setUserId(SettingUtil.getInstance()
                                            .getUserId());
                                    List<BoobuzParamInfo> ids = new ArrayList<>();
                                    FollowerBean tempFollowerBean;
                                    for (int i = 0; i < mFollowerList.size(); i++) {
                                        tempFollowerBean = mFollowerList.get(i);
                                        // The follower's own poiId is reset to 0 while its id is
                                        // copied into the request entry.
                                        tempFollowerBean.setPoiId(0);
                                        BoobuzParamInfo paramInfo = new BoobuzParamInfo();
                                        paramInfo.setPoiId(tempFollowerBean
                                                .getId());
                                        paramInfo.setPoiResourceType(3);
                                        ids.add(paramInfo);
                                    }
                                    param.setIdArray(ids);

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Object boobuzInfo = null;
                                            Tools.addDebuglog("DirectSocketFunction input parameters="
                                                    + boobuzInfo);
                                            HttpServicesImp
                                                    .getInstance()
                                                    .getOnlinePoiInfoList3(
                                                            SettingUtil
                                                                    .getInstance()
                                                                    .getUserId(),
                                                            new Gson()
                                                                    .toJson(param
                                                                            .getIdArray())
                                                                    .toString(),
                                                            new HttpServicesImp.HttpRequestCallBack2() {
                                                                @Override
                                                                public void onSuccess(String result, boolean isSuccess) {
                                                                    if (result != null) {
                                                                        JSONObject infoJsonObj;
                                                                        JSONArray infoJsonArr;

                                                                        long boobuzid;
                                                                        try {
                                                                            // The raw result is passed through
                                                                            // CTopWnd.RevertJSONPhotoSequence, and only the
                                                                            // returned string is parsed as JSON.
                                                                            String s = CTopWnd
                                                                                    .RevertJSONPhotoSequence(result);
                                                                            infoJsonObj = new JSONObject(
                                                                                    s);
                                                                            infoJsonArr = infoJsonObj
                                                                                    .optJSONArray("infor");
                                                                            if (infoJsonArr != null
                                                                                    && infoJsonArr.length() > 0) {
                                                                                int infoLen = infoJsonArr
                                                                                        .length();
                                                                                FollowerBean bean;
                                                                                JSONObject infoObj;
                                                                                JSONObject profileObj;
                                                                                List<PhotoInfo> photoList;
                                                                                for (int i = 0; i < infoLen; i++) {
                                                                                    infoObj = infoJsonArr
                                                                                            .optJSONObject(i);
                                                                                    boobuzid = infoObj
                                                                                            .optLong("poiId");
                                                                                    int size = mFollowerList.size();
                                                                                    // Each info object is matched to a follower by
                                                                                    // comparing poiId with the follower id. The inner
                                                                                    // loop stops at the first match, so one info object
                                                                                    // updates at most one follower.
                                                                                    for (int m = 0; m < size; m++) {
                                                                                        bean = mFollowerList.get(m);
                                                                                        if (boobuzid == bean
                                                                                                .getId()) {
                                                                                            bean.setLikeNum(infoObj
                                                                                                    .optInt("likeNum"));
                                                                                            bean.setTalkNum(infoObj
                                                                                                    .optInt("talkNum"));
                                                                                            bean.setReadNum(infoObj
                                                                                                    .optInt("readNum"));
                                                                                            // optDouble yields NaN when "rank" is absent, and
                                                                                            // that NaN is stored as a float rank.
                                                                                            bean.setRank((float) infoObj
                                                                                                    .optDouble("rank"));
                                                                                            profileObj = infoObj
                                                                                                    .optJSONObject("profile");
                                                                                            if (profileObj != null) {
                                                                                                bean.setSummary(profileObj
                                                                                                        .optString("content"));
                                                                                            }
                                                                                            JSONArray array = infoObj
                                                                                                    .optJSONArray("poiPhotos");
                                                                                            // A follower's photo list is replaced only when
                                                                                            // "poiPhotos" is present. getJSONObject throws if an
                                                                                            // entry is not an object, which sends the whole
                                                                                            // response to the JSONException branch.
                                                                                            if (array != null) {
                                                                                                photoList = new ArrayList<>();
                                                                                                JSONObject obj;
                                                                                                PhotoInfo photoInfo;
                                                                                                for (int j = 0; j < array
                                                                                                        .length(); j++) {
                                                                                                    obj = array
                                                                                                            .getJSONObject(j);
                                                                                                    photoInfo = new PhotoInfo();
                                                                                                    photoInfo.setPhotoId(obj
                                                                                                            .optLong("photoId"));
                                                                                                    photoInfo.setThumUrl(obj
                                                                                                            .optString("thumUrl"));
                                                                                                    photoInfo.setUrl(obj
                                                                                                            .optString("url"));
                                                                                                    photoInfo.setVideoUrl(obj
                                                                                                            .optString("videoUrl"));
                                                                                                    photoList.add(photoInfo);
                                                                                                }
                                                                                                bean.setPhoto(photoList);
                                                                                            }
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // The same follower objects from the first request
                                                                                // are returned. Followers without a matching info
                                                                                // object keep the values parsed from the follower
                                                                                // list.
                                                                                callback.onCallback(mFollowerList);
                                                                            } else {
                                                                                if (isSuccess) {
                                                                                    callback.onCallback(new ArrayList<FollowerBean>());
                                                                                } else {
                                                                                    callback.onCallback(null);
                                                                                }
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            // A parse failure anywhere in the enrichment
                                                                            // discards the partial merge and reports null.
                                                                            callback.onCallback(null);
                                                                        }
                                                                    } else {
                                                                        callback.onCallback(null);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(
                                                                        HttpException exception,
                                                                        String result) {
                                                                    // A failed enrichment request reports null rather
                                                                    // than the unenriched follower list.
                                                                    callback.onCallback(null);
                                                                }
                                                            });
                                        }
                                    }).start();
                                }
                            });
                        }
					} else {
						callback.onCallback(new ArrayList<FollowerBean>());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onCallback(null);
				}
			} else {
				callback.onCallback(null);
			}
					}

					@Override
					public void onFailure(HttpException exception, String result) {
						callback.onCallback(null);
					}

				});
	}
}
