/*
 * Fetches a translation key file over HTTP, stores the id it carries and initialises the
 * translation SDK with it. Both getTranslationkey overloads delete the local copy, download it
 * again and parse the file in onSuccess. Every path (successful parse, parse error or HTTP
 * failure) ends in initYouDao, which falls back to the id saved in CommonSettingUtil when it is
 * given an empty one. The overload that takes a TranslationkeyCallback also reports the outcome to
 * its caller.
 */
package com.common.utils.youdao;

import android.content.Context;
import android.text.TextUtils;

import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.youdao.sdk.app.YouDaoApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class TranslateTools {
	public final static String TRANSLATION_KEY_URL = "https://download.example/zip/translationkey.txt";
	
	/**
	 * Without a network connection it skips the download and initialises straight from the stored
	 * id.
	 */
	public static void getTranslationkey(final Context context){
		if (CommonTools.isNetworkConnected(context)) {
			HttpUtils httpUtils = new HttpUtils(2000);
			String url = TRANSLATION_KEY_URL;
			String path = FileUtils.getConfigurePath(context);
			final String fileName = path + "translationkey.txt";
			File keyFile = new File(fileName);
			//先删除一遍本地的translationkey.txt防止translationkey有改变
			if(keyFile.exists())
				keyFile.delete();
			httpUtils.download(url, fileName, true, true, new RequestCallBack<File>() {

				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					File file = new File(fileName);
					InputStreamReader read;
					try {
						read = new InputStreamReader(
								new FileInputStream(file), "utf-8");
						BufferedReader bufferedReader = new BufferedReader(read);
						String lineTxt ;
						StringBuilder stringBuilder = new StringBuilder();
						// Lines are trimmed and joined with no separator, so a file holding
						// 'abc&&' and 'xyz' gives 'abc&&xyz', which splits into [abc, xyz] and
						// makes keys[1] equal 'xyz'.
						while ((lineTxt = bufferedReader.readLine()) != null) {
							stringBuilder.append(lineTxt.trim());  
						}
						read.close();
						String[] keys = stringBuilder.toString().split("&&");
						// If the text has no '&&', keys[1] throws, the catch below runs and the
						// previously stored id is used instead.
						CommonSettingUtil.getInstance(context).setTranslationId(keys[1]);
						initYouDao(context , keys[1]);
					} catch (Exception e) {
						
						e.printStackTrace();
						initYouDao(context ,"");
					}
				}
				
				@Override
				public void onFailure(HttpException e, String s) {
					initYouDao(context, "");
				}
			});
		}else {
			initYouDao(context,"");
		}
	}
	
	/**
	 * An empty or null id means no fresh value is available, so the id last saved through
	 * setTranslationId is used.
	 */
	public static void initYouDao(Context context , String id){
		if (TextUtils.isEmpty(id)) {
			String translationId = CommonSettingUtil.getInstance(context).getTranslationId();
			YouDaoApplication.init(context, translationId);
		}else {
			YouDaoApplication.init(context, id);
		}
	}
	
	/**
	 * Same download and parse as the one-argument overload, but it starts without checking
	 * connectivity and reports through the callback: getSuccess after a parsed key, and getFailure
	 * on a parse error or HTTP failure, each after initYouDao has run.
	 */
	public static void getTranslationkey(final Context context , final TranslationkeyCallback translationkeyCallback){
		HttpUtils httpUtils = new HttpUtils(2000);
		String url = TRANSLATION_KEY_URL;
		String path = FileUtils.getConfigurePath(context);
		final String fileName = path + "translationkey.txt";
		File keyFile = new File(fileName);
		//先删除一遍本地的translationkey.txt防止translationkey有改变
		if(keyFile.exists())
			keyFile.delete();
		httpUtils.download(url, fileName, true, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				File file = new File(fileName);
				InputStreamReader read;
				try {
					read = new InputStreamReader(
							new FileInputStream(file), "utf-8");
					BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt ;
					StringBuilder stringBuilder = new StringBuilder();
					while ((lineTxt = bufferedReader.readLine()) != null) {
						stringBuilder.append(lineTxt.trim());  
					}
					read.close();
					String[] keys = stringBuilder.toString().split("&&");
					CommonSettingUtil.getInstance(context).setTranslationId(keys[1]);
					initYouDao(context , keys[1]);
					translationkeyCallback.getSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					initYouDao(context ,"");
					translationkeyCallback.getFailure();
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				initYouDao(context, "");
				translationkeyCallback.getFailure();
			}
		});
	}
}
