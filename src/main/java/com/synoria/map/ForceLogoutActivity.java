/*
 * Signs the stored user out as soon as the screen is created. It then holds a dialog open until
 * its confirm button opens the login screen and closes this one.
 */
package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.utils.SettingUtil;

/**
 * Shown when the server answers code 95: the account signed in elsewhere. The user is signed out
 * here and taken to the login screen.
 */
public class ForceLogoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from the shared settings and goes straight to UserLogic's sign-out, which
        // finishes before the dialog appears, so the sign-out never waits on the user's answer.
        final long userId = SettingUtil.getInstance().getUserId();
        UserLogic.loginOutSetting(this, userId);
        // With cancelling turned off, neither the back key nor a touch outside dismisses the
        // dialog, so the confirm button is the only way out.
        new AlertDialog.Builder(this)
                .setMessage(com.dorlanor.R.string.sForceLogoutTip)
                .setCancelable(false)
                .setPositiveButton(com.dorlanor.R.string.sConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ForceLogoutActivity.this, LoginActivity.class);
                        intent.putExtra("showPos", 0);
                        intent.putExtra("finish", true);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing back on
                        // the login screen does not return to the dialog.
                        finish();
                    }
                }).show();
    }
}
