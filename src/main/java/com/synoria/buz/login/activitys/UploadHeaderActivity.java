/*
 * Lets the user choose a new profile picture from the camera or a local image list, crop it to a
 * square, compress it and upload it. onClick starts the camera or the picker. onActivityResult
 * sends either result to startPhotoZoom, and the crop result goes to getImageToView, which writes
 * a file and calls send. The picker shares state through the static Bimp fields: the limit is set
 * to 1 before launch, then set back to 4 and the list cleared on return. Releasing a touch above
 * ll_header closes the activity.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;

import java.io.File;

public class UploadHeaderActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private Context context = this;
	private Intent intent;
	private LinearLayout ll_header;
	private TextView title_tv;
	/**
	 * The three request codes let onActivityResult tell the camera, crop and picker results apart.
	 */
	private final int CAMERA_REQUEST_CODE = 303;
	private final int CROP_REQUEST_CODE = 304;
	private final int LOCAL_IMG = 305;
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = SettingUtil.getInstance().getUserId();
		setContentView(R.layout.activity_upload_header);
		initView();
	}

	private void initView() {
		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		title_tv = (TextView) findViewById(R.id.title_tv);
		intent = getIntent();
		// A nonzero "id" extra is used as a string resource id for the title; when it is missing
		// (0), the layout's own title stays.
		int id = intent.getIntExtra("id", 0);
		if (id != 0) {
			setDialogTitle(id);
		}
		clicklistener();
	}

	private void setDialogTitle(int id) {
		title_tv.setText(id);
	}

	private void clicklistener() {
		findViewById(R.id.header_selectlocal).setOnClickListener(this);
		findViewById(R.id.header_camera).setOnClickListener(this);
		findViewById(R.id.header_cancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_camera:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full image to this path, and onActivityResult rebuilds the
			// same path, so both file names must match.
			File cameraHeadeFile = new File(FileUtils.getHeaderPath(context),
					"cameraheader.png");
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraHeadeFile));
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
			break;
		case R.id.header_selectlocal:

			intent = new Intent(context, LocalImageListActivity.class);
			intent.putExtra("type", 1);
			// Limits the picker to one selection; onActivityResult restores the limit whatever the
			// result code.
			Bimp.CAN_ADD_MAX_COUNT = 1;
			startActivityForResult(intent, LOCAL_IMG);
			break;
		case R.id.header_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release above the top edge of ll_header finishes the activity; every event is consumed
		// by returning true.
		int height = ll_header.getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
				finish();
				
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than RESULT_CANCELED is handled, so a cancelled camera or crop
		// does nothing; a cancelled picker only restores the shared limit and list.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				File temp = new File(FileUtils.getHeaderPath(context),
						"cameraheader.png");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case CROP_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case LOCAL_IMG:
				// Only the first selected entry is used; the list is expected to hold one entry
				// whenever the picker is not cancelled.
				String imgPath = Bimp.tempSelectBitmap.get(0)
						.getSourcePath();
				if (!TextUtils.isEmpty(imgPath))
				startPhotoZoom(Uri.fromFile(new File(imgPath)));
				// The reset runs whether or not a crop was started, so an empty path still
				// restores the shared state.
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				break;

			}
		} else if (requestCode == LOCAL_IMG) {
			Bimp.CAN_ADD_MAX_COUNT = 4;
			Bimp.tempSelectBitmap.clear();
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 200 by 200 with return-data true, so the result carries
		// the bitmap in the "data" extra that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);

	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			File file = new File(FileUtils.getHeaderPath(context),
					"cropheader.png");
			// Each crop overwrites cropheader.png with a compressed copy, and that file path is
			// what gets uploaded.
			BitmapTools.compressBitmap2File(photo, file.getAbsolutePath(), 15);
			send(file.getAbsolutePath());
		}
	}

	/**
	 * 上传用户头像
	 */
	public void send(String headerCropPath) {
		DialogShowLogic.showDialog(context,
				context.getString(R.string.sAlertPhotoUploading), true);
		UserLogic.upLoadUserHeader(SettingUtil.getInstance().getUserId(),
				headerCropPath, new UserLogic.UpLoadUserHeaderListener() {
					@Override
					public void uploadUserHeader(boolean isSuccess) {
						// The dialog is dismissed either way; only success closes the activity, so
						// after a failure the user stays here to try again.
						if (isSuccess) {
							DialogShowLogic.dimissDialog();
							finish();
						} else {
							DialogShowLogic.dimissDialog();
						}
					}
				});
		
	}

}
