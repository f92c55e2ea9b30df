/*
 * Loads one user's entries from a discovery request and shows them in a vertical RecyclerView, in
 * one of two modes fixed by style when the view is built. initView inflates the layout and builds
 * either a place adapter (style 0) or a review adapter (any other style), wrapped in an
 * LRecyclerViewAdapter that can carry a header view. setUserId resets the list to a single
 * view-type-1 entry and calls loadData. loadData's network callbacks parse and enrich a
 * DiscoveryBean list, then post the result to mHandler as a message. mHandler is the only place
 * that fills the lists after a load, and it refreshes the wrapper adapter each time.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.adapters.BoobuzPlaceAdapter;
import com.synoria.map.adapters.BoobuzReviewAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoobuzPlaceView extends LinearLayout {

    private Context context;
    private View view;
    private long userId;

    private View noResultView;
    private View progView;
    private View loadFailView;

    /**
     * page and count go with every discovery request. count is also the size a result is compared
     * against in INIT_DATA to choose the trailing marker entry.
     */
    private int page=1;
    private int count=20;
    /**
     * 0 selects the place pipeline and adapter, and 1 selects the review pipeline and adapter. Any
     * other value builds a fixed placeholder list in initView. loadData sends such a style down
     * the style-0 request branch.
     */
    private int style;
    private BoobuzPlaceAdapter boobuzPlaceDataAdapter;
    private BoobuzReviewAdapter boobuzReviewDataAdapter;
    private LRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;

    private ContactBean contactBean;

    /**
     * Given to the inner adapter in initView. Position 0 triggers a full reload with the current
     * userId and style, which shows the view-type-1 entry again and repeats the request from the
     * same page.
     */
    ClickCallBack callBack=new ClickCallBack() {
        @Override
        public void onCallBack(int pos) {
            if (pos==0){
                setUserId(userId,style);
            }

        }
    };

    /**
     * Codes that loadData posts to mHandler. handleMessage only has cases for INIT_DATA,
     * INIT_DATA_FAIL and NO_RESULT; any other code reaches the default branch and changes nothing.
     */
    private final int INIT_DATA = 1;
    private final int INIT_DATA_FAIL = 2;
    private final int NO_RESULT = 3;
    private final int LOAD_MORE_DATA = 4;
    private final int LOAD_MORE_DATA_FAIL = 5;
    private final int NO_MORE_DATA = 6;
    /**
     * Built with no Looper argument, so it runs messages on the looper of the thread that
     * constructed the view. The network callbacks and the zorroHandler runnable hand their lists
     * to that thread through it.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
            // An exception anywhere in the switch is caught below and the message is dropped with
            // no UI change. For example, a null adapter after recyclerView() has released them
            // causes this.
            switch (msg.what) {
                case INIT_DATA:
                    // The loaded list replaces the adapter's contents, and one marker entry is
                    // appended. With count 20, a result of 12 entries (12 < 20) gets a view-type-2
                    // marker. A full result of 20 gets a view-type-5 marker instead.
                    List<DiscoveryBean> listArr = (List<DiscoveryBean>) msg.obj;
                    if (style==0){
                        boobuzPlaceDataAdapter.getDataList().clear();
                        boobuzPlaceDataAdapter.getDataList().addAll(listArr);
                        if (listArr.size()<count){
                            DiscoveryBean bean = new DiscoveryBean();
                            bean.setViewType(2);
                            boobuzPlaceDataAdapter.getDataList().add(bean);
                        }else {
                            DiscoveryBean bean = new DiscoveryBean();
                            bean.setViewType(5);
                            boobuzPlaceDataAdapter.getDataList().add(bean);
                        }
                        // The wrapper is notified rather than the inner adapter because the
                        // RecyclerView is attached to the wrapper, which also positions any header
                        // view.
                        adapter.notifyDataSetChanged();
                    }else {
                        boobuzReviewDataAdapter.getDataList().clear();
                        boobuzReviewDataAdapter.getDataList().addAll(listArr);
                        if (listArr.size()<count){
                            DiscoveryBean bean = new DiscoveryBean();
                            bean.setViewType(2);
                            boobuzReviewDataAdapter.getDataList().add(bean);
                        }else {
                            DiscoveryBean bean = new DiscoveryBean();
                            bean.setViewType(5);
                            boobuzReviewDataAdapter.getDataList().add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // A successful load hides the fail and no-result views and shows the list.
                    // progView is not changed here.
                    loadFailView.setVisibility(GONE);
                    noResultView.setVisibility(GONE);
                    recyclerView.setVisibility(VISIBLE);
                    break;
                case INIT_DATA_FAIL:
                    // Unlike INIT_DATA, this case checks style for exactly 0 or 1 and checks the
                    // adapter for null. Any other style, or a released adapter, leaves the list
                    // untouched.
                    if (style==0&&boobuzPlaceDataAdapter!=null){
                        boobuzPlaceDataAdapter.getDataList().clear();
                        DiscoveryBean bean = new DiscoveryBean();
                        bean.setViewType(3);
                        boobuzPlaceDataAdapter.getDataList().add(bean);
                        adapter.notifyDataSetChanged();
                    }else if (style==1&&boobuzReviewDataAdapter!=null){
                        boobuzReviewDataAdapter.getDataList().clear();
                        DiscoveryBean bean = new DiscoveryBean();
                        bean.setViewType(3);
                        boobuzReviewDataAdapter.getDataList().add(bean);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case NO_RESULT:
                    // An empty result leaves only the same view-type-2 marker that ends a short
                    // page. An empty list and a short final page therefore end with the same
                    // entry.
                    if (style==0){
                        boobuzPlaceDataAdapter.getDataList().clear();
                        DiscoveryBean bean = new DiscoveryBean();
                        bean.setViewType(2);
                        boobuzPlaceDataAdapter.getDataList().add(bean);
                        adapter.notifyDataSetChanged();
                    }else {
                        boobuzReviewDataAdapter.getDataList().clear();
                        DiscoveryBean bean = new DiscoveryBean();
                        bean.setViewType(2);
                        boobuzReviewDataAdapter.getDataList().add(bean);
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
            }catch (Exception e){

            }

        }

    };

    /**
     * style is still 0 when initView runs from this constructor and the three-argument one, so a
     * view inflated from XML always gets the place adapter.
     */
    public BoobuzPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * style and userId are assigned before initView because initView picks the adapter from style
     * and passes userId to the adapter constructor. Nothing loads until setUserId is called.
     */
    public BoobuzPlaceView(Context context, int style,long userId) {
        super(context);
        this.style = style;
        this.userId=userId;
        initView(context);
    }

    public BoobuzPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The id is stored even when it is 0, but then the method returns without touching the list or
     * loading. The style argument only picks which adapter to reset; loadData and mHandler read
     * the style field set at construction, so callers pass that same value, as callBack does.
     */
    public void setUserId(long userId,int style){
        this.userId=userId;
        if (userId==0){
            return;
        }
       if (style==0){
           DiscoveryBean bean = new DiscoveryBean();
           bean.setViewType(1);
           // The adapter not built for this style is null, and both are null after recyclerView().
           // The list reset is skipped in that case, but loadData still runs.
           if (boobuzPlaceDataAdapter!=null){
               boobuzPlaceDataAdapter.clear();
               boobuzPlaceDataAdapter.getDataList().add(bean);
               adapter.notifyDataSetChanged();
           }
           loadData();
       }else if (style==1){
           DiscoveryBean bean = new DiscoveryBean();
           bean.setViewType(1);
           if (boobuzReviewDataAdapter!=null){
               boobuzReviewDataAdapter.clear();
               boobuzReviewDataAdapter.getDataList().add(bean);
               adapter.notifyDataSetChanged();
           }
           loadData();
       }

    }

    public void scroll2Top()
    {
        // Does nothing before initView has found the RecyclerView. Position 0 is the first row of
        // the wrapper, which is the header when one is added.
        if (recyclerView!=null){
            recyclerView.scrollToPosition(0);
        }
    }

    public void setContactBean(ContactBean contactBean){
        this.contactBean=contactBean;
    }

    public void addHeaderView(View headerView){
        // The header goes on the wrapper, not the inner adapter, so it stays when mHandler clears
        // and refills the data list.
        if (adapter!=null){
            adapter.addHeaderView(headerView);
        }
    }

    public void removeHeaderView(){
        if (adapter!=null){
            adapter.removeHeaderView();
        }
    }

    private void initView(final Context context) {
        this.context=context;
        // The layout is inflated with no parent and added as this LinearLayout's only child at the
        // end of initView.
        view= LayoutInflater.from(context).inflate(R.layout.view_place_review,null);
        noResultView=view.findViewById(com.dorlanor.R.id.no_result_view);
        progView=view.findViewById(com.dorlanor.R.id.progress_img);
        loadFailView=view.findViewById(R.id.layout_fail);

        recyclerView = (RecyclerView) view.findViewById(com.dorlanor.R.id.recyclerview);
        // Retry shows the progress view, hides the fail view and repeats loadData with the same
        // page, userId and style.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progView.setVisibility(VISIBLE);
                loadFailView.setVisibility(GONE);
                loadData();
            }});
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 初始化adapter
        recyclerView.setLayoutManager(layoutManager);
        // callBack is wired only for styles 0 and 1. Other styles get a review adapter holding two
        // fixed entries of view types 3 and 4, with no click callback.
        if (style==0){
            boobuzPlaceDataAdapter = new BoobuzPlaceAdapter(context,userId);
            adapter = new LRecyclerViewAdapter(boobuzPlaceDataAdapter,context);
            boobuzPlaceDataAdapter.setRecyclerAdapter(adapter,callBack);
        }else if (style==1){
            boobuzReviewDataAdapter = new BoobuzReviewAdapter(context,userId);
            adapter = new LRecyclerViewAdapter(boobuzReviewDataAdapter,context);
            boobuzReviewDataAdapter.setRecyclerAdapter(adapter,callBack);
        }else {
            boobuzReviewDataAdapter = new BoobuzReviewAdapter(context,userId);
            adapter = new LRecyclerViewAdapter(boobuzReviewDataAdapter,context);
            DiscoveryBean bean = new DiscoveryBean();
            bean.setViewType(3);
            boobuzReviewDataAdapter.getDataList().add(bean);
            DiscoveryBean footerBean = new DiscoveryBean();
            footerBean.setViewType(4);
            boobuzReviewDataAdapter.getDataList().add(footerBean);
        }
        recyclerView.setAdapter(adapter);
        addView(view);
    }

    /**
     * Style 1 does two requests: the discovery list, then online details for entries whose objType
     * is 2. Every other style does one discovery request, then a static POI lookup on
     * zorroHandler. Each path ends by posting one of the message codes to mHandler.
     */
    private void loadData(){
        if (style==1){
            // These filter strings are sent to discoverNewFriends exactly as written.
            String poiResourceType="2,3";
            String filtCondition="1";
            HttpServicesImp.getInstance().discoverNewFriends(userId,poiResourceType,filtCondition,page, count, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String data, boolean isSuccess) {
                    // This branch parses the body without checking isSuccess. A body that is not
                    // valid JSON ends in the outer catch and posts INIT_DATA_FAIL.
                    data= CTopWnd.RevertJSONPhotoSequence(data);
                    try {
                        JSONObject jSONObject = new JSONObject(data);
                        JSONArray jsonArray=jSONObject.optJSONArray("info");
                        // A missing or empty "info" array posts NO_RESULT, not a failure.
                        if (jsonArray==null || jsonArray.length()==0){
                            mHandler.sendEmptyMessage(NO_RESULT);
                            return;
                        }
                        final Gson gson = new Gson();
                        final List<DiscoveryBean> moreList = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {
                        }.getType());
                        BoobuzParameter boobuzParameter=new BoobuzParameter();
                        boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
                        // Only entries with objType 2 are collected for the second request, each
                        // with resource type 2. For example, 20 results of which 5 have objType 2
                        // produce 5 ids.
                        List<BoobuzParamInfo> idArray=new ArrayList<>();
                        for (int i=0;i<moreList.size();i++){
                            DiscoveryBean bean = moreList.get(i);
                            if (bean.getObjType()==2){
                                BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
                                boobuzParamInfo.setPoiId(bean.getObjId());
                                boobuzParamInfo.setPoiResourceType(2);
                                idArray.add(boobuzParamInfo);
                            }
                        }

                        // With no objType-2 entries there is nothing to enrich, so the parsed list
                        // is shown as it is.
                        if (idArray.size()==0){
                            Message message = mHandler.obtainMessage();
                            message.obj = moreList;
                            message.what = INIT_DATA;
                            mHandler.sendMessage(message);
                            return;
                        }

                        boobuzParameter.setIdArray(idArray);
                        // Only the id list is serialized as the request body; the current user's
                        // id is passed as its own argument.
                        String json = gson.toJson(boobuzParameter.getIdArray()).toString();
                        HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), json, new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String data, boolean isSuccess) {
                                // A failed second request posts INIT_DATA_FAIL even though the
                                // first list was parsed. A successful reply with an empty body
                                // posts no message at all, so the view-type-1 entry stays.
                                if (!isSuccess) {//获取失败
                                    mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                                } else {//获取成功
                                    if (!TextUtils.isEmpty(data)) {
                                        try {
                                            data = CTopWnd.RevertJSONPhotoSequence(data);
                                            JSONObject object = new JSONObject(data);
                                            JSONArray inforarr = object.optJSONArray("infor");
                                            // Each online record is copied into every objType-2
                                            // entry with the same id, so duplicate ids in the
                                            // first list are all updated. Coordinates are copied
                                            // only when genInfo is present, and the snapshot name
                                            // only when a profile is present. Photos are always
                                            // assigned from the record.
                                            if (inforarr != null && inforarr.length() > 0) {
                                                List<PoiOnlineInfoBean> poiOnlineInfoBeanList = new ArrayList<>();
                                                poiOnlineInfoBeanList = gson.fromJson(inforarr.toString(), new TypeToken<List<PoiOnlineInfoBean>>() {
                                                }.getType());
                                                for (int i = 0; i < poiOnlineInfoBeanList.size(); i++) {
                                                    PoiOnlineInfoBean infoBean = poiOnlineInfoBeanList.get(i);
                                                    for (int j = 0; j < moreList.size(); j++) {
                                                        DiscoveryBean bean = moreList.get(j);
                                                        if (bean.getObjType() == 2&&bean.getObjId() == infoBean.getPoiId()) {
                                                            PoiGenInfoBean genInfoBean = infoBean.getGenInfo();
                                                            if (genInfoBean != null) {
                                                                bean.setX(genInfoBean.getX());
                                                                bean.setY(genInfoBean.getY());
                                                            }
                                                            ProfileBean profileBean = infoBean.getProfile();
                                                            if (profileBean != null)
                                                                bean.setSnapshotName(profileBean.getContent());
                                                            bean.setPoiPhotos(infoBean.getPhotos());
                                                        }
                                                    }
                                                }
                                                Message message = mHandler.obtainMessage();
                                                message.obj = moreList;
                                                message.what = INIT_DATA;
                                                mHandler.sendMessage(message);
                                            } else {
                                                // isSuccess is always true inside this branch. An
                                                // empty or missing "infor" array therefore shows the
                                                // first list without enrichment.
                                                if (isSuccess) {
                                                    Message message = mHandler.obtainMessage();
                                                    message.obj = moreList;
                                                    message.what = INIT_DATA;
                                                    mHandler.sendMessage(message);
                                                } else {
                                                    mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                }
            });
        }else {
            // The style-0 filter strings are also sent exactly as written. page and count are
            // shared with the style-1 branch.
            String poiResourceType="1";
            String filtCondition="101,102,103,105";
            HttpServicesImp.getInstance().discoverNewFriends(userId,poiResourceType,filtCondition,page, count, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String data, boolean isSuccess) {
                    // Unlike style 1, this branch rejects a failed response before parsing.
                    if (!isSuccess){
                        mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                        return;
                    }

                    try {
                        data= CTopWnd.RevertJSONPhotoSequence(data);
                        JSONObject jSONObject = new JSONObject(data);
                        JSONArray jsonArray=jSONObject.optJSONArray("info");
                        if (jsonArray==null || jsonArray.length()==0){
                            mHandler.sendEmptyMessage(NO_RESULT);
                            return;
                        }
                        final Gson gson = new Gson();
                        final List<DiscoveryBean> moreList = gson.fromJson(jsonArray.toString(), new TypeToken<List<DiscoveryBean>>() {
                        }.getType());
                        // A non-empty "info" array that Gson turns into a null or empty list is
                        // reported as a failure, not as NO_RESULT.
                        if (moreList==null || moreList.size()==0){
                            mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                            return;
                        }
                        // The per-entry lookups run on zorroHandler's thread, and the enriched
                        // list comes back to mHandler through a message. moreList is final so the
                        // runnable can read it.
                        SynoriaApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                StaticPOIInfo staticPOIInfo;
                                for (int i=0;i<moreList.size();i++){
                                    DiscoveryBean bean = moreList.get(i);
                                    staticPOIInfo = new StaticPOIInfo();
                                    staticPOIInfo.m_nStaticLat = bean.getPoiLat();
                                    staticPOIInfo.m_nStaticLng = bean.getPoiLng();
                                    staticPOIInfo.m_sStaticName = bean.getPoiName();
                                    // The lookup key is built from each entry's latitude,
                                    // longitude and name. A returned id of 0 leaves that entry
                                    // without trip info; any other id attaches the trip
                                    // description for that id.
                                    int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                                    if (poiId != 0) {
                                        final TripPoiInfoBean poiInfoBean = CTopWnd.GetTourPoiDescById(poiId);
                                        bean.setTripInfo(poiInfoBean);

                                    }
                                }
                                Message message = mHandler.obtainMessage();
                                message.obj = moreList;
                                message.what = INIT_DATA;
                                mHandler.sendMessage(message);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        page--;
                        mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mHandler.sendEmptyMessage(INIT_DATA_FAIL);
                }
            });
        }
    }

    /**
     * Clears both data lists and drops all three adapter references. After this, addHeaderView and
     * removeHeaderView do nothing, setUserId skips its list reset, and any later handler message
     * hits a null adapter and is dropped by the handler's catch.
     */
    public void recyclerView(){
        if (boobuzReviewDataAdapter!=null){
            boobuzReviewDataAdapter.getDataList().clear();
            boobuzReviewDataAdapter=null;
        }
        if (boobuzPlaceDataAdapter!=null){
            boobuzPlaceDataAdapter.getDataList().clear();
            boobuzPlaceDataAdapter=null;
        }
        if (adapter!=null){
            adapter=null;
        }
    }
}
