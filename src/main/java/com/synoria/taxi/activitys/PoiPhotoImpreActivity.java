/*
 * Shows a swipeable preview of photos. Already-uploaded photos come from the intent, and locally
 * picked images come from the shared Bimp.tempSelectBitmap list; the adapter pages through the
 * online photos first and the local images after them. Deleting removes the current page from
 * whichever list owns it: online photos move into delList, and local images also lose their
 * compressed file. The back button, the OK button, the back key and deleting the last photo each
 * finish the screen with RESULT_OK and delList under "data".
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.PicturePreviewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PoiPhotoImpreActivity extends BaseActivity implements View.OnClickListener {
	
	private ViewPager pager;
	private PicturePreviewAdapter adapter;
	private TextView indicator;
	private View back_bt;
	private View del_bt;
	private TextView titleTv;
	private int position = 0;
	private List<PhotoInfo> onlinePhotos;
	private int count;
	private String titleString;
	/**
	 * Online photos removed during this session, handed back to the caller under "data"; it stays
	 * empty if nothing online was deleted.
	 */
	private List<PhotoInfo> delList = new ArrayList<PhotoInfo>();
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_gallery);
		getIntentData();
		initView();
		
	}

	private void getIntentData()  {
		position = getIntent().getIntExtra("position", 0);
		titleString = getIntent().getStringExtra("title");
		count = getIntent().getIntExtra("count",0);
		onlinePhotos = (List<PhotoInfo>) getIntent().getSerializableExtra("onlinePhotos");
		// The adapter is built here because initView sets it on the pager straight away.
		adapter = new PicturePreviewAdapter(this,Bimp.tempSelectBitmap,onlinePhotos);
	}

	
	private void initView() {
		back_bt = findViewById(R.id.gallery_back);
		back_bt.setOnClickListener(this);
		titleTv = (TextView)findViewById(R.id.gallery_count_tv);
		if (titleString!=null) {
			titleTv.setText(titleString);
		}else {
			// Used when the caller passed no "title" extra.
			titleTv.setText(com.dorlanor.R.string.sPreview);
		}
		del_bt = findViewById(R.id.gallery_del);
		del_bt.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.gallery01);
		pager.setAdapter(adapter);
		// The starting page counts online photos first, so a value of onlinePhotos.size() opens
		// the first local image.
		pager.setCurrentItem(position);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_back:
		// The OK button behaves exactly like the back button.
		case R.id.showallphoto_ok_button:
            Intent mintent = new Intent();
            mintent.putExtra("data", (Serializable)delList);
            setResult(RESULT_OK, mintent);
			finish();
			break;
		case R.id.gallery_del:
			delPicture();
			break;
		default:
			break;
		}
	}
	
	
	public void delPicture(){
		// Without an "onlinePhotos" extra nothing is deleted, not even local images.
		if (onlinePhotos!=null) {
			int position = pager.getCurrentItem();
			// Pages below onlinePhotos.size() are online photos. For example, with 2 online and 3
			// local, page 3 maps to local index 3 - 2 = 1.
			if (position<onlinePhotos.size()) {
				delList.add(onlinePhotos.remove(pager.getCurrentItem()));

			}else {
				ImageItem imageItme = Bimp.tempSelectBitmap.get(position - onlinePhotos.size());
				// A compressed file is deleted only when the image has a zip path.
				if (!TextUtils.isEmpty(imageItme.getZipPath())) {
					FileUtils.delFile(imageItme.getZipPath());
				}
				Bimp.tempSelectBitmap.remove(position - onlinePhotos.size());

			}
			
			adapter.notifyDataSetChanged();
			// Once both lists are empty there is nothing left to show, so the screen closes with
			// the same result as the back button.
			if (onlinePhotos.size()==0 && Bimp.tempSelectBitmap.size()==0) {
                Intent mintent = new Intent();
                mintent.putExtra("data", (Serializable)delList);
                setResult(RESULT_OK, mintent);
				finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns delList as RESULT_OK instead of letting the default handling
		// cancel.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
            Intent mintent = new Intent();
            mintent.putExtra("data", (Serializable)delList);
            setResult(RESULT_OK, mintent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	

}
