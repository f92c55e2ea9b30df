/*
 * Returns the input unchanged.
 */
package com.youdao.sdk.chdict.other;

class PlainDecryptHandler implements OfflineDict.DecryptHandler {
    @Override
    public String decrypt(String input) {
        return input;
    }
}
