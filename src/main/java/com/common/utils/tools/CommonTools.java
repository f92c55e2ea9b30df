package com.common.utils.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.common.views.PermissionSetDialog;

import java.math.BigDecimal;

/**
 * Helpers shared by the apps of the common module: installed apps, permissions, screen size,
 * network state and exact float arithmetic.
 */
public class CommonTools {

	/** Whether the app with this package name is installed. */
	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names are answered false without asking the package manager.
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// Flag 0 asks for no extra data; only whether the lookup throws matters.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean checkPermissionGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks the user to grant a permission in the system settings. titleResId is the string that
	 * names the permission; the short codes 1 (camera or microphone) and 2 (lock screen) are taken
	 * too. The context must be an Activity.
	 */
	public static void showPermissionDialog(final Context context, int titleResId) {
		// Short codes are swapped for their string ids before the dialog reads the title.
		if (titleResId == 1) {
			titleResId = R.string.sPermissionVoice;
		} else if (titleResId == 2) {
			titleResId = R.string.sPermissionLockScreen;
		}
		final PermissionSetDialog dialog = new PermissionSetDialog(context);
		dialog.setTitleText(titleResId);
		dialog.setOnDialogClickListener(new PermissionSetDialog.OnDialogClickListener() {
			@Override
			public void onDialogClick(int viewId) {
				// The dialog closes on any button; only the setup button opens the settings.
				dialog.dismiss();
				if (viewId == R.id.setup) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", context.getPackageName(), null));
					// NEW_TASK lets the settings screen start from any context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		dialog.show();
	}

	public static int getScreenWidth(Context context) {
		// Width in pixels for the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * a (op) b computed in decimal, so that prices do not pick up binary float errors; op is
	 * CommonConstant.FLOATADD, FLOATSUB, FLOATMUL or FLOATDIV (division keeps 2 decimals, rounded
	 * half up). Any other op returns a.
	 */
	public static float operFloat(float a, float b, int op) {
		// Going through Float.toString keeps the short decimal form: 0.1f becomes 0.1, not
		// 0.100000001490116119384765625.
		BigDecimal x = new BigDecimal(Float.toString(a));
		BigDecimal y = new BigDecimal(Float.toString(b));
		switch (op) {
			case CommonConstant.FLOATADD:
				return x.add(y).floatValue();
			case CommonConstant.FLOATSUB:
				return x.subtract(y).floatValue();
			case CommonConstant.FLOATMUL:
				return x.multiply(y).floatValue();
			case CommonConstant.FLOATDIV:
				// Two decimals, rounded half up: 10/3 gives 3.33 and 2/3 gives 0.67. b equal to 0
				// throws ArithmeticException.
				return x.divide(y, 2, BigDecimal.ROUND_HALF_UP).floatValue();
			default:
				return a;
		}
	}
}
