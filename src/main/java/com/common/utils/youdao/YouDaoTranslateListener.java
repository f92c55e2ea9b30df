/*
 * Callback for a translation result: the text on success, otherwise failure.
 */
package com.common.utils.youdao;

public interface YouDaoTranslateListener {
	public void translateSuccess(String resultText);
	public void translateFailure();
}
