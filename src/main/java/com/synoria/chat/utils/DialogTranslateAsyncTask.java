/*
 * Translates one string in the background into the app's current language. It then closes the wait
 * dialog and shows the result in a TranslateDialog, or shows a failure toast if nothing came back.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Tools;
import com.synoria.views.TranslateDialog;
import com.dorlanor.R;

import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class DialogTranslateAsyncTask extends AsyncTask<String, Void, String> {

	private Context context;
	
	public DialogTranslateAsyncTask(Context context)
	{
		this.context=context;
	}
	@Override
	protected String doInBackground(String... params) {
		String translatedText = null;
		try {
			Locale locale=Tools.getAppLocale();
			// Only the exact locales "en", "zh_CN" and "fr_FR" are handled. For example, "en_US"
			// matches none of them, leaves the result null and is reported as a failure.
			if (locale.toString().equals("en")) {
				translatedText = Translate.execute(params[0], Language.ENGLISH);
			} 
			if (locale.toString().equals("zh_CN")) {
				translatedText = Translate.execute(params[0], Language.CHINESE_SIMPLIFIED);
			}
			if (locale.toString().equals("fr_FR")) {
				translatedText = Translate.execute(params[0], Language.FRENCH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A returned string that names TranslateApiException is an error message, not a
		// translation, so it is turned into null.
		if(translatedText != null && translatedText.contains("TranslateApiException")){
			translatedText=null;
		}
		return translatedText;
	}

	@Override
	protected void onPostExecute(String result) {
		DialogShowLogic.dimissDialog();
		if(result==null){
			Tools.showToast(R.string.sTranslateFail);
			return;
		}
		TranslateDialog showWaitDialog = new TranslateDialog(context, result);
		showWaitDialog.show();
	}
	
	

}
