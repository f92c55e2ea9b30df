/*
 * Shows one saved trip: its points in a draggable list, a header pager of the points' photos that
 * pages itself on a timer, a line of joined point names, and a top bar that turns opaque once the
 * scroll view passes defH. The trip comes from the Intent. Its stored rows are read through
 * OperDb, and getTripPointData turns them into POI ids and RecommendPOIBean data on
 * SynoriaApplication.zorroHandler. mHandler then fills the list, the names and the photos.
 * Dragging, deleting and adding a point picked elsewhere (delivered through the TripLogic
 * listener) rewrite the trip's rows and reload them. Listeners registered in onCreate are removed
 * in onDestroy, and the timer is stopped there.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPhotoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.utils.Consts;
import com.synoria.db.OperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.DeleteTripCallBack;
import com.synoria.map.adapters.MyTripAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VibratorUtil;
import com.synoria.views.CustomViewPager;
import com.synoria.views.InnerScrollView;
import com.synoria.views.MyTriplayoutManger;
import com.synoria.views.SortRecyclerView.DefaultItemTouchHelpCallback;
import com.synoria.views.SortRecyclerView.DefaultItemTouchHelper;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the header, top bar and footer buttons itself. The trip record read in
 * getIntentData must be present for most actions, since its id keys every OperDb query.
 */
public class MyTripDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private RecyclerView recyclerView;
    private TextView tripName,tripNameBold;
    private View tripTopView;
    private InnerScrollView scrollView;
    private View preImg;
    private View nextImg;
    private CustomViewPager tripViewPager;
    private ImageView backView;
    private View editView,editBoldView;
    private View tripContainer;
    private TextView tripTimeText;
    private View noResultView;
    private View footerView;
    private PoiViewPagerAdapter poiViewPagerAdapter;
    private View topDivider;
    private View headerView;
    private TextView tripItemNameView;
    private View addTripPointView;
    /**
     * The trip being shown, read from the "tripRecord" extra and re-read by flushTripInfo after an
     * edit; its id is the parent key of every detail row loaded, deleted or saved here.
     */
    private TripRecordBean tripRecordBean;
    private View tripTopContainer;
    /**
     * Written on zorroHandler by getTripPointData and read on the main thread when
     * GET_TRIP_POINT_DATA arrives; entry i belongs to ids[i].
     */
    RecommendPOIBean[] tripPointData;
    /**
     * POI ids resolved from each row's static info, in the order of the rows passed to
     * getTripPointData; clickRoutePlan sends the latest set to the map.
     */
    private int[] ids;
    /**
     * Stored detail rows for the trip; the field is reassigned on each reload rather than edited
     * in place, and is never left null after initData.
     */
    private List<TripDetailBean> tripDetailBeans = new LinkedList<TripDetailBean>();
    private List<TripPhotoBean> tripPhotos = new LinkedList<TripPhotoBean>();
    /**
     * The very list instance handed to MyTripAdapter, so it is cleared and refilled instead of
     * being replaced; drag order and delete flags live here until saved.
     */
    private List<TripPoiInfoBean> tripPoiInfoBeans = new LinkedList<TripPoiInfoBean>();
    /**
     * localPhotoIds, localPicPath and onLinePath are parallel: the same index describes one photo,
     * and localPhotoIds' size sets page wrapping and arrow visibility.
     */
    private List<Long> localPhotoIds = new LinkedList<Long>();
    private List<String> localPicPath = new LinkedList<String>();
    private List<String> onLinePath =  new LinkedList<String>();
    private MyTripAdapter myTripAdapter;
    private MyTriplayoutManger linearLayoutManager;
    private View finishBtn;
    private View finishView;
    /**
     * Scroll offset in pixels (20 dp through Tools.dp2Px) past which the top bar switches to its
     * opaque form.
     */
    private int defH;
    private View addPointBtn;
    /**
     * Removes a trip point by its list position. The database row to delete is matched by POI id,
     * because the list order may differ from the stored order after dragging.
     */
    DeleteTripCallBack deleteCallBack = new DeleteTripCallBack() {
        @Override
        public void deletePoint(int pos) {
                if (pos != -1 && pos < tripPoiInfoBeans.size()) {
                    TripPoiInfoBean tripPoiInfoBean = tripPoiInfoBeans.get(pos);
                    // The bean is first removed by position, then one further entry equal to it is
                    // removed too if the list still holds one.
                    tripPoiInfoBeans.remove(pos);
                    if (tripPoiInfoBeans.contains(tripPoiInfoBean)) {
                        tripPoiInfoBeans.remove(tripPoiInfoBean);
                    }
                    // Rows are reloaded from the database so the deletion acts on the stored rows,
                    // whose order can differ from the list after a drag.
                    tripDetailBeans = OperDb.getInstance().getTripDetailBeans(tripRecordBean.getId());
                    if (tripDetailBeans != null) {
                        for (int j = 0; j < tripDetailBeans.size(); j++) {
                            // Only the first row with the same POI id is deleted; getTripPointData
                            // then rebuilds ids and tripPointData from the rest and refills the
                            // list when its message arrives.
                            if (tripDetailBeans.get(j).getM_PoiId() == tripPoiInfoBean.m_PoiId) {
                                TripDetailBean tripDetailBean = tripDetailBeans.remove(j);
                                OperDb.getInstance().deleteTripBean(tripDetailBean);
                                getTripPointData(tripDetailBeans);
                                break;
                            }
                        }
                    }
                    // With points left, names and photos are rebuilt from the local list at once;
                    // with none left, delete mode ends and the empty view replaces the trip
                    // content.
                    if (tripPoiInfoBeans.size() > 0) {
                        sortTripName(tripPoiInfoBeans);
                        sortPicture(tripPoiInfoBeans);
                    } else {
                        fillPicture(null);
                        isShowDelete = false;
                        footerView.setVisibility(View.GONE);
                        tripContainer.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                        addTripPointView.setVisibility(View.GONE);
                    }
                    myTripAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * True while delete mode is on: set by a long click, cleared by the finish button or by
     * deleting the last point; fillTripListView carries it onto freshly built beans and the back
     * key checks it.
     */
    private boolean isShowDelete = false;
    InnerScrollView.ScrollViewListener scrollViewListener = new InnerScrollView.ScrollViewListener() {
        @Override
        public void scrollBottom() {

        }
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // A larger t means the content has scrolled further up; for example, if defH came to
            // 40 px, t = 41 takes the opaque branch and t = 40 the transparent one.
            if(t>defH){
                if(tripTopView.getAlpha()!=255){
                    // The themed typed array supplies the back icon for the opaque bar and is
                    // recycled at the end of this block.
                    TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    backView.setImageDrawable(typedArray.getDrawable(31));
                    if (tripName.getVisibility() == View.GONE) {
                        tripName.setVisibility(View.VISIBLE);
                    }
                    if (tripNameBold.getVisibility() == View.VISIBLE) {
                        tripNameBold.setVisibility(View.GONE);
                    }
                    if (editView.getVisibility() == View.GONE) {
                        editView.setVisibility(View.VISIBLE);
                    }
                    if (editBoldView.getVisibility() == View.VISIBLE) {
                        editBoldView.setVisibility(View.GONE);
                    }
                    // Full alpha makes the bar and its divider solid, while the container's own
                    // background is cleared so only the bar's colour shows.
                    tripTopView.getBackground().setAlpha(255);
                    tripTopContainer.setBackgroundColor(Color.TRANSPARENT);
                    topDivider.getBackground().setAlpha(255);
                    typedArray.recycle();
                }
            }else{
                // Below the threshold the bar is see-through: light back icon, bold title and edit
                // views, zero alpha and the transparent gradient background.
                backView.setImageResource(R.drawable.z_back_night);
                if (tripName.getVisibility() == View.VISIBLE) {
                    tripName.setVisibility(View.GONE);
                }
                if (tripNameBold.getVisibility() == View.GONE) {
                    tripNameBold.setVisibility(View.VISIBLE);
                }
                if (editView.getVisibility() == View.VISIBLE) {
                    editView.setVisibility(View.GONE);
                }
                if (editBoldView.getVisibility() == View.GONE) {
                    editBoldView.setVisibility(View.VISIBLE);
                }
                tripTopView.getBackground().setAlpha(0);
                tripTopContainer.setBackgroundResource(R.drawable.poi_top_transparent_bg);
                topDivider.getBackground().setAlpha(0);

            }
        }
    };

    /**
     * Message codes for mHandler; each is sent from another thread (zorroHandler or the timer) so
     * that views are only touched here.
     */
    private final int TRIP_CHANGE = 1;
    private final int GET_TRIP_POINT_DATA = 2;
    private final int NO_SUPPORT_PATH_CALC = 3;
    private final int PAGE_CODE = 4;
    /**
     * Built with no Looper argument while the activity is constructed, so it runs on the main
     * thread's Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRIP_CHANGE:
                    // The in-memory rows, which now include the newly added point, replace all
                    // stored rows for the trip; the reload that follows rebuilds the screen.
                    if (tripRecordBean != null) {
                        OperDb.getInstance().delAllTripDetail(tripRecordBean.getId());
                        OperDb.getInstance().saveAllTripDetail(tripDetailBeans);
                        flushTripPointData();
                    }
                    break;
                case GET_TRIP_POINT_DATA:
                    // A null or empty lookup leaves the list untouched, but a showing dialog is
                    // still dismissed.
                    if (tripPointData != null && tripPointData.length > 0) {
                        fillTripListView(tripPointData);
                        flushTripName(tripPointData);
                        fillPicture(tripPointData);
                    }
                    if(DialogShowLogic.isDialogShowing())
                        DialogShowLogic.dimissDialog();
                    break;
                case NO_SUPPORT_PATH_CALC:
                    // Sent by clickRoutePlan when any point lies where path calculation is
                    // unsupported.
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(mContext,R.string.sPathCalNotSupprt,Toast.LENGTH_SHORT).show();
                        break;
                case PAGE_CODE:
                    // arg1 carries the running page count from AutoPlayTask; it is wrapped here to
                    // the photo count.
                    if (localPhotoIds != null && localPhotoIds.size() > 0) {
                        // With 3 photos and arg1 = 7, 7 % 3 = 1 selects the second page.
                        tripViewPager.setCurrentItem(msg.arg1 % localPhotoIds.size());
                    }
                    break;

            }
        }
    };
    /**
     * Receives a TripDetailBean from TripLogic when a point is chosen after the add flow set
     * STATE_CREATETRIP; the state is reset first, whatever the outcome.
     */
    DataChangeListener changeListener = new DataChangeListener() {
        @Override
        public void onChange(Object o) {
            SynoriaApplication.currState = Consts.STATE_DEFAULT;
            final TripDetailBean tripDetail = (TripDetailBean) o;
            // contains relies on TripDetailBean equality; a point already in the trip only raises
            // a toast and nothing is saved.
            if (tripDetailBeans != null && tripDetailBeans.contains(tripDetail)) {
                Tools.showToast(R.string.sAddedToTrip);
            } else {
                // The lookups run on zorroHandler; the bean is appended there and TRIP_CHANGE
                // brings the save and reload back to the main thread.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] poiId = new int[]{tripDetail.getM_PoiId()};
                        RecommendPOIBean[] recommendPOIBeans = CTopWnd.GetRecommendInfoByPoiIds(poiId);
                        // If no recommendation comes back, the bean is still appended with only
                        // the fields it arrived with.
                        if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
                            RecommendPOIBean recommendPOIBean = recommendPOIBeans[0];
                            tripDetail.setM_strSummary(recommendPOIBean.m_strSummary);
                            tripDetail.setM_PoiId(tripDetail.getM_PoiId());
                            tripDetail.setParentID(tripRecordBean.getId());
                            tripDetail.setPointy(recommendPOIBean.m_fPtY);
                            tripDetail.setM_nPicId(recommendPOIBean.m_lPicId);
                            tripDetail.setM_OrigPoitype(recommendPOIBean.m_OrigPoitype);
                            tripDetail.setM_poiRecommendedType(recommendPOIBean.m_poiRecommendedType);
                            tripDetail.setM_poiSponsorType(recommendPOIBean.m_poiSponsorType);
                            // Static coordinates and name are stored because getTripPointData
                            // later resolves each row's POI id from them rather than from the
                            // stored id.
                            StaticPOIInfo poiInfo = CTopWnd.GetStaticInfoByPoiID(tripDetail.getM_PoiId());
                            if (poiInfo != null) {
                                tripDetail.setM_nStaticLng(poiInfo.m_nStaticLng);
                                tripDetail.setM_nStaticLat(poiInfo.m_nStaticLat);
                                tripDetail.setM_sStaticName(poiInfo.m_sStaticName);
                            }
                        }
                        tripDetailBeans.add(tripDetail);
                        Message message = mHandler.obtainMessage();
                        message.what = TRIP_CHANGE;
                        mHandler.sendMessage(message);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView finds the title views that getIntentData writes, and
        // addHeaderView finds tripContainer and noResultView that initData toggles.
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_my_trip_detail);
        // Registered here and removed in onDestroy, so additions are only received while this
        // screen exists.
        TripLogic.getInstance().addListener(changeListener);
        EventBus.getDefault().register(this);
        mContext = this;
        defH= Tools.dp2Px(mContext,20);
        initView();
        addHeaderView();
        getIntentData();
        initData();
    }



    /**
     * Any tap stops auto-play; a double tap opens a preview at the tapped position, a single tap
     * opens the grid, and both receive tripPhotos and the trip name.
     */
    public void setViewPagerClick() {
        if (poiViewPagerAdapter != null) {
            poiViewPagerAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
                @Override
                public void imageClick(boolean bDoubleClick, int position, List<PhotoInfo> onlinePictures) {
                    stopAutoPlayThread();
                    if (bDoubleClick) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        intent.putExtra("title", tripRecordBean.gettPlaceName());
                        intent.putExtra("isMyTrip", true);
                        // The cast works because tripPhotos is a LinkedList, which is
                        // Serializable.
                        intent.putExtra("tripBeans", (Serializable) tripPhotos);
                        mContext.startActivity(intent);
                    } else {
                        Intent flIntent = new Intent(mContext, ShowImageGridViewActivity.class);
                        flIntent.putExtra("title", tripRecordBean.gettPlaceName());
                        flIntent.putExtra("tripBeans", (Serializable) tripPhotos);
                        flIntent.putExtra("isMyTrip",true);
                        mContext.startActivity(flIntent);
                    }
                }
            });
        }

    }

    @Subscribe
    public void onEventMainThread(CreateTripSuccessEvent event) {
        flushTripInfo();
    }

    public void flushTripInfo() {
        if (tripRecordBean != null) {
            // The record is re-read by id so a renamed trip or changed date shows without
            // reopening the screen.
            tripRecordBean = OperDb.getInstance().getOneTripRecordBean(tripRecordBean.getId());
            tripName.setText(tripRecordBean.gettPlaceName());
            tripNameBold.setText(tripRecordBean.gettPlaceName());
            // Pattern gives day, month and four-digit year separated by dots.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            tripTimeText.setText(sdf.format(new Date(tripRecordBean.getTripTime())));
        }
    }

    /**
     * Initial load: stored rows decide between the trip content and the empty view; an empty trip
     * also gets the placeholder picture.
     */
    public void initData() {
        if (tripRecordBean != null) {
            if (tripDetailBeans != null) {
                tripDetailBeans.clear();
            }
            // The query may return null; an empty list takes its place so later size() and
            // contains() calls hold.
            tripDetailBeans = OperDb.getInstance().getTripDetailBeans(tripRecordBean.getId());
            if (tripDetailBeans == null) {
                tripDetailBeans = new LinkedList<TripDetailBean>();
            }
            if (tripDetailBeans != null && tripDetailBeans.size() > 0) {
                tripContainer.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
                addTripPointView.setVisibility(View.VISIBLE);
                //data from jni
                getTripPointData(tripDetailBeans);
            } else {
                tripContainer.setVisibility(View.GONE);
                addTripPointView.setVisibility(View.GONE);
                tripDetailBeans = new LinkedList<TripDetailBean>();
                noResultView.setVisibility(View.VISIBLE);
                fillPicture(null);
            }
        }
    }

    /**
     * The parameter shadows the field, so the rows used are the list passed in; the lookups run on
     * zorroHandler and the result reaches the main thread as GET_TRIP_POINT_DATA.
     */
    public void getTripPointData(final List<TripDetailBean> tripDetailBeans) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // ids is replaced as a whole, sized to the rows at the time the task runs.
                ids = new int[tripDetailBeans.size()];
                for (int i = 0; i < tripDetailBeans.size(); i++) {
                    TripDetailBean tripDetailBean = tripDetailBeans.get(i);
                    StaticPOIInfo poiInfo = new StaticPOIInfo();
                    poiInfo.m_nStaticLat = tripDetailBean.getM_nStaticLat();
                    poiInfo.m_nStaticLng = tripDetailBean.getM_nStaticLng();
                    poiInfo.m_sStaticName = tripDetailBean.getM_sStaticName();
                    int poiId = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
                    ids[i] = poiId;
                }
                // One call fetches recommendation data for all ids; its order follows ids and so
                // the rows.
                tripPointData = CTopWnd.GetRecommendInfoByPoiIds(ids);
                mHandler.sendEmptyMessage(GET_TRIP_POINT_DATA);
            }
        });
    }

    /**
     * Any touch on the pager stops the timer; returning false lets the pager still handle the
     * swipe.
     */
    private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            stopAutoPlayThread();
            return false;
        }
    };

    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            // Arrows show which way more photos lie: with 3 photos, page 2 shows only the previous
            // arrow, page 0 only the next arrow, page 1 both.
            if (position == (localPhotoIds == null ? 0 : (localPhotoIds.size() - 1))) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Wires the header: the pager with its arrows and touch listener, and the date, route and
     * add-point buttons, all handled in onClick.
     */
    public void addHeaderView() {
        headerView = findViewById(com.synoria.buz.R.id.header_view);
        preImg = headerView.findViewById(com.synoria.buz.R.id.preImg);
        nextImg = headerView.findViewById(com.synoria.buz.R.id.nextImg);
        preImg.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        tripViewPager = (CustomViewPager) headerView.findViewById(com.synoria.buz.R.id.trip_pager);
        tripViewPager.setOnPageChangeListener(viewPageChangeListener);
        tripViewPager.setOnTouchListener(filpperTouchListener);
        tripContainer = findViewById(com.synoria.buz.R.id.trip_container);
        View tripDateNode = headerView.findViewById(com.synoria.buz.R.id.trip_date_note);
        tripDateNode.setOnClickListener(this);
        View routeBtn = headerView.findViewById(com.synoria.buz.R.id.route_plan_view);
        routeBtn.setOnClickListener(this);
        noResultView = findViewById(R.id.no_result_view);
        tripItemNameView = (TextView) headerView.findViewById(com.synoria.buz.R.id.trip_point_name);
        tripTimeText = (TextView) headerView.findViewById(com.synoria.buz.R.id.trip_time_text);
        tripTimeText.setOnClickListener(this);
        addPointBtn = findViewById(com.synoria.buz.R.id.add_trip_place_btn);
        addPointBtn.setOnClickListener(this);
    }

    /**
     * Without a "tripRecord" extra tripRecordBean stays null and initData, flushTripInfo and the
     * database writes do nothing.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            tripRecordBean = (TripRecordBean) intent.getSerializableExtra("tripRecord");
            if (tripRecordBean != null) {
                tripName.setText(tripRecordBean.gettPlaceName());
                tripNameBold.setText(tripRecordBean.gettPlaceName());
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                tripTimeText.setText(sdf.format(new Date(tripRecordBean.getTripTime())));
            }
        }
    }

    /**
     * Rewrites the stored order to match the displayed list: all rows for the trip are deleted,
     * then for each displayed bean the first row with the same POI id is saved. Displayed [B, A]
     * over rows [A, B] saves [B, A]; a bean with no matching row, such as a footer bean, adds
     * nothing. The in-memory tripDetailBeans keeps its previous order.
     */
    public void resortDataBaseTrip(List<TripPoiInfoBean> beans) {
        //sort data in database
        if (tripRecordBean != null) {
            List<TripDetailBean> saveTripData = new LinkedList<TripDetailBean>();
            OperDb.getInstance().delAllTripDetail(tripRecordBean.getId());
            for (int i = 0; i < beans.size();i++){
                TripPoiInfoBean tripPoiInfoBean = beans.get(i);
                for (int j=0; j < tripDetailBeans.size();j++){
                    TripDetailBean tripDetailBean = tripDetailBeans.get(j);
                    if (tripPoiInfoBean.m_PoiId == tripDetailBean.getM_PoiId()){
                        saveTripData.add(tripDetailBean);
                        break;
                    }
                }
            }
            OperDb.getInstance().saveAllTripDetail(saveTripData);
        }
    }

    public void initView() {
        recyclerView = (RecyclerView) findViewById(com.synoria.buz.R.id.trip_recycler);
        // The layout manager has setScrollEnabled(false) and sits inside the outer
        // InnerScrollView.
        linearLayoutManager = new MyTriplayoutManger(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Dragging reorders points through onItemTouchCallbackListener; swiping is off, so
        // onSwiped has nothing to do.
        DefaultItemTouchHelper itemTouchHelper = new DefaultItemTouchHelper(onItemTouchCallbackListener);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        itemTouchHelper.setDragEnable(true);
        itemTouchHelper.setSwipeEnable(false);
        // The adapter shares tripPoiInfoBeans and calls deleteCallBack with a position when a
        // delete mark is tapped.
        myTripAdapter = new MyTripAdapter(mContext, tripPoiInfoBeans,deleteCallBack);
        recyclerView.setAdapter(myTripAdapter);
        myTripAdapter.setOnItemClickListener(new MyTripAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position,boolean isImage) {
                // The position is checked against the list, so a tap beyond the last bean does
                // nothing; both branches pass the whole trip as the result list plus the tapped
                // point, differing only in the SearchLogic method called.
                if (position < tripPoiInfoBeans.size()) {
                    if (isImage){
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(tripPoiInfoBeans, mContext.getString(R.string.sMyTrip)),
                                PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBeans.get(position), mContext.getString(R.string.sMyTrip)), 1, -1);
                    }else{
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(tripPoiInfoBeans, mContext.getString(R.string.sMyTrip)),
                                PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBeans.get(position),mContext.getString(R.string.sMyTrip)), 1, -1);
                    }
                }
            }
        });
        myTripAdapter.setOnItemLongClickListener(new MyTripAdapter.OnLongClickListener() {
            @Override
            public void onItemLongClick(View view, int postiont) {
                // A long click on any item vibrates and turns on delete mode for every item,
                // showing the footer and the finish view.
                VibratorUtil.Vibrate(MyTripDetailActivity.this, 70);
                isShowDelete = true;
                if (tripPoiInfoBeans != null && tripPoiInfoBeans.size() > 0) {
                    for (int i = 0; i < tripPoiInfoBeans.size(); i++) {
                        tripPoiInfoBeans.get(i).isShowDeleteView = true;
                    }
                }
                footerView.setVisibility(View.VISIBLE);
                myTripAdapter.notifyDataSetChanged();
                finishView.setVisibility(View.VISIBLE);
            }
        });
        addTripPointView = findViewById(com.synoria.buz.R.id.add_trip_point);
        addTripPointView.setOnClickListener(this);
        tripName = (TextView) findViewById(com.synoria.buz.R.id.trip_name);
        tripNameBold = (TextView) findViewById(com.synoria.buz.R.id.trip_name_bold);
        backView = (ImageView) findViewById(R.id.btnBack);
        editView = findViewById(com.synoria.buz.R.id.trip_edit);
        editBoldView = findViewById(com.synoria.buz.R.id.trip_edit_bold);
        editBoldView.setOnClickListener(this);
        backView.setOnClickListener(this);
        editView.setOnClickListener(this);
        tripTopView = findViewById(com.synoria.buz.R.id.trip_top_view);
        topDivider = findViewById(com.synoria.buz.R.id.trip_top_divider);
        tripTopContainer = findViewById(com.synoria.buz.R.id.trip_top_container);
        scrollView = (InnerScrollView) findViewById(com.synoria.buz.R.id.trip_scrollview);
        scrollView.setScrollViewListener(scrollViewListener);
        finishView = findViewById(com.synoria.buz.R.id.finish_view);
        finishBtn = findViewById(com.synoria.buz.R.id.finish_btn);
        finishBtn.setOnClickListener(this);
        finishView.setOnClickListener(this);
        footerView = findViewById(com.synoria.buz.R.id.footer_view);
        // The bar starts in its transparent form until the first scroll event.
        setTopInfoAlpha(0);
    }

    private DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener = new DefaultItemTouchHelpCallback.OnItemTouchCallbackListener() {
        /**
         * Callback when the ItemView was swiped.
         *
         * @param adapterPosition The position of ItemView in adapter.
         */
        @Override
        public void onSwiped(int adapterPosition) {

        }

        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            boolean resultFlag = false;
            if (tripPoiInfoBeans != null && tripPoiInfoBeans.size()>0) {
                if (srcPosition < tripPoiInfoBeans.size() && targetPosition < tripPoiInfoBeans.size()) {
                    Collections.swap(tripPoiInfoBeans, srcPosition, targetPosition);
                    myTripAdapter.notifyItemMoved(srcPosition,targetPosition);
                    flushTripId(srcPosition,targetPosition);
                }
                resultFlag = true;
            }
            return resultFlag;
        }

    };


    /**
     * Item views are found by the simpleName tag, so only bound views are relabelled and two
     * points sharing a name resolve to the first match. Labels run "#1" to "#9", then "10" onward
     * without '#'; i = 9 gives "10".
     */
    public void flushTripId(int srcPositon,int targetPositoin){
        for (int i = 0; i < tripPoiInfoBeans.size();i++){
            TripPoiInfoBean tripPoiInfoBean = tripPoiInfoBeans.get(i);
            View viewWithTag = recyclerView.findViewWithTag(tripPoiInfoBean.simpleName);
            if (viewWithTag != null) {
                TextView textView = (TextView) viewWithTag.findViewById(com.synoria.buz.R.id.text_number);
                if (textView != null) {
                    Debuglog.i("!!@@", "tripName Tag is Not null-->" + tripPoiInfoBean.simpleName);
                    if (i+1 <10)
                        textView.setText("#"+(i+1));
                    else
                        textView.setText((i+1)+"");
                }
            }
        }
    }
    /**
     * Rebuilds the adapter's list from POI data; in delete mode the new beans get the delete flag
     * so the marks stay visible.
     */
    public void fillTripListView(RecommendPOIBean[] recommendPOIBeans) {
        tripPoiInfoBeans.clear();
        // The converted beans come from PoiLogic in the same order as the array.
        List<TripPoiInfoBean> beans = PoiLogic.getInstance().recBeans2TripPoiInfos(recommendPOIBeans);
        if (isShowDelete) {
            for (int i = 0; i < beans.size(); i++) {
                beans.get(i).isShowDeleteView = true;
            }
        }
        tripPoiInfoBeans.addAll(beans);
        myTripAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the titles from the POI data into the header's name line, separated by ", ".
     */
    public void flushTripName(RecommendPOIBean[] recommendPOIBeans) {
        StringBuilder stringBuilder = new StringBuilder();
        tripItemNameView.setVisibility(View.VISIBLE);
        for (int i = 0; i < recommendPOIBeans.length; i++) {
            RecommendPOIBean recommendPOIBean = recommendPOIBeans[i];
            stringBuilder.append(recommendPOIBean.m_strTitle);
            if (i != (tripDetailBeans.size() - 1))
                stringBuilder.append(", ");
        }
        tripItemNameView.setText(stringBuilder.toString());
    }

    /**
     * Same name line, built from the local beans after a delete or reorder; ["A", "B", "C"] gives
     * "A, B, C".
     */
    public void sortTripName(List<TripPoiInfoBean> beans) {
        StringBuilder stringBuilder = new StringBuilder();
        tripItemNameView.setVisibility(View.VISIBLE);
        for (int i = 0; i < beans.size(); i++) {
            TripPoiInfoBean tripPoiInfoBean = beans.get(i);
            stringBuilder.append(tripPoiInfoBean.simpleName);
            if (i != (beans.size() - 1))
                stringBuilder.append(", ");
        }
        tripItemNameView.setText(stringBuilder.toString());
    }
    /**
     * Rebuilds the photo pager from the local beans after a delete or reorder, so photos follow
     * the new point order. Only beans with m_lPicId above zero contribute; none leaves the
     * placeholder.
     */
    public void sortPicture(List<TripPoiInfoBean> beans){
        tripPhotos.clear();
        localPhotoIds.clear();
        localPicPath.clear();
        onLinePath.clear();
        preImg.setVisibility(View.GONE);
        nextImg.setVisibility(View.GONE);
        for (int i =0; i < beans.size(); i++){
            TripPoiInfoBean tripPoiInfoBean = beans.get(i);
            if (tripPoiInfoBean.m_lPicId > 0) {
                localPhotoIds.add(tripPoiInfoBean.m_lPicId);
                localPicPath.add(tripPoiInfoBean.m_sZipFullPath);
                onLinePath.add(tripPoiInfoBean.m_sOnlineRelativePath);
            }
        }
        if (localPhotoIds != null && localPhotoIds.size() != 0) {
            long[] photoIdArray = new long[localPhotoIds.size()];
            for (int j = 0; j < localPhotoIds.size(); j++) {
                photoIdArray[j] = localPhotoIds.get(j);
            }
            // A fresh adapter is built each time, rather than updating the old one.
            poiViewPagerAdapter = new PoiViewPagerAdapter(mContext, photoIdArray, 0, null);
            String[] paths = new String[localPicPath.size()];
            if (localPicPath != null && localPicPath.size() > 0) {
                for (int i = 0; i < localPicPath.size(); i++) {
                    paths[i] = localPicPath.get(i);
                }
            }
            String[] onLineArray = new String[onLinePath.size()];
            for (int i  =0; i < onLinePath.size(); i++){
                onLineArray[i] = onLinePath.get(i);
            }
            poiViewPagerAdapter.setLocalPhotoPaths(paths);
            poiViewPagerAdapter.setOnlineRelativePaths(onLineArray);
            setViewPagerClick();
            tripViewPager.setAdapter(poiViewPagerAdapter);
            // The next arrow only appears with two or more photos; the previous arrow waits for
            // the first page change.
            if (localPhotoIds != null && localPhotoIds.size() > 1) {
                nextImg.setVisibility(View.VISIBLE);
            }
            startAutoPlayThread();
        }else{
            setNoPicture();
        }
    }
    /**
     * Rebuilds the photo pager from POI data after a load; null or empty input gives the
     * placeholder image.
     */
    public void fillPicture(RecommendPOIBean[] recommendPOIBeans) {
        if (recommendPOIBeans != null && recommendPOIBeans.length != 0) {
            preImg.setVisibility(View.GONE);
            nextImg.setVisibility(View.GONE);
            tripPhotos.clear();
            localPhotoIds.clear();
            localPicPath.clear();
            onLinePath.clear();
            for (int i = 0; i < recommendPOIBeans.length; i++) {
                RecommendPOIBean recommendPOIBean = recommendPOIBeans[i];
                // Null entries are skipped, so the photo lists can be shorter than the input
                // array.
                if (recommendPOIBean != null && recommendPOIBean.m_nPicId > 0) {
                    localPhotoIds.add(recommendPOIBean.m_lPicId);
                    localPicPath.add(recommendPOIBean.m_sZipFullPath);
                    onLinePath.add(recommendPOIBean.m_sOnlineRelativePath);
                }
            }
            if (localPhotoIds != null && localPhotoIds.size() > 0) {
                long[] photoIdArray = new long[localPhotoIds.size()];
                for (int i = 0; i < localPhotoIds.size(); i++) {
                    photoIdArray[i] = localPhotoIds.get(i);
                }
                poiViewPagerAdapter = new PoiViewPagerAdapter(mContext, photoIdArray, 0, null);
                String[] paths = new String[localPicPath.size()];
                if (localPicPath != null && localPicPath.size() > 0) {
                    for (int i = 0; i < localPicPath.size(); i++) {
                        paths[i] = localPicPath.get(i);
                    }
                }
                // Online paths are set only when present; local paths are always set, possibly as
                // an empty array.
                if (onLinePath != null && onLinePath.size() > 0) {
                    String[] onlineArray = new String[onLinePath.size()];
                    for (int i = 0; i < onLinePath.size(); i++) {
                        onlineArray[i] = onLinePath.get(i);
                    }
                    poiViewPagerAdapter.setOnlineRelativePaths(onlineArray);
                }
                poiViewPagerAdapter.setLocalPhotoPaths(paths);
                setViewPagerClick();
                tripViewPager.setAdapter(poiViewPagerAdapter);
            } else {
                setNoPicture();
            }

            if (localPhotoIds != null && localPhotoIds.size() > 1) {
                nextImg.setVisibility(View.VISIBLE);
            }
            // Auto-play starts here whatever the photo count; startAutoPlayThread itself checks
            // that the pager has more than one child.
            startAutoPlayThread();
        }else{
            setNoPicture();
        }
    }

    public void setNoPicture(){
        // A local adapter with no photo ids and the bg_trip placeholder; the poiViewPagerAdapter
        // field keeps its previous adapter, and both arrows are hidden.
        PoiViewPagerAdapter poiViewPagerAdapter = new PoiViewPagerAdapter(mContext, null, 0, null);
        poiViewPagerAdapter.setLocalPhotoPaths(null);
        poiViewPagerAdapter.setNoPic(true, R.drawable.bg_trip);
        tripViewPager.setAdapter(poiViewPagerAdapter);
        nextImg.setVisibility(View.GONE);
        preImg.setVisibility(View.GONE);
    }

    /**
     * Reload after a stored change; it matches initData except that an empty trip does not reset
     * the picture.
     */
    public void flushTripPointData() {
        if (tripRecordBean != null) {
            if (tripDetailBeans != null) {
                tripDetailBeans.clear();
            }
            tripDetailBeans = OperDb.getInstance().getTripDetailBeans(tripRecordBean.getId());
            if (tripDetailBeans == null) {
                tripDetailBeans = new LinkedList<TripDetailBean>();
            }
            if (tripDetailBeans != null && tripDetailBeans.size() > 0) {
                noResultView.setVisibility(View.GONE);
                tripContainer.setVisibility(View.VISIBLE);
                addTripPointView.setVisibility(View.VISIBLE);
                getTripPointData(tripDetailBeans);
            } else {
                addTripPointView.setVisibility(View.GONE);
                tripDetailBeans = new LinkedList<TripDetailBean>();
                noResultView.setVisibility(View.VISIBLE);
                tripContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Title, edit and date views all open the trip editor with tripFlag 2 and the trip id as
        // parentID.
        int id = view.getId();
        switch (id) {
            case com.synoria.buz.R.id.trip_date_note:
            case com.synoria.buz.R.id.trip_name:
            case com.synoria.buz.R.id.trip_edit:
            case com.synoria.buz.R.id.trip_edit_bold:
            case com.synoria.buz.R.id.trip_edit_name:
            case com.synoria.buz.R.id.trip_time_text:
            case com.synoria.buz.R.id.trip_name_bold:
            Intent createIntent = new Intent(mContext, CreateMyTripActivity.class);
            createIntent.putExtra("tripFlag", 2);
            if (tripRecordBean != null)
                createIntent.putExtra("parentID", tripRecordBean.getId());
            startActivity(createIntent);
            break;
            case com.synoria.buz.R.id.add_trip_place_btn:
            case com.synoria.buz.R.id.add_trip_point:
                // The state marks that a picked point should go to this trip; changeListener
                // resets it when the point arrives, as does onDestroy.
                SynoriaApplication.currState = Consts.STATE_CREATETRIP;
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("isShowMapSelectedBtn", true);
                startActivity(intent);
                break;
            case com.synoria.buz.R.id.finish_btn:
                // Ends delete mode: flags are cleared, footer beans removed, the new order saved
                // through resortDataBaseTrip and names and photos rebuilt. It runs only while in
                // delete mode, so a second tap does nothing.
                if (isShowDelete) {
                    for (int i = 0; i < tripPoiInfoBeans.size(); i++) {
                        tripPoiInfoBeans.get(i).isShowDeleteView = false;
                        isShowDelete = false;
                        if (tripPoiInfoBeans.get(i).isFooterView) {
                            tripPoiInfoBeans.remove(i);
                        }
                    }
                    footerView.setVisibility(View.GONE);
                    sortTripName(tripPoiInfoBeans);
                    resortDataBaseTrip(tripPoiInfoBeans);
                    sortPicture(tripPoiInfoBeans);
                    finishView.setVisibility(View.GONE);
                    addTripPointView.setVisibility(View.VISIBLE);
                    myTripAdapter.notifyDataSetChanged();
                }
                break;
            case com.synoria.buz.R.id.preImg:
                tripViewPager.setCurrentItem((tripViewPager.getCurrentItem() - 1) % (localPhotoIds == null ? 0 : localPhotoIds.size()));
                break;
            case com.synoria.buz.R.id.nextImg:
                // Wraps to the first photo: with 3 photos on page 2, (2 + 1) % 3 = 0.
                tripViewPager.setCurrentItem((tripViewPager.getCurrentItem() + 1) % (localPhotoIds == null ? 0 : localPhotoIds.size()));
                break;
            case R.id.btnBack:
                finish();
                break;
            case com.synoria.buz.R.id.route_plan_view:
                clickRoutePlan();
                break;

        }
    }

    /**
     * With points, every row's pointx/pointy is checked on zorroHandler. Path calculation must
     * hold for all points before the map view style is changed, the trip is shown from ids and
     * MapActivity opens with action "my_trip" and showRoute. Otherwise NO_SUPPORT_PATH_CALC shows
     * a toast. An empty trip opens AddNewTripActivity for this trip instead.
     */
    public void clickRoutePlan() {
        if (tripDetailBeans != null && tripDetailBeans.size() != 0) {
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isSupport = true;
                    int size = tripDetailBeans.size();
                    for (int i = 0; i < size; i++) {
                        TripDetailBean bean = tripDetailBeans.get(i);
                        boolean isSupportedPathCalc = CTopWnd.IsPathCalcSupported((float) bean.getPointx(), (float) bean.getPointy());
                        // The first unsupported point ends the loop, since one such point is
                        // enough to refuse the route.
                        if (!isSupportedPathCalc){
                            isSupport = false;
                            break;
                        }
                    }
                    if (isSupport) {
                        CTopWnd.OnMapViewStyleChanged(3);
                        PositionLogic.hideAllIconOnMap();
                        // ids holds the POI ids from the last getTripPointData run, in stored
                        // order.
                        CTopWnd.ShowTripOnMap(ids);
                        Intent mapintent = new Intent(mContext, MapActivity.class);
                        mapintent.setAction("my_trip");
                        mapintent.putExtra("showRoute",true);
                        startActivity(mapintent);
                    }else{
                        mHandler.sendEmptyMessage(NO_SUPPORT_PATH_CALC);
                    }
                }
            });
        } else {
            Intent mIntent = new Intent(mContext, AddNewTripActivity.class);
            mIntent.putExtra("parentID", tripRecordBean.getId());
            mIntent.putExtra("tripFlag", 2);
            startActivity(mIntent);
        }
    }


    /**
     * Sets the alpha of the bar and divider backgrounds; only 0 and 255 also switch the title,
     * edit and back views, other values leave them as they are.
     */
    public void setTopInfoAlpha(int value) {
        if (tripTopView != null) {
            Drawable drawable = tripTopView.getBackground();
            drawable.setAlpha(value);
            topDivider.getBackground().setAlpha(value);
        }
        if (value == 0) {
            tripTopContainer.setBackgroundResource(R.drawable.poi_top_transparent_bg);
            tripName.setVisibility(View.GONE);
            tripNameBold.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
            editBoldView.setVisibility(View.VISIBLE);
            backView.setImageResource(R.drawable.z_back_night);
        }else if (value ==255){
            tripTopContainer.setBackgroundColor(Color.TRANSPARENT);
            tripNameBold.setVisibility(View.GONE);
            tripName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate registered and stops the timer, so no TripLogic callback, event or
        // page message targets this activity after it is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
        TripLogic.getInstance().removeListener(changeListener);
        stopAutoPlayThread();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean end = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowDelete) {
                // performClick runs onClick's finish branch, which also saves the new order.
                finishBtn.performClick();
            } else {
                end = super.onKeyDown(keyCode, event);
            }
        } else {
            end = super.onKeyDown(keyCode, event);
        }
        return end;
    }

    private AutoPlayTask autoTask;
    /**
     * Replaced by startAutoPlayThread on each start.
     */
    private Timer timer = new Timer();

    /**
     * Runs on the Timer thread, so the page change is sent to mHandler. pagePosition is wrapped by
     * the photo count on the main thread, so with 3 photos it goes 0,1,2,0.
     */
    public class AutoPlayTask extends TimerTask {
        public void run() {
            // obtainMessage puts pagePosition in arg1; the counter is then advanced on the timer
            // thread.
            mHandler.sendMessage(mHandler.obtainMessage(PAGE_CODE, pagePosition, 0));
            pagePosition++;
        }
    }
    /**
     * Stops a second start from scheduling another task while one is running; stopAutoPlayThread
     * clears it.
     */
    private boolean isPlaying = false;
    private int pagePosition = 0;

    public void startAutoPlayThread() {
        // Requires more than one child view in the pager, not more than one adapter page.
        if (tripViewPager.getChildCount() > 1 && !isPlaying) {
            isPlaying = true;
            // Resetting the counter makes the first message select page 0.
            pagePosition = 0;
            if (timer != null) {
                // Any earlier timer is cancelled before being replaced, so only one task posts
                // page messages.
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            autoTask = new AutoPlayTask();
            // The first page message goes out at once, then one every 1500 ms.
            timer.schedule(autoTask, 0, 1500);
        }
    }

    public void stopAutoPlayThread() {
        // Only acts while playing; the timer is cancelled and purged but kept, and the next start
        // replaces it.
        if (isPlaying) {
            isPlaying = false;
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }
    }
}
