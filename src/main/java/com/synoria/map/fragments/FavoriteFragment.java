/*
 * Loads all favorites from OperSDDb on zorroHandler and, for each offline entry, resolves a POI id
 * through CTopWnd. It then posts REFRESH_DATA so mHandler can build a FavoriteAdapter on the main
 * thread and show either the list or the no-result view. The load runs in onActivityCreated and
 * again whenever FavoriteLogic notifies changeListener. The listener is registered in
 * onActivityCreated and removed in onDestroy. mList is written by the background task and read by
 * the handler after the message arrives.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.R;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.FavoriteAdapter;
import com.common.db.shareDb.bean.FavoriteBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.FavoriteLogic;
import com.synoria.utils.SynoriaApplication;

import java.util.List;

public class FavoriteFragment extends Fragment
{
    private SearchActivity mActivity;
    private ListView mListView;
    private List<FavoriteBean> mList;
    private View noResultView;

    private DataChangeListener changeListener = new DataChangeListener() {
        @Override
        public void onChange(Object value)
        {
            initData();
        }
    };
    private final int REFRESH_DATA = 1;
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case REFRESH_DATA:
                    // A new adapter is built on every refresh; a null or empty list shows the
                    // no-result view and hides the list instead.
                    FavoriteAdapter adapter = new FavoriteAdapter(mActivity, mList);
                    if (mList!=null && mList.size()>0)
                    {
                        noResultView.setVisibility(View.GONE);
                        mListView.setAdapter(adapter);
                        mListView.setVisibility(View.VISIBLE);
                    }else
                    {
                        noResultView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        };
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mActivity = (SearchActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setOnTouchListener(mActivity.getTounchListener());
        noResultView = view.findViewById(com.dorlanor.R.id.no_result_view);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        FavoriteLogic.getInstance().addListener(changeListener);
        initData();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The static dialogs, when present, are re-initialised with the activity after a
        // configuration change.
        if (FavoriteAdapter.renameDelDialog!=null)
            FavoriteAdapter.renameDelDialog.init(mActivity);
        if (FavoriteAdapter.renameDialog!=null)
            FavoriteAdapter.renameDialog.init(mActivity);
    }
    private void initData()
    {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() 
            {
                mList = OperSDDb.getInstance().findAllFavorite();
                if (mList!=null&&mList.size()>0) {
                    int size = mList.size();
                    for (int i = 0; i < size; i++)
                    {
                        FavoriteBean bean = mList.get(i);
                        // Online POIs get id 0; offline ones are looked up by their stored
                        // latitude, longitude and name.
                        if (bean.isbOnlinePOI()) 
                        {
                            bean.setM_poiId(0);
                        }else
                        {
                            StaticPOIInfo poiInfo = new StaticPOIInfo();
                            poiInfo.m_nStaticLat = bean.getM_nStaticLat();
                            poiInfo.m_nStaticLng = bean.getM_nStaticLng();
                            poiInfo.m_sStaticName = bean.getM_sStaticName();
                            bean.setM_poiId(CTopWnd.GetPoiIDByStaticInfo(poiInfo));
                        }
                    }
                }
                // Sent even for a null or empty list so the view switches to the no-result state.
                mHandler.sendEmptyMessage(REFRESH_DATA);
            }
        });
    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Unregistering stops FavoriteLogic from calling initData on a destroyed fragment.
        FavoriteLogic.getInstance().removeListener(changeListener);
    }

}
