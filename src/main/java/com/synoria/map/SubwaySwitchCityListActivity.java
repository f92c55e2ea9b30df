/*
 * Shows the subway cities from CTopWnd.GetSubwayCities as a list sorted by city name, with the
 * current city preselected and a footer giving the count. Loading and sorting run on
 * SynoriaApplication.zorroHandler, and the result reaches the UI through mHandler's INIT_DATA
 * message, so resultBeans is written on the worker and read on the UI thread afterwards. Tapping a
 * city switches the engine's subway data on the same worker, announces the choice through EventBus
 * as a SubwayCityEvent and closes the screen.
 */
package com.synoria.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.map.adapters.SubwaySwitchCityAdapter;
import com.synoria.map.bean.SubwayCityEvent;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import com.common.utils.CommonConstant;

public class SubwaySwitchCityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Cities sorted by name; null until the worker has filled it, and indexed by list position in
     * onItemClick.
     */
    private SubwayCityItemBean[] resultBeans;
    /**
     * City passed in as the subwayCityBean extra, possibly null; only its nCityId is used, to pick
     * the preselected row.
     */
    private SubwayCityItemBean currSubwayCityBean;
    /**
     * Collator chosen from the app language setting just before sorting.
     */
    private Collator cmp = null;
    private ListView listView;
    private TextView subwayCountTv;
    private SubwaySwitchCityAdapter mAdapter;

    private static final int INIT_DATA = 1;
    private static final int REFRESH_SWITCH_SUBWAY_DATA = 2;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs on the UI thread after the worker has filled and sorted resultBeans; it needs
            // mAdapter and subwayCountTv, which initView creates before initData posts the work.
            switch (msg.what) {

                case INIT_DATA:
                    mAdapter.setData(resultBeans);
                    mAdapter.setSelectedPos(getSelectedPos(resultBeans, currSubwayCityBean));
                    subwayCountTv.setText(Tools.formateString(R.string.sCitySubwayMaps, resultBeans.length));
                    break;
                case REFRESH_SWITCH_SUBWAY_DATA:
                    // Posts the chosen city bean to EventBus subscribers from the UI thread.
                    EventBus.getDefault().post(new SubwayCityEvent(msg.obj));
                    break;
            }
        }

        ;
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_switch_city_list);
        // Read before initView and initData because INIT_DATA uses it to pick the selected row.
        currSubwayCityBean = (SubwayCityItemBean) getIntent().getSerializableExtra("subwayCityBean");
        initView();
        initData();
    }

    private void initData() {
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                resultBeans = CTopWnd.GetSubwayCities();
                int nLanOptionPos = SettingUtil.getInstance().getLanguage();
                // Maps the stored language index to a language code: French and Chinese get their
                // own collators, and any other language sorts by English rules.
                switch (Constant.LANGUAGE_LIST[nLanOptionPos]) {
                    case CommonConstant.langFrench:
                        cmp = Collator.getInstance(Locale.FRANCE);
                        break;
                    case CommonConstant.langChinese:
                        cmp = Collator.getInstance(Locale.CHINA);
                        break;
                    default:
                        cmp = Collator.getInstance(Locale.ENGLISH);
                        break;

                }

                Arrays.sort(resultBeans, new Comparator<SubwayCityItemBean>() {
                    public int compare(SubwayCityItemBean lhs, SubwayCityItemBean rhs) {
                        // Names are ordered by the collator's locale rules rather than raw char
                        // codes, and the result is reduced to -1, 0 or 1.
                        int ret = cmp.compare(lhs.strCityName,

                                rhs.strCityName);
                        if (ret > 0) {
                            return 1;
                        } else if (ret < 0) {
                            return -1;
                        }
                        return 0;

                    }

                });

                mHandler.sendEmptyMessage(INIT_DATA);

            }
        });

    }


    private void initView() {
        SetTitleText(R.string.sSwitchCity);

        listView = (ListView) findViewById(com.synoria.buz.R.id.switch_city_list_view);
        // The footer is added with isSelectable false, so it does not take item clicks.
        listView.addFooterView(initFooterView(), null, false);
        mAdapter = new SubwaySwitchCityAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.btnBack).setOnClickListener(this);

    }

    private View initFooterView() {
        View footerView = getLayoutInflater().inflate(com.synoria.buz.R.layout.subway_switch_city_list_footview, null);
        subwayCountTv = (TextView) footerView.findViewById(com.synoria.buz.R.id.subway_count_tv);
        return footerView;
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }

    }

    /**
     * Returns the index of the entry whose nCityId matches bean, e.g. ids [3, 7, 9] and bean id 7
     * give 1; a null bean, a null or empty array, or no match gives 0, the first row.
     */
    private int getSelectedPos(SubwayCityItemBean[] arrs, SubwayCityItemBean bean) {
        if (bean != null && arrs != null && arrs.length > 0) {
            int len = arrs.length;
            for (int i = 0; i < len; i++) {
                if (arrs[i].nCityId == bean.nCityId) {
                    return i;
                }

            }
        }

        return 0;
    }

    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        DialogShowLogic.showDialog(this, getString(R.string.sProcessing), false);
        // On the worker, any planned route is cleared and the current subway turned off before the
        // tapped city's subway is enabled.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ClearRoutePlanPath();//清除路径搜索
                CTopWnd.DisableSubway();
                CTopWnd.EnableSubwayByCityId(resultBeans[position].nCityId);
                // The event goes through mHandler so EventBus.post happens on the UI thread;
                // finish is called from the worker, then the dialog is dismissed.
                mHandler.sendMessage(mHandler.obtainMessage(REFRESH_SWITCH_SUBWAY_DATA, resultBeans[position]));
                finish();
                DialogShowLogic.dimissDialog();
            }
        });

    }
}
