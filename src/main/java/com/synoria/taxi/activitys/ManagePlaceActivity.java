/*
 * Shows the user's own places in a list. Each onResume hides the list, shows the progress bar and
 * asks the server for the places. The callback parses the JSON "pois" array into poiLists and
 * posts one of three codes to mHandler, which then shows either the empty view or the refreshed
 * list. Tapping a row opens the edit screen and the add button opens the create screen, and their
 * results patch poiLists in place. Because onActivityResult runs before onResume, each such patch
 * is then followed by a fresh request.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.Identify;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.taxi.adapters.OwnPlaceAdapter;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.CustomListView;
import com.synoria.views.SwipeBackActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ManagePlaceActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View progressBarView, noResultView;
    private TextView title;
    /**
     * The adapter is built on this same list object, so the list must be changed in place (clear,
     * addAll, add) and never reassigned, or notifyDataSetChanged would show nothing new.
     */
    private List<MyPoisBean> poiLists = new ArrayList<>();
    private CustomListView mListView;
    private OwnPlaceAdapter adapter;
    /**
     * Values for Message.what that tell the handler how the load ended: success, failure or no
     * data.
     */
    public final int GET_SUCCESS = 203;
    public final int NO_DATA = 201;
    public final int GET_FAIL = 202;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * view changes below run there wherever the HTTP callback fires. Every code hides the progress
     * bar first.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBarView.setVisibility(View.GONE);
            switch (msg.what) {
                case NO_DATA:
                    noResultView.setVisibility(View.VISIBLE);
                    break;
                case GET_FAIL:
                    noResultView.setVisibility(View.VISIBLE);
                    break;
                case GET_SUCCESS:
                    // Kept as a second check, so an empty list still shows the empty view even
                    // when the code says success.
                    if (poiLists.size() == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_place);
        initView();
    }

    private void initView() {
        progressBarView = findViewById(com.dorlanor.R.id.progressbar);
        noResultView = findViewById(com.dorlanor.R.id.no_result_view);
        title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        title.setText(com.dorlanor.R.string.sManageMyOwnPlace);
        findViewById(R.id.img_add_place).setOnClickListener(this);
        findViewById(R.id.layout_owner).setOnClickListener(this);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        mListView = (CustomListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(this);
        adapter = new OwnPlaceAdapter(this, poiLists);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets all three views before each request, so a result left over from an earlier load
        // is not shown while the new one is pending.
        progressBarView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        getMyPOIs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            case R.id.layout_owner:
                // Opens the owner info screen when the user-type check for 8 passes, and otherwise
                // the registration screen.
                if(SettingUtil.getInstance().isUserType(8)) {
                    startActivity(new Intent(this, OwnerInfoActivity.class));
                }else {
                    startActivity(new Intent(this, OwnerRegisterActivity.class));
                }
                break;
            case R.id.img_add_place:
                // Opened for a result so the new place can be added to the list without waiting
                // for the server.
                startActivityForResult(new Intent(this, OwnNewPlaceActivity.class), ADD_CODE);
                break;
        }
    }

    public void getMyPOIs() {
        HttpServicesImp.getInstance().getMyOfflinePois(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean flag) {
                // A false flag is treated like a network failure and shows the empty view through
                // GET_FAIL.
                if (flag) {
                    List<MyPoisBean> datas = null;
                    try {
                        JSONObject object = new JSONObject(result);
                        datas = new Gson().fromJson(object.getJSONArray("pois").toString(), new TypeToken<List<MyPoisBean>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (datas == null || datas.size() == 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(NO_DATA));
                    } else {
                        if (poiLists != null) {
                            poiLists.clear();
                            poiLists.addAll(datas);
                        }

                        // Strips null elements that Gson builds from JSON nulls. For example, [a,
                        // null] becomes [a], and [null] becomes empty, which then shows the empty
                        // view.
                        poiLists.removeAll(Collections.singleton(null));
                        if (poiLists == null || poiLists.size() == 0) {
                            mHandler.sendMessage(mHandler.obtainMessage(NO_DATA));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(GET_SUCCESS));
                        }
                    }

                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(GET_FAIL));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_FAIL));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request codes that onActivityResult uses to tell an edit result from an add result.
     */
    private int MODIFY_CODE = 204, ADD_CODE = 205;
    /**
     * The row being edited. It is only valid until the next reload reorders or shrinks poiLists.
     */
    private int modifyPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OwnPlaceEditActivity.class);
        // The extras carry the place's id and name, plus the fixed name and coordinates only when
        // an Identify is present.
        MyPoisBean myPoisBean = poiLists.get(position);
        intent.putExtra("poiId", myPoisBean.getPoiId());
        Identify identify = myPoisBean.getIdentify();
        if (identify != null) {
            intent.putExtra("staticPoiName", identify.getPoiName());
            intent.putExtra("staticLng", identify.getPoiLng());
            intent.putExtra("staticLat", identify.getPoiLat());
        }
        intent.putExtra("poiName", myPoisBean.getPoiName());
        // Recorded so the edit result can be applied to the same bean when the edit screen
        // returns.
        modifyPosition = position;

        startActivityForResult(intent, MODIFY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MODIFY_CODE && resultCode == RESULT_OK) {
            // The bounds check skips the update if the list has shrunk since the row was tapped.
            if (data != null && modifyPosition < poiLists.size()) {
                String summary = data.getStringExtra("summary");
                PhotoInfo photoInfo = (PhotoInfo) data.getSerializableExtra("photo");
                MyPoisBean myPoisBean = poiLists.get(modifyPosition);
                // An empty summary keeps the old text. The photo is always replaced, even with
                // null.
                if (!TextUtils.isEmpty(summary)) {
                    myPoisBean.setSummary(summary);
                }
                myPoisBean.setPhoto(photoInfo);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        } else if (requestCode == ADD_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // A new place is appended at the end. The reload that follows in onResume then
                // replaces the list with the server's order.
                MyPoisBean myPoisBean = (MyPoisBean) data.getSerializableExtra("data");
                if (myPoisBean != null) {
                    poiLists.add(myPoisBean);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
