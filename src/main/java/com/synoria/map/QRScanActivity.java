/*
 * Runs a camera preview that decodes QR codes and routes each result by its text. Camera start-up
 * depends on the preview surface: onResume opens the camera at once if the surface already exists,
 * and otherwise registers this activity as the surface callback so that surfaceCreated opens it
 * later. onPause stops the decode handler and closes the camera again. handleDecode receives each
 * decoded result and routes it: "boobuz=" payloads go to a server lookup that opens a contact
 * page, "group=" payloads go to the group-join screen, and any other text is opened as a web page.
 */
package com.synoria.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.synoria.buz.R;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.ContactOperDb;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.logics.AddGroupChatActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Des3;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lidroid.xutils.exception.HttpException;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRScanActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Created in initCamera once the camera driver has opened, and set to null in onPause so that
	 * the next initCamera builds a fresh one; getHandler returns null while paused.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Whether the preview surface currently exists. surfaceCreated sets it and surfaceDestroyed
	 * clears it, and onResume reads it to decide between opening the camera directly and waiting
	 * for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Passed into CaptureActivityHandler together with characterSet. Within this class both are
	 * only ever null: onResume resets them after calling initCamera, and nothing else assigns
	 * them.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	/**
	 * Records whether the scanned user is already in the local contact table of the signed-in
	 * user, checked just before the server lookup.
	 */
	private boolean isFriends = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		// CameraManager is set up here because initCamera and onPause both call
		// CameraManager.get().
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// No surface exists yet, so the first onResume registers the callback instead of opening
		// the camera.
		hasSurface = false;
		// Notified on every decode and shut down in onDestroy.
		inactivityTimer = new InactivityTimer(this);
	}

	/**
	 * Handles a user code. It decrypts the text after the marker into a user id, rejects failures
	 * and the signed-in user's own id, and without a network shows a network-error toast. With a
	 * network, it shows a loading dialog and asks the server for that id's info list; the result
	 * arrives asynchronously in the callbacks.
	 */
	private void onResultHandler(String resultString,Bitmap bitmap) {
		try {
			// Adding 7 skips the length of "boobuz=", so for "x?boobuz=abc" the substring is
			// "abc". Everything after the first marker, including any further query text, goes to
			// decryptBoobuz.
			String aesUserId = resultString.substring(resultString.indexOf("boobuz=") + 7);
			final long userId = Tools.decryptBoobuz(aesUserId);
			// The code treats -1 as a failed decryption.
			if(userId == -1){
				Tools.showToast(com.dorlanor.R.string.sChatScanQRCodeFail);
				finish();
				return;
			}

			// scanning one's own code is not allowed
			if(userId == SettingUtil.getInstance().getUserId()){
				Tools.showToast(com.dorlanor.R.string.sChatScanQRCodeFail);
				finish();
				return;
			}

			if(Tools.isNetworkConnected()){
				// The contact lookup is keyed by the scanned id together with the signed-in user's
				// id.
				if(ContactOperDb.getInstance().getContact(userId,SettingUtil.getInstance().getUserId()) == null){
					isFriends = false;
				}else{
					isFriends = true;
				}

				// Each callback path dismisses this dialog before showing its result.
				DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sLoading), true);
				HttpServicesImp.getInstance().getBoobuzInforList(userId+"", new HttpServicesImp.HttpRequestCallBack() {

					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if(DialogShowLogic.isDialogShowing()){
							DialogShowLogic.dimissDialog();
						}
						try {
							JSONObject jsonObj = new JSONObject(result);
							// optJSONArray returns null when the key is missing or not an array,
							// which falls through to the failure toast below.
							JSONArray jsonArrs = jsonObj.optJSONArray("boobuzInfo");
							if(jsonArrs != null && jsonArrs.length() >0){
								Gson gson = new Gson();
								List<BoobuzInfoBean> allBoobuzList = gson.fromJson(jsonArrs.toString(), new TypeToken<List<BoobuzInfoBean>>(){}.getType());
								if(allBoobuzList != null && allBoobuzList.size() >0){
									// The loop returns during its first iteration, so only the
									// first entry opens a contact page and any further entries are
									// ignored.
									for(int i=0; i<allBoobuzList.size();i++){
										BoobuzInfoBean boobuzInfoBean = allBoobuzList.get(i);
										// The id passed on comes from the server response, not
										// from the decrypted userId.
										ContactLogic.getInstance().jump2contactInfoPage(QRScanActivity.this, boobuzInfoBean.getId(), null, null, 0);
										finish();
										return;
									}
								}
							}	
							// Reached when the array is missing or empty, or when it parses to an
							// empty list.
							if(DialogShowLogic.isDialogShowing()){
								DialogShowLogic.dimissDialog();
							}
							if(QRScanActivity.this!=null){
								Tools.showToast(com.dorlanor.R.string.sChatScanQRCodeFail);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(DialogShowLogic.isDialogShowing()){
								DialogShowLogic.dimissDialog();
							}
							if(QRScanActivity.this!=null){
								Tools.showToast(com.dorlanor.R.string.sChatScanQRCodeFail);
								finish();
							}
						}
					}

					@Override
					public void onFailure(HttpException exception, String result) {
						if(DialogShowLogic.isDialogShowing()){
							DialogShowLogic.dimissDialog();
						}
						if(QRScanActivity.this!=null){
							Tools.showToast(com.dorlanor.R.string.sChatScanQRCodeFail);
							finish();
						}
					}
				});
			}else{
				Tools.showToast(com.dorlanor.R.string.sGPRSNetException);
				finish();
			}
		} catch (Exception e) {
			Tools.showToast(com.dorlanor.R.string.sChatScanQRCodeFail);
			finish();
		}
	}

	/**
	 * Handles a group code. The text after "group=" (6 characters) is decoded with Des3 and split
	 * on "&&" into the room jid, room id and room name, in that order. If the split yields fewer
	 * than three parts, the array access throws and the catch shows the failure toast.
	 */
	private void onResultHandler(String resultString) {
		try {
			String group = resultString.substring(resultString.indexOf("group=") + 6);
			String[] jidName = Des3.decode(group).split("&&");
				Intent qrIntent = new Intent(this, AddGroupChatActivity.class);
				qrIntent.putExtra("roomJid", jidName[0]);
				qrIntent.putExtra("roomId", jidName[1]);
				qrIntent.putExtra("roomName", jidName[2]);
				startActivity(qrIntent);
				finish();
		} catch (Exception e) {
			Tools.showToast(com.dorlanor.R.string.sChatScanQRCodeFail);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface can still exist when the activity resumes after a pause in which the surface
		// was not destroyed, so the camera is opened directly here.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
	}

	@Override
	protected void onPause() {
		// The decode handler is stopped before the camera driver closes, and cleared so that
		// initCamera creates a new one on the next resume.
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * "boobuz=" is tested before "group=", so text that contains both is treated as a user code.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		String resultString = result.getText();
		if (resultString != null && resultString.contains("boobuz=")) {
			onResultHandler(resultString,barcode);
			return;
		}else if(resultString != null && resultString.contains("group=")){
			onResultHandler(resultString);
			return;
		}else{
			PhoneUtils.openWebPage(this, resultString);
			finish();
		}

	}

	/**
	 * If the driver fails to open, for example because camera permission is denied, the user sees
	 * a toast asking for camera access and the screen closes before any handler is made. Otherwise
	 * a handler is created only when none exists yet.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception e) {
			Tools.showToast(com.dorlanor.R.string.sAllowCameraAccess);
			finish();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard lets only the first creation after a loss of the surface open the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume register for the callback again.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

}
