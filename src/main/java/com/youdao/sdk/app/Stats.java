package com.youdao.sdk.app;

import com.youdao.sdk.common.YouDaoLog;

/**
 * Usage statistics of the SDK: each lookup and translation is recorded with its outcome.
 */
public class Stats {

    /**
     * @param action what was done (e.g. "querysdk_lookup")
     * @param input  the word or text
     * @param result "successed" or "failed"
     */
    public static void doOtherStatistics(String action, String input, String result) {
        // Only logged through YouDaoLog, with the input text written into the log.
        YouDaoLog.d(action + " [" + input + "] " + result);
    }
}
