/*
 * Lets the user pick a search center and an administrative level for a coupon filter, then hands
 * the edited FilterConditionBean back to the caller. The bean arrives in the "filterBean" extra
 * and fills the center and admin rows; when the search button is pressed, it is written back with
 * the current point, admin list and selection and returned with RESULT_OK. Tapping the center row
 * opens SearchActivity in map-center state, and the new point comes back through the
 * MapCenterLogic listener, which is registered in initView and removed in onDestroy. Native
 * CTopWnd calls run as Runnables on SynoriaApplication.zorroHandler, and their results reach the
 * views through mHandler messages.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SelectAdminDialog;

import java.util.Arrays;

public class CouponFilterActivity extends BaseActivity implements View.OnClickListener{
    private TextView adminTv;
    private View adminLayout;
    private TextView centerTv;
    private TextView topTitle;
    private FilterConditionBean filterBean;
    private MPoint mPoint;
    private AdminInfo[] adminInfos;
    private AdminInfo selectAdminInfo;
    private SelectAdminDialog adminDialog;
    /**
     * Set by the background admin refresh in mDataChangeListener when the new admin list differs
     * from the old one. SET_ADMIN resets the displayed selection only while it is true, then
     * clears it.
     */
    private boolean bChangeAdmin = false;
    private final int SET_NEARBY_TITLE = 1;
    private final int SET_ADMIN = 2;
    /**
     * Created with the default constructor while the activity is built on the main thread, so it
     * runs on the main looper; this is where background results touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    // msg.obj is the center name string from CTopWnd.GetSearchCenterName in
                    // getCenterName.
                    centerTv.setText((String)msg.obj);
                    break;
                case SET_ADMIN:
                    // When the admin list did not change, the row and the current selection are
                    // left as they are.
                    if(bChangeAdmin)
                    {
                        if(adminInfos==null || adminInfos.length==0)
                        {
                            adminLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            adminLayout.setVisibility(View.VISIBLE);
                            // A changed list resets the selection to its first entry, matching
                            // what the background Runnable already chose. It is stored in the bean
                            // so that the search button returns it.
                            selectAdminInfo=adminInfos[0];
                            filterBean.setSelectAdmin(selectAdminInfo);
                            if(selectAdminInfo!=null&&selectAdminInfo.m_sAdminName!=null)
                            {
                                adminTv.setText(selectAdminInfo.m_sAdminName);
                            }
                        }

                    }
                    bChangeAdmin = false;
                    break;
                default:
                    break;
            }

        }

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_filter);
        // initView must run first, because getIntentData writes into the views it looks up.
        initView();
        getIntentData();
    }

    /**
     * Sets the native search center and current admin from the point's x and y before asking for
     * the center name, so the name read afterwards belongs to this point.
     */
    private void getCenterName(final MPoint mPoint){
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,CTopWnd.GetSearchCenterName()));
            }
        });
    }

    private void getIntentData(){
        // The caller must supply this extra, since the calls below use the bean without a null
        // check.
        filterBean = (FilterConditionBean) getIntent().getSerializableExtra("filterBean");
        mPoint = filterBean.getmPoint();
        selectAdminInfo = filterBean.getSelectAdmin();
        adminInfos = filterBean.getAdminInfos();
        // A name already stored in the bean is shown directly. Only when it is absent is the name
        // looked up natively, and only if a point exists.
        if(filterBean.getCenterName() != null){
            centerTv.setText(filterBean.getCenterName());
        }else{
            if(mPoint != null){
                getCenterName(mPoint);
            }
        }
        // With no admin levels the admin row is hidden, so an empty selection dialog can't be
        // opened.
        if(adminInfos==null || adminInfos.length==0) {
            adminLayout.setVisibility(View.GONE);
        }else{
            if(selectAdminInfo!=null&&selectAdminInfo.m_sAdminName!=null)
            {
                adminTv.setText(selectAdminInfo.m_sAdminName);
            }
        }
    }

    private void initView(){
        adminTv = (TextView) findViewById(R.id.textview_admin);
        adminLayout = findViewById(R.id.layout_admin);
        adminLayout.setOnClickListener(this);
        centerTv = (TextView) findViewById(R.id.textview_center);
        topTitle = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        topTitle.setText(com.dorlanor.R.string.sFilter);
        findViewById(R.id.layout_center).setOnClickListener(this);
        findViewById(com.dorlanor.R.id.viewId).setOnClickListener(this);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        // The listener is removed in onDestroy, so center changes are received only while this
        // screen exists.
        MapCenterLogic.getInstance().addListener(mDataChangeListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.dorlanor.R.id.viewId:
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            case R.id.layout_center:
                // state 6: picking a center point on the map
                SynoriaApplication.currState = Consts.STATE_MAP_CENTER;
                Intent mIn = new Intent(CouponFilterActivity.this, SearchActivity.class);
                mIn.putExtra("isShowMapSelectedBtn", true);
                startActivity(mIn);
                break;
            case R.id.layout_admin:
                // The dialog is kept in a field so that onConfigurationChanged can re-attach its
                // window after a configuration change.
                adminDialog = new SelectAdminDialog(CouponFilterActivity.this,adminInfos);
                adminDialog.setSelectAdmin(selectAdminInfo);
                adminDialog.showDialog(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // position indexes adminInfos directly, so the dialog's rows follow the
                        // order of this array.
                        selectAdminInfo=adminInfos[position];
                        filterBean.setSelectAdmin(selectAdminInfo);
                        adminTv.setText(selectAdminInfo.m_sAdminName);
                        adminDialog.dismiss();
                    }
                });
                break;
            case R.id.search_btn:
                Intent intent=new Intent();
                // The admin list refreshed by the listener is held only in the field until here.
                // Copying all three values makes the returned bean match what the screen shows.
                filterBean.setmPoint(mPoint);
                filterBean.setAdminInfos(adminInfos);
                filterBean.setSelectAdmin(selectAdminInfo);
                intent.putExtra("filterBean",filterBean);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private DataChangeListener mDataChangeListener = new DataChangeListener() {
        @Override
        public void onChange(Object object) {
            // An incoming center ends the map-center state that was set when the center row was
            // tapped.
            SynoriaApplication.currState = Consts.STATE_DEFAULT;
            CenterMapBean mCenter = (CenterMapBean)object;
            // A point equal to the current one only marks the center as unchanged. A new point is
            // stored in the field and the bean and passed to CTopWnd.SetPosition before the admin
            // levels are read.
            if(mPoint != null && mPoint.equals(mCenter.mPoint)){
                filterBean.setCenterChange(false);
            }else {
                filterBean.setCenterChange(true);
                mPoint = mCenter.mPoint;
                filterBean.setmPoint(mPoint);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
            }
            SynoriaApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    AdminInfo[] newAdminInfo=CTopWnd.GetAdminLevels();
                    // Arrays.equals compares the length and each element with equals, so the same
                    // levels in the same order, or null against null, count as unchanged and keep
                    // the user's selection. An old list of two levels and a new list of three
                    // gives bChangeAdmin true and selects adminInfos[0].
                    bChangeAdmin=!Arrays.equals(newAdminInfo, adminInfos);
                    adminInfos = newAdminInfo;
                    if(adminInfos==null || adminInfos.length==0)
                    {
                        selectAdminInfo = null;
                    }
                    else if(bChangeAdmin) {
                        selectAdminInfo = adminInfos[0];
                    }
                    // Sent even when nothing changed, so the handler always clears bChangeAdmin.
                    mHandler.sendEmptyMessage(SET_ADMIN);
                }
            });
            // The name from the event is shown and stored at once, without waiting for the
            // background admin refresh.
            centerTv.setText(mCenter.centerMapName);
            filterBean.setCenterName(mCenter.centerMapName);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a dialog that is currently showing needs its window laid out again for the new
        // configuration.
        if(adminDialog != null && adminDialog.isShowing()){
            adminDialog.setWindow(CouponFilterActivity.this);
        }
    }
}
