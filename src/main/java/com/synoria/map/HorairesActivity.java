/*
 * Lets the user edit a weekly list of opening intervals and returns the result to the caller as
 * JSON. The incoming "json" extra is flattened into datas, one HorairesBean per interval, with the
 * day taken from its position in the shop list. The adapter renders datas, so each change to it is
 * followed by a sort and notifyDataSetChanged. New intervals come from SelectDaysDialog, then
 * either a whole-day default or two HoraireSetDialog pickers, and are kept only when no selected
 * day is full or overlapping. Saving regroups datas by day into seven lists and returns them with
 * RESULT_OK.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.HorairesBean;
import com.synoria.map.adapters.HorairesAdapter;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.synoria.views.HoraireSetDialog;
import com.synoria.views.SelectDaysDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HorairesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the save handler can make it unclickable.
     */
    TextView save;
    /**
     * Rows shown by the adapter; sorted by day, then by opening time, after every insertion.
     */
    private List<HorairesBean> datas = new ArrayList<>();
    /**
     * Candidates built for one add action; recreated on each tap of the add button and merged into
     * datas only when all of them pass the checks.
     */
    private List<HorairesBean> newList;
    private CustomListView mListView;
    private HorairesAdapter adapter;
    private String openTimeJson;
    /**
     * One bucket per day index 0 to 6, filled by toJson; because they are fields, each toJson call
     * appends to whatever earlier calls left in them.
     */
    private ListBean listBean1 = new ListBean();
    private ListBean listBean2 = new ListBean();
    private ListBean listBean3 = new ListBean();
    private ListBean listBean4 = new ListBean();
    private ListBean listBean5 = new ListBean();
    private ListBean listBean6 = new ListBean();
    private ListBean listBean7 = new ListBean();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horaires);
        // Must run before initData, which reads openTimeJson; initView must also run first, since
        // initData sets the adapter on mListView.
        getIntentData();
        initView();
        initData();

    }

    private void getIntentData() {
        openTimeJson = getIntent().getStringExtra("json");
    }

    private void initData() {
        // Without the extra, the list starts empty but the adapter is still attached.
        if (openTimeJson != null) {
            Gson gson = new Gson();
            ShopBean shopBean = gson.fromJson(openTimeJson, ShopBean.class);
            if(shopBean!=null){
                // The day of each interval is its index in shop, so the JSON must list the days in
                // order; toJson writes them back in the same order, 0 to 6.
                for (int i = 0; i < shopBean.shop.size(); i++) {
                    ListBean listBean = shopBean.shop.get(i);
                    for (int j = 0; j < listBean.time.size(); j++) {
                        HorairesBean bean = new HorairesBean();
                        bean.setWeek(i);
                        bean.setOpenTime(listBean.time.get(j).open);
                        bean.setCloseTime(listBean.time.get(j).close);
                        datas.add(bean);
                    }
                }
            }
        }
        adapter = new HorairesAdapter(this, datas);
        mListView.setAdapter(adapter);
    }

    private void initView() {
        mListView = (CustomListView) findViewById(R.id.listview_horaires);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        ((TextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sSchedule);
        save = (TextView) findViewById(com.dorlanor.R.id.send_btn);
        save.setText(getString(com.dorlanor.R.string.sSave));
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        findViewById(R.id.img_add_hour).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            case com.dorlanor.R.id.send_btn:
                // Disabled first so a second tap cannot run toJson again before finish, which
                // would append every interval to the day buckets a second time.
                save.setClickable(false);
                toJson();
                break;
            case R.id.img_add_hour:
                newList = new ArrayList<>();
                // Each add tap opens a new days dialog; its callback gets the clicked view id and
                // the selected day strings.
                final SelectDaysDialog selectDaysDialog = new SelectDaysDialog(this);
                selectDaysDialog.show(new SelectDaysDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int viewId, final List<String> list) {

                        switch (viewId) {
                            case R.id.textview_next:
                                // "7" marks the whole day as open
                                if(list.contains("7")){
                                    // Every other selected string is parsed as a day index, and a
                                    // row spanning 0 to 1440 (24 × 60) is made for each one.
                                    boolean bWrong = false;
                                    for (int i = 0; i < list.size(); i++) {
                                        if(!list.get(i).equals("7")){
                                            HorairesBean bean = new HorairesBean();
                                            bean.setWeek(Integer.parseInt(list.get(i)));
                                            bean.setOpenTime(0);
                                            bean.setCloseTime(1440);
                                            newList.add(bean);
                                            // The row is already in newList before the checks, but
                                            // a failure sets bWrong and stops at this day, so
                                            // nothing from newList reaches datas.
                                            if (moreTwoData(bean.getWeek())) {
                                                bWrong = true;
                                                Tools.showToast(getString(com.dorlanor.R.string.sScheduleSetTip2));
                                                break;
                                            }
                                            if (hasConflict(bean)) {
                                                bWrong = true;
                                                Tools.showToast(getString(com.dorlanor.R.string.sScheduleSetTip3));
                                                break;
                                            }
                                        }
                                    }
                                    if (!bWrong) {
                                        // Reached only when every selected day passed both checks.
                                        datas.addAll(newList);
                                        //排序
                                        Collections.sort(datas, new Comparator<HorairesBean>() {
                                            @Override
                                            public int compare(HorairesBean lhs, HorairesBean rhs) {
                                                // Orders by day, then by opening time; for example,
                                                // rows (day 2, open 600) and (day 1, open 900) give
                                                // 2 − 1 = 1, so the day 1 row comes first.
                                                return lhs.getWeek() == rhs.getWeek() ? lhs.getOpenTime() - rhs.getOpenTime() : lhs.getWeek() - rhs.getWeek();
                                            }
                                        });
                                        adapter.notifyDataSetChanged();
                                    }
                                }else {
                                    // Without "7", the opening time is picked first, and the
                                    // closing time is picked in a second dialog opened from the
                                    // first one's callback.
                                    final HoraireSetDialog dialog = new HoraireSetDialog(HorairesActivity.this);
                                    dialog.showDialog(false, true, new HoraireSetDialog.OnButtonClickListener() {
                                        @Override
                                        public void click(final long openTime) {
                                            dialog.dismiss();
                                            final HoraireSetDialog closeTimeDialog = new HoraireSetDialog(HorairesActivity.this);
                                            closeTimeDialog.showDialog(false, false, new HoraireSetDialog.OnButtonClickListener() {
                                                @Override
                                                public void click(final long closeTime) {
                                                    // The closing dialog stays open on an empty or
                                                    // reversed interval, for example open 600 and close
                                                    // 600, so the user can pick again.
                                                    if (openTime > closeTime || openTime == closeTime) {
                                                        Tools.showToast(getString(com.dorlanor.R.string.sScheduleSetTip1));
                                                    } else {
                                                        closeTimeDialog.dismiss();
                                                        boolean bHasWrong = false;
                                                        // Same per-day checks as the whole-day branch, with
                                                        // the picked times cast from long to int.
                                                        for (int i = 0; i < list.size(); i++) {
                                                            if(!list.get(i).equals("7")){
                                                                HorairesBean bean = new HorairesBean();
                                                                bean.setWeek(Integer.parseInt(list.get(i)));
                                                                bean.setOpenTime((int) openTime);
                                                                bean.setCloseTime((int) closeTime);
                                                                newList.add(bean);

                                                                if (moreTwoData(bean.getWeek())) {
                                                                    bHasWrong = true;
                                                                    Tools.showToast(getString(com.dorlanor.R.string.sScheduleSetTip2));
                                                                    break;
                                                                }
                                                                if(hasConflict(bean)){
                                                                    bHasWrong = true;
                                                                    Tools.showToast(getString(com.dorlanor.R.string.sScheduleSetTip3));
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        if (!bHasWrong) {
                                                            datas.addAll(newList);
                                                            //排序
                                                            Collections.sort(datas, new Comparator<HorairesBean>() {
                                                                @Override
                                                                public int compare(HorairesBean lhs, HorairesBean rhs) {
                                                                    return lhs.getWeek() == rhs.getWeek() ? lhs.getOpenTime() - rhs.getOpenTime() : lhs.getWeek() - rhs.getWeek();
                                                                }
                                                            });
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }

                                break;
                        }
                        // Runs for any viewId; the time dialogs of the else branch are already
                        // shown at this point and stay open after it.
                        selectDaysDialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the only one handled; the returned row is added and sorted without
        // the moreTwoData or hasConflict checks.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                HorairesBean bean = (HorairesBean) data.getSerializableExtra("horaires");
                if (bean != null) {
                    datas.add(bean);
                    //排序
                    Collections.sort(datas, new Comparator<HorairesBean>() {
                        @Override
                        public int compare(HorairesBean lhs, HorairesBean rhs) {
                            return lhs.getWeek() == rhs.getWeek() ? lhs.getOpenTime() - rhs.getOpenTime() : lhs.getWeek() - rhs.getWeek();
                        }
                    });

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Turns datas back into the shape initData reads: one ListBean per day index, each holding
     * that day's intervals in datas order, which is by opening time. Rows with a day outside 0 to
     * 6 match no case and are not written.
     */
    private void toJson() {
        for (int i = 0; i < datas.size(); i++) {
            HorairesBean bean = datas.get(i);
            OpenOrCloseBean openBean = new OpenOrCloseBean();
            openBean.open = bean.getOpenTime();
            openBean.close = bean.getCloseTime();
            switch (bean.getWeek()) {
                case 0:
                    listBean1.time.add(openBean);
                    break;
                case 1:
                    listBean2.time.add(openBean);
                    break;
                case 2:
                    listBean3.time.add(openBean);
                    break;
                case 3:
                    listBean4.time.add(openBean);
                    break;
                case 4:
                    listBean5.time.add(openBean);
                    break;
                case 5:
                    listBean6.time.add(openBean);
                    break;
                case 6:
                    listBean7.time.add(openBean);
                    break;
            }
        }

        // All seven buckets are added even when empty, which keeps each day at its index.
        ShopBean shopBean = new ShopBean();
        shopBean.shop.add(listBean1);
        shopBean.shop.add(listBean2);
        shopBean.shop.add(listBean3);
        shopBean.shop.add(listBean4);
        shopBean.shop.add(listBean5);
        shopBean.shop.add(listBean6);
        shopBean.shop.add(listBean7);
        Intent intent = new Intent();
        // bEdit tells the caller whether any interval exists; the json extra is left out when
        // datas is empty.
        intent.putExtra("bEdit", datas.size() != 0 ? true : false);
        if (datas.size() != 0) {
            Gson gson = new Gson();
            String json = gson.toJson(shopBean);
            intent.putExtra("json", json);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Gson model of the exchanged JSON: shop holds the days in order, each with its time list of
     * open/close pairs.
     */
    public class ShopBean {
        ArrayList<ListBean> shop = new ArrayList<>();
    }

    public class ListBean {
        public List<OpenOrCloseBean> time = new ArrayList<>();
    }

    /**
     * Answers whether datas already holds two rows for the given day, which caps each day at two
     * intervals; for example, with rows for days 1, 1 and 3, week 1 gives true and week 3 gives
     * false.
     */
    private boolean moreTwoData(int week) {

        if (datas == null) {
            return false;
        }
        // Fewer than two rows in total cannot contain two for one day.
        if (datas.size() < 2) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (week == datas.get(i).getWeek()) {
                count++;
                if (count == 2) {
                    break;
                }
            }
        }

        // The loop stops at the second match, so count never exceeds 2.
        return count == 2;

    }

    /**
     * A new interval conflicts when an existing row for the same day opens or closes inside it, as
     * judged by Tools.rangeInDefined, or when an existing row for the same day fully encloses it.
     */
    private boolean hasConflict(HorairesBean curBean){

        // With no rows there is nothing to overlap.
        if(datas == null||datas.size()==0)
            return false;

        int count = datas.size();
        for (int i = 0; i < count; i++) {
            HorairesBean bean = datas.get(i);
            if(bean.getWeek() == curBean.getWeek()){
                // Only rows for the same day are compared; for example, an existing 480–1080 and a
                // new 600–720 match the third, enclosing test.
                if(Tools.rangeInDefined(bean.getCloseTime(),curBean.getOpenTime(),curBean.getCloseTime())
                        ||Tools.rangeInDefined(bean.getOpenTime(),curBean.getOpenTime(),curBean.getCloseTime())
                        ||(bean.getOpenTime() <= curBean.getOpenTime() && bean.getCloseTime() >= curBean.getCloseTime())){
                    return true;
                }
            }
        }
        return false;
    }

}
