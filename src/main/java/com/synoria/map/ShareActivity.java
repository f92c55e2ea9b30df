/*
 * Shows a share screen whose share dialog opens as soon as the screen is created and again from
 * two of its buttons. Each dialog sends its item id to a WeChat friend share, a WeChat moment
 * share, a generic text share, or a plain dismissal. A third button opens this app's store page.
 * The single dialog field always holds the most recently created dialog, and a configuration
 * change re-lays out that dialog.
 */
package com.synoria.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.synoria.buz.R;
import com.synoria.utils.Tools;
import com.synoria.views.ShareAppDialog;
import com.synoria.views.SwipeBackActivity;

public class ShareActivity extends SwipeBackActivity implements View.OnClickListener {
	private String filePath;
	/**
	 * Holds the latest share dialog, and each new one replaces the reference. The listeners call
	 * dismiss on whatever dialog this field holds when the click arrives.
	 */
	private ShareAppDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		SetTitleText(com.dorlanor.R.string.sShareTheApp);
		initView();
		dialog = new ShareAppDialog(ShareActivity.this);
		dialog.show();
		dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
			@Override
			public void onClick(int id) {
				switch (id) {
				case R.id.share_wx_friend:
					// The second argument is 0 for the friend item and 1 for the moment item.
					// Every handled id ends by dismissing the dialog.
					Tools.wechatShare(ShareActivity.this, 0);
					dialog.dismiss();
					break;
				case R.id.share_wx_moment:
					Tools.wechatShare(ShareActivity.this, 1);
					dialog.dismiss();
					break;
				case com.dorlanor.R.id.cancel:
					dialog.dismiss();
					break;
				case R.id.more:
					// getTitle() + "" turns the CharSequence title into a String (a null title
					// would become "null"). The app's share text is passed along with an empty
					// second string and a null last argument.
					Tools.shareMsg(ShareActivity.this, getTitle() + "", "", getString(com.dorlanor.R.string.sharetext_buzz), null);
					dialog.dismiss();
					break;
				}
			}
		});
	}

	private void initView() {
		findViewById(R.id.share_btn).setOnClickListener(this);
		findViewById(R.id.ll_rank_store).setOnClickListener(this);
		findViewById(R.id.ll_qrcode).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_btn:
			// Builds and shows a fresh dialog with the same id handling as onCreate. The ll_qrcode
			// case below repeats this exactly, so changes to the share options must be made in all
			// three places.
			dialog = new ShareAppDialog(ShareActivity.this);
			dialog.show();
			dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
				@Override
				public void onClick(int id) {
					switch (id) {
					case R.id.share_wx_friend:
						Tools.wechatShare(ShareActivity.this, 0);
						dialog.dismiss();
						break;
					case R.id.share_wx_moment:
						Tools.wechatShare(ShareActivity.this, 1);
						dialog.dismiss();
						break;
					case com.dorlanor.R.id.cancel:
						dialog.dismiss();
						break;
					case R.id.more:
						Tools.shareMsg(ShareActivity.this, getTitle() + "", "", getString(com.dorlanor.R.string.sharetext_buzz), null);
						dialog.dismiss();
						break;
					}
				}
			});
			break;
		case R.id.ll_qrcode:
			dialog = new ShareAppDialog(ShareActivity.this);
			dialog.show();
			dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
				@Override
				public void onClick(int id) {
					switch (id) {
					case R.id.share_wx_friend:
						Tools.wechatShare(ShareActivity.this, 0);
						dialog.dismiss();
						break;
					case R.id.share_wx_moment:
						Tools.wechatShare(ShareActivity.this, 1);
						dialog.dismiss();
						break;
					case com.dorlanor.R.id.cancel:
						dialog.dismiss();
						break;
					case R.id.more:
						Tools.shareMsg(ShareActivity.this, getTitle() + "", "", getString(com.dorlanor.R.string.sharetext_buzz), null);
						dialog.dismiss();
						break;
					}
				}
			});
			break;

		case R.id.ll_rank_store:
			try {
				// The market: scheme asks an installed store app to open the details page for this
				// package id.
				Intent localIntent = new Intent("android.intent.action.VIEW");
				localIntent
						.setData(Uri.parse("market://details?id=com.synoria.buz"));
				startActivity(localIntent);
			} catch (ActivityNotFoundException localActivityNotFoundException) {
				// no app store installed; ignore
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// setWindow lets the current dialog re-apply its window settings for the new
		// configuration.
		if (dialog != null) {
			dialog.setWindow();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
