/*
 * Prompt for a missing map: setData looks up the download record for a map id and fills in the
 * flag, country and city names, city list and map size, then wires the download button to open
 * MapDownloadActivity for that map. initView only inflates and finds the views, so nothing is
 * filled until setData receives a usable id.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.synoria.buz.R;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.MapDownloadActivity;

public class NoMapTipView extends LinearLayout {
    private Context mContext;
    private TextView countryName;
    private TextView cityName;
    private TextView cityList;
    private TextView mapSize;
    private View downloadView;
    private ImageView countryFlag;
    /**
     * Map id last passed to setData, -1 until then; repeated calls with the same id skip the
     * lookup, and the download click reads it when tapped.
     */
    private int lastId = -1;

    public NoMapTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public NoMapTipView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_no_map_tip_dialog, null, false);
        countryFlag = (ImageView) view.findViewById(com.dorlanor.R.id.country_flag);
        countryName = (TextView) view.findViewById(com.dorlanor.R.id.country_name);
        cityName = (TextView) view.findViewById(com.dorlanor.R.id.city_name);
        cityList = (TextView) view.findViewById(R.id.city_list);
        mapSize = (TextView) view.findViewById(R.id.map_size);
        downloadView = view.findViewById(R.id.download_btn);

        addView(view);
    }

    public void setData(int currentMapId) {
        // lastId is updated before the record is checked, so an id with no record is also skipped
        // on later calls.
        if (currentMapId != -1 && lastId != currentMapId) {
            lastId = currentMapId;
            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(currentMapId);
            if (downloadInfo != null) {
                DownloadMapUtils.addCountryIcon(mContext, countryFlag, DownloadMapUtils.getCountryIcon(downloadInfo.getCityId()));
            }
            if (downloadInfo != null && downloadInfo.getCityItemInfo() != null) {
                try {
                    // The size string is parsed and scaled by 1024 before formatting, e.g. "512"
                    // becomes 524288; a value that fails to parse leaves the previous size text
                    // unchanged.
                    long size = Long.parseLong(downloadInfo.getCityItemInfo().getMapSize());
                    String fileSizeStr = UnitConvert.getFileSizeStr(size * 1024, false);
                    mapSize.setText(fileSizeStr);
                } catch (Exception e) {
                }
                // When the country name equals the item title, the country line is hidden and the
                // name appears once in the city slot.
                if (downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getTitle())){
                    countryName.setVisibility(GONE);
                    cityName.setText(downloadInfo.getCountryName());
                    cityList.setText(downloadInfo.getCityItemInfo().getCityList());
                }else {
                    countryName.setVisibility(VISIBLE);
                    countryName.setText(downloadInfo.getCountryName());
                    cityName.setText(downloadInfo.getCityItemInfo().getTitle());
                    cityList.setText(downloadInfo.getCityItemInfo().getCityList());
                }
                // findViewById returns the view itself when its own id matches, so this sets the
                // listener on downloadView, replacing any earlier one.
                downloadView.findViewById(R.id.download_btn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mapIntent = new Intent(mContext, MapDownloadActivity.class);
                        mapIntent.putExtra("mapId", lastId);
                        mapIntent.putExtra("isSearchDownload",true);
                        mContext.startActivity(mapIntent);
                    }
                });
            }
        }

    }
}
