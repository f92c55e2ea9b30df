/*
 * Runs on a background thread: it searches the offline dictionaries, records a statistics event,
 * then passes the list to the listener on that same thread.
 */
package com.youdao.sdk.chdict.other;

import com.youdao.sdk.app.Stats;
import com.youdao.sdk.chdict.ChDictTranslate;
import com.youdao.sdk.chdict.DictListener;

import java.util.List;

class LookupTask implements Runnable {

    private final String word;
    private final DictListener listener;

    LookupTask(String word, DictListener listener) {
        this.word = word;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<ChDictTranslate> response = OfflineDictParser.searchOfflineDict(word);
        // An empty result list is reported as "failed", and one or more entries as "successed".
        String isSuccess = response.size() < 1 ? "failed" : "successed";
        Stats.doOtherStatistics("querysdk_chdictquery",word, isSuccess);
        listener.onResult(response);
    }
}
