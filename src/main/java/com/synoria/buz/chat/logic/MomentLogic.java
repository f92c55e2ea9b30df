/*
 * Turns a tapped notification, given as a JSON string, into navigation. clickNotification reads
 * msgType and either opens the match screen directly, sends the user through jump2BoobuzPage to a
 * user's page, or opens the map through jumpToMap. For the map, it passes one focused info-bar
 * item plus a list rebuilt from stored "notifi_moment" notifications, with duplicates removed by
 * msgTypeId. Comment replies and likes are passed to replyAndLikeComm, which branches on objType
 * instead. jump2BoobuzPage checks login and profile state, then does its lookups on a posted
 * handler task before opening the map. Malformed JSON is only printed, and nothing opens.
 */
package com.synoria.buz.chat.logic;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; all state read here comes from SettingUtil,
 * NotificationOperDb and the other singletons it calls.
 */
public class MomentLogic {
	/**
	 * A msgType that matches no branch falls through and does nothing. Fields are read with opt*
	 * getters, so a missing "from" gives 0 and a missing "nickName" gives "" rather than an
	 * exception; only a body that is not a JSON object reaches the catch.
	 */
	public static void clickNotification(final Context context, String msgBody) {
		try {
			JSONObject jsonObj = new JSONObject(msgBody);
			final long fromId = jsonObj.optLong("from");
			jsonObj.optLong("to");
			final String nickName = jsonObj.optString("nickName");
			final String msgType = jsonObj.optString("msgType");
			if ("match boobuz".equals(msgType)) {
				final String imgUrl = jsonObj.optString("image");
				// Opens the match screen straight away, with no login or profile check and no map
				// reset, passing the sender id, nickname and image URL as extras.
				Intent matchIntent = new Intent(context, BoobuzMatchActivity.class);
				matchIntent.putExtra("userId", fromId);
				matchIntent.putExtra("nickName", nickName);
				matchIntent.putExtra("imgUrl", imgUrl);
				context.startActivity(matchIntent);
			} else if ("like boobuz".equals(msgType)) {
				jump2BoobuzPage(context, fromId, "notifi_boobuz");
			} else if ("like snapshot".equals(msgType)) {
				// The second argument of moment2InfoBarItem is 2 in the snapshot and "famous
				// boobuz" branches and 8 in the experience branches. These are the same codes
				// replyAndLikeComm reads from objType.
				final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
				final List<InfoBarItem> infoBarList = new LinkedList<>();
				// Each stored moment notification is converted with the same kind code as the
				// tapped one, whatever kind that stored notification was.
				List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationList != null && notificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					// set.add returns false for a msgTypeId already seen, so only the first
					// notification per id survives, in the order the database returned them.
					// Stored ids 5, 7, 5 give a filtered list of 5, 7.
					Iterator<NotificationBean> iter = notificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}
					for (NotificationBean notificationBean : filterList) {
						infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
					}
				} else {
					// With no stored moment notifications, the list holds just the tapped item, so
					// the map never receives an empty list from this path. When stored ones exist,
					// the list is built only from the database and the tapped item is passed
					// separately as the focus.
					infoBarList.add(infoBarItem);
				}
				jumpToMap(context, infoBarItem, infoBarList);
			} else if ("like experience".equals(msgType)) {
				final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
				final List<InfoBarItem> infoBarList = new LinkedList<>();
				List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationList != null && notificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					Iterator<NotificationBean> iter = notificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}
					for (NotificationBean notificationBean : filterList) {
						infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 8));
					}
				} else {
					infoBarList.add(infoBarItem);
				}
				jumpToMap(context, infoBarItem, infoBarList);
			} else if ("comment boobuz".equals(msgType)) {
				// Unlike the other profile branches, this one opens the current user's own page,
				// not the sender's. Because the ids match, jump2BoobuzPage skips the fill-profile
				// prompt.
				jump2BoobuzPage(context, SettingUtil.getInstance().getUserId(), "notifi_boobuz");
			} else if ("comment snapshot".equals(msgType)) {
				final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
				final List<InfoBarItem> infoBarList = new LinkedList<>();
				List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationList != null && notificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					Iterator<NotificationBean> iter = notificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}
					for (NotificationBean notificationBean : filterList) {
						infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
					}
				} else {
					infoBarList.add(infoBarItem);
				}
				jumpToMap(context, infoBarItem, infoBarList);
			} else if ("comment experience".equals(msgType)) {
				final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
				final List<InfoBarItem> infoBarList = new LinkedList<>();
				List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationList != null && notificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					Iterator<NotificationBean> iter = notificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}
					for (NotificationBean notificationBean : filterList) {
						infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 8));
					}
				} else {
					infoBarList.add(infoBarItem);
				}
				jumpToMap(context, infoBarItem, infoBarList);
			} else if ("experience published".equals(msgType)) {
				final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
				final List<InfoBarItem> infoBarList = new LinkedList<>();
				List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationList != null && notificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					Iterator<NotificationBean> iter = notificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}
					for (NotificationBean notificationBean : filterList) {
						infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 8));
					}
				} else {
					infoBarList.add(infoBarItem);
				}
				jumpToMap(context, infoBarItem, infoBarList);
			} else if ("boobuz update".equals(msgType)) {
				jump2BoobuzPage(context, fromId, "notifi_boobuz");
			} else if ("snapshot published".equals(msgType)) {
				final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
				final List<InfoBarItem> infoBarList = new LinkedList<>();
				List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationList != null && notificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					Iterator<NotificationBean> iter = notificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}

					for (NotificationBean notificationBean : filterList) {
						infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
					}
				} else {
					infoBarList.add(infoBarItem);
				}
				jumpToMap(context, infoBarItem, infoBarList);
			} else if ("famous boobuz".equals(msgType)) {
				// "famous boobuz" uses the map path with kind 2, while "famous snapshot" below
				// uses the profile path.
				final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
				final List<InfoBarItem> infoBarList = new LinkedList<>();
				List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (notificationList != null && notificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					Iterator<NotificationBean> iter = notificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}
					for (NotificationBean notificationBean : filterList) {
						infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
					}
				} else {
					infoBarList.add(infoBarItem);
				}
				jumpToMap(context, infoBarItem, infoBarList);
			} else if ("famous snapshot".equals(msgType)) {
				jump2BoobuzPage(context, fromId, "notifi_boobuz");
			} else if ("reply comment".equals(msgType)) {
				// Both comment branches re-parse msgBody inside replyAndLikeComm rather than reuse
				// jsonObj.
				replyAndLikeComm(context, msgBody);
			} else if ("like comment".equals(msgType)) {
				replyAndLikeComm(context, msgBody);
			} else if ("read boobuz".equals(msgType)) {
				jump2BoobuzPage(context, fromId, "notifi_boobuz");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Branches on objType: 2 and 8 open the map with that kind code, and 3 opens the page of the
	 * user whose id is objId. Any other value, including 0 when objType is absent, does nothing.
	 */
	private static void replyAndLikeComm(Context context, String msgBody) {
		try {
			JSONObject jsonObj = new JSONObject(msgBody);
			final int objType = jsonObj.optInt("objType");
			final long objId = jsonObj.optLong("objId");
			switch (objType) {
			case 2: {
				// Same build as in clickNotification: the focused item comes from this message,
				// and the list comes from the distinct stored "notifi_moment" notifications, or
				// just the focused item if none are stored.
				final InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
				final List<InfoBarItem> infoBarList = new LinkedList<>();
				List<NotificationBean> snapshotNotificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (snapshotNotificationList != null && snapshotNotificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					Iterator<NotificationBean> iter = snapshotNotificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}

					for (NotificationBean notificationBean : filterList) {
						infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 2));
					}
				} else {
					infoBarList.add(infoBarItem);
				}
				jumpToMap(context, infoBarItem, infoBarList);
				break;
			}

			case 3: {
				// objId is used as the user id here, not the sender's "from".
				jump2BoobuzPage(context, objId, "notifi_boobuz");
				break;
			}
			case 8: {
				final InfoBarItem exeprienceInfoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
				final List<InfoBarItem> exeprienceBarList = new LinkedList<>();
				List<NotificationBean> experienceNotificationList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				if (experienceNotificationList != null && experienceNotificationList.size() > 0) {
					List<NotificationBean> filterList = new ArrayList<>();
					Set<Long> set = new HashSet<>();
					Iterator<NotificationBean> iter = experienceNotificationList.iterator();
					while (iter.hasNext()) {
						NotificationBean element = iter.next();
						if (set.add(element.getMsgTypeId())) {
							filterList.add(element);
						}
					}

					for (NotificationBean notificationBean : filterList) {
						exeprienceBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(), 8));
					}
				} else {
					exeprienceBarList.add(exeprienceInfoBarItem);
				}
				jumpToMap(context, exeprienceInfoBarItem, exeprienceBarList);
				break;
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has three outcomes: a toast when not logged in, a prompt to fill in the own profile, or the
	 * map with the target user focused. msgType selects which stored notifications fill the map's
	 * list; every caller in this class passes "notifi_boobuz".
	 */
	private static void jump2BoobuzPage(final Context context, final long userId, final String msgType) {
		if (SettingUtil.getInstance().getUserId() == -1) {// 未登录用户
			Tools.showToast(R.string.sFriendLogin);
		} else {
			// The prompt appears only when the own profile is not filled and the target is someone
			// else, so users can always open their own page. Neither dialog button continues on to
			// the map.
			if (!SettingUtil.getInstance().getBoobuzFilled() && SettingUtil.getInstance().getUserId() != userId) {// 提示填写BOOBUZ
				int[] ids = { R.id.cancel_boobuz, R.id.fill_boobuz };
				// The four numbers after Gravity.CENTER are passed to DialogUtil as given; the
				// button ids listed in ids are the ones reported to onClickBack.
				final DialogUtil dialogUtil = new DialogUtil(context, R.layout.dialog_isfilled_boobuz, ids, Gravity.CENTER, 50, 0, 50, 0);
				dialogUtil.showDialog(new DialogUtil.DialogCallback() {
					@Override
					public void onClickBack(int id) {
						switch (id) {
						case R.id.cancel_boobuz:
							dialogUtil.dismiss();
							break;
						case R.id.fill_boobuz:
							Tools.jumpToPersonalPage(context);
							dialogUtil.dismiss();
							break;
						}
					}
				});
			} else {
				// The lookups and the map launch run as a task posted to zorroHandler, so this
				// method returns before the map opens. jumpToMap then starts the activity from
				// that handler's thread.
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						// Looks up the target user; the result, even if empty, is turned into the
						// focused info-bar item with an empty third argument.
						final SearchResultItem item = CTopWnd.GetBoobuzInfoByUserId(userId);
						final InfoBarItem barItem = PoiLogic.getInstance().searchResult2Inforbar(item, userId, "");
						// The list is iterated without a null check. If there are no stored
						// notifications, the map receives barItem with an empty list, because no
						// fallback is added here.
						List<NotificationBean> notificationList = NotificationOperDb.getInstance().getNotificationByMsgType(msgType);
						List<NotificationBean> filterList = new ArrayList<>();
						Set<Long> set = new HashSet<>();
						Iterator<NotificationBean> iter = notificationList.iterator();
						while (iter.hasNext()) {
							NotificationBean element = iter.next();
							if (set.add(element.getMsgTypeId())) {
								filterList.add(element);
							}
						}
						final List<InfoBarItem> infoBarItems = new LinkedList<>();
						for (NotificationBean notification : filterList) {
							// Each distinct msgTypeId is used as a user id. Every id gets its own
							// GetBoobuzInfoByUserId lookup in turn, so the wait before the map
							// opens grows with the number of distinct senders.
							SearchResultItem notiResultItem = CTopWnd.GetBoobuzInfoByUserId(notification.getMsgTypeId());
							InfoBarItem notiBarItem = PoiLogic.getInstance().searchResult2Inforbar(notiResultItem, notification.getMsgTypeId(), "");
							infoBarItems.add(notiBarItem);
						}
						jumpToMap(context, barItem, infoBarItems);
					}
				});
			}
		}
	}

	/**
	 * Resets map state before each launch: it clears an existing map back stack if one exists,
	 * cancels any highlight and removes all flags, so results from an earlier tap do not mix with
	 * this one.
	 */
	private static void jumpToMap(Context context, InfoBarItem barItem, List<InfoBarItem> infoBarItems) {
		if (ActivityUtils.isExist2Map()) {
			ActivityUtils.clearMap2Map();
		}
		MapLogic.cancelHighLight();
		MapLogic.removeAllFlags();
		Intent intent = new Intent(context, MapActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity Context, such as the
		// handler task in jump2BoobuzPage.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isShowFullPoi", true);
		// The "search_result" action, mode 1, poiHighLight 1 and isShowFullPoi extras are read by
		// MapActivity. The focused item goes under "InfoBarItem" and the full list under
		// "InfoBarList".
		intent.setAction("search_result");
		intent.putExtra("InfoBarItem", barItem);
		// The cast picks the Serializable overload of putExtra. Every caller in this class passes
		// a LinkedList, which is Serializable.
		intent.putExtra("InfoBarList", (Serializable) infoBarItems);
		intent.putExtra("mode", 1);
		intent.putExtra("poiHighLight", 1);
		context.startActivity(intent);
	}

}
