/*
 * Reads and writes ContactBean rows in one table that holds both contacts and groups. These
 * methods use type 0 for contacts and type 7 for groups. The userId column holds a contact's user
 * id or a group's room id. Rows are filtered by an owner id, either passed in or taken from
 * SettingUtil's current user. Permission strings are stored as JSON text, and the two
 * isShowPosition overloads parse them to decide whether a contact's position may be shown.
 * Database errors are printed rather than thrown.
 */
package com.synoria.db;

import com.synoria.chat.tablebean.ContactBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactOperDb {
    private static ContactOperDb instance;
    
    public static ContactOperDb getInstance(){
    	if(instance == null)instance = new ContactOperDb();
    	return instance;
    }
    

	public void save(ContactBean contactBean){
		try {
			// saveOrUpdate lets the same call insert a new contact or rewrite an existing one.
			DbUtilDao.getDb().saveOrUpdate(contactBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAllContacts(long ownerId){
		try {
			// Clears only the owner's type 0 rows, so the owner's groups stay.
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAllGroups(long ownerId){
		try {
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("type", "=", 7));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteContact(long userId, long ownerId){
		try {
			// Removes one contact of the owner; a group row with the same userId survives because
			// of the type filter.
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("userId", "=", userId).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteGroup(long userId, long ownerId){
		try {
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("userId", "=", userId).and("type", "=", 7));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveOrUpdateAll(List<ContactBean> contactBeans){
        try {
        	DbUtilDao.getDb().saveOrUpdateAll(contactBeans);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<ContactBean> getAllContacts(long ownerId){
		List<ContactBean> contactBeans = null;
		try {
			contactBeans = DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", ownerId).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return contactBeans;
	}
	
	public List<ContactBean> getAllGroups(long ownerId){
		List<ContactBean> contactBeans = null;
		try {
			contactBeans = DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", ownerId).and("type", "=", 7));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return contactBeans;
	}
	
	public List<ContactBean> getContactAndGroup(long ownerId){
		List<ContactBean> mList = null;
		try {
			// There is no type filter here, so the result mixes contact rows and group rows.
			mList = DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", ownerId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	public ContactBean getContact(long userId, long ownerId){
		ContactBean contactBean = null;
		try {
			contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId).and("ownerId", "=", ownerId).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return contactBean;
	}
	
	public ContactBean getGroup(long roomId, long ownerId){
		ContactBean contactBean = null;
		try {
			// A group is found by its room id, which is stored in the userId column.
			contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", roomId).and("ownerId", "=", ownerId).and("type", "=", 7));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return contactBean;
	}

    public void updatePermission(ContactBean contactBean){
	    try {
	    	// Only the permission column is written, and rows are matched by ownerId and userId
	    	// with no type filter.
	    	DbUtilDao.getDb().update(contactBean, WhereBuilder.b("ownerId","=",contactBean.getOwnerId()).and("userId", "=", contactBean.getUserId()),"permission");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
    public void updateContactPermissionInfo(ContactBean contactBean){
	    try {
	    	// Works like updatePermission, except that the owner is the current user rather than
	    	// the bean's ownerId.
	    	DbUtilDao.getDb().update(contactBean, WhereBuilder.b("ownerId","=",SettingUtil.getInstance().getUserId()).and("userId", "=", contactBean.getUserId()),"permission");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
    public String getPermission(long userId){
        try {
        	// Returns the stored permission JSON for a contact of the current user, or null when
        	// there is no such contact or the query throws.
        	ContactBean contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("userId", "=", userId).and("type", "=", 0));
        	if(null != contactBean){
        	   return contactBean.getPermission();
        	}
		} catch (DbException e) {
			e.printStackTrace();
		}
        return null;
    }
    public boolean isExistContact(long userId){
	    boolean isExist = true;
    	try {
			ContactBean contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId).and("type", "=", 0).and("ownerId", "=", SettingUtil.getInstance().getUserId()));
			if(null == contactBean){
				isExist = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExist;
	}
    
    public List<ContactBean> searchContactByKey(String key){
		List<ContactBean> mList = null;
		try {
			// The key is wrapped in % so that it matches anywhere in nickName; for example, the
			// key an finds both Anna and Dan.
			mList = DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("nickName", "like", "%" + key + "%").and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
    	return mList;
    }
    
    public boolean isExistGroup(long roomId){
	    boolean isExist = true;
    	try {
			ContactBean contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", roomId).and("type", "=", 7).and("ownerId", "=", SettingUtil.getInstance().getUserId()));
			if(null == contactBean){
				isExist = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExist;
	}
    
    public void updateRoomNickName(String roomNickName,long roomId){
    	// A fresh bean carries the new name, and only the nickName column is written, so the
    	// room's other columns keep their values.
    	ContactBean roomBean = new ContactBean();
    	roomBean.setNickName(roomNickName);
    	roomBean.setOwnerId(SettingUtil.getInstance().getUserId());
		try {
			DbUtilDao.getDb().update(roomBean, WhereBuilder.b("userId", "=", roomId).and("type", "=", 7).and("ownerId", "=", SettingUtil.getInstance().getUserId()), "nickName");
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
	public boolean isShowPosition(long userId) {
		boolean isShowRouteFlg = true;
		// The current user may always see their own position, so the lookup is skipped and the
		// result stays true.
		if(userId != SettingUtil.getInstance().getUserId()){
			try {
				ContactBean contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId).and("type", "=", 0).and("ownerId", "=", SettingUtil.getInstance().getUserId()));
				if(null == contactBean) {
					return false;
				}
				String mPermission = contactBean.getPermission();
				// A missing contact, a null permission and the literal default all mean the
				// position is hidden.
				if(null == mPermission){
					return false;
				}
				if(mPermission.equals("default")){
					return false;
				}
				JSONObject permissions = new JSONObject(mPermission);
				// A missing isAllowContactsGetPosition counts as allowed, and then isCanSeePos
				// decides. For example, {isCanSeePos:true} gives true,
				// {isAllowContactsGetPosition:false} gives false, and {} makes getBoolean throw,
				// which the JSONException catch turns into false.
				boolean isOpenPermission = permissions.optBoolean("isAllowContactsGetPosition",true);
				if(!isOpenPermission){
					isShowRouteFlg = false;
				}else{
					isShowRouteFlg = permissions.getBoolean("isCanSeePos");
				}
				
			} catch (DbException e) {
				e.printStackTrace();
				isShowRouteFlg = false;
			} catch (JSONException e) {
				e.printStackTrace();
				isShowRouteFlg = false;
			}
		}
		return isShowRouteFlg;
	}
	
	/**
	 * Applies the same rules to a permission string the caller already holds, with no database
	 * lookup. The result starts as false, so a disallowed position, a parse failure or a missing
	 * isCanSeePos all return false.
	 */
	public boolean isShowPosition(String mPermission) {
		boolean isShowRouteFlg = false;
		try {
			
			if(null == mPermission){
				return false;
			}
			if(mPermission.equals("default")){
				return false;
			}
			JSONObject permissions = new JSONObject(mPermission);
			boolean isOpenPermission = permissions.optBoolean("isAllowContactsGetPosition",true);
			if(isOpenPermission){
				isShowRouteFlg = permissions.getBoolean("isCanSeePos");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isShowRouteFlg;
	}
	
	public void updateContactPermissionToRoster(long userId,String permissionToRoster){
		try {
			// A fresh bean holding only the new value and the user id is enough, because only the
			// permissionToRoster column is written for the current owner's type 0 row.
			ContactBean contactBean = new ContactBean();
			contactBean.setPermissionToRoster(permissionToRoster);
			contactBean.setUserId(userId);
	    	DbUtilDao.getDb().update(contactBean, WhereBuilder.b("ownerId","=",SettingUtil.getInstance().getUserId()).and("userId", "=", contactBean.getUserId()).and("type", "=", 0),"permissionToRoster");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public String getPermissionToRoster(long userId){
		try {
			// Every exception is dropped here, so null stands for no row, no stored value or a
			// failed query.
			ContactBean contactbean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId).and("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type", "=", 0));
			if(null != contactbean){
				return contactbean.getPermissionToRoster();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
