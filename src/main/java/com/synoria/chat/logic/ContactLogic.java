/*
 * Builds and caches the signed-in user's friend list and group rooms, and wraps the XMPP friend
 * actions around them. Friends come from mutual roster entries on the shared XMPP connection.
 * Their IDs are sent to an HTTP profile service, and the combined results replace the rows in
 * ContactOperDb. getAllContacts loads friends and groups on two separate threads; both fill one
 * shared map, and returnCallBack delivers the lists once both keys are present. The static flags
 * bGetContact and bGetGroup, once set, make later loads read from the database instead of the
 * network. Other methods send subscription presences, remove roster entries, search users, sort
 * contacts by pinyin and read the per-user chat permission JSON.
 */
package com.synoria.chat.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.SortListView.LetterUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录逻辑
 */
public class ContactLogic {
    /**
     * Lazily created singleton. getInstance fills it through syncInit; the field is public static,
     * so it can also be read directly.
     */
    public static ContactLogic instance;
    /**
     * Set to true when the profile HTTP request reports success, in either getAllContacts or
     * getBoobuzInfo. While it is true, getAllContacts and getContactList read friends from
     * ContactOperDb instead of the roster. Nothing in this class sets it back to false.
     */
    public static boolean bGetContact = false;
    /**
     * Set to true once MultiChatLogic returns a non-null room list. After that, getAllContacts
     * reads groups from ContactOperDb instead of asking again.
     */
    public static boolean bGetGroup = false;

    /**
     * Private so that syncInit is the only place an instance is created.
     */
    private ContactLogic() {
    }

    /**
     * The first null check skips the lock once the instance exists. syncInit repeats the check
     * under the class lock, so two threads that both see null still create a single instance.
     */
    public static ContactLogic getInstance() {
        if (null == instance)
            syncInit();
        return instance;
    }

    private static synchronized void syncInit() {
        if (null == instance)
            instance = new ContactLogic();
    }

    /**
     * Load progress of getAllContacts: 0 before any call, 1 once a load starts, 2 when
     * returnCallBack sees that either half failed, 3 when both halves succeeded.
     */
    public static int status = 0;

    /**
     * 描述：获取所有的联系人
     */
    public void getAllContacts(final Callback callBack) {
        // Join state shared by both halves of the load. Key 0 holds the friend result and key 1
        // the group result. A non-null value means success and null means failure; the text of a
        // value is never read.
        final Map<Integer, String> count = new HashMap<Integer, String>();
        // Both lists are shared with the worker threads and handed to the callback. returnCallBack
        // passes null in place of a list whose half failed.
        final List<ContactBean> contactList = new ArrayList<ContactBean>();
        final List<ContactBean> groupList = new ArrayList<ContactBean>();
        // Marks the load as in progress; returnCallBack later moves status to 2 or 3.
        status = 1;

        // Until a profile request has succeeded, friends are loaded on a new thread. After that,
        // the cached rows are read on the caller's thread, so the callback can run there when the
        // group half is also cached.
        if(!bGetContact) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When XmppTools reports no connection, the friend half is recorded as
                        // failed (key 0 = null) and no roster read happens.
                        if (XmppTools.isConnected()) {
                            Debuglog.i("xmppconnect", "true");
                            // Maps each friend ID to its roster entry. The profile response
                            // arrives keyed by ID, and this map lets the code copy that entry's
                            // permission fields onto the matching contact.
                            final HashMap<Long, RosterEntry> permissions = new HashMap<>();
                            if (SynoriaApplication.xmppConnection != null
                                    && SynoriaApplication.xmppConnection.isAuthenticated()) {
                                String ids = "";
                                Roster roster = SynoriaApplication.xmppConnection
                                        .getRoster();
                                Collection<RosterEntry> entries = roster.getEntries();
                                // Only entries with subscription type both count as friends;
                                // one-way and pending subscriptions are skipped.
                                for (RosterEntry entry : entries) {
                                    ContactBean contactBean = null;
                                    String name = entry.getName();
                                    RosterPacket.ItemType type = entry.getType();
                                    if (type == RosterPacket.ItemType.both) {
                                        // The user ID is the numeric part of the JID before '@';
                                        // for example, "1234@host" gives 1234. A non-numeric part
                                        // throws NumberFormatException, which the outer catch
                                        // turns into a failed friend half.
                                        long userId = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                                        permissions.put(userId, entry);
                                        if (userId != -1) {
                                            contactBean = new ContactBean();
                                            contactBean.setUserId(userId);
                                            contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                                            contactBean.setNickName(name);
                                            // Builds a semicolon-terminated ID list; IDs 12 and 34
                                            // give "12;34;".
                                            ids += userId + ";";
                                        }
                                    }
                                }
                                // With no mutual friends the list is empty and no HTTP request is
                                // made. The friend half still reports success with an empty list,
                                // and bGetContact stays false.
                                if (!TextUtils.isEmpty(ids)) {
                                    // Drops the trailing separator before the request, so "12;34;"
                                    // becomes "12;34".
                                    HttpServicesImp.getInstance().getBoobuzInforList(ids.substring(0, ids.length() - 1),
                                            new HttpServicesImp.HttpRequestCallBack() {

                                                @Override
                                                public void onSuccess(String result, boolean isSuccess) {
                                                    if (isSuccess) {
                                                        // The flag is set before the body is parsed, so it
                                                        // stays true even when the JSON below fails to
                                                        // parse.
                                                        bGetContact = true;
                                                        try {
                                                            // The response must be a JSON object with a
                                                            // "boobuzInfo" array. When the array is missing or
                                                            // empty, no contacts are built, but the database
                                                            // rows are still cleared below.
                                                            JSONArray jsonArrs = (new JSONObject(result)).optJSONArray("boobuzInfo");
                                                            if (jsonArrs != null && jsonArrs.length() > 0) {
                                                                Gson gson = new Gson();
                                                                List<BoobuzInfoBean> allBoobuzList = gson.fromJson(jsonArrs.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                                                                }.getType());
                                                                if (allBoobuzList != null && allBoobuzList.size() > 0) {
                                                                    for (int i = 0; i < allBoobuzList.size(); i++) {
                                                                        BoobuzInfoBean boobuzInfoBean = allBoobuzList.get(i);
                                                                        ContactBean contactBean = new ContactBean();
                                                                        contactBean.setUserId(boobuzInfoBean.getId());
                                                                        contactBean.setNickName(boobuzInfoBean.getNickname());
                                                                        // Permission and permission-to-roster come from the
                                                                        // roster entry whose ID matches the profile ID, not
                                                                        // from the HTTP response.
                                                                        contactBean.setPermission(permissions.get(boobuzInfoBean.getId()).getPermission());
                                                                        contactBean.setPermissionToRoster(permissions.get(boobuzInfoBean.getId()).getPermissionToRoster());
                                                                        long userId = SettingUtil.getInstance().getUserId();
                                                                        contactBean.setMiles(boobuzInfoBean.getMiles());
                                                                        contactBean.setCategory(boobuzInfoBean.getCategory());
                                                                        contactBean.setOwnerId(userId);
                                                                        contactBean.setAvatarUrl(boobuzInfoBean.getImage());
                                                                        contactBean.setGender(boobuzInfoBean.getGender());
                                                                        contactBean.setCity(boobuzInfoBean.getCity());
                                                                        // The profile's update time is stored as text in the
                                                                        // reserved column.
                                                                        contactBean.setReserved(boobuzInfoBean.getUpdateTime() + "");
                                                                        contactList.add(contactBean);
                                                                    }
                                                                }

                                                            }
                                                            // All friend rows of this owner are deleted before
                                                            // the new ones are saved, so the table mirrors the
                                                            // latest response. An empty response leaves no
                                                            // friend rows.
                                                            ContactOperDb.getInstance().deleteAllContacts(SettingUtil.getInstance().getUserId());
                                                            if (contactList.size() != 0) {
                                                                ContactOperDb.getInstance().saveOrUpdateAll(contactList);
                                                            }
                                                            count.put(0, "aa"); // 值只要非空即可
                                                            returnCallBack(count, contactList, groupList, callBack);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            count.put(0, null);
                                                            returnCallBack(count, contactList, groupList, callBack);
                                                        }
                                                    } else {
                                                        count.put(0, null);
                                                        returnCallBack(count, contactList, groupList, callBack);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException exception, String result) {
                                                    count.put(0, null);
                                                    returnCallBack(count, contactList, groupList, callBack);
                                                }
                                            });
                                } else {
                                    // No mutual friends counts as success with an empty list.
                                    count.put(0, "aa"); // 值只要非空即可
                                    returnCallBack(count, contactList, groupList, callBack);
                                }
                            } else {
                                count.put(0, null);
                                returnCallBack(count, contactList, groupList, callBack);
                            }
                        } else {
                            count.put(0, null);
                            returnCallBack(count, contactList, groupList, callBack);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the roster, such as a bad ID, still records
                        // key 0. Without this, the join would never reach two keys and the
                        // callback would not fire.
                        e.printStackTrace();
                        count.put(0, null);
                        returnCallBack(count, contactList, groupList, callBack);
                    }
                }
            }).start();
        } else {
            // Cached path: success is assumed, and whatever rows the database holds for this owner
            // are returned.
            count.put(0, "aa"); // 值只要非空即可
            List<ContactBean> mList=ContactOperDb.getInstance().getAllContacts(
                    SettingUtil.getInstance().getUserId());
            // A null or empty result from the database leaves contactList empty and still counts
            // as success.
            if(mList!=null&&mList.size()>0)
                contactList.addAll(mList);
            returnCallBack(count, contactList, groupList, callBack);
        }
        // The group half runs independently of the friend half and records its result under key 1.
        if(!bGetGroup) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null room list is treated as failure. An empty list counts as success with
                    // no groups and still clears the stored groups.
                    List<GroupRoomBean> groupRooms = MultiChatLogic.getInstance().getGroupRooms();
                    if (null == groupRooms) {
                        count.put(1, null);
                        returnCallBack(count, contactList, groupList, callBack);
                    } else {
                        bGetGroup = true;
                        for (int i = 0; i < groupRooms.size(); i++) {
                            ContactBean contactBean = new ContactBean();
                            GroupRoomBean roomBean = groupRooms.get(i);
                            contactBean.setUserId(roomBean.getRoomID());
                            // Type 7 marks group rows. The room ID goes into the user-ID column,
                            // so the rows share ContactBean with friends.
                            contactBean.setType(7);
                            contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                            contactBean.setNickName(roomBean.getRoomName());
                            contactBean.setCity(roomBean.getRoomJid()); // 临时存放在城市里
                            groupList.add(contactBean);
                        }
                        // Delete then save, so the stored groups match the rooms just fetched.
                        ContactOperDb.getInstance().deleteAllGroups(SettingUtil.getInstance().getUserId());
                        ContactOperDb.getInstance().saveOrUpdateAll(groupList);
                        count.put(1, "aa");
                        returnCallBack(count, contactList, groupList, callBack);
                    }

                }
            }).start();
        } else {
            // Cached group path: any non-null value marks success, and the stored group rows are
            // returned.
            count.put(1, "bb");
            List<ContactBean> mList=ContactOperDb.getInstance().getAllGroups(
                    SettingUtil.getInstance().getUserId());
            if(mList!=null&&mList.size()>0)
                groupList.addAll(mList);
            returnCallBack(count, contactList, groupList, callBack);
        }
    }

    /**
     * Reloads the roster from the server and writes the permission fields of each mutual friend
     * into the database, one row at a time. Nothing is returned, and any exception is only
     * printed.
     */
    public void updateContactPermissionInfos() {
        try {
            if (XmppTools.isConnected()) {
                Roster roster = SynoriaApplication.xmppConnection.reLoadRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                for (RosterEntry entry : entries) {
                    ContactBean contactBean = null;
                    String name = entry.getName();
                    RosterPacket.ItemType type = entry.getType();
                    if (type == RosterPacket.ItemType.both) {
                        // Same ID parsing as in getAllContacts. A bad JID throws, and the catch
                        // below ends the whole update at that entry.
                        long userId = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                        contactBean = new ContactBean();
                        contactBean.setUserId(userId);
                        contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                        contactBean.setNickName(name);
                        contactBean.setPermission(entry.getPermission());
                        contactBean.setPermissionToRoster(entry.getPermissionToRoster());
                        ContactOperDb.getInstance().updateContactPermissionInfo(contactBean);
                    }
                }
                // The list read back is only printed to standard output; callers receive nothing.
                List<ContactBean> list=ContactOperDb.getInstance().getAllContacts(
                        SettingUtil.getInstance().getUserId());
                System.out.print(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static loader that reports through UserPhotoCallback. When bGetContact is set, it requests
     * profiles for the IDs already stored in the database. Otherwise it builds the ID list from
     * mutual roster entries, as getAllContacts does. In both cases getBoobuzInfo does the request,
     * and the callback fires only when a non-empty profile list comes back.
     */
    public static void getContactList(final UserPhotoCallback callback) {
        try {
            if (bGetContact) {
                long userId=SettingUtil.getInstance().getUserId();
                // A non-positive owner ID skips the load, and the callback is never invoked.
                if(userId>0) {
                    List<ContactBean> allContacts = ContactOperDb.getInstance().getAllContacts(userId);
                    getBoobuzInfo(true, allContacts, "", null, callback);
                }
            } else {
                if (XmppTools.isConnected()) {
                    final HashMap<Long, RosterEntry> permissions = new HashMap<>();
                    if (SynoriaApplication.xmppConnection != null
                            && SynoriaApplication.xmppConnection.isAuthenticated()) {
                        String ids = "";
                        Roster roster = SynoriaApplication.xmppConnection
                                .getRoster();
                        Collection<RosterEntry> entries = roster.getEntries();
                        for (RosterEntry entry : entries) {
                            ContactBean contactBean = null;
                            String name = entry.getName();
                            RosterPacket.ItemType type = entry.getType();
                            if (type == RosterPacket.ItemType.both) {
                                long userId = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                                permissions.put(userId, entry);
                                if (userId != -1) {
                                    contactBean = new ContactBean();
                                    contactBean.setUserId(userId);
                                    contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                                    contactBean.setNickName(name);
                                    ids += userId + ";";
                                }
                            }
                        }
                        // permissions travels along so that roster mode can copy each entry's
                        // permission fields onto the built contacts.
                        getBoobuzInfo(false, null, ids, permissions, callback);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests profiles for a set of IDs and hands them to the callback. With isFromDB true, the
     * IDs come from mList, and mList is returned unchanged next to the profiles. With isFromDB
     * false, the ids string is used as given: new ContactBeans are built from the profiles plus
     * permissions, and they replace the stored friend rows.
     */
    public static void getBoobuzInfo(final boolean isFromDB, final List<ContactBean> mList, String ids, final HashMap<Long, RosterEntry> permissions, final UserPhotoCallback callback) {
        if (isFromDB) {
             // In database mode the ids argument is ignored and rebuilt from mList, so mList must
             // not be null.
             ids = "";
            for (int i = 0; i < mList.size(); i++) {
                long userId = mList.get(i).getUserId();
                ids += userId + ";";
            }
        }
        // An empty ID string sends no request, and the callback is not called.
        if (!TextUtils.isEmpty(ids)) {
            HttpServicesImp.getInstance().getBoobuzInforList(ids.substring(0, ids.length() - 1),
                    new HttpServicesImp.HttpRequestCallBack() {

                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess) {
                                // Like getAllContacts, this marks the cache as usable as soon as
                                // the server reports success.
                                bGetContact = true;
                                try {
                                    JSONArray jsonArrs = (new JSONObject(result)).optJSONArray("boobuzInfo");
                                    if (jsonArrs != null && jsonArrs.length() > 0) {
                                        Gson gson = new Gson();
                                        List<BoobuzInfoBean> allBoobuzList = gson.fromJson(jsonArrs.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                                        }.getType());
                                        if (allBoobuzList != null && allBoobuzList.size() > 0) {
                                            // Only roster mode rebuilds the contact list and
                                            // rewrites the database. Database mode trusts the rows
                                            // it was given.
                                            if (!isFromDB) {
                                                List<ContactBean> contactList = new LinkedList<>();
                                                for (int i = 0; i < allBoobuzList.size(); i++) {
                                                    BoobuzInfoBean boobuzInfoBean = allBoobuzList.get(i);
                                                    ContactBean contactBean = new ContactBean();
                                                    contactBean.setUserId(boobuzInfoBean.getId());
                                                    contactBean.setNickName(boobuzInfoBean.getNickname());
                                                    contactBean.setPermission(permissions.get(boobuzInfoBean.getId()).getPermission());
                                                    contactBean.setPermissionToRoster(permissions.get(boobuzInfoBean.getId()).getPermissionToRoster());
                                                    long userId = SettingUtil.getInstance().getUserId();
                                                    contactBean.setOwnerId(userId);
                                                    contactBean.setAvatarUrl(boobuzInfoBean.getImage());
                                                    contactBean.setGender(boobuzInfoBean.getGender());
                                                    contactBean.setCity(boobuzInfoBean.getCity());
                                                    contactBean.setMiles(boobuzInfoBean.getMiles());
                                                    contactBean.setCategory(boobuzInfoBean.getCategory());
                                                    contactBean.setReserved(boobuzInfoBean.getUpdateTime() + "");
                                                    contactList.add(contactBean);
                                                }
                                                // The database is rewritten only for a positive
                                                // owner ID, yet the callback below still receives
                                                // the built list.
                                                if (SettingUtil.getInstance().getUserId() > 0) {
                                                    ContactOperDb.getInstance().deleteAllContacts(SettingUtil.getInstance().getUserId());
                                                    if (contactList.size() != 0) {
                                                        ContactOperDb.getInstance().saveOrUpdateAll(contactList);
                                                    }
                                                }
                                                if (callback != null) {
                                                    // The callback receives both the raw profiles and
                                                    // the ContactBeans built from them, in the same
                                                    // order.
                                                    callback.callback(allBoobuzList, contactList);
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.callback(allBoobuzList, mList);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // On HTTP failure nothing happens, so callers of getContactList get no
                        // callback. A JSONException above likewise only prints.
                        @Override
                        public void onFailure(HttpException exception, String result) {
                        }
                    });
        }
    }


    /**
     * Joins the two halves of getAllContacts and runs under the instance lock. It acts only when
     * both keys are present. Example: friends finish first, so count is {0:"aa"} and the call
     * returns. When groups then add {1:"aa"}, status becomes 3 and the callback fires.
     */
    private synchronized void returnCallBack(Map<Integer, String> count, List<ContactBean> contactList, List<ContactBean> groupList, Callback callBack) {
        if (count.size() == 2) {
            boolean bFail = false;
            if (count.get(0) == null) {
                bFail = true;
                // A failed half is delivered as null rather than an empty list, so callers can
                // tell failure apart from no data. The other half is still delivered.
                contactList = null;
            }
            if (count.get(1) == null) {
                bFail = true;
                groupList = null;
            }
            if (bFail) {
                status = 2;
            } else {
                status = 3;
                // The success mark is recorded only when both halves succeeded;
                // isCanJumpToChatPage reads it.
                SettingUtil.getInstance().setGetContactSuccess();
            }
            Debuglog.i("contact", "callback");
            callBack.callback(contactList, groupList);
        }
    }

    /**
     * Receives the friend and group lists from getAllContacts; either list is null when its half
     * failed.
     */
    public interface Callback {
        public void callback(List<ContactBean> contactList, List<ContactBean> groupList);
    }

    /**
     * Receives profile data and the matching contacts from getContactList and getBoobuzInfo.
     */
    public interface UserPhotoCallback{
        public void callback(List<BoobuzInfoBean> boobuzList, List<ContactBean> contacts);
    }

    /**
     * 判断是否是好友
     */
    public boolean isExistContact(long userId) {
        // Scans the mutual roster entries for a parsed ID equal to userId. It returns false when
        // disconnected, when nothing matches or on XMPPException. Only XMPPException is caught, so
        // a NumberFormatException from a non-numeric JID reaches the caller.
        try {
            if (XmppTools.isConnected()) {
                Roster roster = SynoriaApplication.xmppConnection.getRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                if (null != entries && entries.size() > 0) {
                    for (RosterEntry entry : entries) {
                        RosterPacket.ItemType type = entry.getType();
                        if (type == RosterPacket.ItemType.both) {
                            long friendsUserId = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                            if (friendsUserId == userId) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取所有联系人的USerId
     */
    public List<Long> getAllContactsId() {
        // Returns the IDs of the mutual roster entries. It returns null when disconnected, when
        // the roster has no entries or on XMPPException. It can return an empty list when entries
        // exist but none has type both.
        try {
            if (XmppTools.isConnected()) {
                Roster roster = SynoriaApplication.xmppConnection.getRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                if (null != entries && entries.size() > 0) {
                    List<Long> userIds = new ArrayList<Long>();
                    for (RosterEntry entry : entries) {
                        RosterPacket.ItemType type = entry.getType();
                        if (type == RosterPacket.ItemType.both) {
                            long userId = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                            userIds.add(userId);
                        }
                    }
                    return userIds;
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 描述：搜索用户
     *
     * @param searchkey
     * @return List<SearchUserResultBean>
     */
    public List<SearchUserResultBean> searchUsers(String searchkey) {
        // Uses Smack's UserSearchManager against the service "search." plus the connection's
        // service name. The form answers ask for a match on the Name field with searchkey as the
        // search text. These field names must match the form the server returns.
        try {
            if (XmppTools.isConnected()) {
                SearchUserResultBean searchUserBean;
                List<SearchUserResultBean> listUser = new ArrayList<SearchUserResultBean>();
                UserSearchManager search = new UserSearchManager(SynoriaApplication.xmppConnection);
                Form searchForm;
                try {
                    searchForm = search.getSearchForm("search." + SynoriaApplication.xmppConnection.getServiceName());
                    Form answerForm = searchForm.createAnswerForm();
                    answerForm.setAnswer("Name", true);
                    answerForm.setAnswer("search", searchkey);
                    org.jivesoftware.smackx.ReportedData data = search.getSearchResults(answerForm, "search." + SynoriaApplication.xmppConnection.getServiceName());
                    Iterator<ReportedData.Row> it = data.getRows();
                    org.jivesoftware.smackx.ReportedData.Row row = null;
                    while (it.hasNext()) {
                        row = it.next();
                        searchUserBean = new SearchUserResultBean();
                        // Each result row is read for the Name, Username, Email and Image columns,
                        // and Username is parsed as the numeric user ID. A missing column or a
                        // non-numeric username throws a runtime exception that these catches do
                        // not handle.
                        searchUserBean.setNickName(row.getValues("Name").next().toString());
                        long userId = Long.parseLong(row.getValues("Username").next().toString());
                        searchUserBean.setUserId(userId);
                        searchUserBean.setEmail(row.getValues("Email").next().toString());
                        searchUserBean.setAvatarUrl(row.getValues("Image").next().toString());
                        listUser.add(searchUserBean);
                    }
                    // An XMPPException during the search returns the rows collected so far,
                    // possibly none. null comes back only when disconnected or from the outer
                    // catch.
                    return listUser;
                } catch (XMPPException e) {
                    e.printStackTrace();
                    return listUser;
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 描述：加好友
     *
     * @param userId
     * @return boolean
     */
    public boolean addFriend(long userId, String remarkName, String msgContent, String fromNickName) {
        // Sends a subscribe presence to "<userId>@" plus the configured service name, with a
        // "jsonStr" property holding the message, the sender's name, the remark name and the
        // sender's avatar URL. JSONObject.quote escapes and wraps each value; for example, hi
        // becomes "hi" in quotes. true means the packet was sent, not that the other user
        // accepted.
        try {
            if (XmppTools.isConnected()) {
                Presence subscription = new Presence(Presence.Type.subscribe);
                subscription.setTo(userId + "@" + VersionDef.XMPP_SERVICE_NAME);
                subscription.setProperty("jsonStr", "{\"msgBody\":" + JSONObject.quote(msgContent) +
                        ",\"fromUserName\":" + JSONObject.quote(fromNickName) + " " +
                        ",\"toUserName\":" + JSONObject.quote(remarkName) + " " +
                        ",\"fromImgUrl\":" + JSONObject.quote(SettingUtil.getInstance().getUserImgUrl()) + "}");
                SynoriaApplication.xmppConnection.sendPacket(subscription);
                return true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 同意添加好友
     */
    public boolean agreedToBeFriends(ChatSessionBean sessionBean) {
        // Accepting a request takes two steps: a subscribed presence to the requester, then a
        // local session row so the new chat shows up. In that row the requester is the sender and
        // the current user is the recipient, with no unread messages. The session is saved with
        // "msg_type_add_friend" as the second argument.
        try {
            if (XmppTools.isConnected()) {
                Presence subscription = new Presence(Presence.Type.subscribed);
                subscription.setTo(sessionBean.getFromUserId() + "@" + VersionDef.XMPP_SERVICE_NAME);
                subscription.setProperty("jsonStr", "{\"msgBody\":\"你好，我们成为朋友吧\",\"fromUserName\":"
                        + JSONObject.quote(SettingUtil.getInstance().getUserNick()) + " ,\"fromImgUrl\":" + JSONObject.quote(SettingUtil.getInstance().getUserImgUrl()) + "}");
                SynoriaApplication.xmppConnection.sendPacket(subscription);
                ChatSessionBean chatSession = new ChatSessionBean();
                chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                chatSession.setToUserNickName(SettingUtil.getInstance().getUserNick());
                chatSession.setFromUserId(sessionBean.getFromUserId());
                chatSession.setFromUserNickName(sessionBean.getFromUserNickName());
                chatSession.setType("msg_type_text");
                chatSession.setChatType("chat");
                chatSession.setContent("开始聊天吧");
                chatSession.setNotReadCount(0);
                ChatOperDb.getInstance().insertOrUpdateSession(chatSession,"msg_type_add_friend");
                return true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 拒绝添加好友
     */
    public boolean refuseAddFriend(ChatSessionBean sessionBean) {
        // Sends an unsubscribed presence to the requester. Nothing in the database changes.
        try {
            if (XmppTools.isConnected()) {
                Presence subscription = new Presence(Presence.Type.unsubscribed);
                subscription.setTo(sessionBean.getFromUserId() + "@" + VersionDef.XMPP_SERVICE_NAME);
                SynoriaApplication.xmppConnection.sendPacket(subscription);
                return true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 拒绝添加好友
     */
    public boolean refuseAddFriend(long fromUserId) {
        // Same refusal as the overload above, addressed by a raw user ID instead of a session.
        try {
            if (XmppTools.isConnected()) {
                Presence subscription = new Presence(Presence.Type.unsubscribed);
                subscription.setTo(fromUserId + "@" + VersionDef.XMPP_SERVICE_NAME);
                SynoriaApplication.xmppConnection.sendPacket(subscription);
                return true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除好友
     */
    public static boolean removeFriend(long userId) {
        // The roster entry is removed first, and the local row is deleted only if that removal did
        // not throw. Any exception, including one from a missing entry, returns false and leaves
        // the database row in place.
        try {
            if (XmppTools.isConnected()) {
                Roster roster = SynoriaApplication.xmppConnection.getRoster();
                RosterEntry entry = roster.getEntry(userId + "@" + VersionDef.XMPP_SERVICE_NAME);
                roster.removeEntry(entry);

                ContactOperDb.getInstance().deleteContact(userId, SettingUtil.getInstance().getUserId());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断联系人是否在线
     */
    public static boolean isOnlineByJID(String userId) {
        // userId is a bare ID, not a full JID; the service name is appended here. Only a presence
        // of type available gives true.
        try {
            if (XmppTools.isConnected()) {
                Roster roster = SynoriaApplication.xmppConnection.getRoster();
                Presence presence = roster.getPresence(userId + "@" + VersionDef.XMPP_SERVICE_NAME);
                if (presence.getType() == Presence.Type.available) {
                    return true;
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 排序 返回一个匿名昵称的个数
     */
    public int sortContact(List<ContactBean> contacts) {
        // Reorders contacts in place into three groups: names with a letter header sorted by
        // pinyin, then names without one, then names containing the marker "%-1*!". The last two
        // groups keep their original relative order. Lists of size 0 or 1 are left untouched and
        // return 0.
        List<ContactBean> unnamedGroupList = new ArrayList<ContactBean>();// 匿名的群组昵称
        List<ContactBean> sortList = new ArrayList<ContactBean>();
        List<ContactBean> specialList = new ArrayList<ContactBean>(); //特殊的对象，如数字，符号
        if (null != contacts && contacts.size() > 1) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactBean contactBean = contacts.get(i);

                String name = contactBean.getNickName();
                if ((name != null) && (name.contains("%-1*!"))) {
                    unnamedGroupList.add(contactBean);
                } else {

                    // getHeaderLetter returning a space puts the entry in the special group, which
                    // stays unsorted.
                    if (LetterUtil.getHeaderLetter(contactBean.getNickName()) == ' ')
                        specialList.add(contactBean);
                    else
                        sortList.add(contactBean);
                }
            }

            // The lowercase pinyin is computed on first use and stored with setSortName, so a
            // contact is converted once and later sorts reuse it. String.compareTo orders the
            // keys; for example, "li" comes before "wang".
            Collections.sort(sortList, new Comparator<ContactBean>() {
                @SuppressLint("DefaultLocale")
                @Override
                public int compare(ContactBean first, ContactBean second) {
                    String sortName1;
                    if (!TextUtils.isEmpty(first.getSortName())) {
                        sortName1 = first.getSortName();
                    } else {
                        sortName1 = Tools.getPinYin(first.getNickName()).toLowerCase();
                        first.setSortName(sortName1);
                    }
                    String sortName2;
                    if (!TextUtils.isEmpty(second.getSortName())) {
                        sortName2 = second.getSortName();
                    } else {
                        sortName2 = Tools.getPinYin(second.getNickName()).toLowerCase();
                        second.setSortName(sortName2);
                    }
                    return sortName1.compareTo(sortName2);
                }
            });

            // The caller's list is replaced, so any other holder of this list sees the new order.
            contacts.clear();
            contacts.addAll(sortList);
            contacts.addAll(specialList);
            contacts.addAll(unnamedGroupList);
        }
        return unnamedGroupList.size();
    }

    /**
     * Looks up the permission JSON in the database first, then falls back to PermissionSetLogic.
     * An empty value or "default" allows chat. Otherwise the JSON's "isCanChat" decides, and a
     * missing key or unparsable JSON also allows chat.
     */
    public boolean isCanChat(long userId) {
        String permission = ContactOperDb.getInstance().getPermission(userId);
        if (TextUtils.isEmpty(permission)) {
            permission = PermissionSetLogic.getInstance().getPermission(userId);
        }
        boolean isCanChat = true;
        if (!TextUtils.isEmpty(permission) && !permission.equals("default")) {
            try {
                JSONObject object = new JSONObject(permission);
                isCanChat = object.optBoolean("isCanChat", true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isCanChat;
    }

    /**
     * 跳转到联系人信息页面
     *
     * @param mContext
     * @param userId
     * @param nickName
     * @param imgUrl
     * @param type     1:好友
     */
    public void jump2contactInfoPage(Context mContext, long userId, String nickName, String imgUrl, int type) {
        // -1 means no user, and nothing opens. Type 1, a friend, uses the single-user overload.
        // Any other type passes a one-element ID list to the list overload.
        if(userId!=-1){
            if (type == 1) {
                Tools.jump2BoobuzPage(mContext, userId, true);
            } else {
                List<Long> list = new ArrayList<Long>();
                list.add(userId);
                Tools.jump2BoobuzPage(mContext, list, userId, false, true);
            }
        }
    }

    /**
     * Builds the current user's own entry, marked with type -1. When no positive user ID is
     * stored, it returns an empty bean rather than null.
     */
    public ContactBean getMyContact(Context mContext) {
        ContactBean contactBean = null;
        if (SettingUtil.getInstance().getUserId() > 0) {
            contactBean = new ContactBean();
            contactBean.setUserId(SettingUtil.getInstance().getUserId());
            contactBean.setType(-1);
            contactBean.setNickName(SettingUtil.getInstance().getUserNick());
            contactBean.setAvatarUrl(SettingUtil.getInstance().getUserImgUrl());
        } else {
            contactBean = new ContactBean();
        }
        return contactBean;
    }

    /**
     * Reads the success mark that returnCallBack records after both friends and groups loaded.
     */
    public static boolean isCanJumpToChatPage(){
        return SettingUtil.getInstance().isGetContactSuccess();
    }

    /**
     * Opens the profile page for the given IDs, with curUserId as the one shown; a null or empty
     * list does nothing.
     */
    public static void  jump2ContactInfopage(Context context, List<Long> ids, long curUserId, List<List<PhotoInfo>> pictureList){
        if(ids!=null&&ids.size()!=0){
            Tools.jump2BoobuzPage(context, ids, curUserId,false,true);
        }
    }
}
