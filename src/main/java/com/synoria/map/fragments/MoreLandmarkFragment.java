/*
 * Shows the landmarks of one city that share one type id, in a grid. The city and type ids come
 * from the arguments when the view is created, the city's landmarks come from
 * Tools.initLandMarkPosition, and onActivityCreated filters them and sets up the RecyclerView. The
 * grid has three columns in portrait and six in landscape. Items of adapter view type 1 fill one
 * column, and all other types fill a whole row.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.buz.R;
import com.synoria.map.MoreLandmarkActivity;
import com.synoria.map.adapters.MoreLandmarkListAdapter;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MoreLandmarkFragment extends Fragment{
    private int cityID;
    private RecyclerView recyclerView;
    private View noResultView;
    /**
     * landmarkBeanList holds every landmark of the city; finalBeanList keeps only those whose type
     * id matches typeID and is what the adapter shows.
     */
    private List<HeliVisitBean> landmarkBeanList;
    private List<HeliVisitBean> finalBeanList;
    private HeliVisitBean bean;
    private int typeID;
    private MoreLandmarkListAdapter mAdapter;
    private MoreLandmarkActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = (MoreLandmarkActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_more_landmark,container,false);
        recyclerView = (RecyclerView) view.findViewById(R.id.landmark_recyclerview);
        noResultView = view.findViewById(com.dorlanor.R.id.no_result_view);
        // Missing arguments fall back to city 0 and type 1.
        cityID = getArguments().getInt("cityID",0);
        typeID = getArguments().getInt("typeID",1);
        // The filtered list is created with the view, so each new view starts from an empty list
        // before initData fills it.
        finalBeanList = new ArrayList<>();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData(){
        landmarkBeanList = Tools.initLandMarkPosition(cityID);
        // The result is assumed to be non-null; an empty result returns at once, so no adapter is
        // set and the no-result view stays as the layout leaves it.
        if (landmarkBeanList.size()!=0){
            for (int i =0;i<landmarkBeanList.size();i++){
                bean =  landmarkBeanList.get(i);
                if (bean.getTypeID()==typeID){
                    finalBeanList.add(bean);
                }
            }
        }else return;

        // A city with landmarks but none of this type shows the no-result view, and the empty
        // adapter is still attached.
        if (finalBeanList.size()==0){
            noResultView.setVisibility(View.VISIBLE);
        }
        mAdapter = new MoreLandmarkListAdapter(mActivity, finalBeanList, cityID);
        GridLayoutManager manager;
        // In portrait, view type 1 fills one of three columns and any other type spans all three;
        // the landscape branch does the same with six.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            manager = new GridLayoutManager(mActivity,3);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = mAdapter.getItemViewType(position);
                    switch (itemViewType){
                        case 1:
                            return 1;
                        default: return 3;
                    }
                }
            });
        }else {
            manager = new GridLayoutManager(mActivity,6);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = mAdapter.getItemViewType(position);
                    switch (itemViewType){
                        case 1:
                            return 1;
                        default: return 6;
                    }
                }
            });
        }
        // The divider decoration is added before the layout manager and adapter are set.
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, 1,5,5,5,0,false));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

    }
}
