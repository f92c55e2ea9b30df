/*
 * Shows an end date and a list of price options. initData calls Utils.updateLocalExpires on a
 * worker thread, and the reply's JSON fills endTime and priceDataList before mHandler updates the
 * views. Tapping an option opens SelectPayActivity for a result; a reported success triggers
 * Utils.updateServerExpires on another thread and a refresh of the end date. A progress dialog
 * from DialogShowLogic covers each request and is dismissed by mHandler, by the failure branches
 * or in onPause. The retry button reruns initData.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.MapPriceAdapter;
import com.synoria.map.bean.PriceDataBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.SelectPayActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * What codes sent from worker threads to mHandler so view changes happen on the handler's
     * thread.
     */
    private final int SET_END_DATE = 1;
    private final int SET_PRICE_LIST = 2;
    private final int RESET_PRICE_LIST = 3;

    private TextView endDateValueTv;
    private ListView buyPriceListView;
    /**
     * Shown in place of the date and list when no price data is available.
     */
    private View noResultView;
    private View endDateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        SetTitleText(com.dorlanor.R.string.sBuy);
        initView();
        initData();
    }

    private void initView(){
        endDateValueTv = (TextView)findViewById(R.id.end_date_value);
        buyPriceListView = (ListView)findViewById(R.id.list_view);
        noResultView = findViewById(com.dorlanor.R.id.no_result_view);
        endDateView = findViewById(R.id.end_date_view);
        View retryView = findViewById(R.id.retry_btn);
        retryView.setOnClickListener(this);
        // The adapter is created once here; later replies replace its data through setDatas.
        priceAdapter = new MapPriceAdapter(this);
        buyPriceListView.setAdapter(priceAdapter);
        buyPriceListView.setOnItemClickListener(this);
    }

    private void initData(){
        // Dialog stays up until mHandler handles SET_PRICE_LIST or the activity pauses.
        DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sProcessing), true);
        ArrayList<String> localExpires = new ArrayList<String>();
        localExpires.add("0:1454083200000:30");
        localExpires.add("1:1454083200000:30");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call made off the main thread; an empty result goes straight to
                // SET_PRICE_LIST with whatever list is already held.
                String result = Utils.updateLocalExpires(BuyActivity.this,
                        SynoriaApplication.m_topWnd, Tools.getIemi(), "com.synoria", 11, localExpires, 301003);
                if (!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        JSONArray endDateArr = jsonObj.optJSONArray("data");
                        if (endDateArr != null && endDateArr.length() > 0){
                            int endLen = endDateArr.length();
                            // Takes the first entry whose optionType is 0; optInt also returns 0
                            // when the key is missing, so such an entry matches too.
                            for (int i = 0; i < endLen; i++){
                                JSONObject obj = endDateArr.optJSONObject(i);
                                int optionType = obj.optInt("optionType");
                                if (optionType == 0){
                                    endTime = obj.optLong("expiretime");
                                    mHandler.sendEmptyMessage(SET_END_DATE);
                                    break;
                                }
                            }
                        }
                        // Processed regardless of whether a date was found; if priceData is
                        // missing or empty, no SET_PRICE_LIST message is sent.
                        JSONArray priceDataArr = jsonObj.optJSONArray("priceData");
                        if (priceDataArr != null && priceDataArr.length() > 0){
                            Gson gson = new Gson();
                            // Gson maps the array text to a List of PriceDataBean through the
                            // TypeToken's generic type.
                            priceDataList = gson.fromJson(priceDataArr.toString(), new TypeToken<List<PriceDataBean>>(){}.getType());
                            mHandler.sendEmptyMessage(SET_PRICE_LIST);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    mHandler.sendEmptyMessage(SET_PRICE_LIST);
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SET_END_DATE:
                    // Formats endTime with the two DateUtils formats.
                    endDateValueTv.setText(DateUtils.longToStr(endTime, DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
                    break;
                case SET_PRICE_LIST:
                    // A null or empty list hides both the date row and the list and shows the
                    // no-result view; otherwise the reverse, and the adapter gets the new list.
                    if (priceDataList == null || priceDataList.size() <= 0){
                        endDateView.setVisibility(View.GONE);
                        buyPriceListView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    }else{
                        endDateView.setVisibility(View.VISIBLE);
                        buyPriceListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        priceAdapter.setDatas(priceDataList);
                    }
                    DialogShowLogic.dimissDialog();
                    break;
                case RESET_PRICE_LIST:
                    // Same date formatting as SET_END_DATE, plus dismissing the dialog opened by
                    // onActivityResult.
                    endDateValueTv.setText(DateUtils.longToStr(endTime, DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
                    DialogShowLogic.dimissDialog();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any dialog still open from a request that has not answered yet.
        DialogShowLogic.dimissDialog();
    }

    /**
     * Written by the worker threads and read in mHandler.
     */
    private long endTime;
    private List<PriceDataBean> priceDataList;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started from onItemClick with RESULT_OK is handled, and only when the
        // returned "result" extra is true.
        if (requestCode == REQUEST_CODE_BUY_MAP && resultCode == RESULT_OK){
            boolean isPaySuccess = data.getBooleanExtra("result", false);
            if (isPaySuccess){
                DialogShowLogic.showDialog(this, getString(com.dorlanor.R.string.sProcessing), true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = Utils.updateServerExpires(BuyActivity.this,
                                SynoriaApplication.m_topWnd, Tools.getIemi(), "com.synoria", 0, 60);
                        if (!TextUtils.isEmpty(result)){
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                int eType = jsonObj.optInt("eType");
                                // Only eType 1 is read; any other value, an empty data array or an
                                // empty result just dismisses the dialog.
                                if (eType == 1){
                                    // get throws JSONException when "data" is absent, which the
                                    // catch below handles.
                                    JSONArray arrayExpires = (JSONArray) jsonObj.get("data");
                                    if (arrayExpires != null && arrayExpires.length() > 0){
                                        int expLen = arrayExpires.length();
                                        for (int i = 0; i < expLen; i++){
                                            JSONObject itemObj = arrayExpires.optJSONObject(i);
                                            if (itemObj.optInt("optionType") == 0){
                                                endTime = itemObj.optLong("expiretime");
                                                break;
                                            }
                                        }
                                        // Sent after the loop even when no entry has optionType 0,
                                        // in which case the previous endTime is shown again.
                                        mHandler.sendEmptyMessage(RESET_PRICE_LIST);
                                    }else{
                                        DialogShowLogic.dimissDialog();
                                    }
                                }else{
                                    DialogShowLogic.dimissDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            DialogShowLogic.dimissDialog();
                        }
                    }
                }).start();
            }
        }
    }
    private MapPriceAdapter priceAdapter;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.retry_btn:
                // Repeats the whole initial load, dialog included.
                initData();
                break;
        }
    }
    /**
     * Matches the result in onActivityResult to the pay screen opened below.
     */
    private final int REQUEST_CODE_BUY_MAP = 100001;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PriceDataBean item = priceAdapter.getItem(position);
        // Opens SelectPayActivity with "price" and "name" extras and waits for its result under
        // REQUEST_CODE_BUY_MAP.
        Intent intent = new Intent(this, SelectPayActivity.class);
        intent.putExtra("price", 0.01f);
        intent.putExtra("name", "map");
        startActivityForResult(intent, REQUEST_CODE_BUY_MAP);

    }
}
