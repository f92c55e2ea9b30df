/*
 * Translates a one-to-one chat message's text on a background thread into the language of the app
 * locale. It then shows the result in the message's row view and saves it on the message bean. The
 * view and bean are held through weak references, so the task does not keep either of them alive.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.db.ChatOperDb;
import com.synoria.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class SingleChatTranslateAsyncTask extends AsyncTask<String, Void, String> {

	private Context context;
    private WeakReference<View> translatedView;
    private WeakReference<ChatMsgBean> weakReferenceChatMsgBean;
    
    public SingleChatTranslateAsyncTask(Context context, View translatedView, ChatMsgBean chatBaseMsgBean) {
    	this.context = context;
    	this.translatedView = new WeakReference<View>(translatedView);
    	this.weakReferenceChatMsgBean = new WeakReference<ChatMsgBean>(chatBaseMsgBean);
    }
    
	/**
	 * Only "en", "zh_CN" and "fr_FR" locales are translated; any other locale, or a thrown
	 * exception, returns null. Only params[0] is read.
	 */
	protected String doInBackground(String... params) {
		String translatedText = null;
		try {
			Locale locale = Tools.getAppLocale();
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
		// A reply containing "TranslateApiException" is an error text from the service, so it is
		// returned as null like a failure.
		if (translatedText != null && translatedText.contains("TranslateApiException")) {
			translatedText = null;
		}
		return translatedText;
	}
	
	protected void onPostExecute(String s) {
		View view = translatedView.get();
		// The row view may already be collected; in that case nothing is shown, nothing is saved
		// and no toast appears.
		if(view == null) return;
		
		ChatMsgBean chatMsgBean = weakReferenceChatMsgBean.get();
		// The view must contain translate_view, txt_msg_translate and state_translate; the
		// translation area is made visible before the result is checked.
		LinearLayout translate_view = (LinearLayout) view.findViewById(R.id.translate_view);
		translate_view.setVisibility(View.VISIBLE);
		TextView txt_translate = (TextView) view.findViewById(R.id.txt_msg_translate);
		TextView state_translate = (TextView) view.findViewById(R.id.state_translate);
		if (s != null) {
			txt_translate.setVisibility(View.VISIBLE);
			state_translate.setVisibility(View.GONE);
			txt_translate.setText(s);
			if (chatMsgBean != null) {
				// The translation goes into bak4 and bak5 is tagged "translate", then ChatOperDb
				// saves the row; a collected bean skips the save but the text is still shown.
				chatMsgBean.setBak4(s);
				chatMsgBean.setBak5("translate");
				ChatOperDb.getInstance().updateChatMsg2(chatMsgBean);
			}
		} else {
			// On a null result, the translation area is hidden again and a failure toast is shown.
			translate_view.setVisibility(View.GONE);
			state_translate.setVisibility(View.GONE);
			Tools.showToast(com.dorlanor.R.string.sTranslateFail);
		}

	}
}
