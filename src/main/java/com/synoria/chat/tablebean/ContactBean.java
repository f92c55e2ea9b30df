/*
 * Holds one contact of the signed-in user as plain properties, each with a getter and a setter
 * that store or return the value unchanged. The persistent fields describe the contact (ids,
 * names, avatar, sort name, kind, place, distance, gender, permission JSON, update text); the two
 * transient fields are list state that a caller fills in after loading. The class does no checks,
 * so null strings and zero numbers pass through as they are.
 */
package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * One row of the contact table: contact userId of the signed-in user ownerId. type is the contact's
 * kind (friend, group, ...); permission and permissionToRoster hold the permission JSON; bLetter marks
 * the first contact under a sort letter in a list, and chatSessionBean is the session shown with the
 * contact. Those two are list state only, not stored.
 */
public class ContactBean implements Serializable {
    /**
     * The row's own number; it is separate from userId, which names the contact.
     */
    private int id;
    /**
     * The contact's user id; with ownerId it says whose list this contact is in.
     */
    private long userId;
    private long ownerId;
    private String nickName;
    private String avatarUrl;
    /**
     * The text the contact list sorts by; bLetter is worked out against it.
     */
    private String sortName;
    /**
     * An int code, unlike the String type of ChatSessionBean, so the two kinds cannot be compared
     * directly.
     */
    private int type;
    private String city;
    private String category;
    private int miles;
    private int gender;
    private String permission;
    private String permissionToRoster;
    /**
     * Stored as text, not a number, so any comparison of update times has to parse it first.
     */
    private String reserved; // the update time, as text
    /**
     * Being transient, this is dropped on serialization: a deserialized copy reads false here
     * until the list sets it again.
     */
    private transient boolean bLetter;
    /**
     * Also transient, so a deserialized copy holds null here, even though ChatSessionBean is
     * itself Serializable.
     */
    private transient ChatSessionBean chatSessionBean;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermissionToRoster() {
        return permissionToRoster;
    }

    public void setPermissionToRoster(String permissionToRoster) {
        this.permissionToRoster = permissionToRoster;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public boolean isbLetter() {
        return bLetter;
    }

    public void setbLetter(boolean bLetter) {
        this.bLetter = bLetter;
    }

    public ChatSessionBean getChatSessionBean() {
        return chatSessionBean;
    }

    public void setChatSessionBean(ChatSessionBean chatSessionBean) {
        this.chatSessionBean = chatSessionBean;
    }
}
