package com.common.utils.youdao;

import android.os.Handler;
import android.os.Looper;

import com.youdao.localtransengine.EnLineTranslator;
import com.youdao.localtransengine.LanguageConvert;
import com.youdao.sdk.ydtranslate.Translate;

/**
 * Translates text with the Youdao offline engine, off the main thread; the listener is told the
 * result on the main thread.
 */
public class YouDaoTranslate {
	/**
	 * Posting through the main looper calls the listener on the main thread, whatever thread
	 * translate was called from.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * @param text the text
	 * @param from the language of the text, by its Chinese name ("自动" detects it)
	 * @param to   the language wanted: "中文" (Chinese) or "英文" (English); any other name leaves
	 *             the direction to the engine
	 */
	public static void translate(final String text, String from, String to, final YouDaoTranslateListener listener) {
		final LanguageConvert convert;
		if ("中文".equals(to)) {
			convert = LanguageConvert.EN2CH;
		} else if ("英文".equals(to)) {
			convert = LanguageConvert.CH2EN;
		} else {
			convert = LanguageConvert.AUTO;
		}
		// The lookup blocks, so each call gets its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				// Null or blank text skips the engine and is reported as a failure.
				if (text != null && text.trim().length() > 0) {
					Translate translate = EnLineTranslator.lookup(text, convert);
					// Only the first translation is used; no result, a failed one or an empty list
					// all give a failure.
					if (translate != null && translate.success() && translate.getTranslations() != null
							&& !translate.getTranslations().isEmpty()) {
						result = translate.getTranslations().get(0);
					}
				}
				final String resultText = result;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (resultText != null) {
							listener.translateSuccess(resultText);
						} else {
							listener.translateFailure();
						}
					}
				});
			}
		}).start();
	}
}
