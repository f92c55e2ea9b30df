/*
 * Builds a 300×300 QR image for the user id passed in the intent. The image is made on a
 * background thread and handed to the main thread as a Handler message with what 1, which either
 * shows it or closes the screen with a failure toast. The encoded text is a download-page URL with
 * a "boobuz" parameter carrying the encrypted id, the format that QRScanActivity parses. Tapping
 * the layout closes the screen, and the bitmap is recycled on destroy.
 */
package com.synoria.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.synoria.utils.Tools;
import com.dorlanor.R;

public class QrPreviewActivity extends BaseActivity {
	ImageView qrImg;
	private Bitmap bitmap;
	private long userId;

	String url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_qr_preview);
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();
		// When the extra is absent, the default is the field's current value, which is 0 at this
		// point.
		userId = intent.getLongExtra("userId", userId);
		qrImg = (ImageView) findViewById(com.synoria.buz.R.id.imageview_preview);
		url = "http://www.mapvendor.example/mobile/appdownload.html";
		new Thread(){
			public void run() {
				String aesUserId = Tools.encryptBoobuz(userId);

				// An empty encryption result gives a null bitmap, which the handler turns into the
				// failure toast and finish.
				if(!TextUtils.isEmpty(aesUserId)){
					bitmap = Tools.createQRImage(url + "?boobuz="+aesUserId, 300, 300);
				}else{
					bitmap = null;
				}
				
				Message message = Message.obtain();
				message.obj = bitmap;
				message.what = 1;
				mHandler.sendMessage(message);
			};
		}.start();
		
		findViewById(com.synoria.buz.R.id.layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				if(bitmap!=null){
					qrImg.setImageBitmap(bitmap);
				}else{
					Tools.showToast(R.string.sGenerateQRCodeFail);
					finish();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap built by the background thread.
		if(bitmap != null)
			bitmap.recycle();
	}
}
