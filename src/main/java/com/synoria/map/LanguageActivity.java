/*
 * Lets the user pick either the app language or the currency from one list, depending on the
 * intent flag "isCurrency". The selection is saved through SettingUtil and written to a file. A
 * language change also applies the locale and notifies the registered language listeners,
 * including this screen's own title listener. On Wi-Fi it also starts a TTS download. onDestroy
 * undoes the mode's setup: it unregisters the listener in language mode and clears the cached cart
 * list in currency mode.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.download.DownloadTTSUtils;
import com.common.file.FileUtil;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.LanguageSingleAdapter;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.dorlanor.R;

public class LanguageActivity extends SwipeBackActivity implements View.OnClickListener{
	private ListView mListView;
	private String[] languageArrs;
	private Context context;
	private LinearLayout ttsContainer;
	private boolean isCurrency;
	private String[] currencyArrs;
	/**
	 * Resets the title text after a language change so it appears in the new language.
	 */
	LanguageChangeLogic.LanguageChangeListener languageListener= new LanguageChangeLogic.LanguageChangeListener() {
		@Override
		public void onChange() {
			SetTitleText(R.string.sLangSetting);
		}
	};

	
	public static final int CHINESE_LANGUAGE_ID = 1;
	public static final int ENGLISH_LANGUAGE_ID = 2;
	public static final int FRENCH_LANGUAGE_ID = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        Intent intent = getIntent();
        // With no intent, isCurrency stays false and the screen opens in language mode.
        if (intent != null)
        {
        	isCurrency = intent.getBooleanExtra("isCurrency", false);
        }
        setContentView(com.synoria.buz.R.layout.activity_language);
        if (isCurrency)
        {
        	SetTitleText(R.string.sCurrency);
        }
        else
        {
        	SetTitleText(R.string.sLangSetting);
        }
        initView();
        // Registered only in language mode; onDestroy removes it under the same condition.
        if (!isCurrency)
        {
        	LanguageChangeLogic.addLanguageListener(languageListener);
        }
	}
	
    private void initView()
	{
		mListView = (ListView)findViewById(com.synoria.buz.R.id.listView);
		if (!isCurrency)
		{
			findViewById(com.synoria.buz.R.id.android_tts_layout).setOnClickListener(this);
			findViewById(com.synoria.buz.R.id.synoria_tts_layout).setOnClickListener(this);
			ttsContainer = (LinearLayout)findViewById(com.synoria.buz.R.id.tts_download_container);
			initData();
		}
		else
		{
			initCurrencyData();
		}
	}
    
    private void initCurrencyData()
	{
		currencyArrs = getResources().getStringArray(R.array.currency_type);
		// The saved currency index marks the selected row; the callback gets the index of the
		// tapped row.
		LanguageSingleAdapter mAdapter = new LanguageSingleAdapter(this, currencyArrs, SettingUtil.getInstance().getCurrency(), isCurrency, new ClickCallBack() {
			@Override
			public void onCallBack(int pos) {
				// Tapping the row that is already selected saves nothing.
				if (pos != SettingUtil.getInstance().getCurrency()) {
					SettingUtil.getInstance().saveCurrency(pos);
					if (isCurrency)
					{
						try {
							FileUtil.writeString(pos + "", "currency");
						} catch (Exception e) {
						}
					}
				}
			}
		});
        mListView.setAdapter(mAdapter);
	}

	//初始化语言
    private void initData()
	{
		languageArrs = getResources().getStringArray(R.array.language_type);
		LanguageSingleAdapter mAdapter = new LanguageSingleAdapter(this, languageArrs, SettingUtil.getInstance().getLanguage(), isCurrency, new ClickCallBack() {
			@Override
			public void onCallBack(int pos) {
				if (pos != SettingUtil.getInstance().getLanguage()) {
					// Resets the show-local-name setting before storing the new language index.
					SettingUtil.getInstance().saveShowLocalNameState(false);
					SettingUtil.getInstance().saveLanguage(pos);
					if (!isCurrency)
					{
						try {
							FileUtil.writeString(pos + "", "language");
						} catch (Exception e) {
						}
					}
					// Order matters here: the new language is saved before the locale is applied
					// and before the listeners run, and the TTS download starts only when Wi-Fi is
					// available.
					Tools.setLanguage(context, false, true);
					LanguageChangeLogic.notifyLanguageChange();
					if (Utils.isWifiOk())
					{
						DownloadTTSUtils.autoDownloadTTS(LanguageActivity.this);
					}
				}
			}
		});
        mListView.setAdapter(mAdapter);
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {

		
	}
	
	/**
	 * Holds one TTS download entry: its URL, title, id, completed and total size, and an integer
	 * download state.
	 */
	public static class TTSDownloadInfo
	{
		private String ttsUrl;
		private String ttsTitle;
		private int id;
		private long completeSize;
		private long totalSize;
		private int downloadState;
		public String getTtsUrl() {
			return ttsUrl;
		}
		public void setTtsUrl(String ttsUrl) {
			this.ttsUrl = ttsUrl;
		}
		public String getTtsTitle() {
			return ttsTitle;
		}
		public void setTtsTitle(String ttsTitle) {
			this.ttsTitle = ttsTitle;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public long getCompleteSize() {
			return completeSize;
		}
		public void setCompleteSize(long completeSize) {
			this.completeSize = completeSize;
		}
		public long getTotalSize() {
			return totalSize;
		}
		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}
		public int getDownloadState() {
			return downloadState;
		}
		public void setDownloadState(int downloadState) {
			this.downloadState = downloadState;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isCurrency)
		{
			// The listener is removed so the shared LanguageChangeLogic no longer calls into this
			// finished screen.
			LanguageChangeLogic.removeLanguageListener(languageListener);
			languageListener=null;
		}
		else
		{
			// In currency mode, sets the shared static cart list to null and then calls
			// getCartList after a currency choice.
			CartUtils.cartBeanList = null;
			CartUtils.getCartList();
		}
		
	}
}
