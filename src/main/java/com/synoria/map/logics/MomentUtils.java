package com.synoria.map.logics;

import com.synoria.bean.DbFriendMomentBean;
import com.synoria.bean.DbWorldMomentBean;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.db.WorldMomentOperDb;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentIdInfo;
import com.synoria.utils.SynoriaApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Helpers for moments: the user lists sent with moment requests, the moment ids of an answer,
 * and writing a changed moment to the in-memory list and the local tables.
 */
public class MomentUtils {

    /**
     * The "userInfo" list for one user's moments: [{"userId":id,"isAll":all}], where all asks for
     * every moment of that user rather than the public ones. "[]" when there is no user.
     */
    public static String getPersonalUserString(long userId, boolean isAll) {
        JSONArray array = new JSONArray();
        // No user means a userId of 0 or less.
        if (userId > 0) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", userId);
                obj.put("isAll", isAll);
                array.put(obj);
            } catch (Exception e) {
            }
        }
        return array.toString();
    }

    /** The "userInfo" list for the moments of the followed users. */
    public static String getRequestUserString(List<Long> userIds) {
        JSONArray array = new JSONArray();
        // A null list gives "[]". Every followed user asks only for public moments, with isAll
        // false.
        if (userIds != null) {
            for (Long id : userIds) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("userId", id);
                    obj.put("isAll", false);
                    array.put(obj);
                } catch (Exception e) {
                }
            }
        }
        return array.toString();
    }

    /** Moment ids of an answer {"code":1,"momentObjs":[...]}; empty on another code. */
    public static List<MomentIdInfo> getMomentInfo(String result) {
        List<MomentIdInfo> list = new LinkedList<MomentIdInfo>();
        try {
            JSONObject obj = new JSONObject(result);
            // A missing code reads as 0 through optInt and counts as a failure too.
            if (obj.optInt("code") != 1) {
                return list;
            }
            JSONArray momentArray = obj.optJSONArray("momentObjs");
            // A missing momentObjs array gives an empty list.
            for (int i = 0; momentArray != null && i < momentArray.length(); i++) {
                JSONObject momentInfo = momentArray.getJSONObject(i);
                MomentIdInfo info = new MomentIdInfo();
                info.setCreateTime(momentInfo.optLong("createTime"));
                info.setUpdateTime(momentInfo.optLong("updateTime"));
                info.setMomentId(momentInfo.optLong("momentId"));
                info.setMomentType(momentInfo.optInt("momentType"));
                list.add(info);
            }
        } catch (Exception e) {
        }
        // On a malformed answer, the entries parsed before the error are still returned.
        return list;
    }

    /** Puts the changed moment in place of its copy in memory and in the local moment tables. */
    public static void updateMomentCacheAndDb(MomentBean momentBean) {
        List<MomentBean> cache = SynoriaApplication.momentBeanList;
        if (cache != null) {
            // Every cached entry with the same moment id is replaced, not only the first.
            for (int i = 0; i < cache.size(); i++) {
                if (cache.get(i).getMomentId() == momentBean.getMomentId()) {
                    cache.set(i, momentBean);
                }
            }
        }
        // The moment is always written to the world table. It goes to the friend table only when
        // that table already has it, so no friend moments are added here.
        DbWorldMomentBean worldBean = new DbWorldMomentBean();
        worldBean.setMomentBean(momentBean);
        WorldMomentOperDb.getInstance().saveOrUpdate(worldBean);
        if (FriendMomentOperDb.getInstance().getFriendBeanById(momentBean.getMomentId()) != null) {
            DbFriendMomentBean friendBean = new DbFriendMomentBean();
            friendBean.setMomentBean(momentBean);
            FriendMomentOperDb.getInstance().saveOrUpdateFriendMoment(friendBean);
        }
    }
}
