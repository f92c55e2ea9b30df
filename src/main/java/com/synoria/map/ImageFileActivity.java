/*
 * Lists local photo folders and opens ShowAllPhotoActivity for the tapped folder, forwarding the
 * poi extras this screen received. Folder data comes from the static
 * LocalImageListActivity.contentList, and the tapped folder's images are placed in
 * ShowAllPhotoActivity.dataList before launch. The back button and the back key both set result
 * 29. When the child screen returns 29, this screen stays open; any other result is passed up and
 * this screen closes.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.FolderAdapter;
import com.synoria.utils.Bimp;

import java.util.ArrayList;

public class ImageFileActivity extends BaseActivity {
	private TextView topTitle;
	private ListView listView;
	private FolderAdapter folderAdapter;
	private final int PHOTO_CODE = 201;
	private int flag = 0;
	private long poiId;
	private int style;
	private int poiType;
	private boolean isPoi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_image_file);
		getIntentData();
		initView();
		if(Bimp.isNewImageTextView)
			flag = 1;
	}
	private void getIntentData(){
		Intent intent = getIntent();
		// Missing extras default to 0 or false and are forwarded unchanged to the next screen.
		poiId = intent.getLongExtra("poiId", 0);
		style = intent.getIntExtra("style", 0);
		poiType  = intent.getIntExtra("poiType", 0);
		isPoi = intent.getBooleanExtra("isPoi", false);
		
	}
	private void initView(){
		topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		topTitle.setText(com.dorlanor.R.string.sPhotoAlbum);
		listView = (ListView) findViewById(R.id.fileListView);
		folderAdapter = new FolderAdapter(this);
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The static list is set before the launch so the next screen can read it. The
				// tapped row position is used directly as an index into contentList.
				ShowAllPhotoActivity.dataList = (ArrayList)LocalImageListActivity.contentList.get(position).imageList;
				Intent intent = new Intent();
				String folderName = LocalImageListActivity.contentList.get(position).bucketName;
				intent.putExtra("folderName", folderName);
				intent.putExtra("poiId", poiId);
				intent.putExtra("isPoi", isPoi);
				intent.putExtra("poiType", poiType);
				intent.putExtra("style", style);
				intent.setClass(ImageFileActivity.this, ShowAllPhotoActivity.class);
				ImageFileActivity.this.startActivityForResult(intent,PHOTO_CODE);
			}
		});
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(29);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == PHOTO_CODE){
			// The child's result code is always forwarded. Only 29 keeps this screen open so
			// another folder can be chosen.
			setResult(resultCode);
			if(resultCode != 29)
				ImageFileActivity.this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Result 29 is set before finish, and super still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(29);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	

}
