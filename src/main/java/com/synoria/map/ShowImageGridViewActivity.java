/*
 * Shows a grid of photos and opens a full preview when one is tapped. Launch extras are copied
 * into fields. The isMyTrip flag picks which adapter fills the grid: trip photo beans in one mode,
 * or local ids, line photo info, package id and path arrays in the other. A tap builds an intent
 * for ImgPreviewActivity that carries the same mode's data plus the tapped position.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.buz.R;
import com.synoria.map.adapters.ImageAdapter;
import com.synoria.map.adapters.TripImageAdapter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.views.SwipeBackActivity;

import java.io.Serializable;
import java.util.List;

public class ShowImageGridViewActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	GridView imageGridView;
	private List<TripPhotoBean> tripPhotoBeans;
	private String titleStr;
	private TextView titleTv;
	private boolean isMyTrip;
	private List<PhotoInfo> linePictures;
	private int packageId;
	private long[] localPictures;
	private String zipFullPath;
	private String [] paths;
	private String [] onlinePaths;
	private String [] photoUrls;
	private String OnlineRelativePath;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		// Order matters: initView must run before initData, which sets the adapter on
		// imageGridView, and getIntetData must run before initData, which reads isMyTrip and the
		// lists.
		initView();
		getIntetData();
		initData();
		
	}
	private void initData() {
		if(isMyTrip){
			TripImageAdapter adapter=new TripImageAdapter(this, tripPhotoBeans);
			imageGridView.setAdapter(adapter);
		}else{
			ImageAdapter adapter=new ImageAdapter(this, localPictures, linePictures, packageId);
			adapter.setPaths(paths);
			adapter.setZipFullPath(zipFullPath);
			adapter.setOnlineRelativePathString(OnlineRelativePath);
			adapter.setOnlinePaths(onlinePaths);
			imageGridView.setAdapter(adapter);
		}
	}
	private void initView() {
		imageGridView=(GridView) findViewById(R.id.image_gridView);
		titleTv=(TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		// The bar title is always this fixed string resource; the title extra is held in titleStr
		// only to be passed on to the preview.
		titleTv.setText(com.dorlanor.R.string.sOnlyPhoto);
		imageGridView.setOnItemClickListener(this);
		findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
	}
	private void getIntetData() {
		Intent intent=getIntent();
		// Missing extras give 0, false or null, and a null list is handed to the chosen adapter as
		// is.
		packageId=getIntent().getIntExtra("packageId", 0);
		localPictures=intent.getLongArrayExtra("localPictures");
		// Unchecked casts: the serializable extras are taken to be lists of the matching element
		// type.
		linePictures=(List<PhotoInfo>) intent.getSerializableExtra("linePictures");
		zipFullPath=intent.getStringExtra("zipFullPath");
		titleStr=intent.getStringExtra("title");
		isMyTrip=intent.getBooleanExtra("isMyTrip", false);
		tripPhotoBeans=(List<TripPhotoBean>) intent.getSerializableExtra("tripBeans");
		paths=intent.getStringArrayExtra("paths");
		onlinePaths=intent.getStringArrayExtra("onlinePaths");
		OnlineRelativePath = intent.getStringExtra("OnlineRelativePath");
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		Intent intent=new Intent(ShowImageGridViewActivity.this,ImgPreviewActivity.class);
		if(isMyTrip){
			intent.putExtra("clickPos", position);
			intent.putExtra("title", titleStr);
			intent.putExtra("isMyTrip", true);
			intent.putExtra("tripBeans", (Serializable)tripPhotoBeans);
		}else{
			intent.putExtra("clickPos", position);
			intent.putExtra("linePictures", (Serializable)linePictures);
			intent.putExtra("packageId", packageId);
			intent.putExtra("localPictures", localPictures);
			intent.putExtra("title", titleStr);
			intent.putExtra("zipFullPath", zipFullPath);
			intent.putExtra("onlinePaths", onlinePaths);
			// Only paths is guarded; the other extras are put even when null.
			if(paths != null ){
				intent.putExtra("paths", paths);
			}
			intent.putExtra("OnlineRelativePath", OnlineRelativePath);
		}
		startActivity(intent);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the back button is handled; a click on any other view falls through.
		case com.dorlanor.R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}
}
