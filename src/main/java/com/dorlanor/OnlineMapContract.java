/*
 * Holds the online map database file path, placed under the shared db data directory.
 */
package com.dorlanor;

import com.common.utils.CommonConstant;

public final class OnlineMapContract {
    public static final String DB_PATH = CommonConstant.getShareDataPath("db") + "/online.db";

    public OnlineMapContract() {
    }

}
