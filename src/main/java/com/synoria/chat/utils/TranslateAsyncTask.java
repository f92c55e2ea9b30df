/*
 * Translates the first execute parameter into a target language chosen by the caller, then hands
 * the result to a callback on the UI thread. The result is null when translation failed, so the
 * callback covers both success and failure.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class TranslateAsyncTask extends AsyncTask<String, Void, String> {
	private String targetLan;
	private Context mContext;
	private TranslateCallBack callBack;
	public TranslateAsyncTask(Context mContext,String targetLan,TranslateCallBack callBack){
		this.targetLan=targetLan;
		this.mContext=mContext;
		this.callBack=callBack;
	}
	@Override
	protected String doInBackground(String... params) {
		String translatedText = null;
		try {
			// targetLan must be non-null and exactly "en", "zh_CN" or "fr_FR"; any other code
			// skips translation and yields null.
			if (targetLan.equals("en")) {
				translatedText = Translate.execute(params[0], Language.ENGLISH);
			}
			if (targetLan.equals("zh_CN")) {
				translatedText = Translate.execute(params[0], Language.CHINESE_SIMPLIFIED);
			}

			if (targetLan.equals("fr_FR")) {
				translatedText = Translate.execute(params[0], Language.FRENCH);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (translatedText != null && translatedText.contains("TranslateApiException")) {
			translatedText = null;
		}
		return translatedText;
	}
	@Override
	protected void onPostExecute(String result) {
		// translateSuccess is also called with null after a failure, so callers must check the
		// argument.
		if (callBack!=null) {
			callBack.translateSuccess(result);
		}
	}
	public interface TranslateCallBack {
         void translateSuccess(String translatedStr);
	}
}
