// Stand-in for Youdao's offline dictionary (native library "dict-parser", a licence-checked
// engine): a Robolectric shadow of DictParser whose licence check always refuses and whose
// dictionary opens nothing and finds nothing.
package com.youdao.sdk.ydtranslate;

import android.content.Context;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DictParser.class)
public class ShadowDictParser {

    @Implementation
    protected static int open(String dictPath, String externPath) {
        return -1;
    }

    @Implementation
    protected static boolean check(Context context) {
        return false;
    }

    @Implementation
    protected static ArrayList<SYDDictResult> lookUp(Context context, String word, int mode) {
        return new ArrayList<SYDDictResult>();
    }
}
