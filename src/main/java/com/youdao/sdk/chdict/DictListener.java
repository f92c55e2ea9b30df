package com.youdao.sdk.chdict;

import java.util.List;

/**
 * Told the outcome of a Chinese dictionary lookup (on the lookup's thread).
 */
public interface DictListener {
    /** The entries found; empty when the word is not in the dictionaries. */
    void onResult(List<ChDictTranslate> result);

    /** The lookup could not run (for example the app is not authorized); message may be null. */
    void onError(String input, String message);
}
