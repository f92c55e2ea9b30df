/*
 * Builds the share.db file path by appending its name to the shared-data directory.
 */
package com.common.db.shareDb;

import com.common.utils.CommonConstant;

public class shareContract {

    public static final String DB_PATH = CommonConstant.getShareDataPath() + "share.db";
}
