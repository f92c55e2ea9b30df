/*
 * Shows a user's moments in a vertical LRecyclerView and replaces the whole data list for each
 * state of a single fetch. getData puts a view-type-4 item in the list and builds the person list
 * for userId through MomentUtils. Unless that list is "[]", it requests up to count moments over
 * HTTP. Results become Handler messages, and handleMessage rewrites the adapter list on the
 * Handler's thread, then refreshes the wrapping adapter. A click at position 0 reported through
 * clickCallBack runs getData again, and recyclerView() drops both adapters so that later messages
 * change nothing.
 */
package com.synoria.views.PoiDetailViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.map.adapters.BoobuzMomentAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.MomentUtils;
import com.synoria.utils.HttpServicesImp;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoobuzMomentView extends LinearLayout {
    private LRecyclerView recyclerView;
    private BoobuzMomentAdapter momentDataAdapter;

    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Passed to the adapter in initView. Only position 0 starts a new fetch; any other position is
     * ignored.
     */
    public ClickCallBack clickCallBack = new ClickCallBack() {
        @Override
        public void onCallBack(int pos) {
            //如果数据刷新失败并点击重新加载
            if(pos==0){
                getData();
            }
        }
    };

    /**
     * Page size: sent as the request's count argument and compared with the size of the returned
     * list in handleMessage.
     */
    private int count = 10;
    private Context mContext;
    private long userId;
    /**
     * Message codes handled by mHandler; each one replaces the list contents wholesale rather than
     * appending.
     */
    private final int INIT_ONLINE_DATA = 1; //初始化或更新在线数据
    private final int NO_DATA = 2; //当前网络无数据
    private final int LOAD_FAILED = 3;// 加载失败
    /**
     * Only this constructor sets userId, so only it can start a fetch from initView, and only when
     * userId is non-zero.
     */
    public BoobuzMomentView(Context context,long userId) {
        super(context);
        this.userId=userId;
        mContext = context;
        initView();
    }
    /**
     * userId keeps its default 0 here, so initView does not call getData.
     */
    public BoobuzMomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

    }
    public BoobuzMomentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Does nothing while lRecyclerViewAdapter is null, for example after recyclerView().
     */
    public void addHeaderView(View headerView){
        if(lRecyclerViewAdapter!=null) lRecyclerViewAdapter.addHeaderView(headerView);
    }
    public void removeHeaderView(){
        if(lRecyclerViewAdapter!=null) lRecyclerViewAdapter.removeHeaderView();
    }


    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs this
     * view; getData posts its outcomes here so that list changes happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ONLINE_DATA:
                {
                    // Unchecked cast: within this class only getData sends this code, always with
                    // the List<MomentBean> produced by Gson.
                    List<MomentBean> momentBeanList = (List<MomentBean>) msg.obj;
                    if (momentDataAdapter!=null){
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().addAll(momentBeanList);
                        // A trailing marker item follows the moments: view type 2 when fewer than
                        // count came back, else view type 5. With count 10, 7 moments give 8 items
                        // ending in type 2, and 10 moments give 11 items ending in type 5.
                        if (momentBeanList.size() < count) {
                            MomentBean momentBean = new MomentBean();
                            momentBean.setViewType(2);
                            momentDataAdapter.getDataList().add(momentBean);
                        } else {
                            MomentBean momentBean = new MomentBean();
                            momentBean.setViewType(5);
                            momentDataAdapter.getDataList().add(momentBean);
                        }
                        // The wrapper is notified because it, not momentDataAdapter, is the
                        // adapter set on the RecyclerView.
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case NO_DATA:
                {
                    // The list becomes a single view-type-2 item.
                    MomentBean momentBean = new MomentBean();
                    momentBean.setViewType(2);
                    if (momentDataAdapter!=null){
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().add(momentBean);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    break;
                }
                case LOAD_FAILED: //加载失败
                {
                    // The list becomes a single view-type-3 item, which stays until getData runs
                    // again.
                    MomentBean errorBean = new MomentBean();
                    errorBean.setViewType(3);
                    if (momentDataAdapter!=null){
                        momentDataAdapter.getDataList().clear();
                        momentDataAdapter.getDataList().add(errorBean);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }

                }
                break;
            }

        }

    };


    private void initView() {
        // Inflated with a null parent and then added with addView, so the layout_ attributes of
        // the layout's root are not applied and it gets default LinearLayout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.boobuz_moment_layout, null, false);
        recyclerView = (LRecyclerView) view.findViewById(com.dorlanor.R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        momentDataAdapter = new BoobuzMomentAdapter(mContext,userId);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(momentDataAdapter);
        momentDataAdapter.setRecyclerAdapter(lRecyclerViewAdapter,clickCallBack);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // With pull-to-refresh and load-more off, the list holds at most one fetched page plus its
        // marker item, and new content comes only from getData.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        addView(view);
        // userId is 0 when the AttributeSet constructor is used, so no request is made in that
        // case.
        if (userId!=0)
        getData();

    }

    /**
     * Shows the view-type-4 item at once, then ends in one of the three messages. The exception is
     * a server reply with isSuccess false: nothing is sent, and the view-type-4 item remains.
     */
    public void getData(){

        MomentBean loding = new MomentBean();
        loding.setViewType(4);
        if (momentDataAdapter!=null){
            momentDataAdapter.getDataList().clear();
            momentDataAdapter.getDataList().add(loding);
            lRecyclerViewAdapter.notifyDataSetChanged();
        }
            // This runs outside the adapter null check, so a request is still made after
            // recyclerView(); its result is then dropped by the Handler's null checks.
            String persons = MomentUtils.getPersonalUserString(userId,true);
            // An empty JSON array means there is no one to query, so the empty state is posted
            // without a request.
            if(persons.equals("[]")){
                Message message = mHandler.obtainMessage();
                message.what = NO_DATA;
                mHandler.sendMessage(message);
            }else{
                HttpServicesImp.getInstance().getNewMomentsByUserlist(persons, 0, 1, count, new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (isSuccess) {
                            try {
                                // The response goes through CTopWnd.RevertJSONPhotoSequence before
                                // parsing. Any exception from that call or from parsing reaches
                                // the catch below and is shown as no data.
                                String jsonStr = CTopWnd.RevertJSONPhotoSequence(result);
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray momentArray = jsonObject.optJSONArray("momentObjs");
                                // A missing "momentObjs" makes momentArray null; the NullPointerException
                                // is caught below and shown as no data.
                                if (momentArray.length() != 0) {
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the List<MomentBean>
                                    // element type, which erasure would otherwise lose.
                                    final List<MomentBean> momentBeanList = gson.fromJson(momentArray.toString(), new TypeToken<List<MomentBean>>() {}.getType());
                                    Message message = mHandler.obtainMessage();
                                    message.what = INIT_ONLINE_DATA;
                                    message.obj = momentBeanList;
                                    mHandler.sendMessage(message);
                                } else {
                                    Message message = mHandler.obtainMessage();
                                    message.what = NO_DATA;
                                    mHandler.sendMessage(message);
                                }

                            } catch (Exception e) {
                                Message message = mHandler.obtainMessage();
                                message.what = NO_DATA;
                                mHandler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String result) {
                        // A transport failure shows the view-type-3 item, unlike parse problems,
                        // which show the view-type-2 empty state.
                        Message message = mHandler.obtainMessage();
                        message.what = LOAD_FAILED;
                        mHandler.sendMessage(message);
                    }
                });
            }
    }



    /**
     * Clears the shared list and drops both adapter references. After this, the Handler, getData's
     * placeholder and the header methods skip their work, though the RecyclerView still holds the
     * wrapper it was given.
     */
    public void recyclerView(){
        if (momentDataAdapter!=null){
            momentDataAdapter.getDataList().clear();
            momentDataAdapter = null;
        }
        if (lRecyclerViewAdapter!=null){
            lRecyclerViewAdapter = null;
        }
    }

}
