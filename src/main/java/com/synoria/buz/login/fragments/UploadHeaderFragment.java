/*
 * Lets a logged-in user replace their avatar with a camera shot or one image from
 * LocalImageListActivity. Either source is sent to the system crop activity, and the returned
 * bitmap is compressed into cropheader.png and uploaded through UserLogic.upLoadUserHeader. The
 * upload listener posts to handler, which reloads the avatar, closes the progress dialog and
 * broadcasts "user_info_change". Bimp.CAN_ADD_MAX_COUNT is set to 1 for the image pick and back to
 * 4 afterwards, and Bimp.tempSelectBitmap is read and then cleared.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.buz.R;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.io.File;

public class UploadHeaderFragment extends Fragment implements View.OnClickListener{
	
	private View txt_camera;
	private View txt_photo;
	private Intent intent;
	private SimpleDraweeView header;
	/**
	 * Must be set before an upload succeeds, because the listener calls it without a null check.
	 */
	private UploadHeaderSuccessCallBack uploadHeaderSuccessCallBack;
	private final int HANDLER_UPLOADHEADER_SUCCESS = 101;
	private final int HANDLER_UPLOADHEADER_FAILURE = 102;

	public void setUploadHeaderSuccessCallBack(UploadHeaderSuccessCallBack uploadHeaderSuccessCallBack) {
		this.uploadHeaderSuccessCallBack = uploadHeaderSuccessCallBack;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload_header, null);
		initView(view);
		return view;
	}	
	private void initView(View view) {
		txt_camera = view.findViewById(R.id.txt_camera);
		txt_photo = view.findViewById(R.id.txt_photo);
		header = (SimpleDraweeView) view.findViewById(R.id.userHead);
		setHeader();
		clickListener();
	}

	/**
	 * Shows the stored avatar URL, or the placeholder drawable when the URL is null or empty.
	 */
	public void setHeader() {
		String url = SettingUtil.getInstance().getUserImgUrl();
		if(!TextUtils.isEmpty(url)){
			ImageLoader.loadImage(header, url);
		}else{
			ImageLoader.loadDrawable(header, R.drawable.login_nophoto);
		}
	}
	private void clickListener(){
		txt_camera.setOnClickListener(this);
		txt_photo.setOnClickListener(this);
	}
	
	/**
	 * Opens a progress dialog that handler dismisses after either upload result.
	 */
	public void send(String headerCropPath) {
		DialogShowLogic.showDialog(getActivity(),getActivity().getString(R.string.sAlertPhotoUploading),true);
		UserLogic.upLoadUserHeader(SettingUtil.getInstance().getUserId(),headerCropPath,
				new UserLogic.UpLoadUserHeaderListener() {

					@Override
					public void uploadUserHeader(boolean isSuccess) {
						if(isSuccess){
							Message message = handler.obtainMessage(HANDLER_UPLOADHEADER_SUCCESS);
							handler.sendMessage(message);
							// Runs in the listener's context right after the message is queued, so
							// it can fire before handler reloads the avatar.
							uploadHeaderSuccessCallBack.uploadHeaderSuccess();	
						}else{
							 Message message = handler.obtainMessage(HANDLER_UPLOADHEADER_FAILURE);
							 handler.sendMessage(message);
						}						
					}
				});
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_UPLOADHEADER_SUCCESS:
				setHeader();
				DialogShowLogic.dimissDialog();	
		        // Notifies other components of the new avatar through the application context,
		        // which outlives this fragment.
		        Intent intent = new Intent("user_info_change");
		        SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
				break;
			case HANDLER_UPLOADHEADER_FAILURE:			
				DialogShowLogic.dimissDialog();
				break;
			default:
				break;
			}
		}
	};
	
	private void noLoginClick(){
		Tools.showToast(R.string.sFriendLogin);
	}
	@Override
	public void onClick(View v) {
		// A negative user id means no one is logged in, so only a toast is shown.
		if(SettingUtil.getInstance().getUserId() <0){
			noLoginClick();
			return;
		}
		switch (v.getId()) {
		case R.id.txt_camera:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed file name, and onActivityResult rebuilds the same path
			// because the camera result carries no data.
			File cameraHeadeFile = new File(FileUtils.getHeaderPath(getActivity()), "cameraheader.png");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraHeadeFile));
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
			break;
		case R.id.txt_photo:
			intent = new Intent(getActivity(), LocalImageListActivity.class);
			intent.putExtra("type", 1);
			// Limits the picker to one image; onActivityResult restores 4 on cancel and after a
			// pick.
			Bimp.CAN_ADD_MAX_COUNT = 1;
			startActivityForResult(intent, LOCAL_IMG);
			break;
		default:
			break;
		}		
	}

	/**
	 * These request codes must stay distinct from each other; the message codes 101 and 102 are
	 * separate.
	 */
	private final int CAMERA_REQUEST_CODE = 303;
	private final int CROP_REQUEST_CODE = 304;
	private final int LOCAL_IMG = 305;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode==LOCAL_IMG && resultCode==Activity.RESULT_CANCELED){
	    	Bimp.CAN_ADD_MAX_COUNT = 4;
	    }
	    if(resultCode!=Activity.RESULT_CANCELED){
	    	switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				File file = new File(FileUtils.getHeaderPath(getActivity()), "cameraheader.png");
				// Crops the captured file; the intent data from the camera is not read.
				startPhotoZoom(Uri.fromFile(file));
				break;
			case CROP_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case LOCAL_IMG:
				// Takes the first selected entry and crops it only if it has a source path; the
				// selection is then cleared for the next use.
				String sourcePath = Bimp.tempSelectBitmap.get(0).getSourcePath();
				if(!TextUtils.isEmpty(sourcePath)){
					startPhotoZoom(Uri.fromFile(new File(sourcePath)));
					
				}
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				break;
			default:
				break;
			}
	    }
	}
	
	/**
	 * 裁剪头像
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data set, the cropped bitmap comes back in the result extras under "data",
		// which getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}
	
	/**
	 * Compresses the returned bitmap into cropheader.png, overwriting it on each crop, and uploads
	 * that path; without extras nothing is uploaded.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			File file = new File(FileUtils.getHeaderPath(getActivity()), "cropheader.png");
			BitmapTools.compressBitmap2File(photo, file.getAbsolutePath(), 15);
			send(file.getAbsolutePath());
		}
	}
	
	public interface UploadHeaderSuccessCallBack{
		public void uploadHeaderSuccess();
	}
}
