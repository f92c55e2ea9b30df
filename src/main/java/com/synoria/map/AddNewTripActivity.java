/*
 * Lets the user build or edit a trip of up to six places on the shared map view, then saves it to
 * the database. The app's map surface is placed in this screen, and its gesture callback shows
 * tapped POIs as pages in a bottom bar. A new place comes from the add icon on that bar or from a
 * TripLogic change event. Extra POI data for it is read through CTopWnd on zorroHandler, and the
 * finished TripDetailBean returns through mHandler, which appends it to mTripList and rebinds the
 * list adapter. Leaving with the back button or back key calls saveTrip when a name is entered;
 * saveTrip writes the record and replaces all of its detail rows. The trip date lives as
 * dd.MM.yyyy text in tripDateTv and is parsed back when saving.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.utils.Consts;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.AddTripDragAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.ViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CusGLSurfaceView;
import com.dorlanor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The order of mTripList becomes each detail's rank on save. parentId is -1 for a new trip and the
 * stored trip's id when editing.
 */
public class AddNewTripActivity extends BaseMapActivity implements View.OnClickListener {
    /**
     * saveTrip fills and writes this record. getIntentData reads the stored record into a local of
     * the same name, so this field only holds what saveTrip sets.
     */
    TripRecordBean tripRecord = new TripRecordBean();
    /**
     * Places in the trip in display order. The add paths and setAddBtnIsShow keep it at MAX_LIST
     * entries or fewer.
     */
    List<TripDetailBean> mTripList = new ArrayList<TripDetailBean>();
    /**
     * Holds the last bean delivered by changeListener. The TRIP_CHANGE handler completes and
     * appends this shared field, so it must still hold that bean when the message is handled.
     */
    TripDetailBean tripDetail = new TripDetailBean();
    private EditText tripNameEdit;
    private TextView tripDateTv;
    private ListView listView;
    private ImageView hide_img;
    private RelativeLayout tripLinearLayout;
    /**
     * Trip size limit. At six places the add-place entry hides and map clicks stop opening the
     * bottom bar.
     */
    private final int MAX_LIST = 6;
    /**
     * Dialog id that onCreateDialog turns into a date picker.
     */
    private final int SHOW_DATE = 1;
    /**
     * Marks a missing parentID extra, meaning a new trip. saveTrip compares parentId with the same
     * value -1.
     */
    private final int DEFAULT_INTENT = -1;
    private Date date;
    int parentId;
    private int tripFlag;
    private AddTripDragAdapter mAdapter;

    /**
     * Registered with TripLogic in onCreate and removed in onDestroy. A bean already in the list,
     * by its equals, only shows a toast. Otherwise static POI info and the tour description are
     * read on zorroHandler, and the description is passed back as a TRIP_CHANGE message.
     */
    DataChangeListener changeListener = new DataChangeListener(){

        @Override
        public void onChange(Object obj) {
            tripDetail =  (TripDetailBean) obj;
            if(mTripList != null && mTripList.contains(tripDetail)){
                Toast.makeText(AddNewTripActivity.this, R.string.sAddedToTrip, Toast.LENGTH_SHORT).show();
            }else{
                SynoriaApplication.zorroHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Static info is optional. When CTopWnd returns null, the bean keeps its
                        // own static name, coordinates and online flag.
                        StaticPOIInfo curStaticPou = CTopWnd.GetStaticInfoByPoiID(tripDetail.getM_PoiId());
                        if(curStaticPou != null){
                            tripDetail.setM_sStaticName(curStaticPou.m_sStaticName);
                            tripDetail.setM_nStaticLng(curStaticPou.m_nStaticLng);
                            tripDetail.setM_nStaticLat(curStaticPou.m_nStaticLat);
                            tripDetail.setbOnlinePOI(false);
                        }
                        TripPoiInfoBean info = CTopWnd.GetTourPoiDescById(tripDetail.getM_PoiId());
                        // The handler copies the picture id and summary from this object into
                        // tripDetail before appending it.
                        mHandler.sendMessage(mHandler.obtainMessage(TRIP_CHANGE, info));
                    }
                });
            }
        }
    };

    /**
     * Set once a drag passes the distance threshold, so that the matching up event restores the
     * hidden controls.
     */
    private boolean isMove = false;
    // callback
    private GestureCallBack gesture = new GestureCallBack() {
        @Override
        public void callBack(int eventCode, int emMode, MotionEvent event)
        {
            switch(eventCode)
            {
            // Any touch-down records the start point used for drag distance and collapses the trip
            // list to its hide_img handle.
            case MotionEvent.ACTION_DOWN:	
            case MotionEvent.ACTION_POINTER_DOWN:
                lastX = event.getX();
                lastY = event.getY();		
                showAddMenu(false);
                break;	
            case MotionEvent.ACTION_MOVE:		
                // Only these four mode codes count toward a drag. Moves in other modes leave the
                // overlay as it is.
                if (emMode == 3 || emMode == 5 || emMode == 4 || emMode == 2){
                    float disx = event.getX() - lastX;
                    float disy = event.getY() - lastY;

                    // This is the straight-line distance from the down point. A move of 9 across
                    // and 12 down gives exactly 15, which does not pass the test. A move of 12 and
                    // 12 gives about 17 and hides the controls.
                    float dis = (float) Math.sqrt(disx*disx + disy*disy);	

                    if (dis > 15){
                        // Calls SetPosStyle(2) and hides the container and title while the map is
                        // being dragged.
                        CTopWnd.SetPosStyle(2);						
                        isMove = true;
                        all_rel.setVisibility(View.GONE);
                        title.setVisibility(View.GONE);
                    }				
                }			
                break;			
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // After a drag the recenter button is shown. Its click handler hides it again and
                // resets the map style.
                if (isMove){
                    all_rel.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    recenterView.setVisibility(View.VISIBLE);
                    isMove = false;
                }
                break;
            }
        }

        @Override
        public void callResult( Object result, boolean bLongPress ) {
            boolean bShowingBottom = false;
            if(tripBottmLayout != null && tripBottmLayout.getVisibility() == View.VISIBLE)
                bShowingBottom = true;
            SearchResultItem[] clickItem = (SearchResultItem[]) result;
            boolean bHasPoi = false;
            // check whether any clicked item is a POI
            if(clickItem != null )
            {
                for(int i = 0; i < clickItem.length; i++)
                {
                    if(clickItem[i].m_poiId != 0)
                    {
                        bHasPoi = true;
                        break;
                    }
                }		
            }

            boolean bHasResult = false;
            // A result counts when the bar is showing and some item is a POI. It also counts when
            // the click is a long press or the bar is hidden, provided result is non-null.
            // Example: with the bar visible, a short tap whose items all have m_poiId 0 gives
            // false, so the bar closes.
            if(bShowingBottom && bHasPoi || ((bLongPress || !bShowingBottom) && result  != null))
            {
                bHasResult = true;
            }

            if(!bHasResult){
                // With no result, a visible bar is hidden, the flag at the last shown item is
                // cleared, and the page list is dropped.
                if(tripBottmLayout.getVisibility()==View.VISIBLE){
                    tripBottmLayout.setVisibility(View.GONE);
                    if(mInfoItem != null)
                        MapLogic.setFlagPositionNoRefresh(false, 8, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
                    mInfoBarList = null;
                }
            }else{
				// When the trip is full, the click is ignored and any open bar stays as it was.
				if(mTripList != null && mTripList.size() == MAX_LIST){
					return;
				}else{
					SearchResultItem[] items = (SearchResultItem[]) result;
					mInfoBarList = new ArrayList<InfoBarItem>();
					List<SearchResultItem> searchList = Arrays.asList(items);
					// The conversion replaces the empty list made just above. get(0) requires it
					// to hold at least one item, which becomes the current item.
					mInfoBarList = PoiLogic.getInstance().searchResult2InforbarList(searchList, 0L,"");
					mInfoItem = mInfoBarList.get(0);
					showDetailView(mInfoBarList, mInfoBarList.get(0));
				}
            }

        }

        @Override
        public void onScrollEnd() {

        }

        @Override
        public void clickSubway() {

        }

        @Override
        public void upCallBack(int emMode) {

        }

        @Override
        public void onRotating() {

        }

        @Override
        public void doubleClick() {

        }
    };

    /**
     * Date picker state. month is zero-based as in Calendar, so showDateText adds one.
     */
    int day, month, year;
    private View addBtn;
    private View leftBtn;
    private View rightBtn;
    private View tripBottmLayout;
    private ViewPager tripViewPager;
    private ViewPagerAdapter pagerAdapter;
    private InfoBarItem mInfoItem;
    float lastX,lastY;
    /**
     * Items behind the bottom-bar pages, indexed the same way as the ViewPager pages. It is null
     * after the bar closes with no result.
     */
    private List<InfoBarItem> mInfoBarList;
    private RelativeLayout all_rel;
    private View addNewPlace;
    private FrameLayout mMapContainer;
    private View title;
    private View recenterView;
    /**
     * What-codes for mHandler. GET_PITCURE_ID carries a finished TripDetailBean, and TRIP_CHANGE
     * carries a TripPoiInfoBean for tripDetail.
     */
    private final int HIDE_RECENTER = 3;
    private final int REFRESH_ANGLE = 4;
    private final int GET_PITCURE_ID = 5;
    private final int TRIP_CHANGE = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. findView binds the views that init and getIntentData write
        // to. getIntentData runs after init, so a stored trip's date replaces today's.
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.trip_edit);
        SetTitleText(R.string.sEditMyTrip);
        findView();
        init();
        getIntentData();
        TripLogic.getInstance().addListener(changeListener);
        // Passes -1 to both engine setters on zorroHandler, the same place the other CTopWnd calls
        // run.
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                CTopWnd.SetPoiShowType(-1);
                CTopWnd.SetSearchedPoiId(-1);
            }
        });
    }

    /**
     * Hides the add-place entry exactly when the list holds MAX_LIST places. It runs after each
     * list change and from the adapter callback.
     */
    public void setAddBtnIsShow(){
        if (mTripList!=null && mTripList.size() == MAX_LIST) {
            addNewPlace.setVisibility(View.GONE);
        } else
            addNewPlace.setVisibility(View.VISIBLE);
    }

    /**
     * A parentID extra switches to edit mode: the trip's details and record are loaded, its name
     * and date shown, and a fresh adapter bound. tripFlag defaults to 1 and only selects the back
     * behaviour.
     */
    private void getIntentData(){
        Intent intent = getIntent();
        parentId = intent.getIntExtra("parentID", DEFAULT_INTENT);
        tripFlag = intent.getIntExtra("tripFlag", 1);
        //edit
        if(parentId != DEFAULT_INTENT){
            mTripList = OperDb.getInstance().getTripDetailBeans(parentId);
            if(mTripList == null)
                mTripList = new ArrayList<TripDetailBean>();
            // This local hides the field of the same name. saveTrip later writes the field's
            // record under parentId with the current name and date.
            TripRecordBean tripRecord = OperDb.getInstance().getOneTripRecordBean(parentId);
            if(tripRecord != null){
                tripNameEdit.setText(tripRecord.gettPlaceName());
                // Uses the same dd.MM.yyyy pattern as showDateText, so saveTrip can parse the text
                // back.
                SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.yyyy");
                tripDateTv.setText(sdf.format(new Date(tripRecord.getTripTime())));         
            }
            setAddBtnIsShow();
            listView.setAdapter(new AddTripDragAdapter(this, mTripList, listView, callback));
        }  
    }
    /**
     * Binds views and click listeners. mAdapter is built over mTripList as it stands at this
     * point, and onConfigurationChanged uses it only to size the list view.
     */
    private void findView(){
        tripNameEdit = (EditText) findViewById(com.synoria.buz.R.id.trip_edit_name);
        tripNameEdit.requestFocus();
        tripNameEdit.requestFocusFromTouch();
        tripDateTv = (TextView) findViewById(com.synoria.buz.R.id.trip_edit_date);
        listView = (ListView) findViewById(com.synoria.buz.R.id.listView);
        hide_img = (ImageView) findViewById(com.synoria.buz.R.id.hide_img);
        tripLinearLayout = (RelativeLayout) findViewById(com.synoria.buz.R.id.list_rel);
        mMapContainer = (FrameLayout)findViewById(com.synoria.buz.R.id.map_container_fra);
        recenterView = findViewById(com.synoria.buz.R.id.recenter);
        all_rel = (RelativeLayout) findViewById(com.synoria.buz.R.id.all_container_rel);
        title = findViewById(R.id.title);
        addNewPlace = findViewById(com.synoria.buz.R.id.add_new_place);
        tripBottmLayout = findViewById(com.synoria.buz.R.id.rl_trip_bottom_layout);
        leftBtn = findViewById(com.synoria.buz.R.id.trip_left_btn);
        rightBtn = findViewById(com.synoria.buz.R.id.trip_right_btn);
        addBtn = findViewById(com.synoria.buz.R.id.add_trip_icon);
        tripViewPager= (ViewPager) findViewById(com.synoria.buz.R.id.trip_viewpager);
        tripViewPager.setOnPageChangeListener(pageListener);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        recenterView.setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.trip_edit_finish).setOnClickListener(this);
        tripDateTv.setOnClickListener(this);
        tripDateTv.setOnClickListener(this);
        hide_img.setOnClickListener(this);
        addNewPlace.setOnClickListener(this);
        
        mAdapter = new AddTripDragAdapter(this, mTripList, listView, callback);
    }

    /**
     * With tripFlag 1, an empty name and no places just closes, an empty name with places blocks
     * with a toast, and a filled name saves and closes. With tripFlag 2, a name is required before
     * saving. Other flag values do nothing on back.
     */
    @Override
    public void onClickBack(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                if(tripFlag == 1 ){//添加Trip
                    if (tripNameEdit.getText().toString().equals("")) {
                        if (mTripList.size() > 0) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.sEnterTripNameTip,
                                    Toast.LENGTH_LONG).show();
                        }else {
                            finish();
                        }
                        return;
                    }else {
                        saveTrip();
                        finish();
                    }
                    
                }else if(tripFlag == 2){//编辑Trip
                    if(tripNameEdit.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(), R.string.sEnterTripNameTip, Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        saveTrip();
                        finish();
                    }
                }
                break;
            default:
                // Any other view routed here collapses the trip list.
                showAddMenu(false);
                break;
        }
    }
      
    /**
     * The adapter reports list changes by index, but only the add-place visibility is refreshed.
     */
    private ClickCallBack callback = new ClickCallBack() {

        @Override
        public void onCallBack(int index) {
            setAddBtnIsShow();
        }
    };
    /**
     * Starts the date at today and puts the shared map surface in this screen's container at index
     * 0, so the overlays draw above it. It then opens the trip list.
     */
    private void init(){
        Calendar d = Calendar.getInstance();
        Date myDate = new Date();
        d.setTime(myDate);
        year = d.get(Calendar.YEAR);
        month = d.get(Calendar.MONTH);
        day = d.get(Calendar.DAY_OF_MONTH);
        showDateText(year, month, day);
        mMapContainer = (FrameLayout)findViewById(com.synoria.buz.R.id.map_container_fra);
        CusGLSurfaceView mapView = SynoriaApplication.getInstance().getSurfaceView();
        mapView.setGestureCallBack(gesture,this,false);
        mMapContainer.addView(mapView,0);
        showAddMenu(true);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(mMapContainer != null && mMapContainer.getChildCount() == 0){
            CusGLSurfaceView mapView = SynoriaApplication.getInstance().getSurfaceView();
            mapView.setGestureCallBack(gesture,this,false);
            mMapContainer.addView(mapView,0);
        }
        SynoriaApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                CTopWnd.OnMapViewStyleChanged(2);
            }
        });
        MapLogic.exitNaviStyle(true);
    }
    /**
     * Page of the item passed to showDetailView. It keeps its previous value when no page name
     * matches.
     */
    private int currItem=0;

    /**
     * Builds one page per item with its name and icon, selects the page whose m_strResultText
     * equals the item's, and posts a flag at that item. With an empty list no pager is set and
     * both arrows hide.
     */
    private void showDetailView(List<InfoBarItem> itemList, final InfoBarItem item) {
        if(tripBottmLayout.getVisibility() == View.GONE)
            tripBottmLayout.setVisibility(View.VISIBLE);
        List<View> views  = new ArrayList<View>();
        if(itemList.size() > 0){
            int count = itemList.size();
            for (int i = 0; i < count; i++) {
                InfoBarItem tempItem = itemList.get(i);
                View view = getLayoutInflater().inflate(com.synoria.buz.R.layout.detail_tv, null);
                TextView poiName = (TextView) view.findViewById(com.synoria.buz.R.id.poi_name);
                ImageView poiImg = (ImageView) view.findViewById(com.synoria.buz.R.id.poi_img);
                poiName.setText(tempItem.m_strSimpleName);
                // Without a small picture id, the icon comes from a type resource. The plain one
                // is used when DateUtils.isDayNight() is true or the type is a sponsor type,
                // otherwise the one with suffix _w.
                if(tempItem.m_nSmallPicId == 0){
                    if(DateUtils.isDayNight()){
                        poiImg.setImageResource(Tools.getPoiTypeWithSubImgId(getResources(), tempItem.m_poiSponsorType, 
                                tempItem.m_iconName, getPackageName(),""));
                    }else if(Constant.isSponsorType(tempItem.m_poiSponsorType)){
                        poiImg.setImageResource(Tools.getPoiTypeWithSubImgId(getResources(), tempItem.m_poiSponsorType, 
                                tempItem.m_iconName, getPackageName(),""));
                    }else{
                        int resId = Tools.getPoiTypeWithSubImgId(getResources(), tempItem.m_poiSponsorType, 
                                tempItem.m_iconName, getPackageName(),"_w");
                        poiImg.setImageResource(resId);
                    }
                }else{
                    // A non-zero picture id loads the bitmap from the item's zip path, using
                    // screen density truncated to int. A null bitmap leaves the view's default
                    // image.
                    Bitmap itemBitmap = Tools.getZipPicByZipPath(tempItem.m_nSmallPicId, tempItem.m_sZipFullPath,(int)getResources().getDisplayMetrics().density);
                    if(itemBitmap != null){
                        poiImg.setImageBitmap(itemBitmap);
                    }
                }
                views.add(view);
                // If several items share the text, the last match wins.
                if(itemList.get(i).m_strResultText.equals(item.m_strResultText)){
                    currItem = i;
                }
            }
            pagerAdapter = new ViewPagerAdapter(views);
            tripViewPager.setAdapter(pagerAdapter);
            tripViewPager.setCurrentItem(currItem);
            SynoriaApplication.zorroHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    setPostion((float) item.m_fx,(float) item.m_fy);
                }
            });
        }
        judgeIsShowSildeBtn(views.size(), currItem);
    }

    /**
     * Shows an arrow only where a neighbouring page exists. Example: 3 pages at position 2 shows
     * left and hides right, and 1 page hides both.
     */
    private void judgeIsShowSildeBtn(int viewCount, int currPosition) {
        if(viewCount >1){
            if(currPosition==0){
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
            }else if(currPosition==viewCount-1){
                leftBtn.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.GONE);
            }else{
                leftBtn.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
            }
        }else{
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
        }
    }
    public void setPostion(float x,float y){
        MapLogic.setFlagPositionNoRefresh(true,8, x, y);
    }

    /**
     * Keeps mInfoItem and the map flag in step with the visible page. mInfoBarList must still
     * match the pager's pages.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            judgeIsShowSildeBtn(pagerAdapter.getCount(), index);
            mInfoItem = mInfoBarList.get(index);
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the runnable runs, so after a quick second swipe the
                    // flag goes to the newer item.
                    setPostion((float) mInfoItem.m_fx,(float) mInfoItem.m_fy);
                }
            });
            
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(tripFlag == 1 ){//添加Trip
                if (tripNameEdit.getText().toString().equals("")) {
                    if (mTripList.size() > 0) {
                        Toast.makeText(getApplicationContext(),
                                R.string.sEnterTripNameTip,
                                Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                else {
                    saveTrip();
                }
            }else if(tripFlag == 2){//编辑Trip
                if(tripNameEdit.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), R.string.sEnterTripNameTip, Toast.LENGTH_LONG).show();
                    return true;
                }else{
                    saveTrip();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the record, then stamps each detail with the trip id and its list index as rank.
     * Finally it deletes and rewrites all details, so the stored order matches the list.
     */
    private void saveTrip() {
        tripRecord.settPlaceName(tripNameEdit.getText().toString());
        // Parses the dd.MM.yyyy text back to milliseconds. The text comes from showDateText,
        // getIntentData or onActivityResult.
        tripRecord.setTripTime(DateUtils.timeStr2Millisecond(tripDateTv.getText().toString(),DateUtils.TIME_FORMAT_TWO));
        if(parentId == -1){
            // For a new trip the insert returns the new row id, which is narrowed to int for the
            // details.
            long id = OperDb.getInstance().saveTripRecord(tripRecord);
            if(mTripList != null && mTripList.size()>0){
                int count = mTripList.size();
                for(int i = 0; i < count; i++){
                    mTripList.get(i).setParentID((int)id);
                    mTripList.get(i).setRank(i);
                }
            } 
        }else{
            OperDb.getInstance().saveTripRecord(tripRecord,parentId);
          if(mTripList != null && mTripList.size()>0){
                int count = mTripList.size();
                for(int i = 0; i < count; i++){
                    mTripList.get(i).setParentID(parentId);
                    mTripList.get(i).setRank(i);
                }
            }
        }
        // Replacing every row makes the stored details equal to mTripList, including removals and
        // order.
        OperDb.getInstance().delAllTripDetail(parentId);
        OperDb.getInstance().saveAllTripDetail(mTripList);
    }
    /**
     * Asks whether to leave. Yes finishes the activity, and No only closes the dialog.
     */
    private void creatDialogOfExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sExitEdit)
                .setPositiveButton(getString(R.string.sYes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.sNo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Switches between the expanded trip list and the small hide_img handle, so exactly one of
     * them is visible.
     */
    private void showAddMenu(boolean isshow){
        if(isshow){
            tripLinearLayout.setVisibility(View.VISIBLE);
            hide_img.setVisibility(View.GONE);
        }else{
            tripLinearLayout.setVisibility(View.GONE);
            hide_img.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case SHOW_DATE:
            return new DatePickerDialog(this, mDateSetListener, year, month, day);
        }
        return null;
    }
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
            new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                int selected, int selectedDay) {
            // The picker's month is zero-based. It is stored unchanged and shifted by
            // showDateText.
            year = selectedYear;
            month = selected;
            day = selectedDay;
            // set selected date into textview
            showDateText(year, month, day);
        }
    };
    /**
     * Writes a two-digit day, a two-digit one-based month and then the year, joined by dots.
     * Example: day 5 and zero-based month 0 give "05.01." followed by the year.
     */
    private void showDateText(int year2, int month2, int day2) {
        String date = String.format("%02d", day2)+".";
        date += String.format("%02d",month2+1)+".";
        date += year2;
        tripDateTv.setText(date);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the list view height after a configuration change, using the adapter built in
        // findView.
        mAdapter.setListViewHeightBasedOnChildren(listView);
    }
    @Override
    protected void onDestroy() {
        // Clears the map flag, resets the global state set by the add-place entry, and unregisters
        // the listener so TripLogic stops calling into this activity.
        super.onDestroy();
        if(mInfoItem != null){
            MapLogic.setFlagPositionNoRefresh(false, 8, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
        }
        SynoriaApplication.currState =Consts.STATE_DEFAULT;
        TripLogic.getInstance().removeListener(changeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case com.synoria.buz.R.id.trip_edit_date:
            // Opens the calendar with the last returned Date, which is null until one returns.
            // Request code 0 is handled in onActivityResult.
            Intent trip = new Intent(this,
                    TripCalendarActivity.class);
            trip.putExtra("date", date);
            startActivityForResult(trip, 0);
            break;
        case com.synoria.buz.R.id.recenter:
            // Hides the button, returns the map to its default style and refreshes it.
            recenterView.setVisibility(View.GONE);
            MapLogic.backToDefaultStyle();
            MapLogic.refreshMap();
            break;
        case com.synoria.buz.R.id.hide_img:
            showAddMenu(true);
            break;
        case com.synoria.buz.R.id.add_new_place:
            // Marks the app state as trip creation before opening search. onDestroy resets it.
            SynoriaApplication.currState = Consts.STATE_CREATETRIP;
            Intent intent = new Intent(this,SearchActivity.class);
            startActivity(intent);
            break;
        case com.synoria.buz.R.id.trip_left_btn:
            // The arrows move the pager by one page. The page listener then updates the arrows and
            // the flag.
            int curr=tripViewPager.getCurrentItem();
            tripViewPager.setCurrentItem(curr-1);
            break;
        case com.synoria.buz.R.id.trip_right_btn:
            int currItem=tripViewPager.getCurrentItem();
            tripViewPager.setCurrentItem(currItem+1);
            break;
        case com.synoria.buz.R.id.add_trip_icon:
            // Builds a probe bean from the current page to test for a duplicate with the list's
            // equals. Then it checks whether this POI type may be added.
            final InfoBarItem item = mInfoBarList.get(tripViewPager.getCurrentItem());
            final TripDetailBean detailBean = new TripDetailBean();
            detailBean.setM_PoiId(item.m_nPoiId);
            detailBean.setName(item.m_strResultText);
            detailBean.setM_OrigPoitype(item.m_OrigPoitype);
            detailBean.setM_poiRecommendedType(item.m_poiRecommendedType);
            detailBean.setM_poiSponsorType(item.m_poiSponsorType);
            detailBean.setPointx(item.m_fx);
            detailBean.setPointy(item.m_fy);
            if (mTripList != null && mTripList.contains(detailBean)) {
                Toast.makeText(AddNewTripActivity.this,
                        R.string.sAddedToTrip, Toast.LENGTH_SHORT)
                        .show();
            }else if(!Constant.isAllowAddToTrip(item.m_nPoiId, item.m_OrigPoitype)){
                Toast.makeText(AddNewTripActivity.this,
                        R.string.sCanNotAddTrip, Toast.LENGTH_SHORT).show();
            }
            else {
                // Reads the tour description and static info on zorroHandler into a new bean and
                // hands it to mHandler as GET_PITCURE_ID.
                SynoriaApplication.zorroHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        TripPoiInfoBean info = CTopWnd.GetTourPoiDescById(item.m_nPoiId);
                        TripDetailBean detailBean = new TripDetailBean();
                        detailBean.setM_nPicId(info.m_lPicId);
                        detailBean.setM_strSummary(info.m_strSummary);
                        detailBean.setM_PoiId(item.m_nPoiId);
                        detailBean.setName(item.m_strResultText);
                        detailBean.setM_OrigPoitype(item.m_OrigPoitype);
                        detailBean.setM_poiRecommendedType(item.m_poiRecommendedType);
                        detailBean.setM_poiSponsorType(item.m_poiSponsorType);
                        detailBean.setPointx((float) item.m_fx);
                        detailBean.setPointy((float) item.m_fy);
                        detailBean.setSimpleName(item.m_strSimpleName);
                        detailBean.setRank(0);
                        // The bean is added to the list on the UI thread, after its static fields
                        // are filled in.
                        StaticPOIInfo curStaticPou = CTopWnd.GetStaticInfoByPoiID(item.m_nPoiId);
                        if(curStaticPou != null){
                            detailBean.setM_sStaticName(curStaticPou.m_sStaticName);
                            detailBean.setM_nStaticLng(curStaticPou.m_nStaticLng);
                            detailBean.setM_nStaticLat(curStaticPou.m_nStaticLat);
                            detailBean.setbOnlinePOI(false);
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(GET_PITCURE_ID,detailBean));
                    }
                });
            }
            break;
        default:
            break;
        }
    }

    /**
     * Created as a field, so it handles messages on the activity's thread. Work posted to
     * zorroHandler returns here to change the list and views.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HIDE_RECENTER:
                recenterView.setVisibility(View.GONE);
                break;
            case GET_PITCURE_ID:
                TripDetailBean addedBean = (TripDetailBean) msg.obj;
                // Checks again for a duplicate and the limit on this thread, because several adds
                // may be queued before any of them is handled.
                if (mTripList.contains(addedBean) || mTripList.size() >= MAX_LIST) {
                    break;
                }
                mTripList.add(addedBean);
                int currItem=tripViewPager.getCurrentItem();
                // This local hides the field. It clears the flag at the current page's item before
                // the bar closes after the add.
                InfoBarItem mInfoItem = mInfoBarList.get(currItem);
                setAddBtnIsShow();
                // A new adapter over the same list is bound on each change.
                listView.setAdapter(new AddTripDragAdapter(AddNewTripActivity.this,mTripList,listView, callback));
                MapLogic.setFlagPositionNoRefresh(false, 8, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
                tripBottmLayout.setVisibility(View.GONE);
                Toast.makeText(AddNewTripActivity.this,
                        R.string.sSetSuccess, Toast.LENGTH_SHORT)
                        .show();
                break;
            case TRIP_CHANGE:
                // Completes tripDetail, which changeListener set earlier, with the picture id and
                // summary, then appends it.
                TripPoiInfoBean info = (TripPoiInfoBean) msg.obj;
                tripDetail.setM_nPicId(info.m_lPicId);
                tripDetail.setM_strSummary(info.m_strSummary);
                mTripList.add(tripDetail);
                setAddBtnIsShow();
                listView.setAdapter(new AddTripDragAdapter(AddNewTripActivity.this,mTripList,listView, callback));
                break;
            default:
                break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // Request 0 returns the calendar's Date. It is kept for the next calendar launch and shown
        // as dd.MM.yyyy in the app locale. Null data changes nothing.
        if(data != null){
            switch (requestcode) {
            case 0:
                date = (Date) data.getSerializableExtra("date");
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy",Tools.getAppLocale());
                tripDateTv.setText(sdfDate.format(date));
                break;
            default:
                break;
            }
        }
    }

    @Override
    public FrameLayout getMapContainer() {
        return mMapContainer;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return gesture;
    }

    @Override
    public boolean isScale() {
        return false;
    }
}
