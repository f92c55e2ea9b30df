/*
 * Collects a feedback text and contact string, checks their lengths, and posts them to a web
 * service on a background thread while a spinner is shown. The click handler stores the text,
 * prefixed with the app version, and the contact in mContent and mEmail before it starts the
 * thread, and the runnable reads them from there. The server reply's "itype" value goes back to
 * the UI thread through the Handler. There the spinner is dismissed, a toast is shown, and the
 * screen closes only on "success".
 */
package com.synoria.worldlist.setting;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Debuglog;
import com.synoria.worldlist.ServerConnection;
import com.synoria.worldlist.vo.FeedbackVo;
import com.dorlanor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private EditText content;
	private EditText emails;
	private Button submitButton;
	private String mContent;
	private String mEmail;
	private TextView headtitle;
	private ProgressDialog myProDialog;

	/**
	 * Created as a field while the activity is built, so handleMessage runs on the UI thread.
	 * myProDialog is always created in proDialog before the worker starts, so it is set when a
	 * message arrives.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			myProDialog.cancel();
			// Every path in addOneFeedbackToServer puts an "itype" string into the bundle, so this
			// lookup always finds one.
			if (msg.getData().getString("itype").equals("success")) {
				Toast.makeText(FeedbackActivity.this, getString(R.string.thanks_feedback), Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(FeedbackActivity.this, getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();
			}

		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			FeedbackVo feedbackVo = new FeedbackVo(mEmail, mContent);
			addOneFeedbackToServer(feedbackVo);
		}
	};

	private static final String urlstr = "http://webservice.example/feedback";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.feedback_activity);
		content = (EditText) findViewById(com.synoria.buz.R.id.feedback_content);
		emails = (EditText) findViewById(com.synoria.buz.R.id.feedback_emails);
		submitButton = (Button) findViewById(com.synoria.buz.R.id.feedback_submit_Button);
		headtitle = (TextView) findViewById(R.id.top_bar_title);
		headtitle.setText(getString(R.string.feedback));

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If the package lookup fails, the reported version stays "unknow version".
				String strVersion = "unknow version";
				PackageManager manager;
				PackageInfo info = null;
				manager = FeedbackActivity.this.getPackageManager();
				try {
					info = manager.getPackageInfo(FeedbackActivity.this.getPackageName(), 0);
					strVersion = info.versionName;

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				String appVersion = "Android " + strVersion;
				// The server receives, for example, "Android 2.3.1\n<typed text>"; the version
				// prefix is not counted by validate, which measures only the raw field.
				mContent = appVersion + "\n" + content.getText().toString();
				mEmail = emails.getText().toString();
				if (validate()) {
					proDialog();
					new Thread(runnable).start();
				}
			}
		});

		ImageView ReturnToMainActivityButton = (ImageView) findViewById(R.id.btnBack);
		ReturnToMainActivityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void proDialog() {
		myProDialog = new ProgressDialog(this);
		myProDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为环形进度条
		myProDialog.setMessage(getString(R.string.loading)); // 设置进度条的消息
		myProDialog.setIndeterminate(false);// 设置进度条是否为不明确
		myProDialog.setCancelable(true);// 设置进度条是否为按返回键取消
		myProDialog.show();
		myProDialog.setCanceledOnTouchOutside(false);// 除了返回键外 点击Activity
														// 不能取消Dialog
	}

	/**
	 * Runs on the worker thread and always sends exactly one message. The server's own "itype" is
	 * passed on when the reply parses as JSON, "fail" is sent for a null or "fail" reply, and
	 * "fail" is also sent when parsing or the "itype" lookup throws.
	 */
	public void addOneFeedbackToServer(FeedbackVo feedback) {
		String jsonstr = ServerConnection.connect(urlstr, feedback);
		Message msg = new Message();
		Bundle b = new Bundle();
		if ((jsonstr != null) && (!jsonstr.equals("fail"))) {
			try {
				JSONObject jsonObjs = new JSONObject(jsonstr);
				if (jsonObjs.getString("itype").equals("success")) {
					b.putString("itype", jsonObjs.getString("itype"));
					msg.setData(b);
					handler.sendMessage(msg);
				} else {
					b.putString("itype", jsonObjs.getString("itype"));
					msg.setData(b);
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				b.putString("itype", "fail");
				msg.setData(b);
				handler.sendMessage(msg);
				Debuglog.i("FeedbackActivity----->", e.toString());
			}
		} else {
			b.putString("itype", "fail");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is toasted: empty text, empty
	 * contact, text over 500 characters, contact over 100. For example, a 600-character text with
	 * an empty contact reports only the missing contact.
	 */
	public boolean validate() {
		boolean valid = false;// Assume invalid

		int conLength = content.getText().length();
		int emailLength = emails.getText().length();

		if (conLength == 0) {
			Toast.makeText(this, getString(R.string.enter_feedback), Toast.LENGTH_LONG).show();
		} else if (emailLength == 0) {
			Toast.makeText(this, getString(R.string.enter_contactinfo), Toast.LENGTH_LONG).show();
		} else if (conLength > 500) {
			Toast.makeText(this, getString(R.string.content_toolong), Toast.LENGTH_LONG).show();
		} else if (emailLength > 100) {
			Toast.makeText(this, getString(R.string.contact_toolong), Toast.LENGTH_LONG).show();
		} else {
			valid = true;
			return valid;
		}
		return valid;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key event.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			FeedbackActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
