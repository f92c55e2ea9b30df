/*
 * Hosts a dialog in a full-screen activity: the title, message, cancel flag and option extras from
 * the launching intent go to Utils.showDialog along with a handler, and any message that handler
 * receives finishes this activity.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class ShowDialogActivity extends Activity {
	/**
	 * Any message, whatever its what value, closes the activity.
	 */
	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}	
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("title");
			String msg = intent.getStringExtra("message");
			boolean hasCancel = intent.getBooleanExtra("hasCancel", false);
			int option = intent.getIntExtra("option", 0);
			Utils.showDialog(ShowDialogActivity.this,title, msg, hasCancel,option, mHandler);
	}
}

}
