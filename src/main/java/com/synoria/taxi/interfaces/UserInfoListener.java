package com.synoria.taxi.interfaces;

/**
 * Receives the user information that was fetched (a UserInfoBean), or null.
 */
public interface UserInfoListener {
	/**
	 * Typed as Object, so check for null before casting to UserInfoBean.
	 */
	void getUserInfo(Object obj);
}
