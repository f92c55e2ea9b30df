/*
 * Edits a detail text, a brief text and a photo grid, then returns the edits to the caller. Photos
 * already online arrive as a serialized list in the launching intent. New local picks live in the
 * static Bimp.tempSelectBitmap list, which other screens share. Together the two lists are capped
 * at ten pictures. Photos deleted in the preview screen are collected and returned with the text
 * when the send button is pressed. Leaving through back or the back button empties the shared
 * selection instead.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Bimp;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoobuzInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btnBack;
    private GridView mGridView;
    private TextView topTitle;
    private Context context = this;
    private TextView send_btn;
    private int poiId;
    private int style;
    private List<PhotoInfo> onlinePhoto;
    private String poiName;
    private List<PhotoInfo> delList = new ArrayList<PhotoInfo>();

    private EditText et_detail, et_brief;

    private Intent intent;
    private int maxPicture;
    private PhotoGridViewAdapter photoAdapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_info);
        initView();
    }

    private void initView() {
        mGridView = (GridView) findViewById(com.dorlanor.R.id.recyclerview);
        send_btn = (TextView) findViewById(com.dorlanor.R.id.send_btn);
        send_btn.setVisibility(View.VISIBLE);
        btnBack = (ImageView) findViewById(com.dorlanor.R.id.btnBack);
        topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sInformation);
        et_detail = (EditText) findViewById(R.id.et_detail);  //详细

        et_brief = (EditText) findViewById(R.id.et_brief);  //简短信息

        // Seven columns in landscape and four in portrait; onConfigurationChanged repeats this
        // when the device rotates.
        if (Tools.isLandscape(this)) {
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }

        initData();
        clickListener();

    }

    private void initData() {
        intent = getIntent();
        // Total cap across online and local photos. The adapter is given what is left, so three
        // online photos leave room for seven local ones.
        maxPicture = 10;

        String detail = intent.getStringExtra("detail");
        et_detail.setText(detail);
        String brief = intent.getStringExtra("brief");
        et_brief.setText(brief);

        // Stays null when the caller sent no "onlinePhotos" extra, which is why the counts below
        // treat null as zero.
        onlinePhoto = (List<PhotoInfo>) getIntent().getSerializableExtra("onlinePhotos");
        poiName = getIntent().getStringExtra("poiName");
        style = getIntent().getIntExtra("style", 0);
        poiId = getIntent().getIntExtra("poiId", 0);

        photoAdapter = new PhotoGridViewAdapter(this, Bimp.tempSelectBitmap, onlinePhoto);
        photoAdapter.setMaxCount(maxPicture - (onlinePhoto == null ? 0 : onlinePhoto.size()));
        // A style of 4 only relabels the send button; its behaviour stays the same.
        if (style == 4) {
            send_btn.setText(com.dorlanor.R.string.sSubmit);
        }
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGridView.setAdapter(photoAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Recomputes the room left for local picks and publishes it in the shared
                // Bimp.CAN_ADD_MAX_COUNT, floored at zero. With 12 online photos, 10 - 12 gives 0,
                // not -2.
                int num = onlinePhoto == null ? 0 : onlinePhoto.size();
                int max = maxPicture - num < 0 ? 0 : maxPicture - num;
                Bimp.CAN_ADD_MAX_COUNT = max;
                // Once the local picks fill the remaining room, every cell opens the preview,
                // flagged as an info photo and titled with the information string.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {

                    Intent intent = new Intent(BoobuzInfoActivity.this, PoiPhotoImpreActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlinePhoto);
                    intent.putExtra("title", getString(com.dorlanor.R.string.sInformation));
                    intent.putExtra("isInfoPhoto", true);
                    startActivityForResult(intent, POIINFOPHOTO_CODE);

                } else {
                    // While room remains, only the last grid position opens the local image
                    // picker, and every other position opens the preview.
                    if (position == photoAdapter.getCount() - 1) {
                        Intent intent = new Intent(BoobuzInfoActivity.this, LocalImageListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(com.dorlanor.R.anim.activity_translate_in, com.dorlanor.R.anim.activity_translate_out);

                    } else {

                        Intent intent = new Intent(BoobuzInfoActivity.this, PoiPhotoImpreActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("onlinePhotos", (Serializable) onlinePhoto);
                        intent.putExtra("title", poiName);
                        startActivityForResult(intent, POIINFOPHOTO_CODE);
                    }
                }

            }
        });
    }

    private void clickListener() {
        btnBack.setOnClickListener(this);
        send_btn.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        // The picker is started without a result callback. This refresh is therefore the only
        // place the grid re-reads the shared selection after returning.
        photoAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                selectBitmapClear();
                finish();
                break;
            case com.dorlanor.R.id.send_btn:

                // The launching intent is reused as the result, so its original extras travel back
                // too, with "detail" and "brief" overwritten and "data" holding the deleted
                // photos.
                intent.putExtra("detail", et_detail.getText().toString());
                intent.putExtra("brief", et_brief.getText().toString());
                intent.putExtra("data", (Serializable) delList);
                setResult(RESULT_OK, intent);

                finish();

                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            selectBitmapClear();
            finish();
        }
        return false;
    }

    public void selectBitmapClear() {
        // Restores the shared limit to 4 and empties the shared selection, so local picks made
        // here do not carry over to the next screen that uses Bimp.
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.tempSelectBitmap.clear();
    }

    private final int POIINFOPHOTO_CODE = 201;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The preview screen hands back the photos the user deleted. Each batch is added to
        // delList, so repeated deletions build up until send.
        if (requestCode == POIINFOPHOTO_CODE && resultCode == RESULT_OK && data != null) {
            List<PhotoInfo> list = (List<PhotoInfo>) data.getSerializableExtra("data");
            if (list != null && list.size() > 0) {
                delList.addAll(list);
                onlinePhoto.removeAll(list);
                int num = onlinePhoto == null ? 0 : onlinePhoto.size();
                // Freed online slots go back to the local allowance. Removing two of five online
                // photos raises the adapter's cap from 5 to 7.
                photoAdapter.setMaxCount(maxPicture - num);
                photoAdapter.notifyDataSetChanged();

            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Tools.isLandscape(this)) {
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }
    }

}
