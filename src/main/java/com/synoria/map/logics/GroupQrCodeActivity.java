/*
 * Shows a QR code that carries a group room's identity. Room details arrive as Intent extras, and
 * a background thread encrypts them with Des3 and renders a 300 by 300 QR image of the download
 * URL with the result as its group parameter. mHandler then hands the bitmap to the main thread
 * for display; a null result shows a failure toast and closes the screen. Tapping the layout also
 * closes it, and onDestroy recycles the bitmap.
 */
package com.synoria.map.logics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Des3;
import com.synoria.utils.Tools;
import com.dorlanor.R;

public class GroupQrCodeActivity extends BaseActivity {
	String url = null;
	private Bitmap bitmap;
	ImageView qrImg;
	private String roomJid;
	private String roomName;
	private long roomId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_qr_group);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		roomJid = intent.getStringExtra("roomJid");
		roomName = intent.getStringExtra("roomName");
		roomId = intent.getLongExtra("roomId", 0);
		qrImg = (ImageView) findViewById(com.synoria.buz.R.id.imageview_preview);
		url = "http://www.mapapp.example/mobile/appdownload.html";
		new Thread() {
			@Override
			public void run() {
				try {
					// Fields are joined with && in jid, id, name order, and a missing roomId extra
					// appears as 0.
					String groupInfo = roomJid+"&&"+roomId+"&&"+roomName;
					String can = Des3.encode(groupInfo);
					if(!TextUtils.isEmpty(can)){
						bitmap = Tools.createQRImage(url + "?group="+ can, 300, 300);
					}else{
						bitmap =null;
					}
					Message message = Message.obtain();
					message.obj = bitmap;
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		findViewById(com.synoria.buz.R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread, where
	 * updating qrImg is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bitmap b = (Bitmap) msg.obj;
				if (b != null) {
					qrImg.setImageBitmap(b);
				} else {
					Tools.showToast(R.string.sGenerateQRCodeFail);
					finish();
				}
				
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap!=null)
			bitmap.recycle();
	}
}
