/*
 * Holds the restaurant filter screen. It reads a FilterConditionBean from the launching intent,
 * shows its discount, price, date, party size, cuisines, search center and admin level, and lets
 * the user change each one. On search it stores a DBFilterBean row and returns the updated bean as
 * the activity result. Changes to the center arrive through a listener registered with
 * MapCenterLogic. Lookups through CTopWnd run on SynoriaApplication.zorroHandler, and their
 * results come back to the views as mHandler messages. onCreate must call getIntentData before
 * initView and initData, because both read the fields it fills from filterBean.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.CuisineFilterBean;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectAdminDialog;
import com.synoria.views.SelectDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class RestaurantFilterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Current search center. The center listener compares it with each newly chosen point to
     * decide whether the center changed, and a null value always counts as a change.
     */
    private MPoint mPoint;
    private RangeBar priceBar;

    private TextView maxPriceTv, minPriceTv;
    private int peopleCount;
    /**
     * Check-in time as returned by the date dialog. Zero means no date has been chosen, which
     * blocks the search button.
     */
    private long checkInValue;
    private TextView timeTv, peopleTv, cuisinesSelectTv;

    private SeekBar discountBar;
    private TextView maxDiscountTv, minDiscountTv;
    private int minDiscount;
    /**
     * Moving the discount bar always sets this to 50. Until then it keeps the value read from the
     * intent.
     */
    private int maxDiscount;
    private int maxPrice, minPrice;

    /**
     * Request code used to start CuisineListActivity and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_CUISINE = 201;

    private TextView topTitle;
    private TextView centerTv;
    private int cityId;
    private FilterConditionBean filterBean;
    private SelectDialog dateDialog;
    private SelectDialog peopleDialog;
    /**
     * When true, the label shows the "total" string and no cuisine ids are written to the stored
     * filter row.
     */
    private boolean isSelectedAllCuisines;
    private List<CuisineFilterBean> selectCuisineList;
    private View adminLayout;
    private AdminInfo selectAdminInfo;
    private SelectAdminDialog adminDialog;
    private AdminInfo[] adminInfos;
    /**
     * Set on the zorroHandler thread when the freshly read admin levels differ from the previous
     * array. The SET_ADMIN handler reads it and then clears it.
     */
    private boolean bChangeAdmin = false;
    private TextView adminTv;
    /**
     * Price bar thumb indices. Only the range bar listener updates them, so they stay 0 unless
     * that listener fires. On search they are copied into both the stored row and the returned
     * bean.
     */
    private int leftIndex = 0;
    private int rightIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resturant_filter_layout);
        getIntentData();
        initView();
        initData();
    }

    /**
     * Runs the lookup on zorroHandler. It sets the native search center and current admin from the
     * point, then passes the resolved name back through SET_NEARBY_TITLE so that centerTv is
     * updated by mHandler rather than on the worker thread.
     */
    private void getCenterName(final MPoint mPoint2) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetSearchCenter(mPoint2.x, mPoint2.y);
                CTopWnd.SetCurAdmin(mPoint2.x, mPoint2.y);
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,CTopWnd.GetSearchCenterName()));
            }
        });
    }

    /**
     * Called through MapCenterLogic after the user picks a center, which happens after
     * SearchActivity is opened from layout_center. It resets currState, which onClick had set to
     * STATE_MAP_CENTER.
     */
    private DataChangeListener mDataChangeListener = new DataChangeListener() {
        @Override
        public void onChange(Object obj) {
            SynoriaApplication.currState = Consts.STATE_DEFAULT;
            CenterMapBean centerMapBean = (CenterMapBean) obj;
            // A repeated point marks the center as unchanged and skips SetPosition. Any other
            // point, or a null mPoint, is stored in the bean and pushed to CTopWnd.
            if (mPoint != null && mPoint.equals(centerMapBean.mPoint)) {
                filterBean.setCenterChange(false);
            } else {
                filterBean.setCenterChange(true);
                mPoint = centerMapBean.mPoint;
                filterBean.setmPoint(mPoint);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
            }

            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This reads mPoint after the reassignment above, so the city and admin levels
                    // come from the new center.
                    cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
                    AdminInfo[] aInfos = CTopWnd.GetAdminLevels();
                    // Arrays.equals compares element by element and treats two null arrays as
                    // equal. So SET_ADMIN only redraws the admin row when the list of levels
                    // really differs.
                    bChangeAdmin = !Arrays.equals(aInfos, adminInfos);
                    adminInfos = aInfos;
                    if (adminInfos != null && adminInfos.length != 0) {
                        selectAdminInfo = adminInfos[0];
                    } else {
                        selectAdminInfo = null;
                    }
                    mHandler.sendEmptyMessage(SET_ADMIN);
                }
            });

            // The name from the event is shown at once, while the city and admin lookup posted
            // above may still be pending.
            centerTv.setText(centerMapBean.centerMapName);
        }
    };

    /**
     * Registers the center listener before anything else, so onDestroy must remove it. The intent
     * must carry a "filterBean" extra: it is dereferenced at once, and every field below is seeded
     * from it.
     */
    private void getIntentData() {
        MapCenterLogic.getInstance().addListener(mDataChangeListener);
        filterBean = (FilterConditionBean) getIntent().getSerializableExtra(
                "filterBean");
        peopleCount = filterBean.getPeopleCount();
        isSelectedAllCuisines = filterBean.isSelectedAllCuisines();
        selectCuisineList = filterBean.getCuisinesFilterList();
        minDiscount = filterBean.getMinDiscount();
        maxDiscount = filterBean.getMaxDiscount();
        minPrice = filterBean.getMinPrice();
        maxPrice = filterBean.getMaxPrice();
        checkInValue = filterBean.getCheckIn();
        cityId = filterBean.getCityId();
        selectAdminInfo = filterBean.getSelectAdmin();
        adminInfos = filterBean.getAdminInfos();
        mPoint = filterBean.getmPoint();
    }

    /**
     * Binds the views and their listeners. The cuisine label and discount bar depend on fields
     * that getIntentData has already filled.
     */
    private void initView() {
        adminTv = (TextView) findViewById(R.id.textview_admin);

        adminLayout = findViewById(R.id.layout_admin);
        adminLayout.setOnClickListener(this);

        centerTv = (TextView) findViewById(R.id.textview_center);
        findViewById(R.id.layout_center).setOnClickListener(this);

        topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sFilter);
        findViewById(com.dorlanor.R.id.viewId).setOnClickListener(this);
        timeTv = (TextView) findViewById(R.id.show_date);

        maxDiscountTv = (TextView) findViewById(R.id.zhe_max_show);
        minDiscountTv = (TextView) findViewById(R.id.zhe_min_show);

        minPriceTv = (TextView) findViewById(R.id.price_min_show);
        maxPriceTv = (TextView) findViewById(R.id.price_max_show);

        peopleTv = (TextView) findViewById(R.id.txt_show_people_count);

        cuisinesSelectTv = (TextView) findViewById(R.id.txt_cuisines_select);
        // The stored "all cuisines" flag shows the total string. Otherwise the label joins the
        // saved cuisine names through subCuisineName.
        if(filterBean.isSelectedAllCuisines()){
            cuisinesSelectTv.setText(com.dorlanor.R.string.sTotal);
        }else {
            String cuisineName = subCuisineName(filterBean.getCuisinesFilterList());
            cuisinesSelectTv.setText(cuisineName);
        }

        discountBar = (SeekBar) findViewById(R.id.zhe_kou_seek);
        priceBar = (RangeBar) findViewById(R.id.price_seek);

        // The discount bar runs from 0 to 50 and starts at the saved minimum discount.
        discountBar.setMax(50);
        discountBar.setProgress(minDiscount);
        discountBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the lower bound follows the bar, and the upper bound is fixed at 50. For
                // example, progress 20 gives minDiscount 20 and the label ">-20%", while progress
                // 0 gives ">0%".
                maxDiscount = 50;
                minDiscount = progress;
                if (minDiscount != 0) {
                    minDiscountTv.setText(">-" + minDiscount + "%");
                } else {
                    minDiscountTv.setText(">" + minDiscount + "%");
                }
            }
        });
        priceBar = Utils.initRangeBar(priceBar);
        priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar,
                                              int leftThumbIndex, int rightThumbIndex) {
                leftIndex = leftThumbIndex;
                rightIndex = rightThumbIndex;
                // Prices change only when showRangebar returns exactly two values, read as min
                // then max. Any other result keeps the previous prices while the indices still
                // update.
                List<Integer> list = Utils.showRangebar(maxPriceTv,minPriceTv,leftThumbIndex,rightThumbIndex);
                if(list != null && list.size() == 2){
                    minPrice = list.get(0);
                    maxPrice = list.get(1);
                }

            }
        });

        findViewById(R.id.calendar_layout).setOnClickListener(this);
        findViewById(R.id.cuisines_layout).setOnClickListener(this);
        findViewById(R.id.people_layout).setOnClickListener(this);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.searchBtn).setOnClickListener(this);
    }

    /**
     * Message codes handled by mHandler. Worker runnables send them so that views are only touched
     * from the handler.
     */
    private final int SET_NEARBY_TITLE = 1;
    private final int SET_ADMIN = 2;
    /**
     * Created during field initialization of the activity, so it handles messages on the thread
     * that builds the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE: {
                    centerTv.setText((String) msg.obj);
                    break;
                }
                case SET_ADMIN: {
                    // Nothing happens unless the admin levels changed. An empty or null array
                    // hides the admin row. Otherwise the row is shown, and the first level becomes
                    // the selection and is written into filterBean.
                    if (bChangeAdmin) {
                        if (adminInfos == null || adminInfos.length == 0) {
                            adminLayout.setVisibility(View.GONE);
                        } else {
                            adminLayout.setVisibility(View.VISIBLE);
                            selectAdminInfo = adminInfos[0];
                            filterBean.setSelectAdmin(selectAdminInfo);
                            if (selectAdminInfo != null
                                    && selectAdminInfo.m_sAdminName != null)
                                adminTv.setText(selectAdminInfo.m_sAdminName);
                        }

                    }
                    // Cleared every time, so a later SET_ADMIN with unchanged levels leaves the
                    // row alone.
                    bChangeAdmin = false;
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Fills the views from filterBean and runs after initView has bound them. The discount label
     * uses the same ">-N%" / ">N%" format as the seek bar listener.
     */
    private void initData() {

        if (filterBean.getMinDiscount() != 0) {
            minDiscountTv.setText(">-" + filterBean.getMinDiscount() + "%");
        } else {
            minDiscountTv.setText(">" + filterBean.getMinDiscount() + "%");
        }
        // filterBean is replaced by what Utils.getFilterBean returns. The prices and thumb indices
        // below are then read from that returned bean, not from the values getIntentData copied.
        filterBean = Utils.getFilterBean(filterBean, maxPriceTv);
        maxPrice = filterBean.getMaxPrice();
        minPrice = filterBean.getMinPrice();
        priceBar = Utils.initRangeBar(priceBar);
        priceBar.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());
        minPriceTv.setText(""+minPrice);
        // The people label must read "<count> <text>", because the people dialog recovers the
        // count by parsing the text before the first space.
        peopleTv.setText(peopleCount + " " + getString(com.dorlanor.R.string.sPeople));
        // With no check-in value the date view keeps its hint text.
        if (checkInValue != 0) {
            timeTv.setText(DateUtils.showTime(checkInValue / 1000,
                    "dd-MM-yyyy  HH:mm"));
        }
        // A stored center name is used directly. Without one, the name is resolved asynchronously
        // from mPoint. If both are null, the center label is left unchanged.
        if (filterBean.getCenterName() != null)
            centerTv.setText(filterBean.getCenterName());
        else if (mPoint != null) {
            getCenterName(mPoint);
        }
        // Without admin levels the admin row is hidden. With levels, the row keeps its layout
        // visibility and shows the selected level's name when one exists.
        if (adminInfos == null || adminInfos.length == 0) {
            adminLayout.setVisibility(View.GONE);
        } else {
            if (selectAdminInfo != null && selectAdminInfo.m_sAdminName != null)
                adminTv.setText(selectAdminInfo.m_sAdminName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.dorlanor.R.id.viewId:
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            // The state flag marks that a center is being picked. The center listener sets it back
            // to STATE_DEFAULT once a new center arrives.
            case R.id.layout_center:
                SynoriaApplication.currState = Consts.STATE_MAP_CENTER;
                Intent mIn = new Intent(this, SearchActivity.class);
                mIn.putExtra("isShowMapSelectedBtn", true);
                startActivity(mIn);
                break;
            // The tapped position indexes adminInfos directly, so the dialog is built from that
            // same array. The choice is written into filterBean immediately, not only on search.
            case R.id.layout_admin:
                adminDialog = new SelectAdminDialog(
                        RestaurantFilterActivity.this, adminInfos);
                adminDialog.setSelectAdmin(selectAdminInfo);
                adminDialog.showDialog(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long itemId) {
                        selectAdminInfo = adminInfos[position];
                        filterBean.setSelectAdmin(selectAdminInfo);
                        adminTv.setText(selectAdminInfo.m_sAdminName);
                        adminDialog.dismiss();
                    }
                });
                break;
            case R.id.calendar_layout:
                dateDialog = new SelectDialog(this,
                        SelectDialog.STYLE_DATE_WITHOUT_NOW);
                dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int id) {
                        if (id == R.id.btn_ok) {
                            timeTv.setText(dateDialog.getDateTextInfo());
                            checkInValue = dateDialog.getDateTime();
                            // Restores the hint color, which undoes the red color that a search
                            // without a date applies to this label.
                            int color = timeTv.getHintTextColors().getDefaultColor();
                            timeTv.setTextColor(color);
                        }
                        dateDialog.dismiss();
                    }
                });
                break;
            case R.id.people_layout:
                // The people dialog offers at most 12 people.
                final int maxPlacerCount = 12;
                peopleDialog = new SelectDialog(this, SelectDialog.STYLE_PEOPLE,
                        maxPlacerCount);
                // the label reads "<count> <people>", so the count is the text before the first space
                int currentPeopleCount = Integer.parseInt(peopleTv.getText()
                        .toString()
                        .substring(0, peopleTv.getText().toString().indexOf(" ")));
                peopleDialog.setCurrentItem(currentPeopleCount, 0);
                peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int id) {
                        if (id == R.id.btn_ok) {
                            peopleTv.setText(peopleDialog.getPeopelInfo());
                            peopleCount = peopleDialog.getPeopleCount();
                            filterBean.setPeopleCount(peopleCount);
                        }
                        peopleDialog.dismiss();
                    }
                });
                break;
            // Passes the current selection to the cuisine list. The chosen list comes back in
            // onActivityResult under REQUEST_CODE_CUISINE.
            case R.id.cuisines_layout:
                Intent cuisineIntent = new Intent(this, CuisineListActivity.class);
                cuisineIntent.putExtra("selectedCuisines", (Serializable) selectCuisineList);
                startActivityForResult(cuisineIntent, REQUEST_CODE_CUISINE);
                break;
            case R.id.searchBtn:
                // A search without a date only turns the date label red and leaves the screen
                // open. Nothing is stored or returned.
                if (checkInValue == 0) {
                    timeTv.setTextColor(getResources().getColor(com.dorlanor.R.color.red));
                    break;
                }
                // Stores the filter as a row of type 1 in FilterOperDb before the result is
                // returned.
                DBFilterBean bean = new DBFilterBean();
                bean.setCheckIn(checkInValue);
                bean.setCityId(cityId);
                bean.setAdultCount(peopleCount);
                bean.setType(1);
                // Cuisine ids are stored only for a partial, non-empty selection, joined with
                // commas and no trailing comma. For example, ids 3, 7 and 9 give "3,7,9".
                if (!isSelectedAllCuisines && selectCuisineList != null && selectCuisineList.size() != 0) {
                    String ids = "";
                    for (int i = 0; i < selectCuisineList.size(); i++) {
                        ids += selectCuisineList.get(i).getId();
                        if (i != selectCuisineList.size() - 1)
                            ids += ",";
                    }
                    bean.setCuisineIds(ids);
                }
                bean.setMaxPrice(maxPrice);
                bean.setMinPrice(minPrice);
                bean.setLeftIndex(leftIndex);
                bean.setRightIndex(rightIndex);
                bean.setMaxCoupon(maxDiscount);
                bean.setMinCoupon(minDiscount);
                bean.setCurrencyCode(SettingUtil.getInstance().getCurrency());
                FilterOperDb.getInstance().insert(bean);

                // Copies every edited value back into filterBean, so a later launch with this bean
                // restores the same screen state through getIntentData and initData.
                filterBean.setCheckIn(checkInValue);
                filterBean.setPeopleCount(peopleCount);
                filterBean.setCuisinesFilterList(selectCuisineList);
                filterBean.setSelectedAllCuisines(isSelectedAllCuisines);
                filterBean.setMinDiscount(minDiscount);
                filterBean.setMaxDiscount(maxDiscount);
                filterBean.setMinPrice(minPrice);
                filterBean.setMaxPrice(maxPrice);
                filterBean.setmPoint(mPoint);
                filterBean.setCityId(cityId);
                filterBean.setAdminInfos(adminInfos);
                filterBean.setSelectAdmin(selectAdminInfo);
                filterBean.setThumbLeftIndex(leftIndex);
                filterBean.setThumbRightIndex(rightIndex);
                // The shown center text is saved as the center name, so initData can show it next
                // time without another lookup.
                filterBean.setCenterName(centerTv.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("filterBean", filterBean);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code is accepted as long as data is present and the request code matches. A
        // missing "isSelectedAllCuisine" extra counts as false.
        if (data != null && requestCode == REQUEST_CODE_CUISINE) {
            List<CuisineFilterBean> lsit = (List<CuisineFilterBean>) data.getSerializableExtra("selectedCuisines");
            boolean isSelectedAllCuisines = data.getBooleanExtra("isSelectedAllCuisine", false);
            this.isSelectedAllCuisines = isSelectedAllCuisines;
            selectCuisineList = lsit;
            if (isSelectedAllCuisines) {
                cuisinesSelectTv.setText(com.dorlanor.R.string.sTotal);
            } else {
                String cuisineName = subCuisineName(lsit);
                cuisinesSelectTv.setText(cuisineName);
            }
        }
    }

    /**
     * Joins cuisine names with commas and drops the final comma. For example, names A and B give
     * "A,B". A null or empty list returns "".
     */
    private String subCuisineName(List<CuisineFilterBean> lsit) {
        String text = "";
        if (lsit != null && lsit.size() > 0) {
            int length = lsit.size();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < length; i++) {
                CuisineFilterBean cuisineFilterBean = lsit.get(i);
                String name = cuisineFilterBean.getName();
                // A cuisine without a name falls back to a string resource looked up by its id,
                // with the "Cuisine " prefix removed.
                if (name == null) {
                    name = getString(Tools.getPoiTypeTextId(getResources(),cuisineFilterBean.getId(),getPackageName())).replace("Cuisine ", "");
                }
                buffer.append(name + ",");
            }
            String temp = buffer.toString();
            text = temp.substring(0, temp.length() - 1);
        }
        return text;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each dialog that is currently showing has setWindow called again with this activity
        // after the configuration change.
        if (dateDialog != null && dateDialog.isShowing()) {
            dateDialog.setWindow(this);
        }

        if (peopleDialog != null && peopleDialog.isShowing()) {
            peopleDialog.setWindow(this);
        }

        if (adminDialog != null && adminDialog.isShowing()) {
            adminDialog.setWindow(this);
        }

    }

    /**
     * Unregisters the listener added in getIntentData and resets the shared state flag in case the
     * screen closes while a center pick is pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
}
