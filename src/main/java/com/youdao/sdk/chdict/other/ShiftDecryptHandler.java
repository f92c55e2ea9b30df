/*
 * Reverses a one-step character shift by subtracting one from each UTF-16 code unit, so "bd"
 * becomes "ac". A null input throws inside the try and returns null.
 */
package com.youdao.sdk.chdict.other;

class ShiftDecryptHandler implements OfflineDict.DecryptHandler{
    @Override
    public String decrypt(String input) {
        String ret = null;
        try {
            char[] data = input.toCharArray();
            int slen = data.length;
            char[] sr = new char[slen];
            int s;
            for (int i = 0; i < slen; i++) {
                s = (int) data[i];
                // Subtracting from code unit 0 wraps to 0xFFFF when cast back to char.
                s = s - 1;
                sr[i] = (char) s;
            }
            ret = new String(sr);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }
}
