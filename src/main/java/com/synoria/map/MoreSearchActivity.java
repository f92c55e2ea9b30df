/*
 * Fetches the full results for one search category, or matching favorites, and acts on a tapped
 * result. onCreate registers with EventBus, reads the Intent extras, binds the views and posts the
 * query to SynoriaApplication.zorroHandler; the query fills mList and sends INIT_DATA to mHandler,
 * which creates the adapter and reveals the list. mList is shared by the query, the adapter and
 * the click listener, and rows can only be tapped once that adapter is set. A tapped item is saved
 * to history and dispatched by its m_eItemCategory; address items go on to OnClickAddressItem,
 * which decides by the global currState.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.SearchResultsAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the full result set for one search category, or the matching favorites, and routes a
 * tapped item according to SynoriaApplication.currState.
 */
public class MoreSearchActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleTv;
    /**
     * When true, the title, the query and the adapter all switch to favorites matching keyWord
     * instead of search results.
     */
    private boolean bFavorite;
    /**
     * Search category from the Intent; initView may lower it by 50 before initData queries with
     * it, and 504 selects the map search.
     */
    private int category;
    private String keyWord;

    /**
     * Raw list filled by the query in initData and then read by the adapter and the click
     * listener; its element type depends on bFavorite.
     */
    private List mList;

    private ListView mListView;
    private BaseAdapter mAdapter;

    private View loadBar;

    private final int INIT_DATA = 1;
    /**
     * Created while the activity is constructed, so it handles messages on the main thread;
     * initData sends INIT_DATA here once mList is filled.
     */
    private Handler mHandler  = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DATA:
                    loadBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    loadBar.setVisibility(View.GONE);
                    // Favorites use FavoriteAdapter with keyWord passed to setHighKey; search
                    // results use SearchResultsAdapter with the DateUtils.isDayNight() flag.
                    if(bFavorite){
                        mAdapter = new FavoriteAdapter(MoreSearchActivity.this, mList);
                        ((FavoriteAdapter)mAdapter).setHighKey(keyWord);
                    }else{
                        mAdapter = new SearchResultsAdapter(MoreSearchActivity.this, mList, DateUtils.isDayNight());
                    }
                    mListView.setAdapter(mAdapter);
                    break;
                default:
                    break;
            }

        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscription lasts exactly as long as
        // the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_more_search);
        // Extras must be read before initView and initData, which both branch on bFavorite,
        // category and keyWord.
        getIntentData();
        initView();
        initData();
    }

    private void initView() {
        titleTv = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        if(!bFavorite){
            // Categories above 520 are shifted down by 50 and stored back, e.g. 530 becomes 480,
            // the title comes from the string resource "sMore480", and initData later searches
            // category 480.
            if(category > 520)
                category -= 50;
            // getIdentifier returns 0 when no such string exists, and setText(0) then throws
            // Resources.NotFoundException; the catch leaves the title unchanged in that case.
            try{
                titleTv.setText(getResources().getIdentifier("sMore" + category,
                        "string", getPackageName()));
            }catch (Exception ex){

            }
        }else{
            titleTv.setText(com.dorlanor.R.string.sFavourite);
        }

        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        loadBar = findViewById(com.dorlanor.R.id.progress_img);
        mListView = (ListView) findViewById(R.id.listview);

        mListView.setOnItemClickListener(searchResultClickListener);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // category defaults to 0 and bFavorite to false; keyWord is null when its extra is
        // missing.
        category = intent.getIntExtra("category", 0);
        keyWord = intent.getStringExtra("keyWord");
        bFavorite = intent.getBooleanExtra("bFavorite", false);
    }

    private void initData() {
        // The query is posted to zorroHandler rather than run inline, and its results reach the
        // views only through mHandler's INIT_DATA message.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if(bFavorite){
                    mList = OperSDDb.getInstance().searchFavoriteByKey(keyWord);
                }else{
                    SearchResultItem[] items = null;
                    // Category 504 calls SearchMoreMaps with the keyword alone; every other
                    // category goes to SearchMore with both flags false.
                    if(category != 504) {
                        items = CTopWnd.SearchMore(keyWord, category, false, false);
                    } else {
                        items = CTopWnd.SearchMoreMaps(keyWord);
                    }
                    // Arrays.asList wraps the returned array as a fixed-size list, so nothing can
                    // be added to or removed from mList in this branch.
                    mList = Arrays.asList(items);
                }
                mHandler.sendEmptyMessage(INIT_DATA);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener searchResultClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            SearchResultItem item = (SearchResultItem)mList.get(position);
            // Categories 102, 103 and 104 are kept out of search history; all others are saved
            // before dispatch, even ones the switch below ignores.
            if(item.m_eItemCategory != 102&&item.m_eItemCategory != 103 && item.m_eItemCategory != 104)
                SearchLogic.getInstance().saveHistoryItem(item);
            // 3 and 11 go straight to address handling; 10 opens the brand page and 4 the POI type
            // list; 103 and 104 are tagged with travel-book or trip POI types and shown on the
            // map; 1 opens a house-number child search when it has a house number, else it is
            // handled as an address.
            switch (item.m_eItemCategory) {
                case 3:
                case 11:
                    OnClickAddressItem(item, mList);
                    break;
                case 10:
                    PoiFragmentLogic.getInstance().ClickBrandJump(MoreSearchActivity.this, item.m_OrigPoitype, item.m_OrigPoitype, item.m_brandtype, item.m_strResultText);
                    break;
                case 4:
                    PoiFragmentLogic.getInstance().JumpToPoiListPage(MoreSearchActivity.this, item.m_OrigPoitype, 0, 0);
                    break;
                case 103:
                    item.m_OrigPoitype = Constant.POI_TYPE_TRAVELBOOK;
                    jumpToMap(item, false);
                    break;
                case 104:
                    item.m_OrigPoitype = Constant.POI_TYPE_TRIP;
                    jumpToMap(item, false);
                    break;
                case 1:
                    // Both branches start SearchChildActivity with the same extras except showTag,
                    // which is 1 for a pure-digit house block and 2 otherwise.
                    if(item.m_bContainHouseNumber){
                        if(item.m_bPureDigitHouseBlock){
                            Intent childIntent = new Intent(MoreSearchActivity.this, SearchChildActivity.class);
                            childIntent.putExtra("showTag", 1);
                            childIntent.putExtra("bMainSearch", false);
                            childIntent.putExtra("position", item.m_nNormalResultIndex);
                            childIntent.putExtra("SearchResultItem", item);
                            startActivity(childIntent);
                        }else{
                            Intent childIntent = new Intent(MoreSearchActivity.this, SearchChildActivity.class);
                            childIntent.putExtra("showTag", 2);
                            childIntent.putExtra("bMainSearch", false);
                            childIntent.putExtra("position", item.m_nNormalResultIndex);
                            childIntent.putExtra("SearchResultItem", item);
                            startActivity(childIntent);
                        }
                    }else{
                        OnClickAddressItem(item, mList);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The same tap is handled differently by the global SynoriaApplication.currState: it may open
     * the map, feed a route, trip, common address, own place, experience position or map centre,
     * or show a recommended POI.
     */
    private void OnClickAddressItem(SearchResultItem item, List<SearchResultItem> resultList) {
        switch (SynoriaApplication.currState) {
            case Consts.STATE_DEFAULT:
                // When ActivityUtils.isExist2Map() is true, clearMap2Map runs before the new
                // MapActivity is started with the "search_result" action.
                if(ActivityUtils.isExist2Map()){
                    ActivityUtils.clearMap2Map();
                }
                Intent turnIntent = new Intent(this, MapActivity.class);
                turnIntent.setAction("search_result");
                List<InfoBarItem> infoList;
                InfoBarItem infoItem;
                // A category-1 result with a nonzero POI id converts the whole result list into
                // info-bar items; any other item sends a one-element list holding only itself. The
                // tapped item is also sent on its own as "InfoBarItem" in both cases.
                if(item.m_eItemCategory == 1 && item.m_poiId != 0){
                    infoList = PoiLogic.getInstance().searchResult2InforbarList(resultList, 0, "");
                    PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                    infoItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                }else{
                    infoList = new ArrayList<>();
                    infoItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                    infoList.add(infoItem);
                }
                turnIntent.putExtra("InfoBarItem", infoItem);
                // putExtra has no List overload, so the list is passed as Serializable; keyWord
                // travels as "poitypeName".
                turnIntent.putExtra("InfoBarList", (Serializable) infoList);
                turnIntent.putExtra("poitypeName", keyWord);
                turnIntent.putExtra("mode", 1);
                turnIntent.putExtra("poiHighLight", 1);
                startActivity(turnIntent);
                break;
            case Consts.STATE_ROUTEPLAN:
                // Only position, name and POI id are copied into the RouteBean before this screen
                // closes.
                RouteBean routeBean = new RouteBean();
                routeBean.setX(item.m_fx);
                routeBean.setY(item.m_fy);
                routeBean.setName(item.m_strResultText);
                routeBean.setPoiId(item.m_poiId);
                RouteLogic.getInstance().add(routeBean);
                finish();
                break;
            case Consts.STATE_CREATETRIP:
                // The STATE_CREATETRIP, STATE_ADDFAV and STATE_OWNPLACE cases check permission
                // first and return with a toast, leaving the activity open, when the POI is not
                // allowed.
                if(!Constant.isAllowAddToTrip(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(com.dorlanor.R.string.sCanNotAddTrip);
                    return;
                }
                // Reached only after the permission check passes; position, POI identity, both
                // names and package fields are copied into the trip entry.
                TripDetailBean tripDetailBean = new TripDetailBean();
                tripDetailBean.setPointx(item.m_fx);
                tripDetailBean.setPointy(item.m_fy);
                tripDetailBean.setM_PoiId(item.m_poiId);
                tripDetailBean.setM_OrigPoitype(item.m_OrigPoitype);
                tripDetailBean.setM_poiRecommendedType(item.m_poiRecommendedType);
                tripDetailBean.setM_poiSponsorType(item.m_poiSponsorType);
                tripDetailBean.setName(item.m_strResultText);
                tripDetailBean.setSimpleName(item.m_strSimpleName);
                tripDetailBean.setM_nPackageId(item.m_nPackageId);
                tripDetailBean.setM_sZipFullPath(item.m_sZipFullPath);
                TripLogic.getInstance().addTravel(tripDetailBean);
                finish();
                break;
            case Consts.STATE_ADDFAV:
                if(!Constant.isAllowSetCommAddr(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(com.dorlanor.R.string.sCanNotSetCommAddr);
                    return;
                }
                // currState is reset to STATE_DEFAULT before the address is saved, so later taps
                // handled by this switch take the default map path.
                SynoriaApplication.currState = Consts.STATE_DEFAULT;
                CommUseAddrBean comBean = new CommUseAddrBean();
                comBean.setPointx(item.m_fx);
                comBean.setPointy(item.m_fy);
                // The record time is the moment of the tap, taken from DateUtils.getCurrTime().
                comBean.setRecordTime(DateUtils.getCurrTime());
                comBean.setsPlaceName(item.m_strResultText);
                comBean.setM_PoiId(item.m_poiId);
                comBean.setM_OrigPoitype(item.m_OrigPoitype);
                comBean.setM_poiRecommendedType(item.m_poiRecommendedType);
                comBean.setM_poiSponsorType(item.m_poiSponsorType);
                comBean.setSimpleName(item.m_strSimpleName);
                comBean.setM_nPackageId(item.m_nPackageId);
                comBean.setM_nSmallPicId(item.m_lSmallPicId);
                comBean.setM_sZipFullPath(item.m_sZipFullPath);
                CommonUseAddrLogic.getInstance().add(comBean);
                closeSpecial();
                break;
            case Consts.STATE_OWNPLACE:
                if(!Constant.isAllowOwnByUser(item.m_poiId, item.m_OrigPoitype)) {
                    Tools.showToast(com.dorlanor.R.string.sCanNotOwnByUser);
                    return;
                }
                // The item is converted to an InfoBarItem and passed to
                // OwnPlaceLogic.notifyChange.
                InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
                closeSpecial();
                break;
            case Consts.STATE_ADDEXPERIENCE:
                SelectPosBean selectPos = new SelectPosBean();
                selectPos.setX(item.m_fx);
                selectPos.setY(item.m_fy);
                selectPos.setName(item.m_strResultText);
                selectPos.setPoiId(item.m_poiId);
                selectPos.setPoiType(item.m_OrigPoitype);
                // The position is posted on EventBus to any SelectPosBean subscriber, and this
                // screen finishes before ActivityUtils.closeSpecial runs.
                EventBus.getDefault().post(selectPos);
                finish();
                ActivityUtils.closeSpecial();
                break;
            case Consts.STATE_MAP_CENTER:
                // MapCenterLogic is notified with the converted point, then a change-centre event
                // is sent and CTopWnd.SetPosition moves to the same coordinates before this screen
                // finishes.
                MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().conve2Mpoint(item));
                closeSpecial();
                Tools.sendChangeMapCenterEvent(item.m_fx, item.m_fy, true);
                CTopWnd.SetPosition(item.m_fx, item.m_fy);
                finish();
                break;
            case Consts.STATE_SHOW_RECOMMEND_POI:
                // Here the activity is finished first and the InfoBarItem is posted afterwards.
                finish();
                ActivityUtils.closeSpecial();
                InfoBarItem showInfo = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                EventBus.getDefault().post(showInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-item info-bar list from the result and hands it to clickItemShowFullPoiInfo;
     * the trip id is copied only when isTravelBook is false, which both callers pass.
     */
    public void jumpToMap(SearchResultItem item, boolean isTravelBook){//902friend's travelbook, 901 share travel
        List<InfoBarItem> infoBarItems = new LinkedList<>();
        InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
        if(!isTravelBook){
            infoBarItem.m_lTripId = item.m_lTripId;
        }
        infoBarItems.add(infoBarItem);
        SearchLogic.getInstance().clickItemShowFullPoiInfo(this, infoBarItems, infoBarItem, 1, 0);
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean){
        // Any SearchResultClickEvent with isFinish() true closes this screen; null or
        // non-finishing events are ignored.
        if(bean!=null&&bean.isFinish())
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
