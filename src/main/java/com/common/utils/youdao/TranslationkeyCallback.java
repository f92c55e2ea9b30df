/*
 * Receives the outcome of the callback overload of getTranslationkey.
 */
package com.common.utils.youdao;

public interface TranslationkeyCallback {
	
	public void getSuccess();
	
	public void getFailure();
}
