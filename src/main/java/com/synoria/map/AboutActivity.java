/*
 * Shows the app's version and offers an update check and a link to the legal-information screen.
 * onCreate sets the layout and title, then initView wires both clickable rows to onClick and fills
 * the version label from the package manager. onClick needs a network connection before it
 * compares the installed version code with the one held in CommonApplication.apkVersionInfo.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;

public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Holds the activity itself; it is used for the package manager lookup, the update dialog and
	 * the agreement intent.
	 */
	private Context context = this;
	private Intent intent;
	private TextView urlValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		this.SetTitleText(com.dorlanor.R.string.sAbout);

		initView();

	}

	private void initView() {
		View rlLawInfo = this.findViewById(R.id.rl_law_info);
		rlLawInfo.setOnClickListener(this);

		View checkUpdate = findViewById(R.id.check_update);
		checkUpdate.setOnClickListener(this);

		TextView showVerion = (TextView) findViewById(R.id.show_version);
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packageInfo.versionName;
		// A fixed suffix is added to the version name, so "2.1" is shown as "2.1 (40382)".
		version = version + " (40382)";
		showVerion.setText(version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update:
			if(!Utils.isNetworkConnected()){
				Tools.showToast(com.dorlanor.R.string.sAlertNetError);
				return;
			}
			int localVersion = Tools.getVersionCode();
			if (CommonApplication.apkVersionInfo != null) {
				// For example, a local code of 5 and a remote code of 6 opens the update dialog,
				// while equal codes show the already-newest toast.
				if (localVersion < CommonApplication.apkVersionInfo.getCheckNewVersion()) {
					DownloadMapUtils.showUpdateApkDialog(context);
				} else {
					Tools.showToast(com.dorlanor.R.string.sNewestVersion);
				}
			} else {
				Tools.setVersionCode(null);
			}
			break;
		case R.id.rl_law_info:
			intent = new Intent(context, UserAgreementActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void shareMessage() {
		Tools.SimpleShare(this, getString(com.dorlanor.R.string.sharetext_map));
	}
}
