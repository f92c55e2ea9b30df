/*
 * Shows the search screen's history list, with a header holding the saved home and company
 * addresses and buttons for "current position" and "select from map". The hosting SearchActivity's
 * intent extras decide which header parts are visible, and whether this instance is picking a
 * common address for another screen. History records come from OperSDDb. When there are fewer than
 * five, nearby places are fetched on SynoriaApplication.zorroHandler and handed back through
 * mUpdateHandler to fill the list. Taps on the current position or a saved address act according
 * to the global SynoriaApplication.currState. Listeners registered in onActivityCreated are
 * removed in onDestroy under the same conditions.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.OperDb;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.MapActivity;
import com.synoria.map.NewSetActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.adapters.SearchHistoryAdapter;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BaseSearchItem;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.HistoryLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryFragment extends Fragment implements View.OnClickListener
{
    /**
     * Common-address slot used when a chosen place is saved. The listener's switch treats 2 as
     * home and 1 as company, matching the slot numbers passed to OperDb for each row.
     */
    private int addrType = 2;
    private SearchActivity mActivity;
    private ListView mHistoryListView;
    private SearchHistoryAdapter mHistoryAdapter;
    /**
     * These three flags come from the host intent's extras in onCreateView, and together they
     * drive the header layout, listener registration and the state reset in onDestroy.
     */
    private boolean isShowMapSelectedBtn = false;
    private boolean isCannotSetCommonAddress = false;
    private boolean isFromSerchAndSetCommonAddr = false;
    private View homeItemView, companyItemView, commonAdressView, commonDddrDividerLine;
    private View llSetCommonAdressView;
    private TextView homeValueTv, companyValueTv;
    private View homeDeleteImg, companyDeleteImg;

    /**
     * Snapshot of SynoriaApplication.currState taken when the view is created.
     * setCommAddrShow(false) writes it back after the global state was switched to 3.
     */
    private int currState;
    /**
     * Rebuilt by every initHistoryData call; nearby places are appended to it later by the
     * background task.
     */
    private List<BaseSearchItem> mHistoryList;
    /**
     * Read once when the view is created and handed to every adapter built afterwards.
     */
    private boolean isDayNight;
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Taken before any click can switch the global state, so setCommAddrShow(false) can
        // restore the value the screen opened with.
        currState = SynoriaApplication.currState;
        // The fragment must be hosted by SearchActivity; any other host makes this cast throw.
        mActivity = (SearchActivity) this.getActivity();
        Intent intent = mActivity.getIntent();
        isFromSerchAndSetCommonAddr = intent.getBooleanExtra("isFromSerchAndSetCommonAddr", false);
        isShowMapSelectedBtn = intent.getBooleanExtra("isShowMapSelectedBtn", false);
        isCannotSetCommonAddress = intent.getBooleanExtra("isCannotSetCommonAddress", false);
        isDayNight = DateUtils.isDayNight();
        // In the nested address-picking screen, the slot comes from
        // NewSetActivity.commAddressType. Only a positive value is copied to
        // SearchActivity.currSetCommonAddressType, but addrType takes it as given.
        if(isShowMapSelectedBtn&&isFromSerchAndSetCommonAddr){
            addrType = NewSetActivity.commAddressType;
            if(addrType > 0){
                SearchActivity.currSetCommonAddressType = addrType;
            }
        }
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_search_history_view, container, false);
        mHistoryListView = (ListView) view.findViewById(com.synoria.buz.R.id.history_list_view);
        mHistoryListView.setOnTouchListener(mActivity.getTounchListener());
        // On older Android versions a header must be added before setAdapter. The adapter is
        // attached later, from initHistoryData in onActivityCreated.
        mHistoryListView.addHeaderView(initHeardView());
        return view;
    }

    /**
     * Inflates the header with no parent, keeps references to its rows, and wires every clickable
     * part to onClick. It then sets visibility from the flags. Without isShowMapSelectedBtn, the
     * set-address panel is hidden and the home/company rows are shown. With it, the panel shows
     * unless isCannotSetCommonAddress is set, and the rows hide when isFromSerchAndSetCommonAddr
     * is set.
     */
    private View initHeardView()
    {
        View historyHeardView = mActivity.getLayoutInflater().inflate(com.synoria.buz.R.layout.search_history_heard_view, null);
        llSetCommonAdressView = historyHeardView.findViewById(com.synoria.buz.R.id.ll_set_comm_use_addr);
        commonAdressView = historyHeardView.findViewById(com.synoria.buz.R.id.common_adress_view);
        commonDddrDividerLine = historyHeardView.findViewById(com.synoria.buz.R.id.common_addr_divider_view);
        homeItemView = historyHeardView.findViewById(com.synoria.buz.R.id.home_item_view);
        homeItemView.setOnClickListener(this);
        homeValueTv = (TextView) historyHeardView.findViewById(com.synoria.buz.R.id.home_value_tv);
        homeDeleteImg = historyHeardView.findViewById(com.synoria.buz.R.id.home_delete_img);
        homeDeleteImg.setOnClickListener(this);
        companyItemView = historyHeardView.findViewById(com.synoria.buz.R.id.company_item_view);
        companyItemView.setOnClickListener(this);
        companyValueTv = (TextView) historyHeardView.findViewById(com.synoria.buz.R.id.company_value_tv);
        companyDeleteImg = historyHeardView.findViewById(com.synoria.buz.R.id.company_delete_img);
        companyDeleteImg.setOnClickListener(this);

        historyHeardView.findViewById(com.synoria.buz.R.id.rl_map_current).setOnClickListener(this);

        historyHeardView.findViewById(com.synoria.buz.R.id.rl_map_select).setOnClickListener(this);

        if (isShowMapSelectedBtn)
        {
            if (isCannotSetCommonAddress)
            {
                llSetCommonAdressView.setVisibility(View.GONE);
            } else
            {
                llSetCommonAdressView.setVisibility(View.VISIBLE);
            }
            if (isFromSerchAndSetCommonAddr)
                commonAdressView.setVisibility(View.GONE);
            else
                commonAdressView.setVisibility(View.VISIBLE);
        } else
        {
            llSetCommonAdressView.setVisibility(View.GONE);
            commonAdressView.setVisibility(View.VISIBLE);
        }
        return historyHeardView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Data loading waits until here because both init methods need the views from onCreateView
        // and the host activity. The common-address listener is registered only for a plain search
        // screen, the same condition onDestroy checks before removing it.
        super.onActivityCreated(savedInstanceState);
        initHistoryData();
        initCommonUseAdress();
        HistoryLogic.getInstance().addListener(histroyChangeListener);
        if (!isFromSerchAndSetCommonAddr && !isShowMapSelectedBtn)
        {
            CommonUseAddrLogic.getInstance().addListener(commonUseChangeListener);
        }
    }

    /**
     * Message codes understood by mUpdateHandler; handleMessage ignores any code without a case.
     */
    private final int FILL_HISTORY_VIEW = 1;
    private final int UPDATE_COMM_USE_ADRESS = 2;
    private final int REFRESH_HOME_VALUE_TV = 3;
    private final int REFRESH_COMPANY_VALUE_TV = 4;
    private final int REFRESH_HISTORY_RECORD = 5;
    private final int SET_EXPERIENCE_POINT = 6;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. Work
     * posted to zorroHandler sends its results here so views are changed on that thread.
     */
    private Handler mUpdateHandler = new Handler()
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FILL_HISTORY_VIEW:
                    // A new adapter is built from mHistoryList, which already holds any appended
                    // nearby places. The nearby list is also passed on its own and may be null
                    // when nothing was found.
                    mHistoryAdapter = new SearchHistoryAdapter(mActivity, mHistoryList, mActivity.getSearchEdit(), isDayNight);
                    mHistoryAdapter.setNearbyPlaceData((List<SearchResultItem>) msg.obj);
                    mHistoryListView.setAdapter(mHistoryAdapter);
                    break;
                case REFRESH_HOME_VALUE_TV:
                    Tools.showToast(R.string.sHomeSuccess);
                    // Restores the normal header and writes the snapshot from onCreateView back
                    // into SynoriaApplication.currState before showing the saved name.
                    setCommAddrShow(false);
                    homeValueTv.setText((String) msg.obj);
                    homeDeleteImg.setVisibility(View.VISIBLE);
                    break;
                case REFRESH_COMPANY_VALUE_TV:
                    Tools.showToast(R.string.sCompanySuccess);
                    setCommAddrShow(false);
                    companyValueTv.setText((String) msg.obj);
                    companyDeleteImg.setVisibility(View.VISIBLE);
                    break;
                // A history change reloads everything, so the adapter and list are replaced rather
                // than patched.
                case REFRESH_HISTORY_RECORD:
                    initHistoryData();
                    break;
                case SET_EXPERIENCE_POINT:
                    // Posted from the handler's thread, so EventBus subscribers receive the
                    // selected position off the zorroHandler task that built it.
                    SelectPosBean selectPosBean = (SelectPosBean) msg.obj;
                    EventBus.getDefault().post(selectPosBean);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs on zorroHandler when CommonUseAddrLogic reports a change. It fills in POI details,
     * saves the bean under the slot in addrType, tells the handler which row to refresh, and then
     * clears the pending slot and the global state.
     */
    private CommonUseAddrLogic.CommonUseChangListener commonUseChangeListener = new CommonUseAddrLogic.CommonUseChangListener()
    {
        @Override
        public void onChange(final Object o)
        {
            SynoriaApplication.zorroHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    CommUseAddrBean comm = (CommUseAddrBean) o;
                    // For an online POI only the server id is resolved: a nonzero id goes through
                    // CTopWnd.GetOnLinePoiId, and zero stays 0. Otherwise static details are
                    // copied; when GetStaticInfoByPoiID returns null, the bean keeps whatever
                    // online flag it had.
                    if (Constant.IsOnlinePOI(comm.getM_PoiId()))
                    {
                        long lServerPoiId = 0;
                        if (comm.getM_PoiId() != 0)
                        {
                            lServerPoiId = CTopWnd.GetOnLinePoiId(comm.getM_PoiId());
                        } else
                        {
                            lServerPoiId = comm.getM_PoiId();
                        }
                        comm.setM_lServerPoiId(lServerPoiId);
                        comm.setbOnlinePOI(true);
                    } else
                    {
                        StaticPOIInfo poiInfo = CTopWnd.GetStaticInfoByPoiID(comm.getM_PoiId());
                        if (poiInfo != null)
                        {
                            comm.setM_sStaticName(poiInfo.m_sStaticName);
                            comm.setM_nStaticLng(poiInfo.m_nStaticLng);
                            comm.setM_nStaticLat(poiInfo.m_nStaticLat);
                            comm.setbOnlinePOI(false);
                        }
                    }
                    // addrType is the slot chosen by the last empty-row tap. For example, tapping
                    // an empty home row sets it to 2, so the bean is stored as type 2 and
                    // REFRESH_HOME_VALUE_TV updates the home text. Any value other than 1 or 2
                    // saves the bean without refreshing a row.
                    comm.setType(addrType);
                    OperDb.getInstance().addCommUseAddr(comm);
                    switch (addrType)
                    {
                        case 2:
                            mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(REFRESH_HOME_VALUE_TV, comm.getsPlaceName()));
                            break;
                        case 1:
                            mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(REFRESH_COMPANY_VALUE_TV, comm.getsPlaceName()));
                            break;
                        default:
                            break;
                    }
                    // These resets happen on the zorroHandler task. The queued refresh message
                    // later calls setCommAddrShow(false), which writes the onCreateView snapshot
                    // into currState as well.
                    SearchActivity.currSetCommonAddressType = -1;
                    SynoriaApplication.currState = Consts.STATE_DEFAULT;
                }
            });
        }
    };

    /**
     * Only queues a message, so a reload triggered from any thread runs on mUpdateHandler's
     * thread.
     */
    private DataChangeListener histroyChangeListener = new DataChangeListener()
    {
        @Override
        public void onChange(Object o)
        {
            mUpdateHandler.sendEmptyMessage(REFRESH_HISTORY_RECORD);
        }
    };

    /**
     * Skipped in the nested address-picking screen, where the home/company rows are hidden. Slot 1
     * holds the company and slot 2 the home address. A missing record shows the no-address text
     * and hides its delete button.
     */
    private void initCommonUseAdress()
    {
        if (!isFromSerchAndSetCommonAddr)
        {
            CommUseAddrBean mCompanyBean = OperDb.getInstance().getCommUserAddr(1);
            CommUseAddrBean mHomeBean = OperDb.getInstance().getCommUserAddr(2);
            if (mHomeBean != null)
            {
                homeValueTv.setText(mHomeBean.getsPlaceName());
                homeDeleteImg.setVisibility(View.VISIBLE);
            } else
            {
                homeValueTv.setText(R.string.sNoAddress);
                homeDeleteImg.setVisibility(View.GONE);
            }
            if (mCompanyBean != null)
            {
                companyValueTv.setText(mCompanyBean.getsPlaceName());
                companyDeleteImg.setVisibility(View.VISIBLE);
            } else
            {
                companyValueTv.setText(R.string.sNoAddress);
                companyDeleteImg.setVisibility(View.GONE);
            }
            // When picking a position, only rows with a saved address stay visible and neither can
            // be deleted. For example, with only home saved, the home row shows, the company row
            // is gone, and the divider below stays visible.
            if (isShowMapSelectedBtn)
            {
                homeItemView.setVisibility(mHomeBean == null ? View.GONE : View.VISIBLE);
                companyItemView.setVisibility(mCompanyBean == null ? View.GONE : View.VISIBLE);
                homeDeleteImg.setVisibility(View.GONE);
                companyDeleteImg.setVisibility(View.GONE);
            }
            // The divider hides only when both rows are gone. Outside the map-selection mode the
            // rows keep their layout visibility.
            if (homeItemView.getVisibility() == View.GONE && companyItemView.getVisibility() == View.GONE)
            {
                commonDddrDividerLine.setVisibility(View.GONE);
            } else
            {
                commonDddrDividerLine.setVisibility(View.VISIBLE);
            }

        }
    }

    private void setCommonUseAdressByCurrState(CommUseAddrBean homeBean, CommUseAddrBean companyBean, int currState)
    {
        switch (currState)
        {
            default:

                break;
        }
    }

    private void initHistoryData()
    {
        // A fresh list is created each call, so an older adapter keeps the list it was built with.
        mHistoryList = new ArrayList<>();
        final List<AdressHistoryRecordBean> histList = OperSDDb.getInstance().getAllHistoryRecords();
        if (histList != null && histList.size() > 0)
        {
            mHistoryList.addAll(histList);
        }
        // With five or more records, the adapter is attached at once and no nearby lookup runs.
        if (histList != null && histList.size() >= 5)
        {
            mHistoryAdapter = new SearchHistoryAdapter(mActivity, mHistoryList, mActivity.getSearchEdit(), isDayNight);
            mHistoryListView.setAdapter(mHistoryAdapter);
        } else
        {
            // Fewer than 5 history entries: fill up with nearby places
            SynoriaApplication.zorroHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // With one to four records, sponsored nearby places are loaded. With none, the
                    // three nearest places are loaded instead; both come from CTopWnd on
                    // zorroHandler.
                    SearchResultItem[] loadResults;
                    if ((histList != null) && (histList.size() != 0))
                    {
                        loadResults = CTopWnd.LoadSponsorNearby();
                    } else
                    {
                        loadResults = CTopWnd.Load3NearestPlace();
                    }
                    List<SearchResultItem> loadList = null;
                    if (loadResults != null && loadResults.length > 0)
                    {
                        // The array is copied into an ArrayList so the same items can be appended
                        // to the history list and also passed to the adapter as the nearby data.
                        loadList = new ArrayList<SearchResultItem>(Arrays.asList(loadResults));
                        if (mHistoryList != null)
                        {
                            mHistoryList.addAll(loadList);
                        }
                    }
                    // Sent even when loadList is null, so the list is still filled with the
                    // history records alone.
                    mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(FILL_HISTORY_VIEW, loadList));
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            // Opens map selection with no extras; any result reaches this screen through code
            // outside this fragment.
            case com.synoria.buz.R.id.rl_map_select:
                Intent selectIntent = new Intent(mActivity, SelectFromMapActivity.class);
                startActivity(selectIntent);
                break;
            case com.synoria.buz.R.id.rl_map_current:
                // The current-position action runs on zorroHandler. Each state case asks CTopWnd
                // for the car position and then hands it to the matching logic. A return inside
                // the task ends only that task, not onClick.
                SynoriaApplication.zorroHandler.post(new Runnable()
                {
                    public void run()
                    {
                        switch (SynoriaApplication.currState)
                        {
                            // The bean is sent to the handler before its type is set, but the
                            // message carries the same object. Its type is addrType when it is
                            // added through CommonUseAddrLogic.
                            case Consts.STATE_ADDFAV:
                                CommUseAddrBean commUseBean = CTopWnd.GetCarPositionInfo();
                                mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(UPDATE_COMM_USE_ADRESS, commUseBean));
                                commUseBean.setType(addrType);
                                CommonUseAddrLogic.getInstance().add(commUseBean);
                                mActivity.closeSpecial();
                                break;
                            case Consts.STATE_ROUTEPLAN:
                                CommUseAddrBean routeItem = CTopWnd.GetCarPositionInfo();
                                RouteBean routeBean = new RouteBean();
                                routeBean.setX((float) routeItem.getPointx());
                                routeBean.setY((float) routeItem.getPointy());
                                routeBean.setName(routeItem.getsPlaceName());
                                routeBean.setPoiId(routeItem.getM_PoiId());
                                RouteLogic.getInstance().add(routeBean);
                                // This screen is finished before ActivityUtils.closeSpecial is
                                // called, the same order used by the other closing branches here.
                                mActivity.finish();
                                ActivityUtils.closeSpecial();
                                break;
                            case Consts.STATE_CREATETRIP:
                                CommUseAddrBean tripItem = CTopWnd.GetCarPositionInfo();
                                // Trip eligibility here is checked with the bean's m_poiType,
                                // while clickCommonTurnLogic checks m_OrigPoitype. A refused
                                // position shows a toast and adds nothing.
                                if (!Constant.isAllowAddToTrip(tripItem.getM_PoiId(), tripItem.getM_poiType()))
                                {
                                    Toast.makeText(mActivity, R.string.sCanNotAddTrip, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                TripDetailBean tripDetail = new TripDetailBean();
                                tripDetail.setName(tripItem.sPlaceName);
                                tripDetail.setPointx(tripItem.pointx);
                                tripDetail.setPointy(tripItem.pointy);
                                tripDetail.setM_PoiId(tripItem.getM_PoiId());
                                tripDetail.setM_poiType(tripItem.getM_poiType());
                                tripDetail.setM_nPackageId(tripItem.m_nPackageId);
                                tripDetail.setSimpleName(tripItem.getSimpleName());
                                tripDetail.setM_sZipFullPath(tripItem.m_sZipFullPath);
                                TripLogic.getInstance().addTravel(tripDetail);
                                mActivity.closeSpecial();
                                break;
                            case Consts.STATE_ADDEXPERIENCE:
                                CommUseAddrBean selectItem = CTopWnd.GetCarPositionInfo();
                                SelectPosBean selectPosBean = new SelectPosBean();
                                selectPosBean.setX((float) selectItem.getPointx());
                                selectPosBean.setY((float) selectItem.getPointy());
                                selectPosBean.setName(selectItem.getsPlaceName());
                                selectPosBean.setPoiId(selectItem.getM_PoiId());
                                // The bean reaches EventBus through mUpdateHandler rather than
                                // being posted from this task.
                                mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(SET_EXPERIENCE_POINT, selectPosBean));
                                mActivity.finish();
                                ActivityUtils.closeSpecial();
                                break;
                            case Consts.STATE_MAP_CENTER:
                            {
                                MPoint mPoint = CTopWnd.GetCarPosition();
                                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                                // This screen closes only when Tools.sendChangeMapCenterEvent
                                // returns true; otherwise the search stays open after the map
                                // position is set.
                                boolean isFinishSearch = Tools.sendChangeMapCenterEvent(mPoint.x, mPoint.y, true);
                                if (isFinishSearch)
                                    mActivity.finish();
                            }
                            break;
                            case Consts.STATE_SEND_LOCATION:
                            {
                                CommUseAddrBean currentBean = CTopWnd.GetCarPositionInfo();
                                InfoBarItem infoBarItem = new InfoBarItem();
                                infoBarItem.m_nPoiId = currentBean.getM_PoiId();
                                // The original POI type is fixed at 802 here, whereas the
                                // saved-address path copies it from the bean.
                                infoBarItem.m_OrigPoitype = 802;
                                infoBarItem.m_strSimpleName = currentBean.getsPlaceName();
                                infoBarItem.m_strResultText = currentBean.getsPlaceName();
                                infoBarItem.m_fx = currentBean.getPointx();
                                infoBarItem.m_fy = currentBean.getPointy();
                                ChatUtils.getSendLocationJson(mActivity, infoBarItem);
                                mActivity.finish();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case com.synoria.buz.R.id.home_item_view:
            {
                // A saved home address is used directly. Without one, addrType and the pending
                // slot become 2, the state becomes STATE_ADDFAV, and a nested SearchActivity opens
                // in address-picking mode. In that mode its fragment hides these rows and
                // registers no common-address listener.
                CommUseAddrBean mHomeBean = OperDb.getInstance().getCommUserAddr(2);
                if (mHomeBean != null)
                {
                    clickCommonTurnLogic(mHomeBean);
                } else
                {
                    addrType = 2;
                    SearchActivity.currSetCommonAddressType = 2;
                    SynoriaApplication.currState = Consts.STATE_ADDFAV;
                    Intent intent = new Intent(mActivity, SearchActivity.class);
                    intent.putExtra("isFromSerchAndSetCommonAddr", true);
                    intent.putExtra("isShowMapSelectedBtn", true);
                    intent.setAction("comm_use_addr");
                    startActivity(intent);
                }
            }
            break;
            case com.synoria.buz.R.id.company_item_view:
            {
                // Same flow as the home row, with slot 1 for the company address.
                CommUseAddrBean mCompanyBean = OperDb.getInstance().getCommUserAddr(1);
                if (mCompanyBean != null)
                {
                    clickCommonTurnLogic(mCompanyBean);
                } else
                {
                    SynoriaApplication.currState = Consts.STATE_ADDFAV;
                    addrType = 1;
                    SearchActivity.currSetCommonAddressType = 1;
                    Intent intent = new Intent(mActivity, SearchActivity.class);
                    intent.putExtra("isFromSerchAndSetCommonAddr", true);
                    intent.putExtra("isShowMapSelectedBtn", true);
                    intent.setAction("comm_use_addr");
                    startActivity(intent);

                }
            }
            break;
            case com.synoria.buz.R.id.home_delete_img:
                // The row is cleared on screen before the record for slot 2 is deleted from
                // OperDb.
                homeValueTv.setText(R.string.sNoAddress);
                homeDeleteImg.setVisibility(View.GONE);
                OperDb.getInstance().delCommUseAddr(2);
                break;
            case com.synoria.buz.R.id.company_delete_img:
                companyValueTv.setText(R.string.sNoAddress);
                companyDeleteImg.setVisibility(View.GONE);
                OperDb.getInstance().delCommUseAddr(1);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the host activity and by the refresh messages. true swaps the header to the
     * set-address panel and makes the global state STATE_ADDFAV. false restores the rows and
     * writes back the state captured in onCreateView.
     */
    public void setCommAddrShow(boolean isShow)
    {
        if (isShow)
        {
            llSetCommonAdressView.setVisibility(View.VISIBLE);
            commonAdressView.setVisibility(View.GONE);
            SynoriaApplication.currState = Consts.STATE_ADDFAV;
        } else
        {
            llSetCommonAdressView.setVisibility(View.GONE);
            commonAdressView.setVisibility(View.VISIBLE);
            SynoriaApplication.currState = currState;
        }
    }

    /**
     * Turns a saved home or company address into an action chosen by the current global state. The
     * InfoBarItem built from the bean is used by the default, own-place and recommend-POI cases;
     * the other cases copy fields from the bean themselves.
     */
    private void clickCommonTurnLogic(CommUseAddrBean bean)
    {
        InfoBarItem infoItem = PoiLogic.getInstance().commUserAdd2Info(bean);
        switch (SynoriaApplication.currState)
        {
            case Consts.STATE_DEFAULT:
                // Map screens stacked above an existing map are cleared, and old highlights and
                // flags are removed. The map then opens with a one-item result list; the ArrayList
                // is cast to Serializable to fit the intent extra.
                if (ActivityUtils.isExist2Map())
                {
                    ActivityUtils.clearMap2Map();
                }
                MapLogic.cancelHighLight();
                MapLogic.removeAllFlags();
                List<InfoBarItem> list = new ArrayList<InfoBarItem>();
                list.add(infoItem);
                Intent intent = new Intent(mActivity, MapActivity.class);
                intent.setAction("search_result");
                intent.putExtra("InfoBarItem", infoItem);
                intent.putExtra("InfoBarList", (Serializable) list);
                intent.putExtra("poiHighLight", 1);
                intent.putExtra("mode", 1);
                startActivity(intent);
                break;
            case Consts.STATE_ROUTEPLAN:
                RouteBean routeBean = new RouteBean();
                routeBean.setX(bean.getPointx());
                routeBean.setY(bean.getPointy());
                routeBean.setName(bean.getsPlaceName());
                routeBean.setPoiId(bean.getM_PoiId());
                RouteLogic.getInstance().add(routeBean);
                mActivity.finish();
                break;
            case Consts.STATE_CREATETRIP:
                // The screen finishes only when the place may join a trip; otherwise a toast is
                // shown and the search stays open. The debug log runs in both cases.
                if(Constant.isAllowAddToTrip(bean.getM_PoiId(), bean.getM_OrigPoitype()))
                {
                    TripDetailBean tripDetail = new TripDetailBean();
                    tripDetail.setM_PoiId(bean.getM_PoiId());
                    tripDetail.setM_OrigPoitype(bean.getM_OrigPoitype());
                    tripDetail.setM_poiRecommendedType(bean.getM_poiRecommendedType());
                    tripDetail.setM_poiSponsorType(bean.getM_poiSponsorType());
                    tripDetail.setPointx(bean.getPointx());
                    tripDetail.setPointy(bean.getPointy());
                    tripDetail.setName(bean.getsPlaceName());
                    tripDetail.setSimpleName(bean.getSimpleName());
                    tripDetail.setM_nPackageId(bean.getM_nPackageId());
                    TripLogic.getInstance().addTravel(tripDetail);
                    mActivity.finish();
                }else
                {
                    Tools.showToast(R.string.sCanNotAddTrip);
                }
                Debuglog.i("poitype", "5_1");
                break;
            case Consts.STATE_OWNPLACE:
                // A refused place shows a toast and returns before any listener is notified or the
                // screen closes.
                if (!Constant.isAllowOwnByUser(bean.getM_PoiId(), bean.getM_OrigPoitype()))
                {
                    Tools.showToast(R.string.sCanNotOwnByUser);
                    return;
                }
                OwnPlaceLogic.getInstance().notifyChange(infoItem);
                mActivity.closeSpecial();
                break;
            case Consts.STATE_ADDEXPERIENCE:
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX((float) bean.getPointx());
                selectPosBean.setY((float) bean.getPointy());
                selectPosBean.setName(bean.getsPlaceName());
                selectPosBean.setPoiId(bean.getM_PoiId());
                selectPosBean.setPoiType(bean.getM_OrigPoitype());
                // Posted directly, since this method already runs on the click thread, unlike the
                // current-position path that goes through mUpdateHandler.
                EventBus.getDefault().post(selectPosBean);
                mActivity.finish();
                ActivityUtils.closeSpecial();
                break;
            case Consts.STATE_MAP_CENTER:
                MPoint mPoint = new MPoint();
                mPoint.x = (float) bean.getPointx();
                mPoint.y = (float) bean.getPointy();
                CenterMapBean centerMapBean = new CenterMapBean();
                // The map centre uses the bean's short name as its label, not the full place name.
                centerMapBean.centerMapName = bean.getSimpleName();
                centerMapBean.mPoint = mPoint;
                MapCenterLogic.getInstance().notifyChange(centerMapBean);
                mActivity.finish();
                ActivityUtils.closeSpecial();
                break;
            case Consts.STATE_SEND_LOCATION:
            {
                InfoBarItem mInfoBarItem = new InfoBarItem();
                mInfoBarItem.m_nPoiId = bean.getM_PoiId();
                mInfoBarItem.m_OrigPoitype = bean.getM_OrigPoitype();
                mInfoBarItem.m_strSimpleName = bean.getSimpleName();
                mInfoBarItem.m_strResultText = bean.getsPlaceName();
                ChatUtils.getSendLocationJson(mActivity, mInfoBarItem);
                mActivity.finish();
                ActivityUtils.closeSpecial();
            }
            break;
            case Consts.STATE_SHOW_RECOMMEND_POI:
                // This screen is closed before the InfoBarItem is posted, so the event goes to
                // whatever subscribers remain.
                mActivity.finish();
                ActivityUtils.closeSpecial();
                EventBus.getDefault().post(infoItem);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        // The history listener is always removed. The common-address listener and the state reset
        // follow the same condition used for registration in onActivityCreated. The nested picking
        // screen also resets the state to STATE_DEFAULT. A screen with isShowMapSelectedBtn set
        // but not picking an address leaves the state unchanged.
        super.onDestroy();
        HistoryLogic.getInstance().removeListener(histroyChangeListener);
        if (!isFromSerchAndSetCommonAddr && !isShowMapSelectedBtn)
        {
            if (commonUseChangeListener != null)
            {
                CommonUseAddrLogic.getInstance().removeListener(commonUseChangeListener);
            }
            SynoriaApplication.currState = Consts.STATE_DEFAULT;
        }
        if (isFromSerchAndSetCommonAddr)
        {
            SynoriaApplication.currState = Consts.STATE_DEFAULT;
        }
        // The field is cleared after removal, so this fragment no longer holds the listener object
        // once it is destroyed.
        commonUseChangeListener = null;

    }

}
