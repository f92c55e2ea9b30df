// Stand-in for Youdao's offline translation engine (native library "localTransEngine"): a
// Robolectric shadow of TransEngine whose engine opens no language package and translates nothing.
package com.youdao.localtransengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TransEngine.class)
public class ShadowTransEngine {

    @Implementation
    protected int init(byte[] context, byte[] dataPath, int nameLen) {
        return -1;
    }

    @Implementation
    protected int translatorPara(byte[] context, byte[] buf) {
        return 0;
    }

    @Implementation
    protected int destroy() {
        return 0;
    }

    @Implementation
    protected int checkData(byte[] context, byte[] buf) {
        return -1;
    }
}
