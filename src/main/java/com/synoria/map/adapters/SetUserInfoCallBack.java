/*
 * Callback contract that passes on a user id, a nickname and the current map id.
 */
package com.synoria.map.adapters;

public interface SetUserInfoCallBack {

    void setUserInfo(String userId, String nickName, long currMapId);
}
