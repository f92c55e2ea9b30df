/*
 * Parameterless callback that only signals the implementer to run updateApk.
 */
package com.common.callback;

public interface UpdateApkCallBack {
	public void updateApk();
}
