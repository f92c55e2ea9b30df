/*
 * Translates a group-chat message's text on a background thread into the language matching the app
 * locale. It then shows the result in that message's row view and saves it on the message bean.
 * The view and bean are held only through weak references, so the task does not keep either of
 * them alive. The caller passes the source text as the first execute parameter.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class MultiChatTranslateAsyncTask
		extends AsyncTask<String, Void, String> {

	private Context context;
	private WeakReference<View> translatedView;
	private WeakReference<MultiChatMsgBean> weakReferenceMultiChatMsgBean;

	public MultiChatTranslateAsyncTask(Context context, View translatedView,
			MultiChatMsgBean chatBaseMsgBean) {
		this.translatedView = new WeakReference<View>(translatedView);
		weakReferenceMultiChatMsgBean = new WeakReference<MultiChatMsgBean>(
				chatBaseMsgBean);
		this.context = context;
	}

	/**
	 * Only the locales "en", "zh_CN" and "fr_FR" get a translation; e.g. "fr_FR" calls Translate
	 * with FRENCH. Any other locale, or an exception from the service, leaves the result null.
	 * Only params[0] is read.
	 */
	protected String doInBackground(String... params) {
		String translatedText = null;
		try {
			Locale locale = Tools.getAppLocale();
			if (locale.toString().equals("en")) {
				translatedText = Translate
						.execute(params[0], Language.ENGLISH);
			}
			if (locale.toString().equals("zh_CN")) {
				translatedText = Translate.execute(params[0],
						Language.CHINESE_SIMPLIFIED);
			}

			if (locale.toString().equals("fr_FR")) {
				translatedText = Translate
						.execute(params[0], Language.FRENCH);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply that embeds "TranslateApiException" is an error text from the service, so it is
		// treated like no translation.
		if (translatedText != null
				&& translatedText.contains("TranslateApiException")) {
			translatedText = null;
		}
		return translatedText;
	}

	protected void onPostExecute(String s) {
		// The weak references may already be cleared here; a cleared view ends the update, and a
		// cleared bean is not saved.
		View view = translatedView.get();
		if (view == null) {
			return;
		}
		MultiChatMsgBean chatMsgBean = weakReferenceMultiChatMsgBean.get();
		// The row view must contain translate_view, txt_msg_translate and state_translate; the
		// first is shown before the result is checked.
		LinearLayout translate_view = (LinearLayout) view
				.findViewById(R.id.translate_view);
		translate_view.setVisibility(View.VISIBLE);
		TextView txt_translate = (TextView) view
				.findViewById(R.id.txt_msg_translate);
		TextView state_translate = (TextView) view
				.findViewById(R.id.state_translate);
		if (s != null) {
			txt_translate.setVisibility(View.VISIBLE);
			state_translate.setVisibility(View.GONE);
			txt_translate.setText(s);
			if (chatMsgBean != null) {
				// The translation goes into bak4 and bak5 is tagged "translate", then
				// MultiChatOperDb saves the row so the translation survives a reload.
				chatMsgBean.setBak4(s);
				chatMsgBean.setBak5("translate");
				MultiChatOperDb.getInstance().updateMUltiChatMsg2(
						chatMsgBean);
			}
		} else {
			// On a null result, the whole translation area is hidden again and a failure toast is
			// shown.
			translate_view.setVisibility(View.GONE);
			state_translate.setVisibility(View.GONE);
			Tools.showToast(com.dorlanor.R.string.sTranslateFail);
		}
	}
}
