/*
 * A LinearLayout that inflates a layout holding a vertical RecyclerView fed by
 * BookingTripRecyclerAdapter. The list, click callback and layout type come from the four-argument
 * constructor and must be set before initView runs, because initView hands them to the adapter.
 * The top photo setters reach the header view through the adapter and push the stored callback and
 * layout type into it each time.
 */
package com.common.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.adapters.BookingTripRecyclerAdapter;
import com.common.beans.MainPageCommonBean;
import com.common.callback.MainPageClickBack;
import com.common.utils.R;

import java.util.List;

public class BookingTripMainView extends LinearLayout {

	private Context mContext;
	private List<MainPageCommonBean> mList;
	private LayoutInflater mInflater;
	private BookingTripRecyclerAdapter adapter;
	private MainPageClickBack clickBack;
	private int layoutType;

	public BookingTripMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Fields are assigned before initView so the adapter receives the list and callback; the XML
	 * constructors leave both null.
	 */
	public BookingTripMainView(Context context, List<MainPageCommonBean> mList , MainPageClickBack clickBack ,int layoutType ) {
		super(context);
			this.mList = mList;
			this.clickBack = clickBack;
			this.layoutType = layoutType;
			initView(context);
	}
	
	public BookingTripMainView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void initView(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.common_view, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new BookingTripRecyclerAdapter(mList, mContext);
		recyclerView.setAdapter(adapter);
		adapter.setClickBack(clickBack);
		addView(view);
	}
	
	/**
	 * Refreshes every row of the RecyclerView after the caller's list changes.
	 */
	public void notificationDataChange(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing while the adapter has no header view yet; otherwise it loads the image with
	 * defaultResouceId as fallback and reapplies clickBack and layoutType.
	 */
	public void setTopPhotoUrl(String imageUrl , int defaultResouceId){
		BookingTripTopView topPhotoView = adapter.getTopPhotoView();
		if (topPhotoView !=null) {
			topPhotoView.setTopPhoto(imageUrl, defaultResouceId);
			topPhotoView.setClickBack(clickBack);
			topPhotoView.setLayoutType(layoutType);
		}
	}
	/**
	 * Same as setTopPhotoUrl, but shows a local drawable instead of a URL.
	 */
	public void setTopDefaultPhoto(int picId){
		BookingTripTopView topPhotoView = adapter.getTopPhotoView();
		if (topPhotoView !=null) {
			topPhotoView.setDefaultPhoto(picId);
			topPhotoView.setClickBack(clickBack);
			topPhotoView.setLayoutType(layoutType);
		}
	}
}
