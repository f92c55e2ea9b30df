/*
 * Checks the listener and offline authorization before a lookup, then runs each accepted lookup as
 * a LookupTask on its own new thread.
 */
package com.youdao.sdk.chdict.other;

import android.util.Log;

import com.youdao.sdk.app.Auth;
import com.youdao.sdk.chdict.DictListener;

public class DictLookupLauncher {

    public static final String[] shortDictNames = { "ancientWord", "wordBasic", "wordNet", "hh", "baike" } ;
    public static final String[] pluralDictNames = { "ancientWords", "wordsBasic", "wordsNet", "idiom", "hh", "baike", "classicalHint3_0" };

    public static void startLookup(String word, DictListener listener) {
        if (listener == null) {
            // A null listener only logs a warning and no lookup starts.
            Log.w("ChDictor","listener can not be null!");
        } else if(!Auth.isOfflineAuth()){
            Log.e("ChDictor","This application may be not init or authorized,please use YouDaoApplication init");
            // The error callback passes null as its second argument.
            listener.onError(word, null);
        }else{
            new Thread(new LookupTask(word, listener)).start();
        }
    }


}
