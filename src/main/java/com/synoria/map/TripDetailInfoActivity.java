/*
 * Shows the POIs of a trip passed in the intent as a list with a header row, and opens the map
 * with that trip when the header's route button is tapped. onCreate reads the extras, posts a
 * lookup of the POI descriptions to SynoriaApplication.zorroHandler, and builds the views. The
 * lookup ends by sending FILL_VIEW to mHanler, whose handleMessage calls fillData to attach the
 * header and adapter and fill in the names. tripBean and tripPoiInfoBeans are shared between these
 * steps.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.map.adapters.TripListAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SwipeBackActivity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TripDetailInfoActivity extends SwipeBackActivity implements View.OnClickListener {

    private List<TripPoiInfoBean> mList = new LinkedList<TripPoiInfoBean>();
    private Context mContext;
    private TripListAdapter adapter;
    private ListView listView;
    private NewTripBean tripBean;
    private TripPoiInfoBean[] tripPoiInfoBeans;
    private LayoutInflater mInflater;
    private View tripTitleView;
    private String zipFullPath = "";
    private String title;
    private final int FILL_VIEW = 10;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and fillData may touch views even though the lookup ran on zorroHandler.
     */
    Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILL_VIEW:
                    fillData();
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail_info_layout);
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        // getIntentData must come first because initData's runnable reads tripBean; FILL_VIEW is
        // handled only after onCreate returns, when initView has already set listView, adapter and
        // tripTitleView.
        getIntentData();
        initData();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sTrip);
        listView = (ListView) findViewById(R.id.show_trip_detail_list);
        adapter = new TripListAdapter(mContext, mList, zipFullPath);
        // The header reuses a trip layout; only its route button gets a listener, and the title,
        // show-all link and divider are hidden.
        tripTitleView = mInflater.inflate(R.layout.poi_trip_layout_model, null);
        tripTitleView.findViewById(R.id.route_plan).setOnClickListener(this);
        tripTitleView.findViewById(R.id.trip_title).setVisibility(View.GONE);
        tripTitleView.findViewById(R.id.click_show_all).setVisibility(View.GONE);
        tripTitleView.findViewById(R.id.top_divider_line).setVisibility(View.GONE);

    }

    private void initData() {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without a bean nothing is looked up but FILL_VIEW is still sent, and fillData
                // then does nothing because tripPoiInfoBeans stays null.
                if (tripBean != null) {
                    tripPoiInfoBeans = CTopWnd.GetTourPoiDescByIds(tripBean.m_nPoiIds);

                }
                mHanler.sendEmptyMessage(FILL_VIEW);
            }
        });

    }

    private void fillData() {
        if (tripPoiInfoBeans != null) {
            List<TripPoiInfoBean> mList = Arrays.asList(tripPoiInfoBeans);
            tripTitleView.setVisibility(View.VISIBLE);
            // The header is added before setAdapter, since ListView on older Android versions
            // rejects addHeaderView once an adapter is set.
            listView.addHeaderView(tripTitleView);
            listView.setAdapter(adapter);
            TextView textView = (TextView) findViewById(R.id.trip_name);
            textView.setClickable(false);
            textView.setBackgroundDrawable(null);
            textView.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();

            // Joins names with ", " and no trailing separator: names A, B and C give "A, B, C",
            // one name gives just that name.
            for (int i = 0; i < mList.size(); i++) {
                if (i != mList.size() - 1) {
                    sb.append(mList.get(i).simpleName).append(", ");
                } else {
                    sb.append(mList.get(i).simpleName);
                }

            }
            textView.setText(sb.toString());
            adapter.setData(mList);

        }

    }

    private void getIntentData() {
        title = getIntent().getStringExtra("title");
        tripBean = (NewTripBean) getIntent().getSerializableExtra("newTripBean");
        zipFullPath = getIntent().getStringExtra("zipFullPath");

    }

    @Override
    public void onClick(View view) {
        // The loading dialog is shown on the main thread before the map work is posted, and
        // dismissed at the end of that work, after MapActivity has been started.
        DialogShowLogic.showDialog(mContext, getResources().getString(com.dorlanor.R.string.sLoading), false);
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.OnMapViewStyleChanged(3);
                PositionLogic.hideAllIconOnMap();
                Intent mapintent = new Intent(mContext, MapActivity.class);
                // A trip with its own PNG map switches to another map, one variant for the "Euro
                // 2016" title and another for every other title, and MapActivity is told to open
                // it; otherwise the trip's POIs are drawn on the normal map.
                if (tripBean.m_bHasPNGmap) {
                    if (tripBean.m_strTitle.compareTo("Euro 2016") == 0) {
                        CTopWnd.EnableOtherMap(2);
                    } else {
                        CTopWnd.EnableOtherMap(1);
                    }
                    mapintent.putExtra("isSwthToSubway", true);
                } else {

                    CTopWnd.ShowTripOnMap(tripBean.m_nPoiIds);
                    mapintent.putExtra("isSwthToSubway", false);
                }
                mapintent.putExtra("showRoute", true);
                mapintent.setAction("my_trip");
                mContext.startActivity(mapintent);
                DialogShowLogic.dimissDialog();
            }
        });

    }

}
