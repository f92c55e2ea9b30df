/*
 * Shows a system-level alert when a certification broadcast arrives. Pressing OK on that alert
 * stores the user as certified in the shared settings.
 */
package com.synoria.receivers;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.dorlanor.R;

public class CertifyReceiver extends BroadcastReceiver {
	final static String CERTIFY_ACTION = "com.synoria.certify.action"; // 认证成功
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(CERTIFY_ACTION)){
			int certify = intent.getIntExtra("certify",0);
			// The dialog appears only when the extra is 1; a missing extra reads as 0 and is
			// ignored.
			if(certify == 1){
				showCertifyDialog();
			}
		}
	}
	
	public static void showCertifyDialog(){
		AlertDialog.Builder builder= new AlertDialog.Builder( SynoriaApplication.getInstance());
		builder.setMessage(R.string.sApplyPass);
		builder.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The settings change only when OK is pressed, and the user type is set to 2 along
				// with the certify flag.
				SettingUtil.getInstance().saveUserCertify(1);
				SettingUtil.getInstance().saveUserType(2);
			}
		});
		AlertDialog dialog = builder.create();
		// The builder uses the application context rather than an activity, so the dialog is given
		// the system-alert window type to appear from a receiver.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

}
