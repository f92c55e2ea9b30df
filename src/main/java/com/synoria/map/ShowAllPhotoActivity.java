/*
 * Lets the user pick photos and videos from one album folder into the shared Bimp.tempSelectBitmap
 * selection, then prepares each pick for sending. The static dataList feeds the grid and is sorted
 * newest first. A grid tap either opens a preview or toggles the selection, within the photo,
 * video, total and duration limits. The OK button, or an OK result from preview, runs
 * compressFiles, which writes a compressed copy per item, mostly on worker threads. addCount
 * gathers one path or null per item and, once all have reported, posts SUCCESS or FAIL to
 * mHandler, which returns result 28 or opens the image-text editor.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.synoria.map.adapters.AlbumGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;
import com.example.videouti.video.AsyncResponse;
import com.dorlanor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShowAllPhotoActivity extends BaseActivity implements View.OnClickListener {
	private Button okButton;
	private Button cancelBtn;
	private Button previewBtn;
	private GridView gridView;
	private View backBtn;
	private TextView headTitle;
	private ProgressBar progressBar;
	private AlbumGridViewAdapter gridImageAdapter;
	/**
	 * This list is static: the screen only reads and sorts it, and onDestroy sets it to null. It
	 * must be filled again before the screen is opened the next time.
	 */
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	private long poiId;
	private boolean isPoi;
	private int poiType;
	private String doneStr;
	private int flag = 0;
	private TypedArray typedArray;
	/**
	 * Any broadcast with the action data.broadcast.action redraws the grid. The receiver is
	 * registered in init and unregistered in onDestroy.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Request code shared by both preview launches. An OK result from either one triggers
	 * compressFiles.
	 */
	private final int PREVIEW_CODE = 0x14D;

	private int style;
	private boolean isChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_camera_show_all_photo);
		initStatusBar();
		init();
		initListener();
		isShowOkBt();
		if (Bimp.isNewImageTextView) {
			flag = 1;
		}
	}

	private void init() {
		typedArray = ThemeChangeLogic.getViewTyped(this);
		isPoi = getIntent().getBooleanExtra("isPoi", false);
		poiType = getIntent().getIntExtra("poiType", 0);
		poiId = getIntent().getLongExtra("poiId", 0);

		style = getIntent().getIntExtra("style", 0);

		IntentFilter filter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, filter);
		backBtn = findViewById(R.id.btnBack);
		cancelBtn = (Button) findViewById(com.synoria.buz.R.id.showallphoto_cancel);
		previewBtn = (Button) findViewById(com.synoria.buz.R.id.showallphoto_preview);
		okButton = (Button) findViewById(com.synoria.buz.R.id.showallphoto_ok_button);
		headTitle = (TextView) findViewById(R.id.top_bar_title);
		progressBar = (ProgressBar) findViewById(com.synoria.buz.R.id.showallphoto_progressbar);
		progressBar.setVisibility(View.GONE);
		gridView = (GridView) findViewById(com.synoria.buz.R.id.showallphoto_myGrid);
		// Sorts newest first. If lhs was modified earlier than rhs, the comparator returns 1 and
		// lhs goes after rhs; equal times return 0.
		Collections.sort(dataList, new Comparator<ImageItem>() {
			@Override
			public int compare(ImageItem lhs, ImageItem rhs) {
				File file1 = new File(lhs.getSourcePath());
				File file2 = new File(rhs.getSourcePath());
				return (file1.lastModified() < file2.lastModified() ? 1
						: (file1.lastModified() == file2.lastModified() ? 0 : -1));
			}
		});
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap, 0);
		gridView.setAdapter(gridImageAdapter);
		// Uses 7 columns in landscape and 4 in portrait. onConfigurationChanged repeats this
		// choice.
		if (Tools.isLandscape(ShowAllPhotoActivity.this)) {
			gridView.setNumColumns(7);
		} else {
			gridView.setNumColumns(4);
		}
		String folderName = getIntent().getStringExtra("folderName");
		// Names longer than 8 characters keep their first 9 characters plus an ellipsis. For
		// example, a 12-character name becomes 9 characters followed by "...".
		if (folderName.length() > 8) {
			folderName = folderName.substring(0, 9) + "...";
		}
		headTitle.setText(folderName);
		// Style 25 marks the chat flow. It labels the done button Send instead of Done, and the
		// flag is passed on to the preview screens.
		isChat = style == 25;
		if (isChat) {
			doneStr = getString(R.string.sSend);
		} else {
			doneStr = getString(R.string.sDone);
		}
	}

	private void initListener() {
		cancelBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		previewBtn.setOnClickListener(this);
		okButton.setOnClickListener(this);
		gridImageAdapter
				.setOnItemClickListener(albumFileClickListener);
	}

	/**
	 * Enables the preview and OK buttons only when something is selected, colouring them with
	 * theme entry 98 or 23 (black if absent). Both buttons are labelled selected/max; for example,
	 * with 3 picked and a maximum of 9 the OK label reads Done (3/9).
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			previewBtn.setClickable(true);
			okButton.setClickable(true);
			previewBtn.setTextColor(typedArray.getColor(98, Color.BLACK));
			okButton.setTextColor(typedArray.getColor(98, Color.BLACK));
		} else {
			okButton.setTextColor(typedArray.getColor(23, Color.BLACK));
			previewBtn.setTextColor(typedArray.getColor(23, Color.BLACK));
			previewBtn.setPressed(false);
			previewBtn.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
		}
		okButton.setText(doneStr + " (" + Bimp.tempSelectBitmap.size() + "/"
				+ Bimp.CAN_ADD_MAX_COUNT + ")");
		previewBtn.setText(getString(R.string.sPreview) + " ("
				+ Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT
				+ ")");
	}

	@Override
	protected void onRestart() {
		// Refreshes the labels on return, because the shared selection may have changed while this
		// screen was stopped.
		isShowOkBt();
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Result 29 is returned for both the back button and the back key. The cancel button
			// finishes without setting a result.
			setResult(29);
			finish();
			break;
		// 取消按钮
		case com.synoria.buz.R.id.showallphoto_cancel:
			finish();
			break;
		case com.synoria.buz.R.id.showallphoto_ok_button:
			// The progress dialog appears only when something is selected. mHandler dismisses it
			// once every item has reported.
			if (Bimp.tempSelectBitmap.size() >= 1)
				DialogShowLogic.showDialog(ShowAllPhotoActivity.this,
						getString(R.string.sCompressVideo), false);
			if (style == 9) {

			}
			compressFiles();
			break;

		// 预览按钮
		case com.synoria.buz.R.id.showallphoto_preview:
			if (Bimp.tempSelectBitmap.size() > 0) {
				Intent intent = new Intent(ShowAllPhotoActivity.this,
						AlbumPreviewActivity.class);
				intent.putExtra("isPreview", true);
				intent.putExtra("isChat", isChat);
				startActivityForResult(intent, PREVIEW_CODE);
			}
			break;

		}
	}

	/**
	 * 网格项点击：未处于选择模式时打开预览，否则选中或取消选中该项
	 */
	private AlbumGridViewAdapter.OnItemClickListener albumFileClickListener = new AlbumGridViewAdapter.OnItemClickListener() {
		@Override
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		public void onItemClick(ToggleButton toggleButton, int position,
				boolean isChecked, Button chooseBt, boolean isSelect) {

			if (!isSelect) {
				Intent intent = new Intent(ShowAllPhotoActivity.this,
						AlbumPreviewActivity.class);
				intent.putExtra("isPreview", false);
				intent.putExtra("position", position);
				intent.putExtra("isChat", isChat);
				intent.putExtra("isAll", false);
				startActivityForResult(intent, PREVIEW_CODE);
				return;
			}
			// Checking a new item when the total is already at the maximum is rejected and the
			// toggle is reverted. Unchecking always passes this test.
			if (Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT
					&& isChecked) {
				toggleButton.setChecked(false);
				Toast.makeText(ShowAllPhotoActivity.this,
						getString(R.string.sMaxPicture), 200).show();
			} else {
				ImageItem imageItem = dataList.get(position);
				// Videos and photos have separate caps. A video is refused once MAX_VIDEO_COUNT
				// videos are chosen; a photo is refused once the non-video count reaches
				// MAX_PHOTO_COUNT.
				int includeVideoCount = Bimp
						.includeVideoCount(Bimp.tempSelectBitmap);
				if (imageItem.isVideo()) {
					if (includeVideoCount >= Bimp.MAX_VIDEO_COUNT && isChecked) {
						toggleButton.setChecked(false);
						Tools.showToast(String.format(
								getString(R.string.sOnlyOneVideo),
								Bimp.MAX_VIDEO_COUNT));
						return;
					}
				} else {
					if (Bimp.tempSelectBitmap.size() - includeVideoCount >= Bimp.MAX_PHOTO_COUNT
							&& isChecked) {
						toggleButton.setChecked(false);
						Tools.showToast(R.string.sMaxPicture);
						return;
					}
				}

				// For a video over 121000 ms, only the toast with 120 is shown, and the shared
				// selection is neither added to nor removed from.
				if (imageItem.isVideo() && imageItem.getVideoDuration()>121*1000) {
					Tools.showToast(String.format(
							getString(R.string.sLessThanSecond), "120"));
				} else {
					// Unchecking removes the item from the shared selection by equality, and
					// checking appends it. isShowOkBt then refreshes the counters.
					if (!isChecked) {
						Bimp.tempSelectBitmap
								.remove(dataList.get(position));
						chooseBt.setBackground(getResources().getDrawable(
								R.drawable.gallery_unselected));
					} else {
						chooseBt.setBackground(getResources().getDrawable(
								R.drawable.gallery_selected));
						Bimp.tempSelectBitmap.add(dataList.get(position));
					}
					isShowOkBt();
				}
			}
		}

		@Override
		public void takePhoto() {
			Toast.makeText(ShowAllPhotoActivity.this, "take photo",
					Toast.LENGTH_SHORT).show();
			Debuglog.i("adapter", "onclick2");
		}

		@Override
		public void takeVideo() {

		}

		@Override
		public void sharePosition() {

		}

	};
	boolean isSuccess;
	ImageItem trmpItem;
	private long startTime;

	/**
	 * Produces one compressed file per selected item and reports every item to addCount. Items
	 * with no source path or an existing zip path report at once, and DCIM videos reuse their
	 * source path. Other videos and photos are processed on new threads, so the order in which
	 * items finish is not fixed.
	 */
	private void compressFiles() {
		// All worker threads of this run share this list. Only addCount touches it, under the
		// activity's lock.
		final List<String> count = new ArrayList<String>();
		startTime = System.currentTimeMillis();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			final ImageItem item = Bimp.tempSelectBitmap.get(i);
			try {
				// Spaces the timestamps by at least a millisecond, so consecutive items get
				// different timestamp-based cache file names.
				Thread.sleep(1);
			} catch (Exception e) {
			}
			final String path;
			if (item.isVideo()) {
				path = String.valueOf(System.currentTimeMillis()) + ".mp4";
			} else {
				path = String.valueOf(System.currentTimeMillis()) + ".jpg";
			}
			final File tempFile = new File(Tools.getCachePicPath(this), path);
			if (item.isVideo()) {
				// 生成视频缩略图
				if (TextUtils.isEmpty(item.getVideoThumbPath())) {
					item.setVideoThumbPath(FileUtils.saveVedioThumbnail(item,
							item.getSourcePath(),70));
				}
				// 压缩视频
				if (TextUtils.isEmpty(item.getSourcePath())
						|| !TextUtils.isEmpty(item.getZipPath())) {
					addCount(count, item.getSourcePath());
					continue;
				}
				String videoSourcePath = item.getSourcePath();

				// 视频位于DCIM目录时不压缩，直接使用原路径作为压缩路径
				if (videoSourcePath.contains(FileUtils.getDCIMPath())) {
					item.setZipPath(videoSourcePath);
					item.setVideoThumbPath(FileUtils.saveVedioThumbnail(item,
							item.getSourcePath(),70));
					addCount(count, item.getSourcePath());
					continue;
				}

				new Thread() {
					public void run() {
						File f1= new File(item.getSourcePath());
						// The video is first copied into a TempFile folder on external storage
						// under its own name. Compression then reads that copy and writes to the
						// cache file named above.
						File f =new File(Environment.getExternalStorageDirectory()+File.separator+"TempFile");
						f.mkdirs();
						Debuglog.i("临时网址","名字"+f1.getName());
						File f2=new File(f,f1.getName());
						// 将原视频拷贝到TempFile目录
						FileUtils.copyFile(f1.getAbsolutePath(),
								f2.getAbsolutePath());
				
						final String tempFiles = tempFile.getAbsolutePath();
						Debuglog.i("临时网址","==========="+f2.getPath()+"压缩的地址"+tempFiles);
						FileUtils.compassVideoFile(f2.getPath(),
								tempFiles, new AsyncResponse() {

									@Override
									public void onDataReceivedSuccess(boolean result) {
										// A failed compression records null, which turns the whole
										// run into FAIL once every item has reported.
										if (result) {
											Debuglog.i("临时网址","====加======"+tempFiles);
											item.setZipPath(tempFiles);
											addCount(count, item.getSourcePath());
										} else {
											addCount(count, null);
										}
									}
								});
					};
				}.start();

			} else {
				if (TextUtils.isEmpty(item.getSourcePath())
						|| !TextUtils.isEmpty(item.getZipPath())) {
					addCount(count, item.getSourcePath());
					continue;
				}
				new Thread() {
					public void run() {
						super.run();
						// The photo is written to the cache file with the arguments 1024 and 70.
						// The item's zip path is then set to that file, and its source path is
						// recorded.
						BitmapUtils.generateMiddleBmp(item,
								item.getSourcePath(),
								tempFile.getAbsolutePath(), 1024, 70);
						item.setZipPath(tempFile.getAbsolutePath());
						addCount(count, item.getSourcePath());
					};
				}.start();
			}
		}
	}

	private final int EDIT_CODE = 201;
	private final int SUCCESS = 1;
	private final int FAIL = 2;
	/**
	 * This Handler is created on the main thread with the default constructor. Messages that
	 * worker threads post through addCount are therefore handled on the UI thread, where dialogs
	 * and activity calls are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogShowLogic.dimissDialog();
			switch (msg.what) {
			case SUCCESS:
				// Without the image-text flag, the screen returns result 28. With the flag, the
				// editor opens with the POI and style extras, and the flag is cleared so it
				// applies only once.
				if (!Bimp.isNewImageTextView) {
					setResult(28);
					finish();
				} else {
					Intent intent = new Intent(ShowAllPhotoActivity.this,
							ImageTextActivity.class);
					intent.putExtra("poiId", poiId);
					intent.putExtra("style", style);
					intent.putExtra("isPoi", isPoi);
					intent.putExtra("poiType", poiType);
					startActivityForResult(intent, EDIT_CODE);
					overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_out);
					Bimp.isNewImageTextView = false;
				}
				break;
			case FAIL:
				Tools.showToast(R.string.sFailed);
				break;
			}
		}
	};

	/**
	 * synchronized because worker threads call it concurrently. Once the list reaches the
	 * selection size, every entry is checked: for example, three items reporting a, null, c send
	 * FAIL, while a, b, c send SUCCESS.
	 */
	private synchronized void addCount(List<String> count, String path) {
		count.add(path);
		if (count.size() == Bimp.tempSelectBitmap.size()) {
			boolean isFail = false;
			for (int i = 0; i < count.size(); i++) {
				String tmpPath = count.get(i);
				if (tmpPath == null) {
					isFail = true;
				}
			}
			if (isFail) {
				mHandler.sendEmptyMessage(FAIL);
			} else {
				mHandler.sendEmptyMessage(SUCCESS);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			// 取消注册
			unregisterReceiver(broadcastReceiver);
		}
		dataList = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EDIT_CODE is the editor request started by the handler; its result code is passed straight
		// back to this screen's caller.
		if (requestCode == EDIT_CODE) {
			setResult(resultCode);
			finish();
		} else if (requestCode == PREVIEW_CODE
				&& resultCode == Activity.RESULT_OK) {
			compressFiles();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns result 29, like the back button, and still passes the event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(29);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When a configuration change is delivered here, the column count is chosen again for the
		// new orientation.
		if (Tools.isLandscape(ShowAllPhotoActivity.this)) {
			gridView.setNumColumns(7);
		} else {
			gridView.setNumColumns(4);
		}
	}
}
