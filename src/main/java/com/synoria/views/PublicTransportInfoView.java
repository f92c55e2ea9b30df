/*
 * A sliding panel that holds a ViewPager with one PublicTransportInfoItemView page per route.
 * showPublicTransport stores the routes and builds the adapter around the internal
 * itemClickCallback. Selecting a page posts work to zorroHandler: it makes that route current in
 * CTopWnd, loads the page's segments, redraws the path and tells the caller. Opening or closing
 * the panel swaps the up/down icon on every page the adapter has cached. Item clicks start
 * navigation, toggle the panel or move one page back or forward.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.SubwayNavigationActivity;
import com.synoria.map.adapters.TransportInfoPagerAdapter;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

import java.util.List;

public class PublicTransportInfoView extends UpAndDownRelativeLayout implements ViewPager.OnPageChangeListener{
    private Context mContext;
    private ViewPager viewPage;
    private List<PublicRouteBean> routeList;
    /**
     * Index of the selected page, updated at once in onPageSelected; the previous and next buttons
     * step from it.
     */
    private int showPos;
    /**
     * The caller's callback, which receives only page selections; item clicks go to the internal
     * itemClickCallback.
     */
    private PublicTransportInfoItemView.PublicTransportItemClickCallback transportItemClickCallback;
    private TransportInfoPagerAdapter mAdapter;
    /**
     * Set when navigation is requested and cleared at the end of the posted runnable, so taps in
     * between are ignored.
     */
    private boolean isClick ;

    public PublicTransportInfoView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public PublicTransportInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }
    
    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.public_transport_info_layout, null);
        addView(view);
        viewPage = (ViewPager)view.findViewById(R.id.transport_viewpager);
        viewPage.setOnPageChangeListener(this);
        // Field initializers run before the constructor body, so upAndDownListener is already
        // assigned here.
        setListener(upAndDownListener);
    }
    
    public void showPublicTransport(List<PublicRouteBean> routeList, int showPos,
            PublicTransportInfoItemView.PublicTransportItemClickCallback transportItemCallback) {
        this.routeList = routeList;
        this.showPos = showPos;
        this.transportItemClickCallback = transportItemCallback;
        isOnce(true, false);
        fillView();
    }

    private void fillView() {
        // The adapter receives the internal itemClickCallback, not the caller's, so every item
        // click goes through this view's switch.
        mAdapter = new TransportInfoPagerAdapter(mContext, routeList, itemClickCallback,showPos,this);
        viewPage.setAdapter(mAdapter);
        viewPage.setCurrentItem(showPos);
    }
    public void changeHightLightPos() {
        // Returns the adapter's cached page at showPos, or null when the adapter holds no page for
        // that position.
        PublicTransportInfoItemView infoItemView = (PublicTransportInfoItemView) mAdapter.getView(showPos);
        if (infoItemView != null) {
            infoItemView.changeHightLightItem();
        }

    }
    
    private UpAndDownListener upAndDownListener = new UpAndDownListener() {
        @Override
        public void onClose() {
            if (mAdapter != null) {
                // Theme attributes of the hosting Activity, which means mContext must be an
                // Activity.
                final TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                SparseArray<View> viewList = mAdapter.getViewList();
                int size = viewList.size();
                for (int i = 0; i < size; i++) {
                    // keyAt gives the page position that the adapter used to store each cached
                    // view.
                    int key = viewList.keyAt(i);
                    View currView = mAdapter.getView(key);
                    if (currView != null) {
                        if (currView instanceof PublicTransportInfoItemView) {
                            PublicTransportInfoItemView transportInfoView = (PublicTransportInfoItemView) currView;
                            transportInfoView.setHideImg(typedArray.getDrawable(97));
                        }
                    }
                }
                // Recycled only after every page has taken its drawable.
                typedArray.recycle();
            }
        }

        @Override
        public void onOpen() {
            if (mAdapter != null) {
                final TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                SparseArray<View> viewList = mAdapter.getViewList();
                int size = viewList.size();
                for (int i = 0; i < size; i++) {
                    int key = viewList.keyAt(i);
                    View currView = mAdapter.getView(key);
                    if (currView != null) {
                        if (currView instanceof PublicTransportInfoItemView) {
                            PublicTransportInfoItemView transportInfoView = (PublicTransportInfoItemView) currView;
                            transportInfoView.setHideImg(typedArray.getDrawable(96));
                        }
                    }
                }
                typedArray.recycle();
            }
        }

        @Override
        public void onAssignHeight(int height) {
        }
    };
    
    private PublicTransportInfoItemView.PublicTransportItemClickCallback itemClickCallback = new PublicTransportInfoItemView.PublicTransportItemClickCallback() {
        
        @Override
        public void onPageSelected(int position,Object obj) {

        }
        
        @Override
        public void onClickCallback(int viewId,Object obj,final int modeType) {
            switch(viewId){
            case R.id.transport_to_navi_img:
                // The guard is checked and set here, then reset inside the posted runnable after
                // the intent is handled.
                if (!isClick) {
                    isClick = true;
                    final PublicRouteBean routeBean = (PublicRouteBean) obj;
                    SynoriaApplication.zorroHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Saved before the modeType check, so it is stored even when no
                            // activity starts.
                            SettingUtil.getInstance().saveTransSpecies(4);
                            // Navigation starts only when the highlighted segment's mode type is 4
                            // and a route bean was passed.
                            if (modeType == 4 && routeBean != null) {
                                Intent naviIntent = new Intent();
                                naviIntent.setClass(mContext, SubwayNavigationActivity.class);
                                naviIntent.putExtra("routeBean", routeBean);
                                naviIntent.putExtra("trafficType", 4);
                                ((Activity) mContext).startActivityForResult(naviIntent, 17);
                                
                            }
                            isClick = false;
                        }
                    });
                }
                break;
            case R.id.up_down_hide_show_img:
            case R.id.top_info_view:
                toggle();
                break;
            case R.id.previous_img:
                // Bounds check against showPos; onPageSelected then updates showPos to the new
                // page.
                if(showPos!=0){
                    viewPage.setCurrentItem(showPos-1);
                }
                break;
            case R.id.next_img:
                // routeList must be set, which showPublicTransport does before any page exists.
                if(showPos!=routeList.size()-1){
                    viewPage.setCurrentItem(showPos+1);
                }
                break;
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }

    @Override
    public void onPageSelected(final int position) {
        // The route must be made current in CTopWnd before initDataList queues its own lookup on
        // the same handler, which runs after this runnable.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                PublicRouteBean publicRouteBean = routeList.get(position);
                CTopWnd.SetPublicRouteByIndex(publicRouteBean.nPathId);
                View currView = mAdapter.getView(position);
                if(currView!=null&&currView instanceof PublicTransportInfoItemView){
                    PublicTransportInfoItemView infoView = (PublicTransportInfoItemView)currView;
                    infoView.initDataList();
                }
                CTopWnd.ShowRouteplanPathOnMap();
                if(transportItemClickCallback!=null){
                    transportItemClickCallback.onPageSelected(position, null);
                }
            }
        });
        // Set right away, before the posted work runs, so a quick previous or next tap steps from
        // the new page.
        showPos = position;
    }
    
}
